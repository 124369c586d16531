/*
 * Lets the user create or edit a care-plan barrier, made of a title and a list of associated
 * health conditions, and saves it through CCMService. newInstance packs the barrier, edit flag,
 * wizard flag and navigation direction into arguments. onCreate reads them back, and onViewCreated
 * builds the form and fills it from the barrier when one was passed. Saving validates the title
 * and sends the barrier id only in edit mode; addBarrierCallback then stores the reply in
 * AddNoteBarrierModel and picks where to navigate from the direction. Backing out asks for
 * confirmation whenever the title field has text.
 */
package fragments.CCM.barrier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.BaseFragment;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.goal.model.AddNoteBarrierModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CarePlanModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listviewAdapterWithCross.ListViewWithCrossAdapter;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;

public class AddCCMBarriersFragment extends BaseFragment {

    private static String BARRIER_KEY = "barriers";
    private static final String EDIT_KEY = "edit_key";
    private static final String SUGGESTED_KEY = "suggested_key";
    private static final String FROM_WIZARD_KEY = "from_wizard_key";
    private boolean isFromWizard;
    private ListView healthConditionList;
    private EditText erBarrierText;
    private CCMService ccmService;
    /**
     * Barrier used to prefill the form; it holds a CCMBarriers value, and its id is sent only when
     * mIsEdit is set.
     */
    private CarePlanModel.CCMBarriers mSelectedGoal;

    /* ============================== Data Models ================================= */
    private ArrayList<ProblemData> healthData;

    /* ==============================Adapters==================================== */
    private ListViewWithCrossAdapter listViewWithCrossAdapter;

    /* ==================================Strings=================================== */
    private String ADD_GOAL = "Add Barrier";
    private String UPDATE_GOAL = "Update Barrier";
    private String BARRIER_TITLE_ERROR_ALERT = "Provide barrier title and try again.";
    private boolean mIsEdit = false;
    /**
     * Stays empty only when the fragment has no arguments; with arguments it takes whatever
     * getString returns for DIRECTION_KEY, which may be null.
     */
    private String mNavigationDirection = "";

    public static AddCCMBarriersFragment newInstance(CarePlanModel.CCMBarriers carePlanData, boolean mIsEdit, boolean isFromWizard, String mNavigationDirection) {
        AddCCMBarriersFragment f = new AddCCMBarriersFragment();
        Bundle args = new Bundle();
        // The barrier must be Serializable to travel in the Bundle; onCreate reads it back with
        // getSerializable.
        args.putSerializable(BARRIER_KEY, carePlanData);
        args.putBoolean(EDIT_KEY, mIsEdit);
        args.putBoolean(FROM_WIZARD_KEY, isFromWizard);
        args.putString(CCMUtils.DIRECTION_KEY, mNavigationDirection);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        Bundle b = getArguments();
        if (b != null) {
            mSelectedGoal = (CarePlanModel.CCMBarriers) b.getSerializable(BARRIER_KEY);
            mIsEdit = b.getBoolean(EDIT_KEY);
            isFromWizard = b.getBoolean(FROM_WIZARD_KEY);
            mNavigationDirection = b.getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the shared NuanceUtil instance before the view is torn down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_barrier, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        // Starts empty each time the view is created; populateSelectedGoal may replace it with the
        // barrier's own conditions.
        healthData = new ArrayList<>();

        erBarrierText = Util.getFloatingLabelInput(mAQuery, "Barrier", R.id.etBarrier, 0, false);

        setupHealthConditionsList();

        /* ============================= Button ================================= */
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(view1 -> {
            Util.hideKeyboardOfEditText(erBarrierText, getActivity());
            addGoal();
        });

        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(view1 -> onCustomBackPress());

        // Runs after setupHealthConditionsList so the list view already exists when prefilled
        // conditions are bound.
        populateSelectedGoal();
    }

    private void setupHealthConditionsList(){
        // The callback clears the current list first, so a null result leaves no conditions
        // selected. A non-null result replaces the list and is also handed to
        // AssociateProblemsUtil.
        AssociateProblemsUtil.addHealthConditions(getAct(), mAQuery, healthData, mData -> {
            healthData.clear();
            if (mData != null) {
                healthData = mData;
                AssociateProblemsUtil.setHealthConditionData(mData);
            }
            setHealthConditionsAdapter();
        }, mNavigationDirection);

        // The list view is looked up here and bound once with the current, initially empty,
        // healthData.
        healthConditionList = Util.getListViewWithEmptyView(mAQuery);
        setHealthConditionsAdapter();
    }

    private void populateSelectedGoal() {
        if (mSelectedGoal != null) {
            // The button text switches between UPDATE and SAVE only when a barrier was passed;
            // with none, the layout's own label stays.
            if (mIsEdit) {
                mAQuery.id(R.id.btnSave).getButton().setText(CCMUtils.UPDATE);
            } else {
                mAQuery.id(R.id.btnSave).getButton().setText(CCMUtils.SAVE);
            }
            erBarrierText.setText(mSelectedGoal.barrierTitle);

            // A null or empty list leaves the freshly created empty healthData in place.
            if(mSelectedGoal.associatedConditions != null && !(mSelectedGoal.associatedConditions.isEmpty())){
                healthData = mSelectedGoal.associatedConditions;
                setHealthConditionsAdapter();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar always shows the add title; only the text below it reflects edit mode.
        setActionBarTitle(ADD_GOAL, mSelectedPatient, false);

        if(mIsEdit)
            setTitleBarBelowText(UPDATE_GOAL);
        else
            setTitleBarBelowText(ADD_GOAL);
        enableSpeechView(erBarrierText);
    }

    private void addGoal() {
        /* ================================ Validations ================================= */

        String mGoalTitle = erBarrierText.getText().toString();

        // Rejects empty and whitespace-only titles and stops before any request; for example, "
        // " trims to length 0.
        if (mGoalTitle.isEmpty() || mGoalTitle.trim().length() == 0) {
            ToastUtil.getInstance().showToastMsg(getActivity(), BARRIER_TITLE_ERROR_ALERT);
            return;
        }

        /* ============================= Web API Data ================================= */

        String mGoalId = (mSelectedGoal != null && mIsEdit) ? mSelectedGoal.id : "";

        // Associated conditions are sent as ids that AssociateProblemsUtil.getProblemIds builds
        // from the current healthData.
        final String healthConditionIds = AssociateProblemsUtil.getProblemIds(healthData);

        boolean isAWVWizard = AWVUtil.isAWVDirection(mNavigationDirection);
        // The AWV flag and the encounter both come from the navigation direction. The callback
        // target is given by method name, so addBarrierCallback must keep that name.
        ccmService.addCCMBarriers(mSelectedPatient.pid, mGoalId, isAWVWizard, mGoalTitle, healthConditionIds,
                AWVUtil.getAWVEncounterBasedOnDirection(mSelectedPatient, mNavigationDirection),
                new CallBack(this, "addBarrierCallback"), true);
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void showDiscardConfirmation() {
        String goalText = erBarrierText.getText().toString();

        // Because of the OR, any text counts, so a whitespace-only title still triggers the
        // discard prompt.
        if (!goalText.isEmpty() || goalText.trim().length() > 0) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, (new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int pos) {
                    // Only the first dialog option leaves the screen; any other choice keeps the
                    // user on the form.
                    if (pos == 0)
                        AddCCMBarriersFragment.super.onCustomBackPress();
                }
            }));
        } else
            super.onCustomBackPress();
    }

