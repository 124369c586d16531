/*
 * Lets the user build a case list filter and hands it back through the shared CaseListSearchModel
 * singleton. When the view is created, the last saved criteria are copied from the singleton into
 * local fields and the views are bound. The basic or advanced layout is then built from the
 * singleton's isAdvanceSearch flag, and a callback is registered with CaseUtil to receive date,
 * reason, type, provider and status selections. The local fields change only through that callback
 * or a reset. Done checks the date order, writes the fields back to the singleton, notifies the
 * listener and closes the screen, while Cancel closes without writing.
 */
package fragments.Case;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.Case.listeners.OnCaseSearchBaseListener;
import fragments.Case.model.CaseListSearchModel;
import fragments.Case.model.CaseSettingsModel;
import fragments.Case.model.CaseType;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Case Search related from and to date and provider name and provider status filter
 */

public class CaseListSearchFragment extends BaseFragment implements View.OnClickListener {

    private MaterialSpinner mCaseFilterSpinner;
    /**
     * Dates and reason start as empty strings rather than null, and every reset puts them back to
     * empty while the object criteria below go back to null.
     */
    private String mFromDate = "", mToDate = "", mReason = "";
    private LinearLayout llAdvanceSearchParent,llBasicSearchParent;
    private CaseType mCaseType;
    private CaseSettingsModel.CaseFilter mCaseStatus;
    private ProviderSearchModel mRenderingProvider, mReferringProvider;
    /**
     * Set only by getInstance and not kept in the arguments Bundle, which is why onClick checks it
     * for null before calling it.
     */
    private CaseSearchDoneListener mCaseSearchDoneListener;

    public static CaseListSearchFragment getInstance(CaseSearchDoneListener caseSearchDoneListener) {
        CaseListSearchFragment caseListSearchFragment = new CaseListSearchFragment();
        caseListSearchFragment.setArguments(new Bundle());
        caseListSearchFragment.mCaseSearchDoneListener = caseSearchDoneListener;
        return caseListSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_case_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: mAQuery must exist before initViews looks views up, updateSearchView
        // needs the spinner and containers that initViews binds, and populateDefaultData runs
        // first so views are built with the saved criteria.
        mAQuery = new AQuery(getActivity(), view);
        populateDefaultData();
        initViews();
        updateSearchView();
        setSearchDataListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is restored when the user comes back to this fragment.
        setTitleBarBelowText("Filter Case");
    }

    private void initViews() {
        llBasicSearchParent = (LinearLayout) mAQuery.id(R.id.ll_search_parent).getView();
        llAdvanceSearchParent = (LinearLayout) mAQuery.id(R.id.ll_advance_search).getView();
        // The spinner is only created here; its items and click handling are attached later in
        // setFilterSpinner.
        mCaseFilterSpinner = SpinnerUtil.getCustomSpinner(getAct(), "Filter", R.id.case_filter_spinner, false, null);
        mAQuery.id(R.id.tv_advance_search).clicked(this);
        mAQuery.id(R.id.tv_reset).clicked(this);
        mAQuery.id(R.id.btnSave).text("Done").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
    }

    /**
     * Create basic search
     */
    private void createBasicSearchUi() {
        setFilterSpinner();
    }

    /**
     * Create advance search ui
     */
    private void createAdvanceSearchUi() {
        // Clearing first lets reset and toggle rebuild the advanced view without stacking a second
        // copy.
        llAdvanceSearchParent.removeAllViews();
        View advanceSearchView = CaseUtil.getAdvanceSearchView(getActivity());
        llAdvanceSearchParent.addView(advanceSearchView);
    }

    /**
     * Listen in case of date and provider drop down
     */
    private void setSearchDataListener() {
        // The date, reason, provider, dropdown and status events handled by caseSearchBaseListener
        // arrive through this registration with CaseUtil.
        CaseUtil.setCaseSearchDataCallback(caseSearchBaseListener);
    }

    /**
     * Mirrors populateDefaultData field for field; caseFilter is not copied here because the
     * spinner click stores it in the singleton directly.
     */
    private void saveDataIntoModel() {
        CaseListSearchModel.getInstance().fromDate = mFromDate;
        CaseListSearchModel.getInstance().toDate = mToDate;
        CaseListSearchModel.getInstance().reason = mReason;
        CaseListSearchModel.getInstance().mCaseType = mCaseType;
        CaseListSearchModel.getInstance().mCaseStatus = mCaseStatus;
        CaseListSearchModel.getInstance().mRenderingProvider = mRenderingProvider;
        CaseListSearchModel.getInstance().mReferringProvider = mReferringProvider;
    }

    /**
     * When fragment popup again then date or drop down will be default to last selected
     */

