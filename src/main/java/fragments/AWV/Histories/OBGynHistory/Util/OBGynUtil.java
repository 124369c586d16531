/*
 * Loads and holds the data behind the OB/GYN history screens, plus a few shared UI helpers for
 * them. Each load method stores the caller's listener in its own field and starts a
 * `HistoryService` or `CaseService` request. That request names a callback method on this object
 * by string. The callback copies the response into the matching model singleton and, unless the
 * response fails validation, calls the stored listener's `onLoadSuccess`. The object is a lazily
 * created singleton, so listeners and `phoneNoStr` persist across screens until `onDestroyView`
 * discards the instance. `FormsTitles` holds the question titles used as display text and as
 * lookup keys.
 */
package fragments.AWV.Histories.OBGynHistory.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.models.GeneticScreeningHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.GyencologicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.Gynecologist;
import fragments.AWV.Histories.OBGynHistory.models.InfectionsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.MenstrualHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.Histories.OBGynHistory.models.OBPastMedicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.ObstetricalsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.PastPregnancyHistoryModel;
import fragments.AWV.services.HistoryService;
import fragments.Case.services.CaseService;
import fragments.encounter.listeners.OnLoadDataListener;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceUtil;

public class OBGynUtil {

    /**
     * Created lazily by `getInstance` and cleared by `onDestroyView`; after clearing, the next
     * `getInstance` returns a fresh object with no listeners set.
     */
    private static OBGynUtil instance;

    public static OBGynUtil getInstance() {
        if (instance == null) {
            instance = new OBGynUtil();
        }
        return instance;
    }

    /**
     * Public, mutable and starts empty; nothing in this class reads or writes it.
     */
    public static String mOBGynMetaUrl = "";
    /**
     * Each field holds the listener of the latest call to its load method; a second call before
     * the first response replaces it, so only the newer caller is notified.
     */
    private OnLoadDataListener mOnLoadMetaDataListener;
    private OnLoadDataListener mOnLoadMenstrualListener;
    private OnLoadDataListener mOnLoadPastPregListener;
    private OnLoadDataListener mOnLoadObstetricalListener;
    private OnLoadDataListener mOnLoadGynecologicalListener;
    private OnLoadDataListener mOnLoadGeneticScreening;
    private OnLoadDataListener mOnLoadInfection;
    private OnLoadDataListener mOnLoadOBPastMedical;
    private OnLoadDataListener onUpdateReminderListener;

    /**
     * The `CallBack` string must match `getOBGynMetaDataCallback` exactly, so renaming that method
     * means changing this string too.
     */
    public void loadOBGynMetaData(FragmentActivity activity, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadMetaDataListener = listener;
        new HistoryService(activity).getOBGynMetaData(new CallBack(this, "getOBGynMetaDataCallback"), false);
    }


    /**
     * The response is stored in the singleton before validation, so even a failed response
     * replaces earlier metadata. The listener is notified only when the response object exists and
     * its code passes `isValidCode`.
     */
    public void getOBGynMetaDataCallback(Object obj, Object responseObj) {
        OBGynHistoryMetaModel.getInstance().setList((OBGynHistoryMetaModel) responseObj);

        if (OBGynHistoryMetaModel.getInstance().response == null
                || !ServiceUtil.isValidCode(OBGynHistoryMetaModel.getInstance().response.code))
            return;

        if (mOnLoadMetaDataListener != null) {
            mOnLoadMetaDataListener.onLoadSuccess();
            // Cleared after firing, so a later metadata response will not notify this caller again
            // unless `loadOBGynMetaData` is called anew.
            mOnLoadMetaDataListener = null;
        }
    }

    public void getMenstrualHistory(FragmentActivity activity, String pid, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadMenstrualListener = listener;
        new HistoryService(activity).loadMenstrualHistory(pid, new CallBack(this, "getMenstrualHistoryCallback"), true);
    }

