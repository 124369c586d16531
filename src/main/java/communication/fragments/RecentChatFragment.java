/*
 * Shows the user's recent chat dialogs in a searchable, pull-to-refresh list and reloads it when
 * the chat manager, local broadcasts, network changes or snooze changes report activity.
 * setupAdapter fetches dialogs from ComManager on an RxJava io thread and delivers them on the
 * main thread to onDialogsReceived. That method filters them by the search text or sorts them
 * newest first, then passes them to setRecentAdapter, which builds or refreshes the RecentAdapter
 * through mUiHandler. A self-rescheduling Handler poll marks dialogs with calls in progress.
 * Listeners registered with ComManager in onStart and onResume are cleared in onDestroyView,
 * together with the pending subscriptions and the poll.
 */
package communication.fragments;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.adapters.RecentAdapter;
import communication.interfaces.InComingMessageListener;
import communication.interfaces.OnChatSnoozeSettingsUpdated;
import communication.interfaces.OnChatStatusListener;
import communication.interfaces.OnRecentChatUpdateListener;
import communication.interfaces.OnUserStatusListener;
import communication.models.CallActiveDialogUtil;
import communication.models.CallInProgressModel;
import communication.models.ChatDialog;
import communication.models.ChatModelInfo;
import communication.models.ChatStatus;
import communication.models.ChatUnreadCountModel;
import communication.models.ForwardMessageDataModel;
import communication.models.MessageCache;
import communication.models.SnoozeSettingsListModel;
import communication.uiinterface.UiGroupChatCallBack;
import communication.uiinterface.invite.UiUpdateDialogCallBack;
import communication.util.ChatUtils;
import communication.util.IMUtil;
import communication.util.SnoozeSettingsUtil;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * ComManager reaches this fragment through the two implemented interfaces because onStart
 * registers it as both the typing-status listener and the snooze-update listener.
 */
public class RecentChatFragment extends BaseFragment implements OnChatStatusListener, OnChatSnoozeSettingsUpdated
{

    private AQuery mAQuery;
    private EditText mSearchEt;
    private RecyclerView mDialogsListView;
    /**
     * Replaced by each fetched list and set to null in onDestroyView, so readers such as
     * hasUnreadMessages and getSearchResults go through ListUtil.isValidList before iterating.
     */
    private List<ChatDialog> mRecentDialogs = new ArrayList<>();
    private RecentAdapter mRecentAdapter;
    private final String TAG = RecentChatFragment.class.getSimpleName();
    /**
     * True while a call-status poll is posted and not yet answered; startDialogInProgressTime
     * posts only when it is false, and activeDialogCallback resets it before rescheduling.
     */
    public boolean mIsCallForProgress = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the poll runnable runs there.
     */
    private final Handler mProgressHandler = new Handler();
    /**
     * Holds the subtitle last shown, so updateTitleBarStatus can skip redrawing when the status
     * text has not changed.
     */
    private Spanned mSubTitle = TextUtils.fromHtml(NONE);
    /**
     * mSettingAdapter blocks overlapping fetches: it is set at the start of setupAdapter and
     * cleared on every exit path of onDialogsReceived, and calls made meanwhile are dropped rather
     * than queued. mOnlinePending records that the internet returned before the XMPP connection
     * was valid. mCallInProgress records that call data was shown once.
     */
    private boolean mSettingAdapter = false, mOnlinePending = false, mCallInProgress = false;
    private MenuItem mMenuSnooze;
    private MenuItem mMenuLocationGroups;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Id of the dialog reported by onDialogUpdate; setRecentAdapter scrolls to it after a size
     * change and then resets it to NONE.
     */
    private String mUpdatedDialogId = NONE;
    /**
     * Collects the getDialogs subscriptions so onDestroyView can dispose them and stop late
     * results from touching a destroyed view.
     */
    private final CompositeDisposable disposablesList = new CompositeDisposable();


