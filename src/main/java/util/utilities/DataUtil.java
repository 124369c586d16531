/*
 * Resets in-memory app state by calling the clear method on feature singletons (each reached
 * through getInstance or a named accessor such as getActiveList), grouped into one helper per
 * feature. The helpers nest: clearAllData is the widest reset and starts with practices and
 * doctors before calling clearPatAllData, which runs clearPatientData, then clearSummaryData, then
 * clearAllSummaryData. clearLeftDrawerData is a narrower reset that also starts from
 * clearPatAllData. Because groups overlap, some models are cleared several times in one pass;
 * ProblemDataModel, for instance, is reached four times during clearAllData. Separate reflection
 * helpers look up, read and write public fields by name, logging failures instead of throwing
 * them.
 */
package util.utilities;

import communication.models.ChatMessageDeliveryInfoModel;
import communication.models.ChatUnreadCountModel;
import communication.models.MissingUserDataModel;
import communication.util.SnoozeSettingsUtil;
import communication.util.VezoDisclosureUtil;

import fragments.AWV.Histories.FamilyHistory.model.AddFamilyHistoryDataModel;
import fragments.AWV.Histories.FamilyHistory.model.FamilyHistoryModel;
import fragments.AWV.Histories.FamilyHistory.model.FamilySettingsModel;
import fragments.AWV.Histories.MedicalHistory.model.AddMedicalHDataModel;
import fragments.AWV.Histories.MedicalHistory.model.MedicalHistoryModel;
import fragments.AWV.Histories.MedicalHistory.model.MedicalSettingsModel;
import fragments.AWV.Histories.OBGynHistory.models.GeneticScreeningHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.GyencologicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.GynecologistModel;
import fragments.AWV.Histories.OBGynHistory.models.InfectionsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.MenstrualHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.OBPastMedicalHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.ObstetricalsHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.PastPregnancyHistoryModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistoryModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationSettingsModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalFormModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalHModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalSettingsModel;
import fragments.AWV.Histories.SocialHistory.model.AddSocialHistoryModel;
import fragments.AWV.Histories.SocialHistory.model.SocialHistoryModel;
import fragments.AWV.Histories.SocialHistory.model.SocialSettingsModel;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormListModel;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryListModel;
import fragments.AWV.PreventiveServicePlan.models.AWVPreventiveServicePlanModel;
import fragments.AWV.models.AWVDashboardDetailsModel;
import fragments.AWV.models.AWVEncounterModel;
import fragments.AWV.officeTests.models.AWVOfficeTestsModel;
import fragments.AWV.wizard.models.AWVReviewedModel;
import fragments.AWV.wizard.models.AWVStepperModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.Allergies.models.AllergyListingModel;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.CCM.EnrollmentWizard.models.EnrollmentDataModel;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.HealthConcerns.models.AddHealthConcernModel;
import fragments.CCM.HealthConcerns.models.ConcernDataModel;
import fragments.CCM.HealthConcerns.models.HealthConcernListModel;
import fragments.CCM.HealthConcerns.models.HealthSearchModel;
import fragments.CCM.HealthConcerns.models.HealthStatusListModel;
import fragments.CCM.Interventions.models.CCMEducationModel;
import fragments.CCM.Interventions.models.CCMOtherInterventionModel;
import fragments.CCM.Interventions.models.CCMRadiologyModel;
import fragments.CCM.Interventions.models.SearchEducationModel;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.PlanWizard.models.PlanWizardDataModel;
import fragments.CCM.PlanWizard.models.WizardMedicationModel;
import fragments.CCM.PlanWizard.summary.PlanSummaryModel;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.AppointmentModel;
import fragments.Calendar.models.PatientAppointmentModel;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.Calendar.oakmed.models.OakMedDataModel;
import fragments.Calendar.oakmed.models.OakMedDetailModel;
import fragments.Calendar.oakmed.models.OakMedPatAppointListModel;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Calendar.triage.models.AddTriageStatusModel;
import fragments.Calendar.triage.models.AppointmentInsuranceModel;
import fragments.Calendar.triage.models.SchedulerPrintModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Case.model.CaseListModel;
import fragments.Case.model.CaseSettingsModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverListModel;
import fragments.Demographic.Caregivers.models.PatCaregiversListModel;
import fragments.Demographic.Consent.models.ConsentModel;
import fragments.Demographic.models.DemographicModel;
import fragments.Demographic.models.insurances.InsCopayModel;
import fragments.Demographic.models.insurances.InsGenderModel;
import fragments.Demographic.models.insurances.InsMSPModel;
import fragments.Demographic.models.insurances.InsPlanModel;
import fragments.Demographic.models.insurances.InsRelationModel;
import fragments.Demographic.models.insurances.InsTitleModel;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.Demographic.models.insurances.InsuranceModel;
import fragments.Demographic.models.insurances.InsurancePriorityModel;
import fragments.DirectMessaging.Models.ComposeDataModel;
import fragments.DirectMessaging.Models.DMessageListModel;
import fragments.DirectMessaging.Models.DMessageSearchModel;
import fragments.ESuperBill.model.ClaimIncTypeModel;
import fragments.ESuperBill.model.CopayTypeModel;
import fragments.ESuperBill.model.ESuperBillChargesModel;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.model.ESuperLastBillModel;
import fragments.ESuperBill.model.PatientInsuranceModel;
import fragments.Fax.models.AddressBookModel;
import fragments.Fax.models.EFaxConsentModel;
import fragments.Fax.models.EFaxReceivedSearchModel;
import fragments.Fax.models.EFaxSentSearchModel;
import fragments.Fax.models.FaxAccountUsersModel;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxCounterModel;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatAttachReferralModel;
import fragments.Fax.models.ReceivedFaxModel;
import fragments.Fax.models.RespondedFaxesModel;
import fragments.Fax.models.SharedFaxModel;
import fragments.Fax.models.UpdateFaxModel;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.GlobalDevices.models.AddDevicesModel;
import fragments.GlobalDevices.models.GlobalDeviceListModel;
import fragments.GlobalDevices.models.ImplantDeviceListModel;
import fragments.GlobalDevices.models.PrvNoteDevicesListModel;
import fragments.Hospice.models.HospiceMetaModel;
import fragments.INTERACTIONS.model.OverriddenInteractionListModel;
import fragments.INTERACTIONS.model.OverriddenInteractionSearchModel;
import fragments.IVR.Model.IVRTaskListModel;
import fragments.IVR.Model.IVRTaskModel;
import fragments.Immunization.models.AdministerVaccineModel;
import fragments.Immunization.models.ContraindicationListModel;
import fragments.Immunization.models.ImmunizationChartsListModel;
import fragments.Immunization.models.ImmunizationListModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.models.RecordVaccineModel;
import fragments.Immunization.models.RefusedVaccineModel;
import fragments.Immunization.models.ScheduleVaccineModel;
import fragments.ImplantableDevices.model.ImplantableDeviceListModel;
import fragments.ImportData.models.DevicesDetailModel;
import fragments.ImportData.models.DevicesModel;
import fragments.ImportData.models.HospitalModel;
import fragments.Labs.LabsUtil;
import fragments.Miscellaneous.orphanlab.OrphanLabModel;
import fragments.NewNote.models.AssessmentModel;
import fragments.NewNote.models.NoteReviewModel;
import fragments.NewNote.models.ProcessNoteModel;
import fragments.NewNote.summaryNote.models.NoteListModel;
import fragments.PatientEnrollment.CovidConsents.models.CovidCheckedInPatientsListModel;
import fragments.PatientEnrollment.fragments.familyIncome.models.PatFamilyIncomeModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDocumentsModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentHistoryModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentInsuranceModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentProfileModel;
import fragments.PatientEnrollment.models.AddSelfEnrolledPatientCallBackModel;
import fragments.PatientEnrollment.models.PatEnrPendingRegistrationPaginationModel;
import fragments.PatientEnrollment.models.PatEnrRegistrationsListModel;
import fragments.PatientEnrollment.models.PatEnrRelationshipsModel;
import fragments.PatientEnrollment.models.PatEnrollmentConsentListModel;
import fragments.PatientEnrollment.models.PatEnrollmentHistoryMetaModel;
import fragments.PatientEnrollment.models.PatEnrollmentInsuranceListModel;
import fragments.PatientEnrollment.models.PendingPatientPseRequestModel;
import fragments.PatientEnrollment.models.PseEhrMetaListModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.models.PatMetaModel;
import fragments.Patients.models.PatPregModel;
import fragments.PatientsList.models.PatSearchCountModel;
import fragments.PatientsList.models.PatientListModel;
import fragments.Practices.models.PracticeListModel;
import fragments.Practices.models.PracticeSearchModel;
import fragments.PsychoSocial.PsychoSocialListModel;
import fragments.PsychoSocial.PsychoSocialViewModel;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.PrintReferralPdfModel;
import fragments.Referral.model.ReceiptConfirmationModel;
import fragments.Referral.model.ReferralCCResponseModel;
import fragments.Referral.model.ReferralListSearchModel;
import fragments.Referral.model.ReferralModel;
import fragments.Referral.model.ReferralReviewResponseModel;
import fragments.Referral.model.ReferralSettingsModel;
import fragments.Referral.model.ReferralsLocationModel;
import fragments.Referral.model.ReferralsZipFileUUIDModel;
import fragments.RemoteMonitoring.devices.model.LinkedDevicesModel;
import fragments.RemoteMonitoring.devices.model.RPMDeviceComments;
import fragments.RemoteMonitoring.devices.model.RPMUserDevices;
import fragments.Request.RequestPendingListModel;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamListModel;
import fragments.TCM.models.AddAdmissionInfoModel;
import fragments.TCM.models.DischargeInfoModel;
import fragments.TCM.models.TCMGeneralModel;
import fragments.TCM.models.TCMListModel;
import fragments.TCM.models.TCMSettingsModel;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.TandAGroupsListModel;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.models.TaskHistoryListModel;
import fragments.TaskAndAlert.models.TaskSearchModel;
import fragments.Vitals.models.VitalsListModel;
import fragments.Vitals.models.VitalsMetaModel;
import fragments.Vitals.models.VitalsRuleModel;
import fragments.dynamicForms.DynamicFormsUtil;
import fragments.dynamicForms.services.models.DynamicFormListModel;
import fragments.dynamicForms.services.models.TempDynamicFormListModel;
import fragments.dynamicScreening.DynamicScreeningFormsUtil;
import fragments.dynamicScreening.models.DynamicScreeningFormListModel;
import fragments.dynamicScreening.models.DynamicScreeningListModel;
import fragments.eRx.ImportMedicationFromDictation.models.ImportParsedMedicationModel;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationNotesListModel;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationOrderModel;
import fragments.eRx.models.AddPharmacyModel;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.DoseSpotRegisterModel;
import fragments.eRx.models.ERXCounterModel;
import fragments.eRx.models.ERXHistoryModel;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ERXPayerModel;
import fragments.eRx.models.ERXSearchModel;
import fragments.eRx.models.ErxFavouriteListModel;
import fragments.eRx.models.FavoritePharmacyModel;
import fragments.eRx.models.FormularyCoverageModel;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.PharmacySearchFieldsModel;
import fragments.eRx.models.RefillReqSearchModel;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.RxChReqListModel;
import fragments.eRx.models.RxChReqSearchModel;
import fragments.eRx.models.RxChResModel;
import fragments.eRx.models.RxCuiPrescriptionModel;
import fragments.eRx.models.SOSUrlModel;
import fragments.eRx.models.SearchPharmacyModel;
import fragments.eRx.models.SendPrescriptionModel;
import fragments.eRx.models.TransmissionErrorModel;
import fragments.encounter.models.AddEncounterResponseModel;
import fragments.encounter.models.CaseEncDataModel;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.EncountersListModel;
import fragments.encounter.models.EnmCodesModel;
import fragments.encounter.models.FollowUpEncModel;
import fragments.encounter.providerNote.histories.models.NoteHistoryModel;
import fragments.encounter.providerNote.models.EncClinicalModel;
import fragments.encounter.providerNote.models.EncSystemsDataModel;
import fragments.encounter.providerNote.models.ImportNoteSectionModel;
import fragments.encounter.providerNote.models.NoteSectionListModel;
import fragments.encounter.providerNote.models.NoteSettingsModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.PatientDataModel;
import fragments.encounter.providerNote.models.PendingNotesListModel;
import fragments.encounter.providerNote.models.ProviderNoteAddendumModel;
import fragments.encounter.providerNote.models.ProviderNoteSignModel;
import fragments.encounter.providerNote.smartPhrase.models.SmartPhraseModel;
import fragments.patAlerts.models.AddPatAlertModel;
import fragments.patAlerts.models.PatAddAlertTypeModel;
import fragments.patAlerts.models.PatAlertMetaModel;
import fragments.patAlerts.models.PatAlertModel;
import fragments.screening1.models.ScreeningDetailModel;
import fragments.screening1.models.ScreeningListModel;
import fragments.screening1.models.ScreeningViewModel;
import fragments.scribe.models.LinkEncToDiktoNotesModel;
import fragments.scribe.models.ScribeListModel;
import fragments.scribe.models.ScribeOfflineListModel;

