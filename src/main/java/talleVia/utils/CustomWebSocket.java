/*
 * Runs the signalling side of a video call: a JSON-RPC 2.0 conversation over a TLS WebSocket that
 * the AsyncTask opens on a background thread. Once connected it starts a periodic ping and sends
 * joinRoom. The join response builds the local peer connection and offer and subscribes to
 * participants already in the room. Each outgoing request takes an id from one shared counter and
 * records it in a per-kind field or set, so onTextMessage can route the matching response.
 * Messages without "result" are server events such as joins, publishes, leaves, ICE candidates and
 * property changes. View work is posted to the main looper, while Session holds the participants
 * and their peer connections.
 */
package talleVia.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import communication.util.IMUtil;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import talleVia.CallFragment;
import talleVia.interfaces.WebSocketCloseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import util.utilities.ColorUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;

/**
 * Serves both as the AsyncTask that opens the connection and as the listener registered on that
 * connection, so the listener callbacks below arrive on the socket library's threads, not on the
 * main thread.
 */
public class CustomWebSocket extends AsyncTask<CallFragment, Void, Void> implements WebSocketListener {

    private final String TAG = "CustomWebSocketListener::: ";
    /**
     * Seconds between pings. With scheduleWithFixedDelay, the delay counts from the end of one
     * ping to the start of the next.
     */
    private final int PING_MESSAGE_INTERVAL = 50;
    /**
     * Parameter key that sendJson sends as a JSON number instead of a string when its value is a
     * positive integer.
     */
    public static final String INTERVAL = "interval";

    private Session session;
    /**
     * Bound to the main looper, so every runnable passed to postRunnable or postDelayRunnable runs
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String talleviaUrl;
    /**
     * Assigned only in doInBackground. sendJson and disconnect dereference it, so they depend on
     * the task having run.
     */
    private WebSocket websocket;
    /**
     * Created in pingMessageHandler on each connect and cleared by shutdownExecutor, which every
     * disconnect calls.
     */
    private ScheduledFuture<?> executorTask;
    private ScheduledThreadPoolExecutor executor;
    private WebSocketCloseListener mSocketCloseListener;

    // JsonRpc Ids to track the messages and handle the response
    private AtomicInteger RPC_ID = new AtomicInteger(0);
    /**
     * Each field holds the id of the latest request of its kind, and -1 means none has been sent.
     * Real ids start at 0, so an unset field never matches a response. A newer request of the same
     * kind overwrites the id, so a response to an older one no longer matches here.
     */
    private AtomicInteger ID_PING = new AtomicInteger(-1);
    private AtomicInteger ID_JOINROOM = new AtomicInteger(-1);
    private AtomicInteger ID_UPDATEAUDIO = new AtomicInteger(-1);
    private AtomicInteger ID_SEND_MESSAGE = new AtomicInteger(-1);
    private AtomicInteger ID_UPDATEVIDEO = new AtomicInteger(-1);
    private AtomicInteger ID_LEAVEROOM = new AtomicInteger(-1);
    private AtomicInteger ID_PUBLISHVIDEO = new AtomicInteger(-1);
    private AtomicInteger ID_UNPUBLISHVIDEO = new AtomicInteger(-1);
    private AtomicInteger ID_RECONNECT = new AtomicInteger(-1);
    /**
     * Maps a receiveVideoFrom request id to the connection id of the remote participant being
     * subscribed. The entry is removed when its answer arrives.
     */
    private Map<Integer, String> IDS_RECEIVEVIDEO = new ConcurrentHashMap<>();
    /**
     * Ids of onIceCandidate requests still awaiting a response. The response only removes the id.
     */
    private Set<Integer> IDS_ONICECANDIDATE = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    /**
     * Set to true when the connection attempt in doInBackground throws. Callers read it through
     * isWebsocketCancelled.
     */
    private boolean websocketCancelled = false;

    /**
     * Only stores its arguments. No network work starts until the task is executed.
     */
    public CustomWebSocket(Session session, String talleviaUrl, Context context) {
        this.session = session;
        this.talleviaUrl = talleviaUrl;
        this.context = context;
    }

    /**
     * A message that has a "result" key is treated as the reply to one of this client's requests,
     * and everything else as a server-initiated event. For example, {"id":3,"result":{...}} goes
     * to handleServerResponse, while {"method":"participantLeft","params":{...}} goes to
     * handleServerEvent.
     */
    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception {
        printLog(TAG + "Text Message " + text);
        JSONObject json = new JSONObject(text);
        if (json.has("result")) {
            handleServerResponse(json);
        } else {
            handleServerEvent(json);
        }
    }

