/*
 * Carries one share-data transaction record as Gson reads it: the id, timestamps, practice id,
 * pid, creator and updater, status, stored file and page data, HTML content, batch id, failure
 * state and its detail entries.
 */
package fragments.CCM.sharedData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShDataTransactionModel implements Serializable, Cloneable {
  public String id;
  public String created;
  public String updated;
  @SerializedName("practice_id")
  public String practiceId;
  public String pid;
  @SerializedName("created_by")
  public String createdBy;
  @SerializedName("updated_by")
  public String updatedBy;
  public String status;
  @SerializedName("file_uuid")
  public String fileUuid;
  @SerializedName("page_count")
  public String pageCount;
  public String filesize;
  @SerializedName("html_content")
  public String htmlContent;
  @SerializedName("batch_id")
  public String batchId;
  public String failed;
  @SerializedName("failed_reason")
  public String failedReason;
  @SerializedName("details")
  public ArrayList<ShDataDetailModel> detailList;

  /**
   * The clone shares the original's detailList, so adding to or removing from either list changes
   * the other.
   */
  @Override
  public ShDataTransactionModel clone() {
    try {
      return (ShDataTransactionModel) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
