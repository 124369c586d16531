/*
 * Loads AWV self-assessment questionnaires, their sections and Mini-Cog data, and saves
 * questionnaire answers, all by formatting Urls templates and calling BaseService helpers. Each
 * read sends its response toward a different model singleton. The save goes through postWithFile
 * with GeneralModel.
 */
package fragments.AWV.services;

import android.app.Activity;

import fragments.AWV.miniCog.model.MiniCogModel;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;
import fragments.AWV.patientSelfAssessment.models.AssessmentSectionModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class PatientAssessmentService extends BaseService {


    public PatientAssessmentService(Activity act) {
        super(act);
    }

    /**
     * In this template the questionnaire id comes before the token, then pid and encounter.
     * Callers and template must keep that order.
     */
    public void getQuestionnaireList(String questionnaireId, String encounter, String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAWVQuestionnaireListUrl(), questionnaireId, AppData.getUserToken(), pid, encounter);
        get(url, dataCallBack, AssessmentQuestionnaireModel.getInstance(), showProgress);
    }

    public void getSelfAssessmentSections(String encounter, String pid, CallBack dataCallBack,
                                          boolean showProgress) {
        // Here the token leads, followed by pid and encounter.
        String url = String.format(Urls.getAWVSelfAssessmentSectionUrl(), AppData.getUserToken(), pid, encounter);
        get(url, dataCallBack, AssessmentSectionModel.getInstance(), showProgress);
    }

    /**
     * The params map takes Object values and is sent with postWithFile rather than post, so
     * entries need not be strings.
     */
    public void saveQuestionnaire(HashMap<String, Object> params, CallBack dataCallBack,
                                  boolean showProgress) {
        String url = String.format(Urls.getAWVSaveQuestUrl(), AppData.getUserToken());
        postWithFile(url, params, dataCallBack, GeneralModel.getInstance(), showProgress);
    }

    /**
     * Builds the same questionnaire-list URL as getQuestionnaireList; only the MiniCogModel
     * instance passed along differs.
     */
    public void getMiniCog(String questionnaireId, String encounter, String pid, CallBack dataCallBack, boolean showProgress) {
        String url = String.format(Urls.getAWVQuestionnaireListUrl(), questionnaireId, AppData.getUserToken(), pid, encounter);
        get(url, dataCallBack, MiniCogModel.getInstance(), showProgress);
    }
}
