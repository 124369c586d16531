/*
 * Shows education material recommended for the selected patient's problem or medication.
 * newInstance stores a direction and a code in the arguments, onCreate reads them back together
 * with the selected patient, and onViewCreated builds the views and then sends the request. The
 * response arrives in recommendedEducationListCallback, which stores it in the shared
 * SearchEducationModel singleton and rebuilds the list from that singleton. Pull-to-refresh
 * repeats the same request. Each row shows a title, a description and a link that opens the
 * material in a browser.
 */
package fragments.CCM.Interventions.education;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.Interventions.models.SearchEducation;
import fragments.CCM.Interventions.models.SearchEducationModel;
import fragments.CCM.PlanWizard.services.WizardService;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class RecommendedFragment extends BaseFragment {

    private static final String CONTINUE_LABEL = "Continue Reading";
    private static final String NO_RECOMMENDED_EDU_MSG = "No recommended education is available";
    /**
     * One static instance is shared by every caller; each newInstance call replaces its arguments,
     * so the last direction and code passed are the ones used.
     */
    private static RecommendedFragment fragmentInstance;
    private String mNavigationDirection;
    private String mCode;
    private WizardService mWizardService;
    private AQuery mAQuery;
    private Button cancelButton;
    private RecyclerView mSuggestedEducationList;
    private TextView tvSelectedEducation;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EducationRecyclerAdapter mListAdapter;

    /**
     * direction is compared against the EducationUtil DIRECTION values; code is sent unchanged
     * with the request.
     */
    public static RecommendedFragment newInstance(String navigationDirection, String code) {
        if (fragmentInstance == null) {
            fragmentInstance = new RecommendedFragment();
        }
        Bundle mBundle = new Bundle();
        mBundle.putString("direction_key", navigationDirection);
        mBundle.putString("code", code);
        fragmentInstance.setArguments(mBundle);
        return fragmentInstance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read only here, so a later change of selected patient reaches the request
        // only when the fragment is created again.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mWizardService = new WizardService(getActivity());
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
            mCode = getArguments().getString("code");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(view);
        initViews();
        // The views must exist before the request goes out, because the callback writes to the
        // list and the refresh layout.
        fetchEducationsFromApi();
    }

    /**
     * Passed to CallBack by its name string, so the name must match the two CallBack constructions
     * below. The response replaces the singleton's data before the code check, even when the code
     * is invalid. The refresh spinner is stopped on every response, valid or not.
     */
    public void recommendedEducationListCallback(Object target, Object serviceResponse) {
        SearchEducationModel.getInstance().setList((SearchEducationModel) serviceResponse);
        if (ServiceUtil.isValidCode(SearchEducationModel.getInstance().response.code)) {
            setSuggestedEducationAdapter();
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * With no selected patient the pid is sent as an empty string. A null direction, or one
     * matching neither DIRECTION value, sends no request, so the callback never runs.
     */
    private void fetchEducationsFromApi() {
        String mPid = "";
        if (mSelectedPatient != null) {
            mPid = mSelectedPatient.pid;
        }
        if (mNavigationDirection != null) {
            if (mNavigationDirection.equalsIgnoreCase(EducationUtil.DIRECTION_PROBLEM)) {
                mWizardService.getEducationsByProblem(mPid, mCode, new CallBack(this, "recommendedEducationListCallback"), true);
            } else if (mNavigationDirection.equalsIgnoreCase(EducationUtil.DIRECTION_MEDICATION)) {
                mWizardService.getEducationsByMedication(mPid, mCode, new CallBack(this, "recommendedEducationListCallback"), true);
            }
        }
    }

    private void setSuggestedEducationAdapter() {
        // The old adapter is detached first, so an invalid response leaves an empty list with a
        // message instead of stale rows.
        mSuggestedEducationList.setAdapter(null);

        if (SearchEducationModel.getInstance().isValidData()) {
            mListAdapter = new EducationRecyclerAdapter(SearchEducationModel.getInstance().response.data);
            mSuggestedEducationList.setAdapter(mListAdapter);
            // An empty string clears the empty-view message once rows exist.
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_RECOMMENDED_EDU_MSG);
        }

        RecyclerViewUtil.setRecyclerSetting(getActivity(), mSuggestedEducationList);

    }

    private void initViews() {
        mSuggestedEducationList = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        tvSelectedEducation = mAQuery.id(R.id.textViewSelectedEducation).getTextView();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.defaultSwipeView);
        // A pull resends the request with the stored direction and code; the callback turns the
        // spinner off.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> fetchEducationsFromApi());
        RefreshLayoutUtil.setRefreshScrollListener(mSuggestedEducationList, mSwipeRefreshLayout);
        mAQuery.id(R.id.addFloatingBtn).gone();
    }

    /**
     * Paired with onPause, which hides this title text again when the fragment leaves the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(EducationUtil.TITLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideTitleBarBelowTv();
    }

    /**
     * A read-only list: the checkbox is hidden on every row and the only action is the link.
     */
    private class EducationRecyclerAdapter extends RecyclerView.Adapter<EducationRecyclerAdapter.EducationViewHolder> {

        private List<SearchEducation> dataList;

        //Constructor
        EducationRecyclerAdapter(ArrayList<SearchEducation> dataList) {
            this.dataList = dataList;
        }

        @Override
        public EducationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.recommended_education_list_item, parent, false);
            return new EducationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final EducationViewHolder holder, final int position) {
            final SearchEducation education = dataList.get(position);

            holder.tvEducationTitle.setText(TextUtils.getFormatText(education.title));
            holder.addCheckBox.setVisibility(View.GONE);

            // Styles the fixed label as a link; the click itself is wired below.
            TextUtils.makeTextHypeLink(holder.tvEducationContinueReading, CONTINUE_LABEL);

            holder.tvEducationDescription.setText(education.description);

            // education is captured per bind, so a recycled row opens the link of the entry it now
            // shows.
            holder.tvEducationContinueReading.setOnClickListener(view -> Util.openLinkIntoBrowser(getActivity(), education.link));
        }

        @Override
        public int getItemCount() {
            // A null data list yields an empty list rather than a crash.
            return (dataList != null) ? dataList.size() : 0;
        }

        class EducationViewHolder extends RecyclerView.ViewHolder {

            TextView tvEducationTitle, tvEducationContinueReading, tvEducationDescription;

            LinearLayout parentLayout;

            CheckBox addCheckBox;

            EducationViewHolder(View itemView) {
                super(itemView);
                tvEducationTitle = itemView.findViewById(R.id.tvEducationTitle);
                parentLayout = itemView.findViewById(R.id.parentLayout);
                addCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(itemView);
                tvEducationDescription = itemView.findViewById(R.id.tvEducationDescription);
                tvEducationContinueReading = itemView.findViewById(R.id.tvEducationContinueReading);
            }
        }
    }
}
