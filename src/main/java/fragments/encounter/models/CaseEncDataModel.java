/*
 * Holds the choices made while building a new encounter as one lazily created shared instance:
 * case, visit reason, template, type, location, billing type, parent encounter, provider,
 * specialty, referring provider and linked appointment, plus checkbox flags. Spinner picks arrive
 * through EncSpinnerData.setEncDataType. Every isValid check and getter reads getInstance(), not
 * the receiver, so results always reflect the shared object. The class does not implement
 * ClearAllModelsListener, so onClearData only resets state when called directly.
 */
package fragments.encounter.models;

import fragments.Calendar.models.Appointment;

import java.io.Serializable;

import util.utilities.TextUtils;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class CaseEncDataModel implements Serializable {
    private static CaseEncDataModel _obj;
    private static final long serialVersionUID = 1L;

    /**
     * Provider, specialty, location and referring provider start as new empty objects, so they are
     * non-null but fail their isValid checks until an id is set. caseType, billingType and
     * linkedAppointment stay null.
     */
    public CaseEncDataModel() {
        this.encTemplate = null;
        this.visitReason = null;
        this.encType = null;
        this.dateOfService="";
        this.parentEncounter=null;
        this.speciality = new EncProSpeciality();
        this.provider = new EncounterProviderMetaModel();
        this.encLocation = new EncLocation();
        this.referringProvider = new ProviderSearchModel();
        this.isNonMuChecked=false;
        this.isLinkedChecked=false;
    }

    public static CaseEncDataModel getInstance(){
        if(_obj==null){
            _obj=new CaseEncDataModel();
            return _obj;
        }else{
            return _obj;
        }
    }

    public PatientsCase caseType;
    public VisitReason visitReason;
    public EncTemplate encTemplate;
    public EncType encType ;
    public EncLocation encLocation;
    public BillingType billingType;
    public boolean isGeneratedEsuperBill = false;
    public String dateOfService="";
    public String encounterId;
    public EncounterData parentEncounter ;
    public String voiceMailId;
    public EncounterProviderMetaModel provider;
    public EncProSpeciality speciality;
    public ProviderSearchModel referringProvider;
    public boolean isNonMuChecked=false;
    public boolean isLinkedChecked=false;
    public Appointment linkedAppointment;

    /**
     * Dropping the instance makes the next getInstance return a freshly defaulted model.
     */
    public boolean onClearData() {
        _obj=null;
        return true;
    }

    /**
     * The case needs a non-null object with an id that passes isValidValues. Visit reason,
     * template, type and billing type below are checked only for null.
     */
    public boolean isValidCase() {
        return (
                getInstance().caseType != null
                &&
                TextUtils.isValidValues(getInstance().caseType.id)
        );
    }
    public boolean isValidVisitReason() {
        return (
                getInstance().visitReason != null
        );
    }
    public boolean isValidTemplate() {
        return (
                getInstance().encTemplate != null
        );
    }
    public boolean isValidEncType() {
        return (
                getInstance().encType!= null
        );
    }
    public boolean isValidEncLocation() {
        return (
                getInstance().encLocation!= null
                        &&
                        TextUtils.isValidValues(getInstance().encLocation.id)
        );
    }
    public boolean isValidParentEnc() {
        return (
                getInstance().parentEncounter != null
                        &&
                        TextUtils.isValidValues(getInstance().parentEncounter.id)
        );
    }
    public boolean isValidBillType() {
        return (
                getInstance().billingType != null
        );
    }
    public boolean isValidLinkedAppoint() {
        return (
                getInstance().linkedAppointment!= null
                        &&
                        TextUtils.isValidValues(getInstance().linkedAppointment.id)
        );
    }
    public boolean isValidProvider() {
        return (
                getInstance().provider!= null
                        &&
                        TextUtils.isValidValues(getInstance().provider.id)
        );
    }
    public boolean isValidSpeciality(){
        return (
                getInstance().speciality!= null
                        &&
                        TextUtils.isValidValues(getInstance().speciality.specialtyId)
        );
    }

    /**
     * Tests the id through ProviderSearchModel.getProviderId rather than a field.
     */
    public boolean isValidReferringProvider(){
        return (
                getInstance().referringProvider!= null
                        &&
                        TextUtils.isValidValues(getInstance().referringProvider.getProviderId())
        );
    }

    /**
     * Each of these getters returns "" whenever its matching isValid check fails, so callers get
     * an empty string instead of null.
     */
    public String getParentEncounterTitle(){
        return getInstance().isValidParentEnc() ? getInstance().parentEncounter.toString() : "";
    }

    public String getProviderId(){
        return getInstance().isValidProvider() ? getInstance().provider.id : "" ;
    }

    public String getEncTypeString(){
        return getInstance().isValidEncType() ? getInstance().encType.toString() : "";
    }

    public String getEncTemplateString() {
        return getInstance().isValidTemplate() ? getInstance().encTemplate.toString() : "";
    }
}
