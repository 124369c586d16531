/*
 * Singleton that gathers the fields of a task being composed and turns them into the strings a
 * request needs: assignees, groups, patients, attachments, reply-to fax numbers, dates and status
 * choices. Screens fill the public fields of getInstance(), and the getters turn unset choices
 * into empty strings, read slugs from NoteStatus values and convert dates through DateTimeUtil.
 * onClearData empties every list and drops the instance, so the next getInstance() starts from a
 * blank model. Unlike its sibling models, the private constructor does not register with
 * BaseActivity.
 */
package fragments.TaskAndAlert.models;

import fragments.Calendar.models.LocationData;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.FaxData;
import fragments.Inbox.FileAttachmentModel;
import fragments.encounter.providerNote.models.NoteStatus;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class AddTaskDataModel implements ClearAllModelsListener {
    /**
     * Many getters below read this shared instance through getInstance() rather than this, so they
     * report on the current model even when called on an older reference.
     */
    private static AddTaskDataModel instance;
    public ArrayList<AddressBook> replyToNumList = new ArrayList<>();
    public ArrayList<Provider> mAssignToList = new ArrayList<>();
    public ArrayList<TandAGroupItem> mAssignedGroupList = new ArrayList<>();
    public ArrayList<Patient> mPatientList = new ArrayList<>();
    public ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<>();

    public boolean mAssigneeChecked;
    public String id, start, dueOn, note, reviewRemarks, faxId, title, groupId;
    public int direct;
    public LocationData location;
    public NoteStatus priority;
    public NoteStatus status;
    public NoteStatus type;
    public FaxData faxData;
    public static final String DRAFT = "Draft";
    public String voiceMessageId = "";
    public String voiceMessageAudioUuid = "";
    public String appointmentId = "";
    public String appointmentName = "";

    private AddTaskDataModel() {

    }

    public static AddTaskDataModel getInstance() {
        if (instance == null) {
            instance = new AddTaskDataModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        // Every list is cleared before the reference is dropped, so a screen still holding one of
        // these lists sees it emptied. Any exception is swallowed and true is still returned.
        try {
            if (instance != null) {
                instance.faxData = null;
                instance.replyToNumList.clear();
                instance.mAttachmentList.clear();
                instance.mPatientList.clear();
                instance.mAssignedGroupList.clear();
                instance.mAssignToList.clear();
                instance = null;
            }
        } catch (Exception ignored) {

        }
        return true;
    }

    /**
     * @return A comma separated string containing the ids of the assignees and of the members of the assigned groups.
     */
    public String getAssignToIds() {
        // Stays empty when neither the assignee list nor the group list has entries. The joined
        // result is finally passed through removeDuplicatesFromCommaSepString.
        String ids = "";

        if (isValidAssignList()) {
            ids = ListUtil.getListByKey(mAssignToList, "id");
        }

        if (isValidGpList()) {
            for (TandAGroupItem item : mAssignedGroupList) {
                if (ListUtil.isValidList(item.userArray)) {
                    // Each group's member ids are appended after what has been built so far.
                    // Groups whose userArray fails isValidList add nothing.
                    ids = Util.appendStr(ids) + ListUtil.getListByKey(item.userArray, "id");
                }
            }
        }

        return TextUtils.removeDuplicatesFromCommaSepString(ids);
    }

    public boolean isValidAssignList() {
        return ListUtil.isValidList(mAssignToList);
    }

    /**
     * Returns only the group ids themselves, unlike getAssignToIds, which expands groups into
     * their members; it is empty when no group is assigned.
     */
    public String getGroupsIds() {
        String ids = "";

        if (isValidGpList()) {
            ids = ListUtil.getListByKey(mAssignedGroupList, "id");
        }

        return ids;
    }

    public boolean isValidGpList() {
        return ListUtil.isValidList(mAssignedGroupList);
    }

    /**
     * Patients are keyed by "pid", not "id" as the assignee and group lists are.
     */
    public String getPatientIds() {
        if (ListUtil.isValidList(mPatientList)) {
            return ListUtil.getListByKey(mPatientList, "pid");
        }

        return "";
    }

    /**
     * Reads the shared instance and uses isValidArrayList, not the isValidList check that
     * getPatientIds uses.
     */
    public boolean isPatientListValid() {
        return ListUtil.isValidArrayList(getInstance().mPatientList);
    }

    /**
     * This getter and the status and type getters return the chosen NoteStatus slug, or an empty
     * string when nothing is chosen.
     */
    public String getPriority() {
        if (getInstance().priority != null) {
            return getInstance().priority.slug;
        } else return "";
    }

    public String getStatus() {
        if (getInstance().status != null) {
            return getInstance().status.slug;
        } else return "";
    }

    public String getType() {
        if (getInstance().type != null) {
            return getInstance().type.slug;
        } else return "";
    }

    public String getLoc() {
        if (getInstance().location != null) {
            return getInstance().location.getId();
        } else return "";
    }

    /**
     * Both date getters pass the stored string through DateTimeUtil.getServerDate on every call.
     */
    public String getStartDate() {
        return DateTimeUtil.getServerDate(getInstance().start);
    }

    public String getDueDate() {
        return DateTimeUtil.getServerDate(getInstance().dueOn);
    }

    /**
     * Title, note and review remarks are each passed through TextUtils.getValidText on the way
     * out.
     */
    public String getTitle() {
        return TextUtils.getValidText(getInstance().title);
    }

    public String getNote() {
        return TextUtils.getValidText(getInstance().note);
    }

    public String getReviewRemarks() {
        return TextUtils.getValidText(getInstance().reviewRemarks);
    }

    /**
     * Reads this object's id, not the shared instance. True when id parses to zero or less, or
     * when mAssigneeChecked is false. Example: id "12" with the flag true gives false, while id
     * "0" gives true whatever the flag.
     */
    public boolean isGroupTask() {
        return TextUtils.getIntegerValue(id) <= 0 || !mAssigneeChecked;
    }

    /**
     * Requires both a FaxData object and a uuid that TextUtils.isValidValues accepts.
     */
    public boolean isValidFaxUuid() {
        return getInstance().faxData != null && TextUtils.isValidValues(getInstance().faxData.uuid);
    }

    public String getFaxUuid() {
        String uuid = "";
        if (isValidFaxUuid()) {
            uuid = getInstance().faxData.uuid;
        }
        return uuid;
    }

    /**
     * contains and remove use TandAGroupItem.equals, which compares ids. So re-adding a group with
     * an existing id replaces the old entry and moves it to the end, and the list never holds two
     * groups with the same id.
     */
    public void addAssignedGroupList(TandAGroupItem group) {
        if (mAssignedGroupList == null) {
            mAssignedGroupList = new ArrayList<>();
        }
        if (mAssignedGroupList.contains(group)) {
            mAssignedGroupList.remove(group);
        }
        mAssignedGroupList.add(group);
    }

    public boolean isGroupsListValid() {
        return ListUtil.isValidArrayList(getInstance().mAssignedGroupList);
    }

    public boolean isValidToNumber() {
        return ListUtil.isValidList(replyToNumList);
    }

    /**
     * Matches on the fax field with areTwoStringEqual. An invalid number or an empty list returns
     * false at once.
     */
    public boolean isAlreadyAdded(String number) {
        if (TextUtils.isValidValues(number) && isValidToNumber()) {
            for (AddressBook addressBook : getInstance().replyToNumList) {
                if (TextUtils.areTwoStringEqual(addressBook.fax, number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A number already in the list is ignored, so valid numbers stay unique. An invalid number is
     * never found as a duplicate, so each such call adds another entry with no fax set.
     */
    public void addNumberToList(String name, String number) {
        if (!getInstance().isAlreadyAdded(number)) {
            AddressBook addressBook = new AddressBook();
            if (TextUtils.isValidValues(name)) {
                addressBook.name = name;
            }
            if (TextUtils.isValidValues(number)) {
                addressBook.fax = number;
            }
            getInstance().replyToNumList.add(addressBook);
        }
    }
}
