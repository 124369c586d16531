/*
 * Runs one WebRTC call: the constructor initializes the peer-connection factory, creates the audio
 * manager and registers a local broadcast receiver for notification actions. A local peer
 * connection publishes through the CustomWebSocket. Each remote participant, keyed by connection
 * id in remoteParticipants, gets its own receive-only peer connection that draws incoming video
 * into the participant's view and flushes buffered ICE candidates once signaling is stable.
 * Teardown runs leaveSession, then onSessionEnded, then clearAfterLeave, and a once-per-second
 * logout timer forces cleanup if the leave callback doesn't arrive within about five seconds.
 * setWebSocket and setLocalParticipant must come before peer connections are created, because
 * their ICE and track code dereference both.
 */
package talleVia.utils;

import activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import communication.interfaces.CallTimeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import talleVia.interfaces.NotificationBtnsListener;
import talleVia.interfaces.OnCallStateChangeListener;
import talleVia.interfaces.OnSessionDescriptionListener;
import talleVia.interfaces.WebSocketCloseListener;
import talleVia.models.TokenModel;
import talleVia.utils.testAudio.AppRTCAudioManager;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.navDrawer.NavToolBar;

public class Session implements CallTimeListener {

    /**
     * URL prefixes getTurnServers uses to sort token-supplied ICE servers; a URL starting with
     * neither is dropped.
     */
    public final static String STUN_KEYWORD = "stun";
    public final static String TURN_KEYWORD = "turn";

    /**
     * Bound to the main looper, so runnables handed to postRunnable from timer or WebRTC callback
     * threads run on the UI thread in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG = "Session::: ";

    /**
     * Copied from the local participant after each toggleMic and passed to listeners by
     * onMicChanged.
     */
    private boolean mIsMicOn;

    private String id;
    private String token;
    private CustomWebSocket websocket;
    private LocalParticipant localParticipant;
    /**
     * Keyed by connection id. addRemoteParticipant must add an entry before
     * createRemotePeerConnection runs for that id, because that method calls setPeerConnection on
     * the looked-up value.
     */
    private Map<String, RemoteParticipant> remoteParticipants = new HashMap<>();
    private LinearLayout views_container;
    private Context activity;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Set to Connecting by the constructor before any listener can be attached, so that first
     * change reaches no callStateChangeListener.
     */
    private CallStateEnum callState = CallStateEnum.Idle;
    private OnCallStateChangeListener callStateChangeListener;
    /**
     * Stays -1 unless assigned from outside; this class only reads it, in getStartTime.
     */
    public long startTime = -1;
    /**
     * Makes endCallSession one-shot, so triggers from the notification, the last participant
     * leaving and the call timer run leaveSession only once.
     */
    private boolean isLeaving = false;

    private ISessionCallEventsListener callEventsListener;
    private AppRTCAudioManager mAudioManager;
    /**
     * This class reads this in the change_speaker action but never assigns it; that action does
     * nothing while it is null.
     */
    public AppRTCAudioManager.AudioDevice mSelectedAudioDevice;
    protected NotificationBtnsListener notificationBtnsListener;

    /**
     * Makes clearAfterLeave's main cleanup one-shot, because both the logout timer and the
     * leaveRoom callback can reach it.
     */
    private boolean isClearAfterLeaveCalled = false;

    /**
     * Non-null while the logout timeout is running; startLogoutTimer checks this to avoid
     * scheduling twice.
     */
    private Timer mCallOutTimer = null;
    private long timerStartTime = 0;
    /**
     * Despite its name, this holds the elapsed milliseconds since timerStartTime, not an end time.
     */
    private long timerEndTime = 0;