    /**
     * Same pattern as the other history callbacks: store the response in the model singleton, stop
     * silently on an invalid code, otherwise notify. The listener is kept after notifying, so a
     * repeat response notifies it again.
     */
    public void getMenstrualHistoryCallback(Object obj, Object responseObj) {
        MenstrualHistoryModel.getInstance().setList((MenstrualHistoryModel) responseObj);

        if (!ServiceUtil.isValidCode(MenstrualHistoryModel.getInstance().response.code))
            return;

        if (mOnLoadMenstrualListener != null) {
            mOnLoadMenstrualListener.onLoadSuccess();
        }
    }

    public void getPastPregnancyHistory(FragmentActivity activity, String pid, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadPastPregListener = listener;
        new HistoryService(activity).loadPastPregnancyHistory(pid, new CallBack(this, "getPastPregnancyHistoryCallback"), true);
    }

    public void getPastPregnancyHistoryCallback(Object obj, Object responseObj) {
        PastPregnancyHistoryModel.getInstance().setList((PastPregnancyHistoryModel) responseObj);

        if (!ServiceUtil.isValidCode(PastPregnancyHistoryModel.getInstance().response.code))
            return;

        if (mOnLoadPastPregListener != null) {
            mOnLoadPastPregListener.onLoadSuccess();
        }
    }

    public void getObstetricalHistory(FragmentActivity activity, String pid, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadObstetricalListener = listener;
        new HistoryService(activity).loadObstetricalHistory(pid, new CallBack(this, "getObstetricalHistoryCallback"), true);
    }

    public void getObstetricalHistoryCallback(Object obj, Object responseObj) {
        ObstetricalsHistoryModel.getInstance().setList((ObstetricalsHistoryModel) responseObj);

        if (!ServiceUtil.isValidCode(ObstetricalsHistoryModel.getInstance().response.code))
            return;

        if (mOnLoadObstetricalListener != null) {
            mOnLoadObstetricalListener.onLoadSuccess();
        }
    }

    public void getGynecologicalHistory(FragmentActivity activity, String pid, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadGynecologicalListener = listener;
        new HistoryService(activity).loadGynecologicalHistory(pid, new CallBack(this, "getGynecologicalHistoryCallback"), true);
    }

    public void getGynecologicalHistoryCallback(Object obj, Object responseObj) {
        GyencologicalHistoryModel.getInstance().setList((GyencologicalHistoryModel) responseObj);

        if (!ServiceUtil.isValidCode(GyencologicalHistoryModel.getInstance().response.code))
            return;

        if (mOnLoadGynecologicalListener != null) {
            mOnLoadGynecologicalListener.onLoadSuccess();
        }
    }

    public void getGeneticScreeningHistory(FragmentActivity activity, String pid, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadGeneticScreening = listener;
        new HistoryService(activity).loadGeneticScreening(pid, new CallBack(this, "getGeneticScreeningHistCallback"), true);
    }

    /**
     * The method name here is shortened ("Hist"), and the string passed to `CallBack` in
     * `getGeneticScreeningHistory` uses that exact form.
     */
    public void getGeneticScreeningHistCallback(Object obj, Object responseObj) {
        GeneticScreeningHistoryModel.getInstance().setList((GeneticScreeningHistoryModel) responseObj);

        if (!ServiceUtil.isValidCode(GeneticScreeningHistoryModel.getInstance().response.code))
            return;

        if (mOnLoadGeneticScreening != null) {
            mOnLoadGeneticScreening.onLoadSuccess();
        }
    }

    public void getInfectionHistory(FragmentActivity activity, String pid, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadInfection = listener;
        new HistoryService(activity).loadInfections(pid, new CallBack(this, "getInfectionHistCallback"), true);
    }

    public void getInfectionHistCallback(Object obj, Object responseObj) {
        InfectionsHistoryModel.getInstance().setList((InfectionsHistoryModel) responseObj);

        if (!ServiceUtil.isValidCode(InfectionsHistoryModel.getInstance().response.code))
            return;

        if (mOnLoadInfection != null) {
            mOnLoadInfection.onLoadSuccess();
        }
    }

