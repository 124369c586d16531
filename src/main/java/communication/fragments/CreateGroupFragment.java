/*
 * Builds a group chat: it lists roster users from the local database, filters them by name as the
 * user types, and collects the checked members. On the create tap it validates the network, the
 * group name and the selection, then asks ComManager to create the group. ComManager reports back
 * to this fragment through UiGroupChatCreatedCallBack. On success the fragment pops itself and
 * opens the new chat after a short delay. onCreate must load mAdapterContacts before onViewCreated
 * builds the first adapter from it.
 */
package communication.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.adapters.ContactsAdapter;
import communication.db.managers.UsersDatabaseManager;
import communication.interfaces.OnMemberSelectListener;
import communication.models.ChatDialog;
import communication.models.IMUser;
import communication.uiinterface.UiGroupChatCreatedCallBack;
import communication.util.IMUtil;

import fragments.BaseFragment;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.NetworkUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;

public class CreateGroupFragment extends BaseFragment implements UiGroupChatCreatedCallBack {
    private final String GROUP_NAME_MSG = "Please enter group name";
    private ContactsAdapter mContactAdapter;
    private ListView mContactsListView;
    private TextView mListEmptyTextView;
    /**
     * The full roster list, loaded once in onCreate and used as the source for every search.
     */
    private ArrayList<IMUser> mAdapterContacts = new ArrayList<>();
    /**
     * The member selection list. The same list is handed to each new ContactsAdapter, and the
     * member-select listener updates it.
     */
    private ArrayList<IMUser> mSelectedContacts = new ArrayList<>();
    /**
     * Holds the current search result. It is rebuilt from mAdapterContacts on each text change.
     */
    private ArrayList<IMUser> mSearchedContacts = new ArrayList<>();

    public CreateGroupFragment() {

    }

