/*
 * Lets the user search lab observations for the lab passed in through newInstance, tick them in a
 * list and return the ticked ones through AddLabOrderDataModel.selectedTests. onViewCreated first
 * seeds the list from tests already in that shared model. It then wires up the autocomplete, whose
 * picks pass through an optional refusal confirmation into addInList. Every change rebuilds the
 * adapter over a sorted list. Done replaces selectedTests with the ticked rows and pops back,
 * while Cancel pops back without writing to the shared list.
 */
package models.Labs;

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

import fragments.BaseFragment;
import fragments.Labs.LabsUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;

public class LabSearchFragment extends BaseFragment {

    private static final String KEY_LAB_ORDER = "keyLabOrder";
    private final String NO_RECORD_MSG = "No Record Found";
    private static final String TEST_SELECT_MSG = "Please select at least one test";

    private ListView mCodesListView;
    private CodesListAdapter mCodesAdapter;
    private AutoCompleteTextView mAutoCompleteTextView;
    private ArrayList<LabObservation> mTestList = new ArrayList<>();
    private LabSettingsModel.Lab mSelectedRadiology;
    private LabObservation mSelectedObservation;

    /**
     * The fragment must be built through this factory, because onCreate reads the lab back from
     * these arguments.
     */
    public static LabSearchFragment newInstance(LabSettingsModel.Lab lab) {
        LabSearchFragment fragment = new LabSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_LAB_ORDER, lab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited from BaseFragment, and its pid is later placed into the
        // search URL.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mSelectedRadiology = (LabSettingsModel.Lab) getArguments().getSerializable(KEY_LAB_ORDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_e_super_bill_icd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.mtvProviders, "Search Test", true);
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        mAQuery.id(R.id.btnSave).text("Done");

        // With no adapter, nothing was ever listed, so a toast asks for a test. With no ticked
        // rows, the handler returns silently: the screen stays open and selectedTests is left as
        // it was.
        mAQuery.id(R.id.btnSave).clicked(view1 -> {
            if (mCodesAdapter == null) {
                showToast(TEST_SELECT_MSG);
                return;
            }

            ArrayList<LabObservation> arrayList = mCodesAdapter.getSelectedItems();
            if(arrayList.isEmpty()) {
                return;
            }

            // The shared list is created or cleared, then refilled. getSelectedItems returns a
            // fresh list, so clearing selectedTests here does not empty arrayList, even when its
            // items came from selectedTests.
            if(AddLabOrderDataModel.getInstance().selectedTests == null) {
                AddLabOrderDataModel.getInstance().selectedTests = new ArrayList<>();
            }else {
                AddLabOrderDataModel.getInstance().selectedTests.clear();
            }
            AddLabOrderDataModel.getInstance().selectedTests.addAll(arrayList);

            if (!AddLabOrderDataModel.getInstance().selectedTests.isEmpty()) {
                popupBack();
            }
        });
        mAQuery.id(R.id.btnCancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBack();
            }
        });
        // Adds each previously chosen test once, using indexOf and so LabObservation.equals, and
        // ticks it. These are the same objects held in selectedTests, so ticking or unticking a
        // row also changes is_checked on the shared entries, even if the user later cancels.
        if (AddLabOrderDataModel.getInstance().isValidTests()) {

            for (LabObservation order : AddLabOrderDataModel.getInstance().selectedTests) {
                if (mTestList.indexOf(order) == -1) {
                    order.is_checked = true;
                    mTestList.add(order);
                }
            }

            // The empty-view text is reset to the no-record message, then blanked when rows exist.
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mTestList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                // The sorted result replaces mTestList and becomes the backing list of the new
                // adapter.
                mTestList = LabsUtil.sortCodeCheckedList(mTestList);
                setCodeAdapter(mTestList);
            }
        }

        // The action is consumed and the keyboard hidden only when KeyBoardUtil.getEditorValidate
        // accepts the action id. Other actions get default handling.
        mAutoCompleteTextView.setOnEditorActionListener((textView, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });

        manageProviderAutoTv();
    }

    /**
     * Builds the search URL by formatting Urls.getSearchLabObservationsUrl with the user token,
     * the lab ppid, LabsUtil.TYPE_ORDER, an empty string, the patient pid and another empty
     * string. Responses are turned into LabObservation lists by LabsUtil.getLabObservationList.
     * Both mSelectedRadiology and mSelectedPatient must be set before this runs.
     */
    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getSearchLabObservationsUrl(), AppData.getUserToken()
                , mSelectedRadiology.ppid, LabsUtil.TYPE_ORDER, "", mSelectedPatient.pid, "");

        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvProviders
                , (response, listener) -> listener.setRequiredData(LabsUtil.getLabObservationList(response)));

        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, item -> {
            // The picked item's id is moved into testId and id is set to null, so the item no
            // longer carries the search result's id in its id field.
            mAutoCompleteTextView.setText("");
            mSelectedObservation = (LabObservation) item.itemData;
            mSelectedObservation.testId = mSelectedObservation.id;
            mSelectedObservation.id = null;

            // If the patient refused this test, a dialog shows the refusal date and reason, and
            // the test is added only on Continue. Without a refusal it is added at once.
            if (mSelectedObservation.refusal != null) {
                DialogUtil.showCustomConformationDialog(getAct()
                        , "Continue", "Cancel", DialogUtil.CONFIRM, String.format("This test has been refused by patient on %s due to %s. Do you still want to order?"
                                , DateTimeUtil.getDisplayDate(mSelectedObservation.refusal.recordedDate), mSelectedObservation.refusal.refusalReason)
                        , new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int selected) {
                                if (DialogUtil.isAccept(selected)) {
                                    addInList();
                                }
                            }
                        });

            } else {
                addInList();
            }

            // The keyboard is hidden after every pick, whether or not the dialog was shown.
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    /**
     * Rebuilds the list from the currently ticked rows plus the picked observation, unless that
     * observation is already present by indexOf. Unticked rows are dropped. For example, with A
     * ticked and B unticked, picking C leaves A and C, sorted by LabsUtil.sortCodeCheckedList, and
     * B disappears.
     */
    private void addInList() {
        ArrayList<LabObservation> list = mCodesAdapter != null ? mCodesAdapter.getSelectedItems() : null;

        if (list == null) {
            list = new ArrayList<>();
        }

        if (list.isEmpty() || list.indexOf(mSelectedObservation) == -1) {
            mSelectedObservation.is_checked = true;
            list.add(mSelectedObservation);
        }

        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        if (!list.isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            list = LabsUtil.sortCodeCheckedList(list);
            setCodeAdapter(list);
        }
    }

    /**
     * A new adapter is created on every change. It keeps the given list itself, so ticking a row
     * changes is_checked on those LabObservation objects.
     */
    private void setCodeAdapter(ArrayList<LabObservation> listData) {
        mCodesAdapter = new CodesListAdapter(getActivity(), listData);
        mCodesListView.setAdapter(mCodesAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
    }

    /**
     * The bottom Done and Cancel buttons are hidden while the keyboard is up and shown again when
     * it closes.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        if (isShown) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    /**
     * Binds each LabObservation to a row showing its code, its short description and a checkbox
     * mirroring is_checked.
     */
    private static class CodesListAdapter extends BaseAdapter {
        private final ArrayList<LabObservation> dataList;
        LabsCodeListRowHolder rowHolder;
        private final LayoutInflater mInflater;

        public CodesListAdapter(Context context, ArrayList<LabObservation> list) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            dataList = list;
        }


        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public LabObservation getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled row's holder from its tag and inflates only when there is none. Both
         * the checkbox and the whole row toggle the same position.
         */
        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                //inflate layout
                rowHolder = new LabsCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);
                rowHolder.tvLabCode = (TextView) rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = (CheckBox) rowView.findViewById(R.id.codeCheckBox);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (LabsCodeListRowHolder) rowView.getTag();
            }

            final LabObservation item = getItem(position);

            rowHolder.tvLabCode.setText(item.code + " - " + item.shortDescription);
            rowView.setBackgroundColor(Color.WHITE);

            rowHolder.codCheckBox.setChecked(item.is_checked);
            rowHolder.codCheckBox.setOnClickListener(view -> setSelected(position));
            rowView.setOnClickListener(view -> setSelected(position));

            return rowView;
        }

        /**
         * Flips the flag on the data item, then notifyDataSetChanged redraws the rows so the
         * checkbox matches the flag.
         */
        private void setSelected(int pos) {
            dataList.get(pos).is_checked = !dataList.get(pos).is_checked;
            notifyDataSetChanged();
        }

        /**
         * Returns a new list of ticked items in display order. The list is empty when nothing is
         * ticked or when dataList fails Util.isValidList.
         */
        public ArrayList<LabObservation> getSelectedItems() {
            ArrayList<LabObservation> list = new ArrayList<>();
            if(Util.isValidList(dataList)){
                for (LabObservation item:dataList) {
                    if(item.is_checked){
                        list.add(item);
                    }
                }
            } return list;
        }
    }

    private static class LabsCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }
}
