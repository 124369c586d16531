/*
 * Keeps one shared, eagerly created record of visited steps, plus a current position and a
 * next-step value that clearing and resetting set to -1.
 */
package com.stepstone.stepper;

import java.util.ArrayList;
import java.util.Iterator;

public class PatientEnrollmentDataModel {

    private static PatientEnrollmentDataModel ourInstance = new PatientEnrollmentDataModel();
    public ArrayList<VisitStep> visitedSteps = new ArrayList<>();
    public int currentPosition;
    public int nextStep;

    private PatientEnrollmentDataModel() {
    }

    public static PatientEnrollmentDataModel getInstance() {
        return ourInstance;
    }

    /**
     * Drops every earlier step with the same title before appending, so each title appears once,
     * with its latest entry last; a null new title throws when the list is non-empty.
     */
    public void addStep(VisitStep visitStep) {
        Iterator<VisitStep> iterator = visitedSteps.iterator();
        while (iterator.hasNext()) {
            VisitStep hard = iterator.next();
            if (visitStep.stepTitle.equals(hard.stepTitle))
                iterator.remove();
        }
        visitedSteps.add(visitStep);
    }

    /**
     * Always returns true; with a private constructor, ourInstance and this are the same object.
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
