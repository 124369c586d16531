/*
 * Keeps a single eagerly built instance whose public list of visited steps is shared by every
 * caller that fetches it.
 */
package com.stepstone.stepper;

import java.util.ArrayList;

public class WizardRPMDataModel {

    private static WizardRPMDataModel ourInstance = new WizardRPMDataModel();

    public ArrayList<VisitStep> visitedSteps = new ArrayList<>();

    public static WizardRPMDataModel getInstance() {
        return ourInstance;
    }

    private WizardRPMDataModel() {
    }
}
