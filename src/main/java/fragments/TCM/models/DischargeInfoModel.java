/*
 * A process-wide holder for one discharge-detail response, created lazily. setList replaces it
 * with another instance, for example a parsed response, and onDataClear drops it. Every method
 * reads through getInstance() rather than this, so a call on any object works on the shared
 * instance and recreates it if it was cleared.
 */
package fragments.TCM.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.listAdapterUtil.ListUtil;

public class DischargeInfoModel implements Serializable, Cloneable {
    public Response response = new Response();
    private static DischargeInfoModel _obj;

    public static DischargeInfoModel getInstance() {
        if (_obj == null) {
            _obj = new DischargeInfoModel();
        }
        return _obj;
    }

    public void setList(DischargeInfoModel obj) {
        _obj = obj;
    }

    public void onDataClear() {
        if (_obj != null) {
            _obj = null;
        }
    }

    /**
     * Removal happens only when the list is non-empty, but the index must still be in range or
     * ArrayList.remove throws IndexOutOfBoundsException. The same holds for referrals and labs.
     */
    public void removeProblem(int position) {
        if (isValidProbList()) {
            getInstance().response.dischargeInfo.problems.remove(position);
        }
    }

    public void removeReferrals(int position) {
        if (isValidReferralsList()) {
            getInstance().response.dischargeInfo.referrals.remove(position);
        }
    }

    public void removeLabs(int position) {
        if (isValidLabsList()) {
            getInstance().response.dischargeInfo.labs.remove(position);
        }
    }

    /**
     * isValidInfoData and isDataValid make the same check, and a fresh instance passes both
     * because its DischargeInfo is created up front.
     */
    public boolean isValidInfoData() {
        return getInstance().response.dischargeInfo != null;
    }

    public boolean isDataValid() {
        return getInstance().response.dischargeInfo != null;
    }

    public boolean isValidContactsList() {
        return isValidInfoData() && ListUtil.isValidArrayList(getInstance().response.dischargeInfo.contactInfo);
    }

    public boolean isValidProbList() {
        return isValidInfoData() && ListUtil.isValidArrayList(getInstance().response.dischargeInfo.problems);
    }

    public boolean isValidReferralsList() {
        return isValidInfoData() && ListUtil.isValidArrayList(getInstance().response.dischargeInfo.referrals);
    }

    public boolean isValidLabsList() {
        return isValidInfoData() && ListUtil.isValidArrayList(getInstance().response.dischargeInfo.labs);
    }

    /**
     * Response is an inner (non-static) class, so each Response is tied to an outer
     * DischargeInfoModel.
     */
    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        @SerializedName("data")
        public DischargeInfo dischargeInfo = new DischargeInfo();
    }
}
