/*
 * Renders each past-medical history record as one list row, summarising many condition entries and
 * three substance-use entries in their own TextViews. onCreateViewHolder inflates the row layout,
 * and ViewHolder looks up every TextView once. onBindViewHolder then passes each view its title
 * and raw strings to setConditionData or setAddictionsData. Both builders assemble a labelled
 * value string and hand it to setDifferentFontText, which resets the view and shows it only when
 * the value passes its check. Tapping a row opens AddOBPastMedicalFragment with that row's record.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil.FormsTitles;
import fragments.AWV.Histories.OBGynHistory.fragments.AddOBPastMedicalFragment;
import fragments.AWV.Histories.OBGynHistory.models.OBPastMedicalHistoryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * RecyclerView adapter over a list of PastMedical records, with one row per list element and no
 * separate view types.
 */
public class OBPastMedicalRvAdapter extends RecyclerView.Adapter<OBPastMedicalRvAdapter.ViewHolder> {

    /**
     * Used for layout inflation, for string resources and as the host passed to
     * replaceFragmentByTag, so it must stay valid for as long as the adapter is in use.
     */
    private FragmentActivity mActivity;
    /**
     * Stored as passed, not copied. getItemCount and onBindViewHolder read it directly, so changes
     * the caller makes to this list are seen on the next bind.
     */
    private ArrayList<OBPastMedicalHistoryModel.PastMedical> mDataList;

