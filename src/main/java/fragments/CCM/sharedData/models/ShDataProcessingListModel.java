/*
 * Holds the shared, paged list of share-data records still being processed, from a response with a
 * code, a message, the data and a batch count. getInstance creates it lazily, setList makes
 * another model the shared one, appendList adds later pages, and the clear-data callback discards
 * it.
 */
package fragments.CCM.sharedData.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ShDataProcessingListModel implements ClearAllModelsListener {
  private static ShDataProcessingListModel _obj;
  public Response response = new Response();

  /**
   * Each object built here, including the one getInstance makes, registers itself as a clear-data
   * listener with BaseActivity.
   */
  public ShDataProcessingListModel() {
    BaseActivity.addClearDataListener(this);
  }

  public static ShDataProcessingListModel getInstance() {
    if (_obj == null) {
      _obj = new ShDataProcessingListModel();
    }
    return _obj;
  }

  public void setList(ShDataProcessingListModel list) {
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
   * Both lists must already be non-null, which a default-built model is not. Duplicates are found
   * with equals, which ShDataModel does not override, so only identical objects are left out.
   */
  public void appendList(ShDataProcessingListModel list) {
    for (ShDataModel item : list.response.data) {
      if (!getInstance().response.data.contains(item)) {
        getInstance().response.data.add(item);
      }
    }
  }

  /**
   * Gives batch_list_count, or 0 when meta is missing.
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
