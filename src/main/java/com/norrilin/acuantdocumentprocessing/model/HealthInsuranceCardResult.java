/*
 * Turns a JSON response string for a health insurance card into a flat object of public string
 * fields plus two decoded bitmaps. The one factory copies single-value fields straight from their
 * top-level keys through the shared Utils helpers. It then walks five JSON arrays (addresses,
 * telephones, emails, web addresses, plan codes) and folds repeated values into comma-separated
 * strings. The key constants hold the JSON names, and the public fields are what callers read
 * afterwards. A JSONException that reaches the outer handler does not propagate: the object comes
 * back with its inherited error field set.
 */
package com.norrilin.acuantdocumentprocessing.model;

import android.graphics.Bitmap;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Insurance card result.
 *
 * When raw data response has complete insurance card data, the class return as healthinsurance card data.
 */
public class HealthInsuranceCardResult extends ProcessingResult {
    /**
     * JSON key names read by initWithJsonString; most name top-level values passed to
     * Utils.getStringValue.
     */
    private final static String kCardFrontImageKey = "FrontImage";
    private final static String kCardBackImageKey = "BackImage";
    private final static String kCardCopayUcKey = "CopayUc";
    private final static String kCardCopayOvKey = "CopayOv";
    private final static String kCardCopaySpKey = "CopaySp";
    private final static String kCardCopayErKey = "CopayEr";
    private final static String kCardCoverageKey = "Coverage";
    private final static String kCardContractCodeKey = "ContractCode";
    private final static String kCardDateOfBirthKey = "DateOfBirth";
    private final static String kCardDeductibleKey = "Deductible";
    private final static String kCardEffectiveDateKey = "EffectiveDate";
    private final static String kCardEmployerKey = "Employer";
    private final static String kCardExpirationDateKey = "ExpirationDate";
    private final static String kCardFirstNameKey = "FirstName";
    private final static String kCardGroupNameKey = "GroupName";
    private final static String kCardGroupNumberKey = "GroupNumber";
    private final static String kCardIssuerNumberKey = "IssuerNumber";
    private final static String kCardLastNameKey = "LastName";
    private final static String kCardMemberIdKey = "MemberId";
    private final static String kCardMemberNameKey = "MemberName";
    private final static String kCardMiddlenameKey = "MiddleName";
    private final static String kCardNamePrefixKey = "NamePrefix";
    private final static String kCardNameSuffixKey = "NameSuffix";
    private final static String kCardOtherKey = "Other";
    private final static String kCardPayerIdKey = "PayerId";
    private final static String kCardRxBinKey = "RxBin";
    private final static String kCardPlanAdminKey = "PlanAdmin";
    private final static String kCardPlanProviderKey = "PlanProvider";
    private final static String kCardPlanTypeKey = "PlanType";
    private final static String kCardRxGroupKey = "RxGroup";
    private final static String kCardRxIdKey = "RxId";
    private final static String kCardRxPcnKey = "RxPcn";
    /**
     * These five keys are matched inside each ListAddress entry, not against the top-level object.
     */
    private final static String kCardCityKey = "City";
    private final static String kCardFullAddressKey = "FullAddress";
    private final static String kCardStateKey = "State";
    private final static String kCardStreetKey = "Street";
    private final static String kCardZipKey = "Zip";
    /**
     * Keys of the arrays whose entries are merged into the list fields below.
     */
    private final static String kCardListAddressKey = "ListAddress";
    private final static String kCardListPhoneKey = "ListTelephone";
    private final static String kCardListEmailkey = "ListEmail";
    private final static String kCardListWebKey = "ListWeb";
    private final static String kCardListPlanCodeWebKey = "ListPlanCode";

    /**
     * Set from the factory's argument, not read from the JSON.
     */
    public String instanceID;
    /**
     * Decoded by Utils.getBitmapFromString from the FrontImage and BackImage values; stays null
     * when the value is null.
     */
    public Bitmap frontImage;
    public Bitmap backImage;
    public String copayUc;
    public String copayOv;
    public String copaySp;
    public String copayEr;
    public String coverage;
    public String contractCode;
    public String dateOfBirth;
    public String deductible;
    public String effectiveDate;
    public String employer;
    public String expirationDate;
    public String firstName;
    public String groupName;
    public String groupNumber;
    public String issuerNumber;
    public String lastName;
    public String memberId;
    public String memberName;
    public String middlename;
    public String namePrefix;
    public String nameSuffix;
    public String other;
    public String payerId;
    public String rxBin;
    public String planAdmin;
    public String planProvider;
    public String planType;
    public String rxGroup;
    public String rxId;
    public String rxPcn;
    /**
     * City through zip start as empty strings and gather values from every ListAddress entry,
     * joined by ", ".
     */
    public String city;
    public String fullAddress;
    public String state;
    public String street;
    public String zip;
    /**
     * planCode comes from ListPlanCode, phoneNumber from ListTelephone, email from ListEmail and
     * webAddress from ListWeb, each merged the same way.
     */
    public String planCode;
    public String phoneNumber;
    public String email;
    public String webAddress;

