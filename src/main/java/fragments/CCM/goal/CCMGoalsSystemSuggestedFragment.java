/*
 * Lists system-suggested care goals for the selected patient and lets the user filter them, open
 * one, or save a checked set. The starting list comes from the fragment arguments, and the filter
 * dialog replaces it with the results of a service search. Filter criteria live in the shared
 * SuggestedGoalTempDataModel singleton, which the dialog, the title text, the info popup and the
 * reset button all read. Row checkboxes record ids through SuggestedCheckBoxUtil, and the
 * mSuggestedStatus listener turns the Save button on or off. Save posts the selection for the
 * encounter chosen by the navigation direction, then leaves the screen when the service reports
 * success.
 */
package fragments.CCM.goal;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.SuggestedGoalTempDataModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel.SystemGoals;
import fragments.CCM.problems.models.ProblemData;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.goal.model.AddSuggestedGoalModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.AddSuggestedService;
import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.BarrierUtil;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.SuggestedCheckBoxUtil.SuggestedIdStatus;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class CCMGoalsSystemSuggestedFragment extends BaseFragment {
    /**
     * The unfiltered list from the arguments, kept so the reset button can restore it after a
     * search.
     */
    private ArrayList<SystemGoals> mGoalsList;
    private ListView mGoalsListView;
    private ListAdapter mListAdapter;
    /**
     * Bundle key shared by newInstance and onCreate for the serialized goal list.
     */
    private static String GOAL_KEY = "goals";
    private String NO_RECORD_MSG = "No Record Found";
    private String SUGGESTED_GOALS = "System Suggested Goals";
    private CCMService ccmService;
    private ProblemData mProblemData;
    private TextView mTvTopFilterText;
    private ImageView mBtnCrossSearch;
    /**
     * Navigation direction from the arguments; it picks the encounter for saving and whether the
     * open provider-note form is updated afterwards.
     */
    private String mNavigationDirection = "";
    /**
     * Bridges SuggestedCheckBoxUtil and this screen so that checkbox changes control the Save
     * button and the select-all state.
     */
    private SuggestedIdStatus mSuggestedStatus = new SuggestedIdStatus() {
        @Override
        public void onIdSelected(boolean isIdSelected) {
            // Save stays disabled until at least one id is reported as selected.
            mAQuery.id(R.id.btnSave).enabled(isIdSelected);
        }

        @Override
        public void onAllChecked(boolean isAllChecked) {
            // Select-all adds every id in the adapter's current list, so only the goals now shown
            // (search results or the full list) get selected.
            if (mListAdapter != null) {
                if (isAllChecked) {
                    for (SystemGoals goal : mListAdapter.dataList) {
                        SuggestedCheckBoxUtil.addIdToList(goal.id);
                    }
                }
                // Redraws the rows in both cases so each checkbox matches the new selection state.
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Serializes the list and direction into the arguments so onCreate can read them back.
     */
    public static CCMGoalsSystemSuggestedFragment newInstance(ArrayList<SystemGoals> response, String direction) {
        CCMGoalsSystemSuggestedFragment fragment = new CCMGoalsSystemSuggestedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GOAL_KEY, response);
        bundle.putString(CCMUtils.DIRECTION_KEY, direction);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ccmService = new CCMService(getActivity());
        // The filter singleton is reset once per fragment instance, so a new screen never starts
        // with an earlier search's criteria.
        SuggestedGoalTempDataModel.getInstance().onClearData();
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Copies the argument list into a new ArrayList, so later changes to mGoalsList do not
        // affect the bundle's list.
        this.mGoalsList = new ArrayList((ArrayList) getArguments().getSerializable(GOAL_KEY));
        this.mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with onStart, which sets the text below the title bar.
        this.hideTitleBarBelowTv();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_system_suggested_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mAQuery = new AQuery(this.getActivity(), view);
        this.mGoalsListView = Util.getListViewWithEmptyView(this.mAQuery);
        // An empty string keeps the empty view blank until a search actually returns nothing.
        Util.setListViewEmptyViewText(this.mAQuery, "");
        // Shows the argument list first; initViews may then swap in stored search results.
        this.setGoalsAdapter(this.mGoalsList);
        this.initViews();
    }

    private void setGoalsAdapter(ArrayList<SystemGoals> list) {
        // Detaches the old adapter before attaching a fresh one. The new adapter keeps the list it
        // is given as its own data, without copying it.
        this.mGoalsListView.setAdapter(null);
        this.mListAdapter = new ListAdapter(this.getActivity(), list);
        this.mGoalsListView.setAdapter(this.mListAdapter);
    }

    private void initViews() {
        this.mTvTopFilterText = this.mAQuery.id(R.id.topFilterTextView).getTextView();
        this.mBtnCrossSearch = this.mAQuery.id(R.id.filterCrossImageView).getImageView();
        this.mAQuery.id(R.id.filterImageView).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CCMGoalsSystemSuggestedFragment.this.showFilterDialog();
            }
        });
        // Tapping the filter summary shows the current keyword, type and problem in an information
        // dialog. The problem label is built the same way as in setTitleText.
        this.mAQuery.id(R.id.topFilterLayout).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String name;
                if (SuggestedGoalTempDataModel.getInstance().isGeneral) {
                    name = "General Goals";
                } else {
                    name = SuggestedGoalTempDataModel.getInstance().problem != null ? SuggestedGoalTempDataModel.getInstance().problem.name : "";
                }

                String info = "Keyword: " + TextUtils.getFormatTextNA(SuggestedGoalTempDataModel.getInstance().keyword) + "\n \n";
                info = info + "Type: " + TextUtils.getFormatTextNA(SuggestedGoalTempDataModel.getInstance().goalType) + "\n \n";
                info = info + "Problem: " + TextUtils.getFormatTextNA(name);
                // The dialog callback is empty because the popup is only informational.
                DialogUtil.showInformationDialog(CCMGoalsSystemSuggestedFragment.this.getActivity(), "", info, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int clickedPos) {
                    }
                });
            }
        });
        this.mBtnCrossSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 8 is View.GONE; the reset button hides itself until the next search shows it
                // again.
                CCMGoalsSystemSuggestedFragment.this.mBtnCrossSearch.setVisibility(8);
                // The order matters: the selection is cleared, the full list comes back, then the
                // shared criteria and the picked problem are dropped so the next dialog opens
                // empty.
                SuggestedCheckBoxUtil.clearSuggestedData(CCMGoalsSystemSuggestedFragment.this.mAQuery);
                CCMGoalsSystemSuggestedFragment.this.setGoalsAdapter(CCMGoalsSystemSuggestedFragment.this.mGoalsList);
                CCMGoalsSystemSuggestedFragment.this.mTvTopFilterText.setText("All");
                SuggestedGoalTempDataModel.getInstance().onClearData();
                CCMGoalsSystemSuggestedFragment.this.mProblemData = null;
                Util.setListViewEmptyViewText(CCMGoalsSystemSuggestedFragment.this.mAQuery, "");
            }
        });
        // The searched flag survives in the singleton when this view is rebuilt on the same
        // instance, for example after coming back from a goal's detail screen. In that case the
        // stored results and title are shown again.
        if (SuggestedGoalTempDataModel.getInstance().searched) {
            if (SystemSuggestedGoalsModel.getInstance().isDataValid()) {
                this.setGoalsAdapter(SystemSuggestedGoalsModel.getInstance().response.data);
            }

            this.setTitleText();
        }

        this.mAQuery.id(R.id.btnCancel).clicked((v) -> {
            onCustomBackPress();
        });
        // Save starts disabled; mSuggestedStatus.onIdSelected enables it. The callback is named by
        // string, so renaming addSuggestedGoalCallBack means changing this line too.
        this.mAQuery.id(R.id.btnSave).enabled(false).clicked((v) -> {
            AddSuggestedService suggestedService = new AddSuggestedService(this.getActivity());
            // The encounter is resolved from the patient and the navigation direction, not chosen
            // by the user.
            String enc = AWVUtil.getAWVEncounterBasedOnDirection(this.mSelectedPatient, this.mNavigationDirection);
            suggestedService.performAddSuggestedGoal(this.mSelectedPatient.pid, enc, this.mNavigationDirection, new CallBack(this, "addSuggestedGoalCallBack"));
        });
    }

    /**
     * Handles the save response. The message is toasted whatever the code is. Only code "0" counts
     * as success, and only success closes the screen.
     */
    public void addSuggestedGoalCallBack(Object caller, Object object) {
        AddSuggestedGoalModel.getInstance().setList((AddSuggestedGoalModel) object);
        if (AddSuggestedGoalModel.getInstance().response != null) {
            // Concatenating with "" compares the code as text whether it is numeric or a string; a
            // null code becomes "null" and is treated as failure.
            String responseCode = "" + AddSuggestedGoalModel.getInstance().response.code;
            String responseMsg = "" + AddSuggestedGoalModel.getInstance().response.message;
            ToastUtil.getInstance().showToastMsg(this.getActivity(), responseMsg);
            if (responseCode.equalsIgnoreCase("0")) {
                // When the screen was opened from adding a provider note, each id the server
                // attached is pushed into the open edit form before going back.
                if (EncounterUtil.isFromAddProNote(this.mNavigationDirection) && AddSuggestedGoalModel.getInstance().isValidIDs()) {
                    for (String id : AddSuggestedGoalModel.getInstance().response.data.attachedIds) {
                        EncOpenFormNew.getInstance().updateEditForm(id);
                    }
                }

                this.onCustomBackPress();
            }
        }

    }

    /**
     * Starts a search. Nothing happens, and the selection is kept, when no patient is selected.
     */
    private void searchGoalAPI(String text, String selectedProblem, String goalType) {
        if (this.mSelectedPatient != null) {
            String icdCode = "";
            // icdCode is "" when the problem spinner is empty. When it has text, icdCode is the
            // picked problem's code, or "none" if mProblemData is null. For example, problem text
            // "General Goals" with no ProblemData held gives "none".
            if (!selectedProblem.isEmpty()) {
                icdCode = this.mProblemData == null ? "none" : this.mProblemData.icdCode;
            }

            // The selection is cleared before the request because the checked ids belong to rows
            // about to be replaced.
            SuggestedCheckBoxUtil.clearSuggestedData(this.mAQuery);
            this.ccmService.getSystemSuggestedGoals(this.mSelectedPatient.pid, text, goalType, icdCode, SystemSuggestedGoalsModel.getInstance(), new CallBack(this, "getSystemSuggestedGoalsCallback"), true);
        }
    }

    /**
     * Stores the search response in its singleton, which initViews reads again if the view is
     * rebuilt.
     */
    public void getSystemSuggestedGoalsCallback(Object caller, Object response) {
        SystemSuggestedGoalsModel.getInstance().setList((SystemSuggestedGoalsModel) response);
        String responseCode = "" + SystemSuggestedGoalsModel.getInstance().response.code;
        // The result list replaces the adapter only when the code is "0" and the model reports
        // valid data. Otherwise select-all is hidden and the empty view shows the no-record
        // message.
        if (responseCode.equalsIgnoreCase("0") && SystemSuggestedGoalsModel.getInstance().isDataValid()) {
            this.setGoalsAdapter(SystemSuggestedGoalsModel.getInstance().response.data);
            Util.setListViewEmptyViewText(this.mAQuery, "");
        } else {
            SuggestedCheckBoxUtil.hideSelectAllCheckBox(this.mAQuery);
            Util.setListViewEmptyViewText(this.mAQuery, this.NO_RECORD_MSG);
        }

        // The title is updated after either outcome so the criteria stay visible with the reset
        // button.
        this.setTitleText();
    }

    /**
     * Shows the reset button and joins the parts that TextUtils.isValidValues accepts (keyword,
     * type, problem) with " - ". For example, keyword "walk", no type and general goals give "walk
     * - General Goals".
     */
    private void setTitleText() {
        this.mBtnCrossSearch.setVisibility(0);
        String problemName;
        // The general flag takes priority over any stored problem when choosing the problem label.
        if (SuggestedGoalTempDataModel.getInstance().isGeneral) {
            problemName = "General Goals";
        } else {
            problemName = SuggestedGoalTempDataModel.getInstance().problem != null ? SuggestedGoalTempDataModel.getInstance().problem.name : "";
        }

        String titleText = "";
        if (TextUtils.isValidValues(SuggestedGoalTempDataModel.getInstance().keyword)) {
            titleText = SuggestedGoalTempDataModel.getInstance().keyword;
        }

        if (TextUtils.isValidValues(SuggestedGoalTempDataModel.getInstance().goalType)) {
            if (titleText.isEmpty()) {
                titleText = SuggestedGoalTempDataModel.getInstance().goalType;
            } else {
                titleText = titleText + " - " + SuggestedGoalTempDataModel.getInstance().goalType;
            }
        }

        if (TextUtils.isValidValues(problemName)) {
            if (!titleText.isEmpty()) {
                titleText = titleText + " - " + problemName;
            } else {
                titleText = problemName;
            }
        }

        this.mTvTopFilterText.setText(titleText);
    }

    /**
     * Turns the goal types in the CCM meta model into spinner items shown by their "title". It
     * returns an empty list when the meta data is not valid.
     */
    public static ArrayList<SpinnerItem> getGoalTypeValues() {
        ArrayList<SpinnerItem> list = new ArrayList();
        if (CCMMetaModel.getInstance().isValidGoalType()) {
            for (MetaIdTitle type : CCMMetaModel.getInstance().response.data.goals.types) {
                SpinnerItem item = new SpinnerItem();
                item.dataItem = type;
                item.displayItem.put("title", type.title);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Clears the shared add-goal data before opening the detail screen, so it starts only from the
     * given model.
     */
    private void onItemClick(SystemGoals model) {
        AddGoalDataModel.getInstance().onClear();
        BaseActivity.replaceFragmentByTag(this.getActivity(), AddSuggestedGoalFragment.newInstance(model, false));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title and subtitle are set on every start and undone in onDestroyView.
        this.setActionBarTitle("Goals", this.mSelectedPatient, false);
        this.setTitleBarBelowText(this.SUGGESTED_GOALS);
    }

    /**
     * Builds the filter dialog. Its fields are prefilled from the shared criteria, and Search
     * stores new criteria and starts the request.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_goal, null);
        builder.setView(view);
        final Dialog dialog = builder.create();
        // This local AQuery shadows the field and is bound to the dialog's view, so btnCancel and
        // btnSave below are the dialog's buttons, not the screen's.
        AQuery mAQuery = new AQuery(this.getActivity(), view);
        final EditText mEtSearchGoal = Util.getFloatingLabelInput(mAQuery, "Search Goal", R.id.etSearchGoal, 0, false);
        final MaterialSpinner mSpGoalType = SpinnerUtil.getCustomSpinnerForDialog(this.getActivity(), view, "Type", R.id.spinnerGoalType, false, null);
        // The type spinner needs no listener because its text is read when Search is pressed.
        SpinnerUtil.setSpinnerAdapter(this.getActivity(), mSpGoalType, getGoalTypeValues(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
            }
        });
        final MaterialSpinner mProblemsSpinner = SpinnerUtil.getCustomSpinnerForDialog(this.getActivity(), view, "Problems", R.id.problemsSpinner, false, null);
        final String generalGoals = "General Goals";
        // Picking a problem writes mProblemData straight away, so a pick made before Cancel is
        // still held by the fragment.
        SpinnerUtil.setSpinnerAdapter(this.getActivity(), mProblemsSpinner, CCMUtil.getProblemSpinnerData("General Goals"), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                CCMGoalsSystemSuggestedFragment.this.mProblemData = (ProblemData) item.dataItem;
            }
        });
        if (TextUtils.isValidValues(SuggestedGoalTempDataModel.getInstance().keyword)) {
            mEtSearchGoal.setText(SuggestedGoalTempDataModel.getInstance().keyword);
        }

        if (TextUtils.isValidValues(SuggestedGoalTempDataModel.getInstance().goalType)) {
            SpinnerUtil.setSpinnerDefaultData(mSpGoalType, SuggestedGoalTempDataModel.getInstance().goalType);
        } else {
            SpinnerUtil.setSpinnerDefaultData(mSpGoalType, "");
        }

        if (SuggestedGoalTempDataModel.getInstance().problem != null) {
            this.mProblemData = SuggestedGoalTempDataModel.getInstance().problem;
            // A stored problem is shown as "icdCode - destination" and also restored into
            // mProblemData.
            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, this.mProblemData.icdCode + " - " + this.mProblemData.destination);
        } else {
            // With no problem stored, the spinner shows "General Goals" only if the last search
            // was general.
            String defaultValue = SuggestedGoalTempDataModel.getInstance().isGeneral ? generalGoals : "";
            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, defaultValue);
        }

        Button btnCancel = mAQuery.id(R.id.btnCancel).getButton();
        Button btnSearch = mAQuery.id(R.id.btnSave).getButton();
        btnSearch.setText("Search");
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = mEtSearchGoal.getText().toString();
                String problem = mProblemsSpinner.getText().toString();
                String type = mSpGoalType.getText().toString();
                // At least one of keyword, problem or type must be non-empty; otherwise a toast is
                // shown and the dialog stays open.
                if (!search.isEmpty() || !problem.isEmpty() || !type.isEmpty()) {
                    // Criteria are cleared first so the general flag from an earlier search does
                    // not carry over; it is set again only when the problem text contains "General
                    // Goals".
                    SuggestedGoalTempDataModel.getInstance().onClearData();
                    SuggestedGoalTempDataModel.getInstance().goalType = mSpGoalType.getText().toString();
                    SuggestedGoalTempDataModel.getInstance().problem = CCMGoalsSystemSuggestedFragment.this.mProblemData;
                    SuggestedGoalTempDataModel.getInstance().searched = true;
                    SuggestedGoalTempDataModel.getInstance().keyword = mEtSearchGoal.getText().toString();
                    if (mProblemsSpinner.getText().toString().contains("General Goals")) {
                        SuggestedGoalTempDataModel.getInstance().isGeneral = true;
                    }

                    CCMGoalsSystemSuggestedFragment.this.searchGoalAPI(mEtSearchGoal.getText().toString(), mProblemsSpinner.getText().toString(), mSpGoalType.getText().toString());
                    dialog.dismiss();
                } else {
                    ToastUtil.getInstance().showToastMsg(CCMGoalsSystemSuggestedFragment.this.getActivity(), "No search criteria selected");
                }
            }
        });
        DialogUtil.show(dialog, this.getActivity());
    }

    /**
     * Adapter over the list it is given; that list is read but not changed here.
     */
    private class ListAdapter extends BaseAdapter {
        private ArrayList<SystemGoals> dataList = new ArrayList();
        private LayoutInflater mInflater;

        ListAdapter(Context context, ArrayList<SystemGoals> visits) {
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = visits;
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public SystemGoals getItem(int i) {
            return (SystemGoals) this.dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions, since selection is tracked by goal id through
            // SuggestedCheckBoxUtil.
            return (long) i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            CCMGoalsSystemSuggestedFragment.ListAdapter.CCMEventsHolder holder;
            // Standard holder reuse: views are found once per inflated row and cached in its tag.
            if (view == null) {
                holder = new CCMGoalsSystemSuggestedFragment.ListAdapter.CCMEventsHolder();
                view = this.mInflater.inflate(R.layout.ccm_suggested_goal_item, viewGroup, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvVitalName = (TextView) view.findViewById(R.id.tvVitalName);
                holder.tvPotentialBarrier = (TextView) view.findViewById(R.id.potentialBarrierText);
                holder.llPotentialBarrier = (LinearLayout) view.findViewById(R.id.potentialBarrierLL);
                holder.flowLayout = FlowLayoutUtil.getFlowLayoutView(view);
                holder.addCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(view);
                view.setTag(holder);
            } else {
                holder = (CCMGoalsSystemSuggestedFragment.ListAdapter.CCMEventsHolder) view.getTag();
            }

            final SystemGoals model = this.getItem(i);
            String text = "";
            if (TextUtils.isValidValues(model.goals)) {
                // The title reads as "Goal (Type)" with each word capitalized; it is left empty
                // when the goal text is not valid.
                text = Util.getFirstLetterCapital(model.goals) + " (" + Util.getFirstLetterCapital(model.ccmType) + ")";
                text = TextUtils.capitalizeFirstLetterOfEachWord(text);
            }

            holder.tvTitle.setText(text);
            // Optional sections are hidden first because recycled rows may still show a previous
            // goal's vital or barrier section.
            holder.tvVitalName.setVisibility(View.GONE);
            // The vital name appears only for goals whose type is "Vitals" and that have a valid
            // vital name.
            if (TextUtils.isValidValues(model.vitalName) && model.ccmType.equalsIgnoreCase("Vitals")) {
                holder.tvVitalName.setVisibility(View.VISIBLE);
                holder.tvVitalName.setText(TextUtils.getDifferentFontText("Vital Name: ", model.vitalName));
            }

            holder.llPotentialBarrier.setVisibility(View.GONE);
            if (TextUtils.isValidValues(model.potentialBarrierNames)) {
                holder.llPotentialBarrier.setVisibility(View.VISIBLE);
                holder.tvPotentialBarrier.setText(BarrierUtil.getBarrierText(model.potentialBarrierNames));
            }

            FlowLayoutUtil.setHealthConditions(CCMGoalsSystemSuggestedFragment.this.getActivity(), holder.flowLayout, model.healthConditionsList);
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long press opens the goal only while nothing is checked. Returning false
                    // leaves the event unconsumed.
                    if (SuggestedCheckBoxUtil.selectedIds.isEmpty()) {
                        CCMGoalsSystemSuggestedFragment.this.onItemClick(model);
                    }

                    return false;
                }
            });
            // Wires the row's checkbox to the goal id. The shared status listener, the screen's
            // AQuery and the row count are passed along with it.
            SuggestedCheckBoxUtil.setCheckBoxListener(view, model.id, holder.addCheckBox, CCMGoalsSystemSuggestedFragment.this.mSuggestedStatus, CCMGoalsSystemSuggestedFragment.this.mAQuery, this.getCount());
            return view;
        }

        /**
         * Holds the views found for one inflated row so getView can reuse them.
         */
        private class CCMEventsHolder {
            FlowLayout flowLayout;
            TextView tvTitle;
            TextView tvVitalName;
            TextView tvPotentialBarrier;
            LinearLayout llPotentialBarrier;
            CheckBox addCheckBox;

            private CCMEventsHolder() {
            }
        }
    }
}
