/*
 * Shows the selected patient's transitional care records: a list of discharge entries plus an
 * optional card for the current admission, both read from the shared TCMListModel singleton after
 * the TCM service fills it. onCreate captures the patient and, when admission-to options are not
 * yet cached, requests the TCM metadata; onViewCreated wires the add button, admission edit and
 * add-discharge links, clears the model and loads the list. Service results come back through
 * CallBack objects that name a method of this fragment by string, so TCMListCallback,
 * deleteCallback and TCMMetaCallBack must keep those exact names. Before it opens AddTCMFragment,
 * the fragment sets the mode flags fromEdit, newDischargeInfo and dischargeForExistingAdmission on
 * TCMListModel and the static fields on TCMUtil.
 */
package fragments.TCM;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.TCM.adapters.TCMListAdapter;
import fragments.TCM.models.AddAdmissionInfoModel;
import fragments.TCM.models.DischargeInfo;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.models.TCMListModel;
import fragments.TCM.models.TCMSettingsModel;
import fragments.TCM.services.TCMService;
import fragments.encounter.models.EncounterData;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class TCMListFragment extends BaseFragment {

    private AQuery mAQuery;
    private IRecyclerView mTcmRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so it is shared by every instance of this fragment. It is set when a pull-to-refresh
     * starts a load and cleared only when TCMListCallback gets a valid response code, and while it
     * is set a further swipe just stops the spinner.
     */
    private static boolean isRefresh = false;
    private LinearLayout llAdmissionInfo;


    //services
    private TCMService mTcmService;

    //adapter
    private TCMListAdapter mAdapter;

    //models
    protected Patient mSelectedPatient;
    /**
     * These labels are both the dialog text and the action key: the picked entry is compared back
     * against them with equalsIgnoreCase.
     */
    private final String EDIT_TCM_RECORD = "Edit";
    private final String VIEW_TCM_RECORD = "View";
    private final String ADD_ADMISSION_INFO = "Add Admission Info";
    private final String ADD_DISCHARGE_INFO = "Add Discharge Info";
    private final String DELETE_RECORD_CONFIRMATION_MSG = "Are you sure you want to delete this TCM record?";

    public TCMListFragment() {
        // Required empty public constructor
    }


    /**
     * Attaches an empty argument bundle; every input comes from AppData and the TCM singletons
     * rather than from arguments.
     */
    public static TCMListFragment newInstance() {
        TCMListFragment fragment = new TCMListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation; getTCMList does nothing while this is null.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mTcmService = new TCMService(getActivity());
        // The metadata is fetched only while TCMSettingsModel has no valid admission-to data;
        // populateAdmissionInfoData needs it to turn an admissionTo option into a display title.
        getTCMMeta();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tcm_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        //Init views
        //Admission Info
        llAdmissionInfo = (LinearLayout) mAQuery.id(R.id.llAdmissionInfo).getView();

        mTcmRv = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());
        Util.setListViewEmptyViewText(mAQuery, "");
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // A swipe goes through loadRefreshRecords, which blocks overlapping reloads.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadRefreshRecords());
        RefreshLayoutUtil.setRefreshScrollListener(mTcmRv, mSwipeRefreshLayout);

        // The menu is rebuilt on each click. "Add Admission Info" is offered only when no valid
        // admission exists, so once an admission is present the menu holds just the discharge
        // option. The index the dialog returns is used to read back from mArrayList, so that list
        // must stay in the order that was shown.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> {
            ArrayList<String> mArrayList = new ArrayList<>();
            if (!TCMListModel.getInstance().isValidAdmissionInfoObject())
                mArrayList.add(ADD_ADMISSION_INFO);

            mArrayList.add(ADD_DISCHARGE_INFO);

            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(mArrayList), index -> {
                if (mArrayList.get(index).equalsIgnoreCase(ADD_ADMISSION_INFO)) {
                    TCMListModel.getInstance().dischargeForExistingAdmission = false;
                    BaseActivity.replaceFragmentByTag(getActivity(), AddAdmissionInfoFragment.getInstance());
                } else {
                    TCMListModel.getInstance().fromEdit = false;
                    TCMListModel.getInstance().newDischargeInfo = true;
                    TCMListModel.getInstance().dischargeForExistingAdmission = false;
                    DischargeInfoModel.getInstance().onDataClear();
                    BaseActivity.replaceFragmentByTag(getActivity(), AddTCMFragment.getInstance(null));
                }
            });


        });

        // The edit screen relies on AddAdmissionInfoModel having been filled by
        // populateAdmissionInfoData.
        mAQuery.id(R.id.img_admission_edit).clicked(v -> BaseActivity.replaceFragmentByTag(getActivity(), AddAdmissionInfoFragment.getInstance()));

        // Prefills a discharge from the first admission: its admissionTo becomes dischargeFrom and
        // its admissionLocation becomes dischargeFromLocation. With no valid admission,
        // AddTCMFragment receives null.
        mAQuery.id(R.id.tv_add_discharge_for_admission).clicked(v -> {
            TCMListModel.getInstance().fromEdit = false;
            TCMListModel.getInstance().newDischargeInfo = false;
            TCMListModel.getInstance().dischargeForExistingAdmission = true;
            TCMListModel.AdmissionInfoObject admissionObject = null;
            DischargeInfo dischargeInfo = null;

            if (TCMListModel.getInstance().isValidAdmissionInfoObject()) {
                admissionObject = TCMListModel.getInstance().response.data.admissionInfoList.get(0);

                if (admissionObject != null) {
                    dischargeInfo = new DischargeInfo();
                    dischargeInfo.admissionDate = admissionObject.admissionDate;
                    dischargeInfo.dischargeFrom = admissionObject.admissionTo;
                    dischargeInfo.dischargeFromLocation = admissionObject.admissionLocation;
                }
            }

            DischargeInfoModel.getInstance().onDataClear();
            BaseActivity.replaceFragmentByTag(getActivity(), AddTCMFragment.getInstance(dischargeInfo));

        });

        // Clears any data left over from an earlier visit before the first load.
        TCMListModel.getInstance().onClearData();
        getTCMList(false);
    }

    /**
     * Entered only from the swipe listener.
     */
    private void loadRefreshRecords() {
        if (isRefresh) {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        } else {
            isRefresh = true;
            TCMListModel.getInstance().onClearData();
            getTCMList(false);
        }
    }

    private void getTCMList(boolean isCalledFromDelete) {
        if (mSelectedPatient != null && mTcmService != null) {
            // Every list request starts again at page 1.
            TCMListModel.getInstance().page = 1;
            String url = TCMUtil.getTCMListUrl();
            mTcmService.getTCMtList(url, new CallBack(this, "TCMListCallback"), isCalledFromDelete);
        }
    }

    /**
     * Copies the response into the singleton. On a valid code it shows either the discharge list
     * or the empty message, and then shows or hides the admission card. The refresh spinner is
     * stopped whatever the code.
     */
    public void TCMListCallback(Object selectedObject, Object otherObject) {
        TCMListModel.getInstance().setList((TCMListModel) otherObject);

        if (ServiceUtil.isValidCode(TCMListModel.getInstance().response.code)) {
            if (TCMListModel.getInstance().isValidDishchargeObject()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                setTCMAdapter(false);
            } else {
                mTcmRv.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, TCMUtil.EMPTY_MSG);
            }


            if (TCMListModel.getInstance().isValidAdmissionInfoObject()) {
                llAdmissionInfo.setVisibility(View.VISIBLE);
                populateAdmissionInfoData();
            } else
                llAdmissionInfo.setVisibility(View.GONE);

            if (isRefresh)
                isRefresh = false;
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Only the first admission in the list is shown or edited. Its values are copied into
     * AddAdmissionInfoModel so that the edit screen opens prefilled. The admission-to line is
     * written only when the settings resolve that option, and the location line only when the
     * value is non-empty.
     */
    private void populateAdmissionInfoData() {
        TCMListModel.AdmissionInfoObject admissionObject = TCMListModel.getInstance().response.data.admissionInfoList.get(0);
        if (admissionObject != null) {

            //set model data
            AddAdmissionInfoModel.getInstance().admissionDate = admissionObject.admissionDate;
            AddAdmissionInfoModel.getInstance().admissionTo = admissionObject.admissionTo;
            AddAdmissionInfoModel.getInstance().admissionToLocation = admissionObject.admissionLocation;
            AddAdmissionInfoModel.getInstance().comments = admissionObject.admissionComments;

            //admission date
            mAQuery.id(R.id.tv_admission_date).getTextView().setText("Admisison Date: " + DateTimeUtil.getDisplayDateF(admissionObject.admissionDate));

            //admission to
            if (TCMSettingsModel.getInstance().getAdmissionToByOption(admissionObject.admissionTo) != null)
                mAQuery.id(R.id.tv_admission_to).getTextView().setText("Admisison To: " + TCMSettingsModel.getInstance().getAdmissionToByOption(admissionObject.admissionTo).title);

            //admission location
            if (TextUtils.isValidValues(admissionObject.admissionLocation))
                mAQuery.id(R.id.tv_admission_location).getTextView().setText("Location: " + admissionObject.admissionLocation);
        }
    }

    /**
     * Passing false, or having no adapter yet, builds a new adapter over the current
     * dischargeList; true with an existing adapter only refreshes it. This file always passes
     * false.
     */
    private void setTCMAdapter(boolean isLoadMoreFromInstant) {
        if (isValidAct()) {
            if (mTcmRv != null) {

                if (mAdapter == null || !isLoadMoreFromInstant) {
                    mTcmRv.setAdapter(null);

                    mAdapter = new TCMListAdapter(getActivity(), TCMListModel.getInstance().response.data.dischargeList);
                    RecyclerViewUtil.setRecyclerSetting(getActivity(), mTcmRv);
                    mTcmRv.setIAdapter(mAdapter);
                    mAdapter.setOnItemLongClickListener(item -> performItemLongClick((DischargeInfo) item));
                } else
                    mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A record whose status is completed or frozen offers View, any other non-empty status offers
     * Edit, and an empty status leaves only Delete. View and Edit both go through performEdit; the
     * target screen is expected to use the status to decide what is editable.
     */
    private void performItemLongClick(DischargeInfo dischargeObject) {
        if (dischargeObject != null) {
            ArrayList<String> mOptionArray = new ArrayList<>();

            if (TextUtils.isValidValues(dischargeObject.status)) {
                if (dischargeObject.status.equalsIgnoreCase(TCMUtil.TCM_STATUS_COMPLETED) || dischargeObject.status.equalsIgnoreCase(TCMUtil.TCM_STATUS_FROZEN)) {
                    mOptionArray.add(VIEW_TCM_RECORD);
                } else {
                    mOptionArray.add(EDIT_TCM_RECORD);
                }
            }
            mOptionArray.add("Delete");


            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(mOptionArray), index -> {

                if (mOptionArray.get(index).equalsIgnoreCase(EDIT_TCM_RECORD) || mOptionArray.get(index).equalsIgnoreCase(VIEW_TCM_RECORD)) {
                    TCMUtil.TCM_ID = dischargeObject.id;
                    performEdit(dischargeObject);

                } else {
                    // Delete is refused once the record has encounters; the toast appears only if
                    // the first encounter entry is non-null.
                    if (ListUtil.isValidList(dischargeObject.encounters)) {
                        EncounterData encounterData = dischargeObject.encounters.get(0);
                        if (encounterData != null)
                            showToast("You cannot delete if there is an Encounter created.");
                    } else {
                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_RECORD_CONFIRMATION_MSG, dialogResult -> {
                            if (DialogUtil.CONFIRM_YES == dialogResult)
                                mTcmService.removeTCMRecord(dischargeObject.id, new CallBack(this, "deleteCallback"), true);
                        });
                    }
                }
            });
        }
    }

    /**
     * On a valid code the list reloads from page 1, with true forwarded to the service to mark a
     * reload after a delete.
     */
    public void deleteCallback(Object selectedObject, Object otherObject) {
        GeneralModel.getInstance().setList((GeneralModel) otherObject);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
            getTCMList(true);
    }

    /**
     * Puts AddTCMFragment into edit mode and passes the record's options through TCMUtil statics.
     * The flags are the strings "1" and anything else: "1" gives true and every other value gives
     * false. showDiagnosisPanel is only ever set to true here, never back to false. AddTCMFragment
     * receives a clone, not the instance the adapter holds.
     */
    private void performEdit(DischargeInfo dischargeObject) {
        TCMListModel.getInstance().fromEdit = true;
        TCMListModel.getInstance().newDischargeInfo = false;
        TCMListModel.getInstance().dischargeForExistingAdmission = false;

        TCMUtil.isDetailInfoCall = true;
        if (dischargeObject.isMedicationChange.equalsIgnoreCase("1"))
            TCMUtil.isMedicationChange = true;
        else
            TCMUtil.isMedicationChange = false;

        if (dischargeObject.isPatientNeedLab.equalsIgnoreCase("1"))
            TCMUtil.isPatientNeedLab = true;
        else
            TCMUtil.isPatientNeedLab = false;

        if (dischargeObject.isPatientNeedReferal.equalsIgnoreCase("1"))
            TCMUtil.isPatientNeedReferal = true;
        else
            TCMUtil.isPatientNeedReferal = false;
        TCMUtil.complexity = dischargeObject.complexity;

        if (dischargeObject.numberOfContact > 0)
            TCMListModel.getInstance().showDiagnosisPanel = true;


        DischargeInfoModel.getInstance().onDataClear();
        BaseActivity.replaceFragmentByTag(getActivity(), AddTCMFragment.getInstance(dischargeObject.clone()));
    }

    /**
     * Skipped when the admission-to options are already cached, or when the service has not been
     * created.
     */
    private void getTCMMeta() {
        if (!TCMSettingsModel.getInstance().isValidAdmissionToData() && mTcmService != null)
            mTcmService.getTCMMeta(new CallBack(this, "TCMMetaCallBack"), false);
    }

    public void TCMMetaCallBack(Object selectedObject, Object otherObject) {
        TCMSettingsModel.getInstance().setList((TCMSettingsModel) otherObject);
    }

    @Override
    public void onDestroyView() {
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Releases the view references when the view is destroyed. Any exception is ignored, so
     * super.onDestroyView still runs.
     */
    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mTcmRv = RecyclerViewUtil.clearRv(mTcmRv);
            mAQuery.id(R.id.addFloatingBtn).clicked(null);
            mAQuery = null;
            llAdmissionInfo = null;
        } catch (Exception e) {
        }
    }
}
