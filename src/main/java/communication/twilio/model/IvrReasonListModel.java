/*
 * Caches one shared IvrReasonListModel holding a code, a message and a list of IvrReason entries.
 * getInstance creates it lazily, setList replaces it with a given object, and isValidData checks
 * its data list through ListUtil. The constructor registers each instance with BaseActivity's
 * clear-data listeners. onClearData blanks the code and message and then drops the cached object,
 * so the next getInstance builds a fresh one.
 */
package communication.twilio.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class IvrReasonListModel extends BaseModel implements ClearAllModelsListener {

  public Response response = new Response();

  public static class Response {
    public String code;
    @SerializedName("msg")
    public String message;
    public ArrayList<IvrReason> data;
  }

  public static class IvrReason {
    public String id, reason;

    public String toString() {
      return TextUtils.getValidText(reason);
    }
  }

  public IvrReasonListModel() {
    BaseActivity.addClearDataListener(this);
  }

  private static IvrReasonListModel _obj;

  public static IvrReasonListModel getInstance() {
    return _obj == null ? _obj = new IvrReasonListModel() : _obj;
  }

  public void setList(IvrReasonListModel obj) {
    _obj = obj;
  }

  @Override
  public boolean onClearData() {
    _obj.response.code = "";
    _obj.response.message = "";
    _obj = null;
    return true;
  }

  public static boolean isValidData() {
    return ListUtil.isValidList(getInstance().response.data);
  }

}
