/*
 * A click listener for StartNewPatEnrDialogFragment that stores three radio buttons, an EditText,
 * two AutoCompleteTextViews and six checkboxes, all fixed in final fields by the constructor. Each
 * click forwards every stored view, plus the clicked view, to the fragment's
 * _lambda$onCreateDialog$13$fragments_PatientEnrollment_utils_PatientEnrollmentUtil$StartNewPatEnrDialogFragment
 * method. Because the views themselves are passed rather than their values, that method sees their
 * state at the moment of the click.
 */
package fragments.PatientEnrollment.utils;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

public final class PatientEnrollmentUtil$StartNewPatEnrDialogFragment$$ExternalSyntheticLambda8 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // The argument order differs from the field order: radioButton3 comes after the six
        // checkboxes and just before the view, as it does in the constructor, so both orders must
        // stay in step with the target's parameters.
        fragment._lambda$onCreateDialog$13$fragments_PatientEnrollment_utils_PatientEnrollmentUtil$StartNewPatEnrDialogFragment(radioButton1, radioButton2, text, autoComplete1, autoComplete2, checkBox1, checkBox2, checkBox3, checkBox4,
                checkBox5, checkBox6, radioButton3, view);
    }

    public final PatientEnrollmentUtil.StartNewPatEnrDialogFragment fragment;
    public final RadioButton radioButton1;
    public final RadioButton radioButton2;
    public final EditText text;
    public final AutoCompleteTextView autoComplete1;
    public final AutoCompleteTextView autoComplete2;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final CheckBox checkBox6;
    public final RadioButton radioButton3;

    public /* synthetic */ PatientEnrollmentUtil$StartNewPatEnrDialogFragment$$ExternalSyntheticLambda8(PatientEnrollmentUtil.StartNewPatEnrDialogFragment fragment, RadioButton radioButton1, RadioButton radioButton2, EditText text, AutoCompleteTextView autoComplete1, AutoCompleteTextView autoComplete2, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6, RadioButton radioButton3) {
        this.fragment = fragment;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.text = text;
        this.autoComplete1 = autoComplete1;
        this.autoComplete2 = autoComplete2;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.checkBox6 = checkBox6;
        this.radioButton3 = radioButton3;
    }
}
