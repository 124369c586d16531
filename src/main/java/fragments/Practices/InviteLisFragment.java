/*
 * Shows the pending practice invites held by the shared PracticeListModel in a fast-scroll
 * RecyclerView. Each invite can be accepted, and rejected as well when AppData reports
 * isUserNotParentNorChild. Opening the screen does not fetch anything: it reads invites already
 * loaded, and swipe-to-refresh only rebuilds the list from that model. An accept or reject goes
 * through PracticeUtil and then reloads the practice list. If invites remain the list is redrawn;
 * otherwise the fragment pops back. The user is also reloaded through ComManager after each
 * action.
 */
package fragments.Practices;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import communication.ComManager;

import fragments.BaseFragment;
import fragments.Practices.models.InviteData;
import fragments.Practices.models.PracticeListModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.IndexFastScrollRecyclerViewCustom;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class InviteLisFragment extends BaseFragment {
    private IndexFastScrollRecyclerViewCustom mPracticeRV;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public InviteLisFragment() { }

    /**
     * The arguments bundle stays empty because the fragment reads all of its data from the shared
     * model.
     */
    public static InviteLisFragment getInstance(){
        InviteLisFragment fragment = new InviteLisFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Toolbar setup is skipped when the fragment is not attached to an activity.
        if ( getActivity() != null ) {
            NavToolBar.getInstance().lockDrawers();
            setActionBarTitle("Medora",null,true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.practiceSwipeView);
        mPracticeRV = (IndexFastScrollRecyclerViewCustom) mAQuery.id(R.id.fast_scroller_recycler).getView();
        // Swipe-to-refresh reruns populateInvitesData, which rebuilds from the model already in
        // memory and makes no network call.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, this::populateInvitesData);
        // The scroll listener is added only when the RecyclerView was found in the inflated
        // layout.
        if(isValidRv()) {
            RefreshLayoutUtil.setRefreshScrollListener(mPracticeRV, mSwipeRefreshLayout);
        }
        populateInvitesData();
    }

    private void populateInvitesData() {
        // The empty-view text is reset first. When the model has no valid invites, the
        // RecyclerView keeps whatever adapter it had, and only the refresh spinner is stopped.
        Util.setListViewEmptyViewText(mAQuery,NONE);
        if( PracticeListModel.getInstance().isValidInvite() ) {
            // A new adapter is built on each call, and it holds the model's own invites list, not
            // a copy.
            InviteDataAdapter adapter = new InviteDataAdapter(getActivity(), PracticeListModel.getInstance().response.data.invites);
            if(isValidRv()) {
                mPracticeRV.setLayoutManager(new LinearLayoutManager(getContext()));
                mPracticeRV.setAdapter(adapter);
                // While the custom touch callback reports touching, swipe-to-refresh is disabled,
                // so a drag on the list is not taken as a pull to refresh.
                mPracticeRV.setCustomTouchListenerTouch(touching -> mSwipeRefreshLayout.setEnabled(!touching));
                mPracticeRV.setIndexBarVisibility(false);
            }
        }
        // Runs on every path, so the spinner stops whether or not invites were valid.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void performInvite( final InviteData inviteData, final String action ) {
        // Invites without a valid id are ignored, so no request is sent and nothing reloads.
        if ( TextUtils.isValidValues(inviteData.id) ) {
            PracticeUtil.getInstance().performInviteService(getAct(), action, inviteData.id, this::performLoadInvite );
        }
    }

    private void performLoadInvite() {
        // Success is judged from the model's response code and invite list, not from the
        // responseCode handed to the callback.
        PracticeUtil.getInstance().loadPracticeList(getAct(), true, responseCode -> {
            if( ServiceUtil.isValidCode(PracticeListModel.getInstance().response.code)
                    && PracticeListModel.getInstance().isValidInvite() ) {
                populateInvitesData();
                Logger.log("Practice SelfAssessmentSection Reloaded");
            } else {
                // When the reload fails or no invites are left, the screen pops back.
                popupBack();
            }
        });
        // Called right after the reload is started, without waiting for its callback.
        ComManager.getInstance(getAct()).loadUserOnJoinPractice();
    }

    private boolean isValidRv() {
        return mPracticeRV != null;
    }

    /**
     * Holds one invite row's views: the practice name, the user-type line (placed in the
     * tvPracticeAddress view) and the accept and reject buttons.
     */
    private static class InviteHolder extends RecyclerView.ViewHolder {

        TextView tvPracticeName;
        TextView tvUserInfo;
        Button btnAccept;
        Button btnReject;

        public InviteHolder(final View itemView) {
            super(itemView);
            tvPracticeName = (TextView) itemView.findViewById(R.id.tvPracticeName);
            tvUserInfo = (TextView) itemView.findViewById(R.id.tvPracticeAddress);
            btnAccept = (Button) itemView.findViewById(R.id.btnAcceptInvite);
            btnReject = (Button) itemView.findViewById(R.id.btnRejectInvite);
        }
    }

    private class InviteDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

        private final Context mContext;
        private final ArrayList<InviteData> dataList;

        InviteDataAdapter(Context context, ArrayList<InviteData> data) {
            mContext = context;
            dataList = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            if (mContext != null) {
                View itemS = ListItemUtil.getInflatedLayout(mContext, R.layout.invite_practice_list_item, viewGroup);
                return new InviteHolder(itemS);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder != null) {
                InviteHolder viewHolder = ((InviteHolder) holder);
                InviteData inviteData = null;
                // The list is checked for null before indexing; with no list the row is left
                // unbound.
                if(isValidInviteList()){
                    inviteData = dataList.get(position);
                }
                if(inviteData != null) {
                    // Name and user type are set only when valid; otherwise a recycled row keeps
                    // the text from the invite it showed before.
                    if(TextUtils.isValidValues(inviteData.practiceName)) {
                        viewHolder.tvPracticeName.setText(TextUtils.makeFirstLetterCapital(inviteData.practiceName));
                    }
                    if ( TextUtils.isValidValues(inviteData.userType) ) {
                        String text = TextUtils.makeFirstLetterCapital(inviteData.userType);
                        viewHolder.tvUserInfo.setText(TextUtils.getDifferentDateFontText("User Type: ",text));
                    }
                    // Reject is hidden on every bind so a recycled row does not keep it visible.
                    // It is shown and wired only when AppData reports isUserNotParentNorChild.
                    viewHolder.btnReject.setVisibility(View.GONE);
                    if (AppData.getInstance().isUserNotParentNorChild()) {
                        viewHolder.btnReject.setVisibility(View.VISIBLE);
                        // The lambdas need an effectively final variable, and inviteData is
                        // assigned twice above, so copies are captured instead.
                        InviteData inviteData1 = inviteData;
                        viewHolder.btnReject.setOnClickListener(view -> performInvite(inviteData1,"reject"));
                    }
                    InviteData inviteData2 = inviteData;
                    viewHolder.btnAccept.setOnClickListener(view -> performInvite(inviteData2,"accept"));
                }
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        private boolean isValidInviteList(){
            return dataList != null;
        }

        /**
         * The section methods report no sections and position 0, matching the index bar that
         * populateInvitesData hides for this list.
         */
        @Override
        public Object[] getSections() {
            return new String[0];
        }

        @Override
        public int getPositionForSection(int i) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int i) {
            return 0;
        }

        /**
         * Ids equal positions, so an item's id changes whenever its place in the list changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }


}
