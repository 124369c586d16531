/*
 * Keeps the last caregiver search result in a lazily created singleton. setList installs a parsed
 * response, and onClearData, called through the clear-all listener, drops it. getData and
 * isValidData always go through the singleton, not the object they are called on.
 */
package fragments.Demographic.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ExistingCareGiverListModel implements Serializable, ClearAllModelsListener {
  private static ExistingCareGiverListModel _instance;
  public Response response = new Response();

  public static ExistingCareGiverListModel getInstance() {
    if (_instance == null) {
      _instance = new ExistingCareGiverListModel();
    }
    return _instance;
  }

  @Override
  public boolean onClearData() {
    _instance = null;
    return true;
  }

  public void setList(ExistingCareGiverListModel _obj) {
    _instance = _obj;
  }

  public ArrayList<ExistingCareGiverItemModel> getData() {
    if (getInstance().isValidData()) {
      // Returns the live list, so changes made by the caller affect the stored result.
      return getInstance().response.accessList;
    }
    return new ArrayList<>();
  }

  /**
   * Returns the item at index 0 when the list is valid, otherwise null.
   */
  public ExistingCareGiverItemModel getFirstProvider() {
    if (isValidData()) {
      return getInstance().response.accessList.get(0);
    }

    return null;
  }

  public boolean isValidData() {
    if (ListUtil.isValidList(getInstance().response.accessList)) {
      return true;
    }
    return false;
  }

  public class Response {
    public String code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public ArrayList<ExistingCareGiverItemModel> accessList;

  }
}
