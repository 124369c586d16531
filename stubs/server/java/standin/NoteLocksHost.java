/*
 * Stand-in for the notes' real-time server (socket.io), for runs and tests on this machine (not the real server): the
 * served socket.io server (io.socket:socket.io-server) on Jetty's servlets, at http://localhost:PORT/socket.io/. It
 * keeps, per note (encounter_id), the sessions that opened it and the locks on its sections, clinical components and
 * misc items, with the text typed into a section; each change goes to every session of the note as note_state
 * ({"sections": [...], "clinical_components": [...], "misc": [...]}, each {id, locked, locked_by {id, token, name},
 * text, updated_at}). A lock held by another session is refused with an error. Closing the note or leaving releases
 * the session's locks. processed_note, signed_note, clinical_section_note, deleted_note and broadcast_note go to the
 * note's other sessions as they came. Memory only; loopback only.
 * The app finds it through its setting "socket_server", e.g. http://localhost:8083/.
 *
 *     java -cp <target/test-classes and its class path> standin.NoteLocksHost PORT
 */
package standin;

import io.socket.engineio.server.EngineIoServer;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteLocksHost {
    private static final String[] KINDS = {"sections", "clinical_components", "misc"};
    /** Per note, per kind, per id: the item's state. */
    private final Map<String, Map<String, Map<String, JSONObject>>> notes = new ConcurrentHashMap<>();
    /** Per session: the user it opened its notes as (the open_note auth). */
    private final Map<SocketIoSocket, JSONObject> users = new ConcurrentHashMap<>();
    private final EngineIoServer engine = new EngineIoServer();
    private Server jetty;

    public NoteLocksHost() {
        SocketIoNamespace notesSpace = new SocketIoServer(engine).namespace("/");
        notesSpace.on("connection", args -> listen((SocketIoSocket) args[0]));
    }

    /** Starts listening on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws Exception {
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                engine.handleRequest(request, response);
            }
        }), "/socket.io/*");
        jetty.setHandler(context);
        jetty.start();
        return connector.getLocalPort();
    }

    public void stop() throws Exception {
        engine.shutdown();
        jetty.stop();
    }

    private void listen(SocketIoSocket socket) {
        socket.on("open_note", args -> {
            JSONObject in = (JSONObject) args[0];
            users.put(socket, in.optJSONObject("auth") == null ? new JSONObject() : in.optJSONObject("auth"));
            socket.joinRoom(room(in));
            socket.send("note_state", state(in.optString("encounter_id")));
        });
        socket.on("lock_section", args -> lock(socket, "lock_section", (JSONObject) args[0], "sections", "section", true));
        socket.on("typing_section", args -> lock(socket, "typing_section", (JSONObject) args[0], "sections", "section", true));
        socket.on("unlock_section", args -> lock(socket, "unlock_section", (JSONObject) args[0], "sections", "section", false));
        socket.on("lock_component", args -> lock(socket, "lock_component", (JSONObject) args[0], "clinical_components", "component", true));
        socket.on("unlock_component", args -> lock(socket, "unlock_component", (JSONObject) args[0], "clinical_components", "component", false));
        socket.on("lock_misc_item", args -> lock(socket, "lock_misc_item", (JSONObject) args[0], "misc", "slug", true));
        socket.on("unlock_misc_item", args -> lock(socket, "unlock_misc_item", (JSONObject) args[0], "misc", "slug", false));
        socket.on("close_note", args -> leave(socket, ((JSONObject) args[0]).optString("encounter_id")));
        for (String relayed : new String[]{"processed_note", "signed_note", "clinical_section_note", "deleted_note", "broadcast_note"}) {
            socket.on(relayed, args -> socket.broadcast(room((JSONObject) args[0]), relayed, args[0]));
        }
        socket.on("disconnect", args -> {
            for (String encounter : notes.keySet()) leave(socket, encounter);
            users.remove(socket);
        });
    }

    /** Locks (or unlocks) the item for the session's user, keeping any text sent with it; everyone on the note is told. */
    private synchronized void lock(SocketIoSocket socket, String event, JSONObject in, String kind, String key, boolean locked) {
        String encounter = in.optString("encounter_id");
        JSONObject user = users.get(socket);
        if (user == null) {
            error(socket, "The note " + encounter + " is not open in this session.", event);
            return;
        }
        try {
            Map<String, JSONObject> items = notes.computeIfAbsent(encounter, k -> new ConcurrentHashMap<>())
                    .computeIfAbsent(kind, k -> new LinkedHashMap<>());
            String id = in.optString(key);
            JSONObject item = items.computeIfAbsent(id, k -> new JSONObject());
            JSONObject holder = item.optJSONObject("locked_by");
            if (item.optBoolean("locked") && holder != null && !holder.optString("token").equals(user.optString("token"))) {
                error(socket, id + " is locked by " + name(holder), event);
                return;
            }
            item.put("id", id);
            item.put("locked", locked);
            item.put("locked_by", locked ? user : JSONObject.NULL);
            if (in.has("text")) item.put("text", in.optString("text"));
            item.put("updated_at", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            socket.getNamespace().broadcast(room(in), "note_state", state(encounter));
        } catch (JSONException e) {
            error(socket, e.getMessage(), event);
        }
    }

    /** The session leaves the note: its locks there are released, and the others on the note are told. */
    private synchronized void leave(SocketIoSocket socket, String encounter) {
        JSONObject user = users.get(socket);
        Map<String, Map<String, JSONObject>> note = notes.get(encounter);
        if (user != null && note != null) {
            for (Map<String, JSONObject> items : note.values()) {
                for (JSONObject item : items.values()) {
                    JSONObject holder = item.optJSONObject("locked_by");
                    if (holder != null && holder.optString("token").equals(user.optString("token"))) {
                        try {
                            item.put("locked", false);
                            item.put("locked_by", JSONObject.NULL);
                        } catch (JSONException ignored) {
                            // keys and values are plain
                        }
                    }
                }
            }
        }
        socket.leaveRoom("note:" + encounter);
        if (note != null) socket.getNamespace().broadcast("note:" + encounter, "note_state", state(encounter));
    }

    private synchronized JSONObject state(String encounter) {
        JSONObject out = new JSONObject();
        Map<String, Map<String, JSONObject>> note = notes.getOrDefault(encounter, Map.of());
        try {
            for (String kind : KINDS) {
                JSONArray list = new JSONArray();
                for (JSONObject item : note.getOrDefault(kind, Map.of()).values()) list.put(item);
                out.put(kind, list);
            }
            out.put("encounter_id", encounter);
        } catch (JSONException ignored) {
            // keys and values are plain
        }
        return out;
    }

    private static void error(SocketIoSocket socket, String message, String event) {
        try {
            socket.send("error", new JSONObject().put("error", message).put("event", event));
        } catch (JSONException ignored) {
            // keys and values are plain
        }
    }

    private static String room(JSONObject in) {
        return "note:" + in.optString("encounter_id");
    }

    private static String name(JSONObject holder) {
        JSONObject name = holder.optJSONObject("name");
        return name == null ? holder.optString("id") : (name.optString("title") + " " + name.optString("fname") + " " + name.optString("lname")).trim();
    }

    public static void main(String[] args) throws Exception {
        int bound = new NoteLocksHost().start(Integer.parseInt(args.length > 0 ? args[0] : "8083"));
        System.out.println("Notes' real-time stand-in on http://localhost:" + bound + "/");
    }
}
