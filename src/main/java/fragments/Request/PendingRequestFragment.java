/*
 * Shows a menu of pending-approval categories and opens the matching screen when one is tapped.
 * The list is rebuilt from GlobalACLModel each time the view is created: care giver requests
 * appear only when the approval flag equals 1, and patient requests only when demographic viewing
 * is allowed. A tap is routed by comparing the item's title text with fixed strings.
 */
package fragments.Request;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Miscellaneous.MiscModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.Util;

public class PendingRequestFragment extends BaseFragment {
    private ListView mLabListView;

    /**
     * Kept across view creations; populateMiscListing clears it before adding, so entries are
     * never duplicated.
     */
    private ArrayList<MiscModel> mMiscModelList = new ArrayList<>();

    public static PendingRequestFragment newInstance() {
        return new PendingRequestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Pending Approval", null, true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refill_and_errors, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mLabListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        setListingAdapter();
    }

    /**
     * The adapter wraps mMiscModelList directly, so the list must be filled before the adapter is
     * set.
     */
    private void setListingAdapter() {
        populateMiscListing();
        mLabListView.setAdapter(new MiscListAdapter(getAct(), mMiscModelList));
        // Routing only happens while an activity is attached, and a title must match one set in
        // populateMiscListing exactly for the tap to open anything.
        mLabListView.setOnItemClickListener((parent, clickedView, position, id) -> {
            MiscModel mItemModel = (MiscModel) parent.getItemAtPosition(position);
            if (isValidAct()) {
                if (isEqualStr(mItemModel.title, "Care Giver Requests")) {
                    BaseActivity.replaceFragmentByTag(getAct(), CareGiverPendingRequestListFragment.getInstance());
                } else if (isEqualStr(mItemModel.title, "Care Team Requests")) {
                    BaseActivity.replaceFragmentByTag(getAct(), CareTeamPendingRequestListFragment.newInstance());
                } else if (isEqualStr(mItemModel.title, "Patient Requests")) {
                    BaseActivity.replaceFragmentByTag(getAct(), PatientRequestsPagerFragment.newInstance());
                }
            }

        });
    }

    private void populateMiscListing() {
        // With neither permission granted the list stays empty and the empty view shows blank
        // text.
        mMiscModelList.clear();

        int careGiverApprovalEnable = GlobalACLModel.getInstance().getCareGiverApprovalEnable();

        MiscModel mCGModel = new MiscModel();
        if (careGiverApprovalEnable == 1) {
            mCGModel.title = "Care Giver Requests";
            mCGModel.icon = R.drawable.care_givers_list_icon;
            mMiscModelList.add(mCGModel);
        }

        if (GlobalACLModel.getInstance().isValidDemographicView()) {
            MiscModel mPatientRequestModel = new MiscModel();
            mPatientRequestModel.title = "Patient Requests";
            mPatientRequestModel.icon = R.drawable.ic_patient_requests;
            mMiscModelList.add(mPatientRequestModel);
        }
    }

    private class MiscListAdapter extends BaseAdapter {
        Context context;
        ArrayList<MiscModel> mList;
        LayoutInflater mInflater;

        public MiscListAdapter(Context context, ArrayList<MiscModel> list) {
            this.context = context;
            this.mList = list;
            mInflater = LayoutUtil.getLayoutInflater(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MiscModel getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is given and stores its holder in the view's
         * tag; on reuse the holder is read back, so findViewById runs once per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi;
            ListRowHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ListRowHolder();
                vi = mInflater.inflate(R.layout.misc_list_item, null);
                viewHolder.title = (TextView) vi.findViewById(R.id.miscTitle);
                vi.setTag(viewHolder);
            } else {
                vi = convertView;
                viewHolder = (ListRowHolder) vi.getTag();
            }
            MiscModel mModel = getItem(position);

            viewHolder.title.setText(mModel.title);
            // Places the item's icon at the start of the title; the zeros leave the other three
            // sides without drawables.
            viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(mModel.icon, 0, 0, 0);

            return vi;
        }

    }

    /**
     * Caches the title view of one inflated row.
     */
    private class ListRowHolder {
        TextView title;
    }

}
