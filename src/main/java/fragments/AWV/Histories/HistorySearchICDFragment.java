/*
 * Lets the user search ICD codes for a patient history screen and build a checkable list of chosen
 * codes. Typing in the autocomplete field queries a search URL that carries the user token, and
 * HistoryUtil turns each response into suggestions. Picking a suggestion marks it checked and adds
 * it to the inner list adapter, which is created lazily on the first pick. Tapping a row or its
 * checkbox flips that code's checked flag. Done and Cancel both hide the keyboard and leave the
 * screen, but Done only reacts once at least one code has been picked.
 */
package fragments.AWV.Histories;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.AddHospitalHModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalHModel;
import fragments.BaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.keyboard.KeyBoardUtil;

public class HistorySearchICDFragment extends BaseFragment {

    private AutoCompleteTextView mAutoCompleteTextView;
    private ListView mCodesListView;
    /**
     * Key under which newInstance stores the history type and onCreate reads it back, so the two
     * must use this same constant.
     */
    private static String FROM_HISTORY_KEY = "from_history_key";
    private static String NEW_KEY = "passingNEwKey";
    /**
     * Stays empty when the fragment has no arguments bundle; otherwise it holds whatever
     * newInstance stored, which is null if null was passed in.
     */
    private String mFromHistoryType = "";
    /**
     * Shown in the list's empty view until the first code is picked, when setCptCodeAdapter clears
     * it.
     */
    private String NO_RECORD_MSG = "No Record Found";
    /**
     * Null until the first autocomplete pick; the Done handler and the item-selected listener both
     * branch on this.
     */
    private IcdCodesListAdapter mCodesAdapter;

