// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions): the UI layer over a PDFViewCtrl, with the
// feature modules the configuration turns on, the current tool and the reader state. It only runs once
// com.zaltero.sdk.common.Library accepts a licence, which this build never has, so the app never creates one.
package com.zaltero.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.uiextensions.annots.freetext.textbox.TextBoxModule;
import com.zaltero.uiextensions.annots.freetext.typewriter.TypewriterModule;
import com.zaltero.uiextensions.annots.ink.InkModule;
import com.zaltero.uiextensions.config.Config;
import com.zaltero.uiextensions.modules.signature.SignatureModule;
import com.zaltero.uiextensions.modules.signature.SignatureToolHandler;
import com.zaltero.uiextensions.modules.textselect.BlankSelectToolHandler;
import com.zaltero.uiextensions.pdfreader.IStateChangeListener;
import com.zaltero.uiextensions.pdfreader.impl.MainFrame;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UIExtensionsManager implements PDFViewCtrl.UIExtensionsManager {

    public interface OnDocSave {
        void onDocSaved();
    }

    public interface OnDocOpen {
        void onDocOpened();
    }

    private final PDFViewCtrl mPdfViewCtrl;
    private final MainFrame mMainFrame;
    private final DocumentManager mDocumentManager = new DocumentManager();
    private final Map<String, Module> mModules = new LinkedHashMap<>();
    private final BlankSelectToolHandler mBlankSelectToolHandler = new BlankSelectToolHandler();
    private final List<IStateChangeListener> mStateChangeListeners = new ArrayList<>();
    private Activity mAttachedActivity;
    private ToolHandler mCurrentToolHandler;
    private OnDocOpen mOnDocOpen;
    private OnDocSave mOnDocSave;
    private int mState = 1;
    private boolean mTopToolbarEnabled = true;
    private boolean mBottomToolbarEnabled = true;
    private boolean mFaxDeleted;

    public UIExtensionsManager(Context context, PDFViewCtrl pdfViewCtrl, Config config) {
        mPdfViewCtrl = pdfViewCtrl;
        mMainFrame = new MainFrame(context, pdfViewCtrl);
        if (config.modules == null || config.modules.optBoolean("typewriter", true)) {
            addModule(new TypewriterModule(pdfViewCtrl));
            addModule(new TextBoxModule());
        }
        if (config.modules == null || config.modules.optBoolean("signature", true)) {
            addModule(new SignatureModule(pdfViewCtrl));
        }
        if (config.modules == null || config.modules.optBoolean("ink", true)) {
            addModule(new InkModule());
        }
    }

    private void addModule(Module module) {
        mModules.put(module.getName(), module);
    }

    public void setAttachedActivity(Activity activity) {
        mAttachedActivity = activity;
    }

    public void onCreate(Activity activity, PDFViewCtrl pdfViewCtrl, Bundle savedInstanceState) {
        mAttachedActivity = activity;
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        mStateChangeListeners.clear();
        mAttachedActivity = null;
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        mPdfViewCtrl.updatePagesLayout();
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Opens the file in the PDF view and tells the OnDocOpen listener once it is shown. */
    public void openDocument(String path, byte[] password) {
        PDFDoc doc = new PDFDoc(path);
        try {
            doc.load(password);
        } catch (PDFException e) {
            return;
        }
        mPdfViewCtrl.setDoc(doc);
        mDocumentManager.setDocModified(false);
        mPdfViewCtrl.post(() -> {
            if (mOnDocOpen != null) {
                mOnDocOpen.onDocOpened();
            }
        });
    }

    public void setOnDocOpen(OnDocOpen listener) {
        mOnDocOpen = listener;
    }

    public void setOnDocSave(OnDocSave listener) {
        mOnDocSave = listener;
    }

    public void setFaxDeleted(boolean faxDeleted) {
        mFaxDeleted = faxDeleted;
    }

    public void enableTopToolbar(boolean enable) {
        mTopToolbarEnabled = enable;
    }

    public void enableBottomToolbar(boolean enable) {
        mBottomToolbarEnabled = enable;
    }

    public View getContentView() {
        return mMainFrame.getContentView();
    }

    public MainFrame getMainFrame() {
        return mMainFrame;
    }

    public PDFViewCtrl getPDFViewCtrl() {
        return mPdfViewCtrl;
    }

    public boolean isValidDocManager() {
        return mDocumentManager != null;
    }

    public DocumentManager getDocumentManager() {
        return mDocumentManager;
    }

    public Module getModuleByName(String name) {
        return mModules.get(name);
    }

    public ToolHandler getToolHandlerByType(String type) {
        if (mBlankSelectToolHandler.getType().equals(type)) {
            return mBlankSelectToolHandler;
        }
        return mCurrentToolHandler != null && mCurrentToolHandler.getType().equals(type) ? mCurrentToolHandler : null;
    }

    public void setCurrentToolHandler(ToolHandler toolHandler) {
        mCurrentToolHandler = toolHandler;
    }

    public ToolHandler getCurrentToolHandler() {
        return mCurrentToolHandler;
    }

    public SignatureToolHandler getSignatureToolHandler() {
        Module module = mModules.get("PSI Signature Module");
        return module == null ? null : (SignatureToolHandler) ((SignatureModule) module).getToolHandler();
    }

    /** Closes the menus that a long press or a selected annotation opened. */
    public void triggerDismissMenuEvent() {
        mBlankSelectToolHandler.dismissMenu();
    }

    public void registerStateChangeListener(IStateChangeListener listener) {
        mStateChangeListeners.add(listener);
    }

    public int getState() {
        return mState;
    }

    public void changeState(int state) {
        int oldState = mState;
        mState = state;
        for (IStateChangeListener listener : new ArrayList<>(mStateChangeListeners)) {
            listener.onStateChanged(oldState, state);
        }
    }
}
