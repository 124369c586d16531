/*
 * Wraps the medication-import endpoints. Each method formats a Urls template with the user token,
 * puts its form fields in a map, and passes the request to BaseService post, get or postWithJson,
 * together with the caller's CallBack and the model instance that parses the reply. Only the notes
 * fetch keeps state: it remembers its last URL in MedUtil.sNoteMedUrl so that a repeat load can be
 * skipped.
 */
package fragments.eRx.ImportMedicationFromDictation.services;

import android.app.Activity;

import fragments.eRx.ImportMedicationFromDictation.models.ImportParsedMedicationModel;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationNotesListModel;
import fragments.eRx.MedUtil;

import java.util.HashMap;

import models.GeneralModel;

import talleVia.interfaces.OnLoadDataListener;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ImportMedicationServices extends BaseService {

    public ImportMedicationServices(Activity context) {
        super(context);
    }

    /**
     * Sends the dictated text as "note", the patient id as "pid" and the appointment id as "id";
     * the reply is parsed into ImportParsedMedicationModel.
     */
    public void parseTextFromServer(String patientId, String appointmentId, String text, final CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getParseTextToObjectsUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("note", text);
        params.put("pid", patientId);
        params.put("id", appointmentId);
        post(url, params, callBack, ImportParsedMedicationModel.getInstance(), showProgress);
    }

    public void saveMedicationNote(String pid, String id, String note, final CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getSaveMedicationUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("note", note);
        params.put("pid", pid);
        params.put("id", id);
        post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void deleteMedicationNote(String noteId, final CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getDeleteMedicationNoteUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<>();
        params.put("id", noteId);
        post(url, params, callBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * When the formatted URL matches MedUtil.sNoteMedUrl, ignoring case, and a listener is given,
     * no request is made: only onLoadSuccess fires and callBack is never called. With a null
     * listener the request always goes out. The token and pid are part of the URL, so a different
     * patient or token forces a new fetch.
     */
    public void getMedicationNote(OnLoadDataListener onLoadDataListener,String pid, final CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getMedicationNotesUrl(), AppData.getUserToken(), pid);
        if (TextUtils.areTwoStrEqIgnore(url, MedUtil.sNoteMedUrl) && onLoadDataListener != null) {
                onLoadDataListener.onLoadSuccess();
            return;
        }
        // The URL is recorded before the request is sent, not when a reply arrives. From then on,
        // any call with the same URL and a listener returns early.
        MedUtil.sNoteMedUrl = url;
        get(url, callBack, MedicationNotesListModel.getInstance(), showProgress);
    }

    /**
     * Sends the JSON object as the request body through postWithJson, unlike the form-field
     * methods above.
     */
    public void saveImportedMedications(JSONObject medications, final CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getSaveImportedMedicationUrl(), AppData.getUserToken());
        postWithJson(url, medications, callBack, GeneralModel.getInstance(), showProgress);
    }
}
