/*
 * Keeps the draft of a session being created or edited in one static instance, covering internal
 * and external guests, patient contacts, the patient and the provider. populateModelForEdit fills
 * the draft from an existing TeleMItemModel. UI handlers then add or remove guests and toggle
 * contacts, and getContacts turns the selected contacts into a JSONArray. Most methods read and
 * write through getInstance() rather than this, so a reference kept after onClearData edits the
 * current, freshly created instance; the four guest-list getters and checks read this object's own
 * fields.
 */
package talleVia.models;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import org.json.JSONArray;
import org.json.JSONException;

import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Process-wide draft of a garvavo session being added or edited. It lives until onClearData sets
 * the instance to null.
 */
public class AddGarvavoSessionDataModel implements ClearAllModelsListener {
    /**
     * Null until the first getInstance() call and again after onClearData; getInstance() recreates
     * it lazily, so it never returns null.
     */
    private static AddGarvavoSessionDataModel instance;
    public String id, title, description, date, phone;
    public Patient patient;
    public Provider garvavoProvider;
    private ArrayList<TeleMProvider> internalGuestList = new ArrayList<>();
    /**
     * Starts null and is created on demand by initPatContacts; go through getPatContacts or
     * isValidPatContacts before touching it directly.
     */
    private ArrayList<PatientContactsModel.PatientContact> patientContacts;
    private ArrayList<TeleMParticipants> externalGuestList = new ArrayList<>();

    private AddGarvavoSessionDataModel() {
    }

    /**
     * Returns the live list when ListUtil.isValidArrayList accepts it. Otherwise it returns a new
     * empty list that is not stored, so items added to that fallback never reach the draft; use
     * addInternalGuest to change the draft.
     */
    public ArrayList<TeleMProvider> getInternalGuestList() {
        return ListUtil.isValidArrayList(internalGuestList) ? internalGuestList : new ArrayList<>();
    }

    /**
     * Same fallback as getInternalGuestList: either the live list or a detached empty list.
     */
    public ArrayList<TeleMParticipants> getExternalGuestList() {
        return ListUtil.isValidArrayList(externalGuestList) ? externalGuestList : new ArrayList<>();
    }

    public boolean isValidInternalGuestList() {
        return ListUtil.isValidList(internalGuestList);
    }

    public boolean isValidExternalGuestList() {
        return ListUtil.isValidList(externalGuestList);
    }

