/*
 * Stand-in for the practice EHR server's scheduling rules (not the real server): appointments kept as one record each
 * (patient, provider and location by id, start and end time, status), answered grouped as each screen reads them (the
 * day scheduler by location or provider, the triage board by status, a patient's past or coming visits), with the
 * names, titles and colours filled from the records the ids point to. Called from data/scheduling/routes.json as
 * "op": "Scheduling.method".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import static standin.StandInServer.nextId;
import static standin.StandInServer.text;

public final class Scheduling {
    private static final DateTimeFormatter AM_PM = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Scheduling() {
    }

    /** Copies fields of `from` into `into`: each name as "field", or "to=from" under another name. */
    private static JsonObject put(JsonObject into, JsonObject from, String... names) {
        for (String n : names) {
            String[] to = n.split("=");
            into.addProperty(to[0], text(from, to[to.length - 1]));
        }
        return into;
    }

    /** The record of a collection whose field holds this value. */
    private static JsonObject by(StandInServer s, String collection, String field, String value) {
        for (JsonElement e : s.collection(collection)) {
            if (!value.isEmpty() && value.equals(text(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject titled(JsonArray list, String field, String value) {
        for (JsonElement e : list == null ? new JsonArray() : list) {
            if (e.isJsonObject() && value.equalsIgnoreCase(text(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The practices' scheduling options of this list (visit_types, visit_reasons), all of them, to name a slug. */
    private static JsonArray optionList(StandInServer s, String list) {
        JsonArray all = new JsonArray();
        for (JsonElement e : s.collection("appointment_options")) {
            if (e.getAsJsonObject().has(list)) all.addAll(e.getAsJsonObject().getAsJsonArray(list));
        }
        return all;
    }

    private static String now() {
        return LocalDateTime.now().format(SERVER);
    }

    private static String userName(JsonObject user) {
        return (text(user, "fname") + " " + text(user, "lname")).trim();
    }

    /** The comma-separated values of a param; empty when the param is missing or blank. */
    private static List<String> ids(Map<String, String> params, String name) {
        String v = params.getOrDefault(name, "");
        return v.isBlank() ? List.of() : Arrays.asList(v.split("\\s*,\\s*"));
    }

    /** The patient as the appointment models read one: a Patient object (id is the pid). */
    static JsonObject patient(StandInServer s, String pid) {
        JsonObject p = by(s, "patients", "pid", pid);
        JsonObject out = new JsonObject();
        if (p == null) return out;
        put(out, p, "id=pid", "pid", "fname", "lname", "dob", "DOB", "age", "mrn", "sex", "Gender", "gender=Gender");
        out.addProperty("full_name", (text(p, "fname") + " " + text(p, "lname")).trim());
        return out;
    }

    /**
     * An appointment as the app's models read it: the stored fields, and the patient, provider, location, visit type,
     * reason, status colours and linked encounter filled from the records their ids point to.
     */
    static JsonObject view(StandInServer s, JsonObject a) {
        JsonObject v = a.deepCopy();
        String start = text(a, "start_time"), end = text(a, "end_time");
        v.addProperty("date", start.length() >= 10 ? start.substring(0, 10) : start);
        v.addProperty("startTime_ampm", start.length() >= 16 ? LocalTime.parse(start.substring(11)).format(AM_PM) : "");
        v.addProperty("endTime_ampm", end.length() >= 16 ? LocalTime.parse(end.substring(11)).format(AM_PM) : "");
        v.addProperty("startdate", v.get("date").getAsString());
        if (!text(a, "duration").isEmpty()) v.addProperty("duration_formated", text(a, "duration") + " Mins");
        String in = text(a, "arrived_time").isEmpty() ? text(a, "checked_in_time") : text(a, "arrived_time"), out = text(a, "checked_out_time");
        if (!in.isEmpty() && !out.isEmpty()) v.addProperty("total_time", java.time.Duration.between(LocalDateTime.parse(in, SERVER), LocalDateTime.parse(out, SERVER)).getSeconds());
        JsonObject p = patient(s, text(a, "pid"));
        put(v, p, "patient_pid=pid", "patient_id=pid", "full_name", "fname", "lname", "age", "patient_dob=dob", "patient_sex=gender");
        JsonArray patients = new JsonArray();
        patients.add(p);
        v.add("patients", patients);
        JsonObject pr = StandInServer.find(s.collection("providers"), text(a, "provider_id"));
        JsonArray providers = new JsonArray();
        if (pr != null) {
            providers.add(put(new JsonObject(), pr, "id", "name=full_name", "fname", "lname", "specialty"));
            v.addProperty("provider_name", text(pr, "full_name"));
        }
        v.add("providers", providers);
        v.addProperty("location_name", text(StandInServer.find(s.collection("locations"), text(a, "location_id")), "name"));
        JsonObject type = titled(optionList(s, "visit_types"), "slug", text(a, "encounter_type"));
        v.addProperty("visit_type", text(a, "encounter_type"));
        v.addProperty("encounter_type_title", text(type, "type"));
        v.addProperty("visit_type_title", text(type, "type"));
        v.addProperty("encounter_type_color", type == null ? "#EEEEEE" : text(type, "color"));
        v.addProperty("encounter_type_text_color", "#424242");
        JsonObject reason = titled(optionList(s, "visit_reasons"), "slug", text(a, "reason"));
        v.addProperty("reason_title", reason == null ? text(a, "reason") : text(reason, "title"));
        JsonObject status = titled(s.collection("appointment_statuses"), "title", text(a, "status"));
        v.addProperty("appointment_status_color", status == null ? "#EEEEEE" : text(status, "color"));
        v.addProperty("appointment_status_text_color", status == null ? "#424242" : text(status, "text_color"));
        JsonObject enc = by(s, "encounters", "appointment_id", text(a, "id"));
        if (enc != null) {
            v.addProperty("encounter_id", text(enc, "id"));
            v.addProperty("encounter_status", text(enc, "status"));
            v.addProperty("encounter_dos", text(enc, "date"));
            v.add("encounter_data", put(new JsonObject(), enc, "id", "encounter", "status", "date", "encounter_type"));
        }
        return v;
    }

    /** The appointments from `from` to `to` (yyyy-MM-dd, inclusive), of the listed locations and providers when given. */
    private static List<JsonObject> between(StandInServer s, String from, String to, List<String> locations, List<String> providers) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.collection("appointments")) {
            JsonObject a = e.getAsJsonObject();
            String day = text(a, "start_time").length() >= 10 ? text(a, "start_time").substring(0, 10) : "";
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)
                    && (locations.isEmpty() || locations.contains(text(a, "location_id")))
                    && (providers.isEmpty() || providers.contains(text(a, "provider_id")))) out.add(a);
        }
        out.sort((x, y) -> text(x, "start_time").compareTo(text(y, "start_time")));
        return out;
    }

    /**
     * The day scheduler: the appointments in start_time..end_time, grouped by location, day and provider (route "by":
     * "location") or by provider, day and location, filtered by location_ids or provider_ids.
     */
    public static JsonObject schedule(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean byLocation = StandInServer.str(route, "by", "location").equals("location");
        Map<String, Map<String, Map<String, JsonArray>>> groups = new TreeMap<>();
        for (JsonObject a : between(s, params.getOrDefault("start_time", ""), params.getOrDefault("end_time", ""),
                ids(params, "location_ids"), ids(params, "provider_ids"))) {
            String outer = text(a, byLocation ? "location_id" : "provider_id"), inner = text(a, byLocation ? "provider_id" : "location_id");
            groups.computeIfAbsent(outer, k -> new TreeMap<>()).computeIfAbsent(text(a, "start_time").substring(0, 10), k -> new TreeMap<>())
                    .computeIfAbsent(inner, k -> new JsonArray()).add(view(s, a));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<String, Map<String, JsonArray>>> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("id", g.getKey());
            if (byLocation) {
                group.addProperty("location_id", g.getKey());
                group.addProperty("location_name", text(StandInServer.find(s.collection("locations"), g.getKey()), "name"));
            } else {
                group.addProperty("name", text(StandInServer.find(s.collection("providers"), g.getKey()), "full_name"));
                group.addProperty("provider_role", "Provider");
                group.addProperty("role_color", "#3F51B5");
            }
            JsonArray days = new JsonArray();
            for (Map.Entry<String, Map<String, JsonArray>> d : g.getValue().entrySet()) {
                JsonObject day = new JsonObject();
                day.addProperty("date", d.getKey());
                JsonArray rows = new JsonArray();
                int count = 0;
                for (Map.Entry<String, JsonArray> i : d.getValue().entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", i.getKey());
                    row.addProperty("name", byLocation ? text(StandInServer.find(s.collection("providers"), i.getKey()), "full_name")
                            : text(StandInServer.find(s.collection("locations"), i.getKey()), "name"));
                    row.addProperty("count", i.getValue().size());
                    row.addProperty("provider_role", "Provider");
                    row.addProperty("role_color", "#3F51B5");
                    row.add("appoinment_data", i.getValue());
                    rows.add(row);
                    count += i.getValue().size();
                }
                day.addProperty("date_count", count);
                day.add(byLocation ? "provider" : "location", rows);
                days.add(day);
            }
            group.add("data", days);
            out.add(group);
        }
        return s.result(route, out);
    }

    /**
     * One appointment's detail for the scheduler's "View Previous Note": the appointment, the patient's encounters
     * (newest first, each with a preview of its note), the last encounter and the next visit after this one.
     */
    public static JsonObject detail(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", "");
        JsonObject a = StandInServer.find(records, params.getOrDefault("appointment_id", ""));
        JsonObject data = a == null ? new JsonObject() : view(s, a);
        if (a != null && !pid.equals(text(a, "pid"))) return StandInServer.envelope("1", "The appointment is not this patient's.");
        List<JsonObject> encounters = new ArrayList<>();
        for (JsonElement e : s.collection("encounters")) {
            if (pid.equals(text(e.getAsJsonObject(), "pid"))) encounters.add(e.getAsJsonObject());
        }
        encounters.sort((x, y) -> text(y, "date").compareTo(text(x, "date")));
        JsonArray last = new JsonArray();
        for (JsonObject e : encounters) {
            JsonObject one = put(new JsonObject(), e, "id", "encounter=id", "status", "date", "reason=visit_reason_title", "type=encounter_type_title");
            one.addProperty("preview", "<h3>" + text(e, "encounter_type_title") + ", " + text(e, "date") + "</h3><p>Reason: "
                    + text(e, "visit_reason_title") + "</p><p>Provider: " + text(e, "provider_name") + "</p><p>Status: " + text(e, "status") + "</p>");
            last.add(one);
        }
        data.add("last_encounters", last);
        JsonObject lastNext = new JsonObject();
        if (!encounters.isEmpty()) {
            JsonObject e = encounters.get(0), enc = put(new JsonObject(), e, "provider_name", "encounter_date=date", "encounter_status=status");
            enc.addProperty("status_initial", "[" + text(e, "status").substring(0, 1).toUpperCase(Locale.ROOT) + "]");
            enc.addProperty("encounter_reason", text(e, "visit_reason_title"));
            lastNext.add("last_encounter", enc);
        }
        String after = a == null ? now() : text(a, "start_time");
        for (JsonObject n : between(s, "", "", List.of(), List.of())) {
            if (pid.equals(text(n, "pid")) && text(n, "start_time").compareTo(after) > 0 && !text(n, "status").equals("Cancelled")) {
                JsonObject next = put(new JsonObject(), n, "next_visit=start_time", "appontment_next_id=id", "next_visit_provider=provider_id");
                next.addProperty("provider_name", text(StandInServer.find(s.collection("providers"), text(n, "provider_id")), "full_name"));
                next.addProperty("next_location", text(StandInServer.find(s.collection("locations"), text(n, "location_id")), "name"));
                lastNext.add("next_visit", next);
                break;
            }
        }
        data.add("last_next_appointment", lastNext);
        return s.result(route, data);
    }

    /** A patient's appointments, the past ones (past_only=1, newest first) or those from today on, a page at a time. */
    public static JsonObject patientAppointments(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean past = "1".equals(params.get("past_only"));
        String today = LocalDate.now() + " 00:00:00";
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : between(s, "", "", List.of(), List.of())) {
            if (text(a, "pid").equals(params.getOrDefault("pid", "")) && (text(a, "start_time").compareTo(today) < 0) == past) mine.add(a);
        }
        if (past) java.util.Collections.reverse(mine);
        int limit = 10, page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(mine.size(), page * limit); i++) rows.add(view(s, mine.get(i)));
        JsonObject data = new JsonObject(), meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("page_limit", limit);
        meta.addProperty("total_count", mine.size());
        data.add("meta", meta);
        data.add("appointments", rows);
        return s.result(route, data);
    }

    /**
     * The triage board of one day (start_time): a tab per status holding that day's appointments, of the providers
     * (user_id), locations and visit types (encounter_type) asked for; meta repeats the filters.
     */
    public static JsonObject triage(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String day = params.getOrDefault("start_time", "");
        List<String> types = ids(params, "encounter_type");
        JsonArray statuses = new JsonArray(), titles = new JsonArray();
        List<JsonObject> all = between(s, day, day, ids(params, "location_id"), ids(params, "user_id"));
        for (JsonElement e : s.collection("appointment_statuses")) {
            JsonObject st = e.getAsJsonObject(), tab = new JsonObject();
            JsonArray rows = new JsonArray();
            for (JsonObject a : all) {
                if (text(a, "status").equalsIgnoreCase(text(st, "title")) && (types.isEmpty() || types.contains(text(a, "encounter_type")))) {
                    rows.add(view(s, a));
                }
            }
            tab.addProperty("title", text(st, "title"));
            tab.addProperty("color", text(st, "color"));
            tab.addProperty("count", rows.size());
            tab.add("data", rows);
            statuses.add(tab);
            titles.add(text(st, "title"));
        }
        JsonObject data = new JsonObject(), meta = new JsonObject();
        data.add("statuses", statuses);
        data.add("triage_statuses", titles);
        data.addProperty("labels_enabled", false);
        data.addProperty("rooms_enabled", false);
        for (String[] f : new String[][]{{"encounter_type", "encounter_type"}, {"location_id", "location_id"}, {"start_time", "start_time"},
                {"user_id", "user_id"}, {"exam_room", "exam_room"}}) meta.addProperty(f[0], params.getOrDefault(f[1], ""));
        JsonObject answer = s.result(route, data);
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * Moves an appointment on the triage board: exam_room names the stage it moves to (a status, else a room), with the
     * time, label, visit type and cancel reason posted; each move is kept in its history with who made it, when, and the
     * appointment's room.
     */
    public static JsonObject triageMove(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject a = StandInServer.find(records, text(body, "appointment_id"));
        if (a == null) return StandInServer.envelope("1", "Appointment not found.");
        String to = text(body, "exam_room");
        JsonObject status = titled(s.collection("appointment_statuses"), "title", to);
        if (status != null) a.addProperty("status", text(status, "title"));
        else if (!to.isEmpty()) a.addProperty("exam_room", to);
        String time = text(body, "status_time").isEmpty() ? now() : text(body, "status_time") + (text(body, "status_time").length() == 16 ? ":00" : "");
        if (status != null) a.addProperty(text(status, "title").toLowerCase(Locale.ROOT).replace(' ', '_') + "_time", time);
        for (String f : new String[]{"triage_label", "encounter_type", "cancelled_reason", "cancelled_reason_text"}) {
            if (!text(body, f).isEmpty()) a.addProperty(f, text(body, f));
        }
        JsonObject entry = body.deepCopy();
        if (!entry.has("comment")) entry.addProperty("comment", "");
        entry.addProperty("id", String.valueOf(s.collection("triage_history").size() + 1));
        entry.addProperty("status", text(a, "status"));
        entry.addProperty("exam_room", text(a, "exam_room"));
        entry.addProperty("status_time", time);
        entry.addProperty("created", now());
        entry.addProperty("created_by_name", userName(s.user(params)));
        JsonObject type = titled(optionList(s, "visit_types"), "slug", text(a, "encounter_type"));
        entry.addProperty("encounter_type_title", text(type, "type"));
        s.collection("triage_history").add(entry);
        return StandInServer.envelope("0", "Status updated to " + (status != null ? text(status, "title") : to) + ".");
    }

    /**
     * The appointments search (undocumented appointments): the appointments of the patients (pid), providers (user_id),
     * locations, statuses (appointment_status), visit types (encounter_type) and dates (start_date..end_date) asked for,
     * whose linked encounter has the status asked for (encounter_status; not_created: none yet) and date
     * (encounter_from..encounter_to), and whose bill has the status asked for (esuper_bill_status; all: any); each with
     * its encounter, provider, patient, location, visit type, bill and status as its row reads them, 20 a page.
     */
    public static JsonObject globalAppointments(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<String> pids = ids(params, "pid"), statuses = ids(params, "appointment_status"), types = ids(params, "encounter_type");
        List<String> encStatus = ids(params, "encounter_status"), billStatus = ids(params, "esuper_bill_status");
        String encFrom = params.getOrDefault("encounter_from", ""), encTo = params.getOrDefault("encounter_to", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : between(s, params.getOrDefault("start_date", ""), params.getOrDefault("end_date", ""), ids(params, "location_id"), ids(params, "user_id"))) {
            JsonObject enc = by(s, "encounters", "appointment_id", text(a, "id"));
            JsonObject bill = enc == null ? null : by(s, "charge_sheets", "encounter_id", text(enc, "id"));
            String encDay = enc == null || text(enc, "date").length() < 10 ? "" : text(enc, "date").substring(0, 10);
            if ((pids.isEmpty() || pids.contains(text(a, "pid"))) && (types.isEmpty() || types.contains(text(a, "encounter_type")))
                    && (statuses.isEmpty() || statuses.stream().anyMatch(text(a, "status")::equalsIgnoreCase))
                    && (encStatus.isEmpty() || encStatus.contains("all") || encStatus.contains(enc == null ? "not_created" : text(enc, "status")))
                    && (billStatus.isEmpty() || billStatus.contains("all") || billStatus.contains(bill == null ? "not_created" : text(bill, "status")))
                    && (encFrom.isEmpty() || encDay.compareTo(encFrom) >= 0) && (encTo.isEmpty() || (!encDay.isEmpty() && encDay.compareTo(encTo) <= 0))) found.add(a);
        }
        JsonObject answer = paged(s, route, found, params, a -> {
            JsonObject row = new JsonObject(), v = view(s, a), enc = by(s, "encounters", "appointment_id", text(a, "id"));
            if (text(v, "title").isEmpty()) v.addProperty("title", text(v, "reason_title"));
            row.add("Appointment", v);
            JsonObject e = enc == null ? new JsonObject() : enc.deepCopy();
            if (enc != null && text(e, "created").isEmpty()) e.addProperty("created", text(enc, "date"));
            row.add("FormEncounter", e);
            row.add("Provider", put(new JsonObject(), StandInServer.find(s.collection("providers"), text(a, "provider_id")), "id", "full_name", "fname", "lname"));
            row.add("Patient", patient(s, text(a, "pid")));
            row.add("Location", put(new JsonObject(), StandInServer.find(s.collection("locations"), text(a, "location_id")), "id", "name"));
            JsonObject type = new JsonObject();
            put(type, v, "slug=visit_type", "type=visit_type_title", "color=encounter_type_color");
            row.add("VisitType", type);
            JsonObject bill = enc == null ? null : by(s, "charge_sheets", "encounter_id", text(enc, "id")), charge = new JsonObject();
            charge.addProperty("status", text(bill, "status"));
            row.add("Charge", charge);
            JsonObject status = new JsonObject();
            put(status, v, "title=status", "color=appointment_status_color");
            row.add("AppointmentStatus", status);
            return row;
        });
        JsonObject meta = answer.getAsJsonObject("response").getAsJsonObject("meta");
        meta.addProperty("count", found.size());
        meta.addProperty("current", answer.getAsJsonObject("response").getAsJsonArray("data").size());
        meta.addProperty("pageCount", Math.max(1, (found.size() + 19) / 20));
        return answer;
    }

    /**
     * Prints the scheduler: the appointments from date up to end_date (the day after the last one printed: the app sends
     * the next day for one day, and no date before the user picks a day) of the providers and location asked for, one
     * line each, as a one-page PDF kept among the attachments under a new file uuid, which the answer names.
     */
    public static JsonObject print(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String end = params.getOrDefault("end_date", ""), from = params.getOrDefault("date", "");
        String to = end.isEmpty() ? from : LocalDate.parse(end).minusDays(1).toString();
        if (from.isEmpty()) from = to;
        List<String> lines = new ArrayList<>(List.of("Schedule " + from + (to.equals(from) ? "" : " to " + to)));
        for (JsonObject a : between(s, from, to, ids(params, "location_id"), ids(params, "providers"))) {
            JsonObject v = view(s, a);
            lines.add(text(v, "start_time") + "  " + text(v, "full_name") + "  " + text(v, "provider_name") + "  " + text(v, "location_name") + "  " + text(v, "status"));
        }
        JsonObject printed = new JsonObject(), file = new JsonObject();
        printed.addProperty("file_name", "schedule_" + from + ".pdf");
        Messaging.keepPdf(s, file, text(printed, "file_name"), lines.toArray(new String[0]));
        printed.addProperty("file_uuid", text(file, "uuid"));
        printed.addProperty("report_date", from);
        return s.result(route, printed);
    }

    /**
     * A provider's slots on one day (start_date) at a location, from their calendar at that location (hours, slot
     * length, bookings a slot takes), each with the appointments already booked in it.
     */
    public static JsonObject daySlots(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String day = params.getOrDefault("start_date", ""), provider = params.getOrDefault("provider", "");
        JsonArray slots = new JsonArray();
        for (JsonElement e : s.collection("provider_calendars")) {
            JsonObject cal = e.getAsJsonObject();
            if (!text(cal, "provider_id").equals(provider) || !text(cal, "location_id").equals(params.getOrDefault("location_id", ""))) continue;
            int length = Integer.parseInt(text(cal, "slot_time"));
            for (LocalTime t = LocalTime.parse(text(cal, "start")); t.isBefore(LocalTime.parse(text(cal, "end"))); t = t.plusMinutes(length)) {
                JsonObject slot = put(new JsonObject(), cal, "slot_time", "book_per_slot", "calender_id=id", "calender_type_id=calendar_type_id");
                slot.addProperty("start_time", t.toString());
                slot.addProperty("end_time", t.plusMinutes(length).toString());
                slot.addProperty("datetime", day + " " + t + ":00");
                slot.addProperty("block", false);
                JsonArray booked = new JsonArray();
                for (JsonObject a : between(s, day, day, List.of(), List.of(provider))) {
                    if (text(a, "start_time").equals(day + " " + t + ":00") && !text(a, "status").equals("Cancelled")) booked.add(view(s, a));
                }
                slot.add("appointments", booked);
                slots.add(slot);
            }
        }
        JsonObject data = new JsonObject();
        data.add("slots", slots);
        return s.result(route, data);
    }

    /** One appointment (event_id), as the appointment detail reads it. */
    public static JsonObject appointment(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject a = StandInServer.find(records, params.getOrDefault("event_id", ""));
        return a == null ? StandInServer.envelope("1", "Appointment not found.") : s.result(route, view(s, a));
    }

    /**
     * Books or changes one appointment from the appointment form: the posted provider (user_id), patient, location,
     * start time, duration, visit type, status and comments; answers the appointment as kept.
     */
    public static JsonObject saveAppointment(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject a = StandInServer.find(records, text(body, "id"));
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", String.valueOf(nextId(records)));
            a.addProperty("status", "Scheduled");
            a.addProperty("created", now());
            records.add(a);
        }
        for (String[] f : new String[][]{{"user_id", "provider_id"}, {"pid", "pid"}, {"location_id", "location_id"}, {"duration", "duration"},
                {"encounter_type", "encounter_type"}, {"status", "status"}, {"comments", "comments"}, {"title", "title"},
                {"cancelled_reason", "cancelled_reason"}, {"cancelled_reason_text", "cancelled_reason_text"}, {"appointment_type_id", "appointment_type_id"}}) {
            if (!text(body, f[0]).isEmpty()) a.addProperty(f[1], text(body, f[0]));
        }
        if (!text(body, "start_time").isEmpty()) at(a, text(body, "start_time"));
        JsonObject answer = s.result(route, view(s, a));
        answer.getAsJsonObject("response").addProperty("msg", StandInServer.str(route, "msg", "Appointment saved successfully."));
        return answer;
    }

    /** Whether the provider (user_id) or patient (pid) already has an appointment at start_time. */
    public static JsonObject slotTaken(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String start = text(body, "start_time"), who = text(body, "user_id").isEmpty() ? "pid" : "provider_id";
        String id = text(body, who.equals("pid") ? "pid" : "user_id");
        JsonObject data = new JsonObject();
        data.addProperty("has_appointment", false);
        for (JsonElement e : records) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "start_time").startsWith(start) && id.equals(text(a, who)) && !text(a, "status").equals("Cancelled")) {
                data.addProperty("has_appointment", true);
                data.addProperty("message", (who.equals("pid") ? "The patient" : text(StandInServer.find(s.collection("providers"), id), "full_name"))
                        + " already has an appointment at " + start + ".");
            }
        }
        return s.result(route, data);
    }

    /** A patient's appointments from start_time to end_time, one group per day, for the booking calendar. */
    public static JsonObject patientCalendar(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, JsonArray> days = new TreeMap<>();
        for (JsonObject a : between(s, params.getOrDefault("start_time", ""), params.getOrDefault("end_time", ""), List.of(), List.of())) {
            if (text(a, "pid").equals(params.getOrDefault("pid", ""))) days.computeIfAbsent(text(a, "start_time").substring(0, 10), k -> new JsonArray()).add(view(s, a));
        }
        return s.result(route, grouped(days, "date", "data"));
    }

    /** The groups as a list, each an object with its key under `name` and its records under `rows`. */
    private static JsonArray grouped(Map<String, JsonArray> groups, String name, String rows) {
        JsonArray out = new JsonArray();
        groups.forEach((key, list) -> {
            JsonObject g = new JsonObject();
            g.addProperty(name, key);
            g.add(rows, list);
            out.add(g);
        });
        return out;
    }

    /**
     * Books or changes a patient's appointments: each posted appointment (date, time, duration, provider, visit type,
     * status, comments) is kept under the posted pid and location; one with an id changes that record, or leaves the
     * day and the lists when posted with is_deleted 1. A provider already booked at that time is reported as a conflict.
     */
    public static JsonObject book(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        StringBuilder conflicts = new StringBuilder();
        JsonArray list = body.has("appointments") ? body.getAsJsonArray("appointments") : new JsonArray();
        for (JsonElement e : list) {
            JsonObject in = e.getAsJsonObject();
            JsonObject a = StandInServer.find(records, text(in, "id"));
            if (text(in, "is_deleted").equals("1")) {
                if (a != null) records.remove(a);
                continue;
            }
            if (a == null) {
                a = new JsonObject();
                a.addProperty("id", String.valueOf(nextId(records)));
                a.addProperty("pid", text(body, "pid"));
                a.addProperty("location_id", text(in, "location_id").isEmpty() ? text(body, "location_id") : text(in, "location_id"));
                a.addProperty("status", "Scheduled");
                a.addProperty("created", now());
                a.addProperty("created_by", text(s.user(params), "id"));
                records.add(a);
            }
            String time = text(in, "time").isEmpty() ? text(in, "start_time").replaceFirst("^\\S+ ", "") : text(in, "time");
            String date = text(in, "date").isEmpty() ? text(a, "start_time").substring(0, 10) : text(in, "date");
            String minutes = text(in, "duration").replaceAll("\\D", "").isEmpty() ? text(a, "duration") : text(in, "duration").replaceAll("\\D", "");
            a.addProperty("duration", minutes.isEmpty() ? "15" : minutes);
            if (!time.isEmpty()) at(a, date + " " + time);
            for (String[] f : new String[][]{{"provider_id", "provider_id"}, {"visit_type", "encounter_type"}, {"status", "status"},
                    {"comments", "comments"}, {"visit_reason", "reason"}, {"provider_role", "provider_role"}}) {
                if (!text(in, f[0]).isEmpty()) a.addProperty(f[1], text(in, f[0]));
            }
            for (JsonElement o : records) {
                JsonObject other = o.getAsJsonObject();
                if (other != a && text(other, "start_time").equals(text(a, "start_time")) && text(other, "provider_id").equals(text(a, "provider_id"))
                        && !text(other, "status").equals("Cancelled")) {
                    conflicts.append(text(view(s, a), "provider_name")).append(" also sees ").append(text(patient(s, text(other, "pid")), "full_name"))
                            .append(" at ").append(text(a, "start_time")).append(".<br>");
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("conflicts", conflicts.toString());
        JsonObject answer = s.result(route, data);
        answer.getAsJsonObject("response").addProperty("msg", "Appointment saved successfully.");
        return answer;
    }

    /** Sets the appointment's start (a date and a time as the app writes them) and its end after its duration. */
    private static void at(JsonObject a, String dateTime) {
        String[] parts = dateTime.trim().split(" ", 2);
        String time = parts.length > 1 ? parts[1].trim().toUpperCase(Locale.US) : "00:00";
        LocalTime t = time.endsWith("M") ? LocalTime.parse(time.replaceAll("^(\\d):", "0$1:"), DateTimeFormatter.ofPattern("hh:mm a", Locale.US))
                : LocalTime.parse(time.length() == 5 ? time + ":00" : time);
        LocalDateTime start = LocalDate.parse(parts[0]).atTime(t);
        a.addProperty("start_time", start.format(SERVER));
        a.addProperty("end_time", start.plusMinutes(Long.parseLong(text(a, "duration").isEmpty() ? "15" : text(a, "duration"))).format(SERVER));
    }

    /** One page (20 a page, page param) of the records, each shaped for the app, with the paging meta beside the data. */
    private static JsonObject paged(StandInServer s, JsonObject route, List<JsonObject> all, Map<String, String> params,
                                    java.util.function.Function<JsonObject, JsonObject> shape) {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1"))), limit = 20;
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) rows.add(shape.apply(all.get(i)));
        JsonObject answer = s.result(route, rows), meta = new JsonObject();
        meta.addProperty("total", all.size());
        meta.addProperty("limit", limit);
        meta.addProperty("page", String.valueOf(page));
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * Changes appointments: the ids in appointment_ids (or event_id, or appointment_id) get the posted date and time
     * (reschedule; a date alone keeps the time of day), provider, location, status (action or status) with its cancel reason, or provider visit notes.
     */
    public static JsonObject change(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject in = body.size() > 0 ? body : new JsonObject();
        if (in.size() == 0) params.forEach(in::addProperty);
        String list = !text(in, "appointment_ids").isEmpty() ? text(in, "appointment_ids") : !text(in, "event_id").isEmpty() ? text(in, "event_id") : text(in, "appointment_id");
        int changed = 0;
        for (String id : list.replaceAll("[\\[\\]\"]", "").split("\\s*,\\s*")) {
            JsonObject a = StandInServer.find(records, id);
            if (a == null) continue;
            changed++;
            if (!text(in, "datetime").isEmpty()) at(a, text(in, "datetime") + (text(in, "datetime").trim().contains(" ") ? "" : text(a, "start_time").substring(10)));
            for (String f : new String[]{"provider_id", "location_id", "provider_visit_notes", "cancelled_reason", "cancelled_reason_text"}) {
                if (!text(in, f).isEmpty()) a.addProperty(f, text(in, f));
            }
            String status = !text(in, "action").isEmpty() ? text(in, "action") : text(in, "status");
            JsonObject known = titled(s.collection("appointment_statuses"), "title", status);
            if (known != null) a.addProperty("status", text(known, "title"));
            if (StandInServer.str(route, "status", "").length() > 0) a.addProperty("status", route.get("status").getAsString());
            if (!text(in, "reason").isEmpty() && known != null && text(known, "title").equals("Cancelled")) a.addProperty("cancelled_reason", text(in, "reason"));
        }
        if (changed == 0) return StandInServer.envelope("1", "Appointment not found.");
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Appointment updated successfully."));
    }

    /**
     * The vaccine clinic's visits (encounter_type) at one location on one day, for consent check-in: each as its
     * appointment, patient, provider and the consent answers kept for it.
     */
    public static JsonObject vaccineClinic(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String day = params.getOrDefault("date", "");
        JsonArray rows = new JsonArray();
        for (JsonObject a : between(s, day, day, ids(params, "location_id"), List.of())) {
            if (!text(a, "encounter_type").equals(params.getOrDefault("encounter_type", "")) || text(a, "status").equals("Cancelled")) continue;
            JsonObject row = new JsonObject();
            row.add("Appointment", view(s, a));
            row.add("Patient", put(new JsonObject(), patient(s, text(a, "pid")), "pid", "first_name=fname", "last_name=lname", "dob", "gender"));
            row.add("Provider", put(new JsonObject(), StandInServer.find(s.collection("providers"), text(a, "provider_id")),
                    "id", "first_name=fname", "last_name=lname", "prefix=title"));
            JsonObject consent = by(s, "vaccine_consents", "appointment_id", text(a, "id"));
            if (consent != null) row.add("Consents", consent.deepCopy());
            rows.add(row);
        }
        JsonObject answer = s.result(route, rows), meta = new JsonObject();
        meta.addProperty("page", 1);
        meta.addProperty("limit", 50);
        meta.addProperty("total", rows.size());
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * The signed-in user's notifications, newest first: all, unread or read (status), of one patient when pid is given,
     * leaving out those snoozed until later; each with its sender's and patient's names, a page of 20 at a time.
     */
    public static JsonObject notifications(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(s.user(params), "id"), status = params.getOrDefault("status", "all"), pid = params.getOrDefault("pid", "");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : records) {
            JsonObject n = e.getAsJsonObject();
            if (me.equals(text(n, "user_id")) && (pid.isEmpty() || pid.equals(text(n, "pid"))) && text(n, "snoozed_until").compareTo(now()) <= 0
                    && (status.equals("all") || text(n, "unread").equals(status.equals("unread") ? "1" : "0"))) mine.add(n);
        }
        mine.sort((x, y) -> text(y, "created").compareTo(text(x, "created")));
        return paged(s, route, mine, params, n -> {
            JsonObject alert = n.deepCopy(), row = new JsonObject(), p = patient(s, text(alert, "pid"));
            JsonObject sender = StandInServer.find(s.collection("providers"), text(alert, "sender_id"));
            alert.addProperty("sender_name", text(sender, "full_name"));
            alert.add("User", put(new JsonObject(), sender, "fname", "lname"));
            alert.addProperty("patient_name", text(p, "full_name"));
            alert.addProperty("full_name", text(p, "full_name"));
            row.add("Alert", alert);
            if (p.size() > 0) row.add("Patient", p);
            return row;
        });
    }

    /**
     * Marks the signed-in user's notifications: alert_id read ("0") or unread ("1") as status says, entity_id snoozed
     * until date_time, or, with neither, all of them read.
     */
    public static JsonObject markNotifications(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(s.user(params), "id"), one = params.getOrDefault("alert_id", params.getOrDefault("entity_id", ""));
        for (JsonElement e : records) {
            JsonObject n = e.getAsJsonObject();
            if (!me.equals(text(n, "user_id")) || (!one.isEmpty() && !one.equals(text(n, "id")))) continue;
            if (params.containsKey("date_time")) n.addProperty("snoozed_until", params.get("date_time").length() == 16 ? params.get("date_time") + ":00" : params.get("date_time"));
            else n.addProperty("unread", params.getOrDefault("status", "0"));
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Notification updated."));
    }

    /** An invite sent to the signed-in user's email (id), and whether it is still open. */
    public static JsonObject invite(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject invite = StandInServer.find(records, params.getOrDefault("id", ""));
        if (invite == null || !text(invite, "email").equalsIgnoreCase(text(s.user(params), "email"))) return StandInServer.envelope("1", "Invitation not found.");
        JsonObject data = put(new JsonObject(), invite, "id");
        data.addProperty("invite_active", "1".equals(text(invite, "invite_active")));
        return s.result(route, data);
    }

    /** A task as the task screens read it: its assignees, patients, titles and authors filled from their ids and slugs. */
    private static JsonObject task(StandInServer s, JsonObject t) {
        JsonObject v = t.deepCopy(), settings = s.collection("task_settings").size() > 0 ? s.collection("task_settings").get(0).getAsJsonObject() : new JsonObject();
        JsonArray assigned = providers(s, text(t, "user_id")), patients = new JsonArray();
        for (String pid : text(t, "pid").isEmpty() ? new String[0] : text(t, "pid").split("\\s*,\\s*")) patients.add(patient(s, pid));
        v.add("assigned_to", assigned);
        v.add("patients", patients);
        for (String f : new String[]{"priority", "status", "type"}) {
            v.addProperty(f + "_title", text(titled(settings.getAsJsonArray(f), "slug", text(t, f)), "title"));
        }
        v.addProperty("created_by_name", text(StandInServer.find(s.collection("providers"), text(t, "created_by")), "full_name"));
        v.addProperty("updated_by_name", text(StandInServer.find(s.collection("providers"), text(t, "updated_by")), "full_name"));
        return v;
    }

    /** The providers of these ids (a comma list), as the task screens read a user. */
    private static JsonArray providers(StandInServer s, String ids) {
        JsonArray out = new JsonArray();
        for (String id : ids(Map.of("ids", ids), "ids")) {
            JsonObject pr = StandInServer.find(s.collection("providers"), id);
            if (pr != null) out.add(put(new JsonObject(), pr, "id", "name=full_name", "fname", "lname", "full_name"));
        }
        return out;
    }

    /** The members of a task group: the providers its user_id names. */
    public static JsonObject groupMembers(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return s.result(route, providers(s, params.getOrDefault("user_id", "")));
    }

    /** The practice's task groups, each with its members. */
    public static JsonObject taskGroups(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject withMembers = com.google.gson.JsonParser.parseString("{\"embed\": {\"user_array\": \"Scheduling.groupMembers\"}}").getAsJsonObject();
        return s.result(route, s.matching(withMembers, s.collection("task_groups"), Map.of()));
    }

    /** The task list, of the title, type, priority, status, patients, author and location asked for ("all": any). */
    public static JsonObject tasks(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : records) {
            JsonObject t = e.getAsJsonObject();
            boolean match = text(t, "title").toLowerCase(Locale.ROOT).contains(params.getOrDefault("title", "").toLowerCase(Locale.ROOT));
            for (String[] f : new String[][]{{"task_type", "type"}, {"priority", "priority"}, {"status", "status"}, {"created_by", "created_by"},
                    {"location_id", "location_id"}}) match &= ids(params, f[0]).isEmpty() || ids(params, f[0]).contains("all") || ids(params, f[0]).contains(text(t, f[1]));
            match &= ids(params, "patients").isEmpty() || List.of(text(t, "pid").split("\\s*,\\s*")).stream().anyMatch(ids(params, "patients")::contains);
            if (match) rows.add(task(s, t));
        }
        return s.result(route, rows);
    }

    /**
     * Saves a task (a new one, or the one of the posted id) with who changed it and when, its start and due days as the
     * server keeps dates (yyyy-MM-dd HH:mm:ss), and keeps each version as its history.
     */
    public static JsonObject saveTask(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(s.user(params), "id");
        JsonObject t = StandInServer.find(records, text(body, "id"));
        if (t == null) {
            t = new JsonObject();
            t.addProperty("id", String.valueOf(nextId(records)));
            t.addProperty("created_by", me);
            t.addProperty("created", now());
            records.add(t);
        }
        for (Map.Entry<String, JsonElement> f : body.entrySet()) if (!f.getKey().equals("id")) t.add(f.getKey(), f.getValue());
        for (String f : new String[]{"start_on", "due_time"}) if (text(t, f).length() == 10) t.addProperty(f, text(t, f) + " 00:00:00");
        t.addProperty("updated_by", me);
        t.addProperty("updated", now());
        JsonObject version = t.deepCopy();
        version.addProperty("task_id", text(t, "id"));
        version.addProperty("id", String.valueOf(s.collection("task_transactions").size() + 1));
        version.addProperty("created", now());
        s.collection("task_transactions").add(version);
        for (StandInServer.SaveListener l : StandInServer.SAVED) l.saved(s, "tasks", t);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Task saved successfully."));
    }

    /** Gives each task of the posted ids (a comma list) the posted status, as saving it with that status does. */
    public static JsonObject bulkTasks(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (String id : ids(Map.of("ids", text(body, "id")), "ids")) {
            if (StandInServer.find(records, id) == null) continue;
            JsonObject change = new JsonObject();
            change.addProperty("id", id);
            change.addProperty("status", text(body, "status"));
            saveTask(s, route, records, params, change);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Tasks updated successfully."));
    }

    /** One task (user_id names it) and each of its saved versions, newest first. */
    public static JsonObject taskHistory(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject t = StandInServer.find(records, params.getOrDefault("user_id", ""));
        if (t == null) return StandInServer.envelope("1", "Task not found.");
        JsonArray versions = new JsonArray();
        for (JsonElement e : s.collection("task_transactions")) {
            if (text(t, "id").equals(text(e.getAsJsonObject(), "task_id"))) versions.add(task(s, e.getAsJsonObject()));
        }
        JsonArray newest = new JsonArray();
        for (int i = versions.size() - 1; i >= 0; i--) newest.add(versions.get(i));
        JsonObject data = new JsonObject();
        data.add("Task", task(s, t));
        data.add("TaskTransaction", newest);
        return s.result(route, data);
    }

    /** The follow-up note type; every other note is a triage note. */
    private static final String FOLLOW_UP = "7";

    /** The day a date names, as yyyy-MM-dd: the app's MM/dd/yyyy or a stored yyyy-MM-dd (with its time); "" for none ("null"). */
    private static String day(String date) {
        if (date.matches("\\d{2}/\\d{2}/\\d{4}.*")) return LocalDate.parse(date.substring(0, 10), DateTimeFormatter.ofPattern("MM/dd/yyyy")).toString();
        return date.length() < 10 ? "" : LocalDate.parse(date.substring(0, 10)).toString();
    }

    /** A triage or follow-up note with its patient's, author's and assignees' names and its type's name filled from their ids, its status as the app's key (pending, resolved) and as its title (user_task_status). */
    private static JsonObject note(StandInServer s, JsonObject n) {
        JsonObject v = n.deepCopy(), p = patient(s, text(n, "pid")), author = StandInServer.find(s.collection("providers"), text(n, "created_by"));
        put(v, p, "fname", "lname", "full_name", "age", "sex", "dob", "DOB", "mrn");
        v.addProperty("created_by_name", text(author, "full_name"));
        v.addProperty("updated_by_name", text(StandInServer.find(s.collection("providers"), text(n, "updated_by")), "full_name"));
        put(v, author, "provider_name=full_name", "pro_fname=fname", "pro_lname=lname", "pro_title=title", "pro_specialty=specialty");
        JsonObject type = StandInServer.find(s.collection("note_types"), text(n, "note_type"));
        if (type != null) v.addProperty("note_type", text(type, "title"));
        JsonArray users = new JsonArray(), resolved = new JsonArray();
        for (String id : ids(Map.of("ids", text(n, "assign_to")), "ids")) {
            JsonObject pr = StandInServer.find(s.collection("providers"), id);
            if (pr != null) users.add(put(new JsonObject(), pr, "id", "fname", "lname", "name=full_name"));
        }
        if (!text(n, "completed_on").isEmpty()) {
            JsonObject r = put(new JsonObject(), n, "completed_on");
            r.addProperty("completed_by_name", text(StandInServer.find(s.collection("providers"), text(n, "completed_by")), "full_name"));
            resolved.add(r);
        }
        v.add("selected_users", users);
        v.add("resolved", resolved);
        v.addProperty("user_task_status", text(n, "status"));
        v.addProperty("status", text(n, "status").toLowerCase(Locale.ROOT));
        for (String f : new String[]{"assign_to", "group_id", "review_remarks", "room", "patient_location", "pro_mname", "pro_suffix"}) {
            if (!v.has(f)) v.addProperty(f, "");
        }
        v.addProperty("is_homeless_status", false);
        v.addProperty("auto_complete_all", "true".equals(text(n, "auto_complete_all")));
        return v;
    }

    /**
     * Triage notes of the patients asked for (pid or patients), pending or resolved (pending 1 or 0), by author,
     * assignee and creation dates, oldest or newest first (sort_order), a page of 20 at a time.
     */
    public static JsonObject triageNotes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<String> pids = ids(params, params.containsKey("pid") ? "pid" : "patients");
        String from = day(params.getOrDefault("created_from", "")), to = day(params.getOrDefault("created_to", ""));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : records) {
            JsonObject n = e.getAsJsonObject();
            boolean match = !FOLLOW_UP.equals(text(n, "note_type")) && (pids.isEmpty() || pids.contains(text(n, "pid")))
                    && (ids(params, "created_by").isEmpty() || ids(params, "created_by").contains(text(n, "created_by")))
                    && (ids(params, "assign_to").isEmpty() || ids(params, "assign_to").stream().anyMatch(ids(Map.of("a", text(n, "assign_to")), "a")::contains))
                    && (from.isEmpty() || day(text(n, "created")).compareTo(from) >= 0)
                    && (to.isEmpty() || day(text(n, "created")).compareTo(to) <= 0);
            String pending = params.getOrDefault("pending", "");
            if (!pending.isEmpty()) match &= pending.equals("1") == text(n, "status").equals("Pending");
            if (match) found.add(n);
        }
        found.sort((x, y) -> text(x, "created").compareTo(text(y, "created")));
        if (!"asc".equalsIgnoreCase(params.getOrDefault("sort_order", "desc"))) java.util.Collections.reverse(found);
        return paged(s, route, found, params, n -> note(s, n));
    }

    /** A patient's follow-up notes (id is the pid), newest first. */
    public static JsonObject followUpNotes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : records) {
            JsonObject n = e.getAsJsonObject();
            if (FOLLOW_UP.equals(text(n, "note_type")) && text(n, "pid").equals(params.getOrDefault("id", ""))) found.add(n);
        }
        found.sort((x, y) -> text(y, "created").compareTo(text(x, "created")));
        JsonArray rows = new JsonArray();
        found.forEach(n -> rows.add(note(s, n)));
        return s.result(route, rows);
    }

    /**
     * Keeps a triage or follow-up note as posted (the one of the posted id, or a new pending one by the signed-in user);
     * with action "resolve" marks it resolved, "disposition" keeps the review remarks, "delete" removes it.
     */
    public static JsonObject saveNote(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(s.user(params), "id"), action = StandInServer.str(route, "action", "");
        JsonObject n = StandInServer.find(records, text(body, "id"));
        if (n == null && !action.isEmpty()) return StandInServer.envelope("1", "Note not found.");
        if (action.equals("delete")) {
            records.remove(n);
            return StandInServer.envelope("0", StandInServer.str(route, "msg", "Note deleted."));
        }
        if (n == null) {
            n = new JsonObject();
            n.addProperty("id", String.valueOf(nextId(records)));
            n.addProperty("created_by", me);
            n.addProperty("created", now());
            n.addProperty("status", "Pending");
            n.addProperty("note_type", "1");
            records.add(n);
        }
        if (!n.has("history")) n.add("history", new JsonArray());
        if (n.getAsJsonArray("history").isEmpty() && n.has("notes")) n.getAsJsonArray("history").add(version(n)); // the note as it stood before its first change here
        for (Map.Entry<String, JsonElement> f : body.entrySet()) {
            if (!f.getKey().equals("id") && f.getValue().isJsonPrimitive()) n.add(f.getKey(), f.getValue());
        }
        if (action.equals("resolve")) {
            n.addProperty("status", "Resolved");
            n.addProperty("completed_on", now());
            n.addProperty("completed_by", me);
        }
        n.addProperty("updated_by", me);
        n.addProperty("updated", now());
        n.getAsJsonArray("history").add(version(n));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Note saved successfully."));
    }

    /**
     * A location's notes (location_id), each kept note with who wrote it and when, newest first (the history); with
     * "latest" in the route, the newest alone: the note in force (an empty one when none was kept).
     */
    public static JsonObject locationNotes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String location = params.getOrDefault("location_id", "");
        JsonArray newest = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (location.equals(text(records.get(i).getAsJsonObject(), "location_id"))) newest.add(records.get(i).deepCopy());
        }
        if (!route.has("latest")) return s.result(route, newest);
        JsonObject note = newest.isEmpty() ? new JsonObject() : newest.get(0).getAsJsonObject();
        if (newest.isEmpty()) {
            note.addProperty("location_id", location);
            note.addProperty("note", "");
        }
        return s.result(route, note);
    }

    /** The triage notes' search choices: the statuses, and the practice's locations and providers. */
    public static JsonObject triageMeta(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject data = new JsonObject();
        JsonArray statuses = new JsonArray(), locations = new JsonArray(), providers = new JsonArray();
        for (String st : new String[]{"Pending", "Resolved"}) {
            JsonObject o = new JsonObject();
            o.addProperty("slug", st.toLowerCase(Locale.ROOT));
            o.addProperty("title", st);
            statuses.add(o);
        }
        for (JsonElement e : s.collection("locations")) locations.add(put(new JsonObject(), e.getAsJsonObject(), "id", "name"));
        for (JsonElement e : s.collection("providers")) providers.add(put(new JsonObject(), e.getAsJsonObject(), "id", "name=full_name", "fname", "lname"));
        data.add("triage_status", statuses);
        data.add("locations", locations);
        data.add("provider_list", providers);
        data.add("task_group", new JsonArray());
        return s.result(route, data);
    }

    /** A charge sheet with its location, rendering provider and visit type named from their ids and slugs. */
    private static JsonObject charge(StandInServer s, JsonObject c) {
        JsonObject v = c.deepCopy();
        v.addProperty("location", text(StandInServer.find(s.collection("locations"), text(c, "location_id")), "name"));
        v.addProperty("rendering_provider", text(StandInServer.find(s.collection("providers"), text(c, "rendering_provider_id")), "full_name"));
        v.addProperty("appointment_type_name", "2".equals(text(c, "appointment_type_id")) ? "Appointment" : "Encounter");
        JsonObject type = titled(optionList(s, "visit_types"), "slug", text(c, "encounter_visit_type"));
        v.addProperty("encounter_visit_type_title", text(type, "type"));
        return v;
    }

    /** A patient's charge sheets (pid), of one status when status is given ("all": any), newest first. */
    public static JsonObject charges(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<JsonObject> found = new ArrayList<>();
        List<String> status = ids(params, "status");
        for (JsonElement e : records) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "pid").equals(params.getOrDefault("pid", "")) && (status.isEmpty() || status.contains("all") || status.contains(text(c, "status")))) found.add(c);
        }
        found.sort((x, y) -> text(y, "encounter_date").compareTo(text(x, "encounter_date")));
        JsonArray rows = new JsonArray();
        found.forEach(c -> rows.add(charge(s, c)));
        return s.result(route, rows);
    }

    /**
     * Keeps a charge sheet as posted (the one of the posted id, or a new one by the signed-in user), with its procedures,
     * codes and its advance among its payments.
     */
    public static JsonObject saveCharge(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject c = StandInServer.find(records, text(body, "id"));
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", String.valueOf(nextId(records)));
            c.addProperty("created_by", text(s.user(params), "id"));
            c.addProperty("created", now());
            records.add(c);
        }
        for (Map.Entry<String, JsonElement> f : body.entrySet()) if (!f.getKey().equals("id")) c.add(f.getKey(), f.getValue());
        if (c.has("Advances") && c.get("Advances").isJsonObject()) { // the sheet's advances are kept as its list of payments
            JsonArray advances = new JsonArray();
            advances.add(c.remove("Advances"));
            c.add("Advances", advances);
        }
        if (text(c, "status").isEmpty()) c.addProperty("status", "draft");
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "eSuperBill saved successfully."));
    }

    /**
     * The fee schedule's charges for the procedure codes asked for (procedure_code, a comma list) with the modifier, of the
     * insurance plan (plan_id; -1 is self pay), provider and location, dental or not (is_dental 1 or 0), in effect on
     * from_date (as the bill shows it, MM/dd/yyyy h:mm a, or yyyy-MM-dd); each named from its plan, provider and location.
     */
    public static JsonObject feeSchedule(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String on = params.getOrDefault("from_date", "");
        String day = on.matches("\\d{2}/\\d{2}/\\d{4}.*") ? on.substring(6, 10) + "-" + on.substring(0, 2) + "-" + on.substring(3, 5) : on.length() >= 10 ? on.substring(0, 10) : on;
        JsonArray charges = new JsonArray();
        for (JsonElement e : records) {
            JsonObject c = e.getAsJsonObject();
            boolean match = ids(params, "procedure_code").contains(text(c, "procedure_code")) && text(c, "is_dental").equals(String.valueOf("1".equals(params.get("is_dental"))))
                    && (day.isEmpty() || (text(c, "effective_start_date").compareTo(day) <= 0 && (text(c, "effective_end_date").isEmpty() || day.compareTo(text(c, "effective_end_date")) <= 0)));
            for (String f : new String[]{"modifier", "plan_id", "provider_id", "location_id"}) match &= params.getOrDefault(f, "").isEmpty() || params.get(f).equals(text(c, f));
            if (!match) continue;
            JsonObject v = c.deepCopy();
            v.addProperty("plan_name", "-1".equals(text(c, "plan_id")) ? "Self Pay" : text(StandInServer.find(s.collection("insurance_plans"), text(c, "plan_id")), "name"));
            v.addProperty("provider_name", text(StandInServer.find(s.collection("providers"), text(c, "provider_id")), "full_name"));
            v.addProperty("location_name", text(StandInServer.find(s.collection("locations"), text(c, "location_id")), "name"));
            charges.add(v);
        }
        JsonObject data = new JsonObject();
        data.add("fee_schedules_charges", charges);
        return s.result(route, data);
    }

    /** A patient's (pid) active insurances in groups by their type (Primary, Secondary...), as the bill picks one: each with its plan's id. */
    public static JsonObject billInsurances(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, JsonArray> byType = new java.util.LinkedHashMap<>();
        for (JsonElement e : records) {
            JsonObject i = e.getAsJsonObject(), meta = i.deepCopy();
            if (!text(i, "pid").equals(params.get("pid")) || text(i, "active").equals("false")) continue;
            meta.addProperty("plan_id", text(i, "provider"));
            byType.computeIfAbsent(text(i, "type"), k -> new JsonArray()).add(meta);
        }
        return s.result(route, grouped(byType, "title", "insurances"));
    }

    /** One version of a triage note, as a save left it: its plain fields, dated by the change (updated). */
    private static JsonObject version(JsonObject n) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> f : n.entrySet()) if (f.getValue().isJsonPrimitive()) v.add(f.getKey(), f.getValue());
        return v;
    }

    /**
     * A triage note's history (the note's id comes as pid): each version its saves left, newest first, each dated by its
     * change and named by who made it; a note never changed here is its one version.
     */
    public static JsonObject noteHistory(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject n = StandInServer.find(records, params.getOrDefault("pid", ""));
        if (n == null) return StandInServer.envelope("1", "Note not found.");
        JsonArray kept = n.has("history") && !n.getAsJsonArray("history").isEmpty() ? n.getAsJsonArray("history") : new JsonArray();
        if (kept.isEmpty()) kept.add(version(n));
        JsonArray rows = new JsonArray();
        for (int i = kept.size() - 1; i >= 0; i--) {
            JsonObject v = note(s, kept.get(i).getAsJsonObject());
            if (!text(v, "updated").isEmpty()) v.addProperty("created", text(v, "updated"));
            rows.add(v);
        }
        return s.result(route, rows);
    }

    /**
     * A patient's (pid) triage notes to share: one PDF of them (each note with its status, author, date and disposition),
     * kept with the attachments; the answer names its uuid as an uploaded file.
     */
    public static JsonObject shareNotes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", "");
        JsonObject p = patient(s, pid);
        if (p.entrySet().isEmpty()) return StandInServer.envelope("1", "Patient not found.");
        List<String> lines = new ArrayList<>(List.of("Triage notes of " + text(p, "full_name")));
        for (JsonElement e : records) {
            JsonObject n = e.getAsJsonObject();
            if (!pid.equals(text(n, "pid")) || FOLLOW_UP.equals(text(n, "note_type"))) continue;
            JsonObject v = note(s, n);
            lines.add(text(n, "created") + "  " + text(v, "user_task_status") + "  " + text(v, "created_by_name") + ": " + text(n, "notes"));
            if (!text(n, "review_remarks").isEmpty()) lines.add("    Disposition: " + text(n, "review_remarks"));
        }
        JsonObject file = new JsonObject(), data = new JsonObject();
        Messaging.keepPdf(s, file, "triage_notes_" + pid + ".pdf", lines.toArray(new String[0]));
        data.addProperty("type", "pdf");
        data.addProperty("mimeType", "application/pdf");
        data.addProperty("uuid", text(file, "uuid"));
        return s.result(route, data);
    }

    /** Deletes an appointment (the posted id) that no encounter was started for. */
    public static JsonObject deleteAppointment(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String id = body.has("id") ? text(body, "id") : params.getOrDefault("id", "");
        JsonObject a = StandInServer.find(records, id);
        if (a == null) return StandInServer.envelope("1", "Appointment not found.");
        if (by(s, "encounters", "appointment_id", id) != null) return StandInServer.envelope("1", "An encounter exists for this appointment and it cannot be deleted!");
        records.remove(a);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Appointment deleted successfully."));
    }

    /** A kept bill's diagnoses as the code lists read them (code, short_desc), from the stored name "I10 - text" when need be. */
    private static JsonObject icd(JsonObject i) {
        JsonObject v = i.deepCopy();
        String[] name = text(i, "name").split(" - ", 2);
        if (text(v, "code").isEmpty()) v.addProperty("code", name[0]);
        if (text(v, "short_desc").isEmpty()) v.addProperty("short_desc", name.length > 1 ? name[1] : "");
        return v;
    }

    /** A kept bill's procedure line as the code lists read it: its cpt_code as the CPT search gives one (CPT_CODE, CPT_DESC_SHORT...). */
    private static JsonObject procedure(StandInServer s, JsonObject line) {
        JsonObject v = line.deepCopy(), cpt = line.has("cpt_code") && line.get("cpt_code").isJsonObject() ? line.getAsJsonObject("cpt_code") : new JsonObject();
        String code = text(cpt, "CPT_CODE").isEmpty() ? text(cpt, "code") : text(cpt, "CPT_CODE");
        JsonObject known = by(s, "cpt_codes", "CPT_CODE", code), out = known == null ? cpt.deepCopy() : known.deepCopy();
        out.addProperty("CPT_CODE", code);
        if (text(out, "CPT_DESC_SHORT").isEmpty()) out.addProperty("CPT_DESC_SHORT", text(cpt, "short_desc"));
        v.add("cpt_code", out);
        return v;
    }

    private static JsonArray list(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    /** The kept bills (not deleted) of a patient and/or a rendering provider (either may be empty: any), newest first. */
    private static List<JsonObject> bills(StandInServer s, String pid, String provider, String status) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.collection("charge_sheets")) {
            JsonObject c = e.getAsJsonObject();
            if ((pid.isEmpty() || pid.equals(text(c, "pid"))) && (provider.isEmpty() || provider.equals(text(c, "rendering_provider_id")))
                    && (status.isEmpty() || status.equalsIgnoreCase(text(c, "status"))) && !"true".equals(text(c, "is_deleted"))) found.add(c);
        }
        found.sort((x, y) -> text(y, "encounter_date").compareTo(text(x, "encounter_date")));
        return found;
    }

    /** The patient's (pid) newest signed bill, to copy into a new one. */
    public static JsonObject lastSignedBill(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        List<JsonObject> signed = bills(s, params.getOrDefault("pid", ""), "", "signed");
        if (params.getOrDefault("pid", "").isEmpty() || signed.isEmpty()) return StandInServer.envelope("1", "No signed eSuperBill found for this patient.");
        return s.result(route, charge(s, signed.get(0)));
    }

    /** The codes of the patient's (pid) last bill, the provider's (provider) when the patient has one of theirs: its diagnoses and procedures. */
    public static JsonObject lastVisitCodes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", "");
        List<JsonObject> mine = bills(s, pid, params.getOrDefault("provider", ""), "");
        if (mine.isEmpty()) mine = bills(s, pid, "", "");
        JsonArray icds = new JsonArray(), procedures = new JsonArray();
        if (!pid.isEmpty() && !mine.isEmpty()) {
            for (JsonElement i : list(mine.get(0), "icd_10_codes")) icds.add(icd(i.getAsJsonObject()));
            for (JsonElement p : list(mine.get(0), "ChargeProcedure")) procedures.add(procedure(s, p.getAsJsonObject()));
        }
        JsonObject data = new JsonObject();
        data.add("icd_10_codes", icds);
        data.add("ChargeProcedure", procedures);
        return s.result(route, data);
    }

    /** The codes most used on the provider's (provider_id) bills, most used first, at most limit of each kind. */
    public static JsonObject frequentCodes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String provider = params.getOrDefault("provider_id", "");
        int limit = params.getOrDefault("limit", "").matches("\\d+") ? Integer.parseInt(params.get("limit")) : 25;
        Map<String, JsonObject> icds = new java.util.LinkedHashMap<>(), procedures = new java.util.LinkedHashMap<>();
        Map<String, Integer> uses = new java.util.HashMap<>();
        for (JsonObject c : provider.isEmpty() ? List.<JsonObject>of() : bills(s, "", provider, "")) {
            for (JsonElement i : list(c, "icd_10_codes")) {
                JsonObject v = icd(i.getAsJsonObject());
                icds.putIfAbsent(text(v, "code"), v);
                uses.merge("icd:" + text(v, "code"), 1, Integer::sum);
            }
            for (JsonElement p : list(c, "ChargeProcedure")) {
                JsonObject v = procedure(s, p.getAsJsonObject());
                String code = text(v.getAsJsonObject("cpt_code"), "CPT_CODE");
                procedures.putIfAbsent(code, v);
                uses.merge("cpt:" + code, 1, Integer::sum);
            }
        }
        JsonObject data = new JsonObject();
        data.add("icd_10_codes", mostUsed(icds, uses, "icd:", limit));
        data.add("ChargeProcedure", mostUsed(procedures, uses, "cpt:", limit));
        return s.result(route, data);
    }

    private static JsonArray mostUsed(Map<String, JsonObject> codes, Map<String, Integer> uses, String kind, int limit) {
        List<String> order = new ArrayList<>(codes.keySet());
        order.sort((x, y) -> uses.get(kind + y) - uses.get(kind + x));
        JsonArray out = new JsonArray();
        for (String code : order.subList(0, Math.min(limit, order.size()))) out.add(codes.get(code));
        return out;
    }

    /** The practice's eSuperBill templates open to the provider (provider: theirs or for all providers), the active ones when active is 1. */
    public static JsonObject chargeTemplates(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String provider = params.getOrDefault("provider", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject t = e.getAsJsonObject();
            if ("1".equals(params.get("active")) && !"true".equals(text(t, "is_active"))) continue;
            if (!provider.isEmpty() && !"true".equals(text(t, "all_provider")) && !ids(Map.of("p", text(t, "provider_ids")), "p").contains(provider)) continue;
            JsonObject v = t.deepCopy();
            List<String> names = new ArrayList<>();
            for (String id : ids(Map.of("p", text(t, "provider_ids")), "p")) names.add(text(StandInServer.find(s.collection("providers"), id), "full_name"));
            v.addProperty("provider_name", "true".equals(text(t, "all_provider")) ? "All Providers" : String.join(", ", names));
            v.addProperty("updated_by_name", text(StandInServer.find(s.collection("providers"), text(t, "updated_by")), "full_name"));
            out.add(v);
        }
        return s.result(route, out);
    }

    /** A provider's (provider_id) specialty, as the practice's specialties name it (title, id and taxonomy code). */
    public static JsonObject speciality(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject provider = StandInServer.find(s.collection("providers"), params.getOrDefault("provider_id", ""));
        if (provider == null) return StandInServer.envelope("1", "Provider not found.");
        JsonArray out = new JsonArray();
        JsonObject known = titled(s.collection("specialties"), "title", text(provider, "specialty"));
        if (known != null) {
            JsonObject one = put(new JsonObject(), known, "specialty_title=title", "specialty_id=id", "taxonomy_code");
            out.add(one);
        }
        return s.result(route, out);
    }

    /**
     * A kept bill's (superbill) preview to share: a PDF of it kept with the attachments, and the share hash the share call
     * names it by (kept on the bill), with the link to its file.
     */
    public static JsonObject billPreview(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject c = StandInServer.find(records, params.getOrDefault("superbill", text(body, "superbill")));
        if (c == null) return StandInServer.envelope("1", "eSuperBill not found.");
        JsonObject v = charge(s, c), patient = patient(s, text(c, "pid"));
        List<String> lines = new ArrayList<>(List.of("eSuperBill of " + text(patient, "full_name"), "Encounter date: " + text(c, "encounter_date"),
                "Location: " + text(v, "location"), "Rendering provider: " + text(v, "rendering_provider"), "Diagnoses:"));
        for (JsonElement i : list(c, "icd_10_codes")) lines.add("  " + text(icd(i.getAsJsonObject()), "code") + " - " + text(icd(i.getAsJsonObject()), "short_desc"));
        lines.add("Procedures:");
        for (JsonElement p : list(c, "ChargeProcedure")) {
            JsonObject cpt = procedure(s, p.getAsJsonObject()).getAsJsonObject("cpt_code");
            lines.add("  " + text(cpt, "CPT_CODE") + " - " + text(cpt, "CPT_DESC_SHORT") + "  " + text(p.getAsJsonObject(), "charge_amount"));
        }
        Messaging.keepPdf(s, c, "esuperbill_" + text(c, "id") + ".pdf", lines.toArray(new String[0]));
        if (text(c, "share_hash").isEmpty()) c.addProperty("share_hash", java.util.UUID.randomUUID().toString().replace("-", ""));
        JsonObject html = new JsonObject(), pdf = new JsonObject(), data = new JsonObject();
        for (JsonObject o : new JsonObject[]{html, pdf}) {
            o.addProperty("title", "eSuperBill " + text(c, "id"));
            o.addProperty("share_hash", text(c, "share_hash"));
            o.addProperty("share_link", "/messages/get_attachment/" + text(c, "uuid"));
        }
        pdf.addProperty("uuid", text(c, "uuid"));
        data.add("html", html);
        data.add("pdf", pdf);
        return s.result(route, data);
    }

    /** Shares a previewed bill (share_hash) by email or fax, as posted: kept in bill_shares with who shared it and when. */
    public static JsonObject shareBill(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject bill = by(s, "charge_sheets", "share_hash", params.getOrDefault("share_hash", ""));
        if (bill == null) return StandInServer.envelope("1", "Preview the eSuperBill before sharing it.");
        JsonObject shared = new JsonObject();
        shared.addProperty("id", String.valueOf(nextId(records)));
        shared.addProperty("charge_sheet_id", text(bill, "id"));
        for (Map.Entry<String, String> p : params.entrySet()) if (!p.getKey().equals("token")) shared.addProperty(p.getKey(), p.getValue());
        shared.addProperty("shared_by", text(s.user(params), "id"));
        shared.addProperty("created", now());
        records.add(shared);
        return StandInServer.envelope("0", "eSuperBill shared successfully.");
    }

    /** Marks a bill (id) deleted, with the reason (delete_reason), who deleted it and when; the list shows it as Deleted. */
    public static JsonObject deleteBill(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject c = StandInServer.find(records, params.getOrDefault("id", text(body, "id")));
        if (c == null) return StandInServer.envelope("1", "eSuperBill not found.");
        if (params.getOrDefault("delete_reason", "").isBlank()) return StandInServer.envelope("1", "Please give the reason.");
        c.addProperty("is_deleted", true);
        c.addProperty("delete_reason", params.get("delete_reason"));
        c.addProperty("deleted_by", text(s.user(params), "id"));
        c.addProperty("deleted", now());
        return StandInServer.envelope("0", "eSuperBill deleted successfully.");
    }
}
