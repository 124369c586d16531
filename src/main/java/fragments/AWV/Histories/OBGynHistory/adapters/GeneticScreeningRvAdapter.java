/*
 * Shows saved genetic screening records in a RecyclerView list, one card per record. Binding turns
 * each record's ten risk factors into a line naming who is affected: patient, partner, other and
 * relationship. It turns six yes/no questions into a Yes or No answer with details, then shows
 * comments when present. Every text line is hidden before it is filled and shown again only when
 * there is something to display, so recycled cards never keep a previous record's text. Tapping a
 * card opens AddGeneticScreeningFragment for that record.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import activities.BaseActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.AWV.Histories.OBGynHistory.fragments.AddGeneticScreeningFragment;
import fragments.AWV.Histories.OBGynHistory.models.GeneticScreeningHistoryModel;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.RelationShip;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class GeneticScreeningRvAdapter extends RecyclerView.Adapter<GeneticScreeningRvAdapter.ViewHolder> {

    private FragmentActivity mActivity;
    /**
     * The caller's list is held directly, not copied, so changes to it appear once the adapter is
     * notified.
     */
    private ArrayList<GeneticScreeningHistoryModel.GeneticScreening> mDataList;

    public GeneticScreeningRvAdapter(FragmentActivity activity, ArrayList<GeneticScreeningHistoryModel.GeneticScreening> list) {
        mActivity = activity;
        mDataList = list;
    }

    @Override
    public GeneticScreeningRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(mActivity);
        // Inflated against the parent with attach set to false, so RecyclerView adds the view
        // itself while the parent's layout params still apply.
        View v = layoutInflater.inflate(R.layout.genetic_screening_rv_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GeneticScreeningRvAdapter.ViewHolder holder, int position) {
        GeneticScreeningHistoryModel.GeneticScreening model = mDataList.get(position);

        // Reset before binding because holders are reused; only a record with comments shows this
        // line again.
        ListItemUtil.goneViews(holder.tvComments);

        if (model != null) {
            // Each factor passes its own four fields. The headings come from the same FormsTitles
            // constants that RiskFactorLayoutUtil matches against.
            setRiskFactorsData(holder.tvCongenital, OBGynUtil.FormsTitles.CONGENITAL_TITLE, model.congenitalPatient, model.congenitalPartner, model.congenitalOther, model.congenitalRelationId);
            setRiskFactorsData(holder.tvNeural, OBGynUtil.FormsTitles.NEURAL_TITLE, model.neuralPatient, model.neuralPartner, model.neuralOther, model.neuralRelationId);
            setRiskFactorsData(holder.tvHemoglobin, OBGynUtil.FormsTitles.HEMOGLOBIN_TITLE, model.hemoglobinPatient, model.hemoglobinPartner, model.hemoglobinOther, model.hemoglobinRelationId);
            setRiskFactorsData(holder.tvCystic, OBGynUtil.FormsTitles.CYSTIC_TITLE, model.cysticPatient, model.cysticPartner, model.cysticOther, model.cysticRelationId);
            setRiskFactorsData(holder.tvChromosome, OBGynUtil.FormsTitles.CHROMOSOME_TITLE, model.chromosomePatient, model.chromosomePartner, model.chromosomeOther, model.chromosomeRelationId);
            setRiskFactorsData(holder.tvTay, OBGynUtil.FormsTitles.TAY_TITLE, model.tayPatient, model.tayPartner, model.tayOther, model.tayRelationId);
            setRiskFactorsData(holder.tvHemophilia, OBGynUtil.FormsTitles.HEMOPHILIA_TITLE, model.hemophiliaPatient, model.hemophiliaPartner, model.hemophiliaOther, model.hemophiliaRelationId);
            setRiskFactorsData(holder.tvIntellectual, OBGynUtil.FormsTitles.INTELLECTUAL_TITLE, model.intellectualPatient, model.intellectualPartner, model.intellectualOther, model.intellectualRelationId);
            setRiskFactorsData(holder.tvRecurrent, OBGynUtil.FormsTitles.RECURRENT_TITLE, model.recurrentPatient, model.recurrentPartner, model.recurrentOther, model.recurrentRelationId);
            setRiskFactorsData(holder.tvStructural, OBGynUtil.FormsTitles.STRUCTURAL_TITLE, model.structuralPatient, model.structuralPartner, model.structuralOther, model.structuralRelationId);

            setYesNoData(holder.tvPrescription, getString(R.string.prescription_medications), model.prescription, model.prescriptionDetails);
            setYesNoData(holder.tvMedication, getString(R.string.over_the_encounter_medicines), model.medication, model.medicationDetails);
            setYesNoData(holder.tvAlcohol, getString(R.string.alcohol), model.alcohol, model.alcoholDetails);
            setYesNoData(holder.tvDrugs, getString(R.string.illicit_drugs), model.drugs, model.drugsDetails);
            setYesNoData(holder.tvMaternalDiabetes, getString(R.string.maternal_diabetes), model.maternalDiabetes, model.maternalDiabetesDetails);
            setYesNoData(holder.tvUterine, getString(R.string.uterine_anomaly_des), model.uterine, model.uterineDetails);

            // The comments line uses a different formatting helper from the other lines, with a
            // label built from the literal Comments plus Constants.COLON.
            if (TextUtils.isValidValues(model.comments)) {
                holder.tvComments.setText(TextUtils.getDifferentDateFontText("Comments" + Constants.COLON + " ", model.comments));
                ListItemUtil.showViews(holder.tvComments);
            }

            // Opens the edit screen for this record, passing the record object itself to the new
            // fragment.
            holder.itemView.setOnClickListener(view -> BaseActivity.replaceFragmentByTag(mActivity, AddGeneticScreeningFragment.getInstance("", model)));
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Formats a server date for display, or gives an empty string when the text is missing.
     */
    private String getDate(String mDate) {
        return TextUtils.isTextValid(mDate) ? DateTimeUtil.getDisplayDateServerSS(mDate) : "";
    }

    /**
     * Joins the selected parties into one line; a flag counts only when it equals "1", ignoring
     * case. For example, isPatient "1", isPartner "0", isOther "1" and a relation id that resolves
     * give Patient, Other and that relationship's text, each joined by Constants.COMMA and a
     * space. The relationship is looked up whenever isOther holds a valid value, whether or not it
     * is "1". If nothing was selected, data stays empty and the line is hidden.
     */
    private void setRiskFactorsData(TextView tv, String heading, String isPatient, String isPartner, String isOther, String relationId) {
        String data = "";
        if (TextUtils.isValidValues(isPatient) && TextUtils.areTwoStrEqIgnore(isPatient, "1")) {
            data = "Patient";
        }

        // Partner is either appended after Patient or becomes the first entry when Patient was not
        // selected.
        if (TextUtils.isValidValues(isPartner)) {
            if (TextUtils.isValidValues(data)) {
                if (TextUtils.areTwoStrEqIgnore(isPartner, "1")) {
                    data = data + Constants.COMMA + " Partner";
                }
            } else {
                if (TextUtils.areTwoStrEqIgnore(isPartner, "1")) {
                    data = "Partner";
                }
            }
        }

        if (TextUtils.isValidValues(isOther)) {
            if (TextUtils.isValidValues(data)) {
                if (TextUtils.areTwoStrEqIgnore(isOther, "1")) {
                    data = data + Constants.COMMA + " Other";
                }
            } else {
                if (TextUtils.areTwoStrEqIgnore(isOther, "1")) {
                    data = "Other";
                }
            }

            if (TextUtils.isValidValues(relationId)) {
                RelationShip relationShip = CCMMetaModel.getInstance().getRelationShipById(relationId);
                if (relationShip != null) {
                    if (TextUtils.isValidValues(data)) {
                        data = data + Constants.COMMA + " " + relationShip.toString();
                    } else {
                        data = relationShip.toString();
                    }
                }
            }
        }

        setDifferentFontText(tv, heading, data);
    }

    /**
     * Shows "Yes" for "1" and "No" for any other valid value, and leaves the answer empty when
     * isYes is missing. Valid comments are then appended; for example, "1" with comments "daily"
     * gives "Yes" followed by Constants.COMMA, a space and "daily".
     */
    private void setYesNoData(TextView tv, String heading, String isYes, String comments) {
        String isYesBoolData = "";

        if (TextUtils.isValidValues(isYes)) {
            if (TextUtils.areTwoStrEqIgnore(isYes, "1")) {
                isYesBoolData = "Yes";
            } else {
                isYesBoolData = "No";
            }
        }

        if (TextUtils.isValidValues(comments)) {
            isYesBoolData = isYesBoolData + Constants.COMMA + " " + comments;
        }

        setDifferentFontText(tv, heading, isYesBoolData);
    }

    /**
     * Hides the view first, then fills and shows it only when the value text is valid, so an empty
     * value never leaves a bare heading. The heading and value are combined into HTML by
     * getDifferentColorTextColon and parsed with fromHtml.
     */
    private void setDifferentFontText(TextView tv, String mFirstText, String mSecondText) {
        ListItemUtil.goneViews(tv);
        if (tv != null && TextUtils.isValidValues(mSecondText)) {
            tv.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(mFirstText, mSecondText)));
            ListItemUtil.showViews(tv);
        }
    }

    /**
     * Resolves string resources through the activity held by the adapter.
     */
    private String getString(int resId) {
        return mActivity.getResources().getString(resId);
    }

    /**
     * Looks up every text view once when the card is inflated, so each later bind reuses the same
     * references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCongenital, tvNeural, tvHemoglobin, tvCystic, tvChromosome, tvTay, tvHemophilia, tvIntellectual, tvRecurrent, tvStructural;
        TextView tvPrescription, tvMedication, tvAlcohol, tvDrugs, tvMaternalDiabetes, tvUterine;
        TextView tvComments, tvUpdatedAt, tvUpdateBy;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCongenital = ListItemUtil.getTV(itemView, R.id.tv_congenital);
            tvNeural = ListItemUtil.getTV(itemView, R.id.tv_neural);
            tvHemoglobin = ListItemUtil.getTV(itemView, R.id.tv_hemoglobin);
            tvCystic = ListItemUtil.getTV(itemView, R.id.tv_cystic);
            tvChromosome = ListItemUtil.getTV(itemView, R.id.tv_chromosome);
            tvTay = ListItemUtil.getTV(itemView, R.id.tv_tay);
            tvHemophilia = ListItemUtil.getTV(itemView, R.id.tv_hemophilia);
            tvIntellectual = ListItemUtil.getTV(itemView, R.id.tv_intellectual);
            tvRecurrent = ListItemUtil.getTV(itemView, R.id.tv_recurrent);
            tvStructural = ListItemUtil.getTV(itemView, R.id.tv_structural);
            tvPrescription = ListItemUtil.getTV(itemView, R.id.tv_prescription);
            tvMedication = ListItemUtil.getTV(itemView, R.id.tv_medication);
            tvAlcohol = ListItemUtil.getTV(itemView, R.id.tv_alcohol);
            tvDrugs = ListItemUtil.getTV(itemView, R.id.tv_drugs);
            tvMaternalDiabetes = ListItemUtil.getTV(itemView, R.id.tv_maternal_diabetes);
            tvUterine = ListItemUtil.getTV(itemView, R.id.tv_uterine);
            tvComments = ListItemUtil.getTV(itemView, R.id.tv_comments);
            tvUpdatedAt = ListItemUtil.getTV(itemView, R.id.tv_updated_at);
            tvUpdateBy = ListItemUtil.getTV(itemView, R.id.tv_updated_by);
        }
    }
}
