/*
 * Sends the draft endpoints' requests. Each URL is formatted with the current user token and
 * passed, with the caller's CallBack, to BaseService's get, post or postWithFile. Listing passes
 * the shared DraftListModel instance, while delete and save pass GeneralModel.
 */
package fragments.Fax.draft.services;

import android.app.Activity;

import fragments.Fax.draft.models.DraftListModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class DraftService extends BaseService {

    public DraftService(Activity Context) {
        super(Context);
    }


    public void getDraftList(CallBack callBack, boolean showProgress) {

        String url = String.format(Urls.getDraftListUrl(),
                AppData.getUserToken());

        get(url,
                callBack, DraftListModel.getInstance(), showProgress);
    }

    public void deleteDraft(String id, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getDraftDeleteUrl(),
                AppData.getUserToken());

        HashMap<String, String> params = new HashMap<String, String>();
        // The draft to delete is named only by its id in the "id" parameter.
        params.put("id", id);

        post(url, params ,callBack, GeneralModel.getInstance(), showProgress);
    }

    public void saveAsDraft(String id, String uuid, String pageCount, boolean
            includeCoverPage, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getSaveDraftUrl(),
                AppData.getUserToken());

        // Values are Objects because "file" holds a JSONArray while the others are strings.
        HashMap<String, Object> params = new HashMap<>();

        JSONArray fileIds = new JSONArray();
        fileIds.put(uuid);
        // "id" is sent only when it is a valid value; otherwise the request carries no "id" key.
        if (TextUtils.isValidValues(id)) {
            params.put("id", id);
        }
        params.put("file", fileIds);
        params.put("page_count", pageCount);
        // The boolean is sent as "1" for true and "0" for false.
        params.put("included_cover_page", includeCoverPage == true ? "1" : "0");

        postWithFile(url, params, callBack, GeneralModel.getInstance(),
                showProgress);
    }
}
