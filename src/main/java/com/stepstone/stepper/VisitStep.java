/*
 * Pairs a step title with a record-added string; both start null.
 */
package com.stepstone.stepper;

public class VisitStep {
    public String stepTitle;
    public String recordAdded;

}
