/*
 * Acts as the process-wide speech session: a lazily created singleton that configures and drives
 * an AndroidSdkCore and receives that core's event callbacks. Public calls such as open, recording
 * and view requests go either to the core or, in support mode (a WebView was passed to
 * registerVuiController), to the active VuiController's implementation. Most core events are
 * posted through a main-looper Handler to the UiController, to registered session listeners, and
 * to ExternalWcisController once for each listener that is a SessionInternalEventListener.
 * setApplicationContext should come before open, since service binding, Bluetooth, audio muting
 * and call detection all need the context. The class also keeps a single session cookie, shared
 * between the core, the WebView and the UI.
 */
package com.ixnotec.speechanywhere.internal;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ixnotec.speechanywhere.ContentType;
import com.ixnotec.speechanywhere.SASService;
import com.ixnotec.speechanywhere.SessionEventListener;
import com.ixnotec.speechanywhere.internal.core.AndroidSdkCore;
import com.ixnotec.speechanywhere.internal.core.AndroidSpeechBarMenuItem;
import com.ixnotec.speechanywhere.internal.core.ErrorReason;
import com.ixnotec.speechanywhere.internal.core.GlobalGuiControlEventListener;
import com.ixnotec.speechanywhere.internal.core.ICoreEventsListener;
import com.ixnotec.speechanywhere.internal.core.RecordEventType;
import com.ixnotec.speechanywhere.internal.core.WcisEventListener;
import com.ixnotec.speechanywhere.internal.ui.ClientBridge;
import com.ixnotec.speechanywhere.internal.ui.UiController;
import com.ixnotec.speechanywhere.internal.ui.UiView;
import com.ixnotec.speechanywhere.internal.utils.AudioManagerUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SessionImplementation extends SessionInternal implements ICoreEventsListener, GlobalGuiControlEventListener,
		WcisEventListener, BluetoothHandler.BluetoothStateListener {
	public static final String ANDROID_SDK_VERSION = "4.2.4251.102";
	public static final String ANDROID_SDK_NAME = "android";
	public static final int TIMEOUT_INFINITE = -1;
	/**
	 * Created on first call to getSessionImplementationInstance and then returned to every later
	 * caller.
	 */
	private static SessionImplementation sessionImplementationInstance = null;

	/**
	 * Built at field initialisation, so it already exists when the constructor configures it and
	 * registers this object as its listener.
	 */
	private AndroidSdkCore _core = new AndroidSdkCore();
	/**
	 * Session listeners are notified in the order they were added, by index, mostly inside
	 * runnables posted to the main thread.
	 */
	private ArrayList<SessionEventListener> _listeners;
	/**
	 * Set by hideHelp and only passed to the core inside open, so hideHelp has no effect on a
	 * session that is already open.
	 */
	private boolean _helpHidden = false;
	/**
	 * Bound to the main looper, so runnables posted here run on the UI thread whichever thread the
	 * core calls back on.
	 */
	private Handler _handler;

	private ArrayList<IRecordingEventListener> _recordingListeners;

	/**
	 * Keyed by controller id, so registering an id a second time reuses its implementation and
	 * only attaches the new controller to it.
	 */
	HashMap<Integer, VuiControllerImplementation> _vuiControllers;

	private ExternalWcisController _externalWcisController;

	/**
	 * Becomes null after disableUi; every UI update checks for null and is skipped in that case.
	 */
	private UiController _uiController;
	private BluetoothHandler _bluetoothHandler;

	/**
	 * Stays null until setApplicationContext is called; binding, Bluetooth, call detection and
	 * audio muting are skipped or unavailable without it.
	 */
	private Context _applicationContext = null;

	private static final String SPEECH_BAR_MENU_CAPABILITIES = "Action=\"showview\"";

	private static final String MODULE = "SessionImplementation";

	/**
	 * Keeps cookies in one list and ignores the URI argument; this class's writers clear the list
	 * before adding, so index 0 is the current session cookie read by getSessionCookie.
	 */
	CookieStore cookieStore = new CookieStore() {
		List<HttpCookie> cookieList = new ArrayList<HttpCookie>();
		@Override
		public void add(URI uri, HttpCookie cookie) {
			cookieList.add(cookie);
		}

		@Override
		public List<HttpCookie> get(URI uri) {
			return null;
		}

		@Override
		public List<HttpCookie> getCookies() {
			return cookieList;
		}

		@Override
		public List<URI> getURIs() {
			return null;
		}

		@Override
		public boolean remove(URI uri, HttpCookie cookie) {
			cookieList.remove(cookie);
			return false;
		}

		@Override
		public boolean removeAll() {
			cookieList.clear();
			return true;
		}
	};

	// Accessor to the core
	public AndroidSdkCore getAndroidCore() {
		return _core;
	}

	/**
	 * The controller most recently passed to registerVuiController; support-mode recording, view
	 * and correction calls are routed to its implementation.
	 */
	private VuiController _activeVuiController;

	public VuiController getActiveVuiController() {
		return _activeVuiController;
	}

	/**
	 * Set by onSettingsAvailable and reset by close, so it reports whether the core delivered
	 * settings during the current session.
	 */
	private boolean isCoreSettingAvailable = false;

	@Override
	public void setLanguage(String language) {
		Locale locale = new Locale(language);
		_core.SetGuiLanguage(locale.toString().replace('_','-'));
	}

	/**
	 * Does nothing until initBluetooth has created the handler, and again after close has released
	 * it.
	 */
	public void startBluetooth() {
		if (_bluetoothHandler != null) {
			_bluetoothHandler.startBluetooth();
		}
	}

	public void stopBluetooth() {
		if (_bluetoothHandler != null) {
			_bluetoothHandler.stopBluetooth();
		}
	}

	public void pingBluetooth() {
		if (_bluetoothHandler != null) {
			_bluetoothHandler.pingBluetooth();
		}
	}

	/**
	 * Called from open and attachApplicationContextEvents; the null check keeps a single handler
	 * per session, and this object becomes its listener so state changes reach
	 * onBluetoothStateChanged.
	 */
	private void initBluetooth() {
		if ((_bluetoothHandler == null) && (_applicationContext != null)) {
			_bluetoothHandler = new BluetoothHandler(_applicationContext);
			_bluetoothHandler.setListener(this);
		}
	}

	public static SessionImplementation getSessionImplementationInstance() {
		if (sessionImplementationInstance == null) {
			sessionImplementationInstance = new SessionImplementation();
		}
		return sessionImplementationInstance;
	}

	/**
	 * Registers with Logger, sends the fixed platform description and defaults to the core, and
	 * subscribes to the core, its WCIS control and its global GUI control.
	 */
	private SessionImplementation() {
		Logger.SetSessionImplementationInstance(this);

		_handler = new Handler(Looper.getMainLooper());

		// Raw offset is in milliseconds and excludes daylight saving; e.g. UTC+1 gives 3600000 /
		// 1000 / 60 = "60".
		String abbreviationGMTOffsetMinutes = String.valueOf(Calendar.getInstance().getTimeZone().getRawOffset() / 1000/ 60);

		_core.SetStaticProperties(ANDROID_SDK_NAME, ANDROID_SDK_VERSION, "Android " + Build.VERSION.RELEASE + ", manufacturer:" + Build.MANUFACTURER + ", device:" + Build.DEVICE
				+ ", model:" + Build.MODEL + ", product:" + Build.PRODUCT, abbreviationGMTOffsetMinutes, true, ClientBridge.getHostedBridgeCapabilities(), SPEECH_BAR_MENU_CAPABILITIES);
		_core.SetIdleTimeout(20);
		_core.SetForwardErrors(false);
		// Same tag conversion as setLanguage, e.g. a default locale of en_US is sent as en-US.
		_core.SetGuiLanguage(Locale.getDefault().toString().replace('_','-'));
		_core.addListener(this);
		_core.getWcisControl().addListener(this);
		_core.getGlobalGuiControl().addListener(this);
		_core.SetCorrectionModeCapable(true);
		_listeners = new ArrayList<SessionEventListener>();

		_recordingListeners = new ArrayList<IRecordingEventListener>();

		_vuiControllers = new HashMap<Integer, VuiControllerImplementation>();

		_externalWcisController = new ExternalWcisController();

		_uiController = new UiController();
	}

	@Override
	public void open(String userId, String organizationToken, String partnerGuid, String applicationName) {
		// The organization token is masked so it never reaches the log.
		Logger.i("Android", "open(userId=" + userId + ", organizationToken=***, partnerGuid=" + partnerGuid + ", applicationName=" + applicationName + ")");
		if (userId == null) {
			userId = "";
		}

		if (organizationToken == null) {
			organizationToken = "";
		}

		if (partnerGuid == null) {
			partnerGuid = "";
		}

		if (applicationName == null) {
			applicationName = "";
		}

		// Must be applied before Open so the core starts with help hidden.
		if (_helpHidden) {
			_core.SetHelpHidden(true);
		}
		_core.Open(userId, organizationToken, partnerGuid, applicationName);
		if ((!(organizationToken).equals("") && !(partnerGuid).equals(""))) {
			doBindService();
		}
		initBluetooth();
		for(VuiControllerImplementation vuiController:_vuiControllers.values()){
			vuiController.sessionOpened();
		}

	}

	@Override
	public void close() {
		_core.Close();
		if (_bluetoothHandler != null) {
			_bluetoothHandler.unregister();
			_bluetoothHandler = null;
		}
		if(cookieStore != null){
			cookieStore.removeAll();
		}
		isCoreSettingAvailable = false;
		doUnbindService();
	}

	@Override
	public String enableNHID(String server) {
		Logger.i("Android", "enableNHID(url=" + server + ")");
		return _core.getNhidControl().enableNHID(server);
	}

	@Override
	public boolean isNHIDEnabled() {
		return _core.IsNHIDEnabled();
	}

	@Override
	public void startRecording() {
		startRecording(RecordEventType.StartRecordingViaApi);
	}

	/**
	 * Refused while a phone call is active; in support mode the start goes to the active
	 * controller (nothing happens if there is none), otherwise to the core with the given reason.
	 */
	public void startRecording(RecordEventType testRecordingtype) {
		if (!AudioManagerUtils.isTelephoneCallActive(_applicationContext)) {
			if (_core.IsSupportMode()) {
				if (_activeVuiController != null) {
					_activeVuiController.implementation.startRecording();
				}
			} else {
				_core.StartRecording(testRecordingtype);
			}
		} else {
			Logger.i("Android", "Start recording not allowed during active call.");
		}

	}
	/**
	 * Same routing as startRecording, with the length and idle limits passed through unchanged to
	 * whichever side handles the recording.
	 */
	public void startRecordingOneUtterance(RecordEventType reason,int soundLengthLimitMs,int recordingIdleTimeoutMs) {
		Logger.i("SAS", "startRecordingOneUtterance(reason=)" + reason+ ",soundLengthLimitMs="+soundLengthLimitMs+",recordingIdleTimeoutMs="+recordingIdleTimeoutMs+")");
		if (!AudioManagerUtils.isTelephoneCallActive(_applicationContext)) {
			if (_core.IsSupportMode()) {
				if (_activeVuiController != null) {
					_activeVuiController.implementation.startRecordingOneUtterance(soundLengthLimitMs, recordingIdleTimeoutMs);
				}
			} else {
				_core.StartRecordingOneUtterance(reason,soundLengthLimitMs,recordingIdleTimeoutMs);
			}
		} else {
			Logger.i("Android", "Start recording not allowed during active call.");
		}
	}


	@Override
	public void stopRecording() {
		stopRecording(RecordEventType.StopRecordingViaApi);
	}

	/**
	 * Unlike start, stopping always goes to the core, whatever the mode.
	 */
	public void stopRecording(RecordEventType testRecordingType) {
		_core.StopRecording(testRecordingType);
	}

	public boolean isRecording() {
		return _core.IsRecording();
	}

	public boolean isSupportMode() {
		if (_core != null) {
			return _core.IsSupportMode();
		} else {
			return false;
		}
	}

	/**
	 * In support mode the action is handed to the active controller and 0 is returned; otherwise
	 * the core's own result is returned.
	 */
	public int bridgeAction(String action, boolean useSpeaker) {
		if (_core.IsSupportMode()) {
			_activeVuiController.implementation.bridgeAction(action, useSpeaker);
			return 0;
		} else {
			return _core.BridgeAction(action, useSpeaker);
		}
	}

	@Override
	public void setServerURL(String url) {
		_core.SetServerUrl(url);
	}

	@Override
	public String getServerURL() {
		return _core.GetServerUrl();
	}

	@Override
	public void setOnlineHelpURL(String url) {
		_core.SetHomeUrl(url);
	}

	@Override
	public String getOnlineHelpURL() {
		return _core.GetHomeUrl();
	}

	@Override
	public void addSessionEventListener(SessionEventListener callbacks) {
		_listeners.add(callbacks);
	}

	@Override
	public void removeSessionEventListener(SessionEventListener callbacks) {
		_listeners.remove(callbacks);
	}

	/**
	 * Adds a listener to recording events
	 * @param listener the listener that will process recording events
	 */
	public void addRecordingEventListener(IRecordingEventListener listener) {
		_recordingListeners.add(listener);
	}

	/**
	 * Removes a listener of  recording events
	 * @param listener the listener whose subscription to events is to be removed
	 */
	public void removeRecordingEventListener(IRecordingEventListener listener) {
		_recordingListeners.remove(listener);
	}

	/**
	 * After this, isUiEnabled is false and every posted UI update is skipped; listeners still
	 * receive their events.
	 */
	public void disableUi() {
		_uiController = null;
	}

	public boolean isUiEnabled() {
		return _uiController != null;
	}

	public void hideHelp() {
		_helpHidden = true;
	}

	@Override
	public void setClientSideUndoEnabled(boolean enabled) {
		_core.SetClientSideUndoEnabled(enabled);
	}

	public boolean isClientSideUndoEnabled() {
		return _core.IsClientSideUndoEnabled();
	}

	public boolean isCorrectionModeEnabled() {
		return _core.IsCorrectionModeEnabled();
	}

	public void setCorrectionModeEnabled(boolean value) {
		_core.SetCorrectionModeEnabled(value);
	}

	/**
	 * The integration type is changed only when the flag is true; passing false leaves any earlier
	 * type in place.
	 */
	public void setIsUnity(boolean isUnity) {
		_core.SetIsUnity(isUnity);
		if (isUnity) {
			_core.SetIntegrationType("Unity");
		}
	}

	public void showCorrection(String partialCorrection) {
		if (_activeVuiController != null) {
			_activeVuiController.implementation.showCorrections(partialCorrection);
		}
	}

	public void closeCorrection() {
		if (_activeVuiController != null) {
			_activeVuiController.implementation.hideCorrections();
		}

	}

	/**
	 * In support mode with an active controller the view opens in that controller; otherwise,
	 * including support mode with no controller, the WCIS control shows it.
	 */
	@Override
	public void showView(String s) {
		if (_core.IsSupportMode()) {
			if (_activeVuiController != null) {
				_activeVuiController.implementation.showView(s);
				return;
			}
		}
		_core.getWcisControl().ShowView(s);
	}

	/**
	 * Chooses hide or show from the UiController's current WCIS state, so with the UI disabled it
	 * does nothing.
	 */
	public void toggleView(String s) {
		if (_uiController != null) {
			if (_uiController.isWcisOn()) {
				hideView();
			} else {
				showView(s);
			}
		}
	}
	public boolean isWcisViewVisible() {
		if (_uiController != null) {
			return _uiController.isWcisOn();
		}
		return false;
	}

	@Override
	public void hideView() {
		if (_core.IsSupportMode()) {
			_activeVuiController.implementation.hideView();
		} else {
			_core.getWcisControl().HideView(true);
		}
	}

	/**
	 * Package-level logging helpers that pass the four fields straight to the core's reporting of
	 * the same level.
	 */
	void Error(String category, String message, String source, String detail) {
		_core.Error(category, message, source, detail);
	}

	void Warning(String category, String message, String source, String detail) {
		_core.Warning(category, message, source, detail);
	}

	void Info(String category, String message, String source, String detail) {
		_core.Info(category, message, source, detail);
	}

	void Trace(String category, String message, String source, String detail) {
		_core.Trace(category, message, source, detail);

	}

	@Override
	public void setApplicationContext(Context applicationContext) {
		this.setApplicationContext(applicationContext != null ? applicationContext.getApplicationContext() : null, false);
	}

	/**
	 * When attachContextEvents is true, attachApplicationContextEvents also runs: screen kept on,
	 * pending service bind done and Bluetooth set up.
	 */
	public void setApplicationContext(Context applicationContext, boolean attachContextEvents) {
		_applicationContext = applicationContext;

		if (attachContextEvents) {
			attachApplicationContextEvents();
		}
	}

	public Context getApplicationContext() {
		return _applicationContext;
	}

	private void attachApplicationContextEvents() {
		// Keep the screen on
		if (_activeVuiController != null && _activeVuiController.getContext() instanceof Activity) {
			((Activity) _activeVuiController.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// bind to the sas service if requested
		if (_shouldBindToService) {
			doBindService();
		}

		initBluetooth();
	}



	/**
	 * Whether or not the sas service binding command was called, indicating that the activity wants to be bound to the sas service
	 */
	private boolean _shouldBindToService = false;

	/**
	 * Records the request first so it can be replayed later; BIND_AUTO_CREATE starts the service
	 * if it is not already running.
	 */
	void doBindService() {
		_shouldBindToService = true;

		// only try to bind to the service if we have an app context
		if (_applicationContext != null) {
			_applicationContext.bindService(new Intent(_applicationContext, SASService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Clears the pending-bind flag even if unbinding fails; unbinding when not bound throws
	 * IllegalArgumentException, which is only traced.
	 */
	void doUnbindService() {
		_shouldBindToService = false;

		try {
			if (_applicationContext != null) {
				_applicationContext.unbindService(mConnection);
			}
		} catch (IllegalArgumentException ex) {
			// This happens when unbind is called when already unbound
			Logger.t("Android", "Service not registered");
		} catch (Exception ex) {
			Logger.w("Android", "Error unregistering service.");
		}
	}

	@Override
	public void showForm(ContentType contentType) {
		if(contentType==null){
			contentType=ContentType.Default;
		}
		switch (contentType) {
			case EndUserHelp:
				showView("help");
				break;
			case AddWord:
				showView("addword");
				break;
			case AutoTexts:
				showView("autotext");
				break;
			case VoiceCommands:
				showView("commands");
				break;
			default:
				showView("index");
				break;
		}
	}

	@Override
	public void OnRecordingStarted() {

		if (_applicationContext != null) {
			if ((_activeVuiController != null) && _activeVuiController.getContext() instanceof Activity) {
				((Activity) _activeVuiController.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager.getCurrentInterruptionFilter() != 2) { // priority-only mode - don't adjust stream
				try {
					AudioManager audioManager = (AudioManager) _applicationContext.getSystemService(Context.AUDIO_SERVICE);
					// The system stream stays muted until OnRecordingStopped unmutes it.
					audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);

				} catch (Exception e) {
					Logger.e("Android", "AudioManager::adjustStreamVolume throws exception : " + e);
					Logger.i("Android", "NotificationManager::currentInterruptionFilter = " + notificationManager.getCurrentInterruptionFilter());
				}
			}
		}
		for (int i = 0; i < _recordingListeners.size(); i++) {
			_recordingListeners.get(i).onRecordingStarted();
		}

		for (int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).onRecordingStarted();
		}
	}

	@Override
	public void OnRecordingStopped(RecordEventType reason) {
		if (_applicationContext != null) {
			if ((_activeVuiController != null) && _activeVuiController.getContext() instanceof Activity) {
				((Activity) _activeVuiController.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			if (notificationManager.getCurrentInterruptionFilter() == 1) { // all interruptions allowed
				try {
					AudioManager audioManager = (AudioManager) _applicationContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);

				} catch (Exception e) {
					Logger.e("Android", "AudioManager::adjustStreamVolume throws exception : " + e);
					Logger.i("Android", "NotificationManager::currentInterruptionFilter = " + notificationManager.getCurrentInterruptionFilter());
				}
			}

		}
		// Recording listeners get "SingleUtteranceTimeout" only for that stop reason and an empty
		// string for every other reason; session listeners get no reason.
		String stopReason = "";
		if(reason == RecordEventType.StopRecordingSingleUtteranceTimeout ){
			stopReason = "SingleUtteranceTimeout";
		}
		for (int i = 0; i < _recordingListeners.size(); i++) {
			_recordingListeners.get(i).onRecordingStopped(stopReason);
		}

		for (int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).onRecordingStopped();
		}
	}

	@Override
	public void onSettingsAvailable() {
        isCoreSettingAvailable = true;
	}
    public boolean isCoreSettingAvailable(){
        return isCoreSettingAvailable;
    }

	@Override
	public void OnEos() {
	}

	@Override
	public void OnVolume(int volume, com.ixnotec.speechanywhere.internal.core.AudioQuality quality) {
		if (_uiController != null) {
			_uiController.onVolume(volume, quality);
		}
	}

	@Override
	public void OnError(ErrorReason reason, final String subject, final String title, final String message) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				ShowErrorMessage(subject, title, message);
			}
		});

	}

	@Override
	public void ShowSpeechBar() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.showSpeechBar();
				}
			}
		});
	}

	@Override
	public void HideSpeechBar() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.hideSpeechBar();
				}
			}
		});

	}

	public boolean isSpeechBarVisible(){
		if(_uiController !=null) {
			return _uiController.isSpeechBarVisible();
			}
		return false;
	}


	@Override
	public void Volume(final int volume, final boolean aboveVor, final com.ixnotec.speechanywhere.internal.core.AudioQuality qual) {
		final AudioQuality quality;
		switch(qual){
			case tooLoud:
				quality = AudioQuality.tooLoud;
				break;
			case tooNoisy:
				quality = AudioQuality.tooNoisy;
				break;
			case tooSoft:
				quality = AudioQuality.tooSoft;
				break;
			default:
				quality = AudioQuality.OK;
				break;
		}
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					// When aboveVor is false the UI meter shows 0 with OK quality, e.g. volume 40
					// appears as 0, while internal listeners still receive 40.
					if (aboveVor) {
						_uiController.onVolume(volume, qual);
					} else {
						_uiController.onVolume(0, com.ixnotec.speechanywhere.internal.core.AudioQuality.OK);
					}
				}
				for (int i = 0; i < _listeners.size(); i++) {
					SessionEventListener listener = _listeners.get(i);
					if (listener instanceof SessionInternalEventListener) {
						((SessionInternalEventListener)listener).onVolume(volume, quality);
					}
				}
			}
		});
	}

	@Override
	public void SetProcessing() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.setProcessing(true);
				}
			}
		});
	}

	@Override
	public void ClearProcessing() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.setProcessing(false);
				}
			}
		});
	}

	@Override
	public void SetRecordingOn() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.setRecording(true);
				}
			}
		});
	}

	@Override
	public void SetRecordingOff() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.setRecording(false);
				}
			}
		});
	}

	/**
	 * Takes string resource ids; ids of 0 or less for subject or message give empty text, e.g.
	 * subject 0 gives "". Without a context the subject id itself is shown with the title "Error".
	 */
	public void ShowErrorMessage(int subject, int title, int message) {
		if (getApplicationContext() == null) {
			ShowErrorMessage(Integer.toString(subject), "Error", "");
			return;
		}

		String t = getApplicationContext().getString(title);
		String s = (subject > 0) ? getApplicationContext().getString(subject) : "";
		String m = (message > 0) ? getApplicationContext().getString(message) : "";
		ShowErrorMessage(s, t, m);
	}

	@Override
	public void ShowErrorMessage(final String subject, final String title, final String message) {
		final String t = title;
		final String m = message;
		final String s = subject;
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.showError(t, s, m);
				}
			}
		});
	}

	@Override
	public void ShowWarningMessage(final String subject, final String title, final String message) {
		final String t = title;
		final String m = message;
		final String s = subject;
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.showWarning(t, s, m);
				}
			}
		});
	}

	@Override
	public void OnSpeechBarMenuEvent(final AndroidSpeechBarMenuItem[] androidSpeechBarMenuItemList) {
		_handler.post(new Runnable(){
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.OnSpeechBarMenuEvent(androidSpeechBarMenuItemList);
				}
			}
		});

	}
	/**
	 * Posted so that both the UI and every internal listener are asked on the main thread.
	 */
	public void requestAndroidPermission(String permission) {
		_handler.post(new Runnable() {
			public void run() {
				if (_uiController != null) {
					_uiController.requestAndroidPermission(permission);
				}
				for(int i=0;i<_listeners.size();i++){
					SessionEventListener listener = _listeners.get(i);
					if (listener instanceof SessionInternalEventListener) {
						((SessionInternalEventListener)listener).requestAndroidPermission(permission);
					}
				}
			}

		});
	}
	@Override
	public void OnShowView(final String view, final String url, final String viewParameter) {

		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.showView(view, url, viewParameter);
				}
				for (int i = 0; i < _listeners.size(); i++) {
					if (_listeners.get(i) instanceof SessionInternalEventListener) {
						_externalWcisController.onLoadWcisUrl(view, url);
					}
				}
			}
		});

	}

	@Override
	public void OnHideView() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.hideWcis();
				}
				for (int i = 0; i < _listeners.size(); i++) {
					if (_listeners.get(i) instanceof SessionInternalEventListener) {
						_externalWcisController.onHideWcis();
					}
				}
			}
		});
		OnClear();
	}

	@Override
	public void OnDisplay(final String asrText) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.showWcis();
				}
				for (int i = 0; i < _listeners.size(); i++) {
					SessionEventListener listener = _listeners.get(i);
					if (listener instanceof SessionInternalEventListener) {
						_externalWcisController.onDisplayWcis((SessionInternalEventListener) listener, asrText);
					}
				}
				_externalWcisController.onAfterDisplayWcis();
			}
		});

	}

	@Override
	public void OnClear() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.clearWcis();
				}
				for (int i = 0; i < _listeners.size(); i++) {
					if (_listeners.get(i) instanceof SessionInternalEventListener) {
						_externalWcisController.onClearWcis();
					}
				}
			}
		});

	}

	@Override
	public void OnSetCookie(String server, CookieStore cookieStore) {
		Logger.i(MODULE, "OnSetCookie = " + cookieStore.getCookies().size() + " cookie(s)");
		if(isSupportMode()) return ;

		List<HttpCookie> cookies = cookieStore.getCookies();
		if (cookies.size() > 0) {
			this.cookieStore.removeAll();

			HttpCookie cookie = cookies.get(0);
			URI uri = URI.create(server);
			this.cookieStore.add(uri,cookie);
		}

		setCookiesInWCISPageController(cookies);
	}

	/**
	 * Posts the list to the UI page controller and, once per internal listener, to
	 * ExternalWcisController.
	 */
	private void setCookiesInWCISPageController(final List<HttpCookie> cookies) {

		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.setCookies(cookies);
				}
				for (int i = 0; i < _listeners.size(); i++) {
					if (_listeners.get(i) instanceof SessionInternalEventListener) {
						_externalWcisController.onSetWcisCookies(cookies);
					}
				}
			}
		});
	}

	public CookieStore getSessionCookieStore(){
		return cookieStore;
	}

	/**
	 * Clears the store, then keeps only the SERVERID value; e.g. "SERVERID=abc; path=/x" becomes
	 * "SERVERID=abc;path=/x" and gives value abc. Keys match in any case, and parts without "="
	 * are skipped.
	 */
	public void setSessionCookieFromWebView(String cookieString, URI uri){
			cookieString = cookieString.replace(" ","");//Remove the spaces in the cookie string such that it doesn't affect the serverId retrieved from it
			   HttpCookie httpCookie = new HttpCookie("SERVERID", "");

			   String[] map = cookieString.split(";");
			   if(cookieStore != null) {
				   cookieStore.removeAll();
			   }
			   for(String string : map) {
				   // A value that itself contains "=" is cut at it, e.g. "SERVERID=a=b" keeps only
				   // "a".
				   String[] pair = string.split("=");

					 if(pair.length > 1) {
						   String key = pair[0];
						   if(key.equalsIgnoreCase("SERVERID")){
							   httpCookie.setValue(pair[1]);
						   }
						   else if(key.equalsIgnoreCase("path")){
								   httpCookie.setPath(pair[1]);
							}

				   }
			   }

			   // With no SERVERID found the store is left empty and nothing is forwarded;
			   // otherwise the path parsed above is replaced by "/".
			   if( !httpCookie.getValue().isEmpty()){
				   cookieStore.removeAll();
					httpCookie.setPath("/");
					httpCookie.setHttpOnly(true);
					httpCookie.setSecure(true);
					httpCookie.setDomain(getServerDomainName());
					cookieStore.add(uri,httpCookie);
					cookieStore.add(uri,httpCookie);
					//send the new cookie to WCISPageController as well
					setCookiesInWCISPageController(cookieStore.getCookies());
			   }

	}
	/**
	 * Returns the host part of the active server URL, or an empty string when that URL cannot be
	 * parsed.
	 */
	private String getServerDomainName(){
		String hostDomain = "";
		try{
			URL baseAddr = new URL(_core.GetActiveServerUrl());
			hostDomain = baseAddr.getHost();
			}
			catch (Exception e){
		}
		return hostDomain;
	}

	/**
	 * Builds a header-style string from the first stored cookie, e.g. "SERVERID=abc; path=/;
	 * HttpOnly; Secure;", or an empty string when the store is empty.
	 */
	public String getSessionCookie(){
		String cookies = "";
		if(cookieStore != null){
			if(cookieStore.getCookies().size() > 0){
				HttpCookie cookie = cookieStore.getCookies().get(0);
				cookies = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; HttpOnly; Secure;";
			}
		}
		return cookies;
	}

	@Override
	public void OnBridgeEvent(final int actionId, final String details){
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.onBridgeEvent(actionId,details);
				}
				for (int i = 0; i < _listeners.size(); i++) {
					if (_listeners.get(i) instanceof SessionInternalEventListener) {
						_externalWcisController.onBridgeEvent(actionId, details);
					}
				}
			}
		});

	}

	/**
	 * The given controller becomes active before any check. Support mode is on exactly when
	 * webView is non-null, because instanceof is false for null.
	 */
	public VuiControllerImplementation registerVuiController(int vuiControllerId, VuiController vuiController, WebView webView) {
		Logger.i("Android", "registerVuiController id="+vuiControllerId+ ", vuiController="+vuiController.hashCode()+"type: "+ vuiController.getClass().getSimpleName());
		_activeVuiController = vuiController;
		if(_webViewInterface == null){
			_webViewInterface = new WebViewJavaInterface();
		}
		if(webView instanceof WebView){
			_core.SetIsSupportMode(true);
			_webViewInterface.setIsWebViewReport(true);
			_webViewInterface.registerActiveVuiController(_activeVuiController);
		}
		else{
			_core.SetIsSupportMode(false);
			_webViewInterface.setIsWebViewReport(false);
		}
		String vuiControllerName;
		VuiControllerImplementation _vuiControllerImplementation = null;

		// A new id gets a native or custom implementation by controller type, named from a type
		// prefix plus the id; any other type returns null and nothing is stored, but the
		// controller stays active.
		if (_vuiControllers.containsKey(vuiControllerId) == false) {
			if(vuiController instanceof com.ixnotec.speechanywhere.VuiController) {
				Logger.i("Android", "Creating NativeVuiControllerImplementation");
				vuiControllerName = "AndroidNativeVuiController" + vuiControllerId;
				_vuiControllerImplementation = new NativeVuiControllerImplementation(vuiControllerName, vuiController, _core,webView);
			}
			else if(vuiController instanceof com.ixnotec.speechanywhere.custom.VuiController){
				Logger.i("Android", "Creating CustomVuiControllerImplementation");
				vuiControllerName = "AndroidCustomVuiController" + vuiControllerId;
				_vuiControllerImplementation = new CustomVuiControllerImplementation(vuiControllerName, (com.ixnotec.speechanywhere.custom.VuiController)vuiController, _core,webView);
			}

			if (_vuiControllerImplementation == null) {
				Logger.e("Android", "Error creating VuiController.");
				return null;
			}

			_vuiControllerImplementation.setVuiControllerId(vuiControllerId);

			Logger.i("Android", "Created VuiController implementation "+_vuiControllerImplementation.hashCode());

			//Provide it to hash table
			_vuiControllers.put(vuiControllerId, _vuiControllerImplementation);
		} else {
			// A known id keeps its existing implementation, and the newly passed controller is
			// attached to it.
			_vuiControllerImplementation = _vuiControllers.get(vuiControllerId);
			Logger.i("Android", "Mapped to VuiController implementation "+_vuiControllerImplementation.hashCode());

			_vuiControllerImplementation.attach(vuiController);
		}
		return _vuiControllerImplementation;
	}

	/**
	 * The active controller and the web view interface are cleared only when the removed id
	 * belongs to the active controller's implementation.
	 */
	protected void removeVuiController(int vuiControllerId) {
		if (_vuiControllers.containsKey(vuiControllerId) == true) {
			Logger.i("Android","removeVuiController Method Called _vuiControllers size is "+_vuiControllers.size());
			_vuiControllers.remove(vuiControllerId);
			Logger.i("Android","removeVuiController Method Called after removal _vuiControllers size is "+_vuiControllers.size());
			if(_activeVuiController != null && _activeVuiController.implementation.getVuiControllerId() == vuiControllerId){
				_activeVuiController = null;
				_webViewInterface = null;
			}
		}
	}

	/** Connection to the SAS service. */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	@Override
	public void setCustomCss(String cssFilePath){
		_core.SetCustomCss(cssFilePath);
	}

	@Override
	public void onBluetoothStateChanged(BluetoothHandler.BluetoothState state, boolean justConnected) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_uiController != null) {
					_uiController.setBluetoothState(state);
				}

				for (int i = 0; i < _listeners.size(); i++) {
					SessionEventListener listener = _listeners.get(i);
					if (listener instanceof SessionInternalEventListener) {
						((SessionInternalEventListener) listener).onBluetoothStateChanged(state);
					}
				}

				// If the bluetooth connection was "just connected", we immediately start bluetooth
				if (justConnected) {
					startBluetooth();
				}
			}
		});
	}

	// A visual view is trying to bind with UiController
	public void connectUiView(UiView view) {
		// Does nothing when the UI has been disabled.
		if (_uiController != null) {
			_uiController.connectView(view);
		}
	}

	// A visual view is trying to disconnect with UiController
	public void disconnectUiView(UiView view) {
		if (_uiController != null) {
			_uiController.disconnectView(view);
		}
	}

	@Override
	public void selectNextEmbeddedField() {
		_core.selectNextEmbeddedField();
	}

	@Override
	public void selectPreviousEmbeddedField() {
		_core.selectPreviousEmbeddedField();
	}

	@Override
	public void selectFirstEmbeddedField() {
		_core.selectFirstEmbeddedField();
	}

	@Override
	public void selectLastEmbeddedField() {
		_core.selectLastEmbeddedField();
	}

	@Override
	public void acceptDefaults() {
		_core.acceptDefaults();
	}

	@Override
	public void fieldComplete() {
		_core.fieldComplete();
	}

	private WebViewJavaInterface _webViewInterface;

	/**
	 * Records the custom-client flag and shares the web view interface with registerVuiController,
	 * creating it if removeVuiController cleared it or it was never made.
	 */
	public void registerForSpeechRecognition(WebView webView,boolean isCustomWebClientUsed) {
		_isCustomWebViewClientUsed = isCustomWebClientUsed;

		if(_webViewInterface == null){
			_webViewInterface = new WebViewJavaInterface();
		}
		_webViewInterface.registerForSpeechRecognition(webView);
	}

	/**
	 * The forward methods below pass events to the active controller's implementation and do
	 * nothing when no controller is active.
	 */
	public void forwardOnStartProcessingEvent(){
		if(_activeVuiController != null) {
			_activeVuiController.implementation.OnProcessingStarted();
		}
	}
	public void forwardOnStopProcessingEvent(){
		if(_activeVuiController != null) {
			_activeVuiController.implementation.OnProcessingFinished();
		}
	}
	public void forwardOnCommandRecognizedEvent(String action, String command,String data, boolean isEditable, HashMap<String,String> slots){
		if(_activeVuiController != null) {
			_activeVuiController.implementation.OnCommandRecognized(action,command, data, isEditable,slots);
		}
	}
	public void stopRecordingOnError(){
		if(_activeVuiController != null) {
			_activeVuiController.implementation.stopRecordingOnError();
		}
	}

	/**
	 * Set only by registerForSpeechRecognition, from its second argument.
	 */
	private boolean _isCustomWebViewClientUsed = false;

	public boolean isCustomWebViewClientUsed(){
		return _isCustomWebViewClientUsed;
	}

	/**
	 * Defaults to true until setDefaultSelectionForContentEditable changes it.
	 */
	private boolean _defaultSelectionForContentEditable = true;

	public boolean isDefaultSelectionForContentEditable(){
		return _defaultSelectionForContentEditable;
	}

	public void setDefaultSelectionForContentEditable(boolean isEnabled){
		_defaultSelectionForContentEditable = isEnabled;
	}

	@Override
	public void onAudioData(String audioBase64is) {

	}

}
