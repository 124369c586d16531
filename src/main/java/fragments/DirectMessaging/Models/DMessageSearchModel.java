/*
 * Keeps the current message search criteria in one lazily built shared instance: either a basic
 * keyword, or advanced fields such as sender and recipient lists, folder, subject, dates and flag
 * filters. The service reads it to build a search query string, turning the address lists into
 * comma-separated text through DMessageUtil and the folder into a query value. clearAdvData resets
 * only the advanced fields and leaves keyword, isBasic, isSearchEnable and page as they were.
 */
package fragments.DirectMessaging.Models;

import fragments.DirectMessaging.Utils.DMessageUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DMessageSearchModel implements ClearAllModelsListener {
    private static DMessageSearchModel instance;

    public ArrayList<AddressBookModel> fromList;
    public ArrayList<AddressBookModel> toList;
    public String keyword;
    public String advKeyword;
    public String folder;
    public String subject;
    public String fromDate;
    public String toDate;
    public boolean isAttachment;
    public boolean isLinked;
    public boolean isUnlinked;
    public boolean isFlagged;
    public boolean isBasic;
    public boolean isSearchEnable;
    public int page;

    /**
     * Private, so getInstance is the only way to get one; strings start empty rather than null,
     * basic mode is on, search is off and page is 1.
     */
    private DMessageSearchModel() {
        fromList = new ArrayList<>();
        toList = new ArrayList<>();

        fromDate = "";
        toDate = "";
        keyword = "";
        advKeyword = "";
        folder = "";
        subject = "";
        isBasic = true;
        isSearchEnable = false;
        page = 1;
    }

    public static DMessageSearchModel getInstance() {
        if (instance == null)
            instance = new DMessageSearchModel();
        return instance;
    }

    @Override
    public boolean onClearData() {

        // Clears the address lists before dropping the instance, so code still holding the old
        // reference sees empty lists.
        if (instance != null) {
            instance.fromList.clear();
            instance.toList.clear();
            instance = null;
        }
        return true;
    }

    public String getFromList() {
        return DMessageUtil.getComaSepEmailsFList(getInstance().fromList);
    }

    public String getToList() {
        return DMessageUtil.getComaSepEmailsFList(getInstance().toList);
    }

    public boolean isValidFromList() {
        return ListUtil.isValidList(getInstance().fromList);
    }

    public boolean isValidToList() {
        return ListUtil.isValidList(getInstance().toList);
    }

    /**
     * Acts on the static instance rather than this, and does nothing when no instance exists yet.
     */
    public void clearAdvData() {

        if (instance != null) {
            instance.fromList.clear();
            instance.toList.clear();

            instance.subject = "";
            instance.advKeyword = "";
            instance.folder = "";
            instance.fromDate = "";
            instance.toDate = "";
            instance.isFlagged = false;
            instance.isAttachment = false;
            instance.isLinked = false;
            instance.isUnlinked = false;
        }
    }

    /**
     * Display label: an empty folder or "all" in any case both show "All Folders"; any other
     * folder is returned as stored.
     */
    public String getFolder() {
        return TextUtils.isTextValid(folder) && !folder.equalsIgnoreCase("all") ? folder : "All Folders";
    }

    /**
     * Query value for search_in: "Summary of Care" in any case becomes "soc", and any other folder
     * is lower-cased, e.g. "Inbox" to "inbox"; an empty folder yields "All Folders", and unlike
     * getFolder an "all" folder stays "all".
     */
    public String getFolderStr() {
        if (TextUtils.isTextValid(folder)) {
            if (folder.equalsIgnoreCase("Summary of Care"))
                return "soc";
            else
                return folder.toLowerCase();
        } else
            return "All Folders";
    }
}
