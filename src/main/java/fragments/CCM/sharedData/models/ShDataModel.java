/*
 * Pairs a share-data transaction with whoever shared it, read by Gson from the
 * ShareDataTransaction and SharedBy keys.
 */
package fragments.CCM.sharedData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShDataModel implements Serializable, Cloneable {

  @SerializedName("ShareDataTransaction")
  public ShDataTransactionModel shDataTransactionModel;

  @SerializedName("SharedBy")
  public SharedByModel sharedByModel;

  /**
   * This is a shallow copy, so both nested models stay shared with the original.
   */
  @Override
  public ShDataModel clone() {
    try {
      return (ShDataModel) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
