/*
 * Turns saved dynamic form answers into plain note text framed by a dash separator, strips that
 * framed block back out of a manual note, and runs a searchable dialog for picking a form to fill
 * in. The dialog first calls loadDynamicFormsList, which fetches the form list once into the
 * DynamicFormListModel singleton, parses it on a background executor and reports back through a
 * single-use LoadApiListener. Picking a row opens AddEncDynamicFormFragment with a clone of that
 * form and closes the dialog. State shared across calls is the lazily built singleton, the open
 * dialog, the loading flags and the static last-request URL used to skip repeat requests;
 * onClearData drops the singleton.
 */
package fragments.dynamicForms;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.dynamicHistory.interfaces.DynamicFormSaveDataListener;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.dynamicForms.models.DynamicFormColComponentOptionListItem;
import fragments.dynamicForms.models.DynamicFormColumnItem;
import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormJsonDataModel;
import fragments.dynamicForms.models.DynamicFormOptionListItem;
import fragments.dynamicForms.models.DynamicFormProblemRowItem;
import fragments.dynamicForms.models.DynamicFormRowItem;
import fragments.dynamicForms.services.models.DynamicFormListModel;
import fragments.dynamicForms.services.models.TempDynamicFormListModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.models.ProviderNoteSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;
import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.dynamicFormsUtil.dynamicFormFieldModels.components.BFProblemsGroup;
import util.dynamicFormsUtil.dynamicFormFieldModels.components.inputTable.BFTableInputGroup;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceResponseAsStringListener;
import util.utilities.volley.ServiceUtil;

public class DynamicFormsUtil implements ClearAllModelsListener {

    /**
     * Separator that opens every block from getNoteTextFromJsonData and closes the text from
     * getNoteTextFromItemList. getManualTextExceptFormData searches for this exact string and
     * skips past it with its own fixed count, so that count must change whenever this string does.
     */
    public final static String DASH_LINE = "-----------------------------------------------------------------------";

    /**
     * Built on the first getInstance call and set back to null by onClearData, so the next
     * getInstance call returns a new object with cleared flags and no pending listener.
     */
    private static DynamicFormsUtil instance;

    public static String DIRECT_LIST = "DIRECT_LISTING";

    private static final String TAG = "DynamicFormsUtil::: ";
    /**
     * True while a list request is in flight. A second loadDynamicFormsList call during that time
     * only swaps the listener and the progress flag, then returns without sending another request.
     */
    private boolean isLoadingData = false;
    /**
     * Records whether the progress dialog was shown for the pending request, so the success and
     * error handlers dismiss it only in that case. A later caller overwrites this choice.
     */
    private boolean mLoadingWithProgress = false;

    /**
     * The one callback waiting for the list result. Each loading call replaces it, and
     * callDynamicFormListener clears it after calling it once, so only the most recent caller
     * hears the result.
     */
    private LoadApiListener mLoadDynamicFormListener;

    /**
     * The picker dialog currently built; while it is showing, showDynamicFormListDialog returns
     * without building another. dismissDialog sets it back to null.
     */
    private AlertDialog mDialog;

    public static DynamicFormsUtil getInstance() {
        if (instance == null) {
            instance = new DynamicFormsUtil();
        }
        return instance;
    }

    /**
     * Builds a new list holding each item's clone() result in the same order. A null or empty
     * input gives a new empty list, so callers never receive null.
     */
    public static ArrayList<DynamicHistoryFormItemModel> getClonedJsonDataForFormParentItem(ArrayList<DynamicHistoryFormItemModel> items) {
        if (ListUtil.isValidList(items)) {
            ArrayList<DynamicHistoryFormItemModel> newList = new ArrayList<>(items.size());
            for (DynamicHistoryFormItemModel item :
                    items) {
                newList.add(item.clone());
            }
            return newList;
        }
        return new ArrayList<>(0);
    }

    /**
     * Renders every form item with getNoteTextFromJsonData and joins the pieces with
     * Util.appendNewLine. Each piece starts with DASH_LINE, and a final DASH_LINE is appended
     * here, so the whole note block sits between a first and a last separator.
     * getManualTextExceptFormData depends on that layout when it cuts the block out.
     */
    public static String getNoteTextFromItemList(ArrayList<DynamicHistoryFormItemModel> items) {
        String result = "";
        if (ListUtil.isValidList(items)) {
            for (DynamicHistoryFormItemModel item :
                    items) {

                // Only screening forms, matched by formType ignoring case, are filtered by the
                // showResults flags; every other form type prints all of its visible elements.
                boolean checkShowResult = TextUtils.areTwoStrEqIgnore(item.formType, "screening");
                result = Util.appendNewLine(result) + getNoteTextFromJsonData(item.jsonData, TextUtils.getBoolFromStr(item.showResults), checkShowResult);
            }
        }
        // Nothing is added for an empty result. Otherwise the text is trimmed and wrapped as a
        // leading NEW_LINE, the text, NEW_LINE, DASH_LINE, NEW_LINE.
        if (TextUtils.isValidValues(result)) {
            result = Constants.NEW_LINE + result.trim() + Constants.NEW_LINE + DASH_LINE + Constants.NEW_LINE;
        }
        return result;
    }

