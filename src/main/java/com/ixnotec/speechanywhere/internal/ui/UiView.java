package com.ixnotec.speechanywhere.internal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.ixnotec.speechanywhere.internal.Logger;
import com.ixnotec.speechanywhere.internal.SDKResources;
import com.ixnotec.speechanywhere.internal.VuiControllerImplementation;

import java.net.HttpCookie;
import java.util.List;

/** 
 * View implementation of the speech bar.
 * 
 * This class manages the speech keyboard view and the Web Content Interaction Services container.
 */
public class UiView extends RelativeLayout {

    // context we were created in
    private Context _context;
    // link back to the controller implementation
    VuiControllerImplementation _vuiControllerImplementation;
    // the keyboard button
    public SpeechKeyboardContentView _speechKeyboardContentView;
    // the WCIS
    public WCISContentView _wcisContentView;

    // public enum to indicate the outcome of handling a Mic touch event
	public enum TouchEventOutcome {
		PROPAGATE, // not handled by SDK so offer to other handlers
		TRUE, // handled and consumed, drawing state changed
		FALSE // handled and consumed, drawing state not changed
	};
    
	/** create the SpeechBar views */
	public UiView(Context context, VuiControllerImplementation vuiControllerImplementation) {

		// Only the keyboard view is added here. Both views start hidden until the first apply sets
		// their visibility.
		super(context);
		_context = context;
		_vuiControllerImplementation = vuiControllerImplementation;
		
		_speechKeyboardContentView = new SpeechKeyboardContentView(_context, vuiControllerImplementation);
		_wcisContentView= new WCISContentView(_context, this);
		addView(_speechKeyboardContentView);

		_speechKeyboardContentView.setVisibility(View.GONE);
		_wcisContentView.hide();
	}
	
	/** apply changed state to views within the speechbar - must only be called in GUI context! */
	void apply(UiState state) {

		if (state._speechBarVisible) {
			// Visibility is set before updateGUI, so the content is refreshed even while hidden.
			_speechKeyboardContentView.setVisibility(View.VISIBLE);
		} else
			_speechKeyboardContentView.setVisibility(View.GONE);

		_speechKeyboardContentView.updateGUI(state);

		for (UiState.Message message : state._pendingMessages)
			showAlertDialog(message._title, message._message, message._htmlMessage);
		// Cleared after showing, so each message produces exactly one dialog.
		state._pendingMessages.clear();
		
		// immediately request permission if required
		if (!state._pendingPermissions.isEmpty()) {
			// _context must be an Activity here, or the cast in requestAndroidPermission throws.
			requestAndroidPermission(state._pendingPermissions);
			state._pendingPermissions.clear();
		}

		// if wcis is open
		if(state._wcisOpen) {
			// show is called on every apply while WCIS is open, not just on the transition.
			_wcisContentView.show(_context);
		}
		else {
			_wcisContentView.hide();
		}
		
		if (state._pendingShowViewOperation != null) {
			_wcisContentView.loadUrl(state._pendingShowViewOperation._wcisUrl);
			// Reset so the same URL is not reloaded on later applies.
			state._pendingShowViewOperation = null;
		}

		if (!state._pendingCookies.isEmpty()) {
			// create a cookie to be transmitted and set it in Android's cookie manager
			CookieManager cookieManager = null;
			for (HttpCookie cookie : state._pendingCookies) {    				
				cookieManager = CookieManager.getInstance();
				// Only name, value and domain are sent. For name s, value v and domain d this
				// gives "s=v; domain=d".
				String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
				cookieManager.setCookie(
						cookie.getDomain(),
						cookieString);
				Logger.i("GUI", "Set cookie for WCIS: name=[" + cookie.getName() + "], domain=[" + cookie.getDomain()+"]");  					
			}
		}

		for(UiState.BridgeEvent bridgeEvent : state._pendingBridgeEvents)
			_wcisContentView.onBridgeEvent(bridgeEvent._actionId, bridgeEvent._details);
		// Cleared after delivery so the events are not replayed.
		state._pendingBridgeEvents.clear();

	}

	/** show an alert message */
	private void showAlertDialog(String title, String message, String htmlMessage) {
	    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);
	    dialogBuilder.setMessage(message);
	    dialogBuilder.setTitle(title);
	    dialogBuilder.setIcon(_context.getResources().getDrawable(SDKResources.getInstance(_context).drawable.com_ixnotec_speechanywhere_flame, _context.getTheme()));
	    dialogBuilder.setNeutralButton("OK",
	    		new DialogInterface.OnClickListener() {
					// An empty listener is enough, because the neutral button dismisses the dialog
					// itself.
					public void onClick(DialogInterface dialog, int which) {}});
	    dialogBuilder.show();
	}

	/** ask for Android permissions */
	private void requestAndroidPermission(List<String> requestedPermissions) {
		ActivityCompat.requestPermissions(
				(Activity)_context, 
				requestedPermissions.toArray(new String[requestedPermissions.size()]), 
				1);
	}

	public void clearWcis() {
		_wcisContentView.clear();
	}

	public void updateKeyboardButton() {
		_speechKeyboardContentView.updateKeyboardButton();
	}

	public TouchEventOutcome handleTouch(MotionEvent e) {
		// The keyboard view gets the first chance. WCIS sees the event only when the keyboard
		// returns PROPAGATE, and PROPAGATE comes back only if both decline.
		TouchEventOutcome out = _speechKeyboardContentView.handleTouch(e);
		// not handled - so see if WCIS wants it
		if(out == UiView.TouchEventOutcome.PROPAGATE) {
			out = _wcisContentView.handleTouch(e);
			if(out != UiView.TouchEventOutcome.PROPAGATE)
				return out;
		}
		else
			return out;
		return TouchEventOutcome.PROPAGATE;
	}

	public boolean isKeyboardOpen() {
		return _vuiControllerImplementation.isKeyboardOpen();
	}

	public void hideKeyboard() {
		_vuiControllerImplementation.hideSoftKeyboard();
	}

	public void showKeyboard() {
		_vuiControllerImplementation.showSoftKeyboard();
	}


}
