/*
 * Lists a patient's immunization chart categories in a main list and a collapsible list of other
 * categories, both filled from the ImmunizationChartsListModel singleton that the chart detail
 * screen also reads. Valid cached data is shown at once, then a fetch starts whose callback stores
 * the response and either rebuilds both lists or shows the server message. Tapping a main item
 * opens ImmunizationChartsDetailFragment for that chart, a long press on either list opens the
 * add-immunization dialog for the item's category, and the floating button opens it with no
 * category.
 */
package fragments.Immunization.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.models.ChartsListItemModel;
import fragments.Immunization.models.ImmunizationChartsListModel;
import fragments.Immunization.services.ImmunizationServices;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ImmunizationChartsListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private AQuery mAQuery;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImmunizationServices mImmunizationServices;
    private String mNavigationDirection;
    private TextView mTvShowMore;
    private RecyclerView mOtherCategoriesRv;

    /**
     * Labels for the toggle; the click handler decides what to do by comparing the current label
     * with SHOW_TXT, ignoring case, so the label text is the toggle's only state.
     */
    private final String SHOW_TXT = "Show More";
    private final String HIDE_TXT = "Show Less";

    /**
     * Only the navigation direction is passed; it is forwarded to the add dialogs and to the
     * detail screen.
     */
    public static ImmunizationChartsListFragment newInstance(String navigationDirection){
        ImmunizationChartsListFragment fragment = new ImmunizationChartsListFragment();

        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY,navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if(getArguments() != null){
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
        mImmunizationServices = new ImmunizationServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.immunization_charts_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // The main list comes with the floating add button and the other list with an empty view;
        // the add button passes a null category and true, where a long press passes the item's
        // category and false.
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.main_categories, getAddBtnOption());
        mOtherCategoriesRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.other_categories);
        mAQuery.id(R.id.addFloatingBtn).clicked((v) -> {
           ImmunizationUtil.getInstance().showAddImmunizationDialog(getActivity(), getPatPid(), null, mNavigationDirection, true);
        });


        // Swipe refresh reruns the same fetch as the first load, also with false as the flag.
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.main_categories, "");
        //Initializing SwipeRefreshLayout
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        //Setting listener
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadChartList(false));
        //Attaching scroll listener
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // The other-categories list starts hidden, and only the Show More toggle reveals it.
        mAQuery.id(R.id.other_categories).gone();

        // Draws from whatever the singleton holds from an earlier fetch, possibly made by the
        // detail screen, so the lists appear before the new response arrives.
        if (ImmunizationChartsListModel.getInstance().isValidData()) {//Sets from cached data
            setRecyclerAdapter();
            setOtherCategoriesAdapter();
        }

        loadChartList(false);
        mTvShowMore = mAQuery.id(R.id.showHideText).getTextView();
        mTvShowMore.setOnClickListener((v) -> {
            if(mTvShowMore.getText().toString().equalsIgnoreCase(SHOW_TXT)){
                mTvShowMore.setText(HIDE_TXT);
                mTvShowMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cyan_arrow_up, 0);
                mAQuery.id(R.id.other_categories).visible();
            }else {
                mTvShowMore.setText(SHOW_TXT);
                mTvShowMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cyan_arrow_down, 0);
                mAQuery.id(R.id.other_categories).gone();
            }
        });

    }

    /**
     * Returns early once onDestroyView has nulled mAQuery, so a late response does not touch a
     * destroyed view; other-category rows respond only to a long press, while main rows also open
     * the detail screen on a tap.
     */
    private void setOtherCategoriesAdapter(){
        if(mAQuery == null){
            return;
        }
        // Without valid other categories the whole section is hidden and the list's adapter is
        // removed.
        if (ImmunizationChartsListModel.getInstance().isValidOtherCategories()) {

            mAQuery.id(R.id.ll_other_category).visible();
            //Setting adapter for recyclerView
            RecyclerViewAdapter adapter = new RecyclerViewAdapter<ChartsListItemModel>(ImmunizationChartsListModel.getInstance().response.data.otherCategories) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View listItem = ListItemUtil.getInflatedLayout(getActivity(), R.layout.chart_list_item_layout, parent);
                    return new ItemViewHolder(listItem);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, final ChartsListItemModel data) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.itemNameTV.setText(data.toString());
                    holder.itemView.setOnLongClickListener((view) -> handleLongClockListener(data));
                }
            };

            mOtherCategoriesRv.setAdapter(null);
            mOtherCategoriesRv.setAdapter(adapter);

            RecyclerViewUtil.setRecyclerSetting(getActivity(), mOtherCategoriesRv);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.other_categories, NONE);
        } else { //if not valid data
            mAQuery.id(R.id.ll_other_category).gone();
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.other_categories, "No data found.");
            mOtherCategoriesRv.setAdapter(null);

        }
    }

    /**
     * The response is delivered to chartsListCallback by name, so renaming that method breaks the
     * link.
     */
    private void loadChartList(boolean loadNewData) {
        //Request call to fetch chart list
        mImmunizationServices.getChartList(mSelectedPatient.pid, new CallBack(this, "chartsListCallback"), loadNewData);
    }

    /**
     * Hands the response to the shared singleton before its code is checked; code 0 rebuilds both
     * lists, any other code shows the message, and the refresh spinner is stopped either way.
     */
    public void chartsListCallback(Object caller, Object response) {


        ImmunizationChartsListModel.getInstance().setList((ImmunizationChartsListModel) response);

        String dataAsPerController = "" + ImmunizationChartsListModel.getInstance().response.code;
        String message = "" + ImmunizationChartsListModel.getInstance().response.message;

        if (dataAsPerController.equalsIgnoreCase("" + 0)) {// 0- Success
            setRecyclerAdapter();
            setOtherCategoriesAdapter();
        }else {
            showToast(message);
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Builds the main list adapter over response.data.data; each bind sets a tap that opens the
     * chart detail and a long press that opens the add dialog. isValidRv guards only the adapter
     * swap, and the empty-view text is set either way.
     */
    private void setRecyclerAdapter() {
        if (ImmunizationChartsListModel.getInstance().isValidData()) {
            //Setting adapter for recyclerView
            RecyclerViewAdapter adapter = new RecyclerViewAdapter<ChartsListItemModel>(ImmunizationChartsListModel.getInstance().response.data.data) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View listItem = ListItemUtil.getInflatedLayout(getActivity(), R.layout.chart_list_item_layout, parent);
                    return new ItemViewHolder(listItem);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, final ChartsListItemModel data) {
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                    itemViewHolder.itemNameTV.setText(data.toString());
                    holder.itemView.setOnClickListener((view) -> performItemClick(data));
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return handleLongClockListener(data);
                        }
                    });
                }
            };

            if(isValidRv()){
                mRecyclerView.setAdapter(null);
                mRecyclerView.setAdapter(adapter);
            }

            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.main_categories, NONE);
        }else{//if not valid data
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.main_categories, "No data found.");
            if(isValidRv()){
                mRecyclerView.setAdapter(null);
            }

        }

    }

    /**
     * mRecyclerView is replaced by clearRv's result in onDestroyView, so it is checked here before
     * use.
     */
    private boolean isValidRv(){
        return mRecyclerView != null;
    }

    /**
     * Returning true consumes the long press, so the row's tap does not also fire; a null item
     * returns false and leaves the event unhandled.
     */
    private boolean handleLongClockListener(ChartsListItemModel data){
        if(data == null){
            return false;
        }
        ImmunizationUtil.getInstance().showAddImmunizationDialog(getActivity(),getPatPid(),data.getCategoryItem(),mNavigationDirection, false);
        return true;
    }

    /**
     * Replaces this screen with the detail screen for the tapped chart, passing on the same
     * direction.
     */
    private void performItemClick(ChartsListItemModel data){
        BaseActivity.replaceFragmentByTag(getActivity(), ImmunizationChartsDetailFragment.newInstance(mNavigationDirection,data));
    }



    /**
     * Hides the line under the title bar, then clears both lists and the swipe layout and nulls
     * mAQuery, which makes later callbacks stop at setOtherCategoriesAdapter's guard; any
     * exception while clearing is ignored so super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        try {
            mSwipeRefreshLayout =  RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mOtherCategoriesRv = RecyclerViewUtil.clearRv(mOtherCategoriesRv);
            mAQuery = null;
        } catch (Exception e) {

        }
        super.onDestroyView();
    }

    /**
     * Looks up the name TextView once per row, so each bind only sets text and listeners.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView itemNameTV;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemNameTV = ListItemUtil.getTV(itemView, R.id.textViewName);
        }
    }
}
