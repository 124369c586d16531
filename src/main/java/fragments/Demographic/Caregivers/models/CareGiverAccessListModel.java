/*
 * Holds the access-rights catalogue in a lazily created singleton: a response with a code, a
 * message and a list of titled groups, each holding options with an allowed flag. setList installs
 * a parsed response, and getData reads it back, returning an empty list rather than null. Items
 * and options can be cloned, so a form can tick options without changing the catalogue.
 */
package fragments.Demographic.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * This model class is used to store the different options of access rights of caregiver and
 * it's items
 */
public class CareGiverAccessListModel {

  private static CareGiverAccessListModel _instance;

  public CareGiverAccessListModel.Response response = new CareGiverAccessListModel.Response();

  public static CareGiverAccessListModel getInstance() {
    if (_instance == null) {
      _instance = new CareGiverAccessListModel();
    }
    return _instance;
  }

  /**
   * Replaces the shared instance, whatever instance this is called on; passing null makes the next
   * getInstance create an empty model.
   */
  public void setList(CareGiverAccessListModel _obj) {
    _instance = _obj;
  }

  /**
   * Always reads the singleton, not this, and hands back the live list, so changes made by the
   * caller also change the stored catalogue.
   */
  public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> getData() {
    if (getInstance().isValidData()) {
      return getInstance().response.accessList;
    }
    return new ArrayList<CareGiverAccessListModel.CareGiverAccessItem>();
  }

  public boolean isValidData() {
    return getInstance().response.accessList != null && !getInstance().response.accessList.isEmpty();
  }

// Inner class

  public class Response {
    public String code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public ArrayList<CareGiverAccessItem> accessList;
  }

  /**
   * A non-static inner class, so each item keeps a reference to an enclosing model instance, and
   * clones share that reference.
   */
  public class CareGiverAccessItem implements Cloneable, Serializable {

    public String title;

    @SerializedName("list")
    public ArrayList<CareGiverAccessOption> optionList;

    public String getTitle() {
      return TextUtils.getValidText(title);
    }

    /**
     * True as soon as one option has allowed equal to 1; any other value, including 0, counts as
     * unchecked.
     */
    public boolean isAnyItemChecked() {
      if (ListUtil.isValidList(optionList)) {
        for (final CareGiverAccessOption accessOption : optionList) {
          if (accessOption.allowed == 1) {
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public CareGiverAccessItem clone() {
      CareGiverAccessItem clonedObj = null;
      try {
        clonedObj = (CareGiverAccessItem) super.clone();
        clonedObj.optionList = new ArrayList<>();
        if (ListUtil.isValidList(this.optionList)) {
          CareGiverAccessOption cl;
          for (CareGiverAccessOption op : this.optionList) {
            cl = op.clone();
            clonedObj.optionList.add(cl);
          }
        }
      }
      catch (CloneNotSupportedException cloneException) {
        Logger.logException(cloneException);
      }
      return clonedObj;
    }
  }

  public class CareGiverAccessOption implements Serializable, Cloneable {

    /**
     * isAnyItemChecked treats only the value 1 as granted.
     */
    public int allowed;
    public String function;
    private String title;

    public String getTitle() {
      return TextUtils.makeFirstLetterCapitalFull(title);
    }

    @Override
    public CareGiverAccessOption clone() {
      CareGiverAccessOption taskItem = null;
      try {
        taskItem = (CareGiverAccessOption) super.clone();
      }
      catch (CloneNotSupportedException cloneException) {
        Logger.logException(cloneException);
      }
      return taskItem;
    }
  }
}
