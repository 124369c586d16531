/*
 * Holds one shared, lazily created copy of a response listing billing periods grouped by year,
 * each year holding its months with total seconds, days left and a billed flag. getInstance
 * creates it on first use, setList replaces it, onClearData drops it, and isDataValid tests the
 * shared copy's year list.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CCMBillingMonthsModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static CCMBillingMonthsModel _obj;

    public CCMBillingMonthsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMBillingMonthsModel getInstance() {
        if (_obj == null) {
            _obj = new CCMBillingMonthsModel();
        }
        return _obj;
    }

    public void setList(CCMBillingMonthsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        CCMBillingMonthsModel billingMonthsModel = CCMBillingMonthsModel.getInstance();
        // Checks the shared copy's year list, creating an empty copy through getInstance if none
        // exists.
        return ListUtil.isValidList(billingMonthsModel.response.data);
    }

    public class Months {
        public String month;
        /**
         * Parsed as a double, so fractional seconds are kept, while days_left is a whole number.
         */
        public double total_secs;
        public int days_left;
        @SerializedName("is_billed")
        public String isBilled;
    }

    public class BillingMonth {
        public String year;
        public ArrayList<Months> months = new ArrayList<>();
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<BillingMonth> data = new ArrayList<>();
    }
}
