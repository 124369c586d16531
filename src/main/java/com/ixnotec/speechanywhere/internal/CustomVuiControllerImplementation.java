package com.ixnotec.speechanywhere.internal;

import android.webkit.WebView;

import com.ixnotec.speechanywhere.custom.ITextControl;
import com.ixnotec.speechanywhere.internal.core.AndroidSdkCore;
import com.ixnotec.speechanywhere.internal.core.TextControlAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * VuiController implementation working with custom text controls.
 * 
 *
 */
public class CustomVuiControllerImplementation extends VuiControllerImplementation { 			
	
	
	CustomVuiControllerImplementation(String contextId, com.ixnotec.speechanywhere.custom.VuiController applicationState, AndroidSdkCore androidSdkCore, WebView webView) {
		super(contextId, applicationState, androidSdkCore, webView);
		autoOpenIfAllowed();
	}

	@Override
	public void sessionOpened() {
		// Intentionally does nothing
	}
	/** 
	 * Synchronizes the context VuiControllerImplementation object instance with the GUI.
	 * 
	 * @param guiObjects A collection of GUI objects from which the internal list of adapters will be created.
	 */
	public void synchronize(List<Object> guiObjects) {
		// The cast needs the caller to pass an ArrayList; any other List type throws
		// ClassCastException. Adapters are rebuilt before the base synchronize runs.
		updateAdapters((ArrayList<Object>) guiObjects);
		super.synchronize();
	}     
	

	/** 
	 * Notifies the controller that a custom text control got the focus. The enabled adapter
	 * with the same control id, if any, becomes the focused one.
	 * 
	 * @param guiTextControl The text control that got the focus.
	 */
	public void controlGotFocus(ITextControl guiTextControl) {
		ContextInfo context = _contextInfoProvider.tryGet("controlGotFocus()", true);
		// Without a context there is no focus change and no keyboard button update.
		if (context == null) return;

		updateKeyboardButton(context.Parent.uiView);

		TextControlAdapter focusedAdapter = null;
		if(guiTextControl != null) {
			for(TextControlAdapter adapter : _adapters) {
				if(adapter instanceof CustomControlAdapter) {
					CustomControlAdapter customControlAdapter = (CustomControlAdapter) adapter;
					// Disabled adapters are skipped, and the first enabled adapter whose id
					// matches wins. Matching is by id, not by control instance.
					if(adapter.Enabled
						&& customControlAdapter.getITextControl().getId().equals(guiTextControl.getId())) {
						focusedAdapter = adapter;
						break;
					}
				}
			}
		}
		// A null control or no match leaves focus unchanged, but the keyboard button has still
		// been updated.
		if(focusedAdapter != null) {
			onGuiFocusChanged(focusedAdapter.getNative());
		}
	}

}
