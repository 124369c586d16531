/*
 * Builds an Android view for one question's option list, choosing a widget for each option by its
 * inputType string: radio-style rows, checkboxes, one dropdown spinner for all "option" entries, a
 * text field edited through an input dialog, a text area edited in a comments fragment, or plain
 * text. Each widget writes its result straight into the shared MiniCogModel.Option objects
 * (selected and value) and reports to a MiniCogOptionClickEventListener. manageSelections mirrors
 * selected option ids into selectedOptions, so isOptionAnyOptionSelected can answer without
 * rescanning the model. getOptionView must run first on an instance, because it stores the
 * activity that every view factory and dialog builds with. resetAllForm and clearSubListOption
 * reset model state, and the static getAWVSummaryData appends the Mini-Cog summary section.
 */
package fragments.AWV.miniCog;

import activities.BaseActivity;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.android.material.textfield.TextInputLayout;

import fragments.AWV.miniCog.listeners.MiniCogOptionClickEventListener;
import fragments.AWV.miniCog.model.MiniCogModel;
import fragments.AWV.utils.InputFilterMinMax;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;
import fragments.NuanceCommentsFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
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

public class MiniCogUtil {

    /**
     * Set on each getOptionView call and returned by getActivity; every view factory and
     * showInputDialog builds with it, so they would get null if used before that call.
     */
    private FragmentActivity mContext;
    /**
     * Holds the field built for an "input" option until the loop ends, so it can be placed below
     * the radio group; getOptionView sets it back to null after adding it.
     */
    private EditText editText;
    /**
     * Copied from the model's showOptScore on each getOptionView call; when true, a valid score is
     * appended to radio and checkbox labels.
     */
    private boolean showOpScore;
    /**
     * Compared with option.dataType in showInputDialog to switch the dialog to number entry with
     * min/max bounds.
     */
    private static final String DATA_NUMERIC = "numeric";
    /**
     * The inputType constants below are matched with equalsIgnoreCase, so "Option" and "OPTION"
     * take the same branch.
     */
    private static final String OPTION_INPUT = "option";
    private static final String TEXT_INPUT = "input";
    private static final String TEXT_AREA = "textarea";
    private static final String PLAIN_TEXT = "plaintext";
    private static final String RADIO_CHECK_INPUT = "radiocheck";
    private static final String CHECKBOX_INPUT = "checkbox";

    /**
     * Ids of the options currently marked selected, kept in step by manageSelections; the contains
     * check there stops duplicates. It outlives single getOptionView calls and is emptied by
     * resetAllForm.
     */
    private ArrayList<String> selectedOptions = new ArrayList<>();

    private FragmentActivity getActivity(){
        return mContext;
    }

