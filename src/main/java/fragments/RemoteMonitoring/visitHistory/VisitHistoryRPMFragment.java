/*
 * A wizard step that records a patient's remote-monitoring visit history as either an encounter
 * already conducted (date, provider, comments) or an encounter due, which needs an appointment.
 * Each time the pager selects this page, onPageSelected fills a default provider and requests the
 * saved history, and visitHistoryCallback restores the checkboxes, fields and appointment summary
 * from it. The stepper's verifyStep validates the input and sends a save request, and the page
 * advances only when addVisitHistoryCallback gets a good response. State is shared through
 * singletons (VisitHistoryModel, CCMCareTeamDataModel), static RPMUtil fields and app preferences
 * holding the visit history and appointment IDs.
 */
package fragments.RemoteMonitoring.visitHistory;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.RemoteMonitoring.visitHistory.model.VisitHistoryModel;

import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.volley.ServiceUtil;

public class VisitHistoryRPMFragment extends CCMWizardBaseFragment implements PagerPageChangeListener {

    private RemoteMonitoringService mRpmTrackerService;
    /**
     * Server ID of the fetched visit history record; empty until visitHistoryCallback finds valid
     * data, and sent as "id" on save only when non-empty.
     */
    private String mVisitHistoryID = "";
    private EditText mEtEncDate, mEtProvider, mEtComments;
    private String mProviderID = "";
    /**
     * True when the conducted case is chosen; false for the due case and when nothing is chosen.
     */
    private boolean mBlEncConducted = true;
    private boolean mAlreadyExecuted = false;
    /**
     * These are CheckBoxes, not radio buttons; the click handlers in initViews uncheck the other
     * box so at most one stays checked.
     */
    private CheckBox mRbEncConducted, mRbEncDue;
    private NavigationDirections mNavigationDirections;
    /**
     * Set only when the fetched history carries an appointment; a due-case save is refused while
     * this is false.
     */
    private boolean mApptExist = false;
    /**
     * True while neither box is checked; a save in that state sends a discard request instead of
     * validating fields.
     */
    private boolean mBlNothingSelected = true;


    /**
     * The direction stored under "direction_key" is read back in onCreate and later decides
     * whether pushNextPage updates the enrollment tiles.
     */
    public static VisitHistoryRPMFragment newInstance(NavigationDirections direction) {
        VisitHistoryRPMFragment fragment = new VisitHistoryRPMFragment();
        Bundle args = new Bundle();
        args.putSerializable("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRpmTrackerService = new RemoteMonitoringService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Without valid arguments mNavigationDirections stays null, and that null is what
        // RPMUtil.isFromRpmEnrollment receives later.
        if (isValidArgs())
            mNavigationDirections = (NavigationDirections) getSerialize("direction_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visit_history_rpm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        initViews();
        // Registration with the static pager registry is what makes onPageSelected load data;
        // onDestroy removes it so the registry does not keep calling a destroyed fragment.
        EnrollmentWizardPagerFragment.setPagerPageChangeListener(this);
    }

    protected RadioButton getRadioView(int id) {
        return (RadioButton) mAQuery.id(id).getView();
    }

    private void initViews() {
        mRbEncConducted = getCheckBox(mAQuery, R.id.rbEncConducted);
        mRbEncDue = getCheckBox(mAQuery, R.id.rbEncDue);

        // The date field takes no focus; tapping it opens a date picker that writes the chosen
        // date straight into mEtEncDate.
        mEtEncDate = Util.getDisableFloatingInputNoFocus(mAQuery, "Date", R.id.etEncDate, true, null, false);
        mEtEncDate.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtEncDate, false, true));

        mEtComments = Util.getFloatingLabelInput(mAQuery, "Comments", R.id.etComments, 0, false);
        mEtComments.setSingleLine(false);
        mEtProvider = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Provider", R.id.etProvider, true, false, null);
        // The provider field cannot be edited; its text and mProviderID come only from the care
        // team or the fetched history.
        mEtProvider.setEnabled(false);

        // Fetches the care team first; getRpmCareTeamCallback then opens the scheduler.
        // editApptHandling replaces this listener once an appointment exists.
        mAQuery.id(R.id.img_appointment_add).clicked(view -> {

            getRpmCareTeam();

        });

        // Checking shows the conducted section, hides the due section and unchecks the due box;
        // unchecking hides both sections and marks nothing selected.
        mAQuery.id(R.id.rbEncConducted).clicked(view -> {

            if (mAQuery.id(R.id.rbEncConducted).isChecked()) {
                mBlEncConducted = true;
                mBlNothingSelected = false;
                showView(mAQuery, R.id.llEncConductedCase);
                goneView(mAQuery, R.id.llEncDueCase);
                mAQuery.id(R.id.rbEncDue).checked(false);
            } else {
                mBlEncConducted = false;
                mBlNothingSelected = true;
                goneView(mAQuery, R.id.llEncConductedCase, R.id.llEncDueCase);
            }
        });
        // Mirror of the conducted handler; in both branches mBlEncConducted ends false, so only
        // the nothing-selected flag tells the two states apart.
        mAQuery.id(R.id.rbEncDue).clicked(view -> {

            if (mAQuery.id(R.id.rbEncDue).isChecked()) {
                mBlEncConducted = false;
                mBlNothingSelected = false;
                showView(mAQuery, R.id.llEncDueCase);
                goneView(mAQuery, R.id.llEncConductedCase);
                mAQuery.id(R.id.rbEncConducted).checked(false);
            } else {
                mBlEncConducted = false;
                mBlNothingSelected = true;
                goneView(mAQuery, R.id.llEncConductedCase, R.id.llEncDueCase);
            }
        });


    }

