/*
 * Builds and manages a repeatable table field: each row is inflated from a row model, with one
 * widget and one BFTableView wrapper per supported column. The add-more label builds new rows from
 * the options object's row prototype, and each row's cross icon removes that row. On save,
 * updateModelValues gathers every row's flushed model into the rows list; getScore adds the
 * default scores of ticked checkbox options to the base score. setParentLayout has to be called
 * first, because the click handlers and dimension lookups use the activity, container and listener
 * it stores.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable;

import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fragments.dynamicForms.models.DynamicFormColComponentOptionListItem;
import fragments.dynamicForms.models.DynamicFormColumnItem;
import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormRowItem;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import util.dynamicFormsUtil.FormBuilder;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFView;
import util.utilities.FloatLabeledEditText;
import util.utilities.InputUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;

public class BFTableInputGroup extends BFView {
    /**
     * Column inputType values recognised by createComponentForTable; any other type gets a wrapper
     * with no widget.
     */
    public static String TYPE_TEXT = "text";
    public static String TYPE_NUMBER = "number";
    public static String TYPE_EMAIL = "email";
    public static String TYPE_PASSWORD = "password";
    public static String TYPE_DROPDOWN = "select_options";
    public static String TYPE_TEXT_AREA = "textarea";
    public static String TYPE_CHECKBOX = "checkbox";
    /**
     * One entry per row currently shown, in display order; it drives saving, scoring and cross
     * visibility.
     */
    private ArrayList<BFInputTableGroupItem> options = new ArrayList<>();
    private FormBuilder.UpdateComponentScoreListener updateComponentScoreListener;
    private TextView addMoreTv;
    private LinearLayout llParent;
    private FragmentActivity fragmentAct;

    /**
     * Stores the activity, the container rows are added to and removed from, and the score
     * listener. Call it before rows are built, because checkbox click listeners attach only when a
     * score listener is already set.
     */
    public void setParentLayout(FragmentActivity activity, LinearLayout llParent, FormBuilder.UpdateComponentScoreListener scoreListener) {
        this.fragmentAct = activity;
        this.llParent = llParent;
        this.updateComponentScoreListener = scoreListener;
    }

    public void setAddMoreTv(TextView addMoreTv) {
        this.addMoreTv = addMoreTv;
        if (addMoreTv != null) {
            // A click builds a row from the prototype; when no prototype is available,
            // createComponentForTable returns null and nothing is added.
            addMoreTv.setOnClickListener(v -> {
                BFInputTableGroupItem itemViews = createComponentForTable(fragmentAct, getPrototypeItem());
                if (itemViews != null) {
                    addProblemItemView(itemViews);
                    llParent.addView(itemViews.itemView);
                }
            });
        }
    }

    private DynamicFormRowItem getPrototypeItem() {
        // Null unless isDataValid holds and the element has an options object.
        return isDataValid() && dataObj.isValidOptionObject() ? dataObj.getOptionsObj().getRowPrototype() : null;
    }

    private boolean isValidOptionsList() {
        return ListUtil.isValidList(options);
    }

    /**
     * Null is ignored; each added row also refreshes every row's cross icon.
     */
    public void addProblemItemView(BFInputTableGroupItem data) {
        if (data != null) {
            options.add(data);
            updateCrossImgForItems();
        }
    }

    public List<BFInputTableGroupItem> getOptions() {
        return options;
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        // Rows are rewritten only when the options object already has a valid rows list. The new
        // list holds one entry per shown row, in order, so removed rows drop out.
        if (isValidDataObj() && getDataObj().isValidOptionObject() && getDataObj().getOptionsObj().isValidRowsList()) {
            ArrayList<Object> rows = new ArrayList<>();
            for (BFInputTableGroupItem group : options) {
                rows.add(group.updateDataInModel());
            }
            dataObj.getOptionsObj().setRowsDataList(rows);
        }
        return super.updateModelValues();
    }

    public BFInputTableGroupItem createComponentForTable(FragmentActivity context, DynamicFormRowItem data) {
        // No row is built without an activity or row data.
        if ((context == null) || (data == null)) {
            return null;
        }
        // Here llParent is the row's own column container, shadowing the field; whole rows are
        // added to and removed from this.llParent.
        View itemView = LayoutInflater.from(context).inflate(R.layout.form_builder_table_item_layout, null);
        LinearLayout llParent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
        BFInputTableGroupItem itemViews = new BFInputTableGroupItem();
        itemViews.itemView = itemView;
        itemViews.data = data;
        itemViews.imgCross = (ImageView) itemView.findViewById(R.id.img_cross);
        // Removing a row drops it from both the saved list and the screen, then re-evaluates
        // whether the remaining cross icons are shown.
        itemViews.imgCross.setOnClickListener(v -> {
            options.remove(itemViews);
            this.llParent.removeView(itemView);
            updateCrossImgForItems();
        });
        if (data.isValidColumnsList()) {
            for (DynamicFormColumnItem colItem : data.columns) {
                // Columns without a component get no widget or wrapper; once the row has any
                // wrapper, updateDataInModel rebuilds columns without them.
                if (colItem.component == null) {
                    continue;
                }
                // Text, number, email, textarea and password share the floating-label text field.
                // This match ignores case, while the keyboard checks below compare exactly.
                if (TextUtils.areTwoStringEqualIgnoreCase(colItem.inputType, TYPE_TEXT,
                        TYPE_NUMBER, TYPE_EMAIL, TYPE_TEXT_AREA, TYPE_PASSWORD)) {
                    FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) LayoutInflater
                            .from(context).inflate(R.layout.floating_label_input_layout, null);
                    floatLabeledEditText.setHint(Util.getSpannedString(context, colItem.title, colItem.component.isRequired()));
                    EditText editText = (EditText) floatLabeledEditText.findViewById(R.id.etFloating);
                    // If the layout lacks the etFloating field, the column is skipped and left out
                    // of views.
                    if (editText == null) {
                        continue;
                    }
                    // Each field takes the next value of a shared static counter as its id.
                    editText.setId(++InputUtil.sFieldsIdCount);
                    editText.setGravity(Gravity.TOP | Gravity.LEFT);
                    editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
                    // Multi-line behaviour depends on colItem.type, not inputType.
                    if (TextUtils.areTwoStringEqual(colItem.type, TYPE_TEXT_AREA)) {
                        editText.setSingleLine(false);
                        editText.setMaxLines(5);
                        // While a finger is down, the parent stops intercepting touches so this
                        // field of up to five lines can scroll its own text; ACTION_UP hands
                        // scrolling back. Returning false leaves normal handling to the EditText.
                        editText.setOnTouchListener((v, motionEvent) -> {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            final int action = motionEvent.getAction();
                            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                            return false;
                        });
                    } else {
                        editText.setSingleLine(true);
                    }
                    // Only number, email and password replace the multi-line input type set above.
                    if (TextUtils.areTwoStringEqual(colItem.inputType, TYPE_NUMBER)) {
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else if (TextUtils.areTwoStringEqual(colItem.inputType, TYPE_EMAIL)) {
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else if (TextUtils.areTwoStringEqual(colItem.inputType, TYPE_PASSWORD)) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Prefill order is the saved model, then _default, else nothing.
                    if (TextUtils.isValidValues(colItem.model)) {
                        editText.setText(colItem.model);
                    } else if (TextUtils.isValidValues(colItem._default)) {
                        editText.setText(colItem._default);
                    }
                    llParent.addView(floatLabeledEditText);
                    BFTableEditText BFTableEditText = new BFTableEditText();
                    BFTableEditText.setDataObj(colItem);
                    BFTableEditText.setEditText(editText);
                    itemViews.views.add(BFTableEditText);
                } else if (TextUtils.areTwoStrEqIgnore(colItem.inputType, TYPE_CHECKBOX)) {
                    TextView titleTv = FormBuilder.getTitleTextView(context);
                    titleTv.setText(colItem.title);
                    llParent.addView(titleTv);
                    LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    BFTableCheckboxGroup checkboxGroup = new BFTableCheckboxGroup();
                    checkboxGroup.setDataObj(colItem);
                    // A checkbox column with no options still gets an empty group wrapper, and
                    // saving leaves its options unchanged.
                    if ((colItem.component != null) && colItem.component.isValidOptionsObj()
                            && colItem.component.options.isOptionsListValid()) {
                        ArrayList<DynamicFormColComponentOptionListItem> optionList = colItem.component.options.getOptionsList();
                        for (DynamicFormColComponentOptionListItem item : optionList) {
                            CheckBox checkBox = new CheckBox(context);
                            checkBox.setText(item.text);
                            // Each box calls the score listener on click, but only when
                            // setParentLayout supplied one.
                            setClickForScoreUpdate(checkBox);
                            // Options without text get a bottom margin of spacing_7 instead of
                            // zero.
                            checkBoxParams.setMargins(0, 0, 0, TextUtils.isValidValues(item.text) ? 0 : getDimension(R.dimen.spacing_7));
                            checkBox.setLayoutParams(checkBoxParams);
                            BFTableCheckboxGroupItem group = new BFTableCheckboxGroupItem();
                            llParent.addView(checkBox);
                            if (item.hasInputField()) {
                                EditText editText = FormBuilder.getSimpleEditText(context, false);
                                // The option's text field is editable only while its box is
                                // ticked; both start from the saved model string.
                                checkBox.setOnCheckedChangeListener((compoundButton, b) -> editText.setEnabled(b));
                                llParent.addView(editText);
                                group.editText = editText;
                                editText.setEnabled(TextUtils.getBoolFromStr(item.model));
                            }
                            group.checkBox = checkBox;
                            group.data = item;
                            group.checkBox.setChecked(TextUtils.getBoolFromStr(item.model));
                            checkboxGroup.addCheckbox(group);
                        }
                    }
                    itemViews.views.add(checkboxGroup);
                } else if (TextUtils.areTwoStrEqIgnore(colItem.inputType, TYPE_DROPDOWN)) {
                    // Dropdown cells use a floating-label spinner with spacing_5 margins and a
                    // larger spacing_20 bottom margin.
                    View spinnerView = LayoutUtil.getLayoutInflater(context).inflate(R.layout.custom_spinner_layout, null, false);
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll.setMargins(getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_5), getDimension(R.dimen.spacing_5),
                            getDimension(R.dimen.spacing_20));
                    spinnerView.setLayoutParams(ll);
                    FloatLabeledEditText floatLabeledSpinner = (FloatLabeledEditText) spinnerView.findViewById(R.id.floatLabelSpinner);
                    MaterialSpinner spinner = floatLabeledSpinner.getSpinner();
                    floatLabeledSpinner.setHint(Util.getSpannedString(context, colItem.title, colItem.component.isRequired()));
                    BFTableDropDownList materialSpinner = new BFTableDropDownList();
                    materialSpinner.setCrossImage((ImageView) spinnerView.findViewById(R.id.imgDateCross));
                    // setSpinner and setCrossImage must precede setMaterialSpinner, which wires
                    // the clear icon and fills the list.
                    spinner.setFocusable(false);
                    materialSpinner.setDataObj(colItem);
                    materialSpinner.setSpinner(spinner);
                    materialSpinner.setMaterialSpinner();
                    llParent.addView(spinnerView);
                    itemViews.views.add(materialSpinner);
                } else {
                    // An unknown input type keeps its column through a wrapper with no EditText.
                    // Saving then returns the column as loaded, and validation passes.
                    BFTableEditText BFTableEditText = new BFTableEditText();
                    BFTableEditText.setDataObj(colItem);
                    itemViews.views.add(BFTableEditText);
                }
            }
        }
        return itemViews;
    }

    private int getDimension(int dimenId) {
        return Util.getDimension(fragmentAct, dimenId);
    }

    private void updateCrossImgForItems() {
        for (BFInputTableGroupItem views : options) {
            // Every row's cross is hidden while ListUtil.isSizeOne holds for the rows and shown
            // otherwise, so a lone row cannot be removed.
            views.imgCross.setVisibility(ListUtil.isSizeOne(options) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Replaces the button's click listener; nothing is attached when the view or the score
     * listener is missing.
     */
    private void setClickForScoreUpdate(Button inputView) {
        if ((inputView != null) && (updateComponentScoreListener != null)) {
            inputView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateComponentScoreListener.updateScore();
                }
            });
        }
    }

    @Override
    public int getScore() {
        // Adds, across all rows, the defaultScore of each ticked checkbox option. For example, a
        // base of 5 plus ticked options worth 2 and 3 gives 10. Options scoring 0, unticked boxes
        // and non-checkbox cells add nothing.
        int score = super.getScore();
        if (isValidOptionsList()) {
            for (BFInputTableGroupItem rowItem : getOptions()) {
                if (rowItem.isValidViews()) {
                    for (BFTableView view : rowItem.views) {
                        if (view instanceof BFTableCheckboxGroup) {
                            BFTableCheckboxGroup item = (BFTableCheckboxGroup) view;
                            if (item.isValidOptionsList()) {
                                for (BFTableCheckboxGroupItem item1 : item.getOptions()) {
                                    if ((item1.checkBox != null) && item1.checkBox.isChecked() &&
                                            (item1.data != null) && (item1.data.defaultScore != 0)) {
                                        score += item1.data.defaultScore;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return score;
    }
}