import java.util.ArrayList;

import models.ActivityFeedModel;
import models.CCMBillPreProcessModel;
import models.CCMGoalsModel;
import models.CCMGuidelinesModel;
import models.CCMQuestionsModel;
import models.CareCoordinatorModel;
import models.CarePlanModel;
import models.CareTeamModel;
import models.DoctorModel;
import models.DocumentsListModel;
import models.FaxModel;
import models.Labs.LabCategoriesModel;
import models.Labs.LabsListModel;
import models.Labs.RecommendTestListModel;
import models.MyCareTeam;
import models.NewNote.NoteAllergiesModel;
import models.NewNote.NoteMedicationModel;
import models.NewNote.NoteTemplatesModel;
import models.NewNote.NoteVitalSignModel;
import models.NewNote.PastMedicationHistModel;
import models.NotificationBadge;
import models.NotificationModel;
import models.PatDemographicSummaryModel;
import models.PatientBillingSummaryModel;
import models.PatientEncounterModel;
import models.PatientModel;
import models.PatientPharmacyModel;
import models.PatientReviewDataModel;
import models.PatientSummaryModel;
import models.PatientVitalsModel;
import models.ProvidersModel;
import models.SettingsByKeyListModel;
import models.SystemSuggestedBarriersModel;
import models.inbox.InboxModel;

