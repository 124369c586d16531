/*
 * Keeps one lazily created instance for the AWV summary flow. Its instance method posts additional
 * treatment plan JSON to the server, with the user token formatted into the URL. The static helper
 * appends one titleless section to the given summary model and returns that same model. The
 * section holds the additional plan from AWVSummaryModel only when that model reports the plan
 * valid, so callers always get one more section, sometimes empty.
 */
package fragments.AWV.wizard;

import activities.MainActivity;

import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class AWVSummaryUtil {

    public static int PLAN_LENGTH = 1000;

    private AWVSummaryUtil() {
    }

    private static class SingletonHolder {
        /**
         * Holder idiom: the JVM builds INSTANCE when getInstance first touches SingletonHolder,
         * and class initialization runs once.
         */
        private static final AWVSummaryUtil INSTANCE = new AWVSummaryUtil();
    }

    public static AWVSummaryUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void performAdditionalTreatPlanService(JSONObject postParam, CallBack serviceCallBack) {
        String url = String.format(Urls.getAdditionalTreatPlanUrl(), AppData.getUserToken());
        BaseService baseService = new BaseService(MainActivity.sMainInstance);
        baseService.postWithJson(url, postParam, serviceCallBack, GeneralModel.getInstance(), true);
    }

    public static AWVSummaryDataModel getAWVAdditionPlan(AWVSummaryDataModel planSummaryDataModel) {
        AWVSummarySection section = new AWVSummarySection();

        section.title = "";
        if (AWVSummaryModel.getInstance().isValidAdditionalPlan()) {
            Object object = AWVSummaryModel.getInstance().response.data.additionalTreatmentPlan;
            section.dataItem.add(object);
        }

        planSummaryDataModel.sectionData.add(section);
        return planSummaryDataModel;
    }

}
