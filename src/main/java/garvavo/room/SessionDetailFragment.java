/*
 * Shows one session and keeps it current. onCreate reads the model from the arguments.
 * onViewCreated wires the buttons for start call, end session, invite, chat and visit notes, and
 * fills the session, participant and note views from shared singletons (TeleMWaitingListModel,
 * VisitNoteListModel and SearchRoomModel). onStart registers mUpdateReceiver for three local
 * actions and refreshes the status through a room search; onDestroyView unregisters it.
 * Call-button and menu state come from CallingUtil and OpenVidManager, so they are re-derived on
 * resume, after a call is left and after each status reply.
 */
package garvavo.room;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.util.VezoDisclosureUtil;

import fragments.BaseFragment;
import fragments.NuanceCommentsFragment;

import java.util.ArrayList;

import talleVia.InviteGuestDialogFragment;
import talleVia.models.SChatParam;
import talleVia.models.SearchRoomModel;
import talleVia.utils.CallingUtil;
import talleVia.utils.ChatUtil;
import talleVia.utils.OpenVidManager;

import org.evsarix.carecinch.R;

import pusher.PusherMessage;

import garvavo.room.adapters.ParticipantAdapter;
import garvavo.room.adapters.VisitNoteAdapter;
import garvavo.room.models.AddGarvavoSessionDataModel;
import garvavo.room.models.PatientContactsModel;
import garvavo.room.models.TeleMItemModel;
import garvavo.room.models.TeleMProvider;
import garvavo.room.models.TeleMWaitingListModel;
import garvavo.room.models.VisitNote;
import garvavo.room.models.VisitNoteListModel;
import garvavo.room.utils.IGarvavoDeleteListener;
import garvavo.room.utils.SessionTypeEnum;
import garvavo.room.utils.TeleMUtil;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TagUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.WebSchemeUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Shows one garvavo session. The model arrives as a Serializable under "indexKey", and broadcast
 * updates keep the call buttons, menu, participants, visit notes and chat badge current.
 */
public class SessionDetailFragment extends BaseFragment {
    /**
     * Prefixed to the note text that is logged when a visit note is entered.
     */
    private final String TAG = TagUtil.getTag(this);
    private View mParentView;
    /**
     * Set in onCreate from the arguments and replaced by the edit screen's result; it stays null
     * when the arguments are not valid, and isValidItem reports which case holds.
     */
    private TeleMItemModel mGarvaVoItemModel;
    private LinearLayout mContactsLayout;
    private LinearLayout mGuestLayout;
    private TextView mStartCallTV;
    private TextView mEndCallTV;
    private TextView mNoteViewAllTV;
    private MenuItem mDeleteMenu;
    private MenuItem mEditMenu;
    /**
     * Created in onViewCreated; updateSessionStatus checks it for null before repopulating the
     * item views.
     */
    private SessionViewHolder itemHolder;
    private RecyclerView mVisitnotesRv;
    private RecyclerView mParticipantsRv;
    private ParticipantAdapter mPartAdapter;
    /**
     * Shown underlined as the link text that opens the full visit-note list.
     */
    public static final String VIEW_ALL ="View All";

    /**
     * Empty-view text for the participant list; NONE is used instead when the list is valid.
     */
    public static final String NO_PAT_MSG = "No patient has joined";

    /**
     * Refilled by populateWaitingListData from the waiting-list singleton for this visit key, and
     * read by getParticipant and getPartsNames.
     */
    private ArrayList<TeleMProvider.WaitingUser> participants;

