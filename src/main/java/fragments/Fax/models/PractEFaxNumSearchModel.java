/*
 * Lazily created singleton holding fax search filter state: page, selected users, a date range or
 * preset date value, fax number, label and status. setFilterStr turns the current filters into
 * display chips in filterStr, while the getters give the values in request form, such as
 * server-format dates and user ids. Its constructor is private and does not register with
 * BaseActivity's clear-data listeners. onClearData empties the collections, blanks the text
 * filters, then drops the instance.
 */
package fragments.Fax.models;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Provider;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PractEFaxNumSearchModel implements ClearAllModelsListener {

    private static PractEFaxNumSearchModel instance;

    /**
     * Starts at 1, and getPage returns it as text, e.g. 2 becomes "2".
     */
    public int page = 1;
    public ArrayList<Provider> usersList = new ArrayList<>();
    public String dateFrom = "";
    public String dateTo = "";
    public String faxNumber = "";
    public String label = "";
    public String faxStatus = "";
    public String dateValue = "";
    public boolean isAdvanceSearch = false;
    /**
     * Display chips rebuilt by setFilterStr, one string per active filter.
     */
    public ArrayList<String> filterStr = new ArrayList<>();

    private PractEFaxNumSearchModel() {
    }

    public static PractEFaxNumSearchModel getInstance() {
        if (instance == null) {
            instance = new PractEFaxNumSearchModel();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {
        // Resets through the static instance, not this. Label, page and isAdvanceSearch are not
        // blanked, but dropping the instance means the next getInstance starts from the field
        // defaults anyway.
        if (instance != null) {
            instance.usersList.clear();
            instance.dateTo = "";
            instance.dateFrom = "";
            instance.dateValue = "";
            instance.faxNumber = "";
            instance.faxStatus = "";

            if (instance.filterStr != null) {
                instance.filterStr.clear();
            }

            instance = null;
        }
        return true;
    }

    /**
     * isService picks the format: true converts dateFrom through DateTimeUtil.getServerDate for
     * the request, false returns the stored text through getValidText for display.
     */
    public String getDateFrom(boolean isService) {
        if (isService) {
            return DateTimeUtil.getServerDate(dateFrom);
        } else {
            return TextUtils.getValidText(dateFrom);
        }
    }

    public String getDateTo(boolean isService) {
        if (isService) {
            return DateTimeUtil.getServerDate(dateTo);
        } else {
            return TextUtils.getValidText(dateTo);
        }
    }

    /**
     * Replaces each Constants.COMMA in the text with a comma and a space, so joined names read
     * with spacing in the users chip.
     */
    private String adjustSpace(String str) {

        return TextUtils.getValidText(str).replace(Constants.COMMA, ", ");
    }

    /**
     * Builds a chip prefix from the key, Constants.COLON and a trailing space.
     */
    private String getFilterStr(String key) {

        return (TextUtils.getValidText(key) + Constants.COLON + " ");
    }

    public String getPage() {
        return (page + "");
    }

    /**
     * Rebuilds the chips from scratch in a fixed order: label, users, date, from number, status.
     * The date chip is added unconditionally, because getDateStr always returns a string, so the
     * list holds at least one entry after this call. The users chip joins names with the key
     * separator, spaces the commas and capitalizes the first letter.
     */
    public void setFilterStr() {

        filterStr.clear();
        if (TextUtils.isTextValid(label)) {
            filterStr.add(getFilterStr("Label") + getFaxLabel());
        }
        if (ListUtil.isValidList(usersList)) {
            filterStr.add(getFilterStr("Users") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(usersList, "name"))));
        }
        filterStr.add(getDateStr());
        if (TextUtils.isTextValid(faxNumber)) {
            filterStr.add(getFilterStr("From Number") + faxNumber);
        }
        if (TextUtils.isTextValid(faxStatus)) {
            filterStr.add(getFilterStr("Status") + faxStatus);
        }
    }

    /**
     * Chooses the date chip by priority: both range ends, then only dateFrom, then only dateTo,
     * then the preset dateValue. For example, dateFrom set with dateTo empty gives the "From"
     * heading followed by dateFrom. With nothing set, it returns just the "Date" heading with no
     * colon prefix.
     */
    private String getDateStr() {

        if (TextUtils.isTextValid(dateFrom) && TextUtils.isTextValid(dateTo)) {
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "Date"))
                    + TextUtils.getValidText(dateFrom) + " to "
                    + TextUtils.getValidText(dateTo);
        } else if (TextUtils.isTextValid(dateFrom)) {
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "From"))
                    + TextUtils.getValidText(dateFrom);
        } else if (TextUtils.isTextValid(dateTo)) {
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "To"))
                    + TextUtils.getValidText(dateTo);
        } else if (TextUtils.isTextValid(dateValue)) {
            return getFilterStr(TextUtils.getSpacedString(Constants.SENT, "Date"))
                    + dateValue;
        }

        return (TextUtils.getSpacedString(Constants.SENT, "Date"));
    }

    public String getFaxNumber() {

        return TextUtils.getValidText(faxNumber);
    }

    /**
     * Returns an empty string instead of an invalid label.
     */
    public String getFaxLabel() {
        if (TextUtils.isTextValid(label)) {
            return label;
        }
        return "";
    }

    /**
     * Joins the selected users' ids for the request, or returns an empty string when none are
     * selected. setFilterStr shows names instead of ids.
     */
    public String getUsers() {

        if (ListUtil.isValidList(usersList)) {
            return (ListUtil.getListByKey(usersList, "id"));
        }
        return "";
    }
}