    public void getOBPastMedicalHistory(FragmentActivity activity, String pid, OnLoadDataListener listener) {
        if (activity == null)
            return;

        mOnLoadOBPastMedical = listener;
        new HistoryService(activity).loadOBPastMedical(pid, new CallBack(this, "getOBPastMedicalHistCallback"), true);
    }

    public void getOBPastMedicalHistCallback(Object obj, Object responseObj) {
        OBPastMedicalHistoryModel.getInstance().setList((OBPastMedicalHistoryModel) responseObj);

        if (!ServiceUtil.isValidCode(OBPastMedicalHistoryModel.getInstance().response.code))
            return;

        if (mOnLoadOBPastMedical != null) {
            mOnLoadOBPastMedical.onLoadSuccess();
        }
    }

    /**
     * `id` is the include holding a heading; its `title_tv` and `add_img` children are looked up
     * inside it, so the layout must contain both ids. The title text passes through
     * `TextUtils.getFormatText` first. A null listener leaves any existing click handler on the
     * plus icon in place.
     */
    public void updateHeadings(AQuery aq, int id, String title, View.OnClickListener listener) {
        if (aq == null)
            return;

        View view = aq.id(id).getView();

        if(view != null) {
            TextView titleTv = view.findViewById(R.id.title_tv);
            titleTv.setText(TextUtils.getFormatText(title));

            ImageView addImg = view.findViewById(R.id.add_img);
            if (listener != null)
                addImg.setOnClickListener(listener);
        }
    }

