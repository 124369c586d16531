/*
 * Runs the editing screen for one encounter's provider note. It builds one editable block per note
 * section from the shared NoteSectionListModel and keeps those blocks in editTextArrayList. Edited
 * sections are sent to the server for processing, and the replies refresh ParseDataListModel and
 * the clinical component badges along the top. When a field loses focus, a one-shot Timer
 * processes the section just left. Saves go through performSaveService and land in
 * performNoteSaveCallBack, which then opens a component screen, a preview or a bill. A socket
 * singleton carries section and component locks between users; its listeners are installed on
 * start and removed on back press and view destruction.
 */
package fragments.encounter.providerNote;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.ixnotec.speechanywhere.VuiController;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.Histories.dynamicHistory.interfaces.DynamicFormSaveDataListener;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.Allergies.models.PatientAllergy;
import fragments.BaseFragment;
import fragments.CCM.HealthConcerns.HealthConcernListFragment;
import fragments.CCM.Interventions.fragments.CCMEducationListFragment;
import fragments.CCM.Interventions.fragments.RadiologyPagerFragment;
import fragments.CCM.Interventions.models.CCMEducationModel;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.problems.ImportProblemsViaDictation.ParsedProblemsListFragment;
import fragments.CCM.problems.ProblemUtil;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Calendar.oakmed.PatAppointmentDetailFragment;
import fragments.Calendar.oakmed.models.OakMedDetailModel;
import fragments.Case.CaseUtil;
import fragments.ClinicalAssessments.ClinicalAssessmentsListFragment;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsUtil;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.GlobalDevices.NoteDevicesListFragment;
import fragments.Immunization.fragments.ImmunizationListFragment;
import fragments.Labs.LabsPagerFragment;
import fragments.Labs.LabsUtil;
import fragments.OBGynae.PatientEddFragment;
import fragments.Patients.appointments.PatAppointEnum;
import fragments.Patients.appointments.PatAppointFragment;
import fragments.ProcedureOrders.ProcedureOrdersPagerFragment;
import fragments.Referral.ReferralListFragment;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.util.VitalsUtil;
import fragments.dynamicForms.DynamicFormsUtil;
import fragments.dynamicForms.models.DynamicFormJsonDataModel;
import fragments.dynamicForms.models.DynamicFormsCptModel;
import fragments.dynamicScreening.DynamicScreeningListFragment;
import fragments.dynamicScreening.PediatricDevListPnFragment;
import fragments.dynamicScreening.models.DynamicScreeningFormItemModel;
import fragments.eRx.ImportMedicationFromDictation.ImportedMedListFragment;
import fragments.eRx.models.ERXMedication;
import fragments.encounter.AddPatientEncounterFragment;
import fragments.encounter.ClinicalDataKey;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.listeners.OnSectionImportListener;
import fragments.encounter.models.AddEnmDataModel;
import fragments.encounter.models.CaseEncDataModel;
import fragments.encounter.models.EnmCodesModel;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.goal.NoteGoalsListFragment;
import fragments.encounter.providerNote.histories.NoteHistoryFragment;
import fragments.encounter.providerNote.models.EncClinicalModel;
import fragments.encounter.providerNote.models.NoteError;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.NoteState;
import fragments.encounter.providerNote.models.NoteStateModel;
import fragments.encounter.providerNote.models.NoteVitalsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.PatientDataModel;
import fragments.encounter.providerNote.models.PreviewSection;
import fragments.encounter.providerNote.models.PreviewSegmentModel;
import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.encounter.providerNote.models.ProviderNoteSignModel;
import fragments.encounter.providerNote.prenatalExam.NotePrenatalExamListFragment;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel;
import fragments.encounter.providerNote.smartPhrase.SmartPhraseFragment;
import fragments.encounter.providerNote.smartPhrase.SmartPhraseUtil;
import fragments.encounter.services.EncounterServices;
import fragments.encounter.utils.PNoteOptionTypes;
import fragments.encounter.utils.PNoteTopLayoutUtil;
import fragments.letterAndOrders.LetterOrdersListFragment;
import fragments.triagenotes.TriageNotesFragment;
import fragments.triagenotes.TriageNotesUtil;
import fragments.womenWellness.fragments.WWellnessListFragment;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.inputField.InputTextWatcher;

import models.ClinicalAssessments.ClinicalAssessmentFilterModel;
import models.ClinicalAssessments.ClinicalAssessmentListModel;
import models.GeneralModel;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.DirectionUtil;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.timerUtil.TimerDelayUtil;
import util.utilities.volley.ServiceUtil;

public class ProviderNoteFragment extends BaseFragment {

	/**
	 * Section slugs and titles matched against ProviderNoteSection.slug and title. The assessment,
	 * plan and combined assessment_and_plan values decide which sections show linked problems and
	 * how imported sections are split or merged.
	 */
	public static final String PHYSICAL_EXAMINATION = "physical_examination";
	public static final String PLANS_SLUG = "plans";
	public static final String COMPLAINTS_SLUG = "complaints";
	public static final String ASSESSMENTS_SLUG = "assessments";
	public static final String ASSESSMENT_AND_PLAN_SLUG = "assessment_and_plan";
	public static final String REVIEW_OF_SYSTEMS = "review_of_systems";
	public static final String ASSESSMENT_TITLE = "Assessment";
	public static final String PLAN_TITLE = "Plan";
	public static final String PLAN_SLUG = "plan";
	public static final String ASSESSMENT_SLUG = "assessment";
	public static final String ASSESSMENT_AND_PLAN_TITLE = "Assessment And Plan";
	/**
	 * Argument key under which getInstance stores the ProviderInfoModel that onCreate reads back.
	 */
	private static final String NOTE_TEMPLATE_KEY = "note_template_key";
	/**
	 * Replaced in onCreate from mProviderInfo. It is copied into the static
	 * EncounterUtil.encounterId at several points (create, view creation, save and process
	 * replies, top box navigation), so the shared value keeps pointing at this note.
	 */
	private String mEncounterId = NONE;
	private LinearLayout mDataLinearLayout;
	private int mMinHeight;
	private String mNavigationDirection;
	private VuiController mVuiController;
	private boolean mIsMappMedLinked = false;
	/**
	 * One holder per rendered section, in display order. Being copy-on-write, a loop here keeps
	 * walking its snapshot even if populateViews clears and refills the list meanwhile.
	 * removeEditTextListeners sets it to null, which is why nearly every loop first checks
	 * isValidFields.
	 */
	private CopyOnWriteArrayList<ItemViewHolder> editTextArrayList;
	/**
	 * Set true when performSaveService sends a save and reset to false at the end of
	 * performNoteSaveCallBack. While true, further saves are dropped. The reply pushes the preview
	 * only if something reset this flag before the reply arrived, for example the procedure orders
	 * data listener.
	 */
	private boolean isCallBackSaveService = false;
	/**
	 * Keeps getRespectiveProviderNote to one note fetch at a time; getNoteCallBack clears it.
	 */
	private boolean mIsGetNoteCalling = false;
	/**
	 * True while a process request started by hitProcessService is outstanding. A second request
	 * in that window only sets mIsPendingProcess, and processNoteCallBack sends it once the first
	 * reply lands.
	 */
	private boolean mIsAlreadyCalling = false;
	/**
	 * isFirstTimeLoaded makes the first successful process reply fill the sections through
	 * setSectionIfEmpty. mIsAutoSaved is set in onStart so the next save reply shows no toast,
	 * preview or lock dialog; every save reply clears it.
	 */
	private boolean isFirstTimeLoaded, mIsAutoSaved = false;
	/**
	 * mIsPreviewPending is set when a top box is tapped while text is unsaved, so that
	 * processNoteCallBack follows the processing with a save whose reply then opens the component.
	 */
	private boolean mIsPendingProcess = false, mIsPreviewPending = false;
	/**
	 * Holds at most one pending CustomTimerTask. startProcess does nothing while this is non-null,
	 * and removeProcess cancels it and sets it back to null.
	 */
	private Timer mTimer = null;
	/**
	 * True for about a second after programmatic refills; changeAutoChange clears it after 1000
	 * ms. While true, performAutoProcess does nothing, so focus lost during a refill does not
	 * start processing.
	 */
	private boolean mIsAutoChanged = false;
	/**
	 * Set by the preview button. While true, every process reply broadcasts a preview refresh
	 * through updatePreview.
	 */
	private boolean mIsPreviewFlow = false;
	/**
	 * Set by the create-bill menu item. The next save reply collects CPT codes and creates the
	 * bill instead of its usual handling, then clears the flag.
	 */
	private boolean mIsCreateESuperBillFlow = false;
	private EncounterServices mEncounterService;
	/**
	 * View id of the tapped top component box, or -1. While set, further taps are ignored, and a
	 * save reply navigates to that component instead of refreshing.
	 */
	private int mSelectedTopItem = -1;
	private boolean mIsKeyboardShown = false;
	private ArrayList<ERXMedication> mNoteSectionMeds;
	private ProviderInfoModel mProviderInfo;
	/**
	 * Main-looper handler kept apart from the base mUiHandler. onDestroyView removes all its
	 * callbacks, which cancels delayed processSection and voice-sync posts.
	 */
	private final Handler mLocalUiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stops invokeNuance from stacking voice-controller sync posts until the posted one has run.
	 */
	private boolean mNuanceSynced = false;
	/**
	 * True while the section list request is outstanding. performSaveService also returns early
	 * while it is set, so no save goes out before the sections arrive.
	 */
	private boolean mSecServiceCalled = false;
	/**
	 * True while setSectionAdapter rewrites field text, so the text watcher and focus listener do
	 * not treat those writes as user edits. The watcher clears it as soon as a field's text
	 * differs from its model text.
	 */
	private boolean mIsChangeText = false;
	/**
	 * populateDataToField returns at once while this is true and sets it true when it writes. Only
	 * onViewCreated, the import fill and the dynamic form listener set it back to false.
	 */
	private boolean mIsScrolling = false;
	/**
	 * Makes loadTemplateSections run its body once per created view.
	 */
	private boolean mIsSetAdapter = false;
	/**
	 * Set by setTopBoxNavigation when problems are processed into separate assessment and plan
	 * sections. The next process reply then leaves the progress dialog up and clears the flag,
	 * instead of dismissing the dialog.
	 */
	private boolean mIsProcessProblems = false;
	/**
	 * Provider picked in the assign dialog; null again after the search field's cross is tapped.
	 */
	private ProviderSearchModel mAssignToPro = null;
	/**
	 * Slug of the section that last lost focus. getSelectedItemData consumes it, resetting it to
	 * NONE, when it clones that section for processing.
	 */
	private String mPendingSlug = NONE;
	/**
	 * Set just before getNoteCallBack hands its reply to processNoteCallBack, so that reply is not
	 * announced to other users as a process event.
	 */
	private boolean mIsFromGetNote = false;
	private TextView mErrorSocketView;
	private View mSocketErrorTopTv;
	/**
	 * Called when a past encounter import returns, and releases the import lock first. For a
	 * non-empty import the order matters: missing assessment or plan sections are synthesized,
	 * then imported text is appended to the model and the fields, then everything is sent for
	 * processing. mPastEncounter is set before the posted field fill runs, so
	 * setViewAfterFetchingProblems skips label rebuilds until processAllNoteCallBack clears it.
	 */
	private final OnSectionImportListener mImportListener = (importedSection, pastEncounter) -> {
		getSoIns().lockUnlockMisc(mEncounterId, "action_import_past_encounter", false);
		if (ListUtil.isValidList(importedSection)) {
			mImportedSection = importedSection;
			populateMissingSection();
			mPastEncounter = pastEncounter;
			updateListForImport();
			updateViewListForImport();
			populateImportedSections();
		}
	};
	/**
	 * Sections from the chosen past encounter. populateMissingSection may add synthesized
	 * sections; processAllNoteCallBack clears the list and removeEditTextListeners sets it to
	 * null.
	 */
	private ArrayList<ProviderNoteSection> mImportedSection;
	private MenuItem mMenuAddENM;
	private MenuItem mMenuCCMConsent;
	private MenuItem mMenuCreateBill;
	private String mPastEncounter;
	/**
	 * Reacts only while this fragment is on top. Concatenating NONE turns a null action into a
	 * string. A PIN screen action resets lock views after 300 ms, a connected action hides the
	 * socket error banner, an error action shows it, and a disconnected action changes nothing.
	 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFragOnTop()) {
				String action = intent.getAction() + NONE;
				if (isEqualStr("PinCodeScreen_Action", action)) {
					mUiHandler.postDelayed(ProviderNoteFragment.this::resetLockedViews, 300);
				} else if (isEqualStr("PrefConnectedAction", action)) {
					updateErrorView(false);
				} else if (!isEqualStr("PrefDisconnectedAction", action) && isEqualStr("PrefConnectedErrorAction", action)) {
					updateErrorView(true);
				}
			}
		}
	};
	/**
	 * Opens a clinical component from a top box. Taps are ignored while another box is being
	 * handled or the component is locked by someone else. The id goes both into mSelectedTopItem
	 * and the static lastClickedId, which onStart reads when the user comes back. With unsaved
	 * text or a queued process, the section is processed first with mIsPreviewPending set, so the
	 * chain process, save, navigate runs. Otherwise the box opens at once.
	 */
	private final View.OnClickListener topLayoutClickListener = view -> {
		if (mSelectedTopItem != -1) {
			return;
		}
		String slug = EncounterUtil.getSlugForComponents(view.getId());
		if (getSoIns().isCompLocked(slug, true)) {
			return;
		}
		KeyBoardUtil.hideKeyboardView(view);
		showHideTopExtendedLayout(false);
		mSelectedTopItem = EncounterUtil.lastClickedId = view.getId();
		isCallBackSaveService = false;
		// A progress dialog that cannot be cancelled stays up through the process and save chain;
		// performNoteSaveCallBack dismisses it before navigating.
		if (mIsPendingProcess || isDataChanged()) {
			mIsPendingProcess = false;
			mIsPreviewPending = true;
			ServiceProgressDialog.showDialogNotCancelable(getAct());
			hitProcessService(false);
		} else if (isDataChanged()) {
			performSaveService(true, true, NONE);
		} else {
			setTopBoxNavigation(true);
		}
	};
	/**
	 * Static, so it is shared by all instances and survives this view. It is called on every save
	 * reply, even after the view is destroyed.
	 */
	private static OnDoneListener mPreviewUpdateListener;
	private CallBack mCallBack;
	private SocketUtil getSoIns() {
		return SocketUtil.getInstance();
	}

	/**
	 * Factory that packs the template and provider info plus the navigation direction into the
	 * arguments that onCreate unpacks.
	 */
	public static ProviderNoteFragment getInstance(String direction, ProviderInfoModel noteTemplate) {
		ProviderNoteFragment providerNoteSectionFragment = new ProviderNoteFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(NOTE_TEMPLATE_KEY, noteTemplate);
		DirectionUtil.setArgumentForDirection(bundle, direction);
		providerNoteSectionFragment.setArguments(bundle);

		return providerNoteSectionFragment;
	}

	/**
	 * Reads the selected patient and arguments. The ProviderInfoModel argument is required,
	 * because its encounterId is read with no null check. The minimum field height is 10 percent
	 * of the screen height.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		if (getArguments() != null) {
			mProviderInfo = (ProviderInfoModel) getSerialize(NOTE_TEMPLATE_KEY);
			mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
		}
		EncounterUtil.encounterId = mEncounterId = mProviderInfo.encounterId;
		mEncounterService = new EncounterServices(getAct());
		mMinHeight = (int) mViewScaler.getPixelsFromPercentageOfHeight(10);

		// The note is opened in the connect callback, so the open request goes out only once the
		// socket has connected.
		SocketUtil.getInstance().connectSocket(() -> SocketUtil.getInstance().openNote(mEncounterId));

		setSocketErrorListener();
	}

	/**
	 * A connection error shows the socket error banner. A note error shows it only for the
	 * "open_note" event while this screen is on top. A note broadcast from another user refetches
	 * the note with isFromBroadCast true, which skips the cached parse data; the fetch is posted
	 * to the main looper.
	 */
	private void setSocketErrorListener() {
		getSoIns().setConnectErrorListener(() -> updateErrorView(true));
		getSoIns().setNoteErrorListener((e) -> {
			if (e instanceof NoteError && isFragOnTop()) {
				NoteError noteError = (NoteError) e;
				if (TextUtils.areTwoStringEqual(noteError.event, "open_note")) {
					updateErrorView(true);
				}
			}
		});
		getSoIns().setNoteBroadCastListener((o) -> {
			if (isFragOnTop()) {
				mLocalUiHandler.post(() -> getRespectiveProviderNote(true));
			}
		});
	}

