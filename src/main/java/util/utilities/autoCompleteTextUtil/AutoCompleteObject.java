/*
 * Holds one dropdown suggestion: display text, optional codes and contact fields, and the source
 * model in itemData. Static factories build it from a model, from drug-style fields, from patient
 * JSON, or from an id, name and subtitle. The adapter reads name, scheduleStr, rxCUI, speciality,
 * imageId and ptImageId to lay out each row.
 */
package util.utilities.autoCompleteTextUtil;

import fragments.eRx.models.Strength;

import java.util.ArrayList;

import models.Patient;
import models.State;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class AutoCompleteObject implements Cloneable {
    public String id, name, rxCUI, strengthListStr, schedule, scheduleStr, phone, phonecell;
    /**
     * description and speciality start as empty strings, not null.
     */
    public String specialityId, description = "", email, speciality = "", fax, npi, di;
    public String brandName, drugId, street, streetb, city, state, zip;
    public String userId, synonymId, rcopia_username, imageId, companyName;
    public String versionNo, isImplantable, gender, location, fee, dea, fName, lName, planType, ptImageId;
    public ArrayList<Strength> strengthObjList = new ArrayList<>();
    public ArrayList<State> stateObjList = new ArrayList<>();
    /**
     * When this is a Patient, the adapter adds a status line to the row.
     */
    public Object itemData;

    /**
     * id keeps its default null when TextUtils.isValidValues rejects the given id; name is taken
     * as given.
     */
    public static AutoCompleteObject getAutoObject(Object obj, String id, String name) {
        AutoCompleteObject autoCompleteObject = getAutoCompleteObj();
        if (TextUtils.isValidValues(id))
            autoCompleteObject.id = id;
        autoCompleteObject.name = name;
        if (obj != null) {
            autoCompleteObject.itemData = obj;
        }
        return autoCompleteObject;
    }

    public static AutoCompleteObject getAutoCompleteObj() {
        return new AutoCompleteObject();
    }

    /**
     * scheduleWStr becomes scheduleStr, the text shown in red after the name, while schedule keeps
     * its separate value; the strength JSON is stored unparsed.
     */
    public static AutoCompleteObject getAutoObject(Object obj, String id,
                                                   String name, String rxCUI,
                                                   String scheduleWStr,
                                                   String schedule, String strengthAsJsonStr) {
        AutoCompleteObject autoCompleteObject = getAutoCompleteObj();
        if (TextUtils.isValidValues(id)) {
            autoCompleteObject.id = id;
        }
        autoCompleteObject.name = name;
        autoCompleteObject.rxCUI = rxCUI;
        autoCompleteObject.schedule = schedule;
        autoCompleteObject.scheduleStr = scheduleWStr;
        autoCompleteObject.strengthListStr = strengthAsJsonStr;
        if (obj != null) {
            autoCompleteObject.itemData = obj;
        }
        return autoCompleteObject;
    }

    /**
     * If Gson yields no Patient, an empty object is returned. Setting ptImageId to the patient id
     * makes the adapter show an avatar chosen from itemData's gender.
     */
    static AutoCompleteObject getAutoCompletePtObj(String itemData) {
        Patient patient = GsonUtil.getGson().fromJson(itemData, Patient.class);
        AutoCompleteObject autocompleteObject = getAutoCompleteObj();
        if (patient != null) {
            autocompleteObject.name = AppData.getInstance().getPatientTitle(patient);
            autocompleteObject.speciality = AppData.getInstance().getPatientSubTitle(patient);
            autocompleteObject.ptImageId = patient.pid;
            autocompleteObject.itemData = patient;
        }
        return autocompleteObject;
    }

    /**
     * id doubles as imageId, so a valid id brings up an avatar; gender stays null, which means the
     * male picture.
     */
    public static AutoCompleteObject getAutoObj(String id, String name, String speciality) {
        AutoCompleteObject autoCompleteObject = getAutoCompleteObj();
        autoCompleteObject.name = name;
        autoCompleteObject.speciality = speciality;
        autoCompleteObject.id = id;
        autoCompleteObject.imageId = id;
        return autoCompleteObject;
    }

    public static AutoCompleteObject getAutoObject(Object obj) {
        AutoCompleteObject autoCompleteObject = getAutoCompleteObj();
        if (obj != null) {
            autoCompleteObject.itemData = obj;
        }
        return autoCompleteObject;
    }

    /**
     * Falls back to phonecell when phone is not valid text, then masks whichever number was
     * chosen.
     */
    public String getPhone() {
        String tel = phone;
        if (!TextUtils.isTextValid(phone)) {
            tel = phonecell;
        }
        return PhoneNumberMaskUtil.getMaskedText(tel);
    }

    /**
     * The filter's default convertResultToString uses this, so it sets the text placed in the
     * field when an item is picked.
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(name);
    }
    /**
     * Object.clone copies field references only, so strings, itemData and both lists are shared
     * with the original.
     */
    @Override
    public AutoCompleteObject clone() {
        try {
            return (AutoCompleteObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
