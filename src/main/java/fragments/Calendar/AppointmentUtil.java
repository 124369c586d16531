/*
 * Shared helpers for the appointment screens. They render appointment rows and labels, turn an
 * appointment into encounter, e-bill or provider-note state, open the scheduling and encounter
 * fragments, and wrap appointment, triage, slot, print and history service calls. The static
 * methods either format values or write into singleton models such as CaseEncDataModel,
 * ESuperBillDataModel and the selected patient in AppData. Each request method stores its
 * listener, and sometimes the activity, in an instance field and passes a CallBack naming a
 * handler method on this class. That handler loads the response into a model singleton, checks the
 * response code, fires the listener at most once and then clears it. The request methods are
 * usually reached through getInstance, so a second request that uses the same field before the
 * first returns replaces the earlier listener.
 */
package fragments.Calendar;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.zaltero.sdk.R;

import communication.fragments.patientMessage.model.PatientChatModel;

import fragments.ACL.GlobalACLModel;
import fragments.Calendar.fragments.AddAppointmentFragment;
import fragments.Calendar.fragments.SlotSelectionFragment;
import fragments.Calendar.listeners.OnLoadDataListener;
import fragments.Calendar.models.AppointSchDetailModel;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.models.AppointmentHistoryModel;
import fragments.Calendar.models.CancelReason;
import fragments.Calendar.models.FlowLayoutDaysModel;
import fragments.Calendar.models.SchedulerStateModel;
import fragments.Calendar.models.SlotAvailableModel;
import fragments.Calendar.models.SlotDetailModel;
import fragments.Calendar.oakmed.SchedulerFragment;
import fragments.Calendar.oakmed.models.GAppointListModel;
import fragments.Calendar.oakmed.models.GAppointSchModel;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedDetailModel;
import fragments.Calendar.triage.TriageUtil;
import fragments.Calendar.triage.models.SchedulerPrintModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.models.TriageListViewHolder;
import fragments.Calendar.triage.services.TriageService;
import fragments.Documents.DocumentsUtil;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.ProvSpecialityModel;
import fragments.Patients.appointments.PatAppointEnum;
import fragments.Patients.appointments.PatAppointFragment;
import fragments.encounter.EncAppointsFragment;
import fragments.encounter.EncounterBillUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.models.CaseEncDataModel;
import fragments.encounter.models.EncLocation;
import fragments.encounter.models.EncProSpeciality;
import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.EncounterProviderMetaModel;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.models.VisitReason;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.NoteStatus;
import fragments.encounter.providerNote.models.ParseDataListModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import listener.OnPassDataListener;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONObject;

import services.AppointmentService;
import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.volley.ServiceUtil;

public class AppointmentUtil {

    /**
     * Besides being shown as text, this value marks a calendar type as "no filter": isNotValidType
     * treats it, compared case-insensitively, the same as an empty type.
     */
    public static final String BOTH = "Both";
    public static String CHECKED_IN = "Checked In";
    public static String UPDATE_THIS_APPOINTMENT = "Update This Appointment Only";
    public static String UPDATE_FUTURE_APPOINTMENTS = "Update This & Future Appointments";
    public static String STATUS_CHANGE_CONFIRMATION_MSG = "Are you sure you want to mark this appointment as ";
    public static final String TELECONSULT = "Teleconsult";
    public static final String APPOINTMENT_FROM = "Appointment From";
    public static final String APPOINTMENT_TO = "Appointment To";
    public static final String APPOINTMENT_STATUS = "Appointment Status";
    public static final String ENCOUNTER_FROM = "Encounter From";
    public static final String ENCOUNTER_TO = "Encounter To";
    public static final String ENCOUNTER_STATUS = "Encounter Status";
    public static final String RESCHEDULED = "Rescheduled";
    public static String CANCELLED = "Cancelled";
    public static final String DEFAULT_SLOT_TIME = "15";
    public static final String ARRIVED_AT = "Arrived at";
    public static String WAIT_TIME = "Wait Time: ";
    public static String EXAM_ROOM = "Exam Room: ";
    public static String SEEN = "Seen";
    public static String MARK_AS_SEEN = "Mark as Seen";
    public static String CANCEL_PERMISSION_ALERT = "You don't have rights to cancel this appointment.";
    public static String SCHEDULED_AT = "Scheduled at ";
    public static String RM_NUM = "RM # ";
    public static String ROOM_NUM = "Room # ";
    public static final String EMPTY_MSG = "No appointments are available";
    public static final String CHECKED_OUT = "Checked out";
    public static final String SCHEDULED = "Scheduled";
    private static final String LOCATION = "Location: ";
    public static final String REASON = "Reason: ";
    public static final String CALENDAR_TYPE = "CalendarTypeKey";
    public static final String TITLE = "Appointment", DENTAL = "Dental", PROFESSIONAL = "Professional", TOTAL_STAY = "Total Stay";
    public static final String DENTAL_ID = "2";
    public static final String LINKED_ENC_DELETE_MSG = "An encounter exists for this appointment and it cannot be deleted!";
    public static final String LINKED_ENC_CANCEL_MSG = "Appointment with linked encounter can't be cancel";

    public static final String DIRECT_SCHEDULER = "SchedulerDirection", DIRECT_SCHEDULER_EDIT = "DirectForEditSch", DIRECT_TRIAGE_PAT_SEARCH = "TriagePatDirection";
    public static final String DIR_TRIAGE_RESCH = "TriageRescheduleDirect";
    public static final String DIRECT_BILL = "eSuperBillDirection", DIRECT_ENC = "EncounterDirection", DIRECT_OAK_MED_DETAIL = "OakMedDetailDirection";
    public static final String DIRECT_OAK_MED_PAT_SEARCH = "OakMedPatDirection", OAK_MED_CANCEL = "OakMedCancelDirect";
    public static final String OAK_MED_HANDOFF = "oakMedHandOffKey", OAK_MED_RESCHEDULE = "oakMedRescheduleKey";
    public static final String OAK_MED_ASSIGN_TO_ME = "oakMedAssignToMe";
    public static final String OAKMEDPASSKEY = "oakMedPassingKey";
    public static final String UNDOCUMENTED_APPOINTMENTS = "Undocumented Appointments";

    public static final List<String> mEncStatus = Arrays.asList("Confirmed", CHECKED_IN, "Pre Exam", "Exam", "Post Exam", CHECKED_OUT);
    public static final List<String> mEncByPassStatus = Arrays.asList("Rescheduled", "Scheduled", "Waiting List", "No Show", "Cancelled", "Pending");

    /**
     * Arrays.asList keeps the String references that RESCHEDULED and CANCELLED held when the class
     * was initialised. CANCELLED is not final, so assigning it later does not change this list.
     */
    public static final List<String> mByPassStatus = Arrays.asList(RESCHEDULED, CANCELLED);
    /**
     * Lazily created by getInstance. It carries the pending listener fields below, so every caller
     * of getInstance shares one set of in-flight callbacks.
     */
    private static AppointmentUtil ourInstance;
    /**
     * Resolves to the fully qualified class name of SchedulerFragment.
     */
    public final static String SCH_FRAG_TAG = SchedulerFragment.class.getName();
    public static String Direct_SEARCH_PAT;
    /**
     * Holds the cancel reasons ticked in the dialog built by handleCancelAppointment. It is static
     * and is cleared each time that dialog opens, so only one cancel dialog's selection is tracked
     * at a time.
     */
    private static final ArrayList<String> checkedList = new ArrayList<>();
    /**
     * The CallBack of the latest detail, history, state or print request. Each of those handlers
     * sets it back to null when it runs.
     */
    private CallBack mCallBack = null;
    /**
     * A one-shot listener shared by getAppointmentOptions, getAppointmentDetailsAPI and
     * loadTriageStatus. A later call to any of the three replaces a listener that has not fired
     * yet.
     */
    private OnLoadDataListener mAppointmentOptionListener;
    /**
     * Set by performServiceArrived and fired by updateTriageCallBack, only when the general
     * response code is valid.
     */
    private OnDoneListener mServiceCallBack;
    /**
     * The activity used by checkSlotCallBack and printSchedulerCallBack to show dialogs and open
     * the PDF. It is set by the request methods that lead to those handlers.
     */
    private FragmentActivity mActivity;
    /**
     * A one-shot listener shared by the slot check, detail load, scheduler state and appointment
     * history requests. invokeDataListener fires it and clears it.
     */
    private OnDoneListener mSlotCheckListener;
    private FragmentActivity mTriageAct;
    private OnPassDataListener mLinkAptListener;
    /**
     * A process-wide flag set through setUpdateOnlyCurrentApp and read through
     * isUpdateOnlyCurrentApp. It stays until it is set again.
     */
    private static boolean updateOnlyCurrentApp = false;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * request state in its fields is therefore shared by every caller.
     */
    public static AppointmentUtil getInstance() {
        if (ourInstance == null) {
            ourInstance = new AppointmentUtil();
        }
        return ourInstance;
    }

    /**
     * Appends the action word to a fixed sentence. For example, "deleted" yields "...linked with
     * this appointment and it cannot be deleted".
     */
    public static String getEncounterMessage(String actionType) {
        return "An encounter is linked with this appointment and it cannot be " + actionType;
    }

    public static String getBillMessage(String actionType) {
        return "An eSuperBill is linked with this appointment and it cannot be " + actionType;
    }

