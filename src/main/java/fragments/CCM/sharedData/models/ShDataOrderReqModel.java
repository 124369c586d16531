/*
 * Describes one section requested in a share-data order, with its type, title, content, order,
 * range, lab names, MIME type and encounter data carried through Gson.
 */
package fragments.CCM.sharedData.models;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.models.EncounterData;

import java.io.Serializable;

public class ShDataOrderReqModel implements Serializable, Cloneable {
  public String type;
  public String title;
  public String content;
  public String order;
  public String rangeValue;
  public String labNames;
  @SerializedName("mime_type")
  public String mimeType;
  @SerializedName("encounterData")
  public EncounterData encounterData;

  // temporary values, not serialized
  public transient String startDate;
  public transient String endDate;
  public transient String typeDisplayText;
  public transient String number;

  /**
   * This shallow copy also carries the transient fields, since clone copies every field whatever
   * its serialization; encounterData stays shared with the original.
   */
  @Override
  public ShDataOrderReqModel clone() {
    try {
      return (ShDataOrderReqModel) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
