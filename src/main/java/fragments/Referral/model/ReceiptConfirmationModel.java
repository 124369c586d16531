/*
 * Singleton wrapper for a response whose data is a list of receipts, registered with BaseActivity
 * for global clearing. It also offers null-safe checks on a referral's attachments and reviews.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ReceiptConfirmationModel implements ClearAllModelsListener {
    public static ReceiptConfirmationModel _obj;

    public Response response = new Response();

    public ReceiptConfirmationModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ReceiptConfirmationModel getInstance() {
        if (_obj == null) {
            _obj = new ReceiptConfirmationModel();
        }
        return _obj;
    }

    public void setList(ReceiptConfirmationModel o) {
        _obj = o;
    }

    @Override
    public boolean onClearData() {
        // Blanks code and message on the current object before dropping it, so a caller still
        // holding that object reads empty strings; because it dereferences _obj, a current
        // singleton must exist.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    // to check attachment list if valid or not
    public boolean isValidAttachmentList(ReferralsObject object) {
        // False for a null referral or an attachment list that ListUtil rejects; isValidReviews
        // applies the same rule to the reviews list.
        return object != null && ListUtil.isValidArrayList(object.attachmentList);
    }

    public boolean isValidReviews(ReferralsObject object) {
        return object != null && ListUtil.isValidArrayList(object.reviews);
    }

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<ReferralModel.Receipts> data = new ArrayList<>();
    }
}
