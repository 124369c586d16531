/*
 * Lists the visit notes for one visit and lets the user add a note from the toolbar. The visit key
 * arrives through the fragment arguments and is used both to load notes and to save a new one
 * through TeleMUtil. Notes are read from the shared VisitNoteListModel singleton; cached notes are
 * shown at once and then reloaded, and a saved note triggers a reload.
 */
package garvavo.room;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.NuanceCommentsFragment;

import org.evsarix.carecinch.R;

import garvavo.room.adapters.VisitNoteAdapter;
import garvavo.room.models.VisitNoteListModel;
import garvavo.room.utils.TeleMUtil;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppHint;
import util.utilities.Logger;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class VisitNoteListFragment extends BaseFragment {

    private static final String KEY_VISIT = "visitKey";
    private IRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmptyTv;
    private VisitNoteAdapter visitNoteAdapter;
    /**
     * Stays NONE when no valid arguments were given, and that value is then sent with every load
     * and save.
     */
    private String mVisitKey = NONE;

    public static VisitNoteListFragment newInstance(String pVisitKey) {
        VisitNoteListFragment visitNoteListFragment = new VisitNoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VISIT, pVisitKey);
        visitNoteListFragment.setArguments(bundle);
        return visitNoteListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mVisitKey = getArgStr(KEY_VISIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.irecycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mEmptyTv = mAQuery.id(android.R.id.empty).getTextView();
        // If cached notes exist they are shown at once and the reload runs without a progress
        // dialog; with no cache the first load shows progress.
        boolean isProgress = true;
        if (VisitNoteListModel.getInstance().isValidData()) {
            setAdapter();
            isProgress = false;
        }
        loadVisitNotes(isProgress);
        // The swipe layout is looked up after the first load has started, so its completion
        // callback uses whatever this field holds when it runs.
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadVisitNotes(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    private void loadVisitNotes(boolean isProgress) {
        TeleMUtil.getInstance().loadVisitNotes(getAct(), mVisitKey, isProgress, code -> {
            // Any code other than the success code shows the no-data message and keeps the current
            // adapter unchanged.
            if (code == AppHint.successCode) {
                setAdapter();
            } else {
                RecyclerViewUtil.setEmptyMessage(mAQuery, mRecyclerView, "No data found.");
            }
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        });
    }

    private void setAdapter() {
        // A new adapter is built over the model's current response data on every call, replacing
        // the previous list.
        visitNoteAdapter = new VisitNoteAdapter(getAct(), VisitNoteListModel.getInstance().response.data);
        mRecyclerView.setAdapter(visitNoteAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Visit Notes", null, false);
        hideTopIcon();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The activity's menu items are cleared so only the add action from add_menu appears on
        // this screen.
        menu.clear();
        inflater.inflate(R.menu.add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_order) {
            NuanceCommentsFragment nuanceCommentsFragment = NuanceCommentsFragment.getInstance("Visit Notes", NONE, null);
            // Once a comment is entered it is saved for this visit key, and when the save callback
            // runs the list is reloaded with a progress dialog.
            nuanceCommentsFragment.setCommentDoneListener(comment -> {
                Logger.log( "inputValue :: " + comment);
                TeleMUtil.getInstance().saveVisitNote(getAct(), comment, mVisitKey, () -> loadVisitNotes(true));
            });
            BaseActivity.replaceFragmentByTag(getAct(), nuanceCommentsFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
