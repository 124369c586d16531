/*
 * Builds the Android views for one social-history category form from a list of fields, and
 * assembles the rows of a summary list. getSocialHistoryFormContentView walks the fields, picks a
 * widget for each through getOptionType, fills spinner choices from the SocialSettingsModel
 * singleton, and records spinners, quit-status radio buttons and text boxes in instance maps and
 * lists. Saved spinner values are applied 500 ms later through a Handler post, which then decides
 * which dependent spinners and cessation controls are enabled. That builder must run first, since
 * it stores the activity every view factory uses and the field list the delayed pass walks. Edits
 * are written back into the HistoryField objects and reported to the listener.
 */
package fragments.AWV.Histories.SocialHistory;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.Histories.DialogOkClickListener;
import fragments.AWV.Histories.SocialHistory.listeners.SocialHistoryClickEventListener;
import fragments.AWV.Histories.SocialHistory.model.SocialHistory;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryData;
import fragments.AWV.Histories.SocialHistory.model.SocialSettingsModel;
import fragments.AWV.miniCog.model.MiniCogModel;
import fragments.AWV.utils.InputFilterMinMax;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.LayoutUtil;
import util.utilities.StringUtils;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * One instance holds the widgets of a single built form. Calling the builder again on the same
 * instance appends to the existing lists, and a spinner registered under a key that is already in
 * the map replaces the earlier entry.
 */
public class SocialHistoryUtil {

    /**
     * Widget kinds returned by getOptionType. DATA_NUMERIC and DATA_TEXT pick the dialog's input
     * mode, and only DATA_NUMERIC turns on the number keyboard and the zero check.
     */
    private static final String TEXT_INPUT = "input";
    private static final String OPTION_INPUT = "spinner";
    private static final String TEXT_AREA = "textArea";
    private static final String RADIO_CHECK_INPUT = "radio";
    private static final String DATA_NUMERIC = "numeric";
    private static final String DATA_TEXT = "text";
    /**
     * The three quit-status choices. Their text is also the value stored in the field and the key
     * in mRadioBtnMap, so changing a label changes what is saved and what disableValues must
     * contain.
     */
    private static final String RECENTLY_QUIT = "Recently Quit";
    private static final String WOULD_QUIT = "Would Quit";
    private static final String NOT_READY_TO_QUIT = "Not Ready to quit";
    public static final String NO_RECORD_FOUND = "No Social history found";
    public static final String SOCIAL_HISTORY_TYPE = "Social History Type";
    /**
     * KEY_START_DATE and KEY_END_DATE tag the two date rows, so initDateLayout finds an existing
     * row instead of inflating a second one. The day, month and year keys are field keys matched
     * by isTypeStartDate and isTypeEndDate.
     */
    private static final String KEY_START_DATE = "start_date";
    public static final String START_DAY = "start_day";
    public static final String START_MONTH = "start_month";
    public static final String START_YEAR = "start_year";
    private static final String KEY_END_DATE = "end_date";
    public static final String END_DAY = "end_day";
    public static final String END_MONTH = "end_month";
    public static final String END_YEAR = "end_year";
    public static final String FORMER_SMOKER = "Former Smoker";

    /**
     * Shown, with the dialog kept open, when a sleep-hours entry is zero or negative.
     */
    private static final String ZERO_VALUE_MSG = "Sleep value should be greater than zero";
    /**
     * Spinners of the current form, keyed by field key. The delayed pass, the dependent-spinner
     * rules and the cessation toggle all look spinners up here by key.
     */
    private final HashMap<String, SpinnerData> mSpinnerMap = new HashMap<>();
    /**
     * Only the quit-status buttons actually placed in a group, keyed by their label.
     * enableDisableRadioButton walks this map to disable them once a cessation value or unit is
     * entered.
     */
    private final HashMap<String, RadioButton> mRadioBtnMap = new HashMap<>();
    /**
     * Becomes true once a comments text area has been built, and nothing in this class resets it.
     */
    private boolean isNuanceEnable = false;
    private EditText mEdtComment;
    /**
     * Holds the text areas other than comments. The list below holds the tap-to-edit inputs, which
     * toggleLengthOfCessation searches by hint.
     */
    private final ArrayList<EditText> addedEditTextList = new ArrayList<>();
    private final ArrayList<EditText> clickableEditTextList = new ArrayList<>();
    /**
     * Activity passed to the form builder. getActivity returns it, so every view factory depends
     * on the builder having set it first.
     */
    private FragmentActivity mContext;

    /**
     * Category titles and field keys. Checks against titles and field keys use equalsIgnoreCase,
     * but mSpinnerMap lookups with these constants are exact. A field key must therefore match the
     * constant's case for its spinner to be found.
     */
    public static class SocialTitles {
        public static String ALCOHOL = "Alcohol";
        public static String TOBACCO = "Tobacco";
        public static String DRUG = "Drug";
        public static String SEXUAL = "Sexual";
        public static String SLEEP = "Sleep";
        public static String EXERCISE = "Exercise";
        public static String HOUSING = "Housing";
        public static String OCCUPATION = "Occupation";
        public static String CAFFEINE = "Caffeine intake";
        public static String CESSATION_VALUE = "cessasion_value";
        public static String CESSATION_UNIT = "cessasion_unit";
        public static String QUIT_STATUS = "quit_status";
        public static String INTAKE_TYPE = "intake_type";
        public static String FREQUENCY = "frequency";
        public static String COUNSELLING_TIME = "counselling_time";
        public static String COUNSELLING_TOPIC = "counselling_topic";
        public static String USAGE_PERIOD = "usage_period";
        public static String DRUG_INTAKE = "drug_intake";
        public static String ROUTE = "route";
        public static String SEXUAL_PREFERENCE = "sexual_preference";
        public static String PROTECTION = "sexual_protection";
        public static String PROTECTION_METHOD = "sexual_protection_method";
        public static String PROTECTION_FREQUENCY = "sexual_protection_frequency";
        public static String ABUSED_SEXUALLY = "abused_sexually";
        public static String INTERCOURSE_PAIN = "intercourse_pain";
        public static String COMPLAINTS = "sexual_complaints";
        public static String EXPOSED_STD = "exposed_std";
        public static String EXPOSED_STD_TYPE = "exposed_std_type";
        public static String HOUSING_PRESENT = "housing_present";
        public static String HOUSING_PAST = "housing_past";
        public static String OCCUPATION_PRESENT = "occupation_present";
        public static String OCCUPATION_PAST = "occupation_past";
        public static String EXERCISE_TYPE = "exercise_type";
        public static String EXERCISE_DIET = "diet_type";
        public static String CAFFEINE_HARMFUL = "caffeine_harmful";
        public static String DENIES_USAGE = "Denies Usage";
        public static String LAST_MENSTRUAL_PERIOD = "last_menstrual_period";
        public static String SLEEP_HOURS = "sleep_hours";
        public static String COMMENTS = "comments";

    }

    /**
     * Record for one spinner built by getSpinner. spinnerValue is the saved value the delayed pass
     * writes into the spinner. position is the field's index in the form's field list. listener is
     * reused whenever the adapter of a dependent spinner is rebuilt.
     */
    public class SpinnerData {

        public MaterialSpinner spinner;
        public SocialHistory.HistoryField field;
        public int position;
        public SocialHistoryClickEventListener listener;
        public String spinnerValue;

    }

    /**
     * Runs the delayed spinner pass. The no-argument Handler constructor binds to the Looper of
     * the thread that creates it, so this object must be created on a thread that has one,
     * normally the main thread.
     */
    private final Handler mHandler;

    /**
     * Creates the Handler; the clear calls act on collections that have just been created.
     */
    public SocialHistoryUtil() {
        mSpinnerMap.clear();
        mHandler = new Handler();
        addedEditTextList.clear();
        mRadioBtnMap.clear();
        clickableEditTextList.clear();
    }

