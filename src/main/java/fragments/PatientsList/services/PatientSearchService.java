/*
 * Builds the patient search, review and care-plan approval requests and hands them to the
 * BaseService GET and JSON POST helpers. Each URL is a format template from Urls with the user
 * token filled in. Search and count requests add a caller-given fragment to the end of the URL
 * unchanged. Results go into the model passed to the helper: the caller's MyCareTeam for searches,
 * GeneralModel for posts, and the settings and count singletons for their own requests, with the
 * caller's CallBack passed along each time.
 */
package fragments.PatientsList.services;

import android.app.Activity;

import fragments.PatientsList.models.PatSearchCountModel;
import fragments.PatientsList.models.PatientSearchSettingsModel;

import models.GeneralModel;
import models.MyCareTeam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class PatientSearchService extends BaseService {
    public PatientSearchService(Activity act) {
        super(act);
    }

    public void getPatientList(String searchString, MyCareTeam model, CallBack call, boolean showProgress){
        String url = String.format(Urls.getPatientSearchUrl(), getUserToken());
        // When PatientUtil.isFromPatNote() is true, the note search template replaces the default
        // search template, and the same token is formatted into it.
        if(PatientUtil.isFromPatNote()) {
            url = String.format(Urls.getPatNoteSearchUrl(), getUserToken());
        }
        // The search string is appended as given, so it must already be a complete suffix for the
        // template, including any separators or encoding.
        if(TextUtils.isTextValid(searchString)) {
            url += searchString;
        }
        get(url,call,model,showProgress);
    }

    public void addCCMReview(JSONObject requestData, CallBack callBack, boolean showProgress){
        String url = String.format(Urls.getAddReviewUrl(), getUserToken());
        postWithJson(url, requestData, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void approveAndSignedCCM(String pid, String encounter, CallBack call, boolean showProgress){
        String url = String.format(Urls.getApproveAndSignUrl(), getUserToken());
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only printed, and the request is still posted with whatever
        // fields were set.
        try {
            jsonObject.put("pid",pid);
            jsonObject.put("encounter",encounter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postWithJson(url,jsonObject,call,GeneralModel.getInstance(),showProgress);
    }

    /**
     * Approves and signs the care plans of every selected patient at once.
     */
    public void approveAndSignCarePlan(ArrayList<String> pidList, CallBack call){
        String url = String.format(Urls.getApproveAndSignUrl(), getUserToken());
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the same approve-and-sign endpoint as approveAndSignedCCM, but sends a pids
            // array built from the list instead of one pid and encounter; the progress indicator
            // is always shown.
            jsonObject.put("pids", new JSONArray(pidList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postWithJson(url,jsonObject,call,GeneralModel.getInstance(),true);
    }

    public void getPatientSearchSettings(CallBack call, boolean showProgress){
        String url = String.format(Urls.getPatientSearchSettingUrl(), getUserToken());
        get(url,call,PatientSearchSettingsModel.getInstance(),showProgress);
    }

    public void getPatSearchCount(String filter, CallBack call, boolean showProgress){
        String url = String.format(Urls.getPatSearchCountUrl(), getUserToken());
        if(TextUtils.isTextValid(filter)) {
            url += filter;
        }
        get(url,call,PatSearchCountModel.getInstance(),showProgress);
    }
}
