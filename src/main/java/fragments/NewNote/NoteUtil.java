/*
 * Turns note section models into org.json objects and holds the string and int constants that
 * identify note sections and related keys. The two converters walk a list of sections and copy the
 * id, title, slug, sort order and formatted note text into a map. They then gather each section's
 * extra data by serializing it with Gson and reparsing the text as a JSONObject, and store these
 * in a JSONArray under extra_data. A section that fails at any step is logged and left out, so the
 * result can be shorter than the input. The nested constant holders share no state and are read
 * directly by callers.
 */
package fragments.NewNote;

import com.google.gson.Gson;

import fragments.NewNote.models.NoteReviewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import models.NewNote.NoteTemplatesModel;

import org.json.JSONArray;
import org.json.JSONObject;

import util.utilities.Logger;
import util.utilities.TextUtils;

public class NoteUtil {

    /**
     * Builds one JSONObject per template section, in input order. The keys are fixed snake_case
     * names whatever the model's field names are. extra_data is always present, as an empty array
     * when the section has neither a single extra object nor a list of them. Example: a section
     * with extra_data set and two entries in extraArrayData yields an extra_data array of three
     * objects, the single object first, then the list entries in list order.
     */
    public static ArrayList<JSONObject> getSectionJsonData(ArrayList<NoteTemplatesModel.Section> dataList) {
        Gson gson = new Gson();

        ArrayList<JSONObject> jsonDataList = new ArrayList<>();

        // A null dataList throws NullPointerException here, outside the try block, so it reaches
        // the caller instead of being logged.
        for (NoteTemplatesModel.Section obj: dataList
             ) {
            Map<String, Object> jsonMap = new HashMap<>();

            try {
                jsonMap.put("section_title_id", obj.section_title_id);
                jsonMap.put("section_title", obj.section_title);
                jsonMap.put("slug", obj.slug);
                jsonMap.put("sort_order", obj.sort_order);
                jsonMap.put("note_text", TextUtils.getFormatText(obj.note_text));

                JSONArray jsonArray = new JSONArray();

                if (obj.extra_data != null) {
                    String jsonObjString = gson.toJson(obj.extra_data);
                    // Gson renders the object as JSON text and JSONObject reparses it. If that
                    // text is not a JSON object, such as a bare string or number, the constructor
                    // throws and the whole section is skipped.
                    JSONObject jsonObject1 = new JSONObject(jsonObjString);
                    jsonArray.put(jsonObject1);
                }

                // An empty list is treated the same as null and adds nothing to the array.
                if (obj.extraArrayData != null && !obj.extraArrayData.isEmpty()) {
                    for (Object object: obj.extraArrayData
                    ) {
                        String jsonObjString = gson.toJson(object);
                        JSONObject jsonObject2 = new JSONObject(jsonObjString);
                        jsonArray.put(jsonObject2);
                    }
                }

                JSONObject jsonObject = new JSONObject(jsonMap);
                // extra_data is added after the object is built from the map and is set even when
                // the array is empty.
                jsonObject.put("extra_data", jsonArray);

                // Reached only when every step above succeeded, so a section that threw is absent
                // from the result rather than added half-filled.
                jsonDataList.add(jsonObject);

            } catch (Exception e) {
                // The failure is only logged. The loop goes on with the next section, and the
                // caller gets no signal that a section was dropped.
                Logger.logException(e);
            }
        }

      // Empty when the input is empty or when every section failed.
      return jsonDataList;
    }

