/*
 * Lets the user search radiology tests through an autocomplete field and build a checklist of
 * tests for the order. Tests already in the order model are preloaded as checked. Picking a
 * suggestion adds it to the checked tests and rebuilds the list adapter; if the test carries a
 * patient refusal, a confirm dialog is shown first. Done replaces the order model's
 * selectedProcedures with the checked tests and returns only if at least one is checked. Cancel
 * returns without changes. The bottom buttons are hidden while the keyboard is up.
 */
package fragments.CCM.Interventions.radiology;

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

import fragments.BaseFragment;
import fragments.CCM.Interventions.models.CCMRadiology;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class RadiologySearchFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the CCMRadiology argument.
     */
    private static final String KEY_RADIOLOGY = "keyRadiologyAdd";
    private static final String TEST_SELECT_MSG = "Please select at least one test";

    private final String NO_RECORD_MSG = "No Record Found";
    /**
     * Holds the tests preloaded from the order model; it is filled only when the view is created.
     */
    private ArrayList<SearchRadiology> mIcdCodesList = new ArrayList<>();
    private ListView mCodesListView;
    private CodesListAdapter mCodesAdapter;
    private AutoCompleteTextView mAutoCompleteTextView;
    /**
     * Set by the autocomplete item listener and read by addItem. When a refusal dialog is
     * confirmed, addItem reads the value held at that later moment.
     */
    private SearchRadiology mSelectedTest;

    public static RadiologySearchFragment newInstance(CCMRadiology radiology) {
        RadiologySearchFragment fragment = new RadiologySearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_RADIOLOGY, radiology);
        fragment.setArguments(bundle);
        return fragment;
    }

    public RadiologySearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onStart to build the two-line patient title.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_e_super_bill_icd, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, getString(R.string.lab_search_test_label), false);
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        mAQuery.id(R.id.btnSave).text("Done");

        //Manage Done button Click
        mAQuery.id(R.id.btnSave).clicked(v -> {
            // The adapter exists only after a test has been preloaded or picked; until then Done
            // shows a toast. If the adapter exists but nothing is checked, Done does nothing.
            if (mCodesAdapter == null) {
                ToastUtil.getInstance().showLongToastMsg(getActivity(), TEST_SELECT_MSG);
                return;
            }
            ArrayList<SearchRadiology> selectedList = mCodesAdapter.getSelectedItems();
            if (!selectedList.isEmpty()) {
                // selectedProcedures is replaced, not merged: it is cleared first, so unchecked
                // tests drop out of the order.
                if (AddRadiologyDataModel.getInstance().selectedProcedures == null) {
                    AddRadiologyDataModel.getInstance().selectedProcedures = new ArrayList<>();
                } else {
                    AddRadiologyDataModel.getInstance().selectedProcedures.clear();
                }

                // Because the target list starts empty, this check only drops duplicates inside
                // the checked list itself, matched by id without regard to case. For checked [A(id
                // "x1"), B(id "X1")], only A is kept.
                for (SearchRadiology searchRadiology : selectedList) {
                    boolean isNotInclude = true;
                    if (ListUtil.isValidList(AddRadiologyDataModel.getInstance().selectedProcedures)) {
                        for (SearchRadiology item : AddRadiologyDataModel.getInstance().selectedProcedures) {
                            if (item.id.equalsIgnoreCase(searchRadiology.id)) {
                                isNotInclude = false;
                                break;
                            }
                        }
                    }
                    if (isNotInclude)
                        AddRadiologyDataModel.getInstance().selectedProcedures.add(searchRadiology);
                }

                if (!AddRadiologyDataModel.getInstance().selectedProcedures.isEmpty()) {
                    popupBack();
                }
            }
        });
        mAQuery.id(R.id.btnCancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBack();
            }
        });

        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When KeyBoardUtil accepts the action, the keyboard is hidden and the event is
                // consumed.
                if (KeyBoardUtil.getEditorValidate(actionId)) {
                    Util.hideKeyboard(mAutoCompleteTextView);
                    return true;
                }
                return false;
            }
        });

        // Each previously ordered test that indexOf does not find in mIcdCodesList is marked
        // checked and added. The empty view text is then blanked when there is something to show.
        if (AddRadiologyDataModel.getInstance().isValidProcedures()) {
            int index;
            for (SearchRadiology radiology : AddRadiologyDataModel.getInstance().selectedProcedures) {
                index = mIcdCodesList.indexOf(radiology);
                if (index == -1) {
                    radiology.is_checked = true;
                    mIcdCodesList.add(radiology);
                }
            }
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mIcdCodesList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                // The list returned by sortCodeCheckedList replaces the field before it is handed
                // to the adapter.
                mIcdCodesList = RadiologyUtil.sortCodeCheckedList(mIcdCodesList);
                setCodeAdapter(mIcdCodesList);
            }
        }

        manageProviderAutoTv();
    }

    /**
     * The search URL is built from the patient id and the order model's radiology practice id. For
     * each search, the adapter's callback passes searchText to getSearchRadiologyData and hands
     * the result to listener.setRequiredData.
     */
    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil generateEvnAdapUtil = new AutoCompleteAdapterUtil();
        String link = RadiologyUtil.getObservationUrl(getPatPid(), AddRadiologyDataModel.getInstance().getRadPracticeId());
        generateEvnAdapUtil.setParams(getActivity(), mAQuery, link, R.id.mtvProviders, (searchText, listener) -> listener.setRequiredData(RadiologyUtil.getSearchRadiologyData(searchText)));
        mAutoCompleteTextView.setAdapter(generateEvnAdapUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, object -> {
            // The field is cleared so it is ready for the next search.
            mAutoCompleteTextView.setText("");
            mSelectedTest = (SearchRadiology) object.itemData;

            // A refused test needs confirmation showing the refusal date and reason; only
            // CONFIRM_YES adds it. The keyboard is hidden right away, without waiting for the
            // dialog.
            if (mSelectedTest.refusal != null) {

                String msg = String.format("This test has been refused by patient on %s due to %s. Do you still want to order?", DateTimeUtil.getDisplayDate(mSelectedTest.refusal.recordedDate), mSelectedTest.refusal.refusalReason);
                DialogUtil.showCustomConformationDialog(getAct(), "Continue", "Cancel", DialogUtil.CONFIRM, msg, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int position) {
                        if (position == util.utilities.DialogUtil.CONFIRM_YES) {
                            addItem();
                        }
                    }
                });
            } else {
                addItem();
            }
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    /**
     * Rebuilds the list from the currently checked tests plus mSelectedTest, so unchecked rows
     * disappear. With A checked and B unchecked, picking C gives [A, C], marked checked and
     * sorted. A test that indexOf already finds in the checked list is not added again.
     */
    private void addItem() {
        ArrayList<SearchRadiology> dataList = mCodesAdapter != null ? mCodesAdapter.getSelectedItems() : null;
        if (dataList == null)
            dataList = new ArrayList<>();
        int index = dataList.indexOf(mSelectedTest);
        if (dataList.isEmpty() || index == -1) {
            mSelectedTest.is_checked = true;
            dataList.add(mSelectedTest);
        }
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        if (!dataList.isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            dataList = RadiologyUtil.sortCodeCheckedList(dataList);
            setCodeAdapter(dataList);
        }
    }

    /**
     * A new adapter is made each time, wrapping the given list directly. Checkbox toggles
     * therefore change is_checked on the same objects that Done and addItem later read.
     */
    private void setCodeAdapter(ArrayList<SearchRadiology> data) {
        mCodesAdapter = new CodesListAdapter(getActivity(), data);
        mCodesListView.setAdapter(mCodesAdapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText(getString(R.string.radiology_label_search_radio_test));
    }

    /**
     * The bottom buttons are hidden while the keyboard is shown so they do not sit above it.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        if (isShown) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    private static class CodesListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        private final ArrayList<SearchRadiology> dataList;
        /**
         * Scratch holder shared across getView calls; it is overwritten on each bind.
         */
        LabsCodeListRowHolder rowHolder;

        public CodesListAdapter(Context context, ArrayList<SearchRadiology> data) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            dataList = data;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public SearchRadiology getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                rowHolder = new LabsCodeListRowHolder();
                v = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);

                rowHolder.tvLabCode = (TextView) v.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = (CheckBox) v.findViewById(R.id.codeCheckBox);
                v.setTag(rowHolder);
            } else {
                rowHolder = (LabsCodeListRowHolder) v.getTag();
            }
            SearchRadiology item = getItem(position);
            rowHolder.tvLabCode.setText(item.toString());
            // The row background and checkbox state are set on every bind because rows are
            // recycled.
            v.setBackgroundColor(Color.WHITE);
            rowHolder.codCheckBox.setChecked(item.is_checked);

            // The checkbox and the whole row both toggle the item. The listeners are replaced on
            // each bind, so a recycled view always acts on the position it currently shows.
            rowHolder.codCheckBox.setOnClickListener(v1 -> {
                setSelected(position);
            });

            v.setOnClickListener(view -> {
                setSelected(position);
            });

            return v;
        }

        /**
         * Flips the flag in the data, then refreshes so the checkbox is redrawn from that flag.
         */
        private void setSelected(int position) {
            dataList.get(position).is_checked = !dataList.get(position).is_checked;
            notifyDataSetChanged();
        }

        /**
         * Returns the checked tests and, as a side effect, copies each one's id into
         * observationId. Returns an empty list when Util.isValidList rejects dataList.
         */
        public ArrayList<SearchRadiology> getSelectedItems() {
            ArrayList<SearchRadiology> dataList_ = new ArrayList<>();
            if (Util.isValidList(dataList)) {
                for (SearchRadiology data : dataList) {
                    if (data.is_checked) {
                        data.observationId = data.id;
                        dataList_.add(data);
                    }
                }
            }
            return dataList_;
        }
    }


    /**
     * Cached in the row view's tag so findViewById runs only when a row is first inflated.
     */
    private static class LabsCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }
}
