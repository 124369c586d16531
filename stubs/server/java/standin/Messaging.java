/*
 * The messaging area's rules of the EHR stand-in (not the real server): eFax lists and counters, and the other
 * endpoints of fax, messaging, calls and telemedicine whose answers the route options cannot say.
 */
package standin;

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

    /** A record's field as text ("" when absent or null). */
    static String text(JsonObject record, String field) {
        JsonElement v = record.get(field);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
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
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1").isEmpty() ? "1" : params.get("page")));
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

    /** Whether a fax passes the list filters the app sends (the flags set to "1", the account, the other party). */
    private static boolean passes(JsonObject fax, Map<String, String> params) {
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
            if (on(params, "shared_faxes") && !text(fax, "is_shared").equals("1")) continue;
            out.add(fax.deepCopy());
        }
        return page(server, route, newestFirst(out, "date_received"), params, "efax");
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
            if (shared ? !text(fax, "is_shared").equals("1") : !passes(fax, Map.of("to_number", params.getOrDefault("to_number", "")))) continue;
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
     * posted val ("1"/"0"), or its opposite when the route says "invert" (unread sets is_read); "stamp" fields name the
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
        fax.addProperty(route.get("field").getAsString(), val);
        JsonObject user = server.user(params);
        for (Map.Entry<String, JsonElement> s : route.has("stamp") ? route.getAsJsonObject("stamp").entrySet() : new JsonObject().entrySet()) {
            fax.addProperty(s.getKey(), StandInServer.stamp(s.getValue().getAsString(), user));
        }
        return server.result(route, fax.deepCopy());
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

    /** The fields the app posted, as a JSON body or as form fields (the token left out). */
    static Map<String, String> fields(Map<String, String> params, JsonObject body) {
        Map<String, String> out = new LinkedHashMap<>(params);
        out.remove("token");
        for (Map.Entry<String, JsonElement> f : body.entrySet()) out.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
        return out;
    }
}
