/*
 * Singleton list of encounters attached to an outgoing fax. It adds them to the JSON request
 * parameters under "encounters" and builds the display rows for the selection UI. clearModel also
 * clears the referral attachment model, so one call resets both.
 */
package fragments.Fax.models;

import fragments.CCM.goal.CrossItemData;
import fragments.encounter.models.EncounterData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class PatAttachEncModel {
    private static PatAttachEncModel instance;

    public ArrayList<EncounterData> dataList = new ArrayList<>();

    public static PatAttachEncModel getInstance() {
        if (instance == null)
            instance = new PatAttachEncModel();
        return instance;
    }

    /**
     * Clear model
     */
    public static void clearModel() {
        if (instance != null) {
            instance.dataList.clear();
            instance = null;
        }

        PatAttachReferralModel.clearModel();
    }

    /**
     * Parameter setup
     * @param mFaxParams
     */
    public static void putEncParams(final JSONObject mFaxParams) {
        if (getInstance().isValidData()) {
            try {
                mFaxParams.put("encounters", ListUtil.getListByKey(getInstance().dataList, "encounter"));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().dataList);
    }

    /**
     * Matches on the encounter field with areTwoStringEqual, and it is false for an empty list.
     */
    public boolean isEncExistInList(final String encVal) {
        if (isValidData()) {
            for (final EncounterData encData : getInstance().dataList) {
                if (TextUtils.areTwoStringEqual(encVal, encData.encounter))
                    return true;
            }

        }
        return false;
    }

    /**
     * Each row's label is the encounter date, reformatted from the "yyyy-MM-dd HH:mm:ss" pattern
     * to "MM/dd/yyyy h:mm a", then a space and the encounter type title. The row keeps the
     * EncounterData itself as its data item. With no data it returns an empty list.
     */
    public ArrayList<CrossItemData> getCrossData() {
        if (isValidData()) {
            final ArrayList<CrossItemData> crossItemDataArrayList = new ArrayList<>(getInstance().dataList.size());

            for (final EncounterData encData : getInstance().dataList) {
                CrossItemData crossItemData = new CrossItemData();
                crossItemData.displayItem = Util.getFormattedDate(
                        "yyyy-MM-dd HH:mm:ss",
                        "MM/dd/yyyy h:mm a", encData.date);
                crossItemData.displayItem += " " + encData.encounterTypeTitle;
                crossItemData.dataItem = encData;
                crossItemDataArrayList.add(crossItemData);
            }

            return crossItemDataArrayList;
        }

        return new ArrayList<>(0);
    }

    /**
     * Replaces the current selection rather than adding to it.
     */
    public void addEncList(final ArrayList<EncounterData> encounterDataList) {
        getInstance().dataList.clear();
        getInstance().dataList.addAll(encounterDataList);
    }

    /**
     * Removes only the first entry whose encounter matches, by its index. With encounters A, B, C
     * and target B, count ends at 1 and index 1 is removed. Nothing happens when there is no
     * match.
     */
    public void removeItem(final EncounterData encounterData) {
        if (isValidData()) {
            int count = -1;
            boolean found = false;
            for (final EncounterData encData : getInstance().dataList) {
                ++count;
                if (TextUtils.areTwoStringEqual(encounterData.encounter, encData.encounter)) {
                    found = true;
                    break;
                }
            }

            if (found && count != -1) {
                getInstance().dataList.remove(count);
            }
        }

    }

}
