package util.utilities;

import activities.BaseActivity;
import activities.MainActivity;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationOrderModel;
import fragments.eRx.MedUtil;
import fragments.eRx.RefillRequestListFragment;
import fragments.eRx.ReviewMedicationDialogFragment;
import fragments.eRx.TransmissionErrorDialogFragment;
import fragments.eRx.models.DenyRefillReqModel;
import fragments.eRx.models.ERXMedFCancelResponse;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ErxVitalsData;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.PharmacyModel;
import fragments.eRx.models.PrescriberDashboardModel;
import fragments.eRx.models.RefillReqSearchModel;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.ReplyToRxChReqModel;
import fragments.eRx.models.ReportedMedicineModel;
import fragments.eRx.models.RxCanResModel;
import fragments.eRx.models.RxFillResModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxPharmacy;
import fragments.eRx.models.RxSigModel;
import fragments.eRx.models.RxSigRequested;
import fragments.eRx.models.SendPrescriptionModel;
import fragments.encounter.listeners.OnDoneListener;
import fragments.encounter.listeners.OnLoadDataListener;

import java.util.ArrayList;

import models.GeneralModel;
import models.MedicationFormList;
import models.Patient;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.ConversionUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Holds the pending listener for each in-flight eRx request. Each callback's method name matches
 * the string given to CallBack, so renaming one means changing that string too.
 */
public class ERXUtils {

    private String mDirection = "";
    private ReviewMedicationDialogFragment mReviewDialog;

    private CallBack mCallBack;

    private OnDoneListener mRxChProcessListener;
    private OnLoadDataListener mMedicationOrderLoadListener;

    private OnLoadDataListener mMedicationBulkOrderListener;
    private OnDoneListener mRefillListListener;

    private fragments.Calendar.listeners.OnLoadDataListener mOnInterrLoadListener;


    public void modifyRefillRequestCallback(Object caller, Object response) {

        DenyRefillReqModel.getInstance().setList((DenyRefillReqModel) response);

        // On a failing code the review dialog is left open; it is dismissed and dropped only on a
        // valid code.
        if (mReviewDialog != null && ServiceUtil.isValidCode(DenyRefillReqModel.getInstance().response.code)) {
            mReviewDialog.dismiss();
            mReviewDialog = null;
        }

        // The EPCS meta check runs before the code check, so a response carrying a signup URL
        // opens the controlled-substance flow instead of navigating back or toasting.
        if (DenyRefillReqModel.getInstance().isValidMeta()) {
            MedUtil.invokeControlSubstance(MainActivity.sMainInstance, mDirection, DenyRefillReqModel.getInstance().response.meta.epcsSignupUrl);
        } else if (ServiceUtil.isValidCode(DenyRefillReqModel.getInstance().response.code)) {

            if (TextUtils.areTwoStrEqIgnore(mDirection, "DIRECTION_REFILL_REQUEST") || isFromRefill(mDirection)) {

                if (Util.isFragInStack(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_PATIENT_PAGER)) {
                    Util.popupUntilPassingFragment(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_PATIENT_PAGER);
                    // This early return skips the success toast below; only the refill-list path
                    // and the patient-pager path without a refill direction show it.
                    return;
                } else {
                    Util.popupUntilPassingFragment(MainActivity.sMainInstance, Constants.TAG.RX_REFILL_LIST_FRAGMENT);

                }
            } else {
                Util.popupUntilPassingFragment(MainActivity.sMainInstance, Constants.TAG.FRAGMENT_PATIENT_PAGER);
            }

            ToastUtil.getInstance().showToast(MainActivity.sMainInstance, DenyRefillReqModel.getInstance().response.message, true);

        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            getInstance().invokeAgreementPopup(MainActivity.sMainInstance, "");
        }

    }


