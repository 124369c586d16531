/*
 * Holds the criteria of the sent-eFax search screen in one shared instance and turns them into
 * request parameters and display labels. Screens write the public lists, flags and strings
 * directly. The get* methods then return comma-joined key values or formatted dates for a request,
 * and most return an empty string when their flag is off or their list is empty. setFilterStr
 * rebuilds filterStr, the readable summary of the active filters, from the same state. onClearData
 * empties the shared instance and drops it, so the next getInstance call starts from a blank
 * model.
 */
package fragments.Fax.models;

import fragments.Calendar.models.LocationData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.FieldUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class EFaxSentSearchModel implements ClearAllModelsListener {

    /**
     * Created lazily by getInstance and set back to null by onClearData.
     */
    private static EFaxSentSearchModel instance;

    /**
     * Result page number, starting at 1; getPage returns it as a string.
     */
    public int page = 1;

    /**
     * Reviewer and task-owner selections; each of these four lists reaches a request only while
     * its matching is* flag is also set, as in getPendReviewed and getPendTasks.
     */
    public ArrayList<Provider> pendReviewList = new ArrayList<>();
    public ArrayList<Provider> compReviewList = new ArrayList<>();
    public ArrayList<Provider> pendTaskList = new ArrayList<>();
    public ArrayList<Provider> compTaskList = new ArrayList<>();
    public ArrayList<Provider> usersList = new ArrayList<>();
    public ArrayList<LocationData> locationList = new ArrayList<>();

    /**
     * linkPatList counts only while isLinkedWithPat is set, while getPatients returns patList
     * whenever it has entries.
     */
    public ArrayList<Patient> linkPatList = new ArrayList<>();
    public ArrayList<Patient> patList = new ArrayList<>();

    public String dateFrom = "";
    public String dateTo = "";
    public String faxNumber = "";
    public String label = "";

    /**
     * faxNumber is returned by getFaxNumber and shown in filterStr only while this is true.
     */
    public boolean isKeywordChecked = false;
    public boolean isPendReviewed = false;
    public boolean isCompReviewed = false;
    public boolean isLinkedWithPat = false;
    public boolean isNotLinkedWithPat = false;
    public boolean isFailed = false;
    public boolean isArchive = false;
    public boolean isNotArchive = false;
    public boolean isPendAsgTask = false;
    public boolean isCompAsgTask = false;
    public boolean isDeleted = false;
    public boolean isNotDeleted = false;
    /**
     * When true, setFilterStr adds one date entry built by getDateStr.
     */
    public boolean isDateSelected = false;

    /**
     * Date text that getDateStr shows only when both dateFrom and dateTo are blank.
     */
    public String dateValue = "";

    /**
     * Summary labels rebuilt in full by setFilterStr; their order follows the order of the checks
     * there.
     */
    public ArrayList<String> filterStr = new ArrayList<>();
    public boolean isNotReviewed;
    public boolean isNotAsgTask;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private EFaxSentSearchModel() {
    }

    public static EFaxSentSearchModel getInstance() {
        if (instance == null) {
            instance = new EFaxSentSearchModel();
        }
        return instance;
    }

    /**
     * Works on the static instance rather than on this, and clears its lists in place before
     * dropping the reference, so a caller still holding the old object also sees those lists
     * empty. The next getInstance call then builds a fresh model with every field at its declared
     * default. Always returns true.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {

            instance.pendReviewList.clear();
            instance.compReviewList.clear();
            instance.pendTaskList.clear();
            instance.compTaskList.clear();
            instance.usersList.clear();
            instance.locationList.clear();

            instance.linkPatList.clear();
            instance.patList.clear();

            instance.dateTo = "";
            instance.dateFrom = "";
            instance.faxNumber = "";
            instance.isPendReviewed = false;
            instance.isCompReviewed = false;
            instance.isPendAsgTask = false;
            instance.isNotLinkedWithPat = false;
            instance.isLinkedWithPat = false;
            instance.isDeleted = false;
            instance.isNotDeleted = false;
            instance.isArchive = false;
            instance.isNotArchive = false;
            instance.isDateSelected = false;
            if (instance.filterStr != null) {
                instance.filterStr.clear();
            }
            instance = null;
        }
        return true;
    }

    /**
     * With dateService true the stored date goes through DateTimeUtil.getServerDate for a request;
     * otherwise it is returned through TextUtils.getValidText. getDateTo follows the same rule.
     */
    public String getDateFrom(boolean dateService) {
        if (dateService) {
            return DateTimeUtil.getServerDate(dateFrom);
        } else {
            return TextUtils.getValidText(dateFrom);
        }
    }

    public String getDateTo(boolean dateService) {
        if (dateService) {
            return DateTimeUtil.getServerDate(dateTo);
        } else {
            return TextUtils.getValidText(dateTo);
        }
    }

    /**
     * Returns the "id" values of pendTaskList joined by ListUtil.getListByKey only when the
     * pending-task flag is on and the list has entries, else an empty string, so a selection left
     * after unticking the flag is not sent. The other flagged getters work the same way.
     */
    public String getPendTasks() {
        if (isPendAsgTask && ListUtil.isValidList(pendTaskList)) {
            return ListUtil.getListByKey(pendTaskList, "id");
        }
        return "";
    }

    public String getCompTasks() {
        if (isCompAsgTask && ListUtil.isValidList(compTaskList)) {
            return ListUtil.getListByKey(compTaskList, "id");
        }
        return "";
    }

    /**
     * Linked patients are keyed by "pid", while the other lists here use "id".
     */
    public String getLinkedPatients() {
        if (isLinkedWithPat && ListUtil.isValidList(linkPatList)) {
            return ListUtil.getListByKey(linkPatList, "pid");
        }
        return "";
    }

    /**
     * getPatients, getUsers and getLoc need no flag: any non-empty list is returned.
     */
    public String getPatients() {
        if (ListUtil.isValidList(patList)) {
            return ListUtil.getListByKey(patList, "id");
        }
        return "";
    }

    public String getUsers() {
        if (ListUtil.isValidList(usersList)) {
            return ListUtil.getListByKey(usersList, "id");
        }
        return "";
    }

    public String getLoc() {
        if (ListUtil.isValidList(locationList)) {
            return ListUtil.getListByKey(locationList, "id");
        }
        return "";
    }

    public String getPendReviewed() {
        if (isPendReviewed && ListUtil.isValidList(pendReviewList)) {
            return ListUtil.getListByKey(pendReviewList, "id");
        }
        return "";
    }

    public String getCompletedReviewed() {
        if (isCompReviewed && ListUtil.isValidList(compReviewList)) {
            return ListUtil.getListByKey(compReviewList, "id");
        }
        return "";
    }

    /**
     * Replaces each Constants.COMMA in the joined names with ", " so summaries read with a space
     * after each separator.
     */
    private String adjustSpace(String input) {
        return TextUtils.getValidText(input).replace(Constants.COMMA, ", ");
    }

    /**
     * Builds an entry prefix: the title, then Constants.COLON, then a space; for example "Label"
     * becomes "Label" + COLON + " ".
     */
    private String getFilterStr(String title) {
        return TextUtils.getValidText(title) + Constants.COLON + " ";
    }

    public String getPage() {
        return page + "";
    }

    /**
     * Clears filterStr first so repeated calls do not pile up entries, then appends one entry for
     * each active filter. Name lists are joined by ListUtil.getListByKeySeparator, spaced by
     * adjustSpace and first-letter capitalized by TextUtils.makeFirstLetterCapital.
     */
    public void setFilterStr() {

        filterStr.clear();
        if(TextUtils.isTextValid(label)){
            filterStr.add(getFilterStr("Label") + getFaxLabel());
        }
        if (ListUtil.isValidList(patList)) {
            filterStr.add(getFilterStr("Patients") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(patList, FieldUtil.FULL_NAME))));
        }

        if (ListUtil.isValidList(usersList)) {
            filterStr.add(getFilterStr("Users") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(usersList, "name"))));
        }
        if (ListUtil.isValidList(locationList)) {
            filterStr.add(getFilterStr("Locations") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(locationList, "name"))));
        }
        if (isFailed) {
            filterStr.add("Failed eFaxes");
        }
        if (isDeleted) {
            filterStr.add("Deleted");
        }

        if (isNotDeleted) {
            filterStr.add("Not Deleted");
        }

        if (isArchive) {
            filterStr.add("Archived");
        }


        if (isNotArchive) {
            filterStr.add("Not Archived");
        }


        // A review filter that is on with no chosen users reads "All Users"; with users chosen it
        // lists their names, and the two checks never both match.
        if (isPendReviewed && !ListUtil.isValidList(pendReviewList)) {
            filterStr.add(getFilterStr("Pending Reviews") + "All Users");
        }

        if (isPendReviewed && ListUtil.isValidList(pendReviewList)) {
            filterStr.add(getFilterStr("Pending Reviews") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(pendReviewList, "name"))));
        }

        // Not-assigned entries carry only the prefix, so the entry ends with the colon and a
        // space.
        if(isNotReviewed){
            filterStr.add(getFilterStr("Not Assigned for Reviews"));
        }

        if (isCompReviewed && !ListUtil.isValidList(compReviewList)) {
            filterStr.add(getFilterStr("Completed Reviews") + "All Users");
        }



        if (isCompReviewed && ListUtil.isValidList(compReviewList)) {
            filterStr.add(getFilterStr("Completed Reviews") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(compReviewList, "name"))));
        }

        if (isNotLinkedWithPat) {
            filterStr.add( "Not Linked with Patient");
        }
        // Same pattern for linked patients, with "All Patients" as the text for an empty
        // selection.
        if (isLinkedWithPat && !ListUtil.isValidList(linkPatList)) {
            filterStr.add(getFilterStr("Linked with Patient") + "All Patients");
        }

        if (isLinkedWithPat && ListUtil.isValidList(linkPatList)) {
            filterStr.add(getFilterStr("Linked with Patient") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(linkPatList, FieldUtil.FULL_NAME))));
        }
        if (isPendAsgTask && !ListUtil.isValidList(pendTaskList)) {
            filterStr.add(getFilterStr("Pending Assigned Tasks") + "All Users");
        }

        if (isPendAsgTask && ListUtil.isValidList(pendTaskList)) {
            filterStr.add(getFilterStr("Pending Assigned Tasks") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(pendTaskList, "name"))));
        }
        if (isCompAsgTask && !ListUtil.isValidList(compTaskList)) {
            filterStr.add(getFilterStr("Completed Assigned Tasks") + "All Users");
        }

        if (isCompAsgTask && ListUtil.isValidList(compTaskList)) {
            filterStr.add(getFilterStr("Completed Assigned Tasks") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(compTaskList, "name"))));
        }

        if(isNotAsgTask){
            filterStr.add(getFilterStr("Not Assigned Tasks"));
        }

        if (ListUtil.isValidList(patList)) {
            filterStr.add(getFilterStr("Patients") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(patList, FieldUtil.FULL_NAME))));
        }

        if (ListUtil.isValidList(patList)) {
            filterStr.add(getFilterStr("Users") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(usersList, "name"))));
        }


        // Adds a single date entry, whichever of dateFrom, dateTo and dateValue are set.
        if (isDateSelected) {
            filterStr.add(getDateStr());
        }

        // Needs both the keyword switch and a faxNumber that TextUtils.isTextValid accepts; the
        // text is shown as typed, without capitalizing.
        if (isKeywordChecked && TextUtils.isTextValid(faxNumber)) {
            filterStr.add(getFilterStr("eFax Title or Number")  + faxNumber);
        }
    }


    /**
     * Takes the first case that applies. Both dates set gives the Date prefix, then "A to B" for
     * dateFrom A and dateTo B. Only dateFrom gives the From prefix, and only dateTo gives the To
     * prefix. With neither set, dateValue is used. With nothing set, the result is the bare Sent
     * Date title with no colon.
     */
    private String getDateStr(){
        if(TextUtils.isTextValid(dateFrom) && TextUtils.isTextValid(dateTo))
        {
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "Date")) + TextUtils.getValidText(dateFrom) + " to " + TextUtils.getValidText(dateTo);
        }else if(TextUtils.isTextValid(dateFrom))
        {
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "From")) + TextUtils.getValidText(dateFrom);
        }else if(TextUtils.isTextValid(dateTo))
        {
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "To")) + TextUtils.getValidText(dateTo);
        }
        if(TextUtils.isTextValid(dateValue)){
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "Date")) + dateValue;
        }else {
            return TextUtils.getSpacedString(Constants.SENT, "Date");
        }
    }



    /**
     * Returns the keyword text only while isKeywordChecked is set, else an empty string.
     */
    public String getFaxNumber() {
        if (isKeywordChecked) {
            return TextUtils.getValidText(faxNumber);
        }
        return "";
    }

    /**
     * Returns label when TextUtils.isTextValid accepts it, else an empty string.
     */
    public String getFaxLabel() {
        if (TextUtils.isTextValid(label)) {
            return label;
        }
        return "";
    }
}
