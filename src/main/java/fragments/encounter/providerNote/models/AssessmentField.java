/*
 * Pairs an assessment code with visibility and focus flags, both false at first, and the layout
 * that displays it.
 */
package fragments.encounter.providerNote.models;

import android.widget.LinearLayout;

import models.BaseModel;

public class AssessmentField extends BaseModel {
    public boolean isVisible = false, isFocus = false;
    public  String code;
    public LinearLayout assessmentLayout;
}
