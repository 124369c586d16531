/*
 * Shows a paged list of IVR tasks. It can be filtered by status, assign-to-me, departments and a
 * search number, and sorted by created or updated time. Each change of a control builds a fresh
 * IvrListFilter from the fragment's fields and asks IVRUtil to load the list. IVRUtil fills the
 * shared IVRTaskListModel, and a done listener rebuilds the adapter. Load-more pages go through a
 * named CallBack that appends to the same model. Opening a task first saves the current filter
 * into the model. When the list is loaded again after coming back, that saved filter restores
 * page, sort, status and search text once and is then cleared.
 */
package fragments.IVR;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.IVR.Adapter.IvrListAdapter;
import fragments.IVR.Model.IVRDept;
import fragments.IVR.Model.IVRModel;
import fragments.IVR.Model.IVRTaskListModel;
import fragments.IVR.Model.IvrListFilter;
import fragments.NewNote.summaryNote.models.NoteListModel;
import fragments.Vitals.util.EditTextSearch;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.Constants;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class IVRTaskListFragment extends BaseFragment {

    /**
     * This is the empty-list text when the response code is invalid or the model holds no usable
     * data.
     */
    private final String NO_DATA_FOUND = "No note data found";
    private CircleProgressView mCircularProgressView;
    private IvrListAdapter mIvrListAdapter;
    private IRecyclerView mNoteRView;
    private EditTextSearch mEtSearchTask;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This is a gate for load more. It is true while no page request is in flight, set false when
     * one starts, and set back to true in onLoadMoreCallBack.
     */
    private boolean isLoadingMore = true;
    private CheckBox mAssignToCheckBox;
    /**
     * This is the current page. It goes into every request and is advanced by load more. Most
     * reloads reset it to 1; a saved filter can restore an earlier page instead.
     */
    private int page = 1;
    private ArrayList<IVRDept> mSelectedDepts;
    private String mFilter = "Pending";
    /**
     * These department ids go into each request. They are rebuilt from the departments the user
     * picks in the search dialog.
     */
    private String mSelectedDeptIds = NONE;
    /**
     * The sort field and its direction are sent together. The options menu switches between four
     * created/updated and asc/desc pairs.
     */
    private String mSorting = "created";
    private String mSortingOrder = "desc";

    public IVRTaskListFragment() {
    }

    public static IVRTaskListFragment newInstance() {
        IVRTaskListFragment fragment = new IVRTaskListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ivr_task_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.ivr_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item sets one sort pair and reloads with the spinner shown.
        if (item.getItemId() == R.id.actionNewerFirstFilter) {
            mSorting = "created";
            mSortingOrder = "desc";
            getNoteListData(true);
            return true;
        } else if (item.getItemId() == R.id.actionRecentlyUpdatedFilter) {
            mSorting = "updated";
            mSortingOrder = "desc";
            getNoteListData(true);
            return true;
        } else if (item.getItemId() == R.id.actionOldestUpdatedFilter) {
            mSorting = "updated";
            mSortingOrder = "asc";
            getNoteListData(true);
            return true;
        } else if (item.getItemId() == R.id.actionOldestFirstFilter) {
            mSorting = "created";
            mSortingOrder = "asc";
            getNoteListData(true);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initView();
        boolean showProgress = true;
        // If the shared model still holds data from an earlier load, the list is shown at once and
        // the reload runs without progress.
        if (IVRTaskListModel.getInstance().isValidData()) {
            setTaskListAdapter();
            showProgress = false;
        }
        // The spinner is hidden here. Whether the request shows progress depends only on the flag
        // passed on below.
        showProgress(false);
        getNoteListData(showProgress);
    }

    private boolean isValidSearchEt() {
        return mEtSearchTask != null;
    }

    private void initView() {
        mCircularProgressView = (CircleProgressView) mAQuery.id(R.id.circleView).getView();
        mEtSearchTask = (EditTextSearch) mAQuery.id(R.id.searchTopEditText).getView();
        mEtSearchTask.setHint("Enter from number");
        // Typing in the search box drives reloads through mSearchTextWatcher.
        mEtSearchTask.addTextChangedListener(mSearchTextWatcher);
        mAQuery.id(R.id.panel_search_crossView).gone().clicked(mCrossPanelClickListener);
        mNoteRView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        setTopOptionsView();
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mNoteRView);
        Util.setListViewEmptyViewText(mAQuery, "");
        mAssignToCheckBox = getCheckBox(mAQuery, R.id.assign_to_checkbox);
        // Toggling assign-to-me reloads the list with the box's new state.
        mAssignToCheckBox.setOnClickListener(view -> getNoteListData(true));
        // Pull to refresh
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // Pull to refresh goes through loadRefreshRecords, which reloads from page 1 without the
        // progress dialog.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadRefreshRecords());
        RefreshLayoutUtil.setRefreshScrollListener(mNoteRView, mSwipeRefreshLayout);
    }

    private void showProgress(boolean flag) {
        if (mCircularProgressView != null) {
            if (flag) {
                mCircularProgressView.setShowTextWhileSpinning(false);
                mCircularProgressView.spin();
                mCircularProgressView.setSpinSpeed(Constants.SPIN_SPEED);
                mCircularProgressView.setVisibility(View.VISIBLE);
            } else {
                mCircularProgressView.stopSpinning();
                mCircularProgressView.clearAnimation();
                mCircularProgressView.setVisibility(View.GONE);
            }
        }
    }

    private void setTopOptionsView() {
        showView(mAQuery, R.id.rl_room_selection);
        mAQuery.id(R.id.tv_room_name).text(mFilter);
        mAQuery.id(R.id.topRoomNameImgV).visibility(View.VISIBLE);
        // The popup is built once with three status choices. Its item listener is set again on
        // each click, just before it is shown.
        PopupMenu popup = new PopupMenu(getAct(), mAQuery.id(R.id.rl_room_selection).getView());
        popup.getMenu().add("All");
        popup.getMenu().add("Pending");
        popup.getMenu().add("Completed");
        mAQuery.id(R.id.rl_room_selection).clicked(view -> {
            //adding click listener to popup
            popup.setOnMenuItemClickListener(item -> {
                // The chosen title becomes the status filter. loadTaskList lower-cases it in the
                // URL, so "Completed" is sent as "completed".
                mFilter = item.getTitle().toString();
                mAQuery.id(R.id.tv_room_name).text(mFilter);
                getNoteListData(true);
                return true;
            });
            //displaying the popup
            popup.show();
        });
    }

    private void loadRefreshRecords() {
        page = 1;
        getNoteListData(false);
    }

    private void getNoteListData(boolean showProgress) {
        // A plain reload starts at page 1, using the current checkbox state.
        page = 1;
        boolean checkBoxStatus = mAssignToCheckBox.isChecked();
        // A filter saved when a task was opened overrides the fields once. For example, a saved
        // page 3 makes this request ask for page 3.
        if (IVRTaskListModel.getInstance().ivrListFilter != null) {
            page = IVRTaskListModel.getInstance().ivrListFilter.page;
            checkBoxStatus = IVRTaskListModel.getInstance().ivrListFilter.isAssignToMeChecked;
            mFilter = IVRTaskListModel.getInstance().ivrListFilter.searchFilter;
            mSorting = IVRTaskListModel.getInstance().ivrListFilter.sortFilter;
            mSortingOrder = IVRTaskListModel.getInstance().ivrListFilter.sortingFilterType;
            // A saved search number switches to the spinner view instead of the request's progress
            // and refills the search box.
            if (!IVRTaskListModel.getInstance().ivrListFilter.searchNumber.isEmpty()) {
                showProgress = false;
                // The watcher is detached while the text is restored, so setText cannot trigger
                // another getNoteListData from afterTextChanged.
                mEtSearchTask.removeTextChangedListener(mSearchTextWatcher);
                mEtSearchTask.setText(IVRTaskListModel.getInstance().ivrListFilter.searchNumber);
                mEtSearchTask.addTextChangedListener(mSearchTextWatcher);
                showView(mAQuery, R.id.panel_search_crossView);
                showProgress(true);
            }
            // The saved filter is cleared so that later reloads use the live controls again.
            IVRTaskListModel.getInstance().ivrListFilter = null;
        }

        IVRUtil.getInstance().loadTaskList(getAct(), getSearchFilter(checkBoxStatus), showProgress, null, () -> {
            // This runs through IVRUtil's done listener only after taskListCallBack has stored the
            // response in the shared model.
            if (ServiceUtil.isValidCode(IVRTaskListModel.getInstance().response.code) && IVRTaskListModel.getInstance().isValidData()) {
                setTaskListAdapter();
            } else {
                // An empty adapter replaces any old rows, so a failed or empty load does not leave
                // stale tasks on screen.
                mIvrListAdapter = new IvrListAdapter(getAct(), new ArrayList<>());
                mNoteRView.setIAdapter(mIvrListAdapter);
                Util.setListViewEmptyViewText(mAQuery, NO_DATA_FOUND);
            }
            showProgress(false);
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            // The action bar is refreshed after each load, since the department subtitle and
            // picker are read from the latest response.
            setActionBar();
        });
    }

    /**
     * Takes a snapshot of the current paging, filter, sort, search text and department ids for a
     * single request.
     */
    private IvrListFilter getSearchFilter(boolean isAssignToChecked) {
        IvrListFilter ivrListFilter = new IvrListFilter();
        ivrListFilter.page = page;
        ivrListFilter.isAssignToMeChecked = isAssignToChecked;
        ivrListFilter.searchFilter = mFilter;
        ivrListFilter.sortFilter = mSorting;
        ivrListFilter.sortingFilterType = mSortingOrder;
        ivrListFilter.searchNumber = getSearchEtText();
        ivrListFilter.deptIds = TextUtils.getValidText(mSelectedDeptIds);
        return ivrListFilter;
    }

    private void setTaskListAdapter() {
        // A new adapter is built over the model's response data. The load-more listener is then
        // attached to the recycler view.
        mIvrListAdapter = new IvrListAdapter(getAct(), IVRTaskListModel.getInstance().response.data);
        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mNoteRView, new LoadMoreListener(mNoteRView) {
            @Override
            public void onLoadMore() {
                // Skips the call while an earlier page is still loading, so two overlapping
                // requests cannot both advance the page.
                if (!isLoadingMore) {
                    RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                    return;
                }
                // Stops when PaginationUtil reports no next page after the current one.
                if (PaginationUtil.getInstance().isNotValidNextPage(page)) {
                    RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                    return;
                }
                isLoadingMore = false;
                RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                startLoading();
                // The page is advanced before the request. appendList steps it back if the
                // response is not a valid page.
                page++;
                // No done listener is passed, so the result goes only to onLoadMoreCallBack and
                // the first-page handler does not rebuild the adapter.
                IVRUtil.getInstance().loadTaskList(getAct(), getSearchFilter(mAssignToCheckBox.isChecked()), false, new CallBack(IVRTaskListFragment.this, "onLoadMoreCallBack"), null);
            }
        });

        mNoteRView.setIAdapter(mIvrListAdapter);
        mIvrListAdapter.setOnItemClickListener(item -> {
            IVRModel ivrModel = (IVRModel) item;
            // The server is told the task is opened before navigating. On a valid general code the
            // current filter is saved so coming back restores it; otherwise a toast shows the
            // general message.
            IVRUtil.getInstance().callOpenTask(getAct(), ivrModel.id, () -> {
                if (ServiceUtil.isGeneralCodeValid()) {
                    IVRTaskListModel.getInstance().setListFilter(page, mAssignToCheckBox.isChecked(), mFilter, mSorting, mSortingOrder, getSearchEtText());
                    pushScreen(IVRUpdateTaskFragment.newInstance(ivrModel));
                } else {
                    showToast(Constants.getGeneralMsg());
                }
            });

        });

        // Clears the empty-view text, since the list now has an adapter with data.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private String getSearchEtText() {
        return TextUtils.getEditTextString(mEtSearchTask);
    }

    /**
     * Appends the page, then reopens the load-more gate and stops both load indicators.
     */
    public void onLoadMoreCallBack(Object object, Object m) {
        appendList(m);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void appendList(Object m) {
        IVRTaskListModel mModel = (IVRTaskListModel) m;
        // For example, while on page 2 a load more requests page 3. If the response meta is not a
        // valid page, page returns to 2 so the next attempt asks for page 3 again.
        if (PaginationUtil.getInstance().isValidPage(mModel.response.meta)) {
            IVRTaskListModel.getInstance().appendList(mModel);
            NoteListModel.getInstance().response.meta = mModel.response.meta.clone();
        } else {
            page--;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBar();
    }

    private void setActionBar() {
        setActionBarSubTitle("IVR Tasks", IVRTaskListModel.getInstance().getDepts(false), true);
        // The department picker is only wired when the model reports more than one department.
        if (IVRTaskListModel.getInstance().getDepCount() > 1) {
            setTopLayoutListener(view -> {
                // The picker opens only while this fragment is on top of the stack.
                if (isFragOnTop(IVRTaskListFragment.class.getName())) {
                    SearchUtil.getInstance().loadSearchDialog(this,
                            getDepartments(), IVRHint.DEPARTMENTS, getClonedDept(), false, false, selectedDepartments -> {
                                // The old selection is emptied first. A non-empty pick replaces it
                                // with a new list, so an empty pick leaves no departments
                                // selected.
                                if (mSelectedDepts != null) {
                                    mSelectedDepts.clear();
                                }
                                if (ListUtil.isValidList(selectedDepartments)) {
                                    mSelectedDepts = null;
                                    mSelectedDepts = new ArrayList<>(selectedDepartments.size());
                                    mSelectedDepts.addAll((ArrayList<IVRDept>) selectedDepartments);
                                }
                                // Department ids are built from the deptId key of each selected
                                // entry, then the list reloads with the spinner.
                                mSelectedDeptIds = ListUtil.getListByKey(mSelectedDepts, "deptId");
                                getNoteListData(true);
                            });
                }
            });
        }
    }

    private ArrayList<?> getDepartments() {
        if (IVRTaskListModel.getInstance().isValidDepts()) {
            ArrayList<IVRDept> departments = new ArrayList<>(IVRTaskListModel.getInstance().response.meta.departments.size());
            for (IVRDept department : IVRTaskListModel.getInstance().response.meta.departments) {
                // Each entry offered to the dialog is a clone of a model department with its id
                // set from its deptId.
                IVRDept cloneDepartment = department.clone();
                cloneDepartment.id = cloneDepartment.deptId;
                departments.add(cloneDepartment);
            }
            return departments;
        }
        return new ArrayList<>(0);
    }

    /**
     * Clones of the current selection are passed to the dialog as preselected items. With no
     * selection this is an empty list.
     */
    private ArrayList<?> getClonedDept() {
        if (ListUtil.isValidList(mSelectedDepts)) {
            ArrayList<IVRDept> dept = new ArrayList<>(mSelectedDepts.size());
            for (IVRDept selectedDepartment : mSelectedDepts) {
                dept.add(selectedDepartment.clone());
            }
            return dept;
        }
        return new ArrayList<>(0);
    }

    @Override
    public void onDestroyView() {
        // Removes the top-layout listener so the action bar stops calling into this fragment after
        // its view is gone.
        setTopLayoutListener(null);
        super.onDestroyView();
    }

    private final TextWatcher mSearchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // A fetch fires only when the text length is exactly 9 or 0. Other lengths do not
            // reload.
            if (s.length() == 9) {
                getNoteListData(false);
                showView(mAQuery, R.id.panel_search_crossView);
                showProgress(true);
            } else if (s.length() == 0) {
                getNoteListData(true);
                goneView(mAQuery, R.id.panel_search_crossView);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private final View.OnClickListener mCrossPanelClickListener = view -> {
        // Hides the clear button and empties the search box. The watcher is attached before the
        // text is emptied, and the list then reloads with progress.
        if (isValidSearchEt()) {
            goneView(mAQuery, R.id.panel_search_crossView);
            mEtSearchTask.addTextChangedListener(mSearchTextWatcher);
            mEtSearchTask.setText(NONE);
            mEtSearchTask.setFocusableInTouchMode(true);
            getNoteListData(true);
        }
    };
}
