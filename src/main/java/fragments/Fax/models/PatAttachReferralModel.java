/*
 * Singleton list of referrals attached to an outgoing fax, with the same clear, put-params,
 * lookup, display and remove pattern as the encounter model. Referrals are matched by id, and each
 * display row is the formatted referral date followed by the reason.
 */
package fragments.Fax.models;

import fragments.CCM.goal.CrossItemData;
import fragments.Referral.model.ReferralsObject;

import java.util.ArrayList;
import java.util.HashMap;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatAttachReferralModel {
    private static PatAttachReferralModel instance;

    public ArrayList<ReferralsObject> dataList = new ArrayList<>();

    public static PatAttachReferralModel getInstance() {
        if (instance == null)
            instance = new PatAttachReferralModel();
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
    }

    /**
     * Parameter setup
     * @param mFaxParams
     */
    public static void putEncParams(final HashMap<String, String> mFaxParams) {
        if (getInstance().isValidData()) {
            mFaxParams.put("encounters", ListUtil.getListByKey(getInstance().dataList, "encounter"));
        }
    }

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().dataList);
    }

    public boolean isRefExistInList(final String refId) {
        if (isValidData()) {
            for (final ReferralsObject encData : getInstance().dataList) {
                if (TextUtils.areTwoStringEqual(refId, encData.id))
                    return true;
            }

        }
        return false;
    }

    /**
     * Formats refToDate with DateTimeUtil.getDisplayTimeSSAMPM, appends a space and the reason,
     * and keeps the ReferralsObject as the row's data. An empty list gives no rows.
     */
    public ArrayList<CrossItemData> getCrossData() {
        if (isValidData()) {
            final ArrayList<CrossItemData> crossItemDataArrayList = new ArrayList<>(getInstance().dataList.size());
            for (final ReferralsObject refData : getInstance().dataList) {
                CrossItemData crossItemData = new CrossItemData();
                crossItemData.displayItem = DateTimeUtil.getDisplayTimeSSAMPM(refData.refToDate);
                crossItemData.displayItem += " " + refData.reason;
                crossItemData.dataItem = refData;
                crossItemDataArrayList.add(crossItemData);
            }

            return crossItemDataArrayList;
        }

        return new ArrayList<>(0);
    }

    /**
     * Clears first, so the given list becomes the whole selection.
     */
    public void addEncList(final ArrayList<ReferralsObject> refDataList) {
        getInstance().dataList.clear();
        getInstance().dataList.addAll(refDataList);
    }

    /**
     * Matches by id and removes only the first hit: for ids 7, 9, 9 and target 9, index 1 is
     * removed and the second 9 stays.
     */
    public void removeItem(final ReferralsObject encounterData) {
        if (isValidData()) {
            int count = -1;
            boolean found = false;
            for (final ReferralsObject encData : getInstance().dataList) {
                ++count;
                if (TextUtils.areTwoStringEqual(encounterData.id, encData.id)) {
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
