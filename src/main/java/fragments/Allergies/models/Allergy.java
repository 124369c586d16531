/*
 * Gson model for one allergen returned by the allergy search, keyed by capitalized JSON names;
 * toString yields the name, so list widgets show it.
 */
package fragments.Allergies.models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import util.utilities.TextUtils;

@SuppressWarnings("unused")
public class Allergy {

	@SerializedName("CodeType")
	public String codeType;

	@SerializedName("Code")
	public String code;

	@SerializedName("Name")
	public String name;

	@SerializedName("RxCUI")
	public String rxCUI;

	@SerializedName("RcopiaID")
	public String drugRcopiaId;

	@NonNull
	public String toString() {
		return TextUtils.getValidText(name);
	}
}
