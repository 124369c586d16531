/*
 * Shows the current waiting list of visitors in a RecyclerView with swipe-to-refresh, and opens a
 * session chat when an entry is tapped. Data comes from the shared TeleMWaitingListModel
 * singleton, which TeleMUtil fills; the view only reads that model. Every load ends in setAdapter,
 * which after a short delay either binds the model's users or shows the empty-state message and
 * icon.
 */
package garvavo.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import talleVia.models.SChatParam;
import talleVia.utils.ChatUtil;

import org.evsarix.carecinch.R;

import garvavo.room.adapters.GarvaVoUserAdapter;
import garvavo.room.models.TeleMProvider;
import garvavo.room.models.TeleMWaitingListModel;
import garvavo.room.utils.TeleMUtil;

import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class VezoWaitingListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyTv;

    public static VezoWaitingListFragment newInstance() {
        return new VezoWaitingListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);

        Util.setListViewEmptyViewText(mAQuery, NONE);
        mEmptyTv = mAQuery.id(android.R.id.empty).getTextView();

        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // Swipe refresh reloads without the blocking progress dialog.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadWaitingList(getAct(), false));

        // When isPagerNotify is set no request is made here, and only the data already in the
        // model is shown.
        if (!RoomDataModel.getInstance().isPagerNotify){
            loadWaitingList(getAct(), true);
        }

        // Draws whatever the model holds now, so cached entries appear before a new load
        // completes.
        setAdapter();
    }

    public void loadWaitingList(FragmentActivity pAct, boolean isProgressShow) {
        // The progress dialog is requested only if asked for and the full-screen dialog is not
        // showing the leaving-call text.
        boolean isProgress = !ServiceProgressDialog.ifFullScreenDialogTextEquals("Leaving call, please wait.") && isProgressShow;
        // The callback ignores the result code; setAdapter picks list or empty state from whether
        // the model holds valid data.
        TeleMUtil.getInstance().loadWaitingList(pAct, "", isProgress, code -> setAdapter());
    }

    private void setAdapter() {
        // The work runs after 300 ms on the UI handler; the null checks let it run safely even if
        // the view fields are null by then.
        mUiHandler.postDelayed(() -> {
            if (mRecyclerView != null) {
                // Detaches the old adapter first, so an empty result leaves no stale rows behind.
                mRecyclerView.setAdapter(null);
            }

            if (TeleMWaitingListModel.getInstance().isValidData()) {
                populateProviders();
            } else {
                if (mEmptyTv != null) {
                    mEmptyTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_waiting_list_empty, 0, 0);
                    mEmptyTv.setCompoundDrawablePadding(30);
                }
                Util.setListViewEmptyViewText(mAQuery, "There's no one in the waiting list as yet");
            }
            // Ends the refresh spinner whether or not entries were found.
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        }, 300);
    }

    private void populateProviders() {
        Util.setListViewEmptyViewText(mAQuery, NONE);
        if (mEmptyTv != null) {
            // Removes the empty-state drawable from a previous empty result before showing
            // entries.
            mEmptyTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (mRecyclerView != null) {
            GarvaVoUserAdapter adapter = new GarvaVoUserAdapter(getAct(), TeleMWaitingListModel.getInstance().getUsers());
            mRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener((item) -> {
                // Items are cast to TeleMProvider; the chat is opened for that provider's visit
                // key, vezoId and visitor names.
                TeleMProvider provider = (TeleMProvider) item;

                ChatUtil.getInstance().invokeSessionChat(getAct(), SChatParam.getInstance("direction_session_detail",
                        provider.visitKey, provider.vezoId, "external", provider.getVisitorNames()));

            });
            adapter.notifyDataSetChanged();

            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);

        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        try{
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);

        }catch (Exception e){
            // Do nothing
        }

        super.onDestroyView();
    }

}