    /**
     * Private, so instances are made only by initWithJsonString.
     */
    private HealthInsuranceCardResult() {}

    /**
     * Builds a result from jsonString and stores instanceID as given. On a JSONException the same
     * object is returned with error code -6, and only the fields assigned before the failure are
     * set, so callers should check error before reading fields.
     */
    public static HealthInsuranceCardResult initWithJsonString(String jsonString, String instanceID) {
        HealthInsuranceCardResult healthCardData = null;
        try {
            // Created before parsing so the catch block always has an object to attach the error
            // to.
            healthCardData = new HealthInsuranceCardResult();
            JSONObject json = new JSONObject(jsonString);
            healthCardData.instanceID = instanceID;
            // Single-value fields: each is copied from its top-level key, with no merging.
            healthCardData.copayEr = Utils.getStringValue(json, kCardCopayErKey);
            healthCardData.copayOv = Utils.getStringValue(json, kCardCopayOvKey);
            healthCardData.copaySp = Utils.getStringValue(json, kCardCopaySpKey);
            healthCardData.copayUc = Utils.getStringValue(json, kCardCopayUcKey);
            healthCardData.coverage = Utils.getStringValue(json, kCardCoverageKey);
            healthCardData.contractCode = Utils.getStringValue(json, kCardContractCodeKey);
            healthCardData.dateOfBirth = Utils.getStringValue(json, kCardDateOfBirthKey);
            healthCardData.deductible = Utils.getStringValue(json, kCardDeductibleKey);
            healthCardData.effectiveDate = Utils.getStringValue(json, kCardEffectiveDateKey);
            healthCardData.employer = Utils.getStringValue(json, kCardEmployerKey);
            healthCardData.expirationDate = Utils.getStringValue(json, kCardExpirationDateKey);
            healthCardData.firstName = Utils.getStringValue(json, kCardFirstNameKey);
            healthCardData.groupName = Utils.getStringValue(json, kCardGroupNameKey);
            healthCardData.groupNumber = Utils.getStringValue(json, kCardGroupNumberKey);
            healthCardData.issuerNumber = Utils.getStringValue(json, kCardIssuerNumberKey);
            healthCardData.lastName = Utils.getStringValue(json, kCardLastNameKey);
            healthCardData.memberId = Utils.getStringValue(json, kCardMemberIdKey);
            healthCardData.memberName = Utils.getStringValue(json, kCardMemberNameKey);
            healthCardData.middlename = Utils.getStringValue(json, kCardMiddlenameKey);
            healthCardData.namePrefix = Utils.getStringValue(json, kCardNamePrefixKey);
            healthCardData.nameSuffix = Utils.getStringValue(json, kCardNameSuffixKey);
            healthCardData.other = Utils.getStringValue(json, kCardOtherKey);
            healthCardData.payerId = Utils.getStringValue(json, kCardPayerIdKey);
            healthCardData.planAdmin = Utils.getStringValue(json, kCardPlanAdminKey);
            healthCardData.planProvider = Utils.getStringValue(json, kCardPlanProviderKey);
            healthCardData.planType = Utils.getStringValue(json, kCardPlanTypeKey);
            healthCardData.rxBin = Utils.getStringValue(json, kCardRxBinKey);
            healthCardData.rxGroup = Utils.getStringValue(json, kCardRxGroupKey);
            healthCardData.rxId = Utils.getStringValue(json, kCardRxIdKey);
            healthCardData.rxPcn = Utils.getStringValue(json, kCardRxPcnKey);

            //List Data
            healthCardData.city = "";
            // Every list field must start as "" so the length()==0 tests below can tell the first
            // value from later ones.
            healthCardData.fullAddress = "";
            healthCardData.state = "";
            healthCardData.street = "";
            healthCardData.zip = "";
            healthCardData.planCode = "";
            healthCardData.phoneNumber = "";
            healthCardData.email = "";
            healthCardData.webAddress = "";
            // Each ListAddress entry is turned back into text and re-parsed as an object, then
            // every key in it is checked against the five address keys.
            JSONArray addressArray = Utils.getArrayValueFromJson(json, kCardListAddressKey);
            for (int i = 0; i < addressArray.length(); i++) {
                JSONObject address = null;
                // Re-parsing from toString() accepts an entry held either as a nested object or as
                // a string containing JSON.
                try {
                    address = new JSONObject(addressArray.get(i).toString());
                } catch (JSONException e) {
                    address = null;
                }
                Iterator<String> iter = address.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = null;
                    try
                    {
                        // A JSONException here is swallowed and leaves value null.
                        value = (String) address.getString(key);
                    }
                    catch (JSONException e) {
                        value=null;
                    }
                    // Matches are appended in array order: two entries with City "A" and City "B"
                    // give city "A, B"; the first sets the field, later ones add ", " and the
                    // value.
                    if(key.equals(kCardCityKey)) {
                        if(healthCardData.city.length()==0)
                            healthCardData.city = value;
                        else
                            healthCardData.city += ", " + value;
                    }
                    if(key.equals(kCardFullAddressKey)) {
                        if(healthCardData.fullAddress.length()==0)
                            healthCardData.fullAddress = value;
                        else
                            healthCardData.fullAddress += ", " + value;
                    }
                    if(key.equals(kCardStateKey)) {
                        if(healthCardData.state.length()==0)
                            healthCardData.state = value;
                        else
                            healthCardData.state += ", " + value;
                    }
                    if(key.equals(kCardStreetKey)) {
                        if(healthCardData.street.length()==0)
                            healthCardData.street = value;
                        else
                            healthCardData.street += ", " + value;
                    }
                    if(key.equals(kCardZipKey)) {
                        if(healthCardData.zip.length()==0)
                            healthCardData.zip = value;
                        else
                            healthCardData.zip += ", " + value;
                    }
                }
            }
            // Telephone, email, web and plan-code entries follow the address pattern, but only
            // each entry's "Value" key is used and other keys are ignored; entries {Value:"1"} and
            // {Value:"2"} give phoneNumber "1, 2".
            JSONArray phoneArray = Utils.getArrayValueFromJson(json, kCardListPhoneKey);
            for (int i = 0; i < phoneArray.length(); i++) {
                JSONObject phone = null;
                try {
                    phone = new JSONObject(phoneArray.get(i).toString());
                } catch (JSONException e) {
                    phone = null;
                }
                Iterator<String> iter = phone.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = null;
                    try
                    {
                        value = (String) phone.getString(key);
                    }
                    catch (JSONException e) {
                        value=null;
                    }
                    if(key.equals("Value")) {
                        if(healthCardData.phoneNumber.length()==0)
                            healthCardData.phoneNumber = value;
                        else
                            healthCardData.phoneNumber += ", " + value;
                    }
                }
            }
            // Email entries merge into email the same way.
            JSONArray emailArray = Utils.getArrayValueFromJson(json, kCardListEmailkey);
            for (int i = 0; i < emailArray.length(); i++) {
                JSONObject email = null;
                try {
                    email = new JSONObject(emailArray.get(i).toString());
                } catch (JSONException e) {
                    email = null;
                }
                Iterator<String> iter = email.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = null;
                    try
                    {
                        value = (String) email.getString(key);
                    }
                    catch (JSONException e) {
                        value=null;
                    }
                    if(key.equals("Value")) {
                        if(healthCardData.email.length()==0)
                            healthCardData.email = value;
                        else
                            healthCardData.email += ", " + value;
                    }
                }
            }
            // Web entries merge into webAddress.
            JSONArray webArray = Utils.getArrayValueFromJson(json, kCardListWebKey);
            for (int i = 0; i < webArray.length(); i++) {
                JSONObject web = null;
                try {
                    web = new JSONObject(webArray.get(i).toString());
                } catch (JSONException e) {
                    web = null;
                }
                Iterator<String> iter = web.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = null;
                    try
                    {
                        value = (String) web.getString(key);
                    }
                    catch (JSONException e) {
                        value=null;
                    }
                    if(key.equals("Value")) {
                        if(healthCardData.webAddress.length()==0)
                            healthCardData.webAddress = value;
                        else
                            healthCardData.webAddress += ", " + value;
                    }
                }
            }
            // Plan-code entries merge into planCode.
            JSONArray planCodeWebArray = Utils.getArrayValueFromJson(json, kCardListPlanCodeWebKey);
            for (int i = 0; i < planCodeWebArray.length(); i++) {
                JSONObject planCodeWeb = null;
                try {
                    planCodeWeb = new JSONObject(planCodeWebArray.get(i).toString());
                } catch (JSONException e) {
                    planCodeWeb = null;
                }
                Iterator<String> iter = planCodeWeb.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = null;
                    try
                    {
                        value = (String) planCodeWeb.getString(key);
                    }
                    catch (JSONException e) {
                        value=null;
                    }
                    if(key.equals("Value")) {
                        if(healthCardData.planCode.length()==0)
                            healthCardData.planCode = value;
                        else
                            healthCardData.planCode += ", " + value;
                    }
                }
            }


            //Images
            String imageString = Utils.getStringValue(json, kCardFrontImageKey);
            // The same local is reused for the back image; a null string leaves that side's bitmap
            // null.
            if(imageString!=null)
                healthCardData.frontImage = Utils.getBitmapFromString(imageString);
            imageString = Utils.getStringValue(json, kCardBackImageKey);
            if(imageString!=null)
                healthCardData.backImage = Utils.getBitmapFromString(imageString);

        } catch (JSONException e) {
            // Code -6 marks a response that could not be parsed; the object is returned instead of
            // null.
            healthCardData.error = new com.norrilin.acuantcommon.model.Error(-6, "Invalid Json response");
            return healthCardData;
        }

        // Reached when parsing finished without a JSONException; error is left as inherited.
        return healthCardData;
    }
}
