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
        JsonObject encounter = openEncounter(s, patient, program, params);
        String started = StandInServer.stamp("${today}", user);
        if (program.equals("rpm")) {
            for (JsonElement e : rpmTrackerList(s, text(patient, "id"))) { // the trackers of its devices, as the catalog sets them
                JsonObject t = e.getAsJsonObject();
                if (t.has("id")) continue;
                Record.addTracker(s, JsonParser.parseString("{\"collection\": \"patient_trackers\", \"stamp\": {\"created\": \"${now}\"}}").getAsJsonObject(),
                        s.collection("patient_trackers"), Map.of("token", params.get("token"), "pid", text(patient, "id"), "tracker_id", text(t, "tracker_id"),
                                "is_rpm", "1", "is_ccm", "0", "instructions", text(t, "instructions"), "frequency", t.get("frequency").toString(),
                                "threshold", t.get("threshold").toString(), "health_conditions", ""), new JsonObject());
            }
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
     * records; under the plank's key (a dotted key nests it), grouped by their ccm_type ({type, <group>: […]}) where the plank
     * names a group.
     */
    public static JsonObject carePlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject plank = route.getAsJsonObject("planks").getAsJsonObject(params.getOrDefault("plank_key", ""));
        if (plank == null) return StandInServer.envelope("1", "Unknown plan section.");
        JsonArray items = new JsonArray();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (!text(r, "pid").equals(params.get("pid")) || !text(r, "type").equals(text(plank, "type"))) continue;
            JsonObject item = withConditions(s, r.deepCopy());
            item.remove("linked");
            item.remove("progress_history");
            if (text(r, "type").equals("goal") && route.has("interventions")) item.add("interventions", interventions(s, route, r));
            if (plank.has("linkedAs")) item.add("goals", linkingGoals(s, records, text(plank, "linkedAs"), text(r, "id")));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        if (!plank.has("group")) {
            String[] key = text(plank, "key").split("\\.");
            JsonObject at = data;
            for (int i = 0; i < key.length - 1; i++) {
                JsonObject inner = new JsonObject();
                at.add(key[i], inner);
                at = inner;
            }
            at.add(key[key.length - 1], items);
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
     * Adds or edits (id) an item of the care plan: its type is the posted "type", or the route's "type"; fields posted as
     * JSON text that the route's "parse" lists are kept as JSON; the server stamps who added it and when, and who changed it
     * last.
     */
    public static JsonObject addCarePlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject fields = body.deepCopy();
        if (route.has("type")) fields.addProperty("type", text(route, "type"));
        for (JsonElement f : route.has("parse") ? route.getAsJsonArray("parse") : new JsonArray()) {
            if (fields.has(f.getAsString())) fields.add(f.getAsString(), parsed(fields.get(f.getAsString())));
        }
        JsonObject user = s.user(params);
        fields.addProperty("updated", StandInServer.stamp("${now}", user));
        fields.addProperty("updated_date", StandInServer.stamp("${now}", user));
        fields.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
        return s.save(route, records, params, fields);
    }

    /**
     * The CCM summary of a patient: the billing header (active since, this month's logged minutes against the goal of
     * the patient's CCM type, days left in the month, the active consent), the signed care plan, the problems (each with
     * its name as the code's short description), and the time logged (program_time records of type ccm), by year and
     * month, newest first.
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
            if (text(e.getAsJsonObject(), "pid").equals(text(patient, "id"))) problems.add(described(e.getAsJsonObject()));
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
     * the chart shows (this month's time against the goal, consent, whether it may be billed), for an RPM patient the RPM
     * billing header (the same for RPM time, and the days since RPM started) and the month's billing periods, and the patient's latest
     * encounter with a note (type patient_encounter, the newest by date) with its location and its visit reason as "reason".
     */
    public static JsonObject chartSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        JsonObject answer = s.result(route, patient);
        JsonObject latest = null;
        for (JsonElement e : s.collection("encounters")) {
            JsonObject enc = e.getAsJsonObject();
            if (patient != null && text(enc, "pid").equals(text(patient, "id")) && text(enc, "type").equals("patient_encounter")
                    && (latest == null || text(enc, "date").compareTo(text(latest, "date")) >= 0)) latest = enc;
        }
        if (latest != null) {
            JsonObject located = s.embed(JsonParser.parseString("{\"embed\": {\"Location\": \"locations.location_id\"}}").getAsJsonObject(), latest.deepCopy());
            located.addProperty("reason", text(latest, "visit_reason_title"));
            answer.getAsJsonObject("response").getAsJsonObject("data").getAsJsonObject("patient").add("latest_encounter", located);
        }
        if (patient != null && text(patient, "ccm_status").equals("active")) {
            answer.getAsJsonObject("response").getAsJsonObject("data").add("billing_header", ccmHeader(s, patient));
        }
        if (patient != null && text(patient, "rpm_status").equals("active")) {
            answer.getAsJsonObject("response").getAsJsonObject("data").add("rpm_billing_header", rpmHeader(s, patient));
            JsonArray periods = new JsonArray();
            for (JsonElement e : rpmBillPeriods(s, patient)) {
                JsonObject period = new JsonObject();
                period.addProperty("CPT_CODE", text(e.getAsJsonObject(), "CPT_CODE"));
                period.addProperty("is_eligible_for_bill", Integer.parseInt(text(e.getAsJsonObject(), "is_eligible_for_bill")));
                period.addProperty("is_billed_for_current_month", Integer.parseInt(text(e.getAsJsonObject(), "is_billed_for_current_month")));
                period.addProperty("is_acknowledged", text(patient, "rpm_acknowledged_month").equals(java.time.YearMonth.now().toString()) ? "1" : "0");
                periods.add(period);
            }
            answer.getAsJsonObject("response").getAsJsonObject("data").add("rpm_billing_summary", periods);
        }
        return answer;
    }

    /**
     * A follow-up of the encounter posted (id): a new draft encounter of the same patient, provider, location, type, template
     * and reason (the route's "copy"), dated now, its parent the encounter followed up.
     */
    public static JsonObject followUp(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject from = StandInServer.find(records, text(body, "id"));
        if (from == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonObject fields = new JsonObject();
        for (JsonElement f : route.getAsJsonArray("copy")) if (from.has(f.getAsString())) fields.add(f.getAsString(), from.get(f.getAsString()));
        fields.addProperty("parent_id", text(from, "id"));
        return s.save(route, records, params, fields);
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

    /** The RPM billing header of a patient: this month's RPM minutes against the goal, the days left, the days since RPM started, the consent. */
    private static JsonObject rpmHeader(StandInServer s, JsonObject patient) {
        java.time.LocalDate today = java.time.LocalDate.now();
        long secs = 0;
        for (JsonElement e : programTime(s, text(patient, "id"), "rpm")) {
            if (text(e.getAsJsonObject(), "bill_date").startsWith(today.toString().substring(0, 7))) secs += Long.parseLong(text(e.getAsJsonObject(), "secs"));
        }
        long minutes = secs / 60;
        String started = text(patient, "rpm_started_at");
        boolean billed = bill(s, text(patient, "id"), "rpm", java.time.YearMonth.now()) != null;
        JsonObject header = new JsonObject();
        header.addProperty("ccm_activated", started);
        header.addProperty("days_since_rpm_active", started.isEmpty() ? 0 : java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(started.substring(0, 10)), today));
        header.addProperty("goal", "20 Mins");
        header.addProperty("goal_minutes", "20");
        header.addProperty("goal_type", "Monthly");
        header.addProperty("secs", String.valueOf(secs));
        header.addProperty("completed_minutes", String.valueOf(minutes));
        header.addProperty("goal_percentage", String.valueOf(Math.min(100, minutes * 100 / 20)));
        header.addProperty("total_days", String.valueOf(today.lengthOfMonth()));
        header.addProperty("days_left", String.valueOf(today.lengthOfMonth() - today.getDayOfMonth()));
        header.addProperty("days_percentage", String.valueOf(today.getDayOfMonth() * 100 / today.lengthOfMonth()));
        header.addProperty("is_generated_superbill", billed);
        header.addProperty("show_billing_button", minutes >= 20 && !billed ? 1 : 0);
        JsonObject consent = consentSummary(s, text(patient, "id"), "rpm");
        if (consent != null) header.add("summary", consent);
        return header;
    }

    /**
     * This month's RPM billing periods of a patient: the device readings (99454: the days with a reading, billable from 16)
     * and the care management (99457: the RPM minutes logged, billable from 20), each with what it lacks.
     */
    private static JsonArray rpmBillPeriods(StandInServer s, JsonObject patient) {
        String month = java.time.YearMonth.now().toString();
        java.util.Set<String> days = new java.util.HashSet<>();
        Map<String, Integer> byTracker = new java.util.LinkedHashMap<>();
        Map<String, String> titles = new java.util.HashMap<>();
        for (JsonElement e : s.collection("tracker_logs")) {
            JsonObject log = e.getAsJsonObject();
            if (!text(log, "pid").equals(text(patient, "id")) || !text(log, "datetime").startsWith(month)) continue;
            days.add(text(log, "datetime").substring(0, 10));
            JsonObject tracker = StandInServer.find(s.collection("tracker_catalog"), text(log, "tracker_id"));
            if (tracker != null) byTracker.merge(text(tracker, "name"), 1, Integer::sum);
            if (tracker != null) titles.put(text(tracker, "name"), text(tracker, "formatted_name"));
        }
        long secs = 0;
        for (JsonElement e : programTime(s, text(patient, "id"), "rpm")) if (text(e.getAsJsonObject(), "bill_date").startsWith(month)) secs += Long.parseLong(text(e.getAsJsonObject(), "secs"));
        String billed = bill(s, text(patient, "id"), "rpm", java.time.YearMonth.now()) == null ? "0" : "1";
        JsonObject readings = new JsonObject();
        readings.addProperty("title", "Device readings");
        readings.addProperty("CPT_CODE", "99454");
        readings.addProperty("total_readings", days.size());
        readings.addProperty("percentage", Math.min(100, days.size() * 100 / 16));
        readings.addProperty("total_minutes", String.valueOf(secs / 60));
        readings.addProperty("is_eligible_for_bill", days.size() >= 16 ? "1" : "0");
        readings.addProperty("suggestion_text", days.size() >= 16 ? "Readings on 16 days or more: the month can be billed."
                : "Readings on " + days.size() + " of the 16 days needed to bill.");
        readings.addProperty("is_billed_for_current_month", billed);
        for (Map.Entry<String, Integer> t : byTracker.entrySet()) {
            JsonObject tracker = new JsonObject();
            tracker.addProperty("readings", t.getValue());
            tracker.addProperty("title", titles.get(t.getKey()));
            tracker.addProperty("color_code", "#2E7D32");
            readings.add(t.getKey(), tracker);
        }
        JsonObject management = new JsonObject();
        management.addProperty("title", "Care management");
        management.addProperty("CPT_CODE", "99457");
        management.addProperty("total_readings", days.size());
        management.addProperty("percentage", Math.min(100, secs / 60 * 100 / 20));
        management.addProperty("total_minutes", String.valueOf(secs / 60));
        management.addProperty("is_eligible_for_bill", secs / 60 >= 20 ? "1" : "0");
        management.addProperty("suggestion_text", secs / 60 >= 20 ? "20 minutes or more logged: the month can be billed."
                : "Log " + (20 - secs / 60) + " more minutes before billing.");
        management.addProperty("is_billed_for_current_month", billed);
        JsonArray out = new JsonArray();
        out.add(readings);
        out.add(management);
        return out;
    }

    /** Before an RPM bill or a revoke (pid): this month's billing periods, what each has and whether it may be billed. */
    public static JsonObject rpmBillPreProcess(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        return s.result(route, rpmBillPeriods(s, patient));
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
        JsonObject consent = consentSummary(s, text(patient, "id"), "ccm");
        if (consent != null) header.add("summary", consent);
        return header;
    }

    /** The patient's newest consent to the program (ccm, rpm) as a billing header sums it up, or null. */
    private static JsonObject consentSummary(StandInServer s, String pid, String program) {
        JsonObject consent = null;
        for (JsonElement e : s.collection("consents")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "pid").equals(pid) && text(c, "enroll_type").equals(program)) consent = c;
        }
        if (consent == null) return null;
        JsonObject summary = new JsonObject();
        summary.addProperty("type", text(consent, "type"));
        summary.addProperty("start_date", text(consent, "start_date"));
        summary.addProperty("taken_by_name", text(consent, "username"));
        return summary;
    }

    /** The monthly minutes of the patient's CCM type (20 when none was chosen). */
    private static long goalMinutes(JsonObject patient) {
        return Long.parseLong(text(patient, "ccm_minutes").isEmpty() ? "20" : text(patient, "ccm_minutes"));
    }

    /**
     * The practice's RPM patients (those with an RPM status), by name (keyword); filter_type (today, last_3_days,
     * this_week, this_month, date_range with start_date and end_date as MM/dd/yyyy) keeps those with a last reading then. Each with this month's RPM minutes, when the last reading came, the readings not yet reviewed and the
     * primary doctor's name; one page (page, limit) and the paging meta.
     */
    public static JsonObject rpmPatients(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String keyword = params.getOrDefault("keyword", "").toLowerCase(java.util.Locale.ROOT);
        String today = java.time.LocalDate.now().toString(), month = today.substring(0, 7);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : records) {
            JsonObject p = e.getAsJsonObject();
            if (text(p, "rpm_status").isEmpty() || !text(p, "practice_id").equals(params.getOrDefault("practice_id", text(p, "practice_id")))) continue;
            String name = text(p, "fname") + " " + text(p, "lname");
            if (!name.toLowerCase(java.util.Locale.ROOT).contains(keyword)) continue;
            String last = "";
            int unreviewed = 0;
            for (JsonElement l : s.collection("tracker_logs")) {
                JsonObject log = l.getAsJsonObject();
                if (!text(log, "pid").equals(text(p, "id"))) continue;
                if (text(log, "datetime").compareTo(last) > 0) last = text(log, "datetime");
                if (!text(log, "reviewed").equals("1")) unreviewed++;
            }
            if (!last.isEmpty() && !since(params).isEmpty() && (last.compareTo(since(params)) < 0 || last.substring(0, 10).compareTo(until(params)) > 0)) continue;
            if (last.isEmpty() && !since(params).isEmpty()) continue;
            long secs = 0;
            for (JsonElement t : programTime(s, text(p, "id"), "rpm")) if (text(t.getAsJsonObject(), "bill_date").startsWith(month)) secs += Long.parseLong(text(t.getAsJsonObject(), "secs"));
            JsonObject row = p.deepCopy();
            row.addProperty("full_name", name);
            row.addProperty("minutes", secs / 60 + " Mins");
            row.addProperty("last_tracked_time_in_words", last.isEmpty() ? "No readings yet" : "Last reading " + last.substring(0, 16));
            row.addProperty("unreviewed_trackers", String.valueOf(unreviewed));
            JsonObject doctor = StandInServer.find(s.collection("providers"), text(p, "provider_id"));
            row.addProperty("primary_doctor_name", doctor == null ? "" : text(doctor, "fname") + " " + text(doctor, "lname"));
            found.add(row);
        }
        int limit = Integer.parseInt(params.getOrDefault("limit", "20")), page = Integer.parseInt(params.getOrDefault("page", "1"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) out.add(found.get(i));
        JsonObject answer = s.result(route, out);
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", String.valueOf(limit));
        meta.addProperty("current_page", String.valueOf(page));
        meta.addProperty("total_records", String.valueOf(found.size()));
        meta.addProperty("total_pages", String.valueOf((found.size() + limit - 1) / limit));
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * A patient's care stream, newest first, 10 a page: the entries of the program asked (is_rpm, is_ccm "1") and of the
     * types asked (type: the filter's keys, comma separated; the route's "filters" map gives the object each key stands
     * for), each as {ActivityFeed, <its object's record>} (the route's "objects" map names the wrapper of each object
     * type): a message's, an event's record is kept with the entry; an order's, a note's, a lab's or vitals' is the one of
     * its object_id in the collection the route's "records" map names for its object (vitals as their list of readings).
     * Each entry names its patient (patient_name, as a call's row reads it).
     */
    public static JsonObject careStream(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.util.List<String> types = new java.util.ArrayList<>();
        for (String t : params.getOrDefault("type", "").split(",")) types.add(text(route.getAsJsonObject("filters"), t.toLowerCase()));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : records) {
            JsonObject f = e.getAsJsonObject();
            if (!text(f, "pid").equals(params.get("pid"))) continue;
            if (params.getOrDefault("is_rpm", "").equals("1") && !text(f, "is_rpm").equals("1")) continue;
            if (params.getOrDefault("is_ccm", "").equals("1") && !text(f, "is_ccm").equals("1")) continue;
            if (!params.getOrDefault("type", "").isEmpty() && !types.contains(text(f, "object"))) continue;
            found.add(f);
        }
        found.sort((a, b) -> text(b, "created").compareTo(text(a, "created")));
        int page = Integer.parseInt(params.getOrDefault("page", "1").isEmpty() ? "1" : params.get("page"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            JsonObject feed = found.get(i).deepCopy();
            JsonObject from = route.getAsJsonObject("records");
            JsonElement object = feed.has("record") ? feed.remove("record") : !from.has(text(feed, "object")) ? null
                    : StandInServer.find(s.collection(from.get(text(feed, "object")).getAsString()), text(feed, "object_id"));
            if (object != null && text(feed, "object").equals("vitals")) object = observations(object.getAsJsonObject());
            JsonObject patient = StandInServer.find(s.collection("patients"), text(feed, "pid"));
            feed.addProperty("patient_name", text(patient, "fname") + " " + text(patient, "lname"));
            JsonObject entry = new JsonObject();
            entry.add("ActivityFeed", feed);
            if (object != null) entry.add(text(route.getAsJsonObject("objects"), text(feed, "object")), object.deepCopy());
            out.add(entry);
        }
        return s.result(route, out);
    }

    /** Saved vitals as the care stream lists them: each reading (measurements and observations) with its title and unit. */
    private static JsonArray observations(JsonObject vitals) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> f : vitals.entrySet()) {
            if (f.getValue().isJsonObject() && !f.getKey().equals("observation_value") && !text(f.getValue().getAsJsonObject(), "value").isEmpty()) {
                out.add(reading(vitals, f.getValue().getAsJsonObject()));
            }
        }
        for (Map.Entry<String, JsonElement> f : vitals.has("observation_value") ? parsed(vitals.get("observation_value")).getAsJsonObject().entrySet()
                : new JsonObject().entrySet()) {
            for (JsonElement r : parsed(f.getValue()).getAsJsonArray()) out.add(reading(vitals, r.getAsJsonObject()));
        }
        return out;
    }

    private static JsonObject reading(JsonObject vitals, JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", text(vitals, "id"));
        StringBuilder title = new StringBuilder(); // a reading keeps its vital's key as its title ("blood_sugar"): its words
        for (String w : text(r, "title").split("_")) title.append(title.length() == 0 ? "" : " ").append(w.length() <= 3 ? w.toUpperCase(java.util.Locale.ROOT) : Character.toUpperCase(w.charAt(0)) + w.substring(1));
        o.addProperty("value_text", title.toString());
        o.addProperty("value", text(r, "value"));
        o.addProperty("unit", text(r, "unit"));
        o.addProperty("datetime", text(vitals, "effective_datetime"));
        o.addProperty("created", text(vitals, "created"));
        return o;
    }

    /**
     * Vitals saved for a patient: an entry of the patient's care stream, by the signed-in user, of the programs the patient
     * is active in (CCM, RPM).
     */
    static void streamVitals(StandInServer s, Map<String, String> params, JsonObject vitals) {
        JsonObject user = s.user(params), patient = StandInServer.find(s.collection("patients"), text(vitals, "pid"));
        JsonArray stream = s.collection("care_stream");
        JsonObject feed = new JsonObject();
        feed.addProperty("id", String.valueOf(StandInServer.nextId(stream)));
        feed.addProperty("pid", text(vitals, "pid"));
        feed.addProperty("object", "vitals");
        feed.addProperty("object_id", text(vitals, "id"));
        feed.addProperty("object_action", "added");
        feed.addProperty("provider_id", text(user, "id"));
        feed.addProperty("provider_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
        feed.addProperty("created", StandInServer.stamp("${now}", user));
        feed.addProperty("is_ccm", "active".equals(text(patient, "ccm_status")) ? "1" : "");
        feed.addProperty("is_rpm", "active".equals(text(patient, "rpm_status")) ? "1" : "");
        feed.addProperty("is_shared", "0");
        stream.add(feed);
    }

    /**
     * A patient's progress notes as the notes list reads them, newest first, 10 a page (offset: the page): those of the types
     * asked (note_type: type ids, comma separated), each as {Note, NoteSection}: the note with its type's name (from the
     * route's "types" collection), its writer and its pending state (in_progress, "0" when none is kept), and the sections
     * kept with it (a note saved from the app's editor), else its text as its one section.
     */
    public static JsonObject progressNotes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.util.List<String> types = java.util.Arrays.asList(params.getOrDefault("note_type", "").split(","));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : records) {
            JsonObject n = e.getAsJsonObject();
            if (!text(n, "pid").equals(params.get("pid"))) continue;
            if (!params.getOrDefault("note_type", "").isEmpty() && !types.contains(text(n, "progress_notes_type_id"))) continue;
            found.add(n);
        }
        found.sort((a, b) -> text(b, "created").compareTo(text(a, "created")));
        int page = Integer.parseInt(params.getOrDefault("offset", "1").isEmpty() ? "1" : params.get("offset"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            JsonObject n = found.get(i), note = new JsonObject(), section = new JsonObject(), entry = new JsonObject();
            note.addProperty("id", text(n, "id"));
            note.addProperty("pid", text(n, "pid"));
            note.addProperty("parent_id", text(n, "parent_id"));
            note.addProperty("created", text(n, "created"));
            note.addProperty("notes_type_id", text(n, "progress_notes_type_id"));
            note.addProperty("type", text(StandInServer.find(s.collection(route.get("types").getAsString()), text(n, "progress_notes_type_id")), "name"));
            note.addProperty("provider_name", text(n, "created_name"));
            note.addProperty("in_progress", n.has("in_progress") ? text(n, "in_progress") : "0");
            section.addProperty("note_id", text(n, "id"));
            section.addProperty("note", text(n, "note"));
            JsonArray sections = n.has("sections") ? n.getAsJsonArray("sections").deepCopy() : new JsonArray();
            if (sections.isEmpty()) sections.add(section);
            entry.add("Note", note);
            entry.add("NoteSection", sections);
            out.add(entry);
        }
        JsonObject answer = s.result(route, out), meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("limit", 10);
        meta.addProperty("total", found.size());
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * An order as its view reads it, {Order, Provider}: the order with its provider's name and the actions its state
     * offers (the route's "actions" map by status; Sign first while a signature it needs is missing).
     */
    public static JsonObject viewOrder(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject found = StandInServer.find(records, params.get("id"));
        if (found == null) return StandInServer.envelope("1", "Record not found.");
        JsonObject order = found.deepCopy(), data = new JsonObject();
        JsonObject provider = StandInServer.find(s.collection("providers"), text(order, "provider_id"));
        order.addProperty("provider_name", text(provider, "fname") + " " + text(provider, "lname"));
        JsonArray named = new JsonArray(), actions = new JsonArray();
        if ("true".equals(text(order, "signed_required")) && !"true".equals(text(order, "is_signed"))) named.add("Sign");
        if (route.getAsJsonObject("actions").has(text(order, "status"))) named.addAll(route.getAsJsonObject("actions").getAsJsonArray(text(order, "status")));
        for (JsonElement a : named) {
            JsonObject action = new JsonObject();
            action.add("text", a);
            actions.add(action);
        }
        order.add("actions", actions);
        data.add("Order", order);
        JsonObject name = new JsonObject();
        name.addProperty("fname", text(provider, "fname"));
        name.addProperty("lname", text(provider, "lname"));
        data.add("Provider", name);
        return s.result(route, data);
    }

    /**
     * A message to the patient's care team: a care stream entry (of the programs the app marks) holding the message, with
     * the uploaded files its attachments name (their ids, comma separated) as its MessageAttachment list.
     */
    public static JsonObject careMessage(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        String now = StandInServer.stamp("${now}", user), id = String.valueOf(records.size() + 1);
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("pid", text(body, "pid"));
        message.addProperty("body", text(body, "body"));
        message.addProperty("sender_id", text(user, "id"));
        message.addProperty("sender_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
        message.addProperty("encounter", text(body, "encounter"));
        message.addProperty("created", now);
        message.addProperty("message_type", "care_stream");
        message.add("recipients", parsed(body.get("recipients")));
        JsonArray attached = new JsonArray();
        for (String at : text(body, "attachments").split(",")) { // the uploaded files' ids, e.g. "a1,i2" or ",i2"
            JsonObject file = StandInServer.find(s.collection("attachments"), at.trim());
            if (file == null) continue;
            JsonObject one = new JsonObject();
            one.addProperty("id", text(file, "id"));
            one.addProperty("type", text(file, "file_type"));
            one.addProperty("file", text(file, "file"));
            attached.add(one);
        }
        message.add("MessageAttachment", attached);
        JsonObject feed = new JsonObject();
        feed.addProperty("id", id);
        feed.addProperty("pid", text(body, "pid"));
        feed.addProperty("object", "message");
        feed.addProperty("object_id", id);
        feed.addProperty("object_action", "sent");
        feed.addProperty("provider_id", text(user, "id"));
        feed.addProperty("provider_name", text(message, "sender_name"));
        feed.addProperty("created", now);
        feed.addProperty("is_rpm", text(body, "is_rpm"));
        feed.addProperty("is_ccm", text(body, "is_ccm"));
        feed.addProperty("is_shared", "0");
        feed.add("record", message);
        records.add(feed);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * The RPM summary of a patient: this month's RPM minutes against the goal, the readings of this period (reviewed and
     * pending, each with its tracker's title), the latest reading of each tracker, problems, and the RPM time by month.
     */
    public static JsonObject rpmSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        java.time.LocalDate today = java.time.LocalDate.now();
        JsonArray logged = programTime(s, text(patient, "id"), "rpm");
        long secs = 0;
        for (JsonElement e : logged) if (text(e.getAsJsonObject(), "bill_date").startsWith(today.toString().substring(0, 7))) secs += Long.parseLong(text(e.getAsJsonObject(), "secs"));
        JsonObject header = new JsonObject();
        header.addProperty("rpm_activated", text(patient, "rpm_started_at"));
        header.addProperty("goal", "20 Mins");
        header.addProperty("completed_minutes", String.valueOf(secs / 60));
        header.addProperty("goal_percentage", String.valueOf(Math.min(100, secs / 60 * 100 / 20)));
        header.addProperty("days_left", String.valueOf(today.lengthOfMonth() - today.getDayOfMonth()));
        header.addProperty("days_percentage", String.valueOf(today.getDayOfMonth() * 100 / today.lengthOfMonth()));
        header.addProperty("show_billing_button", secs / 60 >= 20 ? "1" : "0");
        JsonObject consent = consentSummary(s, text(patient, "id"), "rpm");
        if (consent != null) header.add("summary", consent);
        JsonObject period = new JsonObject();
        period.addProperty("CPT_CODE", "99454");
        period.addProperty("start_date", today.withDayOfMonth(1).toString());
        period.addProperty("end_date", today.withDayOfMonth(today.lengthOfMonth()).toString());
        JsonArray pending = new JsonArray(), reviewed = new JsonArray();
        Map<String, JsonObject> latest = new java.util.LinkedHashMap<>();
        for (JsonElement e : s.collection("tracker_logs")) {
            JsonObject log = e.getAsJsonObject();
            if (!text(log, "pid").equals(text(patient, "id"))) continue;
            JsonObject tracker = StandInServer.find(s.collection("tracker_catalog"), text(log, "tracker_id"));
            String title = tracker == null ? "" : text(tracker, "formatted_name");
            JsonObject reading = new JsonObject();
            reading.addProperty("title", title);
            reading.addProperty("unit", text(log, "unit"));
            reading.addProperty("datetime", text(log, "datetime"));
            StringBuilder value = new StringBuilder(), color = new StringBuilder();
            JsonArray limits = thresholds(s, text(patient, "id"), text(log, "tracker_id"));
            for (int i = 0; i < log.getAsJsonArray("value").size(); i++) {
                String v = text(log.getAsJsonArray("value").get(i).getAsJsonObject(), "value");
                value.append(i > 0 ? "/" : "").append(v);
                color.append(i > 0 ? "/" : "").append(i < limits.size() ? level(v, limits.get(i).getAsJsonObject()) : "normal");
            }
            reading.addProperty("value", value.toString());
            reading.addProperty("color", color.toString());
            reading.addProperty("provider_name", text(patient, "fname") + " " + text(patient, "lname"));
            reading.addProperty("added_from", "Device");
            if (text(log, "datetime").startsWith(today.toString().substring(0, 7))) (text(log, "reviewed").equals("1") ? reviewed : pending).add(reading);
            JsonObject last = latest.get(title);
            if (last == null || text(log, "datetime").compareTo(text(last, "date")) > 0) {
                JsonObject shown = new JsonObject();
                shown.addProperty("title", title);
                shown.addProperty("value", value.toString());
                shown.addProperty("unit", text(log, "unit"));
                shown.addProperty("date", text(log, "datetime"));
                latest.put(title, shown);
            }
        }
        period.addProperty("total_readings", pending.size() + reviewed.size());
        period.add("pending_readings", pending);
        period.add("reviewed_readings", reviewed);
        period.addProperty("is_billed_for_current_month", bill(s, text(patient, "id"), "rpm", java.time.YearMonth.now()) == null ? 0 : 1);
        JsonObject management = new JsonObject();
        management.addProperty("CPT_CODE", "99457");
        management.addProperty("start_date", text(period, "start_date"));
        management.addProperty("end_date", text(period, "end_date"));
        management.addProperty("total_readings", pending.size() + reviewed.size());
        management.addProperty("is_acknowledged", text(patient, "rpm_acknowledged_month").equals(today.toString().substring(0, 7)) ? "1" : "0");
        management.addProperty("is_billed_for_current_month", period.get("is_billed_for_current_month").getAsInt());
        JsonArray periods = new JsonArray();
        periods.add(period);
        periods.add(management);
        JsonArray recent = new JsonArray();
        for (JsonObject shown : latest.values()) {
            JsonObject tracker = new JsonObject();
            tracker.addProperty("title", text(shown, "title"));
            JsonArray values = new JsonArray();
            values.add(shown);
            tracker.add("value", values);
            recent.add(tracker);
        }
        JsonObject enrolment = new JsonObject();
        enrolment.addProperty("created", text(patient, "rpm_started_at"));
        JsonObject visit = rpmVisit(s, text(patient, "id")); // the visit the enrollment rests on
        if (visit != null) enrolment.add("visit_history", visit);
        JsonObject data = new JsonObject();
        data.add("billing_header", header);
        data.add("rpm_enrolment", enrolment);
        data.add("rpm_billing_header", periods);
        data.add("recent_trackers", recent);
        data.add("problems", rpmProblems(s, patient));
        data.add("billing", byMonth(logged));
        return s.result(route, data);
    }

    /** Marks (status "1") or clears this month's acknowledgement that the care team spoke with the RPM patient. */
    public static JsonObject acknowledge(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        patient.addProperty("rpm_acknowledged_month", "1".equals(params.get("status")) ? java.time.YearMonth.now().toString() : "");
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The patient's RPM visit (rpm_visits, kept under the patient's id) with its appointment, or null. */
    private static JsonObject rpmVisit(StandInServer s, String pid) {
        JsonObject visit = StandInServer.find(s.collection("rpm_visits"), pid);
        return visit == null ? null : s.embed(JsonParser.parseString("{\"embed\": {\"appointment\": \"appointments.appointment_id\"}}").getAsJsonObject(), visit.deepCopy());
    }

    /**
     * The patient's RPM problems: those sorted for RPM (rpm_problems, ids in order), else all of the patient's problems; each
     * with its name as the code's short description.
     */
    private static JsonArray rpmProblems(StandInServer s, JsonObject patient) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        if (text(patient, "rpm_problems").isEmpty()) {
            for (JsonElement e : s.collection("problems")) if (text(e.getAsJsonObject(), "pid").equals(text(patient, "id"))) found.add(e.getAsJsonObject());
        }
        for (String id : text(patient, "rpm_problems").split(",")) {
            JsonObject problem = StandInServer.find(s.collection("problems"), id.trim());
            if (problem != null) found.add(problem);
        }
        JsonArray problems = new JsonArray();
        for (JsonObject problem : found) problems.add(described(problem));
        return problems;
    }

    /** A copy of the problem with its name as the code's short description, where it has none. */
    private static JsonObject described(JsonObject problem) {
        JsonObject row = problem.deepCopy();
        if (text(row, "icd_short_desc").isEmpty()) row.addProperty("icd_short_desc", text(row, "name"));
        return row;
    }

    /** Keeps the problems posted (ids in order) as the RPM problems of the patient whose RPM encounter is posted. */
    public static JsonObject rpmSortProblems(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (JsonElement e : records) {
            JsonObject patient = e.getAsJsonObject();
            if (text(body, "encounter").isEmpty() || !text(patient, "rpm_encounter").equals(text(body, "encounter"))) continue;
            patient.addProperty("rpm_problems", text(body, "problems"));
            return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
        }
        return StandInServer.envelope("1", "RPM encounter not found.");
    }

    /** The thresholds of the patient's tracker of that catalog tracker, else the catalog's own. */
    private static JsonArray thresholds(StandInServer s, String pid, String trackerId) {
        for (JsonElement e : s.collection("patient_trackers")) {
            JsonObject t = e.getAsJsonObject();
            if (text(t, "pid").equals(pid) && text(t, "tracker_id").equals(trackerId) && t.has("threshold")) return t.getAsJsonArray("threshold");
        }
        JsonObject catalog = StandInServer.find(s.collection("tracker_catalog"), trackerId);
        return catalog == null || !catalog.has("threshold") ? new JsonArray() : catalog.getAsJsonArray("threshold");
    }

    /** A reading against a threshold: "low" under its min, "high" over its max, else "normal". */
    private static String level(String value, JsonObject threshold) {
        try {
            double v = Double.parseDouble(value);
            if (!text(threshold, "min").isEmpty() && v < Double.parseDouble(text(threshold, "min"))) return "low";
            if (!text(threshold, "max").isEmpty() && v > Double.parseDouble(text(threshold, "max"))) return "high";
        } catch (NumberFormatException e) {
            return "normal";
        }
        return "normal";
    }

    /**
     * The patient's RPM devices: for each measure a device can take (device_trackers), the patient's active device for it
     * that is no implant, or an empty one to choose.
     */
    public static JsonObject rpmDevices(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.result(route, rpmDeviceList(s, records, params.get("pid")));
    }

    private static JsonArray rpmDeviceList(StandInServer s, JsonArray devices, String pid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.collection("device_trackers")) {
            JsonObject measure = e.getAsJsonObject(), device = rpmDevice(devices, pid, text(measure, "name"));
            JsonObject row = device == null ? new JsonObject() : device.deepCopy();
            row.addProperty("pid", pid);
            row.addProperty("device_for_measure", text(measure, "name"));
            row.addProperty("device_for_measure_title", text(measure, "description"));
            out.add(row);
        }
        return out;
    }

    /** The patient's active device for the measure that is no implant, or null. */
    private static JsonObject rpmDevice(JsonArray devices, String pid, String measure) {
        for (JsonElement e : devices) {
            JsonObject d = e.getAsJsonObject();
            if (text(d, "pid").equals(pid) && text(d, "device_for_measure").equals(measure) && text(d, "is_implantable").equals("0")
                    && text(d, "active").equals("1")) return d;
        }
        return null;
    }

    /**
     * Keeps the RPM devices posted (rpm_devices) as the patient's devices: each updates the linked device it names, or the
     * patient's device for its measure, or is added; the patient's education on them is kept. Answers the RPM devices.
     */
    public static JsonObject rpmSaveDevices(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = text(body, "pid");
        JsonObject plain = JsonParser.parseString("{\"collection\": \"devices\"}").getAsJsonObject();
        for (JsonElement e : parsed(body.get("rpm_devices")).getAsJsonArray()) {
            JsonObject fields = e.getAsJsonObject().deepCopy();
            JsonObject device = StandInServer.find(records, text(fields, "linked_device_id"));
            if (device == null) device = rpmDevice(records, pid, text(fields, "device_for_measure"));
            if (device != null) fields.addProperty("id", text(device, "id"));
            else fields.addProperty("recorded_date", StandInServer.stamp("${now}", null));
            if (text(fields, "device_name").isEmpty()) fields.addProperty("device_name", text(fields, "linked_device_name"));
            if (text(fields, "is_implantable").isEmpty()) fields.addProperty("is_implantable", "0");
            for (JsonElement m : s.collection("device_trackers")) {
                if (text(m.getAsJsonObject(), "name").equals(text(fields, "device_for_measure"))) fields.addProperty("device_for_measure_title", text(m.getAsJsonObject(), "description"));
            }
            fields.addProperty("pid", pid);
            fields.addProperty("active", "1");
            if (device == null || !device.has("change_log")) fields.add("change_log", new JsonArray());
            s.save(plain, records, Map.of("token", params.get("token")), fields);
        }
        JsonObject patient = StandInServer.find(s.collection("patients"), pid);
        if (patient != null) patient.addProperty("rpm_patient_educated", text(body, "is_patient_educated"));
        return s.result(route, rpmDeviceList(s, records, pid));
    }

    /**
     * The patient's RPM trackers: those kept for RPM (is_rpm "1"), then, for each measure of the patient's RPM devices that
     * none of them tracks, the catalog's tracker for it as a new one (no id), with the catalog's frequency and thresholds.
     */
    public static JsonObject rpmTrackers(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.result(route, rpmTrackerList(s, params.get("pid")));
    }

    private static JsonArray rpmTrackerList(StandInServer s, String pid) {
        JsonArray out = new JsonArray();
        java.util.Set<String> tracked = new java.util.HashSet<>();
        for (JsonElement e : s.collection("patient_trackers")) {
            JsonObject t = e.getAsJsonObject();
            if (!text(t, "pid").equals(pid) || !text(t, "is_rpm").equals("1")) continue;
            JsonObject row = withConditions(s, t.deepCopy());
            row.addProperty("name", text(t, "formated_name"));
            row.addProperty("description", text(t, "formated_name"));
            out.add(row);
            tracked.add(text(t, "tracker_id"));
        }
        for (JsonElement e : rpmDeviceList(s, s.collection("devices"), pid)) {
            for (JsonElement c : s.collection("tracker_catalog")) {
                JsonObject catalog = c.getAsJsonObject();
                if (!e.getAsJsonObject().has("id") || !text(catalog, "name").equals(text(e.getAsJsonObject(), "device_for_measure")) || !tracked.add(text(catalog, "id"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("tracker_id", text(catalog, "id"));
                row.addProperty("pid", pid);
                row.addProperty("name", text(catalog, "formatted_name"));
                row.addProperty("description", text(catalog, "formatted_name"));
                row.addProperty("instructions", text(catalog, "instructions"));
                row.addProperty("is_rpm", "1");
                row.addProperty("is_ccm", "0");
                row.add("frequency", catalog.get("frequency").deepCopy());
                row.add("threshold", catalog.get("threshold").deepCopy());
                row.add("health_conditions_objs", new JsonArray());
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Keeps the RPM trackers posted for a patient (rpm_trackers: each a catalog tracker, tracker_id, with its frequency,
     * thresholds, instructions and problems; with an id, the patient's tracker it changes), as a tracker is saved (Record.addTracker).
     */
    public static JsonObject rpmSaveTrackers(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray posted = body.has("rpm_trackers") ? parsed(body.get("rpm_trackers")).getAsJsonArray() : new JsonArray();
        if (posted.size() == 0) return StandInServer.envelope("1", "Please choose tracker first");
        for (JsonElement e : posted) {
            JsonObject t = e.getAsJsonObject();
            Map<String, String> fields = new java.util.HashMap<>();
            fields.put("token", params.get("token"));
            fields.put("pid", text(body, "pid").isEmpty() ? text(t, "pid") : text(body, "pid"));
            for (String f : new String[] {"id", "tracker_id", "is_rpm", "is_ccm", "instructions", "health_conditions"}) if (t.has(f)) fields.put(f, text(t, f));
            fields.put("frequency", t.has("frequency") ? t.get("frequency").toString() : "{}");
            fields.put("threshold", t.has("threshold") ? t.get("threshold").toString() : "[]");
            JsonObject answer = Record.addTracker(s, route, records, fields, new JsonObject());
            if (!text(answer.getAsJsonObject("response"), "code").equals("0")) return answer;
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * Marks reviewed the patient's readings (pid) not yet reviewed, by the signed-in user now; with none pending it refuses,
     * and the app logs no time for the review.
     */
    public static JsonObject reviewTrackers(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        int reviewed = 0;
        for (JsonElement e : records) {
            JsonObject log = e.getAsJsonObject();
            if (!text(log, "pid").equals(params.get("pid")) || text(log, "reviewed").equals("1")) continue;
            log.addProperty("reviewed", "1");
            log.addProperty("reviewed_by", text(user, "id"));
            log.addProperty("reviewed_on", StandInServer.stamp("${now}", user));
            reviewed++;
        }
        if (reviewed == 0) return StandInServer.envelope("1", "No readings are pending review.");
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * What RPM enrollment's last step sums up for the patient: the answers to the enrollment questions, the patient's problems,
     * the RPM consent (the enrollment meta's consent with the active one), the visit, devices and trackers, and the care team.
     */
    public static JsonObject rpmEnrollSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.get("pid");
        Map<String, String> asked = new java.util.HashMap<>(params);
        asked.put("enroll_type", "rpm");
        asked.put("source", "rpm_consent");
        JsonObject questions = questions(s, route, s.collection("ccm_questions"), asked, body).getAsJsonObject("response").getAsJsonObject("data");
        for (String audience : new String[] {"patient", "practice"}) {
            for (JsonElement q : questions.getAsJsonArray(audience)) q.getAsJsonObject().addProperty("correct_ans", text(q.getAsJsonObject(), "given_answer"));
        }
        JsonArray problems = new JsonArray();
        for (JsonElement e : s.collection("problems")) if (text(e.getAsJsonObject(), "pid").equals(pid)) problems.add(e.deepCopy());
        JsonObject data = new JsonObject();
        data.add("question_answer", questions);
        data.add("health_conditions", problems);
        data.add("consent_detail", enrollmentMeta(s, route, s.collection("enrollment_meta"), asked, body).getAsJsonObject("response").getAsJsonObject("data").get("consent"));
        JsonObject visit = rpmVisit(s, pid);
        if (visit != null) data.add("visit_history", visit);
        JsonArray devices = new JsonArray();
        for (JsonElement e : rpmDeviceList(s, s.collection("devices"), pid)) if (e.getAsJsonObject().has("id")) devices.add(e);
        data.add("devices", devices);
        data.add("trackers", rpmTrackerList(s, pid));
        JsonObject team = StandInServer.find(s.collection("rpm_care_teams"), pid);
        if (team != null) data.add("careteam", team.deepCopy());
        return s.result(route, data);
    }

    /** The first day (yyyy-MM-dd) of the RPM list's filter window, "" for all. */
    private static String since(Map<String, String> params) {
        java.time.LocalDate today = java.time.LocalDate.now();
        switch (params.getOrDefault("filter_type", "")) {
            case "today": return today.toString();
            case "last_3_days": return today.minusDays(2).toString();
            case "this_week": return today.with(java.time.DayOfWeek.MONDAY).toString();
            case "this_month": return today.withDayOfMonth(1).toString();
            case "date_range": return usDate(params.getOrDefault("start_date", ""));
            default: return "";
        }
    }

    /** The last day of the RPM list's filter window. */
    private static String until(Map<String, String> params) {
        return params.getOrDefault("filter_type", "").equals("date_range") ? usDate(params.getOrDefault("end_date", "")) : "9999-12-31";
    }

    /** A MM/dd/yyyy date as yyyy-MM-dd ("" stays ""). */
    private static String usDate(String date) {
        return date.length() < 10 ? date : date.substring(6, 10) + "-" + date.substring(0, 2) + "-" + date.substring(3, 5);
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
     * The care-plan items the practice suggests (care_plan_suggestions of the route's "type") for a patient (plan_id, or the
     * param the route's "patient" names):
     * those for the ICD codes of the patient's problems (a suggestion's "icd" is a code's start) and the general ones (no
     * icd), less those whose title (the route's "title" field) the patient's plan already holds; with meta counts. A search
     * keeps those whose title holds the keyword (key), of the type asked (the route's "kind" param, goal_type by default) and
     * for the problem's code (the route's "icd" param; "none": the general ones).
     */
    public static JsonObject suggested(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.get(StandInServer.str(route, "patient", "plan_id")), type = text(route, "type"), title = text(route, "title");
        java.util.Set<String> held = new java.util.HashSet<>();
        for (JsonElement e : s.collection("care_plan")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "pid").equals(pid) && text(r, "type").equals(type)) held.add(text(r, title).toLowerCase(java.util.Locale.ROOT));
        }
        JsonArray out = new JsonArray();
        int general = 0;
        String keyword = params.getOrDefault("key", "").toLowerCase(java.util.Locale.ROOT), kind = params.getOrDefault(StandInServer.str(route, "kind", "goal_type"), "");
        String icd = params.getOrDefault(StandInServer.str(route, "icd", "icd"), "");
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (!text(r, "type").equals(type) || held.contains(text(r, title).toLowerCase(java.util.Locale.ROOT))) continue;
            if (!text(r, title).toLowerCase(java.util.Locale.ROOT).contains(keyword) || !kind.isEmpty() && !kind.equalsIgnoreCase(text(r, "ccm_type"))) continue;
            if (icd.equals("none") ? !text(r, "icd").isEmpty() : !icd.isEmpty() && (text(r, "icd").isEmpty() || !icd.startsWith(text(r, "icd")))) continue;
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
     * Keeps a patient's education order as the CCM education list reads it: the educations picked (education_data, posted
     * as JSON text), the ordering provider's name, and its date with the time it was saved; a posted id changes that order.
     */
    public static JsonObject addEducation(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject fields = body.deepCopy();
        fields.add("education_data", JsonParser.parseString(params.getOrDefault("education_data", "[]")));
        fields.addProperty("datetime", params.getOrDefault("datetime", "") + StandInServer.stamp("${now}", null).substring(10));
        JsonObject provider = StandInServer.find(s.collection("providers"), params.get("order_provider_id"));
        fields.addProperty("ordering_provider_name", provider == null ? "" : text(provider, "name"));
        return s.save(route, records, params, fields);
    }

    /**
     * The practice's educations (care_plan_suggestions of type education): those whose title holds the keyword searched,
     * or, given a problem's ICD code, those for it (their icd begins the code), or those the route's filter picks (a
     * medication's RxNorm code).
     */
    public static JsonObject educations(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String icd = params.getOrDefault("icd", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.matching(route, records, params)) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "type").equals("education") && (icd.isEmpty() || !text(r, "icd").isEmpty() && icd.startsWith(text(r, "icd")))) out.add(r);
        }
        return s.result(route, out);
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

    /**
     * Keeps a patient's Medicare enrollment and AWV visit dates and, for start_exam "true", opens the AWV encounter with
     * the care team posted (rendering provider and location, billing and referring provider, attending nurse): the patient's
     * AWV is then in progress (its encounter in the answer).
     */
    public static JsonObject awvDates(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        for (String f : new String[] {"medicare_enrollment_date", "awv_welcome_date", "awv_initial_date", "awv_subsequent_date"}) {
            patient.addProperty(f, params.getOrDefault(f, ""));
        }
        JsonObject data = new JsonObject();
        if ("true".equals(params.get("start_exam"))) {
            JsonObject encounter = openEncounter(s, patient, "awv", params);
            encounter.addProperty("visit_reason", text(patient, "awv_status").replace("awv_", "").toUpperCase(java.util.Locale.ROOT) + " annual wellness visit");
            encounter.addProperty("appointment_id", params.getOrDefault("appointment_id", ""));
            for (String f : new String[] {"billing_id", "referring_id", "attending_nurse"}) encounter.addProperty(f, params.getOrDefault(f, ""));
            patient.addProperty("awv_status", "awv_inprogress");
            patient.addProperty("awv_in_progress", "1");
            patient.addProperty("last_awv_encounter_id", text(encounter, "id"));
            data.addProperty("encounter_id", text(encounter, "id"));
        }
        data.addProperty("last_saved", StandInServer.stamp("${now}", s.user(params)));
        return s.result(route, data);
    }

    /**
     * The AWV wizard's place in the exam's encounter: the section opened is the current step, with the steps before and
     * after it in the route's order; a section opened the first time is added to the visited steps (record_added "1" once
     * the app says a record was added) and the newest of them is where the wizard resumes (last_saved).
     */
    public static JsonObject awvStep(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject encounter = StandInServer.find(records, params.get("encounter"));
        if (encounter == null || !text(encounter, "pid").equals(params.get("pid"))) return StandInServer.envelope("1", "AWV encounter not found.");
        String section = params.getOrDefault("section", "");
        JsonObject steps = visitStep(route, encounter, "awv_visited_steps", section, params);
        if (section.equals("complete")) complete(s, encounter);
        steps.addProperty("is_generated_esuper_bill", "0");
        JsonObject data = new JsonObject();
        data.add("encounter", encounter.deepCopy());
        data.add("steps", steps);
        if (section.equals("complete") && "1".equals(params.get("super_bill"))) data.add("bill_info", bill(s, encounter));
        return s.result(route, data);
    }

    /**
     * Marks a wizard's step visited in the holder's list (the field named), record_added "1" once the app says a record was
     * added, and answers where the wizard stands: the step, the steps before and after it in the route's order, the visited
     * steps and the newest of them (where the wizard resumes, last_saved).
     */
    private static JsonObject visitStep(JsonObject route, JsonObject holder, String field, String section, Map<String, String> params) {
        if (!holder.has(field)) holder.add(field, new JsonArray());
        JsonObject visit = null;
        for (JsonElement e : holder.getAsJsonArray(field)) {
            if (text(e.getAsJsonObject(), "step").equals(section)) visit = e.getAsJsonObject();
        }
        if (visit == null) {
            visit = new JsonObject();
            visit.addProperty("step", section);
            visit.addProperty("record_added", "0");
            holder.getAsJsonArray(field).add(visit);
        }
        if ("1".equals(params.get("record_added"))) visit.addProperty("record_added", "1");
        JsonArray order = route.getAsJsonArray("steps");
        int at = 0;
        for (int i = 0; i < order.size(); i++) if (order.get(i).getAsString().equals(section)) at = i;
        JsonObject steps = new JsonObject();
        steps.addProperty("current", section);
        steps.addProperty("previous", at > 0 ? order.get(at - 1).getAsString() : "");
        steps.addProperty("next", at + 1 < order.size() ? order.get(at + 1).getAsString() : "");
        JsonArray visited = holder.getAsJsonArray(field);
        steps.addProperty("last_saved", text(visited.get(visited.size() - 1).getAsJsonObject(), "step"));
        steps.add("visited_steps", visited.deepCopy());
        return steps;
    }

    /**
     * The CCM care plan wizard's place for the patient (step_status: the step opened), kept with the patient; the step
     * "complete" completes the care plan and, signed "1" (a provider finishes it), signs it on the patient's CCM encounter.
     */
    public static JsonObject planStep(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        String step = params.getOrDefault("step_status", "");
        JsonObject steps = visitStep(route, patient, "ccm_plan_steps", step, params);
        if (step.equals("complete")) {
            patient.addProperty("ccm_careplan_status", "complete");
            JsonObject encounter = StandInServer.find(s.collection("encounters"), text(patient, "last_ccm_encounter_id"));
            JsonObject user = s.user(params);
            if (encounter != null && "1".equals(params.get("signed"))) {
                encounter.addProperty("careplan_signed_on", StandInServer.stamp("${now}", user));
                encounter.addProperty("careplan_signed_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
            }
        }
        JsonObject data = new JsonObject();
        data.add("steps", steps);
        return s.result(route, data);
    }

    /**
     * Finishes the AWV: its encounter is completed, and the patient is listed with the completed AWVs, with the date of the
     * AWV of its kind (initial, welcome, subsequent) today, no AWV in progress, and due for a subsequent one.
     */
    private static void complete(StandInServer s, JsonObject encounter) {
        encounter.addProperty("status", "completed");
        JsonObject patient = StandInServer.find(s.collection("patients"), text(encounter, "pid"));
        patient.addProperty("awv_status", "awv_subsequent");
        patient.addProperty("awv_in_progress", "0");
        patient.addProperty("awv_" + text(encounter, "visit_reason").split(" ")[0].toLowerCase(java.util.Locale.ROOT) + "_date", StandInServer.stamp("${today}", null));
        if (!patient.has("worklists")) patient.add("worklists", new JsonArray());
        if (!patient.getAsJsonArray("worklists").contains(new com.google.gson.JsonPrimitive("awv_complete"))) patient.getAsJsonArray("worklists").add("awv_complete");
    }

    /** What a new super bill for the AWV encounter starts from: a draft with the encounter, its date, location and rendering provider. */
    private static JsonObject bill(StandInServer s, JsonObject encounter) {
        JsonObject provider = StandInServer.find(s.collection("users"), text(encounter, "provider_id"));
        JsonObject bill = new JsonObject();
        bill.addProperty("pid", text(encounter, "pid"));
        bill.addProperty("status", "draft");
        bill.addProperty("encounter_id", text(encounter, "id"));
        bill.addProperty("encounter_date", text(encounter, "date"));
        bill.addProperty("encounter_visit_type", "awv");
        bill.addProperty("visit_reason", text(encounter, "visit_reason"));
        bill.addProperty("location_id", text(encounter, "location_id"));
        bill.addProperty("rendering_provider_id", text(encounter, "provider_id"));
        bill.addProperty("rendering_provider", provider == null ? "" : text(provider, "fname") + " " + text(provider, "lname"));
        return bill;
    }

    /**
     * Which AWV sections the provider has marked reviewed in the exam's encounter; a key and val posted mark one, the key
     * "all" every section the route's "sections" lists.
     */
    public static JsonObject awvReviewed(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject encounter = StandInServer.find(records, params.get("encounter"));
        if (encounter == null || !text(encounter, "pid").equals(params.get("pid"))) return StandInServer.envelope("1", "AWV encounter not found.");
        if (!encounter.has("awv_reviewed")) encounter.add("awv_reviewed", new JsonObject());
        JsonArray keys = "all".equals(params.get("key")) ? route.getAsJsonArray("sections") : new JsonArray();
        if (keys.isEmpty() && params.containsKey("key")) keys.add(params.get("key"));
        for (JsonElement key : keys) {
            encounter.getAsJsonObject("awv_reviewed").addProperty(key.getAsString(), params.getOrDefault("val", "0"));
        }
        return s.result(route, encounter.getAsJsonObject("awv_reviewed").deepCopy());
    }

    /** The AWV encounter's visit date: a date posted becomes the encounter's date; either way, whether it has been set. */
    public static JsonObject awvVisitDate(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject encounter = StandInServer.find(records, params.get("encounter"));
        if (encounter == null) return StandInServer.envelope("1", "AWV encounter not found.");
        if (params.containsKey("date")) {
            encounter.addProperty("date", params.get("date"));
            encounter.addProperty("is_encounter_date_updated", "1");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_encounter_date_updated", text(encounter, "is_encounter_date_updated").isEmpty() ? "0" : "1");
        return s.result(route, data);
    }

    /**
     * The AWV questionnaires of the route's group (the self-assessment's sections), each saved or not: whether the
     * patient's answers to it are kept for the exam's encounter.
     */
    public static JsonObject awvSections(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject q = e.getAsJsonObject();
            if (!text(q, "group").equals(text(route, "group"))) continue;
            JsonObject row = new JsonObject();
            for (String f : new String[] {"id", "title", "slug"}) row.addProperty(f, text(q, f));
            row.addProperty("is_saved", awvAnswers(s, params, text(q, "id")) != null);
            row.add("children", new JsonArray());
            out.add(row);
        }
        return s.result(route, out);
    }

    /** An AWV questionnaire by its slug (questionnaire_id), with what the patient answered in the exam's encounter. */
    public static JsonObject awvQuestionnaire(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (JsonElement e : records) {
            JsonObject q = e.getAsJsonObject();
            if (text(q, "slug").equals(params.get("questionnaire_id"))) return s.result(route, answered(q.deepCopy(), awvAnswers(s, params, text(q, "id"))));
        }
        return StandInServer.envelope("1", "Questionnaire not found.");
    }

    /**
     * The questionnaire with every option's fields (a radio check unless it says), the options answered selected (a typed
     * answer as the option's value), each question's answers as text and, once saved, the result statement kept.
     */
    private static JsonObject answered(JsonObject q, JsonObject saved) {
        Map<String, String> chosen = new java.util.HashMap<>();
        for (JsonElement a : saved == null ? new JsonArray() : saved.getAsJsonArray("questions")) {
            for (JsonElement o : a.getAsJsonObject().getAsJsonArray("answer")) chosen.put(text(o.getAsJsonObject(), "answer_id"), text(o.getAsJsonObject(), "answer_value"));
        }
        for (JsonElement sub : q.getAsJsonArray("sections")) {
            if (saved != null) sub.getAsJsonObject().addProperty("result_statement", text(saved, "result_statement"));
            answered(sub.getAsJsonObject().getAsJsonArray("questions"), chosen);
        }
        q.addProperty("is_saved", saved != null);
        return q;
    }

    /** Marks these questions' options as answered, and so the follow-up questions (dependents) of each option. */
    private static void answered(JsonArray questions, Map<String, String> chosen) {
        for (JsonElement question : questions) {
            StringBuilder answers = new StringBuilder();
            for (JsonElement o : question.getAsJsonObject().getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject();
                if (!option.has("input_type")) option.addProperty("input_type", "radiocheck");
                for (String f : new String[] {"data_type", "placeholder", "unit", "focus", "score", "pattern"}) if (!option.has(f)) option.addProperty(f, "");
                if (option.has("dependents")) answered(option.getAsJsonArray("dependents"), chosen);
                option.addProperty("selected", chosen.containsKey(text(option, "id")));
                if (!chosen.containsKey(text(option, "id"))) continue;
                if (!text(option, "input_type").equals("radiocheck")) option.addProperty("value", chosen.get(text(option, "id")));
                answers.append(answers.length() > 0 ? ", " : "").append(text(option, "value"));
            }
            question.getAsJsonObject().addProperty("answers", answers.toString());
        }
    }

    /** Keeps the patient's answers to an AWV questionnaire (section_id) in the exam's encounter, with the result statement. */
    public static JsonObject awvSaveAnswers(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject kept = awvAnswers(s, params, params.get("section_id"));
        if (kept == null) {
            kept = new JsonObject();
            kept.addProperty("id", String.valueOf(StandInServer.nextId(records)));
            records.add(kept);
        }
        for (String f : new String[] {"pid", "encounter", "section_id", "result_statement"}) kept.addProperty(f, params.getOrDefault(f, ""));
        kept.add("questions", JsonParser.parseString(params.getOrDefault("questions", "[]")));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The patient's kept answers to that questionnaire in the exam's encounter (params pid and encounter), or null. */
    private static JsonObject awvAnswers(StandInServer s, Map<String, String> params, String section) {
        for (JsonElement e : s.collection("awv_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "pid").equals(params.get("pid")) && text(a, "encounter").equals(params.get("encounter")) && text(a, "section_id").equals(section)) return a;
        }
        return null;
    }

    /** The patient's preventive service plan: each service of the practice's list, or as the patient's plan keeps it. */
    public static JsonObject awvPlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) out.add(planned(s, params.get("pid"), e.getAsJsonObject()));
        return s.result(route, out);
    }

    private static JsonObject planned(StandInServer s, String pid, JsonObject service) {
        for (JsonElement e : s.collection("awv_plans")) {
            JsonObject p = e.getAsJsonObject();
            if (text(p, "pid").equals(pid) && text(p, "psp_meta_id").equals(text(service, "psp_meta_id"))) return p.getAsJsonObject("service").deepCopy();
        }
        JsonObject out = service.deepCopy();
        out.remove("id");
        out.addProperty("is_edited", "false");
        return out;
    }

    /**
     * Keeps in the patient's plan each posted service (JSON text; the app posts the whole list) that differs from what the
     * plan holds, marked edited, with the encounter it was saved in.
     */
    public static JsonObject awvAddPlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = text(body, "pid");
        JsonArray plans = s.collection("awv_plans");
        for (JsonElement e : parsed(body.get("services")).getAsJsonArray()) {
            JsonObject posted = parsed(e).getAsJsonObject();
            JsonObject listed = null;
            for (JsonElement r : records) if (text(r.getAsJsonObject(), "psp_meta_id").equals(text(posted, "psp_meta_id"))) listed = r.getAsJsonObject();
            if (listed == null || posted.equals(planned(s, pid, listed))) continue;
            posted.addProperty("is_edited", "true");
            for (int i = plans.size() - 1; i >= 0; i--) {
                JsonObject p = plans.get(i).getAsJsonObject();
                if (text(p, "pid").equals(pid) && text(p, "psp_meta_id").equals(text(posted, "psp_meta_id"))) plans.remove(i);
            }
            JsonObject plan = new JsonObject();
            plan.addProperty("id", String.valueOf(StandInServer.nextId(plans)));
            plan.addProperty("pid", pid);
            plan.addProperty("psp_meta_id", text(posted, "psp_meta_id"));
            plan.addProperty("encounter", text(body, "encounter"));
            plan.add("service", posted);
            plans.add(plan);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** Keeps the AWV's additional treatment plan (pid, encounter, plan): one per AWV encounter, the last saved. */
    public static JsonObject awvTreatmentPlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject encounter = StandInServer.find(s.collection("encounters"), text(body, "encounter"));
        if (encounter == null || !text(encounter, "pid").equals(text(body, "pid"))) return StandInServer.envelope("1", "AWV encounter not found.");
        JsonObject plan = null;
        for (JsonElement e : records) if (text(e.getAsJsonObject(), "encounter").equals(text(encounter, "id"))) plan = e.getAsJsonObject();
        JsonObject fields = new JsonObject();
        if (plan != null) fields.addProperty("id", text(plan, "id"));
        fields.addProperty("pid", text(body, "pid"));
        fields.addProperty("encounter", text(encounter, "id"));
        fields.addProperty("plan", text(body, "plan"));
        s.save(route, records, params, fields);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * The AWV exam's summary: the self-assessment sections and other questionnaires (the Mini-Cog) the patient answered in
     * its encounter, by slug; the preventive services the patient's plan holds; the patient's specialists and suppliers,
     * allergies, problems (the assessment's too), office tests (vitals of that type) and the topics given in the latest
     * counselling; the care team the exam was started with; the patient's advance directive (her newest AWV consent); the
     * additional treatment plan kept for the encounter; the encounter and its bill's status.
     */
    public static JsonObject awvSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject encounter = StandInServer.find(s.collection("encounters"), params.get("encounter"));
        if (encounter == null || !text(encounter, "pid").equals(params.get("pid"))) return StandInServer.envelope("1", "AWV encounter not found.");
        JsonObject data = new JsonObject(), self = new JsonObject();
        for (JsonElement e : records) {
            JsonObject q = e.getAsJsonObject(), saved = awvAnswers(s, params, text(q, "id"));
            if (saved != null) (text(q, "group").isEmpty() ? data : self).add(text(q, "slug"), answered(q.deepCopy(), saved));
        }
        data.add("patient_self_assessment", self);
        JsonArray psp = new JsonArray();
        for (JsonElement e : s.collection("awv_preventive_services")) {
            JsonObject p = planned(s, params.get("pid"), e.getAsJsonObject());
            if (text(p, "is_edited").equals("true")) psp.add(p);
        }
        data.add("psp", psp);
        for (String[] list : new String[][] {{"external_providers", "support_providers"}, {"suppliers", "support_suppliers"},
                {"allergies", "allergies"}, {"problems", "problems"}, {"assessments", "problems"}}) {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.collection(list[1])) if (text(e.getAsJsonObject(), "pid").equals(params.get("pid"))) rows.add(e.deepCopy());
            data.add(list[0], rows);
        }
        data.add("office_test", Record.vitals(s, JsonParser.parseString("{\"filter\": {\"pid\": \"pid\"}}").getAsJsonObject(),
                s.collection("vitals"), Map.of("pid", params.get("pid"), "type_key", "office_test"), body).getAsJsonObject("response").get("data"));
        JsonArray counseling = new JsonArray();
        for (JsonElement e : Record.counseling(s, new JsonObject(), s.collection("counseling_topics"), Map.of("pid", params.get("pid")), body)
                .getAsJsonObject("response").getAsJsonArray("data")) {
            JsonObject t = e.getAsJsonObject();
            if (!text(t, "notes").isEmpty() || t.getAsJsonArray("recommended_educations").size() > 0
                    || t.getAsJsonArray("radio_options").toString().contains("\"is_selected\":\"1\"")) counseling.add(t);
        }
        data.add("counseling", counseling);
        data.add("providers", careTeam(s, encounter, "provider_id", "billing_id", "referring_id", "attending_nurse"));
        for (JsonElement e : s.collection("consents")) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "pid").equals(params.get("pid")) && text(c, "enroll_type").equals("awv")) data.add("advance_directive_consent", c.deepCopy());
        }
        for (JsonElement e : s.collection("awv_treatment_plans")) {
            if (text(e.getAsJsonObject(), "encounter").equals(text(encounter, "id"))) data.add("additional_treat_plan", e.deepCopy());
        }
        data.addProperty("encounter_id", text(encounter, "id"));
        data.addProperty("esuper_bill_status", text(encounter, "esuper_bill_status"));
        data.addProperty("is_generated_esuper_bill", text(encounter, "esuper_bill_status").isEmpty() ? "0" : "1");
        return s.result(route, data);
    }

    /**
     * Changes the AWV exam's status (the encounter posted); "deleted" cancels it, and the patient is due again for the AWV
     * the exam was for, with none in progress.
     */
    public static JsonObject awvStatus(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject encounter = StandInServer.find(records, params.get("encounter"));
        if (encounter == null) return StandInServer.envelope("1", "AWV encounter not found.");
        encounter.addProperty("status", params.getOrDefault("status", ""));
        JsonObject patient = StandInServer.find(s.collection("patients"), text(encounter, "pid"));
        if ("deleted".equals(params.get("status")) && "1".equals(text(patient, "awv_in_progress"))) {
            patient.addProperty("awv_status", "awv_" + text(encounter, "visit_reason").split(" ")[0].toLowerCase(java.util.Locale.ROOT));
            patient.addProperty("awv_in_progress", "0");
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * Faxes the AWV exam's report (the route's "title": the provider's report or the patient's summary) from the practice's
     * fax account (from) to the number given (to), as the eFax area sends a fax: it is listed with the sent faxes.
     */
    public static JsonObject awvFax(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(s.collection("patients"), params.get("pid"));
        Map<String, String> fax = new java.util.HashMap<>(params);
        fax.put("fax", params.getOrDefault("to", ""));
        fax.put("account_id", params.getOrDefault("from", ""));
        fax.put("subject", text(route, "title") + " of " + text(patient, "fname") + " " + text(patient, "lname"));
        JsonObject answer = Messaging.sendFax(s, route, s.collection("efaxes"), fax, body);
        answer.getAsJsonObject("response").addProperty("data", fax.get("subject"));
        return answer;
    }

    /**
     * The AWV care plan: the patient's care-plan items linked with the AWV (linked_with_awv "1"), in the planks of the
     * route's "planks" as the care plan groups them; education, radiology and labs are not linked here.
     */
    public static JsonObject awvCarePlan(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray linked = new JsonArray();
        for (JsonElement e : records) {
            if (text(e.getAsJsonObject(), "pid").equals(params.get("pid")) && text(e.getAsJsonObject(), "linked_with_awv").equals("1")) linked.add(e);
        }
        JsonObject data = new JsonObject();
        for (String plank : route.getAsJsonObject("planks").keySet()) {
            Map<String, String> asked = new java.util.HashMap<>(params);
            asked.put("plank_key", plank);
            carePlan(s, route, linked, asked, body).getAsJsonObject("response").getAsJsonObject("data").entrySet().forEach(f -> data.add(f.getKey(), f.getValue()));
        }
        for (String none : new String[] {"education", "radiology", "labs"}) data.add(none, new JsonArray());
        return s.result(route, data);
    }

    /** Links the care-plan items posted (data: id, type) with the patient's AWV, or unlinks them: linked_with_awv is the route's "value". */
    public static JsonObject awvLink(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (JsonElement e : parsed(body.get("data")).getAsJsonArray()) {
            JsonObject item = StandInServer.find(records, text(e.getAsJsonObject(), "id"));
            if (item != null && text(item, "pid").equals(text(body, "pid"))) item.addProperty("linked_with_awv", text(route, "value"));
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** Opens a program's encounter (ccm, rpm, awv) for the patient, with the rendering provider and location posted. */
    private static JsonObject openEncounter(StandInServer s, JsonObject patient, String program, Map<String, String> params) {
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
        return encounter;
    }

    /**
     * The patient's share-data batches in the status asked for (the app names it in capitals, the server keeps it in small
     * letters), each with the user who asked for it, and their count in meta.batch_list_count (the tab's badge).
     */
    public static JsonObject batches(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        params.put("status", params.getOrDefault("status", "").toLowerCase(java.util.Locale.ROOT));
        JsonObject answer = s.list(route, records, params);
        JsonObject meta = new JsonObject();
        meta.addProperty("batch_list_count", answer.getAsJsonObject("response").getAsJsonArray("data").size());
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * A share-data request, kept as asked (processing), then prepared as the real server does it: its PDF (the patient and
     * each part asked for) kept with the attachments, the batch processed with its file's uuid, pages and size; the events
     * host is told (share_data_prepared), on which the app reloads its lists.
     */
    public static JsonObject prepareData(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = s.save(route, records, params, body);
        JsonObject batch = StandInServer.find(records, text(answer.getAsJsonObject("response").getAsJsonObject("data"), "id"));
        JsonObject patient = StandInServer.find(s.collection("patients"), text(batch, "pid"));
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add("Patient data of " + text(patient, "fname") + " " + text(patient, "lname") + ", requested " + text(batch, "created"));
        for (JsonElement d : parsed(batch.get("details")).getAsJsonArray()) lines.add(text(d.getAsJsonObject(), "title"));
        String[] page = lines.toArray(new String[0]);
        Messaging.keepPdf(s, batch, "share_data_" + text(batch, "id") + ".pdf", page);
        batch.addProperty("file_uuid", text(batch, "uuid"));
        batch.addProperty("page_count", "1");
        batch.addProperty("filesize", String.valueOf(Messaging.pdf(page).length));
        batch.addProperty("status", "processed");
        batch.addProperty("updated", StandInServer.stamp("${now}", null));
        for (StandInServer.SaveListener l : StandInServer.SAVED) l.saved(s, "share_batches", batch);
        return answer;
    }

    /**
     * The billing data of the patient whose MRN the app sends (pid): each of the patient's charge sheets as a charge, with
     * its location, provider, codes, the amount charged, what the patient paid (its advances) and the balance.
     */
    public static JsonObject chargeData(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = null;
        for (JsonElement e : s.collection("patients")) {
            if (!params.getOrDefault("pid", "").isEmpty() && text(e.getAsJsonObject(), "mrn").equals(params.get("pid"))) patient = e.getAsJsonObject();
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject c = e.getAsJsonObject();
            if (patient == null || !text(c, "pid").equals(text(patient, "id"))) continue;
            java.util.List<String> icds = new java.util.ArrayList<>(), cpts = new java.util.ArrayList<>();
            for (JsonElement i : parsed(c.get("icd_10_codes")).getAsJsonArray()) icds.add(text(i.getAsJsonObject(), "name").split(" - ")[0]);
            double charged = 0, paid = 0;
            String dos = "";
            for (JsonElement p : parsed(c.get("ChargeProcedure")).getAsJsonArray()) {
                JsonObject line = p.getAsJsonObject();
                cpts.add(text(parsed(line.get("cpt_code")).getAsJsonObject(), "code"));
                charged += Double.parseDouble(text(line, "charge_amount").isEmpty() ? "0" : text(line, "charge_amount"));
                if (dos.isEmpty()) dos = text(line, "dos_start");
            }
            for (JsonElement a : parsed(c.get("Advances")).getAsJsonArray()) paid += Double.parseDouble(text(a.getAsJsonObject(), "amount").isEmpty() ? "0" : text(a.getAsJsonObject(), "amount"));
            JsonObject insurance = StandInServer.find(s.collection("patient_insurances"), text(c, "insurances").split(",")[0]);
            JsonObject row = new JsonObject();
            row.addProperty("billing_charge_id", text(c, "id"));
            row.addProperty("created_date", text(c, "created"));
            row.addProperty("patient_name", text(patient, "fname") + " " + text(patient, "lname"));
            row.addProperty("encounter_date", text(c, "encounter_date"));
            row.addProperty("dos", dos.isEmpty() ? text(c, "encounter_date") : dos);
            row.addProperty("location_name", text(StandInServer.find(s.collection("locations"), text(c, "location_id")), "name"));
            row.addProperty("provider_name", text(StandInServer.find(s.collection("providers"), text(c, "rendering_provider_id")), "full_name"));
            row.addProperty("diagnosis_code", String.join(", ", icds));
            row.addProperty("cpt_codes", String.join(", ", cpts));
            row.addProperty("procedures_codes", String.join(", ", cpts));
            row.addProperty("charge_amount", String.valueOf(charged));
            row.addProperty("paid", String.valueOf(paid));
            row.addProperty("ins_paid_amount", "0");
            row.addProperty("adjustment", "0");
            row.addProperty("transfer_amount", "0");
            row.addProperty("open_balance", String.valueOf(charged - paid));
            row.addProperty("current_responsible", insurance == null ? "Patient" : text(insurance, "provider_name"));
            row.addProperty("current_insurance", text(insurance, "provider_name"));
            out.add(row);
        }
        return s.result(route, out);
    }

    /** Shares a prepared batch by email or text message: the batch is shared, keeping where it went and the message. */
    public static JsonObject shareBatch(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject batch = StandInServer.find(records, params.get("share_data_transaction_id"));
        if (batch == null || !text(batch, "pid").equals(params.get("pid"))) return StandInServer.envelope("1", "Share data not found.");
        if (!"processed".equals(text(batch, "status"))) return StandInServer.envelope("1", "The data is not prepared yet.");
        batch.addProperty("status", "shared");
        for (String field : new String[] {"email", "phone", "message"}) batch.addProperty(field, params.getOrDefault(field, ""));
        batch.addProperty("updated", StandInServer.stamp("${now}", null));
        batch.addProperty("updated_by", text(s.user(params), "id"));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * Adds to the patient's care plan (pid) the practice's suggestions picked (the route's "ids" param: a comma list, or, with
     * "infos", the suggestions posted as JSON text), as items of the route's "type" with the suggestion's fields the route's
     * "copy" lists, and the patient's problems the suggestion is for as its health conditions; answers the new items' ids
     * where the route's "key" says.
     */
    public static JsonObject addSuggested(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = new java.util.HashMap<>(params);
        body.entrySet().forEach(f -> { if (f.getValue().isJsonPrimitive()) posted.putIfAbsent(f.getKey(), f.getValue().getAsString()); });
        String pid = posted.getOrDefault("pid", "");
        java.util.List<String> ids = new java.util.ArrayList<>();
        String given = posted.getOrDefault(text(route, "ids"), "");
        if (route.has("infos")) for (JsonElement e : JsonParser.parseString(given.isEmpty() ? "[]" : given).getAsJsonArray()) ids.add(text(e.getAsJsonObject(), "id"));
        else for (String id : given.split(",")) if (!id.isBlank()) ids.add(id.trim());
        if (ids.isEmpty()) return StandInServer.envelope("1", "Select at least one item.");
        JsonObject user = s.user(params);
        JsonArray added = new JsonArray();
        for (String id : ids) {
            JsonObject suggestion = StandInServer.find(s.collection("care_plan_suggestions"), id);
            if (suggestion == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(records.size() + 27001));
            while (StandInServer.find(records, text(item, "id")) != null) item.addProperty("id", String.valueOf(Long.parseLong(text(item, "id")) + 1));
            item.addProperty("pid", pid);
            item.addProperty("type", text(route, "type"));
            for (JsonElement f : route.getAsJsonArray("copy")) if (suggestion.has(f.getAsString())) item.add(f.getAsString(), suggestion.get(f.getAsString()).deepCopy());
            StringBuilder conditions = new StringBuilder();
            for (JsonElement p : s.collection("problems")) {
                JsonObject problem = p.getAsJsonObject();
                if (text(problem, "pid").equals(pid) && !text(suggestion, "icd").isEmpty() && text(problem, "icd_code").startsWith(text(suggestion, "icd"))) {
                    conditions.append(conditions.length() > 0 ? "," : "").append(text(problem, "id"));
                }
            }
            item.addProperty("health_conditions", conditions.toString());
            for (Map.Entry<String, JsonElement> n : route.has("new") ? route.getAsJsonObject("new").entrySet() : new JsonObject().entrySet()) item.add(n.getKey(), n.getValue().deepCopy());
            if (posted.containsKey("encounter")) item.addProperty("encounter", posted.get("encounter"));
            if (posted.containsKey("linked_with_awv")) item.addProperty("linked_with_awv", posted.get("linked_with_awv"));
            for (String f : new String[] {"created", "updated", "updated_date"}) item.addProperty(f, StandInServer.stamp("${now}", user));
            for (String f : new String[] {"created_by_name", "updated_by_name"}) item.addProperty(f, StandInServer.stamp("${user.fname} ${user.lname}", user));
            records.add(item);
            added.add(text(item, "id"));
        }
        JsonObject answer = route.has("key") ? s.result(route, added) : StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
        answer.getAsJsonObject("response").addProperty("msg", StandInServer.str(route, "msg", "Success"));
        return answer;
    }

    /**
     * The care plan's summary (the wizard's last step) for a patient (pid): the problems, allergies and medications, the
     * care plan's goals and guidelines by type, barriers, events, other interventions (by type) and support contacts (the
     * route's "planks", as carePlan answers each), the education ordered, the support providers and suppliers, the CCM
     * trackers, the screenings (type provider) and psycho/social screenings (type patient), and the care team the CCM
     * enrollment kept (providers), as the summary's sections take them.
     */
    public static JsonObject planSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", "");
        JsonObject patient = StandInServer.find(s.collection("patients"), pid);
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        JsonObject data = new JsonObject();
        data.addProperty("has_no_allergy", text(patient, "has_no_allergy").isEmpty() ? "0" : text(patient, "has_no_allergy"));
        JsonArray problems = new JsonArray();
        for (JsonElement e : ofPatient(s, "problems", pid)) problems.add(described(e.getAsJsonObject()));
        data.add("problems", problems);
        data.add("allergy", ofPatient(s, "allergies", pid));
        data.add("medications", ofPatient(s, "medications", pid));
        JsonObject plan = new JsonObject();
        for (String plank : route.getAsJsonObject("planks").keySet()) {
            Map<String, String> asked = new java.util.HashMap<>(params);
            asked.put("plank_key", plank);
            JsonObject answered = carePlan(s, route, records, asked, body).getAsJsonObject("response").getAsJsonObject("data");
            answered.entrySet().forEach(f -> plan.add(f.getKey(), f.getValue()));
        }
        data.add("goals", plan.get("goals"));
        data.add("barriers", plan.get("barriers"));
        data.add("events", plan.get("event"));
        data.add("guidelines", plan.get("guidelines"));
        JsonObject interventions = new JsonObject();
        interventions.add("education", ofPatient(s, "educations", pid));
        interventions.add("other_intervention", plan.get("other_interventions"));
        data.add("interventions", interventions);
        JsonObject support = new JsonObject();
        support.add("contact", plan.getAsJsonObject("support").get("contact"));
        support.add("other_providers", ofPatient(s, "support_providers", pid));
        support.add("supplier", ofPatient(s, "support_suppliers", pid));
        data.add("support", support);
        JsonArray trackers = new JsonArray();
        for (JsonElement e : ofPatient(s, "patient_trackers", pid)) if (text(e.getAsJsonObject(), "is_ccm").equals("1")) trackers.add(e);
        data.add("trackers", trackers);
        JsonArray screenings = new JsonArray(), social = new JsonArray();
        for (JsonElement e : ofPatient(s, "screenings", pid)) {
            JsonObject screening = e.getAsJsonObject();
            JsonObject type = StandInServer.find(s.collection("screening_types"), text(screening, "screening_type_id"));
            if (type != null) screening.add("ScreeningType", type.deepCopy());
            (text(screening, "type").equals("patient") ? social : screenings).add(screening);
        }
        data.add("screenings", screenings);
        data.add("psycho_social", social);
        data.add("providers", careTeam(s, patient, "ccm_rendering_id", "ccm_billing_id", "ccm_referring_id", "ccm_attending_nurse"));
        return s.result(route, data);
    }

    /**
     * The care team a record keeps: its rendering, billing and referring providers and attending nurse (their ids under the
     * fields named, in that order), a row (id, title, name) for each one set.
     */
    private static JsonArray careTeam(StandInServer s, JsonObject kept, String... fields) {
        String[] titles = {"Rendering Provider", "Billing Provider", "Referring Provider", "Attending Nurse"};
        JsonArray team = new JsonArray();
        for (int i = 0; i < titles.length; i++) {
            JsonObject person = StandInServer.find(s.collection("providers"), text(kept, fields[i]));
            if (person == null) person = StandInServer.find(s.collection("users"), text(kept, fields[i]));
            if (person == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", text(person, "id"));
            row.addProperty("title", titles[i]);
            row.addProperty("name", text(person, "fname") + " " + text(person, "lname"));
            team.add(row);
        }
        return team;
    }

    /** Copies of the records of a collection that belong to the patient. */
    private static JsonArray ofPatient(StandInServer s, String collection, String pid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.collection(collection)) if (text(e.getAsJsonObject(), "pid").equals(pid)) out.add(e.deepCopy());
        return out;
    }

    /** The care plan's types (the goals', guidelines' and other interventions' type list): those the CCM meta lists. */
    public static JsonObject ccmTypes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.result(route, records.get(0).getAsJsonObject().getAsJsonObject("goals").get("types").deepCopy());
    }

    /** The goals that link the intervention (its kind, as a goal's "linked" names it, and id), grouped by their type. */
    private static JsonArray linkingGoals(StandInServer s, JsonArray records, String kind, String id) {
        JsonObject link = new JsonObject();
        link.addProperty("entity_id", id);
        link.addProperty("entity_type", kind);
        Map<String, JsonArray> groups = new java.util.LinkedHashMap<>();
        for (JsonElement e : records) {
            JsonObject g = e.getAsJsonObject();
            if (!text(g, "type").equals("goal") || !g.has("linked") || !g.getAsJsonArray("linked").contains(link)) continue;
            JsonObject goal = g.deepCopy();
            goal.remove("linked");
            goal.remove("progress_history");
            groups.computeIfAbsent(text(g, "ccm_type"), k -> new JsonArray()).add(goal);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("type", g.getKey());
            group.add("goal", g.getValue());
            out.add(group);
        }
        return out;
    }

    /**
     * A goal's progress history (goal_id): the progress kept on the goal (its "progress_history", each update with who made
     * it and when; before any, the progress it was created with), grouped by the day, newest first.
     */
    public static JsonObject goalHistory(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject goal = StandInServer.find(records, params.get("goal_id"));
        if (goal == null || !text(goal, "type").equals("goal")) return StandInServer.envelope("1", "Goal not found.");
        JsonArray kept = goal.has("progress_history") ? goal.getAsJsonArray("progress_history") : new JsonArray();
        if (kept.size() == 0 && !text(goal, "completed").isEmpty()) kept = progressRows(goal, text(goal, "completed"), text(goal, "progress_comments"),
                text(goal, "created"), text(goal, "created_by_name"));
        Map<String, JsonArray> days = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        for (JsonElement e : kept) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            days.computeIfAbsent(text(row, "created").substring(0, 10), k -> new JsonArray()).add(row);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> d : days.entrySet()) {
            JsonArray newest = new JsonArray();
            for (int i = d.getValue().size() - 1; i >= 0; i--) newest.add(d.getValue().get(i));
            JsonObject day = new JsonObject();
            day.addProperty("date", d.getKey());
            day.add("progresses", newest);
            out.add(day);
        }
        return s.result(route, out);
    }

    /** One progress row of a goal, in a new list. */
    private static JsonArray progressRows(JsonObject goal, String progress, String comments, String created, String by) {
        JsonObject row = new JsonObject();
        row.addProperty("id", text(goal, "id") + "-" + (goal.has("progress_history") ? goal.getAsJsonArray("progress_history").size() + 1 : 1));
        row.addProperty("ccm_patient_goal_id", text(goal, "id"));
        row.addProperty("progress", progress);
        row.addProperty("comments", comments);
        row.addProperty("created", created);
        row.addProperty("created_by", by);
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    /** Keeps a goal's new progress (ccm_patient_goal_id, progress, comments): the goal's "completed", and a row of its history. */
    public static JsonObject goalProgress(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject goal = StandInServer.find(records, params.get("ccm_patient_goal_id"));
        if (goal == null || !text(goal, "type").equals("goal")) return StandInServer.envelope("1", "Goal not found.");
        keepProgress(s, goal, params.getOrDefault("progress", ""), params.getOrDefault("comments", ""), params);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** Sets a goal's progress, adding it to the goal's history (the progress it had before first, when none was kept). */
    private static void keepProgress(StandInServer s, JsonObject goal, String progress, String comments, Map<String, String> params) {
        JsonObject user = s.user(params);
        if (!goal.has("progress_history")) {
            goal.add("progress_history", text(goal, "completed").isEmpty() ? new JsonArray()
                    : progressRows(goal, text(goal, "completed"), text(goal, "progress_comments"), text(goal, "created"), text(goal, "created_by_name")));
        }
        goal.getAsJsonArray("progress_history").addAll(progressRows(goal, progress, comments, StandInServer.stamp("${now}", user),
                StandInServer.stamp("${user.fname} ${user.lname}", user)));
        goal.addProperty("completed", progress);
        if (!comments.isEmpty()) goal.addProperty("progress_comments", comments);
        goal.addProperty("updated", StandInServer.stamp("${now}", user));
        goal.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
    }

    /** Keeps the problems (health_conditions, a comma list of ids) on the item of the type posted (id): a care-plan item, or a tracker. */
    public static JsonObject tagConditions(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = params.getOrDefault("type", "");
        JsonArray in = route.getAsJsonObject("collections").has(type) ? s.collection(text(route.getAsJsonObject("collections"), type)) : records;
        JsonObject item = StandInServer.find(in, params.get("id"));
        if (item == null) return StandInServer.envelope("1", "Record not found.");
        item.addProperty("health_conditions", params.getOrDefault("health_conditions", ""));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * Links to a goal (patient_goal_id) the interventions posted (interventions: entity_id and entity_type, as JSON text), or
     * with the route's "link" false unlinks them: kept on the goal as "linked" (entity types as interventions() names them).
     * An unlink that finds none of them linked is refused.
     */
    public static JsonObject linkIntervention(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject goal = StandInServer.find(records, params.get("patient_goal_id"));
        if (goal == null || !text(goal, "type").equals("goal")) return StandInServer.envelope("1", "Goal not found.");
        if (!goal.has("linked")) goal.add("linked", new JsonArray());
        JsonArray linked = goal.getAsJsonArray("linked");
        boolean unlinked = false;
        for (JsonElement e : JsonParser.parseString(params.getOrDefault("interventions", "[]")).getAsJsonArray()) {
            JsonObject link = new JsonObject();
            link.addProperty("entity_id", text(e.getAsJsonObject(), "entity_id"));
            link.addProperty("entity_type", text(e.getAsJsonObject(), "entity_type").toLowerCase(java.util.Locale.ROOT).replace(' ', '_'));
            unlinked |= linked.remove(link);
            if (route.get("link").getAsBoolean()) linked.add(link);
        }
        if (!route.get("link").getAsBoolean() && !unlinked) return StandInServer.envelope("1", "Nothing was unlinked: no such intervention is linked to this goal.");
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * The interventions linked to a goal, by kind (the route's "interventions": kind to collection), each the record it
     * names, with its health conditions.
     */
    private static JsonObject interventions(StandInServer s, JsonObject route, JsonObject goal) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> kind : route.getAsJsonObject("interventions").entrySet()) {
            JsonArray items = new JsonArray();
            for (JsonElement l : goal.has("linked") ? goal.getAsJsonArray("linked") : new JsonArray()) {
                if (!text(l.getAsJsonObject(), "entity_type").equals(kind.getKey())) continue;
                JsonObject r = StandInServer.find(s.collection(kind.getValue().getAsString()), text(l.getAsJsonObject(), "entity_id"));
                if (r != null) items.add(withConditions(s, r.deepCopy()));
            }
            out.add(kind.getKey(), items);
        }
        return out;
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
