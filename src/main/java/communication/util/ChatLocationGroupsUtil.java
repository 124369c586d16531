/*
 * Checks a user into or out of a location group through LocationGroupsService and keeps the group
 * chat room in step. Each request stores its data, activity and listener in the one shared
 * instance so that the response callback can read them later. A second request made before the
 * response arrives replaces those stored values. A valid check-in response creates the room if
 * needed, joins it, loads its history and then tells the listener on the main thread. A check-out
 * response deletes the room and reports whether the response code was valid.
 */
package communication.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import communication.ComManager;
import communication.models.ChatDialog;
import communication.models.IMUser;
import communication.models.LocationGroupsListModel;
import communication.services.LocationGroupsService;
import communication.uiinterface.UiGroupChatCreatedCallBack;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;

import models.GeneralModel;

import services.CallBack;

import util.utilities.ToastUtil;
import util.utilities.volley.ServiceUtil;

public class ChatLocationGroupsUtil implements ClearAllModelsListener {

    private static ChatLocationGroupsUtil _instance;
    private LocationGroupsListModel.Data mCheckInData;

    public static ChatLocationGroupsUtil getInstance() {
        if (_instance == null) {
            _instance = new ChatLocationGroupsUtil();
        }

        return _instance;
    }

    private ChatLocationGroupsUtil() {
    }

    private LoadApiListener checkInApiListener;
    private LoadApiListener checkOutApiListener;
    private FragmentActivity mContext;
    private String mGroupJid;

    /**
     * Returns without calling the service when the activity or the group data is null, so the
     * listener is never called in that case.
     */
    public void checkInGroup(FragmentActivity mContext,
                             IMUser checkedInUsers,
                             LocationGroupsListModel.Data mCheckInData,
                             boolean showProgressBar,
                             LoadApiListener checkInApiListener) {
        if (mContext == null || mCheckInData == null) {
            return;
        }

        this.checkInApiListener = checkInApiListener;
        this.mCheckInData = mCheckInData;
        this.mContext = mContext;

        // The string matches the name of the checkInGroupCallBack method below.
        new LocationGroupsService(mContext)
                .checkInGroup(mCheckInData.getId(),
                        checkedInUsers,
                        new CallBack(this, "checkInGroupCallBack"),
                        showProgressBar);
    }

    public void checkInGroupCallBack(Object caller, Object response) {
        // The response is stored in the shared GeneralModel before the validity check runs.
        GeneralModel.getInstance().setList((GeneralModel) response);


        // With an invalid code nothing further happens and the check-in listener is not called.
        if (ServiceUtil.isGeneralCodeValid() &&
                mCheckInData != null) {

            // The room is created if absent, using the group name and its chat group jid.
            CustomThread.getInstance().startOrphanThreadCall(() -> ComManager.getInstance(mContext).
                    createRoomIfNot(mCheckInData.getName(),
                            mCheckInData.getNursingHomeChatGroupJid(),
                            true, new UiGroupChatCreatedCallBack() {
                                @Override
                                public void onUiGroupChatCreatedSuccess(ChatDialog chatDialog) {
                                    // Joining reads mCheckInData, so it must run before the fields
                                    // are cleared below.
                                    ComManager.getInstance(mContext).
                                            joinRoomAndLoadHistory(mCheckInData.getNursingHomeChatGroupJid(),
                                                    true,
                                                    mCheckInData.getIsOwner());

                                    // Clearing drops the activity and data references once the
                                    // room has been joined.
                                    mCheckInData = null;
                                    mContext = null;

                                    // Posted to the main looper so the listener runs on the main
                                    // thread; the listener field itself is kept.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        if (checkInApiListener != null) {
                                            checkInApiListener.onLoadData(true);
                                        }
                                    });


                                }

                                @Override
                                public void onUiGroupChatCreatedError(String message) {
                                    // keep the context for the toast before the fields are cleared
                                    FragmentActivity context = mContext;
                                    mCheckInData = null;
                                    mContext = null;
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        ToastUtil.getInstance().showToastMsg(context,
                                                message);

                                        if (checkInApiListener != null) {
                                            checkInApiListener.onLoadData(false);
                                        }
                                    });

                                }
                            }));

        }
    }

    /**
     * Same null guard as checkInGroup; the group data is kept in mCheckoutData for the response.
     */
    public void checkOutGroup(FragmentActivity mContext,
                              IMUser checkedOutUsers,
                              LocationGroupsListModel.Data mCheckoutData,
                              boolean showProgressBar,
                              LoadApiListener checkOutApiListener) {
        if (mContext == null || mCheckoutData == null) {
            return;
        }

        this.checkOutApiListener = checkOutApiListener;
        this.mCheckoutData = mCheckoutData;
        this.mContext = mContext;

        new LocationGroupsService(mContext)
                .checkOutGroup(mCheckoutData.getId(),
                        checkedOutUsers,
                        new CallBack(this, "checkOutGroupCallBack"),
                        showProgressBar);
    }

    /**
     * Group data of the pending check-out, read by checkOutGroupCallBack.
     */
    private LocationGroupsListModel.Data mCheckoutData;

    public void checkOutGroupCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);


        // The room is deleted before the response code is checked and whatever its value; the code
        // only decides the value passed to the listener.
        ComManager.getInstance(mContext).deleteRoom(mCheckoutData.getNursingHomeChatGroupJid());


        if (checkOutApiListener != null) {
            checkOutApiListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
    }


    @Override
    public boolean onClearData() {
        // Drops the shared instance together with its pending data, so the next getInstance builds
        // a new one.
        _instance = null;

        return false;
    }
}
