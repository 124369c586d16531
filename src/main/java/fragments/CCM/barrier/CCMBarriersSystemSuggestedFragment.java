/*
 * Shows the selected patient's system-suggested barriers in a checkable list, lets the user narrow
 * them by keyword and problem, and saves the checked ones in bulk. onViewCreated first fills the
 * list from the shared SystemSuggestedBarriersModel, then initViews wires the filter, clear, info,
 * cancel and save controls. The filter dialog writes its criteria into the
 * SuggestedFilterTempDataModel singleton and calls searchBarrierAPI, whose callback swaps in the
 * search results and rebuilds the title. Because both singletons outlive this fragment, a previous
 * search is shown again when the view is recreated. Checked ids are held in SuggestedCheckBoxUtil,
 * and mSuggestedStatus turns the save button on or off as they change.
 */
package fragments.CCM.barrier;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.goal.models.SuggestedFilterTempDataModel;
import fragments.CCM.problems.models.ProblemData;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CarePlanModel;
import models.GeneralModel;
import models.SystemSuggestedBarriersModel;

import org.evsarix.carecinch.R;

import services.AddSuggestedService;
import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class CCMBarriersSystemSuggestedFragment extends BaseFragment {
    private static String BARRIER_KEY = "barriers";
    /**
     * Bundle key for the wizard flag; newInstance writes it and onCreate reads it back.
     */
    private static final String FROM_WIZARD_KEY = "from_wizard_key";
    private boolean isFromWizard;
    private TextView mTvTopFilterText;
    private ImageView mBtnCrossSearch;
    private ListView mListView;
    private BarriersAdapter mListAdapter;
    private Button mBtnSearchButton;
    /**
     * Object of CCM NetworkService
     */
    private CCMService ccmService;
    /**
     * Shown in the list's empty view only when a search fails or returns no valid data; every
     * other path sets the empty text to "".
     */
    private String NO_RECORD_MSG = "No Record Found";
    private MaterialSpinner mProblemsSpinner;
    /**
     * Problem picked in the filter dialog's spinner, or null when none is picked; searchBarrierAPI
     * reads its ICD code, and the clear button resets it to null.
     */
    private ProblemData mProblemData;
    private String SUGGESTED_BARRIERS = "System Suggested Barriers";
    /**
     * Used by AWVUtil to choose the encounter when saving, and passed on unchanged to
     * AddCCMBarriersFragment.
     */
    private String mNavigationDirection = "";

    /**
     * onCreate calls getArguments() without a null check, so instances need their arguments set,
     * as this factory does; the bundle also lets the values survive the fragment being recreated.
     */
    public static CCMBarriersSystemSuggestedFragment newInstance(boolean isFromWizard, String navDirection) {
        CCMBarriersSystemSuggestedFragment f = new CCMBarriersSystemSuggestedFragment();
        Bundle args = new Bundle();
        args.putBoolean(
                FROM_WIZARD_KEY,
                isFromWizard
        );
        args.putString(
                CCMUtils.DIRECTION_KEY,
                navDirection
        );
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        // mSelectedPatient is taken from the AppData singleton here; it may be null, which
        // searchBarrierAPI checks for but the save click does not.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        isFromWizard = getArguments().getBoolean(FROM_WIZARD_KEY);
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ccm_system_suggested_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text starts blank so no "No Record Found" message appears before any search
        // has run.
        Util.setListViewEmptyViewText(mAQuery, "");
        // Shows the cached full list only if the shared model holds valid data; initViews may then
        // replace it with saved search results.
        if (SystemSuggestedBarriersModel.getInstance().isSysGeneratedBarriersDataValid()) {
            setBarriersAdapter(SystemSuggestedBarriersModel.getInstance().response.data.barriers);
        }
        initViews();
    }

    // Method to create the view and set the related values to them
    private void initViews() {
        mTvTopFilterText = mAQuery.id(R.id.topFilterTextView).getTextView();
        mBtnCrossSearch = mAQuery.id(R.id.filterCrossImageView).getImageView();
        mAQuery.id(R.id.filterImageView).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
        // Clearing undoes a search: it hides the cross, drops the checked ids, restores the full
        // cached list, resets the title to "All", and wipes the saved filter and mProblemData so
        // the next dialog opens empty.
        mBtnCrossSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnCrossSearch.setVisibility(View.GONE);
                SuggestedCheckBoxUtil.clearSuggestedData(mAQuery);
                if (SystemSuggestedBarriersModel.getInstance().isSysGeneratedBarriersDataValid()) {
                    setBarriersAdapter(SystemSuggestedBarriersModel.getInstance().response.data.barriers);
                }
                mTvTopFilterText.setText("All");
                SuggestedFilterTempDataModel.getInstance().onClearData();
                mProblemData = null;
                Util.setListViewEmptyViewText(mAQuery, "");
            }
        });
        // Shows the current filter; the General flag takes precedence over a saved problem, and a
        // missing problem gives an empty name before formatting by getFormatTextNA.
        mAQuery.id(R.id.topFilterLayout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String problemName;
                if (SuggestedFilterTempDataModel.getInstance().isGeneral) {
                    problemName = "General Barriers";
                } else {
                    if (SuggestedFilterTempDataModel.getInstance().problem != null) {
                        problemName = SuggestedFilterTempDataModel.getInstance().problem.name;
                    } else {
                        problemName = "";
                    }
                }
                String msgText = "Keyword: " + TextUtils.getFormatTextNA(SuggestedFilterTempDataModel.getInstance().keyword) + "\n \n";
                String message = msgText + "Problem: " + TextUtils.getFormatTextNA(problemName);
                DialogUtil.showInformationDialog(getActivity(), "", message, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int position) {
                    }
                });
            }
        });
        // A search saved in the filter model is restored here, so returning to this screen keeps
        // the filtered list and title rather than the full list.
        if (SuggestedFilterTempDataModel.getInstance().searched) {
            if (SystemSuggestedBarriersModel.getInstance().isSearchSysGeneratedBarriersDataValid()) {
                setBarriersAdapter(SystemSuggestedBarriersModel.getSearchInstance().response.data.barriers);
            }
            setTitleText();
        }
        mAQuery.id(R.id.btnCancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCustomBackPress();
            }
        });
        // Save starts disabled and is enabled only through mSuggestedStatus.onIdSelected once a
        // barrier is checked.
        mAQuery.id(R.id.btnSave).enabled(false).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddSuggestedService addSuggestedService = new AddSuggestedService(getActivity());
                // CallBack receives this fragment and the method name as a string, so renaming
                // addSuggestedBarrierCallBack would break the response handling.
                addSuggestedService.performAddSuggestedBarriers(mSelectedPatient.pid, AWVUtil.getAWVEncounterBasedOnDirection(mSelectedPatient, mNavigationDirection), new CallBack(CCMBarriersSystemSuggestedFragment.this, "addSuggestedBarrierCallBack"));
            }
        });
    }

    /**
     * Stores the response in the GeneralModel singleton and returns to the previous screen only
     * when the code is "0"; on any other code the screen stays open with no message.
     */
    public void addSuggestedBarrierCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        // Appending "" turns the code into a string, so the check works the same whether the code
        // is a number or text.
        if (((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0"))) {
            Logger.log("Bulk events added successfully");
            onCustomBackPress();
        }
    }


    /**
     * With no patient nothing is requested. icdCode stays "" when the spinner text is empty; when
     * spinner text exists but no ProblemData was picked it becomes "none"; otherwise it is the
     * problem's code. Checked ids are cleared first because the list is about to be replaced.
     */
    private void searchBarrierAPI(String keyword, String selectedProblem) {
        if (mSelectedPatient == null) return;
        String icdCode = "";
        if (!selectedProblem.isEmpty()) {
            icdCode = mProblemData == null ? "none" : mProblemData.icdCode;
        }
        SuggestedCheckBoxUtil.clearSuggestedData(mAQuery);
        ccmService.searchSystemSuggestedBarriers(mSelectedPatient.pid, keyword, icdCode, SystemSuggestedBarriersModel.getSearchInstance(), new CallBack(this, "getSystemSuggestedBarriersCallback"), true);
    }


    /**
     * Called by name through CallBack, which is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public void getSystemSuggestedBarriersCallback(Object sender, Object data) {
        SystemSuggestedBarriersModel.getSearchInstance().setSearchList((SystemSuggestedBarriersModel) data);
        // Results are shown only when the code is "0" and the search model is valid; otherwise
        // select-all is hidden and the empty text shows NO_RECORD_MSG. The title is refreshed in
        // both cases.
        if ((SystemSuggestedBarriersModel.getSearchInstance().response.code + "").equalsIgnoreCase("0") && SystemSuggestedBarriersModel.getSearchInstance().isSearchSysGeneratedBarriersDataValid()) {
            setBarriersAdapter(SystemSuggestedBarriersModel.getSearchInstance().response.data.barriers);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            SuggestedCheckBoxUtil.hideSelectAllCheckBox(mAQuery);
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        }
        setTitleText();
    }

    /**
     * Builds the bar text from the saved filter; for example keyword "pain" with problem "Asthma"
     * gives "pain - Asthma", keyword alone gives "pain", and problem alone gives "Asthma". It also
     * shows the cross so the filter can be cleared.
     */
    private void setTitleText() {
        mBtnCrossSearch.setVisibility(View.VISIBLE);
        String problemName;
        if (SuggestedFilterTempDataModel.getInstance().isGeneral) {
            problemName = "General Barriers";
        } else {
            if (SuggestedFilterTempDataModel.getInstance().problem != null) {
                problemName = SuggestedFilterTempDataModel.getInstance().problem.name;
            } else {
                problemName = "";
            }
        }
        String keyword = "";
        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().keyword)) {
            keyword = SuggestedFilterTempDataModel.getInstance().keyword;
        }
        String problem;
        if (TextUtils.isValidValues(problemName)) {
            if (!keyword.isEmpty()) {
                problem = keyword + " - " + problemName;
            } else {
                problem = problemName;
            }
        } else {
            problem = keyword;
        }
        mTvTopFilterText.setText(problem);
    }

    /**
     * A new adapter is built on each call; the current list is detached first.
     */
    private void setBarriersAdapter(ArrayList<CarePlanModel.CCMBarriers> data) {
        mListView.setAdapter(null);
        mListAdapter = new BarriersAdapter(getActivity(), data);
        mListView.setAdapter(mListAdapter);
    }


    /**
     * Long-pressing a row opens the add screen for that barrier, replacing this fragment and
     * passing the wizard flag and direction through.
     */
    private void onItemClick(CarePlanModel.CCMBarriers data) {
        BaseActivity.replaceFragmentByTag(getActivity(), AddCCMBarriersFragment.newInstance(data, false, isFromWizard, mNavigationDirection));
    }


    @Override
    public void onStart() {
        // Set in onStart so the action bar is titled again each time this fragment becomes
        // visible, including after returning from the add screen.
        super.onStart();
        setActionBarTitle("Barriers", mSelectedPatient, false);
        setTitleBarBelowText(SUGGESTED_BARRIERS);
    }

    /**
     * This class is used to display barriers in listView
     */
    private class BarriersAdapter extends BaseAdapter {
        // The list containing the data
        private ArrayList<CarePlanModel.CCMBarriers> dataList = new ArrayList<>();

        /**
         * Built once from the context; getView uses it for every row that has no recycled view.
         */
        private LayoutInflater mInflater;

        /**
         * Keeps the given list reference, not a copy, so onAllChecked iterates the same barriers
         * that are on screen.
         */
        BarriersAdapter(Context context,
                        ArrayList<CarePlanModel.CCMBarriers> data) {
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = data;
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public CarePlanModel.CCMBarriers getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View holder: child views are looked up once per inflated row and kept in the row's
            // tag for reuse.
            CCMEventsHolder mHolder;
            if (convertView == null) {
                mHolder = new CCMEventsHolder();
                convertView = this.mInflater.inflate(R.layout.ccm_barriers_item, parent, false);
                mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                mHolder.tvAddedDate = (TextView) convertView.findViewById(R.id.tvDate);
                mHolder.flowLayout = FlowLayoutUtil.getFlowLayoutView(convertView);
                mHolder.addCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (CCMEventsHolder) convertView.getTag();
            }
            final CarePlanModel.CCMBarriers data = getItem(position);
            // Invalid titles show as blank instead of being passed to the capitalizer.
            String barrierTitle = TextUtils.isValidValues(data.barrierTitle) ? TextUtils.capitalizeFirstLetterOfEachWord(data.barrierTitle) : "";
            mHolder.tvTitle.setText(barrierTitle);
            FlowLayoutUtil.setHealthConditions(getActivity(), mHolder.flowLayout, data.associatedConditions);
            // The date is hidden first because rows are recycled; otherwise a row without a date
            // would keep the date of the row that used the view before. It is shown only when both
            // created and created_by are present.
            mHolder.tvAddedDate.setVisibility(View.GONE);
            if (TextUtils.isValidValues(data.created) && data.created_by != null) {
                mHolder.tvAddedDate.setVisibility(View.VISIBLE);
                // Converts created from yyyy-MM-dd to MM/dd/yyyy before it is joined with the
                // author.
                String dateNote = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.created);
                mHolder.tvAddedDate.setText(data.created_by + " - " + dateNote);
            }
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Opens the detail screen only when no barrier is checked, so long presses
                    // during a multi-select do not navigate away. Returning false leaves the event
                    // unconsumed.
                    if (SuggestedCheckBoxUtil.selectedIds.isEmpty()) onItemClick(data);
                    return false;
                }
            });
            // Binds the checkbox to this barrier's id and to mSuggestedStatus, and passes the row
            // count along with the id.
            SuggestedCheckBoxUtil.setCheckBoxListener(convertView, data.id, mHolder.addCheckBox, mSuggestedStatus, mAQuery, getCount());
            return convertView;
        }

        private class CCMEventsHolder {
            TextView tvTitle, tvAddedDate;
            FlowLayout flowLayout;
            CheckBox addCheckBox;
        }
    }

    /**
     * Receives selection changes from SuggestedCheckBoxUtil: any selection enables save, and the
     * select-all state adds every listed id before the list is redrawn so each checkbox reflects
     * it.
     */
    private SuggestedCheckBoxUtil.SuggestedIdStatus mSuggestedStatus = new SuggestedCheckBoxUtil.SuggestedIdStatus() {
        @Override
        public void onIdSelected(boolean isSelected) {
            mAQuery.id(R.id.btnSave).enabled(isSelected);
        }

        @Override
        public void onAllChecked(boolean isSelected) {
            if (mListAdapter != null) {
                if (isSelected) {
                    // Only checking adds ids here; when select-all is unchecked the list is just
                    // redrawn.
                    for (CarePlanModel.CCMBarriers barriers : mListAdapter.dataList) {
                        SuggestedCheckBoxUtil.addIdToList(barriers.id);
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Builds the filter dialog. The spinner is a local that shadows the field of the same name,
     * and picking an item writes its ProblemData into mProblemData.
     */
    private void showFilterDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_filter_barrier, null);
        dialogBuilder.setView(dialogView);
        final Dialog dialog = dialogBuilder.create();
        AQuery aQuery = new AQuery(getActivity(), dialogView);
        final EditText mEtSearchGoal = Util.getFloatingLabelInput(aQuery, "Search Barriers", R.id.etSearchGoal, 0, false);
        final MaterialSpinner mProblemsSpinner = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), dialogView, "Problems", R.id.problemsSpinner, false, null);
        SpinnerUtil.setSpinnerAdapter(getActivity(), mProblemsSpinner, CCMUtil.getProblemSpinnerData("General Barriers"), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                mProblemData = (ProblemData) clickedItem.dataItem;
            }
        });
        // Pre-fills the keyword and problem from the saved filter so the dialog reopens with the
        // last criteria.
        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().keyword))
            mEtSearchGoal.setText(SuggestedFilterTempDataModel.getInstance().keyword);
        if (SuggestedFilterTempDataModel.getInstance().problem != null) {
            mProblemData = SuggestedFilterTempDataModel.getInstance().problem;
            // A saved problem shows as "icdCode - destination"; without one, the spinner shows
            // "General Barriers" if that was the saved choice, or else stays empty.
            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, mProblemData.icdCode + " - " + mProblemData.destination);
        } else {
            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, SuggestedFilterTempDataModel.getInstance().isGeneral ? "General Barriers" : "");
        }
        //Buttons
        Button btnCancel = aQuery.id(R.id.btnCancel).getButton();
        Button btnSearch = aQuery.id(R.id.btnSave).getButton();
        btnSearch.setText("Search");
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String searchQuery = mEtSearchGoal.getText().toString();
                String selectedProblem = mProblemsSpinner.getText().toString();
                // At least one of keyword or problem text is required; with both empty only a
                // toast is shown and the dialog stays open.
                if (!searchQuery.isEmpty() || !selectedProblem.isEmpty()) {
                    // The model is wiped before new values are set, so an isGeneral from an
                    // earlier search does not carry over.
                    SuggestedFilterTempDataModel.getInstance().onClearData();
                    SuggestedFilterTempDataModel.getInstance().problem = mProblemData;
                    SuggestedFilterTempDataModel.getInstance().searched = true;
                    SuggestedFilterTempDataModel.getInstance().keyword = mEtSearchGoal.getText().toString();
                    // General is detected from the spinner's text rather than from mProblemData,
                    // so any text containing "General Barriers" sets the flag.
                    if (mProblemsSpinner.getText().toString().contains("General Barriers")) {
                        SuggestedFilterTempDataModel.getInstance().isGeneral = true;
                    }
                    searchBarrierAPI(mEtSearchGoal.getText().toString(), mProblemsSpinner.getText().toString());
                    dialog.dismiss();
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "No search criteria selected");
                }
            }
        });
        // The dialog is shown through DialogUtil only after all of its listeners are attached.
        DialogUtil.show(dialog, getActivity());
    }

}
