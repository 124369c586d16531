/*
 * Turns a JSON reply into an InboxAttachmentModel by hand for Gson: it reads the response message
 * and code, then, when present, the data header and each section with its coded name, title and
 * text. A section's entry object is checked for the list keys named in TYPE, and each matching
 * array goes to a helper that builds a typed list of medications, allergies, labs or vital signs.
 * The key names for code, code system and display name come from three string fields that every
 * helper and deserialize share.
 */
package models.inbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

import util.utilities.Logger;

public class InboxAttachmentDeserializer implements JsonDeserializer<InboxAttachmentModel> {


    /**
     * Key names read by every helper and by deserialize; changing one changes the key looked up
     * everywhere, including the header and each section's code object.
     */
    private String code = "code";
    private String codeSystemName = "codeSystemName";
    /**
     * The display name is read from the key drug in every object, including labs, vital signs, the
     * header and section codes.
     */
    private String displayName = "drug";


    private void handleEntrySocialH(InboxAttachmentSection s, JsonArray socialHistory) {

    }

    private void handleEntryProblemF(InboxAttachmentSection s, JsonArray problemFacts) {

    }

    /**
     * Builds one VitalSigns per array element, copying code, code system, display name, unit and
     * value as strings; a null or empty array gives an empty list rather than null. Each element
     * must be an object with all five keys, because a missing key makes get return null and the
     * following getAsString call then throws.
     */
    private ArrayList<InboxAttachmentEntry.VitalSigns> handleEntryVitals(JsonArray values) {
        ArrayList<InboxAttachmentEntry.VitalSigns> list = new ArrayList<>();
        if (values != null && values.size() > 0) {
            int count = values.size();
            InboxAttachmentEntry.VitalSigns temp;
            for (int i = 0; i < count; i++) {
                temp = new InboxAttachmentEntry.VitalSigns();
                JsonObject item = values.get(i).getAsJsonObject();
                temp.code = item.get(code).getAsString();
                temp.codeSystemName = item.get(codeSystemName).getAsString();
                temp.displayName = item.get(displayName).getAsString();
                temp.unit = item.get("unit").getAsString();
                temp.value = item.get("value").getAsString();
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * Reads exactly the same five keys as handleEntryVitals but into Lab objects, so a change to
     * the element format has to be made in both helpers.
     */
    private ArrayList<InboxAttachmentEntry.Lab> handleEntryLabs(JsonArray labs) {
        ArrayList<InboxAttachmentEntry.Lab> list = new ArrayList<>();
        if (labs != null && labs.size() > 0) {
            int count = labs.size();
            InboxAttachmentEntry.Lab temp;
            for (int i = 0; i < count; i++) {
                temp = new InboxAttachmentEntry.Lab();
                JsonObject item = labs.get(i).getAsJsonObject();
                temp.code = item.get(code).getAsString();
                temp.codeSystemName = item.get(codeSystemName).getAsString();
                temp.displayName = item.get(displayName).getAsString();
                temp.unit = item.get("unit").getAsString();
                temp.value = item.get("value").getAsString();
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * Reads only code, code system name and display name for each allergy; any unit or value sent
     * is ignored. Null or empty input gives an empty list.
     */
    private ArrayList<InboxAttachmentEntry.Allergy> handleEntryAllergies(JsonArray allergies) {
        ArrayList<InboxAttachmentEntry.Allergy> list = new ArrayList<>();
        if (allergies != null && allergies.size() > 0) {
            int count = allergies.size();
            InboxAttachmentEntry.Allergy temp;
            for (int i = 0; i < count; i++) {
                temp = new InboxAttachmentEntry.Allergy();
                JsonObject item = allergies.get(i).getAsJsonObject();
                temp.code = item.get(code).getAsString();
                temp.codeSystemName = item.get(codeSystemName).getAsString();
                temp.displayName = item.get(displayName).getAsString();
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * Each element must carry code, code system name and display name keys or getAsString throws;
     * null or empty input gives an empty list.
     */
    private ArrayList<InboxAttachmentEntry.Medication> handleEntryMed(JsonArray medications) {
        ArrayList<InboxAttachmentEntry.Medication> list = new ArrayList<>();
        if (medications != null && medications.size() > 0) {
            int count = medications.size();
            InboxAttachmentEntry.Medication temp;
            for (int i = 0; i < count; i++) {
                temp = new InboxAttachmentEntry.Medication();
                JsonObject item = medications.get(i).getAsJsonObject();
                temp.code = item.get(code).getAsString();
                temp.codeSystemName = item.get(codeSystemName).getAsString();
                temp.displayName = item.get(displayName).getAsString();
                if (item.has("route") && item.get("route").isJsonNull()) {
                    if (item.get("route").isJsonObject()) {
                        JsonObject route = item.getAsJsonObject("route");
                        temp.route.code = route.get(code).getAsString();
                        temp.route.codeSystemName = route.get(codeSystemName).getAsString();
                        temp.route.displayName = route.get(displayName).getAsString();
                    }
                }
                if (item.has("doseQty") && item.get("doseQty").isJsonNull()) {
                    if (item.get("doseQty").isJsonObject()) {
                        JsonObject doseQty = item.getAsJsonObject("doseQty");
                        temp.doseQty.unit = doseQty.get("unit").getAsString();
                        temp.doseQty.value = doseQty.get("value").getAsString();
                    }
                }
                if (item.has("period") && item.get("period").isJsonNull()) {
                    if (item.get("period").isJsonObject()) {
                        JsonObject period = item.getAsJsonObject("period");
                        temp.period.unit = period.get("unit").getAsString();
                        temp.period.value = period.get("value").getAsString();
                    }
                }
                list.add(temp);
            }
        }
        return list;
    }

    @Override
    public InboxAttachmentModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new model is built on each call; this method does not touch the shared instance that
        // setList manages.
        InboxAttachmentModel model = new InboxAttachmentModel();
        // The top-level object must hold a response object with msg and code keys, otherwise a
        // null reference is used and a NullPointerException ends the parse.
        JsonObject responseObj = json.getAsJsonObject().getAsJsonObject("response");
        Logger.log("responseObject: " + responseObj.toString());
        model.response.message = responseObj.get("msg").getAsString();
        model.response.code = responseObj.get(code).getAsString();
        // Without data the model keeps its default empty header and section list, so callers still
        // get non-null objects.
        if (responseObj.has("data")) {
            JsonObject dataObj = responseObj.get("data").getAsJsonObject();

            if (dataObj.has("header")) {
                JsonObject header = dataObj.get("header").getAsJsonObject();
                model.response.data.header.code = header.get(code).getAsString();
                model.response.data.header.codeSystemName = header.get(codeSystemName).getAsString();
                model.response.data.header.displayName = header.get(displayName).getAsString();
            }
            if (dataObj.has("section")) {
                JsonArray section = dataObj.getAsJsonArray("section");
                // Sections are read in array order, and each one is appended even when its entry
                // fails to parse.
                if (section.size() > 0) {
                    int count = section.size();
                    InboxAttachmentSection s;
                    for (int i = 0; i < count; i++) {
                        JsonObject sectionObj = section.get(i).getAsJsonObject();
                        s = new InboxAttachmentSection();
                        // The section code is itself an object using the same three key names;
                        // these reads sit outside the try, so one malformed section ends the whole
                        // parse instead of being skipped.
                        JsonObject code1 = sectionObj.get(code).getAsJsonObject();
                        s.code.code = code1.get(code).getAsString();
                        s.code.codeSystemName = code1.get(codeSystemName).getAsString();
                        s.code.displayName = code1.get(displayName).getAsString();
                        s.title = sectionObj.get("title").getAsString();
                        s.text = sectionObj.get("text").getAsString();

                        try {
                            JsonObject entry = null;
                            // The entry is optional: when it is absent or not an object, s.entry
                            // stays null, so readers of a section must handle a missing entry.
                            if (sectionObj.has("entry") && sectionObj.get("entry") != null && sectionObj.get("entry").isJsonObject()) {
                                entry = sectionObj.get("entry").getAsJsonObject();

                                if (entry != null) {
                                    s.entry = new InboxAttachmentEntry();
                                    // Keys are tested in a fixed order and each match overwrites
                                    // type while the lists build up: an entry holding both
                                    // medications and labs ends with type labs and both lists
                                    // filled.
                                    if (entry.has(InboxAttachmentDeserializer.TYPE.MED)) {
                                        s.entry.type = InboxAttachmentDeserializer.TYPE.MED;
                                        s.entry.medications = handleEntryMed(entry.getAsJsonArray(InboxAttachmentDeserializer.TYPE.MED));
                                    }

                                    if (entry.has(InboxAttachmentDeserializer.TYPE.ALLERGIES)) {
                                        s.entry.type = InboxAttachmentDeserializer.TYPE.ALLERGIES;
                                        s.entry.allergies = handleEntryAllergies(entry.getAsJsonArray(InboxAttachmentDeserializer.TYPE.ALLERGIES));
                                    }

                                    if (entry.has(InboxAttachmentDeserializer.TYPE.LABS)) {
                                        s.entry.type = InboxAttachmentDeserializer.TYPE.LABS;
                                        s.entry.labs = handleEntryLabs(entry.getAsJsonArray(InboxAttachmentDeserializer.TYPE.LABS));
                                    }

                                    if (entry.has(InboxAttachmentDeserializer.TYPE.VITAL)) {
                                        s.entry.type = InboxAttachmentDeserializer.TYPE.VITAL;
                                        s.entry.vitalSigns = handleEntryVitals(entry.getAsJsonArray(InboxAttachmentDeserializer.TYPE.VITAL));
                                    }

                                    if (entry.has(InboxAttachmentDeserializer.TYPE.SOCIAL_HISTORY)) {
                                        s.entry.type = InboxAttachmentDeserializer.TYPE.SOCIAL_HISTORY;
                                        handleEntrySocialH(s, entry.getAsJsonArray(InboxAttachmentDeserializer.TYPE.SOCIAL_HISTORY));
                                    }

                                    if (entry.has(InboxAttachmentDeserializer.TYPE.PROBLEM_FACTS)) {
                                        s.entry.type = InboxAttachmentDeserializer.TYPE.PROBLEM_FACTS;
                                        handleEntryProblemF(s, entry.getAsJsonArray(InboxAttachmentDeserializer.TYPE.PROBLEM_FACTS));
                                    }
                                }
                            }
                        } catch (IllegalStateException ex) {
                            // Any failure inside the entry, such as a key whose value is not an
                            // array, is logged, and the section is kept with whatever entry fields
                            // were set before the failure.
                            Logger.logException(ex);
                        }catch (Exception ex) {
                            Logger.logException(ex);
                        }
                        model.response.data.sections.add(s);
                    }
                }
            }

        }


        return model;
    }


    /**
     * Keys looked for inside a section's entry; the matched string is also stored in
     * InboxAttachmentEntry.type, so comparing type with these constants tells which list matched
     * last.
     */
    public static final class TYPE {

        public static final String MED = "medications";
        public static final String ALLERGIES = "allergies";
        public static final String LABS = "labs";
        public static final String VITAL = "vital_signs";
        public static final String SOCIAL_HISTORY = "social_history";
        public static final String PROBLEM_FACTS = "problem_facts";


    }
}