    /**
     * Stores the model in the fragment arguments, so the framework keeps it when it recreates the
     * fragment.
     */
    public static SessionDetailFragment getInstance(TeleMItemModel teleMItemModel) {
        SessionDetailFragment fragment = new SessionDetailFragment();
        Bundle bundle = new Bundle();
        // The same "indexKey" key is read back in onCreate. Renaming it on one side leaves
        // mGarvaVoItemModel null.
        bundle.putSerializable("indexKey", teleMItemModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    //refresh call state, participants, visit notes and chat badge on broadcast updates
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The call buttons and the menu are refreshed 450 ms later on the UI handler. The room
            // search in updateSessionStatus starts at once and applies its own 450 ms delay after
            // it replies.
            if (isValidAct() && ReceiverUtil.isIntentActExist(intent, "Leave_Call_Action")) {
                mUiHandler.postDelayed(() -> {
                    updateCallBtn();
                    updateTopMenu();
                }, 450);
                updateSessionStatus();
            } else if (isValidAct() && ReceiverUtil.isIntentActExist(intent, "GarvavoCheckInOut")) {
                final PusherMessage serializable = (PusherMessage) intent.getSerializableExtra("indexKey");
                if (serializable != null && isEqualStr(mGarvaVoItemModel.vezoId, serializable.vezoId)) {
                    mUiHandler.postDelayed(() -> {
                        // A toast appears only for the check-in and check-out types. A notes-added
                        // message reloads the notes without progress, and every other type,
                        // check-in and check-out included, reloads the waiting list and then
                        // repopulates the participants.
                        if (isEqualStr(serializable.msgType, "garvavo_call_checked_out")
                                || isEqualStr(serializable.msgType, "garvavo_call_checked_in")) {
                            showToast(serializable.message);
                        }
                        if (isEqualStr(serializable.msgType, "garvavo_visit_notes_added")) {
                            loadVisitNotes(false);
                        } else {
                            TeleMUtil.getInstance().loadWaitingList(getAct(), "", false, success -> populateWaitingListData());
                        }
                    }, 300);
                }
            } else if (ReceiverUtil.isIntentActExist(intent, "garvavoChatOption")) {
                final PusherMessage serializable = (PusherMessage) intent.getSerializableExtra("indexKey");
                if (serializable != null && TextUtils.areTwoStringEqual(mGarvaVoItemModel.visitKey, serializable.chatRoomId)) {
                    mUiHandler.post(() -> showView(mAQuery, R.id.navBadgeImgView));
                }
            }
        }
    };

    /**
     * Linear search that returns the first participant whose userId matches, or null when the list
     * is null, empty or has no match.
     */
    private TeleMProvider.WaitingUser getParticipant(String userId) {
        if (ListUtil.isValidList(participants)) {
            for (TeleMProvider.WaitingUser u : participants) {
                if (isEqualStr(u.userId, userId)) {
                    return u;
                }
            }
        }
        return null;
    }

    /**
     * The start button is enabled only when the user is in no call. The end button is enabled
     * unless the user is in a call for this very session. Example: in a call for session A while
     * viewing B, start is disabled and end stays enabled.
     */
    private void updateCallBtn() {
        updateStartCallTV();
        mEndCallTV.setEnabled(!isSameSessionCall());
        mEndCallTV.setCompoundDrawablesWithIntrinsicBounds(0, (!isSameSessionCall()) ? R.drawable.ic_end_session : R.drawable.ic_end_session_d, 0, 0);
    }

    private boolean userNotInCall() {
        return !CallingUtil.getInstance().isUserInCall();
    }

    /**
     * All three must hold: a call is active, OpenVidManager marks it as a session call, and its
     * session id equals this model's id.
     */
    private boolean isSameSessionCall() {
        return CallingUtil.getInstance().isUserInCall() && OpenVidManager.getInstance().isSessionCall
                && TextUtils.areTwoStringEqual(OpenVidManager.getInstance().getSessionId(), getSessionId());
    }

    /**
     * Falls back to the NONE constant when no model is set.
     */
    private String getSessionId() {
        String uuid = NONE;
        if (isValidItem()) {
            uuid = mGarvaVoItemModel.id;
        }
        return uuid;
    }

