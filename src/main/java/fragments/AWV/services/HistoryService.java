/*
 * Sends patient history requests to the backend by filling URL templates from Urls with the user
 * token, plus a patient id, type or both, and passing each URL to the get, post or postWithJson
 * methods inherited from BaseService. Each call also hands over a CallBack, a progress flag and a
 * model instance. Reads pass the model matching the section being loaded, or one the caller
 * supplies. Writes pass GeneralModel.getInstance(). The only state outside the inherited base is
 * the static OBGynUtil.mOBGynMetaUrl, which getOBGynMetaData uses to skip a repeat metadata
 * request.
 */
package fragments.AWV.services;

import android.app.Activity;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.models.GeneticScreeningHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.GyencologicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.InfectionsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.MenstrualHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.Histories.OBGynHistory.models.OBPastMedicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.ObstetricalsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.PastPregnancyHistoryModel;
import fragments.encounter.providerNote.histories.models.NoteHistoryModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

/**
 * Holds no fields of its own; all networking, and the getUserToken() used by the later methods,
 * come from BaseService.
 */
public class HistoryService extends BaseService {

    /**
     * The Activity goes straight to BaseService, which owns whatever the requests do with it.
     */
    public HistoryService(Activity act) {
        super(act);
    }

    /**
     * The caller picks the model object to hand back with the response, unlike the later add
     * methods, which always pass GeneralModel.
     */
    public void addBirthHistory(JSONObject jsonObject, Object classModelObject,
                                CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.addBirthHistUrl(),
                AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, classModelObject, showProgress);
    }

    public void loadBirthHistoryMeta(Object classMOdel, CallBack dataCallBAck, boolean showProgress) {
        get(String.format(Urls.birthHistMetaUrl(), AppData.getUserToken()),
                dataCallBAck, classMOdel, showProgress);
    }

    /**
     * The URL is filled with the token, pid, type and an empty string for the template's fourth
     * slot.
     */
    public void loadHistoryByType(String pid, String encounter, String type,
                                  Object classModelObject, CallBack dataCallBack, boolean showProgress) {
        get(String.format(Urls.getHistoryUrl(),
                AppData.getUserToken(), pid, type, ""), dataCallBack, classModelObject,
                showProgress);
    }

    /**
     * Builds exactly the same URL as loadHistoryByType from token, pid and type; only the
     * parameter list differs.
     */
    public void loadSurgicalByType(String pid, String type,
                                   Object classModelObject, CallBack dataCallBack, boolean showProgress) {
        get(String.format(Urls.getHistoryUrl(),
                AppData.getUserToken(), pid, type, ""), dataCallBack, classModelObject,
                showProgress);
    }

    /**
     * The pid is optional here: for type "x" and pid "12", the formatted URL gets "&pid=12"
     * appended, while an invalid pid leaves the URL as formatted from token and type alone.
     */
    public void loadHistorySettingsByType(String type, String pid,
                                          Object classModelObject, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getFamilySettingsUrl(),
                AppData.getUserToken(), type);
        if (TextUtils.isTextValid(pid)) {
            url += "&pid=" + pid;
        }
        get(url, dataCallBack, classModelObject, showProgress);
    }

    public void loadSurgicalSettingsByType(String type,
                                           Object classModelObject, CallBack dataCallBack, boolean showProgress) {
        get(String.format(Urls.getSurgicalSettingsUrl(),
                AppData.getUserToken(), type), dataCallBack, classModelObject,
                showProgress);
    }

    /**
     * Unlike the family settings call, pid always goes into the template, so a null pid is
     * formatted in as the text "null".
     */
    public void loadSocialSettingsByType(String type, String pid,
                                         Object classModelObject, CallBack dataCallBack, boolean showProgress) {
        get(String.format(Urls.getSocialSettingsUrl(),
                AppData.getUserToken(), type, pid), dataCallBack,
                classModelObject, showProgress);
    }

    public void saveFamilyHistory(JSONObject jsonObject,
                                  CallBack dataCallBack, boolean showProgress) {

        String saveFamilyHistoryUrl = String.format(Urls.getSaveFamilyHistoryUrl(),
                AppData.getUserToken());

        postWithJson(saveFamilyHistoryUrl, jsonObject, dataCallBack,
                GeneralModel.getInstance(), showProgress);
    }

    /**
     * Form-parameter overload: it posts a String map with post(), while the JSONObject overload
     * below sends a JSON body to the same endpoint.
     */
    public void addMedicalHistory(HashMap<String, String> params,
                                  CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddMedicalHistoryUrl(),
                AppData.getUserToken());
        post(url, params, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    public void addMedicalHistory(JSONObject jsonObject,
                                  CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddMedicalHistoryUrl(),
                AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    public void addHospitalHistory(JSONObject jsonObject,
                                   CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddHospitalHistoryUrl(),
                AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    /**
     * JSON-body overload; the HashMap version below posts form parameters to the same URL.
     */
    public void addSurgicalHistory(JSONObject jsonObject,
                                   CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddSurgicalHistoryUrl(),
                AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);

    }

    public void addSurgicalHistory(HashMap<String, String> params,
                                   CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddSurgicalHistoryUrl(),
                AppData.getUserToken());
        post(url, params, dataCallBack, GeneralModel.getInstance(),
                showProgress);

    }

    public void addSocialHistory(JSONObject jsonObject,
                                 CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddSocialHistoryUrl(),
                AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    /**
     * Uses the general history template with empty type and fourth slot, then asks for results
     * grouped by type, so one request covers every history type for the patient.
     */
    public void getNoteHistory(String pid, boolean showProgress,
                               CallBack dataCallBack) {
        String url = String.format(Urls.getHistoryUrl(),
                AppData.getUserToken(), pid, "", "");
        url += "&group_by_type=1";
        get(url, dataCallBack, NoteHistoryModel.getInstance(), showProgress);
    }

    /**
     * Fetches OB/Gyn metadata at most once per distinct URL. The URL depends only on the token, so
     * in practice this means once per token while OBGynUtil.mOBGynMetaUrl keeps its value.
     */
    public void getOBGynMetaData(CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getOBGynMetaDataUrl(),
                AppData.getUserToken());
        // A repeat call returns here without any request, and dataCallBack is not invoked, so
        // callers must already hold the metadata from the first call.
        if (TextUtils.areTwoStrEqIgnore(OBGynUtil.mOBGynMetaUrl, url)) {
            return;
        }
        // The URL is stored before the request starts. A second call made while the first is still
        // in flight, or after it failed, is therefore skipped as well.
        OBGynUtil.mOBGynMetaUrl = url;
        get(url, dataCallBack, OBGynHistoryMetaModel.getInstance(), showProgress);
    }

    public void addMenstrualHistory(JSONObject jsonObject, CallBack dataCallBack,
                                    boolean showProgress) {
        String url = String.format(Urls.getAddMensturalHistoryUrl(),
                AppData.getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    /**
     * Reads are keyed by patient id, and the response goes to the MenstrualHistoryModel singleton.
     */
    public void loadMenstrualHistory(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getMensturalHistoryUrl(), AppData.getUserToken(),
                pid);
        get(url, dataCallBack, MenstrualHistoryModel.getInstance(), showProgress);
    }

    public void addPastPregnancy(JSONObject jsonObject, CallBack dataCallBack,
                                 boolean showProgress) {
        // From here on, the token comes from the inherited getUserToken() instead of
        // AppData.getUserToken().
        String url = String.format(Urls.getAddPastPregnancyUrl(), getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    /**
     * Fills the template with the token and then the pid, in that order, as do the other OB/Gyn
     * load methods below.
     */
    public void loadPastPregnancyHistory(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getPastPregnancyUrl(), getUserToken(), pid);
        get(url, dataCallBack, PastPregnancyHistoryModel.getInstance(), showProgress);
    }

    public void addObstetricalHistory(JSONObject jsonObject, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddObstetricalHistoryUrl(), getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void loadObstetricalHistory(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getObstetricalHistoryUrl(), getUserToken(), pid);
        get(url, dataCallBack, ObstetricalsHistoryModel.getInstance(), showProgress);
    }

    public void addGynecologicalHistory(JSONObject jsonObject, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddGynecologicalHistoryUrl(), getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void loadGynecologicalHistory(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getGynecologicalHistoryUrl(), getUserToken(), pid);
        get(url, dataCallBack, GyencologicalHistoryModel.getInstance(), showProgress);
    }

    public void loadGeneticScreening(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getGeneticScreeningUrl(), getUserToken(), pid);
        get(url, dataCallBack, GeneticScreeningHistoryModel.getInstance(), showProgress);
    }

    public void loadInfections(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getInfectionUrl(), getUserToken(), pid);
        get(url, dataCallBack, InfectionsHistoryModel.getInstance(), showProgress);
    }

    public void loadOBPastMedical(String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getOBPastMedicalUrl(), getUserToken(), pid);
        get(url, dataCallBack, OBPastMedicalHistoryModel.getInstance(), showProgress);
    }

    /**
     * The only OB/Gyn write that also puts the pid in the URL; the comments themselves travel in
     * the JSON body.
     */
    public void addOBGynOverallComments(String pid, JSONObject jsonObject, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAddOBGynOverallCommentsUrl(), getUserToken(), pid);
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    public void addGeneticScreening(JSONObject jsonObject, CallBack dataCallBack,
                                    boolean showProgress) {
        String url = String.format(Urls.getAddGeneticScreeningUrl(),
                getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    public void addInfections(JSONObject jsonObject, CallBack dataCallBack,
                              boolean showProgress) {
        String url = String.format(Urls.getAddInfectionUrl(), getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }

    public void addOBPastMedical(JSONObject jsonObject, CallBack dataCallBack,
                                 boolean showProgress) {
        String url = String.format(Urls.getAddObPastMedicalUrl(), getUserToken());
        postWithJson(url, jsonObject, dataCallBack, GeneralModel.getInstance(),
                showProgress);
    }
}
