/*
 * Turns a list of form element models into Android views appended to one parent LinearLayout, and
 * pairs each created view with its model in a BFView wrapper kept in the views list.
 * createFromData sends every element to a create method chosen by its element type or type string;
 * each create method builds the widgets, adds them to parentLayout in order, and appends one
 * wrapper. Later calls read the same views list: isFormDataValid checks each wrapper,
 * getUpdatedElements writes user input back into the models, and exportAsJson serialises them.
 * Radio buttons, checkboxes and input tables reach the shared score listener, which sums every
 * wrapper's score into the section score field located after building.
 */
package util.dynamicFormsUtil;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;

import fragments.dynamicForms.models.DynamicFormColumnItem;
import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormOptionListItem;
import fragments.dynamicForms.models.DynamicFormProblemRowItem;
import fragments.dynamicForms.models.DynamicFormRowItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import util.dynamicFormsUtil.dynamicFormFieldModels.JSONFeed;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFCheckbox;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFCheckboxGroup;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFCheckboxGroupItem;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFContent;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFDateTimeEt;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFDropDownList;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFEditText;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFLabelText;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFMultiSelection;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFPairRadioBtnItem;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFProblemsGroup;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFProblemsGroupItem;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFRadioGroup;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFRadioGroupItem;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFRadioPair;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFRadioPairItem;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFView;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable.BFInputTableGroupItem;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable.BFTableInputGroup;
import util.utilities.ColorUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.InputUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;

/**
 * FormBuilder builds UI views dynamically from a list of {@link DynamicFormElementModel} objects.
 * Each created UI component is kept together with its data object model so that the user entered
 * values can later be written back into the models.
 */
public class FormBuilder extends ContextWrapper{

    public static final int EDIT_TEXT_MODE_HINT = 1;
    public static final int EDIT_TEXT_MODE_SEPARATE = 2;

    /**
     * Field that receives the running section score; it stays null until createFromData finds a
     * valid section-score edit text, and while null the score listener does nothing.
     */
    private EditText mEtForSectionScore;
    private final Fragment mFragmentActivity;

    /**
     * Creates a new FormBuilder with the provided Fragment's context and parent layout.
     * Created views are added as children of the provided parent layout.
     * @param mFragmentActivity Fragment whose context is used for creating views.
     * @param parentGroup LinearLayout parent to add created UI views in it as a child.
     */
    public FormBuilder(Fragment mFragmentActivity, LinearLayout parentGroup) {
        // The fragment's context becomes this wrapper's base, so every view built here with "this"
        // as context uses it; the fragment itself is kept for its activity, which the pickers and
        // group components need.
        super(mFragmentActivity.getContext());
        this.parentLayout = parentGroup;
        // The views list starts empty and is only ever appended to, so a second createFromData
        // call adds its wrappers after those of the first.
        this.views = new ArrayList<>();
        this.mFragmentActivity = mFragmentActivity;
    }


