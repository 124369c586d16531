/*
 * Holds print output entries as a shared instance and exposes the first entry as a
 * ShDataTransactionModel keyed by its uuid. setList stores the parsed response, and getIndex and
 * setDataTransactionModel read it through getInstance.
 */
package fragments.letterAndOrders.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.sharedData.models.ShDataTransactionModel;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class LetterPrintModel {
    private static LetterPrintModel _obj = null;

    public static LetterPrintModel getInstance() {
        if (_obj == null) {
            _obj = new LetterPrintModel();
        }
        return _obj;
    }

    public void setList(LetterPrintModel obj) {
        _obj = null;
        _obj = obj;
    }
    @SerializedName("response")
    public Response response;

    public static class Response {
        public String code;
        public String msg;
        public ArrayList<Data> data;
    }
    public static class Data {
        public String uuid;
        public String type;
        public String content;
        @SerializedName("file_name")
        public String fileName;
        @SerializedName("file_type")
        public String fileType;
    }

    public boolean isValidData() {
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    /**
     * Returns element 0 once the list passes the validity check, so any later entries are ignored.
     */
    public Data getIndex() {
        if (getInstance().isValidData())
            return getInstance().response.data.get(0);
        else
            return null;
    }

    /**
     * Writes the first entry's uuid into both id and fileUuid; with no entries the returned model
     * is left empty rather than null.
     */
    public ShDataTransactionModel setDataTransactionModel() {
        ShDataTransactionModel _dataModel = new ShDataTransactionModel();
        if (getIndex() != null) {
            _dataModel.id = getIndex().uuid;
            _dataModel.fileUuid = getIndex().uuid;
        }
        return _dataModel;
    }
}
