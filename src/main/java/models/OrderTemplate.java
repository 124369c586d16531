/*
 * Serves both as the shared holder of an order-template list reply and as the type of each list
 * entry, whose title, summary and id come from the "OrderTemplate" key. The holder is created
 * lazily, replaced by setOrderTemplateList and dropped on clear-data.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class OrderTemplate implements Serializable, ClearAllModelsListener {

    public class Data {
        @SerializedName("OrderTemplate")
        public OrderTemplate orderTemplate = new OrderTemplate();
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<Data> data = new ArrayList<>();

    }

    private static OrderTemplate instance;
    public Response response = new Response();

    public String title;
    public String summary;
    private static final long serialVersionUID = 1L;
    public int id;

    private OrderTemplate() {
        BaseActivity.addClearDataListener(this);
    }

    public static OrderTemplate getInstance() {
        if (instance == null) {
            instance = new OrderTemplate();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public void setOrderTemplateList(OrderTemplate obj) {
        instance = obj;
    }

    public boolean isValidData() {
        return getInstance().response.data != null && !getInstance().response.data.isEmpty();
    }
}
