/*
 * Wraps the scribe backend endpoints as calls on the base service. Each call fills a URL template
 * from Urls with the current user token via String.format and hands the response to the caller's
 * CallBack. Reads use get, record and encounter creation send a JSON body, deletion posts form
 * parameters, and the audio upload posts a file map. Each call parses into a model singleton
 * except getScribeList, which takes its model from the caller.
 */
package fragments.scribe.services;

import android.app.Activity;

import fragments.scribe.models.ScribeMetaModel;
import fragments.scribe.models.ScribeUploadFileModel;

import java.io.File;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class ScribeServices extends BaseService {
    public ScribeServices(Activity ctx) {
        super(ctx);
    }

    public void getScribeMeta(CallBack callBack, boolean progress) {
        get(String.format(Urls.getScribeMetaUrl(), AppData.getUserToken()), callBack, ScribeMetaModel.getInstance(), progress);
    }

    public void saveScribeOfflineData(JSONObject jsonObject, CallBack callBack, boolean progress) {
        postWithJson(String.format(Urls.getScribeAddRecordUrl(), AppData.getUserToken()), jsonObject, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * The list URL template takes two values in this order: the user token, then queryParam, which
     * is inserted as given.
     */
    public void getScribeList(String queryParam, Object model, CallBack callBack, boolean progress) {
        get(String.format(Urls.getScribeListUrl(), AppData.getUserToken(), queryParam), callBack, model, progress);
    }

    /**
     * Uploads run without a progress indicator because false is always passed as the progress
     * flag.
     */
    public void uploadAudioFile(File recordFile, CallBack callBack) {
        String serverURL = String.format(Urls.getUploadAudioFileUrl(), AppData.getUserToken());

        HashMap<String, Object> map = new HashMap<>();
        map.put("file", recordFile);

        postWithFile(serverURL, map, callBack, ScribeUploadFileModel.getInstance(), false);
    }

    public void createEncounter(JSONObject jsonObject, CallBack callBack, boolean progress) {
        postWithJson(String.format(Urls.getCreateScribeEncounterUrl(), AppData.getUserToken()), jsonObject, callBack, GeneralModel.getInstance(), progress);
    }

    public void deleteRecord(String uuid, CallBack callBack, boolean progress) {
        String url = String.format(Urls.getDeleteScribeRecordUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        // The record's uuid is sent as the "id" form parameter.
        params.put("id", uuid);
        post(url, params, callBack, GeneralModel.getInstance(), progress);
    }

    public void createEncounterFromOldRecord(JSONObject jsonObject, CallBack callBack, boolean progress) {
        postWithJson(String.format(Urls.getCreateScribeEncounterFromExistingUrl(), AppData.getUserToken()), jsonObject, callBack, GeneralModel.getInstance(), progress);
    }
}
