/*
 * Builds a dashboard as an expandable list: the groups are the DashboardTypesEnum constants, and
 * each group's tiles are fetched lazily the first time its header view is drawn. Fetched tiles are
 * cached on the enum constants themselves (options, allOptionList, dataLoaded), so that state is
 * shared process-wide and outlives any one fragment. Pull-to-refresh, the
 * "TasksAndAlertsUpdateAction" broadcast and a practice change all reset the load flags and
 * rebuild the adapter, and expanding the groups triggers the reloads. Tapping a tile resets the
 * matching search singleton and pushes the list screen for the tile's key. The fragment also runs
 * an image upload flow: a captured file opens or reuses a dialog, uploads with progress, stores
 * the returned attachment id, and then sends a request linking the document to the chosen patient.
 */
package fragments.AWV.dashboard;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import communication.fragments.patientMessage.PatientChatFragment;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.models.DashboardItemModel;
import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.oakmed.GAppointListFragment;
import fragments.Calendar.oakmed.models.GAppointSchModel;
import fragments.Complaints.models.ComplaintMetaListModel;
import fragments.Complaints.services.ComplaintApiServices;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.Fax.utils.FaxUtil;
import fragments.HomeFragment;
import fragments.HomeUtil;
import fragments.INTERACTIONS.OverriddenInteractionListFragment;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.AddNewPat;
import fragments.Patients.models.AddPatModel;
import fragments.Practices.PracticeUtil;
import fragments.Practices.listeners.OnPracticeSearchListener;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeSearchModel;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskHint;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskSearchModel;
import fragments.encounter.providerNote.PendingNotesListFragment;
import fragments.encounter.providerNote.ProviderNoteUtil;
import fragments.encounter.providerNote.models.NoteSettingsModel;
import fragments.encounter.providerNote.models.NoteStatus;
import fragments.encounter.providerNote.models.PendingNoteSearchModel;
import fragments.encounter.providerNote.models.PendingNotesListModel;
import fragments.scribe.utils.ScribeNotesUtil;
import fragments.triagenotes.TriageNotesFragment;
import fragments.triagenotes.TriageNotesUtil;
import fragments.triagenotes.models.TriageNotesSearchModel;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import models.AddDocModel;
import models.Document;
import models.Patient;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.FeedService;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FilterUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.frequency.models.FrequencyMetaListModel;
import util.utilities.frequency.services.FrequencyMetaService;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.navDrawer.RightNavigationSearchFragment;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Registered as the CaptureImageListener from onResume until onStop, so image captures reach
 * captureImage only while the fragment is at least started.
 */
public class AWVDashboardFragment extends BaseFragment implements CaptureImageListener {

    /**
     * Tile keys that the child click handler compares against DashboardItemModel.key to route to
     * the pending notes list or the appointment list; the constant names are used as they stand,
     * whatever their values.
     */
    public static final String PROVIDER_NOTES_APPOINTMENTS = "provider_notes_appointments";
    public static final String PROVIDER_NOTES_UNCREATED_ESUPERBILLS = "provider_notes_uncreated_esuperbills";
    public static final String TASKS_MY_NOTES = "provider_notes_my_notes";
    public static final String TASKS_ASSIGNED_NOTES = "provider_notes_assigned_notes";
    /**
     * Replaced with a new instance on every setGridAdapters run; invokeCcmSchDialog calls
     * loadSecData on whichever instance is current when its dialog closes.
     */
    private DashboardOptionsAdapter mDashboardAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ExpandableListView mExpandableLayout;
    private AQuery mAQuery;
    private TextView mPracticeTv;
    private TextView mLocationTv;

    private MenuItem mMenuAddNewPat;

    /**
     * Non-null only while the upload dialog exists; captureImage checks it to decide between
     * refreshing the open dialog and building a new one, and clearFormData nulls it.
     */
    private Dialog mDialog;
    private EditText mDocTitleEt;
    private AutoCompleteTextView mPatientAutoTv;
    private EditText mDateET;
    private MaterialSpinner mCatSpinner;
    /**
     * Temporary capture file handed in by captureImage and passed on to the upload; the cross
     * button drops the reference.
     */
    private File mTempImageFile;
    /**
     * Attachment id returned by a successful upload; the Save click refuses to proceed until it
     * passes isTextValid, and it is reset each time the dialog is built or the attachment is
     * removed.
     */
    private String imageAttachmentId;
    /**
     * File name of the uploaded image, used as the Document fileTitle and as the source of the
     * default title text.
     */
    private String mUploadFileName = NONE;
    /**
     * AQuery bound to the upload dialog's view, separate from mAQuery, which is bound to the
     * fragment layout; clearFormData nulls it, so dialog helpers that run later must check it
     * first.
     */
    private AQuery aQuery;

    /**
     * Patient picked from the dialog's autocomplete; the Save click requires it, and the remove
     * button in the selected-patient panel clears it.
     */
    private Patient mPatient;

    /**
     * Bitmap decoded from the latest capture, scaled for the dialog preview by setImageBitmap.
     */
    private Bitmap mImageBitmap;
    private String mFrontImage;
    private String mBackImage;
    /**
     * Category picked in the dialog spinner; clearFormData does not reset it, so setCateSp
     * preselects it the next time the dialog opens.
     */
    private DocumentCategoryModel.DocumentCategory mSelectedCategory;

    /**
     * Attaches an empty arguments Bundle so that later code can call getArguments without it being
     * null.
     */
    public static AWVDashboardFragment newInstance() {
        AWVDashboardFragment mHomeFragment = new AWVDashboardFragment();
        mHomeFragment.setArguments(new Bundle());
        return mHomeFragment;
    }


