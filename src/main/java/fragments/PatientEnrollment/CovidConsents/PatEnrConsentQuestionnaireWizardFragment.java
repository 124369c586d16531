/*
 * Runs the consent questionnaire as a stepper. It builds one question step per entry of
 * CovidConsentQuestionnaireDataModel.dataList, adds a final summary step, and keeps them all in
 * the static mStepPagesList that the pager adapter serves. Selecting a step stores its position in
 * CovidConsentWizardDataModel, asks a PatEnrollmentFragListener step to refresh, and shows an
 * "n/total" counter. Completing sends the consent id, the patient ids and the answers to
 * getPdfFromCovidQuestions. On success the uuid from the callback model goes to setTransferData;
 * otherwise the response message is shown as a toast. onDestroy empties the static list and
 * detaches the listeners.
 */
package fragments.PatientEnrollment.CovidConsents;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import fragments.AWV.utils.AWVSetupUtils;
import fragments.BaseFragment;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.CovidConsents.models.CovidConsentQuestionnaireDataModel;
import fragments.PatientEnrollment.CovidConsents.models.CovidConsentWizardDataModel;
import fragments.PatientEnrollment.CovidConsents.models.CovidQuestionsToPdfCallBackModel;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.StepperObjectModel;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;

public class PatEnrConsentQuestionnaireWizardFragment extends BaseFragment implements CCMWizardBaseFragment.GoBackStepListener, CCMWizardBaseFragment.GoNextStepListener {

    /**
     * Static so that getStepperLayout can hand it to other classes. It is set to null in
     * onDestroy, so callers must handle null.
     */
    protected static StepperLayout mStepperLayout;
    private PatientEnrollmentWizardService mPatientEnrollmentWizardService;
    /**
     * Static, so it outlives a single instance until onDestroy clears it. managePagesList only
     * fills it when it is empty.
     */
    public static ArrayList<StepperObjectModel> mStepPagesList;

    public static PatEnrConsentQuestionnaireWizardFragment newInstance() {
        return new PatEnrConsentQuestionnaireWizardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wizard model is cleared here, before onViewCreated reads its currentPosition as the
        // starting step.
        setRetainInstance(true);
        CovidConsentWizardDataModel.getInstance().onClearData();

        mPatientEnrollmentWizardService = new PatientEnrollmentWizardService(getActivity());

        NavToolBar.getInstance().setNavActivity(getActivity());
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pat_enr_consent_questionaire_wizard, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        // Must run before setAdapter below, because the adapter is given mStepPagesList, which
        // this call builds.
        setStepperAdapter();

        mStepperLayout = (StepperLayout) mAQuery.id(R.id.ccmWizardStepperLayout).getView();
        mStepperLayout.setStepTags(AWVSetupUtils.slugKeys);
        mStepperLayout.setIsPlanEnable(false);
        mStepperLayout.setAWVEnable(false);
        mStepperLayout.setRPMEnable(false);
        mStepperLayout.setPatientEnrollmentEnable(true);
        mStepperLayout.setCompleteButtonText("Submit");


        // Set Adapter to the stepper widget
        mStepperLayout.setAdapter(new AWVPagerAdapter(getChildFragmentManager(), getActivity(), mStepPagesList),
                CovidConsentWizardDataModel.getInstance().currentPosition);

        mStepperLayout.setOnTabClickedListener(i -> {
            return false;
        });
        mStepperLayout.setListener(new StepperLayout.StepperListener() {
            @Override
            public void onCompleted(View completeButton) {
                Logger.log("PatEnrConsentQuestionnaireWizardFragment onCompleted :: stepper layout");
                // The callback's flag reports success. Both branches read their data from the
                // CovidQuestionsToPdfCallBackModel singleton rather than from the callback.
                PatientEnrollmentUtil.getInstance().getPdfFromCovidQuestions(getAct(), CovidConsentQuestionnaireDataModel.getInstance().getConsentId(), AddPatEnrollmentDataModel.getInstance().getPid(), AddPatEnrollmentDataModel.getInstance().getUuid(), CovidConsentQuestionnaireDataModel.getInstance().dataList, true, onPdfUrl -> {
                    if (onPdfUrl) {
                        setTransferData(CovidQuestionsToPdfCallBackModel.getInstance().getUuid());
                    } else {
                        showToast(CovidQuestionsToPdfCallBackModel.getInstance().response.message);
                    }
                });
            }

            @Override
            public void onError(VerificationError verificationError) {
                ToastUtil.getInstance().showToastMsg(getActivity(), verificationError.getErrorMessage());
                Logger.log("onError ::");
            }

            @Override
            public void onStepSelected(int newStepPosition) {
                // The stepper can call back after onDestroy has set the layout to null, or after
                // the activity is gone.
                if (mStepperLayout == null || isNotValidAct()) {
                    return;
                }
                Logger.log("onStepSelected ::" + newStepPosition);
                CovidConsentWizardDataModel.getInstance().currentPosition = newStepPosition;
                mStepperLayout.getTabContainter().setCurrentStep(mStepperLayout.getCurrentStepPosition());

                // Only steps that implement the listener are refreshed.
                // CovidConsentSummaryFragment is one of them and rebuilds its rows from the
                // current answers at this point.
                if (ListUtil.isValidList(mStepPagesList) && mStepPagesList.get(newStepPosition).step instanceof PatEnrollmentFragListener) {
                    PatEnrollmentFragListener listener = (PatEnrollmentFragListener) mStepPagesList.get(newStepPosition).step;
                    if (listener != null) {
                        listener.setAdapterOnSelected();
                    }
                }
                // The back button is hidden on the first step only.
                mStepperLayout.markBackButtonVisible(newStepPosition == 0 ? false : true);

                String totalStepStr = NONE;
                // With 5 questions there are 6 steps. Position 2 gives "3/5", while the summary at
                // position 5 fails the check, so its counter stays NONE.
                int totalSteps = AdapterUtil.getItemCount(CovidConsentQuestionnaireDataModel.getInstance().dataList);
                if (totalSteps > 0 && newStepPosition < totalSteps) {
                    totalStepStr = (newStepPosition + 1) + "/" + totalSteps;
                }

                setTitleBarBelowButtonText(totalStepStr, null);
            }

            @Override
            public void onReturn() {
                Logger.log("onReturn ::");
            }
        });
        // Keeps every other page alive off screen, so pages are not recreated while moving between
        // steps. For example, 6 steps give a limit of 5. The list always holds at least the
        // summary step, so the limit is never negative.
        mStepperLayout.setOffscreenPageLimit(mStepPagesList.size() - 1);
        // Registered so that steps can jump forward through goNextStep. It is unregistered in
        // onDestroy.
        CCMWizardBaseFragment.setGoNextStepListener(this);
        mStepperLayout.setBackButtonVisibility(true);
    }

