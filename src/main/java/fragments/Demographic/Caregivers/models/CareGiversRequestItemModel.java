/*
 * Carries one caregiver request record parsed from service JSON, with SerializedName mapping
 * snake_case keys onto fields. Getters pass the raw strings through TextUtils helpers before
 * display, and getPatientName chooses between two name fields.
 */
package fragments.Demographic.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class CareGiversRequestItemModel implements Serializable {

 public String id;
  public String pid;

  @SerializedName("practice_id")
  public String practiceId;

  @SerializedName("user_id")
  public String userId;

  @SerializedName("user_name")
  public String userName;

  public String email;

  @SerializedName("access_right")
  public String accessRight;

  public String relation;
  public String status;
  public String approved;

  @SerializedName("is_deleted")
  public String isDeleted;
  public String street;
  public String city;
  public String state;
  public String phone;

  @SerializedName("created_by")
  public String createdBy;

  @SerializedName("patient_name")
  public String patientName;

  @SerializedName("updated_by")
  public String updatedBy;

  @SerializedName("updated")
  public String updated;

  @SerializedName("created")
  public String created;

  @SerializedName("created_by_name")
  public String createdByName;

  @SerializedName("reject_reason")
  public String rejectReason;

  @SerializedName("full_name")
  public String patFullName;

  /**
   * Prefers full_name when TextUtils.isTextValid accepts it, and otherwise falls back to
   * patient_name.
   */
  public String getPatientName() {
    return TextUtils.isTextValid(patFullName) ? patFullName : TextUtils.getValidText(patientName);
  }

  /**
   * Reads the user_name key, not a combination of other name fields.
   */
  public String getFullName() {
    return TextUtils.getValidText(userName);
  }

  public String getEmail() {
    return TextUtils.getValidText(email);
  }

  public String getRelation() {
    return TextUtils.getValidText(relation);
  }

  public String getStatus() {
    // Formats the status with TextUtils.getFormatText, then capitalises its first letter.
    return TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(status));
  }

  /**
   * The address shown is the street field.
   */
  public String getAddress() {
    return TextUtils.getValidText(street);
  }

  public String getCity() {
    return TextUtils.getValidText(city);
  }

  public String getState() {
    return TextUtils.getValidText(state);
  }

  public String getPhone() {
    return TextUtils.getValidText(phone);
  }

  public String getCreated() {
    return TextUtils.getValidText(created);
  }
}
