/*
 * Shows the system-suggested interventions for the selected patient as a checkable list, which the
 * user can filter by keyword, problem and type, and from which they can save checked items or
 * long-press one to open it. When the view is created, the list is filled from the cached default
 * guideline data. If the filter singleton says a search was already run, the cached search results
 * and the top filter label are shown instead. The filter dialog writes its criteria into
 * SuggestedFilterTempDataModel and then calls the search service, whose callback swaps in a new
 * adapter. Checked ids are kept in SuggestedCheckBoxUtil's static selection, which the rows, the
 * select-all box and the save button share through mSuggestedStatus.
 */
package fragments.CCM.Interventions.otherInterventions;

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
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.SuggestedFilterTempDataModel;
import fragments.CCM.problems.models.ProblemData;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.AddSuggestedService;
import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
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

public class CCMInterventionsSystemSuggestedFragment extends BaseFragment {

    /**
     * Bundle key for the wizard flag; newInstance writes it and onCreate reads it back.
     */
    private static final String FROM_WIZARD_KEY = "from_wizard_key";
    /**
     * Not used for anything on this screen except being passed on to AddOtherInterventionFragment
     * when a row is opened.
     */
    private boolean isFromWizard;
    private ListView mListView;
    private ListAdapter mListAdapter;
    private CCMService ccmService;
    private ImageView mBtnCrossSearch;
    private TextView mTvTopFilterText;
    /**
     * Problem chosen in the filter dialog, or restored from the stored filter; it is null after
     * the filter is cleared, and searchGuidelineAPI reads its icdCode.
     */
    private ProblemData mProblemData;
    private Button mBtnSearchButton;
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private MaterialSpinner mProblemsSpinner;
    /**
     * Starts as an empty string, but onCreate overwrites it with the argument value when arguments
     * exist.
     */
    private String mNavigationDirection="";
    /**
     * Empty-list text shown when a search fails or returns no valid data; every other path sets an
     * empty string.
     */
    private String NO_RECORD_MSG = "No Record Found";

    private static String INTERVENTIONS_KEY = "interventions";
    private String SUGGESTED_INTERVENTIONS = "System Suggested Interventions";

