/*
 * Shows the selected patient's dynamic histories in a swipe-refreshable list, and lets the user
 * add a new one or modify an existing one. The data lives in the DynamicHistoryListModel
 * singleton. onViewCreated shows any cached copy at once and always requests a fresh list;
 * getDynamicHistoryListCallback stores the reply and rebuilds the adapter from it. The floating
 * button opens the add dialog from DynamicHistoryFormsUtil, and a long press offers Modify, which
 * opens AddDynamicHistoryFragment. onDestroyView drops view references, so work posted earlier
 * checks for null.
 */
package fragments.AWV.Histories.dynamicHistory;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryListModel;
import fragments.AWV.Histories.dynamicHistory.services.DynamicHistoryService;
import fragments.AWV.Histories.dynamicHistory.utils.DynamicHistoryFormsUtil;
import fragments.BaseFragment;
import fragments.dynamicForms.DynamicFormsUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class DynamicHistoriesListFragment extends BaseFragment {


    private String mDirection;
    private DynamicHistoryService mDynamicHistoryService;
    private RecyclerViewAdapter<DynamicHistoryFormItemModel>  mRecyclerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AQuery mAQuery;
    /**
     * Empty-list text shown when the singleton holds no valid history data.
     */
    private final String NO_SETTINGS_MSG = "No histories added.";

    public DynamicHistoriesListFragment() {
        // Required empty public constructor
    }

    /**
     * The direction string is stored in the arguments, read back in onCreate and used in onStart
     * to decide whether to set a title.
     */
    public static DynamicHistoriesListFragment newInstance(String mDirection) {

        DynamicHistoriesListFragment fragment = new DynamicHistoriesListFragment();
        fragment.setArguments(putArgDirStr(null, mDirection));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDynamicHistoryService = new DynamicHistoryService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mDirection = getArgDirStr();
        // Form definitions and provider specialities are requested through the shared
        // DynamicHistoryFormsUtil instance before the list itself is fetched.
        DynamicHistoryFormsUtil.getInstance().loadAddHistoryFormData(getAct(), true, false,null);
        DynamicHistoryFormsUtil.getInstance().loadProviderSpecialities(getAct(), false, false,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dynamic_history_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);

        RecyclerViewUtil.setFloatingListener(mAQuery, (view1) -> DynamicHistoryFormsUtil.getInstance().showAddDynamicHistoryDialog(getAct()));
        // The empty text starts blank, so no message shows before the first adapter build chooses
        // between NO_SETTINGS_MSG and NONE.
        Util.setListViewEmptyViewText(mAQuery, "");

        // Cached data from an earlier visit is shown immediately and then refreshed without a
        // progress indicator. With no cache, the first load shows progress.
        boolean needProgress = true;
        if (DynamicHistoryListModel.getInstance().isValidData()) {
            needProgress = false;
            setRecyclerAdapter();
        }
        loadDynamicHistoryList(needProgress);


        // Pull-to-refresh reloads without the progress indicator; the callback stops the refresh
        // spinner once the reply arrives.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadDynamicHistoryList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
    }

    private void loadDynamicHistoryList(boolean showProgress) {
        // The CallBack names getDynamicHistoryListCallback as a string, so that method's name must
        // stay in step with it.
        mDynamicHistoryService.getDynamicHistoryList(getPatPid(), new CallBack(this, "getDynamicHistoryListCallback"), showProgress);
    }

    @SuppressWarnings("unused")
    public void getDynamicHistoryListCallback(Object caller, Object model) {

        // The reply replaces the singleton's contents whatever its code. A non-valid code only
        // adds a toast with the service message, and the adapter is still rebuilt from what the
        // singleton now holds.
        DynamicHistoryListModel.getInstance().setList((DynamicHistoryListModel) model);
        if (!ServiceUtil.isValidCode("" + DynamicHistoryListModel.getInstance().response.code)) {

            showToast(ServiceUtil.getServiceMsg(DynamicHistoryListModel.getInstance().response.message));
        }

        setRecyclerAdapter();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setRecyclerAdapter() {
        // Runs as a post on the UI handler. The adapter is reset to null first, so without valid
        // data the list is emptied and NO_SETTINGS_MSG is shown; with valid data the empty text is
        // cleared to NONE.
        mUiHandler.post(() -> {
            mRecyclerAdapter = null;
            String msg = NO_SETTINGS_MSG;
            if (DynamicHistoryListModel.getInstance().isValidData()) {
                mRecyclerAdapter = new RecyclerViewAdapter<DynamicHistoryFormItemModel>(DynamicHistoryListModel.getInstance().getHistoryData()) {

                    @Override
                    public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {

                        View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.dynamic_history_list_item, parent);
                        return new ViewHolder(view);
                    }

                    @Override
                    public void onBindData(RecyclerView.ViewHolder holder, DynamicHistoryFormItemModel dto) {

                        ViewHolder viewHolder = (ViewHolder) holder;
                        viewHolder.tvTitle.setText(TextUtils.getFormatText(dto.title));
                        DynamicFormsUtil.setTwoColorText(viewHolder.tvHistoryType, "Form", dto.formTitle);
                        DynamicFormsUtil.setTwoColorText(viewHolder.tvSpeciality, "Relation", dto.getSpecialityText());
                        DynamicFormsUtil.setTwoColorText(viewHolder.tvCreatedBy, "Created By", dto.createdByName);

                        // The modified timestamp is parsed as "yyyy-MM-dd HH:mm" and shown as
                        // "MM/dd/yyyy", dropping the time. With no value the line is set to gone,
                        // so a recycled row never keeps another entry's date.
                        if (TextUtils.isValidValues(dto.modified)) {
                            String modifiedDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", dto.modified);
                            viewHolder.tvLastModified.setText("Last Modified " + modifiedDate);
                            showViews(viewHolder.tvLastModified);
                        } else {
                            goneViews(viewHolder.tvLastModified);
                        }

                        // The listener is reset on every bind, so a recycled row always opens the
                        // menu for the entry it now shows.
                        viewHolder.itemView.setOnLongClickListener(view -> {
                            showLongClickMenu(dto);
                            return true;
                        });
                    }
                };

                msg = NONE;
            }

            Util.setListViewEmptyViewText(mAQuery, msg);
            // The view may be gone when the post runs, because clearVariables sets mRecyclerView
            // to null in onDestroyView.
            if (mRecyclerView != null) {

                mRecyclerView.setAdapter(mRecyclerAdapter);
                RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
            }
        });
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvHistoryType, tvSpeciality, tvCreatedBy, tvLastModified;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.tvTitle = ListItemUtil.getTV(itemView, R.id.dh_title);
            this.tvHistoryType = ListItemUtil.getTV(itemView, R.id.dh_history_type);
            this.tvSpeciality = ListItemUtil.getTV(itemView, R.id.dh_speciality);
            this.tvCreatedBy = ListItemUtil.getTV(itemView, R.id.dh_created_by);
            this.tvLastModified = ListItemUtil.getTV(itemView, R.id.dh_last_modified);
        }
    }


    private void showLongClickMenu(DynamicHistoryFormItemModel data) {

        // Only a "Modify" option is offered; choosing it replaces this screen with
        // AddDynamicHistoryFragment for the pressed entry.
        if (data == null) return;

        ArrayList<String> menuList = new ArrayList<>();
        menuList.add("Modify");

        if (!ListUtil.isValidList(menuList)) return;

        DialogUtil.showOptionsDialog(getActivity(), NONE, menuList, (position) -> {
            String selectedText = menuList.get(position);
            if (TextUtils.areTwoStringEqual(selectedText, "Modify")) {
                BaseActivity.replaceFragmentByTag(getAct(), AddDynamicHistoryFragment.newInstance(data));
            }
        });
    }

    /**
     * Reached through a named CallBack. A code of "0", compared as a string, reloads the list
     * without progress, and the reply message is toasted in every case.
     */
    @SuppressWarnings("unused")
    public void deleteCaregiverCallback(Object caller, Object model) {

        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            loadDynamicHistoryList(false);
        }
        showToast(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        // No title text is set when the direction marks the AWV wizard or the summary pager.
        if (AWVUtil.isAWVWizard(mDirection)|| CCMUtils.isFromSummaryPager(mDirection))
            return;
        setTitleBarBelowText("Care Givers");
    }

    @Override
    public void onDestroyView() {
        // The title text is hidden and the view references are cleared before the base class
        // destroys the view.
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        // Any exception while clearing is ignored, so teardown always reaches super.onDestroyView.
        try {

            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mAQuery = null;
        } catch (Exception e) {

        }
    }
}
