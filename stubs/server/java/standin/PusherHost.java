/*
 * Stand-in for the hosted real-time events service (Pusher Channels, protocol 7), for runs and tests on this machine
 * (not the real service). A WebSocket server (Java-WebSocket) at ws://localhost:PORT/app/{key}: it greets each
 * connection with its socket id, keeps each connection's public channels as the client subscribes and unsubscribes,
 * answers pings, and delivers an event published on a channel to every connection subscribed to it. It publishes
 * what the EHR stand-in's rules (standin.Hosts) say for the records that server saves. Loopback only.
 * The app finds it through its setting "pusher_server", e.g. ws://localhost:8082. Run alone, it starts the EHR stand-in
 * beside it, whose saves it publishes:
 *
 *     java -cp <target/test-classes and its class path> standin.PusherHost PORT [EHR_PORT [DATA_DIR]]
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PusherHost extends WebSocketServer {
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    private final AtomicInteger sockets = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private final StandInServer.SaveListener rules = (server, collection, record) -> Hosts.publish(this, collection, record, server);

    public PusherHost(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    /** Starts listening (port 0 takes a free one) and publishing what the EHR stand-in's saves call for. Returns the port. */
    public int begin() throws InterruptedException {
        start();
        started.await();
        StandInServer.SAVED.add(rules);
        return getPort();
    }

    public void end() throws InterruptedException {
        StandInServer.SAVED.remove(rules);
        stop(1000);
    }

    /** Delivers the event with its data (JSON text, as the service carries it) to the channel's subscribers. */
    public void publish(String channel, String event, JsonObject data) {
        String frame = frame(event, channel, data.toString()).toString();
        channels.forEach((socket, subscribed) -> {
            if (subscribed.contains(channel) && socket.isOpen()) socket.send(frame);
        });
    }

    /** How many connections are subscribed to the channel. */
    public long subscribers(String channel) {
        return channels.values().stream().filter(subscribed -> subscribed.contains(channel)).count();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/app/")) {
            socket.close(4001, "Application does not exist");
            return;
        }
        channels.put(socket, ConcurrentHashMap.newKeySet());
        JsonObject established = new JsonObject();
        established.addProperty("socket_id", sockets.incrementAndGet() + "." + System.identityHashCode(socket));
        established.addProperty("activity_timeout", 120);
        socket.send(frame("pusher:connection_established", null, established.toString()).toString());
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject in = JsonParser.parseString(message).getAsJsonObject();
        String event = in.get("event").getAsString();
        JsonElement data = in.get("data");
        JsonObject body = data == null || data.isJsonNull() ? new JsonObject()
                : data.isJsonObject() ? data.getAsJsonObject() : JsonParser.parseString(data.getAsString()).getAsJsonObject();
        switch (event) {
            case "pusher:ping":
                socket.send(frame("pusher:pong", null, "{}").toString());
                break;
            case "pusher:subscribe":
                String channel = body.get("channel").getAsString();
                if (channel.startsWith("private-") || channel.startsWith("presence-")) {
                    socket.send(frame("pusher:subscription_error", channel, "{\"type\":\"AuthError\",\"status\":401}").toString());
                    break;
                }
                channels.get(socket).add(channel);
                socket.send(frame("pusher_internal:subscription_succeeded", channel, "{}").toString());
                break;
            case "pusher:unsubscribe":
                channels.get(socket).remove(body.get("channel").getAsString());
                break;
            default:
                socket.send(frame("pusher:error", null, "{\"message\":\"Unsupported event " + event + "\",\"code\":4200}").toString());
        }
    }

    private static JsonObject frame(String event, String channel, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("event", event);
        if (channel != null) out.addProperty("channel", channel);
        out.addProperty("data", data);
        return out;
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        channels.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket != null) channels.remove(socket);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    public static void main(String[] args) throws Exception {
        int bound = new PusherHost(Integer.parseInt(args.length > 0 ? args[0] : "8082")).begin();
        System.out.println("Events stand-in on ws://localhost:" + bound);
        StandInServer.main(java.util.Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
    }
}