    private void populateDefaultData() {
        mFromDate = CaseListSearchModel.getInstance().fromDate;
        mToDate = CaseListSearchModel.getInstance().toDate;
        mReason = CaseListSearchModel.getInstance().reason;
        mCaseType = CaseListSearchModel.getInstance().mCaseType;
        mCaseStatus = CaseListSearchModel.getInstance().mCaseStatus;
        mRenderingProvider = CaseListSearchModel.getInstance().mRenderingProvider;
        mReferringProvider = CaseListSearchModel.getInstance().mReferringProvider;
    }

    /**
     * Clears the selected search data in basic search mode or when a reset is requested
     */

    private void resetForBasic(boolean isReset) {
        // In basic mode every selection first wipes all other criteria, so only one filter is
        // active at a time; in advanced mode criteria accumulate unless isReset forces the wipe.
        if (!CaseListSearchModel.getInstance().isAdvanceSearch || isReset) {
            mFromDate = "";
            mToDate = "";
            mReason = "";
            mCaseType = null;
            mCaseStatus = null;
            mRenderingProvider = null;
            mReferringProvider = null;
        }
    }

    private void setFilterSpinner() {
        // When the filter data is not valid, the spinner gets no adapter and no basic search view
        // is built.
        if (CaseSettingsModel.getInstance().isFilterDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mCaseFilterSpinner, getFilterSpinnerData(), new SpinnerItemClickListener() {
                @Override
                public void onItemClicked(SpinnerItem clickedItem) {
                    CaseSettingsModel.CaseFilter caseFilter = (CaseSettingsModel.CaseFilter) clickedItem.dataItem;
                    if (caseFilter != null) {
                        // Stored in the singleton at once, before Done, so the chosen filter stays
                        // stored even if the user then cancels.
                        CaseListSearchModel.getInstance().caseFilter = caseFilter;
                        llBasicSearchParent.removeAllViews();
                        View basicSearchView = CaseUtil.getSearchView(CaseListSearchFragment.this.getActivity(),caseFilter);
                        if(basicSearchView != null) {
                            llBasicSearchParent.addView(basicSearchView);
                            llBasicSearchParent.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            setBasicSearchDefault();
        }
    }

    private void setBasicSearchDefault() {
        // Stays empty unless a display value is found, so the spinner then shows no selection.
        String value = "";
        CaseSettingsModel.CaseFilter defaultCaseFilter = CaseUtil.getDefaultCaseFilter();
        // On first use no filter is stored, so the default is saved and its value shown only if
        // its key is non-empty; later openings show the filter the user last picked.
        if(CaseListSearchModel.getInstance().caseFilter == null) {
            CaseListSearchModel.getInstance().caseFilter = defaultCaseFilter;
            if(defaultCaseFilter != null && !defaultCaseFilter.key.equalsIgnoreCase("")) {
                value = defaultCaseFilter.value;
            }
        } else {
            value = CaseListSearchModel.getInstance().caseFilter.value;
        }
        SpinnerUtil.setSpinnerDefaultData(mCaseFilterSpinner, value);
        View basicSearchView = CaseUtil.getSearchView(getActivity(),CaseListSearchModel.getInstance().caseFilter);
        llBasicSearchParent.removeAllViews();
        llBasicSearchParent.addView(basicSearchView);
        llBasicSearchParent.setVisibility(View.VISIBLE);
    }

    private ArrayList<SpinnerItem> getFilterSpinnerData() {
        ArrayList<SpinnerItem> filterSpinnerItems = new ArrayList<>();
        // Each CaseFilter becomes one SpinnerItem whose dataItem is the filter itself, which the
        // click listener casts back, and whose "title" entry is the text shown.
        ArrayList<CaseSettingsModel.CaseFilter> caseFilterArrayList = CaseSettingsModel.getInstance().response.data.filterList;
        for(CaseSettingsModel.CaseFilter caseFilter : caseFilterArrayList) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = caseFilter;
            spinnerItem.displayItem.put("title", caseFilter.value);
            filterSpinnerItems.add(spinnerItem);
        }
        return filterSpinnerItems;
    }

    private OnCaseSearchBaseListener caseSearchBaseListener = new OnCaseSearchBaseListener() {
        @Override
        public void onFromDateSelection(String date) {
            // Example in basic mode with mToDate "x": the to date is captured, resetForBasic
            // clears everything, then the from date is set and "x" is restored, so the date pair
            // survives while other criteria are dropped.
            final String toDate = TextUtils.isValidValues(mToDate) ? mToDate : "";
            resetForBasic(false);
            mFromDate = date;
            mToDate = toDate;
        }

        @Override
        public void onToDateSelection(String date) {
            // Same pattern as the from date, keeping a valid from date when the to date changes.
            final String fromDate = TextUtils.isValidValues(mFromDate) ? mFromDate : "";
            resetForBasic(false);
            mToDate = date;
            mFromDate = fromDate;
        }

        @Override
        public void onReasonSearch(String data) {
            // Each remaining handler clears first in basic mode, then sets just its own criterion.
            resetForBasic(false);
            mReason = data;
        }

        @Override
        public void onDropDownSelection(Object data) {
            resetForBasic(false);
            // The dropdown hands over an untyped value that is expected to be a CaseType.
            mCaseType = (CaseType) data;
        }

        @Override
        public void onRenderingProviderSearch(ProviderSearchModel providerSearchModel) {
            resetForBasic(false);
            mRenderingProvider = providerSearchModel;
        }

        @Override
        public void onReferringProviderSearch(ProviderSearchModel providerSearchModel) {
            resetForBasic(false);
            mReferringProvider = providerSearchModel;
        }

        @Override
        public void onCaseStatusSelection(CaseSettingsModel.CaseFilter data) {
            resetForBasic(false);
            mCaseStatus = data;
        }
    };

    /**
     * Update the search view visibility between basic and advance search
     */

    private void updateSearchView() {
        // Builds the layout for the saved mode without clearing anything, unlike
        // toggleSearchViews, so reopening shows the previous criteria.
        if (!CaseListSearchModel.getInstance().isAdvanceSearch) {
            createBasicSearchUi();
            mAQuery.id(R.id.ll_basic_search).visible();
            mAQuery.id(R.id.ll_advance_search).gone();
            mAQuery.id(R.id.sv_advance_search).gone();
            mAQuery.id(R.id.tv_advance_search).text("Advance Search");
        } else {
            createAdvanceSearchUi();
            mAQuery.id(R.id.ll_advance_search).visible();
            mAQuery.id(R.id.sv_advance_search).visible();
            mAQuery.id(R.id.ll_basic_search).gone();
            mAQuery.id(R.id.tv_advance_search).text("Basic Search");
        }
    }

    /**
     * Toggle the search view visibility between basic and advance search
     */
    private void toggleSearchViews() {
        if (CaseListSearchModel.getInstance().isAdvanceSearch) {
            // resetData runs while the flag still names the mode being left, so it rebuilds that
            // mode's view before the new mode's view is created below.
            resetData();
            createBasicSearchUi();
            mAQuery.id(R.id.ll_basic_search).visible();
            mAQuery.id(R.id.ll_advance_search).gone();
            mAQuery.id(R.id.sv_advance_search).gone();
            mAQuery.id(R.id.tv_advance_search).text("Advance Search");
        } else {
            resetData();
            createAdvanceSearchUi();
            mAQuery.id(R.id.ll_advance_search).visible();
            mAQuery.id(R.id.sv_advance_search).visible();
            mAQuery.id(R.id.ll_basic_search).gone();
            mAQuery.id(R.id.tv_advance_search).text("Basic Search");
        }
        // The flag flips only after the new layout is shown, and the singleton's search data is
        // then cleared again so no criteria carry across modes.
        CaseListSearchModel.getInstance().isAdvanceSearch = !CaseListSearchModel.getInstance().isAdvanceSearch;
        CaseListSearchModel.getInstance().resetSearchData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                //checking valid date
                final boolean toDateValid = TextUtils.isValidValues(mToDate);
                final boolean fromDateValid = TextUtils.isValidValues(mFromDate);
                // Example: from date later than to date, both valid, gives the toast and the
                // screen stays open with nothing saved; if either date is empty the check is
                // skipped and saving proceeds.
                if (toDateValid && fromDateValid && TextUtils.isValidValues(mFromDate, mToDate) && DateTimeUtil.isStartDateGreater(mFromDate, mToDate)) {
                    showToast("To date must be greater than From date");
                } else {
                    // Saving happens before the listener fires, so the listener reads the new
                    // criteria from the singleton.
                    saveDataIntoModel();
                    if(mCaseSearchDoneListener != null) {
                        mCaseSearchDoneListener.onSearchDoneEvent();
                    }
                    onCustomBackPress();
                }
                break;
            case R.id.tv_reset:
                // Reset clears the criteria but keeps the current basic or advanced mode.
                resetData();
                break;
            case R.id.tv_advance_search:
                toggleSearchViews();
                break;
            case R.id.btnCancel:
                onCustomBackPress();
                break;
            default:
                break;
        }
    }

    private void resetData() {
        // Clears the singleton's search data, then forces the local fields clear regardless of
        // mode, and rebuilds the current mode's view so it shows no stale selections.
        CaseListSearchModel.getInstance().resetSearchData();
        resetForBasic(true);
        if(CaseListSearchModel.getInstance().isAdvanceSearch) {
            createAdvanceSearchUi();
        } else {
            setBasicSearchDefault();
        }
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        // Passes the bottom button bar's id to the base class keyboard handling.
        handleKeyboard(isVisible, R.id.llBottomButtons);
    }
}
