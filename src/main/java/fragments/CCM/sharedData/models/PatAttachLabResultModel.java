/*
 * Holds one shared list of lab orders picked for attaching, created by getInstance and discarded
 * by clearModel, which also empties the list. Every instance method reads and writes
 * getInstance().dataList rather than its own, so calling them on any object acts on the same
 * shared data.
 */
package fragments.CCM.sharedData.models;

import fragments.CCM.goal.CrossItemData;

import java.util.ArrayList;

import models.Labs.LabOrder;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatAttachLabResultModel {
  private static PatAttachLabResultModel _obj;
  public ArrayList<LabOrder> dataList = new ArrayList<>();

  public static PatAttachLabResultModel getInstance() {
    if (_obj == null) {
      _obj = new PatAttachLabResultModel();
    }
    return _obj;
  }

  public static void clearModel() {
    if (_obj != null) {
      _obj.dataList.clear();
      _obj = null;
    }
  }

  public boolean isValidData() {
    return ListUtil.isValidList(getInstance().dataList);
  }

  /**
   * Compares by id, unlike removeItem, which compares by code, and returns false at once when the
   * list fails isValidData.
   */
  public boolean isLabResultExistInList(String id) {
    if (isValidData()) {
      for (LabOrder tempObj : getInstance().dataList) {
        if (TextUtils.areTwoStringEqual(id, tempObj.id)) {
          return true;
        }
      }
    }
    return false;
  }

  public ArrayList<CrossItemData> getCrossData() {
    ArrayList<CrossItemData> crossData = new ArrayList<>();
    for (LabOrder tempObj : getInstance().dataList) {

      CrossItemData item = new CrossItemData();
      item.displayItem = tempObj.toString();
      item.dataItem = tempObj;
      crossData.add(item);
    }
    return crossData;
  }

  /**
   * Replaces the whole list with the given orders; a null argument makes addAll throw after the
   * list has already been cleared.
   */
  public void addLabOrderList(ArrayList<LabOrder> labOrders) {
    getInstance().dataList.clear();
    getInstance().dataList.addAll(labOrders);
  }

  /**
   * Removes only the first order whose code matches; for example, codes [A, B, B] with B remove
   * index 1 and leave [A, B].
   */
  public void removeItem(LabOrder removeData) {
    if (isValidData()) {
      int foundPos = -1;
      int index = -1;
      for (LabOrder item : getInstance().dataList) {
        index++;
        if (TextUtils.areTwoStringEqual(removeData.code, item.code)) {
          foundPos = index;
          break;
        }
      }
      if (foundPos != -1) {
        getInstance().dataList.remove(foundPos);
      }
    }
  }
}