    public void addBarrierCallback(Object obj, Object model) {
        AddNoteBarrierModel.getInstance().setList((AddNoteBarrierModel) model);
        // Appending "" turns a null code into "null", which fails the "0" success check.
        String code = AddNoteBarrierModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0") ) {
            // On success, the AWV wizard just pops back. From an add-provider-note flow with a
            // valid barrier, the returned barrier is appended to
            // AddGoalDataModel.selectedBarriersData, which is created on first use. Otherwise the
            // back stack pops to the plan pager when launched from the wizard, or to the summary
            // pager.
            if(AWVUtil.isAWVWizard(mNavigationDirection))
                popupBack();
            else if(EncounterUtil.isFromAddProNote(mNavigationDirection) && AddNoteBarrierModel.getInstance().isValidBarrier()){
                if(AddGoalDataModel.getInstance().selectedBarriersData == null)
                    AddGoalDataModel.getInstance().selectedBarriersData = new ArrayList<>();
                AddGoalDataModel.getInstance().selectedBarriersData.add(AddNoteBarrierModel.getInstance().response.data);
                popupBackDefault();
            } else Util.popupUntilPassingFragment(getActivity(), isFromWizard ? Constants.TAG.FRAGMENT_PLAN_PAGER : Constants.TAG.FRAGMENT_SUMMARY_PAGER);
        }
        // The server message is shown on success and failure alike, and a null message appears as
        // "null".
        ToastUtil.getInstance().showToastMsg(getActivity(), AddNoteBarrierModel.getInstance().response.message + "");
    }

    @Override
    public void showHideKeyboard(boolean hidden) {
        // Passes the bottom button bar's id to handleKeyboard whenever the keyboard is shown or
        // hidden.
        handleKeyboard(hidden, R.id.llBottomButtons);
    }

    private void setHealthConditionsAdapter() {
        Util.setListViewLayoutParam(mAQuery, healthConditionList);
        // Without a valid list no new adapter is set, so the ListView keeps whatever adapter it
        // had before.
        if (ListUtil.isValidList(healthData)) {
            // The adapter reports the edited list back; that list replaces healthData, and the
            // list layout params are reapplied after the change.
            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, healthConditionList, healthData, data -> {
                healthData = data;
                Util.setListViewLayoutParam(mAQuery, healthConditionList);
            });
        }
    }
}
