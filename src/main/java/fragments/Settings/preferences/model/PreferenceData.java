/*
 * Gson-mapped description of one preference: its title, how it is entered and shown, its list of
 * options, whether several or all may be selected, and which option is chosen.
 */
package fragments.Settings.preferences.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceData implements Serializable
{
  public String id;
  public String title;
  public String slug;
  @SerializedName("input_type")
  public String inputType;
  @SerializedName("selector_enabled")
  public boolean selectorEnabled;
  @SerializedName("control_type")
  public String controlType;
  public ArrayList<PreferenceOption> options;
  @SerializedName("multiselect")
  public boolean multiSelect;
  @SerializedName("select_all")
  public boolean selectAll;
  public PreferenceOption selectedPreference;
}