	/**
	 * The menu is cleared before inflating so items are not doubled. The bill, encounter-type and
	 * consent items are cached for setOptionMenuESuperBill and updateConsentMenu. The triage notes
	 * item is shown only when the access list allows it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.provider_note_section_menu, menu);
		mMenuCreateBill = menu.findItem(R.id.menu_create_bill);
		mMenuAddENM = menu.findItem(R.id.action_add_enm_codes);
		mMenuCCMConsent = menu.findItem(R.id.menu_ccm_consent_action);
		setOptionMenuESuperBill();

		MenuItem menuItem = menu.findItem(R.id.menu_triage_notes_action);
		menuItem.setVisible(GlobalACLModel.getInstance().isTriageNotesView());
		updateConsentMenu();
	}

	/**
	 * Null-checked because the consent callback can run before the menu exists; the title shows
	 * the patient's current consent value from AppData.
	 */
	private void updateConsentMenu() {
		if (mMenuCCMConsent != null) {
			mMenuCCMConsent.setTitle("CCM Consent:" + AppData.getInstance().getPatCCMConsent());
		}
	}

	/**
	 * When billing applies and a bill exists, the item shows edit or view for draft and signed
	 * bills, or view only for charged ones. A generated bill with another status, or no bill yet,
	 * leaves visibility as inflated. The encounter-type item reads "Edit" only when codes are
	 * already loaded and valid.
	 */
	private void setOptionMenuESuperBill() {
		if (EncounterUtil.showBillingOption(mProviderInfo.encounterData.billingType)) {
			if (mProviderInfo.encounterData.isGeneratedEsuperBill && TextUtils.isValidValues(mProviderInfo.encounterData.eSuperBillStatus)) {
				if (ESuperBillUtil.isBillDraft(mProviderInfo.encounterData.eSuperBillStatus) ||
						ESuperBillUtil.isBillSigned(mProviderInfo.encounterData.eSuperBillStatus)) {

					mMenuCreateBill.setTitle(ESuperBillUtil.isBillEditOrView(mProviderInfo.encounterData));
					mMenuCreateBill.setVisible(true);
				} else if (ESuperBillUtil.isBillCharged(mProviderInfo.encounterData.eSuperBillStatus)) {
					mMenuCreateBill.setTitle("View eSuperBill");
					mMenuCreateBill.setVisible(true);
				}
			}
		} else {
			mMenuCreateBill.setVisible(false);
		}

		mMenuAddENM.setTitle(EnmCodesModel.getInstance().isValidData() && EnmCodesModel.getInstance().isValidCodes() ? "Edit Encounter Type Codes" : "Add Encounter Type Code");

	}