import garvavo.room.RoomDataModel;
import garvavo.room.RoomListModel;
import garvavo.room.models.AddSessionDataModel;
import garvavo.room.models.AddGarvavoSessionDataModel;
import garvavo.room.models.OldChatListModel;
import garvavo.room.models.PatientContactsModel;
import garvavo.room.models.ProviderListModel;
import garvavo.room.models.TeleMListModel;
import garvavo.room.models.TeleMWaitingListModel;
import garvavo.room.models.VisitNoteListModel;

import util.utilities.RefusalsUtil.models.RefusalsListModel;
import util.utilities.RefusalsUtil.models.RefusalsSettingsModel;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Has no fields of its own; all the state these methods reset lives in the singletons they call,
 * plus the ERXUtils.isPatPharmacyLoaded flag touched by clearErxData.
 */
public class DataUtil {
    /**
     * First patient-level pass: summary, encounter, appointment, billing, lab-category,
     * care-coordinator, fax, insurance, document and related models, plus several feature helpers.
     * clearPatAllData calls it after clearPatientData and before clearAllSummaryData, and it is
     * also public for callers that need only this layer.
     */
    public static void clearSummaryData() {
        //Patient model clearing
        PatientSummaryModel.getInstance().onClearData();
        // Encounter and appointment lists shown on the summary are dropped together with the
        // summary itself.
        PatientEncounterModel.getInstance().onClearData();
        PatientAppointmentModel.getInstance().onClearData();
        // Demographics, care team and notifications go through their own helpers, so calling those
        // helpers directly clears the same models as this pass does.
        clearDemographicsData();
        PatientBillingSummaryModel.getInstance().onClearData();
        LabCategoriesModel.getInstance().onClearData();
        CareCoordinatorModel.getInstance().onClearData();
        clearCareTeamData();
        clearNotificationData();
        // FaxModel is also cleared by clearFaxData and clearEfaxData, so a full reset reaches it
        // more than once.
        FaxModel.getInstance().onClearData();
        clearImmunizationModels();
        clearDynamicFormsData();
        clearPragnencyModel();
        InsuranceModel.getInstance().onClearData();
        DocumentsListModel.getInstance().onClearData();
        // DoseSpot registration state is held per patient summary here rather than in the eRx
        // group cleared by clearMedicationData.
        DoseSpotRegisterModel.getInstance().onClearData();
        RefusalsSettingsModel.getInstance().onClearData();
        VitalsRuleModel.getInstance().onClearData();
        ExistingCareGiverListModel.getInstance().onClearData();
    }

    /**
     * Clears pregnancy data together with the demographic summary and recommended-test list;
     * called from clearSummaryData and public for direct use.
     */
    public static void clearPragnencyModel() {
        PatPregModel.getInstance().onClearData();
        PatDemographicSummaryModel.getInstance().onClearData();
        RecommendTestListModel.getInstance().onClearData();
    }

    /**
     * Dynamic forms, dynamic screening and dynamic history each keep both a util singleton and
     * list models, and all of them are cleared here, including the temporary form list.
     */
    private static void clearDynamicFormsData() {
        DynamicFormsUtil.getInstance().onClearData();
        DynamicFormListModel.getInstance().onClearData();
        DynamicScreeningFormsUtil.getInstance().onClearData();
        DynamicScreeningListModel.getInstance().onClearData();
        DynamicHistoryListModel.getInstance().onClearData();
        DynamicHistoryFormListModel.getInstance().onClearData();
        DynamicScreeningFormListModel.getInstance().onClearData();

        TempDynamicFormListModel.getInstance().onClearData();

    }

    /**
     * Immunization settings, charts, lists and the record, administer, schedule and refusal form
     * models, plus contraindications.
     */
    private static void clearImmunizationModels() {
        ImmunizationSettingsModel.getInstance().onClearData();
        ImmunizationChartsListModel.getInstance().onClearData();
        ImmunizationListModel.getInstance().onClearData();
        RecordVaccineModel.getInstance().onClearData();
        AdministerVaccineModel.getInstance().onClearData();
        ScheduleVaccineModel.getInstance().onClearData();
        RefusedVaccineModel.getInstance().onClearData();
        RecordVaccineModel.getInstance().onClearData();
        ContraindicationListModel.getInstance().onClearData();
    }

    /**
     * Second patient-level pass covering clinical records: problems, encounters with provider
     * notes, alerts, cases, medications, histories, e-superbill, vitals, TCM, referrals, health
     * concerns, labs, radiology, devices and the AWV wizard. In clearPatAllData it runs last,
     * after clearSummaryData.
     */
    public static void clearAllSummaryData() {
        clearProblemsData();
        // clearEncounterData ends by calling clearProviderNoteData, so note sections, addenda and
        // sign state go with the encounter lists.
        clearEncounterData();
        clearPatientAlertData();
        clearCaseData();
        clearMedicationData();
        clearHistoriesData();
        clearESuperBillData();
        NoteListModel.getInstance().onClearData();
        clearVitalData();
        clearTCMData();
        clearReferralData();
        clearHealthConcernData();
        // Lab and radiology models are cleared through their own utils, which decide the set of
        // models themselves.
        LabsUtil.clearAllLabModels();
        RadiologyUtil.clearAllRadiologyModels();
        PatCaregiversListModel.getInstance().onClearData();
        EnmCodesModel.getInstance().onClearData();
        // clearInsuranceData clears PatientInsuranceModel and CopayTypeModel, which
        // clearESuperBillData has already cleared a few steps earlier.
        clearInsuranceData();
        clearDevicesData();
        // clearAWVWizardData also clears the dashboard and calls clearProblemsData again, after
        // clearProblemsData ran at the start of this method.
        clearAWVWizardData();

        CCMBillPreProcessModel.getInstance().onClearData();
        FollowUpEncModel.getInstance().onClearData();

        // System.gc is only a request to the runtime, which may ignore it; placing it last means
        // that any references dropped by all the clears above can be collected if it does run.
        System.gc();


    }