    /**
     * The enum constants keep options and load flags from any earlier dashboard, so a new fragment
     * clears the CCM filters, drops cached tiles and marks every group unloaded before the first
     * draw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidAct()) {
            CcmDashboardSchModel.getSearchInstance().onClearData();
            clearDashboardData();
            updateDashboardLoadCheck();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_awv_dashboard, container, false);
    }

    /**
     * Binds views, builds the adapter and starts the module meta loads, then hooks up refresh,
     * practice change and the practice search. The order matters: mExpandableLayout must be set
     * before loadNewDashboardData, because setGridAdapters skips building the adapter when the
     * layout is null.
     */
    @Override
    public void onViewCreated(View view, Bundle mSavedInstance) {
        super.onViewCreated(view, mSavedInstance);
        mAQuery = new AQuery(getAct(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.dashboardSwipeView);
        mExpandableLayout = (ExpandableListView) getView(mAQuery, R.id.dasboardLayout);
        RefreshLayoutUtil.setRefreshScrollListener(mExpandableLayout, mSwipeRefreshLayout);


        mPracticeTv = getTV(mAQuery, R.id.tvPracticeName);
        mLocationTv = getTV(mAQuery, R.id.tvProviderRole);
        // Passes true so the load flags are not reset again, because onCreate has just done so.
        loadNewDashboardData(true);

        // A pull resets the load flags but keeps the cached options, so tiles show their old
        // counts until each group's reload arrives; the spinner stops in a meta callback or in
        // loadSecData.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            loadNewDashboardData(false);
            loadMetaListForModules();
            HomeUtil.getInstance().setPracticeAndLocation(getAct(), mAQuery, mPracticeTv, mLocationTv, true);
        });

        loadMetaListForModules();
        AppointmentUtil.getInstance().getAppointmentOptions(getAct(), false, null);

        HomeUtil.getInstance().setPracticeAndLocation(getAct(), mAQuery, mPracticeTv, mLocationTv, true);

        // Stored through a static setter and cleared in onDestroyView. A practice change calls
        // setGridAdapters(true), which drops every cached tile list as well as the flags, so no
        // group shows data from the old practice.
        RightNavigationSearchFragment.setOnPracticeChangeListener(() -> {
            Logger.log("AWV dashboard refresh practice");
            setGridAdapters(true);
            HomeUtil.getInstance().setPracticeAndLocation(getAct(), mAQuery, mPracticeTv, mLocationTv, true);
        });

