/*
 * The messaging area's rules of the EHR stand-in (not the real server): eFax lists and counters, and the other
 * endpoints of fax, messaging, calls and telemedicine whose answers the route options cannot say.
 */
package standin;

import static standin.Programs.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Messaging {
    private static final int PAGE_SIZE = 20;

    private Messaging() {
    }

    /** Whether a flag param asks for this filter ("1"). */
    private static boolean on(Map<String, String> params, String name) {
        return "1".equals(params.get(name));
    }

    /** Whether any of the record's text fields holds the keyword, in any case (an empty keyword holds everywhere). */
    static boolean holds(JsonObject record, String keyword) {
        if (keyword == null || keyword.isEmpty()) return true;
        String want = keyword.toLowerCase(Locale.ROOT);
        return record.entrySet().stream().anyMatch(f -> f.getValue().isJsonPrimitive()
                && f.getValue().getAsString().toLowerCase(Locale.ROOT).contains(want));
    }

    /**
     * The page of the records that the page param asks for, in the envelope's data under `name`, with the paging meta the
     * app's list models read (page "0" past the last page).
     */
    static JsonObject page(StandInServer server, JsonObject route, JsonArray all, Map<String, String> params, String name) {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "").isEmpty() ? "1" : params.get("page")));
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : PAGE_SIZE;
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) rows.add(all.get(i));
        JsonObject answer = StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
        JsonObject response = answer.getAsJsonObject("response");
        JsonObject data = new JsonObject();
        data.add(name, rows);
        response.add("data", data);
        JsonObject meta = new JsonObject();
        meta.addProperty("page", rows.size() > 0 ? String.valueOf(page) : "0");
        meta.addProperty("current", rows.size());
        meta.addProperty("count", all.size());
        meta.addProperty("total", all.size());
        meta.addProperty("limit", limit);
        response.add("meta", meta);
        return answer;
    }

    /**
     * Whether a fax passes the list filters the app sends (the flags set to "1", the account, the other party, the label's
     * text and the patients, users and locations the fax was read as).
     */
    private static boolean passes(JsonObject fax, Map<String, String> params) {
        if (!text(fax, "ocr_label").toLowerCase(Locale.ROOT).contains(params.getOrDefault("ocr_label", "").toLowerCase(Locale.ROOT))) return false;
        if (!among(params.getOrDefault("ocr_patient", ""), text(fax, "ocr_patient_id")) // the pid the fax was read as
                || !among(fax, "ocr_user", "id", params) || !among(fax, "ocr_location", "id", params)) return false;
        boolean deleted = text(fax, "is_deleted").equals("1");
        if (on(params, "deleted") != deleted && !(on(params, "deleted") && on(params, "not_deleted"))) return false;
        if (on(params, "is_archive") != text(fax, "is_archive").equals("1")) return false;
        boolean read = text(fax, "is_read").equals("1");
        if (on(params, "read") && !on(params, "unread") && !read) return false;
        if (on(params, "unread") && !on(params, "read") && read) return false;
        if (on(params, "abnormal") && !text(fax, "is_abnormal").equals("1")) return false;
        if (on(params, "replied") && !text(fax, "replied_to_this_fax").equals("1")) return false;
        if (on(params, "fef") && !text(fax, "fax_status").equalsIgnoreCase("Failed")) return false;
        String to = params.getOrDefault("to_number", "");
        if (!to.isEmpty() && !text(fax, "account_id").equals(to)) return false;
        String from = params.getOrDefault("number_dialed", "");
        return from.isEmpty() || text(fax, "number_dialed").equals(from);
    }

    /** Whether the id (key) of the fax's field is among the ids the param of that name lists (a comma list; none: any). */
    private static boolean among(JsonObject fax, String field, String key, Map<String, String> params) {
        JsonElement value = fax.get(field);
        return among(params.getOrDefault(field, ""), value != null && value.isJsonObject() ? text(value.getAsJsonObject(), key) : null);
    }

    /** Whether the id is among the ids of a comma list (none: any). */
    private static boolean among(String ids, String id) {
        return ids.isEmpty() || (id != null && java.util.Arrays.asList(ids.split(",")).contains(id));
    }

    /**
     * /efax/faxes_list.json: the received faxes (type empty) or the sent ones (type "sent") of the practice's accounts,
     * newest first; shared_faxes=1 lists the received faxes shared with the practice's users.
     */
    public static JsonObject faxes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = params.getOrDefault("type", "").isEmpty() ? "received" : params.get("type");
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject fax = e.getAsJsonObject();
            if (!text(fax, "request_type").equals(type) || !passes(fax, params) || !holds(fax, params.get("keyword"))) continue;
            if (on(params, "shared_faxes") && !text(fax, "is_shared").equals("true")) continue;
            JsonObject copy = fax.deepCopy();
            JsonObject reminder = reminder(server, params, text(fax, "id"));
            if (reminder != null) copy.add("scheduled_reminder", reminder.deepCopy());
            out.add(copy);
        }
        return page(server, route, newestFirst(out, "date_received"), params, "efax");
    }

    /** The signed-in user's reminder of the fax, or null. */
    private static JsonObject reminder(StandInServer server, Map<String, String> params, String faxId) {
        for (JsonElement e : server.collection("fax_reminders")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "entity_id").equals(faxId) && text(r, "receiver_id").equals(text(server.user(params), "id"))) return r;
        }
        return null;
    }

    /** /efax/remind_me_later.json: the user's reminder of the fax (entity_id), made or moved to the time posted. */
    public static JsonObject faxReminder(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        JsonObject r = reminder(server, params, posted.getOrDefault("entity_id", ""));
        if (r == null) {
            r = new JsonObject();
            r.addProperty("id", nextId(records));
            r.addProperty("created", StandInServer.stamp("${now}", null));
            r.addProperty("created_by", text(server.user(params), "id"));
            records.add(r);
        }
        for (String f : new String[]{"entity_id", "entity_type"}) r.addProperty(f, posted.getOrDefault(f, ""));
        r.addProperty("receiver_id", text(server.user(params), "id"));
        r.addProperty("datetime", posted.getOrDefault("date_time", ""));
        r.addProperty("readable_time", posted.getOrDefault("date_time", ""));
        r.addProperty("is_sent", "0");
        JsonObject answer = StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
        JsonObject data = new JsonObject();
        data.add("ScheduledNotification", r.deepCopy());
        answer.getAsJsonObject("response").add("data", data);
        return answer;
    }

    /** /efax/responded_faxes.json: the faxes sent in reply to (doc_id "reply") or forwarding (else) the fax (fax_id). */
    public static JsonObject respondedFaxes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String type = "reply".equals(params.get("doc_id")) ? "reply" : "forward";
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject fax = e.getAsJsonObject();
            if (text(fax, "responded_to").equals(params.getOrDefault("fax_id", "")) && text(fax, "message_type").equals(type)
                    && !text(fax, "group_parent_record").equals("1")) out.add(fax.deepCopy());
        }
        return server.result(route, newestFirst(out, "date_received"));
    }

    /** /efax/account_users.json: the users of the practice that holds the fax account (account_id), else of the user's. */
    public static JsonObject faxAccountUsers(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String practice = text(server.user(params), "practice_id");
        for (JsonElement e : server.collection("fax_accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (text(account, "account_id").equals(params.getOrDefault("account_id", ""))) practice = text(account, "practice_id");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject user = e.getAsJsonObject(), p = new JsonObject();
            if (!text(user, "practice_id").equals(practice)) continue;
            for (String f : new String[]{"id", "title", "fname", "lname"}) p.addProperty(f, text(user, f));
            p.addProperty("name", text(user, "fname") + " " + text(user, "lname"));
            out.add(p);
        }
        return server.result(route, out);
    }

    /** The records sorted by a date field, newest first. */
    static JsonArray newestFirst(JsonArray records, String field) {
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        records.forEach(list::add);
        list.sort((a, b) -> text(b.getAsJsonObject(), field).compareTo(text(a.getAsJsonObject(), field)));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /**
     * /efax/counter.json and /efax/shared_fax_counter.json: the received faxes, not deleted, of the account (to_number) or
     * those shared (the route's "shared"), counted per sender: all, unread and abnormal.
     */
    public static JsonObject faxCounters(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean shared = route.has("shared");
        Map<String, JsonObject> counters = new LinkedHashMap<>();
        for (JsonElement e : newestFirst(records, "date_received")) {
            JsonObject fax = e.getAsJsonObject();
            if (!text(fax, "request_type").equals("received") || text(fax, "is_deleted").equals("1")) continue;
            if (shared ? !text(fax, "is_shared").equals("true") : !passes(fax, Map.of("to_number", params.getOrDefault("to_number", "")))) continue;
            String from = text(fax, "number_dialed");
            JsonObject counter = counters.computeIfAbsent(from, k -> {
                JsonObject c = new JsonObject();
                c.addProperty("number_dialed", k);
                c.addProperty("number_dialed_name", text(fax, "number_dialed_name"));
                c.addProperty("all_counter", 0);
                c.addProperty("unread_counter", 0);
                c.addProperty("abnormal_count", 0);
                return c;
            });
            add(counter, "all_counter");
            if (!text(fax, "is_read").equals("1")) add(counter, "unread_counter");
            if (text(fax, "is_abnormal").equals("1")) add(counter, "abnormal_count");
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : counters.values()) {
            if (holds(c, params.get("keyword"))) out.add(c);
        }
        return page(server, route, out, params, "efax");
    }

    private static void add(JsonObject counter, String field) {
        counter.add(field, new JsonPrimitive(String.valueOf(Integer.parseInt(text(counter, field)) + 1)));
    }

    /**
     * The eFax flags the app sets on one fax (by fax_id, or by fax_uuid for mark-as-unread): the route's "field" takes the
     * posted val ("1"/"0"), or its opposite when the route says "invert" (unread sets is_read), kept as "true"/"false" when
     * the route says "words" (is_shared, which the viewer reads so); "stamp" fields name the
     * user and the time the flag was set. Answers the fax as it now is.
     */
    public static JsonObject flagFax(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        JsonObject fax = null;
        for (JsonElement e : records) {
            JsonObject f = e.getAsJsonObject();
            if (text(f, "id").equals(posted.get("fax_id")) || text(f, "uuid").equals(posted.get("fax_uuid"))) fax = f;
        }
        if (fax == null) return StandInServer.envelope("1", "Fax not found.");
        String val = posted.getOrDefault("val", "1");
        if (route.has("invert")) val = val.equals("1") ? "0" : "1";
        if (route.has("words")) val = String.valueOf(val.equals("1"));
        fax.addProperty(route.get("field").getAsString(), val);
        JsonObject user = server.user(params);
        for (Map.Entry<String, JsonElement> s : route.has("stamp") ? route.getAsJsonObject("stamp").entrySet() : new JsonObject().entrySet()) {
            fax.addProperty(s.getKey(), StandInServer.stamp(s.getValue().getAsString(), user));
        }
        return server.result(route, fax.deepCopy());
    }

    /**
     * /efax/share_fax.json: a received fax (fax_id) shared with the practice's users, as flagFax sets it; else what was
     * posted to share (a note: its text, type "efax") goes out from the account to the fax number, as sendFax sends one,
     * its text the fax's page, answered with the route's "sent" message.
     */
    public static JsonObject shareFax(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        if (posted.containsKey("fax_id")) return flagFax(server, route, records, params, body);
        JsonObject page = new JsonObject(), send = body.deepCopy(), sent = route.deepCopy();
        keepPdf(server, page, "note.pdf", posted.getOrDefault("note", ""));
        JsonArray file = new JsonArray();
        file.add(text(page, "uuid"));
        send.add("file", file);
        sent.add("msg", route.get("sent"));
        return sendFax(server, sent, records, params, send);
    }

    /**
     * /efax/resend.json: a failed sent fax goes out again to the number posted (its recipient's name kept only for the same
     * number): it is in progress again, dated now, without its failure.
     */
    public static JsonObject resendFax(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        JsonObject fax = StandInServer.find(records, posted.get("fax_id"));
        if (fax == null || !text(fax, "request_type").equals("sent")) return StandInServer.envelope("1", "Fax not found.");
        String to = posted.getOrDefault("number_dialed", "").replaceAll("\\D", "");
        if (!to.equals(text(fax, "number_dialed"))) fax.addProperty("number_dialed_name", "");
        fax.addProperty("number_dialed", to);
        fax.addProperty("fax_status", "In-Progress");
        fax.addProperty("date_received", StandInServer.stamp("${now}", null));
        fax.remove("sending_failed_msg");
        JsonObject info = fax.has("fax_info") ? fax.getAsJsonObject("fax_info") : new JsonObject();
        info.addProperty("to_number", to);
        info.addProperty("status_original", "In-Progress");
        info.addProperty("sent_pages", "0");
        fax.add("fax_info", info);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /efax/preview_e_fax.json: the cover page of a fax being composed, rendered from what was posted (from, to, subject,
     * message, and the name of each kept file it carries, e.g. a referral's PDF) as a one-page PDF kept with the
     * attachments; answers its uuid.
     */
    public static JsonObject previewFax(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        if (posted.getOrDefault("fax", "").isEmpty()) return StandInServer.envelope("1", "Please enter a fax number.");
        String id = nextId(records);
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("attachment_id", id);
        file.addProperty("file_name", "cover-" + id + ".pdf");
        file.addProperty("user_id", text(server.user(params), "id"));
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of(
                "eFax cover page", "From: " + posted.getOrDefault("account_id", ""), "To: " + posted.get("fax"),
                "Subject: " + posted.getOrDefault("subject", ""), posted.getOrDefault("message", "")));
        JsonElement files = Record.parsed(new JsonPrimitive(posted.getOrDefault("file", "")));
        for (JsonElement uuid : files.isJsonArray() ? files.getAsJsonArray() : new JsonArray()) {
            JsonObject attached = StandInServer.find(server.collection("attachments"), uuid.getAsString());
            if (attached != null) lines.add("Attached: " + text(attached, "file_name"));
        }
        file.addProperty("file", pdfData(lines.toArray(new String[0])));
        records.add(file);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", id);
        data.addProperty("fax_name", text(file, "file_name"));
        return server.result(route, data);
    }

    /**
     * /efax/send_fax.json: the fax goes out from the account to each number posted (a comma list): one sent record for one
     * number, else a parent record and one per number, grouped; in progress, dated now, by the signed-in user, with the file.
     */
    public static JsonObject sendFax(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        String[] to = posted.getOrDefault("fax", "").split(",");
        if (to[0].isBlank()) return StandInServer.envelope("1", "Please enter a fax number.");
        String file = com.google.gson.JsonParser.parseString(posted.getOrDefault("file", "[\"\"]")).getAsJsonArray().get(0).getAsString();
        JsonObject user = server.user(params);
        String group = nextId(records);
        JsonObject sent = null;
        for (int i = to.length == 1 ? 1 : 0; i <= to.length; i++) {
            JsonObject fax = new JsonObject();
            if (sent == null) sent = fax;
            fax.addProperty("id", nextId(records));
            fax.addProperty("uuid", file);
            fax.addProperty("request_type", "sent");
            fax.addProperty("practice_id", params.getOrDefault("practice_id", ""));
            fax.addProperty("account_id", posted.getOrDefault("account_id", ""));
            fax.addProperty("number_dialed", i == 0 ? String.join(",", to) : to[i - 1].replaceAll("\\D", ""));
            fax.addProperty("subject", posted.getOrDefault("subject", ""));
            fax.addProperty("ocr_label", posted.getOrDefault("subject", ""));
            fax.addProperty("date_received", StandInServer.stamp("${now}", null));
            fax.addProperty("page_count", "1");
            fax.addProperty("fax_status", "In-Progress");
            fax.addProperty("user_id", text(user, "id"));
            fax.addProperty("user_name", text(user, "fname") + " " + text(user, "lname"));
            fax.addProperty("is_read", "1");
            fax.addProperty("is_deleted", "0");
            fax.addProperty("is_archive", "0");
            fax.addProperty("is_single_record", to.length == 1 ? "1" : "0");
            fax.addProperty("group_parent_record", i == 0 ? "1" : "0");
            fax.addProperty("group_id", group);
            if (posted.containsKey("message_type")) fax.addProperty("responded_to", posted.getOrDefault("id", ""));
            if (posted.containsKey("message_type")) fax.addProperty("message_type", posted.get("message_type"));
            records.add(fax);
        }
        JsonObject original = StandInServer.find(records, posted.containsKey("message_type") ? posted.get("id") : null);
        if (original != null) original.addProperty(posted.get("message_type").equals("reply") ? "replied_to_this_fax" : "forwarded_this_fax", "1");
        return server.result(route, sent.deepCopy()); // the fax sent (the group's first), whose uuid a voice thread's reply keeps
    }

    /**
     * /efax/move_document.json: each link posted (a "link_patients" list, or the body itself for one) files the fax (its
     * object_id) in that patient's documents, as the chart's documents list reads them: the title, category, date (today when
     * none is given) and pages posted, the fax's PDF, added by the signed-in user and, when review is asked, assigned to the
     * reviewer (user_id). A link without review is listed on the fax's linked pages.
     */
    public static JsonObject linkFax(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray links = body.has("link_patients") ? body.getAsJsonArray("link_patients") : new JsonArray();
        if (links.size() == 0) links.add(body);
        JsonObject user = server.user(params);
        for (JsonElement e : links) {
            JsonObject link = e.getAsJsonObject();
            JsonObject fax = StandInServer.find(server.collection("efaxes"), text(link, "object_id"));
            if (fax == null || text(link, "pid").isEmpty()) return StandInServer.envelope("1", "Please select a fax and a patient.");
            JsonObject category = StandInServer.find(server.collection("document_categories"), text(link, "category_id"));
            JsonObject document = new JsonObject();
            document.addProperty("id", nextId(records));
            for (String field : new String[]{"pid", "title", "category_id", "pages", "review_required", "dont_link_until_reviewed", "description"}) {
                document.addProperty(field, text(link, field));
            }
            document.addProperty("category_title", category == null ? "" : text(category, "name"));
            document.addProperty("type", "file");
            document.addProperty("file_title", text(fax, "file_name"));
            document.addProperty("mime_type", "application/pdf");
            document.addProperty("uuid", text(fax, "uuid"));
            document.addProperty("url", "");
            document.addProperty("date", text(link, "date").isEmpty() ? StandInServer.stamp("${today}", null) : text(link, "date"));
            document.addProperty("assign_uid", text(link, "review_required").equals("1") ? text(link, "user_id") : "");
            document.addProperty("added_by_user", text(user, "fname") + " " + text(user, "lname"));
            document.addProperty("provider_id", text(user, "id"));
            document.addProperty("active", "1");
            document.addProperty("shared_with_patient", "0");
            records.add(document);
            if (text(link, "review_required").equals("1")) continue;
            JsonObject pages = new JsonObject();
            pages.addProperty("pname", text(link, "pname"));
            pages.addProperty("pid", text(link, "pid"));
            pages.addProperty("pages", text(link, "pages"));
            if (!fax.has("linked_pages_info")) fax.add("linked_pages_info", new JsonArray());
            fax.getAsJsonArray("linked_pages_info").add(pages);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * The practice's address book: the entries with a number of the route's "kind" (fax, or phone for the call contacts),
     * those holding the keyword, and only the favourites when is_load_favorite is "1".
     */
    public static JsonObject contacts(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String kind = route.get("kind").getAsString();
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, kind).isEmpty() || !text(c, "practice_id").equals(params.getOrDefault("practice_id", text(c, "practice_id")))) continue;
            if (on(params, "is_load_favorite") && !c.get("favorite").getAsBoolean()) continue;
            if (holds(c, params.get("keyword"))) out.add(c.deepCopy());
        }
        return server.result(route, out);
    }

    /** An address book entry saved as posted, its favourite flag ("1"/"0") kept as the true/false the models read. */
    public static JsonObject saveContact(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        params.put("favorite", String.valueOf(on(params, "favorite")));
        JsonObject answer = server.save(route, records, params, body);
        JsonObject saved = StandInServer.find(records, answer.getAsJsonObject("response").getAsJsonObject("data").get("id").getAsString());
        saved.addProperty("favorite", saved.get("favorite").getAsString().equals("true"));
        return answer;
    }

    /** A save of fields posted as a form (multipart), as the route says, its "nest" fields taken from the form too. */
    public static JsonObject saveForm(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject fields = new JsonObject();
        fields(params, body).forEach(fields::addProperty);
        return server.save(route, records, params, fields);
    }

    /** Removes the record whose id is posted (as a form field or in a JSON body) under the route's "id" name ("id" by default). */
    public static JsonObject remove(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject record = StandInServer.find(records, fields(params, body).get(StandInServer.str(route, "id", "id")));
        if (record == null) return StandInServer.envelope("1", "Record not found.");
        records.remove(record);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Deleted."));
    }

    /** /efax/e_faxes_list.json: the practice's eFax accounts, with the signed-in user's choice to share the faxes they send. */
    public static JsonObject faxSettings(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = server.list(route, records, params);
        JsonObject meta = new JsonObject();
        meta.addProperty("share_sent_faxes", StandInServer.str(server.user(params), "share_sent_faxes", "false"));
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /** /efax/share_send_fax.json: the signed-in user shares the faxes they send ("1") or not. */
    public static JsonObject shareSentFaxes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        server.user(params).addProperty("share_sent_faxes", String.valueOf(on(fields(params, body), "share")));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /efax/pract_e_fax_num_list.json: the faxes sent from the practice's accounts, newest first, from the number
     * (from_number), by the users (sent_by, a comma list) and with the status (sent_status) asked for.
     */
    public static JsonObject practiceFaxes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.util.List<String> users = java.util.Arrays.asList(params.getOrDefault("sent_by", "").split(","));
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject fax = e.getAsJsonObject();
            if (!text(fax, "request_type").equals("sent") || text(fax, "group_parent_record").equals("1")) continue;
            if (!params.getOrDefault("from_number", "").isEmpty() && !text(fax, "account_id").contains(params.get("from_number"))) continue;
            if (!params.getOrDefault("sent_by", "").isEmpty() && !users.contains(text(fax, "user_id"))) continue;
            if (!params.getOrDefault("sent_status", "").isEmpty() && !text(fax, "fax_status").equalsIgnoreCase(params.get("sent_status"))) continue;
            out.add(fax.deepCopy());
        }
        return page(server, route, newestFirst(out, "date_received"), params, "efax");
    }

    /**
     * The record of one chat conversation as one account sees it (its unread count, last message, delivery and read
     * marks), made when it has none.
     */
    private static JsonObject conversation(JsonArray records, String account, String jid) {
        for (JsonElement e : records) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "account_jid").equals(account) && text(c, "jid").equals(jid)) return c;
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(records));
        c.addProperty("account_jid", account);
        c.addProperty("jid", jid);
        c.addProperty("conversation_jid", jid);
        c.addProperty("unread", 0);
        records.add(c);
        return c;
    }

    /**
     * /telemeds/send_chat_notification.json: a message went out in a conversation: each participant's record of it (for a
     * one-to-one chat, the other's is named by the sender) takes the last message, and each but the sender's counts one more
     * unread.
     */
    public static JsonObject chatSent(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String from = text(body, "from_jid"), to = text(body, "conversation_jid");
        JsonArray members = body.getAsJsonArray("to_jid");
        boolean oneToOne = members.contains(new JsonPrimitive(to));
        for (JsonElement m : members) {
            String account = m.getAsString();
            JsonObject c = conversation(records, account, oneToOne && !account.equals(from) ? from : to);
            c.addProperty("last_message", text(body, "last_message"));
            c.addProperty("last_message_type", text(body, "last_message_type"));
            c.addProperty("last_message_timestamp", StandInServer.stamp("${now}", null));
            if (body.has("conversation_title")) c.addProperty("title", text(body, "conversation_title"));
            if (!account.equals(from)) c.addProperty("unread", c.get("unread").getAsInt() + 1);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /telemeds/add_user_to_chat_group.json and remove_user_from_chat_group.json: each user posted gets a record of the
     * group conversation, under its title, or (route "remove") loses it.
     */
    public static JsonObject chatMembers(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (JsonElement u : body.has("users") ? body.getAsJsonArray("users") : new JsonArray()) {
            JsonObject c = conversation(records, text(u.getAsJsonObject(), "jid"), text(body, "conversation_jid"));
            if (route.has("remove")) records.remove(c);
            else c.addProperty("title", text(body, "conversation_title"));
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /telemeds/mark_chat_read.json and mark_chat_delivered.json: the reader's record of the conversation takes the message
     * (stanza) and time it read or received up to, under the route's "mark" (read or delivered); a read clears its unread.
     */
    public static JsonObject chatMarked(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String mark = route.get("mark").getAsString();
        JsonObject c = conversation(records, text(body, "jid"), text(body, "conversation_jid"));
        c.addProperty(mark + "_stanza_id", text(body, "stanza_id"));
        c.addProperty(mark + "_timestamp", text(body, "timestamp"));
        if (mark.equals("read")) {
            c.addProperty("readTimestamp", text(body, "timestamp"));
            c.addProperty("unread", 0);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /telemeds/get_chats.json: the conversations of the account (jid); get_chats_by_conversation.json: the participants'
     * records of one conversation (conversation_jid), or for a one-to-one chat (jid given) the other's record of it.
     */
    public static JsonObject chats(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String conversation = params.getOrDefault("conversation_jid", ""), me = params.getOrDefault("jid", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject c = e.getAsJsonObject();
            boolean mine = conversation.isEmpty() ? text(c, "account_jid").equals(me)
                    : me.isEmpty() ? text(c, "jid").equals(conversation) : text(c, "account_jid").equals(conversation) && text(c, "jid").equals(me);
            if (mine) out.add(c.deepCopy());
        }
        return server.result(route, out);
    }

    /** /users/get_by_jid.json (one jid) and get_by_jids.json (a posted comma list): the users of those chat accounts. */
    public static JsonObject usersByJid(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.util.List<String> jids = java.util.Arrays.asList(fields(params, body).getOrDefault(params.containsKey("jid") ? "jid" : "jids", "").split(","));
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject u = e.getAsJsonObject();
            if (!jids.contains(text(u, "xmpp_username"))) continue;
            JsonObject found = new JsonObject();
            found.addProperty("id", text(u, "id"));
            found.addProperty("jid", text(u, "xmpp_username"));
            found.addProperty("name", text(u, "fname") + " " + text(u, "lname"));
            found.addProperty("speciality", text(u, "specialty"));
            out.add(found);
        }
        if (params.containsKey("jid")) return out.size() == 0 ? StandInServer.envelope("1", "User not found.") : server.result(route, out.get(0));
        return server.result(route, out);
    }

    /** /chat_snooze_settings/index.json: the signed-in user's chat snoozes that have not ended (of one chat, when chat_jid is given). */
    public static JsonObject snoozes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(server.user(params), "id"), now = StandInServer.stamp("${now}", null), chat = params.getOrDefault("chat_jid", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject s = e.getAsJsonObject();
            if (text(s, "user_id").equals(me) && text(s, "snooze_end_time").compareTo(now) > 0 && (chat.isEmpty() || text(s, "chat_jid").equals(chat))) out.add(s);
        }
        return server.result(route, out);
    }

    /**
     * /chat_snooze_settings/add.json: the user's notifications of one chat ("all" for every chat) are snoozed for the
     * minutes posted, ending then (a new snooze of the chat replaces the old); end_snooze.json (no minutes) ends it now.
     */
    public static JsonObject snooze(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(server.user(params), "id"), chat = text(body, "chat_jid");
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject s = records.get(i).getAsJsonObject();
            if (text(s, "user_id").equals(me) && text(s, "chat_jid").equals(chat)) records.remove(i);
        }
        if (body.has("snooze_end_time")) {
            JsonObject s = new JsonObject();
            s.addProperty("id", nextId(records));
            s.addProperty("user_id", me);
            s.addProperty("chat_jid", chat);
            s.addProperty("snooze_end_time", java.time.LocalDateTime.now().plusMinutes(body.get("snooze_end_time").getAsInt())
                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            records.add(s);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** /nursing_home/locations.json: the practice's nursing-home chat groups, whether the user is checked in to each and owns it. */
    public static JsonObject nursingHomes(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        JsonArray out = new JsonArray();
        for (JsonElement e : server.matching(route, records, params)) {
            JsonObject home = e.getAsJsonObject();
            home.addProperty("checked_in", home.getAsJsonArray("checked_in_jids").contains(user.get("xmpp_username")) ? "1" : "0");
            home.addProperty("is_owner", text(home, "owner_id").equals(text(user, "id")) ? "1" : "0");
            out.add(home);
        }
        return server.result(route, out);
    }

    /** /nursing_home/checkin.json and checkout.json: the user (jid) joins or leaves the location's chat group, as the route's "checkin" says. */
    public static JsonObject nursingHomeCheck(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject home = StandInServer.find(records, text(body, "location_id"));
        if (home == null) return StandInServer.envelope("1", "Location not found.");
        JsonArray jids = home.getAsJsonArray("checked_in_jids");
        jids.remove(body.get("jid"));
        if (route.get("checkin").getAsBoolean()) jids.add(body.get("jid"));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /messages/all_patient_messages.json: the practice's patient-portal conversations, one per patient with its latest
     * message, the patient and the count of the patient's messages not yet read; sorted by time (sort), of the user's own
     * patients (my_patient_messages), favourites (is_favourite) or holding the keyword, a page at a time.
     */
    public static JsonObject patientThreads(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (JsonElement e : newestFirst(records, "created")) {
            JsonObject m = e.getAsJsonObject();
            if (!text(m, "practice_id").equals(params.getOrDefault("practice_id", ""))) continue;
            latest.putIfAbsent(text(m, "pid"), m);
            if (text(m, "from").equals("patient") && !text(m, "is_read").equals("1")) unread.merge(text(m, "pid"), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : latest.values()) {
            JsonObject patient = StandInServer.find(server.collection("patients"), text(m, "pid"));
            if (on(params, "my_patient_messages") && (patient == null || !text(patient, "provider_id").equals(text(user, "provider_id")))) continue;
            if (on(params, "is_favourite") && !m.get("is_favourite").getAsBoolean()) continue;
            JsonObject thread = m.deepCopy();
            if (patient != null) thread.add("patient", patient.deepCopy());
            thread.addProperty("unread_message_count", String.valueOf(unread.getOrDefault(text(m, "pid"), 0)));
            if (holds(thread, params.get("keyword")) || (patient != null && holds(patient, params.get("keyword")))) out.add(thread);
        }
        return flatPage(server, route, out, params, "asc".equals(params.get("sort")));
    }

    /**
     * /messages/fetch_patient_messages.json: one patient's conversation, oldest first; pid names the patient or one of
     * their messages. The patient's messages are read by then.
     */
    public static JsonObject patientThread(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject named = StandInServer.find(records, params.get("pid"));
        String pid = named != null ? text(named, "pid") : params.getOrDefault("pid", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject m = e.getAsJsonObject();
            if (!text(m, "pid").equals(pid)) continue;
            if (text(m, "from").equals("patient")) m.addProperty("is_read", "1");
            out.add(m.deepCopy());
        }
        JsonArray oldestFirst = new JsonArray();
        JsonArray sorted = newestFirst(out, "created");
        for (int i = sorted.size() - 1; i >= 0; i--) oldestFirst.add(sorted.get(i));
        return server.result(route, oldestFirst);
    }

    /** /messages/create.json: the user's message to each patient posted (pid, a list), dated now, under the user's name; one with recipients is a care stream message. */
    public static JsonObject patientMessage(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        if (body.has("recipients")) return Programs.careMessage(server, route, server.collection("care_stream"), params, body);
        JsonObject user = server.user(params);
        JsonElement pids = body.get("pid");
        JsonArray to = pids == null ? new JsonArray() : pids.isJsonArray() ? pids.getAsJsonArray() : new JsonArray();
        if (pids != null && !pids.isJsonArray()) for (String pid : pids.getAsString().split(",")) to.add(pid.trim());
        if (to.size() == 0 || text(body, "body").isEmpty()) return StandInServer.envelope("1", "Please select a patient and add a message.");
        for (JsonElement pid : to) {
            JsonObject patient = StandInServer.find(server.collection("patients"), pid.getAsString());
            JsonObject m = new JsonObject();
            m.addProperty("id", nextId(records));
            m.addProperty("pid", pid.getAsString());
            m.addProperty("practice_id", params.getOrDefault("practice_id", ""));
            m.addProperty("from", "provider");
            m.addProperty("sender_id", text(user, "id"));
            m.addProperty("sender_name", text(user, "fname") + " " + text(user, "lname"));
            m.addProperty("patient_name", patient == null ? "" : text(patient, "fname") + " " + text(patient, "lname"));
            m.addProperty("body", text(body, "body"));
            m.addProperty("message_type", text(body, "message_type"));
            m.addProperty("encounter", text(body, "encounter"));
            m.addProperty("created", StandInServer.stamp("${now}", null));
            m.addProperty("is_read", "1");
            m.addProperty("is_favourite", false);
            records.add(m);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** /messages/mark_as_favourite.json: the conversation of the message posted (message_id) becomes a favourite, or stops being one. */
    public static JsonObject favouritePatientThread(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject named = StandInServer.find(records, text(body, "message_id"));
        if (named == null) return StandInServer.envelope("1", "Message not found.");
        boolean favourite = !named.get("is_favourite").getAsBoolean();
        for (JsonElement e : records) {
            if (text(e.getAsJsonObject(), "pid").equals(text(named, "pid"))) e.getAsJsonObject().addProperty("is_favourite", favourite);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The mailbox folders: each folder name the app sends (Direct's or the internal messages') and the flag its messages carry. */
    private static final Map<String, String> FOLDERS = Map.of("inbox", "inbox", "sent", "sent", "drafts", "draft", "is_draft", "draft",
            "trash", "trash", "is_deleted", "trash", "archived", "archived", "is_archived", "archived", "summary of care", "soc");

    /** Whether a mailbox message is in the folder of this flag: trashed and archived messages are in no other folder. */
    private static boolean inFolder(JsonObject m, String flag) {
        if (!text(m, flag).equals("1")) return false;
        return flag.equals("trash") || !text(m, "trash").equals("1") && (flag.equals("archived") || !text(m, "archived").equals("1"));
    }

    /**
     * /direct/index.json and /internal_messaging/index.json: the signed-in user's messages of one folder (the folder or type
     * param), newest first, holding the keyword (in any field, the names too) or of the patient (pid), a page at a time with the meta the list reads;
     * an advanced search (advance_search 1) looks in its search_in folder (all: every folder) at the fields it sends instead.
     */
    public static JsonObject mailbox(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(server.user(params), "id");
        String flag = FOLDERS.getOrDefault(params.getOrDefault(params.containsKey("folder") ? "folder" : "type", "inbox").toLowerCase(Locale.ROOT), "inbox");
        String searchIn = on(params, "advance_search") ? params.getOrDefault("search_in", "all").toLowerCase(Locale.ROOT) : flag;
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject m = e.getAsJsonObject();
            boolean folder = searchIn.startsWith("all") || inFolder(m, FOLDERS.getOrDefault(searchIn, searchIn));
            if (!text(m, "user_id").equals(me) || !(params.containsKey("pid") ? text(m, "pid").equals(params.get("pid")) : folder)) continue;
            if (searched(m, params)) out.add(m.deepCopy());
        }
        out = newestFirst(out, "created");
        int page = Integer.parseInt(params.getOrDefault("page", "1")), limit = PAGE_SIZE;
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(out.size(), page * limit); i++) rows.add(out.get(i));
        JsonObject answer = server.result(route, rows);
        JsonObject meta = new JsonObject();
        meta.addProperty("count", out.size());
        meta.addProperty("page", page);
        meta.addProperty("limit", limit);
        meta.addProperty("current", rows.size());
        meta.addProperty("pageCount", (out.size() + limit - 1) / limit);
        meta.addProperty("nextPage", page * limit < out.size());
        meta.addProperty("prevPage", page > 1);
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * Whether a mailbox message answers the search: the keyword anywhere, or for an advanced search each field it sends (subject,
     * content in the body, from and to addresses, attachment, linked or not to a patient, flagged, the day between date_from and date_to).
     */
    private static boolean searched(JsonObject m, Map<String, String> params) {
        if (!on(params, "advance_search")) return m.toString().toLowerCase(Locale.ROOT).contains(params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT));
        String day = text(m, "created").length() < 10 ? "" : text(m, "created").substring(0, 10);
        boolean linked = text(m, "is_lwp").equals("1") || text(m, "link_to_patient_docs").equals("true");
        return includes(text(m, "subject"), params.get("subject")) && includes(text(m, "body"), params.get("content"))
                && addressed(m.get("from"), params.get("from")) && addressed(m.get("to"), params.get("to"))
                && (!on(params, "has_attachment") || m.has("attachments") && m.getAsJsonArray("attachments").size() > 0)
                && (!on(params, "linked") || linked) && (!on(params, "unlinked") || !linked) && (!on(params, "is_flag") || text(m, "is_flag").equals("1"))
                && day.compareTo(params.getOrDefault("date_from", "")) >= 0 && (params.getOrDefault("date_to", "").isEmpty() || day.compareTo(params.get("date_to")) <= 0);
    }

    private static boolean includes(String text, String wanted) {
        return wanted == null || text.toLowerCase(Locale.ROOT).contains(wanted.trim().toLowerCase(Locale.ROOT));
    }

    /** Whether each address of the comma list is among these from or to addresses. */
    private static boolean addressed(JsonElement addresses, String wanted) {
        for (String a : wanted == null ? new String[0] : wanted.split(",")) if (!a.isBlank() && !includes(String.valueOf(addresses), a)) return false;
        return true;
    }

    /** /direct/counters.json and /internal_messaging/fetch_message_count.json: the signed-in user's messages per folder, and unread in the inbox. */
    public static JsonObject mailCounts(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(server.user(params), "id");
        JsonObject counts = new JsonObject();
        for (String flag : new String[] {"sent", "draft", "soc", "archived", "trash"}) counts.addProperty(flag, 0);
        counts.addProperty("inbox_total", 0);
        counts.addProperty("inbox_unread", 0);
        for (JsonElement e : records) {
            JsonObject m = e.getAsJsonObject();
            if (!text(m, "user_id").equals(me)) continue;
            for (String flag : new String[] {"sent", "draft", "soc", "archived", "trash"}) if (inFolder(m, flag)) add(counts, flag);
            if (inFolder(m, "inbox")) add(counts, "inbox_total");
            if (inFolder(m, "inbox") && !text(m, "isRead").equals("1")) add(counts, "inbox_unread");
        }
        return server.result(route, counts);
    }

    /** The mailbox address of a user: the Direct (HISP) address, or for internal messages the user id; name and email as the lists read them. */
    private static JsonObject address(JsonObject user, boolean direct) {
        JsonObject a = new JsonObject();
        a.addProperty("id", text(user, "id"));
        a.addProperty("user_id", text(user, "user_id").isEmpty() ? text(user, "id") : text(user, "user_id"));
        a.addProperty("name", text(user, "name").isEmpty() ? text(user, "fname") + " " + text(user, "lname") : text(user, "name"));
        a.addProperty("email", direct ? (text(user, "hisp").isEmpty() ? text(user, "email") : text(user, "hisp")) : text(user, "email"));
        return a;
    }

    /**
     * /messages/address_book.json (Direct addresses: the practice users' HISP addresses and the Direct contacts) and
     * /providers/search_users.json (the practice's users, for internal messages): those holding the keyword.
     */
    public static JsonObject mailAddresses(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean direct = route.get("direct").getAsBoolean();
        String keyword = params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        JsonArray candidates = new JsonArray();
        for (JsonElement e : server.collection("users")) {
            JsonObject u = e.getAsJsonObject();
            if (text(u, "practice_id").equals(params.getOrDefault("practice_id", "")) && (!direct || !text(u, "hisp").isEmpty())) candidates.add(address(u, direct));
        }
        if (direct) for (JsonElement e : records) candidates.add(address(e.getAsJsonObject(), true));
        for (JsonElement e : candidates) {
            JsonObject a = e.getAsJsonObject();
            if ((text(a, "name") + " " + text(a, "email")).toLowerCase(Locale.ROOT).contains(keyword)) out.add(a);
        }
        if (!direct) return server.result(route, out);
        JsonObject data = new JsonObject();
        data.add("AddressBook", out);
        return server.result(route, data);
    }

    /**
     * /direct/send_message.json, /internal_messaging/send_message.json and their save_draft.json (the route's "draft"): the
     * message from the signed-in user to the addresses posted in "to" (Direct addresses, or user ids for internal messages):
     * the sender's copy in Sent (or Drafts, the draft posted as id replaced), and each recipient of the practice a copy in
     * the inbox; a draft sent (draft_id) leaves Drafts.
     */
    public static JsonObject sendMail(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean direct = route.get("direct").getAsBoolean(), draft = route.has("draft");
        JsonObject me = server.user(params);
        JsonArray to = new JsonArray();
        java.util.List<JsonObject> local = new java.util.ArrayList<>();
        for (String a : text(body, "to").split(",")) {
            if (a.isBlank()) continue;
            JsonObject user = null;
            for (JsonElement e : server.collection("users")) {
                JsonObject u = e.getAsJsonObject();
                if (direct ? text(u, "hisp").equalsIgnoreCase(a.trim()) : text(u, "id").equals(a.trim())) user = u;
            }
            JsonObject contact = null;
            for (JsonElement e : direct ? server.collection("direct_contacts") : new JsonArray()) {
                if (text(e.getAsJsonObject(), "email").equalsIgnoreCase(a.trim())) contact = e.getAsJsonObject();
            }
            JsonObject address = user != null ? address(user, direct) : contact != null ? address(contact, true) : new JsonObject();
            if (user == null && contact == null) {
                address.addProperty("id", a.trim());
                address.addProperty("email", a.trim());
                address.addProperty("name", a.trim());
            }
            to.add(address);
            if (user != null) local.add(user);
        }
        if (!draft && to.size() == 0) return StandInServer.envelope("1", "Please add a valid recipient.");
        for (String old : new String[] {text(body, "draft_id"), draft ? text(body, "id") : ""}) {
            JsonObject gone = old.isEmpty() ? null : StandInServer.find(records, old);
            if (gone != null && text(gone, "user_id").equals(text(me, "id"))) records.remove(gone);
        }
        JsonObject copy = mail(records, me, me, direct, to, body, draft ? "draft" : "sent");
        for (JsonObject user : draft ? java.util.List.<JsonObject>of() : local) mail(records, user, me, direct, to, body, "inbox");
        return server.result(route, copy.deepCopy());
    }

    /** One user's copy of a message, in the folder of this flag. */
    private static JsonObject mail(JsonArray records, JsonObject owner, JsonObject sender, boolean direct, JsonArray to, JsonObject body, String flag) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(records));
        m.addProperty("user_id", text(owner, "id"));
        m.addProperty("user_type", owner == sender ? "sender" : "recipient");
        for (String f : new String[] {"inbox", "sent", "draft", "trash", "archived", "soc"}) m.addProperty(f, f.equals(flag) ? "1" : "0");
        m.addProperty("isRead", flag.equals("inbox") ? "0" : "1");
        m.addProperty("is_flag", text(body, "is_urgent").equals("true") ? "1" : "0");
        m.addProperty("is_urgent", text(body, "is_urgent").equals("true"));
        m.addProperty("subject", text(body, "subject"));
        m.addProperty("body", text(body, "body"));
        m.addProperty("pid", text(body, "pid"));
        m.addProperty("created", StandInServer.stamp("${now}", null));
        JsonArray from = new JsonArray();
        from.add(address(sender, direct));
        m.add("from", from);
        m.add("sender", address(sender, direct));
        m.add("to", to.deepCopy());
        m.add("recipient", to.deepCopy());
        JsonElement attachments = body.get("attachment");
        m.add("attachments", attachments == null ? new JsonArray() : attachments.isJsonArray() ? attachments
                : com.google.gson.JsonParser.parseString(attachments.getAsString().isEmpty() ? "[]" : attachments.getAsString()));
        records.add(m);
        return m;
    }

    /**
     * The mailbox actions on the signed-in user's messages (ids or message_ids, a comma list): Direct's message_action.json
     * (action read, unread, flag, unflagged, trash, restored_trashed, archive, unarchive) and the internal messages'
     * mark_as_read.json (is_read), delete_messages.json (is_deleted) and change_status.json (is_archived, is_urgent).
     */
    public static JsonObject mailAction(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        String action = posted.getOrDefault("action", "");
        java.util.List<String> ids = java.util.Arrays.asList(posted.getOrDefault(posted.containsKey("ids") ? "ids" : "message_ids", "").split(","));
        String me = text(server.user(params), "id");
        for (JsonElement e : records) {
            JsonObject m = e.getAsJsonObject();
            if (!ids.contains(text(m, "id")) || !text(m, "user_id").equals(me)) continue;
            if (action.equals("read") || action.equals("unread")) m.addProperty("isRead", action.equals("read") ? "1" : "0");
            if (action.equals("flag") || action.equals("unflagged")) m.addProperty("is_flag", action.equals("flag") ? "1" : "0");
            if (action.equals("trash") || action.equals("restored_trashed")) m.addProperty("trash", action.equals("trash") ? "1" : "0");
            if (action.equals("archive") || action.equals("unarchive")) m.addProperty("archived", action.equals("archive") ? "1" : "0");
            if (posted.containsKey("is_read")) m.addProperty("isRead", on(posted, "is_read") ? "1" : "0");
            if (posted.containsKey("is_deleted")) m.addProperty("trash", on(posted, "is_deleted") ? "1" : "0");
            if (posted.containsKey("is_archived")) m.addProperty("archived", on(posted, "is_archived") ? "1" : "0");
            if (posted.containsKey("is_urgent")) {
                m.addProperty("is_flag", on(posted, "is_urgent") ? "1" : "0");
                m.addProperty("is_urgent", on(posted, "is_urgent"));
            }
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The voicemail threads the list asks for: the user's own (read_status provider, id the user) or the practice's, by urgency. */
    private static java.util.List<JsonObject> voiceThreads(JsonArray threads, Map<String, String> params, boolean own) {
        String urgent = params.getOrDefault("urgent", "");
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : threads) {
            JsonObject t = e.getAsJsonObject();
            if (own ? !text(t, "owner").equals("provider") || !text(t, "user_id").equals(params.get("id")) : !text(t, "owner").equals("practice")) continue;
            boolean isUrgent = text(t, "urgent").equals("urgent");
            if ((urgent.equals("urgent") || urgent.equals("1")) && !isUrgent || urgent.equals("default") && isUrgent) continue;
            out.add(t);
        }
        return out;
    }

    /** A thread as the lists read it: its unread count and its latest call or voicemail. */
    private static JsonObject voiceThread(StandInServer server, JsonObject thread) {
        JsonObject t = thread.deepCopy();
        JsonArray items = new JsonArray();
        int unread = 0;
        for (JsonElement e : server.collection("voice_items")) {
            JsonObject i = e.getAsJsonObject();
            if (!text(i, "thread_id").equals(text(thread, "id"))) continue;
            items.add(i);
            if (!i.get("read").getAsBoolean()) unread++;
        }
        t.addProperty("unreadCount", unread);
        if (items.size() > 0) t.add("lastAction", newestFirst(items, "created").get(0).deepCopy());
        return t;
    }

    /**
     * /voice_messages/list.json: the user's voicemail threads (read_status provider) or the practice's, grouped by location,
     * of the urgency asked (urgent, or default for the others), with their unread counts and latest messages.
     */
    public static JsonObject voiceMessages(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        boolean own = "provider".equals(params.get("read_status"));
        JsonArray data = new JsonArray();
        Map<String, JsonArray> byLocation = new LinkedHashMap<>();
        for (JsonObject t : voiceThreads(records, params, own)) {
            if (own) data.add(voiceThread(server, t));
            else byLocation.computeIfAbsent(text(t, "location_name"), k -> new JsonArray()).add(voiceThread(server, t));
        }
        for (Map.Entry<String, JsonArray> l : byLocation.entrySet()) {
            JsonObject location = new JsonObject();
            location.addProperty("name", l.getKey());
            location.add("data", l.getValue());
            data.add(location);
        }
        JsonObject answer = server.result(route, data);
        JsonObject meta = new JsonObject();
        meta.addProperty("page", params.getOrDefault("page", "1"));
        meta.addProperty("limit", PAGE_SIZE);
        Map<String, String> all = new LinkedHashMap<>(params);
        all.put("urgent", "");
        meta.addProperty("userTotal", voiceThreads(records, all, true).size());
        meta.addProperty("practiceTotal", voiceThreads(records, all, false).size());
        meta.addProperty("showUserTab", 1);
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /** /voice_messages/notifications_count.json: the unread voicemails of the user's threads and of the practice's, by urgency. */
    public static JsonObject voiceCounts(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> all = new LinkedHashMap<>(params);
        all.put("id", params.getOrDefault("user_id", ""));
        JsonObject counts = new JsonObject();
        for (String c : new String[] {"prvUnreadCount", "practiseTotalUnreadCount", "practiseUrgentCount", "practiseNonUrgentCount", "missedCallCount"}) {
            counts.addProperty(c, 0);
        }
        for (JsonObject t : voiceThreads(records, all, true)) counts.addProperty("prvUnreadCount", counts.get("prvUnreadCount").getAsInt() + voiceThread(server, t).get("unreadCount").getAsInt());
        for (JsonObject t : voiceThreads(records, all, false)) {
            int unread = voiceThread(server, t).get("unreadCount").getAsInt();
            String by = text(t, "urgent").equals("urgent") ? "practiseUrgentCount" : "practiseNonUrgentCount";
            counts.addProperty(by, counts.get(by).getAsInt() + unread);
            counts.addProperty("practiseTotalUnreadCount", counts.get("practiseTotalUnreadCount").getAsInt() + unread);
        }
        return server.result(route, counts);
    }

    /** /voice_messages/chat_thread_messages_count.json: one thread's calls and voicemails, newest first, a page at a time; read by then. */
    public static JsonObject voiceThreadItems(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject i = e.getAsJsonObject();
            if (!text(i, "thread_id").equals(params.get("thread_id"))) continue;
            out.add(i.deepCopy());
            i.addProperty("read", true);
        }
        JsonObject answer = page(server, route, newestFirst(out, "created"), params, "data");
        JsonObject response = answer.getAsJsonObject("response");
        response.add("data", response.getAsJsonObject("data").get("data"));
        return answer;
    }

    /** /voice_messages/archive.json and unarchive.json (the route's "archived"): the thread (id) archived, or back, at the time given. */
    public static JsonObject archiveVoiceThread(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject thread = StandInServer.find(records, params.get("id"));
        if (thread == null) return StandInServer.envelope("1", "Message not found.");
        thread.addProperty("archived", route.get("archived").getAsBoolean());
        thread.addProperty("archived_at", params.getOrDefault("archived_at", ""));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** An IVR task as the app reads it: its patient and assignee named, and how long ago it came in. */
    private static JsonObject ivrTask(StandInServer server, JsonObject task) {
        JsonObject t = task.deepCopy();
        JsonObject patient = StandInServer.find(server.collection("patients"), text(task, "pid"));
        if (patient != null) {
            JsonObject p = new JsonObject();
            for (String f : new String[] {"id", "pid", "fname", "lname", "DOB"}) p.add(f, patient.get(f));
            p.addProperty("age", Integer.parseInt(text(patient, "age").isEmpty() ? "0" : text(patient, "age")));
            t.add("patient_object", p);
            t.addProperty("patient_name", text(patient, "fname") + " " + text(patient, "lname"));
        }
        JsonObject user = StandInServer.find(server.collection("users"), text(task, "task_assign_to"));
        if (user != null) {
            JsonObject a = new JsonObject();
            a.addProperty("id", text(user, "id"));
            a.addProperty("fname", text(user, "fname"));
            a.addProperty("lname", text(user, "lname"));
            a.addProperty("name", text(user, "fname") + " " + text(user, "lname"));
            t.add("assign_user", a);
            t.addProperty("assign_to_name", text(a, "name"));
        }
        long minutes = java.time.Duration.between(java.time.LocalDateTime.parse(text(task, "created").replace(' ', 'T')), java.time.LocalDateTime.now()).toMinutes();
        t.addProperty("timeago", minutes < 60 ? minutes + " minutes ago" : minutes < 1440 ? minutes / 60 + " hours ago" : minutes / 1440 + " days ago");
        return t;
    }

    /**
     * /ivr/task_list.json: the practice's IVR call-back tasks of one status or all (search), the user's own (assign_to_me), from a
     * number or of the departments asked, sorted, a page at a time; the meta names the departments.
     */
    public static JsonObject ivrTasks(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(server.user(params), "id");
        String practice = params.getOrDefault("practice_id", text(server.user(params), "practice_id"));
        String search = params.getOrDefault("search", "pending");
        java.util.List<String> depts = java.util.Arrays.asList(params.getOrDefault("dept_ids", "").split(","));
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject t = e.getAsJsonObject();
            if (!text(t, "practice_id").equals(practice) || !(search.equals("all") || text(t, "status").equals(search))) continue;
            if (on(params, "assign_to_me") && !text(t, "task_assign_to").equals(me)) continue;
            if (!text(t, "from_number").contains(params.getOrDefault("number", "").replaceAll("\\D", ""))) continue;
            if (!params.getOrDefault("dept_ids", "").isEmpty() && !depts.contains(text(t, "call_center_dept_id"))) continue;
            out.add(ivrTask(server, t));
        }
        out = newestFirst(out, "updated".equals(params.get("sort")) ? "updated" : "created");
        JsonObject answer = flatPage(server, route, out, params, "asc".equals(params.get("sort_type")));
        JsonObject response = answer.getAsJsonObject("response");
        JsonArray departments = new JsonArray();
        for (JsonElement d : server.collection("ivr_departments")) {
            if (text(d.getAsJsonObject(), "practice_id").equals(practice)) departments.add(d);
        }
        response.getAsJsonObject("meta").add("depts", departments);
        return answer;
    }

    /** /ivr/task_detail.json: one IVR task (id). */
    public static JsonObject ivrTaskDetail(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject task = StandInServer.find(records, params.get("id"));
        return task == null ? StandInServer.envelope("1", "Task not found.") : server.result(route, ivrTask(server, task));
    }

    /**
     * /ivr/update_task.json, update_open_task.json and update_task_for_call.json: the task (id) takes the posted status,
     * patient and assignee, its posted call notes under the user's name (a call's note carries its status and call),
     * or who opened it last; answers the task as it now is.
     */
    public static JsonObject ivrTaskUpdate(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject task = StandInServer.find(records, text(body, "id"));
        if (task == null) return StandInServer.envelope("1", "Task not found.");
        JsonObject user = server.user(params);
        String name = text(user, "fname") + " " + text(user, "lname");
        for (String f : new String[] {"pid", "task_assign_to", "status", "call_sid"}) if (body.has(f)) task.add(f, body.get(f));
        JsonArray notes = task.has("call_notes") ? task.getAsJsonArray("call_notes") : new JsonArray();
        for (JsonElement n : body.has("call_notes") ? body.getAsJsonArray("call_notes") : new JsonArray()) {
            JsonObject note = n.getAsJsonObject().deepCopy();
            note.addProperty("user_name", name);
            note.addProperty("status", text(body, "status"));
            notes.add(note);
        }
        if (body.has("note_status")) {
            JsonObject note = new JsonObject();
            note.addProperty("user_id", text(user, "id"));
            note.addProperty("user_name", name);
            note.addProperty("status", text(body, "note_status"));
            note.addProperty("comments", "Called back (" + text(body, "note_status") + ")");
            note.addProperty("datetime", StandInServer.stamp("${now}", null));
            notes.add(note);
        }
        task.add("call_notes", notes);
        if (route.has("opened")) {
            task.addProperty("last_opened_by", text(user, "id"));
            task.addProperty("last_opened_by_name", name);
        }
        task.addProperty("updated", StandInServer.stamp("${now}", null));
        task.addProperty("updated_by", text(user, "id"));
        return server.result(route, ivrTask(server, task));
    }

    /** A page of the rows (reversed when asked) with the rows straight under response.data, as the lists read them. */
    private static JsonObject flatPage(StandInServer server, JsonObject route, JsonArray out, Map<String, String> params, boolean reverse) {
        if (reverse) {
            JsonArray reversed = new JsonArray();
            for (int i = out.size() - 1; i >= 0; i--) reversed.add(out.get(i));
            out = reversed;
        }
        JsonObject answer = page(server, route, out, params, "data");
        JsonObject response = answer.getAsJsonObject("response");
        response.add("data", response.getAsJsonObject("data").get("data"));
        return answer;
    }

    /**
     * The voice access token for the signed-in user, as the real server signs one for the calling service: a JWT whose
     * identity is the user's client name and whose grant lets it call out (with the patient and number the app sent).
     */
    public static JsonObject capabilityToken(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = server.user(params);
        String identity = "client_" + text(user, "id");
        long now = System.currentTimeMillis() / 1000;
        JsonObject outgoing = new JsonObject();
        outgoing.addProperty("application_sid", "AP-standin");
        JsonObject callParams = new JsonObject();
        callParams.addProperty("pid", params.getOrDefault("pid", ""));
        callParams.addProperty("phone", params.getOrDefault("phone", ""));
        outgoing.add("params", callParams);
        JsonObject voice = new JsonObject();
        voice.add("outgoing", outgoing);
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", identity);
        grants.add("voice", voice);
        JsonObject claims = new JsonObject();
        claims.addProperty("jti", "SK-standin-" + now);
        claims.addProperty("iss", "SK-standin");
        claims.addProperty("sub", "AC-standin");
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.add("grants", grants);
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\",\"cty\":\"twilio-fpa;v=1\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("standin-voice-secret".getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            signed += "." + b64.encodeToString(mac.doFinal(signed.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", signed);
        answer.addProperty("identity", identity);
        return answer;
    }

    /**
     * /twilio/contact_info_by_phone.json: the address book's contact whose phone is the number asked (its digits, a US
     * country code 1 aside); an empty or unknown number is not found.
     */
    public static JsonObject contactByPhone(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String phone = params.getOrDefault("phone", "").replaceAll("\\D", "").replaceFirst("^1(?=\\d{10}$)", "");
        for (JsonElement e : records) {
            if (!phone.isEmpty() && text(e.getAsJsonObject(), "phone").replaceAll("\\D", "").equals(phone)) return server.result(route, e.deepCopy());
        }
        return StandInServer.envelope("1", "No contact has this number.");
    }

    /**
     * /patients/save_patient_contact.json: the call (its call_sid) or voicemail from the phone posted, linked to each patient
     * posted with the share of its time, the programme (CCM, RPM) and the comments, kept per patient; the call's log row
     * shows as linked.
     */
    public static JsonObject linkCall(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray patients = body.has("patient") ? body.getAsJsonArray("patient") : new JsonArray();
        if (patients.size() == 0) return StandInServer.envelope("1", "Please select patients to link");
        String sid = text(body, "call_sid");
        for (JsonElement p : patients) {
            JsonObject link = p.getAsJsonObject().deepCopy();
            link.addProperty("id", nextId(records));
            link.addProperty("phone", text(body, "phone"));
            link.addProperty("call_sid", sid);
            link.addProperty("user_id", text(server.user(params), "id"));
            link.addProperty("created", StandInServer.stamp("${now}", null));
            records.add(link);
        }
        for (JsonElement e : server.collection("call_logs")) {
            if (!sid.isEmpty() && text(e.getAsJsonObject(), "call_sid").equals(sid)) e.getAsJsonObject().addProperty("linked", "1");
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** A pool member as the app's GarvaVo model reads it: the user's names, specialty and chat id, and the availability. */
    private static JsonObject poolMember(StandInServer server, JsonObject member) {
        JsonObject user = StandInServer.find(server.collection("users"), text(member, "user_id"));
        JsonObject out = member.deepCopy();
        for (String f : new String[] {"fname", "mname", "lname", "title", "suffix", "specialty"}) out.addProperty(f, user == null ? "" : text(user, f));
        out.addProperty("jid", user == null ? "" : text(user, "xmpp_username"));
        out.addProperty("available", available(member));
        return out;
    }

    /** Whether the member is on call now: switched on, and the end time (when set) not passed. */
    private static boolean available(JsonObject member) {
        String to = text(member, "to_time");
        return text(member, "available").equals("true") && (to.isEmpty() || to.compareTo(StandInServer.stamp("${now}", null)) > 0);
    }

    /** The telemedicine pool of the user's practice (the user left out), split into those on call and those offline. */
    public static JsonObject garvaVoList(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject me = server.user(params);
        JsonArray on = new JsonArray(), off = new JsonArray();
        for (JsonElement e : records) {
            JsonObject member = poolMember(server, e.getAsJsonObject());
            JsonObject user = StandInServer.find(server.collection("users"), text(member, "user_id"));
            if (user == null || text(member, "user_id").equals(text(me, "id")) || !text(user, "practice_id").equals(text(me, "practice_id"))) continue;
            (member.get("available").getAsBoolean() ? on : off).add(member);
        }
        JsonObject data = new JsonObject();
        data.add("available", on);
        data.add("not_available", off);
        return server.result(route, data);
    }

    /** The signed-in user's own pool record (offline when the user has never switched it on). */
    public static JsonObject garvaVoSelf(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject me = server.user(params);
        JsonObject member = null;
        for (JsonElement e : records) if (text(e.getAsJsonObject(), "user_id").equals(text(me, "id"))) member = e.getAsJsonObject();
        if (member == null) {
            member = new JsonObject();
            member.addProperty("user_id", text(me, "id"));
        }
        return server.result(route, poolMember(server, member));
    }

    /**
     * Switches the user's telemedicine availability on for the time posted (yyyy-MM-dd HH:mm, kept with seconds as the list
     * reads it) or off, when the end time becomes the time last seen.
     */
    public static JsonObject setGarvaVo(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        JsonObject me = server.user(params);
        JsonObject member = null;
        for (JsonElement e : records) if (text(e.getAsJsonObject(), "user_id").equals(text(me, "id"))) member = e.getAsJsonObject();
        if (member == null) {
            member = new JsonObject();
            member.addProperty("id", nextId(records));
            member.addProperty("user_id", text(me, "id"));
            records.add(member);
        }
        boolean on = "true".equals(posted.get("available"));
        member.addProperty("available", String.valueOf(on));
        String from = posted.getOrDefault("from_time", ""), to = posted.getOrDefault("to_time", "");
        member.addProperty("from_time", on ? (from.length() == 16 ? from + ":00" : from) : "");
        member.addProperty("to_time", on ? (to.length() == 16 ? to + ":00" : to) : StandInServer.stamp("${now}", null));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The provider's telemedicine appointments from now on, soonest first, as the scheduling area answers appointments. */
    public static JsonObject garvaVoAppointments(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String now = StandInServer.stamp("${now}", null);
        java.util.List<JsonObject> upcoming = new java.util.ArrayList<>();
        for (JsonElement e : records) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "provider_id").equals(params.getOrDefault("user_id", "")) && text(a, "encounter_type").equals("telehealth")
                    && text(a, "start_time").compareTo(now) >= 0) upcoming.add(a);
        }
        upcoming.sort((x, y) -> text(x, "start_time").compareTo(text(y, "start_time")));
        JsonArray rows = new JsonArray();
        for (JsonObject a : upcoming) rows.add(Scheduling.view(server, a));
        return server.result(route, rows);
    }

    /**
     * A call's billable time: the first post (no id) opens a record for the call, the later ones (with the id answered)
     * update its seconds and description; the answer's data is the record's id, which the app sends back.
     */
    public static JsonObject callActivity(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject saved = server.save(route, records, params, body);
        return server.result(route, saved.getAsJsonObject("response").getAsJsonObject("data").get("id"));
    }

    /**
     * A room's visits in the date range and of the statuses the app asks for, soonest first, with their patient and the
     * host's name filled from the records their ids point to.
     */
    public static JsonObject vezoSessions(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String from = params.getOrDefault("date_from", ""), to = params.getOrDefault("date_to", "");
        java.util.List<String> statuses = java.util.Arrays.asList(params.getOrDefault("status", "").split(","));
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : records) {
            JsonObject v = e.getAsJsonObject();
            String at = text(v, "datetime");
            if (text(v, "vezo_id").equals(params.getOrDefault("vezo_id", "")) && (from.isEmpty() || at.compareTo(from) >= 0)
                    && (to.isEmpty() || at.compareTo(to) <= 0) && (statuses.contains("") || statuses.contains(text(v, "status")))) {
                out.add(vezoVisit(server, v));
            }
        }
        out.sort((x, y) -> text(x, "datetime").compareTo(text(y, "datetime")));
        JsonArray rows = new JsonArray();
        out.forEach(rows::add);
        return server.result(route, rows);
    }

    /** A room's visit as the room's list reads it: its patient and the host's name filled from the records their ids point to. */
    static JsonObject vezoVisit(StandInServer server, JsonObject v) {
        JsonObject visit = v.deepCopy();
        JsonObject patient = StandInServer.find(server.collection("patients"), text(v, "pid"));
        if (patient != null) {
            patient = patient.deepCopy();
            patient.addProperty("name", (text(patient, "fname") + " " + text(patient, "lname")).trim());
        }
        visit.add("patient", patient);
        JsonObject host = StandInServer.find(server.collection("users"), text(v, "user_id"));
        visit.addProperty("user_name", host == null ? "" : (text(host, "fname") + " " + text(host, "lname")).trim());
        return visit;
    }

    /** The visit of the room with this visit key, or null. */
    private static JsonObject vezoVisitByKey(JsonArray records, String visitKey) {
        for (JsonElement e : records) {
            if (!visitKey.isEmpty() && text(e.getAsJsonObject(), "visit_key").equals(visitKey)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * /telemeds/save.json: a new visit (no id) is scheduled in the room posted, in the room's practice, with a visit key
     * and link of its own; an edit (its id) takes the fields posted. The answer is the visit as the room's list reads it.
     */
    public static JsonObject vezoSave(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject saved = server.save(route, records, params, body).getAsJsonObject("response").getAsJsonObject("data");
        JsonObject visit = StandInServer.find(records, text(saved, "id"));
        if (text(visit, "visit_key").isEmpty()) {
            visit.addProperty("visit_key", "VK" + text(visit, "id"));
            visit.addProperty("visit_url", "https://vezo.clinic.example/visit/VK" + text(visit, "id"));
            for (JsonElement room : server.collection("vezo_rooms")) {
                if (text(room.getAsJsonObject(), "vezo_id").equals(text(visit, "vezo_id"))) visit.addProperty("practice_id", text(room.getAsJsonObject(), "practice_id"));
            }
        }
        return server.result(route, vezoVisit(server, visit));
    }

    /** /telemeds/delete.json: the visit whose id is posted is taken off the room. */
    public static JsonObject vezoDelete(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        return server.delete(route, records, fields(params, body));
    }

    /**
     * /telemeds/get_by_visit_key.json (asked without a token, as a visit link is): the room of the visit with this key (its
     * host's, the visit's user), with the visit's key, link and status.
     */
    public static JsonObject vezoByVisitKey(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject visit = vezoVisitByKey(records, params.getOrDefault("visit_key", ""));
        if (visit == null) return server.result(route, null);
        JsonObject room = null;
        for (JsonElement e : server.collection("vezo_rooms")) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "vezo_id").equals(text(visit, "vezo_id")) && (room == null || text(r, "user_id").equals(text(visit, "user_id")))) room = r;
        }
        JsonObject out = room == null ? new JsonObject() : room.deepCopy();
        out.addProperty("visit_key", text(visit, "visit_key"));
        out.addProperty("visit_url", text(visit, "visit_url"));
        out.addProperty("session_status", text(visit, "status"));
        return server.result(route, out);
    }

    /** /telemeds/event/checkout.json: the host leaves and ends the visit with the key posted: it is completed. */
    public static JsonObject vezoCheckout(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject visit = vezoVisitByKey(records, fields(params, body).getOrDefault("visit_key", ""));
        if (visit == null) return server.result(route, null);
        visit.addProperty("status", "completed");
        return server.result(route, vezoVisit(server, visit));
    }

    /**
     * /telemeds/event/cancel.json: the user declines the incoming call of the visit with the key posted; the decline is kept
     * with the visit, which stays open for its visitors. An unknown key is not found.
     */
    public static JsonObject vezoCancel(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject visit = vezoVisitByKey(records, fields(params, body).getOrDefault("visit_key", ""));
        if (visit == null) return server.result(route, null);
        visit.addProperty("declined_by", text(server.user(params), "id"));
        visit.addProperty("declined_at", StandInServer.stamp("${now}", null));
        return server.result(route, vezoVisit(server, visit));
    }

    /** /telemeds/get_room_users.json: the members of the room, each with their role in it. */
    public static JsonObject vezoRoomUsers(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject member = e.getAsJsonObject();
            JsonObject user = StandInServer.find(server.collection("users"), text(member, "user_id"));
            if (user == null || !text(member, "garvavo_room_id").equals(params.getOrDefault("garvavo_room_id", ""))) continue;
            JsonObject provider = new JsonObject();
            for (String field : new String[] {"id", "fname", "lname", "title", "email"}) {
                if (user.has(field)) provider.add(field, user.get(field));
            }
            provider.addProperty("speciality_title", text(user, "specialty"));
            provider.addProperty("user_role", text(member, "user_role"));
            out.add(provider);
        }
        return server.result(route, out);
    }

    /**
     * /telemeds/waiting_list.json: the visitors checked in to the room's visits that are still open, one row for each visit
     * with its visitors, as the waiting list reads them.
     */
    public static JsonObject vezoWaiting(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonElement e : records) {
            JsonObject visit = vezoVisitByKey(server.collection("vezo_sessions"), text(e.getAsJsonObject(), "visit_key"));
            if (visit == null || !text(visit, "vezo_id").equals(params.getOrDefault("vezo_id", "")) || text(visit, "status").equals("completed")) continue;
            rows.computeIfAbsent(text(visit, "visit_key"), k -> {
                JsonObject row = new JsonObject();
                for (String field : new String[] {"id", "visit_key", "vezo_id", "title"}) row.add(field, visit.get(field));
                row.add("guest_list", new JsonArray());
                return row;
            }).getAsJsonArray("guest_list").add(e.deepCopy());
        }
        JsonArray out = new JsonArray();
        rows.values().forEach(out::add);
        return server.result(route, out);
    }

    /**
     * /telemeds/add_user_to_room.json, remove_user_from_room.json: the room's owner adds a user of the room's practice as a
     * member (the member's own record of the room), or takes a member, never an owner, off the room.
     */
    public static JsonObject vezoMember(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        String userId = posted.getOrDefault("user_id", "");
        JsonObject owned = null, member = null;
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (!text(r, "garvavo_room_id").equals(posted.getOrDefault("garvavo_room_id", ""))) continue;
            if (text(r, "user_id").equals(text(server.user(params), "id")) && text(r, "user_role").equals("owner")) owned = r;
            if (text(r, "user_id").equals(userId)) member = r;
        }
        if (owned == null) return StandInServer.envelope("1", "Only the room's owner can change its members.");
        if (!route.get("add").getAsBoolean()) {
            if (member == null || text(member, "user_role").equals("owner")) return StandInServer.envelope("1", "This user cannot be removed from the room.");
            records.remove(member);
            return server.result(route, member);
        }
        JsonObject user = StandInServer.find(server.collection("users"), userId);
        if (user == null || !text(user, "practice_id").equals(text(owned, "practice_id"))) return StandInServer.envelope("1", "No such user in the practice.");
        if (member != null) return StandInServer.envelope("1", "The user is already a member of the room.");
        member = owned.deepCopy();
        member.addProperty("id", String.valueOf(StandInServer.nextId(records)));
        member.addProperty("user_id", userId);
        member.addProperty("user_role", "member");
        records.add(member);
        return server.result(route, member);
    }

    /**
     * /telemeds/create_room.json: the user's own room in the user's practice, under a name and a Vezo ID that no other room
     * has; the user is its owner.
     */
    public static JsonObject vezoCreateRoom(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        String vezoId = posted.getOrDefault("vezo_id", "").trim();
        JsonObject user = server.user(params), room = new JsonObject();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (text(r, "user_id").equals(text(user, "id")) && text(r, "user_role").equals("owner")) return StandInServer.envelope("1", "You already have a room.");
            if (text(r, "vezo_id").equalsIgnoreCase(vezoId)) return StandInServer.envelope("1", "This Vezo ID is already taken.");
        }
        String id = String.valueOf(StandInServer.nextId(records));
        for (String[] f : new String[][] {{"id", id}, {"garvavo_room_id", id}, {"user_id", text(user, "id")}, {"practice_id", text(user, "practice_id")},
                {"room_name", posted.getOrDefault("name", "")}, {"vezo_id", vezoId}, {"user_role", "owner"}, {"status", "active"}, {"show_vezo_consent", "0"},
                {"visit_key", vezoId.toUpperCase(Locale.ROOT)}, {"visit_url", "https://vezo.clinic.example/room/" + vezoId}, {"created", StandInServer.stamp("${now}", user)}}) {
            room.addProperty(f[0], f[1]);
        }
        room.addProperty("active", true);
        records.add(room);
        return server.result(route, room);
    }

    /** /telemeds/add_participants.json: the guests invited by email or phone join the visit's participants, each once. */
    public static JsonObject vezoInvite(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject visit = vezoVisitByKey(records, text(body, "visit_key"));
        if (visit == null) return server.result(route, null);
        JsonArray guests = visit.has("participants") && visit.get("participants").isJsonArray() ? visit.getAsJsonArray("participants") : new JsonArray();
        for (JsonElement e : body.has("external_guests") ? body.getAsJsonArray("external_guests") : new JsonArray()) {
            JsonObject guest = new JsonObject();
            guest.addProperty("phone", text(e.getAsJsonObject(), "phone"));
            guest.addProperty("email", text(e.getAsJsonObject(), "email"));
            if (!guests.contains(guest)) guests.add(guest);
        }
        visit.add("participants", guests);
        return server.result(route, vezoVisit(server, visit));
    }

    /**
     * /patients/contacts.json: whom a visit's invitation can reach for the patient: the patient (the cell phone and email
     * of the chart) and the patient's approved caregivers, by their relation.
     */
    public static JsonObject patientContacts(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(records, params.getOrDefault("pid", ""));
        if (patient == null) return server.result(route, null);
        JsonArray out = new JsonArray();
        JsonObject self = new JsonObject();
        self.addProperty("id", text(patient, "id"));
        self.addProperty("full_name", (text(patient, "fname") + " " + text(patient, "lname")).trim());
        self.addProperty("phone", text(patient, "phone_cell").isEmpty() ? text(patient, "PrimaryPhone") : text(patient, "phone_cell"));
        self.addProperty("email", text(patient, "email"));
        self.addProperty("type", "patient");
        out.add(self);
        for (JsonElement e : server.collection("caregivers")) {
            JsonObject c = e.getAsJsonObject();
            if (!text(c, "pid").equals(text(patient, "id")) || !text(c, "status").equals("approved") || text(c, "is_deleted").equals("1")) continue;
            JsonObject contact = new JsonObject();
            contact.addProperty("id", text(c, "id"));
            contact.addProperty("full_name", (text(c, "fname") + " " + text(c, "lname")).trim());
            contact.addProperty("phone", text(c, "phone"));
            contact.addProperty("email", text(c, "email"));
            contact.addProperty("type", text(c, "relation"));
            out.add(contact);
        }
        return server.result(route, out);
    }

    /**
     * /efax/rotate_fax_page.json: the quarter turn (degree) of a page (1-based, among the fax's pages) of the fax kept, on
     * the fax's "page_rotations" (page: degrees turned in all, 0-359).
     */
    public static JsonObject rotateFaxPage(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        JsonObject fax = StandInServer.find(records, posted.get("fax_id"));
        if (fax == null) return StandInServer.envelope("1", "Fax not found.");
        String page = posted.getOrDefault("page", "");
        int degree, number;
        try {
            degree = Integer.parseInt(posted.getOrDefault("degree", ""));
            number = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return StandInServer.envelope("1", "Please give the page and the rotation in degrees.");
        }
        // The viewer sends its current page plus one: 0 when no page is open (the PDF library's stand-in shows none).
        if (number < 1) return StandInServer.envelope("1", "No page of the fax is open.");
        if (number > Integer.parseInt(StandInServer.str(fax, "page_count", "1"))) return StandInServer.envelope("1", "The fax has no page " + number + ".");
        if (!fax.has("page_rotations")) fax.add("page_rotations", new JsonObject());
        JsonObject turns = fax.getAsJsonObject("page_rotations");
        int now = turns.has(page) ? turns.get(page).getAsInt() : 0;
        turns.addProperty(page, Math.floorMod(now + degree, 360));
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * /referrals/print.json and /referrals/print_pdf.json: the referral (referral_id or id) made into a one-page PDF kept
     * with the attachments under the referral's uuid; answers that uuid (the fax composer and the preview open it).
     * /referrals/share_to_patient_portal.json (route "share"): the same PDF, and the referral marked shared with the portal.
     */
    public static JsonObject printReferral(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        JsonObject referral = StandInServer.find(records, posted.getOrDefault("referral_id", posted.get("id")));
        if (referral == null) return StandInServer.envelope("1", "Referral not found.");
        JsonObject patient = StandInServer.find(server.collection("patients"), text(referral, "pid"));
        keepPdf(server, referral, "referral-" + text(referral, "referral_no") + ".pdf", "Referral Summary",
                "Referral No: " + text(referral, "referral_no") + " (" + text(referral, "referral_type") + ")",
                "Patient: " + (patient == null ? "" : text(patient, "fname") + " " + text(patient, "lname")),
                "Referred By: " + text(referral, "referring_by_name"), "Referred To: " + text(referral, "referring_to_name"),
                "Reason: " + text(referral, "reason"), "Status: " + text(referral, "referral_status_title"),
                "Urgency: " + text(referral, "urgency_title"), "Valid: " + text(referral, "from_date") + " to " + text(referral, "to_date"));
        if (route.has("share")) {
            referral.addProperty("shared_to_portal", "1");
            referral.addProperty("shared_to_portal_on", StandInServer.stamp("${now}", null));
        }
        return server.result(route, new JsonPrimitive(text(referral, "uuid")));
    }

    /**
     * /ccm/add_external_provider.json: an outside provider added (or, with an id, changed) from an incoming referral, kept
     * among the practice's referring providers that /external_providers/lookup.json finds; answers the provider's id.
     */
    public static JsonObject addExternalProvider(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        if (posted.getOrDefault("fname", "").isBlank() || posted.getOrDefault("lname", "").isBlank()) {
            return StandInServer.envelope("1", "Please enter the provider's first and last name.");
        }
        JsonObject provider = StandInServer.find(records, posted.get("id"));
        if (provider == null) {
            provider = new JsonObject();
            provider.addProperty("id", nextId(records));
            provider.addProperty("practice_id", text(server.user(params), "practice_id"));
            provider.addProperty("provider_type", "referring");
            records.add(provider);
        }
        for (Map.Entry<String, String> f : posted.entrySet()) if (!f.getKey().equals("id")) provider.addProperty(f.getKey(), f.getValue());
        provider.addProperty("name", (text(provider, "fname") + " " + text(provider, "lname")).trim());
        provider.addProperty("location", posted.getOrDefault("location_name", text(provider, "location")));
        for (JsonElement s : server.collection("specialties")) {
            JsonObject specialty = s.getAsJsonObject();
            String id = posted.getOrDefault("specialty_id", "");
            if (!id.isEmpty() && (text(specialty, "id").equals(id) || text(specialty, "option_id").equals(id))) provider.addProperty("specialty", text(specialty, "title"));
        }
        return server.result(route, new JsonPrimitive(text(provider, "id")));
    }

    /**
     * /cda/pat_ccd_file.json: the patient's summary of care (problems, allergies and medications kept) made into a page
     * kept with the attachments, and added to the patient's documents; answers its uuid and title, which a referral's
     * attachments then keep.
     */
    public static JsonObject summaryOfCare(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(server.collection("patients"), params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        String pid = text(patient, "id"), name = text(patient, "fname") + " " + text(patient, "lname");
        StringBuilder page = new StringBuilder("<html><body><h2>Summary of Care</h2><p>Patient: ").append(escape(name))
                .append("<br>Date of birth: ").append(escape(text(patient, "dob"))).append("</p>");
        String[][] parts = {{"problems", "Problems", "name"}, {"allergies", "Allergies", "name"}, {"medications", "Medications", "drug"}};
        for (String[] part : parts) {
            page.append("<h3>").append(part[1]).append("</h3><ul>");
            for (JsonElement e : server.collection(part[0])) {
                if (text(e.getAsJsonObject(), "pid").equals(pid)) page.append("<li>").append(escape(text(e.getAsJsonObject(), part[2]))).append("</li>");
            }
            page.append("</ul>");
        }
        page.append("</body></html>");
        JsonArray attachments = server.collection("attachments");
        JsonObject file = new JsonObject();
        file.addProperty("id", String.valueOf(StandInServer.nextId(attachments)));
        file.addProperty("uuid", text(file, "id"));
        file.addProperty("title", "Summary of Care");
        file.addProperty("file_name", "summary-of-care-" + pid + ".html");
        file.addProperty("mime_type", "text/html");
        file.addProperty("file", "data:text/html;base64," + java.util.Base64.getEncoder()
                .encodeToString(page.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        attachments.add(file);
        JsonObject user = server.user(params);
        JsonArray documents = server.collection("documents");
        JsonObject document = new JsonObject();
        document.addProperty("id", nextId(documents));
        document.addProperty("pid", pid);
        document.addProperty("title", "Summary of Care");
        document.addProperty("type", "file");
        document.addProperty("file_title", text(file, "file_name"));
        document.addProperty("mime_type", "text/html");
        document.addProperty("uuid", text(file, "uuid"));
        document.addProperty("url", "");
        document.addProperty("category_id", "3");
        document.addProperty("category_title", "Referrals");
        document.addProperty("description", "Summary of care of " + name);
        document.addProperty("date", java.time.LocalDate.now().toString());
        document.addProperty("added_by_user", text(user, "fname") + " " + text(user, "lname"));
        document.addProperty("provider_id", text(user, "id"));
        document.addProperty("active", "1");
        document.addProperty("shared_with_patient", "0");
        documents.add(document);
        JsonObject data = new JsonObject();
        data.addProperty("pid", pid);
        data.addProperty("uuid", text(file, "uuid"));
        data.addProperty("title", "Summary of Care");
        data.addProperty("description", text(document, "description"));
        return server.result(route, data);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * /voice_messages/post_pdf_details.json: the fax a voice message thread's Reply Fax sent (its uuid, number and
     * comments), kept in that thread as a fax item sent by the signed-in user; answers the item's id as data.recordId.
     */
    public static JsonObject voiceFaxSent(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, String> posted = fields(params, body);
        JsonObject thread = StandInServer.find(server.collection("voice_threads"), posted.get("thread_id"));
        if (thread == null) return StandInServer.envelope("1", "Voice message not found.");
        JsonObject user = server.user(params);
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId(records));
        item.addProperty("thread_id", text(thread, "id"));
        item.addProperty("created", StandInServer.stamp("${now}", null));
        item.addProperty("replyType", "fax");
        item.addProperty("callerName", text(user, "fname") + " " + text(user, "lname"));
        item.addProperty("toNumber", posted.getOrDefault("fax_number", ""));
        item.addProperty("pid", posted.getOrDefault("pid", ""));
        item.addProperty("read", true);
        JsonObject content = new JsonObject();
        content.addProperty("content", posted.getOrDefault("content", ""));
        content.addProperty("uuid", posted.getOrDefault("uuid", ""));
        item.add("content", content);
        records.add(item);
        JsonObject data = new JsonObject();
        data.addProperty("recordId", text(item, "id"));
        return server.result(route, data);
    }

    /**
     * /efax/last_save_zaltero_file.json: the PDF last kept for the signed-in user's faxes (the newest of the user's files
     * among the attachments, such as the page a reply's preview made), as last_saved_zaltero_pdf_uuid; none when there is none.
     */
    public static JsonObject lastSavedFaxPdf(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String me = text(server.user(params), "id");
        JsonObject last = null;
        for (JsonElement e : records) {
            JsonObject file = e.getAsJsonObject();
            if (text(file, "user_id").equals(me)) last = file; // kept in the order made: the last one is the newest
        }
        JsonObject data = new JsonObject();
        data.addProperty("last_saved_zaltero_pdf_uuid", last == null ? "" : text(last, "id"));
        return server.result(route, data);
    }

    /** The id a new record of the collection takes: one past the largest. */
    static String nextId(JsonArray records) {
        return String.valueOf(StandInServer.nextId(records));
    }

    /**
     * Keeps a one-page PDF of these lines with the attachments under the record's uuid (the first time, a new attachment
     * named fileName, whose id becomes the record's uuid), which /messages/get_attachment serves.
     */
    static void keepPdf(StandInServer server, JsonObject record, String fileName, String... lines) {
        JsonArray attachments = server.collection("attachments");
        JsonObject file = StandInServer.find(attachments, text(record, "uuid"));
        if (file == null) {
            file = new JsonObject();
            file.addProperty("id", String.valueOf(StandInServer.nextId(attachments)));
            file.addProperty("uuid", text(file, "id"));
            file.addProperty("file_name", fileName);
            attachments.add(file);
            record.addProperty("uuid", text(file, "id"));
        }
        file.addProperty("file", pdfData(lines));
    }

    /** A one-page PDF of these lines as a data: address, as an attachment's "file" holds it. */
    static String pdfData(String... lines) {
        return "data:application/pdf;base64," + java.util.Base64.getEncoder().encodeToString(pdf(lines));
    }

    /** A one-page PDF with these lines of text (Helvetica, top down). */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 720 Td 18 TL");
        for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int at = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The fields the app posted, as a JSON body or as form fields (the token left out). */
    static Map<String, String> fields(Map<String, String> params, JsonObject body) {
        Map<String, String> out = new LinkedHashMap<>(params);
        out.remove("token");
        for (Map.Entry<String, JsonElement> f : body.entrySet()) out.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
        return out;
    }
}
