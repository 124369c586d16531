/*
 * Provides one shared instance that sends patient insurance requests through PatientBillService.
 * Each response is stored in its own model singleton: InsuranceModel, PatActiveInsuranceModel or
 * AppointmentInsuranceModel. It also holds shared keys and labels and a helper that joins plan
 * names. Each load method names its callback method on this instance. checkPatActInsurance keeps
 * one listener in a field and calls it after the active-insurance response is stored, so when
 * checks overlap only the latest listener is notified.
 */
package fragments.PatientBilling;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.triage.models.AppointmentInsuranceModel;
import fragments.PatientBilling.models.PatActiveInsuranceModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.InsuranceModel;

import services.CallBack;
import services.PatientBillService;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Singleton helper for loading patient insurance data.
 */
public class InsuranceUtil {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static InsuranceUtil instance = new InsuranceUtil();

    public static final String DATE = "Date";
    public static final String INSURANCE = "Insurance";
    public static final String Time = "Time";
    public static final String BILL_TO = "Bill To";
    public static final String NORRILIN_SUBSCRIPTION_ID = "YOUR_NORRILIN_SUBSCRIPTION_ID";
    public static final String TYPE_PRIMARY = "P";
    public static final String TYPE_PRIMARY_FULL = "Primary";
    public static final String TYPE_VALIDATION_MSG = "Primary Insurance must exist";
    public static final String INS_IBJ_KEY = "InsuranceObject";
    /**
     * The only mutable flag here, shared process-wide through the static field.
     */
    public static boolean ADD_MANUAL = false;

    public static final String ERROR_MSG = "There is no insurance for this patient";

    public static final String IS_BARCODE ="isBarcode";
    public static final String IS_HEALTH_CARD ="isHealthCard";
    public static final String IS_FRONT_IMAGE ="isFrontImage";


    /**
     * One slot, replaced on every checkPatActInsurance call.
     */
    private OnDoneListener mOnPatActIncCheck;
    
    private InsuranceUtil() {
    }

    public static InsuranceUtil getInstance() {


        return instance;
    }

    public void loadBillInsurance(FragmentActivity activity, String pid, boolean showProgress) {

        PatientBillService service = new PatientBillService(activity);
        service.getInsurance(pid, new CallBack(this, "billInsuranceCallBack"), showProgress);

    }

    public void billInsuranceCallBack(Object caller, Object model) {

        InsuranceModel.getInstance().setList((InsuranceModel) model);
        // Concatenating with "" makes a null code compare as "null" instead of throwing.
        String codeText =""+ InsuranceModel.getInstance().response.code;

        if (codeText.equalsIgnoreCase("0")) {

        }

    }

    public void checkPatActInsurance(FragmentActivity activity, String pid, boolean showProgress, OnDoneListener onDoneListener) {
        // Replaces any earlier listener before the request starts.
        this.mOnPatActIncCheck = onDoneListener;
        PatientBillService service = new PatientBillService(activity);
        service.getActiveInsurance(pid, new CallBack(this, "patActiveInsuranceCallBack"), showProgress);

    }

    public void patActiveInsuranceCallBack(Object caller, Object model) {

        PatActiveInsuranceModel.getInstance().setList((PatActiveInsuranceModel) model);

        // The listener runs only after the model singleton holds the new response, so it can read
        // it straight away.
        if (mOnPatActIncCheck != null) {
            mOnPatActIncCheck.performDone();
        }

    }

    /**
     * For plans "A" and "B" this builds "A, B, " and hands it to TextUtils.removeCommaFromEnd to
     * drop the trailing separator. A list that ListUtil.isValidList rejects gives "".
     */
    public static String getInsuranceText(ArrayList<InsuranceMeta> selectedInsuranceList) {

        StringBuilder insuranceText = new StringBuilder("");
        if (ListUtil.isValidList(selectedInsuranceList)) {

            StringBuilder sb = new StringBuilder();
            for (InsuranceMeta each : selectedInsuranceList) {
                sb.append(each.planName).append(", ");
            }
            insuranceText = new StringBuilder(TextUtils.removeCommaFromEnd(sb.toString()));
        }
        return insuranceText.toString();
    }

    public void loadAppointInsurance(FragmentActivity activity, String pid, boolean showProgress) {

        PatientBillService service = new PatientBillService(activity);
        // The patient's insurance for appointments ends up in the AppointmentInsuranceModel
        // singleton.
        service.getPatientInsurance(pid, new CallBack(this, "patientInsuranceCallBack"), showProgress);

    }

    public void patientInsuranceCallBack(Object caller, Object model) {

        AppointmentInsuranceModel.getInstance().setList((AppointmentInsuranceModel) model);
        String codeText =""+ AppointmentInsuranceModel.getInstance().response.code;

        if (codeText.equalsIgnoreCase("0")) {

        }

    }

}
