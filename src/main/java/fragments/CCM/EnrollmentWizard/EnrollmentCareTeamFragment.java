/*
 * A wizard page that collects a CCM billing location, a start date and a four-role care team
 * (rendering, billing, referring, attending nurse), keeping every choice in the shared
 * CCMCareTeamDataModel singleton rather than in fragment fields. Provider search layouts and the
 * location dialog write straight into that singleton through their callbacks, and addRpmCareTeam
 * later reads it back to build the save request. Opened from the CCM summary, the page loads the
 * existing care stream, shows Save/Cancel buttons and saves through CCMService. In the enrollment
 * flow, verifyStep either only validates or saves through RemoteMonitoringService and advances the
 * pager once the save succeeds; each time this page is selected, the team is reloaded.
 */
package fragments.CCM.EnrollmentWizard;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.volley.ServiceUtil;

public class EnrollmentCareTeamFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {
    /**
     * Handles returned by setSearchLayout for each role; populateDataFromModel uses them to show a
     * provider loaded from the server as the layout's default selection.
     */
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider
            mRenderingLayout,
            mBillingLayout,
            mReferringLayout,
            mAttendingNurse;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider renderingSearchLayout;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider billingProviderSearchLayout;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider referringSearchLayout;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider attendingSearchLayout;
    private EditText mEtStartDate;
    private RemoteMonitoringService mRpmTrackerService;
    private NavigationDirections mNavigationDirections;
    private EditText mLocationEt;
    private CCMService mCCMService;
    private Handler mHandler;