    /**
     * Patient alerts: the alert list, the add-alert type list and the add-alert form model.
     */
    private static void clearPatientAlertData() {
        PatAlertModel.getInstance().onClearData();
        PatAddAlertTypeModel.getInstance().onClearData();
        AddPatAlertModel.getInstance().onClearData();
    }
    /**
     * Clears only the pending PSE request model; clearPatientEnrollmentModels clears the same
     * model together with the rest of enrollment.
     */
    private static void clearPatEnrolData(){
        PendingPatientPseRequestModel.getInstance().onClearData();
    }
    /**
     * Reached from clearAllData only among the methods shown.
     */
    private static void clearSmartPhraseData() {
        SmartPhraseModel.getInstance().onClearData();
    }
    /**
     * Every referral model, from the add form and PDF print through receipt confirmation, CC and
     * review responses to settings, locations and zip-file UUIDs.
     */
    private static void clearReferralData() {

        AddReferralsModel.getInstance().onClearData();
        PrintReferralPdfModel.getInstance().onClearData();
        ReceiptConfirmationModel.getInstance().onClearData();
        ReferralCCResponseModel.getInstance().onClearData();
        ReferralListSearchModel.getInstance().onClearData();
        ReferralModel.getInstance().onClearData();
        ReferralReviewResponseModel.getInstance().onClearData();
        ReferralSettingsModel.getInstance().onClearData();
        ReferralsLocationModel.getInstance().onClearData();
        ReferralsZipFileUUIDModel.getInstance().onClearData();
    }





    /**
     * TCM settings, list, general data, discharge info and admission info; DischargeInfoModel
     * exposes onDataClear rather than onClearData.
     */
    private static void clearTCMData() {///////////////////////////////////////////////////////////////TCM
        TCMSettingsModel.getInstance().onClearData();
        TCMListModel.getInstance().onClearData();
        TCMGeneralModel.getInstance().onClearData();
        DischargeInfoModel.getInstance().onDataClear();
        AddAdmissionInfoModel.getInstance().onClearData();
    }


    /**
     * Patient vitals and the vitals list; the vitals rule model is cleared separately in
     * clearSummaryData.
     */
    private static void clearVitalData() {
        PatientVitalsModel.getInstance().onClearData();
        VitalsListModel.getInstance().onClearData();
    }

    private static void clearDemographicsData() {
        DemographicModel.getInstance().onClearData();
    }

    /**
     * Case list and case settings.
     */
    private static void clearCaseData() {
        CaseListModel.getInstance().onClearData();
        CaseSettingsModel.getInstance().onClearData();

    }

    /**
     * Family, medical, hospitalization, surgical and social histories, each with its add-form,
     * list and settings models, followed by the OB/Gyn group.
     */
    private static void clearHistoriesData() {
        AddFamilyHistoryDataModel.getInstance().onClearData();
        FamilyHistoryModel.getInstance().onClearData();
        FamilySettingsModel.getInstance().onClearData();
        AddMedicalHDataModel.getInstance().onClearData();
        MedicalHistoryModel.getInstance().onClearData();
        MedicalSettingsModel.getInstance().onClearData();
        HospitalizationHistoryModel.getInstance().onClearData();
        HospitalizationSettingsModel.getInstance().onClearData();
        AddSurgicalFormModel.getInstance().onClearData();
        AddSurgicalHModel.getInstance().onClearData();
        SurgicalHistoryModel.getInstance().onClearData();
        SurgicalSettingsModel.getInstance().onClearData();
        AddSocialHistoryModel.getInstance().onClearData();
        SocialHistoryModel.getInstance().onClearData();
        SocialSettingsModel.getInstance().onClearData();

        // OB/Gyn section: gynecological, gynecologist, menstrual, obstetric, past pregnancy,
        // genetic screening, infection and OB past medical histories plus their meta model.
        GyencologicalHistoryModel.getInstance().onClearData();
        GynecologistModel.getInstance().onClearData();
        MenstrualHistoryModel.getInstance().onClearData();
        OBGynHistoryMetaModel.getInstance().onClearData();
        OBGynHistoryModel.getInstance().onClearData();
        ObstetricalsHistoryModel.getInstance().onClearData();
        PastPregnancyHistoryModel.getInstance().onClearData();
        GeneticScreeningHistoryModel.getInstance().onClearData();
        InfectionsHistoryModel.getInstance().onClearData();
        OBPastMedicalHistoryModel.getInstance().onClearData();
    }

    /**
     * Description: This function is used to clear basic medication models in all summary, ERX case, etc
     */
    public static void clearMedicationData() {
        // Reached from clearAllSummaryData and clearProNoteAllData; clearErxData and
        // clearERXUIData clear an overlapping subset (history, formulary, refill requests, payer,
        // medication options) on their own.
        AddPharmacyModel.getInstance().onClearData();
        DispenseUnitModel.getInstance().onClearData();
        // ERXCounterModel is the same model cleared by clearERXBadgeData.
        ERXCounterModel.getInstance().onClearData();
        ERXHistoryModel.getInstance().onClearData();
        ERXMedDetailModel.getInstance().onClearData();
        ERXMedicationModel.getInstance().onClearData();
        ERXPayerModel.getInstance().onClearData();
        FavoritePharmacyModel.getInstance().onClearData();
        FormularyCoverageModel.getInstance().onClearData();
        MedicationOptionModel.getInstance().onClearData();
        MedicineStrengthModel.getInstance().onClearData();
        PharmacySearchFieldsModel.getInstance().onClearData();
        RefillRequestModel.getInstance().onClearData();
        RxCuiPrescriptionModel.getInstance().onClearData();
        SearchPharmacyModel.getInstance().onClearData();
        SOSUrlModel.getInstance().onClearData();
        TransmissionErrorModel.getInstance().onClearData();
        // Refusals list and the dictation-import medication notes are treated as medication data
        // and cleared with the eRx models.
        RefusalsListModel.getInstance().onClearData();

        ErxFavouriteListModel.getInstance().onClearData();
        SendPrescriptionModel.getInstance().onClearData();
        MedInteractionListModel.getInstance().onClearData();
        MedicationNotesListModel.getInstance().onClearData();
    }

    /**
     * Encounter list, search, settings, case-encounter data, attachment models, AWV stepper and
     * encounter data, and the add-encounter response.
     */
    private static void clearEncounterData() {////////////////////////////////////////////////////  ENCOUNTER
        EncountersListModel.getInstance().onClearData();
        EncounterListSearchModel.getInstance().onClearData();
        EncounterSettingsModel.getInstance().onClearData();
        CaseEncDataModel.getInstance().onClearData();
        // The attachment models expose a static clearModel instead of an instance reached through
        // getInstance.
        PatAttachEncModel.clearModel();
        PatAttachReferralModel.clearModel();
        AWVStepperModel.getInstance().onClearData();
        AWVEncounterModel.getInstance().onClearData();
        AddEncounterResponseModel.getInstance().onClearData();
        // Provider-note state belongs to an encounter, so it is dropped whenever the encounter
        // group is.
        clearProviderNoteData();
    }

