/*
 * Represents one caregiver linked to a patient, parsed from service JSON into mostly private
 * fields, with access rights as nested access items. Getters differ: most go through
 * TextUtils.getValidText, but getFname, getLname, getStreet and getPhone return the raw value,
 * which may be null. AddCareGiverDataModel.updateModelFromEdit copies from this model to prefill
 * the edit form.
 */
package fragments.Demographic.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatCareGiversItemModel implements Serializable {

  private String id;

  @SerializedName("practice_id")
  private String practiceId;

  @SerializedName("user_id")
  public String userId;

  private String user;

  private String fname;
  private String lname;

  private String pid;

  private String email;

  private String relation;

  private String status;

  @SerializedName("is_deleted")
  private String isDeleted;

  private String street;

  private String city;

  private String state;

  private String phone;

  @SerializedName("created_by")
  private String createdBy;

  @SerializedName("updated_by")
  private String updatedBy;

  private String updated;

  private String created;

  @SerializedName("reject_reason")
  private String rejectReason;

  @SerializedName("patient_user_id")
  private String patientUserId;

  private String patient;

  @SerializedName("access_right")
  private ArrayList<CareGiverAccessListModel.CareGiverAccessItem> accessRights;

  public String getId() {
    // String concatenation means a null id comes back as the text "null" rather than null.
    return "" + id;
  }

  public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> getAccessRights() {
    // Returns the stored list itself when ListUtil accepts it, so a caller that changes it changes
    // this model. Otherwise it returns a fresh empty list that is not stored.
    if (ListUtil.isValidList(accessRights)) {
      return accessRights;
    }
    return new ArrayList<>();
  }

  public String getFullName() {
    // The full name comes from the user field, not from fname and lname.
    return TextUtils.getValidText(user);
  }

  public String getEmail() {
    return TextUtils.getValidText(email);
  }

  public String getRelation() {
    return TextUtils.getValidText(relation);
  }

  public String getStatus() {
    // Same formatting as the request model: format the status, then capitalise its first letter.
    return TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(status));
  }

  public String getAddress() {
    return TextUtils.getValidText(street);
  }

  public String getCity() {
    return TextUtils.getValidText(city);
  }

  public String getState() {
    return TextUtils.getValidText(state);
  }

  public String getFname() {
    return fname;
  }

  public String getLname() {
    return lname;
  }

  public String getStreet() {
    return street;
  }

  public String getPhone() {
    return phone;
  }

  public String getCreated() {
    return TextUtils.getValidText(created);
  }

  public String getPid() {
    return TextUtils.getValidText(pid);
  }
}
