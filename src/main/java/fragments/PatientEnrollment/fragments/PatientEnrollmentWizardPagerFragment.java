/*
 * Runs a patient enrollment wizard on a StepperLayout. On create it builds a static list of step
 * pages, picking optional steps by flags on AddPatEnrollmentDataModel and adding a summary step
 * last, then hands that list to the inner adapter. On each step change, the outgoing step saves
 * its data into its model and the incoming step refreshes its adapter. The current position is
 * kept in PatientEnrollmentDataModel so that rebuilding the adapter returns to the same step.
 * Completing the stepper posts the enrollment uuid to the wizard service, and the named callback
 * opens the submitted screen on success. The static list and layout are shared with other classes
 * and are torn down in onDestroy together with wizard data, language and drawer lock.
 */
package fragments.PatientEnrollment.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.stepstone.stepper.PatientEnrollmentDataModel;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import fragments.AWV.utils.AWVSetupUtils;
import fragments.BaseFragment;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.Services.PatientEnrollmentWizardService;
import fragments.PatientEnrollment.fragments.familyIncome.PatFamilyIncomePagerFragment;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrNotificationDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentSummaryModel;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.LocalizationManager;
import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.PagerUtil.StepperObjectModel;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.paymentUtil.DravemexUtil;

public class PatientEnrollmentWizardPagerFragment extends BaseFragment implements CCMWizardBaseFragment.GoBackStepListener,CCMWizardBaseFragment.GoNextStepListener {

    /**
     * Static so other classes can reach it through getStepperLayout. It is null before
     * onViewCreated and after onDestroy.
     */
    protected static StepperLayout mStepperLayout;
    /**
     * One StepperObjectModel per page, in display order. An index in this list equals the stepper
     * position, and step objects are looked up by that position throughout this class.
     */
    public static ArrayList<StepperObjectModel> mStepPagesList;
    private AWVPagerAdapter mPagerAdapter;
    private PatientEnrollmentWizardService mPatientEnrollmentWizardService;

    public PatientEnrollmentWizardPagerFragment() {
    }

