/*
 * Records how a piece of shared data went out: who shared it, when and by which channel, read by
 * Gson from snake_case keys.
 */
package fragments.CCM.sharedData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShDataShareInformationModel implements Serializable, Cloneable {
  @SerializedName("shared_by")
  public String sharedBy;

  @SerializedName("share_at")
  public String shareAt;

  @SerializedName("share_via")
  public String shareVia;

  /**
   * The three String fields are copied by reference.
   */
  @Override
  public ShDataShareInformationModel clone() {
    try {
      return (ShDataShareInformationModel) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
