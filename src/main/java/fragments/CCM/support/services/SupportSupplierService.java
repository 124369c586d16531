/*
 * Sends supplier requests for a support record. Add posts a JSON body, delete posts the id as a
 * form field, and the listing call fetches suppliers into a model the caller supplies. Each method
 * builds its URL by formatting a template from Urls with the user token first. The caller's
 * callback and progress flag are passed through to BaseService.
 */
package fragments.CCM.support.services;

import android.app.Activity;

import fragments.CCM.support.model.SupplierListModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class SupportSupplierService extends BaseService {

    public SupportSupplierService(Activity activity) {
        super(activity);
    }

    /**
     * The response is parsed into GeneralModel's shared instance, and delete does the same.
     */
    public void addSupportSupplier(JSONObject params, CallBack callback, boolean isProgress) {
        String url = String.format(Urls.getAddSupplierUrl(), AppData.getUserToken());
        postWithJson(url, params, callback, GeneralModel.getInstance(), isProgress);
    }

    /**
     * The id travels as a single form field named id, not in the URL.
     */
    public void deleteSupportSupplier(String id, CallBack callback, boolean isProgress) {
        String url = String.format(Urls.getDeleteSupportSupplierUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        post(url, params, callback, GeneralModel.getInstance(), isProgress);
    }

    /**
     * Results land in supportPhyModel, not in a shared instance. pid and type fill the template
     * after the token, in that order.
     */
    public void getSupplierListing(String pid, String type, SupplierListModel supportPhyModel, CallBack callback, boolean isProgress) {
        String url = String.format(Urls.getSupportSupplierListingUrl(), AppData.getUserToken(), pid, type);
        get(url, callback, supportPhyModel, isProgress);
    }
}
