/*
 * Wraps one PDF view control and its UI extensions manager behind a lazily created singleton, so
 * fragments can open, edit, rotate, save and annotate a PDF. initZalteRoLibrary must run first: it
 * initializes the library, builds the control and manager, and opens the document. Until then most
 * methods check for a missing control or manager and do nothing or return a fallback. Annotation
 * tools (typewriter, signature, ink) are switched in by looking up a module by name, making its
 * tool handler current, changing the manager state and attaching caller listeners. Signature
 * requests from the tool handler go through mApiCallListener to EFaxService and FaxUtil, and
 * replies pass back through the shared mApiCallBackListener.
 */
package fragments.Fax.utils.pdfZalteroUtil;

import activities.DocToMeApplication;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.common.Library;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.uiextensions.Module;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.annots.freetext.textbox.TextBoxAnnotHandler;
import com.zaltero.uiextensions.annots.freetext.textbox.TextBoxModule;
import com.zaltero.uiextensions.annots.freetext.typewriter.TypewriterAnnotHandler;
import com.zaltero.uiextensions.annots.freetext.typewriter.TypewriterModule;
import com.zaltero.uiextensions.annots.freetext.typewriter.TypewriterToolHandler;
import com.zaltero.uiextensions.annots.ink.InkAnnotHandler;
import com.zaltero.uiextensions.annots.ink.InkModule;
import com.zaltero.uiextensions.annots.ink.InkToolHandler;
import com.zaltero.uiextensions.config.Config;
import com.zaltero.uiextensions.controls.dialog.AppDialogManager;
import com.zaltero.uiextensions.modules.signature.SignatureDataUtil;
import com.zaltero.uiextensions.modules.signature.SignatureModule;
import com.zaltero.uiextensions.modules.signature.SignatureToolHandler;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchAddSignModel;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignAreaData;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;
import com.zaltero.uiextensions.modules.signature.carecinchModels.SignData;
import com.zaltero.uiextensions.modules.textselect.BlankSelectToolHandler;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailSupport;
import com.zaltero.uiextensions.pdfreader.IStateChangeListener;
import com.zaltero.uiextensions.pdfreader.impl.MainFrame;
import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.ValidationCheckUtil;
import com.zaltero.uiextensions.utils.careCinchListeners.ApiCallBackListener;
import com.zaltero.uiextensions.utils.careCinchListeners.ApiCallListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.LongTabMenuClickListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;
import com.zaltero.uiextensions.utils.carecinchUtil.BitmapUtil;

