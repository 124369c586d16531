/*
 * Holds the draft of a session being created or edited as one lazily made shared instance: title,
 * date, description, patient, owning provider and three guest lists (internal providers, external
 * participants and patient contacts). An edit screen fills it from a loaded item through
 * populateModelForEdit, and the add and remove methods change the lists as the user picks entries.
 * getContacts then turns the selected patient contacts into JSON. Nearly every member reads and
 * writes through getInstance() rather than this, so all calls act on the current shared instance.
 * onClearData drops that instance, and the next getInstance() starts an empty draft.
 */
package garvavo.room.models;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import listener.ClearAllModelsListener;

import models.Patient;

import talleVia.models.TeleMParticipants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;

public class AddGarvavoSessionDataModel implements ClearAllModelsListener {
    private static AddGarvavoSessionDataModel instance;
    private ArrayList<TeleMProvider> internalGuestList = new ArrayList<>();
    /**
     * Starts null, unlike the two guest lists; initPatContacts creates it before any method adds
     * to or reads from it.
     */
    private ArrayList<PatientContactsModel.PatientContact> patientContacts;
    /**
     * Owning provider of the session, set from the edited item's user id and name, or filled by
     * ProviderListModel.getOwnerPro while still null.
     */
    public Provider garvavoProvider;
    public String title, phone, inviteTempEmail, id, date, description;
    public Patient patient;
    private ArrayList<TeleMParticipants> externalGuestList = new ArrayList<>();

    private AddGarvavoSessionDataModel() {
    }

    public ArrayList<TeleMProvider> getInternalGuestList() {
        // Reads this object's field rather than getInstance(); when the list is not valid a fresh
        // empty list is returned, so anything added to that list is not kept in the model.
        return ListUtil.isValidArrayList(internalGuestList) ? internalGuestList : new ArrayList<>();
    }

    public ArrayList<TeleMParticipants> getExternalGuestList() {
        return ListUtil.isValidArrayList(getInstance().externalGuestList) ? getInstance().externalGuestList : new ArrayList<>();
    }

    public boolean isValidInternalGuestList() {
        return ListUtil.isValidList(getInstance().internalGuestList);
    }

    public boolean isValidExternalGuestList() {
        return ListUtil.isValidList(getInstance().externalGuestList);
    }

