/*
 * Wraps the clinical assessment endpoints: settings, keyword search, listing by patient, sign or
 * unsign, delete and save. Each method formats a Urls template with the AppData token as its first
 * argument and may extend the URL through EncounterUtil. It then hands the URL to the inherited
 * get, or to postWithJson for saves, together with the caller's progress flag and a response
 * model.
 */
package services;

import android.app.Activity;
import android.content.Context;

import fragments.encounter.EncounterUtil;

import models.ClinicalAssessments.ClinicalAssessmentListModel;
import models.ClinicalAssessments.ClinicalAssessmentSettingsModel;
import models.ClinicalAssessments.SaveClinicalAssessmentModel;
import models.GeneralModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ClinicalAssessmentService extends BaseService {
    private Context ctx;

    public ClinicalAssessmentService(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    public void getSettings(CallBack obj, Boolean progress) {
        // Only the token is formatted in, and the reply parses into
        // ClinicalAssessmentSettingsModel.
        String url = Urls.getClinicalAssessmentsSettingsUrl();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, ClinicalAssessmentSettingsModel.getInstance(), progress);
    }

    /**
     * searchAssessments
     *
     * @param keywords appended to the end of the search url
     */
    public void searchAssessments(String keywords, String assessmentId, ClinicalAssessmentListModel model, CallBack obj, Boolean progress) {
        // Unlike the other reads here, the caller supplies the model instance to fill. keywords is
        // concatenated after String.format, so a % inside it is never read as a format specifier.
        // It must already be in query-string form, and an empty string leaves the formatted URL
        // unchanged.
        String url = Urls.searchClinicalAssessmentsUrl();
        url = String.format(url, AppData.getUserToken(), assessmentId);
        url += keywords;
        get(url, obj, model, progress);
    }

    /**
     * signClinicalAssessments
     *
     * @param assessmentId
     * @param isSign    true = sign /false = unsign
     * @param obj
     */
    public void signClinicalAssessments(String assessmentId, boolean isSign, CallBack obj, boolean progress) {
        // isSign is boxed and formatted after the token and id. Under a %s or %b conversion it
        // appears as the text true or false.
        String url = Urls.signClinicalAssessmentsUrl();
        url = String.format(url, AppData.getUserToken(), assessmentId, isSign);
        get(url, obj, GeneralModel.getInstance(), progress);
    }

    /**
     * deleteClinicalAssessments
     *
     * @param assessmentUid
     * @param encounter     appended to the url when valid
     * @param obj
     */
    public void deleteClinicalAssessments(String assessmentUid, String encounter, CallBack obj, boolean progress) {
        // The encounter is appended only when TextUtils.isValidValues accepts it. When the check
        // fails, the delete URL is sent exactly as formatted.
        String url = Urls.deleteClinicalAssessmentsUrl();
        url = String.format(url, AppData.getUserToken(), assessmentUid);
        if (TextUtils.isValidValues(encounter))
            url = EncounterUtil.appendEncounter(url, encounter);
        get(url, obj, GeneralModel.getInstance(), progress);
    }

    /**
     * getPatientAssessments
     *
     * @param encounter     appended to the url when valid
     * @param isNoteListing adds the note listing parameter
     */
    public void getPatientAssessments(String assessment, String type, String status, String signedValue, String pid, String page, String encounter, boolean isNoteListing, CallBack obj, boolean progress) {
        // Seven values fill the template in this order: token, assessment, type, status,
        // signedValue, pid, page. The encounter and then the note listing flag are appended
        // afterwards, so one request can carry both.
        String url = Urls.searchByPatientClinicalAssessmentsUrl();
        url = String.format(url, AppData.getUserToken(), assessment, type, status, signedValue, pid, page);
        if (TextUtils.isValidValues(encounter)){
            url = EncounterUtil.appendEncounter(url, encounter);
        }

        if (isNoteListing) {
            /**
             * nl=1 marks the request as coming from the note listing
             */
            url = EncounterUtil.appendNoteListingParam(url, "1");
        }

        get(url, obj, ClinicalAssessmentListModel.getInstance(), progress);
    }

    /**
     * saveClinicalAssessment
     *
     * @param json
     * @param obj
     */
    public void saveClinicalAssessment(JSONObject json, CallBack obj, boolean progress) {
        // The caller's JSONObject is sent as the body as is, and only the token goes into the URL.
        String url = Urls.saveClinicalAssessmentsUrl();
        url = String.format(url, AppData.getUserToken());
        postWithJson(url, json, obj, SaveClinicalAssessmentModel.getInstance(), progress);
    }

}