    /**
     * Shows the patient's notes in an information dialog only when alertOnScheduler is set and the
     * activity is non-null. A null note is passed through getValidText before it is shown.
     */
    public static void showAlertMessage(FragmentActivity activity, Patient patient) {
        if (patient.alertOnScheduler) {
            if (activity != null) {
                DialogUtil.showInformationDialog(activity, "Alert Message", TextUtils.getValidText(patient.notes), null);
            }
        }
    }

    /**
     * Shows the scheduler alert only for the Checked In status, compared case-insensitively. Other
     * statuses do nothing.
     */
    public static void showAlertMessageWhenCheckedIn(FragmentActivity activity, Patient patient, String status) {
        if (TextUtils.areTwoStrEqIgnore(status, CHECKED_IN)) {
            showAlertMessage(activity, patient);
        }
    }

    /**
     * Hides the view first, so a recycled row never keeps an old location. A teleconsult
     * appointment (conCall read as yes) shows the Teleconsult label. Otherwise a non-null
     * locationName is shown, and a null one leaves the view hidden.
     */
    public static void setLocationOrTeleConsult(TextView tvLocation, Appointment appointment) {
        tvLocation.setVisibility(View.GONE);
        if (TextUtils.getStringAsYes(appointment.conCall)) {
            tvLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(TextUtils.getDifferentFontText(LOCATION, TELECONSULT));
        } else {
            if (appointment.locationName != null) {
                tvLocation.setVisibility(View.VISIBLE);
                tvLocation.setText(TextUtils.getDifferentFontText(LOCATION, appointment.locationName));
            }
        }
    }

