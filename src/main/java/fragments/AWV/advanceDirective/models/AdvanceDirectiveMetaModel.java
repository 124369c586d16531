/*
 * Holds one process-wide copy of the advance-directive metadata response, mapped from JSON through
 * Gson field names. It carries the problem chronicity, status and severity lists, plus consent
 * option lists such as types, titles, countries, states, ACP times, contact types and
 * relationships. Callers reach it through getInstance, swap in a freshly parsed copy with setList,
 * and call the is...Valid methods before reading a list. Each of those methods reads through
 * getInstance, so it checks the current shared copy, not the object it is called on. onClearData
 * drops the shared copy, so the next getInstance starts again from empty lists.
 */
package fragments.AWV.advanceDirective.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.EnrollmentWizard.models.AddConsentModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.CCM.PlanWizard.models.ProblemMeta;
import fragments.CCM.PlanWizard.models.RelationShip;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AdvanceDirectiveMetaModel implements Serializable, ClearAllModelsListener {

    /**
     * Starts as an empty Response whose Data already holds empty Problems and EnrollmentConsent,
     * so a fresh instance reads as empty lists rather than nulls.
     */
    public Response response = new Response();

    /**
     * Shared instance; null until the first getInstance call, and null again after onClearData.
     */
    private static AdvanceDirectiveMetaModel _obj;
    public boolean isServiceDataLoaded;
    private static final long serialVersionUID = 1L;

    private AdvanceDirectiveMetaModel() {
    }

    public static AdvanceDirectiveMetaModel getInstance() {
        if (_obj == null) {
            _obj = new AdvanceDirectiveMetaModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance with obj and marks the receiver as loaded; later getInstance
     * calls return obj.
     */
    public void setList(AdvanceDirectiveMetaModel obj) {
        _obj = obj;
        isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Resets the flag and data on the current shared copy before dropping it, so any holder of
        // the old reference also sees it as unloaded.
        _obj.isServiceDataLoaded = false;
        _obj.response.data = null;
        _obj = null;
        return true;
    }


    /**
     * The three problem checks assume response.data and its problems are present, and only test
     * that the chosen list is non-null and non-empty.
     */
    public boolean isChronicLevelDataValid() {
        return ((getInstance().response.data.problems.chronicLevel != null)
                && !getInstance().response.data.problems.chronicLevel.isEmpty());
    }

    public boolean isStatusDataValid() {
        return ((getInstance().response.data.problems.status != null)
                && !getInstance().response.data.problems.status.isEmpty());
    }

    public boolean isSeverityDataValid() {
        return ((getInstance().response.data.problems.severity != null)
                && !getInstance().response.data.problems.severity.isEmpty());
    }

    public boolean isValidConsentStatusData() {
        return (getInstance().response.data != null && getInstance().response.data.consent != null
                && getInstance().response.data.consent.status != null &&
                !getInstance().response.data.consent.status.isEmpty());
    }

    public boolean isValidTitleData() {
        return (getInstance().response.data != null && getInstance().response.data.consent != null
                && getInstance().response.data.consent.title != null &&
                !getInstance().response.data.consent.title.isEmpty());
    }

    public boolean isValidCountryData() {
        return (getInstance().response.data != null && getInstance().response.data.consent != null
                && getInstance().response.data.consent.country != null &&
                !getInstance().response.data.consent.country.isEmpty());
    }

    public boolean isValidStateData() {
        return (getInstance().response.data != null && getInstance().response.data.consent != null
                && getInstance().response.data.consent.states != null &&
                !getInstance().response.data.consent.states.isEmpty());
    }


    public boolean isValidCategoryData() {
        return (getInstance().response.data != null && getInstance().response.data.consent != null
                && getInstance().response.data.consent.type != null &&
                !getInstance().response.data.consent.type.isEmpty());
    }

    /**
     * Only checks that an active consent object exists, not its fields.
     */
    public boolean isValidActiveConsent() {
        return (getInstance().response.data != null && getInstance().response.data.consent != null
                && getInstance().response.data.consent.activeConsent != null);
    }

    /**
     * Unlike the other checks, this also guards response itself and leaves the list test to
     * ListUtil.isValidArrayList.
     */
    public boolean isValidACPTimeData(){
        return (getInstance().response != null && getInstance().response.data != null && getInstance().response.data.consent != null && ListUtil.isValidArrayList(getInstance().response.data.consent.acpTimes));
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    public class Data {
        public Problems problems = new Problems();
        public EnrollmentConsent consent = new EnrollmentConsent();
    }

    public class Problems {
        public String count;
        @SerializedName("chronicity_level")
        public ArrayList<ProblemMeta> chronicLevel = new ArrayList<>();
        public ArrayList<ProblemMeta> status = new ArrayList<>();
        public ArrayList<ProblemMeta> severity = new ArrayList<>();
    }

    public class EnrollmentConsent {
        public ArrayList<ConsentType> type = new ArrayList<>();
        public ArrayList<MetaIdName> status = new ArrayList<>();
        public ArrayList<ProblemMeta> title = new ArrayList<>();
        public ArrayList<ProblemMeta> country = new ArrayList<>();
        public ArrayList<MetaIdTitle> states = new ArrayList<>();
        @SerializedName("active_consent")
        public AddConsentModel activeConsent;
        @SerializedName("acp_times")
        public ArrayList<ACPTime> acpTimes = new ArrayList<>();
        @SerializedName("contact_types")
        public ArrayList<ProblemMeta> contactTypes = new ArrayList<>();
        @SerializedName("relationship")
        public ArrayList<RelationShip> relationshipList = new ArrayList<>();

    }

    public class ACPTime{
        public String key;
        public String val;
        @Override
        public String toString() {
            // Returns val as the text form, so anything that renders an ACPTime through toString
            // shows val rather than key.
            return val;
        }
    }

    public class ConsentType {
        public String id;
        public String name;
        public String slug;
        public String value;
        public String parent;
    }

}
