/*
 * Screen for adding or editing a guideline for the selected patient, with the form state kept in
 * the shared AddGuidelineDataModel rather than in the fragment. onCreate seeds that model from a
 * passed guideline only while it holds no valid id, so values already in it are not overwritten
 * when the fragment is created again. onViewCreated wires the type spinner, the health-condition
 * list and the linked goals, then fills the widgets from the model after a delay. The typed text
 * is copied into the model on pause and before saving, and saving validates the text and type,
 * sends them through CCMService and leaves the screen when the reply code is "0".
 */
package fragments.CCM.guidelines;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.goal.AddGoalFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.problems.models.ProblemData;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.CCMGuidelinesModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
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

public class AddGuidelineFragment extends BaseFragment {

    /**
     * Argument keys used by newInstance and read back in onCreate, plus the toast text shown when
     * no type is selected.
     */
    private static final String GUIDELINE_KEY = "guidelineKey";
    private static final String KEY_EDIT = "editKey";
    private static final String FROM_WIZARD_KEY = "from_wizard_key";
    private static final String GUIDELINE_TYPE_ERROR = "Select guideline type and try again";
    private String ADD_GUIDELINE = "Add Guideline";
    private String UPDATE_GUIDELINE = "Update Guideline";
    private String GUIDELINE_TITLE_ERROR = "Enter guideline title and try again.";
    private boolean isEdit = false;
    private boolean isFromWizard;
    private CCMGuidelinesModel.CCMGuideLine mSelectedGuideline;
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    private ImageView addHealthConditionImg;
    private ListView healthConditionList;
    private ListViewWithCrossAdapter listViewWithCrossAdapter;
    private EditText etGuidelineText;
    private MaterialSpinner spinnerGuidelineType;
    private CCMService ccmService;
    /**
     * Direction string passed through to the helper utilities, and compared with
     * CCMUtils.DIRECTION_CCM_WIZARD in the save callback.
     */
    private String mNavigationDirection = "";

    /**
     * The guideline and goal may be null for a new entry, and both must be Serializable, because
     * they travel in the argument Bundle.
     */
    public static AddGuidelineFragment newInstance(CCMGuidelinesModel.CCMGuideLine model, CCMGoalsModel.CCMGoal goal, boolean isEdit, boolean isFromWizard, String direction) {

        AddGuidelineFragment frag = new AddGuidelineFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(GUIDELINE_KEY, model);
        mBundle.putSerializable(GoalUtil.GOAL_PASS_KEY, goal);
        mBundle.putBoolean(KEY_EDIT, isEdit);
        mBundle.putBoolean(FROM_WIZARD_KEY, isFromWizard);
        mBundle.putString(CCMUtils.DIRECTION_KEY, direction);
        frag.setArguments(mBundle);
        return frag;
    }

