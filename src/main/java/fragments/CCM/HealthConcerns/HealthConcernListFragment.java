/*
 * Shows a patient's health concerns as a paged, pull-to-refresh list and, when opened from a
 * provider note, lets the user check concerns and accept them into the note. A page-1 request goes
 * to HealthConcernService, and getConcernListCallBack stores the reply in the shared
 * HealthConcernListModel and builds the adapter. Scrolling to the end raises the page in
 * HealthSearchModel, and loadMoreCallBack appends that page. Checked ids live in EncOpenFormNew,
 * which drives the Accept button, the select-all box and pre-checked rows on rebuild. Accept
 * writes those ids to ParseDataListModel and goes back.
 */
package fragments.CCM.HealthConcerns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.HealthConcerns.HealthService.HealthConcernService;
import fragments.CCM.HealthConcerns.adapters.HealthListAdapter;
import fragments.CCM.HealthConcerns.models.AddHealthConcernModel;
import fragments.CCM.HealthConcerns.models.HealthConcernListModel;
import fragments.CCM.HealthConcerns.models.HealthConcerns;
import fragments.CCM.HealthConcerns.models.HealthSearchModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.utils.PNoteSelectAllUtil;

import listener.IRvCheckChangeListener;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.PaginationUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class HealthConcernListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown at first and again whenever a load returns no rows or a failing code.
     */
    private final String NO_HEALTH_CONDITION_FOUND_WITH_ADD = "No Health Concern found.\nPress plus(+) button to add new concern.";
    private IRecyclerView mRecyclerListView;
    private AQuery mAQuery;
    /**
     * isLoadingMore true means no next-page request is in flight; mLoadingData true means a page-1
     * reload is in flight and blocks another.
     */
    private boolean isLoadingMore = true, mLoadingData = false;
    private PaginationUtil mPagination;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HealthConcernService mHealthService;
    private HealthListAdapter mHealthAdapter;
    private String mDirection = NONE, mEncId = NONE;
    /**
     * False for the first fetch, so it shows no progress dialog; set true after a fetch outside a
     * provider note, so a view rebuilt later by the same fragment instance shows the dialog.
     */
    private boolean mProgress = false;
    /**
     * Each row check toggle passes the concern id and its new state to updateBottomBtn.
     */
    private final IRvCheckChangeListener<HealthConcerns> mItemCheckChangeListener = (concerns, button, isChecked)
            -> updateBottomBtn(concerns.id, isChecked);

    /**
     * The direction and the "encounter_id" string stored here are read back in onCreate.
     */
    public static HealthConcernListFragment newInstance(String direction, String encId) {
        HealthConcernListFragment fragment = new HealthConcernListFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args, direction);
        args.putString("encounter_id", encId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isValidAct())
            mHealthService = new HealthConcernService(getAct());
        mDirection = getArgDirStr();
        if (isValidArgs())
            mEncId = getArgStr("encounter_id");
        // The pid of this patient is sent with every page request, first page and load-more alike.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPagination = new PaginationUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_health_concern_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDisabledBarBelowText();
        if (EncounterUtil.isFromProviderNote(mDirection)) {
            setTitleBarBelowText(HealthUtil.HEALTH_CONCERNS);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);

            // The Accept and Cancel bar appears only for the provider-note direction.
            mAQuery.id(R.id.llBottomButtons).visibility(EncounterUtil.isFromProviderNote(mDirection) ? View.VISIBLE : View.GONE);
            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
            mRecyclerListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
            Util.setListViewEmptyViewText(mAQuery, NO_HEALTH_CONDITION_FOUND_WITH_ADD);
            // No listener is passed, so the status list only lands in HealthStatusListModel and
            // nothing here waits on it.
            HealthUtil.getInstance().loadSettings(getAct(), null);
            AQuery addBtn = mAQuery.id(R.id.addFloatingBtn);
            addBtn.clicked(view1 -> pushScreen(AddHealthConcernFragment.newInstance(null, mDirection, mEncId)));
            // Shows the dialog only on a rebuilt view outside a provider note, as mProgress is
            // still false on the first pass.
            getConcernList(mProgress && !EncounterUtil.isFromProviderNote(mDirection));
            // If the shared model still holds rows from an earlier load, they are drawn at once
            // while the new request runs; the callback then rebuilds the list.
            if (HealthConcernListModel.getInstance().isValidData())
                setListAdapter(false);
            // Pull-to-refresh reloads from page 1 without a progress dialog.
            RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getConcernList(false));
            RefreshLayoutUtil.setRefreshScrollListener(mRecyclerListView, mSwipeRefreshLayout);

            // Accept starts disabled; updateSaveBtn right after enables it if EncOpenFormNew
            // already reports a change.
            mAQuery.id(R.id.btnSave).text("Accept").clicked(this).enabled(false);
            mAQuery.id(R.id.btnCancel).clicked(this);
            updateSaveBtn();
            updateSelectAllChk();
            setSelectAllChkListener();
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // If onViewCreated skipped setup because the activity was invalid, mAQuery is null; the
        // exception is caught and the remaining steps are skipped.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerListView = RecyclerViewUtil.clearRv(mRecyclerListView);
            mAQuery.id(R.id.btnSave).clicked(null);
            mAQuery.id(R.id.btnCancel).clicked(null);
            mAQuery = null;
        } catch (Exception e) {
        }
    }


    /**
     * On load-more with an adapter already in place it only notifies that adapter, as the appended
     * rows sit in the shared model; otherwise it drops the adapter and rebuilds it from
     * response.data, or shows the empty message.
     */
    private void setListAdapter(boolean isFromLoadMore) {
        // Runs before the adapter reads the rows, so ids already checked in EncOpenFormNew stay
        // checked after a reload or append.
        updatePreSelectedConcerns();
        RecyclerViewUtil.setListTopText(mAQuery, HealthConcernListModel.getInstance().response.meta);
        if (mHealthAdapter != null && isFromLoadMore) {
            mHealthAdapter.notifyDataSetChanged();
        } else {
            mRecyclerListView.setAdapter(null);
            if (isValidAct() && HealthConcernListModel.getInstance().isValidData()) {
                mHealthAdapter = new HealthListAdapter(
                        getAct(), HealthConcernListModel.getInstance().response.data,
                        mDirection, mEncId
                );
                mRecyclerListView.setIAdapter(mHealthAdapter);
                RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerListView);
                Util.setListViewEmptyViewText(mAQuery, NONE);

                // A scroll to the end is ignored while a page is in flight or when pagination
                // reports no next page. Otherwise it closes the gate and raises the page. For
                // example, after page 1 it asks for page "2", and loadMoreCallBack reopens the
                // gate.
                RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerListView, new LoadMoreListener(mRecyclerListView) {
                    public void onLoadMore() {
                        if (!isLoadingMore) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        if (mPagination.isNotValidNextPage(HealthSearchModel.getInstance().page)) {
                            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                            return;
                        }
                        isLoadingMore = false;
                        RefreshLayoutUtil.setRefresh(mSwipeRefreshLayout);
                        startLoading();
                        // Raised before the request; appendList lowers it again if the reply's
                        // page is rejected, so the next scroll asks for the same page.
                        HealthSearchModel.getInstance().page++;
                        if (mHealthService != null)
                            mHealthService.getConcernList(
                                    new CallBack(HealthConcernListFragment.this, "loadMoreCallBack"),
                                    mSelectedPatient.pid, NONE + HealthSearchModel.getInstance().page, false);
                    }
                });
                mHealthAdapter.setRvCheckChangeListener(mItemCheckChangeListener);
            } else {
                Util.setListViewEmptyViewText(mAQuery, NO_HEALTH_CONDITION_FOUND_WITH_ADD);
            }
        }
        // Runs after every adapter change so the select-all box matches the rows.
        updateSelectAllChk();
    }

    /**
     * Ignored while a reload is pending. It always restarts at page 1, and only
     * getConcernListCallBack clears mLoadingData.
     */
    private void getConcernList(boolean progress) {
        if (!mLoadingData) {
            mLoadingData = true;
            HealthSearchModel.getInstance().page = 1;
            mHealthService.getConcernList(new CallBack(this, "getConcernListCallBack"),
                    mSelectedPatient.pid,
                    NONE + HealthSearchModel.getInstance().page, progress);
            if (!EncounterUtil.isFromProviderNote(mDirection))
                mProgress = true;
        }
    }

    public void getConcernListCallBack(Object callie, Object model) {
        HealthConcernListModel.getInstance().setList((HealthConcernListModel) model);
        // A valid code with rows builds the list. A valid code with no rows clears the list and
        // the top text. A failing code hides select-all and shows the empty message but leaves the
        // current adapter.
        if (ServiceUtil.isValidCode(HealthConcernListModel.getInstance().response.code)) {
            if (HealthConcernListModel.getInstance().isValidMeta())
                mPagination.setPaginationMeta(HealthConcernListModel.getInstance().response.meta);
            if (HealthConcernListModel.getInstance().isValidData()) {
                PNoteSelectAllUtil.showSelectAllChk(mAQuery, EncounterUtil.isFromProviderNote(mDirection));
                setListAdapter(false);
            } else {
                if (isValidRv())
                    mRecyclerListView.setAdapter(null);
                setEmptyMessage();
                RecyclerViewUtil.setListTopText(mAQuery, null);
            }
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            setEmptyMessage();
        }
        // Runs for every outcome, so the spinner stops, reloads are unblocked and any progress
        // dialog closes.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        mLoadingData = false;
        ServiceProgressDialog.dismissProgressBar();
    }

    private boolean isValidRv() {
        return mRecyclerListView != null;
    }

    private void setEmptyMessage() {
        Util.setListViewEmptyViewText(mAQuery, NO_HEALTH_CONDITION_FOUND_WITH_ADD);
    }

    /**
     * Unlike the page-1 callback, it does not check the response code; it reopens the load-more
     * gate after appending.
     */
    public void loadMoreCallBack(Object caller, Object model) {
        appendList(model);
        setListAdapter(true);
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * The reply is appended only when pagination accepts its meta. The meta is then copied into
     * the shared model, so the list's top text shows the latest counts.
     */
    private void appendList(Object model) {
        HealthConcernListModel model1 = (HealthConcernListModel) model;
        // check pagination details
        if (mPagination.isValidPage(model1.response.meta)) {
            // append list
            HealthConcernListModel.getInstance().appendList(model1);
            HealthConcernListModel.getInstance().response.meta = model1.response.meta.clone();
        } else {
            HealthSearchModel.getInstance().page--;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            // With pending check changes, Cancel asks before discarding and leaves only if
            // confirmed. Only the no-change branch also resets EncounterUtil.lastClickedId to -1.
            if (EncOpenFormNew.getInstance().isChange()) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG,
                        dialogId -> {
                            if (DialogUtil.isAccept(dialogId)) {
                                AddHealthConcernModel.getInstance().onClearData();
                                onCustomBackPress();
                            }
                        });
            } else {
                AddHealthConcernModel.getInstance().onClearData();
                EncounterUtil.lastClickedId = -1;
                onCustomBackPress();
            }
        } else if (id == R.id.btnSave) {
            // The ids are handed to ParseDataListModel before the add-concern draft is cleared.
            saveDataIntoClinicalData();
            AddHealthConcernModel.getInstance().onClearData();
        }
    }

    /**
     * used to store the item's checked state and refresh the bottom buttons.
     */
    private void updateBottomBtn(String itemId, boolean isChecked) {
        // After recording the id, Accept and the select-all box are refreshed to match the new
        // selection.
        EncOpenFormNew.getInstance().setNewId(itemId, isChecked);
        updateSaveBtn();
        updateSelectAllChk();
    }

    /**
     * getNewIds is a comma-separated id string; matching rows are marked selected. Rows are never
     * unmarked here, and an empty string changes nothing.
     */
    private void updatePreSelectedConcerns() {
        String preSelected = EncOpenFormNew.getInstance().getNewIds();
        if (TextUtils.isValidValues(preSelected)) {
            for (HealthConcerns concerns : HealthConcernListModel.getInstance().response.data) {
                if (TextUtils.isCommaSepStringContainsVal(concerns.id, preSelected)) {
                    concerns.isSelected = true;
                }
            }
        }
    }

    /**
     * used to save the selected concern ids into the clinical data and go back
     */
    private void saveDataIntoClinicalData() {
        ParseDataListModel.getInstance().setConcernIds(
                EncOpenFormNew.getInstance().getNewIds());
        popupBack();
    }

    private void updateSelectAllChk() {
        // The box is shown only for add or provider-note directions with an adapter present. It is
        // checked only when every row is checked.
        if (!EncounterUtil.isAddOrFromPrvNote(mDirection)) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            return;
        }
        if (mHealthAdapter != null)
            PNoteSelectAllUtil.updateCheckBox(mAQuery, mHealthAdapter.allItemsChecked());
        else
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
    }

    private void setSelectAllChkListener() {
        // The adapter toggles every row and returns the affected ids, which EncOpenFormNew then
        // records in one step. Only the Accept button is refreshed afterwards.
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, (checkBoxView, isChecked) -> {
            String concernIds = mHealthAdapter.updateAllItemsStatus(isChecked);
            EncOpenFormNew.getInstance().updateAllIds(concernIds, isChecked);
            updateSaveBtn();
        });
    }

    private void updateSaveBtn() {
        // Enabled only while EncOpenFormNew reports a change to the selection.
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

}
