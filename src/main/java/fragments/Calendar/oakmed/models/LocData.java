/*
 * Gson-mapped provider and location record with a list of dated entries, where each entry holds a
 * count and lists of providers and locations. Both classes clone through BaseModel's clone helper.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

public class LocData extends BaseModel
{
	/**
	 * Has no SerializedName, so Gson fills it only from a JSON key spelled providerName.
	 */
	public String providerName;

	@SerializedName("provider_role")
	public String providerRole;

	@SerializedName("role_color")
	public String roleColor;

	public String name;

	public String id;

	@SerializedName("location_id")
	public String locationId;

	@SerializedName("location_name")
	public String locationName;

	public ArrayList<Data> data;

	@Override
	public LocData clone()
	{
		return super.clone(this);
	}

	public static class Data extends BaseModel
	{
		public String date;

		@SerializedName("date_count")
		public int dateCount;

		@SerializedName("provider")
		public ArrayList<OakMedProvider> providers;

		@SerializedName("location")
		public ArrayList<OakMedProvider> locations;

		@Override
		public Data clone()
		{
			return super.clone(this);
		}
	}
}
