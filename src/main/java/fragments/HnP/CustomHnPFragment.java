/*
 * Shows one free-text wizard page bound to a form model, and each edit is written back to the
 * model's value. When the model has isCheckBox set, a checkbox labelled "Import from previous"
 * plus the title sets the model's checkedValue. When checked, it also copies a section of the
 * shared HnpDataModel response into checkBoxValue, chosen by the title's position in
 * HnpFragment.mTitleList. The two static getValuedTextView helpers fill a text view from the
 * model, and the checkbox page reuses one of them.
 */
package fragments.HnP;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import listener.inputField.InputTextWatcher;

import models.HnpDataModel;

import org.evsarix.carecinch.R;

import util.utilities.Logger;
import util.utilities.Util;

public class CustomHnPFragment extends Fragment {

    private static final String TITLE = "key";
    private static final String MODEL = "model";

    //data
    private String mTitle = "";
    private HnPFormModel mFieldModel;

    private AQuery mAQuery;
    private LinearLayout mFormParentLinearLayout;


    public static CustomHnPFragment create(String title, HnPFormModel model) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putSerializable(MODEL, model);
        CustomHnPFragment fragment = new CustomHnPFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mTitle = args.getString(TITLE);
        mFieldModel = (HnPFormModel) args.getSerializable(MODEL);
    }

    @Override
    public void onResume() {
        Logger.log("CustomHnPFragment OnResume()");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the form page layout.
        View rootView =
                inflater.inflate(R.layout.wizard_fragment_page_customer_info, container, false);

        mAQuery = new AQuery(getActivity(), rootView);
        TextView txt = (TextView) rootView.findViewById(android.R.id.title);
        txt.setText(mTitle);

        Logger.log("onCreateView in CustomerInfoFragment");

        mFormParentLinearLayout = (LinearLayout) rootView.findViewById(R.id.formParentLinearLayout);
        TextView tv = (TextView) rootView.findViewById(R.id.hnpCustomEditText);
        // Fills the layout's own text view in place; the helper returns the same instance, so tv
        // still refers to the view inside the layout.
        tv = getValuedTextView(tv, mFieldModel);

        if (mFieldModel.isCheckBox) {
            CheckBox c = getCheckBox();
            mFormParentLinearLayout.addView(c);
            c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The import only changes checkBoxValue. The field shows it the next time
                    // getValuedTextView runs on this model, because tv is not touched here.
                    mFieldModel.checkedValue = isChecked;
                    if (isChecked) {
                        importFromReferral( mFieldModel);
                    }
                }
            });
        }

        tv.addTextChangedListener(new InputTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each change replaces the model's value with the field's full text, so imported
                // text that the user then edits is saved as value.
                if (s != null)
                    mFieldModel.value = s.toString();
            }
        });
        return rootView;
    }

    private void importFromReferral(HnPFormModel formModel) {
        HnpDataModel.HistoryData historyData = HnpDataModel.getInstance().response.data.historyData;
        // Returns with no change when the response has no history data, even for the titles whose
        // source is allergies, medications or vitals.
        if (historyData == null) {
            return;
        }
        // A title not found in mTitleList gives -1, and any index without a case leaves
        // checkBoxValue unchanged; index 3, for example, copies medical_history.
        switch (HnpFragment.mTitleList.indexOf(formModel.title)) {
            case 1:
                formModel.checkBoxValue = historyData.family_history;
                break;
            case 3:
                formModel.checkBoxValue = historyData.medical_history;
                break;
            case 5:
                formModel.checkBoxValue = historyData.social_history;
                break;
            case 6:
                formModel.checkBoxValue = HnpDataModel.getInstance().response.data.allergies;
                break;
            case 7:
                formModel.checkBoxValue = HnpDataModel.getInstance().response.data.medications;
                break;
            case 9:
                formModel.checkBoxValue = HnpDataModel.getInstance().response.data.vitals;
                break;

        }

    }

    private CheckBox getCheckBox() {
        CheckBox c = new CheckBox(getActivity());
        c.setText("Import from previous " + mFieldModel.title);
        c.setChecked(mFieldModel.checkedValue);
        return c;
    }

    /**
     * Later steps override earlier ones. The text starts as value, is replaced by checkBoxValue
     * when checkedValue is set, and then by radioValues when that is non-null, so a model with
     * checkedValue true and radioValues "X" shows "X". An isBig model gets at least ten lines with
     * its text aligned to the top left.
     */
    public static TextView getValuedTextView(FragmentActivity fActivity, HnPFormModel mFieldModel) {
        TextView tv = new EditText(fActivity);
        tv.setText(mFieldModel.value);
        tv.setHint(mFieldModel.hint);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        if (mFieldModel.isBig) {
            tv.setMinLines(10);
            tv.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        if (mFieldModel.checkedValue)
            tv.setText(mFieldModel.checkBoxValue);

        if (mFieldModel.radioValues != null)
            tv.setText(mFieldModel.radioValues);
        return tv;
    }

    /**
     * Applies the same rules as the overload above, but to an existing view instead of a new
     * EditText, and returns that same view.
     */
    public static TextView getValuedTextView(TextView tv, HnPFormModel mFieldModel) {
        tv.setText(mFieldModel.value);
        tv.setHint(mFieldModel.hint);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        if (mFieldModel.isBig) {
            tv.setMinLines(10);
            tv.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        if (mFieldModel.checkedValue)
            tv.setText(mFieldModel.checkBoxValue);

        if (mFieldModel.radioValues != null)
            tv.setText(mFieldModel.radioValues);
        return tv;
    }

    private TextView getLabeledTextView(String labelText) {
        TextView tv = new TextView(getActivity(), null, R.style.WizardFormLabel);
        tv.setText(Util.getFirstLetterCapital(labelText));
        return tv;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View rootView, android.os.Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }
}
