/*
 * Lets the user pick up to five CPT procedures for the selected patient and hands the checked ones
 * back to the previous screen. The direction argument chooses where the rows come from. In
 * procedure-orders mode the list starts from the procedures passed in and grows through a search
 * box whose suggestions come from a remote search URL. In other modes the patient's existing
 * procedure orders are fetched once and the search box is hidden. Each row's checked state lives
 * in the Procedure's is_checked flag, and the Done button reads the adapter's checked items,
 * checks their count, and passes them to setTransferData before popping back.
 */
package fragments.ProcedureOrders;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;

import fragments.BaseFragment;
import fragments.ProcedureOrders.model.AddProcedureOrderDataModel;
import fragments.ProcedureOrders.model.Procedure;
import fragments.ProcedureOrders.model.ProcedureItemListModel;
import fragments.RemoteMonitoring.util.RPMUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ProceduresService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class SearchCPTProcedureFragment extends BaseFragment {

    private static final String KEY_PROCEDURES = "procedures";
    private static final String TEST_SELECT_MSG = "Please select at least one Procedure";
    private String NO_RECORD_MSG = "No Record Found";
    private AutoCompleteTextView mAutoCompleteTextView;
    /**
     * Last suggestion the user picked in the search box; addInList and the refusal dialog read it
     * after the pick.
     */
    private Procedure mSelectedObservation;
    /**
     * Rows shown after the initial load or the order fetch; getSuggestionList replaces it with
     * each search response, and the adapter holds this same list, so toggling a row changes these
     * objects directly.
     */
    private ArrayList<Procedure> mProcedures = new ArrayList<>();
    private ProceduresService mService;
    private ListView mListView;
    private CodesListAdapter mAdapter;
    private String mDirection;
    /**
     * Procedures received through the arguments; the Done handler clears and refills it, and
     * procedureItemsCallback uses its ids to pre-check fetched rows.
     */
    private ArrayList<Procedure> mSelectedProcedures;
    /**
     * Upper bound on how many procedures Done accepts; the toast text spells out the same 5.
     */
    private int MAX_LIMIT = 5;

    /**
     * Stores the direction under "direction_key" and the current selection under KEY_PROCEDURES;
     * onCreate reads the same keys, so both places must change together.
     */
    public static SearchCPTProcedureFragment newInstance(String direction,
                                                         ArrayList<Procedure> selectedProcedures) {
        SearchCPTProcedureFragment fragment = new SearchCPTProcedureFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putSerializable(KEY_PROCEDURES, selectedProcedures);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited; its pid drives both the order fetch and the search URL.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mDirection = getArguments().getString("direction_key");
            mSelectedProcedures = (ArrayList<Procedure>) getArguments().getSerializable(KEY_PROCEDURES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_e_super_bill_icd, container, false);
    }

    /**
     * @param savedInstanceState savedinstance state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        if (isValidAct()) {
            // The service is only created while the activity is valid.
            mService = new ProceduresService(getAct());
        }
        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders,
                "Search Procedure", false);
        mListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        mAQuery.id(R.id.btnSave).text("Done");
        mAQuery.id(R.id.btnSave).clicked(v -> {
            // No adapter means nothing was ever listed, so there is nothing to select.
            if (mAdapter == null) {
                ToastUtil.getInstance().showLongToastMsg(getActivity(), TEST_SELECT_MSG);
                return;
            }
            ArrayList<Procedure> selectedItems = mAdapter.getSelectedItems();

            if (!selectedItems.isEmpty()) {
                // if selected item available go further

                // reset the previously selected procedures
                if (mSelectedProcedures == null) {
                    mSelectedProcedures = new ArrayList<>();
                } else {
                    mSelectedProcedures.clear();
                }

                // add the adapter's selected procedures, skipping duplicate ids
                for (Procedure procedure : selectedItems) {
                    // Duplicates are detected by case-insensitive id; if either id is null the
                    // pair is never counted as a duplicate, so that procedure is added.
                    boolean addCodeInList = true;
                    for (Procedure procedureSelected : mSelectedProcedures) {
                        if (procedureSelected != null
                                && procedureSelected.id != null && procedure.id != null) {
                            // now compare the adapter item id with all the
                            // already selected procedures
                            if (procedureSelected.id.equalsIgnoreCase(procedure.id)) {
                                addCodeInList = false;
                            }
                        }
                    }
                    if (addCodeInList) {
                        mSelectedProcedures.add(procedure);
                    }
                }

                // finally check size condition to add new procedure
                if (mSelectedProcedures.isEmpty() ||
                        mSelectedProcedures.size() > MAX_LIMIT) {
                    // Example: six checked items with distinct ids give size 6 > MAX_LIMIT, so the
                    // handler returns; the toast appears only in procedure-orders mode, while
                    // other modes return without a message.
                    if (mDirection != null &&
                            mDirection.equalsIgnoreCase("FROM_PROCEDURE_ORDERS"))
                        showToast("Maximum 5 and minimum 1 procedures can be " +
                                "added");
                    return;
                }
                // Hands over the adapter's checked items, then pops this fragment, so the
                // receiving screen gets them before this one leaves.
                setTransferData(selectedItems);
                popupBack();
            } else {
                // Reached when no row is checked, for example after the user unticks every row.
                showToast("Maximum 5 and minimum 1 procedures can be " +
                        "added");
            }
        });

        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());

        // The editor action only hides the keyboard; suggestions come from the autocomplete
        // adapter set in manageProviderAutoTv.
        mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });

        if (isFromProcedures()) {
            // Existing selections are listed only when the shared order model reports valid
            // procedures; each one not already in mProcedures by Procedure's equals is pre-checked
            // and appended.
            if (AddProcedureOrderDataModel.getInstance().isValidProcedures()) {
                if (ListUtil.isValidArrayList(mSelectedProcedures)) {
                    for (Procedure procedure : mSelectedProcedures) {
                        if (mProcedures.indexOf(procedure) == -1) {
                            procedure.is_checked = true;
                            mProcedures.add(procedure);
                        }
                    }
                }

                // The empty text is set to the no-record message first and cleared when rows
                // exist, so an empty list shows the message.
                Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
                if (ListUtil.isValidArrayList(mProcedures)) {
                    Util.setListViewEmptyViewText(mAQuery, "");
                    setCodeAdapter(mProcedures);
                }
            }
            manageProviderAutoTv();
        } else {
            // Other directions load the patient's existing procedure orders asynchronously; the
            // result arrives in procedureItemsCallback, and the search field is hidden because
            // rows come only from that fetch.
            mService.getPatientProcedureOrders(mSelectedPatient.pid,
                    new CallBack(this, "procedureItemsCallback"),
                    true);
            mAQuery.id(R.id.mtvProviders).gone();
        }
    }

    /**
     * True only when the direction passes TextUtils.isValidValues and equals
     * FROM_PROCEDURE_ORDERS, ignoring case.
     */
    private boolean isFromProcedures() {
        return TextUtils.isValidValues(mDirection) &&
                mDirection.equalsIgnoreCase("FROM_PROCEDURE_ORDERS");
    }

    /**
     * Named in the CallBack built in onViewCreated, so its name and public signature must match
     * that string. On a valid response code it replaces mProcedures with the fetched rows, checks
     * those whose ids match mSelectedProcedures, and rebinds the adapter; any other code leaves
     * the screen unchanged.
     */
    public void procedureItemsCallback(Object caller, Object model) {
        ProcedureItemListModel listModel = (ProcedureItemListModel) model;
        if (ServiceUtil.isValidCode(listModel.response.code)) {
            mProcedures.clear();
            mProcedures.addAll(listModel.response.data);
            ProcedureOrderUtils.checkProcedureItems(mProcedures,
                    ProcedureOrderUtils.getProcedureIds(mSelectedProcedures));
            setCodeAdapter(mProcedures);
            if (ListUtil.isValidArrayList(mProcedures)) {
                Util.setListViewEmptyViewText(mAQuery, "");
            } else {
                Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
                // With no fetched orders the bottom button bar is hidden, since there is nothing
                // to select.
                mAQuery.id(R.id.llBottomButtons).gone();
            }
        }
    }

    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The search URL template is filled with the user token, a true flag and the patient id,
        // in that order.
        String url = String.format(Urls.getSearchCPTUrl(),
                AppData.getUserToken(), true,
                mSelectedPatient.pid);
        // Each raw response is turned into suggestions by getSuggestionList, which also overwrites
        // mProcedures.
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvProviders,
                (response, listener) -> listener.setRequiredData(getSuggestionList(response)));
        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, suggestion -> {
            // Clears the query so the next search starts from an empty field.
            mAutoCompleteTextView.setText("");
            mSelectedObservation = (Procedure) suggestion.itemData;
            // A procedure carrying a refusal record needs confirmation showing the refusal date
            // and reason; addInList runs only on CONFIRM_YES, so Cancel drops the pick.
            if (mSelectedObservation.refusal != null) {
                DialogUtil.showCustomConformationDialog(getAct(),
                        "Continue", "Cancel",
                        DialogUtil.CONFIRM, String.format(
                                "This test has been refused by patient on %s due to %s. Do you still want to order?",
                                DateTimeUtil.getDisplayDate(
                                        mSelectedObservation.refusal.recordedDate),
                                mSelectedObservation.refusal.refusalReason
                        ), new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position) {
                                if (position == DialogUtil.CONFIRM_YES) {
                                    addInList();
                                }
                            }
                        });
            } else
                addInList();
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    /**
     * Rebuilds the list from the currently checked rows plus the picked suggestion, so unchecked
     * rows drop out. Example: three rows with two checked, then picking a new procedure gives a
     * list of three rows, all checked.
     */
    private void addInList() {
        ArrayList<Procedure> selectedItems = mAdapter != null ?
                mAdapter.getSelectedItems() : null;
        if (selectedItems == null)
            selectedItems = new ArrayList<>();
        // The picked procedure is added only if it is not already present by Procedure's equals;
        // the isEmpty arm covers the first pick.
        if (selectedItems.isEmpty() ||
                (!selectedItems.isEmpty() &&
                        selectedItems.indexOf(mSelectedObservation) == -1)) {
            mSelectedObservation.is_checked = true;
            selectedItems.add(mSelectedObservation);
        }
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        if (!selectedItems.isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            setCodeAdapter(selectedItems);
        }
    }

    /**
     * A new adapter is built on every change, so getSelectedItems reads the latest list; the
     * adapter keeps the passed list itself rather than a copy.
     */
    private void setCodeAdapter(ArrayList<Procedure> listData) {
        mAdapter = new CodesListAdapter(getActivity(), listData);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
        // Same test as isFromProcedures; the subtitle is set only in procedure-orders mode.
        if (mDirection != null &&
                mDirection.equalsIgnoreCase("FROM_PROCEDURE_ORDERS")) {
            setTitleBarBelowText("Search Procedure");
        }
    }

    /**
     * Parses the data part of a search response into procedures, stores them in mProcedures, and
     * builds one suggestion per procedure keyed by id and labelled "code - short description". Any
     * parse failure is logged and yields an empty list, so the dropdown shows nothing.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> mDataList = new ArrayList<>();
        try {
            String data = GsonUtil.getDataStr(response);
            mProcedures = GsonUtil.getGson().fromJson(data, new TypeToken<List<Procedure>>() {
            }.getType());
            if (ListUtil.isValidArrayList(mProcedures)) {
                for (Procedure cpt : mProcedures) {
                    mDataList.add(AutoCompleteObject
                            .getAutoObject(cpt, cpt.id,
                                    cpt.code + " - " + cpt.shortDescription));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return mDataList;
    }

    /**
     * @param isShown is shown
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        // The bottom buttons are hidden while the keyboard is up and shown again when it closes.
        if (isShown) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    /**
     * Binds procedures to checkable rows; checked state is read from and written to each
     * Procedure's is_checked, so the selection survives view recycling and is shared with any list
     * holding the same objects.
     */
    private class CodesListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<Procedure> dataList;
        /**
         * rowView and rowHolder are scratch fields overwritten on every getView call, not per-row
         * state.
         */
        private View rowView;
        CPTCodeListRowHolder rowHolder;

        public CodesListAdapter(Context context, ArrayList<Procedure> adapterData) {
            this.context = context;
            mInflater = LayoutUtil.getLayoutInflater(context);
            dataList = adapterData;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Procedure getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the id, since procedure ids are strings.
            return i;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            rowView = convertView;
            // Only fresh rows are inflated and have their two child views cached in a holder;
            // recycled rows reuse the holder stored in the tag.
            if (rowView == null) {
                rowHolder = new CPTCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);
                rowHolder.tvLabCode = rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = rowView.findViewById(R.id.codeCheckBox);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (CPTCodeListRowHolder) convertView.getTag();
            }
            Procedure codeItemList = getItem(position);
            // Rows for implantable-device or remote-monitoring directions get a second line with
            // the order date and time.
            rowHolder.tvLabCode.setText(codeItemList.code + " - " +
                    codeItemList.shortDescription + ((mDirection
                    .equalsIgnoreCase("FROM_IMPLANTABLE_DEVICES") ||
                    RPMUtil.isFromRpm(mDirection)) ? (Constants.NEW_LINE +
                    "Order Date & Time" + Constants.COLON +
                    DateTimeUtil.getDisplayDateTime(
                            codeItemList.orderDateTime))
                    : ""));
            rowView.setBackgroundColor(Color.WHITE);
            rowHolder.codCheckBox.setChecked(codeItemList.is_checked);
            // Both the checkbox and the whole row toggle the same item; listeners are reattached
            // on each bind so a recycled row toggles its current position.
            rowHolder.codCheckBox.setOnClickListener(v -> setSelected(position));
            rowView.setOnClickListener(v -> setSelected(position));
            return rowView;
        }

        private void setSelected(int position) {
            // Flips the model flag and redraws, so the checkbox shows is_checked rather than its
            // own click state.
            dataList.get(position).is_checked = !dataList.get(position).is_checked;
            notifyDataSetChanged();
        }

        /**
         * Returns a new list of the checked procedures in list order; it is empty when none are
         * checked or the data list is not valid.
         */
        public ArrayList<Procedure> getSelectedItems() {
            ArrayList<Procedure> arrayList = new ArrayList<>();
            if (Util.isValidList(dataList)) {
                for (Procedure list : dataList) {
                    if (list.is_checked) {
                        arrayList.add(list);
                    }
                }
            }
            return arrayList;
        }
    }

    /**
     * Holds a row's label and checkbox so getView avoids repeated findViewById calls.
     */
    private class CPTCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }

}