    public static PatientEnrollmentWizardPagerFragment newInstance() {
        PatientEnrollmentWizardPagerFragment fragment = new PatientEnrollmentWizardPagerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained across configuration changes, onCreate does not run again and
        // the service and listeners stay in place.
        setRetainInstance(true);
        this.mPatientEnrollmentWizardService = new PatientEnrollmentWizardService(getActivity());
        NavToolBar.getInstance().setNavActivity(getActivity());
        NavToolBar.getInstance().hideTopMenuButton();

        PatientEnrollmentUtil.getInstance().loadRelationships(getAct(), null);

        // When the notification model refers to the same patient uuid as the enrollment being
        // opened, the notification data is cleared first.
        if (TextUtils.areTwoStrEqIgnore(AddPatEnrollmentDataModel.getInstance().getUuid(),
                PatEnrNotificationDataModel.getInstance().getUuid())) {
            PatEnrNotificationDataModel.getInstance().onClearData();
        }
        // Must run here, before onViewCreated, because onViewCreated passes mStepPagesList to the
        // adapter and uses its size for the offscreen limit.
        setStepperAdapter();
        NavToolBar.getInstance().lockDrawers();
        // The options menu, which holds the language action, appears only when isFqhcPractice is
        // true.
        setHasOptionsMenu(AppData.getInstance().isFqhcPractice());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.pse_pager_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_change_lang){
            PatientEnrollmentUtil.getInstance().showLanguageDialog(getAct(),this::notifyFragsAboutLangChange);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This will reload full wizard adapter after changing language in wizard
     */
    private void notifyFragsAboutLangChange(){
        if(isValidAct()) {
            for (StepperObjectModel model : mStepPagesList) {
                if (model.titleResId != -1) {
                    model.title = getStr(model.titleResId);
                }
            }
            mPagerAdapter = new AWVPagerAdapter(getChildFragmentManager(), getActivity(), mStepPagesList);
            mStepperLayout.setAdapter(mPagerAdapter, PatientEnrollmentDataModel.getInstance().currentPosition);

            mStepperLayout.setNextButtonText(getStr(R.string.ms_next));
            mStepperLayout.setBackButtonText(getStr(R.string.ms_back));
            mStepperLayout.setSkipButtonText(getStr(R.string.ms_skip));
            setWizardTitle();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_enrollment_wizard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isNotValidAct()) {
            return;
        }
        mAQuery = new AQuery(getActivity(), view);
        mStepperLayout = (StepperLayout) mAQuery.id(R.id.ccmWizardStepperLayout).getView();


        // Switches the shared stepper into patient enrollment mode only and turns the other modes
        // off before the adapter is attached.
        mStepperLayout.setStepTags(AWVSetupUtils.slugKeys);
        mStepperLayout.setIsPlanEnable(false);
        mStepperLayout.setAWVEnable(false);
        mStepperLayout.setRPMEnable(false);
        mStepperLayout.setPatientEnrollmentEnable(true);
        mStepperLayout.setCompleteButtonText(getStr(R.string.submit));

        mPagerAdapter = new AWVPagerAdapter(getChildFragmentManager(), getActivity(), mStepPagesList);
        mStepperLayout.setAdapter(mPagerAdapter, PatientEnrollmentDataModel.getInstance().currentPosition);
        mStepperLayout.setOnTabClickedListener(position -> {
            return false;
        });
        mStepperLayout.setListener(new StepperLayout.StepperListener() {
            @Override
            public void onCompleted(View completeButton) {

                // Submission stops with a toast when the summary data is valid but the
                // demographics part is not.
                if(PatEnrollmentSummaryModel.getInstance().isDataValid() &&
                        !PatEnrollmentSummaryModel.getInstance().isDemographicsValid()){
                    showToast("Patient Profile not saved.");
                    return;
                }
                Logger.log("onCompleted :: stepper layout");

                // The request body carries only the uuid. If put throws, the exception is logged
                // and the object is still sent without the uuid.
                JSONObject object = new JSONObject();
                try {
                    object.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // The result handler is named as a string and matches
                // registrationCompletedCallback below.
                mPatientEnrollmentWizardService.saveProfileSubmission(object,
                        new CallBack(PatientEnrollmentWizardPagerFragment.this, "registrationCompletedCallback"), true);

            }

            @Override
            public void onError(VerificationError verificationError) {
                ToastUtil.getInstance().showToastMsg(getActivity(), verificationError.getErrorMessage());

                Logger.log("onError ::");
            }

            @Override
            public void onStepSelected(int newStepPosition) {
                Logger.log("onStepSelected ::" + newStepPosition);
                PatientEnrollmentDataModel.getInstance().resetNextStep();
                // No save happens when the same position is reselected, or when the old step does
                // not implement PatEnrollmentFragListener.
                if (PatientEnrollmentDataModel.getInstance().currentPosition != newStepPosition &&
                        mStepPagesList.get(PatientEnrollmentDataModel.getInstance().currentPosition).step instanceof PatEnrollmentFragListener) {
                    PatEnrollmentFragListener step = (PatEnrollmentFragListener) mStepPagesList.get(PatientEnrollmentDataModel.getInstance().currentPosition).step;
                    if (step != null) {
                        step.saveDataInModel();
                    }
                }
                PatientEnrollmentDataModel.getInstance().currentPosition = newStepPosition;

                if (mStepPagesList.get(newStepPosition).step instanceof PatEnrollmentFragListener) {
                    PatEnrollmentFragListener step = (PatEnrollmentFragListener) mStepPagesList.get(newStepPosition).step;
                    if (step != null) {
                        step.setAdapterOnSelected();
                    }
                }

                // Syncs the tab strip with the pager's actual position.
                mStepperLayout.getTabContainter().setCurrentStep(mStepperLayout.getCurrentStepPosition());

                // The back button is hidden only on the first step.
                mStepperLayout.markBackButtonVisible(newStepPosition != 0);
                // When the selected step is the summary fragment, it gets its own
                // setAdapterOnSelected call.
                if (mStepPagesList.get(newStepPosition).step instanceof PatEnrollmentSummaryFragment) {
                    PatEnrollmentSummaryFragment step = (PatEnrollmentSummaryFragment) mStepPagesList.get(newStepPosition).step;

                    if (step != null) {
                        step.setAdapterOnSelected();
                    }
                }
            }

            @Override
            public void onReturn() {
                Logger.log("onReturn ::");
            }
        });

        // The limit is the step count minus one, which keeps every page alive so the step objects
        // held in mStepPagesList stay attached while the user moves between steps. For example, 5
        // steps give a limit of 4.
        mStepperLayout.setOffscreenPageLimit(mStepPagesList.size() - 1);
        // Registered as the static next-step listener and cleared again in onDestroy.
        CCMWizardBaseFragment.setGoNextStepListener(this);
        mStepperLayout.setBackButtonVisibility(true);
    }

    /**
     * The submitted screen is pushed only when parseGenModel accepts the response, but the general
     * message toast is shown in both cases.
     */
    public void registrationCompletedCallback(Object caller, Object model) {

        if (parseGenModel(model)) {
            pushScreen(RequestedSubmittedFragment.newInstance());
        }
        showToast(Constants.getGeneralMsg());
    }

    /**
     * After the list is built, every page is marked completed, and its title is passed to
     * PatientEnrollmentUtil through addNextTile and updateRPMStep.
     */
    private void setStepperAdapter() {
        managePagesList();
        if (ListUtil.isValidList(mStepPagesList)) {
            for (StepperObjectModel model:mStepPagesList) {
                model.isCompleted = true;
                PatientEnrollmentUtil.getInstance().addNextTile(model.title);
                PatientEnrollmentUtil.getInstance().updateRPMStep(model.title);
            }
        }
    }

    @Override
    public void onCustomBackPress() {
        if (mStepperLayout.getCurrentStepPosition() > 0) {
            mStepperLayout.setCurrentStepPosition(mStepperLayout.getCurrentStepPosition() - 1);
        } else {
            DialogUtil.showConformationDialog(getAct(), getStr(R.string.confirmation), getStr(R.string.end_wizard_msg),
                    index -> {
                        if (DialogUtil.isAccept(index)) {
                            Util.popupWithPassingFragment(getActivity(), PatientEnrollmentWizardPagerFragment.class.getName());
                        } else {
                            DialogUtil.isDeny(index);
                        }
                    });
        }
    }

    private void lockScreen() {
        LockScreen.getInstance(getAct()).lockScreenNoLockScreen();
    }

    @Override
    public void onStart() {
        super.onStart();
        setWizardTitle();

        Logger.log("onStart PatientEnrollmentWizardPagerFragment");

    }

    /**
     * Update mode takes precedence over the COVID consents mode, and the plain enrollment title is
     * the fallback. The third action bar item set here is cleared in onDestroy.
     */
    private void setWizardTitle() {
        DocToMeApplication.prefs.setActionBarThirdItem(getString(R.string.walk_in_patient_enrollment));
        if (AddPatEnrollmentDataModel.getInstance().isForUpdate()) {
            setActionBarTitle(getString(R.string.self_update), null, false);
        } else if (AddPatEnrollmentDataModel.getInstance().isForCovidConsents()) {
            setActionBarTitle(getString(R.string.consent_update_request), null, false);
        } else {
            setActionBarTitle(getString(R.string.patient_enrollment), null, false);
        }

        setTitleBarBelowText(NONE);
    }

    @Override
    public void goBackStep() {
        onCustomBackPress();
    }

    @Override
    public void goNextStep(int position) {
        if (position < AdapterUtil.getItemCount(mStepPagesList))
            mStepperLayout.setCurrentStepPosition(position);
    }

    @Override
    public void onDestroy() {
        lockScreen();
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
        DataUtil.clearAWVWizardData();

        DocToMeApplication.prefs.setActionBarThirdItem(NONE);
        NavToolBar.getInstance().unLockDrawers();

        DravemexUtil.clearPaymentToken();
        LocalizationManager.resetToDefaultLanguage(getAct());
        PatientEnrollmentUtil.setPatEnrWizardInstance(null);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Stores the response in the GeneralModel singleton, then pops back only when the general code
     * is "0".
     */
    public void cancelAWVCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList(((GeneralModel) model));
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBack();
        }
    }

    private void managePagesList() {
        // An already populated list returns early, so a second onCreate does not append duplicate
        // steps. For example, a list of 3 entries is left as is.
        if (AdapterUtil.getItemCount(mStepPagesList) > 0) return;

        if (mStepPagesList == null) {
            mStepPagesList = new ArrayList<>();
        }
        // Optional steps are added in this fixed order, each only when its update flag is set.
        // Only the copay step shows a skip button, and the summary step is always appended.
        if (AddPatEnrollmentDataModel.getInstance().isUpdateDemographics()) {
            addStepIntoModel(R.string.demographics, PatEnrollmentProfileFragment.newInstance(), false);
        }
        if (AddPatEnrollmentDataModel.getInstance().isUpdateConsents()) {
            addStepIntoModel(R.string.consents, PatEnrollmentConsentFragment.newInstance(), false);
        }
        if (AddPatEnrollmentDataModel.getInstance().isUpdateFamily()) {
            addStepIntoModel(R.string.family, PatFamilyIncomePagerFragment.newInstance(), false);
        }
        if (AddPatEnrollmentDataModel.getInstance().isUpdateInsurance()) {
            addStepIntoModel(R.string.insurances, PatEnrAddInsuranceFragment.newInstance(), false);
        }
        if (AddPatEnrollmentDataModel.getInstance().isUpdateCopay()) {
            addStepIntoModel(R.string.copay, PatEnrollmentCopayFragment.newInstance(), true);
        }
        if (AddPatEnrollmentDataModel.getInstance().isUpdateHistories()) {
            addStepIntoModel(R.string.history, PatEnrollmentHistoryFragment.newInstance(), false);
        }
        if (AddPatEnrollmentDataModel.getInstance().isUpdateDocuments()) {
            addStepIntoModel(R.string.documents, PatEnrollmentDocumentsFragment.newInstance(), false);
        }
        addStepIntoModel(R.string.summary, PatEnrollmentSummaryFragment.newInstance(), false);

    }


    /**
     * titleResId is stored next to the resolved title so notifyFragsAboutLangChange can resolve it
     * again in a new language.
     */
    private void addStepIntoModel(int titleResID, Step stepObj, boolean showSkipButton) {
        StepperObjectModel model = new StepperObjectModel();
        model.step = stepObj;
        model.title = getStr(titleResID);
        model.showSkip = showSkipButton;
        model.titleResId = titleResID;
        mStepPagesList.add(model);

    }


    /**
     * Serves the step objects already built in the shared list instead of creating new ones, so
     * the adapter position and the list index always refer to the same step.
     */
    private class AWVPagerAdapter extends AbstractFragmentStepAdapter {
        private final ArrayList<StepperObjectModel> dataList;

        AWVPagerAdapter(FragmentManager fm, Context context, ArrayList<StepperObjectModel> list) {
            super(fm, context);
            this.dataList = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public StepViewModel getViewModel(int position) {
            String title = NONE;
            boolean skipButten = false;
            // An out-of-range position yields the NONE title and no skip button instead of an
            // index exception.
            if (getCount() > 0 && position < getCount()) {
                title = dataList.get(position).title;
                skipButten = dataList.get(position).showSkip;
            }

            return new StepViewModel.Builder(context)
                    .setTitle(title)
                    .setShowSkipButton(skipButten)
                    .create();
        }

        @Override
        public Step createStep(int position) {
            return dataList.get(position).step;
        }

        @Override
        public int getCount() {
            return AdapterUtil.getItemCount(dataList);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    public static StepperLayout getStepperLayout() {
        return mStepperLayout;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so back presses are routed to onCustomBackPress while this
        // screen is in front.
        BaseActivity.setOnCustomBackPressListener(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Fragment step = (Fragment) PatientEnrollmentWizardPagerFragment.mStepPagesList.get(PatientEnrollmentWizardPagerFragment.mStepperLayout.getCurrentStepPosition()).step;
        if (step != null && step instanceof PatEnrollmentDocumentsFragment) {
            step.onActivityResult(requestCode, resultCode, data);
        }
    }


}
