/*
 * Shows the provider note preview for one encounter. Normal notes render as HTML from
 * ParseDataListModel in a WebView. Imported notes render as a PDF, either loaded by URL into the
 * WebView or downloaded into the Zaltero reader. Two direction strings, mProviderInfo.mDirection
 * and mNavigationDirection, decide which menu items, bottom buttons, socket listeners and back
 * behavior apply. Every refresh goes through performPreviewService, gated by mPreviewInProgress,
 * and ends in populatePreview or noteSegmentPreviewCallBack, which copy server state back into
 * mProviderInfo and reload the WebView. Signing and saving an addendum refresh on success, and
 * socket events for draft notes request single-section refreshes.
 */
package fragments.encounter.providerNote;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.fragments.ChatFragment;
import communication.fragments.SendMessageContactListFragment;
import communication.models.ChatPatientAttachedData;
import communication.models.LinkEncToChatMessageModel;
import communication.util.ChatUtils;

import fragments.BaseFragment;
import fragments.CCM.shareData.fragments.ShDataSelectionFragmentNEW;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedPatAppointListModel;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.triage.TriageUtil;
import fragments.Documents.DocumentsUtil;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.ShareDataViaFaxFragment;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.models.AppendEncDataModel;
import fragments.encounter.providerNote.models.NoteAddendum;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.PreviewSection;
import fragments.encounter.providerNote.models.PreviewSegmentModel;
import fragments.encounter.providerNote.models.ProviderNoteAddendumModel;
import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.encounter.providerNote.models.ProviderNoteSignModel;
import fragments.encounter.services.EncounterServices;

import java.util.ArrayList;
import java.util.Arrays;

import models.Document;
import models.GeneralModel;
import models.Patient;
import models.PracticeConfigModel;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppParam;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ReceiverUtil;
import util.utilities.ScrollViewUtil;
import util.utilities.TextUtils;
import util.utilities.TextViewUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.timerUtil.TimerDelayUtil;
import util.utilities.volley.ServiceUtil;