    /**
     * Builds a label and a tap-to-edit box for the last-menstrual-period, length-of-cessation and
     * sleep-hours fields. Tapping opens a date picker for the period field and a numeric dialog
     * for the others. The box is added to clickableEditTextList so the cessation toggle can find
     * it by hint.
     */
    private LinearLayout getInputTextWithLabel(FragmentActivity
                                                       mContext, final int finalPosition
            , final SocialHistory.HistoryField option
            , final SocialHistoryClickEventListener listener) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView labelTxt = getLabelView();
        labelTxt.setTag(option);
        labelTxt.setText(getFieldLabel(option.key));

        EditText editText = getEditText();
        editText.setHint(getFieldLabel(option.key));

        // Period dates are stored as yyyy-MM-dd and shown as MM/dd/yyyy. The picker callback
        // converts the shown text back before saving it, and an empty box saves an empty string.
        if (TextUtils.isValidValues(option.value)) {
            if (option.key.equalsIgnoreCase(SocialTitles.LAST_MENSTRUAL_PERIOD)) {
                editText.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd",
                        "MM/dd/yyyy", option.value));
            } else {
                editText.setText(option.value);
            }
        }

        // Text arrives through the picker or the dialog rather than by typing into the box. The
        // enabled state follows the field's disabled flag.
        Util.markDisableEditText(editText);
        editText.setEnabled(!option.disabled);

        editText.setOnClickListener(v -> {
            if (option.key.equalsIgnoreCase(SocialTitles.LAST_MENSTRUAL_PERIOD)) {
                DateTimePickerUtil.getInstance().
                        showDatePickerDialog(mContext, editText, false, true);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                    if (listener != null) {
                        String date = TextUtils.isValidEditTextString(editText)
                                ? DateTimeUtil.getFormattedDate("MM/dd/yyyy",
                                "yyyy-MM-dd", TextUtils.getFieldText(editText)) : "";

                        option.value = date;
                        option.selected = true;
                        listener.OnInputTextChanged(
                                date, option, finalPosition);
                    }
                });
            } else {
                // The dialog's OK value is saved to the field and shown in the box. When a
                // listener is present, a length of cessation also refreshes the quit-status
                // buttons through enableDisableRadioButton.
                showSocialHistoryDialog(mContext, option,
                        DATA_NUMERIC, input -> {

                            option.value = input;
                            option.selected = true;
                            editText.setText(input);

                            if (listener != null) {
                                enableDisableRadioButton(option);
                                listener.OnInputTextChanged("" + input,
                                        option, finalPosition);
                            }
                        });
            }
        });

        linearLayout.addView(labelTxt);
        linearLayout.addView(editText);
        clickableEditTextList.add(editText);

        return linearLayout;
    }

    /**
     * Builds a labelled free-text box for comments and for the housing and occupation fields.
     * Every text change is written into the field, marks it selected and is reported with the
     * field's position.
     */
    private LinearLayout getTextArea(final int finalPosition, final SocialHistory.HistoryField option,
                                     final SocialHistoryClickEventListener listener) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView labelTxt = getLabelView();
        labelTxt.setTag(option);
        labelTxt.setText(getFieldLabel(option.key));
        labelTxt.setTextColor(Color.BLACK);

        EditText editText = getEditText();
        editText.setHint(getFieldLabel(option.key));
        editText.setText(option.value);
        editText.setEnabled(!option.disabled);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                option.value = editable.toString();
                option.selected = true;
                if (listener != null) {
                    listener.OnInputTextChanged("" + editable,
                            option, finalPosition);
                }
            }
        });
        // The id is derived from the key's hash, so it stays the same each time the form is built
        // for that key. Two fields with the same key would get the same id.
        editText.setId(option.key.hashCode());

        linearLayout.addView(labelTxt);
        linearLayout.addView(editText);

        // The comments box is kept apart for getEdtComment and sets isNuanceEnable. Every other
        // text area goes to addedEditTextList.
        if (option.key.equalsIgnoreCase(SocialTitles.COMMENTS)) {
            isNuanceEnable = true;
            mEdtComment = editText;
        } else {
            addedEditTextList.add(editText);
        }

        return linearLayout;
    }

    /**
     * Builds the Yes/No choice for the caffeine-harmful and intercourse-pain fields.
     */
    private LinearLayout getYesNoRadioButtons(final int finalPosition, final SocialHistory.HistoryField option,
                                              final SocialHistoryClickEventListener listener) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        layoutParams.setMargins(0, 5, 0, 5);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView labelTxt = getLabelView();
        labelTxt.setTag(option);
        labelTxt.setText(getFieldLabel(option.key));
        labelTxt.setTextColor(Color.BLACK);

        RadioGroup radioGroup = getRadioGroupView();
        // Buttons are created with the saved value as their text and then relabelled. The fixed
        // ids let the click handler select each button with radioGroup.check.
        RadioButton radioButton = getRadioButton(option.value, false);
        radioButton.setText("Yes");
        radioButton.setId(119527);
        RadioButton radioButtonNo = getRadioButton(option.value, true);
        radioButtonNo.setText("No");
        radioButtonNo.setId(3521);

        radioGroup.addView(radioButton);
        radioGroup.addView(radioButtonNo);
        // A saved "yes" or "no" in any letter case checks the matching button. Any other value
        // leaves both buttons unchecked.
        if (option.value.equalsIgnoreCase("Yes"))
            radioButton.setChecked(true);
        else if (option.value.equalsIgnoreCase("No"))
            radioButtonNo.setChecked(true);

        radioButton.setOnClickListener(setRadioButtonClickListener(option, radioGroup,
                radioButton, finalPosition, listener));

        radioButtonNo.setOnClickListener(setRadioButtonClickListener(option, radioGroup,
                radioButtonNo, finalPosition, listener));

        // A disabled field returns an empty layout, because the label and buttons are never
        // attached to it. The caller still adds that empty layout to the form.
        if (!option.disabled) {
            linearLayout.addView(labelTxt);
            linearLayout.addView(radioGroup);
        }
        return linearLayout;
    }

    /**
     * Shared click handler for every radio choice. It makes a choice toggle, which a plain
     * RadioButton cannot do: tapping the choice already stored clears the group and empties the
     * value. For example, with value "Yes" and selected true, tapping Yes leaves value "" and
     * selected false, and tapping No then sets "No". The quit-status rule and the listener run
     * after either outcome.
     */
    private View.OnClickListener setRadioButtonClickListener(SocialHistory.HistoryField field, RadioGroup radioGroup,
                                                             RadioButton radioButton, int finalPosition,
                                                             SocialHistoryClickEventListener listener) {

        return view -> {
            if (field.selected && field.value.equalsIgnoreCase(radioButton.getText().toString())) {
                radioGroup.clearCheck();
                field.selected = false;
                field.value = "";
            } else {
                field.selected = true;
                radioGroup.check(radioButton.getId());
                field.value = "" + radioButton.getText();
            }
            toggleLengthOfCessation(field);
            if (listener != null) {
                listener.OnRadioButtonClicked(field, finalPosition);
            }
        };
    }

    /**
     * Builds the quit-status group: Recently Quit, Would Quit and, except for tobacco, Not Ready
     * to quit. Buttons placed in the group are registered in mRadioBtnMap. The caller drops the
     * group if it ends up holding no buttons.
     */
    private RadioGroup getRadioButtonsLayout(final FragmentActivity mContext, String fieldGrpTitle, final int finalPosition
            , final SocialHistory.HistoryField option
            , final SocialHistoryClickEventListener listener) {
        RadioGroup radioGroup = getRadioGroupView();
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.setMargins(0, 10, 0, 10);
        radioGroup.setLayoutParams(layoutParams);

        final RadioButton radioButton = getRadioButton(option.value, false);
        radioButton.setText(SocialHistoryUtil.RECENTLY_QUIT);
        final RadioButton radioButton1 = getRadioButton(option.value, true);
        radioButton1.setText(SocialHistoryUtil.WOULD_QUIT);
        final RadioButton radioButton2 = getRadioButton(option.value, true);
        radioButton2.setText(SocialHistoryUtil.NOT_READY_TO_QUIT);

        // For a disabled field, the labels listed in disableValues are left out. An empty
        // disableValues list leaves no buttons, so nothing is shown. For example, a disabled
        // Alcohol field whose disableValues holds Would Quit shows Recently Quit and Not Ready to
        // quit.
        if (option.disabled) {
            if (!option.disableValues.isEmpty()) {
                if (!option.disableValues.contains(RECENTLY_QUIT)) {
                    radioGroup.addView(radioButton);
                    mRadioBtnMap.put(RECENTLY_QUIT, radioButton);
                }
                if (!option.disableValues.contains(WOULD_QUIT)) {
                    radioGroup.addView(radioButton1);
                    mRadioBtnMap.put(WOULD_QUIT, radioButton1);
                }
                if (!option.disableValues.contains(NOT_READY_TO_QUIT) &&
                        !fieldGrpTitle.equalsIgnoreCase(SocialTitles.TOBACCO)) {
                    radioGroup.addView(radioButton2);
                    mRadioBtnMap.put(NOT_READY_TO_QUIT, radioButton2);
                }
            }
        } else {
            radioGroup.addView(radioButton);
            radioGroup.addView(radioButton1);
            mRadioBtnMap.put(RECENTLY_QUIT, radioButton);
            mRadioBtnMap.put(WOULD_QUIT, radioButton1);

            if (!fieldGrpTitle.equalsIgnoreCase(SocialTitles.TOBACCO)) {
                radioGroup.addView(radioButton2);
                mRadioBtnMap.put(NOT_READY_TO_QUIT, radioButton2);
            }
        }

        // Restores the saved choice by matching its label without regard to case.
        if (TextUtils.isTextValid(option.value)) {
            if (option.value.equalsIgnoreCase(SocialHistoryUtil.RECENTLY_QUIT))
                radioButton.setChecked(true);
            else if (option.value.equalsIgnoreCase(SocialHistoryUtil.WOULD_QUIT))
                radioButton1.setChecked(true);
            else if (option.value.equalsIgnoreCase(SocialHistoryUtil.NOT_READY_TO_QUIT))
                radioButton2.setChecked(true);
        }

        // Handlers are attached to all three buttons, including any that were not placed in the
        // group.
        radioButton.setOnClickListener(setRadioButtonClickListener(option, radioGroup,
                radioButton, finalPosition, listener));
        radioButton1.setOnClickListener(setRadioButtonClickListener(option, radioGroup,
                radioButton1, finalPosition, listener));
        radioButton2.setOnClickListener(setRadioButtonClickListener(option, radioGroup,
                radioButton2, finalPosition, listener));
        return radioGroup;
    }

    // Decides which input widget a field is rendered with; empty means a spinner (or nothing).
    private String getOptionType(SocialHistory.HistoryField field, String categoryTitle) {
        if (field.key.equalsIgnoreCase(SocialTitles.COMMENTS)
                || categoryTitle.equalsIgnoreCase(SocialTitles.HOUSING)
                || categoryTitle.equalsIgnoreCase(SocialTitles.OCCUPATION)) {
            return TEXT_AREA;
        }
        if (categoryTitle.equalsIgnoreCase(SocialTitles.TOBACCO)
                || categoryTitle.equalsIgnoreCase(SocialTitles.DRUG)
                || categoryTitle.equalsIgnoreCase(SocialTitles.ALCOHOL)
                || categoryTitle.equalsIgnoreCase(SocialTitles.SLEEP)
                || categoryTitle.equalsIgnoreCase(SocialTitles.SEXUAL)
                || categoryTitle.equalsIgnoreCase(SocialTitles.CAFFEINE)) {
            // Operator precedence groups only the last two conditions together. So
            // intercourse_pain is a radio field only in the Sexual category, while quit_status and
            // caffeine_harmful are radio fields in any of the six categories above. For example,
            // Tobacco with quit_status gives RADIO_CHECK_INPUT, and Exercise with exercise_type
            // falls through to the empty string.
            if (field.key.equalsIgnoreCase(SocialTitles.QUIT_STATUS)
                    || field.key.equalsIgnoreCase(SocialTitles.CAFFEINE_HARMFUL)
                    || categoryTitle.equalsIgnoreCase(SocialTitles.SEXUAL)
                    && field.key.equalsIgnoreCase(SocialTitles.INTERCOURSE_PAIN)) {
                return RADIO_CHECK_INPUT;
            }
            if (field.key.equalsIgnoreCase(SocialTitles.CESSATION_VALUE)
                    || field.key.equalsIgnoreCase(SocialTitles.LAST_MENSTRUAL_PERIOD)
                    || field.key.equalsIgnoreCase(SocialTitles.SLEEP_HOURS)) {
                return TEXT_INPUT;
            }
        }
        return "";
    }

    /**
     * Builds the whole form for one category and returns its vertical container. It stores the
     * activity, the field list and the category title that the other instance methods read, so it
     * must be called before them. finalPosition is each field's index in arrFields and advances
     * for every field, including fields that produce no view. Listener positions therefore index
     * directly into the caller's list.
     */
    public View getSocialHistoryFormContentView(final FragmentActivity mContext, final ArrayList<SocialHistory.HistoryField> arrFields,
                                                String fieldGrpTitle, final SocialHistoryClickEventListener listener) {
        this.mContext = mContext;
        mFieldList = arrFields;
        mStatusTitle = fieldGrpTitle;

        LinearLayout linearLayout = (LinearLayout) getOptionParentView();
        View groupView = null;

        int finalPosition = 0;
        for (final SocialHistory.HistoryField field : arrFields) {
            // Radio fields come first. Caffeine-harmful and intercourse-pain get Yes/No, and every
            // other radio field gets the quit-status group, which is added only if it holds at
            // least one button.
            if (getOptionType(field, fieldGrpTitle).equalsIgnoreCase(RADIO_CHECK_INPUT)
                    && !field.key.equalsIgnoreCase(SocialTitles.FREQUENCY)) {
                if (field.key.equalsIgnoreCase(SocialTitles.CAFFEINE_HARMFUL)
                        || field.key.equalsIgnoreCase(SocialTitles.INTERCOURSE_PAIN)) {
                    groupView = (View) getYesNoRadioButtons(finalPosition, field, listener);
                    linearLayout.addView(groupView);
                } else {
                    groupView = (RadioGroup) getRadioButtonsLayout(mContext, fieldGrpTitle, finalPosition, field, listener);
                    if (groupView != null && ((RadioGroup) groupView).getChildCount() > 0)
                        linearLayout.addView(groupView);
                }
            } else if (getOptionType(field, fieldGrpTitle).equalsIgnoreCase(TEXT_INPUT)
                    && !field.disabled) {
                groupView = (LinearLayout) getInputTextWithLabel(mContext, finalPosition, field, listener);
                linearLayout.addView(groupView);
            } else if (getOptionType(field, fieldGrpTitle).equalsIgnoreCase(TEXT_AREA)) {
                groupView = (LinearLayout) getTextArea(finalPosition, field, listener);
                linearLayout.addView(groupView);
            } else if (!isTypeStartDate(field)
                    && !isTypeEndDate(field)
                    || field.disabled) {

                ArrayList<SpinnerItem> arrSpinnerData = getSpinnerDataByKey(field, fieldGrpTitle);
                if (!arrSpinnerData.isEmpty() && !field.disabled) {
                    groupView = getSpinner(field, finalPosition,
                            arrSpinnerData, field.key, field.value, listener, false);
                    linearLayout.addView(groupView);
                }
            } else {
                LinearLayout parentNode = initDateLayout(mContext, linearLayout, KEY_START_DATE);
                LinearLayout parentNodeDate = initDateLayout(mContext, linearLayout, KEY_END_DATE);
                ArrayList<SpinnerItem> arrSpinnerData = getSpinnerDataByKey(field, fieldGrpTitle);

                if (!arrSpinnerData.isEmpty()) {
                    groupView = getSpinner(field,
                            finalPosition, arrSpinnerData, field.key, field.value, listener, true);
                    groupView.setTag(field.key);

                    if (isTypeStartDate(field)) {
                        parentNode.addView(groupView);
                    } else {
                        parentNodeDate.addView(groupView);
                    }

                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) groupView.getLayoutParams();
                    params.weight = 1.0f;
                }
            }
            finalPosition++;
        }

        // Saved values and the states of dependent spinners are applied after a 500 ms delay, not
        // immediately. The delayed pass uses mFieldList and mSpinnerMap as they are at that time.
        mHandler.postDelayed(() -> setDataToSpinners(listener), 500);

        return linearLayout;
    }

    /**
     * Returns the date-row container for a tag, inflating and appending the row only if the parent
     * has no view with that tag yet. It returns null for a null parent or an invalid tag. The row
     * is titled Start Date for KEY_START_DATE and End Date for any other tag.
     */
    private LinearLayout initDateLayout(FragmentActivity activity, ViewGroup viewGroup, String tag) {
        LinearLayout llContainer = null;
        if (viewGroup != null && TextUtils.isTextValid(tag)) {
            if (viewGroup.findViewWithTag(tag) == null) {
                LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(activity);
                View view = layoutInflater.inflate(R.layout.custom_horizontal_ll, null);
                ((TextView) view.findViewById(R.id.tvTitle)).
                        setText(tag.equals(KEY_START_DATE) ? "Start Date" : "End Date");
                llContainer = view.findViewById(R.id.llContainer);
                viewGroup.addView(view);
                // The tag goes on the inner container. findViewWithTag searches the whole subtree,
                // so the next call with this tag finds and returns this same container.
                llContainer.setTag(tag);
            } else {
                llContainer = viewGroup.findViewWithTag(tag);
            }
        }
        return llContainer;
    }

    /**
     * A null field gives an empty type and therefore false; the same holds for isTypeEndDate.
     */
    private boolean isTypeStartDate(SocialHistory.HistoryField field) {
        String type = field != null ? TextUtils.getValidText(field.key) : "";
        return (type.equalsIgnoreCase(START_DAY)
                || type.equalsIgnoreCase(START_MONTH)
                || type.equalsIgnoreCase(START_YEAR));
    }

    private boolean isTypeEndDate(SocialHistory.HistoryField field) {
        String type = field != null ? TextUtils.getValidText(field.key) : "";
        return (type.equalsIgnoreCase(END_DAY)
                || type.equalsIgnoreCase(END_MONTH)
                || type.equalsIgnoreCase(END_YEAR));
    }

    /**
     * Builds the choices for date spinners. Days come from month index 0 of the current year,
     * giving 1 to 31. Months are 1 to 12. Years run from the current year down to 1900, so the
     * newest year is listed first. Any other key gives an empty list.
     */
    private ArrayList<String> getDateData(SocialHistory.HistoryField field, boolean isStartValue) {
        ArrayList<String> arrValues = new ArrayList<>();
        if (field.key.equalsIgnoreCase(START_DAY)
                || field.key.equalsIgnoreCase(END_DAY)) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            arrValues = getDaysList(0, year);
        } else if (field.key.equalsIgnoreCase(START_MONTH)
                || field.key.equalsIgnoreCase(END_MONTH)) {
            arrValues = getIntegerValuesRange(1, 12);
        } else if (field.key.equalsIgnoreCase(START_YEAR)
                || field.key.equalsIgnoreCase(END_YEAR)) {
            int minYear = 1900;
            int maxYear = Calendar.getInstance().get(Calendar.YEAR);
            arrValues = getIntegerValuesRange(minYear, maxYear);
            Collections.reverse(arrValues);
        }
        return arrValues;
    }

    /**
     * Builds a standalone spinner offering minValue to maxValue and passes the selected item's
     * dataItem to the listener. The range follows the rules of getIntegerValuesRange.
     */
    public static void initCustomDateSpinner(FragmentActivity activity,
                                             int id, String key, int minValue, int maxValue,
                                             String selectedValue,
                                             OnPassDataListener listener) {
        MaterialSpinner spinner = SpinnerUtil.getCustomSpinner(activity,
                TextUtils.getValidText(key),
                id, true, null);
        spinner.setText(TextUtils.getValidText(selectedValue));
        SpinnerUtil.setSpinnerAdapter(activity, spinner, SpinnerUtil.getSpinnerData(
                getIntegerValuesRange(minValue, maxValue)), item -> listener.setSelectedData(item.dataItem));
    }

    /**
     * Calendar months are zero-based, so month 0 is January. Returns the days from the first to
     * the last day of that month in the given year; for example, month 0 gives 1 to 31.
     */
    public static ArrayList<String> getDaysList(int month, int year) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        int start = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        int end = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return getIntegerValuesRange(start, end);
    }

    /**
     * Returns an inclusive range of strings formatted by Util.getNumberFormat. min must be
     * strictly below max, or the list is empty. For example, 1 and 12 give twelve entries, while 5
     * and 5 give none.
     */
    public static ArrayList<String> getIntegerValuesRange(int min, int max) {
        ArrayList<String> arrValues = new ArrayList<>();
        if (min < max) {
            for (int i = min; i <= max; i++) {
                arrValues.add(Util.getNumberFormat(i));
            }
        }
        return arrValues;
    }

    private void clearOptionSelection(ArrayList<MiniCogModel.Option> arrOptions) {
        for (MiniCogModel.Option option : arrOptions) {
            option.selected = false;
            if (option.dataType.equalsIgnoreCase(TEXT_INPUT)) {
                option.value = "";
            }
        }
    }

    private ArrayList<SpinnerItem> getSpinnerData(ArrayList<MiniCogModel.Option> arrOptions) {

        ArrayList<SpinnerItem> arraySpinner = new ArrayList<>();
        for (MiniCogModel.Option model : arrOptions) {

            SpinnerItem spinner = new SpinnerItem();
            spinner.dataItem = model;
            spinner.displayItem.put("title", model.value);
            arraySpinner.add(spinner);
        }
        return arraySpinner;
    }

    /**
     * Looks up the option strings for a field key within a category from the settings singleton,
     * guarded by the matching isValid check where one is present. Each string is wrapped in a
     * SpinnerItem whose dataItem is the field itself, so the click handler can write the chosen
     * title back into that field. An unknown category or key, or a failed check, yields an empty
     * list, and the caller then skips the spinner.
     */
    private ArrayList<SpinnerItem> getSpinnerDataByKey(SocialHistory.HistoryField item,
                                                       String statusTitle) {
        ArrayList<String> arrList = new ArrayList<>();
        if (statusTitle.equalsIgnoreCase(SocialTitles.TOBACCO)) {
            if (item.key.equalsIgnoreCase(SocialTitles.INTAKE_TYPE)) {
                if (SocialSettingsModel.getInstance().isValidTobaccoType()) {
                    arrList = SocialSettingsModel.getInstance().response.data.tobaccoType.getTobaccoTypeArray();
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.FREQUENCY)) {
                if (SocialSettingsModel.getInstance().isValidTobaccoFrequency()) {
                    arrList = SocialSettingsModel.getInstance().response.data.tobaccoFrequency;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.COUNSELLING_TOPIC)) {
                if (SocialSettingsModel.getInstance().isValidTobaccoCoveredTopic()) {
                    arrList = SocialSettingsModel.getInstance().response.data.tobaccoCoveredTopic;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.USAGE_PERIOD)) {
                if (SocialSettingsModel.getInstance().isValidUsagePeriod()) {
                    arrList = SocialSettingsModel.getInstance().response.data.usagePeriod;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.COUNSELLING_TIME)) {
                if (SocialSettingsModel.getInstance().isValidCounselUnit()) {
                    arrList = SocialSettingsModel.getInstance().response.data.counselUnit;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.CESSATION_UNIT)) {
                if (SocialSettingsModel.getInstance().isValidCessationUnits()) {
                    arrList = SocialSettingsModel.getInstance().response.data.cessationUnit;
                }
            } else if (isTypeStartDate(item) || isTypeEndDate(item)) {
                arrList = getDateData(item, isTypeStartDate(item));
            }
        } else if (statusTitle.equalsIgnoreCase(SocialTitles.ALCOHOL)) {
            if (item.key.equalsIgnoreCase(SocialTitles.INTAKE_TYPE)) {
                if (SocialSettingsModel.getInstance().isValidAlcoholType()) {
                    arrList = SocialSettingsModel.getInstance().response.data.alcoholType;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.FREQUENCY)) {
                if (SocialSettingsModel.getInstance().isValidAlcoholFrequency()) {
                    arrList = SocialSettingsModel.getInstance().response.data.alcoholFrequency;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.COUNSELLING_TOPIC)) {
                if (SocialSettingsModel.getInstance().isValidAlcoholCoveredTopic()) {
                    arrList = SocialSettingsModel.getInstance().response.data.alcoholCoveredTopic;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.USAGE_PERIOD)) {
                if (SocialSettingsModel.getInstance().isValidUsagePeriod()) {
                    arrList = SocialSettingsModel.getInstance().response.data.usagePeriod;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.COUNSELLING_TIME)) {
                if (SocialSettingsModel.getInstance().isValidCounselUnit()) {
                    arrList = SocialSettingsModel.getInstance().response.data.counselUnit;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.CESSATION_UNIT)) {
                if (SocialSettingsModel.getInstance().isValidCessationUnits()) {
                    arrList = SocialSettingsModel.getInstance().response.data.cessationUnit;
                }
            }
        } else if (statusTitle.equalsIgnoreCase(SocialTitles.DRUG)) {
            if (item.key.equalsIgnoreCase(SocialTitles.DRUG_INTAKE)) {
                if (SocialSettingsModel.getInstance().isValidDrugType()) {
                    arrList = SocialSettingsModel.getInstance().response.data.drugType;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.FREQUENCY)) {
                if (SocialSettingsModel.getInstance().isValidDrugFrequency()) {
                    arrList = SocialSettingsModel.getInstance().response.data.drugFrequency;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.ROUTE)) {
                if (SocialSettingsModel.getInstance().isValidRoutes()) {
                    arrList = SocialSettingsModel.getInstance().response.data.routes;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.USAGE_PERIOD)) {
                if (SocialSettingsModel.getInstance().isValidUsagePeriod()) {
                    arrList = SocialSettingsModel.getInstance().response.data.usagePeriod;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.COUNSELLING_TIME)) {
                if (SocialSettingsModel.getInstance().isValidCounselUnit()) {
                    arrList = SocialSettingsModel.getInstance().response.data.counselUnit;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.CESSATION_UNIT)) {
                arrList = SocialSettingsModel.getInstance().response.data.cessationUnit;
            }
        } else if (statusTitle.equalsIgnoreCase(SocialTitles.SEXUAL)) {
            if (item.key.equalsIgnoreCase(SocialTitles.SEXUAL_PREFERENCE)) {
                if (SocialSettingsModel.getInstance().isValidSexualPreference()) {
                    arrList = SocialSettingsModel.getInstance().response.data.sexualPreference;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.PROTECTION)
                    || item.key.equalsIgnoreCase(SocialTitles.INTERCOURSE_PAIN)
                    || item.key.equalsIgnoreCase(SocialTitles.ABUSED_SEXUALLY)) {
                if (SocialSettingsModel.getInstance().isValidProtection()) {
                    arrList = SocialSettingsModel.getInstance().response.data.protection;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.PROTECTION_METHOD)) {
                if (SocialSettingsModel.getInstance().isValidProtectionMethod()) {
                    arrList = SocialSettingsModel.getInstance().response.data.protectionMethod;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.PROTECTION_FREQUENCY)) {
                if (SocialSettingsModel.getInstance().isValidProtectionFrequency()) {
                    arrList = SocialSettingsModel.getInstance().response.data.protectionFrequency;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.INTERCOURSE_PAIN)) {
                if (SocialSettingsModel.getInstance().isValidProtection()) {
                    arrList = SocialSettingsModel.getInstance().response.data.protection;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.COMPLAINTS)) {
                if (SocialSettingsModel.getInstance().isValidSexualComplaints()) {
                    arrList = SocialSettingsModel.getInstance().response.data.sexualComplaints;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.EXPOSED_STD)) {
                if (SocialSettingsModel.getInstance().isValidExposedStd()) {
                    arrList = SocialSettingsModel.getInstance().response.data.exposedStd;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.EXPOSED_STD_TYPE)) {
                if (SocialSettingsModel.getInstance().isValidExposedStdType()) {
                    arrList = SocialSettingsModel.getInstance().response.data.exposedStdType;
                }
            }
        } else if (statusTitle.equalsIgnoreCase(SocialTitles.EXERCISE)) {
            if (item.key.equalsIgnoreCase(SocialTitles.EXERCISE_TYPE)) {
                if (SocialSettingsModel.getInstance().isValidExerciseType()) {
                    arrList = SocialSettingsModel.getInstance().response.data.exerciseType;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.EXERCISE_DIET)) {
                if (SocialSettingsModel.getInstance().isValidDietType()) {
                    arrList = SocialSettingsModel.getInstance().response.data.dietType;
                }
            }
        } else if (statusTitle.equalsIgnoreCase(SocialTitles.CAFFEINE)) {
            if (item.key.equalsIgnoreCase(SocialTitles.FREQUENCY)) {
                if (SocialSettingsModel.getInstance().isValidCaffeineFrequency()) {
                    arrList = SocialSettingsModel.getInstance().response.data.caffeineFrequency;
                }
            } else if (item.key.equalsIgnoreCase(SocialTitles.CAFFEINE_HARMFUL)) {
                // The harmful-caffeine question reuses the protection list of choices.
                if (SocialSettingsModel.getInstance().isValidProtection()) {
                    arrList = SocialSettingsModel.getInstance().response.data.protection;
                }
            }
        }
        ArrayList<SpinnerItem> mSpinnerItems = new ArrayList<>();
        if (!arrList.isEmpty()) {
            for (String model : arrList) {
                SpinnerItem spinner = new SpinnerItem();
                spinner.displayItem.put("title", model);
                spinner.dataItem = item;
                mSpinnerItems.add(spinner);
            }
        }
        return mSpinnerItems;
    }

    /**
     * Returns a plain full-width EditText; callers add the hint, the text and the listeners.
     */
    private EditText getEditText() {
        LinearLayout.LayoutParams params = getDefaultLayoutParam();
        EditText editText = new EditText(getActivity());
        editText.setLayoutParams(params);
        return editText;
    }

    private LinearLayout.LayoutParams getDefaultLayoutParam() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private LinearLayout.LayoutParams getDefaultLayoutParam(float weight) {
        return new LinearLayout.LayoutParams(0
                , LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

    /**
     * Outer vertical container that the form builder fills.
     */
    private View getOptionParentView() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * Horizontal group with a top margin; LayoutParams margins are in pixels.
     */
    private RadioGroup getRadioGroupView() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.setMargins(0, 10, 0, 0);
        RadioGroup radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setLayoutParams(layoutParams);
        return radioGroup;
    }

    /**
     * Creates a radio button styled as a checkbox through android.R.attr.checkboxStyle. For padded
     * buttons, the start margin is set first and setMargins then sets the left margin to 10 px.
     * The text starts as the saved value, and every caller here overwrites it.
     */
    private RadioButton getRadioButton(String savedValue, boolean shouldAddPadding) {

        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (shouldAddPadding) {
            layoutParams.setMarginStart(30);
            layoutParams.setMargins(10, 0, 0, 0);
        }
        RadioButton radioButton
                = new RadioButton(getActivity(), null, android.R.attr.checkboxStyle);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setText(savedValue);
        return radioButton;
    }


    private FragmentActivity getActivity() {
        return mContext;
    }

    private TextView getLabelView() {

        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.setMargins(5, 0, 0, 5);

        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Turns a field key into the text used for both labels and hints. A key with no mapping has
     * its underscores replaced by spaces and is passed to StringUtils.capitalizeFirstLetter; an
     * invalid key gives "". For example, sleep_hours becomes "sleep hours" before capitalisation.
     * toggleLengthOfCessation finds the cessation box by the hint "Length of Cessation", so
     * renaming that label breaks the toggle.
     */
    private String getFieldLabel(String key1) {
        String key = key1;
        if (key.equalsIgnoreCase(SocialTitles.INTAKE_TYPE)
                || key.equalsIgnoreCase(SocialTitles.EXERCISE_TYPE)) {
            key = "Type";
        } else if (key.equalsIgnoreCase(SocialTitles.COUNSELLING_TIME)) {
            key = "Counselling";
        } else if (key.equalsIgnoreCase(SocialTitles.COUNSELLING_TOPIC)) {
            key = "Covered Topics";
        } else if (key.equalsIgnoreCase(SocialTitles.CESSATION_VALUE)) {
            key = "Length of Cessation";
        } else if (key.equalsIgnoreCase(SocialTitles.DRUG_INTAKE)) {
            key = "Drugs";
        } else if (key.equalsIgnoreCase(SocialTitles.SEXUAL_PREFERENCE)) {
            key = "Preferences";
        } else if (key.equalsIgnoreCase(SocialTitles.PROTECTION)) {
            key = "Using Protection";
        } else if (key.equalsIgnoreCase(SocialTitles.INTERCOURSE_PAIN)) {
            key = "Intercourse Pain";
        } else if (key.equalsIgnoreCase(SocialTitles.COMPLAINTS)) {
            key = "Complaints";
        } else if (key.equalsIgnoreCase(SocialTitles.EXPOSED_STD)) {
            key = "Exposed to STD";
        } else if (key.equalsIgnoreCase(SocialTitles.EXPOSED_STD_TYPE)) {
            key = "Exposed STD Type";
        } else if (key.equalsIgnoreCase(SocialTitles.OCCUPATION_PAST)
                || key.equalsIgnoreCase(SocialTitles.HOUSING_PAST)) {
            key = "Past";
        } else if (key.equalsIgnoreCase(SocialTitles.OCCUPATION_PRESENT)
                || key.equalsIgnoreCase(SocialTitles.HOUSING_PRESENT)) {
            key = "Present";
        } else if (key.equalsIgnoreCase(SocialTitles.EXERCISE_DIET)) {
            key = "Diet";
        } else if (key.equalsIgnoreCase(SocialTitles.CAFFEINE_HARMFUL)) {
            key = "Is Caffeine harmful for Patient?";
        }
        return (TextUtils.isValidValues(key) ? StringUtils.capitalizeFirstLetter(key.replaceAll("_", " ")) : "");
    }

    /**
     * Shows a non-cancelable input dialog for one field, so only OK closes it, and it does so
     * after passing the text to the listener. The length cap, the keyboard type and the range
     * filter depend on the key.
     */
    private void showSocialHistoryDialog(FragmentActivity activity, SocialHistory.HistoryField field,
                                         String inputType, final DialogOkClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.list_input_dialog_view, null
                , false);
        AQuery aquery = new AQuery(activity, view);

        // Length of cessation and sleep hours allow two characters, and every other field allows
        // 50.
        int maxInputLength = 50;

        if (field.key.equalsIgnoreCase(SocialTitles.CESSATION_VALUE)
                || field.key.equalsIgnoreCase(SocialTitles.SLEEP_HOURS)) {
            maxInputLength = 2;
        }

        EditText inputEdit = Util.getFloatingLabelInput(aquery
                , getFieldLabel(field.key), R.id.inputEdt, maxInputLength, false);
        if (inputType.equalsIgnoreCase(DATA_NUMERIC)) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Sleep hours gets an InputFilterMinMax with bounds 1 and 24.
            if (field.key.equalsIgnoreCase(SocialTitles.SLEEP_HOURS)) {
                inputEdit.setFilters(new InputFilter[]{new InputFilterMinMax(1, 24)});
            }
        }

        // The saved value is prefilled, with the cursor placed at its end.
        inputEdit.setText(field.value);
        inputEdit.setSelection(field.value.length());
        inputEdit.requestFocus();

        aquery.id(R.id.unitTv).text("Unit").gone();
        Button okBtn = aquery.id(R.id.okBtn).getButton();

        builder.setCancelable(false);
        builder.setView(view);
        final Dialog mDialog = builder.create();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = inputEdit.getText() + "";

                // For numeric input, a value of 0 or below blocks only sleep hours: it shows
                // ZERO_VALUE_MSG and leaves the dialog open. Other numeric fields accept 0. An
                // empty entry skips the check and is passed on as "".
                if (inputType.equalsIgnoreCase(DATA_NUMERIC) && TextUtils.isValidValues(value)
                        && Integer.valueOf(value) <= 0) {
                    if (field.key.equalsIgnoreCase(SocialTitles.SLEEP_HOURS)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), ZERO_VALUE_MSG);
                        return;
                    }
                }
                if (listener != null) {
                    listener.onOkClick(value);
                }
                KeyBoardUtil.hideKeyboard(inputEdit);
                mDialog.cancel();
                mDialog.dismiss();
            }
        });
        // Asks for the soft keyboard to be shown together with the dialog.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        DialogUtil.show(mDialog, activity);
    }


    /**
     * Fields and category title of the most recently built form. The delayed pass, the
     * dependent-spinner lookups and setLengthOfCessationSpinner all read them.
     */
    private ArrayList<SocialHistory.HistoryField> mFieldList;
    private String mStatusTitle;

    /**
     * Inflates a floating-label spinner for one field and registers it in mSpinnerMap under the
     * field's key. The saved value is kept for the delayed pass rather than shown now. The clear
     * button appears only on date spinners; it empties the field value and the visible text but
     * leaves the selected flag as it was.
     */
    private View getSpinner(SocialHistory.HistoryField field, final int position,
                            final ArrayList<SpinnerItem> arrSpinnerData, String hint,
                            String value, final SocialHistoryClickEventListener listener,
                            boolean isEnableClear) {
        LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getActivity());
        View view = layoutInflater.inflate(R.layout.custom_spinner_layout, null, false);

        FloatLabeledEditText mFloatLabel = view.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner spinner = mFloatLabel.getSpinner();

        View crossView = view.findViewById(R.id.imgDateCross);
        crossView.setVisibility(isEnableClear ? View.VISIBLE : View.GONE);
        crossView.setOnClickListener(v -> {
            field.value = "";
            mFloatLabel.getEditText().setText("");
        });

        spinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        // The field's position is stored as the spinner's tag. populateSpinnerData and
        // toggleLengthOfCessation read it back as an int.
        spinner.setTag(position);

        mFloatLabel.setHint(Util.getSpannedString(getActivity()
                , getFieldLabel(hint), false));

        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, arrSpinnerData,
                setSpinnerItemClickListener(position, listener));

        SpinnerData spinnerData = new SpinnerData();
        spinnerData.spinner = spinner;
        spinnerData.spinner.setId(hint.hashCode());
        spinnerData.spinnerValue = value;
        spinnerData.listener = listener;
        spinnerData.field = field;
        spinnerData.position = position;

        mSpinnerMap.put(hint, spinnerData);

        return view;
    }

    /**
     * Delayed pass: it writes each saved value into its spinner and marks the non-empty ones
     * selected, then applies the dependent-spinner rules, then the cessation rules. The order
     * matters, because the dependency checks read the spinner text set by the first loop.
     */
    private void setDataToSpinners(SocialHistoryClickEventListener listener) {
        if (mSpinnerMap != null) {
            Iterator iterator = mSpinnerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry)iterator.next();
                SpinnerData spinnerData = mSpinnerMap.get(mapElement.getKey());
                if (spinnerData != null) {
                    if (TextUtils.isValidValues(spinnerData.spinnerValue)) {
                        spinnerData.field.selected = true;
                    }
                    spinnerData.spinner.setText(spinnerData.spinnerValue);
                }
            }
        }
        populateSpinnerData(listener);
        setLengthOfCessationSpinner();
    }

    /**
     * Sets the starting state of dependent spinners from the text of their parent. Exposed STD
     * type follows exposed STD, and protection method and frequency follow protection. A parent
     * reading Yes, in any case, gives the child its option list; any other text disables the child
     * with empty text. Counselling topic is disabled when counselling time is empty or "Did not
     * counsel".
     */
    private void populateSpinnerData(final SocialHistoryClickEventListener listener) {

        if (mSpinnerMap != null) {
            Iterator<Map.Entry<String, SpinnerData>> iterator = mSpinnerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                int position = -1;
                Map.Entry<String, SpinnerData> mapElement = iterator.next();
                SpinnerData spinnerData = mSpinnerMap.get(mapElement.getKey());
                position = (int) spinnerData.spinner.getTag();

                if (mapElement.getKey().equalsIgnoreCase(SocialTitles.EXPOSED_STD_TYPE)) {

                    MaterialSpinner spinner1 = mSpinnerMap.get(SocialTitles.EXPOSED_STD).spinner;
                    if (spinner1 != null) {
                        MaterialSpinner spinner12 = mSpinnerMap.get(SocialTitles.EXPOSED_STD_TYPE).spinner;

                        String selectedString = spinner1.getText() + "";
                        if (TextUtils.isValidValues(selectedString) && selectedString.equalsIgnoreCase("Yes")) {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner12,
                                    getExposedSTDTypeSpinnerData(SocialTitles.EXPOSED_STD_TYPE,
                                            SocialTitles.SEXUAL), setSpinnerItemClickListener(position, listener));
                        } else {
                            SpinnerUtil.disableSpinner(getActivity(), spinner12, "");
                        }
                    }

                } else if (mapElement.getKey().equalsIgnoreCase(SocialTitles.PROTECTION)) {

                    MaterialSpinner spinner1 = mSpinnerMap.get(SocialTitles.PROTECTION).spinner;
                    MaterialSpinner spinner2 = mSpinnerMap.get(SocialTitles.PROTECTION_METHOD).spinner;
                    MaterialSpinner spinner3 = mSpinnerMap.get(SocialTitles.PROTECTION_FREQUENCY).spinner;
                    if (spinner1 != null) {

                        String selection = spinner1.getText() + "";
                        if (TextUtils.isValidValues(selection) && selection.equalsIgnoreCase("Yes")) {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner2,
                                    getExposedSTDTypeSpinnerData(SocialTitles.PROTECTION_METHOD,
                                            SocialTitles.SEXUAL), setSpinnerItemClickListener(position, listener));

                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner3,
                                    getExposedSTDTypeSpinnerData(SocialTitles.PROTECTION_FREQUENCY,
                                            SocialTitles.SEXUAL), setSpinnerItemClickListener(position, listener));
                        } else {
                            SpinnerUtil.disableSpinner(getActivity(), spinner2, "");
                            SpinnerUtil.disableSpinner(getActivity(), spinner3, "");
                        }
                    }

                } else if (mapElement.getKey().equalsIgnoreCase(SocialTitles.COUNSELLING_TIME)) {
                    MaterialSpinner spinner1 = mSpinnerMap.get(SocialTitles.COUNSELLING_TOPIC).spinner;
                    if (spinner1 != null) {
                        String selection = "" + mSpinnerMap.get(SocialTitles.COUNSELLING_TIME).spinner.getText();
                        if (TextUtils.isValidValues(selection)
                                && selection.equalsIgnoreCase("Did not counsel")
                                || selection.isEmpty()) {
                            SpinnerUtil.disableSpinner(getActivity(), spinner1, "");
                        } else {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner1,
                                    getExposedSTDTypeSpinnerData(SocialTitles.COUNSELLING_TOPIC,
                                            SocialTitles.TOBACCO), setSpinnerItemClickListener(position, listener));
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles spinner selections. The chosen title is written into the field carried by the item's
     * dataItem and the field is marked selected. Then any dependent spinner is updated, the
     * quit-status buttons are refreshed, and the listener receives the field with finalPosition.
     * Choosing "No" for exposed STD or protection disables the dependants while keeping their
     * current text; any other choice rebuilds their option lists.
     */
    public SpinnerItemClickListener setSpinnerItemClickListener(int finalPosition, final SocialHistoryClickEventListener listener) {
        return spinnerData -> {
            SocialHistory.HistoryField field = (SocialHistory.HistoryField) spinnerData.dataItem;
            if (field != null) {
                field.selected = true;
                field.value = spinnerData.displayItem.get("title");

                if (field.key.equalsIgnoreCase(SocialTitles.EXPOSED_STD)) {
                    SpinnerData data = mSpinnerMap.get(SocialTitles.EXPOSED_STD_TYPE);
                    MaterialSpinner spinner = data.spinner;
                    if (spinner != null) {
                        if (field.value.equalsIgnoreCase("No")) {
                            SpinnerUtil.disableSpinner(getActivity(), spinner, spinner.getText().toString());
                        } else {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner,
                                    getExposedSTDTypeSpinnerData(SocialTitles.EXPOSED_STD_TYPE,
                                            SocialTitles.SEXUAL), setSpinnerItemClickListener(data.position, listener));
                        }
                    }
                } else if (field.key.equalsIgnoreCase(SocialTitles.PROTECTION)) {
                    SpinnerData data = mSpinnerMap.get(SocialTitles.PROTECTION_METHOD);
                    MaterialSpinner spinner = data.spinner;
                    if (spinner != null) {
                        if (field.value.equalsIgnoreCase("No")) {
                            SpinnerUtil.disableSpinner(getActivity(), spinner, spinner.getText().toString());
                        } else {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner,
                                    getExposedSTDTypeSpinnerData(SocialTitles.PROTECTION_METHOD,
                                            SocialTitles.SEXUAL), setSpinnerItemClickListener(data.position, listener));
                        }
                    }

                    SpinnerData data1 = mSpinnerMap.get(SocialTitles.PROTECTION_FREQUENCY);
                    MaterialSpinner spinner1 = data1.spinner;
                    if (spinner1 != null) {
                        if (field.value.equalsIgnoreCase("No")) {
                            SpinnerUtil.disableSpinner(getActivity(), spinner1, spinner1.getText().toString());
                        } else {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner1,
                                    getExposedSTDTypeSpinnerData(SocialTitles.PROTECTION_FREQUENCY,
                                            SocialTitles.SEXUAL), setSpinnerItemClickListener(data1.position, listener));
                        }
                    }
                } else if (field.key.equalsIgnoreCase(SocialTitles.COUNSELLING_TIME)) {
                    SpinnerData data = mSpinnerMap.get(SocialTitles.COUNSELLING_TOPIC);
                    MaterialSpinner spinner = data.spinner;
                    // Topic options are requested under the current title when that title is
                    // Alcohol or Tobacco. Otherwise an empty title is used, which produces an
                    // empty option list.
                    String category_title = TextUtils.isValidValues(mStatusTitle)
                            && mStatusTitle.equalsIgnoreCase(SocialTitles.ALCOHOL)
                            ? SocialTitles.ALCOHOL
                            : TextUtils.isValidValues(mStatusTitle)
                            && mStatusTitle.equalsIgnoreCase(SocialTitles.TOBACCO)
                            ? SocialTitles.TOBACCO : "";
                    if (spinner != null) {

                        if (field.value.equalsIgnoreCase("Did not counsel")
                                || field.value.isEmpty()) {
                            SpinnerUtil.disableSpinner(getActivity(), spinner, spinner.getText().toString());
                        } else {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner,
                                    getExposedSTDTypeSpinnerData(SocialTitles.COUNSELLING_TOPIC,
                                            category_title), setSpinnerItemClickListener(data.position, listener));
                        }
                    }
                }
                // Runs for every selection, so picking a cessation unit also disables and unchecks
                // the quit-status buttons.
                enableDisableRadioButton(field);
                if (listener != null) {
                    listener.OnSpinnerDataSelected(field, finalPosition);
                }
            }
        };
    }

    /**
     * Returns the options for a dependent field by finding the first field with that key in the
     * current field list and reusing getSpinnerDataByKey. It returns an empty list when the form's
     * category differs from category_title or the key is absent.
     */
    private ArrayList<SpinnerItem> getExposedSTDTypeSpinnerData(String key, String category_title) {
        if (TextUtils.isValidValues(mStatusTitle) &&
                mStatusTitle.equalsIgnoreCase(category_title)) {
            if (ListUtil.isValidArrayList(mFieldList)) {
                for (SocialHistory.HistoryField historyField : mFieldList) {
                    if (historyField.key.equalsIgnoreCase(key))
                        return getSpinnerDataByKey(historyField, mStatusTitle);
                }
            }
        }
        return new ArrayList<>();
    }

    private String getPreSelectedSpinnerValue(ArrayList<SpinnerItem> spinnerData) {
        for (SpinnerItem spinnerItem : spinnerData) {
            if (spinnerItem.selected) {
                return spinnerItem.displayItem.get("title");
            }
        }
        return null;
    }

    /**
     * Keeps only entries that have a message, plus footer entries. An invalid input list gives an
     * empty result.
     */
    public static ArrayList<SocialHistory> getSocialHistoryDataList(ArrayList<SocialHistory> arrSocial) {
        ArrayList<SocialHistory> arrList = new ArrayList<>();
        if (ListUtil.isValidList(arrSocial)) {
            for (SocialHistory model : arrSocial) {
                if ((TextUtils.isValidValues(model.message)) || model.isFooterView) {
                    arrList.add(model);
                }
            }
        }
        return arrList;
    }

    /**
     * Builds the summary rows. An unremarkable history becomes a single message row. Otherwise the
     * stored rows are used, filtered through getSocialHistoryDataList when direction is from a
     * provider note. A footer row with comments, update time and updater name is appended when the
     * history has data or AppData enables free text. A null input gives an empty list.
     */
    public static ArrayList<SocialHistory> getSocialHistoryDataForAWVSummary(String direction,
                                                                             SocialHistoryData socialHistoryData) {

        ArrayList<SocialHistory> arrSocialHistory = new ArrayList<>();
        if(socialHistoryData != null) {
            if(socialHistoryData.history != null && socialHistoryData.history.unremarkable){
                SocialHistory socialHistory = new SocialHistory();
                socialHistory.isFooterView = false;
                socialHistory.message = socialHistoryData.history.unremarkableMessage;
                arrSocialHistory.add(socialHistory);
            } else {

                if (ListUtil.isValidList(socialHistoryData.socialHistoryData)) {

                    if (EncounterUtil.isFromProviderNote(direction)) {
                        arrSocialHistory.addAll(getSocialHistoryDataList(socialHistoryData.socialHistoryData));
                    } else {
                        arrSocialHistory.addAll(socialHistoryData.socialHistoryData);
                    }
                }
            }

            if (socialHistoryData.history != null
                    && (socialHistoryData.history.historyHasData
                    || AppData.getInstance().isHisFreeText())) {
                SocialHistory socialHistory = new SocialHistory();
                socialHistory.overallComments = TextUtils.getValidText(socialHistoryData.history.comments);
                socialHistory.updatedDate = TextUtils.getValidText(socialHistoryData.history.updated);
                socialHistory.updatedByName = TextUtils.getValidText(socialHistoryData.history.updatedByName);
                socialHistory.isFooterView = true;
                arrSocialHistory.add(socialHistory);
            }
        }
        return arrSocialHistory;
    }

    public boolean isNuanceEnabled() {
        return isNuanceEnable;
    }

    /**
     * Returns null until a comments text area has been built.
     */
    public EditText getEdtComment() {
        return mEdtComment;
    }

    /**
     * Returns the live map, so changes made by callers affect the later passes of this class.
     */
    public HashMap<String, SpinnerData> getSpinnerMap() {
        return mSpinnerMap;
    }

    public ArrayList<EditText> getAddedEditTextList() {
        return addedEditTextList;
    }

    public ArrayList<EditText> getClickableEditTextList() {
        return clickableEditTextList;
    }

    public HashMap<String, RadioButton> getRadioBtnMap() {
        return mRadioBtnMap;
    }

    public ArrayList<SocialHistory.HistoryField> getFieldList() {
        return mFieldList;
    }

    private SocialHistory.HistoryField getObjectByKey(String key) {
        return null;
    }

    /**
     * Runs at the end of the delayed pass. It marks every field that has a value as selected, then
     * applies the quit-status and cessation rules to each field. Saved data therefore produces the
     * same enabled states that a user's edits would. mFieldList must already have been set by the
     * form builder.
     */
    private void setLengthOfCessationSpinner() {
        for (SocialHistory.HistoryField option : mFieldList) {
            if (TextUtils.isValidValues(option.value)) {
                option.selected = true;
            }
            toggleLengthOfCessation(option);
            enableDisableRadioButton(option);
        }
    }

    /**
     * Acts only on the quit_status field. A selected quit status disables the cessation-unit
     * spinner with empty text, clears that field's value and disables the length-of-cessation box.
     * With no quit status, the unit spinner gets its options back and the box is enabled. For
     * example, tapping Recently Quit makes the unit spinner read-only with an empty value, and
     * tapping it again restores both.
     */
    private void toggleLengthOfCessation(SocialHistory.HistoryField field) {

        if (field.key.equalsIgnoreCase("quit_status")) {
            Iterator<Map.Entry<String, SpinnerData>> iterator = getSpinnerMap().entrySet().iterator();
            while (iterator.hasNext()) {
                int position = -1;
                Map.Entry<String, SpinnerData> mapElement = iterator.next();
                SpinnerData spinnerData = getSpinnerMap().get(mapElement.getKey());
                position = (int) spinnerData.spinner.getTag();

                if (mapElement.getKey().equalsIgnoreCase("cessasion_unit")) {

                    MaterialSpinner spinner1 = spinnerData.spinner;
                    if (spinner1 != null) {
                        if (field.selected) {
                            SpinnerUtil.disableSpinner(getActivity(), spinner1, "");
                            spinnerData.field.value = "";
                        } else {
                            SpinnerUtil.setSpinnerAdapter(getActivity(), spinner1,
                                    getUnitSpinnerData(spinnerData.field),
                                    setSpinnerItemClickListener(position, spinnerData.listener));
                        }
                    }
                }
            }

            // The box is found by its hint, which getFieldLabel sets to "Length of Cessation".
            for (EditText editTxt : getClickableEditTextList()) {
                String hint = "" + editTxt.getHint();
                if (TextUtils.isValidValues(hint) && hint.equalsIgnoreCase("Length of Cessation")) {
                    if (field.selected) {
                        editTxt.setEnabled(false);
                        editTxt.setClickable(false);
                    } else {
                        editTxt.setEnabled(true);
                        editTxt.setClickable(true);
                    }
                }
            }
        }
    }

    /**
     * Builds the option items for the cessation-unit spinner, each carrying the given field so
     * that a selection writes back into it.
     */
    private ArrayList<SpinnerItem> getUnitSpinnerData(SocialHistory.HistoryField field) {
        ArrayList<String> cessationUnit = SocialSettingsModel.getInstance().response.data.cessationUnit;
        ArrayList<SpinnerItem> mSpinnerItems = new ArrayList<>();
        if (!cessationUnit.isEmpty()) {
            for (String mUnit : cessationUnit) {
                SpinnerItem spinner = new SpinnerItem();
                spinner.displayItem.put("title", mUnit);
                spinner.dataItem = field;
                mSpinnerItems.add(spinner);
            }
        }
        return mSpinnerItems;
    }

    /**
     * Works in the opposite direction to toggleLengthOfCessation. When the cessation value or unit
     * field holds a non-empty value, every registered quit-status button is disabled and
     * unchecked. When it is empty, the buttons are enabled again, but no check is restored. Fields
     * with other keys are ignored.
     */
    private void enableDisableRadioButton(SocialHistory.HistoryField field) {
        SpinnerData spinnerData = getSpinnerMap().get("cessasion_unit");

        if (field.key.equalsIgnoreCase("cessasion_value")
                || field.key.equalsIgnoreCase("cessasion_unit")) {
            Iterator iterator = getRadioBtnMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry)iterator.next();
                RadioButton radioButton = (RadioButton) mapElement.getValue();

                if (TextUtils.isValidValues(field.value)) {
                    radioButton.setEnabled(false);
                    radioButton.setChecked(false);
                } else {
                    radioButton.setEnabled(true);
                }
            }
        }
    }

}
