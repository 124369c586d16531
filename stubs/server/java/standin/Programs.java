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

    /**
     * A plank of the patient's care plan (plank_key: goals, barriers, events, guidelines, other_interventions …): the
     * care_plan records of the type the route's "planks" map gives that plank, each with its health conditions' names and
     * records; under the plank's key, grouped by their ccm_type ({type, <group>: […]}) where the plank names a group.
     */
    public static JsonObject carePlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject plank = route.getAsJsonObject("planks").getAsJsonObject(params.getOrDefault("plank_key", ""));
        if (plank == null) return StandInServer.envelope("1", "Unknown plan section.");
        JsonArray items = new JsonArray();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "pid").equals(params.get("pid")) && text(r, "type").equals(text(plank, "type"))) items.add(withConditions(s, r.deepCopy()));
        }
        JsonObject data = new JsonObject();
        if (!plank.has("group")) {
            data.add(text(plank, "key"), items);
            return s.result(route, data);
        }
        Map<String, JsonArray> groups = new java.util.LinkedHashMap<>();
        for (JsonElement e : items) groups.computeIfAbsent(text(e.getAsJsonObject(), "ccm_type"), k -> new JsonArray()).add(e);
        JsonArray grouped = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("type", g.getKey());
            group.add(text(plank, "group"), g.getValue());
            grouped.add(group);
        }
        data.add(text(plank, "key"), grouped);
        return s.result(route, data);
    }

    /**
     * Adds or edits (id) an item of the care plan: its type is the posted "type", or the route's "type"; the server
     * stamps who added it and when, and who changed it last.
     */
    public static JsonObject addCarePlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject fields = body.deepCopy();
        if (route.has("type")) fields.addProperty("type", text(route, "type"));
        JsonObject user = s.user(params);
        fields.addProperty("updated", StandInServer.stamp("${now}", user));
        fields.addProperty("updated_date", StandInServer.stamp("${now}", user));
        fields.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
        return s.save(route, records, params, fields);
    }

    /**
     * The CCM summary of a patient: the billing header (active since, this month's logged minutes against the goal of
     * the patient's CCM type, days left in the month, the active consent), the signed care plan, the problems, and the
     * time logged (program_time records of type ccm), by year and month, newest first.
     */
    public static JsonObject ccmSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        JsonArray logged = programTime(s, text(patient, "id"), "ccm");
        JsonObject header = ccmHeader(s, patient);
        JsonObject data = new JsonObject();
        data.add("billing_header", header);
        JsonObject encounter = StandInServer.find(s.collection("encounters"), text(patient, "last_ccm_encounter_id"));
        if (encounter != null && encounter.has("careplan_signed_on")) {
            JsonObject signed = new JsonObject();
            signed.addProperty("careplan_signed_on", text(encounter, "careplan_signed_on"));
            signed.addProperty("careplan_signed_by_name", text(encounter, "careplan_signed_by_name"));
            data.add("FormEncounter", signed);
        }
        JsonArray problems = new JsonArray();
        for (JsonElement e : s.collection("problems")) {
            if (text(e.getAsJsonObject(), "pid").equals(text(patient, "id"))) problems.add(e.deepCopy());
        }
        data.add("problems", problems);
        data.add("billing", byMonth(logged));
        return s.result(route, data);
    }

    /**
     * The months of a patient's program (type: ccm, rpm), from the month it started to this one, newest first and by year:
     * each with the time logged in it, the days left (this month only) and whether it was billed (program_bills).
     */
    public static JsonObject billingMonths(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        String type = params.getOrDefault("type", "ccm");
        String started = text(patient, type.equals("rpm") ? "rpm_started_at" : "started_at");
        java.time.YearMonth first = started.isEmpty() ? java.time.YearMonth.now() : java.time.YearMonth.parse(started.substring(0, 7));
        JsonArray logged = programTime(s, text(patient, "id"), type);
        Map<String, JsonArray> years = new java.util.LinkedHashMap<>();
        for (java.time.YearMonth m = java.time.YearMonth.now(); !m.isBefore(first); m = m.minusMonths(1)) {
            long secs = 0;
            for (JsonElement e : logged) if (text(e.getAsJsonObject(), "bill_date").startsWith(m.toString())) secs += Long.parseLong(text(e.getAsJsonObject(), "secs"));
            JsonObject month = new JsonObject();
            month.addProperty("month", m.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US));
            month.addProperty("total_secs", secs);
            month.addProperty("days_left", m.equals(java.time.YearMonth.now()) ? m.lengthOfMonth() - java.time.LocalDate.now().getDayOfMonth() : 0);
            month.addProperty("is_billed", bill(s, text(patient, "id"), type, m) == null ? "0" : "1");
            years.computeIfAbsent(String.valueOf(m.getYear()), k -> new JsonArray()).add(month);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> y : years.entrySet()) {
            JsonObject year = new JsonObject();
            year.addProperty("year", y.getKey());
            year.add("months", y.getValue());
            out.add(year);
        }
        return s.result(route, out);
    }

    /** The time logged in a patient's program in one month ("December 2026"), each with its provider, and the month's total. */
    public static JsonObject billingList(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.time.YearMonth month = java.time.YearMonth.parse(params.getOrDefault("month", ""),
                java.time.format.DateTimeFormatter.ofPattern("MMMM yyyy", java.util.Locale.US));
        JsonArray list = new JsonArray();
        long secs = 0;
        for (JsonElement e : programTime(s, params.get("pid"), params.getOrDefault("type", "ccm"))) {
            JsonObject t = e.getAsJsonObject();
            if (!text(t, "bill_date").startsWith(month.toString())) continue;
            secs += Long.parseLong(text(t, "secs"));
            JsonObject row = new JsonObject();
            row.add("CcmBilling", t);
            JsonObject provider = StandInServer.find(s.collection("providers"), text(t, "provider_id"));
            JsonObject named = new JsonObject();
            named.addProperty("fname", text(provider, "fname"));
            named.addProperty("lname", text(provider, "lname"));
            named.addProperty("provider_name", text(t, "provider_name"));
            row.add("Provider", named);
            list.add(row);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("total_seconds", String.valueOf(secs));
        summary.addProperty("total_points", "0");
        JsonObject data = new JsonObject();
        data.add("summary", summary);
        data.add("list", list);
        return s.result(route, data);
    }

    /** The bill made for a patient's program in a month, or null. */
    private static JsonObject bill(StandInServer s, String pid, String type, java.time.YearMonth month) {
        for (JsonElement e : s.collection("program_bills")) {
            JsonObject b = e.getAsJsonObject();
            if (text(b, "pid").equals(pid) && text(b, "type").equals(type) && text(b, "bill_month").equals(month.toString())) return b;
        }
        return null;
    }

    /**
     * A chart's summary: the patient (with the record the route's "with" names), and for a CCM patient the billing header
     * the chart shows (this month's time against the goal, consent, whether it may be billed).
     */
    public static JsonObject chartSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        JsonObject answer = s.result(route, patient);
        if (patient != null && text(patient, "ccm_status").equals("active")) {
            answer.getAsJsonObject("response").getAsJsonObject("data").add("billing_header", ccmHeader(s, patient));
        }
        return answer;
    }

    /**
     * Before a CCM bill: how this month's time splits between physicians (providers whose user is a provider) and staff,
     * against the goal of the patient's CCM type.
     */
    public static JsonObject billPreProcess(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        String month = java.time.YearMonth.now().toString();
        long physician = 0, staff = 0;
        for (JsonElement e : programTime(s, text(patient, "id"), "ccm")) {
            JsonObject t = e.getAsJsonObject();
            if (!text(t, "bill_date").startsWith(month)) continue;
            JsonObject user = StandInServer.find(s.collection("users"), text(t, "provider_id"));
            if (user != null && text(user, "is_provider").equals("1")) physician += Long.parseLong(text(t, "secs"));
            else staff += Long.parseLong(text(t, "secs"));
        }
        long goal = goalMinutes(patient), total = (physician + staff) / 60;
        JsonObject data = new JsonObject();
        data.addProperty("goal_achievement_minutes", total + " / " + goal + " Mins");
        data.addProperty("goal_achievement_percentage", String.valueOf(Math.min(100, total * 100 / goal)));
        data.addProperty("goal_achievement_description", total >= goal ? "The monthly goal is met." : "The monthly goal is not met yet.");
        data.addProperty("physician_minutes", physician / 60 + " Mins");
        data.addProperty("physician_percentage", String.valueOf(physician + staff == 0 ? 0 : physician * 100 / (physician + staff)));
        data.addProperty("staff_minutes", staff / 60 + " Mins");
        data.addProperty("staff_percentage", String.valueOf(physician + staff == 0 ? 0 : staff * 100 / (physician + staff)));
        data.addProperty("suggestion_text", total >= goal ? "You can bill this month." : "Log " + (goal - total) + " more minutes before billing.");
        return s.result(route, data);
    }

    /**
     * Bills this month of a patient's program (type ccm or rpm; the patient is the "r" key's part before "_", or pid): once
     * a month, and only once the month's time reaches the goal.
     */
    public static JsonObject generateBill(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", params.getOrDefault("r", "").split("_")[0]);
        JsonObject patient = StandInServer.find(s.collection("patients"), pid);
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        String type = text(route, "type");
        java.time.YearMonth month = java.time.YearMonth.now();
        if (bill(s, pid, type, month) != null) return StandInServer.envelope("1", "This month is already billed.");
        long secs = 0;
        for (JsonElement e : programTime(s, pid, type)) if (text(e.getAsJsonObject(), "bill_date").startsWith(month.toString())) secs += Long.parseLong(text(e.getAsJsonObject(), "secs"));
        if (secs / 60 < goalMinutes(patient)) return StandInServer.envelope("1", "The monthly goal is not met yet.");
        JsonObject bill = new JsonObject();
        bill.addProperty("id", String.valueOf(records.size() + 1));
        bill.addProperty("pid", pid);
        bill.addProperty("type", type);
        bill.addProperty("bill_month", month.toString());
        bill.addProperty("encounter", params.getOrDefault("encounter", ""));
        bill.addProperty("created", StandInServer.stamp("${now}", s.user(params)));
        records.add(bill);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The billing header of a CCM patient: this month's minutes against the goal, the days left, the active consent. */
    private static JsonObject ccmHeader(StandInServer s, JsonObject patient) {
        java.time.LocalDate today = java.time.LocalDate.now();
        long secs = 0;
        for (JsonElement e : programTime(s, text(patient, "id"), "ccm")) {
            if (text(e.getAsJsonObject(), "bill_date").startsWith(today.toString().substring(0, 7))) secs += Long.parseLong(text(e.getAsJsonObject(), "secs"));
        }
        long goal = goalMinutes(patient), minutes = secs / 60;
        boolean billed = bill(s, text(patient, "id"), "ccm", java.time.YearMonth.now()) != null;
        JsonObject header = new JsonObject();
        header.addProperty("ccm_activated", text(patient, "started_at"));
        header.addProperty("goal", goal + " Mins");
        header.addProperty("goal_minutes", String.valueOf(goal));
        header.addProperty("goal_type", "Monthly");
        header.addProperty("secs", String.valueOf(secs));
        header.addProperty("completed_minutes", String.valueOf(minutes));
        header.addProperty("goal_percentage", String.valueOf(Math.min(100, minutes * 100 / goal)));
        header.addProperty("total_days", String.valueOf(today.lengthOfMonth()));
        header.addProperty("days_left", String.valueOf(today.lengthOfMonth() - today.getDayOfMonth()));
        header.addProperty("days_percentage", String.valueOf(today.getDayOfMonth() * 100 / today.lengthOfMonth()));
        header.addProperty("is_generated_superbill", billed);
        header.addProperty("show_billing_button", minutes >= goal && !billed ? "1" : "0");
        JsonObject consent = null;
        for (JsonElement e : s.collection("consents")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "pid").equals(text(patient, "id")) && text(c, "enroll_type").equals("ccm")) consent = c;
        }
        if (consent != null) {
            JsonObject summary = new JsonObject();
            summary.addProperty("type", text(consent, "type"));
            summary.addProperty("start_date", text(consent, "start_date"));
            summary.addProperty("taken_by_name", text(consent, "username"));
            header.add("summary", summary);
        }
        return header;
    }

    /** The monthly minutes of the patient's CCM type (20 when none was chosen). */
    private static long goalMinutes(JsonObject patient) {
        return Long.parseLong(text(patient, "ccm_minutes").isEmpty() ? "20" : text(patient, "ccm_minutes"));
    }

    /** The program time logged for a patient in a program (ccm, rpm), newest first. */
    private static JsonArray programTime(StandInServer s, String pid, String type) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : s.collection("program_time")) {
            JsonObject t = e.getAsJsonObject();
            if (text(t, "pid").equals(pid) && text(t, "type").equals(type)) out.add(t.deepCopy());
        }
        out.sort((a, b) -> (text(b, "bill_date") + text(b, "updated")).compareTo(text(a, "bill_date") + text(a, "updated")));
        JsonArray list = new JsonArray();
        out.forEach(list::add);
        return list;
    }

    /** Logged time grouped {year, months: [{title, total_seconds, list}]}, in the order given (newest first). */
    private static JsonArray byMonth(JsonArray logged) {
        Map<String, Map<String, JsonArray>> years = new java.util.LinkedHashMap<>();
        for (JsonElement e : logged) {
            java.time.LocalDate day = java.time.LocalDate.parse(text(e.getAsJsonObject(), "bill_date").substring(0, 10));
            String month = day.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US);
            years.computeIfAbsent(String.valueOf(day.getYear()), k -> new java.util.LinkedHashMap<>()).computeIfAbsent(month, k -> new JsonArray()).add(e);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> y : years.entrySet()) {
            JsonArray months = new JsonArray();
            for (Map.Entry<String, JsonArray> m : y.getValue().entrySet()) {
                long total = 0;
                for (JsonElement e : m.getValue()) total += Long.parseLong(text(e.getAsJsonObject(), "secs"));
                JsonObject month = new JsonObject();
                month.addProperty("title", m.getKey());
                month.addProperty("total_seconds", total);
                month.add("list", m.getValue());
                months.add(month);
            }
            JsonObject year = new JsonObject();
            year.addProperty("year", y.getKey());
            year.add("months", months);
            out.add(year);
        }
        return out;
    }

    /**
     * The care-plan items the practice suggests (care_plan_suggestions of the route's "type") for a patient (plan_id):
     * those for the ICD codes of the patient's problems (a suggestion's "icd" is a code's start) and the general ones (no
     * icd), less those whose title (the route's "title" field) the patient's plan already holds; with meta counts.
     */
    public static JsonObject suggested(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.get("plan_id"), type = text(route, "type"), title = text(route, "title");
        java.util.Set<String> held = new java.util.HashSet<>();
        for (JsonElement e : s.collection("care_plan")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "pid").equals(pid) && text(r, "type").equals(type)) held.add(text(r, title).toLowerCase(java.util.Locale.ROOT));
        }
        JsonArray out = new JsonArray();
        int general = 0;
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (!text(r, "type").equals(type) || held.contains(text(r, title).toLowerCase(java.util.Locale.ROOT))) continue;
            boolean forPatient = text(r, "icd").isEmpty();
            for (JsonElement p : s.collection("problems")) {
                JsonObject problem = p.getAsJsonObject();
                if (text(problem, "pid").equals(pid) && !text(r, "icd").isEmpty() && text(problem, "icd_code").startsWith(text(r, "icd"))) forPatient = true;
            }
            if (!forPatient) continue;
            if (text(r, "icd").isEmpty()) general++;
            out.add(r.deepCopy());
        }
        JsonObject answer = s.result(route, out);
        JsonObject meta = new JsonObject();
        meta.addProperty("general_count", String.valueOf(general));
        meta.addProperty("total_count", String.valueOf(out.size()));
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * The activities time is logged against in a program (the route's "program": ccm, rpm), with meta: their count and,
     * for RPM, the activity a review of readings is logged as (the one marked "review").
     */
    public static JsonObject activities(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        String review = "";
        for (JsonElement e : records) {
            JsonObject a = e.getAsJsonObject();
            if (!text(a, "program").equals(text(route, "program"))) continue;
            out.add(a.deepCopy());
            if (a.has("review")) review = text(a, "id");
        }
        JsonObject answer = s.result(route, out);
        JsonObject meta = new JsonObject();
        meta.addProperty("count", String.valueOf(out.size()));
        meta.addProperty("rpm_activity_id", review);
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /** The record with the names and records of its health conditions (a comma list of problem ids). */
    private static JsonObject withConditions(StandInServer s, JsonObject r) {
        JsonArray objs = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (String id : text(r, "health_conditions").split(",")) {
            JsonObject problem = StandInServer.find(s.collection("problems"), id.trim());
            if (problem == null) continue;
            objs.add(problem.deepCopy());
            names.append(names.length() > 0 ? ", " : "").append(text(problem, "name"));
        }
        r.add("health_conditions_objs", objs);
        r.addProperty("health_conditions_name", names.toString());
        return r;
    }

    /** Keeps on the record the route's id param names (with "self", the signed-in user) the posted fields the route's "keep" lists. */
    public static JsonObject keep(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject record = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        if (record == null) return StandInServer.envelope("1", "Record not found.");
        for (JsonElement f : route.getAsJsonArray("keep")) {
            String name = f.getAsString();
            if (body.has(name)) record.add(name, body.get(name));
            else if (params.containsKey(name)) record.addProperty(name, params.get(name));
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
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
