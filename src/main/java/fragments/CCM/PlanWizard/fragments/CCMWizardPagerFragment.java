/*
 * Runs the Care Plan Wizard, a StepperLayout with thirteen steps running from Problems to a Finish
 * summary, each built by the nested EnrollmentPagerAdapter. The current step is shared through the
 * PlanWizardDataModel singleton, so the stepper reopens where it was left unless a notification
 * supplies another position. Each selected step records its position and calls
 * CCMStepperDataModel.performStepperService with that step's slug key. Completing the wizard makes
 * the same call with CCMPlanUtil.COMPLETE. Child steps move the wizard through a static next-step
 * listener on CCMWizardBaseFragment, which onViewCreated registers and onDestroy clears.
 */
package fragments.CCM.PlanWizard.fragments;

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

import fragments.AWV.AWVUtil;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.BaseFragment;
import fragments.CCM.CCMPlanUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.fragments.InterventionPagerFragment;
import fragments.CCM.PlanSummaryFragment;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.PlanWizardDataModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.barrier.CCMBarriersFragment;
import fragments.CCM.event.CCMEventsFragment;
import fragments.CCM.goal.CCMGoalsFragment;
import fragments.CCM.guidelines.CCMGuidelinesFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.support.CCMSupportPagerFragment;
import fragments.GlobalTrackers.GlobalTrackersList;
import fragments.Notification.NotificationUtil;
import fragments.PsychoSocial.PsychoSocialListFragment;
import fragments.screening1.fragments.ScreeningListFragment1;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.ProviderUtil;
import util.utilities.ToastUtil;
import util.utilities.navDrawer.NavToolBar;

