/*
 * Wraps the complaint-related server calls on top of BaseService. Each method fills a URL template
 * from Urls with the current user token, plus any extra arguments, through String.format. It then
 * passes that URL to the inherited get, postWithFile or postWithJson together with the caller's
 * CallBack, model and progress flag. Results reach the caller only through the CallBack, since
 * every method returns void.
 */
package fragments.Complaints.services;

import android.app.Activity;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class ComplaintApiServices extends BaseService{
    public ComplaintApiServices(Activity act)
    {
        super(act);
    }

    public void getComplaintsMetaListData(Object mModel, CallBack obj, boolean progress)
    {
        get(String.format(Urls.getComplaintsMetaList(), AppData.getUserToken()),
                obj, mModel, progress);
    }

    /**
     * pid and keyword follow the token in the String.format arguments, in that order.
     */
    public void getComplaintsListing(String pid, String keyword, Object mModel,
                                     CallBack obj, boolean progress)
    {
        get(String.format(Urls.getComplaintsListUrl(), AppData.getUserToken(), pid, keyword),
                obj, mModel, progress);
    }

    public void saveComplaint(HashMap<String, Object> paramsMap,Object mModel, CallBack obj, boolean progress)
    {
        postWithFile(String.format(Urls.getSaveComplaintUrl(), AppData.getUserToken()),
                paramsMap, obj, mModel, progress);
    }

    /**
     * The request body is just {"id": id}, and the response is parsed into the GeneralModel
     * singleton rather than into a model the caller supplies.
     */
    public void deleteComplaint(String id, CallBack callBack, boolean progress)
    {
        try {
            String url = String.format(Urls.getDeleteComplaintUrl(), AppData.getUserToken());

            JSONObject obj = new JSONObject();
            obj.put("id", id);
            postWithJson(url, obj, callBack, GeneralModel.getInstance(), progress);
        }catch (Exception e)
        {
            // A failure while building the URL or the JSON, or one thrown out of postWithJson, is
            // only logged here and is not raised to the caller.
            Logger.logException(e);
        }
    }
}
