/*
 * One shared object holds the received-eFax search filter: user, location and patient selections,
 * review and task selections each paired with an on/off flag, date range, keyword, label and page.
 * Request code reads it through getters that join selected lists into key strings and convert
 * dates to server form. setFilterStr turns the same state into readable labels in filterStr.
 * onClearData and clearWithState reset everything by replacing the shared object.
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

public class EFaxReceivedSearchModel implements ClearAllModelsListener {

     /**
      * Created only through getInstance, since the constructor is private; replaced rather than
      * reused whenever onClearData runs.
      */
     private static EFaxReceivedSearchModel instance;
     public int page;
     public ArrayList<Provider> pendReviewList;
     public ArrayList<Provider> compReviewList;
     public ArrayList<Provider> pendTasksList;
     public ArrayList<Provider> compTasksList;
     public ArrayList<Provider> usersList;
     public ArrayList<LocationData> locationList;
     public ArrayList<Patient> linkPatList;
     public ArrayList<Patient> patList;
     public String dateFrom, dateTo, faxNumber, label;

     public boolean isKeywordChecked, isRead, isUnread, isPendReviewed, isCompReviewed, isNotLinkedWithPat, isArchive, isNotArchive;
     public boolean isLinkedWithPat, isPendTask, isCompTask, isReplied, isAbnormal;
     public boolean isDeleted, isNotDeleted, isDateSelected;
     public ArrayList<String> filterStr;
    /**
     * Carried over by onClearData but set to null by clearWithState; read by isListState.
     */
    public FaxLocalSettingsModel.FaxListState mFaxState;
    public String dateValue;
    public boolean isNotReviewed;
    public boolean isNotTask;
    /**
     * Every list starts empty, every string empty and every flag false, with page 1; onClearData
     * relies on these defaults when it rebuilds the object.
     */
    private EFaxReceivedSearchModel() {
        page = 1;
        pendReviewList = new ArrayList<>();
        compReviewList = new ArrayList<>();
        pendTasksList = new ArrayList<>();
        compTasksList = new ArrayList<>();
        usersList = new ArrayList<>();
        locationList = new ArrayList<>();
        linkPatList = new ArrayList<>();
        patList = new ArrayList<>();
        dateFrom = "";
        dateTo = "";
        faxNumber = "";
        label = "";
        isKeywordChecked = false;
        isRead = false;
        isUnread = false;
        isPendReviewed = false;
        isCompReviewed = false;
        isNotLinkedWithPat = false;
        isArchive = false;
        isNotArchive = false;
        isLinkedWithPat = false;
        isPendTask = false;
        isCompTask = false;
        isReplied = false;
        isAbnormal = false;
        isDeleted = false;
        isNotDeleted = false;
        isDateSelected = false;
        filterStr = new ArrayList<>();
        mFaxState = null;
        dateValue = "";
        isNotReviewed = false;
        isNotTask = false;
    }

    public static  EFaxReceivedSearchModel getInstance(){
        if(instance ==null){
            instance = new EFaxReceivedSearchModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData() {
        if(instance !=null){
            // Lists are cleared in place, so any code still holding one of these list objects sees
            // it emptied.
            instance.pendReviewList.clear();
            instance.pendTasksList.clear();
            instance.compTasksList.clear();
            instance.usersList.clear();
            instance.locationList.clear();
            instance.linkPatList.clear();
            instance.patList.clear();
            instance.dateTo = "";
            instance.dateFrom = "";
            instance.faxNumber = "";
            instance.isRead = false;
            instance.isUnread = false;
            instance.isPendReviewed = false;
            instance.isPendTask = false;
            instance.isCompTask = false;
            instance.isNotLinkedWithPat = false;
            instance.isLinkedWithPat = false;
            instance.isReplied = false;
            instance.isAbnormal = false;
            instance.isDeleted = false;
            instance.isNotDeleted = false;
            instance.isDateSelected = false;
            instance.isArchive = false;
            instance.isNotArchive = false;
            if(instance.filterStr !=null){
                instance.filterStr.clear();
            }
            // Recreate the instance but keep the current list state
            FaxLocalSettingsModel.FaxListState state =  instance.mFaxState;
             // Once the reference is dropped, getInstance builds a new object with constructor
             // defaults. This also resets fields not cleared above, such as compReviewList, label,
             // page and isKeywordChecked; only mFaxState is copied over.
             instance = null;
             getInstance().mFaxState = state;
        }
        return true;
    }

    /**
     * With forService true, the stored date is converted by DateTimeUtil.getServerDate for the
     * request; otherwise it goes through TextUtils.getValidText for display. getDateTo follows the
     * same rule.
     */
    public String getDateFrom(boolean forService){
        if(forService){
            return DateTimeUtil.getServerDate(dateFrom);
        }
        return TextUtils.getValidText(dateFrom);
    }
    public String getDateTo(boolean forService) {
        if(forService){
            return DateTimeUtil.getServerDate(dateTo);
        }
        return TextUtils.getValidText(dateTo);
    }

    /**
     * Returns the chosen user ids only while isPendTask is on and the list passes
     * ListUtil.isValidList. It returns an empty string both when the flag is off and when it is on
     * with nobody picked, so callers that must tell these apart read isPendTask directly. The
     * review and linked-patient getters below follow the same pattern.
     */
    public String getPendingTasks(){
        if(isPendTask && ListUtil.isValidList(pendTasksList)){
            return ListUtil.getListByKey(pendTasksList, "id");
        }
        return "";
    }

    public String getCompletedTasks(){
        if(isCompTask && ListUtil.isValidList(compTasksList)){
            return ListUtil.getListByKey(compTasksList, "id");
        }
        return "";
    }

    /**
     * Unlike the flag-gated getters, patient, user and location keys depend only on their lists;
     * patients are keyed by pid, users and locations by id.
     */
    public String getPatients(){
        if(ListUtil.isValidList(patList)){
            return ListUtil.getListByKey(patList,"pid");
        }
        return "";
    }

    public String getUsers(){
        if(ListUtil.isValidList(usersList)){
            return ListUtil.getListByKey(usersList,"id");
        }
        return "";
    }

    public String getLoc(){
        if(ListUtil.isValidList(locationList)){
            return ListUtil.getListByKey(locationList,"id");
        }
        return "";
    }

    public String getLinkedPatients(){
        if(isLinkedWithPat && ListUtil.isValidList(linkPatList)){
            return ListUtil.getListByKey(linkPatList,"pid");
        }
        return "";
    }

    public String getPendingReviewed(){
        if(isPendReviewed && ListUtil.isValidList(pendReviewList)){
            return ListUtil.getListByKey(pendReviewList,"id");
        }
        return "";
    }
    public String getCompletedReviewed(){
        if(isCompReviewed && ListUtil.isValidList(compReviewList)){
            return ListUtil.getListByKey(compReviewList,"id");
        }
        return "";
    }

    /**
     * Replaces each Constants.COMMA in the joined names with a comma followed by a space, so
     * labels read as a list.
     */
    private String adjustSpace(String value){
        return TextUtils.getValidText(value).replace(Constants.COMMA, ", ");
    }

    /**
     * Builds a label prefix from the title, Constants.COLON and one space. For example, Users
     * followed by the colon and a space, ready for the selected names to be appended.
     */
    private String getFilterStr(String title){
        return TextUtils.getValidText(title)  + Constants.COLON + " " ;
    }


    /**
     * Concatenating with an empty string turns the int page, 1 after construction, into the text
     * 1.
     */
    public String getPage()
    {
        return "" + page;
    }
    /**
     * Rebuilds the readable filter list in a fixed order: label, patients, users, locations,
     * status flags, review and task selections, date, then keyword. It must run after selections
     * change, because isFilterApplied only looks at filterStr.
     */
    public void setFilterStr() {
                 // Clearing first stops entries from an earlier call from being repeated.
                 filterStr.clear();
                 if(TextUtils.isTextValid(label)){
                 filterStr.add(getFilterStr("Label")  + getFaxLabel());
                  }
                  // Names are joined with ListUtil.getListByKeySeparator, spaced by adjustSpace,
                  // then given a capital first letter by TextUtils.makeFirstLetterCapital.
                  if(ListUtil.isValidList(patList)){
                 filterStr.add(getFilterStr("Patients") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(patList, FieldUtil.FULL_NAME))));
                  }

                 if(ListUtil.isValidList(usersList)) {
                 filterStr.add(getFilterStr("Users") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(usersList, "name"))));
                 }

                     if(ListUtil.isValidList(locationList)) {
                        filterStr.add(getFilterStr("Locations") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(locationList, "name"))));
                     }

                 if(isRead){
                 filterStr.add("Read");
                   }

                    if(isUnread){
                    filterStr.add("Unread");
                    }

                    if(isReplied){
                     filterStr.add("Replied");
                    }

                    if(isAbnormal){
                   filterStr.add("Abnormal");
                    }

                    if(isDeleted){
                   filterStr.add("Deleted");
                    }

                     if(isArchive){
                     filterStr.add("Archived");
                   }

                 if(isNotArchive){
                  filterStr.add("Not Archived");
                 }

                    if(isNotDeleted){
                  filterStr.add("Not Deleted");
                    }

                 // The two checks for each review or task selection are mutually exclusive, so
                 // each adds at most one entry. It shows All Users when the flag is on with nobody
                 // picked, and otherwise the picked names.
                 if(isPendReviewed && !ListUtil.isValidList(pendReviewList)){
                 filterStr.add(getFilterStr("Pending Reviews") + "All Users");
                   }

                 if(isPendReviewed && ListUtil.isValidList(pendReviewList)){
                 filterStr.add(getFilterStr("Pending Reviews") +  TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(pendReviewList, "name"))));
                   }

                   if(isCompReviewed && !ListUtil.isValidList(compReviewList)){
                   filterStr.add(getFilterStr("Completed Reviews") + "All Users");
                  }

                 if(isCompReviewed && ListUtil.isValidList(compReviewList)){
                 filterStr.add(getFilterStr("Completed Reviews") +  TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(compReviewList, "name"))));
                    }

                    // This entry is only the title prefix ending in the colon and space, with no
                    // value after it; the same holds for Not Assigned Tasks.
                    if(isNotReviewed){
                 filterStr.add(getFilterStr("Not Assigned for Reviews"));
                    }

                    if(isNotLinkedWithPat){
                   filterStr.add("Not Linked with Patient");
                    }

                   // Uses the same flag-and-list pairing as the reviews, with All Patients as the
                   // fallback when no linked patients are picked.
                   if(isLinkedWithPat && !ListUtil.isValidList(linkPatList)){
                    filterStr.add(getFilterStr("Linked with Patient") + "All Patients");
                    }

                    if(isLinkedWithPat && ListUtil.isValidList(linkPatList)){
                     filterStr.add(getFilterStr("Linked with Patient") +  TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(linkPatList, FieldUtil.FULL_NAME))));
                    }

                  if(isPendTask && !ListUtil.isValidList(pendTasksList)){
                    filterStr.add(getFilterStr("Pending Assigned Tasks") + "All Users");
                     }

                   if(isPendTask && ListUtil.isValidList(pendTasksList)){
                    filterStr.add(getFilterStr("Pending Assigned Tasks") +  TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(pendTasksList, "name"))));
                     }

                   if(isCompTask && !ListUtil.isValidList(compTasksList)){
                      filterStr.add(getFilterStr("Completed Assigned Tasks") + "All Users");
                      }

                 if(isCompTask && ListUtil.isValidList(compTasksList)){
                   filterStr.add(getFilterStr("Completed Assigned Tasks") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(compTasksList, "name"))));
                   }

                   if(isNotTask){
                    filterStr.add(getFilterStr("Not Assigned Tasks"));
                    }

                   if(isDateSelected){
                   filterStr.add(getDateStr());
                   }

                 // The keyword entry needs both isKeywordChecked and valid faxNumber text, whereas
                 // getFaxNumber checks only the flag.
                 if(isKeywordChecked && TextUtils.isTextValid(faxNumber)){
                  filterStr.add(getFilterStr("eFax Title or Number") + faxNumber);
                   }


    }

    /**
     * Picks the first case that applies. Both dates give the Date label with from and to joined by
     * the word to; only dateFrom gives the From label; only dateTo gives the To label; otherwise
     * dateValue goes under the Date label. With none set, it returns the bare label built from
     * Constants.RECEIVED and Date, without a colon.
     */
    private String getDateStr(){
        if(TextUtils.isTextValid(dateFrom) && TextUtils.isTextValid(dateTo)){
            return getFilterStr(TextUtils.getSpacedString(Constants.RECEIVED, "Date"))  + TextUtils.getValidText(dateFrom) + " to " + TextUtils.getValidText(dateTo);
        }else if(TextUtils.isTextValid(dateFrom)){
            return getFilterStr(TextUtils.getSpacedString(Constants.RECEIVED, "From"))  + TextUtils.getValidText(dateFrom);
        }else if(TextUtils.isTextValid(dateTo)){
            return getFilterStr(TextUtils.getSpacedString(Constants.RECEIVED, "To"))  + TextUtils.getValidText(dateTo);
        }else if(TextUtils.isTextValid(dateValue)){
            return getFilterStr(TextUtils.getSpacedString(Constants.RECEIVED, "Date"))  + dateValue;
        }
        return TextUtils.getSpacedString(Constants.RECEIVED, "Date");
    }


    /**
     * True only when mFaxState is FaxListState.LIST; every other state falls to default and gives
     * false.
     */
    public boolean isListState(){
        switch (mFaxState){
            case LIST:
                return  true;
            default:
                return  false;
        }
    }

    /**
     * The typed keyword is returned only while isKeywordChecked is on; otherwise the result is
     * empty whatever faxNumber holds.
     */
    public String getFaxNumber(){
        if(isKeywordChecked){
            return TextUtils.getValidText(faxNumber);
        }
        return "";

    }

    public String getFaxLabel(){
        if(TextUtils.isTextValid(label)){
            return label;
        }
        return "";

    }

    /**
     * The first getInstance call runs onClearData, which swaps in a new object carrying the old
     * mFaxState. The second getInstance call returns that new object, whose state is then set to
     * null, so no state survives.
     */
    public void clearWithState(){
        EFaxReceivedSearchModel.getInstance().onClearData();
        EFaxReceivedSearchModel.getInstance().mFaxState = null;
    }

    /**
     * Reflects filterStr rather than the raw flags, so it reports only what the last setFilterStr
     * call produced.
     */
    public boolean isFilterApplied() {
         return ListUtil.isValidList(filterStr);
    }
}
