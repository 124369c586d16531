/*
 * Shows a checkbox list of recently ordered items, either radiology procedures or lab tests
 * depending on forRad, and tracks what the user picks. The constructor pre-checks rows whose code
 * is already in the shared selection singletons (AddRadiologyDataModel.selectedProcedures or
 * AddLabOrderDataModel.selectedTests). Each checkbox tap, and the bulk updateAllItemsStatus, moves
 * a row between two lists the adapter owns. These are mCloneArrayList of newly picked rows and
 * codeArray of unchecked codes, and callers read them through getSelectedChild and getUnselected.
 * getDataCheckTestList strips given codes from the shared selection. Codes are always compared
 * case-insensitively, using entityData.codes for radiology and entityData.code for labs.
 */
package fragments.Labs.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.CCM.Interventions.radiology.AddRadiologyDataModel;
import fragments.CCM.Interventions.radiology.SearchRadiology;

import java.util.ArrayList;

import models.Labs.AddLabOrderDataModel;
import models.Labs.LabObservation;
import models.Labs.models.LabTestRecentDataModel;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;

public class RecentListAdapter extends RecyclerViewAdapter<LabTestRecentDataModel.RecentLabTest> {
    private final FragmentActivity mContext;
    /**
     * Rows checked here that are not already in the shared selection, held at most once per code
     * through the getOneTimeAdd check; getSelectedChild hands out this same list object.
     */
    private final ArrayList<LabTestRecentDataModel.RecentLabTest> mCloneArrayList = new ArrayList<>();
    /**
     * Codes the user unchecked, each stored once thanks to the getCommonForCode check;
     * getUnselected hands out this same list object.
     */
    private final ArrayList<String> codeArray = new ArrayList<>();
    /**
     * Optional; while null, taps still update selection state but no callback runs.
     */
    private OnCustomClickListener mOnCheckChangeListener;
    /**
     * Fixed at construction; picks which entityData fields (codes/desciption or
     * code/shortDescription) and which shared singleton the bind and bulk paths use.
     */
    private final boolean forRad;

    //Constructor

    public RecentListAdapter(FragmentActivity context, ArrayList<LabTestRecentDataModel.RecentLabTest> mData, boolean forRad) {
        super(mData);
        this.mContext = context;
        this.forRad = forRad;
        // Runs before any bind so rows already chosen elsewhere appear checked on first display;
        // it sets isChecked and isCheckedAll directly on the caller's items.
        getDataCheckAdded(mData, forRad);
    }

