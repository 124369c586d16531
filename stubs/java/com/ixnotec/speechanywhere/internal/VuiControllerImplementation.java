// Stand-in for the speech SDK's VuiControllerImplementation: keeps one controller's text control adapters, its focus and
// processing indicators, and passes recording and view requests to the core. No recognition happens.
package com.ixnotec.speechanywhere.internal;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnotec.speechanywhere.custom.ITextControl;
import com.ixnotec.speechanywhere.internal.core.AndroidSdkCore;
import com.ixnotec.speechanywhere.internal.core.ProcessingIndicatorState;
import com.ixnotec.speechanywhere.internal.core.RecordEventType;
import com.ixnotec.speechanywhere.internal.core.TextControlAdapter;
import com.ixnotec.speechanywhere.internal.core.VuiControllerBase;
import com.ixnotec.speechanywhere.internal.ui.CorrectionLayout;
import com.ixnotec.speechanywhere.internal.ui.UiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VuiControllerImplementation extends VuiControllerBase {

    /** Gives the attached controller, or null (logged for the caller) while none is attached. */
    protected class ContextInfoProvider {
        ContextInfo tryGet(String caller, boolean logMissing) {
            if (_contextInfo == null && logMissing) {
                Logger.w("Android", caller + ": no VuiController attached");
            }
            return _contextInfo;
        }
    }

    protected final List<TextControlAdapter> _adapters = new ArrayList<TextControlAdapter>();
    protected final ContextInfoProvider _contextInfoProvider = new ContextInfoProvider();
    private ContextInfo _contextInfo;
    private int _vuiControllerId;
    private CorrectionLayout _correctionLayout;
    private Dialog _correctionDialog;

    /** The web view of a controller in support mode is driven by the core, not here. */
    VuiControllerImplementation(String contextId, VuiController vuiController, AndroidSdkCore core, WebView webView) {
        super(contextId, core);
        attach(vuiController);
    }

    public void setVuiControllerId(int vuiControllerId) {
        _vuiControllerId = vuiControllerId;
    }

    public int getVuiControllerId() {
        return _vuiControllerId;
    }

    /** A new controller view with this controller's id takes over; its adapters reattach on the next synchronize. */
    public void attach(VuiController vuiController) {
        _contextInfo = (vuiController != null) ? new ContextInfo(vuiController) : null;
    }

    public void sessionOpened() {
        autoOpenIfAllowed();
    }

    /** A controller opens by itself while it is on screen. */
    protected void autoOpenIfAllowed() {
        ContextInfo context = _contextInfoProvider.tryGet("autoOpenIfAllowed()", false);
        if (context != null && context.Parent.isShown()) {
            open();
        }
    }

    @Override
    public void open() {
        super.open();
        synchronize();
    }

    public void setConceptName(View view, String conceptName) {
        TextControlAdapter adapter = adapterFor(view);
        if (adapter instanceof NativelySupportedViewAdapter) {
            ((NativelySupportedViewAdapter) adapter).setConceptName(conceptName);
        }
    }

    public void setDocumentFieldId(View view, String documentFieldId) {
        TextControlAdapter adapter = adapterFor(view);
        if (adapter instanceof NativelySupportedViewAdapter) {
            ((NativelySupportedViewAdapter) adapter).setDocumentFieldId(documentFieldId);
        }
    }

    public void enableView(View view, boolean enable) {
        TextControlAdapter adapter = adapterFor(view);
        if (adapter instanceof NativelySupportedViewAdapter) {
            ((NativelySupportedViewAdapter) adapter).setEnabled(enable);
        }
    }

    /** Tells the core which enabled text control has the focus and refreshes the keyboard button. */
    public void synchronize() {
        ContextInfo context = _contextInfoProvider.tryGet("synchronize()", true);
        if (context == null) return;

        updateKeyboardButton(context.Parent.uiView);
        for (TextControlAdapter adapter : _adapters) {
            if (adapter.Enabled && adapter.IsAttached() && adapter.IsFocused()) {
                onGuiFocusChanged(adapter.getNative());
                break;
            }
        }
    }

    /** The GUI objects now present: each gets its adapter (an old one reattached, or a new one); the rest are detached. */
    protected void updateAdapters(ArrayList<Object> guiObjects) {
        List<TextControlAdapter> present = new ArrayList<TextControlAdapter>();
        for (Object guiObject : guiObjects) {
            TextControlAdapter adapter = adapterFor(guiObject);
            if (adapter != null) {
                present.add(adapter);
            }
        }
        for (TextControlAdapter adapter : _adapters) {
            if (!present.contains(adapter) && adapter.IsAttached()) {
                detach(adapter);
            }
        }
    }

    /** Finds the adapter of a view or custom control, reattaching a detached one by id, or makes a new one. */
    private TextControlAdapter adapterFor(Object guiObject) {
        for (TextControlAdapter adapter : _adapters) {
            if (guiObject instanceof View && adapter instanceof NativelySupportedViewAdapter) {
                NativelySupportedViewAdapter viewAdapter = (NativelySupportedViewAdapter) adapter;
                if (viewAdapter.getView() == guiObject || (!viewAdapter.IsAttached() && viewAdapter.attachToYourView((View) guiObject))) {
                    return adapter;
                }
            } else if (guiObject instanceof ITextControl && adapter instanceof CustomControlAdapter) {
                CustomControlAdapter controlAdapter = (CustomControlAdapter) adapter;
                if (controlAdapter.getITextControl() == guiObject || (!controlAdapter.IsAttached() && controlAdapter.attachToYourCustomControl((ITextControl) guiObject))) {
                    return adapter;
                }
            }
        }
        TextControlAdapter created = null;
        if (guiObject instanceof View && NativelySupportedViewAdapter.isSupported((View) guiObject)) {
            created = NativelySupportedViewAdapter.createAdapter((View) guiObject, true);
        } else if (guiObject instanceof ITextControl) {
            created = CustomControlAdapter.createAdapter((ITextControl) guiObject, true);
        }
        if (created != null) {
            _adapters.add(created);
        }
        return created;
    }

    private static void detach(TextControlAdapter adapter) {
        if (adapter instanceof NativelySupportedViewAdapter) {
            ((NativelySupportedViewAdapter) adapter).detach();
        } else if (adapter instanceof CustomControlAdapter) {
            ((CustomControlAdapter) adapter).detach();
        }
    }

    /** Drops all text controls of this controller. */
    public void clear() {
        hideCorrections();
        for (TextControlAdapter adapter : _adapters) {
            if (adapter.IsAttached()) {
                detach(adapter);
            }
        }
        _adapters.clear();
    }

    protected void updateKeyboardButton(UiView uiView) {
        if (uiView != null) {
            uiView.updateKeyboardButton();
        }
    }

    public boolean isKeyboardOpen() {
        ContextInfo context = _contextInfoProvider.tryGet("isKeyboardOpen()", false);
        if (context == null) return false;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(context.Parent);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    public void hideSoftKeyboard() {
        ContextInfo context = _contextInfoProvider.tryGet("hideSoftKeyboard()", false);
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.Parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(context.Parent.getWindowToken(), 0);
    }

    public void showSoftKeyboard() {
        ContextInfo context = _contextInfoProvider.tryGet("showSoftKeyboard()", false);
        if (context == null) return;
        View focused = context.Parent.getRootView().findFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) context.Parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void startRecording() {
        _core.StartRecording(RecordEventType.StartRecordingViaApi);
    }

    public void startRecordingOneUtterance(int soundLengthLimitMs, int recordingIdleTimeoutMs) {
        _core.StartRecordingOneUtterance(RecordEventType.StartRecordingViaApi, soundLengthLimitMs, recordingIdleTimeoutMs);
    }

    public void stopRecordingOnError() {
        _core.StopRecording(RecordEventType.StopRecordingOnAudioError);
    }

    public int bridgeAction(String action, boolean useSpeaker) {
        return _core.BridgeAction(action, useSpeaker);
    }

    public void showView(String view) {
        _core.getWcisControl().ShowView(view);
    }

    public void hideView() {
        _core.getWcisControl().HideView(true);
    }

    /** The focused text control shows that its dictation is being processed. */
    public void OnProcessingStarted() {
        for (TextControlAdapter adapter : _adapters) {
            if (adapter instanceof NativelySupportedViewAdapter && adapter.IsFocused()) {
                ((NativelySupportedViewAdapter) adapter).setIndicator(ProcessingIndicatorState.Busy);
            }
        }
    }

    public void OnProcessingFinished() {
        for (TextControlAdapter adapter : _adapters) {
            if (adapter instanceof NativelySupportedViewAdapter) {
                ((NativelySupportedViewAdapter) adapter).setIndicator(ProcessingIndicatorState.Off);
            }
        }
    }

    public void OnCommandRecognized(String action, String command, String data, boolean isEditable, HashMap<String, String> slots) {
        Logger.i("Android", _contextId + " command recognized: action=" + action + ", command=" + command + ", editable=" + isEditable + ", slots=" + slots);
    }

    /** Shows the correction list of the core's correction XML in a dialog over the controller's screen. */
    public void showCorrections(String correctionXml) {
        ContextInfo context = _contextInfoProvider.tryGet("showCorrections()", true);
        if (context == null) return;
        hideCorrections();

        Context guiContext = context.Parent.getContext();
        String language = _core.GetGuiLanguage();
        final CorrectionLayout correctionLayout = new CorrectionLayout(guiContext, _contextId, correctionXml, language != null ? language : "");
        correctionLayout.setParent(this);
        final Dialog dialog = new Dialog(guiContext);
        dialog.setContentView(correctionLayout.getView());
        dialog.setOnDismissListener(d -> correctionLayout.onDismiss());
        correctionLayout.getView().findViewById(SDKResources.getInstance(guiContext).id.com_ixnotec_speechanywhere_correction_layout_done_button)
                .setOnClickListener(v -> dialog.dismiss());
        _correctionLayout = correctionLayout;
        _correctionDialog = dialog;
        dialog.show();
    }

    public void hideCorrections() {
        if (_correctionDialog != null) {
            _correctionLayout.setClosedInternally(true);
            _correctionDialog.dismiss();
            _correctionDialog = null;
            _correctionLayout = null;
        }
    }

    /** The pick goes nowhere (there is no recognition to correct); the list closes. */
    @Override
    public void choose(String itemId) {
        Logger.i("Android", _contextId + " correction chosen: [" + itemId + "]");
        hideCorrections();
    }
}
