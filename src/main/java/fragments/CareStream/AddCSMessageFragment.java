/*
 * Composes a care stream message about the selected patient, sent to one or more recipients, with
 * an optional uploaded image and an optional recorded audio clip. The chosen recipients live as an
 * ArrayList<Provider> in the tag of the recipient text view, and sending reads their ids back from
 * that tag. Each attachment is uploaded as soon as it is picked, and the upload callback stores a
 * server attachment id that the send passes to FeedService with the text. If Send is pressed while
 * an upload is running, a pair of flags defers the send until that upload's success callback
 * finishes it. Lifecycle hooks register and drop the image capture listener, stop audio playback
 * and delete the temp files.
 */
package fragments.CareStream;

import activities.DocToMeApplication;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import communication.ComManager;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.Vitals.AddNewVitalsFragment;
import fragments.Vitals.enums.VitalsTypeEnum;

import interfaces.CaptureImageListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import models.ActivityFeedModel;
import models.DoctorModel;
import models.GeneralModel;
import models.Patient;
import models.Provider;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.FeedService;

import util.mediaConverter.CustomAudioConverter;
import util.mediaConverter.callback.AudioFormat;
import util.mediaConverter.callback.IConvertCallback;
import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.CameraUtil;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.PermissionUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.soundRecorderUtil.VoiceRecorderDialogFragment;
import util.utilities.volley.ServiceUtil;

/**
 * Implements CaptureImageListener so ImageCaptureUtil can hand captured pictures to captureImage.
 * Implements View.OnClickListener so all attachment buttons share the single onClick switch.
 */
public class AddCSMessageFragment extends BaseFragment implements CaptureImageListener, View.OnClickListener {

    //region UI Components
    private AQuery mAQuery;
    /**
     * Shows the recipient names. Its view tag holds the selected ArrayList<Provider>, or null when
     * nobody is chosen, and performSendMessage reads recipient ids only from this tag.
     */
    private TextView mCareTeamSpinner;

    //endregion

    //region Variables
    private ActivityFeedModel.Message mSelectedMessage;
    private boolean fromPatientSummary = false;
    private String mNoteType;
    private String noteId = null;
    private ArrayList<HashMap<String, Object>> careTeamData;
    /**
     * Server ids set by the upload callbacks. An empty string means there is no attachment, and
     * the delete actions reset the id to empty.
     */
    private String audioAttachmentId = "";
    private String imageAttachmentId = "";
    /**
     * Local files behind the attachments, deleted in clearVariables when the view is destroyed.
     * The audio file is also the source for in-screen playback.
     */
    private File mTempAudioFile;
    private File mTempImageFile;
    /**
     * Decides which encounter id goes with uploads and sends (RPM or last CCM), and whether the
     * llFor row is hidden.
     */
    private String mNavigationDirection;
    private MediaPlayer mMediaPlayer;

    //endregion

    // region Keys & codes
    private static final int RESULT_OK = -1;
    private static final int PICTURE_REQUEST_CODE = 17;

    private static final String FROM_SUMMARY_KEY = "fromPatientSummary";
    private static final String NOTE_TYPE_KEY = "note_type_key";
    private static final String NOTE_ID_KEY = "note_id_key";
    private static final String MESSAGE_KEY = "message_key";
    private static final String CARETEAM_NAME_KEY = "careTeam_name";
    private static final String CARETEAM_SPECIALITY_KEY = "careTeam_speciality";
    private static final String CARETEAM_ID_KEY = "careTeam_id";
    private static final String CARETEAM_SELECTED_KEY = "careTeam_selected";
    private static final int RECORD_SOUND_REQUEST = 18;
    //endregion
    private final float IMG_WIDTH = 19.5f;
    private final float IMG_HEIGHT = 14.3f;
    private EditText mMessageEditText;
    private Drawable mPlayBtnDrawable, mStopBtnDrawable, mTrashBtnDrawable;
    /**
     * True from the start of an upload until its success callback runs. While it is true, Send
     * only raises mIsSendMessage, and performSendMessageIfNeeded later clears both flags and
     * sends.
     */
    private boolean mIsFileUploading = false;
    private boolean mIsSendMessage = false;
    private Button mSendMessageBtn, mCancelBtn;
    private FeedService mFeedService;
    private CheckBox mCbRPM, mCbCCM;

    public AddCSMessageFragment() {

    }

