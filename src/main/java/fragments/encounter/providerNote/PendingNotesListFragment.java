/*
 * Lists provider notes across patients, page by page. The list lives in the PendingNotesListModel
 * singleton and the page number and filters live in PendingNoteSearchModel, so both outlive this
 * view. A first load, a pull to refresh or a finished search resets to page 1 and replaces the
 * model in pendingNotesCallBack. Scrolling to the end raises the page and appends through
 * loadMoreCallBack. NotesAdapter reads its rows straight from the singleton.
 */
package fragments.encounter.providerNote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.NoteSettingsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.PendingNoteSearchModel;
import fragments.encounter.providerNote.models.PendingNotesListModel;
import fragments.encounter.providerNote.models.PendingNotesListModel.PendingNotesData;
import fragments.encounter.services.PendingNotesService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.FilterUtil;
import util.utilities.LayoutUtil;
import util.utilities.PaginationUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Worklist of provider notes across patients (drafts by default), filtered through
 * PendingNoteSearchFragment and loaded page by page. A tap opens the note of that patient:
 * drafts in the editor, other notes as a preview.
 */
public class PendingNotesListFragment extends BaseFragment implements CaseSearchDoneListener {

    private static final String NO_DATA_MSG = "No notes found.";
    private PendingNotesService mService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private IRecyclerView mRecyclerView;
    private NotesAdapter mAdapter;
    /**
     * Holds the last page meta and decides whether a next page exists.
     */
    private final PaginationUtil mPagination = new PaginationUtil();
    /**
     * True when no load-more request is in flight, so another may start. It is set false while one
     * is pending.
     */
    private boolean isLoadingMore = true;

