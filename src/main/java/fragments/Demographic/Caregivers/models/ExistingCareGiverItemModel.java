/*
 * Describes one caregiver found by a search, parsed from service JSON, with user types as nested
 * objects. Getters pass fields through TextUtils helpers, and the role checks scan the user-type
 * list for a given title. AddCareGiverDataModel.updateFromExistingCareGiver copies the names,
 * contact details, street, city and state from this model into the form.
 */
package fragments.Demographic.Caregivers.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class ExistingCareGiverItemModel implements Serializable {

  public String id;

  @SerializedName("fname")
  public String firstName;

  @SerializedName("lname")
  public String lastName;

  public String name;

  @SerializedName("DOB")
  public String dob;

  public String email;

  @SerializedName("user_type")
  public ArrayList<ExistingCgUserTypeItemModel> userType = new ArrayList<>();

  public String city;
  public String street;
  public String state;
  public String phone;

  /**
   * transient, so Java serialization skips it and it comes back false; it only tracks selection in
   * a list.
   */
  transient public boolean checked;

  public String getName() {
    return TextUtils.getValidText(name);
  }

  public String getEmail() {
    return TextUtils.getValidText(email);
  }

  public String getAge() {
    // The date of birth is read with the pattern yyyy-MM-dd, and the age text comes from
    // DateTimeUtil.getAgeFromDob.
    return DateTimeUtil.getAgeFromDob(TextUtils.getValidText(dob),
        "yyyy-MM-dd");
  }

  public boolean isProvider() {
    return checkUserTypeWithSlug("provider");
  }

  /**
   * Compares each user type's title with the slug using TextUtils.areTwoStrEqIgnore and stops at
   * the first match; a list that ListUtil rejects gives false. A person can hold several user
   * types, so more than one of isPatient, isProvider and isCaregiver can be true.
   */
  private boolean checkUserTypeWithSlug(final String slug) {
    if (ListUtil.isValidList(userType)) {
      for (final ExistingCgUserTypeItemModel item : userType) {
        if (TextUtils.areTwoStrEqIgnore(item.getTitle(), slug)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isPatient() {
    return checkUserTypeWithSlug("patient");
  }

  public boolean isCaregiver() {
    return checkUserTypeWithSlug("Caregiver");
  }

  public String getCity() {
    return TextUtils.getValidText(city);
  }

  public String getState() {
    return TextUtils.getValidText(state);
  }

  public String getStreet() {
    return TextUtils.getValidText(street);
  }

  public String getPhoneDisplay() {
    // Display form of the phone from PhoneNumberMaskUtil.getMaskedText10Digit; getPhone returns
    // the unmasked text that is copied into the form.
    return PhoneNumberMaskUtil.getMaskedText10Digit(TextUtils.getValidText(phone));
  }

  public String getPhone() {
    return TextUtils.getValidText(phone);
  }

  /**
   * Fname and lname come from the service as separate fields
   */

  public String getFirstName() {
    return TextUtils.getValidText(firstName);
  }

  public String getLastName() {
    return TextUtils.getValidText(lastName);
  }

  /**
   * A non-static inner class, so instances need an enclosing ExistingCareGiverItemModel.
   */
  public class ExistingCgUserTypeItemModel implements Serializable {

    public String id;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("jid")
    public String jid;

    public String title;

    @SerializedName("user_type")
    public String userType;

    @SerializedName("user_subtype")
    public String userSubtype;

    @SerializedName("created_by")
    public String createdBy;
    public String created;

    @SerializedName("updated_by")
    public String updatedBy;
    public String updated;

    @SerializedName("qb_password_hash")
    public String qbPasswordHash;

    public String getTitle() {
      return TextUtils.getValidText(title);
    }
  }
}
