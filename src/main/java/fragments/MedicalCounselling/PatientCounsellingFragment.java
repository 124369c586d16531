/*
 * Lists the selected patient's saved counseling records, one row per record with provider name and
 * date, and supports pull to refresh. When the PatientCounsellingModel singleton already holds
 * valid data, the list is bound at once and a fetch runs without a progress indicator. With no
 * valid data, the fetch shows progress. getPatientCounselingCallBack stores each response in the
 * singleton and rebinds through setCounselingAdapter, and the nested adapter renders rows from
 * that list.
 */
package fragments.MedicalCounselling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.MedicalCounselling.models.PatientCounsellingModel;

import java.util.List;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientCounsellingFragment extends CCMWizardBaseFragment {

    private RecyclerView mCounselingRecyclerView;
    private PatientCounselingAdapter mCounselingAdapter;
    private CounsellingService mCounselingService;
    /**
     * Read from FROM_WIZARD in onCreate. It stays false when no arguments were set.
     */
    private boolean mIsFromWizard = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static PatientCounsellingFragment newInstance(boolean isFromWizard) {
        PatientCounsellingFragment fragment = new PatientCounsellingFragment();
        Bundle args = new Bundle();
        args.putBoolean("FROM_WIZARD", isFromWizard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCounselingService = new CounsellingService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mIsFromWizard = getArguments().getBoolean("FROM_WIZARD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_counselling_list,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initializeUI();
        boolean showProgress = true;
        // Cached rows appear immediately and are refreshed quietly. Only an empty or invalid cache
        // makes the fetch show progress.
        if (PatientCounsellingModel.getInstance().isValidData()) {
            setCounselingAdapter();
            showProgress = false;
        }
        getPatientCounselling(showProgress);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Patient Counselling");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    private void initializeUI() {
        mCounselingRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.counsellingListSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refreshes pass false, so no progress dialog appears on top of the swipe
                // layout's own spinner.
                getPatientCounselling(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mCounselingRecyclerView, mSwipeRefreshLayout);
    }

    // Call to get Counseling List
    private void getPatientCounselling(boolean showProgress) {
        // The callback names getPatientCounselingCallBack as a string, so that method's name and
        // this literal must change together.
        mCounselingService.getPatientCounselingList(mSelectedPatient.pid, new CallBack(this, "getPatientCounselingCallBack"), showProgress);
    }

    // listener call back for Counseling List
    public void getPatientCounselingCallBack(Object context, Object callingClass) {
        PatientCounsellingModel.getInstance().setList((PatientCounsellingModel) callingClass);
        // A nonzero code or invalid data leaves the current adapter untouched, so a failed refresh
        // keeps the rows already shown.
        if ((PatientCounsellingModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                PatientCounsellingModel.getInstance().isValidData()) {
            setCounselingAdapter();
        }
    }

    // setting List adapter
    private void setCounselingAdapter() {
        // A fresh adapter is built over the singleton's current list on every successful load.
        mCounselingAdapter = new PatientCounselingAdapter(PatientCounsellingModel.getInstance().response.data);
        mCounselingRecyclerView.setAdapter(mCounselingAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mCounselingRecyclerView);
    }

    /**
     * Binds each saved record to a row showing provider name and date. No click handling is
     * attached to the rows.
     */
    class PatientCounselingAdapter extends RecyclerView.Adapter<PatientCounselingAdapter.CounselingViewHolder> {
        private List<PatientCounsellingModel.PatientCounselling> dataList;

        PatientCounselingAdapter(List<PatientCounsellingModel.PatientCounselling> dataList) {
            this.dataList = dataList;
        }

        @Override
        public CounselingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.patient_counseling_list_item, parent, false);
            return new CounselingViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(CounselingViewHolder holder, final int position) {
            PatientCounsellingModel.PatientCounselling model = dataList.get(position);
            holder.providerNameTV.setText(TextUtils.getFormatText(model.providerName));
            // Reformats the stored date from year-month-day to month/day/year.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", model.date);
            // The date view is hidden first and shown only for a valid result. This also clears a
            // date left over from a recycled row.
            holder.counsellingDateTV.setVisibility(View.GONE);
            if (TextUtils.isValidValues(date)) {
                holder.counsellingDateTV.setVisibility(View.VISIBLE);
                holder.counsellingDateTV.setText(date);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return dataList != null ? dataList.size() : 0;
        }

        class CounselingViewHolder extends RecyclerView.ViewHolder {
            TextView providerNameTV, counsellingDateTV;
            LinearLayout mItemParent;

            CounselingViewHolder(View itemView) {
                super(itemView);
                providerNameTV = itemView.findViewById(R.id.tvCounselingTitle);
                counsellingDateTV = itemView.findViewById(R.id.tvCounsellingDate);
                mItemParent = itemView.findViewById(R.id.llCounselingParent);
            }
        }
    }
}
