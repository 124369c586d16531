/*
 * Lets the user set filters for the encounter list, in either a basic mode (a "find by" spinner
 * whose choice builds one search view) or an advanced mode (one combined view from EncounterUtil).
 * The fragment keeps a working copy of the filter values in its fields. populateDefaultData loads
 * them from the EncounterListSearchModel singleton, callbacks registered with EncounterUtil update
 * them while the user edits, and saveDataIntoModel writes them back only when Done passes date
 * validation. The singleton's isAdvanceSearch flag decides which mode is built and how selections
 * reset one another.
 */
package fragments.encounter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.encounter.listeners.OnEncounterSearchBaseListener;
import fragments.encounter.models.EncFindBy;
import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.PatientsCase;
import fragments.encounter.models.VisitReason;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Cancel discards the working values, and Done copies them into the shared model and notifies the
 * listener.
 */
public class EncounterListSearchFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llBasicSearchParent;
    private LinearLayout llAdvanceSearchParent;
    private MaterialSpinner mCaseFilterSpinner;
    private EncTemplate mEncTemplate;
    private EncType mEncType;
    private AutoCompleteTextView mReasonAutoCompleteTv;
    private ProviderSearchModel mProvider;
    private PatientsCase mCaseType;
    private EditText mFromEdtText;
    private EditText mToEditText;

    /**
     * Passed to EncounterUtil when building search views and resetting model data, and used to
     * hide the mode toggle for past encounters.
     */
    private String mNavigationDirection;

    /**
     * Mode toggle labels used by updateSearchView; toggleSearchViews uses string resources
     * instead.
     */
    private final String BASIC_SEARCH = "Basic Search";
    private final String ADVANCE_SEARCH = "Advance Search";
    private String mFromDate = "";
    private String mToDate = "";
    /**
     * Held only in this field and not in the arguments, so it is null on a recreated instance;
     * onClick checks for null before calling it.
     */
    private CaseSearchDoneListener mCaseSearchDoneListener;


    /**
     * The direction travels in the arguments and is read back in onCreate, while the listener is
     * assigned directly.
     */
    public static EncounterListSearchFragment getInstance(String dir, CaseSearchDoneListener searchDoneListener) {
        EncounterListSearchFragment myFragment = new EncounterListSearchFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", dir);
        myFragment.setArguments(args);
        myFragment.mCaseSearchDoneListener = searchDoneListener;
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frament_encounter_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // EncounterUtil hands over the date EditTexts it builds, and the cross listener clears one
        // filter when its chip is removed.
        EncounterUtil.setFieldListener(new OnDateFieldListener() {
            @Override
            public void fromField(EditText editText) {
                mFromEdtText = editText;
            }

            @Override
            public void toField(EditText editText) {
                mToEditText = editText;
            }
        });
        EncounterUtil.setFilterCrossListener(new OnCrossFilterListener() {
            @Override
            public void setEncType() {
                mEncType = null;
            }

            @Override
            public void setCase() {
                mCaseType = null;
            }

            @Override
            public void setTemplate() {
                mEncTemplate = null;
            }
        });
        // Order matters: values load first, initViews then sets the containers and spinner that
        // updateSearchView fills, and only after that are the selection callbacks registered.
        populateDefaultData();
        initViews();
        updateSearchView();
        setSearchDataListener();
        mAQuery.id(R.id.tv_advance_search).visibility(
                EncounterUtil.isFromPastEncounter(
                        mNavigationDirection) ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the last saved filter so reopening the screen shows it; reason is not copied because
     * saveDataIntoModel reads it from the text view.
     */
    private void populateDefaultData() {
        mFromDate = EncounterListSearchModel.getInstance().fromDate;
        mToDate = EncounterListSearchModel.getInstance().toDate;
        mCaseType = EncounterListSearchModel.getInstance().caseType;
        mProvider = EncounterListSearchModel.getInstance().mSearchedProvider;
        mEncTemplate = EncounterListSearchModel.getInstance().encTemplate;
        mEncType = EncounterListSearchModel.getInstance().encType;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Filter Encounter");
    }

    private void initViews() {
        llBasicSearchParent = (LinearLayout) mAQuery.id(R.id.ll_search_parent).getView();
        llAdvanceSearchParent = (LinearLayout) mAQuery.id(R.id.ll_advance_search).getView();

        // Only creates the spinner; setFilterSpinner later attaches its data and selection
        // handler.
        mCaseFilterSpinner = SpinnerUtil.getCustomSpinner(getAct(), "Filter", R.id.case_filter_spinner,
                false, null);

        mAQuery.id(R.id.tv_advance_search).clicked(this);
        mAQuery.id(R.id.btnSave).text("Done").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.tv_reset).clicked(this);
    }

    /**
     * With clear set, resetData empties both the model and the working fields before the spinner
     * and its search view are rebuilt.
     */
    private void createBasicSearchUi(boolean clear) {
        if (clear) {
            resetData();
        }

        setFilterSpinner();
    }

    /**
     * The container is emptied first so repeated calls never stack a second advanced view.
     */
    private void createAdvanceSearchUi(boolean clear) {
        if (clear) {
            resetData();
        }
        llAdvanceSearchParent.removeAllViews();
        View view = EncounterUtil.getAdvanceSearchView(getActivity(), mNavigationDirection);
        llAdvanceSearchParent.addView(view);
    }

    private void setSearchDataListener() {
        EncounterUtil.setCaseSearchDataCallback(encounterSearchBaseListener);
        // Stores the reason field EncounterUtil builds, so saveDataIntoModel can read the reason
        // text at save time.
        EncounterUtil.setReasonViewListener(autoCompleteTextView -> mReasonAutoCompleteTv = autoCompleteTextView);
    }

    /**
     * In basic mode each selection first clears all working values, so only one criterion stays
     * active; in advanced mode resetForBasic does nothing and selections add up.
     */
    private final OnEncounterSearchBaseListener encounterSearchBaseListener = new OnEncounterSearchBaseListener() {
        @Override
        public void onFromDateSelection(String date) {
            // The other date is saved before the reset and restored after it, so the two dates
            // form one criterion. For example, with to set to "T", choosing from "F" clears
            // everything and leaves from "F" and to "T".
            String tmp = TextUtils.isValidValues(mToDate) ? mToDate : "";
            resetForBasic(false);
            mFromDate = date;
            mToDate = tmp;

        }

        @Override
        public void onToDateSelection(String date) {
            String tmp = TextUtils.isValidValues(mFromDate) ? mFromDate : "";
            resetForBasic(false);
            mToDate = date;
            mFromDate = tmp;
        }

        // Only clears the other criteria; the reason text itself is read from
        // mReasonAutoCompleteTv in saveDataIntoModel.
        @Override
        public void onReasonSearch(VisitReason reason) {
            resetForBasic(false);
        }

        @Override
        public void onCaseTypeSelection(PatientsCase caseType) {
            resetForBasic(false);
            mCaseType = caseType;
        }

        @Override
        public void onProviderSearch(ProviderSearchModel provider) {
            resetForBasic(false);
            mProvider = provider;
        }

        @Override
        public void onTemplateSelection(EncTemplate template) {
            resetForBasic(false);
            mEncTemplate = template;
        }

        @Override
        public void onEncTypeSelection(EncType encType) {
            resetForBasic(false);
            mEncType = encType;
        }
    };


    private void setFilterSpinner() {

        // With no valid find-by list from settings, the spinner gets no data and no basic search
        // view is built.
        if (!EncounterSettingsModel.getInstance().isFindByValid()) return;

        SpinnerUtil.setSpinnerAdapter(getActivity(), mCaseFilterSpinner,
                SpinnerUtil.getSpinnerData(EncounterSettingsModel.getInstance().response.data.findBy), item -> {
            // Picking an option records it as the model's filter and replaces the basic
            // container's content with that option's search view.
            EncFindBy findBy = (EncFindBy) item.dataItem;
            if (findBy != null) {
                EncounterListSearchModel.getInstance().encounterFilter = (findBy);
                llBasicSearchParent.removeAllViews();
                View searchView = EncounterUtil.getSearchView(getActivity(), findBy, mNavigationDirection);
                if (searchView != null) {
                    llBasicSearchParent.addView(searchView);
                    llBasicSearchParent.setVisibility(View.VISIBLE);
                }
            }
        });

        // Selects the saved filter and builds its view, so a returning user sees the previous
        // find-by choice without touching the spinner.
        SpinnerUtil.setSpinnerDefaultData(mCaseFilterSpinner, EncounterListSearchModel.getInstance().getEncFilter());
        View searchView = EncounterUtil.getSearchView(getActivity(), EncounterListSearchModel.getInstance().encounterFilter, mNavigationDirection);
        if (searchView != null) {
            llBasicSearchParent.removeAllViews();
            llBasicSearchParent.addView(searchView);
            llBasicSearchParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the mode already stored in the model without clearing anything, unlike
     * toggleSearchViews.
     */
    private void updateSearchView() {
        if (!EncounterListSearchModel.getInstance().isAdvanceSearch) {
            createBasicSearchUi(false);
            showView(mAQuery, R.id.ll_basic_search);
            goneView(mAQuery, R.id.ll_advance_search, R.id.sv_advance_search);
            mAQuery.id(R.id.tv_advance_search).text(ADVANCE_SEARCH);
        } else {
            createAdvanceSearchUi(false);
            showView(mAQuery, R.id.ll_advance_search, R.id.sv_advance_search);
            goneView(mAQuery, R.id.ll_basic_search);
            mAQuery.id(R.id.tv_advance_search).text(BASIC_SEARCH);
        }
    }

    /**
     * The opposite mode is built with clear set, and the flag is flipped only after that, followed
     * by another reset of the model's search data for this direction.
     */
    private void toggleSearchViews() {
        if (EncounterListSearchModel.getInstance().isAdvanceSearch) {
            createBasicSearchUi(true);
            showView(mAQuery, R.id.ll_basic_search);
            goneView(mAQuery, R.id.ll_advance_search, R.id.sv_advance_search);
            mAQuery.id(R.id.tv_advance_search).text(
                    getString(R.string.advance_search));

        } else {
            createAdvanceSearchUi(true);
            showView(mAQuery, R.id.ll_advance_search, R.id.sv_advance_search);
            goneView(mAQuery, R.id.ll_basic_search);
            mAQuery.id(R.id.tv_advance_search).text(getString(R.string.basic_search));
        }
        EncounterListSearchModel.getInstance().isAdvanceSearch = !EncounterListSearchModel.getInstance().isAdvanceSearch;
        EncounterListSearchModel.getInstance().resetSearchData(mNavigationDirection);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                EncounterUtil.removeSearchCallBack();
                onCustomBackPress();
                break;
            case R.id.btnSave:
                // Blocks saving only when both dates are present and from is later than to. A
                // single date or no dates passes.
                if (TextUtils.isValidValues(mToDate) && TextUtils.isValidValues(mFromDate) &&
                        TextUtils.isValidValues(mFromDate, mToDate) && DateTimeUtil.isStartDateGreater(mFromDate, mToDate)) {
                    showToast("To date must be greater than From date");
                } else {
                    saveDataIntoModel();
                    if (mCaseSearchDoneListener != null) {
                        mCaseSearchDoneListener.onSearchDoneEvent();
                    }
                    // Callbacks are removed on both exits so EncounterUtil stops calling into this
                    // fragment after it leaves.
                    EncounterUtil.removeSearchCallBack();
                    onCustomBackPress();
                }

                break;
            case R.id.tv_advance_search:
                toggleSearchViews();
                break;
            case R.id.tv_reset:
                resetData();
                break;
        }
    }

    private void saveDataIntoModel() {
        EncounterListSearchModel.getInstance().fromDate = mFromDate;
        EncounterListSearchModel.getInstance().toDate = mToDate;
        EncounterListSearchModel.getInstance().reason = TextUtils.getFieldText(mReasonAutoCompleteTv);
        EncounterListSearchModel.getInstance().caseType = mCaseType;
        EncounterListSearchModel.getInstance().mSearchedProvider = mProvider;
        // A template is saved only with an encounter type. For example, template chosen but type
        // cleared saves template as null.
        EncounterListSearchModel.getInstance().encTemplate = mEncType != null ? mEncTemplate : null;
        EncounterListSearchModel.getInstance().encType = mEncType;
    }


    /**
     * Clears the working values in basic mode, or in either mode when forceReset is true, as
     * resetData passes.
     */
    private void resetForBasic(boolean forceReset) {
        if (!EncounterListSearchModel.getInstance().isAdvanceSearch || forceReset) {
            mFromDate = "";
            mToDate = "";
            mCaseType = null;
            mProvider = null;
            mEncTemplate = null;
            mEncType = null;
        }
    }

    @Override
    public void showHideKeyboard(boolean b) {
        handleKeyboard(b, R.id.llBottomButtons);
    }

    /**
     * Clears the model and, through the forced reset, every working value, then clears the view
     * for the current mode: basic restores the default spinner choice and hides the empty
     * container, advanced swaps in a cleared advanced view.
     */
    private void resetData() {
        EncounterListSearchModel.getInstance().resetSearchData(mNavigationDirection);
        resetForBasic(true);

        if (!EncounterListSearchModel.getInstance().isAdvanceSearch) {
            SpinnerUtil.setSpinnerDefaultData(mCaseFilterSpinner, EncounterListSearchModel.getInstance().getEncFilter());
            if (llBasicSearchParent != null) {
                llBasicSearchParent.removeAllViews();
                llBasicSearchParent.setVisibility(View.GONE);
            }
        } else {
            llAdvanceSearchParent.removeAllViews();
            View view = EncounterUtil.getAdvanceSearchClrView(getActivity(), mNavigationDirection);
            llAdvanceSearchParent.addView(view);
        }
    }

    /**
     * Callbacks EncounterUtil uses to hand over the from and to date fields it creates.
     */
    public interface OnDateFieldListener {
        void fromField(EditText editText);

        void toField(EditText editText);
    }

    /**
     * Called by EncounterUtil when a single filter is removed, so only that working value is set
     * to null.
     */
    public interface OnCrossFilterListener {
        void setEncType();

        void setCase();

        void setTemplate();
    }
}
