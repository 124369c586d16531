/*
 * Lists the patient's recorded physical exam for the encounter that PatientUtil derives from the
 * navigation direction. On view creation and on each swipe refresh, the listing is requested
 * through PatientReviewService. apiCallBack then stores the response in the PhysicalExamListModel
 * singleton, builds a PERecyclerListAdapter from PhysicalExamUtil.getPEListData, and in the AWV
 * wizard flow triggers the ROS_AND_PE stepper service. The floating button, shown only for active
 * patients, resets the exam models, loads any existing listing into PEDataModel for editing, and
 * opens PESystemListFragment.
 */
package fragments.ReviewOfSystems.PhysicalExam;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.OBGynae.OBGynaeUtil;
import fragments.ReviewOfSystems.PhysicalExam.adapter.PERecyclerListAdapter;
import fragments.ReviewOfSystems.PhysicalExam.model.PEDataModel;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamListModel;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamSystemModel;
import fragments.ReviewOfSystems.PhysicalExam.model.SystemItem;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PEListFragment extends BaseFragment {
    private RecyclerView         mPERecyclerListView;
    private String               mNavigationDirection;
    private PatientReviewService mPatientReviewService;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The direction is stored under "direction_key"; onCreate leaves mNavigationDirection null
     * when the key is absent.
     */
    public static PEListFragment newInstance(String navigationDirection) {
        PEListFragment peListFragment = new PEListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navigationDirection);
        peListFragment.setArguments(bundle);
        return peListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientReviewService = new PatientReviewService(getActivity());
        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_history_list, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.familyHistorySwipeView);

        initListView();
        apiCall(false);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery,
                mSwipeRefreshLayout, () -> apiCall(false));
        RefreshLayoutUtil.setRefreshScrollListener(mPERecyclerListView,mSwipeRefreshLayout);

        // The button is hidden first and shown only for an active patient, so inactive patients
        // cannot start or edit an exam.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (PatientUtil.getInstance().isPatientActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }

        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // Both models are cleared first so a new exam starts empty; when a listing is loaded,
            // populateDataForEdit then refills PEDataModel from it.
            PhysicalExamSystemModel.getInstance().onClearData();
            PEDataModel.getInstance().onClearData();
            if (PhysicalExamListModel.getInstance().isValidData()) {
                populateDataForEdit();
            }
            BaseActivity.replaceFragmentByTag(getActivity(), PESystemListFragment.newInstance(mNavigationDirection));
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title text is set only when a direction is present and it is neither the AWV wizard
        // nor an OB/Gynae flow.
        if (TextUtils.isValidValues(mNavigationDirection) && !mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)
                && !OBGynaeUtil.isFromOBGynae(mNavigationDirection)) {
            setTitleBarBelowText("Physical Exam");
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    private void populateDataForEdit() {
        // The id and reviewer come from the loaded listing, so the editing screens work on the
        // existing record.
        PEDataModel.getInstance().id = PhysicalExamListModel.getInstance().response.data.id;
        PEDataModel.getInstance().reviewedByProvider = PhysicalExamListModel.getInstance().response.data.reviewedByProvider;
        // systemList is replaced, and each listed system is added through its clone() result.
        PEDataModel.getInstance().systemList = new ArrayList<>();

        for (SystemItem system : PhysicalExamListModel.getInstance().response.data.examList) {
            PEDataModel.getInstance().systemList.add(system.clone());
        }
    }

    private void apiCall(boolean isEditApiCall) {
        mPatientReviewService.getPEListing(mSelectedPatient.pid,
                PatientUtil.getRespectiveEncounter(mSelectedPatient, mNavigationDirection),
                new CallBack(this, "apiCallBack"), isEditApiCall);
    }

    /**
     * Named as a string in apiCall's CallBack, so the name must match. Success requires the code
     * to read as "0" and valid data; otherwise the list is cleared and "No data found." is shown.
     * The refresh indicator is stopped in both cases.
     */
    public void apiCallBack(Object caller, Object object) {
        PhysicalExamListModel.getInstance().setList((PhysicalExamListModel) object);
        if (("" + PhysicalExamListModel.getInstance().response.code).equalsIgnoreCase("0") &&
                PhysicalExamListModel.getInstance().isValidData()) {
            setListAdapter();

            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                AWVStepperDataModel.getInstance().performStepperService(getActivity(),
                        AWVSetupUtils.StepperSlug.ROS_AND_PE, true, false, null);
            }
        }
        else {
            mPERecyclerListView.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery,"No data found.");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void initListView() {
        mPERecyclerListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    /**
     * An empty result from getPEListData shows "No data found." Otherwise the adapter is set and
     * the floating button switches to the edit icon, since a record now exists.
     */
    private void setListAdapter() {
        ArrayList<SystemItem> itemLists = PhysicalExamUtil.
                getPEListData(PhysicalExamListModel.getInstance().response.data.examList);

        if (!itemLists.isEmpty()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            PERecyclerListAdapter adapter = new PERecyclerListAdapter(getActivity(), itemLists);
            mPERecyclerListView.setAdapter(null);
            mPERecyclerListView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mPERecyclerListView);
            mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
        }
        else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
    }

}
