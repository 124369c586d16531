package fragments.Fax.fragments;
import activities.DocToMeApplication;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.sdk.pdf.annots.FreeText;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.pdfreader.IStateChangeListener;
import com.zaltero.uiextensions.utils.AppUtil;
import com.zaltero.uiextensions.utils.careCinchListeners.AppMenuListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BottomMenuItemsListener;
import com.zaltero.uiextensions.utils.careCinchListeners.LongTabMenuClickListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

import fragments.BaseFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.utils.EditorMenuUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import java.util.HashMap;
import org.evsarix.carecinch.R;
import util.utilities.AppParam;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.timerUtil.TimerDelayUtil;

public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {

    private final String TEXT_TAG = "tag_typewriter_text";
    private final String DATE_TAG = "tag_typewriter_date";
    private final String PRO_INFO_TAG = "tag_typewriter_pro_info";
    /**
     * This handler runs on the main looper, so posted work runs on the UI thread.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final boolean isLinkFromBackSpace = false;
    private final HashMap<Object, Boolean> mOptionMenuVisibilitySates = new HashMap<>();
    private AppMenuListener.SignatureMenuClick mSignatureMenuClickListener;
    private String remindMeLaterTime = "";
    // Callback for when the Zaltero document is saved.
    private final UIExtensionsManager.OnDocSave onDocSaveListener = () -> {
        if (isValidAct()) {
            final String filePath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
            // A save that follows an annotation delete only reloads the PDF and refreshes the
            // page. Any other save uploads the modified file.
            if (this.isPdDelete) {
                ZalteroEditorUtil.getInstance().reloadPdfFromPath(filePath);
                //updating the page view after deleting the annotation
                this.mHandler.postDelayed(this::updatePageViewAfterDelete, 200);
                // Reset so that the next save uploads again.
                isPdDelete = false;
            } else {
                performUploadFile(filePath);
            }
        }
    };
    private FreeText mFreeText;
    private PointF mTouchPoint;
    private CheckBox checkBoxCombineText;
    private boolean isDocumentUpdated;
    private boolean isTextEdit = false;
    private EditText editTextDocumentDate;
    private boolean isDateEdit = false;
    private EditText edtAnnot;
    private FreeText mDateFreeText;
    private FreeText mProInfoFreeText;
    private EditText mFTDateEt;
    private EditText mFTTypeWriterEt;
    private RectF mRectText;
    private boolean mIsDateWithSign;
    private String txtAdditionalComments = "";
    /**
     * The default of 14 matches the "normal" font choice.
     */
    private int mSelectedFontSize = 14;
    /**
     * Large maps to 20, normal to 14 and small to 12. Any other id leaves the size unchanged but
     * still stores it.
     */
    private final RadioGroup.OnCheckedChangeListener fontChangeListener = (radioGroup, checkedId) -> {
        switch (checkedId) {
            case R.id.rad_font_large:
                mSelectedFontSize = 20;
                break;

            case R.id.rad_font_normal:
                mSelectedFontSize = 14;
                break;

            case R.id.rad_font_small:
                mSelectedFontSize = 12;
                break;

            default:
                break;
        }
        DocToMeApplication.prefs.setEFaxFontSize(mSelectedFontSize);
    };
    private Handler mHandler;
    private boolean isProInfoEdit = false;
    private boolean isPdDelete = false;
    // Once the reader reaches state 5, places the pending signature beside the date text.
    private final IStateChangeListener pdfReaderStateChangeListener = new IStateChangeListener() {
        @Override
        public void onStateChanged(int oldState, int newState) {
            // Only a signature queued by the date-and-sign long-tap flow is placed here, and only
            // once the reader reports state 5.
            if (newState == 5 && isAddSign) {
                try {

                    if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null) {
                        if (mTouchPoint != null) {
                            Logger.log("before TouchPoint ==== X =" + mTouchPoint.x + " Y = " + mTouchPoint.y);

                            // Both calls convert in place and overwrite mTouchPoint and mRectText,
                            // so later code reads page-view coordinates, not the values stored by
                            // the long tap.
                            ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(mTouchPoint, mTouchPoint, getCurrentPage());
                            ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(mRectText, mRectText, getCurrentPage());

                            Logger.log("after TouchPoint ==== X =" + mTouchPoint.x + " Y = " + mTouchPoint.y);
                            // Despite its name, "bottom" is the x coordinate of the signature
                            // point and "top" is its y. Example: a rect with left 100, right 300,
                            // top 400 and height 40 gives x = 200 + 50 = 250 and y = 400 - 40 - 60
                            // = 300.
                            float bottom = mRectText.centerX() + 50;
                            float top = mRectText.top - (mRectText.height()) - 60;
                            // If placing the signature above the text would leave y under 60, it
                            // goes 60 below the text rect instead. Example: rect top 80, height 30
                            // gives -10, so y becomes bottom + 60.
                            if (top < 60) {
                                top = mRectText.bottom + 60;
                            }

                            Logger.log("After calculations :" + " X ==== " + bottom + " Y ==== " + top);
                            int quadrant = ZalteroEditorUtil.getInstance().getCurrentPageRotation();
                            // For rotation values 1 and 3, the point is built from the touch point
                            // offset by the text rect instead. Example: touch x 50 and rect left
                            // 90 give x = 50 + 90 + 30 = 170.
                            if (quadrant == 1 || quadrant == 3) {
                                bottom = mTouchPoint.x + mRectText.left + (mRectText.left / 3);

                                // A negative touch y is clamped to 0 before the rect top is added.
                                if (mTouchPoint.y < 0) {
                                    mTouchPoint.y = 0;
                                }
                                top = mTouchPoint.y + mRectText.top;
                                Logger.log("text rect box: " + mRectText);
                                Logger.log("for rotation  TouchPoint ==== X =" + bottom + " Y = " + top);
                            }
                            PointF pointF = new PointF(bottom, top);

                            if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null) {
                                // A stored motion event means the date-and-sign long tap queued
                                // this signature, so the tap path is used and the event is then
                                // cleared. Otherwise the signature is added directly.
                                if (mMotionEventForSignWithDate != null) {
                                    ZalteroEditorUtil.getInstance().getSignatureToolHandler().onSingleTapConfirmed(getCurrentPage(), pointF, true);
                                    mMotionEventForSignWithDate = null;
                                } else {
                                    ZalteroEditorUtil.getInstance().getSignatureToolHandler().addSignature(getCurrentPage(), pointF, true);
                                }
                            }
                            ZalteroEditorUtil.getInstance().pdfViewCtrlInvalidate();
                            // Cleared only after a signature was placed. With no touch point, the
                            // flag stays set.
                            isAddSign = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private boolean mAttachEnc = false;
    private LinearLayout mainTopMenuContainer;
    private boolean isHideTopBar = false;
    private MotionEvent mMotionEventForSignWithDate;
    private boolean isDataAttached = false;
    private boolean isDragonShow = false;
    private boolean isAddSign = false;
    private boolean mReloadCalling = false;
    private final AppBaseEventListener mSignAppBaseEventListener = new AppBaseEventListener() {
        @Override
        public void signAddedSuccessfully() {
            Logger.log("signAddedSuccessfully  >>> +" + mFreeText);
        }

        @Override
        public void signDeleted() {
            // Deleting a signature unloads the current editor module.
            ZalteroEditorUtil.getInstance().unLoadCurrentModule();
        }

        @Override
        public void openSignModuleAgainOnDone() {
            // This callback acts only in the custom consent sign flow.
            if (!isFromCustomConsentSign()) return;
            mSignatureMenuClickListener = null;
            // Either runs the consent "done" menu action or reopens the sign module. Both are
            // posted to the main-thread handler.
            if (performSaveClickOnSign) {
                mUiHandler.post(() -> onOptionsItemSelected(mConsentSignDoneItem));
            } else {
                mUiHandler.post(() -> {
                    Logger.log("openSignModuleAgainOnDone >>>");
                    openSignModule();
                });
            }
        }

        @Override
        public void signAddOnPage(RectF mRectTextParam) {
            Logger.log("Sign Added on page and rect on page is " + mRectTextParam);
            addElectronicSign(mRectTextParam);
        }
    };

    private final OnAnnotEditListener getOnAnnotEditListener = new OnAnnotEditListener() {
        @Override
        public void onEditAnnot(Annot annot, EditText edtAnnot) {
            isDocumentUpdated = true;
            // Carriage returns are stripped before the check. Text that passes isValidDateText is
            // handled as a date annotation, and everything else as typewriter text.
            String annotTag = edtAnnot.getText().toString().replaceAll("\r", "");
            String tag;
            if (isValidDateText(annotTag)) {
                tag = DATE_TAG;
            } else {
                tag = TEXT_TAG;
            }
            if (tag.equalsIgnoreCase(TEXT_TAG) || tag.equalsIgnoreCase(PRO_INFO_TAG)) {
                mFreeText = (FreeText) annot;
                // Both fields now refer to the same FreeText annotation.
                mProInfoFreeText = mFreeText;
                try {
                    float size = mFreeText.getDefaultAppearance().getText_size();
                    // The annotation's font size is truncated to an int (14.6 becomes 14) and
                    // reflected in the font radio group.
                    mSelectedFontSize = (int) size;
                    setFontRadioGroupCheck();
                } catch (PDFException e) {
                    e.printStackTrace();
                }
                mFTTypeWriterEt = edtAnnot;
                try {
                    mRectText = AppUtil.toRectF(mFreeText.getRect());
                } catch (PDFException e) {
                    e.printStackTrace();
                }
                isTextEdit = true;
                isProInfoEdit = true;
                if (isValidChBox())
                    checkBoxCombineText.setVisibility(View.GONE);
                try {
                    String msg = mFTTypeWriterEt.getText().toString();
                    if (TextUtils.isValidValues(msg)) {
                        toggleAnnotView(true);
                        // Runs of spaces collapse to one and carriage returns are dropped before
                        // trimming. "  a   b\r " becomes "a b", and the cursor goes to the end.
                        msg = msg.replaceAll(" +", " ").replaceAll("\r", "").trim();
                        Logger.log("Edit Text Content: " + msg);
                        ZalteRoPdfFragment.this.edtAnnot.setText(msg);
                        ZalteRoPdfFragment.this.edtAnnot.setSelection(msg.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tag.equalsIgnoreCase(DATE_TAG)) {
                mDateFreeText = (FreeText) annot;
                mFTDateEt = edtAnnot;
                try {
                    mRectText = AppUtil.toRectF(mDateFreeText.getRect());
                } catch (PDFException e) {
                    e.printStackTrace();
                }
                isDateEdit = true;
                try {
                    String msg = mFTDateEt.getText().toString().replaceAll("\r", "");
                    ZalteRoPdfFragment.this.editTextDocumentDate.setText(msg);
                    if (isValidAct()) {
                        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), ZalteRoPdfFragment.this.editTextDocumentDate, false, false);
                        // On date set, the picked date is written through addDateAnnotation with
                        // isDateEdit, which is true here, so the edited date annotation is
                        // updated.
                        DateTimePickerUtil.getInstance().setOnDateSetCustomListener(
                                () -> addDateAnnotation(TextUtils.getEditTextString(editTextDocumentDate), isDateEdit));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private final BaseMenuEventListener baseMenuTypeWriterEventListener = new BaseMenuEventListener() {
        @Override
        public void showMenu(Object listener) {
            toggleMenuView(true);
            if (isValidAct() && isValidMainLayout()) {
                mainTopMenuContainer.addView(EditorMenuUtil.getInstance().
                        getTypewriterPopupMenu(getAct(), (AppMenuListener.TypewriterMenuClick) listener));
            }
        }

        @Override
        public void hideMenu() {
            toggleMenuView(false);
        }
    };
    private final BaseMenuEventListener mSignatureMenuClick = new BaseMenuEventListener() {
        @Override
        public void showMenu(Object listener) {
            if (isValidAct()) {
                toggleMenuView(true);
                if (isValidMainLayout()) {
                    mainTopMenuContainer.addView(EditorMenuUtil.getInstance().
                            getSignaturePopupMenu(getAct(), (AppMenuListener.SignatureMenuClick)
                                    listener, mSignatureBottomMenuClick, isFromCustomConsentSign()));
                }
                // The listener is kept even when the top menu layout is not valid, so later code
                // can still reach it.
                mSignatureMenuClickListener = (AppMenuListener.SignatureMenuClick) listener;
            }
        }

        @Override
        public void hideMenu() {
            toggleMenuView(false);
        }

        @Override
        public void showTopMenuBar() {
            isHideTopBar = false;
            if (isValidMainLayout()) {
                mainTopMenuContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideTopMenuBar() {
            isHideTopBar = true;
            if (isValidMainLayout()) {
                mainTopMenuContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBitmapCheck(Bitmap bitmap) {

        }
    };
    private final BaseMenuEventListener mPenMenuClick = new BaseMenuEventListener() {
        @Override
        public void showMenu(Object listener) {
            if (isValidAct()) {
                toggleMenuView(true);
                if (isValidMainLayout()) {
                    mainTopMenuContainer.addView(EditorMenuUtil.getInstance().
                            getPenPopupMenu(getAct(), (AppMenuListener.PenMenuClick) listener));
                }
            }
        }

        @Override
        public void hideMenu() {
            toggleMenuView(false);
        }
    };
    private final BaseBottomMenuItemListener mInkBottomMenuItemListener = new BaseBottomMenuItemListener() {
        @Override
        public void showMenu(Object mListener) {
            if (isValidAct()) {
                toggleMenuView(true);
                if (isValidMainLayout()) {
                    mainTopMenuContainer.addView(EditorMenuUtil.getInstance().getInkBottomMenu(
                            getAct(), (BottomMenuItemsListener.InkBottomMenuClick) mListener));
                }
                // The ink menu listener is kept for later use in the consent flow.
                mInkButtonMenuClickForConent = (BottomMenuItemsListener.InkBottomMenuClick) mListener;
            }
        }

        @Override
        public void hideMenu() {
            toggleMenuView(false);
        }
    };
    private BottomMenuItemsListener.SignatureBottomMenuClick mSignatureBottomMenuClick;
    private boolean shouldHideSignTopMenu;
    private boolean performSaveClickOnSign;
    private final BaseBottomMenuItemListener mSignatureBottomMenuItemListener = new BaseBottomMenuItemListener() {
        @Override
        public void showMenu(Object mListener) {
            // This is a one-shot flag set by the date-and-sign long tap. It suppresses the
            // signature bottom menu once and is then cleared.
            if (shouldHideSignTopMenu) {
                shouldHideSignTopMenu = false;
                toggleMenuView(false);
                return;
            }
            toggleMenuView(true);
            if (isValidAct()) {
                mSignatureBottomMenuClick = (BottomMenuItemsListener.SignatureBottomMenuClick) mListener;
                if (isValidMainLayout()) {
                    mainTopMenuContainer.addView(EditorMenuUtil.getInstance().getSignatureBottomMenu(
                            getAct(), mSignatureBottomMenuClick, isFromCustomConsentSign()));
                }
            }
        }

        @Override
        public void hideMenu() {
            toggleMenuView(false);
        }
    };
    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = (compoundButton, isShare) -> {
        // A checked state of true asks about marking the fax private, and false asks about
        // sharing. On "yes", the same state is passed on.
        String msg = isShare ? "Do you want to mark this eFax as private?" : "Do you want to share this eFax?";
        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, msg, i -> {
                if (i == DialogUtil.CONFIRM_YES) {
                    shareOrMarkPrivate(isShare, true);
                }
            });
        }
    };

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Only the "signature_list_update" action reloads the signature list, and the reload
            // runs through the main-thread handler.
            if (AppParam.isIntentActExist(intent, "signature_list_update")) {
                mUiHandler.post(() -> loadSignatureList());
            }
        }
    };

    private final LongTabMenuClickListener mLongTabMenuClickListener = new LongTabMenuClickListener() {
        @Override
        public void onPencilItemClick() {
            Logger.log("LongTabMenuClickListener ====> onPencilItemClick");
        }

        @Override
        public void onTypeWriterItemClick() {
            Logger.log("LongTabMenuClickListener ====> onTypeWriterItemClick");
        }

        @Override
        public void onSignatureItemClick(PointF touchPoint, MotionEvent motionEvent) {
            // A long-tap signature goes through the editor with this fragment's sign, menu and
            // bottom-menu listeners.
            ZalteroEditorUtil.getInstance().onlyAddSigFromEditor(mSignAppBaseEventListener, mSignatureMenuClick,
                    mSignatureBottomMenuItemListener, touchPoint, motionEvent);
        }

        @Override
        public void onDateItemClick(PointF touchPoint, MotionEvent motionEvent) {
            Logger.log("LongTabMenuClickListener ====> onDateItemClick");
            openTypeWriterForAddingDate();
            addDateAnnotation(DateTimeUtil.getCurrentDate(true), isDateEdit);
            // The date edit box is added 400 ms after the typewriter opens, then tapped 200 ms
            // after that. Each step re-checks isValidTypeWriter because the handler may no longer
            // be valid when it runs.
            mUiHandler.postDelayed(() -> {
                if (isValidTypeWriter()) {
                    ZalteroEditorUtil.getInstance().getTypeWriterHandler().addEdt(getCurrentPage(), touchPoint);
                    mUiHandler.postDelayed(() -> {
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touchPoint);
                        }
                    }, 200);
                }
            }, 400);
        }

        @Override
        public void onDateAndSignItemClick(PointF touchPoint, MotionEvent motionEvent) {
            Logger.log("LongTabMenuClickListener ====> onDateAndSignItemClick");
            // These fields queue a signature that the reader state listener places next to the new
            // date text once state 5 is reached.
            mTouchPoint = touchPoint;
            isAddSign = true;
            // This makes the signature bottom menu close the next time it opens, instead of
            // showing.
            shouldHideSignTopMenu = true;
            mMotionEventForSignWithDate = motionEvent;
            mIsDateWithSign = true;
            openTypeWriterForAddingDate();
            addDateAnnotation(DateTimeUtil.getCurrentDate(true), isDateEdit);
            mUiHandler.postDelayed(() -> {
                if (isValidTypeWriter()) {
                    ZalteroEditorUtil.getInstance().getTypeWriterHandler().addEdt(getCurrentPage(), touchPoint);
                    mUiHandler.postDelayed(() -> {
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touchPoint);
                        }
                    }, 200);
                }
            }, 400);
        }

        @Override
        public void onSignAndReplyItemClick(PointF touchPoint, MotionEvent motionEvent) {
            // The signature is placed first. The date box goes beside it, then the signature is
            // recorded and the reply flow starts.
            ZalteroEditorUtil.getInstance().addSingOnPage(touchPoint, new AppBaseEventListener() {
                @Override
                public void signAddOnPage(RectF signBox) {
                    // The date goes right below the signature box, with the same height.
                    float bottom = signBox.bottom;
                    // dateBottom = 2 * bottom - top. Example: top 200, bottom 150 gives 100, so
                    // the date box spans 150 to 100, the same 50 units as the signature.
                    float dateBottom = bottom - (signBox.top - signBox.bottom);
                    RectF dateRect = new RectF(signBox.left, bottom, signBox.right, dateBottom);
                    ZalteroEditorUtil.getInstance().addTextAnnot(DateTimeUtil.getCurrentDate(true), dateRect,
                            mIsDateWithSign, new AppBaseEventListener() {
                                @Override
                                public void onAnnotAdded(RectF rectF) {
                                    // A new RectF with the added annotation's bounds becomes the
                                    // signature rect.
                                    RectF signRect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                                    addElectronicSign(signRect);
                                    // Reply numbers are only looked up in the task-and-alert,
                                    // multiple-fax and review flows. Elsewhere they stay NONE.
                                    String replyToNumbers = NONE;
                                    if (isFromTaskAndAlerts() || isMultipleFaxFlow() || isReviewDocument()) {
                                        replyToNumbers = TaskAndAlertUtil.getInstance().getReplyToFaxNums();
                                    }
                                    if (!isTextValid(replyToNumbers)) {
                                        // With no valid reply numbers, the reply-to dialog opens
                                        // 1.5 s later, and only if this fragment is still on top
                                        // by then.
                                        TimerDelayUtil.getInstance().startProcess(1500, () -> {
                                            if (isFragOnTop(ZalteRoPdfFragment.class.getName())) {
                                                showReplayToDialog(true);
                                            }
                                        });
                                    } else {
                                        performReplyAction(FileUploadState.REPLY, mSelectedFax.number_dialed, replyToNumbers);
                                    }
                                }

                                @Override
                                public void onTypeWriterViewClick(EditText editText, final String text, PointF touchPoint) {

                                }
                            }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
                }
            });
        }
    };

    private MenuItem mConsentSignDoneItem;
    private BottomMenuItemsListener.InkBottomMenuClick mInkButtonMenuClickForConent;
    private FaxData mSelectedFax;

    public ZalteRoPdfFragment() {

    }

}
