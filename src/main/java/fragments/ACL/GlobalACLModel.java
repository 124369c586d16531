/*
 * Keeps one shared, lazily created set of integer permission flags, split by feature area into
 * nested group objects, and answers yes or no questions about them. getInstance builds the model
 * on first use. The constructor creates every group with all flags at 0 and registers the model
 * for the clear-data callback, and onClearData drops the shared reference so the next getInstance
 * starts again from an all-denied model. Most public checks first make sure the relevant group on
 * the shared instance is not null, then pass one flag to isValidAccess, which grants only when the
 * value is exactly 1. Flags are public fields read at the moment of each check, so a value written
 * into a group is seen by every later check on that model. Two standalone booleans for emergency
 * and demographic access sit alongside the groups with plain accessors.
 */
package fragments.ACL;

import activities.BaseActivity;

import java.io.Serializable;

import listener.ClearAllModelsListener;

/**
 * Methods fall into three kinds: getters that hand out the live group objects, private isValid
 * guards that test a group for null, and public checks that combine a guard with isValidAccess on
 * one flag. A new check that keeps the same guard-then-flag shape yields false for a missing group
 * instead of throwing a NullPointerException.
 */
public class GlobalACLModel implements Serializable, ClearAllModelsListener {

    /**
     * Fixed stream version id. Java serialization compares it when reading, and a mismatch makes
     * deserialization fail with InvalidClassException, so changing it breaks compatibility with
     * previously written forms.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Shared instance returned by getInstance. It is null before the first call and again after
     * onClearData or setGlobalACLModel(null); in either case the next getInstance builds a new
     * all-denied model.
     */
    private static GlobalACLModel _obj = null;
    /**
     * The group fields are assigned once in the constructor, and no method here reassigns them, so
     * an instance built by the constructor never holds a null group. The isValid guards still test
     * for null before any flag is read.
     */
    private DrawerMenuACL drawerMenu;
    private PatientSummaryACL patientSummary;
    private AppointmentACL appointments;
    private DemographicsACL demographics;
    private ChatACL chat;
    private DirectInboxACL directInbox;
    private FaxACL fax;
    private ERXMedicationACL erx;
    private CarePlanACL carePlan;
    private BillingACL billing;
    private ReportsACL reports;
    private EncounterACL encounter;
    private CCMBilling ccmBilling;
    private ClinicalACL clinical;
    private Support support;
    private RPM rpm;
    private Interoperateability interoperability;
    /**
     * Standalone flags outside the groups, false by default. No permission check in this class
     * reads them, and because onClearData drops the instance, a later getInstance returns a model
     * where both are false again.
     */
    private boolean _emergencyAccess = false;
    private boolean _demographicAccess = false;

