package communication.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.models.ChatLocationsAclModel;
import communication.models.SnoozeSettingsListModel;
import communication.services.ChatSnoozeSettingService;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Loads, checks, adds and ends chat snooze settings. Results land in shared models and go to one
 * pending listener for each request kind.
 */
public class SnoozeSettingsUtil implements ClearAllModelsListener {

    /**
     * Interface to return the data.
     */
    public interface SnoozeSetListener {
        /**
         * Gives the data back to listener.
         *
         * @param isSet         true if the snooze is set.
         * @param snoozeEndTime snooze end time, empty if not set.
         */
        void snoozeSet(boolean isSet, String snoozeEndTime);
    }

    /**
     * The jid value used for the parent snooze that covers all chats.
     */
    public static final String GENERAL_SNOOZE_ALL = "all";

    private static SnoozeSettingsUtil instance = null;

    /**
     * onClearData drops this instance, so the next call builds a new one with no pending
     * listeners.
     */
    public static SnoozeSettingsUtil getInstance() {
        if (instance == null) {
            instance = new SnoozeSettingsUtil();
        }
        return instance;
    }

    /**
     * Minutes paired with labels. Minutes must be non-zero because addSnoozeSetting ignores 0. For
     * example, 1440 is 24 × 60.
     */
    public static final ArrayList<TimeSlotModel> TIME_SLOTS = new ArrayList<TimeSlotModel>() {
        {
            add(new TimeSlotModel(30, "30 minutes"));
            add(new TimeSlotModel(60, "1 hour"));
            add(new TimeSlotModel(120, "2 hours"));
            add(new TimeSlotModel(240, "4 hours"));
            add(new TimeSlotModel(480, "8 hours"));
            add(new TimeSlotModel(1440, "24 hours"));
        }
    };

    /**
     * Show the snooze settings dialog.
     *
     * @param fa             activity.
     * @param chatJid        chat jid whose notification has to be snooze.
     * @param snoozeListener callback to know the snooze is set or not.
     */
    public void showSnoozeSettingsDialog(final FragmentActivity fa, final String chatJid, final SnoozeSetListener snoozeListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fa);
        View v = fa.getLayoutInflater().inflate(R.layout.dialog_snooze_settings, null);
        builder.setView(v);
        final Dialog dialog = builder.create();

        AQuery aq = new AQuery(fa, v);
        final RecyclerView rvSnoozeSettings = RecyclerViewUtil.getRecyclerViewWithEmptyView(aq);

        rvSnoozeSettings.setAdapter(new RecyclerViewAdapter<TimeSlotModel>(TIME_SLOTS) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup v) {
                View vv = ListItemUtil.getInflatedLayout(fa, R.layout.snooze_slot_item, v);
                return new SnoozeItemViewHolder(vv);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, final TimeSlotModel listPosition) {
                final SnoozeItemViewHolder vh = (SnoozeItemViewHolder) holder;
                vh.tvTitle.setText(listPosition.getTitle());
                // The time is computed from now when the item is bound. At 9:40 the 30-minute slot
                // shows "Until 10:10 AM", and it does not change while the dialog stays open.
                vh.tvTime.setText("Until " + DateTimeUtil.getDateTimeWithAddedMinutes(listPosition.getMinutes(), "h:mm a"));

                // The end time given to the listener is computed again when the reply arrives, in
                // "yyyy-MM-dd HH:mm". The toast shows on success and on failure.
                vh.itemView.setOnClickListener(view -> addSnoozeSetting(fa, chatJid, true, listPosition.getMinutes(), isSet -> {
                    if (isSet) {
                        if (snoozeListener != null) {
                            snoozeListener.snoozeSet(true, DateTimeUtil.getDateTimeWithAddedMinutes(listPosition.getMinutes(), "yyyy-MM-dd HH:mm"));
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    ToastUtil.getInstance().showToastMsg(fa, Constants.getGeneralMsg());
                }));
            }
        });
        RecyclerViewUtil.setRecyclerSetting(fa, rvSnoozeSettings);

        // The turn-off row stays hidden unless the check finds an active snooze for this chat. The
        // server is called only if settings are not loaded yet.
        isChatSnoozeSet(fa, chatJid, false, (isSnoozed, snoozeEndTime) -> {
            if (isSnoozed) {
                aq.id(R.id.ll_turn_off_do_not_disturb).visible();
            }
        });

