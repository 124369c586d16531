/*
 * Implements the screen where a user adds or updates one system-suggested care goal for the
 * selected patient. Form state lives in the AddGoalDataModel singleton rather than in the
 * fragment: onCreate seeds it once from the goal argument, onPause copies the field text into it,
 * and setGoalPrePopulatedData writes it back into the views, so the form survives a trip to the
 * barrier search screen. For Vitals and Lab Results goals the user picks a formatted target, and
 * the "Other" choice opens a custom target with a condition such as "Between". Saving checks those
 * fields, sends one goal as JSON through CCMService, and on response code 0 pops two screens.
 */
package fragments.CCM.goal;

import activities.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.Barrier;
import fragments.CCM.goal.models.SystemSuggestedGoalsModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FloatLabeledEditText;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listviewAdapterWithCross.ListViewWithCrossAdapter;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddSuggestedGoalFragment extends BaseFragment {

    /**
     * Bundle keys for newInstance; IS_EDIT carries the mIsNew flag, which onStart reads to choose
     * the save button label.
     */
    private static String GOAL_KEY = "goal";
    private static String IS_EDIT = "is_edit";

    /**
     * Shared hint for both target spinners, the formatted-target spinner and the target-condition
     * spinner.
     */
    private String HINT_TARGET = "Target Value";
    private String ADD_GOAL = "Add Goal";
    private String UPDATE_GOAL = "Update Goal";
    private String HINT_POTENTIAL_BARRIER = "Potential Barriers";

    /**
     * Read from the IS_EDIT argument; when false the save button shows CCMUtils.SAVE, when true
     * CCMUtils.UPDATE.
     */
    private boolean mIsNew = false;

    private CCMService ccmService;

    /**
     * Lists the goal's formattedTargetValuesList; the chosen entry is stored as
     * mSelectedFormattedTarget in the singleton.
     */
    private MaterialSpinner mSpinnerFormattedTargetValue;
    /**
     * Holds the current value text, saved as currentValue, and required for Vitals and Lab Results
     * goals.
     */
    private EditText mEtCurrentValue;
    /**
     * Floating layout wrapping the current-value unit input; hidden with INVISIBLE, so its space
     * is kept, when the "Other" target is chosen.
     */
    private FloatLabeledEditText mCurrentValUnit;
    /**
     * First and second custom target values; the second is shown only for the "Between" condition
     * and is sent as target_value_2.
     */
    private EditText mEtTargetV, mEtTargetV1;
    private EditText mEtTargetValueUnit;

    /**
     * Unit shown beside the custom target values, saved as targetUnit.
     */
    private EditText mEtTargetTvUnit;

    private RecyclerView mBarrierListView;

    private ListViewWithCrossAdapter listViewWithCrossAdapter;
    private EditText mEtGoalDate;
    private TextView mTvVitalName;
    private ListView mHealthConditionList;
    private ImageView addHealthConditionImg;
    /**
     * Lists the target-value conditions from CCMMetaModel; the choice is stored as
     * mSelectedTargetValue and its key decides whether the second target field appears.
     */
    private MaterialSpinner mSpinnerConditionType;
    private ListCrossViewAdapter mListCrossViewAdapter;
    /**
     * Goal passed in through newInstance; most setup methods dereference it without a null check,
     * so the fragment needs this argument.
     */
    private SystemSuggestedGoalsModel.SystemGoals mSelectedGoal;

    public static AddSuggestedGoalFragment newInstance(SystemSuggestedGoalsModel.SystemGoals

                                                               mSelectedGoal, boolean mIsNew) {
        // The goal object must be Serializable, because it travels through the Bundle and is read
        // back in onCreate.
        AddSuggestedGoalFragment addSuggestedGoalFragment = new AddSuggestedGoalFragment();
        Bundle b = new Bundle();
        b.putSerializable(GOAL_KEY, mSelectedGoal);
        b.putSerializable(IS_EDIT, mIsNew);
        addSuggestedGoalFragment.setArguments(b);
        return addSuggestedGoalFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Without valid arguments mSelectedGoal stays null and mIsNew stays false.
        if (isValidArgs()) {
            mSelectedGoal = (SystemSuggestedGoalsModel.SystemGoals) getSerialize(GOAL_KEY);
            mIsNew = getArgBool(IS_EDIT);
        }

        // Seeding runs only while the singleton has no valid id. saveFormData writes the id, so
        // when the fragment is created again the user's edits are kept and the barriers are not
        // appended a second time.
        if (mSelectedGoal != null && !TextUtils.isValidValues(AddGoalDataModel.getInstance().id)) {
            AddGoalDataModel.getInstance().id = mSelectedGoal.id;
            AddGoalDataModel.getInstance().goalTitle = mSelectedGoal.goals;

            if (TextUtils.isValidValues(mSelectedGoal.ccmType)) {
                AddGoalDataModel.getInstance().mSelectedGoalType = new MetaIdTitle();
                AddGoalDataModel.getInstance().mSelectedGoalType.title = mSelectedGoal.ccmType;
            }

            if (mSelectedGoal.potentialBarriersList != null && !mSelectedGoal.potentialBarriersList
                    .isEmpty()) {

                // addAll appends to any barrier list already held, so the list is created first
                // when it is null.
                if (AddGoalDataModel.getInstance().selectedBarriersData == null) {
                    AddGoalDataModel.getInstance().selectedBarriersData = new ArrayList<>();
                }
                AddGoalDataModel.getInstance().selectedBarriersData.addAll(mSelectedGoal
                        .potentialBarriersList);

            }

            if (mSelectedGoal.healthConditionsList != null && !mSelectedGoal.healthConditionsList
                    .isEmpty()) {

                // The singleton takes the goal's own list object, so any later change through the
                // model also changes mSelectedGoal.healthConditionsList.
                AddGoalDataModel.getInstance().selectedHealthCond = mSelectedGoal
                        .healthConditionsList;

            }

            if (TextUtils.isValidValues(mSelectedGoal.vitalName)) {
                AddGoalDataModel.getInstance().vitalName = mSelectedGoal.vitalName;
            }

            // The first target value's unit becomes the default unit of the current value, and
            // setGoalPrePopulatedData later writes it into the unit field.
            if (mSelectedGoal.targetValuesList != null && mSelectedGoal.targetValuesList.size()
                    > 0) {
                AddGoalDataModel.getInstance().currentUnit = mSelectedGoal.targetValuesList.get(0)
                        .valueUnit;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_suggested_goal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helpers below find their views through mAQuery, so it must be bound to the inflated
        // view first.
        mAQuery = new AQuery(getActivity(), view);
        // initView has to come before the spinners, because it creates the unit fields that
        // updateFormattedTargetValueView writes to.
        initView();
        initSpinners();
        initTargetValueLayout();
        setupHealthConditionsList();
        populateBarrierList();

        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before saving, and addGoal calls saveFormData first, so
                // validation reads the text that was just typed.
                Util.hideKeyboardOfEditText(mEtCurrentValue, getActivity());
                addGoal();
            }
        });

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through the same discard confirmation as the system back press.
                onCustomBackPress();
            }
        });

        // Called last, so the restored values land on views that all exist, and they overwrite any
        // text the setup steps put there.
        setGoalPrePopulatedData();

    }

    /**
     * Builds the custom target row used by the "Other" choice: two decimal inputs, a read-only
     * unit field and the condition spinner.
     */
    private void initTargetValueLayout() {
        mEtTargetV = Util.getDecimalNumberFloatingInput(mAQuery, NONE, R.id.etTargetV, 6,
                false);
        Util.setGravityCenter(mEtTargetV);
        mEtTargetV1 = Util.getDecimalNumberFloatingInput(mAQuery, NONE, R.id.etTargetV1, 6,
                false);
        Util.setGravityCenter(mEtTargetV1);
        mEtTargetTvUnit = Util.getDisableFloatingInput(mAQuery, "Unit", R.id.etTargetVUnit,
                false, null, true);
        Util.setGravityCenter(mEtTargetTvUnit);

        mSpinnerConditionType = getSpinner(HINT_TARGET, R.id.spinnerTargetV, true, null);
        // Choosing a condition stores it in the singleton at once, so saveFormData doesn't need to
        // read this spinner.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpinnerConditionType,
                getTargetMetaSpinnerData(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddGoalDataModel.getInstance().mSelectedTargetValue =
                        (MetaKeyValue) clickedItem.dataItem;
                updateTargetValueView();
            }
        });

        // The formatted target section is shown only for Lab Results and Vitals goals (the case is
        // ignored), and ccmType must not be null here.
        if (!mSelectedGoal.ccmType.equalsIgnoreCase("Lab Results")
                && !mSelectedGoal.ccmType.equalsIgnoreCase("Vitals")) {
            mAQuery.id(R.id.llFormattedTargetVal).gone();
        }
    }

    /**
     * The second target field is emptied on every condition change, so a value typed under
     * "Between" is lost when the user picks another condition. A spacer takes its place when it is
     * hidden.
     */
    private void updateTargetValueView() {

        if (AddGoalDataModel.getInstance().mSelectedTargetValue.key.equalsIgnoreCase("Between")) {
            mEtTargetV1.setText("");
            mAQuery.id(R.id.etTargetV1).visible();
            mAQuery.id(R.id.emptySpaceTarget).gone();
        } else {
            mEtTargetV1.setText("");
            mAQuery.id(R.id.etTargetV1).gone();
            mAQuery.id(R.id.emptySpaceTarget).visible();
        }


    }

    /**
     * Returns an empty list when the meta data has no valid target conditions. Each item shows the
     * MetaKeyValue's value, and the key is what addGoal sends as target_value_condition.
     */
    private ArrayList<SpinnerItem> getTargetMetaSpinnerData() {

        ArrayList<SpinnerItem> targetMetaValueData = new ArrayList<>();

        if (CCMMetaModel.getInstance().isValidGoalTargetCond()) {

            for (MetaKeyValue data : CCMMetaModel.getInstance().response.data.goals
                    .targetValueConditions) {

                SpinnerItem targetValue = new SpinnerItem();
                targetValue.dataItem = data;
                targetValue.displayItem.put("title", data.value);
                targetMetaValueData.add(targetValue);
            }

        }

        return targetMetaValueData;
    }

    /**
     * The chosen FormattedTargetValuesData is kept in the singleton and then drives the unit text
     * and the visibility of the custom target layout.
     */
    private void initSpinners() {
        mSpinnerFormattedTargetValue = getSpinner(HINT_TARGET, R.id.spinnerTargetValue, false,
                null);
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpinnerFormattedTargetValue,
                getTargetSpinnerData(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                AddGoalDataModel.getInstance().mSelectedFormattedTarget =
                        (SystemSuggestedGoalsModel.FormattedTargetValuesData) clickedItem.dataItem;
                updateFormattedTargetValueView();
            }
        });
    }

    private void updateFormattedTargetValueView() {

        // For any choice except "Other", the unit comes from the targetValuesList entry whose id
        // equals the chosen key. For example, key "3" matching an entry with id "3" and unit
        // "mg/dL" puts "mg/dL" in both unit fields. If no entry matches, the units become empty,
        // and if several match, the last one wins.
        if (SystemSuggestedGoalsModel.getInstance().isTargetDataValid(mSelectedGoal) &&

                AddGoalDataModel.getInstance().isValidFormattedTargetData() &&

                !AddGoalDataModel.getInstance().mSelectedFormattedTarget
                        .value.equalsIgnoreCase("Other")) {

            String unit = "";
            for (SystemSuggestedGoalsModel.TargetValuesData targetValuesData : mSelectedGoal
                    .targetValuesList) {
                if (targetValuesData.id.equalsIgnoreCase(AddGoalDataModel.getInstance()
                        .mSelectedFormattedTarget.key)) {
                    unit = targetValuesData.valueUnit;
                }
            }

            mEtTargetValueUnit.setText(unit);
            mEtTargetTvUnit.setText(unit);
        }

        // mSelectedFormattedTarget must be set before this point; both callers call only after a
        // selection has been made or after isValidFormattedTargetData has been checked.
        if (AddGoalDataModel.getInstance().mSelectedFormattedTarget
                .value.equalsIgnoreCase("Other")) {

            if (mSelectedGoal != null) {
                // For "Other" the unit is taken from the first target value, so targetValuesList
                // must have at least one entry.
                String unit = "" + mSelectedGoal.targetValuesList.get(0)
                        .valueUnit;
                mEtTargetTvUnit.setText(unit);
            }
            mAQuery.id(R.id.labsVitalLayout2).visible();
            mCurrentValUnit.setVisibility(View.INVISIBLE);

        } else {
            mAQuery.id(R.id.labsVitalLayout2).gone();
            mCurrentValUnit.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires the add button and redraws the barrier list from the singleton; it also runs again
     * after each delete to rebuild the whole list.
     */
    private void populateBarrierList() {
        mAQuery.id(R.id.addBarrierPlusImgV).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The barrier search screen replaces this one; onPause has already saved the form
                // into the singleton, and the search result is read back from selectedBarriersData
                // when this fragment is shown again.
                BaseActivity.replaceFragmentByTag(getActivity(),
                        BarrierSearchFragment.newInstance
                                ("suggestedGoal"));
            }
        });

        mBarrierListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery,
                R.id.addBarrierLayout);

        if (AddGoalDataModel.getInstance().isValidBarriers()) {

            mListCrossViewAdapter = new ListCrossViewAdapter(getActivity(),
                    GoalUtil.getSuggestedBarrierListData(AddGoalDataModel.getInstance()
                            .selectedBarriersData), new CrossItemClickListener() {
                @Override
                public void onDelete(CrossItemData crossedItem) {

                    Barrier barrier = (Barrier) crossedItem.dataItem;

                    // Removal goes through equals on Barrier, and the list is rebuilt only when
                    // the item was really in the list.
                    if (AddGoalDataModel.getInstance().selectedBarriersData.indexOf(barrier) != -1) {
                        AddGoalDataModel.getInstance().selectedBarriersData.remove(barrier);
                        populateBarrierList();
                    }
                }
            });

            // The adapter is cleared before it is set, so the RecyclerView takes the new adapter
            // in place of the old one.
            mBarrierListView.setAdapter(null);
            mBarrierListView.setAdapter(mListCrossViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mBarrierListView);
        }

    }

    private void initView() {

        mEtCurrentValue = Util.getDecimalNumberFloatingInput(mAQuery, "Current Value",
                R.id.etCurrentValue, 6, true);
        mEtCurrentValue.setGravity(Gravity.CENTER);
        // The unit layout and the unit input are both looked up from etTargetVaueUnit; the layout
        // is what gets hidden for "Other", and the input holds the text.
        mCurrentValUnit = Util.getFloatingTextInputLayout(mAQuery, R.id.etTargetVaueUnit);
        mEtTargetValueUnit = Util.getDisableFloatingInput(mAQuery, "Unit",
                R.id.etTargetVaueUnit, false, null, true);
        Util.setGravityCenter(mEtTargetValueUnit);


        // The goal date field takes no focus, so it changes only through the date picker opened by
        // mDateClickListener, which is created with the fragment and so already set here.
        mEtGoalDate = Util.getDisableFloatingInputNoFocus(mAQuery, "Goal Date", R.id.etGoalDate,
                false, null, true);
        mAQuery.id(mEtGoalDate).clicked(mDateClickListener);
        mTvVitalName = mAQuery.id(R.id.tvVitalName).getTextView();

    }

    private void setupHealthConditionsList() {
        // The picker callback empties the old list before it looks at the new selection, so a null
        // selection leaves the model with an empty list rather than the previous one.
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery,
                AddGoalDataModel.getInstance().selectedHealthCond, selectedHealthCond -> {
                    /* Before update the health conditions list clears old list */
                    AddGoalDataModel.getInstance().selectedHealthCond.clear();
                    if (selectedHealthCond != null) {
                        AddGoalDataModel.getInstance().selectedHealthCond = selectedHealthCond;
                        AssociateProblemsUtil.setHealthConditionData(selectedHealthCond);
                    }

                    setHealthConditionsAdapter();
                }, CCMUtils.HC_FROM_CCM);
        mHealthConditionList = Util.getListViewWithEmptyView(mAQuery,
                R.id.addHealthCondLayout);

        // A list is made before the adapter is built, so the model never holds null from here on.
        if (AddGoalDataModel.getInstance().selectedHealthCond == null) {
            AddGoalDataModel.getInstance().selectedHealthCond = new ArrayList<>();
        }
        setHealthConditionsAdapter();
    }

    private void setHealthConditionsAdapter() {
        // The adapter is built only when the list is valid. The removal callback replaces the
        // model's list and lays out the ListView again so its height fits the rows that remain.
        if (ListUtil.isValidList(AddGoalDataModel.getInstance().selectedHealthCond)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealthConditionList,
                    AddGoalDataModel.getInstance().selectedHealthCond, selectedHealthCond -> {
                        AddGoalDataModel.getInstance().selectedHealthCond =
                                selectedHealthCond;
                        Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
                    });
            Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
        }
    }

    private View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The chosen date is written into mEtGoalDate as text, and addGoal converts it from
            // MM/dd/yyyy.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtGoalDate,
                    true, false);
        }
    };

    @Override
    public void onPause() {
        // Saving here keeps the typed values in the singleton while another fragment, such as
        // barrier search, covers this one.
        saveFormData();
        super.onPause();
    }

    private void setGoalPrePopulatedData() {

        // Runs on a Handler 350 ms after the views are set up. The title combines the goal title
        // and the goal type with the first letter of each in capitals, for example "Weight loss
        // (Vitals)".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AddGoalDataModel.getInstance().isValidGoalTitle()) {
                    String goalTitle = Util.getFirstLetterCapital(AddGoalDataModel.getInstance()
                            .goalTitle) +
                            " (" + Util
                            .getFirstLetterCapital
                                    (AddGoalDataModel.getInstance().mSelectedGoalType.title)
                            + ")";

                    mAQuery.id(R.id.tvTitle).text(goalTitle);
                }

                // Restoring the spinner choices calls the update methods, which clear the second
                // target field and write unit text. The saved field values are applied after them,
                // so the saved values win.
                if (AddGoalDataModel.getInstance()
                        .isValidFormattedTargetData()) {
                    mSpinnerFormattedTargetValue.setText(AddGoalDataModel.getInstance()
                            .mSelectedFormattedTarget.value);
                    updateFormattedTargetValueView();
                }

                if (AddGoalDataModel.getInstance().isValidTargetValue()) {
                    mSpinnerConditionType.setText(AddGoalDataModel.getInstance()
                            .mSelectedTargetValue.value);
                    updateTargetValueView();
                }


                setFieldDefaultValue(mEtGoalDate, AddGoalDataModel.getInstance().goalDate);
                setFieldDefaultValue(mEtCurrentValue, AddGoalDataModel.getInstance().currentValue);
                setFieldDefaultValue(mEtTargetValueUnit,
                        AddGoalDataModel.getInstance().currentUnit);
                setFieldDefaultValue(mEtTargetV, AddGoalDataModel.getInstance().targetValue);
                setFieldDefaultValue(mEtTargetV1, AddGoalDataModel.getInstance().targetValue1);
                setFieldDefaultValue(mEtTargetTvUnit, AddGoalDataModel.getInstance().targetUnit);
                // The vital name label is shown only when a name is present; otherwise it keeps
                // the visibility from the layout.
                if (TextUtils.isValidValues(AddGoalDataModel.getInstance().vitalName)) {
                    mTvVitalName.setVisibility(View.VISIBLE);
                    mTvVitalName.setText(TextUtils.getDifferentFontText
                            ("Vital Name: ", AddGoalDataModel.getInstance().vitalName));
                }
            }
        }, 350);

    }

    /**
     * Null or blank values (by TextUtils.getFormatText) empty the field rather than leaving old
     * text in it.
     */
    private void setFieldDefaultValue(EditText etField, String value) {
        if (!TextUtils.getFormatText(value).isEmpty()) {
            etField.setText(value);
        } else {
            etField.setText("");
        }
    }

    /**
     * Only text fields are copied here, because the spinner choices are already stored in the
     * singleton when they are picked. The "" + prefix turns each text into a String, so the model
     * never holds an Editable.
     */
    private void saveFormData() {
        AddGoalDataModel.getInstance().id = mSelectedGoal.id;
        AddGoalDataModel.getInstance().goalDate = "" + mEtGoalDate.getText();
        AddGoalDataModel.getInstance().currentValue = "" + mEtCurrentValue.getText();
        AddGoalDataModel.getInstance().currentUnit = "" + mEtTargetValueUnit.getText();
        AddGoalDataModel.getInstance().targetValue = "" + mEtTargetV.getText();
        AddGoalDataModel.getInstance().targetValue1 = "" + mEtTargetV1.getText();
        AddGoalDataModel.getInstance().targetUnit = "" + mEtTargetTvUnit.getText();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The action bar always shows ADD_GOAL; only the button label changes with mIsNew.
        setActionBarTitle(ADD_GOAL, mSelectedPatient, false);
        if (mSelectedGoal != null) {
            setTitleBarBelowText(ADD_GOAL);

            if (!mIsNew) {
                mAQuery.id(R.id.btnSave).getButton().setText(CCMUtils.SAVE);
            } else {
                mAQuery.id(R.id.btnSave).getButton().setText(CCMUtils.UPDATE);
            }
        }

    }

    /**
     * Checks run in order, and the first one that fails shows a toast and returns without sending.
     * Vitals and Lab Results goals with target values need a formatted target and a current value.
     * With "Other" they also need a first target value, a condition and, for "Between", a second
     * value. Other goal types skip all of these checks.
     */
    private void addGoal() {
        saveFormData();

        // mSelectedGoalType is set in onCreate only when the goal has a ccmType, so it must not be
        // null when saving.
        if ((AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase
                ("Vitals") || AddGoalDataModel.getInstance().mSelectedGoalType.title
                .equalsIgnoreCase("Lab Results")) && mSelectedGoal.targetValuesList != null &&
                mSelectedGoal.targetValuesList.size() != 0) {

            if (!AddGoalDataModel.getInstance().isValidFormattedTargetData()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Choose target value and try " +
                        "again.");
                return;
            }

            if (!AddGoalDataModel.getInstance().isValidCurrentValue()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Provide Current Value.");
                return;
            }

            if (AddGoalDataModel.getInstance().mSelectedFormattedTarget
                    .value.equalsIgnoreCase("Other")) {
                if (TextUtils.getFormatText(AddGoalDataModel.getInstance()
                        .targetValue).isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Provide target value and " +

                            "try again.");
                    return;

                }

                if (!AddGoalDataModel.getInstance()
                        .isValidTargetValue()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Provide target condition " +
                            "and try again.");
                    return;
                }

                if (AddGoalDataModel.getInstance()
                        .mSelectedTargetValue.key.equalsIgnoreCase
                        ("Between") && TextUtils.getFormatText(AddGoalDataModel.getInstance()
                        .targetValue1).isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Provide target value in " +
                            "both fields and try again.");
                    return;

                }
            }
        }


        // Turns the picker text from MM/dd/yyyy into yyyy-MM-dd for due_date.
        String date = DateTimeUtil.getFormattedDate("MM/dd/yyyy",
                "yyyy-MM-dd", AddGoalDataModel.getInstance().goalDate);

        String barrierIds = AddGoalDataModel.getInstance().getBarrierIds();
        String problemIds = AssociateProblemsUtil.getProblemIds(AddGoalDataModel.getInstance()
                .selectedHealthCond);

        HashMap<String, String> map = new HashMap<>();
        map.put("pid", mSelectedPatient.pid);
        JSONArray array = new JSONArray();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", AddGoalDataModel.getInstance().id);

            // Same test as the validation, so target fields are sent only for goals that were
            // checked above. target_value_1 is sent even when it is empty, current_value only when
            // it is not empty.
            if ((AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase
                    ("Vitals") || AddGoalDataModel.getInstance().mSelectedGoalType.title
                    .equalsIgnoreCase("Lab Results")) && mSelectedGoal.targetValuesList != null &&
                    mSelectedGoal.targetValuesList.size() != 0) {
                jsonObject.put("target_value_id", AddGoalDataModel.getInstance()
                        .mSelectedFormattedTarget.key);
                jsonObject.put("target_value_1", AddGoalDataModel.getInstance().targetValue);

                if (!TextUtils.getFormatText(AddGoalDataModel.getInstance()
                        .currentValue).isEmpty()) {
                    jsonObject.put("current_value", AddGoalDataModel.getInstance()
                            .currentValue);
                }

                // The condition and the second value are sent only for the custom "Other" target,
                // and target_value_2 only when the condition key is "Between".
                if (AddGoalDataModel.getInstance()
                        .mSelectedFormattedTarget.value.equalsIgnoreCase("Other")) {
                    if (AddGoalDataModel.getInstance()
                            .mSelectedTargetValue != null) {
                        jsonObject.put("target_value_condition",
                                AddGoalDataModel.getInstance()
                                        .mSelectedTargetValue.key);

                        if (AddGoalDataModel.getInstance()
                                .mSelectedTargetValue.key
                                .equalsIgnoreCase("Between")) {
                            jsonObject.put("target_value_2", AddGoalDataModel.getInstance()
                                    .targetValue1);
                        }
                    }

                }
            }

            jsonObject.put("potential_barrier", barrierIds);
            jsonObject.put("health_conditions", problemIds);
            jsonObject.put("due_date", date);

        } catch (JSONException e) {
            Logger.logException(e);
        }

        // The array holds the goal as a JSON string, not as a nested object, so system_goals_info
        // looks like ["{\"id\":...}"].
        array.put(jsonObject.toString());

        map.put("system_goals_info", array.toString());
        // The callback method is named by string, so addGoalCallback must keep that exact name.
        ccmService.addCCSuggestedGoal(map, new CallBack(this, "addGoalCallback"), true);
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil
                .DISCARD_MSG, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int i) {
                // Only option 0 leaves the screen, through the base back handling; any other
                // choice keeps the form open.
                if (i == 0) {
                    //discard
                    AddSuggestedGoalFragment.super.onCustomBackPress();
                }
            }
        });
    }

    /**
     * The response is copied into the GeneralModel singleton, and its code is compared as text.
     * Code 0 pops two screens, this one and the one before it; any other code keeps the form open.
     * The server message is shown as a toast either way.
     */
    public void addGoalCallback(Object caller, Object returnObj) {

        GeneralModel.getInstance().setList((GeneralModel) returnObj);
        String status = "" + GeneralModel.getInstance().response.code;
        String message = GeneralModel.getInstance().response.message;

        if (status.equalsIgnoreCase("0")) {
            popupBack();
            popupBack();
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), "" + message);
    }

    @Override
    public void showHideKeyboard(boolean value) {
        // The Save and Cancel bar is hidden while the keyboard is open and shown again when it
        // closes.
        if (value) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    /**
     * Returns an empty list when the goal has no formatted targets. Otherwise each item shows the
     * value, and the key of the FormattedTargetValuesData is matched against targetValuesList ids
     * when the unit is looked up.
     */
    private ArrayList<SpinnerItem> getTargetSpinnerData() {
        ArrayList<SpinnerItem> targetSpinnerData = new ArrayList<>();

        if (mSelectedGoal.formattedTargetValuesList == null || mSelectedGoal
                .formattedTargetValuesList.isEmpty()) {
            return targetSpinnerData;
        }

        for (SystemSuggestedGoalsModel.FormattedTargetValuesData formattedTargetValuesData :
                mSelectedGoal
                        .formattedTargetValuesList) {

            SpinnerItem targetValue = new SpinnerItem();
            targetValue.dataItem = formattedTargetValuesData;
            targetValue.displayItem.put("title", formattedTargetValuesData.value);
            targetSpinnerData.add(targetValue);
        }

        return targetSpinnerData;
    }
}
