/*
 * Wraps the tracker endpoints: the patient's tracker list, one tracker's history, adding a
 * tracker, and reading and saving care tracking for an encounter date. Reads format the token and
 * ids into GET URLs. Writes post a JSON body built by the caller, and the tracker details are
 * logged first. Tracking saves and medication saves post to the same saveTracking endpoint.
 */
package services;

import android.app.Activity;

import fragments.Trackers.models.PatientTrackerModel;
import fragments.Trackers.models.TrackingModel;
import fragments.encounter.EncounterUtil;

import models.GeneralModel;
import models.TrackerHistoryModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class TrackingService extends BaseService {

    public TrackingService(Activity context) {
        super(context);
    }

    /**
     * For a caretaker, EncounterUtil.addCcmAllParam extends the URL after formatting.
     */
    public void getTrackersList(String pid, boolean isCareTaker, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getPatientTrackers(), AppData.getUserToken(),pid);
        if(isCareTaker)
            url = EncounterUtil.addCcmAllParam(url);
        get(url, callBack, PatientTrackerModel.getInstance(), isShowProgress);

    }

    public void getTrackerHistory(String patientId, String trackerId, String trackerTime,
                                  CallBack callBack, boolean isShowProgress) {

        // Arguments fill the pattern as token, patient, tracker, then tracker time.
        String url = String.format(Urls.getTrackerHistory(), AppData.getUserToken(),patientId,trackerId,trackerTime);
        get(url, callBack, TrackerHistoryModel.getInstance(), isShowProgress);
    }


    public void addPatientTracker( String tracker_object,
                                   JSONObject tracker_details,CallBack callBack, boolean isProgress) {
        Logger.log("Tracker Object: " + tracker_details);
        postWithJson(Urls.addPatientTracker(), tracker_details, callBack, GeneralModel.getInstance(), isProgress);

    }

    /**
     * Arguments fill the pattern as token, patient, date, then encounter, so the date comes before
     * the encounter id here.
     */
    public void getCareTracking(String p_id,String e_id,String date, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getCareTracking(), AppData.getUserToken(),p_id,date,e_id);
        get(url, callBack, TrackingModel.getInstance(), isShowProgress);
    }

    public void saveTracking( String e_id, JSONObject tracker_details,
                              CallBack callBack, boolean isShowProgress) {
        Logger.log("Tracker Object: " + tracker_details);
        postWithJson(Urls.saveTracking(), tracker_details, callBack, GeneralModel.getInstance(), true);
    }

    /**
     * Shares the saveTracking endpoint with saveTracking, so only the JSON body tells a medication
     * save apart from a tracking save.
     */
    public void saveMedication( JSONObject jsonObject,
                              CallBack callBack, boolean isShowProgress) {
        postWithJson(Urls.saveTracking(), jsonObject, callBack, GeneralModel.getInstance(), isShowProgress);
    }
}
