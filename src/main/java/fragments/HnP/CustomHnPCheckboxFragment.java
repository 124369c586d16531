/*
 * Builds one wizard page of choices from a form model: a radio button per key of the model's
 * radioButtons map, sorted by key, a panel of checkboxes for a key that maps to a list, and an
 * optional free-text field. The model comes in through the arguments Bundle in onCreate, so
 * onCreateView relies on onCreate having run first. The radio listener and the checkbox listeners
 * all write into the same model's value string. They also toggle whether the checkbox panel and
 * the text field are visible.
 */
package fragments.HnP;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import models.HnpDataModel;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;

public class CustomHnPCheckboxFragment extends HnpFragment {

    private static final String TITLE = "key";
    private static final String MODEL = "model";

    //data
    private String mTitle = "";

    private HnPFormModel mFieldModel;

    private AQuery mAQuery;
    private TextView mTextFieldTextView;
    private LinearLayout mFormParentLinearLayout;
    /**
     * checkboxLayout is reassigned for each map entry whose list is non-null. After onCreateView
     * it refers to the panel built for the last such entry in key order, and that is the panel the
     * listeners below show or hide.
     */
    LinearLayout checkboxLayout, parentLayout;
    RadioButton radioButton;
    RadioGroup mRadioGroup;


    /**
     * Packs the page title and the model into the arguments Bundle under the keys that onCreate
     * reads back; the model must be Serializable for putSerializable.
     */
    public static CustomHnPCheckboxFragment create(String title, HnPFormModel model) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putSerializable(MODEL, model);
        CustomHnPCheckboxFragment fragment = new CustomHnPCheckboxFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the checkbox page layout.
        View rootView =
                inflater.inflate(R.layout.wizard_fragment_checkbox_layout, container, false);

        mAQuery = new AQuery(getActivity(), rootView);
        TextView txt = (TextView) rootView.findViewById(android.R.id.title);
        txt.setText(mTitle);


        parentLayout = ((LinearLayout) rootView.findViewById(R.id.wizardCheckBoxParentLayout));