    /**
     * Call state lives in CallingUtil and can change while the fragment is not visible, so both
     * buttons are re-evaluated on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCallBtn();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is read only when isValidArgs holds; otherwise it stays null.
        if (isValidArgs()) {
            mGarvaVoItemModel = (TeleMItemModel) getSerialize("indexKey");
        }
        // The chat cache is cleared here, before onViewCreated loads this visit's chat history
        // from the API.
        ChatUtil.getInstance().clearChat();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later view lookup and click binding goes through this AQuery, so it must be
        // created first.
        mAQuery = new AQuery(getAct(), view);
        mParentView = view;
        mContactsLayout = getLinearLayout(R.id.patContactsLayout, mAQuery);
        mGuestLayout = getLinearLayout(R.id.invitedGuestLayout, mAQuery);
        mStartCallTV = mAQuery.id(R.id.startSessionBtn).getTextView();
        // Only the start button is refreshed here, because updateCallBtn also touches mEndCallTV,
        // which is assigned further down.
        updateStartCallTV();
        updateCallBtnStatus();
        // Returns early on a network problem. Otherwise the disclosure screen runs first, and its
        // callback does the setup only when a model is set.
        mStartCallTV.setOnClickListener(v -> {
            if (hasInternetIssue()) {
                return;
            }
            VezoDisclosureUtil.getInstance().showDisclosureScreen(getAct(), () -> {
                if (isValidItem()) {
                    updateRefreshCheck();
                    // All OpenVidManager fields are set before startCall is invoked. The visit key
                    // is passed as both the fourth and the sixth argument.
                    OpenVidManager.getInstance().garvavoSessionId = mGarvaVoItemModel.getId();
                    OpenVidManager.getInstance().resetCallOptions();
                    OpenVidManager.getInstance().setVisitorID(NONE);
                    OpenVidManager.getInstance().setVisitorUUID(NONE);
                    OpenVidManager.getInstance().setPatUsername(AppData.getInstance().getCurrentUserFullName());
                    OpenVidManager.getInstance().setVisitUrl(mGarvaVoItemModel.getVisitUrl());
                    CallingUtil.getInstance().startCall(getAct(), "direction_session_detail", DocToMeApplication.prefs.getUserName(), mGarvaVoItemModel.getVisitKey(), mGarvaVoItemModel.getVezoId(), mGarvaVoItemModel.getVisitKey());
                }
            });
        });

        mEndCallTV = mAQuery.id(R.id.endSessionBtn).getTextView();
        // The initial state follows userNotInCall. On resume, updateCallBtn switches it to the
        // isSameSessionCall rule.
        mEndCallTV.setEnabled(userNotInCall());
        mEndCallTV.setOnClickListener(v -> {
            if (hasInternetIssue()) {
                return;
            }
            // Only an accepted dialog leads to checkOutSession; dismissing it does nothing.
            DialogUtil.showCustomConformationDialog(getAct(),
                    "Leave and End Session",
                    "Don't Leave",
                    "End Garvavo Session!",
                    "Are you sure you want to Leave and End Session?", false, position -> {
                        if (DialogUtil.isAccept(position)) {
                            checkOutSession();
                        }
                    });
        });

        //Invite guest
        mAQuery.id(R.id.sessionInviteImgV).clicked(v -> {
            // The external guest list is cleared before the dialog opens. When the dialog is done,
            // the invite goes out for this visit key and vezoId.
            AddGarvavoSessionDataModel.getInstance().clearExternalGuestList();
            InviteGuestDialogFragment inviteGuestDialogFragment = InviteGuestDialogFragment.newInstance();
            inviteGuestDialogFragment.show(getAct().getSupportFragmentManager(), InviteGuestDialogFragment.class.getName());
            inviteGuestDialogFragment.setDoneLisetner(() -> CallingUtil.getInstance().performInviteService(getAct(), mGarvaVoItemModel.getVisitKey(), mGarvaVoItemModel.getVezoId(), null, true)
            );
        });

        //chat
        mAQuery.id(R.id.sessionMsgImgV).clicked(v -> {
            // The badge is hidden first. The chat is then opened with the comma-joined participant
            // names from getPartsNames.
            goneView(mAQuery, R.id.navBadgeImgView);
            ChatUtil.getInstance().invokeSessionChat(getAct(), SChatParam.getInstance("direction_session_detail", mGarvaVoItemModel.getVisitKey(), mGarvaVoItemModel.getVezoId(), "external", getPartsNames()));
        });

        //populate session item views
        itemHolder = new SessionViewHolder();
        itemHolder.tvSessionName = getTV(mAQuery, R.id.tv_session_name);
        itemHolder.tvDateTime = getTV(mAQuery, R.id.tv_datetime);
        itemHolder.tvDay = getTV(mAQuery, R.id.tv_day);
        itemHolder.sessionCopyImgV = getImgView(mAQuery, R.id.copySessionImgView);
        itemHolder.tvDate = getTV(mAQuery, R.id.tv_date);
        itemHolder.tvYear = getTV(mAQuery, R.id.tv_year);
        itemHolder.tvProvider = getTV(mAQuery, R.id.tv_provider);
        itemHolder.tvPatient = getTV(mAQuery, R.id.tv_patient);
        itemHolder.tvSessionId = getTV(mAQuery, R.id.tv_session_id);
        itemHolder.tvStatus = getTV(mAQuery, R.id.tv_status);
        // Posted to the UI handler, so the item views are filled after onViewCreated returns.
        mUiHandler.post(() -> {
            populateSessionItem(mGarvaVoItemModel, itemHolder, true);
        });

        //load chat history
        ChatUtil.getInstance().loadChatFromApi(getAct(), mGarvaVoItemModel.getVisitKey(), null);

        //participants
        populateWaitingListData();
        // Hidden until populateVisitNotes finds at least one note.
        mNoteViewAllTV = mAQuery.id(R.id.tv_view_all).gone().getTextView();
        mNoteViewAllTV.setText(TextUtils.getUnderlinedStr(VIEW_ALL));
        TextUtils.setTextColor(getColor(R.color.session_v_all), mNoteViewAllTV);
        mNoteViewAllTV.setOnClickListener(v -> {
            pushScreen(VisitNoteListFragment.newInstance(mGarvaVoItemModel.visitKey));
        });

        // Opens the note editor. On done, the note is saved for this visit key and the notes are
        // reloaded with a progress indicator.
        mAQuery.id(R.id.addPlusImgV).clicked(v -> {
            final NuanceCommentsFragment fragment = NuanceCommentsFragment.getInstance("Visit Notes", NONE, null);
            fragment.setCommentDoneListener(comment -> {
                Logger.log(TAG + comment);
                TeleMUtil.getInstance().saveVisitNote(getAct(), comment, mGarvaVoItemModel.visitKey, () ->
                        loadVisitNotes(true));
            });
            BaseActivity.replaceFragmentByTag(getAct(), fragment);
        });
        // Fetches the notes without progress; populateVisitNotes runs when the request finishes.
        loadVisitNotes(false);
    }

    /**
     * The label is start_session when the status equals SCHEDULED_KEY, ignoring case, and
     * join_session for any other status, including null.
     */
    private void updateCallBtnStatus() {
        mStartCallTV.setText(getStr(TextUtils.areTwoStringEqualIgnoreCase(mGarvaVoItemModel.status, AppHint.SCHEDULED_KEY)
                ? R.string.start_session : R.string.join_session));
    }