    /**
     * Produces the same keys and extra_data layout as getSectionJsonData, reading the review
     * model's camelCase fields. Review sections have only a list of extra entries, so there is no
     * single extra object to put first. A section that throws is logged and dropped in the same
     * way.
     */
    public static ArrayList<JSONObject> getSectionReviewJsonData(ArrayList<NoteReviewModel.NoteReview> dataList) {
        Gson gson = new Gson();
        ArrayList<JSONObject> jsonDataList = new ArrayList<>();

        for (NoteReviewModel.NoteReview obj: dataList
        ) {
            Map<String, Object> jsonMap = new HashMap<>();

            try {
                jsonMap.put("section_title_id", obj.sectionTitleId);
                jsonMap.put("section_title", obj.sectionTitle);
                jsonMap.put("slug", obj.slug);
                // sortOrder is a primitive int, so sort_order is always a number, 0 when the field
                // was never set.
                jsonMap.put("sort_order", obj.sortOrder);
                jsonMap.put("note_text", TextUtils.getFormatText(obj.noteText));

                JSONArray jsonArray = new JSONArray();
                if (obj.extraData != null && !obj.extraData.isEmpty()) {
                    for (Object object: obj.extraData
                    ) {
                        // Entries are whatever Gson produced for the elements of extra_data.
                        // Re-serializing each one and parsing it as a JSONObject succeeds only for
                        // JSON objects; any other entry throws and drops the section.
                        String jsonObjString = gson.toJson(object);
                        JSONObject jsonObject2 = new JSONObject(jsonObjString);
                        jsonArray.put(jsonObject2);
                    }
                }

                JSONObject jsonObject = new JSONObject(jsonMap);
                jsonObject.put("extra_data", jsonArray);

                jsonDataList.add(jsonObject);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }


        return jsonDataList;
    }

    /**
     * Integer codes for section kinds, numbered consecutively from 0 to 46. review has no matching
     * entry in NoteSlugs, so it is the one kind here without a slug string. These are plain ints,
     * so nothing checks that a new value is unique.
     */
    public static class NoteRowType {
        public static final int allergies = 0;
        public static final int hospital_course = 1;
        public static final int discharge_diagnosis = 2;
        public static final int discharge_medication = 3;
        public static final int plan_of_care = 4;
        public static final int physical_examination = 5;
        public static final int vital_signs = 6;
        public static final int family_history = 7;
        public static final int functional_status = 8;
        public static final int history_of_present_illness = 9;
        public static final int diagnostic_results = 10;
        public static final int immunizations = 11;
        public static final int past_medical_history = 12;
        public static final int payment_sources = 13;
        public static final int past_surgical_history = 14;
        public static final int problems = 15;
        public static final int chief_complaint = 16;
        public static final int review_of_systems = 17;
        public static final int social_history = 18;
        public static final int reason_for_visit = 19;
        public static final int medications = 20;
        public static final int lab_results = 21;
        public static final int assessment = 22;
        public static final int plan = 23;
        public static final int procedure_history = 24;
        public static final int reason_for_referral = 25;
        public static final int subjective_data = 26;
        public static final int objective_data = 27;
        public static final int complications = 28;
        public static final int indications = 29;
        public static final int procedure_description = 30;
        public static final int postprocedure_diagnosis = 31;
        public static final int specimens_removed = 32;
        public static final int medical_history = 33;
        public static final int medications_administered = 34;
        public static final int procedure_findings = 35;
        public static final int implants = 36;
        public static final int planned_procedure = 37;
        public static final int estimated_blood_loss = 38;
        public static final int disposition = 39;
        public static final int anesthesia = 40;
        public static final int advance_directives = 41;
        public static final int medical_equipment = 42;
        public static final int procedures = 43;
        public static final int encounters = 44;
        public static final int treatment_plan = 45;
        public static final int review = 46;
    }

    /**
     * Slug strings for section kinds. Each value equals its constant's name, and the set matches
     * NoteRowType except for review.
     */
    public static class NoteSlugs {
        public static final String allergies = "allergies";
        public static final String hospital_course = "hospital_course";
        public static final String discharge_diagnosis = "discharge_diagnosis";
        public static final String discharge_medication = "discharge_medication";
        public static final String plan_of_care = "plan_of_care";
        public static final String physical_examination = "physical_examination";
        public static final String vital_signs = "vital_signs";
        public static final String family_history = "family_history";
        public static final String functional_status = "functional_status";
        public static final String history_of_present_illness = "history_of_present_illness";
        public static final String diagnostic_results = "diagnostic_results";
        public static final String immunizations = "immunizations";
        public static final String past_medical_history = "past_medical_history";
        public static final String payment_sources = "payment_sources";
        public static final String past_surgical_history = "past_surgical_history";
        public static final String problems = "problems";
        public static final String chief_complaint = "chief_complaint";
        public static final String review_of_systems = "review_of_systems";
        public static final String social_history = "social_history";
        public static final String reason_for_visit = "reason_for_visit";
        public static final String medications = "medications";
        public static final String lab_results = "lab_results";
        public static final String assessment = "assessment";
        public static final String plan = "plan";
        public static final String procedure_history = "procedure_history";
        public static final String reason_for_referral = "reason_for_referral";
        public static final String subjective_data = "subjective_data";
        public static final String objective_data = "objective_data";
        public static final String complications = "complications";
        public static final String indications = "indications";
        public static final String procedure_description = "procedure_description";
        public static final String postprocedure_diagnosis = "postprocedure_diagnosis";
        public static final String specimens_removed = "specimens_removed";
        public static final String medical_history = "medical_history";
        public static final String medications_administered = "medications_administered";
        public static final String procedure_findings = "procedure_findings";
        public static final String implants = "implants";
        public static final String planned_procedure = "planned_procedure";
        public static final String estimated_blood_loss = "estimated_blood_loss";
        public static final String disposition = "disposition";
        public static final String anesthesia = "anesthesia";
        public static final String advance_directives = "advance_directives";
        public static final String medical_equipment = "medical_equipment";
        public static final String procedures = "procedures";
        public static final String encounters = "encounters";
        public static final String treatment_plan = "treatment_plan";
    }

    /**
     * Identifiers for the source of prefilled section content, with last-note (_from_ln) and
     * demographic (_from_demo) variants of family, past medical and social history. These fields
     * are not final, so they are shared static state that any code can reassign at runtime.
     */
    public static class NoteSectionTypes {
        public static String LAB_RESULTS = "labs";
        public static String MEDICATIONS = "medications";
        public static String Allergies = "allergies";
        public static String VITAL_SIGNS = "vitals_latest";
        public static String REVIEW_OF_SYSTEM = "latest_ros";
        public static String FAMILY_HISTORY_LAST_NOTE = "fh_from_ln";
        public static String PAST_MEDICAL_HISTORY_FROM_LAST_NOTE = "ph_from_ln";
        public static String SOCIAL_HISTORY_FROM_LAST_NOTE = "sh_from_ln";

        public static String FAMILY_HISTORY_DEMO = "fh_from_demo";
        public static String PAST_MEDICAL_HISTORY_FROM_DEMO = "ph_from_demo";
        public static String SOCIAL_HISTORY_FROM_DEMO = "sh_from_demo";

        /**
         * Builds lab time-window identifiers by plain string concatenation, with no checks on the
         * argument: getLabsForHours("72") gives last_72_hours, and a null argument gives
         * last_null_hours. The month form ends in _month, singular, unlike the other three.
         */
        public static class NoteSectionSubTypes {
            public static String getLabsForHours(String hours) { //Like last_72_hours for labs
                return "last_"+hours+"_hours";
            }

            public static String getLabsForDays(String days) { //Like last_10_days for labs
                return "last_"+days+"_days";
            }

            public static String getLabForWeeks(String weeks) { //Like last_2_weeks for labs
                return "last_"+weeks+"_weeks";
            }

            public static String getLabForMonths(String months) { //Like last_6_month for labs
                return "last_"+months+"_month";
            }
        }
    }

    /**
     * Seven slugs for processed-note item kinds, the same number as the typed slots in
     * ProcessNoteCustomObject. vitalSign is camelCase, while the others are lowercase or
     * snake_case.
     */
    public static class ProcessNoteSlugs {
        public static String LAB = "lab";
        public static String FACT = "problem_facts";
        public static String ALLERGY = "allergy";
        public static String PLAN = "plan";
        public static String PROCEDURE = "procedure";
        public static String MEDICATION = "medication";
        public static String VITAL_SIGN = "vitalSign";
    }

    /**
     * Constant key strings read by other classes. Being final, they cannot be reassigned, unlike
     * the fields in NoteSectionTypes.
     */
    public static final String NOTE_SECTION_KEY = "noteSectionsKey";
    public static final String LAB_CODE_KEY = "labCodeKey";
    public static final String HEALTH_CONDITION_CODE_KEY = "healthConditionCodeKey";
}
