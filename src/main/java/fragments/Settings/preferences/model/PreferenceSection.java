/*
 * Named group of preferences read from JSON, whose items array fills childItems with
 * PreferenceData entries.
 */
package fragments.Settings.preferences.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceSection implements Serializable
{
  public String id;
  public String title;
  private String type;
  @SerializedName("items")
  public ArrayList<PreferenceData> childItems;
}
