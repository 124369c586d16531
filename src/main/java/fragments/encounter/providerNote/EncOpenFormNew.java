/*
 * Compares the item ids currently checked against the ids that were checked when the form opened,
 * so a caller can tell whether anything changed. getInstance and getInstanceRefusals each return
 * their own object, with separate lists and flag. setOriginalIds seeds both lists with the same
 * ids, and later calls such as setNewId, addBulkIds and updateAllIds change only checkedIds.
 * isChange is true when the form flag is set or the two lists differ according to
 * ListUtil.areTwoArraysEqual.
 */
package fragments.encounter.providerNote;

import fragments.encounter.EncounterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class EncOpenFormNew {

    private EncOpenFormNew() {
    }

    private boolean formChange = false;
    private List<String> originalIds = new ArrayList<>(), checkedIds = new ArrayList<>();
    private static final EncOpenFormNew instance = new EncOpenFormNew();
    private static final EncOpenFormNew instanceRefusals = new EncOpenFormNew();

    public static EncOpenFormNew getInstance() {
        return instance;
    }

    public static EncOpenFormNew getInstanceRefusals() {
        return instanceRefusals;
    }

    public static String getId(String id, String newId) {
        return !TextUtils.isTextValid(id) ? newId : id;
    }

    /**
     * Clears this instance's state and also the static EncounterUtil.newMedId, which
     * EncOpenForm.resetDefault clears too.
     */
    void resetDefault() {
        formChange = false;
        checkedIds = new ArrayList<>();
        originalIds = new ArrayList<>();
        EncounterUtil.newMedId = "";
    }

    public boolean isChange() {
        return formChange || areIdsChanged();
    }

    private boolean areIdsChanged() {
        return !ListUtil.areTwoArraysEqual(originalIds, checkedIds);
    }

    public void updateForm(boolean isChange) {
        formChange = isChange;
    }

    /**
     * Ids that fail TextUtils.isValidValues are ignored, and checkedIds never gains a duplicate
     * through this method.
     */
    public void setNewId(String itemId, boolean isChecked) {

        if (!TextUtils.isValidValues(itemId)) {
            return;
        }

        if (!isChecked && checkedIds.contains(itemId)) {
            checkedIds.remove(itemId);

        } else if (isChecked && !checkedIds.contains(itemId)) {
            checkedIds.add(itemId);
        }
    }

    public boolean isValidNewIds() {
        return ListUtil.isValidList(checkedIds);
    }

    public String getNewIds() {
        return android.text.TextUtils.join(Constants.COMMA, checkedIds);
    }

    /**
     * Copies the array into two separate lists, so later edits to checkedIds leave originalIds as
     * the baseline for areIdsChanged.
     */
    public void setOriginalIds(String[] originalIds) {
        this.originalIds = new ArrayList<>();
        this.checkedIds = new ArrayList<>();
        checkedIds.addAll(Arrays.asList(originalIds));
        this.originalIds.addAll(Arrays.asList(originalIds));
    }

    /**
     * Replaces the checked set. Passing "a,b" with isChecked true gives [a, b]. Passing false or
     * invalid text leaves the set empty. Unlike setNewId, this path does not filter duplicate or
     * invalid parts.
     */
    public void updateAllIds(String ids, boolean isChecked) {
        checkedIds.clear();
        if (isChecked && TextUtils.isTextValid(ids)) {
            checkedIds.addAll(Arrays.asList(ids.split(Constants.COMMA)));
        }
    }

    /**
     * Works only on originalIds and ignores checkedIds. For originals [a, b, c] with "b" deleted,
     * it keeps a and c and joins them through Util.appendStr. It returns an empty string when
     * there are no originals or currDeleted is invalid.
     */
    public String getOriginalIdsExceptDeleted(String currDeleted) {
        String updatedIds = "";

        if (ListUtil.isValidList(originalIds) && TextUtils.isValidValues(currDeleted)) {

            for (String strItem : originalIds) {
                if (!TextUtils.areTwoStringEqual(strItem, currDeleted)) {
                    updatedIds = Util.appendStr(updatedIds) + strItem;
                }
            }
        }
        return updatedIds;
    }

    public boolean isIdExistInOriginal(String objId) {

        if (ListUtil.isValidList(originalIds) && TextUtils.isValidValues(objId)) {
            return originalIds.contains(objId);
        }
        return false;
    }

    /**
     * Each comma-separated part goes through setNewId, so invalid parts and duplicates are
     * skipped.
     */
    public void addBulkIds(String ids, boolean isChecked) {
        if (TextUtils.isValidValues(ids)) {
            for (String id : ids.split(Constants.COMMA)) {
                setNewId(id, isChecked);
            }
        }
    }

    /**
     * The form is flagged as changed only when the id was among the originals. The id is checked
     * in every case.
     */
    public void updateEditForm(String encItemId) {
        if (isIdExistInOriginal(encItemId)) {
            updateForm(true);
        }
        setNewId(encItemId, true);
    }
}
