/*
 * Models one patient enrollment record as Gson reads it from JSON, with nested types for
 * demographics, insurance, payments, histories, consent and location, and builds HTML summary text
 * from those values. The summary builders in SummaryInsurance and SummaryHospitalHistory add each
 * label and value pair through the shared addNewLine helper. That helper skips a pair whose key or
 * value is invalid, so empty fields produce no line. Label strings come from a
 * CCMWizardBaseFragment that the caller passes in. SummaryInsurance stores its subscriber phone as
 * an untyped object and converts it to SubscriberPhone lazily, just before the phone lines are
 * read.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Demographic.models.insurances.InsUtilModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

import static util.utilities.TextUtils.areTwoStrEqIgnore;
import static util.utilities.TextUtils.areTwoStringEqualIgnoreCase;
import static util.utilities.TextUtils.isAnyValidValues;
import static util.utilities.TextUtils.isTextValid;
import static util.utilities.TextUtils.isValidValues;

public abstract class PatEnrListItemData implements Serializable
{
    /**
     * Grey used for the value half of a label and value line; addNewLine writes the same colour as
     * a literal.
     */
    public static final String SUB_HEADING_VALUE = "#707070";

    /**
     * Darker grey used for labels; addNewLine writes the same colour as a literal rather than
     * reading this constant.
     */
    private static final String SUB_HEADING_COLOR = "#404040";

    @SerializedName("id")
    public String id;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("created")
    public String created;
    @SerializedName("phone")
    public String phone;
    @SerializedName("email")
    public String email;
    @SerializedName("copay")
    public String copayAmount;
    public SummaryInsuranceData insurances;
    public SummaryPayments payments;
    public SummaryHistory histories;
    public SummaryConsent consents;
    public SummaryDemographics demographics;

    @SerializedName("components")
    public ArrayList<String> components;

    @SerializedName("pid")
    public String pid;
    @SerializedName("type")
    public String type;
    @SerializedName("patient_completed")
    public String patientCompleted;
    @SerializedName("attending_physician_id")
    public String attendingPhysicianId;
    @SerializedName("attending_physician_name")
    public String attendingPhysicianName;
    public ArrayList<PatEnrDocumentItemModel> documents;
    /**
     * Declared abstract, so each concrete subclass decides where the family income list comes
     * from.
     */
    public abstract ArrayList<PatEnrollmentFamilyIncomeData> getIncome();

    public Location location;
    public ArrayList<PatEnrollmentFamilyMemberData> family;

    /**
     * Starts a new line through Util.appendNewHtmlLine, then writes the key in the label colour,
     * Constants.COLON_SPACE, and the value in the value colour. When isValidValues rejects the key
     * or the value, htmlStr is returned unchanged, which lets callers pass blank fields without
     * checking them first.
     */
    public static String addNewLine(String htmlStr, String key, String value) {
        if (isValidValues(key, value)) {
            htmlStr = Util.appendNewHtmlLine(htmlStr)
                    + "<font color='#404040'> " + key
                    + Constants.COLON_SPACE
                    + " </font> <font color='#707070'> " + value + " </font> ";
        }
        return htmlStr;
    }

    public boolean isValidDocuments() {
        return ListUtil.isValidList(documents);
    }

    /**
     * Gson leaves location null when the JSON has no location key, so this guards every read of
     * it.
     */
    public boolean isValidLocation() {
        return location != null;
    }

    /**
     * Patient demographics: name parts, address, phones, sex and gender codes with their display
     * titles, and identifiers. The getters below turn these into display values.
     */
    public static class SummaryDemographics
    {
        @SerializedName("fname")
        public String fname;
        @SerializedName("full_name")
        public String fullName;
        @SerializedName("mname")
        public String mname;
        @SerializedName("lname")
        public String lname;
        @SerializedName("email")
        public String email;
        @SerializedName("DOB")
        public String dob;
        @SerializedName("marital_status")
        public String maritalStatus;
        @SerializedName("marital_status_title")
        public String maritalStatusTitle;

        @SerializedName("language")
        public String language;
        @SerializedName("language_title")
        public String languageTitle;


        @SerializedName("street")
        public String street;
        @SerializedName("street2")
        public String street2;
        @SerializedName("postal_code")
        public String postalCode;
        @SerializedName("city")
        public String city;
        @SerializedName("state")
        public String state;
        @SerializedName("country_code")
        public String countryCode;
        @SerializedName("pid")
        public String pid;
        @SerializedName("sex_title")
        public String sexTitle;

        @SerializedName("phone_cell")
        public String phoneCell;
        @SerializedName("phone_home")
        public String phoneHome;
        @SerializedName("phone_biz")
        public String phoneWork;
        @SerializedName("phone_biz_ext")
        public String phoneWorkExt;

        @SerializedName("gender_identity")
        public String genderIdentity;
        @SerializedName("gender_identity_title")
        public String genderIdentityTitle;
        @SerializedName("gender_identity_displayfield")
        public String genderIdentityDisplayField;
        @SerializedName("sexual_orientation")
        public String sexualOrientation;
        @SerializedName("sex")
        public String sex;
        @SerializedName("sex_assigned_at_birth")
        public String sexAtBirth;
        @SerializedName("is_homeless_status")
        public String isHomelessStatus;
        @SerializedName("sexual_orientation_title")
        public String sexualOrientationTitle;
        @SerializedName("sexual_orientation_displayfield")
        public String sexualOrientationDisplayField;
        @SerializedName("full_ssn")
        public String fullSSN;

        @SerializedName("social_demographics")
        public SocialDemographics socialDemographics;

        @SerializedName("ss")
        public String ssn;

        @SerializedName("mrn")
        public String mrn;

        private ArrayList<InsUtilModel.Data> ethnicties;
        private ArrayList<InsUtilModel.Data> races;

        public PatEnrContactModel contact;

        /**
         * Returns a new empty list when the stored one fails ListUtil.isValidList, so callers can
         * loop without a null check. Adding items to that empty list does not change this model.
         */
        public ArrayList<InsUtilModel.Data> getEthnicties() {
            return ListUtil.isValidList(ethnicties) ? ethnicties : new ArrayList<>();
        }

        public ArrayList<InsUtilModel.Data> getRaces() {
            return ListUtil.isValidList(races) ? races : new ArrayList<>();
        }

        /**
         * Joins the title value of each race in list order, separated by Constants.COMMA and a
         * space. A missing or empty list gives an empty string.
         */
        public String getRacesStr() {
            if (ListUtil.isValidList(races)) {
                return android.text.TextUtils.join(Constants.COMMA + " ", ListUtil.getNameByKey(races, "title"));
            }
            else {
                return "";
            }
        }

        /**
         * Same join as getRacesStr, applied to the ethnicities list.
         */
        public String getEthnicitiesStr() {
            if (ListUtil.isValidList(ethnicties)) {
                return android.text.TextUtils.join(Constants.COMMA + " ", ListUtil.getNameByKey(ethnicties, "title"));
            }
            else {
                return "";
            }
        }

        /**
         * Uses the server-supplied fullName when it is valid. Otherwise it builds the name from
         * fname, then mname and lname, each added through Util.appendStrSpace; any part that fails
         * isValidValues is left out.
         */
        public String getFullName() {
            String fullName = TextUtils.getValidText(this.fullName);
            if (isValidValues(fullName)) {
                return fullName;
            }

            if (isValidValues(fname)) {
                fullName = fname;
            }

            if (isValidValues(mname)) {
                fullName = Util.appendStrSpace(fullName) + mname;
            }

            if (isValidValues(lname)) {
                fullName = Util.appendStrSpace(fullName) + lname;
            }

            return fullName;
        }
    }

    public static class SocialDemographics
    {
        @SerializedName("housing_situation")
        public String housingSituation;
        @SerializedName("last_stay_location")
        public String lastStayLocation;
        @SerializedName("last_moved_date")
        public String lastMovedDate;
        @SerializedName("receiving_ssi")
        public String receivingSsi;
        @SerializedName("receiving_food_stamps")
        public String receivingFoodStamps;
        @SerializedName("receiving_disability_support")
        public String receivingDisabilitySupport;
        @SerializedName("is_a_veteran")
        public String isVeteran;
        @SerializedName("receiving_child_support")
        public String receivingChildSupport;
        @SerializedName("receiving_none")
        public String receivingNone;
        @SerializedName("has_limited_eng_proficiency")
        public String hasEngProficiency;
    }

    public static class SummaryConsent
    {
        @SerializedName("consent_approved")
        public String consentApproved;
        @SerializedName("reject_reason")
        public String rejectReason;
        public ArrayList<PatEnrollmentConsentListModel.PatEnrConsentData> consents;
        @SerializedName("name")
        public String name;

        /**
         * Marked transient, so Java serialization skips it, and Gson, which excludes transient
         * fields by default, neither reads nor writes it.
         */
        transient public boolean isAlreadySignedConsents;

        public boolean isValidConsentList() {
            return ListUtil.isValidList(consents);
        }
    }

    public static class SummaryPayments
    {
        @SerializedName("method_title")
        public String methodTitle;
        @SerializedName("method")
        public String method;
        public String amount;
        public String comments;
        public String date;
    }

    public static class SummaryInsuranceData
    {
        @SerializedName("self_pay")
        public String selfPay;

        public ArrayList<SummaryInsurance> insurances;
    }

    /**
     * One insurance policy. The subscriber fields are shown by getHtmlStr only when
     * subscriberRelationshipTitle is not Self.
     */
    public static class SummaryInsurance
    {
        @SerializedName("subscriber_ss")
        public String subscriberSs;
        @SerializedName("plan_type")
        public String planType;
        @SerializedName("policy_number")
        public String policyNumber;
        public String id;
        @SerializedName("date")
        public String date;
        @SerializedName("expiry_date")
        public String expiryDate;
        @SerializedName("plan_name")
        public String planName;
        @SerializedName("provider")
        public String provider;
        @SerializedName("group_number")
        public String groupNumber;
        /**
         * The JSON key type holds the policy priority here; its display text comes from type_title
         * into priorityTitle.
         */
        @SerializedName("type")
        public String priority;
        @SerializedName("type_title")
        public String priorityTitle;
        @SerializedName("active")
        public String active;
        @SerializedName("address_text")
        public AddressText addressText;
        /**
         * Gives an empty string rather than null when no address object was sent.
         */
        public String getAddressStr() {
            return addressText != null ? addressText.name : "";
        }

        /**
         * Builds the policy summary as HTML in this order: a plan-name heading, then policy,
         * group, priority, address and the two dates, then the subscriber block. Each line goes
         * through addNewLine, so blank fields are dropped. Returns an empty string when no
         * fragment is given, because every label is looked up through it.
         */
        public String getHtmlStr(CCMWizardBaseFragment mContext) {
            if (mContext== null)
                return "";

            // The plan name is always shown first as a heading
            String detailsStr = "<font color='#000000'" + "size='6' > " + mContext.getStr(R.string.plan_name) + ": </font> " + "<font color='#707070'> " + planName + " </font> ";

            detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.policy_number), policyNumber);
            detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.group_number), groupNumber);
            detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.priority), priorityTitle);

            // Stays empty when there is no address object, so addNewLine drops the address line.
            String address = "";
            if (addressText != null) {
                address = addressText.name;
            }

            detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.address), address);

            // Both dates are formatted by DateTimeUtil.getDisplayDateF before display.
            detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.effective_date), DateTimeUtil.getDisplayDateF(date));
            detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.expiry_date), DateTimeUtil.getDisplayDateF(expiryDate));
            detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_relationship), subscriberRelationshipTitle);

            // The whole subscriber block is added only when areTwoStrEqIgnore finds the
            // relationship title different from Self.
            if (!areTwoStrEqIgnore(subscriberRelationshipTitle, "Self"))
            {
                String name = "";
                // The name line needs a valid first name. The title goes in front of it, and the
                // middle and last names follow, each separated by one space. For example, title
                // Mr, first X, no middle name and last Y gives Mr X Y. These are the same rules
                // getSubscriberFullName uses.
                if (isValidValues(subscriberFname))
                {
                    name = subscriberFname;
                    if (isValidValues(subscriberTitle)) {
                        name = subscriberTitle + " " + subscriberFname;
                    }

                    if (isValidValues(subscriberMname)) {
                        name += (" " + subscriberMname);
                    }

                    if (isValidValues(subscriberLname)) {
                        name += (" " + subscriberLname);
                    }

                    detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_name), name);
                }

                detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_gender), subscriberGender);
                detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_dob), DateTimeUtil.getDisplayDateF(subscriberDob));
                detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_policy_number), subscriberPolicyNumber);
                detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_ssn), subscriberSs);

                // The address line needs both street and city. Street2 is added only when it is
                // valid, while state and postal code are appended as they are, and the result ends
                // with a full stop.
                if (isValidValues(subscriberStreet, subscriberCity))
                {
                    address = Util.appendStrCommaSpace("") + subscriberStreet;
                    if (isValidValues(subscriberStreet2))
                    {
                        address = Util.appendStrCommaSpace(address) + subscriberStreet2;
                    }
                    address = Util.appendStrCommaSpace(address) + subscriberCity;
                    address = Util.appendStrCommaSpace(address) + subscriberState;
                    address = Util.appendStrCommaSpace(address) + subscriberPostalCode + ".";
                    detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_address), address);
                }
                detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_email), subscriberEmail);
                // subPhoneObj must be converted into subscriberPhone before it is read. If
                // conversion is not possible, subscriberPhone stays null and no phone lines are
                // added. Each number is formatted through PhoneNumberMaskUtil.getMaskedText.
                transformPhone();
                if (subscriberPhone != null)
                {
                    detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_phone_home), PhoneNumberMaskUtil.getMaskedText(subscriberPhone.home));
                    detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_phone_mobile), PhoneNumberMaskUtil.getMaskedText(subscriberPhone.mobile));
                    detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_phone_work), PhoneNumberMaskUtil.getMaskedText(subscriberPhone.work));
                    detailsStr = addNewLine(detailsStr, mContext.getStr(R.string.sub_fax), PhoneNumberMaskUtil.getMaskedText(subscriberPhone.fax));
                }
            }

            return detailsStr;
        }

        @SerializedName("subscriber_relationship")
        public String subscriberRelationship;
        @SerializedName("subscriber_relationship_title")
        public String subscriberRelationshipTitle;

        @SerializedName("subscriber_fname")
        public String subscriberFname;

        @SerializedName("subscriber_mname")
        public String subscriberMname;

        @SerializedName("subscriber_lname")
        public String subscriberLname;

        @SerializedName("subscriber_gender")
        public String subscriberGender;

        @SerializedName("subscriber_DOB")
        public String subscriberDob;

        @SerializedName("subscriber_street")
        public String subscriberStreet;
        @SerializedName("subscriber_street2")
        public String subscriberStreet2;

        @SerializedName("subscriber_city")
        public String subscriberCity;
        @SerializedName("subscriber_state")
        public String subscriberState;
        @SerializedName("subscriber_postal_code")
        public String subscriberPostalCode;

        @SerializedName("subscriber_title")
        public String subscriberTitle;
        @SerializedName("subscriber_policy_number")
        public String subscriberPolicyNumber;
        @SerializedName("subscriber_email")
        public String subscriberEmail;
        /**
         * Held as an untyped Object so that any JSON shape parses without error. transformPhone
         * converts the JSON object form into subscriberPhone.
         */
        @SerializedName("subscriber_phone")
        public Object subPhoneObj;
        public SubscriberPhone subscriberPhone;

        /**
         * Does nothing once subscriberPhone is set, so the conversion succeeds at most once.
         * subPhoneObj is written back out as JSON and parsed as SubscriberPhone only when that
         * text starts with an opening brace, so an array or a plain string value is ignored. A
         * parse error is logged and leaves subscriberPhone null.
         */
        public void transformPhone() {
            if (subPhoneObj != null && subscriberPhone == null) {
                Gson gson = GsonUtil.getGson();
                String str = gson.toJson(subPhoneObj);
                if (isTextValid(str) && str.startsWith("{")) {
                    try {
                        subscriberPhone = gson.fromJson(str, SubscriberPhone.class);
                    }
                    catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        }

        /**
         * Returns an empty string when the first name is not valid, even if the other name parts
         * exist.
         */
        public String getSubscriberFullName() {
            String subscriberName = "";
            if (isValidValues(subscriberFname))
            {
                subscriberName = subscriberFname;
                if (isValidValues(subscriberTitle)) {
                    subscriberName = subscriberTitle + " " + subscriberFname;
                }

                if (isValidValues(subscriberMname)) {
                    subscriberName += (" " + subscriberMname);
                }

                if (isValidValues(subscriberLname)) {
                    subscriberName += (" " + subscriberLname);
                }
            }
            return subscriberName;
        }

        /**
         * Uses the same address rules as getHtmlStr, except that the postal code follows the state
         * through Util.appendStrSpace instead of appendStrCommaSpace. Returns an empty string when
         * street or city is invalid.
         */
        public String getSubscriberAddress() {
            String address = "";

            if (isValidValues(subscriberStreet, subscriberCity))
            {
                address = Util.appendStrCommaSpace("") + subscriberStreet;
                if (isValidValues(subscriberStreet2))
                {
                    address = Util.appendStrCommaSpace(address) + subscriberStreet2;
                }
                address = Util.appendStrCommaSpace(address) + subscriberCity;
                address = Util.appendStrCommaSpace(address) + subscriberState;
                address = Util.appendStrSpace(address) + subscriberPostalCode + ".";
            }

            return address;
        }
    }

    public static class SubscriberPhone
    {
        public String home;
        public String mobile;
        public String work;
        public String fax;
    }

    public static class AddressText
    {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
    }

    public static class SummaryHistory
    {
        @SerializedName("medical_history")
        public ArrayList<PatEnrollmentHistoryMetaModel.MedFamHistoryModel> medicalHistory;
        @SerializedName("family_history")
        public ArrayList<SummaryFamilyHistory> familyHistory;
        @SerializedName("hospitalization_history")
        public ArrayList<SummaryHospitalHistory> hospitalizationHistory;
        @SerializedName("social_history")
        public SummarySocialHistory socialHistory;
        @SerializedName("surgical_history")
        public String surgicalHistory;

        /**
         * Wraps the surgical history text in font tags with the value colour. Gives an empty
         * string when there is none.
         */
        public String getSurgicalHistoryHtml() {
            String surgicalData = "";
            if (isValidValues(surgicalHistory)) {
                surgicalData += (" <font color='#707070'> " + surgicalHistory + " </font> ");
            }
            return surgicalData;
        }

        /**
         * True when any one section has content. The social history counts only if at least one of
         * its three items holds a value.
         */
        public boolean isDataValid() {
            return ListUtil.isValidList(medicalHistory)
                    || ListUtil.isValidList(familyHistory)
                    || ListUtil.isValidList(hospitalizationHistory)
                    || (socialHistory != null && socialHistory.isValidData())
                    || TextUtils.isValidValues(surgicalHistory);
        }
    }

    public static class SummarySocialHistory
    {
        public SummarySocialHistoryItem alcohol;
        public SummarySocialHistoryItem tobacco;
        public SummarySocialHistoryItem drugs;

        public boolean isValidData() {
            return (tobacco != null && tobacco.isValidData()) || (drugs != null && drugs.isValidData()) || (alcohol != null && alcohol.isValidData());
        }
    }

    public static class SummarySocialHistoryItem
    {
        public String type;
        public String status;
        public String frequency;

        /**
         * Builds the text from type, status and frequency in that order, joined through
         * Util.appendStrCommaSpace. Status follows type only when isTextValid accepts it. Without
         * a valid type, status is taken as it is. Frequency is added only when isValidValues
         * accepts it.
         */
        public String getHtmlStr() {
            String htmlStr = "";
            if (isTextValid(type))
            {
                htmlStr = type;
                if (isTextValid(status)) {
                    htmlStr = Util.appendStrCommaSpace(htmlStr) + status;
                }
            }
            else {
                htmlStr = status;
            }

            if (isValidValues(frequency))
            {

                htmlStr = Util.appendStrCommaSpace(htmlStr) + frequency;
            }
            return htmlStr;
        }

        public boolean isValidData() {
            return TextUtils.isAnyValidValues(status, type, frequency);
        }
    }

    public static class SummaryFamilyHistory
    {
        @SerializedName("relations")
        public ArrayList<String> relations;
        public String title;
        public String value;

        /**
         * Joins the relations in list order through Util.appendStrCommaSpace. Gives an empty
         * string when the list is missing or empty.
         */
        public String getRelationsStr() {
            String relationStr = "";
            if (ListUtil.isValidList(relations))
            {
                for (String item : relations) {
                    relationStr = Util.appendStrCommaSpace(relationStr) + item;
                }
            }

            return relationStr;
        }
    }

    public static class SummaryHospitalHistory
    {
        public String id;
        @SerializedName("where")
        public String where;
        @SerializedName("reason")
        public String reason;
        @SerializedName("admission_date")
        public String admissionDate;
        @SerializedName("discharge_date")
        public String dischargeDate;

        /**
         * Returns an empty string when all four values are invalid. Otherwise it adds each valid
         * value as a label and value line through addNewLine, with both dates formatted by
         * DateTimeUtil.getDisplayDateF.
         */
        public String getHtmlStr(CCMWizardBaseFragment mContext) {
            String htmlStr = "";
            if (isAnyValidValues(where, reason, admissionDate, dischargeDate))
            {
                htmlStr = addNewLine(htmlStr, mContext.getStr(R.string.where), where);
                htmlStr = addNewLine(htmlStr, mContext.getStr(R.string.reason), reason);
                htmlStr = addNewLine(htmlStr, mContext.getStr(R.string.admission_date), DateTimeUtil.getDisplayDateF(admissionDate));
                htmlStr = addNewLine(htmlStr, mContext.getStr(R.string.discharge_date), DateTimeUtil.getDisplayDateF(dischargeDate));
            }
            return htmlStr;
        }

        public boolean isValidData() {
            return TextUtils.isAnyValidValues(where, reason, admissionDate, dischargeDate);
        }
    }

    public static class Location {
        @SerializedName(value = "pos_code")
        public String posCode;

        @SerializedName(value = "pos_code_title")
        public String posCodeTitle;

        /**
         * True only when posCode is valid and equals 50, compared ignoring case.
         */
        public boolean isShowSocialDemographics() {
            return isTextValid(posCode) && areTwoStringEqualIgnoreCase(posCode, "50");
        }
    }
}
