/*
 * Shows a searchable, paged list of patients and, when one is tapped, hands that patient to
 * whichever flow opened the screen, chosen by the direction int stored in the arguments. onCreate
 * clears the shared singletons: PatientSelectionModel (the list the adapter shows),
 * PatientListSearchModel.page and PatSearchCountModel (the server's total count). onViewCreated
 * wires the views and calls setDataList, which builds the adapter and loads page 1.
 * patientsCallBack either replaces or appends rows, then performTotalCount fetches the total once,
 * and setLoadMoreView uses it to decide whether the load-more footer stays enabled. The
 * appointment direction never queries the server and shows only the matching patients prepared
 * beforehand.
 */
package fragments.PatientSelection;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;

import communication.models.LinkEncToChatMessageModel;

import fragments.BaseFragment;
import fragments.CCM.shareData.fragments.ShDataSelectionFragmentNEW;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointmentLinkModel;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedPatAppointListModel;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.triage.TriageUtil;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Documents.DocumentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Fax.fragments.PatientChartFragment;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Miscellaneous.orphanlab.OrphanLabModel;
import fragments.PatientSelection.adapters.PatientSearchAdapter;
import fragments.PatientSelection.models.PatientSelectionModel;
import fragments.PatientsList.ItemOffsetDecoration;
import fragments.PatientsList.PatientListUtil;
import fragments.PatientsList.models.PatSearchCountModel;
import fragments.PatientsList.models.PatientListSearchModel;
import fragments.PatientsList.services.PatientSearchService;
import fragments.encounter.EncounterUtil;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.models.EncountersListModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import listener.OnFaxShDataListener;
import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.OrphanLabService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientSelectionNewFragment extends BaseFragment {

    /**
     * Argument key for one of the DIRECTION constants; onCreate reads it into mDirection, which
     * picks the title, the list behaviour and what a tap does.
     */
    public static final String BUNDLE_DIRECTION_KEY = "dataPassFaxKey";
    /**
     * Argument key for the serialized OrphanLab used by the default lab-linking branch and the
     * default subtitle.
     */
    public static final String PASS_LAB_KEY = "dataPassPidKey";
    private PatientSearchAdapter mHomeGridAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * When true, onStart resets it and calls setDataList again to rebuild the list and reload.
     */
    private boolean isDestroyView = false;
    /**
     * Guards against overlapping page requests: loadPatientList sets it before issuing a request
     * and does nothing while it is true; patientsCallBack and searchPatientList clear it.
     */
    private boolean sLoadHomeData = false;
    /**
     * Page size sent with each request and multiplied by the current page to judge whether more
     * rows remain; resetCountData restores the default.
     */
    private int limit = DEFAULT_LIMIT_PAGE;
    private OrphanLabModel.OrphanLab mSelectedLab;
    private OrphanLabService mOrphanLabService;
    /**
     * Stays 0, which is DIRECTION.FROM_ORPHAN_LAB, when no arguments are supplied.
     */
    private int mDirection;
    private CircleProgressView mCircularProgressView;
    /**
     * Holds the callback of the latest request; patientsCallBack nulls it and performTotalCount
     * replaces it with the count callback.
     */
    private CallBack mCallBack;

    private IRecyclerView mPatientGrid;

    private EditText mEtSearchPatient;
    /**
     * Passed on to the share-data screen in the FROM_FAX_SHARE_DATA branch; it stays null unless
     * setFaxShDataListener was called.
     */
    private OnFaxShDataListener mFaxShDataListener;

    /**
     * Stores the lab and direction as fragment arguments, so onCreate reads them back through
     * getArguments.
     */
    public static PatientSelectionNewFragment newInstance(OrphanLabModel.OrphanLab selectedLab, int direction) {
        PatientSelectionNewFragment patientSelectionNewFragment = new PatientSelectionNewFragment();
        Bundle args = new Bundle();
        args.putSerializable(PASS_LAB_KEY, selectedLab);
        args.putInt(BUNDLE_DIRECTION_KEY, direction);
        patientSelectionNewFragment.setArguments(args);
        return patientSelectionNewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrphanLabService = new OrphanLabService(getAct());
        if (getArguments() != null) {
            mSelectedLab = (OrphanLabModel.OrphanLab) getArguments().getSerializable(PASS_LAB_KEY);
            mDirection = getArguments().getInt(BUNDLE_DIRECTION_KEY);
        }

        // Empties the shared list so rows from an earlier use are not shown; for appointments it
        // is then seeded with the prepared matches, which remain the only rows because
        // loadPatientList returns early in that mode.
        PatientSelectionModel.getInstance().onClearData();
        if (isFromAppointment()) {
            PatientSelectionModel.getInstance().response.data.addAll(AppointmentLinkModel.getInstance().getMatchingPatients());
        }
        isDestroyView = false;
        // Page 1 makes the first callback replace the list rather than append to it.
        PatientListSearchModel.getInstance().page = 1;
        NavToolBar.getInstance().emptyTitleBelowText();
        PatSearchCountModel.getInstance().onClearData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_selection_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mCircularProgressView = (CircleProgressView) mAQuery.id(R.id.circleView).getView();
        mPatientGrid = view.findViewById(R.id.patient_selection_rv);
        mEtSearchPatient = mAQuery.id(R.id.searchTopEditText).getEditText();
        // The watcher is attached before setDataList, so text already in the field is seen by both
        // the watcher and the delayed load check.
        mEtSearchPatient.addTextChangedListener(mSearchTextWatcher);
        mAQuery.id(R.id.panel_search_crossView).getImageView().setOnClickListener(mCrossPanelClickListener);
        setDataList();
    }

    /**
     * Each adapter row carries its Patient as the view tag. Directions are tested in order and the
     * first match wins; any value not matched, including FROM_ORPHAN_LAB, falls through to the
     * lab-link confirmation at the end.
     */
    private final View.OnClickListener mPatientClickListener = v -> {

        KeyBoardUtil.hideKeyboard(mEtSearchPatient);
        Patient patientData = (Patient) v.getTag();
        if (mDirection == DIRECTION.FROM_CHART) {
            // In this branch popupBack runs before the replacement, whereas FROM_FAX_CHART
            // replaces without popping.
            popupBack();
            BaseActivity.replaceFragmentByTag(getAct(), DocumentsParentFragment.newInstance(patientData, DocumentsListFragment.NAV_SEND_FAX));
        } else if (mDirection == DIRECTION.FROM_PATIENT_CHART) {
            popupBack();
            PatientChartFragment fragment = PatientChartFragment.newInstance(DIRECTION.FROM_PATIENT_CHART, patientData);
            BaseActivity.replaceFragmentByTag(getAct(), fragment);
        } else if (mDirection == DIRECTION.FROM_FAX_CHART) {
            BaseActivity.replaceFragmentByTag(getAct(), DocumentsParentFragment.newInstance(patientData, DocumentsListFragment.NAV_FAX_PDF));
        } else if (mDirection == DIRECTION.FROM_FAX_PATIENT_DATA) {
            // Cleared before opening the chart in fax patient-data mode.
            PatientRecordDataModel.getInstance().fromDocumentAttach = false;
            BaseActivity.replaceFragmentByTag(getAct(), PatientChartFragment.newInstance(DIRECTION.FROM_FAX_PATIENT_DATA, patientData));
        }else if (mDirection == DIRECTION.FROM_FAX_SHARE_DATA) {
            pushScreen(ShDataSelectionFragmentNEW.Companion.newInstance(
                    "direction_fax_share_data",
                    true,
                    patientData,
                    mFaxShDataListener));
        } else if (mDirection == DIRECTION.FROM_CHAT_MESSAGES_LOC) {
            // The patient goes back through setTransferData before this screen pops;
            // FROM_FAX_REPLY does the same two steps in the reverse order.
            setTransferData(patientData);
            popupBack();
        } else if (isFromAppointment()) {
            // Linking is a server round trip; only a GeneralModel result is acted on, and it is
            // that result, not the patient, that is passed back before popping.
            AppointmentUtil.getInstance().linkAppointmentWithPatient(getAct(), patientData, AppointmentLinkModel.getInstance().appointment, o -> {
                if (o instanceof GeneralModel) {
                    showToast(((GeneralModel) o).response.message);
                    setTransferData(o);
                    popupBack();
                }
            });
        } else if (isFromOakMed()) {
            // The direction string is what invokeAddAppointment later compares to choose between
            // triage and scheduler dates.
            invokeAddAppointment(patientData, "OakMedPatDirection");
        } else if (isFromTriage()) {
            invokeAddAppointment(patientData, "TriagePatDirection");
        } else if (mDirection == DIRECTION.FROM_DIRECT_CHAT_SHARE_DATA) {
            PatientChartFragment fragment = PatientChartFragment.newInstance(DIRECTION.FROM_DIRECT_CHAT_SHARE_DATA, patientData);
            fragment.setDataPassListener(PatientSelectionNewFragment.this::setTransferData);
            BaseActivity.replaceFragmentByTag(getAct(), fragment);
        } else if (mDirection == DIRECTION.FROM_DIRECT_CHAT_PAT_ENCOUNTER) {
            // The encounter list opens only inside the settings callback, after the settings load
            // has completed.
            EncounterUtil.getInstance().loadEncounterSettings(getAct(), patientData.pid, NONE, true, () -> {
                EncountersListModel.getInstance().onClearData();
                LinkEncToChatMessageModel.getInstance().patient = patientData;
                PatientEncounterListFragment encounterFragment = PatientEncounterListFragment.getInstance(
                        "direction_chare_pat_enc_chat",
                        NONE,
                        null);
                encounterFragment.setDataPassListener(PatientSelectionNewFragment.this::setTransferData);
                BaseActivity.replaceFragmentByTag(getActivity(), encounterFragment);
            }, "");
        } else if (isFromFaxReply()) {
            popupBack();
            setTransferData(patientData);
        } else if (isFromFax()) {
            // Unlike the direct-chat encounter branch, settings are loaded with no callback and
            // the encounter list opens at once without waiting for them.
            AppointmentUtil.setPatientInfo(patientData);
            AppData.getInstance().setSelectedPatient(patientData);
            EncounterUtil.getInstance().loadEncounterSettings(getAct(), patientData.pid, NONE, false, null, "");
            PatientEncounterListFragment encounterFragment = PatientEncounterListFragment.getInstance(
                    "DirectionFromEFaxSignEnc",
                    NONE,
                    null);
            BaseActivity.replaceFragmentByTag(getAct(), encounterFragment);
        } else {
            // Default lab-linking path: it dereferences mSelectedLab.id, so a lab must have been
            // passed in. Choice 0 sends the assignment, whose reply arrives by name in
            // assignLabToPatientCallBack.
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Do you want to link this lab with " + patientData.getName() + "? ", new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int pos) {
                    if (pos == 0) {
                        mOrphanLabService.assignLabToPatient(mSelectedLab.id, patientData.pid, patientData.getLastCcmEncounterId(), new CallBack(PatientSelectionNewFragment.this, "assignLabToPatientCallBack"), true);
                    }
                }
            });
        }
    };

    private final TextWatcher mSearchTextWatcher = new InputTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // With the field emptied, the full list is reloaded only if a search had changed it,
            // and the clear button is hidden.
            if (s.length() == 0) {
                if (isDataChanged) {
                    setHomeGridAdapter();
                    searchPatientList(NONE);
                }
                mAQuery.id(R.id.panel_search_crossView).gone();
                isDataChanged = false;
            } else {
                mAQuery.id(R.id.panel_search_crossView).visible();
            }

            // Searching starts at three characters after trimming: "ab" or "  ab " sends nothing,
            // "abc" sends a request. Each further keystroke starts a new search, and
            // loadPatientList cancels the pending request first.
            if (s.toString().trim().length() >= 3) {
                isDataChanged = true;
                showProgress(true);
                searchPatientList(s.toString());
            }
        }
    };
    /**
     * True while a search-filtered list is showing, so emptying the field reloads the unfiltered
     * list only when needed.
     */
    private boolean isDataChanged;
    /**
     * Only clears the text; the watcher then handles the empty-field case.
     */
    private final View.OnClickListener mCrossPanelClickListener = v -> {
        resetEtText();
    };

    private void setDataList() {
        // Taken before any load: true when there is no cached data and not in appointment mode,
        // and it is used as the progress flag for the first load.
        boolean isFirstTime = !PatientSelectionModel.getInstance().isValidData() && !isFromAppointment();
        setHomeGridAdapter();
        showProgress(false);
        // Waits 100 ms and skips the load if the field already holds text, leaving that case to
        // the search watcher.
        mUiHandler.postDelayed(()->{
            if (!TextUtils.isValidEditTextString(mEtSearchPatient)) {
                loadPatientList(isFirstTime);
            }
        },100);
        // Pull-to-refresh exists only outside appointment mode; in that mode the search bar is
        // hidden because the list is fixed.
        if (!isFromAppointment()) {
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.homeListSwipeView);
            // Refresh clears the search text and counters, reloads page 1 and hides the footer
            // until the new total arrives.
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
                resetEtText();
                resetCountData();
                isDataChanged = false;
                loadPatientList(false);
                updateFooterView(false);
            });
            RefreshLayoutUtil.setRefreshScrollListener(mPatientGrid, mSwipeRefreshLayout);
        } else {
            goneView(mAQuery, R.id.search_layout);
        }
    }

    /**
     * Returns paging to page 1 with the default limit and a zero total, empties the count and the
     * list, then refreshes the adapter and footer; with the count cleared the footer ends up
     * hidden.
     */
    private void resetCountData() {
        PatientListSearchModel.getInstance().page = 1;
        limit = DEFAULT_LIMIT_PAGE;
        totalCount = 0;
        PatSearchCountModel.getInstance().onClearData();
        PatientSelectionModel.getInstance().onClearData();
        notifyAdapter();
        setLoadMoreView();
    }

    /**
     * Posted to the UI thread; it switches load-more and the footer's visibility together, and any
     * exception is only logged.
     */
    private void updateFooterView(boolean isVisible) {
        mUiHandler.post(() -> {
            try {
                if (mPatientGrid.getLoadMoreFooterView() != null) {
                    mPatientGrid.setLoadMoreEnabled(isVisible);
                    mPatientGrid.getLoadMoreFooterView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    private boolean isFromAppointment() {
        return mDirection == DIRECTION.FROM_APPOINTMENT;
    }

    private void showProgress(boolean show) {
        if (mCircularProgressView != null) {
            if (show) {
                mCircularProgressView.setShowTextWhileSpinning(false);
                mCircularProgressView.spin();
                mCircularProgressView.setSpinSpeed(Constants.SPIN_SPEED);
                mCircularProgressView.setVisibility(View.VISIBLE);
            } else {
                mCircularProgressView.stopSpinning();
                mCircularProgressView.clearAnimation();
                mCircularProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a fresh adapter over the shared list on the UI thread; a load-more listener is
     * attached only outside appointment mode, and appointment mode shows the MRN column.
     */
    private void setHomeGridAdapter() {
        if (isValidAct()) {
            mUiHandler.post(() -> {
                try {
                    mHomeGridAdapter = new PatientSearchAdapter(getAct(), PatientSelectionModel.getInstance().response.data);
                    mPatientGrid.setLoadMoreEnabled(true);
                    mHomeGridAdapter.setShowMRN(isFromAppointment());
                    if (!isFromAppointment()) {
                        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mPatientGrid, new LoadMoreListener(mPatientGrid) {
                            @Override
                            public void onLoadMore() {
                                // Loads only while fetched rows are below the total. For example,
                                // with a limit of 20 and a total of 55, page 2 gives 40 < 55 so
                                // page 3 is requested; on page 3, 60 is not below 55, so loading
                                // stops.
                                int totalTemp = PatientListSearchModel.getInstance().page * limit;
                                if (totalTemp < totalCount && !sLoadHomeData) {
                                    startLoading();
                                    PatientListSearchModel.getInstance().page = PatientListSearchModel.getInstance().page + 1;
                                    mPatientGrid.setLoadMoreEnabled(true);
                                    sLoadHomeData = false;
                                    loadPatientList(false);
                                }
                            }
                        });
                    }
                    RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mPatientGrid);
                    mPatientGrid.setIAdapter(mHomeGridAdapter);
                    mPatientGrid.addItemDecoration(new ItemOffsetDecoration(getAct()));
                    mHomeGridAdapter.setOnClickListener(mPatientClickListener);
                    notifyAdapter();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    private void notifyAdapter() {
        if (mHomeGridAdapter != null) {
            mHomeGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires a valid, non-zero location id, otherwise only a toast is shown. The triage
     * direction marks the appointment as an edited walk-in dated from TriageDataModel; any other
     * direction takes TriageUtil.sTriageDate. A clone of the model is handed to the scheduler.
     */
    private void invokeAddAppointment(Patient patientData, String direction) {
        if (isTextValid(patientData.getLocId()) && !TextUtils.isStringZero(patientData.getLocId())) {
            KeyBoardUtil.hideKeyboard(mEtSearchPatient);
            popupBack();
            OakMedPatAppointListModel.getInstance().onClearData();
            OakMedSaveModel.getInstance().onClearData();
            OakMedAppointment model = new OakMedAppointment();
            model.patPid = patientData.pid;
            model.patFullName = patientData.getPatientName();
            model.patSex = patientData.gender;
            model.patDob = patientData.dob;
            model.age = patientData.age;
            model.patAdmissionType = patientData.admissionType;
            if (isEqualStr(direction, "TriagePatDirection")) {
                model.status = "Walk In";
                model.isEdited = true;
                model.date = TriageDataModel.getInstance().getDate();
            } else {
                model.date = TriageUtil.sTriageDate;
            }
            model.locId = patientData.getLocId();
            pushScreen(AddSchedulerFragment.newInstance(model.clone(), direction));
        } else {
            showLongToast("Patient location not found!");
        }
    }

    /**
     * Sets the title for the direction; in the default lab mode the subtitle is the lab's patient
     * name plus the date of birth converted from yyyy-MM-dd to MM/dd/yyyy, and it is set only when
     * the lab carries extra data.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mDirection == DIRECTION.FROM_CHART || mDirection == DIRECTION.FROM_FAX_CHART) {
            setActionBarTitle("Select Document", null, false);
        } else if (mDirection == DIRECTION.FROM_PATIENT_CHART || mDirection == DIRECTION.FROM_FAX_PATIENT_DATA) {
            setActionBarTitle("Patient Chart", null, false);
        } else if (mDirection == DIRECTION.FROM_CHAT_MESSAGES_LOC) {
            setActionBarTitle("Create Encounter", null, false);
        } else if (isFromAppointment()) {
            setActionBarTitle("Link Patient", null, false);
        } else if (isFromOakMed() || isFromFaxReply() || isFromFax() || isFromTriage()) {
            setActionBarTitle("Search Patient", null, false);
        } else if (mDirection == DIRECTION.FROM_DIRECT_CHAT_SHARE_DATA) {
            setActionBarTitle("Attach Patient Data", null, false);
        } else if (mDirection == DIRECTION.FROM_DIRECT_CHAT_PAT_ENCOUNTER) {
            setActionBarTitle("Attach Patient Note", null, false);
        } else {
            String subTitle = NONE;
            String mrNo = NONE;
            if (mSelectedLab != null && mSelectedLab.extraData != null) {
                subTitle = Util.getFirstLetterCapital(mSelectedLab.extraData.patientFirstName) + " " + Util.getFirstLetterCapital(mSelectedLab.extraData.patientLastName);
                String dob = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", mSelectedLab.extraData.patientDob);
                mrNo = "" + TextUtils.getDifferentFontText("DOB" + COLON_SPACE, dob);
                setActionBarSubTitle(subTitle, mrNo, false);
            }
        }

        // Rebuilds the list once when the flag asks for it, and clears the flag first so it
        // happens only once.
        if (isDestroyView) {
            isDestroyView = false;
            setDataList();
        }
    }

    private boolean isFromOakMed() {
        return mDirection == DIRECTION.FROM_OAKMED_APPOINT;
    }

    private boolean isFromTriage() {
        return mDirection == DIRECTION.FROM_TRIAGE;
    }

    private boolean isFromFaxReply() {
        return mDirection == DIRECTION.FROM_FAX_REPLY;
    }

    private boolean isFromFax() {
        return mDirection == DIRECTION.FROM_FAX;
    }

    /**
     * Does nothing in appointment mode or while a request is in flight. Otherwise it cancels
     * pending requests tagged with this class name, adds paging to the search query, hides
     * progress while the screen is locked, and routes the reply to patientsCallBack.
     */
    private void loadPatientList(boolean isShowProgress) {
        if (isFromAppointment()) {
            return;
        }
        if (!sLoadHomeData) {
            sLoadHomeData = true;
            DocToMeApplication.getInstance().cancelPendingRequests(getClass().getSimpleName());
            String queryParams = getSearchUrl(false);
            queryParams = PatientListSearchModel.addPagingParamsInQuery(queryParams);
            isShowProgress = DocToMeApplication.prefs.getScreenLocked() ? false : isShowProgress;
            mCallBack = new CallBack(PatientSelectionNewFragment.this, "patientsCallBack");
            PatientUtil.getInstance().loadRequiredPatients(getAct(),queryParams,"",String.valueOf(PatientListSearchModel.getInstance().page),String.valueOf(limit),isShowProgress,PatientSelectionModel.getInstance(),mCallBack);
        }
    }

    /**
     * For the count request only the parameters are built, with no base URL. Otherwise the search
     * URL is formatted with the user token and "&keyword=smi" is appended for the text "smi".
     * Triage and scheduler modes add "&patient_status=1".
     */
    private String getSearchUrl(boolean forTotalCount) {
        String query = getFieldText(mEtSearchPatient);
        query = BaseService.encodeUrlString((!isTextValid(query.trim())) ? query.trim() : query);
        String searchUrl = forTotalCount ? NONE : String.format(Urls.getPatientSearchUrl(), AppData.getUserToken());
        searchUrl += isTextValid(query) ? "&keyword=" + query : NONE;
        searchUrl = isFromTriage() || isFromOakMed() ? searchUrl + "&patient_status=1" : searchUrl;
        return searchUrl;
    }

    // Invoked by name through CallBack.
    public void patientsCallBack(Object which, Object data) {
        // Nothing happens unless the activity is valid and this fragment is on top; in that case
        // sLoadHomeData stays true and blocks further page loads until searchPatientList clears
        // it.
        PatientSelectionModel model = (PatientSelectionModel) data;
        mCallBack = null;
        if (!isNotValidAct() && Util.isFragmentOnTop(getAct(), PatientSelectionNewFragment.class.getName())) {
            // A response code of "0" is success; page 1 replaces the list and rebuilds the adapter
            // if rows exist, while later pages are appended and announced at the last index.
            if (("" + model.response.code).equalsIgnoreCase("0")) {
                if (mPatientGrid != null) {
                    notifyAdapter();
                }
                if (PatientListSearchModel.getInstance().page == 1) {
                    showProgress(false);
                    PatientSelectionModel.getInstance().setCareTeamList(model);
                    if (PatientSelectionModel.getInstance().isValidData()) {
                        setHomeGridAdapter();
                    }
                    updateEmptyView();
                } else {
                    PatientSelectionModel.getInstance().appendList(model);
                    ArrayList<Patient> list = new ArrayList<>(PatientSelectionModel.getInstance().response.data);
                    if (ListUtil.isValidList(list)) {
                        mHomeGridAdapter.notifyItemInserted(list.size() - 1);
                    }
                    updateEmptyView();
                }
                updateEmptyView();
            }
            // Runs whatever the response code was: it frees the loader, stops the refresh spinner
            // and moves on to the total count.
            sLoadHomeData = false;
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            performTotalCount();
        }
    }

    /**
     * The total is fetched only while the cached count is zero; once positive it is reused until
     * resetCountData clears it. A search with no matches therefore asks for the count again after
     * each load.
     */
    private void performTotalCount() {
        if (PatSearchCountModel.getInstance().getCount() > 0) {
            setLoadMoreView();
        } else {
            mCallBack = new CallBack(PatientSelectionNewFragment.this, "patSearchCountCallBack");
            PatientSearchService service = new PatientSearchService(getAct());
            service.getPatSearchCount(getSearchUrl(true), mCallBack, false);
        }
    }

    private int totalCount;

    /**
     * The footer stays enabled while page times limit is below the total, and the title shows how
     * many rows are loaded against that total.
     */
    private void setLoadMoreView() {
        totalCount = PatSearchCountModel.getInstance().getCount();
        int totalTemp = PatientListSearchModel.getInstance().page * limit;
        updateFooterView(totalTemp < totalCount);
        if (isValidAct() && Util.isFragmentOnTop(getAct(), PatientSelectionNewFragment.class.getName())) {
            if (totalCount > 0) {
                setTitleBarBelowButtonText("Total Records: " + PatientSelectionModel.getInstance().getDataCount() + getTotalCount(), null);
            } else {
                hideTitleBarBelowButton();
            }
        }
    }

    /**
     * Gives AppHint.SLASH followed by the count, for example the slash and 55 when the total is
     * 55, or NONE while no total is known.
     */
    private String getTotalCount() {
        return NONE + ((PatSearchCountModel.getInstance().getCount() > 0) ? AppHint.SLASH + PatSearchCountModel.getInstance().getCount() : NONE);
    }

    /**
     * Stores the fetched total in the shared count model, then recomputes the footer and title.
     */
    public void patSearchCountCallBack(Object which, Object data) {
        PatSearchCountModel model = (PatSearchCountModel) data;
        PatSearchCountModel.getInstance().setList(model);
        setLoadMoreView();
    }

    /**
     * The "no patient" label is visible exactly when the shared list has no valid data.
     */
    private void updateEmptyView() {
        if (PatientSelectionModel.getInstance().isValidData()) {
            goneView(mAQuery, R.id.tvNoPatient);
        } else {
            showView(mAQuery, R.id.tvNoPatient);
        }
    }

    @Override
    public void onCustomBackPress() {
        popupBackDefault();
    }

    private void resetEtText() {
        if (mEtSearchPatient != null) {
            mEtSearchPatient.setText(NONE);
        }
    }

    /**
     * Resets paging and clears the in-flight flag so the new request starts even if an older one
     * is pending, which loadPatientList then cancels. The spinner shows for text searches, while
     * the request's own progress flag is passed only for an empty search.
     */
    private void searchPatientList(String text) {
        resetCountData();
        sLoadHomeData = false;
        showProgress(!text.isEmpty());
        loadPatientList(text.isEmpty());
    }

    /**
     * The reply is stored in the GeneralModel singleton; the screen pops only on code "0", but the
     * server message is shown as a toast either way.
     */
    public void assignLabToPatientCallBack(Object which, Object data) {
        GeneralModel model = (GeneralModel) data;
        GeneralModel.getInstance().setList(model);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getAct(), "" + GeneralModel.getInstance().response.message);
    }

    /**
     * Cancels requests tagged with this class name before the views go away, so no reply lands on
     * a destroyed view.
     */
    @Override
    public void onDestroyView() {
        DocToMeApplication.getInstance().cancelPendingRequests(PatientSelectionNewFragment.class.getSimpleName());
        hideTitleBarBelowButton();
        clearVariables();
        super.onDestroyView();
    }

    /**
     * The watcher must be removed before mEtSearchPatient is nulled, because
     * removeSearchTextWatcher skips a null field.
     */
    private void clearVariables() {
        if (mHomeGridAdapter != null) {
            mHomeGridAdapter.setOnClickListener(null);
        }
        mCircularProgressView.clearAnimation();
        mCircularProgressView = null;
        removeSearchTextWatcher();
        mEtSearchPatient = null;
        mAQuery = null;
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mPatientGrid);
        PatientListUtil.clearListener();
    }
    private void removeSearchTextWatcher() {
        if (mEtSearchPatient != null) {
            mEtSearchPatient.removeTextChangedListener(mSearchTextWatcher);
        }
    }
    /**
     * Values stored under BUNDLE_DIRECTION_KEY; 0 is also what mDirection holds when no arguments
     * are given, selecting the lab-linking path.
     */
    public static class DIRECTION {
        public static final int FROM_ORPHAN_LAB = 0;
        public static final int FROM_CHART = 1;
        public static final int FROM_PATIENT_CHART = 2;
        public static final int FROM_FAX_CHART = 3;
        public static final int FROM_FAX_PATIENT_DATA = 4;
        public static final int FROM_CHAT_MESSAGES_LOC = 5;
        public static final int FROM_APPOINTMENT = 6;
        public static final int FROM_OAKMED_APPOINT = 7;
        public static final int FROM_DIRECT_CHAT_SHARE_DATA = 8;
        public static final int FROM_DIRECT_CHAT_PAT_ENCOUNTER = 9;
        public static final int FROM_FAX_REPLY = 10;
        public static final int FROM_FAX = 11;
        public static final int FROM_TRIAGE = 12;
        public static final int FROM_FAX_SHARE_DATA = 13;
    }
    /**
     * Must be called before a patient is tapped in FROM_FAX_SHARE_DATA mode, or the share-data
     * screen receives null.
     */
    public void setFaxShDataListener(OnFaxShDataListener listener) {
        mFaxShDataListener = listener;
    }

}
