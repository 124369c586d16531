/*
 * Reads, adds and searches patient immunizations; each call formats a URL with the user's token
 * and passes it to the inherited get or post along with the caller's showDialog flag.
 */
package services;

import android.app.Activity;

import java.util.HashMap;

import models.GeneralModel;
import models.ImmunizationModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class ImmunizationService extends BaseService {

    public ImmunizationService(Activity act) {
        super(act);
    }

    /**
     * get immunization list
     */
    public void getImmunization(String pid, CallBack callBack, boolean showDialog) {
        String url = String.format(Urls.getImmunizationUrl(), AppData.getUserToken(), pid);
        get(url, callBack, ImmunizationModel.getInstance(), showDialog);
    }

    /**
     * Post Immunization data
     */
    public void addImmunization(HashMap<String, String> map, CallBack callBack, boolean showDialog) {
        // The caller's map is posted unchanged, the token travels only in the URL, and the reply
        // is parsed into GeneralModel.
        String url = String.format(Urls.addImmunizationUrl(), AppData.getUserToken());
        post(url, map, callBack, GeneralModel.getInstance(), showDialog);
    }

    /**
     * Search Immunization cvx
     */
    public void searchImmunizationCvx(String keyword, CallBack callBack, boolean showDialog) {
        // CVX search results are parsed into GeneralModel rather than ImmunizationModel.
        String url = String.format(Urls.searchImmunizationCvxUrl(), AppData.getUserToken(), keyword);
        get(url, callBack, GeneralModel.getInstance(), showDialog);
    }
}
