/*
 * Shows the members of one group chat as a searchable list, lets a room owner long-press to remove
 * a member or leave, and opens an invite dialog from the floating button. The chat dialog and
 * member list arrive as fragment arguments; onCreate hands them to setSelectedDialog, which fills
 * mGroupUsers with the current user at the front, and setupAdapter then filters that list by
 * mKeyword and binds it to the RecyclerView. Server-side changes (a dialog update, a successful
 * invite, a member removal) feed back through setSelectedDialog or loadMissingMembers and then
 * setupAdapter. mSelectedDialog, mGroupUsers and mKeyword are shared by all these paths, and UI
 * work from callbacks is posted through mUiHandler.
 */
package communication.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.adapters.ContactsRecyclerAdapter;
import communication.interfaces.OnInvitationSentListener;
import communication.interfaces.conferenceCall.InviteUserToChatListener;
import communication.models.ChatDialog;
import communication.models.IMUser;
import communication.models.InviteUserToChat;
import communication.uiinterface.invite.UiUpdateDialogCallBack;
import communication.util.IMUtil;

import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class GroupMembersFragment extends BaseFragment {

    /**
     * Single shared instance handed out by getInstance; each call gives it fresh arguments.
     */
    private static GroupMembersFragment mInstance;
    private AQuery mAQuery;
    /**
     * Current search text; empty means the whole member list is shown unfiltered.
     */
    private String mKeyword = "";

    private ChatDialog mSelectedDialog;

    private RecyclerView mContactsRecyclerView;
    private ContactsRecyclerAdapter mContactAdapter;
    /**
     * Members shown when no search is active; addSelfContact keeps the current user at index 0.
     */
    private List<IMUser> mGroupUsers;
    private OnInvitationSentListener mInvitedListener;

    /**
     * Each edit stores the new keyword and rebuilds the adapter, so the filter follows every
     * keystroke.
     */
    private final InputTextWatcher mSearchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            mKeyword = (s.length() > 0) ? s.toString() : "";
            setupAdapter(false);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the menu with only this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.menu_group_member, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_leave_group) {
            handleLeaveGroupClick();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks ComManager to remove the current user from the group; on success it shows a toast and
     * pops back to RecentChatFragment, and on failure nothing happens.
     */
    private void handleLeaveGroupClick() {
        ComManager.getInstance(getAct()).leaveGroupChat(getAct(), mSelectedDialog, IMUtil.getSelfUser(), isSuccess -> {
            if (isSuccess) {
                mUiHandler.post(() -> {
                    showToast(getString(R.string.left_group_msg));
                    popupUntilPassFrag(RecentChatFragment.class.getName());
                });
            }
        });
    }

    /**
     * Reuses the shared instance and replaces its arguments, so the dialog and members read in
     * onCreate are always those of the latest call.
     */
    public static GroupMembersFragment getInstance(ChatDialog chatDialog, ArrayList<IMUser> groupUsers) {
        if (mInstance == null) {
            mInstance = new GroupMembersFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("paramDialog", chatDialog);
        bundle.putSerializable("dialogMembers", groupUsers);
        mInstance.setArguments(bundle);
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empties any list kept from an earlier use of this instance before the new arguments are
        // applied.
        if (mGroupUsers != null) {
            mGroupUsers.clear();
        }
        if (getArguments() != null) {
            setSelectedDialog((ChatDialog) getArguments().getSerializable("paramDialog"),
                    (List<IMUser>) getArguments().getSerializable("dialogMembers"));
        }
    }

    /**
     * Stores the dialog and members; a null list or one shorter than the dialog's occupant ids
     * (for example 3 members for 5 ids) triggers a reload from the dialog's participants. That
     * reload is posted, so addSelfContact below runs first and the posted task later clears and
     * rebuilds the list.
     */
    private void setSelectedDialog(ChatDialog dialog, List<IMUser> groupUsers) {
        mSelectedDialog = dialog;
        mGroupUsers = groupUsers;
        if (groupUsers == null) {
            mGroupUsers = new ArrayList<>();
            loadMissingMembers(false);
        }
        if (ListUtil.isValidList(mGroupUsers) && mGroupUsers.size() < mSelectedDialog.getOccupantsIds().size()) {
            loadMissingMembers(false);
        }
        addSelfContact();
    }

    public void addSelfContact() {
        addUserInGroupList(IMUtil.getSelfUser(), true);
    }

    /**
     * Posted so it runs after the current call returns; rebuilds mGroupUsers from the dialog's
     * participants plus the current user. Only the invite path rebinds here; otherwise the list is
     * shown by the next setupAdapter call.
     */
    private void loadMissingMembers(boolean isForInviteUser) {
        mUiHandler.post(() -> {
            mGroupUsers.clear();
            setGroupMembers(mSelectedDialog.getParticipants());
            addSelfContact();
            if (isForInviteUser) {
                setMemberAdapter(mGroupUsers);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qb_group_members_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        // Reset so a recreated view starts with no filter, matching the empty search field.
        mKeyword = "";

        mContactsRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mContactsRecyclerView);

        setupAdapter(false);

        // Invite results come back through mInviteListener.
        RecyclerViewUtil.setFloatingListener(mAQuery, v -> InviteUserToChat.getInstance().showInviteOpponentDialog(getAct(),
                false, mSelectedDialog, mInviteListener));

        mAQuery.id(R.id.editTextSearchContact).getEditText().setHint("Search Contact");
        mAQuery.id(R.id.editTextSearchContact).getEditText().addTextChangedListener(mSearchTextWatcher);
        // Nursing-home chats hide the add button, so no invites can start from here.
        if (mSelectedDialog.isNursingHomeChat()) {
            goneView(mAQuery, R.id.addFloatingBtn);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
        // Registered on every start so updates to this dialog reach mDialogUpdateListener.
        getComInstance().setUpdateDialogCallBack(mDialogUpdateListener);
    }

    public void updateTitle() {
        // Runs 450 ms later; sets the group name, the group image with a generated square
        // fallback, and a count line such as "4 participants" for four occupant ids, which is
        // skipped when the id list is not valid.
        mUiHandler.postDelayed(() -> {
            setActionBarSubTitle(ComManager.getInstance(getActivity()).getGroupName(mSelectedDialog), "", false);
            setTopTextDrawable(mSelectedDialog.getGroupImage(), IMUtil.getSquareDrawableWithEmpty(mSelectedDialog.getName(),
                    mSelectedDialog.getDialogColor()));
            ArrayList<?> ids = mSelectedDialog.getOccupantsIds();
            if (ListUtil.isValidList(ids)) {
                setTitleBarBelowText(ids.size() + " participants");
            }
        }, 450);
    }

    private void setGroupMembers(ArrayList<IMUser> userIds) {
        if (ListUtil.isValidList(userIds)) {
            for (IMUser imUser : userIds) {
                addUserInGroupList(imUser, false);
            }
        }
    }

    /**
     * Creates the list if needed and skips users already present according to IMUser equality; the
     * current user is inserted at index 0, everyone else is appended.
     */
    private void addUserInGroupList(IMUser user, boolean isSelfUser) {
        if (mGroupUsers == null) {
            mGroupUsers = new ArrayList<>();
        }
        if (!mGroupUsers.contains(user)) {
            if (isSelfUser) {
                mGroupUsers.add(0, user.clone());
            } else {
                mGroupUsers.add(user.clone());
            }
        }
    }

    /**
     * Does nothing when ListUtil.isValidList rejects mGroupUsers. With a keyword it keeps members
     * whose display name contains it in any case, for example "an" matches "Anna"; with no match
     * the adapter is removed, so the list shows nothing. Without a keyword the invite path reloads
     * participants and the title, and other calls bind the full list.
     */
    private void setupAdapter(boolean forInviteUsers) {
        if (ListUtil.isValidList(mGroupUsers)) {
            mContactAdapter = null;
            if (TextUtils.isValidValues(mKeyword)) {
                List<IMUser> tempContacts = new ArrayList<>();
                for (IMUser contact : mGroupUsers) {
                    String userName = ComManager.getInstance(getActivity()).getUserNameObj(contact);
                    if (userName != null) {
                        userName = userName.toLowerCase();
                    }
                    String keyword = mKeyword.toLowerCase();
                    if ((userName != null) && (userName.equalsIgnoreCase(keyword) || userName.contains(keyword))) {
                        if (!tempContacts.contains(contact)) {
                            tempContacts.add(contact);
                        }
                    }
                }
                if (ListUtil.isValidList(tempContacts)) {
                    setMemberAdapter(tempContacts);
                } else {
                    mContactsRecyclerView.setAdapter(null);
                }
            } else {

                if (forInviteUsers) {
                    loadMissingMembers(true);
                    updateTitle();
                } else {
                    setMemberAdapter(mGroupUsers);
                }
            }
        }
    }

    /**
     * Builds a new adapter for each call; only a room owner gets the long-press menu, which holds
     * one entry: leave for the current user, remove for anyone else.
     */
    private void setMemberAdapter(List<IMUser> contactsToShow) {
        mContactAdapter = new ContactsRecyclerAdapter(getAct(), contactsToShow, null);
        mContactsRecyclerView.setAdapter(mContactAdapter);
        if (mSelectedDialog.isUserRoomOwner()) {
            mContactAdapter.setRvLongClickListener(data -> {
                if (data != null) {
                    boolean isSelfUser = IMUtil.isSelfUser(data.getJid());
                    ArrayList<String> items = new ArrayList<>();
                    if (isSelfUser) {
                        items.add(getStr(R.string.leave_group));
                    } else {
                        items.add(getStr(R.string.remove_member));
                    }
                    DialogUtil.showOptionsDialog(getAct(), NONE, items, which -> {
                        // Index 0 is the single entry added above.
                        if (which == 0) {
                            if (isSelfUser) {
                                handleLeaveGroupClick();
                            } else {
                                handleRemoveUserFromGroup(data, isSelfUser);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes the given user through leaveGroupChat. On success it updates the local room, reloads
     * participants from the server, rebuilds the member list from a cloned participant list and
     * rebinds the adapter on the UI thread. Errors from the reload are ignored.
     */
    private void handleRemoveUserFromGroup(IMUser data, boolean isSelfUser) {
        ComManager.getInstance(getAct()).leaveGroupChat(getAct(), mSelectedDialog, data, isSuccess -> {
            if (isSuccess) {
                mUiHandler.post(() -> {
                    showToast(getString(isSelfUser ? R.string.left_group_msg : R.string.user_removed_successfully));
                    getComInstance().removeRoomMember(mSelectedDialog.getId(), data.getJid());
                    getComInstance().reloadRoomParticipants(mSelectedDialog.getId(), mSelectedDialog.getName(), new OnChatDialogListener() {
                        @Override
                        public void onChatDialogSuccess(ChatDialog chatDialog) {
                            setSelectedDialog(chatDialog, IMUtil.getClonedData(chatDialog.getParticipants()));
                            mUiHandler.post(() -> {
                                setupAdapter(false);
                            });
                        }

                        @Override
                        public void onChatDialogError(String ex) {

                        }
                    });
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Any exception is swallowed here so super.onDestroyView still runs.
        try {
            hideTitleBarBelowTv();
            getComInstance().setMessageStatusListener(null);
            mAQuery.id(R.id.editTextSearchContact).getEditText().removeTextChangedListener(mSearchTextWatcher);
        } catch (Exception ex) {
        }
        super.onDestroyView();
    }

    /**
     * On success it takes the updated dialog, closes the progress dialog, rebuilds the list
     * through the invite path of setupAdapter, and passes the invited users to mInvitedListener
     * when one is set.
     */
    private final InviteUserToChatListener mInviteListener = new InviteUserToChatListener() {
        @Override
        public void onChatInvitedSuccess(ChatDialog dialog, ArrayList<IMUser> users) {
            mSelectedDialog = dialog;
            ServiceProgressDialog.dismissDialogWithUi(getActivity());
            showToast("Invitation sent successfully");
            mUiHandler.post(() -> setupAdapter(true));
            if (mInvitedListener != null) {
                mInvitedListener.onInvitationSent(users);
            }
        }

        @Override
        public void onChatInviteError(String exception) {
            ServiceProgressDialog.dismissDialogWithUi(getActivity());
            showToast("Invitation error " + exception);
        }
    };

    public void setInviteUpdateListener(OnInvitationSentListener invitedListener) {
        mInvitedListener = invitedListener;
    }

    private final UiUpdateDialogCallBack mDialogUpdateListener = new UiUpdateDialogCallBack() {
        @Override
        public void onDialogUpdate(String updatedDialogId) {
            // Updates for other dialogs are ignored; a matching update reloads the dialog and
            // rebuilds the list from its participants.
            if (TextUtils.areTwoStringEqual(updatedDialogId, mSelectedDialog.getId())) {
                getComInstance().loadChatWithDialogId(updatedDialogId, new OnChatDialogListener() {
                    @Override
                    public void onChatDialogSuccess(ChatDialog chatDialog) {
                        mUiHandler.post(() -> {
                            setSelectedDialog(chatDialog, chatDialog.getParticipants());
                            setupAdapter(false);
                        });
                    }

                    @Override
                    public void onChatDialogError(String exception) {

                    }
                });
            }
        }

        @Override
        public void onDialogDeleted(String dialogId) {
            // Returns to ChatFragment when it is on the back stack, otherwise pops one step.
            if (Util.isFragInStack(getAct(), ChatFragment.class.getName())) {
                Util.popupWithPassingFragment(getAct(), ChatFragment.class.getName());
            } else {
                popupBack();
            }
        }

    };

    private ComManager getComInstance() {
        return ComManager.getInstance(getAct());
    }
}