    //notified when an item is checked or unchecked
    public void setOnCheckChangeListener(OnCustomClickListener listItemClickListener) {
        mOnCheckChangeListener = listItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder setViewHolder(ViewGroup viewGroup) {
        View view = ListItemUtil.getInflatedLayout(mContext, R.layout.recent_lab_list_item, viewGroup);
        return new RecentLabHolder(view);
    }

    @Override
    public void onBindData(RecyclerView.ViewHolder viewHolder, LabTestRecentDataModel.RecentLabTest mData) {
        RecentLabHolder recentLabHolder = (RecentLabHolder) viewHolder;
        // Rows with null entityData get no label text and no checkbox listener.
        if (mData.entityData != null) {
           //for radiology procedures
            if (forRad) {
                recentLabHolder.tvRecentLabName.setText(mData.entityData.codes + " - " + mData.entityData.desciption);
                // State is restored with setChecked before the listener is attached, and an
                // OnClickListener fires only on user taps, so binding a recycled row never counts
                // as a selection change.
                recentLabHolder.chkSelectRecentLab.setChecked(mData.entityData.isChecked);
                recentLabHolder.chkSelectRecentLab.setOnClickListener(view -> {
                    // Read after the tap has already toggled the box, so this is the new state.
                    boolean isChecked = recentLabHolder.chkSelectRecentLab.isChecked();
                    if (isChecked) {
                        mData.entityData.isChecked = isChecked;
                        mData.isCheckedAll = isChecked;
                        recentLabHolder.chkSelectRecentLab.setChecked(isChecked);
                        //check for add one time to our arraylist
                        if (!getOneTimeAdd(mData.entityData.codes, true)) {
                            mCloneArrayList.add(mData);
                        }
                        //already selected in search, so not added again
                        if (getDataCommon(true)) {
                            mCloneArrayList.remove(mData);
                        }
                        allItemsChecked();
                        //check if listener is not null setting it
                        if (mOnCheckChangeListener != null) {
                            // Called in both branches with the tapped row; the listener tells
                            // check from uncheck by reading entityData.isChecked.
                            mOnCheckChangeListener.onItemClick(mData);
                        }
                    } else {
                        mData.entityData.isChecked = isChecked;
                        mData.isCheckedAll = isChecked;
                        recentLabHolder.chkSelectRecentLab.setChecked(isChecked);
                        if (mCloneArrayList.contains(mData)) {
                            mCloneArrayList.remove(mData);
                        }
                        //add to unselected codes
                        if (!getCommonForCode(mData.entityData.codes)) {
                            codeArray.add(mData.entityData.codes);
                        }
                        allItemsChecked();
                        //check if listener is not null setting it
                        if (mOnCheckChangeListener != null) {
                            mOnCheckChangeListener.onItemClick(mData);
                        }
                    }
                });
            } else {
                // Lab rows follow the same steps as the radiology branch but key on
                // entityData.code and label with shortDescription.
                recentLabHolder.tvRecentLabName.setText(mData.entityData.code + " - " + mData.entityData.shortDescription);
                recentLabHolder.chkSelectRecentLab.setChecked(mData.entityData.isChecked);
                recentLabHolder.chkSelectRecentLab.setOnClickListener(view -> {
                    boolean isChecked = recentLabHolder.chkSelectRecentLab.isChecked();
                    if (isChecked) {
                        mData.entityData.isChecked = isChecked;
                        mData.isCheckedAll = isChecked;
                        recentLabHolder.chkSelectRecentLab.setChecked(isChecked);
                        //check for add one time to our arraylist
                        if (!getOneTimeAdd(mData.entityData.code, forRad)) {
                            mCloneArrayList.add(mData);
                        }
                        //already selected in search, so not added again
                        if (getDataCommon(false)) {
                            mCloneArrayList.remove(mData);
                        }
                        allItemsChecked();
                        //check if listener is not null setting it
                        if (mOnCheckChangeListener != null) {
                            mOnCheckChangeListener.onItemClick(mData);
                        }
                    } else {
                        mData.entityData.isChecked = isChecked;
                        mData.isCheckedAll = isChecked;
                        recentLabHolder.chkSelectRecentLab.setChecked(isChecked);
                        if (mCloneArrayList.contains(mData)) {
                            mCloneArrayList.remove(mData);
                        }
                        //add to unselected codes
                        if (!getCommonForCode(mData.entityData.code)) {
                            codeArray.add(mData.entityData.code);
                        }
                        allItemsChecked();
                        //check if listener is not null setting it
                        if (mOnCheckChangeListener != null) {
                            mOnCheckChangeListener.onItemClick(mData);
                        }
                    }
                });
            }
        }
    }

    //for getting selected child from recents
    public ArrayList<LabTestRecentDataModel.RecentLabTest> getSelectedChild() {
        // Returns the live list, so later taps change what a caller already holds.
        return mCloneArrayList;
    }

    // for unchecked
    public ArrayList<String> getUnselected() {
        return codeArray;
    }

    //check if code is already in unselected codes
    public boolean getCommonForCode(String code) {
        boolean isCommon = false;
        if (ListUtil.isValidArrayList(codeArray)) {
            for (int i = 0; i < codeArray.size(); i++) {
                if (codeArray.get(i).equalsIgnoreCase(code)) {
                    isCommon = true;
                    break;
                }
            }
        }
        return isCommon;
    }

    // check if code is already in selected list
    public boolean getOneTimeAdd(String codes, boolean forRad) {
        boolean isOnceAdded = false;
        if (mCloneArrayList != null) {
            for (LabTestRecentDataModel.RecentLabTest test : mCloneArrayList) {
                if (forRad) {
                    if (codes.equalsIgnoreCase(test.entityData.codes)) {
                        isOnceAdded = true;
                        break;
                    }
                } else {
                    if (codes.equalsIgnoreCase(test.entityData.code)) {
                        isOnceAdded = true;
                        break;
                    }
                }
            }
        }
        return isOnceAdded;
    }

    // remove items with the given codes from selected items
    public void getDataCheckTestList(ArrayList<String> mData1, boolean forRad) {
        if (forRad) {
//for radiology
            if (ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedProcedures)) {
                if (ListUtil.isValidArrayList(mData1)) {
                    for (int i = 0; i < mData1.size(); i++) {
                        // Reset for each code; it only becomes true on the matching item, and that
                        // same pass removes the item and breaks.
                        boolean updateCode = false;
                        for (SearchRadiology dataItem : AddRadiologyDataModel.getInstance().selectedProcedures) {
                            if (dataItem.codes.equalsIgnoreCase(mData1.get(i))) {
                                updateCode = true;
                            }
                            if (updateCode) {
                                AddRadiologyDataModel.getInstance().selectedProcedures.remove(dataItem);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            //for labTests

            if (ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)) {
                if (ListUtil.isValidArrayList(mData1)) {
                    for (int i = 0; i < mData1.size(); i++) {
                        boolean updateCode = false;
                        for (LabObservation dataItem : AddLabOrderDataModel.getInstance().selectedTests) {
                            if (dataItem.code.equalsIgnoreCase(mData1.get(i))) {
                                updateCode = true;
                            }
                            if (updateCode) {
                                AddLabOrderDataModel.getInstance().selectedTests.remove(dataItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    //for already added in search

    public void getDataCheckAdded(ArrayList<LabTestRecentDataModel.RecentLabTest> mData1, boolean forRad) {
        if (forRad) {
//for radiology
            if (ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedProcedures)) {
                for (SearchRadiology dataItem : AddRadiologyDataModel.getInstance().selectedProcedures) {
                    for (LabTestRecentDataModel.RecentLabTest dataItem1 : mData1) {
                        if (dataItem.codes.equalsIgnoreCase(dataItem1.entityData.codes)) {
                            dataItem1.entityData.isChecked = true;
                            dataItem1.isCheckedAll = true;
                        }
                    }
                }
            }
        } else {
            //for labs
            if (ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)) {
                for (LabObservation dataItem : AddLabOrderDataModel.getInstance().selectedTests) {
                    for (LabTestRecentDataModel.RecentLabTest dataItem1 : mData1) {
                        if (dataItem.code.equalsIgnoreCase(dataItem1.entityData.code)) {
                            dataItem1.entityData.isChecked = true;
                            dataItem1.isCheckedAll = true;
                        }
                    }
                }
            }
        }
    }

    // common between recent and added array
    public boolean getDataCommon(boolean forRad) {
        boolean isCommon = false;
        if (forRad) {
            //for radiology
            if (ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedProcedures)) {
                for (SearchRadiology dataItem : AddRadiologyDataModel.getInstance().selectedProcedures) {
                    for (LabTestRecentDataModel.RecentLabTest dataItem1 : mCloneArrayList) {
                        if (dataItem.codes.equalsIgnoreCase(dataItem1.entityData.codes)) {
                            isCommon = true;
                            break;
                        }
                    }
                }
            }
        } else {
            if (ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)) {
                for (LabObservation dataItem : AddLabOrderDataModel.getInstance().selectedTests) {
                    for (LabTestRecentDataModel.RecentLabTest dataItem1 : mCloneArrayList) {
                        if (dataItem.code.equalsIgnoreCase(dataItem1.entityData.code)) {
                            isCommon = true;
                            break;
                        }
                    }
                }
            }
        }
        return isCommon;
    }

    /**
     * Answers whether every row has isCheckedAll set, returning at the first unchecked row; an
     * empty list yields true.
     */
    public boolean allItemsChecked() {
        for (LabTestRecentDataModel.RecentLabTest test : getDataItems()) {
            if (!test.isCheckedAll) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bulk select-all or clear-all: runs the same add/dedupe/drop steps as a checkbox tap, or the
     * same unselect steps, on every row. It then redraws once with notifyDataSetChanged. No
     * listener is called, and nothing happens, not even a redraw, when the list fails
     * ListUtil.isValidList.
     */
    public void updateAllItemsStatus(boolean isCheck, boolean forRad) {
        if (ListUtil.isValidList(getDataItems())) {

            if (forRad) {
                for (LabTestRecentDataModel.RecentLabTest dataItem : getDataItems()) {
                    if (isCheck) {
                        dataItem.isCheckedAll = isCheck;
                        dataItem.entityData.isChecked = isCheck;
                        //check for add one time to our arraylist
                        if (!getOneTimeAdd(dataItem.entityData.codes, true)) {
                            mCloneArrayList.add(dataItem);
                        }
                        //already selected in search, so not added again
                        if (getDataCommon(true)) {
                            mCloneArrayList.remove(dataItem);
                        }
                    } else {
                        dataItem.isCheckedAll = isCheck;
                        dataItem.entityData.isChecked = isCheck;
                        if (mCloneArrayList.contains(dataItem)) {
                            mCloneArrayList.remove(dataItem);
                        }
                        //add to unselected codes
                        if (!getCommonForCode(dataItem.entityData.codes)) {
                            codeArray.add(dataItem.entityData.codes);
                        }
                    }
                }
            } else {
                for (LabTestRecentDataModel.RecentLabTest dataItem : getDataItems()) {
                    if (isCheck) {
                        dataItem.isCheckedAll = isCheck;
                        dataItem.entityData.isChecked = isCheck;
                        //check for add one time to our arraylist
                        if (!getOneTimeAdd(dataItem.entityData.code, false)) {
                            mCloneArrayList.add(dataItem);
                        }
                        //already selected in search, so not added again
                        if (getDataCommon(false)) {
                            mCloneArrayList.remove(dataItem);
                        }
                    } else {
                        dataItem.isCheckedAll = isCheck;
                        dataItem.entityData.isChecked = isCheck;
                        if (mCloneArrayList.contains(dataItem)) {
                            mCloneArrayList.remove(dataItem);
                        }
                        //add to unselected codes
                        if (!getCommonForCode(dataItem.entityData.code)) {
                            codeArray.add(dataItem.entityData.code);
                        }
                    }
                }
            }
            // A single full refresh after the loop redraws every checkbox from the updated flags.
            notifyDataSetChanged();
        }
    }


    //for ViewHolder
    private static class RecentLabHolder extends RecyclerView.ViewHolder {
        TextView tvRecentLabName;
        CheckBox chkSelectRecentLab;

        RecentLabHolder(View childRowView) {
            super(childRowView);
            tvRecentLabName = ListItemUtil.getTV(childRowView, R.id.tv_recent_lab_name);
            chkSelectRecentLab = childRowView.findViewById(R.id.chk_selected_lab);
        }
    }
}