    /**
     * Walks every element of every data model in order and writes one block per answered element,
     * with blocks separated by a blank line through appendDoubleNewLine. The renderer is picked by
     * elementType (checkbox, radio, ui-select, select) or by type (radio_pair, problems,
     * input_table), checked in that order; any other element prints its label and model string. An
     * element whose elementType is checkbox or radio is therefore handled there even if its type
     * says otherwise. The result starts with DASH_LINE when it is not empty.
     */
    public static String getNoteTextFromJsonData(ArrayList<DynamicFormJsonDataModel> jsonData, boolean showResults, boolean checkShowResult) {

        String result = "";

        if (ListUtil.isValidList(jsonData)) {
            for (DynamicFormJsonDataModel dataModel :
                    jsonData) {
                if (dataModel.isValidElementsList()) {

                    for (DynamicFormElementModel elementModel :
                            dataModel.getElements()) {

                        // Hidden elements never reach the note.
                        if (!elementModel.isElementHidden()) {
                            // When checkShowResult is false every visible element passes; when it
                            // is true both the form's showResults and the element's own flag must
                            // be set.
                            if (!checkShowResult || (showResults && elementModel.isShowResult())) {

                                // Reset for each element; only the problems and input_table
                                // branches fill it.
                                String existingResult = "";

                                String field_type = elementModel.getElementType();

                                String type = elementModel.getType();

                                // The starred label is written once, before the first checked
                                // option, and checked option texts are joined with
                                // appendStrCommaSpace. For example, label Pain with options A and
                                // B both checked gives the starred label, a line break because
                                // there are two options, then A and B joined by a comma. Unchecked
                                // options add nothing.
                                if (TextUtils.areTwoStringEqual(field_type, "checkbox")) {
                                    if (elementModel.isValidOptionList()) {
                                        String finalTextToAdd = "";
                                        String activeText = "";
                                        boolean anyCheckboxSelected = false;
                                        for (DynamicFormOptionListItem item : elementModel.getOptionsList()) {
                                            boolean value = TextUtils.getBoolFromStr(item.model);
                                            if (value) {
                                                if (!anyCheckboxSelected) {
                                                    finalTextToAdd = putAsteriskAround(elementModel.getLabel());
                                                    // With exactly one option the label stays on the
                                                    // same line as that option's text; with more options
                                                    // a line break follows the label.
                                                    if (ListUtil.isSizeOne(elementModel.getOptionsList())) {

                                                    } else {
                                                        finalTextToAdd = Util.appendNewLine(finalTextToAdd);
                                                    }
                                                    anyCheckboxSelected = true;
                                                }
                                                String text = item.text;
                                                activeText = Util.appendStrCommaSpace(activeText) + text;

                                                // An option's free-text value is added in
                                                // parentheses after its text, only when the option
                                                // has a text field and the value is not blank.
                                                if (item.hasTextField()) {
                                                    if (TextUtils.isValidValues(item.textboxVal)) {
                                                        activeText = Util.appendStrSpace(activeText) + "(" + item.textboxVal + ")";
                                                    }
                                                }
                                            }
                                        }
                                        // If no option is checked both parts are empty and the
                                        // element adds nothing to the result.
                                        finalTextToAdd = finalTextToAdd + activeText;
                                        if (TextUtils.isValidValues(finalTextToAdd)) {
                                            result = appendDoubleNewLine(result) + finalTextToAdd;
                                        }
                                    }
                                } else if (TextUtils.areTwoStringEqual(field_type, "radio")) {
                                    // Same idea as checkbox, but the label and the chosen option
                                    // text share one line joined by appendStrSpace. Options with a
                                    // blank model are skipped before their value is read.
                                    if (elementModel.isValidOptionList()) {
                                        String activeText = "";
                                        boolean anyRadioSelected = false;
                                        for (DynamicFormOptionListItem item : elementModel.getOptionsList()) {
                                            boolean value = false;
                                            if (TextUtils.isValidValues(item.model)) {
                                                value = TextUtils.getBoolFromStr(item.model);
                                                if (value) {
                                                    if (!anyRadioSelected) {
                                                        activeText = putAsteriskAround(elementModel.getLabel());
                                                        anyRadioSelected = true;
                                                    }
                                                    String text = item.text;
                                                    activeText = Util.appendStrSpace(activeText) + text;

                                                    if (item.hasTextField()) {
                                                        if (TextUtils.isValidValues(item.textboxVal)) {
                                                            activeText = Util.appendStrSpace(activeText) + "(" + item.textboxVal + ")";
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        if (TextUtils.isValidValues(activeText)) {
                                            result = appendDoubleNewLine(result) + activeText;
                                        }
                                    }
                                } else if (TextUtils.areTwoStringEqual(type, "radio_pair")) {
                                    // Each row's model holds a column value, and
                                    // getSelectedTitleFromColumnVal turns it into that column's
                                    // title. A row is written only when both its text and the
                                    // title are present: the row text on one line and the chosen
                                    // title on the next, all under one starred label.
                                    if (elementModel.isValidOptionObject()) {
                                        if (elementModel.getOptionsObj().isValidRowsList()) {
                                            String activeText = "";
                                            boolean anyTypeSelected = false;
                                            for (DynamicFormRowItem item : elementModel.getOptionsObj().getRowItems()) {
                                                String selItemIfAny = "";
                                                if (TextUtils.isValidValues(item.model)) {
                                                    String selTitle = item.getSelectedTitleFromColumnVal(item.model);
                                                    if (TextUtils.isValidValues(item.text, selTitle)) {
                                                        if (!anyTypeSelected) {
                                                            activeText = putAsteriskAround(elementModel.getLabel());
                                                            anyTypeSelected = true;
                                                        }

                                                        selItemIfAny = Util.appendNewLine(item.text) + selTitle;
                                                    }
                                                }
                                                if (TextUtils.isValidValues(selItemIfAny)) {
                                                    activeText = Util.appendNewLine(activeText) + selItemIfAny;
                                                }
                                            }
                                            if (TextUtils.isValidValues(activeText)) {
                                                result = appendDoubleNewLine(result) + activeText;
                                            }
                                        }
                                    }
                                } else if (TextUtils.areTwoStringEqual(field_type, "ui-select")) {
                                    // Options come from the element's model rather than its option
                                    // list. The starred label goes on its own line, followed by
                                    // the options' toString values joined by commas.
                                    if (ListUtil.isValidList(elementModel.getOptionsFromModel())) {
                                        String text = Util.appendNewLine(putAsteriskAround(elementModel.getLabel()));
                                        String activeText = "";
                                        for (DynamicFormOptionListItem listItem : elementModel.getOptionsFromModel()) {
                                            String title = listItem.toString();
                                            activeText = Util.appendStrCommaSpace(activeText) + title;
                                        }
                                        text = text + activeText;
                                        if (TextUtils.isValidValues(text)) {
                                            result = appendDoubleNewLine(result) + text;
                                        }
                                    }
                                } else if (TextUtils.areTwoStringEqual(field_type, "select")) {
                                    // The model string is the id of the chosen option, looked up
                                    // with DataUtil.getObjById. An empty id or an id with no
                                    // matching option adds nothing; a match gives the starred
                                    // label followed by that option's toString.
                                    String optionText = "";

                                    String idSelected = elementModel.getModelString();
                                    if (TextUtils.isValidValues(idSelected)) {
                                        if (elementModel.isValidOptionList()) {
                                            DynamicFormOptionListItem listItem = (DynamicFormOptionListItem) DataUtil.getObjById(elementModel.getOptionsList(), idSelected);
                                            if (listItem != null) {
                                                String title = "";
                                                String text = putAsteriskAround(elementModel.getLabel());
                                                title = Util.appendStrSpace(text) + listItem;

                                                optionText = title;
                                            }
                                        }
                                    }

                                    if (TextUtils.isValidValues(optionText)) {
                                        result = appendDoubleNewLine(result) + optionText;
                                    }
                                } else if (TextUtils.areTwoStrEqIgnore(type, "problems")) {
                                    if (elementModel.isValidOptionObject()) {
                                        if (elementModel.getOptionsObj().isValidRowsList()) {
                                            // With one row the destination itself is wrapped in
                                            // asterisks and no label is written; with several rows
                                            // the label heads the block.
                                            boolean onlyOneRowAdded = ListUtil.isSizeOne(elementModel.getOptionsObj().getRowItemsForProblems());

                                            // problemItem keeps growing across rows; the label is re-set each row when there are several
                                            String problemItem = "";
                                            // Trace with two rows, Asthma with status Active and
                                            // then Flu: after row 1 the block is the label plus
                                            // the Asthma lines; at row 2 it is reset to the label
                                            // and the whole grown problemItem is added, so the
                                            // final block lists Asthma, Active and Flu once each
                                            // under one label.
                                            for (ArrayList<DynamicFormProblemRowItem> row :
                                                    elementModel.getOptionsObj().getRowItemsForProblems()) {
                                                // Each row is a list of cells read by key with
                                                // BFProblemsGroup.getModelString.
                                                String destination = BFProblemsGroup.getModelString(row, "destination");
                                                String code = BFProblemsGroup.getModelString(row, "code");
                                                String status = BFProblemsGroup.getModelString(row, "status");

                                                if (!onlyOneRowAdded) {
                                                    existingResult = putAsteriskAround(elementModel.getLabel());
                                                }
                                                if (TextUtils.isValidValues(destination)) {
                                                    problemItem = Util.appendNewLine(problemItem) + (onlyOneRowAdded ? "*" : "") + destination + (onlyOneRowAdded ? "*" : "");
                                                    // A code is printed only under a destination that is
                                                    // present, and only when the options object has
                                                    // showProblemCode turned on.
                                                    if (TextUtils.isValidValues(code)) {

                                                        if (elementModel.getOptionsObj().showProblemCode()) {
                                                            problemItem = Util.appendNewLine(problemItem) + "Code" + Constants.COLON_SPACE + code;
                                                        }
                                                    }
                                                }
                                                // Status is printed whether or not the row has a
                                                // destination.
                                                if (TextUtils.isValidValues(status)) {
                                                    problemItem = Util.appendNewLine(problemItem) + "Status" + Constants.COLON_SPACE + status;
                                                }

                                                if (TextUtils.isValidValues(problemItem)) {
                                                    existingResult = Util.appendNewLine(existingResult) + problemItem + Constants.NEW_LINE;
                                                }
                                            }

                                            // trim drops the NEW_LINE that the loop leaves after
                                            // the last row.
                                            if (TextUtils.isValidValues(existingResult)) {
                                                result = appendDoubleNewLine(result) + existingResult.trim();
                                            }
                                        }
                                    }
                                } else if (TextUtils.areTwoStrEqIgnore(type, "input_table")) {
                                    // A table needs an options object with both rows and columns;
                                    // otherwise the element adds nothing.
                                    if (elementModel.getOptionsObj() == null || !elementModel.getOptionsObj().isValidRowsList() || !elementModel.getOptionsObj().isValidColumnsList()) {
                                        existingResult = "";
                                    } else {
                                        // Output goes column by column: for each header column,
                                        // the cell with the same key is taken from every row and
                                        // the values are joined by commas. For example, column
                                        // Dose with rows 5 and 10 gives the line "Dose: " followed
                                        // by a line reading 5, 10.
                                        for (DynamicFormColumnItem columnItem :
                                                elementModel.getOptionsObj().columnItems) {
                                            String columnItemStr = columnItem.title + Constants.COLON_SPACE;

                                            String filledData = "";
                                            for (DynamicFormRowItem rowItem :
                                                    elementModel.getOptionsObj().getRowItems()) {
                                                if (ListUtil.isValidList(rowItem.columns)) {
                                                    for (DynamicFormColumnItem formItem :
                                                            rowItem.columns) {
                                                        if (TextUtils.areTwoStringEqual(columnItem.key, formItem.key)) {

                                                            String inputType = formItem.inputType;
                                                            String filledItem = "";
                                                            // Text-like input types print their model value as
                                                            // it is.
                                                            if (TextUtils.areTwoStringEqualIgnoreCase(inputType,
                                                                    BFTableInputGroup.TYPE_TEXT,
                                                                    BFTableInputGroup.TYPE_NUMBER,
                                                                    BFTableInputGroup.TYPE_EMAIL,
                                                                    BFTableInputGroup.TYPE_TEXT_AREA,
                                                                    BFTableInputGroup.TYPE_PASSWORD)) {
                                                                filledItem = formItem.model;
                                                            } else if (TextUtils.areTwoStrEqIgnore(inputType, BFTableInputGroup.TYPE_CHECKBOX)) {

                                                                String text = "";
                                                                for (DynamicFormColComponentOptionListItem opItem :
                                                                        formItem.getOptionsList()) {
                                                                    String modelStr = opItem.model;
                                                                    String tempText = "";
                                                                    if (TextUtils.getBoolFromStr(modelStr)) {
                                                                        tempText = opItem.text + Constants.COLON_SPACE + "true";
                                                                        if (opItem.hasInputField()) {
                                                                            if (TextUtils.isValidValues(opItem.textboxVal)) {
                                                                                tempText = tempText + "(" + opItem.textboxVal + ")";
                                                                            }
                                                                        }
                                                                    }
                                                                    if (TextUtils.isValidValues(tempText)) {
                                                                        text = Util.appendStrCommaSpace(text) + tempText;
                                                                    }
                                                                }
                                                                filledItem = text;
                                                            } else if (TextUtils.areTwoStrEqIgnore(inputType, BFTableInputGroup.TYPE_DROPDOWN)) {
                                                                if (formItem.component != null
                                                                        && formItem.component.isValidOptionsObj()
                                                                        && formItem.component.options.isOptionsListValid()) {
                                                                    String selOpItemText = "";
                                                                    for (DynamicFormColComponentOptionListItem opItem :
                                                                            formItem.component.options.getOptionsList()) {
                                                                        if (TextUtils.areTwoStringEqual(opItem.id, formItem.model)) {
                                                                            selOpItemText = opItem.title;
                                                                        }
                                                                    }
                                                                    if (!TextUtils.isValidValues(selOpItemText)) {
                                                                        selOpItemText = formItem.model;

                                                                    }
                                                                    filledItem = selOpItemText;
                                                                } else {
                                                                    filledItem = formItem.model;
                                                                }
                                                            }

                                                            if (TextUtils.isValidValues(filledItem)) {
                                                                filledData = Util.appendStrCommaSpace(filledData) + filledItem;
                                                            }
                                                        }
                                                    }
                                                }
                                                // A column whose cells are all blank is left out,
                                                // header included.
                                                if (TextUtils.isValidValues(columnItemStr, filledData)) {
                                                    existingResult = Util.appendNewLine(existingResult) + columnItemStr;

                                                    existingResult = Util.appendNewLine(existingResult) + filledData;
                                                }
                                            }
                                        }
                                    }

                                    if (TextUtils.isValidValues(existingResult)) {
                                        result = appendDoubleNewLine(result) + existingResult.trim();
                                    }

                                } else {
                                    // The fallback branch needs both a label and a model string.
                                    if (TextUtils.isValidValues(elementModel.getLabel(), elementModel.getModelString())) {
                                        result = appendDoubleNewLine(result) + putAsteriskAround(elementModel.getLabel()) + elementModel.getModelString();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        // The leading separator lets getNoteTextFromItemList chain blocks that each start with
        // DASH_LINE.
        if (TextUtils.isValidValues(result)) {
            result = DASH_LINE + Constants.NEW_LINE + result;
        }
        return result;
    }

    /**
     * Adds two NEW_LINEs only when the input is not empty, so the first block of a result gets no
     * blank lines before it.
     */
    public static String appendDoubleNewLine(String str) {
        String newStr = "" + str;
        return newStr + (newStr.length() > 0 ? Constants.NEW_LINE + Constants.NEW_LINE : "");
    }

    /**
     * Gives "*Pain* " for Pain, with a trailing space so the value can follow directly; a blank
     * label gives an empty string, so no stray asterisks appear.
     */
    public static String putAsteriskAround(String str) {
        if (!TextUtils.isValidValues(str)) {
            return "";
        }

        return "*" + str + "* ";
    }

    /**
     * Removes everything from the first DASH_LINE through the end of the last DASH_LINE, which is
     * the generated form block, and keeps the rest of the manually typed note. For example, "Hi",
     * a newline, a dash line, a newline, "form", a newline, a dash line and a newline becomes "Hi"
     * after the cut and the trim. When there is only one separator, start and the last index are
     * the same and only that line is removed.
     */
    public static String getManualTextExceptFormData(String manualNoteText) {

        String text = "" + manualNoteText;

        if (TextUtils.isValidValues(text) && text.contains(DASH_LINE)) {
            int start = text.indexOf(DASH_LINE);
            int end = text.lastIndexOf(DASH_LINE);
            if (end != -1) {
                // Moves end past the closing separator so that it is removed as well; this count
                // must stay equal to the separator's length.
                int dashLength = 71;
                end += dashLength;
            }

            // The bounds check keeps StringBuilder.replace from receiving an end past the text.
            if (start != -1 && end != -1 && start <= end && end <= text.length()) {
                StringBuilder txtBuilder = new StringBuilder(text);
                txtBuilder.replace(start, end, "");
                text = txtBuilder.toString();
            }
        }
        return text.trim();
    }

    /**
     * Loads the form list, reusing the cache when it is valid and showing progress otherwise, and
     * builds the picker only once the load succeeds; a failure shows the service message in an
     * error dialog. The picker has two tabs: saved forms come from the section's noteJson, and
     * linked forms come from the cached list for the section's slug. The search box and the tab
     * buttons both rebuild the list through getData and setAdapterForForms.
     */
    public void showDynamicFormListDialog(final FragmentActivity activity, final String ageInDays, final ProviderNoteSection providerNoteSection, final DynamicFormSaveDataListener formSaveDataListener) {

        LoadApiListener loadApiListener = isLoaded -> {
            if (isLoaded) {
                // The section slug is used as the service name for the list lookup, the opened
                // fragment and the socket unlock; with no section it is empty.
                final String serviceName = providerNoteSection != null ? providerNoteSection.slug : "";

                // Stops a second picker from opening while one is already showing.
                if (mDialog != null && mDialog.isShowing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_add_dynamic_history, null);
                builder.setView(dialogView);

                mDialog = builder.create();

                AQuery aq = new AQuery(activity, dialogView);

                EditText etSearch = Util.getFloatingLabelInput(aq, "Search Form Type min. 3 characters", R.id.et_search, 0, false);
                ImageView crossImg = Util.getCrossImage(aq, R.id.et_search);

                // The cross icon only clears the text; the text watcher below then hides the icon
                // and rebuilds the list.
                crossImg.setOnClickListener(view -> {
                    etSearch.setText("");
                });

                RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aq);

                // Each tab click rebuilds the list for that tab using whatever search text is
                // currently entered.
                View.OnClickListener listener = v -> {
                    switch (v.getId()) {
                        case R.id.rb_form_saved:
                            setAdapterForForms(activity, formSaveDataListener, serviceName, aq, getData(true, providerNoteSection, TextUtils.getFieldText(etSearch)), recyclerView);
                            break;
                        case R.id.rb_form_linked:
                            setAdapterForForms(activity, formSaveDataListener, serviceName, aq, getData(false, providerNoteSection, TextUtils.getFieldText(etSearch)), recyclerView);
                            break;
                    }
                };

                RadioButton rbSaved = ListItemUtil.getRadioBtn(dialogView, R.id.rb_form_saved);
                RadioButton rbLinked = ListItemUtil.getRadioBtn(dialogView, R.id.rb_form_linked);

                rbSaved.setOnClickListener(listener);
                rbLinked.setOnClickListener(listener);

                // With no section there are no saved forms, so the linked tab is forced and the
                // tab selector is hidden. A section with no saved note JSON but with linked forms
                // for its slug also opens on the linked tab.
                if (providerNoteSection == null && !TextUtils.isValidValues(serviceName)) {
                    rbLinked.setChecked(true);

                    aq.id(R.id.seg_unit_type).gone();
                } else if (providerNoteSection != null && !ListUtil.isValidList(providerNoteSection.noteJson) && DynamicFormListModel.getInstance().isValidData(serviceName)) {
                    rbLinked.setChecked(true);
                }

                // The first list shown follows whichever tab is checked at this point.
                setAdapterForForms(activity, formSaveDataListener, serviceName, aq, getData(rbSaved.isChecked(), providerNoteSection, TextUtils.getFieldText(etSearch)), recyclerView);

                // dismiss, unlike cancel, does not run the cancel listener set below, so closing
                // through this icon does not call unLockSec.
                aq.id(R.id.img_cross).clicked(view -> dismissDialog());

                etSearch.addTextChangedListener(new InputTextWatcher() {

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String str = editable.toString();

                        if (TextUtils.isValidValues(str)) {
                            crossImg.setVisibility(View.VISIBLE);
                        } else {
                            crossImg.setVisibility(View.GONE);
                        }

                        setAdapterForForms(activity, formSaveDataListener, serviceName, aq, getData(rbSaved.isChecked(), providerNoteSection, str), recyclerView);
                    }
                });

                // Runs on back press or an outside touch, which is enabled below, and releases the
                // section lock for the current encounter.
                mDialog.setOnCancelListener(dialog -> {
                    SocketUtil.getInstance().unLockSec(EncounterUtil.encounterId, serviceName, "", false);
                });

                mDialog.setCanceledOnTouchOutside(true);

                // The dialog window is sized to 90% of the screen width and 85% of its height
                // before it is shown.
                ViewScaler scaler = new ViewScaler(activity);
                int width = scaler.getPixelsFromPercentageOfWidth(90f);
                int height = scaler.getPixelsFromPercentageOfHeight(85f);

                mDialog.getWindow().setLayout(width, height);

                DialogUtil.show(mDialog, activity);

            } else {
                DialogUtil.showStaticInfoDialog(activity, "Error", ServiceUtil.getServiceMsg(DynamicFormListModel.getInstance().getMsg()));
            }
        };

        // isForceLoad is false, so a valid cached list calls the listener right away without a
        // request.
        loadDynamicFormsList(activity, ageInDays, false, true, loadApiListener);
    }

    /**
     * Saved mode returns clones of the section's noteJson, or an empty list when there is none;
     * linked mode returns the cached forms for the section's slug, using an empty slug when there
     * is no section. A search text keeps only items whose title contains it, ignoring case.
     */
    private ArrayList<DynamicHistoryFormItemModel> getData(boolean saved, ProviderNoteSection providerNoteSection, String searchText) {
        ArrayList<DynamicHistoryFormItemModel> items = new ArrayList<>();

        if (saved) {
            if (providerNoteSection != null && ListUtil.isValidList(providerNoteSection.noteJson)) {
                items = getClonedJsonDataForFormParentItem(providerNoteSection.noteJson);
            }
        } else {
            items = DynamicFormListModel.getInstance().getData(providerNoteSection != null ? providerNoteSection.slug : "");
        }

        if (TextUtils.isValidValues(searchText)) {
            items = (ArrayList<DynamicHistoryFormItemModel>) items.stream().filter(item -> TextUtils.containsAnyCase(item.title, searchText)).collect(Collectors.toList());
        }

        return items;
    }

    /**
     * A non-empty list gets a fresh adapter and a cleared empty-view text; an empty list removes
     * the adapter and shows "No records found.".
     */
    private void setAdapterForForms(FragmentActivity activity, DynamicFormSaveDataListener formSaveDataListener, String serviceName, AQuery aq, ArrayList<DynamicHistoryFormItemModel> items, RecyclerView recyclerView) {

        if (ListUtil.isValidList(items)) {
            recyclerView.setAdapter(new RecyclerViewAdapter<DynamicHistoryFormItemModel>(items) {

                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View rowView = ListItemUtil.getInflatedLayout(activity, R.layout.add_dynamic_history_list_item, parent);
                    return new AddDynamicHistoryOptionItemViewHolder(rowView);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder viewHolder, DynamicHistoryFormItemModel dto) {

                    final AddDynamicHistoryOptionItemViewHolder holder = (AddDynamicHistoryOptionItemViewHolder) viewHolder;

                    holder.tvTitle.setText(TextUtils.getFormatText(dto.title));

                    String specialities = dto.getSpecialityText();
                    // Forms with no specialities still show this line, using fixed text.
                    String str = TextUtils.isValidValues(specialities) ? specialities : "Specialties not attached";
                    setTwoColorText(holder.tvSpeciality, "Speciality", str);

                    // setTwoColorText hides this row when there is no updater name.
                    setTwoColorText(holder.tvUpdateBy, "Updated by ", dto.updatedByName);

                    // The update time row is hidden when there is no timestamp.
                    if (TextUtils.isValidValues(dto.updated)) {
                        String updateTimeStr = DateTimeUtil.getDisplayDateTimeFAMPM(dto.updated);
                        holder.tvUpdate.setText("Updated at " + updateTimeStr);
                        holder.tvUpdate.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvUpdate.setVisibility(View.GONE);
                    }

                    holder.itemView.setOnClickListener(v -> {
                        // The fragment receives the clone() result rather than the adapter's item.
                        // The keyboard is hidden before the fragment replaces the current screen,
                        // and the picker is closed afterwards.
                        DynamicHistoryFormItemModel formItem = dto.clone();

                        KeyBoardUtil.hideKeyboardView(holder.itemView);
                        AddEncDynamicFormFragment formFragment = AddEncDynamicFormFragment.newInstance(serviceName, formItem);
                        formFragment.setDynamicFormSaveDataListener(formSaveDataListener);
                        BaseActivity.replaceFragmentByTag(activity, formFragment);
                        dismissDialog();
                    });
                }
            });

            RecyclerViewUtil.setRecyclerSetting(activity, recyclerView);
            Util.setRecyclerViewEmptyViewText(aq, R.id.customListTopLayout, "");
        } else {
            recyclerView.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(aq, R.id.customListTopLayout, "No records found.");
        }
    }

    /**
     * Clearing mDialog lets the next showDynamicFormListDialog build a new dialog; calling this
     * with no dialog does nothing.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Drops the shared instance, so the next getInstance call starts with no pending listener or
     * loading flags. A request already in flight still reports to the old object.
     */
    @Override
    public boolean onClearData() {
        instance = null;
        return false;
    }

    /**
     * Holds the four text views of one picker row, looked up once when the row is inflated.
     */
    private static class AddDynamicHistoryOptionItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSpeciality, tvUpdateBy, tvUpdate;

        AddDynamicHistoryOptionItemViewHolder(View view) {
            super(view);

            tvTitle = ListItemUtil.getTV(view, R.id.dh_title);
            tvSpeciality = ListItemUtil.getTV(view, R.id.dh_speciality);
            tvUpdateBy = ListItemUtil.getTV(view, R.id.dh_updated_by);
            tvUpdate = ListItemUtil.getTV(view, R.id.dh_updated);
        }
    }

    /**
     * Last list URL requested. loadDynamicFormsList returns early when the new URL equals this
     * one, ignoring case, so a repeated token, age and time zone sends no second request.
     */
    public static String sDynamicFormUrl = "";

    /**
     * Hides the view when the right-hand text is blank; otherwise shows both parts as HTML from
     * getDifferentColorTextColon. A null view is ignored.
     */
    public static void setTwoColorText(TextView tv, String leftText, String rightText) {
        if (tv != null) {
            if (TextUtils.isValidValues(rightText)) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(leftText, rightText)));
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public static String sDynamicScFormUrl = "";

    /**
     * Fetches the form list unless a valid cached copy exists and isForceLoad is false, in which
     * case the listener gets the cache state at once. The listener and progress flag are stored
     * before the in-flight and same-URL checks, so a concurrent caller replaces the earlier
     * listener and only the latest one is called. The response is parsed on a background executor;
     * on success the singleton list is replaced and the listener is called with the response
     * code's validity.
     */
    public void loadDynamicFormsList(FragmentActivity activity, String ageInDays, boolean isForceLoad, boolean withProgress, LoadApiListener loadDynamicFormListener) {
        if (activity == null) {
            return;
        }

        // An empty key asks whether any cached form data is valid, not the data for one section.
        if (isForceLoad || !DynamicFormListModel.getInstance().isValidData("")) {
            this.mLoadDynamicFormListener = loadDynamicFormListener;

            if (withProgress) {
                ServiceProgressDialog.showDialog(activity);
            }
            this.mLoadingWithProgress = withProgress;

            if (isLoadingData) {
                return;
            }

            // The URL is built from the user token and the age in days, then
            // BaseService.getTimeZoneOffSet adds the time zone offset before the same-URL check.
            String url = String.format(Urls.getDynamicFormsListUrl(), AppData.getUserToken(), ageInDays);
            url = BaseService.getTimeZoneOffSet(url);

            if (TextUtils.areTwoStrEqIgnore(url, sDynamicFormUrl)) {
                return;
            }
            sDynamicFormUrl = url;

            // Set only after the URL checks pass, so the early returns above never leave it true.
            isLoadingData = true;

            ServiceUtil.getInstance().callServiceAsString(url, url, new ServiceResponseAsStringListener() {
                @Override
                public void setSuccessResult(String jsonResult) {

                    // Flags are cleared before parsing, so another load can start while this
                    // response is still being parsed.
                    isLoadingData = false;
                    if (mLoadingWithProgress) {
                        ServiceProgressDialog.dismissDialog();
                    }
                    mLoadingWithProgress = false;

                    Logger.log(TAG + " loadDynamicFormsList setSuccessResult");

                    if (jsonResult != null) {
                        // Parsing runs on a new single-thread executor, so callDynamicFormListener
                        // and the listener it calls run on that thread rather than the caller's.
                        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                        executor.execute(() -> {
                            try {
                                // The fast path parses the whole response only when the text
                                // contains a list-valued json_data field.
                                boolean isListPresent = jsonResult.contains("json_data\":[");

                                if (isListPresent) {
                                    DynamicFormListModel responseModel = GsonUtil.getGson().fromJson(jsonResult, DynamicFormListModel.class);
                                    DynamicFormListModel.getInstance().setList(responseModel);

                                    if (DynamicFormListModel.getInstance().response != null) {
                                        final boolean success = ServiceUtil.isValidCode(DynamicFormListModel.getInstance().response.code);
                                        callDynamicFormListener(success);
                                    }
                                }
                                executor.shutdown();

                            } catch (Exception e) {
                                Logger.logException(e);
                                // Fall back to parsing the forms one by one, skipping those that fail
                                try {
                                    // The fallback keeps each form as a raw object, turns it back
                                    // into a JSON string and parses it alone, so one bad form does
                                    // not discard the rest.
                                    TempDynamicFormListModel responseModel = GsonUtil.getGson().fromJson(jsonResult, TempDynamicFormListModel.class);
                                    if (responseModel.response != null && ListUtil.isValidList(responseModel.response.data)) {

                                        // initResponse prepares the singleton's response, and its
                                        // code, message and data are then copied from the raw
                                        // parse.
                                        DynamicFormListModel.getInstance().initResponse();

                                        DynamicFormListModel.getInstance().response.code = responseModel.response.code;
                                        DynamicFormListModel.getInstance().response.message = responseModel.response.message;

                                        DynamicFormListModel.getInstance().response.data = new ArrayList<>(responseModel.response.data.size());

                                        Iterator<Object> iterator = responseModel.response.data.iterator();
                                        while (iterator.hasNext()) {
                                            Object object = iterator.next();
                                            String jsonStr = GsonUtil.getStrFromObj(object);
                                            try {
                                                // Forms whose json_data starts with a nested array
                                                // are skipped without being parsed; forms that throw
                                                // while parsing are removed from the raw list.
                                                boolean isListPresent = !jsonStr.contains("json_data\":[[");

                                                if (isListPresent) {
                                                    DynamicHistoryFormItemModel dynamicFormsFormParentItem = GsonUtil.getGson().fromJson(jsonStr, DynamicHistoryFormItemModel.class);
                                                    DynamicFormListModel.getInstance().response.data.add(dynamicFormsFormParentItem);
                                                }
                                            } catch (Exception ex) {
                                                iterator.remove();
                                            }
                                        }

                                        // Success needs a valid response code and at least one raw
                                        // form left after bad ones were removed.
                                        final boolean success = ServiceUtil.isValidCode(DynamicFormListModel.getInstance().response.code) && ListUtil.isValidList(responseModel.response.data);
                                        callDynamicFormListener(success);

                                        return;
                                    } else {
                                        callDynamicFormListener(false);
                                    }
                                } catch (Exception ex) {

                                }
                                // callDynamicFormListener clears the listener after its first
                                // call, so this call does nothing when the else branch above has
                                // already reported false.
                                callDynamicFormListener(false);

                                executor.shutdown();
                            }
                        });
                    } else {
                        // A null body is reported as a failed load.
                        callDynamicFormListener(false);
                    }
                }

                @Override
                public void setErrorResult(String errorMessage) {

                    // On a request error the in-flight flag is cleared, the progress dialog is
                    // dismissed if this request showed it, and the listener is told the load
                    // failed.
                    isLoadingData = false;

                    Logger.log(TAG + " loadDynamicFormsList setErrorResult " + errorMessage);

                    if (mLoadingWithProgress) {
                        ServiceProgressDialog.dismissDialog();
                    }
                    mLoadingWithProgress = false;

                    callDynamicFormListener(false);
                }
            });
        } else if (loadDynamicFormListener != null) {
            // Cached data path: no request is made and no progress dialog is shown.
            loadDynamicFormListener.onLoadData(DynamicFormListModel.getInstance().isValidData(""));
        }
    }

    /**
     * Calls the pending listener once and then forgets it, so repeated calls for the same request
     * have no effect.
     */
    private void callDynamicFormListener(boolean success) {
        if (mLoadDynamicFormListener != null) {
            mLoadDynamicFormListener.onLoadData(success);
            mLoadDynamicFormListener = null;
        }
    }

}
