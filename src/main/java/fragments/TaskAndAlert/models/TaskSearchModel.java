/*
 * Holds the task search filters in two lazily created shared objects, one from getInstance() and
 * one from getPatInstance(), and turns them into request values. Each getter returns what the
 * request needs (ids, slugs, server-format dates) and many of them also append a readable label to
 * appliedFilters, so one pass over the getters both builds the query and records what is shown as
 * applied. Some getters read this object's fields while others read through getInstance(), yet all
 * append to this object's list. The created-by and assign-to getters also consult
 * TaskAndAlertSettingModel's hide flag.
 */
package fragments.TaskAndAlert.models;

import fragments.Calendar.models.LocationData;
import fragments.encounter.providerNote.models.NoteStatus;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.FieldUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TaskSearchModel implements ClearAllModelsListener {
    private static TaskSearchModel instance;
    private static TaskSearchModel patInstance;
    /**
     * Prefix for every type label that getType adds.
     */
    public static final String TYPE = "Type: ";
    public static final String DRAFT = "Draft";
    public ArrayList<Patient> patientList = new ArrayList<>();
    public ArrayList<Provider> createdList = new ArrayList<>();
    public ArrayList<Provider> assignToList = new ArrayList<>();
    public ArrayList<NoteStatus> statusList = new ArrayList<>();
    public NoteStatus priority, type, lastUpdated, created, pending;
    public String title, entityID;
    /**
     * Result page number, starting at 1.
     */
    public int page = 1;
    public LocationData location;
    public String locationId;
    /**
     * Collects labels appended by the getters; in this class only onClearData empties it, so
     * calling a labelling getter twice adds its label twice.
     */
    public ArrayList<String> appliedFilters = new ArrayList<>();
    public String createdFrom, createdTo, updatedFrom, updatedTo, dueFrom, dueTo;
    public String dashboardFilter;

    private TaskSearchModel() {
    }

    public static TaskSearchModel getInstance() {
        if (instance == null) {
            instance = new TaskSearchModel();
        }
        return instance;
    }

    public static TaskSearchModel getPatInstance() {
        if (patInstance == null) {
            patInstance = new TaskSearchModel();
        }
        return patInstance;
    }

    /**
     * Empties the main object's lists and applied filters, then drops it. Priority, location, type
     * and dashboardFilter are reset on the object this callback runs on, and patInstance is left
     * as it is. Returns true.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance.patientList.clear();
            instance.createdList.clear();
            instance.assignToList.clear();
            instance.statusList.clear();
            priority = null;
            location = null;
            type = null;
            dashboardFilter = "";
            if (instance.appliedFilters != null) {
                instance.appliedFilters.clear();
            }
            instance = null;
        }
        return true;
    }

    /**
     * With forService the stored display date is converted by DateTimeUtil.getServerDate for the
     * request; otherwise the stored text is returned through getValidText for display. The other
     * five date getters follow the same rule.
     */
    public String getCreatedFrom(boolean forService) {
        if (forService) {
            return DateTimeUtil.getServerDate(createdFrom);
        }
        return TextUtils.getValidText(createdFrom);
    }

    public String getCreatedTo(boolean forService) {
        if (forService) {
            return DateTimeUtil.getServerDate(createdTo);
        }
        return TextUtils.getValidText(createdTo);
    }

    public String getLastFrom(boolean forService) {
        if (forService) {
            return DateTimeUtil.getServerDate(updatedFrom);
        }
        return TextUtils.getValidText(updatedFrom);
    }

    public String getLastTo(boolean forService) {
        if (forService) {
            return DateTimeUtil.getServerDate(updatedTo);
        }
        return TextUtils.getValidText(updatedTo);
    }

    public String getDueFrom(boolean forService) {
        if (forService) {
            return DateTimeUtil.getServerDate(dueFrom);
        }
        return TextUtils.getValidText(dueFrom);
    }

    public String getDueTo(boolean forService) {
        if (forService) {
            return DateTimeUtil.getServerDate(dueTo);
        }
        return TextUtils.getValidText(dueTo);
    }

    /**
     * With forId this returns the creators' ids for the request and records a "Created By" label
     * of their names, where Constants.COMMA is replaced by a comma and a space. When the settings
     * hide SMC filters it returns empty and records nothing. Without forId it returns the names
     * for display and records no label.
     */
    public String getCreatedBy(boolean forId) {
        if (ListUtil.isValidList(createdList)) {
            if (forId) {
                if (TaskAndAlertSettingModel.getInstance().isHideSMCFilter()) {
                    return "";
                }
                appliedFilters.add("Created By: " + TextUtils.makeFirstLetterCapital(ListUtil.getListByKeySeparator(createdList,
                        "name").replace(Constants.COMMA, ", ")));
                return ListUtil.getListByKey(createdList, "id");
            } else {
                return ListUtil.getListByKey(createdList, "name");
            }
        }
        return "";
    }

    /**
     * With forPid this returns patient ids and records a label of full names joined by
     * Constants.SEPARATOR; unlike created-by and assign-to, the hide flag is not checked here.
     */
    public String getPatients(boolean forPid) {
        if (ListUtil.isValidList(patientList)) {
            if (forPid) {
                appliedFilters.add("Patients: " + TextUtils.makeFirstLetterCapital(ListUtil.getListByKeyWithSeparator(patientList, FieldUtil.FULL_NAME,
                        Constants.SEPARATOR)));
                return ListUtil.getListByKey(patientList, "pid");
            } else {
                return ListUtil.getListByKeyWithSeparator(patientList, FieldUtil.FULL_NAME, Constants.SEPARATOR);
            }
        }
        return "";
    }

    /**
     * The request gets the status slugs while the label and display value use the titles.
     */
    public String getStatus(boolean forSlug) {
        if (ListUtil.isValidList(statusList)) {
            if (forSlug) {
                appliedFilters.add("Status: " + TextUtils.makeFirstLetterCapital(ListUtil.getListByKey(statusList, "title").replace(
                        Constants.COMMA, ", ")));
                return ListUtil.getListByKey(statusList, "slug");
            } else {
                return ListUtil.getListByKey(statusList, "title");
            }
        }
        return "";
    }

    /**
     * Works like getCreatedBy, but the label is only recorded when shouldAddInAppliesFilter is
     * set, so the ids can be fetched again without adding a second label.
     */
    public String getAssignTo(boolean forId, boolean shouldAddInAppliesFilter) {
        if (ListUtil.isValidList(assignToList)) {
            if (forId) {
                if (TaskAndAlertSettingModel.getInstance().isHideSMCFilter()) {
                    return "";
                }
                if (shouldAddInAppliesFilter) {
                    appliedFilters.add("Assign To: " +
                            TextUtils.makeFirstLetterCapital(ListUtil.getListByKeySeparator(assignToList, "name").replace(Constants.COMMA, ", ")));
                }
                return ListUtil.getListByKey(assignToList, "id");
            } else {
                return ListUtil.getListByKey(assignToList, "name");
            }
        }
        return "";
    }

    /**
     * The label is chosen by slug: "eFax" in any case gives "Type: eFax", the combined slug
     * "document_review,efax" gives "Type: eFax & Document Review", and anything else gives the
     * capitalised title. The slug is returned whether or not a label is recorded.
     */
    public String getType(boolean shouldAddInAppliesFilter) {
        if (getInstance().type != null) {
            if (shouldAddInAppliesFilter) {
                if (getInstance().type.slug.equalsIgnoreCase("eFax")) {
                    appliedFilters.add(TYPE + "eFax");
                } else if (getInstance().type.slug.equalsIgnoreCase("document_review,efax")) {
                    appliedFilters.add(TYPE + "eFax & Document Review");
                } else {
                    appliedFilters.add(TYPE + TextUtils.makeFirstLetterCapital(getInstance().type.title));
                }
            }
            return getInstance().type.slug;
        } else {
            return "";
        }
    }

    /**
     * Records a label whenever a priority is set, built from its slug rather than its title.
     */
    public String getPriority() {
        if (getInstance().priority != null) {
            appliedFilters.add("Priority: " + TextUtils.makeFirstLetterCapital(getInstance().priority.slug));
            return getInstance().priority.slug;
        } else {
            return "";
        }
    }

    /**
     * The label prefers the custom range: with updatedFrom "01/02" and updatedTo "01/05" it reads
     * "Updated: 01/02 to 01/05"; one end alone gives an "Updated From" or "Updated To" label; with
     * neither it shows the preset's title. The preset slug is returned either way, and the range
     * values themselves are sent through getLastFrom and getLastTo.
     */
    public String getLastUpdated() {
        if (getInstance().lastUpdated != null) {
            if (TextUtils.isTextValid(updatedFrom) && TextUtils.isTextValid(updatedTo)) {
                appliedFilters.add("Updated: " + TextUtils.getValidText(updatedFrom) + " to " + TextUtils.getValidText(updatedTo));
            } else if (TextUtils.isTextValid(updatedFrom)) {
                appliedFilters.add("Updated From: " + TextUtils.getValidText(updatedFrom));
            } else if (TextUtils.isTextValid(updatedTo)) {
                appliedFilters.add("Updated To: " + TextUtils.getValidText(updatedTo));
            } else {
                appliedFilters.add("Updated: " + getInstance().lastUpdated.title);
            }
            return getInstance().lastUpdated.slug;
        } else {
            return "";
        }
    }

    /**
     * Same label rules as getLastUpdated, applied to the created range and preset.
     */
    public String getCreated() {
        if (getInstance().created != null) {
            if (TextUtils.isTextValid(createdFrom) && TextUtils.isTextValid(createdTo)) {
                appliedFilters.add("Created: " + TextUtils.getValidText(createdFrom) + " to " + TextUtils.getValidText(createdTo));
            } else if (TextUtils.isTextValid(createdFrom)) {
                appliedFilters.add("Created From: " + TextUtils.getValidText(createdFrom));
            } else if (TextUtils.isTextValid(createdTo)) {
                appliedFilters.add("Created To: " + TextUtils.getValidText(createdTo));
            } else {
                appliedFilters.add("Created: " + getInstance().created.title);
            }
            return getInstance().created.slug;
        } else {
            return "";
        }
    }

    /**
     * Same label rules as getLastUpdated, applied to the due or pending range and preset.
     */
    public String getPending() {
        if (getInstance().pending != null) {
            if (TextUtils.isTextValid(dueFrom) && TextUtils.isTextValid(dueTo)) {
                appliedFilters.add("Due/Pending: " + TextUtils.getValidText(dueFrom) + " to " + TextUtils.getValidText(dueTo));
            } else if (TextUtils.isTextValid(dueFrom)) {
                appliedFilters.add("Due/Pending From: " + TextUtils.getValidText(dueFrom));
            } else if (TextUtils.isTextValid(dueTo)) {
                appliedFilters.add("Due/Pending To: " + TextUtils.getValidText(dueTo));
            } else {
                appliedFilters.add("Due/Pending: " + getInstance().pending.title);
            }
            return getInstance().pending.slug;
        } else {
            return "";
        }
    }

    /**
     * The label is only recorded when the title has text; the returned value passes through
     * getValidText either way.
     */
    public String getTitle() {
        if (TextUtils.isTextValid(getInstance().title)) {
            appliedFilters.add("Title: " + TextUtils.makeFirstLetterCapital(getInstance().title));
        }
        return TextUtils.getValidText(getInstance().title);
    }

    public String getEntityID() {
        return TextUtils.getValidText(getInstance().entityID);
    }

    public int getPage() {
        return getInstance().page;
    }

    /**
     * The dashboard filter is compared case-insensitively with fixed keys, here and in
     * isDashboardFilterNonUrgent.
     */
    public boolean isDashboardFilterUrgent() {
        return TextUtils.areTwoStrEqIgnore(getInstance().dashboardFilter, "tasks_urgent");
    }

    public boolean isDashboardFilterNonUrgent() {
        return TextUtils.areTwoStrEqIgnore(getInstance().dashboardFilter, "tasks_nonurgent");
    }

    /**
     * The label comes from the location object's toString, while the returned value is the
     * separate locationId field, so the two are set independently.
     */
    public String getLocationId() {
        if (getInstance().location != null) {
            appliedFilters.add("Location: " + TextUtils.makeFirstLetterCapital(getInstance().location.toString()));
        }
        return TextUtils.getValidText(getInstance().locationId);
    }
}
