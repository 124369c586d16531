/*
 * Defines string constants for request list titles, request statuses, direction markers and the
 * amendment notification type, plus a factory for AmendmentRequest objects.
 */
package fragments.Request;

import util.utilities.TextUtils;

public class RequestUtil {

    public static final String PATIENT_REQUESTS = "Patient Requests";
    public static final String C_T_REQUEST = "Care Team Requests";
    public static final String C_G_REQUEST = "Care Giver Requests";

    public static final String PENDING = "pending";
    public static final String ACCEPTED = "accepted";
    public static final String REJECTED = "rejected";
    public static final String CANCELLED = "cancelled";

    public static final String DIRECTION_PENDING = "directionPending";
    public static final String DIRECTION_ACCEPTED = "directionAccepted";
    public static final String DIRECTION_REJECTED = "directionRejected";


    public static final String TYPE_AMENDMENT_NOTIFICATION = "amendmentrequests";


    /**
     * Creates a new AmendmentRequest and sets its id, pid and practiceId, each passed through
     * TextUtils.getValidText first rather than assigned as given.
     */
    public static AmendmentRequest buildAmendmentRequest(String pid, String practiceId, String id) {
        AmendmentRequest request = new AmendmentRequest();
        request.id = TextUtils.getValidText(id);
        request.pid = TextUtils.getValidText(pid);
        request.practiceId = TextUtils.getValidText(practiceId);
        return request;
    }
}
