/*
 * Gson-mapped record for one IVR call, with nested types for the task user, assigned user, call
 * notes and patient. Besides the raw fields, it derives display values that IvrListAdapter reads
 * when binding a row. These are the row title, the status icon, the assignee's initials, and
 * whether the task is assigned to the signed-in user.
 */
package fragments.IVR.Model;

import com.google.gson.annotations.SerializedName;

import fragments.IVR.IVRHint;

import java.io.Serializable;
import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class IVRModel implements Serializable {

    public String id;

    public String pid;

    @SerializedName("practice_id")
    public String practiceId;

    public String created;

    @SerializedName("created_by")
    public String createdBy;

    public String updated;

    @SerializedName("call_duration")
    public String callDuration;

    @SerializedName("call_sid")
    public String callSid;

    @SerializedName("dept_number")
    public String deptNumber;

    @SerializedName("from_number")
    public String fromNumber;

    @SerializedName("updated_by")
    public String updatedBy;

    @SerializedName("voicemail_url")
    public String voicemailUrl;

    /**
     * The JSON key is call_recorde_url; the serialized name must keep that spelling for Gson to
     * fill this field.
     */
    @SerializedName("call_recorde_url")
    public String callRecordeUrl;

    /**
     * Compared against the signed-in user's id in isAssignToMe.
     */
    @SerializedName("task_assign_to")
    public String taskAssignTo;

    @SerializedName("call_center_dept_id")
    public String callCenterDeptId;

    /**
     * Shown in list rows only when the task list reports more than one department.
     */
    @SerializedName("call_center_dept_name")
    public String deptName;

    @SerializedName("task_user_id")
    public String taskUserId;

    @SerializedName("assign_to_name")
    public String assignToName;

    @SerializedName("last_opened_by")
    public String lastOpenedBy;

    @SerializedName("last_opened_by_name")
    public String lastOpenByName;

    @SerializedName("timeago")
    public String timeAgo;

    public String status;

    @SerializedName("patient_name")
    public String patientName;

    @SerializedName("task_user_name")
    public String taskUserName;

    /**
     * Stays null when the JSON omits the key; the adapter shows only the first entry.
     */
    @SerializedName("call_notes")
    public ArrayList<CallNote> callNotes = null;

    @SerializedName("extra_data")
    public Object extraData;

    @SerializedName("task_user")
    public TaskUser taskUser;

    @SerializedName("assign_user")
    public AssignUser assignUser;

    @SerializedName("patient_object")
    public PatientObject patientObject;

    /**
     * Example: lname Doe, fname Jane, age 42 gives Doe, then Constants.COMMA, then " Jane - 42Y".
     * Without a patient object, the from number is masked as ten digits instead.
     */
    public String getNumberOrPat() {
        if (patientObject != null) {
            return patientObject.lname + Constants.COMMA + " " + patientObject.fname+" - "+patientObject.age+"Y";
        } else {
            return PhoneNumberMaskUtil.getMaskedText10Digit(fromNumber);
        }
    }

    public boolean isCompleted() {
        return TextUtils.areTwoStringEqual(status, IVRHint.COMPLETED);
    }

    /**
     * Compares taskAssignTo with the current user id from AppData through
     * TextUtils.areTwoStrEqIgnore.
     */
    public boolean isAssignToMe(){
        return TextUtils.areTwoStrEqIgnore(taskAssignTo, AppData.getUserId());
    }

    /**
     * Only a status that matches IVRHint.COMPLETED through areTwoStringEqual gets the completed
     * icon; any other value, null included, gets the pending icon.
     */
    public int getStatusIcon() {
        if (isCompleted())
            return R.drawable.ic_completed;
        else
            return R.drawable.ic_pending;
    }

    /**
     * Upper-cased first letters of first and last name; for example, fname ann and lname lee give
     * AL. Without an assigned user the result is empty.
     */
    public String getAssignToTxt(){
        if(assignUser != null){
            return (assignUser.fname.substring(0,1)+assignUser.lname.substring(0,1)).toUpperCase();
        }else {
            return "";
        }
    }



    /**
     * DOB is typed as Object, so Gson accepts whatever JSON shape arrives for it.
     */
    public static class TaskUser {

        @SerializedName("id")
        public String id;

        @SerializedName("DOB")
        public Object dOB;

        @SerializedName("fname")
        public String fname;

        @SerializedName("lname")
        public String lname;

        @SerializedName("name")
        public String name;

    }

    public static class AssignUser {

        @SerializedName("id")
        public String id;

        @SerializedName("DOB")
        public String dOB;

        public String fname;

        public String lname;

        public String name;

    }


    public static class CallNote {

        public String datetime;

        public String recording;

        public String status;

        public String comments;

        @SerializedName("user_name")
        public String userName;

        @SerializedName("user_id")
        public String userId;

        /**
         * Returns the text before the first space plus a trailing space, so it joins directly with
         * the comment in the adapter. A datetime made only of spaces splits into an empty array,
         * which takes the else branch and returns an empty string.
         */
        public String getTime() {
            String[] array = datetime.split(" ");
            if (array.length > 0)
                return array[0] + " ";
            else
                return "";
        }

        /**
         * Applies the same capitalization that the adapter applies inline to comments.
         */
        public String getComments() {
            return TextUtils.makeFirstLetterCapital(comments);
        }
    }

    public static class PatientObject {

        @SerializedName("id")
        public String id;

        @SerializedName("pid")
        public String pid;

        @SerializedName("fname")
        public String fname;

        @SerializedName("lname")
        public String lname;

        /**
         * Boxed, so an age missing from the JSON stays null instead of becoming 0.
         */
        @SerializedName("age")
        public Integer age;

        @SerializedName("DOB")
        public String dOB;

    }
}