public class ProviderNotePreviewFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read in onCreate. The navigation direction uses the
     * literal key direction_key in both places, so the two literals must stay identical.
     */
    private static final String NOTE_TEMPLATE_KEY = "note_template_key";
    private static final String ENCOUNTER_KEY = "passEncounterKey";
    private static final String KEY_TERMS_TEXT = "termsTextKey";
    /**
     * Holds the callback of the latest sign or addendum save request. performNoteSaveCallBack and
     * saveAddendumCallBack set it back to null once the response arrives.
     */
    private CallBack mCallBack;
    /**
     * HTML shown in the preview WebView. An empty argument is replaced from ParseDataListModel,
     * and every populatePreview overwrites it through setPreviewData.
     */
    private String mSelectedText;
    private String mEncounterId;
    /**
     * Carries the encounter data, note direction, owner flags and bill status. populatePreview and
     * noteSegmentPreviewCallBack replace its encounterData with clones from each server response,
     * so fields set on the old object are not kept.
     */
    private ProviderInfoModel mProviderInfo;
    private EncounterServices mEncounterService;
    /**
     * Kept so signing and eSuperBill updates can change these items after the menu is built.
     * clearVariables sets them to null when the view is destroyed, so users check for null first.
     */
    private MenuItem mMenuAddendum;
    private MenuItem mMenuCreateBill;
    /**
     * Assigned in setWebViewHtml or setWebviewForPdf. backWebView uses it for in-page back
     * navigation, and it stays null until one of those paths runs.
     */
    private WebView mPreviewWebView;
    /**
     * Direction from the arguments. It is separate from mProviderInfo.mDirection, which
     * getNoteDirection reads. The voice mail, chat share and fax checks use this field, while the
     * draft, delete and imported checks use the other.
     */
    private String mNavigationDirection;
    /**
     * Lets only one preview request run at a time. performPreviewService sets it and returns early
     * while it is true. populatePreview, noteSegmentPreviewCallBack, the auto-sign completion and
     * the socket process listener clear it again.
     */
    private boolean mPreviewInProgress = false;
    /**
     * Becomes true when a link inside the preview HTML is followed. While the note is unsigned,
     * onCustomBackPress then steps the WebView back before leaving the screen.
     */
    private boolean mIsOpenInside = false;
    /**
     * Registered in onStart for every direction except voice mail and chat share, and unregistered
     * in onDestroyView. An UPDATE_NOTE_PREVIEW broadcast refreshes the preview without a progress
     * dialog.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (AppParam.isIntentActExist(intent, Constants.UPDATE_NOTE_PREVIEW))
                performPreviewService(false, NONE);
        }
    };

    /**
     * data is the encounter id and view_name is the preview HTML, which may be empty. All four
     * values are stored with putSerializable, and onCreate reads the strings back with getString,
     * which works because each stored value is a String.
     */
    public static ProviderNotePreviewFragment newInstance(String direction, String data, String view_name, ProviderInfoModel noteTemplate) {
        ProviderNotePreviewFragment fragment = new ProviderNotePreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ENCOUNTER_KEY, data);
        args.putSerializable(KEY_TERMS_TEXT, view_name);
        args.putSerializable(NOTE_TEMPLATE_KEY, noteTemplate);
        args.putSerializable("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEncounterService = new EncounterServices(getActivity());
        if (getArguments() != null) {
            mSelectedText = getArguments().getString(KEY_TERMS_TEXT);
            mEncounterId = getArguments().getString(ENCOUNTER_KEY);
            mProviderInfo = (ProviderInfoModel) getArguments().getSerializable(NOTE_TEMPLATE_KEY);
            // The patient comes from the AppData singleton, not from the arguments, so it is
            // whichever patient is selected when the fragment is created.
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            mNavigationDirection = getArguments().getString("direction_key");
        }
        // Runs before the menu decision so an empty HTML argument is already replaced by the
        // cached preview from ParseDataListModel.
        setPreviewText();
        // A delete preview gets a menu only when its eSuperBill status is exactly charged; every
        // other direction passes this test. For example, providerDeletePreview with status draft
        // gives false and no menu. Voice mail and chat share directions never get a menu.
        boolean isNoesNotDelete = (!isDirectionDelete() || (isValidProEnc() && isTextValid(mProviderInfo.encounterData.eSuperBillStatus)
                && isEqualStr(mProviderInfo.encounterData.eSuperBillStatus, "charged")));
        setHasOptionsMenu(isNoesNotDelete && !isDirectionVoiceMail() && !isFromChatSharePatEnc());
    }

    /**
     * Fills mSelectedText only when it is empty, so HTML passed in newInstance is kept on first
     * display.
     */
    private void setPreviewText() {
        if (!isTextValid(mSelectedText))
            setPreviewData();
    }

    /**
     * Always overwrites mSelectedText. Both draft directions, directDraftPreview and
     * providerDraftPreview, take the segment preview; any other direction takes the signed
     * preview.
     */
    private void setPreviewData() {
        mSelectedText = (isDirectDraft() || isDirectionDraft()) ? ParseDataListModel.getInstance().getSegmentPreview() : ParseDataListModel.getInstance().getSignedPreview();
    }

    private boolean isDirectionVoiceMail() {
        return EncounterUtil.isFromChatLocMessages(mNavigationDirection);
    }

    private boolean isFromChatSharePatEnc() {
        return EncounterUtil.isFromChatSharePatEnc(mNavigationDirection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_provider_note, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means each call rebuilds the menu from nothing. Direct drafts, voice
        // mail, chat share and fax directions are left with an empty menu.
        menu.clear();
        if (!isDirectDraft() && !isDirectionVoiceMail() && !isFromChatSharePatEnc() && !isFromFax()) {
            inflater.inflate(R.menu.provider_note_review_menu, menu);
            mMenuCreateBill = menu.findItem(R.id.menu_create_bill);
            mMenuAddendum = menu.findItem(R.id.menu_add_addendum);
            MenuItem mMenuShare = menu.findItem(R.id.menu_share_note);
            MenuItem deleteEncounter = menu.findItem(R.id.action_del_encounter);
            // The visibility rules are applied in layers. A draft hides the addendum item. Delete
            // hides addendum, delete and share. An imported note hides delete and the bill item,
            // and because that rule comes after setOptionMenuESuperBill, it overrides any bill
            // visibility set there.
            if (isDirectionDraft())
                mMenuAddendum.setVisible(false);
            setOptionMenuESuperBill(false);
            if (isDirectionDelete()) {
                mMenuAddendum.setVisible(false);
                deleteEncounter.setVisible(false);
                mMenuShare.setVisible(false);
            }
            if (isDirectImportedNote() || (isValidEncData() && EncounterUtil.isTypeImportedNote(mProviderInfo.encounterData))) {
                deleteEncounter.setVisible(false);
                mMenuCreateBill.setVisible(false);
            }
        }
    }

    /**
     * Checks mNavigationDirection, not the note direction held in mProviderInfo.
     */
    private boolean isFromFax() {
        return TextUtils.isValidDir(mNavigationDirection, "DirectionFaxEnc");
    }

    /**
     * isCalledOnSigned set to true skips the billingType check; populatePreview passes true after
     * fresh server data, while the menu build and onStart pass false. The bill item changes only
     * when a bill was generated with a non-empty status: draft or signed takes its title from
     * ESuperBillUtil.isBillEditOrView, and charged shows View eSuperBill. Other statuses leave the
     * item as inflated. Without a valid encounter, or when the billing option is not shown, the
     * item is hidden.
     */
    private void setOptionMenuESuperBill(boolean isCalledOnSigned) {
        if (isValidProEnc() && (isCalledOnSigned || EncounterUtil.showBillingOption(mProviderInfo.encounterData.billingType))) {
            if (mProviderInfo.encounterData.isGeneratedEsuperBill && isTextValid(mProviderInfo.encounterData.eSuperBillStatus)) {
                if (mMenuCreateBill != null) {
                    if (ESuperBillUtil.isBillDraft(mProviderInfo.encounterData.eSuperBillStatus) || ESuperBillUtil.isBillSigned(mProviderInfo.encounterData.eSuperBillStatus)) {
                        mMenuCreateBill.setTitle(ESuperBillUtil.isBillEditOrView(mProviderInfo.encounterData));
                        mMenuCreateBill.setVisible(true);
                    } else if (ESuperBillUtil.isBillCharged(mProviderInfo.encounterData.eSuperBillStatus)) {
                        mMenuCreateBill.setTitle("View eSuperBill");
                        mMenuCreateBill.setVisible(true);
                    }
                }
            }
        } else {
            mMenuCreateBill.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh asks for the full preview with a progress dialog, unless another preview
            // request is still running.
            case R.id.action_action_refresh:
                performPreviewService(true, NONE);
                return true;
            case R.id.action_del_encounter:
                if (isValidProEnc()) {
                    // After the encounter is deleted, one opened from an appointment pops a single
                    // screen. Any other pops back to the patient pager.
                    EncounterUtil.getInstance().openDeleteEncounterFragment(getAct(), mProviderInfo.encounterData, () -> {
                        if (mProviderInfo.isFromAppointment)
                            popupBack();
                        else
                            Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
                    });
                }
                return true;
            case R.id.menu_add_addendum:
                invokeNuanceFragment();
                return true;
            case R.id.menu_appointment_action:
                invokeAddAppointment(mSelectedPatient, EncounterUtil.DIRECTION_PROVIDER_NOTE);
                return true;
            case R.id.menu_create_bill:
                // Stores the provider info in the shared bill helper; onStart reads the same
                // shared object back to sync the bill status after returning.
                EncounterBillUtil.getInstance().setProviderInfo(mProviderInfo);
                // The action is chosen by the item title text. Edit eSuperBill and View eSuperBill
                // both open the bill detail with the stored status, and any other title creates a
                // new bill. The literals must therefore match the titles that
                // setOptionMenuESuperBill sets.
                if (item.getTitle().equals("Edit eSuperBill"))
                    EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), mProviderInfo.eSuperBillStatus, mEncounterId);
                else if (item.getTitle().equals("View eSuperBill"))
                    EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), mProviderInfo.eSuperBillStatus, mEncounterId);
                else
                    EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), mEncounterId, getPatPid(), null, true);
                return true;
            case R.id.menu_notes_action:
                EncounterUtil.getInstance().openSummaryNoteList(getAct(), mEncounterId);
                return true;
            case R.id.menu_share_note:
                handleShareFaxClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter shadows the mSelectedPatient field, and its fields are read without a null
     * check. The scheduler singletons are cleared first so no earlier appointment data leaks into
     * this one.
     */
    private void invokeAddAppointment(Patient mSelectedPatient, String direction) {
        OakMedPatAppointListModel.getInstance().onClearData();
        OakMedSaveModel.getInstance().onClearData();
        OakMedAppointment appModel = new OakMedAppointment();
        appModel.patPid = mSelectedPatient.pid;
        appModel.patFullName = mSelectedPatient.getPatientName();
        appModel.patSex = mSelectedPatient.gender;
        appModel.patDob = mSelectedPatient.dob;
        appModel.age = mSelectedPatient.age;
        appModel.patAdmissionType = mSelectedPatient.admissionType;
        appModel.date = DateTimeUtil.getCurrentDate(false);
        // Visit reason, type, provider and location come from the encounter only when it is
        // present; otherwise those appointment fields stay at their defaults.
        if (mProviderInfo != null && mProviderInfo.encounterData != null) {
            appModel.visitReason = mProviderInfo.encounterData.visitReason;
            appModel.reasonTitle = mProviderInfo.encounterData.visitReasonTitle;
            appModel.visitType = mProviderInfo.encounterData.encounterType;
            appModel.visitTypeTitle = mProviderInfo.encounterData.encounterTypeTitle;
            appModel.providerId = mProviderInfo.encounterData.providerId;
            appModel.provName = mProviderInfo.encounterData.providerName;
            appModel.locId = mProviderInfo.encounterData.locationId;
            appModel.locName = mProviderInfo.encounterData.getLocationString();
        }
        // The prefilled appointment is marked scheduled for today and edited, and a clone is what
        // gets pushed to the scheduler screen.
        appModel.status = TriageUtil.Titles.SCHEDULED;
        appModel.isEdited = true;
        OakMedAppointment appointment = appModel.clone();
        pushScreen(AddSchedulerFragment.newInstance(appointment, direction));
    }

    /**
     * Does nothing unless the encounter is valid and isValidShare allows sharing. Chat and fax
     * both need a PDF id, which imported notes already hold in encounterPdf; other notes get one
     * from performNotePreview first.
     */
    private void handleShareFaxClick() {
        if (!isValidProEnc() || !mProviderInfo.encounterData.isValidShare())
            return;
        // Anonymous ArrayList built with an initializer block. The order of add calls fixes the
        // index that the options dialog returns.
        ArrayList<String> listItems = new ArrayList<String>() {{
            add("Via Chat");
            add("Via Fax");
            add("To PointClickCare");
            // The patient portal option is offered only when the global signed flag is set or the
            // encounter status is signed.
            if (AppData.getInstance().isNoteSigned || (isValidProEnc() && isEqualStr(mProviderInfo.encounterData.status, "signed")))
                add("To Patient Portal");
        }};
        DialogUtil.showOptionsDialog(getAct(), "Share Provider Note", listItems, listIndex -> {
            // The choice is matched by its label text, so these strings must match those added to
            // listItems.
            if (isEqualStr(listItems.get(listIndex), "To PointClickCare"))
                shareViaPCC();
            else if (isEqualStr(listItems.get(listIndex), "To Patient Portal"))
                pushEncViaPP();
            else {
                if (isValidProEnc() && (isDirectImportedNote() || EncounterUtil.isTypeImportedNote(mProviderInfo.encounterData))) {
                    switch (listItems.get(listIndex)) {
                        case "Via Chat":
                            shareEncViaChat(mProviderInfo.encounterData.encounterPdf);
                            break;
                        case "Via Fax":
                            shareEncViaFax(mProviderInfo.encounterData.encounterPdf);
                            break;
                    }
                } else {
                    // performNotePreview returns the PDF id asynchronously. The chosen label is
                    // looked up again inside the callback with the captured listIndex.
                    EncounterUtil.getInstance().performNotePreview(this, mEncounterId, encPdf -> {
                        switch (listItems.get(listIndex)) {
                            case "Via Chat":
                                shareEncViaChat(encPdf);
                                break;
                            case "Via Fax":
                                shareEncViaFax(encPdf);
                                break;
                        }
                    });
                }
            }
        });
    }

    private void shareViaPCC() {
        // The alert appears when the practice is not configured for PCC and the patient's
        // pccImport value is one; otherwise the note is built and posted.
        if (!PracticeConfigModel.getInstance().isPCC() && TextUtils.isValueOne(mSelectedPatient.pccImport))
            DialogUtil.showInfoHtmlDialog(getAct(), "Alert!", "This patient is not connected with <b>PointClickCare</b>", null);
        else {
            try {
                // The four buckets are fields because putSectionData reads them. Resetting them
                // here stops text from an earlier share being sent again.
                subjectiveString = "";
                objectiveString = "";
                assessmentString = "";
                planString = "";
                // Each slug list maps note sections into one SOAP bucket. A slug listed in more
                // than one group, such as education, goals or referrals, adds its text to each of
                // those buckets. A section whose slug is in no list is not sent.
                ArrayList<String> subjects = new ArrayList<>(Arrays.asList("subjective", "chief_complaint", "history_of_present_illness", "review_of_systems", "past_medical_history",
                        "family_history", "social_history", "depression_screening", "fast", "functional_ability_and_safety_screening", "mme", "notes", "medical_history", "surgical_history",
                        "hospitalization_history", "screening", "care_givers", "reminders", "code_status", "history", "birth_history", "development", "safety_issues", "nutrition",
                        "caregiver_questionnaire", "family_situation", "history", "birth_history", "menstural_history", "past_pregnancies", "secondary_complaint", "activites",
                        "behavioral_assessment", "education", "interval_history", "substance_abuse", "nursing_concerns"));

                ArrayList<String> objective = new ArrayList<>(Arrays.asList("objective", "medications", "allergies", "vital_signs", "physical_examination", "lab_results", "medication_reconciliation",
                        "radiology_result", "procedure_result", "immunization", "referrals", "education", "goals", "barriers", "microbiology_results", "pathology", "imaging_radiology",
                        "hospital_course", "discharge_information", "functional_status", "equipment_needs", "diet", "post_discharge_follow_up_instructions", "discharge_information"));
                ArrayList<String> assessment = new ArrayList<>(Arrays.asList("assessment", "assessment_and_plan", "current_medical_problems", "impression"));
                ArrayList<String> plan = new ArrayList<>(Arrays.asList("plan", "treatment_plan", "plan_of_care", "counseling", "advance_directive", "follow_up", "patient_instructions",
                        "medication_counseling", "opioid_continuation_counseling", "initial_therapies", "home_health_eligibility_summary", "education", "goals", "referrals"));
                // Each section with non-empty text is appended to its matching buckets, followed
                // by NEW_LINE. If ParseDataListModel has no valid notes, all buckets stay empty.
                if (ParseDataListModel.getInstance().isValidNotes()) {
                    for (ProviderNoteSection noteSection : ParseDataListModel.getInstance().response.data.notes) {
                        if (TextUtils.isTextValid(noteSection.text)) {
                            if (subjects.contains(noteSection.slug))
                                subjectiveString += noteSection.text + Constants.NEW_LINE;
                            if (objective.contains(noteSection.slug))
                                objectiveString += noteSection.text + Constants.NEW_LINE;
                            if (assessment.contains(noteSection.slug))
                                assessmentString += noteSection.text + Constants.NEW_LINE;
                            if (plan.contains(noteSection.slug))
                                planString += noteSection.text + Constants.NEW_LINE;
                        }
                    }
                }

                // The patient is read from AppData again just before the payload is built, so the
                // current selection is used.
                mSelectedPatient = AppData.getInstance().getSelectedPatient();
                JSONArray sectionArray = new JSONArray();
                String noteTitle = "S.O.A.P. NOTE  (Subjective/Objective/Assessment/Plan)";
                // Two specific organization UUIDs get a different note type and a single combined
                // Note Text section built by putSectionData. Every other organization gets a
                // Provider section plus four separate SOAP sections.
                if (isEqualStr(mSelectedPatient.pccOrgUUID, "BB5CEFE2-C026-469B-A67C-43CCCB372EF8")) {
                    noteTitle = "Physician Note";
                    putSectionData(sectionArray);
                } else if (isEqualStr(mSelectedPatient.pccOrgUUID, "CA98F27C-4A00-4D0D-BD01-75612A8DD5F0")) {
                    noteTitle = "Physician Progress Note";
                    putSectionData(sectionArray);
                } else {
                    putSectionItem(sectionArray, "Provider", mProviderInfo.mProviderName);
                    putSectionItem(sectionArray, "Subjective", getValidStr(subjectiveString));
                    putSectionItem(sectionArray, "Objective", getValidStr(objectiveString));
                    putSectionItem(sectionArray, "Assessment", getValidStr(assessmentString));
                    putSectionItem(sectionArray, "Plan", getValidStr(planString));
                }
                // effectiveDate is the signed-on value from ParseDataListModel, and externalId is
                // the encounter id. The target endpoint is progress-notes, and the token is
                // formatted into the URL.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("org_uuid", mSelectedPatient.pccOrgUUID);
                jsonObject.put("end_point", "progress-notes");
                jsonObject.put("effectiveDate", ParseDataListModel.getInstance().getSignedOn());
                jsonObject.put("externalId", mProviderInfo.encounterId);
                jsonObject.put("isEncounterNote", false);
                jsonObject.put("noteType", noteTitle);
                jsonObject.put("patientId", ((Patient) mSelectedPatient).externalId);
                jsonObject.put("sections", sectionArray);
                String url = String.format(Urls.pccPostRequestUrl(), AppData.getUserToken());
                new BaseService(getAct()).postWithJson(url, jsonObject, new CallBack(this, "sharePCCCallBack"), GeneralModel.getInstance(), true);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * CallBack is given this method's name as a string, so the name must stay in step with that
     * literal. It stores the response and shows the general message without checking the response
     * code.
     */
    public void sharePCCCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
    }

    /**
     * Each section is a JSON object with a name and a value, appended to the array in call order.
     */
    private void putSectionItem(JSONArray sectionArray, String sSection, String sContentData) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", sSection);
        object.put("value", sContentData);
        sectionArray.put(object);
    }

    /**
     * Joins the four buckets through getValidStr, so empty buckets add nothing. Exceptions are
     * ignored, so a failure after the Provider item leaves the array with that single entry.
     */
    private void putSectionData(JSONArray sArray) {
        try {
            putSectionItem(sArray, "Provider", mProviderInfo.mProviderName);
            String patientNoteStr = getValidStr(subjectiveString) + getValidStr(objectiveString) + getValidStr(assessmentString) + getValidStr(planString);
            putSectionItem(sArray, "Note Text", patientNoteStr);
        } catch (Exception ignore) {
        }
    }

    private String subjectiveString = "";
    private String objectiveString = "";
    private String assessmentString = "";
    private String planString = "";

    /**
     * Appends NEW_LINE to non-empty text and returns empty text unchanged. A bucket holding the
     * cough text plus NEW_LINE becomes that text plus two NEW_LINEs, and an empty bucket stays
     * empty.
     */
    private String getValidStr(String str) {
        return isTextValid(str) ? str + Constants.NEW_LINE : "";
    }

    private void pushEncViaPP() {
        // Sends the encounter to the patient portal and shows the general message when the call
        // completes.
        EncounterUtil.getInstance().pushEncToPatientPortal(getAct(), mEncounterId, () -> showToast(Constants.getGeneralMsg()));
    }

    private void shareEncViaFax(String encounterPdf) {
        pushScreen(ShareDataViaFaxFragment.getInstance("Share Provider Note", encounterPdf, mProviderInfo.encounterData));
    }

    private void shareEncViaChat(String encounterPdf) {
        // The chat message is built from the patient, the PDF id and the encounter id. A null
        // message means nothing is pushed.
        Message message = ChatUtils.getEncDataViaChatMessage(mSelectedPatient, encounterPdf, mProviderInfo.encounterId);
        if (message != null)
            pushScreen(SendMessageContactListFragment.getInstance("direction_share_note", message));
    }

    /**
     * The shared addendum model is cleared before the editor opens and again after saving, so each
     * addendum starts empty.
     */
    private void invokeNuanceFragment() {
        AppendEncDataModel.getInstance().onClearData();
        NoteAddendumFragment fragment = NoteAddendumFragment.getInstance(mProviderInfo.encounterData);
        fragment.setCommentDoneListener((selectedFiles, addendumText) -> {
            mCallBack = new CallBack(this, "saveAddendumCallBack");
            // The save result reaches saveAddendumCallBack, which refreshes the preview on
            // success. The shared attachment list is cleared right after the request is started.
            mEncounterService.performSaveAddendum(addendumText, selectedFiles, mEncounterId, mCallBack, true);
            ShDataSelectionFragmentNEW.Companion.getDocAttachmentList().clear();
            AppendEncDataModel.getInstance().onClearData();
        });
        pushScreen(fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before setWebViewHtml and the visibility helpers run, because all of
        // them reach views through it.
        mAQuery = new AQuery(getActivity(), view);
        // Repeated here because ParseDataListModel may have been filled since onCreate. It still
        // changes nothing when mSelectedText already has text.
        setPreviewText();
        setWebViewHtml(savedInstanceState);
        // The branches decide the bottom buttons and top menu button. Drafts load a preview at
        // once when no text is cached. Voice mail and fax hide the buttons, chat share and
        // imported notes show them, and any other direction shows the top menu button instead.
        if (isDirectionDraft()) {
            NavToolBar.getInstance().hideTopMenuButton();
            if (!isTextValid(mSelectedText))
                performPreviewService(true, NONE);
        } else if (isDirectionVoiceMail() || isFromFax()) {
            goneView(mAQuery, R.id.llBottomButtons);
            NavToolBar.getInstance().hideTopMenuButton();
        } else if (isFromChatSharePatEnc()) {
            showView(mAQuery, R.id.llBottomButtons);
            NavToolBar.getInstance().hideTopMenuButton();
        } else if (isDirectImportedNote() || (isValidProInfo() && mProviderInfo.isFromImportData)) {
            showView(mAQuery, R.id.llBottomButtons);
            NavToolBar.getInstance().hideTopMenuButton();
        } else {
            showTopMenuButton();
            goneView(mAQuery, R.id.llBottomButtons);
        }
        setAddendumAdapter();
        // Sign is hidden for direct drafts. A user who does not own the note sees ownerMsg.
        // Otherwise the WebView first steps back from any followed link, and then the sign request
        // runs.
        mAQuery.id(R.id.btnSave).visibility(!isDirectDraft() ? View.VISIBLE : View.GONE)
                .text("Sign").clicked(view1 -> {
            if (isValidProInfo() && !mProviderInfo.owner)
                showToast(mProviderInfo.ownerMsg);
            else {
                backWebView();
                performSignService();
            }
        });
        mAQuery.id(R.id.btnCancel).clicked(view12 -> onCustomBackPress());
        // Requests the preview, with a dialog only when no text is cached. For a draft with no
        // text, the request above is still running, so this call returns at the mPreviewInProgress
        // check.
        performPreviewService(!isTextValid(mSelectedText), NONE);
        // When sharing into chat, Cancel becomes Attach. An imported note attaches its stored PDF
        // id; other notes have a PDF generated by performNotePreview first, and the id is then
        // handed to pushBackChatData.
        if (isFromChatSharePatEnc()) {
            goneView(mAQuery, R.id.btnSave);
            mAQuery.id(R.id.btnCancel).text("Attach").visible().clicked(view1 -> {
                if (isValidEncData() && EncounterUtil.isTypeImportedNote(mProviderInfo.encounterData))
                    pushBackChatData(mProviderInfo.encounterData.encounterPdf);
                else
                    EncounterUtil.getInstance().performNotePreview(this, mEncounterId, this::pushBackChatData);
            });
        } else if (isDirectImportedNote() || (isValidEncData() && EncounterUtil.isTypeImportedNote(mProviderInfo.encounterData))) {
            goneView(mAQuery, R.id.btnSave);
            goneView(mAQuery, R.id.btnCancel);
        }

        // The listener is static on ProviderNoteFragment and is removed in onDestroyView. It acts
        // only while this fragment is on top, starting a refresh and then calling populatePreview
        // directly.
        ProviderNoteFragment.setPReviewUpdateListener(() -> {
            if (isFragOnTop()) {
                performPreviewService(false, NONE);
                populatePreview();
            }
        });
        // Also called from onStart for directions other than voice mail and chat share. Only a
        // draft direction that is not a delete direction registers anything.
        addSocketListeners();
    }

    /**
     * Hands the note back to chat as providerNote data: uuid holds the PDF id and encId the
     * encounter. The screens are then popped back to ChatFragment.
     */
    private void pushBackChatData(String encounterPdf) {
        ChatPatientAttachedData patientAttachedData = new ChatPatientAttachedData();
        patientAttachedData.patient = LinkEncToChatMessageModel.getInstance().patient;
        patientAttachedData.uuid = encounterPdf;
        patientAttachedData.dataType = "providerNote";
        if (isValidProInfo())
            patientAttachedData.encId = mProviderInfo.encounterId;
        setTransferData(patientAttachedData);
        Util.popupUntilPassingFragment(getActivity(), ChatFragment.class.getName());
    }

    /**
     * Lists the addenda in a dialog with a transparent background and a cancel image that closes
     * it. When no addendum exists, only a toast is shown.
     */
    private void handleAddendumClick() {
        if (isValidAct() && ParseDataListModel.getInstance().isValidAddendum()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
            final View dialoglayout = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.show_addendum_dialog, null, false);
            AQuery query = new AQuery(dialoglayout);
            ImageView btnCancel = query.id(R.id.img_cancel).getImageView();
            builder.setView(dialoglayout);
            final Dialog mDialog = builder.create();
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            btnCancel.setOnClickListener(view -> dismissDialog(mDialog));
            RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(query);
            // Clearing the adapter first drops any previous one before a fresh adapter over the
            // current addendum list is set.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(getAddendumAdapter());
            RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerView);
            DialogUtil.show(mDialog, getAct());
        } else {
            showToast("No addendum added");
        }
    }


    private void setAddendumAdapter() {
    }

    /**
     * The adapter is bound to the addendumList held by ParseDataListModel at creation, so a later
     * response needs a new adapter to be shown.
     */
    private RecyclerViewAdapter<NoteAddendum> getAddendumAdapter() {
        return new RecyclerViewAdapter<NoteAddendum>(
                ParseDataListModel.getInstance().response.data.addendumList) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = ListItemUtil.getInflatedLayout(getActivity(),
                        R.layout.addendum_list_item, parent);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder1, NoteAddendum data) {
                ItemViewHolder holder = (ItemViewHolder) holder1;
                holder.addendum.setText(TextUtils.makeFirstLetterCapital(data.addendum));
                String date = DateTimeUtil.getDisplayDateTimeFAMPM(data.created);
                holder.provider.setText("Append by: " + data.provider);
                holder.createdOnTV.setText("Created on: " + date);
                // The label reads singular for one file and plural for more, and is empty with no
                // files. The view is then hidden and shown again only when files exist.
                holder.viewAttachmentTv.setText(ListUtil.isValidArrayList(data.files)
                        ? ListUtil.isSizeOne(data.files) ? getString(R.string.view_attachment) : getString(R.string.view_attachments) : NONE);
                holder.viewAttachmentTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.efax_linked_patient_icon, 0, 0, 0);
                holder.viewAttachmentTv.setVisibility(View.GONE);
                holder.fileNameTV.setVisibility(View.GONE);
                if (ListUtil.isValidList(data.files)) {
                    holder.viewAttachmentTv.setVisibility(View.VISIBLE);
                    // File titles are joined with spaces from each file's title key.
                    holder.fileNameTV.setText("Attachments: " + ListUtil.getListByKeyWithSpace(data.files, "title"));
                    holder.fileNameTV.setVisibility(View.VISIBLE);
                }

                holder.viewAttachmentTv.setOnClickListener(view -> {
                    // With several files, a chooser lists their names, and the picked title is
                    // resolved back to a Document. With exactly one file, that file opens
                    // directly.
                    if (ListUtil.isValidList(data.getFileNames())) {
                        if (!ListUtil.isSizeOne(data.getFileNames())) {
                            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(data.getFileNames()), which -> {
                                String title = (String) data.getFileNames().get(which);
                                if (isTextValid(title)) {
                                    Document doc = data.getDocumentByTitle(title);
                                    fileOpen(doc);
                                }
                            });
                        } else {
                            fileOpen(data.files.get(0));
                        }
                    }
                });
            }
        };
    }

    /**
     * A null document or one without a mime type is ignored. PDFs open in the Zaltero preview by
     * uuid; other types go to DocumentsUtil.
     */
    private void fileOpen(Document document) {
        if (document != null && TextUtils.isValidValues(document.mimeType)) {
            if (document.mimeType.contains(Constants.PDF)) {
                pushScreen(ZalteRoPdfPreviewFragment.newInstance("ProviderNoteDirection",
                        document.uuid, "", ""));
            } else {
                DocumentsUtil.invokePreviewDocs(getAct(), mNavigationDirection, document.title, document.mimeType, document.uuid);
            }
        }
    }

    /**
     * The addendum text and the attachment link are the left and right views of one twoLabels row.
     * The link gets a 10 px drawable gap and 10 px padding on all sides.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView addendum, viewAttachmentTv, provider, createdOnTV, fileNameTV;

        ItemViewHolder(View itemView) {
            super(itemView);
            addendum = TextViewUtil.getLeftView(itemView, R.id.twoLabels);
            viewAttachmentTv = TextViewUtil.getRightView(itemView, R.id.twoLabels);
            provider = itemView.findViewById(R.id.tvProvider);
            createdOnTV = itemView.findViewById(R.id.tvDate);
            fileNameTV = itemView.findViewById(R.id.tvFileName);
            viewAttachmentTv.setCompoundDrawablePadding(10);
            viewAttachmentTv.setPadding(10, 10, 10, 10);
        }
    }

    /**
     * A null dialog is ignored. Otherwise the dialog is dismissed and then cancelled.
     */
    private void dismissDialog(Dialog mDialog) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }
    }

    /**
     * Runs on the UI handler. The case id becomes a string, so case id 42 is stored as 42, or
     * empty without an encounter. The provider info is placed in AppData for the encounter preview
     * bottom sheet.
     */
    private void showTopMenuButton() {
        mUiHandler.post(() -> {
            String caseId = isValidProEnc() ? "" + mProviderInfo.encounterData.caseId : "";
            PatientUtil.updateEncounterCaseId(mEncounterId, caseId);
            NavToolBar.getInstance().setNavActivity(getAct());
            NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_ENCOUNTER_PREVIEW);
            if (isValidProInfo())
                AppData.getInstance().setProviderNoteInfoObject(mProviderInfo);
        });
    }

    /**
     * Valid only when the provider info and its encounter data are both non-null; most encounter
     * reads are guarded by this check.
     */
    private boolean isValidProEnc() {
        return isValidProInfo() && isValidEncData();
    }

    private boolean isValidEncData() {
        return isValidProInfo() && mProviderInfo.encounterData != null;
    }

    private boolean isValidProInfo() {
        return mProviderInfo != null;
    }

    /**
     * providerDraftPreview is a different value from directDraftPreview, which isDirectDraft
     * checks. Both read mProviderInfo.mDirection, so with no provider info every such check is
     * false.
     */
    private boolean isDirectionDraft() {
        return TextUtils.isValidDir(getNoteDirection(), "providerDraftPreview");
    }

    private String getNoteDirection() {
        return isValidProInfo() ? mProviderInfo.mDirection : NONE;
    }

    private boolean isDirectionDelete() {
        return TextUtils.isValidDir(getNoteDirection(), "providerDeletePreview");
    }

    private boolean isDirectDraft() {
        return TextUtils.isValidDir(getNoteDirection(), "directDraftPreview");
    }

    private boolean isDirectImportedNote() {
        return TextUtils.isValidDir(getNoteDirection(), "direction_imported_note");
    }

    /**
     * A non-empty slug asks for that one section only, and the answer arrives in
     * noteSegmentPreviewCallBack. An empty slug asks EncounterUtil for the full preview, and the
     * answer arrives in populatePreview. Without a valid encounter no request is made.
     */
    private void performPreviewService(boolean showDialog, String selectedSlug) {
        if (mPreviewInProgress) return;
        mPreviewInProgress = true;
        if (isTextValid(selectedSlug) && isValidProEnc())
            new EncounterServices(getAct()).getNoteSegmentPreview(mProviderInfo.encounterData.encounter,
                    selectedSlug, new CallBack(this, "noteSegmentPreviewCallBack"), true);
        else if (isValidProEnc())
            EncounterUtil.getInstance().performPreview(getAct(), mNavigationDirection,
                    mProviderInfo.encounterData, null, this::populatePreview, showDialog);
    }

    /**
     * Runs 300 ms later and only while this fragment is on top, so the preview model is read after
     * the request has stored it. The mPreviewInProgress flag is cleared only on that path.
     */
    private void populatePreview() {
        mUiHandler.postDelayed(() -> {
            if (isFragOnTop()) {
                setPreviewData();
                // With valid data, the owner fields, a clone of the encounter and the bill status
                // are copied into mProviderInfo. The bill menu item is then set without the
                // billing type check. Invalid data asks for a full preview again.
                if (ParseDataListModel.getInstance().isValidData() && isValidProInfo()) {
                    mProviderInfo.owner = ParseDataListModel.getInstance().response.data.owner;
                    mProviderInfo.ownerMsg = ParseDataListModel.getInstance().response.data.ownerMsg;
                    try {
                        if (ParseDataListModel.getInstance().response.data.encounterData != null)
                            mProviderInfo.encounterData = ParseDataListModel.getInstance().response.data.encounterData.clone();
                        mProviderInfo.encounterData.isGeneratedEsuperBill = ParseDataListModel.getInstance().response.data.isGeneratedEsuperBill;
                        mProviderInfo.encounterData.eSuperBillStatus = ParseDataListModel.getInstance().response.data.eSuperBillStatus;
                        mProviderInfo.isBillGenerated = mProviderInfo.encounterData.isGeneratedEsuperBill;
                        mProviderInfo.eSuperBillStatus = mProviderInfo.encounterData.eSuperBillStatus;
                        setOptionMenuESuperBill(true);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else
                    performPreviewService(true, NONE);
                // Reloads the WebView with the mSelectedText that setPreviewData just set.
                setWebViewHtml(null);
                setAddendumAdapter();
                mPreviewInProgress = false;
            }
        }, 300);
    }

    /**
     * Accepts only code 0 with valid sections. The first returned segment replaces the html of a
     * cached segment with the same slug, or is appended when none matches. For example, with
     * cached vitals and plan, a returned plan updates in place, while a returned allergies is
     * added.
     */
    public void noteSegmentPreviewCallBack(Object callie, Object model) {
        PreviewSegmentModel.getInstance().setList((PreviewSegmentModel) model);
        if (("" + PreviewSegmentModel.getInstance().response.code).equalsIgnoreCase("0")
                && PreviewSegmentModel.getInstance().isValidPreSections()) {
            if (PreviewSegmentModel.getInstance().response.data.encounterData != null)
                mProviderInfo.encounterData = PreviewSegmentModel.getInstance().response.data.encounterData.clone();
            if (ParseDataListModel.isValidPreSections()) {
                PreviewSection section = PreviewSegmentModel.getInstance().response.data.previewSegments.get(0);
                // isEqual stays true only when no cached slug matched, which is the case that
                // appends the segment.
                boolean isEqual = true;
                for (PreviewSection oldSection : ParseDataListModel.previewSegments) {
                    if (isEqualStr(oldSection.slug, section.slug)) {
                        oldSection.html = section.html;
                        isEqual = false;
                        break;
                    }
                }
                if (isEqual) ParseDataListModel.previewSegments.add(section);
                populatePreview();
            }
        }
        // Cleared on every path, including a failed response, so later refreshes are not blocked.
        mPreviewInProgress = false;
    }

    /**
     * Sets the global signed flag before the response arrives; the failure branch of the callback
     * sets it back to false. mSignAnyWay tells the server whether the user already accepted the
     * caution.
     */
    private void performSignService() {
        AppData.getInstance().isNoteSigned = true;
        mCallBack = new CallBack(this, "performNoteSaveCallBack");
        mEncounterService.performSaveProviderNote(mEncounterId, getPatPid(), false, NONE, true, false, mSignAnyWay, mCallBack);
    }

    /**
     * On success, the view switches to signed and, when isSummit() is true, the bill is
     * auto-signed. On failure under isSummit(), code -1 shows a caution, -5 offers Sign Anyway,
     * and other codes show an error. Without isSummit(), every failure offers Sign Anyway.
     */
    public void performNoteSaveCallBack(Object callie, Object model) {
        ProviderNoteSignModel.getInstance().setList((ProviderNoteSignModel) model);
        mCallBack = null;
        String message = ServiceUtil.getServiceMsg(ProviderNoteSignModel.getInstance().response.message);
        String result = NONE + ProviderNoteSignModel.getInstance().response.code;
        if (ServiceUtil.isValidCode(result)) {
            showToast(message);
            updateViewOnSignNote();
            if (isSummit())
                handleAutoSignBillForSummit();
        } else {
            AppData.getInstance().isNoteSigned = false;
            if (isSummit()) {
                if (result.equals("-1"))
                    DialogUtil.showInfoHtmlDialog(getAct(), "Caution!", message, null);
                else if (result.equals("-5"))
                    performSignAnyway(message);
                else showError(message);
            } else
                performSignAnyway(message);
        }
    }

    /**
     * Becomes true once the user accepts the caution, and stays true until
     * handleAutoSignBillForSummit resets it.
     */
    private boolean mSignAnyWay = false;

    /**
     * Accepting sets the flag and repeats the sign request. Declining leaves the note unsigned.
     */
    private void performSignAnyway(String msg) {
        DialogUtil.showCustomConformationDialog(getAct(), "Sign Anyway", "No",
                "Caution!", msg, btnIndex -> {
                    if (DialogUtil.isAccept(btnIndex)) {
                        mSignAnyWay = true;
                        performSignService();
                    }
                });
    }

    private void showError(String errorMsg) {
        DialogUtil.showHtmlInfoDialog(getAct(), "Error", errorMsg);
    }

    /**
     * After the bill is auto-signed, both flags are cleared so the silent refresh that follows is
     * not dropped by the in-progress check.
     */
    private void handleAutoSignBillForSummit() {
        ESuperBillUtil.getInstance().performAutoSignBill(getAct(), mEncounterId, () -> {
            mSignAnyWay = false;
            mPreviewInProgress = false;
            performPreviewService(false, NONE);
        });
    }

    /**
     * Runs on the UI handler. It closes both note socket variants and disconnects, hides the
     * bottom buttons and shows the addendum item. Setting the direction to providerSignPreview
     * makes draft checks false from then on, so later previews use the signed HTML and socket
     * listeners are no longer added.
     */
    private void updateViewOnSignNote() {
        mUiHandler.post(() -> {
            SocketUtil.getInstance().closeNote(mEncounterId, true);
            SocketUtil.getInstance().closeNote(mEncounterId, false);
            SocketUtil.getInstance().socketDisconnected();
            goneView(mAQuery, R.id.llBottomButtons);
            if (mMenuAddendum != null)
                mMenuAddendum.setVisible(true);
            AppData.getInstance().isNoteSigned = true;
            if (isValidProInfo())
                mProviderInfo.mDirection = "providerSignPreview";
            showTopMenuButton();
            performPreviewService(true, NONE);
        });
    }

    /**
     * Refreshes with a dialog only when the response code is valid; a failed save leaves the
     * preview unchanged.
     */
    public void saveAddendumCallBack(Object callie, Object model) {
        ProviderNoteAddendumModel.getInstance().setList((ProviderNoteAddendumModel) model);
        mCallBack = null;
        if (ServiceUtil.isValidCode("" + ProviderNoteAddendumModel.getInstance().response.code))
            performPreviewService(true, NONE);
    }

    /**
     * Imported notes go to the PDF path. HTML is shown only when text exists and this fragment is
     * on top; otherwise populatePreview is scheduled. Any exception is ignored, leaving the
     * current view as it is.
     */
    private void setWebViewHtml(Bundle savedInstanceState) {
        try {
            if (isDirectImportedNote() || (isValidEncData() && EncounterUtil.isTypeImportedNote(mProviderInfo.encounterData))) {
                setWebviewForPdf(savedInstanceState);
            } else if (isTextValid(mSelectedText) && isFragOnTop()) {
                mPreviewWebView = mAQuery.id(R.id.termsWebView).getWebView();
                mUiHandler.post(() -> {
                    if (mPreviewWebView != null) {
                        if (mPreviewWebView.getSettings() != null) {
                            mPreviewWebView.getSettings().setJavaScriptEnabled(true);
                            mPreviewWebView.getSettings().setDomStorageEnabled(true);
                            mPreviewWebView.getSettings().setLoadWithOverviewMode(true);
                            mPreviewWebView.getSettings().setSupportMultipleWindows(false);
                            mPreviewWebView.setSaveEnabled(false);
                            mPreviewWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            mPreviewWebView.setWebViewClient(null);
                            // Each followed link saves the scroll position and marks the view as
                            // opened inside, then hands the URL and the current HTML to
                            // invokePdfFromWebView. The default loading result is returned.
                            mPreviewWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    ScrollViewUtil.saveScrollPosition(ProviderNotePreviewFragment.this, mAQuery, R.id.scrollView_main);
                                    mIsOpenInside = true;
                                    handlePdf(url);
                                    return super.shouldOverrideUrlLoading(view, url);
                                }

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    super.onPageStarted(view, url, favicon);
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // History is cleared after each finished load.
                                    view.clearHistory();
                                    super.onPageFinished(view, url);
                                }
                            });
                        }
                        // A null base URL is used, and the HTML is given as a string with UTF-8
                        // encoding.
                        mPreviewWebView.loadDataWithBaseURL(null, mSelectedText, "text/html", "UTF-8", null);
                    }
                });
            } else populatePreview();
        } catch (Exception ignore) {
        }
    }

    private void handlePdf(String url) {
        invokePdfFromWebView(mSelectedText, url);
    }

    /**
     * Dismisses the shared progress dialog once loading reaches 100 percent, which covers pages
     * whose finish callback does not dismiss it.
     */
    public static class MyChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                ServiceProgressDialog.dismissDialog();
            }
        }

    }

    /**
     * Container that receives the PDF reader view built in initViews.
     */
    private LinearLayout mainPdfView;

    /**
     * A PDF id starting with SMC: loads as a URL in the WebView with zoom and no file or content
     * access. Any other id is downloaded through ZalteRoUtils and shown in the PDF container.
     * encounterPdf is read without a null check.
     */
    private void setWebviewForPdf(Bundle savedInstanceState) {
        if (isDirectImportedNote() || (isValidEncData() && EncounterUtil.isTypeImportedNote(mProviderInfo.encounterData))) {
            String appendPdf = mProviderInfo.encounterData.encounterPdf;
            if (appendPdf.startsWith("SMC:")) {
                showView(mAQuery, R.id.termsWebView);
                goneView(mAQuery, R.id.pdf_view);
                String url = String.format(Urls.getAWVImageUrl(), appendPdf, AppData.getUserToken());
                url = BaseService.getTimeZoneOffSet(url);
                // A non-cancelable dialog shows first. The page start, finish and error callbacks
                // below show and dismiss the shared progress dialog again.
                ServiceProgressDialog.showDialogNotCancelable(getAct());
                mPreviewWebView = mAQuery.id(R.id.termsWebView).getWebView();
                mPreviewWebView.getSettings().setJavaScriptEnabled(true);
                mPreviewWebView.getSettings().setBuiltInZoomControls(true);
                mPreviewWebView.getSettings().setDisplayZoomControls(false);
                mPreviewWebView.getSettings().setLoadWithOverviewMode(true);
                mPreviewWebView.getSettings().setAllowFileAccess(false);
                mPreviewWebView.getSettings().setAllowContentAccess(false);
                mPreviewWebView.getSettings().setAllowFileAccessFromFileURLs(false);
                mPreviewWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                mPreviewWebView.getSettings().setDomStorageEnabled(true);
                mPreviewWebView.loadUrl(url);
                MyChromeClient webViewChrome = new MyChromeClient();
                mPreviewWebView.setWebChromeClient(webViewChrome);
                mPreviewWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        ServiceProgressDialog.dismissDialog();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        ServiceProgressDialog.showDialog(getAct());
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        ServiceProgressDialog.dismissDialog();
                    }
                });
            } else {
                goneView(mAQuery, R.id.termsWebView);
                showView(mAQuery, R.id.pdf_view);
                String url;
                url = String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), appendPdf);
                url = BaseService.getTimeZoneOffSet(url);
                ServiceProgressDialog.showDialogNotCancelable(getActivity());
                // The reader is built only when the download returns a path and no error. An error
                // message is shown as a long toast, and the dialog is dismissed on every outcome.
                ZalteRoUtils.downloadPdfFile(getAct(), url, true, (errorMsg, filePath) -> {
                    if (errorMsg == null && filePath != null)
                        initViews(savedInstanceState);
                    else if (errorMsg != null) showLongToast("" + errorMsg);
                    ServiceProgressDialog.dismissDialog();
                });
            }
        }
    }

    /**
     * Loads the downloaded file from the preview path into the Zaltero library. The reader view is
     * added 300 ms later, and toolbars are disabled so the note stays read-only.
     */
    private void initViews(Bundle savedInstanceState) {
        mainPdfView = (LinearLayout) mAQuery.id(R.id.pdf_view).getView();
        if (isValidAct()) {
            String filePath = ZalteRoUtils.getPdfFilePreviewPath(getAct());
            ZalteroEditorUtil.getInstance().initZalteRoLibrary(getActivity(), filePath, savedInstanceState, null);
            View pdfView = ZalteroEditorUtil.getInstance().getPdfReaderView();
            if (pdfView != null) {
                mUiHandler.postDelayed(() -> mainPdfView.addView(pdfView), 300);
            }
            ZalteroEditorUtil.getInstance().disableToolbars();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Voice mail and chat share only get a Preview title. All other directions register the
        // receiver, set the patient headers and sync the bill status.
        if (isDirectionVoiceMail() || isFromChatSharePatEnc()) {
            setActionBarTitle("Preview", null, false);
        } else {
            ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, Constants.UPDATE_NOTE_PREVIEW);

            DocToMeApplication.prefs.setActionBarThirdItem("");
            setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient),
                    AppData.getInstance().getPatientSubTitle(mSelectedPatient), false);
            setHeaderImage(false, getPatPid());
            if (isValidProInfo()) {
                setTitleBarBelowText(EncounterUtil.getTopTime(mProviderInfo.dateTime) + " - " + mProviderInfo.mEncTypeTitle);
                setTitleBarBelowButtonText(mProviderInfo.mProviderName, null);
            }
            // Copies the bill state from the shared EncounterBillUtil object into this encounter
            // so a bill created or changed elsewhere shows in the menu on return.
            if (isValidProEnc() && EncounterBillUtil.getInstance().getProviderInfo() != null
                    && EncounterBillUtil.getInstance().getProviderInfo().encounterData != null) {
                mProviderInfo.encounterData.isGeneratedEsuperBill = EncounterBillUtil.getInstance().getProviderInfo().encounterData.isGeneratedEsuperBill;
                mProviderInfo.encounterData.eSuperBillStatus = EncounterBillUtil.getInstance().getProviderInfo().encounterData.eSuperBillStatus;
                mProviderInfo.isBillGenerated = mProviderInfo.encounterData.isGeneratedEsuperBill;
                mProviderInfo.eSuperBillStatus = mProviderInfo.encounterData.eSuperBillStatus;
                setOptionMenuESuperBill(false);
            }
            addSocketListeners();
        }
    }

    private void addSocketListeners() {
        // Only draft directions that are not deletes listen, and setup starts after a 1000 ms
        // delay. The note is opened on the socket once it connects.
        if (isDirectionDraft() && !isDirectionDelete()) {
            TimerDelayUtil.getInstance().startProcess(1000, () -> {
                SocketUtil.getInstance().connectSocket(() -> SocketUtil.getInstance().openNote(mEncounterId));
                SocketUtil.getInstance().setNoteProcessListener(object -> {
                    // An update clears the in-progress flag and then, after 300 ms, requests a
                    // preview of only the updated sections named in the event, when that text is
                    // not empty.
                    if (isFragOnTop() && object != null) {
                        mPreviewInProgress = false;
                        mUiHandler.postDelayed(() -> {
                            ParseDataListModel model = (ParseDataListModel) object;
                            if (isTextValid(model.response.data.updatedSections)) {
                                performPreviewService(true, model.response.data.updatedSections);
                            }
                        }, 300);
                    }
                });
                SocketUtil.getInstance().setNoteSignListener(object -> {
                    if (isFragOnTop())
                        updateViewOnSignNote();
                });
                // The toast shows for every delete event, but the screen closes only while on top
                // and when the deleted id equals mEncounterId.
                SocketUtil.getInstance().setNoteDelListener(object -> {
                    showToast("Note has been deleted!");
                    if (isFragOnTop() && isEqualStr(mEncounterId, object.toString()))
                        onCustomBackPress();
                });
                SocketUtil.getInstance().setNoteUpdateDataListener((key, value) -> {
                });
                SocketUtil.getInstance().setNoteStateListener(() -> {
                });
            });
        }
    }

    @Override
    public void onCustomBackPress() {
        // The order of checks matters. An unsigned note with a followed link steps the WebView
        // back and stays on screen. Voice mail, chat share and fax then use the default back. A
        // signed note from the note section pops through ProviderNoteFragment, and imported data
        // pops until it.
        if (!AppData.getInstance().isNoteSigned && mIsOpenInside && backWebView()) {
            // the web view went back a page, so the screen stays
        } else if (isDirectionVoiceMail() || isFromChatSharePatEnc() || isFromFax())
            super.onCustomBackPress();
        else if (AppData.getInstance().isNoteSigned && isValidProInfo() && mProviderInfo.isFromNoteSection)
            Util.popupWithPassingFragment(getAct(), ProviderNoteFragment.class.getName());
        else if ((isValidProInfo() && mProviderInfo.isFromImportData))
            Util.popupUntilPassingFragment(getAct(), ProviderNoteFragment.class.getName());
        else if (isValidProInfo() && mProviderInfo.isFromPendingNote)
            super.onCustomBackPress();
        else if (isValidProInfo() && !mProviderInfo.isFromAppointment && !isDirectionDraft())
            Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
        else
            super.onCustomBackPress();
    }

    /**
     * Returns true only when the WebView had a page to go back to. The saved scroll position is
     * restored 200 ms later, after the previous page is shown again.
     */
    private boolean backWebView() {
        if (mPreviewWebView != null && mPreviewWebView.canGoBack()) {
            mPreviewWebView.goBack();
            mIsOpenInside = false;
            mPreviewWebView.postDelayed(() -> ScrollViewUtil.setSavedScrollPosition(ProviderNotePreviewFragment.this, mAQuery, R.id.scrollView_main), 200);
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position so a later back step in the WebView can restore it.
        ScrollViewUtil.saveScrollPosition(ProviderNotePreviewFragment.this, mAQuery, R.id.scrollView_main);
    }

    @Override
    public void onDestroy() {
        NavToolBar.getInstance().hideTopMenuButton();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the static update listener so ProviderNoteFragment keeps no reference to this
        // fragment after its view is gone.
        DialogUtil.cancelDialog();
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        ProviderNoteFragment.setPReviewUpdateListener(null);
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        mMenuCreateBill = null;
        mMenuAddendum = null;
    }

    /**
     * Passes this class name to the base check that decides whether this fragment is the top
     * screen.
     */
    private boolean isFragOnTop() {
        return isFragOnTop(ProviderNotePreviewFragment.class.getName());
    }

}