    @Override
    public void onDestroyView() {
        // Releases the dictation helper and the sub-title line before the view goes away, since
        // both are app-wide singletons.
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
            mSelectedGuideline = (CCMGuidelinesModel.CCMGuideLine) getArguments().getSerializable(GUIDELINE_KEY);
            mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GoalUtil.GOAL_PASS_KEY);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }

        // Seeds the model only for an existing guideline while the model has no valid id; after
        // the first pass the id is set, so later passes keep the user's edits.
        if (mSelectedGuideline != null && !AddGuidelineDataModel.getInstance().isValidId()) {
            AddGuidelineDataModel.getInstance().id = mSelectedGuideline.id;
            AddGuidelineDataModel.getInstance().guideline = mSelectedGuideline.guidelines;
            GoalUtil.populateLinkedGoalData(mSelectedGuideline.goalData);

            // The stored type string is mapped back to its MetaIdTitle from the loaded goal-type
            // metadata, and this happens only when that metadata is present.
            if (TextUtils.isValidValues(mSelectedGuideline.type) && CCMMetaModel.getInstance().isValidGoalType()) {
                AddGuidelineDataModel.getInstance().mSelectedGoalType = CCMWizardUtils.getMetaIdTitleObject(mSelectedGuideline.type, CCMMetaModel.getInstance().response.data.goals.types);
            }

            // Copies the items into a new list, so removing a condition in the form does not
            // change the passed guideline's own list.
            if (mSelectedGuideline.healthData != null && mSelectedGuideline.healthData.size() > 0) {
                AddGuidelineDataModel.getInstance().selectedHealthCond = new ArrayList<>();
                for (ProblemData problemData : mSelectedGuideline.healthData) {
                    AddGuidelineDataModel.getInstance().selectedHealthCond.add(problemData);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_guideline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        etGuidelineText = Util.getFloatingLabelCommentInput(mAQuery, "Guideline", R.id.etGuideline, true);
        // The helper returns the field to use, so the reference is replaced with its result.
        etGuidelineText = Util.markEditTextFirstCapital(etGuidelineText);
        spinnerGuidelineType = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Guideline Type", R.id.spinnerGuidelineType, true, null);

        if (isEdit) {
            mAQuery.id(R.id.btnSave).text("Update");
        }

        // Hides the keyboard first, then runs validation and the save request.
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboardOfEditText(etGuidelineText, getActivity());
                addGuideline();
            }
        });

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomBackPress();
            }
        });

        setupHealthConditionsList();
        loadCCMTypes();

        // Linked goals can be edited only when no goal was passed in; a passed goal makes the list
        // read-only (false).
        if (mSelectedGoal != null)
            GoalUtil.populateLinkedGoalList(getActivity(), mAQuery, false, mNavigationDirection);
        else
            GoalUtil.populateLinkedGoalList(getActivity(), mAQuery, true, mNavigationDirection);

        setPrePopulatedData();
    }

    private void setPrePopulatedData() {
        // Runs 350 ms later on the main thread, writing the model's type, text and health
        // conditions into widgets that were created just above.
        new Handler().postDelayed(() -> {

            if (AddGuidelineDataModel.getInstance().isValidGoalType()) {
                spinnerGuidelineType.setText(AddGuidelineDataModel.getInstance().mSelectedGoalType.title);
            }
            etGuidelineText.setText(AddGuidelineDataModel.getInstance().guideline);

            if (AddGuidelineDataModel.getInstance().isValidHealthConditions()) {
                setHealthConditionsAdapter();
            }
        }, 350);

    }

    @Override
    public void onPause() {
        // Keeps the typed text in the shared model, so it is still there if the view is rebuilt.
        saveFormData();
        super.onPause();
    }

    private void saveFormData() {
        // Concatenating with "" stores a plain String copy rather than the live Editable.
        AddGuidelineDataModel.getInstance().guideline = "" + etGuidelineText.getText();
    }

    private void setupHealthConditionsList() {

        // The selection callback clears the current list and then takes the returned one, so a
        // null selection leaves the list empty and the adapter is still refreshed.
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, AddGuidelineDataModel.getInstance().selectedHealthCond, selectedData -> {
            AddGuidelineDataModel.getInstance().selectedHealthCond.clear();
            if (selectedData != null) {
                AddGuidelineDataModel.getInstance().selectedHealthCond = selectedData;
                AssociateProblemsUtil.setHealthConditionData(selectedData);
            }
            setHealthConditionsAdapter();
        }, mNavigationDirection);

        healthConditionList = Util.getListViewWithEmptyView(mAQuery);

        // Makes sure later code always finds a list, even when nothing was seeded in onCreate.
        if (AddGuidelineDataModel.getInstance().selectedHealthCond == null) {
            AddGuidelineDataModel.getInstance().selectedHealthCond = new ArrayList<>();
        }

        setHealthConditionsAdapter();

    }

    private void setHealthConditionsAdapter() {
        // The adapter is set only when there is something to show; the removal callback stores the
        // shortened list back into the model and resizes the ListView to fit.
        if (ListUtil.isValidList(AddGuidelineDataModel.getInstance().selectedHealthCond)) {
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, healthConditionList, AddGuidelineDataModel.getInstance().selectedHealthCond, selectedData -> {
                AddGuidelineDataModel.getInstance().selectedHealthCond = selectedData;
                Util.setListViewLayoutParam(mAQuery, healthConditionList);
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar always says Add Guideline, and the sub-title line shows Update Guideline
        // in edit mode.
        setActionBarTitle(ADD_GUIDELINE, mSelectedPatient, false);
        if (isEdit) {
            setTitleBarBelowText(UPDATE_GUIDELINE);
        } else {
            setTitleBarBelowText(ADD_GUIDELINE);
        }
        // Connects speech input to the guideline text field each time the screen starts.
        enableSpeechView(etGuidelineText);
    }


    private void addGuideline() {
        // Copies the current text into the model before it is validated.
        saveFormData();

        // A missing guideline text stops the save with a toast, and no request is sent.
        if (!TextUtils.isValidValues(AddGuidelineDataModel.getInstance().guideline)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), GUIDELINE_TITLE_ERROR);
            return;
        }

        // A type must have been picked, either from the spinner or seeded in onCreate.
        if (AddGuidelineDataModel.getInstance().mSelectedGoalType == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), GUIDELINE_TYPE_ERROR);
            return;
        }

        // An empty id means a new guideline is created; in edit mode the id of the passed
        // guideline is sent.
        String guidelineId = "";
        if (mSelectedGuideline != null) {
            guidelineId = mSelectedGuideline.id;
        }
        // Turns the selected health conditions into the single id string the service expects.
        String problemIds = AssociateProblemsUtil.getProblemIds(AddGuidelineDataModel.getInstance().selectedHealthCond);
        ccmService.addCCMGuideline(guidelineId, mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), problemIds,
                AddGuidelineDataModel.getInstance().guideline, AddGuidelineDataModel.getInstance().mSelectedGoalType.title, new CallBack(this, "addGuidelineCallback"), true);
    }


    /**
     * Called through CallBack by name, so the signature must stay as it is; the parsed reply is
     * stored in the shared GeneralModel first.
     */
    public void addGuidelineCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        // The appended "" turns the values into strings, so a null code becomes "null" and counts
        // as failure.
        String code = GeneralModel.getInstance().response.code + "";
        String message = GeneralModel.getInstance().response.message + "";
        // The server's message is shown whether or not the save succeeded.
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        // Only code "0" leaves the screen; any other code keeps the form open with its data.
        if (code.equalsIgnoreCase("0")) {
            // When opened from the plan wizard, pops the stack back to the plan pager; otherwise
            // it pops back one step.
            if (isFromWizard) {
                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_PLAN_PAGER);
            } else if (TextUtils.isValidValues(mNavigationDirection) && mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD)) {
                popupBackDefault();
            } else {
                popupBackDefault();
            }
        }
    }

    private void loadCCMTypes() {
        // The guideline type choices reuse the goal type values from AddGoalFragment.
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerGuidelineType, AddGoalFragment.getGoalTypeValues(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                // Each spinner item carries its MetaIdTitle in dataItem, and that object is stored
                // as the chosen type.
                AddGuidelineDataModel.getInstance().mSelectedGoalType = (MetaIdTitle) item.dataItem;
            }
        });
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        // Hides the Save and Cancel bar while the keyboard is open, and shows it again when the
        // keyboard closes.
        if (isVisible) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        // When isValidValues accepts the typed text, asks before discarding it; otherwise leaves
        // at once.
        if (TextUtils.isValidValues("" + etGuidelineText.getText().toString())) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    // Only the yes option leaves the screen, and any other choice keeps the form
                    // open.
                    if (position == DialogUtil.CONFIRM_YES) {
                        AddGuidelineFragment.super.onCustomBackPress();
                    }
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }
}