    /**
     * Receives selection events from SuggestedCheckBoxUtil. onIdSelected sets the save button's
     * enabled state to exactly the boolean it is given. onAllChecked(true) adds the id of every
     * row in the current adapter to the shared selection. Both true and false then redraw the rows
     * so each checkbox is bound again against the selection.
     */
    private SuggestedCheckBoxUtil.SuggestedIdStatus mSuggestedStatus = new SuggestedCheckBoxUtil.SuggestedIdStatus() {
        @Override
        public void onIdSelected(boolean isAllUnselected) {
            mAQuery.id(R.id.btnSave).enabled(isAllUnselected);
        }

        @Override
        public void onAllChecked(boolean isChecked) {
            if (mListAdapter != null) {
                if (isChecked) {
                    for (CCMOtherIntervention dataItem : mListAdapter.dataList) {
                        SuggestedCheckBoxUtil.addIdToList(dataItem.id);
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Packs the wizard flag, the goal and the navigation direction into arguments so they survive
     * fragment recreation; onCreate unpacks them.
     */
    public static CCMInterventionsSystemSuggestedFragment newInstance(boolean isFromWizard, CCMGoalsModel.CCMGoal selectedGoal,
                                                                      String navigationDirection) {
        CCMInterventionsSystemSuggestedFragment fragment = new CCMInterventionsSystemSuggestedFragment();
        Bundle args = new Bundle();
        args.putBoolean(FROM_WIZARD_KEY, isFromWizard);
        args.putSerializable(GoalUtil.GOAL_PASS_KEY, selectedGoal);
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        // The patient comes from the app-wide singleton; both the search and the save use its pid.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // If the fragment was built without newInstance, the fields keep their defaults:
        // isFromWizard false, goal null and direction "".
        if (getArguments() != null) {
            isFromWizard = getArguments().getBoolean(FROM_WIZARD_KEY);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GoalUtil.GOAL_PASS_KEY);
            mNavigationDirection=getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subtitle that onStart sets, so it does not stay visible on the next screen.
        hideTitleBarBelowTv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(org.evsarix.carecinch.R.layout.ccm_system_suggested_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The empty text starts blank so that "No Record Found" cannot appear before any search
        // has run.
        mListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // This must run after mListView is assigned, because setGuidelineAdapter uses it. It runs
        // before initViews so that a remembered search there can replace the default list.
        setSuggestedGuidelineAdapter();
        initViews();
    }

    /**
     * The list is only filled when the cached default data is valid; otherwise the list view keeps
     * its current adapter, which is none on first creation.
     */
    private void setSuggestedGuidelineAdapter() {
        if (SystemSuggestedGuidelineModel.getInstance().isSysGeneratedDataValid()) {
            setGuidelineAdapter(SystemSuggestedGuidelineModel.getInstance().response.interventions);
        }
    }

    private void initViews() {
        mTvTopFilterText = mAQuery.id(R.id.topFilterTextView).getTextView();
        mBtnCrossSearch = mAQuery.id(R.id.filterCrossImageView).getImageView();
        mAQuery.id(R.id.filterImageView).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        mBtnCrossSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter hides the cross and drops all checked ids, then restores the
                // default list. It also resets the label to "All", wipes the stored criteria and
                // the chosen problem, and blanks the empty text.
                mBtnCrossSearch.setVisibility(View.GONE);

                SuggestedCheckBoxUtil.clearSuggestedData(mAQuery);
                setSuggestedGuidelineAdapter();
                mTvTopFilterText.setText("All");
                SuggestedFilterTempDataModel.getInstance().onClearData();
                mProblemData = null;
                Util.setListViewEmptyViewText(mAQuery, "");
            }
        });

        mAQuery.id(R.id.topFilterLayout).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The General flag takes precedence over a stored problem. With neither set, the
                // problem detail is an empty string, and TextUtils formats it for display.
                String problemDetail = SuggestedFilterTempDataModel.getInstance().isGeneral ? "General Interventions" : SuggestedFilterTempDataModel.getInstance().problem != null
                        ? SuggestedFilterTempDataModel.getInstance().problem.name : "";
                String keywordMsg = "Keyword: " + TextUtils.getFormatTextNA(SuggestedFilterTempDataModel.getInstance().keyword);
                String displayMsg = keywordMsg + "\n \n" + "Problem: " + TextUtils.getFormatTextNA(problemDetail);
                DialogUtil.showInformationDialog(getActivity(), "", displayMsg, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int clickPosition) {
                    }
                });
            }
        });

        // The filter model is a singleton, so its searched flag outlives this view. Coming back to
        // the screen therefore shows the last search results and label rather than the default
        // list.
        if (SuggestedFilterTempDataModel.getInstance().searched) {
            if (SystemSuggestedGuidelineModel.getInstance().isSearchSysGeneratedDataValid()) {
                setGuidelineAdapter(SystemSuggestedGuidelineModel.getSearchInstance().response.interventions);
            }
            setTitleText();
        }

        mAQuery.id(R.id.btnCancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomBackPress();
            }
        });

        // Save starts disabled and is only enabled through mSuggestedStatus.onIdSelected once the
        // checkbox utility reports a selection.
        mAQuery.id(R.id.btnSave).enabled(false).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AWV flag is true only when the direction matches the AWV wizard constant,
                // ignoring case. The encounter is picked by AWVUtil from the same direction.
                boolean isAPICallForAWV = mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD);
                new AddSuggestedService(getActivity()).performSuggestedOtherIntervention(mSelectedPatient.pid,
                        isAPICallForAWV, AWVUtil.getAWVEncounterBasedOnDirection(mSelectedPatient, mNavigationDirection),
                        new CallBack(CCMInterventionsSystemSuggestedFragment.this, "addOtherSuggestedCallBack"));
            }
        });

    }

    /**
     * The response is copied into the GeneralModel singleton. Its code is turned into a string
     * before the comparison with "0", so the check works the same for a numeric code or a text
     * code. Any other code leaves the user on this screen with nothing shown.
     */
    public void addOtherSuggestedCallBack(Object sender, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            Logger.log("Other intervention added successfully");
            onCustomBackPress();
        }
    }

    private void searchGuidelineAPI(String keyWord, String problem, String goalType) {
        if (mSelectedPatient != null) {
            // Derives the icd code. If the problem text is empty, it is "". If there is text but
            // no ProblemData was chosen, it is "none". Otherwise it is the chosen problem's
            // icdCode, e.g. text "X - Y" with icdCode "X" gives "X".
            String icdCode = !problem.isEmpty() ? mProblemData == null ? "none" : mProblemData.icdCode : "";
            // Clears the checked ids before the results replace the list, so ids from the old rows
            // are not carried into the new ones.
            SuggestedCheckBoxUtil.clearSuggestedData(mAQuery);
            ccmService.searchSystemSuggestedGuidelines(mSelectedPatient.pid, keyWord, goalType, icdCode, SystemSuggestedGuidelineModel.getSearchInstance(),
                    new CallBack(this, "getSystemSuggestedGuidelineCallback"), true);
        }
    }

    public void getSystemSuggestedGuidelineCallback(Object sender, Object response) {
        // Search results go into the separate search instance, which leaves the default cache
        // untouched for when the cross button restores it.
        SystemSuggestedGuidelineModel.getSearchInstance().setSearchList((SystemSuggestedGuidelineModel) response);
        // Rows are shown only when the code is "0" and the search data passes its validity check.
        // Otherwise select-all is hidden and the no-record text is set.
        if ((SystemSuggestedGuidelineModel.getSearchInstance().response.code + "").equalsIgnoreCase("0") && SystemSuggestedGuidelineModel.getSearchInstance().isSearchSysGeneratedDataValid()) {
            setGuidelineAdapter(SystemSuggestedGuidelineModel.getSearchInstance().response.interventions);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            SuggestedCheckBoxUtil.hideSelectAllCheckBox(mAQuery);
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        }
        // The label and the cross are updated whether or not the search succeeded.
        setTitleText();
    }

    /**
     * Joins keyword, type and problem with " - ", skipping any that are not valid values. For
     * example, keyword "walk", type "Activity" and the General flag give "walk - Activity -
     * General Interventions", while only a problem named "Asthma" gives "Asthma". The cross is
     * shown so the filter can be cleared.
     */
    private void setTitleText() {
        mBtnCrossSearch.setVisibility(View.VISIBLE);
        String problemName = SuggestedFilterTempDataModel.getInstance().isGeneral ? "General Interventions" : SuggestedFilterTempDataModel.getInstance().problem != null ? SuggestedFilterTempDataModel.getInstance().problem.name : "";
        String finalText = "";
        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().keyword)) {
            finalText = SuggestedFilterTempDataModel.getInstance().keyword;
        }
        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().goalType)) {
            if (finalText.isEmpty()) {
                finalText = SuggestedFilterTempDataModel.getInstance().goalType;
            } else {
                finalText = finalText + " - " + SuggestedFilterTempDataModel.getInstance().goalType;
            }
        }

        if (TextUtils.isValidValues(problemName)) {
            if (!finalText.isEmpty()) {
                finalText = finalText + " - " + problemName;
            } else {
                finalText = problemName;
            }
        }
        mTvTopFilterText.setText(finalText);
    }

    /**
     * Builds a new adapter for every list, wrapping the given list itself rather than a copy, and
     * detaches the old adapter first.
     */
    private void setGuidelineAdapter(ArrayList<CCMOtherIntervention> list) {
        mListView.setAdapter(null);
        mListAdapter = new ListAdapter(getActivity(), list);
        mListView.setAdapter(mListAdapter);
    }

    private void onItemClick(CCMOtherIntervention intervention) {
        // This blanks the id on the same object the adapter holds, so that row is bound with an
        // empty id if it is drawn again.
        intervention.id = "";
        BaseActivity.replaceFragmentByTag(getActivity(), AddOtherInterventionFragment.newInstance(intervention, mSelectedGoal, false, isFromWizard, mNavigationDirection));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The titles are set here on each start and cleared in onDestroyView.
        setActionBarTitle(CCMUtils.GUIDELINE, mSelectedPatient, false);
        setTitleBarBelowText(SUGGESTED_INTERVENTIONS);
    }

    /**
     * Returns one spinner item per meta goal type, each showing its title under the "title" key.
     * The list is empty when the meta data is not valid.
     */
    public static ArrayList<SpinnerItem> getGoalTypeValues() {
        ArrayList<SpinnerItem> list = new ArrayList<SpinnerItem>();
        if (CCMMetaModel.getInstance().isValidGoalType()) {
            for (MetaIdTitle data : CCMMetaModel.getInstance().response.data.goals.types) {
                SpinnerItem item = new SpinnerItem();
                item.dataItem = data;
                item.displayItem.put("title", data.title);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Builds a new dialog each time it is opened and pre-fills it from the stored filter criteria.
     */
    private void showFilterDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_guideline, null);
        alert.setView(layout);
        final Dialog dialog = alert.create();
        final AQuery mDialogAQuery = new AQuery(getActivity(), layout);

        final EditText mEtSearchGoal = Util.getFloatingLabelInput(mDialogAQuery, "Search Intervention", R.id.etSearchGoal, 0, false);
        final MaterialSpinner mProblemsSpinner = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), layout,
                "Problems", R.id.problemsSpinner, false, null);
        // Picking a problem assigns mProblemData right away, so the choice stays even if the
        // dialog is then cancelled.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mProblemsSpinner, CCMUtil.getProblemSpinnerData("General Interventions"), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                mProblemData = (ProblemData) item.dataItem;
            }
        });

        final MaterialSpinner mSpGoalType = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), layout,
                "Type", R.id.spinnerGoalType, false, null);
        // Picking a type has no listener action; the type is read from the spinner text when
        // Search is pressed.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpGoalType, getGoalTypeValues(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
            }
        });

        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().keyword)) {
            mEtSearchGoal.setText(SuggestedFilterTempDataModel.getInstance().keyword);
        }
        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().goalType)) {
            SpinnerUtil.setSpinnerDefaultData(mSpGoalType, SuggestedFilterTempDataModel.getInstance().goalType);
        } else {
            SpinnerUtil.setSpinnerDefaultData(mSpGoalType, "");
        }
        // A stored problem is shown as its icdCode followed by " - " and its destination.
        // Otherwise the spinner shows "General Interventions" if the General flag is set, or is
        // blank.
        if (SuggestedFilterTempDataModel.getInstance().problem != null) {
            mProblemData = SuggestedFilterTempDataModel.getInstance().problem;
            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, mProblemData.icdCode + " - " + mProblemData.destination);
        } else {
            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, SuggestedFilterTempDataModel.getInstance().isGeneral ? "General Interventions" : "");
        }

        Button mBtnActionCancel = mDialogAQuery.id(R.id.btnCancel).getButton();
        Button mBtnActionSave = mDialogAQuery.id(R.id.btnSave).getButton();
        mBtnActionSave.setText("Search");

        mBtnActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mBtnActionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String keyDataString = mEtSearchGoal.getText().toString();
                final String problemsDataString = mProblemsSpinner.getText().toString();
                final String goalTypeDataString = mSpGoalType.getText().toString();

                // At least one of keyword, problem or type must be filled before a search runs.
                if (keyDataString.isEmpty() && problemsDataString.isEmpty() && goalTypeDataString.isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "No search criteria selected");
                    return;
                }

                // The old criteria are cleared before the new ones are stored. isGeneral is set
                // only here, and only when the problem text contains "General Interventions".
                SuggestedFilterTempDataModel.getInstance().onClearData();
                SuggestedFilterTempDataModel.getInstance().problem = mProblemData;
                SuggestedFilterTempDataModel.getInstance().goalType = mSpGoalType.getText().toString();
                SuggestedFilterTempDataModel.getInstance().searched = true;
                SuggestedFilterTempDataModel.getInstance().keyword = mEtSearchGoal.getText().toString();

                if (mProblemsSpinner.getText().toString().contains("General Interventions")) {
                    SuggestedFilterTempDataModel.getInstance().isGeneral = true;
                }
                // The raw spinner text is passed along as the problem; searchGuidelineAPI only
                // checks whether it is empty and takes the actual code from mProblemData.
                searchGuidelineAPI(mEtSearchGoal.getText().toString(), mProblemsSpinner.getText().toString(),
                        mSpGoalType.getText().toString());
                dialog.dismiss();
            }
        });

        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Adapter over the list it is given; getCount and getItem read that list directly, and
     * onAllChecked walks it.
     */
    public class ListAdapter extends BaseAdapter {

        private ArrayList<CCMOtherIntervention> dataList = new ArrayList();
        private LayoutInflater mInflater;

        public ListAdapter(Context context, ArrayList<CCMOtherIntervention> listSuggestedGuideline) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = listSuggestedGuideline;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CCMOtherIntervention getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        /**
         * Holds a row's views so that recycled rows skip the findViewById lookups.
         */
        private class CCMGuidelineHolder {
            TextView tvTitle;
            FlowLayout flowLayout;
            CheckBox addCheckBox;
        }

        @Override
        public View getView(final int pos, View r, ViewGroup parent) {
            final CCMGuidelineHolder ccmInterventionHolder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (r == null) {
                ccmInterventionHolder = new CCMGuidelineHolder();
                r = mInflater.inflate(org.evsarix.carecinch.R.layout.ccm_suggested_guideline_item, parent, false);
                ccmInterventionHolder.tvTitle = (TextView) r.findViewById(R.id.tvTitle);
                ccmInterventionHolder.flowLayout = FlowLayoutUtil.getFlowLayoutView(r);
                ccmInterventionHolder.addCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(r);
                r.setTag(ccmInterventionHolder);
            } else {
                ccmInterventionHolder = (CCMGuidelineHolder) r.getTag();
            }

            final CCMOtherIntervention dataItem = getItem(pos);
            // The title is the details followed by the type in parentheses, each passed through
            // getFirstLetterCapital. It is empty when the details are not a valid value, even if a
            // type exists.
            String typeAndDetail = TextUtils.isValidValues(dataItem.details) ? Util.getFirstLetterCapital(dataItem.details) + " (" +
                    Util.getFirstLetterCapital(dataItem.type) + ")" : "";
            ccmInterventionHolder.tvTitle.setText(typeAndDetail);
            FlowLayoutUtil.setHealthConditions(getActivity(), ccmInterventionHolder.flowLayout, dataItem.healthData);
            // Long press opens the item for editing only while nothing is checked
            r.setOnLongClickListener(clickView -> {
                if (SuggestedCheckBoxUtil.selectedIds.isEmpty()) {
                    onItemClick(dataItem);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            });

            // Because rows are recycled, the checkbox is bound again on every call with this row's
            // id. The total count is passed so the utility can compare the selection with the
            // whole list.
            SuggestedCheckBoxUtil.setCheckBoxListener(r, dataItem.id, ccmInterventionHolder.addCheckBox,
                    mSuggestedStatus, mAQuery, getCount());
            return r;
        }
    }

}
