/*
 * Builds one row per past-medical condition inside the ll_main_conditions container, and each row
 * shows a title, a personal and a family checkbox and a details input. getModelForLayout copies
 * one condition's three values out of an OBPastMedicalHistoryModel.PastMedical by matching the
 * title. setPastMedicalLayout inflates a row, fills it from that model and attaches listeners that
 * write checkbox and text edits straight back into the same model object. A static map from title
 * to row holder lets getMedicalModel hand back that live, edited model by title. resetView empties
 * the container and the map, and onDestroyView drops the map so the next setPastMedicalLayout call
 * creates a new one.
 */
package fragments.AWV.Histories.OBGynHistory.Util;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.models.OBPastMedicalHistoryModel;

import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class OBPastMedicalLayoutUtil {

    /**
     * Shared by every call and outlives any single screen, keyed by model title. Values are
     * ViewHolder instances stored as Object and cast back in getMedicalModel. It stays null until
     * the first setPastMedicalLayout call and is nulled again by onDestroyView.
     */
    private static HashMap<String, Object> mHolderMap = null;

    /**
     * Ties one inflated row's views to the model they edit; after registration only the model
     * field is read back.
     */
    private static class ViewHolder {
        CheckBox chkPersonal;
        CheckBox chkFamily;
        EditText edtDetail;
        TextView titleTv;
        PastMedicalLayoutModel model;
    }

    /**
     * Checkbox state is kept as strings rather than booleans: the click listeners write "1" for
     * checked and "" for unchecked, while initial values are copied unchanged from the history
     * model.
     */
    public static class PastMedicalLayoutModel {
        public String title;
        public String isPersonalChecked = "", isFamilyChecked = "", details;
    }

    /**
     * Returns silently without adding a row when either the activity or aQuery is null. Otherwise
     * it appends exactly one row per call, so calling it twice for the same title shows two rows.
     */
    public static void setPastMedicalLayout(final FragmentActivity mActiviy, AQuery aQuery, PastMedicalLayoutModel model) {
        if (mActiviy == null || aQuery == null)
            return;

        // Lazily recreated here because onDestroyView sets the map back to null.
        if (mHolderMap == null)
            mHolderMap = new HashMap<>();

        LinearLayout mLinearLayout = (LinearLayout) aQuery.id(R.id.ll_main_conditions).getView();
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(mActiviy);
        // Inflated with no parent and without attaching; the row only joins the container through
        // addView further down.
        View itemView = inflater.inflate(R.layout.ob_past_medical_view_layout, null, false);
        if (itemView == null)
            return;

        final ViewHolder mViewHolder = new ViewHolder();
        AQuery mAQuery1 = new AQuery(mActiviy, itemView);

        mViewHolder.model = model;
        mViewHolder.titleTv = itemView.findViewById(R.id.tv_title);
        mViewHolder.chkPersonal = itemView.findViewById(R.id.chk_personal);
        mViewHolder.chkFamily = itemView.findViewById(R.id.chk_family);
        mViewHolder.edtDetail = Util.getFloatingLabelInput(mAQuery1, "Details", R.id.edt_detail, 0, false);

        // With a null model the row keeps the layout's default texts and checkbox states, and it
        // is never put into the map.
        if (model != null) {
            mViewHolder.titleTv.setText(model.title);

            // A checkbox is only set when the stored string passes isValidValues; otherwise it
            // keeps the layout's default state.
            if (TextUtils.isValidValues(model.isPersonalChecked))
                mViewHolder.chkPersonal.setChecked(TextUtils.getBoolFromStr(model.isPersonalChecked));

            if (TextUtils.isValidValues(model.isFamilyChecked))
                mViewHolder.chkFamily.setChecked(TextUtils.getBoolFromStr(model.isFamilyChecked));

            // This fill runs before the text watcher below is attached, so the initial setText is
            // not echoed back through the watcher.
            mViewHolder.edtDetail.setText(model.details);
        }

        // Both checkboxes get listeners built around the same model, and each listener decides
        // which flag to update from the clicked view's id.
        mViewHolder.chkPersonal.setOnClickListener(setChkBoxClickListener(model));
        mViewHolder.chkFamily.setOnClickListener(setChkBoxClickListener(model));

        // Each text change overwrites model.details with the whole current text, so the model
        // always mirrors the input field.
        mViewHolder.edtDetail.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PastMedicalLayoutModel mModel = model;
                if (mModel != null) {
                    mModel.details = s.toString();
                }
            }
        });

        mLinearLayout.addView(itemView);

        // The first row registered for a title wins. A later row with the same title is still
        // shown, but getMedicalModel keeps returning the first row's model.
        if (model != null && !mHolderMap.containsKey(model.title))
            mHolderMap.put(model.title, mViewHolder);

    }

    /**
     * Turns a click into a string flag on the given model. For example, ticking the personal box
     * sets isPersonalChecked to "1", and unticking it sets it back to "". Ids other than the two
     * checkboxes leave the model untouched.
     */
    private static View.OnClickListener setChkBoxClickListener(PastMedicalLayoutModel model) {
        return view -> {
            CheckBox mCheckBox = (CheckBox) view;
            if (mCheckBox.getId() == R.id.chk_personal) {
                // Cleared first so that the unchecked state always ends as "" and never keeps an
                // earlier value.
                model.isPersonalChecked = "";
                if (mCheckBox.isChecked())
                    model.isPersonalChecked = "1";
            } else if (mCheckBox.getId() == R.id.chk_family) {
                model.isFamilyChecked = "";
                if (mCheckBox.isChecked())
                    model.isFamilyChecked = "1";
            }
        };
    }

    /**
     * Returns the same instance the row's listeners mutate, so it reflects the user's edits so
     * far. It returns null for a title that fails isTextValid, before any row has been built,
     * after onDestroyView, or when no row was registered under that title.
     */
    public static PastMedicalLayoutModel getMedicalModel(String titleName) {
        if (TextUtils.isTextValid(titleName) && mHolderMap != null && mHolderMap.containsKey(titleName)) {
            // The cast is valid because setPastMedicalLayout only ever stores ViewHolder values.
            ViewHolder mViewHolder = (ViewHolder) mHolderMap.get(titleName);
            return mViewHolder.model;
        }
        return null;
    }

    /**
     * Always returns a new model whose title is titleName. The three values are copied only when
     * the source model is non-null and the title matches one of the FormsTitles constants ignoring
     * case; otherwise the flags stay "" and details stays null. For example, a title equal to
     * THYROID_TITLE in any letter case copies thyroidPersonal, thyroidFamily and thyroidDetails.
     * The branches are tested in order, and the first match is the only one applied.
     */
    public static PastMedicalLayoutModel getModelForLayout(final OBPastMedicalHistoryModel.PastMedical model, String titleName) {
        PastMedicalLayoutModel myModel = new PastMedicalLayoutModel();

        myModel.title = titleName;
        if (model != null) {
            // Each branch pairs one form title with that condition's personal, family and details
            // fields. A new condition needs both a new title constant and a new branch here.
            if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.DRUG_ALLERGY_TITLE)) {
                myModel.isPersonalChecked = model.drugAllergyPersonal;
                myModel.isFamilyChecked = model.drugAllergyFamily;
                myModel.details = model.drugAllergyDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.FOOD_ALLERGY_TITLE)) {
                myModel.isPersonalChecked = model.foodAllergyPersonal;
                myModel.isFamilyChecked = model.foodAllergyFamily;
                myModel.details = model.foodAllergyDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.NEUROLOGIC_TITLE)) {
                myModel.isPersonalChecked = model.neurologicPersonal;
                myModel.isFamilyChecked = model.neurologicFamily;
                myModel.details = model.neurologicDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.THYROID_TITLE)) {
                myModel.isPersonalChecked = model.thyroidPersonal;
                myModel.isFamilyChecked = model.thyroidFamily;
                myModel.details = model.thyroidDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.BREAST_TITLE)) {
                myModel.isPersonalChecked = model.breastPersonal;
                myModel.isFamilyChecked = model.breastFamily;
                myModel.details = model.breastDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.PULMONARY_TITLE)) {
                myModel.isPersonalChecked = model.pulmonaryPersonal;
                myModel.isFamilyChecked = model.pulmonaryFamily;
                myModel.details = model.pulmonaryDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.HEART_TITLE)) {
                myModel.isPersonalChecked = model.heartPersonal;
                myModel.isFamilyChecked = model.heartFamily;
                myModel.details = model.heartDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.HYPERTENSION_TITLE)) {
                myModel.isPersonalChecked = model.hypertensionPersonal;
                myModel.isFamilyChecked = model.hypertensionFamily;
                myModel.details = model.hypertensionDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.CANCER_TITLE)) {
                myModel.isPersonalChecked = model.cancerPersonal;
                myModel.isFamilyChecked = model.cancerFamily;
                myModel.details = model.cancerDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.HEMATOLOGIC_TITLE)) {
                myModel.isPersonalChecked = model.hematologicPersonal;
                myModel.isFamilyChecked = model.hematologicFamily;
                myModel.details = model.hematologicDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.ANEMIA_TITLE)) {
                myModel.isPersonalChecked = model.anemiaPersonal;
                myModel.isFamilyChecked = model.anemiaFamily;
                myModel.details = model.anemiaDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.GASTRO_DIS_TITLE)) {
                myModel.isPersonalChecked = model.gastroDisPersonal;
                myModel.isFamilyChecked = model.gastroDisFamily;
                myModel.details = model.gastroDisDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.PAST_OB_HEPATITIS_TITLE)) {
                myModel.isPersonalChecked = model.hepatitisPersonal;
                myModel.isFamilyChecked = model.hepatitisFamily;
                myModel.details = model.hepatitisDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.KIDNEY_TITLE)) {
                myModel.isPersonalChecked = model.kidneyPersonal;
                myModel.isFamilyChecked = model.kidneyFamily;
                myModel.details = model.kidneyDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.DEEP_VAIN_TITLE)) {
                myModel.isPersonalChecked = model.deepVainPersonal;
                myModel.isFamilyChecked = model.deepVainFamily;
                myModel.details = model.deepVainDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.DIABETES_TITLE)) {
                myModel.isPersonalChecked = model.diabetesPersonal;
                myModel.isFamilyChecked = model.diabetesFamily;
                myModel.details = model.diabetesDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.GESTATIONAL_TITLE)) {
                myModel.isPersonalChecked = model.gestationalPersonal;
                myModel.isFamilyChecked = model.gestationalFamily;
                myModel.details = model.gestationalDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.AUTOIMMUNE_TITLE)) {
                myModel.isPersonalChecked = model.autoimmunePersonal;
                myModel.isFamilyChecked = model.autoimmuneFamily;
                myModel.details = model.autoimmuneDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.DERMATOLOGIC_TITLE)) {
                myModel.isPersonalChecked = model.dermatologicPersonal;
                myModel.isFamilyChecked = model.dermatologicFamily;
                myModel.details = model.dermatologicDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.OPERATIONS_TITLE)) {
                myModel.isPersonalChecked = model.operationsPersonal;
                myModel.isFamilyChecked = model.operationsFamily;
                myModel.details = model.operationsDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.GYN_SURGERY_TITLE)) {
                myModel.isPersonalChecked = model.gynSurgeryPersonal;
                myModel.isFamilyChecked = model.gynSurgeryFamily;
                myModel.details = model.gynSurgeryDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.ANESTHETIC_TITLE)) {
                myModel.isPersonalChecked = model.anestheticPersonal;
                myModel.isFamilyChecked = model.anestheticFamily;
                myModel.details = model.anestheticDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.BLOOD_TRANS_TITLE)) {
                myModel.isPersonalChecked = model.bloodTransPersonal;
                myModel.isFamilyChecked = model.bloodTransFamily;
                myModel.details = model.bloodTransDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.INFERTILITY_TITLE)) {
                myModel.isPersonalChecked = model.infertilityPersonal;
                myModel.isFamilyChecked = model.infertilityFamily;
                myModel.details = model.infertilityDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.IVF_TITLE)) {
                myModel.isPersonalChecked = model.ivfPersonal;
                myModel.isFamilyChecked = model.ivfFamily;
                myModel.details = model.ivfDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.ABNORMAL_PAP_TITLE)) {
                myModel.isPersonalChecked = model.abnormalPapPersonal;
                myModel.isFamilyChecked = model.abnormalPapFamily;
                myModel.details = model.abnormalPapDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.STIS_TITLE)) {
                myModel.isPersonalChecked = model.stisPersonal;
                myModel.isFamilyChecked = model.stisFamily;
                myModel.details = model.stisDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.PSYCHIATRIC_TITLE)) {
                myModel.isPersonalChecked = model.psychiatricPersonal;
                myModel.isFamilyChecked = model.psychiatricFamily;
                myModel.details = model.psychiatricDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.DEPRESSION_TITLE)) {
                myModel.isPersonalChecked = model.depressionPersonal;
                myModel.isFamilyChecked = model.depressionFamily;
                myModel.details = model.depressionDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.TRAUMA_TITLE)) {
                myModel.isPersonalChecked = model.traumaPersonal;
                myModel.isFamilyChecked = model.traumaFamily;
                myModel.details = model.traumaDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.ANES_COMP_TITLE)) {
                myModel.isPersonalChecked = model.anesCompPersonal;
                myModel.isFamilyChecked = model.anesCompFamily;
                myModel.details = model.anesCompDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.POLY_OVARY_TITLE)) {
                myModel.isPersonalChecked = model.polyOvaryPersonal;
                myModel.isFamilyChecked = model.polyOvaryFamily;
                myModel.details = model.polyOvaryDetails;
            } else if (TextUtils.areTwoStrEqIgnore(titleName, OBGynUtil.FormsTitles.OTHERS_TITLE)) {
                myModel.isPersonalChecked = model.otherPersonal;
                myModel.isFamilyChecked = model.otherFamily;
                myModel.details = model.otherDetails;
            }

        }

        return myModel;
    }

    /**
     * Removes every row from the container and forgets all holders, so getMedicalModel returns
     * null for every title until rows are built again. A null aQuery does nothing.
     */
    public static void resetView(AQuery aQuery) {
        if (aQuery != null) {
            LinearLayout mLinearLayout = (LinearLayout) aQuery.id(R.id.ll_main_conditions).getView();
            mLinearLayout.removeAllViews();

            // Cleared rather than nulled, so the next setPastMedicalLayout reuses the same map.
            if (mHolderMap != null)
                mHolderMap.clear();

        }
    }

    /**
     * Only drops the shared map; views already in the container are not touched. A later
     * setPastMedicalLayout call starts with an empty map.
     */
    public static void onDestroyView() {
        if (mHolderMap != null)
            mHolderMap = null;
    }

}