public class CCMWizardPagerFragment extends BaseFragment implements CCMWizardBaseFragment.GoBackStepListener
        , CCMWizardBaseFragment.GoNextStepListener
{
    private ArrayList<PagerObjectModel> pagerData;
    protected StepperLayout mStepperLayout;
    private WizardService mWizardService;

    /**
     * The patient is stored under "patientPassingKey", while onCreate takes the selected patient
     * from AppData.
     */
    public static CCMWizardPagerFragment newInstance(Patient selectedPatient)
    {
        CCMWizardPagerFragment wizardPagerFragment = new CCMWizardPagerFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("patientPassingKey", selectedPatient);
        wizardPagerFragment.setArguments(mBundle);
        return wizardPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // With setRetainInstance(true), this fragment object, and fields such as mWizardService
        // and pagerData, survive a configuration change.
        setRetainInstance(true);
        mWizardService = new WizardService(getActivity());
        // The toolbar is bound to this activity before its top menu button is hidden.
        NavToolBar.getInstance().setNavActivity(getActivity());
        NavToolBar.getInstance().hideTopMenuButton();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ccm_wizard, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // A non-null but empty pagerData shows a permission toast and pops back. A null pagerData
        // skips this check.
        if (pagerData != null && pagerData.size() < 1)
        {
            ToastUtil.getInstance().showToastMsg(getActivity(), "You don't have permissions.");
            popupBack();
        }
        // A result of -1 leaves the stored currentPosition unchanged, so the stepper resumes at
        // the last visited step.
        int position = NotificationUtil.setNotificationDirection(CCMPlanUtil.slugKeys);
        if (position != -1)
        {
            PlanWizardDataModel.getInstance().currentPosition = position;
        }
        // The stepper is registered in CCMStepperDataModel so that code outside this fragment can
        // reach it.
        mStepperLayout = (StepperLayout) mAQuery.id(R.id.ccmWizardStepperLayout).getView();
        mStepperLayout.setIsPlanEnable(true);
        mStepperLayout.setAWVEnable(false);
        mStepperLayout.setRPMEnable(false);
        CCMStepperDataModel.getInstance().setStepperLayout(mStepperLayout);

        // Steps are created with the child fragment manager, and the stepper opens at the position
        // held in PlanWizardDataModel.
        mStepperLayout.setAdapter(new EnrollmentPagerAdapter(getChildFragmentManager(), getActivity()), PlanWizardDataModel.getInstance().currentPosition);

        mStepperLayout.setListener(new StepperLayout.StepperListener()
        {
            @Override
            public void onCompleted(View completeButton)
            {
                // Completion sends the COMPLETE slug for the patient's pid. Its last flag is true,
                // whereas per-step calls pass false.
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), CCMPlanUtil.COMPLETE, mSelectedPatient.pid, false, true);
            }

            @Override
            public void onError(VerificationError verificationError)
            {
                ToastUtil.getInstance().showToastMsg(getActivity(), verificationError.getErrorMessage());
            }

            @Override
            public void onStepSelected(int newStepPosition)
            {
                Logger.log("onStepSelected ::" + newStepPosition);
                // Any exception from the slug lookup or the service call is caught here, so
                // selecting a step never throws.
                try
                {
                    // Positions at or beyond slugKeys.size() are neither stored nor sent to the
                    // service, but the back button visibility still updates for them.
                    if (newStepPosition < CCMPlanUtil.slugKeys.size())
                    {
                        PlanWizardDataModel.getInstance().currentPosition = newStepPosition;
                        String slugKey = CCMPlanUtil.slugKeys.get(newStepPosition);
                        // The service call is made only while isValidAct() holds.
                        if (isValidAct())
                            CCMStepperDataModel.getInstance().performStepperService(getActivity(), slugKey, mSelectedPatient.pid, false, false);
                    }
                    // The back button is hidden on step 0 and shown on every other step.
                    mStepperLayout.markBackButtonVisible(newStepPosition != 0);

                } catch (Exception e) {
                }
            }

            @Override
            public void onReturn()
            {
                Logger.log("onReturn ::");
            }
        });

        // This registers the fragment as the static next-step listener, which onDestroy resets to
        // null.
        CCMWizardBaseFragment.setGoNextStepListener(this);

        mStepperLayout.setBackButtonVisibility(true);
        // Providers see "Finish and eSign" on the complete button, and other users see "Finish".
        String finish = "Finish and eSign";

        if (!ProviderUtil.isUserProvider())
            finish = "Finish";

        mStepperLayout.setCompleteButtonText(finish);
    }

    @Override
    public void onCustomBackPress()
    {
        // At step 3, back moves to step 2. At step 0, it falls through to the base back handling
        // and leaves the wizard.
        if (mStepperLayout.getCurrentStepPosition() > 0)
        {
            mStepperLayout.setCurrentStepPosition(mStepperLayout.getCurrentStepPosition() - 1);
        } else
        {
            super.onCustomBackPress();
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // The toolbar's third item and title are set on every start, so they are restored after
        // returning from another screen.
        DocToMeApplication.prefs.setActionBarThirdItem(NavToolBar.ThirdTitle.TITLE_CCM);

        setActionBarTitle("Care Plan Wizard", mSelectedPatient, false);
        setHeaderImage(false, mSelectedPatient.pid);
    }

    @Override
    public void goBackStep()
    {
        onCustomBackPress();
    }

    /**
     * The stepper jumps straight to the requested position, which need not be the next step.
     */
    @Override
    public void goNextStep(int position)
    {
        mStepperLayout.setCurrentStepPosition(position);
    }


    /**
     * getCount returns TITLES.length, which is 13, so createStep must cover positions 0 to 12. Any
     * other position throws IllegalArgumentException.
     */
    public static class EnrollmentPagerAdapter extends AbstractFragmentStepAdapter
    {

        private final String[] TITLES = new String[]{"Problems", "Allergies", "Medications", "Goals", "Barriers", "Interventions", "Support", "Trackers", "Screenings", "Psycho/Social", "Events", "Guidelines", "Finish"};

        public EnrollmentPagerAdapter(FragmentManager fm, Context context)
        {
            super(fm, context);
        }


        @Override
        public CharSequence getPageTitle(int position)
        {
            return super.getPageTitle(position);
        }

        @Override
        public StepViewModel getViewModel(int position)
        {
            // Each step's title is TITLES[position], so the order of this array must match the
            // order of the cases in createStep.
            return new StepViewModel.Builder(context).setTitle(TITLES[position]).create();
        }

        @Override
        public Step createStep(int position)
        {
            switch (position)
            {
                // The problem filter preference is set to "active" before the Problems step is
                // created.
                case 0:
                    DocToMeApplication.prefs.setProblemFilter("active");
                    return ProblemListFragment.newInstance(null, CCMUtils.HC_FROM_PLAN_WIZARD);

                case 1:
                    return AllergiesParentFragment.newInstance(CCMUtils.DIRECTION_CCM_WIZARD);

                case 2:
                    return MedicationListFragment.newInstance(true, null, CCMUtils.DIRECTION_CCM_WIZARD);

                case 3:
                    return CCMGoalsFragment.newInstance(true, null, false, CCMUtils.DIRECTION_CCM_WIZARD);

                case 4:
                    return CCMBarriersFragment.newInstance(true, CCMUtils.DIRECTION_CCM_WIZARD);

                case 5:
                    // The lab direction preference is cleared before the Interventions step is
                    // built.
                    DocToMeApplication.prefs.setLabDirectionForAwvBottomSheet("");
                    return InterventionPagerFragment.newInstance(AWVUtil.InterventionDirection.FROM_CCM);

                case 6:
                    return CCMSupportPagerFragment.newInstance(CCMUtils.DIRECTION_CCM_WIZARD);

                case 7:
                    return GlobalTrackersList.newInstance(CCMUtils.DIRECTION_CCM_WIZARD);

                case 8:
                    return ScreeningListFragment1.getInstance(true);

                case 9:
                    return PsychoSocialListFragment.getInstance(true);

                case 10:
                    return CCMEventsFragment.newInstance(true);

                case 11:
                    return CCMGuidelinesFragment.newInstance(true, null, CCMUtils.DIRECTION_CCM_WIZARD);

                // The final step, titled "Finish", is the plan summary.
                case 12:
                    return PlanSummaryFragment.newInstance();

                default:
                    throw new IllegalArgumentException("Unsupported position: " + position);
            }
        }


        @Override
        public int getCount()
        {
            return TITLES.length;
        }


        /**
         * Returning POSITION_NONE makes the pager treat every item as changed, so steps are
         * rebuilt rather than reused whenever the data set changes.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return POSITION_NONE;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the static listener stops it from holding this destroyed fragment.
        CCMWizardBaseFragment.setGoNextStepListener(null);
    }
}
