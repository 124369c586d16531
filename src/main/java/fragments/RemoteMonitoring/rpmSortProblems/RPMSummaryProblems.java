/*
 * Lets the user choose which active problems are attached to the remote-monitoring summary before
 * they are ordered. onCreate takes the associated list by reference from RPMSummaryModel.
 * filterAssociatedProbs then fills the second list from ProblemDataModel with the active problems
 * whose ids are not already associated. Two RecyclerView adapters share these two lists. Ticking a
 * row removes its item from one list, appends it to the other, and refreshes both views. Proceed
 * hands the associated list to RPMSummaryProblemsSorting only when it holds between 1 and 12
 * entries. The same limit of 12 blocks further additions.
 */
package fragments.RemoteMonitoring.rpmSortProblems;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.RemoteMonitoring.rpmSummary.models.RPMSummaryModel;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class RPMSummaryProblems extends BaseFragment {

    /**
     * After onCreate this field is the same list object as RPMSummaryModel's
     * response.data.problems. Adding or removing items here therefore changes that model's data as
     * well.
     */
    public ArrayList<ProblemData> mAssociatedProblems = new ArrayList<>();
    /**
     * Holds the active problems that are not associated. filterAssociatedProbs rebuilds it, and
     * row taps move items into and out of it.
     */
    private ArrayList<ProblemData> mAllProbs = new ArrayList<>();
    public ArrayList<String> mSelectedIds = new ArrayList<>();
    private RecyclerView mAssociatedProbsRv, mAllProbsRv;
    private AssociatedProbsListAdapter mAssociatedProbsAdapter;
    private AllProbsListAdapter mAllProbsAdapter;

    public static RPMSummaryProblems newInstance() {
        return new RPMSummaryProblems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Requires the summary response to be loaded before this fragment is created, because the
        // chain is read without any null checks.
        mAssociatedProblems = RPMSummaryModel.getInstance().response.data.problems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sort_problems, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Sort Problems");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(view);
        initViews();
    }

    private void initViews() {
        mAssociatedProbsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rvOriginProbs);
        mAllProbsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rvAllProbs);
        setAssociatedListAdapter();

        showView(mAQuery, R.id.llBottomButtons);
        goneView(mAQuery, R.id.btnCancel);
        // Proceed has three outcomes. An invalid or empty list shows a toast. A list of 1 to 12
        // problems opens the sorting screen. A list of 13 or more shows the maximum toast. The
        // last case can happen because the list loaded from the summary is not capped when it is
        // first read.
        mAQuery.id(R.id.btnSave).text("Proceed").clicked(view -> {
            if (!ListUtil.isValidList(mAssociatedProblems)) showToast("Please associate at least one problem to proceed.");
            else if (mAssociatedProblems.size() <= 12) BaseActivity.replaceFragmentByTag(getAct(), RPMSummaryProblemsSorting.newInstance(mAssociatedProblems));
            else showToast("Maximum 12 problems can be added.");
        });

        // The second list is filled and shown only when the problem model holds valid data.
        // Otherwise it gets no adapter and no empty-view text.
        if (ProblemDataModel.getInstance().isValidData()) {
            filterAssociatedProbs();
            setAllProbsListAdapter();
        }
    }

    /**
     * Attaches a new adapter over the shared associated list, or shows "No record found." when
     * that list is empty. A tap in the other list also calls this method when this adapter was
     * never created.
     */
    private void setAssociatedListAdapter() {
        mAssociatedProbsRv.setAdapter(null);
        if (ListUtil.isValidList(mAssociatedProblems)) {
            mAssociatedProbsRv.setAdapter(mAssociatedProbsAdapter = new AssociatedProbsListAdapter(mAssociatedProblems));
            mAssociatedProbsAdapter.notifyDataSetChanged();
            RecyclerViewUtil.setRecyclerSetting(getAct(), mAssociatedProbsRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvOriginProbs, NONE);
        } else Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvOriginProbs, "No record found.");
    }

    private void setAllProbsListAdapter() {
        mAllProbsRv.setAdapter(null);
        if (ListUtil.isValidList(mAllProbs)) {
            mAllProbsRv.setAdapter(mAllProbsAdapter = new AllProbsListAdapter(mAllProbs));
            mAllProbsAdapter.notifyDataSetChanged();
            RecyclerViewUtil.setRecyclerSetting(getAct(), mAllProbsRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvAllProbs, NONE);
        } else Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvAllProbs, "No record found.");
    }

    /**
     * Keeps each problem that is active and not already associated. For example, with associated
     * ids 3 and 7 and model problems 3, 5, 7 and 9, where 9 is inactive, mAllProbs becomes [5].
     * The check compares each id against the comma-separated id string that RPMUtil builds from
     * the associated list.
     */
    private void filterAssociatedProbs() {
        mAllProbs.clear();
        String selectedProbIds = RPMUtil.getSelectedProbIds(mAssociatedProblems);
        for (ProblemData data : ProblemDataModel.getInstance().response.data) {
            if (!TextUtils.isCommaSepStringContainsVal(data.id, selectedProbIds) && TextUtils.isValueOne(data.active)) {
                mAllProbs.add(data);
            }
        }
    }

    /**
     * Shows the associated problems. Every row is bound checked, and unticking a row sends that
     * problem back to the other list.
     */
    public class AssociatedProbsListAdapter extends RecyclerView.Adapter<AssociatedProbsListAdapter.ListViewHolder> {

        private ArrayList<ProblemData> dataList;

        AssociatedProbsListAdapter(ArrayList<ProblemData> data) {
            dataList = data;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.sort_problem_list_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            ProblemData data = dataList.get(position);
            holder.tvProbCode.setText(data.icdCode);
            holder.tvProbDesc.setText(data.icd_short_desc);
            // The severity line is set only when the chronicity text is valid. Its colour comes
            // from RPMUtil for that value.
            if (TextUtils.isTextValid(data.chornicity))
                holder.tvChronicity.setText(TextUtils.getDifferentFontTextWithColor("Severity"+COLON_SPACE, data.chornicity, RPMUtil.getSeverityTextColor(data.chornicity)));
            holder.chkSelected.setChecked(true);
            // Removes the item by equals() from the associated list and appends it to the end of
            // the other list. It then refreshes this adapter. The other list is refreshed, or
            // built with setAllProbsListAdapter if it had no adapter because it started empty.
            holder.chkSelected.setOnClickListener(view -> {
                mAssociatedProblems.remove(data);
                mAllProbs.add(data);
                notifyDataSetChanged();
                if (mAllProbsAdapter != null) mAllProbsAdapter.notifyDataSetChanged();
                else setAllProbsListAdapter();
            });
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public ArrayList<ProblemData> getDataList() {
            return dataList;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView tvProbCode, tvProbDesc, tvChronicity;
            CheckBox chkSelected;

            public ListViewHolder(View rowView) {
                super(rowView);
                // Row views are looked up only while isValidAct() holds.
                if (isValidAct()) {
                    tvProbCode = rowView.findViewById(R.id.tvProbCode);
                    tvProbDesc = rowView.findViewById(R.id.tvProbDesc);
                    tvChronicity = rowView.findViewById(R.id.tvChronicity);
                    chkSelected = ListItemUtil.getCheckBox(rowView, R.id.chk_selected);
                }
            }
        }
    }

    /**
     * Shows the unassociated active problems. Every row is bound unticked, and ticking a row moves
     * that problem into the associated list.
     */
    public class AllProbsListAdapter extends RecyclerView.Adapter<AllProbsListAdapter.ListViewHolder> {

        private ArrayList<ProblemData> dataList;

        AllProbsListAdapter(ArrayList<ProblemData> data) {
            dataList = data;
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.sort_problem_list_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            ProblemData data = dataList.get(position);
            holder.tvProbCode.setText(data.icdCode);
            holder.tvProbDesc.setText(data.icd_short_desc);
            if (TextUtils.isTextValid(data.chornicity))
                holder.tvChronicity.setText(TextUtils.getDifferentFontTextWithColor("Severity"+COLON_SPACE, data.chornicity, RPMUtil.getSeverityTextColor(data.chornicity)));
            holder.chkSelected.setChecked(false);
            holder.chkSelected.setOnClickListener(view -> {
                // Adds a problem only while fewer than 12 are associated. With 11, a tap moves the
                // item and the count becomes 12. With 12, the tap only shows the toast. When the
                // associated adapter was never created because that list started empty,
                // setAssociatedListAdapter builds it.
                if (mAssociatedProblems.size() < 12) {
                    mAllProbs.remove(data);
                    mAssociatedProblems.add(data);
                    notifyDataSetChanged();
                    if (mAssociatedProbsAdapter != null) mAssociatedProbsAdapter.notifyDataSetChanged();
                    else setAssociatedListAdapter();
                } else showToast("Maximum 12 problems can be added.");
            });
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        public ArrayList<ProblemData> getDataList() {
            return dataList;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView tvProbCode, tvProbDesc, tvChronicity;
            CheckBox chkSelected;

            public ListViewHolder(View rowView) {
                super(rowView);
                // Row views are looked up only while isValidAct() holds, as in the associated
                // adapter's holder.
                if (isValidAct()) {
                    tvProbCode = rowView.findViewById(R.id.tvProbCode);
                    tvProbDesc = rowView.findViewById(R.id.tvProbDesc);
                    tvChronicity = rowView.findViewById(R.id.tvChronicity);
                    chkSelected = ListItemUtil.getCheckBox(rowView, R.id.chk_selected);
                }
            }
        }
    }
}
