/*
 * Runs the AWV wizard: it builds an ordered list of step fragments, binds them to a StepperLayout
 * through a private adapter, and reacts to each step change. The current step index lives in the
 * AWWizardDataModel singleton. A notification can preset that index before the adapter is
 * attached, and each selected step runs the stepper service for the slug at that index. Finishing
 * is allowed only when AWVUtil reports every module reviewed. Back presses walk to earlier steps
 * and leave the wizard at step 0. onDestroy clears the static next-step listener and the shared
 * wizard data.
 */
package fragments.AWV.wizard.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryPagerFragment;
import fragments.AWV.PreventiveServicePlan.PreventiveServiceListFragment;
import fragments.AWV.advanceDirective.DirectiveConsentFragment;
import fragments.AWV.careplan.AWVCarePlanFragment;
import fragments.AWV.miniCog.MiniCogFragment;
import fragments.AWV.patientSelfAssessment.AssessmentSectionListFragment;
import fragments.AWV.services.AWWizardService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.utils.AWVTitles;
import fragments.AWV.wizard.adapters.FinishAwvDialogFragment;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.AWV.wizard.models.AWWizardDataModel;
import fragments.AWV.wizard.models.AwvVisitDateModel;
import fragments.BaseFragment;
import fragments.CCM.CCMPlanUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.fragments.InterventionPagerFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.support.CCMSupportPagerFragment;
import fragments.MedicalCounselling.CounsellingFragment;
import fragments.Notification.NotificationUtil;
import fragments.Patients.PatientPagerFragment;
import fragments.ReviewOfSystems.ROS.ReviewsListFragment;
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.Vitals.util.VitalsUtil;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;

/**
 * Implements both step listener interfaces so child steps can move the wizard. Here only the
 * next-step listener is registered, in onViewCreated; goBackStep just delegates to
 * onCustomBackPress.
 */
public class AWVWizardPagerFragment extends BaseFragment implements CCMWizardBaseFragment.GoBackStepListener, CCMWizardBaseFragment.GoNextStepListener {

    /**
     * Created when the fragment is constructed; it is used only to post the delayed intervention
     * refresh in onStepSelected.
     */
    Handler handler = new Handler();
    /**
     * Step fragments in display order. Index i must match AWVSetupUtils.slugKeys[i] and
     * AWVTitles.AWV_COMPONENTS_TITLES[i], because onStepSelected and the adapter look up all three
     * with the same position.
     */
    private ArrayList<Step> mStepPagesList;
    protected StepperLayout mStepperLayout;
    private AWWizardService mWizardService;

