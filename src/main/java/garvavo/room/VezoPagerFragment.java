/*
 * Runs the telemedicine room screen. It loads the room list; when a room is selected it shows a
 * two-tab pager with a waiting list and sessions, and otherwise it shows a prompt and a dialog for
 * creating a room. TeleMUtil load callbacks rebuild or refresh the pager, a handler polls the
 * waiting list, and local broadcasts registered in onStart trigger reloads. The shared
 * RoomDataModel, TeleMWaitingListModel and RoomListModel hold the selected room and list state
 * that the pager and menu read.
 */
package garvavo.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.GeneralModel;

import talleVia.models.SChatParam;
import talleVia.utils.AppUrls;
import talleVia.utils.ChatUtil;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import pusher.PusherMessage;

import services.BaseService;
import services.CallBack;

import garvavo.room.models.TeleMWaitingListModel;
import garvavo.room.utils.SessionTypeEnum;
import garvavo.room.utils.TeleMUtil;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class VezoPagerFragment extends BaseFragment {

    /**
     * True while a room list request is in flight, so a second loadRoomList call during a load
     * does not start another request.
     */
    private boolean mLoadDataCheck = false;
    private Dialog mDialog;
    private MenuItem mAddRoomMenu;
    public static final String PAT_EMPTY_MSG = "In order to start telemedicine, you need to create Virtual Room (Vezo ID)";
    private VezoWaitingListFragment mWaitingInstance;
    private VezoSessionListFragment mSessionInstance;
    private PagerTabUtil.TabPagerAdapter mTabPagerAdapter;
    private ViewPager mPagerView;
    private ArrayList<PagerObjectModel> pagerData;
    private Handler mProgressHandler;
    /**
     * True while a poll is scheduled or running, so startDialogInProgressTime never queues a
     * second runnable.
     */
    private boolean mIsCallForProgress = false;
    private View mRootView;

    public static VezoPagerFragment newInstance() {
        return new VezoPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getAct(), rootView);
        rootView.findViewById(R.id.pager_tabs).setVisibility(View.GONE);
        mRootView = rootView;
        setHasOptionsMenu(true);
        // The room list load starts before polling is queued; the first waiting-list poll runs
        // after CHAT_DELAY milliseconds.
        loadRoomList();
        mProgressHandler = new Handler();
        startDialogInProgressTime(CHAT_DELAY);
    }

    /**
     * Does nothing while a poll is already pending, or before onViewCreated has created
     * mProgressHandler.
     */
    private void startDialogInProgressTime(int milliseconds) {
        if (!mIsCallForProgress && mProgressHandler != null) {
            mIsCallForProgress = true;
            mProgressHandler.postDelayed(mProgressRunnable, milliseconds);
        }
    }

    /**
     * Removes only pending posts of the poll runnable; mIsCallForProgress keeps its value, so
     * startDialogInProgressTime stays blocked until a load callback resets it.
     */
    private void removeProgressListener() {
        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacks(mProgressRunnable);
        }
    }

    private final Runnable mProgressRunnable = this::getWaitingList;

    private void getWaitingList() {
        // When the activity is not valid or no room is selected, no load runs and
        // mIsCallForProgress stays true, so polling does not restart from here.
        if (isValidAct() && RoomDataModel.getInstance().isValidSelectedRoom()) {
            TeleMUtil.getInstance().loadWaitingList(getAct(), "", false, resultCode -> {
                // The result code is not checked: the pager is refreshed and the next poll is set
                // 30 seconds out either way. The flag is reset before rescheduling because
                // startDialogInProgressTime returns early while it is still true.
                notifyPagerAdapter();
                removeProgressListener();
                mIsCallForProgress = false;
                startDialogInProgressTime(30000);
            });
        }
    }

    private void loadRoomList() {
        // A room already selected from earlier data is shown at once, before the fresh list
        // arrives; on success the view is built a second time.
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            populateTopRoomView();
        }
        if (!mLoadDataCheck) {
            mLoadDataCheck = true;
            boolean showProgress = !ServiceProgressDialog.ifFullScreenDialogTextEquals("Leaving call, please wait.");
            TeleMUtil.getInstance().loadRoomList(getAct(), showProgress, resultCode -> {
                // Cleared before the result is handled, so any loadRoomList call made from here on
                // can start a new request.
                mLoadDataCheck = false;
                if (resultCode == AppHint.successCode) {
                    populateTopRoomView();
                } else {
                    // On failure with a room still selected, the room data is cleared and, 450 ms
                    // later, the fragment is detached and reattached, which destroys and recreates
                    // its view so onViewCreated runs again.
                    if (RoomDataModel.getInstance().isValidSelectedRoom()) {
                        DataUtil.clearVezoData();
                        showRoomTitle(false);
                        showTopIcon();
                        mUiHandler.postDelayed(() -> {
                            try {
                                if (getActivity() != null && !getActivity().isFinishing() && getActivity().getSupportFragmentManager() != null) {
                                    getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }, 450);
                    } else {
                        mAQuery.id(R.id.vezoWelcomeTv).visible();
                        mAQuery.id(android.R.id.empty).textColorId(R.color.no_room_color).visible().getTextView().setText(TextUtils.fromHtml(PAT_EMPTY_MSG));
                        mAQuery.id(R.id.createRoomButton).visible().clicked(view -> shownCreateRoomScreen());
                    }
                }
            });
        }
    }

    /**
     * The dialog ignores back presses and outside taps; it closes only through Cancel, or after a
     * successful create, when createRoomCallBack reaches it through mDialog.
     */
    private void shownCreateRoomScreen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.add_room_dialog_layout, null, false);
        builder.setView(view);
        AQuery query = new AQuery(view);

        EditText edtRoomName = Util.getFloatingLabelInput(query, "Room name", R.id.room_name_et, 0, true);
        EditText edtVezoId = Util.getFloatingLabelInput(query, "Vezo ID", R.id.vezo_id_et, 0, true);
        mDialog = builder.create();
        query.id(R.id.btnCancel).clicked(v -> {
            KeyBoardUtil.hideKeyboard(edtRoomName);
            mDialog.dismiss();
        });
        query.id(R.id.btnSave).text("Create").clicked(v -> {
            // The room name is checked before the Vezo ID, so when both are empty only the
            // room-name toast appears and nothing is sent.
            if (!TextUtils.validateInputField(edtRoomName)) {
                showToast("Please enter room name.");
                return;
            } else if (!TextUtils.validateInputField(edtVezoId)) {
                showToast("Please enter vezo ID.");
                return;
            }
            KeyBoardUtil.hideKeyboard(edtRoomName);
            performCreateRoom(TextUtils.getFieldText(edtRoomName), TextUtils.getFieldText(edtVezoId));
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(mDialog, getAct());
    }

    private void performCreateRoom(String roomName, String vezoId) {
        try {
            // The user token is inserted into the createRoomUrl template with String.format; the
            // body is a JSON object holding name and vezo_id.
            String url = String.format(AppUrls.createRoomUrl(), AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", roomName);
            jsonObject.put("vezo_id", vezoId);
            // The string given to CallBack must match the public createRoomCallBack(Object,
            // Object) method exactly, or the response is not handled.
            new BaseService(getAct()).postWithJson(url, jsonObject, new CallBack(this, "createRoomCallBack"), GeneralModel.getInstance(), true);

        } catch (Exception e) {
            // If building the JSON fails, nothing is sent and the dialog stays open.
            Logger.logException(e);
        }
    }


    // Invoked by name through CallBack
    @SuppressWarnings("unused")
    public void createRoomCallBack(Object calle, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        // Only a valid result code closes the dialog and reloads the room list; on failure the
        // dialog stays open for another try.
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            loadRoomList();
        }
        showLongToast(Constants.getGeneralMsg());

    }


    private void populateTopRoomView() {
        // The view work is posted to mUiHandler so that it runs on that handler's thread,
        // whichever thread calls this; the provider load below starts right away and is not
        // posted.
        mUiHandler.post(() -> {
            hideEmptyViews();
            hideTopIcon();
            hideTopTitle();
            populateRoomField(onRoomSelectListener);
            showRoomTitle(true);
            setPagerAdapter();
        });
        ProviderUtil.getInstance().loadTelMedProvider(getAct(), null, false, "");
    }

    private void hideEmptyViews() {
        mAQuery.id(R.id.vezoWelcomeTv).gone();
        mAQuery.id(android.R.id.empty).gone();
        mAQuery.id(R.id.createRoomButton).gone();
    }


    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (VezoPagerFragment.this.isValidAct()) {
                if (ReceiverUtil.isIntentActExist(intent, "GarvavoCheckInOut")) {
                    mUiHandler.post(() -> {

                        PusherMessage pusherMessage = (PusherMessage) intent.getSerializableExtra("indexKey");
                        if (pusherMessage != null) {
                            // Check-in and check-out messages show a toast and then fall through
                            // to the waiting-list reload below.
                            if (isEqualStr(pusherMessage.msgType, "garvavo_call_checked_out")
                                    || isEqualStr(pusherMessage.msgType, "garvavo_call_checked_in")) {
                                showToast(pusherMessage.message);
                            }
                            // Membership changes reload the whole room list instead, and return so
                            // that the waiting list is not also reloaded.
                            if (isEqualStr(pusherMessage.msgType, "garvavo_user_removed_from_room")
                                    || isEqualStr(pusherMessage.msgType, "garvavo_user_added_to_room")) {
                                VezoPagerFragment.this.loadRoomList();
                                return;
                            }


                            // Set before the load so that isPagerNotify stays true while the
                            // refresh runs; notifyPagerAdapter clears it 450 ms after notifying.
                            RoomDataModel.getInstance().isPagerNotify = true;
                            TeleMUtil.getInstance().loadWaitingList(getAct(), "", true, resultCode -> notifyPagerAdapter());
                        }
                    });
                } else if (ReceiverUtil.isIntentActExist(intent, "garvavoChatOption")) {
                    PusherMessage pusherMessage = (PusherMessage) intent.getSerializableExtra("indexKey");
                    // Chat messages are matched on type, not msgType. They update the waiting-list
                    // model for that chat room locally, with no network load.
                    if (pusherMessage != null && isEqualStr(pusherMessage.type, "garvavo_chat_sent")) {
                        mUiHandler.post(() -> {
                            RoomDataModel.getInstance().isPagerNotify = true;
                            TeleMWaitingListModel.getInstance().updateChat(pusherMessage.chatRoomId);
                            notifyPagerAdapter();
                        });
                    }
                }
            }
        }
    };

    /**
     * Each call builds new child fragments and a new adapter. The tab index is read from the old
     * pager before the reference is replaced, so a rebuild keeps the current tab; after
     * resetPagerView it starts at 0.
     */
    private void setPagerAdapter() {
        mWaitingInstance = VezoWaitingListFragment.newInstance();
        mSessionInstance = VezoSessionListFragment.getInstance();
        checkACLForAddingFragments();
        int selectedPos = mPagerView != null ? mPagerView.getCurrentItem() : 0;
        mPagerView = PagerTabUtil.getViewPager(mRootView);
        mTabPagerAdapter = null;
        mPagerView.setAdapter(null);
        mTabPagerAdapter = PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), pagerData);
        mPagerView.setAdapter(mTabPagerAdapter);
        PagerTabUtil.getInstance().setPagerTabStrip(getAct(), mRootView, mPagerView);
        mRootView.findViewById(R.id.pager_tabs).setVisibility(View.VISIBLE);
        // Rebuilds the options menu, whose items depend on whether a room is selected.
        getAct().invalidateOptionsMenu();
        mPagerView.setCurrentItem(selectedPos);
        // If the pager is still on tab 0 after 450 ms and sessionSelection is set, the flag is
        // consumed and the Sessions tab at index 1 is selected.
        mPagerView.postDelayed(() -> {
            if (mPagerView != null && mPagerView.getCurrentItem() == 0 && RoomDataModel.getInstance().sessionSelection) {
                RoomDataModel.getInstance().sessionSelection = false;
                mPagerView.setCurrentItem(1);
            }
        }, 450);

    }

    private void checkACLForAddingFragments() {
        // Add Tabs
        pagerData = new ArrayList<>();
        // Waiting Fragment
        PagerObjectModel objectModel = new PagerObjectModel();
        objectModel.name = "Waiting List";
        objectModel.position = 0;
        objectModel.fragment = mWaitingInstance;
        // Child fragments are told to add no items to the options menu.
        objectModel.fragment.setHasOptionsMenu(false);
        pagerData.add(objectModel);
        // Session Fragment
        PagerObjectModel objectModel2 = new PagerObjectModel();
        objectModel2.name = "Sessions";
        objectModel2.position = 1;
        objectModel2.fragment = mSessionInstance;
        objectModel2.fragment.setHasOptionsMenu(false);
        pagerData.add(objectModel2);
    }

    @Override
    public void onDestroyView() {
        // A failure in any step is logged and the remaining steps are skipped, but
        // super.onDestroyView still runs.
        try {
            removeProgressListener();
            ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
            showRoomTitle(false);
            showTopTitle();
            resetPagerView();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }


    /**
     * Setting mPagerView to null makes the next setPagerAdapter start on tab 0.
     */
    private void resetPagerView() {
        if (mPagerView != null) {
            mPagerView.setAdapter(null);
        }
        mSessionInstance = null;
        mWaitingInstance = null;
        mPagerView = null;
    }


    private final OnDoneListener onRoomSelectListener = () -> {
        RoomDataModel.getInstance().isPagerNotify = false;
        mUiHandler.post(this::notifyPagerAdapter);
    };

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Medvista", null, true);
        showTopIcon();
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "GarvavoCheckInOut", "garvavoChatOption");
    }

    @Override
    public void onPause() {
        removeProgressListener();
        super.onPause();
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from an earlier inflation are not kept; with no valid room the
        // menu stays empty and mAddRoomMenu keeps any earlier value.
        menu.clear();
        if (RoomDataModel.getInstance().isValidSelectedRoom()) {
            inflater.inflate(R.menu.menu_vezo_option, menu);
            mAddRoomMenu = menu.findItem(R.id.action_create_room);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (mAddRoomMenu != null) {
            // The create-room item is hidden once the room list has an owner object.
            mAddRoomMenu.setVisible(!RoomListModel.getInstance().hasOwnerObj());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_create_instant:
                pushScreen(InstantSessionFragment.getInstance());
                break;
            case R.id.action_create_schedule:
                pushScreen(AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, null));
                break;
            case R.id.action_create_room:
                shownCreateRoomScreen();
                break;
            case R.id.action_team_chat:
                // Reads selectedRoom.vezoId directly; this item exists only in the menu that is
                // inflated when a valid room is selected.
                ChatUtil.getInstance().invokeSessionChat(getAct(), SChatParam.getInstance("DirectionMembersChat", RoomDataModel.getInstance().getRoomVezoId(), RoomDataModel.getInstance().selectedRoom.vezoId, "internal", NONE));
                break;
        }
        // Every item, handled or not, is also passed to the superclass, and its return value is
        // used.
        return super.onOptionsItemSelected(item);
    }

    private void notifyPagerAdapter() {
        // Either reference may be null before the first setPagerAdapter or after resetPagerView;
        // each check skips only its own step.
        if (mTabPagerAdapter != null) {
            mTabPagerAdapter.notifyDataSetChanged();
        }

        if (mPagerView != null) {
            // isPagerNotify is reset 450 ms after the notify, so a refresh that set it true keeps
            // it only for that window.
            mPagerView.postDelayed(() -> RoomDataModel.getInstance().isPagerNotify = false, 450);
        }
    }
}
