/*
 * One selectable value of a preference, with its display title, colour, value and the server's
 * default and selected flags.
 */
package fragments.Settings.preferences.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreferenceOption implements Serializable
{
  public String id;
  public String title;
  public String color;
  public String value;
  @SerializedName("is_default")
  public boolean isDefault;
  @SerializedName("is_selected")
  public boolean isSelected;
}