    /**
     * Creates the appropriate UI components for each provided element model and adds them
     * to the {@link #parentLayout} linear layout. Hidden elements are only kept as data.
     * Afterwards the section score field, if any, is looked up and the score is updated.
     */
    public void createFromData(ArrayList<DynamicFormElementModel> arrayList){
        // An invalid list skips everything, including the score update, so the section score field
        // stays unset.
        if(ListUtil.isValidList(arrayList)) {
            // Any exception thrown while building is logged and stops the loop, leaving the views
            // and wrappers already created in place.
            try {
                for (DynamicFormElementModel obj : arrayList) {
                    String elementType = obj.getElementType();
                    // Hidden elements are checked first, so a hidden element of any type gets a
                    // bare wrapper with no widget; it still takes part in validation, score and
                    // model updates.
                    if(obj.isElementHidden()) {
                        BFView bfView = new BFView();
                        bfView.setDataObj(obj);
                        views.add(bfView);
                    }else if (TextUtils.areTwoStringEqual(elementType, "textarea", "input")) {
                        createEditText(obj);
                    } else if (TextUtils.areTwoStringEqual(elementType, "checkbox")) {
                        // A single checkbox is built only when the option list is valid and the
                        // model asks for one checkbox; every other checkbox element, including one
                        // with an invalid list, goes to the group builder.
                        if (obj.isValidOptionList() && obj.inSingleCheckbox()) {
                            createCheckbox(obj);
                        } else{
                            createCheckboxGroup(obj);
                        }
                    } else if (TextUtils.areTwoStringEqual(obj.getType(), "radio_pair")) {
                        createRadioPair(obj);
                    } else if (TextUtils.areTwoStringEqual(elementType, "radio")) {
                        createRadioGroup(obj);
                    } else if(TextUtils.areTwoStringEqual(obj.getType(), "content")){
                        createContent(obj);
                    }else if(TextUtils.areTwoStringEqual(elementType, "label")){
                        createLabelText(obj);
                    }else if(TextUtils.areTwoStringEqual(elementType, "ui-select")){
                        createMultiSelectionField(obj);
                    }else if (TextUtils.areTwoStringEqual(elementType, "select")) {
                        createDropdownSpinner(obj);
                    } else if(TextUtils.areTwoStringEqual(obj.getType(), "problems")){
                        createProblems(obj);
                    } else if(TextUtils.areTwoStringEqual(obj.getType(), "date", "datetime")){
                        createDateTimeEt(obj);
                    }

                    else if(TextUtils.areTwoStringEqual(obj.getType(), "input_table")){
                        createInputTable(obj);
                    }
                }

                // The score field is searched only after all widgets exist, because it may be
                // declared after the elements whose scores feed it.
                if(ListUtil.isValidList(views)){
                    for(BFView bfView:views) {
                        // Only the first wrapper that is an edit text, holds valid data and is
                        // marked as section score is used; the break stops at it.
                        if (bfView instanceof BFEditText && bfView.isDataValid() && bfView.dataObj.isSectionScore()) {
                            this.mEtForSectionScore = ((BFEditText) bfView).getEditText();
                            break;
                        }
                    }

                    // Runs once after building so the section score field shows the score of the
                    // prefilled answers before any click.
                    updateComponentScoreListener.updateScore();
                }


            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Builds a titled block of problem rows plus an Add More link; nothing is added or wrapped
     * when the model is null or has neither a valid option object nor a valid rows list.
     */
    private void createProblems(DynamicFormElementModel obj) {
        if(obj != null && (obj.isValidOptionObject() || obj.getOptionsObj().isValidRowsList())) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These params are used only for the optional title, giving it a small start and
            // bottom margin.
            params.setMargins(getDimension(com.intuit.sdp.R.dimen._5sdp), 0, 0, getDimension(com.intuit.sdp.R.dimen._2sdp));

            //Title
            if(TextUtils.isValidValues(obj.getLabel())) {
                TextView textView = getTitleTextView();
                textView.setTextSize(18);
                // The label goes in as hint text, built by Util.getSpannedString from the label
                // and the required flag.
                textView.setHint(Util.getSpannedString(this, obj.getLabel(), obj.getRequired()));
                textView.setLayoutParams(params);
                parentLayout.addView(textView);
            }

            //Problem Group
            BFProblemsGroup bfProblemsGroup = new BFProblemsGroup();
            bfProblemsGroup.setDataObj(obj);
            LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llparams.setMargins(getDimension(R.dimen.spacing_5),0, 0, getDimension(R.dimen.spacing_10));
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(llparams);
            // The group keeps its own container and activity so it can create and append further
            // problem rows after this method returns.
            bfProblemsGroup.llParent = linearLayout;
            bfProblemsGroup.fragmentAct = mFragmentActivity.getActivity();

            ArrayList<ArrayList<DynamicFormProblemRowItem>> problemRowsList = obj.getOptionsObj().getRowItemsForProblems();
            // Each inner list describes one problem row; empty inner lists are skipped, and a row
            // the group could not build (null) is neither registered nor shown.
            for(ArrayList<DynamicFormProblemRowItem> list : problemRowsList) {
                if(ListUtil.isValidList(list)) {
                    BFProblemsGroupItem bfProblemView = bfProblemsGroup.createProbItemView(mFragmentActivity.getActivity(), list);
                    if(bfProblemView != null) {
                        // The row is registered with the group before its view is added, so the
                        // group and the container hold the rows in the same order.
                        bfProblemsGroup.addProblemItemView(bfProblemView);
                        linearLayout.addView(bfProblemView.itemView);
                    }
                }
            }
            parentLayout.addView(linearLayout);

            //add more
            TextView textView = getAddMoreTv();
            parentLayout.addView(textView);
            // The group gets the Add More view after it is placed below the rows, letting the
            // group attach its own handling to it.
            bfProblemsGroup.setAddMoreTv(textView);
            views.add(bfProblemsGroup);
        }
    }

    /**
     * Builds the Add More link shared by problem groups and input tables: a title-style view
     * aligned to the end of the row, in the primary dark colour and normal weight instead of the
     * title's bold.
     */
    private TextView getAddMoreTv() {
        final String TEXT_ADD_MORE = "Add More";

        TextView textView = getTitleTextView();
        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tparams.gravity = Gravity.END;
        tparams.setMargins(getDimension(R.dimen.spacing_5), 0, 0, getDimension(R.dimen.spacing_5));

        textView.setText(TEXT_ADD_MORE);
        textView.setTextColor(ColorUtil.getColor(this, R.color.ColorPrimaryDark));
        textView.setPadding(getDimension(com.intuit.sdp.R.dimen._5sdp), getDimension(com.intuit.sdp.R.dimen._2sdp), getDimension(com.intuit.sdp.R.dimen._5sdp), getDimension(com.intuit.sdp.R.dimen._2sdp));
        textView.setLayoutParams(tparams);
        // Resets the bold style that getTitleTextView applies.
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        return textView;
    }

    /**
     * Builds a floating-label field for a multi-selection element; the text field is marked
     * disabled for direct typing and the BFMultiSelection wrapper sets its own listeners on it.
     */
    private void createMultiSelectionField(DynamicFormElementModel data) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.floating_label_input_layout, null);
        FloatLabeledEditText etFloating = (FloatLabeledEditText) view;
        etFloating.setHint(Util.getSpannedString(this, data.getLabel(), data.getRequired()));

        EditText editText = (EditText) etFloating.findViewById(R.id.etFloating);
        if(editText != null) {
            // The shared static counter gives each inflated field a new id, because every inflated
            // copy of this layout carries the same etFloating id.
            editText.setId(++InputUtil.sFieldsIdCount);
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            editText.setInputType(131072);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            // The returned EditText replaces the local reference, and that returned object is the
            // one given to the wrapper.
            editText = Util.markDisableEditText(editText);

            // Asks ancestors not to intercept touches while the finger is down and releases them
            // on ACTION_UP, so the field can scroll inside a scrolling parent; returning false
            // lets the EditText still handle the event.
            editText.setOnTouchListener((v, event) -> {
                //Disallow parent listeners to listen to touch events on this too.
                //We need this for nested scrollview. So that scroll view can scroll on touch move, instead of parents scrolling instead.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Handle ScrollView scrolling
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            });
        }
        // If the layout had no etFloating child, the wrapper below receives a null edit text.
        parentLayout.addView(etFloating);
        BFMultiSelection bfMultiSelection = new BFMultiSelection();
        bfMultiSelection.setDataObj(data);
        bfMultiSelection.setEditText(editText);
        bfMultiSelection.setParentLayout(etFloating);
        bfMultiSelection.setFragment(mFragmentActivity);
        // Listeners are set only after the model, edit text, parent layout and fragment have all
        // been given to the wrapper.
        bfMultiSelection.setListeners();
        views.add(bfMultiSelection);
    }

