/*
 * Reads the response data held by the ACLModel singleton, substitutes a fresh default object for
 * each absent section, then writes flags into each group object obtained from the GlobalACLModel
 * singleton and saves that model through DocToMeApplication.prefs. Most flags are copied one to
 * one, a few are merged with any(), and four drawer entries are fixed at 1. It must run after the
 * ACL response is set; with no data it writes and saves nothing.
 */
package fragments.ACL;

import activities.DocToMeApplication;

/**
 * Turns the practice permissions the server sent (ACLModel) into the flags the screens read
 * (GlobalACLModel), and stores them. A section the server left out stays denied.
 */
public class ACLDataUtil {
    /**
     * Created on first getInstance; the class has no instance fields, so one object serves every
     * caller.
     */
    private static ACLDataUtil sInstance;

    public static ACLDataUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ACLDataUtil();
        }
        return sInstance;
    }

    /**
     * Returns value unless it is null. Java evaluates the fallback before the call, so each or(x,
     * new ...) builds a default object even when x is present.
     */
    private static <T> T or(T value, T fallback) {
        return value != null ? value : fallback;
    }

    /**
     * Returns 1 if some flag is exactly 1, else 0: any(0, 1, 0, 0) is 1, any(0, 0) is 0, and any()
     * is 0. A value such as 2 counts as not granted.
     */
    private static int any(int... flags) {
        for (int flag : flags) {
            if (flag == 1) return 1;
        }
        return 0;
    }

    public void transformACLToGlobalModel() {
        // A missing response or missing data returns here, before any global field changes, so the
        // earlier flags and the stored copy stay as they were.
        ACLModel.PracticeACLData data = ACLModel.getInstance().response != null ? ACLModel.getInstance().response.data : null;
        if (data == null) return;
        GlobalACLModel global = GlobalACLModel.getInstance();
        // These two are copied as sent, with no fallback.
        global.setEmergencyAccess(data.emergencyAccess);
        global.setDemographicAccess(data.demographicAccess);

        // Each section gets a fallback before its fields are read, and parents come before
        // children: general must be non-null before general.appointmentACL is read.
        ACLModel.General general = or(data.general, new ACLModel.General());
        ACLModel.AppointmentACL appointment = or(general.appointmentACL, new ACLModel.AppointmentACL());
        ACLModel.ChatACL chat = or(general.chatACL, new ACLModel.ChatACL());
        ACLModel.DirectEmailACL directEmail = or(general.directEmailACL, new ACLModel.DirectEmailACL());
        ACLModel.FaxACL fax = or(general.faxACL, new ACLModel.FaxACL());
        ACLModel.NotificationsACL notifications = or(general.notificationsACL, new ACLModel.NotificationsACL());
        ACLModel.ErxACL erx = or(data.erx, new ACLModel.ErxACL());
        ACLModel.CarePlan carePlan = or(data.carePlan, new ACLModel.CarePlan());
        ACLModel.Clinical clinical = or(data.clinical, new ACLModel.Clinical());
        ACLModel.PatientProfile profile = or(data.patientProfile, new ACLModel.PatientProfile());
        ACLModel.Billing billing = or(data.billing, new ACLModel.Billing());
        ACLModel.CCMEncounter ccm = or(data.ccm, new ACLModel.CCMEncounter());
        // ccm and nonCCM share the CCMEncounter type; below, encounter is the nonCCM encounter and
        // ccmEncounter the ccm one.
        ACLModel.CCMEncounter nonCcm = or(data.nonCCM, new ACLModel.CCMEncounter());
        ACLModel.EncounterACL ccmEncounter = or(ccm.encounter, new ACLModel.EncounterACL());
        ACLModel.EncounterACL encounter = or(nonCcm.encounter, new ACLModel.EncounterACL());
        ACLModel.CCMBilling ccmBilling = or(ccm.billing, new ACLModel.CCMBilling());
        // Two levels of fallback: a missing rpm yields a new RPM whose rpmBilling is then
        // defaulted as well.
        ACLModel.RpmBilling rpmBilling = or(or(data.rpm, new ACLModel.RPM()).rpmBilling, new ACLModel.RpmBilling());
        // One default object per type, shared by every absent section of that type; this method
        // only reads from them.
        ACLModel.SharedActions none = new ACLModel.SharedActions();
        ACLModel.ViewACL noView = new ACLModel.ViewACL();
        ACLModel.ApprovalACL noApproval = new ACLModel.ApprovalACL();
        ACLModel.CareTeamACL noCareTeam = new ACLModel.CareTeamACL();
        ACLModel.RefillRequestACL refill = or(erx.refillRequests, new ACLModel.RefillRequestACL());
        ACLModel.TransmissionErrorsACL errors = or(erx.transmissionErrors, new ACLModel.TransmissionErrorsACL());
        ACLModel.RxChangeRequestACL rxChange = or(erx.rxChRequests, new ACLModel.RxChangeRequestACL());
        // The five eRx medication lists fall back to the shared none.
        ACLModel.SharedActions pending = or(erx.pendingMedications, none);
        ACLModel.SharedActions active = or(erx.activeMedications, none);
        ACLModel.SharedActions inactive = or(erx.inactiveMedications, none);
        ACLModel.SharedActions history = or(erx.medicationHistory, none);
        ACLModel.SharedActions pharmacy = or(erx.pharmacy, none);
        ACLModel.ApprovalACL careGiverApproval = or(carePlan.careGiverApproval, noApproval);
        ACLModel.ApprovalACL careTeamApproval = or(carePlan.careTeamApproval, noApproval);

        GlobalACLModel.DrawerMenuACL drawer = global.getDrawerMenu();
        // These four drawer entries are 1 whatever the server sent.
        drawer.home = 1;
        drawer.dashboard = 1;
        drawer.myPatient = 1;
        drawer.misc = 1;
        // Drawer visibility reuses the sections' own flags, so it always matches the matching
        // group below.
        drawer.appointments = appointment.viewCalendar;
        drawer.notifications = notifications.read;
        drawer.mechosChat = chat.view;
        drawer.directInbox = directEmail.viewInbox;
        drawer.myFax = fax.view;
        // Set when any of the four accept or reject flags is 1; e.g. only careTeamApproval.reject
        // = 1 still gives 1.
        drawer.pendingApprovals = any(careGiverApproval.accept, careGiverApproval.reject, careTeamApproval.accept, careTeamApproval.reject);
        // Set when refill requests or transmission errors may be viewed.
        drawer.refillsAndErrors = any(refill.view, errors.view);
        drawer.rpm = rpmBilling.dashboard;
        drawer.allowBackOfficeAppt = appointment.allowBackOfficeAppt;
        // Both use inline fallbacks, since these sections are read only here.
        drawer.chProviderEpcsAccess = or(erx.epcsLAC, new ACLModel.EpcsLogicalAccessControlACL()).chProvEpcsAccess;
        drawer.drFirstPresDashboardAccess = or(erx.drFirstPresDashboard, new ACLModel.DrFirstPresDashboardACL()).access;
        // Set after the other drawer flags in this block.
        drawer.isDataLoaded = 1;

        GlobalACLModel.PatientSummaryACL summary = global.getPatientSummary();
        // Set when either the nonCCM or the ccm encounter view is 1.
        summary.pastEncounters = any(encounter.view, ccmEncounter.view);
        summary.notifications = notifications.read;
        summary.appointments = appointment.view;
        // Reads the same view flag as demographics.demographicView below; summary.billing likewise
        // matches bill.claimView.
        summary.demographics = or(profile.demographics, none).view;
        summary.billing = or(billing.claims, none).view;
        summary.labTrends = or(clinical.labTrends, none).view;
        summary.careCoordinators = or(carePlan.careCoordinator, none).view;

        GlobalACLModel.AppointmentACL appointments = global.getAppointments();
        // Copied field by field; the same appointment section also fed the drawer.
        appointments.viewCalendar = appointment.viewCalendar;
        appointments.add = appointment.add;
        appointments.edit = appointment.edit;
        appointments.delete = appointment.delete;
        appointments.viewOthersAppointments = appointment.viewOthersAppointments;

        GlobalACLModel.DemographicsACL demographics = global.getDemographics();
        // Each profile section falls back to none, giving all five action flags the shared
        // default.
        ACLModel.SharedActions demographic = or(profile.demographics, none);
        ACLModel.SharedActions insurance = or(profile.insurances, none);
        ACLModel.SharedActions contact = or(profile.contacts, none);
        ACLModel.SharedActions consent = or(profile.consents, none);
        ACLModel.SharedActions caregiver = or(profile.careGivers, none);
        demographics.demographicView = demographic.view;
        demographics.demographicAdd = demographic.add;
        demographics.demographicEdit = demographic.edit;
        demographics.demographicDelete = demographic.delete;
        demographics.demographicSearch = demographic.search;
        demographics.demographicImport = demographic.importProfile;
        // SSN view comes from general.ssn, not from the profile.
        demographics.demographicViewSSN = or(general.ssn, new ACLModel.SSNACL()).view;
        demographics.insuranceView = insurance.view;
        demographics.insuranceAdd = insurance.add;
        demographics.insuranceEdit = insurance.edit;
        demographics.insuranceDelete = insurance.delete;
        demographics.insuranceSearch = insurance.search;
        demographics.contactView = contact.view;
        demographics.contactAdd = contact.add;
        demographics.contactEdit = contact.edit;
        demographics.contactDelete = contact.delete;
        demographics.contactSearch = contact.search;
        demographics.consentView = consent.view;
        demographics.consentAdd = consent.add;
        demographics.consentEdit = consent.edit;
        demographics.consentDelete = consent.delete;
        demographics.consentSearch = consent.search;
        demographics.caregiverView = caregiver.view;
        demographics.caregiverAdd = caregiver.add;
        demographics.caregiverEdit = caregiver.edit;
        demographics.caregiverDelete = caregiver.delete;
        demographics.caregiverSearch = caregiver.search;

        GlobalACLModel.ChatACL chatAcl = global.getChat();
        // Chat flags copied one to one; chatAcl.view equals drawer.mechosChat.
        chatAcl.view = chat.view;
        chatAcl.conversation = chat.conversation;
        chatAcl.singleCall = chat.singleCall;
        chatAcl.groupCall = chat.groupCall;
        chatAcl.createGroup = chat.createGroup;

        GlobalACLModel.DirectInboxACL directInbox = global.getDirectInbox();
        // Same source as drawer.directInbox.
        directInbox.view = directEmail.viewInbox;
        directInbox.newMessage = directEmail.newMessage;
        directInbox.saveAsDraft = directEmail.saveAsDraft;

        GlobalACLModel.FaxACL faxAcl = global.getFax();
        // Fax flags copied one to one; faxAcl.view equals drawer.myFax.
        faxAcl.view = fax.view;
        faxAcl.send = fax.send;
        faxAcl.receive = fax.receive;
        faxAcl.saveAsDocument = fax.saveAsDocument;
        faxAcl.ocr = fax.ocr;

        GlobalACLModel.ERXMedicationACL erxAcl = global.getErx();
        // A missing erx.erx gives the shared noView.
        erxAcl.erxView = or(erx.erx, noView).view;
        erxAcl.refillView = refill.view;
        erxAcl.refillAccept = refill.accept;
        erxAcl.refillDeny = refill.deny;
        erxAcl.refillAcceptNewPatient = refill.acceptNewPatient;
        // refillChangePatient is filled from changeRefill.
        erxAcl.refillChangePatient = refill.changeRefill;
        erxAcl.rxChReqView = rxChange.view;
        erxAcl.rxChReqApprove = rxChange.approve;
        erxAcl.rxChReqApproveWithChange = rxChange.approveWithChange;
        erxAcl.rxChReqDeny = rxChange.deny;
        // Each response section has its own fallback since only its view flag is read.
        erxAcl.rxChResView = or(erx.rxChResponses, new ACLModel.RxChangeResponseACL()).view;
        erxAcl.rxCanResView = or(erx.rxCancelResponses, new ACLModel.RxCancelResponseACL()).view;
        erxAcl.rxFillResView = or(erx.rxFillResponses, new ACLModel.RxFillResponseACL()).view;
        erxAcl.errorView = errors.view;
        erxAcl.errorPrint = errors.print;
        erxAcl.errorIgnore = errors.ignore;
        erxAcl.pendingView = pending.view;
        erxAcl.pendingAdd = pending.add;
        erxAcl.pendingEdit = pending.edit;
        erxAcl.pendingDelete = pending.delete;
        erxAcl.pendingApprove = pending.approve;
        erxAcl.pendingPrint = pending.print;
        // Set when either pending or active medications grant it.
        erxAcl.erxDoseSpot = any(pending.erxDoseSpot, active.erxDoseSpot);
        erxAcl.activeView = active.view;
        erxAcl.activeAdd = active.add;
        erxAcl.activeEdit = active.edit;
        erxAcl.activeDelete = active.delete;
        erxAcl.activeReOrder = active.reorder;
        erxAcl.inActiveView = inactive.view;
        erxAcl.inActiveActivate = inactive.activate;
        erxAcl.inActiveReOrder = inactive.reorder;
        erxAcl.medHistoryView = history.view;
        erxAcl.medHistoryAdd = history.add;
        erxAcl.pharmacyView = pharmacy.view;
        erxAcl.pharmacyAdd = pharmacy.add;
        erxAcl.pharmacyDelete = pharmacy.delete;
        erxAcl.pharmacySearch = pharmacy.search;
        // Both fall back to the shared noView; this is erx.drugInteractions, separate from
        // clinical.drugInteractions below.
        erxAcl.interactionView = or(erx.drugInteractions, noView).view;
        erxAcl.coverageDetailView = or(erx.coverageDetails, noView).view;

        GlobalACLModel.CarePlanACL plan = global.getCarePlan();
        // Care plan sections fall back to none, except careTeam, which falls back to noCareTeam.
        ACLModel.SharedActions conditions = or(carePlan.healthConditions, none);
        ACLModel.SharedActions goals = or(carePlan.goals, none);
        ACLModel.SharedActions guidelines = or(carePlan.guidelines, none);
        ACLModel.SharedActions trackers = or(carePlan.trackers, none);
        ACLModel.SharedActions events = or(carePlan.events, none);
        ACLModel.SharedActions screening = or(carePlan.screening, none);
        ACLModel.SharedActions psychoSocial = or(carePlan.phychoSocial, none);
        ACLModel.CareTeamACL careTeam = or(carePlan.careTeam, noCareTeam);
        ACLModel.SharedActions coordinator = or(carePlan.careCoordinator, none);
        ACLModel.SharedActions careGiver = or(carePlan.careGiver, none);
        ACLModel.SharedActions barriers = or(carePlan.barriers, none);
        plan.healthConditionView = conditions.view;
        plan.healthConditionAdd = conditions.add;
        plan.healthConditionEdit = conditions.edit;
        plan.healthConditionDelete = conditions.delete;
        plan.healthConditionSearch = conditions.search;
        plan.goalView = goals.view;
        plan.goalAdd = goals.add;
        plan.goalEdit = goals.edit;
        plan.goalDelete = goals.delete;
        plan.guidelineView = guidelines.view;
        plan.guidelineAdd = guidelines.add;
        plan.guidelineEdit = guidelines.edit;
        plan.guidelineDelete = guidelines.delete;
        plan.trackerView = trackers.view;
        plan.trackerAdd = trackers.add;
        plan.trackerEdit = trackers.edit;
        plan.trackerDelete = trackers.delete;
        plan.eventView = events.view;
        plan.eventAdd = events.add;
        plan.eventEdit = events.edit;
        plan.eventDelete = events.delete;
        plan.screeningView = screening.view;
        plan.screeningAdd = screening.add;
        plan.screeningEdit = screening.edit;
        plan.screeningDelete = screening.delete;
        plan.phychoSocialView = psychoSocial.view;
        plan.phychoSocialAdd = psychoSocial.add;
        plan.phychoSocialEdit = psychoSocial.edit;
        plan.phychoSocialDelete = psychoSocial.delete;
        plan.careTeamView = careTeam.view;
        plan.careTeamAdd = careTeam.add;
        // careTeamEdit comes from modifyRole.
        plan.careTeamEdit = careTeam.modifyRole;
        plan.careTeamDelete = careTeam.delete;
        plan.careTeamMarkUnmarkAttending = careTeam.markUnmarkAttending;
        plan.coordinatorView = coordinator.view;
        plan.coordinatorAdd = coordinator.add;
        plan.coordinatorEdit = coordinator.edit;
        plan.coordinatorDelete = coordinator.delete;
        plan.coordinatorSearch = coordinator.search;
        // Only view, approve and delete are copied for the caregiver section.
        plan.careGiverView = careGiver.view;
        plan.careGiverApprove = careGiver.approve;
        plan.careGiverDelete = careGiver.delete;
        // Inline fallback to the shared noView.
        plan.careStreamView = or(carePlan.careStream, noView).view;
        // These four approval flags also feed drawer.pendingApprovals.
        plan.careTeamApprovalAccept = careTeamApproval.accept;
        plan.careTeamApprovalReject = careTeamApproval.reject;
        plan.careGiverApprovalAccept = careGiverApproval.accept;
        plan.careGiverApprovalReject = careGiverApproval.reject;
        plan.barriersView = barriers.view;
        plan.barriersAdd = barriers.add;
        plan.barriersEdit = barriers.edit;
        plan.barriersDelete = barriers.delete;

        GlobalACLModel.BillingACL bill = global.getBilling();
        // claims is the same section that fed summary.billing.
        ACLModel.SharedActions claims = or(billing.claims, none);
        ACLModel.SharedActions copays = or(billing.copays, none);
        ACLModel.ESuperBillingACL eBills = or(billing.eBills, new ACLModel.ESuperBillingACL());
        bill.claimView = claims.view;
        bill.claimAdd = claims.add;
        bill.claimEdit = claims.edit;
        bill.claimDelete = claims.delete;
        bill.claimGenerateX12 = claims.generateX12;
        // The bills flags copy the claim flags from the same source fields.
        bill.billsView = claims.view;
        bill.billsAdd = claims.add;
        bill.billsEdit = claims.edit;
        bill.billsDelete = claims.delete;
        bill.copayView = copays.view;
        bill.copayAdd = copays.add;
        bill.copayEdit = copays.edit;
        bill.copayDelete = copays.delete;
        // eBills has its own fallback type, so its sign, charge and hide-fee flags can be read.
        bill.eBillView = eBills.view;
        bill.eBillAdd = eBills.add;
        bill.eBillEdit = eBills.edit;
        bill.eBillDelete = eBills.delete;
        bill.eBillMarkSigned = eBills.markAsSigned;
        bill.eBillMarkCharged = eBills.markAsCharged;
        bill.eBillHideFee = eBills.hideFee;

        GlobalACLModel.ReportsACL reports = global.getReports();
        // Two levels of fallback: a missing reports section yields a new Reports whose
        // immunization is then defaulted.
        ACLModel.ImmunizationsAcl immunizationReport = or(or(data.reports, new ACLModel.Reports()).immunization, new ACLModel.ImmunizationsAcl());
        reports.immunizationSearch = immunizationReport.search;
        reports.immunizationGenerateHl7 = immunizationReport.generateHl7;

        GlobalACLModel.EncounterACL encounters = global.getEncounter();
        // These four come from the nonCCM encounter; the ccmEncounter ones below come from the ccm
        // section.
        encounters.encounterView = encounter.view;
        encounters.encounterAdd = encounter.add;
        encounters.encounterEdit = encounter.edit;
        encounters.encounterSearch = encounter.search;
        // nonCCMUnSign exists only on the nonCCM encounter.
        encounters.nonCCMUnSign = encounter.nonCCMUnSign;
        encounters.ccmEncounterView = ccmEncounter.view;
        encounters.ccmEncounterAdd = ccmEncounter.add;
        encounters.ccmEncounterEdit = ccmEncounter.edit;
        encounters.ccmEncounterSearch = ccmEncounter.search;

        GlobalACLModel.CCMBilling ccmBill = global.getCcmBilling();
        ccmBill.view = ccmBilling.view;
        // Source fields use snake_case names, read as spelled.
        ccmBill.addActivity = ccmBilling.add_activity;
        ccmBill.modifyActivity = ccmBilling.modify_activity;

        GlobalACLModel.ClinicalACL clin = global.getClinical();
        // Clinical sections fall back to none unless they have their own type, as shareData,
        // teleConsult, imaging, drugInteractions and triage do.
        ACLModel.SharedActions notes = or(clinical.notes, none);
        ACLModel.ShareDataACL shareData = or(clinical.shareData, new ACLModel.ShareDataACL());
        ACLModel.SharedActions vitals = or(clinical.vitals, none);
        ACLModel.SharedActions ros = or(clinical.ros, none);
        ACLModel.SharedActions labOrders = or(clinical.labOrders, none);
        // Source fields labRefuslas and assements are read as spelled.
        ACLModel.SharedActions labRefusals = or(clinical.labRefuslas, none);
        ACLModel.SharedActions radiologyRefusals = or(clinical.radiologyRefusals, none);
        ACLModel.SharedActions procedureRefusals = or(clinical.procedureRefusals, none);
        ACLModel.SharedActions labResults = or(clinical.labResults, none);
        ACLModel.SharedActions labTrends = or(clinical.labTrends, none);
        ACLModel.SharedActions immunization = or(clinical.immunization, none);
        ACLModel.SharedActions messages = or(clinical.messages, none);
        ACLModel.SharedActions documents = or(clinical.documents, none);
        ACLModel.TeleConsultACL teleConsult = or(clinical.teleConsult, new ACLModel.TeleConsultACL());
        ACLModel.ImagingACL imaging = or(clinical.imaging, new ACLModel.ImagingACL());
        ACLModel.DrugInteractions interactions = or(clinical.drugInteractions, new ACLModel.DrugInteractions());
        ACLModel.SharedActions assessments = or(clinical.assements, none);
        ACLModel.SharedActions medRefusals = or(clinical.medRefusals, none);
        ACLModel.TriageNotesACL triage = or(clinical.triageNotesACL, new ACLModel.TriageNotesACL());
        clin.notesView = notes.view;
        clin.notesAdd = notes.add;
        clin.notesEdit = notes.edit;
        clin.notesDelete = notes.delete;
        clin.notesSearch = notes.search;
        clin.notesSign = notes.sign;
        clin.shareDataView = shareData.view;
        clin.shareDataAttach = shareData.attach;
        clin.shareDataSend = shareData.send;
        clin.vitalsView = vitals.view;
        clin.vitalsAdd = vitals.add;
        clin.rosView = ros.view;
        clin.rosAdd = ros.add;
        clin.rosEdit = ros.edit;
        clin.rosDelete = ros.delete;
        clin.rosSearch = ros.search;
        clin.labOrdersView = labOrders.view;
        clin.labOrdersAdd = labOrders.add;
        clin.labOrdersDelete = labOrders.delete;
        clin.labOrdersSearch = labOrders.search;
        clin.labRefusalsView = labRefusals.view;
        clin.labRefusalsAdd = labRefusals.add;
        clin.labRefusalsDelete = labRefusals.delete;
        clin.labRefusalsEdit = labRefusals.edit;
        clin.radiologyRefusalsView = radiologyRefusals.view;
        clin.radiologyRefusalsAdd = radiologyRefusals.add;
        clin.radiologyRefusalsDelete = radiologyRefusals.delete;
        clin.radiologyRefusalsEdit = radiologyRefusals.edit;
        clin.procedureRefusalsView = procedureRefusals.view;
        clin.procedureRefusalsAdd = procedureRefusals.add;
        clin.procedureRefusalsDelete = procedureRefusals.delete;
        clin.procedureRefusalsEdit = procedureRefusals.edit;
        clin.labResultsView = labResults.view;
        clin.labResultsSearch = labResults.search;
        clin.labTrendsView = labTrends.view;
        clin.labTrendsSearch = labTrends.search;
        clin.immunizationView = immunization.view;
        clin.immunizationAdd = immunization.add;
        clin.immunizationEdit = immunization.edit;
        clin.immunizationDelete = immunization.delete;
        clin.messagesView = messages.view;
        clin.messagesAdd = messages.add;
        clin.messagesEdit = messages.edit;
        clin.messagesDelete = messages.delete;
        clin.documentsView = documents.view;
        clin.documentsAdd = documents.add;
        clin.teleConsultInviteGuest = teleConsult.inviteGuest;
        clin.teleConsultSingleCall = teleConsult.singleCall;
        clin.imagingView = imaging.view;
        clin.imagingOrder = imaging.order;
        clin.imagingReceive = imaging.receive;
        clin.interactionView = interactions.view;
        // Both come from clinical.drugInteractions, which also fills clin.interactionView.
        clin.editPreferences = interactions.editPreferences;
        clin.overrideAlerts = interactions.overrideAlerts;
        clin.clinicalAssessmentsView = assessments.view;
        clin.clinicalAssessmentsAdd = assessments.add;
        clin.clinicalAssessmentsDelete = assessments.delete;
        clin.clinicalAssessmentsSign = assessments.sign;
        clin.clinicalAssessmentsEdit = assessments.edit;
        clin.medRefusalView = medRefusals.view;
        clin.medRefusalAdd = medRefusals.add;
        clin.medRefusalEdit = medRefusals.edit;
        clin.medRefusalDelete = medRefusals.delete;
        clin.triageNotesView = triage.view;
        clin.triageNotesAdd = triage.add;
        clin.triageNotesEdit = triage.edit;
        clin.triageNotesDelete = triage.delete;
        clin.triageNotesMarkAsResolved = triage.markAsResolved;
        clin.triageNotesBulkDisposition = triage.bulkDisposition;
        // triageNotesBulkShare is filled from share.
        clin.triageNotesBulkShare = triage.share;

        // Support view, with an inline fallback.
        global.getSupport().view = or(general.support, new ACLModel.Support()).view;

        GlobalACLModel.RPM rpm = global.getRPM();
        rpm.addTime = rpmBilling.addTime;
        // Same source as drawer.rpm.
        rpm.dashboard = rpmBilling.dashboard;

        GlobalACLModel.Interoperateability interoperability = global.getInteroperateable();
        // Two levels of fallback, as with reports and rpm.
        ACLModel.ContinuityCareDocument ccd = or(or(data.interoperability, new ACLModel.Interoperateability()).continuityOfCareDocument,
                new ACLModel.ContinuityCareDocument());
        interoperability.generate = ccd.generate;
        interoperability.export = ccd.export;
        interoperability.delete = ccd.delete;
        interoperability.reconcile = ccd.reconcile;

        // Saves only after every group is written, so the stored model reflects this whole pass.
        DocToMeApplication.prefs.setGlobalACLModel(global);
    }
}
