/*
 * A screen for choosing procedure (CPT) codes for an eSuperBill. Its working list starts either
 * from codes already saved in the shared ESuperBillDataModel, all shown checked, or from codes
 * loaded by ESuperBillService for the location and patient, all shown unchecked. Codes picked from
 * the search field's server suggestions are added as checked. The inner adapter shows the list and
 * toggles each row's is_checked flag in place. Done copies only the checked codes back into
 * ESuperBillDataModel; Cancel leaves that shared list unchanged.
 */
package fragments.ESuperBill;

import activities.DocToMeApplication;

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

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.ESuperBillCptModel;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.services.ESuperBillService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.NuanceUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillCptSearchFragment extends BaseFragment {

    /**
     * Rebuilt by setCptCodeAdapter each time the list changes; it stays null until the first time
     * the working list is non-empty, and the Done handler relies on that.
     */
    private CptCodesListAdapter mCodesAdapter;
    private AutoCompleteTextView mAutoCompleteTextView;
    private ListView mCodesListView;

    private String NO_RECORD_MSG = "No Record Found";

    private String mLocationId = "";
    /**
     * Working list behind the adapter; the adapter keeps this same list reference, so row toggles
     * change these objects directly.
     */
    private ArrayList<CptSearchModel> mCptCodesSelectedList = new ArrayList<>();

    private static final String LOC_KEY = "locationPrefKey";

    /**
     * The location is passed through the arguments Bundle so that it is available again in
     * onCreate when the fragment is recreated.
     */
    public static ESuperBillCptSearchFragment newInstance(String location) {
        ESuperBillCptSearchFragment fragment = new ESuperBillCptSearchFragment();
        Bundle args = new Bundle();
        args.putString(LOC_KEY, location);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Without arguments mLocationId stays the empty string, and that value is passed to the
        // CPT code request.
        if (getArguments() != null)
            mLocationId = getArguments().getString(LOC_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_e_super_bill_icd, container, false);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search procedure codes", false);


        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);

        // Fragment fields outlive the view, so the list is emptied here; otherwise a recreated
        // view would add saved codes again on top of old entries.
        mCptCodesSelectedList.clear();

        ((AQuery) mAQuery.id(R.id.btnSave).text("Done")).clicked(view1 -> {
            // If no adapter was ever built, there is nothing to save and Done just goes back.
            if (mCodesAdapter != null) {
                ArrayList<CptSearchModel> selectedItem = mCodesAdapter.getSelectedItem();
                // When no row is checked, the shared selection is left untouched, so an earlier
                // saved choice survives an empty Done.
                if (!selectedItem.isEmpty()) {
                    ESuperBillDataModel.getInstance().initCptCodes();
                    // The shared list is replaced rather than merged, so a code unchecked here
                    // drops out of the saved selection.
                    ESuperBillDataModel.getInstance().cptCodesSelectionList.clear();

                    for (CptSearchModel cptSearchModel : selectedItem) {
                        // getSelectedItem already returns only checked rows; the contains test
                        // keeps a code from being added twice when the same object appears more
                        // than once.
                        if (cptSearchModel.is_checked &&
                            !ESuperBillDataModel.getInstance().cptCodesSelectionList.contains(cptSearchModel))
                            ESuperBillDataModel.getInstance().cptCodesSelectionList.add(cptSearchModel);
                    }

                    popupBack();
                } else {
                    popupBack();
                }
            } else
                popupBack();


        });
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupBack();
            }
        });

        // The keyboard action only hides the keyboard and consumes the event; it does not start a
        // search.
        mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });

        // Saved codes are reused and marked checked; in this branch no request is made, so the
        // server list is not loaded.
        if(ESuperBillDataModel.getInstance().isValidCptCodes()) {
            for (CptSearchModel cptSearchModel: ESuperBillDataModel.getInstance().cptCodesSelectionList) {
                if (!mCptCodesSelectedList.contains(cptSearchModel)) {
                    cptSearchModel.is_checked = true;
                    mCptCodesSelectedList.add(cptSearchModel);
                }
            }

            // Sets the "No Record Found" text first, then blanks it once there is data, so the
            // empty view only shows for a truly empty list.
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if(!mCptCodesSelectedList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                setCptCodeAdapter();
            }
        }
        else {
            // The result comes back through cptCodesCallBack, found by name by the CallBack
            // helper.
            new ESuperBillService(getActivity()).loadESuperCptCodes(mLocationId, mSelectedPatient.pid, new CallBack(this, "cptCodesCallBack"), true);
        }

        // The search field is wired in both branches, so codes can be added whether or not the
        // list came from the server.
        manageProviderAutoTv();
    }

    /**
     * Stores the response in the shared ESuperBillCptModel, then adds codes that are not already
     * in the list, unchecked. Appending "" to response.code gives the same string test whether the
     * code is a number or text; any value other than "0" leaves the list unchanged.
     */
    public void cptCodesCallBack(Object context, Object o) {
        ESuperBillCptModel.getInstance().setList((ESuperBillCptModel) o);
        if((ESuperBillCptModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            if (ESuperBillCptModel.getInstance().isValidData()) {
                for (CptSearchModel cptSearchModel: ESuperBillCptModel.getInstance().response.data) {
                    if (codeNotExist(cptSearchModel.cptCode)) {
                        cptSearchModel.is_checked = false;
                        mCptCodesSelectedList.add(cptSearchModel);
                    }
                }

                if (!mCptCodesSelectedList.isEmpty()) {
                    Util.setListViewEmptyViewText(mAQuery, "");
                    setCptCodeAdapter();
                }
            }
        }
    }

    private void manageProviderAutoTv() {

        AutoCompleteAdapterUtil getAutoProviderAdapterUtil = new AutoCompleteAdapterUtil();

        // The search URL template is filled with the user token; the typed text is handled by
        // AutoCompleteAdapterUtil.
        String url = String.format(Urls.getSearchCptsUrl(), AppData.getUserToken());

        getAutoProviderAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvProviders, (object, autoCompleteDataListener) -> {

                ArrayList<AutoCompleteObject> cptSuggestionList = HistoryUtil.getCptSuggestionList(object);

                autoCompleteDataListener.setRequiredData(cptSuggestionList);
                // The drop-down is shown after a 300 ms delay, and only when there are
                // suggestions.
                if (ListUtil.isValidList(cptSuggestionList)) {
                    mUiHandler.postDelayed(() -> mAutoCompleteTextView.showDropDown(), 300);
                }
            }
        );

        mAutoCompleteTextView.setAdapter(getAutoProviderAdapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, autoCompleteObject -> {
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.mtvProviders, false, null);

            // Clears the field after a pick, so the next search starts empty.
            mAutoCompleteTextView.setText(NONE);
            CptSearchModel cptSearchModel = (CptSearchModel) autoCompleteObject.itemData;
            // A picked code already in the list is not added again, and its checked state stays as
            // the user left it.
            if(codeNotExist(cptSearchModel.cptCode)) {
                cptSearchModel.is_checked = true;
                mCptCodesSelectedList.add(cptSearchModel);
            }

            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if(!mCptCodesSelectedList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, NONE);
                // The list is replaced by the result of ESuperBillUtil.sortCheckedList before the
                // adapter is rebuilt on it.
                mCptCodesSelectedList = ESuperBillUtil.sortCheckedList(mCptCodesSelectedList);
                setCptCodeAdapter();
            }

            Util.hideKeyboard(mAutoCompleteTextView);
        });

    }

    /**
     * Returns true for a null or empty list; otherwise compares codes ignoring case, so "a100"
     * matches an existing "A100" and the result is false.
     */
    public boolean codeNotExist(String cptCode) {
        boolean isOk = true;
        if(mCptCodesSelectedList == null || mCptCodesSelectedList.isEmpty()) {
        } else {
            for (CptSearchModel cptSearchModel : mCptCodesSelectedList) {
                if (cptCode.equalsIgnoreCase(cptSearchModel.cptCode)) {
                    isOk = false;
                    break;
                }
            }
        }
        return isOk;
    }

    /**
     * A new adapter is built on the current list reference, which matters after the sort above
     * swaps in a different list.
     */
    private void setCptCodeAdapter() {
        mCodesAdapter = new CptCodesListAdapter(getActivity(), mCptCodesSelectedList);
        mCodesListView.setAdapter(mCodesAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText("eSuperBill");
        setTitleBarBelowButtonText(DocToMeApplication.prefs.getUserName(), null);
        // Speech input is turned on for the search field each time the fragment becomes visible.
        enableSpeechViewDelay(mAutoCompleteTextView);
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        // The speech helper is closed before the view goes away, in the opposite order to its
        // setup in onStart.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

//    ====================  Class ListAdapter ====================

    private class CptCodesListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<CptSearchModel> dataList;

        public CptCodesListAdapter(Context context, ArrayList<CptSearchModel> dataList) {
            this.context = context;
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CptSearchModel getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * rowHolder and rowView are shared fields that each getView call overwrites; they only
         * hold the row being bound at that moment.
         */
        LabsCodeListRowHolder rowHolder;
        private View rowView;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            rowView = convertView;
            // Inflates a new row and caches its views in a holder tag; recycled rows get the
            // holder back from their tag.
            if (convertView == null) {
                rowHolder = new LabsCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);

                rowHolder.tvLabCode = (TextView) rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = (CheckBox) rowView.findViewById(R.id.codeCheckBox);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (LabsCodeListRowHolder) convertView.getTag();
            }

            CptSearchModel item = getItem(position);
            rowHolder.tvLabCode.setText(item.cptCode + " - " + item.cptDescShort);

            // Background and checkbox are reset on every bind, because a recycled row still
            // carries the state of the item it showed before.
            rowView.setBackgroundColor(Color.WHITE);
            rowHolder.codCheckBox.setChecked(item.is_checked);

            // Listeners are set again on each bind so that a recycled row toggles the item at its
            // current position. The checkbox and the whole row both call setSelected.
            rowHolder.codCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setSelected(position);
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setSelected(position);
                }
            });

            return rowView;
        }

        /**
         * Flips is_checked on the shared model object and redraws the list, so the checkbox
         * follows the flag rather than its own click state.
         */
        private void setSelected(int position) {
            dataList.get(position).is_checked = !dataList.get(position).is_checked;
            dataList.set(position, dataList.get(position));
            notifyDataSetChanged();
        }

        /**
         * Returns a new list holding only the checked items, in list order; it is empty if none
         * are checked.
         */
        public ArrayList<CptSearchModel> getSelectedItem() {
            ArrayList<CptSearchModel> selectedItem = new ArrayList<>();
            for (CptSearchModel cptSearchModel : dataList) {
                if (cptSearchModel.is_checked)
                    selectedItem.add(cptSearchModel);
            }
            return selectedItem;
        }
    }

    /**
     * Caches a row's checkbox and text views so that they are not looked up again when the row is
     * reused.
     */
    private static class LabsCodeListRowHolder {
        CheckBox codCheckBox;
        TextView tvLabCode;
    }
}