    /**
     * Creates a dropdown using the custom material spinner layout with a cross image.
     * @param dataObj model of the dropdown to be created
     */
    private void createDropdownSpinner(DynamicFormElementModel dataObj) {
        // The spinner layout holds a floating-label spinner and a cross image; both are wired into
        // the BFDropDownList wrapper.
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(this);
        View view = inflater.inflate(R.layout.custom_spinner_layout, null, false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom margin is larger than the others to separate the dropdown from the next element.
        layoutParams.setMargins(getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_20));
        view.setLayoutParams(layoutParams);

        FloatLabeledEditText floatLabeledSpinner = (FloatLabeledEditText) view.findViewById(R.id.floatLabelSpinner);
        MaterialSpinner spinner = floatLabeledSpinner.getSpinner();
        floatLabeledSpinner.setHint(Util.getSpannedString(this, dataObj.getLabel(), dataObj.getRequired()));
        BFDropDownList bfDropDownList = new BFDropDownList();

        //Cross ImageView setup
        ImageView imgDateCross = view.findViewById(R.id.imgDateCross);
        bfDropDownList.setCrossImage(imgDateCross);

        // The spinner is made non-focusable so it is not part of keyboard focus movement between
        // the text fields.
        spinner.setFocusable(false);
        bfDropDownList.setDataObj(dataObj);
        bfDropDownList.setSpinner(spinner);
        // Called only after setDataObj and setSpinner, so both the model and the spinner are in
        // place when the wrapper configures it.
        bfDropDownList.setMaterialSpinner();
        parentLayout.addView(view);
        views.add(bfDropDownList);
    }


    /**
     * Shows read-only content as a bold title from the label followed by a body text from the
     * model's value; both views are kept in the wrapper.
     */
    private void createContent(DynamicFormElementModel obj) {
        final BFContent bfView = new BFContent();
        TextView contentTitleTv = getTitleTextView();
        contentTitleTv.setText(obj.getLabel());
        parentLayout.addView(contentTitleTv);
        TextView contentText = getContentTextView();
        contentText.setText(obj.getValue());
        parentLayout.addView(contentText);

        bfView.setDataObj(obj);
        bfView.contentTitle = contentTitleTv;
        bfView.contentText = contentText;
        views.add(bfView);
    }