	/**
	 * Most screens are guarded by a named socket misc lock: the item does nothing if another user
	 * holds it, and otherwise takes it before opening the screen. The lock is released from that
	 * screen's callback, the assign dialog buttons or mImportListener. Items ending in break also
	 * pass through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_enm_codes:
				if (!getSoIns().isMiscLocked("action_encounter_type_codes")) {
					getSoIns().lockUnlockMisc(mEncounterId, "action_encounter_type_codes", true);
					AddEnmDataModel.getInstance().onClearData();
					pushScreen(AddEnmFragment.newInstance(mProviderInfo));
				}
				return true;
			case R.id.action_delete_encounter: {
				EncounterUtil.getInstance().openDeleteEncounterFragment(getAct(), mProviderInfo.encounterData, this::onCustomBackPress);
				return true;
			}
			case R.id.action_dynamic_form:
				openDynamicFormListing(null);
				break;

			// The update listener is attached after the push and copies the edited encounter's
			// data, provider name and type title back into mProviderInfo, releasing the edit lock
			// first.
			case R.id.action_edit_encounter: {
				if (!getSoIns().isMiscLocked("action_edit_encounter")) {
					getSoIns().lockUnlockMisc(mEncounterId, "action_edit_encounter", true);
					EncounterUtil.mIsFromEditEncounter = true;
					CaseEncDataModel.getInstance().onClearData();
					AddPatientEncounterFragment addPatientEncounterFragment = AddPatientEncounterFragment.newInstance(mNavigationDirection, mProviderInfo.encounterData);
					pushScreen(addPatientEncounterFragment);
					addPatientEncounterFragment.setEncounterUpdateListener((data) -> {
						getSoIns().lockUnlockMisc(mEncounterId, "action_edit_encounter", false);
						if (isValidProInfo() && data != null) {
							mProviderInfo.encounterData = data;
							mProviderInfo.mProviderName = data.providerName;
							mProviderInfo.mEncTypeTitle = data.encounterTypeTitle;
						}
					});
				}
				return true;
			}
			case R.id.menu_ccm_consent_action: {
				PatientUtil.getInstance().performPatCCMConsent(getAct(), mEncounterId, this::updateConsentMenu);
				return true;
			}
			// Reuses the preview button's click handler so both paths share the save and preview
			// flow.
			case R.id.action_preview_note:
				mAQuery.id(R.id.previewFabBtn).getView().performClick();
				return true;
			// An existing bill opens its detail screen directly. Otherwise the create flow is
			// flagged and a save is forced, with isCallBackSaveService cleared so it cannot be
			// dropped; performNoteSaveCallBack continues the flow.
			case R.id.menu_create_bill: {
				if (!getSoIns().isMiscLocked("action_esuperbill")) {
					getSoIns().lockUnlockMisc(mEncounterId, "action_esuperbill", true);
					EncounterBillUtil.getInstance().setProviderInfo(mProviderInfo);
					if (item.getTitle().equals("Edit eSuperBill")) {
						EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), mProviderInfo.eSuperBillStatus, mEncounterId);
					} else if (item.getTitle().equals("View eSuperBill")) {
						EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), mProviderInfo.eSuperBillStatus, mEncounterId);
					} else {

						mIsCreateESuperBillFlow = true;
						isCallBackSaveService = false;
						performSaveService(true, true, NONE);
					}
				}
				return true;
			}
			case R.id.menu_enc_assign_to:
				if (!getSoIns().isMiscLocked("action_assign_note")) {
					getSoIns().lockUnlockMisc(mEncounterId, "action_assign_note", true);
					openAssignToDialog();
				}
				break;
			case R.id.menu_import_data:

				if (!getSoIns().isMiscLocked("action_import_patient_data")) {
					getSoIns().lockUnlockMisc(mEncounterId, "action_import_patient_data", true);
					PatientDataModel.getInstance().onClearData();
					pushScreen(ImportPatientDataFragment.getInstance(mNavigationDirection, mEncounterId, mProviderInfo));
				}
				return true;
			case R.id.menu_notes_action:
				EncounterUtil.getInstance().openSummaryNoteList(getAct(), mEncounterId);
				break;
			// Here the lock is taken after pushing the list; mImportListener releases it when the
			// import returns.
			case R.id.menu_past_encounter:
				if (!getSoIns().isMiscLocked("action_import_past_encounter")) {
					PatientEncounterListFragment pel = PatientEncounterListFragment.getInstance("direction_past_encounter", mProviderInfo.encounterData.id, null);
					pushScreen(pel);
					getSoIns().lockUnlockMisc(mEncounterId, "action_import_past_encounter", true);
					pel.setImportListener(mImportListener);
				}
				return true;
			case R.id.menu_signed_enc_action: {
				OakMedDetailModel.getInstance().onClearData();
				pushScreen(PatAppointmentDetailFragment.newInstance(null));
				break;
			}
			case R.id.menu_triage_notes_action:
				BaseActivity.replaceFragment(getAct(), TriageNotesFragment.getInstance(TriageNotesUtil.LIST_DIRECT.FROM_TRIAGE_PATIENT_FRAGMENT.ordinal()));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps a section to a visit-level CPT code only when the section's whole text equals one of
	 * the five visit-level strings in EncounterUtil. Each matching section adds one code and
	 * duplicates are kept. For example, two sections whose text equals LEVEL_3_VISIT give two
	 * LEVEL_3_CODE entries.
	 */
	private ArrayList<String> getESuperBillCptCodesFromSection() {
		ArrayList<String> cptCodeList = new ArrayList<>();

		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				if (TextUtils.isValidEditTextString(item.sectionEditText)) {
					String getText = TextUtils.getFieldText(item.sectionEditText);

					if (isEqualStr(getText, EncounterUtil.LEVEL_1_VISIT)) {
						cptCodeList.add(EncounterUtil.LEVEL_1_CODE);
					} else if (isEqualStr(getText, EncounterUtil.LEVEL_2_VISIT)) {
						cptCodeList.add(EncounterUtil.LEVEL_2_CODE);
					} else if (isEqualStr(getText, EncounterUtil.LEVEL_3_VISIT)) {
						cptCodeList.add(EncounterUtil.LEVEL_3_CODE);
					} else if (isEqualStr(getText, EncounterUtil.LEVEL_4_VISIT)) {
						cptCodeList.add(EncounterUtil.LEVEL_4_CODE);
					} else if (isEqualStr(getText, EncounterUtil.LEVEL_5_VISIT)) {
						cptCodeList.add(EncounterUtil.LEVEL_5_CODE);
					}
				}
			}

		}

		return cptCodeList;
	}

	/**
	 * Prefills the provider search with the currently assigned provider, building the full name
	 * from its parts when the name field is empty. When a provider is already assigned, save
	 * starts disabled until a new pick enables it. The dialog cannot be cancelled, so the assign
	 * lock is released only by Cancel or by a save that succeeds.
	 */
	private void openAssignToDialog() {
		ProviderSearchModel providerData = new ProviderSearchModel();
		if (isValidAssignToPro()) {
			Provider provider = mProviderInfo.encounterData.assignedProvider;
			providerData.setProviderId(provider.id);
			providerData.setProviderName(provider.name);
			providerData.setProviderSpecialty(provider.specialty);
			if (!isTextValid(providerData.getProviderName())) {
				providerData.setProviderName(ProviderUtil.getFullName(provider.title, provider.firstName, NONE, provider.lastName, provider.suffix));
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
		View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.dialog_assign_to_layout, null, false);
		builder.setView(view);
		AQuery aQuery = new AQuery(getAct(), view);
		Dialog dialog = builder.create();

		ProviderSearchLayoutUtil.SearchLayout searchLayoutUtil =
				ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Provider", aQuery, false, new ProviderSearchEventCallback() {
					@Override
					public void onProviderSearchCallback(ProviderSearchModel data) {
						mAssignToPro = data;
						aQuery.id(R.id.btnSave).enabled(true);
					}

					@Override
					public void onCrossClick() {
						mAssignToPro = null;
						aQuery.id(R.id.btnSave).enabled(false);
					}
				});
		searchLayoutUtil.setSearchLayout(ProviderSearchType.DEFAULT).setDefaultProvider(providerData);
		if (isValidAssignToPro()) {
			aQuery.id(R.id.btnSave).enabled(false);
		}
		searchLayoutUtil.setKeyBoardDown(true);

		aQuery.id(R.id.btnSave).text("Assigned To").clicked(v -> {
			if (mAssignToPro != null && TextUtils.isTextValid(mAssignToPro.getProviderId())) {
				// On a valid reply the local encounter data gets the new provider, the lock is
				// released and the dialog closes. Otherwise only the toast shows, and the dialog
				// and lock stay.
				EncounterUtil.getInstance().assignEncTask(getAct(), mAssignToPro.getProviderId(), mEncounterId, () -> {
					showToast(Constants.getGeneralMsg());
					if (ServiceUtil.isGeneralCodeValid()) {
						if (mProviderInfo.encounterData != null) {
							mProviderInfo.encounterData.assignedProvider = ProviderSearchModel.getProvider(mAssignToPro);
						}
						getSoIns().lockUnlockMisc(mEncounterId, "action_assign_note", false);
						DialogUtil.dismissDialog(dialog);
					}
				});
			} else {
				showToast("Please select provider first!");
			}
		});

		aQuery.id(R.id.btnCancel).clicked(v -> {
			getSoIns().lockUnlockMisc(mEncounterId, "action_assign_note", false);
			DialogUtil.dismissDialog(dialog);
		});

		DialogUtil.show(dialog, getAct());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	private boolean isValidAssignToPro() {
		return mProviderInfo.encounterData != null && mProviderInfo.encounterData.assignedProvider != null;
	}

	/**
	 * Broadcasts a refresh only when the preview screen is the top fragment.
	 */
	private void updatePreview() {
		if (isFragOnTop(ProviderNotePreviewFragment.class.getName())) {
			LocalBroadcastUtil.sendBroadcast(getAct(), Constants.UPDATE_NOTE_PREVIEW);
		}
	}

	/**
	 * Handles imported assessment, plan or combined sections whose slug is not in the current
	 * note. If the only such section is the combined one, it is split into separate assessment and
	 * plan sections that both carry its text. Otherwise the imported assessment and plan texts are
	 * joined with newlines into one new combined section, which takes the label, form JSON and
	 * form id of the last one merged. Either way the new sections are appended to
	 * mImportedSection, so updateListForImport can match them.
	 */
	private void populateMissingSection() {
		if (ListUtil.isValidList(getNoteSectionData())) {
			ArrayList<ProviderNoteSection> newSections = new ArrayList<>();
			for (ProviderNoteSection section : mImportedSection) {
				boolean isMatch = false;
				for (ProviderNoteSection importedSetion : getNoteSectionData()) {
					if (importedSetion.slug.equalsIgnoreCase(section.slug)) {
						isMatch = true;
						break;
					}
				}
				if (!isMatch && (isPlanOrAssessment(section.slug) || isEqualStr(section.slug, ASSESSMENT_AND_PLAN_SLUG))) {
					newSections.add(section);
				}
			}
			if (ListUtil.isValidList(newSections)) {
				if (newSections.size() == 1 && isEqualStr(newSections.get(0).slug, ASSESSMENT_AND_PLAN_SLUG)) {
					ProviderNoteSection extraSec = newSections.get(0);
					addMissingSection(extraSec, ASSESSMENT_SLUG, ASSESSMENT_TITLE);
					addMissingSection(extraSec, PLAN_SLUG, PLAN_TITLE);
				} else {
					ProviderNoteSection extraSec = new ProviderNoteSection();
					extraSec.slug = ASSESSMENT_AND_PLAN_SLUG;
					extraSec.title = ASSESSMENT_AND_PLAN_TITLE;
					for (ProviderNoteSection s : newSections) {
						if (isPlanOrAssessment(s.slug)) {
							extraSec.text = extraSec.text + (TextUtils.isTextValid(extraSec.text) ? Constants.NEW_LINE : NONE) + s.text;
							extraSec.noteLabel = s.noteLabel;
							extraSec.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(s.noteJson);
							extraSec.noteFormId = s.noteFormId;
						}
					}
					mImportedSection.add(extraSec);
				}
			}
		}
	}

	private boolean isPlanOrAssessment(String s) {
		return isEqualStr(s, ASSESSMENT_SLUG) || isEqualStr(s, PLAN_SLUG);
	}

	private void addMissingSection(ProviderNoteSection extraSec, String slug, String title) {
		ProviderNoteSection section = new ProviderNoteSection();
		section.text = extraSec.text;
		section.title = title;
		section.slug = slug;
		section.noteLabel = extraSec.noteLabel;
		section.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(extraSec.noteJson);
		section.noteFormId = extraSec.noteFormId;
		mImportedSection.add(section);
	}

	/**
	 * Posted to the UI thread. It fills same-slug fields in append mode and then rebuilds problem
	 * labels, which are skipped while the past encounter marker is set.
	 */
	private void updateViewListForImport() {
		if (isValidFields()) {
			mUiHandler.post(() -> {
				mIsScrolling = false;
				if (isValidFields()) {
					for (ItemViewHolder item : editTextArrayList) {
						for (ProviderNoteSection sectionItem : mImportedSection) {
							if (item.data.slug.equalsIgnoreCase(sectionItem.slug)) {
								populateDataToField(item, sectionItem, true);
								break;
							}
						}
					}
				}
				updatedProblem();
			});
		}
	}

	/**
	 * Appends each imported section's text to the same-slug model section, with a newline only
	 * when the existing text is non-empty. For example, "Cough" plus "Fever" becomes "Cough",
	 * NEW_LINE, "Fever", while an empty section becomes just "Fever". Label, form JSON and form id
	 * are taken from the import.
	 */
	private void updateListForImport() {
		if (NoteSectionListModel.getInstance().isValidData()) {
			for (ProviderNoteSection section : getNoteSectionData()) {
				for (ProviderNoteSection importedSetion : mImportedSection) {
					if (isEqualStr(section.slug, importedSetion.slug)) {
						section.text = section.text + (TextUtils.isTextValid(section.text) ? Constants.NEW_LINE : NONE) + importedSetion.text;
						section.noteLabel = importedSetion.noteLabel;
						section.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(importedSetion.noteJson);
						section.noteFormId = importedSetion.noteFormId;
						break;
					}
				}
			}
		}
	}

	/**
	 * Reads the model chain with no null checks; callers check NoteSectionListModel.isValidData
	 * first, or catch the failure as updateNotesFromParseData does.
	 */
	private ArrayList<ProviderNoteSection> getNoteSectionData() {
		return NoteSectionListModel.getInstance().response.data.notes;
	}

	/**
	 * Waits 300 ms so the field fill posted by updateViewListForImport runs first. The list is
	 * checked again because it can be cleared or nulled meanwhile. The reply goes to
	 * processAllNoteCallBack with the past encounter id.
	 */
	private void populateImportedSections() {
		if (ListUtil.isValidList(mImportedSection)) {
			mUiHandler.postDelayed(() -> {
				if (ListUtil.isValidList(mImportedSection)) {
					processNote(mImportedSection, true, mPastEncounter, new CallBack(this, "processAllNoteCallBack"));
				}
			}, 300);
		}
	}

	/**
	 * Clears the import list and past encounter marker before the normal handling, so
	 * isFromPastEnc turns false and problem labels rebuild again.
	 */
	public void processAllNoteCallBack(Object callie, Object json) {
		mImportedSection.clear();

		mPastEncounter = NONE;
		processNoteCallBack(callie, json);
	}

	/**
	 * In past-encounter mode the section text is appended after the field's text on a new line;
	 * otherwise it replaces it. The replace path stops when the text is already equal, but
	 * mIsScrolling has already been set by then. The cursor moves to the end only when the field
	 * is not focused, so a user's caret is left alone.
	 */
	private void populateDataToField(ItemViewHolder item, ProviderNoteSection sectionItem, boolean mIsPastEncounter) {
		if (item.sectionEditText == null || mIsScrolling) {
			return;
		}
		mIsScrolling = true;
		String oldText = NONE + item.sectionEditText.getText();
		String newText = (mIsPastEncounter ? (oldText + (TextUtils.isTextValid(oldText) ? Constants.NEW_LINE : NONE) + sectionItem.text) : sectionItem.text);
		if (!mIsPastEncounter && isEqualStr(oldText, sectionItem.text)) {
			return;
		}
		item.sectionEditText.setText(newText);

		if (!item.sectionEditText.hasFocus())
			item.sectionEditText.setSelection(item.sectionEditText.getText().length());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_provider_note_section, container, false);
	}

	/**
	 * A signed note wires nothing. Per-view flags are reset because the fragment instance can
	 * outlive its view. The note comes from three sources: appointments fetch the saved note; a
	 * template not produced by import loads template sections; anything else fetches the note.
	 * Medications, E/M codes, component data, system settings and smart phrases are loaded
	 * alongside.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (AppData.getInstance().isNoteSigned) {
			return;
		}
		EncounterUtil.encounterId = mEncounterId;
		mAQuery = new AQuery(getAct(), view);
		mErrorSocketView = view.findViewById(R.id.socket_error_textView);
		mErrorSocketView.setOnClickListener(v -> {
			showToast("Unable to connect with acmecare realtime server due to unstable network connectivity. Please check your internet connection and try again.");
		});
		mSocketErrorTopTv = view.findViewById(R.id.socket_error_top_textView);
		((ViewGroup) mAQuery.id(R.id.root).getView()).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

		isFirstTimeLoaded = false;
		mNuanceSynced = false;
		mIsDestroyed = false;
		mIsScrolling = false;
		mIsSetAdapter = false;
		mIsProcessProblems = false;

		setTopButtonsLayout();
		setTopDataCount();

		mDataLinearLayout = getLinearLayout(R.id.customLL, mAQuery);
		if (!EncClinicalModel.getInstance().isValidApproveMed()) {
			EncounterUtil.getInstance().loadEncClinicalData(getAct(), getPatPid(), ClinicalDataKey.MED, EncounterUtil.encounterId, false, () -> {
				if (EncClinicalModel.getInstance().isValidApproveMed()) {
					handleMedSection();
				}
			});
		} else {
			handleMedSection();
		}

		if (isValidProInfo() && EncounterUtil.isFromAppointment(mNavigationDirection)) {
			getRespectiveProviderNote(false);
		} else if (isValidProInfo() && (mProviderInfo.mEncTemplate != null && !mProviderInfo.isFromImportData)) {
			loadTemplateSections();
		} else {
			getRespectiveProviderNote(false);
		}

		mSelectedTopItem = -1;
		mIsPreviewFlow = false;

		if (!GlobalACLModel.getInstance().isValidClinicalAssessmentView()) {
			mAQuery.id(R.id.provider_note_clinical_assessment).invisible();
		}
		if (!EnmCodesModel.getInstance().isValidData()) {
			mEncounterService.getENMCodes("provider", getPatPid(), mEncounterId, new CallBack(this, "enmCodesCallback"), true);
		}

		if (isValidAct() && mSelectedPatient != null) {
			ComponentDataLoadingUtil.getInstance().loadComponentData(getAct(), getPatPid());
		}

		if (isValidEncData()) {
			EncounterUtil.getInstance().performSystemService(getAct(), mProviderInfo.encounterData.providerId, DateTimeUtil.getDays(mSelectedPatient.getPatientDoB()), mSelectedPatient.getGender().toLowerCase(), null);
		}
		SmartPhraseUtil.getInstance().loadPhrases(getAct(), false, false, null);

		// The preview is pushed first and the save follows with no dialog. Because the save sets
		// isCallBackSaveService, its reply does not push a second preview.
		mAQuery.id(R.id.previewFabBtn).clicked(v -> {
			mIsPreviewFlow = true;
			isCallBackSaveService = false;
			EncounterBillUtil.getInstance().setProviderInfo(null);
			invokePreviewFragment();
			performSaveService(false, false, NONE);
		});
		setSocketListeners();
		if (AppData.getInstance().isPediatricDevHist()) {
			showView(mAQuery, R.id.provider_note_dev_milestones);
		}
		if (mSelectedPatient != null && mSelectedPatient.isFemale()) {
			showView(mAQuery, R.id.provider_note_w_wellness);
		}
	}

	/**
	 * NONE when the encounter data is absent, so requests built from it get an empty patient id
	 * rather than failing.
	 */
	@Override
	protected String getPatPid() {
		if (mProviderInfo.encounterData != null) {
			return mProviderInfo.encounterData.pid;
		}
		return NONE;
	}

	private boolean isValidEncData() {
		return mProviderInfo.encounterData != null;
	}

	private boolean isValidProInfo() {
		return mProviderInfo != null;
	}

	/**
	 * Posted so the meds list and the medications label rows are rebuilt on the UI thread after
	 * the clinical data callback.
	 */
	private void handleMedSection() {
		mUiHandler.post(() -> {
			mNoteSectionMeds = EncClinicalModel.getInstance().getValidSectionMeds();
			setViewAfterFetchingProblems("medications");
		});
	}

	/**
	 * Stores the codes, and on a valid reply retitles the menu items through
	 * setOptionMenuESuperBill.
	 */
	public void enmCodesCallback(Object callie, Object json) {
		EnmCodesModel.getInstance().setList((EnmCodesModel) json);
		if (ServiceUtil.isValidCode(EnmCodesModel.getInstance().response.code)) {
			setOptionMenuESuperBill();
		}
	}

	/**
	 * Marks the provider info as a draft preview coming from the note sections before pushing the
	 * preview.
	 */
	private void invokePreviewFragment() {
		mProviderInfo.mDirection = "providerDraftPreview";
		mProviderInfo.isFromNoteSection = true;
		KeyBoardUtil.hideKeyboardView(mDataLinearLayout);
		pushScreen(ProviderNotePreviewFragment.newInstance(mNavigationDirection, mEncounterId, NONE, mProviderInfo));
	}

	/**
	 * Cached parse data is reused unless the call comes from a socket broadcast or an edited
	 * encounter. Only then does the method avoid the network and just render the sections and
	 * badges. Otherwise a single fetch is allowed in flight.
	 */
	private void getRespectiveProviderNote(boolean isFromBroadCast) {
		if (ParseDataListModel.getInstance().isValidData() && !isFromBroadCast && !EncounterUtil.mIsFromEditEncounter) {
			setSectionIfEmpty();
			updateTopBoxes(false);
		} else {
			if (!mIsGetNoteCalling) {
				mIsGetNoteCalling = true;
				mEncounterService.getProviderNoteById(mEncounterId, new CallBack(this, "getNoteCallBack"), true);
			}
		}
	}

	/**
	 * Stores the pregnancy flag on a valid reply. When the encounter is not open, a caution dialog
	 * shows the access message and leaves the screen on dismiss; any exception while reading that
	 * message is ignored. The prenatal boxes are then refreshed and the reply continues through
	 * processNoteCallBack.
	 */
	public void getNoteCallBack(Object callie, Object json) {
		ParseDataListModel pdl = (ParseDataListModel) json;
		if (ServiceUtil.isValidCode(pdl.response.code) && pdl.response.data != null) {
			EncounterUtil.pragnencyCase = pdl.response.data.isPregCase;
		}
		try {
			if (pdl.response.data == null || pdl.response.data.encounterData == null || !pdl.response.data.encounterData.isOpenNote()) {
				DialogUtil.showInfoHtmlDialog(
						getAct(),
						"Caution!",
						pdl.response.data.encounterData.confidentAccess.authorizedMsg,
						i -> {
							onCustomBackPress();
						}
				);
			}
		} catch (Exception ignored) {
		}
		updatePrenatalExam();
		mIsGetNoteCalling = false;
		mIsFromGetNote = true;
		processNoteCallBack(callie, json);
	}

	/**
	 * Nothing is saved for a signed note, or while the section list request is in flight.
	 * Returning from the problems screen rebuilds the labels first. Field text is copied into the
	 * model before the request, and only one save is in flight at a time. slug names the component
	 * the user just came back from, if any.
	 */
	private void performSaveService(boolean isShowDialog, boolean isFromTimer, String slug) {
		if (AppData.getInstance().isNoteSigned) {
			return;
		}
		if (mSecServiceCalled) {
			return;
		}
		if (isProbClicked()) {
			updatedProblem();
		}
		if (!isCallBackSaveService) {

			isVoiceExtractMedLinked();
			isCallBackSaveService = true;
			saveDataToSectionModel();

			Logger.log("performSaveService slug: " + slug);

			mEncounterService.performSaveProviderNote(mEncounterId, getPatPid(), true, slug, isShowDialog, isFromTimer, false, new CallBack(this, "performNoteSaveCallBack"));
		}
	}

	/**
	 * Copies each field's text into its holder and the same-slug model section, along with form
	 * JSON and form id. Label and xlu are overwritten only when non-empty, so a blank holder value
	 * does not erase the model's.
	 */
	private void saveDataToSectionModel() {
		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				item.data.text = TextUtils.getValidText(item.sectionEditText.getText().toString());
				if (NoteSectionListModel.getInstance().isValidData()) {
					for (ProviderNoteSection sectionItem : getNoteSectionData()) {
						if (item.data.slug.equalsIgnoreCase(sectionItem.slug)) {
							sectionItem.text = item.data.text;
							sectionItem.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(item.data.noteJson);
							sectionItem.noteFormId = item.data.noteFormId;
							if (TextUtils.isValidValues(item.data.noteLabel)) {
								sectionItem.noteLabel = item.data.noteLabel;
							}
							if (TextUtils.isValidValues(item.data.xlu)) {
								sectionItem.xlu = item.data.xlu;
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The reply is stored and the preview listener notified before the destroyed check, so the
	 * preview still updates after this view is gone. The bill flow, then pending top-box
	 * navigation, each end handling early. Otherwise badges refresh, a return from problems is
	 * processed, and for non-automatic saves a status of "0" toasts and may push the preview while
	 * other statuses go to handleLockEncounter. Status and message are read from
	 * ProviderNoteSignModel.
	 */
	public void performNoteSaveCallBack(Object callie, Object json) {
		Logger.log("performNoteSaveCallBack");

		ParseDataListModel.getInstance().setList((ParseDataListModel) json);
		if (EncounterUtil.isBackPressed) {
			EncounterUtil.encounterId = mEncounterId;
		}
		if (mPreviewUpdateListener != null) {
			mPreviewUpdateListener.performDone();
		}
		if (mIsDestroyed) {
			return;
		}

		if (mIsCreateESuperBillFlow) {
			mIsCreateESuperBillFlow = false;

			// The 300 ms delay, then codes from sections, saved forms and preview JSON are saved
			// as calculated codes, and only after that save does the bill get created.
			mUiHandler.postDelayed(() -> {
				ServiceProgressDialog.showProgressHud(getAct());
				populateCptFromNote();
				EncounterBillUtil.getInstance().performSaveCptService(getAct(), mEncounterId, "calculated_codes", false,
						()->EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), mEncounterId, getPatPid(), null, false)
				);
			},300);
			return;
		}

		if (mSelectedTopItem != -1) {
			ServiceProgressDialog.dismissDialog();
			setTopBoxNavigation(true);
			return;
		}


		updateTopBoxes(isFromPastEnc());
		handleClickedProcess();

		if (!mIsAutoSaved) {
			String messageStr = NONE + ProviderNoteSignModel.getInstance().response.message;
			String status = NONE + ProviderNoteSignModel.getInstance().response.code;
			if (status.equalsIgnoreCase("0")) {
				showToast(messageStr);
				Logger.log("performNoteSaveCallBack successfully ::" + isCallBackSaveService);
				if (!isCallBackSaveService) {
					mProviderInfo.isFromNoteSection = true;
					pushScreen(ProviderNotePreviewFragment.newInstance(mNavigationDirection, mEncounterId, ProviderNoteSignModel.getInstance().response.data.preview, mProviderInfo));
				}
			} else {
				handleLockEncounter(status, messageStr);
			}
		}
		isCallBackSaveService = false;
		mIsAutoSaved = false;
		if (mIsMappMedLinked) {
			mIsMappMedLinked = false;
			EncounterUtil.getInstance().loadEncClinicalData(getAct(), getPatPid(), ClinicalDataKey.MED, EncounterUtil.encounterId, false, () -> {
				if (EncClinicalModel.getInstance().isValidApproveMed()) {
					handleMedSection();
				}
			});
		}
	}

	/**
	 * When returning from the medications screen, any checked parsed medication sets
	 * mIsMappMedLinked, so the save reply reloads clinical medications.
	 */
	private void isVoiceExtractMedLinked() {
		if (EncounterUtil.lastClickedId == R.id.provider_note_med && ParseDataListModel.getInstance().isValidMedications()) {
			for (ERXMedication med : ParseDataListModel.getInstance().response.data.medications) {
				if (med.isChecked) {
					mIsMappMedLinked = true;
					break;
				}
			}
		}
	}

	/**
	 * After the problems screen, runs navigation in non-click mode to process the complaint,
	 * assessment and plan sections, then clears both ids. In every other case it only dismisses
	 * the progress dialog 200 ms later.
	 */
	private void handleClickedProcess() {
		if (EncounterUtil.lastClickedId != -1 && isProbClicked()) {
			mSelectedTopItem = EncounterUtil.lastClickedId;
			setTopBoxNavigation(false);
			EncounterUtil.lastClickedId = -1;
			Logger.log("handleClickedProcess -1");
			mSelectedTopItem = -1;
		} else {
			mUiHandler.postDelayed(ServiceProgressDialog::dismissDialog, 200);
		}
	}

	/**
	 * For "-10" and "-12", OK pops back and opens the note preview ("-12" first switches the
	 * direction to the delete preview) and Cancel leaves. "-11" shows information and leaves on
	 * dismiss. Other statuses toast unless ServiceUtil.inValidPsychoCode matches.
	 */
	private void handleLockEncounter(String status, String messageStr) {
		if (status.equalsIgnoreCase("-10") || status.equalsIgnoreCase("-12")) {
			DialogUtil.showCustomConformationDialog(getAct(), "OK", DialogUtil.CANCEL, "Alert!", messageStr, i -> {
				if (i == DialogUtil.CONFIRM_YES) {
					if (status.equalsIgnoreCase("-12")) {
						mProviderInfo.mDirection = "providerDeletePreview";
					}
					popupBack();
					EncounterUtil.getInstance().performPreview(getAct(), mNavigationDirection, mProviderInfo.encounterData, mProviderInfo, null, true);
				} else if (i == DialogUtil.DENY) {
					onCustomBackPress();
				}
			});
		} else if (status.equalsIgnoreCase("-11")) {
			DialogUtil.showInformationDialog(getAct(), "Alert!", messageStr, i -> {
				onCustomBackPress();
			});
		} else {
			if (!ServiceUtil.inValidPsychoCode(status)) {
				showToast(messageStr);
			}
		}
	}

	/**
	 * Saves fields to the model, then schedules processing for every field whose slug matches one
	 * of the keys. The first match runs at once and each later one after 3000 ms; the delay does
	 * not grow. For keys complaints, assessment and plan all present, that is 0, 3000 and 3000 ms.
	 * With no match, a changed selected field sends the first field, and an unchanged one sends an
	 * empty placeholder section named after the first key.
	 */
	private void performProcessRequest(String... mKeys) {
		saveDataToSectionModel();
		if (isValidFields()) {

			boolean isFound = false;
			int delay = 0;
			for (ItemViewHolder item : editTextArrayList) {
				for (String key : mKeys) {
					if (item.data != null && TextUtils.isValidValues(item.data.slug) && item.data.slug.equalsIgnoreCase(key)) {

						processSection(item.data, delay);
						delay = 3000;

						isFound = true;
					}
				}
			}
			if (!isFound && isDataChanged()) {
				processSection(editTextArrayList.get(0).data, delay);
			} else if (!isFound) {
				ProviderNoteSection item = new ProviderNoteSection();
				item.slug = mKeys[0];
				item.title = mKeys[0];
				item.noteLabel = NONE;
				item.text = NONE;
				processSection(item, delay);
			}
		}
	}

	/**
	 * Posted on mLocalUiHandler, so onDestroyView cancels any delayed runs.
	 */
	private void processSection(ProviderNoteSection item, int delay) {
		mLocalUiHandler.postDelayed(() -> processNote(EncounterUtil.getNoteSectionList(item), false, NONE, null), delay);
	}

	/**
	 * The badge starts at "0" and hidden. This click listener only hides the keyboard;
	 * setDataCount later installs topLayoutClickListener on the same layout, which replaces it.
	 */
	private void setTopBoxText(int res_id, String text, int drawable) {
		LinearLayout include_layout = getLinearLayout(res_id, mAQuery);
		((TextView) include_layout.findViewById(R.id.NoteTopItemTv)).setText(text);
		((TextView) include_layout.findViewById(R.id.NoteTopItemTv)).setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);

		mAQuery.id((TextView) include_layout.findViewById(R.id.noteBadgeTextView)).text("0").invisible();

		include_layout.setOnClickListener(v -> {
			if (mIsKeyboardShown) {
				KeyBoardUtil.hideKeyboardView(v);
			}
		});
	}

	/**
	 * After the 800 ms TimerDelayUtil delay, on the UI thread, badges recount when parse data is
	 * valid. mIsAutoChanged is raised so the refresh cannot trigger auto-processing, and is then
	 * cleared a second later. Problem labels are skipped while an import is pending.
	 */
	private void updateTopBoxes(boolean isFromPastEnc) {
		TimerDelayUtil.getInstance().startProcess(800, () -> {
			mUiHandler.post(() -> {
				if (ParseDataListModel.getInstance().isValidData()) {
					setTopDataCount();
					mIsAutoChanged = true;
					if (!isFromPastEnc) {
						updatedProblem();
					}
					changeAutoChange();
				}
			});
		});
	}

	/**
	 * Rebuilds the problem and medication labels for all five slugs, including both assessment
	 * spellings, then refreshes socket lock states 200 ms later.
	 */
	private void updatedProblem() {
		mUiHandler.post(() -> {
			setViewAfterFetchingProblems(ASSESSMENT_SLUG);
			setViewAfterFetchingProblems(ASSESSMENTS_SLUG);
			setViewAfterFetchingProblems(ASSESSMENT_AND_PLAN_SLUG);
			setViewAfterFetchingProblems(PLAN_SLUG);
			setViewAfterFetchingProblems("medications");
		});
		updateLockItems(null);
	}

	/**
	 * Does nothing while an import is pending or no sections exist. Otherwise it clears the
	 * section's label views and noteLabel and rebuilds them: medication rows for medications, or
	 * problem labels for the others. The resulting HTML becomes the section's noteLabel.
	 */
	private void setViewAfterFetchingProblems(String slug) {

		if (isFromPastEnc() || !NoteSectionListModel.getInstance().isValidData()) {
			return;
		}
		ItemViewHolder item = getItemViewHolder(slug);
		if (item == null) {
			return;
		}
		item.sectionLabelLayout.removeAllViews();
		item.data.noteLabel = NONE;

		if (!slug.equalsIgnoreCase("medications")) {
			StringBuilder mBuilder = new StringBuilder();
			if (ParseDataListModel.getInstance().isValidActiveProblems()) {
				EncounterUtil.setActiveProblemInExtract();
				mBuilder = updateNoteLabel(ParseDataListModel.getInstance().response.data.clinicalData.activeProblems, slug, item, item.data, mBuilder);
			}
			item.data.noteLabel = mBuilder.toString();
		} else {
			populateMedSection(item);
		}
	}

	/**
	 * Returns the first holder whose slug matches, ignoring case, or null when none does or the
	 * list is unset.
	 */
	private ItemViewHolder getItemViewHolder(String slug) {
		if (isValidFields()) {
			for (ItemViewHolder data : editTextArrayList) {
				if (data.data.slug.equalsIgnoreCase(slug)) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Adds a row with a remove button for each medication, and shows "Unlink All" only when there
	 * are at least two. Both actions do nothing on a section locked by another user. After
	 * confirmation they update the parse model, remove the views and save only the medications
	 * component.
	 */
	private void populateMedSection(ItemViewHolder item) {
		if (ListUtil.isValidList(mNoteSectionMeds)) {
			if (!ListUtil.isSizeOne(mNoteSectionMeds)) {
				showViews(item.rightTextView);
				item.rightTextView.setOnClickListener(v -> {
					if (isSecLocked(item.data.slug)) {
						return;
					}
					DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete all medications?", false, i -> {
						if (DialogUtil.isAccept(i)) {
							ParseDataListModel.getInstance().removeAllMeds();
							item.sectionLabelLayout.removeAllViews();
							goneViews(item.rightTextView);
							performSaveComponent("medications", true);
						}
					});

				});
			}
			for (ERXMedication data : mNoteSectionMeds) {
				TextView labelTv = EncounterUtil.getNewLabelTv(getAct(), true);
				if (labelTv == null) {
					continue;
				}
				labelTv.setText(getHtmlText(data.getNoteSectionText()));
				LinearLayout subLayout = getLinearLayout(true, 0);
				subLayout.addView(labelTv);
				ImageView imageView = getRemoveImgV();
				subLayout.addView(imageView);

				imageView.setOnClickListener(v -> {
					if (isSecLocked(item.data.slug)) {
						return;
					}
					DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this medication?", false, i -> {
						if (DialogUtil.isAccept(i)) {
							ParseDataListModel.getInstance().removeMedId(data.id);
							item.sectionLabelLayout.removeView(subLayout);
							performSaveComponent("medications", false);
						}
					});
				});
				item.sectionLabelLayout.addView(subLayout);
			}
		}
	}

	private Spanned getHtmlText(String noteSectionText) {
		return TextUtils.fromHtml(noteSectionText);
	}

	/**
	 * Builds labels from active problems, skipping deleted and duplicate ones. Assessment and
	 * combined sections show every problem with its assessment, plus unlink, sort (two or more
	 * problems), per-problem delete and tap-to-edit. Plan shows only problems with a plan, and any
	 * other slug clears its label. The returned HTML joins entries with <br>: code A1 titled
	 * Asthma with assessment "stable" gives bold "A1 - Asthma", then Constants.COLON and a space,
	 * then "stable"; an empty assessment drops the colon.
	 */
	private StringBuilder updateNoteLabel(ArrayList<ProblemData> activeProb, String slug, ItemViewHolder item, ProviderNoteSection data, StringBuilder mBuilder) {
		if (assessAndPlanCombine(slug)) {
			showViews(item.rightTextView);
			item.rightTextView.setOnClickListener(v -> {
				if (isSecLocked(item.data.slug)) {
					return;
				}
				DialogUtil.showConformationDialog(getAct(), "Alert!", "Are you sure you want to Unlink all problems?", i -> {
					if (DialogUtil.isAccept(i)) {
						goneViews(item.rightTextView, item.sectionLabelLayout);
						item.sectionLabelLayout.removeAllViews();
						performSaveComponent("health_conditions", true);
					}
				});
			});

			if (activeProb.size() > 1) {
				showViews(item.rightSortImgV);
				item.rightSortImgV.setOnClickListener(v -> {
					if (isSecLocked(item.data.slug)) {
						return;
					}
					ProviderNoteUtil.getInstance().performDragDropSorting(getAct(), activeProb, () -> {
						setViewAfterFetchingProblems(item.data.slug);
						performSaveComponent("health_conditions", false);
					});
				});
			}

		}
		for (ProblemData prob : activeProb) {
			if (prob.isDeleted || prob.isDuplicate) {
				continue;
			}
			if (!assessAndPlanCombine(slug) && (!slug.equalsIgnoreCase(PLAN_SLUG) || !TextUtils.isValidValues(prob.plan))) {
				item.data.noteLabel = NONE;
				data.noteLabel = NONE;
				continue;
			}
			if (mBuilder.length() != 0) {
				mBuilder.append("<br>");
			}
			String temp = assessAndPlanCombine(slug) ? prob.assessment : prob.plan;
			temp = TextUtils.getValidText(temp);
			temp = getBoldTitle(prob, temp.isEmpty()) + temp;

			TextView labelTv = EncounterUtil.getNewLabelTv(getAct(), true);
			if (labelTv == null) {
				continue;
			}
			labelTv.setText(getHtmlText(temp));
			mBuilder.append(temp);

			LinearLayout mainLayout = getLinearLayout(false, 0);
			LinearLayout subLayout = getLinearLayout(true, 0);
			subLayout.addView(labelTv);

			if (assessAndPlanCombine(slug)) {
				ImageView imageView = getCrossImgV();
				subLayout.addView(imageView);
				imageView.setOnClickListener(v -> {
					if (isSecLocked(item.data.slug)) {
						return;
					}
					ParseDataListModel.getInstance().removeProbId(prob.code);
					item.sectionLabelLayout.removeView(mainLayout);
					performSaveComponent("health_conditions", false);
					if (!ParseDataListModel.getInstance().isValidActiveProblems()) {
						goneViews(item.rightTextView);
					}
				});
			}
			mainLayout.addView(subLayout);

			if (assessAndPlanCombine(slug)) {
				labelTv.setOnClickListener(v -> {
					if (isSecLocked(item.data.slug)) {
						return;
					}
					setAllDeSelected();
					item.data.isSelected = true;
					// Tapping a problem locks both this section and the problems component for
					// other users. The assessment editor gets a clone of the problem; its done
					// listener saves health_conditions and releases both locks.
					getSoIns().lockSec(mEncounterId, item.data.slug, item.data.text, false, false);
					getSoIns().lockSec(mEncounterId, AppHint.PN_PROBLEMS_SLUG, NONE, false, true);
					ProblemAssessmentFragment assessmentFragment = ProblemAssessmentFragment.getInstance(prob.clone());
					pushScreen(assessmentFragment);
					assessmentFragment.setCommentDoneListener(s -> {
						performSaveComponent("health_conditions", false);
						getSoIns().unLockSec(mEncounterId, item.data.slug, item.data.text, false);
						getSoIns().unLockSec(mEncounterId, AppHint.PN_PROBLEMS_SLUG, NONE, true);
					});
				});
			}
			item.sectionLabelLayout.addView(mainLayout);
		}
		return mBuilder;
	}

	private boolean isSecLocked(String slug) {
		return getSoIns().isCompLocked(slug, false);
	}

	/**
	 * True for the sections that carry the interactive problem list: assessment and the combined
	 * assessment-and-plan slug.
	 */
	private boolean assessAndPlanCombine(String slug) {
		return slug.equalsIgnoreCase(ASSESSMENT_SLUG) || slug.equalsIgnoreCase(ASSESSMENT_AND_PLAN_SLUG);
	}

	private ImageView getRemoveImgV() {
		ImageView imageView = new ImageView(getAct());
		imageView.setBackgroundResource(R.drawable.round_red_bg);
		imageView.setImageResource(R.drawable.cross_white);
		return imageView;
	}

	private ImageView getCrossImgV() {
		ImageView imageView = new ImageView(getAct());
		imageView.setImageResource(R.drawable.ic_delete_icon);
		return imageView;
	}

	/**
	 * Saves only the named component through updateComponent. The callback object is held in
	 * mCallBack until componentSaveCallBack clears it.
	 */
	private void performSaveComponent(String slug, boolean isLoading) {
		mCallBack = new CallBack(this, "componentSaveCallBack");
		mEncounterService.updateComponent(mEncounterId, slug, isLoading, mCallBack);
	}

	public void componentSaveCallBack(Object callie, Object json) {
		GeneralModel.getInstance().setList((GeneralModel) json);
		mCallBack = null;
	}

	private LinearLayout getLinearLayout(boolean isHorizontal, float weight) {
		LinearLayout linearLayout = new LinearLayout(getAct());
		linearLayout.setLayoutParams(CaseUtil.getDefaultLayoutParams(weight));
		linearLayout.setOrientation(isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		return linearLayout;
	}

	/**
	 * The colon after the title is added only when text follows, so an entry with an empty
	 * assessment or plan ends at the title.
	 */
	private String getBoldTitle(ProblemData data, boolean isEmpty) {
		return "<b>" + data.code + " - " + data.title + (isEmpty ? NONE : Constants.COLON + " ") + "</b>";
	}

	/**
	 * The badge reads "mapped/size" only when some but not all items are mapped, and just the size
	 * otherwise. Vitals collapse to 1, and labs add the ACOG count. It is green only when every
	 * item checked by getAllRecordMapped is mapped. For 5 medications with 3 matched the badge is
	 * "3/5" in red; with all 5 matched it is "5" in green; with none matched, "5" in red. A size
	 * of 0 hides it.
	 */
	private void setDataCount(int res_id, ArrayList<?> list) {
		LinearLayout include_layout = getLinearLayout(res_id, mAQuery);
		int size = ListUtil.getListCount(list);
		if (res_id == R.id.provider_note_vital && size > 0) {
			size = 1;
		}
		if (res_id == R.id.provider_note_labs) {
			size += ParseDataListModel.getInstance().getAcogListcount();
		}
		TextView badgeTv = ((TextView) include_layout.findViewById(R.id.noteBadgeTextView));
		int mapCount = getMappedCount(list);
		badgeTv.setText((mapCount > 0 && mapCount != size ? NONE + mapCount + "/" : NONE) + size);

		if (size == 0) {
			badgeTv.setVisibility(View.INVISIBLE);
		} else {
			boolean isAllMatched = getAllRecordMapped(list);
			badgeTv.setVisibility(View.VISIBLE);
			badgeTv.setBackgroundResource(isAllMatched ? R.drawable.provider_note_badge_green : R.drawable.provider_note_badge_red);
		}
		mAQuery.id(include_layout).clicked(topLayoutClickListener);
	}

	/**
	 * Counts matched medications and problems or allergies with a code; other item types add
	 * nothing.
	 */
	private int getMappedCount(ArrayList<?> list) {
		int total = 0;
		if (ListUtil.isValidList(list)) {
			for (Object o : list) {
				if (o instanceof ERXMedication && ((ERXMedication) o).dsMatched) {
					total++;
				} else if (o instanceof ProblemData && TextUtils.isValidValues(((ProblemData) o).code)) {
					total++;
				} else if (o instanceof PatientAllergy && TextUtils.isValidValues(((PatientAllergy) o).code)) {
					total++;
				}
			}
		}
		return total;
	}

	/**
	 * Counts the vital categories present, then collapses any non-zero count to 1 for the vitals
	 * box. For example, blood pressure and pulse alone give size 2, so the badge shows "1" in red.
	 * An absent model hides the badge.
	 */
	private void setDataCountForVitals(int res_id, NoteVitalsModel vitalsModel) {
		LinearLayout include_layout = getLinearLayout(res_id, mAQuery);
		int size = (vitalsModel != null ? (ListUtil.isValidList(vitalsModel.bloodPressure) ? 1 : 0) +
				(ListUtil.isValidList(vitalsModel.bodyTemperature) ? 1 : 0) +
				(ListUtil.isValidList(vitalsModel.oxygenSaturation) ? 1 : 0) +
				(ListUtil.isValidList(vitalsModel.bloodSugar) ? 1 : 0) +
				(ListUtil.isValidList(vitalsModel.pulse) ? 1 : 0) +
				(ListUtil.isValidList(vitalsModel.respiration) ? 1 : 0) +
				(VitalsUtil.isValidItem(vitalsModel.weight) ? 1 : 0) +
				(VitalsUtil.isValidItem(vitalsModel.height) ? 1 : 0) +
				(VitalsUtil.isValidItem(vitalsModel.waist) ? 1 : 0) +
				(VitalsUtil.isValidItem(vitalsModel.headCircumference) ? 1 : 0) : 0);

		if (res_id == R.id.provider_note_vital && size > 0) {
			size = 1;
		}
		TextView badgeTv = ((TextView) include_layout.findViewById(R.id.noteBadgeTextView));
		badgeTv.setText(NONE + size);
		if (size == 0) {
			badgeTv.setVisibility(View.INVISIBLE);
		} else {
			badgeTv.setVisibility(View.VISIBLE);
			badgeTv.setBackgroundResource(R.drawable.provider_note_badge_red);
		}
		mAQuery.id(include_layout).clicked(topLayoutClickListener);
	}


	/**
	 * False for an empty or null list and for lists of other types. Otherwise it stops at the
	 * first unmapped medication, problem or allergy, so true means every checked item is mapped.
	 */
	private boolean getAllRecordMapped(ArrayList<?> list) {

		boolean isMapped = false;
		if (ListUtil.isValidList(list)) {
			for (Object o : list) {
				if (o instanceof ERXMedication) {
					isMapped = getMedIsMapped((ERXMedication) o);
					if (!isMapped) {
						break;
					}
				} else if (o instanceof ProblemData) {
					isMapped = getProbIsMapped((ProblemData) o);
					if (!isMapped) {
						break;
					}
				} else if (o instanceof PatientAllergy) {
					isMapped = getAllergiesIsMapped((PatientAllergy) o);
					if (!isMapped) {
						break;
					}
				}
			}
		}

		return isMapped;
	}

	private boolean getAllergiesIsMapped(PatientAllergy p) {
		return TextUtils.isValidValues(p.code);
	}

	private boolean getProbIsMapped(ProblemData p) {
		return TextUtils.isValidValues(p.code);
	}

	private boolean getMedIsMapped(ERXMedication m) {
		return m.dsMatched;
	}

	/**
	 * Runs once per view. With provider info present, the section list is requested unless this is
	 * an appointment with encounter data, the saved note is fetched regardless, and the method
	 * returns. The cached-or-request path below is reached only when provider info is null.
	 */
	private void loadTemplateSections() {

		if (!mIsSetAdapter) {
			mIsSetAdapter = true;
			if (isValidProInfo()) {
				Logger.log("loadTemplateSections :: from appointment");
				if (!(isValidProInfo() && mProviderInfo.encounterData != null && EncounterUtil.isFromAppointment(mNavigationDirection))) {
					performNoteSectionService();
				}
				getRespectiveProviderNote(false);
				return;
			}

			if (NoteSectionListModel.getInstance().isValidData()) {
				Logger.log("setSectionAdapter 1");
				setSectionAdapter();
			} else {
				performNoteSectionService();
			}
		}
	}

	/**
	 * Requests sections only when a template exists and no sections are cached. mSecServiceCalled
	 * keeps a single request in flight; noteSectionCallBack clears it.
	 */
	private void performNoteSectionService() {

		if (isValidProInfo() && mProviderInfo.mEncTemplate != null && !NoteSectionListModel.getInstance().isValidData()) {
			if (mSecServiceCalled) {
				return;
			}

			mSecServiceCalled = true;
			mEncounterService.getProviderSections(mEncounterId, new CallBack(this, "noteSectionCallBack"), true);
		}
	}

	/**
	 * Ignored after the view is destroyed. A "0" status with sections renders them, and any other
	 * status goes to handleLockEncounter. The in-flight flag is cleared last, whatever the
	 * outcome.
	 */
	public void noteSectionCallBack(Object callie, Object json) {
		if (mIsDestroyed) {
			return;
		}

		NoteSectionListModel.getInstance().setList((NoteSectionListModel) json);
		String status = NONE + NoteSectionListModel.getInstance().response.code;
		if (status.equalsIgnoreCase("0")) {
			if (NoteSectionListModel.getInstance().isValidData()) {
				Logger.log("setSectionAdapter 2");
				setSectionAdapter();
			}
		} else {
			handleLockEncounter(status, NONE + NoteSectionListModel.getInstance().response.message);
		}
		mSecServiceCalled = false;
	}

	/**
	 * If section views already exist, their text is rewritten in place with mIsChangeText raised,
	 * and the selected index is kept and restored. Otherwise every view is rebuilt. Both paths
	 * then rebuild problem labels. mIsAutoChanged is raised at the start and cleared a second
	 * later, so focus lost during the refill does not start processing.
	 */
	private void setSectionAdapter() {
		mIsAutoChanged = true;
		if (isValidDataLinearLayout() && isValidFields() && NoteSectionListModel.getInstance().isValidData()) {
			mIsChangeText = true;
			int position = getSelectedIndex();
			mUiHandler.post(() -> {
				if (isValidFields()) {
					for (ItemViewHolder item : editTextArrayList) {
						for (ProviderNoteSection section : getNoteSectionData()) {
							if (isEqualStr(item.data.slug, section.slug)) {
								populateDataToField(item, section, false);
								break;
							}
						}
					}
				}
				updatedProblem();
				mIsChangeText = false;
			});
			setSelection(position);
		} else {
			mUiHandler.post(() -> {
				populateViews();
				updatedProblem();
			});
		}
		changeAutoChange();
	}

	/**
	 * Returning from the problems screen selects the first assessment or combined section, so
	 * focus goes back there. The layout and holder list are cleared and rebuilt from the model
	 * sections in order. The selection is then restored and the voice controller resynced. With no
	 * sections, the voice controller is closed instead.
	 */
	private synchronized void populateViews() {
		if (NoteSectionListModel.getInstance().isValidData()) {
			if (isProbClicked()) {
				setAllDeSelected();
				if (isValidFields()) {
					for (ItemViewHolder item : editTextArrayList) {
						if (isEqualStr(item.data.slug, ASSESSMENT_SLUG) || isEqualStr(item.data.slug, ASSESSMENT_AND_PLAN_SLUG)) {
							item.data.isSelected = true;
							break;
						}
					}
				}
			}
			int position = getSelectedIndex();
			if (isValidDataLinearLayout()) {
				mDataLinearLayout.removeAllViews();
			}
			if (isValidFields()) {
				editTextArrayList.clear();
			}

			if (editTextArrayList == null) {
				editTextArrayList = new CopyOnWriteArrayList<>();
			}
			for (ProviderNoteSection data : getNoteSectionData()) {
				populateNewSectionView(data);
			}
			setSelection(position);
			invokeNuance();
		} else {
			closeNuance();
		}
	}

	/**
	 * Waits 300 ms so rebuilt fields are laid out. Only an index above zero whose field is not
	 * already focused gets the caret, and its isSelected is then cleared. Exceptions, such as an
	 * index no longer in range after a rebuild, are ignored.
	 */
	private void setSelection(int position) {

		mUiHandler.postDelayed(() -> {
			if (isValidFields() && position > 0) {
				try {
					Logger.log("setSelection :: " + editTextArrayList.get(position).data.slug);
					if (isValidFields() && !editTextArrayList.get(position).sectionEditText.hasFocus()) {
						TextUtils.setFieldSelection(editTextArrayList.get(position).sectionEditText);
						editTextArrayList.get(position).data.isSelected = false;
						Logger.log("setSelection :: inside");
					}


				} catch (Exception ignored) {
				}
			}
			Logger.log("setSelection for Scroll");

		}, 300);
	}

	private boolean isValidDataLinearLayout() {
		return mDataLinearLayout != null && mDataLinearLayout.getChildCount() > 0;
	}

	private void changeAutoChange() {
		TimerDelayUtil.getInstance().startProcess(1000, () -> mIsAutoChanged = false);
	}

	/**
	 * Schedules one voice-controller synchronize 200 ms later so newly created fields are
	 * registered. Nothing is scheduled for a signed note or with no fields, or while a sync is
	 * already pending.
	 */
	private synchronized void invokeNuance() {
		if (AppData.getInstance().isNoteSigned) {
			return;
		}
		if (isValidFields()) {
			if (!mNuanceSynced) {
				mNuanceSynced = true;
				mLocalUiHandler.postDelayed(() -> {
					try {
						if (mVuiController != null) {
							mVuiController.synchronize();
						}
						mNuanceSynced = false;
					} catch (Exception ex) {
						Logger.logException(ex);
					}
				}, 200);
			}
		}
	}

	/**
	 * Index of the first selected holder, or -1 when none is selected or there are no fields.
	 */
	private int getSelectedIndex() {
		if (isValidFields()) {
			int i = 0;
			for (ItemViewHolder items : editTextArrayList) {
				if (items.data.isSelected) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	private TextView getNoteTitleTv(String title, int colorId, int textSizeSp) {
		TextView sectionView = new TextView(getAct());
		sectionView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		sectionView.setText(TextUtils.makeFirstLetterCapitals(title));
		sectionView.setTextColor(ContextCompat.getColor(getAct(), colorId));
		sectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		sectionView.setPadding(5, 5, 5, 0);
		return sectionView;
	}

	/**
	 * Sections without a title are skipped, and the field id is the title's hash code. The title
	 * row holds the lock icon, a weight-1 spacer that pushes the controls right, "Unlink All" and
	 * sort for assessment, combined and medications, then the menu dots. Stored text is formatted,
	 * newlines become <br>, and it is parsed as HTML. Each field is registered with the voice
	 * controller under its title.
	 */
	private void populateNewSectionView(final ProviderNoteSection data) {
		if (isNotValidAct() || data == null || !isTextValid(data.title)) {
			return;
		}
		int id = data.title.hashCode();
		final ItemViewHolder viewHolder = new ItemViewHolder();
		LinearLayout mainLL = getLinearLayout(false, 0);
		ImageView locImgV = new ImageView(getAct());
		locImgV.setImageResource(R.drawable.ic_enc_lock);
		locImgV.setPadding(10, 10, 10, 10);
		viewHolder.secLocTv = locImgV;
		viewHolder.secLocTv.setVisibility(View.GONE);

		LinearLayout titleLL = getLinearLayout(true, 0);
		titleLL.setGravity(Gravity.CENTER_VERTICAL);

		TextView titleTv = getNoteTitleTv(data.title, com.zaltero.sdk.R.color.black, 18);
		titleLL.addView(titleTv);
		titleLL.addView(locImgV);
		TextView emptyTv = new TextView(getAct());
		emptyTv.setLayoutParams(CaseUtil.getDefaultLayoutParams(1.0f));
		titleLL.addView(emptyTv);

		viewHolder.sectionTitleTV = titleTv;

		if (isEqualStr(data.slug, ASSESSMENT_SLUG) || isEqualStr(data.slug, ASSESSMENT_AND_PLAN_SLUG) || isEqualStr(data.slug, "medications")) {
			TextView removeAllTv = new TextView(getAct());
			removeAllTv.setText("Unlink All");
			removeAllTv.setTextColor(ContextCompat.getColor(getAct(), R.color.blue_link));
			removeAllTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			removeAllTv.setPadding(5, 5, 5, 0);
			removeAllTv.setVisibility(View.GONE);
			titleLL.addView(removeAllTv);
			viewHolder.rightTextView = removeAllTv;

			ImageView sortImgV = new ImageView(getAct());
			sortImgV.setVisibility(View.GONE);
			sortImgV.setImageResource(R.drawable.ic_sort_cyan);
			sortImgV.setPadding(10, 0, 10, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			sortImgV.setLayoutParams(params);
			titleLL.addView(sortImgV);
			viewHolder.rightSortImgV = sortImgV;
		}
		mainLL.addView(titleLL);

		ImageView threeDot = (ImageView) getLayoutInflater().inflate(R.layout.img_form_builder_layout, null);
		threeDot.setImageResource(R.drawable.ic_three_dot);
		titleLL.addView(threeDot);

		LinearLayout subLL = getLinearLayout(false, 0);
		mainLL.addView(subLL);
		viewHolder.threeDotImgV = threeDot;

		subLL.setOnClickListener(v -> {
			removeEditTextFocus();
		});
		viewHolder.sectionLabelLayout = subLL;

		EditText sectionEditText = new EditText(getAct());
		sectionEditText.setMinimumHeight(mMinHeight);
		sectionEditText.setId(id);
		String text = TextUtils.getFormatText(data.text);
		text = text.replace(Constants.NEW_LINE, "<br>");
		sectionEditText.setText(TextUtils.fromHtml(text));
		EncounterUtil.updateViewProperty(getAct(), sectionEditText);
		sectionEditText.setLayoutParams(EncounterUtil.getParams());
		mainLL.addView(sectionEditText);
		viewHolder.sectionEditText = sectionEditText;

		if (mVuiController != null) {
			mVuiController.setConceptName(sectionEditText, data.title);
		}

		mDataLinearLayout.addView(mainLL);
		viewHolder.layout = mainLL;
		viewHolder.data = data;
		editTextArrayList.add(viewHolder);
		sectionEditText.setTag(data);
		sectionEditText.setShowSoftInputOnFocus(false); // keep the soft keyboard from opening on focus

		sectionEditText.addTextChangedListener(new InputTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				Logger.log("afterTextChanged :: " + viewHolder.data.slug);
				// Any real difference from the model text ends the refill guard, so the edit is
				// handled below.
				if (!TextUtils.areTwoStringEqual(viewHolder.data.text, NONE + s.toString())) {
					mIsChangeText = false;
				}
				String slug = viewHolder.data.slug;
				// Writes during an import, a refill, a section locked by someone else or an
				// unselected section are ignored unless the field has focus. A real edit selects
				// only this section, stores the text and sends a lock carrying the text to other
				// users.
				if (isFromPastEnc() || mIsChangeText || NoteStateModel.getInstance().isSecLog(slug) || !viewHolder.data.isSelected) {
					Logger.log("afterTextChanged :: Text not changed");
					if (!viewHolder.sectionEditText.isFocused()) {
						return;
					}
				}
				setAllDeSelected();
				viewHolder.data.isSelected = true;
				viewHolder.data.text = s.toString();
				getSoIns().lockSec(mEncounterId, slug, viewHolder.data.text, true, false);
			}
		});

		// The tag is the same section object as viewHolder.data. Losing focus deselects it,
		// releases the lock with the final text, records it as the pending slug and starts
		// auto-processing; mIsAutoChanged is cleared afterwards, so that check still sees the old
		// value. Gaining focus outside a refill selects the section and locks it, unless it is
		// locked or disabled.
		sectionEditText.setOnFocusChangeListener((v, hasFocus) -> {
			ProviderNoteSection clonedData = (ProviderNoteSection) v.getTag();
			if (!hasFocus) {
				clonedData.isSelected = false;
				getSoIns().unLockSec(mEncounterId, clonedData.slug, clonedData.text, false);
				mPendingSlug = clonedData.slug;
				performAutoProcess();
			}

			String slug = clonedData.slug;
			if (NoteStateModel.getInstance().isSecLog(slug) || !v.isEnabled()) {
				return;
			}
			if (hasFocus && !mIsChangeText) {
				setAllDeSelected();
				clonedData.isSelected = true;
				getSoIns().lockSec(mEncounterId, clonedData.slug, clonedData.text, false, false);
			}
			if (!hasFocus) {
				mIsAutoChanged = false;
			}
		});


		// Locked sections ignore the tap. The section is locked when the menu opens. The
		// AtomicBoolean records whether an item was chosen: dismissing with no choice releases the
		// lock, while the smart phrase and dynamic form paths release it when they finish.
		viewHolder.threeDotImgV.setOnClickListener(view -> {
			AtomicBoolean ab = new AtomicBoolean(false);

			if (isSecLocked(data.slug)) {
				return;
			}


			if (!viewHolder.sectionEditText.hasFocus()) {
				viewHolder.sectionEditText.setSelection(viewHolder.sectionEditText.getText().length());
			}
			PopupMenu popup = new PopupMenu(getAct(), threeDot);

			popup.getMenu().add(getStr(R.string.dynamic_forms));
			popup.getMenu().add("Smart Phrase");

			getSoIns().lockSec(mEncounterId, data.slug, data.text, false, false);

			popup.setOnMenuItemClickListener(item -> {
				ab.set(true);
				if (isEqualStr(item.getTitle().toString(), "Smart Phrase")) {
					invokeSmartPhrase(data);
				} else {
					openDynamicFormListing(data);
				}
				return true;

			});

			popup.setOnDismissListener(menu -> {
				if (!ab.getAndSet(false)) {
					getSoIns().unLockSec(mEncounterId, data.slug, data.text, false);
				}
			});
			popup.show(); //showing popup menu

		});
	}

	/**
	 * When a phrase is chosen, it is appended to the section text, the lock is released with the
	 * new text, the field is overwritten, and the section is sent for processing.
	 */
	private void invokeSmartPhrase(final ProviderNoteSection data) {
		SmartPhraseFragment smartPhraseFragment = SmartPhraseFragment.newInstance();
		smartPhraseFragment.setOnDoneListener(s -> {
			mUiHandler.post(() -> {
				data.text = data.text + s;
				getSoIns().unLockSec(mEncounterId, data.slug, data.text, false);
				if (isValidFields()) {
					for (ItemViewHolder holder : editTextArrayList) {
						if (isEqualStr(holder.data.slug, data.slug)) {
							holder.sectionEditText.setText(data.text);
							break;
						}
					}
				}
				processNote(EncounterUtil.getNoteSectionList(data), false, NONE, null);
			});

		});
		pushScreen(smartPhraseFragment);
	}

	/**
	 * Passing null, as the top menu does, leaves the listener to find the target section from the
	 * form data or the current selection.
	 */
	private void openDynamicFormListing(ProviderNoteSection data) {
		DynamicFormsUtil.getInstance().showDynamicFormListDialog(getAct(), mSelectedPatient.getPatientAgeInDays(), data, mDynamicFormDataListener);
	}

	/**
	 * Releases the section lock, then picks the target slug: the section the form was opened from,
	 * else the first form item that names a note section. That field gets the form text and is
	 * processed. With no slug, the form goes into the selected section after 300 ms, if one is
	 * selected.
	 */
	private final DynamicFormSaveDataListener mDynamicFormDataListener = (secSlug, model) -> {
		getSoIns().unLockSec(mEncounterId, secSlug, NONE, false);
		if (model != null) {
			String slug = NONE;
			if (TextUtils.isValidValues(secSlug)) {
				slug = secSlug;
			} else if (ListUtil.isValidList(model.jsonData)) {
				for (DynamicFormJsonDataModel jsonData : model.jsonData) {
					if (TextUtils.isValidValues(jsonData.noteSection)) {
						slug = jsonData.noteSection;
						break;
					}
				}
			}
			if (isTextValid(slug)) {
				mIsScrolling = false;
				if (isValidFields()) {
					for (ItemViewHolder dataItemViewHolder : editTextArrayList) {
						if (isEqualStr(dataItemViewHolder.data.slug, slug)) {
							populateDynamicFormDataInSection(model, dataItemViewHolder);
							break;
						}
					}
				}
				performProcessRequest(secSlug);
			} else {
				mUiHandler.postDelayed(() -> {
					try {
						int position = getSelectedIndex();
						if (isValidFields() && position >= 0 && ListUtil.isValidList(editTextArrayList) && position < editTextArrayList.size()) {
							ItemViewHolder data = editTextArrayList.get(position);
							populateDynamicFormDataInSection(model, data);
						}
					} catch (Exception ignored) {
					}

				}, 300);
			}
		}
	};

	/**
	 * Restarts the one-shot timer with zero delay, so CustomTimerTask runs hitProcessService on
	 * the Timer thread. Nothing is restarted during programmatic refills.
	 */
	private void performAutoProcess() {
		if (!mIsAutoChanged) {
			removeProcess();
			startProcess(0);
		}
	}

	/**
	 * Keeps at most one section selected; callers clear all before marking the one being edited.
	 */
	private void setAllDeSelected() {
		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				item.data.isSelected = false;
			}
		}
	}

	private boolean isValidFields() {
		return ListUtil.isValidList(editTextArrayList);
	}

	/**
	 * Returns a clone of the section matching mPendingSlug and consumes the slug, so each focus
	 * loss is processed once. Null when nothing matches; exceptions are ignored.
	 */
	private ProviderNoteSection getSelectedItemData() {
		try {
			if (isValidFields()) {
				for (ItemViewHolder item : editTextArrayList) {
					if (isEqualStr(item.data.slug, mPendingSlug)) {
						mPendingSlug = NONE;
						return item.data.clone();
					}
				}
			}
		} catch (Exception ignored) {
		}

		return null;
	}

	private ItemViewHolder getSelectedItemVData() {
		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				if (item.data.isSelected) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * With a pending section and no request in flight, it sends that section and cancels the
	 * timer. If a request is already in flight, it queues the work through mIsPendingProcess. With
	 * no pending section, only a timer-driven call cancels the timer.
	 */
	private void hitProcessService(boolean isAuto) {
		ProviderNoteSection note = getSelectedItemData();
		if (note != null) {
			if (!mIsAlreadyCalling) {
				mIsAlreadyCalling = true;
				mIsPendingProcess = false;
				processNote(EncounterUtil.getNoteSectionList(note), false, NONE, null);
				removeProcess();
			} else {
				mIsPendingProcess = true;
			}
		} else if (isAuto) {
			removeProcess();
		}
	}

	/**
	 * Replies go to processNoteCallBack unless a different callback is given, as the past
	 * encounter import does.
	 */
	private void processNote(ArrayList<ProviderNoteSection> list, boolean isShowDialog, String pEnc, CallBack callBack) {
		mEncounterService.performProcessNote(list, mEncounterId, callBack == null ? new CallBack(this, "processNoteCallBack") : callBack, isShowDialog, pEnc);
	}

	/**
	 * Does nothing while a timer exists, so only one processing run is ever scheduled; exceptions
	 * are logged.
	 */
	private void startProcess(int time) {
		try {
			if (mTimer == null) {
				mTimer = new Timer();
				TimerTask task = new CustomTimerTask();
				mTimer.schedule(task, time);
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	private void removeProcess() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * The preview refresh and static id run even after destruction; a destroyed view only clears
	 * its in-flight flags. A valid "0" reply is announced over the socket unless it came from
	 * getNote or from socket data (null callie). It fills sections once, refreshes badges, header
	 * and meds, and fetches changed previews; other statuses go to handleLockEncounter. Then
	 * queued or unsaved work is processed again, a pending preview save is sent, and the progress
	 * dialog is dismissed unless problems processing keeps it once.
	 */
	public void processNoteCallBack(Object callie, Object json) {
		if (mIsPreviewFlow) {
			updatePreview();
		}
		if (EncounterUtil.isBackPressed) {
			EncounterUtil.encounterId = mEncounterId;
		}
		if (mIsDestroyed) {
			mIsAlreadyCalling = false;
			mIsPendingProcess = false;
			return;
		}
		ParseDataListModel model = (ParseDataListModel) json;
		ParseDataListModel.getInstance().setList(model);
		String status = NONE + ParseDataListModel.getInstance().response.code;
		if (status.equalsIgnoreCase("0") && ParseDataListModel.getInstance().isValidData()) {
			if (callie != null && !mIsFromGetNote) {
				getSoIns().performProcessNote(mEncounterId);
			}
			mIsFromGetNote = false;
			if (!isFirstTimeLoaded) {
				isFirstTimeLoaded = true;
				setSectionIfEmpty();
			}
			if (isPatPreg()) {
				setTopDataCount();
			}
			updateTopBoxes(isFromPastEnc());
			if (ParseDataListModel.getInstance().isValidEncData()) {
				if (EncounterUtil.mIsFromEditEncounter) {
					EncounterUtil.mIsFromEditEncounter = false;
					// The returned date is converted from "yyyy-MM-dd HH:mm" to "MM/dd/yyyy
					// HH:mm", the format updateTopTitleBar and the vitals date fill read from
					// mProviderInfo.dateTime.
					mProviderInfo.dateTime = Util.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", ParseDataListModel.getInstance().response.data.encounterData.date);
					mProviderInfo.mEncTypeTitle = ParseDataListModel.getInstance().response.data.encounterData.encounterTypeTitle;
					mProviderInfo.mProviderName = ParseDataListModel.getInstance().response.data.encounterData.providerName;
					updateTopTitleBar();
				}
				handleMedSection();
			}
			loadSectionPreview();
		} else {
			handleLockEncounter(status, NONE + ParseDataListModel.getInstance().response.message);
		}
		mIsAlreadyCalling = false;
		mProviderInfo.isFromImportData = false;
		if (mIsPendingProcess || isDataChanged()) {
			saveDataToSectionModel();
			hitProcessService(false);
		}
		if (mIsPreviewPending) {
			mIsPreviewPending = false;
			performSaveService(false, true, NONE);
		}

		if (!mIsProcessProblems) {
			mUiHandler.postDelayed(ServiceProgressDialog::dismissDialog, 200);
		} else {
			mIsProcessProblems = false;
		}
	}

	/**
	 * Fetches preview HTML only for the comma-joined slugs the server reported as updated.
	 */
	private void loadSectionPreview() {
		String slugs = ParseDataListModel.getInstance().response.data.updatedSections;
		if (isTextValid(slugs)) {
			EncounterServices noteService = new EncounterServices(getAct());
			noteService.getNoteSegmentPreview(mProviderInfo.encounterData.encounter, slugs, new CallBack(this, "noteSegmentPreviewCallBack"), false);
		}
	}

	/**
	 * Merges the first segment in the reply into the static preview list, replacing the html of
	 * the same slug or appending it when absent.
	 */
	public void noteSegmentPreviewCallBack(Object callie, Object json) {
		PreviewSegmentModel.getInstance().setList((PreviewSegmentModel) json);
		String status = NONE + PreviewSegmentModel.getInstance().response.code;
		if (status.equalsIgnoreCase("0") && PreviewSegmentModel.getInstance().isValidPreSections() && ParseDataListModel.isValidPreSections()) {
			ArrayList<PreviewSection> affectedSections = PreviewSegmentModel.getInstance().response.data.previewSegments;
			PreviewSection replaceSection = affectedSections.get(0);
			boolean isNotPresent = true;
			for (PreviewSection noteData : ParseDataListModel.previewSegments) {
				if (isEqualStr(noteData.slug, replaceSection.slug)) {
					noteData.html = replaceSection.html;
					isNotPresent = false;
					break;
				}
			}
			if (isNotPresent) {
				ParseDataListModel.previewSegments.add(replaceSection);
			}
		}
	}

	private void setSectionIfEmpty() {
		updateNotesFromParseData();
		Logger.log("setSectionAdapter 3");
		setSectionAdapter();
	}

	/**
	 * Only when the section model is empty and the parse reply has notes, the model is initialised
	 * if needed and filled with clones of those notes. Any exception is logged.
	 */
	private void updateNotesFromParseData() {
		try {
			if ((getNoteSectionData() == null || getNoteSectionData().isEmpty()) && ParseDataListModel.getInstance().isValidNotes()) {
				if (!NoteSectionListModel.getInstance().isValidData()) {
					NoteSectionListModel.getInstance().initData();
				}
				Logger.log("alex working 2");
				getNoteSectionData().clear();
				for (ProviderNoteSection data : ParseDataListModel.getInstance().response.data.notes) {
					getNoteSectionData().add(data.clone());
				}
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * Nothing runs for a signed note. It updates headers, loads template sections once and
	 * refreshes badges. It creates the voice controller and marks the next save as automatic. It
	 * refetches after an encounter edit, copies bill status back from EncounterBillUtil and
	 * releases the component lock taken before navigating. When returning from a component, it
	 * saves with that component's slug. Socket listeners and the broadcast receiver are then
	 * installed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (AppData.getInstance().isNoteSigned) {
			return;
		}

		if (EncounterUtil.isFromAppointment(mNavigationDirection) || EncounterUtil.isFromPendingNote(mNavigationDirection)) {
			setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient), AppData.getInstance().getPatientSubTitle(mSelectedPatient), false);
			setHeaderImage(false, getPatPid());
		}

		updateTopTitleBar();
		loadTemplateSections();

		updateTopBoxes(true);

		if (!AppData.getInstance().isNoteSigned) {

			mVuiController = NuanceUtil.getInstance().initWithVuiController(getActivity());
		}
		mIsAutoSaved = true;
		isCallBackSaveService = false;


		if (EncounterUtil.mIsFromEditEncounter) {
			getRespectiveProviderNote(false);
		}

		if (EncounterBillUtil.getInstance().getProviderInfo() != null && EncounterBillUtil.getInstance().getProviderInfo().encounterData != null) {
			mProviderInfo.encounterData.isGeneratedEsuperBill = EncounterBillUtil.getInstance().getProviderInfo().encounterData.isGeneratedEsuperBill;
			mProviderInfo.encounterData.eSuperBillStatus = EncounterBillUtil.getInstance().getProviderInfo().encounterData.eSuperBillStatus;
			mProviderInfo.isBillGenerated = mProviderInfo.encounterData.isGeneratedEsuperBill;
			mProviderInfo.eSuperBillStatus = mProviderInfo.encounterData.eSuperBillStatus;

			setOptionMenuESuperBill();
		}
		mUiHandler.postDelayed(() -> NavToolBar.getInstance().hideTopMenuButton(), 200);

		ERXUtils.getInstance().checkDoseSpotAvailability(getAct(), getPatPid());

		if (TextUtils.isTextValid(SocketUtil.mComponentLock)) {
			getSoIns().unLockSec(mEncounterId, SocketUtil.mComponentLock, NONE, true);
			SocketUtil.mComponentLock = NONE;
		}
		String slug = EncounterUtil.getSlugForComponents(EncounterUtil.lastClickedId);
		VitalsUtil.getInstance().updateList = false;
		if (TextUtils.isTextValid(slug)) {
			if (EncounterUtil.lastClickedId == R.id.provider_note_vital) {
				VitalsUtil.getInstance().updateList = true;
			}
			// Coming back from problems clears the problem model and keeps an uncancellable dialog
			// up until the save reply's navigation dismisses it.
			if (isProbClicked()) {
				ProblemDataModel.getInstance().onClearData();
				ServiceProgressDialog.showDialogNotCancelable(getAct());
			}
			if (EncounterUtil.lastClickedId == R.id.provider_note_allergies) {
				ComponentDataLoadingUtil.getInstance().setAllergiesDataLoaded(false);
			}
			// isFromTimer is false only when returning from medications.
			performSaveService(false, EncounterUtil.lastClickedId != R.id.provider_note_med, slug);
		}
		updatePrenatalExam();
		setSocketListeners();

		LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mBroadcastReceiver, "PinCodeScreen_Action", "PrefConnectedAction",
				"PrefDisconnectedAction", "PrefConnectedErrorAction");
	}

	/**
	 * Posted to the UI thread and applied only while this screen is on top. The top banner is
	 * brought to the front when shown so other views cannot cover it.
	 */
	private void updateErrorView(boolean isError) {
		mUiHandler.post(() -> {
			if (isFragOnTop()) {
				if (mErrorSocketView != null) {
					mErrorSocketView.setVisibility(isError ? View.VISIBLE : View.GONE);
					if (mSocketErrorTopTv != null) {
						mSocketErrorTopTv.setVisibility(isError ? View.VISIBLE : View.GONE);
						if (isError) {
							mSocketErrorTopTv.bringToFront();
						}
					}
				}
			}
		});
	}

	/**
	 * Installed after an 800 ms delay. Lock state changes refresh the lock views and clear the
	 * error banner. Process events carry server JSON into updateLockItems. A sign or delete of
	 * this encounter leaves the screen. A disconnect clears lock state and resets the views after
	 * 300 ms, and a reconnect reopens the note.
	 */
	private void setSocketListeners() {
		TimerDelayUtil.getInstance().startProcess(800, () -> {
			setSocketErrorListener();
			getSoIns().setNoteStateListener(() -> {
				updateLockItems(null);
				updateErrorView(false);
			});
			getSoIns().setNoteProcessListener(this::updateLockItems);
			getSoIns().setNoteSignListener((o) -> {
				showToast("Note has been signed!");
				if (isFragOnTop() && isEqualStr(mEncounterId, o.toString())) {
					mUiHandler.post(ProviderNoteFragment.this::onCustomBackPress);
				}
			});
			getSoIns().setNoteDelListener((o) -> {
				showToast("Note has been deleted!");
				if (isFragOnTop() && isEqualStr(mEncounterId, o.toString())) {
					mUiHandler.post(ProviderNoteFragment.this::onCustomBackPress);
				}
			});
			getSoIns().setDisconnectListener(() -> {
				NoteStateModel.getInstance().onClearData();
				mUiHandler.postDelayed(() -> {
					resetLockedViews();
					updateTopComponents();
				}, 300);
			});
			getSoIns().setConnectedListener(() -> {
				getSoIns().connectSocket(() -> getSoIns().openNote(mEncounterId));
				updateErrorView(false);
			});
			updateLockItems(null);
			// Two nulls mean reset all locks. For health_conditions, a non-empty array is parsed
			// with Gson into the active problems and the labels are rebuilt; an empty one clears
			// the medications holder's label views. For medications, the comma-separated string is
			// applied as the active meds.
			getSoIns().setNoteUpdateDataListener((data, slug) -> {
				if (data == null && slug == null) {
					resetLockedViews();
					return;
				}
				if (data instanceof JSONArray) {
					if (slug.equals("health_conditions")) {
						try {
							JSONArray array = (JSONArray) data;
							if (array.length() > 0) {
								ArrayList<ProblemData> list = new ArrayList<>(array.length());
								for (int i = 0; i < array.length(); i++) {
									list.add(GsonUtil.getGson().fromJson(array.getJSONObject(i).toString(), ProblemData.class));
								}
								ParseDataListModel.getInstance().setActiveProblem(list);
								updatedProblem();
							} else {
								ItemViewHolder item = getItemViewHolder("medications");
								if (item != null) {
									goneViews(item.rightTextView, item.sectionLabelLayout);
									item.sectionLabelLayout.removeAllViews();
								}
							}
						} catch (Exception ex) {
							Logger.logException(ex);
						}
					}
				} else {
					if (data != null && slug.equals("medications")) {
						try {
							String[] meds = ((String) data).split(Constants.COMMA);
							if (meds.length > 0) {
								ParseDataListModel.getInstance().setActiveMed(meds);
								handleMedSection();
							} else {
								ItemViewHolder item = getItemViewHolder("medications");
								if (item != null) {
									ParseDataListModel.getInstance().removeAllMeds();
									item.sectionLabelLayout.removeAllViews();
									goneViews(item.rightTextView);
									handleMedSection();
								}
							}
						} catch (Exception ex) {
							Logger.logException(ex);
						}
					}
				}
			});
		});
	}

	/**
	 * Works only while on top. After 200 ms, socket JSON is fed through processNoteCallBack with a
	 * null callie so it is not announced back, then section locks are refreshed.
	 */
	private void updateLockItems(Object json) {

		if (isFragOnTop()) {
			mUiHandler.postDelayed(() -> {
				if (json != null) {
					processNoteCallBack(null, json);
				}
				updateLockSections();
			}, 200);
		}
	}

	/**
	 * A section locked elsewhere that is not being edited here shows the lock icon (tapping it
	 * names the holder). It is disabled, dimmed to 0.3 and takes the holder's text. When unlocked,
	 * a visible lock icon is removed and the field restored and unfocused. With no lock states,
	 * every lock is reset. Component dimming and badges are refreshed after.
	 */
	private synchronized void updateLockSections() {
		if (isValidFields() && NoteStateModel.getInstance().isValidSections()) {
			for (ItemViewHolder item : editTextArrayList) {
				for (NoteState state : NoteStateModel.getInstance().getSections()) {
					if (isEqualStr(item.data.slug, state.getId())) {
						if (state.getLocked()) {
							if (!item.data.isSelected && !item.sectionEditText.hasFocus()) {
								Logger.log("Locked Slug :: " + state.getId());
								String lockedBy = state.getLockedByName();
								if (isTextValid(lockedBy)) {
									item.secLocTv.setOnClickListener((click) -> {
										showToast("Section is Locked by " + lockedBy);
									});
								}
								item.secLocTv.setVisibility(View.VISIBLE);
								item.sectionEditText.setEnabled(false);
								item.sectionEditText.setAlpha(0.3f);
							}
						} else {
							Logger.log("UnLocked Slug change :: " + state.getId());
							if (item.secLocTv.getVisibility() == View.VISIBLE) {
								item.secLocTv.setVisibility(View.GONE);
								item.secLocTv.setOnClickListener(null);
								item.sectionEditText.setEnabled(true);
								if (item.sectionEditText.hasFocus()) {
									item.sectionEditText.clearFocus();

								}
								item.sectionEditText.setAlpha(1f);
							}
						}
						if (item.sectionEditText != null && state.getLocked() && !item.data.isSelected && !item.sectionEditText.hasFocus()) {
							item.sectionEditText.setText(state.getText());
						}
					}
				}
			}
		} else {
			resetLockedViews();
		}

		updateTopComponents();
		setTopDataCount();
	}

	/**
	 * Fields that were shown locked are enabled again and their focus listeners removed, so
	 * afterwards they no longer lock, unlock or trigger processing on focus.
	 */
	private void resetLockedViews() {
		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				if (item.secLocTv.getVisibility() == View.VISIBLE) {
					item.secLocTv.setVisibility(View.GONE);
					item.sectionEditText.setEnabled(true);
					item.sectionEditText.setOnFocusChangeListener(null);
					item.layout.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}

	/**
	 * Dims each top component box that another user has locked to half opacity, and restores full
	 * opacity when it is unlocked.
	 */
	private void updateTopComponents() {
		if (NoteStateModel.getInstance().isValidComponent()) {
			for (NoteState state : NoteStateModel.getInstance().getClinicalComponents()) {
				for (PNoteOptionTypes opt : PNoteOptionTypes.values()) {
					if (TextUtils.areTwoStringEqual(opt.getSlug(), state.getId())) {
						if (state.getLocked()) {
							mAQuery.id(opt.getResId()).getView().setAlpha(0.5f);
						} else {
							mAQuery.id(opt.getResId()).getView().setAlpha(1f);
						}
						break;
					}
				}
			}
		}
	}

	private boolean isFragOnTop() {
		return isFragOnTop(ProviderNoteFragment.class.getName());
	}

	/**
	 * Both prenatal boxes are hidden first and shown again only for a female patient in a
	 * pregnancy case.
	 */
	private void updatePrenatalExam() {
		goneView(mAQuery, R.id.provider_prenatal_exam);
		goneView(mAQuery, R.id.patient_edd);
		if (isPatFemale() && EncounterUtil.pragnencyCase) {
			showView(mAQuery, R.id.provider_prenatal_exam);
			showView(mAQuery, R.id.patient_edd);
		}
	}

	private boolean isProbClicked() {
		return EncounterUtil.lastClickedId == R.id.provider_note_problem;
	}

	private boolean isFromPastEnc() {
		return TextUtils.isValidValues(mPastEncounter);
	}

	/**
	 * Copies field text into the model before the screen pauses, so text survives navigating to
	 * component screens.
	 */
	@Override
	public void onPause() {
		saveDataToSectionModel();
		super.onPause();
	}

	/**
	 * Delayed 450 ms; the subtitle shows the formatted encounter time and type, and the provider
	 * name goes on the title bar button.
	 */
	private void updateTopTitleBar() {
		mUiHandler.postDelayed(() -> {
			String title = EncounterUtil.getTopTime(mProviderInfo.dateTime) + " - " + mProviderInfo.mEncTypeTitle;
			setTitleBarBelowText(title);
			setTitleBarBelowButtonText(mProviderInfo.mProviderName, null);
		}, 450);
	}

	/**
	 * Closes the note on the socket, disconnects and drops listeners each time. The static
	 * isBackPressed flag makes the save and pop happen only once. They are posted together so the
	 * final save is requested before the superclass leaves.
	 */
	@Override
	public void onCustomBackPress() {
		getSoIns().closeNote(mEncounterId, false);
		getSoIns().socketDisconnected();
		removeSocketListeners();

		if (!EncounterUtil.isBackPressed) {
			EncounterUtil.isBackPressed = true;
			KeyBoardUtil.hideKeyboardView(getView());
			mUiHandler.post(() -> {
				performSaveService(false, true, NONE);
				super.onCustomBackPress();
			});
			ProblemDataModel.getInstance().onClearData();
			hideTitleBarBelowTv();
		}
	}

	/**
	 * True only when a section is selected and its field text differs from its model text.
	 */
	private boolean isDataChanged() {
		ItemViewHolder item = getSelectedItemVData();
		if (item != null && item.sectionEditText != null) {
			return !isEqualStr(item.sectionEditText.getText() + NONE, item.data.text);
		}
		return false;
	}

	/**
	 * Pending network requests tagged with this screen are cancelled first. With isClicked, the
	 * component screen for mSelectedTopItem opens, and its component is locked and remembered in
	 * SocketUtil.mComponentLock for onStart to release. Without it, as on return from problems,
	 * only the component's section keys are computed and processed. Either way the switch sets
	 * mKeys for the chosen box.
	 */
	private void setTopBoxNavigation(boolean isClicked) {

		DocToMeApplication.getInstance().cancelPendingRequests("ProviderNoteFragment");

		EncounterUtil.encounterId = mEncounterId;
		if (isClicked) {
			if (!ParseDataListModel.getInstance().isValidData()) {
				ParseDataListModel.getInstance().initDataModel();
			}
			EncOpenFormNew.getInstance().resetDefault();
		}

		if (isNotValidAct()) {
			return;
		}

		if (isClicked) {
			String desc = EncounterUtil.getTitleForComponents(EncounterUtil.lastClickedId);
			String small_letter_desc = EncounterUtil.getSlugForComponents(EncounterUtil.lastClickedId);
			EncOpenFormNew.getInstance().setOriginalIds(EncounterUtil.getCheckedIds(desc));
			EncOpenFormNew.getInstanceRefusals().setOriginalIds(EncounterUtil.getCheckedIdsRefusal(desc));
			Logger.log("updated orginal ids Small letter: " + small_letter_desc);
			getSoIns().lockSec(mEncounterId, small_letter_desc, NONE, false, true);
			SocketUtil.mComponentLock = small_letter_desc;
		}
		mIsProcessProblems = false;
		String mKeys = NONE;
		switch (mSelectedTopItem) {

			case R.id.provider_note_health_concern:
				if (isClicked) {
					performClinicalService("Updating Health Concerns", ClinicalDataKey.HEALTH_CONCERNS, () -> {
						EncounterUtil.lastClickedId = R.id.provider_note_health_concern;
						HealthConcernListFragment healthConcernListFragment = HealthConcernListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, mEncounterId);
						BaseActivity.replaceFragmentByTag(getAct(), healthConcernListFragment);
					});
				}
				mKeys = "health_concerns";
				break;

			case R.id.provider_note_dev_milestones:
				if (isClicked) {
					pushScreen(PediatricDevListPnFragment.Companion.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = "pediatric_development";
				break;

			case R.id.provider_note_problem:
				// A selected or present combined section gives "complaints,assessment_and_plan";
				// otherwise "complaints,assessment,plan", and in non-click mode mIsProcessProblems
				// is set true.
				mKeys = isSelectedSectionCombine() || containCombineSec() ? COMPLAINTS_SLUG + Constants.COMMA + ASSESSMENT_AND_PLAN_SLUG : COMPLAINTS_SLUG + Constants.COMMA + ASSESSMENT_SLUG + Constants.COMMA + PLAN_SLUG;
				if (isClicked) {
					if (!ProblemDataModel.getInstance().isValidData()) {
						ServiceProgressDialog.showProgressBar(getAct(), "Updating problems");
						ProblemUtil.getInstance().loadProblemsData(getAct(), getPatPid(), NONE, NONE, false, () -> {
							ServiceProgressDialog.dismissProgressBar();
							invokeParsedProblems();
						});
					} else {
						invokeParsedProblems();
					}
				} else {
					mIsProcessProblems = !mKeys.contains(ASSESSMENT_AND_PLAN_SLUG);
				}
				break;

			case R.id.provider_note_goals:
				if (isClicked) {
					pushScreen(NoteGoalsListFragment.getInstance(EncounterUtil.ADD_PRO_NOTE));
				}
				mKeys = "goals";
				break;

			case R.id.provider_note_referrals:
				if (isClicked) {
					pushScreen(ReferralListFragment.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, false));
				}
				mKeys = "referrals";
				break;

			case R.id.provider_note_med:
				if (isClicked) {
					performClinicalService("Updating medications", ClinicalDataKey.MED, () -> {
						ServiceProgressDialog.dismissProgressBar();
						validateMedication();
					});
				}
				mKeys = "medications";
				break;

			case R.id.provider_note_labs:
				if (isClicked) {
					LabsUtil.clearAllLabModels();
					final LabsPagerFragment labsPagerFragment = LabsPagerFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, mProviderInfo.encounterData.location);
					labsPagerFragment.setRefusalDataPassListener(refusals ->
							ParseDataListModel.getInstance().setLabRefusals((String) refusals));

					BaseActivity.replaceFragmentByTag(getAct(), labsPagerFragment);

					labsPagerFragment.setDataPassListener(data -> {
						if (data instanceof String) {
							ParseDataListModel.getInstance().setLabs((String) data);
						}
					});
				}
				mKeys = "labs";
				break;

			case R.id.provider_note_radiology:
				if (isClicked) {
					RadiologyUtil.clearAllRadiologyModels();
					final RadiologyPagerFragment radiologyPagerFragment = RadiologyPagerFragment.newInstance(false, null, EncounterUtil.DIRECTION_PROVIDER_NOTE);
					radiologyPagerFragment.setRefusalDataPassListener(refusals ->
							ParseDataListModel.getInstance().setRadiologyRefusals((String) refusals));


					BaseActivity.replaceFragmentByTag(getAct(), radiologyPagerFragment);
				}
				mKeys = "radiology";
				break;

			case R.id.provider_note_immunization:
				if (isClicked) {
					pushScreen(ImmunizationListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = "immunization";
				break;

			case R.id.provider_note_screening:
				if (isClicked) {
					pushScreen(DynamicScreeningListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = "pt_screening";
				break;

			case R.id.provider_note_education:
				if (isClicked) {
					CCMEducationModel.getInstance().onClearData();
					CCMEducationListFragment fragment = CCMEducationListFragment.newInstance(false, null, EncounterUtil.DIRECTION_PROVIDER_NOTE);
					BaseActivity.replaceFragmentByTag(getAct(), fragment);
					fragment.setDataPassListener(data -> {
						String educations = (String) data;
						if (educations != null)
							ParseDataListModel.getInstance().setEducations(educations);
					});
				}
				mKeys = "educations";
				break;

			case R.id.provider_note_document:
				if (isClicked) {
					pushScreen(DocumentsListFragment.newInstance(DocumentsUtil.DocumentsType.ACTIVE, mSelectedPatient, EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = AppHint.PN_DOCUMENT_SLUG;
				break;


			case R.id.provider_note_procedure_orders:
				if (isValidAct() && isClicked) {
					ProcedureOrdersPagerFragment procedureOrdersPagerFragment = ProcedureOrdersPagerFragment.newInstance(
							EncounterUtil.DIRECTION_PROVIDER_NOTE);
					procedureOrdersPagerFragment.setRefusalDataPassListener(refusals ->
							ParseDataListModel.getInstance().setProcedureRefusals((String) refusals));

					procedureOrdersPagerFragment.setDataPassListener(data -> {
						isCallBackSaveService = false;
						ParseDataListModel.getInstance().setProcedures((String) data);
					});

					BaseActivity.replaceFragmentByTag(getAct(), procedureOrdersPagerFragment);
				}

				mKeys = "procedures";
				break;

			case R.id.provider_note_letter:
				if (isClicked) {
					BaseActivity.replaceFragment(getAct(), LetterOrdersListFragment.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = AppHint.PN_DOCUMENT_SLUG;
				break;

			case R.id.provider_note_implantable_devices: {
				if (isClicked) {
					pushScreen(NoteDevicesListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = "devices";
				break;
			}
			case R.id.provider_note_w_wellness: {
				if (isClicked) {
					pushScreen(WWellnessListFragment.Companion.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = AppHint.PN_W_WELLNESS_SLUG;
				break;
			}

			case R.id.provider_note_clinical_assessment: {
				if (isClicked) {
					ClinicalAssessmentListModel.getInstance().onClearData();
					ClinicalAssessmentFilterModel.getInstance().onClearData();
					ClinicalAssessmentsListFragment fragment = ClinicalAssessmentsListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE);
					fragment.setDataPassListener(data -> {
						if (data != null && data instanceof String) {
							ParseDataListModel.getInstance().setClinicalAssessments((String) data);
						}
					});

					BaseActivity.replaceFragmentByTag(getAct(), fragment);
				}
				mKeys = "clinical_assessments";
				break;
			}

			case R.id.provider_note_allergies: {
				if (isClicked) {
					pushScreen(AllergiesParentFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = "allergies";
				break;
			}
			case R.id.provider_note_vital: {
				if (isClicked) {
					updateDateTimeFieldsInVitals();
					pushScreen(VitalsListFragment.newInstance(mSelectedPatient, EncounterUtil.DIRECTION_PROVIDER_NOTE, VitalsTypeEnum.PROVIDER_NOTE));
				}
				mKeys = "vital_signs";
				break;
			}
			case R.id.provider_note_appointment: {
				if (isClicked) {
					if (mProviderInfo != null) {
						AppData.getInstance().setProviderNoteInfoObject(mProviderInfo);
					}
					pushScreen(PatAppointFragment.newInstance(PatAppointEnum.FOR_PRO_NOTE));
				}
				mKeys = AppHint.PN_APPOINTMENT_SLUG;
				break;
			}
			case R.id.provider_note_histories: {
				if (isClicked) {
					pushScreen(NoteHistoryFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = "histories";
				break;
			}

			case R.id.provider_prenatal_exam: {
				if (isClicked) {
					NotePrenatalExamListModel.getInstance().onClearData();
					pushScreen(NotePrenatalExamListFragment.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, mEncounterId));
				}
				mKeys = "ob_visits";
				break;
			}
			case R.id.patient_edd: {
				if (isClicked) {
					pushScreen(PatientEddFragment.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
				}
				mKeys = "edd";
				break;
			}
		}

		if (isClicked) {
			mIsAlreadyCalling = false;
			mSelectedTopItem = -1;
		} else {
			// Keys are split on Constants.COMMA, the separator used when building the problem keys
			// above.
			performProcessRequest(mKeys.split(Constants.COMMA));
		}

	}

	/**
	 * True only when the currently selected section is the combined assessment-and-plan one.
	 */
	private boolean isSelectedSectionCombine() {
		return getSelectedItemVData() != null && isEqualStr(getSelectedItemVData().data.slug, ASSESSMENT_AND_PLAN_SLUG);
	}

	private boolean containCombineSec() {
		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				if (isEqualStr(item.data.slug, ASSESSMENT_AND_PLAN_SLUG)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With a medication error status, the message is shown and the list opens only if the user
	 * confirms; otherwise it opens at once.
	 */
	private void validateMedication() {
		if (EncClinicalModel.getInstance().isMedStatusFalse()) {
			DialogUtil.showInformationDialog(getAct(), NONE, EncClinicalModel.getInstance().getMedErrorMsg(), i -> {
				if (i == DialogUtil.CONFIRM_YES) {
					invokeMedication();
				}
			});
			return;
		}
		invokeMedication();
	}

	/**
	 * Records the problems box as last clicked, so onStart and handleClickedProcess treat the
	 * return as a problems return.
	 */
	private void invokeParsedProblems() {
		EncounterUtil.lastClickedId = R.id.provider_note_problem;
		pushScreen(ParsedProblemsListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
	}

	/**
	 * Records the medications box as last clicked, clears cached medication sections and flags
	 * approval before opening the list.
	 */
	private void invokeMedication() {
		EncounterUtil.lastClickedId = R.id.provider_note_med;
		ERXUtils.clearMedSections();
		ERXUtils.isPerformedApprove = true;
		pushScreen(ImportedMedListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
	}

	/**
	 * Prepares parsed vitals for the vitals screen: a temporary id, the encounter date for the
	 * server, and a blood pressure label on each reading. The encounter time is converted from
	 * "MM/dd/yyyy HH:mm" to "MM/dd/yyyy h:mm a" and written into any reading with an empty time
	 * field.
	 */
	private void updateDateTimeFieldsInVitals() {
		if (ParseDataListModel.getInstance().isValidVitals()) {
			String date = (isValidProInfo() && TextUtils.isValidValues(mProviderInfo.dateTime) ? mProviderInfo.dateTime : NONE);
			String uiSelectedDate = DateTimeUtil.getFormattedTime("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", date);
			NoteVitalsModel modelVitals = ParseDataListModel.getInstance().response.data.vitals;
			modelVitals.id = "temp_id";
			modelVitals.dateTime = DateTimeUtil.getServerDateTime(date);

			if (ListUtil.isValidList(modelVitals.bloodPressure)) {
				for (ItemVitalModel data : modelVitals.bloodPressure) {
					data.valueText = getString(R.string.vital_key_bp);
				}
			}

			VitalsUtil.updateTimeInEmptyTimeField(modelVitals.bloodPressure, uiSelectedDate);
			VitalsUtil.updateTimeInEmptyTimeField(modelVitals.bloodSugar, uiSelectedDate);
			VitalsUtil.updateTimeInEmptyTimeField(modelVitals.pulse, uiSelectedDate);
			VitalsUtil.updateTimeInEmptyTimeField(modelVitals.respiration, uiSelectedDate);
			VitalsUtil.updateTimeInEmptyTimeField(modelVitals.bodyTemperature, uiSelectedDate);
			VitalsUtil.updateTimeInEmptyTimeField(modelVitals.oxygenSaturation, uiSelectedDate);
		}
	}

	/**
	 * Cached medication data skips loading; any other key shows a progress bar and loads, and the
	 * listener is expected to dismiss it.
	 */
	private void performClinicalService(String loadMsg, String key, OnLoadSettingListener mListener) {
		if (isEqualStr(key, ClinicalDataKey.MED) && EncClinicalModel.getInstance().isValidMedData()) {
			mListener.onLoadSuccess();
		} else {
			ServiceProgressDialog.showProgressBar(getAct(), loadMsg);
			EncounterUtil.getInstance().loadEncClinicalData(getAct(), getPatPid(), key, EncounterUtil.encounterId, false, mListener);
		}
	}

	/**
	 * Pending local posts are cancelled first, then the destroyed flag makes late service
	 * callbacks return early. Voice, socket listeners, field listeners and the broadcast receiver
	 * are all detached.
	 */
	@Override
	public void onDestroyView() {
		mLocalUiHandler.removeCallbacksAndMessages(null);
		closeNuance();
		mIsDestroyed = true;
		hideTitleBarBelowTv();
		removeSocketListeners();
		removeEditTextListeners();
		LocalBroadcastManager.getInstance(getAct()).unregisterReceiver(mBroadcastReceiver);
		KeyBoardUtil.hideKeyboardView(mDataLinearLayout);
		super.onDestroyView();
	}

	private void removeSocketListeners() {
		getSoIns().removeListeners();
	}

	/**
	 * Nulls both lists, so isValidFields is false afterwards and every loop over the fields does
	 * nothing.
	 */
	private void removeEditTextListeners() {
		if (isValidDataLinearLayout() && isValidFields()) {
			for (ItemViewHolder vh : editTextArrayList) {
				vh.sectionEditText.setOnFocusChangeListener(null);
			}
		}
		editTextArrayList = null;
		mImportedSection = null;
	}

	/**
	 * Collapses the extended top row whenever the keyboard appears, leaving room for the fields.
	 */
	@Override
	public void showHideKeyboard(boolean isVisible) {
		mIsKeyboardShown = isVisible;
		if (isVisible)
			showHideTopExtendedLayout(false);
	}

	private void removeEditTextFocus() {
		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				if (item.sectionEditText.hasFocus()) {
					item.sectionEditText.clearFocus();
				}
			}
		}
	}

	/**
	 * Views for one section plus its data object. When built by populateViews, data is the model's
	 * own section object, which is also stored as the EditText's tag.
	 */
	private static class ItemViewHolder {
		EditText sectionEditText;
		TextView sectionTitleTV;
		LinearLayout layout;
		ImageView secLocTv;
		ProviderNoteSection data;
		LinearLayout sectionLabelLayout;
		TextView rightTextView;
		ImageView rightSortImgV;
		ImageView threeDotImgV;
	}

	/**
	 * Collapses the extended top row and wires show more and show less, which toggle it and clear
	 * field focus. Every top box then gets its title and icon.
	 */
	private void setTopButtonsLayout() {
		goneView(mAQuery, R.id.top_extended_layout);
		mAQuery.id(R.id.tv_pn_show_more).visible().clicked(v -> {
			showHideTopExtendedLayout(true);
			KeyBoardUtil.hideKeyboardView(v);
			removeEditTextFocus();
		});

		mAQuery.id(R.id.tv_pn_show_less).gone().clicked(v -> {
			showHideTopExtendedLayout(false);
			removeEditTextFocus();
		});

		PNoteOptionTypes[] types = PNoteOptionTypes.values();
		for (PNoteOptionTypes type : types) {
			setTopBoxText(type);
		}
	}

	private void showHideTopExtendedLayout(boolean show) {
		if (show) {
			showView(mAQuery, R.id.top_extended_layout, R.id.tv_pn_show_less);
			goneView(mAQuery, R.id.tv_pn_show_more);
		} else {
			showView(mAQuery, R.id.tv_pn_show_more);
			goneView(mAQuery, R.id.top_extended_layout, R.id.tv_pn_show_less);
		}
	}

	private void setTopBoxText(PNoteOptionTypes type) {
		if (type != null) {
			setTopBoxText(type.getResId(), type.getTitle(), type.getIconRes());
		}
	}

	/**
	 * Vitals get a NoteVitalsModel, labs an Integer count, and every other type a list from
	 * PNoteTopLayoutUtil.
	 */
	private void setTopDataCount() {
		PNoteOptionTypes[] types = PNoteOptionTypes.values();
		for (PNoteOptionTypes type : types) {
			if (type.equals(PNoteOptionTypes.VITALS)) {
				setDataCountForVitals(type.getResId(), (NoteVitalsModel) PNoteTopLayoutUtil.getDataListForOptionType(type));
			} else if (type.equals(PNoteOptionTypes.LABS)) {
				setDataCountForLabs(type.getResId(), (Integer) PNoteTopLayoutUtil.getDataListForOptionType(type));
			} else {
				setDataCount(type.getResId(), (ArrayList<?>) PNoteTopLayoutUtil.getDataListForOptionType(type));
			}
		}
	}

	/**
	 * The labs badge shows the count as given, hidden at zero and red otherwise.
	 */
	private void setDataCountForLabs(int res_id, Integer count) {
		LinearLayout include_layout = getLinearLayout(res_id, mAQuery);
		TextView tvCount = ((TextView) include_layout.findViewById(R.id.noteBadgeTextView));
		tvCount.setText(NONE + count);
		if (count == 0) {
			tvCount.setVisibility(View.INVISIBLE);
		} else {
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setBackgroundResource(R.drawable.provider_note_badge_red);
		}
		mAQuery.id(include_layout).clicked(topLayoutClickListener);
	}

	/**
	 * Replaces any form with the same id and puts the new one first, or starts a list with it. The
	 * form becomes the section's form id, and the text is rebuilt as form text on its own line
	 * followed by the manually typed text. The field is then overwritten in replace mode.
	 */
	private void populateDynamicFormDataInSection(DynamicHistoryFormItemModel model, ItemViewHolder data) {
		if (model != null && data != null) {
			try {
				if (ListUtil.isValidList(data.data.noteJson)) {
					data.data.noteJson.removeIf(cloneModel -> TextUtils.areTwoStringEqual(cloneModel.id, model.id));
					data.data.noteJson.add(0, model.clone());
				} else {
					data.data.noteJson = new ArrayList<>();
					data.data.noteJson.add(model.clone());
				}
				data.data.noteFormId = model.id;
				String formData = DynamicFormsUtil.getNoteTextFromItemList(data.data.noteJson);
				String manualData = DynamicFormsUtil.getManualTextExceptFormData(data.data.text);
				data.data.text = Util.appendNewLine(formData) + manualData;
				populateDataToField(data, data.data, false);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Rebuilds the bill's CPT list from scratch. Visit-level codes from section text come first,
	 * then codes with modifiers from forms saved in sections. Last come the screening, dynamic
	 * alert and dynamic history forms in the preview JSON; a parse error there is logged and the
	 * codes already added are kept.
	 */
	private void populateCptFromNote() {
		EncounterBillUtil.getInstance().getCptCodesData().clear();
		for(String code: getESuperBillCptCodesFromSection()){
			EncounterBillUtil.getInstance().addCptCode(code);
		}
		getESuperBillCptCodesFromSavedForms();

		if (ProviderNoteSignModel.getInstance().isValidPreviewJson()) {
			String json = ProviderNoteSignModel.getInstance().response.data.previewJson;
			try {
				JSONObject obj = new JSONObject(json);
				fetchCptAndModifiers(obj, "pt_screening");
				fetchCptAndModifiers(obj, "pt_dynamic_alerts");
				fetchCptAndModifiers(obj, "dynamic_history");
			} catch (Exception ex) {
				Logger.logException(ex);
			}

		}
	}

	/**
	 * Each element of the array under the key must hold a "PatientForm" object. It is parsed with
	 * Gson, and every CPT code in it is added with that form's modifiers.
	 */
	private void fetchCptAndModifiers(JSONObject obj, String key) throws JSONException {
		if (obj.has(key)) {
			JSONArray array = obj.getJSONArray(key);
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject main = array.getJSONObject(i);
					DynamicScreeningFormItemModel model = GsonUtil.getGson().fromJson(main.get("PatientForm").toString(), DynamicScreeningFormItemModel.class);
					if (model != null && ListUtil.isValidList(model.getFormCptList())) {
						for (DynamicFormsCptModel cptModel : model.getFormCptList()) {
							EncounterBillUtil.getInstance().addCptCode(cptModel.cptCode, model.getFormModifiersList());
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the CPT codes and modifier lists of every saved form in every section whose form
	 * characteristics list procedures.
	 */
	private void getESuperBillCptCodesFromSavedForms() {
		if (isValidFields()) {
			for (ItemViewHolder item : editTextArrayList) {
				if (item.data != null && ListUtil.isValidList(item.data.noteJson)) {
					for (DynamicHistoryFormItemModel model : item.data.noteJson) {
						if (model.isValidFormCharacteristics() && model.getFormCharacteristics().isCptListValid()) {
							for (DynamicFormsCptModel cptModel : model.getFormCharacteristics().cptProcedure) {
								EncounterBillUtil.getInstance().addCptCode(cptModel.cptCode,
										model.getFormCharacteristics().modifierList);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Static, so the listener stays set across instances until it is replaced.
	 */
	public static void setPReviewUpdateListener(OnDoneListener listener) {
		mPreviewUpdateListener = listener;
	}

	/**
	 * Runs on the Timer's own thread and processes the section that last lost focus.
	 */
	private class CustomTimerTask extends TimerTask {
		@Override
		public void run() {
			hitProcessService(true);
		}
	}
}