    /**
     * Overwrites the provider ID and name with the care team's rendering provider when one is set;
     * otherwise leaves both untouched.
     */
    private void populateDefaultProvider() {

        if (CCMCareTeamDataModel.getInstance().renderingProvider != null) {
            mProviderID = CCMCareTeamDataModel.getInstance().renderingProvider.getProviderId();
            mEtProvider.setText(CCMCareTeamDataModel.getInstance().renderingProvider.getProviderName());
        }

    }

    private void handleAddApptView() {

        // Resets the appointment-loaded flag and the selected calendar date in preferences before
        // the scheduler screen opens.
        DocToMeApplication.prefs.setAppointmentLoaded(false);
        DocToMeApplication.prefs.setCalendarSelectedDate("");

        // Null when the care team data is not valid, in which case the new appointment keeps its
        // own default provider.
        Provider oakMedProvider = populateProviderApptDetails();
        OakMedAppointment appointment = new OakMedAppointment();
        if (oakMedProvider != null)
            appointment.provider = oakMedProvider;

        AppointmentUtil.setPatInfoFAppointment(mSelectedPatient, appointment);
        pushScreen(AddSchedulerFragment.newInstance(appointment, RPMUtil.CALENDAR_FROM_RPM));

    }


    /**
     * Returns null unless the care team data is valid; location name and ID are copied only when
     * the location data is also valid.
     */
    private Provider populateProviderApptDetails() {

        Provider oakMedProvider = null;

        if (CCMCareTeamDataModel.getInstance().isDataValid()) {

            oakMedProvider = new Provider();
            oakMedProvider.name = CCMCareTeamDataModel.getInstance().renderingProvider.getProviderName();
            oakMedProvider.id = CCMCareTeamDataModel.getInstance().renderingProvider.getProviderId();
            oakMedProvider.specialty = CCMCareTeamDataModel.getInstance().renderingProvider.getProviderSpecialty();

            if (CCMCareTeamDataModel.getInstance().isLocationDataValid()) {
                oakMedProvider.locationName = CCMCareTeamDataModel.getInstance().selectedLocation.name;
                oakMedProvider.locationId = CCMCareTeamDataModel.getInstance().selectedLocation.id;
            }
        }

        return oakMedProvider;
    }

    /*
     * Request to server for VisitHistory
     */
    private void getVisitHistory() {

        // The callback is named by a string, so renaming visitHistoryCallback also needs this
        // string changed.
        mRpmTrackerService.getVisitHistory(mSelectedPatient.pid, new CallBack(this, "visitHistoryCallback"), true);
    }

