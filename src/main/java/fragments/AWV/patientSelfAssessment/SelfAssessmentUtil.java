/*
 * Builds the answer widgets for one self-assessment question from its option models and keeps
 * those models in step with what the user taps. getOptionView walks the option list and turns each
 * option, by its inputType, into one of several widgets: a radio row, a check box, a read-only
 * text field that opens an input dialog, a comment field that opens a comments fragment, or an
 * entry in one shared spinner. It reports each change to a QuestionOptionClickEventListener.
 * Selection changes on a single option go through manageSelections, which keeps the ids of
 * selected options in this instance's selectedOptions list so isOptionAnyOptionSelected can answer
 * without rescanning the models. resetAllForm and clearSubListOption clear answers in the model,
 * while the static helpers assemble summary sections and pick an encounter id.
 */
package fragments.AWV.patientSelfAssessment;

import activities.BaseActivity;

import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.android.material.textfield.TextInputLayout;

import fragments.AWV.AWVUtil;
import fragments.AWV.patientSelfAssessment.listeners.QuestionOptionClickEventListener;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;
import fragments.AWV.utils.InputFilterMinMax;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.NuanceCommentsFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.GlobalMenuUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class SelfAssessmentUtil {

    /**
     * These tags are compared case-insensitively with an option's inputType, and DATA_NUMERIC also
     * with its dataType, to choose which widget and input limits the option gets.
     */
    private static final String RADIO_CHECK_INPUT = "radiocheck";
    private static final String CHECKBOX_INPUT = "checkbox";
    private static final String TEXT_INPUT = "input";
    private static final String OPTION_INPUT = "option";
    private static final String TEXT_AREA = "textarea";
    private static final String DATA_NUMERIC = "numeric";
    private static final String INPUT_TEXT = "text";


    /**
     * Copied from the questionnaire singleton at the start of each getOptionView call; when true,
     * labels get the option's score appended in parentheses.
     */
    private boolean showOpScore;
    /**
     * Set only by getOptionView, so every private view builder and showInputDialog relies on
     * getOptionView having run first on this instance.
     */
    private FragmentActivity mContext;
    private ViewScaler mViewScaler;
    /**
     * Ids of options currently marked selected, kept free of duplicates by manageSelections; it is
     * shared by every getOptionView call made on this instance and emptied only by resetAllForm.
     */
    private ArrayList<String> selectedOptions = new ArrayList<>();


    private FragmentActivity getActivity() {
        return mContext;
    }

    /**
     * Returns a vertical LinearLayout holding the widgets for optionList. Every option's inputType
     * must be non-null, since it is compared with equalsIgnoreCase. Options whose inputType
     * matches none of the five tags add no view but are still recorded by manageSelections.
     */
    public View getOptionView(final FragmentActivity context, final ArrayList<AssessmentQuestionnaireModel.Option> optionList, final QuestionOptionClickEventListener listener) {
        mContext = context;
        View mainView = getOptionParentView();
        final LinearLayout optionViewBackGroundView = (LinearLayout) mainView;

        // Options of type "option" are gathered here and shown together in one spinner after the
        // loop, rather than as one widget per option.
        ArrayList<AssessmentQuestionnaireModel.Option> mSpinnerList = new ArrayList<>();
        // Radio rows collect in this group, which is appended only after the loop. The final order
        // is therefore check boxes, input and comment fields in list order, then the spinner, then
        // the radio rows.
        RadioGroup radioGroup = getRadioGroupView();

        showOpScore = AssessmentQuestionnaireModel.getInstance().response.data.showOptScore;
        for (final AssessmentQuestionnaireModel.Option option : optionList) {
            // Records options that arrive already selected, so isOptionAnyOptionSelected reflects
            // saved answers before any tap.
            manageSelections(option);
            String optionScore = "";

            // Example: with showOptScore true and a score the TextUtils check accepts, value
            // "Never" with score "2" is labelled "Never (2)".
            if (showOpScore && TextUtils.isAnyValidValues(option.score)) {
                optionScore = " (" + option.score + ")";
            }

            // Each radio row is a horizontal LinearLayout inside the RadioGroup. Because the
            // buttons are not direct children of the group, the group does not make them
            // exclusive; exclusivity is kept in the model by clearOptionSelection instead.
            if (option.inputType.equalsIgnoreCase(RADIO_CHECK_INPUT)) {
                LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                // The button is given no text of its own; the visible label is the separate
                // TextView built below, which has its own click handling.
                final RadioButton radioButton = getRadioButton(option.value + optionScore);
                radioButton.setChecked(option.selected);
                radioButton.setTag(option);
                radioButton.setEnabled(!option.disabled);
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton selectedRadio = (RadioButton) v;
                        if (selectedRadio != null) {
                            final AssessmentQuestionnaireModel.Option option = (AssessmentQuestionnaireModel.Option) selectedRadio.getTag();
                            if (option != null) {
                                // Tapping an already selected radio deselects it, so a question
                                // can be left unanswered. Tapping an unselected one clears every
                                // option in optionList, whatever its type, before selecting it.
                                if (option.selected) {
                                    // When the option has dependent questions, deselecting would
                                    // discard their answers, so the user is asked first. The
                                    // method returns here, so the listener and manageSelections
                                    // below are not reached on this path; on confirmation the
                                    // callback only updates the option, the button and the
                                    // dependents.
                                    if (option.dependentList != null && !option.dependentList.isEmpty()) {
                                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                                            @Override
                                            public void passClickedPosition(int clickedPosition) {
                                                if (clickedPosition == DialogUtil.CONFIRM_YES) {
                                                    option.selected = false;
                                                    selectedRadio.setChecked(false);
                                                    clearSubListOption(option.dependentList);
                                                }
                                            }
                                        });
                                        return;
                                    } else {
                                        option.selected = false;
                                        selectedRadio.setChecked(false);
                                    }
                                } else {
                                    clearOptionSelection(optionList);
                                    option.selected = true;
                                }
                            }
                        }

                        // The listener receives the loop's option, which is the same object stored
                        // as the button's tag.
                        if (listener != null) {
                            listener.OnRadioButtonClicked(option);
                        }
                        manageSelections(option);
                    }
                });


                // Weight 1.0 with zero width lets the label take the row's remaining width,
                // leaving the button and the optional icon at their own sizes.
                TextView radioBtnText = getRadioTextView(option.value + optionScore, 1.0f);
                radioBtnText.setTag(option);
                radioBtnText.setEnabled(!option.disabled);
                radioBtnText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView radioBtnText = (TextView) v;
                        if (radioBtnText != null) {
                            AssessmentQuestionnaireModel.Option option = (AssessmentQuestionnaireModel.Option) radioBtnText.getTag();
                            if (option != null) {
                                // Unlike the button, tapping the label only ever selects: an
                                // already selected option stays selected. OnRadioButtonTextClicked
                                // is raised in both cases.
                                if (!option.selected) {
                                    clearOptionSelection(optionList);
                                    option.selected = true;
                                }
                            }
                            if (listener != null) {
                                listener.OnRadioButtonTextClicked(option);
                            }
                            manageSelections(option);
                        }
                    }
                });


                ImageView infoIcon = null;

                // The sub-form icon appears only for options with dependent questions; tapping it
                // leaves the selection unchanged and raises the same text-click event as the
                // label.
                if (option.dependentList != null && !option.dependentList.isEmpty()) {
                    infoIcon = getImageIcon(R.drawable.ic_awv_sub_form);
                    infoIcon.setTag(option);
                    infoIcon.setEnabled(!option.disabled);
                    infoIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView infoIcon = (ImageView) v;
                            if (infoIcon != null) {
                                AssessmentQuestionnaireModel.Option option = (AssessmentQuestionnaireModel.Option) infoIcon.getTag();
                                if (listener != null) {
                                    listener.OnRadioButtonTextClicked(option);
                                }
                                manageSelections(option);
                            }
                        }
                    });
                }


                linearLayout.addView(radioButton);
                linearLayout.addView(radioBtnText);
                if (infoIcon != null) {
                    linearLayout.addView(infoIcon);
                }

                radioGroup.addView(linearLayout);
            } else if (option.inputType.equalsIgnoreCase(CHECKBOX_INPUT)) {
                final CheckBox checkBox = getCheckBox(option.value + optionScore);
                checkBox.setTag(option);
                checkBox.setChecked(option.selected);
                checkBox.setEnabled(!option.disabled);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;

                        if (checkBox != null) {
                            AssessmentQuestionnaireModel.Option option = (AssessmentQuestionnaireModel.Option) checkBox.getTag();
                            if (option != null) {
                                // The CheckBox has already toggled itself when onClick runs, so
                                // the model copies isChecked rather than flipping its own flag.
                                option.selected = checkBox.isChecked();
                            }
                            if (listener != null) {
                                listener.OnCheckBoxClicked(option);
                            }
                            manageSelections(option);
                        }
                    }
                });

                optionViewBackGroundView.addView(checkBox);
            } else if (option.inputType.equalsIgnoreCase(TEXT_INPUT)) {
                final EditText inputTextView = getEditText();
                inputTextView.setHint(option.placeholder);
                // The field shows value and unit joined by a space, so value "120" with unit "mg"
                // reads "120 mg". The field only reacts to taps, and the actual editing happens in
                // the dialog.
                if (TextUtils.isValidValues(option.value)) {
                    inputTextView.setText(option.value + " " + option.unit);
                }

                Util.markDisableEditText(inputTextView);
                inputTextView.setEnabled(!option.disabled);
                inputTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On OK the typed text replaces the value and the option is marked
                        // selected even when the text is empty, so an emptied field still counts
                        // as an answer.
                        showInputDialog(option, new DialogOkClickListener() {
                            @Override
                            public void onOkClick(String inputText) {
                                option.value = inputText;
                                option.selected = true;
                                manageSelections(option);
                                if (listener != null) {
                                    listener.OnInputTextChanged("" + inputText, option);
                                }
                            }
                        });
                    }
                });

                optionViewBackGroundView.addView(inputTextView);
            } else if (option.inputType.equalsIgnoreCase(OPTION_INPUT)) {
                mSpinnerList.add(option);
            } else if (option.inputType.equalsIgnoreCase(TEXT_AREA)) {
                final EditText commentTv = getEditText();
                commentTv.setHint(option.placeholder);
                commentTv.setText(option.value);
                Util.markDisableEditText(commentTv);
                commentTv.setEnabled(!option.disabled);
                // Comments are edited in a separate fragment. The done callback is attached before
                // navigation so the result comes back to this option, and onCommentClick is raised
                // before the fragment replaces the current screen.
                commentTv.setOnClickListener(view -> {
                    final NuanceCommentsFragment commentsFragment = NuanceCommentsFragment.getInstance(option.placeholder, option.value, null);
                    commentsFragment.setCommentDoneListener(new NuanceCommentsFragment.CommentDoneListener() {
                        @Override
                        public void onDoneClick(String commentText) {
                            option.value = commentText;
                            option.selected = true;
                            manageSelections(option);
                            if (listener != null) {
                                listener.OnInputTextChanged("" + commentText, option);
                            }
                        }
                    });

                    if (listener != null) {
                        listener.onCommentClick();
                    }
                    BaseActivity.replaceFragmentByTag(getActivity(), commentsFragment);
                });
                optionViewBackGroundView.addView(commentTv);
            }
        }

        // The spinner is added only when at least one "option" entry exists.
        if (!mSpinnerList.isEmpty()) {
            View spinnerView = getSpinner(mSpinnerList, listener);

            if (spinnerView.getParent() != null) {
                ((LinearLayout) spinnerView.getParent()).removeView(spinnerView);
            }
            optionViewBackGroundView.addView(spinnerView);
        }

        if (radioGroup.getChildCount() > 0) {
            optionViewBackGroundView.addView(radioGroup);
        }

        // Unlike the click handlers, this call has no null check, so getOptionView needs a
        // non-null listener. It runs after every widget is built, so the host sees the selections
        // just recorded.
        listener.onUpdateButtonState();

        return optionViewBackGroundView;
    }

    /**
     * Clears the selected flag on every option in the given list without touching their views or
     * values and without updating selectedOptions. Callers set the new selection afterwards and
     * pass it to manageSelections.
     */
    private void clearOptionSelection(ArrayList<AssessmentQuestionnaireModel.Option> optionList) {
        for (AssessmentQuestionnaireModel.Option option : optionList) {
            option.selected = false;
        }
    }

    private LinearLayout.LayoutParams getDefaultLayoutParam() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Zero width with a weight makes the LinearLayout share leftover width in proportion to
     * weight.
     */
    private LinearLayout.LayoutParams getDefaultLayoutParam(float weight) {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
    }

    private FrameLayout.LayoutParams getDefaultFramLayoutParam() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    private View getOptionParentView() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    private RadioGroup getRadioGroupView() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        RadioGroup optionRadioGroup = new RadioGroup(getActivity());
        optionRadioGroup.setOrientation(LinearLayout.VERTICAL);
        optionRadioGroup.setLayoutParams(layoutParams);

        return optionRadioGroup;
    }

    private RadioButton getRadioButton(String label) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Passing checkboxStyle as the default style attribute gives the radio button a check box
        // look while it keeps RadioButton behaviour.
        RadioButton radioButton = new RadioButton(getActivity(), null, android.R.attr.checkboxStyle);
        radioButton.setLayoutParams(layoutParams);

        return radioButton;
    }

    private TextView getRadioTextView(String label, float weight) {
        LinearLayout.LayoutParams textParam = getDefaultLayoutParam(weight);
        // Margins and sizes set on LayoutParams are raw pixels, so this 5-pixel gap and the
        // 44-pixel icon below do not scale with screen density.
        textParam.setMargins(5, 0, 0, 0);
        TextView radioBtnText = new TextView(getActivity());
        radioBtnText.setLayoutParams(textParam);
        radioBtnText.setText(label);

        return radioBtnText;
    }

    private ImageView getImageIcon(int iconID) {
        LinearLayout.LayoutParams iconParam = getDefaultLayoutParam();
        iconParam.width = 44;
        iconParam.height = 44;
        ImageView infoIcon = new ImageView(getActivity());
        infoIcon.setBackgroundResource(iconID);
        infoIcon.setLayoutParams(iconParam);

        return infoIcon;
    }


    private CheckBox getCheckBox(String optionTxt) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(optionTxt);
        checkBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
        checkBox.setLayoutParams(layoutParams);

        return checkBox;
    }

    private EditText getEditText() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();

        EditText editText = new EditText(getActivity());
        editText.setLayoutParams(layoutParams);

        return editText;
    }

    private TextInputLayout getTextInputLayout() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();

        TextInputLayout textInputLayout = new TextInputLayout(getActivity());
        textInputLayout.setLayoutParams(layoutParams);

        return textInputLayout;
    }


    /**
     * Builds the spinner for the options of type "option". optionList here is the list gathered in
     * getOptionView, not the question's own list, so reordering it affects only this spinner's
     * handlers.
     */
    private View getSpinner(final ArrayList<AssessmentQuestionnaireModel.Option> optionList, final QuestionOptionClickEventListener listener) {
        View spinnerView = LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.custom_spinner_layout, null, false);

        ViewScaler mViewScaler = new ViewScaler(getActivity());
        // The spinner width is the pixel value getPixelsFromPercentageOfWidth(30.0f) returns,
        // overriding the MATCH_PARENT width of the default parameters.
        int spinnerMaxWidth = mViewScaler.getPixelsFromPercentageOfWidth(30.0f);

        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.width = spinnerMaxWidth;
        spinnerView.setLayoutParams(layoutParams);

        final FloatLabeledEditText floatLabeledEditTextView = (FloatLabeledEditText) spinnerView.findViewById(R.id.floatLabelSpinner);
        final MaterialSpinner spinner = floatLabeledEditTextView.getSpinner();
        floatLabeledEditTextView.setHint(Util.getSpannedString(getActivity(), "Select", false));
        final ImageView imageBtn = (ImageView) spinnerView.findViewById(R.id.imgDateCross);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect the current option and move it to the end of the list
                AssessmentQuestionnaireModel.Option preSelectedOption = getPreSelectedSpinnerValue(optionList);
                // When nothing is selected, preSelectedOption is null; the text is still cleared
                // and the listener is still called, with null.
                if (preSelectedOption != null) {
                    preSelectedOption.selected = false;
                    optionList.remove(preSelectedOption);
                    optionList.add(preSelectedOption);
                }

                spinner.setText("");
                spinner.clearFocus();

                listener.OnSpinnerCrossClicked(preSelectedOption);
            }
        });

        spinner.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The cross is visible only while the spinner shows text, so it appears after a
                // choice and hides again after clearing.
                if (s.toString().isEmpty())
                    imageBtn.setVisibility(View.GONE);
                else imageBtn.setVisibility(View.VISIBLE);
            }

        });
        // Not focusable, so the spinner cannot take keyboard focus.
        spinner.setFocusable(false);


        // Shows the first option in the list already marked selected, so a saved answer is visible
        // when the view is rebuilt. If several are marked selected, only the first is shown.
        AssessmentQuestionnaireModel.Option preSelectedOption = getPreSelectedSpinnerValue(optionList);
        if (preSelectedOption != null) {
            spinner.setText(preSelectedOption.value);
            manageSelections(preSelectedOption);
        }

        // Items are built once from the list's current order. Picking one clears the other spinner
        // options in the model, selects the picked one and records it.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, getSpinnerData(optionList), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem spinnerItem) {
                AssessmentQuestionnaireModel.Option option = (AssessmentQuestionnaireModel.Option) spinnerItem.dataItem;

                if (option != null) {
                    clearOptionSelection(optionList);
                    option.selected = true;
                    manageSelections(option);
                    if (listener != null) {
                        listener.OnSpinnerDataSelected(option);
                    }
                }
            }
        });

        return spinnerView;
    }

    /**
     * Each item carries the option as dataItem, so the click handler gets the model back. Its
     * "title" display entry is built like the radio labels, for example "Daily (3)" when scores
     * are shown.
     */
    private ArrayList<SpinnerItem> getSpinnerData(ArrayList<AssessmentQuestionnaireModel.Option> optionList) {
        ArrayList<SpinnerItem> spinnerDataList = new ArrayList<>();

        String optionScore;
        boolean showOpScore = AssessmentQuestionnaireModel.getInstance().response.data.showOptScore;

        for (AssessmentQuestionnaireModel.Option option : optionList) {
            optionScore = "";

            if (showOpScore && TextUtils.isAnyValidValues(option.score)) {
                optionScore = " (" + option.score + ")";
            }

            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = option;
            spinnerItem.displayItem.put("title", option.value + optionScore);
            spinnerDataList.add(spinnerItem);
        }

        return spinnerDataList;
    }

    /**
     * Returns the first selected option in list order, or null if none is selected or the list is
     * empty.
     */
    private AssessmentQuestionnaireModel.Option getPreSelectedSpinnerValue(ArrayList<AssessmentQuestionnaireModel.Option> optionList) {
        for (AssessmentQuestionnaireModel.Option option : optionList) {
            if (option.selected) {
                return option;
            }
        }

        return null;
    }

    /**
     * Deselects every option of every dependent question and blanks the value of "input" options;
     * textarea values and selectedOptions are left as they are.
     */
    public ArrayList<AssessmentQuestionnaireModel.Question> clearSubListOption(ArrayList<AssessmentQuestionnaireModel.Question> subQuestionnnaireListData) {
        ArrayList<AssessmentQuestionnaireModel.Question> mutableQuestionList = new ArrayList<>();
        for (AssessmentQuestionnaireModel.Question question : subQuestionnnaireListData) {
            for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                option.selected = false;

                if (option.inputType.equalsIgnoreCase(TEXT_INPUT)) {
                    option.value = "";
                }
            }
        }
        return mutableQuestionList;
    }


    /**
     * Does nothing unless the questionnaire singleton reports valid section data. Otherwise it
     * collapses every section, clears warning messages and deselects selected options that are not
     * disabled.
     */
    public void resetAllForm(ArrayList<AssessmentQuestionnaireModel.SubSection> questionnaireListData) {
        if (AssessmentQuestionnaireModel.getInstance().isSectionListDataValid()) {
            for (AssessmentQuestionnaireModel.SubSection section : questionnaireListData) {
                section.isShowMore = false;
                for (AssessmentQuestionnaireModel.Question question : section.questionList) {
                    question.warningMessage = "";
                    for (AssessmentQuestionnaireModel.Option option : question.optionList) {
                        // Disabled options keep their selection, so a preset answer survives a
                        // reset. Only textarea values are blanked here, so an "input" option keeps
                        // its typed value while losing its selected flag.
                        if (option.selected && !option.disabled) {
                            option.selected = false;

                            if (option.inputType.equalsIgnoreCase(TEXT_AREA)) {
                                option.value = "";
                            }

                            // Dependents are cleared only under options that were selected and
                            // enabled; within them, every selected option is cleared whatever its
                            // disabled flag.
                            if (option.dependentList != null && !option.dependentList.isEmpty()) {
                                for (AssessmentQuestionnaireModel.Question subQuestion : option.dependentList) {
                                    for (AssessmentQuestionnaireModel.Option option1 : subQuestion.optionList) {
                                        if (option1.selected) {
                                            option1.selected = false;

                                            if (option1.inputType.equalsIgnoreCase(TEXT_AREA)) {
                                                option1.value = "";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // selectedOptions is emptied as a whole, including ids of disabled options that stay
            // selected in the model.
            if (ListUtil.isValidArrayList(selectedOptions)) {
                selectedOptions.clear();
            }
        }
    }

    /**
     * Keeps selectedOptions in step with one option's flag: the id is added once when selected and
     * removed when not, and removing an absent id has no effect. The else-if test is the exact
     * complement, so every call takes one branch.
     */
    private void manageSelections(AssessmentQuestionnaireModel.Option option) {
        if (option.selected) {
            if (!selectedOptions.contains(option.id)) {
                selectedOptions.add(option.id);
            }
        } else if (!option.selected) {
            selectedOptions.remove(option.id);
        }
    }

    /**
     * True while at least one recorded id remains, which depends on each change being passed
     * through manageSelections.
     */
    public boolean isOptionAnyOptionSelected() {
        return !selectedOptions.isEmpty();
    }


    public static class SubTitles {
    }

    private InputFilter getInputLengthFilter(int length) {
        return new InputFilter.LengthFilter(length);
    }

    /**
     * Appends seven sections to the given model in a fixed order, from general health to home
     * safety, and returns that same model. Each section is added even when its validity check
     * fails, in which case it has a title but no data item.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel planSummaryDataModel) {
        AWVSummarySection generalHealthSection = new AWVSummarySection();
        generalHealthSection.title = AWVUtil.SubTitles.GENERAL_HEALTH;
        if (AWVSummaryModel.getInstance().isValidGeneralHealth()) {
            generalHealthSection.dataItem.add(AWVSummaryModel.getInstance().response.data.patientSelfAssessment.generalHealth);
        }
        planSummaryDataModel.sectionData.add(generalHealthSection);

        AWVSummarySection dailyLivingSection = new AWVSummarySection();
        dailyLivingSection.title = AWVUtil.SubTitles.DAILY_LIVING;
        if (AWVSummaryModel.getInstance().isValidDailyLiving()) {
            dailyLivingSection.dataItem.add(AWVSummaryModel.getInstance().response.data.patientSelfAssessment.dailyLiving);
        }
        planSummaryDataModel.sectionData.add(dailyLivingSection);

        AWVSummarySection moodDisSection = new AWVSummarySection();
        moodDisSection.title = AWVUtil.SubTitles.MOOD_DISORDERS;
        if (AWVSummaryModel.getInstance().isValidMoodDisorders()) {
            moodDisSection.dataItem.add(AWVSummaryModel.getInstance().response.data.patientSelfAssessment.moodDisorders);
        }
        planSummaryDataModel.sectionData.add(moodDisSection);

        AWVSummarySection physicalSymptomsSection = new AWVSummarySection();
        physicalSymptomsSection.title = AWVUtil.SubTitles.PHYSICAL_SYMPTOMS;
        if (AWVSummaryModel.getInstance().isValidPhysicalSymptoms()) {
            physicalSymptomsSection.dataItem.add(AWVSummaryModel.getInstance().response.data.patientSelfAssessment.physicalSymptoms);
        }
        planSummaryDataModel.sectionData.add(physicalSymptomsSection);

        AWVSummarySection opioidSection = new AWVSummarySection();
        opioidSection.title = AWVUtil.SubTitles.OPIOID_TEST;
        if (AWVSummaryModel.getInstance().isValidOpioidTest()) {
            opioidSection.dataItem.add(AWVSummaryModel.getInstance().response.data.patientSelfAssessment.opioidTest);
        }
        planSummaryDataModel.sectionData.add(opioidSection);

        AWVSummarySection tobaccoSection = new AWVSummarySection();
        tobaccoSection.title = AWVUtil.SubTitles.TOBACCO_ALCOHOL_DRUG;
        if (AWVSummaryModel.getInstance().isValidTobaccoDrugs()) {
            tobaccoSection.dataItem.add(AWVSummaryModel.getInstance().response.data.patientSelfAssessment.tobaccoAlcoholDrugs);
        }
        planSummaryDataModel.sectionData.add(tobaccoSection);


        AWVSummarySection homeSafetySection = new AWVSummarySection();
        homeSafetySection.title = AWVUtil.SubTitles.HOME_SAFETY;
        if (AWVSummaryModel.getInstance().isValidHomeSafety()) {
            homeSafetySection.dataItem.add(AWVSummaryModel.getInstance().response.data.patientSelfAssessment.homeSafety);
        }
        planSummaryDataModel.sectionData.add(homeSafetySection);
        return planSummaryDataModel;
    }


    /**
     * Shows a modal input dialog for an option and passes the entered text to listener when OK is
     * tapped. The dialog is not cancelable, so back presses and outside taps do not close it and
     * OK is the only way out.
     */
    private void showInputDialog(final AssessmentQuestionnaireModel.Option option, final DialogOkClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutUtil.getLayoutInflater(getActivity());
        View view = inflater.inflate(R.layout.list_input_dialog_view, null, false);
        final AQuery aQuery = new AQuery(getActivity(), view);

        // The length limit depends on inputType: "numeric" gives 3, "text" gives 50 and anything
        // else 255. An option of type "input", as sent from getOptionView, therefore gets 255.
        int maxCharCounter = option.inputType.equalsIgnoreCase(DATA_NUMERIC) ? 3 : option.inputType.equalsIgnoreCase(INPUT_TEXT) ? 50 : 255;
        EditText edInput;
        // Textarea options use the comment-style input with a 5000-character limit instead.
        if (option.inputType.equalsIgnoreCase(TEXT_AREA)) {
            EditText commentContainerView = Util.getFloatingLabelCommentInput(aQuery, option.placeholder, R.id.inputEdt, false);
            edInput = Util.setInputTextLength(commentContainerView, 5000);
        } else {
            edInput = Util.getFloatingLabelInput(aQuery, option.placeholder, R.id.inputEdt, maxCharCounter, false);
        }

        // setFilters replaces the field's whole filter array, so a numeric option keeps only the
        // min/max filter and any filter applied before this point is dropped.
        if (TextUtils.isValidValues(option.dataType) && option.dataType.equalsIgnoreCase(DATA_NUMERIC)) {
            edInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilterMinMax(option.minValue, option.maxValue);
            edInput.setFilters(filterArray);
        }

        // option.value must not be null, since its length is used to place the cursor at the end
        // of the prefilled text.
        edInput.setText(option.value);
        edInput.setSelection(option.value.length());
        edInput.requestFocus();

        aQuery.id(R.id.unitTv).text(option.unit);
        Button okButton = aQuery.id(R.id.okBtn).getButton();

        builder.setCancelable(false);
        builder.setView(view);

        final Dialog mDialog = builder.create();
        final EditText finalEdInput = edInput;
        // The listener runs before the keyboard is hidden and the dialog is closed.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String updatedTxt = "" + finalEdInput.getText();
                if (listener != null) {
                    listener.onOkClick(updatedTxt);
                }
                KeyBoardUtil.hideKeyboard(finalEdInput);
                mDialog.cancel();
                mDialog.dismiss();
            }
        });

        // Asks for the soft keyboard to show with the dialog so the focused field can be typed in
        // at once.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        DialogUtil.show(mDialog, getActivity());
    }

    /**
     * Returns an empty string when the screen type counts as opened from the global menu,
     * otherwise the AWV encounter id held by AppData.
     */
    public static String getEncounterId(String screenType) {
        String encounterId;
        if (!GlobalMenuUtil.isFromGlobalMenu(screenType)) {
            encounterId = AppData.getInstance().getAWVEncounterId();
        } else {
            encounterId = "";
        }

        return encounterId;
    }

    /**
     * Callback for showInputDialog's OK button; it receives the field's text as a string.
     */
    private interface DialogOkClickListener {
        void onOkClick(String inputText);
    }
}
