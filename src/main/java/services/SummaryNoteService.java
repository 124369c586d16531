/*
 * Calls the summary note endpoints: paged listing, add or edit, mark, share and delete. Listing
 * uses GET. Add, mark and share post form maps, while delete posts a JSON body. Add and mark hand
 * NoteAddModel to the request; the others use GeneralModel.
 */
package services;

import android.app.Activity;

import fragments.NewNote.summaryNote.models.NoteAddModel;
import fragments.NewNote.summaryNote.models.NoteListModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Urls;

public class SummaryNoteService extends BaseService {


    public SummaryNoteService(Activity act) {
        super(act);

    }

    /**
     * Here the patient id comes before the token, so the argument order must match this pattern's
     * placeholders; page is passed as a string.
     */
    public void getSummaryNoteList(String patientId, String encounterId, String page,
                                   CallBack callBack, boolean progress) {

        String url = String.format(Urls.getSummaryNoteListUrl(), patientId, AppData.getUserToken(),
                encounterId, page);

        get(url, callBack, NoteListModel.getInstance(), progress);

    }

    /**
     * One call serves both add and edit. The note id is sent as id, together with the patient and
     * encounter.
     */
    public void addSummaryNote(String patientId, String note, String noteId, String encounter_id,
                               CallBack callBack, boolean progress) {

        String url = String.format(Urls.getAddSummaryNoteUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", patientId);
        params.put("note", note);
        params.put("id", noteId);
        params.put("encounter_id", encounter_id);

        post(url, params, callBack, NoteAddModel.getInstance(), progress);

    }


    /**
     * The progress flag is fixed to true, so this call always shows progress.
     */
    public void markAsRed(String patientId, String noteId, CallBack callBack) {
        String url = String.format(Urls.getMarkSummaryNoteUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", patientId);
        params.put("id", noteId);
        post(url, params, callBack, NoteAddModel.getInstance(), true);


    }

    /**
     * The note id is sent as progress_notes_id; email, phone and days go as given.
     */
    public void shareSummaryNote(String p_id, String noteId, String email, String days,
                                 String phone, CallBack callBack, boolean progress) {
        String url = String.format(Urls.getSummaryNoteShareUrl(), AppData.getUserToken());

        HashMap<String, String> params = new HashMap<>();
        params.put("pid", p_id);
        params.put("progress_notes_id", noteId);
        params.put("days", days);
        params.put("email", email);
        params.put("phone", phone);

        post(url, params, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * Builds a JSON body of patient and note id. Any exception raised inside the try is caught and
     * ignored.
     */
    public void delNote(String patPid, String id, CallBack callBack) {
        try {
            String url = String.format(Urls.delSummaryNoteUrl(), AppData.getUserToken());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", patPid);
            jsonObject.put("id", id);

            postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), true);
        } catch (Exception e) {//nothing to do
        }
    }
}