        mRadioGroup = new RadioGroup(getActivity());
        if (!mFieldModel.radioButtons.isEmpty()) {
            Map.Entry<String, List<String>> map;
            // Iterating a TreeMap copy adds the radio buttons in ascending key order, whatever
            // order the model's HashMap holds.
            for (Iterator<Map.Entry<String, List<String>>> it = new TreeMap<>(mFieldModel.radioButtons).entrySet().iterator(); it.hasNext();) {
                map = it.next();
                radioButton = new RadioButton(getActivity());
                String key = "" + map.getKey();
                radioButton.setText(key);
                // The tag holds the button's intended checked state until every button is in the
                // group. It defaults to false and becomes true when the saved value contains the
                // key as a substring, so a value of "Partial Code, A" marks the "Partial Code"
                // button.
                radioButton.setTag(false);
                if (mFieldModel.value != null)
                    radioButton.setTag(mFieldModel.value.contains(key));

                radioButton.setOnClickListener(mRadioClickListener);
                mRadioGroup.addView(radioButton);

                if (map.getValue() != null) {
                    checkboxLayout = new LinearLayout(getActivity());
                    checkboxLayout.setOrientation(LinearLayout.VERTICAL);
                    checkboxLayout.setPadding(15, 10, 0, 0);
                    // INVISIBLE hides the panel but keeps its space in the layout. The panel
                    // starts visible only when the saved value already mentions "Partial Code",
                    // which matches what the radio listener does on a click.
                    checkboxLayout.setVisibility(View.INVISIBLE);
                    if (mFieldModel.value != null) {
                        if (mFieldModel.value.contains("Partial Code")) {
                            checkboxLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    List<String> checkboxValues = map.getValue();
                    for (String checkboxName : checkboxValues) {
                        checkboxLayout.addView(getCheckBox(checkboxName));
                    }

                }
            }

        }

        if (mRadioGroup.getChildCount() > 0) {
            // Applies the stored tags now that all buttons belong to mRadioGroup; every button got
            // a Boolean tag when it was created, so the unboxing cast always has a value.
            for (int i = 0, child_count = mRadioGroup.getChildCount(); i < child_count; i++) {
                RadioButton r = (RadioButton) mRadioGroup.getChildAt(i);
                r.setChecked((boolean) r.getTag());
            }
            parentLayout.addView(mRadioGroup);
        }

        // checkboxLayout stays null when no entry had a checkbox list, and an empty list leaves it
        // with no children; in either case no panel is attached.
        if (checkboxLayout != null && checkboxLayout.getChildCount() > 0) {
            parentLayout.addView(checkboxLayout);
        }

        // The field is filled from the model by the shared helper and starts hidden. Checking a
        // box shows it once the value contains "Other".
        if (mFieldModel.isTextField) {
            mTextFieldTextView = CustomHnPFragment.getValuedTextView(getActivity(), mFieldModel);
            mTextFieldTextView.setVisibility(View.INVISIBLE);
            parentLayout.addView(mTextFieldTextView);
        }

        return rootView;
    }

    //region Click listeners

    private View.OnClickListener mRadioClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Overwrites the whole value with the tapped label, which drops any checkbox labels
            // added earlier: "Partial Code, A" becomes "Full" after a tap on a button labelled
            // Full.
            String selection = (String) ((RadioButton) v).getText();

            mFieldModel.value = selection;
            if (selection.equalsIgnoreCase("Partial Code")) {
                if (checkboxLayout != null && checkboxLayout.getChildCount() > 0) {
                    checkboxLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (checkboxLayout != null && checkboxLayout.getChildCount() > 0) {
                    checkboxLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    private void loadLabs(String selection) {
        Logger.log("loadLabs " + selection);
        switch (mLabOptionsList.indexOf(selection)) {

            case 0:
                Logger.log("Selection tag0");
                mFieldModel.radioValues = getRespectiveLabs(1);
                break;
            case 1:
                Logger.log("Selection tag1");
                mFieldModel.radioValues = getRespectiveLabs(2);
                break;
            case 2:
                Logger.log("Selection tag2");
                mFieldModel.radioValues = getRespectiveLabs(0);
                break;
            default:
                break;
        }

    }

    private long getRespectiveMilli(int position) {
        return System.currentTimeMillis() - position * 8640000;
    }

    private String getRespectiveLabs(int position) {
        String selectedLabs = "";
        if (!HnpDataModel.getInstance().response.data.labs.isEmpty()) {
            for (HnpDataModel.Lab lab : HnpDataModel.getInstance().response.data.labs) {
                if (DateTimeUtil.getDateTimeToMilli(lab.date_collected, "yyyy-MM-dd HH:mm") >= getRespectiveMilli(position))
                    selectedLabs += lab.procedure_name + "\n";
            }
        }
        return selectedLabs;

    }
    //endregion

    //region Form elements

    private CheckBox getCheckBox(String checkboxText) {
        CheckBox c = new CheckBox(getActivity());
        c.setText(checkboxText);
        // Starts checked when the label appears anywhere in the model's value, which must be
        // non-null at this point.
        c.setChecked(mFieldModel.value.contains(checkboxText));
        c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String value = buttonView.getText().toString();

                if (isChecked) {
                    // Appends the label only when the label text does not contain the current
                    // value; for example, with value "Partial Code", checking "Other" gives
                    // "Partial Code, Other", which then makes the text field visible.
                    if (!value.contains(mFieldModel.value))
                        mFieldModel.value += ", " + value;
                    if (mFieldModel.value.contains("Other")) {
                        mTextFieldTextView.setVisibility(View.VISIBLE);
                    } else {
                        mTextFieldTextView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (mFieldModel.value.contains(value)) {
                        // Removes every occurrence of the label but leaves its separator, so
                        // "Partial Code, Other" becomes "Partial Code, " after unchecking "Other".
                        mFieldModel.value = mFieldModel.value.replaceAll(value, "");
                    }
                }
            }
        });

        return c;
    }

    //endregion

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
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
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
    }
}