    /**
     * Builds a label whose style comes from the option object: bold, italic and underline flags,
     * plus a font size that is applied whenever the option object is valid.
     */
    private void createLabelText(DynamicFormElementModel obj) {
        final BFLabelText labelText = new BFLabelText();
        TextView labelTv = getTitleTextView();
        labelTv.setText(obj.getLabel());

        if(obj.isValidOptionObject()){
            if(obj.getOptionsObj().isTextBold()){
                // Each style call starts from the typeface already on the view, so italic is
                // requested on top of whatever the bold step produced.
                labelTv.setTypeface(labelTv.getTypeface(), Typeface.BOLD);
            }

            if(obj.getOptionsObj().isTextItalic()){
                labelTv.setTypeface(labelTv.getTypeface(), Typeface.ITALIC);
            }

            if(obj.getOptionsObj().isTextUnderline()){
                // Underline is a paint flag rather than a typeface style, so it is OR-ed into the
                // existing flags to keep them.
                labelTv.setPaintFlags(labelTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }

            // The size is passed without a unit, so setTextSize treats it as scaled pixels.
            labelTv.setTextSize(obj.getOptionsObj().getFontSize());
        }

        parentLayout.addView(labelTv);
        labelText.setDataObj(obj);
        labelText.textLabel = labelTv;
        views.add(labelText);
    }


    /**
     * Returns a new list holding a clone of each option, so edits to the result do not touch the
     * given items; an invalid list yields an empty list.
     */
    public static ArrayList<DynamicFormOptionListItem> getClonedOptionsObj(List<?> rowObjList){
        ArrayList<DynamicFormOptionListItem> optionListItemArrayList = new ArrayList<>();

        if(ListUtil.isValidList(rowObjList)){
            // The list is cast to ArrayList of option items, so any other list class or element
            // type fails with a ClassCastException here or in the loop.
            ArrayList<DynamicFormOptionListItem> optionsList = (ArrayList<DynamicFormOptionListItem>)rowObjList;
            for(DynamicFormOptionListItem obj : optionsList){
                // An item is skipped when the result already contains an equal item, as decided by
                // the item's equals, compared against the clones added so far.
                if(!optionListItemArrayList.contains(obj)){
                    optionListItemArrayList.add(obj.clone());
                }
            }
        }
        return optionListItemArrayList;
    }

    /**
     * Stops at the first wrapper whose data is invalid; an empty views list counts as valid.
     */
    public boolean isFormDataValid() {
        for (BFView bfView : views) {
            if (!bfView.isDataValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a titled vertical RadioGroup with one button per option, plus an inline edit text for
     * options that have a text field; nothing is built when the model is null or its option list
     * is invalid.
     */
    public void createRadioGroup(DynamicFormElementModel obj) {
        if (obj == null || !obj.isValidOptionList()) {
            return;
        }

        TextView textView = getTitleTextView();
        textView.setHint(Util.getSpannedString(this, obj.getLabel(), obj.getRequired()));

        RadioGroup rg = new RadioGroup(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins only; the larger bottom margin separates the group from the
        // next element.
        params.setMargins(0, 0, getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_20));
        rg.setOrientation(RadioGroup.VERTICAL);
        rg.setLayoutParams(params);

        BFRadioGroup bfRadioGroup = new BFRadioGroup();
        bfRadioGroup.setDataObj(obj);

        for (DynamicFormOptionListItem optionsObj : obj.getOptionsList()){
            BFRadioGroupItem bfRadioItem = new BFRadioGroupItem();
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(optionsObj.text);
            rg.addView(radioButton);
            // Every button click recomputes the section score through the shared listener.
            setClickForScoreUpdate(radioButton);

            //Select this radio button if the option's model is true or its value matches the element's model value.
            if (TextUtils.getBoolFromStr(optionsObj.model) || TextUtils.areTwoStringEqual(optionsObj.value, obj.getModelString())) {
                radioButton.setChecked(true);
            }

            if(optionsObj.hasTextField()){
                // The edit text is placed inside the RadioGroup right after its button, so it
                // appears under that option.
                final EditText editText = getSimpleEditText(false);
                editText.setText(TextUtils.getValidText(optionsObj.textboxVal));
                // The listener keeps the edit text enabled only while its button is checked.
                radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> enableEditText(editText, isChecked));
                rg.addView(editText);
                bfRadioItem.editText = editText;
                // The button was checked before the listener existed, so the initial enabled state
                // is set here by hand, from the option's model flag alone.
                enableEditText(editText, TextUtils.getBoolFromStr(optionsObj.model));
            }

            bfRadioItem.data = optionsObj;
            bfRadioItem.radioButton = radioButton;
            bfRadioGroup.addRadioButton(bfRadioItem);
        }
        // The group view is stored after all buttons exist; the title is added to the parent
        // before the group so it appears above it.
        bfRadioGroup.radioGroup = rg;

        parentLayout.addView(textView);
        parentLayout.addView(rg);
        views.add(bfRadioGroup);
    }

    /**
     * Public and static so other classes can build the same bold, 16sp title with a top margin
     * larger than the bottom one.
     */
    public static TextView getTitleTextView(Context context){
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Util.getDimension(context, R.dimen.spacing_15), 0, Util.getDimension(context, R.dimen.spacing_5));
        textView.setLayoutParams(params);
        textView.setTextSize(16.0f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        return textView;
    }

    private TextView getTitleTextView(){
        return getTitleTextView(this);
    }

    /**
     * Body text for content elements, indented from the start and at 15sp, one step smaller than
     * titles.
     */
    private TextView getContentTextView(){
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(getDimension(R.dimen.spacing_10), getDimension(R.dimen.spacing_5), 0, getDimension(R.dimen.spacing_5));
        textView.setLayoutParams(params);
        textView.setTextSize(15.0f);
        return textView;
    }
    /**
     * Attaches the score update to user clicks; a null button is ignored.
     */
    private void setClickForScoreUpdate(Button btn){
        if(btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateComponentScoreListener.updateScore();
                }
            });
        }
    }