    public void processRxChangeCallback(Object caller, Object response) {

        // The toast shows for every code. The listener fires once, only on a valid code without
        // EPCS meta.
        ReplyToRxChReqModel.getInstance().setList((ReplyToRxChReqModel) response);

        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, ReplyToRxChReqModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(ReplyToRxChReqModel.getInstance().response.code)) {
            if (ReplyToRxChReqModel.getInstance().isValidMeta()) {
                MedUtil.invokeControlSubstance(MainActivity.sMainInstance, "DIRECTION_RX_CHANGE", ReplyToRxChReqModel.getInstance().response.meta.epcsSignupUrl);
            } else {
                if (mRxChProcessListener != null) {
                    mRxChProcessListener.onSuccess();
                    // Cleared so the same listener cannot fire for a later response.
                    mRxChProcessListener = null;
                }
            }
        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            getInstance().invokeAgreementPopup(MainActivity.sMainInstance, "");
        }
    }


    public void activateCancelPresc(FragmentActivity act, JSONObject jsonObj) {
        new ERXService(act).activateCancelPresc(jsonObj, new CallBack(ERXUtils.this, "activatePrescCallback"), true);
    }


    public void activatePrescCallback(Object caller, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);

        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, GeneralModel.getInstance().response.message);
        ServiceUtil.isGeneralCodeValid();

    }


    /**
     * Null or empty lists and entries without a source drug add nothing. Each name is followed by
     * COMMA and a space; the trim removes the last space so the trailing COMMA can be stripped.
     */
    public static String getCommaSepReqMeds(ArrayList<RxSigRequested> list) {

        String name = "";

        if (ListUtil.isValidList(list)) {
            for (RxSigRequested obj : list) {

                if (obj != null && obj.sourceDrug != null)
                    name += TextUtils.getValidText(obj.sourceDrug.sourcedrugDesc) + Constants.COMMA + " ";
            }
        }
        return TextUtils.removeCommaFromEndIfExists(name.trim());
    }


    public static ArrayList<MedicationFormList.Diagnosis> getFilteredDiag(MedicationFormList.Diagnosis diagnosis) {

        ArrayList<MedicationFormList.Diagnosis> filteredList = new ArrayList<>();

        if (MedicationOptionModel.getInstance().isValidDiagList()) {

            // Copies into a new list so removing the excluded entry leaves the shared model's list
            // untouched. An invalid model list yields an empty result, and a null diagnosis yields
            // the full copy.
            filteredList.addAll(MedicationOptionModel.getInstance().response.data.diagList);

            if (diagnosis != null) {
                for (int i = 0; i < filteredList.size(); i++) { // remove the excluded diagnosis

                    if (filteredList.get(i) != null && TextUtils.areTwoStringEqual(filteredList.get(i).id, diagnosis.id)) {
                        filteredList.remove(i);
                    }
                }
            }
        }

        return filteredList;
    }


    /**********************************************
     * Open refill request list
     *
     * @param direc0
     ************************************************/

    public void invokeRefillReqList(FragmentActivity act, String direc0) {
        // Both singletons are cleared before the fragment is created so it does not start with a
        // previous search or list.
        RefillReqSearchModel.getInstance().onClearData();
        RefillRequestModel.getInstance().onClearData();
        RefillRequestListFragment frag = RefillRequestListFragment.newInstance(direc0);
        BaseActivity.replaceFragmentByTag(act, frag);
    }


    public void getRefillsCallBack(Object caller, Object response) {

        RefillRequestModel.getInstance().setList((RefillRequestModel) response);

        // The code is concatenated into a String; a null code becomes "null".
        if (ServiceUtil.isValidCode("" + RefillRequestModel.getInstance().response.code)) {

            if (mRefillListListener != null) {
                mRefillListListener.onSuccess();
                mRefillListListener = null;
            }
        }
    }


    /***********************************************************************************************
     * SAVE BULK ORDER
     **********************************************************************************************/

    public void saveBulkOrder(FragmentActivity fa, JSONObject jsonObject, boolean showProgress, OnLoadDataListener listener) {

        // With a null activity nothing is sent and the listener is not stored, so it never fires.
        if (fa != null) {
            mMedicationBulkOrderListener = listener;
            // mCallBack is shared with getMedicationOrder, but each request has its own listener
            // field. Starting a second request of the same kind before the first returns replaces
            // the pending listener.
            mCallBack = new CallBack(this, "saveBulkOrderCallBack");
            new ERXService(fa).orderMultiMeds(jsonObject, mCallBack, showProgress);
        }
    }


    public void saveBulkOrderCallBack(Object caller, Object response) {

        GeneralModel.getInstance().setList((GeneralModel) response);

        mCallBack = null;
        // Fires whatever code the response carries; the listener has to read GeneralModel itself
        // to tell success from failure.
        if (mMedicationBulkOrderListener != null) {
            mMedicationBulkOrderListener.onLoadSuccess();
            mMedicationBulkOrderListener = null;
        }
    }


    /***********************************************************************************************
     * LOAD MEDICATION ORDER
     *
     * @param fa
     * @param prescProtId
     * @param showProgress
     * @param listener
     **********************************************************************************************/

    public void getMedicationOrder(FragmentActivity fa, String prescProtId, boolean showProgress, OnLoadDataListener listener) {

        // With a null activity nothing is sent and the listener is not stored.
        if (fa != null) {
            mMedicationOrderLoadListener = listener;
            mCallBack = new CallBack(this, "getMedicationOrderCallBack");
            new ERXService(fa).getGetMedicationForOrder(prescProtId, mCallBack, showProgress);
        }
    }


    public void getMedicationOrderCallBack(Object caller, Object response) {

        MedicationOrderModel.getInstance().setList((MedicationOrderModel) response);

        mCallBack = null;
        // Fires whatever code the response carries; the listener reads MedicationOrderModel for
        // the outcome.
        if (mMedicationOrderLoadListener != null) {
            mMedicationOrderLoadListener.onLoadSuccess();
            mMedicationOrderLoadListener = null;
        }
    }


    /**********************************************
     * Get Mapped Rx Patient Object from Patient
     * object
     *
     * @param pat
     * @return
     ************************************************/

    public static RxPatient getMappedRxPatObj(Patient pat) {

        // Never returns null; a null patient gives an empty RxPatient. fullName is normalized
        // through getValidText.
        RxPatient rxPatient = new RxPatient();

        if (pat != null) {
            rxPatient.lName = pat.getLname();
            rxPatient.fName = pat.getFname();
            rxPatient.fullName = TextUtils.getValidText(pat.fullName);
            rxPatient.pid = pat.pid;

            rxPatient.address1 = pat.address;
            rxPatient.city = pat.city;
            rxPatient.state = pat.state;
            rxPatient.dob = pat.dob;
        }

        return rxPatient;
    }


    /**********************************************
     * Get Mapped Patient Object from Rx Patient
     * object
     *
     * @param pat
     * @return
     ************************************************/

    public static Patient getMappedPatObj(RxPatient pat) {

        // Copies more fields than getMappedRxPatObj (suffix, gender, phone, age, DOB), so a round
        // trip through both loses those.
        Patient rxPatient = new Patient();

        if (pat != null) {

            rxPatient.setName(pat.getName());
            rxPatient.suffix = pat.suffix;
            rxPatient.fullName = TextUtils.getValidText(pat.fullName);
            rxPatient.setLname(pat.lName);
            rxPatient.mname = pat.mname;
            rxPatient.setFname(pat.fName);
            rxPatient.pid = pat.pid;

            rxPatient.address = pat.address1;
            rxPatient.city = pat.city;
            rxPatient.state = pat.state;
            rxPatient.dob = pat.dob;
            rxPatient.DOB = pat.DOB;
            rxPatient.gender = pat.gender;
            rxPatient.phone = pat.phone;
            rxPatient.age = pat.age;
        }

        return rxPatient;
    }


    public static RxPharmacy getMappedRxPharmObj(PharmacyModel model) {

        RxPharmacy obj = new RxPharmacy();

        if (model != null) {
            // A null model gives an empty RxPharmacy. Primary phone and fax become the plain phone
            // and fax fields.
            obj.name = model.name;
            obj.address1 = model.address1;
            obj.phone = model.primaryPhone;
            obj.city = model.city;
            obj.state = model.state;
            obj.fax = model.primaryFax;
            obj.zip = model.zipCode;
        }

        return obj;
    }

    /**********************************************
     * Mapped RX object from old Model
     *
     * @param model
     ************************************************/
    public static RxSigModel getMappedRxMedObj(ERXMedFCancelResponse model) {
        // A null model gives an empty RxSigModel, never null.
        RxSigModel obj = new RxSigModel();

        if (model != null) {

            obj.sourceDrug.sourceDrugDesc = model.drug;
            obj.writtenDate = model.dateWritten;
            obj.lastFillDate = model.filledDate;
            obj.drug.route = model.route;
            obj.patNotes = model.getSig();
            obj.refills = model.refills;
        }

        return obj;
    }


    /**
     * Returns null only for a null item. Without sigDispensed the medication fields stay unset,
     * but patient vitals are still mapped.
     */
    public static ERXMedication getMappedErxMedObj(RefillRequestModel.RxRequestQueueItem i) {

        if (i == null)
            return null;

        RxSigModel model = i.sigDispensed;
        ERXMedication erxMed = new ERXMedication();

        if (model != null) {

            erxMed.drug = model.sourceDrug.sourceDrugDesc;
            erxMed.name = erxMed.drug;
            erxMed.dateWritten = model.writtenDate;
            erxMed.filledDate = model.lastFillDate;
            erxMed.noSubstitutions = model.isSubsPermit;

            if (model.drug != null) {
                erxMed.route = model.drug.route;
                erxMed.strength = model.drug.strength;
                erxMed.dispense = model.quantity;
                erxMed.dispenseUnit = model.quantityUnit;
                erxMed.drugRcopiaId = model.drug.rcopiaId;
                erxMed.dsRoute = model.drug.route;
                erxMed.daysSupply = model.duration;
                erxMed.dosageUnit = model.doseUnit;
                erxMed.legendStatus = model.drug.legendStatus;
                erxMed.schedule = model.drug.schedule;
                erxMed.genericName = model.drug.genericName;
                erxMed.rxnormDrugcode = model.drug.rxNormId;
                erxMed.brandName = model.drug.brandName;
                erxMed.drugForm = model.drug.form;

                erxMed.refills = model.refills;
            }

            erxMed.intakeAction = model.action;
            erxMed.instructions = model.patNotes;
            erxMed.pharmacyNotes = model.comments;
            erxMed.refills = model.refills;
        }

        if (i.patient != null) {
            ErxVitalsData vitalInfo = new ErxVitalsData();

            // Only positive numeric values are converted; zero, negative or unparseable weight
            // leaves the weight fields unset. The whole unit and the remainder go to separate
            // fields.
            if (TextUtils.isPositiveDouble(i.patient.weight)) {

                String lbsVal = i.patient.weight;
                String lbsDate = DateTimeUtil.getServerDate(i.patient.weightObservedDate);

                ConversionUtil.WeightLbsOz convertedLbsOz = ConversionUtil.kgToLbzOz(lbsVal);

                vitalInfo.weightDate = lbsDate;
                vitalInfo.weightVal = "" + convertedLbsOz.lb;
                vitalInfo.weightSubVal = Util.convertStringToOneDouble("" + convertedLbsOz.oz);

            }
            // Converted from centimeters by the converter's name. For example, 170 is 66.9 inches,
            // i.e. feet 5 and inches about 6.9.
            if (TextUtils.isPositiveDouble(i.patient.height)) {

                String hVal = i.patient.height;
                String hDate = DateTimeUtil.getServerDate(i.patient.heightObservedDate);

                ConversionUtil.LengthFeetInch convertedFeetInch = ConversionUtil.centimeterToFeetInches(hVal);

                vitalInfo.heightVal = "" + convertedFeetInch.feet;
                vitalInfo.heightSubVal = Util.convertStringToOneDouble("" + convertedFeetInch.inches);
                vitalInfo.heightDate = hDate;
            }

            // Attached whenever the patient exists, even if neither weight nor height qualified.
            erxMed.tempVitalsObj = vitalInfo;
        }

        return erxMed;
    }


    public static void invokeEpcsErrorPrompt(FragmentManager fm, String msg) {
        TransmissionErrorDialogFragment txnErrorPopDlg = TransmissionErrorDialogFragment.getInstance(msg);
        txnErrorPopDlg.show(fm, Constants.TAG.TRANSMISSION_ALERT);
    }


    /**
     * Uses MainActivity.sMainInstance rather than a caller's activity.
     */
    public void invokePrescriberDashboard() {
        new ERXService(MainActivity.sMainInstance).getPrescriberDashoard(new CallBack(ERXUtils.this, "getPrescriberDashboardCallback"), true);
    }

    public void getPrescriberDashboardCallback(Object caller, Object response) {

        PrescriberDashboardModel.getInstance().setList((PrescriberDashboardModel) response);

        if (ServiceUtil.isValidCode(PrescriberDashboardModel.getInstance().response.code)) {

            // A valid code opens the launch URL through the controlled-substance flow; otherwise
            // the service message is toasted.
            MedUtil.invokeControlSubstance(MainActivity.sMainInstance, "prescriber dashboard", PrescriberDashboardModel.getInstance().response.data.launchTokenUrl);

        } else {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, ServiceUtil.getServiceMsg(PrescriberDashboardModel.getInstance().response.message));
        }
    }

    /***********************************************************************************************
     * LOAD INTERACTIONS
     *
     * @param fa
     * @param jsonObject
     * @param listener
     **********************************************************************************************/

    public void getInteractions(Activity fa, JSONObject jsonObject, fragments.Calendar.listeners.OnLoadDataListener listener) {

        // Only one interaction listener is kept; a newer request replaces an older one still
        // pending. The progress indicator is off for this call.
        mOnInterrLoadListener = listener;
        new ERXService(fa).getMedInteractions(jsonObject, new CallBack(this, "getMedInteractionCallback"), false);
    }


    public void getMedInteractionCallback(Object caller, Object response) {

        MedInteractionListModel.getInstance().setList((MedInteractionListModel) response);

        // On an invalid code the listener is neither called nor cleared, so a later valid response
        // can still fire it.
        if (mOnInterrLoadListener != null && ServiceUtil.isValidCode(MedInteractionListModel.getInstance().response.code)) {
            mOnInterrLoadListener.onLoadSuccess(1);
            mOnInterrLoadListener = null;
        }
    }

    public static ListView getListViewWithEmptyView(AQuery aQuery, int containerId) {

        ListView lv = null;
        // Expects the container to be a LinearLayout holding customListView. Returns null when
        // that list view is absent.
        LinearLayout ll = (LinearLayout) aQuery.id(containerId).getView();
        lv = (ListView) ll.findViewById(R.id.customListView);

        if (lv != null) {
            lv.setFooterDividersEnabled(false);

            // Clearing the adapter keeps earlier rows from showing until the caller sets a new
            // one.
            lv.setAdapter(null);
        }

        return lv;
    }

    /*********************************************************************************************************************
     *
     * Formats the display name of an ERXMedication
     *
     * @param ermModel
     * @return
     *********************************************************************************************************************/
    public static String getFormatMedName(ERXMedication ermModel) {

        // Null gives "". Brand "B", generic "G", strength "10 mg", form "tablet" give "B (G) 10 mg
        // tablet" plus any OTC value. If brand and generic match ignoring case, the parenthesized
        // generic is left out.
        String medName = "";


        if (ermModel != null) {

            String brandName = TextUtils.getValidText(ermModel.brandName);

            if (!TextUtils.areTwoStrEqIgnore(ermModel.genericDrugName, ermModel.brandName)) {
                brandName = TextUtils.getSpacedString(brandName, "" + "(" + ermModel.genericDrugName + ")");
            }

            medName = TextUtils.getSpacedString(brandName, ermModel.strength, ermModel.drugForm, MedUtil.getOtcValue(ermModel.legendStatus));

        }

        return medName;
    }

    public static void setRxMedName(Object obj, TextView txtView, int spCol1, int spCol2) {
        setRxMedName(obj, txtView, spCol1, spCol2, "");
    }


    public static void setRxMedName(TextView txtView, String med, String sch, String code, int spCol1, int spCol2) {

        // The schedule comes as text and is parsed to an integer before formatting.
        SpannableStringBuilder ssb = getMedNameBuilder(med, spCol1, TextUtils.getIntegerValue(sch), spCol2);

        if (TextUtils.isTextValid(code)) {
            ssb.append(" ").append("[");
            ssb.append(code).append("]");
        }

        txtView.setText(ssb, TextView.BufferType.SPANNABLE);
    }


    /*********************************************************************************************************************
     *
     *
     * @param obj
     * @param txtView
     * @param medicineTitle
     * @param scheduleTitle
     *********************************************************************************************************************/
    public static void setRxMedName(Object obj, TextView txtView, int medicineTitle, int scheduleTitle, String headingAtStart) {

        // Picks name, schedule and code by runtime type. An unknown type gives an empty name,
        // schedule 0 (no schedule suffix) and no code. RxSigModel and RxFillResModel.Sig never
        // show a code.
        String rxNormCode = "";
        String medName = "";
        int schedule = 0;

        if (obj instanceof ERXMedication) {
            ERXMedication erxMedication = (ERXMedication) obj;

            schedule = TextUtils.getIntegerValue(erxMedication.schedule);
            medName = getFormatMedName(erxMedication);

            rxNormCode = erxMedication.rxnormDrugcode;

        } else if (obj instanceof RxSigRequested) {
            RxSigRequested erxMedication = (RxSigRequested) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.drug.schedule);
                medName = getFormatMedName(erxMedication.drug);

                rxNormCode = erxMedication.drug.rxnormCode;
            }

        } else if (obj instanceof RxSigModel) {
            RxSigModel erxMedication = (RxSigModel) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.drug.schedule);
                medName = getFormatMedName(erxMedication.drug);
            }

        } else if (obj instanceof RxFillResModel.Sig) {
            RxFillResModel.Sig erxMedication = (RxFillResModel.Sig) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.drug.schedule);
                medName = getFormatMedName(erxMedication.drug);
            }

        } else if (obj instanceof ERXMedFCancelResponse) {
            ERXMedFCancelResponse erxMedication = (ERXMedFCancelResponse) obj;

            if (erxMedication.drug != null) {
                schedule = TextUtils.getIntegerValue(erxMedication.schedule);
                medName = erxMedication.drugSearchName + " " + erxMedication.strength;
            }

            // Read even when drug is null, so the code can show without a name.
            rxNormCode = erxMedication.rxnormDrugcode;

        } else if (obj instanceof RxCanResModel.Data) {
            RxCanResModel.Data reqObj = (RxCanResModel.Data) obj;

            if (reqObj.prescHistory != null) {

                schedule = TextUtils.getIntegerValue(reqObj.prescHistory.schedule);

                medName = reqObj.prescHistory.drugSearchName + " " + reqObj.prescHistory.strength;

                // This branch adds the OTC tag itself; the ERXMedication-based branches get it
                // from MedUtil.getOtcValue inside getFormatMedName.
                if (MedUtil.isLegendStatusOtc(reqObj.legendStatus)) {
                    medName += "  [OTC]";
                }

                rxNormCode = reqObj.prescHistory.rxnormDrugcode;
            }
        } else if (obj instanceof ReportedMedicineModel.ReportedMedicine) {
            ReportedMedicineModel.ReportedMedicine reqObj = (ReportedMedicineModel.ReportedMedicine) obj;

            if (reqObj != null) {
                schedule = TextUtils.getIntegerValue(reqObj.schedule);

                medName = reqObj.displayName;
                rxNormCode = reqObj.rxCUI;
            }
        }

        SpannableStringBuilder ssb = getMedNameBuilder(medName, medicineTitle, schedule, scheduleTitle);

        // The code goes after the schedule suffix, and the heading is inserted last at index 0 so
        // it comes before everything. Existing spans shift with the insert, and the heading itself
        // gets no color span.
        if (TextUtils.isTextValid(rxNormCode)) {
            ssb.append(" ").append("[");
            ssb.append(rxNormCode).append("]");
        }
        if (TextUtils.isValidValues(headingAtStart)) {
            ssb.insert(0, headingAtStart + " ");
        }

        txtView.setText(ssb, TextView.BufferType.SPANNABLE);
    }


    /*********************************************************************************************************************
     *
     * This method is used for BuilderString for brand name
     *
     * @param medicineName
     * @param rxTitleColor
     * @param rxSchedule
     * @param scheduleColor
     * @return
     *********************************************************************************************************************/
    public static SpannableStringBuilder getMedNameBuilder(String medicineName, int rxTitleColor, int rxSchedule, int scheduleColor) {

        // A schedule above 0 is shown in Roman numerals after the name. For example, schedule 2
        // gives name + " " + " C - II". With 0 or less, only the name and a trailing space remain.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Medication name
        SpannableString ss = TextUtils.getDiffClrSpanStr(medicineName, rxTitleColor);
        ssb.append(ss).append(" ");

        // rx Schedule
        String rxScheduleStr = "";
        if (rxSchedule > 0) {
            String romanSchedule = RomanNumber.toRoman(rxSchedule);
            rxScheduleStr = " C - " + romanSchedule;
        }
        if (TextUtils.isTextValid(rxScheduleStr)) {
            ss = TextUtils.getDiffClrSpanStr(rxScheduleStr, scheduleColor);
            ssb.append(ss);
        }
        return ssb;
    }


    /**
     * Appends the medication name and its schedule to the given builder
     *
     * @param ssb
     * @param medicineName
     * @param rxTitleColor
     * @param rxSchedule
     * @param scheduleColor
     */
    public static void appendBuilderText(SpannableStringBuilder ssb, String medicineName, int rxTitleColor, int rxSchedule, int scheduleColor) {

        // Medication name
        SpannableString ss = TextUtils.getDiffClrSpanStr(medicineName, rxTitleColor);
        // Writes into the caller's builder. The suffix here is " C-II" with no spaces around the
        // dash, unlike getMedNameBuilder's " C - II".
        ssb.append(ss).append(" ");

        // rx Schedule
        String rxScheduleStr = "";
        if (rxSchedule > 0) {
            String romanSchedule = RomanNumber.toRoman(rxSchedule);
            rxScheduleStr = " C-" + romanSchedule;
        }
        if (TextUtils.isTextValid(rxScheduleStr)) {
            ss = TextUtils.getDiffClrSpanStr(rxScheduleStr, scheduleColor);
            ssb.append(ss);
        }
    }


}
