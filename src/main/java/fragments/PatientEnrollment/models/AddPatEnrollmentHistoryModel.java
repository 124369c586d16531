/*
 * Collects the medical, family, hospitalization, surgical and social history of an enrollment in a
 * lazily created shared instance. The view lists hold the history fragment's checkbox data and row
 * view holders. The *ForPopulation lists and the social strings carry data loaded from a pending
 * registration. populateModelForPendingReg fills that data, and getViewForSocialType selects one
 * of the three social view lists by enum. onClearData drops the instance, so views and data
 * gathered before are gone for later getInstance calls.
 */
package fragments.PatientEnrollment.models;

import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.fragments.PatEnrollmentHistoryFragment;
import fragments.PatientEnrollment.fragments.PatEnrollmentHistoryFragment.FamilyCbData;
import fragments.PatientEnrollment.fragments.PatEnrollmentHistoryFragment.HospitalizationItemViewHolder;
import fragments.PatientEnrollment.fragments.PatEnrollmentHistoryFragment.MedicalCbData;
import fragments.PatientEnrollment.fragments.PatEnrollmentHistoryFragment.SocialHistoryItemViewHolder;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryFamilyHistory;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryHistory;
import fragments.PatientEnrollment.models.PatEnrListItemData.SummaryHospitalHistory;
import fragments.PatientEnrollment.utils.PatEnrSocialHistoryTypeEnum;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class AddPatEnrollmentHistoryModel implements ClearAllModelsListener {

    public ArrayList<MedicalCbData> medicalHistoryViews = new ArrayList<>();

    public ArrayList<FamilyCbData> familyHistoryViews = new ArrayList<>();

    public ArrayList<HospitalizationItemViewHolder> hospitalizationHistoryViews = new ArrayList<>();

    /**
     * One list per social history category; getViewForSocialType hands out these same lists, so
     * additions made through it are kept.
     */
    public ArrayList<SocialHistoryItemViewHolder> socialHistoryTobaccoViews = new ArrayList<>(), socialHistoryDrugsViews = new ArrayList<>(), socialHistoryAlcoholViews = new ArrayList<>();

    public String tobaccoFrequency, tobaccoStatus, tobaccoType;

    public String drugsFrequency, drugsStatus, drugsType;

    public String alcoholFrequency, alcoholStatus, alcoholType;

    public String surgicalHistory;

    public InsUtilModel.Data mSelectedRelationship;

    private static AddPatEnrollmentHistoryModel ourInstance;

    public static AddPatEnrollmentHistoryModel getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddPatEnrollmentHistoryModel();
        }
        return ourInstance;
    }

    @Override
    public boolean onClearData() {
        if (ourInstance != null) {
            ourInstance = null;
        }
        return true;
    }

    /**
     * The three history lists and the surgical text are assigned by reference even when null,
     * replacing earlier values. Each social group is copied only when present, so a missing
     * tobacco, drugs or alcohol block leaves the previous status, frequency and type in place. All
     * writes go to the shared instance, not the receiver.
     */
    public void populateModelForPendingReg(SummaryHistory data) {
        if (data == null) return;

        getInstance().medicalDataForPopulation = data.medicalHistory;
        getInstance().familyDataForPopulation = data.familyHistory;
        getInstance().hospitalDataForPopulation = data.hospitalizationHistory;
        getInstance().surgicalHistory = data.surgicalHistory;

        if (data.socialHistory != null) {

            if (data.socialHistory.tobacco != null) {
                getInstance().tobaccoStatus = data.socialHistory.tobacco.status;
                getInstance().tobaccoFrequency = data.socialHistory.tobacco.frequency;
                getInstance().tobaccoType = data.socialHistory.tobacco.type;
            }

            if (data.socialHistory.drugs != null) {
                getInstance().drugsStatus = data.socialHistory.drugs.status;
                getInstance().drugsFrequency = data.socialHistory.drugs.frequency;
                getInstance().drugsType = data.socialHistory.drugs.type;
            }

            if (data.socialHistory.alcohol != null) {
                getInstance().alcoholStatus = data.socialHistory.alcohol.status;
                getInstance().alcoholFrequency = data.socialHistory.alcohol.frequency;
                getInstance().alcoholType = data.socialHistory.alcohol.type;
            }
        }
    }

    /**
     * Any other constant falls to a fresh list that is not stored, so additions to it are not
     * kept; a null type throws NullPointerException from the switch.
     */
    public ArrayList<PatEnrollmentHistoryFragment.SocialHistoryItemViewHolder> getViewForSocialType(PatEnrSocialHistoryTypeEnum type) {
        switch (type) {
            case Tobacco:
                return getInstance().socialHistoryTobaccoViews;
            case Drugs:
                return getInstance().socialHistoryDrugsViews;
            case Alcohol:
                return getInstance().socialHistoryAlcoholViews;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Filled by populateModelForPendingReg and held here until read; null until then, or when the
     * summary lacks them.
     */
    public ArrayList<PatEnrollmentHistoryMetaModel.MedFamHistoryModel> medicalDataForPopulation;
    public ArrayList<SummaryFamilyHistory> familyDataForPopulation;
    public ArrayList<SummaryHospitalHistory> hospitalDataForPopulation;
}
