/*
 * Plain mutable holder for the speech bar UI state: UiController writes these public fields and
 * queues, and UiView.apply reads them on the GUI thread and drains the one-shot items (messages,
 * permissions, the show-view operation and bridge events) once it has acted on them.
 */
package com.ixnotec.speechanywhere.internal.ui;

import com.ixnotec.speechanywhere.internal.BluetoothHandler;
import com.ixnotec.speechanywhere.internal.core.AndroidSpeechBarMenuItem;
import com.ixnotec.speechanywhere.internal.core.AudioQuality;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UiState {

	public boolean					_processing = false;
	public boolean 					_recording = false;
	public boolean 					_speechBarVisible = false;
	public int 					_volumeLevel = 0;
	public AudioQuality 			_quality = AudioQuality.OK;
	/**
	 * UiController inserts each new message at index 0, so apply shows the newest first before
	 * clearing the list.
	 */
	public List<Message> 			_pendingMessages = new ArrayList<Message>();
	public List<String> 			_pendingPermissions = new ArrayList<String>();
	public boolean 					_wcisOpen = false;
	/**
	 * Only the latest request survives; a second showView before apply runs replaces the first,
	 * and apply resets this to null after loading its URL.
	 */
	public ShowViewOperation 		_pendingShowViewOperation = null;
	/**
	 * Unlike the other pending lists, apply never clears this one, so every apply sets the same
	 * cookies again until UiController replaces the list.
	 */
	public List<HttpCookie> 		_pendingCookies = new ArrayList<HttpCookie>();
	public BluetoothHandler.BluetoothState _bluetoothState = BluetoothHandler.BluetoothState.NOT_AVAILABLE;
	public List<BridgeEvent> 		_pendingBridgeEvents = new ArrayList<BridgeEvent>();
	/**
	 * Keyed by menu item id, so an item arriving with an id already present replaces the earlier
	 * entry.
	 */
	public HashMap<String, AndroidSpeechBarMenuItem> _dynamicSpeechBarMenuList = new HashMap<String, AndroidSpeechBarMenuItem>();
	
	public static class Message {
		public Message(Severity serverity, String title, String message,
				String htmlMessage) {
			this._severity = serverity;
			this._title = title;
			this._message = message;
			this._htmlMessage = htmlMessage;
		}

		enum Severity {
			Error, Warning
		}
		Severity _severity;
		String _title;
		String _message;
		String _htmlMessage;
	}

	public static class ShowViewOperation {
		public String _wcisUrl;
		public String _wcisViewName;
		public String _wcisViewParameter;

		public ShowViewOperation(String url, String wcisViewName,
				String wcisViewParameter) {
			this._wcisUrl = url;
			this._wcisViewName = wcisViewName;
			this._wcisViewParameter = wcisViewParameter;
		}
	}
	
	public static class BridgeEvent {
		int _actionId;
		String _details;
		public BridgeEvent(int actionId, String details) {
			_actionId = actionId;
			_details = details;
		}
	}	
}
