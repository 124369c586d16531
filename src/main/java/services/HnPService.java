/*
 * Loads and saves a patient's history-and-physical data for one encounter. loadData fetches it
 * into HnpDataModel. saveData reads the review items and title list held statically on
 * HnpFragment, turns each item into a named field, and posts them with the token, pid and
 * encounter to the add URL. saveData therefore depends on HnpFragment having filled those static
 * lists before it is called.
 */
package services;

import android.app.Activity;

import fragments.HnP.HnPFormModel;
import fragments.HnP.HnpFragment;

import java.util.HashMap;

import models.GeneralModel;
import models.HnpDataModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class HnPService extends BaseService {

    public HnPService(Activity ctx) {
        super(ctx);
    }


    /**
     * Retrieves detail of current HnP
     */
    public void loadData(String pid, String encounterID, CallBack callBack) {
        String url = String.format(Urls.hnpIndexUrl(), pid, encounterID, AppData.getUserToken());
        get(url, callBack, HnpDataModel.getInstance(), true);
    }

    /**
     * Saves the current review items, each under the key matching its title
     */
    public void saveData(String pid, String encounterID, CallBack hnpUpdateDataCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("pid", pid);
        map.put("encounter", encounterID);
        // Each item's position in mTitleList picks its field key, so the mapping follows that
        // list's order; for example, an item whose title sits at index 2 is sent as
        // review_of_systems.
        for (HnPFormModel model : HnpFragment.mCurrentReviewItems) {
            int index = HnpFragment.mTitleList.indexOf(model.title);
            // A title that is not found gives -1 and, like any index above 13, matches no case, so
            // that item is skipped; if two items map to the same index, the later one overwrites
            // the earlier value.
            switch (index) {
                case 0:
                    // Concatenating with "" turns whatever getValueFromModel returns into text, so
                    // a null result is sent as the string "null".
                    map.put("chief_complaint", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 1:
                    map.put("family_history", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 2:
                    map.put("review_of_systems", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 3:
                    map.put("medical_history", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 4:
                    map.put("history_of_present_illness", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 5:
                    map.put("social_history", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 6:
                    map.put("allergies", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 7:
                    map.put("medication", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 8:
                    map.put("code_status", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 9:
                    map.put("physical_examination", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 10:
                    map.put("labs", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 11:
                    map.put("radiology", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 12:
                    map.put("assessment", "" + HnpFragment.getValueFromModel(model));
                    break;
                case 13:
                    map.put("plan", "" + HnpFragment.getValueFromModel(model));
                    break;
            }
        }
        String url = Urls.hnpAddUrl();
        // The reply is parsed into GeneralModel with the dialog flag set.
        post(url, map, hnpUpdateDataCallBack, GeneralModel.getInstance(), true);
    }
}
