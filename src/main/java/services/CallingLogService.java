/*
 * Reports call status events to the server: each method builds a form map and posts it through the
 * inherited post helper, binding the reply to GeneralModel, with the progress indicator off. The
 * token is appended to the end of the base URL string rather than formatted into it. Each request
 * also carries the device uuid from the application preferences.
 */
package services;

import activities.DocToMeApplication;

import android.app.Activity;

import java.util.HashMap;

import models.GeneralModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class CallingLogService extends BaseService {

    public CallingLogService(Activity act) {
        super(act);
    }

    public void setSingleCallLog(
            String status, String callId, String meetingPointId, CallBack callBack) {
        String url = Urls.setCallingLogUrl() + AppData.getUserToken();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("status", status);
        paramsMap.put("call_id", callId);
        paramsMap.put("meeting_point", meetingPointId);
        paramsMap.put("uuid", DocToMeApplication.prefs.getUuid());
        post(url, paramsMap, callBack, GeneralModel.getInstance(), false);
    }

    /**
     * Same request as setSingleCallLog, with attendeeList added under attendee_list.
     */
    public void setSingleCallLogParticipantList(
            String status, String callId, String meetingPointId, CallBack callBack, String attendeeList) {
        String url = Urls.setCallingLogUrl() + AppData.getUserToken();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("status", status);
        paramsMap.put("call_id", callId);
        paramsMap.put("attendee_list", attendeeList);
        paramsMap.put("meeting_point", meetingPointId);
        paramsMap.put("uuid", DocToMeApplication.prefs.getUuid());
        post(url, paramsMap, callBack, GeneralModel.getInstance(), false);
    }

    /**
     * Uses the meeting-point log URL and sends callId under mp_event_id instead of call_id.
     */
    public void setMPCallLog(
            String status, String callId, String meetingPointId, CallBack callBack) {
        String url = Urls.setMpCallingLogUrl() + AppData.getUserToken();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("status", status);
        paramsMap.put("mp_event_id", callId);
        paramsMap.put("meeting_point", meetingPointId);
        paramsMap.put("uuid", DocToMeApplication.prefs.getUuid());
        post(url, paramsMap, callBack, GeneralModel.getInstance(), false);
    }

}
