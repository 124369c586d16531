/*
 * Shows one encounter note as a column of section editors built at runtime, above a grid of top
 * boxes that count and open clinical components such as problems, medications, vitals and labs.
 * Section text takes two server round trips: typing schedules a delayed "process note" request for
 * the selected section, whose reply refreshes the shared ParseDataListModel, the badges and the
 * problem and medication rows; a save copies every field into NoteSectionListModel and posts the
 * whole note, and its callback opens the preview, builds an eSuperBill or opens the clicked
 * component. State is shared through singletons, EncounterUtil statics such as lastClickedId and
 * isBackPressed, and boolean flags that stop requests from overlapping. Sections must be built
 * (setSectionAdapter, populateViews) before saving or processing, because both walk
 * editTextArrayList.
 */
package fragments.encounter.providerNote;

import com.ixnotec.speechanywhere.VuiController;
import activities.BaseActivity;
import activities.DocToMeApplication;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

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
import fragments.Case.CaseUtil;
import fragments.ClinicalAssessments.ClinicalAssessmentsListFragment;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsUtil;
import fragments.ESuperBill.CopayDialogFragment;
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
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.models.ItemVitalModel;
import fragments.Vitals.util.VitalsUtil;
import fragments.dynamicForms.DynamicFormsUtil;
import fragments.dynamicForms.models.DynamicFormJsonDataModel;
import fragments.dynamicForms.models.DynamicFormsCptModel;
import fragments.dynamicScreening.DynamicScreeningListFragment;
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
import fragments.encounter.providerNote.models.EncSystemsDataModel;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.NoteVitalsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.PatientDataModel;
import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.encounter.providerNote.models.ProviderNoteSignModel;
import fragments.encounter.providerNote.prenatalExam.NotePrenatalExamListFragment;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel;
import fragments.encounter.providerNote.smartPhrase.SmartPhraseUtil;
import fragments.encounter.services.EncounterServices;
import fragments.encounter.utils.PNoteOptionTypes;
import fragments.encounter.utils.PNoteTopLayoutUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.inputField.InputTextWatcher;

import models.ClinicalAssessments.ClinicalAssessmentFilterModel;
import models.ClinicalAssessments.ClinicalAssessmentListModel;
import models.GeneralModel;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import pusher.PusherMessage;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.AppParam;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.DirectionUtil;
import util.utilities.ERXUtils;
import util.utilities.FragmentUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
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

public class ProviderNoteSectionFragment extends BaseFragment {

