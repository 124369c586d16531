/*
 * Stand-in for the EHR server's e-prescribing, labs, radiology and procedure rules that the route options cannot say
 * (not the real server): each method answers one endpoint from the records and what the app sent.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

public final class Erx {
    private Erx() {
    }

    /** The prescriber's NPI check: the NPI sent must be the signed-in user's own. */
    public static JsonObject verifyNpi(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        String npi = body.has("npi") ? body.get("npi").getAsString() : params.getOrDefault("npi", "");
        if (user != null && user.has("npi") && user.get("npi").getAsString().equals(npi)) return StandInServer.envelope("0", "NPI verified.");
        return StandInServer.envelope("1", "The NPI does not match your prescriber record.");
    }

    /**
     * A page of the e-prescribing vendor for the signed-in prescriber: the vendor's address (route "page" names the field of
     * the vendor record) with a launch token made for this call, under the field the route's "as" names.
     */
    public static JsonObject launch(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        String url = records.get(0).getAsJsonObject().get(route.get("page").getAsString()).getAsString()
                + "?launch_token=" + UUID.randomUUID().toString().replace("-", "") + "&npi=" + params.getOrDefault("npi", user.get("npi").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty(route.get("as").getAsString(), url);
        return s.result(route, data);
    }

    /**
     * Marks the record that the route's id param names: sets the route's "set" fields (with ${today}, ${now} and
     * ${user.field}), as a sign, acknowledge, cancel or hide does on the real server.
     */
    public static JsonObject set(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String idParam = StandInServer.str(route, "id", "id");
        String id = params.containsKey(idParam) ? params.get(idParam) : body.has(idParam) ? body.get(idParam).getAsString() : null;
        JsonObject record = StandInServer.find(records, id);
        if (record == null) return StandInServer.envelope("1", "Record not found.");
        JsonObject user = s.user(params);
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) {
            record.addProperty(f.getKey(), StandInServer.stamp(f.getValue().getAsString(), user));
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * A list without the records the route's "closed" fields mark ({"field": "value"}: hidden, answered), unless the
     * route's "hidden" param is "1", those in the days its "dates" ask for (Erx.dated); the records of the collections
     * "beside" names ({"key": "coll"}) go next to it under the route's key (a dotted key, e.g. "meta.codes", in an object
     * made there); with "limit", the page the app asks for and its meta (count, limit, page).
     */
    public static JsonObject open(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        boolean all = route.has("hidden") && "1".equals(params.get(route.get("hidden").getAsString()));
        for (JsonElement e : s.matching(route, records, params)) {
            boolean closed = false;
            for (Map.Entry<String, JsonElement> c : route.has("closed") ? route.getAsJsonObject("closed").entrySet() : new JsonObject().entrySet()) {
                closed |= c.getValue().getAsString().equals(StandInServer.str(e.getAsJsonObject(), c.getKey(), ""));
            }
            if ((all || !closed) && dated(route, e.getAsJsonObject(), params)) out.add(e);
        }
        int count = out.size();
        if (route.has("limit")) {
            JsonObject pageOnly = route.deepCopy();
            pageOnly.remove("filter");
            pageOnly.remove("search");
            out = s.list(pageOnly, out, params).getAsJsonObject("response").getAsJsonArray("data");
        }
        JsonObject answer = s.result(route, out);
        if (route.has("beside")) {
            JsonObject at = answer.getAsJsonObject("response");
            String[] keys = StandInServer.str(route, "key", "data").split("\\.");
            for (int i = 0; i < keys.length - 1; i++) at = at.getAsJsonObject(keys[i]);
            for (Map.Entry<String, JsonElement> b : route.getAsJsonObject("beside").entrySet()) {
                JsonObject in = at;
                String[] path = b.getKey().split("\\.");
                for (int i = 0; i < path.length - 1; i++) {
                    if (!in.has(path[i])) in.add(path[i], new JsonObject());
                    in = in.getAsJsonObject(path[i]);
                }
                in.add(path[path.length - 1], s.collection(b.getValue().getAsString()).deepCopy());
            }
        }
        if (route.has("limit")) {
            JsonObject meta = new JsonObject();
            meta.addProperty("count", count);
            meta.addProperty("total", count);
            meta.addProperty("limit", Integer.parseInt(params.getOrDefault(route.get("limit").getAsString(), String.valueOf(Math.max(count, 1)))));
            meta.addProperty("page", params.getOrDefault(StandInServer.str(route, "page", "page"), "1"));
            answer.getAsJsonObject("response").add("meta", meta);
        }
        return answer;
    }

    /**
     * Whether the record's dates fall in the days the route's "dates" params ask for ({"field": ["from", "to"]}: the field's
     * day on or after the day of param "from", on or before that of param "to"), a param left out asking for none.
     */
    private static boolean dated(JsonObject route, JsonObject record, Map<String, String> params) {
        for (Map.Entry<String, JsonElement> d : route.has("dates") ? route.getAsJsonObject("dates").entrySet() : new JsonObject().entrySet()) {
            JsonArray ends = d.getValue().getAsJsonArray();
            if (!Record.within(StandInServer.text(record, d.getKey()), params.get(ends.get(0).getAsString()), params.get(ends.get(1).getAsString()))) return false;
        }
        return true;
    }

    /**
     * The orders not tied to an encounter, as Erx.open lists them: those with no encounter that the route's "linked" flag
     * does not mark as linked.
     */
    public static JsonObject unlinked(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray free = new JsonArray();
        for (JsonElement e : records) {
            JsonObject order = e.getAsJsonObject();
            if (StandInServer.text(order, "encounter").isEmpty() && !"true".equals(StandInServer.text(order, route.get("linked").getAsString()))) free.add(order);
        }
        return open(s, route, free, params, body);
    }

    /**
     * The tests of the provider's most recent orders of the type sent ("rad" or "lab") at the source sent (the radiology
     * practice or the lab), newest order first, each code once, as the recent-tests list reads them. The route's "types"
     * name, per type, the orders' collection and their fields: provider (matched against the provider sent, a user, and the
     * provider record of that user), source, tests, code and date; "drop" the fields of an ordered test that belong to that
     * order (its status, result); "orders" how many of the newest orders count.
     */
    public static JsonObject recent(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        String kind = params.getOrDefault("type", "");
        if (!route.getAsJsonObject("types").has(kind)) return s.result(route, out);
        JsonObject type = route.getAsJsonObject("types").getAsJsonObject(kind);
        String user = params.getOrDefault("provider", ""), source = params.getOrDefault("source_id", "");
        java.util.Set<String> providers = new java.util.HashSet<>(java.util.List.of(user));
        for (JsonElement p : s.collection("providers")) {
            if (StandInServer.text(p.getAsJsonObject(), "user_id").equals(user)) providers.add(StandInServer.text(p.getAsJsonObject(), "id"));
        }
        java.util.List<JsonObject> orders = new java.util.ArrayList<>();
        for (JsonElement e : s.collection(type.get("collection").getAsString())) {
            JsonObject o = e.getAsJsonObject();
            if (!user.isEmpty() && providers.contains(StandInServer.text(o, type.get("provider").getAsString()))
                    && StandInServer.text(o, type.get("source").getAsString()).equals(source) && o.has(type.get("tests").getAsString())) orders.add(o);
        }
        String date = type.get("date").getAsString();
        orders.sort((a, b) -> StandInServer.text(b, date).compareTo(StandInServer.text(a, date)));
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonObject o : orders.subList(0, Math.min(orders.size(), route.get("orders").getAsInt()))) {
            for (JsonElement t : o.getAsJsonArray(type.get("tests").getAsString())) {
                String code = StandInServer.text(t.getAsJsonObject(), type.get("code").getAsString());
                if (code.isEmpty() || !seen.add(code)) continue;
                JsonObject test = t.getAsJsonObject().deepCopy();
                for (JsonElement d : route.getAsJsonArray("drop")) test.remove(d.getAsString());
                if (!test.has("id") && test.has("observation_id")) test.add("id", test.get("observation_id"));
                JsonObject item = new JsonObject();
                item.addProperty("id", StandInServer.text(o, "id") + "-" + code);
                item.addProperty("user_id", user);
                item.addProperty("entity_type", kind);
                item.addProperty("entity_code", code);
                item.addProperty("source_id", source);
                item.addProperty("active", true);
                item.addProperty("created", StandInServer.text(o, date));
                item.add("entity_data", test);
                out.add(item);
            }
        }
        return s.result(route, out);
    }

    /**
     * Ties orders to an encounter or unties them: each order that the route's "ids" param lists (sent as "[1, 2]" or "1, 2")
     * gets the posted fields "keep" names (the encounter and its type) and the route's "set" fields.
     */
    public static JsonObject link(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        int linked = 0;
        for (String id : params.getOrDefault(route.get("ids").getAsString(), "").split("[\\[\\],\\s]+")) {
            JsonObject order = StandInServer.find(records, id);
            if (order == null) continue;
            for (JsonElement k : route.has("keep") ? route.getAsJsonArray("keep") : new JsonArray()) order.addProperty(k.getAsString(), params.getOrDefault(k.getAsString(), ""));
            route.getAsJsonObject("set").entrySet().forEach(f -> order.add(f.getKey(), f.getValue().deepCopy()));
            linked++;
        }
        return linked == 0 ? StandInServer.envelope("1", "Record not found.") : StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * Saves as the "save" op does, then fills what a real server adds: "names" ({"field": "coll.idField:f1 f2"}) the
     * named fields of the record of coll that the saved idField points to; "values" ({"posted": {"value": {fields}}}) the
     * fields a posted value stands for (e.g. signed "1" is a signed order); "number" ({"field": "PREFIX-"}) the order number a
     * new record gets from its id.
     */
    public static JsonObject save(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject answer = s.save(route, records, params, body);
        JsonElement at = answer.getAsJsonObject("response");
        for (String k : StandInServer.str(route, "key", "data").split("\\.")) at = at.getAsJsonObject().get(k.replace("[]", ""));
        if (at.isJsonArray()) at = at.getAsJsonArray().get(0);
        if (route.has("item")) at = at.getAsJsonObject().get(route.get("item").getAsString());
        JsonObject record = StandInServer.find(records, at.getAsJsonObject().get("id").getAsString());
        fill(s, route, record);
        return s.result(route, s.embed(route, record.deepCopy()));
    }

    static void fill(StandInServer s, JsonObject route, JsonObject record) {
        for (Map.Entry<String, JsonElement> n : route.has("number") ? route.getAsJsonObject("number").entrySet() : new JsonObject().entrySet()) {
            if (!record.has(n.getKey())) record.addProperty(n.getKey(), n.getValue().getAsString() + record.get("id").getAsString());
        }
        for (Map.Entry<String, JsonElement> n : route.has("names") ? route.getAsJsonObject("names").entrySet() : new JsonObject().entrySet()) {
            String[] spec = n.getValue().getAsString().split(":");
            String[] target = spec[0].split("\\.");
            JsonObject found = StandInServer.find(s.collection(target[0]), StandInServer.str(record, target[1], null));
            if (found == null) continue;
            StringBuilder name = new StringBuilder();
            for (String f : spec[1].split(" ")) name.append(name.length() > 0 ? " " : "").append(StandInServer.str(found, f, ""));
            record.addProperty(n.getKey(), name.toString().trim());
        }
        for (Map.Entry<String, JsonElement> v : route.has("values") ? route.getAsJsonObject("values").entrySet() : new JsonObject().entrySet()) {
            JsonElement as = v.getValue().getAsJsonObject().get(StandInServer.str(record, v.getKey(), ""));
            if (as != null) as.getAsJsonObject().entrySet().forEach(f -> record.add(f.getKey(), f.getValue().deepCopy()));
        }
    }

    /**
     * Results entered for an order's tests: each posted test (LabTests, sent as JSON text) gives its results to the order's
     * test of the same observation_id, which then has a result; the order itself is saved as Erx.save does.
     */
    public static JsonObject saveResults(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject order = StandInServer.find(records, StandInServer.str(body, "lab_order_id", null));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        JsonArray tests = order.has("LabTests") ? order.getAsJsonArray("LabTests") : new JsonArray();
        for (JsonElement e : com.google.gson.JsonParser.parseString(StandInServer.str(body, "LabTests", "[]")).getAsJsonArray()) {
            JsonObject posted = e.getAsJsonObject();
            for (JsonElement t : tests) {
                JsonObject test = t.getAsJsonObject();
                if (!StandInServer.str(test, "observation_id", "").equals(StandInServer.str(posted, "observation_id", "-"))) continue;
                for (String f : new String[]{"TestResults", "file_id", "file_title"}) if (posted.has(f)) test.add(f, posted.get(f));
                String when = StandInServer.str(posted, "result_datetime", "");
                test.addProperty("result_datetime", when.length() == 16 ? when + ":00" : when); // kept to the second
                test.addProperty("has_result", true);
            }
        }
        body.add("LabTests", tests);
        for (String f : new String[]{"Reviews", "ResultFiles"}) {
            if (body.has(f) && body.get(f).isJsonPrimitive()) body.add(f, com.google.gson.JsonParser.parseString(body.get(f).getAsString()));
        }
        return save(s, route, records, params, body);
    }

    /**
     * A procedure order from the form: its items (procedure_items, sent as JSON text) kept as a list, each new one with an
     * id of its own (its order's id and code) and its order's id, and the order's date kept to the second; the order is
     * saved as Erx.save does.
     */
    public static JsonObject saveProcedure(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray items = com.google.gson.JsonParser.parseString(StandInServer.str(body, "procedure_items", "[]")).getAsJsonArray();
        body.remove("procedure_items");
        String when = StandInServer.str(body, "order_datetime", "");
        if (when.length() == 16) body.addProperty("order_datetime", when + ":00");
        JsonObject answer = save(s, route, records, params, body);
        JsonObject order = StandInServer.find(records, answer.getAsJsonObject("response").getAsJsonObject("data").get("id").getAsString());
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("procedure_item_id")) item.addProperty("procedure_item_id", order.get("id").getAsString() + "-" + StandInServer.str(item, "cpt_code", ""));
            item.addProperty("id", item.get("procedure_item_id").getAsString());
            item.addProperty("procedure_id", order.get("id").getAsString());
        }
        order.add("procedure_items", items);
        return answer;
    }

    /**
     * A procedure result: each posted item (procedure_items) gives its result, date, files and reviews to the order's item of
     * the same cpt_code as its item_result, which then has a result; the order is saved as Erx.save does.
     */
    public static JsonObject saveProcedureResult(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject order = StandInServer.find(records, StandInServer.str(body, "procedure_id", null));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        JsonArray items = order.has("procedure_items") ? order.getAsJsonArray("procedure_items") : new JsonArray();
        for (JsonElement e : body.has("procedure_items") ? body.getAsJsonArray("procedure_items") : new JsonArray()) {
            for (JsonElement i : items) {
                JsonObject item = i.getAsJsonObject(), result = e.getAsJsonObject().deepCopy();
                if (!StandInServer.str(item, "cpt_code", "").equals(StandInServer.str(result, "cpt_code", "-"))) continue;
                String when = StandInServer.str(result, "result_date", "");
                if (when.length() == 16) result.addProperty("result_date", when + ":00");
                result.addProperty("procedure_item_id", StandInServer.str(item, "procedure_item_id", ""));
                item.add("item_result", result);
                item.addProperty("has_result", true);
            }
        }
        body.add("procedure_items", items);
        return save(s, route, records, params, body);
    }

    /**
     * A printable file of the order the route's id param names (route "title": requisition or result; a result needs the
     * order's results): the server makes it and answers its uuid and name, and keeps it beside the order in "lab_files".
     */
    public static JsonObject print(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject order = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        if (route.has("needs") && !order.get(route.get("needs").getAsString()).getAsBoolean()) return StandInServer.envelope("1", "The order has no results to print.");
        JsonObject file = new JsonObject();
        file.addProperty("file_uuid", UUID.randomUUID().toString());
        file.addProperty("file_name", route.get("title").getAsString() + " " + StandInServer.str(order, "order_number", order.get("id").getAsString()) + ".pdf");
        s.collection("lab_files").add(file.deepCopy());
        return s.result(route, file);
    }

    /** Signs or unsigns (the param the route's "flag" names, else sign), and sends (param send), the order the route's id param names. */
    public static JsonObject sign(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject order = StandInServer.find(records, params.get(StandInServer.str(route, "id", "id")));
        if (order == null) return StandInServer.envelope("1", "Record not found.");
        boolean signed = Boolean.parseBoolean(params.get(StandInServer.str(route, "flag", "sign"))), sent = Boolean.parseBoolean(params.get("send"));
        order.addProperty("signed", signed);
        order.addProperty("sent", sent);
        order.addProperty("can_unsign", !sent);
        order.addProperty("status", sent ? "sent" : signed ? "signed" : "pending");
        order.addProperty("status_text", sent ? "Sent" : signed ? "Signed" : "Pending");
        if (signed) order.addProperty("signed_by", StandInServer.stamp("${user.fname} ${user.lname}", s.user(params)));
        return StandInServer.envelope("0", sent ? "Order sent." : signed ? "Order signed." : "Order unsigned.");
    }

    /** The refill requests as Erx.open lists them, each one's patient with the age from the date of birth, as for patients. */
    public static JsonObject refills(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (JsonElement e : records) {
            JsonObject patient = e.getAsJsonObject().getAsJsonObject("Patient");
            String dob = StandInServer.text(patient, "DOB");
            if (!dob.isEmpty()) patient.addProperty("age", String.valueOf(java.time.Period.between(java.time.LocalDate.parse(dob), java.time.LocalDate.now()).getYears()));
        }
        return open(s, route, records, params, body);
    }

    /**
     * Links a refill request whose patient the practice has not matched (by its RcopiaID, posted "request_id") to a patient
     * of the practice (posted "target_patient_pid"): that patient, in the pharmacy's shape, becomes the request's patient and
     * linked patient, and the request is listed under the patient's pid.
     */
    public static JsonObject linkRefill(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject request = null;
        for (JsonElement e : records) {
            if (StandInServer.text(e.getAsJsonObject(), "RcopiaID").equals(StandInServer.text(body, "request_id"))) request = e.getAsJsonObject();
        }
        String pid = StandInServer.text(body, "target_patient_pid");
        JsonObject patient = StandInServer.find(s.collection("patients"), pid.isEmpty() ? params.get("pid") : pid);
        if (request == null || patient == null) return StandInServer.envelope("1", "Record not found.");
        pid = StandInServer.text(patient, "id");
        JsonObject linked = new JsonObject();
        String[][] fields = {{"FirstName", "fname"}, {"LastName", "lname"}, {"DOB", "dob"}, {"Address1", "street"}, {"City", "city"}, {"State", "state"}, {"Zip", "postal_code"}};
        for (String[] f : fields) linked.addProperty(f[0], StandInServer.text(patient, f[1]));
        String sex = StandInServer.text(patient, "sex");
        linked.addProperty("Sex", sex.isEmpty() ? "" : sex.substring(0, 1).toUpperCase(java.util.Locale.ROOT));
        linked.addProperty("RcopiaID", "PT-" + pid);
        linked.addProperty("ExternalID", pid);
        linked.addProperty("pid", pid);
        request.add("Patient", linked);
        request.add("LinkedPatient", linked.deepCopy());
        request.addProperty("pid", pid);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** Whether the patient can be e-prescribed for: the network needs the patient's birth date, sex and full address. */
    public static JsonObject surescripts(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject patient = StandInServer.find(s.collection("patients"), params.get("pid"));
        if (patient == null) return StandInServer.envelope("1", "Patient not found.");
        StringBuilder missing = new StringBuilder();
        for (String[] f : new String[][]{{"dob", "date of birth"}, {"sex", "sex"}, {"street", "street"}, {"city", "city"}, {"state", "state"}, {"postal_code", "zip code"}}) {
            if (StandInServer.str(patient, f[0], "").isEmpty()) missing.append(missing.length() > 0 ? ", " : "").append(f[1]);
        }
        JsonObject data = new JsonObject();
        data.addProperty("registered_on_surescripts", missing.length() == 0 ? "1" : "0");
        data.addProperty("patient_has_demographics_error", missing.length() == 0 ? "0" : "1");
        data.addProperty("patient_demographics_error_msg", missing.length() == 0 ? "" : "The patient's demographics lack: " + missing + ".");
        return s.result(route, data);
    }

    /**
     * A patient's medications in the three lists the app reads, by each record's "list" (pending, approved or inactive),
     * with the list's meta (no messages), each with its prescriber (Provider, from the users) and its pharmacy (the one it
     * was sent to or kept with, Erx.pharmacyOf). A pending one that the signed-in provider prescribed (or that has no prescriber yet) carries can_approve;
     * each pending one carries its interactions with the patient's active medications (DrugInteractions), as Erx.interactions finds them.
     */
    public static JsonObject medications(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject data = new JsonObject(), user = s.user(params);
        for (String list : new String[]{"pending", "approved", "inactive"}) data.add(list + "_medication", new JsonArray());
        for (JsonElement e : s.matching(route, records, params)) {
            JsonObject med = e.getAsJsonObject();
            String list = StandInServer.str(med, "list", "pending"), prescriber = StandInServer.text(med, "provider_id");
            if ("pending".equals(list) && "1".equals(StandInServer.text(user, "is_provider"))
                    && (prescriber.isEmpty() || prescriber.equals(StandInServer.text(user, "id")))) med.addProperty("can_approve", "1");
            if ("pending".equals(list)) {
                JsonObject drug = pick(med, "drug_rcopia_id=drug_rcopia_id");
                drug.addProperty("drug_name", StandInServer.text(med, "drug") + " " + StandInServer.text(med, "GenericName"));
                med.add("DrugInteractions", interacting(s.collection("drug_interactions"), drugNames(s, drug), taking(s, StandInServer.text(med, "pid"))));
            }
            JsonObject by = StandInServer.find(s.collection("users"), prescriber), provider = pick(by, "id=id", "npi=npi", "dea=dea", "email=email");
            if (by != null) provider.addProperty("name", StandInServer.text(by, "fname") + " " + StandInServer.text(by, "lname"));
            if (by != null) med.add("Provider", provider);
            JsonObject pharmacy = pharmacyOf(s, med);
            if (pharmacy != null) med.add("Pharmacy", pharmacy);
            data.getAsJsonArray(list + "_medication").add(med);
        }
        data.add("allergy_interactions", new JsonArray());
        JsonObject answer = s.result(route, data);
        answer.getAsJsonObject("response").add("meta", meta(s, params));
        return answer;
    }

    /**
     * The meta of the medication lists: the reasons a medication is made inactive for (delete_med_statuses), the question
     * a bulk reorder asks before it is sent (Yes makes the medications it reorders inactive, orderMultiMeds) and the
     * signed-in user's sorting of the lists, as kept by /providers/sorting_preference.json (module "medication").
     */
    private static JsonObject meta(StandInServer s, Map<String, String> params) {
        JsonObject meta = new JsonObject();
        meta.add("delete_meds_statuses", s.collection("delete_med_statuses").deepCopy());
        meta.addProperty("dup_meds_for_bulk_order_msg", "Make the medications these reorders repeat inactive?");
        JsonObject kept = preference(s, params, "medication");
        if (kept != null) meta.add("sorting", kept.get("sorting").deepCopy());
        return meta;
    }

    /** The signed-in user's kept sorting preference of a module (medication, problems), or null. */
    static JsonObject preference(StandInServer s, Map<String, String> params, String module) {
        String user = StandInServer.text(s.user(params), "id");
        for (JsonElement e : s.collection("sorting_preferences")) {
            JsonObject p = e.getAsJsonObject();
            if (StandInServer.text(p, "user_id").equals(user) && StandInServer.text(p, "module_name").equals(module) && p.has("sorting")) return p;
        }
        return null;
    }

    /**
     * The pharmacy a medication was sent to or kept with: the one it names (its Pharmacy, else its pharmacy_id in the
     * directory); a pending one that names none goes to its patient's pharmacy of the day; any other names none.
     */
    private static JsonObject pharmacyOf(StandInServer s, JsonObject med) {
        JsonElement named = med.get("Pharmacy");
        if (named != null && named.isJsonObject() && !StandInServer.text(named.getAsJsonObject(), "name").isEmpty()) return named.getAsJsonObject().deepCopy();
        JsonObject listed = StandInServer.find(s.collection("pharmacies"), StandInServer.text(med, "pharmacy_id"));
        if (listed != null) return listed.deepCopy();
        JsonObject kept = "pending".equals(StandInServer.text(med, "list")) ? selected(s, StandInServer.text(med, "pid")) : null;
        return kept == null ? null : kept.deepCopy();
    }

    /** The patient's (pid) pharmacy: the kept pharmacy (patient_pharmacies) marked selected, or null. */
    static JsonObject selected(StandInServer s, String pid) {
        for (JsonElement p : s.collection("patient_pharmacies")) {
            JsonObject kept = p.getAsJsonObject();
            if (!pid.isEmpty() && pid.equals(StandInServer.text(kept, "pid")) && "1".equals(StandInServer.text(kept, "selected"))) return kept;
        }
        return null;
    }

    /**
     * The patient's (pid) past and present prescriptions (the medications prescribed here, active or inactive, not
     * reported ones or pending ones), newest first, as the history reads them: the drug and its sig, the last fill that the
     * pharmacy answered (rx_fill_responses of the medication), the pharmacy it was sent to, the patient and the prescriber.
     */
    public static JsonObject prescriptionHistory(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", "");
        JsonObject patient = StandInServer.find(s.collection("patients"), pid);
        JsonObject rxPatient = pick(patient, "FirstName=fname", "LastName=lname", "DOB=dob", "Address1=street", "City=city", "State=state", "Zip=postal_code", "Phone=PrimaryPhone");
        rxPatient.addProperty("Sex", StandInServer.text(patient, "sex").isEmpty() ? "" : StandInServer.text(patient, "sex").substring(0, 1).toUpperCase(java.util.Locale.ROOT));
        java.util.List<JsonObject> meds = new java.util.ArrayList<>();
        for (JsonElement e : records) {
            JsonObject med = e.getAsJsonObject();
            if (pid.equals(StandInServer.text(med, "pid")) && !StandInServer.text(med, "ds_prescription_status").isEmpty() && !"pending".equals(StandInServer.text(med, "list"))) meds.add(med);
        }
        meds.sort((a, b) -> StandInServer.text(b, "date_written").compareTo(StandInServer.text(a, "date_written")));
        JsonArray rows = new JsonArray();
        for (JsonObject med : meds) {
            JsonObject fill = new JsonObject();
            for (JsonElement f : s.collection("rx_fill_responses")) {
                if (StandInServer.text(f.getAsJsonObject(), "ds_medication_id").equals(StandInServer.text(med, "id"))) fill = f.getAsJsonObject();
            }
            JsonObject dispensed = fill.has("SigDispensed") ? fill.getAsJsonObject("SigDispensed") : new JsonObject();
            JsonObject drug = pick(med, "SourceDrugDescription=medicine_formated", "BrandName=brand_name", "GenericName=GenericName", "Strength=strength", "Form=drug_form", "Schedule=schedule");
            drug.addProperty("LegendStatus", "Rx");
            JsonObject sig = pick(med, "WrittenDate=date_written", "PatientNotes=orginal_instructions", "Refills=refills", "Quantity=dispense", "QuantityUnit=dispense_units");
            sig.add("Drug", drug);
            sig.addProperty("FillDate", StandInServer.text(fill, "FillDate"));
            sig.addProperty("ReceivedQuantity", StandInServer.text(dispensed, "Quantity"));
            sig.addProperty("ReceivedQuantityUnit", StandInServer.text(dispensed, "QuantityUnit"));
            sig.addProperty("SubstitutionPermitted", "1".equals(StandInServer.text(med, "no_substitutions")) ? "N" : "Y");
            JsonObject row = new JsonObject();
            row.addProperty("DataSource", fill.size() > 0 ? "Pharmacy fill" : "Prescribed here");
            row.addProperty("DaysSupply", StandInServer.text(med, "days_supply"));
            row.addProperty("FillDate", StandInServer.text(fill, "FillDate"));
            row.add("Sig", sig);
            JsonObject own = pharmacyOf(s, med);
            row.add("Pharmacy", own == null ? new JsonObject() : pick(own, "Name=name", "Address1=address1", "City=city", "State=state", "Zip=zip_code", "Phone=primary_phone", "Fax=primary_fax"));
            row.add("SourcePatient", rxPatient.deepCopy());
            row.add("Provider", pick(StandInServer.find(s.collection("users"), StandInServer.text(med, "provider_id")), "FirstName=fname", "LastName=lname", "NPI=npi", "DEA=dea"));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("medications", rows);
        JsonObject answer = s.result(route, data);
        answer.getAsJsonObject("response").add("meta", meta(s, params));
        return answer;
    }

    /** The fields of a record under other names ("Name=name": the record's name as Name), those it has. */
    private static JsonObject pick(JsonObject record, String... names) {
        JsonObject out = new JsonObject();
        for (String n : names) {
            String[] as = n.split("=");
            if (!StandInServer.text(record, as[1]).isEmpty()) out.addProperty(as[0], StandInServer.text(record, as[1]));
        }
        return out;
    }

    /**
     * Interaction check for the drugs posted (drug_data: drug_rcopia_id, drug_name): each known interaction (a record
     * naming two drugs) between a posted drug and another posted drug or one of the patient's active medications.
     */
    public static JsonObject interactions(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.util.Set<String> taking = taking(s, StandInServer.str(body, "pid", ""));
        JsonArray drugs = body.has("drug_data") ? body.getAsJsonArray("drug_data") : new JsonArray();
        for (JsonElement d : drugs) taking.add(drugNames(s, d.getAsJsonObject()));
        JsonArray out = new JsonArray();
        for (JsonElement d : drugs) {
            JsonObject prescription = new JsonObject();
            prescription.addProperty("drug_rcopia_id", StandInServer.str(d.getAsJsonObject(), "drug_rcopia_id", ""));
            prescription.addProperty("drug", StandInServer.str(d.getAsJsonObject(), "drug_name", ""));
            JsonObject item = new JsonObject();
            item.add("Prescription", prescription);
            item.add("DrugInteractions", interacting(records, drugNames(s, d.getAsJsonObject()), taking));
            item.add("Allergyinteractions", new JsonArray());
            out.add(item);
        }
        return s.result(route, out);
    }

    /** The generic names (in lower case) of the active medications of the patient (a pid or the patient's rcopia id). */
    private static java.util.Set<String> taking(StandInServer s, String pid) {
        java.util.Set<String> taking = new java.util.HashSet<>();
        for (JsonElement m : s.collection("medications")) {
            JsonObject med = m.getAsJsonObject();
            boolean patients = StandInServer.str(med, "pid", "").equals(pid) || StandInServer.str(med, "rcopia_patient_id", "").equals(pid.isEmpty() ? "-" : pid);
            if (patients && "approved".equals(StandInServer.str(med, "list", ""))) taking.add(StandInServer.str(med, "GenericName", "").toLowerCase(java.util.Locale.ROOT));
        }
        return taking;
    }

    /** The names a drug goes by (in lower case): its drug_name, and the generic name of the catalog drug of its drug_rcopia_id or name (a brand). */
    private static String drugNames(StandInServer s, JsonObject drug) {
        String names = StandInServer.str(drug, "drug_name", "").toLowerCase(java.util.Locale.ROOT);
        for (JsonElement e : s.collection("drug_catalog")) {
            JsonObject known = e.getAsJsonObject();
            if (known.get("rcopia_id").getAsString().equals(StandInServer.str(drug, "drug_rcopia_id", "")) || names(names, known)) names += " " + known.get("generic").getAsString();
        }
        return names;
    }

    /** The known interactions (records naming two drugs) between the drug of these names and a drug taken. */
    private static JsonArray interacting(JsonArray records, String name, java.util.Set<String> taking) {
        JsonArray found = new JsonArray();
        for (JsonElement r : records) {
            JsonObject i = r.getAsJsonObject();
            String one = StandInServer.str(i, "RcopiaID1Name", "").toLowerCase(java.util.Locale.ROOT), two = StandInServer.str(i, "RcopiaID2Name", "").toLowerCase(java.util.Locale.ROOT);
            if ((name.contains(one) && taking.stream().anyMatch(t -> !t.isEmpty() && t.contains(two)))
                    || (name.contains(two) && taking.stream().anyMatch(t -> !t.isEmpty() && t.contains(one)))) found.add(i.deepCopy());
        }
        return found;
    }

    /**
     * Answers an inbox request: the record whose route "by" field equals the posted request_id gets the route's "set"
     * fields, the route's "dated" field dated now as the app reads it (MM/dd/yyyy HH:mm:ss) (and the route's "values" for the
     * posted value of a field, e.g. the status an action gives) and keeps the
     * posted fields the route's "keep" lists (refills, notes, reason); it leaves the open queue. With "to", the answered
     * request also joins that collection (the responses sent), with the posted fields "as" names under the response's names.
     */
    public static JsonObject answer(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String want = body.has("request_id") ? body.get("request_id").getAsString() : params.get("request_id");
        JsonObject request = null;
        for (JsonElement e : records) {
            if (StandInServer.str(e.getAsJsonObject(), route.get("by").getAsString(), "").equals(want)) request = e.getAsJsonObject();
        }
        if (request == null) return StandInServer.envelope("1", "Request not found.");
        JsonObject user = s.user(params);
        for (Map.Entry<String, JsonElement> f : route.getAsJsonObject("set").entrySet()) {
            request.addProperty(f.getKey(), StandInServer.stamp(f.getValue().getAsString(), user));
        }
        if (route.has("dated")) request.addProperty(route.get("dated").getAsString(), java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss")));
        JsonObject values = route.has("values") ? route.getAsJsonObject("values") : new JsonObject();
        for (Map.Entry<String, JsonElement> v : values.entrySet()) {
            JsonElement chosen = v.getValue().getAsJsonObject().get(StandInServer.str(body, v.getKey(), ""));
            if (chosen != null) for (Map.Entry<String, JsonElement> f : chosen.getAsJsonObject().entrySet()) request.add(f.getKey(), f.getValue());
        }
        for (JsonElement k : route.getAsJsonArray("keep")) {
            String name = k.getAsString();
            if (body.has(name)) request.add("answer_" + name, body.get(name));
            else if (params.containsKey(name)) request.addProperty("answer_" + name, params.get(name));
        }
        if (route.has("to")) {
            JsonObject response = request.deepCopy();
            response.remove("id");
            for (Map.Entry<String, JsonElement> a : route.getAsJsonObject("as").entrySet()) {
                response.addProperty(a.getValue().getAsString(), body.has(a.getKey()) ? body.get(a.getKey()).getAsString() : params.getOrDefault(a.getKey(), ""));
            }
            s.save(new JsonObject(), s.collection(route.get("to").getAsString()), Map.of("token", params.getOrDefault("token", "")), response);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * An answer to an RxChange request, kept as Erx.answer keeps it. An approval (an action the route's "replace" lists) makes
     * the requested drug (the one posted as selected_medication_rcopid_id, else the first requested) the patient's active
     * medication, prescribed by the signed-in user, with change_with the medication the request names (ds_medication_id),
     * which goes inactive as changed.
     */
    public static JsonObject answerRxChange(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String want = body.has("request_id") ? body.get("request_id").getAsString() : params.getOrDefault("request_id", "");
        JsonObject request = null;
        for (JsonElement e : records) {
            if (StandInServer.text(e.getAsJsonObject(), route.get("by").getAsString()).equals(want)) request = e.getAsJsonObject();
        }
        JsonObject answer = answer(s, route, records, params, body);
        if (request == null || !route.getAsJsonArray("replace").contains(new com.google.gson.JsonPrimitive(StandInServer.text(body, "action")))) return answer;
        JsonObject chosen = null;
        for (JsonElement r : request.getAsJsonArray("MedicationRequestedList")) {
            JsonObject d = r.getAsJsonObject().getAsJsonObject("Drug");
            if (chosen == null || StandInServer.text(d, "drug_rcopia_id").equals(StandInServer.text(body, "selected_medication_rcopid_id"))) chosen = r.getAsJsonObject();
        }
        JsonObject drug = chosen.getAsJsonObject("Drug"), user = s.user(params);
        JsonArray meds = s.collection("medications");
        JsonObject old = StandInServer.find(meds, StandInServer.text(request, "ds_medication_id"));
        String brand = StandInServer.text(drug, "BrandName"), generic = StandInServer.text(drug, "GenericName");
        String name = (brand.equalsIgnoreCase(generic) ? generic : brand + " (" + generic + ")") + " " + StandInServer.text(drug, "Strength") + " " + StandInServer.text(drug, "form");
        String id = String.valueOf(StandInServer.nextId(meds));
        JsonObject med = pick(chosen, "dispense=Quantity", "dispense_units=QuantityUnit", "refills=Refills", "days_supply=Duration", "instructions=PatientNotes", "orginal_instructions=PatientNotes");
        for (String[] f : new String[][]{{"id", id}, {"ds_medication_id", id}, {"RcopiaID", id}, {"pid", StandInServer.text(request, "pid")}, {"patient_id", StandInServer.text(request, "pid")},
                {"list", "approved"}, {"drug", name}, {"medicine_formated", name}, {"drug_description", StandInServer.text(chosen.getAsJsonObject("SourceDrug"), "SourceDrugDescription")},
                {"GenericName", generic}, {"generic_drug_name", generic}, {"brand_name", brand}, {"strength", StandInServer.text(drug, "Strength")}, {"drug_form", StandInServer.text(drug, "form")},
                {"drug_rcopia_id", StandInServer.text(drug, "drug_rcopia_id")}, {"ds_medication_status", "active"}, {"is_active", "1"}, {"ds_prescription_status", "sent"},
                {"StatusTitle", "Sent"}, {"med_status_for_mobile", "Active"}, {"date_written", StandInServer.stamp("${now}", user)}, {"effective_date", StandInServer.stamp("${today}", user)},
                {"provider_id", StandInServer.text(user, "id")}, {"updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user)}}) {
            med.addProperty(f[0], f[1]);
        }
        if (old != null) {
            med.add("change_with", old.deepCopy());
            old.addProperty("list", "inactive");
            old.addProperty("ds_medication_status", "Changed");
            old.addProperty("is_active", "0");
            old.addProperty("date_inactive", StandInServer.stamp("${now}", user));
        }
        meds.add(med);
        return answer;
    }

    /**
     * A prescription's log (pres_id: the medication), oldest first, one line each: its writing, its being made inactive, and
     * the pharmacy's answers that name it (its fills and cancel responses).
     */
    public static JsonObject presLog(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject med = StandInServer.find(records, params.get("pres_id"));
        if (med == null) return StandInServer.envelope("1", "Prescription not found.");
        java.util.List<String[]> lines = new java.util.ArrayList<>();
        lines.add(new String[]{StandInServer.text(med, "date_written"), "Prescribed by " + StandInServer.text(med, "updated_by_name") + ": " + StandInServer.text(med, "medicine_formated")
                + (StandInServer.text(med, "StatusTitle").isEmpty() ? "" : " (" + StandInServer.text(med, "StatusTitle") + ")")});
        if (!StandInServer.text(med, "date_inactive").isEmpty()) lines.add(new String[]{StandInServer.text(med, "date_inactive"), "Made inactive" + ("inactive".equals(StandInServer.text(med, "ds_medication_status")) ? "" : " (" + StandInServer.text(med, "ds_medication_status") + ")")});
        for (JsonElement e : s.collection("rx_fill_responses")) {
            JsonObject fill = e.getAsJsonObject(), status = fill.getAsJsonObject("FillStatusFormatted");
            if (StandInServer.text(fill, "ds_medication_id").equals(StandInServer.text(med, "id"))) {
                lines.add(new String[]{StandInServer.text(fill, "FillDate"), "Pharmacy fill: " + StandInServer.text(status, "Status") + ". " + StandInServer.text(status, "FillNote")});
            }
        }
        for (JsonElement e : s.collection("rx_cancel_responses")) {
            JsonObject cancel = e.getAsJsonObject().getAsJsonObject("Prescription");
            if (StandInServer.text(e.getAsJsonObject(), "new_ds_medication_id").equals(StandInServer.text(med, "id"))) {
                String status = StandInServer.text(cancel, "ds_prescription_status");
                lines.add(new String[]{StandInServer.text(cancel, "drfirst_update_date"), "Cancel request " + (status.contains("Approve") ? "approved" : status.contains("Denied") ? "denied" : status)
                        + " by " + StandInServer.text(e.getAsJsonObject().getAsJsonObject("Pharmacy"), "name")});
            }
        }
        lines.sort(java.util.Comparator.comparing(l -> l[0]));
        JsonArray out = new JsonArray();
        for (String[] l : lines) {
            JsonObject line = new JsonObject();
            line.addProperty("formatted_msg", l[0] + " - " + l[1]);
            out.add(line);
        }
        return s.result(route, out);
    }

    /** Words by which a dictated sentence tells of a drug the patient took before and takes no more. */
    private static final java.util.regex.Pattern PAST = java.util.regex.Pattern.compile(
            "\\b(stopped|discontinued|quit|finished|completed|used to|no longer|previously|formerly|was on|were on|took|came off|went off|in the past)\\b");

    /**
     * Reads a dictated note for medications: each drug of the catalog (route collection) named in it, by generic or brand
     * name, with the strength said after it and the sentence it was said in as the instructions (a sentence ends at a dot
     * that a space or the note's end follows, not at the one in 2.5 mg, or at a semicolon or line break), past when the
     * sentence says so. The note is kept as the patient's speech note (its id is the speech_id).
     */
    public static JsonObject parseMedications(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String note = params.getOrDefault("note", "");
        JsonArray meds = new JsonArray();
        for (String sentence : note.split("(?<=[;\\n])|(?<=\\.)(?=\\s|$)(?<!\\b(?:Mr|Mrs|Ms|Dr)\\.)")) {
            String lower = sentence.toLowerCase(java.util.Locale.ROOT);
            for (JsonElement e : records) {
                JsonObject drug = e.getAsJsonObject();
                String generic = drug.get("generic").getAsString(), brand = drug.get("brand").getAsString();
                int at = Math.max(lower.indexOf(generic), lower.indexOf(brand.toLowerCase(java.util.Locale.ROOT)));
                if (at < 0) continue;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(mg|mcg|g|ml)").matcher(lower.substring(at));
                String strength = m.find() ? m.group(1) + " " + m.group(2) : "";
                JsonObject med = new JsonObject();
                med.addProperty("drug", generic);
                med.addProperty("drug_search_name", generic);
                med.addProperty("GenericName", generic);
                med.addProperty("generic_drug_name", generic);
                med.addProperty("drug_brand_name", brand);
                med.addProperty("drug_rcopia_id", drug.get("rcopia_id").getAsString());
                med.addProperty("drug_form", drug.get("form").getAsString());
                med.addProperty("ds_route", drug.get("route").getAsString());
                med.addProperty("strength", strength);
                med.addProperty("medicine_formated", (generic + " " + strength + " " + drug.get("form").getAsString()).replace("  ", " "));
                med.addProperty("drug_description", med.get("medicine_formated").getAsString());
                med.addProperty("orginal_instructions", sentence.trim());
                med.addProperty("instructions", sentence.trim());
                med.addProperty("is_past", PAST.matcher(lower).find() ? "1" : "0");
                meds.add(med);
            }
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("note", note);
        saved.addProperty("pid", params.getOrDefault("pid", ""));
        saved.addProperty("id", params.getOrDefault("id", ""));
        JsonObject noteRoute = new JsonObject();
        JsonObject stamp = new JsonObject();
        stamp.addProperty("created", "${now}");
        stamp.addProperty("created_by", "${user.id}");
        stamp.addProperty("created_name", "${user.fname} ${user.lname}");
        noteRoute.add("stamp", stamp);
        Map<String, String> session = new java.util.HashMap<>();
        session.put("token", params.get("token"));
        JsonObject kept = s.save(noteRoute, s.collection("medication_notes"), session, saved).getAsJsonObject("response").getAsJsonObject("data");
        StandInServer.find(s.collection("medication_notes"), kept.get("id").getAsString()).addProperty("for_medications", true);
        JsonObject inner = new JsonObject();
        inner.add("medications", meds);
        inner.addProperty("speech_id", kept.get("id").getAsString());
        JsonObject data = new JsonObject();
        data.add("data", inner);
        return s.result(route, data);
    }

    /**
     * Adds the medications picked from a parsed note to the patient's list, as reported ones (a past one on the inactive
     * list), and marks the note processed.
     */
    public static JsonObject importMedications(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = StandInServer.str(body, "pid", "");
        JsonObject user = s.user(params);
        int next = 1;
        for (JsonElement e : records) next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()) + 1);
        for (JsonElement e : body.getAsJsonArray("medications")) {
            JsonObject posted = e.getAsJsonObject(), med = new JsonObject();
            String id = String.valueOf(next++);
            med.addProperty("id", id);
            med.addProperty("ds_medication_id", id);
            med.addProperty("pid", pid);
            med.addProperty("patient_id", pid);
            boolean past = "1".equals(StandInServer.str(posted, "is_past", ""));
            med.addProperty("list", past ? "inactive" : "approved");
            med.addProperty("GenericName", StandInServer.str(posted, "generic_drug_name", StandInServer.str(posted, "medicine", "")));
            med.addProperty("drug_brand_name", StandInServer.str(posted, "drug_brand_name", ""));
            for (String[] f : new String[][]{{"brand_name", "drug_brand_name"}, {"generic_drug_name", "generic_drug_name"}, {"strength", "strength"}, {"drug_form", "drug_form"}}) {
                med.addProperty(f[0], StandInServer.str(posted, f[1], "")); // the names the inactive list reads
            }
            med.addProperty("drug_rcopia_id", StandInServer.str(posted, "drug_rcopia_id", ""));
            med.addProperty("drug_search_name", StandInServer.str(posted, "medicine", ""));
            String described = StandInServer.str(posted, "drug_description", "");
            med.addProperty("medicine_formated", described.isEmpty() ? StandInServer.str(posted, "medicine", "") : described);
            med.addProperty("drug", med.get("medicine_formated").getAsString());
            med.addProperty("drug_description", described);
            med.addProperty("orginal_instructions", StandInServer.str(posted, "instructions", ""));
            med.addProperty("ds_medication_status", past ? "inactive" : "active");
            med.addProperty("is_active", !past);
            med.addProperty("is_past", StandInServer.str(posted, "is_past", ""));
            med.addProperty("is_detailed_self_reported", "1");
            med.addProperty("med_status_for_mobile", "Patient Reported");
            med.addProperty("effective_date", java.time.LocalDate.now().toString());
            med.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
            records.add(med);
        }
        JsonObject note = StandInServer.find(s.collection("medication_notes"), StandInServer.str(body, "speech_id", null));
        if (note != null) note.addProperty("is_processed", true);
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** The catalogue's drugs whose generic or brand name holds the keyword, each with its strengths, as the medication searches list them. */
    public static JsonObject searchReported(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String keyword = params.getOrDefault("keyword", "").toLowerCase(java.util.Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject drug = e.getAsJsonObject();
            String generic = drug.get("generic").getAsString(), brand = drug.get("brand").getAsString();
            if (!(generic + " " + brand).toLowerCase(java.util.Locale.ROOT).contains(keyword)) continue;
            JsonObject found = new JsonObject();
            found.addProperty("title", brand + " (" + generic + ")");
            found.addProperty("LexiCompDrugId", drug.get("id").getAsString());
            found.addProperty("LexiCompSynonymId", drug.get("id").getAsString());
            found.addProperty("RxCUI", drug.get("rcopia_id").getAsString());
            found.addProperty("Schedule", "0");
            found.addProperty("FormatedSchedule", "Non-controlled");
            JsonArray strengths = new JsonArray();
            for (JsonElement st : drug.getAsJsonArray("strengths")) {
                JsonObject one = new JsonObject();
                one.addProperty("strength", st.getAsString());
                one.addProperty("NDC", "");
                one.addProperty("RcopiaID", drug.get("rcopia_id").getAsString());
                one.addProperty("GenericName", generic);
                one.addProperty("BrandName", brand);
                one.addProperty("BrandType", "brand");
                one.addProperty("Form", drug.get("form").getAsString());
                strengths.add(one);
            }
            found.add("Strength", strengths);
            out.add(found);
        }
        return s.result(route, out);
    }

    /** Adds the medications the patient reports to the patient's list (a past one on the inactive list); answers the last one's ids. */
    public static JsonObject addReported(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = StandInServer.str(body, "pid", params.getOrDefault("pid", ""));
        JsonObject user = s.user(params);
        int next = 1;
        for (JsonElement e : records) next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()) + 1);
        JsonObject data = new JsonObject();
        for (JsonElement e : body.getAsJsonArray("medications")) {
            JsonObject posted = e.getAsJsonObject(), med = new JsonObject();
            String id = String.valueOf(next++), name = StandInServer.str(posted, "DisplayName", "");
            med.addProperty("id", id);
            med.addProperty("ds_medication_id", id);
            med.addProperty("pid", pid);
            med.addProperty("patient_id", pid);
            boolean past = "1".equals(StandInServer.str(posted, "is_past", ""));
            med.addProperty("list", past ? "inactive" : "approved");
            med.addProperty("medicine_formated", name);
            med.addProperty("drug", name);
            med.addProperty("drug_description", name);
            med.addProperty("drug_search_name", name);
            med.addProperty("rxnorm_drugcode", StandInServer.str(posted, "RxCUI", ""));
            JsonObject drug = posted.has("Strength") && posted.getAsJsonArray("Strength").size() > 0 ? posted.getAsJsonArray("Strength").get(0).getAsJsonObject() : new JsonObject();
            for (String[] f : new String[][]{{"brand_name", "BrandName"}, {"generic_drug_name", "GenericName"}, {"drug_form", "Form"}}) {
                med.addProperty(f[0], StandInServer.str(drug, f[1], "")); // the names the inactive list reads
            }
            med.addProperty("ds_medication_status", past ? "inactive" : "active");
            med.addProperty("is_active", !past);
            med.addProperty("is_past", StandInServer.str(posted, "is_past", ""));
            med.addProperty("synced", StandInServer.str(body, "synced", "1"));
            med.addProperty("med_status_for_mobile", "Patient Reported");
            med.addProperty("effective_date", java.time.LocalDate.now().toString());
            med.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
            records.add(med);
            data.addProperty("medication_id", id);
            data.addProperty("ds_medication_id", id);
        }
        return s.result(route, data);
    }

    /**
     * A new prescription from the form: refused when the patient already has the same drug and strength on an open list
     * (the duplicate check; the medication a reorder names by ds_medication_id is no duplicate of it), and, approved, when a
     * controlled substance fails the EPCS check (Erx.epcs; one that passes is kept pending until signed); otherwise kept as
     * pending ("only_add") or, approved, as sent or printed, under the names the medication list reads (the dispense unit's
     * name from the form's options), with the directory's pharmacy that pharmacy_id names.
     */
    public static JsonObject addPrescription(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = StandInServer.str(body, "pid", params.getOrDefault("pid", ""));
        String drug = StandInServer.str(body, "drug_rcopia_id", ""), strength = StandInServer.str(body, "strength", "");
        String name = named(body);
        for (JsonElement e : records) {
            JsonObject med = e.getAsJsonObject();
            if (pid.equals(StandInServer.str(med, "pid", "")) && !"inactive".equals(StandInServer.str(med, "list", ""))
                    && !StandInServer.text(med, "id").equals(StandInServer.text(body, "ds_medication_id"))
                    && drug.equals(StandInServer.str(med, "drug_rcopia_id", "")) && strength.equals(StandInServer.str(med, "strength", ""))) {
                return StandInServer.envelope("1", "Duplicate Medication Alert: " + StandInServer.str(med, "medicine_formated", name) + " is already on the patient's list.");
            }
        }
        JsonObject user = s.user(params);
        int next = 1;
        for (JsonElement e : records) next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()) + 1);
        String id = String.valueOf(next), action = StandInServer.str(body, "action", "only_add");
        JsonObject controlled = "only_add".equals(action) ? null : epcs(s, user, StandInServer.text(body, "schedule"), id);
        if (controlled != null && !"0".equals(StandInServer.text(controlled.getAsJsonObject("response"), "code"))) return controlled;
        boolean pending = "only_add".equals(action) || controlled != null;
        String status = pending ? "Pending" : "add_and_print".equals(action) ? "Printed" : "Sent";
        JsonObject med = body.deepCopy(), pharmacy = StandInServer.find(s.collection("pharmacies"), StandInServer.text(body, "pharmacy_id"));
        if (pharmacy == null && !pending) pharmacy = selected(s, pid); // sent naming none: to the patient's pharmacy of the day, which it keeps
        med.remove("action");
        if (pharmacy != null) med.add("Pharmacy", pharmacy.deepCopy());
        med.addProperty("id", id);
        med.addProperty("ds_medication_id", id);
        med.addProperty("RcopiaID", id);
        med.addProperty("pid", pid);
        med.addProperty("patient_id", pid);
        med.addProperty("list", pending ? "pending" : "approved");
        med.addProperty("drug", name);
        med.addProperty("medicine_formated", name);
        if (body.has("is_free_text_med")) med.addProperty("is_free_text_med", "1".equals(StandInServer.text(body, "is_free_text_med"))); // posted 1, read as a flag
        med.addProperty("GenericName", StandInServer.str(body, "generic_name", ""));
        med.addProperty("drug_form", StandInServer.str(body, "form", ""));
        med.addProperty("orginal_instructions", StandInServer.str(body, "instructions", ""));
        med.addProperty("refills", StandInServer.str(body, "refill", ""));
        for (JsonElement u : s.collection("medication_form_options").get(0).getAsJsonObject().getAsJsonObject("medication").getAsJsonArray("dispense_units")) {
            if (StandInServer.text(u.getAsJsonObject(), "id").equals(StandInServer.text(body, "dispense_unit"))) med.addProperty("dispense_units", StandInServer.text(u.getAsJsonObject(), "name"));
        }
        med.addProperty("ds_medication_status", "active");
        med.addProperty("is_active", "1");
        med.addProperty("ds_prescription_status", status.toLowerCase(java.util.Locale.ROOT));
        med.addProperty("date_written", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        med.addProperty("provider_id", StandInServer.str(user, "id", ""));
        med.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
        med.addProperty("med_status_for_mobile", pending ? "Pending" : "Active");
        med.addProperty("StatusTitle", status);
        records.add(med);
        JsonObject data = new JsonObject();
        data.addProperty("medication_id", id);
        data.addProperty("ds_medication_id", id);
        if (controlled != null) return controlled;
        JsonObject answer = s.result(route, data), to = pharmacyOf(s, med);
        answer.getAsJsonObject("response").addProperty("msg", pending ? "Prescription added as pending." : "Prescription " + status.toLowerCase(java.util.Locale.ROOT)
                + ("Sent".equals(status) && to != null ? " to " + StandInServer.text(to, "name") : "") + ".");
        return answer;
    }

    /** A posted prescription's drug name: its drug_description, else (a free-text drug's is empty) the medicine typed. */
    private static String named(JsonObject body) {
        String description = StandInServer.text(body, "drug_description");
        return description.isEmpty() ? StandInServer.text(body, "medicine") : description;
    }

    /**
     * A bulk reorder: each posted medication (meds) saved as a new prescription is (Erx.addPrescription, with the posted pid
     * and action), listed by name under the route's "done" list for the action (added or sent) or, refused, with the
     * reason under its "failed" list; with remove_duplicate 1, a sent reorder takes the place of the medication it reorders,
     * which goes inactive.
     */
    public static JsonObject orderMultiMeds(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String action = StandInServer.str(body, "action", "only_add");
        JsonObject meta = new JsonObject();
        JsonArray done = new JsonArray(), failed = new JsonArray();
        for (JsonElement e : body.has("meds") ? body.getAsJsonArray("meds") : new JsonArray()) {
            JsonObject one = e.getAsJsonObject().deepCopy();
            one.add("pid", body.get("pid"));
            one.addProperty("action", action);
            JsonObject answer = addPrescription(s, route, records, params, one).getAsJsonObject("response");
            String name = named(one);
            if ("0".equals(StandInServer.text(answer, "code"))) done.add(name);
            else failed.add(StandInServer.text(answer, "msg"));
            JsonObject old = StandInServer.find(records, StandInServer.text(one, "ds_medication_id"));
            if (old != null && "0".equals(StandInServer.text(answer, "code")) && !"only_add".equals(action) && "1".equals(StandInServer.text(body, "remove_duplicate"))) {
                old.addProperty("list", "inactive");
                old.addProperty("ds_medication_status", "inactive");
                old.addProperty("is_active", "0");
            }
        }
        JsonObject lists = route.getAsJsonObject("lists").getAsJsonObject(route.getAsJsonObject("lists").has(action) ? action : "only_add");
        meta.add(lists.get("done").getAsString(), done);
        meta.add(lists.get("failed").getAsString(), failed);
        JsonObject answer = StandInServer.envelope(done.size() > 0 ? "0" : "1", done.size() + " of " + (done.size() + failed.size()) + " medications " + lists.get("said").getAsString() + ".");
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * Sends pending prescriptions to their pharmacy (the one each names, else the patient's, which it then keeps). A controlled substance meets
     * the EPCS check (Erx.epcs) and stays pending; the others move to the patient's active list as sent.
     */
    public static JsonObject sendApprove(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params), pharmacy = null;
        JsonArray sent = new JsonArray();
        for (JsonElement id : body.has("med_id") ? body.getAsJsonArray("med_id") : new JsonArray()) {
            JsonObject med = StandInServer.find(records, id.getAsString());
            if (med == null) return StandInServer.envelope("1", "Medication not found.");
            JsonObject controlled = epcs(s, user, StandInServer.text(med, "schedule"), id.getAsString());
            if (controlled != null) return controlled;
            pharmacy = pharmacyOf(s, med);
            med.addProperty("list", "approved");
            med.addProperty("ds_prescription_status", "sent");
            med.addProperty("StatusTitle", "Sent");
            med.addProperty("med_status_for_mobile", "Active");
            med.addProperty("date_written", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            med.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
            JsonObject item = new JsonObject();
            item.add("Prescription", med.deepCopy());
            JsonObject to = new JsonObject();
            to.addProperty("id", pharmacy == null ? "" : StandInServer.str(pharmacy, "pharmacy_id", ""));
            if (pharmacy != null) med.addProperty("pharmacy_id", StandInServer.str(pharmacy, "pharmacy_id", ""));
            to.addProperty("name", pharmacy == null ? "" : StandInServer.str(pharmacy, "name", ""));
            to.addProperty("can_receive_controlled_substance", "1");
            item.add("Pharmacy", to);
            sent.add(item);
        }
        JsonObject answer = StandInServer.envelope("0", pharmacy == null ? "Prescription approved." : "Prescription sent to " + StandInServer.str(pharmacy, "name", "") + ".");
        JsonObject meta = new JsonObject();
        meta.add("data", sent);
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /**
     * The EPCS check of sending a controlled substance (a medication with a schedule other than "0", which the form sends
     * for a drug that is not controlled): without the prescriber's EPCS agreement, code -3 asks for it; with it, the answer
     * hands out the vendor's two-factor signing page for the prescription. Null for a drug that is not controlled.
     */
    private static JsonObject epcs(StandInServer s, JsonObject user, String schedule, String id) {
        if (schedule.matches("0?")) return null;
        JsonObject meta = new JsonObject();
        if (!"y".equals(StandInServer.text(user, "epcs_agreed"))) {
            JsonObject answer = StandInServer.envelope("-3", "Sign the EPCS agreement before prescribing controlled substances.");
            meta.addProperty("show_epcs_agreement_sign_button", "1");
            answer.getAsJsonObject("response").add("meta", meta);
            return answer;
        }
        JsonObject answer = StandInServer.envelope("0", "Sign the controlled substance prescription with two-factor authentication.");
        meta.addProperty("signup_ui_epcs_prescription_url", s.collection("erx_vendor").get(0).getAsJsonObject().get("epcs").getAsString()
                + "?launch_token=" + UUID.randomUUID().toString().replace("-", "") + "&prescription=" + id);
        answer.getAsJsonObject("response").add("meta", meta);
        return answer;
    }

    /** The prescription form's option lists (the route's collection) with the patient's problems to pick a diagnosis from. */
    public static JsonObject formLists(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject data = records.get(0).getAsJsonObject().deepCopy();
        JsonArray problems = new JsonArray();
        for (JsonElement e : s.collection("problems")) {
            JsonObject problem = e.getAsJsonObject();
            if (!StandInServer.str(problem, "pid", "").equals(params.get("pid"))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", StandInServer.str(problem, "id", ""));
            item.addProperty("name", StandInServer.str(problem, "name", ""));
            item.addProperty("icd_code", StandInServer.str(problem, "icd_code", ""));
            problems.add(item);
        }
        data.add("problems", problems);
        return s.result(route, data);
    }

    /**
     * Saves a patient's refusals of the posted type: a posted id updates that refusal, the others are added; the recorder's
     * name is filled from the users, and the author and dates are stamped.
     */
    public static JsonObject saveRefusals(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject user = s.user(params);
        int next = 1;
        for (JsonElement e : records) next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()) + 1);
        JsonArray saved = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("refusals")) {
            JsonObject posted = e.getAsJsonObject();
            JsonObject refusal = posted.has("id") ? StandInServer.find(records, StandInServer.str(posted, "id", "")) : null;
            if (refusal == null) {
                refusal = new JsonObject();
                refusal.addProperty("id", String.valueOf(next++));
                refusal.addProperty("pid", StandInServer.str(body, "pid", ""));
                refusal.addProperty("type", StandInServer.str(body, "type", ""));
                refusal.addProperty("created", StandInServer.stamp("${now}", user));
                refusal.add("created_by", user.get("id"));
                refusal.addProperty("created_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
                refusal.addProperty("active", true);
                refusal.addProperty("is_active", true);
                records.add(refusal);
            } else {
                refusal.addProperty("updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", user));
            }
            for (Map.Entry<String, JsonElement> f : posted.entrySet()) if (!"id".equals(f.getKey())) refusal.add(f.getKey(), f.getValue());
            if (body.has("encounter")) refusal.add("encounter", body.get("encounter"));
            JsonObject recorder = StandInServer.find(s.collection("users"), StandInServer.str(posted, "recorded_by", ""));
            if (recorder != null) refusal.addProperty("recorded_by_name", StandInServer.str(recorder, "fname", "") + " " + StandInServer.str(recorder, "lname", ""));
            saved.add(refusal.deepCopy());
        }
        return s.result(route, saved);
    }

    /** The strengths of the catalogue drug the keyword names (the title the search listed), for the prescription form. */
    public static JsonObject strengths(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String keyword = params.getOrDefault("keyword", "").toLowerCase(java.util.Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject drug = e.getAsJsonObject();
            String generic = drug.get("generic").getAsString(), brand = drug.get("brand").getAsString();
            if (!names(keyword, drug)) continue;
            for (JsonElement st : drug.getAsJsonArray("strengths")) {
                String described = brand + " (" + generic + ") " + st.getAsString() + " " + drug.get("form").getAsString();
                JsonObject one = new JsonObject();
                one.addProperty("strength", st.getAsString());
                one.addProperty("title", described);
                one.addProperty("DisplayName", described);
                one.addProperty("DrugDescription", described);
                one.addProperty("GenericName", generic);
                one.addProperty("BrandName", brand);
                one.addProperty("BrandType", "brand");
                one.addProperty("Form", drug.get("form").getAsString());
                one.addProperty("RouteDescription", drug.get("route").getAsString());
                one.addProperty("Schedule", StandInServer.str(drug, "schedule", ""));
                one.addProperty("FormatedSchedule", StandInServer.str(drug, "schedule", "").isEmpty() ? "Non-controlled" : "Schedule " + drug.get("schedule").getAsString());
                one.addProperty("DispenseUnitDescription", drug.get("form").getAsString());
                one.addProperty("RxCUI", drug.get("rcopia_id").getAsString());
                one.addProperty("RcopiaID", drug.get("rcopia_id").getAsString());
                one.addProperty("LegendStatus", "Rx");
                out.add(one);
            }
        }
        return s.result(route, out);
    }

    /** Whether the text (in lower case) names this catalog drug, by its generic or its brand name. */
    private static boolean names(String text, JsonObject drug) {
        return text.contains(drug.get("generic").getAsString()) || text.contains(drug.get("brand").getAsString().toLowerCase(java.util.Locale.ROOT));
    }

    /** The dispensing details of the catalog's drug that the medicine names, in the strength asked for, with its schedule among its restrictions. */
    public static JsonObject medInfo(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        for (JsonElement e : records) {
            JsonObject drug = e.getAsJsonObject(), unit = new JsonObject(), permission = new JsonObject(), meta = new JsonObject();
            if (!names(params.getOrDefault("medicine", "").toLowerCase(java.util.Locale.ROOT), drug)) continue;
            String schedule = StandInServer.str(drug, "schedule", "");
            unit.addProperty("DrugName", drug.get("brand").getAsString() + " (" + drug.get("generic").getAsString() + ")");
            unit.addProperty("GenericProductName", drug.get("generic").getAsString());
            unit.addProperty("StrengthName", params.getOrDefault("strength", ""));
            unit.addProperty("DoseFormDescription", drug.get("form").getAsString());
            unit.addProperty("DispenseUnitDescription", drug.get("form").getAsString());
            unit.addProperty("RouteDescription", drug.get("route").getAsString());
            unit.addProperty("RXCUI", drug.get("rcopia_id").getAsString());
            unit.addProperty("Schedule", schedule);
            unit.addProperty("FormatedSchedule", schedule.isEmpty() ? "Non-controlled" : "Schedule " + schedule);
            permission.addProperty("DrugSchedule", schedule);
            meta.add("med_restrictive_permission", permission);
            JsonObject answer = s.result(route, unit);
            answer.getAsJsonObject("response").add("meta", meta);
            return answer;
        }
        return StandInServer.envelope("1", "Medicine not found.");
    }

    /**
     * The patient's (pid) prescription benefit plans: the insurances on file as the payers, with the patient as the plan
     * knows them. The pharmacy eligibility checks are the benefit network's, outside, so none is given.
     */
    public static JsonObject payerInfo(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String pid = params.getOrDefault("pid", "");
        JsonObject patient = StandInServer.find(s.collection("patients"), pid);
        JsonArray plans = new JsonArray();
        for (JsonElement e : records) {
            JsonObject insurance = e.getAsJsonObject(), plan = new JsonObject(), member = new JsonObject();
            if (!pid.equals(StandInServer.text(insurance, "pid"))) continue;
            for (String[] f : new String[][]{{"CheckID", "id"}, {"PayerName", "provider_name"}, {"PlanName", "plan_name"}, {"PlanID", "provider"},
                    {"PolicyNumber", "policy_number"}, {"GroupNumber", "group_number"}, {"Relationship", "subscriber_relationship_title"}}) {
                plan.addProperty(f[0], StandInServer.text(insurance, f[1]));
            }
            for (String[] f : new String[][]{{"FirstName", "fname"}, {"LastName", "lname"}, {"Address1", "street"}, {"City", "city"},
                    {"State", "state"}, {"Zip", "postal_code"}}) {
                member.addProperty(f[0], StandInServer.text(patient, f[1]));
            }
            plan.add("Patient", member);
            plans.add(plan);
        }
        return s.result(route, plans);
    }

    /**
     * The dose calculator (the body's method: by_weight, by_bsa, by_young, by_clark): the dose sent (dose_unit mg, mcg or g,
     * per kg or per m2 where the method asks) times the patient's measure: weight in kg (weight_unit lbs is converted), the
     * BSA the page worked out from height and weight, Young's age / (age + 12), or Clark's weight in lb / 150. A frequency
     * named "per ..." (per day) gives the day's total; any other (twice a day, every 8 hours) the amount of one dose; the
     * other amount follows from the doses a day. With concentration_mg in concentration_ml, the amounts in ml too.
     */
    public static JsonObject calculateDose(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String method = StandInServer.text(body, "method"), unit = StandInServer.text(body, "dose_unit");
        double dose = number(body, "dose"), weight = number(body, "weight"), mg = number(body, "concentration_mg"), ml = number(body, "concentration_ml");
        boolean lbs = StandInServer.text(body, "weight_unit").toLowerCase(java.util.Locale.ROOT).startsWith("lb");
        String mass = unit.split("/")[0].trim();
        if (!(dose > 0)) return StandInServer.envelope("1", "Please provide Dose");
        double factor;
        String basis;
        switch (method) {
            case "by_weight":
                factor = lbs ? weight / 2.20462 : weight;
                basis = amount(dose) + " " + unit + " × " + amount(factor) + " kg" + (lbs ? " (" + amount(weight) + " lbs)" : "");
                break;
            case "by_bsa":
                factor = number(body, "bsa");
                basis = amount(dose) + " " + unit + " × " + amount(factor) + " m² BSA";
                break;
            case "by_young":
                double age = number(body, "age");
                factor = age > 0 ? age / (age + 12) : 0;
                basis = "Young's rule: " + amount(age) + " / (" + amount(age) + " + 12) × " + amount(dose) + " " + unit;
                break;
            case "by_clark":
                factor = (lbs ? weight : weight * 2.20462) / 150;
                basis = "Clark's rule: " + amount(factor * 150) + " lbs / 150 × " + amount(dose) + " " + unit;
                break;
            default:
                return StandInServer.envelope("1", "Unknown dose calculation: " + method);
        }
        if (!(factor > 0)) return StandInServer.envelope("1", "by_young".equals(method) ? "Please provide Age" : "by_bsa".equals(method) ? "Please provide Weight and Height" : "Please provide Weight");
        String frequency = StandInServer.text(body, "dose_frequency").trim().toLowerCase(java.util.Locale.ROOT);
        double times = timesADay(StandInServer.text(body, "dose_frequency_mapping") + " " + frequency);
        double total = dose * factor * ("mcg".equalsIgnoreCase(mass) ? 0.001 : "g".equalsIgnoreCase(mass) ? 1000 : 1);
        boolean perDay = frequency.startsWith("per ");
        double perDose = perDay ? total / times : total, daily = perDay ? total : total * times;
        String often = times == 1 ? "once a day" : amount(times) + " times a day";
        JsonObject data = new JsonObject();
        data.addProperty("mg_per_dose", amount(perDose));
        data.addProperty("mg_per_day", amount(daily));
        data.addProperty("mcg_per_dose", amount(perDose * 1000));
        data.addProperty("mcg_per_day", amount(daily * 1000));
        data.addProperty("dose_msg", basis + " = " + amount(total) + " mg " + frequency);
        data.addProperty("administration_msg", "Give " + amount(perDose) + " mg per dose, " + often + " (" + amount(daily) + " mg a day).");
        if (mg > 0 && ml > 0) {
            data.addProperty("concentration_per_dose", amount(perDose * ml / mg));
            data.addProperty("concentration_per_day", amount(daily * ml / mg));
            data.addProperty("concentration_messages_heading", "At " + amount(mg) + " mg in " + amount(ml) + " ml:");
            data.addProperty("concentration_dose_msg", amount(total * ml / mg) + " ml " + frequency);
            data.addProperty("concentration_administration_msg", "Give " + amount(perDose * ml / mg) + " ml per dose, " + often + " (" + amount(daily * ml / mg) + " ml a day).");
        }
        return s.result(route, data);
    }

    /** The first number in a body field's text (the app sends the fields as typed), or 0. */
    private static double number(JsonObject body, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?|\\.\\d+").matcher(StandInServer.text(body, name));
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    /** How many doses a day a frequency says: a number, once, twice, three or four times, or every N hours; else one. */
    private static double timesADay(String frequency) {
        String f = frequency.toLowerCase(java.util.Locale.ROOT);
        java.util.regex.Matcher hours = java.util.regex.Pattern.compile("every (\\d+) hours?").matcher(f);
        if (hours.find()) return 24.0 / Integer.parseInt(hours.group(1));
        java.util.regex.Matcher count = java.util.regex.Pattern.compile("^\\s*(\\d+)\\b").matcher(f);
        if (count.find()) return Math.max(1, Integer.parseInt(count.group(1)));
        return f.contains("four times") ? 4 : f.contains("three times") ? 3 : f.contains("twice") ? 2 : 1;
    }

    /** An amount to two decimals at most, without trailing zeros. */
    private static String amount(double value) {
        return java.math.BigDecimal.valueOf(value).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * The patient's (pid) pharmacy as the prescription form and the Pharmacy tab read it: the kept pharmacy marked selected,
     * under the directory's id; for a patient with none, no pharmacy (the tab offers Add Pharmacy).
     */
    public static JsonObject patientPharmacy(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject kept = selected(s, params.getOrDefault("pid", ""));
        if (kept == null) return s.result(route, new JsonObject());
        JsonObject out = kept.deepCopy();
        out.add("id", kept.get("pharmacy_id"));
        return s.result(route, out);
    }

    /** The patient's (pid) favourite pharmacies: the kept ones marked favorite, each under its own id (the one a removal names). */
    public static JsonObject favoritePharmacies(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            JsonObject kept = e.getAsJsonObject();
            if (StandInServer.text(kept, "pid").equals(params.getOrDefault("pid", "")) && "1".equals(StandInServer.text(kept, "favorite"))) out.add(kept.deepCopy());
        }
        return s.result(route, out);
    }

    /** The pharmacies of the practice's prescriptions (each one's pharmacy, Erx.pharmacyOf), the most used first, from the directory. */
    public static JsonObject frequentPharmacies(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        Map<String, Integer> used = new java.util.LinkedHashMap<>();
        for (JsonElement e : records) {
            JsonObject med = e.getAsJsonObject(), to = pharmacyOf(s, med);
            if (to == null || StandInServer.text(med, "ds_prescription_status").isEmpty() || "pending".equals(StandInServer.text(med, "list"))) continue;
            if (StandInServer.find(s.collection("pharmacies"), StandInServer.text(to, "pharmacy_id")) != null) used.merge(StandInServer.text(to, "pharmacy_id"), 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        used.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(u -> out.add(StandInServer.find(s.collection("pharmacies"), u.getKey()).deepCopy()));
        return s.result(route, out);
    }

    /**
     * Keeps a directory pharmacy (posted pharmacy_id) with the patient's (pid) pharmacies, once, with the route's "set" flags:
     * favorite puts it on the patient's favourites, selected makes it the patient's pharmacy (the patient's pharmacy_id).
     * Answers it as the Pharmacy the add-pharmacy screens read.
     */
    public static JsonObject keepPharmacy(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject known = StandInServer.find(s.collection("pharmacies"), params.getOrDefault("pharmacy_id", ""));
        if (known == null || params.getOrDefault("pid", "").isEmpty()) return StandInServer.envelope("1", "Pharmacy not found.");
        JsonObject kept = keep(s, params.get("pid"), known, route.getAsJsonObject("set"));
        JsonObject answer = s.result(route, new JsonObject());
        answer.getAsJsonObject("response").getAsJsonObject("data").add("Pharmacy", kept.deepCopy());
        return answer;
    }

    /** The patient's kept record of a directory pharmacy (made the first time) with these flags; a selected one becomes the patient's only one. */
    private static JsonObject keep(StandInServer s, String pid, JsonObject known, JsonObject flags) {
        JsonArray records = s.collection("patient_pharmacies");
        JsonObject kept = null;
        for (JsonElement e : records) {
            JsonObject p = e.getAsJsonObject();
            if (pid.equals(StandInServer.text(p, "pid")) && StandInServer.text(p, "pharmacy_id").equals(StandInServer.text(known, "pharmacy_id"))) kept = p;
            else if (pid.equals(StandInServer.text(p, "pid")) && flags.has("selected")) p.addProperty("selected", "0");
        }
        if (kept == null) {
            kept = known.deepCopy();
            kept.addProperty("id", String.valueOf(StandInServer.nextId(records)));
            kept.addProperty("pid", pid);
            records.add(kept);
        }
        for (Map.Entry<String, JsonElement> f : flags.entrySet()) kept.add(f.getKey(), f.getValue().deepCopy());
        JsonObject patient = StandInServer.find(s.collection("patients"), pid);
        if (flags.has("selected") && patient != null) patient.addProperty("pharmacy_id", StandInServer.text(known, "pharmacy_id"));
        return kept;
    }

    /** A prescription (posted med_id) sent to another directory pharmacy (posted pharmacy_id), which the medication then names. */
    public static JsonObject changePharmacy(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject med = StandInServer.find(records, StandInServer.text(body, "med_id"));
        JsonObject known = StandInServer.find(s.collection("pharmacies"), StandInServer.text(body, "pharmacy_id"));
        if (med == null || known == null) return StandInServer.envelope("1", med == null ? "Medication not found." : "Pharmacy not found.");
        med.addProperty("pharmacy_id", StandInServer.text(known, "pharmacy_id"));
        med.add("Pharmacy", known.deepCopy());
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /** An inactive medication (posted med_id of the patient pid) made active again. */
    public static JsonObject activate(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject med = StandInServer.find(records, params.getOrDefault("med_id", ""));
        if (med == null || !StandInServer.text(med, "pid").equals(params.getOrDefault("pid", ""))) return StandInServer.envelope("1", "Medication not found.");
        for (String[] f : new String[][]{{"list", "approved"}, {"ds_medication_status", "active"}, {"is_active", "1"}, {"med_status_for_mobile", "Active"},
                {"date_activated", StandInServer.stamp("${now}", null)}, {"updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", s.user(params))}}) {
            med.addProperty(f[0], f[1]);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }

    /**
     * Takes a medication (posted med_id of the patient pid) off the patient's lists: a pending one (or one sent with no reason)
     * is removed; another is made inactive for the reason posted as status (a key of delete_med_statuses, kept as its
     * name), with its comment and, completed, the day it was completed on.
     */
    public static JsonObject removeMedication(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject med = StandInServer.find(records, params.getOrDefault("med_id", ""));
        if (med == null || !StandInServer.text(med, "pid").equals(params.getOrDefault("pid", ""))) return StandInServer.envelope("1", "Medication not found.");
        String status = params.getOrDefault("status", "");
        if ("pending".equals(StandInServer.text(med, "list")) || status.isEmpty()) {
            records.remove(med);
            return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
        }
        JsonObject reason = null;
        for (JsonElement r : s.collection("delete_med_statuses")) if (StandInServer.text(r.getAsJsonObject(), "key").equals(status)) reason = r.getAsJsonObject();
        if (reason == null) return StandInServer.envelope("1", "Please select Reason");
        String on = params.getOrDefault("completed_on", "");
        for (String[] f : new String[][]{{"list", "inactive"}, {"ds_medication_status", StandInServer.text(reason, "value")}, {"is_active", "0"}, {"med_status_for_mobile", "Inactive"},
                {"StatusTitle", StandInServer.text(reason, "value")}, {"status_notes", params.getOrDefault("comment", "")},
                {"date_inactive", on.isEmpty() ? StandInServer.stamp("${now}", null) : on}, {"updated_by_name", StandInServer.stamp("${user.fname} ${user.lname}", s.user(params))}}) {
            med.addProperty(f[0], f[1]);
        }
        return StandInServer.envelope("0", StandInServer.str(route, "inactive", "Success"));
    }

    /**
     * The prescriptions posted (med_ids, comma separated) as one PDF kept among the attachments, as the note's PDF is
     * (Notes.notePdf): each drug with its sig, dispense, refills and pharmacy; answers the PDF's uuid for the fax.
     */
    public static JsonObject medicationsPdf(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of("Prescriptions"));
        for (String id : StandInServer.text(body, "med_ids").split("[\\[\\],\\s]+")) {
            JsonObject med = StandInServer.find(records, id), to = med == null ? null : pharmacyOf(s, med);
            if (med == null) continue;
            lines.add(StandInServer.text(med, "medicine_formated") + ": " + StandInServer.text(med, "orginal_instructions"));
            lines.add("Dispense " + StandInServer.text(med, "dispense") + " " + StandInServer.text(med, "dispense_units") + ", refills " + StandInServer.text(med, "refills")
                    + (to == null ? "" : ", " + StandInServer.text(to, "name")));
        }
        if (lines.size() == 1) return StandInServer.envelope("1", "Please select the medications to share.");
        JsonArray attachments = s.collection("attachments");
        JsonObject file = new JsonObject(), pdf = new JsonObject(), data = new JsonObject();
        file.addProperty("id", String.valueOf(StandInServer.nextId(attachments)));
        file.addProperty("uuid", StandInServer.text(file, "id"));
        file.addProperty("file_name", "Prescriptions.pdf");
        file.addProperty("file", Messaging.pdfData(lines.toArray(new String[0])));
        attachments.add(file);
        pdf.addProperty("title", StandInServer.text(file, "file_name"));
        pdf.addProperty("uuid", StandInServer.text(file, "id"));
        data.add("pdf", pdf);
        return s.result(route, data);
    }

    /**
     * Accepts the patient of a refill request the practice has no patient for (posted request_id, its RcopiaID): the
     * pharmacy's patient (patient_obj) becomes a patient of the signed-in provider's practice, with the request's pharmacy
     * (matched by NCPDPID) as the patient's, and the request is linked to the patient as Erx.linkRefill links it.
     */
    public static JsonObject acceptNewPatient(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject request = null, user = s.user(params);
        for (JsonElement e : records) if (StandInServer.text(e.getAsJsonObject(), "RcopiaID").equals(StandInServer.text(body, "request_id"))) request = e.getAsJsonObject();
        if (request == null) return StandInServer.envelope("1", "Request not found.");
        if (!StandInServer.text(request, "pid").isEmpty()) return StandInServer.envelope("1", "The request already has a patient.");
        JsonObject from = body.has("patient_obj") && body.get("patient_obj").isJsonObject() ? body.getAsJsonObject("patient_obj") : request.getAsJsonObject("SourcePatient");
        JsonArray patients = s.collection("patients");
        JsonObject patient = new JsonObject();
        String pid = String.valueOf(StandInServer.nextId(patients)), sex = StandInServer.text(from, "Sex").toUpperCase(java.util.Locale.ROOT);
        patient.addProperty("id", pid);
        patient.addProperty("pid", pid);
        for (String[] f : new String[][]{{"fname", "FirstName"}, {"lname", "LastName"}, {"dob", "DOB"}, {"DOB", "DOB"}, {"DateOfBirth", "DOB"}, {"street", "Address1"},
                {"city", "City"}, {"state", "State"}, {"postal_code", "Zip"}, {"ZipCode", "Zip"}}) {
            patient.addProperty(f[0], StandInServer.text(from, f[1]));
        }
        patient.addProperty("sex", sex.startsWith("F") ? "female" : sex.startsWith("M") ? "male" : "");
        patient.addProperty("Gender", sex.startsWith("F") ? "Female" : sex.startsWith("M") ? "Male" : "");
        patient.addProperty("provider_id", StandInServer.text(user, "id"));
        patient.addProperty("practice_id", StandInServer.text(user, "practice_id"));
        patient.addProperty("is_active", true);
        Patients.age(patient);
        patients.add(patient);
        for (JsonElement p : s.collection("pharmacies")) {
            JsonObject known = p.getAsJsonObject(), flags = new JsonObject();
            flags.addProperty("selected", "1");
            if (StandInServer.text(known, "ncpdp_id").equals(StandInServer.text(request.getAsJsonObject("Pharmacy"), "NCPDPID"))) keep(s, pid, known, flags);
        }
        JsonObject link = new JsonObject();
        link.addProperty("request_id", StandInServer.text(request, "RcopiaID"));
        link.addProperty("target_patient_pid", pid);
        return linkRefill(s, route, records, params, link);
    }

    /** Keeps the signed-in user's sorting of a module's lists (posted module_name and sorting), which the lists' meta read back. */
    public static JsonObject savePreference(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        String module = StandInServer.text(body, "module_name");
        if (module.isEmpty() || !body.has("sorting") || !body.get("sorting").isJsonObject()) return StandInServer.envelope("1", "Please choose the sorting.");
        JsonObject kept = preference(s, params, module);
        if (kept == null) {
            kept = new JsonObject();
            kept.addProperty("id", String.valueOf(StandInServer.nextId(records)));
            kept.addProperty("user_id", StandInServer.text(s.user(params), "id"));
            kept.addProperty("module_name", module);
            records.add(kept);
        }
        kept.add("sorting", body.get("sorting").deepCopy());
        return StandInServer.envelope("0", StandInServer.str(route, "msg", "Success"));
    }
}
