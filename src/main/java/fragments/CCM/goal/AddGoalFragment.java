/*
 * Provides the screen that creates a new care-management goal for the selected patient or updates
 * an existing one. The form's state lives in the AddGoalDataModel singleton rather than in the
 * fragment. onCreate seeds the singleton from the goal in the arguments, onViewCreated builds the
 * widgets and copies the singleton values into them after a delay, and onPause writes the text
 * fields back so values survive trips to the barrier, lab-code and intervention screens. Spinner
 * listeners store choices taken from CCMMetaModel metadata and switch which value and unit fields
 * show for each goal type. Save validates the form, builds a JSON payload from the singleton and
 * posts it through CCMService; addGoalCallback clears the singleton and pops back when the
 * response code is 0.
 */
package fragments.CCM.goal;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.Barrier;
import fragments.CCM.goal.models.GoalIntervention;
import fragments.CCM.models.LinkTypeModel;
import fragments.Labs.LabsUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.goal.model.AddNoteGoalModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.Labs.LabOrder;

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
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Adds a new CCM goal or edits an existing one.
 */

public class AddGoalFragment extends BaseFragment {

    private EditText mEtGoalTitle, mEtMapLabCodes;
    private MaterialSpinner spinnerGoalType, spinnerProgressCompletion, spinnerGoalSubType, mSpinnerConditionType;
    private ListView mHealthConditionList;
    private EditText mGoalDateEt;
    private EditText mEtCurrentTv, mEtCurrentTvUnit, mEtTargetTvUnit, mEtTargetV, mEtTargetV1;
    private TextView mMapLabsTv;
    private ImageView addHealthConditionImg;
    private CCMService ccmService;
    /**
     * Goal being edited, read from the arguments in onCreate; null means add mode, and isValidGoal
     * tests it to pick the Save label, progress panel visibility and whether the type spinner is
     * locked.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private RecyclerView mBarrierListView, mInterventionListView;
    private LinearLayout mAddBarrierLayout, mAddInterventionLayout, mGoalLabsVitalLayout;
    private EditText mEtProgressComment;

    /**
     * Header text for the intervention section, written into the reused barrier-style header view
     * by populateInterventionList.
     */
    private final String GOAL_INTERVENTION = "Goal Intervention";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String GOAL_KEY = "goal";
    private static final String LINK_TYPE_KEY = "link_type_key";
    /**
     * When this is non-null the intervention section stays hidden even in edit mode.
     */
    private LinkTypeModel mLinkTypeData;
    /**
     * Navigation direction from the arguments, empty by default; it is passed on to the
     * health-condition picker and the intervention menu, and used for the encounter lookup, the
     * AWV flag in the payload and the provider-note check after saving.
     */
    private String mNavigationDirection="";
    /**
     * Maximum character count for the current and target numeric inputs, passed to getDecimalEt.
     */
    private static final int LENGTH = 6;
    private final String GOAL_TITLE_ERROR_ALERT ="Provide goal title and try again.";
    private final String HINT_VITAL = "Vital Trackers";
    private final String HINT_TARGET = "Target Value";
    /**
     * Packs the goal (null for a new goal), the link-type model and the navigation direction into
     * the argument bundle; both objects go in as Serializable and are read back in onCreate.
     */
    public static AddGoalFragment newInstance(CCMGoalsModel.CCMGoal goal,LinkTypeModel linkTypeModel, String navigationDir) {
        AddGoalFragment fragment = new AddGoalFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GOAL_KEY, goal);
        bundle.putSerializable(LINK_TYPE_KEY, linkTypeModel);
        Util.putDirKey(bundle,navigationDir);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Closes the speech session, hides the subtitle, then detaches the spinner listeners and
        // drops view references; any exception here is swallowed so super.onDestroyView always
        // runs.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();

