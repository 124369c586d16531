/*
 * Shows a paged, searchable list of patient portal message threads and lets the user start a new
 * message to one or more chosen patients. Each request goes through PatientChatUtil with a
 * CallBack that names the public method to receive the result (messageAllCallBack,
 * loadMoreCallback or sendMessageCallBack). Responses are stored in the PatientChatModel singleton
 * and the list adapter is rebuilt from that data. The filter fields (sort order, keyword,
 * favourite and my-patient flags) and mPage are read each time setupAdapter runs, so callers set
 * them first. Listeners and the broadcast receiver registered in onStart are released in
 * onDestroyView.
 */
package communication.fragments.patientMessage;

import activities.MainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.fragments.ContactsFragment;
import communication.fragments.patientMessage.Adapter.PatientChatAdapter;
import communication.fragments.patientMessage.PatientChatUtil.PatientChatUtil;
import communication.fragments.patientMessage.model.PatientChatModel;
import communication.interfaces.OnChatSnoozeSettingsUpdated;
import communication.interfaces.OnChatStatusListener;
import communication.interfaces.OnUserStatusListener;
import communication.models.CallInProgressModel;
import communication.models.ForwardMessageDataModel;
import communication.models.MessageCache;
import communication.uiinterface.UiGroupChatCallBack;
import communication.util.ChatUtils;
import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Patients.PatientInvite.Util.util.PatientInvitationUtil;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.Patient;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.AppParam;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions", "FieldCanBeLocal"})
public class PatientChatFragment extends BaseFragment implements OnChatStatusListener, OnChatSnoozeSettingsUpdated {
    private final String TAG = PatientChatFragment.class.getSimpleName();

    private IRecyclerView mDialogsListView;

    private EditText mSearchEt;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // Set to false when a load-more page comes back empty or invalid, which stops further page
    // requests until a pull-to-refresh, a menu filter or a new-message broadcast sets it back to
    // true.
    public boolean mPageLoadMoreCheck = true;

    // True means no load-more request is pending; onLoadMore sets it to false before requesting
    // and loadMoreCallback sets it back to true.
    private boolean isLoadingMore = true;


    private PatientChatAdapter mPatientChatAdapter;
    private PatientChatUtil mPCUtil;
    // Refers to the same list object passed in from PatientChatModel's singleton response, so
    // pages added by appendList land in this list too.
    private List<PatientChatModel.Data> mRecentDialogs = new ArrayList<>();
    // Guard for setupAdapter: true while a first-page request is in flight, cleared in
    // onDialogsReceived.
    private boolean mSettingAdapter = false;


    // Either "desc" or "asc", flipped by the sort icon and sent with every list request.
    private String mSorting = "desc";
    // One-based page number: set to 1 for a fresh load, pre-incremented for load more, and
    // decremented back when that page fails; e.g. page 3 returning no data leaves mPage at 2.
    private int mPage = 1;
    private String mKeyword = "";
    // 0/1 flags sent with the list request; each menu choice sets at most one of them to 1.
    private int markFavourite = 0, myPatientChat = 0;
    // Holds the new-message dialog so sendMessageCallBack can dismiss it after a successful send.
    private Dialog dialog;
    private final CompositeDisposable disposablesList = new CompositeDisposable();