    /**
     * Slugs are compared with ProviderNoteSection.slug, ignoring case; the three titles name
     * sections that populateMissingSection and addMissingSection create when reshaping imported
     * assessment and plan data.
     */
    public static final String COMPLAINTS_SLUG = "complaints";
    public static final String ASSESSMENTS_SLUG = "assessments";
    public static final String ASSESSMENT_SLUG = "assessment";
    public static final String PLANS_SLUG = "plans";
    public static final String PLAN_SLUG = "plan";
    public static final String REVIEW_OF_SYSTEMS = "review_of_systems";
    public static final String PHYSICAL_EXAMINATION = "physical_examination";
    public static final String PROBLEMS_SLUGS = "problems";
    public static final String ASSESSMENT_AND_PLAN_SLUG = "assessment_and_plan";
    public static final String ASSESSMENT_AND_PLAN_TITLE = "Assessment And Plan";
    public static final String ASSESSMENT_TITLE = "Assessment";
    public static final String PLAN_TITLE = "Plan";
    /**
     * Bundle key under which getInstance stores the ProviderInfoModel that onCreate reads back.
     */
    private static final String NOTE_TEMPLATE_KEY = "note_template_key";
    private static final String ENCOUNTER_KEY = "encounterPassKey";
    private ProviderInfoModel mProviderInfo;
    private VuiController mVuiController;
    private LinearLayout mDataLinearLayout;
    private int mBtnSize;
    /**
     * Replaced in onCreate from the ProviderInfoModel and copied into the static
     * EncounterUtil.encounterId before calls that read that static, such as unlocking and clinical
     * data loading.
     */
    private String mEncounterId = NONE;
    /**
     * Minimum height of each section EditText: 10% of the screen height, so a 2000 px tall screen
     * gives 200 px per field.
     */
    private int mMinHeight;
    private EncounterServices mEncounterService;
    /**
     * Lets processNoteCallBack run setSectionIfEmpty only on the first successful reply after the
     * view is created; onViewCreated resets it.
     */
    private boolean isFirstTimeLoaded;
    /**
     * Keeps saves from overlapping: performSaveService sets it when a request goes out, and the
     * default branch of performNoteSaveCallBack clears it. Menu items, top-box clicks and onStart
     * clear it first to force a fresh save. If it is still set when a successful default-branch
     * reply arrives, the preview is not opened.
     */
    private boolean isCallBackSaveService = false;
    /**
     * Set while getProviderNoteById is in flight, so getRespectiveProviderNote sends no second
     * request; getNoteCallBack clears it.
     */
    private boolean mIsGetNoteCalling = false;
    /**
     * Set while a per-section process request is in flight; hitProcessService then marks
     * mIsPendingProcess instead of sending another request.
     */
    private boolean mIsAlreadyCalling = false;
    /**
     * Set in onStart, so the save that runs on return from a component screen neither toasts nor
     * opens the preview; cleared after the default callback branch.
     */
    private boolean mIsAutoSaved = false;
    /**
     * Records a process request that could not go out because one was in flight;
     * processNoteCallBack sends it once the reply arrives.
     */
    private boolean mIsPendingProcess = false;
    /**
     * Set when a top-box click first has to process unsaved edits; processNoteCallBack then starts
     * the save that leads to navigation.
     */
    private boolean mIsPreviewPending = false;
    /**
     * One-shot delay timer for section processing; null when nothing is scheduled. startProcess
     * schedules only when it is null, so removeProcess must run first to restart the delay.
     */
    private Timer mTimer = null;
    /**
     * One holder per rendered section, in display order. Copy-on-write, so the Timer thread that
     * runs hitProcessService can iterate it while the UI thread rebuilds it. Set to null in
     * onDestroyView.
     */
    private CopyOnWriteArrayList<ItemViewHolder> editTextArrayList;
    /**
     * Set while fields are filled from server data; performAutoProcess ignores edits while it is
     * true. It is cleared a second later by changeAutoChange, or when a field loses focus.
     */
    private boolean mIsAutoChanged = false;
    /**
     * Set by the Preview menu item; the save callback then processes every section and opens the
     * preview, and processNoteCallBack keeps broadcasting preview refreshes.
     */
    private boolean mIsPreviewFlow = false;
    /**
     * Set by the create-bill menu item; the next save callback collects CPT codes and creates the
     * bill, then clears it.
     */
    private boolean mIsCreateESuperBillFlow = false;
    /**
     * View id of the top box whose click started a save; -1 means none. topLayoutClickListener
     * ignores clicks while it is not -1, and setTopBoxNavigation reads it to pick the component.
     */
    private int mSelectedTopItem = -1;
    private boolean mIsKeyboardShown = false;
    /**
     * A main-looper handler kept apart from mUiHandler, so that onDestroyView can drop just the
     * delayed section-processing and speech-sync tasks posted here.
     */
    private final Handler mLocalUiHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a speech-controller sync is scheduled, so only one sync is queued at a time.
     */
    private boolean mNuanceSynced = false;
    /**
     * True while the template-section request is pending; performSaveService also refuses to save
     * during that time.
     */
    private boolean mSecServiceCalled = false;
    /**
     * True while setSectionAdapter rewrites existing fields; the text watcher and focus listener
     * then skip selection and auto-processing.
     */
    private boolean mIsChangeText = false;
    /**
     * Approved medications shown as removable rows under the medications section, taken from
     * EncClinicalModel in handleMedSection.
     */
    private ArrayList<ERXMedication> mNoteSectionMeds;
    /**
     * populateDataToField writes only while this is false and sets it on entry. The import path
     * and the dynamic-form listener clear it before calling populateDataToField, and so does
     * onViewCreated.
     */
    private boolean mIsScrolling = false;
    /**
     * Makes loadTemplateSections run its body once per created view; onViewCreated resets it.
     */
    private boolean mIsSetAdapter = false;
    /**
     * Closes this note when its encounter is unlocked for the selected patient
     **/
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (AppParam.isIntentActExist(intent, Constants.APP_UNLOCK_ENC_ACTION) && intent.hasExtra("encounter")) {
                PusherMessage.LockEnc lockEnc = (PusherMessage.LockEnc) intent.getSerializableExtra("encounter");

                // Acts only when the pushed unlock names both this patient and this encounter,
                // compared without case.
                if (lockEnc != null && mSelectedPatient != null
                        && TextUtils.isValidValues(mEncounterId)
                        && lockEnc.pid.equalsIgnoreCase
                        (mSelectedPatient.pid) && lockEnc.encounter.equalsIgnoreCase(mEncounterId)) {
                    // With the app screen lock up, nothing is popped now and
                    // EncounterUtil.isPopPending is left set instead.
                    if (!DocToMeApplication.prefs.getScreenLocked()) {
                        // Open dialogs and the copay dialog are dismissed before the back stack is
                        // popped by this fragment's class name.
                        DialogUtil.cancelDialog();
                        FragmentUtil.dismissDialogFragment((BaseFragment) ProviderNoteSectionFragment.this, CopayDialogFragment.class.getName());
                        Util.popupWithPassingFragment(getAct(), ProviderNoteSectionFragment.class.getName());
                    } else {
                        EncounterUtil.isPopPending = true;
                    }
                }

            }
        }

    };
    /**
     * Set by setTopBoxNavigation(false) for problems when the note has no combined section;
     * processNoteCallBack then leaves the progress dialog up once and clears the flag.
     */
    private boolean mIsProcessProblems = false;
    /**
     * Provider chosen in the assign dialog; reset to null when the search field's cross is tapped.
     */
    private ProviderSearchModel mAssignToPro = null;
    private String mNavigationDirection;
    private MenuItem mMenuCreateBill;
    /**
     * Sections chosen for import from a past encounter, extended by populateMissingSection;
     * cleared in processAllNoteCallBack and set to null in onDestroyView.
     */
    private ArrayList<ProviderNoteSection> mImportedSection;
    /**
     * Provider-note id of the import source. While it is non-empty, isFromPastEnc is true, which
     * stops label rebuilding and auto-processing of typed text.
     */
    private String mPastEncounter;

    /**
     * Packs the provider info and the navigation direction into the arguments that onCreate reads
     * back. onCreate dereferences the info without a check, so the fragment has to be created
     * here.
     */
    public static ProviderNoteSectionFragment getInstance(String direction, ProviderInfoModel providerInfoModel) {
        ProviderNoteSectionFragment fragment = new ProviderNoteSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(NOTE_TEMPLATE_KEY, providerInfoModel);
        DirectionUtil.setArgumentForDirection(args, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mProviderInfo = (ProviderInfoModel) getArguments().getSerializable(NOTE_TEMPLATE_KEY);
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
        }
        // The encounter id is also published to the static EncounterUtil.encounterId, which the
        // shared utility calls read.
        mEncounterId = mProviderInfo.encounterId;
        EncounterUtil.encounterId = mEncounterId;
        mEncounterService = new EncounterServices(getActivity());
        // Sizes scale with screen height: 10% for a field's minimum height and 3.5% for buttons.
        mMinHeight = mViewScaler.getPixelsFromPercentageOfHeight(10.0F);
        mBtnSize = mViewScaler.getPixelsFromPercentageOfHeight(3.5F);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any menu left by a previous fragment; setOptionMenuESuperBill then sets the bill
        // and encounter-type items.
        menu.clear();
        inflater.inflate(R.menu.provider_note_section_menu, menu);
        mMenuCreateBill = menu.findItem(R.id.menu_create_bill);
        mMenuAddENM = menu.findItem(R.id.action_add_enm_codes);
        setOptionMenuESuperBill();
    }

    /**
     * The bill item is shown only when billing applies to the encounter and a bill already exists
     * with a draft or signed status (titled by ESuperBillUtil) or a charged status ("View
     * eSuperBill"). With billing allowed but no bill generated, the item keeps the visibility
     * given in the menu resource. The encounter-type item shows once codes are loaded, titled
     * "Edit" when isValidCodes holds.
     */
    private void setOptionMenuESuperBill() {
        if (EncounterUtil.showBillingOption(mProviderInfo.encounterData.billingType)) {

            if (mProviderInfo.encounterData.isGeneratedEsuperBill) {
                if (TextUtils.isValidValues(mProviderInfo.encounterData.eSuperBillStatus)) {
                    if (ESuperBillUtil.isBillDraft(mProviderInfo.encounterData.eSuperBillStatus) || ESuperBillUtil.isBillSigned(mProviderInfo.encounterData.eSuperBillStatus)) {
                        mMenuCreateBill.setTitle(ESuperBillUtil.isBillEditOrView(mProviderInfo.encounterData));
                        mMenuCreateBill.setVisible(true);
                    } else if (ESuperBillUtil.isBillCharged(mProviderInfo.encounterData.eSuperBillStatus)) {
                        mMenuCreateBill.setTitle("View eSuperBill");
                        mMenuCreateBill.setVisible(true);
                    }
                }
            }
        } else
            mMenuCreateBill.setVisible(false);
        mMenuAddENM.setVisible(EnmCodesModel.getInstance().isValidData());
        mMenuAddENM.setTitle(EnmCodesModel.getInstance().isValidData() ? EnmCodesModel.getInstance().isValidCodes() ? "Edit Encounter Type Codes" : "Add Encounter Type Code" : "Add Encounter Type Code");
    }

    private MenuItem mMenuAddENM;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Preview saves first; performNoteSaveCallBack sees mIsPreviewFlow and opens the
            // preview. Clearing the bill util's provider info leaves onStart nothing to copy bill
            // status from.
            case R.id.action_preview_note: {
                mIsPreviewFlow = true;
                isCallBackSaveService = false;
                EncounterBillUtil.getInstance().setProviderInfo(null);
                performSaveService(true, true, NONE);
                return true;
            }

            case R.id.menu_enc_assign_to: {
                openAssignToDialog();
                break;
            }
            case R.id.action_delete_encounter: {
                EncounterUtil.getInstance().openDeleteEncounterFragment(getAct(), mProviderInfo.encounterData, () -> onCustomBackPress());
                return true;
            }

            // The encounter-type model is cleared before its editor opens, so the editor starts
            // empty.
            case R.id.action_add_enm_codes: {
                AddEnmDataModel.getInstance().onClearData();
                BaseActivity.replaceFragmentByTag(getAct(), AddEnmFragment.newInstance(mProviderInfo));
                return true;
            }


            case R.id.menu_create_bill: {
                // The title decides the path: "Edit" and "View" open the existing bill. Any other
                // title saves the note first, and performNoteSaveCallBack then collects CPT codes
                // and creates the bill.
                EncounterBillUtil.getInstance().setProviderInfo(mProviderInfo);

                if (item.getTitle().equals("Edit eSuperBill"))
                    EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), mProviderInfo.eSuperBillStatus, mEncounterId);
                else if (item.getTitle().equals("View eSuperBill")) {
                    EncounterBillUtil.getInstance().performeSuperbillDetail(getAct(), mProviderInfo.eSuperBillStatus, mEncounterId);
                } else {
                    mIsCreateESuperBillFlow = true;
                    isCallBackSaveService = false;
                    performSaveService(true, true, NONE);
                }
                return true;
            }
            case R.id.action_edit_encounter: {
                // The static edit flag makes onStart refetch the note on return, and makes
                // processNoteCallBack refresh the title bar from the server and clear the flag.
                EncounterUtil.mIsFromEditEncounter = true;
                CaseEncDataModel.getInstance().onClearData();
                AddPatientEncounterFragment addPatientEncounterFragment = AddPatientEncounterFragment.newInstance(mNavigationDirection, mProviderInfo.encounterData);
                BaseActivity.replaceFragmentByTag(getAct(), addPatientEncounterFragment);
                // Edits made on the encounter screen are copied back into the shared provider
                // info, which updateTopTitleBar reads.
                addPatientEncounterFragment.setEncounterUpdateListener(encounterData -> {
                    if (isValidProInfo() && encounterData != null) {
                        mProviderInfo.encounterData = encounterData;
                        mProviderInfo.mProviderName = encounterData.providerName;
                        mProviderInfo.mEncTypeTitle = encounterData.encounterTypeTitle;
                    }
                });

                return true;
            }
            case R.id.menu_notes_action: {
                EncounterUtil.getInstance().openSummaryNoteList(getAct(), mEncounterId);

                break;
            }

            case R.id.menu_import_data: {
                // The import model is cleared so the import screen starts without earlier
                // selections.
                PatientDataModel.getInstance().onClearData();
                BaseActivity.replaceFragmentByTag(getAct(), ImportPatientDataFragment.getInstance(mNavigationDirection, mEncounterId, mProviderInfo));
                return true;
            }
            case R.id.menu_past_encounter: {
                // The past-encounter list reports the chosen sections to mImportListener, which
                // merges them into this note.
                PatientEncounterListFragment providerDraftFragment = PatientEncounterListFragment.getInstance("direction_past_encounter", mProviderInfo.encounterData.id, null);
                BaseActivity.replaceFragmentByTag(getAct(), providerDraftFragment);
                providerDraftFragment.setImportListener(mImportListener);
                return true;
            }
            case R.id.action_dynamic_form: {
                openDynamicFormListing(null);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a section whose whole text equals one of the five visit-level phrases (by isEqualStr)
     * to its CPT code. Text with anything extra adds nothing, and two sections with the same
     * phrase add the same code twice.
     */
    private ArrayList<String> getESuperBillCptCodesFromSection() {
        ArrayList<String> mCptCodes = new ArrayList<>();

        if (isValidFields())
            for (ItemViewHolder itemVData : editTextArrayList) {
                if (TextUtils.isValidEditTextString(itemVData.sectionEditText)) {
                    String enteredText = TextUtils.getFieldText(itemVData.sectionEditText);
                    if (isEqualStr(enteredText, EncounterUtil.LEVEL_1_VISIT)) {
                        mCptCodes.add(EncounterUtil.LEVEL_1_CODE);
                    } else if (isEqualStr(enteredText, EncounterUtil.LEVEL_2_VISIT)) {
                        mCptCodes.add(EncounterUtil.LEVEL_2_CODE);
                    } else if (isEqualStr(enteredText, EncounterUtil.LEVEL_3_VISIT)) {
                        mCptCodes.add(EncounterUtil.LEVEL_3_CODE);
                    } else if (isEqualStr(enteredText, EncounterUtil.LEVEL_4_VISIT)) {
                        mCptCodes.add(EncounterUtil.LEVEL_4_CODE);
                    } else if (isEqualStr(enteredText, EncounterUtil.LEVEL_5_VISIT)) {
                        mCptCodes.add(EncounterUtil.LEVEL_5_CODE);
                    }
                }
            }

        return mCptCodes;
    }

    /**
     * Fills the search with the current assignee, building the name from title, first, last and
     * suffix when the stored name is empty. Picking a provider enables the save button; the cross
     * disables it again.
     */
    private void openAssignToDialog() {
        ProviderSearchModel provider = new ProviderSearchModel();
        if (isValidAssignToPro()) {
            Provider provider1 = mProviderInfo.encounterData.assignedProvider;
            provider.setProviderId(provider1.id);
            provider.setProviderName(provider1.name);
            provider.setProviderSpecialty(provider1.specialty);
            if (!isTextValid(provider.getProviderName()))
                provider.setProviderName(ProviderUtil.getFullName(provider1.title, provider1.firstName, NONE/*middle_name*/, provider1.lastName, provider1.suffix));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.dialog_assign_to_layout, null, false);
        builder.setView(view);
        final AQuery aQuery = new AQuery(getAct(), view);
        final Dialog dialog = builder.create();
        ProviderSearchLayoutUtil.SearchLayout searchLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Provider", aQuery, false, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel model) {
                mAssignToPro = model;
                aQuery.id(R.id.btnSave).enabled(true);
            }

            @Override
            public void onCrossClick() {
                mAssignToPro = null;
                aQuery.id(R.id.btnSave).enabled(false);
            }
        });
        searchLayout.setSearchLayout(ProviderSearchType.DEFAULT).setDefaultProvider(provider);
        // When an assignee already exists, the save button starts disabled until another provider
        // is picked.
        if (isValidAssignToPro())
            aQuery.id(R.id.btnSave).enabled(false);

        searchLayout.setKeyBoardDown(true);
        aQuery.id(R.id.btnSave).text("Assigned To").clicked(v -> {
            // A picked provider with an id is required. On reply the dialog shows the general
            // message, and only when the general code is valid does it store the new assignee and
            // close.
            if (mAssignToPro != null && TextUtils.isTextValid(mAssignToPro.getProviderId())) {

                EncounterUtil.getInstance().assignEncTask(getAct(), mAssignToPro.getProviderId(), mEncounterId, () -> {
                    showToast(Constants.getGeneralMsg());
                    if (ServiceUtil.isGeneralCodeValid()) {
                        if (mProviderInfo.encounterData != null) {
                            mProviderInfo.encounterData.assignedProvider = ProviderSearchModel.getProvider(mAssignToPro);
                        }
                        DialogUtil.dismissDialog(dialog);
                    }
                });
            } else
                showToast("Please select provider first!");
        });


        aQuery.id(R.id.btnCancel).clicked(v -> DialogUtil.dismissDialog(dialog));
        DialogUtil.show(dialog, getAct());
        // The dialog can be closed only through its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private boolean isValidAssignToPro() {
        return mProviderInfo.encounterData != null && mProviderInfo.encounterData.assignedProvider != null;
    }

    /**
     * Callback for the whole-note process sent in the preview flow; it refreshes the preview once
     * processed text is in.
     */
    public void processAllNoteForPreview(Object api, Object object) {
        updatePreview();
    }

    /**
     * The refresh broadcast is sent only while the preview screen is on top.
     */
    private void updatePreview() {
        if (Util.isFragmentOnTop(getAct(), ProviderNotePreviewFragment.class.getName()))
            LocalBroadcastUtil.sendBroadcast(getAct(), Constants.UPDATE_NOTE_PREVIEW);

    }

    /**
     * Takes assessment, plan or combined sections that are in the import but missing from this
     * note's template and reshapes them to fit. A lone missing combined section becomes separate
     * assessment and plan copies. Otherwise the assessment and plan texts are merged,
     * newline-separated, into one new combined section, with label, form JSON and form id taken
     * from the last merged item; a combined section among them is not merged. Example: template
     * has only assessment_and_plan, import has assessment "A" and plan "P", giving combined text
     * "A", NEW_LINE, "P".
     */
    private void populateMissingSection() {
        ArrayList<ProviderNoteSection> mMissedSection = new ArrayList<>();
        // With no note sections there is nothing to compare against, so the import stays as it is.
        if (!ListUtil.isValidList(getNoteSectionData()))
            return;
        for (ProviderNoteSection item : mImportedSection) {
            boolean isAvailable = false;
            for (ProviderNoteSection itemVData : getNoteSectionData()) {
                if (itemVData.slug.equalsIgnoreCase(item.slug)) {
                    isAvailable = true;
                    break;
                }
            }
            if (!isAvailable) {

                // Only assessment and plan sections are added
                if (isEqualStr(item.slug, ASSESSMENT_SLUG) || isEqualStr(item.slug, PLAN_SLUG) || isEqualStr(item.slug, ASSESSMENT_AND_PLAN_SLUG)) {
                    mMissedSection.add(item);
                }
            }
        }

        if (ListUtil.isValidList(mMissedSection)) {
            if (mMissedSection.size() == 1 && isEqualStr(mMissedSection.get(0).slug, ASSESSMENT_AND_PLAN_SLUG)) {
                // Single combine section
                ProviderNoteSection combineSec = mMissedSection.get(0);
                addMissingSection(combineSec, ASSESSMENT_SLUG, ASSESSMENT_TITLE);
                addMissingSection(combineSec, PLAN_SLUG, PLAN_TITLE);

            } else {
                ProviderNoteSection combineSec = new ProviderNoteSection();
                combineSec.slug = ASSESSMENT_AND_PLAN_SLUG;
                combineSec.title = ASSESSMENT_AND_PLAN_TITLE;
                for (ProviderNoteSection item : mMissedSection) {
                    if (isEqualStr(item.slug, ASSESSMENT_SLUG) || isEqualStr(item.slug, PLAN_SLUG)) {
                        combineSec.text += (TextUtils.isTextValid(combineSec.text) ? Constants.NEW_LINE : NONE) + item.text;
                        combineSec.noteLabel = item.noteLabel;
                        combineSec.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(item.noteJson);
                        combineSec.noteFormId = item.noteFormId;
                    }
                }
                mImportedSection.add(combineSec);
            }
        }
    }

    /**
     * Copies a combined section under a new slug and title; the form JSON is cloned so later edits
     * to one copy leave the other unchanged.
     */
    private void addMissingSection(ProviderNoteSection combineSec, String slug, String title) {
        ProviderNoteSection item1 = new ProviderNoteSection();
        item1.text = combineSec.text;
        item1.title = title;
        item1.slug = slug;
        item1.noteLabel = combineSec.noteLabel;
        item1.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(combineSec.noteJson);
        item1.noteFormId = combineSec.noteFormId;
        mImportedSection.add(item1);
    }

    /**
     * Posted to the UI thread. Clears mIsScrolling so populateDataToField may write, offers each
     * holder the first imported section with its slug in append mode, then rebuilds the problem
     * and medication rows.
     */
    private void updateViewListForImport() {
        if (isValidFields()) {
            mUiHandler.post(() -> {
                mIsScrolling = false;
                if (isValidFields()) {
                    for (ItemViewHolder holder : editTextArrayList) {
                        for (ProviderNoteSection item : mImportedSection) {
                            if (holder.data.slug.equalsIgnoreCase(item.slug)) {
                                populateDataToField(holder, item, true);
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
     * Appends imported text to each model section with the same slug, newline-separated when the
     * section already has text, and replaces its label, form JSON and form id. Example: "BP
     * stable" plus "Continue meds" gives "BP stable", NEW_LINE, "Continue meds".
     */
    private void updateListForImport() {
        if (NoteSectionListModel.getInstance().isValidData()) {
            for (ProviderNoteSection item : getNoteSectionData()) {
                for (ProviderNoteSection importedItem : mImportedSection) {
                    if (isEqualStr(item.slug, importedItem.slug)) {
                        item.text += (TextUtils.isTextValid(item.text) ? Constants.NEW_LINE : NONE) + importedItem.text;
                        item.noteLabel = importedItem.noteLabel;
                        item.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(importedItem.noteJson);
                        item.noteFormId = importedItem.noteFormId;
                        break;
                    }
                }
            }
        }
    }

    /**
     * The live section list inside the singleton; callers read and change it in place, and it
     * assumes the response and its data are set.
     */
    private ArrayList<ProviderNoteSection> getNoteSectionData() {
        return NoteSectionListModel.getInstance().response.data.notes;
    }

    /**
     * After 300 ms, the imported sections are sent as a past-encounter process with the source
     * note id, and the reply goes to processAllNoteCallBack. The list is checked again inside the
     * task because it may have been cleared or set to null meanwhile.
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
     * Clears the import state before the shared handling, so isFromPastEnc turns false and the
     * problem rows can be rebuilt.
     */
    public void processAllNoteCallBack(Object api, Object object) {
        if (mImportedSection != null)
            mImportedSection.clear();
        mPastEncounter = NONE;
        processNoteCallBack(api, object);
    }

    /**
     * Section data in display order; empty when no fields exist.
     */
    private ArrayList<ProviderNoteSection> getAllSections() {
        ArrayList<ProviderNoteSection> mAllSections = new ArrayList<>();
        if (isValidFields())
            for (ItemViewHolder itemVData : editTextArrayList) {
                mAllSections.add(itemVData.data);
            }
        return mAllSections;
    }

    /**
     * Order matters: missing sections are synthesised first so that they take part in the merge.
     * mPastEncounter is set before the views update, so label rebuilding is skipped until the
     * server reply clears it.
     */
    private final OnSectionImportListener mImportListener = (importedSection, providerNotesId) -> {
        if (ListUtil.isValidList(importedSection)) {

            mImportedSection = importedSection;
            populateMissingSection();

            mPastEncounter = providerNotesId;

            updateListForImport();
            updateViewListForImport();
            populateImportedSections();
        }

    };

    /**
     * Append mode adds the model text after the field's text, with a newline if the field is not
     * empty. Replace mode writes only when the text differs, which avoids firing the watcher for
     * nothing. The cursor moves to the end unless the field has focus. Example: field "a", model
     * "b", append gives "a", newline, "b".
     */
    private void populateDataToField(ItemViewHolder itemVData, ProviderNoteSection noteSectionsModel, boolean isAppend) {
        if (itemVData.sectionEditText != null && !mIsScrolling) {
            mIsScrolling = true;

            String exiting = NONE + itemVData.sectionEditText.getText();
            String newText = isAppend ? exiting + (TextUtils.isTextValid(exiting) ? Constants.NEW_LINE : NONE) + noteSectionsModel.text : noteSectionsModel.text;
            if (isAppend || !isEqualStr(exiting, noteSectionsModel.text)) {
                itemVData.sectionEditText.setText(newText);
                if (!itemVData.sectionEditText.hasFocus())
                    itemVData.sectionEditText.setSelection(itemVData.sectionEditText.getText().length());
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_provider_note_section, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (AppData.getInstance().isNoteSigned)
            return;

        EncounterUtil.encounterId = mEncounterId;
        mAQuery = new AQuery(getAct(), view);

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
        // Load the approved meds for the medications section
        if (!EncClinicalModel.getInstance().isValidApproveMed()) {
            // The medication rows are built only when the loader actually produced approved
            // medications.
            EncounterUtil.getInstance().loadEncClinicalData(getAct(), getPatPid(), ClinicalDataKey.MED, EncounterUtil.encounterId, false, () -> {
                if (EncClinicalModel.getInstance().isValidApproveMed()) {
                    handleMedSection();
                }
            });
        } else
            handleMedSection();

        // Pregnant patients and appointment navigation always use the saved note. A template that
        // did not come from an import loads the template sections. Every other case also uses the
        // saved note.
        if (mSelectedPatient.isPatPreg == 1 || (isValidProInfo() && EncounterUtil.isFromAppointment(mNavigationDirection)))
            getRespectiveProviderNote();
        else if (isValidProInfo() && mProviderInfo.mEncTemplate != null && !mProviderInfo.isFromImportData) {
            loadTemplateSections();
        } else
            getRespectiveProviderNote();
        mSelectedTopItem = -1;
        mIsPreviewFlow = false;
        // Without the clinical-assessment view permission the box is made invisible; it still
        // takes its place in the layout.
        if (!GlobalACLModel.getInstance().isValidClinicalAssessmentView()) {
            mAQuery.id(R.id.provider_note_clinical_assessment).invisible();
        }
        // Encounter-type codes are fetched only when not cached; enmCodesCallback refreshes the
        // menu.
        if (!EnmCodesModel.getInstance().isValidData()) {
            mEncounterService.getENMCodes("provider", getPatPid(), mEncounterId, new CallBack(ProviderNoteSectionFragment.this, "enmCodesCallback"), true);
        }

        if (isValidAct() && mSelectedPatient != null)
            ComponentDataLoadingUtil.getInstance().loadComponentData(getAct(), getPatPid());

        // Loads the system templates for this provider, patient age in days and lower-cased
        // gender; the review-of-systems and exam switches are then re-evaluated.
        if (isValidEncData())
            EncounterUtil.getInstance().performSystemService(getAct(), mProviderInfo.encounterData.providerId, DateTimeUtil.getDays(mSelectedPatient.getPatientDoB()), mSelectedPatient.getGender().toLowerCase(), () -> {
                Logger.log("Templates load successfully ..");
                updateROSAndPE();
            });
        SmartPhraseUtil.getInstance().loadPhrases(getAct(), false, false, null);
    }

    private boolean isValidEncData() {
        return mProviderInfo.encounterData != null;
    }

    private boolean isValidProInfo() {
        return mProviderInfo != null;
    }

    /**
     * Re-evaluates the "Original Text" switch of the review-of-systems and physical-exam sections
     * once system templates are known.
     */
    private void updateROSAndPE() {
        if (isValidFields())
            for (ItemViewHolder itemViewHolder : editTextArrayList) {
                if (itemViewHolder.data != null && itemViewHolder.sectionSwitch != null && (isEqualStr(itemViewHolder.data.slug, REVIEW_OF_SYSTEMS) || isEqualStr(itemViewHolder.data.slug, PHYSICAL_EXAMINATION))) {
                    updateRosAndPeSwitch(itemViewHolder.data, itemViewHolder.sectionSwitch);
                }
            }
        else
            Logger.log("else Templates load successfully ..");
    }

    /**
     * Posted to the UI thread: reads the approved medications again and rebuilds the medications
     * section rows.
     */
    private void handleMedSection() {
        mUiHandler.post(() -> {
            mNoteSectionMeds = EncClinicalModel.getInstance().getValidSectionMeds();
            setViewAfterFetchingProblems("medications");
        });
    }

    public void enmCodesCallback(Object api, Object object) {
        // The reply is stored even on failure; the menu is refreshed only on a valid code.
        EnmCodesModel.getInstance().setList((EnmCodesModel) object);
        if (ServiceUtil.isValidCode(EnmCodesModel.getInstance().response.code)) {
            setOptionMenuESuperBill();
        }
    }

    private void invokePreviewFragment() {
        // The direction marker and flag are set on the shared provider info, which the preview
        // screen receives.
        mProviderInfo.mDirection = "providerDraftPreview";
        mProviderInfo.isFromNoteSection = true;
        BaseActivity.replaceFragmentByTag(getAct(), ProviderNotePreviewFragment.newInstance(mNavigationDirection, mEncounterId, NONE, mProviderInfo));
    }

    /**
     * A cached parsed note is reused when it is not a pregnancy case and the user is not returning
     * from editing the encounter: sections are copied and the boxes refreshed with no network
     * call. Otherwise the note is fetched, at most once at a time.
     */
    private void getRespectiveProviderNote() {
        if (!ParseDataListModel.getInstance().isForPregCase() && ParseDataListModel.getInstance().isValidData() && !EncounterUtil.mIsFromEditEncounter) {
            setSectionIfEmpty();
            updateTopBoxes(false);
        } else if (!mIsGetNoteCalling) {
            mIsGetNoteCalling = true;
            mEncounterService.getProviderNoteById(mEncounterId, new CallBack(ProviderNoteSectionFragment.this, "getNoteCallBack"), true);
        }

    }

    public void getNoteCallBack(Object api, Object object) {
        ParseDataListModel parseDataListModel = (ParseDataListModel) object;
        if (ServiceUtil.isValidCode(parseDataListModel.response.code) && parseDataListModel.response.data != null) {
            // The pregnancy flag is stored statically before updatePrenatalExam reads it to show
            // or hide the prenatal boxes.
            EncounterUtil.pragnencyCase = parseDataListModel.response.data.isPregCase;
        }
        updatePrenatalExam();
        mIsGetNoteCalling = false;
        processNoteCallBack(api, object);
    }

    /**
     * Returns at once for a signed note or while template sections are loading. When problems was
     * the last clicked box, its rows are rebuilt first. Fields are copied to the model before
     * sending, so the request carries current text. option is a component slug for a component
     * save, or NONE for a full save.
     */
    private void performSaveService(boolean showProgress, boolean isPreviewFlow, String option) {

        if (AppData.getInstance().isNoteSigned || mSecServiceCalled)
            return;

        if (isProbClicked())
            updatedProblem();
        if (!isCallBackSaveService) {
            isCallBackSaveService = true;
            saveDataToSectionModel();
            Logger.log("performSaveService slug: " + option);
            mEncounterService.performSaveProviderNote(mEncounterId, getPatPid(), true, option, showProgress, isPreviewFlow, false, new CallBack(ProviderNoteSectionFragment.this, "performNoteSaveCallBack"));
        }
    }

    /**
     * Copies each field into its holder data; the review-of-systems and exam switches become xlu
     * "0" when checked and "1" when not. The result is then written into the model section with
     * the same slug. Label and xlu are copied only when non-empty, so a blank value never erases
     * the model's.
     */
    private void saveDataToSectionModel() {
        if (isValidFields())
            for (ItemViewHolder itemVData : editTextArrayList) {
                itemVData.data.text = TextUtils.getValidText(itemVData.sectionEditText.getText().toString());
                if (isEqualStr(itemVData.data.slug, REVIEW_OF_SYSTEMS) || (isEqualStr(itemVData.data.slug, PHYSICAL_EXAMINATION))) {
                    itemVData.data.xlu = itemVData.sectionSwitch.isChecked() ? "0" : "1";
                }

                if (NoteSectionListModel.getInstance().isValidData())
                    for (ProviderNoteSection item : getNoteSectionData()) {
                        if (itemVData.data.slug.equalsIgnoreCase(item.slug)) {
                            item.text = itemVData.data.text;
                            item.noteJson = DynamicFormsUtil.getClonedJsonDataForFormParentItem(itemVData.data.noteJson);
                            item.noteFormId = itemVData.data.noteFormId;
                            if (TextUtils.isValidValues(itemVData.data.noteLabel))
                                item.noteLabel = itemVData.data.noteLabel;
                            if (TextUtils.isValidValues(itemVData.data.xlu))
                                item.xlu = itemVData.data.xlu;
                            break;
                        }
                    }

            }
    }

    public void performNoteSaveCallBack(Object api, Object object) {
        // The unlock on back press runs before the destroyed check, so the encounter is unlocked
        // even after the view is gone.
        Logger.log("performNoteSaveCallBack");
        if (EncounterUtil.isBackPressed) {
            EncounterUtil.encounterId = mEncounterId;
            EncounterUtil.getInstance().performUnlock(getAct());
        }
        if (mIsDestroyed)
            return;


        ProviderNoteSignModel.getInstance().setList((ProviderNoteSignModel) object);

        // Active problems from the save reply replace those in the parsed model, which the badges
        // and problem rows read.
        if (ProviderNoteSignModel.getInstance().isValidData() && ProviderNoteSignModel.getInstance().response.data.clinicalData != null && ListUtil.isValidList(ProviderNoteSignModel.getInstance().response.data.clinicalData.activeProblems)) {
            ParseDataListModel.getInstance().setActiveProblem(ProviderNoteSignModel.getInstance().response.data.clinicalData.activeProblems);
        }

        // Exactly one branch runs: bill creation, preview, navigation to a clicked box, or the
        // default branch.
        if (mIsCreateESuperBillFlow) {
            // After 300 ms, CPT codes are collected from the note and saved as "calculated_codes",
            // and the bill is created once that save returns. The flag is cleared at once so the
            // next save takes another branch.
            mUiHandler.postDelayed(() -> {

                ServiceProgressDialog.showProgressHud(getAct());
                populateCptFromNote();

                log("CPT Codes For eSuperBill: " + EncounterBillUtil.getInstance().getCptCodesData());
                EncounterBillUtil.getInstance().performSaveCptService(getAct(), mEncounterId, "calculated_codes", false, () -> {
                    EncounterBillUtil.getInstance().createESuperBillForEncounter(getAct(), mEncounterId, getPatPid(), null, false);
                });
            }, 300);
            mIsCreateESuperBillFlow = false;
        } else if (mIsPreviewFlow) {
            // Every section is sent for processing and the preview opens at once;
            // processAllNoteForPreview refreshes it when processed text arrives.
            processNote(getNoteSectionData(), false, NONE, new CallBack(this, "processAllNoteForPreview"));
            invokePreviewFragment();
        } else if (mSelectedTopItem != -1) {
            // A top box was clicked before this save: open its component screen.
            ServiceProgressDialog.dismissDialog();
            setTopBoxNavigation(true);
        } else {
            // Reprocesses sections for a component the user just came back from, then reports the
            // outcome unless this was the onStart save.
            handleClickedProcess();
            if (!mIsAutoSaved) {
                String msg = NONE + ProviderNoteSignModel.getInstance().response.message;
                String code = NONE + ProviderNoteSignModel.getInstance().response.code;
                // Code "0" is success. The preview is pushed only if isCallBackSaveService was
                // cleared after the request went out, for example by the procedures data listener.
                if (code.equalsIgnoreCase("0")) {
                    showToast(msg);
                    Logger.log("performNoteSaveCallBack successfully ::" + isCallBackSaveService);
                    if (!isCallBackSaveService) {


                        mProviderInfo.isFromNoteSection = true;
                        pushScreen(ProviderNotePreviewFragment.newInstance(mNavigationDirection, mEncounterId, ProviderNoteSignModel.getInstance().response.data.preview, mProviderInfo));
                    }
                } else {
                    handleLockEncounter(code, msg);
                }
            }

            // Both flags are reset, so the next save sends a request and reports normally.
            isCallBackSaveService = false;
            mIsAutoSaved = false;
        }
    }

    /**
     * After returning from a component (lastClickedId set), reprocesses its sections without
     * navigating. mSelectedTopItem is set only while setTopBoxNavigation runs, because its switch
     * reads that field, and is then restored to -1.
     */
    private void handleClickedProcess() {
        if (EncounterUtil.lastClickedId != -1) {
            mSelectedTopItem = EncounterUtil.lastClickedId;
            setTopBoxNavigation(false);
            EncounterUtil.lastClickedId = -1;
            Logger.log("handleClickedProcess -1");
            mSelectedTopItem = -1;
        }
    }

    /**
     * Codes "-10" and "-12" ask for confirmation. OK pops back and opens the preview
     * ("providerDeletePreview" for "-12"), and cancel leaves the note. "-11" shows the message and
     * leaves on dismiss. Any other failure is only toasted.
     */
    private void handleLockEncounter(String code, String msg) {
        if (code.equalsIgnoreCase("-10") || code.equalsIgnoreCase("-12")) {
            DialogUtil.showCustomConformationDialog(getAct(), "OK", DialogUtil.CANCEL, "Alert!", msg, id -> {
                if (id == DialogUtil.CONFIRM_YES) {
                    // Open Preview Screen.
                    if (code.equalsIgnoreCase("-12")) {
                        mProviderInfo.mDirection = "providerDeletePreview";
                    }
                    popupBack();
                    EncounterUtil.getInstance().performPreview(getAct(), mNavigationDirection, mProviderInfo.encounterData, mProviderInfo, null, true);
                } else if (id == DialogUtil.DENY)
                    onCustomBackPress();
            });
        } else if (code.equalsIgnoreCase("-11")) {
            DialogUtil.showInformationDialog(getAct(), "Alert!", msg, v -> onCustomBackPress());
        } else {

            showToast(msg);
        }
    }

    /**
     * Saves the fields, then schedules processing for each section whose slug is in optionString.
     * The first match goes at once and every later match 3000 ms later, so they are not spaced
     * apart from one another. Example: options complaints, assessment and plan, all present, give
     * complaints at 0 ms and the other two at 3000 ms, in display order. With no match, the first
     * section is processed at once.
     */
    private void performProcessRequest(String... optionString) {

        saveDataToSectionModel();
        if (isValidFields()) {
            boolean isColliding = false;
            int colliding = 0;
            for (ItemViewHolder itemViewHolder : editTextArrayList) {

                for (String option : optionString)
                    if (itemViewHolder.data != null && TextUtils.isValidValues(itemViewHolder.data.slug) && itemViewHolder.data.slug.equalsIgnoreCase(option)) {
                        processSection(itemViewHolder.data, colliding);
                        colliding = 3000;
                        isColliding = true;

                    }
            }
            if (!isColliding)
                processSection(editTextArrayList.get(0).data, colliding);

        }

    }


    /**
     * Sends one section through mLocalUiHandler, so onDestroyView can drop it if it is still
     * waiting; the reply goes to processNoteCallBack.
     */
    private void processSection(ProviderNoteSection itemData, int delay) {
        mLocalUiHandler.postDelayed(() -> {

            processNote(getNoteSectionList(itemData), false, NONE, null);

        }, delay);
    }

    /**
     * Sets a box's label with its icon in the top drawable slot, and hides its badge at "0". This
     * click listener only hides the keyboard; setDataCount later installs topLayoutClickListener.
     */
    private void setTopBoxText(int id, String text, int drawableRight) {
        LinearLayout linearLayout = getLinearLayout(id, mAQuery);
        ((TextView) linearLayout.findViewById(R.id.NoteTopItemTv)).setText(text);
        ((TextView) linearLayout.findViewById(R.id.NoteTopItemTv)).setCompoundDrawablesWithIntrinsicBounds(0, drawableRight, 0, 0);
        mAQuery.id(linearLayout.findViewById(R.id.noteBadgeTextView)).text("0").invisible();
        linearLayout.setOnClickListener(v -> {
            if (mIsKeyboardShown) {
                KeyBoardUtil.hideKeyboardView(v);
            }
        });

    }

    /**
     * After an 800 ms delay, on the UI thread, refreshes badge counts and, unless isOnlyTop, the
     * problem and medication rows. mIsAutoChanged stays set for a further second so that the
     * refill does not trigger processing.
     */
    private void updateTopBoxes(boolean isOnlyTop) {
        TimerDelayUtil.getInstance().startProcess(800, () -> {
            mUiHandler.post(() -> {
                if (ParseDataListModel.getInstance().isValidData()) {
                    setTopDataCount();
                    mIsAutoChanged = true;
                    if (!isOnlyTop)
                        updatedProblem();
                    changeAutoChange();
                }
            });
        });
    }

    /**
     * Rebuilds the rows of the assessment, assessments, combined, plan and medications sections in
     * one posted task.
     */
    private void updatedProblem() {
        mUiHandler.post(() -> {
            setViewAfterFetchingProblems(ASSESSMENT_SLUG);
            setViewAfterFetchingProblems(ASSESSMENTS_SLUG);
            setViewAfterFetchingProblems(ASSESSMENT_AND_PLAN_SLUG);
            setViewAfterFetchingProblems(PLAN_SLUG);
            setViewAfterFetchingProblems("medications");
        });
    }

    /**
     * Skipped during a past-encounter import. When several holders share the slug, the last one is
     * used. Its rows are cleared, then rebuilt for the model section with the same slug:
     * medications from mNoteSectionMeds, the others from active problems. Each problem row's HTML
     * is stored as noteLabel on both the holder and the model, and stays empty without active
     * problems.
     */
    private void setViewAfterFetchingProblems(String key) {
        if (!isFromPastEnc() && NoteSectionListModel.getInstance().isValidData()) {

            ItemViewHolder problemHolder = null;
            if (isValidFields())
                for (ItemViewHolder item : editTextArrayList) {
                    if (item.data.slug.equalsIgnoreCase(key))
                        problemHolder = item;
                }
            if (problemHolder != null) {
                problemHolder.sectionLabelLayout.removeAllViews();
                for (ProviderNoteSection noteSection : getNoteSectionData()) {

                    if (noteSection.slug.equalsIgnoreCase(key)) {

                        problemHolder.data.noteLabel = NONE;
                        noteSection.noteLabel = NONE;
                        if (!key.equalsIgnoreCase("medications")) {
                            StringBuilder htmlText = new StringBuilder();
                            if (ParseDataListModel.getInstance().isValidActiveProblems()) {
                                EncounterUtil.setActiveProblemInExtract();
                                htmlText = updateNoteLabel(ParseDataListModel.getInstance().response.data.clinicalData.activeProblems, key, problemHolder, noteSection, htmlText);

                            }
                            problemHolder.data.noteLabel = htmlText.toString();
                            noteSection.noteLabel = htmlText.toString();
                        } else {
                            populateMedSection(problemHolder);

                        }
                    }
                }
            }
        }

    }

    /**
     * "Unlink All" appears only with two or more medications; confirming it removes all of them
     * and saves the medications component with the repository flag true. Each medication row has a
     * red cross that, once confirmed, removes that medication by id and saves with the flag false.
     */
    private void populateMedSection(ItemViewHolder problemHolder) {
        if (ListUtil.isValidList(mNoteSectionMeds)) {
            if (!ListUtil.isSizeOne(mNoteSectionMeds)) {
                showViews(problemHolder.rightTextView);
                problemHolder.rightTextView.setOnClickListener(v -> {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete all medications?", false, id -> {
                        if (DialogUtil.isAccept(id)) {
                            ParseDataListModel.getInstance().removeAllMeds();
                            problemHolder.sectionLabelLayout.removeAllViews();
                            goneViews(problemHolder.rightTextView);
                            performSaveComponent("medications", true);
                        }
                    });
                });
            }
            for (ERXMedication item : mNoteSectionMeds) {
                TextView label = EncounterUtil.getNewLabelTv(getAct(), true);
                if (label != null) {
                    label.setText(getHtmlText(item.getNoteSectionText()));
                    LinearLayout linearLayout = getLinearLayout(true, 0f);
                    linearLayout.addView(label);
                    ImageView removeImg = getRemoveImgV();
                    linearLayout.addView(removeImg);
                    removeImg.setOnClickListener(v -> {

                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this medication?", false, id -> {
                            if (DialogUtil.isAccept(id)) {
                                ParseDataListModel.getInstance().removeMedId(item.id);
                                problemHolder.sectionLabelLayout.removeView(linearLayout);
                                performSaveComponent("medications", false);
                            }
                        });
                    });

                    problemHolder.sectionLabelLayout.addView(linearLayout);
                }
            }
        }
    }

    private Spanned getHtmlText(String text) {
        return TextUtils.fromHtml(text);
    }

    /**
     * Skips deleted and duplicate problems. Assessment and combined sections list every problem
     * with its assessment text; the plan section lists only problems that have plan text. Rows are
     * joined with "<br>". The title is bold, with COLON and a space after it only when text
     * follows; for example code I10, title Hypertension, text stable gives "<b>I10 -
     * Hypertension", COLON, " </b>stable".
     */
    private StringBuilder updateNoteLabel(ArrayList<ProblemData> activeProblems, String key, ItemViewHolder problemHolder, ProviderNoteSection noteSection, StringBuilder htmlText) {
        for (ProblemData item : activeProblems) {
            if (!item.isDeleted && !item.isDuplicate) {
                if (assessAndPlanCombine(key) || (key.equalsIgnoreCase(PLAN_SLUG) && TextUtils.isValidValues(item.plan))) {

                    if (htmlText.length() != 0)
                        htmlText.append("<br>");

                    String assessmentText = TextUtils.getValidText(assessAndPlanCombine(key) ? item.assessment : item.plan);
                    String labelText = getBoldTitle(item, assessmentText.isEmpty()) + assessmentText;
                    TextView label = EncounterUtil.getNewLabelTv(getAct(), true);
                    if (label != null) {
                        label.setText(getHtmlText(labelText));
                        htmlText.append(labelText);
                        LinearLayout linearLayout = getLinearLayout(false, 0F);
                        LinearLayout inLayout = getLinearLayout(true, 0f);
                        inLayout.addView(label);
                        if (assessAndPlanCombine(key)) {
                            ImageView crossImg = getCrossImgV();
                            inLayout.addView(crossImg);
                            // Removes the problem by code from the parsed model, drops its row,
                            // saves the health conditions component, and hides "Unlink All" once
                            // no active problems remain.
                            crossImg.setOnClickListener(v -> {

                                ParseDataListModel.getInstance().removeProbId(item.code);

                                problemHolder.sectionLabelLayout.removeView(linearLayout);
                                performSaveComponent("health_conditions", false);

                                if (!ParseDataListModel.getInstance().isValidActiveProblems())
                                    goneViews(problemHolder.rightTextView);
                            });
                        }

                        linearLayout.addView(inLayout);
                        if (assessAndPlanCombine(key)) {
                            showViews(problemHolder.rightTextView);
                            // Confirming "Unlink All" hides the button and the row container,
                            // removes every row and saves health conditions with the repository
                            // flag true.
                            problemHolder.rightTextView.setOnClickListener(v -> {
                                DialogUtil.showConformationDialog(getAct(), "Alert!", "Are you sure you want to Unlink all problems?", id -> {
                                    if (DialogUtil.isAccept(id)) {
                                        goneViews(problemHolder.rightTextView, problemHolder.sectionLabelLayout);
                                        problemHolder.sectionLabelLayout.removeAllViews();
                                        performSaveComponent("health_conditions", true);
                                    }
                                });
                            });
                            // Tapping a problem selects this section and opens the assessment
                            // editor on a copy of the problem; its done callback saves health
                            // conditions.
                            label.setOnClickListener(v -> {
                                setAllDeSelected();
                                problemHolder.data.isSelected = true;
                                ProblemAssessmentFragment assessmentFragment = ProblemAssessmentFragment.getInstance(item.clone());
                                pushScreen(assessmentFragment);
                                assessmentFragment.setCommentDoneListener(v1 -> performSaveComponent("health_conditions", false));
                            });
                        }
                        problemHolder.sectionLabelLayout.addView(linearLayout);
                    }

                } else {
                    // A problem left out of the plan section clears noteLabel, though the caller
                    // overwrites noteLabel with the collected HTML afterwards.
                    problemHolder.data.noteLabel = NONE;
                    noteSection.noteLabel = NONE;
                }
            }
        }

        return htmlText;
    }

    /**
     * True for the sections that list every problem and offer remove, unlink and edit controls.
     */
    private boolean assessAndPlanCombine(String key) {
        return key.equalsIgnoreCase(ASSESSMENT_SLUG) || key.equalsIgnoreCase(ASSESSMENT_AND_PLAN_SLUG);
    }


    /**
     * After 300 ms, builds the speech controller again, registers each field under its section
     * title, and schedules a sync.
     */
    private void updateNuanceView() {
        mUiHandler.postDelayed(() -> {


            mVuiController = NuanceUtil.getInstance().initWithVuiController(getAct());
            if (mVuiController != null && isValidFields()) {
                for (ItemViewHolder holder : editTextArrayList) {
                    mVuiController.setConceptName(holder.sectionEditText, holder.data.title);
                }
            }
            invokeNuance();
        }, 300);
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
     * The server reply is only stored in GeneralModel; the rows were already changed locally.
     */
    private void performSaveComponent(String componentKey, boolean isAppendInRepository) {
        mEncounterService.updateComponent(mEncounterId, componentKey, isAppendInRepository, new CallBack(this, "componentSaveCallBack"));
    }

    public void componentSaveCallBack(Object api, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);

    }

    /**
     * A new layout with default params at the given weight, horizontal or vertical.
     */
    private LinearLayout getLinearLayout(boolean isHorizontal, float weight) {
        LinearLayout linearLayout = new LinearLayout(getAct());
        linearLayout.setLayoutParams(CaseUtil.getDefaultLayoutParams(weight));
        linearLayout.setOrientation(isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        return linearLayout;
    }

    private String getBoldTitle(ProblemData item, boolean isBoldTitle) {
        return "<b>" + item.code + " - " + item.title + (isBoldTitle ? NONE : Constants.COLON + " ") + "</b>";
    }

    /**
     * The badge shows the item count, with "mapped/" in front when some but not all items are
     * mapped. The vitals box is capped at 1, and the labs box also adds getAcogListcount(). The
     * badge is green only when every item is mapped. Example: five problems, three with codes,
     * shows "3/5" in red; all five coded shows "5" in green.
     */
    private void setDataCount(int id, ArrayList<?> list) {
        LinearLayout linearLayout = getLinearLayout(id, mAQuery);
        int itemCount = ListUtil.getListCount(list);
        if (id == R.id.provider_note_vital && itemCount > 0)
            itemCount = 1;

        if (id == R.id.provider_note_labs)
            itemCount += ParseDataListModel.getInstance().getAcogListcount();

        TextView tvCount = (TextView) linearLayout.findViewById(R.id.noteBadgeTextView);
        int mappedCount = getMappedCount(list);
        tvCount.setText((mappedCount > 0 && mappedCount != itemCount ? NONE + mappedCount + "/" : NONE) + itemCount);
        if (itemCount == 0) {
            tvCount.setVisibility(View.INVISIBLE);
        } else {
            boolean isAllDataMapped = getAllRecordMapped(list);

            tvCount.setVisibility(View.VISIBLE);

            tvCount.setBackgroundResource(isAllDataMapped ? R.drawable.provider_note_badge_green : R.drawable.provider_note_badge_red);
        }
        mAQuery.id(linearLayout).clicked(topLayoutClickListener);
    }

    /**
     * @param list Items List
     * @return Number of mapped items:
     * 1. Medications if dsMatched is true.
     * 2. Problems and Allergies if code is valid.
     */
    private int getMappedCount(ArrayList<?> list) {
        int count = 0;
        if (ListUtil.isValidList(list)) {
            for (Object object : list) {
                boolean isMapped = false;
                // Objects of any other type never count as mapped.
                if (object instanceof ERXMedication) {
                    isMapped = ((ERXMedication) object).dsMatched;
                } else if (object instanceof ProblemData) {
                    isMapped = TextUtils.isValidValues(((ProblemData) object).code);
                } else if (object instanceof PatientAllergy) {
                    isMapped = TextUtils.isValidValues(((PatientAllergy) object).code);
                }

                if (isMapped)
                    count++;
            }
        }
        return count;
    }

    /**
     * Counts one for each of nine vital kinds that has data. For the vitals box any positive count
     * then becomes 1, so the badge shows only that vitals exist, always in red.
     */
    private void setDataCountForVitals(int id, NoteVitalsModel list) {
        LinearLayout linearLayout = getLinearLayout(id, mAQuery);
        int itemCount = 0;
        if (list != null)
            itemCount = (ListUtil.isValidList(list.bloodPressure) ? 1 : 0)
                    + (ListUtil.isValidList(list.bodyTemperature) ? 1 : 0)
                    + (ListUtil.isValidList(list.oxygenSaturation) ? 1 : 0)
                    + (ListUtil.isValidList(list.pulse) ? 1 : 0)
                    + (ListUtil.isValidList(list.respiration) ? 1 : 0)
                    + (VitalsUtil.isValidItem(list.weight) ? 1 : 0)
                    + (VitalsUtil.isValidItem(list.height) ? 1 : 0)
                    + (VitalsUtil.isValidItem(list.waist) ? 1 : 0)
                    + (VitalsUtil.isValidItem(list.headCircumference) ? 1 : 0);
        if (id == R.id.provider_note_vital && itemCount > 0)
            itemCount = 1;

        TextView tvCount = (TextView) linearLayout.findViewById(R.id.noteBadgeTextView);
        tvCount.setText(NONE + itemCount);
        if (itemCount == 0) {
            tvCount.setVisibility(View.INVISIBLE);
        } else {
            tvCount.setVisibility(View.VISIBLE);

            tvCount.setBackgroundResource(R.drawable.provider_note_badge_red);
        }

        mAQuery.id(linearLayout).clicked(topLayoutClickListener);
    }

    /**
     * @param list It may be Problems, Medications, Allergies
     * @return For Problems and Allergies it will return true if
     * - Code is Valid
     * For Medications it will return true if
     * - dsMatched is True
     */
    private boolean getAllRecordMapped(ArrayList<?> list) {


        // Stops at the first unmapped item, so the result is false if any item is unmapped. An
        // empty list, or one whose items are of none of the three types, also gives false.
        boolean isMapped = false;
        if (ListUtil.isValidList(list)) {
            for (Object object : list) {
                if (object instanceof ERXMedication) {
                    ERXMedication medicationsModel = (ERXMedication) object;
                    isMapped = getMedIsMapped(medicationsModel);
                    if (!isMapped) {
                        break;
                    }
                } else if (object instanceof ProblemData) {
                    ProblemData problemsModel = (ProblemData) object;
                    isMapped = getProbIsMapped(problemsModel);
                    if (!isMapped) {
                        break;
                    }
                } else if (object instanceof PatientAllergy) {
                    PatientAllergy patientAllergy = (PatientAllergy) object;
                    isMapped = getAllergiesIsMapped(patientAllergy);
                    if (!isMapped) {
                        break;
                    }
                }
            }
        }
        return isMapped;
    }

    private boolean getAllergiesIsMapped(PatientAllergy patientAllergy) {
        return TextUtils.isValidValues(patientAllergy.code);
    }

    private boolean getProbIsMapped(ProblemData problemsModel) {
        return TextUtils.isValidValues(problemsModel.code);
    }

    private boolean getMedIsMapped(ERXMedication medicationsModel) {
        return medicationsModel.dsMatched;
    }

    /**
     * Runs once per created view. With provider info, which onCreate always sets, template
     * sections are requested unless the user came from an appointment with encounter data, and the
     * saved note is then fetched or reused as well. The else branch runs only without provider
     * info.
     */
    private void loadTemplateSections() {
        if (mIsSetAdapter)
            return;
        mIsSetAdapter = true;

        if (isValidProInfo()) {
            Logger.log("loadTemplateSections :: from appointment");
            if (!isValidProInfo() || mProviderInfo.encounterData == null || !EncounterUtil.isFromAppointment(mNavigationDirection))
                performNoteSectionService();
            getRespectiveProviderNote();
        } else {
            if (NoteSectionListModel.getInstance().isValidData()) {
                Logger.log("setSectionAdapter 1");
                setSectionAdapter();
            } else {

                performNoteSectionService();

            }
        }
    }

    /**
     * Only requests sections when a template is set and none are cached, and only one request at a
     * time.
     */
    private void performNoteSectionService() {
        if (isValidProInfo() && mProviderInfo.mEncTemplate != null && !NoteSectionListModel.getInstance().isValidData()) {
            if (mSecServiceCalled)
                return;
            mSecServiceCalled = true;

            mEncounterService.getProviderSections(mEncounterId, new CallBack(ProviderNoteSectionFragment.this, "noteSectionCallBack"), true);
        }
    }

    public void noteSectionCallBack(Object api, Object object) {
        if (mIsDestroyed)
            return;

        // The reply is stored before the code is checked, so lock handling reads its message.
        NoteSectionListModel.getInstance().setList((NoteSectionListModel) object);


        String code = NONE + NoteSectionListModel.getInstance().response.code;
        // Success builds the section views; failure goes to the lock handling. Either way the
        // pending flag is released.
        if (code.equalsIgnoreCase("0")) {
            if (NoteSectionListModel.getInstance().isValidData()) {
                Logger.log("setSectionAdapter 2");
                setSectionAdapter();
            }
        } else {
            handleLockEncounter(code, NONE + NoteSectionListModel.getInstance().response.message);
        }
        mSecServiceCalled = false;
    }

    /**
     * When views already exist, their text is replaced in place with mIsChangeText set, so the
     * watcher does not start processing. Otherwise the views are built. Both paths rebuild the
     * problem rows, and mIsAutoChanged is cleared a second later.
     */
    private void setSectionAdapter() {
        mIsAutoChanged = true;

        if (isValidDataLinearLayout() && isValidFields() && NoteSectionListModel.getInstance().isValidData()) {
            mIsChangeText = true;
            mUiHandler.post(() -> {
                if (isValidFields()) {
                    for (ItemViewHolder holder : editTextArrayList) {
                        for (ProviderNoteSection item : getNoteSectionData()) {
                            if (isEqualStr(holder.data.slug, item.slug)) {
                                populateDataToField(holder, item, false);
                                break;
                            }

                        }
                    }
                }
                updatedProblem();
                mIsChangeText = false;
            });
        } else {
            mUiHandler.post(() -> {
                populateViews();
                updatedProblem();
            });
        }


        changeAutoChange();
    }

    /**
     * When problems was the last clicked box, the selection moves to the assessment or combined
     * section so that later processing targets it. The selected index is remembered, every view is
     * rebuilt from the model, and focus returns to that index. With no sections the speech
     * controller is closed.
     */
    private void populateViews() {
        if (NoteSectionListModel.getInstance().isValidData()) {
            if (isProbClicked()) {
                setAllDeSelected();
                if (isValidFields())
                    for (ItemViewHolder holder : editTextArrayList) {
                        if (isEqualStr(holder.data.slug, ASSESSMENT_SLUG) || isEqualStr(holder.data.slug, ASSESSMENT_AND_PLAN_SLUG)) {
                            holder.data.isSelected = true;
                            break;
                        }
                    }
            }
            int selectedIndex = getSelectedIndex();
            if (isValidDataLinearLayout()) {
                mDataLinearLayout.removeAllViews();
            }
            if (isValidFields())
                editTextArrayList.clear();
            editTextArrayList = new CopyOnWriteArrayList<>();

            Logger.log("populateViews called before view creating");
            for (ProviderNoteSection section : getNoteSectionData()) {
                populateNewSectionView(section);
            }
            setSelection(selectedIndex);
            invokeNuance();
        } else
            closeNuance();
    }

    /**
     * After 300 ms, puts the cursor in the section at the index remembered before the rebuild,
     * unless that field already has focus.
     */
    private void setSelection(int selectedIndex) {
        mUiHandler.postDelayed(() -> {
            if (isValidFields()) {
                Logger.log("setSelection :: " + editTextArrayList.get(selectedIndex).data.slug);


                if (isValidFields() && !editTextArrayList.get(selectedIndex).sectionEditText.hasFocus()) {
                    TextUtils.setFieldSelection(editTextArrayList.get(selectedIndex).sectionEditText);
                    Logger.log("setSelection :: inside");

                }

            }
        }, 300);
    }

    /**
     * True once at least one section view has been added to the column.
     */
    private boolean isValidDataLinearLayout() {
        return mDataLinearLayout != null && mDataLinearLayout.getChildCount() > 0;
    }

    private void changeAutoChange() {
        // One second after the latest call, edits may trigger processing again.
        TimerDelayUtil.getInstance().startProcess(1000, () -> {
            mIsAutoChanged = false;
        });
    }

    /**
     * Synchronized and guarded by mNuanceSynced, so at most one speech sync is queued; it runs 200
     * ms later on mLocalUiHandler. An exception during the sync is logged.
     */
    private synchronized void invokeNuance() {
        if (AppData.getInstance().isNoteSigned)
            return;

        if (isValidFields() && !mNuanceSynced) {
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

    /**
     * Index of the first selected holder; 0 when none is selected.
     */
    private int getSelectedIndex() {
        int selectedIndex = 0;
        if (isValidFields()) {
            int index = 0;
            for (ItemViewHolder item : editTextArrayList) {
                if (item.data.isSelected) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }
        }
        return selectedIndex;
    }


    /**
     * Builds one section: a header row with the title, an "Original Text" switch for review of
     * systems and physical exam, a form-builder icon and, for assessment, combined and
     * medications, a hidden "Unlink All". Below come the row container and the EditText. Sections
     * without a title are skipped.
     */
    private void populateNewSectionView(ProviderNoteSection itemData) {
        if (!isNotValidAct() && itemData != null && isTextValid(itemData.title)) {
            // The view id is the title's hash, so it stays the same across rebuilds and equal
            // titles get equal ids.
            int id = itemData.title.hashCode();

            ItemViewHolder holder = new ItemViewHolder();

            LinearLayout linearLayout = getLinearLayout(false, 0f);

            LinearLayout linearLayoutTop = getLinearLayout(true, 0f);
            linearLayoutTop.setGravity(Gravity.CENTER_VERTICAL);

            TextView headerText = new TextView(getAct());
            headerText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            headerText.setLayoutParams(CaseUtil.getDefaultLayoutParams(1f));//weight 1
            headerText.setText(TextUtils.makeFirstLetterCapitals(itemData.title));
            headerText.setTextColor(ContextCompat.getColor(getAct(), com.zaltero.sdk.R.color.black));
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            headerText.setPadding(5, 5, 5, 0);

            linearLayoutTop.addView(headerText);
            holder.sectionTitleTV = headerText;

            if (isEqualStr(itemData.slug, REVIEW_OF_SYSTEMS) || (isEqualStr(itemData.slug, PHYSICAL_EXAMINATION))) {

                Switch aSwitch = new Switch(getAct());
                aSwitch.setText("Original Text");
                aSwitch.setLayoutParams(CaseUtil.getDefaultLayoutParams(0.1f));//weight 0.1
                // Starts invisible; updateRosAndPeSwitch sets its state and then shows it.
                aSwitch.setVisibility(View.INVISIBLE);
                updateRosAndPeSwitch(itemData, aSwitch);
                linearLayoutTop.addView(aSwitch);
                holder.sectionSwitch = aSwitch;
                // Tagged with its holder so that mSwitchClickListener can find the section.
                aSwitch.setTag(holder);
                aSwitch.setOnClickListener(mSwitchClickListener);
            }

            ImageView rightTextView = (ImageView) getLayoutInflater().inflate(R.layout.img_form_builder_layout, null);
            linearLayoutTop.addView(rightTextView);
            rightTextView.setOnClickListener(v -> openDynamicFormListing(itemData));

            if (isEqualStr(itemData.slug, ASSESSMENT_SLUG) || isEqualStr(itemData.slug, ASSESSMENT_AND_PLAN_SLUG) || isEqualStr(itemData.slug, "medications")) {
                TextView secondRightXtView = new TextView(getAct());
                secondRightXtView.setText("Unlink All");
                secondRightXtView.setTextColor(ContextCompat.getColor(getAct(), com.potyvideo.library.R.color.blue));
                secondRightXtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                secondRightXtView.setPadding(5, 5, 5, 0);
                secondRightXtView.setVisibility(View.GONE);
                linearLayoutTop.addView(secondRightXtView);
                holder.rightTextView = secondRightXtView;
            }

            linearLayout.addView(linearLayoutTop);

            LinearLayout linearLayoutIn = getLinearLayout(false, 0f);
            linearLayout.addView(linearLayoutIn);
            holder.sectionLabelLayout = linearLayoutIn;

            EditText editText = new EditText(getAct());
            editText.setMinimumHeight(mMinHeight);
            editText.setId(id);
            // Stored newlines become "<br>" before HTML parsing, so line breaks survive.
            editText.setText(TextUtils.fromHtml(TextUtils.getFormatText(itemData.text).replace(Constants.NEW_LINE, "<br>")));
            EncounterUtil.updateViewProperty(getAct(), editText);
            editText.setLayoutParams(EncounterUtil.getParams());
            linearLayout.addView(editText);
            holder.sectionEditText = editText;

            if (mVuiController != null) {
                mVuiController.setConceptName(editText, itemData.title);
            }
            mDataLinearLayout.addView(linearLayout);

            holder.layout = linearLayout;

            holder.data = itemData;
            editTextArrayList.add(holder);

            editText.setTag(itemData);
            // Focusing a field does not bring up the soft keyboard.
            editText.setShowSoftInputOnFocus(false);
            editText.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    Logger.log("afterTextChanged :: " + holder.data.slug);
                    //Do Auto Save
                    if (!TextUtils.areTwoStringEqual(holder.data.text, NONE + s.toString()))
                        mIsChangeText = false;
                    // Outside an import and a refill, the edit selects this section, stores its
                    // text and restarts the 1.5 s delay before processing.
                    if (!isFromPastEnc() && !mIsChangeText) {
                        setAllDeSelected();
                        holder.data.isSelected = true;
                        holder.data.text = s.toString();

                        performAutoProcess(1500);

                    } else {
                        Logger.log("afterTextChanged :: Text not changed");

                    }
                }
            });

            // Gaining focus selects the section unless a refill is running; losing focus clears
            // mIsAutoChanged, so the next edit can schedule processing.
            editText.setOnFocusChangeListener((v, hasFocus) -> {

                        ProviderNoteSection selectedData = (ProviderNoteSection) v.getTag();
                        if (hasFocus && !mIsChangeText) {
                            setAllDeSelected();
                            selectedData.isSelected = true;
                        }
                        if (!hasFocus) {
                            mIsAutoChanged = false;
                        }
                    }
            );
        }
    }


    /**
     * Called with null from the menu; the save listener then chooses the target section.
     */
    private void openDynamicFormListing(ProviderNoteSection itemData) {
        DynamicFormsUtil.getInstance().showDynamicFormListDialog(getAct(), mSelectedPatient.getPatientAgeInDays(), itemData, mDynamicFormDataListener);
    }

    /**
     * The target section comes from the id argument or from the first form JSON item that names a
     * section. If one is found, the form is merged into that section and matching sections are
     * processed. Otherwise, after 300 ms, the form is merged into the selected section with no
     * process request.
     */
    private DynamicFormSaveDataListener mDynamicFormDataListener = (noteSectionId, item) -> {

        if (item != null) {
            String noteSection = NONE;
            if (TextUtils.isValidValues(noteSectionId)) {
                Logger.log("mDynamicFormDataListener::: noteSection: " + noteSectionId + ", " + item.toString());
                noteSection = noteSectionId;
            } else {
                Logger.log("mDynamicFormDataListener::: noteSection empty, " + item.toString());
                if (ListUtil.isValidList(item.jsonData)) {
                    for (DynamicFormJsonDataModel formJsonDataModel : item.jsonData) {
                        if (TextUtils.isValidValues(formJsonDataModel.noteSection)) {
                            noteSection = formJsonDataModel.noteSection;
                            break;
                        }
                    }
                }
            }
            if (TextUtils.isValidValues(noteSection)) {
                mIsScrolling = false;
                if (isValidFields()) {

                    for (ItemViewHolder itemViewHolder : editTextArrayList) {
                        if (TextUtils.areTwoStringEqual(itemViewHolder.data.slug, noteSection)) {
                            populateDynamicFormDataInSection(item, itemViewHolder);
                            break;
                        }
                    }
                }

                performProcessRequest(noteSectionId);
            } else {
                mUiHandler.postDelayed(() -> {
                    if (isValidFields() && getSelectedIndex() < editTextArrayList.size()) {
                        Logger.log("setSelection :: " + editTextArrayList.get(getSelectedIndex()).data.slug);
                        populateDynamicFormDataInSection(item, editTextArrayList.get(getSelectedIndex()));

                    }
                }, 300);
            }
        }
    };


    /**
     * A saved xlu wins: checked is the negation of getBoolFromStr(xlu). Without it, review of
     * systems starts unchecked when its templates exist, and physical exam starts unchecked when
     * its templates exist and an AppData flag is off; in every other case it starts checked. The
     * click listener is detached while the state is set and reattached after.
     */
    private void updateRosAndPeSwitch(ProviderNoteSection itemData, Switch aSwitch) {
        if (isEqualStr(itemData.slug, REVIEW_OF_SYSTEMS) || (isEqualStr(itemData.slug, PHYSICAL_EXAMINATION))) {
            aSwitch.setOnClickListener(null);
            if (TextUtils.isTextValid(itemData.xlu)) {
                aSwitch.setChecked(!TextUtils.getBoolFromStr(itemData.xlu));
            } else if (isEqualStr(itemData.slug, REVIEW_OF_SYSTEMS) && EncSystemsDataModel.getInstance().isValidROS()) {
                aSwitch.setChecked(false);
            } else if (!AppData.getInstance().isOakMed() && isEqualStr(itemData.slug, PHYSICAL_EXAMINATION) && EncSystemsDataModel.getInstance().isValidPE()) {
                aSwitch.setChecked(false);
            } else {
                aSwitch.setChecked(true);

            }
            aSwitch.setVisibility(View.VISIBLE);
            aSwitch.setOnClickListener(mSwitchClickListener);
        }
    }

    /**
     * Toggling selects the section, stores xlu ("0" checked, "1" unchecked) and requests
     * processing at once, unless a refill is running.
     */
    private final View.OnClickListener mSwitchClickListener = v -> {
        if (v instanceof Switch) {
            Switch sw = (Switch) v;
            if (sw != null) {
                ItemViewHolder tag = (ItemViewHolder) v.getTag();

                setAllDeSelected();
                tag.data.isSelected = true;
                tag.data.xlu = sw.isChecked() ? "0" : "1";
                performAutoProcess(0);
            }
        }


    };

    /**
     * Delay before processing: each call cancels the scheduled run and starts a new one. Example:
     * edits at 0 s and 1 s with a 1500 ms delay send one request at 2.5 s.
     */
    private void performAutoProcess(int delay) {

        if (!mIsAutoChanged) {
            removeProcess();
            startProcess(delay);
        }
    }

    /**
     * Callers clear every flag before selecting one section, so one section is selected at a time.
     */
    private void setAllDeSelected() {
        if (isValidFields())
            for (ItemViewHolder item : editTextArrayList) {
                item.data.isSelected = false;
            }
    }


    private boolean isValidFields() {
        return ListUtil.isValidList(editTextArrayList);
    }

    /**
     * Also refreshes xlu from the switch for review of systems and physical exam, so the request
     * carries the switch state.
     */
    private ProviderNoteSection getSelectedItemData() {
        if (isValidFields())
            for (ItemViewHolder item : editTextArrayList) {
                if (item.data.isSelected) {
                    if (isEqualStr(item.data.slug, REVIEW_OF_SYSTEMS) || (isEqualStr(item.data.slug, PHYSICAL_EXAMINATION))) {
                        item.data.xlu = item.sectionSwitch.isChecked() ? "0" : "1";
                    }
                    return item.data;
                }
            }
        return null;
    }


    private ItemViewHolder getSelectedItemVData() {
        if (isValidFields())
            for (ItemViewHolder item : editTextArrayList) {
                if (item.data.isSelected)
                    return item;
            }
        return null;
    }


    /**
     * May run on the Timer thread. With nothing selected it does nothing. Only one process request
     * is in flight at a time: later triggers are marked pending and processNoteCallBack sends
     * them. removeProcess sets the timer to null so the next edit can schedule again.
     */
    private void hitProcessService() {
        ProviderNoteSection itemViewData = getSelectedItemData();
        if (itemViewData != null) {
            if (!mIsAlreadyCalling) {
                mIsAlreadyCalling = true;
                mIsPendingProcess = false;

                Logger.log("CustomTimerTask :: " + itemViewData.slug);
                processNote(getNoteSectionList(itemViewData), false, NONE, null);

                removeProcess();

            } else {
                mIsPendingProcess = true;
                Logger.log("Pending CustomTimerTask :: " + itemViewData.text);
            }
        }
    }

    private void processNote(ArrayList<ProviderNoteSection> noteSection, boolean isFromPastEncounter, String providerNotesId, CallBack callBack) {
        // Without a callback, the reply goes to processNoteCallBack.
        mEncounterService.performProcessNote(noteSection, mEncounterId, callBack == null ? new CallBack(this, "processNoteCallBack") : callBack, isFromPastEncounter, providerNotesId);
    }



    private ArrayList<ProviderNoteSection> getNoteSectionList(ProviderNoteSection itemData) {
        ArrayList<ProviderNoteSection> list = new ArrayList<>();
        list.add(itemData);
        return list;
    }

    /**
     * A fresh Timer is created for each schedule; a call while one exists is ignored.
     */
    private void startProcess(int delay) {
        try {
            if (mTimer == null) {
                mTimer = new Timer();
                CustomTimerTask customTimerTask = new CustomTimerTask();
                mTimer.schedule(customTimerTask, delay);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancelling discards any scheduled task and ends that Timer's thread.
     */
    private void removeProcess() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Handles every process reply. After a destroy, only the request flags are released. On
     * success: the sections are filled once if empty, pregnancy cases refresh the badges at once,
     * and the delayed refresh follows, showing badges only during an import. After an encounter
     * edit, the title bar is refreshed, with the date converted from "yyyy-MM-dd HH:mm" to
     * "MM/dd/yyyy HH:mm".
     */
    public void processNoteCallBack(Object api, Object object) {
        if (mIsPreviewFlow)
            updatePreview();
        if (EncounterUtil.isBackPressed) {
            EncounterUtil.encounterId = mEncounterId;
            EncounterUtil.getInstance().performUnlock(getAct());
        }
        if (mIsDestroyed) {
            mIsAlreadyCalling = false;
            mIsPendingProcess = false;
            return;
        }

        ParseDataListModel.getInstance().setList((ParseDataListModel) object);

        String code = NONE + ParseDataListModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && ParseDataListModel.getInstance().isValidData()) {
            if (!isFirstTimeLoaded) {
                isFirstTimeLoaded = true;
                setSectionIfEmpty();
            }
            if (isPatPreg())
                setTopDataCount();
            updateTopBoxes(isFromPastEnc());
            if (ParseDataListModel.getInstance().isValidEncData()) {
                if (EncounterUtil.mIsFromEditEncounter) {
                    EncounterUtil.mIsFromEditEncounter = false;

                    mProviderInfo.dateTime = Util.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", ParseDataListModel.getInstance().response.data.encounterData.date);
                    mProviderInfo.mEncTypeTitle = ParseDataListModel.getInstance().response.data.encounterData.encounterTypeTitle;
                    mProviderInfo.mProviderName = ParseDataListModel.getInstance().response.data.encounterData.providerName;
                    updateTopTitleBar();
                }
                handleMedSection();

            }
        } else {
            handleLockEncounter(code, NONE + ParseDataListModel.getInstance().response.message);
        }
        mIsAlreadyCalling = false;
        mProviderInfo.isFromImportData = false;
        // A queued trigger, or selected-field text that differs from the model, is saved and
        // processed again, so edits made during the request are not lost.
        if (mIsPendingProcess || isDataChanged()) {
            saveDataToSectionModel();
            hitProcessService();
        }
        // A top-box click that had to process first now saves, and that save's callback navigates.
        if (mIsPreviewPending) {
            mIsPreviewPending = false;
            performSaveService(false, true, NONE);
        }
        // Normally the progress dialog closes 200 ms later; a problems reprocess keeps it up for
        // one reply.
        if (!mIsProcessProblems)
            mUiHandler.postDelayed(ServiceProgressDialog::dismissDialog, 200);
        else
            mIsProcessProblems = false;
    }

    /**
     * When the template list is empty but the parsed note has sections, the list is filled with
     * clones, so later edits leave the parsed reply unchanged. Errors are logged, and the views
     * are refreshed in either case.
     */
    private void setSectionIfEmpty() {
        try {
            if ((getNoteSectionData() == null || getNoteSectionData().isEmpty()) && ParseDataListModel.getInstance().isValidNotes()) {
                if (!NoteSectionListModel.getInstance().isValidData())
                    NoteSectionListModel.getInstance().initData();
                getNoteSectionData().clear();
                for (ProviderNoteSection item : ParseDataListModel.getInstance().response.data.notes) {
                    getNoteSectionData().add(item.clone());
                }

            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }

        Logger.log("setSectionAdapter 3");

        setSectionAdapter();

    }

    @Override
    public void onStart() {
        super.onStart();

        if (AppData.getInstance().isNoteSigned)
            return;

        if (EncounterUtil.isFromAppointment(mNavigationDirection) || EncounterUtil.isFromPendingNote(mNavigationDirection)) {
            setActionBarSubTitle(AppData.getInstance().getPatientTitle(mSelectedPatient), AppData.getInstance().getPatientSubTitle(mSelectedPatient), false);
            setHeaderImage(false, getPatPid());
        }

        updateTopTitleBar();
        loadTemplateSections();
        updateTopBoxes(true);


        if (!AppData.getInstance().isNoteSigned) {
            mVuiController = NuanceUtil.getInstance().initWithVuiController(getAct());
        }
        // This save is automatic, so its callback neither toasts nor opens the preview, and the
        // cleared guard lets it go out.
        mIsAutoSaved = true;
        isCallBackSaveService = false;
        if (EncounterUtil.mIsFromEditEncounter) {
            getRespectiveProviderNote();
        }

        // To set eSuperBill Status of Bill using EncounterBillUtil.
        if (EncounterBillUtil.getInstance().getProviderInfo() != null && EncounterBillUtil.getInstance().getProviderInfo().encounterData != null) {
            mProviderInfo.encounterData.isGeneratedEsuperBill = EncounterBillUtil.getInstance().getProviderInfo().encounterData.isGeneratedEsuperBill;
            mProviderInfo.encounterData.eSuperBillStatus = EncounterBillUtil.getInstance().getProviderInfo().encounterData.eSuperBillStatus;
            mProviderInfo.isBillGenerated = mProviderInfo.encounterData.isGeneratedEsuperBill;
            mProviderInfo.eSuperBillStatus = mProviderInfo.encounterData.eSuperBillStatus;
            setOptionMenuESuperBill();
        }

        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, Constants.APP_UNLOCK_ENC_ACTION);

        // The top menu button is hidden after 200 ms, once the toolbar has settled.
        mUiHandler.postDelayed(() -> {
            NavToolBar.getInstance().hideTopMenuButton();
        }, 200);
        ERXUtils.getInstance().checkDoseSpotAvailability(getAct(), getPatPid());

        // When the last clicked box maps to a component slug, that component is saved. Problems
        // clears its model and blocks with progress, vitals asks its list to update, and allergies
        // marks them for reload. The preview-flow argument is false only when returning from
        // medications.
        String slugForComponents = EncounterUtil.getSlugForComponents(EncounterUtil.lastClickedId);
        VitalsUtil.getInstance().updateList = false;
        if (TextUtils.isTextValid(slugForComponents)) {
            if (EncounterUtil.lastClickedId == R.id.provider_note_vital)
                VitalsUtil.getInstance().updateList = true;

            if (isProbClicked()) {
                ProblemDataModel.getInstance().onClearData();
                ServiceProgressDialog.showDialogNotCancelable(getAct());
            }
            if (EncounterUtil.lastClickedId == R.id.provider_note_allergies)
                ComponentDataLoadingUtil.getInstance().setAllergiesDataLoaded(false);
            performSaveService(false, EncounterUtil.lastClickedId != R.id.provider_note_med, slugForComponents);
        }

        if (EncSystemsDataModel.getInstance().isValidROS() || EncSystemsDataModel.getInstance().isValidPE())
            updateROSAndPE();
        updatePrenatalExam();
    }

    /**
     * Both prenatal boxes are hidden unless the patient is female and the encounter is a pregnancy
     * case.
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

    @Override
    public void onPause() {
        // Field text is copied to the model before the fragment leaves, so other screens read
        // current text.
        saveDataToSectionModel();
        super.onPause();
    }

    private void updateTopTitleBar() {
        // Shows "time - encounter type" under the title and the provider name on the button.
        setTitleBarBelowText(EncounterUtil.getTopTime(mProviderInfo.dateTime) + " - " + mProviderInfo.mEncTypeTitle);
        setTitleBarBelowButtonText(mProviderInfo.mProviderName, null);
    }

    @Override
    public void onCustomBackPress() {
        // The static flag makes this run once. The save is posted before the default back action,
        // and the save and process callbacks unlock the encounter when they see the flag.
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
     * Compares the selected field's text with its stored text; false when nothing is selected.
     */
    private boolean isDataChanged() {

        ItemViewHolder selectedItem = getSelectedItemVData();
        if (selectedItem != null && selectedItem.sectionEditText != null) {
            return !isEqualStr(selectedItem.sectionEditText.getText() + NONE, selectedItem.data.text);

        }
        return false;
    }

    /**
     * With isNavigate, opens the component screen for mSelectedTopItem after preparing models and
     * the original checked ids. Without it, which is the return path, it reprocesses the sections
     * tied to that component. Pending requests tagged with this class name are cancelled first.
     */
    private void setTopBoxNavigation(boolean isNavigate) {
        DocToMeApplication.getInstance().cancelPendingRequests("ProviderNoteSectionFragment");

        EncounterUtil.encounterId = mEncounterId;
        if (isNavigate) {
            if (!ParseDataListModel.getInstance().isValidData())
                ParseDataListModel.getInstance().initDataModel();
            EncOpenFormNew.getInstance().resetDefault();

        }
        if (isNotValidAct())
            return;


        if (isNavigate) {
            String componentKey = EncounterUtil.getTitleForComponents(EncounterUtil.lastClickedId);
            EncOpenFormNew.getInstance().setOriginalIds(EncounterUtil.getCheckedIds(componentKey));
            EncOpenFormNew.getInstanceRefusals().setOriginalIds(EncounterUtil.getCheckedIdsRefusal(componentKey));

            Logger.log("Updated Original Ids... Component: " + componentKey);
        }
        mIsProcessProblems = false;
        String callUpdate = NONE;
        switch (mSelectedTopItem) {
            case R.id.provider_note_histories:
                if (isNavigate)
                    pushScreen(NoteHistoryFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
                callUpdate = "histories";
                break;
            case R.id.provider_note_labs:
                if (isNavigate) {
                    LabsUtil.clearAllLabModels();
                    LabsPagerFragment fragment = LabsPagerFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, mProviderInfo.encounterData.location);
                    fragment.setRefusalDataPassListener(data -> {
                        ParseDataListModel.getInstance().setLabRefusals((String) data);
                    });
                    BaseActivity.replaceFragmentByTag(getAct(), fragment);

                    fragment.setDataPassListener(data -> {
                        if (data instanceof String) {
                            ParseDataListModel.getInstance().setLabs((String) data);
                        }
                    });
                }
                callUpdate = "labs";
                break;
            case R.id.provider_note_immunization:
                if (isNavigate)
                    pushScreen(ImmunizationListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
                callUpdate = "immunization";
                break;
            case R.id.provider_note_problem:
                // A combined section changes which slugs are reprocessed; the slugs are joined
                // with Constants.COMMA and split again before performProcessRequest.
                if (isSelectedSectionCombine() || containCombineSec()) {
                    callUpdate = COMPLAINTS_SLUG + Constants.COMMA + ASSESSMENT_AND_PLAN_SLUG;
                } else {
                    callUpdate = COMPLAINTS_SLUG + Constants.COMMA + ASSESSMENT_SLUG + Constants.COMMA + PLAN_SLUG;
                }
                if (isNavigate) {
                    if (!ProblemDataModel.getInstance().isValidData()) {
                        ServiceProgressDialog.showProgressBar(getAct(), "Updating problems");
                        // The problem list is loaded behind a progress bar when not cached, and
                        // the parsed problems screen opens after that.
                        ProblemUtil.getInstance().loadProblemsData(getAct(), getPatPid(), NONE, NONE, false, () -> {
                            ServiceProgressDialog.dismissProgressBar();
                            invokeParsedProblems();
                        });
                    } else
                        invokeParsedProblems();
                } else {
                    // Without a combined section the progress dialog stays up for one processing
                    // reply.
                    mIsProcessProblems = !callUpdate.contains(ASSESSMENT_AND_PLAN_SLUG);
                }
                break;
            case R.id.provider_note_health_concern:
                if (isNavigate)
                    performClinicalService("Updating Health Concerns", ClinicalDataKey.HEALTH_CONCERNS, () -> {
                        EncounterUtil.lastClickedId = R.id.provider_note_health_concern;
                        HealthConcernListFragment fragment = HealthConcernListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, mEncounterId);
                        BaseActivity.replaceFragmentByTag(getAct(), fragment);
                    });
                callUpdate = "health_concerns";
                break;
            case R.id.provider_note_allergies:
                if (isNavigate)
                    pushScreen(AllergiesParentFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
                callUpdate = "allergies";
                break;
            case R.id.provider_note_screening:
                if (isNavigate)
                    pushScreen(DynamicScreeningListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
                callUpdate = "pt_screening";
                break;
            case R.id.provider_note_med:

                if (isNavigate)
                    performClinicalService("Updating medications", ClinicalDataKey.MED, () -> {
                        ServiceProgressDialog.dismissProgressBar();
                        validateMedication();
                    });

                callUpdate = "medications";
                break;
            case R.id.provider_note_document:
                callUpdate = AppHint.PN_DOCUMENT_SLUG;
                if (isNavigate)
                    pushScreen(DocumentsListFragment.newInstance(DocumentsUtil.DocumentsType.ACTIVE, mSelectedPatient, EncounterUtil.DIRECTION_PROVIDER_NOTE));
                break;
            case R.id.provider_note_clinical_assessment:
                callUpdate = "clinical_assessments";
                if (isNavigate) {
                    ClinicalAssessmentListModel.getInstance().onClearData();
                    ClinicalAssessmentFilterModel.getInstance().onClearData();
                    ClinicalAssessmentsListFragment clinicalAssessmentsListFragment = ClinicalAssessmentsListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE);
                    BaseActivity.replaceFragmentByTag(getAct(), clinicalAssessmentsListFragment);
                    clinicalAssessmentsListFragment.setDataPassListener(data -> {
                        if (data != null && data instanceof String)
                            ParseDataListModel.getInstance().setClinicalAssessments((String) data);
                    });
                }
                break;
            case R.id.provider_note_appointment:
                callUpdate = AppHint.PN_APPOINTMENT_SLUG;
                if (isNavigate) {
                    if (mProviderInfo != null) {
                        AppData.getInstance().setProviderNoteInfoObject(mProviderInfo);
                    }
                    pushScreen(PatAppointFragment.newInstance(PatAppointEnum.FOR_PRO_NOTE));
                }
                break;
            case R.id.provider_note_referrals:
                callUpdate = "referrals";
                if (isNavigate)
                    pushScreen(ReferralListFragment.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, false));
                break;
            case R.id.provider_note_education:
                if (isNavigate) {
                    CCMEducationModel.getInstance().onClearData();
                    CCMEducationListFragment educationListFragment = CCMEducationListFragment.newInstance(false, null, EncounterUtil.DIRECTION_PROVIDER_NOTE);
                    BaseActivity.replaceFragmentByTag(getAct(), educationListFragment);
                    educationListFragment.setDataPassListener(o -> {
                        String educations = (String) o;
                        if (educations != null) {
                            ParseDataListModel.getInstance().setEducations(educations);
                        }
                    });
                }
                callUpdate = "educations";
                break;
            case R.id.provider_note_vital:
                if (isNavigate) {
                    updateDateTimeFieldsInVitals();
                    pushScreen(VitalsListFragment.newInstance(mSelectedPatient, EncounterUtil.DIRECTION_PROVIDER_NOTE, VitalsTypeEnum.PROVIDER_NOTE));
                }
                callUpdate = "medications";
                break;
            case R.id.provider_note_implantable_devices:
                callUpdate = "devices";
                if (isNavigate)
                    pushScreen(NoteDevicesListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
                break;
            case R.id.patient_edd:
                if (isNavigate)
                    pushScreen(PatientEddFragment.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
                callUpdate = "edd";
                break;
            case R.id.provider_note_goals:
                if (isNavigate)
                    pushScreen(NoteGoalsListFragment.getInstance(EncounterUtil.ADD_PRO_NOTE));
                callUpdate = "goals";
                break;
            case R.id.provider_prenatal_exam:
                if (isNavigate) {
                    NotePrenatalExamListModel.getInstance().onClearData();
                    pushScreen(NotePrenatalExamListFragment.getInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE, mEncounterId));
                }
                callUpdate = "ob_visits";
                break;
            case R.id.provider_note_radiology:
                callUpdate = "radiology";
                if (isNavigate) {
                    RadiologyUtil.clearAllRadiologyModels();
                    RadiologyPagerFragment fragment = RadiologyPagerFragment.newInstance(false, null, EncounterUtil.DIRECTION_PROVIDER_NOTE);
                    fragment.setRefusalDataPassListener(data -> {
                        ParseDataListModel.getInstance().setRadiologyRefusals((String) data);
                    });

                    BaseActivity.replaceFragmentByTag(getAct(), fragment);
                }

                break;
            case R.id.provider_note_procedure_orders:
                callUpdate = "procedures";
                if (isValidAct()) {
                    if (isNavigate) {
                        ProcedureOrdersPagerFragment fragment = ProcedureOrdersPagerFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE);
                        fragment.setRefusalDataPassListener(data -> {
                            ParseDataListModel.getInstance().setProcedureRefusals((String) data);
                        });

                        fragment.setDataPassListener(data -> {
                            isCallBackSaveService = false;
                            ParseDataListModel.getInstance().setProcedures((String) data);
                        });
                        BaseActivity.replaceFragmentByTag(getAct(), fragment);

                    }
                }
                break;


        }
        // After navigating, the flags are released so the next box click is accepted.
        if (isNavigate) {
            mIsAlreadyCalling = false;
            mSelectedTopItem = -1;
        } else {
            // On the return path, the component's slugs are sent for processing.
            performProcessRequest(callUpdate.split(Constants.COMMA));
        }

    }

    private boolean isSelectedSectionCombine() {
        return getSelectedItemVData() != null && isEqualStr(getSelectedItemVData().data.slug, ASSESSMENT_AND_PLAN_SLUG);
    }

    private boolean containCombineSec() {
        if (isValidFields()) {
            for (ItemViewHolder holder : editTextArrayList) {
                if (isEqualStr(holder.data.slug, ASSESSMENT_AND_PLAN_SLUG)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void validateMedication() {
        // A false medication status shows its error, and the screen opens only on confirmation.
        if (EncClinicalModel.getInstance().isMedStatusFalse()) {
            DialogUtil.showInformationDialog(getAct(), NONE, EncClinicalModel.getInstance().getMedErrorMsg(), idx -> {
                if (idx == DialogUtil.CONFIRM_YES)
                    invokeMedication();
            });
        } else {
            invokeMedication();
        }
    }

    private void invokeParsedProblems() {
        // Setting lastClickedId makes onStart save the problems component on return.
        EncounterUtil.lastClickedId = R.id.provider_note_problem;
        pushScreen(ParsedProblemsListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
    }

    private void invokeMedication() {
        EncounterUtil.lastClickedId = R.id.provider_note_med;
        ERXUtils.clearMedSections();
        pushScreen(ImportedMedListFragment.newInstance(EncounterUtil.DIRECTION_PROVIDER_NOTE));
    }

    /**
     * Prepares parsed vitals for the editor. It sets a temporary id and the server date-time of
     * the encounter, labels blood-pressure items, and fills empty item times with the encounter
     * time converted to "MM/dd/yyyy h:mm a" (14:30 becomes 2:30 PM).
     */
    private void updateDateTimeFieldsInVitals() {
        if (ParseDataListModel.getInstance().isValidVitals()) {
            String date = (isValidProInfo() && TextUtils.isValidValues(mProviderInfo.dateTime)) ? mProviderInfo.dateTime : NONE;
            String time = DateTimeUtil.getFormattedTime("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", date);

            NoteVitalsModel vitals = ParseDataListModel.getInstance().response.data.vitals;
            vitals.id = "temp_id";
            vitals.dateTime = DateTimeUtil.getServerDateTime(date);

            if (ListUtil.isValidList(vitals.bloodPressure)) {
                for (ItemVitalModel item : vitals.bloodPressure) {
                    item.valueText = getString(R.string.vital_key_bp);
                }
            }

            VitalsUtil.updateTimeInEmptyTimeField(vitals.bloodPressure, time);
            VitalsUtil.updateTimeInEmptyTimeField(vitals.pulse, time);
            VitalsUtil.updateTimeInEmptyTimeField(vitals.respiration, time);
            VitalsUtil.updateTimeInEmptyTimeField(vitals.bodyTemperature, time);
            VitalsUtil.updateTimeInEmptyTimeField(vitals.oxygenSaturation, time);

        }
    }


    private void performClinicalService(String loaderText, String componentKey, OnLoadSettingListener isLoaded) {
        // Shows a progress bar and loads the component; the listener runs when loading completes.
        ServiceProgressDialog.showProgressBar(getAct(), loaderText);
        EncounterUtil.getInstance().loadEncClinicalData(getAct(), getPatPid(), componentKey, EncounterUtil.encounterId, false, isLoaded);
    }

    @Override
    public void onDestroyView() {
        // Drops queued section processing and speech syncs before marking the view destroyed;
        // callbacks that arrive later see mIsDestroyed and skip UI work.
        mLocalUiHandler.removeCallbacksAndMessages(null);
        closeNuance();
        mIsDestroyed = true;
        hideTitleBarBelowTv();
        DialogUtil.cancelDialog();
        removeEditTextListeners();
        super.onDestroyView();
    }

    private void removeEditTextListeners() {
        // Focus listeners are removed and the holder and import lists are set to null, so late
        // tasks find no fields.
        if (isValidDataLinearLayout() && isValidFields())
            for (ItemViewHolder item : editTextArrayList) {
                item.sectionEditText.setOnFocusChangeListener(null);
            }
        editTextArrayList = null;
        mImportedSection = null;
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // The extended top area collapses while the keyboard is up, leaving room for the fields.
        mIsKeyboardShown = isShown;
        if (isShown) {
            showHideTopExtendedLayout(false);
        }

    }

    /**
     * Clears and requests focus again on whichever field holds focus.
     */
    private void handleEditTextFocus() {
        if (isValidDataLinearLayout() && isValidFields()) {
            for (ItemViewHolder item : editTextArrayList) {
                if (item.sectionEditText.hasFocus()) {
                    item.sectionEditText.clearFocus();
                    item.sectionEditText.requestFocus();
                    Logger.log(getClass().getSimpleName() + ": handleEditTextFocus: " + item.data.title);
                    break;
                }
            }

        }
    }

    private void setTopButtonsLayout() {
        // The extended grid starts collapsed; "more" and "less" toggle it, and every option type
        // gets its label and icon.
        goneView(mAQuery, R.id.top_extended_layout);
        mAQuery.id(R.id.tv_pn_show_more).visible().clicked(view -> {
            showHideTopExtendedLayout(true);
            KeyBoardUtil.hideKeyboardView(view);
        });
        mAQuery.id(R.id.tv_pn_show_less).gone().clicked(view -> {
            showHideTopExtendedLayout(false);
        });
        for (PNoteOptionTypes optionTypes : PNoteOptionTypes.values()) {
            setTopBoxText(optionTypes);
        }
    }

    private void showHideTopExtendedLayout(boolean isShow) {

        if (isShow) {
            showView(mAQuery, R.id.top_extended_layout, R.id.tv_pn_show_less);
            goneView(mAQuery, R.id.tv_pn_show_more);
        } else {
            showView(mAQuery, R.id.tv_pn_show_more);
            goneView(mAQuery, R.id.top_extended_layout, R.id.tv_pn_show_less);
        }

    }


    private void setTopBoxText(PNoteOptionTypes optionTypes) {
        if (optionTypes != null) {
            setTopBoxText(optionTypes.getResId(), optionTypes.getTitle(), optionTypes.getIconRes());
        }
    }

    /**
     * Ignores clicks while another box is still being processed. The id is stored both locally and
     * statically, since onStart reads the static one on return. With nothing pending, it saves at
     * once and the callback navigates. Otherwise unsaved edits are processed first, and
     * mIsPreviewPending makes processNoteCallBack save afterwards.
     */
    private View.OnClickListener topLayoutClickListener = view -> {

        if (mSelectedTopItem != -1)    //Do not allow any more process while other is in process
            return;
        KeyBoardUtil.hideKeyboardView(view);
        showHideTopExtendedLayout(false);

        mSelectedTopItem = view.getId();
        EncounterUtil.lastClickedId = mSelectedTopItem;
        isCallBackSaveService = false;

        if (!mIsPendingProcess && !isDataChanged()) {
            performSaveService(true, true, NONE);
        } else {
            mIsPendingProcess = false;
            mIsPreviewPending = true;
            ServiceProgressDialog.showDialogNotCancelable(getAct());
            hitProcessService();
        }
    };

    /**
     * Vitals get a vitals model, labs get a count, and every other option gets a list from
     * PNoteTopLayoutUtil.
     */
    private void setTopDataCount() {
        for (PNoteOptionTypes optionTypes : PNoteOptionTypes.values()) {
            if (optionTypes.equals(PNoteOptionTypes.VITALS)) {
                setDataCountForVitals(optionTypes.getResId(), (NoteVitalsModel) PNoteTopLayoutUtil.getDataListForOptionType(optionTypes));
            } else if (optionTypes.equals(PNoteOptionTypes.LABS)) {
                setDataCountForLabs(optionTypes.getResId(), (Integer) PNoteTopLayoutUtil.getDataListForOptionType(optionTypes));
            } else
                setDataCount(optionTypes.getResId(), (ArrayList<?>) PNoteTopLayoutUtil.getDataListForOptionType(optionTypes));
        }
    }

    /**
     * The labs count is shown as given, with a red badge whenever it is not 0.
     */
    private void setDataCountForLabs(int id, Integer list) {
        LinearLayout linearLayout = getLinearLayout(id, mAQuery);
        int itemCount = list;

        TextView tvCount = (TextView) linearLayout.findViewById(R.id.noteBadgeTextView);
        tvCount.setText(NONE + itemCount);
        if (itemCount == 0) {
            tvCount.setVisibility(View.INVISIBLE);
        } else {
            tvCount.setVisibility(View.VISIBLE);

            tvCount.setBackgroundResource(R.drawable.provider_note_badge_red);
        }

        mAQuery.id(linearLayout).clicked(topLayoutClickListener);
    }

    /**
     * Drops any earlier copy of the same form, puts a clone of the new one first, and records its
     * id. The text is rebuilt as the generated form text plus a newline, then the manual text with
     * old form text removed. It is written to the field in replace mode.
     */
    private void populateDynamicFormDataInSection(DynamicHistoryFormItemModel item, ItemViewHolder d) {
        if (ListUtil.isValidList(d.data.noteJson)) {
            d.data.noteJson.removeIf(model1 -> TextUtils.areTwoStringEqual(model1.id, item.id));
            d.data.noteJson.add(0, item.clone());

        } else {
            d.data.noteJson = new ArrayList<>();
            d.data.noteJson.add(item.clone());
        }
        d.data.noteFormId = item.id;

        String appendText = DynamicFormsUtil.getNoteTextFromItemList(d.data.noteJson);
        String existingText = DynamicFormsUtil.getManualTextExceptFormData(d.data.text);

        d.data.text = Util.appendNewLine(appendText) + existingText;
        populateDataToField(d, d.data, false);
    }

    /**
     * Clears the bill's CPT list, then adds visit-level codes from section text, form CPT codes
     * with modifiers from the sections, and form codes from the preview JSON. A parse error is
     * logged and skips the remaining JSON keys.
     */
    private void populateCptFromNote() {
        EncounterBillUtil.getInstance().getCptCodesData().clear();

        ArrayList<String> cptCodesFromSection = getESuperBillCptCodesFromSection();
        for (String codes : cptCodesFromSection)
            EncounterBillUtil.getInstance().addCptCode(codes);

        getESuperBillCptCodesFromSavedForms();

        if (ProviderNoteSignModel.getInstance().isValidPreviewJson()) {
            String formsJsonData = ProviderNoteSignModel.getInstance().response.data.previewJson;
            try {
                JSONObject jsonObject = new JSONObject(formsJsonData);
                fetchCptAndModifiers(jsonObject, "pt_screening");
                fetchCptAndModifiers(jsonObject, "pt_dynamic_alerts");
                fetchCptAndModifiers(jsonObject, "dynamic_history");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Each array element's "PatientForm" object is read with Gson into a screening form, and each
     * of its CPT codes is added with the form's modifiers. A missing key throws, ending the
     * caller's JSON pass.
     */
    private void fetchCptAndModifiers(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key)) {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    DynamicScreeningFormItemModel screeningFormItemModel = GsonUtil.getGson().fromJson(itemJson.get("PatientForm").toString(), DynamicScreeningFormItemModel.class);
                    if (screeningFormItemModel != null && ListUtil.isValidList(screeningFormItemModel.getFormCptList())) {
                        for (DynamicFormsCptModel cptModel : screeningFormItemModel.getFormCptList()) {
                            EncounterBillUtil.getInstance().addCptCode(cptModel.cptCode, screeningFormItemModel.getFormModifiersList());
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds each CPT code that a saved form in any section defines, with that form's modifiers.
     */
    private void getESuperBillCptCodesFromSavedForms() {
        if (isValidFields()) {
            for (ItemViewHolder holder : editTextArrayList) {
                if (holder.data != null && ListUtil.isValidList(holder.data.noteJson)) {
                    for (DynamicHistoryFormItemModel item : holder.data.noteJson) {
                        if (item.isValidFormCharacteristics() && item.getFormCharacteristics().isCptListValid()) {
                            for (DynamicFormsCptModel cptModel : item.getFormCharacteristics().cptProcedure) {
                                EncounterBillUtil.getInstance().addCptCode(cptModel.cptCode, item.getFormCharacteristics().modifierList);
                            }
                        }

                    }
                }
            }


        }
    }

    /**
     * View parts of one section. sectionSwitch exists only for review of systems and physical
     * exam, and rightTextView only for assessment, combined and medications. data is the section
     * passed to populateNewSectionView, which populateViews takes from NoteSectionListModel.
     */
    private static class ItemViewHolder {
        LinearLayout layout;
        LinearLayout sectionLabelLayout;
        EditText sectionEditText;
        TextView sectionTitleTV;
        TextView rightTextView;
        ProviderNoteSection data;
        Switch sectionSwitch;
    }

    /**
     * Runs on the Timer's background thread and starts hitProcessService there once the delay
     * ends.
     */
    private class CustomTimerTask extends TimerTask {

        @Override
        public void run() {
            hitProcessService();
        }
    }
}
