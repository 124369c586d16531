/*
 * Requests the checked-in patients for one location and date through the GET helper in
 * BaseService, and hands the parsed result to the caller's CallBack.
 */
package fragments.PatientEnrollment.CovidConsents.services;

import android.app.Activity;

import fragments.PatientEnrollment.CovidConsents.models.CovidCheckedInPatientsListModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class CovidConsentsService extends BaseService {
    public CovidConsentsService(Activity act) {
        super(act);
    }

    /**
     * The token, location id and date fill the URL template in that order.
     */
    public void getCheckedInPatient(String locationId, String date, CallBack callBack, String search, boolean showProgress) {
        get(String.format(Urls.getCovidCheckedInPatUrl(), AppData.getUserToken(), locationId, date), callBack, CovidCheckedInPatientsListModel.getInstance(), showProgress);
    }
}