    /**
     * Fills one triage list row. isFromTele selects between a compact telehealth layout and the
     * full triage layout, which adds the encounter type pill, the status pill, the room flag and
     * the providers. The title is the current list or room title and is used to decide whether the
     * status pill is shown.
     */
    public static void setAppointmentItem(TriageListViewHolder holder, Appointment appointment, boolean isFromTele, String title) {
        // Outside the tele layout, an appointment carrying a valid visit request shows the
        // requester in red, with details taken from the request. In every other case the
        // appointment's linked patients are used.
        if (appointment.isValidVisitRequest() && !isFromTele) {
            holder.patientsTv.setTextColor(ColorUtil.getColor(holder.patientsTv.getContext(), R.color.red));
            TextUtils.setListItemText(holder.patientInfoTV, getPatientInfoFromRequest(appointment.visitRequest));
            if (TextUtils.isTextValid(appointment.visitRequest.name)) {
                holder.patientsTv.setText(appointment.visitRequest.name);
            } else {
                // When the request has no full name, first and last names are joined. Each missing
                // part becomes its getValidText value, so the space is always present.
                holder.patientsTv.setText(TextUtils.getValidText(appointment.visitRequest.firstName) + " " + TextUtils.getValidText(appointment.visitRequest.lastName));
            }
        } else {
            holder.patientsTv.setTextColor(ColorUtil.getBColor(holder.patientsTv.getContext()));
            holder.patientsTv.setText(getPatients(appointment.patients));
            TextUtils.setListItemText(holder.patientInfoTV, getPatientInfo(appointment.patients));
        }
        // Shows, for example, "9:00 AM (15 Mins)" for a startTimeAmPm of 9:00 AM and a duration of
        // 15.
        TextUtils.setListItemText(holder.durationTV, appointment.startTimeAmPm + " (" + appointment.duration + " Mins)");
        // The tele layout uses the drawable-based appointment type from setTypeBg. The triage
        // layout draws the encounter type with the server-supplied background and text colours.
        if (isFromTele) {
            setTypeBg(holder.typeTV, appointment);
        } else {
            holder.typeTV.setText(appointment.getEncounterType());
            holder.typeTV.setBackground(ColorUtil.getVTypeDrawable(appointment.encounterTypeColor));
            holder.typeTV.setPadding(15, 5, 15, 5);
            holder.typeTV.setTextColor(ColorUtil.parseColor(appointment.encTypeTxtColor));
            holder.typeTV.setVisibility(View.VISIBLE);
        }
        TextUtils.setLabelText(holder.scheduledTV, REASON, TriageUtil.getInstance().getReason(appointment));
        AppointmentUtil.setLocationOrTeleConsult(holder.locationTv, appointment);
        if (isFromTele) {
            TextUtils.setLabelText(holder.providersTv, "Date: ", DateTimeUtil.getDisplayDateTimeSSAMPM(appointment.startTime));
            TextUtils.setListItemText(holder.statusTv, appointment.status);
        } else {
            // In the triage layout the status pill is drawn only for Scheduled, Confirm and Walk
            // In, compared case-insensitively, or in the room loop below.
            if (AppointmentUtil.isEqualStr(appointment.status, TriageUtil.Titles.SCHEDULED) || AppointmentUtil.isEqualStr(appointment.status, TriageUtil.Titles.CONFIRM) || AppointmentUtil.isEqualStr(appointment.status, "Walk In")) {
                TextUtils.setListItemText(holder.statusTv, appointment.status);
                holder.statusTv.setBackground(ColorUtil.getVTypeDrawable(appointment.appointmentStatusColor));
                holder.statusTv.setPadding(15, 5, 15, 5);
                holder.statusTv.setTextColor(ColorUtil.parseColor(appointment.appointmentStatusTextColor));
                holder.statusTv.setVisibility(View.VISIBLE);
            }
            // When the current list title matches a triage room title (ignoring case), the status
            // pill is also shown for rows listed under that room.
            if (TriageDataModel.getInstance().isValidRoomList() && TextUtils.isTextValid(title)) {
                for (TriageDataModel.TriageRoomsList triageRoom : TriageDataModel.getInstance().response.data.triageRoomList) {
                    if (triageRoom.title.equalsIgnoreCase(title)) {
                        TextUtils.setListItemText(holder.statusTv, appointment.status);
                        holder.statusTv.setBackground(ColorUtil.getVTypeDrawable(appointment.appointmentStatusColor));
                        holder.statusTv.setPadding(15, 5, 15, 5);
                        holder.statusTv.setTextColor(ColorUtil.parseColor(appointment.appointmentStatusTextColor));
                        holder.statusTv.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The room flag needs both a label and a colour. Its colour is drawn as the left
            // compound drawable.
            if (TextUtils.isTextValid(appointment.triageLabel) && TextUtils.isTextValid(appointment.triageLabelColor)) {
                holder.roomFlagTv.setVisibility(View.VISIBLE);
                holder.roomFlagTv.setText(appointment.triageLabel);
                holder.roomFlagTv.setCompoundDrawablesWithIntrinsicBounds(ColorUtil.getDrawablePanta(appointment.triageLabelColor), null, null, null);
            }
            TextUtils.setItemLabelText(holder.providersTv, "Provider: ", AppointmentUtil.getProviders(appointment.providers));
        }
        // Both buttons are hidden for every row this method fills.
        holder.moveBtn.setVisibility(View.GONE);
        holder.checkedInTV.setVisibility(View.GONE);
    }

    /**
     * Joins gender, display date of birth and age into one line, skipping empty parts. For
     * example, gender G, date of birth D and age A give "G" + Constants.COMMA + " D (A )". With no
     * gender, the result starts with D. A null request returns "".
     */
    public static String getPatientInfoFromRequest(Appointment.VisitRequest visitRequest) {
        String info = "";
        if (visitRequest != null) {
            String age = TextUtils.getFormatText(visitRequest.age);
            String gender = TextUtils.getFormatText(visitRequest.gender);
            String dob = DateTimeUtil.getDisplayDate(TextUtils.getValidText(visitRequest.dob));
            gender = gender.isEmpty() ? "" : gender;
            // The separator is added only when a gender precedes the date, so the text never
            // begins with a comma.
            gender += dob.isEmpty() ? "" : (!gender.isEmpty() ? Constants.COMMA + " " : "") + dob;
            gender += age.isEmpty() ? "" : " (" + age + " )";
            info = gender;
        }
        return info;

    }

    /**
     * Opens slot selection for the given appointment and provider. The direction is handed to the
     * fragment unchanged.
     */
    public static void invokeSlotSelection(FragmentActivity act, Appointment appointment, Provider provider, String direction) {
        BaseActivity.replaceFragmentByTag(act, SlotSelectionFragment.newInstance(appointment, provider, direction));
    }

    protected static boolean isEqualStr(String status, String title) {
        return TextUtils.areTwoStrEqIgnore(status, title);
    }

    /**
     * Saves the reschedule flag in the application preferences, so it outlasts the screen that set
     * it.
     */
    public static void setReSchedule(boolean isFromOnCreateView) {
        DocToMeApplication.prefs.setReschedule(isFromOnCreateView);
    }

    /**
     * The fragment is created and shown first, and then given the previous appointment list.
     */
    public static void invokePatAppointment(FragmentActivity mContext, PatAppointEnum enc, ArrayList<Appointment> previousData) {
        PatAppointFragment appointFragment = PatAppointFragment.newInstance(enc);
        BaseActivity.replaceFragmentByTag(mContext, appointFragment);
        appointFragment.setAppointments(previousData);
    }

    /**
     * Returns a string resource id for the action button. A dental appointment starts with the
     * create-bill text; when chargeBill is present it shows view_bill if isChargeOrSign holds and
     * edit_e_super_bill otherwise. A non-dental appointment starts with create_encounter and
     * switches to edit_encounter only when both the encounter id is valid and encounterData is
     * non-null.
     */
    public static int getEncAndBillText(Appointment appointment) {
        int text = appointment.isDental() ? org.evsarix.carecinch.R.string.create_e_super_bill : org.evsarix.carecinch.R.string.create_encounter;
        if (!appointment.isDental() && TextUtils.isTextValid(appointment.encounter) && appointment.encounterData != null) {
            text = org.evsarix.carecinch.R.string.edit_encounter;
        }
        if (appointment.isDental() && appointment.chargeBill != null) {
            text = appointment.chargeBill.isChargeOrSign() ? org.evsarix.carecinch.R.string.view_bill : org.evsarix.carecinch.R.string.edit_e_super_bill;

        }
        return text;
    }

    /**
     * Clears the e-bill model before opening the form, so bill data from an earlier appointment
     * does not carry into the new one.
     */
    public static void invokeAddAppointment(FragmentActivity act, Provider provider, Appointment appointment, boolean fromCalender, String notifyUser, String backDirection) {
        ESuperBillDataModel.getInstance().onClear();
        BaseActivity.replaceFragmentByTag(act, AddAppointmentFragment.newInstance(provider, appointment, backDirection));
    }

    /**
     * Picks the input pattern by looking for a slash. A start time with "/" is read as MM/dd/yyyy
     * HH:mm, and any other value is read as yyyy-MM-dd HH:mm:ss. Both are rewritten as MM/dd/yyyy
     * h:mm a.
     */
    public static String getAppointmentTime(Appointment appointment) {
        String startTime;
        if (TextUtils.isValidValues(appointment.startTime) && appointment.startTime.contains("/")) {
            startTime = util.utilities.Util.getFormattedDate("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", appointment.startTime);
        } else {
            startTime = util.utilities.Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy h:mm a", appointment.startTime);
        }
        return startTime;
    }

    /**
     * Unlike invokePatAppointment, this gives the appointments to the fragment before it is shown.
     */
    public static void invokeEncAppoint(FragmentActivity activityContext, String direction, ArrayList<Appointment> previousData) {
        EncAppointsFragment encAppointsFragment = EncAppointsFragment.newInstance(direction);
        encAppointsFragment.setAppointments(previousData);
        BaseActivity.replaceFragmentByTag(activityContext, encAppointsFragment);
    }

    /**
     * An empty calendar type and "Both" both count as no specific type. getCalendarType then turns
     * them into "".
     */
    public static boolean isNotValidType(String calendarType) {
        return !TextUtils.isTextValid(calendarType) || TextUtils.areTwoStrEqIgnore(BOTH, calendarType);
    }

    public static String getCalendarType(String calendarType) {
        return isNotValidType(calendarType) ? "" : calendarType;
    }

    /**
     * Does nothing when there is no type title, so the view keeps whatever it showed before. A
     * dental appointment gets the dental background, and every other appointment gets the low
     * background.
     */
    public static void setTypeBg(TextView typeTV, Appointment appointment) {
        if (TextUtils.isTextValid(appointment.appointmentTypeTitle)) {
            TextUtils.setListItemText(typeTV, appointment.appointmentTypeTitle);
            typeTV.setBackgroundResource(appointment.isDental() ? org.evsarix.carecinch.R.drawable.dental_bg : org.evsarix.carecinch.R.drawable.low_bg);
        }
    }

    /**
     * Requires both a date of birth and a sex, and returns "" otherwise. A missing age is computed
     * from the date of birth and written back into the appointment, so later calls reuse it. Only
     * the first character of patSex is used as the gender, for example "M" from "Male".
     */
    public static String getPatAge(OakMedAppointment appointment) {
        if (TextUtils.isValidValues(appointment.patDob, appointment.patSex)) {
            Patient patient = new Patient();
            patient.dob = appointment.patDob;
            if (!TextUtils.isTextValid(appointment.age)) {
                appointment.age = "" + DateTimeUtil.calculateAge(patient.dob);
            }
            patient.age = appointment.age;
            patient.gender = appointment.patSex.substring(0, 1);
            return AppData.getInstance().getPatientSubTitle(patient);
        }
        return "";
    }

    /**
     * Needs DOB, age and gender all valid. It builds a temporary Patient and copies DOB into its
     * dob field, which is the field the subtitle formatter reads.
     */
    public static String getPatAgeGet(Patient patient) {
        if (TextUtils.isValidValues(patient.DOB, patient.age, patient.gender)) {
            Patient patientTempObj = new Patient();
            patientTempObj.dob = patient.DOB;
            patientTempObj.age = patient.age;
            patientTempObj.gender = patient.gender;
            return AppData.getInstance().getPatientSubTitle(patientTempObj);
        }
        return "";
    }

    /**
     * Seeds a new appointment from an encounter's type and location. With forNote set, it also
     * becomes a follow-up: the reason title gets the "Follow up " prefix, the title copies it, and
     * the start time is the encounter's date.
     */
    public static Appointment getAppointFromEnc(EncounterData encounterData, boolean forNote) {
        Appointment appointment = new Appointment();
        appointment.encounterType = encounterData.encounterType;
        appointment.encounterTypeTitle = encounterData.encounterTypeTitle;
        appointment.fromProNote = forNote;
        if (forNote) {
            appointment.reasonTitle = "Follow up " + encounterData.visitReasonTitle;
            appointment.reason = encounterData.visitReason;
            appointment.title = appointment.reasonTitle;
            appointment.startTime = encounterData.date;
        }
        if (encounterData.location != null) {
            appointment.locationId = encounterData.location.id;
            appointment.locationName = encounterData.location.name;
        }
        return appointment;
    }

    /**
     * Checks in this order: permission to delete appointments, then whether an encounter is
     * linked, and only then opens the cancel dialog. A caller-supplied listener receives the
     * CancelReason unchanged. Without one, the bulk-cancel service is called directly with the
     * appointment id.
     */
    public static void handleCancelStatus(FragmentActivity activity, String AppointmentId, boolean isEncLinked, OnPassDataListener passDataListener, OnDoneListener serviceCallBack) {
        if (GlobalACLModel.getInstance().isDelAppointment()) {
            if (!isEncLinked) {
                AppointmentUtil.handleCancelAppointment(activity, selectedData -> {
                    if (passDataListener != null) {
                        passDataListener.setSelectedData(selectedData);
                    } else {
                        CancelReason reason = (CancelReason) selectedData;
                        new AppointmentService(activity).performBulkCancel(AppointmentId, reason, serviceCallBack);
                    }

                });
            } else {
                ToastUtil.getInstance().showToastMsg(activity, LINKED_ENC_CANCEL_MSG);
            }
        } else {
            ToastUtil.getInstance().showToastMsg(activity, CANCEL_PERMISSION_ALERT);
        }
    }

    /**
     * Same checks as handleCancelStatus. Without a listener, the chosen reason is sent to the
     * triage status update together with the exam room and status.
     */
    public static void handleCancelStatusTriage(FragmentActivity activity, String appointmentId, String examRoom, String status, boolean isEncLinked, OnPassDataListener passDataListener, OnDoneListener serviceCallBack) {
        if (GlobalACLModel.getInstance().isDelAppointment()) {
            if (!isEncLinked) {
                AppointmentUtil.handleCancelAppointment(activity, selectedData -> {
                    if (passDataListener != null) {
                        passDataListener.setSelectedData(selectedData);
                    } else {
                        CancelReason reason = (CancelReason) selectedData;
                        // A fresh instance holds mServiceCallBack for this request, so it does not
                        // replace a pending callback on the shared instance.
                        new AppointmentUtil().performServiceArrived(activity, appointmentId, examRoom, status, reason.reason, reason.text, serviceCallBack);
                    }
                });
            } else {
                ToastUtil.getInstance().showToastMsg(activity, LINKED_ENC_CANCEL_MSG);
            }
        } else {
            ToastUtil.getInstance().showToastMsg(activity, CANCEL_PERMISSION_ALERT);
        }
    }

    /**
     * Posts a triage status change, stamped with the current date and time as status_time. The two
     * reason fields carry the cancel reason and its free text, and both are sent even when they
     * are null. A JSON error is logged, and the request is then not sent.
     */
    public void performServiceArrived(FragmentActivity act, String appointment_id, String exam_room, String status, String mAmstatus, String text, OnDoneListener serviceCallBack) {
        try {
            mServiceCallBack = serviceCallBack;
            JSONObject jsonPost = new JSONObject();
            jsonPost.put("appointment_id", appointment_id);
            jsonPost.put("exam_room", exam_room);
            jsonPost.put("status", status);
            jsonPost.put("status_time", DateTimeUtil.getCurrentDateTime());
            jsonPost.put("cancelled_reason", mAmstatus);
            jsonPost.put("cancelled_reason_text", text);
            // The string matches the handler method updateTriageCallBack below.
            CallBack callBack = new CallBack(this, "updateTriageCallBack");
            new TriageService(act).updateTriageStatus(jsonPost, callBack, true);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Loads the response into GeneralModel. The stored callback fires only when the general code
     * is valid, so on failure it stays set until the next request replaces it.
     */
    public void updateTriageCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mServiceCallBack != null) {
                mServiceCallBack.performDone();
                mServiceCallBack = null;
            }
        }
    }

    /**
     * Uses the cached appointment settings when they are already valid and fires onLoadSuccess(0)
     * at once, with no request. Otherwise the listener is kept and the options are fetched.
     * callApi is passed through to the service.
     */
    public void getAppointmentOptions(FragmentActivity activityContext, boolean callApi, OnLoadDataListener onLoadDataListener) {
        if (!AppointSettingModel.getInstance().isValidData()) {
            mAppointmentOptionListener = onLoadDataListener;
            CallBack callBack = new CallBack(this, "getOptionsCallBack");
            new AppointmentService(activityContext).getAppointmentOptions(callBack, callApi);
        } else {
            if (onLoadDataListener != null) {
                onLoadDataListener.onLoadSuccess(0);
            }
        }
    }

    /**
     * Stores the options in AppointSettingModel even when the code is invalid. The listener is not
     * cleared here, so a later successful response can fire it again.
     */
    public void getOptionsCallBack(Object caller, Object response) {
        AppointSettingModel.getInstance().setList((AppointSettingModel) response);
        if (ServiceUtil.isValidCode(AppointSettingModel.getInstance().response.code)) {
            if (mAppointmentOptionListener != null) {
                mAppointmentOptionListener.onLoadSuccess(0);
            }
        }
    }

    /**
     * Joins provider names, each followed by Constants.COMMA, and then strips the trailing comma.
     * For example, A and B give "A" + COMMA + "B". An empty or invalid list goes to
     * removeCommaFromEnd as "".
     */
    public static String getProviders(ArrayList<Provider> providers) {
        String mProviders = "";
        if (ListUtil.isValidList(providers)) {
            StringBuilder builder = new StringBuilder(mProviders);
            for (Provider mProvider : providers) {
                builder.append(mProvider.name).append(Constants.COMMA);
            }
            mProviders = builder.toString();
        }
        return TextUtils.removeCommaFromEnd(mProviders);
    }

    /**
     * Uses only the first provider, and returns "" when the list is not valid.
     */
    public static String getProviderName(Appointment appointment) {
        return ListUtil.isValidArrayList(appointment.providers) ? appointment.providers.get(0).name : "";
    }

    public static String getProviderId(Appointment appointment) {
        return ListUtil.isValidArrayList(appointment.providers) ? appointment.providers.get(0).id : "";
    }

    /**
     * Joins patient display names the same way getProviders joins provider names.
     */
    public static String getPatients(ArrayList<Patient> patients) {
        String mPatients = "";
        if (ListUtil.isValidList(patients)) {
            StringBuilder builder = new StringBuilder(mPatients);
            for (Patient patient : patients) {
                builder.append(patient.getName()).append(Constants.COMMA);
            }
            mPatients = builder.toString();
        }
        return TextUtils.removeCommaFromEnd(mPatients);
    }

    /**
     * Sets the global selected patient before anything loads. An explicit patient takes priority
     * over the appointment's first patient. Dental appointments go to the e-bill form after the
     * billing settings load. Others open the encounter when none exists yet, when the note is
     * open, or when confidential access is authorized. In any other case the authorization message
     * is shown instead.
     */
    public void directForEncounter(FragmentActivity activityContext, String direction, Appointment appointment, Patient selectedPatient, OnLoadSettingListener onLoadSettingListener) {
        String pid = "";
        if (selectedPatient != null) {
            pid = getPidAndSetPatFGlobal(selectedPatient);
        } else {
            pid = getPidAndSetPatient(appointment);
        }
        if (appointment.isDental()) {
            // Inside the settings callback, the bill model is cleared and then refilled from a
            // clone of the appointment. An existing bill has its codes converted before the bill
            // form opens. It opens read-only when the bill is charged or signed.
            EncounterBillUtil.getInstance().loadBillingSetting(activityContext, pid, false, null, true, () -> {
                ESuperBillDataModel.getInstance().onClear();
                ESuperBillDataModel.getInstance().linkedAppointment = appointment.clone();
                populateEBillData(appointment, true);
                if (appointment.isValidBill()) {
                    appointment.chargeBill.convertCpt();
                }
                ESuperBillUtil.invokeAddBill(activityContext, appointment.chargeBill, appointment.isValidBill(), appointment.isValidBill() && appointment.chargeBill.isChargeOrSign(), "FromAppointment");
            });
        } else {
            // A missing encounter id or missing encounter data both lead to invokeEncounter, which
            // then builds a new encounter.
            if (!TextUtils.isTextValid(appointment.encounter) || appointment.encounterData == null) {
                invokeEncounter(activityContext, direction, appointment, onLoadSettingListener, pid);
            } else {
                if (appointment.encounterData.isOpenNote()) {
                    invokeEncounter(activityContext, direction, appointment, onLoadSettingListener, pid);
                } else {
                    if (appointment.encounterData.confidentAccess.authorized) {
                        invokeEncounter(activityContext, direction, appointment, onLoadSettingListener, pid);
                    } else {
                        // The dialog uses MainActivity.sMainInstance rather than the activity
                        // passed in.
                        DialogUtil.showInfoHtmlDialog(MainActivity.sMainInstance, DialogUtil.CONFIRM, appointment.encounterData.confidentAccess.authorizedMsg, null);
                    }
                }
            }
        }
    }

    /**
     * Clears all provider-note data before loading the encounter settings. When they are loaded,
     * an existing encounter opens its note or preview, and otherwise the encounter model is filled
     * from the appointment and the add-encounter screen opens.
     */
    private void invokeEncounter(FragmentActivity activityContext, String direction, Appointment appointment, OnLoadSettingListener onLoadSettingListener, String pid) {
        DataUtil.clearProNoteAllData();
        EncounterUtil.getInstance().loadEncounterSettings(activityContext, pid, "", true, () -> {
            if (TextUtils.isTextValid(appointment.encounter) && appointment.encounterData != null) {
                setProviderNoteDirection(activityContext, direction, appointment, onLoadSettingListener);
            } else {
                populateEncounterData(appointment);
                EncounterUtil.invokeAddEnc(activityContext, "directionFromAppointment", null);
            }
        }, "");
    }

    /**
     * Takes the first patient only, fills in missing name and date-of-birth fields, and makes that
     * patient the globally selected one. Returns "" and leaves the selection unchanged when there
     * is no patient.
     */
    public String getPidAndSetPatient(Appointment appointment) {
        Patient aptPatient;
        String pid = "";
        if (ListUtil.isValidList(appointment.patients) && appointment.patients.get(0) != null) {
            aptPatient = appointment.patients.get(0);
            pid = aptPatient.pid;
            aptPatient = setPatientInfo(aptPatient);
            AppData.getInstance().setSelectedPatient(aptPatient);
        }
        return pid;
    }

    /**
     * Expects a non-null patient. A null pid becomes its getValidText value.
     */
    public String getPidAndSetPatFGlobal(Patient selectedPatient) {
        selectedPatient = setPatientInfo(selectedPatient);
        AppData.getInstance().setSelectedPatient(selectedPatient);
        String pid = TextUtils.getValidText(selectedPatient.pid);
        return pid;
    }

    /**
     * When userId is valid it overwrites the patient's pid, so the object itself changes and the
     * returned pid is the userId. A null patient returns "" and leaves the selection unchanged.
     */
    public String getPidAndSetPatientTriageNotes(Patient selectedPatient) {
        String pid = "";
        if (selectedPatient != null) {
            selectedPatient.pid = TextUtils.isTextValid(selectedPatient.userId) ? selectedPatient.userId : selectedPatient.pid;
            selectedPatient = setPatientInfo(selectedPatient);
            AppData.getInstance().setSelectedPatient(selectedPatient);
            pid = selectedPatient.pid;
        }
        return pid;
    }

    /**
     * Changes the given patient in place and returns the same object. fullName falls back to
     * getName(), and dob falls back to the upper-case DOB field, only when each is not already
     * valid.
     */
    public static Patient setPatientInfo(Patient aptPatient) {
        if (!TextUtils.isTextValid(aptPatient.fullName)) {
            aptPatient.fullName = aptPatient.getName();
        }
        if (!TextUtils.isTextValid(aptPatient.dob)) {
            aptPatient.dob = aptPatient.DOB;
        }
        return aptPatient;
    }

    /**
     * Opens the note for an existing encounter. A deleted encounter and a signed one both open a
     * preview and return early. Every other case clears the note section and parsed data models
     * and opens a draft note, seeded with the template, encounter type, display time and provider
     * name.
     */
    private void setProviderNoteDirection(FragmentActivity activityContext, String direction, Appointment appointment, OnLoadSettingListener onLoadSettingListener) {
        if (appointment.encounterData != null) {
            ProviderInfoModel providerInfoModel = EncounterUtil.getProviderInfo(appointment.encounterData, null);
            // deleted counts as set when it is a positive integer, so a value of 1 takes this
            // branch and 0 or empty does not.
            if (!TextUtils.isNotPositiveInt(appointment.encounterData.deleted)) {
                providerInfoModel.mDirection = "providerDeletePreview";
                EncounterUtil.getInstance().performPreview(activityContext, direction, appointment.encounterData, providerInfoModel, null, true);
                return;
            }

            if (appointment.encounterData.status.equalsIgnoreCase("signed")) {
                providerInfoModel.isFromAppointment = true;
                providerInfoModel.mDirection = "directionFromAppointment";
                EncounterUtil.getInstance().performPreview(activityContext, direction, appointment.encounterData, providerInfoModel, null, true);
                return;
            }
        }
        // These two models must be cleared before a draft note opens, or sections from a
        // previously opened note would remain.
        NoteSectionListModel.getInstance().onClearData();
        ParseDataListModel.getInstance().onClearData();
        ProviderInfoModel providerInfoModel = new ProviderInfoModel();
        if (appointment.encounterData != null && TextUtils.isValidValues(appointment.encounterData.template, appointment.encounterData.templateTitle)) {
            providerInfoModel.mEncTemplate = new EncTemplate(appointment.encounterData.template, appointment.encounterData.templateTitle);
        }
        providerInfoModel.mEncTypeTitle = appointment.encounterTypeTitle;
        providerInfoModel.dateTime = DateTimeUtil.getDisplayDateTime(appointment.startTime);
        if (appointment.encounterData != null && TextUtils.isValidValues(appointment.encounterData.providerName)) {
            providerInfoModel.mProviderName = appointment.encounterData.providerName;

        }
        providerInfoModel.mDirection = "providerDraftPreview";
        providerInfoModel.encounterId = appointment.encounter;
        providerInfoModel.encounterData = appointment.encounterData;
        AppData.getInstance().isNoteSigned = false; // Make it false for New notes
        EncounterBillUtil.getInstance().setProviderInfo(null);
        EncounterUtil.invokeNote(activityContext, "directionFromAppointment", providerInfoModel);
    }

    /**
     * Resets CaseEncDataModel and fills it from the appointment: date of service, location, visit
     * reason, visit type, first provider and that provider's specialties. It then marks the model
     * as linked to this appointment. It reads AppointSettingModel's response data directly, so the
     * appointment options must already be loaded.
     */
    public static void populateEncounterData(Appointment appointment) {
        CaseEncDataModel.getInstance().onClearData(); // clear previous encounter data for direct encounter
        CaseEncDataModel.getInstance().dateOfService = DateTimeUtil.getDisplayDateTimeFAMPM(appointment.startTime); // converting DateFormat
        if (TextUtils.isValidValues(appointment.locationId, appointment.locationName)) {
            CaseEncDataModel.getInstance().encLocation = new EncLocation();
            CaseEncDataModel.getInstance().encLocation.id = appointment.locationId;
            CaseEncDataModel.getInstance().encLocation.name = appointment.locationName;
        }
        CaseEncDataModel.getInstance().visitReason = AppointmentUtil.getVisitReason(appointment.title);
        // The visit type is matched by its slug against the appointment's encounterType.
        CaseEncDataModel.getInstance().encType = (EncType) DataUtil.getObjByKV(AppointSettingModel.getInstance().response.data.visitTypes, "slug", appointment.encounterType);
        EncounterUtil.setNonBillableForSMC();
        if (ListUtil.isValidList(appointment.providers)) {
            CaseEncDataModel.getInstance().provider = new EncounterProviderMetaModel();
            Provider mProvider = appointment.providers.get(0);
            CaseEncDataModel.getInstance().provider.id = mProvider.id;
            CaseEncDataModel.getInstance().provider.name = mProvider.name;
            // When the provider has no display name, first and last names are joined. Each missing
            // part becomes its getValidText value.
            if (!TextUtils.isTextValid(mProvider.name)) {
                CaseEncDataModel.getInstance().provider.name = TextUtils.getValidText(mProvider.firstName) + " " + TextUtils.getValidText(mProvider.lastName);
            }
            if (TextUtils.isValidValues(mProvider.specialityId, mProvider.specialty)) {
                CaseEncDataModel.getInstance().provider.speciality = mProvider.specialty;
                CaseEncDataModel.getInstance().speciality = new EncProSpeciality(mProvider.specialityId, mProvider.specialty);
            }
            // The specialties come from the encounter settings' provider list, matched by id,
            // because the appointment's provider carries only one specialty.
            if (EncounterSettingsModel.getInstance().isValidProviders()) {
                EncounterProviderMetaModel mEncProvider = (EncounterProviderMetaModel) DataUtil.getObjByKV(EncounterSettingsModel.getInstance().response.data.providerList, "id", mProvider.id);
                if (mEncProvider != null && ListUtil.isValidList(mEncProvider.specialties)) {
                    CaseEncDataModel.getInstance().provider.specialties = mEncProvider.specialties;
                }
            }
        }
        AppData.getInstance().isNoteSigned = false; // Make it false for New notes
        CaseEncDataModel.getInstance().isLinkedChecked = true;
        CaseEncDataModel.getInstance().linkedAppointment = appointment;
    }

    /**
     * Fills the e-bill model without clearing it, so callers clear it first, as directForEncounter
     * does. Location and speciality are set only when both their id and their name are valid. The
     * rendering provider is the first provider.
     */
    public static void populateEBillData(Appointment appointment, Boolean isFromAppointments) {
        ESuperBillDataModel.getInstance().serviceDate = DateTimeUtil.getDisplayDateTime(appointment.startTime);
        ESuperBillDataModel.getInstance().isFromAppointment = isFromAppointments;
        if (TextUtils.isValidValues(appointment.locationId, appointment.locationName)) {
            ESuperBillDataModel.getInstance().location = new ESuperBillSettingModel.Location();
            ESuperBillDataModel.getInstance().location.id = appointment.locationId;
            ESuperBillDataModel.getInstance().location.name = appointment.locationName;
        }
        VisitReason mVisitReason = AppointmentUtil.getVisitReason(appointment.title);
        ESuperBillDataModel.getInstance().visitReason = new ESuperBillSettingModel.UtilityObject();
        ESuperBillDataModel.getInstance().visitReason.key = mVisitReason.slug;
        ESuperBillDataModel.getInstance().visitReason.value = mVisitReason.title;
        if (ListUtil.isValidList(appointment.providers)) {
            ESuperBillDataModel.getInstance().renderingProvider = new ProviderSearchModel();
            Provider mProvider = appointment.providers.get(0);
            ESuperBillDataModel.getInstance().renderingProvider.setProviderId(mProvider.id);
            ESuperBillDataModel.getInstance().renderingProvider.setProviderName(mProvider.name);
            if (TextUtils.isValidValues(mProvider.specialityId, mProvider.specialty)) {
                ESuperBillDataModel.getInstance().renderingProvider.setProviderSpecialty(mProvider.specialty);
                ESuperBillDataModel.getInstance().provSpeciality = new ProvSpecialityModel.ProvSpeciality();
                ESuperBillDataModel.getInstance().provSpeciality.specialityTitle = mProvider.specialty;
                ESuperBillDataModel.getInstance().provSpeciality.specialityId = mProvider.specialityId;
            }
        }
    }

    /**
     * Prefers the stored reason title. Otherwise it resolves the title through getVisitReason and
     * uses that object's toString. Returns "" for a null appointment or when neither value is
     * valid.
     */
    public static String getReason(Appointment appointment) {
        if (appointment == null) {
            return "";
        }
        if (TextUtils.isValidValues(appointment.reasonTitle)) {
            return appointment.reasonTitle;
        } else if (TextUtils.isValidValues(appointment.title)) {
            VisitReason visitReason = getVisitReason(appointment.title);
            return visitReason != null ? visitReason.toString() : "";
        }
        return "";

    }

    /**
     * Looks the title up among the settings' visit reasons only when that list is valid. The
     * match, or null, is passed with the raw title to VisitReason.getVisitReason, which produces
     * the result.
     */
    public static VisitReason getVisitReason(String titleText) {
        VisitReason mVisitReason = AppointSettingModel.getInstance().isVisitReasonsValid() ? EncounterUtil.getVisitReason(AppointSettingModel.getInstance().response.data.visitReasons, titleText) : null;
        return VisitReason.getVisitReason(mVisitReason, titleText);
    }

    /**
     * Stores the listener in the shared options field. checkSlots is passed through to the
     * service, and getAppointmentDetailCallBack handles the response.
     */
    public void getAppointmentDetailsAPI(FragmentActivity activity, String mSelectedEventId, boolean checkSlots, OnLoadDataListener onLoadDataListener) {
        mAppointmentOptionListener = onLoadDataListener;
        mCallBack = new CallBack(this, "getAppointmentDetailCallBack");
        new AppointmentService(activity).getAppointmentById(mSelectedEventId, checkSlots, mCallBack, true);
    }

    /**
     * The listener is stored even when the appointment or patient is null, but then no dialog
     * opens and the listener is never called. If the user declines, the listener receives null. If
     * the user accepts, the link request is sent and linkWithVisitingCallBack reports the result.
     */
    public void linkAppointmentWithPatient(FragmentActivity activity, Patient mPatient, Appointment appointment, OnPassDataListener passDataListener) {
        mLinkAptListener = passDataListener;
        if (appointment != null && mPatient != null) {
            DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, "Are you sure, you want to link this Patient for selected appointment?", accepted -> {
                if (DialogUtil.isAccept(accepted)) {
                    try {
                        JSONObject jsonPost = new JSONObject();
                        jsonPost.put("appointment_id", TextUtils.getValidText(appointment.id));
                        // visit_request_id is added only when the appointment carries a valid
                        // visit request. Every other field is sent with its getValidText value.
                        if (appointment.isValidVisitRequest()) {
                            jsonPost.put("visit_request_id", TextUtils.getValidText(appointment.visitRequest.id));
                        }
                        jsonPost.put("pid", TextUtils.getValidText(mPatient.pid));
                        CallBack maCallBack = new CallBack(this, "linkWithVisitingCallBack");
                        new AppointmentService(activity).linkVisitingPatientWithAppointment(jsonPost, maCallBack, true);
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                } else {
                    mLinkAptListener.setSelectedData(null);
                }
            });

        }
    }

    /**
     * Passes the raw response to the listener only on a valid general code, and then clears it. On
     * failure the listener stays set.
     */
    public void linkWithVisitingCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mLinkAptListener != null) {
                mLinkAptListener.setSelectedData(response);
                mLinkAptListener = null;
            }
        }

    }

    /**
     * The detail response may arrive as either of two model types, and each is stored in its own
     * singleton. The listener fires only when that model's code reads "0" and its data is valid.
     * mCallBack is cleared in every case.
     */
    public void getAppointmentDetailCallBack(Object caller, Object response) {
        if (response instanceof AppointmentDetailModel) {
            AppointmentDetailModel.getInstance().setList((AppointmentDetailModel) response);
            // Concatenating with "" turns the code into a string, so a numeric 0 and a string "0"
            // both match. A null code becomes "null" and fails.
            if (("" + AppointmentDetailModel.getInstance().response.code).equalsIgnoreCase("0")) {
                if (AppointmentDetailModel.getInstance().isValidData()) {
                    invokeDetailListener();
                }
            }
        } else if (response instanceof AppointSchDetailModel){
            AppointSchDetailModel.getInstance().setList((AppointSchDetailModel) response);
            if (("" + AppointSchDetailModel.getInstance().response.code).equalsIgnoreCase("0")) {
                if (AppointSchDetailModel.getInstance().isValidData()) {
                    invokeDetailListener();
                }
            }
        }
        mCallBack = null;
    }

    /**
     * Fires the shared options listener once, with 0, and then clears it so a later response
     * cannot fire it again.
     */
    private void invokeDetailListener() {
        if (mAppointmentOptionListener != null) {
            mAppointmentOptionListener.onLoadSuccess(0);
            mAppointmentOptionListener = null;
        }
    }


    /**
     * Stores the listener in the shared options field. screen and progress are passed through to
     * the triage status request.
     */
    public void loadTriageStatus(FragmentActivity activity, String appointmentId, String screen, boolean progress, OnLoadDataListener onLoadDataListener) {
        mAppointmentOptionListener = onLoadDataListener;
        CallBack callBack = new CallBack(this, "triageStatusCallBack");
        new AppointmentService(activity).getTriageStatus(appointmentId, screen, callBack, progress);
    }

    /**
     * The listener fires whatever the response code is, unlike the other general-model handlers
     * here.
     */
    public void triageStatusCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        invokeDetailListener();
    }

    /**
     * Formats only the first patient, filling in missing name and date of birth first. Returns ""
     * for an empty list or a null first entry.
     */
    public static String getPatientInfo(ArrayList<Patient> patients) {
        Patient aptPatient;
        if (ListUtil.isValidList(patients) && patients.get(0) != null) {
            aptPatient = patients.get(0);
            aptPatient = setPatientInfo(aptPatient);
            return AppData.getInstance().getPatientSubTitle(aptPatient);
        }
        return "";
    }

    /**
     * The patient object is changed in place by setPatientInfo before it is formatted.
     */
    public static String getSinglePatientInfo(Patient patients) {
        Patient aptPatient;
        if (patients != null) {
            aptPatient = patients;
            aptPatient = setPatientInfo(aptPatient);
            return AppData.getInstance().getPatientSubTitle(aptPatient);
        }
        return "";
    }

    /**
     * Rebuilds the day picker from scratch. The layout is emptied, the days model is reset and
     * refilled, and the selections from the days string are applied only when the string is valid.
     * Then one view is added for each day in the model's order.
     */
    public static void populateDaysInFlowLayout(FragmentActivity act, LinearLayout flowLayout, String days) {
        if (act != null && flowLayout != null) {
            flowLayout.removeAllViews();
            FlowLayoutDaysModel.getInstance().clearInstance();
            FlowLayoutDaysModel.getInstance().populateDaysList();

            if (TextUtils.isValidValues(days)) {
                FlowLayoutDaysModel.getInstance().setSelectedDays(days);
            }

            for (FlowLayoutDaysModel.Day day : FlowLayoutDaysModel.getInstance().daysList) {
                LinearLayout viewItem = getDayView(act, day);
                flowLayout.addView(viewItem);
            }
        }
    }

    private static LinearLayout getDayView(FragmentActivity act, FlowLayoutDaysModel.Day day) {
        LinearLayout linearLayout = new LinearLayout(act);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives every day cell an equal share of the row.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(act);
        tv.setMinWidth(70);
        tv.setMinHeight(70);
        tv.setBackgroundResource(org.evsarix.carecinch.R.drawable.color_code_change);
        tv.setTextSize(22);
        tv.setGravity(Gravity.CENTER);
        // Each cell shows only the first character of the day's title.
        tv.setText(day.title.substring(0, 1));
        tv.setFocusable(true);
        linearLayout.addView(tv, params);
        setTvBg(day, tv);
        // A tap flips the model's selected flag and then restyles the cell, so the model and the
        // view stay in step.
        tv.setOnClickListener(v -> {
            day.selected = !day.selected;
            setTvBg(day, tv);
        });
        return linearLayout;
    }

    /**
     * Selected days get the filled background and white text. Unselected days get the plain
     * background and the default text colour.
     */
    private static void setTvBg(FlowLayoutDaysModel.Day day, TextView tv) {
        tv.setBackgroundResource(day.selected ? org.evsarix.carecinch.R.drawable.bg_rounded_p_bottom : org.evsarix.carecinch.R.drawable.bg_rounded_bottom);
        tv.setTextColor(ColorUtil.getColor(tv.getContext(), day.selected ? R.color.white : org.evsarix.carecinch.R.color.text_color_default));
    }

    /**
     * Flips the day's selected flag without restyling any view.
     */
    private static View.OnClickListener getDayClickListener(FlowLayoutDaysModel.Day day) {
        return v -> day.selected = !day.selected;

    }

    /**
     * Returns a new list on each call, in the order Days, Weeks, Months, Years.
     */
    public static ArrayList<String> getRepeatUnitSpDataList() {
        ArrayList<String> repeatUnitSpDataList = new ArrayList<>();
        repeatUnitSpDataList.add("Days");
        repeatUnitSpDataList.add("Weeks");
        repeatUnitSpDataList.add("Months");
        repeatUnitSpDataList.add("Years");
        return repeatUnitSpDataList;
    }

    /**
     * Lists 15-minute start times from hour 7 of the parsed date while the hour stays at 18 or
     * below. For example, after 6:45 PM is added, the next time is 7:00 PM, whose hour is 19, so
     * the loop stops. That gives 48 entries, 7:00 AM to 6:45 PM. An invalid date string gives an
     * empty list.
     */
    public static ArrayList<String> getTimeSlots(String selectedDate) {
        ArrayList<String> mArrayList = new ArrayList<>();
        if (TextUtils.isTextValid(selectedDate)) {
            Calendar calender = Calendar.getInstance();
            calender.setTime(DateTimeUtil.getFormattedDate("yyyy-MM-dd", selectedDate));
            // The hour is set to 7, while the other calendar fields keep the values taken from the
            // parsed date.
            calender.set(Calendar.HOUR_OF_DAY, 7);
            do {
                mArrayList.add(DateTimeUtil.getTimeFromDate(calender.getTime(), "h:mm a"));
                calender.add(Calendar.MINUTE, 15);
            }
            while (calender.get(Calendar.HOUR_OF_DAY) <= 18);
        }
        return mArrayList;
    }

    /**
     * Sets the static flag. It stays until the next call, whichever screen reads it.
     */
    public static void setUpdateOnlyCurrentApp(boolean b) {
        updateOnlyCurrentApp = b;
    }

    public static boolean isUpdateOnlyCurrentApp() {
        return updateOnlyCurrentApp;
    }

    /**
     * Case-insensitive, so "Yes" and "YES" both count. An invalid value counts as false.
     */
    public static boolean isTeleConsult(String conCall) {
        return TextUtils.isValidValues(conCall) && conCall.equalsIgnoreCase("yes");
    }

    /**
     * Asks the server whether the chosen slot is free. The start time, duration and location go
     * into both the URL and the JSON body. providerId is sent as pid for a patient check and as
     * user_id otherwise. A JSON error is logged, and the request is then not sent.
     */
    public void checkSlotValidity(FragmentActivity act, SlotDetailModel.DaySlot daySlot, String providerId, String locationId, boolean isFromPatient, OnDoneListener slotCheckListener) {
        try {
            mActivity = act;
            mSlotCheckListener = slotCheckListener;
            // The format arguments must stay in the order the slot URL expects: token, start time,
            // slot length and location.
            String url = String.format(Urls.getValidSlotUrl(), AppData.getUserToken(), daySlot.dateTime, daySlot.slotTime, locationId);
            JSONObject jsonPost = new JSONObject();
            jsonPost.put("start_time", daySlot.dateTime);
            jsonPost.put("duration", daySlot.slotTime);
            jsonPost.put("location_id", locationId);
            jsonPost.put(isFromPatient ? "pid" : "user_id", providerId);
            CallBack callBack = new CallBack(this, "checkSlotCallBack");
            new BaseService(act).postWithJson(url, jsonPost, callBack, SlotAvailableModel.getInstance(), true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * With a valid code, a slot that already holds an appointment shows the server's message and
     * does not fire the listener, so the caller does not go on. A free slot fires the listener. An
     * invalid code shows the server message as a toast.
     */
    public void checkSlotCallBack(Object caller, Object model) {
        SlotAvailableModel.getInstance().setList((SlotAvailableModel) model);
        if (ServiceUtil.isValidCode(SlotAvailableModel.getInstance().response.code)) {
            if (SlotAvailableModel.getInstance().hasAppointment()) {
                DialogUtil.showInformationDialog(mActivity, "Alert!", SlotAvailableModel.getInstance().response.data.message, null);
            } else {
                invokeDataListener();
            }
        } else {
            ToastUtil.getInstance().showToastMsg(mActivity, SlotAvailableModel.getInstance().response.message);
        }
    }


    /**
     * Stores the listener in the shared slot field, then fetches the detail for the patient and
     * appointment into OakMedDetailModel.
     */
    public void loadOakMedDetail(FragmentActivity act, String mPatId, String appointmentId, OnDoneListener slotListener) {
        mSlotCheckListener = slotListener;
        String url = String.format(Urls.getOakMedDetailUrl(), AppData.getUserToken(), mPatId, appointmentId);
        mCallBack = new CallBack(this, "oakMedDetailCallBack");
        new BaseService(act).get(url, mCallBack, OakMedDetailModel.getInstance(), true);
    }

    /**
     * Fires the listener whatever the response code is, so the caller must check OakMedDetailModel
     * itself.
     */
    public void oakMedDetailCallBack(Object caller, Object model) {
        OakMedDetailModel.getInstance().setList((OakMedDetailModel) model);
        invokeDataListener();
        mCallBack = null;
    }

    /**
     * Fires the shared slot listener once and clears it, so a later response cannot fire it again.
     */
    private void invokeDataListener() {
        if (mSlotCheckListener != null) {
            mSlotCheckListener.performDone();
            mSlotCheckListener = null;
        }
    }

    /**
     * Requests the printable schedule for one time. The handler opens the result as a PDF in the
     * stored activity.
     */
    public void performPrintService(FragmentActivity activity, String dateTime) {
        mActivity = activity;
        mCallBack = new CallBack(this, "printSchedulerCallBack");
        new TriageService(activity).performPrintService(dateTime, mCallBack, true);
    }

    /**
     * A variant of the print request that adds an end time, providers and a location, and shares
     * the same handler.
     */
    public void performPrintServiceOckMed(FragmentActivity activity, String dateTime, String endTime, String providers, String locId) {
        mActivity = activity;
        mCallBack = new CallBack(this, "printSchedulerCallBack");
        new TriageService(activity).performPrintServiceOckMed(dateTime, endTime, providers, locId, mCallBack, true);
    }

    /**
     * Opens the PDF by its file id only when the code is valid and the data is valid. Any other
     * result shows the server message as a long toast on the main activity.
     */
    public void printSchedulerCallBack(Object caller, Object response) {
        SchedulerPrintModel.getInstance().setList((SchedulerPrintModel) response);
        if (ServiceUtil.isValidCode(SchedulerPrintModel.getInstance().response.code) && SchedulerPrintModel.getInstance().isValidData()) {
            DocumentsUtil.invokeViewPdf(mActivity, DIRECT_SCHEDULER, SchedulerPrintModel.getInstance().response.data.fileUuid);
        } else {
            ToastUtil.getInstance().showLongToastMsg(MainActivity.sMainInstance, "" + SchedulerPrintModel.getInstance().response.message);
        }
        mCallBack = null;
    }

    /**
     * True only when neither value passes isDigitOnly and providerOrderId contains id or equals it
     * ignoring case. The contains check is case-sensitive, and the equalsIgnoreCase check also
     * covers a match that differs only in case.
     */
    public static boolean isUnAssignedPro(String providerOrderId, String id) {
        return !TextUtils.isDigitOnly(id) && !TextUtils.isDigitOnly(providerOrderId) && (providerOrderId.contains(id) || providerOrderId.equalsIgnoreCase(id));
    }

    /**
     * Builds and shows the cancel dialog. Cancel reasons from the settings become checkbox-styled
     * buttons, and the reason group stays hidden when there are none. The Cancel button sends a
     * CancelReason holding the typed comment and the first ticked reason. The Close button
     * dismisses the dialog without calling the listener.
     */
    public static void handleCancelAppointment(Activity act, final OnPassDataListener passDataListener) {
        // Clearing first drops any reason ticked in a previous dialog, because the list is static.
        checkedList.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(act);
        View view = inflater.inflate(org.evsarix.carecinch.R.layout.dialog_cancel_appointment_layout, null, false);
        builder.setView(view);
        final AQuery query = new AQuery(act, view);
        // The group starts hidden and is shown only after valid reasons are added below.
        RadioGroup rgCancel = (RadioGroup) query.id(R.id.cancel_rg_layout).gone().getView();
        query.id(R.id.msg_textview).getTextView().setText(STATUS_CHANGE_CONFIRMATION_MSG + AppointmentUtil.CANCELLED);
        final EditText commentsTextEdit = util.utilities.Util.getFloatingLabelCommentInput(query, "Reason", R.id.cancel_comment_et, false);
        util.utilities.Util.setInputTextLength(commentsTextEdit, Constants.COMMENTS_LENGTH);
        if (AppointSettingModel.getInstance().isValidCancelReasons()) {
            for (String text : AppointSettingModel.getInstance().response.data.cancelReasonList) {
                RadioButton radioButton = getRadioButton(act, text);
                radioButton.setTag(text);
                // Each button stores its reason text as its tag. A click first clears the group's
                // checked state. If the reason is already in checkedList, the list is emptied.
                // Otherwise the reason is added and the button shown as checked.
                radioButton.setOnClickListener(v -> {
                    rgCancel.clearCheck();
                    String tag = (String) v.getTag();
                    if (checkedList.contains("" + tag)) {
                        checkedList.clear();

                    } else {
                        checkedList.add("" + tag);
                        radioButton.setChecked(true);
                    }

                });
                rgCancel.addView(radioButton);
            }
            query.id(R.id.cancel_rg_layout).visible();
        }
        final Dialog dialog = builder.create();
        query.id(R.id.btnCancel).text("Close").clicked(v -> {
            dialog.dismiss();
        });

        // Relabelled "Cancel", this button confirms the cancellation rather than closing the
        // dialog.
        query.id(R.id.btnSave).text("Cancel").clicked(v -> {
            String cancelComment = TextUtils.getFieldText(commentsTextEdit);
            CancelReason cancelReason = new CancelReason();
            cancelReason.text = cancelComment;
            // With no reason ticked, reason stays unset and only the comment text is sent.
            if (!checkedList.isEmpty()) {
                cancelReason.reason = checkedList.get(0);
            }
            if (passDataListener != null) {
                passDataListener.setSelectedData(cancelReason);
            }
            dialog.dismiss();
        });
        // Back presses and taps outside the dialog cannot close it, so it ends only through Close
        // or Cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog, act);
    }


    /**
     * Rebuilds the date filters on the shared search instance, then requests one page of the
     * global appointment list using the values from the model passed in. Dates are converted to
     * server format and spaces are removed from the encounter status slug. A null model sends
     * nothing.
     */
    public static void getGlobalAppointList(FragmentActivity act, GAppointSchModel gAppointSchModel, boolean progress, OnPassDataListener passDataListener) {
        if (gAppointSchModel != null) {
            // Clearing before addDateFilters keeps the applied filters from building up across
            // repeated searches.
            GAppointSchModel.getSearchInstance().getAppliedFilters().clear();
            GAppointSchModel.getSearchInstance().addDateFilters();
            new AppointmentService(act).getGlobalAppointList(gAppointSchModel.getPatientPids(), gAppointSchModel.getProviderIds(), gAppointSchModel.getLocationIds(),
                    gAppointSchModel.getAppointStatuses(), DateTimeUtil.getServerDate(gAppointSchModel.getAppointFromDate()), DateTimeUtil.getServerDate(gAppointSchModel.getAppointToDate()),
                    gAppointSchModel.getVisitTypeSlug(), TextUtils.removeSpace(gAppointSchModel.getEncStatusSlug()), DateTimeUtil.getServerDate(gAppointSchModel.getEncFromDate()),
                    DateTimeUtil.getServerDate(gAppointSchModel.getEncToDate()), gAppointSchModel.getEBillStatusSlug(),
                    gAppointSchModel.getExcludedTestPat(), gAppointSchModel.getPage(), progress, passDataListener);
        }
    }

    /**
     * Uses the checkbox style, so each reason looks like a checkbox while still being a
     * RadioButton inside the group.
     */
    private static RadioButton getRadioButton(Activity act, String text) {
        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lprams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        lprams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lprams.setMarginStart(30);
        lprams.setMargins(10, 0, 0, 0);
        RadioButton radioButton = new RadioButton(act, null, android.R.attr.checkboxStyle);
        radioButton.setLayoutParams(lprams);
        radioButton.setText(text);
        return radioButton;
    }

    /**
     * Stores the listener in the shared slot field and loads the scheduler state into
     * SchedulerStateModel.
     */
    public void getSchedulerState(FragmentActivity act, OnDoneListener onLoadSettingListener) {
        mSlotCheckListener = onLoadSettingListener;
        String url = String.format(Urls.getSchedulerState(), AppData.getUserToken());
        mCallBack = new CallBack(this, "schedulerStateCallBack");
        new BaseService(act).get(url, mCallBack, SchedulerStateModel.getInstance(), true);
    }

    /**
     * Loads the history of one appointment into AppointmentHistoryModel. The shared slot listener
     * fires when the response arrives.
     */
    public void loadAppointmentHistory(FragmentActivity act, String appointmentId, OnDoneListener onLoadSettingListener) {
        mSlotCheckListener = onLoadSettingListener;
        String url = String.format(Urls.getAppointmentHistoryUrl(), AppData.getUserToken(), appointmentId);
        mCallBack = new CallBack(this, "appointmentHistoryCallBack");
        new BaseService(act).get(url, mCallBack, AppointmentHistoryModel.getInstance(), true);
    }


    /**
     * Fires the listener whatever the response code is, so the caller must check
     * SchedulerStateModel itself.
     */
    public void schedulerStateCallBack(Object caller, Object model) {
        SchedulerStateModel.getInstance().setList((SchedulerStateModel) model);
        invokeDataListener();
        mCallBack = null;
    }

    /**
     * Like schedulerStateCallBack, this fires the listener without checking the code.
     */
    public void appointmentHistoryCallBack(Object caller, Object model) {
        AppointmentHistoryModel.getInstance().setList((AppointmentHistoryModel) model);
        invokeDataListener();
        mCallBack = null;
    }

    /**
     * Copies the patient's identity, sex, date of birth, age and location into the appointment and
     * sets its date to today. Nothing happens when either argument is null.
     */
    public static void setPatInfoFAppointment(Patient selectedPatient, OakMedAppointment appointment) {
        if (selectedPatient != null && appointment != null) {
            appointment.patPid = selectedPatient.pid;
            appointment.patFullName = selectedPatient.getPatientName();
            appointment.patSex = selectedPatient.gender;
            appointment.patDob = selectedPatient.dob;
            appointment.age = selectedPatient.age;
            appointment.date = DateTimeUtil.getCurrentDate(false);
            appointment.locId = selectedPatient.getLocId();
        }
    }

    /**
     * A page number of 0 counts as invalid, as does a null meta.
     */
    public static boolean isValidPage(GAppointListModel.Meta meta) {
        return meta != null && meta.getPage() != 0;
    }

    /**
     * Hides the count line first, so it disappears when the new meta is null or has no results.
     */
    public static void setListTopText(AQuery mAQuery, GAppointListModel.Meta metaModel) {
        if (mAQuery != null) {
            mAQuery.id(R.id.listTopTextView).gone();
            if (metaModel != null && metaModel.getCount() > 0) {
                mAQuery.id(R.id.listTopTextView).text("Total no. of results: " + getTotal(metaModel)).visible();
            }
        }
    }

    /**
     * Shows how many results are loaded against the total. With page 2, limit 20 and count 55, the
     * loaded figure is 40, giving "40/55". On page 3 it would be 60, which is not below 55, so the
     * result is "55/55". A null meta returns "0".
     */
    public static String getTotal(GAppointListModel.Meta metaModel) {
        String total = "0";
        if (metaModel != null) {
            try {
                total = "";
                int page = metaModel.getPage();
                total = "" + metaModel.getCount();
                int limit = metaModel.getLimit();
                // page times limit is the number of results loaded through the current page. It is
                // used only while it stays below the total count.
                int res = page * limit;
                if (res < metaModel.getCount()) {
                    total = "" + res;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return total + "/" + metaModel.getCount();
        }
        return total;
    }

    /**
     * True only for existing encounter data whose created value is not valid. A null encounter
     * returns false.
     */
    public static boolean isEncNotCreated(EncounterData encounterData) {
        return encounterData != null && !TextUtils.isTextValid(encounterData.created);
    }

    /**
     * Fills the default global search filters: the current provider when no provider is set, and
     * status filters that depend on isOakMed. Both branches also add the "not created" encounter
     * status, the All e-bill status and the exclude-test-patient setting. Values are appended to
     * the existing lists without clearing them.
     */
    public static void setDefaultGlobFilter() {
        // The current provider is added only when the provider list is not already valid.
        if (!ListUtil.isValidList(GAppointSchModel.getSearchInstance().providers)) {
            GAppointSchModel.getSearchInstance().providers.add(ProviderUtil.getProviderInfo());
        }
        if (AppData.getInstance().isOakMed()) {
            GAppointSchModel.getSearchInstance().encStatusList.add(NoteStatus.getNewObj("Draft".toLowerCase(), "Draft"));
            GAppointSchModel.getSearchInstance().appointToDate = DateTimeUtil.getCurrentDate(true);
        } else {
            GAppointSchModel.getSearchInstance().appointStatuses.add("Checked Out");
            GAppointSchModel.getSearchInstance().appointStatuses.add("Completed");

        }
        GAppointSchModel.getSearchInstance().encStatusList.add(NoteStatus.getNewObj("not_created", "Not Created"));
        GAppointSchModel.getSearchInstance().eBillStatusList.add(getStatusObjAll());
        GAppointSchModel.getSearchInstance().setExcTestPatient(1);
    }

    /**
     * Returns a new NoteStatus on each call, with slug "all" and title "All".
     */
    public static NoteStatus getStatusObjAll() {
        return NoteStatus.getNewObj("all", "All");
    }

    /**
     * Copies a chat-side scheduled appointment into an OakMedAppointment ready for slot editing.
     * Patient details come from the first patient and provider details from the first provider.
     * Its date is set to today and it is marked as edited.
     */
    public static OakMedAppointment getAppointmentTransformData(PatientChatModel.ScheduledAppointment scheduledAppointment) {
        OakMedAppointment appointment = new OakMedAppointment();
        appointment.id = scheduledAppointment.id;
        appointment.patPid = scheduledAppointment.pid;
        appointment.callForSlot = true;
        appointment.scrollForAPICall = true;
        // The list is checked only for null. Its first entry is then read directly.
        if (scheduledAppointment.patients != null) {
            appointment.patFullName = scheduledAppointment.patients.get(0).fullName;
            appointment.patSex = scheduledAppointment.patients.get(0).gender;
            appointment.patDob = scheduledAppointment.patients.get(0).getPatientDoB();
            appointment.age = scheduledAppointment.patients.get(0).age;
            appointment.patMRN = scheduledAppointment.patients.get(0).mrn;
        }
        appointment.time = scheduledAppointment.startTime;
        appointment.visitReason = scheduledAppointment.reasonTitle;
        appointment.reasonTitle = scheduledAppointment.reasonTitle;
        appointment.visitType = scheduledAppointment.encounterType;
        appointment.callForSlot = true;
        if (TextUtils.isTextValid(scheduledAppointment.encounterTypeTitle)) {
            appointment.visitTypeTitle = scheduledAppointment.encounterTypeTitle;
        } else {
            appointment.visitTypeTitle = scheduledAppointment.testVisitType;
        }
        // The first provider is copied twice: once as the single provider field and once as the
        // only entry of a new providers list. The list entry also carries user_id set to the
        // provider's id.
        if (scheduledAppointment.providers != null) {
            appointment.providerId = scheduledAppointment.providers.get(0).id;
            appointment.provName = scheduledAppointment.providers.get(0).name;
            appointment.provider = new Provider();
            appointment.provider.id = scheduledAppointment.providers.get(0).id;
            appointment.provider.fullName = scheduledAppointment.providers.get(0).name;
            appointment.provider.name = scheduledAppointment.providers.get(0).name;
            appointment.provider.firstName = scheduledAppointment.providers.get(0).fname;
            appointment.provider.lastName = scheduledAppointment.providers.get(0).lname;
            appointment.provider.dob = scheduledAppointment.providers.get(0).dob;
            appointment.provider.specialityId = scheduledAppointment.providers.get(0).specialityId;
            appointment.provider.specialty = scheduledAppointment.providers.get(0).specialty;
            appointment.providers = new ArrayList<>();
            Provider provider = new Provider();
            provider.id = scheduledAppointment.providers.get(0).id;
            provider.user_id = scheduledAppointment.providers.get(0).id;
            provider.fullName = scheduledAppointment.providers.get(0).name;
            provider.name = scheduledAppointment.providers.get(0).name;
            provider.firstName = scheduledAppointment.providers.get(0).fname;
            provider.lastName = scheduledAppointment.providers.get(0).lname;
            provider.dob = scheduledAppointment.providers.get(0).dob;
            provider.specialityId = scheduledAppointment.providers.get(0).specialityId;
            provider.specialty = scheduledAppointment.providers.get(0).specialty;

            appointment.providers.add(provider);
        }

        appointment.locId = scheduledAppointment.locationId;
        appointment.locName = scheduledAppointment.locationName;
        appointment.date = DateTimeUtil.getCurrentDate(false);
        appointment.isEdited = true;
        appointment.title = scheduledAppointment.title;
        appointment.startTime = scheduledAppointment.startTime;
        appointment.endTime = scheduledAppointment.endTime;
        appointment.comments = scheduledAppointment.comments;
        appointment.duration = scheduledAppointment.duration;
        appointment.status = scheduledAppointment.status;
        appointment.cancelReason = scheduledAppointment.cancelledReason;
        appointment.practiceId = scheduledAppointment.practiceId;
        appointment.created = scheduledAppointment.created;
        appointment.createdBy = scheduledAppointment.createdBy;
        appointment.updatedBy = scheduledAppointment.updatedBy;

        return appointment;

    }


    public void removeAppointment(FragmentActivity activityContext, String mId, OnDoneListener slotListener) {
    }

}
