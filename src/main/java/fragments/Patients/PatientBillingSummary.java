/*
 * Shows a patient's billing claims grouped by encounter, in an expandable list whose groups all
 * stay open. onCreateView builds the views, shows any response already held in the
 * PatientBillingSummaryModel singleton, and then requests a fresh claim list; swipe-to-refresh
 * runs the same request. claimApiCallBack stores each response in the singleton and either
 * rebuilds the list or shows the empty message, then stops the refresh spinner. populateDataSource
 * drops encounters that have no claims and hands the rest to BillingListAdapter, which draws each
 * encounter as a header and each claim as a child row.
 */
package fragments.Patients;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.PatientBillingSummaryModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientBillService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientBillingSummary extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ExpandableListView mBillingListView;
    private BillingListAdapter mBillingAdapter;
    private PatientBillService mPatientBillService;
    private TextView mEmptyListTv;

    /**
     * Attaches an empty Bundle so that getArguments() is non-null in onCreate. That non-null check
     * is what makes onCreate load the selected patient.
     */
    public static PatientBillingSummary getInstance() {
        PatientBillingSummary nextFragment = new PatientBillingSummary();
        Bundle args = new Bundle();
        nextFragment.setArguments(args);
        return nextFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadClaimList reads mSelectedPatient.pid, so this assignment has to happen before
        // onCreateView asks for claims.
        if (getArguments() != null) {
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
        }
        mPatientBillService = new PatientBillService(getActivity());
        Util.setCustomBackBtn(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_billing_summary, container, false);
        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.billingSwipeView);
        mBillingListView = mAQuery.id(R.id.lvBilling).getExpandableListView();
        mEmptyListTv = mAQuery.id(R.id.tvEmptyText).getTextView();
        mEmptyListTv.setText("");

        // Returning true consumes every group click, so the user cannot collapse a group and the
        // groups stay as expendAllGroups left them.
        mBillingListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        // Cached data from an earlier load is drawn at once, and loadClaimList then fetches fresh
        // data. The callback rebuilds the adapter when that data arrives.
        if (PatientBillingSummaryModel.getInstance().response.data != null && !PatientBillingSummaryModel.getInstance().response.data.isEmpty()) {
            populateDataSource();
        }
        loadClaimList();
        // Swipe functionality
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClaimList();
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mBillingListView, mSwipeRefreshLayout);

        return view;
    }

    /**
     * The response is delivered to claimApiCallBack, which is named here as a string. The same
     * call serves the first load and each swipe refresh.
     */
    private void loadClaimList() {
        mPatientBillService.getSummaryClaimList(mSelectedPatient.pid,
                new CallBack(this, "claimApiCallBack"), false);
    }

    /**
     * The response is merged into the singleton before it is checked, so a failed response also
     * replaces the cached state. The code is compared as the text "0", which accepts a numeric or
     * a string code; a null code becomes "null" and leads to the empty message.
     */
    public void claimApiCallBack(Object caller, Object obj) {
        PatientBillingSummaryModel.getInstance().setList((PatientBillingSummaryModel) obj);
        if (("" + PatientBillingSummaryModel.getInstance().response.code).equalsIgnoreCase("0")
                && PatientBillingSummaryModel.getInstance().isValidData()) {
            populateDataSource();
        } else {
            mEmptyListTv.setText("No record found");
        }
        // The spinner is stopped in both branches, so a failed refresh does not leave it spinning.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * The callback can arrive after the fragment has left its activity. Returning here avoids
     * building an adapter with a null context.
     */
    private void populateDataSource() {
        if (getActivity() == null)
            return;

        final ArrayList<PatientBillingSummaryModel.Data> dataList = filterClaims();
        // An empty filtered list only sets the message and leaves any adapter set earlier in
        // place. For example, three encounters that each have zero claims give an empty list here.
        if (dataList != null && dataList.isEmpty()) {
            mEmptyListTv.setText("No record found");
            return;
        }
        mBillingAdapter = new BillingListAdapter(getActivity(), dataList);
        mBillingListView.setAdapter(mBillingAdapter);
        expendAllGroups(mBillingAdapter);
    }

    /**
     * Opens groups 0 to getGroupCount()-1 one by one. The adapter has to be set on the list before
     * this runs.
     */
    private void expendAllGroups(BillingListAdapter billingListAdapter) {
        if (billingListAdapter == null)
            return;
        for (int i = 0; i < billingListAdapter.getGroupCount(); i++) {
            mBillingListView.expandGroup(i);
        }
    }

    /**
     * Keeps only the encounters whose claims list is non-empty, in their original order. For
     * example, A with 2 claims, B with 0 and C with 1 give [A, C]. It reads response.data
     * directly, which onCreateView checks for null and the callback gates with isValidData.
     */
    private ArrayList<PatientBillingSummaryModel.Data> filterClaims() {
        final ArrayList<PatientBillingSummaryModel.Data> lstData =
                new ArrayList<>();

        for(PatientBillingSummaryModel.Data data: PatientBillingSummaryModel.getInstance().response.data){
            if(!data.claims.isEmpty()){
                lstData.add(data);
            }
        }
        return lstData;
    }

    /**
     * The header's TextView is cached on the recycled row through setTag, so findViewById runs
     * only when the row is inflated.
     */
    private class GroupViewHolder {
        TextView tvTitle;
    }

    private class ClaimHolder {
        TextView tvClaimTitle;
        TextView tvClaimDate;
        TextView tvTempDate;
        TextView tvBillingStatus;
    }

    /**
     * Each group is one encounter entry (Data) and each child is one of its claims. Group and
     * child ids are simply their positions.
     */
    private class BillingListAdapter extends BaseExpandableListAdapter {

        ArrayList<PatientBillingSummaryModel.Data> dataList;
        Context mContext;
        LayoutInflater mLayoutInflater;

        public BillingListAdapter(Context context,
                                  ArrayList<PatientBillingSummaryModel.Data> data) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            dataList = data;
        }

        public int getGroupCount() {
            return dataList.size();
        }

        public int getChildrenCount(int groupPosition) {
            return dataList.get(groupPosition).claims.size();
        }

        public PatientBillingSummaryModel.Data getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        public PatientBillingSummaryModel.EncounterClaim getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).claims.get(childPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return true;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;

            if (convertView == null) {
                holder = new GroupViewHolder();
                // The row is inflated with no parent, so it is not attached here; the list view
                // adds it.
                convertView = mLayoutInflater.inflate(R.layout.ccm_group_item, null, false);

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);

            } else
                holder = (GroupViewHolder) convertView.getTag();

            // parent group
            final PatientBillingSummaryModel.Data objGetSet =
                    getGroup(groupPosition);

            // Turns the encounter date from "yyyy-MM-dd HH:mm" into "MM/dd/yyyy". The header then
            // reads "<date> - <Type>", with the type's first letter in capitals.
            String encDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy",  objGetSet.encounter.date);

            // Adding "" turns a null type into the text "null" rather than throwing.
            String encounterType = "" + objGetSet.encounter.type;

            holder.tvTitle.setText(encDate + " - " + Util.getFirstLetterCapital(encounterType));

            return convertView;
        }

        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ClaimHolder holder;
            if (convertView == null) {
                holder = new ClaimHolder();
                convertView =  mLayoutInflater.inflate(R.layout.chronic_event_list_item, null);
                holder.tvClaimTitle = (TextView) convertView.findViewById(R.id.tvEventTitle);
                holder.tvClaimDate = (TextView) convertView.findViewById(R.id.tvEventDesc);
                holder.tvTempDate = (TextView) convertView.findViewById(R.id.tvStartDate);
                // The start-date field is hidden once, when the row is inflated. Nothing shows it
                // again, so recycled rows keep it hidden.
                holder.tvTempDate.setVisibility(View.GONE);
                holder.tvBillingStatus = (TextView) convertView.findViewById(R.id.tvBillingStatus);
                convertView.setTag(holder);
            } else {
                holder = (ClaimHolder) convertView.getTag();
            }
            final PatientBillingSummaryModel.EncounterClaim objGetSet = getChild(
                    groupPosition, childPosition);

            holder.tvClaimTitle.setText(objGetSet.title);

            // Claim dates use the same input pattern as the header but go through
            // getSimpleFormattedDate, and are shown as "<date> by <creator>".
            String date = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", objGetSet.created_at);

            holder.tvClaimDate.setText(date + " by " + objGetSet.created_by);

            // A billed value of "0" (any case) hides the badge, and any other value shows a
            // bordered "Billed" badge. Visibility is set in both branches because recycled rows
            // keep their earlier state.
            if(objGetSet.billed.equalsIgnoreCase("0")){
                holder.tvBillingStatus.setVisibility(View.GONE);
            }else{
                holder.tvBillingStatus.setVisibility(View.VISIBLE);
                holder.tvBillingStatus.setText("Billed");
                Util.changeTextViewBorder(holder.tvBillingStatus, "#3CC9B0", ContextCompat.getColor(getActivity(), android.R.color.white));
            }
            return convertView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