    public static CreateGroupFragment getInstance() {
        return new CreateGroupFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Create Group", null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here rather than in onViewCreated, so the list is ready before the first
        // setupAdapter call.
        mAdapterContacts = UsersDatabaseManager.getAllRosterUsers();
        mSearchedContacts.clear();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qb_create_group_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mContactsListView = (ListView) view.findViewById(R.id.listViewContact);
        mListEmptyTextView = mAQuery.id(R.id.memberListEmptyText).getTextView();
        setupAdapter(mAdapterContacts);
        mAQuery.id(R.id.imageViewCreateGroup).getImageView().setOnClickListener(mCreateGroupClickListener);
        mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final ContactsAdapter contactsAdapter = (ContactsAdapter) parent.getAdapter();
            }
        });
        mAQuery.id(R.id.editTextCreateGroup).text("");
        mAQuery.id(R.id.editTextAddGroupMembers).getEditText().addTextChangedListener(new InputTextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                // Lowercases both sides so matching ignores case. It matches on full name, or on
                // login when the full name is null. For example, "an" matches a full name "Diana"
                // and, for a user with no full name, a login "ANDY". Users with neither value are
                // never listed.
                if (s.length() != 0) {
                    String searchKeyword = s.toString().toLowerCase();
                    mSearchedContacts.clear();
                    for (final IMUser user : mAdapterContacts) {
                        String fullName = user.getFullName();
                        String name;
                        if (fullName != null) {
                            name = fullName.toLowerCase();
                        } else {
                            name = user.getLogin();
                            if (name != null) {
                                name = name.toLowerCase();
                            }
                        }

                        if (name != null && (name.equalsIgnoreCase(searchKeyword) || name.contains(searchKeyword))) {
                            mSearchedContacts.add(user);
                        }
                    }
                    setupAdapter(mSearchedContacts);
                } else {
                    // An empty box restores the full roster.
                    setupAdapter(mAdapterContacts);
                }
            }
        });
    }

    @Override
    public void onUiGroupChatCreatedSuccess(ChatDialog qbChatDialog) {
        // Dismisses the non-cancelable dialog shown by createGroupChat before handling the result.
        ServiceProgressDialog.dismissDialog();
        if (qbChatDialog != null) {
            switchToChat(qbChatDialog);
        } else {
            showToast("Cannot create the group");
        }
    }

    @Override
    public void onUiGroupChatCreatedError(String error) {
        ServiceProgressDialog.dismissDialog();
        // Concatenating with "" turns a null error into the text "null" instead of passing null to
        // the toast.
        ToastUtil.getInstance().showToastMsg(getActivity(), "" + error);

    }

    private void createGroupChat(final String dialogName, ArrayList<IMUser> opponentsList) {
        // The dialog stays up until one of the two callbacks dismisses it, so the user cannot fire
        // a second create request while one is pending.
        ServiceProgressDialog.showDialogNotCancelable(getActivity());
        ComManager.getInstance(getActivity()).createGroupChat(dialogName, opponentsList, CreateGroupFragment.this);
    }

    /**
     * Builds a fresh adapter on each call, sorted by online status through IMUtil, and passes it
     * the shared mSelectedContacts list. It then shows "No contacts found" when the given list is
     * null or empty, and hides that text otherwise.
     */
    private void setupAdapter(ArrayList<IMUser> mContacts) {
        mContactAdapter = null;
        {
            mContactAdapter = new ContactsAdapter(getActivity(), IMUtil.getSortByOnline(getAct(), mContacts), mSelectedContacts);
            mContactAdapter.setCheckEnabled(true);
            mContactsListView.setAdapter(mContactAdapter);
            mContactAdapter.notifyDataSetChanged();

        }

        mContactAdapter.setOnMemberSelectListener(mOnMemberSelectListener);

        mContactsListView.setEmptyView(mListEmptyTextView);
        if (mContacts == null || mContacts.isEmpty()) {
            mListEmptyTextView.setText("No contacts found");
            mListEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mListEmptyTextView.setText("");
            mListEmptyTextView.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener mCreateGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtil.isInternetConnected(getActivity())) {
                NetworkUtil.internetFailedDialog(getActivity());
                return;
            }
            // The "" prefix turns a null field text into "null" instead of throwing. After
            // trimming, "  ab " becomes "ab", which passes the blank check but fails the
            // three-character minimum.
            final String dialogName = ("" + mAQuery.id(R.id.editTextCreateGroup).getText()).trim();
            if (!TextUtils.isValidValues(dialogName)) {
                showToast(GROUP_NAME_MSG);
                return;
            } else if (dialogName.length() < 3) {
                showToast("Group name must be three character long");
                return;
            }

            // Replaces the local selection with the adapter's own list of selected members before
            // checking that at least one is chosen.
            mSelectedContacts = mContactAdapter.getSelectMember();
            if (mSelectedContacts == null || mSelectedContacts.isEmpty()) {
                showToast("Please choose any member before creating group");
            } else {
                ArrayList<IMUser> listIds = new ArrayList<IMUser>();
                IMUser user = null;
                for (IMUser iu : mSelectedContacts) {
                    if (!listIds.contains(iu)) {
                        // Each member sent to ComManager is a new IMUser carrying only the jid and
                        // the full name.
                        user = new IMUser();
                        user.setJid(iu.getJid());
                        user.setFullName(iu.getFullName());
                        listIds.add(user);
                    }
                }
                createGroupChat(dialogName, listIds);
            }
        }
    };

    private void switchToChat(final ChatDialog qbChatDialog) {
        if (qbChatDialog != null) {
            // Runs 300 ms later. It resets the selection and the name field, pops this screen, and
            // then opens the new chat.
            mUiHandler.postDelayed(() -> {
                ServiceProgressDialog.dismissDialog();
                mSelectedContacts.clear();
                mAQuery.id(R.id.editTextCreateGroup).text("");
                popupBack();
                IMUtil.invokeChat(getAct(), qbChatDialog, true, "OpenChatDir");
            }, 300);
        }
    }

    private OnMemberSelectListener mOnMemberSelectListener = new OnMemberSelectListener() {
        @Override
        public void onMemberSelect(final IMUser user) {
            if (mSelectedContacts != null) {
                mSelectedContacts.add(user);
            }
        }

        @Override
        public void onRemoveMember(final IMUser user) {
            if (ListUtil.isValidList(mSelectedContacts)) {
                mSelectedContacts.remove(user);
            }
        }
    };

    @Override
    public void onDestroyView() {
        mAdapterContacts = new ArrayList<>();
        mSearchedContacts = new ArrayList<>();
        mSelectedContacts = new ArrayList<>();
        KeyBoardUtil.hideKeyboardView(mContactsListView);
        super.onDestroyView();
    }
}
