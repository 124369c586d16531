/*
 * Dialog for picking roster contacts to add to a chat. onCreate loads the roster from the database
 * and the existing members from the arguments; setupAdapter lists existing members first and
 * passes them to the adapter as the preselected set, and the search field rebinds with a
 * name-filtered subset. Contacts ticked or unticked in the adapter are tracked in mNewUserIds
 * through mOnMemberSelectListener. Done sends that list to mInviteUserListener and closes,
 * refusing an empty list; Cancel asks for confirmation only when picks would be lost.
 */
package communication.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.adapters.ContactsRecyclerAdapter;
import communication.db.managers.UsersDatabaseManager;
import communication.interfaces.OnMemberSelectListener;
import communication.interfaces.conferenceCall.InviteUserListener;
import communication.models.IMUser;
import communication.util.IMUtil;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class InviteUsersDialogFragment extends DialogFragmentBase {

    private static final String EXISTING_USER_KEY = "existingUsersKey";
    private InviteUserListener mInviteUserListener;
    private RecyclerView mContactsRecyclerView;
    /**
     * Full roster; setupAdapter reorders this list in place.
     */
    private ArrayList<IMUser> mAdapterContacts = new ArrayList<>();
    /**
     * Reused result list of the latest search.
     */
    private final ArrayList<IMUser> mSearchedContacts = new ArrayList<>();
    /**
     * Contacts ticked in this dialog, without duplicates; this is what Done sends.
     */
    private final ArrayList<IMUser> mNewUserIds = new ArrayList<>();
    /**
     * Existing members from the arguments, shown first and given to the adapter as the selected
     * set.
     */
    private ArrayList<IMUser> mSelectedContacts = new ArrayList<>();

    public static InviteUsersDialogFragment getInstance(ArrayList<IMUser> usersIds) {
        InviteUsersDialogFragment usersDialogFragment = new InviteUsersDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXISTING_USER_KEY, usersIds);
        usersDialogFragment.setArguments(bundle);
        return usersDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapterContacts = UsersDatabaseManager.getAllRosterUsers();
        if (getArguments() != null) {
            mSelectedContacts = (ArrayList<IMUser>) getArguments().getSerializable(EXISTING_USER_KEY);
        }
        mSearchedContacts.clear();
        mNewUserIds.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invite_qb_users_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mContactsRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        setupAdapter(mAdapterContacts, false);
        mAQuery.id(R.id.editTextAddGroupMembers).getEditText().addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Keeps contacts whose display name contains the lowercased text, for example
                    // "jo" matches "John"; the result is bound with isSearch true, so the
                    // reordering step is skipped.
                    String keyWord = s.toString().toLowerCase();
                    mSearchedContacts.clear();
                    for (IMUser contact : mAdapterContacts) {
                        String userName = ComManager.getInstance(getActivity()).getUserNameObj(contact);
                        if (userName != null) {
                            userName = userName.toLowerCase();
                        }
                        if ((userName != null) && (userName.equalsIgnoreCase(keyWord) || userName.contains(keyWord))) {
                            mSearchedContacts.add(contact);
                        }
                    }
                    setupAdapter(mSearchedContacts, true);
                } else {
                    setupAdapter(mAdapterContacts, false);
                }
            }
        });
        ((AQuery) mAQuery.id(R.id.btnSave).text("Done")).clicked(v -> {
            // At least one newly ticked contact is required before the listener is called.
            if (mNewUserIds.size() == 0) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please choose at least one user for invite");
                return;
            }
            if (mInviteUserListener != null) {
                mInviteUserListener.onUsersInvites(mNewUserIds);
            }
            dismiss();
        });

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> {
            // Confirmation is only asked for when there are picks to lose; choice 0 closes the
            // dialog.
            if (mNewUserIds.size() > 0) {
                DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, which -> {
                    if (which == 0) {
                        dismiss();
                    }
                });
            } else {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the dialog window each time it starts.
        DialogUtil.setDialogFragmentLayout(getDialog());
    }

    private void setupAdapter(ArrayList<IMUser> myContacts, boolean isSearch) {
        // For the full list with existing members: removes them, sorts the rest by online status
        // and puts the existing members back on top. For a roster [A, B, C, D] with existing [C],
        // the result is C followed by A, B and D sorted by online status.
        if (!isSearch && ListUtil.isValidList(myContacts) && ListUtil.isValidList(mSelectedContacts)) {
            if (ListUtil.isValidList(mSelectedContacts)) {
                myContacts.removeAll(mSelectedContacts);
                myContacts = IMUtil.getSortByOnline(getAct(), myContacts);
                myContacts.addAll(0, mSelectedContacts);
            }
        }
        ContactsRecyclerAdapter contactAdapter = new ContactsRecyclerAdapter(getActivity(), myContacts, mSelectedContacts);
        mContactsRecyclerView.setAdapter(contactAdapter);
        // Recycler settings are reapplied on every rebind, including each search keystroke.
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mContactsRecyclerView);
        contactAdapter.setOnMemberSelectListener(mOnMemberSelectListener);
    }

    private final OnMemberSelectListener mOnMemberSelectListener = new OnMemberSelectListener() {
        @Override
        public void onMemberSelect(IMUser user) {
            // Ticking the same contact twice adds it only once; unticking removes it.
            if (!mNewUserIds.contains(user)) {
                mNewUserIds.add(user);
            }
        }

        @Override
        public void onRemoveMember(IMUser user) {
            mNewUserIds.remove(user);
        }
    };

    public void setInviteUserListener(InviteUserListener inviteUserListener) {
        mInviteUserListener = inviteUserListener;
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
        // Keyboard handling is tied to the bottom buttons row.
        handleKeyboard(isShowing, R.id.llBottomButtons);
    }
}