    /*
     * VisitHistory callback
     */
    public void visitHistoryCallback(Object caller, Object model) {

        // The response is stored in the singleton first; every later check in this page reads it
        // from there.
        VisitHistoryModel.getInstance().setList((VisitHistoryModel) model);

        if (ServiceUtil.isValidCode(VisitHistoryModel.getInstance().response.code)) {

            if (VisitHistoryModel.getInstance().isVisitHistoryDataValid()) {

                mVisitHistoryID = VisitHistoryModel.getInstance().getVisitHistoryID();

                // Both boxes are cleared so populateViewOnVisitHistoryResponse can check the right
                // one from the fetched data.
                mAQuery.id(R.id.rbEncConducted).checked(false);
                mAQuery.id(R.id.rbEncDue).checked(false);


                // A non-zero encounter flag clears the checked-in flag; when the flag is zero it
                // is set true only for an appointment status of "Checked In" (any case), and
                // otherwise left as it was.
                if (!TextUtils.isValueZero(VisitHistoryModel.getInstance().response.data.isFtfEncounter)) {

                    RPMUtil.RPM_ENROLL_APPT_CHECKED_IN = false;

                } else {

                    if (VisitHistoryModel.getInstance().response.data.appointment.status.equalsIgnoreCase("Checked In")) {

                        RPMUtil.RPM_ENROLL_APPT_CHECKED_IN = true;
                    }

                }

                // The ID is saved to preferences before the views are filled.
                DocToMeApplication.prefs.setVisitHistoryID(mVisitHistoryID);
                populateViewOnVisitHistoryResponse();

            } else {
                // No saved history, so the care team's rendering provider is shown as the default.
                populateDefaultProvider();
            }

        }
    }

    private void populateViewOnVisitHistoryResponse() {

        // Enctype "1" is the conducted case: the appointment ID in preferences, the cached
        // appointment and its summary text are all cleared so a later save cannot send a stale
        // appointment.
        if (VisitHistoryModel.getInstance().getEnctype().equalsIgnoreCase("1")) {

            mBlEncConducted = true;
            mApptExist = false;

            mAQuery.id(R.id.rbEncConducted).checked(true);
            mAQuery.id(R.id.rbEncDue).checked(false);
            showView(mAQuery, R.id.llEncConductedCase);
            goneView(mAQuery, R.id.llEncDueCase);

            DocToMeApplication.prefs.setApptID("");
            VisitHistoryModel.getInstance().response.data.appointment = null;
            mAQuery.id(R.id.tvApptResult).getTextView().setText("");

            populateEncConductedViews();


        } else {

            // Due case: the boxes are checked and mApptExist set only when the history carries an
            // appointment; without one the due section shows but the boxes stay unchecked.
            mBlEncConducted = false;
            showView(mAQuery, R.id.llEncDueCase);
            goneView(mAQuery, R.id.llEncConductedCase);

            if (VisitHistoryModel.getInstance().isVisitHistoryDataValid()) {

                if (VisitHistoryModel.getInstance().response.data.appointment != null) {

                    Appointment appointment = VisitHistoryModel.getInstance().response.data.appointment;
                    DocToMeApplication.prefs.setApptID(appointment.id);
                    mApptExist = true;
                    mAQuery.id(R.id.rbEncConducted).checked(false);
                    mAQuery.id(R.id.rbEncDue).checked(true);
                    // These shared static fields take the appointment's display date and provider
                    // name.
                    RPMUtil.encounterDate = DateTimeUtil.getDisplayDateTime(appointment.startTime);
                    RPMUtil.providerName = AppointmentUtil.getProviderName(appointment);
                    // Builds a sentence of the form "Appointment has been <status> on <date time>
                    // with <provider> at <location>".
                    mAQuery.id(R.id.tvApptResult).getTextView().setText("Appointment has been " + appointment.status + " on " + DateTimeUtil.getDisplayDateTime(appointment.startTime) + " with " +
                            AppointmentUtil.getProviderName(appointment) + " at " + appointment.locationName);
                    editApptHandling(appointment);
                }
            }

        }
    }

