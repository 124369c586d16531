/*
 * Shows the user's saved fax drafts in a swipe-to-refresh list and lets them open, modify, delete
 * or compose one. On view creation it asks DraftService for the list, and draftListCallback
 * installs the reply as the shared DraftListModel instance. It then either builds a DraftRvAdapter
 * over that list or shows an empty-view message. Taps and long presses on rows come back through
 * one DraftAdapterEventListener: tapping or choosing Modify opens the draft's first file, and
 * Delete asks for confirmation before calling the service. A successful delete reloads the list
 * through deleteDraftCallback.
 */
package fragments.Fax.draft;

import activities.DocToMeApplication;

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
import fragments.Fax.draft.listeners.DraftAdapterEventListener;
import fragments.Fax.draft.models.DraftListModel;
import fragments.Fax.draft.services.DraftService;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.utils.FaxUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class DraftListFragment extends BaseFragment {

    private static final String ACTIONBAR_TITLE = "My Drafts";

    /**
     * Labels of the long-press menu; the chosen label is compared case-insensitively against these
     * constants, so a renamed label stays matched only if both uses keep pointing here.
     */
    private static final String MODIFIED_DRAFT = "Modify";
    private static final String DELETE_DRAFT = "Delete";

    private static final String TITLE_TEXT = "Draft";

    private DraftRvAdapter mDraftRvAdapter;
    private RecyclerView mDraftRv;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private DraftService mDraftService;

    public static DraftListFragment newInstance() {
        DraftListFragment fragment = new DraftListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One service per fragment, bound to its activity; both the list request and the delete
        // request go through it.
        mDraftService = new DraftService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draft_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must be bound to the inflated view before initUiControls, which finds every
        // control through it.
        mAQuery = new AQuery(getActivity(), view);
        initUiControls();
        // The first load shows a progress indicator; pull-to-refresh passes false instead.
        getDraftList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(ACTIONBAR_TITLE, null, false);
    }

    private void initUiControls() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.draft_list_swipe_ll);
        mDraftRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // The empty-view text starts blank, so "No data found" appears only after a response says
        // there is nothing.
        Util.setListViewEmptyViewText(mAQuery, "");
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getDraftList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mDraftRv, mSwipeRefreshLayout);

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view -> {
            // Compose opens only when the shared fax account data passes isValidFaxData, and the
            // static attachment list on SendFaxFragment is emptied first so the new fax starts
            // with no attachments.
            if (FaxAccountsModel.getInstance().isValidFaxData()) {
                SendFaxFragment.mAttachmentList.clear();
                FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, NONE, NONE);
            }
        });
    }

    private void getDraftList(boolean progress) {
        // The reply arrives in draftListCallback, which the string given to CallBack names, so the
        // string and the method name must stay in step.
        mDraftService.getDraftList(new CallBack(this, "draftListCallback"), progress);
    }

    /**
     * Worked cases: code "0" with three drafts builds the adapter; code "0" with an empty list
     * shows "No data found"; a null code becomes "null" through the string concatenation, fails
     * the "0" test and also shows the empty text. Both empty branches detach the adapter so no
     * stale rows remain, and the refresh spinner is stopped in every case.
     */
    public void draftListCallback(Object caller, Object object) {
        // Replaces the shared instance with the parsed reply, so the adapter's binding and
        // isValidDraftList both read this result.
        DraftListModel.getInstance().setList((DraftListModel) object);
        if (("" + DraftListModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (DraftListModel.getInstance().isValidDraftList()) {
                setDraftRvAdapter();
            } else {
                if (mDraftRv != null)
                    mDraftRv.setAdapter(null);
                Util.setListViewEmptyViewText(mAQuery, "No data found");
            }
        } else {
            if (mDraftRv != null)
                mDraftRv.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No data found");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    private void setDraftRvAdapter() {
        // A fresh adapter is built on every load, over the shared model's current list.
        mDraftRvAdapter = new DraftRvAdapter(getActivity(), DraftListModel.getInstance().response.draftList);
        mDraftRv.setAdapter(null);
        mDraftRv.setAdapter(mDraftRvAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mDraftRv);
        mDraftRvAdapter.setLongClickListener(new DraftAdapterEventListener() {

            @Override
            public boolean onLongClick(View v) {
                // The row's Draft was stored as the view tag in onBindViewHolder.
                final DraftListModel.Draft draft = (DraftListModel.Draft) v.getTag();
                final ArrayList<String> menuData = new ArrayList<>();
                menuData.add(MODIFIED_DRAFT);
                menuData.add(DELETE_DRAFT);
                // Menu positions follow menuData: 0 is Modify, 1 is Delete.
                DialogUtil.showOptionDialog(getActivity(), "", menuData.toArray(new String[menuData.size()]),
                        new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position) {
                                if (menuData.get(position).equalsIgnoreCase(MODIFIED_DRAFT)) {
                                    // Only the first file of a draft is opened; a draft without
                                    // files ignores Modify.
                                    if (draft != null
                                            && draft.draftData != null &&
                                            Util.isValidList(draft.draftData.draftFileList)) {
                                        String uuid1 = draft.draftData.draftFileList.get(0);
                                        String id = draft.id;
                                        openPdfFragment(uuid1, id);
                                    }
                                } else if (menuData.get(position).equalsIgnoreCase(DELETE_DRAFT)) {
                                    if (draft != null) {
                                        // Nothing is sent unless the user answers CONFIRM_YES; the
                                        // result goes to deleteDraftCallback.
                                        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                                                DialogUtil.REMOVE_MSG, new DialogOptionCallBack() {
                                                    @Override
                                                    public void passClickedPosition(int position) {
                                                        if (position == DialogUtil.CONFIRM_YES) {
                                                            mDraftService.deleteDraft(draft.id,
                                                                    new CallBack(DraftListFragment.this, "deleteDraftCallback"), true);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        });
                // Returning true consumes the long press.
                return true;
            }

            @Override
            public void onClick(View v) {

                // A plain tap does what Modify does, without the menu.
                DraftListModel.Draft tag = (DraftListModel.Draft) v.getTag();
                if (tag != null && tag.draftData != null
                        && Util.isValidList(tag.draftData.draftFileList)) {
                    String uuid = tag.draftData.draftFileList.get(0);
                    String id = tag.id;
                    openPdfFragment(uuid, id);
                }
            }
        });
    }

    private void openPdfFragment(String uuid, String id) {
        // The draft id travels through shared preferences, while only the file uuid is passed to
        // the viewer call.
        DocToMeApplication.prefs.setDraftIdToUpdate(id);
        FaxUtil.invokeZalteroPdf(getAct(), "DIRECTION_DRAFT_LIST", null, "", uuid, null, false);
    }

    private class DraftRvAdapter extends RecyclerView.Adapter<DraftRvAdapter.ViewHolder> {

        private DraftAdapterEventListener mEventListener;
        /**
         * Holds the list that getItemCount counts.
         */
        private ArrayList<DraftListModel.Draft> dataList;
        private FragmentActivity mContext;

        public DraftRvAdapter(FragmentActivity context, ArrayList<DraftListModel.Draft> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        public void setLongClickListener(DraftAdapterEventListener eventListener) {
            this.mEventListener = eventListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.draft_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Rows are read from the shared model's list while the count comes from dataList;
            // setDraftRvAdapter passes that same list object, and the two must stay the same or a
            // position can fall outside the list.
            DraftListModel.Draft draft = DraftListModel.getInstance().response.draftList.get(position);

            // The server's "yyyy-MM-dd HH:mm:ss" value is shown as "MM/dd/yyyy HH:mm"; if the
            // result is not a valid value it is shown as is, without the "Last Updated:" label.
            String updated = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss",
                    "MM/dd/yyyy HH:mm", draft.updated);

            String dateStr = updated;
            if (TextUtils.isAnyValidValues(updated))
                dateStr = "Last Updated: " + updated;

            holder.tvUpdatedBy.setText(dateStr);


            if (draft.draftData != null) {
                // Example: a pageCount of "3" is shown as "Pages: 3".
                String page_count = draft.draftData.pageCount;
                String pageCountStr = page_count;
                if (TextUtils.isAnyValidValues(page_count))
                    pageCountStr = "Pages: " + page_count;
                holder.tvPageCount.setText(pageCountStr);
            }

            // Click handlers and the Draft tag are attached only when a listener exists; each
            // handler just forwards the view.
            if (mEventListener != null) {
                holder.itemView.setTag(draft);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEventListener.onClick(v);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Consumes the long press whatever the listener returns.
                        mEventListener.onLongClick(v);
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvUpdatedBy;
            TextView tvPageCount;

            public ViewHolder(View itemView) {
                super(itemView);
                tvUpdatedBy = (TextView) itemView.findViewById(R.id.tv_updated_by);// updated
                tvPageCount = (TextView) itemView.findViewById(R.id.tv_page_count);// count
            }
        }
    }

    public void deleteDraftCallback(Object caller, Object object) {
        // On code "0" the list is reloaded with progress; any other code leaves the list unchanged
        // and shows nothing.
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            getDraftList(true);
        }
    }

}
