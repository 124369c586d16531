/*
 * Holds one shared copy of the patient form option lists (titles, sex, states, races, locations
 * and more), read from a service reply, and answers checks and lookups against it. A caller
 * deserializes a reply into an instance and passes it to setList, which makes it the shared copy
 * and flags it as loaded. onClearData drops that copy. The check and lookup methods read through
 * getInstance() rather than this, so they see the shared copy whichever instance they are called
 * on. The Yes/No option lists are built in code and cached on the shared copy, and onClearData
 * discards them with it.
 */
package fragments.Patients.models;

import com.google.gson.annotations.SerializedName;

import fragments.Demographic.models.insurances.InsUtilModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatMetaModel implements Serializable, ClearAllModelsListener {
    /**
     * The shared copy; it is public and static, so setList, onClearData and getInstance all
     * replace or read this one reference.
     */
    public static PatMetaModel _obj;
    public Response response;
    /**
     * Set true by setList and false by onClearData; isDataValid, and through it every isXValid
     * check, requires it.
     */
    public boolean isServiceDataLoaded;
    private ArrayList<YesNoOption> veteranOptList;
    private ArrayList<YesNoOption> engProficiencyOptList;
    /**
     * Cache for getSexAtBirthOptionList, holding clones of the sex items rather than the items
     * themselves.
     */
    private ArrayList<InsUtilModel.Data> sexAtBirthOptList;
    public static final long serialVersionUID = 1L;

    /**
     * Lazily creates an instance with a null response, so after a clear the next call yields an
     * object that fails isDataValid until setList installs loaded data.
     */
    public static PatMetaModel getInstance() {
        if (_obj == null) _obj = new PatMetaModel();
        return _obj;
    }

    /**
     * Installs the argument as the shared copy and flags it as loaded; the receiver itself is left
     * unchanged, so later calls see the argument, not this.
     */
    public void setList(PatMetaModel list) {
        _obj = list;
        list.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * Top-level shape of the reply: the msg key maps to message, and data carries the option
     * lists.
     */
    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        public MyData data;
    }

    public class MyData {
        public ArrayList<InsUtilModel.Data> titles;
        @SerializedName("family_income_verification_source")
        public ArrayList<InsUtilModel.Data> verificationSource;
        public ArrayList<InsUtilModel.Data> refsource;
        public ArrayList<InsUtilModel.Data> country;
        public ArrayList<InsUtilModel.Data> marital;
        @SerializedName("contact_types")
        public ArrayList<InsUtilModel.Data> contactTypes;
        @SerializedName("family_income_relations")
        public ArrayList<InsUtilModel.Data> familyRelationship;
        public ArrayList<InsUtilModel.Data> sex;
        /**
         * States and locations use their own types here rather than InsUtilModel.Data.
         */
        public ArrayList<StateData> state;
        public ArrayList<InsUtilModel.Data> ethnicity;
        public ArrayList<InsUtilModel.Data> race;
        @SerializedName("residential_status")
        public ArrayList<InsUtilModel.Data> residentialStatus;
        @SerializedName("homeless_status")
        public ArrayList<InsUtilModel.Data> homelessStatus;
        @SerializedName("patient_education")
        public ArrayList<InsUtilModel.Data> education;
        @SerializedName("patient_occupation")
        public ArrayList<InsUtilModel.Data> occupation;
        @SerializedName("family_income_period")
        public ArrayList<InsUtilModel.Data> incomePeriod;
        @SerializedName("gender_identity")
        public ArrayList<InsUtilModel.Data> genderIdentity;
        @SerializedName("sexual_orientation")
        public ArrayList<InsUtilModel.Data> sexualOrientation;
        public ArrayList<LocationData> location;
    }

    public static class StateData {
        public String id;
        public String title;

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Location record in which every field, flags and ids included, is kept as a String; toString
     * returns only the name.
     */
    public static class LocationData {
        public String id;
        public String active;
        public String name;
        public String pos_code;
        public String default_billing_provider_name;
        public String primary_business_entity;
        public String address1;
        public String address2;
        public String city;
        public String state;
        public String zip;
        public String country_code;
        public String phone;
        public String fax;
        public String federal_ein;
        public String deleted;
        public String attn;
        public String contact_person;
        public String practice_id;
        public String set_all_patients_pharmacy;
        public String npi;
        public String tax_id_type;
        public String clia;
        public String website;
        public String twilio_phone;
        public String default_payto_provider_id;
        public String default_payto_provider_name;
        public String default_billing_provider_id;
        public String is_default_billing_provider;
        public String is_default_payto_provider;
        public String accepts_assignment;
        public String email;
        public String pharmacy_id;
        public String omni_payment_mode;
        public String omni_api_key_live;
        public String omni_api_key_sandbox;
        public String omni_web_token_live;
        public String omni_web_token_sandbox;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Linear scan that returns the first state whose title matches under
     * TextUtils.areTwoStrEqIgnore. It returns null when nothing matches or the state list fails
     * isStateValid.
     */
    public StateData getStateFromTitle(String title) {
        if (getInstance().isStateValid()) {
            for (StateData stateData : getInstance().response.data.state) {
                if (TextUtils.areTwoStrEqIgnore(title, stateData.title)) {
                    return stateData;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getStateFromTitle, but it matches on id.
     */
    public StateData getStateFromId(String id) {
        if (getInstance().isStateValid()) {
            for (StateData stateData : getInstance().response.data.state) {
                if (TextUtils.areTwoStrEqIgnore(id, stateData.id)) {
                    return stateData;
                }
            }
        }
        return null;
    }

    /**
     * Base guard for every isXValid check: the response and its data must be present, and setList
     * must have flagged the shared copy as loaded.
     */
    public boolean isDataValid() {
        return getInstance().response != null && getInstance().response.data != null &&
                getInstance().isServiceDataLoaded;
    }

    /**
     * Each check pairs isDataValid with a ListUtil test on one list; the checks through
     * isRaceValid use isValidList, and those from isRefSourceValid on use isValidArrayList.
     */
    public boolean isValidResidentialStatus() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.residentialStatus);
    }

    public boolean isValidHomelessStatus() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.homelessStatus);
    }

    public boolean isEducationValid() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.education);
    }

    public boolean isOccupationValid() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.occupation);
    }

    public boolean isLocationValid() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.location);
    }

    public boolean isValidContactTypes() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.contactTypes);
    }

    public boolean isValidFamilyRelationships() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.familyRelationship);
    }

    public boolean isStateValid() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.state);
    }

    public boolean isEthnicityValid() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.ethnicity);
    }

    public boolean isRaceValid() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.race);
    }

    public boolean isRefSourceValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.refsource);
    }

    public boolean isCountryValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.country);
    }

    public boolean isMaritalValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.marital);
    }

    public boolean isSexualOrientValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.sexualOrientation);
    }

    public boolean isTitlesValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.titles);
    }

    public boolean isSexValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.sex);
    }

    public boolean isPeriodListValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.incomePeriod);
    }

    public boolean isGenderIdentityValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.genderIdentity);
    }

    /**
     * Builds a new list of the races whose active field passes TextUtils.isTextValid, keeping the
     * reply's order. It returns a fresh list on each call, and a fresh empty list when isRaceValid
     * fails, never null.
     */
    public ArrayList<InsUtilModel.Data> getActiveRaces() {
        if (isRaceValid()) {
            ArrayList<InsUtilModel.Data> activeRaces = new ArrayList<>();
            for (InsUtilModel.Data data : getInstance().response.data.race) {
                if (TextUtils.isTextValid(data.active)) {
                    activeRaces.add(data);
                }
            }
            return activeRaces;
        }
        return new ArrayList<>(0);
    }

    /**
     * Same filter as getActiveRaces, applied to the ethnicity list.
     */
    public ArrayList<InsUtilModel.Data> getActiveEthnicity() {
        if (isEthnicityValid()) {
            ArrayList<InsUtilModel.Data> activeRace = new ArrayList<>();
            for (InsUtilModel.Data data : getInstance().response.data.ethnicity) {
                if (TextUtils.isTextValid(data.active)) {
                    activeRace.add(data);
                }
            }
            return activeRace;
        }
        return new ArrayList<>(0);
    }

    /**
     * The first sex option whose id matches wins; null when none matches or isSexValid fails.
     */
    public InsUtilModel.Data getGenderFromId(String id) {
        if (getInstance().isSexValid()) {
            for (InsUtilModel.Data data : getInstance().response.data.sex) {
                if (TextUtils.areTwoStrEqIgnore(id, data.id)) {
                    return data;
                }
            }
        }
        return null;
    }

    public InsUtilModel.Data getGenderIdentityFromId(String id) {
        if (getInstance().isGenderIdentityValid()) {
            for (InsUtilModel.Data data : getInstance().response.data.genderIdentity) {
                if (TextUtils.areTwoStrEqIgnore(id, data.id)) {
                    return data;
                }
            }
        }
        return null;
    }

    public InsUtilModel.Data getSexOrientationFromId(String id) {
        if (getInstance().isSexualOrientValid()) {
            for (InsUtilModel.Data data : getInstance().response.data.sexualOrientation) {
                if (TextUtils.areTwoStrEqIgnore(id, data.id)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Matches countryCode against each country's slug field, not its id; null when no slug
     * matches.
     */
    public InsUtilModel.Data getCountryFromId(String countryCode) {
        if (getInstance().isCountryValid()) {
            for (InsUtilModel.Data data : getInstance().response.data.country) {
                if (TextUtils.areTwoStrEqIgnore(countryCode, data.slug)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Returns a new list built from clones of the items in list, which must hold InsUtilModel.Data
     * elements. When ListUtil rejects the list, the result is empty.
     */
    public static ArrayList<InsUtilModel.Data> getClonedOptionItems(List<?> list) {
        ArrayList<InsUtilModel.Data> mList = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            for (InsUtilModel.Data item : (ArrayList<InsUtilModel.Data>) list) {
                if (!mList.contains(item)) {
                    mList.add(item.clone());
                }
            }
        }
        return mList;
    }

    /**
     * Unlike the sex, state and country lookups, this lookup and the later by-id lookups also
     * require the id to pass TextUtils.isTextValid before scanning.
     */
    public InsUtilModel.Data getPatEducationById(String id) {
        if (getInstance().isEducationValid() && TextUtils.isTextValid(id)) {
            for (InsUtilModel.Data data : getInstance().response.data.education) {
                if (TextUtils.areTwoStrEqIgnore(data.id, id)) return data;
            }
        }
        return null;
    }

    public InsUtilModel.Data getPatOccupationById(String id) {
        if (getInstance().isOccupationValid() && TextUtils.isTextValid(id)) {
            for (InsUtilModel.Data data : getInstance().response.data.occupation) {
                if (TextUtils.areTwoStrEqIgnore(data.id, id)) return data;
            }
        }
        return null;
    }

    /**
     * Builds a detached location that carries only id and name, with every other field null; it is
     * not added to the location list, and its toString shows locName.
     */
    public LocationData getNewLocItem(String locId, String locName) {
        LocationData model = new LocationData();
        model.id = locId;
        model.name = locName;
        return model;
    }

    // Built once from the sex list, leaving out the "Unknown" option
    public ArrayList<InsUtilModel.Data> getSexAtBirthOptionList() {
        // The cache lives on this instance while the source list is read from the shared copy. It
        // is rebuilt on any call where ListUtil.isValidArrayList rejects the cached list.
        if (!ListUtil.isValidArrayList(sexAtBirthOptList)) {
            sexAtBirthOptList = new ArrayList<>();
            if (getInstance().isSexValid()) {
                for (InsUtilModel.Data data : getInstance().response.data.sex) {
                    // The test is on the id field, so an item is skipped only when its id matches
                    // Unknown under areTwoStrEqIgnore.
                    if (!TextUtils.areTwoStrEqIgnore(data.id, "Unknown")) {
                        sexAtBirthOptList.add(data.clone());
                    }
                }
            }
        }
        return sexAtBirthOptList;
    }

    public InsUtilModel.Data getMaritalById(String id) {
        if (getInstance().isMaritalValid() && TextUtils.isTextValid(id)) {
            for (InsUtilModel.Data data : getInstance().response.data.marital) {
                if (TextUtils.areTwoStrEqIgnore(data.id, id)) return data;
            }
        }
        return null;
    }

    public InsUtilModel.Data getFamilyRelationById(String id) {
        if (getInstance().isValidFamilyRelationships() && TextUtils.isTextValid(id)) {
            for (InsUtilModel.Data data : getInstance().response.data.familyRelationship) {
                if (TextUtils.areTwoStrEqIgnore(data.id, id)) return data;
            }
        }
        return null;
    }

    public InsUtilModel.Data getResidentialStatusById(String id) {
        if (getInstance().isValidResidentialStatus() && TextUtils.isTextValid(id)) {
            for (InsUtilModel.Data data : getInstance().response.data.residentialStatus) {
                if (TextUtils.areTwoStrEqIgnore(data.id, id)) return data;
            }
        }
        return null;
    }

    /**
     * Finds the residential status item whose slug, not id, matches homeless; null when there is
     * none.
     */
    public InsUtilModel.Data getHomelessObj() {
        if (getInstance().isValidResidentialStatus()) {
            for (InsUtilModel.Data data : getInstance().response.data.residentialStatus) {
                if (TextUtils.areTwoStrEqIgnore(data.slug, "homeless")) return data;
            }
        }
        return null;
    }

    public InsUtilModel.Data getHomelessStatusById(String id) {
        if (getInstance().isValidHomelessStatus() && TextUtils.isTextValid(id)) {
            for (InsUtilModel.Data data : getInstance().response.data.homelessStatus) {
                if (TextUtils.areTwoStrEqIgnore(data.id, id)) return data;
            }
        }
        return null;
    }

    /**
     * Compares with TextUtils.areTwoStringEqualIgnoreCase, not the areTwoStrEqIgnore used by the
     * other by-id lookups.
     */
    public InsUtilModel.Data getPeriodById(String id) {
        if (isPeriodListValid() && TextUtils.isTextValid(id)) {
            for (InsUtilModel.Data data : getInstance().response.data.incomePeriod) {
                if (TextUtils.areTwoStringEqualIgnoreCase(id, data.id)) return data;
            }
        }
        return null;
    }

    /**
     * Built on first use and cached on the shared copy, with Yes mapped to value 1 and No to 0, in
     * that order. It does not depend on loaded service data.
     */
    public ArrayList<YesNoOption> getVeteranData() {
        if (!ListUtil.isValidList(getInstance().veteranOptList)) {
            getInstance().veteranOptList = new ArrayList<>();
            YesNoOption yesNoOption = new YesNoOption();
            yesNoOption.key = "Yes";
            yesNoOption.value = "1";
            getInstance().veteranOptList.add(yesNoOption);

            yesNoOption = new YesNoOption();
            yesNoOption.key = "No";
            yesNoOption.value = "0";
            getInstance().veteranOptList.add(yesNoOption);
        }
        return getInstance().veteranOptList;
    }

    /**
     * Same two options as getVeteranData (Yes with 1, No with 0), kept in a separate cached list.
     */
    public ArrayList<YesNoOption> getEngProficiencyData() {
        if (!ListUtil.isValidList(getInstance().engProficiencyOptList)) {
            getInstance().engProficiencyOptList = new ArrayList<>();
            YesNoOption yesNoOption = new YesNoOption();
            yesNoOption.key = "Yes";
            yesNoOption.value = "1";
            getInstance().engProficiencyOptList.add(yesNoOption);

            yesNoOption = new YesNoOption();
            yesNoOption.key = "No";
            yesNoOption.value = "0";
            getInstance().engProficiencyOptList.add(yesNoOption);
        }
        return getInstance().engProficiencyOptList;
    }

    /**
     * Maps a stored value back to its option: "1" gives Yes and "0" gives No. Any other value, or
     * one that fails isTextValid, gives null. It builds the option cache if that is needed.
     */
    public YesNoOption getVeteranByValue(String value) {
        if (TextUtils.isTextValid(value)) {
            for (YesNoOption option : getVeteranData()) {
                if (TextUtils.areTwoStringEqualIgnoreCase(option.value, value)) return option;
            }
        }
        return null;
    }

    public YesNoOption getEngProficiencyByValue(String value) {
        if (TextUtils.isTextValid(value)) {
            for (YesNoOption option : getEngProficiencyData()) {
                if (TextUtils.areTwoStringEqualIgnoreCase(option.value, value)) return option;
            }
        }
        return null;
    }

    /**
     * key is the label returned by toString, and value is the stored code.
     */
    public class YesNoOption {
        public String key;
        public String value;

        @Override
        public String toString() {
            return key;
        }
    }
}
