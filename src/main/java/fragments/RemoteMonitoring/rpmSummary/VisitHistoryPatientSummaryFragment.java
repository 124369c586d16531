/*
 * Records an RPM visit history entry for the selected patient. The entry is either a conducted
 * face-to-face encounter with date, provider and comments, or a due encounter linked to an
 * appointment. onViewCreated wires the inputs, fills in a default provider from the patient
 * summary and requests the existing visit history. visitHistoryCallback stores that response in
 * the VisitHistoryModel singleton, saves IDs to DocToMeApplication.prefs and fills the form.
 * addVisitHistory validates the form, builds a JSON body and posts it through
 * RemoteMonitoringService, and addVisitHistoryCallback pops back when the response code is valid.
 * Several steps read or write shared state outside the fragment: prefs, static RPMUtil fields and
 * model singletons.
 */
package fragments.RemoteMonitoring.rpmSummary;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.RemoteMonitoring.visitHistory.model.VisitHistoryModel;

import models.GeneralModel;
import models.Patient;
import models.PatientSummaryModel;
import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class VisitHistoryPatientSummaryFragment extends BaseFragment {

    private RemoteMonitoringService mRpmTrackerService;
    private Button mBtnSave, mBtnCancel;
    private EditText mEtProvider, mEtComments, mEtEncDate;
    private RadioButton mRbEncConducted, mRbEncDue;

    /**
     * mVisitHistoryID stays empty until the server returns an existing record, and it is sent as
     * "id" only when non-empty. mProviderID comes from the summary appointment or from the stored
     * record.
     */
    private String mVisitHistoryID = "", mProviderID = "";
    /**
     * mBlEncConducted starts true, meaning the conducted mode. mApptExist becomes true only when
     * the fetched record carries an appointment, and save in due mode requires it.
     */
    private boolean mBlEncConducted = true, mAlreadyExecuted = false, mApptExist = false;

    public static VisitHistoryPatientSummaryFragment newInstance(Patient mSelectedPatient) {
        VisitHistoryPatientSummaryFragment visitHistoryPatientSummaryFragment = new VisitHistoryPatientSummaryFragment();
        return visitHistoryPatientSummaryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound to the hosting activity. It is created here, before onViewCreated
        // makes the fetch request.
        mRpmTrackerService = new RemoteMonitoringService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_visit_history_rpm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        // The default provider is filled in before the fetch, so the provider field already shows
        // a name while the request is pending or if no record exists.
        populateDefaultProvider();
        getVisitHistory();
    }

    protected RadioButton getRadioView(int id) {
        return (RadioButton) mAQuery.id(id).getView();
    }

    private void initViews() {
        showView(mAQuery, R.id.llBottomButtons);
        mBtnSave = mAQuery.id(R.id.btnSave).getButton();
        mBtnCancel = mAQuery.id(R.id.btnCancel).getButton();
        // Cancel uses the fragment's custom back handling instead of a plain pop.
        mBtnCancel.setOnClickListener(v -> onCustomBackPress());

        mRbEncConducted = getRadioView(R.id.rbEncConducted);
        mRbEncDue = getRadioView(R.id.rbEncDue);

        // The date field takes no focus or typing. A tap opens a date picker that writes the
        // chosen date back into this same field, which addVisitHistory later parses.
        mEtEncDate = Util.getDisableFloatingInputNoFocus(mAQuery, "Date", R.id.etEncDate, true, null, false);
        mEtEncDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtEncDate, false, true);
        });

        mEtComments = Util.getFloatingLabelInput(mAQuery, "Comments", R.id.etComments, 0, false);
        mEtProvider = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Provider", R.id.etProvider, true, false, null);
        // The provider cannot be edited by hand. It is set only from the summary appointment or
        // from the stored record.
        mEtProvider.setEnabled(false);

        // The first listener opens a new appointment. editApptHandling replaces it with an edit
        // action and an edit icon once a record with an appointment arrives.
        mAQuery.id(R.id.img_appointment_add).clicked(v -> {
            handleAddApptView();
        });
        mBtnSave.setOnClickListener(v -> {
            addVisitHistory();
        });
    }

    private void populateDefaultProvider() {
        // Reads the provider from the rpmAppointment nested in the PatientSummaryModel singleton.
        // The ID and the displayed name come from the same appointment.
        mProviderID = AppointmentUtil.getProviderId(PatientSummaryModel.getInstance().response.data.rpmEnrollment.rpmVisitHistory.rpmAppointment);
        mEtProvider.setText(AppointmentUtil.getProviderName(PatientSummaryModel.getInstance().response.data.rpmEnrollment.rpmVisitHistory.rpmAppointment));
    }

    private void handleAddApptView() {
        // Clears the appointment-loaded flag and the selected calendar date in prefs before the
        // scheduler is pushed with the CALENDAR_FROM_RPM mode.
        DocToMeApplication.prefs.setAppointmentLoaded(false);
        DocToMeApplication.prefs.setCalendarSelectedDate("");
        Provider mProvider = populateProviderApptDetails();
        OakMedAppointment appointment = new OakMedAppointment();
        // A provider is preset only when the care team data is valid. Otherwise the new
        // appointment goes out without one.
        if (mProvider != null) {
            appointment.provider = mProvider;
        }
        AppointmentUtil.setPatInfoFAppointment(mSelectedPatient, appointment);
        pushScreen(AddSchedulerFragment.newInstance(appointment, RPMUtil.CALENDAR_FROM_RPM));
    }

    private Provider populateProviderApptDetails() {
        Provider mProvider = null;
        if (CCMCareTeamDataModel.getInstance().isDataValid()) {
            mProvider = new Provider();
            mProvider.name = CCMCareTeamDataModel.getInstance().renderingProvider.getProviderName();
            mProvider.id = CCMCareTeamDataModel.getInstance().renderingProvider.getProviderId();
            mProvider.specialty = CCMCareTeamDataModel.getInstance().renderingProvider.getProviderSpecialty();
            // Location fields are copied only when the location data is valid too, so a provider
            // can be returned without a location.
            if (CCMCareTeamDataModel.getInstance().isLocationDataValid()) {
                mProvider.locationName = CCMCareTeamDataModel.getInstance().selectedLocation.name;
                mProvider.locationId = CCMCareTeamDataModel.getInstance().selectedLocation.id;
            }
        }
        return mProvider;
    }

    private void getVisitHistory() {
        // The callback is named by string, matching the public method visitHistoryCallback. The
        // string and the method name have to stay in step.
        mRpmTrackerService.getVisitHistory(mSelectedPatient.pid, new CallBack(this, "visitHistoryCallback"), true);
    }

    public void visitHistoryCallback(Object requestType, Object responseObject) {
        // The response is stored in the singleton before its code is checked. Later reads in this
        // class all go through VisitHistoryModel.getInstance().
        VisitHistoryModel.getInstance().setList((VisitHistoryModel) responseObject);

        if (ServiceUtil.isValidCode(VisitHistoryModel.getInstance().response.code)) {
            if (VisitHistoryModel.getInstance().isVisitHistoryDataValid()) {
                mVisitHistoryID = VisitHistoryModel.getInstance().getVisitHistoryID();
                // When isFtfEncounter is zero (a due encounter), the shared checked-in flag is set
                // to true only if the appointment status equals "Checked In", ignoring case. Any
                // other status leaves the flag as it was. A non-zero value always clears the flag.
                if (TextUtils.isValueZero(VisitHistoryModel.getInstance().response.data.isFtfEncounter)) {
                    if (VisitHistoryModel.getInstance().response.data.appointment.status.equalsIgnoreCase("Checked In"))
                        RPMUtil.RPM_ENROLL_APPT_CHECKED_IN = true;
                } else {
                    RPMUtil.RPM_ENROLL_APPT_CHECKED_IN = false;
                }
                DocToMeApplication.prefs.setVisitHistoryID(mVisitHistoryID);
                populateViewOnVisitHistoryResponse();
            } else {
                populateDefaultProvider();
            }
        }
    }

    private void populateViewOnVisitHistoryResponse() {
        // Enctype "1" means a conducted encounter. Any stored appointment is dropped from prefs
        // and from the model, and the appointment text is blanked.
        if (VisitHistoryModel.getInstance().getEnctype().equalsIgnoreCase("1")) {
            mBlEncConducted = true;
            mApptExist = false;
            DocToMeApplication.prefs.setApptID("");
            VisitHistoryModel.getInstance().response.data.appointment = null;
            mAQuery.id(R.id.tvApptResult).getTextView().setText("");
            populateEncConductedViews();
        } else {
            mBlEncConducted = false;
            mRbEncDue.setChecked(true);
            if (VisitHistoryModel.getInstance().isVisitHistoryDataValid() && VisitHistoryModel.getInstance().response.data.appointment != null) {
                Appointment apptData = VisitHistoryModel.getInstance().response.data.appointment;
                DocToMeApplication.prefs.setApptID(apptData.id);
                mApptExist = true;
                // Shared RPMUtil fields receive the appointment's display date and provider name.
                // For example, a status of Scheduled reads "Appointment has been Scheduled on
                // <date> with <provider> at <location>".
                RPMUtil.encounterDate = DateTimeUtil.getDisplayDateTime(apptData.startTime);
                RPMUtil.providerName = AppointmentUtil.getProviderName(apptData);
                mAQuery.id(R.id.tvApptResult).getTextView().setText("Appointment has been " + 
                        apptData.status + " on " +
                        DateTimeUtil.getDisplayDateTime(apptData.startTime) + " with " +
                        AppointmentUtil.getProviderName(apptData) + " at " +
                        apptData.locationName);
                editApptHandling(apptData);
            }
        }
    }

    private void populateEncConductedViews() {
        if (VisitHistoryModel.getInstance().isVisitHistoryDataValid()) {
            mRbEncConducted.setChecked(true);
            // The encounter date is shown only when the stored value parses as a valid date.
            if (DateTimeUtil.isValidDate(VisitHistoryModel.getInstance().getEncDate()))
                mEtEncDate.setText(DateTimeUtil.getDisplayDate(VisitHistoryModel.getInstance().getEncDate()));
            if (TextUtils.isValidValues(VisitHistoryModel.getInstance().response.data.comments)) {
                mEtComments.setText(VisitHistoryModel.getInstance().response.data.comments);
            }
            // The stored record's provider is written first. populateDefaultProvider then runs and
            // replaces both the ID and the name with the summary appointment's provider.
            if (TextUtils.isValidValues(VisitHistoryModel.getInstance().response.data.providerName)) {
                mProviderID = VisitHistoryModel.getInstance().response.data.providerId;
                mEtProvider.setText(VisitHistoryModel.getInstance().response.data.providerName);
                populateDefaultProvider();
            }
        }
    }

    private void addVisitHistory() {
        // Validation runs in this order and stops at the first failure. Conducted mode needs a
        // valid date, conducted mode rejects a day count above 365 from getDays (366 fails, 365
        // passes), and due mode needs an existing appointment.
        if (mBlEncConducted && !DateTimeUtil.isValidDate(TextUtils.getFieldText(mEtEncDate))) {
            showToast("Date cannot be empty.");
            return;
        }
        if (mBlEncConducted && DateTimeUtil.isValidDate(TextUtils.getFieldText(mEtEncDate)) &&
                TextUtils.getIntegerValue(DateTimeUtil.getDays(DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtEncDate)))) > 365) {
            showToast("Date cannot be older than 1 year.");
            return;
        }
        if (!mBlEncConducted && !mApptExist) {
            showToast("Please Add Appointment First");
            return;
        }

        JSONObject mVisitHistoryJOBJ = new JSONObject();
        try {
            // "id" is included only when a record was fetched, so the same call either updates
            // that record or creates a new one.
            if (TextUtils.isValidValues(mVisitHistoryID)) {
                mVisitHistoryJOBJ.put("id", mVisitHistoryID);
            }
            mVisitHistoryJOBJ.put("pid", mSelectedPatient.pid);
            mVisitHistoryJOBJ.put("comments", TextUtils.getFieldText(mEtComments));
            mVisitHistoryJOBJ.put("is_ftf_encounter", mBlEncConducted ? "1" : "0");

            if (mBlEncConducted) {
                mVisitHistoryJOBJ.put("encounter_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtEncDate)));
                mVisitHistoryJOBJ.put("provider_id", mProviderID);
                mVisitHistoryJOBJ.put("provider_name", TextUtils.getFieldText(mEtProvider));
                // The shared RPMUtil date and provider name are set from the form before the
                // request is sent, whatever the server then answers.
                RPMUtil.encounterDate = TextUtils.getFieldText(mEtEncDate);
                RPMUtil.providerName = TextUtils.getFieldText(mEtProvider);
            } else {
                // Due mode sends the appointment ID saved to prefs in
                // populateViewOnVisitHistoryResponse.
                mVisitHistoryJOBJ.put("appointment_id", DocToMeApplication.prefs.getApptID());
            }

            mRpmTrackerService.addVisitHistory(mVisitHistoryJOBJ, new CallBack(this, "addVisitHistoryCallback"), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void addVisitHistoryCallback(Object requestType, Object responseObject) {
        GeneralModel generalModel = (GeneralModel) responseObject;
        // The response is stored in the GeneralModel singleton, and the general message is shown
        // on success and on failure. The fragment pops back only on a valid code.
        GeneralModel.getInstance().setList(generalModel);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(generalModel.response.code)) {
            popupBack();
        }
    }

    private void editApptHandling(Appointment appointment) {
        Provider mProvider = null;
        // The first provider of the appointment is used, and the appointment's locationId
        // overwrites the provider's own when non-null. The result stays null if the list is
        // invalid.
        if(ListUtil.isValidArrayList(appointment.providers)){
            mProvider = appointment.providers.get(0);
            if(appointment.locationId != null){
                mProvider.locationId = appointment.locationId;
            }
        }
        final Provider apptProvider = mProvider;
        mAQuery.id(R.id.img_appointment_add).getImageView().setImageResource(R.drawable.edit_menu);
        mAQuery.id(R.id.img_appointment_add).clicked(v -> {
            // Rescheduling is switched off before the existing appointment is opened for editing
            // with the APPOINTMENT_FROM_RPM mode.
            AppointmentUtil.setReSchedule(false);
            AppointmentUtil.invokeAddAppointment(getAct(), apptProvider, appointment, false, null, RPMUtil.APPOINTMENT_FROM_RPM);
        });
    }

}
