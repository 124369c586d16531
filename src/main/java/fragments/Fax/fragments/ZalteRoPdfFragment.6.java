package fragments.Fax.fragments;
import activities.DocToMeApplication;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.pdfreader.IStateChangeListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.LongTabMenuClickListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

import fragments.BaseFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import models.FaxModel;
import models.GeneralModel;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {
    private EFaxService mEFaxService;
    private boolean isThumbnailView;
    private LinearLayout mainPdfView;
    private LinearLayout mainTopMenuContainer;
    private RadioGroup mFontRadioGroup;
    private EditText mEtAdditionalComment;
    private Button mBtnAddCommentSave;
    private EditText editTextDocumentDate;
    private EditText mEtNuanceShow;
    private CheckBox checkBoxCombineText;
    private int mSelectedFontSize;
    private FaxUtil.ThumbnailDialogDirection mShowThumbnailDir;
    private FaxData mSelectedFax;
    private boolean isHideTopBar;
    private CheckBox mToggleCheckBox;
    private JSONObject mFaxParams;
    private String mNavigationDirection = "";
    private boolean isNavigatingToPreview = false;
    protected final Handler mUiHandler;
    private final RadioGroup.OnCheckedChangeListener fontChangeListener;
    private final IStateChangeListener pdfReaderStateChangeListener;
    private final OnAnnotEditListener getOnAnnotEditListener;
    private final BaseMenuEventListener baseMenuTypeWriterEventListener;
    private final BaseMenuEventListener mSignatureMenuClick;
    private final BaseMenuEventListener mPenMenuClick;
    private final BaseBottomMenuItemListener mInkBottomMenuItemListener;
    private final BaseBottomMenuItemListener mSignatureBottomMenuItemListener;
    private final BroadcastReceiver mUpdateReceiver;
    private final LongTabMenuClickListener mLongTabMenuClickListener;

    private void initViews(Bundle savedInstanceState) {
        mainPdfView = (LinearLayout) mAQuery.id(R.id.pdf_view).getView();
        UIExtensionsManager.OnDocOpen open;
        if (isThumbnailView) {
            // In thumbnail mode the document only feeds the thumbnail dialog, so the dialog is
            // shown before the progress dialog is dismissed and no edit listeners are registered.
            open = () -> {
                showThumbnailDialog(mShowThumbnailDir);
                ServiceProgressDialog.dismissDialog();
            };
        } else {
            // The long-press, typewriter, ink, signature and API listeners are registered only
            // once the document has opened, not when the library is initialised.
            open = () -> {
                ServiceProgressDialog.dismissDialog();
                ZalteroEditorUtil.getInstance().setAnnotEditListenerOnLongPress(getOnAnnotEditListener);
                ZalteroEditorUtil.getInstance().setInkBottomMenuItemListenerOnLongPress(mInkBottomMenuItemListener);
                ZalteroEditorUtil.getInstance().setTextMenuItemListenerOnLongPress(baseMenuTypeWriterEventListener);
                ZalteroEditorUtil.getInstance().setSignMenuItemListenerOnLongPress(mSignatureBottomMenuItemListener, mSignatureMenuClick);
                ZalteroEditorUtil.getInstance().setTypeWriterListenerForFaxDraft(getOnAnnotEditListener, baseMenuTypeWriterEventListener);
                ZalteroEditorUtil.getInstance().setInkModuleListenerForFaxDraft(mPenMenuClick, mInkBottomMenuItemListener);
                ZalteroEditorUtil.getInstance().setLongTabClickListener(mLongTabMenuClickListener);
                ZalteroEditorUtil.getInstance().setApiCallListener();

                // Posted so that it runs after the open callback returns. By then the activity may
                // be gone, so it is checked again before the sign module opens for a custom
                // consent signature.
                mUiHandler.post(() -> {
                    if (isNotValidAct()) return;
                    if (isFromCustomConsentSign()) {
                        openSignModule();
                    }
                });

            };
        }
        View view = null;
        if (isValidAct()) {
            String pdfPath;
            // A preview shows the modified copy of the PDF, and every other case opens the
            // original file path.
            if(isNavigatingToPreview)
                pdfPath =  ZalteRoUtils.getModifiedPdfFilePath(getAct());
            else
                pdfPath = ZalteRoUtils.getPdfFilePath(getAct());
            // The reader view is fetched only while the activity is valid. If it is not, nothing
            // is added to the layout, but the listeners below are still wired up.
            ZalteroEditorUtil.getInstance().initZalteRoLibrary(getAct(), pdfPath, savedInstanceState, open);
            ZalteroEditorUtil.getInstance().setDirection(mNavigationDirection);
            view = ZalteroEditorUtil.getInstance().getPdfReaderView();
        }
        if (view != null) {
            mainPdfView.addView(view);
        }
        ZalteroEditorUtil.getInstance().setOnStateChangeListener(pdfReaderStateChangeListener);
        Button btCancel = getBtn(mAQuery, R.id.btn_annot_cancel);
        Button btSigPaste = getBtn(mAQuery, R.id.btn_annot_paste);
        Button btSigPasteSign = getBtn(mAQuery, R.id.btn_annot_paste_n_sign);
        checkBoxCombineText = mAQuery.id(R.id.check_box_combine_text).getCheckBox();
        editTextDocumentDate = Util.getFloatingLabelMultilineInput(mAQuery, "", R.id.et_document_date, 0, false);
        ImageView mdArrow = mAQuery.id(R.id.img_nuance_dialog_arrow).getImageView();
        mEtNuanceShow = mAQuery.id(R.id.et_nuance_second).getEditText();
        mEtNuanceShow.setOnClickListener(this);
        mdArrow.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSigPaste.setOnClickListener(this);
        btSigPasteSign.setOnClickListener(this);

        changViewsState(isThumbnailView);
        updateMenuItem();
        mFontRadioGroup = (RadioGroup) getView(mAQuery, R.id.efax_font_selection_radio_group);

        // A stored size of 0 means no preference was saved, so the default of 14 is used.
        mSelectedFontSize = DocToMeApplication.prefs.getEFaxFontSize();
        if (mSelectedFontSize == 0) {
            mSelectedFontSize = 14;
        }
        setFontRadioGroupCheck();
        // The check state is inverted: ticking "combine text" turns multi-box off, and unticking
        // turns it back on.
        checkBoxCombineText.setOnCheckedChangeListener((button, z) -> ZalteroEditorUtil.getInstance().enableMultiBox(!z));
        mainTopMenuContainer = getLinearLayout(R.id.ll_top_menu, mAQuery);
        resetAbnormalMenuText();
        updateMenuTextForRemindLater();

        initAdditionalCommentViews();
    }

    private void initAdditionalCommentViews() {
        mEtAdditionalComment = mAQuery.id(R.id.et_additional_comments).getEditText();
        // While the comment field is being touched, the parent is kept from stealing the gesture
        // so the field can scroll its own text. The parent is released on ACTION_UP. Returning
        // false lets the EditText still handle the touch itself.
        mEtAdditionalComment.setOnTouchListener((view, event) -> {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });

        Button btnCancel = getBtn(mAQuery, R.id.btn_cancel_additional_comment);
        mBtnAddCommentSave = getBtn(mAQuery, R.id.btn_save_additional_comment);

        btnCancel.setOnClickListener(this);
        mBtnAddCommentSave.setOnClickListener(this);
        mEtAdditionalComment.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only while the comment has at least one character.
                mBtnAddCommentSave.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * The container is always hidden and emptied first. It becomes visible again only when showing
     * is requested and the top bar is not hidden.
     */
    private void toggleMenuView(boolean isShow) {
        if (isValidMainLayout()) {
            mainTopMenuContainer.setVisibility(View.GONE);
            mainTopMenuContainer.removeAllViews();
            if (isShow && !isHideTopBar) {
                mainTopMenuContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The listener is detached while the check is set in code, so fontChangeListener does not fire
     * as if the user had picked a size. Sizes other than 12, 14 or 20 leave no button checked.
     */
    private void setFontRadioGroupCheck() {
        mFontRadioGroup.setOnCheckedChangeListener(null);
        mFontRadioGroup.clearCheck();
        if (mSelectedFontSize == 12) {
            mFontRadioGroup.check(R.id.rad_font_small);
        } else if (mSelectedFontSize == 14) {
            mFontRadioGroup.check(R.id.rad_font_normal);
        } else if (mSelectedFontSize == 20) {
            mFontRadioGroup.check(R.id.rad_font_large);
        }
        mFontRadioGroup.setOnCheckedChangeListener(fontChangeListener);
    }

    /**
     * The params map, including forcefully=1, is used only for sharing. Marking private sends just
     * the fax id. When mEFaxService is null, nothing is sent and no progress is shown.
     */
    private void shareOrMarkPrivate(boolean markPrivate, boolean clear) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fax_id", TextUtils.getValidText(mSelectedFax.id));
        params.put("practice_id", AppData.getInstance().getSelectedPractice().id);
        params.put("forcefully", "1");
        if (mEFaxService != null) {
            handleProgressBar(true);
            if (markPrivate) {
                mEFaxService.markFaxPrivate(TextUtils.getValidText(mSelectedFax.id), new CallBack(this, "shareOrMarkPrivateCallBack"), false);
            } else {
                mEFaxService.shareFax(params, new CallBack(this, "shareOrMarkPrivateCallBack"), false);
            }
        }
    }

    /**
     * The result is stored before the code is checked, because ServiceUtil validates the code
     * taken from the general model.
     */
    public void shareOrMarkPrivateCallBack(Object object, Object result) {
        handleProgressBar(false);
        GeneralModel.getInstance().setList((GeneralModel) result);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            // For a fax whose isRead is not set, the checkbox is switched from a change listener
            // to a click listener. Setting it unchecked in code therefore triggers no share or
            // private request, and later user taps go through a confirmation first.
            if (isValidFax() && !TextUtils.isValidValues(mSelectedFax.isRead)) {
                mSelectedFax.isRead = "";
                // checkbox listener to share or mark fax private
                mToggleCheckBox.setOnCheckedChangeListener(null);
                mToggleCheckBox.setChecked(false);
                mToggleCheckBox.setOnClickListener(view -> {
                    boolean isPrivate = mToggleCheckBox.isChecked();
                    String dialogMsg = isPrivate ? "Do you want to mark this eFax as private?" : "Do you want to share this eFax?";
                    if (isValidAct()) {
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, dialogMsg, i -> {
                            if (i == DialogUtil.CONFIRM_YES) {
                                shareOrMarkPrivate(isPrivate, true);
                            } else if(i == -1){
                                mToggleCheckBox.setChecked(!isPrivate);
                            }
                        });
                    }
                });
            }

            // When the screen was opened from the sent list, the first page of sent faxes is
            // reloaded so the list reflects the new sharing state.
            if (isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT")) {
                updateSentFaxes(0, false);
            }
        }
    }

    private void updateSentFaxes(int page, boolean showProgress) {
        // The progress bar is shown here whatever showProgress is. showProgress is only passed on
        // to the service, and the callback hides the bar.
        handleProgressBar(true);
        mEFaxService.getMyFaxList(String.valueOf(page), "sent", "", new CallBack(this, "updateEFaxListCallback"), showProgress, false);
    }

    public void updateEFaxListCallback(Object object, Object result) {
        FaxModel.getInstance().setList((FaxModel) result);
        handleProgressBar(false);
    }

    private void updateCheckBox() {
        // The box is checked only for a valid fax that has an isShared value and is private.
        mToggleCheckBox.setChecked(isValidFax() && TextUtils.isValidValues(mSelectedFax.isShared) && mSelectedFax.isFaxPrivate());
    }

    /**
     * Thumbnail mode hides both the PDF view and the library's bottom button bar. Nothing changes
     * until mainPdfView exists.
     */
    private void changViewsState(boolean isThumbnailView) {
        if(mainPdfView != null){
            if (isThumbnailView) {
                mainPdfView.setVisibility(View.GONE);
                mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();

            } else {
                mainPdfView.setVisibility(View.VISIBLE);
                mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visible();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default fax title is set first, so the direction-specific titles below override it.
        setActionBarTitle();
        if (isDirectFromDefault()) {
            setActionBarTitle("My eFaxes", null, false);
            setTitleBarBelowText("Draft Preview");
        } else if (isDirectReviewDocs()) {
            setTitleBarBelowText("Review Document");
        } else if (isFromCustomConsentSign()) {
            setActionBarTitle(getStr(R.string.sign_consent), null, false);
        }
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onStart(getAct());
            ZalteroEditorUtil.getInstance().setDirection(mNavigationDirection);
        }
        // Registered on every start, so the signature list can refresh while the screen is
        // visible.
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "signature_list_update");

        // Tapping the text under the title copies the fax uuid, which is shown there as the eFax
        // ID.
        setTitleBarBelowTvListener(item -> {
            if (isValidFax()) {
                showToast(getStr(R.string.efax_id_copied));
                KeyBoardUtil.copyToClipBoard(getAct(), NONE, mSelectedFax.uuid);
            }
        });

    }

    private boolean isDirectReviewDocs() {
        return isEqualStr(mNavigationDirection, "direction_review_document");
    }

    /**
     * Builds HTML fragments for the toolbar and returns them joined with <br>. For an invalid fax
     * it returns only the separators.
     */
    private String setActionBarTitle() {
        String to = "";
        String pageCount = "";
        String date = "";
        if (isValidFax()) {
            // Faxes opened from tasks and alerts take the recipient from the "fax" key of
            // mFaxParams. A JSONException is rethrown as an unchecked exception.
            if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection) && mFaxParams != null) {
                try {
                    to = "To: " + mFaxParams.get("fax");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            else if (mSelectedFax.requestType.equalsIgnoreCase("sent")) {
                to = "To: " + mSelectedFax.number_dialed;
            } else {
                to = "From: " + mSelectedFax.number_dialed;
            }
            // A fax that is both deleted and archived is shown as Deleted.
            if (isFaxDeleted()) {
                to += " <b><font color='#8B0000'> (Deleted) </font></b>";
            } else if (isFaxArchived()) {
                to += " <b><font color='#8B0000'> (Archived) </font></b>";
            }

            pageCount = "Pages: " + mSelectedFax.pageCount;
            // Opening without a document shows the updated time, and all other cases show the
            // received time.
            date = "Date: " + DateTimeUtil.getDisplayDateTime(isDirectWithOutDoc() ? mSelectedFax.updated : mSelectedFax.date_received);
            setToolbarForPdf(to, pageCount, date, false);
            setTitleBarBelowText("eFax ID: " + mSelectedFax.uuid);
        }
        return to + "<br>" + pageCount + "<br>" + date;
    }

}
