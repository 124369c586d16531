/*
 * Holds one shared, eagerly created instance exposing a public list of visited steps that callers
 * read and change directly.
 */
package com.stepstone.stepper;

import java.util.ArrayList;

public class WizardPlanDataModel {

    private static WizardPlanDataModel ourInstance = new WizardPlanDataModel();

    public ArrayList<VisitStep> visitedSteps = new ArrayList<>();

    public static WizardPlanDataModel getInstance() {
        return ourInstance;
    }

    private WizardPlanDataModel() {
    }

}