    /**
     * Packs every argument into the fragment bundle. The patient is stored under
     * "patientPassingKey", but onCreate takes the patient from AppData instead.
     */
    public static AddCSMessageFragment newInstance(Patient patient, boolean fromPatientSummary, String note_type, String note_id, ActivityFeedModel.Message selected, String navigationDirection) {
        AddCSMessageFragment fragment = new AddCSMessageFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_SUMMARY_KEY, fromPatientSummary);
        args.putString("direction_key", navigationDirection);
        args.putString(NOTE_TYPE_KEY, note_type);
        args.putSerializable("patientPassingKey", patient);
        args.putString(NOTE_ID_KEY, note_id);
        args.putSerializable(MESSAGE_KEY, selected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the message field and
        // buttons stay on screen.
        getAct().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (isValidArgs()) {
            // The patient comes from the AppData singleton, not from the serialized copy in the
            // arguments.
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            mNavigationDirection = getArgDirStr();
            mNoteType = getArgStr(NOTE_TYPE_KEY);
            noteId = getArgStr(NOTE_ID_KEY);
            mSelectedMessage = (ActivityFeedModel.Message) getSerialize(MESSAGE_KEY);
            fromPatientSummary = getArgBool(FROM_SUMMARY_KEY);
        }

        // Created here and set to null in clearVariables, so upload and send calls work only while
        // the fragment is alive.
        mFeedService = new FeedService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_feed_add, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mMessageEditText = Util.getFloatingLabelCommentInput(mAQuery, "Message", com.zaltero.sdk.R.id.message, true);
        mCareTeamSpinner = (TextView) mAQuery.id(R.id.tvAddRecipt).getView();
        // Starts with no recipients; setCareTeamName and getSelectionList both treat a null tag as
        // an empty selection.
        mCareTeamSpinner.setTag(null);
        mAQuery.id(R.id.recipientLayout).clicked(view1 -> {
            ArrayList<Provider> selectedDocList = (ArrayList<Provider>) mCareTeamSpinner.getTag();
            ArrayList<Provider> docList = DoctorModel.getInstance().getUserList();
            // When the patient portal is active, the patient is offered at the top of the picker
            // list and becomes the default choice if nothing is selected yet.
            if (PatientUtil.isPatientPortalActive(mSelectedPatient)) {
                Provider selectedProvider = getProviderFromPat();
                docList.add(0, selectedProvider);
                if (selectedDocList == null) {
                    selectedDocList = new ArrayList<>();
                    selectedDocList.add(0, selectedProvider);
                }
            }

            // The picker receives the result of getClonedProvider for the current selection, and
            // the tag is replaced only inside this callback. An empty or invalid result clears the
            // tag back to null.
            ProviderUtil.loadProviderSearchFragment(this, docList, ProviderUtil.getClonedProvider(selectedDocList), false, true, selectedDocList1 -> {
                if (ListUtil.isValidList(selectedDocList1)) {
                    ArrayList<Provider> selectedList = (ArrayList<Provider>) selectedDocList1;
                    mCareTeamSpinner.setTag(selectedList);
                } else {
                    mCareTeamSpinner.setTag(null);
                }
                setCareTeamName();
            });
        });

        // Both option buttons get 60 percent of the screen width; for example, a 1080 px wide
        // screen gives 648 px.
        int optionAddBtnWidth = mViewScaler.getPixelsFromPercentageOfWidth(60f);
        mAQuery.id(R.id.add_progress_note).getButton().getLayoutParams().width = optionAddBtnWidth;
        mAQuery.id(R.id.add_vitals).getButton().getLayoutParams().width = optionAddBtnWidth;

        mAQuery.id(R.id.btnSave).getButton().setText("Send");
        mSendMessageBtn = mAQuery.id(R.id.btnSave).getButton();
        mCancelBtn = mAQuery.id(R.id.btnCancel).getButton();
        initView();
        // Order matters here: when both conditions hold, the message sender set second replaces
        // the patient as the single default recipient.
        if (fromPatientSummary) {
            setDefaultPat(getProviderFromPat());
        }
        if (mSelectedMessage != null) {
            setDefaultPat(getProviderFromMsg());
        }

        // Screens opened from RPM or a care plan hide the llFor row.
        if (RPMUtil.isFromRpm(mNavigationDirection) || CCMUtils.isFromCarePlan(mNavigationDirection)) {
            mAQuery.id(R.id.llFor).gone();
        }

        mCbRPM = mAQuery.id(R.id.cbRPM).getCheckBox();
        mCbCCM = mAQuery.id(R.id.cbCCM).getCheckBox();
        // Each billing checkbox is usable only when the patient is RPM-active or CCM
        // active/paused.
        mCbRPM.setEnabled(mSelectedPatient.isRPMActive());
        mCbCCM.setEnabled(mSelectedPatient.isCCMActiveOrPaused());

        // The two checkboxes act as a pair where at most one can be checked: clicking RPM unchecks
        // CCM and the reverse. The send then maps them to "1"/"0" flags.
        mCbRPM.setOnClickListener(v -> mCbCCM.setChecked(false));
        mCbCCM.setOnClickListener(v -> mCbRPM.setChecked(false));
    }

    /**
     * Replaces the whole selection with a list holding just this provider and refreshes the shown
     * names.
     */
    private void setDefaultPat(Provider defaultPat) {
        ArrayList<Provider> list1 = new ArrayList<>();
        list1.add(0, defaultPat);
        mCareTeamSpinner.setTag(list1);
        setCareTeamName();
    }

    /**
     * Joins the names in the tag with Constants.SEPARATOR; for example, two providers Ann and Bo
     * give "Ann" + separator + "Bo". A null or empty tag shows the "Select member" prompt.
     */
    private void setCareTeamName() {
        ArrayList<Provider> tag = (ArrayList<Provider>) mCareTeamSpinner.getTag();
        String text = "Select member";
        if (ListUtil.isValidList(tag)) {
            text = ListUtil.getListByKeyWithSeparator(tag, "name", Constants.SEPARATOR);
        }
        mCareTeamSpinner.setText(text);
    }