        // After the search, the selected practice is replaced with the freshly returned entry that
        // has the same id, so its fields match the server; if no id matches, or the search fails,
        // the old selection stays.
        PracticeUtil.getInstance().performPracticeSearch(getAct(), NONE, false, new OnPracticeSearchListener() {
            @Override
            public void onSearchSuccess() {
                if (AppData.getInstance().getSelectedPractice() != null && PracticeSearchModel.getInstance().isValidData()) {
                    for (PracticeData practice : PracticeSearchModel.getInstance().response.data) {
                        if (isEqualStr(practice.id, AppData.getInstance().getSelectedPractice().id)) {
                            AppData.getInstance().setSelectedPractice(practice);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onSearchError() {

            }
        });
    }

    /**
     * When called from a refresh or broadcast, every group's dataLoaded flag is reset so that the
     * rebuilt adapter's getGroupView fetches each group again; on first creation onCreate has
     * already reset them.
     */
    private void loadNewDashboardData(boolean isFromViewCreated) {
        if (isFromViewCreated == false)
            updateDashboardLoadCheck();
        setGridAdapters(false);
    }

    /**
     * Nulls each constant's tile list; getDashboardData later swaps each null for an empty list,
     * so those groups render with no children until their reload finishes.
     */
    private void clearDashboardData() {
        for (DashboardTypesEnum item : DashboardTypesEnum.values()) {
            item.options = null;
        }
    }

    /**
     * dataLoaded is the only guard against repeated fetches in getGroupView, so clearing it here
     * is what makes the next draw of each group request fresh data.
     */
    private void updateDashboardLoadCheck() {
        for (DashboardTypesEnum item : DashboardTypesEnum.values()) {
            item.dataLoaded = false;
        }
    }

    /**
     * Frequency and complaint meta are requested only while their singletons report invalid data,
     * whereas the fax, scribe and enrollment loads are started on every call. Nothing happens
     * unless the activity is valid.
     */
    private void loadMetaListForModules() {
        if (isValidAct()) {
            if (!FrequencyMetaListModel.getInstance().isDataValid()) {
                new FrequencyMetaService(getAct())
                        .getFrequencyMetaListData(FrequencyMetaListModel.getInstance(),
                                new CallBack(this, "getFrequencyMetaCallBack"), false);
            }
            if (!ComplaintMetaListModel.getInstance().isDataValid()) {
                new ComplaintApiServices(getAct())
                        .getComplaintsMetaListData(ComplaintMetaListModel.getInstance(),
                                new CallBack(this, "getComplaintMetaCallBack"), false);
            }
            FaxUtil.getInstance().loadFaxList(getAct());
            ScribeNotesUtil.getInstance().loadScribeSettings(getAct(), false, false, null);
            PatientEnrollmentUtil.getInstance().loadAllMeta(getAct());
        }
    }

    /**
     * Stores the frequency meta response in the shared singleton and stops the refresh spinner; a
     * group reload in loadSecData may stop it first.
     */
    public void getFrequencyMetaCallBack(Object mObject, Object mResponseModel) {
        FrequencyMetaListModel.getInstance().setList((FrequencyMetaListModel) mResponseModel);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Same as the frequency callback, for the complaint meta singleton.
     */
    public void getComplaintMetaCallBack(Object mObject, Object mResponseModel) {
        ComplaintMetaListModel.getInstance().setList((ComplaintMetaListModel) mResponseModel);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Registers for task and alert updates each time the fragment starts; the matching unregister
     * is in onDestroyView. Resets the toolbar for the dashboard and clears any patient data left
     * from a patient screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        ReceiverUtil.registerReceiver(getActivity(), mUpdateReceiver, "TasksAndAlertsUpdateAction");
        NavToolBar.getInstance().unLockDrawers();
        hideTitleBarBelowButton();
        updateTitleBarBelowText();
        NavToolBar.getInstance().setPregFlagShow(false);
        setActionBarTitle("Clinova", null, true);
        showRoomTitle(false);
        showTopIcon();
        DataUtil.clearPatAllData();
    }


    /**
     * Waits 300 ms and sets the subtitle only if this fragment is still on top, so a screen pushed
     * in the meantime keeps its own subtitle.
     */
    private void updateTitleBarBelowText() {
        mUiHandler.postDelayed(() -> {
            if (isFragOnTop(AWVDashboardFragment.class.getName())) {
                NavToolBar.getInstance().setBelowTitle("Dashboard");
            }
        }, 300);
    }

    /**
     * Posted to the UI handler so that it runs after the current callback. A new adapter is built
     * every time and all groups are expanded, and drawing those expanded group headers is what
     * starts the per-group loads.
     */
    private void setGridAdapters(boolean isClearData) {
        mUiHandler.post(() -> {
            if (isClearData) {
                updateDashboardLoadCheck();
                clearDashboardData();
            }
            if (isValidExpLayout()) {
                mDashboardAdapter = new DashboardOptionsAdapter(getDashboardData());
                mExpandableLayout.setAdapter(mDashboardAdapter);
                expendAllGroups();
            }
        });
    }

    /**
     * Starts from every enum constant, removes AWV for SMC practices and RPM when the ACL
     * disallows it, and gives each remaining group whose options fail isValidList a fresh empty
     * list, so child counts come out as 0 rather than failing on null.
     */
    private ArrayList<DashboardTypesEnum> getDashboardData() {
        ArrayList<DashboardTypesEnum> mList = new ArrayList<>(Arrays.asList(DashboardTypesEnum.values()));
        if (isSMC()) {
            mList.removeIf(item -> item.equals(DashboardTypesEnum.AWV));
        }
        // RPM dashboard is shown only when enabled in the ACL
        if (!GlobalACLModel.getInstance().isRPMDashboard())
            mList.removeIf(item -> item.equals(DashboardTypesEnum.RPM));

        for (DashboardTypesEnum item : mList) {
            if (!ListUtil.isValidList(item.options)) {
                item.options = new ArrayList<>();
            }
        }
        return mList;
    }

    private ArrayList<DashboardItemModel> filterDashboardData(String key, ArrayList<DashboardItemModel> mList) {
        if (!ListUtil.isValidList(mList)) {
            return new ArrayList<>(0);
        }
        ArrayList<DashboardItemModel> filterList = new ArrayList<>();
        if (TextUtils.areTwoStringEqual(AppData.getInstance().getPracticeTypeId(), "11743")) {
            if (key.equalsIgnoreCase("ccm")) {
                if (ListUtil.isValidList(mList)) {
                    DashboardItemModel mNewItem = mList.get(0);
                    mNewItem.title = "All Patients";
                    filterList.add(mNewItem);
                }
            }
            return filterList;
        }
        return mList;
    }

    /**
     * When the CCM search dialog reports back, only the CCM group is reloaded, through the current
     * adapter, so the new filters apply without refreshing the other groups.
     */
    private void invokeCcmSchDialog(int groupPosition, DashboardTypesEnum groupItem) {
        CcmDashboardSchDialog.Companion.newInstance(() -> mDashboardAdapter.loadSecData(groupPosition, groupItem))
                .show(getAct().getSupportFragmentManager(), CcmDashboardSchDialog.class.getName());
    }

    /**
     * Scrolls the list so that the toggled group stays in view after a show more or show less tap
     * changes its height.
     */
    private void setExpandSelection(int groupPosition) {
        if (isValidExpLayout()) {
            mExpandableLayout.setSelection(groupPosition);
        }
    }

    /**
     * Null after onDestroyView, so late network callbacks use this check to avoid touching a
     * destroyed list.
     */
    private boolean isValidExpLayout() {
        return mExpandableLayout != null;
    }

    /**
     * Expands every group of the current adapter; an expanded group's header is drawn, and that
     * draw triggers its lazy load.
     */
    private void expendAllGroups() {
        if (this.mDashboardAdapter != null && mExpandableLayout != null) {
            for (int i = 0; i < this.mDashboardAdapter.getGroupCount(); i++) {
                mExpandableLayout.expandGroup(i);
            }
        }
    }

    /**
     * True only when the tile exists and its count string is a positive integer, for example "3";
     * tiles with "0" or an empty count do not navigate in the branches that call this.
     */
    private boolean isValidItemCount(DashboardItemModel dataItem) {
        return dataItem != null && TextUtils.isPositiveInt(dataItem.count);
    }

    /**
     * Also clears the static practice-change listener, so the shared RightNavigationSearchFragment
     * no longer holds a lambda that refers to this destroyed view.
     */
    @Override
    public void onDestroyView() {
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        NavToolBar.getInstance().setHeaderIconVisibility(false);
        RightNavigationSearchFragment.setOnPracticeChangeListener(null);
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Detaches listeners and nulls view references so callbacks that arrive later find null and
     * skip their view work.
     */
    private void clearVariables() {
        mSwipeRefreshLayout.setOnRefreshListener(null);
        mSwipeRefreshLayout.clearAnimation();
        mSwipeRefreshLayout = null;
        if (isValidExpLayout()) {
            mExpandableLayout.clearAnimation();
            mExpandableLayout.setOnScrollListener(null);
            mExpandableLayout = null;
        }
        mMenuAddNewPat = null;
        mAQuery = null;
        this.aQuery = null;
        mPracticeTv = null;
        mLocationTv = null;
    }

    /**
     * Clears the menu first so items left by the previous screen are not duplicated, then keeps
     * the add-patient item for onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.dashboard_menu, menu);
        mMenuAddNewPat = menu.findItem(R.id.action_add_new_pat);
    }

    /**
     * Add patient clears the shared AddPatModel before pushing the form; add document opens the
     * image picker, and the picked image comes back through captureImage.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_add_new_pat) {
            AddPatModel.getInstance().onClearData();
            pushScreen(AddNewPat.newInstance());
            return true;
        } else if (item.getItemId() == R.id.action_pat_self_enrollment) {
            PatientEnrollmentUtil.getInstance().showPatientEnrollmentOptionsDialog(this, true, null);
            return true;
        } else if (item.getItemId() == R.id.ic_add_doc) {
            ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Forces the add-patient item visible each time the menu is prepared, using the item stored in
     * onCreateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenuAddNewPat.setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the reset in onStop, so only a started and resumed dashboard receives
        // captures.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void onStop() {
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        super.onStop();
    }

    /**
     * Passes the result to ImageCaptureUtil with the dialog's AQuery, which is null when no dialog
     * is open, and the standard image size, then turns off the app lock-out flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, intent, aQuery, -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
        DocToMeApplication.prefs.enableLockOutFromApp(false);
    }

    /**
     * The dialog must exist before the upload starts, because uploadImageWithProgress writes to
     * aQuery and mDocTitleEt. A second capture while the dialog is open only swaps the preview and
     * uploads again, keeping the patient, category and date already entered.
     */
    @Override
    public void captureImage(File mTempFile) {
        mTempImageFile = mTempFile;
        mImageBitmap = null;
        mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(mTempFile);

        if (mDialog != null && mDialog.isShowing())
            setImageBitmap();
        else
            showAddDocumentDialog();

        uploadImageWithProgress(mTempImageFile);
    }

    /**
     * Builds the document upload dialog: patient search, title, date, category and attachment
     * preview. Save starts disabled and is enabled only by a successful upload.
     */
    private void showAddDocumentDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getAct());
        View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.upload_img_layout, null, false);
        alertDialogBuilder.setView(view);

        aQuery = new AQuery(getAct(), view);
        mDialog = alertDialogBuilder.create();
        aQuery.id(R.id.tvDialogTitle).text("Upload Image");
        // Re-opens the picker; the new capture arrives in captureImage while mDialog is showing,
        // so the same dialog is reused.
        aQuery.id(R.id.tvAttachImage).clicked(view1 -> {
            ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), null);
        });
        // Removing the attachment clears the file, the attachment id and the file name, and
        // disables Save again, so a document cannot be linked without a new upload.
        aQuery.id(R.id.crossImgV).clicked(v -> {
            mTempImageFile = null;
            imageAttachmentId = NONE;
            mUploadFileName = NONE;
            aQuery.id(R.id.crossImgV).invisible();
            aQuery.id(R.id.btnSave).enabled(false);
            aQuery.id(R.id.tvAttachImage).visible();
            aQuery.id(R.id.rlAttachedImage).gone();
        });

        // mPatientAutoTv must be assigned here before setPatientSearchLayout runs, because that
        // method sets the adapter and the item listener on it.
        mPatientAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(aQuery, R.id.mtvPatient, "Search Patient", true);
        mDocTitleEt = Util.getFloatingLabelInput(aQuery, "Title", R.id.edt_doc_title, 0, true);
        mDateET = Util.getDisableFloatingInput(aQuery, "Date", R.id.et_date, true, null, true);
        mCatSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, "Category", R.id.spinner_categories, true, null);
        setPatientSearchLayout(aQuery);
        // The date defaults to today in display format; performSaveDocsService converts it to
        // server format.
        mDateET.setText(DateTimeUtil.getCurrentDate(true));
        setDateClick(aQuery, mDateET, R.id.docDate, false, false);

