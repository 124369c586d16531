/*
 * Shows the roster settings saved for the selected location as a refreshable list and lets the
 * user add, modify or delete them. The location spinner, the initial load and pull-to-refresh all
 * go through loadSettingsData, whose result comes back in getRosterSettingsCallback. That callback
 * stores the response in the shared RosterSettingsListModel singleton and rebuilds the adapter
 * from it. A long press on an item opens a Modify/Delete menu. A confirmed delete calls the
 * service, and a success reloads the list quietly.
 */
package fragments.Settings.RosterSettings;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Facility;
import fragments.Settings.RosterSettings.models.RosterItemData;
import fragments.Settings.RosterSettings.models.RosterSettingsDataModel;
import fragments.Settings.RosterSettings.models.RosterSettingsListModel;
import fragments.Settings.RosterSettings.services.RosterServices;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class RosterSettingsListFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private MaterialSpinner mSpinnerLocation;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerViewAdapter<RosterItemData> mRosterListAdapter;
    private RosterServices mRosterService;
    /**
     * Starts as the synthetic "All" facility whose id is empty, so the first load is not filtered
     * by location.
     */
    private Facility mSelectedLocation;
    /**
     * Shown through the empty view whenever a load returns a non-zero code or invalid data.
     */
    private String NO_SETTINGS_MSG = "No settings found.\nPress plus(+) button to add new settings.";

    public static RosterSettingsListFragment newInstance() {
        return new RosterSettingsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRosterService = new RosterServices(getActivity());
        // mSelectedPatient is not declared in this class and is not read again in this code.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The selection is set here, before the view exists, so that onViewCreated can preselect
        // it in the spinner and the first load has a location to send.
        mSelectedLocation = getAllFacilityObject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roster_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mSpinnerLocation = SpinnerUtil.getCustomSpinner(getActivity(), "Location", R.id.spinner_location, false, null);
        // The selected spinner item's dataItem is the Facility itself, so choosing "All" yields id
        // "" and any real facility yields its own id; each choice reloads with the progress
        // indicator.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpinnerLocation, getLocationSpinnerData(), pos -> {
            mSelectedLocation = (Facility) pos.dataItem;
            if (mSelectedLocation != null) {
                loadSettingsData(true);
            }
        });

        if (mSelectedLocation != null) {
            // Matches the default by display name, so on first display this picks the "All" entry
            // added first by getLocationSpinnerData.
            SpinnerUtil.setSpinnerDefaultData(mSpinnerLocation, mSelectedLocation.name);
        }

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.notification_snooze_swipe);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // Blank text means the empty view shows nothing while the first request is still pending.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
            // Clears the shared form singleton first, so the add screen does not start with data
            // left over from an earlier edit.
            RosterSettingsDataModel.getInstance().onClearData();
            BaseActivity.replaceFragmentByTag(getActivity(), AddRosterSettingFragment.newInstance(null));
        });

        loadSettingsData(true);
        // Pull-to-refresh reloads without the progress dialog, because the swipe spinner already
        // shows activity.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadSettingsData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    private void loadSettingsData(boolean isProgress) {
        // A null selection and the "All" entry both send an empty id, which asks for settings at
        // every location.
        String locationId = (mSelectedLocation != null) ? mSelectedLocation.id : "";
        // The result returns through getRosterSettingsCallback, which the CallBack finds by its
        // name as a string, so that method must keep its exact name and signature.
        mRosterService.getRosterSettingsList(locationId, new CallBack(this, "getRosterSettingsCallback"), isProgress);
    }

    public void getRosterSettingsCallback(Object caller, Object object) {
        RosterSettingsListModel.getInstance().setList((RosterSettingsListModel) object);
        // Concatenating with "" turns any code type into a String, and a null code becomes "null",
        // which fails the "0" check below.
        String code = "" + RosterSettingsListModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && RosterSettingsListModel.getInstance().isValidData()) {
            setSettingsAdapter();
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            // Dropping the adapter and its reference lets the RecyclerView fall back to its empty
            // view, which then shows NO_SETTINGS_MSG.
            mRecyclerView.setAdapter(null);
            mRosterListAdapter = null;
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
            Util.setListViewEmptyViewText(mAQuery, NO_SETTINGS_MSG);
        }
        // Runs on both branches, so the swipe spinner stops whether the load succeeded or not.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setSettingsAdapter() {
        mRecyclerView.setAdapter(null);
        // A new adapter is built on every successful load, bound directly to the data list held by
        // the singleton.
        mRosterListAdapter = new RecyclerViewAdapter<RosterItemData>(RosterSettingsListModel.getInstance().response.data) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup viewGroup) {
                View layout = ListItemUtil.getInflatedLayout(RosterSettingsListFragment.this.getActivity(), R.layout.roster_setting_item, viewGroup);
                return new RosterViewHolder(layout);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, RosterItemData listItem) {
                RosterViewHolder viewHolder = (RosterViewHolder) holder;

                viewHolder.tvTitle.setText(TextUtils.makeFirstLetterCapital(listItem.title));
                viewHolder.tvLocation.setText(TextUtils.getDifferentFontText("Location: ", listItem.locationName));

                // Converts the server's yyyy-MM-dd date into MM/dd/yyyy for display; the end date
                // below uses the same conversion.
                String fromDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", listItem.startDate);
                viewHolder.tvFromDate.setText(TextUtils.getDifferentFontText("From Date: ", fromDate));

                String toDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", listItem.endDate);
                viewHolder.tvToDate.setText(TextUtils.getDifferentFontText("To Date: ", toDate));

                // Joins type, count and unit with single spaces; for example, type "every", count
                // 2 and unit "weeks" read as those three words in order.
                String frequency = TextUtils.makeFirstLetterCapital(listItem.frequencyType) + " " + listItem.frequency + " " + TextUtils.makeFirstLetterCapital(listItem.frequencyString);
                viewHolder.tvFrequency.setText(frequency);

                boolean isEfax = TextUtils.getBoolFromStr(listItem.efax);
                boolean isIVR = TextUtils.getBoolFromStr(listItem.ivr);
                // Results: both flags give "eFax Notifications & IVR", eFax alone gives "eFax
                // Notifications", IVR alone gives "IVR", and neither leaves the label empty.
                String notificationType = "";
                if (isEfax) {
                    notificationType = "eFax Notifications";
                }
                if (isIVR) {
                    // The separator is added only when the eFax text is already set, so IVR alone
                    // never starts with " & ".
                    if (TextUtils.isValidValues(notificationType)) {
                        notificationType += " & ";
                    }
                    notificationType += "IVR";
                }
                viewHolder.tvType.setText(TextUtils.getDifferentFontText("Type: ", notificationType));

                viewHolder.itemView.setOnLongClickListener(v -> {
                    RosterSettingsListFragment.this.showLongClickMenu(listItem);
                    // Returning true consumes the long press, so no plain click fires after the
                    // menu opens.
                    return true;
                });
            }
        };

        mRecyclerView.setAdapter(mRosterListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
    }

    /**
     * "All" always comes first, followed by the facilities already cached in the shared
     * AppointSettingModel. When that cache is invalid, "All" is the only choice.
     */
    public ArrayList<SpinnerItem> getLocationSpinnerData() {
        ArrayList<SpinnerItem> spinnerData = new ArrayList<SpinnerItem>();
        // Calls getAllFacilityObject twice, and the second instance becomes the item's dataItem;
        // each call returns a new object.
        spinnerData.add(new SpinnerItem(getAllFacilityObject().name, getAllFacilityObject()));

        if (AppointSettingModel.getInstance().isValidLocationData()) {
            for (Facility facility : AppointSettingModel.getInstance().response.data.facility) {
                spinnerData.add(new SpinnerItem(facility.name, facility));
            }
        }
        return spinnerData;
    }

    private Facility getAllFacilityObject() {
        Facility facility = new Facility();
        facility.name = "All";
        facility.id = "";
        return facility;
    }

    private class RosterViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvLocation, tvFromDate, tvToDate, tvType, tvFrequency;

        RosterViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvFromDate = (TextView) itemView.findViewById(R.id.tv_from_date);
            tvToDate = (TextView) itemView.findViewById(R.id.tv_to_date);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvFrequency = (TextView) itemView.findViewById(R.id.tv_frequency);
        }
    }

    private void showLongClickMenu(RosterItemData rosterItemData) {
        if (rosterItemData != null) {
            // The array order must match the switch cases below: index 0 is Modify and index 1 is
            // Delete.
            String[] menuList = new String[]{"Modify", "Delete"};
            DialogUtil.showOptionDialog(getActivity(), "", menuList, pos -> {
                switch (pos) {
                    case 0: //Modify
                        // Passing the item opens the add screen in edit mode; the add button
                        // passes null instead.
                        BaseActivity.replaceFragmentByTag(getActivity(), AddRosterSettingFragment.newInstance(rosterItemData));
                        break;
                    case 1: //delete
                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int selected) {
                                // Only the confirm-yes choice deletes; any other choice just
                                // closes the dialog.
                                if (selected == DialogUtil.CONFIRM_YES) {
                                    deleteSetting(rosterItemData);
                                }
                            }
                        });
                        break;
                }
            });
        }
    }

    private void deleteSetting(RosterItemData rosterItemData) {
        if (mRosterService != null && rosterItemData != null) {
            // The id is passed through getValidText before being sent, since it comes straight
            // from the list item.
            String rosterId = TextUtils.getValidText(rosterItemData.id);
            mRosterService.deleteRosterSetting(rosterId, new CallBack(this, "deleteSettingsCallback"), true);
        }
    }

    public void deleteSettingsCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;

        if (code.equalsIgnoreCase("0")) {
            // On success the list is reloaded without a progress dialog, so the deleted row
            // disappears. On failure the list is left as it was.
            loadSettingsData(false);
        }
        // The server's message is shown either way, and a missing message shows as the text
        // "null".
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Roster Setting", null, false);
    }

    @Override
    public void onDestroyView() {
        // Called before super.onDestroyView, while this fragment still holds its view.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