    /**
     * Shared by every clickable component and handed to input tables; it recomputes the whole
     * score each time rather than tracking changes.
     */
    private UpdateComponentScoreListener updateComponentScoreListener = new UpdateComponentScoreListener() {
        @Override
        public void updateScore() {
            if(mEtForSectionScore != null) {
                int sectionScore = 0;

                // Sums the score of every wrapper, hidden ones and the score field's own wrapper
                // included; for example, wrappers scoring 2, 0 and 3 write "5" into the field.
                if(ListUtil.isValidList(views)) {
                    for (BFView bfView : views) {
                        int score = bfView.getScore();
                        sectionScore += score;
                    }
                }
                mEtForSectionScore.setText(sectionScore + "");
            }
        }
    };

    /**
     * Builds a matrix of radio choices: each row gets a title and its own vertical RadioGroup of
     * column buttons, so one choice can be made per row; nothing is built when the model is null
     * or its option object is invalid.
     */
    public void createRadioPair(DynamicFormElementModel obj) {
        if (obj == null || !obj.isValidOptionObject()) {
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero margins, used only for the optional title.
        params.setMargins(0, 0, 0, 0);

        //Add Title
        if(TextUtils.isValidValues(obj.getLabel())) {
            TextView addTitle = getTitleTextView();
            addTitle.setTextSize(18);
            addTitle.setHint(Util.getSpannedString(this, obj.getLabel(), obj.getRequired()));
            addTitle.setLayoutParams(params);
            parentLayout.addView(addTitle);
        }

        // All rows go into this one vertical container, which is added to the parent even when the
        // rows list is invalid.
        LinearLayout pLayoutForPair = new LinearLayout(this);
        pLayoutForPair.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams plparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        plparams.setMargins(getDimension(R.dimen.spacing_5), 0, 0, getDimension(R.dimen.spacing_10));
        pLayoutForPair.setLayoutParams(plparams);
            // The wrapper is created and added to views only when the rows list is valid;
            // otherwise the element has no wrapper.
            if(obj.getOptionsObj().isValidRowsList()) {
                BFRadioPair radioPair = new BFRadioPair();
                ArrayList<DynamicFormRowItem> rows = obj.getOptionsObj().getRowItems();
                for (DynamicFormRowItem dataRowObj : rows) {
                    BFRadioPairItem pairItem = new BFRadioPairItem();
                    //TitleText
                    TextView titleText = getTitleTextView();
                    // The same plparams object is also set on the container and on each group, and
                    // its margins are changed again before being set on the row group.
                    plparams.setMargins(getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_10), 0, 0);
                    titleText.setLayoutParams(plparams);
                    titleText.setText(dataRowObj.text);
                    pLayoutForPair.addView(titleText);
                    pairItem.data = dataRowObj;
                        // A row without a valid columns list shows its title only and has no radio
                        // buttons.
                        if (dataRowObj.isValidColumnsList()) {
                            RadioGroup rg = new RadioGroup(this);
                            plparams.setMargins(getDimension(R.dimen.spacing_10), 0, 0, getDimension(R.dimen.spacing_5));
                            rg.setOrientation(RadioGroup.VERTICAL);
                            rg.setLayoutParams(plparams);

                            for (int i = 0; i < dataRowObj.getColumns().size(); i++) {
                                DynamicFormColumnItem columnItem = dataRowObj.getColumns().get(i);
                                RadioButton radioButton = new RadioButton(this);
                                radioButton.setText(columnItem.label);
                                radioButton.setPadding(0, getDimension(com.intuit.sdp.R.dimen._5sdp),0,getDimension(com.intuit.sdp.R.dimen._5sdp));
                                rg.addView(radioButton);
                                setClickForScoreUpdate(radioButton);

                                //If the column value equals the row model, set it checked.
                                if(TextUtils.isValidValues(columnItem.value, dataRowObj.model) && TextUtils.areTwoStringEqual(columnItem.value, dataRowObj.model)){
                                    radioButton.setChecked(true);
                                }

                                BFPairRadioBtnItem bfPairRadioBtnItem = new BFPairRadioBtnItem();
                                bfPairRadioBtnItem.columnData = columnItem;
                                bfPairRadioBtnItem.radioButton = radioButton;
                                pairItem.addRadioBtnPairItem(bfPairRadioBtnItem);
                            }
                            pLayoutForPair.addView(rg);
                        }
                    // The same element model is set on the wrapper for every row; each row item
                    // holds its own row data.
                    radioPair.setDataObj(obj);
                    radioPair.addRadioPairItem(pairItem);
                }
                views.add(radioPair);
            }
        parentLayout.addView(pLayoutForPair);
    }

