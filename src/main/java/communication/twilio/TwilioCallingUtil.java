/*
 * Shared constants for voice calls: direction values, log tags, a request code and dialog text.
 * Two helpers compare a direction string with constants. initiateCall resets the TwilioComManager
 * and TwilioCallStatusModel singletons and loads them with the details of the next call.
 */
package communication.twilio;

import android.content.Context;

import communication.models.TwilioCallStatusModel;

import models.Patient;

import util.utilities.TextUtils;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class TwilioCallingUtil {

    public static final String CALL_DIRECTION_RECEIVED = "received";
    public static final String CALL_DIRECTION_MISSED = "missed";
    /**
     * "dailed" and "dialed" are separate values, so a comparison against one constant does not
     * match the other.
     */
    public static final String CALL_DIRECTION_DIALED = "dailed";
    public static final String CALL_DIRECTION_DIALED_NEW = "dialed";
    public static final String CALL_DIRECTION_IVR_TASK = "ivr_task_call_back";
    public static final String CALL_DIRECT_PAT_SUMMARY = "callDirectPatSummary";

    //tag logs
    public static String TWILIO_TAG = "Twilio::: ";
    public static String TWILIO_INCOMING_TAG = "Twilio Incoming::: ";
    public static int TWILIO_REQUEST_CODE = 1212;

    public static final String CALL_IS_ALREADY_IN_PROGRESS = "Call is already in progress";
    public static final String CALL_TRANSCRIPT_TITLE = "Call Transcript";
    public static final String CALL_TRANSCRIPT_HINT = "What did you talk about ?";

    public static final String LINK_PATIENT_TITLE = "Confirmation";
    public static final String LINK_PATIENT_MSG = "Do you want to link this call to any patient?";

    public static final String TWILIO_INCOMING_KEY = "twilio_incoming_key";

    /**
     * Uses TextUtils.areTwoStringEqual, so how null is handled is up to that helper.
     */
    public static boolean isDirectionIvrTasksCall(String direction) {
        return TextUtils.areTwoStringEqual(direction, CALL_DIRECTION_IVR_TASK);
    }

    public static boolean isDirectionSummaryCall(String direction) {
        return TextUtils.areTwoStringEqual(direction, CALL_DIRECT_PAT_SUMMARY);
    }

    /**
     * phoneNumber must be non-null. The manager is cleared first so no field from a previous call
     * carries into this one.
     */
    public static void initiateCall(Context context, String title, String phoneNumber,
                                    Patient mSelectedPatient, boolean isContactCall, boolean isIncomingCall) {
        TwilioComManager.getInstance().onClearData();

        // replace removes every "+1", not only a leading one; for example, "+15551234567" becomes
        // "5551234567" before the mask is stripped.
        phoneNumber = phoneNumber.replace("+1", "");

        //set call phone number
        TwilioComManager.getInstance().phoneNumber = PhoneNumberMaskUtil.getUnMaskedText(phoneNumber);

        //set caller name(title)
        TwilioComManager.getInstance().callerTitle = TextUtils.makeFirstLetterCapitalWithoutNA(TextUtils.getFormatText(title));

        //for contact_call: set selected pateint
        TwilioComManager.getInstance().selectedPatient = mSelectedPatient;

        //set contact call or not
        TwilioComManager.getInstance().isFromContact = isContactCall;

        //set incoming call
        TwilioComManager.getInstance().isIncomingCall = isIncomingCall;

        TwilioCallStatusModel.getInstance().onClearData();
        // The status is set to CALL_STATUS_INIT last, after every call field and the status model
        // are reset.
        TwilioComManager.getInstance().setCallStatus(TwilioComManager.CallStatusEnum.CALL_STATUS_INIT);
    }
}
