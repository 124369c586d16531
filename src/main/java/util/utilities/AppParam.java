/*
 * Gathers request and extra key names, mostly lowercase snake_case, plus two helpers that compare
 * an Intent's action with a key, ignoring letter case.
 */
package util.utilities;

import android.content.Intent;

public class AppParam {
    public static final String ENTITY_ID = "entity_id";
    public static final String TILDA = "~";



    public static final String INCLUDE_COVER_PAGE = "include_cover_page";
    public static final String IS_PRE_GENERATED_FAX = "is_pre_generated_fax";
    public static final String NAME = "name";
    public static final String REPLY = "reply";
    public static final String ATTACHMENT_UUID = "attachment_uuid";
    public static final String PATIENT = "patient";
    public static final String ID = "id";
    public static final String JID = "jid";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String ESUPER_BILL = "esuper_bill";
    public static final String TYPE = "type";
    /**
     * Same text as AppLabel.DESCENDING and AppLabel.ASCENDING.
     */
    public static final String DESC="desc";
    public static final String ASC="asc";
    public static final String AVAILABLE = "available";
    public static final String FILE = "file";
    public static final String DATE = "date";
    public static final String UUID = "uuid";

    /**
     * FROM_TIME and TO_TIME are a pair of keys for the two ends of a time span.
     */
    public static final String FROM_TIME = "from_time";
    public static final String TO_TIME = "to_time";
    public static final String NOTES = "notes";
    public static final String MESSAGE = "message";
    /**
     * Unlike the bare keys, this carries the query-string "&" and "=", so appending it and an id
     * to a URL that already has a query gives, for example, "?type=x&id=42".
     */
    public static final String ID_ = "&id=";
    public static final String ACCOUNT_ID = "account_id";
    public static final String OTHER = "other";
    public static final String IMG_TYPE = "image";
    public static final String ADDRESS_1 = "address1";
    public static final String ADDRESS_2 = "address2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip";
    public static final String TIMEZONE = "timezone";
    public static final String PRACTICE_ID = "practice_id";
    public static final String COMMENTS = "comments";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String IMEI = "imei";
    public static final String FAX = "fax";
    public static final String PINCODE = "pincode";
    public static final String SUBJECT = "subject";
    public static final String TITLE = "title";
    public static final String ACTIVE = "active";
    public static final String PHONE = "phone";
    public static final String CALCULATED_CODES = "calculated_codes";
    public static final String REMARKS = "remarks";
    public static final String MEDICATION = "medication";
    public static final String MEDICATIONS = "medications";
    public static final String INSURANCES = "insurances";
    public static final String LABS = "labs";
    public static final String NDC = "ndc";
    public static final String APPOINTMENT = "appointment";

    /**
     * Returns false for a null intent or a null action; otherwise an action of "VIEW" matches a
     * key of "view" because case is ignored.
     */
    public static boolean isIntentActExist(Intent intent, String key) {
        return intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(key);
    }

    /**
     * Same comparison without the null check on the intent, so the caller must pass a non-null
     * intent; a null action still returns false.
     */
    public static boolean isActionEqual(Intent intent, String key) {
        return intent.getAction() != null && intent.getAction().equalsIgnoreCase(key);
    }

}
