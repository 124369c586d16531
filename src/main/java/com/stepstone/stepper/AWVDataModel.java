/*
 * Holds one shared, eagerly created instance whose public visited-step list any caller can change.
 */
package com.stepstone.stepper;

import java.util.ArrayList;

public class AWVDataModel {

    private static AWVDataModel ourInstance = new AWVDataModel();

    public ArrayList<VisitStep> visitedSteps = new ArrayList<>();

    public static AWVDataModel getInstance() {
        return ourInstance;
    }

    private AWVDataModel() {
    }
}