    /**
     * Routes a response by comparing its id with the stored request ids. The pong test comes first
     * and checks the result value, not ID_PING, so a ping reply is recognised whatever its id. The
     * result is read back through getString and parsed again into a JSONObject.
     */
    private void handleServerResponse(JSONObject json) throws JSONException {
        printLog(TAG + "Service Response:" + json.toString());
        int rpcId = json.getInt("id");
        JSONObject result = new JSONObject(json.getString("result"));

        if (result.has("value") && result.getString("value").equals("pong")) {
            printLog(TAG + "pong");
        } else if (rpcId == ID_JOINROOM.get()) {
            // Marks the join time. The call timer starts only for a new call.
            session.startTime = SystemClock.elapsedRealtime();
            if (OpenVidManager.getInstance().newCall && isValidSession()) {
                session.startCallTimer();
            }
            // The local connection gets the audio and video tracks, and every transceiver is made
            // SEND_ONLY. Remote media are received on separate per-participant connections that
            // createRemotePeerConnection builds.
            if (isValidLocalPat()) {
                LocalParticipant localParticipant = session.getLocalParticipant();
                // The connection id the server assigns here is what iceCandidateEvent compares
                // against to tell the local participant's candidates from remote ones.
                localParticipant.setConnectionId(result.getString("id"));
                PeerConnection pc = session.createLocalPeerConnection();
                localParticipant.setPeerConnection(pc);
                pc.addTrack(localParticipant.getAudioTrack());
                pc.addTrack(localParticipant.getVideoTrack());
                for (RtpTransceiver transceiver : pc.getTransceivers()) {
                    transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
                }
                localParticipant.setPeerConnection(pc);
            }
            // The "value" array lists participants already in the room. Tracks are added before
            // the offer is created, so the offer includes them.
            boolean existingParticipants = result.getJSONArray("value").length() > 0;
            MediaConstraints constraints = new MediaConstraints();
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "true"));
            session.createLocalOffer(constraints, existingParticipants);
            if (existingParticipants) {
                addRemoteParticipantsAlreadyInRoom(result);
            }
            // Set after the offer has been requested and any existing participants have been
            // subscribed.
            session.setCallState(CallStateEnum.Connected);
            if (isValidSessionEventListener()) {
                session.getCallEventsListener().viewToConnectedState();
            }
        } else if (rpcId == ID_LEAVEROOM.get()) {
            // The socket is closed only if it is still open. The logout listener is told either
            // way.
            if (websocket.isOpen()) {
                session.setCallState(CallStateEnum.Idle);
                websocket.disconnect();
            }
            if (mSocketCloseListener != null) {
                mSocketCloseListener.onLogout();
            }
        } else if (rpcId == ID_UPDATEAUDIO.get()) {
            printLog("Response to audio/mic update ::");
        } else if (rpcId == ID_SEND_MESSAGE.get()) {
            printLog("Response to send signal for audio transcription ::");
        } else if (rpcId == ID_UPDATEVIDEO.get()) {
            // Nothing to handle for a video property update
        } else if (rpcId == ID_PUBLISHVIDEO.get()) {
            // Applies the server's SDP answer to the local peer connection. The returned stream id
            // is stored on the local participant and the manager. updateAudio and updateVideo send
            // nothing until this stream id exists.
            SessionDescription sd = new SessionDescription(SessionDescription.Type.ANSWER, result.getString("sdpAnswer"));
            session.getLocalParticipant().getPeerConnection().setRemoteDescription(new CustomSdpObserver("localSetRemoteDesc"), sd);
            String streamId = result.getString("id");
            session.getLocalParticipant().setStreamId(streamId);
            OpenVidManager.getInstance().setStreamId(streamId);
            if (isValidContext()) {
                CallingUtil.getInstance().joinSession(context, () -> {
                    CallingUtil.getInstance().startCallTimer(context);
                    CallingUtil.getInstance().startCallTimer();
                });
            }
        } else if (rpcId == ID_RECONNECT.get()) {
            // A reconnectStream answer is applied the same way, but the stream id is left
            // unchanged.
            SessionDescription sd = new SessionDescription(SessionDescription.Type.ANSWER, result.getString("sdpAnswer"));
            session.getLocalParticipant().getPeerConnection().setRemoteDescription(new CustomSdpObserver("localSetRemoteDesc"), sd);
        } else if (rpcId == ID_UNPUBLISHVIDEO.get()) {
            printLog(TAG + " video unpublished");
        } else if (IDS_RECEIVEVIDEO.containsKey(rpcId)) {
            SessionDescription sd = new SessionDescription(SessionDescription.Type.ANSWER, result.getString("sdpAnswer"));
            // remove() both returns the participant's connection id and clears the entry, so each
            // subscription answer is applied only once.
            session.getRemoteParticipant(IDS_RECEIVEVIDEO.remove(rpcId)).getPeerConnection().setRemoteDescription(new CustomSdpObserver("remoteSetRemoteDesc"), sd);
        } else if (IDS_ONICECANDIDATE.contains(rpcId)) {
            IDS_ONICECANDIDATE.remove(rpcId);
        } else {
            printLog(TAG + "Unrecognized server response: " + result);
        }
    }

    private boolean isValidContext() {
        return (context != null);
    }

    /**
     * The client data is the participant name quoted into a small JSON string. For example, a name
     * Ann gives {"clientData": "Ann"}, which is the shape newRemoteParticipantAux reads back from
     * server events. The platform string looks like "Android 33".
     */
    private void joinRoom() {
        Map<String, String> params = new HashMap<>();
        if (isValidLocalPat()) {
            params.put("metadata", "{\"clientData\": " + JSONObject.quote(session.getLocalParticipant().getParticipantName()) + "}");
        }
        params.put("secret", "");
        params.put("session", session.getId());
        params.put("platform", "Android " + android.os.Build.VERSION.SDK_INT);
        params.put("token", session.getToken());
        ID_JOINROOM.set(sendJson("joinRoom", params));
        // The session token is not written to the log
        Map<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("token");
        printLog("joinRoom :: " + loggedParams.toString());
    }

    /**
     * True only when both the session and its local participant exist.
     */
    private boolean isValidLocalPat() {
        return isValidSession() && session.getLocalParticipant() != null;
    }

    /**
     * The listener is stored before the request is sent, so the leaveRoom response branch can call
     * onLogout on it.
     */
    void leaveRoom(WebSocketCloseListener mSocketCloseListener) {
        this.mSocketCloseListener = mSocketCloseListener;
        ID_LEAVEROOM.set(sendJson("leaveRoom"));
    }

    /**
     * Every value goes in as a string. Through sendJson's rule, "false" values become JSON
     * booleans, while the "true" values, frameRate "30" and the videoDimensions JSON text stay
     * strings. The request id is kept so the answer can be applied to the local connection.
     */
    void publishVideo(SessionDescription sessionDescription) {
        Map<String, String> params = new HashMap<>();
        params.put("audioActive", "true");
        params.put("videoActive", "true");
        params.put("doLoopback", "false");
        params.put("frameRate", String.format("%d", 30));
        params.put("hasAudio", "true");
        params.put("hasVideo", "true");
        params.put("typeOfVideo", "CAMERA");
        params.put("videoDimensions", String.format("{\"width\":%d, \"height\":%d}", 640, 480));
        params.put("sdpOffer", sessionDescription.description);
        ID_PUBLISHVIDEO.set(sendJson("publishVideo", params));
        printLog("publishVideo :: " + params.toString());
    }

    /**
     * Keys the request id to the participant's connection id, so the answer can find the right
     * peer connection. The "sender" parameter is the remote stream id.
     */
    private void receiveVideoFrom(SessionDescription sessionDescription, RemoteParticipant remoteParticipant, String streamId) {
        Map<String, String> params = new HashMap<>();
        params.put("sdpOffer", sessionDescription.description);
        params.put("sender", streamId);
        IDS_RECEIVEVIDEO.put(sendJson("receiveVideoFrom", params), remoteParticipant.getConnectionId());
        printLog("receiveVideoFrom :: " + params.toString());
    }

    /**
     * endpointName is omitted when no connection id is given. sdpMLineIndex travels as a string,
     * for example "0".
     */
    void onIceCandidate(IceCandidate iceCandidate, String connectionId) {
        Map<String, String> params = new HashMap<>();
        if (connectionId != null) {
            params.put("endpointName", connectionId);
        }
        params.put("candidate", iceCandidate.sdp);
        params.put("sdpMid", iceCandidate.sdpMid);
        params.put("sdpMLineIndex", Integer.toString(iceCandidate.sdpMLineIndex));
        IDS_ONICECANDIDATE.add(sendJson("onIceCandidate", params));
        printLog("onIceCandidate :: " + params.toString());
    }

    /**
     * A message without params is only logged. An unknown method throws a JSONException, which
     * propagates out of onTextMessage to the socket library.
     */
    private void handleServerEvent(JSONObject json) throws JSONException {
        if (!json.has("params")) {
            printLog(TAG + "No params " + json.toString());
        } else {
            printLog(TAG + "handleServerEvent " + json.toString());
            // Params are read back as text and parsed again into their own JSONObject.
            JSONObject params = new JSONObject(json.getString("params"));
            String method = json.getString("method");
            switch (method) {
                case "participantJoined":
                    participantJoinedEvent(params);
                    break;
                case "participantPublished":
                    participantPublishedEvent(params);
                    break;
                case "participantLeft":
                    participantLeftEvent(params);
                    break;
                case "sendMessage": {
                    printLog(TAG + "handleServerEvent: SENDMESSAGE_ROOM_METHOD");
                    handleSubtitleMessage(params);
                    break;
                }
                case "iceCandidate":
                    iceCandidateEvent(params);
                    break;
                case "streamPropertyChanged": {
                    printLog(TAG + "streamPropertyChanged");
                    handleStreamProperty(params);
                    break;
                }
                default:
                    throw new JSONException("Unknown method: " + method);
            }
        }
    }

    /**
     * Reads the subtitle signal that sendAudioTranscription builds on the sending side: type,
     * from, and a JSON data string holding transcript and isFinal. Any missing or malformed field
     * is caught and only logged.
     */
    private void handleSubtitleMessage(JSONObject params) {
        try {
            if (isValidContext()) {
                String type = params.getString("type");
                String from = params.getString("from");
                JSONObject data = new JSONObject(params.getString("data"));
                String transcript = data.getString("transcript");
                boolean isFinal = data.getBoolean("isFinal");
                RemoteParticipant remoteParticipant = session.getRemoteParticipant(from);
            }
        } catch (Exception e) {
            printLogException(e);
        }
    }

    /**
     * Handles only audioActive and videoActive changes, and ignores any other property. The
     * participant's icon update is posted to the main thread, while the events listener is called
     * directly on the socket thread. A missing participant skips only the icon update.
     */
    private void handleStreamProperty(JSONObject params) {
        try {
            if (isValidContext()) {
                String connectionId = params.getString("connectionId");
                String property = params.getString("property");
                String newValue = params.getString("newValue");
                if (TextUtils.areTwoStringEqual(property, "audioActive")) {
                    RemoteParticipant remoteParticipant = session.getRemoteParticipant(connectionId);
                    if (remoteParticipant != null) {
                        postRunnable(() -> {
                            remoteParticipant.updateMic(TextUtils.getBoolFromStr(newValue));
                        });
                    }
                    if (isValidSessionEventListener()) {
                        session.getCallEventsListener().onRemoteMicUpdate(connectionId, TextUtils.getBoolFromStr(newValue));
                    }
                } else if (TextUtils.areTwoStringEqual(property, "videoActive")) {
                    RemoteParticipant remoteParticipant = session.getRemoteParticipant(connectionId);
                    if (remoteParticipant != null) {
                        postRunnable(() -> {
                            remoteParticipant.updateVideo(TextUtils.getBoolFromStr(newValue));
                        });
                    }
                    if (isValidSessionEventListener()) {
                        session.getCallEventsListener().onRemoteVideoUpdate(connectionId, TextUtils.getBoolFromStr(newValue));
                    }
                }
            }
        } catch (Exception e) {
            printLogException(e);
        }
    }

    /**
     * Sends the request with an empty params object, "params":{}.
     */
    private int sendJson(String method) {
        return sendJson(method, new HashMap());
    }

    /**
     * Synchronized because the ping thread and call-control methods send concurrently. The id is
     * read, the text sent and the counter advanced as one step. If building the JSON fails, it
     * returns -1 and leaves the counter as it was. Because onConnected schedules the first ping at
     * delay 0 and then calls joinRoom, either request may get id 0.
     */
    private synchronized int sendJson(String method, Map<String, String> params) {

        final int id = RPC_ID.get();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObjectParams = new JSONObject();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A value becomes a JSON boolean when it is "false", or when it is "true" under
                // the key newValue. Any other "true" stays a string. For example, newValue "true"
                // gives true and doLoopback "false" gives false, but audioActive "true" stays
                // "true".
                if ((e.getKey().equals("newValue") && e.getValue().equals("true")) || e.getValue().equals("false")) {
                    jsonObjectParams.put(e.getKey(), e.getValue().equals("true"));
                } else if (TextUtils.areTwoStringEqual(e.getKey(), INTERVAL) && TextUtils.isPositiveInt(e.getValue())) {
                    jsonObjectParams.put(e.getKey(), TextUtils.getIntegerValue(e.getValue()));
                } else {
                    jsonObjectParams.put(e.getKey(), e.getValue());
                }
            }
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", method);
            jsonObject.put("id", id);
            jsonObject.put("params", jsonObjectParams);
        } catch (JSONException e) {
            printLog(TAG + "JSONException raised on sendJson");
            printLogException(e);
            return -1;
        }
        // Messages carrying the session token are logged by method name only
        printLog("SendJson::" + (params.containsKey("token") ? method : jsonObject));
        websocket.sendText(jsonObject.toString());
        // The counter advances only after the text has been handed to the socket.
        RPC_ID.incrementAndGet();
        return id;
    }

    /**
     * Creates each listed participant, with its peer connection and posted views, and then
     * subscribes to its streams. A subscription failure is caught and logged, and the loop moves
     * on to the next participant. A failure inside newRemoteParticipantAux is not caught here and
     * propagates.
     */
    private void addRemoteParticipantsAlreadyInRoom(JSONObject result) throws JSONException {
        int length = result.getJSONArray("value").length();
        printLog(TAG + "addRemoteParticipantsAlreadyInRoom Participant Count: " + length);
        for (int i = 0; i < length; i++) {
            JSONObject participantJson = result.getJSONArray("value").getJSONObject(i);
            printLog(TAG + "addRemoteParticipantsAlreadyInRoom Participant: \n" + participantJson.toString());
            RemoteParticipant participant = newRemoteParticipantAux(participantJson);
            try {
                JSONArray streams = participantJson.getJSONArray("streams");
                for (int j = 0; j < streams.length(); j++) {
                    subscribeAux(participant, streams.getJSONObject(0).getString("id"));
                }
            } catch (Exception e) {
                printLogException(e);
                printLog(TAG + "Error in addRemoteParticipantsAlreadyInRoom: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Picks the local participant when the sender is this client's own connection id, and
     * otherwise the matching remote participant. A candidate is added at once only in the STABLE
     * state with a remote description set. In other open states it is kept in the participant's
     * list for later, and on a CLOSED connection it is dropped with a log line.
     */
    private void iceCandidateEvent(JSONObject params) throws JSONException {
        printLog("iceCandidateEvent");
        IceCandidate candidate = new IceCandidate(params.getString("sdpMid"), params.getInt("sdpMLineIndex"), params.getString("candidate"));
        String senderConnectionId = params.getString("senderConnectionId");
        Participant participant;
        if (!session.getLocalParticipant().getConnectionId().equals(senderConnectionId)) {
            participant = session.getRemoteParticipant(senderConnectionId);
        } else {
            participant = session.getLocalParticipant();
        }
        PeerConnection pConnection = participant.getPeerConnection();
        switch (pConnection.signalingState()) {
            case CLOSED:
                printLog("saveIceCandidate error  PeerConnection object is closed");
                break;
            case STABLE: {
                SessionDescription desc = pConnection.getRemoteDescription();
                if (desc != null) {
                    participant.getPeerConnection().addIceCandidate(candidate);
                } else {
                    participant.getIceCandidateList().add(candidate);
                }
                break;
            }
            default:
                participant.getIceCandidateList().add(candidate);
        }
    }

    /**
     * Builds the participant, its peer connection and its views. Subscribing waits for the
     * participantPublished event, which supplies a stream id.
     */
    private void participantJoinedEvent(JSONObject params) throws JSONException {
        RemoteParticipant participant = newRemoteParticipantAux(params);
    }

    private void participantPublishedEvent(JSONObject params) throws JSONException {
        String connectionId = params.getString("id");
        // Subscribes to the first listed stream of a participant that participantJoined must
        // already have created.
        subscribeAux(session.getRemoteParticipant(connectionId), params.getJSONArray("streams").getJSONObject(0).getString("id"));
    }

    private void participantLeftEvent(JSONObject params) throws JSONException {
        // The participant is disposed on the socket thread, but its view removal is posted to the
        // main thread.
        RemoteParticipant participant = session.removeRemoteParticipant(params.getString("connectionId"));
        String connectionId = participant.connectionId;
        participant.dispose();
        if (isValidContext()) {
            postRunnable(() -> {
                session.removeView(participant);
            });
        }
    }

    /**
     * Metadata is either JSON with clientData, where {"clientData":"Ann"} gives "Ann", or anything
     * else, in which case the raw metadata text is used because the catch keeps the unparsed
     * string. The mic state comes from the first stream and defaults to true. The peer connection
     * is created at once, while views and listener callbacks are posted to the main thread.
     */
    private RemoteParticipant newRemoteParticipantAux(JSONObject params) throws JSONException {
        String connectionId = params.getString("id");
        String clientData = "";
        String metadata = params.getString("metadata");
        if (metadata != null) {
            metadata = params.getString("metadata");
            try {
                metadata = new JSONObject(metadata).getString("clientData");
                if (metadata != null) {
                    clientData = metadata;
                }
            } catch (JSONException e) {
                // Metadata is not JSON: use it as the client data
                clientData = metadata;
            }
        }
        RemoteParticipant participant = new RemoteParticipant(connectionId, clientData, session);
        participant.setMicEnable(getAudioActive(params));
        session.createRemotePeerConnection(participant.getConnectionId());
        postRunnable(() -> {
            createRemoteParticipantViews(participant.getConnectionId());
            // Only while otherUserAcceptedCall is false: the first remote participant set up after
            // that marks the call accepted and stops the outgoing ringtone and call-out timer.
            if (!OpenVidManager.getInstance().otherUserAcceptedCall()) {
                OpenVidManager.getInstance().setOtherUserAcceptedCall(true);
                communication.util.CallingUtil.getInstance().stopCallingRingtone();
                CallingUtil.getInstance().stopCallOutTimer();
            }
            if (isValidSessionEventListener()) {
                session.getCallEventsListener().onCreateRemoteParticipantVideo(participant);
            }
        });
        return participant;
    }

    /**
     * A null handler or runnable is ignored silently.
     */
    private void postRunnable(Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.post(runnable);
        }
    }

    /**
     * Same as postRunnable, but the runnable runs 300 ms later.
     */
    private void postDelayRunnable(Runnable runnable) {
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, 300);
        }
    }

    private boolean isValidSession() {
        return session != null;
    }

    private boolean isValidSessionEventListener() {
        return isValidSession() && session.isValidCallEventsListener();
    }

    /**
     * Runs on the main thread through a posted runnable, and expects the participant to be
     * registered in the session. It inflates a 140x150 dp tile with a generated view id and
     * initialises an unmirrored renderer on a fresh EGL context. The renderer is placed as a media
     * overlay above other surfaces. The no-video placeholder is drawn from the name, with the
     * colour ColorUtil picks for that name. The current mic and video states are then applied to
     * the icons.
     */
    private void createRemoteParticipantViews(final String connectionId) {
        printLog(TAG + "createRemoteParticipantVideo handler start");
        RemoteParticipant participant = session.getRemoteParticipant(connectionId);
        LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(context);
        View rowView = layoutInflater.inflate(R.layout.peer_video, null);
        setVideoLayoutParam(rowView);
        int viewId = View.generateViewId();

        rowView.setId(viewId);
        SurfaceViewRenderer videoView = (SurfaceViewRenderer) rowView.findViewById(R.id.local_gl_surface_view);
        participant.setVideoView(videoView);
        videoView.setMirror(false);
        EglBase rootEglBase = EglBase.create();
        videoView.init(rootEglBase.getEglBaseContext(), null);
        videoView.setZOrderMediaOverlay(true);
        participant.setParticipantNameText((TextView) rowView.findViewById(R.id.main_participant));
        participant.setMicImageView((ImageView) rowView.findViewById(R.id.opponentMicImgV));
        participant.setVideoImageView((ImageView) rowView.findViewById(R.id.opponentVideoImgV));
        ImageView noVideoPlaceHolder = (ImageView) rowView.findViewById(R.id.img_local_gl_surface_view);
        noVideoPlaceHolder.setImageDrawable(IMUtil.getSquareDrawable(participant.getParticipantName(), ColorUtil.getRandColorForKey(participant.getParticipantName())));
        participant.setNoVideoPlaceholder(noVideoPlaceHolder);
        participant.setView(rowView);
        participant.updateMic(participant.isMicEnable());
        participant.updateVideo(participant.isVideoEnable());
        participant.getParticipantNameText().setText(participant.getParticipantName());
    }

    /**
     * Returns true whenever the streams array, its first entry or audioActive is missing, so a
     * participant who has not published yet shows the mic as on.
     */
    private boolean getAudioActive(JSONObject params) {
        try {
            JSONArray streams = params.getJSONArray("streams");
            JSONObject mediaStream = streams.getJSONObject(0);
            return mediaStream.getBoolean("audioActive");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Creates an offer on the remote participant's own connection. On success it sets that offer
     * as the local description and sends it in receiveVideoFrom, and handleServerResponse later
     * applies the answer. A failure to create the offer is only logged.
     */
    private void subscribeAux(RemoteParticipant participant, String streamId) {
        MediaConstraints sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("offerToReceiveVideo", "true"));
        participant.getPeerConnection().createOffer(new CustomSdpObserver("remote offer sdp") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                participant.getPeerConnection().setLocalDescription(new CustomSdpObserver("remoteSetLocalDesc"), sessionDescription);
                CustomWebSocket.this.receiveVideoFrom(sessionDescription, participant, streamId);
            }

            @Override
            public void onCreateFailure(String s) {
                CustomWebSocket.this.printLog("createOffer error: " + s);
            }
        }, sdpConstraints);
    }

    public void setWebsocketCancelled(boolean websocketCancelled) {
        this.websocketCancelled = websocketCancelled;
    }

    public boolean isWebsocketCancelled() {
        return websocketCancelled;
    }

    public void disconnect() {
        websocket.disconnect();
    }

    //WebSocketListener implementation
    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {
        printLog(TAG + "State changed: " + newState.name());
    }

    /**
     * The ping schedule starts before joinRoom is sent, so the two requests race for the first ids
     * through the synchronized sendJson.
     */
    @Override
    public void onConnected(WebSocket ws, Map<String, List<String>> headers) throws Exception {
        printLog(TAG + "Connected ::" + headers.toString());
        pingMessageHandler();
        joinRoom();
    }

    /**
     * Only logs. A failed connect() also throws inside doInBackground, which is where the user is
     * told and the session is left.
     */
    @Override
    public void onConnectError(WebSocket websocket, WebSocketException cause) throws Exception {
        printLog(TAG + "Connect error: ");
        printLogException(cause);
    }

    /**
     * The ping executor is stopped on every disconnect. The call session is ended here only when
     * the server closed the connection, so a disconnect after leaveRoom does not end it here.
     */
    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        if (serverCloseFrame != null) {
            printLog(TAG + "Disconnected " + serverCloseFrame.getCloseReason() + " " + clientCloseFrame.getCloseReason() + " " + closedByServer);
        }
        shutdownExecutor();
        if (closedByServer && isValidSession()) {
            session.endCallSession();
        }
    }

    /**
     * cancel(true) interrupts a ping that is in progress. The fields are nulled so repeated calls
     * do nothing and the next connect builds a new executor.
     */
    public void shutdownExecutor() {
        if (executorTask != null) {
            try {
                executorTask.cancel(true);
            } catch (Exception e) {
                printLogException(e);
            }
            executorTask = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * These frame-level callbacks only log. All message handling happens in onTextMessage(String).
     */
    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Frame");
    }

    @Override
    public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Continuation Frame");
    }

    @Override
    public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Text Frame");
    }

    @Override
    public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Binary Frame");
    }

    @Override
    public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Close Frame");
    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Ping Frame");
    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Pong Frame");
    }

    /**
     * The byte-array variant only logs. JSON parsing happens only in the String variant above.
     */
    @Override
    public void onTextMessage(WebSocket websocket, byte[] data) throws Exception {
        printLog(TAG + "onTextMessage");
    }

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
        printLog(TAG + "Binary Message");

    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Sending Frame");
    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Frame sent");
    }

    @Override
    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame) throws Exception {
        printLog(TAG + "Frame unsent");
    }

    @Override
    public void onThreadCreated(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {
        printLog(TAG + "Thread created");
    }

    @Override
    public void onThreadStarted(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {
        printLog(TAG + "Thread started");
    }

    @Override
    public void onThreadStopping(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {
        printLog(TAG + "Thread stopping");
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
        printLog(TAG + "Error!" + getMessage(cause));

    }

    /**
     * Returns an empty string for a null cause, so the error callbacks below can log without a
     * null check.
     */
    private String getMessage(WebSocketException cause) {
        return cause != null ? cause.getMessage() : "";
    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
        printLog(TAG + "onFrameError!" + getMessage(cause));
    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {
        printLog(TAG + "onMessageError!" + getMessage(cause));
    }

    @Override
    public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] compressed) throws Exception {
        printLog(TAG + "onMessageDecompressionError!" + getMessage(cause));
    }

    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data) throws Exception {
        printLog(TAG + "onTextMessageError!" + getMessage(cause));
    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
        printLog(TAG + "onSendError!" + getMessage(cause));
    }

    @Override
    public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {
        printLog(TAG + "onUnexpectedError!" + getMessage(cause));
    }

    @Override
    public void handleCallbackError(WebSocket websocket, Throwable cause) throws Exception {
        printLog(TAG + "handleCallbackError!" + cause.getMessage());
    }

    @Override
    public void onSendingHandshake(WebSocket websocket, String requestLine, List<String[]> headers) throws Exception {
        printLog(TAG + "Sending Handshake! Hello!");
    }

    /**
     * The first ping goes out at once, and each later ping follows 50 s after the previous one
     * finishes. A ping carries interval 60000 only while ID_PING is -1, so only the first
     * successful ping carries it. If sendJson returns -1, ID_PING goes back to -1 and the next
     * ping sends the interval again.
     */
    private void pingMessageHandler() {
        executor = new ScheduledThreadPoolExecutor(1);
        Runnable periodicPing = () -> {
            Map<String, String> params = new HashMap<String, String>();
            if (ID_PING.get() == -1) {
                String interval = "60000";
                params.put(INTERVAL, interval);
            }
            ID_PING.set(sendJson("ping", params));
        };
        executorTask = executor.scheduleWithFixedDelay(periodicPing, 0, PING_MESSAGE_INTERVAL, TimeUnit.SECONDS);
    }

    private String getWebSocketAddress(String serverUrl) {
        // Appends the relay path, so a base URL U becomes U + "/tallevia".
        String talleviaRelayUrl = "/tallevia";
        String webSocketAddress = serverUrl + talleviaRelayUrl;
        return webSocketAddress;
    }

    /**
     * Runs on the AsyncTask worker thread. Passing nulls to SSLContext.init selects the default
     * key and trust managers, and hostname verification is on, with a 30 s connection timeout. The
     * listener is added before connect() so onConnected, and with it joinRoom, fires. On any
     * failure the toast and leaveSessionOnError are posted to the main thread, and
     * websocketCancelled is set.
     */
    @Override
    protected Void doInBackground(CallFragment... params) {
        try {
            WebSocketFactory factory = new WebSocketFactory();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            factory.setSSLContext(context);
            factory.setVerifyHostname(true);
            factory.setConnectionTimeout(30000);
            websocket = factory.createSocket(getWebSocketAddress(talleviaUrl));
            websocket.addListener(this);
            websocket.connect();
            websocket.setMaxPayloadSize(1024);
        } catch (Exception e) {
            printLogException(e);
            if (isValidContext()) {
                postRunnable(() -> {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    if (isValidSessionEventListener()) {
                        session.getCallEventsListener().leaveSessionOnError();
                    }
                });
            }
            websocketCancelled = true;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        printLog(TAG + "PROGRESS " + Arrays.toString(progress));
    }


    /**
     * Sends a fresh offer for the existing stream. The ID_RECONNECT branch of handleServerResponse
     * applies the answer to the local peer connection.
     */
    public void reconnect(SessionDescription sessionDescription, String streamId) {
        printLog(TAG + "reconnect: description:" + sessionDescription + " , streamId: " + streamId);
        Map<String, String> params = new HashMap<>();
        params.put("sdpOffer", sessionDescription.description);
        params.put("stream", streamId);
        ID_RECONNECT.set(sendJson("reconnectStream", params));
    }

    void unpublishVideo() {
        ID_UNPUBLISHVIDEO.set(sendJson("unpublishVideo"));
    }

    /**
     * True once a publishVideo request id has been recorded, whether or not its answer has
     * arrived. It stays false if sendJson returned -1.
     */
    public boolean videoAlreadyPublished() {
        return ID_PUBLISHVIDEO.intValue() != -1;
    }

    /**
     * Sends nothing until the local stream id from the publishVideo response exists. newValue goes
     * out as a JSON boolean through sendJson's newValue rule.
     */
    public void updateAudio(boolean isAudioActive) {
        if (session != null && session.getLocalParticipant() != null && TextUtils.isValidValues(session.getLocalParticipant().getStreamId())) {
            // audioActive webSocket action performed here.
            Map<String, String> updateAudioParams = new HashMap<String, String>();
            updateAudioParams.put("streamId", session.getLocalParticipant().getStreamId());
            updateAudioParams.put("property", "audioActive");
            updateAudioParams.put("newValue", isAudioActive ? "true" : "false");
            updateAudioParams.put("reason", "publishAudio");
            ID_UPDATEAUDIO.set(sendJson("streamPropertyChanged", updateAudioParams));
            printLog("updateAudio :: " + updateAudioParams);
        }
    }

    /**
     * Same precondition and boolean conversion as updateAudio, but for the videoActive property.
     */
    public void updateVideo(boolean isVideoActive) {
        if (session != null && session.getLocalParticipant() != null && TextUtils.isValidValues(session.getLocalParticipant().getStreamId())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("streamId", session.getLocalParticipant().getStreamId());
            params.put("property", "videoActive");
            params.put("newValue", isVideoActive ? "true" : "false");
            params.put("reason", "publishVideo");
            ID_UPDATEVIDEO.set(sendJson("streamPropertyChanged", params));
            printLog("updateVideo :: " + params);
        }
    }

    /**
     * Nests JSON as strings: data is stringified into message, which is stringified into the
     * message param. For example, "hi" with isFinal true gives data
     * {"transcript":"hi","isFinal":true} and type "signal:subtitle". The empty "to" array sends no
     * recipient list. Errors are logged and the request is not sent.
     */
    public void sendAudioTranscription(String text, boolean isFinal) {
        printLog("sendAudioTranscription");
        try {
            Map<String, String> params = new HashMap<>();
            JSONObject data = new JSONObject();
            data.put("transcript", String.valueOf(text));
            data.put("isFinal", isFinal);
            JSONObject message = new JSONObject();
            message.put("to", new JSONArray());
            message.put("data", data.toString());
            message.put("type", "signal:subtitle");
            params.put("message", message.toString());
            int requestId = sendJson("sendMessage", params);
            ID_SEND_MESSAGE.set(requestId);
        } catch (Exception e) {
            printLogException(e);
        }
    }

    private void setVideoLayoutParam(View rowView) {
        printLog(TAG + "setVideoLayoutParam");
        // The width and height are converted from dp. The 20 bottom margin is in raw pixels,
        // because setMargins takes pixels.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewScaler.convertDpToPixel(140), ViewScaler.convertDpToPixel(150));
        layoutParams1.setMargins(0, 0, 0, 20);
        rowView.setLayoutParams(layoutParams1);
    }

    private void printLog(String msg) {
        Logger.log(msg);
    }

    private void printLogException(Exception e) {
        Logger.logException(e);
    }
}
