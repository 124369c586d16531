/*
 * Holds one shared, lazily created model of CDA document data returned by a service call.
 * getInstance builds an empty instance on first use, setList swaps in another instance (typically
 * a parsed response), and onClearData drops it so the next getInstance starts empty. The response
 * carries a code, a message and a list of TopData entries. Each entry nests a Data object with
 * encounter, patient, document info and a list of sections. Every constructor call registers the
 * new instance with BaseActivity's clear-data listeners, so an app-wide clear resets this model
 * too.
 */
package models.CDA;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CDA.Titles;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CDAIntegration implements ClearAllModelsListener {
    private static CDAIntegration _obj;
    /**
     * Nine section titles, kept in the order listed; nothing in this class reads them.
     */
    public static final String[] SECTION_KEYS = {
            "Instructions",
            "Medications Administered",
            "Results",
            "Procedures",
            "Medications",
            "Vital Signs",
            "Encounters",
            "Social History",
            "Immunization"
    };
    /**
     * Starts as an empty Response with an empty data list, so callers can walk response.data
     * without a null check until another instance replaces this one.
     */
    public Response response = new Response();

    public CDAIntegration() {
        // Registering here, rather than in getInstance, means any instance built with new,
        // including one created after a clear, is also reset by the next clear-data broadcast.
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Creates a fresh instance on the first call and again after onClearData or setList(null) has
     * left the shared field null.
     */
    public static CDAIntegration getInstance() {
        if (_obj == null) {
            _obj = new CDAIntegration();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance no matter which instance this is called on; later getInstance
     * calls return the given object.
     */
    public void setList(CDAIntegration obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Dropping the reference is the whole reset; returning true reports that this model was
        // cleared.
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<TopData> data = new ArrayList<>();
    }

    public class Patient {
        public String ID;
        public String FirstName;
        public String LastName;
        public String DOB;
        public String Address;
        public String City;
        public String State;
        public String PostalCode;
        public String PhoneNumber;

    }

    public class DocumentInfo {
        public String DocumentID;
        public String DocumentTitle;
        public String AuthorName;
        public String DocumentDate;
        public String DocumentType;
        public String CustodianName;

    }

    public class Encounter {
        public String ID;
        public String PID;
        public String DATE_OF_SERVICE;
        public String PCP_ID;
        public String PCP_NAME;
        public String CHEIF_COMPLAINT;
        public String FACILITY_ID;

    }

    public class Medication {
        public String name;
        public String strength;
        public String dose_qty;
        public String dose_unit;
        public String comments;
        public String prescribed_datetime;
        public String provider_name;
        public String status;
        public String route;
        public String frequency;
        public String rxnorm_id;

    }

    public class Labs {
        public String title;
        public String value;
        public String unit;
        public String datetime;
        public String REF_RANGE;
        public String IS_NORMAL;

    }

    public class Vital {
        public String title;
        public String datetime;
        public String value;
        public String unit;
    }

    /**
     * VALUES holds untyped entries, so readers must cast each one; isEmpty starts true and stays
     * true until some code sets it.
     */
    public class Section {
        public String code;
        public String title;
        public String codeText;
        public ArrayList<Object> VALUES = new ArrayList<>();
        public ArrayList<Titles> titles = new ArrayList<>();
        public boolean isEmpty = true;

    }

    /**
     * The uppercase JSON keys ENCOUNTER, PATIENT, DOCUMENT_INFO and SECTIONS map onto these
     * fields; each starts non-null, so an entry whose JSON omits a block still has an empty object
     * to read.
     */
    public class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("ENCOUNTER")
        public Encounter encounter = new Encounter();

        @SerializedName("PATIENT")
        public Patient patient = new Patient();

        @SerializedName("DOCUMENT_INFO")
        public DocumentInfo documentInfo = new DocumentInfo();

        @SerializedName("SECTIONS")
        public ArrayList<Section> sections = new ArrayList<>();

    }

    /**
     * Fields are matched to JSON keys by their own names, except creator_name and pcp_name, which
     * are renamed to camelCase; data defaults to an empty Data.
     */
    public class TopData {

        public String id;

        public String created;

        public String title;

        public String date;

        public String created_by;

        @SerializedName("creator_name")
        public String creatorName;

        public String pcp_id;

        public String pid;

        @SerializedName("pcp_name")
        public String pcpName;

        public Data data = new Data();

    }
}
