/*
 * Drives the AWV wizard over HTTP: it loads the stepper setup, reads and sets a section's
 * provider-reviewed flag, reads and updates the visit date, and cancels an AWV encounter. GET
 * replies fill shared singletons such as AWVStepperModel, AWVReviewedModel and AwvVisitDateModel,
 * while status-only posts go to GeneralModel. The visit-date calls take the encounter from the
 * patient currently selected in AppData rather than from a parameter.
 */
package fragments.AWV.services;

import android.app.Activity;

import fragments.AWV.wizard.models.AWVReviewedModel;
import fragments.AWV.wizard.models.AWVStepperModel;
import fragments.AWV.wizard.models.AwvVisitDateModel;

import java.util.HashMap;

import models.GeneralModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class AWWizardService extends BaseService {
    public AWWizardService(Activity act) {
        super(act);
    }

    public void performAWVStepper(String section, String pid, String eid, boolean isFromDemographic, boolean isSuperBill, CallBack callBack, boolean showProgress) {
        // isSuperBill becomes "1" or "0" as the last URL argument. When isFromDemographic is true,
        // &record_added=1 is appended after formatting.
        String url = String.format(Urls.getAWWizardSetUpUrl(), section, pid, eid, AppData.getUserToken(), isSuperBill ? "1" : "0");
        if (isFromDemographic)
            url = url + "&record_added=1";

        get(url, callBack, AWVStepperModel.getInstance(), showProgress);
    }

    public void getReviewedByProvider(String pid, String eid, String section, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getReviewedByProviderUrl(), AppData.getUserToken(), pid, eid, section);
        get(url, callBack, AWVReviewedModel.getInstance(), showProgress);
    }

    /**
     * Sends the section name as key and the reviewed value as val in the form body, with pid and
     * eid sent as pid and encounter. The reply goes to the same AWVReviewedModel that
     * getReviewedByProvider fills.
     */
    public void performReviewedCall(String section, String pid, String eid, String value, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.setReviewedByProviderUrl(), AppData.getUserToken());

        HashMap<String, String> formParam = new HashMap<>();
        formParam.put("pid", pid);
        formParam.put("encounter", eid);
        formParam.put("key", section);
        formParam.put("val", value);

        post(url, formParam, callBack, AWVReviewedModel.getInstance(), showProgress);
    }

    /**
     * The encounter comes from the selected patient's awvEncounterId, so a patient must be
     * selected before calling.
     */
    public void updateVisitDate(String date, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getUpdateVisitDateUrl(), AppData.getUserToken());

        HashMap<String, String> formParam = new HashMap<>();
        formParam.put("encounter", AppData.getInstance().getSelectedPatient().awvEncounterId);
        formParam.put("date", date);

        post(url, formParam, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getIsVisitDateUpdated(CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getIsVisitDateUpdateUrl(), AppData.getUserToken(), AppData.getInstance().getSelectedPatient().awvEncounterId);

        get(url, callBack, AwvVisitDateModel.getInstance(), showProgress);
    }

    /**
     * Cancelling is posted as a status change to "deleted" on the given encounter through the
     * change-status endpoint.
     */
    public void cancelAwv(String eid, CallBack callBack, boolean showProgress) {
        String url = String.format(Urls.getAWVChangeStatusUrl(), AppData.getUserToken());

        HashMap<String, String> formParam = new HashMap<>();
        formParam.put("encounter", eid);
        formParam.put("status", "deleted");

        post(url, formParam, callBack, GeneralModel.getInstance(), showProgress);
    }
}
