/*
 * Builds the genetic-screening risk factor rows on screen and keeps their edited state in a static
 * map keyed by row title. Callers first turn server data into a RiskFactorLayoutModel with
 * getModelForLayout, then pass it to setRiskFactorLayout. That method inflates a row into
 * ll_risk_factors, fills its title, three checkboxes and relationship spinner, and stores the
 * model. Checkbox and spinner listeners write straight back into that same model object, so
 * getRiskFactorModel later returns the user's current choices for a title. restView empties both
 * the container and the map, while onDestroyView drops the map entirely; the next
 * setRiskFactorLayout call then creates a new one.
 */
package fragments.AWV.Histories.OBGynHistory.Util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.models.GeneticScreeningHistoryModel;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.RelationShip;

import java.util.HashMap;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class RiskFactorLayoutUtil {

    // Models of the inflated risk factor rows, keyed by title
    private static HashMap<String, Object> mHolderMap;

    /**
     * Appends one row per call, so it is called once for each title to build the full list.
     * Nothing is removed first, so a second pass without restView adds the rows again. Returns
     * silently when the activity or the AQuery is null.
     */
    public static void setRiskFactorLayout(FragmentActivity activity, final AQuery aq, RiskFactorLayoutModel model) {
        if (activity == null || aq == null) {
            return;
        }

        // The map is created lazily here because onDestroyView sets it back to null.
        if (mHolderMap == null) {
            mHolderMap = new HashMap<>();
        }

        LinearLayout llRiskFactors = (LinearLayout) aq.id(R.id.ll_risk_factors).getView();
        // The row is inflated without a parent and is attached only by the addView call further
        // down.
        View view = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.genetic_risk_factor_layout, null, false);
        if (view != null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.model = model;
            viewHolder.titleTv = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.chkPatient = (CheckBox) view.findViewById(R.id.chk_patient);
            viewHolder.chkPartner = (CheckBox) view.findViewById(R.id.chk_partner);
            viewHolder.chkOther = (CheckBox) view.findViewById(R.id.chk_other);
            viewHolder.spRelationship = SpinnerUtil.getCustomSpinnerForDialog(activity, view, "Relationship", R.id.sp_relationship, true, null);
            // The spinner is filled before the model's flags are applied, so its default
            // relationship is already selected even while the spinner starts hidden.
            setRelationSpData(viewHolder.spRelationship, aq, viewHolder.model);

            if (model != null) {
                if (TextUtils.isTextValid(viewHolder.model.title)) {
                    viewHolder.titleTv.setText(viewHolder.model.title);
                }

                viewHolder.chkPatient.setChecked(viewHolder.model.isPatientChecked);
                viewHolder.chkPartner.setChecked(viewHolder.model.isPartnerChecked);
                viewHolder.chkOther.setChecked(viewHolder.model.isOtherChecked);
                // The spinner is hidden first and shown again only when Other is checked, so the
                // relationship choice appears just for the Other case.
                showHideView(viewHolder.spRelationship, false);
                if (viewHolder.model.isOtherChecked) {
                    showHideView(viewHolder.spRelationship, true);
                }
            }

            // Each checkbox gets its own listener instance, but all three share this holder and
            // its model.
            viewHolder.chkPatient.setOnClickListener(setCheckClickListener(aq, viewHolder));
            viewHolder.chkPartner.setOnClickListener(setCheckClickListener(aq, viewHolder));
            viewHolder.chkOther.setOnClickListener(setCheckClickListener(aq, viewHolder));

            llRiskFactors.addView(view);
            // Only the first model registered for a title is kept. A later row with the same title
            // still appears, but getRiskFactorModel keeps returning the earlier model.
            if (!mHolderMap.containsKey(viewHolder.model.title)) {
                mHolderMap.put(viewHolder.model.title, viewHolder.model);
            }
        }
    }

    /**
     * Builds a listener that finds which box fired by its view id and copies the new checked state
     * into the holder's model. The Other box also shows or hides the relationship spinner to match
     * its state.
     */
    private static View.OnClickListener setCheckClickListener(AQuery aq, ViewHolder viewHolder) {
        return view -> {
            CheckBox checkBox = (CheckBox) view;
            if (checkBox.getId() == R.id.chk_patient) {
                viewHolder.model.isPatientChecked = checkBox.isChecked();
            } else if (checkBox.getId() == R.id.chk_partner) {
                viewHolder.model.isPartnerChecked = checkBox.isChecked();
            } else if (checkBox.getId() == R.id.chk_other) {
                showHideView(viewHolder.spRelationship, checkBox.isChecked());
                viewHolder.model.isOtherChecked = checkBox.isChecked();
            }
        };
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden spinner takes no space in the row; a null
     * spinner is ignored.
     */
    private static void showHideView(MaterialSpinner materialSpinner, boolean isShow) {
        if (materialSpinner != null) {
            materialSpinner.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing unless the spinner, the AQuery and its context exist and the shared
     * relationship metadata is valid.
     */
    private static void setRelationSpData(MaterialSpinner mSpinner, AQuery aq, RiskFactorLayoutModel model) {
        if (mSpinner != null && aq != null && aq.getContext() != null) {
            if (CCMMetaModel.getInstance().isValidRelationshipData()) {
                SpinnerUtil.setSpinnerAdapter(aq.getContext(), mSpinner, SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.demographics.relationshipList),
                        spinnerItem -> {
                            RelationShip relationShip = (RelationShip) spinnerItem.dataItem;
                            if (relationShip != null) {
                                model.relationShip = relationShip;
                            }
                        });

                // Preselects the saved relationship, passing its toString text to the spinner as
                // the default.
                if (model != null && model.relationShip != null) {
                    SpinnerUtil.setSpinnerDefaultData(mSpinner, model.relationShip.toString());
                }
            }
        }
    }

    /**
     * Returns the live model that the row's listeners update, so its fields hold the user's latest
     * edits. Gives null for an invalid title, for an unknown title, or before any row has been
     * added.
     */
    public static RiskFactorLayoutModel getRiskFactorModel(String title) {
        if (!TextUtils.isTextValid(title)) {
            return null;
        }

        if (mHolderMap != null && mHolderMap.containsKey(title)) {
            return (RiskFactorLayoutModel) mHolderMap.get(title);
        }

        return null;
    }

    /**
     * Removes every row and empties the map but keeps the map object, so rows can be rebuilt
     * straight away.
     */
    public static void restView(AQuery aq) {

        if (aq == null) {
            return;
        }

        LinearLayout llRiskFactors = (LinearLayout) aq.id(R.id.ll_risk_factors).getView();
        llRiskFactors.removeAllViews();

        if (mHolderMap != null) {
            mHolderMap.clear();
        }
    }

    /**
     * Ties one inflated row's widgets to its model so the click listeners can reach both.
     */
    private static class ViewHolder {
        RiskFactorLayoutModel model;
        TextView titleTv;
        CheckBox chkPatient;
        CheckBox chkPartner;
        CheckBox chkOther;
        MaterialSpinner spRelationship;
    }

    /**
     * Editable state of one risk factor row; title also serves as the key in the static map.
     */
    public static class RiskFactorLayoutModel {
        public String title = "";
        public boolean isPatientChecked;
        public boolean isPartnerChecked;
        public boolean isOtherChecked;
        public RelationShip relationShip;

        /**
         * Returns a new model holding only the given title, with all flags false and no
         * relationship. The instance it is called on is not changed.
         */
        public RiskFactorLayoutModel setTitle(String title) {
            RiskFactorLayoutModel riskFactorLayoutModel = new RiskFactorLayoutModel();
            riskFactorLayoutModel.title = title;
            return riskFactorLayoutModel;
        }
    }

    /**
     * Maps one server record onto a row model by matching type, ignoring case, against each
     * FormsTitles constant. It then reads that factor's patient, partner and other flags plus its
     * relation id. For example, a type equal to CYSTIC_TITLE in any letter case reads the cystic
     * fields. A null record, or a type that matches none of the titles, yields a model with just
     * the title, all flags false and no relationship.
     */
    public static RiskFactorLayoutModel getModelForLayout(GeneticScreeningHistoryModel.GeneticScreening data, String type) {

        RiskFactorLayoutModel model = new RiskFactorLayoutModel();
        model.title = type;

        if (data != null) {

            if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.CONGENITAL_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.congenitalPatient);
                model.isPartnerChecked = getBolFromStr(data.congenitalPartner);
                model.isOtherChecked = getBolFromStr(data.congenitalOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.congenitalRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.NEURAL_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.neuralPatient);
                model.isPartnerChecked = getBolFromStr(data.neuralPartner);
                model.isOtherChecked = getBolFromStr(data.neuralOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.neuralRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.HEMOGLOBIN_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.hemoglobinPatient);
                model.isPartnerChecked = getBolFromStr(data.hemoglobinPartner);
                model.isOtherChecked = getBolFromStr(data.hemoglobinOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.hemoglobinRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.CYSTIC_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.cysticPatient);
                model.isPartnerChecked = getBolFromStr(data.cysticPartner);
                model.isOtherChecked = getBolFromStr(data.cysticOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.cysticRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.CHROMOSOME_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.chromosomePatient);
                model.isPartnerChecked = getBolFromStr(data.chromosomePartner);
                model.isOtherChecked = getBolFromStr(data.chromosomeOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.chromosomeRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.TAY_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.tayPatient);
                model.isPartnerChecked = getBolFromStr(data.tayPartner);
                model.isOtherChecked = getBolFromStr(data.tayOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.tayRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.HEMOPHILIA_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.hemophiliaPatient);
                model.isPartnerChecked = getBolFromStr(data.hemophiliaPartner);
                model.isOtherChecked = getBolFromStr(data.hemophiliaOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.hemophiliaRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.INTELLECTUAL_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.intellectualPatient);
                model.isPartnerChecked = getBolFromStr(data.intellectualPartner);
                model.isOtherChecked = getBolFromStr(data.intellectualOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.intellectualRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.RECURRENT_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.recurrentPatient);
                model.isPartnerChecked = getBolFromStr(data.recurrentPartner);
                model.isOtherChecked = getBolFromStr(data.recurrentOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.recurrentRelationId);
            } else if (TextUtils.areTwoStrEqIgnore(type, OBGynUtil.FormsTitles.STRUCTURAL_TITLE)) {
                model.isPatientChecked = getBolFromStr(data.structuralPatient);
                model.isPartnerChecked = getBolFromStr(data.structuralPartner);
                model.isOtherChecked = getBolFromStr(data.structuralOther);
                model.relationShip = CCMMetaModel.getInstance().getRelationShipById(data.structuralRelationId);
            }
        }

        return model;
    }

    /**
     * Delegates string-to-boolean conversion to TextUtils, so every flag field is read the same
     * way.
     */
    private static boolean getBolFromStr(String value) {
        return TextUtils.getBoolFromStr(value);
    }

    /**
     * Drops the map so the next setRiskFactorLayout starts with a new one; the rows themselves are
     * not touched here.
     */
    public static void onDestroyView() {
        if (mHolderMap != null) {
            mHolderMap = null;
        }
    }
}
