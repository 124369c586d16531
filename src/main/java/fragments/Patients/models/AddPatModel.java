/*
 * Holds the add-patient form state in a process-wide singleton. Its public string fields all start
 * empty, and it also keeps the list of chosen pharmacies. Screens read and write the fields
 * through getInstance. onClearData drops the instance, so the next getInstance returns a blank
 * model. getPharmacyListForPost turns a pharmacy list into a JSON array, one object per pharmacy
 * built by makeArray.
 */
package fragments.Patients.models;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.PatientPharmacy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.listAdapterUtil.ListUtil;

public class AddPatModel implements ClearAllModelsListener {

    private static AddPatModel instance;
    /**
     * Every string field starts as "" rather than null, so it can be read before the form sets it
     * without a null check.
     */
    public String gender = "";
    public String sexAtBirth = "";
    public String sexAtBirthId = "";
    public String defaultLoc = "";
    public String defaultLocTitle = "";
    public String city = "";
    public String state = "";
    public String stateTitle = "";
    public String zip = "";
    public String uuid = "";
    public String raceId = "";
    public String raceTitle = "";
    public String ethnicityId = "";
    public String ethnicityTitle = "";
    public String languageId = "";
    public String languageTitle = "";
    public String sexualOrientId = "";
    public String sexualOrientTitle = "";
    public String genderId = "";
    public String genderIdentityId = "";
    public String genderIdentityTitle = "";
    public String nickname = "";
    public String genderTitle = "";
    public String maritalStautsId = "";
    public String countryId = "";
    public String countryTitle = "";
    public String maritalStautsTitle = "";
    public String referral_source = "";
    public String suffix = "";
    public String title = "";
    public String primaryCareId = "";
    public String primaryCareTitle = "";
    public String primary_care_type = "";
    public String FName = "";
    public String MName = "";
    public String LName = "";

    public String refCareId = "";
    public String refCareName = "";
    public String renCareId = "";
    public String renCareTitle = "";
    public String selectedPharmacyId = "";

    public String DOB = "";
    public String SSN = "";
    public String phHome = "";
    public String phWork = "";
    public String phMob = "";
    public String fax = "";
    public String externalID = "";
    public String email = "";
    public String genderIdentityOther = "";
    public String sexualOrienOther = "";
    public String motherName = "";
    public String addOne = "";
    public String addTwo = "";
    public String discontinueReason = "";
    /**
     * The only boolean field in the form; it stays false until a screen sets it.
     */
    public boolean discontinueStatementCheck = false;
    public String occupationTitle = "";
    public String occupationId = "";
	public String educationId = "";
	public String educationTitle = "";
    public String residentialTitle = "";
    public String residentialId = "";
    public String frontUuid = "";
    public String backUuid = "";
    /**
     * Starts as an empty list, never null on a fresh instance; isPharmacyValid tests this list on
     * the current singleton.
     */
    public ArrayList<PatientPharmacy> allPharmacies = new ArrayList<>();



    /**
     * Creates the instance on first use and again after onClearData has nulled it.
     */
    public static AddPatModel getInstance() {
        if (instance == null)
            instance = new AddPatModel();
        return instance;
    }

    /**
     * Reads the list through getInstance() rather than this object's own field. After onClearData,
     * it therefore tests the fresh instance's empty list, not the one on the object it was called
     * on. The test itself is delegated to ListUtil.isValidArrayList.
     */
    public boolean isPharmacyValid() {
        return ListUtil.isValidArrayList(AddPatModel.getInstance().allPharmacies);
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped; objects already obtained from getInstance keep
        // their field values. The method returns true in every case.
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    //All Pharmacies object for post
    public JSONArray getPharmacyListForPost(ArrayList<PatientPharmacy> lsPharmacy) throws JSONException {
        // Both branches return the same array, so a list that fails ListUtil.isValidList yields an
        // empty JSON array rather than null.
        JSONArray finalAdd = new JSONArray();
        if (ListUtil.isValidList(lsPharmacy)) {
            for (PatientPharmacy patientPharmacy : lsPharmacy) {
                // Pharmacies keep their list order. A JSONException from any entry stops the whole
                // build and propagates to the caller.
                finalAdd.put(makeArray(patientPharmacy));
            }
            return finalAdd;
        } else {
            return finalAdd;
        }
    }

    //Making a pharmacy Object
    private JSONObject makeArray(PatientPharmacy pharmacy) throws JSONException {
        // Maps the pharmacy fields to snake_case keys. Any field that is null is left out of the
        // object, because JSONObject.put with a null value removes that key.
        JSONObject obj = new JSONObject();
        obj.put("address1", pharmacy.address1);
        obj.put("address2", pharmacy.address2);
        obj.put("city", pharmacy.city);
        obj.put("id", pharmacy.id);
        obj.put("pharmacy_id", pharmacy.pharmacyId);
        obj.put("pharmacy_specialties", pharmacy.pharmacySpecialties);
        obj.put("primary_fax", pharmacy.primaryFax);
        obj.put("primary_phone", pharmacy.primaryPhone);
        obj.put("primary_phone_type", pharmacy.primaryPhoneType);
        obj.put("zip_code", pharmacy.zipCode);
        obj.put("state", pharmacy.state);
        return obj;
    }
}
