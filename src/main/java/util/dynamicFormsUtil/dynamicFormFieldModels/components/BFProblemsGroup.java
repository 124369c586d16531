/*
 * Builds a growing list of problem rows, each an inflated layout with a diagnosis autocomplete fed
 * by an ICD search, a read-only code field and a status spinner. createProbItemView builds one row
 * from a three-entry list of name/model pairs, addProblemItemView registers it in options, and the
 * caller adds its view to llParent; the add-more click does all three. fragmentAct and llParent
 * must be set before the add-more link or a row's cross is tapped, because those listeners read
 * them. On save, updateModelValues has every row write its current values into its own list and
 * stores those lists as the element's rows data. A row's remove cross is hidden whenever it is the
 * only row.
 */
package util.dynamicFormsUtil.dynamicFormFieldModels.components;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormProblemRowItem;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class BFProblemsGroup extends BFView {
    public static final String DX_TITLE = "Dx";
    public static final String CODE_TITLE = "Code";
    public static final String STATUS_TITLE = "Status";

    public static final String DESTINATION = "destination";
    public static final String CODE_NAME = "code";
    public static final String STATUS_NAME = "status";

    private TextView addMoreTv;
    // Fixed choices for every row's status spinner, in display order; a stored status is handed to
    // setSpinnerDefaultData when a row is rebuilt.
    public ArrayList<String> STATUS_LIST = new ArrayList<String>() {{
        add("Unassigned");
        add("Resolved");
        add("Improved");
        add("Status Quo");
        add("Worse");
        add("Pending Followup");
        add("Erroneous");
    }};
    // Read by the add-more listener to inflate rows, so it must be set before that link can be
    // clicked.
    public FragmentActivity fragmentAct;

    // Container that shows the rows; the add-more and cross listeners add and remove row views
    // here directly.
    public LinearLayout llParent;

    // Rows in the order they were added; this order decides the order of the saved rows and
    // whether crosses are shown.
    private ArrayList<BFProblemsGroupItem> options = new ArrayList<>();

    // Passing null leaves no listener attached; otherwise each click appends one empty row to both
    // options and llParent.
    public void setAddMoreTv(TextView addMoreTv) {
        this.addMoreTv = addMoreTv;
        if (this.addMoreTv != null) {
            this.addMoreTv.setOnClickListener(v -> {
                // A fresh prototype is built on each click, so no two rows share the same model
                // entries.
                BFProblemsGroupItem probGroupItem = createProbItemView(fragmentAct, getPrototypeItem());
                // Null comes back when fragmentAct has not been set, and then nothing is added.
                if (probGroupItem != null) {
                    addProblemItemView(probGroupItem);
                    llParent.addView(probGroupItem.itemView);
                }
            });
        }
    }

    // Null items are ignored; after an add, cross visibility is recomputed for all rows, so going
    // from one row to two reveals the first row's cross.
    public void addProblemItemView(BFProblemsGroupItem item) {
        if (item != null) {
            options.add(item);
            updateCrossImgForItems();
        }
    }

    public List<BFProblemsGroupItem> getOptions() {
        return options;
    }

    @Override
    public DynamicFormElementModel updateModelValues() {
        // Nothing is written unless the element has an options object with a rows list; the rows
        // data is then replaced wholesale, so removed rows drop out of the saved model.
        if(isValidDataObj() && getDataObj().isValidOptionObject() && getDataObj().getOptionsObj().isValidRowsList()) {
            ArrayList<Object> rows = new ArrayList<>();
            for(BFProblemsGroupItem item: options) {
                // Each saved row is that row's own name/model list with the current view values
                // filled in.
                rows.add(item.updateDataInModel());
            }
            dataObj.getOptionsObj().setRowsDataList(rows);
        }
        return super.updateModelValues();
    }

    // Returns null if either argument is null; the row is neither registered in options nor
    // attached to llParent here.
    public BFProblemsGroupItem createProbItemView(FragmentActivity fragmentAct, ArrayList<DynamicFormProblemRowItem> prototypeItem) {
        if (fragmentAct != null && prototypeItem != null) {
            View probItemView = LayoutInflater.from(fragmentAct).inflate(R.layout.form_builder_problem_item_layout, null);
            BFProblemsGroupItem groupItem = new BFProblemsGroupItem();
            groupItem.itemView = probItemView;
            groupItem.data = prototypeItem;
            final AQuery inAquery = new AQuery(probItemView);
            // The code field is not editable; it is filled only by choosing a suggestion or from a
            // stored value.
            final EditText etCode = Util.getDisableFloatingInput(inAquery, CODE_TITLE, R.id.et_code, false, null, false);
            groupItem.etCode = etCode;
            Util.setEditTextEnabled(inAquery, R.id.et_code, CODE_TITLE, false, false);
            // The label number comes from the row count at creation, so with two rows already
            // present the new one reads "Dx 3"; labels are not renumbered after a removal.
            final AutoCompleteTextView autoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(inAquery, R.id.problems_auto, DX_TITLE + " " + (options.size() + 1), false);
            inAquery.id(R.id.problems_auto).id(R.id.customAutoCompleteCrossImage).getImageView().setImageResource(R.drawable.cross_black);
            inAquery.id(R.id.problems_auto).id(R.id.customAutoCompleteCrossImage).getImageView().setPadding(0,0,5,0);
            AutoCompleteAdapterUtil icdAdapterUtil = new AutoCompleteAdapterUtil();
            // The search URL is formatted with the user token, and each query's results are parsed
            // by HistoryUtil.getIcdCodeData.
            icdAdapterUtil.setParams(fragmentAct, inAquery, String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken()), R.id.problems_auto, (query, listener) -> {
                listener.setRequiredData(HistoryUtil.getIcdCodeData(query, true));
            });
            autoCompleteTv.setAdapter(icdAdapterUtil.getAutocompleteAdapter());
            // Choosing a suggestion copies its ICD code into the code field, shows its name, locks
            // the field and hides the keyboard.
            autoCompleteTv.setOnItemClickListener((parent, view, position, id) -> {
                AutoCompleteObject object = (AutoCompleteObject) parent.getItemAtPosition(position);
                IcdCodeSearchModel data = (IcdCodeSearchModel) object.itemData;
                if (etCode != null) etCode.setText(data.code);
                setAutoCompleteData(inAquery, etCode, autoCompleteTv, icdAdapterUtil, object.name);
                KeyBoardUtil.hideKeyboard(autoCompleteTv);
            });
            groupItem.autoCompleteTextView = autoCompleteTv;
            // Both spinner callbacks do nothing; the chosen status is only read at save time
            // through getSelectedText.
            final MaterialSpinner spStatus = SpinnerUtil.getCustomSpinnerForDialog(fragmentAct, probItemView, STATUS_TITLE, R.id.sp_status, false, () -> {
            });
            SpinnerUtil.setSpinnerAdapter(fragmentAct, spStatus, SpinnerUtil.getSpinnerData(STATUS_LIST), item -> {
            });
            groupItem.spStatus = spStatus;
            groupItem.imgCross = inAquery.id(R.id.img_cross).getImageView();
            // Removes this row from both options and llParent, then recomputes crosses, so if one
            // row is left its cross disappears.
            groupItem.imgCross.setOnClickListener(v -> {
                options.remove(groupItem);
                llParent.removeView(probItemView);
                updateCrossImgForItems();
            });

            // Restores a saved row; for a fresh prototype these are looked up in entries whose
            // models were never set.
            String destinationVal = getModelString(prototypeItem, DESTINATION);
            String codeVal = getModelString(prototypeItem, CODE_NAME);
            String statusVal = getModelString(prototypeItem, STATUS_NAME);

            // The autocomplete is locked only when a destination value is present; an empty one
            // leaves the field open for typing.
            if(TextUtils.isValidValues(destinationVal)) setAutoCompleteData(inAquery, etCode, autoCompleteTv, icdAdapterUtil, destinationVal);
            SpinnerUtil.setSpinnerDefaultData(spStatus, statusVal);
            etCode.setText(codeVal);

            return groupItem;
        }
        return null;

    }

    // With exactly one row its cross is hidden, with more rows every cross is shown, and with no
    // rows the loop does nothing.
    private void updateCrossImgForItems() {
        for (BFProblemsGroupItem item: options) {
            item.imgCross.setVisibility(ListUtil.isSizeOne(options) ? View.GONE : View.VISIBLE);
        }
    }

    // Shows the given name, makes the field unfocusable so it cannot be typed over, and sets up
    // the cross so that clearing it unlocks the field and empties both name and code.
    private void setAutoCompleteData(AQuery inAquery, EditText etCode, AutoCompleteTextView mToAutoCompleteTv,
                                     AutoCompleteAdapterUtil icdAdapterUtil, String name) {
        mToAutoCompleteTv.setText(TextUtils.getValidText(name));
        mToAutoCompleteTv.setFocusable(false);
        mToAutoCompleteTv.setSelection(0);
        // Posted to the view's queue, so the progress view is hidden after the work already
        // waiting on the UI thread.
        mToAutoCompleteTv.post(() -> {
            if (icdAdapterUtil != null) {
                icdAdapterUtil.hideProgressView();
            }
        });
        AutoCompleteUtil.showAutoCompleteCrossImage(inAquery, R.id.problems_auto, true, () -> {
            mToAutoCompleteTv.setFocusableInTouchMode(true);
            mToAutoCompleteTv.setText("");
            etCode.setText("");
        });
    }

    // Builds a new list on every call with three entries in a fixed order, Dx/destination,
    // Code/code and Status/status, leaving their models unset.
    public ArrayList<DynamicFormProblemRowItem> getPrototypeItem() {
        ArrayList<DynamicFormProblemRowItem> itemDataList = new ArrayList<>();
        DynamicFormProblemRowItem item = new DynamicFormProblemRowItem();
        item.title = DX_TITLE;
        item.name = DESTINATION;
        itemDataList.add(item);
        item = new DynamicFormProblemRowItem();
        item.title = CODE_TITLE;
        item.name = CODE_NAME;
        itemDataList.add(item);
        item = new DynamicFormProblemRowItem();
        item.title = STATUS_TITLE;
        item.name = STATUS_NAME;
        itemDataList.add(item);
        return itemDataList;
    }

    // Returns the model of the first entry whose name matches by areTwoStrEqIgnore, or "" for an
    // invalid list, an empty name or no match.
    public static String getModelString(ArrayList<DynamicFormProblemRowItem> data, String name) {
        if(ListUtil.isValidList(data) && TextUtils.isValidValues(name)) {
            for(DynamicFormProblemRowItem item: data) {
                if(TextUtils.areTwoStrEqIgnore(item.name, name)) {
                    return TextUtils.getValidText(item.model);
                }
            }
        }
        return "";
    }
}
