/*
 * Fetches terms text for a given type and records the user's acceptance status. The fetch URL is
 * formatted with the type only and carries no user token, while acceptance posts the token and
 * status as form fields.
 */
package services;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import models.GeneralModel;
import models.TermsAndConditionModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class TermsService extends BaseService {

    private Context mContext;

    public TermsService(Activity ctx) {
        super(ctx);
        mContext = ctx;
    }

    public void getTermsAndService(String type, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getTermsAndConditions(), type);
        get(url, callBack, TermsAndConditionModel.getInstance(), isShowProgress);
    }
    public void acceptTermsAndConditions( String status, CallBack callBack, boolean isShowProgress) {


        HashMap<String, String> params = new HashMap<>();

        params.put("token", AppData.getUserToken());
        params.put("status", status);

        post(Urls.acceptTermsAndConditions(), params, callBack, GeneralModel.getInstance(), isShowProgress);
    }
}