    // Returns a new instance on each call, with no arguments bundle.
    public static PatientChatFragment getInstance() {
        return new PatientChatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, because setupAdapter in onViewCreated already
        // needs it.
        mPCUtil = new PatientChatUtil(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.patient_chat_layout, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CallInProgressModel.getInstance().onClearData();
        updateTitleBarStatus();
        mAQuery = new AQuery(getAct(), view);
        mSearchEt = mAQuery.id(R.id.editTextSearchPatientChat).getEditText();
        //region For the Refresh Layout
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.patient_chat_recyclerView);
        mDialogsListView = RecyclerViewUtil.getIRecyclerWithFloatBtn(mAQuery, R.id.patient_chat_recyclerView, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mDialogsListView);
        RecyclerViewUtil.setFloatingListener(mAQuery, v -> MainActivity.replaceChildFragment(getAct(), ContactsFragment.getInstance()));
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visibility(-2);
        //endregion
        Util.setListViewEmptyViewText(mAQuery, "");
        // Fragment fields outlive a destroyed view, so the guard and page are reset before the
        // first load of a recreated view.
        mSettingAdapter = false;
        mPage = 1;
        setupAdapter();
        //region For the moving up of the layout on refresh
        RefreshLayoutUtil.setMoveUpOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (isValidAct()) {
                mPageLoadMoreCheck = true;
                mPage = 1;
                setupAdapter();
            }

        }, mDialogsListView);

        RefreshLayoutUtil.setRefreshScrollListener(mDialogsListView, mSwipeRefreshLayout);
        //endregion

        mSearchEt = getET(mAQuery, R.id.editTextSearchPatientChat);
        mSearchEt.addTextChangedListener(mSearchTextWatcher);


        // The progress hud shown here is dismissed by onDialogsReceived when the first response
        // arrives.
        if (mPatientChatAdapter == null || mPatientChatAdapter.getItemCount() == 0) {
            /*Show the progress while the list is still empty*/
            ServiceProgressDialog.showProgressHud(getAct());
        }

        //region:: Sorting click event
        ((AQuery) mAQuery.id(R.id.sorting_img_view_patient_chat)).clicked(v -> {
            int resId;
            // Flips the order and the icon: desc becomes asc with the selected icon, and anything
            // else becomes desc with the plain icon.
            if (mSorting.equalsIgnoreCase("desc")) {
                mSorting = "asc";
                resId = R.drawable.ic_sort_selected;
            } else {
                mSorting = "desc";
                resId = R.drawable.ic_sorting;
            }
            ((AQuery) mAQuery.id(R.id.sorting_img_view_patient_chat)).image(resId);
            // If a request is already in flight, setupAdapter drops this call, and the hud stays
            // up until the pending response dismisses it.
            ServiceProgressDialog.showProgressHud(getAct());
            setupAdapter();

        });
        //endregion


        //region new chat
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visibility(View.GONE);

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view1 -> showPrintDialog());
        //end region new chat


    }

    //region printing dialog init
    private final ArrayList<Patient> mSelectedPatsArray = new ArrayList<>();

    // Builds and shows the new-message dialog. Send checks for a message first and then for at
    // least one patient, showing a toast for whichever is missing. It then posts the JSON body and
    // leaves the dialog open until sendMessageCallBack reports success.
    public void showPrintDialog() {
        // Empties the location and provider selections in the shared SchSearchModel singleton
        // before the dialog opens.
        SchSearchModel.getInstance().assignToLoctionList.clear();
        SchSearchModel.getInstance().assignToProviderList.clear();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        LayoutInflater inflater = getAct().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_create_patient_chat_message, null);
        builder.setView(dialogView);
        dialog = builder.create();
        final AQuery aQuery = new AQuery(getAct(), dialogView);
        showView(aQuery, R.id.llBottomButtons);

        final AutoCompleteTextView mPatAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(aQuery, R.id.auto_pat_create_chat, "Patients", false);
        final RecyclerView mPatRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(aQuery, R.id.recycler_pat_create_chat);


        final EditText comments = Util.getFloatingLabelCommentInput(aQuery, "Comments", R.id.add_create_patient_chat_message, false);
        Util.setInputTextLengthNoLimit(comments, Constants.COMMENTS_LENGTHS);

        mSelectedPatsArray.clear();
        setPatientSearchLayout(aQuery, mPatAutoTv, mPatRV);

        ((AQuery) aQuery.id(R.id.btnSave).text("Send")).clicked(view1 -> {
            if (!TextUtils.isTextValid(TextUtils.getFieldText(comments))) {
                showToast("Please Add Message first");
            } else if (!ListUtil.isValidList(mSelectedPatsArray)) {
                showToast("Please Add Patient first");
            } else {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("sender_id", AppData.getUserId());
                    // Sends the "pid" values of all selected patients, so one request addresses
                    // every chosen patient.
                    jsonBody.put("pid", ListUtil.getListByKey(mSelectedPatsArray, "pid"));
                    jsonBody.put("message_type", "message");
                    jsonBody.put("body", TextUtils.getFieldText(comments));
                    jsonBody.put("encounter", NONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPCUtil.getProviderSendMessageList(jsonBody, new CallBack(this, "sendMessageCallBack"), true);
            }
        });

        ((AQuery) aQuery.id(R.id.btnCancel)).clicked(view1 -> dialog.dismiss());
        DialogUtil.show(dialog, getActivity());
    }


    // Stores the response in GeneralModel, then checks Constants.getGeneralCode(). Only the code
    // "0" closes the dialog and reloads the list; any other code leaves the dialog open so the
    // user can retry.
    public void sendMessageCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);


        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            dialog.dismiss();
            setupAdapter();
        }

    }

    // Each patient picked in the autocomplete re-renders the selected-patient list; the direct
    // call below draws it once, empty, when the dialog opens.
    private void setPatientSearchLayout(AQuery aQuery, AutoCompleteTextView mPatAutoTv, RecyclerView mPatRV) {
        PatientSearchUtil.setPatientSearchAutoCompleteOneValue(aQuery, R.id.auto_pat_create_chat, mPatAutoTv, mSelectedPatsArray, object -> setPatientAdapter(aQuery, mPatRV));
        setPatientAdapter(aQuery, mPatRV);
    }

    private void setPatientAdapter(AQuery aQuery, RecyclerView mPatRV) {
        PatientSearchUtil.setPatientSearchAdapter(aQuery, true, mPatRV, mSelectedPatsArray, R.id.recycler_pat_create_chat, null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    //endregion


    /* Here we call the service for the getting the recent chat list */
    private synchronized void setupAdapter() {
        // With no valid activity, the hud is dismissed so it cannot stay stuck on screen.
        if (isNotValidAct()) {
            dismissProgressHud();
            return;
        }
        // A call made while a first-page request is pending is dropped, not queued; e.g. typing
        // during a load does not refetch with the newer keyword.
        if (mSettingAdapter) {
            return;
        }
        mSettingAdapter = true;

        mPCUtil.getPatientAllMessageList(mSorting, mPage, mKeyword, markFavourite, myPatientChat, new CallBack(this, "messageAllCallBack"), false);
    }

    // Stores the response in the singleton, then hands the singleton's data list on. The refresh
    // spinner stops whatever the result.
    public void messageAllCallBack(Object callie, Object model) {
        PatientChatModel.getInstance().setList((PatientChatModel) model);
        onDialogsReceived(PatientChatModel.getInstance().response.data);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    private void loadExtraDataForChats() {
    }

    // Shows either the received threads or an empty adapter with "No recent chat found!". Every
    // path clears mSettingAdapter so the next setupAdapter call can run.
    private void onDialogsReceived(List<PatientChatModel.Data> dialogs) {
        log(TAG + " getDialogs");
        mRecentDialogs = dialogs;

        if (isNotValidAct()) {
            mSettingAdapter = false;
            return;
        }
        // A null or empty page still replaces the adapter, so threads from an earlier filter do
        // not remain visible.
        if (!ListUtil.isValidList(mRecentDialogs)) {
            Util.setListViewEmptyViewText(mAQuery, "No recent chat found!");

            dismissProgressHud();
            mSettingAdapter = false;
            setRecentAdapter(new ArrayList<>());
            return;
        }
        dismissProgressHud();
        if (ListUtil.isValidList(mRecentDialogs)) {

            setRecentAdapter(mRecentDialogs);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            setRecentAdapter(new ArrayList<>());
            Util.setListViewEmptyViewText(mAQuery, "No recent chat found!");
        }
        mSettingAdapter = false;
    }

    // The dismissal is posted through mUiHandler rather than called directly; onDestroyView
    // removes such posted work.
    private void dismissProgressHud() {
        mUiHandler.post(ServiceProgressDialog::dismissProgressHud);
    }

    // A new adapter and a new load-more listener are created on each call, so any load-more state
    // held in the old listener is discarded along with it.
    private void setRecentAdapter(List<PatientChatModel.Data> recentData) {
        if (isNotValidAct() || mDialogsListView == null) {
            return;
        }
        mPatientChatAdapter = new PatientChatAdapter(getAct(), getAct(), recentData);

        RecyclerViewUtil.setRecyclerSetting(getAct(), mDialogsListView);
        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mDialogsListView, new LoadMoreListener(mDialogsListView) {
            @Override
            public void onLoadMore() {
                // A load-more request is already pending, so this trigger only stops the spinner.
                if (!isLoadingMore) {
                    RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                    return;
                } else {
                    // Uses the paging meta of the last stored response to decide whether a page
                    // after mPage exists; if not, no request is made.
                    PaginationUtil.getInstance().setPaginationMeta(PatientChatModel.getInstance().response.meta);
                    if (PaginationUtil.getInstance().isNotValidNextPage(mPage)) {
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                        return;
                    }
                    isLoadingMore = false;
                    RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                }
                if (mPageLoadMoreCheck) {
                    startLoading();
                    // Pre-increment: with mPage at 1 this requests page 2, and mPage stays 2
                    // unless loadMoreCallback rolls it back.
                    mPCUtil.getPatientAllMessageList(mSorting, ++mPage, mKeyword, markFavourite, myPatientChat, new CallBack(PatientChatFragment.this, "loadMoreCallback"), false);

                }
            }
        });
        mDialogsListView.setIAdapter(mPatientChatAdapter);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.patient_chat_recyclerView, "");

        // Clicking a thread either starts the portal invite flow or opens the chat. Before the
        // chat opens, both search fields are cleared, the keyboard is hidden and the
        // forward-message data is reset.
        mPatientChatAdapter.setOnItemClickListener((data, dialog) -> {

            if (data != null) {
                // The check needs a non-null false, so a patient with a null portal flag goes on
                // to open the chat; after an invite completes, the list reloads.
                if (data.patient.patientPortalAccount != null && !data.patient.patientPortalAccount) {
                    PatientInvitationUtil.getInstance().performPortalInvite(getAct(), data.patient, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }, () -> {
                        setupAdapter();
                    });
                    return;
                }
                if (isValidAct()) {
                    mSearchEt.setText(NONE);
                    KeyBoardUtil.hideKeyboard(mSearchEt);
                    ((AQuery) mAQuery.id(R.id.editTextSearchContact)).text(NONE);
                    ForwardMessageDataModel.getInstance().onClearData();
                    IMUtil.invokeChatPatientLevel(getAct(), data, false, "", dialog);

                }
            }
        });

        mPatientChatAdapter.setOnLongClickListener(view -> {
            isValidAct();
        });
        if (mDialogsListView != null) {
            mDialogsListView.post(() -> {
                if (isNotValidAct()) {

                }
            });
        }
    }

    private void favouriteChatMessage() {
    }

    // A valid, non-empty page is appended to the singleton list and the adapter is refreshed.
    // Anything else turns load more off and rolls back mPage. In both cases isLoadingMore becomes
    // true and the load-more view and spinner stop.
    public void loadMoreCallback(Object caller, Object model) {

        PatientChatModel mModel = (PatientChatModel) model;

        if (ServiceUtil.isValidCode(mModel.response.code) && mModel.isValidData() && ListUtil.isValidList(mModel.response.data)) {
            appendList(mModel);

            mPageLoadMoreCheck = true;

            mPatientChatAdapter.notifyDataSetChanged();
        } else {
            mPageLoadMoreCheck = false;
            mPage--;
        }

        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    // Adds only items not already in the singleton list, as judged by contains(), so a thread that
    // shows up again on a later page is not listed twice.
    public void appendList(PatientChatModel obj) {
        if (obj != null) {
            for (PatientChatModel.Data modal : obj.response.data) {
                if (!PatientChatModel.getInstance().response.data.contains(modal)) {
                    PatientChatModel.getInstance().response.data.add(modal);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.patient_chat_more_select, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each of the three filters resets paging, re-enables load more, shows the hud and reloads
        // from page 1; favourites and my-patient chats are mutually exclusive.
        if (item.getItemId() == R.id.action_mark_favourite_chat) {
            this.markFavourite = 1;
            this.myPatientChat = 0;
            mPageLoadMoreCheck = true;
            mPage = 1;
            ServiceProgressDialog.showProgressHud(getAct());
            setupAdapter();
            return true;
        } else if (item.getItemId() == R.id.action_mark_inbox_chat) {
            this.markFavourite = 0;
            this.myPatientChat = 0;
            mPageLoadMoreCheck = true;
            mPage = 1;
            ServiceProgressDialog.showProgressHud(getAct());
            setupAdapter();
            return true;
        } else if (item.getItemId() == R.id.action_my_patient_chat) {
            this.markFavourite = 0;
            this.myPatientChat = 1;
            mPageLoadMoreCheck = true;
            mPage = 1;
            ServiceProgressDialog.showProgressHud(getAct());
            setupAdapter();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    // Builds the text for a call message. When the sender JID is not a positive integer, the
    // result is empty. Direction comes from comparing the sender with the IM user id, and the call
    // status text is appended. A duration other than "00:00:00" replaces all of that; e.g. sender
    // is the current user, recipient 42 is named X and the duration is "00:01:05", which gives
    // "Call ended with X".
    private String getCallMsgBody(MessageCache m) {
        String body = "";
        String from, to, toName = "";
        String fromName;
        from = m.getFromJid();
        to = m.getToJid();
        if (TextUtils.isPositiveInt(from)) {
            fromName = getComIns().getUserName(TextUtils.getLongValue(from));
            // toName stays empty when the recipient JID is not a positive integer, which gives
            // "Call to " with no name.
            if (TextUtils.isPositiveInt(to)) {
                toName = getComIns().getUserName(TextUtils.getLongValue(to));
            }

            if (isUserLoggedIn(from))
                body = "Call to " + toName;
            else
                body = "Call from " + fromName;
            body = body + ChatUtils.getCallStatus(m.getCallStatus());

            String dur = "" + m.getCallDuration();
            if (TextUtils.isTextValid(dur) && !dur.equals("00:00:00")) {
                if (isUserLoggedIn(from)) {
                    body = "Call ended with " + toName;
                } else {
                    body = "Call ended with " + fromName;
                }
            }
        }
        return body;
    }


    // Compares the given id with the IM user id after prefixing NONE to it, so the match is an
    // exact string comparison.
    private boolean isUserLoggedIn(String fromId) {
        return fromId.equals(NONE + IMUtil.getIMUserId());
    }

    // Case-insensitive substring match of s against each thread's patient name in mRecentDialogs;
    // a null or empty list gives an empty result.
    private List<PatientChatModel.Data> getSearchResults(String s) {
        List<PatientChatModel.Data> result = new ArrayList<>();
        if (ListUtil.isValidList(mRecentDialogs)) {
            for (PatientChatModel.Data chatDialog : mRecentDialogs) {
                String id = NONE + chatDialog.patient.name;
                s = s.toLowerCase();
                id = id.toLowerCase();
                if (id.contains(s)) {
                    result.add(chatDialog);
                }
            }
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is skipped without a valid activity; the receiver listens for both
        // "New-Message-Alert" and "Update_Triage_pager_action".
        if (isNotValidAct()) {
            return;
        }
        updateTitleBarStatus();
        if (isValidAct()) {
            getComIns().setUserStatusListener(mOnUserStatusListener);
            getComIns().setChatTypingStatusListener(this);
            getComIns().setOnChatSnoozeUpdatedListener(this);
        }

        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "New-Message-Alert", "Update_Triage_pager_action");

    }

    private ComManager getComIns() {
        return ComManager.getInstance(getAct());
    }

    private void updateTitleBarStatus() {
        setActionBarTitle("Patient Portal Messages", null, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        isNotValidAct();
    }

    private final OnUserStatusListener mOnUserStatusListener = (jid, status) -> {
        // Only a status change for the current user's own JID refreshes the title bar.
        if (TextUtils.areTwoStringEqual(jid, IMUtil.getUserJid())) {
            updateStatus();
        }
    };

    private final UiGroupChatCallBack mGroupMsgListener = new UiGroupChatCallBack() {
        @Override
        public void onUiGroupChatProcessError(final String roomJid, final String error, String codeStatus) {

        }

        @Override
        public void onUiGroupChatProcessPresence(final String dialogJid, final Object presence) {

        }

        @Override
        public void onUiGroupChatProcessMessage(final String senderJid, final String msg) {
            getAct();
        }

        @Override
        public void onUiGroupChatCreated(String dialogId) {

        }

        @Override
        public void onGroupCashMessageSendSuccess(String onCashMessageId, String dialogJid) {

        }

        @Override
        public void onGroupCashMessageSendError(final String error) {

        }
    };


    @Override
    public void onPause() {
        super.onPause();
        Logger.log(TAG + "onPause called");
        IMUtil.setSearchSelected(false);
    }


    @Override
    public void onDestroyView() {

        // Pending mUiHandler work is removed so posted hud dismissals and reloads do not run
        // against views that are being torn down.
        disposablesList.clear();
        mUiHandler.removeCallbacksAndMessages(null);
        Logger.log(TAG + "onDestroyView called");

        if (mRecentDialogs != null) {
            // clear() empties the list object itself, which is the one handed over from
            // PatientChatModel's response, not just this field.
            mRecentDialogs.clear();
            mRecentDialogs = null;
        }

        mPatientChatAdapter = null;
        mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mDialogsListView);

        // Every ComManager listener slot this screen may use is reset to null before the view goes
        // away.
        if (getComIns() != null) {
            getComIns().setRecentChatNotifyListener(null);
            getComIns().setInComingMessageListener(null);
            getComIns().setUiGroupChatCallBack(null);
            getComIns().setUserStatusListener(null);
            getComIns().setChatTypingStatusListener(null);
            getComIns().setUpdateDialogCallBack(null);
            getComIns().setOnChatSnoozeUpdatedListener(null);
        }
        ServiceProgressDialog.dismissProgressHud();
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), mUpdateReceiver);
        super.onDestroyView();
    }

    // The title update is posted through mUiHandler and skipped if the activity is no longer valid
    // by then.
    private void updateStatus() {
        mUiHandler.post(() -> {
            if (isValidAct()) {
                updateTitleBarStatus();
            }
        });
    }


    /**************  Broadcast Receivers init ******************/
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Reacts only while this fragment is on top and the intent is "New-Message-Alert"; the
            // other registered action is ignored here. A new message reloads page 1 with load more
            // re-enabled.
            if (isFragOnTop(PatientChatFragment.class.getName())) {
                if (AppParam.isIntentActExist(intent, "New-Message-Alert")) {
                    mUiHandler.post(() -> {
                        mPageLoadMoreCheck = true;
                        mPage = 1;
                        setupAdapter();
                    });

                }
            }
        }
    };
    /**************  Broadcast Receivers end ******************/

    private final InputTextWatcher mSearchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // A keyword longer than two characters searches, e.g. "abc" but not "ab". Cleared text
            // resets the keyword to NONE and reloads. One or two characters do nothing and keep
            // the previous keyword. Paging is not reset here.
            mKeyword = TextUtils.getFieldText(mSearchEt);

            if (mKeyword.length() > 2) {
                setupAdapter();

            } else if (!TextUtils.isTextValid(mKeyword)) {
                mKeyword = NONE;
                setupAdapter();

            }
        }
    };

    @Override
    public void onChatTypingStatusUpdated(String action, String id, boolean typing) {
    }

    @Override
    public void onChatSnoozeUpdated() {
    }

}