    public static PendingNotesListFragment getInstance() {
        return new PendingNotesListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mService = new PendingNotesService(getAct());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.irecycler_swipe_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        // Pull to refresh reloads page 1 without a progress dialog.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadNotes(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        // The filter screen fills its Status, eSuperbill, Responsible party and CCM lists from the note settings.
        if (!NoteSettingsModel.getInstance().isValidData()) {
            // Fired without waiting for it, because the list request does not depend on it.
            ProviderNoteUtil.getInstance().loadPendingNoteSettings(getAct(), false, null);
        }
        // A list still held from an earlier visit is shown again without a request.
        if (PendingNotesListModel.getInstance().isValidData()) {
            setListAdapter(false);
            showFilters();
        } else {
            loadNotes(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(ProviderNoteUtil.LIST_TITLE, null, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.pending_note_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_note_search) {
            pushScreen(PendingNoteSearchFragment.getInstance(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchDoneEvent() {
        // The old list is dropped before the filtered one is requested.
        PendingNotesListModel.getInstance().onClearData();
        loadNotes(true);
    }

    private void loadNotes(boolean showProgress) {
        // Every fresh load starts again at page 1.
        PendingNoteSearchModel.getInstance().page = 1;
        mService.getPendingNoteList(getListUrl(), new CallBack(this, "pendingNotesCallBack"), showProgress);
    }

    /**
     * Builds the request from the search model. Its getters also rebuild the applied filter
     * labels shown above the list.
     */
    private String getListUrl() {
        PendingNoteSearchModel search = PendingNoteSearchModel.getInstance();
        // Cleared because the getters below add a label for each active filter. Without this, the
        // labels would pile up on every request.
        search.appliedFilters.clear();
        // The getter order must match the placeholders of the list URL format.
        String url = String.format(Urls.getPendingNotesListUrl(), AppData.getUserToken(), search.getPage(), search.getPid(),
                search.getFrom(), search.getTo(), search.getProviders(), search.getAssignProviders(), search.getCreatedByProviders(),
                search.getLocations(), search.getStatus(), search.getCcmConsent(), search.getBillStatus(), search.getResponParty(),
                search.getBillingType(), search.getMrn(), search.getEncId());
        search.setDateForFilter();
        return url;
    }

    private void showFilters() {
        FilterUtil.showAppliedFilters(mAQuery, PendingNoteSearchModel.getInstance().appliedFilters, null);
    }

    /**
     * Invoked by name through CallBack.
     */
    public void pendingNotesCallBack(Object caller, Object model) {
        // The model is replaced even when the code is invalid. In that case the message is shown
        // and the pagination meta is left as it was.
        PendingNotesListModel.getInstance().setList((PendingNotesListModel) model);
        if (ServiceUtil.isValidCode(PendingNotesListModel.getInstance().response.code)) {
            mPagination.setPaginationMeta(PendingNotesListModel.getInstance().response.meta);
        } else {
            showToast(PendingNotesListModel.getInstance().response.message);
        }
        setListAdapter(false);
        showFilters();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Invoked by name through CallBack for the next page.
     */
    public void loadMoreCallBack(Object caller, Object model) {
        PendingNotesListModel page = (PendingNotesListModel) model;
        // A rejected page undoes the increment, so the next scroll asks for the same page again.
        // For example, page 2 goes up to 3 for the request, a rejected response takes it back to
        // 2, and the next scroll asks for 3 again.
        if (mPagination.isValidPage(page.response.meta)) {
            PendingNotesListModel.getInstance().appendList(page);
            // The list keeps a clone of the page's meta rather than the page object's own.
            PendingNotesListModel.getInstance().response.meta = page.response.meta.clone();
            mPagination.setPaginationMeta(page.response.meta);
        } else {
            PendingNoteSearchModel.getInstance().page--;
        }
        setListAdapter(true);
        // Load more is re-enabled whatever the outcome, so a failed page can be retried.
        isLoadingMore = true;
        RecyclerViewUtil.stopLoadMoreView(mAQuery);
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setListAdapter(boolean isFromLoadMore) {
        RecyclerViewUtil.setListTopText(mAQuery, PendingNotesListModel.getInstance().response.meta);
        // A loaded page only refreshes the existing adapter, which keeps the scroll position. Any
        // other call rebuilds the list.
        if (mAdapter != null && isFromLoadMore) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Cleared first so an empty result shows no stale rows.
        mRecyclerView.setAdapter(null);
        if (!PendingNotesListModel.getInstance().isValidData()) {
            Util.setListViewEmptyViewText(mAQuery, NO_DATA_MSG);
            return;
        }
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mAdapter = new NotesAdapter();
        mRecyclerView.setIAdapter(mAdapter);
        RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, new LoadMoreListener(mRecyclerView) {
            @Override
            public void onLoadMore() {
                // Stops when a page request is pending or when the pagination meta shows no page
                // after the current one.
                if (!isLoadingMore || mPagination.isNotValidNextPage(PendingNoteSearchModel.getInstance().page)) {
                    RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
                    return;
                }
                isLoadingMore = false;
                startLoading();
                // Raised before getListUrl so the request asks for the next page.
                PendingNoteSearchModel.getInstance().page++;
                mService.getPendingNoteList(getListUrl(), new CallBack(PendingNotesListFragment.this, "loadMoreCallBack"), false);
            }
        });
    }

    /**
     * Opens the note for its patient: a draft in the editor, anything else as a preview.
     */
    private void openNote(PendingNotesData data) {
        EncounterData encounter = data.encounterData;
        // The row's patient becomes the app's selected patient before the note opens.
        AppData.getInstance().setSelectedPatient(data.patient);
        PatientUtil.updateEncounterCaseId(encounter.encounter, encounter.caseId);
        ProviderInfoModel providerInfo = EncounterUtil.getProviderInfo(encounter, null);
        providerInfo.isFromPendingNote = true;
        // Only a draft opens in the editor. The cached section and parse models and the bill
        // provider info are cleared first.
        if (EncounterUtil.isValidStatus(encounter.status, "draft")) {
            NoteSectionListModel.getInstance().onClearData();
            ParseDataListModel.getInstance().onClearData();
            EncounterBillUtil.getInstance().setProviderInfo(null);
            EncounterUtil.invokeNote(getAct(), EncounterUtil.DIRECTION_ENC_PENDING_NOTE, providerInfo);
        } else {
            EncounterUtil.getInstance().performPreview(getAct(), EncounterUtil.DIRECTION_ENC_PENDING_NOTE, encounter, providerInfo, null, true);
        }
    }

    @Override
    public void onDestroyView() {
        RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        RecyclerViewUtil.clearRv(mRecyclerView);
        // Nulled so the next setListAdapter builds a fresh adapter for the new view.
        mAdapter = null;
        super.onDestroyView();
    }

    private class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.RowViewHolder> {

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowViewHolder(LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.pending_note_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // Counts the singleton's rows directly, so every replacement of the model must be
            // followed by setListAdapter or a notify.
            return PendingNotesListModel.getInstance().response.data.size();
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, int position) {
            PendingNotesData data = PendingNotesListModel.getInstance().response.data.get(position);
            EncounterData encounter = data.encounterData;
            // A row without a patient shows NONE.
            holder.tvPatient.setText(data.patient != null ? data.patient.getPatientFullName() : NONE);
            holder.tvTitle.setText(TextUtils.getFormatText(encounter.templateTitle));
            holder.tvProvider.setText(TextUtils.getDifferentFontText("Provider: ", encounter.providerName));
            holder.tvDate.setText(TextUtils.getDifferentFontText("Visit Date: ", DateTimeUtil.getDisplayDateTime(encounter.date)));
            holder.tvStatus.setText(TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(encounter.status)));
            // Each row's listener holds that row's own data.
            holder.itemView.setOnClickListener(v -> openNote(data));
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            final TextView tvPatient, tvTitle, tvProvider, tvDate, tvStatus;

            RowViewHolder(View itemView) {
                super(itemView);
                tvPatient = ListItemUtil.getTV(itemView, R.id.tv_patient_name);
                tvTitle = ListItemUtil.getTV(itemView, R.id.tv_title);
                tvProvider = ListItemUtil.getTV(itemView, R.id.tv_provider);
                tvDate = ListItemUtil.getTV(itemView, R.id.tv_visit_date);
                tvStatus = ListItemUtil.getTV(itemView, R.id.tv_status);
            }
        }
    }
}
