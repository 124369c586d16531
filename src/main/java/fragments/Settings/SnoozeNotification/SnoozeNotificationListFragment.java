/*
 * Lists saved snooze settings and lets them be added, changed or removed. The list is fetched
 * through SnoozeNotificationService, and getSnoozeSettingsCallback stores the reply in the
 * SnoozeNotificationModel singleton and builds the adapter from that model's data. The floating
 * button opens an empty AddSnoozeSettingFragment. A long press on a row offers Modify, which opens
 * the form with that row's data, or Delete. Delete drops the row locally, calls the service, and
 * reloads the list after a successful reply.
 */
package fragments.Settings.SnoozeNotification;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Settings.SnoozeNotification.adapters.SnoozeNotificationListAdapter;
import fragments.Settings.SnoozeNotification.models.SnoozeData;
import fragments.Settings.SnoozeNotification.models.SnoozeNotificationModel;
import fragments.Settings.SnoozeNotification.services.SnoozeNotificationService;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class SnoozeNotificationListFragment extends BaseFragment {
    private SnoozeNotificationService notificationService;
    private SnoozeNotificationListAdapter mSnoozeNotificationListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mReyclerView;
    /**
     * Empty-view text shown when the reply has a non-zero code or no valid data.
     */
    private String NO_SETTINGS_MSG = "No settings found.\nPress plus(+) button to add new settings.";

    public static SnoozeNotificationListFragment newInstance() {
        SnoozeNotificationListFragment frag = new SnoozeNotificationListFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationService = new SnoozeNotificationService(getActivity());

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snooze_notification_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.notification_snooze_swipe);
        mReyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The empty text starts blank, so no message shows before the first reply.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id(R.id.addFloatingBtn).clicked(v -> pushScreen(AddSnoozeSettingFragment.newInstance(null)));

        // Only the first load shows a progress indicator; swipe refreshes pass false and rely on
        // the swipe spinner, which the callback turns off.
        loadSettingsData(true);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadSettingsData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mReyclerView, mSwipeRefreshLayout);
    }

    private void loadSettingsData(boolean isToShowProgress) {
        // CallBack refers to getSnoozeSettingsCallback by name, so renaming that method breaks
        // delivery of the reply.
        notificationService.getNotificationSettingsList(new CallBack(this, "getSnoozeSettingsCallback"), isToShowProgress);
    }

    /**
     * Every reply, success or not, ends by stopping the swipe spinner. Code 0 with valid data
     * rebuilds the adapter and clears the empty text. Anything else only sets the no-settings text
     * and leaves the current adapter in place.
     */
    public void getSnoozeSettingsCallback(Object caller, Object model) {
        SnoozeNotificationModel.getInstance().setList((SnoozeNotificationModel) model);
        String code = "" + SnoozeNotificationModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && SnoozeNotificationModel.getInstance().isValidData()) {
            setSettingsAdapter();
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_SETTINGS_MSG);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setSettingsAdapter() {
        mReyclerView.setAdapter(null);
        // A new adapter is built on every successful load, over the model's current data list.
        mSnoozeNotificationListAdapter = new SnoozeNotificationListAdapter(getActivity(), SnoozeNotificationModel.getInstance().response.data);
        mReyclerView.setAdapter(mSnoozeNotificationListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mReyclerView);

        // Each row view is expected to carry its SnoozeData as a tag; the long press is consumed
        // even when the tag is missing.
        mSnoozeNotificationListAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SnoozeData settingData = (SnoozeData) v.getTag();
                if (settingData != null) {
                    DialogUtil.showOptionDialog(getActivity(), "", new String[]{"Modify", "Delete"}, new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int which) {
                            switch (which) {
                                case 0:
                                    // Modify opens the form with this row's data, so the form
                                    // starts in edit mode.
                                    BaseActivity.replaceFragmentByTag(getActivity(), AddSnoozeSettingFragment.newInstance(settingData));
                                    break;
                                case 1:
                                    // Delete needs a second confirmation before anything is
                                    // removed.
                                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG,
                                            new DialogOptionCallBack() {
                                                @Override
                                                public void passClickedPosition(int which) {
                                                    if (which == DialogUtil.CONFIRM_YES) {
                                                        deleteSetting(settingData);
                                                    }
                                                }
                                            });
                                    break;
                            }
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Removes the row from the model list and refreshes the adapter before the server replies,
     * then asks the service to delete the entry by id.
     */
    private void deleteSetting(SnoozeData settingData) {
        if (notificationService != null && settingData != null) {

            if (SnoozeNotificationModel.getInstance().isValidData()) {
                if (SnoozeNotificationModel.getInstance().response.data.contains(settingData)) {
                    SnoozeNotificationModel.getInstance().response.data.remove(settingData);
                    mSnoozeNotificationListAdapter.notifyDataSetChanged();
                }
            }

            notificationService.deleteSnoozeSetting(TextUtils.getValidText(settingData.id),
                    new CallBack(this, "deleteSettingsCallback"), true);
        }
    }

    /**
     * The server message is toasted whatever the code; only code 0 triggers a reload without
     * progress, so the list matches the server.
     */
    public void deleteSettingsCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            loadSettingsData(false);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Snooze Notification Setting", null, false);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }
}
