/*
 * Holds the parsed result of an encounter lock and status request as one lazily created shared
 * instance, using the same listener, setList and onClearData lifecycle as the other response
 * models. The predicates build on each other: isValidData guards every read of data, isDeleted
 * adds deleted == 1, and isDeletedAndSigned and isBillChargedDeleted each add a status string test
 * on top of isDeleted. isEncNotLock and getLockMessage depend only on isValidData.
 */
package fragments.encounter.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.Constants;
import util.utilities.TextUtils;

public class EncLockModel implements ClearAllModelsListener {
    private static EncLockModel _obj;
    public Response response = new Response();

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public EncLock data; }

    /**
     * deleted is compared as an int, while locked arrives as a string and is converted with
     * TextUtils.getIntegerValue.
     */
    public class EncLock{
        @SerializedName("esuper_bill_status") public String eSuperBillStatus;
        public int deleted;
        public String locked;
        @SerializedName("locked_msg") public String lockedMsg;
        @SerializedName("encounter_status") public String encounterStatus;
    }
    public static EncLockModel getInstance() {
        if (_obj == null) {
            _obj = new EncLockModel();
        }
        return _obj;
    }

    public EncLockModel() {
        BaseActivity.addClearDataListener(this);
    }

    public void setList(EncLockModel item) {
        _obj = item;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * True only when the encounter is deleted and its encounterStatus equals "signed", ignoring
     * case. The isDeleted call comes first, so data is known to be non-null before its fields are
     * read.
     */
    public boolean isDeletedAndSigned() {
        return (
                isDeleted()
                &&
                TextUtils.isValidValues(getInstance().response.data.encounterStatus)
                &&
                getInstance().response.data.encounterStatus.equalsIgnoreCase("signed")
        );
    }

    public boolean isDeleted(){
        return (
                isValidData()
                        &&
                getInstance().response.data.deleted == 1
        );
    }

    /**
     * Same pattern as isDeletedAndSigned, but tests eSuperBillStatus against "charged", ignoring
     * case.
     */
    public boolean isBillChargedDeleted() {
        return (
                isDeleted()
                        &&
                TextUtils.isValidValues(getInstance().response.data.eSuperBillStatus)
                &&
                getInstance().response.data.eSuperBillStatus.equalsIgnoreCase("charged")
        );
    }

    /**
     * True when data exists and TextUtils.getIntegerValue(locked) yields 0.
     */
    public boolean isEncNotLock(){
        return (
                isValidData()
                        &&
                TextUtils.getIntegerValue(getInstance().response.data.locked) == 0
        );
    }
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * Falls back to Constants.GENERAL_ERROR when there is no data; otherwise returns lockedMsg
     * through getValidText.
     */
    public String getLockMessage(){
        return isValidData() ? TextUtils.getValidText(getInstance().response.data.lockedMsg) : Constants.GENERAL_ERROR;
    }

}
