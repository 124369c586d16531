/*
 * Holds one referral review response in a single shared object from getInstance. Construction
 * registers the object with BaseActivity for clear events. onClearData blanks the code and message
 * of the current object and then drops it, so the next getInstance call builds a fresh one. The
 * check methods reject a null ReferralsObject before looking at its lists.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ReferralReviewResponseModel implements ClearAllModelsListener {

    public Response response = new Response();
    public static ReferralReviewResponseModel _obj;
    public static ReferralReviewResponseModel getInstance() {

        if (_obj == null) {
            _obj = new ReferralReviewResponseModel();
        }

        return _obj;
    }

    public ReferralReviewResponseModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared object, not the receiver.
     */
    public void setList(ReferralReviewResponseModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {

        // Blanking before the drop means any code still holding the old object sees empty code and
        // message.
        if (_obj != null) {
            _obj.response.code = "";
            _obj.response.message = "";
        }
        _obj = null;
        return true;
    }

    /*
        Checks for attachment list in ReferralsObject
     */
    public boolean isValidAttachmentList(ReferralsObject item){
        return (item != null) && (ListUtil.isValidArrayList(item.attachmentList));
    }

    /*
        Checks for reviews list in ReferralsObject
     */
    public boolean isValidReviews(ReferralsObject item){
        return (item != null) && (ListUtil.isValidArrayList(item.reviews));
    }

    /**
     * An inner class, so each Response belongs to an enclosing model; data starts as an empty
     * ReferralsObject and is non-null until replaced.
     */
    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ReferralsObject data = new ReferralsObject();

    }
}
