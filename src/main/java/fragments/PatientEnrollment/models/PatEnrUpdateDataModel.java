/*
 * Holds the update payload in one static instance, created on demand, replaced by setList() and
 * dropped by onClearData(). Validity checks go through getInstance(), and
 * setupConsentsDataForUpdate() edits the consents of that instance in place.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrUpdateDataModel implements Serializable, ClearAllModelsListener {

    private static PatEnrUpdateDataModel _obj;
    private static final long serialVersionUID = 1L;
    public boolean isServiceDataLoaded;
    /**
     * Created up front so that isDataValid() only has to check response.data.
     */
    public Response response = new Response();

    private PatEnrUpdateDataModel() {
    }

    public static PatEnrUpdateDataModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrUpdateDataModel();
        }
        return _obj;
    }

    public void setList(PatEnrUpdateDataModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    /**
     * True only when data, its consents object and that object's consents list are all present.
     */
    public boolean isConsentsValid() {
        return getInstance().isDataValid() && getInstance().response.data.consents != null &&
                ListUtil.isValidList(getInstance().response.data.consents.consents);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public PatEnrUpdateData data;
    }

    /**
     * Clears the approval text and flags the consents as already signed; does nothing when
     * isConsentsValid() is false.
     */
    public void setupConsentsDataForUpdate() {
        if (getInstance().isConsentsValid()) {

            getInstance().response.data.consents.consentApproved = "";
            getInstance().response.data.consents.isAlreadySignedConsents = true;

        }
    }

}
