/*
 * Builds the URLs for the obstetric endpoints and sends the requests through BaseService. Each
 * method fills a Urls template with String.format, starting with the user token. It then calls get
 * or postWithJson with the callback and the shared model instance meant to receive the parsed
 * reply. The last argument is true for the visit, exam, history and graph calls, and it comes from
 * the caller for the EDD and immunization calls.
 */
package fragments.encounter.services;

import android.app.Activity;

import fragments.OBGynae.model.CalculateEDDModel;
import fragments.OBGynae.model.OBGraphBPModel;
import fragments.OBGynae.model.OBGraphFHModel;
import fragments.OBGynae.model.OBGraphWeightModel;
import fragments.OBGynae.model.OBVisitHistoryModel;
import fragments.OBGynae.model.PatientEDDModel;
import fragments.OBGynae.model.PregImmunizationModel;
import fragments.encounter.providerNote.models.NotePEMetaModel;
import fragments.encounter.providerNote.prenatalExam.model.AddPrenatalExamModel;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ObGynaeService extends BaseService {

    public ObGynaeService(Activity act) {
        super(act);
    }

    /**
     * Takes only the token, and the reply fills NotePEMetaModel.
     */
    public void getObVisitMeta(CallBack callBack) {
        get(String.format(Urls.getObVisitMeta(), AppData.getUserToken()), callBack, NotePEMetaModel.getInstance(), true);
    }

    /**
     * The visit, appointment, EDD and immunization saves send params as a JSON body, while the
     * token stays in the URL.
     */
    public void saveObVisit(JSONObject params, CallBack callBack) {
        postWithJson(String.format(Urls.saveObVisit(), AppData.getUserToken()), params, callBack, AddPrenatalExamModel.getInstance(), true);
    }

    public void saveObAppointments(JSONObject params, CallBack callBack) {
        postWithJson(String.format(Urls.saveObApt(), AppData.getUserToken()), params, callBack, GeneralModel.getInstance(), true);
    }

    /**
     * Sends a GET on the appointment-save template with the source id and tags as extra format
     * arguments, each passed through TextUtils.getValidText.
     */
    public void saveObRemindLater(String sourceId, String tags, CallBack callBack) {
        get(String.format(Urls.saveObApt(), AppData.getUserToken(), TextUtils.getValidText(sourceId), TextUtils.getValidText(tags)), callBack, GeneralModel.getInstance(), true);
    }

    /**
     * Lists the exams for one encounter by its id.
     */
    public void getObVisitList(String encounterId, CallBack callBack) {
        get(String.format(Urls.getObVisitList(), AppData.getUserToken(), encounterId), callBack, NotePrenatalExamListModel.getInstance(), true);
    }

    /**
     * Deletion is a GET with the patient and exam ids in the URL, and the reply fills
     * GeneralModel.
     */
    public void delPrenatalExam(String pid, String examId, CallBack callBack) {
        get(String.format(Urls.delPrenatalExam(), AppData.getUserToken(), pid, examId), callBack, GeneralModel.getInstance(), true);
    }

    /*
     * get Patient Visit History
     * */
    public void getPatientVisits(String pid, CallBack callBack) {
        get(String.format(Urls.getPatientVisits(), AppData.getUserToken(), pid), callBack, OBVisitHistoryModel.getInstance(), true);
    }

    /*
     * get patient OB Fundal Height Graph
     * */
    public void getOBFHGraph(String pid, CallBack callBack) {
        get(String.format(Urls.getObGraph(), getUserToken(), pid, "fundal_height"), callBack, OBGraphFHModel.getInstance(), true);
    }

    /*
     * get patient OB Weight Graph
     * */
    public void getOBWeightGraph(String pid, CallBack callBack) {
        get(String.format(Urls.getObGraph(), getUserToken(), pid, "weight"), callBack, OBGraphWeightModel.getInstance(), true);
    }

    /*
     * get patient OB BP Graph
     * */
    public void getOBBpGraph(String pid, CallBack callBack) {
        get(String.format(Urls.getObGraph(), getUserToken(), pid, "bp"), callBack, OBGraphBPModel.getInstance(), true);
    }

    /*
     * get OB patient EDD
     * */
    public void getPatientEDD(String pid, CallBack callBack, boolean shouldLoad) {
        get(String.format(Urls.getPatientEddUrl(), getUserToken(), pid), callBack, PatientEDDModel.getInstance(), shouldLoad);
    }

    /*
     * add patient OB EDD
     * */
    public void addPatientEDD(JSONObject params, CallBack callBack, boolean shouldLoad) {
        // Adding an EDD fills GeneralModel with the reply rather than PatientEDDModel, which holds
        // the fetched EDD.
        postWithJson(String.format(Urls.getAddPatientEddUrl(), getUserToken()), params, callBack, GeneralModel.getInstance(), shouldLoad);
    }

    /*
     * calculate OB patient EDD
     * */
    public void calculateEDD(JSONObject params, CallBack callBack, boolean shouldLoad) {
        // The calculation's reply fills CalculateEDDModel, kept apart from the stored EDD model.
        postWithJson(String.format(Urls.getCalculateEDDUrl(), getUserToken()), params, callBack, CalculateEDDModel.getInstance(), shouldLoad);
    }

    /*
     * get OB patient Pregnancy Immunization
     * */
    public void getPregnancyImmunization(String pid, CallBack callBack, boolean shouldLoad) {
        get(String.format(Urls.getPregImmunizationUrl(), getUserToken(), pid), callBack, PregImmunizationModel.getInstance(), shouldLoad);
    }

    /*
     * add OB patient Pregnancy Immunization
     * */
    public void addPregImmunization(JSONObject params, CallBack callBack, boolean shouldLoad) {
        // As with adding an EDD, the reply fills GeneralModel, not PregImmunizationModel.
        postWithJson(String.format(Urls.getAddPregImmunizationUrl(), getUserToken()), params, callBack, GeneralModel.getInstance(), shouldLoad);
    }

}
