/*
 * Holds the preference sections from a server reply as one shared instance; setList swaps in a
 * parsed reply, after which getInstance returns that object.
 */
package fragments.Settings.preferences.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class PreferenceListModel implements Serializable
{
  private static PreferenceListModel _instance;

  public static PreferenceListModel getInstance()
  {
    if(_instance == null)
      _instance = new PreferenceListModel();
    return _instance;
  }

  public void setList(PreferenceListModel obj)
  {
    _instance = obj;
  }

  private PreferenceListModel() { }

  /**
   * Checks the shared instance's response data, not this object's, so the result reflects whatever
   * setList last stored.
   */
  public boolean isValidData()
  {
    return ListUtil.isValidList(getInstance().response.data);
  }

  public Response response;

  public class Response
  {
    public String code;
    @SerializedName("msg")
    public String message;
    public ArrayList<PreferenceSection> data;
  }
}