    /**
     * Wraps the patient as a Provider whose id is patientUserId, so the patient can be stored in
     * the tag and sent as a recipient like any provider.
     */
    private Provider getProviderFromPat() {
        Provider provider = new Provider();
        provider.name = TextUtils.makeFirstLetterCapital(mSelectedPatient.getPatientFullName());
        provider.id = mSelectedPatient.patientUserId;
        provider.specialty = getStr(R.string.patient);
        return provider;
    }

    /**
     * Builds the reply recipient from the selected message's sender id and name, labelled with the
     * patient specialty string.
     */
    private Provider getProviderFromMsg() {
        Provider provider = new Provider();
        provider.name = TextUtils.makeFirstLetterCapital(mSelectedMessage.sender_name);
        provider.id = mSelectedMessage.sender_id;
        provider.specialty = getStr(R.string.patient);
        return provider;
    }

    private void loadDrawableWithTintColor() {
        mPlayBtnDrawable = ContextCompat.getDrawable(getAct(), R.drawable.connect_play);
        mStopBtnDrawable = ContextCompat.getDrawable(getAct(), R.drawable.connect_stop);
        mTrashBtnDrawable = ContextCompat.getDrawable(getAct(), R.drawable.connect_trash_del);
    }

    //region Lifecycle

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Create message");

