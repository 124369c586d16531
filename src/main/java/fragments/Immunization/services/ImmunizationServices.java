/*
 * Wraps each immunization-related server call in one method that formats a URL template from Urls,
 * then hands it to BaseService's get, post or postWithJson. Each call passes the caller's
 * CallBack, the instance returned by a model's getInstance() and the boolean p, which is forwarded
 * unchanged. Most templates take the user token from AppData first and then a patient id. Writes
 * send their body either as a HashMap of form parameters through post or as a JSONObject through
 * postWithJson, depending on the method. Two list methods take a caller-built URL instead of a
 * template.
 */
package fragments.Immunization.services;

import android.app.Activity;

import fragments.Immunization.models.AddImmunizationResponseModel;
import fragments.Immunization.models.ContraindicationListModel;
import fragments.Immunization.models.ImmunityListModel;
import fragments.Immunization.models.ImmunizationChartsListModel;
import fragments.Immunization.models.ImmunizationHistAndForecastModel;
import fragments.Immunization.models.ImmunizationListModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.LotNumberListModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class ImmunizationServices extends BaseService {

    public ImmunizationServices(Activity act) {
        super(act);
    }

    /**
     * Unlike most methods here, the query is formatted before the token, so the settings
     * template's placeholders must expect them in that order.
     */
    public void loadImmunizationSettings(String query, CallBack callBack, boolean p) {
        get(String.format(Urls.getImmunizationsSettingUrl(), query, AppData.getUserToken()),
                callBack, ImmunizationSettingsModel.getInstance(), p);
    }

    public void saveVaccineLot(HashMap<String, String> params, CallBack callBack, boolean p) {
        post(String.format(Urls.getSaveVaccineLotUrl(), AppData.getUserToken()),
                params,
                callBack, GeneralModel.getInstance(), p);
    }

    /**
     * The template is filled with the token, the vaccine id, then the fixed values "1" and an
     * empty string; its four placeholders must follow this order.
     */
    public void getVaccinesLotList(String vaccineId, String page, CallBack callBack, boolean p) {
        get(String.format(Urls.getVaccineLotListUrl(),AppData.getUserToken(), vaccineId, "1", ""),
                callBack, LotNumberListModel.getInstance(), p);
    }

    /**
     * Sends the administration record as a JSON body and expects the same
     * AddImmunizationResponseModel reply as the order, record, refuse and schedule calls.
     */
    public void saveAdministerVaccine(JSONObject jsonObj, CallBack callBack, boolean p) {
        postWithJson(String.format(Urls.getAdministerVaccineUrl(), AppData.getUserToken()), jsonObj,
                callBack, AddImmunizationResponseModel.getInstance(), p);
    }

    public void saveOrderVaccine(JSONObject jsonObj, CallBack callBack, boolean p) {
        postWithJson(String.format(Urls.getOrderVaccineUrl(), AppData.getUserToken()),
                jsonObj, callBack, AddImmunizationResponseModel.getInstance(), p);
    }

    /**
     * Record and refuse send form parameters through post, while administer, order and schedule
     * send a JSONObject through postWithJson.
     */
    public void saveRecordVaccine(HashMap<String, String> params, CallBack callBack, boolean p) {
        post(String.format(Urls.getRecordVaccineUrl(), AppData.getUserToken()),
                params,
                callBack, AddImmunizationResponseModel.getInstance(), p);
    }

    public void saveRefuseVaccine(HashMap<String, String> params, CallBack callBack, boolean p) {
        post(String.format(Urls.getRefuseVaccineUrl(), AppData.getUserToken()),
                params,
                callBack, AddImmunizationResponseModel.getInstance(), p);
    }

    public void saveScheduleVaccine(JSONObject jsonObj, CallBack callBack, boolean p) {
        postWithJson(String.format(Urls.getScheduleVaccineUrl(), AppData.getUserToken()), jsonObj,
                callBack, AddImmunizationResponseModel.getInstance(), p);
    }

    /**
     * The query is used as the complete URL with no formatting, so the caller must already have
     * put the token and any filters into it.
     */
    public void getImmunizationsList(String query, CallBack callBack, boolean p) {
        get(query, callBack, ImmunizationListModel.getInstance(), p);
    }

    public void getChartList(String pid, CallBack callBack, boolean p) {
        get(String.format(Urls.getImmunizationChartsUrl(), AppData.getUserToken(), pid), callBack,
                ImmunizationChartsListModel.getInstance(), p);
    }

    public void getImmunitiesList(String pid, CallBack callBack, boolean p) {
        get(String.format(Urls.getImmunitiesListUrl(),AppData.getUserToken() , pid), callBack,
                ImmunityListModel.getInstance(), p);
    }

    /**
     * Like getImmunizationsList, the argument is the finished URL; only the reply model,
     * LotNumberListModel, is fixed here.
     */
    public void getVaccineLotList(String query, CallBack callBack, boolean p) {
        get(query, callBack, LotNumberListModel.getInstance(), p);
    }

    /**
     * Deletion is a form post carrying both the record id and its encounter id; a null for either
     * is put into the map as is.
     */
    public void deleteImmunization(String id, String encounter, CallBack callBack, boolean p) {

        String url = String.format(Urls.getDeleteImmunizationUrl(), AppData.getUserToken());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("encounter", encounter);

        post(url, params, callBack, GeneralModel.getInstance(), p);
    }

    /**
     * Only the token is formatted into the report URL, and the reply is read with
     * LotNumberListModel.
     */
    public void getAllVaccineReportData(String pid, CallBack callBack, boolean p){
        get(String.format(Urls.getImmunizationReportUrl(),AppData.getUserToken()), callBack,
                LotNumberListModel.getInstance(), p);
    }

    public void saveImmunity(JSONObject object, CallBack callBack, boolean p){
        postWithJson(String.format(Urls.getSaveImmunityUrl(),AppData.getUserToken()), object,
                callBack, GeneralModel.getInstance(), p);
    }

    /**
     * The id is wrapped in a one-key JSON object; if put throws, the exception is logged and the
     * request is still posted with whatever the object holds.
     */
    public void deleteImmunity(String immunityId, CallBack callBack, boolean p){
        String url= String.format(Urls.getDeleteImmunityUrl(), AppData.getUserToken());

        JSONObject params = new JSONObject();
        try {
            params.put("id", immunityId);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        postWithJson(url, params, callBack, GeneralModel.getInstance(), p);
    }

    public void getContraindicationList(String pid, CallBack callBack, boolean p){
        get(String.format(Urls.getContraindicationListUrl(),AppData.getUserToken(), pid), callBack,
                ContraindicationListModel.getInstance(), p);
    }

    /**
     * Builds the same one-key {"id": ...} JSON body as deleteImmunity, with the same
     * log-and-continue handling of JSONException.
     */
    public void deleteContrindiction(String id, CallBack callBack, boolean p){

        String url= String.format(Urls.getDeleteContraindicationUrl(), AppData.getUserToken());

        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        postWithJson(url, params, callBack, GeneralModel.getInstance(), p);
    }

    public void saveContraindication(JSONObject object, CallBack callBack, boolean p){
        postWithJson(String.format(Urls.getSaveContraindicationUrl(),AppData.getUserToken()),
                object, callBack, GeneralModel.getInstance(), p);
    }

    /**
     * Hits the evaluation-and-forecast endpoint with token and patient id but reads the reply as a
     * GeneralModel, unlike getImmunizationHistAndForecase below.
     */
    public void requestEvaluatedAndForecastHistory(String pid, CallBack callBack, boolean p){
        get(String.format(Urls.getEvalAndForecastHistUrl(), AppData.getUserToken(), pid)
                , callBack, GeneralModel.getInstance(), p);
    }

    public void getImmunizationHistAndForecase(String pid, CallBack callBack, boolean p){
        get(String.format(Urls.getImmunizationHistAndForecastUrl(), AppData.getUserToken(), pid)
                , callBack, ImmunizationHistAndForecastModel.getInstance(), p);
    }

}