    /**
     * Ticks once a second. The first tick records the start, and each tick computes the elapsed
     * time. Example: ticks at 0, 1000, …, 5000 ms give elapsed 5000, so seconds is 5, the timer
     * stops and clearAfterLeave is posted to the main thread.
     */
    private class LogoutSessionTimer extends TimerTask {
        @Override
        public void run() {

            // Zero means this is the first tick, so the elapsed time starts at about 0 here.
            if (timerStartTime == 0) {
                timerStartTime = System.currentTimeMillis();
                timerEndTime = System.currentTimeMillis();
            }

            timerEndTime = System.currentTimeMillis() - timerStartTime;

            try {

                // toSeconds truncates, so 4999 ms counts as 4 and the timeout fires on the next
                // tick, at about 5000 ms.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timerEndTime);

                if(seconds >= 5) {
                    Logger.log(TAG + "startLogoutTimer its been 5 seconds and no response");
                    // Stopping before posting keeps later ticks from posting more cleanups;
                    // clearAfterLeave's flag also guards against repeats.
                    stopLogoutTimer();
                    postRunnable(() -> clearAfterLeave());
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    public NotificationBtnsListener getNotificationBtnsListener() {
        return notificationBtnsListener;
    }

    public void setNotificationBtnsListener(NotificationBtnsListener notificationBtnsListener) {
        this.notificationBtnsListener = notificationBtnsListener;
    }

    public boolean isValidNotifBtnsListener() {
        return this.notificationBtnsListener != null;
    }

    public boolean isIsMicOn() {
        return mIsMicOn;
    }

    public void setIsMicOn(boolean mIsMicOn) {
        this.mIsMicOn = mIsMicOn;
    }

    /**
     * Creates the audio manager without starting it (startAudio does that). It builds a factory
     * with software video codecs and registers the receiver that clearAfterLeave later
     * unregisters.
     */
    public Session(String sessionId, String sessionToken, LinearLayout views_container, Context context) {
        setCallState(CallStateEnum.Connecting);
        this.id = sessionId;
        this.token = sessionToken;
        this.views_container = views_container;
        this.activity = context;

        initAudioManager(context);

        // initialize must run before the factory builder is used; it takes the application context
        // so it doesn't hold the activity.
        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(context.getApplicationContext());
        builder.setEnableInternalTracer(true);
        PeerConnectionFactory.InitializationOptions options = builder.createInitializationOptions();
        PeerConnectionFactory.initialize(options);
        PeerConnectionFactory.Options peerConnectionOptions = new PeerConnectionFactory.Options();

        SoftwareVideoEncoderFactory defaultVideoEncoderFactory = new SoftwareVideoEncoderFactory();
        SoftwareVideoDecoderFactory defaultVideoDecoderFactory = new SoftwareVideoDecoderFactory();
        this.peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .setOptions(peerConnectionOptions)
                .createPeerConnectionFactory();


        LocalBroadcastUtil.getInstance().registerLocalReceiver(context, broadcastReceiver, "end_call", "change_speaker", "toggle_mic");
    }

    public void setWebSocket(CustomWebSocket ws) {
        this.websocket = ws;
    }

    /**
     * Uses the same configuration as remote connections. Its candidates are tagged with the local
     * participant's connection id, so localParticipant must be set before gathering starts.
     */
    public PeerConnection createLocalPeerConnection() {
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(getTurnServers());
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        // All media share one transport, RTCP muxing is negotiated, and continual gathering keeps
        // producing candidates as networks change; each one is forwarded through onIceCandidate.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // Unified Plan is needed for the addTrack and getTransceivers calls in
        // createRemotePeerConnection.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        return peerConnectionFactory.createPeerConnection(rtcConfig, new CustomPeerConnectionObserver("local") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                websocket.onIceCandidate(iceCandidate, localParticipant.getConnectionId());
            }
        });
    }

    /**
     * Builds the list from TokenModel. A STUN URL gets no credentials and a TURN URL carries
     * username and password; "stuns:…" also matches the stun prefix. If the token's servers are
     * valid but none match a prefix, the list is empty. Without valid token servers, a single
     * default public STUN server is used.
     */
    private List<PeerConnection.IceServer> getTurnServers() {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        if (TokenModel.getInstance().isValidIceServers()) {
            for (TokenModel.IceServer iceServer : TokenModel.getInstance().getIceServers()) {
                if (iceServer.getUrl().startsWith(STUN_KEYWORD)) {
                    iceServers.add(PeerConnection.IceServer.builder(iceServer.getUrl()).createIceServer());
                } else if (iceServer.getUrl().startsWith(TURN_KEYWORD)) {
                    iceServers.add(PeerConnection.IceServer.builder(iceServer.getUrl()).setUsername(iceServer.getUsername()).setPassword(iceServer.getPassword()).createIceServer());
                }
            }
        } else
            iceServers.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer());
        return iceServers;
    }