        enableSpeechViewDelay(mMessageEditText);
        // Hides the top menu button when an encounter is loaded but it is not a valid CCM
        // encounter view.
        if (GlobalACLModel.getInstance().getEncounter() != null
                && !GlobalACLModel.getInstance().isValidCCMEncounterView()) {
            NavToolBar.getInstance().hideTopMenuButton();
        }


    }

    @Override
    public void onStop() {
        // Paired with the registration in onResume, so captureImage fires only while this screen
        // is in the foreground.
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Calls close on NuanceUtil, removes the title text and releases views before the base
        // class tears down.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Drops listeners, views and services so they do not outlive the view. The catch keeps
     * destroying the view from throwing if any of them is already gone.
     */
    private void clearVariables() {
        try {
            mAQuery.id(R.id.recipientLayout).clicked(null);
            mCbRPM.setOnClickListener(null);
            mCbCCM.setOnClickListener(null);

            // Must run before mAQuery is set to null, because it resets the play button through
            // mAQuery.
            stopPlayerOnDelete();
            mAQuery = null;
            mSelectedMessage = null;

            mPlayBtnDrawable = null;
            mTrashBtnDrawable = null;
            mStopBtnDrawable = null;


            deleteAudioFile(mTempAudioFile);
            // The same helper also deletes the captured image file; it only removes files that
            // exist and are readable and writable.
            deleteAudioFile(mTempImageFile);
            mMessageEditText = null;
            mSendMessageBtn = null;
            mCancelBtn = null;
            mFeedService = null;
            mCareTeamSpinner = null;
        } catch (Exception e) {
        }
    }
    //endregion

    @Override
    public void onCustomBackPress() {
        // Asks for confirmation only when something would be lost: typed text, or a temp image or
        // audio file that already has an attachment id.
        if (mMessageEditText.getText().length() > 0
                || (mTempImageFile != null
                && !imageAttachmentId.isEmpty())
                || (mTempAudioFile != null
                && !audioAttachmentId.isEmpty())) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                    buttonType -> {
                        // Button type 0 confirms the discard and runs the normal back handling;
                        // any other button keeps the screen open.
                        if (buttonType == 0)
                            AddCSMessageFragment.super.onCustomBackPress();
                    });
        } else
            super.onCustomBackPress();
    }

    //region Private Custom Methods
    private void initView() {
        ((AQuery) mAQuery.id(R.id.add_vitals)).clicked(view -> pushScreen(AddNewVitalsFragment.newInstance("direction_cs_message", VitalsTypeEnum.VITAL_LISTING, null)));
        ((AQuery) mAQuery.id(R.id.add_progress_note)).clicked(view -> pushScreen(AddProgressNoteFragment.getInstance(mSelectedPatient, true)));

        // While an upload is running, pressing Send only marks the send as pending behind a
        // progress dialog. The upload callback then dismisses the dialog and calls
        // performSendMessage.
        mSendMessageBtn.setOnClickListener(view -> {
            if (mIsFileUploading) {
                mIsSendMessage = true;
                ServiceProgressDialog.showDialog(getAct());
            } else
                performSendMessage();
        });
        // Must run before the image(...) calls below, which use the play and trash drawables.
        loadDrawableWithTintColor();

        mCancelBtn.setOnClickListener(view -> onCustomBackPress());
        ((AQuery) mAQuery.id(R.id.tvAttachImage)).clicked(this);
        ((AQuery) mAQuery.id(R.id.deleteAttachedImgBtn).image(mTrashBtnDrawable)).clicked(this);
        ((AQuery) mAQuery.id(R.id.tvAttachAudio)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnPlayAudio).image(mPlayBtnDrawable)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnDeleteAudio).image(mTrashBtnDrawable)).clicked(this);
    }

    /**
     * Validates, builds the attachment string and sends. It is also re-entered from
     * performSendMessageIfNeeded after a deferred upload.
     */
    private void performSendMessage() {
        Util.hideKeyboardOfEditText(mMessageEditText, getAct());

        final String strMessage = mMessageEditText.getText().toString();
        // A message needs at least text, audio or an image; all three empty shows a toast and
        // sends nothing.
        if (strMessage.isEmpty() && audioAttachmentId.isEmpty() && imageAttachmentId.isEmpty()) {
            showToast("Please add message");
        } else {
            ArrayList<String> selectionList = getSelectionList();
            // With no recipient ids in the tag, nothing is sent and the user is told to pick one.
            if (selectionList.size() > 0) {
                // With both attachments, for example audio id "a1" and image id "i9", the string
                // becomes "a1,i9", audio first.
                String attachmentID = "";
                if (!this.audioAttachmentId.isEmpty())
                    attachmentID = this.audioAttachmentId;
                if (!imageAttachmentId.isEmpty())
                    attachmentID = attachmentID + "," + imageAttachmentId;

                if (noteId != null && mNoteType != null) {
                    createNoteJsonString(noteId);
                }

                // The encounter id is the RPM one when opened from RPM and the last CCM one
                // otherwise. The string names the public callback MessageSent below, so the two
                // names must stay in step.
                mFeedService.sendMessage(strMessage,
                        getPatPid(),
                        RPMUtil.isFromRpm(mNavigationDirection) ? getPatRpmEncounterId() : getPatLastCCMEncId(),
                        mCbRPM.isChecked() ? "1" : "0",
                        mCbCCM.isChecked() ? "1" : "0",
                        selectionList,
                        attachmentID,
                        mNavigationDirection,
                        new CallBack(this, "MessageSent"));

            } else
                showToast("Please select a recipient");
        }
    }

    /**
     * callback method which get invoked after completing send message.
     *
     * @param instance
     * @param data
     */
    public void MessageSent(Object instance, Object data) {
        // Stores the response in GeneralModel, and ServiceUtil then decides from it whether the
        // send succeeded.
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isGeneralCodeValid()) {
            showToast("Message has been sent");
            deleteAudioFile(mTempAudioFile);
            // On success, the screen always pops back. Outside a valid CCM encounter view, it then
            // clears the cached feed and opens the care stream list for the patient.
            popupBack();
            if (GlobalACLModel.getInstance().isValidCCMEncounterView()) {

            } else {
                ActivityFeedModel.getInstance().onClearData();
                pushScreen(CareStreamListFragment.newInstance(mSelectedPatient, false, mNavigationDirection));

            }
        } else {
            showToast("Error sending message");
        }
        Util.hideKeyboardOfEditText(mMessageEditText, getAct());
    }

    //endregion

    //region Activity Results
    @Override
    public void onResume() {
        super.onResume();
        // Makes this fragment the receiver of captured images for as long as it is resumed.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. The two literal codes go to ImageCaptureUtil, which
        // shows the picture in attachedImgView, and RECORD_SOUND_REQUEST goes to the Intent form
        // of attachAudio.
        if (resultCode == CameraUtil.RESULT_OK) {
            if (requestCode == 2012 || requestCode == 1888) {
                ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, data, mAQuery, R.id.attachedImgView, IMG_WIDTH, IMG_HEIGHT);
            } else if (requestCode == RECORD_SOUND_REQUEST) {
                attachAudio(data);
            }
        }
        // Runs for every result, successful or not.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
    }

    /**
     * Looks up the DATA column of the first row for the content URI. When the resolver returns no
     * cursor, it falls back to the URI's own path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = getAct().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            res = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    /**
     * Silently skips null, missing, unreadable or unwritable files, and logs instead of throwing
     * if deletion fails.
     */
    private void deleteAudioFile(File file) {
        try {
            if (file != null) {
                if (file.exists() && file.canRead() && file.canWrite())
                    file.delete();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    //endregion


    @Override
    public void captureImage(File picture) {
        // Called by ImageCaptureUtil through the listener set in onResume. The file is remembered
        // for cleanup and its upload starts at once.
        Logger.log("captureImage ");
        mTempImageFile = picture;
        uploadImageWithProgress("image", picture);
    }


    //region Helper methods
    public static String createNoteJsonString(String noteId) {
        JSONArray list = new JSONArray();
        JSONObject noteObj = new JSONObject();
        try {
            noteObj.put("object", "note");
            noteObj.put("object_id", noteId);
            list.put(noteObj);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        Logger.log(" json ::: " + list.toString());
        return list.toString();
    }

    /**
     * Builds picker rows keyed by the CARETEAM_* constants. When the portal is active, the patient
     * row comes first and is preselected only if the screen came from the patient summary; every
     * provider row starts unselected.
     */
    private ArrayList<HashMap<String, Object>> manageMultiSelectionData() {
        ArrayList<HashMap<String, Object>> careDataList = new ArrayList<>();
        HashMap<String, Object> dataMap = null;

        //----------- if patient portal is active then add it to top of the list
        if (PatientUtil.isPatientPortalActive(mSelectedPatient)) {
            dataMap = new HashMap<>();
            dataMap.put(CARETEAM_NAME_KEY, mSelectedPatient.getPatientFullName());
            dataMap.put(CARETEAM_SPECIALITY_KEY, getStr(R.string.patient));
            dataMap.put(CARETEAM_ID_KEY, mSelectedPatient.patientUserId);
            dataMap.put(CARETEAM_SELECTED_KEY, fromPatientSummary);
            careDataList.add(dataMap);
        }
        ArrayList<Provider> docList = DoctorModel.getInstance().getUserList();
        for (Provider careTeamMember : docList) {
            dataMap = new HashMap<>();
            dataMap.put(CARETEAM_NAME_KEY, careTeamMember.getValidFullName());
            dataMap.put(CARETEAM_SPECIALITY_KEY, careTeamMember.specialty);
            dataMap.put(CARETEAM_ID_KEY, careTeamMember.id);
            dataMap.put(CARETEAM_SELECTED_KEY, false);
            careDataList.add(dataMap);
        }

        return careDataList;
    }

    /**
     * Returns a one-row list with the patient preselected, using getName and a literal "Patient"
     * label.
     */
    private ArrayList<HashMap<String, Object>> addPreSelectedPatient() {
        ArrayList<HashMap<String, Object>> patientList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> dataMap;
        dataMap = new HashMap<String, Object>();
        dataMap.put(CARETEAM_NAME_KEY, mSelectedPatient.getName());
        dataMap.put(CARETEAM_SPECIALITY_KEY, "Patient");
        dataMap.put(CARETEAM_ID_KEY, mSelectedPatient.patientUserId);
        dataMap.put(CARETEAM_SELECTED_KEY, true);
        patientList.add(dataMap);
        return patientList;
    }

    /**
     * Same one-row shape as addPreSelectedPatient, but built from the sender of the given care
     * stream message.
     */
    private ArrayList<HashMap<String, Object>> addPatientFromCareStreamMessage(ActivityFeedModel.Message selectedCareStream) {
        ArrayList<HashMap<String, Object>> patientList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> dataMap;
        dataMap = new HashMap<String, Object>();
        dataMap.put(CARETEAM_NAME_KEY, selectedCareStream.sender_name);
        dataMap.put(CARETEAM_SPECIALITY_KEY, "Patient");
        dataMap.put(CARETEAM_ID_KEY, selectedCareStream.sender_id);
        dataMap.put(CARETEAM_SELECTED_KEY, true);
        patientList.add(dataMap);
        return patientList;
    }

    /**
     * Collects provider ids in the tag's order; a null or empty tag yields an empty list, which
     * blocks the send.
     */
    private ArrayList<String> getSelectionList() {
        ArrayList<String> selectionList = new ArrayList<>();
        ArrayList<Provider> tag = (ArrayList<Provider>) mCareTeamSpinner.getTag();
        if (ListUtil.isValidList(tag)) {
            for (Provider p : tag) {
                selectionList.add(p.id);
            }
        }
        return selectionList;
    }

    /**
     * Joins with ", " and strips the trailing two characters; for example, ["a","b"] builds "a, b,
     * " and returns "a, b". An empty list returns "".
     */
    private String createStringFromSelection(List<String> selectionList) {
        Iterator<String> it = selectionList.iterator();
        String result = "";
        while (it.hasNext()) {
            result += it.next() + ", ";
        }
        if (!result.isEmpty())
            result = result.substring(0, result.length() - 2);
        return result;
    }

    /**
     * Marks each row in list whose id matches any id in selectionList, ignoring case. It changes
     * list in place and returns that same list; rows with a null id on either side are skipped.
     */
    public ArrayList<HashMap<String, Object>> setPreSelectionValue(ArrayList<HashMap<String, Object>> list, ArrayList<HashMap<String, Object>> selectionList) {
        String providerID;
        String providerId_db;
        int size = list.size();
        int listSize = selectionList.size();
        for (int i = 0; i < listSize; i++) {
            HashMap<String, Object> dataObj = selectionList.get(i);
            for (int j = 0; j < size; j++) {
                HashMap<String, Object> tempObj = list.get(j);
                providerID = (String) dataObj.get(CARETEAM_ID_KEY);
                providerId_db = (String) tempObj.get(CARETEAM_ID_KEY);
                if (providerID != null && providerId_db != null) {
                    if (providerID.equalsIgnoreCase(providerId_db))
                        list.get(j).put(CARETEAM_SELECTED_KEY, true);
                }
            }
        }
        return list;
    }

    /**
     * Hides the bottom buttons and the attachment bar while the keyboard is shown, so the message
     * field gets the space, and restores them when it hides.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        if (isShown) {
            mAQuery.id(R.id.llBottomButtons).gone();
            mAQuery.id(R.id.llAttachmentBtn).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
            mAQuery.id(R.id.llAttachmentBtn).visible();
        }
    }


    /**
     * Checkbox list adapter over the CARETEAM_* row maps. The row maps themselves hold the
     * selection, so toggles survive row recycling.
     */
    private class MultiSelectionListAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        ArrayList<HashMap<String, Object>> dataList = null;

        public MultiSelectionListAdapter(ArrayList<HashMap<String, Object>> sourceList) {
            mInflater = LayoutInflater.from(getAct());
            dataList = sourceList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MultiSelectionRowHolder rowHolder;
            View rowView = null;
            HashMap<String, Object> dataMap = getItem(position);
            String providerName;
            String providerSpeciality;
            boolean chkBoxChecked;
            // Inflates a row and caches its views in a holder only when there is no recycled view;
            // otherwise it reuses the holder from the recycled row's tag.
            if (convertView == null) {
                rowHolder = new MultiSelectionRowHolder();
                rowView = mInflater.inflate(R.layout.multi_selection_list_item, null, false);
                rowHolder.itemCheckbox = (CheckBox) rowView.findViewById(R.id.multiSelectionListCheckBox);
                rowHolder.itemTitle = (TextView) rowView.findViewById(R.id.multiSelectionListTitle);
                rowHolder.itemSubTitle = (TextView) rowView.findViewById(R.id.multiSelectionListSubTitle);
                rowView.setTag(rowHolder);
            } else {
                rowView = convertView;
                rowHolder = (MultiSelectionRowHolder) rowView.getTag();
            }

            // Every row map must carry a Boolean under CARETEAM_SELECTED_KEY, because unboxing a
            // missing value throws.
            chkBoxChecked = (boolean) dataMap.get(CARETEAM_SELECTED_KEY);
            rowHolder.itemCheckbox.setChecked(chkBoxChecked);

            // The listener is set again on every bind so a recycled checkbox toggles its current
            // position, not the one it was first built for.
            rowHolder.itemCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                }
            });

            providerName = (String) dataMap.get(CARETEAM_NAME_KEY);
            providerName = TextUtils.makeFirstLetterCapital(providerName);
            rowHolder.itemTitle.setText(providerName);

            providerSpeciality = (String) dataMap.get(CARETEAM_SPECIALITY_KEY);
            providerSpeciality = TextUtils.getFormatTextNA(providerSpeciality);
            rowHolder.itemSubTitle.setText(providerSpeciality);

            return rowView;
        }

        /**
         * Flips the stored flag and refreshes the list; for example, a row at false becomes true
         * and is redrawn checked.
         */
        public void setSelection(int position) {
            boolean chkBoxChecked = (boolean) dataList.get(position).get(CARETEAM_SELECTED_KEY);
            dataList.get(position).put(CARETEAM_SELECTED_KEY, !chkBoxChecked);
            notifyDataSetChanged();
        }

        /**
         * Returns the checked row maps themselves, not copies, in list order.
         */
        public ArrayList<HashMap<String, Object>> getSelectionList() {
            ArrayList<HashMap<String, Object>> selectionList = new ArrayList<>();
            for (HashMap<String, Object> dataObj : dataList) {
                if ((boolean) dataObj.get(CARETEAM_SELECTED_KEY)) {
                    selectionList.add(dataObj);
                }
            }
            return selectionList;
        }

    }

    private class MultiSelectionRowHolder {
        CheckBox itemCheckbox;
        TextView itemTitle;
        TextView itemSubTitle;
    }
    //endregion

    @Override
    public void onClick(View v) {
        // Routes the attachment buttons: image picker, remove image, record audio after
        // permission, play or stop, and remove audio.
        switch (v.getId()) {
            case R.id.tvAttachImage:
                ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null);
                break;

            case R.id.deleteAttachedImgBtn:
                deAttachFileConfirmationAlert(true);
                break;

            case R.id.tvAttachAudio:

                // Recording starts only through the permission helper's callback, with the
                // no-argument attachAudio.
                PermissionUtil.checkPermission(getAct(), PermissionUtil.Permissions.RECORD_AUDIO, this::attachAudio);

                break;

            case R.id.btnPlayAudio:
                // The same button toggles playback: it stops a playing clip, otherwise it plays
                // the temp audio file.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    stopPlayer();
                } else
                    playSound(mTempAudioFile, v);
                break;

            case R.id.btnDeleteAudio:
                deAttachFileConfirmationAlert(false);
                break;
        }
    }

    //region upload image/audio
    private void uploadImageWithProgress(String caption, File imageFile) {
        // Marks an upload as running so Send defers. It resets the image progress bar to 0 of 100
        // and uploads under the same encounter id rule as sending.
        mIsFileUploading = true;
        FrameLayout flProgressBarLayout = (FrameLayout) mAQuery.id(R.id.imageProgressBar).getView();
        ProgressBar progressBar = (ProgressBar) flProgressBarLayout.findViewById(R.id.connectProgressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        mAQuery.id(R.id.imageProgressBar).visible();
        TextView tvProgress = (TextView) flProgressBarLayout.findViewById(R.id.tvConnectProgress);
        tvProgress.setVisibility(View.VISIBLE);
        CallBack fileManagerCallBack = new CallBack(this, "uploadImageFileCallBack");
        mFeedService.uploadFileWithProgress(getPatPid(),
                RPMUtil.isFromRpm(mNavigationDirection) ? getPatRpmEncounterId() : getPatLastCCMEncId(),
                caption, imageFile, fileManagerCallBack,
                progressBar,
                (val, total) -> {

                    // Converts bytes sent into a whole percent; for example, 512 of 2048 gives 25,
                    // shown as "25%".
                    int per = (int) ((val * 100) / total);
                    String percentage = per + "%";
                    tvProgress.setText(percentage);
                    Logger.log("loading..." + per + "::" + total + "::" + val);
                });
    }

    /**
     * UploadFile async callback
     *
     * @param callBackClass
     * @param classData
     */
    public void uploadImageFileCallBack(Object callBackClass, Object classData) {

        // Stores the response in UploadFileModel and reads the code and attachment id back from
        // its singleton.
        UploadFileModel.getInstance().setList((UploadFileModel) classData);
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            Logger.log("Image Attachment id : " + imageAttachmentId);

            // After a successful upload, the captured image copy is removed through
            // ImageCaptureUtil.
            ImageCaptureUtil.getInstance().deleteImageFile(getAct());

            onCompleteImageUploading();
            performSendMessageIfNeeded();

        }
    }

    /**
     * Clears the upload flag, and if Send was pressed meanwhile, dismisses the progress dialog,
     * clears the pending flag and runs the send.
     */
    private void performSendMessageIfNeeded() {
        mIsFileUploading = false;
        if (mIsSendMessage) {
            ServiceProgressDialog.dismissDialog();
            mIsSendMessage = false;
            performSendMessage();
        }
    }

    private void onCompleteImageUploading() {
        // mAQuery is null after clearVariables, so an upload finishing after the view is destroyed
        // skips the UI update.
        if (mAQuery != null) {
            mAQuery.id(R.id.rlAttachedImage).visible();
            mAQuery.id(R.id.imageProgressBar).invisible();
            mAQuery.id(R.id.tvAttachImage).invisible();
        }
    }


    /**
     * Asks before removing; only an accepting button removes the image or the audio, chosen by
     * isImage.
     */
    private void deAttachFileConfirmationAlert(final boolean isImage) {
        String msgTitle = isImage ? "Image" : "Audio";
        String msgSubTitle = "Are you sure you want to remove?";
        DialogUtil.showConformationDialog(getAct(), msgTitle, msgSubTitle, buttonType -> {
            if (DialogUtil.isAccept(buttonType)) {
                if (isImage)
                    deleteAttachedImage();
                else
                    deleteAttachedAudioFile();
            }
        });
    }

    /**
     * Clears the image id so it is no longer sent and restores the attach prompt; the local file
     * stays until clearVariables.
     */
    private void deleteAttachedImage() {
        imageAttachmentId = "";
        mAQuery.id(R.id.tvAttachImage).visible();
        mAQuery.id(R.id.rlAttachedImage).invisible();
        mAQuery.id(R.id.imageProgressBar).invisible();
    }

    /**
     * Deletes the temp audio file, clears its id, stops any playback and puts back the attach
     * prompt.
     */
    private void deleteAttachedAudioFile() {
        deleteAudioFile(mTempAudioFile);
        audioAttachmentId = "";
        stopPlayerOnDelete();
        mAQuery.id(R.id.tvAttachAudio).visible();
        mAQuery.id(R.id.soundProgressBar).invisible();
        mAQuery.id(R.id.rlAudioBtn).invisible();
    }

    /**
     * Releases the player and resets the play icon from the drawable resource. It is a no-op when
     * nothing is playing.
     */
    private void stopPlayerOnDelete() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAQuery.id(R.id.btnPlayAudio).getView().setBackgroundResource(R.drawable.connect_play);
        }
    }

    /**
     * Writes the bytes to a fixed file named convertedFile under external storage and returns it.
     * An existing file there is overwritten, and write errors are only printed.
     */
    private File convertBytesToFile(byte[] bytes) {
        String location = Environment.getExternalStorageDirectory().getPath() + "/convertedFile";
        File newFile = new File(location);
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            fos.write(bytes);

        } catch (FileNotFoundException e) {
            System.out.println("File not found" + e);
        } catch (IOException ioe) {
            System.out.println("Exception while writing file " + ioe);
        } finally {
            // close the streams using close method
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                System.out.println("Error while closing stream: " + ioe);
            }

        }
        return newFile;
    }

    private void attachAudio() {
        // Recording is refused while ComManager reports a call in progress.
        if (ComManager.getInstance(getAct()).isCallInProgress()) {
            ToastUtil.getInstance().showToastMsg(getAct(), "Mic is already being used in Call");
            return;
        }
        // Calls close on NuanceUtil before the recorder opens; the callback below re-enables
        // speech input on the message field.
        NuanceUtil.getInstance().close();
        VoiceRecorderDialogFragment voiceRecorderDialogFragment = VoiceRecorderDialogFragment.getInstance();
        voiceRecorderDialogFragment.show(getFragmentManager(), VoiceRecorderDialogFragment.class.getName());


        voiceRecorderDialogFragment.setVoiceRecorderDialogOnClickListener(file -> {
            Logger.log("attachAudio callback");
            enableSpeechView(mMessageEditText);
            if (file != null) {
                // The recording is converted to WAV before upload. If conversion fails, the
                // original recorded file is uploaded instead.
                CustomAudioConverter.with(getAct())
                        .setFile(file)
                        .setFormat(AudioFormat.WAV)
                        .setCallback(new IConvertCallback() {
                            @Override
                            public void onSuccess(File convertedFile) {
                                attachAudio(convertedFile);
                            }

                            @Override
                            public void onFailure(Exception error) {
                                attachAudio(file);
                            }
                        })
                        .convert();
            } else {
                Logger.log("attachAudio callback else");
            }
        });
    }

    /**
     * Resolves the returned URI to a file path; a missing file shows a toast and nothing is
     * uploaded.
     */
    private void attachAudio(Intent data) {
        if (data != null) {
            String filePath = getRealPathFromURI(data.getData());
            mTempAudioFile = new File(filePath);
            if (mTempAudioFile.exists())
                uploadAudioWithProgress("audio", mTempAudioFile);
            else {
                showToast("Audio File Not Found.");
            }
        }
    }

    /**
     * Keeps the file as the temp audio even when it is missing, and uploads it only when it is
     * non-null and exists.
     */
    private void attachAudio(File file) {
        mTempAudioFile = file;
        if (file != null && file.exists())
            uploadAudioWithProgress("audio", mTempAudioFile);
        else
            ToastUtil.getInstance().showToastMsg(getAct(), "Audio File Not Found.");
    }

    private void uploadAudioWithProgress(String caption, File audioFile) {
        // Same flow as the image upload, but it uses the sound progress bar and reports to
        // uploadAudioFileCallBack.
        mIsFileUploading = true;
        FrameLayout flProgressBarLayout = (FrameLayout) mAQuery.id(R.id.soundProgressBar).getView();
        ProgressBar progressBar = (ProgressBar) flProgressBarLayout.findViewById(R.id.connectProgressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        showView(mAQuery, R.id.soundProgressBar);
        TextView tvProgress = (TextView) flProgressBarLayout.findViewById(R.id.tvConnectProgress);
        tvProgress.setVisibility(View.VISIBLE);
        CallBack fileManagerCallBack = new CallBack(this, "uploadAudioFileCallBack");
        mFeedService.uploadFileWithProgress(getPatPid(),
                RPMUtil.isFromRpm(mNavigationDirection) ? getPatRpmEncounterId() : getPatLastCCMEncId(),
                caption, audioFile, fileManagerCallBack,
                progressBar,
                (val, total) -> {

                    // Same percent formula as the image upload; for example, 300 of 1200 gives
                    // "25%".
                    int per = (int) ((val * 100) / total);
                    String percentage = per + "%";
                    tvProgress.setText(percentage);
                });
    }

    /**
     * UploadFile async callback
     *
     * @param callBackClass
     * @param classData
     */
    public void uploadAudioFileCallBack(Object callBackClass, Object classData) {

        UploadFileModel.getInstance().setList((UploadFileModel) classData);
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            // The id is stored and the pending send resumed only when the response carries data
            // with a non-null attachment id.
            if (UploadFileModel.getInstance().response.data != null && UploadFileModel.getInstance().response.data.attachmentId != null) {
                audioAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
                onCompleteAudioUploading();
                performSendMessageIfNeeded();
            }
        } else {
            // On a failed code, the progress bar is removed and the server message shown.
            goneView(mAQuery, R.id.soundProgressBar);
            showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
        }
    }

    /**
     * Swaps the progress bar for the play/delete controls once the clip has an attachment id.
     */
    private void onCompleteAudioUploading() {
        mAQuery.id(R.id.rlAudioBtn).visible();
        mAQuery.id(R.id.tvAttachAudio).invisible();
        mAQuery.id(R.id.soundProgressBar).invisible();
    }

    //endregion

    //region Common

    private boolean playSound(File file, final View view) {
        // Stops any current clip first, so only one player exists at a time.
        stopPlayer();
        try {
            view.setBackground(mStopBtnDrawable);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            // prepare() runs synchronously on the temp file's absolute path; any failure is logged
            // and reported as false.
            mMediaPlayer.setDataSource(file.getAbsolutePath());
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(mp -> mMediaPlayer.start());

            // When the clip ends, stopPlayer releases the player and restores the play icon.
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> stopPlayer());
        } catch (Exception e) {
            Logger.log("MediaPlayer error: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Releases the player and sets the play drawable back on the button. It is a no-op when no
     * player exists.
     */
    private void stopPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAQuery.id(R.id.btnPlayAudio).getButton().setBackground(mPlayBtnDrawable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment is paused.
        stopPlayer();
    }

    //endRegion
}
