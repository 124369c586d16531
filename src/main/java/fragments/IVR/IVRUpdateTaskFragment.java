/*
 * Shows and edits one voice-call task: its status, age, call duration, recorded call or voicemail,
 * linked patient, assigned provider and a thread of call notes. The task arrives through the
 * fragment arguments, and setupTaskData paints the views from it. The Save, Save & Close and
 * Reopen actions post JSON through IVRUtil and repaint from the response held by the shared
 * IVRTaskModel singleton. A broadcast naming the same task id fetches its detail again and redraws
 * only the notes. Task audio is downloaded into a private cache folder, reused while the file
 * exists, and played by one MediaPlayer that a one-second UI-handler loop mirrors on a seek bar
 * and time label.
 */
package fragments.IVR;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.koushikdutta.ion.Ion;

import communication.fragments.TwilioCallingFragment;
import communication.twilio.TwilioCallingUtil;
import communication.twilio.TwilioComManager;

import fragments.BaseFragment;
import fragments.IVR.Model.IVRModel;
import fragments.IVR.Model.IVRTaskModel;

import java.io.File;
import java.io.IOException;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.audioPlayerWrapper.AudioWife;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class IVRUpdateTaskFragment extends BaseFragment {

    private static final String TAG = "IVRUpdateTaskFragment::: ";
    /**
     * The task on screen. It is read from the arguments in onCreate and replaced whenever a detail
     * fetch or update returns valid data. Most methods dereference it without a null check, so it
     * must be set before the view is built.
     */
    private IVRModel mSelectedIvr;
    /**
     * Provider the task goes to when assign-to-me is unchecked. It is set by the search callback
     * or from the task's assignee, and cleared by the search cross or by toggling the checkbox.
     * When it is null, getUserId falls through to "0".
     */
    private ProviderSearchModel mProvider = null;
    private CheckBox mAssignToMeCheckbox;
    private AutoCompleteTextView mPatientAutoTv, mProviderAutoTv;
    /**
     * Patient linked to the task. Null makes getPid send "0".
     */
    private Patient mPatient;
    private EditText mCommentEt;
    private RecyclerView mNotesRv;
    private TextView mUserLastOpenTv, mStatusTv, mCallDuration;
    private MenuItem mCallMenu;
    private ProviderSearchLayoutUtil.SearchLayout mSearchLayout;
    private SeekBar mSeekBar;
    /**
     * Single player for the call recording or voicemail. It is null whenever nothing is loaded,
     * which stopPlayer restores.
     */
    private MediaPlayer mediaPlayer;
    private ImageView mediaPlayButton;
    private TextView playBackTime;
    public static final String NO_AUDIO_MSG = "there is no audio available";
    /**
     * Milliseconds per second, used to turn player positions into whole seconds.
     */
    public static final int MINT = 1000;
    /**
     * Seek-bar refresh loop; once initializeSeekBar starts it, it reposts itself on the UI handler
     * every second.
     */
    private Runnable mRunnable;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Ignores the broadcast when the host activity is not usable or the intent carries a
            // different action.
            if (!isValidAct() || !ReceiverUtil.isIntentActExist(intent, "ivr_task_update_broadcast_key"))
                return;
            final String taskId = intent.getStringExtra("bundle_key_task_id");
            Logger.log(TAG + "broadcast Received, taskId:" + taskId);
            // Only the task on screen is refreshed; the id from the broadcast must equal the
            // current task's id.
            if (mSelectedIvr != null && TextUtils.areTwoStringEqual(mSelectedIvr.id, taskId)) {
                mUiHandler.post(() -> {
                    if (!isValidAct()) return;
                    // Visibility is read once, before the fetch, so the callback acts on the state
                    // at request time; the same flag is passed to the fetch.
                    final boolean isVisible = isVisible();
                    IVRUtil.getInstance().getIvrTaskDetail(getAct(), taskId, isVisible, () -> {
                        if (IVRTaskModel.getInstance().isValidData()) {
                            // Only the notes list is redrawn here; the header, status, fields and
                            // buttons keep the values from the last setupTaskData.
                            mSelectedIvr = IVRTaskModel.getInstance().response.data;
                            if (isVisible)
                                populateIvrNotes();
                        }
                    });
                });
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first stops items left by other screens from stacking with this menu.
        menu.clear();
        menuInflater.inflate(R.menu.ivr_update_task_menu, menu);
        mCallMenu = menu.findItem(R.id.item_twilio_call);
        // The call item shows for open tasks and when no task is set; setupTaskData repeats this
        // rule after every repaint.
        mCallMenu.setVisible(mSelectedIvr == null || !mSelectedIvr.isCompleted());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_twilio_call) {
            // Dials only after the user confirms; any other button does nothing.
            DialogUtil.showConformationDialog(getActivity(), "", "Are you sure you want to make the call ?", buttonPosition -> {
                if (buttonPosition == DialogUtil.CONFIRM_YES) {
                    KeyBoardUtil.hideKeyboard(mCommentEt);
                    // Calls the task's caller number, using NONE for both name and number when no
                    // task is set.
                    TwilioCallingUtil.initiateCall(getAct(), mSelectedIvr != null ? mSelectedIvr.patientName : NONE,
                            mSelectedIvr != null ? mSelectedIvr.fromNumber : NONE, null, false, false);
                    // The direction tag and the task are stored on the TwilioComManager singleton
                    // before the calling screen replaces this one.
                    TwilioComManager.getInstance().callDirection = "ivr_task_call_back";
                    TwilioComManager.getInstance().dataObjectForDirection = mSelectedIvr;
                    BaseActivity.replaceFragmentByTag(getAct(), TwilioCallingFragment.newInstance());
                }
            });
            // Returning true marks the item as handled, so the base class does not process it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private IVRUpdateTaskFragment() {
    }

    /**
     * Factory that stores the task as a Serializable under "indexKey", which onCreate reads back.
     */
    public static IVRUpdateTaskFragment newInstance(IVRModel ivrModel) {

        IVRUpdateTaskFragment fragment = new IVRUpdateTaskFragment();
        Bundle args = new Bundle();
        args.putSerializable("indexKey", ivrModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver covers the whole fragment
        // lifetime, not just the view's.
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "ivr_task_update_broadcast_key");
        // Without valid arguments mSelectedIvr stays null.
        if (isValidArgs())
            mSelectedIvr = (IVRModel) getSerialize("indexKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ivr_update_task_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // One shared panel holds three labels: last-opened time on the left, status in the centre
        // and call duration on the right.
        LinearLayout centerPanelLayout = getLinearLayout(R.id.lastOpenTV, mAQuery);
        mUserLastOpenTv = centerPanelLayout.findViewById(R.id.leftLabelTV);
        mStatusTv = centerPanelLayout.findViewById(R.id.centerLabelTv);
        mCallDuration = centerPanelLayout.findViewById(R.id.rightLabelTV);
        setTextViewPadding(mUserLastOpenTv,mCallDuration,mStatusTv);
        mAssignToMeCheckbox = getCheckBox(mAQuery, R.id.assign_to_me_checkbox);
        mNotesRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.ivr_notes_rv);
        mCommentEt = getCommentInputNoLimit("Comments", R.id.add_ivr_note, false);

        mPatientAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", false);
        // These callbacks keep mProvider in step with the provider picked or cleared in the search
        // layout.
        mSearchLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Search Provider", mAQuery, false, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel data) {
                mProvider = data;
            }

            @Override
            public void onCrossClick() {
                mProvider = null;
            }
        });
        // Uses whatever mProvider holds at this point. setupTaskData below may set it from the
        // task's assignee and apply it after a delay.
        mSearchLayout.setSearchLayout(ProviderSearchType.DEFAULT).setDefaultProvider(mProvider);
        mProviderAutoTv = mSearchLayout.getAutoComplete();

        // The three bottom buttons, whose ids are named for other actions, are relabelled: Cancel
        // goes back, Save keeps the task pending and Save & Close completes it.
        mAQuery.id(R.id.btn_link_patient).text("Cancel").clicked(view1 -> onCustomBackPress());
        mAQuery.id(R.id.btn_reply_fax).text("Save").clicked(v -> updateTask(IVRHint.PENDING));
        mAQuery.id(R.id.btn_forward_fax).text("Save & Close").clicked(v -> updateTask(IVRHint.COMPLETED));
        // Toggling assign-to-me drops any chosen provider first. It then passes the checked state
        // to setEnOrDisField, so a checked box gives the provider field the same flag that
        // completed tasks use to lock their fields.
        mAssignToMeCheckbox.setOnClickListener(v -> {
            if (mProvider != null) {
                mProvider = null;
                mSearchLayout.resetLayout();
            }
            Util.setEnOrDisField(mProviderAutoTv, mAssignToMeCheckbox.isChecked());
        });

        setupTaskData(false);
    }

    /**
     * Paints the whole screen from mSelectedIvr. It runs on view creation and after each
     * successful update. isReOpen is true only after a successful reopen and undoes the locking
     * done for completed tasks.
     */
    private void setupTaskData(final boolean isReOpen) {

        // The comment box is emptied on every paint, so text typed before a save does not remain
        // after it.
        mCommentEt.setText(NONE);

        // A task assigned to someone other than the current user prefills mProvider from the
        // assignee; tasks assigned to the current user use the checkbox further down.
        if (mSelectedIvr.assignUser != null && !mSelectedIvr.isAssignToMe()) {
            mProvider = new ProviderSearchModel();
            mProvider.setProviderName(mSelectedIvr.assignUser.name);
            mProvider.setProviderId(mSelectedIvr.assignUser.id);
        }

        // status and timeAgo must be non-null. When one is empty, its label keeps its previous
        // text. Completed tasks get the ack_bg background and all others get medium_bg.
        if (!mSelectedIvr.status.isEmpty()) {
            mStatusTv.setText(TextUtils.capitalizeFirstLetterOfEachWord(mSelectedIvr.status));
            mStatusTv.setTextColor(ColorUtil.getWColor(getAct()));
            mStatusTv.setBackgroundResource((mSelectedIvr.isCompleted()) ? R.drawable.ack_bg : R.drawable.medium_bg);
        }

        if (!mSelectedIvr.timeAgo.isEmpty()) {
            mUserLastOpenTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.billing_clock, 0, 0, 0);
            mUserLastOpenTv.setText(mSelectedIvr.timeAgo + "  | ");
        }

        // A non-zero duration is shown along with the player panel; without one, a voicemail URL
        // alone also shows the panel.
        if (isValidDuration()) {
            mCallDuration.setText("  | " + mSelectedIvr.callDuration);
            showView(mAQuery, R.id.assignToAudioPlay);

        } else if (TextUtils.isTextValid(mSelectedIvr.voicemailUrl)) {

            showView(mAQuery, R.id.assignToAudioPlay);
        }

        // The recording and voicemail setups share one play button, seek bar and time label. When
        // both apply, playVoiceMail runs last and its click listener replaces the recording's, so
        // the button plays the voicemail.
        if (TextUtils.isTextValid(mSelectedIvr.callRecordeUrl) || isValidDuration())
            playAudioMessages(mSelectedIvr.callRecordeUrl, mSelectedIvr.callDuration);

        if (TextUtils.isTextValid(mSelectedIvr.voicemailUrl))
            playVoiceMail(mSelectedIvr.voicemailUrl);

        // Assign-to-me sets the provider field to the same locked flag used for completed tasks.
        if (mSelectedIvr.isAssignToMe()) {
            mAssignToMeCheckbox.setChecked(true);
            Util.setEnOrDisField(mProviderAutoTv, true);
        }

        // Completed tasks swap the two-button bar for a single Reopen button and lock the patient,
        // provider and comment fields and the checkbox. The provider cross is hidden so the
        // assignee cannot be cleared.
        if (isCompleted()) {
            goneView(mAQuery, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
            showView(mAQuery, R.id.ll_bottom_single_button);
            Util.setEnOrDisField(mPatientAutoTv, true);
            Util.setEnOrDisField(mProviderAutoTv, true);
            Util.setEnOrDisField(mCommentEt, true);
            mAssignToMeCheckbox.setEnabled(false);
            mAQuery.id(R.id.btn_reopen).text("Reopen").clicked(v -> {
                DialogUtil.showConformationDialog(getAct(), "Reopen Task", "Do you want to reopen this task?", true, action -> {
                    // Only an accepted dialog reopens the task, which sends it back to pending.
                    if (DialogUtil.isAccept(action)) reopenTask(IVRHint.PENDING);
                });
            });
            if (mProvider != null)
                mSearchLayout.hideCross();
        }

        // After a reopen, the completed-state changes are undone: the two buttons return and the
        // fields and checkbox are unlocked. Because this block runs after the completed branch, it
        // wins if both apply.
        if (isReOpen) {
            showView(mAQuery, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
            goneView(mAQuery, R.id.ll_bottom_single_button);
            Util.setEnOrDisField(mPatientAutoTv, false);
            Util.setEnOrDisField(mProviderAutoTv, false);
            Util.setEnOrDisField(mCommentEt, false);
            mAssignToMeCheckbox.setEnabled(true);
        }

        // The patient search adapter is rebuilt on every paint. The task's linked patient, if any,
        // is then copied into a Patient and shown as selected; for example, an int age of 42
        // becomes the string "42".
        setPatientSearchLayout();
        if (mSelectedIvr.patientObject != null) {
            mPatient = new Patient();
            mPatient.pid = mSelectedIvr.patientObject.pid;
            mPatient.setFname(mSelectedIvr.patientObject.fname);
            mPatient.setLname(mSelectedIvr.patientObject.lname);
            mPatient.dob = mSelectedIvr.patientObject.dOB;
            mPatient.age = String.valueOf(mSelectedIvr.patientObject.age);
            populateSelectedPatient(mPatient);
        }
        populateIvrNotes();

        // mCallMenu is null until the options menu has been created, so the first paint skips it.
        if (mCallMenu != null)
            mCallMenu.setVisible(mSelectedIvr == null || !mSelectedIvr.isCompleted());

        // The provider is applied to the search layout 450 ms later on the UI handler. The cross
        // for clearing it appears only for open tasks, matching the hideCross call in the
        // completed branch.
        if (mProvider != null) {
            mUiHandler.postDelayed(() -> {
                mSearchLayout.setProviderData(mProvider);
                mSearchLayout.toggleAutocompleteView(false);
                if (!isCompleted())
                    mSearchLayout.showCross();
            }, 450);
        }
    }

    /**
     * Builds a fresh adapter over the task's call notes. When the list is null or not valid,
     * nothing changes, so a list shown earlier stays on screen.
     */
    private void populateIvrNotes() {

        if (mSelectedIvr != null && ListUtil.isValidList(mSelectedIvr.callNotes)) {

            showView(mAQuery, R.id.ivr_notes_layout);
            // Padding with clip-to-padding turned off lets rows scroll into the padded edge.
            mNotesRv.setPadding(3, 3, 3, 5);
            mNotesRv.setClipToPadding(false);
            RecyclerViewAdapter notesAdapter = new RecyclerViewAdapter<IVRModel.CallNote>(mSelectedIvr.callNotes) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.summary_note_list_item, parent);
                    return new RowViewHolder(view);
                }

                @Override
                public void onBindData(final RecyclerView.ViewHolder holder, final IVRModel.CallNote itemData) {

                    final RowViewHolder vHolder = (RowViewHolder) holder;
                    TextUtils.setListItemTvText(vHolder.tvNote, itemData.getComments());
                    // The byline is userName, then DASH, then datetime when a user name exists;
                    // otherwise it is the datetime alone.
                    TextUtils.setListItemTvText(vHolder.tvCreatedBy, (TextUtils.isTextValid(itemData.userName) ? itemData.userName + DASH : NONE) + itemData.datetime);
                    // Holders are recycled, so the play icon, status label and click listener are
                    // reset on every bind. They are then shown again only for the notes that need
                    // them.
                    vHolder.imgPlayAudio.setVisibility(View.INVISIBLE);
                    goneViews(vHolder.tvCallStatus);
                    vHolder.imgPlayAudio.setOnClickListener(null);
                    // Only the statuses connected, failed and not_responding get a label, with its
                    // title taken from IVRUtil.getStatusTitle.
                    if (TextUtils.areTwoStringEqual(itemData.status, "connected", "failed", "not_responding")) {

                       showViews(vHolder.tvCallStatus);
                        vHolder.tvCallStatus.setText(IVRUtil.getStatusTitle(itemData.status));

                    }
                    // A note with a recording gets a play icon that plays it through the shared
                    // AudioWife player rather than this screen's MediaPlayer.
                    if (isTextValid(itemData.recording)) {
                        showViews( vHolder.imgPlayAudio);
                        vHolder.imgPlayAudio.setOnClickListener(v -> {
                            AudioWife.getInstance().playAudioFromUuid(getAct(), itemData.recording,true);
                        });
                    }
                }
            };
            mNotesRv.setAdapter(notesAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mNotesRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.ivr_notes_rv, "");
        }
    }

    /**
     * Returns true unless the first space-separated token of callDuration equals "0.00", ignoring
     * case; for example, "0.00" gives false and "42.5" gives true. callDuration must be non-null.
     */
    private boolean isValidDuration() {
        return !mSelectedIvr.callDuration.split(" ")[0].equalsIgnoreCase("0.00");
    }
    /**
     * Sets a 10-pixel gap between each label and its compound drawable.
     */
    private void setTextViewPadding(TextView... textViewList) {
        for (TextView textView : textViewList) {
            textView.setCompoundDrawablePadding(10);
        }
    }
    /**
     * Sends one save containing the task id, the linked patient id or "0", the assignee id or "0",
     * the new status, and a single call note with the current user, the comment text and the
     * current time. Save passes PENDING and Save & Close passes COMPLETED. A JSON error is only
     * logged and no request is made.
     */
    private void updateTask(final String status) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", mSelectedIvr.id);
            obj.put("pid", getPid());
            obj.put("task_assign_to", getUserId());
            obj.put("status", status);

            JSONObject callNote = new JSONObject();
            callNote.put("user_id", AppData.getUserId());
            callNote.put("comments", TextUtils.getFieldText(mCommentEt));
            callNote.put("datetime", DateTimeUtil.getCurrentDateTime());

            JSONArray callNoteArray = new JSONArray();
            callNoteArray.put(callNote);

            obj.put("call_notes", callNoteArray);

            // The service callback repaints the screen without the reopen unlock.
            IVRUtil.getInstance().updateTask(getAct(), obj, true, () -> refreshFragment(false));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A removed or never-linked patient is sent as pid "0".
     */
    private String getPid() {
        return (mPatient != null) ? mPatient.pid : "0";
    }

    /**
     * Reopen sends only the id and the new status, so patient, assignee and notes are left out of
     * the request. The callback repaints with the reopen unlock.
     */
    private void reopenTask(final String status) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", mSelectedIvr.id);
            obj.put("status", status);
            IVRUtil.getInstance().updateTask(getAct(), obj, true, () -> refreshFragment(true));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reads the latest response from the shared IVRTaskModel singleton. The service message is
     * toasted on every result, but the task is replaced and the screen repainted only when both
     * the code and the data are valid.
     */
    private void refreshFragment(boolean isReOpen) {
        showToast(ServiceUtil.getServiceMsg(IVRTaskModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(IVRTaskModel.getInstance().response.code) && IVRTaskModel.getInstance().isValidData()) {
            mSelectedIvr = IVRTaskModel.getInstance().response.data;
            setupTaskData(isReOpen);
        }
    }

    /**
     * Assignee priority: the current user when assign-to-me is checked, otherwise the chosen
     * provider, otherwise "0".
     */
    private String getUserId() {
        if (mAssignToMeCheckbox.isChecked())
            return AppData.getUserId();
        else if (mProvider != null)
            return mProvider.getProviderId();
        else
            return "0";
    }

    /**
     * Sets the masked caller number and time-ago as the subtitle. For open tasks only, it calls
     * disableSpeechView on the three inputs and then enableSpeechViewDelay on the comment box.
     */
    @Override
    public void onStart() {
        super.onStart();
        setActionBarSubTitle(PhoneNumberMaskUtil.getMaskedText10Digit(mSelectedIvr.fromNumber), mSelectedIvr.timeAgo, false);
        if (!isCompleted()) {
            disableSpeechView(mPatientAutoTv, mCommentEt, mProviderAutoTv);
            enableSpeechViewDelay(mCommentEt);
        }
    }

    /**
     * Closes the NuanceUtil singleton and clears the app-link routing direction preference as the
     * view goes away.
     */
    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        DocToMeApplication.prefs.setAppLinkRoutingDirection(NONE);
        super.onDestroyView();
    }

    /**
     * Fills the patient search URL with the user token, and PatientSearchUtil turns each query
     * into suggestions. Picking a suggestion stores it as mPatient, clears the typed text and
     * swaps the field for the selected-patient panel.
     */
    private void setPatientSearchLayout() {

        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String mPatientUrl = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, mPatientUrl, R.id.mtvPatient,
                (query, listener) -> listener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(query)));
        mPatientAutoTv.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mPatientAutoTv, object -> {
            mPatient = (Patient) object.itemData;
                mPatientAutoTv.setText("");
                populateSelectedPatient(mPatient);
        });
    }

    /**
     * Shows the chosen patient in a panel in place of the search field, or shows the field again
     * when the patient is null. The detail line joins whatever is present: gender "male", a DoB
     * and age "42" give "Male, <date> (42)", while age alone gives "42".
     */
    private void populateSelectedPatient(Patient patient) {
        if (patient != null) {
            ((AQuery) mAQuery.id(R.id.selectedPatientPanel)).visible();
            ((AQuery) mAQuery.id(R.id.mtvPatient)).gone();

            ((AQuery) mAQuery.id(R.id.tvSearchedPatientName)).text(patient.getName());
            String details = "";
            if (TextUtils.isTextValid(patient.gender))
                details = TextUtils.makeFirstLetterCapital(patient.gender);

            if (TextUtils.isValidValues(patient.getPatientDoB())) {
                if (details.isEmpty())
                    details = DateTimeUtil.getDisplayDateF(patient.getPatientDoB());
                else
                    details = details + ", " + DateTimeUtil.getDisplayDateF(patient.getPatientDoB());
            }

            if (patient.age != null && !patient.age.isEmpty()) {
                if (details.isEmpty())
                    details = patient.age;
                else
                    details = details + " (" + patient.age + ")";
            }
            ((AQuery) mAQuery.id(R.id.tvSearchedPatientDetails)).text(details);
            showView(mAQuery, R.id.imgRemovePatient);

            // Completed tasks hide the remove icon, so the patient link cannot be undone from
            // here.
            if (isCompleted())
                goneView(mAQuery, R.id.imgRemovePatient);

            ((AQuery) mAQuery.id(R.id.imgRemovePatient)).clicked(v -> {
                ((AQuery) mAQuery.id(R.id.selectedPatientPanel)).gone();
                ((AQuery) mAQuery.id(R.id.mtvPatient)).visible();
                // Clearing mPatient makes the next save send pid "0".
                mPatient = null;
            });
            // The photo URL is built from the patient's pid, and a default contact drawable is
            // passed alongside it.
            BaseService.downloadRoundImgGlide(PatientUtil.getPatientImgUrl(patient.pid), mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            ((AQuery) mAQuery.id(R.id.selectedPatientPanel)).gone();
            ((AQuery) mAQuery.id(R.id.mtvPatient)).visible();
        }
    }

    /**
     * mSelectedIvr must be non-null here.
     */
    private boolean isCompleted() {
        return mSelectedIvr.isCompleted();
    }

    /**
     * Stops and releases the task player before leaving the screen.
     */
    @Override
    public void onCustomBackPress() {
        stopPlayer();
        super.onCustomBackPress();

    }


    /**
     * Releases the note player and pauses the task player without releasing it. A later tap on the
     * play button then resumes through handleFilePlay from the same position.
     */
    @Override
    public void onPause() {
        AudioWife.getInstance().release();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (mediaPlayButton != null)
                mediaPlayButton.setImageResource(R.drawable.ic_play_button_media);
        }
        super.onPause();
    }

    /**
     * The bottom bar reacts to the keyboard only for open tasks, the case where the two-button bar
     * is in use.
     */
    @Override
    public void showHideKeyboard(boolean isShowing) {
        if (!isCompleted())
            handleKeyboard(isShowing, com.zaltero.uiextensions.R.id.ll_bottom_buttons);
    }

    /**
     * Binds the shared player views for the voicemail. The play button only reveals the progress
     * bar and seek bar and hands the URL to handleFilePlay, so nothing downloads until it is
     * tapped.
     */
    private void playVoiceMail(String voicemailUrl) {

        mAQuery.id(R.id.assignToAudioPlay).getView();
        ProgressBar progressView = (ProgressBar) mAQuery.id(R.id.progress_bar_player).getView();
        mSeekBar = (SeekBar) mAQuery.id(R.id.media_seekbar).getView();
        playBackTime = (TextView) mAQuery.id(R.id.playback_time).getView();
        mediaPlayButton = (ImageView) mAQuery.id(R.id.play).getView();
        mediaPlayButton.setImageResource(R.drawable.ic_play_button_media);
        mediaPlayButton.setOnClickListener(v -> {
            progressView.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.VISIBLE);
            handleFilePlay(voicemailUrl, progressView);
        });

    }

    /**
     * Downloads and plays a URL, or toggles playback of a file already in the cache. A missing
     * file is created empty and filled by an Ion download, and a successful download hides the
     * progress and starts playback. For an existing file, the current player is paused or resumed,
     * or a new player is built when none exists. url.hashCode() can be negative, giving a name
     * such as "-1234".
     */
    private void handleFilePlay(String url, ProgressBar bar) {
        // Audio is cached in the app's files directory, named by the URL's hash
        String root = getAct().getFilesDir().getPath() + "/cs_audio/";
        File audioFile = new File(root);
        if (!audioFile.exists()) {
            boolean created = audioFile.mkdir();
            Logger.log("File directory created::" + created);
        }
        // The folder is prepared before this check, so a null URL still creates the folder but
        // plays nothing.
        if (url == null) return;
        String fileName = root + url.hashCode();
        File myFile = new File(fileName);
        if (!myFile.exists()) {
            try {
                boolean fileCreated = myFile.createNewFile();
                // The download starts only when createNewFile reports that it created the file.
                if (fileCreated) {
                    Ion.with(getAct()).load(url).write(myFile).setCallback((e, file) -> {
                        if (e == null) {
                            if (file != null) {
                                goneProgress(bar);
                                playSound(file);
                                Logger.log("handleFilePlay loaded");
                            }
                        }
                    });
                }
            } catch (IOException e) {
                Logger.logException(e);
                goneProgress(bar);
            }
        } else {
            // With the file cached, a playing player is paused and a paused one resumed, each with
            // the matching icon; a new player is built only when none exists.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayButton.setImageResource(R.drawable.ic_play_button_media);
                mediaPlayer.pause();
            } else {
                if (mediaPlayer != null) {
                    mediaPlayButton.setImageResource(R.drawable.ic_pause_button_media);
                    mediaPlayer.start();
                } else {
                    playSound(myFile);
                }
            }
            goneProgress(bar);
        }
    }

    private void goneProgress(ProgressBar bar) {
        if (bar != null)
            bar.setVisibility(View.GONE);
    }

    /**
     * Binds the shared player views for the call recording and shows its length before playback.
     * The first token of callDuration is parsed and rounded, so "65.4" becomes 65 seconds for
     * getDurationString. A non-numeric token throws NumberFormatException here.
     */
    private void playAudioMessages(String callRecordeUrl, String callDuration) {

        String duration = callDuration.split(" ")[0];
        mAQuery.id(R.id.assignToAudioPlay).getView();
        ProgressBar progressView = (ProgressBar) mAQuery.id(R.id.progress_bar_player).getView();
        mSeekBar = (SeekBar) mAQuery.id(R.id.media_seekbar).getView();
        String timer = Util.getDurationString(Math.round(Float.parseFloat(duration)));
        playBackTime = (TextView) mAQuery.id(R.id.playback_time).getView();
        playBackTime.setText(timer);
        mediaPlayButton = (ImageView) mAQuery.id(R.id.play).getView();
        mediaPlayButton.setImageResource(R.drawable.ic_play_button_media);
        mediaPlayButton.setOnClickListener(v -> {
            mSeekBar.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            handleFilePlay(callRecordeUrl, progressView);
        });

    }

    /**
     * Builds a fresh player for a cached file, first stopping any current one so only one exists
     * at a time. It does nothing when another fragment is on top, for example when a download
     * finishes after the user has navigated away.
     */
    private void playSound(File myFile) {
        stopPlayer();
        if (isFragNotOnTop(IVRUpdateTaskFragment.class.getName())) {
            Logger.log("IVR playSound return");
            return;
        } else
            Logger.log("IVR playSound");
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(myFile.getAbsolutePath());
            mediaPlayer.prepare();
            // The prepared listener switches to the pause icon, starts playback and starts the
            // seek-bar loop. The raw millisecond duration it writes to the label is overwritten at
            // once by getAudioStats.
            mediaPlayer.setOnPreparedListener(mp -> {
                Logger.log("mediaPlayer :: " + mediaPlayer.getDuration());
                mediaPlayButton.setImageResource(R.drawable.ic_pause_button_media);
                mediaPlayer.start();
                playBackTime.setText(mediaPlayer.getDuration() + "");
                getAudioStats();
                initializeSeekBar();

            });
            // Finishing playback releases the player and resets the icon and seek bar.
            mediaPlayer.setOnCompletionListener(mp -> stopPlayer());
            // Returning false makes MediaPlayer also call the completion listener. Its stopPlayer
            // call then does nothing, because the player is already null.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                showToast(NO_AUDIO_MSG);
                stopPlayer();
                return false;
            });

        } catch (Exception e) {
            // Failures while setting the source or preparing show the same no-audio toast.
            showToast(NO_AUDIO_MSG);
            Logger.log("MediaPlayer error: " + e.getMessage());
        }
    }

    /**
     * Acts only when a player exists, then nulls it so the next handleFilePlay builds a new one.
     * mediaPlayButton and mSeekBar are bound before any player is created.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayButton.setImageResource(R.drawable.ic_play_button_media);
            mSeekBar.setProgress(0);
        }
    }

    /**
     * The seek-bar range is the duration in whole seconds; for example, 65,400 ms gives 65. The
     * loop moves the bar to the current second and refreshes the time label every 1000 ms.
     */
    protected void initializeSeekBar() {
        mSeekBar.setMax(mediaPlayer.getDuration() / MINT);
        mRunnable = () -> {
            if (mediaPlayer != null) {
                int mCurrentPosition = mediaPlayer.getCurrentPosition() / MINT;
                mSeekBar.setProgress(mCurrentPosition);
                getAudioStats();
            }
            // The runnable reposts itself every second, and the null check skips the update while
            // no player exists.
            mUiHandler.postDelayed(mRunnable, 1000);
        };
        mUiHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Computes elapsed whole seconds as the difference of two truncated values. With a duration of
     * 65,400 ms and a position of 10,300 ms, it is 65 - 55,100/1000 = 65 - 55 = 10.
     */
    protected void getAudioStats() {
        int endTime = mediaPlayer.getDuration() / MINT
                - (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / MINT;
        String timerString = Util.getDurationString(endTime);
        playBackTime.setText(timerString);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        super.onDestroy();
    }

    /**
     * Holds the views of one call-note row: note text, byline, optional status label and optional
     * play icon.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder {
        TextView tvNote, tvCreatedBy,tvCallStatus;
        RelativeLayout llNote;
        ImageView imgPlayAudio;

        RowViewHolder(View view) {
            super(view);
            tvNote = ListItemUtil.getTV(view, R.id.tvNote);
            tvCreatedBy = ListItemUtil.getTV(view, R.id.tvCreatedBy);
            tvCallStatus = ListItemUtil.getTV(view, R.id.tv_call_status);
            llNote = ListItemUtil.getRelativeLayout(view, R.id.llNote);
            imgPlayAudio = ListItemUtil.getImgV(view, R.id.img_play_audio);
        }
    }
}
