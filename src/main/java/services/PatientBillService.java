/*
 * Wraps the patient billing endpoints. Each method formats a Urls template with the user token and
 * patient or encounter ids, then calls the inherited get, post or postWithFile with the model
 * singleton that should receive the reply. Most calls carry only query parameters. Saving a bill
 * sends an object-valued map, and adding a claim sends a small string form.
 */
package services;

import android.app.Activity;

import fragments.Calendar.triage.models.AppointmentInsuranceModel;
import fragments.PatientBilling.models.PatActiveInsuranceModel;

import java.util.HashMap;

import models.AddClaimModel;
import models.GeneralModel;
import models.InsuranceModel;
import models.PatientBillFeeSheetModel;
import models.PatientBillModel;
import models.PatientBillX12Model;
import models.PatientBillingSummaryModel;
import models.PatientClaimModel;

import util.utilities.AppData;
import util.utilities.Urls;

public class PatientBillService extends BaseService {


    public PatientBillService(Activity act) {
        super(act);
    }

    /**
     * The template takes the token and then pid; encounter and claim id are appended afterwards as
     * extra query parameters. For example, encounter "7" and claim "3" add
     * "&encounter=7&claim_id=3" to the formatted URL.
     */
    public void getPatientBill(String pid, String encounterid, String claim_id, CallBack callBack, boolean prog) {
        get(String.format(Urls.billingDataUrl(), AppData.getUserToken(), pid) + "&encounter=" + encounterid + "&claim_id=" + claim_id, callBack,
                PatientBillModel.getInstance(), prog);
    }

    /**
     * Takes Object values and goes through postWithFile, whereas the other writes in this class
     * send String maps through post.
     */
    public void savePatientBill(HashMap<String, Object> map, CallBack callback, boolean prog) {
        postWithFile(String.format(Urls.patientBillSaveUrl(), AppData.getUserToken()), map, callback,
                GeneralModel.getInstance(), prog);
    }

    /**
     * Argument order differs from the other templates here: pid fills the first slot and the token
     * the second, and the encounter is appended as a query parameter.
     */
    public void getFeeSheet(String pid, String encId, CallBack callBack, boolean prog) {
        get(String.format(Urls.patientBillFeeSheetUrl(), pid, AppData.getUserToken()) + "&encounter=" + encId, callBack,
                PatientBillFeeSheetModel.getInstance(), prog);
    }


    /**
     * Formats token then pid like getActiveInsurance, but the two fill different model singletons,
     * so callers choose by the model they read afterwards.
     */
    public void getInsurance(String pid, CallBack callBack, boolean progress) {
        get(String.format(Urls.patientInsuranceUrl(), AppData.getUserToken(), pid), callBack,
                InsuranceModel.getInstance(), progress);
    }

    public void getActiveInsurance(String pid, CallBack callBack, boolean prog) {
        get(String.format(Urls.patActiveInsuranceUrl(), AppData.getUserToken(), pid), callBack,
                PatActiveInsuranceModel.getInstance(), prog);
    }

    public void getBillX12(CallBack callBack, boolean progress) {
        get(String.format(Urls.patientBillX12Url(), AppData.getUserToken()), callBack,
                PatientBillX12Model.getInstance(), progress);
    }

    public void getClaimList(String encounterID, CallBack callBack, boolean progress) {
        get(String.format(Urls.patientClaimListUrl(), AppData.getUserToken(), encounterID), callBack,
                PatientClaimModel.getInstance(), progress);
    }

    /**
     * The encounter id is sent twice, once in the formatted URL and once as the encounter form
     * field, alongside the claim title.
     */
    public void addClaim(String encounterID, String title, CallBack callBack, boolean progress) {
        String url = String.format(Urls.patientAddClaimUrl(), AppData.getUserToken(), encounterID);
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("encounter", encounterID);
        post(url, map, callBack, GeneralModel.getInstance(), progress);

    }

    /**
     * Sends exactly the same request as addClaim; only the reply model differs, so the caller
     * reads the result from AddClaimModel instead of GeneralModel.
     */
    public void addClaimForNotes(String encounterID, String title, CallBack callBack, boolean progress) {
        String url = String.format(Urls.patientAddClaimUrl(), AppData.getUserToken(), encounterID);
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("encounter", encounterID);
        post(url, map, callBack, AddClaimModel.getInstance(), progress);

    }

    public void getSummaryClaimList(String encounterID, CallBack callBack, boolean progress) {
        get(String.format(Urls.patientBillingClaimListUrl(), AppData.getUserToken(), encounterID), callBack,
                PatientBillingSummaryModel.getInstance(), progress);
    }

    /**
     * A third insurance read, using the appointment insurance template and model rather than the
     * billing ones.
     */
    public void getPatientInsurance(String pid, CallBack callBack, boolean progress) {
        get(String.format(Urls.appointmentInsurancesUrl(), AppData.getUserToken(), pid), callBack,
                AppointmentInsuranceModel.getInstance(), progress);
    }
}