    /**
     * Public so a note screen can reset note sections, settings, addendum, sign, parse and import
     * data without touching encounter lists; also called from clearEncounterData and
     * clearProNoteAllData.
     */
    public static void clearProviderNoteData() {////////////////////////////////////////////////// PROVIDER NOTE
        NoteSectionListModel.getInstance().onClearData();
        NoteSettingsModel.getInstance().onClearData();
        ProviderNoteAddendumModel.getInstance().onClearData();
        ProviderNoteSignModel.getInstance().onClearData();

        ParseDataListModel.getInstance().onClearData();
        NoteSectionListModel.getInstance().onClearData();
        ImportNoteSectionModel.getInstance().onClearData();
        EncSystemsDataModel.getInstance().onClearData();

        EncClinicalModel.getInstance().onClearData();
        // Dictation-import medication results and orders are cleared with the note they were
        // parsed into.
        ImportParsedMedicationModel.getInstance().onClearData();
        MedicationOrderModel.getInstance().onClearData();
        PatientDataModel.getInstance().onClearData();
        NoteHistoryModel.getInstance().onClearData();
    }

    /**
     * Pending notes list; reached from clearAllData.
     */
    private static void clearPendingNotes() {
        PendingNotesListModel.getInstance().onClearData();
    }

    /**
     * Task and alert form, list, settings, history, search and group models; reached from
     * clearAllData and clearLeftDrawerData.
     */
    private static void clearTaskAndAlertsData() {
        AddTaskDataModel.getInstance().onClearData();
        TaskAndAlertListModel.getInstance().onClearData();
        TaskAndAlertSettingModel.getInstance().onClearData();


        TaskHistoryListModel.getInstance().onClearData();
        TaskSearchModel.getInstance().onClearData();
        TandAGroupsListModel.getInstance().onClearData();
    }

    /**
     * Charges, last bill, bill data, settings, patient insurance and copay types;
     * ESuperBillDataModel uses onClear rather than onClearData.
     */
    public static void clearESuperBillData() {//////////////////////////////////////////////////   E - SUPER BILL
        ESuperBillChargesModel.getInstance().onClearData();
        ESuperLastBillModel.getInstance().onClearData();
        ESuperBillDataModel.getInstance().onClear();
        ESuperBillSettingModel.getInstance().onClearData();
        PatientInsuranceModel.getInstance().onClearData();
        CopayTypeModel.getInstance().onClearData();


    }

    /**
     * Clears only the e-superbill settings; clearAllData calls it right after clearESuperBillData,
     * which has already cleared the same model.
     */
    private static void clearEBillSettings() {
        ESuperBillSettingModel.getInstance().onClearData();
    }

    /**
     * Patient care team; clearUserCareTeamData covers the user's own team separately.
     */
    private static void clearCareTeamData() {
        CareTeamModel.getInstance().onClearData();
    }

    /**
     * The user's care team, together with PatientModel and practice locations; PatientModel is
     * also cleared by clearPatientData.
     */
    public static void clearUserCareTeamData() {
        MyCareTeam.getInstance().onClearData();
        PatientModel.getInstance().onClearData();
        PracticeLocationModel.getInstance().onClearData();
    }

    /**
     * Practice list and practice search, then doctors and providers through clearDoctorDataModel;
     * clearAllData calls this first.
     */
    public static void clearProviderPracticesData() {
        PracticeListModel.getInstance().onClearData();
        PracticeSearchModel.getInstance().onClearData();
        clearDoctorDataModel();
    }


    /**
     * First step of clearPatAllData: the current patient and the CCM plan wizard data (cleared
     * through onClear).
     */
    private static void clearPatientData() {
        PatientModel.getInstance().onClearData();
        PlanWizardDataModel.getInstance().onClear();
    }

    /**
     * Problems list; shared by the patient, CCM, enrollment-wizard, AWV and provider-note resets,
     * so it is cleared from several places in one full reset.
     */
    private static void clearProblemsData() {
        ProblemDataModel.getInstance().onClearData();
    }

    /**
     * Health concerns with their add form, list, search and status list; reached both from
     * clearAllSummaryData and directly from clearAllData.
     */
    private static void clearHealthConcernData() {
        ConcernDataModel.getInstance().onClearData();
        AddHealthConcernModel.getInstance().onClearData();
        HealthConcernListModel.getInstance().onClearData();
        HealthSearchModel.getInstance().onClearData();
        HealthStatusListModel.getInstance().onClearData();
    }

    private static void clearCovidConsentsPatData() {
        CovidCheckedInPatientsListModel.getInstance().onClearData();
    }

    /**
     * Overridden drug-interaction list and its search state.
     */
    private static void clearOverrInterData() {
        OverriddenInteractionListModel.getInstance().onClearData();
        OverriddenInteractionSearchModel.getInstance().onClearData();
    }

    /**
     * CCM state: problems, eRx medications, care plan and barriers, goals, guidelines, screenings,
     * psychosocial views, questions, enrollment and CCM meta, consent, summary, allergies, wizard
     * medications, pending and completed labs, interventions and encounters.
     */
    public static void clearCCMData() {
        clearProblemsData();
        ERXMedicationModel.getInstance().onClearData();
        CarePlanModel.getInstance().onClearData();

        CCMGoalsModel.getInstance().onClearData();
        CCMGuidelinesModel.getInstance().onClearData();

        ScreeningListModel.getInstance().onClearData();
        ScreeningViewModel.getInstance().onClearData();
        ScreeningDetailModel.getInstance().onClearData();

        PsychoSocialListModel.getInstance().onClearData();
        PsychoSocialViewModel.getInstance().onClearData();

        CCMQuestionsModel.getInstance().onClearData();
        EnrollmentMetaModel.getInstance().onClearData();
        CCMMetaModel.getInstance().onClearData();
        PlanConsentDataModel.getInstance().onClearData();
        PlanSummaryModel.getInstance().onClearData();
        AllergyListingModel.getInstance().onClearData();
        WizardMedicationModel.getInstance().onClearData();
        // CarePlanModel keeps a separate barriers singleton beside getInstance, so both are
        // cleared.
        CarePlanModel.getBarriersInstance().onClearData();
        SystemSuggestedBarriersModel.getInstance().onClearData();
        // LabsListModel keeps pending and completed results in two separate holders, each cleared
        // on its own.
        LabsListModel.getPendingInstance().onClearData();
        LabsListModel.getCompletedInstance().onClearData();
        CCMRadiologyModel.getInstance().onClearData();
        CCMEducationModel.getInstance().onClearData();
        SearchEducationModel.getInstance().onClearData();
        CCMOtherInterventionModel.getInstance().onClearData();
        // EncountersListModel is shared with the encounter group, so a CCM reset also empties the
        // encounter list.
        EncountersListModel.getInstance().onClearData();


    }

