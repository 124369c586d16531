/*
 * Holds one OBGyn history entry as Gson reads it from JSON: annotated fields take snake_case keys,
 * and the rest use their Java names as keys. Boxed Boolean fields stay null when their key is
 * absent, unlike the primitive isFooterView, which defaults to false.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class OBGynHistory extends BaseModel {
	public boolean isFooterView;
	@SerializedName("updated_by_name")
	public String updatedByName;
	public String encounter;
	public String id;
	public String pid;
	public String type;
	public String date;
	public String comments;
	public String overallComments;
	public Boolean unremarkable;
	public String created;
	public String updated;
	public String message;
	@SerializedName("created_by_name")
	public String createdByName;

	@SerializedName("import_src")
	public String importSrc;
	@SerializedName("is_updated")
	public Boolean isUpdated;
	@SerializedName("reviewed_by_provider")
	public String reviewedByProvider;
	@SerializedName("created_by")
	public String createdBy;
	@SerializedName("updated_by")
	public String updatedBy;

}
