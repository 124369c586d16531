package util.utilities;

import activities.BaseActivity;
import activities.MainActivity;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import fragments.AWV.dashboard.AWVDashboardFragment;
import fragments.DirectMessaging.Listener.OnDonePassStrListener;
import fragments.eRx.EpcsAgreementDialogFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.EpcsAgreementModel;
import fragments.eRx.models.PrescriptionPatient;
import fragments.eRx.models.PrescriptionPharmacy;
import fragments.eRx.models.RxFillResModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxPharmacy;
import fragments.eRx.models.RxProvider;
import fragments.eRx.models.RxSigModel;
import fragments.eRx.models.RxSigRequested;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;
import models.PatientPharmacy;
import models.PatientPharmacyModel;
import models.Provider;
import models.State;

import org.json.JSONArray;
import org.json.JSONObject;

import services.CallBack;
import services.ERXService;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.enumUtil.RxChEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ERXUtils {
    public static String NPI = "NPI";

    /**
     * Does nothing for an invalid list, so the view keeps its previous text. The first drug
     * follows the label after a space, and each later one starts on a new line.
     */
    public static void setRxReqMedsName(ArrayList<RxSigRequested> medReqList, TextView clinicalTv, int amberClr,
                                        int redClr) {
        if (ListUtil.isValidList(medReqList)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(TextUtils.getDiffClrSpanStr("Requested Medication: ", Color.BLACK));
            boolean isFirstTime = true;
            String sourceDrugDesc = "";
            int schedule = 0;
            for (RxSigRequested rPres : medReqList) {
                if (rPres.drug != null)
                    schedule = TextUtils.getIntegerValue(rPres.drug.schedule);
                if (rPres.sourceDrug != null)
                    sourceDrugDesc = rPres.sourceDrug.sourcedrugDesc;
                if (isFirstTime) {
                    builder.append(" ");
                    appendBuilderText(builder, sourceDrugDesc, amberClr, schedule, redClr);
                    isFirstTime = false;
                } else {
                    builder.append(Constants.NEW_LINE);
                    appendBuilderText(builder, sourceDrugDesc, amberClr, schedule, redClr);
                }
            }
            clinicalTv.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Constants without a case return "". A null argument throws NullPointerException, as any
     * switch on an enum does.
     */
    public static String getRxChErrorMsg(RxChEnum rxChError) {
        String retStr = "";
        switch (rxChError) {
            case A:
                retStr = "Prescriber must confirm their State license status";
                break;
            case B:
                retStr = "Prescriber must confirm their DEA license status in prescribing state";
                break;
            case C:
                retStr = "Prescriber must confirm their DEA registration by DEA class";
                break;
            case D:
                retStr = "Prescriber must confirm their State Controlled Substance Registration license status";
                break;
            case E:
                retStr = "Prescriber must confirm their registration by State Controlled Substance Registration " +
                        "class";
                break;
            case J:
                retStr = "Prescriber must enroll/re-enroll in REMS";
                break;
            case F:
                retStr = "Prescriber must confirm their NADEAN license status";
                break;
            case G:
                retStr = "Prescriber must obtain/validate Type1 NPI";
                break;
            case H:
                retStr = "Prescriber must enroll/re-enroll with prescription benefit plan";
                break;
            case I:
                retStr = "Prescriber must confirm prescriptive authority criteria for prescribed medication is met";
                break;
            case K:
                retStr = "Prescriber must confirm their assignment as patients' lock-in prescriber";
                break;
            case L:
                retStr = "Prescriber must obtain/validate their supervising prescriber";
                break;
            case M:
                retStr = "Prescriber must confirm their Certificate to Prescribe Number status";
                break;
            case NADEAN:
                retStr = "Approval for selected medication requires prescriber’s NADEAN. Proceed by selecting Approve with Changes action, to enter your NADEAN.";
                break;
            case GHB:
                retStr = "Approval for selected medication requires reason for GHB use. Proceed by selecting Approve with Changes action to record patient’s medication need for GHB use.";
                break;
        }
        return retStr;
    }

    /**
     * For Schedule II a message is returned whatever rfillStr holds. For other schedules a message
     * is returned only above 5 refills, so "6" gives a message and "5" gives "".
     */
    public static String getRxSchErrorMsg(boolean isSch2, String rfillStr) {
        if (isSch2)
            return "Refills are not allowed for Schedule " + RomanNumber.toRoman(2) + " drugs, whereas number of " +
                    "refills for selected drug is " + rfillStr + ".Proceed with Approve with Changes action to " +
                    "process this request";
        else {
            if (NumberUtil.getIntegerValue(rfillStr) > 5)
                return "Maximum refills allowed for Schedule " + RomanNumber.toRoman(3) + " - " + RomanNumber.toRoman(5) + " drug is 5," +
                        " whereas number of refills for selected drug is " + rfillStr + ".Proceed with Approve with " +
                        "Changes action to process this request";
        }
        return "";
    }

    public static String getFormatMedName(RxSigModel.Drug drug) {
        String genBrand = TextUtils.getValidText(drug.brandName);
        if (drug != null && !TextUtils.areTwoStrEqIgnore(drug.genericName, drug.brandName))
            genBrand = TextUtils.getSpacedString(genBrand, "(" + drug.genericName + ")");
        return TextUtils.getSpacedString(genBrand, drug.strength, drug.form, MedUtil.getOtcValue(drug.legendStatus));
    }

    public static String getFormatMedName(RxSigRequested.Drug drug) {
        String genBrand = TextUtils.getValidText(drug.brandName);
        if (drug != null && !TextUtils.areTwoStrEqIgnore(drug.genericName, drug.brandName))
            genBrand = TextUtils.getSpacedString(genBrand, "(" + drug.genericName + ")");
        return TextUtils.getSpacedString(genBrand, drug.strength, drug.form, MedUtil.getOtcValue(drug.legendStatus));
    }

    public static String getFormatMedName(RxFillResModel.Drug drug) {
        String genBrand = TextUtils.getValidText(drug.brandName);
        if (drug != null && !TextUtils.areTwoStrEqIgnore(drug.genericName, drug.brandName))
            genBrand = TextUtils.getSpacedString(genBrand, "(" + drug.genericName + ")");
        return TextUtils.getSpacedString(genBrand, drug.strength, drug.form, MedUtil.getOtcValue(drug.legendStatus));
    }

    /**
     * The limits line up with the validators below. "B"/"C" allow 14, the DEA form with a suffix.
     * "F" allows 9, two letters and seven digits. "G" and "I" allow 10, for an NPI and a taxonomy
     * code. Any other code, including null, keeps 100.
     */
    public static int getMaxPrescLength(String prescCode) {
        int maxLen = 100;
        if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "A", "D", "E", "L", "M"))
            maxLen = 35;
        else if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "B", "C"))
            maxLen = 14;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "F"))
            maxLen = 9;
        else if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "G", "I"))
            maxLen = 10;
        return maxLen;
    }

    /**
     * "F" and "I", "J", "K" and any unknown code need no input; "H" does.
     */
    public static boolean isReqPrescInput(String prescCode) {
        if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "A", "D", "E", "H", "L", "M"))
            return true;
        else if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "B", "C"))
            return true;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "F"))
            return false;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "G"))
            return true;
        return false;
    }

    /**
     * "A" and "L" have no hint and fall through to "", as does any unknown code.
     */
    public static String getPrescHint(String prescCode) {
        if (TextUtils.areTwoStringEqualIgnoreCase(prescCode, "B", "C"))
            return "DEA Number";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "D"))
            return "State Controlled Substance Registration License";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "E"))
            return "Active State Controlled Substance Registration License";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "F"))
            return "Active NADEAN";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "G"))
            return NPI;
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "H"))
            return "Date Enrolled/Re-Enrolled in Prescription Benefit Plan";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "I"))
            return "Prescriptive Authority Taxonomy Code";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "J"))
            return "Date Enrolled/Re-Enrolled in REMS";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "K"))
            return "Date Effective as Patient’s Lock-in Prescriber";
        else if (TextUtils.areTwoStrEqIgnore(prescCode, "M"))
            return "Active Certificate to Prescribe Number";
        return "";
    }

    /**
     * matches() must cover the whole string, so with the length fixed at 9 the ".*" parts match
     * nothing. The input must be exactly two letters then seven digits, for example "AB1234567".
     */
    public static boolean isValidDEA(EditText deaEt) {
        String deaStr = TextUtils.getEditTextString(deaEt);
        return TextUtils.isTextValid(deaStr) && (deaStr.length() == 9 && deaStr.matches(".*[a-zA-Z]{2}[0-9]{7}.*") ||
                (deaStr.length() == 14 && deaStr.matches(".*[a-zA-Z]{2}[0-9]{7}-\\d{3}.*")));
    }

    public static boolean isValidNPI(EditText npiEt) {
        String npiStr = TextUtils.getEditTextString(npiEt);
        // The 10-character length together with ten digits means the whole input is digits, for
        // example "1234567890".
        return TextUtils.isTextValid(npiStr) && npiStr.length() == 10 && npiStr.matches(".*[0-9]{10}.*");
    }

    public static boolean isValidNADEAN(EditText noDeanEt) {
        String noDeanStr = TextUtils.getEditTextString(noDeanEt);
        return TextUtils.isTextValid(noDeanStr) && noDeanStr.length() == 9 && noDeanStr.matches(".*[a-zA-Z]{2}[0-9]{7}" +
                ".*");
    }

    /**
     * The length is 10 and the pattern needs one letter followed by nine digits, so the input is
     * exactly that, for example "A123456789".
     */
    public static boolean isValidTaxonomy(EditText taxoEt) {
        String taxoStr = TextUtils.getEditTextString(taxoEt);
        return TextUtils.isTextValid(taxoStr) && taxoStr.length() == 10 && taxoStr.matches(".*[a-zA-Z]{1}[0-9]{9}" +
                ".*");
    }

    /**
     * Only one letter or digit anywhere is required; spaces and symbols around it still pass.
     */
    public static boolean isValidAlphaNumeric(EditText editText) {
        String retStr = TextUtils.getEditTextString(editText);
        return TextUtils.isTextValid(retStr) && retStr.matches(".*[a-zA-Z0-9].*");
    }

    /**
     * Returns "" for a null patient, but may return null if pid itself is null.
     */
    public static String getPid(RxPatient rxPatient) {
        String pid = "";
        if (rxPatient != null) {
            pid = rxPatient.pid;
        }
        return pid;
    }

    /**
     * Directions are compared ignoring case.
     */
    public static boolean isFromRefill(String recdDir) {
        return TextUtils.areTwoStrEqIgnore(recdDir, "direction_rx_refill");
    }

    public static boolean isFromBulkOrder(String recdDir) {
        return TextUtils.areTwoStrEqIgnore(recdDir, "directBulkOrder");
    }

    public static boolean isFromRxChange(String recdDir) {
        return TextUtils.areTwoStrEqIgnore(recdDir, "DIRECTION_RX_CHANGE");
    }

    /**
     * A null patient gives an empty PrescriptionPatient rather than null.
     */
    public static PrescriptionPatient getMappedPrescPat(RxPatient patient) {
        PrescriptionPatient presPatient = new PrescriptionPatient();
        if (patient != null) {
            presPatient.firstName = patient.fName;
            presPatient.lastName = patient.lName;
            presPatient.fullName = TextUtils.getValidText(patient.fullName);
            presPatient.gender = patient.sex;
            presPatient.dob = patient.dob;
            presPatient.address = patient.address1;
            presPatient.primaryPhone = patient.phone;
            presPatient.city = patient.city;
            presPatient.mrn = patient.mrn;
            presPatient.zipCode = patient.zip;
            presPatient.age = patient.age;
            presPatient.pid = patient.pid;
            presPatient.state = patient.state;
            presPatient.prefix = patient.prefix;
            presPatient.suffix = patient.suffix;
        }
        return presPatient;
    }

    /**
     * Schedule, written date, notes and refills are copied only when drug is non-null, even though
     * only schedule is read from drug.
     */
    public static ERXMedDetailModel.Prescription getMappedPresc(RxSigModel rxSigModel) {
        ERXMedDetailModel.Prescription prescription = new ERXMedDetailModel.Prescription();
        if (rxSigModel != null) {
            if (rxSigModel.sourceDrug != null)
                prescription.drug = rxSigModel.sourceDrug.sourceDrugDesc;
            if (rxSigModel.drug != null) {
                prescription.schedule = rxSigModel.drug.schedule;
                prescription.dateWritten = rxSigModel.writtenDate;
                prescription.note = rxSigModel.otherNotes;
                prescription.refills = rxSigModel.refills;
            }
        }
        return prescription;
    }

    /**
     * Only Provider and RxProvider are mapped; any other type or null gives an empty Provider.
     * Callers holding an RxProvider-typed reference get the overload below instead, so they must
     * pass it as Object to reach this one.
     */
    public static ERXMedDetailModel.Provider getMappedProv(Object objProv) {
        ERXMedDetailModel.Provider provider = new ERXMedDetailModel.Provider();
        if (objProv instanceof Provider) {
            Provider provModel = (Provider) objProv;
            provider.fName = provModel.firstName;
            provider.lName = provModel.lastName;

        } else if (objProv instanceof RxProvider) {
            RxProvider rxProvider = (RxProvider) objProv;
            provider.fName = rxProvider.fName;
            provider.lName = rxProvider.lName;
            provider.city = rxProvider.city;
            provider.state = rxProvider.state;
            provider.zip = rxProvider.zip;
            provider.phone = rxProvider.phone;
        }
        return provider;
    }

    public static Provider getMappedProv(RxProvider rxProvider) {
        Provider prov = new Provider();
        // An instanceof test on a parameter already typed RxProvider acts only as a null check.
        if (rxProvider instanceof RxProvider) {
            prov.firstName = rxProvider.fName;
            prov.lastName = rxProvider.lName;
            prov.name = rxProvider.getFullName();
            prov.npi = rxProvider.npi;
            prov.dea = rxProvider.dea;
        }
        return prov;
    }

    public static PrescriptionPharmacy getMappedPharmacy(RxPharmacy rxPharmacy) {
        PrescriptionPharmacy presPharmacy = new PrescriptionPharmacy();
        if (rxPharmacy != null) {
            presPharmacy.name = rxPharmacy.name;
            presPharmacy.primaryPhone = rxPharmacy.phone;
            presPharmacy.primaryFax = rxPharmacy.fax;
            presPharmacy.city = rxPharmacy.city;
            presPharmacy.state = rxPharmacy.state;
            presPharmacy.zipCode = rxPharmacy.zip;
            presPharmacy.address1 = rxPharmacy.address1;
        }
        return presPharmacy;
    }

    public static PatientPharmacy getMappedPatPharmacy(RxPharmacy rxPharmacy) {
        PatientPharmacy presPharmacy = new PatientPharmacy();
        if (rxPharmacy != null) {
            presPharmacy.name = rxPharmacy.name;
            presPharmacy.primaryPhone = rxPharmacy.phone;
            presPharmacy.primaryFax = rxPharmacy.fax;
            presPharmacy.city = rxPharmacy.city;
            presPharmacy.state = rxPharmacy.state;
            presPharmacy.zipCode = rxPharmacy.zip;
            presPharmacy.address1 = rxPharmacy.address1;
        }
        return presPharmacy;
    }

    public static String getValidDrugDesc(RxSigModel rxSigModel) {
        if (rxSigModel != null && rxSigModel.sourceDrug != null)
            return TextUtils.getValidText(rxSigModel.sourceDrug.sourceDrugDesc);
        return "";
    }

    /**
     * contains() is case-sensitive, so only a lowercase "non" marks a schedule as not controlled.
     * Null or empty means not controlled.
     */
    public static boolean isControlSubs(String schedule) {
        return TextUtils.isTextValid(schedule) && !schedule.contains("non");
    }

    public static boolean isScheduledMed(String schedule) {
        return TextUtils.getIntegerValue(schedule) > 0;
    }

    /**
     * An exact string match: "2" passes, while "02" or " 2" do not.
     */
    public static boolean isSchedule2(String schedule) {
        return TextUtils.areTwoStringEqual(schedule, "2");
    }

    public static boolean isSchedule3To5(String schedule) {
        return TextUtils.areTwoStringEqual(schedule, "3", "4", "5");
    }

    public static ArrayList<AutoCompleteObject> getSuggestionList(String res) {
        ArrayList<AutoCompleteObject> objectList = new ArrayList<>();
        // Any exception, such as malformed JSON or a data entry without "User", ends parsing and
        // is only logged. The entries added before it are still returned, and a bad state entry
        // means an empty list.
        try {
            ArrayList<State> stateList = new ArrayList<>();
            JSONObject meta = GsonUtil.getMeta(res);
            // States are parsed before the data array so that every suggestion receives the full
            // list. addAll copies references, so all suggestions share the same State objects.
            if (meta.has("state")) {
                JSONArray stateArr = meta.getJSONArray("state");
                if (stateArr != null) {
                    for (int i = 0; i < stateArr.length(); i++) {
                        State state = new State();
                        state.id = stateArr.getJSONObject(i).getString("id");
                        state.title = stateArr.getJSONObject(i).getString("title");
                        stateList.add(state);
                    }
                }
            }
            JSONArray data = GsonUtil.getData(res);
            for (int i = 0; i < data.length(); i++) {
                JSONObject jo = data.getJSONObject(i).getJSONObject("User");
                AutoCompleteObject sugObj = AutoCompleteObject.getAutoObject(jo);
                sugObj.fName = GsonUtil.getFName(jo);
                sugObj.lName = GsonUtil.getLName(jo);
                sugObj.npi = GsonUtil.getNPI(jo);
                sugObj.dea = GsonUtil.getDEA(jo);
                sugObj.street = GsonUtil.getAddress1(jo);
                sugObj.streetb = GsonUtil.getAddress2(jo);
                sugObj.city = GsonUtil.getCity(jo);
                sugObj.zip = GsonUtil.getZip(jo);
                sugObj.state = GsonUtil.getState(jo);
                sugObj.id = GsonUtil.getId(jo);
                sugObj.name = GsonUtil.getName(jo);
                sugObj.phone = GsonUtil.getPhone(jo);
                sugObj.phonecell = GsonUtil.getPhoneCell(jo);
                sugObj.rcopia_username = GsonUtil.getRCopiaUser(jo);
                sugObj.gender = GsonUtil.getGender(jo);
                sugObj.stateObjList.addAll(stateList);
                objectList.add(sugObj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return objectList;
    }

    public static String getValidSupply(String supplyStr) {
        // "30" becomes "30 Days"; null or empty gives "".
        if (TextUtils.isTextValid(supplyStr))
            return supplyStr + " Days";
        return "";
    }

    /**
     * The back stack is popped back to the dashboard before a new dashboard instance replaces it,
     * after the patient direction has been set.
     */
    public static void invokePatSummView(FragmentActivity act, Patient patient) {
        PatientUtil.setPatientDirection(act, patient, false, "");
        Util.popupUntilPassingFragment(act, AWVDashboardFragment.class.getName());
        BaseActivity.replaceFragmentByTag(act, AWVDashboardFragment.newInstance());
    }

    public static boolean isFromAddErx(String direction) {
        return TextUtils.areTwoStrEqIgnore(direction, "directAddErx");
    }

    public static RxSigModel getMappedRxSig(RxFillResModel.Sig sourceSig) {
        RxSigModel sigModel = new RxSigModel();
        if (sourceSig != null) {
            if (sourceSig.sourceDrug != null)
                sigModel.sourceDrug.sourceDrugDesc = sourceSig.sourceDrug.sourceDrugDesc;
            sigModel.writtenDate = sourceSig.writtenDate;
            sigModel.isSubsPermit = sourceSig.isSubsPermit;
            sigModel.drug.route = sourceSig.route;
            sigModel.patNotes = sourceSig.patNotes;
            sigModel.refills = sourceSig.refills;
        }
        return sigModel;
    }

    public void saveEpcsAgreement(FragmentActivity activity, String agreed) {
        ERXService class_service = new ERXService(activity);
        // The string matches the name of the public callback method below, so renaming one means
        // renaming the other.
        class_service.saveEpcsAgreement(agreed, new CallBack(this, "saveEpcsAgreementCallBack"), true);
    }

    /**
     * dataObj must be a GeneralModel, or the cast throws. The server message is shown whether or
     * not the save succeeded.
     */
    public void saveEpcsAgreementCallBack(Object classObj, Object dataObj) {
        GeneralModel.getInstance().setList((GeneralModel) dataObj);
        ToastUtil.getInstance().showToast(MainActivity.sMainInstance, GeneralModel.getInstance().response.message, false);
    }

    /**
     * Static, so every ERXUtils instance shares this one listener. Whichever of
     * invokeEpcsAgreementCall or getSelectPharmByPid ran last decides who is told when either
     * callback arrives.
     */
    private static OnDonePassStrListener mDoneListener;

    public void invokeEpcsAgreementCall(FragmentActivity activity, OnDonePassStrListener doneListener) {
        mDoneListener = doneListener;
        ERXService class_service = new ERXService(activity);
        // The string must keep matching getEpcsAgreementCallBack below.
        class_service.getEpcsAgreement(new CallBack(this, "getEpcsAgreementCallBack"), true);
    }

    /**
     * The listener is told only when the response code is valid, and then with an empty string. On
     * any other code a toast shows the server message and the listener is not called.
     */
    public void getEpcsAgreementCallBack(Object classObj, Object dataObj) {
        EpcsAgreementModel.getInstance().setList((EpcsAgreementModel) dataObj);
        if (ServiceUtil.isValidCode(EpcsAgreementModel.getInstance().response.code)) {
            if (mDoneListener != null)
                mDoneListener.onCaseDone("");
        } else
            ToastUtil.getInstance().showToast(MainActivity.sMainInstance, EpcsAgreementModel.getInstance().response.message, true);
    }

    public void invokeAgreementPopup(FragmentActivity activity, String direction) {
        EpcsAgreementDialogFragment epcsAgrDf;
        epcsAgrDf = EpcsAgreementDialogFragment.getInstance(direction, "");
        epcsAgrDf.show(activity.getSupportFragmentManager(), EpcsAgreementDialogFragment.class.getName());
    }

    public void invokeAgreementPopupFBulkOrder(FragmentActivity activity, String direction, String drugName) {
        EpcsAgreementDialogFragment epcsAgrDf;
        epcsAgrDf = EpcsAgreementDialogFragment.getInstance(direction, drugName);
        epcsAgrDf.show(activity.getSupportFragmentManager(), EpcsAgreementDialogFragment.class.getName());
    }

    public void getSelectPharmByPid(Activity activity, String pid, OnDonePassStrListener doneListener) {
        mDoneListener = doneListener;
        ERXService class_service = new ERXService(activity);
        // The string must keep matching getPatientPharmacyCallBack below.
        class_service.getPatientPharmacy(pid, new CallBack(this, "getPatientPharmacyCallBack"), false);
    }

    /**
     * Unlike the agreement callback, this calls the listener whatever the response code was,
     * passing the stored script version.
     */
    public void getPatientPharmacyCallBack(Object classObj, Object dataObj) {
        PatientPharmacyModel.getInstance().setList((PatientPharmacyModel) dataObj);
        if (mDoneListener != null)
            mDoneListener.onCaseDone(PatientPharmacyModel.getInstance().getScriptVersion());
    }

    public static PatientPharmacy getMappedPatPharmacy(PrescriptionPharmacy selectPharm) {
        PatientPharmacy pPharm = new PatientPharmacy();
        if (selectPharm != null) {
            pPharm.name = selectPharm.name;
            pPharm.address1 = selectPharm.address1;
            pPharm.address2 = selectPharm.address2;
            pPharm.primaryPhone = selectPharm.primaryPhone;
            pPharm.primaryFax = selectPharm.primaryFax;
            pPharm.scriptVersion = selectPharm.scriptVersion;
            pPharm.pharmacyTypes = selectPharm.pharmacyTypes;
            pPharm.city = TextUtils.makeFirstLetterCapital(selectPharm.city);
            pPharm.zipCode = selectPharm.zipCode;
            // The state is stored lowercased and the city with a capital first letter, so values
            // compared against this pharmacy must follow the same casing.
            pPharm.state = TextUtils.getValidText(selectPharm.state).toLowerCase();
        }
        return pPharm;
    }

    /**
     * A 'Y' or 'y' anywhere counts, so "Yes", "y" and "Y" all give "Yes". Null, empty or "N" give
     * "No".
     */
    public static String getSubsYesNo(String isSubsPermit) {
        return TextUtils.isTextValid(isSubsPermit) && (isSubsPermit.contains("Y") || isSubsPermit.contains("y")) ?
                "Yes" : "No";
    }

    /**
     * Same test as getSubsYesNo, returning "Allowed"/"Not Allowed".
     */
    public static String getSubsAllowNotAllow(String isSubsPermit) {
        return TextUtils.isTextValid(isSubsPermit) && (isSubsPermit.contains("Y") || isSubsPermit.contains("y")) ?
                "Allowed" : "Not Allowed";
    }
}