    private EditText getSimpleEditText(boolean addTopMargin) {
        return getSimpleEditText(this, addTopMargin);
    }

    /**
     * Public and static so other components can build the same single-line edit text: at least
     * spacing_200 wide, full width, a bottom margin, a top margin only when asked, and a Done
     * action on the keyboard.
     */
    public static EditText getSimpleEditText(Context context, boolean addTopMargin) {
        EditText et = new EditText(context);
        et.setMinimumWidth(Util.getDimension(context, R.dimen.spacing_200));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, addTopMargin ? Util.getDimension(context, R.dimen.spacing_10) : 0, 0, Util.getDimension(context, R.dimen.spacing_10));

        et.setMaxLines(1);
        et.setSingleLine();
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Horizontal scrolling keeps long input on one line instead of wrapping.
        et.setHorizontallyScrolling(true);
        et.setLayoutParams(params);
        return et;
    }

    /**
     * Null-tolerant helper used by every option text field to follow its button's checked state.
     */
    private void enableEditText(EditText editText, boolean isEnabled){
        if(editText != null){
            editText.setEnabled(isEnabled);
        }
    }

    /**
     * Builds one checkbox for an element whose single option carries the answer; the caller only
     * uses it when the option list is valid, so index 0 exists.
     */
    public void createCheckbox(DynamicFormElementModel dataObj) {
        CheckBox checkBox = new CheckBox(this);
        // The label is set as the checkbox hint, built from the label and required flag.
        checkBox.setHint(Util.getSpannedString(this, dataObj.getLabel(), dataObj.getRequired()));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, getDimension(R.dimen.spacing_10), 0, getDimension(R.dimen.spacing_10));
        checkBox.setLayoutParams(layoutParams);
        parentLayout.addView(checkBox);

        BFCheckbox bfCheckbox = new BFCheckbox();
        // The first option's model string decides the initial checked state and the initial
        // enabled state of its text field.
        boolean isChecked = TextUtils.getBoolFromStr(dataObj.getOptionsList().get(0).model);
        if(dataObj.getOptionsList().get(0).hasTextField()) {
            final EditText et = getSimpleEditText(false);
            // The listener is set before setChecked below, so that call can also reach it.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked1) -> enableEditText(et, isChecked1));
                parentLayout.addView(et);
                enableEditText(et, isChecked);
                bfCheckbox.editText = et;
        }

        // Checked state is applied after the text field is wired, so the optional edit text
        // follows it.
        checkBox.setChecked(isChecked);
        setClickForScoreUpdate(checkBox);
        bfCheckbox.setDataObj(dataObj);
        bfCheckbox.setCheckBox(checkBox);
        views.add(bfCheckbox);
    }

    /**
     * Builds a titled list of independent checkboxes, one per option, each optionally followed by
     * a text field; only a null model is rejected here.
     */
    public void createCheckboxGroup(DynamicFormElementModel obj) {
        if (obj == null) {
            return;
        }

        TextView textView = getTitleTextView();
        textView.setHint(Util.getSpannedString(this, obj.getLabel(), obj.getRequired()));
        parentLayout.addView(textView);

        // A single params object is shared by every checkbox in the group.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        BFCheckboxGroup bfCheckboxGroup = new BFCheckboxGroup();
        bfCheckboxGroup.setDataObj(obj);

        for (int i = 0; i < obj.getOptionsList().size(); i++) {
            DynamicFormOptionListItem optionsObj = obj.getOptionsList().get(i);
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(optionsObj.text);
            if (i == obj.getOptionsList().size() - 1) {
                // On the last option the bottom margin is spacing_10 unless that option has a text
                // field, whose own edit text then supplies the bottom margin.
                params.setMargins(0, 0, 0, optionsObj.hasTextField() ? 0 : getDimension(R.dimen.spacing_10));
            }
            checkBox.setLayoutParams(params);

            BFCheckboxGroupItem bfCheckboxGroupItem = new BFCheckboxGroupItem();
            parentLayout.addView(checkBox);

            if(optionsObj.hasTextField()) {
                final EditText et = getSimpleEditText(false);
                // Keeps the option's text field enabled only while its checkbox is checked.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> enableEditText(et, isChecked));
                parentLayout.addView(et);
                bfCheckboxGroupItem.editText = et;
                enableEditText(et, TextUtils.getBoolFromStr(optionsObj.model));
            }
            bfCheckboxGroupItem.checkBox = checkBox;
            setClickForScoreUpdate(checkBox);
            bfCheckboxGroupItem.data = optionsObj;
            // Checked state comes from the option's model string and is set after the listener is
            // attached.
            bfCheckboxGroupItem.checkBox.setChecked(TextUtils.getBoolFromStr(optionsObj.model));
            bfCheckboxGroup.addCheckbox(bfCheckboxGroupItem);
        }
        views.add(bfCheckboxGroup);
    }


    /**
     * Builds a read-only floating-label field that opens pickers on click; the type string
     * datetime adds time, anything else here is date only.
     */
    private void createDateTimeEt(DynamicFormElementModel obj){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.floating_label_input_layout, null);

        boolean addTime = TextUtils.areTwoStringEqual(obj.getType(), "datetime");

        FloatLabeledEditText etFloating = (FloatLabeledEditText) view;
        etFloating.setHint(Util.getSpannedString(this, obj.getLabel(), obj.getRequired()));

        final EditText editText = (EditText) etFloating.findViewById(R.id.etFloating);
        if(editText != null) {
            editText.setId(++InputUtil.sFieldsIdCount);
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            editText.setInputType(131072);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            // With no key listener and no focus, the keyboard never opens and the text changes
            // only through the pickers or the code below.
            editText.setKeyListener(null);
            editText.setFocusable(false);
            editText.setClickable(true);
            editText.setSingleLine(true);

            // A click on a datetime field shows the time picker dialog and then the date picker
            // dialog; a date field shows only the date picker.
            editText.setOnClickListener((v -> {
                //Show time picker
                if(addTime){
                    // The format string here is the same one used for the current date and time
                    // below.
                    DateTimePickerUtil.getInstance().showTimePickerDialog(mFragmentActivity.getActivity(), editText, "MM/dd/yyyy h:mm a");
                }

                //Date picker
                DateTimePickerUtil.getInstance().showDatePickerDialog(mFragmentActivity.getActivity(), editText, false, false);
            }));

            // The model value is shown first and is replaced by the current date or date and time
            // when the model asks for it.
            editText.setText(obj.getModelString());
            if(obj.setCurrentDatetime()){
                if(addTime){
                    editText.setText(DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a"));
                }else{
                    editText.setText(DateTimeUtil.getCurrentDate(true));
                }
            }
        }
        parentLayout.addView(etFloating);
        BFDateTimeEt editTextBF = new BFDateTimeEt();
        editTextBF.setDataObj(obj);
        editTextBF.setEditText(editText);
        views.add(editTextBF);
    }

    /**
     * Builds a titled table of input rows with an optional Add More link; a null model adds
     * nothing, and a model without an option object adds only the title and no wrapper.
     */
    public void createInputTable(DynamicFormElementModel obj) {
        if (obj == null) {
            return;
        }

        TextView title = getTitleTextView();
        // The label is set as text here, while most other titles in this class use it as hint.
        title.setText(Util.getSpannedString(this, obj.getLabel(), obj.getRequired()));

        parentLayout.addView(title);
        if(obj.getOptionsObj() != null) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llparams.setMargins(0, getDimension(R.dimen.spacing_5), 0, getDimension(R.dimen.spacing_5));
            linearLayout.setLayoutParams(llparams);

            BFTableInputGroup bfTableInputGroup = new BFTableInputGroup();
            // The group gets the activity, its row container and the shared score listener before
            // any row is created from it.
            bfTableInputGroup.setParentLayout(mFragmentActivity.getActivity(), linearLayout, updateComponentScoreListener);
            bfTableInputGroup.setDataObj(obj);

            if (obj.getOptionsObj().isValidRowsList()) {
                for (DynamicFormRowItem dataRowObj : obj.getOptionsObj().getRowItems()) {
                    // Each row is created by the group, registered with it, and then its view is
                    // appended, keeping group and container in the same order.
                    BFInputTableGroupItem bfInputTableGroupItem = bfTableInputGroup.createComponentForTable(mFragmentActivity.getActivity(), dataRowObj);
                    bfTableInputGroup.addProblemItemView(bfInputTableGroupItem);
                    linearLayout.addView(bfInputTableGroupItem.itemView);
                }
            }
            parentLayout.addView(linearLayout);

            // The Add More link is created only when managing rows is allowed; without it the
            // table keeps its initial rows.
            if(!obj.getOptionsObj().disableManageRows()) {
                //Add More Button
                TextView textView = getAddMoreTv();
                bfTableInputGroup.setAddMoreTv(textView);
                parentLayout.addView(textView);
            }
            views.add(bfTableInputGroup);
        }
    }

    /**
     * Creates a floating label edit text. Text areas and inputs are multiline (up to 5 lines),
     * other types are single line.
     * @param obj model of the edit text to be created
     */
    private void createEditText(DynamicFormElementModel obj) {
        // Inflates the shared floating-label layout and configures its inner EditText from the
        // model; the wrapper is added even if the inner view is missing.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.floating_label_input_layout, null);
        FloatLabeledEditText etFloating = (FloatLabeledEditText) view;
        etFloating.setHint(Util.getSpannedString(this, obj.getLabel(), obj.getRequired()));

        EditText editText = (EditText) etFloating.findViewById(R.id.etFloating);
        if(editText != null) {
            // A new id from the shared counter keeps several inflated fields from sharing the
            // layout's one id.
            editText.setId(++InputUtil.sFieldsIdCount);
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            editText.setInputType(131072);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());

            // This check reads the type field directly; for textarea or input the field allows up
            // to 5 lines and scrolls inside a scrolling parent.
            if(TextUtils.areTwoStringEqual(obj.type, "textarea", "input")){
                editText.setSingleLine(false);
                editText.setMaxLines(5);
                // Stops ancestors from taking the touch while the finger is down, then releases
                // them on ACTION_UP, and returns false so the EditText still handles the event.
                editText.setOnTouchListener((View v, MotionEvent event) -> {
                    //Disallow parent listeners to listen to touch events on this too.
                    //We need this for nested scrollview. So that scroll view can scroll on touch move, instead of parents scrolling instead.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Handle ScrollView scrolling
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                });
            }else{
                editText.setSingleLine(true);
            }

            // The section score field is read-only and disabled because its text is written only
            // by the score listener.
            if(obj.isSectionScore()){
                editText.setKeyListener(null);
                editText.setFocusable(false);
                editText.setClickable(true);
                editText.setSingleLine(true);
                editText.setEnabled(false);
            }

            // These input types replace the one set above; number, email and password types take
            // effect for any element that reaches this method.
            if(TextUtils.areTwoStringEqual(obj.getType(), "number")){
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else if(TextUtils.areTwoStringEqual(obj.getType(), "email")){
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }else if(TextUtils.areTwoStringEqual(obj.getType(), "password")){
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            // Text is set last, after all input settings, from the model string.
            editText.setText(obj.getModelString());
        }
        parentLayout.addView(etFloating);

        BFEditText editTextBF = new BFEditText();
        editTextBF.setDataObj(obj);
        editTextBF.setEditText(editText);
        views.add(editTextBF);
    }

    /**
     * The resource dimension is in pixels as a float and is truncated toward zero to an int.
     */
    private int getDimension(int id){
        return (int)getResources().getDimension(id);
    }

    public boolean isViewsListValid(){
        return ListUtil.isValidList(views);
    }

    /**
     * Returns the EditTexts of all visible text area and input components.
     * @return list of EditTexts
     */
    public ArrayList<EditText> getEditextsForNuance(){
        // Collects edit texts in view order from wrappers that are not hidden, whose element type
        // is textarea or input and that are BFEditText wrappers.
        ArrayList<EditText> editTextArrayList = new ArrayList<>();
        if(isViewsListValid()) {
            for (BFView bfView : views) {
                if(!bfView.isHiddenItem()) {
                    String eleType = bfView.getElementType();
                    if (TextUtils.areTwoStringEqual(eleType, "textarea", "input")
                            && bfView instanceof BFEditText) {
                        BFEditText bfEditText = (BFEditText) bfView;
                        editTextArrayList.add(bfEditText.getEditText());
                    }
                }
            }
        }
        return editTextArrayList;
    }

    /**
     * Asks each wrapper in creation order to write its widget state back into its model and
     * returns those models, hidden elements included; an empty views list gives an empty result.
     */
    public ArrayList<DynamicFormElementModel> getUpdatedElements(){
        ArrayList<DynamicFormElementModel> values = new ArrayList<>();
        if(ListUtil.isValidList(views)){
            for(BFView bfView:views){
                values.add(bfView.updateModelValues());
            }
        }
        return values;
    }

    public void exportAsJson(String fileName) throws IOException {
        // The file sits at the top of external storage, named by the caller; the path is joined
        // with the platform separator.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + fileName);
        ObjectMapper objectMapper = new ObjectMapper();
        // The feed wraps the live views list, so the JSON reflects the models as they are at this
        // moment.
        JSONFeed jsonFeed = new JSONFeed(views);
        // The same feed is serialised twice: once to a string for the log and once into the file;
        // an IOException from the write reaches the caller.
        Log.i(getClass().getSimpleName(), objectMapper.writeValueAsString(jsonFeed));
        objectMapper.writeValue(file, jsonFeed);
    }

    /**
     * Every create method adds to this layout; it is set once in the constructor.
     */
    private LinearLayout parentLayout;
    /**
     * Holds one wrapper per built element in build order; it is read by validation, scoring, model
     * updates and export.
     */
    private List<BFView> views;

    /**
     * Callback that components invoke so the builder recomputes the section score.
     */
    public interface UpdateComponentScoreListener{
        void updateScore();
    }
}