    /**
     * NotificationModel is reached through getallInstance, not getInstance.
     */
    public static void clearNotificationData() {
        NotificationModel.getallInstance().onClearData();
    }

    /**
     * Calendar appointments only; scheduler and triage models have their own helpers.
     */
    public static void clearCalenderData() {
        AppointmentModel.getInstance().onClearData();
    }

    /**
     * Appointment settings and triage data; TriageDataModel is also cleared by clearTriageData.
     */
    private static void clearAppointmentData() {
        AppointSettingModel.getInstance().onClearData();

        TriageDataModel.getInstance().onClearData();
    }

    /**
     * Widest reset: practice and doctor data first, then all patient data through clearPatAllData,
     * then user, CCM, notification, eRx, note, billing, fax, scheduler, chat, enrollment,
     * insurance-lookup, practice-settings and inbox models. Direct messages and the triage print,
     * insurance and status models are reached from clearLeftDrawerData rather than from this
     * method.
     */
    public static void clearAllData() {
        clearProviderPracticesData();
        clearPatAllData();
        clearUserCareTeamData();
        clearCCMData();
        clearNotificationData();
        clearNotificationBadgeData();
        clearERXBadgeData();
        clearUserACLData();
        clearNoteData();
        clearErxData();
        clearESuperBillData();
        clearEBillSettings();
        clearFaxData();
        clearEnrollWizardData();
        clearDashboardData();
        clearCalenderData();
        clearAppointmentData();
        clearPendingNotes();
        clearTaskAndAlertsData();
        clearPatientSearchData();
        clearHealthConcernData();
        clearOverrInterData();
        clearVezoData();
        clearChatData();
        clearPatientEnrollmentModels();
        clearInsuranceLookUpData();
        clearIvrData();
        clearCovidConsentsPatData();
        clearPracticeSettingsData();
        clearErxSearchData();
        clearSchedulerData();
        clearPatEnrolData();
        clearScribeData();
        clearSmartPhraseData();
        // The enrollment wizard models are cleared through PatientEnrollmentUtil, which decides
        // the set itself.
        PatientEnrollmentUtil.clearPatEnrWizardModels();
        PseEhrMetaListModel.getInstance().onClearData();

        // Claim-inclusion types and enrollment relationships are lookups not covered by any helper
        // group, so they are cleared inline.
        ClaimIncTypeModel.getInstance().onClearData();
        PatEnrRelationshipsModel.getInstance().onClearData();
        clearInboxData();
        // Patient alert meta is cleared last; clearPracticeLevelData clears it too.
        PatAlertMetaModel.getInstance().onClearData();
    }



    /**
     * Settings fetched by key for the practice.
     */
    private static void clearPracticeSettingsData() {
        SettingsByKeyListModel.getInstance().onClearData();
    }

    /**
     * ERXSearchModel exposes releaseData rather than onClearData.
     */
    private static void clearErxSearchData() {
        ERXSearchModel.getInstance().releaseData();
    }

    /**
     * Order matters for readers of the patient model: the patient itself goes first, then
     * summary-level models, then clinical records.
     */
    public static void clearPatAllData() {
        clearPatientData();
        clearSummaryData();
        clearAllSummaryData();
    }


    /**
     * IVR task list and task detail; reached from clearAllData and clearLeftDrawerData.
     */
    public static void clearIvrData() {/////////////////////////////////////////////////IVR
        IVRTaskListModel.getInstance().onClearData();
        IVRTaskModel.getInstance().onClearData();
    }

    /**
     * Insurance lookup lists: copay, gender, title, plan, MSP, relation, util and priority.
     */
    public static void clearInsuranceLookUpData() {
        InsCopayModel.getInstance().onClearData();
        InsGenderModel.getInstance().onClearData();
        InsTitleModel.getInstance().onClearData();
        InsPlanModel.getInstance().onClearData();
        InsMSPModel.getInstance().onClearData();
        InsRelationModel.getInstance().onClearData();
        InsUtilModel.getInstance().onClearData();
        InsurancePriorityModel.getInstance().onClearData();
    }

    /**
     * Enrollment form, history, document, insurance, profile and self-enrolled callback models,
     * plus consent, history meta, insurance list, registrations, pending-registration pagination
     * and pending PSE requests.
     */
    public static void clearPatientEnrollmentModels() {///////////////////////////////////////////////Patient Enrollment
        AddPatEnrollmentDataModel.getInstance().onClearData();
        AddPatEnrollmentHistoryModel.getInstance().onClearData();
        AddPatEnrollmentDocumentsModel.getInstance().onClearData();
        AddPatEnrollmentInsuranceModel.getInstance().onClearData();
        AddPatEnrollmentProfileModel.getInstance().onClearData();
        AddSelfEnrolledPatientCallBackModel.getInstance().onClearData();
        PatEnrollmentConsentListModel.getInstance().onClearData();
        PatEnrollmentHistoryMetaModel.getInstance().onClearData();
        PatEnrollmentInsuranceListModel.getInstance().onClearData();
        PatEnrRegistrationsListModel.getInstance().onClearData();
        PatEnrPendingRegistrationPaginationModel.getInstance().onClearData();
        PatEnrRegistrationsListModel.getInstance().onClearData();
        PendingPatientPseRequestModel.getInstance().onClearData();
    }

    /**
     * Chat snooze settings, unread counts, missing-user data and delivery info.
     */
    private static void clearChatData() {
        SnoozeSettingsUtil.getInstance().onClearData();
        ChatUnreadCountModel.getInstance().onClearData();
        MissingUserDataModel.getInstance().onClearData();
        ChatMessageDeliveryInfoModel.getInstance().onClearData();
    }

    /**
     * Video chat and room models: telemedicine lists, rooms, waiting list, providers, contacts,
     * old chats, session data, visit notes and the disclosure util.
     */
    public static void clearVezoData() {///////////////////////////////////////////////////////////////////////////////  VEZO CHAT
        TeleMListModel.getInstance().onClearData();
        RoomListModel.getInstance().onClearData();
        RoomDataModel.getInstance().onClearData();
        TeleMWaitingListModel.getInstance().onClearData();
        ProviderListModel.getInstance().onClearData();
        PatientContactsModel.getInstance().onClearData();
        OldChatListModel.getInstance().onClearData();
        AddSessionDataModel.getInstance().onClearData();
        VisitNoteListModel.getInstance().onClearData();
        AddGarvavoSessionDataModel.getInstance().onClearData();
        VezoDisclosureUtil.getInstance().onClearData();

    }


    /**
     * Patient search results.
     */
    private static void clearPatientSearchData() {
        PatientListModel.getInstance().onClearData();
    }

    /**
     * Doctor and provider lists; clearPracticeLevelData clears DoctorModel directly as well.
     */
    private static void clearDoctorDataModel() {
        DoctorModel.getInstance().onClearData();
        ProvidersModel.getInstance().onClearData();
    }

