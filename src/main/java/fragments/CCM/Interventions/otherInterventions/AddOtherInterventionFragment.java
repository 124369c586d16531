/*
 * Shows a form for creating or updating an "other" intervention, made up of a text field, a type
 * spinner and a list of linked health conditions. Every entered value is kept in the shared
 * AddOtherInterventionDataModel rather than in fragment fields. onCreate seeds that model from the
 * passed intervention, onViewCreated builds the widgets and refills them after a delay, and
 * onPause copies the text back. Saving checks the text and type, then sends them with the problem
 * ids through CCMService. addInterventionCallback then pops the back stack to a point chosen from
 * the navigation direction.
 */
package fragments.CCM.Interventions.otherInterventions;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.goal.AddGoalFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.problems.models.ProblemData;
import fragments.encounter.EncounterUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listviewAdapterWithCross.ListViewWithCrossAdapter;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddOtherInterventionFragment extends BaseFragment {

    private static final String INTERVENTION_KEY = "interventionKey";
    private static final String KEY_EDIT = "editKey";
    private static final String FROM_WIZARD_KEY = "from_wizard_key";
    private CCMOtherIntervention mSelectedIntervention;
    private EditText etInterventionText;
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private MaterialSpinner spinnerInterventionType;
    private boolean isFromWizard;
    private CCMService ccmService;
    private String ADD_INTERVENTION = "Add Intervention(Other)", UPDATE_INTERVENTION = "Update Intervention(Other)",
            INTERVENTION_TITLE_ERROR = "Enter intervention title and try again.",
            INTERVENTION_TYPE_ERROR = "Select intervention type and try again";
    private boolean isEdit = false;
    /**
     * Starts as an empty string so the equalsIgnoreCase checks have a value to work on when no
     * arguments were set.
     */
    private String mNavigationDirection = "";
    private ListViewWithCrossAdapter listViewWithCrossAdapter;
    private ImageView addHealthConditionImg;
    private ListView healthConditionList;

    /**
     * Packs the values that onCreate reads back. The intervention and goal travel as Serializable
     * and may be null for a new entry. DIRECTION decides whether the goal-link section is hidden
     * and where the screen returns after a save.
     */
    public static AddOtherInterventionFragment newInstance(CCMOtherIntervention intervention,
                                                           CCMGoalsModel.CCMGoal goal, boolean isEdit, boolean isWizard, String DIRECTION) {
        AddOtherInterventionFragment fragment = new AddOtherInterventionFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTERVENTION_KEY, intervention);
        args.putSerializable(GoalUtil.GOAL_PASS_KEY, goal);
        args.putBoolean(KEY_EDIT, isEdit);
        args.putBoolean(FROM_WIZARD_KEY, isWizard);
        args.putString(CCMUtils.DIRECTION_KEY, DIRECTION);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the health-condition section from the shared model on every resume, in addition
        // to the build done in onViewCreated.
        setupHealthConditionsList();
    }

    @Override
    public void onDestroyView() {
        // Undoes the speech input enabled in onStart and hides the below-title text set there
        // before the view is released.
        disableSpeechView(etInterventionText);
        NuanceUtil.getInstance().close();
        NavToolBar.getInstance().hideBelowTitleTv();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            isEdit = getArguments().getBoolean(KEY_EDIT);
            isFromWizard = getArguments().getBoolean(FROM_WIZARD_KEY);
            mSelectedIntervention = (CCMOtherIntervention) getArguments().getSerializable(INTERVENTION_KEY);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GoalUtil.GOAL_PASS_KEY);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
        if (mSelectedIntervention != null) {

            // The model is seeded only while it has no valid id. When the fragment is recreated,
            // values already edited in the model are therefore not overwritten by the
            // intervention's original ones.
            if (!AddOtherInterventionDataModel.getInstance().isValidId()) {
                AddOtherInterventionDataModel.getInstance().id = mSelectedIntervention.id;
                AddOtherInterventionDataModel.getInstance().details = mSelectedIntervention.details;

                GoalUtil.populateLinkedGoalData(mSelectedIntervention.goalData);
                // The type string is matched against the goal types in CCMMetaModel only when that
                // metadata is valid. Otherwise the type stays unset and saving stops with the type
                // error.
                if (TextUtils.isValidValues(mSelectedIntervention.type) && CCMMetaModel.getInstance().isValidGoalType())
                    AddOtherInterventionDataModel.getInstance().mSelectedGoalType = CCMWizardUtils.getMetaIdTitleObject(
                            mSelectedIntervention.type, CCMMetaModel.getInstance().response.data.goals.types);
                if (mSelectedIntervention.healthData != null && mSelectedIntervention.healthData.size() > 0) {
                    // The items are copied into a new list. When the selection callback later
                    // clears the model's list, the intervention's own healthData keeps its
                    // entries.
                    AddOtherInterventionDataModel.getInstance().selectedHealthCond = new ArrayList<>();
                    for (ProblemData healthCond : mSelectedIntervention.healthData) {
                        AddOtherInterventionDataModel.getInstance().selectedHealthCond.add(healthCond);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ccm_add_other_intervention, container, false);
    }

    private void saveFormData() {

        // Concatenating with "" turns the Editable into a String. An empty field yields "", which
        // addOtherIntervention rejects as invalid.
        AddOtherInterventionDataModel.getInstance().details = "" + etInterventionText.getText();
    }

    @Override
    public void onPause() {
        // Writing the text into the model on pause lets setPrePopulatedData restore it when the
        // view is built again.
        saveFormData();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        etInterventionText = Util.getFloatingLabelCommentInput(mAQuery, "Intervention", R.id.etInterventionTitle, true);
        etInterventionText = Util.markEditTextFirstCapital(etInterventionText);
        spinnerInterventionType = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Intervention Type", R.id.spinnerInterventionType, true, null);
        // In edit mode only the button label changes. Whether the request adds or updates depends
        // on the intervention id sent in addOtherIntervention.
        if (isEdit) {
            mAQuery.id(R.id.btnSave).text("Update");
        }

        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboardOfEditText(etInterventionText, getActivity());
                addOtherIntervention();
            }
        });

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomBackPress();
            }
        });

        // Must run before setPrePopulatedData, because that delayed runnable may call
        // setHealthConditionsAdapter. That method needs the healthConditionList assigned here.
        setupHealthConditionsList();
        loadCCMTypes();
        if (mSelectedGoal != null) {
            // The only difference between the two calls is the third argument, which is true only
            // when no goal was passed in.
            GoalUtil.populateLinkedGoalList(getActivity(), mAQuery, false, mNavigationDirection);
        } else {
            GoalUtil.populateLinkedGoalList(getActivity(), mAQuery, true, mNavigationDirection);
        }


        setPrePopulatedData();
        // Both AWV directions hide the goal-link section. addOtherIntervention uses the same pair
        // of checks to set isAWVFLow.
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)
                || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
            mAQuery.id(R.id.linkGoalLayout).gone();
        } else {
            mAQuery.id(R.id.linkGoalLayout).visible();
        }
    }

    private void setPrePopulatedData() {
        // The spinner text, intervention text and health-condition list are refilled from the
        // model 350 ms after the view is set up, not at once. The type is restored only when it
        // has a title, and the list only when it is non-empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AddOtherInterventionDataModel.getInstance().isValidGoalType())
                    spinnerInterventionType.setText(AddOtherInterventionDataModel.getInstance().mSelectedGoalType.title);
                etInterventionText.setText(AddOtherInterventionDataModel.getInstance().details);

                if (AddOtherInterventionDataModel.getInstance().isValidHealthConditions()) setHealthConditionsAdapter();
            }
        }, 350);


    }

    private void setupHealthConditionsList() {
        // Registers the control for adding conditions, starting from the model's current list. Its
        // callback receives the newly picked list, or null, and rebinds the adapter either way.
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery,
                AddOtherInterventionDataModel.getInstance().selectedHealthCond,
                selectedHealthCond -> {
                    // The model's list is emptied before being replaced. If the callback delivers
                    // null, the model keeps an empty list rather than becoming null. This relies
                    // on the null check further down in this method having run before any
                    // selection arrives.
                    AddOtherInterventionDataModel.getInstance().selectedHealthCond.clear();

                    if (selectedHealthCond != null) {
                        AddOtherInterventionDataModel.getInstance().selectedHealthCond = selectedHealthCond;
                        AssociateProblemsUtil.setHealthConditionData(selectedHealthCond);
                    }
                    setHealthConditionsAdapter();
                }, AWVUtil.InterventionDirection.FROM_ADD_OTHER_INTERVENTION
        );

        healthConditionList = Util.getListViewWithEmptyView(mAQuery);

        // Ensures the model's list exists, so the selection callback can clear it and
        // getProblemIds receives a list even when nothing was picked.
        if (AddOtherInterventionDataModel.getInstance().selectedHealthCond == null) {
            AddOtherInterventionDataModel.getInstance().selectedHealthCond = new ArrayList<>();
        }
        setHealthConditionsAdapter();
    }

    private void setHealthConditionsAdapter() {

        // Nothing is bound while the list is null or empty. Once bound, the removal callback
        // writes the shortened list back to the model and resets the ListView's layout params.
        if (ListUtil.isValidList(AddOtherInterventionDataModel.getInstance().selectedHealthCond)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, healthConditionList,
                    AddOtherInterventionDataModel.getInstance().selectedHealthCond, selectedHealthCond -> {
                        AddOtherInterventionDataModel.getInstance().selectedHealthCond = selectedHealthCond;
                        Util.setListViewLayoutParam(mAQuery, healthConditionList);

                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action-bar title always reads as the add text. Only the below-title text tells edit
        // mode from add mode.
        setActionBarTitle(ADD_INTERVENTION, mSelectedPatient, false);
        if (isEdit) setTitleBarBelowText(UPDATE_INTERVENTION);
        else setTitleBarBelowText(ADD_INTERVENTION);
        enableSpeechView(etInterventionText);
    }

    private void addOtherIntervention() {
        saveFormData();
        // The text is checked before the type, so only the first missing field is reported. Health
        // conditions are not required and may be sent as an empty selection.
        if (!TextUtils.isValidValues(AddOtherInterventionDataModel.getInstance().details)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), INTERVENTION_TITLE_ERROR);
            return;
        }
        if (AddOtherInterventionDataModel.getInstance().mSelectedGoalType == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), INTERVENTION_TYPE_ERROR);
            return;
        }
        // The id comes from the intervention passed in, not from the model's id field. It is ""
        // when nothing was passed.
        String mInterventionId = mSelectedIntervention != null ? mSelectedIntervention.id : "";
        String selectedProblems = AssociateProblemsUtil.getProblemIds(AddOtherInterventionDataModel.getInstance().selectedHealthCond);
        // The AWV flag and the encounter chosen by getAWVEncounterBasedOnDirection are both
        // derived from mNavigationDirection.
        boolean isAWVFLow = mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)
                || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV);

        ccmService.addCCMOtherIntervention(isAWVFLow, mInterventionId, mSelectedPatient.pid,
                AWVUtil.getAWVEncounterBasedOnDirection(mSelectedPatient, mNavigationDirection), selectedProblems,
                AddOtherInterventionDataModel.getInstance().details,
                AddOtherInterventionDataModel.getInstance().mSelectedGoalType.title,
                new CallBack(this, "addInterventionCallback"), true);
    }

    public void addInterventionCallback(Object caller, Object data) {
        // The response is stored first. The message toast is shown whatever the result, but the
        // screen is left only when ServiceUtil reports a valid code.
        GeneralModel.getInstance().setList((GeneralModel) data);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isGeneralCodeValid()) {

            // Wizard, care-plan, AWV, CCM, patient-pager and provider-note directions step back
            // once. Any other direction pops back to the plan pager when the form was opened from
            // the wizard, and to the summary pager otherwise.
            if (mNavigationDirection != null && (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)
                    || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN)
                    || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)
                    || mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD)
                    || mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM)
                    || PatientUtil.isDirectionPatientPager(mNavigationDirection))
                    || EncounterUtil.isFromProviderNote(mNavigationDirection) || EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
                popupBack();
            } else {
                if (isFromWizard) {
                    Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PLAN_PAGER);
                } else {
                    Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_SUMMARY_PAGER);
                }
            }
        }
    }

    private void loadCCMTypes() {
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerInterventionType, AddGoalFragment.getGoalTypeValues(),
                new SpinnerItemClickListener() {
                    @Override
                    public void onItemClicked(SpinnerItem clickedItem) {
                        // The picked item's MetaIdTitle is stored in the model. Its title is the
                        // type string sent on save and the text restored into the spinner.
                        AddOtherInterventionDataModel.getInstance().mSelectedGoalType = (MetaIdTitle) clickedItem.dataItem;
                    }
                });
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardShowing) {
        // The save and cancel bar is hidden while the keyboard is showing and shown again when it
        // closes.
        if (isKeyboardShowing) mAQuery.id(R.id.llBottomButtons).gone();
        else mAQuery.id(R.id.llBottomButtons).visible();
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        // A confirmation is asked for only when the text field has content. A chosen type or
        // health conditions alone do not trigger it.
        if (TextUtils.isValidValues(etInterventionText.getText().toString())) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    if (position == DialogUtil.CONFIRM_YES) {
                        // The qualified super is needed inside the anonymous callback. Calling
                        // this fragment's own onCustomBackPress would open the discard dialog
                        // again instead of going back.
                        AddOtherInterventionFragment.super.onCustomBackPress();
                    }
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }
}
