/*
 * Keeps one app-wide Socket.IO connection for editing an encounter's note with other users. It
 * routes server events to replaceable callback fields and sends open, close, lock, typing, update
 * and process messages for the current encounter. connectSocket registers the event handlers and
 * starts the connection. Each sender except closeNote checks isSocketConnected, and when the
 * socket is down it only calls connectSocket again; the message is not queued, and closeNote just
 * skips sending. Incoming note_state payloads fill the NoteStateModel singleton, which the lock
 * queries read, while processed_note data for the open encounter is kept in dataModelParse for
 * isNoteDataChange.
 */
package fragments.SocketIO.Utils;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.models.NoteError;
import fragments.encounter.providerNote.models.NoteState;
import fragments.encounter.providerNote.models.NoteStateModel;
import fragments.encounter.providerNote.models.ParseDataListModel;

import interfaces.OnDoneListener;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Arrays;

import listener.OnPassDataListener;
import listener.OnPassNoteDataListener;

import org.json.JSONArray;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class SocketUtil {

    /**
     * Encounter already announced with open_note, or taken from incoming clinical_section_note and
     * processed_note payloads. openNote emits only while this is empty, and disconnect, connect
     * error, note error and closeNote reset it to empty. It is static, so it is shared beyond the
     * singleton instance.
     */
    private static String mEncounterId = "";
    public static final String TAG = "SocketUtil :: ";
    public static final String ENCOUNTER_ID = "encounter_id";
    public static final String NOTE_STATE = "note_state";
    public static final String PROCESSED_NOTE = "processed_note";
    public static final String ASSIGN_TO_MSG = "Assign to locked by ";
    public static final String EDIT_ENC_MSG = "Edit Encounter locked by ";
    public static final String ENC_TYPE_MSG = "Encounter Type code locked by ";
    public static final String PAST_ENC_MSG = "Import Past Encounter locked by ";
    /**
     * Taken from the application class in connectSocket; it stays null until the first connect
     * attempt, a case isSocketConnected handles.
     */
    private Socket mSocket;
    /**
     * Blocks a second connect attempt while one is in flight. It is not cleared by onConnect, only
     * by disconnect, connect error, socketDisconnected, or a connectSocket call that finds the
     * socket already connected.
     */
    private boolean mIsConnecting = false;
    private OnDoneListener mNoteStateListener;
    private OnDoneListener mConnectListener;
    private OnDoneListener onDisconnectListener;
    private OnPassDataListener mNoteProcessListener;
    /**
     * Latest processed_note data for the open encounter, built by onNoteProcess and read by
     * isNoteDataChange; null until the first matching event arrives.
     */
    private ParseDataListModel dataModelParse;
    private OnPassDataListener mNoteSignListener;
    private OnPassNoteDataListener mUpdateClinicalDataListener;
    private OnPassDataListener mNoteDelListener;
    private OnPassDataListener mNoteBroadCastListener;
    private OnDoneListener mOnConnectErrorListener;
    private OnPassDataListener mOnNoteErrorListener;

    public static final String LOCK_SEC = "lock_section";
    public static final String UNLOCK_SEC = "unlock_section";
    public static final String ERROR = "error";
    public static final String NOTE_OPEN = "open_note";
    public static final String NOTE_CLOSED = "close_note";
    /**
     * Payload key for a JSON array of component objects, used only for the health_conditions
     * section in both performUpdateComp and onClinicalNoteListener.
     */
    public static final String OBJECTS = "objects";
    public static final String SECTION = "section";
    public static final String TYPING_SEC = "typing_section";
    public static final String TEXT = "text";
    public static final String LOCK_MISC_ITEM = "lock_misc_item";
    public static final String UNLOCK_MISC_ITEM = "unlock_misc_item";
    public static final String ACTION = "action";
    public static final String LOCK_COM = "lock_component";
    public static final String UNLOCK_COM = "unlock_component";
    public static final String COMPONENT = "component";
    public static final String ACTION_FORM_TEMPLATES = "action_form_templates";
    public static final String ACTION_PRE_VISIT = "action_pre_visit";
    public static final String ACTION_IMPORT_PATIENT_DATA = "action_import_patient_data";
    public static final String ACTION_EDIT_ENCOUNTER = "action_edit_encounter";
    public static final String ACTION_ENCOUNTER_CODES = "action_encounter_codes";
    public static final String ACTION_ASSIGN_NOTE = "action_assign_note";
    public static final String ACTION_ENCOUNTER_TYPE_CODES = "action_encounter_type_codes";
    public static final String ACTION_ESUPERBILL = "action_esuperbill";
    public static final String ACTION_IMPORT_PAST_ENCOUNTER = "action_import_past_encounter";

    //notes related callback
    public static final String KEY = "key";
    /**
     * Payload key for a section's component data sent as one string, used for every section other
     * than health_conditions.
     */
    public static final String IDS = "ids";
    public static final String DELETED_NOTE = "deleted_note";
    public static final String SIGNED_NOTE = "signed_note";
    public static final String CLINICAL_SECTION_NOTE = "clinical_section_note";
    public static final String BROADCAST_NOTE = "broadcast_note";
    public static final String AUTH = "auth";

    //local cast constant
    public static final String INVOKE_CONNECTED = "PrefConnectedAction";
    /**
     * Local broadcast actions: onConnect sends INVOKE_CONNECTED, onDisconnect sends this one and
     * onConnectError sends INVOKE_CONNECTED_ERROR, all through the main activity instance.
     */
    public static final String INVOKE_DISCONNECTED = "PrefDisconnectedAction";
    public static final String INVOKE_CONNECTED_ERROR = "PrefConnectedErrorAction";

    public static final String BRO_EDIT_BILL_KEY = "esuperbill";
    public static final String BRO_ADD_BILL_KEY = "esuperbill_add";
    public static final String BRO_ENC_EDIT_KEY = "encounter_edit";
    public static final String BRO_CLINICAL_NOTES = "clinical_notes";

    /**
     * Single instance, created lazily by getInstance on its first call and reused afterwards.
     */
    private static SocketUtil _instance;
    /**
     * Slugs of the component and section this client last locked. lockSec sets them, unLockSec
     * clears the matching one, and unlockSecOnAppBackG reads both to release the locks.
     */
    public static String mComponentLock = "";
    public static String mSectionLock = "";

    public Handler mUiHandler;
    public static final String SOCKET_IO_URL = "https://sio-dev.acmecare.example/";
    public static final String SOCKET_ERROR_MSG = "Unable to connect with acmecare realtime server due to unstable network connectivity. Please check your internet connection and try again.";
    private boolean mIsConnectPending = false;

    public static SocketUtil getInstance() {
        if (_instance == null) {
            _instance = new SocketUtil();
        }
        return _instance;
    }

    //setter listener
    public void setNoteProcessListener(OnPassDataListener mListener) {
        // Each setter replaces the single callback for its event, so only the most recent
        // registrant is notified; passing null silences that event.
        SocketUtil.this.mNoteProcessListener = mListener;
    }

    public void setNoteUpdateDataListener(OnPassNoteDataListener mListener) {
        SocketUtil.this.mUpdateClinicalDataListener = mListener;
    }

    public void setNoteStateListener(OnDoneListener mListener) {
        SocketUtil.this.mNoteStateListener = mListener;
    }

    public void setConnectedListener(OnDoneListener mListener) {
        SocketUtil.this.mConnectListener = mListener;
    }

    public void setDisconnectListener(OnDoneListener mListener) {
        SocketUtil.this.onDisconnectListener = mListener;
    }

    public void setNoteSignListener(OnPassDataListener mListener) {
        SocketUtil.this.mNoteSignListener = mListener;
    }

    public void setNoteDelListener(OnPassDataListener mListener) {
        SocketUtil.this.mNoteDelListener = mListener;
    }

    public void setNoteBroadCastListener(OnPassDataListener mListener) {
        SocketUtil.this.mNoteBroadCastListener = mListener;
    }

    public void setConnectErrorListener(OnDoneListener mListener) {
        SocketUtil.this.mOnConnectErrorListener = mListener;
    }

    public void setNoteErrorListener(OnPassDataListener mListener) {
        SocketUtil.this.mOnNoteErrorListener = mListener;
    }

    //connect socket and register event handlers
    public void connectSocket(OnDoneListener connectListener) {
        // Stores the listener before any check, so a caller arriving while a connect is already in
        // progress still gets notified by onConnect.
        try {
            printLog("Socket connect Time:: connectSocket" + DateTimeUtil.getCurrentTimeInMilli());
            mConnectListener = connectListener;
            // Starts a new connection only for a logged-in user, with no live socket and no
            // attempt pending. If the user is logged out, or a connect is pending, nothing more
            // happens here.
            if (!isSocketConnected() && DocToMeApplication.isLoggedIn() && !mIsConnecting) {
                mIsConnectPending = false;
                mIsConnecting = true;
                printLog("connectSocket 1");
                mSocket = DocToMeApplication.getInstance().getSocket();
                // Handlers are added on every fresh connect attempt. socketDisconnected removes
                // the same listener objects, so they must stay final fields rather than new
                // lambdas.
                mSocket.on(Socket.EVENT_CONNECT, onConnect);
                mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.on(NOTE_STATE, onNoteState);
                mSocket.on(ERROR, onNoteError);
                mSocket.on(PROCESSED_NOTE, onNoteProcess);
                mSocket.on(SIGNED_NOTE, onNoteSigned);
                mSocket.on(CLINICAL_SECTION_NOTE, onClinicalNoteListener);
                mSocket.on(DELETED_NOTE, onNoteDeleted);
                mSocket.on(BROADCAST_NOTE, onNoteBroadcast);
                mSocket.connect();
                printLog("connectSocket 2");
            } else if (isSocketConnected()) {
                // Already connected, so the caller is told at once instead of waiting for an
                // EVENT_CONNECT that will not come again.
                mIsConnectPending = true;
                mIsConnecting = false;
                if (mConnectListener != null) {
                    mConnectListener.performDone();
                }
            }
        } catch (Exception ex) {
            printLogException(ex);
        }
    }

    /**
     * Fires on each successful connect, telling the main activity by local broadcast and then the
     * connect callback.
     */
    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            printLog(TAG + "onConnect  " + Arrays.toString(args));
            printLog("Socket connect Time:: onConnect" + DateTimeUtil.getCurrentTimeInMilli());
            LocalBroadcastUtil.sendBroadcast(MainActivity.sMainInstance, INVOKE_CONNECTED);
            if (mConnectListener != null) {
                mConnectListener.performDone();
            }
        }
    };

    public void socketDisconnected() {
        try {
            // Note lock state is cleared even when the socket is already down, so stale locks
            // never outlive a logout or teardown.
            NoteStateModel.getInstance().onClearData();
            if (isSocketConnected()) {
                printLog("socketDisconnected 1");
                // Disconnects first, then detaches every handler added in connectSocket, so the
                // next connectSocket starts with a single set of handlers.
                mSocket.disconnect();
                mSocket.off(Socket.EVENT_CONNECT, onConnect);
                mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.off(NOTE_STATE, onNoteState);
                mSocket.off(ERROR, onNoteError);
                mSocket.off(PROCESSED_NOTE, onNoteProcess);
                mSocket.off(SIGNED_NOTE, onNoteSigned);
                mSocket.off(CLINICAL_SECTION_NOTE, onClinicalNoteListener);
                mSocket.off(DELETED_NOTE, onNoteDeleted);
                mSocket.off(BROADCAST_NOTE, onNoteBroadcast);
                // Clears the stored callbacks through removeListeners, which only does so when no
                // encounter is recorded or the socket no longer reports connected.
                removeListeners();
                mIsConnecting = false;
            }
            printLog("socketDisconnected 2");
        } catch (Exception ex) {
            printLogException(ex);
        }
    }

    public void openNote(String encounterId) {
        printLog("openNote 1");
        // Forgets the previous encounter if a different one is being opened, which lets the check
        // below emit for it.
        setEncId(encounterId);
        if (isSocketConnected()) {
            // Emits only while no encounter is recorded. For example, with mEncounterId "A", a
            // repeated openNote("A") sends nothing, while openNote("B") clears it, emits, and
            // records "B".
            if (!TextUtils.isTextValid(mEncounterId)) {
                printLog("openNote 2");
                try {
                    mEncounterId = encounterId;
                    JSONObject jsonData = new JSONObject();
                    jsonData.put(ENCOUNTER_ID, encounterId);

                    // The auth block carries the user's token and id plus a name object with first
                    // name, last name and title taken from the current user.
                    JSONObject jsonAuth = new JSONObject();
                    jsonAuth.put("token", AppData.getUserToken());
                    jsonAuth.put("id", AppData.getUserId());

                    JSONObject jsonName = new JSONObject();
                    jsonName.put("fname", AppData.getInstance().getAppCurrentUser().firstName);
                    jsonName.put("lname", AppData.getInstance().getAppCurrentUser().lastName);
                    jsonName.put("title", AppData.getInstance().getAppCurrentUser().title);

                    jsonAuth.put("name", jsonName);
                    jsonData.put(AUTH, jsonAuth);

                    mSocket.emit(NOTE_OPEN, jsonData);
                    printLog(TAG + "openNote 3 :: " + jsonData);
                } catch (Exception ex) {
                    printLogException(ex);
                }
            }
        } else {
            // Offline: only a reconnect is started, and the open request is not retried
            // afterwards, so the caller must call openNote again once connected.
            connectSocket(mConnectListener);
        }
        printLog("openNote 4");
    }

    /**
     * Keeps mEncounterId only when it equals the requested id; any other value, including a
     * different encounter, resets it to empty.
     */
    private void setEncId(String encounterId) {
        if (!TextUtils.areTwoStringEqual(encounterId, mEncounterId)) {
            mEncounterId = "";
        }
    }

    /**
     * All three must hold: the socket exists, reports connected, and is still active.
     */
    public boolean isSocketConnected() {
        return mSocket != null && mSocket.connected() && mSocket.isActive();
    }

    /**
     * Resets the announced encounter and the connecting flag so a later openNote re-sends
     * open_note, then notifies the main activity and the disconnect callback.
     */
    private final Emitter.Listener onDisconnect = args -> {
        printLog(TAG + "onDisconnect" + Arrays.toString(args));
        mEncounterId = "";
        mIsConnecting = false;
        LocalBroadcastUtil.sendBroadcast(MainActivity.sMainInstance, INVOKE_DISCONNECTED);
        if (onDisconnectListener != null) {
            onDisconnectListener.performDone();
        }
    };

    private void printLog(String strLog) {
    }

    /**
     * Same reset as a disconnect, so connectSocket can try again; the error arguments are not
     * passed on.
     */
    private final Emitter.Listener onConnectError = args -> {
        mEncounterId = "";
        mIsConnecting = false;
        printLog(TAG + "onConnectError" + Arrays.toString(args));
        LocalBroadcastUtil.sendBroadcast(MainActivity.sMainInstance, INVOKE_CONNECTED_ERROR);
        if (mOnConnectErrorListener != null) {
            mOnConnectErrorListener.performDone();
        }

    };

    /**
     * Any server error drops the announced encounter, so the next openNote sends open_note again.
     */
    private final Emitter.Listener onNoteError = args -> {
        printLog(TAG + "onNoteError  ::" + Arrays.toString(args));
        mEncounterId = "";
        try {
            // The first argument is parsed into a NoteError for the callback. Any failure here,
            // such as an empty argument list or a non-object payload, is swallowed without
            // logging.
            JSONObject jsonObject = ((JSONObject) args[0]);
            if (jsonObject != null) {
                if (mOnNoteErrorListener != null) {
                    mOnNoteErrorListener.setSelectedData(GsonUtil.getGson().fromJson(jsonObject.toString(), NoteError.class));
                }
            }
        } catch (Exception ignored) {
        }
    };

    /**
     * Replaces the shared NoteStateModel contents with the server's snapshot before notifying, so
     * the lock queries below see the new state when the callback runs.
     */
    private final Emitter.Listener onNoteState = args -> {
        try {
            printLog(TAG + "onNoteState ::" + Arrays.toString(args));
            JSONObject jsonObject = ((JSONObject) args[0]);
            if (jsonObject != null) {
                NoteStateModel noteStateModel = GsonUtil.getGson().fromJson(jsonObject.toString(), NoteStateModel.class);
                NoteStateModel.getInstance().setList(noteStateModel);
                if (mNoteStateListener != null) {
                    mNoteStateListener.performDone();
                }
            }
        } catch (Exception ex) {
            printLogException(ex);
        }
    };

    private final Emitter.Listener onNoteBroadcast = args -> {
        printLog(TAG + "onNoteBroadcast  ::" + Arrays.toString(args));
        try {
            JSONObject jsonObject = ((JSONObject) args[0]);
            if (jsonObject != null && jsonObject.has(ENCOUNTER_ID)) {
                if (mNoteBroadCastListener != null) {
                    // Passes the raw encounter_id value as an Object, which may be a string or a
                    // number depending on the payload. Events without an encounter_id are ignored.
                    mNoteBroadCastListener.setSelectedData(jsonObject.get(ENCOUNTER_ID));
                }
            }
        } catch (Exception ex) {
            printLogException(ex);
        }
    };

    /**
     * Passes the deleted encounter's id to the delete callback; payloads without encounter_id are
     * dropped.
     */
    private final Emitter.Listener onNoteDeleted = args -> {
        printLog(TAG + "onNoteError  ::" + Arrays.toString(args));
        try {
            JSONObject jsonObject = ((JSONObject) args[0]);
            if (jsonObject != null && jsonObject.has(ENCOUNTER_ID)) {
                if (mNoteDelListener != null) {
                    mNoteDelListener.setSelectedData(jsonObject.get(ENCOUNTER_ID));
                }
            }
        } catch (Exception ex) {
            printLogException(ex);
        }
    };

    /**
     * Passes the signed encounter's id to the sign callback; payloads without encounter_id are
     * dropped.
     */
    private final Emitter.Listener onNoteSigned = args -> {
        printLog(TAG + "onNoteSigned  ::" + Arrays.toString(args));
        try {
            JSONObject jsonObject = ((JSONObject) args[0]);
            if (jsonObject != null && jsonObject.has(ENCOUNTER_ID)) {
                if (mNoteSignListener != null) {
                    mNoteSignListener.setSelectedData(jsonObject.get(ENCOUNTER_ID));
                }
            }
        } catch (Exception ex) {
            printLogException(ex);
        }
    };

    /**
     * Receives the same two payload shapes that performUpdateComp sends: an ids string for most
     * sections, or an objects array for health_conditions.
     */
    private final Emitter.Listener onClinicalNoteListener = args -> {
        printLog(TAG + "onClinicalNoteListener  ::" + Arrays.toString(args));
        try {
            JSONObject jsonObject = ((JSONObject) args[0]);
            if (jsonObject != null) {
                if (jsonObject.has(ENCOUNTER_ID)) {
                    // The incoming encounter id becomes the recorded one, even if this client
                    // never opened it.
                    mEncounterId = jsonObject.getString(ENCOUNTER_ID);
                }
                if (jsonObject.has(IDS)) {
                    if (mUpdateClinicalDataListener != null) {
                        // A payload with ids or objects but no section throws inside getString,
                        // which is caught and logged, so the callback is not called.
                        mUpdateClinicalDataListener.setSelectedData(jsonObject.getString(IDS), jsonObject.getString(SECTION));
                    }
                } else if (jsonObject.has(OBJECTS)) {
                    if (mUpdateClinicalDataListener != null) {
                        mUpdateClinicalDataListener.setSelectedData(jsonObject.getJSONArray(OBJECTS), jsonObject.getString(SECTION));
                    }
                }
            }
        } catch (Exception ex) {
            printLogException(ex);
        }
    };

    private final Emitter.Listener onNoteProcess = args -> {
        printLog(TAG + "onNoteProcess  ::" + Arrays.toString(args));
        try {
            JSONObject jsonObject = ((JSONObject) args[0]);
            if (jsonObject != null) {
                if (jsonObject.has(ENCOUNTER_ID)) {
                    // Updated before the comparison below, so a payload without encounter_id is
                    // compared using the previously recorded id.
                    mEncounterId = jsonObject.getString(ENCOUNTER_ID);
                }
                // Accepted only for the encounter currently shown, compared ignoring case. For
                // example, with EncounterUtil.encounterId "E1", a payload for "e1" is applied and
                // one for "E2" is skipped, though "E2" stays recorded.
                if (jsonObject.has("data") && TextUtils.areTwoStrEqIgnore(mEncounterId, EncounterUtil.encounterId)) {
                    ParseDataListModel.Data data = GsonUtil.getGson().fromJson(jsonObject.get("data").toString(), ParseDataListModel.Data.class);
                    dataModelParse = new ParseDataListModel();
                    // The data is wrapped as a response with code "0" and kept in dataModelParse,
                    // where isNoteDataChange reads it later.
                    dataModelParse.response.code = "0";
                    dataModelParse.response.data = data;
                    if (mNoteProcessListener != null) {
                        mNoteProcessListener.setSelectedData(dataModelParse);
                    }
                }
            }
        } catch (Exception ex) {
            printLogException(ex);
        }
    };

    private void printLogException(Exception ex) {
        Logger.logException(ex);
    }

    /**
     * Locks a component when forComponent is true and a section otherwise. For a section,
     * forTyping sends typing_section with the current text instead of lock_section.
     */
    public void lockSec(String encounter, String value, String text, boolean forTyping, boolean forComponent) {
        printLog("lockSec 1");
        if (isSocketConnected()) {
            printLog("lockSec 2");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENCOUNTER_ID, encounter);
                // The local lock record is set before emitting, and only when connected; offline
                // calls leave both records untouched.
                if (!forComponent) {
                    mSectionLock = value;
                    jsonObject.put(SECTION, value);
                    jsonObject.put(TEXT, text);
                    if (forTyping) {
                        mSocket.emit(TYPING_SEC, jsonObject);
                        // The typed text is also written into the local NoteStateModel section, so
                        // unlockSecOnAppBackG can send it back when releasing.
                        setSectionText(value, text);
                    } else {
                        mSocket.emit(LOCK_SEC, jsonObject);
                    }
                } else {
                    mComponentLock = value;
                    jsonObject.put(COMPONENT, value);
                    mSocket.emit(LOCK_COM, jsonObject);
                }
                printLog(TAG + "lockSec :: " + jsonObject);
            } catch (Exception ex) {
                printLogException(ex);
            }
        } else {
            // Offline: starts a reconnect only, and the lock request is lost.
            connectSocket(mConnectListener);
        }
        printLog("lockSec 4");
    }

    /**
     * Updates only the first section whose id matches the slug, compared ignoring case; if no
     * section matches, nothing changes.
     */
    private void setSectionText(String slug, String text) {
        if (NoteStateModel.getInstance().isValidSections()) {
            for (NoteState section : NoteStateModel.getInstance().getSections()) {
                if (TextUtils.areTwoStrEqIgnore(section.getId(), slug)) {
                    section.setText(text);
                    break;
                }
            }
        }
    }

    /**
     * Mirrors lockSec: clears the matching local lock record and sends unlock_section with the
     * final text, or unlock_component.
     */
    public void unLockSec(String encounter, String value, String text, boolean forComponent) {
        printLog("unLockSec 1");
        if (isSocketConnected()) {
            printLog("unLockSec 2");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENCOUNTER_ID, encounter);
                if (!forComponent) {
                    mSectionLock = "";
                    jsonObject.put(SECTION, value);
                    jsonObject.put(TEXT, text);
                    mSocket.emit(UNLOCK_SEC, jsonObject);
                } else {
                    mComponentLock = "";
                    jsonObject.put(COMPONENT, value);
                    mSocket.emit(UNLOCK_COM, jsonObject);
                }
                printLog(TAG + "unLockSec :: " + jsonObject);
            } catch (Exception ex) {
                printLogException(ex);
            }
        } else {
            connectSocket(mConnectListener);
        }
        printLog("unLockSec 4");
    }

    /**
     * Sends lock_misc_item or unlock_misc_item for a slug, depending on forLock. No local record
     * is kept; isMiscLocked reads the server's state instead.
     */
    public void lockUnlockMisc(String encounter, String slug, boolean forLock) {
        printLog("lockUnlockMisc 1");
        if (isSocketConnected()) {
            printLog("lockUnlockMisc 2");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENCOUNTER_ID, encounter);
                jsonObject.put("slug", slug);
                mSocket.emit(forLock ? LOCK_MISC_ITEM : UNLOCK_MISC_ITEM, jsonObject);
                printLog(TAG + "lockUnlockMisc :: " + jsonObject);
            } catch (Exception ex) {
                printLogException(ex);
            }
        } else {
            connectSocket(mConnectListener);
        }
        printLog("lockUnlockMisc 4");
    }

    /**
     * Sends a broadcast_note message whose key field carries the action name, plus optional data
     * when it is not null.
     */
    public void performBroadcast(String encounter, String action, JSONObject data) {
        printLog("performBroadcast 1");
        if (isSocketConnected()) {
            printLog("performBroadcast 2");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENCOUNTER_ID, encounter);
                jsonObject.put(KEY, action);
                if (data != null) {
                    jsonObject.put("data", data);
                }
                mSocket.emit("broadcast_note", jsonObject);
                printLog(TAG + "performBroadcast :: " + jsonObject);
            } catch (Exception ex) {
                printLogException(ex);
            }
        } else {
            connectSocket(mConnectListener);
        }
        printLog("performBroadcast 4");
    }

    public void performUpdateComp(String encounter, JSONObject obj, String section) {
        printLog("performUpdateComp 1");
        if (isSocketConnected()) {
            printLog("performUpdateComp 2");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENCOUNTER_ID, encounter);
                jsonObject.put(SECTION, section);
                // Only health_conditions sends its component data as an array under objects; every
                // other section sends it as a string under ids. Missing data becomes an empty
                // array or an empty string.
                if (section.equalsIgnoreCase("health_conditions")) {
                    if (obj.has(EncounterUtil.COMPONENT_DATA)) {
                        jsonObject.put(OBJECTS, obj.getJSONArray(EncounterUtil.COMPONENT_DATA));
                    } else {
                        jsonObject.put(OBJECTS, new JSONArray());
                    }
                } else {
                    if (obj.has(EncounterUtil.COMPONENT_DATA)) {
                        // If the component data is not readable as the expected type, or obj or
                        // section is null, the exception is logged and nothing is emitted.
                        jsonObject.put(IDS, obj.getString(EncounterUtil.COMPONENT_DATA));
                    } else {
                        jsonObject.put(IDS, "");
                    }
                }
                mSocket.emit(CLINICAL_SECTION_NOTE, jsonObject);
                printLog(TAG + "performUpdateComp 3:: " + jsonObject);
            } catch (Exception ex) {
                printLogException(ex);
            }
        } else {
            connectSocket(mConnectListener);
        }
        printLog("performUpdateComp 4");
    }

    public void performProcessNote(String encounter) {
        printLog("performProcessNote 1");
        if (isSocketConnected()) {
            printLog("performProcessNote 2");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENCOUNTER_ID, encounter);
                // Sends the shared ParseDataListModel singleton's current data, not
                // dataModelParse, converted to JSON.
                jsonObject.put("data", GsonUtil.getJSONObj(ParseDataListModel.getInstance().response.data));
                mSocket.emit(PROCESSED_NOTE, jsonObject);
                printLog(TAG + "performProcessNote 3:: " + jsonObject);
            } catch (Exception ex) {
                printLogException(ex);
            }
        } else {
            connectSocket(mConnectListener);
        }
        printLog("performProcessNote 4");
    }

    /**
     * Sends signed_note when the note was signed, otherwise close_note. Unlike the other senders,
     * it does not reconnect when offline.
     */
    public void closeNote(String encounter, boolean isSigned) {
        printLog("closeNote 1");
        if (isSocketConnected()) {
            // Forgets the announced encounter only when connected; offline, mEncounterId keeps its
            // value.
            mEncounterId = "";
            printLog("closeNote 2");
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(ENCOUNTER_ID, encounter);
                if (isSigned) {
                    mSocket.emit(SIGNED_NOTE, jsonObject);
                } else {
                    mSocket.emit(NOTE_CLOSED, jsonObject);
                }
                printLog(TAG + "closeNote 3");
            } catch (Exception ex) {
                printLogException(ex);
            }
        }
        printLog("closeNote 4");
    }

    /**
     * The listener is told to proceed directly unless the latest remote data lists this component
     * as changed. In that case it runs only from the confirmation dialog's callback, after the
     * remote data is applied.
     */
    public void isNoteDataChange(String component, FragmentActivity activity, OnDoneListener listener) {
        // Stays true when the component is not among the remote differences.
        boolean isOpen = true;
        // With no parsed remote data, or no valid difference list, there is nothing to compare, so
        // the listener runs at once.
        if (dataModelParse != null && dataModelParse.isValidDifference() && dataModelParse.response.data != null) {
            if (ListUtil.isValidList(dataModelParse.response.data.difference)) {
                for (String change : dataModelParse.response.data.difference) {
                    // Matching ignores case. For example, differences ["vitals","allergies"] with
                    // component "Allergies" sets isOpen to false and leads to the dialog.
                    if (change.equalsIgnoreCase(component)) {
                        isOpen = false;
                        break;
                    }
                }
            }
        } else {
            if (listener != null) {
                listener.performDone();
            }
            return;
        }
        // the component has remote changes: confirm before applying them
        if (!isOpen) {
            DialogUtil.showConformationDialog(activity, DialogUtil.CONFIRM, "Data Change in component:" + component, false, index -> {
                // On confirmation, the remote data replaces the shared ParseDataListModel contents
                // before the listener runs.
                ParseDataListModel.getInstance().setList(dataModelParse);
                if (listener != null) {
                    listener.performDone();
                }
            });
        } else {
            if (listener != null) {
                listener.performDone();
            }
        }
    }

    /**
     * Sections are checked through NoteStateModel. Components are locked only if an entry's id
     * equals the slug exactly, case-sensitive, and its locked flag is set.
     */
    public boolean isCompLocked(String slug, boolean forComp) {
        if (!forComp) {
            return NoteStateModel.getInstance().isSecLog(slug);
        } else {
            if (NoteStateModel.getInstance().isValidComponent()) {
                for (NoteState noteState : NoteStateModel.getInstance().getClinicalComponents()) {
                    if (TextUtils.areTwoStringEqual(slug, noteState.getId()) && noteState.getLocked()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Releases whatever this client still holds, for use when the app moves to the background. It
     * sends each matching section's or component's stored text, tells the clinical data callback
     * with null data and an empty section, then clears both lock records.
     */
    public void unlockSecOnAppBackG() {
        try {
            if (NoteStateModel.getInstance().isValidSections()) {
                for (NoteState sectionData : NoteStateModel.getInstance().getSections()) {
                    if (TextUtils.areTwoStrEqIgnore(sectionData.getId(), mSectionLock)) {
                        // Each matching entry is unlocked, since the loop does not stop at the
                        // first match. Offline, unLockSec only starts a reconnect, but the records
                        // below are still cleared.
                        unLockSec(EncounterUtil.encounterId, sectionData.getId(), sectionData.getText(), false);
                    }
                }
            }
            if (NoteStateModel.getInstance().isValidComponent()) {
                for (NoteState sectionData : NoteStateModel.getInstance().getClinicalComponents()) {
                    if (TextUtils.areTwoStrEqIgnore(sectionData.getId(), mComponentLock)) {
                        unLockSec(EncounterUtil.encounterId, sectionData.getId(), sectionData.getText(), true);
                    }
                }
            }
            if (mUpdateClinicalDataListener != null) {
                mUpdateClinicalDataListener.setSelectedData(null, "");
            }
            mSectionLock = "";
            mComponentLock = "";
        } catch (Exception ex) {
        }
    }

    /**
     * Looks up the lock state for a misc action in the server snapshot held by NoteStateModel.
     */
    public boolean isMiscLocked(String action) {
        return NoteStateModel.getInstance().isMiscLocked(action);
    }

    public void removeListeners() {
        // Callbacks are cleared only when no encounter is recorded or the socket is down. While an
        // encounter is open on a live connection, this call leaves them in place.
        if (!TextUtils.isTextValid(mEncounterId) || !isSocketConnected()) {
            setConnectedListener(null);
            setConnectErrorListener(null);
            setNoteErrorListener(null);
            setNoteSignListener(null);
            setNoteProcessListener(null);
            setNoteStateListener(null);
            setNoteDelListener(null);
            setDisconnectListener(null);
            setNoteUpdateDataListener(null);
            setNoteBroadCastListener(null);
        }
    }

    public void resetDisconnected() {
        mIsConnectPending = false;
    }
}
