/*
 * The hosts area's rules of the EHR stand-in (not the real server): what it publishes to the real-time events
 * service for the records it saves, and the counters that those events make the app reload.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Hosts {
    private Hosts() {
    }

    /**
     * A task saved: each assignee's channel (the user's uuid) gets the "Task" event, on which the app reloads its counters
     * and tells the user.
     */
    static void publish(PusherHost events, String collection, JsonObject record, StandInServer server) {
        if (collection.equals("share_batches") && StandInServer.str(record, "status", "").equals("processed")) prepared(events, record, server);
        if (!collection.equals("tasks")) return;
        for (String id : assignees(record)) {
            JsonObject user = StandInServer.find(server.collection("users"), id);
            if (user == null || !user.has("uuid")) continue;
            JsonObject data = new JsonObject();
            data.addProperty("msgtype", "Task");
            data.addProperty("title", "Task assigned");
            data.addProperty("message", StandInServer.str(record, "title", ""));
            data.addProperty("notificationID", record.get("id").getAsString());
            events.publish(user.get("uuid").getAsString(), "my_event", data);
        }
    }

    /**
     * A share-data batch prepared: the channel of the user who asked for it gets "share_data_prepared" with the patient, on
     * which the app reloads the patient's share-data lists.
     */
    private static void prepared(PusherHost events, JsonObject batch, StandInServer server) {
        JsonObject user = StandInServer.find(server.collection("users"), StandInServer.str(batch, "created_by", ""));
        if (user == null || !user.has("uuid")) return;
        JsonObject data = new JsonObject(), other = new JsonObject();
        other.addProperty("pid", StandInServer.str(batch, "pid", ""));
        data.addProperty("msgtype", "share_data_prepared");
        data.add("otherData", other);
        events.publish(user.get("uuid").getAsString(), "my_event", data);
    }

    /** The practice's eRx counters, with "task": the signed-in user's tasks not yet completed. */
    public static JsonObject counters(StandInServer server, JsonObject route, JsonArray records, Map<String, String> params, JsonObject body) {
        JsonObject counters = records.get(0).getAsJsonObject().deepCopy();
        counters.addProperty("task", String.valueOf(openTasks(server, server.user(params).get("id").getAsString())));
        return server.result(route, counters);
    }

    /** How many tasks assigned to the user are not yet completed. */
    static int openTasks(StandInServer server, String userId) {
        int open = 0;
        for (JsonElement e : server.collection("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (assignees(task).contains(userId) && !StandInServer.str(task, "status", "").equals("completed")) open++;
        }
        return open;
    }

    /** The users a task is assigned to: the ids the app posts in user_id (a comma list) and those listed in assigned_to. */
    private static Set<String> assignees(JsonObject task) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : StandInServer.str(task, "user_id", "").split(",")) {
            if (!id.isBlank()) ids.add(id.trim());
        }
        if (task.has("assigned_to") && task.get("assigned_to").isJsonArray()) {
            for (JsonElement a : task.getAsJsonArray("assigned_to")) ids.add(a.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }
}