    /**
     * The direction is stored under "direction_key" and read back in onCreate; it picks the mode
     * (CCM enrollment, edit from summary, or other) for the whole page.
     */
    public static EnrollmentCareTeamFragment newInstance(NavigationDirections direction) {
        EnrollmentCareTeamFragment fragment = new EnrollmentCareTeamFragment();
        Bundle args = new Bundle();
        args.putSerializable("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNavigationDirections = (NavigationDirections) getArguments().getSerializable("direction_key");
        }
        // The patient is taken from the app-wide AppData singleton; its pid and last CCM encounter
        // id drive every load and save below.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidAct()) {
            mRpmTrackerService = new RemoteMonitoringService(getAct());
            mCCMService = new CCMService(getAct());
        }
        // A no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread for fragments, so the location-load completion can post UI work back to it.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enrollment_careteam, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        //Start Date of CCM
        mEtStartDate = Util.getDisableFloatingInput(mAQuery, "CCM Start Date", R.id.et_ccm_start_date, true, null, true);
        mEtStartDate.setOnClickListener(mDateClickListener);
        mAQuery.id(R.id.et_ccm_start_date).clicked(mDateClickListener);
        mAQuery.id(R.id.et_ccm_start_date).gone();
        mEtStartDate.setText(DateTimeUtil.getCurrentDate(true));
        CCMCareTeamDataModel.getInstance().ccmStartDate = TextUtils.getFieldText(mEtStartDate);
        //Care Team Layout
        setProviderLayout("Rendering Provider", R.id.ll_rendering_provider, ProviderTypeEnum.RENDERING_PROVIDER, true);
        setProviderLayout("Billing Provider", R.id.ll_billing_provider, ProviderTypeEnum.BILLING_PROVIDER, true);
        setProviderLayout("Referring Provider", R.id.ll_referring_provider, ProviderTypeEnum.REFFERING_PROVIDER, false);
        setProviderLayout("Attending Nurse", R.id.ll_attending_nurse, ProviderTypeEnum.ATTENDING_NURSE, false);

        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.tv_location_heading, "Billing Location");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.tv_care_team_heading, "Care Team");
        mAQuery.id(R.id.addReasonImgV).gone();
        //Billing location layout
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Billing Location", R.id.et_location, true, null, false);
        if (mLocationEt != null) {
            mLocationEt.setText(CCMCareTeamDataModel.getInstance().isLocationDataValid() ? CCMCareTeamDataModel.getInstance().selectedLocation.name : NONE);
            mLocationEt.setOnClickListener(v -> shownLocationDialog());
        }

        loadPracticeLocationData();
        // Summary mode loads the saved care stream for the last CCM encounter; its response goes
        // to the same handler as getRpmCareTeam, so both sources fill the form the same way.
        if (isFromCCMSummary()) {
            mCCMService.getCCMCareStream(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), new CallBack(this, "getRpmCareTeamCallback"), true);
            mAQuery.id(R.id.btnSave).clicked(v -> {
                // Validation runs before the confirmation dialog, so the user is asked to confirm
                // only a complete location and rendering and billing providers.
                if (!isValidInput()) return;
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want update Billing Information?", status -> {
                    if (status == DialogUtil.CONFIRM_YES) {
                        addRpmCareTeam();
                    }
                });
            });
            mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());
        } else goneView(mAQuery, R.id.llBottomButtons);
        // Registering as the pager listener makes onPageSelected reload the care team whenever
        // this page comes into view.
        EnrollmentWizardPagerFragment.setPagerPageChangeListener(this);
    }

    private void emptyLocation() {
        CCMCareTeamDataModel.getInstance().selectedLocation = null;
    }

    private void loadPracticeLocationData() {
        // Practice locations are fetched only when not already cached; the completion is posted
        // through mHandler so the follow-up runs on the main thread.
        if (!PracticeLocationModel.getInstance().isValidData())
            ProviderUtil.getInstance().loadPracticeLocations(getActivity(), false, () -> mHandler.post(this::setLocationSpinnerAdapter));
        else setLocationSpinnerAdapter();
    }


    private void setLocationSpinnerAdapter() {
        if (PracticeLocationModel.getInstance().isValidData() &&
                CCMCareTeamDataModel.getInstance().selectedLocation != null)
            CCMCareTeamDataModel.getInstance().selectedLocation.toString();
    }

    private void setProviderLayout(String title, int viewId, final ProviderTypeEnum type, boolean isRequired) {
        // Each layout's callbacks write the picked provider into the model field for its role, and
        // the cross button clears that field to null; the layout itself is never read back when
        // saving.
        final ProviderSearchLayoutUtil.SearchLayout layout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(title, getActivity(), viewId, isRequired, new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel data) {
                switch (type) {
                    case RENDERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().renderingProvider = data;
                        break;
                    case REFFERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().referringProvider = data;
                        break;
                    case BILLING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().billingProvider = data;
                        break;
                    case ATTENDING_NURSE:
                        CCMCareTeamDataModel.getInstance().attendingNurse = data;
                        break;
                }
            }

            @Override
            public void onCrossClick() {
                switch (type) {
                    case RENDERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().renderingProvider = null;
                        break;
                    case REFFERING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().referringProvider = null;
                        break;
                    case BILLING_PROVIDER:
                        CCMCareTeamDataModel.getInstance().billingProvider = null;
                        break;
                    case ATTENDING_NURSE:
                        CCMCareTeamDataModel.getInstance().attendingNurse = null;
                        break;
                }

            }
        });
        // Billing uses the DEFAULT search type while the other roles have role-specific types;
        // each resulting handle is kept for later prefilling.
        switch (type) {
            case RENDERING_PROVIDER:
                mRenderingLayout = layout.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER);
                break;
            case REFFERING_PROVIDER:
                mReferringLayout = layout.setSearchLayout(ProviderSearchType.REFERRING_PROVIDER_NEW);
                break;
            case BILLING_PROVIDER:
                mBillingLayout = layout.setSearchLayout(ProviderSearchType.DEFAULT);
                break;
            case ATTENDING_NURSE:
                mAttendingNurse = layout.setSearchLayout(ProviderSearchType.ATTENDING_NURSE);
                break;
        }
    }


    private void getRpmCareTeam() {
        // Nothing is requested when the patient has no valid pid, so the form keeps whatever the
        // model already holds.
        if (TextUtils.isValidValues(mSelectedPatient.pid))
            mRpmTrackerService.getRpmCareTeam(mSelectedPatient.pid, new CallBack(this, "getRpmCareTeamCallback"), true);
    }

    private boolean isFromCCM() {
        return mNavigationDirections != null && mNavigationDirections == NavigationDirections.CCM_ENROLLMENT;
    }

    private boolean isFromCCMSummary() {
        return mNavigationDirections != null && mNavigationDirections == NavigationDirections.EDIT_CCM_FROM_SUMMARY;
    }


    public void getRpmCareTeamCallback(Object caller, Object object) {
        // The response is copied into the shared singleton first; the form is filled only when the
        // response code is valid and the model reports usable data.
        CCMCareTeamDataModel.getInstance().setList((CCMCareTeamDataModel) object);
        if (ServiceUtil.isValidCode(CCMCareTeamDataModel.getInstance().response.code)
                && CCMCareTeamDataModel.getInstance().isDataValid())
            populateDataFromModel(CCMCareTeamDataModel.getInstance().response.data);
    }

    private void populateDataFromModel(CCMCareTeamDataModel.RPMCareTeam data) {
        // The location is replaced only when the response carries a valid id; otherwise the
        // previous selection stays.
        if (TextUtils.isValidValues(data.locationId)) {
            CCMCareTeamDataModel.getInstance().selectedLocation = new LocationData(data.locationId, data.locationName);
            if (CCMCareTeamDataModel.getInstance().isLocationDataValid()) {
                mLocationEt.setText(CCMCareTeamDataModel.getInstance().isLocationDataValid() ? CCMCareTeamDataModel.getInstance().selectedLocation.name : NONE);
            }
        }
        // All four roles are cleared first so that a role missing from the response does not keep
        // a provider chosen earlier; only roles with a valid id are rebuilt and shown in their
        // layouts.
        CCMCareTeamDataModel.getInstance().renderingProvider = null;
        CCMCareTeamDataModel.getInstance().billingProvider = null;
        CCMCareTeamDataModel.getInstance().referringProvider = null;
        CCMCareTeamDataModel.getInstance().attendingNurse = null;
        if (TextUtils.isValidValues(data.renderingProviderId)) {
            CCMCareTeamDataModel.getInstance().renderingProvider = new ProviderSearchModel(data.renderingProviderId, data.renderingProviderName, TextUtils.getValidText(data.renderingProviderSpeciality));
            mRenderingLayout.setDefaultProvider(CCMCareTeamDataModel.getInstance().renderingProvider);
        }
        if (TextUtils.isValidValues(data.billingProviderId)) {
            CCMCareTeamDataModel.getInstance().billingProvider = new ProviderSearchModel(data.billingProviderId, data.billingProviderName, TextUtils.getValidText(data.billingProviderspeciality));
            mBillingLayout.setDefaultProvider(CCMCareTeamDataModel.getInstance().billingProvider);
        }
        if (TextUtils.isValidValues(data.referringProviderId)) {
            CCMCareTeamDataModel.getInstance().referringProvider = new ProviderSearchModel(data.referringProviderId, data.referringProviderName, TextUtils.getValidText(data.referringProviderSpeciality));
            mReferringLayout.setDefaultProvider(CCMCareTeamDataModel.getInstance().referringProvider);
        }
        if (TextUtils.isValidValues(data.attendingNurseId)) {
            // The attending nurse response carries no speciality, so an empty string is passed.
            CCMCareTeamDataModel.getInstance().attendingNurse = new ProviderSearchModel(data.attendingNurseId, data.attendingNurseName, "");
            mAttendingNurse.setDefaultProvider(CCMCareTeamDataModel.getInstance().attendingNurse);
        }
    }

    /**
     * Every caller runs isValidInput first, which guarantees the location, rendering provider and
     * billing provider used unguarded below; referring provider and attending nurse are optional
     * and their keys are left out when null.
     */
    private void addRpmCareTeam() {
        JSONObject jMain = new JSONObject();
        try {
            jMain.put("pid", mSelectedPatient.pid);
            jMain.put("location_id", CCMCareTeamDataModel.getInstance().selectedLocation.id);
            jMain.put("location_name", CCMCareTeamDataModel.getInstance().selectedLocation.name);
            jMain.put("rendering_provider_id", CCMCareTeamDataModel.getInstance().renderingProvider.getProviderId());
            jMain.put("rendering_provider_name", CCMCareTeamDataModel.getInstance().renderingProvider.getProviderName());
            jMain.put("billing_provider_id", CCMCareTeamDataModel.getInstance().billingProvider.getProviderId());
            jMain.put("billing_provider_name", CCMCareTeamDataModel.getInstance().billingProvider.getProviderName());
            if (CCMCareTeamDataModel.getInstance().referringProvider != null) {
                jMain.put("referring_provider_id", CCMCareTeamDataModel.getInstance().referringProvider.getProviderId());
                jMain.put("referring_provider_name", CCMCareTeamDataModel.getInstance().referringProvider.getProviderName());
            }
            if (CCMCareTeamDataModel.getInstance().attendingNurse != null) {
                jMain.put("attending_nurse_id", CCMCareTeamDataModel.getInstance().attendingNurse.getProviderId());
                jMain.put("attending_nurse_name", CCMCareTeamDataModel.getInstance().attendingNurse.getProviderName());
            }
            // Enrollment saves through RemoteMonitoringService, while summary mode adds the last
            // CCM encounter id and saves the care stream through CCMService; both report to
            // addRpmCareTeamCallback.
            if (!isFromCCMSummary())
                mRpmTrackerService.addRpmCareTeam(jMain, new CallBack(this, "addRpmCareTeamCallback"), true);
            else {
                jMain.put("encounter", mSelectedPatient.getLastCcmEncounterId());
                mCCMService.saveCCMCareStream(jMain, new CallBack(this, "addRpmCareTeamCallback"), true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void addRpmCareTeamCallback(Object caller, Object object) {
        GeneralModel model = (GeneralModel) object;
        GeneralModel.getInstance().setList(model);
        // On a failing response code nothing happens here; the page stays as it is.
        if (ServiceUtil.isValidCode(model.response.code)) {
            showToast(Constants.getGeneralMsg());
            if (!isFromCCMSummary()) {
                // During RPM enrollment a successful save also adds the next tile, records this
                // step and marks it completed before advancing.
                if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                    RPMUtil.getInstance().addNextTile("Visit History");
                    RPMUtil.getInstance().updateRPMStep("Care Team");
                    markStepCompleted(true);
                }
                moveToNextStep();
            } else popupBack();
        }

    }

    private void moveToNextStep() {
        if (mGoNextStepListener != null && EnrollmentWizardPagerFragment.getStepperLayout() != null) {
            // The target is one past the stepper's current position; for example, on step 2 the
            // listener is asked to go to step 3.
            int currentPosition = EnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition() + 1;
            mGoNextStepListener.goNextStep(currentPosition);
        }
    }

    private void shownLocationDialog() {
        // The dialog opens only once practice locations are loaded; before that a tap does
        // nothing.
        if (PracticeLocationModel.getInstance().isValidData()) {
            ArrayList<LocationData> preSelectedData = new ArrayList<>();
            if (CCMCareTeamDataModel.getInstance().isLocationDataValid())
                preSelectedData.add(CCMCareTeamDataModel.getInstance().selectedLocation);
            // The current selection is passed as pre-selected; only the first item of the returned
            // list is kept, and an empty result leaves the selection unchanged.
            LocationUtil.loadLocationSearchDialog(this, PracticeLocationModel.getInstance().response.data, preSelectedData, true, true, data -> {
                try {
                    if (ListUtil.isValidList(data)) {
                        CCMCareTeamDataModel.getInstance().selectedLocation = (LocationData) data.get(0);
                        mLocationEt.setText(CCMCareTeamDataModel.getInstance().isLocationDataValid() ? CCMCareTeamDataModel.getInstance().selectedLocation.name : "Billing Location");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
    }

    /**
     * Opens the date picker bound to mEtStartDate; the custom listener copies the field text into
     * the model after the user sets a date, so the model follows the picker.
     */
    private View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtStartDate, true, false);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> CCMCareTeamDataModel.getInstance().ccmStartDate = TextUtils.getFieldText(mEtStartDate));
        }
    };


    @Override
    public VerificationError verifyStep() {
        // CCM enrollment only checks the model here and lets the stepper advance; the location
        // message takes priority when both the location and the team are missing.
        if (isFromCCM()) {
            if (CCMCareTeamDataModel.getInstance().isCareTeamDataValid() && CCMCareTeamDataModel.getInstance().isLocationDataValid())
                return null;
            else
                return new VerificationError(!CCMCareTeamDataModel.getInstance().isLocationDataValid() ? "Please choose billing location." : "Please provide care team information.");
        } else {
            // Outside CCM enrollment the step always returns an error with an empty message, so
            // the stepper never advances on its own; moving on happens only after a successful
            // save, in addRpmCareTeamCallback through moveToNextStep.
            if (isValidInput())
                addRpmCareTeam();
            return new VerificationError("");
        }
    }

    @Override
    public void onPageSelected(Fragment fragment) {
        // The listener is told about every page change, so the reload is limited to pages that are
        // this fragment type.
        if (fragment instanceof EnrollmentCareTeamFragment) getRpmCareTeam();
    }

    @Override
    public void onDestroy() {
        // The listener is removed only when the direction counts as an RPM enrollment for RPMUtil,
        // even though onViewCreated registers it in every mode.
        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections))
            EnrollmentWizardPagerFragment.removePagerPageChangeListener(this);
        super.onDestroy();
    }

    /**
     * Checks run in a fixed order (location, rendering provider, billing provider) and only the
     * first failure is shown; a provider object whose id is not a valid value fails the same as a
     * missing one.
     */
    private boolean isValidInput() {
        if (CCMCareTeamDataModel.getInstance().selectedLocation == null) {
            showToast("Please add billing location.");
            return false;
        }
        if (CCMCareTeamDataModel.getInstance().renderingProvider == null
                || !TextUtils.isValidValues(CCMCareTeamDataModel.getInstance().renderingProvider.getProviderId())) {
            showToast("Please add Rendering Provider");
            return false;
        } else if (CCMCareTeamDataModel.getInstance().billingProvider == null
                || !TextUtils.isValidValues(CCMCareTeamDataModel.getInstance().billingProvider.getProviderId())) {
            showToast("Please add Billing Provider");
            return false;
        }
        return true;
    }


}