    private static void clearUserACLData() {
    }

    /**
     * AWV dashboard details; also called at the start of clearAWVWizardData.
     */
    public static void clearDashboardData() {
        AWVDashboardDetailsModel.getInstance().onClearData();
    }

    /**
     * Enrollment data, CCM questions and consent, then problems; CCMQuestionsModel is also cleared
     * in clearCCMData.
     */
    public static void clearEnrollWizardData() {
        EnrollmentDataModel.getInstance().onClearData();
        CCMQuestionsModel.getInstance().onClearData();
        ConsentModel.getInstance().onClearData();
        clearProblemsData();
    }

    /**
     * Notification badge counts.
     */
    private static void clearNotificationBadgeData() {
        NotificationBadge.getInstance().onClearData();
    }

    /**
     * Clears the same ERXCounterModel that clearMedicationData clears.
     */
    private static void clearERXBadgeData() {
        ERXCounterModel.getInstance().onClearData();
    }

    /**
     * Activity feed only; not called by the other methods shown.
     */
    public static void clearCareStreamData() {
        ActivityFeedModel.getInstance().onClearData();
    }

    /**
     * Imported devices, global and implant devices, provider-note devices, remote monitoring
     * devices and comments, linked devices, and also the CCM care team and hospice meta models.
     */
    public static void clearDevicesData() {
        DevicesModel.getInstance().onClearData();
        DevicesDetailModel.getInstance().onClearData();
        AddDevicesModel.getInstance().onClearData();

        // Global and implant device lists each keep active and inactive holders behind separate
        // accessors, and each holder is cleared on its own.
        GlobalDeviceListModel.getInactiveList().onClearData();
        GlobalDeviceListModel.getActiveList().onClearData();
        ImplantDeviceListModel.getInactiveList().onClearData();
        ImplantDeviceListModel.getActiveList().onClearData();
        ImplantableDeviceListModel.getActiveList().onClearData();

        PrvNoteDevicesListModel.getInstance().onClearData();
        RPMUserDevices.getInstance().onClearData();
        RPMDeviceComments.getInstance().onClearData();
        LinkedDevicesModel.getInstance().onClearData();
        CCMCareTeamDataModel.getInstance().onClearData();
        HospiceMetaModel.getInstance().onClearData();
    }

    /**
     * Imported hospital data.
     */
    public static void clearHospitalData() {
        HospitalModel.getInstance().onClearData();
    }

    /**
     * Device and hospital models together.
     */
    public static void clearMechoConnectData() {
        clearDevicesData();
        clearHospitalData();
    }

    /**
     * Note templates, note medications, allergies and vital signs, review data, assessments, past
     * medication history, note review and process-note state.
     */
    private static void clearNoteData() {
        NoteTemplatesModel.getInstance().onClearData();
        NoteMedicationModel.getInstance().onClearData();
        NoteAllergiesModel.getInstance().onClearData();
        NoteVitalSignModel.getInstance().onClearData();
        PatientReviewDataModel.getInstance().onClearData();
        AssessmentModel.getInstance().onClearData();
        PastMedicationHistModel.getInstance().onClearData();
        NoteReviewModel.getInstance().onClearData();
        ProcessNoteModel.getInstance().onClearData();

    }

    /**
     * All fax models, ending with clearEfaxData, which clears the search models and FaxModel again
     * and also drops the local fax settings instance.
     */
    public static void clearFaxData() {
        FaxModel.getInstance().onClearData();
        ReceivedFaxModel.getInstance().onClearData();
        AddressBookModel.getInstance().onClearData();
        FaxAccountsModel.getInstance().onClearData();
        DocumentCategoryModel.getInstance().onClearData();
        EFaxSentSearchModel.getInstance().onClearData();
        EFaxReceivedSearchModel.getInstance().onClearData();
        EFaxConsentModel.getInstance().onClearData();
        FaxAccountUsersModel.getInstance().onClearData();
        FaxCounterModel.getInstance().onClearData();
        FaxPreviewModel.getInstance().onClearData();
        RespondedFaxesModel.getInstance().onClearData();
        SharedFaxModel.getInstance().onClearData();
        UpdateFaxModel.getInstance().onClearData();
        clearEfaxData();
    }

    /**
     * Inbox model; last inbox-related step in clearAllData.
     */
    private static void clearInboxData() {
        InboxModel.getInstance().onClearData();
    }

    /**
     * Returns the first item whose public field {@code key} matches {@code val}, ignoring case.
     */
    public static Object getObjByKV(ArrayList<?> data, String key, String val) {

        // When either check fails, no element is inspected and the method goes straight to
        // returning null.
        if (TextUtils.isTextValid(val) && ListUtil.isValidList(data)) {
            for (Object d : data) {
                try {
                    // getField sees only public fields, inherited ones included; a missing or
                    // non-public field throws NoSuchFieldException and a null element throws
                    // NullPointerException, and both are caught below.
                    Object v = d.getClass().getField(key).get(d);
                    // An element whose field is null cannot match and is skipped.
                    if (v != null) {
                        // Compares through toString, so a numeric field works too: an element with
                        // public int id = 42 matches val "42", and public String id = "A12"
                        // matches "a12". The first match in list order is returned.
                        if (val.equalsIgnoreCase(v.toString()))
                            return d;

                    }
                } catch (Exception ex) {
                    // A failure on one element is logged and the loop moves on, so one malformed
                    // element does not stop the search.
                    Logger.logException(ex);
                }
            }
        }
        // Null means the checks failed, no element matched, or every element failed the reflective
        // lookup.
        return null;
    }


    /**
     * Shorthand for matching on a public field named id: with items whose id is "7" and "8", val
     * "8" returns the second item.
     */
    public static Object getObjById(ArrayList<?> data, String val) {
        return getObjByKV(data, "id", val);
    }

    /**
     * CCM guidelines only; clearCCMData clears the same model.
     */
    public static void clearCarePlanWizardData() {///////////////////////////////////////////////////////////////care plan guidelines
        CCMGuidelinesModel.getInstance().onClearData();
    }

    /**
     * Practice-scoped lookups: doctors, appointment settings, patient meta, enrollment history
     * meta, consent list, PSE EHR meta, practice settings, enrollment wizard models and alert
     * meta.
     */
    public static void clearPracticeLevelData() {
        DoctorModel.getInstance().onClearData();
        AppointSettingModel.getInstance().onClearData();
        PatMetaModel.getInstance().onClearData();
        PatEnrollmentHistoryMetaModel.getInstance().onClearData();
        PatEnrollmentConsentListModel.getInstance().onClearData();
        PseEhrMetaListModel.getInstance().onClearData();
        clearPracticeSettingsData();
        PatientEnrollmentUtil.clearPatEnrWizardModels();
        PseEhrMetaListModel.getInstance().onClearData();
        PatAlertMetaModel.getInstance().onClearData();
    }

