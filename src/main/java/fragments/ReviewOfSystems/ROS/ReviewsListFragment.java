/*
 * Lists the Review of Systems answers already recorded for the selected patient's
 * lastAWEncounterId encounter, fetched through PatientReviewService when the view is created and
 * on each swipe refresh. The reply arrives in getPatientROSCallBack, which stores it in the
 * PatientReviewDataModel singleton and, when valid, shows the filtered systems of its first item.
 * The floating button and every row clear ROSDataModel and open ROSCateListFragment with the
 * stored review id; the button is shown only for an active patient.
 */
package fragments.ReviewOfSystems.ROS;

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
import fragments.ReviewOfSystems.ROS.adapters.ROSListRecyclerAdapter;
import fragments.ReviewOfSystems.ROS.model.PatientReviewDataModel;
import fragments.ReviewOfSystems.ROS.model.ROSDataModel;
import fragments.ReviewOfSystems.ROSUtil;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.PatientUtil;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ReviewsListFragment extends BaseFragment
{

    private RecyclerView mPatientReviewListView;
    private PatientReviewService mPatientReviewService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Direction constant from CCMUtils naming where the screen was opened; it selects the
     * sub-title and whether the AWV stepper is notified.
     */
    private String mNavigationDirection = "";
    private ROSListRecyclerAdapter mAdapter;

    public static ReviewsListFragment newInstance(final String direction)
    {
        ReviewsListFragment fragment = new ReviewsListFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientReviewService = new PatientReviewService(getActivity());
        if (getArguments() != null)
        {
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_awv_reviews_list, container, false);
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mPatientReviewListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.pReviewSwipeView);

        // Hidden by default and shown only for an active patient, here and again after each fetch.
        mAQuery.id(R.id.addFloatingBtn).gone();

        if (PatientUtil.getInstance()
                       .isPatientActive())
        {
            mAQuery.id(R.id.addFloatingBtn)
                   .visible();
        }

        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> {
            // The edit model is cleared first so no answers from an earlier edit carry into the
            // category screen.
            ROSDataModel.getInstance().onClearData();
            BaseActivity.replaceFragmentByTag(getActivity(), ROSCateListFragment.newInstance(
                    mNavigationDirection, PatientReviewDataModel.getInstance().getReviewId()));
        });

        // Runs after posting to the UI handler: when the fragment is visible, any service progress
        // dialog is dismissed and the swipe spinner is shown instead, so the service gets a false
        // loader flag; otherwise it gets true.
        mUiHandler.post(() -> {
            boolean progress = true;
            if (isVisible())
            {
                ServiceProgressDialog.dismissDialog();
                mSwipeRefreshLayout.setRefreshing(true);
                progress=false;
            }
            reviewAPICall(progress);
        });

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                reviewAPICall(false);
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(mPatientReviewListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Only the care plan direction sets the sub-title; onDestroyView hides it again.
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN))
        {
            setTitleBarBelowText("Review of Systems");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    private void reviewAPICall(boolean showLoader)
    {
        // showLoader is passed to the service as its loader flag; the reply goes to the method
        // named in the CallBack.
        mPatientReviewService.getReviewedROSOnly(mSelectedPatient.pid,
                mSelectedPatient.lastAWEncounterId, new CallBack(this, "getPatientROSCallBack"), showLoader);
    }

    /**
     * Its name matches the string given to CallBack in reviewAPICall. Success needs code 0 and a
     * valid first item; the list is then built, the ROS_AND_PE stepper step is reported when
     * opened from the wizard, and the button switches to an edit icon. Any other reply shows No
     * data found, and the refresh spinner stops in both cases.
     */
    public void getPatientROSCallBack(Object caller, Object object)
    {
        PatientReviewDataModel.getInstance().setList((PatientReviewDataModel) object);

        // Prefixing an empty string turns the code into text whatever its type, so it can be
        // compared with "0".
        String code = "" + PatientReviewDataModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0") && PatientReviewDataModel.getInstance().isValidFirstItemData())
        {
            setROSListAdapter();
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD))
            {
                AWVStepperDataModel.getInstance()
                                   .performStepperService(getActivity(), AWVSetupUtils.StepperSlug.ROS_AND_PE, true, false, null);
            }

            mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
        }
        else
        {
            Util.setListViewEmptyViewText(mAQuery, "No data found");
        }

        if (PatientUtil.getInstance().isPatientActive())
        {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setROSListAdapter()
    {
        // Only the first data item's rosFilledData is shown, after ROSUtil.filterROSSystems.
        mAdapter = new ROSListRecyclerAdapter(getActivity(),
                ROSUtil.filterROSSystems(PatientReviewDataModel.getInstance().response.data.get(0).rosFilledData));
        mPatientReviewListView.setAdapter(mAdapter);

        // Every row opens the same category editor for the stored review id, not the tapped
        // system.
        mAdapter.setOnClickListener(view -> {
            ROSDataModel.getInstance().onClearData();
            BaseActivity.replaceFragmentByTag(getActivity(), ROSCateListFragment.newInstance(
                    mNavigationDirection, PatientReviewDataModel.getInstance().getReviewId()));
        });

        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mPatientReviewListView);
        // Clears any earlier No data found text now that rows exist.
        Util.setListViewEmptyViewText(mAQuery, "");
    }
}