    /**
     * Private, so within this class getInstance is the only creation path. Every group is created
     * before the listener registration at the end, so by the time the model is registered all
     * groups exist and every flag is 0, which isValidAccess treats as denied.
     */
    private GlobalACLModel() {
        // DrawerMenuACL is a non-static inner class, so this call implicitly binds the new menu
        // object to the model under construction. The other groups are static nested classes and
        // need no enclosing instance.
        drawerMenu = new DrawerMenuACL();
        patientSummary = new PatientSummaryACL();
        appointments = new AppointmentACL();
        demographics = new DemographicsACL();
        chat = new ChatACL();
        directInbox = new DirectInboxACL();
        fax = new FaxACL();
        erx = new ERXMedicationACL();
        carePlan = new CarePlanACL();
        billing = new BillingACL();
        reports = new ReportsACL();
        encounter = new EncounterACL();
        ccmBilling = new CCMBilling();
        clinical = new ClinicalACL();
        support = new Support();
        rpm = new RPM();
        interoperability = new Interoperateability();
        // Registers this model through BaseActivity.addClearDataListener so that it can receive
        // onClearData. Registration happens on every construction, including each rebuild after a
        // clear.
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the shared static instance even though this is an instance method, so a caller
     * needs some existing model reference to invoke it. Passing null has the same effect on the
     * shared reference as onClearData: the next getInstance builds a fresh model.
     */
    public void setGlobalACLModel(GlobalACLModel obj) {
        _obj = obj;
    }

    /**
     * Lazy creation: the first call, or the first call after _obj became null, runs the private
     * constructor, and later calls return that same object. No locking surrounds the null test and
     * assignment.
     */
    public static GlobalACLModel getInstance() {
        if (_obj == null) {
            _obj = new GlobalACLModel();
        }
        return _obj;
    }

    /**
     * Only the static reference is cleared. Code still holding the old model, or one of its
     * groups, keeps seeing the old flags. The method reports true to its caller every time.
     */
    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Plain accessor for the emergency flag; none of the feature checks in this class consult it.
     */
    public boolean isEmergencyAccess(){
        return _emergencyAccess;
    }

    public void setEmergencyAccess(boolean ea){ _emergencyAccess = ea; }

    /**
     * Returns the standalone _demographicAccess boolean, not the demographicView or
     * demographicEdit flags of the demographics group. The name is spelled as it stands, and
     * callers must use that spelling.
     */
    public boolean isDemograpicAccess(){ return _demographicAccess; }

    public void setDemographicAccess(boolean da){_demographicAccess = da;}

    /**
     * The getters return the group fields themselves, so writing a flag through a returned group
     * changes the result of later checks on this model straight away.
     */
    public ClinicalACL getClinical() {
        return clinical;
    }

    public EncounterACL getEncounter() {
        return encounter;
    }

    public CCMBilling getCcmBilling() {
        return ccmBilling;
    }

    public ReportsACL getReports() {
        return reports;
    }

    public BillingACL getBilling() {
        return billing;
    }

    public CarePlanACL getCarePlan() {
        return carePlan;
    }

    public ERXMedicationACL getErx() {
        return erx;
    }

    public FaxACL getFax() {
        return fax;
    }

    public DirectInboxACL getDirectInbox() {
        return directInbox;
    }

    public ChatACL getChat() {
        return chat;
    }

    public DemographicsACL getDemographics() {
        return demographics;
    }

    public DrawerMenuACL getDrawerMenu() {
        return drawerMenu;
    }

    public PatientSummaryACL getPatientSummary() {
        return patientSummary;
    }

    public AppointmentACL getAppointments() {
        return appointments;
    }

    public Support getSupport() {
        return support;
    }

    public RPM getRPM() {
        return rpm;
    }

    public Interoperateability getInteroperateable() {
        return interoperability;
    }

    /**
     * Returns 1 when either the caregiver reject flag or the caregiver accept flag is granted,
     * else 0. Both ifs can only raise status to 1, so their order does not matter. Example: accept
     * 0 and reject 1 gives 1 from the first test, accept 1 and reject 1 also gives 1, and both 0
     * leaves 0. Unlike most checks here, the result is an int rather than a boolean.
     */
    public int getCareGiverApprovalEnable() {
        int status = 0;
        if (isValidCarePlan() && isValidAccess(getCarePlan().careGiverApprovalReject))
            status = 1;

        if (isValidCarePlan() && isValidAccess(getCarePlan().careGiverApprovalAccept))
            status = 1;

        return status;
    }

    /**
     * Uses the same either-of-two rule for the care team flags: 1 if careTeamApprovalAccept or
     * careTeamApprovalReject equals 1, otherwise 0. A value such as 2 counts as not granted, so
     * accept 2 with reject 0 returns 0.
     */
    public int getCareTeamApprovalEnable() {
        int status = 0;

        if (isValidCarePlan() && isValidAccess(getCarePlan().careTeamApprovalAccept))
            status = 1;

        if (isValidCarePlan() && isValidAccess(getCarePlan().careTeamApprovalReject))
            status = 1;

        return status;
    }

    /**
     * The guards look at the group on the model from getInstance, while the flag read after a
     * guard comes from this object. The two are the same object whenever the check is called on
     * the instance getInstance returned. Calling a guard while _obj is null creates a new shared
     * model as a side effect.
     */
    private boolean isValidCarePlan() {
        return GlobalACLModel.getInstance().getCarePlan() != null;
    }

    /**
     * True only when the chat group exists and its singleCall flag is exactly 1. This chat
     * permission is separate from the clinical teleConsultSingleCall flag checked by
     * isClinicalSingleCall.
     */
    public boolean isSingleCall() {
        return isValidChat() && isValidAccess(getChat().singleCall);
    }

    private boolean isValidChat() {
        return GlobalACLModel.getInstance().getChat() != null;
    }

    public boolean isGroupCall() {
        return isValidChat() && isValidAccess(getChat().groupCall);
    }

    /**
     * The eRx checks below all use isValidErx as their guard and differ only in which
     * ERXMedicationACL flag they pass to isValidAccess. Pending and active prescriptions have
     * separate add, edit, view and delete flags.
     */
    public boolean isErxPendingAdd() {
        return isValidErx() && isValidAccess(getErx().pendingAdd);
    }

    public boolean isErxActiveAdd() {
        return isValidErx() && isValidAccess(getErx().activeAdd);
    }

    public boolean isErxDoseSpot() {
        return isValidErx() && isValidAccess(getErx().erxDoseSpot);
    }

    public boolean isErxActiveEdit() {
        return isValidErx() && isValidAccess(getErx().activeEdit);
    }

    private boolean isValidErx() {
        return GlobalACLModel.getInstance().getErx() != null;
    }

    private boolean isValidFax() {
        return GlobalACLModel.getInstance().getFax() != null;
    }

    private boolean isValidClinical() {
        return GlobalACLModel.getInstance().getClinical() != null;
    }

    private boolean isValidSupport() {
        return GlobalACLModel.getInstance().getSupport() != null;
    }

    private boolean isValidRPM() {
        return GlobalACLModel.getInstance().getRPM() != null;
    }

    private boolean isValidInteroperateable() {
        return GlobalACLModel.getInstance().getInteroperateable() != null;
    }

    /**
     * Dashboard access comes from the dashboard flag of the RPM group. That group has no
     * constructor, so the flag starts at the int default of 0.
     */
    public boolean isRPMDashboard() {
        return isValidRPM() && isValidAccess(getRPM().dashboard);
    }

    /**
     * Reads the addTime flag of the RPM group, which is the only flag in that group besides
     * dashboard.
     */
    public boolean isRPMBilling() {
        return isValidRPM() && isValidAccess(getRPM().addTime);
    }

    /**
     * Reads the generate flag. Export and delete have their own checks below, and the reconcile
     * flag has no check in this class.
     */
    public boolean isInteroperateable() {
        return isValidInteroperateable() && isValidAccess(getInteroperateable().generate);
    }

    public boolean isInteroperateableExport() {
        return isValidInteroperateable() && isValidAccess(getInteroperateable().export);
    }

    public boolean isInteroperateableDelete() {
        return isValidInteroperateable() && isValidAccess(getInteroperateable().delete);
    }

    public boolean isErxActiveReOrder() {
        return isValidErx() && isValidAccess(getErx().activeReOrder);
    }

    public boolean isErxActiveDelete() {
        return isValidErx() && isValidAccess(getErx().activeDelete);
    }

    public boolean isErxPendingDelete() {
        return isValidErx() && isValidAccess(getErx().pendingDelete);
    }

    public boolean isErxPendingApprove() {
        return isValidErx() && isValidAccess(getErx().pendingApprove);
    }

    public boolean isErxPendingEdit() {
        return isValidErx() && isValidAccess(getErx().pendingEdit);
    }

    public boolean isErxPendingView() {
        return isValidErx() && isValidAccess(getErx().pendingView);
    }

    public boolean isErxActiveView() {
        return isValidErx() && isValidAccess(getErx().activeView);
    }

    public boolean isErxInActiveView() {
        return isValidErx() && isValidAccess(getErx().inActiveView);
    }

    public boolean isErxInteractionView() {
        return isValidErx() && isValidAccess(getErx().interactionView);
    }

    public boolean isErxInActiveActivate() {
        return isValidErx() && isValidAccess(getErx().inActiveActivate);
    }

    /**
     * The medication refusal checks read the medRefusal flags of the clinical group, one flag per
     * action: add, edit, view and delete.
     */
    public boolean isRefusalMedAdd() {
        return isValidClinical() && isValidAccess(getClinical().medRefusalAdd);

    }

    public boolean isRefusalMedEdit() {
        return isValidClinical() && isValidAccess(getClinical().medRefusalEdit);

    }

    public boolean isRefusalMedView() {
        return isValidClinical() && isValidAccess(getClinical().medRefusalView);

    }

    public boolean isRefusalMedDel() {
        return isValidClinical() && isValidAccess(getClinical().medRefusalDelete);

    }

    /**
     * The triage note checks map one-to-one onto the triageNotes flags of the clinical group.
     */
    public boolean isTriageNotesAdd() {
        return isValidClinical() && isValidAccess(getClinical().triageNotesAdd);
    }

    /**
     * Sharing is governed by triageNotesBulkShare, since the group has no single-note share flag.
     */
    public boolean isTriageNotesShare() {
        return isValidClinical() && isValidAccess(getClinical().triageNotesBulkShare);
    }
    public boolean isTriageNotesEdit() {
        return isValidClinical() && isValidAccess(getClinical().triageNotesEdit);
    }

    public boolean isTriageNotesView() {
        return isValidClinical() && isValidAccess(getClinical().triageNotesView);
    }

    public boolean isTriageNotesDel() {
        return isValidClinical() && isValidAccess(getClinical().triageNotesDelete);
    }

    public boolean isTriageNotesMarkAsResolved() {
        return isValidClinical() && isValidAccess(getClinical().triageNotesMarkAsResolved);
    }

    public boolean isTriageNotesBulkDisposition() {
        return isValidClinical() && isValidAccess(getClinical().triageNotesBulkDisposition);
    }

    /**
     * Adding a pharmacy is an eRx permission read from pharmacyAdd, not a clinical one.
     */
    public boolean isAddPharmacy() {
        return isValidErx() && isValidAccess(getErx().pharmacyAdd);
    }

    public boolean isFaxView() {
        return isValidFax() && isValidAccess(getFax().view);
    }

    /**
     * The demographic view and edit checks use isValidDemographics, which, unlike the other
     * guards, tests this object's group rather than the shared model.
     */
    public boolean isValidDemographicView() {
        return isValidDemographics() && isValidAccess(getDemographics().demographicView);
    }

    /**
     * Checks this object's own demographics field directly. isViewSSN reaches the same guard
     * through getInstance instead.
     */
    private boolean isValidDemographics() {
        return getDemographics() != null;
    }

    public boolean isValidDemographicEdit() {
        return isValidDemographics() && isValidAccess(getDemographics().demographicEdit);
    }

    public boolean isFaxHasOcr() {
        return isValidFax() && isValidAccess(getFax().ocr);
    }

    public boolean isShareDataSend() {
        return isValidClinical() && isValidAccess(getClinical().shareDataSend);
    }

    public boolean isShareDataAttach() {
        return isValidClinical() && isValidAccess(getClinical().shareDataAttach);
    }

    /**
     * Compares demographicViewSSN to 1 inline instead of calling isValidAccess, which gives the
     * same rule: only 1 grants, while 0 or any other value denies. Both the guard and the flag are
     * read from the shared model, not from this.
     */
    public boolean isViewSSN() {
        return GlobalACLModel.getInstance().isValidDemographics() && GlobalACLModel.getInstance().getDemographics().demographicViewSSN == 1;
    }

    public boolean isSummaryNoteView() {
        return isValidClinical() && isValidAccess(getClinical().notesView);
    }

    public boolean isSummaryNoteAdd() {
        return isValidClinical() && isValidAccess(getClinical().notesAdd);
    }

    /**
     * The flag is read through getInstance() rather than this. For the shared model the result is
     * identical to reading getChat() directly.
     */
    public boolean isChatConversation() {
        return isValidChat() && isValidAccess(GlobalACLModel.getInstance().getChat().conversation);
    }

    public boolean isTrackerAdd() {
        return isValidCarePlan() && isValidAccess(GlobalACLModel.getInstance().getCarePlan().trackerAdd);
    }

    public boolean isViewSupport() {
        return isValidSupport() && isValidAccess(GlobalACLModel.getInstance().getSupport().view);
    }

    /**
     * Same test as isValidClinical under another name; only the two teleconsult checks below use
     * it.
     */
    private boolean getValidClinical() {
        return GlobalACLModel.getInstance().getClinical() != null;
    }

    /**
     * Reads teleConsultSingleCall from the clinical group, independent of the chat singleCall flag
     * used by isSingleCall.
     */
    public boolean isClinicalSingleCall() {
        return getValidClinical() && isValidAccess(GlobalACLModel.getInstance().getClinical().teleConsultSingleCall);
    }

    public boolean isTeleConsultInviteGuest() {
        return getValidClinical() && isValidAccess(GlobalACLModel.getInstance().getClinical().teleConsultInviteGuest);
    }

    /**
     * The edit and delete checks read the matching appointment flags behind isValidAppointment.
     */
    public boolean isEditAppointment() {
        return isValidAppointment() && isValidAccess(getAppointments().edit);
    }

    public boolean isDelAppointment() {
        return isValidAppointment() && isValidAccess(getAppointments().delete);
    }

    private boolean isValidAppointment() {
        return GlobalACLModel.getInstance().getAppointments() != null;
    }

    /**
     * Viewing the calendar has its own appointment flag. Adding appointments and viewing others'
     * appointments are checked further down.
     */
    public boolean isViewCalendar() {
        return isValidAppointment() && isValidAccess(getAppointments().viewCalendar);
    }

    /**
     * The bill checks read the eBill flags of the billing group. The plain billsAdd, billsEdit and
     * billsDelete flags are not read by any check here.
     */
    public boolean isBillMarkSigned() {
        return isValidBilling() && isValidAccess(getBilling().eBillMarkSigned);
    }


    /**
     * Public, unlike most guards, so outside callers can test for the billing group. Like the
     * private guards, it inspects the shared model.
     */
    public boolean isValidBilling() {
        return GlobalACLModel.getInstance().getBilling() != null;
    }

    /**
     * Public guard for the CCM billing group, also inspecting the shared model.
     */
    public boolean isValidCCMBilling() {
        return GlobalACLModel.getInstance().getCcmBilling() != null;
    }

    /**
     * Grants when addActivity of the CCMBilling group is 1. The view and modifyActivity flags of
     * that group are not checked here.
     */
    public boolean isCCMBilling() {
        return isValidCCMBilling() && isValidAccess(getCcmBilling().addActivity);
    }

    public boolean isClaimView() {
        return isValidBilling() && isValidAccess(getBilling().claimView);
    }

    /**
     * The four view checks here read rxChReqView, refillView, rxChResView and rxFillResView
     * respectively. rxCanResView has no check in this class.
     */
    public boolean isRxChReqView() {
        return isValidErx() && isValidAccess(getErx().rxChReqView);
    }

    public boolean isRxRefillView() {
        return isValidErx() && isValidAccess(getErx().refillView);
    }

    public boolean isRxChResView() {
        return isValidErx() && isValidAccess(getErx().rxChResView);
    }

    public boolean isRxFillResView() {
        return isValidErx() && isValidAccess(getErx().rxFillResView);
    }

    public boolean isBillEdit() {
        return isValidBilling() && isValidAccess(getBilling().eBillEdit);
    }

    public boolean isBillDelete() {
        return isValidBilling() && isValidAccess(getBilling().eBillDelete);
    }

    /**
     * Sending is granted by the send flag of the fax group, independent of its view flag.
     */
    public boolean isSendFax() {
        return isValidFax() && isValidAccess(getFax().send);
    }

    public boolean isAddBill() {
        return isValidBilling() && isValidAccess(getBilling().eBillAdd);
    }

    /**
     * Returns true exactly when eBillHideFee is 1. The flag is passed through unchanged, with no
     * inversion.
     */
    public boolean isShowBillCharges() {
        return isValidBilling() && isValidAccess(getBilling().eBillHideFee);
    }

    /**
     * Group creation in chat has its own createGroup flag, separate from the conversation flag.
     */
    public boolean isCreateGroup() {
        return isValidChat() && isValidAccess(getChat().createGroup);
    }

    /**
     * Adding messages is a clinical-group permission read from messagesAdd, unrelated to the chat
     * group.
     */
    public boolean isAddMessages() {
        return isValidClinical() && isValidAccess(getClinical().messagesAdd);
    }

    /**
     * Tests this object's encounter group for null inline instead of through a getInstance-based
     * guard, then reads ccmEncounterView.
     */
    public boolean isValidCCMEncounterView() {
        return getEncounter() != null && isValidAccess(getEncounter().ccmEncounterView);
    }

    /**
     * Uses the same inline null test and grants un-signing through the nonCCMUnSign flag.
     */
    public boolean isNonCCMUnSign() {
        return getEncounter() != null && isValidAccess(getEncounter().nonCCMUnSign);
    }

    public boolean isPharmacyView() {
        return isValidErx()&&isValidAccess(getErx().pharmacyView);
    }

    public boolean isPharmacySearch() {
        return isValidErx()&&isValidAccess(getErx().pharmacySearch);
    }

    /**
     * The clinical assessment checks reach the flags through getInstance(), a static call written
     * without the class name. Each check maps to one clinicalAssessments flag.
     */
    public boolean isValidClinicalAssessmentAdd() {
        return isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsAdd);
    }

