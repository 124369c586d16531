/*
 * Shows a paged, pull-to-refresh list of clinical refusals for the selected patient, of the type
 * given in the arguments, with a filter summary bar and an add button. onViewCreated builds the
 * recycler view, adapter, load-more listener and click handlers, then requests page 1.
 * getListingFromApi sends the page and encounter id to RefusalsService, and listingCallback stores
 * the response in the RefusalsListModel singleton and appends its rows to mRefusals, which the
 * adapter also holds. The filter bar reads the RefusalsFilterModel singleton, and its clear button
 * resets both singletons before reloading. When opened from a provider note, row checks and the
 * select-all box push ids into EncOpenFormNew's refusals instance and then call setTransferData.
 */
package util.utilities.RefusalsUtil.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Labs.LabsUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import listener.OnPassDataListener;

import models.GeneralModel;
import models.Labs.LabSettingsModel;
import models.Refusals.RefusalsFilterModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.RefusalsUtil.RefusalsUtilClinical;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.RefusalsUtil.models.RefusalsListModel;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.RefusalsUtil.services.RefusalsService;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class RefusalListFragment extends BaseFragment {

    /**
     * Field name that PNoteSelectAllUtil reads on each row to decide whether the row's id goes
     * into the selected-id list.
     */
    public static final String CHECKED_KEY = "checked";
    private static final String EMPTY_MSG = "No Refusal is added";

    /**
     * One-based page sent to the service. Refresh and filter clearing set it back to 1, and each
     * load-more call adds 1.
     */
    private int page = 1;
    private IRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RefusalsListAdapter mRefusalsListAdapter;
    /**
     * Created in setListAdapter and handed to the adapter as the same list, so rows added or
     * removed here show once notifyAdapter runs. It keeps the rows of every page loaded since the
     * last reset.
     */
    private ArrayList<RefusalDataModel> mRefusals;
    private String mNavigationDirection;
    private RefusalsService mService;
    private String mType;
    private LabSettingsModel.Lab mSelectedLab;
    /**
     * Row whose delete icon was tapped last. It is removed from mRefusals after the server
     * confirms the delete.
     */
    private RefusalDataModel mSelectedRefusal;
    /**
     * Created in onViewCreated. listingCallback passes it each response's meta and stops its
     * footer loading.
     */
    LoadMoreListener mLoadMoreListener;


    public static String KEY_TYPE = "type";
    /**
     * Stores the direction through Util.putDirKey and the type normalized by
     * TextUtils.getValidText. onCreate reads both back.
     */
    public static RefusalListFragment newInstance(String direction, String type) {
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, direction);
        bundle.putString(KEY_TYPE, TextUtils.getValidText(type));

        RefusalListFragment fragment = new RefusalListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /*
    Lifecycle Methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = getArgDirStr();
        // The patient comes from the AppData singleton. getListingFromApi uses it to resolve the
        // encounter id.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mType=getArgStr(KEY_TYPE);

        // The service is built only while the activity is valid. getListingFromApi needs it, and
        // onViewCreated calls that method only under the same check.
        if (isValidAct()) {

            mService = new RefusalsService(getAct());

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refusal_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            mRecyclerView = (IRecyclerView) RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

            RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(),mRecyclerView);

            Util.setListViewEmptyViewText(mAQuery, NONE);


            mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.refuslListSwipeView);
            // Rows are cleared and the page reset before the request, so the fresh page 1 is not
            // appended after the old rows. No progress dialog is asked for because the swipe
            // spinner is already showing, and listingCallback turns that spinner off.
            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                mSwipeRefreshLayout.setRefreshing(true);
                page = 1;
                if (mRefusals != null) mRefusals.clear();
                notifyAdapter();
                getListingFromApi(false);
            });

            setListAdapter();
            mLoadMoreListener = new LoadMoreListener(mRecyclerView) {
                @Override
                public void onLoadMore() {

                    if (canLoadData()) {
                        startLoading();
                        page += 1;
                        getListingFromApi(false);
                    } else {
                        stopLoading();
                    }
                }
            };

            // Refusal settings are fetched only when the settings singleton does not yet hold
            // valid data.
            if (!RefusalsSettingsModel.getInstance().isValidData())
                RefusalsUtilClinical
                        .getInstance()
                        .loadRefusalsSettings(getAct(), mType, true);

            mAQuery.id(R.id.addFloatingBtn)
                    .visibility(View.VISIBLE)
                    .clicked(view1 -> {

                        // Given to the add screen. When it is called back and this list came from
                        // a provider note, setTransferData(null) is called.
                        OnPassDataListener listener = o -> {
                            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                                setTransferData(null);
                            }
                        };

                        // For the labs type, the add screen opens only when LabSettingsModel has
                        // valid labs; otherwise the tap does nothing. Other types open it directly
                        // with mType.
                        if (TextUtils.getValidText(mType).equalsIgnoreCase("labs")) {
                            if (LabSettingsModel.getInstance().isValidLabs()) {
                                AddRefusalsFragment fragment= AddRefusalsFragment.newInstance("labs", mNavigationDirection, mSelectedLab, null);
                                fragment.setDataPassListener(listener);
                                pushScreen(fragment);

                            }
                        } else {
                            AddRefusalsFragment fragment= AddRefusalsFragment.newInstance(mType, mNavigationDirection, mSelectedLab, null);
                            fragment.setDataPassListener(listener);
                            pushScreen(fragment);
                        }


                    });

            RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(),mRecyclerView);
            RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(), mRecyclerView, mLoadMoreListener);
            RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
            EncounterUtil.handleSearchFilters(mAQuery, mNavigationDirection);

            // The first load shows a progress dialog. updateSelectAllChk runs here while the
            // adapter is still empty, so the box stays hidden until listingCallback calls it
            // again.
            getListingFromApi(true);
            populateSearchFilters();
            updateSelectAllChk();
            setSelectAllChkListener();

        }
    }

    private void notifyAdapter() {
        if (mRefusalsListAdapter != null) {
            mRefusalsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping the search field opens the filter screen only while no filter is active.
     */
    private void populateSearchFilters() {
        mAQuery.id(R.id.tv_case_search)
                .clicked(view -> {
                    if (!RefusalsFilterModel.getInstance().isValidFilters()) {
                        pushScreen(RefusalsFilterFragment.newInstance(mType));
                    }
                });

        // With no active filter, the cross is hidden and the summary text is emptied. Otherwise
        // the text below is rebuilt from the filter singleton.
        if (!RefusalsFilterModel.getInstance().isValidFilters()) {
            mAQuery.id(R.id.img_Cross)
                    .gone();

            mAQuery.id(R.id.tv_case_search)
                    .text(NONE);
        } else {
            mAQuery.id(R.id.tv_case_search)
                    .getTextView().setText(NONE);

            StringBuilder builder = new StringBuilder();

            // Every part after this one starts with ", ". A leading separator is stripped at the
            // end, so any part can come first. For example, with only a location "Clinic A" and a
            // reason "Refused" set, the builder holds ", <location label>: Clinic A, Refusal:
            // Refused" and shows "<location label>: Clinic A, Refusal: Refused".
            if (RefusalsFilterModel.getInstance().orderingProvider != null) {
                // show filter data if valid

                if (RefusalsFilterModel.getInstance().isValidOrderingProvider()) {
                    builder.append("Recorded By").append(Constants.COLON);
                    builder.append(RefusalsFilterModel.getInstance().orderingProvider.name);
                }
            }

            if (RefusalsFilterModel.getInstance().isValidLocation()) {
                builder.append(Constants.COMMA).append(" ");
                builder.append(getString(R.string.lab_location_label)).append(Constants.COLON);
                String location = RefusalsFilterModel.getInstance().isValidLocation() ? RefusalsFilterModel.getInstance().location.name : NONE;
                builder.append(location);
            }

            if (RefusalsFilterModel.getInstance().isValidRefusalReason()) {
                builder.append(Constants.COMMA).append(" ");
                builder.append("Refusal").append(Constants.COLON);
                String refusalReason =  RefusalsFilterModel.getInstance().isValidRefusalReason() ? RefusalsFilterModel.getInstance().refusalReason.title : NONE;
                builder.append(refusalReason);
            }

            if (RefusalsFilterModel.getInstance().isValidLab()) {
                builder.append(Constants.COMMA).append(" ");
                builder.append("Lab").append(Constants.COLON);
                String labName = RefusalsFilterModel.getInstance().lab.value;
                labName = TextUtils.getValidText(labName);
                builder.append(labName);
            }

            // The date part shows the start, the end, or "start - end" when both are set. Each
            // date is converted from yyyy-MM-dd to MM/dd/yyyy.
            if (RefusalsFilterModel.getInstance().isValidDateFrom()
                    || RefusalsFilterModel.getInstance().isValidDateTo()) {
                builder.append(Constants.COMMA).append(" ");
                builder.append(getString(R.string.lab_date_label)).append(Constants.COLON);


                if (RefusalsFilterModel.getInstance().isValidDateFrom()) {
                    builder.append(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", RefusalsFilterModel.getInstance().dateFrom));
                }

                if (RefusalsFilterModel.getInstance().isValidDateTo()) {
                    if (RefusalsFilterModel.getInstance().isValidDateFrom()) builder.append(" - ");
                    builder.append(DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", RefusalsFilterModel.getInstance().dateTo));
                }

            }

            // A code with a description takes precedence over the free keyword. The label is
            // "Procedure" for the procedures type and the lab test string for any other type.
            if (RefusalsFilterModel.getInstance().code != null && RefusalsFilterModel.getInstance().description != null) {
                builder.append(Constants.COMMA).append(" ");
                builder.append(mType.equalsIgnoreCase("procedures") ? "Procedure" : getString(R.string.lab_test_label)).append(Constants.COLON);
                builder.append(RefusalsFilterModel.getInstance().code).append(" - ").append(RefusalsFilterModel.getInstance().description);
            } else {
                if (RefusalsFilterModel.getInstance().isValidKeyword()) {
                    builder.append(Constants.COMMA).append(" ");

                    builder.append(mType.equalsIgnoreCase("procedures") ? "Procedure" : getString(R.string.lab_test_label)).append(Constants.COLON);
                    builder.append(RefusalsFilterModel.getInstance().keyword);
                }
            }

            // replaceFirst removes only the first separator; the ones between parts stay.
            String filterValue = builder.toString();
            if (filterValue.startsWith(Constants.COMMA + " ")) {
                filterValue = filterValue.replaceFirst(Constants.COMMA + " ", NONE);
            }

            mAQuery.id(R.id.tv_case_search)
                    .getView()
                    .setVisibility(View.VISIBLE);

            mAQuery.id(R.id.tv_case_search)
                    .getTextView()
                    .setText(filterValue);
            // Clearing empties the rows, resets the filter and list singletons, and rebuilds the
            // bar, which now hides the cross. It then requests page 1 with a dialog.
            mAQuery.id(R.id.img_Cross)
                    .visibility(!RefusalsFilterModel.getInstance().isValidFilters() ? View.GONE : View.VISIBLE)
                    .clicked(view -> {
                        if (mRefusals != null) {
                            mRefusals.clear();
                            notifyAdapter();
                        }
                        RefusalsFilterModel.getInstance().clear();
                        RefusalsListModel.getInstance().onClearData();
                        populateSearchFilters();
                        page = 1;
                        getListingFromApi(true);
                    });
        }
    }

    /**
     * The box is shown only for add or provider-note directions and only when the adapter has
     * rows. Its checked state mirrors allItemsChecked, where rows linked to another encounter
     * count as checked.
     */
    private void updateSelectAllChk() {
        if (!EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
        } else {
            if (mRefusalsListAdapter.getItemCount() == 0) {
                PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
            } else {
                PNoteSelectAllUtil.showSelectAllChk(mAQuery, true);
                PNoteSelectAllUtil.updateCheckBox(mAQuery, mRefusalsListAdapter.allItemsChecked());
            }
        }
    }

    private void setSelectAllChkListener() {
        // Toggling sets every row not linked to another encounter and collects the resulting ids,
        // or an empty string when unchecking. These go to EncOpenFormNew's refusals set, and the
        // shared data is then refreshed.
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, (button, z) -> {
            String newIds = mRefusalsListAdapter.updateAllItemsStatus(z);
            EncOpenFormNew.getInstanceRefusals().updateAllIds(newIds, z);
            setTransferData(null);
        });
    }

    /**
     * Reads ids from the RefusalsListModel singleton's response data rather than from mRefusals,
     * keeping only rows whose checked flag is true.
     */
    public String getSelectedIds() {
        return PNoteSelectAllUtil.getListByKeyAndCheck(RefusalsListModel.getInstance().response.data,
                "id", CHECKED_KEY, true);
    }

    public String getSelectedIdsWithPrefix() {
        return PNoteSelectAllUtil.getListByKeyAndCheckWithPrefix(RefusalsListModel.getInstance().response.data,
                "id", CHECKED_KEY, true);
    }

    /**
     * Adds or removes one id in EncOpenFormNew's refusals set according to the checkbox state,
     * then refreshes the data passed back to the caller.
     */
    private void updateBottomBtn(String refusalId, boolean checked) {
        EncOpenFormNew.getInstanceRefusals()
                .setNewId(refusalId, checked);
        setTransferData(null);
    }

    private void getListingFromApi(boolean showProgress) {
        // From a provider note, the static EncounterUtil.encounterId replaces the id resolved from
        // the patient and direction.
        String encounterId = LabsUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection);
        encounterId = EncounterUtil.isFromProviderNote(mNavigationDirection) ? EncounterUtil.encounterId : encounterId;
        // The callback is named by the string "listingCallback", so renaming that method must be
        // matched here.
        mService
                .getClinicalRefusalsList(getPatPid(),
                        mType, String.valueOf(page), encounterId,
                        new CallBack(this, "listingCallback"), showProgress);
    }

    /**
     * The singleton is updated before any check, so getSelectedIds reflects this response. Rows
     * are appended only when the code and data are valid, then re-checked against the ids already
     * in EncOpenFormNew, so selections survive paging and refresh. The select-all box and the
     * spinner are updated even when the code is invalid.
     */
    public void listingCallback(Object callingClass, Object response) {
        RefusalsListModel.getInstance().setList((RefusalsListModel) response);

        if (ServiceUtil.isValidCode(RefusalsListModel.getInstance().response.code)) {
            if (RefusalsListModel.getInstance().isValidData()) {
                mRefusals.addAll(RefusalsListModel.getInstance().response.data);
                RefusalsUtilClinical.selectRefusalsByIds(RefusalsListModel.getInstance().response.data,
                        EncOpenFormNew.getInstanceRefusals().getNewIds());

                notifyAdapter();
            }
            mLoadMoreListener.dataLoaded(RefusalsListModel.getInstance().response.meta);
            mLoadMoreListener.stopLoading();
            setEmptyMessage();
        }
        updateSelectAllChk();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void setEmptyMessage() {
        // An empty or missing list shows EMPTY_MSG in the recycler's empty view; otherwise the
        // empty text is blanked.
        if (!ListUtil.isValidArrayList(mRefusals)) {
            Util.setListViewEmptyViewText(mAQuery, EMPTY_MSG);
        } else {
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
    }

    private void setListAdapter() {
        mRefusals = new ArrayList<>();

        mRefusalsListAdapter = new RefusalsListAdapter(getAct(), mRefusals, mNavigationDirection, mType);
        // A row that cannot be deleted only shows its noDeleteReason. Otherwise the user must
        // confirm with yes before deleteRefusal runs.
        mRefusalsListAdapter.setDeleteListnere(passData -> {
            mSelectedRefusal = (RefusalDataModel) passData;

            if (!mSelectedRefusal.canDelete) {
                showToast(mSelectedRefusal.noDeleteReason);
                return;
            }
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    "Are you sure you want to delete?",
                    new DialogOptionCallBack() {


                        @Override
                        public void passClickedPosition(int clickedPosition) {
                            if (clickedPosition == DialogUtil.CONFIRM_YES) {

                                RefusalsUtilClinical
                                        .getInstance()
                                        .deleteRefusal(getAct(), ((RefusalDataModel) passData).id, mType, true, o -> {
                                            // The row is removed only for a GeneralModel reply
                                            // with a valid general code. From a provider note, the
                                            // preview is also updated with the deleted id.
                                            if (o instanceof GeneralModel) {
                                                if (!ServiceUtil.isGeneralCodeValid()) return;
                                                mRefusals.remove(mSelectedRefusal);
                                                notifyAdapter();

                                                if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                                                    EncounterServicesUtil
                                                            .getInstance()
                                                            .performPreviewUpdateOnDelete(getAct(),
                                                                    TextUtils.getValidText(((RefusalDataModel) passData).id));
                                                }

                                                showToast(Constants.getGeneralMsg());
                                                setEmptyMessage();
                                            }
                                        });

                            }
                        }
                    }

            );
        });
        // Edit replaces the current fragment with the add screen, carrying the tapped row so it
        // opens in edit mode.
        mRefusalsListAdapter.setEditListnere(o ->
                BaseActivity.replaceFragmentByTag(getAct(),
                        AddRefusalsFragment.newInstance(mType, mNavigationDirection, mSelectedLab, (RefusalDataModel) o)));

        // Called after the adapter has already flipped the row's checked flag, so the id set and
        // the select-all box follow the new state.
        mRefusalsListAdapter.setUpdateButtonListnere(o -> {
            RefusalDataModel refusalData = (RefusalDataModel) o;

            updateBottomBtn(refusalData.id, refusalData.checked);
            updateSelectAllChk();
        });

        mRecyclerView.setIAdapter(mRefusalsListAdapter);
    }

    @Override
    public void onDestroyView() {
        // Exceptions from clearing are ignored so that super.onDestroyView always runs.
        try {
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception e) {

        }
        super.onDestroyView();
    }


}