    /**
     * Fills the date only when it parses as valid, and comments and provider only when they hold
     * valid text, so empty server fields leave the inputs as they were.
     */
    private void populateEncConductedViews() {

        if (VisitHistoryModel.getInstance().isVisitHistoryDataValid()) {

            mRbEncConducted.setChecked(true);

            if (DateTimeUtil.isValidDate(VisitHistoryModel.getInstance().getEncDate())) {
                mEtEncDate.setText(DateTimeUtil.getDisplayDate(VisitHistoryModel.getInstance().getEncDate()));
            }

            if (TextUtils.isValidValues(VisitHistoryModel.getInstance().response.data.comments)) {
                mEtComments.setText(VisitHistoryModel.getInstance().response.data.comments);
            }

            if (TextUtils.isValidValues(VisitHistoryModel.getInstance().response.data.providerName)) {

                mProviderID = VisitHistoryModel.getInstance().response.data.providerId;
                mEtProvider.setText(VisitHistoryModel.getInstance().response.data.providerName);
                // Runs after the history provider is set, so a care team rendering provider, when
                // present, replaces it; the history provider survives only when the care team has
                // none.
                populateDefaultProvider();
            }

        }
    }


    /*
     * Validate Data Before saving to server
     */
    private void addVisitHistory() {

        // With nothing selected, field validation is skipped and a discard request is sent.
        if (mBlNothingSelected) {
            collectParams(true);
        } else {

            if (mBlEncConducted) {

                if (!DateTimeUtil.isValidDate(TextUtils.getFieldText(mEtEncDate))) {
                    showToast("Date cannot be empty.");
                    return;
                }

                // Takes the day count DateTimeUtil.getDays returns for the date in server format;
                // 365 passes, while 366 or more shows the toast and stops the save.
                if (DateTimeUtil.isValidDate(TextUtils.getFieldText(mEtEncDate)) &&
                        TextUtils.getIntegerValue(DateTimeUtil.getDays(DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtEncDate)))) > 365) {
                    showToast("Date cannot be older than 1 year.");
                    return;
                }
            }

            // The due case cannot be saved until an appointment has been loaded from the fetched
            // history.
            if (!mBlEncConducted && !mApptExist) {
                showToast("Please Add Appointment First");
                return;
            }

