/*
 * Keeps one shared list of charge records and offers lookup, display wrapping and removal on it.
 * Methods read getInstance().dataList, so all callers share the same list until clearModel empties
 * it and drops the instance. The next getInstance() then starts with an empty list. The shown code
 * resets it only through clearModel.
 */
package fragments.ESuperBill.model;

import fragments.CCM.goal.CrossItemData;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatAttachChargeDataModel {

    private static PatAttachChargeDataModel instance;

    public PatAttachChargeDataModel() {
    }

    public static PatAttachChargeDataModel getInstance() {
        if (instance == null) {
            instance = new PatAttachChargeDataModel();
        }
        return instance;
    }

    /**
     * Clears the list in place before dropping the instance, so anyone still holding dataList sees
     * it empty.
     */
    public static void clearModel() {
        if (instance != null) {
            instance.dataList.clear();
            instance = null;
        }
    }

    public ArrayList<ESuperBillChargeData> dataList = new ArrayList<>();

    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().dataList);
    }

    /**
     * True when any charge has the same dosDate according to TextUtils.areTwoStringEqual; false
     * for an empty list.
     */
    public boolean isChargeDataExistInList(String dosDate) {
        boolean isExist = false;
        if (isValidData()) {
            for (ESuperBillChargeData chargeData : getInstance().dataList) {
                if (TextUtils.areTwoStringEqual(dosDate, chargeData.dosDate)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Wraps each charge in a CrossItemData, using its toString() as the label and keeping the
     * charge as the data item. An empty list gives an empty result.
     */
    public ArrayList<CrossItemData> getCrossData() {
        ArrayList<CrossItemData> crossItemDataList = new ArrayList<>();
        CrossItemData crossItem;
        for (ESuperBillChargeData model : getInstance().dataList) {
            crossItem = new CrossItemData();
            crossItem.displayItem = model.toString();
            crossItem.dataItem = model;
            crossItemDataList.add(crossItem);
        }
        return crossItemDataList;
    }


    /**
     * Replaces the contents rather than the list object, so existing references to dataList stay
     * current. A null argument throws after the list has already been cleared.
     */
    public void addEncList(ArrayList<ESuperBillChargeData> dataArrayList) {
        getInstance().dataList.clear();
        getInstance().dataList.addAll(dataArrayList);
    }

    /**
     * Removes the first charge with the same billingChargeId. index is incremented before the
     * comparison so it equals the matched position: for ids [A, B, C] and B, index goes 0, then 1,
     * then remove(1) runs. Removal happens after the loop, not during iteration.
     */
    public void removeItem(ESuperBillChargeData ESuperBillChargeData) {
        int index = -1;
        boolean isFound = false;
        if (isValidData()) {
            for (ESuperBillChargeData modal : getInstance().dataList) {
                index++;
                if (TextUtils.areTwoStringEqual(ESuperBillChargeData.billingChargeId, modal.billingChargeId)) {
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                getInstance().dataList.remove(index);
            }
        }
    }

}
