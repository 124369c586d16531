/*
 * Shows the chat roster as a searchable RecyclerView list sorted by online status, and opens a
 * chat dialog when a contact is tapped. setupAdapter rebuilds the adapter on mUiHandler. With a
 * null query it first reloads the full roster from ComManager; otherwise it shows mSearchContacts,
 * which the search text watcher has already filtered. Pull-to-refresh, the roster-updated local
 * broadcast and the load listener all lead back to setupAdapter(null), while userStatusUpdated
 * changes one row in place. ChatStatus's contact-open flag is set in onStart and cleared on pause
 * and back press, and it gates the action-bar subtitle.
 */
package communication.fragments;

import activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.db.managers.UsersDatabaseManager;
import communication.interfaces.OnContactUpdateListener;
import communication.interfaces.OnUserStatusListener;
import communication.models.ChatDialog;
import communication.models.ChatStatus;
import communication.models.IMUser;
import communication.util.ChatUtils;
import communication.util.IMUtil;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ContactsFragment extends BaseFragment implements OnUserStatusListener {
    public static final String ONLINE_EMPTY_TEXT = "There are no online contacts";
    /**
     * Shown whenever mSearchContacts is null or empty, including before the first roster load has
     * produced any users.
     */
    private static final String EMPTY_TEXT = "Please wait, contacts are loading...";
    /**
     * List bound to the current adapter. A null query replaces it with the full roster, the search
     * watcher clears and refills it in place, and onDestroyView sets it to null.
     */
    private ArrayList<IMUser> mSearchContacts;
    private RecyclerView mListView;
    /**
     * Source list for search filtering, loaded once from the user database in onCreate. Roster
     * reloads and broadcasts do not refresh it.
     */
    private List<IMUser> mAdapterContacts = new ArrayList<>();
    private RecyclerViewAdapter<IMUser> mContactAdapter;
    private String mEmptyText = EMPTY_TEXT;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean isSyncing = false;

    /**
     * Clearing the text fires the search watcher, which rebuilds the full list. Any exception, for
     * example if this runs before onViewCreated sets mAQuery, is only logged.
     */
    public void resetViews() {
        try {
            getSearchEt().setText("");
            IMUtil.hideKeyboard(getSearchEt());
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    public static ContactsFragment getInstance() {
        return new ContactsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets chat-login changes refresh the subtitle; onPause and onDestroyView set this
        // callback back to null.
        getComInstance().setUiUserLoginToChatCallBack(isLogin -> updateTitleBarStatus(isLogin));
        mAdapterContacts = UsersDatabaseManager.getAllRosterUsers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        return inflater.inflate(R.layout.qb_contacts_layout, container, false);
    }


    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getActivity(), rootView);
        // The list's floating button is requested hidden.
        mListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // Blank until setupAdapter decides whether the list is empty.
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull-to-refresh asks ComManager to reload users; mLoadContactsListener stops the spinner
        // on both success and error.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout,
                () -> getComInstance().loadUsers(mLoadContactsListener));
        RefreshLayoutUtil.setRefreshScrollListener(mListView, mSwipeRefreshLayout);
        // A null query loads the whole roster for the first display.
        setupAdapter(null);
        updateTitleBarStatus(false);

        ((TextView) mAQuery.id(R.id.contactsTopView).clicked(v -> {
            popupBack();
            MainActivity.replaceChildFragment(getActivity(), CreateGroupFragment.getInstance());
        }).getView().findViewById(R.id.textViewContactName)).
                setText("Create Group");

        ((ImageView) mAQuery.id(R.id.contactsTopView).getView().findViewById(R.id.imageViewContact)).
                setImageResource(R.drawable.chat_group_top);

        mAQuery.id(R.id.editTextAddGroupMembers).getEditText().addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text filters the list; deleting back to empty restores the full
                // roster through setupAdapter(null).
                if (editable.length() != 0) {
                    String searchString = editable.toString().toLowerCase();
                    // If no list has been loaded yet, nothing is filtered and
                    // setupAdapter(searchString) finds an invalid list, so the empty text is
                    // shown.
                    if (mSearchContacts != null) {
                        // Filtering always restarts from mAdapterContacts, so narrowing or
                        // widening the query gives the same result for the same text.
                        mSearchContacts.clear();
                        for (IMUser curUser : mAdapterContacts) {
                            // Matches the lowercased full name, falling back to the login, and
                            // users with neither never match. For example, "ann" matches "Joanna
                            // Smith" because the name contains it.
                            String curName;
                            String fullName = curUser.getFullName();
                            if (fullName != null) {
                                curName = fullName.toLowerCase();
                            } else {
                                String login = curUser.getLogin();
                                curName = (login != null) ? login.toLowerCase() : null;
                            }
                            if (curName != null && (curName.equalsIgnoreCase(searchString) || curName.contains(searchString)))
                                mSearchContacts.add(curUser);
                        }
                    }
                    setupAdapter(searchString);
                } else {
                    setupAdapter(null);
                }
            }
        });
    }

    /**
     * @param query search text; null reloads all roster contacts
     */
    void setupAdapter(final String query) {
        // All view work is posted to mUiHandler, so callers on any thread can use this method.
        if (isNotValidAct()) return;
        mUiHandler.post(() -> {
            try {
                // A non-null query means the watcher has already filled mSearchContacts, so only a
                // null query reloads the roster.
                if (query == null) mSearchContacts = getComInstance().getAllRosterContacts();

                // With a null or empty list, the adapter is detached and mEmptyText is shown
                // instead of building an adapter.
                if (!ListUtil.isValidList(mSearchContacts)) {
                    mListView.setAdapter(null);
                    Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                    return;
                }

                // The adapter holds the list as ordered by IMUtil.getSortByOnline, so row
                // positions follow that order rather than mSearchContacts; userStatusUpdated
                // relies on this by searching the adapter's items.
                mContactAdapter = new RecyclerViewAdapter<IMUser>(IMUtil.getSortByOnline(getAct(), mSearchContacts)) {
                    @Override
                    public RecyclerView.ViewHolder setViewHolder(ViewGroup container) {
                        View rootView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.qb_contacts_item_layout,
                                container, false);
                        return new ContactsViewHolder(rootView);
                    }

                    @Override
                    public void onBindData(RecyclerView.ViewHolder rootView, final IMUser user) {
                        ContactsViewHolder viewHolder = (ContactsViewHolder) rootView;
                        viewHolder.name.setText(TextUtils.makeFirstLetterCapital(user.getFullName()));
                        viewHolder.statusImg.setImageResource(ChatUtils.getUserChatStatusImg(getAct(), user.getJid()));
                        // Rows are recycled, so the status line is reset to hidden before it is
                        // shown again only for a valid speciality.
                        viewHolder.statusMsg.setVisibility(View.GONE);

                        if (TextUtils.isValidValues(user.getSpeciality())) {
                            viewHolder.statusMsg.setText("" + user.getSpeciality());
                            viewHolder.statusMsg.setVisibility(View.VISIBLE);
                        }

                        // The picture URL comes from the user's jid; the full name and user colour
                        // are passed along with it.
                        BaseService.downloadImageForProvider(ProviderUtil.getProviderImgUrlForJid(user.getJid()),
                                viewHolder.profile, user.getFullName(), user.getUserColor());

                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleItemClickListener(user);
                            }
                        });
                    }
                };
                mListView.setAdapter(mContactAdapter);
                // On success the empty text is cleared and the subtitle is refreshed with the new
                // contact count.
                if (ListUtil.isValidList(mSearchContacts)) {
                    Util.setListViewEmptyViewText(mAQuery, "");
                    updateTitleBarStatus(false);
                } else {
                    mListView.setAdapter(null);
                    Util.setListViewEmptyViewText(mAQuery, mEmptyText);
                }
                RecyclerViewUtil.setRecyclerSetting(getActivity(), mListView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    private void handleItemClickListener(IMUser user) {
        // Without chat-conversation permission, only a toast is shown.
        if (GlobalACLModel.getInstance().isChatConversation()) {
            KeyBoardUtil.hideKeyboardView(mListView);
            ServiceProgressDialog.showDialog(getActivity());
            // The progress dialog shown above is dismissed in both callbacks, and each callback
            // posts its UI work to mUiHandler.
            mUiHandler.post(() -> getComInstance().loadChatWithDialogId(user.getJid(), new
                    OnChatDialogListener() {
                        @Override
                        public void onChatDialogSuccess(ChatDialog chatDialog) {
                            mUiHandler.post(() -> {
                                ServiceProgressDialog.dismissDialog();
                                // A null dialog still dismisses the progress dialog and clears the
                                // search, but leaves this screen open.
                                if (chatDialog != null) {
                                    popupBack();
                                    IMUtil.invokeChat(getAct(), chatDialog, false, "OpenChatDir");
                                }
                                // Clears the pager's static search field as well as this
                                // fragment's own field.
                                if (ContactsPagerFragment.mSearchEditText != null)
                                    ContactsPagerFragment.mSearchEditText.setText("");
                                resetViews();
                            });
                        }

                        @Override
                        public void onChatDialogError(String errorMsg) {
                            mUiHandler.post(() -> {
                                ServiceProgressDialog.dismissDialog();
                                showToast(errorMsg);
                            });
                        }
                    }));
        } else
            showToast("You don't have permissions to access conversation.");
    }


    /**
     * Receives the result of loadUsers from pull-to-refresh. Success rebuilds the full list and
     * error only stops the refresh spinner.
     */
    private OnContactUpdateListener mLoadContactsListener = new OnContactUpdateListener() {
        @Override
        public void onContactUpdated() {
            mUiHandler.post(() -> {
                setupAdapter(null);
                RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            });
        }

        @Override
        public void onContactUpdatedError() {
            mUiHandler.post(() -> RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout));
        }
    };

    /**
     * Keeps a user only when the filter is "online" (case-insensitive) and ComManager reports that
     * user's jid online; any other filter value returns an empty list.
     */
    private List<IMUser> filterContacts(List<IMUser> allContacts, String filter) {
        List<IMUser> filterList = new ArrayList<>();
        for (IMUser user : allContacts) {
            if (filter.equalsIgnoreCase("online")) {
                if (getComInstance().isUserOnline(user.getJid())) filterList.add(user);
            }
        }
        return filterList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the full list whenever the roster-updated action is broadcast; the receiver is
        // unregistered in onDestroyView.
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mBroadcastReceiver, "com.blikoon.rooster.roster_updated");
        // updateTitleBarStatus only writes the subtitle while this flag is set.
        ChatStatus.getInstance().setContactOpen(true);
        // Lets presence changes update single rows through userStatusUpdated.
        getComInstance().setUserStatusListener(this);
        updateTitleBarStatus(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitleBarStatus(false);
    }

    /**
     * Does nothing while the activity is invalid or a chat is open. With 12 contacts the subtitle
     * reads "12 contacts"; with a null or empty list it reads "contacts".
     */
    private void updateTitleBarStatus(Boolean isLogin) {
        if (!isValidAct() || ChatStatus.getInstance().isChatOpen()) return;

        mUiHandler.post(() -> {
            if (ChatStatus.getInstance().isContactsOpen())
                setActionBarSubTitle("Select contact", ((ListUtil.getListCount(mSearchContacts) > 0)
                        ? "" + ListUtil.getListCount(mSearchContacts) + " contacts" : "contacts"), false);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag stops subtitle updates while another screen is in front.
        ChatStatus.getInstance().setContactOpen(false);
        IMUtil.setSearchSelected(false);
        getComInstance().setUiUserLoginToChatCallBack(null);
    }

    private ComManager getComInstance() {
        return ComManager.getInstance(getActivity());
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(mBroadcastReceiver);

        // Releases the bound list; the next setupAdapter(null) reloads it from the roster.
        if (mSearchContacts != null) mSearchContacts = null;
        getComInstance().setUiUserLoginToChatCallBack(null);
        getComInstance().setUserStatusListener(this);
        super.onDestroyView();
    }


    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the roster-updated action is handled; any other action is ignored.
            switch (intent.getAction()) {
                case "com.blikoon.rooster.roster_updated":
                    mUiHandler.post(() -> setupAdapter(null));
                    break;
            }
        }
    };

    private EditText getSearchEt() {
        return mAQuery.id(R.id.editTextAddGroupMembers).getEditText();
    }

    @Override
    public void onCustomBackPress() {
        // Clears the flag and the search before the base class handles navigation.
        ChatStatus.getInstance().setContactOpen(false);
        resetViews();
        super.onCustomBackPress();
    }

    @Override
    public void userStatusUpdated(String jid, boolean online) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContactAdapter != null && ListUtil.isValidList(mContactAdapter.getDataItems())) {
                    ArrayList<IMUser> chatDialogs = mContactAdapter.getDataItems();
                    int pos = -1;
                    for (int i = 0; i < chatDialogs.size(); i++) {
                        if (TextUtils.areTwoStringEqual(chatDialogs.get(i).getJid(), jid)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        mContactAdapter.getDataItems().get(pos).setOnline(online);
                        mContactAdapter.notifyItemChanged(pos);
                    }
                }
            }
        });
    }

    private void updateUserStatus() {

    }

    /**
     * Hides the item layout's time label and member check box, so rows show only the name,
     * speciality line, status icon and picture.
     */
    public class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView name, statusMsg, time;
        CheckBox memberCheckBox;
        public ImageView statusImg, profile;

        public ContactsViewHolder(View convertView) {
            super(convertView);
            name = ListItemUtil.getTV(convertView, R.id.textViewContactName);
            statusMsg = ListItemUtil.getTV(convertView, R.id.textViewContactStatus);
            time = ListItemUtil.getTV(convertView, R.id.textViewContactTime);
            time.setVisibility(View.GONE);
            statusImg = ListItemUtil.getImgV(convertView, R.id.img_user_status);
            profile = ListItemUtil.getImgV(convertView, R.id.imageViewContact);
            memberCheckBox = ListItemUtil.getCheckBox(convertView, R.id.checkBoxMembers);
            memberCheckBox.setVisibility(View.GONE);
        }
    }
}
