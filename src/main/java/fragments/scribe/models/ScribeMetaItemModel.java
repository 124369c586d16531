/*
 * Describes one encounter type from the meta response, with its type label, slug and the templates
 * it offers. toString returns the type, so spinner items built from this show that label.
 * getTemplateSpinnerData turns the templates into spinner items.
 */
package fragments.scribe.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ScribeMetaItemModel implements Serializable
{
	@SerializedName("type")
	public String type;
	@SerializedName("slug")
	public String slug;
	@SerializedName("template")
	public ArrayList<ScribeTemplateModel> template;

	@Override
	public String toString()
	{
		return type + "";
	}

	public boolean isValidTemplateList() {
		return ListUtil.isValidList(template);
	}

	public ArrayList<SpinnerItem> getTemplateSpinnerData() {
		return SpinnerUtil.getSpinnerData(template);
	}

	public ArrayList<ScribeTemplateModel> getTemplateSpinnerDatas() {
		return template;
	}
}