    /**
     * Every edit reruns setupAdapter, which fetches again and filters by whatever text the field
     * holds when the result arrives.
     */
    private final InputTextWatcher mSearchTextWatcher = new InputTextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            setupAdapter();
        }
    };

    public static RecentChatFragment getInstance()
    {
        return new RecentChatFragment();
    }


    /**
     * Asks which dialogs have calls in progress; the string given to CallBack matches the public
     * method activeDialogCallback, which handles the result, so the two must stay in step.
     */
    private final Runnable mProgressRunnable = () -> CallActiveDialogUtil.getInstance()
            .fetchCallActiveDialog(getAct(), "", new CallBack(this, "activeDialogCallback"));

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // Clears items already in the menu so that repeated inflation does not add duplicate
        // entries.
        menu.clear();
        inflater.inflate(R.menu.menu_recent_chat, menu);
        // The items are kept in fields because their title and visibility are changed later from
        // asynchronous snooze and ACL callbacks.
        mMenuSnooze = menu.findItem(R.id.action_snooze_chat);
        mMenuLocationGroups = menu.findItem(R.id.action_location_groups);
        updateSnoozeText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The snooze item opens its dialog and then still returns the superclass result, while the
        // location-groups item returns true itself.
        if (item.getItemId() == R.id.action_snooze_chat)
        {
            handleSnoozeClick();
        } else if (item.getItemId() == R.id.action_location_groups)
        {
            pushScreen(LocationChatGroupsListFragment.newInstance());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.qb_recents_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Clears old call data so that dialogs are not drawn with stale call flags before the
        // first poll answers.
        CallInProgressModel.getInstance().onClearData();
        updateTitleBarStatus();
        mAQuery = new AQuery(getAct(), view);
        mSearchEt = ((AQuery) mAQuery.id(R.id.editTextSearchContact)).getEditText();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mDialogsListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mDialogsListView);
        RecyclerViewUtil.setFloatingListener(mAQuery, view1 -> MainActivity.replaceChildFragment(getAct(), ContactsFragment.getInstance()));
        ((ImageButton) mAQuery.id(R.id.addFloatingBtn).getView()).setImageResource(R.drawable.ic_new_message);
        Util.setListViewEmptyViewText(mAQuery, "");
        // Resets the guard because a fetch cancelled by onDestroyView never reaches
        // onDialogsReceived, which would otherwise leave the flag true and block every load in
        // this new view.
        mSettingAdapter = false;
        setupAdapter();
        // Pull-to-refresh runs onChatUpdated, which fetches again and stops the refresh animation.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            if (isValidAct()) mUiHandler.post(mRecentChatListener::onChatUpdated);
        });
        RefreshLayoutUtil.setRefreshScrollListener(mDialogsListView, mSwipeRefreshLayout);
        mIsCallForProgress = false;
        // Schedules the first call-status poll after CHAT_DELAY; the call from onStart is ignored
        // while this one is pending.
        startDialogInProgressTime(CHAT_DELAY);
        mSearchEt = getET(mAQuery, R.id.editTextSearchContact);
        mSearchEt.addTextChangedListener(mSearchTextWatcher);
        // Shows the spinner only when no rows are shown yet; onDialogsReceived or
        // activeDialogCallback dismisses it.
        if (mRecentAdapter == null || mRecentAdapter.getItemCount() == 0)
            ServiceProgressDialog.showProgressHud(getAct());
    }

    /**
     * Builds a variable list of options: leave is offered only for groups, and turn-off only when
     * this dialog has a snooze time. Because positions shift from one dialog to another, the
     * chosen index is resolved by comparing the option text rather than by its position.
     */
    private void showChatLongClickMenu(ChatDialog chatDialog)
    {
        ArrayList<String> options = new ArrayList<>();
        if (chatDialog.isGroupChat()) options.add(getStr(R.string.leave_group));
        options.add(getStr(R.string.snooze_notifications));
        if (TextUtils.isValidValues(SnoozeSettingsListModel.getInstance().getSnoozeTimeForJid(chatDialog.getId())))
            options.add(getStr(R.string.turn_off_do_not_disturb));
        DialogUtil.showOptionsDialog(getAct(), NONE, options, index -> {

            if (TextUtils.areTwoStringEqual(options.get(index), getStr(R.string.snooze_notifications)))
            {
                SnoozeSettingsUtil.getInstance().showSnoozeSettingsDialog(getAct(), chatDialog.getId(), (isSet, time) -> setupAdapter());
            } else if (TextUtils.areTwoStringEqual(options.get(index), getStr(R.string.turn_off_do_not_disturb)))
            {
                ServiceProgressDialog.showProgressHud(getAct());
                // On a successful end, the local snooze time is cleared and the list redrawn, then
                // the settings are reloaded and the list redrawn again; the toast appears whatever
                // the outcome.
                SnoozeSettingsUtil.getInstance().endSnoozeSetting(getAct(), chatDialog.getId(), false, isSetSnoozed -> {
                    if (isSetSnoozed)
                    {
                        if (SnoozeSettingsListModel.getInstance().clearSnoozeTime(chatDialog.getId()))
                            setupAdapter();
                        SnoozeSettingsUtil.getInstance().loadSnoozeSetting(getAct(), false, true, false, isSuccess -> {

                            ServiceProgressDialog.dismissProgressHud();
                            if (isSuccess)
                            {
                                mUpdatedDialogId = NONE;
                                setupAdapter();
                            }
                        });
                    }
                    showToast(Constants.getGeneralMsg());
                });
            } else if (TextUtils.areTwoStringEqual(options.get(index), getStr(R.string.leave_group)))
            {
                // The toast and the refresh are posted to mUiHandler rather than run inside the
                // leave callback.
                ComManager.getInstance(getAct()).leaveGroupChat(getAct(), chatDialog, IMUtil.getSelfUser(), isSuccess -> {
                    if (isSuccess)
                    {
                        mUiHandler.post(() -> {
                            showToast(getString(R.string.left_group_msg));
                            setupAdapter();
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Each menu preparation asks for the practice chat groups ACL; a true result shows the
        // location-groups item and refreshes the snooze title, a false result hides it.
        SnoozeSettingsUtil.getInstance().loadPracticeChatGroupsAcl(getAct(), false, false, isSnoozed -> {

            if (isNotValidAct()) return;
            if (isSnoozed)
            {
                updateLocationGroupsMenuVisibility(true);
                updateSnoozeText();
            } else updateLocationGroupsMenuVisibility(false);
        });
    }

    /**
     * Keeps at most one poll pending. For example, onViewCreated and onStart both pass CHAT_DELAY,
     * but the second call finds the flag already set and does nothing.
     */
    void startDialogInProgressTime(int delayMillis)
    {
        if (!mIsCallForProgress)
        {
            mIsCallForProgress = true;
            mProgressHandler.postDelayed(mProgressRunnable, delayMillis);
        }
    }

    /**
     * Cancels a posted poll and stops any service call tagged with this fragment's TAG.
     */
    void removeProgressListener()
    {
        mProgressHandler.removeCallbacks(mProgressRunnable);
        ServiceUtil.getInstance().stopServiceCall(TAG);
    }

    /**
     * Stores the response in the shared CallInProgressModel. A valid code with valid data marks
     * calls as shown and redraws; otherwise the data is cleared, and the list is redrawn only if
     * calls were shown before. Either way the poll is re-armed for 300000 ms, which is five
     * minutes.
     */
    public void activeDialogCallback(Object sender, Object response)
    {
        CallInProgressModel.getInstance().setList((CallInProgressModel) response);
        if (ServiceUtil.isValidCode(CallInProgressModel.getInstance().response.code) && CallInProgressModel.getInstance().isValidData())
        {
            Logger.log(TAG + " activeDialogCallback");
            mCallInProgress = true;
            notifyAdapter();
        } else
        {
            CallInProgressModel.getInstance().onClearData();
            if (mCallInProgress) notifyAdapter();
        }
        removeProgressListener();
        mIsCallForProgress = false;
        dismissProgressHud();
        startDialogInProgressTime(300000);
    }

    private void notifyAdapter()
    {
        if (mRecentAdapter != null) mRecentAdapter.notifyDataSetChanged();
    }


    /**
     * Synchronized, and guarded by mSettingAdapter. The Observable wraps the callback-based
     * getDialogs, emits one list and completes; subscribeOn makes getDialogs start on an io
     * thread, and observeOn hands the result to onDialogsReceived on the main thread.
     */
    private synchronized void setupAdapter()
    {
        if (isNotValidAct())
        {
            dismissProgressHud();
            return;
        }
        if (mSettingAdapter) return;
        mSettingAdapter = true;
        Observable<List<ChatDialog>> observable = Observable.create(emitter -> getComIns().getDialogs(false, chatDialogs -> {
            emitter.onNext(chatDialogs);
            emitter.onComplete();
        }));
        final Disposable disposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDialogsReceived);
        disposablesList.add(disposable);
    }

    /**
     * Stores the list even when the activity is gone, so hasUnreadMessages sees the latest fetch.
     * An empty list shows the empty text, and a non-empty one is either filtered by the search
     * text or sorted and shown in full.
     */
    private void onDialogsReceived(List<ChatDialog> chatDialogs)
    {
        log(TAG + " getDialogs");
        mRecentDialogs = chatDialogs;
        if (isNotValidAct())
        {
            mSettingAdapter = false;
            return;
        }
        if (!ListUtil.isValidList(mRecentDialogs))
        {
            Util.setListViewEmptyViewText(mAQuery, "No recent chat found!");
            dismissProgressHud();
            mSettingAdapter = false;
            setRecentAdapter(new ArrayList<>());
            return;
        }
        dismissProgressHud();

        if (ListUtil.isValidList(mRecentDialogs))
        {
            String name = TextUtils.getFieldText(mSearchEt);
            if (isTextValid(name))
            {
                // When the search matches nothing, the RecyclerView is detached from the adapter
                // while mRecentAdapter itself is kept for later searches.
                List<ChatDialog> searchedList = getSearchResults(name);
                if (ListUtil.isValidList(searchedList))
                {
                    setRecentAdapter(searchedList);
                    loadExtraDataForChats();
                    Util.setListViewEmptyViewText(mAQuery, NONE);
                } else
                {
                    if (mDialogsListView != null) mDialogsListView.setAdapter(null);
                    Util.setListViewEmptyViewText(mAQuery, "No recent chat found!");
                }
            } else
            {
                // Sorting newest first happens before display, so the unfiltered list keeps its
                // order by last-message time.
                sortDialogsByDateSent(mRecentDialogs);
                setRecentAdapter(mRecentDialogs);
                loadExtraDataForChats();
                Util.setListViewEmptyViewText(mAQuery, NONE);
            }

        } else
        {
            setRecentAdapter(new ArrayList<>());
            Util.setListViewEmptyViewText(mAQuery, "No recent chat found!");
        }
        mSettingAdapter = false;
    }

    /**
     * Dismissal goes through mUiHandler rather than running inline on the calling thread.
     */
    private void dismissProgressHud()
    {
        mUiHandler.post(ServiceProgressDialog::dismissProgressHud);
    }


    /**
     * An existing adapter gets new data only when the item count differs from the new list size;
     * for example, 5 rows shown and 5 dialogs fetched leaves the adapter untouched. Without an
     * adapter, one is created and the click and long-click handlers are attached.
     */
    private void setRecentAdapter(final List<ChatDialog> recentData)
    {
        if (isNotValidAct() || mDialogsListView == null) return;
        mUiHandler.post(() -> {
            if (mRecentAdapter != null)
            {
                if (mRecentAdapter.getItemCount() != ListUtil.getListSize(recentData))
                {
                    mRecentAdapter.setData(updateSingleChat(recentData));
                }
            } else
            {
                if (mDialogsListView == null) return;
                mRecentAdapter = new RecentAdapter(getAct(), updateSingleChat(recentData));
                mDialogsListView.setAdapter(mRecentAdapter);
                Util.setListViewEmptyViewText(mAQuery, "");
                // Opening a chat requires the chat-conversation ACL; it first clears the search,
                // hides the keyboard, stops the call poll and clears any pending forward data.
                mRecentAdapter.setOnItemClickListener(dialog -> {
                    if (GlobalACLModel.getInstance().isChatConversation())
                    {
                        if (isValidAct() && dialog != null)
                        {
                            mSearchEt.setText(NONE);
                            KeyBoardUtil.hideKeyboard(mSearchEt);
                            removeProgressListener();
                            ((AQuery) mAQuery.id(R.id.editTextSearchContact)).text(NONE);
                            ForwardMessageDataModel.getInstance().onClearData();
                            IMUtil.invokeChat(getAct(), dialog, false, "");
                        }
                    } else
                    {
                        showToast("You don't have permissions to access conversation.");
                    }
                });
                mRecentAdapter.setOnLongClickListener(dialog -> {
                    if (isValidAct() && dialog != null)
                    {
                        showChatLongClickMenu(dialog);
                    }
                });
            }
            // The scroll is posted to the RecyclerView so that it runs after the adapter change;
            // with an updated id the list scrolls to that row, otherwise it scrolls by one pixel.
            if (mRecentAdapter != null && mRecentAdapter.getItemCount() != ListUtil.getListSize(recentData))
            {
                if (mDialogsListView != null)
                {
                    mDialogsListView.post(() -> {
                        if (isNotValidAct()) return;
                        if (mDialogsListView != null)
                        {
                            if (isTextValid(mUpdatedDialogId))
                            {
                                // The method returns -1 when the id is not in the adapter, and in
                                // that case no scroll is made.
                                int position = mRecentAdapter.getItemPositionById(mUpdatedDialogId);
                                mUpdatedDialogId = NONE;
                                if (position != -1) mDialogsListView.smoothScrollToPosition(position);
                            } else mDialogsListView.smoothScrollBy(0, 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes the given dialogs in place: names rebuilt from participants, the call flag taken
     * from CallInProgressModel and, for dialogs without a last message, a preview filled in. It
     * returns the same list sorted newest first.
     */
    private List<ChatDialog> updateSingleChat(List<ChatDialog> list)
    {
        for (ChatDialog chatDialog : list)
        {
            if (ListUtil.isValidList(chatDialog.getParticipants()))
                chatDialog.setName(ChatUtils.getDialogName(chatDialog.getName(), chatDialog.getParticipants()));
            boolean dialogActiveInCall = CallInProgressModel.getInstance().isDialogActiveInCall(chatDialog.getId());
            chatDialog.callInProgressStatus = dialogActiveInCall;
            if (!TextUtils.isTextValid(chatDialog.getLastMessage()))
            {
                // Group dialog types read the last group message, and all others read the last
                // message of type chat_single.
                MessageCache messageCache = ChatUtils.isChatGroup(chatDialog.getDialogType()) ? DocToMeApplication.getAppDB().messagesDao()
                        .getLastMessageMuc(chatDialog.getId()) : DocToMeApplication.getAppDB().messagesDao()
                        .getLastMessage(chatDialog.getId(), "chat_single");
                ChatModelInfo infoModelForJid = ChatUnreadCountModel.getInstance().getChatForJid(chatDialog.getId());
                String body = NONE;
                // A dialog with no cached and no unread-count message keeps time 0, which the
                // descending sort places below every dialog with a positive time.
                long time = 0;
                if (infoModelForJid != null)
                {
                    body = infoModelForJid.getLastMessage();
                    time = infoModelForJid.getLastMessageTimeInMilli();
                }
                // Example: the unread info has "hi" at 1000. A cached message at 900 keeps
                // "hi"/1000, while one at 1000 replaces it because ties go to the cache. An empty
                // info body or a time of 0 lets the cache win at any time.
                if (messageCache != null)
                {
                    // the cached message wins unless the unread-count info already holds a newer one
                    boolean canOverride = !TextUtils.isTextValid(body) || time <= 0 || messageCache.getTime() >= time;
                    if (canOverride)
                    {
                        body = messageCache.getMessageBodyForShow();
                        time = messageCache.getTime();
                    }
                }
                chatDialog.setLastMessage(body);
                chatDialog.setLastMessageDateSent(time);
            }
        }
        sortDialogsByDateSent(list);
        return list;
    }

    /**
     * Builds a call summary only when fromJid parses as a positive integer; otherwise it returns
     * an empty string. The direction depends on whether the caller is the signed-in user, and a
     * duration other than "00:00:00" replaces the text with "Call ended with" and the other
     * party's name.
     */
    private String getCallMsgBody(MessageCache messageCache)
    {
        String msgBody = "";
        String fromId = messageCache.getFromJid();
        String toId = messageCache.getToJid();
        if (TextUtils.isPositiveInt(fromId))
        {
            String fromUser = getComIns().getUserName(TextUtils.getLongValue(fromId));
            String toUser = "";
            if (TextUtils.isPositiveInt(toId))
                toUser = getComIns().getUserName(TextUtils.getLongValue(toId));
            boolean isUserLoggedIn = isUserLoggedIn(fromId);
            msgBody = isUserLoggedIn ? "Call to " + toUser : "Call from " + fromUser;
            msgBody += ChatUtils.getCallStatus(messageCache.getCallStatus());
            String callDuration = "" + messageCache.getCallDuration();
            if (TextUtils.isTextValid(callDuration) && !callDuration.equals("00:00:00"))
                msgBody = "Call ended with " + (isUserLoggedIn ? toUser : fromUser);
        }
        return msgBody;
    }

    /**
     * Compares fromId with the signed-in user's IM id, turned into text by the same NONE
     * concatenation used elsewhere.
     */
    private boolean isUserLoggedIn(String fromId)
    {
        return fromId.equals(NONE + IMUtil.getIMUserId());
    }

    /**
     * Case-insensitive substring match on dialog names; contains already covers exact equality, so
     * "ann" matches both "Ann" and "Joanna".
     */
    private List<ChatDialog> getSearchResults(String value)
    {
        List<ChatDialog> tempList = new ArrayList<>();
        if (ListUtil.isValidList(mRecentDialogs))
        {
            for (ChatDialog chatDialog : this.mRecentDialogs)
            {
                String name = NONE + chatDialog.getName().toLowerCase();
                value = value.toLowerCase();
                if (name.equalsIgnoreCase(value) || name.contains(value))
                {
                    tempList.add(chatDialog);
                }
            }

        }
        return tempList;
    }

    /**
     * Sorts newest first and returns a sign rather than the long difference, since casting the
     * difference to int could flip the sign. Example: times 2000 and 1000 give 1000 > 0, so -1
     * puts dialog1 first.
     */
    private static void sortDialogsByDateSent(List<ChatDialog> chatDialogs)
    {
        chatDialogs.sort((dialog1, dialog2) -> {
            long lastMessage1 = dialog1.getLastMessageDateSent();
            long lastMessage2 = dialog2.getLastMessageDateSent();
            long subtractedValue = lastMessage1 - lastMessage2;
            if (subtractedValue < 0) return 1;
            else if (subtractedValue > 0) return -1;
            return 0;
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registers the receiver for new-message, carbon and internet-available broadcasts, and
        // hooks this fragment's listeners into ComManager before loading unread counts.
        if (isNotValidAct()) return;
        ComManager.getInstance(getAct()).checkChatConnection();
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mBroadcastReceiver, "com.blikoon.rooster.newmessage", "message_carbon", "InternetAvailableAction");
        updateTitleBarStatus();
        startDialogInProgressTime(CHAT_DELAY);
        if (isValidAct())
        {
            getComIns().setInComingMessageListener(mInComingMessageListener);
            getComIns().setUiGroupChatCallBack(mGroupMsgListener);
            getComIns().setUserStatusListener(mOnUserStatusListener);
            getComIns().setRecentChatNotifyListener(this::setupAdapter);
            getComIns().setChatTypingStatusListener(this);
            getComIns().setOnChatSnoozeUpdatedListener(this);
        }
        // The list is refreshed and chats are loaded once the unread-count service answers,
        // whatever the success value.
        getComIns().performLoadUnreadCountService(true, success -> {
            setupAdapter();
            ChatUnreadCountModel.getInstance().loadChatIfRequired(getAct(), mRecentDialogs);
        }, true);
        // When the internet returns before the XMPP connection is valid, loading waits on
        // mOnlinePending until the user's own presence reports online.
        setNetworkListener(isInternetAvailable -> {
            if (isInternetAvailable)
            {
                if (ComManager.getInstance(getAct()).isValidXmppConnection())
                {
                    mOnlinePending = false;
                    ChatUnreadCountModel.getInstance().loadChatIfRequired(getAct(), mRecentDialogs);
                } else mOnlinePending = true;
            }
        });
    }

    private ComManager getComIns()
    {
        return ComManager.getInstance(getAct());
    }

    /**
     * Runs only while no chat or contacts screen is open. The name and header image are set at
     * once, and 200 ms later the subtitle is built. A global ("all") snooze adds a red snooze time
     * reformatted from yyyy-MM-dd HH:mm to h:mm a; otherwise the subtitle changes only when the
     * status text differs.
     */
    private void updateTitleBarStatus()
    {
        if (isValidAct() && !ChatStatus.getInstance().isChatOpen() && !ChatStatus.getInstance().isContactsOpen())
        {
            String title = AppData.getInstance().getCurrentUserFullName();
            setActionBarSubTitle(title, mSubTitle, true);
            setHeaderImage(true, AppData.getUserId());
            mUiHandler.postDelayed(() -> {
                if (isNotValidAct()) return;
                String statusTxt = getComIns().getChatUserStatus();
                String snoozeTime = SnoozeSettingsUtil.getInstance().isSnoozeChatSet("all");
                if (TextUtils.isValidValues(snoozeTime))
                {
                    boolean showText = true;
                    String statusInHtml = "<font color='#FFFFFF'>" + statusTxt + " | " + "</font>" + "<font color='#FF0000'>" + String.format("Snoozed Until %s", DateTimeUtil.updateAmPm(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "h:mm a", snoozeTime))) + "</font>";
                    mSubTitle = TextUtils.fromHtml(statusInHtml);
                    setActionBarSubTitle(title, mSubTitle, showText);
                    setHeaderImage(true, AppData.getUserId());
                    return;
                }
                if (!isEqualStr(statusTxt, mSubTitle.toString()))
                {
                    mSubTitle = TextUtils.fromHtml(statusTxt);
                    setActionBarSubTitle(title, mSubTitle, true);
                    setHeaderImage(true, AppData.getUserId());
                }
            }, 200);
        }
    }

    /**
     * The only place that registers the dialog update callback, which drives
     * scroll-to-updated-dialog behaviour; the message and group callbacks are registered again
     * here as well.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (isNotValidAct()) return;
        if (isValidAct())
        {
            getComIns().setInComingMessageListener(mInComingMessageListener);
            getComIns().setUiGroupChatCallBack(mGroupMsgListener);
            getComIns().setUpdateDialogCallBack(mDialogUpdateListener);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Logger.log(TAG + "onPause called");
        // Resets the shared search-selected flag whenever the screen pauses.
        IMUtil.setSearchSelected(false);
    }

    @Override
    public void onDestroyView()
    {
        // Teardown runs inside a try that swallows exceptions, so super.onDestroyView is still
        // reached when a step fails.
        try
        {
            // Disposing pending fetches can leave mSettingAdapter true, and onViewCreated resets
            // it for the next view.
            disposablesList.clear();
            Logger.log(TAG + "onDestroyView called");
            if (mRecentDialogs != null)
            {
                mRecentDialogs.clear();
                mRecentDialogs = null;
            }
            mDialogsListView = RecyclerViewUtil.clearRv(mDialogsListView);
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            if (mRecentAdapter != null)
            {
                mRecentAdapter.setOnItemClickListener(null);
                mRecentAdapter.setOnLongClickListener(null);
                mRecentAdapter = null;
            }
            removeProgressListener();
            if (isValidAct())
                LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(mBroadcastReceiver);
            if (getComIns() != null)
            {
                getComIns().setRecentChatNotifyListener(null);
                getComIns().setInComingMessageListener(null);
                getComIns().setUiGroupChatCallBack(null);
                getComIns().setUserStatusListener(null);
                getComIns().setChatTypingStatusListener(null);
                getComIns().setUpdateDialogCallBack(null);
                getComIns().setOnChatSnoozeUpdatedListener(null);
            }
            ServiceProgressDialog.dismissProgressHud();
            mAQuery = null;
            setNetworkListener(null);
        } catch (Exception ignored)
        {
        }
        super.onDestroyView();
    }


    /**
     * New-message and carbon broadcasts refresh the list; internet-available follows the same rule
     * as the network listener, loading now or setting mOnlinePending.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null || intent.getAction() == null) return;
            if (ReceiverUtil.isIntentActExist(intent, "com.blikoon.rooster.newmessage") || ReceiverUtil.isIntentActExist(intent, "message_carbon"))
            {
                setupAdapter();
            }
            if (ReceiverUtil.isIntentActExist(intent, "InternetAvailableAction") && NetworkUtil.isInternetConnected(getAct()))
            {
                if (ComManager.getInstance(getAct()).isValidXmppConnection())
                {
                    mOnlinePending = false;
                    ChatUnreadCountModel.getInstance().loadChatIfRequired(getAct(), mRecentDialogs);
                } else mOnlinePending = true;
            }
        }
    };

    /**
     * True when any dialog from the last fetch has unread messages; false when the list is empty
     * or was cleared in onDestroyView.
     */
    public boolean hasUnreadMessages()
    {
        if (ListUtil.isValidList(mRecentDialogs))
        {
            for (ChatDialog chatDialog : mRecentDialogs)
            {
                if (chatDialog.getUnreadMessageCount() > 0) return true;
            }
        }
        return false;
    }

    /**
     * Used by pull-to-refresh: an update fetches again, and both outcomes stop the refresh
     * animation on the UI handler.
     */
    private final OnRecentChatUpdateListener mRecentChatListener = new OnRecentChatUpdateListener()
    {
        @Override
        public void onChatUpdated()
        {
            setupAdapter();
            mUiHandler.post(() -> {
                updateTitleBarStatus();
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }

        @Override
        public void onChatError(String msg)
        {
            showToast("Chat loading error: " + msg);
            mUiHandler.post(() -> RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout));
        }
    };

    /**
     * Reacts only to the user's own presence: it refreshes the title and, if a load was deferred
     * while offline, performs it once online.
     */
    private final OnUserStatusListener mOnUserStatusListener = (from, online) -> {
        if (TextUtils.areTwoStringEqual(from, IMUtil.getUserJid()))
        {
            updateStatus();
            if (online && mOnlinePending)
            {
                mOnlinePending = false;
                ChatUnreadCountModel.getInstance().loadChatIfRequired(getAct(), mRecentDialogs);
            }
        }
    };

    private void updateStatus()
    {
        mUiHandler.post(() -> {
            if (isValidAct()) updateTitleBarStatus();
        });
    }

    private final InComingMessageListener mInComingMessageListener = new InComingMessageListener()
    {
        @Override
        public void receiveNewMessage(final String dialogId, final String message, final Integer senderId)
        {
            if (getAct() != null)
            {
                setupAdapter();
            }
        }

        @Override
        public void receiveNewMsgError(final String senderId, final Exception exception, final String message, final Integer userId)
        {
        }
    };

    private final UiGroupChatCallBack mGroupMsgListener = new UiGroupChatCallBack()
    {
        @Override
        public void onUiGroupChatProcessError(final String mTitle, final String message, final String mEticket)
        {
        }

        @Override
        public void onUiGroupChatProcessMessage(final String mTitle, final String message)
        {
            if (getAct() != null)
            {
                setupAdapter();
            }
        }

        @Override
        public void onGroupCashMessageSendSuccess(String mTitle, String message)
        {
        }

        @Override
        public void onGroupCashMessageSendError(String message)
        {
        }

        @Override
        public void onUiGroupChatCreated(String mEticket)
        {
        }

        @Override
        public void onUiGroupChatProcessPresence(String user, Object presence)
        {
        }
    };

    /**
     * onDialogUpdate clears the guard so that this fetch starts even while another is running;
     * setRecentAdapter reads mUpdatedDialogId only inside posted blocks after the asynchronous
     * fetch returns. onDialogDeleted clears the id so that no scroll targets the removed dialog.
     */
    private final UiUpdateDialogCallBack mDialogUpdateListener = new UiUpdateDialogCallBack()
    {
        @Override
        public void onDialogUpdate(String dialogId)
        {
            mSettingAdapter = false;
            setupAdapter();
            mUpdatedDialogId = dialogId;
        }

        @Override
        public void onDialogDeleted(String dialogId)
        {
            mUpdatedDialogId = NONE;
            setupAdapter();
        }
    };

    /**
     * "all" targets the global snooze; after the dialog closes, the settings are reloaded and then
     * the list and menu title are refreshed.
     */
    private void handleSnoozeClick()
    {
        SnoozeSettingsUtil.getInstance().showSnoozeSettingsDialog(getAct(), "all", (isSet, time) -> SnoozeSettingsUtil.getInstance()
                .loadSnoozeSetting(getAct(), false, true, false, isSnoozeSet -> updateSnoozeTimes()));
    }

    /**
     * Asks whether the parent snooze is set, then updates the menu title and the title-bar
     * subtitle.
     */
    private void updateSnoozeText()
    {
        SnoozeSettingsUtil.getInstance().isParentSnoozeSet(getAct(), false, (isSnoozeSet, snoozeTime) -> {
            updateSnoozeTextInternally(isSnoozeSet, snoozeTime);
            updateStatus();
        });
    }

    /**
     * The two leading spaces matter: the span over index 0 to 1 replaces the first with the
     * do-not-disturb icon, and the second separates it from "Until" and the time.
     */
    private void updateSnoozeTextInternally(boolean isSnoozeSet, String snoozeTime)
    {
        if (mMenuSnooze == null) return;
        if (isSnoozeSet)
        {
            String time = DateTimeUtil.updateAmPm(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "h:mm a", snoozeTime));
            SpannableStringBuilder builder = new SpannableStringBuilder(String.format("  Until %s", time));
            builder.setSpan(new ImageSpan(getAct(), R.drawable.ic_do_not_disturb, ImageSpan.ALIGN_CENTER), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMenuSnooze.setTitle(builder);
        } else mMenuSnooze.setTitle(getStr(R.string.snooze_notifications));
    }

    /**
     * The item can be null when the ACL callback arrives before onCreateOptionsMenu has run.
     */
    private void updateLocationGroupsMenuVisibility(boolean isVisible)
    {
        if (mMenuLocationGroups != null)
        {
            mMenuLocationGroups.setVisible(isVisible);
        }
    }

    @Override
    public void onChatSnoozeUpdated()
    {

        // A snooze change reported by ComManager reloads the settings through mUiHandler, then
        // redraws the list and menu title.
        mUiHandler.post(() -> SnoozeSettingsUtil.getInstance().loadSnoozeSetting(getAct(), false, true, false, isSuccess -> updateSnoozeTimes()));
    }

    /**
     * Refreshes the list for per-dialog snooze markers and then the menu snooze title.
     */
    private void updateSnoozeTimes()
    {
        setupAdapter();
        updateSnoozeText();
    }

    private void loadExtraDataForChats()
    {
    }

    @Override
    public void onChatTypingStatusUpdated(String from, String jid, boolean isTyping)
    {
    }

}
