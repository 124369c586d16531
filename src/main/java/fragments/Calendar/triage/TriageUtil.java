/*
 * Fills the triage screen's header and list rows from appointment data, and holds the labels
 * triage screens use. The two static header methods look up views by id under a root view and
 * write patient, time, location and provider text, then load the patient photo by pid. The OakMed
 * variant first copies its flat patient fields into a one-element Patient list so both variants
 * can share the same AppointmentUtil formatters. The instance methods, reached through
 * getInstance, write stage-specific time, wait and exam-room text into a TriageListViewHolder. The
 * public static strings here and in Titles are not final, so any caller can change them for every
 * other caller.
 */
package fragments.Calendar.triage;

import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.triage.models.TriageListViewHolder;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class TriageUtil {
    public static final String HISTORY = "Triage History";
    public static final String DIRECTION_TRIAGE = "direction_triage";
    public static final String UPDATE_PAGER_ACTION = "Update_Triage_pager_action";
    public static final String UPDATE_PAGER_ACTION_NOTIFY = "Update_Triage_pager_action_notify";
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance and the only way to reach the non-static row methods.
     */
    private static TriageUtil instance = new TriageUtil();
    /**
     * Public, mutable and starting empty, so values set by one screen stay visible to every later
     * reader of the class.
     */
    public static String sTriageDate = "";
    public static String sListFilter = "";

    private TriageUtil() {
    }

    public static TriageUtil getInstance() {
        return instance;
    }


    /**
     * Builds a throwaway Patient holding only the display fields the formatters read, because
     * getPatients and getPatientInfo take a list rather than a single appointment. The scheduled
     * and checked-in lines are hidden in this header. The provider label is written into the
     * leftLabelTV inside provider_layout.
     */
    public static void populateTopData(View root, OakMedAppointment mAppointment) {
        ArrayList<Patient> patients = new ArrayList<>();
        Patient patient = new Patient();
        patient.age = mAppointment.age;
        patient.setFname(mAppointment.fname);
        patient.setLname(mAppointment.lname);
        patient.dob = mAppointment.patDob;
        patient.DOB = mAppointment.DOB;
        patient.mrn = mAppointment.patMRN;
        patient.gender = mAppointment.patSex;
        patient.fullName = mAppointment.patFullName;
        patients.add(patient);
        ((TextView) root.findViewById(R.id.patientTextView)).setText(AppointmentUtil.getPatients(patients));
        // For example, startTimeAmPm "9:30 AM" and durationFormatted "30 Mins" give "9:30 AM (30
        // Mins)".
        TextUtils.setListItemText(((TextView) root.findViewById(R.id.durationTextView)), mAppointment.startTimeAmPm + " (" + mAppointment.durationFormatted + ")");

        root.findViewById(R.id.scheduledTextView).setVisibility(View.GONE);
        root.findViewById(R.id.checkedInTextView).setVisibility(View.GONE);
        TextUtils.setListItemText(((TextView) root.findViewById(R.id.patientInfoTextView)), AppointmentUtil.getPatientInfo(patients));
        TextUtils.setItemLabelText(((TextView) root.findViewById(R.id.locationTextView)), "Location: ", mAppointment.locName);
        TextView tv = ListItemUtil.getTV((LinearLayout) root.findViewById(R.id.provider_layout), R.id.leftLabelTV);
        ListItemUtil.setAppearanceS(tv);


        TextUtils.setItemLabelText(tv, "Provider: ", AppointmentUtil.getProviders(mAppointment.providers));

        root.findViewById(R.id.drawerPhotoImageView).setVisibility(View.VISIBLE);
        // getPid returns "" when patPid is not valid text. The male contact drawable is passed as
        // the default image for the download.
        String pid = getPid(mAppointment);
        String imgUrl = PatientUtil.getPatientImgUrl(pid);
        BaseService.downloadImageWithVolley(imgUrl, (ImageView) root.findViewById(R.id.drawerPhotoImageView), R.drawable.male_contact_picture_circle);
    }


    /**
     * Does the same steps as populateTopData, but takes the patient list straight from the
     * appointment. The photo uses only the first patient's pid.
     */
    public static void populateTopDataAppointment(View root, Appointment mAppointment) {

        ((TextView) root.findViewById(R.id.patientTextView)).setText(AppointmentUtil.getPatients(mAppointment.patients));
        TextUtils.setListItemText(((TextView) root.findViewById(R.id.durationTextView)), mAppointment.startTimeAmPm + " (" + mAppointment.durationFormatted + ")");

        root.findViewById(R.id.scheduledTextView).setVisibility(View.GONE);
        root.findViewById(R.id.checkedInTextView).setVisibility(View.GONE);
        TextUtils.setListItemText(((TextView) root.findViewById(R.id.patientInfoTextView)), AppointmentUtil.getPatientInfo(mAppointment.patients));
        TextUtils.setItemLabelText(((TextView) root.findViewById(R.id.locationTextView)), "Location: ", mAppointment.locationName);
        TextView tv = ListItemUtil.getTV((LinearLayout) root.findViewById(R.id.provider_layout), R.id.leftLabelTV);
        ListItemUtil.setAppearanceS(tv);

        TextUtils.setItemLabelText(tv, "Provider: ", AppointmentUtil.getProviders(mAppointment.providers));

        root.findViewById(R.id.drawerPhotoImageView).setVisibility(View.VISIBLE);
        String pid = getPid(mAppointment);
        String imgUrl = PatientUtil.getPatientImgUrl(pid);
        BaseService.downloadImageWithVolley(imgUrl, (ImageView) root.findViewById(R.id.drawerPhotoImageView), R.drawable.male_contact_picture_circle);

    }

    /**
     * Each click on the returned listener asks DateTimePickerUtil for a time picker and then a
     * date picker, both bound to the same EditText. The two false flags are passed the same way to
     * both calls.
     */
    public static View.OnClickListener getDateTimeClick(FragmentActivity fragmentActivity, EditText editText) {
        return v -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(fragmentActivity, editText, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(fragmentActivity, editText, false, false);


        };
    }

    /**
     * Only the first patient is used when there are several. An invalid list, as judged by
     * ListUtil.isValidList, gives "".
     */
    private static String getPid(Appointment mAppointment) {
        if (ListUtil.isValidList(mAppointment.patients)) {
            return mAppointment.patients.get(0).pid;
        }
        return "";
    }

    /**
     * Falls back to "" instead of returning an invalid patPid, so callers always get a non-null
     * string.
     */
    private static String getPid(OakMedAppointment mAppointment) {
        return TextUtils.isTextValid(mAppointment.patPid) ? mAppointment.patPid : "";
    }


    /**
     * Copies the appointment's patient and annual-wellness fields into a new Patient and hands it
     * to AppData as the selected patient. Both lastAWEncounterId and awvEncounterId are set from
     * the same lastAWEncounterId source.
     */
    public static void setGlobalPatient(OakMedAppointment mAppointment) {
        Patient mPatient = new Patient();
        mPatient.pid = mAppointment.patPid;
        mPatient.fullName = mAppointment.patFullName;
        mPatient.dob = mAppointment.patDob;
        mPatient.gender = mAppointment.patSex;
        mPatient.admissionType = mAppointment.getPatAdmissionType();
        mPatient.admissionLocType = mAppointment.getPatAdmissionLocType();
        mPatient.medicareEnrollmentDate = mAppointment.medicareEnrollmentDate;
        mPatient.awvWelcomeDate = mAppointment.awvWelcomeDate;
        mPatient.awvInitialDate = mAppointment.awvInitialDate;
        mPatient.awvSubsequentDate = mAppointment.awvSubsequentDate;
        mPatient.lastAWEncounterId = mAppointment.lastAWEncounterId;
        mPatient.awvEncounterId = mAppointment.lastAWEncounterId;
        mPatient.awvWizardStatus = mAppointment.awvWizardStatus;
        mPatient.awvInProgress = mAppointment.awvInProgress;
        mPatient.medicareId = mAppointment.medicareId;
        mPatient.awvStatus = mAppointment.awvStatus;
        AppData.getInstance().setSelectedPatient(mPatient);
    }

    /**
     * The match ignores case and uses the current value of Titles.Arrived, which is not final, so
     * a reassigned title changes the result.
     */
    public static boolean isArrivedTab(String mType) {
        return TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.Arrived);

    }
    public static boolean isCheckedIn(String mType) {
        return TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.CHECKED_IN);

    }

    /**
     * Uses the reason when AppointmentUtil.getReason is non-empty, otherwise the title. With an
     * empty reason, title "Follow up" and duration 15, the second part is " [Follow up] (15
     * Mins)". The patient names and that suffix go to getDifferentFontText as separate parts.
     */
    public Spanned getItemTop(Appointment mAppointment){
        String pats=AppointmentUtil.getPatients(mAppointment.patients);
        String title=mAppointment.title;
        return TextUtils.getDifferentFontText(pats, " [" + (!AppointmentUtil.getReason(mAppointment).isEmpty() ? AppointmentUtil.getReason(mAppointment) : title) + "] (" + mAppointment.duration + " Mins)");
    }

    /**
     * Same reason-or-title choice as getItemTop, without the names or duration.
     */
    public String getReason(Appointment mAppointment) {
        String title=mAppointment.title;
        return (!AppointmentUtil.getReason(mAppointment).isEmpty() ? AppointmentUtil.getReason(mAppointment) : title) ;
    }

    /**
     * When waitTime fails isValidValues, nothing is written and the TextView keeps whatever text
     * it already had.
     */
    private void setWaitTime(TextView textView, String waitTime) {
        if (TextUtils.isValidValues(waitTime)) {
            TextUtils.setListItemText(textView, AppointmentUtil.WAIT_TIME + waitTime + " Mins");
        }
    }

    /**
     * Like setWaitTime, this leaves the view untouched when examRoom fails isValidValues.
     */
    private void setExamRoom(TextView textView, String examRoom) {
        if (TextUtils.isValidValues(examRoom)) {
            TextUtils.setListItemText(textView, AppointmentUtil.EXAM_ROOM + examRoom);
        }
    }

    /**
     * The checked-in line is set to "" when there is no time, so it is always overwritten. The
     * early or late figure goes into examRoomTV, since a checked-in row shows no room.
     */
    public void setCheckedIn(TriageListViewHolder viewHolder, Appointment mAppointment) {
        TextUtils.setListItemText(viewHolder.checkedInTV, TextUtils.isValidValues(mAppointment.checkedInTime) ? ("Checked In Time: " + DateTimeUtil.getDisplayDateTimeSSAMPM(mAppointment.checkedInTime)) : "");
        setWaitTime(viewHolder.waitTimeTV, mAppointment.waitTime);

        // A negative value means the patient arrived early, a positive one late
        if (TextUtils.getIntegerValue(mAppointment.earlyTime) != 0) {
            // For "-5" the integer is negative, so the minus is stripped and "Early: " +
            // getTimeMin("5") is shown. For "7" the row shows "Late: " + getTimeMin("7"). When
            // earlyTime reads as 0, examRoomTV is not written.
            TextUtils.setListItemText(viewHolder.examRoomTV, (TextUtils.getIntegerValue(mAppointment.earlyTime) < 0 ? ("Early: " + Util.getTimeMin(mAppointment.earlyTime.replace("-", ""))) : ("Late: " + Util.getTimeMin(mAppointment.earlyTime))));
        }
    }

    /**
     * Pre-exam, exam and post-exam rows share one shape: the stage's own entry time (or ""), then
     * wait time and exam room, each written only when valid.
     */
    public void setPreExam(TriageListViewHolder viewHolder, Appointment mAppointment) {
        TextUtils.setListItemText(viewHolder.checkedInTV, TextUtils.isValidValues(mAppointment.preExamInTime) ? ("Pre Exam In Time: " + DateTimeUtil.getDisplayDateTimeSSAMPM(mAppointment.preExamInTime)) : "");
        setWaitTime(viewHolder.waitTimeTV, mAppointment.waitTime);
        setExamRoom(viewHolder.examRoomTV, mAppointment.examRoom);
    }

    /**
     * Reads examInTime for the time line; wait time and room follow the same rules as the pre-exam
     * row.
     */
    public void setExam(TriageListViewHolder viewHolder, Appointment mAppointment) {
        TextUtils.setListItemText(viewHolder.checkedInTV, TextUtils.isValidValues(mAppointment.examInTime) ? ("Exam In Time: " + DateTimeUtil.getDisplayDateTimeSSAMPM(mAppointment.examInTime)) : "");
        setWaitTime(viewHolder.waitTimeTV, mAppointment.waitTime);
        setExamRoom(viewHolder.examRoomTV, mAppointment.examRoom);
    }


    /**
     * Reads postExamInTime for the time line; wait time and room follow the same rules as the
     * pre-exam row.
     */
    public void setPostExam(TriageListViewHolder viewHolder, Appointment mAppointment) {
        TextUtils.setListItemText(viewHolder.checkedInTV, TextUtils.isValidValues(mAppointment.postExamInTime) ? ("Post Exam In Time: " + DateTimeUtil.getDisplayDateTimeSSAMPM(mAppointment.postExamInTime)) : "");
        setWaitTime(viewHolder.waitTimeTV, mAppointment.waitTime);
        setExamRoom(viewHolder.examRoomTV, mAppointment.examRoom);
    }

    /**
     * A checked-out row shows total stay in waitTimeTV instead of a wait time, and never writes
     * examRoomTV. A negative totalTime such as "-90" has its minus removed and is shown as
     * getTimeMin("90"). When totalTime reads as 0, waitTimeTV is left as it was.
     */
    public void setCheckedOut(TriageListViewHolder viewHolder, Appointment mAppointment) {
        TextUtils.setListItemText(viewHolder.checkedInTV, TextUtils.isValidValues(mAppointment.checkedOutTime) ? ("Check Out Time: " + DateTimeUtil.getDisplayDateTimeSSAMPM(mAppointment.checkedOutTime)) : "");
        if (TextUtils.getIntegerValue(mAppointment.totalTime) != 0) {
            TextUtils.setListItemText(viewHolder.waitTimeTV, "Total Stay: " + Util.getTimeMin((TextUtils.getIntegerValue(mAppointment.totalTime) < 0 ? (mAppointment.totalTime.replace("-", "")) : mAppointment.totalTime)));
        }
    }

    /**
     * Action button labels. All are final except CONFIRM, which callers can reassign.
     */
    public static class Action {
        public final static String CHECK_IN = "Check In";
        public static String CONFIRM = "Confirm";
        public final static String CHECKED_OUT = "Check Out";
        public final static String PRE_EXAM = "Move to Pre Exam";
        public final static String EXAM = "Move to Exam";
        public final static String POST_EXAM = "Move to Post Exam";
        public final static String CREATE_ENC = "Create Encounter";
    }

    /**
     * Triage tab and status titles. None are final, and isArrivedTab and isCheckedIn compare
     * against whatever values they currently hold.
     */
    public static class Titles {
        public static String Arrived = "Arrived";
        public static String SCHEDULED = "Scheduled";
        public static String CHECKED_IN = "Checked In";
        public static String PRE_EXAM = "Pre Exam";
        public static String EXAM = "Exam";
        public static String POST_EXAM = "Post Exam";
        public static String CHECKED_OUT = "Checked Out";
        public static String CALLED = "Called";
        public static String CANCELLED = "Cancelled";
        public static String CANCEL = "Cancel";
        public static String CONFIRM = "Confirmed";
        public static String NO_SHOW = "No Show";
        public static String WALK_OUT = "Walk out";
    }


}
