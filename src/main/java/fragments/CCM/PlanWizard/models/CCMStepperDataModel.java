/*
 * Eagerly created singleton that asks WizardService for the plan's stepper progress and applies
 * the reply. performStepperService remembers the activity and starts the request with a callback
 * that names getWizardStepperCallBack. The callback installs the parsed CCMStepperModel, copies
 * its visited steps into WizardPlanDataModel, and closes the screen once the current step equals
 * CCMPlanUtil.COMPLETE. It then refreshes the stepper tabs, which happens only if setStepperLayout
 * was called first.
 */
package fragments.CCM.PlanWizard.models;

import androidx.fragment.app.FragmentActivity;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VisitStep;
import com.stepstone.stepper.WizardPlanDataModel;

import fragments.CCM.CCMPlanUtil;
import fragments.CCM.PlanWizard.services.WizardService;

import services.CallBack;

import util.utilities.Logger;

public class CCMStepperDataModel {
    private static CCMStepperDataModel ourInstance = new CCMStepperDataModel();
    private FragmentActivity mFragmentActivity;
    private StepperLayout mStepperLayout;

    public static CCMStepperDataModel getInstance() {
        return ourInstance;
    }

    public void performStepperService(FragmentActivity activity, String ccmType,
                                      String ccmID, boolean isLastStepComplete, boolean isFor) {
        // With a null activity, nothing is stored and no request is made.
        if (activity != null) {
            mFragmentActivity = activity;
            // The string passed to CallBack must match the name of the callback method below, or
            // the reply will not reach it.
            new WizardService(activity).performStepper(ccmType, ccmID, isLastStepComplete,
                    new CallBack(this, "getWizardStepperCallBack"), isFor);
        }
    }

    @SuppressWarnings("unused")
    public void getWizardStepperCallBack(Object stepperCaller, Object
            object) {
        CCMStepperModel.getInstance().setList((CCMStepperModel) object);
        // Prefixing "" turns a null code into "null". A missing code then fails the "0" comparison
        // instead of throwing.
        if (("" + CCMStepperModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Stepper loaded successfully");

            if (CCMStepperModel.getInstance().isValidData()) {
                // The shared list is cleared first so that repeated calls replace the visited
                // steps instead of appending duplicates.
                WizardPlanDataModel.getInstance().visitedSteps.clear();
                for (CCMStepperModel.VisitStep step : CCMStepperModel.getInstance().response.data.steps.visitedSteps) {
                    VisitStep visitStep = new VisitStep();
                    visitStep.stepTitle = step.step;
                    visitStep.recordAdded = step.recordAdded;
                    WizardPlanDataModel.getInstance().visitedSteps.add(visitStep);
                }
            }

            // This runs whether or not the visited-step copy ran, and onBackPressed is used only
            // when an activity was stored earlier.
            if (CCMStepperModel.getInstance().response.data.steps.current.equalsIgnoreCase(CCMPlanUtil.COMPLETE)) {
                if (mFragmentActivity != null) {
                    mFragmentActivity.onBackPressed();
                }
            }
            updateStepperState();
        }
    }

    private void updateStepperState() {
        if (mStepperLayout == null) {
            return;
        }
        // Sets the tab container's step to the layout's current position so the tabs redraw to
        // match.
        mStepperLayout
                .getTabContainter()
                .setCurrentStep(
                        mStepperLayout.getCurrentStepPosition());
    }

    public void setStepperLayout(StepperLayout mStepperLayout) {
        this.mStepperLayout = mStepperLayout;
    }
}
