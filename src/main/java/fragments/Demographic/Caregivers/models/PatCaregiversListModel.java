/*
 * Caches the patient's caregiver list in a lazily created singleton, with a flag recording whether
 * a service response was installed. Each instance the constructor builds registers itself with
 * BaseActivity, so a clear-all call resets the cache.
 */
package fragments.Demographic.Caregivers.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PatCaregiversListModel implements ClearAllModelsListener {

  private static PatCaregiversListModel _obj;

  public boolean isServiceDataLoaded;

  public Response response = new Response();

  public PatCaregiversListModel() {
    // Registration happens per constructed instance, so each new one is added to BaseActivity's
    // clear-data listeners.
    BaseActivity.addClearDataListener(this);
  }

  public static PatCaregiversListModel getInstance() {
    if (_obj == null) {
      _obj = new PatCaregiversListModel();
    }
    return _obj;
  }

  public void setList(PatCaregiversListModel obj) {
    _obj = obj;
    // The flag means a response was installed, not that its list is non-empty; isValidData checks
    // the list itself.
    _obj.isServiceDataLoaded = true;
  }

  @Override
  public boolean onClearData() {
    // The flag is reset on this object before the singleton is dropped.
    isServiceDataLoaded = false;
    _obj = null;
    return true;
  }

  public boolean isValidData() {
    return ListUtil.isValidList(getInstance().response.data);
  }

  public class Response {
    @SerializedName("code")
    public String code;

    @SerializedName("msg")
    public String message;

    /**
     * Starts as an empty list, so isValidData returns false until data arrives.
     */
    public ArrayList<PatCareGiversItemModel> data = new ArrayList<>();
  }
}
