/*
 * Shows one text section of a history-and-physical form, backed by an HnPFormModel passed in the
 * arguments. create stores the section title and the model, onCreate restores them, and
 * onCreateView fills the text field from the model, then keeps model.value in step with every edit
 * through a text watcher. Models flagged isCheckBox also get a checkbox that imports earlier
 * history from the HnpDataModel singleton, with the section chosen by the title's position in
 * HnpFragment.mTitleList. updateValue lets callers replace the text from outside.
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

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import listener.inputField.InputTextWatcher;

import models.HnpDataModel;

import org.evsarix.carecinch.R;

import util.utilities.ToastUtil;
import util.utilities.Util;

public class ChiefComplaintFragment extends HnpFragment {

    private LinearLayout mFormParentLinearLayout;
    private HnPFormModel mFieldModel;
    private AQuery mAQuery;
    private String mTitle = "";
    View rootView;


    /**
     * Argument keys; the id passed to create is stored under TITLE and shown as the page header.
     */
    private static final String TITLE = "key";
    private static final String MODEL = "model";


    public static ChiefComplaintFragment create(String id, HnPFormModel hnPFormModel) {
        Bundle args = new Bundle();
        args.putString(TITLE, id);
        args.putSerializable(MODEL, hnPFormModel);

        ChiefComplaintFragment fragment = new ChiefComplaintFragment();
        fragment.setArguments(args);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hnp_chief_complaint_fragment, container, false);
        mAQuery = new AQuery(getActivity(), rootView);

        ((TextView) rootView.findViewById(android.R.id.title)).setText(mTitle);
        mFormParentLinearLayout = (LinearLayout) rootView.findViewById(R.id.formParentLinearLayout);
        // tvContents is the layout's edit field; importFromReferral and updateValue write to it
        // later.
        tvContents = (TextView) rootView.findViewById(R.id.hnpCustomEditText);

        // The field is filled before the watcher is added, so this initial setText does not write
        // back into model.value.
        getValuedTextView(tvContents, mFieldModel);
        if (mFieldModel.isCheckBox) {
            CheckBox checkBox = getCheckBox();
            mFormParentLinearLayout.addView(checkBox);

            // The listener is attached after getCheckBox has set the initial checked state, so
            // restoring a checked model does not run an import.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Unchecking only clears the flag; any text already imported stays in the
                    // field.
                    mFieldModel.checkedValue = isChecked;
                    if (isChecked) {
                        importFromReferral(mFieldModel);
                        // For family, medical and social history, the setText inside
                        // importFromReferral fires the watcher first, so this toast already shows
                        // the imported text; for the other sections value is unchanged.
                        ToastUtil.getInstance().showToastMsg(getActivity(),
                                "Check changed ::: " + mFieldModel.value);
                    }
                }
            });
        }
        tvContents.addTextChangedListener(new InputTextWatcher() {

            @Override
            public void afterTextChanged(Editable arg) {
                if (arg == null) {
                    return;
                }
                mFieldModel.value = arg.toString();
            }
        });
        return rootView;
    }


    /**
     * Does nothing when historyData is null, when the title is not in mTitleList (index -1), or
     * when the index has no case below.
     */
    private void importFromReferral(HnPFormModel mFieldModel) {
        HnpDataModel.HistoryData hd = HnpDataModel.getInstance().response.data.historyData;
        if (hd == null) {
            return;
        }
        switch (HnpFragment.mTitleList.indexOf(mFieldModel.title)) {
            case 1:// family history

                // A non-empty history is stored in checkBoxValue and shown in the field; a null or
                // empty one shows a toast and changes nothing.
                if (hd.family_history != null && !hd.family_history.isEmpty()) {
                    mFieldModel.checkBoxValue = hd.family_history;
                    tvContents.setText(hd.family_history);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "No previous Family History found.");
                }

                break;
            case 3:// medical history

                if (hd.medical_history != null && !hd.medical_history.isEmpty()) {
                    mFieldModel.checkBoxValue = hd.medical_history;
                    tvContents.setText(hd.medical_history);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "No previous Medical History found.");
                }

                break;
            case 5:// social history
                if (hd.social_history != null && !hd.social_history.isEmpty()) {
                    mFieldModel.checkBoxValue = hd.social_history;
                    tvContents.setText(hd.social_history);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "No previous Social History found.");
                }

                break;
            case 6:// allergies
                // Allergies, medications and vitals are stored in checkBoxValue only and are not
                // put into tvContents; getValuedTextView shows them when checkedValue is true.
                mFieldModel.checkBoxValue = HnpDataModel.getInstance().response.data.allergies;
                break;
            case 7:// medications
                mFieldModel.checkBoxValue = HnpDataModel.getInstance().response.data.medications;
                break;
            case 9:// vitals

                mFieldModel.checkBoxValue = HnpDataModel.getInstance().response.data.vitals;

                break;
        }

    }

    private CheckBox getCheckBox() {
        CheckBox chkBox = new CheckBox(getActivity());
        chkBox.setText("Import from previous " + mFieldModel.title);
        chkBox.setChecked(mFieldModel.checkedValue);
        return chkBox;
    }


    /**
     * Builds a new EditText but uses the same text, hint and gravity rules as the overload below.
     */
    public static TextView getValuedTextView(FragmentActivity act, HnPFormModel model) {
        TextView tv = new EditText(act);
        tv.setText(model.value);
        tv.setHint(model.hint);
        tv.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);

        if (model.isBig) {
            int lines = 10;
            tv.setMinLines(lines);
            tv.setGravity(Gravity.TOP
                    | Gravity.LEFT);
        }

        if (model.checkedValue) {
            tv.setText(model.checkBoxValue);
        }

        if (model.radioValues != null) {
            tv.setText(model.radioValues);
        }
        return tv;
    }

    /**
     * Later setText calls win: radioValues overrides checkBoxValue, which overrides value when
     * checkedValue is true. For example, with value "a", checkedValue true, checkBoxValue "b" and
     * radioValues null, the field shows "b".
     */
    public static TextView getValuedTextView(TextView tv, HnPFormModel model) {
        tv.setText(model.value);
        tv.setHint(model.hint);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Big fields get at least 10 lines and text anchored to the top rather than centred.
        if (model.isBig) {
            int lines = 10;
            tv.setMinLines(lines);
            tv.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        if (model.checkedValue) {
            tv.setText(model.checkBoxValue);
        }

        if (model.radioValues != null) {
            tv.setText(model.radioValues);
        }
        return tv;
    }

    /**
     * Stays null until onCreateView runs, which is why updateValue checks it.
     */
    TextView tvContents;

    private TextView getLabeledTextView(String labelText) {
        TextView tv = new TextView(getActivity(), null,
                R.style.WizardFormLabel);
        // The label text gets its first letter capitalised by Util.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Because the watcher is attached, the new text is also written into model.value; the call is
     * ignored before the view exists.
     */
    public void updateValue(String value) {
        if (tvContents != null) {
            tvContents.setText(value);
        }
    }
}
