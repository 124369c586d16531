/*
 * Keeps the triage screen's state in one shared instance. That state is the parsed server response
 * (statuses, labels and per-location rooms) plus the filter choices for date, rooms, providers,
 * visit types and locations. The filter getters turn each choice into a request value and also
 * append a readable label to appliedFilters. The query helpers look up rooms, labels and
 * appointments in the cached response, and they always go through getInstance() rather than this.
 * getDataTransform and then getSectionData regroup appointment lists into provider entries and
 * then into list sections. Clearing app data drops the shared instance, so the next getInstance()
 * starts from empty defaults.
 */
package fragments.Calendar.triage.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.Facility;
import fragments.Calendar.oakmed.models.LocData;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedProvider;
import fragments.Calendar.oakmed.models.OakMedRecycleSection;
import fragments.Calendar.triage.TriageUtil;
import fragments.encounter.models.EncType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TriageDataModel implements ClearAllModelsListener {

    /**
     * The single shared instance. It is null until the first getInstance() call, and again after
     * onClearData or setList(null).
     */
    private static TriageDataModel _obj = null;
    public Response response = new Response();
    /**
     * Display labels for the active filters. Only the filter getters below write to it and nothing
     * in this class clears it, so every getter call adds another entry, even for a filter already
     * listed.
     */
    public ArrayList<String> appliedFilters = new ArrayList<>();
    public String date = "", rooms = "", mFirstTimeFilter = "0", visitTypeSearch;
    public ArrayList<Facility> facility;
    public ArrayList<Provider> mSearchedProvider;
    public ArrayList<EncType> mVisitTypeArray;
    public ArrayList<TriageRoomsList> roomList;

    private TriageDataModel() {
        // Registering in the constructor means every new instance, including one rebuilt after a
        // clear, is told when BaseActivity clears data.
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Builds the instance lazily on first use. Because onClearData nulls the field, this can
     * return a different object than an earlier call did.
     */
    public static TriageDataModel getInstance() {
        if (_obj == null)
            _obj = new TriageDataModel();
        return _obj;
    }

    /**
     * Replaces the shared instance with obj, so later getInstance() calls and every helper that
     * reads through it use obj's response and filters.
     */
    public void setList(TriageDataModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Dropping the reference lets the next getInstance() build a fresh model with default
        // fields. The true result is returned to the clear-data caller.
        _obj = null;
        return true;
    }

    /**
     * Parse target for the triage response. data and meta start non-null, so readers can
     * dereference them before any parse has filled them.
     */
    public class Response {
        public Data data = new Data();
        public String code;
        public Meta meta = new Meta();
        @SerializedName("msg")
        public String message;
    }

    public class Data {
        public ArrayList<AppointStatus> statuses;
        @SerializedName("triage_labels")
        public ArrayList<TriageLabels> triageLabels;
        @SerializedName("triage_locations_rooms")
        public ArrayList<TriageLocationsRoom> triageLocationsRooms;
        @SerializedName("labels_enabled")
        public boolean labelsEnabled;
        @SerializedName("rooms_enabled")
        public boolean roomsEnabled;
        @SerializedName("triage_rooms")
        public ArrayList<AppointStatus> triageRooms;
        @SerializedName("triage_rooms_list")
        public ArrayList<TriageRoomsList> triageRoomList;

        @SerializedName("triage_statuses")
        public ArrayList<String> triageStatuses;
    }

    /**
     * Room entry from the response. Its toString returns the raw title, which may be null, while
     * TriageRoom and TriageLabels pass their titles through TextUtils.getValidText.
     */
    public class TriageRoomsList implements Cloneable {
        public String title;

        @Override
        public String toString() {
            return title;
        }

        @Override
        public TriageRoomsList clone() {
            // super.clone is a shallow field copy, so the clone shares the same title String. The
            // RuntimeException only wraps an exception that cannot occur here, because the class
            // implements Cloneable.
            try {
                return (TriageRoomsList) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Triage setup for one location. locationMatchForRooms reads labels, checkLocationCapacity
     * reads rooms with their appointments, and locationMatch reads the roomsList titles.
     */
    public class TriageLocationsRoom {
        @SerializedName("labels")
        public ArrayList<TriageLabels> labels;
        @SerializedName("location_id")
        public String locationId;
        @SerializedName("location_name")
        public String locationName;
        @SerializedName("rooms")
        public ArrayList<AppointStatus> rooms;
        @SerializedName("rooms_list")
        public ArrayList<TriageRoomsList> roomsList;
    }

    /**
     * A named bucket, such as a status or a room, holding its appointments in data. capacity is a
     * string that is parsed to an integer only when it is compared.
     */
    public class AppointStatus {
        public int count;
        public String color;
        public String title;
        public String capacity;
        public ArrayList<Appointment> data;
        public String active;
        public String flow;
        /**
         * transient keeps these expand flags out of Gson serialization and parsing, so every
         * parsed object starts with them false.
         */
        public transient boolean isSectionOpen = false, isTypeOpen = false;

        /**
         * Returns the title whatever value isLocWise has.
         */
        public String getSectionId(boolean isLocWise) {
            return this.title;
        }
    }

    public static class TriageRoom {
        public String color;
        public Integer count;
        public List<Object> data;
        public String title;

        @Override
        public String toString() {
            return TextUtils.getValidText(title);
        }
    }

    public static class TriageLabels {
        public String color, title;
        public Integer count;
        public List<Object> data;

        @Override
        public String toString() {
            return TextUtils.getValidText(title);
        }
    }

    public class Meta {
        @SerializedName("encounter_type")
        public String encounterType;
        @SerializedName("location_id")
        public String locationIds;
        @SerializedName("start_time")
        public String startTime;
        @SerializedName("user_id")
        public String userIds;
        @SerializedName("exam_room")
        public String examRooms;
    }

    /**
     * Reads the shared instance, not this, so the answer reflects whatever getInstance() currently
     * returns.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Each isValid* check first needs data to be non-null, then needs the named list (or lists) to
     * pass ListUtil.isValidList.
     */
    public boolean isValidStatues() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.triageStatuses);
    }

    public boolean isValidRoomList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.triageRoomList);
    }

    public boolean isValidRooms() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.triageRooms);
    }

    public boolean isValidRoomsList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.triageLocationsRooms);
    }

    public boolean isValidRoomsAndStatus() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.triageLocationsRooms) && ListUtil.isValidList(getInstance().response.data.triageStatuses);
    }

    /**
     * Matches locationId to location ignoring case. It returns the titles from the first matching
     * location whose roomsList passes isValidList, and a match with no rooms keeps the search
     * going. Blank input or no usable match returns null. Example: location "12" matching an entry
     * with rooms A and B gives [A, B].
     */
    public ArrayList<String> locationMatch(String location) {

        if (TextUtils.isTextValid(location) && isValidRoomsList()) {

            for (TriageLocationsRoom locationsRoom : getInstance().response.data.triageLocationsRooms) {

                if (TextUtils.areTwoStrEqIgnore(locationsRoom.locationId, location)) {

                    if (ListUtil.isValidList(locationsRoom.roomsList)) {
                        // A new list is built on every call, so callers may change it without
                        // touching the cached response.
                        ArrayList<String> title = new ArrayList<>();
                        for (TriageRoomsList appointStatus : locationsRoom.roomsList) {
                            title.add(appointStatus.title);
                        }
                        return title;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true when a room in any location has a title equal to selectedValue and holds
     * exactly as many appointments as its capacity. The title test is case-sensitive, unlike the
     * location matches, and rooms with null data are skipped. Example: capacity "2" with 2
     * appointments gives true; 1 or 3 gives false, because the test is equality.
     */
    public boolean checkLocationCapacity(String selectedValue) {
        if (TextUtils.isTextValid(selectedValue) && isValidRoomsList()) {
            for (TriageLocationsRoom locationsRoom : getInstance().response.data.triageLocationsRooms) {
                if (ListUtil.isValidList(locationsRoom.rooms)) {
                    for (AppointStatus status : locationsRoom.rooms) {
                        if (ListUtil.notNullList(status.data) && TextUtils.areTwoStringEqual(selectedValue, status.title))
                            if (status.data.size() == TextUtils.getIntegerValue(status.capacity)) {
                                return true;
                            }

                    }
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as locationMatch, but it returns the matching location's own labels list, not a
     * copy. Changes to the result therefore change the cached response.
     */
    public ArrayList<TriageLabels> locationMatchForRooms(String location) {

        if (TextUtils.isTextValid(location) && isValidRoomsList()) {

            for (TriageLocationsRoom locationsRoom : getInstance().response.data.triageLocationsRooms) {

                if (TextUtils.areTwoStrEqIgnore(locationsRoom.locationId, location)) {

                    if (ListUtil.isValidList(locationsRoom.labels)) {
                        return locationsRoom.labels;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list of clones, so callers can edit the copy without changing the entries in
     * visiType. Null or empty input gives an empty list. The contains test runs against the clones
     * already added, so whether a repeated element is skipped depends on EncType's equals.
     */
    public static ArrayList<?> getClonedData(ArrayList<EncType> visiType) {
        ArrayList<EncType> visitTypeArray = new ArrayList<>();
        if (ListUtil.isValidList(visiType)) {
            for (EncType changeAble : visiType) {
                if (!visitTypeArray.contains(changeAble)) {
                    visitTypeArray.add(changeAble.clone());
                }
            }
        }
        return visitTypeArray;
    }

    /**
     * Room counterpart of getClonedData, copying each entry through TriageRoomsList.clone.
     */
    public static ArrayList<?> getClonedRoomData(ArrayList<TriageRoomsList> roomName) {
        ArrayList<TriageRoomsList> roomsLists = new ArrayList<>();
        if (ListUtil.isValidList(roomName)) {
            for (TriageRoomsList changeAbles : roomName) {
                if (!roomsLists.contains(changeAbles)) {
                    roomsLists.add(changeAbles.clone());
                }
            }
        }
        return roomsLists;
    }

    /**
     * Turns a flat appointment list into provider groups. Each appointment first becomes one
     * LocData holding one Data block with one OakMedProvider, and that provider holds the one
     * OakMedAppointment. The new entry is then merged into an earlier entry with the same id, or
     * appended if there is none. listing must be non-null, and each appointment's provider must be
     * non-null.
     */
    public ArrayList<LocData> getDataTransform(ArrayList<Appointment> listing) {
        ArrayList<LocData> mLocDataArrayList = new ArrayList<>();

        // Add location
        // Add provider
        // Add appointment data
        for (Appointment appointment : listing) {
            LocData locData = new LocData();
            // id and name come from the provider. The merge below keys on id plus locationName,
            // and locationName also holds the provider name here.
            locData.id = appointment.getProvider().id;
            locData.name = appointment.getProvider().name;

            locData.locationName = appointment.getProvider().name;
            locData.providerRole = appointment.getProvider().suffix;
            locData.providerName = appointment.locationName;
            locData.roleColor = appointment.providerColor;

            locData.data = new ArrayList<>();

            LocData.Data data = new LocData.Data();
            data.providers = new ArrayList<>();

            // Add provider and its appointments
            OakMedProvider oakMedProvider = new OakMedProvider();
            // count is the size of the whole input list, not the number of this provider's
            // appointments.
            oakMedProvider.count = listing.size();
            oakMedProvider.name = appointment.locationName;
            oakMedProvider.appointments = new ArrayList<>();
            OakMedAppointment oakMedAppointment = new OakMedAppointment();
            oakMedAppointment.id = appointment.id;
            oakMedAppointment.visitType = appointment.encounterType;
            oakMedAppointment.reasonTitle = appointment.reasonTitle;
            oakMedAppointment.encounterTypeTitle = appointment.encounterTypeTitle;
            // When the appointment has no encounter yet, the encounter fields keep their default
            // values.
            if (appointment.encounterData != null) {
                oakMedAppointment.encId = appointment.encounterData.id;
                oakMedAppointment.encStatus = appointment.encounterData.status;
                oakMedAppointment.encounter = appointment.encounterData.encounter;
                oakMedAppointment.encDate = appointment.encounterData.date;
                oakMedAppointment.encType = appointment.encounterData.encounterType;
                if (appointment.encounterData.followUpText != null)
                    oakMedAppointment.encFollowUpText = appointment.encounterData.followUpText;

            }
            if (appointment.isValidTasks())
                oakMedAppointment.tasks = appointment.getTasks();
            oakMedAppointment.startTime = appointment.startTime;
            oakMedAppointment.duration = appointment.duration;
            oakMedAppointment.locId = appointment.locationId;
            oakMedAppointment.locName = appointment.locationName;
            oakMedAppointment.providerRole = appointment.getProvider().role;
            oakMedAppointment.status = appointment.status;
            oakMedAppointment.providerId = locData.id;
            oakMedAppointment.provName = locData.name;
            oakMedAppointment.provider = appointment.getProvider();
            oakMedAppointment.commentHistory = appointment.commentHistory;
            oakMedAppointment.visitTypeTitle = appointment.encounterTypeTitle;
            oakMedAppointment.encTypeColor = appointment.encounterTypeColor;
            oakMedAppointment.encTypeTxtColor = appointment.encTypeTxtColor;
            oakMedAppointment.statusColor = appointment.appointmentStatusColor;
            oakMedAppointment.statusTextColor = appointment.appointmentStatusTextColor;
            oakMedAppointment.startTime = appointment.startTime;
            oakMedAppointment.endTime = appointment.endDate;
            oakMedAppointment.encTypeAwv = appointment.encTypeAwv;

            Patient mPatient = appointment.getPatient();
            // Patient fields are copied only when a patient exists and has a valid userId.
            // Otherwise the row keeps empty patient fields.
            if (mPatient != null && TextUtils.isTextValid(mPatient.userId)) {
                oakMedAppointment.patId = mPatient.userId;
                oakMedAppointment.patPid = mPatient.pid;
                oakMedAppointment.patEmail = mPatient.patEmail;
                oakMedAppointment.patDob = mPatient.DOB;
                oakMedAppointment.patMRN = mPatient.mrn;
                oakMedAppointment.patSex = mPatient.gender;
                oakMedAppointment.patFullName = mPatient.getPatientFullName();
                oakMedAppointment.age = mPatient.age;
                oakMedAppointment.fname = mPatient.getFname();
                oakMedAppointment.lname = mPatient.getLname();
                oakMedAppointment.patEligibility = mPatient.eligibilityStatus;
                oakMedAppointment.patAdmissionType = mPatient.admissionType;
                oakMedAppointment.patAdmissionLocType = mPatient.admissionLocType;
                oakMedAppointment.medicareEnrollmentDate = mPatient.medicareEnrollmentDate;
                oakMedAppointment.awvWelcomeDate = mPatient.awvWelcomeDate;
                oakMedAppointment.awvInitialDate = mPatient.awvInitialDate;
                oakMedAppointment.awvSubsequentDate = mPatient.awvSubsequentDate;
                oakMedAppointment.lastAWEncounterId = mPatient.lastAWEncounterId;
                oakMedAppointment.awvWizardStatus = mPatient.awvWizardStatus;
                oakMedAppointment.awvInProgress = mPatient.awvInProgress;
                oakMedAppointment.medicareId = mPatient.medicareId;
                oakMedAppointment.awvStatus = mPatient.awvStatus;

            }

            oakMedAppointment.startTimeAmPm = appointment.startTimeAmPm;
            oakMedAppointment.durationFormatted = appointment.durationFormatted;
            oakMedAppointment.triageLabel = appointment.triageLabel;

            oakMedAppointment.providers = appointment.providers;
            oakMedAppointment.triageLabelColor = appointment.triageLabelColor;
            oakMedAppointment.totalTime = appointment.totalTime;
            oakMedAppointment.arrivedTime = appointment.arrivedTime;
            oakMedAppointment.checkedOutTime = appointment.checkedOutTime;
            oakMedAppointment.completedTime = appointment.completedTime;

            oakMedProvider.appointments.add(oakMedAppointment);
            data.providers.add(oakMedProvider);

            locData.data.add(data);

            // Merge into an existing entry for the same provider, if any
            boolean contains = false;
            // The loop does not stop at the first match, so an appointment can be merged into more
            // than one earlier entry. Example: the same provider at locations A then B. The second
            // appointment matches on id and name, no sub-provider is named B, so a new B provider
            // is added beside A.
            if (ListUtil.isValidList(mLocDataArrayList))
                for (int i = 0; i < mLocDataArrayList.size(); i++) {

                    LocData locData1 = mLocDataArrayList.get(i);

                    // Same id and same name: the appointment is added to every sub-provider whose
                    // name equals its location name, ignoring case. Any Data block with no such
                    // sub-provider gets the new OakMedProvider instead.
                    if (locData.id.equalsIgnoreCase(locData1.id) && locData.locationName.equalsIgnoreCase(locData1.locationName)) {

                        locData1.data.forEach(item -> {

                            // An AtomicBoolean is used because the lambda cannot reassign a local
                            // boolean.
                            AtomicBoolean isContains = new AtomicBoolean(false);

                            item.providers.forEach(subItem -> {
                                if (subItem.name.equalsIgnoreCase(oakMedAppointment.locName)) {
                                    subItem.appointments.add(oakMedAppointment);
                                    isContains.set(true);
                                }
                            });

                            if (!isContains.get())
                                item.providers.add(oakMedProvider);

                        });
                        contains = true;
                    } else if (locData.id.equalsIgnoreCase(locData1.id)
                            && !locData.locationName.equalsIgnoreCase(locData1.locationName)) {
                        // Same id under a different name: the new provider goes only into the
                        // existing entry's first Data block. Entries built above always have
                        // exactly one Data block, so get(0) has something to return.
                        locData1.data.get(0).providers.add(oakMedProvider);
                        contains = true;
                    }
                }


            // With no match, the entry built for this appointment becomes a new group.
            if (!contains) {
                mLocDataArrayList.add(locData);
            }
        }

        return mLocDataArrayList;
    }

    /**
     * Makes one section for each LocData that has data. The section title is locationName and its
     * key is id, and the providers from all of its Data blocks are flattened into childItemData.
     * Each provider is stamped with the parent's location and provider fields, which changes the
     * objects passed in. badgeCount counts provider entries, not appointments. Sections with no
     * providers are dropped, and null or empty input gives an empty list.
     */
    public ArrayList<OakMedRecycleSection> getSectionData(ArrayList<LocData> locListData) {

        if (ListUtil.isValidList(locListData)) {

            ArrayList<OakMedRecycleSection> sections = new ArrayList<>();

            Logger.log("counter for appointment =" + locListData.size());

            for (LocData locData : locListData) {
                if (ListUtil.isValidList(locData.data)) {

                    OakMedRecycleSection section = new OakMedRecycleSection();
                    section.groupTitle = locData.locationName;
                    section.id = locData.id;

                    section.childItemData = new ArrayList<>();

                    for (LocData.Data data : locData.data) {
                        if (ListUtil.isValidList(data.providers)) {
                            for (OakMedProvider oakMedProvider : data.providers) {
                                oakMedProvider.locationId = locData.locationId;
                                oakMedProvider.locationName = locData.locationName;
                                oakMedProvider.providerId = locData.id;
                                oakMedProvider.providerRole = locData.providerRole;
                                section.childItemData.add(oakMedProvider);
                            }
                        }
                    }

                    if (ListUtil.isValidList(section.childItemData)) {
                        section.badgeCount = ListUtil.getListSize(section.childItemData);
                        sections.add(section);
                    }
                }

            }

            return sections;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Removes any "(count)" suffix through getPlanStr, then returns the appointments of the first
     * status whose title matches ignoring case and whose list is non-empty. Otherwise it returns
     * null. Example: "Arrived (4)" looks up "Arrived".
     */
    public ArrayList<Appointment> getDataByType(String mType) {
        if (TextUtils.isTextValid(mType)) {
            String planStr = getPlanStr(mType);
            if (isValidStatues()) {
                for (AppointStatus status : getInstance().response.data.statuses) {
                    if (TextUtils.areTwoStrEqIgnore(planStr, status.title)) {
                        if (ListUtil.isValidList(status.data)) {
                            return status.data;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Cuts at the first '(' and also drops the character just before it, which is expected to be a
     * space. Example: in "Waiting (3)" the '(' is at 8, so substring(0, 7) gives "Waiting". title
     * must be non-null and must not start with '('.
     */
    public static String getPlanStr(String title) {
        int indexOf = title.indexOf("(");
        if (indexOf != -1) {
            title = title.substring(0, indexOf - 1);
        }
        return title;
    }

    /**
     * Uses the first non-empty value among the model's date, TriageUtil.sTriageDate and today.
     * Only the last case writes back to date, so later calls keep that same day. Every call
     * appends a "Date:" label and returns the value converted by DateTimeUtil.getServerDate.
     */
    public String getDate() {
        if (!getInstance().date.isEmpty()) {
            appliedFilters.add("Date: " + getInstance().date);
            return DateTimeUtil.getServerDate(getInstance().date);
        } else if (!TriageUtil.sTriageDate.isEmpty()) {
            appliedFilters.add("Date: " + TriageUtil.sTriageDate);
            return DateTimeUtil.getServerDate(TriageUtil.sTriageDate);
        } else {
            getInstance().date = "" + DateTimeUtil.getCurrentDate(true);
            appliedFilters.add("Date: " + getInstance().date);
            return DateTimeUtil.getServerDate(getInstance().date);
        }
    }

    /**
     * Returns the raw rooms text and adds a label only when it is non-empty. rooms must not be
     * null.
     */
    public String getRooms() {
        if (!rooms.isEmpty()) {
            appliedFilters.add("Room: " + rooms);
            return rooms;
        } else {
            return "";
        }
    }

    /**
     * The provider, visit type, room and location getters share one pattern. With a non-empty
     * selection, each adds a display label and returns ListUtil.getListByKey over its request key:
     * id, slug, title or id. The label is built from the names, with Constants.COMMA swapped for
     * Constants.DIVIDER and the first letter capitalised. An empty selection returns "" and adds
     * nothing.
     */
    public String getProviders() {
        if (ListUtil.isValidList(mSearchedProvider)) {
            appliedFilters.add("Providers: " + TextUtils.makeFirstLetterCapital(getProvidersName().replace(Constants.COMMA, Constants.DIVIDER)));
            return ListUtil.getListByKey(mSearchedProvider, "id");
        } else {
            return "";
        }
    }

    /**
     * Names-only variant used to build labels. It adds nothing to appliedFilters, so repeated
     * calls have no side effect.
     */
    public String getProvidersName() {
        if (ListUtil.isValidList(mSearchedProvider)) {
            return ListUtil.getListByKey(mSearchedProvider, "name");
        } else {
            return "";
        }
    }

    public String getVisitType() {
        if (ListUtil.isValidList(mVisitTypeArray)) {
            appliedFilters.add("VisitType: " + TextUtils.makeFirstLetterCapital(getVisitTypeName().replace(Constants.COMMA, Constants.DIVIDER)));
            return ListUtil.getListByKey(mVisitTypeArray, "slug");
        } else {
            return "";
        }
    }

    public String getVisitTypeName() {
        if (ListUtil.isValidList(mVisitTypeArray)) {
            return ListUtil.getListByKey(mVisitTypeArray, "type");
        } else {
            return "";
        }
    }


    /**
     * The request value and the label both use title, so getRoomName returns the same string as
     * this method, just without adding a label.
     */
    public String getRoomList() {
        if (ListUtil.isValidList(roomList)) {
            appliedFilters.add("Rooms: " + TextUtils.makeFirstLetterCapital(getRoomName().replace(Constants.COMMA, Constants.DIVIDER)));
            return ListUtil.getListByKey(roomList, "title");
        } else {
            return "";
        }
    }

    public String getRoomName() {
        if (ListUtil.isValidList(roomList)) {
            return ListUtil.getListByKey(roomList, "title");
        } else {
            return "";
        }
    }

    public String getLocations() {
        if (ListUtil.isValidList(facility)) {
            appliedFilters.add("Locations: " + TextUtils.makeFirstLetterCapital(getLocationsName().replace(Constants.COMMA, Constants.DIVIDER)));
            return ListUtil.getListByKey(facility, "id");
        } else {
            return "";
        }
    }

    public String getLocationsName() {
        if (ListUtil.isValidList(facility)) {
            return ListUtil.getListByKey(facility, "name");
        } else {
            return "";
        }
    }
}
