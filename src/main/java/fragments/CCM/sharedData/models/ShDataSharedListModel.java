/*
 * Holds the shared, paged list of already shared data records, built from a response with a code,
 * a message, the data and a batch count. getInstance creates it on first use, setList installs
 * another model as the shared one, appendList folds in further pages, and the clear-data callback
 * drops it.
 */
package fragments.CCM.sharedData.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ShDataSharedListModel implements ClearAllModelsListener {
  private static ShDataSharedListModel _obj;
  public Response response = new Response();

  /**
   * Every constructed object registers itself with BaseActivity to hear clear-data events.
   */
  public ShDataSharedListModel() {
    BaseActivity.addClearDataListener(this);
  }

  public static ShDataSharedListModel getInstance() {
    if (_obj == null) {
      _obj = new ShDataSharedListModel();
    }
    return _obj;
  }

  public void setList(ShDataSharedListModel list) {
    _obj = list;
  }

  @Override
  public boolean onClearData() {
    _obj = null;
    return true;
  }

  public boolean isValidData() {
    return ListUtil.isValidArrayList(getInstance().response.data);
  }

  /**
   * Both data lists must be non-null first. Since ShDataModel keeps the default equals, contains
   * skips only an item that is the same object.
   */
  public void appendList(ShDataSharedListModel list) {
    for (ShDataModel item : list.response.data) {
      if (!getInstance().response.data.contains(item)) {
        getInstance().response.data.add(item);
      }
    }
  }

  /**
   * Returns batch_list_count, or 0 when no meta came back.
   */
  public int getMetaCount() {
    if (getInstance().response.meta != null) {
      return getInstance().response.meta.count;
    }
    return 0;
  }

  public static class Response {
    @SerializedName("code")
    public String code;
    @SerializedName("msg")
    public String message;
    public ArrayList<ShDataModel> data;
    public Meta meta;
  }

  public static class Meta {
    @SerializedName("batch_list_count")
    public int count;
  }
}
