/*
 * Stand-in for the practice's EHR server (not the real server): the rules of the clinical record's endpoints (vitals,
 * growth charts, trends, problems, immunizations, documents, cases, TCM, referrals, women's wellness, trackers,
 * devices) that the route options of StandInServer cannot say. Each method is an op "Record.method" of a route row in
 * data/record/routes.json; it reads and changes the records through the server's helpers and answers the envelope.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import static standin.StandInServer.text;

public final class Record {
    /** The vitals a reading may hold, in the order the trends table lists them: key, title. */
    private static final String[][] VITALS = {{"weight", "Weight"}, {"height", "Height"}, {"bmi", "BMI"},
            {"blood_pressure", "Blood Pressure"}, {"pulse", "Pulse"}, {"body_temperature", "Body Temperature"},
            {"respiration", "Respiration"}, {"oxygen_saturation", "Oxygen Saturation"}, {"blood_sugar", "Blood Sugar"}};

    private Record() {
    }

    /**
     * Saves vitals as the list reads them back: the measurement fields (weight, height, BMI …, posted inside
     * "measurement" as JSON text) at the top of the record, each observation named by its vital (value_text), and each
     * blood pressure, posted as a systolic and diastolic pair, as one reading "systolic/diastolic" (ids likewise). A
     * reading without a date is taken now. The vitals are an entry of the patient's care stream.
     */
    public static JsonObject addVital(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonElement measurement = body.remove("measurement");
        if (measurement != null && measurement.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : measurement.getAsJsonObject().entrySet()) body.add(m.getKey(), parsed(m.getValue()));
        }
        for (JsonElement key : route.getAsJsonObject("nest").getAsJsonArray("observation_value")) {
            if (!body.has(key.getAsString())) continue;
            JsonArray readings = new JsonArray();
            for (JsonElement posted : parsed(body.get(key.getAsString())).getAsJsonArray()) {
                JsonObject reading = posted.getAsJsonObject();
                if (reading.has("systolic")) {
                    JsonObject systolic = reading.getAsJsonObject("systolic"), diastolic = reading.getAsJsonObject("diastolic");
                    reading = systolic.deepCopy();
                    reading.addProperty("title", "Blood Pressure");
                    reading.addProperty("value", text(systolic, "value") + "/" + text(diastolic, "value"));
                    String ids = text(systolic, "value_id") + "/" + text(diastolic, "value_id");
                    reading.addProperty("value_id", ids.equals("/") ? "" : ids);
                }
                reading.addProperty("value_text", key.getAsString());
                readings.add(reading);
            }
            body.addProperty(key.getAsString(), readings.toString());
        }
        if (text(body, "effective_datetime").isEmpty()) {
            body.addProperty("effective_datetime", java.time.LocalDateTime.now().withSecond(0).withNano(0).toString().replace('T', ' '));
        }
        JsonObject answer = server.save(route, records, params, body);
        Programs.streamVitals(server, params, StandInServer.find(records, text(answer.getAsJsonObject("response").getAsJsonObject("data"), "id")));
        return answer;
    }

    /** A patient's vitals, newest first, of the type asked ("all" for every type) and within the dates asked. */
    public static JsonObject vitals(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = params.getOrDefault("type_key", "all");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.matching(route, records, params)) {
            JsonObject r = e.getAsJsonObject();
            if ((type.isEmpty() || type.equals("all") || type.equals(text(r, "entry_type")))
                    && within(text(r, "effective_datetime"), params.get("start"), params.get("end"))) out.add(r);
        }
        return server.result(route, newestFirst(out, "effective_datetime"));
    }

    /**
     * The growth chart table: the reference curves (collection growth_curves, in metric units) of the organisation,
     * age segment and charts asked, and the patient's own readings of those charts at their age, both in the units asked:
     * a length chart's readings as the heights the app reads, a weight-for-length (or stature) chart's as his heights and
     * weights of the same visits. The segment "24-240" counts age in years, the others in months.
     */
    public static JsonObject growthTable(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String org = text(body, "org"), segment = text(body, "age");
        boolean metric = text(body, "show_records").equalsIgnoreCase("metric");
        boolean years = segment.equals("24-240");
        JsonObject patient = StandInServer.find(server.collection("patients"), text(body, "pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        LocalDate dob = LocalDate.parse(text(patient, "dob"));
        String[] range = segment.split("-");
        JsonObject curves = new JsonObject(), vitals = new JsonObject();
        for (String chart : text(body, "vitals").split(",")) {
            if (chart.isEmpty()) continue;
            String key = chart.toLowerCase(Locale.ROOT).replace('/', '_').replace(' ', '_');
            JsonArray lines = new JsonArray();
            for (JsonElement e : records) {
                JsonObject c = e.getAsJsonObject();
                if (!org.equalsIgnoreCase(text(c, "org")) || !segment.equals(text(c, "age")) || !key.equals(text(c, "chart"))) continue;
                JsonObject line = c.deepCopy();
                line.add("values", scaled(c.getAsJsonArray("values"), metric ? 1 : factor(key)));
                if (c.has("weight_length")) line.add("weight_length", scaled(c.getAsJsonArray("weight_length"), metric ? 1 : factor("length")));
                lines.add(line);
            }
            curves.add(key, lines);
            boolean paired = key.startsWith("weight_");
            JsonArray readings = new JsonArray(), heights = new JsonArray();
            for (JsonElement e : server.collection("vitals")) {
                JsonObject r = e.getAsJsonObject();
                Double value = metricValue(r, paired ? "weight" : key.equals("length") || key.equals("stature") ? "height" : key);
                Double height = metricValue(r, "height");
                String date = text(r, "effective_datetime");
                if (!text(r, "pid").equals(text(patient, "pid")) || value == null || paired && height == null || date.length() < 10) continue;
                long months = ChronoUnit.MONTHS.between(dob, LocalDate.parse(date.substring(0, 10)));
                if (months < Integer.parseInt(range[0]) || months > Integer.parseInt(range[1])) continue;
                String age = String.format(Locale.ROOT, "%.1f", years ? months / 12.0 : months);
                readings.add(growthReading(chart, key, value, metric, date, age));
                if (paired) heights.add(growthReading(chart, "length", height, metric, date, age));
            }
            JsonObject both = new JsonObject();
            both.add("height", heights);
            both.add("weight", readings);
            vitals.add(key.equals("length") ? "height" : key, paired ? both : readings);
        }
        JsonObject data = new JsonObject();
        data.add(org.toLowerCase(Locale.ROOT), curves);
        data.add("vitals", vitals);
        return server.result(route, data);
    }

    /** One reading on a growth chart: its value (metric, given) in the units asked, with its date and age. */
    private static JsonObject growthReading(String chart, String key, double value, boolean metric, String date, String age) {
        JsonObject v = new JsonObject();
        String unit = metric ? metricUnit(key) : standardUnit(key);
        v.addProperty("title", chart);
        v.addProperty("value", String.format(Locale.ROOT, "%.1f", value * (metric ? 1 : factor(key))));
        v.addProperty("unit", unit);
        v.addProperty("tooltip_unit", unit);
        v.addProperty("datetime", withSeconds(date));
        v.addProperty("age_months", age);
        return v;
    }

    /**
     * Trends of a patient's vitals between two dates: with "code" ("title~key") the readings of that vital, oldest
     * first; otherwise one column per reading date, newest first, each with a value (or "") of every vital that any
     * reading in the dates holds, with the practice's valid range where its vital rules give one.
     */
    public static JsonObject trend(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<JsonObject> readings = new ArrayList<>();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "pid").equals(params.get("pid")) && within(text(r, "effective_datetime"), params.get("start_date"), params.get("end_date"))) {
                readings.add(r);
            }
        }
        readings.sort((a, b) -> text(b, "effective_datetime").compareTo(text(a, "effective_datetime")));
        String code = params.getOrDefault("code", "");
        JsonArray data = new JsonArray();
        if (!code.isEmpty()) {
            String key = code.substring(code.indexOf('~') + 1);
            for (int i = readings.size() - 1; i >= 0; i--) {
                JsonObject item = reading(readings.get(i), key);
                if (item == null || !text(item, "value").matches("-?[0-9.]+")) continue;
                JsonObject v = new JsonObject();
                v.addProperty("title", code.substring(0, Math.max(0, code.indexOf('~'))));
                v.addProperty("code", key);
                v.addProperty("value", Double.parseDouble(text(item, "value")));
                v.addProperty("unit", text(item, "unit"));
                v.addProperty("timestamp", text(readings.get(i), "effective_datetime"));
                JsonObject point = new JsonObject();
                point.addProperty("date", text(readings.get(i), "effective_datetime").substring(0, 10));
                JsonArray values = new JsonArray();
                values.add(v);
                point.add("values", values);
                data.add(point);
            }
            return server.result(route, data);
        }
        List<String[]> shown = new ArrayList<>();
        for (String[] vital : VITALS) {
            if (readings.stream().anyMatch(r -> reading(r, vital[0]) != null)) shown.add(vital);
        }
        JsonObject rules = first(server.collection("vital_rules"));
        for (JsonObject r : readings) {
            JsonArray values = new JsonArray();
            for (String[] vital : shown) {
                JsonObject item = reading(r, vital[0]);
                JsonObject rule = rules == null || !rules.has("rule_data") ? null : rules.getAsJsonObject("rule_data").getAsJsonObject(vital[0]);
                JsonObject v = new JsonObject();
                v.addProperty("title", vital[1]);
                v.addProperty("code", vital[0]);
                v.addProperty("value", item == null ? "" : text(item, "value"));
                v.addProperty("unit", item == null ? "" : text(item, "unit"));
                v.addProperty("range", rule == null ? "" : text(rule, "invalid_low") + "-" + text(rule, "invalid_high"));
                values.add(v);
            }
            JsonObject column = new JsonObject();
            column.addProperty("date", text(r, "effective_datetime").substring(0, 10));
            column.add("values", values);
            data.add(column);
        }
        return server.result(route, data);
    }

    /**
     * The patient's problems, with the signed-in user's sorting of the lists as /providers/sorting_preference.json keeps it
     * (module "problems").
     */
    public static JsonObject problems(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = server.list(route, records, params);
        JsonObject kept = Erx.preference(server, params, "problems");
        if (kept == null) return answer;
        JsonObject meta = new JsonObject();
        meta.add("sorting", kept.get("sorting").deepCopy());
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * Saves a problem with the titles its chronicity, status and severity ids name in the problem meta (a status counts
     * the problem active as its meta says) and its ICD code under the names the list and the status changes read; one sent
     * from a TCM discharge (entity "tcm", entity_id) is kept among that discharge's problems too. Answers the saved
     * problem and all of the patient's problems.
     */
    public static JsonObject addProblem(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject meta = first(server.collection("enrollment_meta"));
        JsonObject lists = meta == null ? new JsonObject() : meta.getAsJsonObject("problems");
        String[][] titled = {{"occurrence", "chronicity_level"}, {"outcome", "status"}, {"severity", "severity"}};
        for (String[] t : titled) {
            JsonObject item = byId(lists.getAsJsonArray(t[1]), text(body, t[0]));
            if (item == null) continue;
            body.addProperty(t[0] + "_title", text(item, "title"));
            if (t[0].equals("outcome")) body.addProperty("active", text(item, "active"));
        }
        if (!text(body, "icd10_id").isEmpty()) {
            body.addProperty("icd_code", text(body, "icd10_id"));
            body.addProperty("code", text(body, "icd10_id"));
        }
        if (!body.has("active") && StandInServer.find(records, text(body, "id")) == null) body.addProperty("active", "1");
        JsonObject saved = saved(server, route, records, params, body);
        JsonObject discharge = "tcm".equals(text(body, "entity")) ? StandInServer.find(server.collection("tcm_records"), text(body, "entity_id")) : null;
        if (discharge != null) { // a problem added from a discharge is kept among the discharge's problems (replacing its older copy)
            JsonArray kept = new JsonArray();
            if (discharge.get("problems") instanceof JsonArray) {
                for (JsonElement e : discharge.getAsJsonArray("problems")) if (!text(e.getAsJsonObject(), "id").equals(text(saved, "id"))) kept.add(e);
            }
            kept.add(saved.deepCopy());
            discharge.add("problems", kept);
        }
        JsonObject data = new JsonObject();
        data.add("current", saved.deepCopy());
        JsonArray all = new JsonArray();
        for (JsonElement e : records) {
            if (text(e.getAsJsonObject(), "pid").equals(text(saved, "pid"))) all.add(e.deepCopy());
        }
        data.add("all", all);
        return server.result(route, data);
    }

    /**
     * Reads a dictated note as problems: it is kept (as the note it names, or a new one), split into phrases at line
     * breaks, commas, semicolons, full stops and "and", and each phrase is matched to the ICD code whose description
     * shares most of its words (none when no word is shared). Answers the problems and the note's id.
     */
    public static JsonObject parseProblems(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String note = params.getOrDefault("note", "").trim();
        if (note.isEmpty()) return StandInServer.envelope("1", "Please dictate the problems first.");
        JsonObject fields = new JsonObject();
        fields.addProperty("note_type", "problems");
        fields.addProperty("is_processed", false);
        JsonObject saved = saved(server, route, records, params, fields);
        JsonArray problems = new JsonArray();
        for (String phrase : note.split("\\s*(?:[\\n,;.]|\\band\\b)\\s*")) {
            if (phrase.isBlank()) continue;
            JsonObject code = null;
            int best = 0;
            for (JsonElement e : server.collection("icd_codes")) {
                String desc = (text(e.getAsJsonObject(), "short_desc") + " " + text(e.getAsJsonObject(), "snomed_description")).toLowerCase(Locale.ROOT);
                int shared = 0;
                for (String word : phrase.toLowerCase(Locale.ROOT).split("\\W+")) {
                    if (word.length() > 3 && desc.contains(word)) shared++;
                }
                if (shared > best) {
                    best = shared;
                    code = e.getAsJsonObject();
                }
            }
            JsonObject problem = new JsonObject();
            problem.addProperty("title", Character.toUpperCase(phrase.charAt(0)) + phrase.substring(1));
            problem.addProperty("code", code == null ? "" : text(code, "code"));
            problem.addProperty("code_system", code == null ? "" : "ICD10");
            problem.addProperty("destination", code == null ? "" : text(code, "short_desc"));
            problem.addProperty("snomed_code", code == null ? "" : text(code, "snomed_code"));
            problem.addProperty("first_word_is_code", "0");
            problem.addProperty("outcome", "Active");
            problem.addProperty("is_chronic", code != null && code.get("chronic").getAsBoolean());
            problems.add(problem);
        }
        JsonObject data = new JsonObject();
        data.add("problem_list", problems);
        data.addProperty("speech_id", text(saved, "id"));
        return server.result(route, data);
    }

    /** Adds the problems the user kept from a dictated note to the patient's problems and marks the note as read. */
    public static JsonObject saveImportedProblems(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject meta = first(server.collection("enrollment_meta"));
        JsonArray chronicity = meta == null ? new JsonArray() : meta.getAsJsonObject("problems").getAsJsonArray("chronicity_level");
        for (JsonElement e : body.getAsJsonArray("problems")) {
            JsonObject posted = e.getAsJsonObject();
            if (!text(posted, "selected").equals("1")) continue;
            JsonObject icd = null;
            for (JsonElement c : server.collection("icd_codes")) {
                if (text(c.getAsJsonObject(), "code").equals(text(posted, "code"))) icd = c.getAsJsonObject();
            }
            boolean chronic = posted.has("is_chronic") && posted.get("is_chronic").getAsBoolean();
            JsonObject level = null;
            for (JsonElement l : chronicity) {
                if (text(l.getAsJsonObject(), "title").equals(chronic ? "Chronic" : "Acute")) level = l.getAsJsonObject();
            }
            JsonObject problem = new JsonObject();
            problem.addProperty("pid", text(body, "pid"));
            problem.addProperty("name", text(posted, "title"));
            for (String name : new String[]{"icd10_id", "icd_code", "code"}) problem.addProperty(name, text(posted, "code"));
            problem.addProperty("code_system", text(posted, "code_system"));
            problem.addProperty("destination", icd == null ? "" : text(icd, "short_desc"));
            problem.addProperty("snomed_code", icd == null ? "" : text(icd, "snomed_code"));
            problem.addProperty("occurrence", level == null ? "" : text(level, "id"));
            problem.addProperty("occurrence_title", level == null ? "" : text(level, "title"));
            problem.addProperty("outcome_title", text(posted, "status").isEmpty() ? "Active" : text(posted, "status"));
            problem.addProperty("active", "1");
            server.save(route, records, Map.of("token", params.get("token")), problem);
        }
        JsonObject note = StandInServer.find(server.collection("problem_notes"), text(body, "speech_id"));
        if (note != null) note.addProperty("is_processed", true);
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /** Saves as "save" does, but the fields the route stamps are the server's own: what the app posts for them is not kept. */
    public static JsonObject saveStamped(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (String name : route.getAsJsonObject("stamp").keySet()) body.remove(name);
        return server.save(route, records, params, body);
    }

    /**
     * The allergy options with the patient's own part: how many of her allergies are active, inactive and deleted, and
     * whether she was marked as having no known allergy (the patient's has_no_allergy, "0" until marked).
     */
    public static JsonObject allergySettings(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject settings = first(records).deepCopy();
        JsonObject counts = new JsonObject();
        for (String status : new String[] {"active", "inactive", "deleted"}) counts.addProperty(status, 0);
        for (JsonElement a : server.collection("allergies")) {
            String status = text(a.getAsJsonObject(), "status_type");
            if (text(a.getAsJsonObject(), "pid").equals(params.get("pid")) && counts.has(status)) counts.addProperty(status, counts.get(status).getAsInt() + 1);
        }
        settings.add("allergen_status_counts", counts);
        String none = text(StandInServer.find(server.collection("patients"), params.get("pid")), "has_no_allergy");
        settings.addProperty("has_no_allergy", none.isEmpty() ? "0" : none);
        return server.result(route, settings);
    }

    /** Adds a patient's allergy: she is no longer marked as having no known allergy. */
    public static JsonObject addAllergy(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(server.collection("patients"), params.get("pid"));
        if (patient != null) patient.addProperty("has_no_allergy", "0");
        return server.save(route, records, params, body);
    }

    /**
     * Changes a patient's allergy (its status, or the fields of the modify form): the allergen type, posted as its key, is
     * kept under its title as the list shows it, and the inactive reason under the name the list reads; updated now.
     */
    public static JsonObject updateAllergy(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject settings = first(server.collection("allergy_settings"));
        for (JsonElement type : settings.getAsJsonArray("allergen_types")) {
            if (text(type.getAsJsonObject(), "key").equals(text(body, "allergen_type"))) body.addProperty("allergen_type", text(type.getAsJsonObject(), "value"));
        }
        if (body.has("inactive_reasons")) body.add("inactive_reason", body.remove("inactive_reasons"));
        body.addProperty("updated", StandInServer.stamp("${now}", null));
        return server.save(route, records, params, body);
    }

    /**
     * Sets one field of the record the call names (by the route's "id" param): to the route's "value", or to the param its
     * "valueParam" names. Ends a program, deletes, restores or shares a document, marks a device.
     */
    public static JsonObject mark(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject record = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        if (record == null) return StandInServer.envelope("1", "Record not found.");
        String value = route.has("value") ? route.get("value").getAsString() : params.get(route.get("valueParam").getAsString());
        record.addProperty(route.get("field").getAsString(), value);
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /** Deletes the record whose id the call names, in its parameters or in its JSON body. */
    public static JsonObject delete(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> named = new java.util.HashMap<>(params);
        String id = StandInServer.str(route, "id", "id");
        if (body.has(id)) named.put(id, text(body, id));
        JsonObject answer = server.delete(route, records, named);
        if (answer.getAsJsonObject("response").get("code").getAsString().equals("0") && route.has("msg")) {
            return StandInServer.envelope("0", route.get("msg").getAsString());
        }
        return answer;
    }

    /**
     * Saves a patient's contraindications as the screen sends its whole list ({pid, precaution_data: [...]}): one record per
     * entry (its title, option id and effective dates), an entry with an id changing that record; the patient's records
     * the list no longer holds are dropped.
     */
    public static JsonObject saveContraindications(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = text(body, "pid");
        List<String> kept = new ArrayList<>();
        for (JsonElement e : body.has("precaution_data") ? body.getAsJsonArray("precaution_data") : new JsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            for (String name : route.getAsJsonObject("stamp").keySet()) entry.remove(name);
            entry.addProperty("pid", pid);
            kept.add(text(saved(server, route, records, params, entry), "id"));
        }
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (text(r, "pid").equals(pid) && !kept.contains(text(r, "id"))) records.remove(i);
        }
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /** A patient's TCM records: the discharges, and apart the admission not yet discharged. */
    public static JsonObject tcmList(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray discharges = new JsonArray(), admissions = new JsonArray();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (!text(r, "pid").equals(params.get("pid"))) continue;
            (text(r, "discharge_date").isEmpty() ? admissions : discharges).add(r.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("discharge_list", discharges);
        data.add("admission_info", admissions);
        return server.result(route, data);
    }

    /**
     * Saves a discharge (onto the admission it names, if any): a new one is in progress under the signed-in provider, and
     * the contacts posted give its number of contact attempts and whether one succeeded.
     */
    public static JsonObject addTcmRecord(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject old = StandInServer.find(records, text(body, "id"));
        if (old == null || text(old, "status").isEmpty()) {
            JsonObject user = server.user(params);
            body.addProperty("status", "in progress");
            body.addProperty("provider", text(user, "fname") + " " + text(user, "lname"));
        }
        if (body.has("contact_info")) {
            JsonArray contacts = parsed(body.get("contact_info")).getAsJsonArray();
            body.add("contact_info", contacts);
            body.addProperty("no_of_contacts", contacts.size());
            boolean success = false;
            for (JsonElement c : contacts) success |= text(c.getAsJsonObject(), "status").equals("successful");
            body.addProperty("contacted_success", success ? "Yes" : "No");
        }
        return server.result(route, saved(server, route, records, params, body).deepCopy());
    }

    /**
     * The case options, with the patient's (pid) active insurances grouped by type as the case's insurance picker reads them:
     * each group's type and its list of plans, each plan with its type's title as its ordinal.
     */
    public static JsonObject caseSettings(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject settings = first(records).deepCopy();
        Map<String, JsonArray> byType = new java.util.LinkedHashMap<>();
        for (JsonElement e : server.collection("patient_insurances")) {
            JsonObject plan = e.getAsJsonObject().deepCopy();
            if (!text(plan, "pid").equals(params.get("pid")) || text(plan, "active").equals("false")) continue;
            plan.addProperty("type_ordinal", text(plan, "type_title"));
            byType.computeIfAbsent(text(plan, "type"), k -> new JsonArray()).add(plan);
        }
        JsonArray insurances = new JsonArray();
        byType.forEach((type, plans) -> {
            JsonObject group = new JsonObject();
            group.addProperty("type", type);
            group.add("list", plans);
            insurances.add(group);
        });
        settings.add("insurances", insurances);
        return server.result(route, settings);
    }

    /** A patient's cases, newest first, of the status ("open": no close date, or "closed") and dates ("from,to") asked. */
    public static JsonObject cases(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String status = params.getOrDefault("status", "");
        String[] range = (params.getOrDefault("date_range", "") + ",").split(",", -1);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.matching(route, records, params)) {
            JsonObject r = e.getAsJsonObject();
            boolean closed = !text(r, "close_date").isEmpty();
            if ((status.equals("open") && closed) || (status.equals("closed") && !closed)) continue;
            if (within(text(r, "open_date"), range[0], range[1])) out.add(r);
        }
        return server.result(route, newestFirst(out, "open_date"));
    }

    /**
     * Saves a case as the list reads it: the case type's title, the providers' names and specialties, the insurances
     * (posted as JSON text) as a list, and a pregnancy's fields as its OB/GYN record; meta names the case's id.
     */
    public static JsonObject saveCase(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> fields = new java.util.HashMap<>(params);
        JsonObject settings = first(server.collection("case_settings"));
        JsonObject type = settings == null ? null : byId(settings.getAsJsonArray("case_types"), fields.get("case_type"));
        body.addProperty("case_type_title", type == null ? "" : text(type, "title"));
        for (String role : new String[]{"rendering_provider", "referring_provider"}) {
            JsonObject provider = StandInServer.find(server.collection("providers"), fields.get(role));
            body.addProperty(role + "_name", provider == null ? "" : text(provider, "name"));
            body.addProperty(role + "_specialty", provider == null ? "" : text(provider, "specialty"));
        }
        if (fields.containsKey("insurances")) body.add("insurances", parsed(new com.google.gson.JsonPrimitive(fields.remove("insurances"))));
        JsonArray obGyn = new JsonArray();
        if (fields.containsKey("ob_gyn_id")) {
            JsonObject ob = new JsonObject();
            for (String name : new String[]{"ob_gyn_id", "lmp_date", "is_definite", "is_approximate", "is_unknown", "conception_date",
                    "gestational_age_week", "gestational_age_days", "multiple_gestation", "gestation_count", "male_count", "female_count",
                    "unplanned_pregnency", "occupation_list_id", "occupation_title", "type_of_work", "education_list_id", "education_title",
                    "husband_first_name", "husband_last_name", "phone_no", "hospital_of_delivery", "anesthesia_consult_planned",
                    "blood_transfusion_acceptable", "antepartum_anesthesia_consult", "religious_consideration", "remind_later",
                    "patient_visit_with", "visit_date", "provider_visit", "delivery_date"}) {
                if (fields.containsKey(name)) ob.addProperty(name.equals("ob_gyn_id") ? "id" : name, fields.remove(name));
            }
            if (fields.containsKey("neo_natal")) ob.add("neo_natal", parsed(new com.google.gson.JsonPrimitive(fields.remove("neo_natal"))));
            obGyn.add(ob);
        }
        body.add("ob_gyn", obGyn);
        JsonObject answer = server.result(route, saved(server, route, records, fields, body).deepCopy());
        answer.getAsJsonObject("response").add("meta", answer.getAsJsonObject("response").getAsJsonObject("data").get("id"));
        return answer;
    }

    /** The next referral number of the practice: one past the highest number its referrals hold. */
    public static JsonObject referralNumber(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        int highest = 1000;
        for (JsonElement e : records) {
            String digits = text(e.getAsJsonObject(), "referral_no").replaceAll("\\D", "");
            if (!digits.isEmpty()) highest = Math.max(highest, Integer.parseInt(digits));
        }
        return server.result(route, new com.google.gson.JsonPrimitive("REF-" + (highest + 1)));
    }

    /** A patient's referrals, newest first, of the statuses ("a,b") and within the dates (from, to) asked. */
    public static JsonObject referrals(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<String> statuses = List.of(params.getOrDefault("status", "").split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.matching(route, records, params)) {
            JsonObject r = e.getAsJsonObject();
            if ((statuses.get(0).isEmpty() || statuses.contains(text(r, "referral_status")))
                    && within(text(r, "from_date"), params.get("from_date"), params.get("to_date"))) out.add(r);
        }
        return server.result(route, newestFirst(out, "created"));
    }

    /**
     * Saves a referral under the direction the list reads ("Incoming", "Outgoing"), last updated by the signed-in user; a
     * new one without a number takes the next. The app posts every referral as outgoing; one posted with its reconcile data (the
     * allergies, medications and diagnoses it came with) is incoming.
     */
    public static JsonObject addReferral(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = body.has("reconcile_data") ? "incoming" : text(body, "referral_type");
        if (!type.isEmpty()) body.addProperty("referral_type", Character.toUpperCase(type.charAt(0)) + type.substring(1).toLowerCase(Locale.ROOT));
        JsonObject user = server.user(params);
        body.addProperty("updated_by", text(user, "id"));
        body.addProperty("updated_by_name", text(user, "fname") + " " + text(user, "lname"));
        body.addProperty("is_active", true);
        body.addProperty("visits_used", 0);
        if (text(body, "referral_no").isEmpty() && StandInServer.find(records, text(body, "id")) == null) {
            body.addProperty("referral_no", referralNumber(server, route, records, params, body).getAsJsonObject("response").get("data").getAsString());
        }
        return server.result(route, saved(server, route, records, params, body).deepCopy());
    }

    /** The outside providers of the user's practice of the type asked (provider_type) that hold the keyword, for a referral's Referred By. */
    public static JsonObject externalProviders(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String practice = text(server.user(params), "practice_id");
        JsonArray out = new JsonArray();
        for (JsonElement e : server.matching(route, records, params)) if (text(e.getAsJsonObject(), "practice_id").equals(practice)) out.add(e);
        return server.result(route, out);
    }

    /**
     * Checks the plan eligibility of the patient's insurance that the app names ("pid~insurance id"; the clearing house is
     * outside): eligible when the insurance is active on the date of service. The check is kept with the patient's checks,
     * with the copay and deductible of the plan's benefits for the service type asked, and answered as its detail.
     */
    public static JsonObject checkEligibility(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String[] ids = params.getOrDefault("insurance", "").split("~");
        JsonObject insurance = ids.length < 2 ? null : StandInServer.find(server.collection("patient_insurances"), ids[1]);
        if (insurance == null || !text(insurance, "pid").equals(ids[0])) return StandInServer.envelope("1", "Insurance not found.");
        JsonObject service = StandInServer.find(server.collection("service_types"), params.get("service_id"));
        JsonObject provider = StandInServer.find(server.collection("providers"), params.get("provider_id"));
        JsonObject check = new JsonObject();
        check.addProperty("patient_id", ids[0]);
        check.addProperty("insurance_id", ids[1]);
        for (String p : new String[] {"dos", "service_id", "provider_id", "location_id", "institution_id"}) check.addProperty(p, params.getOrDefault(p, ""));
        check.addProperty("eligibility_status", insurance.get("active").getAsBoolean() && within(text(check, "dos"), text(insurance, "date"), text(insurance, "expiry_date")));
        check.addProperty("status", "Completed");
        check.addProperty("created", StandInServer.stamp("${now}", null));
        check.addProperty("insurance_plan_name", text(insurance, "plan_name"));
        check.addProperty("type_name", text(insurance, "type_title"));
        check.addProperty("provider_name", provider == null ? "" : text(provider, "name"));
        check.addProperty("eq_service", service == null ? "" : text(service, "title"));
        for (JsonElement b : benefits(server, check)) {
            String kind = text(b.getAsJsonObject(), "benefit_name").equals("Deductible") ? "deductible" : "copay";
            if (!check.has(kind)) check.addProperty(kind, text(b.getAsJsonObject(), "amount"));
        }
        return server.result(route, eligibilityDetail(server, saved(server, route, records, params, check)));
    }

    /** A kept eligibility check (edi_id) as its detail. */
    public static JsonObject eligibilityView(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject check = StandInServer.find(records, params.get("edi_id"));
        return check == null ? StandInServer.envelope("1", "Eligibility check not found.") : server.result(route, eligibilityDetail(server, check));
    }

    /**
     * A kept eligibility check (edi_id) with its EDI texts, X12-like segments of the check's fields: the 270 that asked
     * (payer, provider, subscriber, date of service, service type) and the 271 that answered (coverage, copay, deductible).
     */
    public static JsonObject eligibilityEdi(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject check = StandInServer.find(records, params.get("edi_id"));
        if (check == null) return StandInServer.envelope("1", "Eligibility check not found.");
        JsonObject patient = StandInServer.find(server.collection("patients"), text(check, "patient_id"));
        JsonObject insurance = StandInServer.find(server.collection("patient_insurances"), text(check, "insurance_id"));
        JsonObject edi = check.deepCopy();
        String control = String.format("%09d", Integer.parseInt(text(check, "id")));
        String service = text(check, "eq_service").split(" - ")[0];
        String[] provider = (text(check, "provider_name") + " ").split(" ", 2);
        String parties = "HL*1**20*1~\nNM1*PR*2*" + text(insurance, "provider_name") + "*****PI*" + text(insurance, "provider") + "~\n"
                + "HL*2*1*21*1~\nNM1*1P*1*" + provider[1].trim() + "*" + provider[0] + "~\nHL*3*2*22*0~\n"
                + "NM1*IL*1*" + text(patient, "lname") + "*" + text(patient, "fname") + "****MI*" + text(insurance, "policy_number") + "~\n"
                + "DMG*D8*" + text(patient, "dob").replace("-", "") + "*" + (text(patient, "Gender") + "U").charAt(0) + "~\n"
                + "DTP*291*D8*" + text(check, "dos").replace("-", "") + "~\n";
        String head = "*0001*005010X279A1~\nBHT*0022*", date = text(check, "created").substring(0, 10).replace("-", "");
        edi.addProperty("control_number", control);
        edi.addProperty("str_270", "ST*270" + head + "13*" + control + "*" + date + "~\n" + parties + "EQ*" + service + "~\nSE*12*0001~");
        edi.addProperty("str_271", "ST*271" + head + "11*" + control + "*" + date + "~\n" + parties
                + "EB*" + (check.get("eligibility_status").getAsBoolean() ? "1" : "6") + "**" + service + "~\n"
                + "EB*B**" + service + "*****" + text(check, "copay").replace("$", "") + "~\n"
                + "EB*C**" + service + "*****" + text(check, "deductible").replace("$", "") + "~\nSE*14*0001~");
        return server.result(route, edi);
    }

    /** The benefits of the check's plan (its insurance's payer) for the service type it asked about. */
    private static JsonArray benefits(StandInServer server, JsonObject check) {
        JsonObject insurance = StandInServer.find(server.collection("patient_insurances"), text(check, "insurance_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : server.collection("plan_benefits")) {
            JsonObject b = e.getAsJsonObject();
            if (insurance != null && text(b, "plan_id").equals(text(insurance, "provider")) && text(b, "service_type_id").equals(text(check, "service_id"))) out.add(b.deepCopy());
        }
        return out;
    }

    /**
     * The detail of an eligibility check as its dialog reads it: the coverage found for the service type, the patient, the
     * subscriber and payer of the insurance checked, the provider asked about and the patient's primary care provider, and
     * the plan's benefits for that service type.
     */
    private static JsonObject eligibilityDetail(StandInServer server, JsonObject check) {
        JsonObject patient = StandInServer.find(server.collection("patients"), text(check, "patient_id"));
        JsonObject insurance = StandInServer.find(server.collection("patient_insurances"), text(check, "insurance_id"));
        JsonObject header = new JsonObject(), person = new JsonObject(), subscriber = new JsonObject(), payer = new JsonObject();
        boolean eligible = check.get("eligibility_status").getAsBoolean();
        header.addProperty("EligibilityStatus", eligible);
        header.addProperty("EligibilityDate", text(check, "created").substring(0, 10));
        header.addProperty("Status", eligible ? "Active Coverage" : "Inactive");
        header.addProperty("ServiceTypeCode", text(check, "service_id"));
        header.addProperty("ServiceTypeName", text(check, "eq_service"));
        person.addProperty("dob", text(patient, "dob"));
        person.addProperty("gender", text(patient, "Gender"));
        subscriber.addProperty("subscriber_name", text(patient, "fname") + " " + text(patient, "lname"));
        subscriber.addProperty("gender", text(patient, "Gender"));
        subscriber.addProperty("member_id", text(insurance, "policy_number"));
        subscriber.addProperty("group_number", text(insurance, "group_number"));
        subscriber.addProperty("address", text(patient, "street") + ", " + text(patient, "city") + ", " + text(patient, "state") + " " + text(patient, "postal_code"));
        subscriber.addProperty("relationship", text(insurance, "subscriber_relationship_title"));
        payer.addProperty("payer_name", text(insurance, "provider_name"));
        payer.addProperty("payer_id", text(insurance, "provider"));
        payer.addProperty("contact", insurance != null && insurance.has("address_text") ? text(insurance.getAsJsonObject("address_text"), "name") : "");
        JsonObject detail = new JsonObject(), benefits = new JsonObject(), serviceBenefits = new JsonObject();
        detail.add("HeaderInfo", header);
        detail.add("patient", person);
        detail.add("subscriber", subscriber);
        detail.add("payer", payer);
        detail.add("provider", providerOf(server, text(check, "provider_id"), "provider_name", "specialty"));
        detail.add("primary_care_provider", providerOf(server, text(patient, "provider_id"), "pcp_name", "service_provider"));
        serviceBenefits.add("Inactive", benefits(server, check));
        benefits.add("service_type_benefits", serviceBenefits);
        detail.add("benefits_list", benefits);
        JsonObject data = new JsonObject();
        data.add("patient_eligibility_detail", detail);
        return data;
    }

    /** A provider's name, specialty, NPI and phone (from the provider's user), under the names a part of the detail reads. */
    private static JsonObject providerOf(StandInServer server, String id, String name, String specialty) {
        JsonObject provider = StandInServer.find(server.collection("providers"), id), user = StandInServer.find(server.collection("users"), id);
        JsonObject out = new JsonObject();
        out.addProperty(name, provider == null ? "" : text(provider, "full_name"));
        out.addProperty(specialty, provider == null ? "" : text(provider, "specialty"));
        out.addProperty("npi", user == null ? "" : text(user, "npi"));
        out.addProperty("contact", user == null ? "" : text(user, "phonecell"));
        return out;
    }

    /** A patient's trackers, each with the problems it is kept for and the values last logged for it. */
    public static JsonObject patientTrackers(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject tracker = e.getAsJsonObject().deepCopy();
            if (!text(tracker, "pid").equals(params.get("pid"))) continue;
            JsonArray problems = new JsonArray();
            for (String id : text(tracker, "health_conditions").split(",")) {
                JsonObject problem = StandInServer.find(server.collection("problems"), id.trim());
                if (problem != null) problems.add(problem.deepCopy());
            }
            tracker.add("health_conditions_objs", problems);
            List<JsonObject> logs = trackerLogs(server, text(tracker, "pid"), text(tracker, "tracker_id"));
            if (!logs.isEmpty()) tracker.add("latest_logged_value", logs.get(0).deepCopy());
            out.add(tracker);
        }
        return server.result(route, out);
    }

    /**
     * Saves a patient's tracker from the catalog tracker it names: its name and unit, the frequency and thresholds (posted
     * as JSON text), its type from the CCM and RPM flags ("General" with neither), updated by the signed-in user.
     */
    public static JsonObject addTracker(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> fields = new java.util.HashMap<>(params);
        JsonObject catalog = StandInServer.find(server.collection("tracker_catalog"), fields.get("tracker_id"));
        if (catalog == null) return StandInServer.envelope("1", "Please choose tracker first");
        body.addProperty("name", text(catalog, "name"));
        body.addProperty("formated_name", text(catalog, "formatted_name"));
        body.addProperty("tracker_unit", text(catalog, "unit"));
        for (String name : new String[]{"frequency", "threshold"}) {
            if (fields.containsKey(name)) body.add(name, parsed(new com.google.gson.JsonPrimitive(fields.remove(name))));
        }
        List<String> types = new ArrayList<>();
        if ("1".equals(fields.get("is_ccm"))) types.add("CCM");
        if ("1".equals(fields.get("is_rpm"))) types.add("RPM");
        body.addProperty("type", types.isEmpty() ? "General" : String.join(", ", types));
        JsonObject user = server.user(params);
        body.addProperty("updated", LocalDate.now().toString());
        body.addProperty("updated_by_name", text(user, "fname") + " " + text(user, "lname"));
        return server.result(route, saved(server, route, records, fields, body).deepCopy());
    }

    /**
     * Logs a patient's readings: the values posted are grouped by the catalog tracker whose titles they carry (systolic and
     * diastolic go to blood pressure), one log per tracker, at the date the app gives.
     */
    public static JsonObject logTrackers(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, JsonArray> byTracker = new java.util.LinkedHashMap<>();
        for (JsonElement e : body.getAsJsonArray("trackers")) {
            JsonObject value = e.getAsJsonObject();
            if (text(value, "value").isEmpty()) continue;
            for (JsonElement c : server.collection("tracker_catalog")) {
                if (c.getAsJsonObject().getAsJsonArray("log_titles").contains(new com.google.gson.JsonPrimitive(text(value, "title")))) {
                    JsonObject kept = new JsonObject();
                    kept.addProperty("title", text(value, "title"));
                    kept.addProperty("value", text(value, "value"));
                    byTracker.computeIfAbsent(text(c.getAsJsonObject(), "id"), k -> new JsonArray()).add(kept);
                }
            }
        }
        if (byTracker.isEmpty()) return StandInServer.envelope("1", "Please enter at least one tracker value");
        for (Map.Entry<String, JsonArray> t : byTracker.entrySet()) {
            JsonObject log = new JsonObject();
            log.addProperty("pid", text(body, "pid"));
            log.addProperty("tracker_id", t.getKey());
            log.addProperty("datetime", withSeconds(text(body, "effective_date")));
            log.addProperty("created", withSeconds(java.time.LocalDateTime.now().withNano(0).withSecond(0).toString().replace('T', ' ')));
            log.addProperty("unit", text(StandInServer.find(server.collection("tracker_catalog"), t.getKey()), "unit"));
            log.addProperty("patient_instructions", text(body, "patient_instructions"));
            log.add("value", t.getValue());
            saved(server, route, records, Map.of("token", params.get("token")), log);
        }
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /** The values logged for one of a patient's trackers, newest first, as the history reads them. */
    public static JsonObject trackerHistory(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject catalog = StandInServer.find(server.collection("tracker_catalog"), params.get("tracker_id"));
        JsonArray out = new JsonArray();
        for (JsonObject log : trackerLogs(server, params.get("pid"), params.get("tracker_id"))) {
            JsonObject h = new JsonObject();
            h.addProperty("id", text(log, "id"));
            h.addProperty("pid", text(log, "pid"));
            h.addProperty("effective_datetime", text(log, "datetime"));
            h.addProperty("observation_name", text(catalog, "name"));
            h.addProperty("observation_formated_name", text(catalog, "formatted_name"));
            h.addProperty("unit", text(log, "unit"));
            h.addProperty("patient_instructions", text(log, "patient_instructions"));
            h.add("value", log.get("value").deepCopy());
            out.add(h);
        }
        return server.result(route, out);
    }

    private static List<JsonObject> trackerLogs(StandInServer server, String pid, String trackerId) {
        List<JsonObject> logs = new ArrayList<>();
        for (JsonElement e : server.collection("tracker_logs")) {
            JsonObject log = e.getAsJsonObject();
            if (text(log, "pid").equals(pid) && text(log, "tracker_id").equals(trackerId)) logs.add(log);
        }
        logs.sort((a, b) -> text(b, "datetime").compareTo(text(a, "datetime")));
        return logs;
    }

    /** The list's answer with the page meta its model reads: all of the list on one page. */
    private static JsonObject paged(JsonObject answer, int count) {
        JsonObject meta = new JsonObject();
        for (String name : new String[]{"total", "count", "limit"}) meta.addProperty(name, count);
        meta.addProperty("current", 1);
        meta.addProperty("page", "1");
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /** A patient's devices of one kind (the route's "implantable": "1" or "0"), active or not as asked. */
    public static JsonObject devices(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.matching(route, records, params)) {
            if (text(e.getAsJsonObject(), "is_implantable").equals(route.get("implantable").getAsString())) out.add(e);
        }
        return paged(server.result(route, out), out.size());
    }

    /**
     * Looks a UDI up: its parts are read as GS1 application identifiers, (01) device identifier, (11) manufactured,
     * (17) expires, (10) lot and (21) serial (written with brackets, or without them as far as the fixed-length parts go),
     * and the device identifier is found in the device catalog. Answers "No record found" when it is not there.
     */
    public static JsonObject lookupDevice(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject udi = udiParts(params.getOrDefault("udi", ""));
        for (JsonElement e : records) {
            if (!text(e.getAsJsonObject(), "di").equals(text(udi, "di"))) continue;
            JsonObject device = e.getAsJsonObject().deepCopy();
            device.remove("id");
            udi.entrySet().forEach(part -> device.add(part.getKey(), part.getValue()));
            return server.result(route, device);
        }
        return StandInServer.envelope("0", "No record found");
    }

    /**
     * Saves a patient's device: one with a UDI takes its parts and the catalog's names, and every device the title of the
     * tracker it measures for.
     */
    public static JsonObject saveDevice(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        if (!text(body, "udi").isEmpty()) {
            JsonObject udi = udiParts(text(body, "udi"));
            udi.entrySet().forEach(part -> body.add(part.getKey(), part.getValue()));
            for (JsonElement e : server.collection("device_catalog")) {
                JsonObject catalog = e.getAsJsonObject();
                if (!text(catalog, "di").equals(text(udi, "di"))) continue;
                for (String name : new String[]{"device_name", "brand_name", "company_name", "description", "implant_flag", "mri_safety", "version_number"}) {
                    if (text(body, name).isEmpty()) body.addProperty(name, text(catalog, name));
                }
            }
        }
        for (JsonElement e : server.collection("device_trackers")) {
            if (text(e.getAsJsonObject(), "name").equals(text(body, "device_for_measure"))) {
                body.addProperty("device_for_measure_title", text(e.getAsJsonObject(), "description"));
            }
        }
        if (!body.has("change_log")) body.add("change_log", new JsonArray());
        saved(server, route, records, params, body);
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /** The parts of a GS1 UDI as a device record names them. */
    private static JsonObject udiParts(String udi) {
        JsonObject parts = new JsonObject();
        parts.addProperty("udi", udi);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\((\\d{2})\\)([^(]*)").matcher(udi);
        Map<String, String> ai = new java.util.HashMap<>();
        while (m.find()) ai.put(m.group(1), m.group(2));
        if (ai.isEmpty() && udi.startsWith("01") && udi.length() >= 16) {
            ai.put("01", udi.substring(2, 16));
            String rest = udi.substring(16);
            while (rest.length() >= 8 && (rest.startsWith("11") || rest.startsWith("17"))) {
                ai.put(rest.substring(0, 2), rest.substring(2, 8));
                rest = rest.substring(8);
            }
            if (rest.startsWith("10") || rest.startsWith("21")) ai.put(rest.substring(0, 2), rest.substring(2));
        }
        parts.addProperty("di", ai.getOrDefault("01", ""));
        parts.addProperty("udi_di", ai.getOrDefault("01", ""));
        parts.addProperty("lot_number", ai.getOrDefault("10", ""));
        parts.addProperty("serial_number", ai.getOrDefault("21", ""));
        parts.addProperty("expiration_date", gs1Date(ai.get("17")));
        parts.addProperty("manufacturing_date", gs1Date(ai.get("11")));
        return parts;
    }

    /** A GS1 date "yyMMdd" as "yyyy-MM-dd"; empty when there is none. */
    private static String gs1Date(String date) {
        return date == null || date.length() != 6 ? "" : "20" + date.substring(0, 2) + "-" + date.substring(2, 4) + "-" + date.substring(4, 6);
    }

    /**
     * A patient's documents of the category asked, in date order ("asc" or "desc"): the active ones, the deleted ones, those
     * assigned to the signed-in user, or all, as the doc_type asks.
     */
    public static JsonObject documents(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = params.getOrDefault("doc_type", "all");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.matching(route, records, params)) {
            JsonObject d = e.getAsJsonObject();
            boolean active = !text(d, "active").equals("0");
            if ((type.equals("active") && !active) || (type.equals("deleted") && active)) continue;
            if (type.startsWith("assign") && !List.of(text(d, "assign_uid").split(",")).contains(text(server.user(params), "id"))) continue;
            out.add(d);
        }
        JsonArray list = newestFirst(out, "date");
        if (params.getOrDefault("by_date_order", "desc").equals("asc")) {
            JsonArray reversed = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) reversed.add(list.get(i));
            list = reversed;
        }
        return server.result(route, list);
    }

    /**
     * Keeps a file the app uploads as an attachment whose uuid is its id, with the upload's address under "file", as
     * /messages/get_attachment serves it; answers its id, uuid, path, name, type and size (the bytes uploaded).
     */
    public static JsonObject attach(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String path = params.getOrDefault("file", "");
        if (path.isEmpty()) return StandInServer.envelope("1", "Please choose a file.");
        String title = path.substring(path.lastIndexOf('/') + 1);
        JsonObject file = new JsonObject();
        file.addProperty("file", path);
        file.addProperty("title", title);
        file.addProperty("mime_type", java.net.URLConnection.guessContentTypeFromName(title) == null ? "application/octet-stream"
                : java.net.URLConnection.guessContentTypeFromName(title));
        byte[] bytes = server.upload(path);
        file.addProperty("size", bytes == null ? 0 : bytes.length);
        JsonObject stored = saved(server, route, records, Map.of("token", params.get("token")), file);
        stored.addProperty("uuid", text(stored, "id"));
        JsonObject answer = stored.deepCopy();
        answer.addProperty("path", path);
        answer.addProperty("attachment_id", text(stored, "id"));
        return server.result(route, answer);
    }

    /**
     * Adds each document the app posts to the patient's documents: its category's title, the uploaded file's name, type and
     * uuid (found by the attachment id or uuid posted), the date (today when none is given) and assignees of the whole post,
     * added by the signed-in user.
     */
    public static JsonObject saveDocuments(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        JsonArray ids = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("documents")) {
            JsonObject document = e.getAsJsonObject().deepCopy();
            JsonObject category = StandInServer.find(server.collection("document_categories"), text(document, "category_id"));
            document.addProperty("category_title", category == null ? "" : text(category, "name"));
            JsonObject file = null;
            for (JsonElement a : server.collection("attachments")) {
                String ref = text(document, "uuid"); // the app posts the upload's attachment id here
                if (!ref.isEmpty() && (text(a.getAsJsonObject(), "id").equals(ref) || text(a.getAsJsonObject(), "uuid").equals(ref))) file = a.getAsJsonObject();
            }
            document.addProperty("type", file == null ? "url" : "file");
            document.addProperty("file_title", file == null ? "" : text(file, "title"));
            document.addProperty("mime_type", file == null ? "" : text(file, "mime_type"));
            if (file != null) document.addProperty("uuid", text(file, "uuid"));
            document.addProperty("pid", text(body, "pid"));
            if (text(document, "date").isEmpty()) document.addProperty("date", LocalDate.now().toString());
            document.addProperty("assign_uid", text(body, "assign_uid"));
            document.addProperty("added_by_user", text(user, "fname") + " " + text(user, "lname"));
            document.addProperty("provider_id", text(user, "id"));
            document.addProperty("active", "1");
            ids.add(text(saved(server, route, records, Map.of("token", params.get("token")), document), "id"));
        }
        return server.result(route, new com.google.gson.JsonPrimitive(ids.toString()));
    }

    /**
     * Keeps the immunities the Add Immunity form posts ({pid, type, type_title, immunities: [...], date, comments}): one record per
     * immunity picked, with its title and option id, as the immunities list reads them; with an id posted (Update), the first
     * immunity changes that record.
     */
    public static JsonObject saveImmunities(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String id = text(body, "id");
        for (JsonElement e : body.has("immunities") ? body.getAsJsonArray("immunities") : new JsonArray()) {
            JsonObject immunity = new JsonObject();
            for (String name : new String[] {"pid", "type", "type_title", "date", "comments"}) immunity.addProperty(name, text(body, name));
            immunity.addProperty("id", id);
            immunity.addProperty("title", text(e.getAsJsonObject(), "title"));
            immunity.addProperty("option_id", text(e.getAsJsonObject(), "option_id"));
            immunity.addProperty("updated", StandInServer.stamp("${now}", null));
            immunity.addProperty("updated_by", text(server.user(params), "id"));
            saved(server, route, records, params, immunity);
            id = "";
        }
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /**
     * Saves an immunization of the route's kind (recorded, refused, ordered, administered, scheduled) as the list reads it:
     * the category's and vaccine's titles, the providers' names, the refusal reason's title and the lot's number, from the
     * ids the app posts (as a form or as JSON), and for a scheduled one what its schedule shows ("title~when": the schedule
     * method and its date, dates, age or ages).
     */
    public static JsonObject saveImmunization(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject posted = body.deepCopy();
        params.forEach((k, v) -> { if (!posted.has(k)) posted.addProperty(k, v); });
        JsonObject settings = first(server.collection("immunization_settings"));
        JsonObject category = settings == null ? null : byId(settings.getAsJsonArray("immunization_category"), text(posted, "immunization_category_id"));
        JsonObject vaccine = StandInServer.find(server.collection("vaccines"), text(posted, "immunization_vaccine_id"));
        body.addProperty("type", route.get("kind").getAsString());
        body.addProperty("immunization_category_title", category == null ? "" : text(category, "title"));
        body.addProperty("immunization_vaccine_title", vaccine == null ? "" : text(vaccine, "title"));
        for (String role : new String[]{"administered_by", "ordered_by", "scheduled_by"}) {
            JsonObject provider = StandInServer.find(server.collection("providers"), text(posted, role));
            if (provider != null) body.addProperty(role + "_name", text(provider, "name"));
        }
        for (JsonElement reasons : settings == null ? new JsonArray() : settings.getAsJsonArray("reason_category")) {
            for (JsonElement reason : reasons.getAsJsonObject().getAsJsonArray("child")) {
                if (text(reason.getAsJsonObject(), "option_id").equals(text(posted, "refusal_reason"))) {
                    body.addProperty("refusal_reason_title", text(reason.getAsJsonObject(), "title"));
                }
            }
        }
        JsonObject lot = StandInServer.find(server.collection("vaccine_lots"), text(posted, "immunization_lot_id"));
        if (lot != null) body.addProperty("lot_number", text(lot, "lot_number"));
        if (!text(posted, "record_location").isEmpty()) body.addProperty("location_name", text(posted, "record_location"));
        JsonObject method = settings == null ? null : byOption(settings.getAsJsonArray("immunization_schedule_method"), text(posted, "schedule_type"));
        if (method != null) {
            String when = shownDate(text(posted, "datetime")) + (text(posted, "schedule_type").startsWith("between") ? " - " + shownDate(text(posted, "to_datetime")) : "");
            body.addProperty("vaccine_display_string", "Scheduled " + text(method, "title") + "~" + when);
        }
        JsonObject user = server.user(params);
        body.addProperty("created_by", text(user, "id"));
        return server.result(route, saved(server, route, records, params, body).deepCopy());
    }

    /**
     * A patient's immunizations, each with the uuid of its report: a one-page PDF kept with the attachments (made the first
     * time it is listed, remade from the immunization as it stands each time), which /messages/get_attachment serves.
     */
    public static JsonObject immunizations(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = server.list(route, records, params);
        for (JsonElement e : answer.getAsJsonObject("response").getAsJsonArray("data")) {
            JsonObject listed = e.getAsJsonObject(), given = StandInServer.find(records, text(listed, "id"));
            JsonObject patient = StandInServer.find(server.collection("patients"), text(given, "pid"));
            String by = !text(given, "administered_by_name").isEmpty() ? text(given, "administered_by_name")
                    : !text(given, "ordered_by_name").isEmpty() ? text(given, "ordered_by_name") : text(given, "scheduled_by_name");
            Messaging.keepPdf(server, given, "immunization-" + text(given, "id") + ".pdf", "Immunization Report",
                    "Patient: " + text(patient, "fname") + " " + text(patient, "lname") + "   DOB: " + text(patient, "dob"),
                    "Vaccine: " + text(given, "immunization_vaccine_title") + "   Status: " + text(given, "type"),
                    "Date: " + text(given, "datetime") + "   Dose: " + text(given, "dose") + " " + text(given, "unit") + "   Lot: " + text(given, "lot_number"),
                    "By: " + by + (text(given, "refusal_reason_title").isEmpty() ? "" : "   Reason refused: " + text(given, "refusal_reason_title")));
            listed.addProperty("uuid", text(given, "uuid"));
        }
        return answer;
    }

    /**
     * Saves a vaccine lot under its vaccine's title, its manufacturer (an id) and NDC kept as the lot list reads them: lists
     * of the settings' manufacturer of that id and of the NDC typed, and active as a flag; a new lot has all of its quantity left.
     */
    public static JsonObject saveLot(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject vaccine = StandInServer.find(server.collection("vaccines"), params.get("immunization_vaccine_id"));
        body.addProperty("immunization_vaccine_title", vaccine == null ? "" : text(vaccine, "title"));
        if (StandInServer.find(records, params.get("id")) == null) body.addProperty("remaining_quantity", params.getOrDefault("quantity", ""));
        JsonObject lot = saved(server, route, records, params, body);
        lot.addProperty("active", !"0".equals(params.get("active")));
        JsonArray maker = new JsonArray();
        for (JsonElement m : first(server.collection("immunization_settings")).getAsJsonArray("immunization_manufacture")) if (text(m.getAsJsonObject(), "id").equals(params.get("manufacturer"))) maker.add(m.deepCopy());
        lot.add("manufacturer", maker);
        JsonArray ndc = new JsonArray();
        JsonObject typed = new JsonObject();
        typed.addProperty("ndc", params.getOrDefault("ndc", ""));
        if (!text(typed, "ndc").isEmpty()) ndc.add(typed);
        lot.add("ndc", ndc);
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /**
     * The immunization chart: one row per vaccine category (those the patient has none of under "other"), each holding the
     * patient's immunizations of that category in the age column they were given at.
     */
    public static JsonObject immunizationCharts(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String[][] slots = {{"0-11m", "Birth to 11 months", "0"}, {"1-17y", "1 to 17 years", "12"}, {"18-64y", "18 to 64 years", "216"},
                {"65y+", "65 years and over", "780"}};
        JsonObject patient = StandInServer.find(server.collection("patients"), params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        LocalDate dob = LocalDate.parse(text(patient, "dob"));
        JsonArray slotList = new JsonArray(), rows = new JsonArray(), other = new JsonArray();
        for (String[] slot : slots) {
            JsonObject s = new JsonObject();
            s.addProperty("slug", slot[0]);
            s.addProperty("title", slot[1]);
            slotList.add(s);
        }
        JsonObject settings = first(server.collection("immunization_settings"));
        for (JsonElement c : settings == null ? new JsonArray() : settings.getAsJsonArray("immunization_category")) {
            JsonObject row = c.getAsJsonObject().deepCopy();
            JsonArray vaccines = new JsonArray();
            for (JsonElement e : records) {
                JsonObject given = e.getAsJsonObject();
                if (!text(given, "pid").equals(params.get("pid")) || text(given, "datetime").length() < 10
                        || !(text(given, "immunization_category_id").equals(text(row, "id")) || text(given, "immunization_category_title").equals(text(row, "title")))) continue;
                long months = ChronoUnit.MONTHS.between(dob, LocalDate.parse(text(given, "datetime").substring(0, 10)));
                String slug = slots[0][0];
                for (String[] slot : slots) if (months >= Long.parseLong(slot[2])) slug = slot[0];
                JsonObject cell = new JsonObject();
                JsonArray at = new JsonArray();
                at.add(slug);
                cell.add("slots", at);
                cell.addProperty("type", text(given, "type"));
                cell.addProperty("display_string", text(given, "datetime").substring(0, 10));
                cell.add("data", given.deepCopy());
                vaccines.add(cell);
            }
            row.add("vaccines", vaccines);
            (vaccines.size() == 0 ? other : rows).add(row);
        }
        JsonObject data = new JsonObject();
        data.add("slots", slotList);
        data.add("data", rows);
        data.add("other", other);
        return paged(server.result(route, data), rows.size());
    }

    /**
     * The patient's pregnancy, from the OB/GYN record of the newest open case that has one: whether she is pregnant, the EDD
     * (280 days after the last menstrual period) and the gestational age, and with "dashboard" the weeks left to the EDD, the
     * case's next booked appointment with the weeks left to it, and the OB/GYN record with its case's id.
     */
    public static JsonObject pregnancy(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject ob = pregnancyOf(server, params.get("pid"));
        JsonObject data = new JsonObject();
        data.addProperty("is_patient_preg", ob == null ? "0" : "1");
        if (ob != null && !text(ob, "lmp_date").isEmpty()) {
            JsonObject age = gestation(LocalDate.parse(text(ob, "lmp_date")));
            age.entrySet().forEach(a -> data.add(a.getKey(), a.getValue()));
            data.addProperty("gestational_age", text(age, "weeks") + " weeks " + text(age, "days") + " days");
        }
        if (!route.has("dashboard")) return server.result(route, data);
        if (!data.has("edd")) return StandInServer.envelope("1", "No pregnancy found.");
        long left = ChronoUnit.WEEKS.between(LocalDate.now(), LocalDate.parse(text(data, "edd")));
        data.addProperty("edd_due_week", String.valueOf(Math.max(0, left)));
        String caseId = text(pregnancyCase(server, params.get("pid")), "id");
        JsonObject next = null;
        for (JsonElement e : server.collection("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "pid").equals(params.get("pid")) && text(a, "case_id").equals(caseId) && !text(a, "status").equals("Cancelled")
                    && text(a, "start_time").compareTo(LocalDate.now().toString()) >= 0
                    && (next == null || text(a, "start_time").compareTo(text(next, "start_time")) < 0)) next = a;
        }
        data.addProperty("next_appointment", next == null ? "" : text(next, "start_time").substring(0, 16));
        if (next != null) {
            data.addProperty("next_appointment_due_week", String.valueOf(ChronoUnit.WEEKS.between(LocalDate.now(),
                    LocalDate.parse(text(next, "start_time").substring(0, 10)))));
        }
        JsonArray obs = new JsonArray();
        obs.add(ob.deepCopy());
        obs.get(0).getAsJsonObject().addProperty("case_id", caseId);
        data.add("ob_gyn_data", obs);
        return server.result(route, data);
    }

    /** The OB/GYN record of the patient's newest open case that has one, or null. */
    static JsonObject pregnancyOf(StandInServer server, String pid) {
        JsonObject c = pregnancyCase(server, pid);
        return c == null ? null : c.getAsJsonArray("ob_gyn").get(0).getAsJsonObject();
    }

    /** The patient's newest open case that has an OB/GYN record, or null. */
    private static JsonObject pregnancyCase(StandInServer server, String pid) {
        JsonObject found = null;
        for (JsonElement e : server.collection("cases")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("ob_gyn") && c.getAsJsonArray("ob_gyn").size() > 0 && text(c, "pid").equals(pid) && text(c, "close_date").isEmpty()) found = c;
        }
        return found;
    }

    /** The parts of the OB/GYN history that the ACOG report lists, each a collection, with its heading. */
    private static final String[][] ACOG_PARTS = {{"obgyn_menstrual", "Menstrual History"}, {"obgyn_pregnancies", "Past Pregnancy"},
            {"obgyn_obstetricals", "Obstetrical History"}, {"obgyn_gynecological", "Gynecological History"},
            {"obgyn_genetic_screening", "Genetic Screening"}, {"obgyn_infection", "Infection History"}, {"obgyn_past_medical", "Past Medical History"}};

    /**
     * The patient's ACOG antepartum record, a one-page PDF as a data: URI (the report's route answers it as the file): her
     * name and birth date, her pregnancy's last period, EDD and gestational age, and the fields entered in each part of
     * her OB/GYN history (one paragraph a record), wrapped to the page.
     */
    public static JsonObject acogReport(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = text(body, "id");
        List<String> lines = new ArrayList<>(List.of("ACOG Antepartum Record", "Patient: " + text(body, "fname") + " " + text(body, "lname") + "   DOB: " + text(body, "dob")));
        JsonObject ob = pregnancyOf(server, pid);
        if (ob != null && !text(ob, "lmp_date").isEmpty()) {
            JsonObject age = gestation(LocalDate.parse(text(ob, "lmp_date")));
            lines.add("LMP: " + text(ob, "lmp_date") + "   EDD: " + text(age, "edd") + "   GA: " + text(age, "weeks") + " weeks " + text(age, "days") + " days");
        }
        for (String[] part : ACOG_PARTS) {
            for (JsonElement e : server.collection(part[0])) {
                if (!text(e.getAsJsonObject(), "pid").equals(pid)) continue;
                String fields = Notes.answersLine(server, part[0], e.getAsJsonObject());
                java.util.regex.Matcher line = java.util.regex.Pattern.compile("\\S.{0,69}(?=\\s|$)").matcher(fields.isEmpty() ? part[1] : part[1] + " - " + fields);
                while (line.find()) lines.add(line.group());
            }
        }
        return server.result(new JsonObject(), new com.google.gson.JsonPrimitive(Messaging.pdfData(lines.toArray(new String[0]))));
    }

    /** Saves a prenatal exam (a visit) of the note's encounter, with the gestational age of the patient's pregnancy that day. */
    public static JsonObject saveObVisit(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject ob = pregnancyOf(server, text(body, "pid"));
        if (ob != null && !text(ob, "lmp_date").isEmpty() && !body.has("id")) {
            JsonObject age = gestation(LocalDate.parse(text(ob, "lmp_date")));
            body.addProperty("gest_age", text(age, "weeks") + " weeks " + text(age, "days") + " days");
        }
        return server.save(route, records, params, body);
    }

    /** A pregnancy immunization answer: the month and year it was had ("5 - 2026"), or the reason it was refused. */
    public static JsonObject savePregImmunization(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean had = text(body, "yes_no").equals("1");
        body.addProperty("month_year", had ? text(body, "month") + " - " + text(body, "year") : "");
        body.addProperty("refusal_reason", had ? "" : text(body, "reason"));
        for (String name : new String[] {"month", "year", "reason"}) body.remove(name);
        return server.save(route, records, params, body);
    }

    /** The trends of the patient's prenatal exams, oldest first: fundal height, weight (lb and kg) or blood pressure. */
    public static JsonObject obGraph(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<JsonObject> visits = new ArrayList<>();
        for (JsonElement e : records) if (text(e.getAsJsonObject(), "pid").equals(params.get("pid"))) visits.add(e.getAsJsonObject());
        visits.sort(java.util.Comparator.comparing(v -> text(v, "date")));
        String type = params.getOrDefault("type", "");
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        JsonArray points = new JsonArray(), kg = new JsonArray();
        for (JsonObject v : visits) {
            String at = text(v, "date") + " 00:00:00";
            JsonObject p = new JsonObject();
            if (type.equals("fundal_height") && !text(v, "fundal_height").isEmpty()) {
                p.addProperty("fundal_height", text(v, "fundal_height"));
                p.addProperty("created", at);
            } else if (type.equals("bp") && !text(v, "systolic").isEmpty()) {
                p.addProperty("datetime", at);
                p.addProperty("unit", "mmHg");
                p.addProperty("systolic", text(v, "systolic"));
                p.addProperty("diastolic", text(v, "diastolic"));
            } else if (type.equals("weight") && text(v, "weight").matches("[0-9.]+")) {
                double lb = Double.parseDouble(text(v, "weight"));
                for (Object[] w : new Object[][] {{points, lb, "lb"}, {kg, lb * 0.45359237, "kg"}}) {
                    JsonObject q = new JsonObject();
                    q.addProperty("datetime", at);
                    q.addProperty("value", String.format(Locale.US, "%.1f", (double) w[1]));
                    q.addProperty("plot_value", String.format(Locale.US, "%.1f", (double) w[1]));
                    q.addProperty("unit", (String) w[2]);
                    ((JsonArray) w[0]).add(q);
                }
                continue;
            } else continue;
            points.add(p);
        }
        if (type.equals("weight")) {
            data.add("weight_pound", points);
            data.add("weight_kg", kg);
        } else data.add("data", points);
        return server.result(route, data);
    }

    /**
     * The patient's pregnancy timeline by trimester (weeks from the last menstrual period: under 14, under 28, later):
     * her prenatal exams (performed) and her pregnancy immunizations, had (performed) or refused (missed), dated as date-times.
     */
    public static JsonObject obTimeline(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.get("pid");
        JsonObject ob = pregnancyOf(server, pid);
        if (ob == null || text(ob, "lmp_date").isEmpty()) return StandInServer.envelope("1", "No pregnancy found.");
        LocalDate lmp = LocalDate.parse(text(ob, "lmp_date"));
        JsonObject data = new JsonObject();
        String[] trimesters = {"first_trimester", "second_trimester", "third_trimester"};
        for (String t : trimesters) data.add(t, new JsonArray());
        List<String[]> items = new ArrayList<>();
        for (JsonElement e : records) {
            JsonObject v = e.getAsJsonObject();
            if (text(v, "pid").equals(pid)) items.add(new String[] {"Prenatal exam", "Performed", "Prenatal exam at " + text(v, "gest_age"), text(v, "date") + " 00:00:00"});
        }
        for (JsonElement e : server.collection("preg_immunizations")) {
            JsonObject i = e.getAsJsonObject();
            if (!text(i, "pid").equals(pid) || text(i, "yes_no").isEmpty()) continue;
            boolean had = text(i, "yes_no").equals("1");
            String[] my = text(i, "month_year").split(" - ");
            String date = had && my.length == 2 ? String.format("%s-%02d-01 00:00:00", my[1], Integer.parseInt(my[0])) : text(i, "updated");
            items.add(new String[] {text(i, "immunization_title"), had ? "Performed" : "Missed",
                text(i, "immunization_title") + (had ? " given" : " refused: " + text(i, "refusal_reason")), date});
        }
        for (String[] item : items) {
            if (item[3].length() < 10) continue;
            long weeks = ChronoUnit.WEEKS.between(lmp, LocalDate.parse(item[3].substring(0, 10)));
            JsonObject row = new JsonObject();
            String[] names = {"component", "activity", "reason", "date"};
            for (int k = 0; k < names.length; k++) row.addProperty(names[k], item[k]);
            data.getAsJsonArray(trimesters[weeks < 14 ? 0 : weeks < 28 ? 1 : 2]).add(row);
        }
        return server.result(route, data);
    }

    /**
     * The counselling topics with the patient's last saved counselling (of the encounter, when the call names one) filled in:
     * the chosen option, the notes and the recommended educations; meta.counseling_id names that counselling.
     */
    public static JsonObject counseling(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject saved = null;
        String encounter = params.getOrDefault("encounter", "");
        for (JsonElement e : server.collection("counselings")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "pid").equals(params.get("pid")) && (encounter.isEmpty() || text(c, "encounter").equals(encounter))) saved = c;
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : records) {
            JsonObject topic = e.getAsJsonObject().deepCopy();
            JsonObject answer = new JsonObject();
            if (saved != null && saved.has("counseling")) {
                for (JsonElement a : saved.getAsJsonArray("counseling")) {
                    if (text(a.getAsJsonObject(), "counseling_list_id").equals(text(topic, "id"))) answer = a.getAsJsonObject();
                }
            }
            topic.addProperty("notes", text(answer, "notes"));
            topic.add("recommended_educations", answer.has("recommended_educations") ? answer.get("recommended_educations") : new JsonArray());
            for (JsonElement o : topic.getAsJsonArray("radio_options")) {
                o.getAsJsonObject().addProperty("is_selected", text(o.getAsJsonObject(), "id").equals(text(answer, "selected_option")) ? "1" : "0");
            }
            data.add(topic);
        }
        JsonObject answer = server.result(route, data);
        JsonObject meta = new JsonObject();
        meta.addProperty("counseling_id", saved == null ? "" : text(saved, "id"));
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * An EDD from one dating source: the last menstrual period (+280 days), the conception date (+266), an exam or
     * ultrasound date with the gestational age then (weeks and days), or a finding that comes at 20 weeks
     * (quickening, fundal height at the umbilicus, fetal heart tones by fetoscope).
     */
    public static JsonObject calculateEdd(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        if (!text(body, "date").matches("\\d{4}-\\d{2}-\\d{2}")) return StandInServer.envelope("1", "Please enter a valid date.");
        LocalDate date = LocalDate.parse(text(body, "date"));
        String type = text(body, "type");
        long days;
        if (type.equals("lmp")) days = 280;
        else if (type.equals("conception")) days = 266;
        else if (type.equals("quickaning") || type.equals("umbil") || type.equals("fhtw")) days = 140;
        else days = 280 - 7 * Long.parseLong(text(body, "week").matches("\\d+") ? text(body, "week") : "0")
                - Long.parseLong(text(body, "days").matches("\\d+") ? text(body, "days") : "0");
        return server.result(route, new com.google.gson.JsonPrimitive(date.plusDays(days).toString()));
    }

    /** Saves the patient's EDD dating (one record a patient), its source dates as date-times, with the author and the time. */
    public static JsonObject savePatientEdd(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (String name : new String[] {"lmp", "conception", "initial_exam", "initial_ultrasound", "quickaning", "umbil", "fhtw", "ultrasound", "final_edd"}) {
            if (text(body, name).matches("\\d{4}-\\d{2}-\\d{2}")) body.addProperty(name, text(body, name) + " 00:00:00");
        }
        for (JsonElement e : records) {
            if (text(e.getAsJsonObject(), "pid").equals(text(body, "pid"))) body.addProperty("id", text(e.getAsJsonObject(), "id"));
        }
        JsonObject user = server.user(params);
        body.addProperty("updated_by", text(user, "fname") + " " + text(user, "lname"));
        body.addProperty("updated", StandInServer.stamp("${now}", user));
        return server.save(route, records, params, body);
    }

    /** The gestational age and EDD from the last menstrual period, or the conception date, or an age in weeks and days. */
    public static JsonObject gestationalAge(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        LocalDate lmp;
        if (!params.getOrDefault("lmp_date", "").isEmpty()) lmp = LocalDate.parse(params.get("lmp_date"));
        else if (!params.getOrDefault("conception_date", "").isEmpty()) lmp = LocalDate.parse(params.get("conception_date")).minusDays(14);
        else lmp = LocalDate.now().minusWeeks(Long.parseLong(params.getOrDefault("week", "0")))
                .minusDays(Long.parseLong(params.getOrDefault("days", "0").isEmpty() ? "0" : params.get("days")));
        return server.result(route, gestation(lmp));
    }

    private static JsonObject gestation(LocalDate lmp) {
        long days = ChronoUnit.DAYS.between(lmp, LocalDate.now());
        JsonObject age = new JsonObject();
        age.addProperty("edd", lmp.plusDays(280).toString());
        age.addProperty("weeks", String.valueOf(days / 7));
        age.addProperty("days", String.valueOf(days % 7));
        return age;
    }

    /** The patient's default location (id and name), where the OB booking looks for the provider's calendar. */
    public static JsonObject patDefLocation(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        JsonObject data = new JsonObject();
        data.addProperty("id", text(patient, "default_location"));
        JsonObject location = StandInServer.find(server.collection("locations"), text(patient, "default_location"));
        data.addProperty("name", location == null ? text(patient, "default_location_name") : text(location, "name"));
        return server.result(route, data);
    }

    /** Keeps a pregnancy case's answer to the booking prompt (remind_later "1": remind me later) on its OB/GYN record. */
    public static JsonObject updateCaseReminder(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject c = StandInServer.find(records, text(body, "case_id"));
        if (c == null) return StandInServer.envelope("1", "Case not found.");
        JsonArray ob = c.getAsJsonArray("ob_gyn");
        (ob != null && ob.size() > 0 ? ob.get(0).getAsJsonObject() : c).addProperty("remind_later", text(body, "remind_later"));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The prenatal visits by weeks from the last period (ACOG): every 4 weeks to 28, every 2 to 36, then weekly to 40. */
    private static final int[] OB_VISIT_WEEKS = {8, 12, 16, 20, 24, 28, 30, 32, 34, 36, 37, 38, 39, 40};

    /** The provider's calendars (provider_id) at the location asked (location_id), as the OB booking reads them. */
    private static JsonArray calendars(StandInServer server, Map<String, String> params) {
        JsonArray calendars = new JsonArray();
        for (JsonElement e : server.collection("provider_calendars")) {
            JsonObject cal = e.getAsJsonObject();
            if (!text(cal, "provider_id").equals(params.get("provider_id")) || !text(cal, "location_id").equals(params.get("location_id"))) continue;
            JsonObject calendar = new JsonObject();
            for (String[] f : new String[][] {{"id", "id"}, {"calender_type_id", "calendar_type_id"}, {"user_id", "provider_id"},
                    {"location_id", "location_id"}, {"slot_time", "slot_time"}, {"duration", "slot_time"}}) calendar.addProperty(f[0], text(cal, f[1]));
            calendar.addProperty("location", text(StandInServer.find(server.collection("locations"), text(cal, "location_id")), "name"));
            calendar.addProperty("from_time", text(cal, "start") + ":00");
            calendar.addProperty("to_time", text(cal, "end") + ":00");
            calendar.addProperty("active", true);
            calendars.add(calendar);
        }
        return calendars;
    }

    /** One day (date) of the provider's calendars at the location, for an OB visit moved to that day. */
    public static JsonObject calendarForDate(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject day = new JsonObject();
        day.addProperty("appointment_date", params.getOrDefault("date", ""));
        day.add("calendar", calendars(server, params));
        JsonArray days = new JsonArray();
        days.add(day);
        return server.result(route, days);
    }

    /**
     * The patient's data that a new pregnancy case starts from: her demographics (occupation and education) and her
     * latest menstrual history (the last period and its type).
     */
    public static JsonObject obPatientData(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        JsonObject demographics = new JsonObject(), data = new JsonObject();
        demographics.add("Patient", patient.deepCopy());
        data.add("patient_demographics", demographics);
        for (JsonElement e : server.collection("obgyn_menstrual")) {
            if (text(e.getAsJsonObject(), "pid").equals(params.get("pid"))) data.add("menstrual_history", e.deepCopy());
        }
        return server.result(route, data);
    }

    /**
     * The case's coming prenatal visits by trimester (weeks 0-13, 14-27, 28 to the EDD, from the case's last period, or its
     * conception date less two weeks): each visit after today on a day the patient has no appointment yet, with the
     * provider's calendar at the location asked (none when the provider keeps no calendar there).
     */
    public static JsonObject obAppointmentDates(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject c = StandInServer.find(records, params.get("case_id"));
        JsonArray obs = c == null ? null : c.getAsJsonArray("ob_gyn");
        JsonObject ob = obs == null || obs.size() == 0 ? new JsonObject() : obs.get(0).getAsJsonObject();
        LocalDate lmp = !text(ob, "lmp_date").isEmpty() ? LocalDate.parse(text(ob, "lmp_date"))
                : !text(ob, "conception_date").isEmpty() ? LocalDate.parse(text(ob, "conception_date")).minusDays(14) : null;
        if (lmp == null) return StandInServer.envelope("1", "No pregnancy found for this case.");
        JsonArray calendars = calendars(server, params);
        java.util.Set<String> booked = new java.util.HashSet<>();
        for (JsonElement e : server.collection("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "pid").equals(text(c, "pid")) && !text(a, "status").equals("Cancelled") && text(a, "start_time").length() >= 10) {
                booked.add(text(a, "start_time").substring(0, 10));
            }
        }
        JsonObject data = new JsonObject();
        String[] names = {"first_trimester", "second_trimester", "third_trimester"};
        LocalDate[] bounds = {lmp, lmp.plusWeeks(14), lmp.plusWeeks(28), lmp.plusDays(281)};
        for (int t = 0; t < names.length; t++) {
            JsonArray visits = new JsonArray();
            for (int week : OB_VISIT_WEEKS) {
                LocalDate day = lmp.plusWeeks(week);
                if (day.isBefore(bounds[t]) || !day.isBefore(bounds[t + 1]) || !day.isAfter(LocalDate.now()) || booked.contains(day.toString())) continue;
                JsonObject date = new JsonObject(), visit = new JsonObject();
                date.addProperty("appointment_date", day.toString());
                date.addProperty("reason", "");
                date.addProperty("duration", calendars.size() == 0 ? "" : text(calendars.get(0).getAsJsonObject(), "slot_time"));
                date.add("calendar", calendars.deepCopy());
                visit.add("date", date);
                visits.add(visit);
            }
            JsonObject trimester = new JsonObject();
            trimester.addProperty("start", shownDate(bounds[t].toString()));
            trimester.addProperty("end", shownDate(bounds[t + 1].minusDays(1).toString()));
            trimester.add("appointments", visits);
            data.add(names[t], trimester);
        }
        return server.result(route, data);
    }

    /**
     * Books the OB appointments posted (each as the scheduler's appointment form saves one, its start time written
     * "MM/dd/yyyy h:mm a"), kept with the case, its trimester and the visit reason they were booked for.
     */
    public static JsonObject bookObAppointments(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray posted = body.has("appointments") ? body.getAsJsonArray("appointments") : new JsonArray();
        if (posted.size() == 0) return StandInServer.envelope("1", "No appointment to book.");
        JsonArray booked = new JsonArray();
        for (JsonElement e : posted) {
            JsonObject in = e.getAsJsonObject().deepCopy();
            String[] at = text(in, "start_time").split(" ", 2);
            if (at[0].matches("\\d{2}/\\d{2}/\\d{4}")) {
                in.addProperty("start_time", at[0].substring(6) + "-" + at[0].substring(0, 2) + "-" + at[0].substring(3, 5) + (at.length > 1 ? " " + at[1] : ""));
            }
            JsonObject saved = Scheduling.saveAppointment(server, route, records, params, in).getAsJsonObject("response").getAsJsonObject("data");
            JsonObject appointment = StandInServer.find(records, text(saved, "id"));
            appointment.addProperty("case_id", text(in, "case_id"));
            appointment.addProperty("obgyn_trimester", text(in, "obgyn_trimester"));
            appointment.addProperty("reason", text(in, "title"));
            for (JsonElement o : server.collection("appointment_options")) {
                for (JsonElement r : o.getAsJsonObject().has("visit_reasons") ? o.getAsJsonObject().getAsJsonArray("visit_reasons") : new JsonArray()) {
                    if (text(r.getAsJsonObject(), "title").equalsIgnoreCase(text(in, "title"))) appointment.addProperty("reason", text(r.getAsJsonObject(), "slug"));
                }
            }
            booked.add(Scheduling.view(server, appointment));
        }
        return server.result(route, booked);
    }

    /** The last reading of a vital in a vitals record: a measurement at its top or an observation value. */
    private static JsonObject reading(JsonObject record, String key) {
        JsonElement item = record.get(key);
        if (item == null && record.has("observation_value")) item = record.getAsJsonObject("observation_value").get(key);
        if (item != null && item.isJsonArray()) item = item.getAsJsonArray().size() == 0 ? null : item.getAsJsonArray().get(item.getAsJsonArray().size() - 1);
        return item != null && item.isJsonObject() && !text(item.getAsJsonObject(), "value").isEmpty() ? item.getAsJsonObject() : null;
    }

    /** A measurement of a vitals record in metric units (kg, cm, kg/m²), or null when the record has none. */
    private static Double metricValue(JsonObject record, String key) {
        JsonObject item = reading(record, key);
        if (item == null || !text(item, "value").matches("[0-9.]+")) return null;
        double value = Double.parseDouble(text(item, "value"));
        double sub = text(item, "sub_val").matches("[0-9.]+") ? Double.parseDouble(text(item, "sub_val")) : 0;
        switch (text(item, "unit").toLowerCase(Locale.ROOT)) {
            case "lbs": return value * 0.45359237 + sub * 0.028349523;
            case "ft": return (value * 12 + sub) * 2.54;
            case "in": return value * 2.54;
            default: return value;
        }
    }

    /** ICD codes found by the keyword, each marked as a favourite (with its favourite's id) when the clinical favourites hold its code. */
    public static JsonObject icds(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray found = server.matching(route, records, params);
        for (JsonElement e : found) {
            JsonObject code = e.getAsJsonObject(), favourite = null;
            for (JsonElement f : server.collection("icd_favorites")) {
                if (text(f.getAsJsonObject(), "code").equals(text(code, "code")) && text(f.getAsJsonObject(), "type").equals("clinical")) favourite = f.getAsJsonObject();
            }
            code.addProperty("favorite", favourite == null ? "0" : "1");
            if (favourite != null) code.addProperty("favorite_id", text(favourite, "id"));
        }
        return server.result(route, found);
    }

    /** Drops the favourite code of the type asked that param "code" names: by its id, its favourite id or its code. */
    public static JsonObject deleteFavorite(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String code = params.getOrDefault("code", ""), type = params.getOrDefault("type", "");
        for (JsonElement e : records) {
            JsonObject f = e.getAsJsonObject();
            if ((type.isEmpty() || type.equals(text(f, "type"))) && !code.isEmpty()
                    && (code.equals(text(f, "id")) || code.equals(text(f, "favorite_id")) || code.equals(text(f, "code")))) {
                records.remove(f);
                return StandInServer.envelope("0", route.get("msg").getAsString());
            }
        }
        return StandInServer.envelope("1", "Favorite not found.");
    }

    /** The lab tests kept (orderable tests and their result codes) that hold the keyword, as a code search answers them. */
    public static JsonObject labCodes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        if (params.getOrDefault("keyword", "").isEmpty()) return server.result(route, out);
        for (JsonElement e : server.matching(route, records, params)) {
            JsonObject test = e.getAsJsonObject(), code = new JsonObject();
            code.addProperty("id", text(test, "id"));
            code.addProperty("type", params.getOrDefault("type", ""));
            code.addProperty("code", text(test, "code"));
            code.addProperty("short_desc", text(test, "short_desc"));
            code.addProperty("long_desc", text(test, "long_desc").isEmpty() ? text(test, "short_desc") : text(test, "long_desc"));
            code.addProperty("snomed_code", text(test, "snomed_code"));
            code.addProperty("dx_code", text(test, "code"));
            out.add(code);
        }
        return server.result(route, out);
    }

    /** Deletes the order the route's id param names (in the params or the JSON body), unless it is signed. */
    public static JsonObject deleteOrder(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String idParam = StandInServer.str(route, "id", "id");
        JsonObject order = StandInServer.find(records, params.containsKey(idParam) ? params.get(idParam) : text(body, idParam));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        if (order.has("signed") && order.get("signed").getAsBoolean()) return StandInServer.envelope("1", "A signed order cannot be deleted.");
        records.remove(order);
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /**
     * An order's printable PDF (route "title": requisition or result; a result needs the order's results), kept among the
     * attachments as the viewer fetches them: answers its uuid, name and the order's hash.
     */
    public static JsonObject orderPdf(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject order = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        if (route.has("needs") && !order.get(route.get("needs").getAsString()).getAsBoolean()) return StandInServer.envelope("1", "The order has no results to print.");
        JsonObject patient = StandInServer.find(server.collection("patients"), text(order, "pid"));
        List<String> lines = new ArrayList<>(List.of(route.get("title").getAsString() + " " + text(order, "order_number"),
                "Patient: " + text(patient, "fname") + " " + text(patient, "lname") + "   DOB: " + text(patient, "dob"),
                "Ordered: " + text(order, "datetime") + " by " + text(order, "ordering_provider_name") + " at " + text(order, "radiology_practice_name")));
        for (JsonElement e : order.has("radiology_data") ? order.getAsJsonArray("radiology_data") : new JsonArray()) {
            JsonObject test = e.getAsJsonObject();
            JsonObject result = test.has("Result") ? test.getAsJsonObject("Result") : null;
            lines.add(text(test, "codes") + " - " + text(test, "desciption") + (route.has("needs") ? "   Status: " + text(test, "status") : ""));
            if (route.has("needs") && result != null) lines.add("Result: " + text(result, "result"));
        }
        if (route.has("needs") && !text(order, "result_notes").isEmpty()) lines.add("Notes: " + text(order, "result_notes"));
        JsonObject file = new JsonObject();
        file.addProperty("pid", text(order, "pid"));
        file.addProperty("file_name", lines.get(0) + ".pdf");
        file.addProperty("file", Messaging.pdfData(lines.toArray(new String[0])));
        JsonObject kept = saved(server, new JsonObject(), server.collection("attachments"), Map.of(), file);
        kept.addProperty("uuid", text(kept, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("file_uuid", text(kept, "id"));
        data.addProperty("file_name", text(kept, "file_name"));
        data.addProperty("order_hash", Integer.toHexString((text(order, "order_number") + text(kept, "id")).hashCode()));
        return server.result(route, data);
    }

    /**
     * A radiology test's result as the result form posts it (radiology_id, radiology_data_id, Results as JSON text): kept on
     * the order's test (by its id, or by observation_id once the order's form saved its tests again without ids), the order
     * marked as resulted with the status, accession number, notes and acknowledgement posted.
     */
    public static JsonObject addRadiologyResult(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject order = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        String status = params.getOrDefault("status", "");
        if (status.isEmpty()) return StandInServer.envelope("1", "Please select the result status.");
        JsonObject user = server.user(params);
        for (JsonElement e : order.getAsJsonArray("radiology_data")) {
            JsonObject test = e.getAsJsonObject();
            boolean same = text(test, "id").isEmpty() ? text(test, "observation_id").equals(params.get("observation_id")) // a test the form saved again, without its id
                    : text(test, "id").equals(params.get("radiology_data_id"));
            if (!same) continue;
            if (text(test, "id").isEmpty()) test.addProperty("id", params.get("radiology_data_id"));
            JsonObject result = test.has("Result") ? test.getAsJsonObject("Result") : new JsonObject();
            for (JsonElement posted : parsed(new com.google.gson.JsonPrimitive(params.getOrDefault("Results", "[]"))).getAsJsonArray()) {
                posted.getAsJsonObject().entrySet().forEach(f -> result.add(f.getKey(), f.getValue()));
            }
            result.addProperty("id", text(test, "id"));
            result.addProperty("status", status);
            result.addProperty("accession_number", params.getOrDefault("accession_number", ""));
            result.addProperty("created_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
            result.addProperty("created", StandInServer.stamp("${now}", user));
            test.add("Result", result);
            test.addProperty("status", status);
        }
        order.addProperty("has_result", true);
        order.addProperty("results_in", "1");
        order.addProperty("result_status", status);
        order.addProperty("result_status_text", status.isEmpty() ? "" : Character.toUpperCase(status.charAt(0)) + status.substring(1));
        order.addProperty("result_notes", params.getOrDefault("result_notes", ""));
        order.addProperty("accession_number", params.getOrDefault("accession_number", ""));
        if ("true".equals(params.get("acknowledged"))) order.addProperty("acknowledged", true);
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /** The tests of the patient's procedure orders, each with its order's id and date, as a device's Procedures lists them. */
    public static JsonObject procedureItems(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray items = new JsonArray();
        for (JsonElement e : server.matching(route, records, params)) {
            JsonObject order = e.getAsJsonObject();
            for (JsonElement i : order.has("procedure_items") ? order.getAsJsonArray("procedure_items") : new JsonArray()) {
                JsonObject item = i.getAsJsonObject().deepCopy();
                item.addProperty("procedure_id", text(order, "id"));
                item.addProperty("order_datetime", text(order, "order_datetime"));
                items.add(item);
            }
        }
        return server.result(route, items);
    }

    /** Drops the result of one test (param result_id) of a procedure order (procedure_id); the order keeps its results only while a test has one. */
    public static JsonObject deleteProcedureResult(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject order = StandInServer.find(records, params.get("procedure_id"));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        boolean dropped = false, any = false;
        for (JsonElement i : order.getAsJsonArray("procedure_items")) {
            JsonObject item = i.getAsJsonObject();
            if (text(item, "id").equals(params.get("result_id")) && item.has("item_result")) {
                item.remove("item_result");
                item.addProperty("has_result", false);
                dropped = true;
            }
            any |= item.has("item_result");
        }
        if (!dropped) return StandInServer.envelope("1", "The procedure has no such result.");
        if (!any) {
            order.addProperty("has_result", false);
            order.addProperty("is_results", "0");
            order.remove("result_status");
        }
        return StandInServer.envelope("0", route.get("msg").getAsString());
    }

    /**
     * A child's percentile of the value posted (the route's "value" param, metric) on the route's "chart", at the patient's age
     * on the date posted (or along the route's "along" param, e.g. weight for length), read from the kept growth curves of
     * the age segment that holds that age: the value's z-score is interpolated between the curves' percentiles; the route's
     * "answer" names the percentile's field, "shown" the flag that has the app show it.
     */
    public static JsonObject percentile(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(server.collection("patients"), params.get("pid"));
        String value = params.getOrDefault(route.get("value").getAsString(), "");
        if (patient == null || !value.matches("[0-9]+(\\.[0-9]+)?")) return StandInServer.envelope("1", "Please enter a value.");
        String date = params.getOrDefault("date", "");
        LocalDate on = date.matches("\\d{4}-\\d{2}-\\d{2}.*") ? LocalDate.parse(date.substring(0, 10))
                : date.matches("\\d{2}/\\d{2}/\\d{4}.*") ? LocalDate.parse(date.substring(6, 10) + "-" + date.substring(0, 2) + "-" + date.substring(3, 5)) : LocalDate.now();
        long months = ChronoUnit.MONTHS.between(LocalDate.parse(text(patient, "dob")), on);
        String along = route.has("along") ? params.getOrDefault(route.get("along").getAsString(), "") : "";
        List<double[]> points = new ArrayList<>(); // {z of the curve's percentile, the curve's value there}
        for (JsonElement e : records) {
            JsonObject c = e.getAsJsonObject();
            String[] range = text(c, "age").split("-");
            double age = range[0].equals("24") && range[1].equals("240") ? months / 12.0 : months;
            if (!text(c, "chart").equals(route.get("chart").getAsString()) || months < Integer.parseInt(range[0]) || months > Integer.parseInt(range[1])) continue;
            JsonArray xs = c.getAsJsonArray(route.has("along") ? "weight_length" : "months");
            double at = route.has("along") ? Double.parseDouble(along.isEmpty() ? "0" : along) : age;
            points.add(new double[]{zOf(Double.parseDouble(text(c, "type").replaceAll("[^0-9.]", "")) / 100), interpolate(xs, c.getAsJsonArray("values"), at)});
        }
        if (points.size() < 2) return StandInServer.envelope("1", "No growth curve for the patient's age.");
        points.sort((a, b) -> Double.compare(a[0], b[0]));
        double v = Double.parseDouble(value);
        int i = 0;
        while (i < points.size() - 2 && v > points.get(i + 1)[1]) i++;
        double[] lo = points.get(i), hi = points.get(i + 1);
        double z = lo[0] + (v - lo[1]) * (hi[0] - lo[0]) / (hi[1] - lo[1]);
        double p = Math.min(99.9, Math.max(0.1, 100 * phi(z)));
        JsonObject data = new JsonObject();
        data.addProperty(route.get("answer").getAsString(), String.format(Locale.ROOT, "%.1f", p));
        if (route.has("shown")) data.addProperty(route.get("shown").getAsString(), true);
        return server.result(route, data);
    }

    /** The curve's value at x, linear between its points and held at its ends. */
    private static double interpolate(JsonArray xs, JsonArray ys, double x) {
        if (x <= xs.get(0).getAsDouble()) return ys.get(0).getAsDouble();
        for (int i = 1; i < xs.size(); i++) {
            double x0 = xs.get(i - 1).getAsDouble(), x1 = xs.get(i).getAsDouble();
            if (x <= x1) return ys.get(i - 1).getAsDouble() + (x - x0) * (ys.get(i).getAsDouble() - ys.get(i - 1).getAsDouble()) / (x1 - x0);
        }
        return ys.get(ys.size() - 1).getAsDouble();
    }

    /** The standard normal distribution's cumulative probability at z (Abramowitz and Stegun 7.1.26). */
    private static double phi(double z) {
        double x = Math.abs(z) / Math.sqrt(2), t = 1 / (1 + 0.3275911 * x);
        double erf = 1 - t * (0.254829592 + t * (-0.284496736 + t * (1.421413741 + t * (-1.453152027 + t * 1.061405429)))) * Math.exp(-x * x);
        return z < 0 ? (1 - erf) / 2 : (1 + erf) / 2;
    }

    /** The z-score of a probability (phi's inverse, by bisection). */
    private static double zOf(double p) {
        double lo = -6, hi = 6;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (phi(mid) < p) lo = mid;
            else hi = mid;
        }
        return (lo + hi) / 2;
    }

    /**
     * The growth charts the app uploads as images (files[n]), kept as one PDF among the attachments: the patient's name, the
     * chart's organisation and each chart's readings from the "reports" posted; answers the PDF's uuid for the viewer.
     */
    public static JsonObject growthPdf(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<String> lines = new ArrayList<>(List.of("Growth Charts", "Patient: " + params.getOrDefault("patient_name", ""),
                "Reference: " + params.getOrDefault("type", "").toUpperCase(Locale.ROOT)));
        JsonElement reports = parsed(new com.google.gson.JsonPrimitive(params.getOrDefault("reports", "")));
        if (reports != null && reports.isJsonObject()) {
            for (Map.Entry<String, JsonElement> chart : reports.getAsJsonObject().entrySet()) {
                List<String> readings = new ArrayList<>();
                for (JsonElement r : chart.getValue().isJsonArray() ? chart.getValue().getAsJsonArray() : new JsonArray()) {
                    if (r.isJsonObject() && !text(r.getAsJsonObject(), "value").isEmpty()) readings.add(text(r.getAsJsonObject(), "value") + " " + text(r.getAsJsonObject(), "unit"));
                }
                lines.add(chart.getKey().replace('_', ' ') + ": " + (readings.isEmpty() ? "chart" : String.join(", ", readings)));
            }
        }
        int charts = 0;
        while (params.containsKey("files[" + charts + "]")) charts++;
        if (charts == 0) return StandInServer.envelope("1", "No chart to print.");
        lines.add(charts + " chart image(s)");
        JsonObject file = new JsonObject();
        file.addProperty("file_name", "Growth Charts.pdf");
        file.addProperty("file", Messaging.pdfData(lines.toArray(new String[0])));
        JsonObject kept = saved(server, new JsonObject(), records, Map.of(), file);
        kept.addProperty("uuid", text(kept, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("uuid", text(kept, "id"));
        data.addProperty("file_name", text(kept, "file_name"));
        return server.result(route, data);
    }

    /** How many standard units make one metric unit of a chart: lbs per kg, ft per cm (a head circumference stays in cm, as the app labels it). */
    private static double factor(String chart) {
        if (chart.startsWith("weight")) return 2.20462262;
        if (chart.equals("length") || chart.equals("stature")) return 1 / 30.48;
        return 1;
    }

    private static String metricUnit(String chart) {
        return chart.startsWith("weight") ? "kg" : chart.equals("bmi") ? "kg/m2" : "cm";
    }

    private static String standardUnit(String chart) {
        return chart.startsWith("weight") ? "lbs" : chart.equals("bmi") ? "kg/m2" : chart.equals("head_circumference") ? "cm" : "ft";
    }

    private static JsonArray scaled(JsonArray values, double factor) {
        JsonArray out = new JsonArray();
        for (JsonElement v : values) out.add(Math.round(v.getAsDouble() * factor * 100) / 100.0);
        return out;
    }

    /** Whether a "yyyy-MM-dd …" date lies between two dates (either may be empty: no bound). */
    static boolean within(String date, String from, String to) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        return (from == null || from.isEmpty() || day.compareTo(from.substring(0, Math.min(10, from.length()))) >= 0)
                && (to == null || to.isEmpty() || day.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0);
    }

    /** Saves as the route's "save" does and returns the stored record (the one in the collection). */
    private static JsonObject saved(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject plain = route.deepCopy();
        plain.remove("key");
        plain.remove("item");
        JsonObject data = server.save(plain, records, params, body).getAsJsonObject("response").getAsJsonObject("data");
        return StandInServer.find(records, text(data, "id"));
    }

    /** The records, the latest of the field (a date) first. */
    private static JsonArray newestFirst(List<JsonObject> records, String field) {
        records.sort((a, b) -> text(b, field).compareTo(text(a, field)));
        JsonArray list = new JsonArray();
        records.forEach(list::add);
        return list;
    }

    private static JsonObject byOption(JsonArray options, String optionId) {
        for (JsonElement o : options == null ? new JsonArray() : options) if (text(o.getAsJsonObject(), "option_id").equals(optionId)) return o.getAsJsonObject();
        return null;
    }

    /** A "yyyy-MM-dd" date as the app shows it (MM/dd/yyyy); any other value (an age) as it is. */
    private static String shownDate(String value) {
        return value.matches("\\d{4}-\\d{2}-\\d{2}.*") ? value.substring(5, 7) + "/" + value.substring(8, 10) + "/" + value.substring(0, 4) : value;
    }

    private static JsonObject byId(JsonArray records, String id) {
        return records == null ? null : StandInServer.find(records, id);
    }

    private static JsonObject first(JsonArray records) {
        return records.size() == 0 ? null : records.get(0).getAsJsonObject();
    }

    /** A "yyyy-MM-dd HH:mm" time with its seconds, as the models that read "yyyy-MM-dd HH:mm:ss" want it. */
    private static String withSeconds(String time) {
        return time.length() == 16 ? time + ":00" : time;
    }

    /** A value the app posted as JSON text, parsed; any other value as it is. */
    static JsonElement parsed(JsonElement value) {
        if (value != null && value.isJsonPrimitive()) {
            String s = value.getAsString().trim();
            if (s.startsWith("{") || s.startsWith("[")) return JsonParser.parseString(s);
        }
        return value;
    }
}