import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class ZalteroEditorUtil {
    private static final String TAG = "ZalteroEditorUtil::: ";
    /**
     * Page rotation used when no rotation can be read; rotations handled here run from 0 to 3.
     */
    private static final int ROTATE_NONE = 0;
    /**
     * Created by getInstance and cleared in onDestroy; all callers share the state held by this
     * one object.
     */
    private static ZalteroEditorUtil instance;
    /**
     * Stays null until initZalteRoLibrary gets past library setup; isValidPDFViewCtrl guards its
     * use.
     */
    private PDFViewCtrl mPdfViewCtrl = null;
    /**
     * Stays null until initZalteRoLibrary builds it; isValidExtensionManager guards nearly every
     * use.
     */
    private UIExtensionsManager mUiExtensionsManager = null;
    /**
     * Set by loadTypeWriterModule or setTypeWriterListenerForFaxDraft; setAnnotText does nothing
     * until one of them has run.
     */
    private TypewriterModule mTypewriterModule;
    /**
     * Activity used for signature service calls and dialogs. It is set by initZalteRoLibrary and
     * uploadSignFromDB and kept until the instance is dropped.
     */
    private FragmentActivity mActivity;
    /**
     * Receiver for the reply to the latest signature request. callApi, onMarkDefault and addSign
     * overwrite it at once, and deleteSign only after the user confirms, so the most recent
     * request decides who hears replies.
     */
    private ApiCallBackListener mApiCallBackListener;
    private boolean isEditText = false;
    /**
     * Main-thread handler that addSignCallback uses to delay pasting a new signature.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private ThumbnailSupport mThumbnailSupport;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Id of the signature being deleted. It is set when the user confirms, and
     * deleteSignatureCallback reads it to decide whether a new default is needed.
     */
    private String mSignDelKey = "";
    private SignatureModule mSignatureModule;
    private InkModule mInkModule;
    /**
     * Credentials read by initZalteRoLibrary on each call, so any change has to happen before it
     * runs.
     */
    public static String sn = "YOUR_ZALTERO_SN";
    public static String key = "YOUR_ZALTERO_KEY";
    private TextBoxModule mTextBoxModule;
    public static int FAX_DATE_FONT_SIZE = 14;

    /**
     * Hands the size to the Typewriter Module through onValueChanged with the property code 16L.
     * Nothing happens before initZalteRoLibrary or when the module is not found.
     */
    public void setFontSize(float fontSize) {
        if (isValidExtensionManager()) {
            Module typewriter = mUiExtensionsManager.getModuleByName("Typewriter Module");
            if (typewriter != null) {
                ((TypewriterModule) typewriter).onValueChanged(16L, fontSize);
            }
        }
    }

    public float getFontSize() {
        if (isValidExtensionManager()) {
            mUiExtensionsManager.getModuleByName("Typewriter Module");
        }
        return 14f;
    }

    /**
     * Lazy singleton: after onDestroy sets instance to null, the next call builds a fresh object
     * with no view control.
     */
    public static ZalteroEditorUtil getInstance() {
        if (instance == null)
            instance = new ZalteroEditorUtil();
        return instance;
    }

    public void initZalteRoLibrary(final FragmentActivity activity, final String pdfPath, final Bundle savedInstanceState,
                                 final UIExtensionsManager.OnDocOpen listener) {
        // A null activity stops setup before any field is touched, leaving earlier controls in
        // place.
        if (isActivityNull(activity)) return;
        mActivity = activity;

        //the library has to be initialized before any other zaltero code
        int errorCode = Library.initialize(sn, key);
        // A non-zero code ends setup before the view control and manager are built, so on a fresh
        // instance later calls become no-ops or return their fallback values.
        if (errorCode != 0) {
            Logger.log("Zaltero Lib ERROR CODE ==" + String.valueOf(errorCode));
            return;
        }

        mPdfViewCtrl = new PDFViewCtrl(activity);
        //get IConfig object from raw resource
        InputStream is = activity.getResources().openRawResource(R.raw.uiextensions_config);
        Config config = new Config(is);
        //set IConfig to UIextensionsManager
        mUiExtensionsManager = new UIExtensionsManager(activity, mPdfViewCtrl, config);
        // The manager is tied to the activity and the view control before the document opens. The
        // doc-open listener is registered only when one is given.
        if (isValidPDFViewCtrl()) {
            mUiExtensionsManager.setAttachedActivity(activity);
            mUiExtensionsManager.onCreate(activity, mPdfViewCtrl, savedInstanceState);
            mPdfViewCtrl.setUIExtensionsManager(mUiExtensionsManager);
            mUiExtensionsManager.openDocument(pdfPath, null);
            if (listener != null) mUiExtensionsManager.setOnDocOpen(listener);
            mUiExtensionsManager.enableTopToolbar(false);
            mUiExtensionsManager.enableBottomToolbar(false);
            // Copies the fax-deleted flag from the app preferences into the manager.
            mUiExtensionsManager.setFaxDeleted(DocToMeApplication.prefs.getFaxDeleted());
        }
    }


    /**
     * The new document is fully loaded before setDoc, so if loading throws, the view keeps its old
     * document and the exception is only printed.
     */
    public void reloadPdfFromPath(final String path) {
        try {
            if (isValidPDFViewCtrl()) {
                PDFDoc doc = new PDFDoc(path);
                doc.load(null);
                Logger.log(doc.getPageCount());
                mPdfViewCtrl.setDoc(doc);
                // These three calls make the view measure itself, lay out the new document's pages
                // and redraw.
                mPdfViewCtrl.requestLayout();
                mPdfViewCtrl.updatePagesLayout();
                mPdfViewCtrl.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if initZalteRoLibrary stopped before the manager was created.
     */
    public View getPdfReaderView() {
        if (isValidExtensionManager()) return mUiExtensionsManager.getContentView();
        return null;
    }

    public void onActivityResult(final FragmentActivity activity, final int requestCode, final int resultCode, final Intent data) {
        // Forwarding needs both an activity and a manager; otherwise the result is dropped.
        if (isActivityNull(activity) || !isValidExtensionManager()) return;
        mUiExtensionsManager.handleActivityResult(activity, requestCode, resultCode, data);
    }

    public void setOnTouchEventListener(PDFViewCtrl.ITouchEventListener touchEventListener) {
        if (isValidPDFViewCtrl())
            mPdfViewCtrl.registerTouchEventListener(touchEventListener);
    }

    public void setOnStateChangeListener(IStateChangeListener listener) {
        if (isValidExtensionManager())
            mUiExtensionsManager.registerStateChangeListener(listener);
    }

    private boolean isValidExtensionManager() {
        return mUiExtensionsManager != null;
    }

    /**
     * Returns false without a view control; otherwise it returns whatever the control's
     * onTouchEvent reports.
     */
    public boolean pdfViewCtrlOnTouch(MotionEvent event) {
        return isValidPDFViewCtrl() && mPdfViewCtrl.onTouchEvent(event);
    }

    /**
     * Each lifecycle forwarder passes the call on only when the manager exists and the activity is
     * non-null.
     */
    public void onStart(FragmentActivity activity) {
        if (isValidExtensionManager() && !isActivityNull(activity))
            mUiExtensionsManager.onStart(activity);
    }

    public void onPause(FragmentActivity activity) {
        if (isValidExtensionManager() && !isActivityNull(activity))
            mUiExtensionsManager.onPause(activity);
    }

    public void onResume(FragmentActivity activity) {
        if (isValidExtensionManager() && !isActivityNull(activity))
            mUiExtensionsManager.onResume(activity);
    }

    public void onStop(FragmentActivity activity) {
        if (isValidExtensionManager() && !isActivityNull(activity))
            mUiExtensionsManager.onStop(activity);
    }

    /**
     * Unlike the other forwarders, this one uses the activity before any check, so it must not be
     * null. The keep-screen-on flag is cleared even when the manager was never created.
     */
    public void onDestroy(FragmentActivity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!isValidExtensionManager()) return;
        mUiExtensionsManager.onDestroy(activity);
        // A failure to restore the system UI is logged and does not stop the instance from being
        // dropped.
        try {
            AppUtil.showSystemUI(activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The next getInstance call builds a new instance with no view control, so
        // initZalteRoLibrary has to run again.
        instance = null;
    }

    public void onConfigurationChanged(FragmentActivity activity, Configuration config) {
        if (!isValidExtensionManager() || isActivityNull(activity)) return;
        (((MainFrame) mUiExtensionsManager.getMainFrame())).updateSettingBar();
        mUiExtensionsManager.onConfigurationChanged(activity, config);
    }

    public void insertPageAtEnd() {
    }

    public void onCreate() {

    }

    /**
     * Turns only the current page one step within 0 to 3 and then lays pages out again. A read or
     * write failure is printed.
     */
    public void rotatePage(boolean isClockWise) {
        if (isValidPDFViewCtrl()) {
            try {
                int clockRotate = 1;
                int antiClockRotate = 3;
                int currentPageIndex = mPdfViewCtrl.getCurrentPage();
                int pageRotation = mPdfViewCtrl.getDoc().getPage(currentPageIndex).getRotation();
                if (isClockWise) {
                    // Clockwise adds one and wraps 3 to 3 - 3 = 0: a rotation of 1 becomes 2, and
                    // 3 becomes 0.
                    pageRotation = pageRotation < 3 ? pageRotation + clockRotate : antiClockRotate - pageRotation;
                } else {
                    // Anticlockwise subtracts one and wraps 0 to 0 + 3 = 3: a rotation of 2
                    // becomes 1, and 0 becomes 3.
                    pageRotation = pageRotation > 0 ? pageRotation - clockRotate : pageRotation + antiClockRotate;
                }
                mPdfViewCtrl.getDoc().getPage(currentPageIndex).setRotation(pageRotation);
                mPdfViewCtrl.updatePagesLayout();
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any file already at savePath is deleted first. The save runs only with a view control, and
     * the listener reaches the manager only when both exist.
     */
    public void savePdfDoc(final String savePath, final UIExtensionsManager.OnDocSave saveListener) {
        File file = new File(savePath);
        if (file.exists())
            file.delete();
        if (isValidPDFViewCtrl())
            mPdfViewCtrl.saveDoc(savePath, 0);
        if (saveListener != null) {
            if (isValidExtensionManager())
                mUiExtensionsManager.setOnDocSave(saveListener);
        }
    }

    /**
     * Removes the page now shown, passing its index as a one-element array.
     */
    public void removeCurrentPage() {
        if (isValidPDFViewCtrl())
            mPdfViewCtrl.removePages(new int[]{mPdfViewCtrl.getCurrentPage()});
    }

    /**
     * Removes index 0 whatever page is on screen.
     */
    public void removeFirstPage() {
        if (isValidPDFViewCtrl())
            mPdfViewCtrl.removePages(new int[]{0});
    }

    /**
     * -1 means that no view control exists.
     */
    public int getCurrentPage() {
        if (isValidPDFViewCtrl())
            return mPdfViewCtrl.getCurrentPage();
        return -1;
    }

    public void pdfViewCtrlInvalidate() {
        if (isValidPDFViewCtrl())
            mPdfViewCtrl.invalidate();
    }

    /**
     * Gives the page count as text, read from the manager's own view control, or an empty string
     * when the manager is missing.
     */
    public String getPageCount() {
        return isValidExtensionManager() ? String.valueOf(mUiExtensionsManager.getPDFViewCtrl().getPageCount()) : "";
    }

    /**
     * -1 when no manager exists; otherwise the state last set through changeState.
     */
    public int getPdfReaderState() {
        if (isValidExtensionManager())
            return mUiExtensionsManager.getState();
        return -1;
    }

    /**
     * Makes the typewriter tool current before attaching listeners. The order matters because
     * getTypeWriterHandler only returns the current handler once it is a TypewriterToolHandler.
     */
    public void loadTypeWriterModule(AppBaseEventListener listener,
                                     OnAnnotEditListener aEditListener, BaseMenuEventListener baseMenuListener) {
        if (isValidExtensionManager()) {
            mTypewriterModule = (TypewriterModule) mUiExtensionsManager.getModuleByName("Typewriter Module");
            mUiExtensionsManager.setCurrentToolHandler(mTypewriterModule.getToolHandler());
            mUiExtensionsManager.changeState(1);
            if (getInstance().getTypeWriterHandler() != null) {
                getInstance().getTypeWriterHandler().setOnMyAppEventCallbackListener(listener);
            }
            ((TypewriterAnnotHandler) mTypewriterModule.getAnnotHandler()).setOnAnnotEditListener(aEditListener);
            ((TypewriterAnnotHandler) mTypewriterModule.getAnnotHandler()).setOnBaseMenuEventListener(baseMenuListener);
        }
    }

    /**
     * Null when there is no manager or another tool is current, so callers must check before use.
     */
    public TypewriterToolHandler getTypeWriterHandler() {
        if (isValidExtensionManager()) {
            if (mUiExtensionsManager.getCurrentToolHandler() instanceof TypewriterToolHandler) {
                return (TypewriterToolHandler) mUiExtensionsManager.getCurrentToolHandler();
            }
        }
        return null;
    }

    /**
     * Takes effect only while the typewriter tool is current; otherwise nothing changes.
     */
    public void enableMultiBox(boolean enable) {
        if (getTypeWriterHandler() != null) {
            getTypeWriterHandler().setEnableMultiBox(enable);
        }
    }

    /**
     * False whenever the typewriter tool is not current.
     */
    public boolean isMultiBoxEnable() {
        boolean status = false;
        if (getTypeWriterHandler() != null) {
            status = getTypeWriterHandler().isEnableMultiBox();
        } else status = false;
        return status;
    }

    /**
     * Loads signing with no custom sign areas: customSign false, an empty list and empty first and
     * last names.
     */
    public void loadSignatureModule(AppBaseEventListener listener,
                                    BaseMenuEventListener popMenuListener,
                                    BaseBottomMenuItemListener bottomMenuItemListener) {
        loadSignatureModule(listener, popMenuListener, bottomMenuItemListener, false,
                new ArrayList<CareCinchSignAreaData>(), "", "");
    }

    /**
     * Attaches the bottom menu listener to MainFrame, gives the PSI Signature Module its menu
     * listener and sign area data, and makes its tool current. It then switches state and hooks
     * the app listener and mApiCallListener onto the handler the manager reports.
     */
    public void loadSignatureModule(AppBaseEventListener listener,
                                    BaseMenuEventListener popMenuListener,
                                    BaseBottomMenuItemListener bottomMenuItemListener,
                                    boolean customSign, ArrayList<CareCinchSignAreaData> list,
                                    String firstName, String lastName) {

        if (isValidExtensionManager()) {
            Logger.log(TAG + "loadSignatureModule Name:" + firstName + " " + lastName);
            mSignatureModule = (SignatureModule) mUiExtensionsManager.getModuleByName("PSI Signature Module");
            ((MainFrame) mUiExtensionsManager.getMainFrame()).setBaseBottomMenuItemListener(bottomMenuItemListener);
            // If the module is missing, the state still changes but no signature tool handler is
            // installed.
            if (mSignatureModule != null) {
                ((SignatureToolHandler) mSignatureModule.getToolHandler()).setBaseMenuEventListener(popMenuListener);
                ((SignatureToolHandler) mSignatureModule.getToolHandler()).setSignAreaData(customSign, list, firstName, lastName);
                mUiExtensionsManager.setCurrentToolHandler(mSignatureModule.getToolHandler());
            }
            mUiExtensionsManager.changeState(5);
            // getSignatureToolHandler asks the manager rather than mSignatureModule, so the
            // listeners go to whichever signature handler the manager holds.
            if (getSignatureToolHandler() != null) {
                getSignatureToolHandler().setOnMyAppEventCallbackListener(listener);
                getSignatureToolHandler().setApiCallListener(mApiCallListener);
            }
        }
    }

    /**
     * Does the same setup as loadSignatureModule without menu listeners or sign areas. It then
     * replays a single tap at touchPoint on the current page so the signature tool acts there.
     */
    public void addSingOnPage(PointF touchPoint, AppBaseEventListener listener) {
        if (isValidExtensionManager()) {
            mSignatureModule = (SignatureModule) mUiExtensionsManager.getModuleByName("PSI Signature Module");
            if (mSignatureModule != null) {
                mUiExtensionsManager.setCurrentToolHandler(mSignatureModule.getToolHandler());
            }
            mUiExtensionsManager.changeState(5);
            if (getSignatureToolHandler() != null) {
                getSignatureToolHandler().setOnMyAppEventCallbackListener(listener);
                getSignatureToolHandler().setApiCallListener(mApiCallListener);
                getSignatureToolHandler().onSingleTapConfirmed(getCurrentPage(), touchPoint, true);
            }
        }
    }

    /**
     * Has an effect only after a load call has stored mSignatureModule.
     */
    public void setSignAreaDataForSignatureModule(boolean customSign, ArrayList<CareCinchSignAreaData> list,
                                                  String firstName, String lastName) {
        if (isValidExtensionManager()) {
            if (mSignatureModule != null) {
                ((SignatureToolHandler) mSignatureModule.getToolHandler()).setSignAreaData(customSign, list, firstName, lastName);
            }
        }
    }

    /**
     * Bridges signature tool requests to the services (list fetch, default marking, upload and
     * delete), and each one answers through mApiCallBackListener.
     */
    private final ApiCallListener mApiCallListener = new ApiCallListener() {
        @Override
        public void callApi(ApiCallBackListener listener) {
            mApiCallBackListener = listener;
            loadSignatureList();
        }

        @Override
        public void onMarkDefault(final String id, final ApiCallBackListener listener) {
            mApiCallBackListener = listener;
            // Once markDefaultSign finishes, the reply code is read from the shared GeneralModel
            // singleton.
            FaxUtil.getInstance().markDefaultSign(mActivity, id, true, () -> {
                if (mApiCallBackListener != null) {
                    mApiCallBackListener.onCallBack(GeneralModel.getInstance().response.code);
                }
            });
        }

        @Override
        public void addSign(Bitmap bmp, Rect rect, ApiCallBackListener listener) {
            mApiCallBackListener = listener;
            // A null bitmap or missing activity drops the upload, so the listener gets no reply.
            if (!isActivityNull(mActivity) && bmp != null) {
                addSignature(bmp, rect);
            }
        }

        @Override
        public void deleteSign(String id, ApiCallBackListener listener) {
            if (!isActivityNull(mActivity)) {
                // Nothing is sent unless the confirmation dialog is accepted; the listener and the
                // id are stored only then.
                DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM, DialogUtil.DEL_MSG, result -> {
                    if (DialogUtil.isAccept(result)) {
                        mApiCallBackListener = listener;
                        mSignDelKey = id;
                        // The reply goes to deleteSignatureCallback, which is named here by
                        // string.
                        new EFaxService(mActivity).deleteSignature(id, new CallBack(ZalteroEditorUtil.this, "deleteSignatureCallback"), true);
                    }
                });
            }
        }
    };

    /**
     * The listener hears back only on a valid response code; a failed load produces no callback.
     */
    private void loadSignatureList() {
        if (!isActivityNull(mActivity))
            FaxUtil.getInstance().loadSignatureList(mActivity, true, () -> {
                if (ServiceUtil.isValidCode(CareCinchSignModel.getInstance().response.code)) {
                    if (mApiCallBackListener != null)
                        mApiCallBackListener.onCallBack(CareCinchSignModel.getInstance());
                }
            });
    }

    /**
     * Builds the upload body: image data from BitmapUtil.convert, device android, is_default 1,
     * and rect as left,top,right,bottom. For example, Rect(10, 20, 110, 70) gives "10,20,110,70",
     * and rect is left out when null. A JSONException is printed and no request is sent.
     */
    private void addSignature(Bitmap bmp, Rect rect) {
        try {
            String imgData = BitmapUtil.convert(bmp);
            JSONObject object = new JSONObject();
            object.put("image_data", imgData);
            object.put("device", "android");
            object.put("is_default", "1");
            if (rect != null)
                object.put("rect", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
            // The reply goes to addSignCallback, which is named here by string.
            new EFaxService(mActivity).addSignature(object, new CallBack(this, "addSignCallback"), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * State for uploading locally stored signatures one at a time: the keys from
     * SignatureDataUtil, the index of the upload in flight, and whether the current upload belongs
     * to that chain.
     */
    private List<String> keys = null;
    private int index = 0;
    private boolean uploadFromDB = false;

    /**
     * Copies the reply into the CareCinchAddSignModel singleton and acts only on a valid code. It
     * notifies the listener, advances the upload chain when one is active, and schedules the
     * signature paste.
     */
    public void addSignCallback(Object caller, Object e) {
        CareCinchAddSignModel.getInstance().setList((CareCinchAddSignModel) e);
        if (ServiceUtil.isValidCode(CareCinchAddSignModel.getInstance().response.code)) {
            if (mApiCallBackListener != null) mApiCallBackListener.onCallBack(e);
            // continue with the next locally stored signature, then refresh the list
            if (uploadFromDB) {
                ++index;
                // With three keys, for example, uploads go out for index 0, 1 and 2; after the
                // third reply index is 3, so the list is reloaded instead.
                if (keys != null && index < keys.size()) {
                    uploadSignFromDB(mActivity);
                } else
                    loadSignatureList();
            }
            // The paste runs 200 ms later on the main thread, and only once onlyAddSigFromEditor
            // has set isNewSignature.
            handler.postDelayed(() -> {
                if (isNewSignature) {
                    pasteDefPickedSignature();
                }
            }, 200);
        }
    }

    /**
     * Needs mMotEveForSigPaste and mTouchPForSigPaste from onlyAddSigFromEditor. The signature
     * goes on the current page at the stored touch point raised by 40 units, so a y of 300 becomes
     * 260.
     */
    private void pasteDefPickedSignature() {
        PointF viewPointPDF = new PointF(mMotEveForSigPaste.getX(), mMotEveForSigPaste.getY());
        PointF pointPDF = new PointF(mTouchPForSigPaste.x, mTouchPForSigPaste.y - 40.0F);
        getInstance().getPDFViewCtrl().convertDisplayViewPtToPageViewPt(viewPointPDF, viewPointPDF, getCurrentPage());
        getInstance().getSignatureToolHandler().addSignature(getCurrentPage(), pointPDF, true);
    }

    /**
     * Stores the reply, then takes one of three paths. With a single signature the code is
     * returned at once. If the deleted one was the default, the next id is marked default (unless
     * it is empty) before reloading. Otherwise the list is reloaded directly, and every reload
     * path shows a progress bar that performSignList dismisses.
     */
    public void deleteSignatureCallback(Object caller, Object e) {
        GeneralModel.getInstance().setList((GeneralModel) e);
        if (CareCinchSignModel.getInstance().isSignSizeOne()) {
            if (mApiCallBackListener != null)
                mApiCallBackListener.onCallBack(GeneralModel.getInstance().response.code);
            return;
        }
        if (CareCinchSignModel.getInstance().isDefaultSign(mSignDelKey)) {
            String nextDefaultId = CareCinchSignModel.getInstance().getNextDefaultId(mSignDelKey);
            if (("" + nextDefaultId).isEmpty()) {
                ServiceProgressDialog.showProgressBar(mActivity, "");
                performSignList();
                return;
            }
            ServiceProgressDialog.showProgressBar(mActivity, "");
            // markDefaultSign runs with false, and performSignList runs once it completes.
            FaxUtil.getInstance().markDefaultSign(mActivity, nextDefaultId, false, this::performSignList);
            return;
        }
        ServiceProgressDialog.showProgressBar(mActivity, "");
        performSignList();
    }

    /**
     * Reloads the list with false, then dismisses the progress bar and passes on the GeneralModel
     * response code.
     */
    private void performSignList() {
        FaxUtil.getInstance().loadSignatureList(mActivity, false, () -> {
            ServiceProgressDialog.dismissProgressBar();
            if (mApiCallBackListener != null)
                mApiCallBackListener.onCallBack(GeneralModel.getInstance().response.code);
        });
    }


    /**
     * Null without a manager.
     */
    public SignatureToolHandler getSignatureToolHandler() {
        if (isValidExtensionManager()) {
            return mUiExtensionsManager.getSignatureToolHandler();
        }
        return null;
    }

    /**
     * Wires the menu listeners onto the Ink Module's annot and tool handlers, then makes its tool
     * current and switches state.
     */
    public void loadInkModule(BaseMenuEventListener popMenuListener, BaseBottomMenuItemListener bottomMenuItemListener) {
        if (isValidExtensionManager()) {
            mInkModule = (InkModule) mUiExtensionsManager.getModuleByName("Ink Module");
            ((InkAnnotHandler) mInkModule.getAnnotHandler()).setBaseMenuEventListener(popMenuListener);
            ((InkToolHandler) mInkModule.getToolHandler()).setBaseBottomMenuItemListener(bottomMenuItemListener);
            mUiExtensionsManager.setCurrentToolHandler(mInkModule.getToolHandler());
            mUiExtensionsManager.changeState(6);
        }
    }

    /**
     * Null when there is no view control or the page cannot be read.
     */
    public PDFPage getCurrentPDFPage() {
        if (isValidPDFViewCtrl()) {
            try {
                return mPdfViewCtrl.getDoc().getPage(getCurrentPage());
            } catch (PDFException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the field as it stands, which is null before initZalteRoLibrary.
     */
    public PDFViewCtrl getPDFViewCtrl() {
        return mPdfViewCtrl;
    }

    public void setAnnotText(String text) {
        if (mTypewriterModule != null) {
            mTypewriterModule.setAnnotationText(text);
        }
    }

    public void resetTypewriter() {
        if (isValidExtensionManager()) {
            mUiExtensionsManager.setCurrentToolHandler(null);
            mUiExtensionsManager.setCurrentToolHandler(null);
            mUiExtensionsManager.changeState(4);
        }
    }

    public void convertDisplayViewPtToPageViewPt(PointF point, PointF pageViewPoint, int pageIndex) {
        if (isValidPDFViewCtrl())
            mPdfViewCtrl.convertDisplayViewPtToPageViewPt(point, pageViewPoint, pageIndex);
    }

    /**
     * Shares the ThumbnailSupport tag with showThumbnailDialogForRotation, so both reuse one
     * fragment and each call resets all of its settings.
     */
    public ThumbnailSupport showThumbnailDialog(FragmentActivity activity,
                                                String title, boolean isFirstPagePreSelect, List<String> selectedPages, AppBaseEventListener listener) {
        // reuse an already attached dialog fragment if there is one
        mThumbnailSupport = (ThumbnailSupport) activity.getSupportFragmentManager()
                .findFragmentByTag("ThumbnailSupport");
        if (mThumbnailSupport == null) {
            mThumbnailSupport = new ThumbnailSupport();
        }
        mThumbnailSupport.init(mPdfViewCtrl);
        mThumbnailSupport.setOnMyAppEventCallbackListener(listener);

        // A null selectedPages falls back to ZalteRoUtils.getThumbnailIndexList.
        if (selectedPages != null) {
            // The caller's page list is turned into indexes by
            // ZalteRoUtils.getPreSelectedIndexList.
            mThumbnailSupport.setSelectedIndexList(ZalteRoUtils.getPreSelectedIndexList(selectedPages));
        } else {
            List<Integer> thumIdList = ZalteRoUtils.getThumbnailIndexList();
            mThumbnailSupport.setSelectedIndexList(thumIdList);
        }
        mThumbnailSupport.setCustomTitle(title);
        mThumbnailSupport.setFirstPagePreSelect(isFirstPagePreSelect);
        mThumbnailSupport.setViewForRotatePages(false);
        AppDialogManager.getInstance().showAllowManager(mThumbnailSupport,
                activity.getSupportFragmentManager(), "ThumbnailSupport", null);
        return mThumbnailSupport;
    }

    /**
     * Opens the same fragment in rotation mode, with nothing preselected and no first-page
     * preselect.
     */
    public ThumbnailSupport showThumbnailDialogForRotation(FragmentActivity activity,
                                                           String title, AppBaseEventListener listener) {
        // reuse an already attached dialog fragment if there is one
        mThumbnailSupport = (ThumbnailSupport) activity.getSupportFragmentManager()
                .findFragmentByTag("ThumbnailSupport");
        if (mThumbnailSupport == null) {
            mThumbnailSupport = new ThumbnailSupport();
        }
        mThumbnailSupport.init(mPdfViewCtrl);
        mThumbnailSupport.setOnMyAppEventCallbackListener(listener);

        mThumbnailSupport.setSelectedIndexList(new ArrayList<Integer>());
        mThumbnailSupport.setCustomTitle(title);
        mThumbnailSupport.setFirstPagePreSelect(false);
        mThumbnailSupport.setViewForRotatePages(true);
        AppDialogManager.getInstance().showAllowManager(mThumbnailSupport,
                activity.getSupportFragmentManager(), "ThumbnailSupport", null);
        return mThumbnailSupport;
    }

    /**
     * Closes open menus, clears any current tool and switches state, leaving no annotation tool
     * active.
     */
    public void unLoadCurrentModule() {
        if (isValidExtensionManager()) {
            mUiExtensionsManager.triggerDismissMenuEvent();
            if (mUiExtensionsManager.getCurrentToolHandler() != null) {
                mUiExtensionsManager.setCurrentToolHandler(null);
            }

            if (isValidExtensionManager()) {
                mUiExtensionsManager.changeState(1);
            }
        }
    }


    /**
     * These setters are static on BlankSelectToolHandler and do not use mUiExtensionsManager, so
     * they work before initZalteRoLibrary has run.
     */
    public void setAnnotEditListenerOnLongPress(OnAnnotEditListener listener) {
        BlankSelectToolHandler.setOnAnnotEditListener(listener);
    }

    public void setInkBottomMenuItemListenerOnLongPress(BaseBottomMenuItemListener listener) {
        BlankSelectToolHandler.setInkBottomMenuItemListener(listener);
    }

    public void setTextMenuItemListenerOnLongPress(BaseMenuEventListener listener) {
        BlankSelectToolHandler.setTextBottomMenuItemListener(listener);
    }

    public void setSignMenuItemListenerOnLongPress(BaseBottomMenuItemListener bottomMenuItemListener, BaseMenuEventListener popMenuListener) {
        BlankSelectToolHandler.setSignBottomMenuItemListener(bottomMenuItemListener, popMenuListener);
    }

    public void setLongTabClickListener(LongTabMenuClickListener clickListener) {
        BlankSelectToolHandler.setLongTabMenuClickListener(clickListener);
    }

    /**
     * Reattaches mApiCallListener so signature requests keep reaching the services; nothing
     * happens without a signature handler.
     */
    public void setApiCallListener() {
        if (getSignatureToolHandler() != null) {
            getSignatureToolHandler().setApiCallListener(mApiCallListener);
        }
    }

    /**
     * Stores the typewriter module so setAnnotText works, while the listeners go to the Textbox
     * Module's annot handler.
     */
    public void setTypeWriterListenerForFaxDraft(OnAnnotEditListener aEditListener,
                                                 BaseMenuEventListener baseMenuListener) {
        if (isValidExtensionManager()) {
            mTypewriterModule = (TypewriterModule) mUiExtensionsManager.getModuleByName("Typewriter Module");
            mTextBoxModule = (TextBoxModule) mUiExtensionsManager.getModuleByName("Textbox Module");
            ((TextBoxAnnotHandler) mTextBoxModule.getAnnotHandler()).setOnAnnotEditListener(aEditListener);
            ((TextBoxAnnotHandler) mTextBoxModule.getAnnotHandler()).setOnBaseMenuEventListener(baseMenuListener);
        }
    }

    /**
     * Only the ink annot handler's menu listener is set here.
     */
    public void setInkModuleListenerForFaxDraft(BaseMenuEventListener poPmenuListener,
                                                BaseBottomMenuItemListener bottomMenuItemListener) {
        if (isValidExtensionManager()) {
            mInkModule = (InkModule) mUiExtensionsManager.getModuleByName("Ink Module");
            ((InkAnnotHandler) mInkModule.getAnnotHandler()).setBaseMenuEventListener(poPmenuListener);
        }
    }


    /**
     * Falls back to ROTATE_NONE without a view control or when reading the page fails; the failure
     * is logged.
     */
    public int getCurrentPageRotation() {
        int pageRotate = ROTATE_NONE;
        try {
            if (isValidPDFViewCtrl()) {
                int currentPageIndex = mPdfViewCtrl.getCurrentPage();
                pageRotate = mPdfViewCtrl.getDoc().getPage(currentPageIndex).getRotation();
            }
        } catch (PDFException e) {
            Logger.logException(e);
        }
        return pageRotate;
    }

    public boolean isValidPDFViewCtrl() {
        return ValidationCheckUtil.isValidPdfViewCtrl(mPdfViewCtrl);
    }

    public void disableToolbars() {
        if (isValidExtensionManager()) {
            mUiExtensionsManager.enableTopToolbar(false);
            mUiExtensionsManager.enableBottomToolbar(false);
        }
    }

    /**
     * Needs both the manager and a valid document manager; otherwise the value is ignored.
     */
    public void setDirection(String value) {
        if (isValidExtensionManager() && mUiExtensionsManager.isValidDocManager()) {
            mUiExtensionsManager.getDocumentManager().setDirection(value);
        }
    }


    /**
     * Uploads the next locally stored signature unless the server list already holds one from
     * android. The key list is read once and index picks the entry. addSignCallback then advances
     * index and calls back here until the keys run out.
     */
    public void uploadSignFromDB(FragmentActivity activity) {
        if (!isAlreadyUploaded()) {
            if (isActivityNull(activity)) return;
            mActivity = activity;
            if (keys == null) keys = SignatureDataUtil.getRecentKeys(activity);
            if (keys != null) {
                HashMap<String, Object> data = SignatureDataUtil.getBitmapByKey(activity, keys.get(index));
                Bitmap bmp = (Bitmap) data.get("bitmap");
                Rect rect = (Rect) data.get("rect");
                // An entry without a bitmap sends nothing, so no reply arrives and the chain stops
                // there.
                if (bmp != null) {
                    bmp = BitmapUtil.getBitmapWithTransparentBG(bmp);
                    uploadFromDB = true;
                    addSignature(bmp, rect);
                }
            }
        }
    }

    /**
     * True as soon as any signature in the loaded list has device android (case ignored); false
     * when the list is not valid.
     */
    private boolean isAlreadyUploaded() {
        boolean isAlreadyUploaded = false;
        if (CareCinchSignModel.getInstance().isValidSignList()) {
            for (int i = 0; i < CareCinchSignModel.getInstance().response.data.size(); i++) {
                SignData data = CareCinchSignModel.getInstance().response.data.get(i);
                if (data.device.equalsIgnoreCase("android")) {
                    isAlreadyUploaded = true;
                    break;
                }
            }
        }
        return isAlreadyUploaded;
    }

    /**
     * Looks up the BlankSelect Tool handler by type and closes its long-press menu if one is
     * found.
     */
    public void dismissLogTabMenu() {
        if (!ValidationCheckUtil.isValidUiExtensionsManager(mUiExtensionsManager)) return;
        BlankSelectToolHandler blankSelectToolHandler = (BlankSelectToolHandler) mUiExtensionsManager.getToolHandlerByType("BlankSelect Tool");
        if (blankSelectToolHandler != null) {
            blankSelectToolHandler.dismissMenu();
        }
    }

    /**
     * True when no signature module has been loaded, so nothing counts as pending.
     */
    public boolean areAllSignDone() {
        if (isValidExtensionManager() && mSignatureModule != null) {
            return ((SignatureToolHandler) (mSignatureModule.getToolHandler())).areAllSignDone();
        }
        return true;
    }

    /**
     * False without a manager or a valid document manager.
     */
    public boolean isDocModify() {
        if (isValidExtensionManager() && mUiExtensionsManager.isValidDocManager()) {
            return mUiExtensionsManager.getDocumentManager().isDocModified();
        } else return false;
    }

    /**
     * True only when the Ink Module is loaded, its tool handler is an InkToolHandler, and that
     * handler is in eraser mode.
     */
    public boolean isCurrentToolEraser() {
        return (mInkModule != null && (mInkModule.getToolHandler() != null) &&
                ((mInkModule.getToolHandler() instanceof InkToolHandler)) &&
                ((InkToolHandler) mInkModule.getToolHandler()).isCurrentToolTypeEraser());
    }

    /**
     * Touch event and point saved by onlyAddSigFromEditor for pasteDefPickedSignature.
     */
    private MotionEvent mMotEveForSigPaste;
    private PointF mTouchPForSigPaste;


    /**
     * Saves the touch and loads signing with default arguments. If a signature list is already
     * loaded it pastes at once; otherwise it sets isNewSignature so addSignCallback pastes once a
     * signature is saved.
     */
    public void onlyAddSigFromEditor(AppBaseEventListener listener,
                                     BaseMenuEventListener popMenuListener,
                                     BaseBottomMenuItemListener bottomMenuItemListener,
                                     PointF pointPDF, MotionEvent motEve) {
        Logger.log("LongTabMenuClickListener ====> onDateAndSignItemClick");
        mTouchPForSigPaste = pointPDF;
        mMotEveForSigPaste = motEve;
        getInstance().loadSignatureModule(listener, popMenuListener, bottomMenuItemListener, false,
                new ArrayList<>(), "", "");
        if (CareCinchSignModel.getInstance().isValidSignList()) pasteDefPickedSignature();
        else isNewSignature = true;
    }

    /**
     * Set by onlyAddSigFromEditor when no signature list is loaded yet, and read by
     * addSignCallback.
     */
    private boolean isNewSignature;

    /**
     * Adds a typewriter annotation only for text that TextUtils accepts. The typewriter tool is
     * loaded first so that getTypeWriterHandler returns it.
     */
    public void addTextAnnot(String text, RectF _rect, boolean tapTypeForDate, AppBaseEventListener listener,
                             final OnAnnotEditListener aEditListener,
                             BaseMenuEventListener baseMenuListener) {
        if (TextUtils.isTextValid(text)) {
            loadTypeWriterModule(listener, aEditListener, baseMenuListener);
            TypewriterToolHandler handler = getTypeWriterHandler();
            float appropriateFontSize = handler.getFontSize();
            // Shrinks the handler's size by a fifth for date taps and by a quarter otherwise, so
            // 20 becomes 16 or 15.
            appropriateFontSize = appropriateFontSize - (appropriateFontSize / (tapTypeForDate ? 5.0F : 4.0F));
            handler.createFTAnnot(text, _rect, appropriateFontSize);
        }
    }

    private boolean isActivityNull(FragmentActivity activity) {
        return activity == null;
    }
}