    /**
     * Creates one peer connection per remote connection id. Its ICE candidates are sent tagged
     * with that id, not the local one.
     */
    public void createRemotePeerConnection(final String connectionId) {
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(getTurnServers());
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig,
                new CustomPeerConnectionObserver("remotePeerCreation") {
                    @Override
                    public void onIceCandidate(IceCandidate iceCandidate) {
                        super.onIceCandidate(iceCandidate);
                        websocket.onIceCandidate(iceCandidate, connectionId);
                    }

                    @Override
                    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
                        super.onAddTrack(rtpReceiver, mediaStreams);

                        // The participant is looked up when the track arrives, so a track for a
                        // participant already removed is ignored. Only the first stream is used.
                        RemoteParticipant participant = remoteParticipants.get(connectionId);

                        if (participant != null) {
                            setMediaStreamToParticipant(mediaStreams[0], participant);

                            if (isValidCallEventsListener())
                                callEventsListener.onSetRemoteMediaStream(mediaStreams[0], participant);
                        }
                    }

                    @Override
                    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                        Logger.log(TAG + "onSignalingChange " + signalingState.toString());
                        // STABLE means both descriptions are applied, so candidates buffered on
                        // the participant can now be added. Removing through the iterator drains
                        // the list, so they aren't added again on a later STABLE.
                        if (PeerConnection.SignalingState.STABLE.equals(signalingState)) {
                            RemoteParticipant participant = remoteParticipants.get(connectionId);
                            if (participant != null) {
                                Iterator<IceCandidate> it = participant.getIceCandidateList().iterator();
                                while (it.hasNext()) {
                                    IceCandidate candidate = it.next();
                                    participant.getPeerConnection().addIceCandidate(candidate);
                                    it.remove();
                                }
                            }
                        }
                    }
                });

        // Adding the local tracks creates the transceivers, and all of them are then set to
        // RECV_ONLY, so this connection only receives; remote media arrives through onAddTrack.
        if (peerConnection != null) {
            peerConnection.addTrack(localParticipant.getAudioTrack());
            peerConnection.addTrack(localParticipant.getVideoTrack());

            for (RtpTransceiver transceiver : peerConnection.getTransceivers()) {
                transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
            }

            // Storing the connection on the participant lets onSignalingChange and
            // clearRemoteParticipantsViews reach it.
            remoteParticipants.get(connectionId).setPeerConnection(peerConnection);
        }
    }

    /**
     * Takes the stream's first video track, keeps it on the participant for setupRemoteVideo, and
     * sends its frames to the participant's renderer.
     */
    private void setMediaStreamToParticipant(MediaStream mediaStream, RemoteParticipant participant) {
        Logger.log(TAG + "setRemoteMediaStream");
        VideoTrack videoTrack = mediaStream.videoTracks.get(0);
        participant.setVideoTrack(videoTrack);
        videoTrack.addSink(participant.getVideoView());
    }


    /**
     * Sets the created offer as the local description. It is published over the websocket only
     * when participantExist is false; otherwise it is only applied locally. A failed offer is just
     * logged.
     */
    void createLocalOffer(MediaConstraints sdpConstraints, boolean participantExist) {

        localParticipant.getPeerConnection().createOffer(new CustomSdpObserver("local offer sdp") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                Logger.log("createOffer SUCCESS" + sessionDescription.toString());
                {
                    localParticipant.getPeerConnection().setLocalDescription(new CustomSdpObserver("local set local"), sessionDescription);
                    if (!participantExist) {
                        websocket.publishVideo(sessionDescription);
                    }
                }
            }

            @Override
            public void onCreateFailure(String s) {
                Logger.log("createOffer ERROR " + s);
            }
        }, sdpConstraints);
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public void setLocalParticipant(LocalParticipant localParticipant) {
        this.localParticipant = localParticipant;
    }

    /**
     * Looks up by map key, which addRemoteParticipant sets to the connection id.
     */
    public RemoteParticipant getRemoteParticipant(String participantName) {
        RemoteParticipant participant = this.remoteParticipants.get(participantName);
        return participant;
    }

    /**
     * Returns a new list each time, empty when there are no participants, so changing it doesn't
     * touch the map.
     */
    public ArrayList<RemoteParticipant> getRemoteParticipants() {
        if (remoteParticipants != null && remoteParticipants.size() > 0)
            return new ArrayList<>(remoteParticipants.values());
        return new ArrayList<>();
    }

    public PeerConnectionFactory getPeerConnectionFactory() {
        return peerConnectionFactory;
    }

    /**
     * A participant with the same connection id replaces the earlier entry.
     */
    public void addRemoteParticipant(RemoteParticipant remoteParticipant) {
        this.remoteParticipants.put(remoteParticipant.getConnectionId(), remoteParticipant);
    }

    public RemoteParticipant removeRemoteParticipant(String connectionId) {
        return this.remoteParticipants.remove(connectionId);
    }

    /**
     * Does nothing without a websocket, and then the listener never fires; onSessionEnded only
     * calls this when websocket is non-null.
     */
    public void leaveRoom(WebSocketCloseListener listener) {
        if (websocket != null)
            websocket.leaveRoom(listener);
    }

    /**
     * Stops ringtone, dialog and call-out timer, marks the user out of the call, clears the
     * engine's current session and broadcasts Leave_Call_Action. It then takes the checkout or
     * plain leave path; both end in onSessionEnded.
     */
    public void leaveSession(boolean checkout) {

        Logger.log(TAG + "leaveSession started");

        Logger.log(TAG + "leaveSession handler started");

        DialogUtil.cancelDialog();

        communication.util.CallingUtil.getInstance().stopCallingRingtone();

        CallingUtil.getInstance().stopCallOutTimer();

        //leave call started/stopped
        OpenVidManager.getInstance().callStarted = false;

        //set user is not in call
        CallingUtil.getInstance().setUserInCall(false);

        TalleViaCallEngine.Instance().setCurrentCallSession(null);

        LocalBroadcastUtil.sendBroadcast(this.activity, "Leave_Call_Action");

        if(checkout) {
            OpenVidManager.getInstance().setCheckoutCheck();

            CallingUtil.getInstance().performCheckout(activity, OpenVidManager.getInstance().getVisitKey(), OpenVidManager.getInstance().getVezoId(), false,
                    this::onSessionEnded);
        } else
            CallingUtil.getInstance().leaveSession(activity, checkout, this::onSessionEnded);
    }

    /**
     * If the websocket was already cancelled, cleanup runs at once. Otherwise it starts the
     * five-second logout timer, cancels the websocket and shuts down its executor, then asks to
     * leave the room. Whichever comes first, the leave callback or the timer, runs
     * clearAfterLeave; the flag there stops a second run.
     */
    private void onSessionEnded() {

        if(websocket != null && websocket.isWebsocketCancelled()) {
            //end session
            clearAfterLeave();
        }
        else {

            // Started before leaveRoom so that a websocket that never answers still leads to
            // cleanup.
            startLogoutTimer();

            if (websocket != null) {

                //set websocket was cancelled
                websocket.setWebsocketCancelled(true);

                //shutdown websocket executor
                websocket.shutdownExecutor();

                leaveRoom(() -> {
                    Logger.log(TAG + "leaveSession handler onLogout");

                    stopLogoutTimer();

                    clearAfterLeave();
                });
            } else
                clearAfterLeave();

            Logger.log(TAG + "leaveSession handler ended");

            Logger.log(TAG + "leaveSession ended");
        }
    }

    /**
     * stopVoipService runs on every call, before the guard; the rest runs once. Remote connections
     * are closed and the factory disposed in runnables posted in that order, so the main looper
     * closes the connections before the factory goes away.
     */
    private void clearAfterLeave() {

        Logger.log(TAG + "clearAfterLeave called");
        //stop the service
        CallingUtil.stopVoipService(activity);

        if (isClearAfterLeaveCalled)
            return;

        Logger.log(TAG + "clearAfterLeave started");
        isClearAfterLeaveCalled = true;

        //leave call started/stopped
        OpenVidManager.getInstance().callStarted = false;

        //stop call timer class
        CallingUtil.getInstance().stopCallTimerClass();

        // Caught so an audio failure doesn't skip the rest of teardown; nulling it makes
        // isValidAudioManager false from then on.
        try {
            if (mAudioManager != null) {
                mAudioManager.stop();
                mAudioManager = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        clearRemoteParticipantsViews();

        // Posted after clearRemoteParticipantsViews' runnable, so disposal runs after every remote
        // connection is closed.
        postRunnable(() -> {

            if (localParticipant != null)
                localParticipant.dispose();

            if (this.peerConnectionFactory != null) {
                peerConnectionFactory.dispose();
                this.peerConnectionFactory = null;
            }
        });

        LocalBroadcastUtil.getInstance().unregisterReceiver(activity, this.broadcastReceiver);

        OpenVidManager.getInstance().setTranscriptionListener(null);

        //clear call data
        CallingUtil.getInstance().clearCallData(activity);

        //show toolbar
        postRunnable(() -> NavToolBar.getInstance().showToolbar());

        Logger.log(TAG + "clearAfterLeave end");
    }

    /**
     * Runs on the main thread because it removes views; it closes each participant's connection,
     * detaches its view and then empties the map.
     */
    public void clearRemoteParticipantsViews() {
        postRunnable(() -> {
            for (RemoteParticipant participant : remoteParticipants.values()) {
                if (participant.getPeerConnection() != null)
                    participant.getPeerConnection().close();

                if (views_container != null)
                    views_container.removeView(participant.getView());
            }

            remoteParticipants.clear();
        });
    }

    /**
     * Notifies the listener. When OpenVidManager's isSessionCall is false and no remote
     * participant remains, the whole call ends.
     */
    public void removeView(RemoteParticipant participant) {
        if (isValidCallEventsListener())
            callEventsListener.onParticipantLeft(participant);

        if (!OpenVidManager.getInstance().isSessionCall && !isValidRemoteParticipants()) {
            endCallSession();
        }
    }

    public void reconnectStream() {
        Logger.log("reconnectStream");
    }

    /**
     * true publishes the local connection's current description unless it has already been
     * published; false unpublishes. Without a websocket it does nothing.
     */
    public void publishLocalVideo(boolean flag) {
        if (websocket != null) {
            if (flag) {
                if (!websocket.videoAlreadyPublished()) {
                    websocket.publishVideo(getLocalParticipant().getPeerConnection().getLocalDescription());
                }
            } else {
                websocket.unpublishVideo();
            }
        }
    }

    public void showLocalStream() {
        this.publishLocalVideo(true);
    }

    public void updateCameraOnOff(boolean cameraOnOff) {
        if (websocket != null) {
            websocket.updateVideo(cameraOnOff);
        }
    }

    public void updateMicOnOff(boolean micOnOff) {
        if (websocket != null) {
            websocket.updateAudio(micOnOff);
        }
    }

    public CallStateEnum getState() {
        return callState;
    }

    /**
     * Each call creates a new EglBase context. The view is mirrored and scaled to fit its aspect
     * ratio.
     */
    public SurfaceViewRenderer createRendererView() {
        SurfaceViewRenderer view = new SurfaceViewRenderer(activity);
        view.init(EglBase.create().getEglBaseContext(), null);
        view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        view.setMirror(true);

        return view;
    }

    /**
     * Only acts while Connected. "First" remote participant means first in HashMap iteration
     * order, not join order. Both that participant's video and the local video are sent to the
     * same view, and the local participant must exist.
     */
    public void setupRemoteVideo(SurfaceViewRenderer streamView) {

        if (callState == CallStateEnum.Connected) {
            if (isValidRemoteParticipants()) {
                RemoteParticipant participant = new ArrayList<>(remoteParticipants.values()).get(0);
                if (participant != null && participant.getVideoTrack() != null)
                    participant.getVideoTrack().addSink(streamView);
            }
            getLocalParticipant().getVideoTrack().addSink(streamView);
        }
    }

    public void setOnCallStateUpdate(OnCallStateChangeListener callStateChangeListener) {
        this.callStateChangeListener = callStateChangeListener;
    }

    /**
     * The listener is called right away on the calling thread.
     */
    public void setCallState(CallStateEnum callState) {
        this.callState = callState;

        if (this.callStateChangeListener != null) {
            callStateChangeListener.onStateChanged(callState);
        }
    }

    public int getParticipantCount() {
        if (this.remoteParticipants != null)
            return this.remoteParticipants.size();
        return 0;
    }

    public long getStartTime() {
        return startTime;
    }

    public void publishLocalVideoListener(OnSessionDescriptionListener listener) {

    }

    /**
     * Forwarded only while the local participant's mic is on; otherwise the text is only logged.
     */
    public void sendTranscriptionSignal(String text, boolean isFinal) {
        Logger.log(TAG + "sendTranscriptionSignal: text: " + text);
        if (websocket != null && getLocalParticipant() != null && getLocalParticipant().isMicOn())
            websocket.sendAudioTranscription(text, isFinal);
    }

    /**
     * Only creates the manager; routing starts in startAudio.
     */
    private void initAudioManager(Context pContext) {

        Logger.log(TAG + "initAudioManager");
        // Create and audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        mAudioManager = AppRTCAudioManager.create(pContext);
        Logger.log("Starting the audio manager...");
    }

    /**
     * Guarded by isLeaving. It takes the non-checkout path, then tells the listener and moves the
     * app to the background.
     */
    public void endCallSession() {
        if (this.isLeaving)
            return;

        this.isLeaving = true;

        // No Checkout Call by default
        leaveSession(false);

        if (isValidCallEventsListener())
            callEventsListener.endCallSession();

        CallingUtil.getInstance().moveAppToBackOnLoc(MainActivity.sMainInstance);
    }

    private boolean isValidAudioManager() {
        return mAudioManager != null;
    }

    /**
     * Does nothing after clearAfterLeave has nulled the manager. It doesn't assign
     * mSelectedAudioDevice itself.
     */
    public void updateSelectedAudioDevice(AppRTCAudioManager.AudioDevice pAudioDevice) {
        Logger.log(TAG + "updateSelectedAudioDevice");
        if (isValidAudioManager()) {
            mAudioManager.selectAudioDevice(pAudioDevice);
            if (isValidCallEventsListener())
                callEventsListener.audioDeviceUpdated(pAudioDevice);

            if (isValidNotifBtnsListener())
                notificationBtnsListener.onAudioSrcChange(pAudioDevice);

        }
    }

    public AppRTCAudioManager getAudioManager() {
        return this.mAudioManager;
    }

    /**
     * Must run before clearAfterLeave nulls mAudioManager. Device-list changes go to the call
     * events listener when one is set.
     */
    public void startAudio() {
        mAudioManager.start((audioDevice, availableAudioDevices) -> {

            if (Session.this.isValidCallEventsListener())
                callEventsListener.audioManagerDevicesChanged(audioDevice, availableAudioDevices);
        });
    }

    /**
     * Reads the state back from the participant instead of flipping mIsMicOn, so the stored flag
     * follows the track's actual state.
     */
    public void toggleMic() {
        Logger.log(TAG + "toggleMic");
        if (isValidLocalParticipant()) {
            localParticipant.toggleMicOnOff();
            mIsMicOn = localParticipant.isMicOn();
            onMicChanged();
            Logger.log(TAG + "toggleMic end");
        }
    }

    private void onMicChanged() {
        Logger.log(TAG + "onMicChanged");
        if (isValidCallEventsListener())
            callEventsListener.onMicUpdated(mIsMicOn);

        if (isValidNotifBtnsListener()) {
            notificationBtnsListener.onMicToggle();

        }
    }

    public boolean isValidLocalParticipant() {
        return localParticipant != null;
    }

    public ISessionCallEventsListener getCallEventsListener() {
        return this.callEventsListener;
    }

    public void setCallEventsListener(ISessionCallEventsListener listener) {
        this.callEventsListener = listener;
    }

    public boolean isValidCallEventsListener() {
        return callEventsListener != null;
    }

    public boolean isValidRemoteParticipants() {
        return remoteParticipants != null && remoteParticipants.size() > 0;
    }

    /**
     * Posts to the main looper; a null runnable is dropped.
     */
    private void postRunnable(Runnable runnable) {
        if (handler != null && runnable != null)
            handler.post(runnable);
    }

    /**
     * Registers this session as the CallTimeListener, so each setCallTime report can end a call
     * that has no remote participants.
     */
    public void startCallTimer() {
        CallingUtil.getInstance().startCallOutTimer();
        CallingUtil.getInstance().setCallTimeOutListener(this);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // An intent without a usable action is ignored.
            if (intent == null || intent.getAction() == null || !TextUtils.isValidValues(intent.getAction()))
                return;

            Logger.log(TAG + intent.getAction());

            switch (intent.getAction()) {
                // Shows the leave view and marks the end as coming from the notification before
                // ending the session, then logs billing.
                case "end_call":
                    FloatingVoipService.getInstance().showLeaveView();
                    CallingUtil.getInstance().endCallFormNotify = true;
                    endCallSession();
                    BillingUtil.getInstance().logAutoBilling();
                    break;
                case "change_speaker":
                    if (mSelectedAudioDevice == null)
                        return;
                    // Starts from the device after the current one and keeps calling next() until
                    // the manager's available devices contain the candidate. It tries at most as
                    // many steps as there are AudioDevice values.
                    AppRTCAudioManager.AudioDevice randomPickDevice = mSelectedAudioDevice.next();
                    if (isValidAudioManager()) {
                        for (AppRTCAudioManager.AudioDevice x : AppRTCAudioManager.AudioDevice.values()) {
                            if (mAudioManager.getAudioDevices().contains(randomPickDevice)) break;
                            // We select a different device if the random picked one is not present
                            randomPickDevice = randomPickDevice.next();
                        }
                    }
                    // If the search lands back on the current device, nothing is changed and no
                    // listener is notified.
                    if (mSelectedAudioDevice == randomPickDevice)
                        return;

                    updateSelectedAudioDevice(randomPickDevice);
                    break;
                case "toggle_mic":
                    toggleMic();
                    break;
            }
        }
    };

    /**
     * Does nothing while a timer is already running. Otherwise it ticks every 1000 ms, with the
     * first tick at once, which records the start time.
     */
    public void startLogoutTimer() {
        Logger.log(TAG + "startLogoutTimer started");
        if(mCallOutTimer != null) {
            Logger.log(TAG + "startLogoutTimer not null");
            return;
        }

        try {
            Logger.log(TAG + "startLogoutTimer timer set");
            mCallOutTimer = new Timer();
            LogoutSessionTimer logoutSessionTimer = new LogoutSessionTimer();
            mCallOutTimer.scheduleAtFixedRate(logoutSessionTimer, 0, 1000);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Resetting timerStartTime to 0 makes the next startLogoutTimer count from zero again.
     */
    public void stopLogoutTimer() {
        Logger.log(TAG + "stopLogoutTimer called");
        if (mCallOutTimer != null) {
            Logger.log(TAG + "stopLogoutTimer stopped");
            mCallOutTimer.cancel();
            mCallOutTimer = null;
            timerStartTime = 0;
            timerEndTime = 0;
        }
    }

    /**
     * The time string itself is not used. The check runs on the main thread and ends the session
     * when no remote participant is present.
     */
    @Override
    public void setCallTime(String callTime) {
        postRunnable(() -> {
            if (!isValidRemoteParticipants())
                endCallSession();
        });
    }
}
