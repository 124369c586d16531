/*
 * Coordinates the telehealth room screens. It formats session times, fills visit-note rows, shows
 * the room-picker and add-member dialogs, and sends room, session, waiting-list, visit-note,
 * visitor and delete requests. Each request method stores the caller's listener in a field and
 * starts a service call. The callback it names copies the response into a shared model singleton,
 * then reports back to that stored listener. Each listener field holds only the latest caller, so
 * overlapping requests of the same kind report to whichever listener was set last. The single
 * instance is created lazily and discarded by onClearData.
 */
package garvavo.room.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.CCMUtil;
import fragments.Calendar.listeners.OnLoadDataListener;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.GeneralModel;

import talleVia.models.RoomItemModel;
import talleVia.utils.AppUrls;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import garvavo.room.RoomDataModel;
import garvavo.room.RoomListModel;
import garvavo.room.adapters.VisitNoteAdapter;
import garvavo.room.models.TeleMItemModel;
import garvavo.room.models.TeleMListModel;
import garvavo.room.models.TeleMWaitingListModel;
import garvavo.room.models.VisitNote;
import garvavo.room.models.VisitNoteListModel;
import garvavo.room.services.TeleMService;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class TeleMUtil implements ClearAllModelsListener {

    /**
     * Compared by isStatusSchedule against a session's status string.
     */
    public static final String STATUS_SCHEDULED = "scheduled";
    /**
     * getFormattedTime searches the formatted text for these asterisks around the day number so it
     * can append an ordinal suffix to it.
     */
    public static final String SESSION_TIME_FORMAT               = "E, MMM *d*, yyyy hh:mm a";
    /**
     * Created lazily by getInstance and reset to null by onClearData.
     */
    private static TeleMUtil instance;
    /**
     * Provider picked in the add-member search. It is static because showAddMembersDialog and
     * setPatientSearchLayout are static. It is set when a suggestion is chosen, emptied by the
     * field's cross icon, and must be non-empty before Add proceeds.
     */
    private static String mProviderId = "";


    private OnDoneListener mVisitorDataListener;
    private OnLoadDataListener mVisitNoteListener;
    private OnDoneListener mSaveNoteListener;
    private IGarvavoDeleteListener deleteItemListener;

    /**
     * Builds the object on first use, or again after onClearData has nulled it, and returns that
     * same object on later calls.
     */
    public static TeleMUtil getInstance() {
        return instance = instance == null ? new TeleMUtil() : instance;
    }

    public static String getFormattedTime(String input) {
        if (TextUtils.isTextValid(input)) {
            String formatedTime = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm", TeleMUtil.SESSION_TIME_FORMAT, input);
            // Upper-cases lowercase am/pm markers so the time ends in AM or PM.
            formatedTime = formatedTime.replace("am", "AM").replace("pm", "PM");

            try {
                StringBuilder builder   = new StringBuilder(formatedTime);
                // Worked case: text containing *5* sets start at the first asterisk and end one
                // past the second. dateToReplace becomes 5, and that span is rewritten as 5
                // followed by DATE_SUFFIXES[5].
                int           start     = builder.indexOf("*");
                int           end       = builder.lastIndexOf("*")+1;
                String        dateToReplace = builder.substring(start, end).replace("*","");
                int suffixPos = Util.getIntegerValue(dateToReplace);
                String mSuffix = DateTimeUtil.DATE_SUFFIXES[suffixPos];
                builder.replace(start, end, dateToReplace+mSuffix);
                return builder.toString();
            } catch (Exception exception) {
                Logger.logException(exception);
                return formatedTime;
            }
        } else {
            // Invalid or empty input yields an empty string rather than null.
            return "";
        }
    }


    @Override
    public boolean onClearData() {
        // Drops the singleton so the next getInstance builds a fresh object with no stored
        // listeners or activity.
        instance=null;
        return false;
    }

    /**
     * Fills one visit-note row, showing NA for a missing note or author. Outside the dashboard the
     * note is capped at five lines; dashboard rows keep whatever limit the layout sets.
     */
    public void populateVNate(FragmentActivity mContext, VisitNoteAdapter.VisitNoteViewHolder itemHolder, VisitNote itemData, boolean isDashBoard) {
        itemHolder.noteTextTv.setText(TextUtils.getFormatTextNA(itemData.notes));
        if(!isDashBoard){
            itemHolder.noteTextTv.setMaxLines(5);
        }
        itemHolder.userNameTv.setText(TextUtils.getFormatTextNA(itemData.createdByName));
        TextUtils.setTextColor(ColorUtil.getColor(mContext, R.color.session_head), itemHolder.userNameTv);
        itemHolder.dateTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(itemData.created));
        itemHolder.dateTv.setTextColor(ColorUtil.getColor(mContext,R.color.v_note_date));
    }

    /**
     * True only for a valid status equal to STATUS_SCHEDULED, as judged by
     * TextUtils.areTwoStringEqual.
     */
    public static boolean isStatusSchedule(String status) {
        return TextUtils.isValidValues(status) && TextUtils.areTwoStringEqual(status, STATUS_SCHEDULED);
    }

    //Load Room List
    private FragmentActivity mFragmentActivity;
    /**
     * Set by loadRoomList and read by userRoomCallBack when the room list arrives.
     */
    private OnLoadDataListener mOnPracticeListListener;
    /**
     * Does nothing when the activity is null or the room list is not valid.
     */
    public void showRoomSelectionDialog(FragmentActivity activity,
                                        ArrayList<RoomItemModel> mRoomDataModelList,
                                        IOnPracticeSelectedListener practiceListener) {
        if (activity != null && ListUtil.isValidList(mRoomDataModelList)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View               view    = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.room_selection_dialog, null, false);
            AQuery aQuery = new AQuery(view);
            ImageView imgCancel = aQuery.id(R.id.img_cancel).getImageView();
            builder.setView(view);
            final Dialog mDialog = builder.create();
            // The transparent window background means only the inflated layout's own background is
            // drawn.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            imgCancel.setOnClickListener(view1 -> dismissDialog(mDialog));
            RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery);
            recyclerView.setAdapter(null);
            RecyclerViewAdapter<RoomItemModel> mRoomDataModelRecyclerViewAdapter = new RecyclerViewAdapter<RoomItemModel>(mRoomDataModelList) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View inflatedLayout = ListItemUtil.getInflatedLayout(activity, R.layout.room_selection_item, parent);
                    return new TeleMUtil.RoomItemHolder(inflatedLayout);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, RoomItemModel itemData) {
                    TeleMUtil.RoomItemHolder h = (TeleMUtil.RoomItemHolder) holder;
                    h.tvRoom.setText(itemData.getRoomName());
                    // The check mark appears only on the room that RoomDataModel currently holds
                    // as selected.
                    boolean isSelected = RoomDataModel.getInstance().isSelectedRoomSame(itemData);
                    h.imgChecked.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                    h.itemView.setOnClickListener(view1 -> {
                        // Confirmation is asked only when a valid room is already selected and the
                        // tapped room has a different id. Tapping the current room, or any room
                        // when none is validly selected, just closes the dialog without changing
                        // the selection.
                        if (RoomDataModel.getInstance().isValidSelectedRoom() && !TextUtils.areTwoStringEqual(RoomDataModel.getInstance().selectedRoom.id, itemData.id)) {
                            DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, "Are you sure you want to switch the room?", i -> {
                                if (DialogUtil.isAccept(i)) {
                                    // The selection is replaced before the listener runs, so
                                    // onPracticeChanges sees the new room already stored in
                                    // RoomDataModel.
                                    RoomDataModel.getInstance().selectedRoom = itemData;
                                    if (RoomDataModel.getInstance().isValidSelectedRoom() && practiceListener != null) {
                                        practiceListener.onPracticeChanges(itemData);
                                    }
                                    dismissDialog(mDialog);
                                }
                            });
                        } else {
                            dismissDialog(mDialog);
                        }
                    });
                }

            };
            recyclerView.setAdapter(mRoomDataModelRecyclerViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(activity, recyclerView);
            DialogUtil.show(mDialog, activity);
        }
    }

    /**
     * Calls both dismiss and cancel on the same dialog.
     */
    private void dismissDialog(Dialog mDialog) {
        mDialog.dismiss();
        mDialog.cancel();
    }

    /**
     * Holds the room-name text and the check-mark image for one row of the room picker.
     */
    class RoomItemHolder extends RecyclerView.ViewHolder {
        TextView tvRoom;
        ImageView imgChecked;

        RoomItemHolder(View view) {
            super(view);
            tvRoom = ListItemUtil.getTV(view, R.id.tv_room_name);
            imgChecked = ListItemUtil.getImgV(view, R.id.img_checked);
        }
    }

    /**
     * Nothing happens until the user accepts the confirmation. Only then is the listener stored
     * for delSessionCallback, the listing's progress shown, and the delete request sent.
     */
    public void handleSessionDeleteClick(FragmentActivity activity, TeleMItemModel itemModel, boolean isProgressShow, IGarvavoDeleteListener deleteListener) {
        if (activity != null && itemModel != null) {
            DialogUtil.showCustomConformationDialog(activity,"Yes","No","Delete Scheduled Session", "Are you sure you want to delete this Scheduled Session?", false, clickResponse -> {
                if (DialogUtil.isAccept(clickResponse)) {
                    deleteItemListener = deleteListener;
                    if (deleteListener != null) {
                        deleteListener.showProgressForListing();
                    }
                    deleteSession(activity, itemModel, isProgressShow);
                }
            });
        }
    }

    private void deleteSession(FragmentActivity activity, TeleMItemModel itemModel, boolean isShowProgress) {
        if (activity != null && itemModel != null) {
            try {
                BaseService service = new BaseService(activity);
                // The delete endpoint is formatted with the user token, and the JSON body carries
                // only the session id.
                String url = String.format(AppUrls.getTeleMDelUrl(), AppData.getUserToken());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", itemModel.getId());
                service.postWithJson(url, jsonObject, new CallBack(this, "delSessionCallback"), GeneralModel.getInstance(), isShowProgress);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Receives the delete response into the shared GeneralModel. onItemDeleted fires only when the
     * general code is valid; a failure makes no call to the listener.
     */
    public void delSessionCallback(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        boolean isSuccess = ServiceUtil.isGeneralCodeValid();
        if (isSuccess && deleteItemListener != null) {
            deleteItemListener.onItemDeleted();
        }
    }

    /**
     * Remembers the activity and listener, then requests the room list. The result arrives in
     * userRoomCallBack, whose name is passed as a string and must stay in step with that method.
     */
    public void loadRoomList(FragmentActivity activity, boolean isShowProgress, OnLoadDataListener practiceListener) {
        if (activity != null) {
            mFragmentActivity = activity;
            mOnPracticeListListener = practiceListener;
            TeleMService service = new TeleMService(mFragmentActivity);
            service.getRoomList(new CallBack(this, "userRoomCallBack"), isShowProgress);
        }
    }

    public void userRoomCallBack(Object caller, Object responseData) {
        RoomListModel.getInstance().setList((RoomListModel) responseData);
        // Success is reported as 1 or 0. It needs both a valid response code and valid data in
        // RoomListModel.
        int isSuccess = ServiceUtil.isValidCode(RoomListModel.getInstance().response.code) && RoomListModel.getInstance().isValidData() ? 1 : 0;
        if (mOnPracticeListListener != null) {
            mOnPracticeListListener.onLoadSuccess(isSuccess);
        }
    }

    // Load Room sessions
    private OnLoadDataListener mRoomSessionsLoadListener;
    /**
     * Same pattern as loadRoomList, for the sessions of the given vezo id; the result lands in
     * TeleMListModel through roomSessionsCallBack.
     */
    public void loadRoomSessions(FragmentActivity activity, String vezoId, boolean isShowProgress, OnLoadDataListener sessionLoadListener) {
        if (activity != null) {
            mFragmentActivity = activity;
            mRoomSessionsLoadListener = sessionLoadListener;
            TeleMService service = new TeleMService(mFragmentActivity);
            service.getRoomSessions(vezoId, new CallBack(TeleMUtil.this, "roomSessionsCallBack"), isShowProgress);
        }
    }

    /**
     * Reports 1 only when the response code is valid and TeleMListModel holds valid data,
     * otherwise 0.
     */
    public void roomSessionsCallBack(Object caller, Object responseData) {
        TeleMListModel.getInstance().setList((TeleMListModel) responseData);
        int isSuccess = ServiceUtil.isValidCode(TeleMListModel.getInstance().response.code) && TeleMListModel.getInstance().isValidData() ? 1 : 0;
        if (mRoomSessionsLoadListener != null) {
            mRoomSessionsLoadListener.onLoadSuccess(isSuccess);
        }
    }

    // Load Waiting LIst
    private OnLoadDataListener mWaitingListListener;
    public void loadWaitingList(FragmentActivity activity,
                                String roomId,
                                boolean isShowProgress,
                                OnLoadDataListener waitingListListener) {
        if (activity != null) {
            mFragmentActivity = activity;
            mWaitingListListener = waitingListListener;
            TeleMService service = new TeleMService(mFragmentActivity);
            // A missing or invalid roomId falls back to the vezo id of the room currently selected
            // in RoomDataModel.
            service.getRoomWaitingList(TextUtils.isTextValid(roomId) ? roomId : RoomDataModel.getInstance().getRoomVezoId(), new CallBack(TeleMUtil.this, "roomWaitingListCallBack"), isShowProgress);
        }
    }

    /**
     * Stores the waiting list in TeleMWaitingListModel and reports 1 or 0 on the same
     * code-and-data rule as the other loaders.
     */
    public void roomWaitingListCallBack(Object caller, Object responseData) {
        TeleMWaitingListModel.getInstance().setList((TeleMWaitingListModel) responseData);
        int isSuccess = ServiceUtil.isValidCode(TeleMWaitingListModel.getInstance().response.code) && TeleMWaitingListModel.getInstance().isValidData() ? 1 : 0;
        if (mWaitingListListener != null) {
            mWaitingListListener.onLoadSuccess(isSuccess);
        }
    }

    /**
     * Static, so the only state it shares with the instance side is mProviderId. The listener is
     * passed straight to ProviderUtil.updateRoomMember rather than being stored here.
     */
    public static void showAddMembersDialog(FragmentActivity activity, OnDoneListener listener){

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        View mView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.add_members_layout, null, false);
        mBuilder.setView(mView);

        AQuery query = new AQuery(mView);
        ((AQuery)query.id(R.id.topTitleTv)).text("Add Member");

        final AutoCompleteTextView tvReason = AutoCompleteUtil.getCustomAutoCompleteTv(query,R.id.mtvPatient,"Search Team Member",true);

        setPatientSearchLayout(activity,query, tvReason);

        final Dialog mDialog = mBuilder.create();
        ((AQuery)query.id(R.id.btnCancel)).clicked(view -> {
            KeyBoardUtil.hideKeyboard(tvReason);
            mDialog.dismiss();
        });
        ((AQuery)query.id(R.id.btnSave).text("Add")).clicked(view -> {
            // Add is blocked until a provider has been picked from the suggestions; typed text
            // alone never sets mProviderId.
            if (!TextUtils.isTextValid(mProviderId)) {
                ToastUtil.getInstance().showToastMsg(activity, "Please select provider to proceed");
                return;
            }
            // The dialog closes right after the update call is made, without waiting for its
            // result.
            ProviderUtil.getInstance().updateRoomMember(activity, mProviderId, true, listener);
            KeyBoardUtil.hideKeyboard(tvReason);
            mDialog.dismiss();
        });
        // Back presses and outside touches cannot close it, so Cancel and Add are the only ways
        // out.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(mDialog, activity);
    }

    /**
     * Wires the autocomplete field to the provider-search endpoint and records the chosen
     * suggestion's id in mProviderId.
     */
    private static void setPatientSearchLayout(FragmentActivity fragmentActivity,
                                        AQuery aQuery,
                                        AutoCompleteTextView autoTvPatient){
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();

        autoCompleteAdapterUtil.setParams(fragmentActivity,
                aQuery,
                String.format(AppUrls.searchProviderDoctorUrl(), AppData.getUserToken()),
                R.id.mtvPatient,(data,listener)->{
                    ArrayList<AutoCompleteObject> suggestionList =
                            CCMUtil.getSuggestionList(data);

                    // The keyboard is hidden only when suggestions came back; an empty result
                    // leaves it open for more typing.
                    if (ListUtil.isValidList(suggestionList)){
                        KeyBoardUtil.hideKeyboard(autoTvPatient);
                    }
                    // The list is handed over whether or not it holds any suggestions.
                    listener.setRequiredData(suggestionList);
                });

        autoTvPatient.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoTvPatient,data->{
                    mProviderId = data.id;
                    KeyBoardUtil.hideKeyboard(autoTvPatient);
                    // Shows a cross icon whose callback empties mProviderId, after which Add is
                    // blocked again.
                    AutoCompleteUtil.showAutoCompleteCrossImage(aQuery, R.id.mtvPatient, true, ()-> mProviderId ="");
                }
        );
    }

    /**
     * Stores the listener and requests the notes for visitKey. The response goes through
     * visitNoteListCallBack into VisitNoteListModel.
     */
    public void loadVisitNotes(FragmentActivity act, String visitKey, boolean showProgress, OnLoadDataListener onLoadDataListener) {
        if (act != null) {
            mVisitNoteListener = onLoadDataListener;
            TeleMService service = new TeleMService(act);
            service.getVisitNoteList(visitKey, new CallBack(TeleMUtil.this, "visitNoteListCallBack"), showProgress);
        }
    }

    /**
     * Reports 1 only when the response code is valid and VisitNoteListModel holds valid data,
     * otherwise 0.
     */
    public void visitNoteListCallBack(Object caller, Object responseData) {
        VisitNoteListModel.getInstance().setList((VisitNoteListModel) responseData);
        int isSuccess = ServiceUtil.isValidCode(VisitNoteListModel.getInstance().response.code) && VisitNoteListModel.getInstance().isValidData() ? 1 : 0;
        if (mVisitNoteListener != null) {
            mVisitNoteListener.onLoadSuccess(isSuccess);
        }
    }

    /**
     * Posts the note text with its visit key and always shows progress. mSaveNoteListener is
     * replaced on every call.
     */
    public void saveVisitNote(FragmentActivity act, String note, String visitKey, OnDoneListener onDoneListener) {
        try {
            mSaveNoteListener = onDoneListener;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("visit_key", visitKey);
            jsonObject.put("notes", note);
            String stringUrl = String.format(AppUrls.saveVisitNotesUrl(), AppData.getUserToken());
            BaseService service = new BaseService(act);
            service.postWithJson(stringUrl, jsonObject, new CallBack(this, "saveVNotesCallback"), GeneralModel.getInstance(), true);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * performDone runs only on a valid general code; a failed save gives the listener no call.
     */
    public void saveVNotesCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        boolean isSuccess = ServiceUtil.isGeneralCodeValid();
        if (isSuccess && mSaveNoteListener != null) {
            mSaveNoteListener.performDone();
        }
    }

    /**
     * The URL is formatted with the user token, visitor id and UUID in that order, and the GET
     * runs without a progress indicator.
     */
    public void loadVisitorData(FragmentActivity act, String visitorId, String visitorUUID, OnDoneListener dataListener) {
        try {
            mVisitorDataListener = dataListener;
            String stringUrl = String.format(AppUrls.getVisitorDataUrl(), AppData.getUserToken(), visitorId, visitorUUID);
            BaseService service = new BaseService(act);
            service.get(stringUrl, new CallBack(this, "visitorDataCallback"), GeneralModel.getInstance(), false);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Like the delete and note-save callbacks, it writes into the shared GeneralModel singleton.
     * Responses of these kinds arriving close together therefore replace one another's data there.
     */
    public void visitorDataCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        boolean isSuccess = ServiceUtil.isGeneralCodeValid();
        if (isSuccess && mVisitorDataListener != null) {
            mVisitorDataListener.performDone();
        }
    }
}
