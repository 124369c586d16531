/*
 * Holds the form state for adding or editing one caregiver in a lazily created singleton. That
 * state covers the name, contact and address strings, a state and a relationship, the
 * access-rights checklist, and flags saying how the form was filled. The model is filled from a
 * listed caregiver by updateModelFromEdit, from a search result by updateFromExistingCareGiver, or
 * field by field. isAnyDataExist reports whether anything was entered, and getAccessListJson turns
 * the checklist into a JSON array. onClear drops the singleton, so the next getInstance starts
 * from an empty model.
 */
package fragments.Demographic.Caregivers.models;

import fragments.CCM.PlanWizard.models.CCMMetaState;

import java.util.ArrayList;

import org.json.JSONArray;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class AddCareGiverDataModel {

  /**
   * Created eagerly, but onClear sets it to null, after which getInstance recreates it on demand.
   */
  private static AddCareGiverDataModel ourInstance = new AddCareGiverDataModel();
  public String firstName, lastName, email, phone, city, address;
  /**
   * Empty means a new record; isRecordUpdate treats any id that TextUtils.isValidValues accepts as
   * an update of an existing caregiver.
   */
  public String id = "";
  public ArrayList<CareGiverAccessListModel.CareGiverAccessItem>
      accessList = new ArrayList<>();
  public CCMMetaState state;
  public String relationship;

  public boolean isFromEdit, isFromExistingFrag;
  public ExistingCareGiverItemModel searchedCareGiver;

  private AddCareGiverDataModel() {
  }

  public static AddCareGiverDataModel getInstance() {
    if (ourInstance == null) {
      ourInstance = new AddCareGiverDataModel();
    }
    return ourInstance;
  }

  /**
   * Clears the shared instance, not necessarily this object; a caller still holding the old
   * reference keeps its other field values, while its accessList becomes null.
   */
  public void onClear() {
    if (ourInstance != null) {
      ourInstance.accessList = null;
      ourInstance = null;
    }
  }

  /**
   * Writes to the singleton, not to this, replacing its list with a clone of each item, so ticking
   * options in the form does not change the source list. An input that ListUtil rejects leaves the
   * current list untouched.
   */
  public void setAccessList(ArrayList<CareGiverAccessListModel.CareGiverAccessItem> data) {
    if (ListUtil.isValidList(data)) {
      CareGiverAccessListModel.CareGiverAccessItem item;
      getInstance().accessList = new ArrayList<>();
      for (CareGiverAccessListModel.CareGiverAccessItem it : data) {
        item = it.clone();
        getInstance().accessList.add(item);
      }
    }
  }

  public boolean isValidAccessList() {
    return ListUtil.isValidList(getInstance().accessList);
  }

  /**
   * True once any text field passes TextUtils.isAnyValidValues, a state or relationship is set, or
   * any access option has allowed equal to 1.
   */
  public boolean isAnyDataExist() {
    return TextUtils.isAnyValidValues(firstName, lastName, email, phone, city, address) ||
        state != null || relationship != null || accessListChanged();
  }

  /**
   * Reads this object's list, while setAccessList writes the singleton's; they agree when called
   * on getInstance(). Example: two items whose options all have allowed 0 give false, and one
   * option with allowed 1 gives true.
   */
  private boolean accessListChanged() {
    if (ListUtil.isValidList(accessList)) {
      for (final CareGiverAccessListModel.CareGiverAccessItem item : accessList) {
        if (item.isAnyItemChecked()) {
          return true;
        }
      }
    }
    return false;
  }

  public String getFirstName() {
    return TextUtils.getValidText(firstName);
  }

  public String getLastName() {
    return TextUtils.getValidText(lastName);
  }

  public String getEmail() {
    return TextUtils.getValidText(email);
  }

  public String getPhone() {
    return TextUtils.getValidText(phone);
  }

  public String getAddress() {
    return TextUtils.getValidText(address);
  }

  public String getCity() {
    return TextUtils.getValidText(city);
  }

  public String getRelationTitle() {
    // relationship is already a String, so toString returns the same text; null maps to "".
    return relationship != null ? relationship.toString() : "";
  }

  public String getStateTitle() {
    return state != null ? state.toString() : "";
  }

  /**
   * Returns an empty array rather than null, both when the list is invalid and when conversion
   * throws, so callers always get an array.
   */
  public JSONArray getAccessListJson() {
    if (isValidAccessList()) {
      try {
        return Util.getJsonArrayForList(accessList);
      }
      catch (Exception e) {
        Logger.logException(e);
      }
    }

    return new JSONArray();
  }

  /**
   * Update the current model info with the row click model to set the info for caregiver edit info
   */
  public void updateModelFromEdit(final PatCareGiversItemModel sourceModel) {
    if (sourceModel == null) {
      return;
    }

    final AddCareGiverDataModel targetModel = this;
    targetModel.firstName = sourceModel.getFname();
    targetModel.lastName = sourceModel.getLname();
    targetModel.email = sourceModel.getEmail();
    targetModel.phone = sourceModel.getPhone();
    targetModel.address = sourceModel.getAddress();
    targetModel.city = sourceModel.getCity();

    // Shares the row's list instead of cloning it, because getAccessRights returns the stored list
    // when it is valid; ticking options in the form then also changes the row's access rights.
    targetModel.accessList = sourceModel.getAccessRights();
    targetModel.relationship = sourceModel.getRelation();
    // The state text is passed as both constructor arguments of CCMMetaState.
    targetModel.state = new CCMMetaState(sourceModel.getState(), sourceModel.getState());
    targetModel.id = sourceModel.getId();

    // Marks the model as filled from an existing row; isFromExistingFrag keeps whatever value it
    // had.
    targetModel.isFromEdit = true;
  }

  public boolean isRecordUpdate() {
    return TextUtils.isValidValues(id);
  }

  /**
   * With a null search result, every text field becomes "" and state becomes null, which wipes
   * values from an earlier fill. Relationship, accessList and id are left unchanged, and
   * isFromExistingFrag takes the passed flag in either case.
   */
  public void updateFromExistingCareGiver(final ExistingCareGiverItemModel existingCareGiverModel,
      final boolean isCareGiverExisting) {
    final AddCareGiverDataModel targetModel = this;
    targetModel.firstName = existingCareGiverModel == null ? "" : existingCareGiverModel
        .getFirstName();
    targetModel.lastName = existingCareGiverModel == null ? "" : existingCareGiverModel
        .getLastName();
    targetModel.email = existingCareGiverModel == null ? "" : existingCareGiverModel.getEmail();
    targetModel.phone = existingCareGiverModel == null ? "" : existingCareGiverModel.getPhone();
    targetModel.address = existingCareGiverModel == null ? "" : existingCareGiverModel
        .getStreet();
    targetModel.city = existingCareGiverModel == null ? "" : existingCareGiverModel.getCity();
    targetModel.state = existingCareGiverModel == null ? null : new CCMMetaState(
        existingCareGiverModel.getState(), existingCareGiverModel.getState());

    targetModel.searchedCareGiver = existingCareGiverModel;
    targetModel.isFromExistingFrag = isCareGiverExisting;
  }

}