    /**
     * `INVISIBLE` hides the icon but keeps its space in the layout, so the heading does not shift.
     */
    public void hideHeadingPlusIcon(AQuery aq, int id){
        if(aq == null)
            return;

        View view = aq.id(id).getView();

        if(view != null) {
            ImageView addImg = view.findViewById(R.id.add_img);
            addImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a name/phone dialog for adding or, when model is non-null, editing a gynecologist; the
     * save button reads "Add" or "Update" to match. On save, the entered values reach the caller
     * through the clicked button's tag rather than a return value.
     */
    public void showGynecologistAddDialog(FragmentActivity activity, Gynecologist model, View.OnClickListener listener) {

        if (activity == null)
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(activity);
        View dialogView = inflater.inflate(R.layout.gynecologist_dialog_view, null, false);
        AQuery aq = new AQuery(activity, dialogView);

        EditText name_et = Util.getFloatingLabelInput(aq, "Name", R.id.tv_name, 0, true);
        EditText number_et = Util.getFloatingLabelInput(aq, "Phone", R.id.tv_phone_number, 0, true);

        // The mask callback writes the entered phone into the shared `phoneNoStr` field on every
        // change, and the save handler reads that field rather than the `EditText`.
        PhoneNumberMaskUtil.setMaskListener(number_et, "", phone -> phoneNoStr = phone);

        String btnText = "Add";

        if (model != null) {
            name_et.setText(model.name);
            PhoneNumberMaskUtil.setDefaultData(number_et, model.phone);
            // Set directly because the field is only updated by the mask callback on user edits,
            // and prefilled data must be savable without edits.
            phoneNoStr = model.phone;
            btnText = "Update";
        }
        Button btnSave = aq.id(R.id.btnSave).text(btnText).getButton();
        Button btnCancel = aq.id(R.id.btnCancel).getButton();
        alertDialogBuilder.setView(dialogView);
        final Dialog dialog = alertDialogBuilder.create();

        btnSave.setOnClickListener(view -> {

            // Validation order is name first, then phone; each failure shows a toast and keeps the
            // dialog open.
            if (!TextUtils.isValidEditTextString(name_et)) {
                ToastUtil.getInstance().showToastMsg(activity,
                        "Enter Name.");
                return;
            }

            if (!TextUtils.isTextValid(phoneNoStr)) {
                ToastUtil.getInstance().showToastMsg(activity,
                        "Please enter Phone Number");
                return;
            }

            // The new `Gynecologist` is attached as the view's tag before the listener runs, so
            // the listener can read it with `view.getTag()`.
            view.setTag(new Gynecologist(TextUtils.getEditTextString(name_et), phoneNoStr));
            if (listener != null) {
                listener.onClick(view);
            }
            // `cancel()` runs before `dismiss()`, so any cancel handling attached to the dialog
            // fires on save as well as on the cancel button.
            dialog.cancel();
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(view -> {
            dialog.cancel();
            dialog.dismiss();
        });

        DialogUtil.show(dialog, activity);
    }

    /**
     * Fills the ACOG report URL template with the user token and then pid, in that order, and
     * passes it through `BaseService.getTimeZoneOffSet`. It returns an empty string when pid is
     * not valid text, so callers must check for that before loading.
     */
    public String getACOGRepUrl(String pid) {
        if (TextUtils.isTextValid(pid)) {
            return BaseService.getTimeZoneOffSet(String.format(Urls.getACOGReportUrl(), AppData.getUserToken(), pid));
        }
        return "";
    }

    /**
     * True only when neither value reads as true through `getBoolFromStr`; for example ("true",
     * "false") returns false.
     */
    public boolean checkBothValuesFalse(String val1, String val2) {
        if (TextUtils.getBoolFromStr(val1) || TextUtils.getBoolFromStr(val2))
            return false;
        return true;
    }

    /**
     * Static, so it works without the singleton; it targets the `btnSave` view under the given
     * `AQuery` root.
     */
    public static void enableSaveButton(AQuery aq, boolean enable) {
        if (aq == null)
            return;

        AQuery btnAQuery = aq.id(R.id.btnSave);
        btnAQuery.enabled(enable);
    }

    /**
     * Shared by every dialog opened from this instance; it is written by the mask listener and by
     * prefilled models, and read on save.
     */
    String phoneNoStr = "";

    public void updateCaseReminder(FragmentActivity activity, String caseId, String date, OnLoadDataListener listener) {
        if (activity == null)
            return;

        this.onUpdateReminderListener = listener;
        new CaseService(activity).updateCaseReminder(caseId, date, new CallBack(this, "updateCaseReminderCallback"), true);
    }

    /**
     * Unlike the history callbacks, this one notifies the listener without checking a response
     * code, so callers must inspect `GeneralModel` for failure themselves.
     */
    public void updateCaseReminderCallback(Object obj, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        if (onUpdateReminderListener != null) {
            onUpdateReminderListener.onLoadSuccess();
        }
    }


    /**
     * Dropping the singleton also drops every stored listener and the phone value, so callbacks
     * arriving later run on the old object and a new `getInstance` starts clean.
     */
    public static void onDestroyView() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * These strings serve as both the displayed question text and the keys for lookups.
     * `InfectionLayoutUtil` matches titles against them ignoring case, and then uses them as exact
     * map keys, so editing a value changes both the label and the matching.
     */
    public static class FormsTitles {

        public static String ABNORMAL_PAP_TITLE = "History Of Abnormal Pap";
        public static String PAST_OB_HEPATITIS_TITLE = "Hepatitis/Liver Disease";
        public static String BREAST_TITLE = "Breast Disease/Breast Surgery";

        public static String CANCER_TITLE = "Cancer";
        public static String HEART_TITLE = "Heart Disease";
        public static String CONGENITAL_TITLE = "Congenital Heart Defect";
        public static String PULMONARY_TITLE = "Pulmonary (TB, Asthma)";
        public static String HYPERTENSION_TITLE = "Hypertension";

        public static String KIDNEY_TITLE = "Kidney Disease/UTI";
        public static String GESTATIONAL_TITLE = "Gestational Diabetes";
        public static String DIABETES_TITLE = "Diabetes (Type 1 Or Type 2)";

        public static String HPV_TITLE = "HPV";
        public static String RECURRENT_TITLE = "Recurrent Pregnancy Loss or a Stillbirth";
        public static String ANES_COMP_TITLE = "Anesthetic Complications";

        /**
         * Holds the same text as `ANES_COMP_TITLE`, so a title compared against either constant
         * matches both.
         */
        public static String ANESTHETIC_TITLE = "Anesthetic Complications";
        public static String GYN_SURGERY_TITLE = "Gyn Surgery (Year & Reason)";
        public static String BLOOD_TRANS_TITLE = "History Of Blood Transfusions";
        public static String STIS_TITLE = "History Of STI";
        public static String PID_TITLE = "PID";

        public static String TAY_TITLE = "Tay-Sachs";
        public static String NEURAL_TITLE = "Neural Tube Defect";
        public static String CYSTIC_TITLE = "Cystic Fibrosis";
        public static String HEMOPHILIA_TITLE = "Hemophilia";
        public static String STRUCTURAL_TITLE = "Other Structural Birth Defect";
        public static String CHROMOSOME_TITLE = "Chromosome Abnormality";
        public static String HEMOGLOBIN_TITLE = "Hemoglobinopathy or Carrier";
        public static String INTELLECTUAL_TITLE = "Intellectual Disability/Autism";

        /**
         * This group is the set of titles `InfectionLayoutUtil.getModelForLayout` maps to fields
         * of `InfectionsHistoryModel.Infection`.
         */
        public static String TB_TITLE = "Live with someone with TB or Exposed to TB";
        public static String GENITAL_HERPE_TITLE = "Patient or Partner has History of Genital Herpes";
        public static String VIRAL_ILLNESS_TITLE = "Rash or Viral illness since Last Menstrual Period";
        public static String PRIOR_GBS_TITLE = "Prior GBS Infected child";
        public static String HIV_INFECTION_TITLE = "HIV Infection";
        public static String HEPATITIS_TITLE = "History of Hepatitis";
        public static String RECENT_TRAVEL_TITLE = "Recent Travel History or Partner Travel Outside of Country";
        public static String ZIKA_VIRUS_TITLE = "Recent Exposure to Zika Virus, Including by Partner, Assess at each prenatal visit. Check cdc.gov/zika for updates";
        public static String OTHERS_TITLE = "Other";

        public static String HEMATOLOGIC_TITLE = "Hematologic Disorder";
        public static String POLY_OVARY_TITLE = "Polycystic Ovary Syndrome";
        public static String INFERTILITY_TITLE = "Infertility";
        public static String GASTRO_DIS_TITLE = "Gastrointestinal Disorders";
        public static String IVF_TITLE = "Art (IVF Or FET)";
        public static String THYROID_TITLE = "Thyroid Dysfunction";
        public static String AUTOIMMUNE_TITLE = "Autoimmune Disorders";
        public static String DEEP_VAIN_TITLE = "Deep Vein Thrombosi";

        public static String NEUROLOGIC_TITLE = "Neurologic/Epilepsy";
        public static String ANEMIA_TITLE = "Anemia";
        public static String FOOD_ALLERGY_TITLE = "Allergies (Food, Seasonal, Environmental)";
        public static String DRUG_ALLERGY_TITLE = "Drug/Latex Allergies/Reaction";

        public static String CHLAMYDIA_TITLE = "Chlamydia";
        public static String GONORRHEA_TITLE = "Gonorrhea";
        public static String SYPHILIS_TITLE = "Syphilis";

        public static String DERMATOLOGIC_TITLE = "Dermatologic Disorders";
        public static String OPERATIONS_TITLE = "Operations";
        public static String DEPRESSION_TITLE = "Depression/Postpartum Depression";
        public static String PSYCHIATRIC_TITLE = "Psychiatric Illness";
        public static String TRAUMA_TITLE = "Trauma/Violence";

    }
}