    private void setStepperAdapter() {
        managePagesList();
        if (ListUtil.isValidList(mStepPagesList)) {
            for (StepperObjectModel model : mStepPagesList) {
                // Every step is marked completed before the stepper is shown.
                model.isCompleted = true;
            }
        }
    }

    @Override
    public void onCustomBackPress() {
        // Back moves one step earlier; only on the first step does it ask before leaving.
        if (mStepperLayout.getCurrentStepPosition() > 0) {
            mStepperLayout.setCurrentStepPosition(mStepperLayout.getCurrentStepPosition() - 1);
        } else {
            DialogUtil.showConformationDialog(getAct(), "Leave", "Are you sure you want to end the questionnaire?", flag -> {
                if (DialogUtil.isAccept(flag)) {
                    // Pops the back stack past this fragment, which ends the questionnaire.
                    Util.popupWithPassingFragment(getActivity(), PatEnrConsentQuestionnaireWizardFragment.class.getName());
                } else if (DialogUtil.isDeny(flag)) {

                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Vaccine Screening Questions");
    }

    @Override
    public void goBackStep() {
        onCustomBackPress();
    }

    @Override
    public void goNextStep(int currStep) {
        // Jumps straight to the given index; it does not just advance by one.
        mStepperLayout.setCurrentStepPosition(currStep);
    }

    @Override
    public void onDestroy() {
        // Steps are released and the static list is set to null, so the next instance builds fresh
        // step fragments.
        if (ListUtil.isValidList(mStepPagesList)) {
            for (StepperObjectModel model : mStepPagesList) {
                model.step = null;
            }
            mStepPagesList.clear();
            mStepPagesList = null;
        }

        if (mStepperLayout != null) {
            mStepperLayout.setListener(null);
            mStepperLayout.setOnTabClickedListener(null);
            mStepperLayout = null;
        }
        mPatientEnrollmentWizardService = null;
        mAQuery = null;
        CCMWizardBaseFragment.setGoNextStepListener(null);
        // Resets the action bar item for the screens that follow.
        DocToMeApplication.prefs.setActionBarThirdItem(NONE);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void managePagesList() {
        if (mStepPagesList == null) {
            mStepPagesList = new ArrayList<>();
        }

        if (!ListUtil.isValidList(mStepPagesList)) {
            // Each question fragment gets its index into dataList, so step i shows question i. The
            // summary is always last.
            for (int i = 0; i < CovidConsentQuestionnaireDataModel.getInstance().dataList.size(); i++) {
                addStepIntoModel(CovidConsentQuestionFragment.newInstance(i));
            }
            addStepIntoModel(CovidConsentSummaryFragment.newInstance());
        }
    }

    private void addStepIntoModel(Step stepObj) {
        StepperObjectModel model = new StepperObjectModel();
        model.step = stepObj;
        mStepPagesList.add(model);
    }

    public static StepperLayout getStepperLayout() {
        return mStepperLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        BaseActivity.setOnCustomBackPressListener(this);
    }

    /**
     * Serves the prebuilt steps from mStepPagesList to the stepper. Only the last tab gets a
     * title.
     */
    private class AWVPagerAdapter extends AbstractFragmentStepAdapter {
        private ArrayList<StepperObjectModel> dataList;

        AWVPagerAdapter(FragmentManager fm, Context context, ArrayList<StepperObjectModel> dataList) {
            super(fm, context);
            this.dataList = dataList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public StepViewModel getViewModel(int position) {
            // Sets the step title for the tabs; only the last step is titled
            String title = position + 1 == getCount() ? "Summary" : SPACE;
            return new StepViewModel.Builder(context).setTitle(title).create();
        }

        @Override
        public Step createStep(int position) {
            // Returns the stored instance instead of creating a new one. That keeps the page in
            // the pager the same object that onStepSelected refreshes.
            return dataList.get(position).step;
        }

        @Override
        public int getCount() {
            // Counts the static list rather than the field. Both point to the same list as long as
            // the static one has not been replaced.
            return AdapterUtil.getItemCount(mStepPagesList);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the data set changes,
            // so it recreates all of them.
            return POSITION_NONE;
        }
    }
}