    /**
     * Returns a vertical LinearLayout for one question. Checkboxes, plain text and text areas are
     * added in list order as the loop meets them; the "option" entries, the radio rows and the
     * "input" field are held back and appended after the loop, in that order.
     */
    public View getOptionView(FragmentActivity context, final ArrayList<MiniCogModel.Option> optionList,int position , final MiniCogOptionClickEventListener listener) {
        mContext = context;

        final LinearLayout llOptionView = (LinearLayout)getOptionParentView();
        ArrayList<MiniCogModel.Option> listOption = new ArrayList<>();
        final RadioGroup rgOption = getRadioGroupView();

        // Read from the model singleton on every call, so a change in the response takes effect
        // the next time the view is built.
        showOpScore = MiniCogModel.getInstance().response.data.showOptScore;

        for (final MiniCogModel.Option option : optionList) {

            // Registers options that arrive already selected, so isOptionAnyOptionSelected is
            // correct before the user taps anything.
            manageSelections(option);

            String scoreText = "";

            // With showOpScore true, a value "Yes" and a score "1" give the label "Yes (1)";
            // otherwise scoreText stays empty.
            if (showOpScore && TextUtils.isAnyValidValues(option.score)) {
                scoreText = " " + "(" + option.score + ")";
            }

            // Each radio row is its own horizontal LinearLayout of button, label and optional
            // sub-form icon. Because the RadioButton is not a direct child of the RadioGroup, the
            // group does not enforce a single choice; the click handlers do that through
            // clearOptionSelection.
            if (option.inputType.equalsIgnoreCase(RADIO_CHECK_INPUT)) {
                LinearLayout llRadioMain = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
                llRadioMain.setLayoutParams(layoutParams);
                llRadioMain.setOrientation(LinearLayout.HORIZONTAL);
                llRadioMain.setGravity(Gravity.CENTER_VERTICAL);

                final RadioButton radioBtn = getRadioButton(option.value);
                // The initial checked state comes from the model, and the tag lets the handler
                // reach the same Option object.
                radioBtn.setChecked(option.selected);
                radioBtn.setTag(option);

                // Works as a toggle: tapping an option that is already selected deselects it,
                // which a plain radio button does not do. Selecting an ordinary option first
                // clears every option in the list, so only one stays selected, and also clears the
                // list's text-input option.
                radioBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (radioBtn != null) {
                            MiniCogModel.Option selectedOption = (MiniCogModel.Option) radioBtn.getTag();
                            if (selectedOption != null) {
                                // Deselecting an "other" option also empties and deselects the
                                // list's text-input option, so its typed value does not outlive
                                // the choice.
                                if (selectedOption.selected) {
                                    selectedOption.selected = false;
                                    radioBtn.setChecked(false);

                                    if (isOtherOption(selectedOption)){
                                        setEditTextValue(optionList,"",false);
                                    }

                                } else {

                                    // An "other" option is not selected on the tap itself; a
                                    // dialog edits the list's text-input option, and selection
                                    // happens only when OK returns a non-empty value.
                                    if (isOtherOption(selectedOption)){
                                        final MiniCogModel.Option selectedOptionValue = selectedOption;
                                        final MiniCogModel.Option inputOption = getEditTextOption(optionList, true);

                                        showInputDialog(inputOption , new DialogOkClickListener() {
                                            @Override
                                            public void onOkClick(String value) {
                                                // Everything is cleared first, so an empty entry
                                                // leaves the question with nothing selected. For an
                                                // entry of "12", the "other" option ends selected
                                                // and the text-input option holds value "12" with
                                                // selected true.
                                                clearOptionSelection(optionList);
                                                selectedOptionValue.selected = false;
                                                setEditTextValue(optionList,"",false);
                                                if (!value.isEmpty()) {
                                                    clearOptionSelection(optionList);
                                                    selectedOptionValue.selected = true;
                                                    setEditTextValue(optionList,value,true);
                                                }

                                                if (listener != null) {
                                                    // Called after the model is updated, so the listener
                                                    // sees the final state; a value of "" means the
                                                    // entry was cleared.
                                                    listener.OnInputTextChanged("" + value, inputOption);
                                                }
                                            }
                                        });

                                    }else {
                                        clearOptionSelection(optionList);
                                        selectedOption.selected = true;
                                        setEditTextValue(optionList,"",false);
                                    }
                                }
                            }
                        }

                        // This runs right after the tap, while an input dialog may still be open,
                        // so for an "other" option the listener sees the state from before OK is
                        // pressed.
                        if (listener != null) {
                            listener.OnRadioButtonClicked(option);
                        }
                        manageSelections(option);
                    }
                });

