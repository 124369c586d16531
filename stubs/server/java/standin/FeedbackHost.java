/*
 * Stand-in for the crash-report service's feedback API (v2), for runs and tests on this machine (not the real service).
 * POST /api/2/apps/{app id}/feedback with the form fields text (required), name, email, subject, oem, model, os_version
 * opens a feedback thread with that first message; it answers {"feedback": {…, "messages": [...]}, "status": "success",
 * "token": …} as the service does, or 422 with the fields in error. The threads stay in memory. Loopback only.
 * The app finds it through its setting "feedback_server", e.g. http://localhost:8081.
 *
 *     java -cp <target/test-classes and gson> standin.FeedbackHost PORT
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackHost {
    private static final Pattern PATH = Pattern.compile("/api/2/apps/([^/]+)/feedback");
    private static final String[] FIELDS = {"subject", "text", "name", "email", "oem", "model", "os_version"};
    /** The feedback threads, as the service keeps them. */
    public final JsonArray threads = new JsonArray();
    private HttpServer server;

    /** Starts listening on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = StandInServer.listen(port, this::handle);
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Matcher path = PATH.matcher(ex.getRequestURI().getRawPath());
        if (!path.matches() || !ex.getRequestMethod().equals("POST")) {
            reply(ex, 404, error("base", "not found"));
            return;
        }
        Map<String, String> form = new LinkedHashMap<>();
        StandInServer.parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        if (form.getOrDefault("text", "").isBlank()) {
            reply(ex, 422, error("text", "can't be blank"));
            return;
        }
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        JsonObject message = new JsonObject();
        for (String field : FIELDS) message.addProperty(field, form.getOrDefault(field, ""));
        message.addProperty("clean_text", form.get("text").trim());
        message.addProperty("created_at", now);
        message.addProperty("app_id", path.group(1));
        message.addProperty("id", threads.size() + 1);
        message.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", threads.size() + 1);
        feedback.addProperty("name", message.get("name").getAsString());
        feedback.addProperty("email", message.get("email").getAsString());
        feedback.addProperty("created_at", now);
        feedback.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        feedback.add("messages", new JsonArray());
        feedback.getAsJsonArray("messages").add(message);
        threads.add(feedback);
        JsonObject answer = new JsonObject();
        answer.add("feedback", feedback);
        answer.addProperty("status", "success");
        answer.add("token", feedback.get("token"));
        reply(ex, 201, answer);
    }

    private static JsonObject error(String field, String text) {
        JsonArray list = new JsonArray();
        list.add(text);
        JsonObject errors = new JsonObject();
        errors.add(field, list);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }

    private static void reply(HttpExchange ex, int status, JsonObject answer) throws IOException {
        StandInServer.send(ex, status, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    public static void main(String[] args) throws IOException {
        int bound = new FeedbackHost().start(Integer.parseInt(args.length > 0 ? args[0] : "8081"));
        System.out.println("Feedback stand-in on http://localhost:" + bound);
    }
}
