/*
 * Tracks wizard progress in one eagerly created instance: a current position, a pending next step
 * and the visited steps, kept to one per title.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import com.stepstone.stepper.VisitStep;

import java.util.ArrayList;
import java.util.Iterator;

public class CovidConsentWizardDataModel {

    private static CovidConsentWizardDataModel ourInstance = new CovidConsentWizardDataModel();

    public int currentPosition, nextStep;

    public ArrayList<VisitStep> visitedSteps = new ArrayList<>();

    public static CovidConsentWizardDataModel getInstance() {
        return ourInstance;
    }

    private CovidConsentWizardDataModel() {
    }

    /**this is to add or refresh visit data*/
    public void addStep(final VisitStep obj) {
        // Removes every earlier step with the same title, then appends the new one, so revisiting
        // a step moves it to the end. Adding B to [A, B, C] gives [A, C, B].
        Iterator<VisitStep> iterator = ourInstance.visitedSteps.iterator();
        while (iterator.hasNext()) {
            VisitStep step = iterator.next();
            if (obj.stepTitle.equals(step.stepTitle)) {
                iterator.remove();
            }
        }
        ourInstance.visitedSteps.add(obj);
    }

    /**
     * Empties the visited steps and sets the position to 0. nextStep stays at its default of 0
     * until the first clear or reset, which sets it to -1.
     */
    public boolean onClearData() {
        ourInstance.visitedSteps.clear();
        currentPosition = 0;
        nextStep = -1;
        return true;
    }

    public void resetNextStep() {
        getInstance().nextStep = -1;
    }

}