        // Uses cached categories when they are valid, otherwise loads them and fills the spinner
        // from the load's callback.
        if (DocumentCategoryModel.getInstance().isValidData()) {
            setSpinnerAdapter();
        } else {
            loadCategoryData();
        }
        // Cancel runs the same teardown as a successful save.
        aQuery.id(R.id.btnCancel).clicked(view1 -> {
            KeyBoardUtil.hideKeyboardView(view);
            clearFormData();
        });

        imageAttachmentId = NONE;
        aQuery.id(R.id.btnSave).enabled(false);
        // Checks patient, title, category and attachment in that order and stops at the first
        // missing value with a toast.
        aQuery.id(R.id.btnSave).text("Ok").clicked(view1 -> {
            if (mPatient == null) {
                showToast("Please select patient first.");
                return;
            }
            if (!TextUtils.isValidEtString(mDocTitleEt)) {
                showToast("Please enter title.");
                return;
            }

            if (mSelectedCategory == null) {
                showToast("Please select Category.");
                return;
            }

            if (!isTextValid(imageAttachmentId)) {
                showToast("Please add attachment first.");
                return;
            }
            KeyBoardUtil.hideKeyboardView(view);
            performSaveDocsService();
        });
        // Shows the decoded bitmap, if any, after the short delay inside setImageBitmap.
        setImageBitmap();
        // With back and outside touches disabled, the dialog closes only through Cancel or a
        // successful save, and both of these run clearFormData.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(mDialog, getAct());
    }

    /**
     * Scales the bitmap to percentages of the screen width and height. It is posted 450 ms later,
     * so it draws over the file-type icon that uploadImageWithProgress sets straight away. aQuery
     * is read when the post runs.
     */
    private void setImageBitmap() {
        if (mImageBitmap != null)
            mUiHandler.postDelayed(() -> aQuery.id(R.id.extImgV).image(Bitmap.createScaledBitmap(mImageBitmap, mViewScaler.getPixelsFromPercentageOfWidth(Util.D_IMG_WIDTH), mViewScaler.getPixelsFromPercentageOfHeight(Util.D_IMG_HEIGHT), false)), 450);
    }

    /**
     * Builds one link request: pid, assign_uid, and a documents array holding a single entry with
     * date, title, category_id and uuid, where the uuid is the attachment id returned by the
     * upload.
     */
    private void performSaveDocsService() {
        final Document document = new Document();
        document.catTitle = mSelectedCategory.name;
        document.catId = mSelectedCategory.id;
        document.title = TextUtils.getFieldText(mDocTitleEt);
        document.uuid = imageAttachmentId;
        document.fileTitle = mUploadFileName;
        document.date = DateTimeUtil.getServerDate(TextUtils.getFieldText(mDateET));
        JSONObject mLinkRequest = new JSONObject();
        try {
            mLinkRequest.put("pid", mPatient.pid);
            mLinkRequest.put("assign_uid", NONE);
            JSONArray mDocArray = new JSONArray();
            JSONObject mDocJson = new JSONObject();
            mDocJson.put("date", document.date);
            mDocJson.put("title", document.title);
            mDocJson.put("category_id", document.catId);
            mDocJson.put("uuid", document.uuid);
            mDocArray.put(mDocJson);
            mLinkRequest.put("documents", mDocArray);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The server message is always toasted, but the form is cleared only on a valid code, so
        // after a failure the dialog stays open with its data for a retry. Appending NONE turns
        // the numeric code into a String.
        DocumentsUtil.getInstance().performLinkPat(getAct(), mLinkRequest, () -> {
            showToast(AddDocModel.getInstance().response.message);
            if (ServiceUtil.isValidCode(AddDocModel.getInstance().response.code + NONE)) {
                clearFormData();
            }
        });

    }

    /**
     * Dismisses the dialog and drops its views, so the next capture builds a fresh dialog. The
     * patient and bitmap are cleared as well; the category is kept for setCateSp.
     */
    private void clearFormData() {
        mDialog.dismiss();
        mPatient = null;
        mDocTitleEt = null;
        mDateET = null;
        mPatientAutoTv.setOnItemClickListener(null);
        mPatientAutoTv = null;
        mUploadFileName = NONE;
        mImageBitmap = null;
        aQuery = null;
        mDialog = null;
    }

    /**
     * Suggestions come from the provider patient search URL, formatted with the user token. The
     * keyboard is hidden once any suggestions exist so that the list is visible. Picking a patient
     * stores it, empties the search text and swaps the search box for the selected-patient panel.
     */
    private void setPatientSearchLayout(AQuery mAQuery) {
        AutoCompleteAdapterUtil mAutoCompleteUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        mAutoCompleteUtil.setParams(getAct(), mAQuery, url, R.id.mtvPatient, (searchString, mDataListener) -> {
            ArrayList<AutoCompleteObject> mSuggestionList = PatientSearchUtil.getPatientSearchSuggestionList(searchString);
            if (ListUtil.isValidList(mSuggestionList)) {
                KeyBoardUtil.hideKeyboard(mPatientAutoTv);
            }
            mDataListener.setRequiredData(mSuggestionList);
        });
        mPatientAutoTv.setAdapter(mAutoCompleteUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mPatientAutoTv, (selected) -> {
            mPatient = (Patient) selected.itemData;
            mPatientAutoTv.setText("");
            populateSelectedPatient(mAQuery, mPatient);
        });
    }

    /**
     * Builds the details line step by step: gender "male" becomes "Male", a valid DoB turns it
     * into "Male, <display date>", and an age of "45" gives "Male, <display date> (45)". Without
     * gender or DoB the line is just "45". The parameter shadows the field, so the remove button
     * clears this.mPatient explicitly.
     */
    private void populateSelectedPatient(AQuery mAQuery, Patient mPatient) {
        if (mPatient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            mAQuery.id(R.id.tvSearchedPatientName).text(mPatient.getName());
            String gender = "";
            if (TextUtils.isTextValid(mPatient.gender)) {
                gender = TextUtils.makeFirstLetterCapital(mPatient.gender);
            }
            if (TextUtils.isValidValues(mPatient.getPatientDoB())) {
                gender = !gender.isEmpty() ? (gender + ", " + DateTimeUtil.getDisplayDateF(mPatient.getPatientDoB())) : DateTimeUtil.getDisplayDateF(mPatient.getPatientDoB());
            }
            if (mPatient.age != null && !mPatient.age.isEmpty()) {
                gender = !gender.isEmpty() ? (gender + " (" + mPatient.age + ")") : mPatient.age;
            }
            mAQuery.id(R.id.tvSearchedPatientDetails).text(gender);


            mAQuery.id(R.id.imgRemovePatient).clicked(view -> {
                mAQuery.id(R.id.selectedPatientPanel).gone();
                mAQuery.id(R.id.mtvPatient).visible();
                this.mPatient = null;
            });
            BaseService.downloadRoundImgGlide(PatientUtil.getPatientImgUrl(mPatient.pid), mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Fills the spinner from the cached category list and records each selection; setCateSp runs
     * either way to restore an earlier choice.
     */
    private void setSpinnerAdapter() {
        if (DocumentCategoryModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCatSpinner, SpinnerUtil.getSpinnerData(DocumentCategoryModel.getInstance().response.data), item -> {
                mSelectedCategory = (DocumentCategoryModel.DocumentCategory) item.dataItem;
            });
        }
        setCateSp();
    }

    /**
     * Sets the spinner text to the category kept from a previous dialog; nothing changes when none
     * was chosen.
     */
    private void setCateSp() {
        if (mSelectedCategory != null) {
            SpinnerUtil.setSpinnerDefaultData(mCatSpinner, mSelectedCategory.toString());
        }
    }

    /**
     * Passes setSpinnerAdapter as the completion callback, so the spinner is filled once the
     * categories arrive.
     */
    private void loadCategoryData() {
        DocumentsUtil.getInstance().loadCategories(getAct(), true, this::setSpinnerAdapter);
    }

    /**
     * Reference to the upload callback, held while the upload is in flight and cleared when it
     * completes.
     */
    private CallBack mFileUploadCB = null;

    /**
     * Shows the attachment row with a file-type icon and name, and fills the title with the file
     * name minus its extension, overwriting any typed title. The progress bar is reset to 0 out of
     * 100 before the upload starts.
     */
    private void uploadImageWithProgress(File file) {
        aQuery.id(R.id.tvAttachImage).gone();
        aQuery.id(R.id.rlAttachedImage).visible();
        aQuery.id(R.id.extImgV).image(ImageUtil.getImgResource(file.getName()));
        aQuery.id(R.id.attachmentNameTv).text(file.getName());
        mUploadFileName = file.getName();
        mDocTitleEt.setText(TextUtils.removeExt(mUploadFileName));

        ProgressBar mPBar = (ProgressBar) aQuery.id(R.id.attachmentLayout).getView().findViewById(R.id.connectProgressBar);
        mPBar.setProgress(0);
        mPBar.setMax(100);
        mPBar.setVisibility(View.VISIBLE);
        aQuery.id(R.id.imageProgressBar).visible();
        mFileUploadCB = new CallBack(this, "uploadImageFileCallBack");
        new FeedService(getAct()).uploadConsentDocument("image", file, mFileUploadCB, mPBar, null);
    }

    /**
     * On a valid code, stores the attachment id that Save requires, deletes the temporary capture
     * and enables the save controls; otherwise toasts the server message and Save stays disabled.
     */
    public void uploadImageFileCallBack(Object mObject, Object mResponseModel) {
        UploadFileModel.getInstance().setList((UploadFileModel) mResponseModel);
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            ImageCaptureUtil.getInstance().deleteImageFile(getAct());
            onCompleteImageUploading();
        } else {
            showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
        }
        mFileUploadCB = null;
    }

    /**
     * The dialog may have been closed before the upload finished, leaving aQuery null, so this
     * guard skips the view updates.
     */
    private void onCompleteImageUploading() {
        if (aQuery != null) {
            aQuery.id(R.id.crossImgV).visible();
            aQuery.id(R.id.btnSave).enabled(true);
        }
    }

    /**
     * Performs the same reload as pull-to-refresh whenever task or alert data changes elsewhere;
     * the action string must match the one passed at registration in onStart.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ((intent != null) && (intent.getAction() != null) && (isEqualStr(intent.getAction(), "TasksAndAlertsUpdateAction"))) {
                loadNewDashboardData(false);
                loadMetaListForModules();
                HomeUtil.getInstance().setPracticeAndLocation(getAct(), mAQuery, mPracticeTv, mLocationTv, true);
            }
        }
    };

    /**
     * Adapts the enum group list: each group's children are its current options list, which
     * loadSecData and the show more or show less taps replace in place.
     */
    private class DashboardOptionsAdapter extends BaseExpandableListAdapter {

        private final ArrayList<DashboardTypesEnum> dataList;

        DashboardOptionsAdapter(ArrayList<DashboardTypesEnum> mDataList) {
            this.dataList = mDataList;
        }

        @Override
        public int getGroupCount() {
            return AdapterUtil.getItemCount(dataList);
        }


        /**
         * Returns 0 for out-of-range groups and for groups whose options fail isValidList, so
         * getChild never indexes an invalid list.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (getGroupCount() > groupPosition) {
                if (ListUtil.isValidList(this.dataList.get(groupPosition).options))
                    return this.dataList.get(groupPosition).options.size();
            }
            return 0;
        }

        @Override
        public DashboardTypesEnum getGroup(int groupPosition) {
            return (ListUtil.isValidList(dataList) && groupPosition < AdapterUtil.getItemCount(dataList)) ? dataList.get(groupPosition) : null;
        }

        @Override
        public DashboardItemModel getChild(int groupPosition, int childPosition) {
            if (getChildrenCount(groupPosition) > childPosition) {
                return this.dataList.get(groupPosition).options.get(childPosition);
            }
            return null;
        }

        /**
         * Ids are plain positions; they stay stable because the group list is fixed for the
         * adapter's lifetime and a data change rebuilds the whole adapter.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Besides binding the header, this is where data loading starts: the first draw of each
         * unloaded group sets its flag and fetches its tiles. Only the CCM group gets the filter
         * icon and the applied-filter chips.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder mHolder;
            if (convertView == null) {
                mHolder = new GroupViewHolder();
                convertView = ListItemUtil.getInflatedLayout(getActivity(), R.layout.dashboard_group_item, parent);
                mHolder.mHeaderText = ListItemUtil.getTV(convertView, R.id.tvTitle);
                mHolder.mShowHideText = ListItemUtil.getTV(convertView, R.id.showHideText);
                mHolder.mShowHideArrow = ListItemUtil.getImgV(convertView, R.id.showHideImg);
                mHolder.mFilterImg = ListItemUtil.getImgV(convertView, R.id.img_filter);
                mHolder.mFilterView = ListItemUtil.getLinearLayout(convertView, R.id.ll_parent_filter);
                mHolder.mFlowLayout = (FlowLayout) mHolder.mFilterView.findViewById(R.id.flowlayout);
                HeaderInfoUtil.setHeaderPadding(mHolder.mHeaderText);
                convertView.setTag(mHolder);
            } else {
                mHolder = (GroupViewHolder) convertView.getTag();
            }
            DashboardTypesEnum groupItem = getGroup(groupPosition);
            if (groupItem != null) {
                mHolder.mHeaderText.setText(TextUtils.getValidText(groupItem.title));
            }
            mHolder.mFilterImg.setVisibility(View.INVISIBLE);
            mHolder.mFilterView.setVisibility(View.GONE);
            if ((groupItem != null) && (groupItem.slug.equalsIgnoreCase(AWVUtil.CCM_SLUG))) {
                mHolder.mFilterImg.setVisibility(View.VISIBLE);
                // Note settings are loaded first when they are not yet cached, so the CCM search
                // dialog always opens with them available.
                mHolder.mFilterImg.setOnClickListener(view -> {
                    if (!NoteSettingsModel.getInstance().isValidData()) {
                        ProviderNoteUtil.getInstance().loadPendingNoteSettings(getAct(), true, () -> {
                            invokeCcmSchDialog(groupPosition, groupItem);
                        });
                    } else {
                        invokeCcmSchDialog(groupPosition, groupItem);
                    }
                });
                // Filter chips are shown only while the group is expanded, matching the hide state
                // of its tiles.
                mHolder.mFilterView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                updateFilterView(mHolder.mFlowLayout);
            }
            mHolder.mShowHideText.setText(isExpanded ? "Hide" : "Show");
            mHolder.mShowHideArrow.setImageResource(isExpanded ? R.drawable.cyan_arrow_up : R.drawable.cyan_arrow_down);
            // The flag is set before the request, so the redraws that happen while the request
            // runs do not fire duplicate fetches for the same group.
            if (groupItem != null && !groupItem.dataLoaded) {
                groupItem.dataLoaded = true;
                loadSecData(groupPosition, groupItem);
            }
            return convertView;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        /**
         * Rebuilds the chips only when filters are applied.
         */
        private void updateFilterView(FlowLayout filterView) {
            if (filterView != null && ListUtil.isValidList(CcmDashboardSchModel.getSearchInstance().getAppliedFilters())) {
                filterView.setVisibility(View.VISIBLE);
                filterView.removeAllViews();
                FilterUtil.setFlowLayout(filterView, CcmDashboardSchModel.getSearchInstance().getAppliedFilters());
            }
        }

        /**
         * Fetches tiles for one group's slug and applies them only when the returned key matches
         * it. CCM keeps the full list in allOptionList and shows the shortened list that ends in a
         * SHOW_MORE tile. Collapsing and re-expanding the group forces the list to re-measure its
         * new children.
         */
        private void loadSecData(int groupPosition, DashboardTypesEnum groupItem) {
            AWVUtil.getInstance().loadDashboardOptionsByKey(getAct(), groupItem.slug, (key, mList) -> {
                if (TextUtils.areTwoStringEqual(groupItem.slug, key)) {
                    if (groupItem.slug.equalsIgnoreCase(AWVUtil.CCM_SLUG)) {
                        groupItem.allOptionList = mList;
                        groupItem.options = DashboardUtil.getOptionsListForCCM(groupItem.allOptionList, DashboardUtil.SHOW_MORE);
                    } else {
                        groupItem.options = mList;
                    }

                    try {
                        if (isValidExpLayout()) {
                            mExpandableLayout.collapseGroup(groupPosition);
                            mExpandableLayout.expandGroup(groupPosition);
                        }
                        notifyDataSetChanged();
                        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                    } catch (Exception e) {
                    }
                }
                notifyDataSetChanged();
            });
        }

        /**
         * Children are not selectable; taps are handled by the click listener that
         * populateChildItem sets on each row view.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Reuses the row holder when possible; the progress view is always hidden, and the tile
         * content and click behaviour come from populateChildItem.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            GridChildViewHolder mHolder;
            if (convertView == null) {
                mHolder = new GridChildViewHolder();
                convertView = ListItemUtil.getInflatedLayout(getActivity(), R.layout.dashboard_option_grid_item, parent);
                mHolder.mTitleText = (TextView) convertView.findViewById(R.id.optionTitle);
                mHolder.mCountText = (TextView) convertView.findViewById(R.id.optionCount);
                mHolder.mCountLayoutLL = (LinearLayout) convertView.findViewById(R.id.countLayoutLL);
                mHolder.mShowMoreLessFL = (FrameLayout) convertView.findViewById(R.id.showMoreLessFL);
                mHolder.mShowMoreLessText = (TextView) convertView.findViewById(R.id.showMoreLessText);
                mHolder.progressBar = (MaterialProgressBar) convertView.findViewById(R.id.progressView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (GridChildViewHolder) convertView.getTag();
            }
            AWVDashboardFragment.this.goneViews(mHolder.progressBar);
            populateChildItem(groupPosition, getChild(groupPosition, childPosition), mHolder, convertView);
            return convertView;
        }

        /**
         * Urgent task tiles get red text and a red count badge, and the others use the normal
         * colours. Show more and show less tiles replace the count badge with their label. Because
         * rows are recycled, the count and toggle views are reset before the special case is
         * applied.
         */
        private void populateChildItem(int groupPosition, DashboardItemModel dataItem, GridChildViewHolder mHolder, View view) {
            if (dataItem != null) {
                mHolder.mTitleText.setText(TextUtils.getValidText(dataItem.displayTitle));
                boolean isUrgent = isEqualStr(dataItem.key, "tasks_urgent");
                mHolder.mTitleText.setTextColor(getColor(isUrgent ? com.zaltero.sdk.R.color.red : R.color.summary_text_color));
                mHolder.mCountText.getBackground().setColorFilter(new PorterDuffColorFilter(getColor(isUrgent ? com.zaltero.sdk.R.color.red : R.color.colorGridDark), PorterDuff.Mode.SRC_IN));
                mHolder.mCountText.setText(TextUtils.getValidText(dataItem.count));
            }
            showViews(mHolder.mCountLayoutLL);
            goneViews(mHolder.mShowMoreLessFL);
            if (dataItem != null && (dataItem.displayTitle.equalsIgnoreCase(DashboardUtil.SHOW_MORE) || dataItem.displayTitle.equalsIgnoreCase(DashboardUtil.SHOW_LESS))) {
                goneViews(mHolder.mCountLayoutLL);
                showViews(mHolder.mShowMoreLessFL);
                mHolder.mShowMoreLessText.setText(dataItem.displayTitle);
            }
            // The branch order is significant: the show more and show less toggles come first,
            // then notes, appointments, overridden interactions, tasks, triage notes and portal
            // messages, and any other tile opens the patient list only when its count is positive.
            view.setOnClickListener(view1 -> {
                if (dataItem != null) {
                    // Show more swaps in the full CCM list ending in a SHOW_LESS tile, and show
                    // less goes back to the short list; both redraw the list and keep the group in
                    // view.
                    if (isEqualStr(dataItem.displayTitle, DashboardUtil.SHOW_MORE)) {
                        dataList.get(groupPosition).options = DashboardUtil.getOptionsListForCCM(dataList.get(groupPosition).allOptionList, DashboardUtil.SHOW_LESS);
                        notifyDataSetChanged();
                        setExpandSelection(groupPosition);
                    } else if (isEqualStr(dataItem.displayTitle, DashboardUtil.SHOW_LESS)) {
                        dataList.get(groupPosition).options = DashboardUtil.getOptionsListForCCM(dataList.get(groupPosition).allOptionList, DashboardUtil.SHOW_MORE);
                        notifyDataSetChanged();
                        setExpandSelection(groupPosition);
                    } else if (isTextValid(dataItem.key) && (isEqualStr(dataItem.key, TASKS_MY_NOTES) || isEqualStr(dataItem.key, TASKS_ASSIGNED_NOTES)) || isEqualStr(dataItem.key, PROVIDER_NOTES_UNCREATED_ESUPERBILLS)) {
                        DataUtil.clearAllData();
                        AppData.getInstance().setDBPatTypeObject(dataItem);
                        PendingNoteSearchModel.getInstance().onClearData();
                        // Defaults for every notes tile are status ALL and billing type Billable;
                        // provider users then narrow the search to themselves.
                        PendingNoteSearchModel.getInstance().noteStatus = NoteStatus.getNewObj("ALL".toLowerCase(), "ALL");
                        PendingNoteSearchModel.getInstance().billingType = MetaKeyValue.getNewObj("Billable", "Billable");
                        // For a provider, assigned notes filter on the assignee, while my notes
                        // and uncreated e-superbills filter on the selected provider, and only my
                        // notes also narrow the status to Draft.
                        if (DocToMeApplication.prefs.isCurrentUserProvider()) {
                            if (isEqualStr(dataItem.key, TASKS_ASSIGNED_NOTES)) {
                                PendingNoteSearchModel.getInstance().assignedToPro.add(ProviderUtil.getProviderInfo());
                            } else {
                                PendingNoteSearchModel.getInstance().mSelectedProviders.add(ProviderUtil.getProviderInfo());
                                if (!isEqualStr(dataItem.key, PROVIDER_NOTES_UNCREATED_ESUPERBILLS)) {
                                    PendingNoteSearchModel.getInstance().noteStatus = NoteStatus.getNewObj("Draft".toLowerCase(), "Draft");
                                }
                            }
                        }
                        PendingNoteSearchModel.getInstance().billStatus = NoteStatus.getNewObj(NONE, "All");
                        PendingNoteSearchModel.getInstance().respParty = NoteStatus.getNewObj(NONE, "All");
                        // Uncreated e-superbills override the bill status to not_created and set
                        // the default from-date.
                        if (isEqualStr(dataItem.key, PROVIDER_NOTES_UNCREATED_ESUPERBILLS)) {
                            PendingNoteSearchModel.getInstance().billStatus = NoteStatus.getNewObj("not_created", "Not Created");
                            PendingNoteSearchModel.getInstance().setDefaultFromDate();
                        }
                        PendingNotesListModel.getInstance().onClearData();
                        pushScreen(PendingNotesListFragment.getInstance());
                    } else if (TextUtils.isTextValid(dataItem.key) && dataItem.key.equalsIgnoreCase(PROVIDER_NOTES_APPOINTMENTS)) {
                        if (isValidAct()) {
                            // The appointment list opens only after note settings have loaded, and
                            // its search model is cleared inside that callback.
                            ProviderNoteUtil.getInstance().loadPendingNoteSettings(getAct(), true, () -> {
                                GAppointSchModel.getSearchInstance().onClearData();
                                pushScreen(GAppointListFragment.Companion.getInstance(1));
                            });
                        }
                    } else if (TextUtils.isTextValid(dataItem.key) && (dataItem.key.equalsIgnoreCase("overridden_interaction_alerts_drug_drug") || dataItem.key.equalsIgnoreCase("overridden_interaction_alerts_drug_allergy"))) {
                        if (isValidAct()) {
                            pushScreen(OverriddenInteractionListFragment.getInstance(dataItem.key, dataItem.searchParamStr));
                        }
                    } else if (TextUtils.areTwoStringEqualIgnoreCase(dataItem.key, "tasks_urgent", "tasks_nonurgent")) {
                        if (isValidItemCount(dataItem) && isValidAct()) {
                            TaskAndAlertListModel.getInstance().onClearData();
                            TaskSearchModel.getInstance().onClearData();
                            TaskSearchModel.getInstance().assignToList.add(ProviderUtil.getProviderInfo());
                            TaskSearchModel.getInstance().type = TaskHint.getAllType();
                            TaskSearchModel.getInstance().priority = TextUtils.areTwoStrEqIgnore(dataItem.key, "tasks_urgent") ? TaskHint.getTaskTypeHigh() : TaskHint.getTaskTypeMediumLow();
                            TaskSearchModel.getInstance().dashboardFilter = dataItem.key;
                            if (AppData.getInstance().isValidPracticeLoc()) {
                                TaskSearchModel.getInstance().locationId = AppData.getInstance().getSelectedPracticeLocation().id;
                            }
                            TaskSearchModel.getInstance().statusList.add(TaskHint.getPendType());
                            pushScreen(TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FROM_DASHBOARD.ordinal()));
                        }
                    } else if (isEqualStr(dataItem.key, "tasks_triage_notes") || isEqualStr(dataItem.key, "tasks_my_triage_notes")) {
                        if (isValidAct()) {
                            TriageNotesSearchModel.getInstance().onClearData();
                            TriageNotesSearchModel.getInstance().setMTriageNotesCheckBoolean(false);
                            if (isEqualStr(dataItem.key, "tasks_my_triage_notes")) {
                                TriageNotesSearchModel.getInstance().assignToList.add(ProviderUtil.getProviderInfo());
                                TriageNotesSearchModel.getInstance().setMTriageNotesCheckBoolean(true);
                            }
                            if (AppData.getInstance().isOakMed()){
                                if (isEqualStr(dataItem.key, "tasks_my_triage_notes")) {
                                    TriageNotesSearchModel.getInstance().statusList.add(TaskHint.getPendType());
                                    TriageNotesSearchModel.getInstance().statusList.add(TaskHint.getPartialType());
                                } else {
                                    TriageNotesSearchModel.getInstance().statusList.add(TaskHint.getAllType());
                                }
                                TriageNotesSearchModel.getInstance().setSortBy("Created By");
                            } else {
                                TriageNotesSearchModel.getInstance().statusList.add(TaskHint.getPendType());
                                TriageNotesSearchModel.getInstance().statusList.add(TaskHint.getPartialType());
                                TriageNotesSearchModel.getInstance().setSortBy("Disposition");
                            }
                            TriageNotesSearchModel.getInstance().setOrderBy("desc");
                            pushScreen(TriageNotesFragment.getInstance(TriageNotesUtil.LIST_DIRECT.FROM_TRIAGE_NOTE_DASHBOARD_FRAGMENT.ordinal()));
                        }
                    } else if (isEqualStr(dataItem.key, "tasks_patient_portal_messages")) {
                        pushScreen(PatientChatFragment.getInstance());
                    } else if (isValidItemCount(dataItem)) {
                        DataUtil.clearPatAllData();
                        DataUtil.clearPatCountData();
                        AppData.getInstance().setDBPatTypeObject(dataItem);
                        HomeUtil.getInstance().clearSelectedPids();
                        PatientUtil.setSelectedReviewFilter(null);
                        AppData.getInstance().loadFromDashboard = true;
                        pushScreen(HomeFragment.newInstance());
                    }
                }
            });
        }
    }


    /**
     * This group view Holder.
     */
    private static class GroupViewHolder {
        TextView mHeaderText;
        TextView mShowHideText;
        ImageView mShowHideArrow;
        ImageView mFilterImg;
        LinearLayout mFilterView;
        /**
         * Holds the applied CCM filter chips and sits inside mFilterView, so hiding the filter
         * view hides the chips too.
         */
        FlowLayout mFlowLayout;
    }


    /**
     * This group child Holder.
     */
    private static class GridChildViewHolder {
        TextView mTitleText;
        TextView mCountText;
        LinearLayout mCountLayoutLL;
        FrameLayout mShowMoreLessFL;
        TextView mShowMoreLessText;
        MaterialProgressBar progressBar;
    }


}
