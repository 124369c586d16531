package fragments.Calendar.oakmed.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Lazily created singleton that holds the last parsed response. It registers itself so a clear-all
 * drops the instance.
 */
public class OakMedDataModel implements ClearAllModelsListener {
    private static OakMedDataModel _obj;

    public Response response = new Response();

    //********************************************************COMMON********************************************************************************************************

    private OakMedDataModel() {
        // With this registration, onClearData nulls the static, and the next getInstance builds a
        // fresh, empty model.
        BaseActivity.addClearDataListener(this);
    }

    public static OakMedDataModel getInstance() {
        if (_obj == null) {
            _obj = new OakMedDataModel();
        }
        return _obj;
    }

    public void setList(OakMedDataModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    private String getSize(List list) {
        return " (" + ListUtil.getListCount(list) + ")";
    }

    /**
     * Builds a copy of each group for one date, holding only that date's entries, and leaves out
     * groups with none. isLocWise copies the location id and name; otherwise id, name and the role
     * fields go into the location fields.
     */
    public ArrayList<LocData> getDateWiseLoc(String chooseDate, boolean isLocWise) {
        Logger.log("OakMedDataModel :: getDateWiseLoc" + chooseDate);

        ArrayList<LocData> returnList = new ArrayList<>();
        if (isValidData()) {
            // Reads from the shared instance rather than this, so a stale reference still sees
            // current data.
            for (LocData data : getInstance().response.data) {
                if (ListUtil.isValidList(data.data)) {
                    LocData dateWiseData = new LocData();
                    if (isLocWise) {
                        dateWiseData.locationId = data.locationId;
                        dateWiseData.locationName = data.locationName;
                    } else {
                        dateWiseData.locationId = data.id;
                        dateWiseData.locationName = data.name;
                        dateWiseData.providerRole = data.providerRole;
                        dateWiseData.roleColor = data.roleColor;
                    }
                    dateWiseData.data = new ArrayList<>();
                    boolean isAppointInDate = false;
                    for (LocData.Data eachData : data.data) {
                        if (TextUtils.areTwoStringEqual(eachData.date, chooseDate)) {
                            isAppointInDate = true;
                            dateWiseData.data.add(eachData);
                        }
                    }

                    // isAppointInDate and a non-empty list mean the same thing here, and either
                    // alone keeps empty groups out.
                    if (isAppointInDate && ListUtil.isValidList(dateWiseData.data)) {
                        returnList.add(dateWiseData);
                    }
                }
            }
        }
        return returnList;
    }

    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data);
    }

    public static class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<LocData> data;
    }

    //********************************************************COMMON********************************************************************************************************
}
