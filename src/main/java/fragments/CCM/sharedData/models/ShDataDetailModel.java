/*
 * Describes one detail entry of a share-data transaction: its type, title, content, order, range,
 * file size, page count, MIME type and encounter data, with Gson mapping three of these fields
 * from snake_case keys.
 */
package fragments.CCM.sharedData.models;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.models.EncounterData;

import java.io.Serializable;

public class ShDataDetailModel implements Serializable, Cloneable {
  public String type;
  public String title;
  public String content;
  public String order;
  public String rangeValue;
  @SerializedName("file_size")
  public String fileSize;
  @SerializedName("page_count")
  public String pageCount;
  @SerializedName("mime_type")
  public String mimeType;
  public EncounterData encounterData;

  /**
   * This is a shallow copy, so the clone and the original share one EncounterData.
   */
  @Override
  public ShDataDetailModel clone() {
    try {
      return (ShDataDetailModel) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