    public boolean isValidClinicalAssessmentSign() {
        return isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsSign);
    }

    public boolean isValidClinicalAssessmentDelete() {
        return isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsDelete);
    }

    public boolean isValidClinicalAssessmentView() {
        return isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsView);
    }

    public boolean isValidClinicalAssessmentEdit() {
        return isValidClinical() && isValidAccess(getInstance().getClinical().clinicalAssessmentsEdit);
    }

    /**
     * Preferences, interaction view and alert override are clinical flags. ERXMedicationACL has
     * its own interactionView flag, which isErxInteractionView checks instead.
     */
    public boolean isEditPreferences() {
        return isValidClinical() && isValidAccess(getClinical().editPreferences);
    }

    public boolean isInteractionView() {
        return isValidClinical() && isValidAccess(getClinical().interactionView);
    }

    public boolean isOverrideAlerts() {
        return isValidClinical() && isValidAccess(getClinical().overrideAlerts);
    }

    public boolean isErxPendingPrint() {
        return isValidErx() && isValidAccess(getErx().pendingPrint);
    }

    public boolean isShareDataView() {
        return isValidClinical() && isValidAccess(getClinical().shareDataView);
    }

    /**
     * Only viewing documents is checked; the documentsAdd flag has no check here.
     */
    public boolean isDocumentsView() {
        return isValidClinical() && isValidAccess(getClinical().documentsView);
    }

    public boolean isErxView() {
        return isValidErx() && isValidAccess(getErx().erxView);
    }

    /**
     * Only adding vitals is checked; vitalsView is not read by any method here.
     */
    public boolean isVitalsAdd() {
        return isValidClinical() && isValidAccess(getClinical().vitalsAdd);
    }

    /**
     * The lab order checks cover add and view only. labOrdersDelete and labOrdersSearch have no
     * check.
     */
    public boolean isValidLabAdd() {
        return isValidClinical() && isValidAccess(getClinical().labOrdersAdd);
    }

    public boolean isValidLabView() {
        return isValidClinical() && isValidAccess(getClinical().labOrdersView);
    }

    /**
     * Lab refusals have a check for each of their four flags: view, add, edit and delete.
     */
    public boolean isValidLabRefusalView() {
        return isValidClinical() && isValidAccess(getClinical().labRefusalsView);
    }

    public boolean isValidLabRefusalAdd() {
        return isValidClinical() && isValidAccess(getClinical().labRefusalsAdd);
    }

    public boolean isValidLabRefusalEdit() {
        return isValidClinical() && isValidAccess(getClinical().labRefusalsEdit);
    }

    public boolean isValidLabRefusalDelete() {
        return isValidClinical() && isValidAccess(getClinical().labRefusalsDelete);
    }

    /**
     * The radiology refusal view, add and edit checks read their own radiologyRefusals flags.
     * Delete is handled separately below.
     */
    public boolean isValidRadiologyRefusalView() {

        return isValidClinical() && isValidAccess(getClinical().radiologyRefusalsView);
    }

    public boolean isValidRadiologyRefusalAdd() {
        return isValidClinical() && isValidAccess(getClinical().radiologyRefusalsAdd);
    }

    public boolean isValidRadiologyRefusalEdit() {
        return isValidClinical() && isValidAccess(getClinical().radiologyRefusalsEdit);
    }

    /**
     * The procedure refusal checks read the four procedureRefusals flags one to one.
     */
    public boolean isValidProcedureRefusalDelete() {
        return isValidClinical() && isValidAccess(getClinical().procedureRefusalsDelete);
    }

    public boolean isValidProcedureRefusalView() {
        return isValidClinical() && isValidAccess(getClinical().procedureRefusalsView);
    }

    public boolean isValidProcedureRefusalAdd() {
        return isValidClinical() && isValidAccess(getClinical().procedureRefusalsAdd);
    }

    public boolean isValidProcedureRefusalEdit() {
        return isValidClinical() && isValidAccess(getClinical().procedureRefusalsEdit);
    }

    // Radiology refusal delete is governed by the procedure refusal delete permission
    public boolean isValidRadiologyRefusalDelete() {
        return isValidClinical() && isValidAccess(getClinical().procedureRefusalsDelete);
    }

    /**
     * Coverage detail and medication history are eRx flags behind isValidErx.
     */
    public boolean isCoverageDetailView(){
        return isValidErx()&&isValidAccess(getErx().coverageDetailView);
    }

    public boolean isMedHistoryView(){
        return isValidErx()&&isValidAccess(getErx().medHistoryView);
    }

    /**
     * The add and view-others checks read the remaining appointment flags, add and
     * viewOthersAppointments.
     */
    public boolean isAddAppointment(){
        return isValidAppointment()&&isValidAccess(getAppointments().add);
    }

    public boolean isViewOthersAppointments(){
        return isValidAppointment()&&isValidAccess(getAppointments().viewOthersAppointments);
    }

    public boolean isMedHistoryAdd(){
        return isValidErx()&&isValidAccess(getErx().medHistoryAdd);
    }

    /**
     * The goal checks read the four goal flags of the care plan group behind isValidCarePlan.
     */
    public boolean isGoalAdd(){
        return isValidCarePlan()&&isValidAccess(getCarePlan().goalAdd);
    }

    public boolean isGoalEdit(){
        return isValidCarePlan()&&isValidAccess(getCarePlan().goalEdit);
    }

    public boolean isGoalDelete(){
        return isValidCarePlan()&&isValidAccess(getCarePlan().goalDelete);
    }

    public boolean isGoalView(){
        return isValidCarePlan()&&isValidAccess(getCarePlan().goalView);
    }

    /**
     * Of the drawer menu flags, only mechosChat and allowBackOfficeAppt are read by checks. The
     * others, including isDataLoaded, have no check in this class.
     */
    public boolean isMechosChatEnable() {
        return isValidDrawerMenu() && isValidAccess(getDrawerMenu().mechosChat);
    }

    public boolean isAllowBackOfficeApptEnable() {
        return isValidDrawerMenu() && isValidAccess(getDrawerMenu().allowBackOfficeAppt);
    }
    private boolean isValidDrawerMenu() {
        return GlobalACLModel.getInstance().getDrawerMenu() != null;
    }

    /**
     * These checks read the demographics group's caregiver flags. The care plan group has its own
     * careGiverView and careGiverDelete flags, which no check here reads.
     */
    public boolean isCareGiverAdd() {
        return isValidDemographics() && isValidAccess(getDemographics().caregiverAdd);
    }

    public boolean isCareGiverEdit() {
        return isValidDemographics() && isValidAccess(getDemographics().caregiverEdit);
    }

    public boolean isCareGiverView() {
        return isValidDemographics() && isValidAccess(getDemographics().caregiverView);
    }

    public boolean isCareGiverDelete() {
        return isValidDemographics() && isValidAccess(getDemographics().caregiverDelete);
    }

    /**
     * Guard for the direct inbox group, again looking at the shared model.
     */
    private boolean isValidDirect() {
        return GlobalACLModel.getInstance().getDirectInbox() != null;
    }

    public boolean isDirectView() {
        return isValidDirect() && isValidAccess(getDirectInbox().view);
    }

    public boolean isDirectAddNew() {
        return isValidDirect() && isValidAccess(getDirectInbox().newMessage);
    }

    public boolean isDirectSaveDraft() {
        return isValidDirect() && isValidAccess(getDirectInbox().saveAsDraft);
    }

    /**
     * Adding a problem is governed by the care plan's healthConditionAdd flag.
     */
    public boolean isAddProblem() {
        return isValidCarePlan() && isValidAccess(getCarePlan().healthConditionAdd);
    }

    /**
     * The single grant rule behind the checks: only exactly 1 means allowed. Examples: 1 gives
     * true; 0, the value every group starts with, gives false; 2 or -1 also give false, so a flag
     * is never treated as a nonzero truthy value.
     */
    private boolean isValidAccess(int value) {
        return (value == 1);
    }

    /**
     * A non-static inner class, unlike every other group, so each menu object is tied to an
     * enclosing model, and creating one outside this class requires a model instance.
     */
    public class DrawerMenuACL {
        public int isDataLoaded;
        public int home;
        public int dashboard;
        public int appointments;
        public int notifications;
        public int mechosChat;
        public int myPatient;
        public int directInbox;
        public int pendingApprovals;
        public int myFax;
        public int misc;
        public int refillsAndErrors;
        public int rpm;
        public int allowBackOfficeAppt;
        public int chProviderEpcsAccess;
        public int drFirstPresDashboardAccess;

        /**
         * Each zero assignment restates Java's default for int fields, so a new menu starts fully
         * denied either way.
         */
        public DrawerMenuACL() {
            super();
            this.isDataLoaded = 0;
            this.home = 0;
            this.dashboard = 0;
            this.appointments = 0;
            this.notifications = 0;
            this.mechosChat = 0;
            this.myPatient = 0;
            this.directInbox = 0;
            this.pendingApprovals = 0;
            this.myFax = 0;
            this.misc = 0;
            this.refillsAndErrors = 0;
            this.rpm = 0;
            this.allowBackOfficeAppt = 0;
            this.chProviderEpcsAccess = 0;
            this.drFirstPresDashboardAccess = 0;
        }
    }

    /**
     * Holds summary-section flags. No check in this class reads them, so they matter only to code
     * that reads the group through getPatientSummary.
     */
    public static class PatientSummaryACL {
        public int pastEncounters;
        public int notifications;
        public int appointments;
        public int demographics;
        public int billing;
        public int labTrends;
        public int careCoordinators;

        public PatientSummaryACL() {
            super();
            this.pastEncounters = 0;
            this.notifications = 0;
            this.appointments = 0;
            this.demographics = 0;
            this.billing = 0;
            this.labTrends = 0;
            this.careCoordinators = 0;

        }
    }

    /**
     * All five appointment flags have a matching check in this class.
     */
    public static class AppointmentACL {
        public int viewCalendar;
        public int add;
        public int edit;
        public int delete;
        public int viewOthersAppointments;

        public AppointmentACL() {
            this.viewCalendar = 0;
            this.add = 0;
            this.edit = 0;
            this.delete = 0;
            this.viewOthersAppointments = 0;
        }
    }

    /**
     * Holds demographic, insurance, contact, consent and caregiver flags, most with view, add,
     * edit, delete and search variants. Only demographicView, demographicEdit, demographicViewSSN
     * and the caregiver view, add, edit and delete flags are read by checks here.
     */
    public static class DemographicsACL {
        public int demographicView;
        public int demographicAdd;
        public int demographicEdit;
        public int demographicDelete;
        public int demographicSearch;
        public int demographicImport;
        public int demographicViewSSN;
        public int insuranceView;
        public int insuranceAdd;
        public int insuranceEdit;
        public int insuranceDelete;
        public int insuranceSearch;
        public int contactView;
        public int contactAdd;
        public int contactEdit;
        public int contactDelete;
        public int contactSearch;
        public int consentView;
        public int consentAdd;
        public int consentEdit;
        public int consentDelete;
        public int consentSearch;
        public int caregiverView;
        public int caregiverAdd;
        public int caregiverEdit;
        public int caregiverDelete;
        public int caregiverSearch;

        public DemographicsACL() {
            super();
            this.demographicView = 0;
            this.demographicAdd = 0;
            this.demographicEdit = 0;
            this.demographicDelete = 0;
            this.demographicSearch = 0;
            this.demographicImport = 0;
            // Starts at 0, so isViewSSN returns false until this flag is set to exactly 1.
            this.demographicViewSSN = 0;
            this.insuranceView = 0;
            this.insuranceAdd = 0;
            this.insuranceEdit = 0;
            this.insuranceDelete = 0;
            this.insuranceSearch = 0;
            this.contactView = 0;
            this.contactAdd = 0;
            this.contactEdit = 0;
            this.contactDelete = 0;
            this.contactSearch = 0;
            this.consentView = 0;
            this.consentAdd = 0;
            this.consentEdit = 0;
            this.consentDelete = 0;
            this.consentSearch = 0;
            this.caregiverView = 0;
            this.caregiverAdd = 0;
            this.caregiverEdit = 0;
            this.caregiverDelete = 0;
            this.caregiverSearch = 0;

        }
    }

    /**
     * The view flag has no check here; conversation, singleCall, groupCall and createGroup do.
     */
    public static class ChatACL {
        public int view;
        public int conversation;
        public int singleCall;
        public int groupCall;
        public int createGroup;

        public ChatACL() {
            super();
            this.view = 0;
            this.conversation = 0;
            this.singleCall = 0;
            this.groupCall = 0;
            this.createGroup = 0;

        }


    }

    /**
     * All three flags are read: view by isDirectView, newMessage by isDirectAddNew and saveAsDraft
     * by isDirectSaveDraft.
     */
    public static class DirectInboxACL {
        public int view;
        public int newMessage;
        public int saveAsDraft;

        public DirectInboxACL() {
            super();
            this.view = 0;
            this.newMessage = 0;
            this.saveAsDraft = 0;
        }
    }

    /**
     * receive and saveAsDocument have no check in this class, while view, send and ocr do.
     */
    public static class FaxACL {
        public int view;
        public int send;
        public int receive;
        public int saveAsDocument;
        public int ocr;

        public FaxACL() {
            super();
            this.view = 0;
            this.send = 0;
            this.receive = 0;
            this.saveAsDocument = 0;
            this.ocr = 0;
        }
    }

    /**
     * The largest group. Several flags, such as refillAccept, refillDeny, errorView and
     * pharmacyDelete, are not read by any check here.
     */
    public static class ERXMedicationACL {
        public int erxView;
        public int refillView;
        public int refillAccept;
        public int refillDeny;
        public int refillAcceptNewPatient;
        public int refillChangePatient;
        public int rxChReqView;
        public int rxChReqApprove;
        public int rxChReqApproveWithChange;
        public int rxChReqDeny;
        public int rxChResView;
        public int rxCanResView;
        public int rxFillResView;
        public int errorView;
        public int errorPrint;
        public int errorIgnore;
        public int pendingView;
        public int pendingAdd;
        public int pendingEdit;
        public int pendingDelete;
        public int pendingApprove;
        public int pendingPrint;
        public int erxDoseSpot;
        public int activeView;
        public int activeAdd;
        public int activeEdit;
        public int activeDelete;
        public int activeReOrder;
        public int inActiveView;
        public int inActiveActivate;
        public int inActiveReOrder;
        public int medHistoryView;
        public int medHistoryAdd;
        public int pharmacyView;
        public int pharmacyAdd;
        public int pharmacyDelete;
        public int pharmacySearch;
        public int interactionView;
        public int coverageDetailView;

        /**
         * Every flag starts at 0, the same as the int default, so all eRx checks return false for
         * a fresh model.
         */
        public ERXMedicationACL() {
            super();
            this.erxView = 0;
            this.refillView = 0;
            this.refillAccept = 0;
            this.refillDeny = 0;
            this.refillAcceptNewPatient = 0;
            this.refillChangePatient = 0;
            this.rxChReqView = 0;
            this.rxChReqApprove = 0;
            this.rxChReqApproveWithChange = 0;
            this.rxChReqDeny = 0;
            this.rxChResView = 0;
            this.rxCanResView = 0;
            this.rxFillResView = 0;
            this.errorView = 0;
            this.errorPrint = 0;
            this.errorIgnore = 0;
            this.pendingView = 0;
            this.pendingAdd = 0;
            this.pendingEdit = 0;
            this.pendingDelete = 0;
            this.pendingApprove = 0;
            this.pendingPrint = 0;
            this.erxDoseSpot = 0;
            this.activeView = 0;
            this.activeAdd = 0;
            this.activeEdit = 0;
            this.activeDelete = 0;
            this.activeReOrder = 0;
            this.inActiveView = 0;
            this.inActiveActivate = 0;
            this.inActiveReOrder = 0;
            this.medHistoryView = 0;
            this.medHistoryAdd = 0;

            this.pharmacyView = 0;
            this.pharmacyAdd = 0;
            this.pharmacyDelete = 0;
            this.pharmacySearch = 0;

            this.interactionView = 0;
            this.coverageDetailView = 0;
        }


    }

    /**
     * Only the goal flags, trackerAdd, healthConditionAdd and the four approval accept and reject
     * flags are consulted by checks here.
     */
    public static class CarePlanACL {
        public int healthConditionView;
        public int healthConditionAdd;
        public int healthConditionEdit;
        public int healthConditionDelete;
        public int healthConditionSearch;
        public int goalView;
        public int goalAdd;
        public int goalEdit;
        public int goalDelete;
        public int guidelineView;
        public int guidelineAdd;
        public int guidelineEdit;
        public int guidelineDelete;
        public int trackerView;
        public int trackerAdd;
        public int trackerEdit;
        public int trackerDelete;
        public int eventView;
        public int eventAdd;
        public int eventEdit;
        public int eventDelete;
        public int screeningView;
        public int screeningAdd;
        public int screeningEdit;
        public int screeningDelete;
        public int phychoSocialView;
        public int phychoSocialAdd;
        public int phychoSocialEdit;
        public int phychoSocialDelete;
        public int careTeamView;
        public int careTeamAdd;
        public int careTeamEdit;
        public int careTeamDelete;
        public int careTeamMarkUnmarkAttending;
        public int coordinatorView;
        public int coordinatorAdd;
        public int coordinatorEdit;
        public int coordinatorDelete;
        public int coordinatorSearch;
        public int careGiverView;
        public int careGiverApprove;
        public int careGiverDelete;
        public int careStreamView;
        public int careTeamApprovalAccept;
        public int careTeamApprovalReject;
        public int careGiverApprovalAccept;
        public int careGiverApprovalReject;
        public int barriersView;
        public int barriersAdd;
        public int barriersEdit;
        public int barriersDelete;

        public CarePlanACL() {
            super();
            this.healthConditionView = 0;
            this.healthConditionAdd = 0;
            this.healthConditionEdit = 0;
            this.healthConditionDelete = 0;
            this.healthConditionSearch = 0;
            this.goalView = 0;
            this.goalAdd = 0;
            this.goalEdit = 0;
            this.goalDelete = 0;
            this.guidelineView = 0;
            this.guidelineAdd = 0;
            this.guidelineEdit = 0;
            this.guidelineDelete = 0;
            this.trackerView = 0;
            this.trackerAdd = 0;
            this.trackerEdit = 0;
            this.trackerDelete = 0;
            this.eventView = 0;
            this.eventAdd = 0;
            this.eventEdit = 0;
            this.eventDelete = 0;
            this.screeningView = 0;
            this.screeningAdd = 0;
            this.screeningEdit = 0;
            this.screeningDelete = 0;
            this.phychoSocialView = 0;
            this.phychoSocialAdd = 0;
            this.phychoSocialEdit = 0;
            this.phychoSocialDelete = 0;
            this.careTeamView = 0;
            this.careTeamAdd = 0;
            this.careTeamEdit = 0;
            this.careTeamDelete = 0;
            this.careTeamMarkUnmarkAttending = 0;
            this.coordinatorView = 0;
            this.coordinatorAdd = 0;
            this.coordinatorEdit = 0;
            this.coordinatorDelete = 0;
            this.coordinatorSearch = 0;
            this.careGiverView = 0;
            this.careGiverApprove = 0;
            this.careGiverDelete = 0;
            this.careStreamView = 0;
            this.careTeamApprovalAccept = 0;
            this.careTeamApprovalReject = 0;
            this.careGiverApprovalAccept = 0;
            this.careGiverApprovalReject = 0;
            this.barriersView = 0;
            this.barriersAdd = 0;

            this.barriersEdit = 0;

            this.barriersDelete = 0;

        }

    }

    /**
     * Checks read claimView and the eBill add, edit, delete, mark-signed and hide-fee flags.
     * eBillView and eBillMarkCharged have no check.
     */
    public static class BillingACL {
        public int claimView;
        public int claimAdd;
        public int claimEdit;
        public int claimDelete;
        public int claimGenerateX12;
        public int billsView;
        public int billsAdd;
        public int billsEdit;
        public int billsDelete;
        public int copayView;
        public int copayAdd;
        public int copayEdit;
        public int copayDelete;
        public int eBillView;
        public int eBillAdd;
        public int eBillEdit;
        public int eBillDelete;
        public int eBillMarkSigned;
        public int eBillMarkCharged;
        public int eBillHideFee;

        public BillingACL() {
            super();
            this.claimView = 0;
            this.claimAdd = 0;
            this.claimEdit = 0;
            this.claimDelete = 0;
            this.claimGenerateX12 = 0;
            this.billsView = 0;
            this.billsAdd = 0;
            this.billsEdit = 0;
            this.billsDelete = 0;
            this.copayView = 0;
            this.copayAdd = 0;
            this.copayEdit = 0;
            this.copayDelete = 0;
            this.eBillView = 0;
            this.eBillAdd = 0;
            this.eBillEdit = 0;
            this.eBillDelete = 0;
            this.eBillMarkSigned = 0;
            this.eBillMarkCharged = 0;
            this.eBillHideFee = 0;
        }
    }

    /**
     * No check in this class reads these two flags.
     */
    public static class ReportsACL {
        public int immunizationSearch;
        public int immunizationGenerateHl7;

        public ReportsACL() {
            super();
            this.immunizationSearch = 0;
            this.immunizationGenerateHl7 = 0;
        }
    }

    /**
     * Only nonCCMUnSign and ccmEncounterView are read, both behind an inline null test on the
     * encounter group.
     */
    public static class EncounterACL {
        public int encounterView;
        public int encounterAdd;
        public int encounterEdit;
        public int encounterSearch;
        public int nonCCMUnSign;

        public int ccmEncounterView;
        public int ccmEncounterAdd;
        public int ccmEncounterEdit;
        public int ccmEncounterSearch;

        public EncounterACL() {
            super();
            this.encounterView = 0;
            this.encounterAdd = 0;
            this.encounterEdit = 0;
            this.encounterSearch = 0;
            this.nonCCMUnSign = 0;

            this.ccmEncounterView = 0;
            this.ccmEncounterAdd = 0;
            this.ccmEncounterEdit = 0;
            this.ccmEncounterSearch = 0;
        }
    }

    /**
     * Has no constructor. view and addActivity are set to 0 in their declarations, and
     * modifyActivity gets the int default of 0, so all three start denied.
     */
    public static class CCMBilling {
        public int modifyActivity;
        public int view = 0;
        public int addActivity=0;
    }

    /**
     * Groups the note, review, lab, refusal, imaging, assessment and triage flags. Flags such as
     * notesEdit, rosView, imagingView and radiologyRefusalsDelete are not read by any check here.
     */
    public static class ClinicalACL {
        public int notesView;
        public int notesAdd;
        public int notesEdit;
        public int notesDelete;
        public int notesSearch;
        public int notesSign;
        public int shareDataView;
        public int shareDataAttach;
        public int shareDataSend;
        public int vitalsView;
        public int vitalsAdd;
        public int rosView;
        public int rosAdd;
        public int rosEdit;
        public int rosDelete;
        public int rosSearch;
        public int labOrdersView;
        public int labOrdersAdd;
        public int labOrdersDelete;
        public int labOrdersSearch;
        public int labRefusalsView;
        public int labRefusalsAdd;
        public int labRefusalsDelete;
        public int labRefusalsEdit;
        public int radiologyRefusalsView;
        public int radiologyRefusalsAdd;
        public int radiologyRefusalsDelete;
        public int radiologyRefusalsEdit;
        public int procedureRefusalsView;
        public int procedureRefusalsAdd;
        public int procedureRefusalsDelete;
        public int procedureRefusalsEdit;
        public int labResultsView;
        public int labResultsSearch;
        public int labTrendsView;
        public int labTrendsSearch;
        public int immunizationView;
        public int immunizationAdd;
        public int immunizationEdit;
        public int immunizationDelete;
        public int messagesView;
        public int messagesAdd;
        public int messagesEdit;
        public int messagesDelete;
        public int documentsView;
        public int documentsAdd;
        public int teleConsultInviteGuest;
        public int teleConsultSingleCall;
        public int imagingView;
        public int imagingOrder;
        public int imagingReceive;
        public int interactionView;
        public int editPreferences;
        public int overrideAlerts;

        public int clinicalAssessmentsView;
        public int clinicalAssessmentsAdd;
        public int clinicalAssessmentsDelete;
        public int clinicalAssessmentsSign;
        public int clinicalAssessmentsEdit;

        public int medRefusalView;
        public int medRefusalAdd;
        public int medRefusalEdit;
        public int medRefusalDelete;

        public int triageNotesView;
        public int triageNotesAdd;
        public int triageNotesEdit;
        public int triageNotesDelete;
        public int triageNotesMarkAsResolved;
        public int triageNotesBulkDisposition;
        public int triageNotesBulkShare;

        public ClinicalACL() {
            super();
            this.notesView = 0;
            this.notesAdd = 0;
            this.notesEdit = 0;
            this.notesDelete = 0;
            this.notesSearch = 0;
            this.notesSign = 0;
            this.shareDataView = 0;
            this.shareDataAttach = 0;
            this.shareDataSend = 0;
            this.vitalsView = 0;
            this.vitalsAdd = 0;
            this.rosView = 0;
            this.rosAdd = 0;
            this.rosEdit = 0;
            this.rosDelete = 0;
            this.rosSearch = 0;
            this.labOrdersView = 0;
            this.labOrdersAdd = 0;
            this.labOrdersDelete = 0;
            this.labOrdersSearch = 0;

            this.labRefusalsView=0;
            this.labRefusalsAdd=0;
            this.labRefusalsDelete=0;
            this.labRefusalsEdit=0;

            this.radiologyRefusalsView=0;
            this.radiologyRefusalsAdd=0;
            this.radiologyRefusalsDelete=0;
            this.radiologyRefusalsEdit=0;

            this.procedureRefusalsView=0;
            this.procedureRefusalsAdd=0;
            this.procedureRefusalsDelete=0;
            this.procedureRefusalsEdit=0;

            this.labResultsView = 0;
            this.labResultsSearch = 0;
            this.labTrendsView=0;
            this.labTrendsSearch=0;

            this.immunizationView = 0;
            this.immunizationAdd = 0;
            this.immunizationEdit = 0;
            this.immunizationDelete = 0;
            this.messagesView = 0;
            this.messagesAdd = 0;
            this.messagesEdit = 0;
            this.messagesDelete = 0;
            this.documentsView = 0;
            this.documentsAdd = 0;
            this.teleConsultInviteGuest = 0;
            this.teleConsultSingleCall = 0;
            this.imagingView = 0;
            this.imagingOrder = 0;
            this.imagingReceive = 0;

            this.interactionView = 0;
            this.editPreferences = 0;
            this.overrideAlerts = 0;

            this.clinicalAssessmentsView=0;
            this.clinicalAssessmentsAdd=0;
            this.clinicalAssessmentsDelete=0;
            this.clinicalAssessmentsSign=0;
            this.clinicalAssessmentsEdit=0;

            this.medRefusalView=0;
            this.medRefusalAdd=0;
            this.medRefusalEdit=0;
            this.medRefusalDelete=0;

            this.triageNotesView=0;
            this.triageNotesAdd=0;
            this.triageNotesEdit=0;
            this.triageNotesDelete=0;
            this.triageNotesMarkAsResolved=0;
            this.triageNotesBulkDisposition=0;
            this.triageNotesBulkShare=0;

        }
    }

    /**
     * A single view flag with the default value 0, read by isViewSupport.
     */
    public static class Support {
        public int view;
    }


    /**
     * Both flags start at the int default of 0 and are read by isRPMDashboard and isRPMBilling.
     */
    public static class RPM {
        public int addTime;
        public int dashboard;
    }

    /**
     * generate, export and delete each have a check; reconcile has none in this class.
     */
    public static class Interoperateability {
        public int generate;
        public int export;
        public int delete;
        public int reconcile;
    }

}
