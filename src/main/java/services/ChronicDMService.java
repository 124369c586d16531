/*
 * Builds and sends the chronic disease management requests: disease search, patient events,
 * trackers, a patient's record and enrolment, each tied to the user token from AppData. Read calls
 * fill a Urls format template with the token and ids and issue the inherited get. Write calls put
 * the token and fields into a form map for the inherited post. Each request names a response model
 * through getInstance() and passes true as the final flag, where the other services pass a
 * caller-chosen progress value. The class adds no mutable state of its own, so its methods can be
 * called in any order.
 */
package services;

import android.app.Activity;

import java.util.HashMap;

import models.CDMDataModel;
import models.CDMDiseaseModel;
import models.CDMEventModel;
import models.CDMTracker;
import models.CDMTrackerModel;
import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class ChronicDMService extends BaseService {
    public ChronicDMService(Activity ctx) {
        super(ctx);
    }

    public void searchDisease(String query, CallBack obj) {
        String url = Urls.chronicDiseaseSearchUrl();
        // The query is the first format argument and the token the second, the reverse of the
        // other reads in this class. The query goes into the URL exactly as given, so the
        // template's placeholder order must match.
        url = String.format(url, query, AppData.getUserToken());
        Logger.log("Chronic chDisease URL: " + url);
        get(url, obj, CDMDiseaseModel.getInstance(), true);

    }

    public void revokeCCM(String pid, CallBack obj) {
        String url = Urls.revokeCCMUlr();
        // Token first, patient id second. String.format throws MissingFormatArgumentException if
        // the template has more placeholders than the arguments given, and it ignores extra
        // arguments.
        url = String.format(url, AppData.getUserToken(), pid);
        get(url, obj, GeneralModel.getInstance(), true);
    }

    public void getTrackers(CallBack obj) {
        String url = Urls.getAllTrackersUrl();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, CDMTrackerModel.getInstance(), true);
    }

    public void getPatientEvents(String pid, CallBack obj) {
        String url = Urls.chronicGetPatientEventListUrl();
        url = String.format(url, AppData.getUserToken(), pid);
        get(url, obj, CDMEventModel.getInstance(), true);
    }

    /**
     * Unlike the reads, the URL is used unformatted, and the token travels in the post body under
     * "token" beside the event id.
     */
    public void deletePatientEvent(String eventId, CallBack obj) {
        String url = Urls.chronicDeletePatientEventUrl();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("id", eventId);
        post(url, map, obj, GeneralModel.getInstance(), true);
    }

    public void getPatientCDMRecord(String pid, CallBack obj) {
        String url = Urls.getCdmPatientRecordUrl();
        url = String.format(url, AppData.getUserToken(), pid);
        get(url, obj, CDMDataModel.getInstance(), true);
    }

    /**
     * Deletion goes through get with the tracker id in the URL, not through post like
     * deletePatientEvent.
     */
    public void deleteTracker(String id, CallBack obj) {
        String url = Urls.chronicDeleteTrackerUrl();
        url = String.format(url, AppData.getUserToken(), id);
        get(url, obj, GeneralModel.getInstance(), true);
    }

    /**
     * These are form keys for an event post, and EVENT_ID is sent only when editing.
     */
    private final String EVENT_ID = "id";
    private final String EVENT_TITLE = "title";
    private final String EVENT_DESC = "description";
    private final String EVENT_DATE = "start_date";
    private final String EVENT_COUNT = "count";
    private final String EVENT_TYPE = "count_type";

    /**
     * id is ignored unless isEdit is true, so an add request carries no "id" key at all. All other
     * values go into the map as given.
     */
    public void addPatientEvent(String id, String pid, String title, String description, String date, String count, String countType, boolean isEdit, CallBack callBack) {
        String url = Urls.chronicAddPatientEventUrl();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("pid", pid);
        map.put(EVENT_TITLE, title);
        map.put(EVENT_DESC, description);
        map.put(EVENT_DATE, date);
        map.put(EVENT_COUNT, count);
        map.put(EVENT_TYPE, countType);
        if (isEdit) {
            map.put(EVENT_ID, id);
        }

        post(url, map, callBack, GeneralModel.getInstance(), true);
    }

    private final String CMD_STATUS = "ccm_status";
    /**
     * These are the keys used by saveTracker. The frequency and threshold values are sent as JSON
     * text inside single form fields.
     */
    private final String TRACKER_ID = "tracker_id";
    private final String REMINDER_SETTINGS = "reminder_settings";
    private final String FREQUENCY = "frequency";
    private final String THRESHOLD = "threshold";

    /**
     * Flattens a CDMTracker into form fields: ids and reminder settings as plain strings,
     * frequency as one JSON object, and thresholds as one JSON array, both serialised to strings.
     * tracker.id is added only when isEdit is true.
     */
    public void saveTracker(CDMTracker tracker, String pid, String rSettings, boolean isEdit, CallBack callBack) {
        String url = Urls.chronicAddTrackerUrl();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("pid", pid);
        map.put(TRACKER_ID, tracker.tracker_id);
        map.put(REMINDER_SETTINGS, rSettings);
        if (isEdit) {
            map.put("id", tracker.id);
        }

        // Both are created before the try, so if a put throws, whatever was built so far is still
        // serialised and sent with the request.
        JSONObject fJson = new JSONObject();
        JSONArray thArray = new JSONArray();
        try {
            fJson.put("type", tracker.frequency.type);
            fJson.put("time", tracker.frequency.time);

            final String TTILE = "title";
            final String MIN = "min";
            final String MAX = "max";

            // Builds one object per threshold entry, in list order. For example, two entries give
            // [{"title":..,"min":..,"max":..},{...}], and an empty list sends [].
            for (int i = 0; i < tracker.threashold.size(); i++) {
                JSONObject t = new JSONObject();
                t.put(TTILE, tracker.threashold.get(i).title);
                t.put(MIN, tracker.threashold.get(i).min);
                t.put(MAX, tracker.threashold.get(i).max);
                thArray.put(t);
            }
        } catch (JSONException e) {
            // The exception is only logged, so the post below still goes out with partial JSON.
            Logger.logException(e);
        }

        // toString yields compact JSON text such as {"type":...,"time":...}. After a failed put it
        // holds only the keys set before the failure.
        map.put(FREQUENCY, fJson.toString());
        map.put(THRESHOLD, thArray.toString());

        post(url, map, callBack, GeneralModel.getInstance(), true);

    }

    /**
     * Enrols the patient with "status" fixed at "1". diseaseId is sent as one string under
     * "diseases", and the care team value goes under the key "careteamUrl" as written.
     */
    public void savePatientCDM(String pid, String pcp_id, String careTeamUid, String diseaseId, String comments, CallBack callBack) {
        String url = Urls.chronicAddPatientCdmUrl();

        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("pid", pid);
        map.put("status", "1");
        map.put("pcp_id", pcp_id);
        map.put("careteamUrl", careTeamUid);
        map.put("diseases", diseaseId);
        map.put("comments", comments);

        post(url, map, callBack, GeneralModel.getInstance(), true);
    }
}
