/*
 * Lab category record whose JSON keys map through Gson onto fields, including parent id and left
 * and right bounds. It can be serialized and shallow-cloned.
 */
package fragments.charts.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.Logger;

@SuppressWarnings("serial")
public class LabCategory implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	@SerializedName("parent_id")
	public String parentId;
	@SerializedName("lft")
	public String left;
	@SerializedName("rght")
	public String right;
	public String name;
	public String id;
	@SerializedName("loinc_code")
	public String loincCode;
	@SerializedName("user_id")
	public String userId;
	@SerializedName("created_by")
	public String createdBy;
	public String created;
	@SerializedName("updated_by")
	public String updatedBy;
	public String updated;

	/**
	 * super.clone copies each String field by reference; if cloning throws, the exception is
	 * logged and null is returned, so callers must handle a null copy.
	 */
	@Override
	public LabCategory clone() {
		try {
			return (LabCategory) super.clone();
		} catch (CloneNotSupportedException e) {
			Logger.logException(e);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return null;
	}

}