        try {
            // clearSpListener returns the spinner to keep in the field, so each result is assigned
            // back.
            spinnerGoalType = clearSpListener(spinnerGoalType);
            spinnerProgressCompletion = clearSpListener(spinnerProgressCompletion);
            spinnerGoalSubType = clearSpListener(spinnerGoalSubType);
            mSpinnerConditionType = clearSpListener(mSpinnerConditionType);
            mEtCurrentTv=mEtCurrentTvUnit=mEtTargetTvUnit=mEtTargetV=mEtTargetV1=mEtProgressComment=null;
            mAddBarrierLayout=mAddInterventionLayout=mGoalLabsVitalLayout=null;
        } catch (Exception e) {

        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_goal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds AQuery to the inflated root; every id lookup below goes through mAQuery, so this
        // must come first.
        mAQuery = new AQuery(getAct(), view);

        mAddBarrierLayout = getLinearLayout(R.id.addBarrierLayout, mAQuery);
        mAddInterventionLayout = getLinearLayout(R.id.addInterventionLayout, mAQuery);
        // The title is required and limited to 80 characters.
        mEtGoalTitle = getCommentsEt("Goal", R.id.etGoal,true);
        Util.setInputTextLength(mEtGoalTitle,80);

        // Read-only field; updateViewOnTypeChanged fills it with the chosen lab codes joined by
        // commas.
        mEtMapLabCodes = Util.getDisableFloatingCommentInput(mAQuery, "Lab Codes", R.id.etMapCodes, false, false, null);
        Util.markEnableOrDisableEditText(mEtMapLabCodes, false);

        spinnerGoalType = getSpinner("Type", R.id.spinnerGoalType, true);
        // Vital tracker spinner, shown only for the Vitals goal type; picking a tracker fills both
        // unit fields.
        spinnerGoalSubType = getSpinner(HINT_VITAL, R.id.spinnerGoalSubType, true);
        spinnerProgressCompletion = getSpinner("Progress", R.id.spinnerGoalProgress, false);
        // Target condition spinner (for example "=" or "Between"); its choice decides whether the
        // second target field shows.
        mSpinnerConditionType = getSpinner(HINT_TARGET, R.id.spinnerTargetV, false);

        mEtProgressComment = getCommentsEt("Comments", R.id.etProgressComment, false);
        mGoalDateEt = Util.getDisableFloatingInput(mAQuery, "Goal Date", R.id.goalDate, false, null, true);
        mMapLabsTv = mAQuery.id(R.id.goalMapLabsTV).text("Map Lab Codes").getTextView();
        mMapLabsTv.setGravity(Gravity.BOTTOM);

        // Opens the lab-code search screen; the codes picked there are read back from
        // selectedMapCodeData in the singleton when this view is rebuilt.
        mMapLabsTv.setOnClickListener(v -> {
            pushScreen(MapLabsSearchFragment.newInstance());
        });
        mGoalLabsVitalLayout = getLinearLayout(R.id.goalLabsVitalLayout, mAQuery);
        // Current and target values accept decimals up to LENGTH (6) characters; the second target
        // is used only for the Between condition.
        mEtCurrentTv = getDecimalEt("Current Value", R.id.etCurrentV, LENGTH);
        mEtTargetV = getDecimalEt(NONE, R.id.etTargetV, LENGTH);
        mEtTargetV.setGravity(Gravity.CENTER);
        mEtTargetV1 = getDecimalEt(NONE, R.id.etTargetV1, LENGTH);
        mEtTargetV1.setGravity(Gravity.CENTER);
        // The current unit allows 15 characters and the target unit 8.
        mEtCurrentTvUnit = Util.getFloatingLabelInput(mAQuery, "Unit", R.id.etCurrentVUnit, 15, false);
        mEtTargetTvUnit = Util.getFloatingLabelInput(mAQuery, "Unit", R.id.etTargetVUnit, 8, false);
        mEtTargetTvUnit.setGravity(Gravity.CENTER);

        setDateClick(mGoalDateEt, R.id.goalDate, true,false);
        // Built before setGoalPrePopulatedData so the health-condition ListView exists when the
        // delayed block fills it.
        setupHealthConditionsList();
        populateBarrierList();
        // In edit mode the Save button reads Update.
        if (isValidGoal()) {
            mAQuery.id(R.id.btnSave).text("Update");
        }

        mAQuery.id(R.id.btnSave).clicked(v -> addGoal());
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());