    /**
     * Both arguments are kept as given, and nothing is read until the RecyclerView asks for rows.
     */
    public OBPastMedicalRvAdapter(FragmentActivity activity, ArrayList<OBPastMedicalHistoryModel.PastMedical> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    /**
     * Every row uses the same layout and viewType is ignored. Passing false for attachToRoot lets
     * RecyclerView attach the view itself while still applying the parent's layout params.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.ob_past_medical_rv_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Binds one record by sending each condition's and each substance's trio of fields to its
     * builder. It then sets a click listener that opens AddOBPastMedicalFragment with this record
     * through BaseActivity.replaceFragmentByTag. Each builder call resets its own view first, so a
     * recycled holder does not keep a line from the record it showed before.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Declared final so the click lambda can capture the record bound at this position.
        final OBPastMedicalHistoryModel.PastMedical data = mDataList.get(position);
        // A null element is skipped entirely: no text is set and no listener is attached in this
        // pass.
        if (data != null) {

            //region conditions data
            setConditionData(viewHolder.tvDrugAllergy, FormsTitles.DRUG_ALLERGY_TITLE,
                    data.drugAllergyPersonal, data.drugAllergyFamily, data.drugAllergyDetails);
            // Each call pairs one view with its FormsTitles heading and the record's personal,
            // family and details strings for the same condition. The order of the calls does not
            // matter, since each one writes only its own view.
            setConditionData(viewHolder.tvFoodAllergy, FormsTitles.FOOD_ALLERGY_TITLE,
                    data.foodAllergyPersonal, data.foodAllergyFamily, data.foodAllergyDetails);
            setConditionData(viewHolder.tvNeurologic, FormsTitles.NEUROLOGIC_TITLE,
                    data.neurologicPersonal, data.neurologicFamily, data.neurologicDetails);
            setConditionData(viewHolder.tvThyroid, FormsTitles.THYROID_TITLE,
                    data.thyroidPersonal, data.thyroidFamily, data.thyroidDetails);
            setConditionData(viewHolder.tvBreast, FormsTitles.BREAST_TITLE,
                    data.breastPersonal, data.breastFamily, data.breastDetails);

            setConditionData(viewHolder.tvPulmonary, FormsTitles.PULMONARY_TITLE,
                    data.pulmonaryPersonal, data.pulmonaryFamily, data.pulmonaryDetails);
            setConditionData(viewHolder.tvHeart, FormsTitles.HEART_TITLE,
                    data.heartPersonal, data.heartFamily, data.heartDetails);
            setConditionData(viewHolder.tvHypertension, FormsTitles.HYPERTENSION_TITLE,
                    data.hypertensionPersonal, data.hypertensionFamily, data.hypertensionDetails);
            setConditionData(viewHolder.tvCancer, FormsTitles.CANCER_TITLE,
                    data.cancerPersonal, data.cancerFamily, data.cancerDetails);

            setConditionData(viewHolder.tvHematologic, FormsTitles.HEMATOLOGIC_TITLE,
                    data.hematologicPersonal, data.hematologicFamily, data.hematologicDetails);
            setConditionData(viewHolder.tvAnemia, FormsTitles.ANEMIA_TITLE,
                    data.anemiaPersonal, data.anemiaFamily, data.anemiaDetails);
            setConditionData(viewHolder.tvGastroDis, FormsTitles.GASTRO_DIS_TITLE,
                    data.gastroDisPersonal, data.gastroDisFamily, data.gastroDisDetails);
            setConditionData(viewHolder.tvHepatitis, FormsTitles.HEPATITIS_TITLE,
                    data.hepatitisPersonal, data.hepatitisFamily, data.hepatitisDetails);
            setConditionData(viewHolder.tvKidney, FormsTitles.KIDNEY_TITLE,
                    data.kidneyPersonal, data.kidneyFamily, data.kidneyDetails);

            setConditionData(viewHolder.tvDeepVain, FormsTitles.DEEP_VAIN_TITLE,
                    data.deepVainPersonal, data.deepVainFamily, data.deepVainDetails);
            setConditionData(viewHolder.tvDiabetes, FormsTitles.DIABETES_TITLE,
                    data.diabetesPersonal, data.diabetesFamily, data.diabetesDetails);
            setConditionData(viewHolder.tvGestational, FormsTitles.GESTATIONAL_TITLE,
                    data.gestationalPersonal, data.gestationalFamily, data.gestationalDetails);
            setConditionData(viewHolder.tvAutoimmune, FormsTitles.AUTOIMMUNE_TITLE,
                    data.autoimmunePersonal, data.autoimmuneFamily, data.autoimmuneDetails);
            setConditionData(viewHolder.tvDermatologic, FormsTitles.DERMATOLOGIC_TITLE,
                    data.dermatologicPersonal, data.dermatologicFamily, data.dermatologicDetails);

            setConditionData(viewHolder.tvOperations, FormsTitles.OPERATIONS_TITLE,
                    data.operationsPersonal, data.operationsFamily, data.operationsDetails);
            setConditionData(viewHolder.tvGynSurgery, FormsTitles.GYN_SURGERY_TITLE,
                    data.gynSurgeryPersonal, data.gynSurgeryFamily, data.gynSurgeryDetails);
            setConditionData(viewHolder.tvAnesthetic, FormsTitles.ANESTHETIC_TITLE,
                    data.anestheticPersonal, data.anestheticFamily, data.anestheticDetails);
            setConditionData(viewHolder.tvBloodTrans, FormsTitles.BLOOD_TRANS_TITLE,
                    data.bloodTransPersonal, data.bloodTransFamily, data.bloodTransDetails);

            setConditionData(viewHolder.tvInfertility, FormsTitles.INFERTILITY_TITLE,
                    data.infertilityPersonal, data.infertilityFamily, data.infertilityDetails);
            setConditionData(viewHolder.tvIvf, FormsTitles.IVF_TITLE,
                    data.ivfPersonal, data.ivfFamily, data.ivfDetails);
            setConditionData(viewHolder.tvAbnormal, FormsTitles.ABNORMAL_PAP_TITLE,
                    data.abnormalPapPersonal, data.abnormalPapFamily, data.abnormalPapDetails);
            setConditionData(viewHolder.tvStis, FormsTitles.STIS_TITLE,
                    data.stisPersonal, data.stisFamily, data.stisDetails);

            setConditionData(viewHolder.tvPsychiatric, FormsTitles.PSYCHIATRIC_TITLE,
                    data.psychiatricPersonal, data.psychiatricFamily, data.psychiatricDetails);
            setConditionData(viewHolder.tvDepression, FormsTitles.DEPRESSION_TITLE,
                    data.depressionPersonal, data.depressionFamily, data.depressionDetails);
            setConditionData(viewHolder.tvTrauma, FormsTitles.TRAUMA_TITLE,
                    data.traumaPersonal, data.traumaFamily, data.traumaDetails);

            setConditionData(viewHolder.tvAnesComp, FormsTitles.ANES_COMP_TITLE,
                    data.anesCompPersonal, data.anesCompFamily, data.anesCompDetails);
            setConditionData(viewHolder.tvPolyOvary, FormsTitles.POLY_OVARY_TITLE,
                    data.polyOvaryPersonal, data.polyOvaryFamily, data.polyOvaryDetails);
            setConditionData(viewHolder.tvOther, FormsTitles.OTHERS_TITLE,
                    data.otherPersonal, data.otherFamily, data.otherDetails);
            //endregion

            //region addictions data
            setAddictionsData(viewHolder.tvTobacco, getString(R.string.tobacco_smoked_chewed_ends_vaped_amt_day),
                    data.tobaccoPrePregnancy, data.tobaccoPregnancy, data.tobaccoUsagePeriod);
            // Substance-use rows take their headings from string resources through getString
            // rather than from FormsTitles. They pass pre-pregnancy, pregnancy and usage-period
            // values instead of a personal/family/details trio.
            setAddictionsData(viewHolder.tvAlcohol, getString(R.string.alcohol_amt_wk),
                    data.alcoholPrePregnancy, data.alcoholPregnancy, data.alcoholUsagePeriod);
            setAddictionsData(viewHolder.tvDrugs, getString(R.string.drug_use_including_opioids_uses_wk),
                    data.drugsPrePregnancy, data.drugsPregnancy, data.drugsUsagePeriod);
            //endregion

            viewHolder.itemView.setOnClickListener(v ->
                    BaseActivity.replaceFragmentByTag(mActivity,
                            AddOBPastMedicalFragment.getInstance("", data)));

        }
    }

    /**
     * The row count follows the stored list, including any null elements, which onBindViewHolder
     * skips.
     */
    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Caches every TextView of the row so that binding does not search the view tree each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fields are grouped in the same sections as the binding calls, and each one matches one
         * condition trio.
         */
        TextView tvDrugAllergy, tvFoodAllergy, tvNeurologic, tvThyroid, tvBreast;
        TextView tvPulmonary, tvHeart, tvHypertension, tvCancer;
        TextView tvHematologic, tvAnemia, tvGastroDis, tvHepatitis, tvKidney;
        TextView tvDeepVain, tvDiabetes, tvGestational, tvAutoimmune, tvDermatologic;
        TextView tvOperations, tvGynSurgery, tvAnesthetic, tvBloodTrans;
        TextView tvInfertility, tvIvf, tvAbnormal, tvStis, tvPsychiatric, tvDepression, tvTrauma;
        TextView tvAnesComp, tvPolyOvary, tvOther;
        TextView tvTobacco, tvAlcohol, tvDrugs;
        TextView tvUpdatedAt;
        TextView tvUpdateBy;

        /**
         * Each field comes from ListItemUtil.getTV with the matching layout id. setConditionData
         * and setAddictionsData skip a view that is null here.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            tvDrugAllergy = ListItemUtil.getTV(itemView, R.id.tv_drug_allergy);
            tvFoodAllergy = ListItemUtil.getTV(itemView, R.id.tv_food_allergy);
            tvNeurologic = ListItemUtil.getTV(itemView, R.id.tv_neurologic);
            tvThyroid = ListItemUtil.getTV(itemView, R.id.tv_thyroid);
            tvBreast = ListItemUtil.getTV(itemView, R.id.tv_breast);
            tvPulmonary = ListItemUtil.getTV(itemView, R.id.tv_pulmonary);
            tvHeart = ListItemUtil.getTV(itemView, R.id.tv_heart);
            tvHypertension = ListItemUtil.getTV(itemView, R.id.tv_hypertension);
            tvCancer = ListItemUtil.getTV(itemView, R.id.tv_cancer);
            tvHematologic = ListItemUtil.getTV(itemView, R.id.tv_hematologic);
            tvAnemia = ListItemUtil.getTV(itemView, R.id.tv_anemia);
            tvGastroDis = ListItemUtil.getTV(itemView, R.id.tv_gastro_dis);
            tvHepatitis = ListItemUtil.getTV(itemView, R.id.tv_hepatitis);
            tvKidney = ListItemUtil.getTV(itemView, R.id.tv_kidney);
            tvDeepVain = ListItemUtil.getTV(itemView, R.id.tv_deep_vain);
            tvDiabetes = ListItemUtil.getTV(itemView, R.id.tv_diabetes);
            tvGestational = ListItemUtil.getTV(itemView, R.id.tv_gestational);
            tvAutoimmune = ListItemUtil.getTV(itemView, R.id.tv_autoimmune);
            tvDermatologic = ListItemUtil.getTV(itemView, R.id.tv_dermatologic);
            tvOperations = ListItemUtil.getTV(itemView, R.id.tv_operations);
            tvGynSurgery = ListItemUtil.getTV(itemView, R.id.tv_gyn_surgery);
            tvAnesthetic = ListItemUtil.getTV(itemView, R.id.tv_anesthetic);
            tvBloodTrans = ListItemUtil.getTV(itemView, R.id.tv_blood_trans);
            tvInfertility = ListItemUtil.getTV(itemView, R.id.tv_infertility);
            tvIvf = ListItemUtil.getTV(itemView, R.id.tv_ivf);
            tvAbnormal = ListItemUtil.getTV(itemView, R.id.tv_abnormal);
            tvStis = ListItemUtil.getTV(itemView, R.id.tv_stis);
            tvPsychiatric = ListItemUtil.getTV(itemView, R.id.tv_psychiatric);
            tvDepression = ListItemUtil.getTV(itemView, R.id.tv_depression);
            tvTrauma = ListItemUtil.getTV(itemView, R.id.tv_trauma);
            tvAnesComp = ListItemUtil.getTV(itemView, R.id.tv_anes_comp);
            tvPolyOvary = ListItemUtil.getTV(itemView, R.id.tv_poly_ovary);
            tvOther = ListItemUtil.getTV(itemView, R.id.tv_other);

            // Substance-use views, bound by setAddictionsData rather than setConditionData.
            tvTobacco = ListItemUtil.getTV(itemView, R.id.tv_tobacco);
            tvAlcohol = ListItemUtil.getTV(itemView, R.id.tv_alcohol);
            tvDrugs = ListItemUtil.getTV(itemView, R.id.tv_drugs);
            tvUpdatedAt = ListItemUtil.getTV(itemView, R.id.tv_updated_at);
            tvUpdateBy = ListItemUtil.getTV(itemView, R.id.tv_updated_by);

        }
    }

    //region set conditions data
    private void setConditionData(TextView tv, String title,
                                  String personal, String family, String details) {
        // Builds "Personal", "Family" and "Details" parts for one condition and passes the result,
        // with the title, to setDifferentFontText. A null view means nothing is built. For
        // example, with personal "1", family "2" and details "Asthma", val becomes "Personal" +
        // COLON + " Yes", then " Family" + COLON + " No", then " Details" + COLON + " Asthma",
        // joined in that order.
        if (tv != null) {
            // Starts empty so that each part is added only when its input passes the checks. The
            // personal part assigns rather than appends because it always comes first.
            String val = "";
            // A personal value of "0" is skipped, as is one that fails isTextValid. Any other
            // value is turned into Yes or No by getYesNoStrFromVal.
            if (TextUtils.isTextValid(personal) && !TextUtils.areTwoStrEqIgnore(personal, "0")) {
                val = "Personal" + Constants.COLON + " " + getYesNoStrFromVal(personal);
            }
            // Uses the same "0" filter as the personal part. The leading space separates it from a
            // preceding personal part.
            if (TextUtils.isTextValid(family) && !TextUtils.areTwoStrEqIgnore(family, "0")) {
                val += " Family" + Constants.COLON + " " + getYesNoStrFromVal(family);
            }
            // Details are shown verbatim with no "0" filter, so a details value of "0" still
            // appears.
            if (TextUtils.isTextValid(details)) {
                val += " Details" + Constants.COLON + " " + details;
            }
            // Called even when no part was appended, so the view is still reset and then shown or
            // left reset depending on val.
            setDifferentFontText(tv, title, val);
        }
    }
    //endregion

    //region set addictions data
    private void setAddictionsData(TextView tv, String title,
                                   String prePreg, String preg, String usagePeriod) {
        // Builds the substance-use summary the same way as setConditionData, but the values are
        // shown as entered, with no Yes/No mapping and no "0" filter. For example, with prePreg
        // "5", preg "0" and usagePeriod "3", the text reads "Pre-Pregnancy" + COLON + " 5", then "
        // Pregnancy" + COLON + " 0", then " Usage Period(Years)" + COLON + " 3".
        if (tv != null) {
            String val = "";
            if (TextUtils.isTextValid(prePreg)) {
                val = "Pre-Pregnancy" + Constants.COLON + " " + prePreg;
            }
            if (TextUtils.isTextValid(preg)) {
                val += " Pregnancy" + Constants.COLON + " " + preg;
            }
            if (TextUtils.isTextValid(usagePeriod)) {
                val += " Usage Period(Years)" + Constants.COLON + " " + usagePeriod;
            }
            // Same final step as in setConditionData, with the resource string as the left part of
            // the styled text.
            setDifferentFontText(tv, title, val);
        }
    }
    //endregion

    //region utils
    private void setDifferentFontText(TextView tv, String leftText, String rightText) {
        // The reset comes before the null and value checks. A recycled view that showed text for
        // an earlier record is therefore reset when this record has nothing to show.
        ListItemUtil.goneViews(tv);
        // rightText is the assembled value. When no part was appended it is still the empty
        // starting string, and isValidValues decides whether that counts.
        if (tv != null && TextUtils.isValidValues(rightText)) {
            // getDifferentColorTextColon joins the title and the value into a string that fromHtml
            // then parses, so the result is treated as HTML before it is set.
            tv.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(leftText, rightText)));
            ListItemUtil.showViews(tv);
        }
    }

    /**
     * Case-insensitive match: only "1" gives "Yes", and every other value, such as "2", gives
     * "No". setConditionData filters out "0" before calling this.
     */
    private String getYesNoStrFromVal(String val) {
        return (TextUtils.areTwoStrEqIgnore(val, "1")) ? "Yes" : "No";
    }

    /**
     * Reads from the activity's resources, so the labels follow the activity's current
     * configuration at bind time.
     */
    private String getString(int resId) {
        return mActivity.getResources().getString(resId);
    }

    //endregion
}
