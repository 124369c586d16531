/*
 * Builds the letter and order URLs with the user token and sends them through BaseService. Each
 * response is parsed into the model singleton for its kind of data, and the result is passed to
 * the caller's CallBack.
 */
package fragments.letterAndOrders;

import android.app.Activity;

import fragments.letterAndOrders.model.ClinicalTemplateModel;
import fragments.letterAndOrders.model.LetterOrderEditPreviewModel;
import fragments.letterAndOrders.model.LetterOrderModel;
import fragments.letterAndOrders.model.LetterPrintModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class LetterOrdersService extends BaseService {
    /**
     * Source tag that the preview fragment passes to the print and share screens to mark letters
     * and orders.
     */
    public static final String DIRECT_LETTERORDERS = "LetterDirection";

    public LetterOrdersService(Activity act) {
        super(act);
    }

    public void getLetterOrderList(String patientId, CallBack callback, boolean isProgress) {
        get(String.format(Urls.getLetterOrderUrl(), AppData.getUserToken(), patientId), callback, LetterOrderModel.getInstance(), isProgress);
    }

    /**
     * The user token fills the first placeholder, then the patient id, then the letter id.
     * "&preview=letter" is appended when forAddPreview is true, so the formatted URL must already
     * contain a query string.
     */
    public void getLetterOrderPreviewList(Boolean forAddPreview, String id, String patientId, CallBack callback, boolean isProgress) {
        String url = String.format(Urls.getLetterOrderPreviewUrl(), AppData.getUserToken(), patientId, id);
        get(forAddPreview ? url + "&preview=letter" : url, callback, LetterOrderEditPreviewModel.getInstance(), isProgress);
    }

    public void getLetterOrderTemplateList(CallBack callback, boolean isProgress) {
        get(String.format(Urls.getLetterOrderTemplateListUrl(), AppData.getUserToken()), callback, ClinicalTemplateModel.getInstance(), isProgress);
    }

    /**
     * Posts the JSON body built by the preview fragment for both adding and editing letters. The
     * reply is parsed into LetterOrderEditPreviewModel.
     */
    public void getLetterOrderTemplateSign(JSONObject obj, CallBack callback, boolean isProgress) {
        postWithJson(String.format(Urls.getLetterOrderTemplateSignUrl(), AppData.getUserToken()), obj, callback, LetterOrderEditPreviewModel.getInstance(), isProgress);
    }

    /**
     * The patient id comes before the letter id in the URL, which is the reverse of this method's
     * parameter order.
     */
    public void getPrintLetter(String letterOrderId, String patientId, CallBack callback, boolean isProgress) {
        get(String.format(Urls.getPrintLetterUrl(), AppData.getUserToken(), patientId, letterOrderId), callback, LetterPrintModel.getInstance(), isProgress);
    }

}
