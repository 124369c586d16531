/*
 * Requests a patient's medication list and looks up a drug name by its code. The token comes from
 * AppData, and the responses go to MedicationModel and RxDrugModel through the inherited get.
 */
package services;

import android.app.Activity;

import models.MedicationModel;
import models.RxDrugModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class MedicationService extends BaseService {

    public MedicationService(Activity context) {
        super(context);
    }


    public void getMedication(String pid, String currentEncounterId, CallBack callBack, boolean isProgress) {
        String url = Urls.patientMedicationUrl();
        // The encounter id is concatenated as given, so a null id is sent as the text null.
        url += "token=" + AppData.getUserToken() + "&pid=" + pid + "&encounter=" + currentEncounterId;
        get(url, callBack, MedicationModel.getInstance(), isProgress);
    }

    public void getRxName(String rxCode, CallBack callBack, boolean isProgress) {
        String url = Urls.getRxNameUrl();
        url = String.format(url, AppData.getUserToken(), rxCode);
        get(url, callBack, RxDrugModel.getInstance(), isProgress);
    }
}