    /**
     * The history type string, such as "surgical_history" or "hospitalization_history", is
     * compared case-insensitively in setDefaultAdapterData and the Done handler.
     */
    public static HistorySearchICDFragment newInstance(String fromHistoryType) {
        HistorySearchICDFragment fragment = new HistorySearchICDFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FROM_HISTORY_KEY, fromHistoryType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here and used in onStart for the two-line patient title.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mFromHistoryType = getArguments().getString(FROM_HISTORY_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_diagnosis, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be built before the three setup calls, since each one finds its views through
        // mAQuery.
        mAQuery = new AQuery(getActivity(), view);
        // Runs first because it assigns mCodesListView, which setCptCodeAdapter later fills.
        setEmptyView();
        addAutoCompleteSearchView();
        setButtonsViews();
    }

    private void setEmptyView() {
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
    }

    /**
     * Done and Cancel buttons: both hide the keyboard and go back. Done only reacts once a code list exists.
     */
    private void setButtonsViews() {
        //Done ui
        AQuery save = mAQuery.id(R.id.btnSave).text("Done");
        save.clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no code has been picked, the adapter is null, so Done neither hides the
                // keyboard nor goes back.
                if (mCodesAdapter != null) {
                    ArrayList<IcdCodeSearchModel> icdCodeList = mCodesAdapter.getDataList();
                    if (!icdCodeList.isEmpty()) {
                        for (IcdCodeSearchModel item : icdCodeList) {
                            if (!mFromHistoryType.equalsIgnoreCase("surgical_history")) {
                                if (!mFromHistoryType.equalsIgnoreCase("hospitalization_history")) {
                                }
                            }
                        }
                    }
                    // The keyboard is hidden through the search field before onCustomBackPress
                    // leaves the fragment.
                    KeyBoardUtil.hideKeyboard(mAutoCompleteTextView);
                    onCustomBackPress();
                }
            }
        });

        //Cancel
        AQuery close = mAQuery.id(R.id.btnCancel);
        close.clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideKeyboard(mAutoCompleteTextView);
                onCustomBackPress();
            }
        });
    }

    //addAutoCompleteSearchView
    private void addAutoCompleteSearchView() {
        // The view id R.id.mtvProviders is the same one passed to setParams in
        // manageProviderAutoTv, so both act on this field.
        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search Disease",
                false);
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When getEditorValidate accepts the action, the keyboard closes and true consumes
                // the event; other actions return false and get default handling.
                if (KeyBoardUtil.getEditorValidate(actionId)) {
                    Util.hideKeyboard(mAutoCompleteTextView);
                    return true;
                }
                return false;
            }
        });
        manageProviderAutoTv();
        //Set Default Data
        setDefaultAdapterData();
    }

    /**
     * Adds a checked item only if its code is not present yet, and removes an unchecked item only
     * if a matching code exists. For example, with [I10] and an unchecked I10, the list becomes
     * []. Removal goes through ArrayList.remove(Object), which matches by equals, not by code.
     */
    private ArrayList<IcdCodeSearchModel> updateIcdCodeList(IcdCodeSearchModel item, ArrayList<IcdCodeSearchModel> icdCodeList) {
        if (item.is_checked) {
            if (isIcdNotAlreadyExist(item, icdCodeList)) {
                icdCodeList.add(item);
            }
        } else if (!isIcdNotAlreadyExist(item, icdCodeList)) {
            icdCodeList.remove(item);
        }
        return icdCodeList;
    }

    //Checking duplicate existence
    private boolean isIcdNotAlreadyExist(IcdCodeSearchModel cptSearch, ArrayList<IcdCodeSearchModel> patientCopytList) {
        for (IcdCodeSearchModel item : patientCopytList) {
            if (item.code.equalsIgnoreCase(cptSearch.code)) {
                return false;
            }
        }
        return true;
    }

    //Checks the stored icd codes of the calling history type
    private void setDefaultAdapterData() {
        //if VALID
        if (TextUtils.isValidValues(mFromHistoryType)) {
            if (mFromHistoryType.equalsIgnoreCase("surgical_history")) {
                AddSurgicalHModel.getInstance().isValidIcdCodes();
            } else if (mFromHistoryType.equalsIgnoreCase("hospitalization_history")) {
                AddHospitalHModel.getInstance().isValidIcdCodes();
            }
        }
    }

    //Showing list view response
    private void setCptCodeAdapter(ArrayList<IcdCodeSearchModel> icdCodeList) {
        // The adapter keeps the list it is given, so later addObject calls grow this same list.
        mCodesAdapter = new IcdCodesListAdapter(getActivity(), icdCodeList);
        mCodesListView.setAdapter(mCodesAdapter);
        //Updating empty view
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    //Updated list with checked icd code list
    private ArrayList<IcdCodeSearchModel> addIcdToList(ArrayList<IcdCodeSearchModel> selectedIcdCodeList) {
        // Sets is_checked on each passed object in place and returns those same objects in a new
        // list, in the same order.
        ArrayList<IcdCodeSearchModel> icdCodes = new ArrayList<>();
        for (IcdCodeSearchModel item : selectedIcdCodeList) {
            item.is_checked = true;
            icdCodes.add(item);
        }
        return icdCodes;
    }

    //Search Icd codes
    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The user token fills the placeholder in the search URL template.
        String url = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(),
                mAQuery, url, R.id.mtvProviders,
                new AutoCompleteResponseListener() {

                    @Override
                    public void serviceResponse(String response, AutoCompleteDataListener listener) {
                        // The raw response becomes suggestion objects, which are handed back to
                        // the adapter utility through the listener.
                        ArrayList<AutoCompleteObject> icdCodes = HistoryUtil.getIcdCodeData(response, true);
                        listener.setRequiredData(icdCodes);
                    }

                });
        mAutoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        // set item selected listener
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, (AutoCompleteObject obj) -> {
            //Setting selected code
            IcdCodeSearchModel codeModelObj = (IcdCodeSearchModel) obj.itemData;
            //Checked item
            codeModelObj.is_checked = true;
            // The first pick creates the adapter with a one-item list; later picks go through
            // addObject, which rejects duplicate codes.
            if (mCodesAdapter == null) {
                ArrayList<IcdCodeSearchModel> cptCodeslist = new ArrayList<>();
                cptCodeslist.add(codeModelObj);
                setCptCodeAdapter(cptCodeslist);
            } else {
                mCodesAdapter.addObject(codeModelObj);
            }
            Util.hideKeyboard(mAutoCompleteTextView);
            // Clearing the field readies it for the next search.
            mAutoCompleteTextView.setText("");
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // The titles are set in onStart, so they are reapplied each time the fragment starts.
        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText("Diagnosis");
    }

    /*==============================
        ICD CODE LIST ADAPTER
    =============================*/
    private class IcdCodesListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;
        /**
         * rowView and rowHolder are reassigned on every getView call, so they are only valid
         * during that call; the click listeners capture position instead.
         */
        private View rowView;
        LabsCodeListRowHolder rowHolder;
        private ArrayList<IcdCodeSearchModel> dataList;

        public IcdCodesListAdapter(Context context, ArrayList<IcdCodeSearchModel> dataList) {
            this.context = context;
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public IcdCodeSearchModel getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {

            // A recycled row reuses the holder stored in its tag; a new row is inflated, and its
            // holder is tagged onto it.
            rowView = convertView;
            if (convertView == null) {
                //  Creating a new row object
                rowHolder = new LabsCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);

                rowHolder.tvLabCode = (TextView) rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = (CheckBox) rowView.findViewById(R.id.codeCheckBox);

                rowView.setTag(rowHolder);
            } else {
                //  Getting row object
                rowHolder = (LabsCodeListRowHolder) convertView.getTag();
            }
            
            //Getting data
            IcdCodeSearchModel cptCodeItem = getItem(position);
            rowHolder.tvLabCode.setText(cptCodeItem.code + " - " + cptCodeItem.shortDesc);
            //Row background color
            rowView.setBackgroundColor(Color.WHITE);
            // The checkbox is set from the model on every bind, because a recycled row still shows
            // the previous item's state.
            rowHolder.codCheckBox.setChecked(cptCodeItem.is_checked);
            //Listening checkbox click
            rowHolder.codCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                }
            });
            //List Item clicked
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                }
            });
            return rowView;
        }

        /**
         * Flips is_checked and redraws the list. Unchecked items stay in dataList, so getDataList
         * returns both checked and unchecked codes.
         */
        private void setSelected(int position) {
            boolean status = dataList.get(position).is_checked;
            dataList.get(position).is_checked = !status;
            notifyDataSetChanged();
        }

        public ArrayList<IcdCodeSearchModel> getDataList() {
            return dataList;
        }

        /**
         * The duplicate check is by code, ignoring case. For example, adding "I10" while "i10" is
         * listed shows DUPLICATE_MSG and leaves the list unchanged.
         */
        void addObject(IcdCodeSearchModel clickedObject) {
            if (isIcdNotAlreadyExist(clickedObject, dataList)) {
                dataList.add(clickedObject);
                notifyDataSetChanged();
            } else {
                ToastUtil.getInstance().showToastMsg(getActivity(), Constants.DUPLICATE_MSG);
            }
        }
    }

    /**
     * Cached in each row's tag so getView can skip repeated findViewById lookups on recycled rows.
     */
    private class LabsCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Passes the requested keyboard state to handleKeyboard together with the id of the bottom
        // button bar.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }
}