            collectParams(false);
        }
    }

    /*
     * set parameters for addVisitHistory service
     */
    private void collectParams(boolean discardVisitHistory) {

        // A discard sends only pid and is_ftf_encounter "-1"; a normal save adds comments and "1"
        // or "0", then either date and provider (conducted) or the appointment ID stored in
        // preferences (due). An exception while building is logged and no request is sent.
        JSONObject object = new JSONObject();
        try {

            if (discardVisitHistory) {
                object.put("pid", mSelectedPatient.pid);
                object.put("is_ftf_encounter", "-1");

            } else {

                if (TextUtils.isValidValues(mVisitHistoryID)) {
                    object.put("id", mVisitHistoryID);
                }

                object.put("pid", mSelectedPatient.pid);
                object.put("comments", TextUtils.getFieldText(mEtComments));
                object.put("is_ftf_encounter", mBlEncConducted ? "1" : "0");

                if (mBlEncConducted) {

                    object.put("encounter_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtEncDate)));
                    object.put("provider_id", mProviderID);
                    object.put("provider_name", TextUtils.getFieldText(mEtProvider));

                    // The shared display values are set before the request, so they change even if
                    // the save later fails.
                    RPMUtil.encounterDate = TextUtils.getFieldText(mEtEncDate);
                    RPMUtil.providerName = TextUtils.getFieldText(mEtProvider);


                } else
                    object.put("appointment_id", DocToMeApplication.prefs.getApptID());

            }

            mRpmTrackerService.addVisitHistory(object, new CallBack(this, "addVisitHistoryCallback"), true);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Only the enrollment flow adds the "Consent" tile, records this step and marks it completed;
     * the move to the next step happens in every case.
     */
    private void pushNextPage() {

        if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
            RPMUtil.getInstance().addNextTile("Consent");
            RPMUtil.getInstance().updateRPMStep("Visit History");
            markStepCompleted(true);
        }

        moveToNextStep();
    }

    /**
     * addVisitHistory callback
     **/
    public void addVisitHistoryCallback(Object caller, Object model) {
        // When parseGenModel reports failure the page stays where it is.
        if (parseGenModel(model)) {
            pushNextPage();
        }
    }

    /**
     * Uses the appointment's first provider, with the appointment's location ID when set, then
     * switches the add icon to an edit icon whose click opens this appointment instead of fetching
     * the care team.
     */
    private void editApptHandling(final Appointment appointment) {

        Provider oakMedProvider = null;

        if (ListUtil.isValidArrayList(appointment.providers))
            oakMedProvider = appointment.providers.get(0);

        if (oakMedProvider != null) {
            if (appointment.locationId != null)
                oakMedProvider.locationId = appointment.locationId;
        }

        mAQuery.id(R.id.img_appointment_add).getImageView().setImageResource(R.drawable.edit_menu);

        final Provider finalOakMedProvider = oakMedProvider;
        mAQuery.id(R.id.img_appointment_add).clicked(view -> {

            AppointmentUtil.setReSchedule(false);

            AppointmentUtil.invokeAddAppointment(getAct(), finalOakMedProvider, appointment, false, null, RPMUtil.APPOINTMENT_FROM_RPM);
        });
    }


    /**
     * The save is asynchronous, so this returns a VerificationError with an empty message every
     * time; advancing happens later through addVisitHistoryCallback and moveToNextStep.
     */
    @Override
    public VerificationError verifyStep() {
        addVisitHistory();
        return new VerificationError("");
    }

    @Override
    public void onSelected() {
    }


    /**
     * Moves to the current position plus one, e.g. from step 2 to step 3; nothing happens if the
     * listener or the stepper layout is null.
     */
    private void moveToNextStep() {

        if (mGoNextStepListener != null && EnrollmentWizardPagerFragment.getStepperLayout() != null) {

            int position = EnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition() + 1;
            mGoNextStepListener.goNextStep(position);
        }
    }

    /**
     * Runs on every selection of this page, so the history is fetched again each time; the default
     * provider is filled first so the field has a value before the response arrives.
     */
    @Override
    public void onPageSelected(Fragment selectedFragment) {

        if (selectedFragment instanceof VisitHistoryRPMFragment) {
            populateDefaultProvider();
            getVisitHistory();
        }
    }


    private void getRpmCareTeam() {

        // No request is made when the patient ID is not valid, so the add button then does
        // nothing.
        if (TextUtils.isValidValues(mSelectedPatient.pid)) {
            mRpmTrackerService.getRpmCareTeam(mSelectedPatient.pid, new CallBack(this, "getRpmCareTeamCallback"), true);
        }

    }


    /**
     * Only a valid code with valid data rebuilds the four care team entries (the nurse has an
     * empty specialty) and opens the scheduler; any other response leaves the page unchanged.
     */
    public void getRpmCareTeamCallback(Object caller, Object model) {

        CCMCareTeamDataModel.getInstance().setList((CCMCareTeamDataModel) model);

        if (ServiceUtil.isValidCode(CCMCareTeamDataModel.getInstance().response.code)) {

            if (CCMCareTeamDataModel.getInstance().isDataValid()) {

                CCMCareTeamDataModel.RPMCareTeam data = CCMCareTeamDataModel.getInstance().response.data;

                CCMCareTeamDataModel.getInstance().renderingProvider = new ProviderSearchModel(data.renderingProviderId, data.renderingProviderName, TextUtils.getValidText(data.renderingProviderSpeciality));
                CCMCareTeamDataModel.getInstance().billingProvider = new ProviderSearchModel(data.billingProviderId, data.billingProviderName, TextUtils.getValidText(data.billingProviderspeciality));
                CCMCareTeamDataModel.getInstance().referringProvider = new ProviderSearchModel(data.referringProviderId, data.referringProviderName, TextUtils.getValidText(data.referringProviderSpeciality));
                CCMCareTeamDataModel.getInstance().attendingNurse = new ProviderSearchModel(data.attendingNurseId, data.attendingNurseName, "");


                handleAddApptView();

            }
        }
    }

    @Override
    public void onDestroy() {
        EnrollmentWizardPagerFragment.removePagerPageChangeListener(this);
        super.onDestroy();
    }

}
