/*
 * Shows the location chat groups the current user belongs to and lets them check in or out of each
 * one. Group data lives in the shared LocationGroupsListModel singleton: a fetch through
 * LocationGroupsService lands in getLocGroupsCallback, which stores the result and rebuilds the
 * list from that singleton. The switch and the switch click on a row each ask for confirmation
 * before calling checkInRoom or checkOutRoom. Both report through loadApiListener, which reloads
 * the groups on success. Tapping a row opens its chat only while the user is checked in.
 */
package communication.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.models.ChatDialog;
import communication.models.LocationGroupsListModel;
import communication.services.LocationGroupsService;
import communication.util.ChatLocationGroupsUtil;
import communication.util.IMUtil;
import communication.util.SwitchButton;

import fragments.BaseFragment;

import java.util.ArrayList;

import listener.LoadApiListener;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class LocationChatGroupsListFragment extends BaseFragment {

    /**
     * Left null when the model has no valid data, so the RecyclerView is given no adapter and
     * shows its empty view instead.
     */
    private RecyclerViewAdapter<LocationGroupsListModel.Data> mRecyclerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Text for the empty view when there are no groups to show.
     */
    private String NO_SETTINGS_MSG = "No Care Giver added.";

    private LocationGroupsService mLocationGroupsService;

    public static LocationChatGroupsListFragment newInstance() {
        LocationChatGroupsListFragment localLocGroupListFragment = new LocationChatGroupsListFragment();
        return localLocGroupListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated so the same service outlives view recreation.
        mLocationGroupsService = new LocationGroupsService(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_groups, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getActivity(), rootView);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // Clears the empty text up front; setRecyclerAdapter sets the real text once the data
        // state is known.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // Cached groups are shown at once and refreshed in the background without a progress
        // dialog. With no valid cache the first fetch shows progress, since the list would
        // otherwise be blank.
        boolean isFromServer = false;
        if (LocationGroupsListModel.getInstance().isValidData()) {
            setRecyclerAdapter();
        } else {
            isFromServer = true;
        }

        loadGroupsData(isFromServer);
        // Pull-to-refresh always reloads silently, because the swipe spinner already shows
        // activity.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadGroupsData(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    private void loadGroupsData(boolean enableProgress) {
        // Passing true shows a progress dialog during the request, which getLocGroupsCallback
        // dismisses.
        mLocationGroupsService.getLocationGroups(new CallBack(this, "getLocGroupsCallback"), enableProgress);
    }

    /**
     * Named by the string passed to CallBack in loadGroupsData, so the two must stay matching. It
     * stops the swipe spinner and dismisses any progress dialog whatever the outcome. A toast
     * appears only when the response code fails ServiceUtil.isValidCode. The list is rebuilt
     * either way, so a failed load still updates the empty text from the stored model.
     */
    public void getLocGroupsCallback(Object obj, Object callback) {
        LocationGroupsListModel.getInstance().setList((LocationGroupsListModel) callback);
        mSwipeRefreshLayout.setRefreshing(false);
        String code = LocationGroupsListModel.getInstance().response.code + "";
        ServiceProgressDialog.dismissDialog();
        if (!ServiceUtil.isValidCode(code)) {
            showToast(ServiceUtil.getServiceMsg(LocationGroupsListModel.getInstance().response.message));
        }
        setRecyclerAdapter();
    }


    /**
     * Receives the result of a check-in or check-out started by checkInRoom or checkOutRoom. On
     * success it reloads the groups without a new dialog, and getLocGroupsCallback later dismisses
     * the dialog those methods opened. On failure it dismisses that dialog directly. The general
     * message toast is shown in both cases.
     */
    private LoadApiListener loadApiListener = isSuccess -> {
        mUiHandler.post(() -> {
            if (isSuccess) {
                loadGroupsData(false);
            } else {
                ServiceProgressDialog.dismissDialog();
            }
        });
        showToast(Constants.getGeneralMsg());
    };

    private void setRecyclerAdapter() {
        // Posted to the UI handler because it also runs from the network callback.
        mUiHandler.post(() -> {
            // Cleared first so that invalid data leaves the list with no adapter and the "No Care
            // Giver added." text, rather than a stale adapter.
            mRecyclerAdapter = null;
            String emptyText = NO_SETTINGS_MSG;
            if (LocationGroupsListModel.getInstance().isValidData()) {
                ArrayList<LocationGroupsListModel.Data> locationGroupList =
                        LocationGroupsListModel.getInstance().getData();
                mRecyclerAdapter = new RecyclerViewAdapter<LocationGroupsListModel.Data>(locationGroupList) {
                    @Override
                    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                        View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.loc_group_item_layout, parent);
                        return new LocationGroupItemViewHolder(view);
                    }

                    @Override
                    public void onBindData(RecyclerView.ViewHolder holder, LocationGroupsListModel.Data data) {
                        LocationGroupItemViewHolder locationGroupItemViewHolder = (LocationGroupItemViewHolder) holder;
                        locationGroupItemViewHolder.name.setText(TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(data.getName())));
                        locationGroupItemViewHolder.profile.setVisibility(View.VISIBLE);
                        locationGroupItemViewHolder.profile.setBackground(IMUtil.getSquareDrawableWithEmpty(data.getName(), 0));
                        locationGroupItemViewHolder.profile.setImageResource(R.drawable.ic_group_chat_locations);

                        // Owners are always shown as checked in, and their switch is disabled so
                        // it cannot be changed.
                        if (data.getIsOwner()) {
                            showViews(locationGroupItemViewHolder.tvOwner);
                            locationGroupItemViewHolder.sbCheckInOut.setChecked(true, false);
                            locationGroupItemViewHolder.sbCheckInOut.setEnabled(false);
                        } else {
                            goneViews(locationGroupItemViewHolder.tvOwner);
                            locationGroupItemViewHolder.sbCheckInOut.setEnabled(true);
                            locationGroupItemViewHolder.sbCheckInOut.setChecked(TextUtils.getBoolFromStr(data.getCheckedIn()), false);
                        }
                        // data.getCheckedIn() still holds the state from before the toggle, so a
                        // row that was checked in offers "Check Out", and the reverse. Nothing is
                        // sent until the user confirms the dialog.
                        SwitchButton.OnCheckedChangeListener onCheckedChangeListener = (button, isChecked) -> {
                            boolean isCheckIn = TextUtils.getBoolFromStr(data.getCheckedIn());
                            String msg = isCheckIn ? "Check Out" : "Check In";
                            DialogUtil.showConformationDialog(getAct(), msg,
                                    String.format("Do you want to %s?", msg), true, which -> {
                                        if (DialogUtil.isAccept(which)) {
                                            if (isCheckIn) {
                                                checkOutRoom(data);
                                            } else {
                                                checkInRoom(data);
                                            }
                                        } else {
                                            // Declined: put the switch back without firing the listener again
                                            locationGroupItemViewHolder.sbCheckInOut.toggleWithoutEvent();
                                        }
                                    });
                        };
                        // Attached after the switch state is set above, so the state set while
                        // binding does not go through this row's listener.
                        locationGroupItemViewHolder.sbCheckInOut.setOnCheckedChangeListener(onCheckedChangeListener);
                        // The owner check is repeated here as well as in the switch setup above.
                        // The dialog follows the same check-in or check-out choice as the
                        // checked-change listener.
                        locationGroupItemViewHolder.sbCheckInOut.setOnClickListener(v -> {

                            if (data.getIsOwner()) {
                                showToast("Owner cant checkout");
                                return;
                            }

                            boolean isCheckIn = TextUtils.getBoolFromStr(data.getCheckedIn());
                            String msg = isCheckIn ? "Check Out" : "Check In";
                            DialogUtil.showConformationDialog(getAct(), msg,
                                    String.format("Do you want to %s?", msg), true, which -> {
                                        if (DialogUtil.isAccept(which)) {
                                            if (isCheckIn) {
                                                checkOutRoom(data);
                                            } else {
                                                checkInRoom(data);
                                            }
                                        }
                                    });
                        });


                        // Opens the group chat only when the user is checked in and a local dialog
                        // exists for the group's JID. In every other case a tap does nothing.
                        locationGroupItemViewHolder.itemView.setOnClickListener(v -> {
                            boolean isCheckIn = TextUtils.getBoolFromStr(data.getCheckedIn());
                            if (isCheckIn) {
                                ChatDialog chatDialog = ComManager.getInstance(getAct())
                                        .getLocalDialog(data.getNursingHomeChatGroupJid());
                                if (chatDialog != null) {
                                    IMUtil.invokeChat(getAct(), chatDialog, false, "");
                                }
                            }
                        });
                    }
                };
                emptyText = NONE;
            }
            Util.setListViewEmptyViewText(mAQuery, emptyText);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
        });

    }

    /**
     * The progress dialog cannot be cancelled, so it stays up until loadApiListener dismisses it
     * on failure, or the reload callback dismisses it on success.
     */
    private void checkInRoom(LocationGroupsListModel.Data dataModel) {
        if (dataModel == null) return;
        ServiceProgressDialog.showDialogNotCancelable(getAct());
        ChatLocationGroupsUtil.getInstance().checkInGroup(getAct(), IMUtil.getSelfUser(), dataModel, false, loadApiListener);

    }

    /**
     * Mirrors checkInRoom and shares the same listener and dialog handling.
     */
    private void checkOutRoom(LocationGroupsListModel.Data dataModel) {
        if (dataModel == null) return;
        ServiceProgressDialog.showDialogNotCancelable(getAct());
        ChatLocationGroupsUtil.getInstance().checkOutGroup(getAct(), IMUtil.getSelfUser(), dataModel, false, loadApiListener);

    }


    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Location Groups", null, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Holds the name, owner label, group icon and check-in switch for one row of
     * loc_group_item_layout.
     */
    private class LocationGroupItemViewHolder extends RecyclerView.ViewHolder {
        TextView name, tvOwner;
        ImageView profile;
        SwitchButton sbCheckInOut;

        LocationGroupItemViewHolder(View itemView) {
            super(itemView);
            name = ListItemUtil.getTV(itemView, R.id.textViewContactName);
            tvOwner = ListItemUtil.getTV(itemView, R.id.tv_owner);
            profile = ListItemUtil.getImgV(itemView, R.id.imageViewContact);
            sbCheckInOut = (SwitchButton) ListItemUtil.getView(itemView, R.id.sb_checkin);
        }
    }

}