        // On success this closes the progress dialog and the snooze dialog, then reports
        // snoozeSet(false, "").
        aq.id(R.id.ll_turn_off_do_not_disturb).clicked(view -> endSnoozeSetting(fa, chatJid, true, isSet -> {
            if (isSet) {
                ServiceProgressDialog.dismissDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (snoozeListener != null) {
                    snoozeListener.snoozeSet(false, "");
                }
            }
            ToastUtil.getInstance().showToastMsg(fa, Constants.getGeneralMsg());
        }));

        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.show(dialog, fa);
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return false;
    }

    private static class SnoozeItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvTime;

        SnoozeItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = ListItemUtil.getTV(itemView, R.id.tv_snooze_title);
            tvTime = ListItemUtil.getTV(itemView, R.id.tv_snooze_time);
        }
    }

    /**
     * Check if parent snooze is already applied or not.
     *
     * @param fa            activity.
     * @param isShowProgres show/hide progress.
     * @param listener      Listener to get callback and data.
     */
    public void isParentSnoozeSet(FragmentActivity fa, boolean isShowProgres, SnoozeSetListener listener) {
        isChatSnoozeSet(fa, GENERAL_SNOOZE_ALL, isShowProgres, listener);
    }

    /**
     * Check if chat/parent snooze is already applied or not.
     *
     * @param fa            activity.
     * @param snoozeChatJid chat jid for which its checked. For the parent check pass GENERAL_SNOOZE_ALL.
     * @param isShowProgres show/hide progress.
     * @param listener      Listener to get callback and data.
     */
    public void isChatSnoozeSet(final FragmentActivity fa, final String snoozeChatJid, final boolean isShowProgres, final SnoozeSetListener listener) {
        loadSnoozeSetting(fa, false, false, isShowProgres, isServiceDataLoaded -> {
            String endTime = "";
            if (isServiceDataLoaded) {
                endTime = isSnoozeChatSet(snoozeChatJid);
            }
            if (listener != null) {
                // isSet is true only for a non-empty end time. A failed load reports false with
                // "".
                listener.snoozeSet(TextUtils.isValidValues(endTime), endTime);
            }
        });
    }

    /**
     * Check if chat/parent snooze is already applied or not.
     *
     * @param chatJid chat jid for which its checked. For the parent check pass GENERAL_SNOOZE_ALL.
     * @return snooze end time if an active snooze exists, else empty.
     */
    public String isSnoozeChatSet(String chatJid) {
        // The first entry for this jid whose end time ("yyyy-MM-dd HH:mm:ss") is not past wins.
        // Expired entries are skipped, and an empty list gives "".
        List<SnoozeSettingsListModel.ChatSnoozeData> dataList = SnoozeSettingsListModel.getInstance().getData();
        for (SnoozeSettingsListModel.ChatSnoozeData data : dataList) {
            if (TextUtils.areTwoStringEqual(data.chatJid, chatJid) && !DateTimeUtil.isPastDateAndTime("yyyy-MM-dd HH:mm:ss", data.snoozeEndTime)) {
                return data.snoozeEndTime;
            }
        }
        return "";
    }

    /**
     * Only one load listener can be pending. A second load before the reply replaces the first,
     * which is never called.
     */
    private LoadApiListener mSnoozeSettingListener;

    /**
     * Load the snooze data from server.
     * <p>
     * If forceOnlineRefresh is true then reload the data.
     *
     * @param context              Can be Activity/Application.
     * @param isOfflineReload      if true then use the already loaded data without calling the server.
     * @param forceOnlineRefresh   performed forcefully.
     * @param isHideProgressDialog show/hide progress dialog.
     * @param listener             listener to check the result.
     */
    public void loadSnoozeSetting(final Context context, final boolean isOfflineReload, boolean forceOnlineRefresh, final boolean isHideProgressDialog, final LoadApiListener listener) {
        if (context == null) {
            return;
        }

        // isOfflineReload overrides forceOnlineRefresh. The server is called only when not offline
        // and either forced or never loaded.
        if (!isOfflineReload && (forceOnlineRefresh || !SnoozeSettingsListModel.getInstance().isServiceLoaded())) {
            mSnoozeSettingListener = listener;
            ChatSnoozeSettingService settingService = new ChatSnoozeSettingService(context);
            settingService.getSnoozeSettingList(new CallBack(this, "snoozeSettingCallback"), isHideProgressDialog);
        } else {
            if (listener != null) {
                // The cached path reports isValidData without checking a response code.
                listener.onLoadData(SnoozeSettingsListModel.getInstance().isValidData());
            }
        }
    }

    public void snoozeSettingCallback(Object caller, Object responseModel) {
        SnoozeSettingsListModel.getInstance().setList((SnoozeSettingsListModel) responseModel);

        if (mSnoozeSettingListener != null) {
            // Notify the listener whether the list was loaded successfully.
            mSnoozeSettingListener.onLoadData(ServiceUtil.isValidCode(SnoozeSettingsListModel.getInstance().response.code) && SnoozeSettingsListModel.getInstance().isValidData());
            // Cleared so that a later reply with no new request does not call it again.
            mSnoozeSettingListener = null;
        }
    }

    private LoadApiListener mAddSnoozeListener;

    /**
     * Add snooze setting.
     *
     * @param context              Activity/Application.
     * @param snoozeChatJid        chat jid for whom snooze is applied.
     * @param isHideProgressDialog show/hide progress dialog.
     * @param snoozeMinutes        snooze minutes.
     * @param listener             to know the add result status.
     */
    public void addSnoozeSetting(FragmentActivity context, String snoozeChatJid, boolean isHideProgressDialog, int snoozeMinutes, LoadApiListener listener) {
        // Invalid input returns without calling the listener, so the caller gets no reply.
        // Negative minutes are passed through.
        if (context == null || !TextUtils.isValidValues(snoozeChatJid) || snoozeMinutes == 0) {
            return;
        }

        // Overlapping adds replace the pending listener, so only the latest caller is told.
        mAddSnoozeListener = listener;
        ChatSnoozeSettingService settingService = new ChatSnoozeSettingService(context);
        settingService.addSnoozeSetting(snoozeChatJid, snoozeMinutes, new CallBack(this, "addSnoozeCallback"), isHideProgressDialog);
    }

    public void addSnoozeCallback(Object caller, Object responseModel) {
        GeneralModel.getInstance().setList((GeneralModel) responseModel);
        if (mAddSnoozeListener != null) {
            // Success is read from the shared GeneralModel that was just filled from this reply.
            mAddSnoozeListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mAddSnoozeListener = null;
        }
    }

    private LoadApiListener mEndSnoozeListener;

    /**
     * End snooze setting.
     *
     * @param context       Activity/Application.
     * @param snoozeChatJid chat jid whose snooze should be stop.
     */
    public void endSnoozeSetting(FragmentActivity context, String snoozeChatJid, boolean isHideProgressDialog, LoadApiListener listener) {
        // As with adds, invalid input returns without calling the listener.
        if (context == null || !TextUtils.isValidValues(snoozeChatJid)) {
            return;
        }
        mEndSnoozeListener = listener;
        ChatSnoozeSettingService settingService = new ChatSnoozeSettingService(context);
        settingService.endSnoozeSetting(snoozeChatJid, new CallBack(this, "endSnoozeCallback"), isHideProgressDialog);
    }

    public void endSnoozeCallback(Object caller, Object responseModel) {
        GeneralModel.getInstance().setList((GeneralModel) responseModel);
        if (mEndSnoozeListener != null) {
            mEndSnoozeListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            mEndSnoozeListener = null;
        }
    }


    private CallBack mCallBack;

    private LoadApiListener mPracticeChatSettingsListener;

    public void loadPracticeChatGroupsAcl(final FragmentActivity context, boolean isRefresh, boolean isHideProgressDialog, final LoadApiListener listener) {
        // We should check whether groups are loaded or not already before loading it again.
        if (context == null) {
            return;
        }

        // The cached path reports isLocationChatEnabled without checking a response code.
        if (isRefresh || !ChatLocationsAclModel.getInstance().isServiceDataLoaded) {
            mPracticeChatSettingsListener = listener;

            mCallBack = new CallBack(this, "practiceChatAclCallback");
            ChatSnoozeSettingService chatSnoozeSettingService = new ChatSnoozeSettingService(context);
            chatSnoozeSettingService.getChatSettingAcl(mCallBack, isHideProgressDialog);
        } else {
            if (listener != null) {
                listener.onLoadData(ChatLocationsAclModel.getInstance().isLocationChatEnabled());
            }
        }
    }

    public void practiceChatAclCallback(Object caller, Object model) {
        ChatLocationsAclModel.getInstance().setList((ChatLocationsAclModel) model);
        if (mPracticeChatSettingsListener != null) {
            // Reports false when the code is invalid or location chat is disabled.
            mPracticeChatSettingsListener.onLoadData(ServiceUtil.isValidCode(ChatLocationsAclModel.getInstance().response.code) && ChatLocationsAclModel.getInstance().isLocationChatEnabled());
            mPracticeChatSettingsListener = null;
        }

        mCallBack = null;
    }
}
