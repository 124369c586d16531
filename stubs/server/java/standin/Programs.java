/*
 * Stand-in for the EHR server's care-program rules (CCM enrollment and care plans, billing time, RPM, AWV, share data,
 * care stream), not the real server: each method is an op "Programs.method" of a route row in data/programs/routes.json
 * and answers one endpoint from the records and what the app sent.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public final class Programs {
    private Programs() {
    }

    /**
     * The enrollment questionnaire: the practice's active questions, split into the patient's and the practice's (each
     * record's "audience"), each with the answer this patient gave before for this program (enroll_type), if any.
     */
    public static JsonObject questions(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject data = new JsonObject();
        data.add("patient", new JsonArray());
        data.add("practice", new JsonArray());
        for (JsonElement e : records) {
            JsonObject q = e.getAsJsonObject().deepCopy();
            if (!"1".equals(text(q, "active"))) continue;
            JsonObject given = answer(s, params.get("pid"), params.getOrDefault("enroll_type", ""), text(q, "id"));
            if (given != null) q.addProperty("given_answer", text(given, "answer"));
            data.getAsJsonArray(text(q, "audience")).add(q);
        }
        return s.result(route, data);
    }

    /** Keeps the answers a questionnaire posts (patient_answers, practice_answers: question and answer), one per question. */
    public static JsonObject saveAnswers(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = text(body, "pid"), type = text(body, "enroll_type");
        for (String list : new String[] {"patient_answers", "practice_answers"}) {
            for (JsonElement e : parsed(body.get(list)).getAsJsonArray()) {
                JsonObject posted = e.getAsJsonObject();
                JsonObject kept = answer(s, pid, type, text(posted, "question"));
                if (kept == null) {
                    kept = new JsonObject();
                    kept.addProperty("id", String.valueOf(records.size() + 1));
                    kept.addProperty("pid", pid);
                    kept.addProperty("enroll_type", type);
                    kept.addProperty("question", text(posted, "question"));
                    records.add(kept);
                }
                kept.addProperty("answer", text(posted, "answer"));
            }
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * The enrollment meta (the one enrollment_meta record) with the patient's active consent for the program the source
     * names (ccm_consent, rpm_consent): the newest consent saved for the patient with that enroll_type, if any.
     */
    public static JsonObject enrollmentMeta(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject meta = records.get(0).getAsJsonObject().deepCopy();
        String type = params.getOrDefault("source", "").replace("_consent", "");
        JsonObject active = null;
        for (JsonElement e : s.collection("consents")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "pid").equals(params.get("pid")) && text(c, "enroll_type").equals(type)) active = c;
        }
        if (active != null) meta.getAsJsonObject("consent").add("active_consent", active.deepCopy());
        return s.result(route, meta);
    }

    /**
     * Enrolls the patient in CCM, or in RPM (enroll_type rpm): the program becomes active from today, with the care team
     * and billing location posted, and a program encounter is opened for its notes and time (its id in the answer).
     */
    public static JsonObject activate(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        String program = params.getOrDefault("enroll_type", "").isEmpty() ? "ccm" : params.get("enroll_type");
        JsonObject user = s.user(params);
        JsonArray encounters = s.collection("encounters");
        JsonObject encounter = new JsonObject();
        int next = 1;
        for (JsonElement e : encounters) next = Math.max(next, Integer.parseInt(text(e.getAsJsonObject(), "id")) + 1);
        encounter.addProperty("id", String.valueOf(next));
        encounter.addProperty("encounter", String.valueOf(next));
        encounter.addProperty("pid", text(patient, "id"));
        encounter.addProperty("date", StandInServer.stamp("${now}", user));
        encounter.addProperty("type", program);
        encounter.addProperty("encounter_type", program);
        encounter.addProperty("encounter_type_title", program.toUpperCase(java.util.Locale.ROOT));
        encounter.addProperty("visit_reason", program.toUpperCase(java.util.Locale.ROOT) + " enrollment");
        encounter.addProperty("provider_id", params.getOrDefault("rendering_id", text(user, "id")));
        encounter.addProperty("location_id", params.getOrDefault("location_id", ""));
        encounter.addProperty("status", "pending");
        encounters.add(encounter);
        String started = StandInServer.stamp("${today}", user);
        if (program.equals("rpm")) {
            patient.addProperty("rpm_status", "active");
            patient.addProperty("rpm_started_at", started);
            patient.addProperty("last_rpm_encounter_id", text(encounter, "id"));
            patient.addProperty("rpm_encounter", text(encounter, "id"));
        } else {
            patient.addProperty("ccm_status", "active");
            patient.addProperty("started_at", started);
            patient.addProperty("last_ccm_encounter_id", text(encounter, "id"));
            patient.addProperty("non_ccm", params.getOrDefault("non_ccm", "0"));
        }
        for (String f : new String[] {"rendering_id", "billing_id", "referring_id", "attending_nurse", "location_id", "minutes"}) {
            if (params.containsKey(f)) patient.addProperty(program + "_" + f, params.get(f));
        }
        JsonObject data = new JsonObject();
        data.addProperty("encounter_id", text(encounter, "id"));
        if (program.equals("rpm")) data.addProperty("rpm_status", "active");
        return s.result(route, data);
    }

    private static JsonObject answer(StandInServer s, String pid, String type, String question) {
        for (JsonElement e : s.collection("ccm_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "pid").equals(pid) && text(a, "enroll_type").equals(type) && text(a, "question").equals(question)) return a;
        }
        return null;
    }

    /** A field's text, "" when absent or null. */
    static String text(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A value posted as JSON text, parsed; one posted as JSON as it is; an empty list for none. */
    static JsonElement parsed(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        return e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()) : e;
    }
}
