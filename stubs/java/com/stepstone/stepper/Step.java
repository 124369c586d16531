// Stand-in for the material-stepper library (com.stepstone.stepper, a fork of it): one page of a StepperLayout.
package com.stepstone.stepper;

public interface Step {

    /** Null when the step may be left, else the error that keeps it open. */
    VerificationError verifyStep();

    void onSelected();

    void onError(VerificationError error);

    /** The fork's check for the Skip button: null lets the stepper move on. */
    VerificationError verifyStepForSkip();
}
