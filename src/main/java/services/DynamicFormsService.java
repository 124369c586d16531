/*
 * Fetches dynamic form categories by formatting the user's token into the category URL and letting
 * the inherited get parse the reply into DynamicFormModel, with an optional dialog.
 */
package services;

import android.app.Activity;

import models.DynamicFormModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class DynamicFormsService extends BaseService {


    public DynamicFormsService(Activity act) {
        super(act);
    }


    /**
     * Retrieve dynamic form categories
     */
    public void getDynamicFormCategories(CallBack callBack, boolean showDialog) {
        String url = String.format(Urls.dynamicFormCategoryUrl(), AppData.getUserToken());
        get(url, callBack, DynamicFormModel.getInstance(), showDialog);
    }
}