    public static AddGarvavoSessionDataModel getInstance() {
        if (instance == null) {
            instance = new AddGarvavoSessionDataModel();
        }
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance() starts a blank draft; objects already
     * held keep their data. Always returns true.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Removes every internal guest whose id equals data.id, ignoring case, and removes nothing
     * when TextUtils.isValidValues rejects data.id. Example: with guests "A1", "a1" and "B2",
     * removing id "A1" leaves only "B2".
     */
    public void removeInternalGuest(TeleMProvider data) {
        if (data == null || !ListUtil.isValidList(getInstance().internalGuestList)) return;
        getInstance().internalGuestList.removeIf(dat -> {
            return TextUtils.isValidValues(data.id) && TextUtils.areTwoStrEqIgnore(data.id, dat.id);
        });
    }

    /**
     * Which entries match is decided by TeleMParticipants.equals, and every equal entry is
     * removed.
     */
    public void removeExternalGuest(TeleMParticipants data) {
        if (data == null || !ListUtil.isValidList(getInstance().externalGuestList)) return;
        getInstance().externalGuestList.removeIf(dat -> data.equals(dat));
    }

    public void addExternalGuest(String email, String phone) {

        initExternalList();
        // Inserting at index 0 lists the newest guest first: adding B to [A] gives [B, A].
        getInstance().externalGuestList.add(0, new TeleMParticipants(email, phone));
    }

    private void initExternalList() {
        if (getInstance().externalGuestList == null) {
            getInstance().externalGuestList = new ArrayList<>();
        }
    }

    public void addInternalGuest(AutoCompleteObject obj) {
        // The list is created even when obj is null; a non-null obj becomes a new TeleMProvider at
        // the front.
        initInternalList();
        if (obj != null)
            getInstance().internalGuestList.add(0, new TeleMProvider(obj.id, obj.name, obj.phone, obj.email));
    }

    private void initInternalList() {
        if (getInstance().internalGuestList == null) {
            getInstance().internalGuestList = new ArrayList<>();
        }
    }

    /**
     * Scalar fields are overwritten, but the lists are appended to, so entries already in the
     * draft stay and a second call duplicates them. A null dataItem leaves the draft untouched.
     */
    public void populateModelForEdit(TeleMItemModel dataItem) {
        if (dataItem == null) return;
        getInstance().id = dataItem.getId();
        getInstance().title = dataItem.getTitle();
        getInstance().description = dataItem.getDescription();
        getInstance().date = dataItem.getDatetime();

        // Cloned so that later edits to the draft do not reach dataItem.
        if (dataItem.patient != null)
            getInstance().patient = dataItem.patient.clone();

        // The provider is replaced only when TextUtils.isValidValues accepts both the user name
        // and the id; otherwise any earlier provider stays.
        if (TextUtils.isValidValues(dataItem.getUserName(), dataItem.getUserId())) {
            getInstance().garvavoProvider = new Provider();
            getInstance().garvavoProvider.id = dataItem.getUserId();
            getInstance().garvavoProvider.name = dataItem.getUserName();
        }

        //Set internal guest list
        if (ListUtil.isValidArrayList(dataItem.providers)) {
            initInternalList();
            for (TeleMProvider provider : dataItem.providers) {
                getInstance().internalGuestList.add(provider.clone());
            }
        }

        //Set pat contacts
        if (ListUtil.isValidArrayList(dataItem.patientContacts)) {
            initPatContacts();
            for (PatientContactsModel.PatientContact patient : dataItem.patientContacts) {
                // Contacts are not cloned, so this marks the same objects held in dataItem's list
                // as selected, which makes their checkboxes start ticked.
                patient.isChecked = true;
                getInstance().patientContacts.add(patient);
            }
        }

        if (ListUtil.isValidArrayList(dataItem.participants)) {
            initExternalList();
            for (TeleMParticipants participants : dataItem.participants) {
                // Cloned, as the providers are, to keep the draft independent of dataItem.
                getInstance().externalGuestList.add(participants.clone());
            }
        }
    }

    public boolean isValidPatContacts() {
        return ListUtil.isValidList(getInstance().patientContacts);
    }

    /**
     * patientContacts must be non-null here, because the loop dereferences it directly; call
     * isValidPatContacts or getPatContacts first. The output keeps the list order.
     */
    public JSONArray getContacts() throws JSONException {
        JSONArray mContactArray = new JSONArray();

        for (PatientContactsModel.PatientContact patientContact :
                getInstance().patientContacts) {
            mContactArray.put(GsonUtil.getJSONObj(patientContact));
        }

        return mContactArray;
    }

    /**
     * v must be a CheckBox whose tag holds a PatientContact. Checking the box appends the contact,
     * and repeated checks without an uncheck add it again.
     */
    public void addPatContacts(View v) {
        initPatContacts();
        CheckBox checkBox = (CheckBox) v;

        PatientContactsModel.PatientContact selectedData = (PatientContactsModel.PatientContact) checkBox.getTag();
        if (checkBox.isChecked()) {
            getInstance().patientContacts.add(selectedData);
        } else {
            // Removes the first matching entry; PatientContact does not override equals, so only
            // the same object matches.
            getInstance().patientContacts.remove(selectedData);
        }
    }

    /**
     * Empties the list in place, so any reference obtained from getPatContacts sees the change.
     */
    public void resetPatContacts() {
        if (getInstance().patientContacts != null)
            getInstance().patientContacts.clear();
    }

    private void initPatContacts() {
        if (getInstance().patientContacts == null) {
            getInstance().patientContacts = new ArrayList<>();
        }
    }

    /**
     * Returns the live list, creating it if needed, so callers edit the draft directly.
     */
    public ArrayList<PatientContactsModel.PatientContact> getPatContacts() {
        initPatContacts();
        return getInstance().patientContacts;
    }

}
