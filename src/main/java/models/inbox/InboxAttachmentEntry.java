/*
 * Holds the parsed entry of one attachment section: a type string and separate lists for
 * medications, allergies, vital signs and labs, which start empty so readers can iterate without
 * null checks. Medication nests a route coded like the other items, plus a dose quantity and a
 * period as unit-value pairs.
 */
package models.inbox;

import java.util.ArrayList;

public class InboxAttachmentEntry {
    /**
     * Set to the TYPE key of the last list found during parsing; other lists may still hold data.
     */
    public String type;
    public ArrayList<Medication> medications = new ArrayList<>();
    public ArrayList<Allergy> allergies = new ArrayList<>();
    public ArrayList<VitalSigns> vitalSigns = new ArrayList<>();
    public ArrayList<Lab> labs = new ArrayList<>();

    public static class Lab {
        public String code;
        public String codeSystemName;
        public String displayName;
        public String unit;
        public String value;
    }

    public static class VitalSigns {
        public String code;
        public String codeSystemName;
        public String displayName;
        public String unit;
        public String value;
    }

    public static class Allergy {
        public String code;
        public String codeSystemName;
        public String displayName;
    }

    public static class UnitVal {
        public String unit;
        public String value;
    }

    public static class Header {
        public String code;
        public String codeSystemName;
        public String displayName;
    }

    public static class Medication {
        public String code;
        public String codeSystemName;
        public String displayName;
        public Header route = new Header();
        public UnitVal period = new UnitVal();
        public UnitVal doseQty = new UnitVal();
    }

}