        // Adapters are attached here, before the delayed block in setGoalPrePopulatedData writes
        // the stored choices into the spinners.
        setSpinnerData();
        setGoalPrePopulatedData();
        // The intervention section starts hidden and is shown only when editing without a
        // link-type model, because populateInterventionList passes mSelectedGoal to the
        // intervention menu.
        goneViews(mAddInterventionLayout);
        if (mLinkTypeData != null) {
            goneViews(mAddInterventionLayout);
        }else if(isValidGoal()) {
            showViews(mAddInterventionLayout);
            populateInterventionList();
        }


    }


    /**
     * True in edit mode, when a goal came in through the arguments.
     */
    private boolean isValidGoal(){
        return mSelectedGoal !=null;
    }

    /**
     * Copies the edited goal into the singleton, converting each field to what the widgets expect;
     * every field is checked first, so a blank field on the goal leaves the singleton value as it
     * was.
     */
    private void populateEditGoalData() {
        AddGoalDataModel.getInstance().id = mSelectedGoal.id;
        if (TextUtils.isValidValues(mSelectedGoal.goals))
            AddGoalDataModel.getInstance().goalTitle = mSelectedGoal.goals;

        // The due date is converted from yyyy-MM-dd to MM/dd/yyyy for display; addGoal converts it
        // back before sending.
        if (TextUtils.isValidValues(mSelectedGoal.due_date))
            AddGoalDataModel.getInstance().goalDate =
                    DateTimeUtil.getFormattedDate("yyyy-MM-dd","MM/dd/yyyy",mSelectedGoal.due_date);

        // The goal type string is matched against the metadata type list, and this is skipped when
        // the metadata has no types.
        if (TextUtils.isValidValues(mSelectedGoal.goalType) && CCMMetaModel.getInstance().isValidGoalType())
            AddGoalDataModel.getInstance().mSelectedGoalType = CCMWizardUtils.getMetaIdTitleObject(mSelectedGoal.goalType
                    , CCMMetaModel.getInstance().response.data.goals.types);
        // Stored numbers pass through TextUtils.getFormatText and removeDecimalExtra before they
        // reach the form.
        if (TextUtils.isValidValues(mSelectedGoal.currentValue))
            AddGoalDataModel.getInstance().currentValue = TextUtils.removeDecimalExtra(TextUtils.getFormatText(mSelectedGoal.currentValue));
        // The goal has one unit field, which is used for both the current and the target unit.
        if (TextUtils.isValidValues(mSelectedGoal.valueUnit)){
            AddGoalDataModel.getInstance().currentUnit = mSelectedGoal.valueUnit;
            AddGoalDataModel.getInstance().targetUnit = mSelectedGoal.valueUnit;
        }

        if (TextUtils.isValidValues(mSelectedGoal.targetValue))
            AddGoalDataModel.getInstance().targetValue = TextUtils.removeDecimalExtra(TextUtils.getFormatText(mSelectedGoal.targetValue));
        if (TextUtils.isValidValues(mSelectedGoal.targetValue1))
            AddGoalDataModel.getInstance().targetValue1 = TextUtils.removeDecimalExtra(TextUtils.getFormatText(mSelectedGoal.targetValue1));

        // The vital tracker is built locally from the goal's vital name and unit and needs both to
        // be set; it is not looked up in the metadata list.
        if (TextUtils.isValidValues(mSelectedGoal.vitalName, mSelectedGoal.valueUnit)) {
            AddGoalDataModel.getInstance().mSelectedVitalValue = new CCMMetaModel.VitalMeta();
            AddGoalDataModel.getInstance().mSelectedVitalValue.name = mSelectedGoal.vitalName;
            AddGoalDataModel.getInstance().mSelectedVitalValue.unit = mSelectedGoal.valueUnit;
        }

        // Target condition and progress are matched against the metadata lists by value, and each
        // is skipped when its metadata is missing.
        if (TextUtils.isValidValues(mSelectedGoal.targetValueCondition) && CCMMetaModel.getInstance().isValidGoalTargetCond())
            AddGoalDataModel.getInstance().mSelectedTargetValue =CCMWizardUtils.getMetaValueKeyObject(mSelectedGoal.targetValueCondition
                    ,CCMMetaModel.getInstance().response.data.goals.targetValueConditions);

        if (TextUtils.isValidValues(mSelectedGoal.completed) && CCMMetaModel.getInstance().isValidGoalProgressV())
            AddGoalDataModel.getInstance().mSelectedProgressValue =  CCMWizardUtils.getMetaValueKeyObject(mSelectedGoal.completed
                    ,CCMMetaModel.getInstance().response.data.goals.progressValues);

        // These assignments share the goal's own list objects, so a barrier removed in
        // populateBarrierList also leaves mSelectedGoal's list.
        if(CCMGoalsModel.getInstance().isValidPotentialBarrierData(mSelectedGoal))
            AddGoalDataModel.getInstance().selectedBarriersData=mSelectedGoal.potentialBarriersList;
        if(CCMGoalsModel.getInstance().isValidLabCodeData(mSelectedGoal))
            AddGoalDataModel.getInstance().selectedMapCodeData=mSelectedGoal.goalLabCodes;

        if (mSelectedGoal.associatedConditionsList != null && !mSelectedGoal.associatedConditionsList.isEmpty()) {
            AddGoalDataModel.getInstance().selectedHealthCond = mSelectedGoal.associatedConditionsList;
        }
        if(TextUtils.isValidValues(mSelectedGoal.progressComments)) {
            AddGoalDataModel.getInstance().progressComment = mSelectedGoal.progressComments;
        }
        // Interventions are loaded last, into the singleton's selectedIntervention list.
        populateGoalInterventionData();
    }

    /**
     * Registers each existing intervention with GoalUtil.setGoalInterventionData as id, source
     * object, type label and display text. Only the first medication, education and guideline
     * entry is taken, while every lab and radiology order is added. The education text comes from
     * the first entry's first educationData title.
     */
    private void populateGoalInterventionData(){
        // The list is created on first use so GoalUtil has somewhere to add to.
        if(AddGoalDataModel.getInstance().selectedIntervention == null){
            AddGoalDataModel.getInstance().selectedIntervention = new ArrayList<>();
        }
        if(CCMGoalsModel.getInstance().isValidInterventionData(mSelectedGoal)){
            if (CCMGoalsModel.getInstance().isValidMedicationData(mSelectedGoal)) {
                GoalUtil.setGoalInterventionData(mSelectedGoal.interventions.medication.get(0).id,
                        mSelectedGoal.interventions.medication.get(0), CCMUtils.MEDICATION,
                        mSelectedGoal.interventions.medication.get(0).drug);
            }
            if (CCMGoalsModel.getInstance().isValidLabData(mSelectedGoal)) {
                for (LabOrder order : mSelectedGoal.interventions.labs) {
                    GoalUtil.setGoalInterventionData(order.id, order, LabsUtil.KEY_TYPE, order.orderNumber);
                }
            }
            if (CCMGoalsModel.getInstance().isValidRadiologyData(mSelectedGoal)) {
                for (CCMRadiology radiology : mSelectedGoal.interventions.radiology) {
                    GoalUtil.setGoalInterventionData(radiology.id, radiology, CCMUtils.RADIOLOGY, radiology.orderNumber);
                }
            }
            if (CCMGoalsModel.getInstance().isValidEducationData(mSelectedGoal)) {
                GoalUtil.setGoalInterventionData(mSelectedGoal.interventions.education.get(0).id,
                        mSelectedGoal.interventions.education.get(0), CCMUtils.EDUCATION,
                        mSelectedGoal.interventions.education.get(0).educationData.get(0).title);
            }
            if (CCMGoalsModel.getInstance().isValidGuidelineData(mSelectedGoal)) {
                GoalUtil.setGoalInterventionData(mSelectedGoal.interventions.guidelines.get(0).id,
                        mSelectedGoal.interventions.guidelines.get(0), "Guidelines", mSelectedGoal.interventions.guidelines.get(0).guidelines);

            }
        }
    }
    private void setGoalPrePopulatedData(){
        // Runs 350 ms after onViewCreated and copies the singleton's values into the widgets.
        mUiHandler.postDelayed(() -> {
            // The progress spinner panel and its comment box appear only in edit mode.
            if (isValidGoal()) {
                showView(mAQuery, R.id.progressPanel);
                showView(mAQuery, R.id.etProgressComment);
            } else {
                goneView(mAQuery, R.id.progressPanel);
                goneView(mAQuery, R.id.etProgressComment);
            }

            if (AddGoalDataModel.getInstance().isValidGoalType()) {
                // In edit mode the type spinner is locked to the stored type; in add mode it only
                // shows the text and stays selectable.
                if (isValidGoal()) {
                    SpinnerUtil.disableSpinner(getAct(), spinnerGoalType, AddGoalDataModel.getInstance().mSelectedGoalType.title);
                } else {
                    spinnerGoalType.setText(AddGoalDataModel.getInstance().mSelectedGoalType.title);
                }
                // updateViewOnTypeChanged clears the value and unit fields, so the
                // setFieldDefaultValue calls below must come after it to put the stored values
                // back.
                updateViewOnTypeChanged(AddGoalDataModel.getInstance().mSelectedGoalType.title);
            }

            if (AddGoalDataModel.getInstance().isValidVitalTracker()) {
                SpinnerUtil.setSpinnerDefaultData(spinnerGoalSubType, AddGoalDataModel.getInstance().mSelectedVitalValue.name);
            }
            if (AddGoalDataModel.getInstance().isValidProgressValue()) {
                SpinnerUtil.setSpinnerDefaultData(spinnerProgressCompletion, AddGoalDataModel.getInstance().mSelectedProgressValue.value);
            }
            mEtProgressComment.setText(TextUtils.getFormatText(AddGoalDataModel.getInstance().progressComment));
            // With no stored condition the spinner shows "=".
            if (AddGoalDataModel.getInstance().isValidTargetValue()) {
                SpinnerUtil.setSpinnerDefaultData(mSpinnerConditionType, AddGoalDataModel.getInstance().mSelectedTargetValue.value);
            } else {
                SpinnerUtil.setSpinnerDefaultData(mSpinnerConditionType, "=");
            }
            // Each field is written only when its stored value is non-empty, so blank values never
            // overwrite the text already shown.
            setFieldDefaultValue(mEtGoalTitle, AddGoalDataModel.getInstance().goalTitle);
            setFieldDefaultValue(mGoalDateEt, AddGoalDataModel.getInstance().goalDate);
            setFieldDefaultValue(mEtCurrentTv, AddGoalDataModel.getInstance().currentValue);
            setFieldDefaultValue(mEtCurrentTvUnit, AddGoalDataModel.getInstance().currentUnit);
            setFieldDefaultValue(mEtTargetV, AddGoalDataModel.getInstance().targetValue);
            setFieldDefaultValue(mEtTargetV1, AddGoalDataModel.getInstance().targetValue1);
            setFieldDefaultValue(mEtTargetTvUnit, AddGoalDataModel.getInstance().targetUnit);
            if (AddGoalDataModel.getInstance().isValidHealthConditions()) {
                setHealthConditionsAdapter();
            }
        },350);
    }
    /**
     * Sets the text only when TextUtils.getFormatText(value) is non-empty, which leaves the field
     * untouched for null or empty values.
     */
    private void setFieldDefaultValue(EditText etControl,String value){
        if(!TextUtils.getFormatText(value).isEmpty()) {
            etControl.setText(value);
        }
    }
    @Override
    public void onPause() {
     // Saves the typed text into the singleton before leaving for another screen, so it can be
     // restored when the view is rebuilt.
     saveFormData();
        super.onPause();
    }

    /**
     * Only text fields are copied; spinner choices already reach the singleton through their
     * listeners. Appending "" turns each Editable into a String.
     */
    private void saveFormData(){
        AddGoalDataModel.getInstance().goalTitle = mEtGoalTitle.getText() + "";
        AddGoalDataModel.getInstance().goalDate = mGoalDateEt.getText() + "";
        AddGoalDataModel.getInstance().currentValue = mEtCurrentTv.getText() + "";
        AddGoalDataModel.getInstance().currentUnit = mEtCurrentTvUnit.getText() + "";
        AddGoalDataModel.getInstance().targetValue = mEtTargetV.getText() + "";
        AddGoalDataModel.getInstance().targetValue1 = mEtTargetV1.getText() + "";
        AddGoalDataModel.getInstance().targetUnit = mEtTargetTvUnit.getText() + "";
        AddGoalDataModel.getInstance().progressComment = mEtProgressComment.getText() + "";
    }
    private void populateInterventionList() {
        ((TextView) mAddInterventionLayout.findViewById(R.id.addBarrierPlusTitleTv)).setText(GOAL_INTERVENTION);
        // Clears the static GoalUtil.isLinkingOnly flag before opening the intervention type menu
        // for this goal.
        mAddInterventionLayout.findViewById(R.id.addBarrierPlusImgV).setOnClickListener(v -> {
            GoalUtil.isLinkingOnly=false;
            GoalUtil.showInterventionOptionMenu(getAct(),mSelectedGoal,mNavigationDirection);
        });
        mInterventionListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.addInterventionLayout);
        if (AddGoalDataModel.getInstance().isValidIntervention()) {
            // Tapping an item's cross does not delete it: the intervention is flagged remove and
            // the list is rebuilt, and addGoal then sends the flag for that entry.
            ListCrossViewAdapter adapterCross = new ListCrossViewAdapter(getAct(), GoalUtil.getInterventionListData(), listItem -> {
                GoalIntervention intervention = (GoalIntervention) listItem.dataItem;
                // indexOf relies on GoalIntervention equality; an item not found in the list is
                // ignored.
                if (AddGoalDataModel.getInstance().selectedIntervention.indexOf(intervention) != -1) {
                    intervention.remove =true;
                    populateInterventionList();
                }
            });

            setRecyclerSetting(mInterventionListView);
            // The adapter is cleared before the new one is set so the rebuilt data replaces the
            // old rows.
            mInterventionListView.setAdapter(null);
            mInterventionListView.setAdapter(adapterCross);
            // Tapping a row opens the screen for that intervention's type through
            // GoalUtil.setInterventionDirection.
            adapterCross.setRadiologyItemClickListener(listItem -> {
                GoalIntervention joiningData = (GoalIntervention) listItem.dataItem;
                GoalUtil.setInterventionDirection(joiningData.type,getAct(),mSelectedGoal,mNavigationDirection);
            });

        }
    }

    /**
     * Rebuilds the barrier list from the singleton; here the cross deletes the barrier from
     * selectedBarriersData outright and the method calls itself to redraw.
     */
    private void populateBarrierList() {
        mAddBarrierLayout.findViewById(R.id.addBarrierPlusImgV).setOnClickListener(v -> {
            // Opens barrier search with no preset; its picks come back through
            // selectedBarriersData.
            pushScreen(BarrierSearchFragment.newInstance(null));
        });
        mBarrierListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.addBarrierLayout);
        if (AddGoalDataModel.getInstance().isValidBarriers()) {
            ListCrossViewAdapter adapterCross = new ListCrossViewAdapter(getAct(), GoalUtil.getBarrierListData(), listItem -> {
                Barrier gender = (Barrier) listItem.dataItem;
                if (AddGoalDataModel.getInstance().selectedBarriersData.indexOf(gender) != -1) {
                    AddGoalDataModel.getInstance().selectedBarriersData.remove(gender);
                    populateBarrierList();
                }
            });
            mBarrierListView.setAdapter(null);
            mBarrierListView.setAdapter(adapterCross);
            setRecyclerSetting(mBarrierListView);
        }
    }

    /**
     * Each spinner listener writes the picked metadata object into the singleton, where validation
     * and the payload read it.
     */
    private void setSpinnerData() {
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerGoalType, getGoalTypeValues(), listItem -> {
            AddGoalDataModel.getInstance().mSelectedGoalType = (MetaIdTitle) listItem.dataItem;
            updateViewOnTypeChanged(AddGoalDataModel.getInstance().mSelectedGoalType.title);
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerProgressCompletion, getProgressData(), listItem -> {
            AddGoalDataModel.getInstance().mSelectedProgressValue = (MetaKeyValue) listItem.dataItem;
            // Changing the progress value clears the progress comment.
            mEtProgressComment.setText("");
        });
        SpinnerUtil.setSpinnerAdapter(getAct(), spinnerGoalSubType, getVitalSpinnerData(), listItem -> {
            AddGoalDataModel.getInstance().mSelectedVitalValue = (CCMMetaModel.VitalMeta) listItem.dataItem;
            // Picking a vital tracker fills both unit fields with the tracker's unit; for Vitals
            // these fields are disabled, so this is their only source.
            mEtTargetTvUnit.setText(AddGoalDataModel.getInstance().mSelectedVitalValue.unit);
            mEtCurrentTvUnit.setText(AddGoalDataModel.getInstance().mSelectedVitalValue.unit);

        });
        SpinnerUtil.setSpinnerAdapter(getAct(), mSpinnerConditionType, getTargetSpinnerData(), listItem -> {
            AddGoalDataModel.getInstance().mSelectedTargetValue = (MetaKeyValue) listItem.dataItem;
            // Between shows the second target field and hides the spacer; any other condition does
            // the reverse. Both paths clear the second value so a stale number is not sent.
            if (AddGoalDataModel.getInstance().mSelectedTargetValue.key.equalsIgnoreCase("Between")) {
                mEtTargetV1.setText(NONE);
                showView(mAQuery, R.id.etTargetV1);
                goneView(mAQuery, R.id.emptySpaceTarget);
            } else {
                mEtTargetV1.setText(NONE);
                goneView(mAQuery, R.id.etTargetV1);
                showView(mAQuery, R.id.emptySpaceTarget);
            }
        });
    }
    /**
     * Each of these builders returns an empty list when its metadata section is invalid, so the
     * spinners always get an adapter list rather than null.
     */
    private ArrayList<SpinnerItem> getTargetSpinnerData() {
        ArrayList<SpinnerItem> spinnerArray = new ArrayList<>();

        if (CCMMetaModel.getInstance().isValidGoalTargetCond()) {
            spinnerArray = SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.goals.targetValueConditions);
        }
        return spinnerArray;
    }

    private ArrayList<SpinnerItem> getVitalSpinnerData() {
        ArrayList<SpinnerItem> spinnerArray = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidGoalVitalTrackers()) {
            spinnerArray = SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.goals.vitalTrackers);
        }
        return spinnerArray;
    }

    /**
     * Public and static, so other screens can build the goal type list without an instance.
     */
    public static ArrayList<SpinnerItem> getGoalTypeValues() {
        ArrayList<SpinnerItem> spinnerArray = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidGoalType()) {
            spinnerArray = SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.goals.types);
        }
        return spinnerArray;
    }

    private ArrayList<SpinnerItem> getProgressData() {
        ArrayList<SpinnerItem> spinnerArray = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidGoalProgressV()) {
            spinnerArray = SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.goals.progressValues);
        }
        return spinnerArray;


    }

    /**
     * Lays out the form for a goal type, compared case-insensitively. Lab Results hides the vital
     * spinner and second target, shows Map Lab Codes, forces "=", clears values and leaves the
     * current unit editable while hiding the target unit. Vitals shows the tracker spinner, forces
     * "=", clears it and the values, and disables both unit fields. Any other type hides the whole
     * value layout.
     */
    private void updateViewOnTypeChanged(String goalType) {
        if (goalType.equalsIgnoreCase("Lab Results")) {
            goneView(mAQuery, R.id.spinnerGoalSubType, R.id.vitalSpinnerSpace,R.id.etTargetV1);
            mMapLabsTv.setVisibility(View.VISIBLE);
            setConditionEqualValue();
            resetFieldValues();
            Util.markEnableOrDisableEditText(mEtCurrentTvUnit,true);
            Util.markEnableOrDisableEditText(mEtTargetTvUnit,true);
            mEtTargetTvUnit.setVisibility(View.GONE);
            mGoalLabsVitalLayout.setVisibility(View.VISIBLE);
            if (AddGoalDataModel.getInstance().isValidMapCodes()) {
                mAQuery.id(R.id.etMapCodes).visible();
                String mapCodes = "";
                // Joins the codes with ", "; for example, codes c1, c2 and c3 give "c1, c2, c3".
                for (IcdCodeSearchModel icdCode : AddGoalDataModel.getInstance().selectedMapCodeData) {
                    if (mapCodes.isEmpty()) {
                        mapCodes = icdCode.code;
                    } else
                        mapCodes = mapCodes + ", " + icdCode.code;
                }
                mEtMapLabCodes.setText(mapCodes);
            } else {
                mAQuery.id(R.id.etMapCodes).gone();
            }
        } else if (goalType.equalsIgnoreCase("Vitals")) {
            mAQuery.id(R.id.spinnerGoalSubType).visible();
            mAQuery.id(R.id.vitalSpinnerSpace).visible();
            setConditionEqualValue();
            mAQuery.id(R.id.etTargetV1).gone();
            spinnerGoalSubType.setText("");
            mMapLabsTv.setVisibility(View.GONE);
            resetFieldValues();
            Util.markEnableOrDisableEditText(mEtCurrentTvUnit,false);
            Util.markEnableOrDisableEditText(mEtTargetTvUnit,false);
            mEtTargetTvUnit.setVisibility(View.VISIBLE);
            mGoalLabsVitalLayout.setVisibility(View.VISIBLE);



        } else {
            goneView(mAQuery, R.id.spinnerGoalSubType, R.id.vitalSpinnerSpace);
            mMapLabsTv.setVisibility(View.GONE);
            mSpinnerConditionType.setText("");
            resetFieldValues();
            mGoalLabsVitalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both the spinner text and the singleton choice to "=", so validation and the payload
     * see the same condition the user sees; the singleton is set only when the metadata holds
     * target conditions.
     */
    private void setConditionEqualValue(){
        mSpinnerConditionType.setText("=");
        if(CCMMetaModel.getInstance().isValidGoalTargetCond()) {
            AddGoalDataModel.getInstance().mSelectedTargetValue = CCMWizardUtils.getMetaKeyValueObject("=",
                    CCMMetaModel.getInstance().response.data.goals.targetValueConditions);
        }
    }
    /**
     * Clears the current value, the first target and both units; the second target is cleared by
     * the condition listener instead.
     */
    private void resetFieldValues(){
        mEtCurrentTv.setText(NONE);
        mEtTargetV.setText(NONE);
        mEtCurrentTvUnit.setText(NONE);
        mEtTargetTvUnit.setText(NONE);
    }
    /**
     * Hooks up the health-condition picker; on return the stored list is cleared, replaced by the
     * new selection if there is one, and the list view redrawn.
     */
    private void setupHealthConditionsList() {
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, AddGoalDataModel.getInstance().selectedHealthCond,
                (selectedValues) -> {
                    AddGoalDataModel.getInstance().selectedHealthCond.clear();
                    if (selectedValues != null) {
                        AddGoalDataModel.getInstance().selectedHealthCond = selectedValues;
                        AssociateProblemsUtil.setHealthConditionData(selectedValues);
                    }
                    setHealthConditionsAdapter();
                },mNavigationDirection);
        mHealthConditionList = Util.getListViewWithEmptyView(mAQuery, R.id.addHealthCondLayout);
        if (AddGoalDataModel.getInstance().selectedHealthCond == null) {
            AddGoalDataModel.getInstance().selectedHealthCond = new ArrayList<>();
        }
        setHealthConditionsAdapter();
    }

    /**
     * Fills the title, goal type and health conditions straight from mSelectedGoal; the type is
     * stored as a MetaIdTitle holding only the title.
     */
    private void populateSelectedGoal() {
        if (isValidGoal()) {
            spinnerProgressCompletion.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.btnSave).getButton().setText(CCMUtils.UPDATE);
            mEtGoalTitle.setText(mSelectedGoal.goals);
            if (mSelectedGoal.completed != null && !mSelectedGoal.completed.isEmpty()) {
            }
            if (mSelectedGoal.goalType != null && !mSelectedGoal.goalType.isEmpty()) {
                AddGoalDataModel.getInstance().mSelectedGoalType = new MetaIdTitle();
                AddGoalDataModel.getInstance().mSelectedGoalType.title = mSelectedGoal.goalType;
                SpinnerUtil.setSpinnerDefaultData(spinnerGoalType, AddGoalDataModel.getInstance().mSelectedGoalType.title);
            }
            if (mSelectedGoal.associatedConditionsList != null && !mSelectedGoal.associatedConditionsList.isEmpty()) {
                AddGoalDataModel.getInstance().selectedHealthCond = mSelectedGoal.associatedConditionsList;
                setHealthConditionsAdapter();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getSerialize(GOAL_KEY);
            mLinkTypeData = (LinkTypeModel) getSerialize(LINK_TYPE_KEY);
            mNavigationDirection = getArgDirStr();
        }

        if (isValidGoal() && !TextUtils.isValidValues(AddGoalDataModel.getInstance().id)) {
            populateEditGoalData();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The action bar title stays "Add Goal"; only the subtitle switches to "Update Goal" in
        // edit mode.
        setActionBarTitle("Add Goal", mSelectedPatient, false);
        if (isValidGoal()) {
            setTitleBarBelowText("Update Goal");
        } else {
            setTitleBarBelowText("Add Goal");
        }
        // After 400 ms, switches off speech input for the date, lab-code, numeric, unit and
        // spinner fields, leaving it on for title and comments.
        new Handler().postDelayed(() ->
                disableSpeechViewNew(mGoalDateEt,mEtMapLabCodes,mEtCurrentTv,mEtCurrentTvUnit,mEtTargetTvUnit,mEtTargetV,mEtTargetV1,spinnerGoalType,
                        spinnerProgressCompletion,spinnerGoalSubType,mSpinnerConditionType)
                , 400);
    }
    /**
     * Checks in this order and stops at the first failure with a toast: goal type chosen, tracker
     * chosen for Vitals, title filled, then for Lab Results or Vitals the current value and the
     * Between targets.
     */
    private boolean isValidGoalTypeVitalLab(){
        if (!AddGoalDataModel.getInstance().isValidGoalType()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Choose goal type and try again.");
            return false;
        } else if (AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase("Vitals")
                && !AddGoalDataModel.getInstance().isValidVitalTracker()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Choose vital tracker and try again.");
            return false;
        }
        if(!TextUtils.validateInputField(mEtGoalTitle)){
            ToastUtil.getInstance().showToastMsg(getActivity(),GOAL_TITLE_ERROR_ALERT);
            return false;
        }

        if (AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase("Lab Results")||
                AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase("Vitals")) {
            if (!TextUtils.isValidValues(AddGoalDataModel.getInstance().currentValue) && TextUtils.isNotPositiveDouble(AddGoalDataModel.getInstance().currentValue)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Provide valid current value and try again.");
                return false;
            }
            // For Between, two empty targets pass; once either is filled both must be set and
            // positive, so "5" with an empty second value fails with the both-fields message.
            if (AddGoalDataModel.getInstance().mSelectedTargetValue.key!=null && AddGoalDataModel.getInstance().mSelectedTargetValue.key.equalsIgnoreCase("Between")) {
                final String targetV = AddGoalDataModel.getInstance().targetValue;
                final String targetV1 = AddGoalDataModel.getInstance().targetValue1;

                if (!targetV.isEmpty() || !targetV1.isEmpty()) {
                    if (!TextUtils.isValidValues(targetV, targetV1)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Provider target value in both fields and try again.");
                        return false;
                    } else if (TextUtils.isNotPositiveDouble(targetV) || TextUtils.isNotPositiveDouble(targetV1)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Provider valid target value in both fields and try again.");
                        return false;
                    }
                }
            }
        }

        return true;
    }
    /**
     * saveFormData runs first so validation and the payload read what is on screen. The due date
     * is converted back to yyyy-MM-dd. A JSON error stops filling the payload, but the request is
     * still sent with the keys already put.
     */
    private void addGoal() {
        saveFormData();
        String goalId = "";
        String goalTitle = mEtGoalTitle.getText().toString();
        if (!isValidGoalTypeVitalLab()){
            return;
        }
        if (isValidGoal()) {
            goalId = mSelectedGoal.id;
        }
        String healthConditionIds = AssociateProblemsUtil.getProblemIds(AddGoalDataModel.getInstance().selectedHealthCond);
        String goalDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy","yyyy-MM-dd",  AddGoalDataModel.getInstance().goalDate);
        String barrierData = AddGoalDataModel.getInstance().getBarrierIds();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", mSelectedPatient.pid);
            // The id key is present only in edit mode; add mode omits it.
            if (!goalId.isEmpty()) {
                jsonObject.put("id", goalId);
            }
            jsonObject.put("potential_barrier", barrierData);
            if (AddGoalDataModel.getInstance().isValidProgressValue()) {
                jsonObject.put("completed", AddGoalDataModel.getInstance().mSelectedProgressValue.key);
            }

            jsonObject.put("type", "goal");
            jsonObject.put("ccm_type", AddGoalDataModel.getInstance().mSelectedGoalType.title);
            if (AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase("Vitals") && AddGoalDataModel.getInstance().isValidVitalTracker()) {
                jsonObject.put("vital_name", AddGoalDataModel.getInstance().mSelectedVitalValue.name);
            }
            // Value fields are sent only for Lab Results or Vitals with a valid target condition;
            // current value and unit are left out when blank, and target_value_2 is sent only for
            // Between.
            if (AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase("Lab Results") || AddGoalDataModel.getInstance().mSelectedGoalType.title.equalsIgnoreCase("Vitals")) {
                if (AddGoalDataModel.getInstance().isValidTargetValue()) {
                    jsonObject.put("target_value_1", AddGoalDataModel.getInstance().targetValue);
                    if(!TextUtils.getFormatText(AddGoalDataModel.getInstance().currentValue).isEmpty())
                        jsonObject.put("current_value", AddGoalDataModel.getInstance().currentValue);
                    if(!TextUtils.getFormatText(AddGoalDataModel.getInstance().currentUnit).isEmpty())
                       jsonObject.put("value_unit", AddGoalDataModel.getInstance().currentUnit);

                    if (AddGoalDataModel.getInstance().mSelectedTargetValue != null && AddGoalDataModel.getInstance().mSelectedTargetValue.key.equalsIgnoreCase("Between")) {
                        jsonObject.put("target_value_2", AddGoalDataModel.getInstance().targetValue1);
                    }
                    jsonObject.put("target_value_condition", AddGoalDataModel.getInstance().mSelectedTargetValue.key);
                }
            }
            jsonObject.put("health_conditions", healthConditionIds);
            jsonObject.put("goals", goalTitle);
            jsonObject.put("due_date", goalDate);
            // Each lab code is serialized with Gson and parsed into a JSONObject; a code that
            // fails to parse is logged and skipped, and the key is left out when none remain. The
            // array goes as a string.
            if (AddGoalDataModel.getInstance().isValidMapCodes()) {
                final Gson gson = new Gson();
                JSONArray arrayCodes = new JSONArray();
                for (IcdCodeSearchModel icdCode : AddGoalDataModel.getInstance().selectedMapCodeData) {
                    try {
                        arrayCodes.put(new JSONObject(gson.toJson(icdCode)));
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
                if(arrayCodes.length()>0)
                jsonObject.put("lab_codes", arrayCodes.toString());
            }
            if (AddGoalDataModel.getInstance().isValidIntervention()) {
                JSONArray interventions = new JSONArray();
                JSONObject interventionObject;
                try {
                    for (GoalIntervention intervention : AddGoalDataModel.getInstance().selectedIntervention) {
                        interventionObject = new JSONObject();
                        interventionObject.put("entity_id", intervention.id);
                        // The type is sent lower-cased, with the Guidelines label mapped to
                        // CCMUtils.GUIDELINE; the remove flag is sent only when it is true.
                        interventionObject.put("entity_type", (intervention.type.equalsIgnoreCase("Guidelines") ? CCMUtils.GUIDELINE : intervention.type).toLowerCase());
                        if (intervention.remove)
                            interventionObject.put("remove", intervention.remove);
                        interventions.put(interventionObject);
                    }
                    jsonObject.put("interventions", interventions.toString());
                } catch (JSONException e) {
                    Logger.logException(e);
                }

            }
            jsonObject.put("progress_comments",  AddGoalDataModel.getInstance().progressComment);
            // The encounter comes from the patient and navigation direction, and the AWV link flag
            // "1" is added only inside the AWV wizard.
            jsonObject.put("encounter", PatientUtil.getRespectiveEncounter(mSelectedPatient, mNavigationDirection));

            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                jsonObject.put("linked_with_awv", "1");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        // The result goes to the method named by the string "addGoalCallback", so renaming that
        // method means changing this string as well.
        ccmService.addCCGoal(jsonObject, new CallBack(this, "addGoalCallback"), true);
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    /**
     * Asks before leaving only when the singleton holds a date, a goal type or a title; option 0
     * confirms the discard and goes back.
     */
    private void showDiscardConfirmation() {
        if (TextUtils.isValidValues((AddGoalDataModel.getInstance().goalDate))
                || AddGoalDataModel.getInstance().isValidGoalType() ||
                TextUtils.isValidValues((AddGoalDataModel.getInstance().goalTitle))) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int optionPosition) {
                            if (optionPosition == 0) {
                                AddGoalFragment.super.onCustomBackPress();
                            }

                        }
                    });
        } else {
            super.onCustomBackPress();

        }
    }

    /**
     * Stores the response in the AddNoteGoalModel singleton. Code "0" counts as success: the form
     * singleton is cleared, a provider note opened from here is refreshed with the new goal id,
     * and the screen pops. The server message is shown as a toast whatever the code.
     */
    public void addGoalCallback(Object caller, Object result) {
        AddNoteGoalModel.getInstance().setList((AddNoteGoalModel) result);

        if (("" + AddNoteGoalModel.getInstance().response.code).equalsIgnoreCase("0")) {
            AddGoalDataModel.getInstance().onClear();
            if (EncounterUtil.isFromAddProNote(mNavigationDirection)  && AddNoteGoalModel.getInstance().isValidID()) {
                EncOpenFormNew.getInstance().updateEditForm(AddNoteGoalModel.getInstance().getGoalId());
            }
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), AddNoteGoalModel.getInstance().response.message + "");
    }

    /**
     * Hides the Save and Cancel bar while the keyboard is up and shows it again when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
        if (isShow) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    /**
     * Binds the health conditions only when the list has entries; the ListView height is
     * recalculated after binding and after each change from the adapter.
     */
    private void setHealthConditionsAdapter() {
        if (ListUtil.isValidList(AddGoalDataModel.getInstance().selectedHealthCond)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, mHealthConditionList, AddGoalDataModel.
                            getInstance().selectedHealthCond,
                    (selectedValues) -> {
                AddGoalDataModel.getInstance().selectedHealthCond = selectedValues;
                Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
            });
            Util.setListViewLayoutParam(mAQuery, mHealthConditionList);
        }
    }

    /**
     * Opens the date picker for the goal date field, using the same two flags passed to
     * setDateClick in onViewCreated.
     */
    private final View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mGoalDateEt, true,false);
        }
    };
}
