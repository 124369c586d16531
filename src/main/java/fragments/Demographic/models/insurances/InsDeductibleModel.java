/*
 * Caches a single shared deductible option list parsed from a response holding data, a code and a
 * "msg" message. getInstance lazily creates an empty holder, setList replaces it with a parsed
 * holder and marks that holder loaded, and onClearData discards it so a fresh empty one is created
 * on the next getInstance. isDataValid reads the cached holder's list rather than the receiver's.
 */
package fragments.Demographic.models.insurances;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Model for insurance deductible data handling
 *
 */
public class InsDeductibleModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;


    //--------------Cached List Data
    private static InsDeductibleModel _obj;

    public boolean isServiceDataLoaded;

    public Response response = new Response();
    /**
     * Matches the "In Network" JSON key that InsuranceModel.DeductibleValue maps.
     */
    public static String IN_NETWORK = "In Network";


    private InsDeductibleModel() {  }


    //--------------Cached List Data
    public static InsDeductibleModel getInstance() {
        if (_obj == null) {
            _obj = new InsDeductibleModel();
        }

        return _obj;
    }

    public void setList(InsDeductibleModel listObj) {
        _obj = listObj;
        listObj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    //--------------------------- Here goes the Getter/Setter etc (all link Model class)
    public boolean isDataValid() {
        return ListUtil.isValidArrayList( getInstance().response.data);
    }



    //--------------------------- Here goes the SubClass with member (all link Model class


    public static class Response {
        public ArrayList<Data> data;
        public String code;

        @SerializedName("msg")
        public String message;
    }

    public static class Data implements Cloneable {

        public String id;

        @SerializedName("option_id")
        public String optionId;

        public String title;
        public String active;
        public String notes;
        public String deductibleValue;

        @Override
        public String toString() {
            return TextUtils.getValidText(title);
        }

        @Override
        public Data clone() {
            try {
                return (Data) super.clone();

            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

    }



    //----------- Update Model of subData
    public InsDeductibleModel.Data getNewDataItem(String title, String id) {
        InsDeductibleModel.Data obj = new InsDeductibleModel.Data();
        obj.title = title;
        obj.optionId = id;

        return obj;
    }
}
