package com.ixnotec.speechanywhere.internal.ui;

import com.ixnotec.speechanywhere.internal.BluetoothHandler;
import com.ixnotec.speechanywhere.internal.core.AndroidSpeechBarMenuItem;
import com.ixnotec.speechanywhere.internal.core.AudioQuality;

import java.net.HttpCookie;
import java.util.List;

/**
 * Holds the UI state and applies it to a connected UiView on the GUI thread.
 * 
 * You must manage connecting and disconnecting the view to the controller for
 * correct working. Every method that changes the state calls updateView.
 */
public class UiController {

	UiState 		_state = null;
	UiView 			_view = null;
	
	public UiController() {
		_state = new UiState();
	}

	/** connect the UiController to a view */
	public void connectView(UiView view) {
		// A null view is ignored. A new view replaces any earlier one without disconnecting it,
		// and the full current state is pushed to it at once.
		if(view != null) {
			_view = view;
			updateView();
		}
	}
	
	/** disconnect the UiController from a view */	
	public void disconnectView(UiView view) {
		if(view != null) {
			// Cleared only if this exact instance is connected, so a late disconnect from an older
			// view leaves a newer one in place.
			if(view == _view) {
				_view = null;
			}
		}
	}

	/** apply the current UI state to the view (GUI thread) */
	void updateView() {
		// Nothing is posted without a connected view whose keyboard view can serve as the post
		// target. Changes still go into _state and are applied on the next connect.
		if (_view != null && _view._speechKeyboardContentView != null)
			// must do the update asynchronously on the GUI thread!
			_view._speechKeyboardContentView.post(new Runnable() {
				public void run() {
					// Re-checked because the view may be disconnected between post and run.
					if (_view != null)
						_view.apply(_state);
				}
			});
	}
	
	/** queue an Android permission request to be made by the view */
	public void requestAndroidPermission(String requestedPermission) {
		_state._pendingPermissions.add(requestedPermission);
		updateView();
	}

	/** notification from callback interface to show the SpeechBar GUI container */
	public void showSpeechBar() {
		_state._speechBarVisible = true;
		updateView();
	}

	/** notification from callback interface to hide the SpeechBar GUI container */
	public void hideSpeechBar() {
		_state._speechBarVisible = false;
		updateView();
	}

	/** notification from callback interface for new volume information */
	public void onVolume(int relativeAudioEnergy, AudioQuality audioQuality) {
		_state._volumeLevel = relativeAudioEnergy;
		_state._quality = audioQuality;
		updateView();
	}
	
	/** notification from callback interface for new processing state information */
	public void setProcessing(boolean processing) {
		_state._processing = processing;
		updateView();
	}
	
	/** notification from callback interface for new recording state information */
	public void setRecording(boolean recording) {
		_state._recording = recording;
		updateView();
	}

	/** notification from callback interface for an error message */
	public void showError(String title, String message, String htmlMessage) {
		// Inserted at the front, so apply shows the newest message first.
		_state._pendingMessages.add(0, 
				new UiState.Message(
						UiState.Message.Severity.Error,
						title, message, htmlMessage));
		updateView();
	}

	/** notification from callback interface for a warning message */
	public void showWarning(String title, String message, String htmlMessage) {
		_state._pendingMessages.add(0, 
				new UiState.Message(
						UiState.Message.Severity.Warning,
						title, message, htmlMessage));
		updateView();
	}

	/** notification from callback interface for show view information */
	public void showView(String viewUid, String url, String parameter) {
		_state._wcisOpen = true;
		// Replaces any operation not yet applied, so only the latest URL is loaded. viewUid goes
		// into the view-name slot.
		_state._pendingShowViewOperation =
				new UiState.ShowViewOperation(url, viewUid, parameter);
		updateView();
	}

	/** notification from callback interface to hide WCIS */
	public void hideWcis() {
		_state._wcisOpen = false;
		updateView();
	}

	/** notification from callback interface to show WCIS */
	public void showWcis() {
		_state._wcisOpen = true;
		updateView();
	}
	
	/** notification from callback interface to clear WCIS */
	public void clearWcis() {
		// Posted straight to the view rather than stored in _state. With no view connected it is
		// dropped and never replayed on connect.
		if(_view != null) {
			_view.post(new Runnable() {
				public void run() {
					if (_view != null)
						_view.clearWcis();
				}
	    });}
	}
	
	/** notification from callback interface of the WCIS cookies */
	public void setCookies(List<HttpCookie> wcisCookies) {
		// Replaces the list reference. apply never clears it, so every later apply sets these
		// cookies again.
		_state._pendingCookies = wcisCookies;
		updateView();
	}		
	
	/** Get cookies */
	public List<HttpCookie> getCookies() {
		return _state._pendingCookies;
	}

	/** notification from callback interface of the Bluetooth state */
	public void setBluetoothState(BluetoothHandler.BluetoothState bluetoothState) {
		_state._bluetoothState = bluetoothState;
		updateView();
	}

	
	/* methods which return current state to callers */
	
	/** is WCIS open */
	public boolean isWcisOn() {
		return _state._wcisOpen;
	}
	
	/** is SpeechBar visible */
	public boolean isSpeechBarVisible() {
		return  _state._speechBarVisible;
	}
	
	/* queue a bridge API event from the WCIS Web Page for the view */
	public void onBridgeEvent(final int actionId, final String details) {
		// Events are kept in arrival order and delivered once, in that order, by the next apply.
		_state._pendingBridgeEvents.add(new UiState.BridgeEvent(actionId, details));
		updateView();
	}

	/* update the dynamic speech bar menu */
	public void OnSpeechBarMenuEvent(final AndroidSpeechBarMenuItem[] event) {
		// event must be non-null. Items with the same id overwrite earlier ones, and nothing here
		// removes entries.
		for(final AndroidSpeechBarMenuItem m : event)
			_state._dynamicSpeechBarMenuList.put(m.get_menuItemId(), m);
		updateView();
	}

}
