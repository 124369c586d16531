/*
 * Lists the selected patient's immunities with keyword and type filtering, plus add, edit and
 * delete. ImmunizationUtil.loadImmunitiesList fills the ImmunityListModel singleton, and the
 * adapter is then rebuilt from getClonData(). Search state (keyword and type) lives in the
 * ImmunitiesSearchModel singleton and is reapplied through performFilter whenever the adapter is
 * rebuilt or the state changes. A long press offers edit, which opens AddImmunityFragment with the
 * item, or delete, which asks for confirmation, calls the service and reloads the list after
 * success.
 */
package fragments.Immunization.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.ImmunizationSpinnersOptions;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.adapters.ImmuityListAdapter;
import fragments.Immunization.models.ImmunitiesSearchModel;
import fragments.Immunization.models.ImmunityListItemModel;
import fragments.Immunization.models.ImmunityListModel;
import fragments.Immunization.models.ImmunizationOptions2LModel;
import fragments.Immunization.services.ImmunizationServices;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class ImmunityListFragment extends BaseFragment {
    /**
     * Used both as the option label and as the text the chosen option is matched against, so both
     * uses stay in step.
     */
    private static final String EDIT_IMMUNITY = "Edit Immunity";
    private ImmuityListAdapter mImmunizationListAdapter;
    private ImmunizationServices mImmunizationServices;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AQuery mAQuery;
    private RecyclerView mImmunizationListView;
    private EditText mEtSearchKeyword;

    /**
     * The direction is stored under CCMUtils.DIRECTION_KEY; this class does not read it back
     * itself.
     */
    public static ImmunityListFragment newInstance(String direction) {
        ImmunityListFragment instance = new ImmunityListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CCMUtils.DIRECTION_KEY, direction);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list model is cleared only when the fragment is created, not when its view is
        // recreated. A view rebuilt from the back stack therefore finds the earlier data and can
        // show it at once.
        ImmunityListModel.getInstance().onClearData();
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mImmunizationServices = new ImmunizationServices(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.immunity_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mImmunizationListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, getAddBtnOption());
        Util.setListViewEmptyViewText(mAQuery, "");
        mEtSearchKeyword = mAQuery.id(R.id.searchTopEditText).getEditText();
        // The saved keyword is restored before the watcher is attached, so setting that text does
        // not run the watcher's filter and keyword update.
        mUiHandler.post(() -> {
            if (ImmunitiesSearchModel.getInstance().isValidKeyword()) {
                mEtSearchKeyword.setText(ImmunitiesSearchModel.getInstance().getKeyword());
            }
            mEtSearchKeyword.addTextChangedListener(searchTextWatcher);
        });

        // The lambda passed here resets the type filter to null.
        MaterialSpinner spTypes = SpinnerUtil.getCustomSpinner(getAct(), "Type", R.id.sp_immunity_type, false, () -> updateTypeForSearch(null));
        SpinnerUtil.setSpinnerAdapter(getAct(), spTypes, ImmunizationUtil.getImmunizationSpinnerData(ImmunizationSpinnersOptions.SP_IMMUNITY_TYPE), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                ImmunizationOptions2LModel item = (ImmunizationOptions2LModel) clickedItem.dataItem;
                updateTypeForSearch(item);
            }
        });
        // The saved type is matched back into the spinner by its toString() value.
        if (ImmunitiesSearchModel.getInstance().isTypeValid()) {
            SpinnerUtil.setSpinnerDefaultData(spTypes, ImmunitiesSearchModel.getInstance().type.toString());
        }
        mAQuery.id(R.id.panel_search_crossView).getImageView().setOnClickListener(mCrossPanelClickListener);
        // After 300 ms, data already in the model (such as on a view rebuilt from the back stack)
        // is shown immediately and reloaded without a skeleton. An empty model loads with the
        // skeleton.
        new Handler().postDelayed(() -> {
                    boolean showSkeleton = true;
                    if (ImmunityListModel.getInstance().isValidData()) {
                        showSkeleton = false;
                        setImmunizationAdapter();
                    }
                    loadImmunitiesList(showSkeleton);
                }
                , 300);
        // A pull-to-refresh reload never shows the skeleton.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadImmunitiesList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mImmunizationListView, mSwipeRefreshLayout);
        // Passing null opens the add screen with no item.
        mAQuery.id(R.id.addFloatingBtn).clicked(view1 -> openAddFragment(null));
    }

    /**
     * A null item clears the stored type. The filter is then re-run from the shared search model.
     */
    private void updateTypeForSearch(ImmunizationOptions2LModel item) {
        ImmunitiesSearchModel.getInstance().type = item;
        performFilter();
    }

    private void openAddFragment(ImmunityListItemModel model) {
        BaseActivity.replaceFragmentByTag(getAct(), AddImmunityFragment.newInstance(model));
    }

    private void loadImmunitiesList(boolean showSkeleton) {
        // A true result shows either the adapter or the empty message, depending on the model. A
        // false result shows a toast built from the model's response message. The refresh spinner
        // stops in every case.
        ImmunizationUtil.getInstance().loadImmunitiesList(getAct(), true, getPatPid(), showSkeleton, res -> {
            if (res) {
                if (ImmunityListModel.getInstance().isValidData()) {
                    setImmunizationAdapter();
                } else {
                    setEmptyMessage();
                }
            } else {
                showToast(ServiceUtil.getServiceMsg(ImmunityListModel.getInstance().response.message));
            }
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        });
    }

    //for search panel
    private final View.OnClickListener mCrossPanelClickListener = view -> {
        // Setting the text to NONE fires the watcher, which hides the cross and stores the new
        // keyword.
        if (mEtSearchKeyword != null) {
            mEtSearchKeyword.setText(NONE);
        }
    };

    private final TextWatcher searchTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The cross view is shown only while the field holds text.
            if (editable.length() == 0) {
                mAQuery.id(R.id.panel_search_crossView).gone();
            } else {
                mAQuery.id(R.id.panel_search_crossView).visible();
            }
            // The keyword is stored in the singleton so it survives view recreation and is
            // reapplied whenever the adapter is rebuilt.
            ImmunitiesSearchModel.getInstance().setKeyword(editable.toString());
            performFilter();

        }
    };

    /**
     * Does nothing before an adapter exists. Because the filter is posted to mUiHandler, a call
     * made just before setAdapter still runs against the adapter once it is attached.
     */
    private void performFilter() {
        if (isValidAdapter()) {
            mUiHandler.post(() -> mImmunizationListAdapter.getFilter().filter(ImmunitiesSearchModel.getInstance().getKeyword()));
        }
    }

    protected void setEmptyMessage() {
        mImmunizationListView.setAdapter(null);
        mImmunizationListView.setVisibility(View.GONE);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }

    private void setImmunizationAdapter() {
        // Also guards callers that reach this method without checking the model first.
        if (!ImmunityListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        mImmunizationListView.setAdapter(null);
        mImmunizationListAdapter = null;
        mImmunizationListView.setItemAnimator(null);
        // The adapter is built from getClonData() rather than from the model's list itself.
        mImmunizationListAdapter = new ImmuityListAdapter(getActivity(), ImmunityListModel.getInstance().getClonData());
        // Called before setAdapter but run later through the posted handler, so the saved keyword
        // is applied to the new adapter.
        performFilter();
        mImmunizationListView.setAdapter(mImmunizationListAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mImmunizationListView);
        mImmunizationListView.setVisibility(View.VISIBLE);
        Util.setListViewEmptyViewText(mAQuery, "");

        // Long presses that deliver a null model are ignored.
        mImmunizationListAdapter.setLongClickListener(model -> {
            if (model != null) {
                performLongClickActions(model);
            }
        });
    }

    private void performLongClickActions(ImmunityListItemModel model) {
        ArrayList<String> list = new ArrayList<>();
        list.add(EDIT_IMMUNITY);
        list.add("Delete");
        // The choice is matched by its text rather than by its index, so the option order can
        // change without breaking the dispatch.
        DialogUtil.showOptionsDialog(getActivity(), NONE, list, i -> {
            if (list.get(i).equalsIgnoreCase(EDIT_IMMUNITY)) {
                openAddFragment(model);
            } else if (list.get(i).equalsIgnoreCase("Delete")) {
                showDeleteConfirmationDialog(model);
            }
        });
    }

    private boolean isValidAdapter() {
        return mImmunizationListAdapter != null;
    }

    private void showDeleteConfirmationDialog(final ImmunityListItemModel model) {
        // Only i == 0 is treated as confirmation; every other value does nothing.
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DEL_MSG, i -> {
            if (i == 0) {
                // deleteImmunityCallBack is named by string, so the method must keep that exact
                // name and stay public.
                mImmunizationServices.deleteImmunity(model.getId(), new CallBack(this, "deleteImmunityCallBack"), true);
            }
        });
    }

    public void deleteImmunityCallBack(Object caller, Object resModel) {
        GeneralModel.getInstance().setList((GeneralModel) resModel);
        // The list reloads, with the skeleton, only when the general code is valid and the
        // activity is still valid, after a 400 ms delay. The toast with the general message is
        // shown either way.
        if (ServiceUtil.isGeneralCodeValid()) {
            if (isValidAct()) {
                mUiHandler.postDelayed(() -> loadImmunitiesList(true), 400);
            }
        }
        showToast(Constants.getGeneralMsg());
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Immunities");
    }

    @Override
    public void onDestroyView() {
        // The title-bar text is hidden with the view. The swipe layout and recycler fields take
        // the return values of the clear helpers, and any exception is ignored so that
        // super.onDestroyView still runs.
        hideTitleBarBelowTv();
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mImmunizationListView = RecyclerViewUtil.clearRv(mImmunizationListView);
            mAQuery = null;
        } catch (Exception ignore) {

        }
        super.onDestroyView();
    }
}
