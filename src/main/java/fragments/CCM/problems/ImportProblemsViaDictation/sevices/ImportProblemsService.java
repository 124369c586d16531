package fragments.CCM.problems.ImportProblemsViaDictation.sevices;

import android.app.Activity;

import fragments.CCM.problems.ImportProblemsViaDictation.models.ImportParsedProblemsModel;
import fragments.CCM.problems.ImportProblemsViaDictation.models.ProblemsNotesListModel;

import java.util.HashMap;
import java.util.Map;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

/**
 * Each request fills the user token into the URL template with String.format, and the reply is
 * parsed into the given model's singleton.
 */
public class ImportProblemsService extends BaseService {

    public  ImportProblemsService(Activity act) {
        super(act);
    }

    /**
     * @param pid      current patient pid.
     * @param notes    dictated text to parse.
     * @param callBack application communication interface
     * @param progress show progress bar?
     * @Description for parsing dictated text into problems objects
     * @ServiceType post
     */
    public void parseTextFromServer(String pid,String id, String notes , CallBack callBack, boolean progress) {
        // The token is the only format argument here, so the URL template must hold exactly one
        // placeholder. The dictated note goes in the POST body, not the URL.
        String url = String.format(Urls.getProblemsTextToObjectsUrl(), AppData.getUserToken());
        Map<String, String> param = new HashMap<>();
        param.put("note",notes);
        param.put("pid",pid);
        param.put("id",id);
        // The cast holds only because param was built as a HashMap. Declaring it as any other Map
        // type fails here with ClassCastException.
        post(url, (HashMap<String, String>) param, callBack, ImportParsedProblemsModel.getInstance(), progress);
    }

    /**
     * @param pid      current patient pid.
     * @param notes    note text to save.
     * @param callBack application communication interface
     * @param progress show progress bar?
     * @Description for saving a problem note
     * @ServiceType post
     */
    public void saveProblemNote(String pid,String id, String notes , CallBack callBack, boolean progress) {
        String url = String.format(Urls.getSaveProblemUrl(), AppData.getUserToken());
        Map<String, String> param = new HashMap<>();
        param.put("note",notes);
        param.put("pid",pid);
        param.put("id",id);
        post(url, (HashMap<String, String>) param, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * @param id       id of the note to delete.
     * @param callBack application communication interface
     * @param progress show progress bar?
     * @Description for deleting a problem note
     * @ServiceType post
     */
    public void deleteProblemNote(String id,
                                   CallBack callBack, boolean progress) {
        String url = String.format(Urls.getDeleteProblemNoteUrl(), AppData.getUserToken());
        Map<String, String> param = new HashMap<>();
        param.put("id",id);
        post(url, (HashMap<String, String>) param, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * @param pid      current patient pid.
     * @param callBack application communication interface
     * @param progress show progress bar?
     * @Description for getting problems notes
     * @ServiceType get
     */
    public void getProblemsNote(String pid, CallBack callBack, boolean progress) {
        // This request is a GET, so pid goes into the URL. The template must take the token first
        // and the pid second.
        String url = String.format(Urls.getProblemsNotesUrl(), AppData.getUserToken(), pid);
        get(url, callBack, ProblemsNotesListModel.getInstance(), progress);
    }

    /**
     * @param param    JSON object param with user selected problems.
     * @param callBack application communication interface
     * @param progress show progress bar?
     * @Description for saving imported problems
     * @ServiceType post
     */
    public void saveImportedProblems(JSONObject param,
                                   CallBack callBack, boolean progress) {
        String url = String.format(Urls.getSaveImportedProblemsUrl(), AppData.getUserToken());
        // The selected problems are sent as the JSON object itself, not as form fields.
        postWithJson(url, param, callBack, GeneralModel.getInstance(), progress);
    }


}