    /**
     * Patient insurance and copay types; clearESuperBillData clears the same two models.
     */
    public static void clearInsuranceData() {
        PatientInsuranceModel.getInstance().onClearData();
        CopayTypeModel.getInstance().onClearData();
    }


    /**
     * Patient search count.
     */
    public static void clearPatCountData() {
        PatSearchCountModel.getInstance().onClearData();
    }

    /**
     * Problems, medications and provider note state together.
     */
    public static void clearProNoteAllData() {
        clearProblemsData();
        clearMedicationData();
        clearProviderNoteData();
    }

    private void clearPendingRequestData() {
        RequestPendingListModel.getInstance().onClearData();
    }

    private void clearOrphanLabData() {

        OrphanLabModel.getInstance().onClearData();

    }

    /**
     * eRx screen models: history, formulary, refill requests and change requests.
     * clearErxData calls this and then clears the patient's pharmacy, payer and medication options too.
     */
    public static void clearERXUIData() {
        ERXHistoryModel.getInstance().onClearData();
        FormularyCoverageModel.getInstance().onClearData();
        RefillRequestModel.getInstance().onClearData();
        RefillReqSearchModel.getInstance().onClearData();
        RxChReqListModel.getInstance().onClearData();
        RxChReqSearchModel.getInstance().onClearData();
        RxChResModel.getInstance().onClearData();

    }

    /**
     * Clears the eRx screen models first, then the patient-specific pharmacy, payer and
     * medication-option models.
     */
    public static void clearErxData() {
        clearERXUIData();
        // Kept while the patient's eRx screens come and go (the prescription form reads it); the Medications list loads it again.
        PatientPharmacyModel.getInstance().onClearData();
        // Reset together with the pharmacy model so the flag and the emptied model agree.
        ERXUtils.isPatPharmacyLoaded = false;
        ERXPayerModel.getInstance().onClearData();
        MedicationOptionModel.getInstance().onClearData();
    }

    /**
     * AWV wizard: dashboard, preventive service plan, vitals meta, office tests, reviewed state,
     * problems, selected history models, physical exam, summary and family income.
     */
    public static void clearAWVWizardData() {

        clearDashboardData();
        AWVPreventiveServicePlanModel.getInstance().onClearData();
        VitalsMetaModel.getInstance().onClearData();
        AWVOfficeTestsModel.getInstance().onClearData();
        AWVReviewedModel.getInstance().onClearData();
        clearProblemsData();
        // Only the family, surgical and hospitalization history models are cleared here; the rest
        // of the histories are cleared by clearHistoriesData.
        FamilyHistoryModel.getInstance().onClearData();
        SurgicalSettingsModel.getInstance().onClearData();
        SurgicalHistoryModel.getInstance().onClearData();
        HospitalizationSettingsModel.getInstance().onClearData();
        HospitalizationHistoryModel.getInstance().onClearData();
        PhysicalExamListModel.getInstance().onClearData();

        AWVSummaryModel.getInstance().onClearData();
        PatFamilyIncomeModel.getInstance().onClearData();

    }

    /**
     * Reads a public field by name and casts it to String; a non-String field throws
     * ClassCastException, which is caught.
     */
    public static String getStrValByKey(Object obj, String key) {
        try {
            // A null obj, a missing or non-public field, or a failed cast all end in the catch
            // block.
            String val = (String) obj.getClass().getField(key).get(obj);
            // The value is returned only when TextUtils.isValidValues accepts it; for example, a
            // field holding "Active" returns "Active".
            if (TextUtils.isValidValues(val)) return val;
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Empty string is the fallback for a rejected value and for any caught exception.
        return "";
    }

    /**
     * Writes a public field by name; failures are logged rather than thrown, so the caller gets no
     * signal that the write did not happen.
     */
    public static void setStrValByKey(Object obj, String key, String value) {
        try {
            // Field.set throws IllegalArgumentException when the field's type cannot take a
            // String, and NoSuchFieldException when the field is missing or not public; both are
            // caught below.
            obj.getClass().getField(key).set(obj, value);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Scheduler data, detail, patient appointment list and save models; the scheduler search is
     * reset through onResetSearch rather than cleared.
     */
    public static void clearSchedulerData() {
        OakMedDataModel.getInstance().onClearData();
        OakMedDetailModel.getInstance().onClearData();
        OakMedPatAppointListModel.getInstance().onClearData();
        OakMedSaveModel.getInstance().onClearData();
        SchSearchModel.getInstance().onResetSearch();
    }

    /**
     * Triage data, scheduler print, appointment insurance and triage status (cleared through
     * onClear); reached from clearLeftDrawerData.
     */
    private static void clearTriageData() {////////////////////////////////////////////////////////////////////////////////TRIAGE
        TriageDataModel.getInstance().onClearData();
        SchedulerPrintModel.getInstance().onClearData();
        AppointmentInsuranceModel.getInstance().onClearData();
        AddTriageStatusModel.getInstance().onClear();
    }

    /**
     * Sent and received fax searches and FaxModel; called at the end of clearFaxData and from
     * clearLeftDrawerData.
     */
    private static void clearEfaxData() {
        EFaxSentSearchModel.getInstance().onClearData();
        EFaxReceivedSearchModel.getInstance().onClearData();
        FaxModel.getInstance().onClearData();

        // FaxLocalSettingsModel is reset through clearInstance rather than onClearData.
        FaxLocalSettingsModel.getInstance().clearInstance();
    }

    /**
     * Direct message search, list and compose models; reached from clearLeftDrawerData.
     */
    private static void clearDMessageData() {
        DMessageSearchModel.getInstance().onClearData();
        DMessageListModel.getInstance().onClearData();
        ComposeDataModel.getInstance().onClearData();
    }

    /**
     * Scribe lists use getOnlineInstance for the online list and a separate offline-list
     * singleton, plus the encounter-to-notes link model.
     */
    private static void clearScribeData() {
        ScribeListModel.getOnlineInstance().onClearData();
        ScribeOfflineListModel.getInstance().onClearData();
        LinkEncToDiktoNotesModel.getInstance().onClearData();
    }

    /**
     * Resets patient data and the drawer features: triage, tasks, notifications, e-fax, IVR and
     * direct messages. The flag keeps scheduler state when the scheduler screen is still on the
     * back stack.
     */
    public static void clearLeftDrawerData(boolean isSchInStack) {
        clearPatAllData();
        // With isSchInStack true the scheduler models are kept, so the screen under the current
        // one still finds its data; with false they are cleared too.
        if (!isSchInStack) {
            clearSchedulerData();
        }
        clearTriageData();
        clearTaskAndAlertsData();////////////////////////Tasks
        clearNotificationData();
        clearEfaxData();/////////////////////////////////////////////////////////Fax
        clearIvrData();
        clearDMessageData();
    }




}
