/*
 * Records in a single shared instance whether an encounter form or its listing has changed. It
 * also collects ids added while editing, so they can be appended to an existing comma-separated id
 * string. isChange combines the two change flags, and setNewId keeps newIds free of duplicates.
 * getAppendIds merges EncounterUtil.newMedId and the collected ids into the old ids, but only in
 * bulk mode. resetDefault clears all of this, including the static EncounterUtil.newMedId.
 */
package fragments.encounter.providerNote;

import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class EncOpenForm {

    private boolean listingChange = false, formChange = false, isOldAdded = false;
    private ArrayList<String> newIds = new ArrayList<>();
    private static EncOpenForm instance = new EncOpenForm();


    private EncOpenForm() {
    }

    public boolean isOldAdded() {
        return isOldAdded;
    }

    public void setOldAdded(boolean oldAdded) {
        isOldAdded = oldAdded;
    }

    public static EncOpenForm getInstance() {
        return instance;
    }

    /**
     * Returns newId when id fails TextUtils.isTextValid, and id otherwise.
     */
    public static String getId(String id, String newId) {
        return !TextUtils.isTextValid(id) ? newId : id;
    }

    void resetDefault() {
        listingChange = false;
        formChange = false;
        isOldAdded = false;
        // The list is replaced rather than cleared, so a reference obtained earlier keeps the old
        // ids.
        newIds = new ArrayList<>();
        EncounterUtil.newMedId = "";
    }

    public boolean isChange() {
        return getInstance().formChange || getInstance().listingChange;
    }

    public void updateList(boolean isChange) {
        getInstance().listingChange = isChange;
    }

    public void updateForm(boolean isChange) {
        getInstance().formChange = isChange;
    }

    /**
     * Adds when isAdd is true and the id is absent, and removes when isAdd is false and the id is
     * present. Repeating an add or a removal does nothing.
     */
    public void setNewId(String newId, boolean isAdd) {

        if (!isAdd && newIds.contains(newId)) {
            newIds.remove(newId);

        } else if (isAdd && !newIds.contains(newId)) {
            newIds.add(newId);
        }
    }

    public boolean isValidNewIds() {
        return ListUtil.isValidList(newIds);
    }

    private String getNewIds() {
        return android.text.TextUtils.join(Constants.COMMA, newIds);
    }

    /**
     * With isBulkbool false, oldIds is returned unchanged. Otherwise newMedId is appended first,
     * then the comma-joined newIds when that list is valid.
     */
    public String getAppendIds(boolean isBulkbool, String oldIds) {

        if (isBulkbool) {

            oldIds = Util.appendNewIds(oldIds, EncounterUtil.newMedId);

            if (getInstance().isValidNewIds()) {
                oldIds = Util.appendNewIds(oldIds, getInstance().getNewIds());
            }
        }
        return oldIds;
    }
}
