/*
 * Holds one shared, lazily built message-list response whose fields a JSON parser fills by the
 * SerializedName names, and registers each new instance with BaseActivity so that clearing app
 * data drops it. The helper methods read and change getInstance() rather than this, so they act on
 * the shared instance even when called on another object. appendList merges another response's
 * messages into the shared list. setItemColor then gives each message a color by cycling through
 * DMessageUtil.mItemColorList.
 */
package fragments.DirectMessaging.Models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.TaskAndAlert.models.TaskAndAlertModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class DMessageListModel implements ClearAllModelsListener {
    /**
     * Shared instance: null until getInstance builds it or setList replaces it, and set back to
     * null by onClearData.
     */
    private static DMessageListModel _obj;

    public Response response;

    /**
     * Any instance built here registers for clear-data, including one a parser creates through
     * this no-arg constructor.
     */
    public DMessageListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static DMessageListModel getInstance() {
        if (_obj == null)
            _obj = new DMessageListModel();
        return _obj;
    }

    /**
     * Replaces the shared instance outright, for example with a newly parsed response; nothing
     * from the old instance is merged.
     */
    public void setList(DMessageListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Only drops the reference; the next getInstance call builds a fresh model with an empty
        // Response.
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    /**
     * Adds each message from obj that is not already present, judged by contains and so by
     * DMessageDataModel.equals; with a shared list [a,b] and obj [b,c], the result is [a,b,c].
     */
    public void appendList(DMessageListModel obj) {

        for (DMessageDataModel model : obj.response.data) {
            if (!getInstance().response.data.contains(model)) {
                getInstance().response.data.add(model);
            }
        }
    }

    public int getCount() {
        return ListUtil.getListCount(getInstance().response.data);
    }

    /**
     * Colors wrap round the palette: with three colors and five messages, the indexes run
     * 0,1,2,0,1.
     */
    public void setItemColor() {
        int x = 0;
        for (DMessageDataModel model : getInstance().response.data) {


            if (x >= DMessageUtil.mItemColorList.size())
                x = 0;

            model.itemColor = DMessageUtil.mItemColorList.get(x);
            x++;

        }
    }

    public boolean isValidMeta() {
        return getInstance().response.meta != null;
    }

    /**
     * Checks meta first, so a response without meta gives false rather than reaching
     * taskModelList.
     */
    public boolean isValidTaskList() {
        return isValidMeta() && ListUtil.isValidList(getInstance().response.meta.taskModelList);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
        public Meta meta;
        public ArrayList<DMessageDataModel> data;
    }

    public class Order {

        @SerializedName("HispEmail.id")
        public String hispId;
    }

    /**
     * clone is shallow: the copy shares order and taskModelList with the original.
     */
    public class Meta implements Cloneable {

        @SerializedName("order")
        public Order order;
        public int count;
        public int page;
        public int limit;
        public int current;
        @SerializedName("pageCount")
        public int pageCount;


        @SerializedName("nextPage")
        public boolean nextPage;

        @SerializedName("prevPage")
        public boolean prevPage;

        @SerializedName("task_group")
        public ArrayList<TaskAndAlertModel> taskModelList;

        @Override
        public Meta clone() {
            try {
                return (Meta) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
