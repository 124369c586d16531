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
import static standin.StandInServer.text;

public final class Patients {
    private Patients() {
    }

    /** The worklist slugs that hold every patient: the dashboard's tile and the app's own (AWVTitles.ALL_PATIENTS_SLUG). */
    private static final java.util.List<String> ALL = java.util.List.of("all_patients", "ccm_practice_patient");

    /**
     * The patient list and advanced search: besides the route's keyword, like and filter params, the gender (any case), the
     * active status (1 or 0), a phone number in any of the patient's phones and the dashboard tile (filter) the list is for.
     */
    public static JsonObject search(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.list(route, worklist(records, params), params);
    }

    /**
     * How many patients the same search finds; asked without a location_id, at the user's location (the one the app last
     * set as the user's default), as the list it counts is asked.
     */
    public static JsonObject count(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        params.putIfAbsent("location_id", text(s.user(params), "location_id"));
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
        if (slug == null || slug.isEmpty() || ALL.contains(slug)) return true;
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
            age(body);
        }
        if (body.has("sex")) body.add("Gender", body.get("sex"));
        return s.save(route, records, params, body);
    }

    /** The patient's age today, in whole years from the date of birth, kept as the record's age (none without a dob). */
    static void age(JsonObject patient) {
        String dob = text(patient, "dob");
        if (!dob.isEmpty()) patient.addProperty("age", String.valueOf(Period.between(LocalDate.parse(dob), LocalDate.now()).getYears()));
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

    /** A patient row's full name (its first and last names), which the patient pickers' lists read as full_name. */
    public static JsonObject fullName(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.result(route, new com.google.gson.JsonPrimitive((text(body, "fname") + " " + text(body, "lname")).trim()));
    }

    /** The chart's summary (Programs.chartSummary) with the patient's full name, which the chart's forms read (a plan eligibility check's). */
    public static JsonObject chartSummary(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = Programs.chartSummary(s, route, records, params, body);
        JsonObject data = answer.getAsJsonObject("response").getAsJsonObject("data");
        if (data != null) {
            JsonObject patient = data.getAsJsonObject("patient").deepCopy();
            patient.addProperty("full_name", (text(patient, "fname") + " " + text(patient, "lname")).trim());
            data.add("patient", patient);
        }
        return answer;
    }

    /** The patient's demographics: the record with the full name, the age and the default location's name filled in. */
    public static JsonObject demographics(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null) return s.result(route, null);
        JsonObject out = patient.deepCopy();
        out.addProperty("full_name", (text(patient, "fname") + " " + text(patient, "lname")).trim());
        age(out);
        if (out.has("age")) out.add("Age", out.get("age"));
        JsonObject location = StandInServer.find(s.collection("locations"), text(patient, "default_location"));
        if (location != null) out.addProperty("default_location", text(location, "name"));
        return s.result(route, out);
    }

    /** How many insurances a patient (pid) has, and how many are active; with none active, the caution the app shows. */
    public static JsonObject activeInsurances(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        int all = 0, active = 0;
        for (JsonElement e : records) {
            if (!text(e.getAsJsonObject(), "pid").equals(params.get("pid"))) continue;
            all++;
            if (!text(e.getAsJsonObject(), "active").equals("false")) active++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("patient_insurances", all);
        data.addProperty("patient_active_insurances", active);
        JsonObject answer = s.result(route, data);
        if (active == 0) answer.getAsJsonObject("response").addProperty("msg", "This patient has no active insurance.");
        return answer;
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

    /**
     * The patient's records in lists by a field's value, as the route's "by" names them (e.g. consents by their status,
     * alerts active or not).
     */
    public static JsonObject grouped(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject groups = new JsonObject();
        JsonObject by = route.getAsJsonObject("by");
        by.entrySet().forEach(g -> groups.add(g.getValue().getAsString(), new JsonArray()));
        for (JsonElement e : s.matching(route, records, params)) {
            JsonElement name = by.get(text(e.getAsJsonObject(), route.get("field").getAsString()));
            if (name != null) groups.getAsJsonArray(name.getAsString()).add(e);
        }
        return s.result(route, groups);
    }

    /** A patient alert added or changed: the type's, alert's and priority's names filled from the alert meta by their ids. */
    public static JsonObject alert(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject meta = s.collection("patient_alert_meta").get(0).getAsJsonObject();
        for (JsonElement t : meta.getAsJsonArray("alert_type")) {
            JsonObject type = t.getAsJsonObject();
            if (text(type, "id").equals(text(body, "type_id"))) body.addProperty("type_name", text(type, "name"));
            for (JsonElement a : type.getAsJsonArray("children")) {
                if (text(a.getAsJsonObject(), "id").equals(text(body, "alert_id"))) body.addProperty("alert_name", text(a.getAsJsonObject(), "name"));
            }
        }
        for (JsonElement p : meta.getAsJsonArray("priority")) {
            if (text(p.getAsJsonObject(), "id").equals(text(body, "priority_id"))) {
                body.addProperty("priority_value", text(p.getAsJsonObject(), "value"));
                body.addProperty("priority_color_code", text(p.getAsJsonObject(), "color_code"));
            }
        }
        return s.save(route, records, params, body);
    }

    /** A patient alert made active (status 1) or inactive, by the signed-in user; answers the patient's alerts. */
    public static JsonObject alertStatus(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject alert = StandInServer.find(records, text(body, "id"));
        if (alert == null) return StandInServer.envelope("1", "Alert not found.");
        boolean active = text(body, "status").equals("1");
        alert.addProperty("active", active);
        alert.addProperty("is_active", active);
        if (!active) {
            JsonObject user = s.user(params);
            alert.addProperty("inactived_on", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            alert.addProperty("inactived_id", text(user, "id"));
            alert.addProperty("inactived_name", text(user, "fname") + " " + text(user, "lname"));
        }
        params.put("pid", text(body, "pid"));
        return grouped(s, route, records, params, body);
    }

    /** A new alert type (flag "type") or a new alert of a type, added to the practice's alert meta; answers the new entry. */
    public static JsonObject alertType(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray types = records.get(0).getAsJsonObject().getAsJsonArray("alert_type");
        int next = 21001;
        for (JsonElement t : types) {
            next = Math.max(next, Integer.parseInt(text(t.getAsJsonObject(), "id")) + 1);
            for (JsonElement a : t.getAsJsonObject().getAsJsonArray("children")) next = Math.max(next, Integer.parseInt(text(a.getAsJsonObject(), "id")) + 1);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", String.valueOf(next));
        entry.addProperty("name", text(body, "name"));
        entry.addProperty("is_default", false);
        if (text(body, "flag").equals("type")) {
            entry.add("children", new JsonArray());
            types.add(entry);
        } else {
            for (JsonElement t : types) {
                if (text(t.getAsJsonObject(), "id").equals(text(body, "type_id"))) t.getAsJsonObject().getAsJsonArray("children").add(entry);
            }
        }
        return s.result(route, entry);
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

    /** The providers on patients' care teams in the role asked (role_id), as the provider search lists them. */
    public static JsonObject roleProviders(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement e : records) {
            JsonObject member = e.getAsJsonObject();
            JsonObject provider = StandInServer.find(s.collection("providers"), text(member, "user_id"));
            if (provider == null || !same(member, "role_id", params.get("role_id")) || !seen.add(text(member, "user_id"))) continue;
            out.add(fields(provider, "user_id=id", "name=name", "specialty=specialty"));
        }
        return s.list(route, out, params);
    }

    /**
     * The patients whose care team has the provider (user_id; none asked: the signed-in user) in the role (role_id; none:
     * any), with the two in the meta.
     */
    public static JsonObject rolePatients(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        if (params.getOrDefault("user_id", "").isEmpty()) params.put("user_id", text(s.user(params), "id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject member = e.getAsJsonObject();
            JsonObject patient = StandInServer.find(s.collection("patients"), text(member, "pid"));
            if (patient == null || !member.get("active").getAsBoolean() || !same(member, "role_id", params.get("role_id"))
                    || !same(member, "user_id", params.get("user_id"))) continue;
            out.add(fields(patient, "pid=id", "FirstName=fname", "LastName=lname", "Gender=Gender", "age=age", "Address1=street", "City=city",
                    "State=state", "ZipCode=postal_code"));
        }
        JsonObject answer = s.result(route, out);
        JsonObject meta = new JsonObject();
        meta.addProperty("role_id", params.getOrDefault("role_id", ""));
        meta.addProperty("user_id", params.getOrDefault("user_id", ""));
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /** The patients named handed off: their care team places of the provider (user_id) in the role go to handoff_to. */
    public static JsonObject handoff(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.util.List<String> pids = java.util.Arrays.asList(params.getOrDefault("patients", "").split(","));
        JsonObject to = StandInServer.find(s.collection("providers"), params.get("handoff_to"));
        if (to == null) return StandInServer.envelope("1", "Select the provider to hand off to.");
        int moved = 0;
        for (JsonElement e : records) {
            JsonObject member = e.getAsJsonObject();
            if (pids.contains(text(member, "pid")) && same(member, "user_id", params.get("user_id"))
                    && (params.getOrDefault("role_id", "").equals("attending") || same(member, "role_id", params.get("role_id")))) {
                member.addProperty("user_id", text(to, "id"));
                member.addProperty("user_name", text(to, "name"));
                member.addProperty("specialty", text(to, "specialty"));
                moved++;
            }
        }
        return StandInServer.envelope(moved > 0 ? "0" : "1", moved > 0 ? "Patients handed off to " + text(to, "name") + "." : "No patient handed off.");
    }

    /**
     * The patient portal: an invite sent (email and phone), access given back to a patient who has a login (no email), or
     * taken away (enable_inpatient 0, with the reason). The patient's record shows the invite or the access.
     */
    public static JsonObject invite(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        params.forEach((k, v) -> { if (!body.has(k)) body.addProperty(k, v); });
        JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        if (text(body, "enable_inpatient").equals("0")) {
            patient.addProperty("enable_inpatient", "inactive");
            patient.addProperty("disable_inpatient_reason", text(body, "disable_inpatient_reason"));
            return StandInServer.envelope("0", "Patient portal access deactivated.");
        }
        if (text(body, "email").isEmpty()) {
            patient.addProperty("enable_inpatient", "active");
            patient.addProperty("enable_inpatient_date", LocalDate.now().toString());
            patient.remove("disable_inpatient_reason");
            return StandInServer.envelope("0", "Patient portal access activated.");
        }
        body.addProperty("status", "pending");
        JsonObject invite = s.save(route, records, params, body).getAsJsonObject("response").getAsJsonObject("data");
        patient.addProperty("invited_email", text(body, "email"));
        patient.addProperty("invited_phone", text(body, "phone"));
        patient.addProperty("invite_id", text(invite, "id"));
        return StandInServer.envelope("0", "Invitation sent to " + text(body, "email") + ".");
    }

    /** A portal invite cancelled: the patient's record no longer shows it. */
    public static JsonObject cancelInvite(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject invite = StandInServer.find(records, text(body, "invite_id").isEmpty() ? params.get("invite_id") : text(body, "invite_id"));
        if (invite == null) return StandInServer.envelope("1", "Invitation not found.");
        invite.addProperty("status", "cancelled");
        invite.addProperty("cancel_reason", text(body, "cancel_reason").isEmpty() ? params.getOrDefault("cancel_reason", "") : text(body, "cancel_reason"));
        JsonObject patient = StandInServer.find(s.collection("patients"), text(invite, "pid"));
        if (patient != null) for (String f : new String[] {"invited_email", "invited_phone", "invite_id"}) patient.remove(f);
        return StandInServer.envelope("0", "Invitation cancelled.");
    }

    /** A portal user created for a patient (kept as sent): the patient is that portal user, with access from today. */
    public static JsonObject createUser(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = s.save(route, records, params, body);
        JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
        if (patient != null) {
            patient.addProperty("user_id", text(answer.getAsJsonObject("response").getAsJsonObject("data"), "id"));
            patient.addProperty("username", text(body, "username"));
            patient.addProperty("enable_inpatient", "active");
            patient.addProperty("enable_inpatient_date", LocalDate.now().toString());
            patient.remove("disable_inpatient_reason");
        }
        return answer;
    }

    /**
     * A caregiver added or changed for the patient: the patient's name filled from the pid, the caregiver's own name under
     * the keys the patient's caregiver list (user) and the practice's requests (user_name) read; a new one is approved.
     */
    public static JsonObject caregiver(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
        body.addProperty("patient_name", (text(patient, "fname") + " " + text(patient, "lname")).trim());
        body.addProperty("user_name", (text(body, "fname") + " " + text(body, "lname")).trim());
        body.add("user", body.get("user_name"));
        return s.save(route, records, params, body);
    }

    /** The caregiver requests still waiting for the practice's approval, their access rights as the words the list shows. */
    public static JsonObject caregiverRequests(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.matching(route, records, params)) {
            JsonObject r = e.getAsJsonObject();
            if (!text(r, "status").equals("pending")) continue;
            StringBuilder rights = new StringBuilder();
            for (JsonElement a : r.has("access_right") ? r.getAsJsonArray("access_right") : new JsonArray()) {
                rights.append(rights.length() > 0 ? ", " : "").append(text(a.getAsJsonObject(), "title"));
            }
            r.addProperty("access_right", rights.toString());
            out.add(r);
        }
        return s.result(route, out);
    }

    /** The users that the existing-user search finds, each with its name as the search's rows read it (name). */
    public static JsonObject existingUsers(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = s.matching(route, records, params);
        for (JsonElement e : out) e.getAsJsonObject().addProperty("name", (text(e.getAsJsonObject(), "fname") + " " + text(e.getAsJsonObject(), "lname")).trim());
        return s.result(route, out);
    }

    /**
     * The record that the body's request_id names gets the route's "set" fields and the reason posted (a caregiver request
     * approved or rejected), or is removed ("remove").
     */
    public static JsonObject request(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject record = StandInServer.find(records, text(body, "request_id"));
        if (record == null) return StandInServer.envelope("1", "Request not found.");
        if (route.has("remove")) {
            records.remove(record);
        } else {
            route.getAsJsonObject("set").entrySet().forEach(f -> record.add(f.getKey(), f.getValue().deepCopy()));
            if (body.has("reject_reason")) record.add("reject_reason", body.get("reject_reason"));
            record.addProperty("updated_by", text(s.user(params), "id"));
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Updated successfully."));
    }

    /** The care team places waiting for the practice's approval (not authorized yet), with the patient's and provider's names. */
    public static JsonObject pendingCareTeam(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject member = e.getAsJsonObject();
            if (!member.has("authorized") || member.get("authorized").getAsBoolean()) continue;
            JsonObject patient = StandInServer.find(s.collection("patients"), text(member, "pid"));
            JsonObject row = fields(member, "careteam_id=id", "pid=pid", "user_id=user_id", "created=created", "user_role=role_title",
                    "speciality=specialty", "user_name=user_name");
            row.addProperty("patient_name", (text(patient, "fname") + " " + text(patient, "lname")).trim());
            row.addProperty("isdeleted", false);
            out.add(row);
        }
        return s.result(route, out);
    }

    /** The practice's organizations by status (active, inactive or all) and the name searched. */
    public static JsonObject organizations(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String status = params.getOrDefault("status", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            if (status.isEmpty() || text(e.getAsJsonObject(), "active").equals(status.equals("active") ? "1" : "0")) out.add(e);
        }
        return s.list(route, out, params);
    }

    /** An organization added or changed, with its address in one line and its author. */
    public static JsonObject organization(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        body.addProperty("complete_address", String.join(", ", java.util.stream.Stream.of("address1", "address2", "city", "state", "zip")
                .map(f -> text(body, f)).filter(v -> !v.isEmpty()).toArray(String[]::new)));
        JsonObject user = s.user(params);
        body.addProperty("updated_by_user", text(user, "fname") + " " + text(user, "lname"));
        return s.save(route, records, params, body);
    }

    /**
     * A patient linked to an organization (hospice or home health): the link holds the organization's fields and the
     * link's, with the names of the services picked (posted as their ids), and the patient's summary shows it (an earlier
     * link of that type ends).
     */
    public static JsonObject linkOrg(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject org = StandInServer.find(s.collection("organizations"), text(body, "hospice_organization_id"));
        JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
        if (org == null || patient == null) return StandInServer.envelope("1", "Select an organization and try again.");
        String field = linkField(text(body, "type"));
        JsonObject earlier = StandInServer.find(records, text(patient, field));
        if (earlier != null) earlier.addProperty("active", "0");
        JsonObject link = org.deepCopy();
        link.remove("id");
        link.addProperty("org_id", text(org, "id"));
        body.entrySet().forEach(f -> link.add(f.getKey(), f.getValue()));
        if (body.has("services")) link.addProperty("services", serviceNames(s, text(body, "services")));
        link.addProperty("active", "1");
        JsonObject user = s.user(params);
        link.addProperty("created_by_user", text(user, "fname") + " " + text(user, "lname"));
        JsonObject saved = s.save(route, records, params, link).getAsJsonObject("response").getAsJsonObject("data");
        patient.addProperty(field, text(saved, "id"));
        return StandInServer.envelope("0", text(org, "name") + " linked to the patient.");
    }

    /** The patient's link to the organization named (by the link's or the organization's id) ended, with the reason. */
    public static JsonObject unlinkOrg(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject link = patientLink(records, body);
        if (link == null) return StandInServer.envelope("1", "The patient is not linked to this organization.");
        link.addProperty("active", "0");
        link.addProperty("end_date", text(body, "end_date"));
        link.addProperty("inactive_reason", text(body, "inactive_reason"));
        link.addProperty("inactive_datetime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
        if (patient != null) patient.remove(linkField(text(link, "type")));
        return StandInServer.envelope("0", "Organization unlinked from the patient.");
    }

    /** A comment added to the patient's link to the organization; answers the link with its comments. */
    public static JsonObject orgComment(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject link = patientLink(records, body);
        if (link == null) return StandInServer.envelope("1", "The patient is not linked to this organization.");
        JsonArray history = link.has("comments_history") ? link.getAsJsonArray("comments_history") : new JsonArray();
        JsonObject user = s.user(params);
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(history.size() + 1));
        comment.addProperty("comments", text(body, "comments"));
        comment.addProperty("created", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        comment.addProperty("created_by", text(user, "id"));
        comment.addProperty("created_by_user", text(user, "fname") + " " + text(user, "lname"));
        history.add(comment);
        link.add("comments_history", history);
        link.addProperty("comments", text(body, "comments"));
        JsonObject answer = s.result(route, link.deepCopy());
        answer.getAsJsonObject("response").addProperty("msg", "Comment added.");
        return answer;
    }

    private static JsonObject patientLink(JsonArray links, JsonObject body) {
        for (JsonElement e : links) {
            JsonObject l = e.getAsJsonObject();
            String org = text(body, "hospice_organization_id");
            if (text(l, "pid").equals(text(body, "pid")) && text(l, "active").equals("1") && (text(l, "id").equals(org) || text(l, "org_id").equals(org))) return l;
        }
        return null;
    }

    /** The titles of the organization services whose ids are listed ("21003, 21002"), in that order. */
    private static String serviceNames(StandInServer s, String ids) {
        JsonArray services = s.collection("organization_meta").get(0).getAsJsonObject().getAsJsonArray("organization_services");
        return java.util.Arrays.stream(ids.split(",\\s*")).map(id -> text(StandInServer.find(services, id), "title"))
                .collect(java.util.stream.Collectors.joining(", "));
    }

    private static String linkField(String type) {
        return type.equalsIgnoreCase("Home Health") ? "home_health_link_id" : "hospice_link_id";
    }

    /**
     * Colour groups: with a pid, the patient joins the group named (by id, or by name and colour) or leaves it (unlink);
     * without, a group is added or changed, or taken out of use (unlink).
     */
    public static JsonObject colorGroup(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean unlink = text(body, "unlink").equals("true");
        if (body.has("pid")) {
            JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
            if (patient == null) return StandInServer.envelope("1", "Patient not found.");
            if (unlink) {
                patient.remove("patient_group_color");
                patient.remove("patient_group_color_id");
                return StandInServer.envelope("0", "Patient removed from the group.");
            }
            JsonObject group = StandInServer.find(records, text(body, "id"));
            for (JsonElement e : records) {
                JsonObject g = e.getAsJsonObject();
                if (group == null && text(g, "name").equals(text(body, "name")) && text(g, "color").equalsIgnoreCase(text(body, "color"))) group = g;
            }
            if (group == null) return StandInServer.envelope("1", "Group not found.");
            JsonObject chosen = new JsonObject();
            for (String f : new String[] {"id", "name", "color"}) chosen.add(f, group.get(f));
            patient.add("patient_group_color", chosen);
            patient.addProperty("patient_group_color_id", text(group, "id"));
            return StandInServer.envelope("0", "Patient added to " + text(group, "name") + ".");
        }
        if (unlink) body.addProperty("is_active", false);
        else body.addProperty("is_active", true);
        body.remove("unlink");
        JsonObject user = s.user(params);
        body.addProperty("updated", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        body.addProperty("updated_by", text(user, "id"));
        body.addProperty("updated_by_name", text(user, "fname") + " " + text(user, "lname"));
        JsonObject answer = s.save(route, records, params, body);
        answer.getAsJsonObject("response").addProperty("msg", unlink ? "Group removed." : "Group saved.");
        return answer;
    }

    /**
     * A patient's request to amend their record, accepted or rejected by the signed-in user; an accepted one writes each
     * item's new value into the patient's field.
     */
    public static JsonObject amend(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject request = StandInServer.find(records, text(body, "id"));
        if (request == null) return StandInServer.envelope("1", "Request not found.");
        JsonObject user = s.user(params);
        request.addProperty("status", text(body, "status"));
        request.addProperty("rejection_reason", text(body, "rejection_reason"));
        request.addProperty("processed_by", text(user, "id"));
        request.addProperty("processed_by_name", text(user, "fname") + " " + text(user, "lname"));
        request.addProperty("processed_at", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        JsonObject patient = StandInServer.find(s.collection("patients"), text(request, "pid"));
        if (text(body, "status").equals("Accepted") && patient != null) {
            for (JsonElement e : request.getAsJsonArray("amendments")) {
                patient.add(text(e.getAsJsonObject(), "field"), e.getAsJsonObject().get("new_value"));
            }
        }
        return StandInServer.envelope("0", "Request " + text(body, "status").toLowerCase(Locale.ROOT) + ".");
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

    /**
     * One step of a registration saved: the posted fields kept in the registration (found by uuid) under the route's key
     * ("part"; without one, on the registration itself, e.g. its language).
     */
    public static JsonObject step(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enrollment = byUuid(records, text(body, "uuid").isEmpty() ? params.get("uuid") : text(body, "uuid"));
        if (enrollment == null) return StandInServer.envelope("1", "Registration not found.");
        String part = StandInServer.str(route, "part", "");
        JsonObject into = part.isEmpty() ? enrollment
                : enrollment.has(part) && enrollment.get(part).isJsonObject() ? enrollment.getAsJsonObject(part) : new JsonObject();
        body.entrySet().forEach(f -> into.add(f.getKey(), f.getValue()));
        if (!part.isEmpty()) enrollment.add(part, into);
        if (route.has("status")) enrollment.add("status", route.get("status"));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Saved successfully."));
    }

    /**
     * A registration's family members saved (its Family step): each posted member kept in the registration's "family"
     * list as sent, in place of the one of its id or tempId; a new one gets an id.
     */
    public static JsonObject family(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enrollment = byUuid(records, text(body, "uuid"));
        if (enrollment == null) return StandInServer.envelope("1", "Registration not found.");
        JsonArray kept = enrollment.has("family") ? enrollment.getAsJsonArray("family") : new JsonArray();
        for (JsonElement e : body.has("family") ? body.getAsJsonArray("family") : new JsonArray()) {
            JsonObject member = e.getAsJsonObject();
            if (text(member, "id").isEmpty()) member.addProperty("id", String.valueOf(StandInServer.nextId(kept)));
            int at = -1;
            for (int i = 0; i < kept.size() && at < 0; i++) {
                JsonObject old = kept.get(i).getAsJsonObject();
                if (text(old, "id").equals(text(member, "id")) || !text(member, "tempId").isEmpty() && text(old, "tempId").equals(text(member, "tempId"))) at = i;
            }
            if (at < 0) kept.add(member);
            else kept.set(at, member);
        }
        enrollment.add("family", kept);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Saved successfully."));
    }

    /**
     * A registration's family income saved: the app posts every income source it holds, which become the registration's
     * "income" list (each with an id); the summary and the Family step read them back. A source that a family member was
     * saved with (same amount, period, start and employer) is that member's: it gets the member's id, tempId and name.
     */
    public static JsonObject income(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enrollment = byUuid(records, text(body, "uuid"));
        if (enrollment == null) return StandInServer.envelope("1", "Registration not found.");
        JsonArray kept = new JsonArray();
        for (JsonElement e : body.has("income") ? body.getAsJsonArray("income") : new JsonArray()) {
            JsonObject row = e.getAsJsonObject();
            if (text(row, "id").isEmpty()) row.addProperty("id", String.valueOf(StandInServer.nextId(kept)));
            for (JsonElement m : enrollment.has("family") && text(row, "patient_family_id").isEmpty() ? enrollment.getAsJsonArray("family") : new JsonArray()) {
                JsonObject member = m.getAsJsonObject();
                for (JsonElement i : member.has("incomeData") ? member.getAsJsonArray("incomeData") : new JsonArray()) {
                    JsonObject source = i.getAsJsonObject();
                    if (text(source, "income").equals(text(row, "income")) && text(source, "period").equals(text(row, "period"))
                            && text(source, "effectiveFromDate").equals(text(row, "effective_from")) && text(source, "employer").equals(text(row, "employer"))) {
                        row.addProperty("patient_family_id", text(member, "id"));
                        row.addProperty("tempId", text(member, "tempId"));
                        row.addProperty("fullName", (text(member, "fname") + " " + text(member, "lname")).trim());
                        row.addProperty("relation", text(member, "family_relation"));
                    }
                }
            }
            kept.add(row);
        }
        enrollment.add("income", kept);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Saved successfully."));
    }

    /**
     * The family's annual income from the income sources posted: each amount times its period's times a year (the
     * period's per_year in the demographic listings, found by its id); a period not listed counts nothing.
     */
    public static JsonObject annualIncome(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray periods = records.size() == 0 ? new JsonArray() : records.get(0).getAsJsonObject().getAsJsonArray("family_income_period");
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        for (JsonElement e : body.has("income") ? body.getAsJsonArray("income") : new JsonArray()) {
            JsonObject period = StandInServer.find(periods, text(e.getAsJsonObject(), "period"));
            String amount = text(e.getAsJsonObject(), "income").replaceAll("[^0-9.]", "");
            if (text(period, "per_year").isEmpty() || amount.isEmpty()) continue;
            total = total.add(new java.math.BigDecimal(amount).multiply(new java.math.BigDecimal(text(period, "per_year"))));
        }
        JsonObject data = new JsonObject();
        data.addProperty("annual_income", total.stripTrailingZeros().toPlainString());
        return s.result(route, data);
    }

    /**
     * The registration that the uuid param names, with its patient's and location's records as the models read them; with
     * "grouped", its income sources as lists, one per family member (patient_family_id), as the update's model reads them.
     */
    public static JsonObject enrollment(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject found = byUuid(records, params.get("uuid"));
        if (found == null) return s.result(route, null);
        JsonObject out = found.deepCopy();
        if (route.has("grouped") && out.has("income")) {
            Map<String, JsonArray> groups = new java.util.LinkedHashMap<>();
            for (JsonElement e : out.getAsJsonArray("income")) {
                groups.computeIfAbsent(text(e.getAsJsonObject(), "patient_family_id"), k -> new JsonArray()).add(e);
            }
            JsonArray grouped = new JsonArray();
            groups.values().forEach(grouped::add);
            out.add("income", grouped);
        }
        return s.result(route, out);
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

    /**
     * A consent made into a PDF for the patient to sign: its title, the patient, its text and the answers posted to its
     * questions, kept among the attachments; answers the file's uuid.
     */
    public static JsonObject consentPdf(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject consent = StandInServer.find(s.collection("pse_consents"), text(body, "id"));
        JsonObject patient = StandInServer.find(s.collection("patients"), text(body, "pid"));
        if (consent == null || patient == null) return StandInServer.envelope("1", "Consent not found.");
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of(text(consent, "title"),
                "Patient: " + text(patient, "fname") + " " + text(patient, "lname") + "   DOB: " + text(patient, "dob"), text(consent, "description")));
        JsonArray questions = consent.has("questions") ? consent.getAsJsonArray("questions") : new JsonArray();
        for (JsonElement e : body.has("questions") ? body.getAsJsonArray("questions") : new JsonArray()) {
            JsonObject answer = e.getAsJsonObject();
            lines.add(String.join(" ", text(StandInServer.find(questions, text(answer, "id")), "question"), text(answer, "answer"), text(answer, "comments")).trim());
        }
        JsonObject file = new JsonObject(), data = new JsonObject();
        file.addProperty("pid", text(patient, "id"));
        file.addProperty("file_name", text(consent, "title") + ".pdf");
        file.addProperty("file", Messaging.pdfData(lines.toArray(new String[0])));
        data.addProperty("uuid", text(s.save(route, records, params, file).getAsJsonObject("response").getAsJsonObject("data"), "id"));
        return s.result(route, data);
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

    /** A new record of the fields named "to=from", each taken from the record's field "from" as text. */
    private static JsonObject fields(JsonObject from, String... pairs) {
        JsonObject out = new JsonObject();
        for (String pair : pairs) out.addProperty(pair.substring(0, pair.indexOf('=')), text(from, pair.substring(pair.indexOf('=') + 1)));
        return out;
    }

    private static boolean same(JsonObject record, String field, String want) {
        return want == null || want.isEmpty() || want.equals(text(record, field));
    }

    /**
     * A patient's trackers as the CCM menu's list reads them: each with its display name, unit and instructions, and the
     * latest reading logged for it (its time and values).
     */
    public static JsonObject trackers(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject tracker = e.getAsJsonObject();
            if (!text(tracker, "pid").equals(params.get("pid"))) continue;
            JsonObject row = tracker.deepCopy();
            row.addProperty("id", text(tracker, "tracker_id")); // the catalog tracker's, which its history and a new reading name
            row.addProperty("formatted_name", text(tracker, "formated_name"));
            row.addProperty("unit", text(tracker, "tracker_unit"));
            row.addProperty("description", text(tracker, "instructions"));
            JsonObject last = null;
            for (JsonElement l : server.collection("tracker_logs")) {
                JsonObject log = l.getAsJsonObject();
                if (text(log, "pid").equals(text(tracker, "pid")) && text(log, "tracker_id").equals(text(tracker, "tracker_id"))
                        && (last == null || text(log, "datetime").compareTo(text(last, "datetime")) > 0)) last = log;
            }
            if (last != null) {
                JsonObject tracked = last.deepCopy();
                tracked.addProperty("effective_datetime", text(last, "datetime"));
                row.add("last_tracked", tracked);
            } else {
                row.remove("last_tracked");
            }
            out.add(row);
        }
        return server.result(route, out);
    }

    /**
     * A child's developmental milestones (the app sends the pid as screening_id): each age band of the catalogue with the
     * answers kept for the patient, and the patient's screenings made from a developmental form.
     */
    public static JsonObject milestones(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("screening_id", "");
        JsonArray development = new JsonArray(), screens = new JsonArray();
        for (JsonElement e : records) {
            JsonObject band = e.getAsJsonObject().deepCopy();
            band.addProperty("pid", pid);
            JsonObject kept = answers(s, pid, text(band, "id"));
            if (kept != null) kept.entrySet().forEach(f -> { if (!f.getKey().equals("id")) band.add(f.getKey(), f.getValue().deepCopy()); });
            development.add(band);
        }
        for (JsonElement e : s.collection("patient_forms")) {
            JsonObject form = StandInServer.find(s.collection("forms"), text(e.getAsJsonObject(), "form_id"));
            if (text(e.getAsJsonObject(), "pid").equals(pid) && text(form, "category").equals("developmental")) screens.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("development", development);
        data.add("screens", screens);
        return s.result(route, data);
    }

    /** Keeps the answers of each age band the app posts that were answered or changed, with who answered them and when. */
    public static JsonObject saveMilestones(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = text(body, "pid");
        JsonObject user = s.user(params);
        for (JsonElement e : body.getAsJsonArray("data")) {
            JsonObject band = e.getAsJsonObject(), kept = answers(s, pid, text(band, "id"));
            JsonObject answer = new JsonObject();
            for (String f : new String[] {"questions", "pass_count", "fail_count", "comments", "encounter_id"}) {
                if (band.has(f)) answer.add(f, band.get(f));
            }
            boolean answered = answer.toString().matches(".*\"(value|comments)\":\"[^\"].*");
            if (kept == null ? !answered : answer.entrySet().stream().allMatch(f -> f.getValue().equals(kept.get(f.getKey())))) continue;
            answer.addProperty("pid", pid);
            answer.addProperty("milestone_id", text(band, "id"));
            if (kept != null) answer.addProperty("id", text(kept, "id"));
            answer.addProperty("updated", StandInServer.stamp("${now}", user));
            answer.addProperty("updated_by", text(user, "id"));
            answer.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
            s.save(route, s.collection("pediatric_answers"), Map.of("token", params.get("token")), answer);
        }
        return StandInServer.envelope("0", text(route, "msg"));
    }

    private static JsonObject answers(StandInServer s, String pid, String milestoneId) {
        for (JsonElement e : s.collection("pediatric_answers")) {
            if (text(e.getAsJsonObject(), "pid").equals(pid) && text(e.getAsJsonObject(), "milestone_id").equals(milestoneId)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The patient photo: a posted image file is kept as an attachment and its id answered; posting that id with the pid
     * then makes it the patient's photo.
     */
    public static JsonObject photo(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        if (params.containsKey("file_type")) return s.save(route, s.collection("attachments"), params, body);
        JsonObject patient = StandInServer.find(records, params.get("pid"));
        if (patient == null || StandInServer.find(s.collection("attachments"), params.get("file")) == null) {
            return StandInServer.envelope("1", "Patient or image not found.");
        }
        patient.addProperty("photo_id", params.get("file"));
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /**
     * The patient's consents by their state, as the consent list's tabs read them: a kept status (active, expired, pending)
     * as it is; else an eConsent sent to the patient is pending (see pending), and any other consent active until its end date has passed.
     * The category's name is filled from the category id a consent was added with.
     */
    public static JsonObject consentList(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject groups = new JsonObject();
        route.getAsJsonObject("by").entrySet().forEach(g -> groups.add(g.getValue().getAsString(), new JsonArray()));
        String today = LocalDate.now().toString();
        for (JsonElement e : s.matching(route, records, params)) {
            JsonObject c = e.getAsJsonObject();
            String state = text(c, "status").toLowerCase(Locale.ROOT);
            if (!groups.has(state)) {
                if (text(c, "type").equalsIgnoreCase("eConsent")) state = pending(s, c);
                else state = !text(c, "end_date").isEmpty() && text(c, "end_date").compareTo(today) < 0 ? "expired" : "active";
            }
            JsonObject category = StandInServer.find(s.collection("consent_categories"), text(c, "category_id"));
            if (text(c, "category").isEmpty() && category != null) c.addProperty("category", text(category, "name"));
            groups.getAsJsonArray(state).add(c);
        }
        return s.result(route, groups);
    }

    /**
     * An eConsent sent to the patient and not yet answered: Pending, valid from the day it was sent for its validity's
     * days, and reading its template's text when it was sent from a template.
     */
    private static String pending(StandInServer s, JsonObject c) {
        String sent = text(c, "created").length() < 10 ? LocalDate.now().toString() : text(c, "created").substring(0, 10);
        c.addProperty("status", "Pending");
        c.addProperty("start_date", sent);
        if (text(c, "validity").matches("\\d+")) c.addProperty("end_date", LocalDate.parse(sent).plusDays(Long.parseLong(text(c, "validity"))).toString());
        JsonObject template = StandInServer.find(s.collection("econsent_templates"), text(c, "econsent_template_id"));
        if (text(c, "description").isEmpty() && template != null) c.addProperty("description", text(template, "description"));
        return "pending";
    }

    /**
     * A patient marked inactive (with the reason picked, sent as "id~title", its comments and a deceased date) or active
     * again: kept on the patient and as a row of the patient's activation history, by the signed-in user, now.
     */
    public static JsonObject activation(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(s.collection("patients"), params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        boolean active = text(route, "status").equals("Active");
        String reason = params.getOrDefault("reason", "");
        reason = reason.substring(reason.indexOf('~') + 1);
        JsonObject user = s.user(params);
        String now = StandInServer.stamp("${now}", user);
        patient.addProperty("is_active", active);
        patient.addProperty("inactive_reason", active ? "" : reason);
        patient.addProperty("inactive_comments", active ? "" : params.getOrDefault("comments", ""));
        patient.addProperty("inactivate_datetime", active ? "" : now);
        if (!active && !params.getOrDefault("deceased_date", "").isEmpty()) patient.addProperty("deceased_date", params.get("deceased_date"));
        JsonObject row = new JsonObject();
        row.addProperty("pid", text(patient, "id"));
        row.addProperty("status", text(route, "status"));
        row.addProperty("reason", reason);
        row.addProperty("comments", params.getOrDefault("comments", ""));
        row.addProperty("created_by", text(user, "id"));
        row.addProperty("updated_by", StandInServer.stamp("${user.fname} ${user.lname}", user));
        row.addProperty("updated_on", now);
        row.addProperty("created", now);
        s.save(route, records, Map.of("token", params.get("token")), row);
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /** The patient's self pay (pid, self_pay 1 or 0), kept on the patient. */
    public static JsonObject selfPay(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, text(body, "pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        patient.addProperty("self_pay", text(body, "self_pay"));
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /**
     * The providers of the signed-in user's practice and the practice's outside (referring) providers whose name holds the
     * keyword, each with its specialty (and that specialty's id), phone, fax, sex, fee and location.
     */
    public static JsonObject includingExternal(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String practice = text(s.user(params), "practice_id");
        String keyword = params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonArray from : new JsonArray[] {records, s.collection("external_providers")}) {
            for (JsonElement e : from) {
                JsonObject p = e.getAsJsonObject();
                String name = text(p, "name").isEmpty() ? (text(p, "fname") + " " + text(p, "lname")).trim() : text(p, "name");
                if (!text(p, "practice_id").equals(practice) || !name.toLowerCase(Locale.ROOT).contains(keyword)) continue;
                JsonObject row = fields(p, "id=id", "specialty=specialty", "phone=phone", "fax=fax", "sex=sex", "fee=fee", "location=location");
                row.addProperty("name", name);
                for (JsonElement sp : s.collection("specialties")) {
                    if (text(sp.getAsJsonObject(), "title").equalsIgnoreCase(text(p, "specialty"))) row.addProperty("specialty_id", text(sp.getAsJsonObject(), "id"));
                }
                out.add(row);
            }
        }
        return s.result(route, out);
    }

    /** A support contact (the posted contact's id) made the patient's power of attorney, the patient's other contacts no longer. */
    public static JsonObject assignPoa(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject contact = StandInServer.find(records, text(body, "id"));
        if (contact == null || !text(contact, "type").equals("support_contact")) return StandInServer.envelope("1", "Contact not found.");
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "type").equals("support_contact") && text(r, "pid").equals(text(contact, "pid"))) r.addProperty("poa", "0");
        }
        contact.addProperty("poa", "1");
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /**
     * The patient's problem of an ICD-10 code (pid, icd10_code), as a one-row list: the problem kept for the patient, or,
     * when the patient has none of that code, a new active problem made from the code (chronic or acute as the code says).
     */
    public static JsonObject problemByCode(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", ""), code = params.getOrDefault("icd10_code", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "pid").equals(pid) && text(r, "icd_code").equalsIgnoreCase(code)) {
                out.add(r.deepCopy());
                return s.result(route, out);
            }
        }
        JsonObject icd = null;
        for (JsonElement e : s.collection("icd_codes")) {
            if (text(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) icd = e.getAsJsonObject();
        }
        if (icd == null || StandInServer.find(s.collection("patients"), pid) == null) return StandInServer.envelope("1", "Problem not found.");
        boolean chronic = "true".equals(text(icd, "chronic"));
        JsonObject problem = fields(icd, "name=short_desc", "icd10_id=code", "icd_code=code", "code=code", "destination=long_desc", "snomed_code=snomed_code");
        problem.addProperty("pid", pid);
        problem.addProperty("code_system", "ICD10");
        problem.addProperty("occurrence", chronic ? "1" : "2");
        problem.addProperty("occurrence_title", chronic ? "Chronic" : "Acute");
        problem.addProperty("outcome", "1");
        problem.addProperty("outcome_title", "Active");
        problem.addProperty("active", "1");
        problem.addProperty("created_by", StandInServer.stamp("${user.fname} ${user.lname}", s.user(params)));
        problem.addProperty("created_at", LocalDate.now().toString());
        out.add(s.save(new JsonObject(), records, Map.of("token", params.get("token")), problem).getAsJsonObject("response").get("data"));
        return s.result(route, out);
    }

    /**
     * A reading of one of the patient's trackers (pid, tracker_id, date, and the details' titled values), kept among the
     * tracker's logged readings with the tracker's unit; a reading being edited (ptv_id) is changed in place.
     */
    public static JsonObject logTracker(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject catalog = StandInServer.find(s.collection("tracker_catalog"), text(body, "tracker_id"));
        JsonArray values = new JsonArray();
        for (JsonElement e : body.has("details") ? body.getAsJsonArray("details") : new JsonArray()) {
            if (!text(e.getAsJsonObject(), "value").isEmpty()) values.add(fields(e.getAsJsonObject(), "title=title", "value=value"));
        }
        if (catalog == null || values.size() == 0) return StandInServer.envelope("1", "Please enter the tracker's value.");
        JsonObject log = new JsonObject();
        if (!text(body, "ptv_id").isEmpty()) log.addProperty("id", text(body, "ptv_id"));
        log.addProperty("pid", text(body, "pid"));
        log.addProperty("tracker_id", text(catalog, "id"));
        log.addProperty("datetime", text(body, "date"));
        log.addProperty("created", StandInServer.stamp("${now}", null));
        log.addProperty("unit", text(catalog, "unit"));
        log.addProperty("patient_instructions", text(body, "comments"));
        log.add("value", values);
        s.save(new JsonObject(), records, Map.of("token", params.getOrDefault("token", "")), log);
        return StandInServer.envelope("0", text(route, "msg"));
    }
}
