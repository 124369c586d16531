/*
 * Stand-in for the practice's EHR server (not the real server): the patients area's own rules, the ones the route
 * options of StandInServer cannot say. Each method is a route's "op": "Patients.method".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.Period;
import java.util.Locale;
import java.util.Map;

public final class Patients {
    private Patients() {
    }

    /** The worklist slug of a dashboard tile that holds every patient. */
    private static final String ALL = "all_patients";

    /**
     * The patient list and advanced search: besides the route's keyword, like and filter params, the gender (any case), the
     * active status (1 or 0), a phone number in any of the patient's phones and the dashboard tile (filter) the list is for.
     */
    public static JsonObject search(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.list(route, worklist(records, params), params);
    }

    /** How many patients the same search finds. */
    public static JsonObject count(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.result(route, new JsonPrimitive(s.matching(route, worklist(records, params), params).size()));
    }

    private static JsonArray worklist(JsonArray records, Map<String, String> params) {
        JsonArray out = new JsonArray();
        String gender = params.getOrDefault("gender", ""), status = params.getOrDefault("patient_status", "");
        String phone = params.getOrDefault("phone", "").replaceAll("\\D", "");
        for (JsonElement e : records) {
            JsonObject p = e.getAsJsonObject();
            if (!gender.isEmpty() && !gender.equalsIgnoreCase(text(p, "sex"))) continue;
            boolean active = p.has("is_active") && p.get("is_active").getAsBoolean();
            if (!status.isEmpty() && status.equals("1") != active) continue;
            if (!phone.isEmpty() && p.entrySet().stream().noneMatch(f -> f.getKey().toLowerCase(Locale.ROOT).contains("phone")
                    && f.getValue().isJsonPrimitive() && f.getValue().getAsString().replaceAll("\\D", "").contains(phone))) continue;
            if (onWorklist(p, params.get("filter"))) out.add(p);
        }
        return out;
    }

    private static boolean onWorklist(JsonObject patient, String slug) {
        if (slug == null || slug.isEmpty() || slug.equals(ALL)) return true;
        return patient.has("worklists") && patient.getAsJsonArray("worklists").contains(new JsonPrimitive(slug));
    }

    /** A dashboard group, each tile counting the patients of the practice and location on its worklist. */
    public static JsonObject dashboard(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray found = s.matching(route, records, params);
        if (found.size() == 0) return s.result(route, null);
        JsonObject group = found.get(0).getAsJsonObject();
        for (JsonElement e : group.getAsJsonArray("data")) {
            JsonObject tile = e.getAsJsonObject();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filter=(\\w+)").matcher(text(tile, "search_params_string"));
            if (!m.find()) continue;
            int n = 0;
            for (JsonElement p : s.collection("patients")) {
                JsonObject patient = p.getAsJsonObject();
                if (same(patient, "practice_id", params.get("practice_id")) && same(patient, "default_location", params.get("practice_location_id"))
                        && onWorklist(patient, m.group(1))) n++;
            }
            tile.addProperty("count", String.valueOf(n));
        }
        return s.result(route, group);
    }

    /**
     * A new or changed patient: the date of birth the form posts as DOB is kept under every name the app's models read,
     * with the age; the sex also as Gender.
     */
    public static JsonObject add(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String dob = text(body, "DOB");
        if (!dob.isEmpty()) {
            body.addProperty("dob", dob);
            body.addProperty("DateOfBirth", dob);
            body.addProperty("age", String.valueOf(Period.between(LocalDate.parse(dob), LocalDate.now()).getYears()));
        }
        if (body.has("sex")) body.add("Gender", body.get("sex"));
        return s.save(route, records, params, body);
    }

    /**
     * A care plan review (type "careplan") or a talk with the patient's support contact: kept as the patient's review data,
     * by the signed-in user, and the patient moves on from that worklist (a review to the approvals, when it is not signed).
     */
    public static JsonObject review(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, text(body, "pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        JsonObject user = s.user(params);
        JsonObject data = patient.has("careplan_review_data") ? patient.getAsJsonObject("careplan_review_data") : new JsonObject();
        data.addProperty("pid", text(patient, "id"));
        data.addProperty("is_careplan_changed", text(body, "is_careplan_changed").equals("1"));
        if (text(body, "type").equals("careplan")) {
            data.addProperty("careplan_added", "1");
            data.addProperty("careplan_reviewed_on", text(body, "datetime"));
            data.addProperty("careplan_reviewed_by", text(user, "id"));
            data.addProperty("review_minutes", text(body, "review_minutes"));
            data.addProperty("careplan_review_remarks", text(body, "remarks"));
            move(patient, "careplan_review_pending_reviews", text(body, "sign").equals("1") ? null : "careplan_review_pending_approvals");
        } else {
            data.addProperty("support_contact_added", "1");
            data.addProperty("discussed_with_support_contact_on", text(body, "datetime"));
            data.addProperty("discussed_with_support_contact_by", text(user, "id"));
            data.addProperty("contact_minutes", text(body, "contact_minutes"));
            data.addProperty("support_contact_remarks", text(body, "remarks"));
            move(patient, "careplan_review_pending_discussion_with_patients", null);
        }
        patient.add("careplan_review_data", data);
        patient.add("is_careplan_changed", data.get("is_careplan_changed"));
        return StandInServer.envelope("0", "Review saved successfully.");
    }

    /** The care plans of the patients named (pids, or one pid) approved and signed: they leave the approvals worklist. */
    public static JsonObject approve(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray pids = body.has("pids") ? body.getAsJsonArray("pids") : new JsonArray();
        if (body.has("pid")) pids.add(body.get("pid"));
        for (JsonElement pid : pids) {
            JsonObject patient = StandInServer.find(records, pid.getAsString());
            if (patient != null) move(patient, "careplan_review_pending_approvals", null);
        }
        return StandInServer.envelope(pids.size() > 0 ? "0" : "1", pids.size() > 0 ? "Care plan approved and signed." : "No patient selected.");
    }

    /** The patient's demographics: the record with the full name, the age and the default location's name filled in. */
    public static JsonObject demographics(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return s.result(route, null);
        JsonObject out = patient.deepCopy();
        out.addProperty("full_name", (text(patient, "fname") + " " + text(patient, "lname")).trim());
        if (!text(patient, "dob").isEmpty()) {
            out.addProperty("Age", String.valueOf(Period.between(LocalDate.parse(text(patient, "dob")), LocalDate.now()).getYears()));
        }
        JsonObject location = StandInServer.find(s.collection("locations"), text(patient, "default_location"));
        if (location != null) out.addProperty("default_location", text(location, "name"));
        return s.result(route, out);
    }

    /**
     * An insurance saved for the patient: the plan's name, the relationship's and the plan type's titles filled from the
     * ids posted.
     */
    public static JsonObject insurance(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        body.addProperty("provider_name", text(StandInServer.find(s.collection("insurance_plans"), text(body, "provider")), "name"));
        body.addProperty("subscriber_relationship_title", title(s.collection("claim_relationships"), text(body, "subscriber_relationship")));
        body.addProperty("plan_type_title", title(s.collection("plan_types"), text(body, "plan_type")));
        body.addProperty("type_title", title(s.collection("claim_insurance_types"), text(body, "type")));
        return s.save(route, records, params, body);
    }

    /** The title of the listing row whose option_id is given. */
    private static String title(JsonArray listing, String optionId) {
        for (JsonElement e : listing) {
            if (text(e.getAsJsonObject(), "option_id").equals(optionId)) return text(e.getAsJsonObject(), "title");
        }
        return "";
    }

    /** The patient's consents, grouped by their status (active, expired, pending). */
    public static JsonObject patientConsents(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject groups = new JsonObject();
        for (String status : new String[] {"active", "expired", "pending"}) groups.add(status, new JsonArray());
        for (JsonElement e : s.matching(route, records, params)) {
            JsonArray group = groups.getAsJsonArray(text(e.getAsJsonObject(), "status"));
            if (group != null) group.add(e);
        }
        return s.result(route, groups);
    }

    /** A care team member added or changed: the provider's name and specialty and the role's title filled from their ids. */
    public static JsonObject careTeam(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject provider = StandInServer.find(s.collection("providers"), params.get("user_id"));
        JsonObject role = StandInServer.find(s.collection("user_roles"), params.get("role_id"));
        params.put("user_name", text(provider, "name"));
        params.put("specialty", text(provider, "specialty"));
        params.put("role_title", text(role, "title"));
        params.put("role_slug", text(role, "title").toLowerCase(Locale.ROOT).replace(' ', '_'));
        params.remove("active"); // posted empty: a new member is active, a changed one keeps its state
        return s.save(route, records, params, body);
    }

    /** The record that the id param names gets the route's "set" fields (e.g. a care team member made inactive). */
    public static JsonObject mark(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject record = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        if (record == null) return StandInServer.envelope("1", "Record not found.");
        route.getAsJsonObject("set").entrySet().forEach(f -> record.add(f.getKey(), f.getValue().deepCopy()));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Updated successfully."));
    }

    /**
     * A registration (self-enrollment) started: the practice's, by the signed-in user, pending with the patient, with the
     * attending physician's name and the location's record filled from their ids.
     */
    public static JsonObject enroll(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        body.addProperty("uuid", java.util.UUID.randomUUID().toString());
        body.addProperty("status", "patient_pending");
        body.addProperty("practice_id", params.get("practice_id"));
        body.addProperty("created", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        body.addProperty("created_by", text(s.user(params), "id"));
        JsonObject doctor = StandInServer.find(s.collection("providers"), text(body, "attending_physician_id"));
        body.addProperty("attending_physician_name", text(doctor, "name"));
        JsonObject location = StandInServer.find(s.collection("locations"), text(body, "location_id"));
        if (location != null) body.add("location", location.deepCopy());
        JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
        if (patient != null) body.add("demographics", patient.deepCopy());
        s.save(route, records, params, body);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", text(body, "uuid"));
        return s.result(route, data);
    }

    /** One step of a registration saved: the posted fields kept in the registration (found by uuid) under the route's key. */
    public static JsonObject step(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enrollment = byUuid(records, text(body, "uuid").isEmpty() ? params.get("uuid") : text(body, "uuid"));
        if (enrollment == null) return StandInServer.envelope("1", "Registration not found.");
        String part = StandInServer.str(route, "part", "");
        JsonObject into = enrollment.has(part) && enrollment.get(part).isJsonObject() ? enrollment.getAsJsonObject(part) : new JsonObject();
        body.entrySet().forEach(f -> into.add(f.getKey(), f.getValue()));
        enrollment.add(part, into);
        if (route.has("status")) enrollment.add("status", route.get("status"));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Saved successfully."));
    }

    /** The registration that the uuid param names, with its patient's and location's records as the models read them. */
    public static JsonObject enrollment(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject found = byUuid(records, params.get("uuid"));
        return s.result(route, found == null ? null : found.deepCopy());
    }

    /** The practice's consent templates; for a registration (uuid), the ones it was started with. */
    public static JsonObject consents(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enrollment = byUuid(s.collection("self_enrollments"), params.getOrDefault("uuid", ""));
        if (enrollment == null || !enrollment.has("allowed_consents")) return s.list(route, records, params);
        JsonArray chosen = new JsonArray();
        for (JsonElement e : records) {
            if (enrollment.getAsJsonArray("allowed_consents").contains(e.getAsJsonObject().get("id"))) chosen.add(e);
        }
        return s.list(route, chosen, params);
    }

    /** The patient's registration still pending with the patient, if any (none is no error). */
    public static JsonObject pending(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "pid").equals(params.get("pid")) && text(r, "status").equals("patient_pending")) return s.result(route, r.deepCopy());
        }
        return StandInServer.envelope("0", "No pending request.");
    }

    private static JsonObject byUuid(JsonArray records, String uuid) {
        for (JsonElement e : records) {
            if (text(e.getAsJsonObject(), "uuid").equals(uuid)) return e.getAsJsonObject();
        }
        return null;
    }

    private static void move(JsonObject patient, String from, String to) {
        JsonArray lists = patient.has("worklists") ? patient.getAsJsonArray("worklists") : new JsonArray();
        lists.remove(new JsonPrimitive(from));
        if (to != null && !lists.contains(new JsonPrimitive(to))) lists.add(to);
        patient.add("worklists", lists);
    }

    private static boolean same(JsonObject record, String field, String want) {
        return want == null || want.isEmpty() || want.equals(text(record, field));
    }

    static String text(JsonObject o, String field) {
        JsonElement v = o == null ? null : o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
