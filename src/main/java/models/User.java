/*
 * Carries the signed-in user's profile, credentials and role flags as mapped from JSON by Gson.
 * Role and enrolment flags arrive as strings. The isUser methods and isEpcsEnrolStatus turn them
 * into booleans through TextUtils.getBoolFromStr. The XMPP credentials are private and reached
 * only through getters that concatenate with an empty string. isValidXmppCredentials checks the
 * username and password hash together.
 */
package models;

import com.google.gson.annotations.SerializedName;

import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeLocationData;

import util.utilities.TextUtils;

public class User {
    public String address;
    public long appLockTime;
    public String city;
    public String dea;
    public String dob;
    @SerializedName("dosespot_id")
    public String doseSpotId;
    public String email;
    @SerializedName("epcs_enrollment_status")
    public String epcsEnrolStatus;
    public String fax;
    @SerializedName("firstlogin")
    public boolean firstLogin;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("has_child")
    public boolean hasChild;
    public String hisp;
    @SerializedName("im_hash")
    public String imHash;
    /**
     * The role flags are private, so callers go through the boolean accessors below instead of
     * parsing the strings themselves.
     */
    @SerializedName("is_caregiver")
    private String isCaregiver;
    @SerializedName("is_child")
    private String isChild;
    @SerializedName("is_nurse")
    private String isNurse;
    @SerializedName("is_parent")
    private String isParent;
    @SerializedName("is_patient")
    private String isPatient;
    @SerializedName("is_provider")
    private String isProvider;
    /**
     * It has no SerializedName, so Gson maps it from a JSON key with the same name.
     */
    public boolean isTermConditionSet;
    /**
     * Unlike the other identifiers here, jid is numeric.
     */
    @SerializedName("jid")
    public int jid;
    @SerializedName("lname")
    public String lastName;
    public PracticeLocationData location;
    public String name;
    public String npi;
    public String organization;
    public String phone;
    @SerializedName("phonecell")
    public String phoneCell;
    @SerializedName("phone_ext")
    public String phoneExt;
    @SerializedName("pincode")
    public String pinCode;
    @SerializedName("pincode_set")
    public String pinCodeSet;
    public PracticeData practice;
    @SerializedName("provider_id")
    public String providerId;
    @SerializedName("pwd_expiration_date")
    public String pwdExpirationDate;
    @SerializedName("quickblox_conference_server_url")
    public String qbServerUrl;
    @SerializedName("qb_username")
    public String qbUserName;
    public String sex;
    @SerializedName("specialty")
    public String speciality;
    public String state;
    public String street;
    public String tags;
    public String title;
    @SerializedName("token")
    public String token;
    @SerializedName("tos_accepted")
    public String tosAccepted;
    @SerializedName("twilio_phone")
    public String twilioPhone;
    public String userFullName;
    @SerializedName("id")
    public String userId;
    @SerializedName("user_type_title")
    public String userTypeTitle;
    public String username;
    public String uuid;
    @SerializedName("xmpp_password_hash")
    private String xmppPasswordHash;
    @SerializedName("xmpp_url")
    private String xmppServerUrl;
    @SerializedName("xmpp_username")
    private String xmppUsername;
    public String zip;
    /**
     * Starts at zero and, having no SerializedName, maps from a key with the same name.
     */
    public long loginTime = 0;

    @Override
    public String toString() {
        // Gives the first name, then adds a space and the last name only when isValidValues
        // accepts the last name. For example, "Ann" and "Lee" yield "Ann Lee".
        return TextUtils.getValidText(firstName) + (TextUtils.isValidValues(lastName) ? " " + TextUtils.getValidText(lastName) : "");
    }

    public boolean isUserNurse() {
        return TextUtils.getBoolFromStr(isNurse);
    }
    public boolean isUserProvider() {
        return TextUtils.getBoolFromStr(isProvider);
    }

    public boolean isUserCaregiver() {
        return TextUtils.getBoolFromStr(isCaregiver);
    }

    public boolean isEpcsEnrolStatus() {
        return TextUtils.getBoolFromStr(epcsEnrolStatus);
    }

    public boolean isUserPatient() {
        return TextUtils.getBoolFromStr(isPatient);
    }

    public boolean isUserParent() {
        return TextUtils.getBoolFromStr(isParent);
    }

    public boolean isUserChild() {
        return TextUtils.getBoolFromStr(isChild);
    }

    public String getXmppUsername() {
        // Because of the concatenation with "", a null field comes back as the text "null", never
        // as null.
        return "" + xmppUsername;
    }

    public String getXmppPasswordHash() {
        return "" + xmppPasswordHash;
    }

    public String getXmppServerUrl() {
        return "" + xmppServerUrl;
    }

    public boolean isValidXmppCredentials() {
        // Both the username and the password hash must pass isValidValues. The server URL is not
        // part of this check.
        return TextUtils.isValidValues(xmppUsername, xmppPasswordHash);
    }
}