    public static AddGarvavoSessionDataModel getInstance() {
        if (instance == null) {
            instance = new AddGarvavoSessionDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is cleared; code still holding the old object keeps its data.
        if (instance != null) instance = null;
        return true;
    }

    public void removeInternalGuest(TeleMProvider data) {
        if (data != null && ListUtil.isValidList(getInstance().internalGuestList))
            getInstance().internalGuestList.removeIf(provider -> TextUtils.isValidValues(data.id) && TextUtils.areTwoStrEqIgnore(data.id, provider.id));
    }

    public void removeExternalGuest(TeleMParticipants data) {
        if (data != null && ListUtil.isValidList(getInstance().externalGuestList))
            getInstance().externalGuestList.removeIf(participants -> data.equals(participants));
    }

    public void addExternalGuest(String toString, String phone) {
        initExternalList();
        // New guests go to index 0, so the list shows the latest addition first.
        getInstance().externalGuestList.add(0, new TeleMParticipants(toString, phone));
    }

    private void initExternalList() {
        if (getInstance().externalGuestList == null) getInstance().externalGuestList = new ArrayList<>();
    }

    public void addInternalGuest(AutoCompleteObject obj) {
        // The list is created even when obj is null, so a null pick still leaves a non-null list.
        initInternalList();
        if (obj != null) {
            getInstance().internalGuestList.add(0, new TeleMProvider(obj.id, obj.name, obj.phone, obj.email));
        }
    }

    private void initInternalList() {
        if (getInstance().internalGuestList == null)
            getInstance().internalGuestList = new ArrayList<>();
    }

    /**
     * Lists are appended to rather than replaced, so loading twice without onClearData or
     * resetPatContacts leaves the entries of both items.
     */
    public void populateModelForEdit(TeleMItemModel dataItem) {
        if (dataItem == null) return;
        getInstance().id = dataItem.getId();
        getInstance().title = dataItem.getTitle();
        getInstance().description = dataItem.getDescription();
        // Stored in the display form from DateTimeUtil, not the raw server value.
        getInstance().date = DateTimeUtil.getDisplayDateTimeFAMPM(dataItem.getDatetime());
        if (dataItem.patient != null) getInstance().patient = dataItem.patient.clone();
        // The owner is set only when both user name and user id are valid; otherwise
        // garvavoProvider keeps whatever it already held.
        if (TextUtils.isValidValues(dataItem.getUserName(), dataItem.getUserId())) {
            getInstance().garvavoProvider = new Provider();
            getInstance().garvavoProvider.id = dataItem.getUserId();
            getInstance().garvavoProvider.name = dataItem.getUserName();
        }
        if (ListUtil.isValidArrayList(dataItem.providers)) {
            initInternalList();
            // Providers and participants are added as clones, while patient contacts below are
            // added as the same objects the item holds.
            for (TeleMProvider provider : dataItem.providers)
                getInstance().internalGuestList.add(provider.clone());
        }
        if (ListUtil.isValidArrayList(dataItem.patientContacts)) {
            initPatContacts();
            for (PatientContactsModel.PatientContact provider : dataItem.patientContacts) {
                // A channel counts as selected exactly when the contact has a value for it, so
                // loaded contacts start selected on every channel they carry.
                provider.emailSelected = TextUtils.isValidValues(provider.email);
                provider.cellSelected = TextUtils.isValidValues(provider.phone);
                getInstance().patientContacts.add(provider);
            }
        }
        if (ListUtil.isValidArrayList(dataItem.participants)) {
            initExternalList();
            for (TeleMParticipants provider : dataItem.participants)
                getInstance().externalGuestList.add(provider.clone());
        }
    }

    public boolean isValidPatContacts() {
        return ListUtil.isValidList(getInstance().patientContacts);
    }

    /**
     * Emits only contacts with at least one channel selected, and adds the phone or email key only
     * for a selected channel. Example: cellSelected true and emailSelected false gives id, type,
     * name and phone, but no email key.
     */
    public JSONArray getContacts() throws JSONException {
        JSONArray array = new JSONArray();
        for (PatientContactsModel.PatientContact contact : getInstance().patientContacts) {
            if (contact.cellSelected || contact.emailSelected) {
                JSONObject object = new JSONObject();
                try {
                    object.put("id", contact.id);
                    object.put("type", contact.type);
                    object.put("name", contact.name);
                    // The phone is sent in the form Util.getPlanPhoneNumber returns, not as
                    // stored.
                    if (contact.cellSelected) object.put("phone", Util.getPlanPhoneNumber(contact.phone));
                    if (contact.emailSelected) object.put("email", contact.email);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                array.put(object);
            }
        }
        return array;
    }

    /**
     * The clicked CheckBox must carry its PatientContact as its tag; isEmail chooses whether the
     * email or the phone flag is changed.
     */
    public void addPatContacts(boolean isEmail, View view) {
        initPatContacts();
        CheckBox checkBox = (CheckBox) view;
        PatientContactsModel.PatientContact mainCon = (PatientContactsModel.PatientContact) checkBox.getTag();
        // Refuse a third selected contact; a contact that is already selected may still be toggled
        if (checkBox.isChecked() && getInstance().patientContacts.stream().filter(obj -> obj.cellSelected || obj.emailSelected).count() == 2 && !getInstance().patientContacts.stream().filter(obj -> obj.cellSelected || obj.emailSelected).anyMatch(obj -> TextUtils.areTwoStringEqual(obj.id, mainCon.id))) {
            // Example: with contacts A and B selected, checking a box of C is undone here, while
            // checking A's other channel passes because A is already selected.
            checkBox.setChecked(false);
            return;
        }
        // The new state goes into the contact first, then the box is set back from the contact, so
        // box and flag always agree.
        mainCon.setChecked(isEmail, checkBox.isChecked());
        checkBox.setChecked(mainCon.getChecked(isEmail));
    }

    public void resetPatContacts() {
        // Clears in place, so a list obtained earlier through getPatContacts becomes empty too.
        if (getInstance().patientContacts != null) getInstance().patientContacts.clear();
    }

    private void initPatContacts() {
        if (getInstance().patientContacts == null)
            getInstance().patientContacts = new ArrayList<>();
    }

    public ArrayList<PatientContactsModel.PatientContact> getPatContacts() {
        initPatContacts();
        return getInstance().patientContacts;
    }

    public void clearExternalGuestList() {
        // Replaces the list rather than clearing it, so a list returned earlier by
        // getExternalGuestList keeps its entries.
        getInstance().externalGuestList = new ArrayList<>();
    }

    public String getTitle() {
        return TextUtils.getValidText(title);
    }

    public String getDateTime() {
        return TextUtils.getValidText(date);
    }

    public String getInviteTempEmail() {
        return TextUtils.getValidText(inviteTempEmail);
    }

    public boolean isContactChecked(PatientContactsModel.PatientContact contact) {
        // True when a contact with the same id is in the draft (PatientContact.equals compares
        // ids), whatever its selection flags are.
        return getInstance().isValidPatContacts() && contact != null && getInstance().patientContacts.stream().anyMatch(obj -> contact.equals(obj));
    }

    public void setPatientContacts(ArrayList<PatientContactsModel.PatientContact> data) {
        initPatContacts();
        // Appends to the current list; data must be non-null because addAll is called on it
        // directly.
        getInstance().patientContacts.addAll(data);
    }

    /**
     * Replaces the draft contacts with a newer list, carrying email, phone and selection over from
     * draft entries with the same id. Example: a draft entry with id 7, an email and no phone
     * gives the incoming id 7 that email, emailSelected true, and cellSelected false. Incoming
     * contacts without a match keep their own values.
     */
    public void updatePatContactsApi(ArrayList<PatientContactsModel.PatientContact> contacts) {
        // A null or empty list leaves the draft untouched.
        if (!ListUtil.isValidList(contacts)) return;
        initPatContacts();
        for (PatientContactsModel.PatientContact contact : getInstance().patientContacts) {
            List<PatientContactsModel.PatientContact> list = contacts.stream().filter(obj -> obj.equals(contact)).collect(Collectors.toList());
            if (ListUtil.isValidList(list)) {
                list.get(0).email = TextUtils.getValidText(contact.email);
                list.get(0).phone = TextUtils.getValidText(contact.phone);
                list.get(0).emailSelected = TextUtils.isValidValues(contact.email);
                list.get(0).cellSelected = TextUtils.isValidValues(contact.phone);
            }
        }
        // Clearing and refilling come after the loop because the loop iterates over this same
        // draft list.
        getInstance().patientContacts.clear();
        getInstance().patientContacts.addAll(contacts);
    }
}
