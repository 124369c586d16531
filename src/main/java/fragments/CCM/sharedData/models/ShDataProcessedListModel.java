/*
 * Holds the shared, paged list of processed share-data records, taken from a response with a code,
 * a message, the data and a batch count. getInstance creates it lazily, setList swaps in another
 * model as the shared one, appendList merges later pages into it, and the clear-data callback
 * drops it.
 */
package fragments.CCM.sharedData.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ShDataProcessedListModel implements ClearAllModelsListener {
  private static ShDataProcessedListModel _obj;
  public Response response = new Response();

  /**
   * Each construction registers the new object as a clear-data listener with BaseActivity.
   */
  public ShDataProcessedListModel() {
    BaseActivity.addClearDataListener(this);
  }

  public static ShDataProcessedListModel getInstance() {
    if (_obj == null) {
      _obj = new ShDataProcessedListModel();
    }
    return _obj;
  }

  public void setList(ShDataProcessedListModel list) {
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
   * Both data lists must be non-null, and a default-built instance has data null until setList
   * replaces it. contains uses equals, which ShDataModel does not override, so only the very same
   * object is skipped.
   */
  public void appendList(ShDataProcessedListModel list) {
    for (ShDataModel item : list.response.data) {
      if (!getInstance().response.data.contains(item)) {
        getInstance().response.data.add(item);
      }
    }
  }

  /**
   * Returns batch_list_count, or 0 when the response carries no meta.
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
