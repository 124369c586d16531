/*
 * Wraps the activity feed and patient note endpoints. Each method builds a URL from a Urls
 * template and the user token from AppData. It then hands that URL, an optional form or JSON body
 * and a model's shared instance to the inherited get, post or postWithJson, which report back
 * through the CallBack. Depending on the endpoint, the token goes either into the URL or into the
 * body.
 */
package services;

import android.app.Activity;

import java.util.HashMap;

import models.ActivityFeedModel;
import models.AttachmentNoteModel;
import models.GeneralModel;
import models.MedicationFormDataModel;
import models.NewNoteSectionsModel;
import models.NoteTemplateModel;
import models.NoteTypeModel;
import models.PatientNoteCodeModel;
import models.PatientNotePreviewModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ActivityFeedService extends BaseService {
    public ActivityFeedService(Activity context) {
        super(context);
    }

    public void getActivityFeed(int page, String pid, String encounter, String type, String isRpm, String isCCM, CallBack callBack, boolean isShowProgress) {
        // Builds the query by concatenation, so the activityFeedUrl template must end ready for
        // the first parameter; page 2 yields '&page=2'.
        String serviceURl = Urls.activityFeedUrl() +
                "token="        + AppData.getUserToken() +
                "&pid="         + pid +
                "&page="        + page +
                "&encounter="   + encounter +
                "&type="        + type +
                "&is_rpm="      + isRpm +
                "&is_ccm="      + isCCM;
        Logger.log("url: " + serviceURl);
        get(serviceURl, callBack, ActivityFeedModel.getInstance(), isShowProgress);
    }

    public void getNoteType(CallBack callBack, boolean isShowProgress) {
        // Fills the template's placeholder with the token.
        String serviceURL = String.format(Urls.progressNotesTypesUrl(), AppData.getUserToken());
        get(serviceURL, callBack, NoteTypeModel.getInstance(), isShowProgress);
    }

    /**
     * Posts a form with the token inside the body; the encounter sent is mEncounterId, while
     * srcEncounterId goes out only as parent_id when editing a primary note.
     */
    public void saveProgressNote(String pid, String srcEncounterId, String note_type_id, String note, String mEncounterId, boolean isPrimaryEdit, CallBack callBack, boolean isShowProgress) {
        HashMap<String, String> body = new HashMap<>();
        body.put("token", AppData.getUserToken());
        body.put("pid", pid);
        body.put("note", note);
        body.put("encounter", mEncounterId);
        body.put("progress_notes_type_id", note_type_id);
        if (isPrimaryEdit) {
            body.put("parent_id", srcEncounterId);
        }
        post(Urls.addProgressNoteUrl(), body, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    public void loadNotePreview(String pid, String note, CallBack callBack, boolean isShowProgress) {
        // Here the token goes in the URL, while pid and note go in the posted form.
        String url = String.format(Urls.patientNotePreviewUrl(), AppData.getUserToken());
        HashMap<String, String> body = new HashMap<>();
        body.put("pid", pid);
        body.put("note", note);
        post(url, body, callBack, PatientNotePreviewModel.getInstance(), isShowProgress);
    }

    public void getNoteCode(String searchText, CallBack callBack, boolean isShowProgress) {
        // searchText is the second format argument after the token and is inserted as given.
        String serviceURl = String.format(Urls.patientNoteCodeUrl(), AppData.getUserToken(), searchText);
        get(serviceURl, callBack, PatientNoteCodeModel.getInstance(), isShowProgress);
    }

    /**
     * The description is posted under the key note, next to title.
     */
    public void addNotesCode(String title, String description, CallBack callBack, boolean isShowProgress) {
        String serviceURl = String.format(Urls.addPatientNoteCodeUrl(), AppData.getUserToken());
        HashMap<String, String> body = new HashMap<>();
        body.put("title", title);
        body.put("note", description);
        post(serviceURl, body, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    public void getNoteTemplates(String searchText, CallBack callBack, boolean isShowProgress) {
        // Same shape as getNoteCode, against the note template search endpoint.
        String serviceURl = String.format(Urls.patientNoteTemplateUrl(), AppData.getUserToken(), searchText);
        get(serviceURl, callBack, NoteTemplateModel.getInstance(), isShowProgress);
    }

    public void addNoteTemplate(String title, String description, CallBack callBack, boolean isShowProgress) {
        String serviceURl = String.format(Urls.addNoteTemplateUrl(), AppData.getUserToken());
        HashMap<String, String> body = new HashMap<>();
        body.put("title", title);
        body.put("note", description);
        post(serviceURl, body, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    /**
     * Posts the note form with in_progress as given and reads the reply into the shared
     * MedicationFormDataModel instance.
     */
    public void saveNote(String noteId, String pid, String note, String note_type_id, String inProgress, String encounterId, String mEncounterId, CallBack callBack, boolean isShowProgress) {
        String serviceURL = String.format(Urls.savePatientNoteUrl(), AppData.getUserToken());
        Logger.log("Save note url : " + serviceURL);
        HashMap<String, String> body = new HashMap<>();
        body.put("pid", pid);
        body.put("note", note);
        body.put("note_type_id", note_type_id);
        body.put("in_progress", inProgress);
        body.put("encounter", mEncounterId);
        // noteId must be non-null; both branches send an id key, so an empty noteId is sent as an
        // empty id.
        if (!noteId.isEmpty()) {
            body.put("id", noteId);
        } else {
            body.put("id", "");
        }
        post(serviceURL, body, callBack, MedicationFormDataModel.getInstance(), isShowProgress);
    }

    public void shareWithPatient(String srcId, String shared, CallBack callBack, boolean isShowProgress) {
        // Token, feed id and shared flag all travel in the form body.
        HashMap<String, String> body = new HashMap<>();
        body.put("token", AppData.getUserToken());
        body.put("feed_id", srcId);
        body.put("shared", shared);
        post(Urls.activityFeedShareUrl(), body, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    public void sendEmailToDoctor(HashMap<String, String> body, CallBack callBack, boolean isShowProgress) {
        // The caller builds the whole form; only the token is added, in the URL.
        String serviceURl = String.format(Urls.patientDoctorEmailUrl(), AppData.getUserToken());
        post(serviceURl, body, callBack, GeneralModel.getInstance(), isShowProgress);
    }

    public void getNoteById(String id, CallBack callBack, boolean isShowProgress) {
        // Template arguments are the token, then the note id.
        String serviceUrl = String.format(Urls.getNoteByIdUrl(), AppData.getUserToken(), id);
        get(serviceUrl, callBack, AttachmentNoteModel.getInstance(), isShowProgress);
    }

    public void getNoteSectionsByNoteId(String id, CallBack callBack, boolean isShowProgress) {
        // Same argument order as getNoteById, with the result read into NewNoteSectionsModel.
        String serviceUrl = String.format(Urls.getNoteDetailsUrl(), AppData.getUserToken(), id);
        get(serviceUrl, callBack, NewNoteSectionsModel.getInstance(), isShowProgress);
    }

    /**
     * Returns a URL only and makes no request; unlike the other templates, the id comes before the
     * token.
     */
    public String getVideoAttachmentUrl(String id) {
        return String.format(Urls.getVideoAttachmentUrl(), id, AppData.getUserToken());
    }
    
    public void deleteMessage(String id, CallBack callBack, boolean isShowProgress) {
        String serviceUrl = String.format(Urls.deleteActivity(), AppData.getUserToken());
        // If building the JSON body throws, the exception is only logged and nothing is posted;
        // the id passes through TextUtils.getValidText before it is sent.
        try {
            JSONObject object = new JSONObject();
            object.put("id", TextUtils.getValidText(id));
            postWithJson(serviceUrl, object, callBack, GeneralModel.getInstance(), isShowProgress);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
