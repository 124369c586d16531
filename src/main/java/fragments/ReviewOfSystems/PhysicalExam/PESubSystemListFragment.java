/*
 * Lists the sub-systems of the system at PEDataModel's systemPosition and loads them from the
 * review service when the shared model holds none yet. Each row's checkbox marks a sub-system
 * normal after a confirmation dialog and passes the state to its children through
 * PEDataModel.updateAllChildren; unchecking clears it without asking. Tapping a row with a nonzero
 * child count records subSystemPosition, then opens PECharListFragment directly if characteristics
 * are already stored, or first fetches them and adds them to the shared model. Both service
 * responses pass through the singleton PhysicalExamSubSystemModel before being copied into
 * PEDataModel. On pause the parent system's isNormal and isContainedData are updated from its
 * sub-systems.
 */
package fragments.ReviewOfSystems.PhysicalExam;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ReviewOfSystems.PhysicalExam.model.PEDataModel;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamSubSystemModel;
import fragments.ReviewOfSystems.PhysicalExam.model.SystemItem;
import fragments.ReviewOfSystems.ROSUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class PESubSystemListFragment extends BaseFragment {

    private static final String SYSTEM_POS_KEY = "systemPositionPassKey";

    private PEListAdapter mListAdapter;
    private ListView mSubSystemListView;
    private PatientReviewService mPatientReviewService;
    private SystemItem mSelectedSystemItem;


    /**
     * The bundle is empty but non-null, which onCreate requires before it reads the selected
     * system from the shared model.
     */
    public static PESubSystemListFragment newInstance() {
        PESubSystemListFragment fragment = new PESubSystemListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientReviewService = new PatientReviewService(getActivity());

        if (getArguments() != null) {

            // The system is taken from the shared model, not the arguments, so systemPosition must
            // be set before this fragment is created.
            mSelectedSystemItem = PEDataModel.getInstance().systemList.get(PEDataModel.getInstance().systemPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pe_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);


        if (mSelectedSystemItem != null)
            mAQuery.id(R.id.tvCategoryHeader).text(mSelectedSystemItem.name);

        mSubSystemListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // Shows the stored sub-systems when the shared model already has valid data; otherwise
        // requests them with a progress indicator and builds the list in apiCallBack.
        if (PEDataModel.getInstance().isValidSubSystemData(mSelectedSystemItem)) {
            setListAdapter();
        } else {
            reviewAPICall(true);
        }

        mAQuery.id(R.id.llBottomButtons).gone();
        mAQuery.id(R.id.awvReviewCheckbox).gone();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        if (mListAdapter != null) {

            // The OR means pause can set the system's isNormal to true, when every sub-system is
            // normal, but never sets it back to false.
            mSelectedSystemItem.isNormal = mListAdapter.getNormalValue() || mSelectedSystemItem.isNormal;
            // Marks the system as holding data when any sub-system holds data or is normal.
            mSelectedSystemItem.isContainedData = mListAdapter.getContainedData();
        }
        super.onPause();
    }

    /**
     * Update all child items to the state of the top checkbox.
     *
     * @param isCheck is a true of false.
     */
    private void updateAllSystemList(boolean isCheck) {
        // Changes only the direct sub-systems; their children are not updated here.
        for (SystemItem systemItem : mSelectedSystemItem.subSystems) {
            systemItem.isNormal = isCheck;
        }
    }

    /**
     * Check whether all items are normal, to enable the top check box.
     *
     * @return true when every sub-system is marked normal.
     */
    private boolean getTopCheckBoxOption() {

        // Returns false when the system has no valid sub-system data; otherwise true only if every
        // sub-system is normal.
        if (!PEDataModel.getInstance().isValidSubSystemData(mSelectedSystemItem))
            return false;

        for (SystemItem systemItem : mSelectedSystemItem.subSystems) {
            if (!systemItem.isNormal)
                return false;

        }
        return true;
    }

    /* Make a Web service call to load physical exam question. */
    private void reviewAPICall(boolean isProgress) {
        // Requests the "sub_system" list for the selected system; CallBack is given the target
        // method as the string "apiCallBack", so renaming that method means changing this string
        // too.
        mPatientReviewService.getPESystemList(
                mSelectedPatient.pid,
                "sub_system",
                mSelectedSystemItem.id,
                PhysicalExamSubSystemModel.getInstance(),
                new CallBack(PESubSystemListFragment.this, "apiCallBack"), isProgress);
    }

    public void apiCallBack(Object caller, Object isSuccess) {
        // Loads the response into the shared singleton model before reading its code and data.
        PhysicalExamSubSystemModel.getInstance().setList((PhysicalExamSubSystemModel) isSuccess);

        // The code is turned into a string and compared with "0", so the test reads the same
        // whether the code field is numeric or text.
        if ((PhysicalExamSubSystemModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                PhysicalExamSubSystemModel.getInstance().isValidData()) {
            populateSystemData();
            setListAdapter();

        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
    }

    /**
     * Set a adapter to activity listview.
     */
    private void setListAdapter() {
        // The adapter reads mSelectedSystemItem.subSystems directly, so resetting it after
        // populateSystemData shows the newly added rows.
        mSubSystemListView.setAdapter(null);
        mListAdapter = new PEListAdapter(getActivity());
        mSubSystemListView.setAdapter(mListAdapter);
    }

    private void populateSystemData() {
        // Appends the response only while the system has no valid sub-systems, so a repeated load
        // does not add duplicate rows.
        if (PhysicalExamSubSystemModel.getInstance().isValidData() &&
                !PEDataModel.getInstance().isValidSubSystemData(mSelectedSystemItem)) {
            mSelectedSystemItem.subSystems.addAll(PhysicalExamSubSystemModel.getInstance().response.data);
        }
    }

    /**
     * This method is help to check and manage child system data.
     * In case of sub-system is exit and show previous question details.
     * If child system not exit then call webservice for pull child details.
     *
     * @param systemID system unique id.
     * @param position is a current position in list.
     */
    private void performChildService(String systemID, int position) {

        // Opens the characteristics screen at once when this sub-system already has
        // characteristics; otherwise it clears the shared response model and requests them, with
        // an empty type, for the given id.
        if (ListUtil.isValidArrayList(mSelectedSystemItem.subSystems.get(position).characteristics)) {
            BaseActivity.replaceFragmentByTag(getActivity(), PECharListFragment.newInstance(PhysicalExamUtil.TYPE.SUB_SYSTEM));
        } else {
            PhysicalExamSubSystemModel.getInstance().onClearData();
            mPatientReviewService.getPESystemList(
                    mSelectedPatient.pid,
                    "",
                    systemID,
                    PhysicalExamSubSystemModel.getInstance(),
                    new CallBack(this, "apiSubSystemCallBack"), true);
        }
    }

    public void apiSubSystemCallBack(Object caller, Object isSuccess) {
        // Like apiCallBack, this method is reached through the string name given to CallBack in
        // performChildService.
        PhysicalExamSubSystemModel.getInstance().setList((PhysicalExamSubSystemModel) isSuccess);

        if ((PhysicalExamSubSystemModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                PhysicalExamSubSystemModel.getInstance().isValidData()) {

            populateSubsystemData();

        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "No characteristics found");
        }
    }

    private void populateSubsystemData() {
        // Only fills characteristics for the sub-system at subSystemPosition when it has none yet;
        // each response item is converted by PhysicalExamUtil.getCharObject and appended.
        if (PhysicalExamSubSystemModel.getInstance().isValidData() &&
            !PEDataModel.getInstance().isValidCharData(mSelectedSystemItem.subSystems.get(PEDataModel.getInstance().subSystemPosition))) {

            int systemPos = PEDataModel.getInstance().systemPosition,
                    subSystemPos = PEDataModel.getInstance().subSystemPosition;

            for (SystemItem systemItem : PhysicalExamSubSystemModel.getInstance().response.data) {

                // Creates the characteristics list when it is null, so the first response item can
                // be added.
                if (PEDataModel.getInstance().systemList.get(systemPos).subSystems.get(subSystemPos).characteristics == null)
                    PEDataModel.getInstance().systemList.get(systemPos).subSystems.get(subSystemPos).characteristics = new ArrayList<>();

                PEDataModel.getInstance().systemList.get(systemPos).subSystems.get(subSystemPos).characteristics.add(
                    PhysicalExamUtil.getCharObject(systemItem)
                );
            }

            // Navigation happens only inside this branch; when the data was already present,
            // performChildService has opened the screen itself.
            BaseActivity.replaceFragmentByTag(getActivity(), PECharListFragment.newInstance(PhysicalExamUtil.TYPE.SUB_SYSTEM));
        }
    }

    /**
     * Asks for confirmation before changing every sub-system; the list is redrawn on both answers,
     * so declining redraws the rows from the unchanged model.
     */
    private CompoundButton.OnCheckedChangeListener mTopCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

            DialogUtil.showConformationDialog(getActivity(), "", ROSUtil.BULK_OPERATION_CONFIRMATION, selectedOption -> {

                if (selectedOption == DialogUtil.CONFIRM_YES) {
                    updateAllSystemList(isChecked);
                }

                if (mListAdapter != null)
                    mListAdapter.notifyDataSetChanged();
            });
        }
    };

    /**
     * This class is help to display physical exam questions.
     */
    private class PEListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        PEListAdapter(Context context) {
            mInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            // Count and items come live from the shared model's sub-system list, so changes to
            // that list show after notifyDataSetChanged.
            return mSelectedSystemItem.subSystems.size();
        }

        @Override
        public SystemItem getItem(int position) {
            return mSelectedSystemItem.subSystems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            ListRowViewHolder holder;
            final SystemItem systemItem = getItem(position);

            if (convertView == null) {

                holder = new ListRowViewHolder();
                rowView = mInflater.inflate(R.layout.pe_system_list_item, parent, false);

                holder.itemTitleTextView = ListItemUtil.getTV(rowView, R.id.peSystemNameTextView);
                holder.itemDetailTextView = ListItemUtil.getTV(rowView, R.id.peSystemDetailTextView);
                holder.itemCheckBox = ListItemUtil.getCheckBox(rowView, R.id.peSystemCheckBox);

                // Cache the holder object within the rowView object
                rowView.setTag(holder);

            } else {
                rowView = convertView;
                holder = (ListRowViewHolder) rowView.getTag();

            }
            holder.itemTitleTextView.setText(TextUtils.makeFirstLetterCapital(systemItem.name));
            // The title colour comes from PhysicalExamUtil.getSystemTextColor for this sub-system.
            holder.itemTitleTextView.setTextColor(ContextCompat.getColor(getActivity(),
                    PhysicalExamUtil.getSystemTextColor(systemItem)));

            // Clears the recycled row's listener before setChecked, so restoring the checkbox
            // state does not fire the handler for a previous item.
            holder.itemCheckBox.setOnCheckedChangeListener(null);
            holder.itemCheckBox.setChecked(systemItem.isNormal);

            holder.itemCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

                if (isChecked) {
                    // Checking asks for confirmation; on yes the sub-system and all its children
                    // become normal, and the redraw on any answer shows the box unchecked again if
                    // declined, since isNormal was not changed.
                    DialogUtil.showConformationDialog(getActivity(), "",
                            ROSUtil.BULK_OPERATION_CONFIRMATION, new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int selectedOption) {

                            if (selectedOption == DialogUtil.CONFIRM_YES) {
                                mSelectedSystemItem.subSystems.get(position).isNormal = true;
                                PEDataModel.updateAllChildren(PEDataModel.getInstance().systemList.get(
                                        PEDataModel.getInstance().systemPosition).subSystems.get(position), true);
                            }
                            notifyDataSetChanged();
                        }
                    });
                } else {

                    // Unchecking needs no confirmation and also clears isContainedData and the
                    // children's normal state.
                    mSelectedSystemItem.subSystems.get(position).isNormal = false;
                    mSelectedSystemItem.subSystems.get(position).isContainedData = false;
                    PEDataModel.updateAllChildren(PEDataModel.getInstance().systemList.get(
                            PEDataModel.getInstance().systemPosition).subSystems.get(position), false);
                    notifyDataSetChanged();
                }
            });

            rowView.setOnClickListener(view -> {
                // A row opens only when its child count is present and not "0"; otherwise a toast
                // reports no characteristics.
                String childCount = mSelectedSystemItem.subSystems.get(position).childCount;

                if (TextUtils.isValidValues(childCount) &&
                        !"0".equalsIgnoreCase(childCount)) {
                    mSelectedSystemItem.subSystems.get(position).isSelected = true;
                    // subSystemPosition must be stored before performChildService, because
                    // populateSubsystemData reads it to find where to store the characteristics;
                    // charPosition is reset to -1.
                    PEDataModel.getInstance().subSystemPosition = position;
                    PEDataModel.getInstance().charPosition = -1;
                    performChildService(mSelectedSystemItem.subSystems.get(position).id, position);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "No characteristics found");
                }
            });
            return rowView;
        }

        void setAllNormal() {
            for (SystemItem systemItem : mSelectedSystemItem.subSystems) {
                systemItem.isNormal = systemItem.isNormal;
            }
            notifyDataSetChanged();
        }

         boolean getAbNormalValue() {
             // True when any sub-system's value equals "abnormal", ignoring case.
             for (SystemItem item : mSelectedSystemItem.subSystems) {
                 if (TextUtils.isValidValues(item.value) &&
                         item.value.equalsIgnoreCase("abnormal")) {
                     return true;
                 }
            }
            return false;
        }

        boolean getNormalValue() {
            // True only when every sub-system is normal; an empty list gives true.
            boolean isNormal = true;

            for (SystemItem item : mSelectedSystemItem.subSystems) {
                if (!item.isNormal) {
                    isNormal = false;
                    break;
                }
            }
            return isNormal;
        }

        boolean getContainedData() {
           // True when any sub-system holds data or is marked normal; an empty list gives false.
           for (SystemItem item : mSelectedSystemItem.subSystems) {
                if (item.isContainedData || item.isNormal) {
                    return true;
                }
            }
            return false;
        }
    }

    /* class for holding the values for ListView */
    private class ListRowViewHolder {
        CheckBox itemCheckBox;
        TextView itemTitleTextView;
        TextView itemDetailTextView;
    }
}
