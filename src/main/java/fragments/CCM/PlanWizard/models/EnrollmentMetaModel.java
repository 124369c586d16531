/*
 * Holds the enrollment metadata as a shared, lazily created object, with the same guard pattern as
 * the plan metadata. Public checks chain through private ones (data, then problems or consent,
 * then the list) before testing a list with ListUtil. All of them read through getInstance().
 * isServiceDataLoaded records whether setList has run, and onClearData resets it and drops the
 * instance.
 */
package fragments.CCM.PlanWizard.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.EnrollmentWizard.models.CCMType;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class EnrollmentMetaModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1;
    private static EnrollmentMetaModel _obj;
    public Response response = new Response();
    /**
     * True after setList, and false on a new instance or after a clear.
     */
    public boolean isServiceDataLoaded;

    private EnrollmentMetaModel() {
    }

    public static EnrollmentMetaModel getInstance() {
        if (_obj == null) {
            _obj = new EnrollmentMetaModel();
        }
        return _obj;
    }

    public void setList(EnrollmentMetaModel obj) {
        _obj = obj;
        // The flag is set on the object setList is called on, not on obj. Code that reads
        // getInstance().isServiceDataLoaded afterwards sees obj's own value.
        isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The flag is reset on the held object before the reference is dropped, so holders of that
        // object see it as not loaded.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * True only when all four problem lists (chronicity level, status, severity and type) pass
     * their guards.
     */
    public boolean isValidSpData() {
        return getInstance().isChronicLevelDataValid() && getInstance().isStatusDataValid()
                && getInstance().isSeverityDataValid() && getInstance().isValidType();
    }

    public boolean isChronicLevelDataValid() {
        return isValidProblems() && ListUtil.isValidList(getInstance().response.data.problems.chronicLevel);
    }

    public boolean isStatusDataValid() {
        return isValidProblems() && ListUtil.isValidList(getInstance().response.data.problems.status);
    }

    public boolean isSeverityDataValid() {
        return isValidProblems() && ListUtil.isValidList(getInstance().response.data.problems.severity);
    }

    public boolean isValidType() {
        return isValidProblems() && ListUtil.isValidList(getInstance().response.data.problems.type);
    }

    /**
     * Link shared by the four problem guards. A null problems section makes all of them false.
     */
    private boolean isValidProblems() {
        return isValidData() && getInstance().response.data.problems != null;
    }


    public boolean isValidCCMTypes() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.ccmTypes);
    }

    public boolean isValidConsentStatusData() {
        return isValidConsent() && ListUtil.isValidList(getInstance().response.data.consent.status);
    }

    public boolean isValidTitleData() {
        return isValidConsent() && ListUtil.isValidList(getInstance().response.data.consent.title);
    }
    public boolean isValidCountryData() {
        return isValidConsent() && ListUtil.isValidList(getInstance().response.data.consent.country);
    }
    public boolean isValidStateData() {
        return isValidConsent() && ListUtil.isValidList(getInstance().response.data.consent.states);
    }

    public boolean isValidCategoryData() {
        return isValidConsent() && ListUtil.isValidList(getInstance().response.data.consent.type);
    }

    /**
     * Link for every consent guard, including the check on activeConsent.
     */
    private boolean isValidConsent() {
        return isValidData() && getInstance().response.data.consent != null;
    }

    /**
     * Base check for every chain in this class. It relies on response being non-null, as it is on
     * a new instance.
     */
    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isValidActiveConsent() {
        // activeConsent has no initializer, so this is false until a parsed response provides one.
        return isValidConsent() && getInstance().response.data.consent.activeConsent != null;
    }

    public boolean isValidRelationshipData() {
        return isValidConsent() && ListUtil.isValidList(getInstance().response.data.consent.relationshipList);
    }

    /**
     * The nested classes here are static, so they can be built without an outer
     * EnrollmentMetaModel.
     */
    public static class Response {
        @SuppressWarnings("unused")
        public String code;
        @SerializedName("msg")
        @SuppressWarnings("unused")
        public String message;
        public Data data = new Data();
    }


    public static class Data {
        public Problems problems = new Problems();
        @SerializedName("ccm_types")
        public ArrayList<CCMType> ccmTypes = new ArrayList<>();
        public EnrollmentConsent consent = new EnrollmentConsent();
    }

    /**
     * Consent metadata. Its lists default to empty, and activeConsent defaults to null.
     */
    public static class EnrollmentConsent {
        @SerializedName("active_consent")
        public AddConsentModel activeConsent;
        public ArrayList<ConsentType> type = new ArrayList<>();
        public ArrayList<MetaIdName> status = new ArrayList<>();
        @SerializedName("contact_types")
        public ArrayList<ProblemMeta> contactTypes = new ArrayList<>();
        public ArrayList<ProblemMeta> title = new ArrayList<>();
        public ArrayList<ProblemMeta> country = new ArrayList<>();
        public ArrayList<MetaIdTitle> states = new ArrayList<>();
        @SerializedName("relationship")
        public ArrayList<RelationShip> relationshipList = new ArrayList<>();
    }

    /**
     * count is kept as a string, like the other server values here.
     */
    public static class Problems {
        public String count;
        @SerializedName("chronicity_level")
        public ArrayList<ProblemMeta> chronicLevel = new ArrayList<>();
        public ArrayList<ProblemMeta> status = new ArrayList<>();
        public ArrayList<ProblemMeta> severity = new ArrayList<>();
        public ArrayList<MetaKeyValue> type = new ArrayList<>();
    }

    public static class ConsentType {
        public String id;
        public String name;
        public String value;
        public String parent;
        public String slug;
    }
}