    /**
     * The drawable switches to the disabled variant whenever the user is already in a call, in
     * step with the enabled flag.
     */
    public void updateStartCallTV() {
        mStartCallTV.setEnabled(userNotInCall());
        mStartCallTV.setCompoundDrawablesWithIntrinsicBounds(0, (userNotInCall()) ? R.drawable.ic_start_call : R.drawable.ic_start_call_d, 0, 0);
    }

    /**
     * The loader stores its result in the VisitNoteListModel singleton, which populateVisitNotes
     * then reads.
     */
    private void loadVisitNotes(boolean withProgress) {
        TeleMUtil.getInstance().loadVisitNotes(getAct(), mGarvaVoItemModel.getVisitKey(), withProgress, success ->
                populateVisitNotes());
    }

    /**
     * Shows the count and only the first note. The holder is built on the fragment's root view, so
     * populateVNate writes into this screen's own note views. When there are no notes, only the
     * empty text is shown.
     */
    private void populateVisitNotes() {
        if (VisitNoteListModel.getInstance().isValidData()) {
            showView(mAQuery, R.id.tv_view_all);
            // With three notes, the header reads the visit_notes string followed by " (3)".
            int size = ListUtil.getListSize(VisitNoteListModel.getInstance().response.data);
            mAQuery.id(R.id.visitNotesTv).text(getStr(R.string.visit_notes) + " (" + size + ")");
            final VisitNote visitNote = VisitNoteListModel.getInstance().response.data.get(0);
            final VisitNoteAdapter.VisitNoteViewHolder holder = new VisitNoteAdapter.VisitNoteViewHolder(mParentView);
            TeleMUtil.getInstance().populateVNate(getAct(), holder, visitNote, false);
            showView(mAQuery, R.id.v_note_top_layout);
            goneView(mAQuery, R.id.tv_empty_v_notes);
        } else {
            showView(mAQuery, R.id.tv_empty_v_notes);
            mAQuery.id(R.id.tv_empty_v_notes).text("No visit notes are available");
        }

    }

    /**
     * Joins each participant's toString with a comma and a space. For two participants the builder
     * holds "A, B, " before removeCommaFromEnd is applied to the end. A null or empty list gives
     * an empty builder.
     */
    private String getPartsNames() {
        StringBuilder participantNames = new StringBuilder("");
        if (ListUtil.isValidList(participants)) {
            for (TeleMProvider.WaitingUser s : participants) {
                participantNames.append(s.toString()).append(Constants.COMMA).append(" ");
            }
        }
        return TextUtils.removeCommaFromEnd(participantNames.toString());
    }

