/*
 * Stand-in for the EHR server's rules on a patient's psycho-social screenings (not the real server): the rules of
 * data/screening/routes.json that the route options cannot say. A screening is kept in `screenings` in the shape the
 * care plan's list reads it (its frequency an object, its health conditions named), and its view is built from it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Map;
import static standin.StandInServer.text;

public final class Screening {
    private Screening() {
    }

    /**
     * Keeps a screening as posted (the one of the id sent, or a new one by the signed-in user): its frequency (sent as JSON
     * text) as an object, and its health conditions (problem ids, comma separated) with their names and records.
     */
    public static JsonObject save(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject fields = new JsonObject(), user = s.user(params);
        for (String f : new String[] {"id", "pid", "screening_type_id", "form_title", "reminder_settings", "encounter", "type", "health_conditions"}) {
            fields.addProperty(f, params.getOrDefault(f, ""));
        }
        fields.add("frequency", JsonParser.parseString(params.getOrDefault("frequency", "{}")));
        JsonArray conditions = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (String id : Arrays.asList(params.getOrDefault("health_conditions", "").split(","))) {
            JsonObject problem = StandInServer.find(s.collection("problems"), id);
            if (problem == null) continue;
            conditions.add(problem.deepCopy());
            names.append(names.length() > 0 ? ", " : "").append(text(problem, "name"));
        }
        fields.add("health_conditions_objs", conditions);
        fields.addProperty("health_conditions_name", names.toString());
        fields.addProperty("updated", Notes.now());
        fields.addProperty("updated_by", Notes.name(user));
        if (StandInServer.find(records, text(fields, "id")) == null) {
            fields.addProperty("created", Notes.now());
            fields.addProperty("created_by", Notes.name(user));
            fields.addProperty("last_tracked", "0000-00-00 00:00:00");
        }
        s.save(route, records, Map.of("token", params.get("token")), fields);
        return StandInServer.envelope("0", text(route, "msg"));
    }

    /**
     * A patient's screenings of a type (pid, screening_type_id) as the view lists them; with an id, that one's details:
     * the screening, its type and who created it.
     */
    public static JsonObject details(StandInServer s, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : records) {
            JsonObject sc = e.getAsJsonObject();
            if (!text(sc, "pid").equals(params.get("pid")) || !text(sc, "screening_type_id").equals(params.get("screening_type_id"))) continue;
            JsonObject type = StandInServer.find(s.collection("screening_types"), text(sc, "screening_type_id")), row = new JsonObject();
            for (String f : new String[] {"id", "pid", "screening_type_id", "created", "created_by"}) row.addProperty(f, text(sc, f));
            row.addProperty("form_title", text(type, "name"));
            row.addProperty("screen_type_name", text(type, "name"));
            row.addProperty("user_name", text(sc, "created_by"));
            if (!params.getOrDefault("id", "").isEmpty() && text(sc, "id").equals(params.get("id"))) {
                JsonObject data = new JsonObject(), content = new JsonObject(), creator = new JsonObject();
                content.addProperty("id", text(sc, "id"));
                content.addProperty("title", text(type, "name"));
                content.add("form", new JsonArray());
                row.add("content", content);
                String[] name = text(sc, "created_by").split(" ", 2);
                creator.addProperty("fname", name[0]);
                creator.addProperty("lname", name.length > 1 ? name[1] : "");
                data.add("Screening", row);
                data.add("ScreeningType", type == null ? new JsonObject() : type.deepCopy());
                data.add("User", creator);
                return s.result(route, data);
            }
            rows.add(row);
        }
        return params.getOrDefault("id", "").isEmpty() ? s.result(route, rows) : StandInServer.envelope("1", "Screening not found.");
    }
}
