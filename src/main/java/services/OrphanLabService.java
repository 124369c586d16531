/*
 * Builds request URLs and form bodies for orphan lab results and hands them to the inherited get
 * and post helpers. Each URL template is formatted with the current user token first. Replies go
 * into either the shared orphan-lab model or the general model.
 */
package services;

import android.app.Activity;

import fragments.Miscellaneous.orphanlab.OrphanLabModel;

import java.util.HashMap;

import models.GeneralModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class OrphanLabService extends BaseService {

    public OrphanLabService(Activity ctx) {
        super(ctx);
    }

    public void loadOrphanLabs(boolean isShownHidden, CallBack callBack, boolean progress) {
        // The flag travels as a query value, so true fills the slot after the token with "1" and
        // false fills it with "0".
        String showHidden = isShownHidden ? "1" : "0";
        get(String.format(Urls.getOrphanLabUrl(), AppData.getUserToken(), showHidden), callBack,
                OrphanLabModel.getInstance(), progress);
    }

    public void assignLabToPatient(String orderId, String pid, String encounter, CallBack callBack, boolean progress) {
        String url = String.format(Urls.getAssignLabUrl(), AppData.getUserToken());

        // The assign endpoint receives the order id under the form field id, next to encounter_id
        // and pid.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", orderId);
        map.put("encounter_id", encounter);
        map.put("pid", pid);

        post(url, map, callBack, GeneralModel.getInstance(), progress);
    }

    public void hideOrphanLab(String auditId, CallBack callBack, boolean progress) {
        String url = String.format(Urls.getHideLabUrl(), AppData.getUserToken());

        HashMap<String, String> map = new HashMap<>();
        map.put("id", auditId);

        post(url, map, callBack, GeneralModel.getInstance(), progress);
    }

    /**
     * Uses the same orphan-lab model singleton as the list call, so a single lab read by id
     * arrives in the same model type.
     */
    public void loadLabById(String labId, CallBack callBack, boolean progress) {
        get(String.format(Urls.getReadLabUrl(), AppData.getUserToken(), labId), callBack,
                OrphanLabModel.getInstance(), progress);
    }
}