    /**
     * Rebuilds the adapter and the RecyclerView setup on every call; the receiver calls it again
     * after each waiting-list reload. It also repopulates the visit-note section.
     */
    public void populateWaitingListData() {
        participants = TeleMWaitingListModel.getInstance().getParticipants(mGarvaVoItemModel.visitKey);
        mPartAdapter = new ParticipantAdapter(getAct(), participants);
        mParticipantsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.participantsRv);
        mParticipantsRv.setAdapter(mPartAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mParticipantsRv);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.participantsRv, ListUtil.isValidList(participants) ? NONE : NO_PAT_MSG);
        populateVisitNotes();
        // With two participants the title is "Participants (2)"; with none, NONE is appended
        // instead of a count.
        final int size = TeleMWaitingListModel.getInstance().getParticipants(mGarvaVoItemModel.visitKey).size();
        mAQuery.id(R.id.participantsTv).text("Participants" + (size > 0 ? " (" + size + ")" : NONE));
    }

    private void startCall() {
        CallingUtil.getInstance().startCall(getAct(), "direction_session_detail", DocToMeApplication.prefs.getUserName(), mGarvaVoItemModel.getVisitKey(), mGarvaVoItemModel.getVezoId(), mGarvaVoItemModel.getVisitKey());
    }

    private String getCount(ArrayList<?> patContacts) {
        return ListUtil.isSizeOne(patContacts) ? NONE : "s";
    }

    /**
     * isContact selects whether the patient-contacts layout or the invited-guest layout is
     * cleared, shown and filled. Each contact inflates one item view.
     */
    private void populatePatContacts(ArrayList<PatientContactsModel.PatientContact> patContacts, boolean isContact) {
        if (isContact) {
            mContactsLayout.removeAllViews();
            showView(mAQuery, R.id.patContactsLayout);
        } else {
            mGuestLayout.removeAllViews();
            showView(mAQuery, R.id.invitedGuestLayout);
        }
        for (PatientContactsModel.PatientContact contact : patContacts) {
            final View layout = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.patient_contact_item, null);
            final TextView firstName = ListItemUtil.getTV(layout, R.id.tvTitle);
            firstName.setVisibility(View.GONE);
            // The title is shown only when isValidValues accepts the name and type. A valid type
            // is appended capitalized after "  -  ".
            if (TextUtils.isValidValues(contact.getName(), contact.type)) {
                String title = contact.getName();
                if (TextUtils.isTextValid(contact.type)) {
                    title = title + "  -  " + TextUtils.makeFirstLetterCapital(contact.type);
                }
                firstName.setText(title);
                firstName.setTypeface(Typeface.DEFAULT);
                firstName.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isTextValid(contact.email)) {
                final TextView emailCB = getCheckbox(true, contact.email);
                final LinearLayout contactsLayout = ListItemUtil.getLinearLayout(layout, R.id.ll_contacts);
                contactsLayout.addView(emailCB);
            }
            // Phones are masked through getMaskedText10Digit before display. Email and phone rows
            // both go into the item's ll_contacts container.
            if (TextUtils.isTextValid(contact.phone)) {
                final TextView phoneCB = getCheckbox(false, PhoneNumberMaskUtil.getMaskedText10Digit(contact.phone));
                final LinearLayout contactsLayout = ListItemUtil.getLinearLayout(layout, R.id.ll_contacts);
                contactsLayout.addView(phoneCB);
            }
            if (isContact) {
                mContactsLayout.addView(layout);
            } else {
                mGuestLayout.addView(layout);
            }
        }
    }

    /**
     * Returns a plain TextView whose text carries an "Email: " or "Phone: " prefix, depending on
     * isEmail.
     */
    private TextView getCheckbox(boolean isEmail, String text) {
        TextView textView = new TextView(getAct());
        textView.setPadding(3, 0, 3, 0);
        text = (isEmail ? "Email: " : "Phone: ") + text;
        textView.setText(text);
        return textView;
    }

    /**
     * On a valid general code the room list is flagged for refresh and the screen pops. The
     * general message is toasted on every reply.
     */
    private void checkOutSession() {
        ProviderUtil.getInstance().performCheckout(getAct(), mGarvaVoItemModel.getVisitKey(), mGarvaVoItemModel.getVezoId(), true,
                () -> {
                    if (ServiceUtil.isGeneralCodeValid()) {
                        updateRefreshCheck();
                        popupBack();
                    }
                    showToast(Constants.getGeneralMsg());
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Session Details", null, false);
        hideTopIcon();

        // Registers for the same three actions that mUpdateReceiver checks. The status refresh
        // runs on every start.
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "Leave_Call_Action", "GarvavoCheckInOut", "garvavoChatOption");
        updateSessionStatus();

    }

    /**
     * Room search for this visit key. 450 ms after the reply, a non-empty sessionStatus is copied
     * into the model and the label, buttons and item views are redrawn. Any other reply, invalid
     * data or an empty status, pops the screen.
     */
    private void updateSessionStatus() {
        CallingUtil.getInstance().performSearchRoom(getAct(), mGarvaVoItemModel.visitKey, true, false, () ->
                mUiHandler.postDelayed(() -> {
                    if (SearchRoomModel.getInstance().isValidData() && TextUtils.isTextValid(SearchRoomModel.getInstance().response.data.sessionStatus)) {
                        if (mGarvaVoItemModel != null) {
                            mGarvaVoItemModel.status = SearchRoomModel.getInstance().response.data.sessionStatus;
                            updateCallBtnStatus();
                            updateCallBtn();
                            if (itemHolder != null) {
                                populateSessionItem(mGarvaVoItemModel, itemHolder, true);
                            }
                        }
                    } else {
                        popupBack();
                    }
                }, 450));
    }

    //Top menu option
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any items already in the menu are removed before inflating, so only this fragment's
        // options show.
        menu.clear();
        inflater.inflate(R.menu.menu_session_option, menu);
        // Kept so that onPrepareOptionsMenu and updateTopMenu can change visibility later.
        mDeleteMenu = menu.findItem(R.id.action_delete);
        mEditMenu = menu.findItem(R.id.action_edit);
    }

    //update top menu visibility
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Delete is visible only while the status counts as scheduled.
        if (mDeleteMenu != null && isValidItem()) {
            mDeleteMenu.setVisible(TeleMUtil.isStatusSchedule(mGarvaVoItemModel.getStatus()));
        }
        updateTopMenu();
    }

    /**
     * During a call for this session, edit and delete are hidden. This method never sets them
     * visible again; outside such a call, edit keeps its inflated visibility.
     */
    private void updateTopMenu() {
        if (isSameSessionCall()) {
            if (mDeleteMenu != null && mEditMenu != null) {
                mEditMenu.setVisible(false);
                mDeleteMenu.setVisible(false);
            }
        }
    }

    public boolean isValidItem() {
        return mGarvaVoItemModel != null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            final AddTeleMSessionFragment fragment = AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, mGarvaVoItemModel);
            // The edit screen's result replaces the model only when it is a TeleMItemModel; other
            // values are ignored.
            fragment.setDataPassListener(listener -> {
                if (listener instanceof TeleMItemModel) {
                    mGarvaVoItemModel = (TeleMItemModel) listener;
                }
            });
            pushScreen(fragment);
            return true;
        } else if (id == R.id.action_delete) {
            TeleMUtil.getInstance().handleSessionDeleteClick(getAct(), mGarvaVoItemModel, true, new IGarvavoDeleteListener() {
                @Override
                public void showProgressForListing() {
                }

                @Override
                public void onItemDeleted() {
                    // Same handling as checkout: the room list refresh and pop happen only on a
                    // valid general code, and the message is toasted either way.
                    if (ServiceUtil.isGeneralCodeValid()) {
                        updateRefreshCheck();
                        popupBack();
                    }
                    showToast(Constants.getGeneralMsg());
                }
            });
            return true;
        } else if (id == R.id.action_copy) {
            // The toast is shown before the copy is made. The link is built from the stored base
            // URL and the dashed visit key.
            showToast("Link copied to clipboard");
            // Every "api-" in the base URL is replaced with WebSchemeUtil.GARVAVO, then "/" and
            // the dashed visit key are appended.
            String baseUrl = DocToMeApplication.prefs.getBaseUrl().replace("api-", WebSchemeUtil.GARVAVO);
            KeyBoardUtil.copyToClipBoard(getAct(), NONE, baseUrl + "/" + mGarvaVoItemModel.getVisitKeyWithDash());
            return true;
        } else if (id == R.id.action_share) {
            // Shares the model's visit URL as it is, unlike copy, which builds the link from the
            // base URL.
            Util.shareString(getAct(), "Share link!", mGarvaVoItemModel.getVisitUrl());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set before each popupBack after a checkout or delete, and before a call starts, so the room
     * list knows to refresh.
     */
    private void updateRefreshCheck() {
        RoomListModel.getInstance().refreshModel = true;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, while getAct is still used to reach the broadcast registry.
        LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), mUpdateReceiver);
        super.onDestroyView();
    }
}
