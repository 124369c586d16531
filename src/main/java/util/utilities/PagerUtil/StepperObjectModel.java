/*
 * Holds one stepper step with its completion flag, title data and skip option.
 */
package util.utilities.PagerUtil;

import com.stepstone.stepper.Step;

public class StepperObjectModel {
    public Step step;
    public boolean isCompleted;
    /**
     * Stays -1 until a title resource is assigned.
     */
    public int titleResId = -1;
    public String title;
    public boolean showSkip;
}
