/*
 * Shows the selected patient's problem notes loaded from the server, with pull-to-refresh and a
 * long-press menu to process, modify or delete a note. Each request names its result handler as a
 * string in a CallBack, so the public handler methods must keep those names and the (caller,
 * object) signature. Every response is first stored in a singleton model and then read from there.
 * Processing a note parses it on the server and, when problems come back, opens
 * ParsedProblemsListFragment with the same navigation direction; deleting reloads the list on
 * success.
 */
package fragments.CCM.problems.ImportProblemsViaDictation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.ImportProblemsViaDictation.adapters.ProblemsNotesListAdapter;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ImportParsedProblemsModel;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ProblemsNotesListModel;
import fragments.CCM.problems.ImportProblemsViaDictation.sevices.ImportProblemsService;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ProblemsNotesListFragment extends BaseFragment implements PagerPageChangeListener {
    /**
     * Shown when the response code is not "0" or the model holds no valid data.
     */
    private static final String EMPTY_DATA_MSG = "No notes found.\nPress plus(+) button to add new note.";
    /**
     * Passed unchanged to the input and parsed-list screens this list opens.
     */
    private String mNavigationDirection;
    private RecyclerView mProblemsNotesRV;
    private ProblemsNotesListAdapter mProblemsNotesListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImportProblemsService mProblemsService;

    public static ProblemsNotesListFragment newInstance(String navigationDirection) {
        ProblemsNotesListFragment notesListFragment = new ProblemsNotesListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navigationDirection);
        notesListFragment.setArguments(bundle);
        return notesListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProblemsService = new ImportProblemsService(getActivity());
        // The patient is captured before any request so getPatPid has a source for the note calls.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_problems_notes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.problemsNotesSwipeView);
        mProblemsNotesRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load shows a progress dialog; refreshes pass false because the swipe indicator
        // already shows activity.
        getNotesData(true);
        mAQuery.id(R.id.addFloatingBtn).gone();

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotesData(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mProblemsNotesRV, mSwipeRefreshLayout);
    }

    /**
     * Loads the problem notes of the selected patient
     */
    private void getNotesData(final boolean shouldShowProgress) {
        // Clears the empty-list text while loading so a stale message is not shown over the
        // request.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mProblemsService.getProblemsNote(getPatPid(), new CallBack(this, "notesDataCallback"), shouldShowProgress);
    }

    /**
     * The list is shown only when the stored response code reads as "0" and the data is valid; the
     * refresh indicator is stopped in both branches.
     */
    public void notesDataCallback(Object caller, Object object) {
        ProblemsNotesListModel.getInstance().setList((ProblemsNotesListModel) object);
        if ((NONE + ProblemsNotesListModel.getInstance().response.code).equalsIgnoreCase("0")
                && ProblemsNotesListModel.getInstance().isValidData()) {
            setListAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, EMPTY_DATA_MSG);
            mProblemsNotesRV.setAdapter(null);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setListAdapter() {
        // A new adapter is built for each load and the old one detached first, so the list
        // reflects the latest singleton data.
        mProblemsNotesListAdapter = null;
        mProblemsNotesListAdapter = new ProblemsNotesListAdapter(getAct(), ProblemsNotesListModel.getInstance().response.data);
        mProblemsNotesRV.setAdapter(null);
        mProblemsNotesRV.setAdapter(mProblemsNotesListAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mProblemsNotesRV);
        // Each item's tag holds its ProblemsNotes; a missing tag skips the menu, but the long
        // press is still consumed by returning true.
        mProblemsNotesListAdapter.setLongClickListener(v -> {
            ProblemsNotesListModel.ProblemsNotes mProblemNotes = (ProblemsNotesListModel.ProblemsNotes) v.getTag();
            if (mProblemNotes != null) {
                DialogUtil.showOptionDialog(getAct(), "", new String[]{"Process", "Modify", "Delete"}, which -> {
                    // Previously parsed problems are cleared whichever option is chosen, including
                    // Modify and Delete.
                    ImportParsedProblemsModel.getInstance().onClearData();
                    switch (which) {
                        // Indexes follow the option array: 0 Process, 1 Modify, 2 Delete, which
                        // asks for confirmation first.
                        case 0:
                            mProblemsService.parseTextFromServer(getPatPid(), mProblemNotes.id, mProblemNotes.note, new CallBack(this, "processNoteCallback"), true);
                            break;
                        case 1:
                            pushScreen(ImportProblemsInputFragment.newInstance(mProblemNotes, mNavigationDirection));
                            break;
                        case 2:
                            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, confirmWhich -> {
                                if (DialogUtil.isAccept(confirmWhich)) {
                                    deleteNote(mProblemNotes.id);
                                }
                            });
                            break;
                    }
                });
            }
            return true;
        });
    }

    /* Handles the result of processing a problem note */
    public void processNoteCallback(Object caller, Object object) {
        ImportParsedProblemsModel.getInstance().setList((ImportParsedProblemsModel) object);
        // Prefixing with "" turns a null code or message into the text "null" instead of throwing;
        // code "0" with valid data opens the parsed list, "0" without data shows a toast, and any
        // other code shows the server message.
        String code = "" + ImportParsedProblemsModel.getInstance().response.code;
        String msg = "" + ImportParsedProblemsModel.getInstance().response.msg;
        if (code.equalsIgnoreCase("0")) {
            if (ImportParsedProblemsModel.getInstance().isValidData()) {
                pushScreen(ParsedProblemsListFragment.newInstance(mNavigationDirection));
            } else {
                showToast("No Problems found");
            }
        } else {
            showToast(msg);
        }
    }

    /* Deletes the selected problem note */
    private void deleteNote(String problemNoteId) {
        mProblemsService.deleteProblemNote(problemNoteId, new CallBack(this, "deleteNoteCallback"), true);
    }

    public void deleteNoteCallback(Object caller, Object object) {
        // The list reloads without a progress dialog only when the general response code is valid,
        // while the server message is shown as a toast either way.
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.isGeneralCodeValid()) {
            getNotesData(false);
        }
        showToast(Constants.getGeneralMsg());
    }

    @Override
    public void onPageSelected(Fragment fragment) {

    }
}