    /**
     * Stores the patient under "patientPassingKey". onCreate takes the patient from the AppData
     * singleton instead.
     */
    public static AWVWizardPagerFragment newInstance(Patient pat) {
        AWVWizardPagerFragment ccmWizardPagerFragment = new AWVWizardPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", pat);
        ccmWizardPagerFragment.setArguments(args);
        return ccmWizardPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Retaining the instance keeps the fields, including the step list and the wizard service,
        // across configuration changes.
        setRetainInstance(true);

        mWizardService = new AWWizardService(getAct());
        // Clearing the shared visit-date singleton here stops a date left by an earlier AWV from
        // carrying into this one.
        AwvVisitDateModel.getInstance().onClearData(); // clear awv visit date for new awv.
        NavToolBar.getInstance().setNavActivity(getAct());
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_wizard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        /*direction notification to particular component*/
        int mHashKey = NotificationUtil.setNotificationDirection(CCMPlanUtil.slugKeys);
        if (mHashKey != -1) {
            AWWizardDataModel.getInstance().currentPosition = mHashKey; /*redirect here to check on coming from notification*/
        }

        // The page list must be filled before the adapter is built, because the adapter keeps this
        // same list reference and reads it in createStep.
        managePagesList();
        mStepperLayout = (StepperLayout) mAQuery.id(R.id.ccmWizardStepperLayout).getView();
        mStepperLayout.setStepTags(AWVSetupUtils.slugKeys);
        mStepperLayout.setIsPlanEnable(false);
        mStepperLayout.setAWVEnable(true);
        mStepperLayout.setRPMEnable(false);
        // Publishing the layout through the singleton lets other AWV components reach the stepper.
        AWVStepperDataModel.getInstance().setStepperLayout(mStepperLayout);
        AWVPagerAdapter adapter = new AWVPagerAdapter(getChildFragmentManager(), getActivity(), mStepPagesList);
        // The start position is whatever the singleton holds: the notification index set above, or
        // the last value stored there.
        mStepperLayout.setAdapter(adapter, AWWizardDataModel.getInstance().currentPosition);
        mStepperLayout.setListener(new StepperLayout.StepperListener() {
            @Override
            public void onCompleted(View completeButton) {
                Logger.log("onCompleted :: stepper layout");
                // Finishing is gated by the shared review state; unreviewed modules produce an
                // information dialog instead of the finish dialog.
                if (AWVUtil.getInstance().getAllReviewed()) {
                    showFinishAWVDialogMenu();
                } else {
                    DialogUtil.showInformationDialog(getActivity(), "Alert!",
                            "Some modules are not reviewed and checked by provider. Please review those modules to finish AWV", null);
                }
            }

            @Override
            public void onError(VerificationError verificationError) {
                ToastUtil.getInstance().showToastMsg(getActivity(), verificationError.getErrorMessage());
                Logger.log("onError ::");
            }

            @Override
            public void onStepSelected(int newStepPosition) {
                Logger.log("onStepSelected ::" + newStepPosition);
                // Guards the slugKeys lookup, so a position at or beyond the key count skips the
                // service call but still updates the back button.
                if (newStepPosition < AWVSetupUtils.slugKeys.size()) {
                    AWWizardDataModel.getInstance().currentPosition = newStepPosition;
                    String key = AWVSetupUtils.slugKeys.get(newStepPosition);
                    AWVStepperDataModel.getInstance().performStepperService(getActivity(), key, false, false, null);
                }
                // The back button is hidden on step 0 because a back press there leaves the wizard
                // (see onCustomBackPress).
                mStepperLayout.markBackButtonVisible(newStepPosition != 0);
                // The intervention refresh runs 400 ms after the step change rather than inline.
                // Any exception it throws is only logged, so a failed refresh cannot crash step
                // selection.
                handler.postDelayed(() -> {
                    try {
                        updateInterventionPager();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }, 400);
            }

            @Override
            public void onReturn() {
                Logger.log("onReturn ::");
            }
        });
        // Static registration; onDestroy sets it back to null so the static field stops
        // referencing this fragment.
        CCMWizardBaseFragment.setGoNextStepListener(this);
        mStepperLayout.setBackButtonVisibility(true);
        // Vitals settings, vitals rules and AWV print options are loaded once per view creation,
        // for the current patient's pid.
        VitalsUtil.getInstance().loadVitalsSettings(getActivity(), getPatPid(), false, null);
        VitalsUtil.getInstance().loadVitalsRulesSettings(getActivity(), getPatPid(), false, null);
        AWVUtil.getInstance().loadAWVPrintSummaryOptions(getActivity());
    }

    /**
     * Moves one step back. On the first step it pops the back stack down to PatientPagerFragment,
     * which exits the wizard.
     */
    @Override
    public void onCustomBackPress() {
        if (mStepperLayout.getCurrentStepPosition() > 0) {
            mStepperLayout.setCurrentStepPosition(mStepperLayout.getCurrentStepPosition() - 1);
        } else {
            Util.popupUntilPassingFragment(getActivity(), PatientPagerFragment.class.getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_AWV);
        setActionBarTitle("AWV Wizard", mSelectedPatient, false);
        setHeaderImage(false, mSelectedPatient.pid);
        Logger.log("onStart AWVWizardPagerFragment");
    }

    /**
     * This method will update the pager fragment for the intervention module
     */
    private void updateInterventionPager() {
        if (ListUtil.isValidList(mStepPagesList)) {
            Fragment fragment = (Fragment) mStepPagesList.get(mStepperLayout.getCurrentStepPosition());
            if (fragment != null && fragment instanceof InterventionPagerFragment) {
                fragment.onStart();
            }
        }
    }

    @Override
    public void goBackStep() {
        onCustomBackPress();
    }

    @Override
    public void goNextStep(int position) {
        mStepperLayout.setCurrentStepPosition(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the directive-consent step receives forwarded activity results, and only while it
        // is the current step.
        Fragment fragment = (Fragment) mStepPagesList.get(mStepperLayout.getCurrentStepPosition());
        if (fragment != null && fragment instanceof DirectiveConsentFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static listener, the shared wizard data and the third action-bar item so the
        // next wizard starts fresh.
        super.onDestroy();
        CCMWizardBaseFragment.setGoNextStepListener(null);
        DataUtil.clearAWVWizardData();
        DocToMeApplication.prefs.setActionBarThirdItem("");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items already in the menu with the wizard menu only.
        menu.clear();
        inflater.inflate(R.menu.aw_wizard_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_care_plan:
                BaseActivity.replaceFragmentByTag(getActivity(), AWVCarePlanFragment.newInstance("AWV Care Plan Items"));
                return true;
            case R.id.action_cancel_AWV:
                // The callback is named by the string "cancelAWVCallback", so renaming that public
                // method breaks the link.
                mWizardService.cancelAwv(mSelectedPatient.awvEncounterId,
                        new CallBack(this, "cancelAWVCallback"), true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The response goes into the GeneralModel singleton, and its general code "0" means success;
     * only then does the wizard close.
     */
    public void cancelAWVCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    /*manage AWV components*/
    private void managePagesList() {

        // Steps are appended in wizard order; any change here must be mirrored in slugKeys and
        // AWV_COMPONENTS_TITLES.
        if (mStepPagesList == null) mStepPagesList = new ArrayList<>();
        mStepPagesList.add(AssessmentSectionListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
        mStepPagesList.add(CCMSupportPagerFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
        mStepPagesList.add(VitalsListFragment.newInstance(mSelectedPatient, CCMUtils.DIRECTION_AWV_WIZARD, VitalsTypeEnum.OFFICE_TESTS));
        mStepPagesList.add(HistoryPagerFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
        mStepPagesList.add(ReviewsListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
        mStepPagesList.add(MiniCogFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
        mStepPagesList.add(ProblemListFragment.newInstance(null, "awv_wizard"));
        // Resets the stored lab direction before the intervention step is created.
        DocToMeApplication.prefs.setLabDirectionForAwvBottomSheet("");
        mStepPagesList.add(InterventionPagerFragment.newInstance(AWVUtil.InterventionDirection.FROM_AWV));
        mStepPagesList.add(PreventiveServiceListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
        mStepPagesList.add(CounsellingFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
        // Resets the stored directive-consent description before its step is created.
        DocToMeApplication.prefs.setDescriptionForDirectiveConsent("");
        mStepPagesList.add(DirectiveConsentFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD, false));
        mStepPagesList.add(AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD));
    }

    private void showFinishAWVDialogMenu() {
        FinishAwvDialogFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD).
                show(getAct().getSupportFragmentManager(), FinishAwvDialogFragment.class.getName());
    }

    /**
     * This adapter class will handle the stepper layout
     */
    private static class AWVPagerAdapter extends AbstractFragmentStepAdapter {

        /**
         * The same list instance the fragment built; it is not copied.
         */
        private final ArrayList<Step> dataList;

        AWVPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<Step> dataList) {
            super(fragmentManager, context);
            this.dataList = dataList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        /**
         * Tab titles come from AWV_COMPONENTS_TITLES at the same position, so that array decides
         * each step's label.
         */
        @Override
        public StepViewModel getViewModel(int position) {
            //We are overriding this method purely for changing the title of the tabs
            return new StepViewModel.Builder(context)
                    .setTitle(AWVTitles.AWV_COMPONENTS_TITLES[position])
                    .create();
        }

        /**
         * Returns the pre-built instance from the list rather than creating a new fragment, so
         * each step keeps its identity.
         */
        @Override
        public Step createStep(int position) {
            Step step = dataList.get(position);
            return step;
        }

        /**
         * The count comes from the titles array, so its length must not exceed the step list size;
         * createStep indexes the list for every position below this count.
         */
        @Override
        public int getCount() {
            return AWVTitles.AWV_COMPONENTS_TITLES.length;
        }

        /**
         * POSITION_NONE tells the pager every item has changed, so pages are recreated on each
         * data-set change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