                // Tapping the label applies the same toggle rules to the model as the button does.
                // It does not call setChecked itself, and it reports through
                // OnRadioButtonTextClicked instead of OnRadioButtonClicked.
                final TextView tvValue = getRadioTextView(option.value + scoreText);
                tvValue.setTag(option);
                tvValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView rgValue = (TextView) v;
                        if (rgValue != null) {
                            MiniCogModel.Option selectedOption = (MiniCogModel.Option) rgValue.getTag();
                            if (selectedOption != null) {
                                if (selectedOption.selected) {
                                    selectedOption.selected = false;
                                    if (isOtherOption(selectedOption)){
                                        setEditTextValue(optionList,"",false);
                                    }
                                } else {

                                    if (isOtherOption(selectedOption)){
                                        final MiniCogModel.Option selectedOptionValue = selectedOption;
                                        final MiniCogModel.Option inputOption = getEditTextOption(optionList, true);

                                        showInputDialog(inputOption , new DialogOkClickListener() {
                                            @Override
                                            public void onOkClick(String value) {
                                                clearOptionSelection(optionList);
                                                selectedOptionValue.selected = false;
                                                setEditTextValue(optionList,"",false);
                                                if (!value.isEmpty()) {
                                                    clearOptionSelection(optionList);
                                                    selectedOptionValue.selected = true;
                                                    setEditTextValue(optionList,value,true);
                                                }

                                                if (listener != null) {
                                                    listener.OnInputTextChanged("" + value, inputOption);
                                                }
                                            }
                                        });

                                    }else {
                                        clearOptionSelection(optionList);
                                        selectedOption.selected = true;
                                        setEditTextValue(optionList,"",false);
                                    }
                                }
                            }

                            if (listener != null) {
                                listener.OnRadioButtonTextClicked(selectedOption);
                            }
                            manageSelections(selectedOption);
                        }
                    }
                });

                ImageView ivSubForm = null;

                // Only options with dependent questions get the sub-form icon. Tapping it reports
                // the option through OnRadioButtonTextClicked without changing any selection, so
                // the listener decides what to do with the sub-form.
                if (option.dependentList!=null && !option.dependentList.isEmpty()) {
                    ivSubForm = getImageIcon(R.drawable.ic_awv_sub_form);
                    ivSubForm.setTag(option);

                    ivSubForm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView ivValue = (ImageView) v;
                            if (ivValue != null) {
                                MiniCogModel.Option selectedOption = (MiniCogModel.Option) ivValue.getTag();
                                if (listener != null) {
                                    listener.OnRadioButtonTextClicked(selectedOption);
                                }
                                manageSelections(selectedOption);
                            }
                        }
                    });
                }

                llRadioMain.addView(radioBtn);
                llRadioMain.addView(tvValue);

                if (ivSubForm != null) {
                    llRadioMain.addView(ivSubForm);
                }
                rgOption.addView(llRadioMain);
            } else if (option.inputType.equalsIgnoreCase(CHECKBOX_INPUT)) {

                // Checkboxes are independent: a click copies the box's checked state into its own
                // option without clearing the others, then reports it and updates selectedOptions.
                CheckBox cbCheckBox = getCheckBox(option.value + scoreText);
                cbCheckBox.setTag(option);
                cbCheckBox.setChecked(option.selected);

                cbCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBoxValue = (CheckBox) v;
                        if (checkBoxValue != null) {
                            MiniCogModel.Option selectedOption = (MiniCogModel.Option) checkBoxValue.getTag();
                            if (selectedOption != null)
                                selectedOption.selected = checkBoxValue.isChecked();

                            if (listener != null) {
                                listener.OnCheckBoxClicked(selectedOption);
                            }
                            manageSelections(selectedOption);
                        }
                    }
                });
                llOptionView.addView(cbCheckBox);

            } else if (option.inputType.equalsIgnoreCase(TEXT_INPUT)) {

                // Kept in the field instead of being added now, so the text input is placed below
                // the radio group once the loop has finished.
                editText = getEditText();
                // The hint joins placeholder and unit with a space, so a placeholder "Minutes" and
                // a unit "min" give "Minutes min".
                editText.setHint(option.placeholder + " " + option.unit);
                editText.setText(option.value);
                Util.markDisableEditText(editText);

                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditText editTextValue = (EditText) v;
                        // On OK, every option is cleared and the raw value is stored, then the
                        // field and every "other" option are deselected. Only a non-empty value
                        // selects them again, so entering "4" with unit "min" shows "4 min" and
                        // ticks the "other" options.
                        showInputDialog(option, new DialogOkClickListener() {
                            @Override
                            public void onOkClick(String value) {
                                clearOptionSelection(optionList);
                                option.value = "" + value;
                                option.selected = false;
                                toggleOtherCheckbox(optionList,false);
                                if (value.length() > 0) {
                                    option.selected = true;
                                    editTextValue.setText(value + " " + option.unit);
                                    toggleOtherCheckbox(optionList,true);
                                }

                                if (listener != null) {
                                    listener.OnInputTextChanged("" + value, option);
                                }

                                manageSelections(option);
                            }
                        });
                    }
                });

            } else if (option.inputType.equalsIgnoreCase(OPTION_INPUT)) {
                // Collected rather than added, so all "option" entries of the question share one
                // spinner wherever they sit in the list.
                listOption.add(option);
            } else if (option.inputType.equalsIgnoreCase(PLAIN_TEXT)) {
                llOptionView.addView(getPlainTextView(option.value));
            } else if (option.inputType.equalsIgnoreCase(TEXT_AREA)) {
                // This local field is separate from the editText field and is added to the layout
                // at once.
                EditText editText = getEditText();
                editText.setHint(option.placeholder);
                editText.setText(option.value);
                Util.markDisableEditText(editText);

                editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a comments fragment seeded with the placeholder and the current
                        // value. Its done callback stores the text and marks the option selected
                        // even when the text is empty; onCommentClick is sent before the fragment
                        // replaces the current screen.
                        NuanceCommentsFragment fragment = NuanceCommentsFragment.getInstance(option.placeholder, option.value, null);
                        fragment.setCommentDoneListener(new NuanceCommentsFragment.CommentDoneListener() {
                            @Override
                            public void onDoneClick(String value) {
                                option.value = value;
                                option.selected = true;
                                manageSelections(option);
                                if (listener != null) {
                                    listener.OnInputTextChanged("" + value, option);
                                }
                            }
                        });

                        if (listener != null) {
                            listener.onCommentClick();
                        }

                        BaseActivity.replaceFragmentByTag(getActivity(), fragment);
                    }
                });

                llOptionView.addView(editText);
            }
        }

        // Appended after the loop so that the spinner comes before the radio group and the text
        // input, whatever the order of the list.
        if (!listOption.isEmpty()) {
            llOptionView.addView(getSpinner(listOption,listener));
        }

        if (rgOption.getChildCount() > 0) {
            llOptionView.addView(rgOption);
        }

        // Setting the field back to null stops a later call with no "input" option from adding a
        // view that already has a parent, which addView rejects with an IllegalStateException.
        if (editText !=null){
            llOptionView.addView(editText);
            editText = null;
        }

        // The listener is used here without a null check, so callers must pass a non-null
        // listener.
        listener.onUpdateButtonState();
        return llOptionView;
    }

    /**
     * Deselects every option in the list; the radio and spinner handlers call it just before
     * selecting one, which is how their choices become exclusive.
     */
    private void clearOptionSelection(ArrayList<MiniCogModel.Option> optionList) {
        for (MiniCogModel.Option option : optionList) {
            option.selected = false;
            if (option.dataType.equalsIgnoreCase(TEXT_INPUT)){
                option.value = "";
            }
        }
    }
    /**
     * Full width and content height. Each call returns a new object, so the factories below can
     * change width, weight or margins without affecting other views.
     */
    private LinearLayout.LayoutParams getDefaultLayoutParam(){
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private View getOptionParentView() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        LinearLayout llMainView = new LinearLayout(getActivity());
        llMainView.setOrientation(LinearLayout.VERTICAL);
        llMainView.setLayoutParams(layoutParams);

        return llMainView;
    }

    private RadioGroup getRadioGroupView() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        RadioGroup rgOption = new RadioGroup(getActivity());
        rgOption.setOrientation(LinearLayout.VERTICAL);
        rgOption.setLayoutParams(layoutParams);

        return rgOption;
    }

    private RadioButton getRadioButton(String text) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Passing android.R.attr.checkboxStyle as the default style makes this RadioButton take
        // the checkbox look.
        RadioButton radioBtn = new RadioButton(getActivity(),null, android.R.attr.checkboxStyle);
        radioBtn.setLayoutParams(layoutParams);

        return radioBtn;
    }

    private TextView getRadioTextView(String text) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.width = (LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 lets the label fill the rest of the row, which pushes the sub-form icon to
        // the right end.
        layoutParams.weight = 1;
        layoutParams.setMargins(5,0,0,0);

        TextView tvText = new TextView(getActivity());
        tvText.setLayoutParams(layoutParams);
        tvText.setText(text);

        return tvText;
    }

    private ImageView getImageIcon(int resourceId) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        layoutParams.setMargins(5,5,5,5);
        layoutParams.width = (LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (LinearLayout.LayoutParams.WRAP_CONTENT);

        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(resourceId);
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    private CheckBox getCheckBox(String text) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        CheckBox cbValue = new CheckBox(getActivity());
        cbValue.setText(text);
        cbValue.setLayoutParams(layoutParams);

        return cbValue;
    }

    private EditText getEditText() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        EditText editText = new EditText(getActivity());
        editText.setLayoutParams(layoutParams);

        return editText;
    }

    private TextInputLayout getTextInputLayout() {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();
        TextInputLayout btnSubmit = new TextInputLayout(getActivity());
        btnSubmit.setLayoutParams(layoutParams);

        return btnSubmit;
    }

    /**
     * Builds the dropdown for the "option" entries. Its width comes from
     * ViewScaler.getPixelsFromPercentageOfWidth(30), it shows the hint "Select" until a choice is
     * made, and it is not focusable.
     */
    private MaterialSpinner getSpinner(final ArrayList<MiniCogModel.Option> optionList, final MiniCogOptionClickEventListener listener) {
        final MaterialSpinner materialSpinner = new MaterialSpinner(getActivity());


        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();

        ViewScaler viewScaler = new ViewScaler(getActivity());
        layoutParams.width = viewScaler.getPixelsFromPercentageOfWidth(30);

        materialSpinner.setLayoutParams(layoutParams);
        materialSpinner.setFocusable(false);

        // Only the first selected option in the list is shown and registered, even if the model
        // marks several as selected.
        MiniCogModel.Option preSelectedItem = getPreSelectedSpinnerValue(optionList);
        if (preSelectedItem != null) {
            materialSpinner.setText(preSelectedItem.value);
            manageSelections(preSelectedItem);
        }

        materialSpinner.setHint("Select");

        SpinnerUtil.setSpinnerAdapter(getActivity(), materialSpinner, getSpinnerData(optionList), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem spinnerItem) {
                // Clears only the options handed to the spinner, which are this question's
                // "option" entries, then selects the chosen one and reports it.
                MiniCogModel.Option selectedItem = (MiniCogModel.Option) spinnerItem.dataItem;
                if (selectedItem != null) {
                    clearOptionSelection(optionList);
                    selectedItem.selected = true;

                    if (listener != null) {
                        listener.OnSpinnerDataSelected(selectedItem);
                    }
                    manageSelections(selectedItem);
                }
            }
        });

        return materialSpinner;
    }

    /**
     * Each item carries its Option as dataItem, so the click handler gets the model object back;
     * the "title" key holds the text shown in the list.
     */
    private ArrayList<SpinnerItem> getSpinnerData(ArrayList<MiniCogModel.Option> optionList) {
        ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();

        for (MiniCogModel.Option option : optionList) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = option;
            spinnerItem.displayItem.put("title", option.value);

            spinnerItemList.add(spinnerItem);
        }

        return spinnerItemList;

    }

    private MiniCogModel.Option getPreSelectedSpinnerValue(ArrayList<MiniCogModel.Option> optionList) {
        for (MiniCogModel.Option option : optionList) {
            if (option.selected) {
                return option;
            }
        }
        return null;
    }

    /**
     * Deselects every option of every question given and empties the value of each "input" option.
     */
    public ArrayList<MiniCogModel.Question> clearSubListOption(ArrayList<MiniCogModel.Question> subChildFormList) {
        ArrayList<MiniCogModel.Question> newSubChildList = new ArrayList<>();
        for (MiniCogModel.Question question : subChildFormList) {
            for (MiniCogModel.Option option : question.optionList) {
                option.selected = false;
                if (option.inputType.equalsIgnoreCase(TEXT_INPUT)){
                    option.value = "";
                }
            }
        }
        return newSubChildList;
    }

    /**
     * Returns without touching anything when the model reports its section data as invalid.
     * Otherwise only options that are selected are reset; text values are emptied for "input" and
     * "textarea" options, and dependent questions one level down are reset only under a parent
     * that was selected.
     */
    public void resetAllForm(ArrayList<MiniCogModel.SubSection> sectionList) {

        if (!MiniCogModel.getInstance().isSectionListDataValid()){
            return;
        }

        for (MiniCogModel.SubSection section : sectionList) {
            for (MiniCogModel.Question question : section.questionList) {
                for (MiniCogModel.Option option : question.optionList) {
                    if (option.selected) {
                        if (option.inputType.equalsIgnoreCase(TEXT_INPUT) || option.inputType.equalsIgnoreCase(TEXT_AREA)) {
                            option.value = "";
                        }
                        option.selected = false;

                        if (option.dependentList!=null && !option.dependentList.isEmpty()) {
                            for (final MiniCogModel.Question childQuestion : option.dependentList) {
                                for (final MiniCogModel.Option childOption : childQuestion.optionList) {
                                    if (childOption.selected) {
                                        if (childOption.inputType.equalsIgnoreCase(TEXT_INPUT) || childOption.inputType.equalsIgnoreCase(TEXT_AREA)) {
                                            childOption.value = "";
                                        }
                                        childOption.selected = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Emptied last, so isOptionAnyOptionSelected returns false after a reset.
        if (ListUtil.isValidArrayList(selectedOptions)){
            selectedOptions.clear();
        }
    }

    /**
     * Adds the option's id when it is selected and not yet listed, and removes it when it is not
     * selected; removing an id that is not in the list changes nothing.
     */
    private void manageSelections(MiniCogModel.Option option){
        if (option.selected && !selectedOptions.contains(option.id)){
            selectedOptions.add(option.id);
        }else if(!option.selected) {
            selectedOptions.remove(option.id);
        }
    }

    /**
     * True when at least one id has been recorded by manageSelections.
     */
    public boolean isOptionAnyOptionSelected(){
        return !selectedOptions.isEmpty();
    }

    private InputFilter getInputLengthFilter(int length) {
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(length);
        return lengthFilter;
    }

    /**
     * Sets selected on every option that isOtherOption would treat as "other", using the same
     * focus test.
     */
    private void toggleOtherCheckbox(ArrayList<MiniCogModel.Option> optionList, boolean selected) {
        for (MiniCogModel.Option option : optionList) {
            if (TextUtils.isValidValues(option.focus)) {
                option.selected = selected;
            }
        }
    }

    private void toggleEditTextSelection(ArrayList<MiniCogModel.Option> optionList, boolean selected) {
        for (MiniCogModel.Option option : optionList) {
            if (option.inputType.equalsIgnoreCase(TEXT_INPUT)) {
                option.selected = selected;
                if (!selected){
                    option.value = "";
                }
            }
        }

    }

    /**
     * Updates only the first "input" option in the list and then stops. With selected false its
     * value is emptied whatever value was passed, and the same list is returned.
     */
    private ArrayList<MiniCogModel.Option> setEditTextValue(ArrayList<MiniCogModel.Option> optionList, String value,boolean selected ){
        int optionIndex = 0;
        for (MiniCogModel.Option option : optionList) {
            if (option.inputType.equalsIgnoreCase(TEXT_INPUT)) {
                option.selected = selected;
                if (!selected){
                    option.value = "";
                }else {
                    option.value = value;
                }

                optionList.set(optionIndex,option);
                break;
            }
            optionIndex++;
        }
        return optionList;
    }

    /**
     * Returns the first "input" option, or null when there is none; the radio handlers pass the
     * result straight to showInputDialog, which reads its fields.
     */
    private MiniCogModel.Option getEditTextOption(ArrayList<MiniCogModel.Option> optionList , boolean selected ){
        for (MiniCogModel.Option option : optionList) {
            if (option.inputType.equalsIgnoreCase(TEXT_INPUT)) {
                return option;
            }
        }
        return null;
    }

    /**
     * The text goes through TextUtils.getFormatText before it is shown.
     */
    private TextView getPlainTextView(String text) {
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParam();

        TextView editText = new TextView(getActivity());
        editText.setLayoutParams(layoutParams);
        editText.setText(TextUtils.getFormatText(text));
        return editText;
    }

    /**
     * Whether an option counts as "other" depends only on its focus field passing
     * TextUtils.isValidValues.
     */
    private boolean isOtherOption(MiniCogModel.Option option){
        return  TextUtils.isValidValues(option.focus);
    }

    /**
     * Appends one untitled section to the given model and returns that model. The Mini-Cog data
     * goes into the section only when AWVSummaryModel reports it valid; otherwise the section is
     * still added, empty.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel mainModel){

        AWVSummarySection section = new AWVSummarySection();
        section.title = "";

        if (AWVSummaryModel.getInstance().isValidMiniCog()) {
            section.dataItem.add(AWVSummaryModel.getInstance().response.data.miniCog);
        }

        mainModel.sectionData.add(section);
        return mainModel;
    }

    /**
     * Receives the raw text from the input dialog when OK is pressed.
     */
    private interface DialogOkClickListener {
        void onOkClick(String value);
    }

    /**
     * Shows a dialog for editing one option's value and passes the typed text to the listener when
     * OK is pressed.
     */
    private void showInputDialog(MiniCogModel.Option option, final DialogOkClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View alertView=  LayoutUtil.getLayoutInflater(getActivity()).inflate(R.layout.list_input_dialog_view, null, false);
        final AQuery aq = new AQuery(getActivity(),alertView);

        // Entries are limited to 3 characters, or to 255 when the option is a text area.
        int maxInputLen = 3;
        if (option.inputType.equalsIgnoreCase(TEXT_AREA)){
            maxInputLen = 255;
        }

        final EditText edInput = Util.getFloatingLabelInput(aq,option.placeholder,R.id.inputEdt,maxInputLen,false);

        // For numeric options, the keyboard is set to number entry and InputFilterMinMax, built
        // from the option's minValue and maxValue, becomes the field's filter.
        if (TextUtils.isValidValues(option.dataType)){
            if (option.dataType.equalsIgnoreCase(DATA_NUMERIC)){
                edInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                edInput.setFilters(new InputFilter[]{ new InputFilterMinMax(option.minValue, option.maxValue)});
            }
        }

        edInput.setText(option.value);
        // Places the cursor after the current value so the user can keep typing.
        edInput.setSelection(option.value.length());
        edInput.requestFocus();
        aq.id(R.id.unitTv).text(option.unit);

        final Button btnOk = aq.id(R.id.okBtn).getButton();
        builder.setView(alertView);
        // With cancelable false, back presses and touches outside do not close the dialog; the OK
        // button is the way out.
        builder.setCancelable(false);

        final Dialog mDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String; the listener runs before
                // the keyboard is hidden and the dialog closed.
                String value = "" + edInput.getText();

                if (listener!=null){
                    listener.onOkClick(value);
                }

                KeyBoardUtil.hideKeyboard(edInput);
                mDialog.cancel();
                mDialog.dismiss();
            }
        });

        // Asks for the soft keyboard to be visible as soon as the dialog shows, matching the
        // requestFocus on the input.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        DialogUtil.show(mDialog, getActivity());
    }
}
