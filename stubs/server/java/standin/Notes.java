/*
 * Stand-in for the EHR server's rules on encounters, provider notes and clinical notes (not the real server): the
 * rules of data/notes/routes.json that the route options cannot say. A note's sections are kept on its encounter
 * record ("notes"), a new note starts from its template's sections, and a preview is built from the sections and
 * from the allergies and devices kept on the note (clinical_data).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;
import static standin.StandInServer.text;

public final class Notes {
    private Notes() {
    }

    /**
     * A patient's encounters, as the filters sent narrow them (from_to: "yyyy-MM-dd,yyyy-MM-dd", either side may be empty),
     * each with its eSuperBill's status once one is kept for it.
     */
    public static JsonObject encounterList(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String[] range = (params.getOrDefault("from_to", "") + ",").split(",", -1);
        JsonArray dated = new JsonArray();
        for (JsonElement e : records) if (Record.within(text(e.getAsJsonObject(), "date"), range[0], range[1])) dated.add(e);
        JsonObject answer = s.list(route, dated, params);
        for (JsonElement e : answer.getAsJsonObject("response").getAsJsonArray("data")) billStatus(s, e.getAsJsonObject());
        return answer;
    }

    /** Marks an encounter (or the note data of one) with its eSuperBill's status, when a charge sheet is kept for it. */
    private static void billStatus(StandInServer s, JsonObject enc) {
        for (JsonElement e : s.collection("charge_sheets")) {
            if (!text(e.getAsJsonObject(), "encounter_id").equals(text(enc, enc.has("encounter") ? "encounter" : "id"))) continue;
            enc.addProperty("is_generated_esuper_bill", true);
            enc.addProperty("esuper_bill_status", text(e.getAsJsonObject(), "status"));
        }
    }

    /** Saves an encounter, with the titles and names the list shows filled from the ids the app posts. */
    public static JsonObject saveEncounter(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject settings = s.collection("encounter_settings").get(0).getAsJsonObject();
        String date = params.getOrDefault("date", "");
        if (date.length() == 16) params.put("date", date + ":00");
        put(params, "encounter_type_title", title(settings.getAsJsonArray("encounter_types"), "slug", params.get("encounter_type"), "type"));
        put(params, "template_title", title(settings.getAsJsonArray("encounter_templates"), "slug", params.get("template"), "title"));
        put(params, "visit_reason_title", params.get("visit_reason"));
        put(params, "provider_name", title(s.collection("providers"), "id", params.get("provider_id"), "name"));
        return s.save(route, records, params, body);
    }

    /** The note of the encounter the params name, as the editor and the preview read it. */
    public static JsonObject note(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, params.get("encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        return s.result(route, noteData(s, route, enc, s.user(params)));
    }

    /** The sections of the encounter's note (a past encounter's, for import: sec_slug): those saved, else its template's, empty. */
    public static JsonObject sections(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, params.getOrDefault("encounter", params.get("sec_slug")));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonObject data = new JsonObject();
        data.add("notes", sectionsOf(s, enc));
        return s.result(route, data);
    }

    /** The titles a note's sections can take: each section of the note templates, once, as {section_title_id, section_title}. */
    public static JsonObject sectionTitles(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement t : records) {
            for (JsonElement e : t.getAsJsonObject().getAsJsonArray("sections")) {
                if (!seen.add(text(e.getAsJsonObject(), "id"))) continue;
                JsonObject title = new JsonObject();
                title.addProperty("section_title_id", text(e.getAsJsonObject(), "id"));
                title.addProperty("section_title", text(e.getAsJsonObject(), "title"));
                out.add(title);
            }
        }
        return s.result(route, out);
    }

    /** The note templates whose title holds the keyword sent (all for none), each with its sections as a new note's. */
    public static JsonObject noteTemplates(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.matching(route, records, params)) {
            JsonObject t = e.getAsJsonObject(), template = new JsonObject();
            JsonArray note = new JsonArray();
            for (JsonElement sec : t.getAsJsonArray("sections")) {
                JsonObject section = new JsonObject();
                section.addProperty("section_title_id", text(sec.getAsJsonObject(), "id"));
                section.addProperty("section_title", text(sec.getAsJsonObject(), "title"));
                section.addProperty("note", text(sec.getAsJsonObject(), "note"));
                section.addProperty("sort_order", note.size());
                note.add(section);
            }
            for (String f : new String[] {"id", "title", "created"}) template.addProperty(f, text(t, f));
            template.add("note", note);
            out.add(template);
        }
        return s.result(route, out);
    }

    /**
     * Saves a note of the notes list (a new one, or the pending one of the id sent): its sections as sent, its text the
     * sections that have some, pending or signed as sent. No medication is read from the note (data: none to order).
     */
    public static JsonObject savePatientNote(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray sections = com.google.gson.JsonParser.parseString(params.getOrDefault("note", "[]")).getAsJsonArray();
        StringBuilder note = new StringBuilder();
        for (JsonElement e : sections) {
            JsonObject sec = e.getAsJsonObject();
            if (text(sec, "note").isEmpty()) continue;
            note.append(note.length() == 0 ? "" : "\n").append(text(sec, "section_title")).append(": ").append(text(sec, "note"));
        }
        params.put("note", note.toString());
        body.add("sections", sections);
        JsonObject answer = s.save(route, records, params, body);
        answer.getAsJsonObject("response").add("data", new JsonArray());
        return answer;
    }

    /** A note of the notes list with its sections, as the note editor reopens it. */
    public static JsonObject noteDetails(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject n = StandInServer.find(records, params.get("id"));
        if (n == null) return StandInServer.envelope("1", "Note not found.");
        JsonObject note = new JsonObject(), data = new JsonObject();
        for (String f : new String[] {"id", "pid", "created", "in_progress"}) note.addProperty(f, text(n, f));
        note.addProperty("notes_type_id", text(n, "progress_notes_type_id"));
        note.addProperty("provider_name", text(n, "created_name"));
        data.add("Note", note);
        data.add("NoteSection", n.has("sections") ? n.get("sections").deepCopy() : new JsonArray());
        return s.result(route, data);
    }

    /** Processes the sections the editor sends: answers the note with them in place; saving is save_provider_note's. */
    public static JsonObject processNote(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonObject data = noteData(s, route, enc, s.user(params));
        data.add("notes", merged(sectionsOf(s, enc), body.getAsJsonArray("notes")));
        if (body.has("clinical_data")) data.add("clinical_data", body.get("clinical_data"));
        if (body.has("allergies")) data.add("allergies", body.get("allergies"));
        return s.result(route, data);
    }

    /** Saves the note's sections on its encounter (a signed note keeps its text). */
    public static JsonObject saveNote(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        if (!"signed".equals(text(enc, "status")) && body.has("notes")) {
            enc.add("notes", merged(sectionsOf(s, enc), body.getAsJsonArray("notes")));
            if (body.has("clinical_data")) enc.add("clinical_data", body.get("clinical_data"));
            if (body.has("allergies")) enc.add("allergies", body.get("allergies"));
            enc.addProperty("encounter_updated", now());
            enc.addProperty("encounter_updated_by_name", name(s.user(params)));
        }
        return s.result(route, noteData(s, route, enc, s.user(params)));
    }

    /**
     * Saves one clinical component of the note (its linked problems, medications, …) into the note's clinical data: the posted
     * component_data (a list may come as text), or none when the app sends none.
     */
    public static JsonObject saveComponent(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        if ("signed".equals(text(enc, "status"))) return StandInServer.envelope("1", "A signed note cannot be changed.");
        if (!enc.has("clinical_data")) enc.add("clinical_data", new JsonObject());
        JsonElement posted = body.get("component_data");
        if (posted != null && posted.isJsonPrimitive() && text(body, "component_data").startsWith("[")) {
            posted = com.google.gson.JsonParser.parseString(text(body, "component_data"));
        }
        if (posted == null) enc.getAsJsonObject("clinical_data").remove(text(body, "component"));
        else enc.getAsJsonObject("clinical_data").add(text(body, "component"), posted);
        return StandInServer.envelope("0", "Saved successfully.");
    }

    /**
     * Import Patient Data: each component picked becomes a section of the encounter's note listing the patient's records of
     * it (active medications; vitals and labs within the time picked, or the latest day's).
     */
    public static JsonObject pullData(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        if ("signed".equals(text(enc, "status"))) return StandInServer.envelope("1", "A signed note cannot be changed.");
        JsonArray sections = new JsonArray();
        for (String slug : text(body, "components").split(",")) {
            String coll = slug.equals("vital_signs") ? "vitals" : slug;
            String when = slug.equals("labs") ? text(body, "labs_time") : slug.equals("vital_signs") ? text(body, "vitals_time") : "";
            java.util.List<String[]> rows = new java.util.ArrayList<>(); // date, line
            for (JsonElement e : s.collection(coll)) {
                JsonObject r = e.getAsJsonObject();
                if (!text(r, "pid").equals(text(body, "pid")) || slug.equals("medications") && !text(r, "list").equals("approved")) continue;
                String date = text(r, slug.equals("labs") ? "order_datetime" : "effective_datetime");
                StringBuilder line = new StringBuilder(text(r, "message").isEmpty() ? text(r, "disease") + text(r, "drug") : text(r, "message"));
                for (String list : new String[] {"observation_value", "LabTests"}) {
                    if (!r.has(list)) continue;
                    JsonArray items = new JsonArray();
                    if (r.get(list).isJsonArray()) items.addAll(r.getAsJsonArray(list));
                    else r.getAsJsonObject(list).entrySet().forEach(v -> items.addAll(v.getValue().getAsJsonArray()));
                    line.append(date.length() < 10 ? "" : date.substring(0, 10) + ": ");
                    for (JsonElement i : items) {
                        JsonObject o = i.getAsJsonObject();
                        line.append(text(o, "title")).append(text(o, "short_desc")).append(' ').append(text(o, "value")).append(' ')
                                .append(text(o, "unit")).append(text(o, "status")).append(i == items.get(items.size() - 1) ? "" : "; ");
                    }
                }
                rows.add(new String[] {date, line.toString().replaceAll(" +", " ").replace(" ;", ";").trim()});
            }
            String latest = rows.stream().map(r -> r[0]).max(String::compareTo).orElse("");
            String since = when.equals("7 days") ? java.time.LocalDate.now().minusDays(7).toString()
                    : when.equals("1 month") ? java.time.LocalDate.now().minusMonths(1).toString()
                    : when.equals("6 months") ? java.time.LocalDate.now().minusMonths(6).toString() : latest.length() < 10 ? "" : latest.substring(0, 10);
            StringBuilder text = new StringBuilder();
            for (String[] r : rows) if (when.isEmpty() || r[0].compareTo(since) >= 0) text.append(text.length() == 0 ? "" : "\n").append(r[1]);
            JsonObject section = new JsonObject();
            section.addProperty("slug", slug);
            section.addProperty("title", PULLED.getOrDefault(slug, slug));
            section.addProperty("note_text", text.length() == 0 ? "None recorded." : text.toString());
            sections.add(section);
        }
        enc.add("notes", merged(sectionsOf(s, enc), sections));
        return StandInServer.envelope("0", "Patient data imported.");
    }

    private static final Map<String, String> PULLED = Map.of("medical_history", "Past Medical History", "medications", "Current Medications",
            "hospitalization_history", "Hospitalization History", "family_history", "Family History", "social_history", "Social History",
            "surgical_history", "Surgical History", "vital_signs", "Vital Signs", "labs", "Labs");

    /** Signs the note: only its provider may, and only a note with some text. */
    public static JsonObject sign(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonObject user = s.user(params);
        if (!text(enc, "provider_id").equals(text(user, "provider_id"))) return StandInServer.envelope("-1", ownerError(enc, "sign"));
        boolean empty = true;
        for (JsonElement e : sectionsOf(s, enc)) empty &= text(e.getAsJsonObject(), "note_text").isEmpty();
        if (empty && !"1".equals(text(body, "sign_anyway"))) return StandInServer.envelope("-5", "The note has no text. Sign it anyway?");
        enc.addProperty("status", "signed");
        enc.addProperty("signed_on", now());
        enc.addProperty("can_unsign", true);
        JsonObject answer = s.result(route, noteData(s, route, enc, user));
        msg(answer, "Note signed successfully.");
        return answer;
    }

    /** Unsigns a signed note, back to draft: only its provider may, as only its provider signs it. */
    public static JsonObject unsign(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        if (!text(enc, "provider_id").equals(text(s.user(params), "provider_id"))) return StandInServer.envelope("-1", ownerError(enc, "unsign"));
        if (!"signed".equals(text(enc, "status"))) return StandInServer.envelope("1", "Only a signed note can be unsigned.");
        enc.addProperty("status", "draft");
        enc.remove("signed_on");
        return StandInServer.envelope("0", "Note unsigned successfully.");
    }

    /** Adds an addendum to a signed note; answers the note's addenda. */
    public static JsonObject addendum(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(s.collection("encounters"), text(body, "encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonObject user = s.user(params);
        JsonObject fields = new JsonObject();
        fields.addProperty("note_id", text(enc, "id"));
        fields.addProperty("addendum", text(body, "addendum"));
        fields.addProperty("provider", name(user));
        fields.addProperty("user_id", text(user, "id"));
        fields.addProperty("created", now());
        fields.addProperty("created_by", name(user));
        s.save(route, records, Map.of("token", ""), fields);
        JsonObject answer = s.result(route, addenda(records, text(enc, "id")));
        msg(answer, "Addendum added successfully.");
        return answer;
    }

    /** Assigns the note to the provider the app names: the encounter keeps that provider, as the Assigned Notes worklist reads it. */
    public static JsonObject assign(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "id"));
        JsonObject provider = StandInServer.find(s.collection("providers"), text(body, "assigned_provider_id"));
        if (enc == null || provider == null) return StandInServer.envelope("1", "Please select provider first!");
        enc.add("assigned_provider", provider.deepCopy());
        return StandInServer.envelope("0", "Note assigned to " + text(provider, "name") + ".");
    }

    /** Adds a visit reason to the practice's list; a reason of that title already there is answered as it is. */
    public static JsonObject addReason(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String title = text(body, "title").trim();
        if (title.isEmpty()) return StandInServer.envelope("1", "Please enter reason");
        JsonArray reasons = records.get(0).getAsJsonObject().getAsJsonArray("visit_reasons");
        for (JsonElement e : reasons) {
            if (!text(e.getAsJsonObject(), "title").equalsIgnoreCase(title)) continue;
            JsonObject known = e.getAsJsonObject().deepCopy();
            known.addProperty("already_exists", true);
            return s.result(route, known);
        }
        JsonObject reason = new JsonObject();
        reason.addProperty("id", String.valueOf(StandInServer.nextId(reasons)));
        reason.addProperty("title", title);
        reason.addProperty("slug", title.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9]+", "_"));
        reasons.add(reason);
        return s.result(route, reason);
    }

    /** The note's sections that hold text, for the user to pick those that a shared copy of the note holds. */
    public static JsonObject previewSections(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, params.get("encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonArray out = new JsonArray();
        for (JsonElement e : sectionsOf(s, enc)) {
            JsonObject sec = e.getAsJsonObject(), row = new JsonObject();
            if (text(sec, "note_text").isEmpty()) continue;
            for (String[] f : new String[][] {{"slug", "slug"}, {"title", "title"}, {"text", "note_text"}}) row.addProperty(f[0], text(sec, f[1]));
            out.add(row);
        }
        return s.result(route, out);
    }

    /** A copy of the note with the sections picked, kept as a PDF among the attachments; answers its uuid for the fax or chat. */
    public static JsonObject notePdf(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(s.collection("encounters"), params.get("encounter"));
        if (enc == null || !body.has("notes") || body.getAsJsonArray("notes").isEmpty()) return StandInServer.envelope("1", "Please select the note's sections.");
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of(text(enc, "template_title"), text(enc, "visit_reason_title") + ", "
                + text(enc, "provider_name") + ", " + text(enc, "date")));
        for (JsonElement e : body.getAsJsonArray("notes")) lines.add(text(e.getAsJsonObject(), "title") + ": " + text(e.getAsJsonObject(), "text"));
        JsonObject file = new JsonObject(), pdf = new JsonObject(), data = new JsonObject();
        file.addProperty("id", String.valueOf(StandInServer.nextId(records)));
        file.addProperty("encounter", text(enc, "id"));
        file.addProperty("file_name", text(enc, "template_title") + ".pdf");
        file.addProperty("file", Messaging.pdfData(lines.toArray(new String[0])));
        records.add(file);
        pdf.addProperty("title", text(file, "file_name"));
        pdf.addProperty("uuid", text(file, "id"));
        data.add("pdf", pdf);
        return s.result(route, data);
    }

    /** The patient's clinical data of one type for the note: medications grouped by status, else that type's records. */
    public static JsonObject clinical(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = params.getOrDefault("type", "");
        String coll = Map.of("medications", "medications", "allergy", "allergies", "problems", "problems",
                "health_concerns", "health_concerns", "educations", "educations").getOrDefault(type, type);
        JsonArray mine = new JsonArray();
        for (JsonElement e : s.collection(coll)) if (text(e.getAsJsonObject(), "pid").equals(params.get("pid"))) mine.add(e.deepCopy());
        if (!type.equals("medications")) return s.result(route, mine);
        JsonObject meds = new JsonObject();
        for (String status : new String[] {"approved", "pending", "inactive"}) {
            JsonArray list = new JsonArray();
            for (JsonElement e : mine) if (text(e.getAsJsonObject(), "status").equals(status)) list.add(e);
            meds.add(status + "_medication", list);
        }
        return s.result(route, meds);
    }

    /** Replaces the encounter's E&M codes with the codes the app selected. */
    public static JsonObject saveEnmCodes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String encounter = text(body, "encounter_id");
        for (int i = records.size() - 1; i >= 0; i--) {
            if (text(records.get(i).getAsJsonObject(), "encounter_id").equals(encounter)) records.remove(i);
        }
        for (JsonElement e : body.getAsJsonArray("selected_codes")) {
            JsonObject code = e.getAsJsonObject().deepCopy();
            code.remove("id");
            code.addProperty("encounter_id", encounter);
            code.addProperty("pid", text(body, "pid"));
            s.save(route, records, Map.of(), code);
        }
        params.put("encounter_id", encounter);
        return s.list(route, records, params);
    }

    /** Keeps on the encounter the codes its bill starts from: the note's codes (bill_data's cpts), or the bill's icd10 and cpts. */
    public static JsonObject saveBillTemplate(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, text(body, "encounter_id"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonObject from = "esuper_bill".equals(text(body, "type")) || !body.has("bill_data") ? body : body.getAsJsonObject("bill_data"), codes = new JsonObject();
        for (String f : new String[] {"cpts", "icd10"}) codes.add(f, from.has(f) ? from.get(f) : new JsonArray());
        enc.add("bill_codes", codes);
        return StandInServer.envelope("0", "Bill codes saved.");
    }

    /**
     * The eSuperBill (a draft) an encounter's note starts: the encounter's date, location, provider, visit type and reason; its linked
     * problems as the diagnoses; its E&M codes and the codes its note gave as the procedures (named from the procedure codes).
     */
    public static JsonObject encounterBill(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(records, params.get("encounter"));
        if (enc == null) return StandInServer.envelope("1", "Encounter not found.");
        JsonObject bill = new JsonObject(), form = new JsonObject(), codes = enc.has("bill_codes") ? enc.getAsJsonObject("bill_codes") : new JsonObject();
        for (String[] f : new String[][] {{"encounter_id", "id"}, {"pid", "pid"}, {"encounter_date", "date"}, {"location_id", "location_id"},
                {"rendering_provider_id", "provider_id"}, {"encounter_visit_type", "encounter_type"}, {"visit_reason", "visit_reason"}, {"visit_reason_text", "visit_reason_title"}}) {
            bill.addProperty(f[0], text(enc, f[1]));
        }
        bill.addProperty("location", text(StandInServer.find(s.collection("locations"), text(enc, "location_id")), "name"));
        bill.addProperty("rendering_provider", text(StandInServer.find(s.collection("providers"), text(enc, "provider_id")), "full_name"));
        bill.addProperty("appointment_type_id", "1");
        bill.addProperty("appointment_type_name", "Encounter");
        bill.addProperty("status", "draft");
        for (String[] f : new String[][] {{"encounter", "id"}, {"date", "date"}, {"location_id", "location_id"}, {"encounter_type", "encounter_type"},
                {"encounter_type_title", "encounter_type_title"}, {"provider_id", "provider_id"}, {"reason", "visit_reason_title"}, {"template", "template"}, {"type", "type"}}) {
            form.addProperty(f[0], text(enc, f[1]));
        }
        bill.add("FormEncounter", form);
        JsonArray icds = new JsonArray(), procedures = new JsonArray();
        JsonObject clinical = enc.has("clinical_data") ? enc.getAsJsonObject("clinical_data") : new JsonObject();
        java.util.List<JsonObject> dx = new java.util.ArrayList<>();
        for (JsonElement e : clinical.has("health_conditions") ? clinical.getAsJsonArray("health_conditions") : new JsonArray()) {
            JsonObject icd = new JsonObject();
            icd.addProperty("code", text(e.getAsJsonObject(), "code"));
            icd.addProperty("short_desc", text(e.getAsJsonObject(), "title"));
            dx.add(icd);
        }
        for (JsonElement e : codes.has("icd10") ? codes.getAsJsonArray("icd10") : new JsonArray()) dx.add(e.getAsJsonObject().deepCopy());
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonObject icd : dx) {
            if (text(icd, "code").isEmpty() || !seen.add(text(icd, "code"))) continue;
            icd.addProperty("id", text(icd, "id"));
            icd.addProperty("position", icds.size() + 1);
            icds.add(icd);
        }
        java.util.List<String> cpts = new java.util.ArrayList<>();
        for (JsonElement e : s.collection("encounter_enm_codes")) if (text(e.getAsJsonObject(), "encounter_id").equals(text(enc, "id"))) cpts.add(text(e.getAsJsonObject(), "CPT_CODE"));
        for (JsonElement e : codes.has("cpts") ? codes.getAsJsonArray("cpts") : new JsonArray()) cpts.add(text(e.getAsJsonObject(), "code"));
        for (String code : new java.util.LinkedHashSet<>(cpts)) {
            if (code.isEmpty()) continue;
            JsonObject known = null, procedure = new JsonObject(), cpt = new JsonObject();
            for (JsonElement e : s.collection("cpt_codes")) if (text(e.getAsJsonObject(), "CPT_CODE").equals(code)) known = e.getAsJsonObject();
            if (known != null) cpt = known.deepCopy();
            cpt.addProperty("CPT_CODE", code);
            procedure.add("cpt_code", cpt);
            procedure.addProperty("unit", "1");
            procedure.addProperty("unit_type", "UN");
            procedure.addProperty("dos_start", text(enc, "date").length() >= 10 ? text(enc, "date").substring(0, 10) : "");
            procedure.addProperty("dos_end", text(procedure, "dos_start"));
            procedures.add(procedure);
        }
        bill.add("icd_10_codes", icds);
        bill.add("ChargeProcedure", procedures);
        return s.result(route, bill);
    }

    /** Marks a progress note read; answers how many of the patient's notes are still unread. */
    public static JsonObject markRead(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject note = StandInServer.find(records, params.get("id"));
        if (note == null) return StandInServer.envelope("1", "Note not found.");
        note.addProperty("read", "1");
        int unread = 0;
        for (JsonElement e : records) {
            if (text(e.getAsJsonObject(), "pid").equals(text(note, "pid")) && !text(e.getAsJsonObject(), "read").equals("1")) unread++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", text(note, "id"));
        data.addProperty("progress_note_count", unread);
        return s.result(route, data);
    }

    /** Deletes the record that a JSON body names. */
    public static JsonObject delete(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        body.entrySet().forEach(f -> { if (f.getValue().isJsonPrimitive()) params.putIfAbsent(f.getKey(), f.getValue().getAsString()); });
        JsonObject answer = s.delete(route, records, params);
        if (route.has("msg") && "0".equals(text(answer.getAsJsonObject("response"), "code"))) msg(answer, text(route, "msg"));
        return answer;
    }

    /** The notes worklist: encounters with their patients, as the filters the app sends narrow them. */
    public static JsonObject pendingNotes(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        String status = params.getOrDefault("status", "");
        String from = params.getOrDefault("from", ""), to = params.getOrDefault("to", "");
        for (JsonElement e : records) {
            JsonObject enc = e.getAsJsonObject();
            String date = text(enc, "date").length() >= 10 ? text(enc, "date").substring(0, 10) : "";
            JsonObject assigned = enc.has("assigned_provider") ? enc.getAsJsonObject("assigned_provider") : null;
            if (!oneOf(params, "providers", text(enc, "provider_id")) || !oneOf(params, "assign_providers", text(assigned, "id"))
                    || !oneOf(params, "created_by_providers", text(enc, "created_by")) || !oneOf(params, "locations", text(enc, "location_id"))
                    || !oneOf(params, "pid", text(enc, "pid")) || !oneOf(params, "enc_id", text(enc, "id"))
                    || !oneOf(params, "billing_type", text(enc, "billing_type"))
                    || !(status.isEmpty() || status.equals("all") || status.equals(text(enc, "status")))
                    || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) continue;
            JsonObject row = new JsonObject();
            JsonObject encData = enc.deepCopy();
            encData.remove("notes");
            row.add("FormEncounter", encData);
            JsonObject patient = StandInServer.find(s.collection("patients"), text(enc, "pid"));
            if (patient != null) row.add("Patient", patient.deepCopy());
            out.add(row);
        }
        return s.result(route, out);
    }

    /** What a scribe recording may be filed under: the visit reasons, and each encounter type with its templates' sections. */
    public static JsonObject scribeMeta(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject settings = s.collection("encounter_settings").get(0).getAsJsonObject();
        JsonArray types = new JsonArray();
        for (JsonElement t : settings.getAsJsonArray("encounter_types")) {
            JsonObject type = t.getAsJsonObject().deepCopy();
            JsonArray templates = new JsonArray();
            for (JsonElement e : settings.getAsJsonArray("encounter_templates")) {
                JsonObject template = e.getAsJsonObject().deepCopy();
                if (!text(template, "encounter_type").equals(text(type, "slug"))) continue;
                JsonObject fake = new JsonObject();
                fake.addProperty("template", text(template, "slug"));
                template.add("sections", sectionsOf(s, fake));
                templates.add(template);
            }
            type.add("template", templates);
            types.add(type);
        }
        JsonObject data = new JsonObject();
        data.add("visit_reasons", settings.getAsJsonArray("visit_reasons"));
        data.add("encounter", types);
        return s.result(route, data);
    }

    /** Keeps the recordings the app sends (note_data, a JSON list as text); the stand-in transcribes nothing, so each is processed as sent. */
    public static JsonObject scribeAdd(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        for (JsonElement e : com.google.gson.JsonParser.parseString(text(body, "note_data").isEmpty() ? "[]" : text(body, "note_data")).getAsJsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            rec.remove("id");
            rec.addProperty("processed", true);
            rec.addProperty("queued", false);
            rec.addProperty("user_id", text(user, "id"));
            rec.addProperty("created_by", text(user, "id"));
            rec.addProperty("created_by_name", name(user));
            if (text(rec, "created").isEmpty()) rec.addProperty("created", now());
            s.save(route, records, Map.of(), rec);
        }
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /** The signed-in user's processed recordings (keyword "1"), or those filed into a note (keyword "2"). */
    public static JsonObject scribeList(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        String user = text(s.user(params), "id"), keyword = params.getOrDefault("keyword", "");
        for (JsonElement e : records) {
            JsonObject rec = e.getAsJsonObject();
            boolean filed = rec.has("encounter");
            if (text(rec, "user_id").equals(user) && (keyword.equals("2") ? filed : !filed)) out.add(rec.deepCopy());
        }
        return s.result(route, out);
    }

    /** Files a recording into the encounter the app names (a draft), or a new one of the patient: its sections' texts go into the note. */
    public static JsonObject scribeEncounter(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject rec = StandInServer.find(records, body.has("record_id") ? text(body, "record_id") : text(body, "id"));
        if (rec == null) return StandInServer.envelope("1", "Recording not found.");
        JsonObject enc = StandInServer.find(s.collection("encounters"), text(body, "encounter"));
        if (enc != null && "signed".equals(text(enc, "status"))) return StandInServer.envelope("1", "A signed note cannot be changed.");
        if (enc == null) {
            Map<String, String> fields = new java.util.HashMap<>(Map.of("token", params.get("token")));
            for (String f : new String[] {"pid", "provider_id", "template", "encounter_type", "location_id", "date"}) fields.put(f, text(body, f));
            String reason = title(s.collection("encounter_settings").get(0).getAsJsonObject().getAsJsonArray("visit_reasons"), "slug", text(body, "visit_reason"), "title");
            fields.put("visit_reason", reason == null ? text(body, "visit_reason") : reason);
            JsonObject encRoute = route.deepCopy();
            encRoute.addProperty("id", "encounter");
            JsonObject saved = saveEncounter(s, encRoute, s.collection("encounters"), fields, new JsonObject());
            enc = StandInServer.find(s.collection("encounters"), text(saved.getAsJsonObject("response").getAsJsonObject("data"), "id"));
        }
        enc.add("notes", merged(sectionsOf(s, enc), body.has("encounter_section") ? body.getAsJsonArray("encounter_section") : rec.getAsJsonArray("encounter_section")));
        rec.addProperty("encounter", text(enc, "id"));
        JsonObject answer = s.result(route, enc.deepCopy());
        msg(answer, "Encounter created successfully.");
        return answer;
    }

    /** A letter to preview: with preview=letter a new one from the template the id names, filled for the patient; else the saved letter. */
    public static JsonObject letterPreview(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        if (!"letter".equals(params.get("preview"))) return s.result(route, StandInServer.find(records, params.get("id")));
        JsonObject template = StandInServer.find(s.collection("letter_templates"), params.get("id"));
        JsonObject patient = StandInServer.find(s.collection("patients"), params.get("pid"));
        if (template == null || patient == null) return StandInServer.envelope("1", "Template not found.");
        JsonObject letter = new JsonObject();
        letter.addProperty("id", "");
        letter.addProperty("pid", text(patient, "pid"));
        letter.addProperty("template_id", text(template, "id"));
        for (String f : new String[] {"template_name", "template_type", "template_header"}) letter.addProperty(f, text(template, f));
        letter.addProperty("is_signed", 0);
        letter.addProperty("template", text(template, "template").replace("[[patient_name]]", text(patient, "fname") + " " + text(patient, "lname"))
                .replace("[[dob]]", text(patient, "dob")).replace("[[date]]", now().substring(0, 10)).replace("[[provider_name]]", name(s.user(params))));
        return s.result(route, letter);
    }

    /**
     * A patient's letters, each with the uuid of its PDF: the letter's title and text, kept with the attachments (made the
     * first time it is listed, remade from the letter as it stands each time), which /messages/get_attachment serves.
     */
    public static JsonObject letters(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = s.list(route, records, params);
        for (JsonElement e : answer.getAsJsonObject("response").getAsJsonArray("data")) {
            JsonObject listed = e.getAsJsonObject(), letter = StandInServer.find(records, text(listed, "id"));
            java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of(text(letter, "template_name")));
            for (String part : text(letter, "template").split("</p>|<br */?>")) {
                String line = part.replaceAll("<[^>]*>", "").trim();
                if (!line.isEmpty()) lines.add(line);
            }
            Messaging.keepPdf(s, letter, "letter-" + text(letter, "id") + ".pdf", lines.toArray(new String[0]));
            listed.addProperty("uuid", text(letter, "uuid"));
        }
        return answer;
    }

    /** Saves a letter (new when its id is empty); signing records who signed it and when, unsigning clears that. */
    public static JsonObject letterSave(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        JsonObject before = StandInServer.find(records, text(body, "id"));
        boolean wasSigned = before != null && text(before, "is_signed").equals("1");
        body.addProperty("updated", now());
        body.addProperty("updated_by", name(user));
        if (body.has("is_signed") && body.get("is_signed").getAsInt() == 1) {
            if (!wasSigned) {
                body.addProperty("sign_by", name(user));
                body.addProperty("sign_on", now());
            }
        } else {
            body.addProperty("sign_by", "");
            body.addProperty("sign_on", "");
        }
        JsonObject answer = s.save(route, records, Map.of("token", params.get("token")), body);
        JsonObject letter = StandInServer.find(records, text(answer.getAsJsonObject("response").getAsJsonObject("data"), "id"));
        letter.addProperty("document_id", text(letter, "id"));
        answer = s.result(route, letter.deepCopy());
        boolean signed = letter.get("is_signed").getAsInt() == 1;
        msg(answer, signed && !wasSigned ? "Letter signed successfully." : !signed && wasSigned ? "Letter unsigned successfully." : "Letter saved successfully.");
        return answer;
    }

    /** The printable document of a letter; counts the print and who printed it. */
    public static JsonObject letterPrint(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject letter = StandInServer.find(records, params.get("letter_order_id"));
        if (letter == null) return StandInServer.envelope("1", "Letter not found.");
        letter.addProperty("print_count", String.valueOf(Integer.parseInt(text(letter, "print_count").isEmpty() ? "0" : text(letter, "print_count")) + 1));
        letter.addProperty("printed_by", name(s.user(params)));
        letter.addProperty("printed_on", now());
        JsonObject doc = new JsonObject();
        doc.addProperty("uuid", text(letter, "uuid"));
        doc.addProperty("type", "letter_order");
        doc.addProperty("content", text(letter, "template"));
        doc.addProperty("file_name", text(letter, "template_name") + ".pdf");
        doc.addProperty("file_type", "application/pdf");
        JsonArray docs = new JsonArray();
        docs.add(doc);
        return s.result(route, docs);
    }

    /** The review of systems form: every system with its items, holding the answers (and each item's details) of the review ros_id names. */
    public static JsonObject rosForm(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject review = StandInServer.find(records, params.get("ros_id"));
        JsonArray systems = s.collection("ros_systems").deepCopy();
        for (JsonElement sys : systems) {
            JsonObject answered = review == null ? null : StandInServer.find(review.getAsJsonArray("ros_filled_data"), text(sys.getAsJsonObject(), "id"));
            if (answered == null) continue;
            sys.getAsJsonObject().add("normal", answered.get("normal"));
            sys.getAsJsonObject().add("comments", answered.get("comments"));
            for (JsonElement item : sys.getAsJsonObject().getAsJsonArray("child")) {
                JsonObject a = StandInServer.find(answered.getAsJsonArray("child"), text(item.getAsJsonObject(), "id"));
                if (a == null) continue;
                item.getAsJsonObject().add("review", a.get("review"));
                if (a.has("history_data")) item.getAsJsonObject().add("history_data", a.get("history_data"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", systems);
        if (review != null) {
            JsonObject misc = review.deepCopy();
            misc.remove("ros_filled_data");
            data.add("ros_data", misc);
        }
        data.add("form_data", s.collection("ros_form_data").get(0));
        JsonObject answer = s.result(route, data);
        JsonObject meta = new JsonObject();
        meta.addProperty("ros_id", review == null ? "" : text(review, "id"));
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /** Saves a review of systems from the flat list the app posts (systems, each followed by its items, linked by parent_id). */
    public static JsonObject rosSave(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray filled = new JsonArray();
        StringBuilder reviewed = new StringBuilder();
        for (JsonElement e : com.google.gson.JsonParser.parseString(params.getOrDefault("ros", "[]")).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            row.addProperty("id", text(row, "ros_list_id"));
            JsonElement history = row.get("history_data");
            if (history != null && history.isJsonObject() && history.getAsJsonObject().has("unit")) { // the duration typed, as the form reads it back
                history.getAsJsonObject().add("duration_unit", history.getAsJsonObject().remove("unit"));
            }
            JsonObject parent = StandInServer.find(filled, text(row, "parent_id"));
            if (parent == null) {
                row.add("child", new JsonArray());
                filled.add(row);
            } else {
                parent.getAsJsonArray("child").add(row);
                if (!text(row, "review").isEmpty()) reviewed.append(reviewed.length() > 0 ? ", " : "").append(text(row, "title"));
            }
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("id", params.getOrDefault("ros_id", ""));
        for (String f : new String[] {"pid", "encounter", "date"}) fields.addProperty(f, params.getOrDefault(f, ""));
        fields.add("ros_filled_data", filled);
        fields.addProperty("reviewed_items", reviewed.toString());
        JsonObject user = s.user(params);
        fields.addProperty("provider_name", name(user));
        fields.addProperty("updated_by", text(user, "id"));
        fields.addProperty("updated", now());
        s.save(route, records, Map.of("token", params.get("token")), fields);
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /** The member under which each history's items travel, by history type. */
    private static final Map<String, String> HISTORY_KEYS = Map.of("family_history", "FamilyHistory", "social_history", "SocialHistory",
            "medical_history", "MedicalHistory", "surgical_history", "SurgicalHistory", "hospitalization_history", "HospitalizationHistory",
            "obgyn_history", "obgyn_history");

    /**
     * A patient's history of one type: its items (a collection per type) and its header (comments, unremarkable, who updated it);
     * with group_by_type (the note's histories), every type's, each header saying whether the history holds anything.
     */
    public static JsonObject history(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = params.getOrDefault("type", ""), pid = params.getOrDefault("pid", "");
        if (type.isEmpty() && "1".equals(params.get("group_by_type"))) {
            JsonObject all = new JsonObject();
            for (String t : HISTORY_KEYS.keySet()) {
                JsonObject data = historyOf(s, records, t, pid), header = data.has("History") ? data.getAsJsonObject("History") : new JsonObject();
                header.addProperty("history_has_data", data.getAsJsonArray(HISTORY_KEYS.get(t)).size() > 0 || header.has("unremarkable") && header.get("unremarkable").getAsBoolean());
                data.add("History", header);
                all.add(t, data);
            }
            return s.result(route, all);
        }
        if (!HISTORY_KEYS.containsKey(type)) return StandInServer.envelope("1", "Unknown history type.");
        return s.result(route, historyOf(s, records, type, pid));
    }

    private static JsonObject historyOf(StandInServer s, JsonArray records, String type, String pid) {
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement e : s.collection(type)) if (text(e.getAsJsonObject(), "pid").equals(pid)) items.add(e.deepCopy());
        data.add(HISTORY_KEYS.get(type), items);
        for (JsonElement e : records) {
            JsonObject h = e.getAsJsonObject();
            if (text(h, "pid").equals(pid) && text(h, "type").equals(type)) data.add("History", h.deepCopy());
        }
        return data;
    }

    /**
     * Saves a history of the route's type: its header, and the posted items (a list, or a list as text). With "replace" the list
     * is the whole history; else each item is added, or updated when its id is known. An item's "message", the line its list shows,
     * joins the item's fields the route names; each relative of a family history gets the line its row shows. Each field "copy"
     * names ({"field": "from"}) is kept as a copy of the other (after the titles).
     */
    public static JsonObject historySave(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = text(route, "history");
        params.forEach((k, v) -> { if (!k.equals("token") && !body.has(k)) body.addProperty(k, v); });
        String pid = text(body, "pid");
        JsonObject user = s.user(params);
        JsonObject header = null;
        for (JsonElement e : records) {
            if (text(e.getAsJsonObject(), "pid").equals(pid) && text(e.getAsJsonObject(), "type").equals(type)) header = e.getAsJsonObject();
        }
        if (header == null) {
            header = new JsonObject();
            header.addProperty("id", String.valueOf(records.size() + 23001));
            header.addProperty("pid", pid);
            header.addProperty("type", type);
            header.addProperty("created", now());
            header.addProperty("created_by_name", name(user));
            records.add(header);
        }
        if (body.has("unremarkable")) header.addProperty("unremarkable", text(body, "unremarkable").matches("1|true"));
        if (body.has("overall_comments")) header.addProperty("comments", text(body, "overall_comments"));
        header.addProperty("date", text(body, "date").isEmpty() ? now() : text(body, "date"));
        header.addProperty("updated", now());
        header.addProperty("updated_by_name", name(user));
        JsonElement posted = body.get(HISTORY_KEYS.get(type));
        if (posted != null && posted.isJsonPrimitive()) posted = com.google.gson.JsonParser.parseString(posted.getAsString());
        JsonArray items = s.collection(type);
        if (route.has("replace") && (posted != null || (header.has("unremarkable") && header.get("unremarkable").getAsBoolean()))) {
            for (int i = items.size() - 1; i >= 0; i--) if (text(items.get(i).getAsJsonObject(), "pid").equals(pid)) items.remove(i);
        }
        for (JsonElement e : posted == null ? new JsonArray() : posted.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("pid", pid);
            item.addProperty("history_id", text(header, "id"));
            item.addProperty("updated", now());
            item.addProperty("updated_by_name", name(user));
            if (route.has("replace")) item.remove("id");
            if (!item.has("message") && route.has("message")) {
                StringBuilder message = new StringBuilder();
                for (JsonElement f : route.getAsJsonArray("message")) {
                    String v = text(item, f.getAsString());
                    if (!v.isEmpty()) message.append(message.length() > 0 ? ", " : "").append(v);
                }
                item.addProperty("message", message.toString());
            }
            for (JsonElement r : item.has("relationships") ? item.getAsJsonArray("relationships") : new JsonArray()) {
                JsonObject rel = r.getAsJsonObject();
                rel.addProperty("message", text(rel, "relationship") + (text(rel, "health_status").isEmpty() ? "" : ". Health status is " + text(rel, "health_status"))
                        + (text(rel, "age_at_diagnosis").isEmpty() ? "" : ". Age at diagnosis was (approx.) " + text(rel, "age_at_diagnosis")));
            }
            for (JsonElement f : route.has("titles") ? route.getAsJsonArray("titles") : new JsonArray()) {
                item.addProperty(f.getAsString() + "_title", settingTitle(s, type, f.getAsString(), text(item, f.getAsString())));
            }
            for (Map.Entry<String, JsonElement> f : route.has("copy") ? route.getAsJsonObject("copy").entrySet() : new JsonObject().entrySet()) {
                item.addProperty(f.getKey(), text(item, f.getValue().getAsString()));
            }
            s.save(route, items, Map.of(), item);
        }
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /** The title of the option of that id (or option id) in the history's settings list `field`; "" when there is none. */
    private static String settingTitle(StandInServer s, String type, String field, String id) {
        for (JsonElement e : s.collection("history_settings")) {
            if (!text(e.getAsJsonObject(), "type").equals(type) || !e.getAsJsonObject().has(field)) continue;
            for (JsonElement o : e.getAsJsonObject().getAsJsonArray(field)) {
                if (o.isJsonObject() && !id.isEmpty() && (text(o.getAsJsonObject(), "id").equals(id) || text(o.getAsJsonObject(), "option_id").equals(id))) {
                    return text(o.getAsJsonObject(), "title");
                }
            }
        }
        return "";
    }

    /** The parts of a patient's OB/GYN history, each a collection, with the title its line in the history's message takes. */
    private static final String[][] OB_PARTS = {{"obgyn_menstrual", "Menstrual"}, {"obgyn_pregnancies", "Past Pregnancy"},
        {"obgyn_obstetricals", "Obstetrical"}, {"obgyn_gynecological", "Gynecological"}, {"obgyn_genetic_screening", "Genetic Screening"},
        {"obgyn_infection", "Infection"}, {"obgyn_past_medical", "Past Medical"}};

    /** One part of the patient's OB/GYN history, under the route's "part": its record, or with "many" its list. */
    public static JsonObject obPart(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : records) if (text(e.getAsJsonObject(), "pid").equals(params.get("pid"))) mine.add(e.deepCopy());
        JsonObject data = new JsonObject();
        if (route.has("many")) data.add(text(route, "part"), mine);
        else if (!mine.isEmpty()) data.add(text(route, "part"), mine.get(0));
        return s.result(route, data);
    }

    /** Saves a part of the OB/GYN history as posted: the record the id names, else (one a patient, unless "many") the patient's, else a new one. */
    public static JsonObject obPartSave(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params), rec = StandInServer.find(records, text(body, "id"));
        for (JsonElement e : records) if (rec == null && !route.has("many") && text(e.getAsJsonObject(), "pid").equals(text(body, "pid"))) rec = e.getAsJsonObject();
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("id", String.valueOf(StandInServer.nextId(records)));
            rec.addProperty("created", now());
            rec.addProperty("created_by", name(user));
            records.add(rec);
        }
        for (Map.Entry<String, JsonElement> f : body.entrySet()) if (!f.getKey().equals("id")) rec.add(f.getKey(), f.getValue());
        rec.addProperty("updated", now());
        rec.addProperty("updated_by", name(user));
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /** Saves the OB/GYN history's header and the line its list shows: the overall comments, and a message of the parts entered. */
    public static JsonObject obgynSave(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        body.addProperty("overall_comments", text(body, "comments"));
        if (text(body, "date").length() == 16) body.addProperty("date", text(body, "date") + ":00");
        historySave(s, route, records, params, body);
        String pid = text(body, "pid");
        JsonArray items = s.collection("obgyn_history");
        JsonObject item = null;
        for (JsonElement e : items) if (text(e.getAsJsonObject(), "pid").equals(pid)) item = e.getAsJsonObject();
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", String.valueOf(StandInServer.nextId(items)));
            item.addProperty("pid", pid);
            item.addProperty("created", now());
            item.addProperty("created_by_name", name(s.user(params)));
            items.add(item);
        }
        StringBuilder message = new StringBuilder();
        for (String[] part : OB_PARTS) {
            for (JsonElement e : s.collection(part[0])) {
                if (!text(e.getAsJsonObject(), "pid").equals(pid)) continue;
                message.append("<b>").append(part[1]).append("</b> ").append(answersLine(s, part[0], e.getAsJsonObject())).append("<br>");
            }
        }
        item.addProperty("message", message.toString());
        item.addProperty("comments", text(body, "comments"));
        item.addProperty("date", text(body, "date"));
        item.addProperty("updated", now());
        item.addProperty("updated_by_name", name(s.user(params)));
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /**
     * An OB/GYN part's answers under their titles (data/notes/obgyn_titles.json), in the form's order: "Title: answer, answer; Title: ...".
     * A field is titled by its own name or by the longest one it starts with ("congenital_patient" under "congenital"); the rest of
     * its name is an answer's word ("patient": "Patient" when checked), a yes/no question's "1" reads Yes, and a nested part reads its
     * own answers. 0, false and empty are left out; fields with no title (ids, stamps) too.
     */
    static String answersLine(StandInServer s, String part, JsonObject record) {
        JsonObject titles = StandInServer.find(s.collection("obgyn_titles"), part), words = StandInServer.find(s.collection("obgyn_titles"), "answers");
        JsonObject all = titles.getAsJsonObject("titles");
        JsonArray questions = titles.has("questions") ? titles.getAsJsonArray("questions") : new JsonArray();
        Map<String, java.util.List<String>> said = new java.util.LinkedHashMap<>();
        for (String f : record.keySet()) {
            String stem = null;
            for (String t : all.keySet()) if ((f.equals(t) || f.startsWith(t + "_")) && (stem == null || t.length() > stem.length())) stem = t;
            if (stem == null) continue;
            String rest = f.equals(stem) ? (questions.contains(new com.google.gson.JsonPrimitive(stem)) ? "?" : "") : f.substring(stem.length() + 1);
            String answer = answer(words, rest, record.get(f));
            if (!answer.isEmpty()) said.computeIfAbsent(stem, k -> new java.util.ArrayList<>()).add(answer);
        }
        StringBuilder line = new StringBuilder();
        for (String t : all.keySet()) if (said.containsKey(t)) line.append(line.length() > 0 ? "; " : "").append(text(all, t)).append(": ").append(String.join(", ", said.get(t)));
        return line.toString();
    }

    /** One answer, as answersLine reads it: `rest` is "?" for a yes/no question, a flag's or a field's name, else its value alone. */
    private static String answer(JsonObject words, String rest, JsonElement v) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        if (v.isJsonArray()) for (JsonElement e : v.getAsJsonArray()) parts.add(answer(words, rest, e));
        if (v.isJsonObject()) for (Map.Entry<String, JsonElement> f : v.getAsJsonObject().entrySet()) parts.add(answer(words, f.getKey(), f.getValue()));
        if (!v.isJsonPrimitive()) return String.join(", ", parts.stream().filter(p -> !p.isEmpty()).toArray(String[]::new));
        String value = v.getAsString(), flag = text(words.getAsJsonObject("flags"), rest), field = text(words.getAsJsonObject("fields"), rest);
        if (value.matches("|0|false")) return "";
        if (rest.equals("?") || !flag.isEmpty()) return value.matches("1|true") ? (flag.isEmpty() ? "Yes" : flag) : value;
        return field.isEmpty() ? value : field + ": " + value;
    }

    /** A record's entered fields, as "name: value" joined by commas, leaving out those whose names match skip. */
    static String fieldsLine(JsonObject record, String skip) {
        StringBuilder line = new StringBuilder();
        for (String f : record.keySet()) {
            if (f.matches(skip) || text(record, f).isEmpty()) continue;
            line.append(line.length() > 0 ? ", " : "").append(f.replace('_', ' ')).append(": ").append(text(record, f));
        }
        return line.toString();
    }

    /** The practice's form builder forms of the type asked, for a patient of the age asked (from_age..to_age in years). */
    public static JsonObject forms(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        String days = params.getOrDefault("patient_age_in_days", "");
        for (JsonElement e : s.matching(route, records, params)) {
            JsonObject form = e.getAsJsonObject();
            if (!days.isEmpty()) {
                double years = Integer.parseInt(days) / 365.25;
                if (!text(form, "from_age").isEmpty() && years < Double.parseDouble(text(form, "from_age"))) continue;
                if (!text(form, "to_age").isEmpty() && years > Double.parseDouble(text(form, "to_age"))) continue;
            }
            out.add(form);
        }
        return s.result(route, out);
    }

    /** Saves the patient's assessments the app sends, each as a record, signed or not, with who recorded it. */
    public static JsonObject saveAssessments(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        boolean signed = body.has("signed") && body.get("signed").getAsBoolean();
        for (JsonElement e : body.getAsJsonArray("assessments")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("id", text(body, "id"));
            a.addProperty("pid", text(body, "pid"));
            a.addProperty("signed", signed);
            a.addProperty("signed_value", signed ? "signed" : "unsigned");
            a.addProperty("signed_by_name", signed ? name(user) : "");
            a.addProperty("updated", now());
            a.addProperty("updated_by_name", name(user));
            s.save(route, records, Map.of("token", params.get("token")), a);
        }
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /** Signs or unsigns an assessment of a patient. */
    public static JsonObject signAssessment(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject a = StandInServer.find(records, params.get("assessment_id"));
        if (a == null) return StandInServer.envelope("1", "Assessment not found.");
        boolean signed = "true".equals(params.get("is_sign"));
        a.addProperty("signed", signed);
        a.addProperty("signed_value", signed ? "signed" : "unsigned");
        a.addProperty("signed_by_name", signed ? name(s.user(params)) : "");
        return StandInServer.envelope("0", signed ? "Assessment signed successfully." : "Assessment unsigned successfully.");
    }

    /** True when the param is empty or its comma-separated values hold the value. */
    private static boolean oneOf(Map<String, String> params, String param, String value) {
        String want = params.getOrDefault(param, "");
        return want.isEmpty() || java.util.Arrays.asList(want.split(",")).contains(value);
    }

    private static JsonObject noteData(StandInServer s, JsonObject route, JsonObject enc, JsonObject user) {
        JsonObject data = new JsonObject();
        boolean owner = text(enc, "provider_id").equals(text(user, "provider_id"));
        JsonArray sections = sectionsOf(s, enc);
        data.addProperty("encounter", text(enc, "id"));
        data.addProperty("owner", owner);
        if (!owner) data.addProperty("owner_error", ownerError(enc, "sign"));
        data.addProperty("deleted", "deleted".equals(text(enc, "status")) ? 1 : 0);
        data.addProperty("pregnancy_case", Record.pregnancyOf(s, text(enc, "pid")) != null);
        data.add("notes", sections);
        if (enc.has("clinical_data")) data.add("clinical_data", enc.get("clinical_data").deepCopy());
        if (enc.has("allergies")) data.add("allergies", enc.get("allergies").deepCopy()); // the allergies read from the note's dictation
        JsonObject encData = enc.deepCopy();
        encData.remove("notes");
        encData.remove("allergies");
        JsonObject location = StandInServer.find(s.collection("locations"), text(enc, "location_id"));
        if (location != null) encData.add("Location", location.deepCopy());
        billStatus(s, encData);
        billStatus(s, data);
        data.add("encounter_data", encData);
        if (enc.has("signed_on")) data.add("signed_on", enc.get("signed_on"));
        JsonArray addenda = addenda(s.collection("note_addenda"), text(enc, "id"));
        data.add("addendum_list", addenda);
        JsonArray segments = new JsonArray();
        segment(segments, "encounter", text(enc, "template_title"), "<h2>" + text(enc, "template_title") + "</h2><p>" + text(enc, "visit_reason_title")
                + " &middot; " + text(enc, "provider_name") + " &middot; " + text(enc, "date") + "</p>");
        for (JsonElement e : sections) {
            JsonObject sec = e.getAsJsonObject();
            if (!text(sec, "note_text").isEmpty()) segment(segments, text(sec, "slug"), text(sec, "title"), "<h3>" + text(sec, "title") + "</h3><p>" + text(sec, "note_text") + "</p>");
        }
        // One section per list kept on the note (its clinical data's comma-joined ids): the names of the allergies and devices accepted on it.
        JsonObject kept = enc.has("clinical_data") && enc.get("clinical_data").isJsonObject() ? enc.getAsJsonObject("clinical_data") : new JsonObject();
        for (String[] list : new String[][] {{"allergies", "Allergies", "name"}, {"devices", "Devices", "device_name"}}) {
            StringBuilder names = new StringBuilder();
            for (String id : text(kept, list[0]).split(",")) {
                JsonObject r = StandInServer.find(s.collection(list[0]), id.trim());
                if (r != null && text(r, "pid").equals(text(enc, "pid"))) names.append(names.length() == 0 ? "" : ", ").append(text(r, list[2]));
            }
            if (names.length() > 0) segment(segments, list[0], list[1], "<h3>" + list[1] + "</h3><p>" + names + "</p>");
        }
        if (enc.has("signed_on")) segment(segments, "signature", "Signature", "<p>Signed by " + text(enc, "provider_name") + " on " + text(enc, "signed_on") + "</p>");
        for (JsonElement e : addenda) segment(segments, "addendum", "Addendum", "<h3>Addendum</h3><p>" + text(e.getAsJsonObject(), "addendum") + "</p>");
        StringBuilder html = new StringBuilder();
        for (JsonElement e : segments) html.append(text(e.getAsJsonObject(), "html"));
        data.add("preview_segments", segments);
        data.addProperty("preview", html.toString());
        if (enc.has("signed_on")) data.addProperty("signed_note", html.toString());
        return data;
    }

    private static void segment(JsonArray segments, String slug, String title, String html) {
        JsonObject seg = new JsonObject();
        seg.addProperty("slug", slug);
        seg.addProperty("title", title);
        seg.addProperty("html", html);
        segments.add(seg);
    }

    private static JsonArray sectionsOf(StandInServer s, JsonObject enc) {
        if (enc.has("notes")) return enc.getAsJsonArray("notes").deepCopy();
        JsonArray out = new JsonArray();
        for (JsonElement e : s.collection("note_templates")) {
            if (!text(e.getAsJsonObject(), "slug").equals(text(enc, "template"))) continue;
            for (JsonElement sec : e.getAsJsonObject().getAsJsonArray("sections")) {
                JsonObject section = sec.getAsJsonObject().deepCopy();
                section.addProperty("note_text", "");
                out.add(section);
            }
        }
        return out;
    }

    /** The sections with the texts of the posted sections of the same slug. */
    private static JsonArray merged(JsonArray sections, JsonArray posted) {
        for (JsonElement p : posted == null ? new JsonArray() : posted) {
            JsonObject in = p.getAsJsonObject();
            JsonObject at = null;
            for (JsonElement e : sections) if (text(e.getAsJsonObject(), "slug").equals(text(in, "slug"))) at = e.getAsJsonObject();
            if (at == null) sections.add(at = new JsonObject());
            for (String f : new String[] {"slug", "title", "note_text", "note_label", "note_form_id", "audio_file", "xlu"}) {
                if (in.has(f)) at.add(f, in.get(f));
            }
        }
        return sections;
    }

    /** The encounter settings, with the cases of the patient the pid names (id, reason) for the Case boxes. */
    public static JsonObject encounterSettings(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject settings = records.get(0).getAsJsonObject().deepCopy();
        JsonArray cases = new JsonArray();
        for (JsonElement e : s.collection("cases")) {
            JsonObject c = e.getAsJsonObject(), one = new JsonObject();
            if (!text(c, "pid").equals(params.getOrDefault("pid", ""))) continue;
            one.addProperty("id", text(c, "id"));
            one.addProperty("reason", text(c, "reason"));
            cases.add(one);
        }
        settings.add("patient_cases", cases);
        return s.result(route, settings);
    }

    /**
     * A note's sections as the preview shows them (note: the sections as JSON, or one "##title" tag to evaluate), each
     * "##title" of a kept phrase (note_codes) put as that phrase's text.
     */
    public static JsonObject notePreview(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String sent = params.getOrDefault("note", "").trim();
        JsonArray sections = new JsonArray();
        if (sent.startsWith("[")) {
            sections = com.google.gson.JsonParser.parseString(sent).getAsJsonArray();
        } else {
            JsonObject one = new JsonObject();
            one.addProperty("section_title", "");
            one.addProperty("note", sent);
            sections.add(one);
        }
        JsonArray notes = new JsonArray();
        for (JsonElement e : sections) {
            JsonObject sec = e.getAsJsonObject(), note = new JsonObject();
            String text = text(sec, "note");
            for (JsonElement c : records) {
                String tag = "##" + text(c.getAsJsonObject(), "title");
                if (tag.length() > 2) text = text.replaceAll("(?i)" + java.util.regex.Pattern.quote(tag), java.util.regex.Matcher.quoteReplacement(text(c.getAsJsonObject(), "note")));
            }
            note.addProperty("section_title_id", text(sec, "section_title_id"));
            note.addProperty("section_title", text(sec, "section_title"));
            note.addProperty("note", text);
            note.addProperty("sort_order", notes.size());
            notes.add(note);
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_html", "0");
        data.add("notes", notes);
        return s.result(route, data);
    }

    /** Saves a note template (title; note: the editor's sections as JSON, or a plain text): its sections with their text. */
    public static JsonObject addNoteTemplate(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        if (params.getOrDefault("title", "").isBlank()) return StandInServer.envelope("1", "Please enter the template's title.");
        String sent = params.getOrDefault("note", "").trim();
        JsonArray sections = new JsonArray();
        for (JsonElement e : sent.startsWith("[") ? com.google.gson.JsonParser.parseString(sent).getAsJsonArray() : new JsonArray()) {
            JsonObject sec = e.getAsJsonObject(), one = new JsonObject();
            one.addProperty("id", text(sec, "section_title_id"));
            one.addProperty("title", text(sec, "section_title"));
            one.addProperty("note", text(sec, "note"));
            sections.add(one);
        }
        if (!sent.startsWith("[")) params.put("text", params.get("note"));
        params.remove("note");
        body.add("sections", sections);
        return s.save(route, records, params, body);
    }

    /** Deletes a care stream message (JSON body: id) that the signed-in user sent; another's message stays. */
    public static JsonObject deleteActivity(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject feed = StandInServer.find(records, text(body, "id"));
        if (feed == null) return StandInServer.envelope("1", "Message not found.");
        JsonObject sent = feed.has("record") && feed.get("record").isJsonObject() ? feed.getAsJsonObject("record") : new JsonObject();
        String sender = text(sent, "sender_id").isEmpty() ? text(feed, "provider_id") : text(sent, "sender_id");
        if (!sender.equals(text(s.user(params), "id"))) return StandInServer.envelope("1", "Only the message's sender can delete it.");
        records.remove(feed);
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /**
     * Whether the allergy of the title sent is already on the patient's list: if so, the note asks to update that record
     * (check_required, message, its id); else the allergy is added to the note as new.
     */
    public static JsonObject existAllergy(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject data = new JsonObject();
        data.addProperty("check_required", false);
        for (JsonElement e : records) {
            JsonObject a = e.getAsJsonObject();
            if (!text(a, "pid").equals(params.getOrDefault("pid", "")) || !text(a, "name").equalsIgnoreCase(params.getOrDefault("title", "").trim())) continue;
            data.addProperty("check_required", true);
            data.addProperty("id", text(a, "id"));
            data.addProperty("message", text(a, "name") + " is already on the patient's allergy list. Do you want to update it?");
        }
        return s.result(route, data);
    }

    /** The patient's devices, implantable and general, as a note's Devices lists them; a device past its expiry date is marked expired. */
    public static JsonObject noteDevices(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        String today = java.time.LocalDate.now().toString();
        for (JsonElement e : records) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            if (!text(d, "pid").equals(params.getOrDefault("pid", ""))) continue;
            String expires = text(d, "expiration_date");
            d.addProperty("is_expired", !expires.isEmpty() && expires.compareTo(today) < 0 ? "1" : "0");
            out.add(d);
        }
        return s.result(route, out);
    }

    /** A Direct message from the inbox form (email, subject, message): sent as /direct/send_message.json sends one. */
    public static JsonObject directMessage(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject mail = new JsonObject(), direct = route.deepCopy();
        mail.addProperty("to", params.getOrDefault("email", ""));
        mail.addProperty("subject", params.getOrDefault("subject", ""));
        mail.addProperty("body", params.getOrDefault("message", ""));
        mail.addProperty("pid", params.getOrDefault("pid", ""));
        direct.addProperty("direct", true);
        return Messaging.sendMail(s, direct, records, params, mail);
    }

    /**
     * The TCM record of the encounter sent (the one it was created from, entity_id, or that lists it): data is true while the
     * 30 days after its discharge are not over, when the app asks before billing.
     */
    public static JsonObject tcmByEncounter(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject enc = StandInServer.find(s.collection("encounters"), params.get("encounter"));
        for (JsonElement e : records) {
            JsonObject t = e.getAsJsonObject();
            boolean lists = t.has("encounters") && t.get("encounters").toString().contains("\"id\":\"" + params.get("encounter") + "\"");
            if (!lists && (enc == null || !text(enc, "entity_id").equals(text(t, "id")))) continue;
            String discharged = text(t, "discharge_date");
            boolean early = !discharged.isEmpty() && java.time.LocalDate.parse(discharged).plusDays(30).isAfter(java.time.LocalDate.now());
            JsonObject answer = s.result(route, new com.google.gson.JsonPrimitive(early));
            answer.getAsJsonObject("response").add("tcm", t.deepCopy());
            return answer;
        }
        return StandInServer.envelope("1", "No TCM record for this encounter.");
    }

    private static JsonArray addenda(JsonArray all, String encounter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (text(e.getAsJsonObject(), "note_id").equals(encounter)) out.add(e.deepCopy());
        return out;
    }

    private static String ownerError(JsonObject enc, String act) {
        return "Only " + text(enc, "provider_name") + ", the note's provider, can " + act + " it.";
    }

    /** The field `field` of the record in `list` whose `key` is `value`, or null. */
    static String title(JsonArray list, String key, String value, String field) {
        for (JsonElement e : list) {
            if (value != null && value.equals(text(e.getAsJsonObject(), key))) return text(e.getAsJsonObject(), field);
        }
        return null;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) params.put(key, value);
    }

    static String name(JsonObject user) {
        return user == null ? "" : (text(user, "fname") + " " + text(user, "lname")).trim();
    }

    static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    static void msg(JsonObject answer, String msg) {
        answer.getAsJsonObject("response").addProperty("msg", msg);
        answer.getAsJsonObject("response").addProperty("message", msg);
    }
}
