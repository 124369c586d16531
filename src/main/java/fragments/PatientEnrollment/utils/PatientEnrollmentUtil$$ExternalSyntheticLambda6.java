/*
 * A click listener that holds a PatientEnrollmentUtil, an activity, four EditText fields, a dialog
 * and an AddNewInsuranceListener. On each click it passes all of them, plus the clicked view, to
 * the util's _lambda$showAddPlanDialog$11$fragments_PatientEnrollment_utils_PatientEnrollmentUtil
 * method. The fields are final and set once in the constructor, so every click uses the objects
 * given at construction.
 */
package fragments.PatientEnrollment.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

public final class PatientEnrollmentUtil$$ExternalSyntheticLambda6 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        util._lambda$showAddPlanDialog$11$fragments_PatientEnrollment_utils_PatientEnrollmentUtil(text, activity, text1, text2, text3, dialog, listener, view);
    }

    public final PatientEnrollmentUtil util;
    public final EditText text;
    public final FragmentActivity activity;
    public final EditText text1;
    public final EditText text2;
    public final EditText text3;
    public final Dialog dialog;
    public final PatientEnrollmentUtil.AddNewInsuranceListener listener;

    public /* synthetic */ PatientEnrollmentUtil$$ExternalSyntheticLambda6(PatientEnrollmentUtil util, EditText text, FragmentActivity activity, EditText text1, EditText text2, EditText text3, Dialog dialog, PatientEnrollmentUtil.AddNewInsuranceListener listener) {
        this.util = util;
        this.text = text;
        this.activity = activity;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.dialog = dialog;
        this.listener = listener;
    }
}
