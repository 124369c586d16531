/*
 * Shows a fax or generated document in an editable PDF view and lets the user add signatures, ink,
 * typed text, dates and provider info through the shared ZalteroEditorUtil singleton, then act on
 * the result. Each menu action sets mFileUploadState and calls performSaveDoc or
 * performClickAction. If the editor has changes, it saves to the modified PDF path,
 * onDocSaveListener uploads that file, and uploadFileCallback hands the new attachment UUID to
 * performActionForFile, which sends, replies, forwards, drafts, links patients or calls a task
 * review action. Which menu items show, and which screen is returned to afterwards, both depend on
 * mNavigationDirection, read from the arguments that newInstance builds. Network requests report
 * back through CallBack objects built with this fragment and the name of one of its public
 * callback methods, and each callback first loads the result into a shared model singleton.
 */
package fragments.Fax.fragments;

import android.content.BroadcastReceiver;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.zaltero.sdk.pdf.annots.FreeText;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailItem;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailSupport;
import com.zaltero.uiextensions.pdfreader.IStateChangeListener;
import com.zaltero.uiextensions.utils.careCinchListeners.AppMenuListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BottomMenuItemsListener;
import com.zaltero.uiextensions.utils.careCinchListeners.LongTabMenuClickListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

import fragments.BaseFragment;
import fragments.Fax.fragments.dialogs.linkMultiplePatients.LinkMultiplePatientsDialogFragment;
import fragments.Fax.models.FaxData;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;
import fragments.TwilioDialer.OnAddContact;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.prnd.StepProgressBar;
import org.json.JSONObject;
import activities.DocToMeApplication;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.utils.AppUtil;
import fragments.Fax.utils.EditorMenuUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import org.evsarix.carecinch.R;
import util.utilities.AppParam;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.timerUtil.TimerDelayUtil;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.PopupMenu;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignAreaData;
import activities.BaseActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import androidx.recyclerview.widget.RecyclerView;
import com.androidquery.AQuery;
import fragments.Calendar.AppointmentUtil;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.UpdateFaxModel;
import fragments.Fax.utils.FaxPopupEnum;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.Patients.appointments.PatAppointEnum;
import fragments.TaskAndAlert.AddTaskAndAlertFragment;
import fragments.TaskAndAlert.TaskAndAlertListFragment;
import fragments.TaskAndAlert.TaskHint;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskSearchModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;
import models.GeneralModel;
import org.json.JSONArray;
import org.json.JSONException;
import services.CallBack;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.Util;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.TCM.TCMUtil;
import fragments.TaskAndAlert.models.FaxDetailModel;
import java.io.File;
import listener.inputField.InputTextWatcher;
import services.BaseService;
import util.utilities.Urls;
import util.utilities.progressDialog.ServiceProgressDialog;
import models.FaxModel;
import util.utilities.ReceiverUtil;
import util.utilities.keyboard.KeyBoardUtil;
import android.content.res.Configuration;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.ProcedureOrderUtils;
import fragments.Referral.ReferralUtil;
import fragments.Vitals.util.VitalsUtil;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.listAdapterUtil.ListUtil;
import fragments.Fax.draft.services.DraftService;
import fragments.Fax.models.ProviderInfoModel;
import fragments.PatientEnrollment.fragments.PatientEnrollmentWizardPagerFragment;
import fragments.PatientEnrollment.models.AddPatEnrollmentProfileModel;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.encounter.models.EncounterListSearchModel;
import fragments.encounter.models.EncountersListModel;
import java.util.Collection;
import models.UploadFileModel;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.fragments.dialogs.LinkPatientDialogFragment;
import fragments.Fax.listeners.OnFaxLinkListener;
import fragments.Fax.models.RequestFaxModel;
import fragments.Immunization.fragments.ImmunizationChartsDetailFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.ProcedureOrders.ProcedureOrdersPagerFragment;
import fragments.Referral.ReferralListFragment;
import fragments.VoiceMessage.services.ChatThreadMessagesApiService;
import fragments.charts.GrowthChartFragment;
import util.utilities.ToastUtil;
import fragments.Fax.fragments.dialogs.FaxEventsDialogFragment;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.LastSavedZalteRoUUID;
import fragments.VoiceMessage.ChatThreadMessagesFragment;
import fragments.VoiceMessage.LinkPatientToTwilioMessageDialogFragment;
import fragments.VoiceMessage.models.AttachFaxToTwilioMessageModel;
import services.PatientService;
import util.utilities.ImageUtil;
import com.zaltero.uiextensions.utils.AppDmUtil;
import fragments.Fax.models.MultiTaskDataModel;
import fragments.Fax.models.ReminderSetCallbackModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import android.print.PrintAttributes;
import android.print.PrintManager;
import com.koushikdutta.ion.Ion;
import fragments.Calendar.PdfDocumentAdapter;
import fragments.Fax.draft.DraftListFragment;
import fragments.Fax.listeners.FileDownloadListener;
import fragments.Fax.models.EFaxConsentModel;
import fragments.Fax.models.FaxLocalSettingsModel;
import fragments.Fax.models.LinkedPagesInfo;
import fragments.Fax.utils.ZalteroActionsEnum;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.encounter.ShareDataViaFaxFragment;
import util.utilities.MixPanelAPIUtil;

/**
 * Fragment that has logic to perform on edit fax data.
 * Edits a PDF with the Zaltero UI extensions and uploads the result. mFileUploadState records why
 * the upload was started, and performActionForFile uses it to choose the follow-up request or
 * screen once the upload succeeds.
 * Fragment that sends the shown document as a fax (reply, forward, draft or with patient linking)
 * and then returns to the screen named by mNavigationDirection.
 * Implements View.OnClickListener, so any view that registers this fragment as its click listener
 * is routed through this single handler.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {
    public static final String FILE = "file";
    private static final String DRAFT_PREVIEW_TITLE = "Draft Preview";
    private static final String MARK_PRIVATE_MSG = "Do you want to mark this eFax as private?";
    /**
     * Static, so a listener set through setContactAddListener is shared by every instance and is
     * handed to TCMUtil when the screen returns to the TCM contact screen.
     */
    private static OnAddContact mOnAddContact;
    public static final String ALL_SIGNS_ARE_REQUIRED = "All signs are required";
    public static final String DATE_SIGN = "Date & Sign";
    private static final String SHARE_FAX_CONFIRM_MSG = "Do you want to share this eFax?";
    private MenuItem mDeleteDraft;
    private MenuItem mMarkUnreadItem;
    /**
     * mToggleCheckBox is the share or private switch, shown only for the sent and received list
     * directions. mTaskCompleteCheckBox must be visible and checked before callDocumentActionApi
     * sends anything. Checking checkBoxCombineText turns the editor's multi-line box off.
     */
    private CheckBox mToggleCheckBox, mTaskCompleteCheckBox, checkBoxCombineText;
    private LinearLayout mainTopMenuContainer;
    // editTextDocumentDate: Edit Text for DateTimePickerUtil
    private EditText edtAnnot, mEtNuanceShow, mEtAdditionalComment, editTextDocumentDate;
    /**
     * Editing icons looked up inside the menu's icon_btn_layout action view in
     * onCreateOptionsMenu; they stay null until a full menu has been built.
     */
    private ImageView dateImgV, proInfoImgV, signImgV, penImgV, textImgV;
    /**
     * Editor text boxes handed over by getOnAnnotEditListener for the text or date annotation
     * being edited; addTextAnnot and addDateAnnotation write the new text back into them.
     */
    private EditText mFTTypeWriterEt, mFTDateEt;
    /**
     * Free-text annotations captured when an existing one is opened for editing; the text path
     * stores the same object in mFreeText and mProInfoFreeText, and the date path stores it in
     * mDateFreeText.
     */
    private FreeText mProInfoFreeText, mDateFreeText, mFreeText;
    /**
     * setFontRadioGroupCheck detaches fontChangeListener while it checks a button, so restoring a
     * size does not write it back to preferences.
     */
    private RadioGroup mFontRadioGroup;
    /**
     * mBtnSkipFax and mBtnSaveAndNext belong to the multi-fax bar; mBtnAddCommentSave is enabled
     * only while the comment box has text.
     */
    private Button mBtnSkipFax, mBtnAddCommentSave, mBtnSaveAndNext;
    /**
     * Ink bottom-menu listener from the last time that menu was shown; handleConsentDone calls its
     * done action to finish pending ink before saving.
     */
    private BottomMenuItemsListener.InkBottomMenuClick mInkButtonMenuClickForConent;
    /**
     * Set when the consent Done item is pressed while the signature top menu is open;
     * openSignModuleAgainOnDone then repeats the Done item instead of reopening the sign module.
     */
    private boolean performSaveClickOnSign = false;
    /**
     * Step bar for the multi-fax flow: its maximum is the complete task count and its step is the
     * visited count.
     */
    private StepProgressBar mStepProgressBar;
    /**
     * Copy of the last date annotation's box, set in openTypeWriterForAddingDate;
     * addElectronicSign uses it once to place the provider stamp under a date that goes with a
     * sign, then clears it.
     */
    private RectF mDateRect;
    /**
     * Shows the remaining task count of the multi-fax flow as "N Left".
     */
    private TextView mTvMultiFaxLeft;
    /**
     * mEntityID comes from the patient UUID argument and is sent as entity_id by
     * updateEntityDocument; mLinkPatientDirection is passed to the link-patient dialogs and is set
     * before each link flow.
     */
    private String mEntityID = NONE, mLinkPatientDirection = "";
    /**
     * Decides what updateEntityDocumentCallBack does after a letter upload: true prints the
     * uploaded file, false opens the share-via-fax screen.
     */
    private Boolean forPrint = true;
    // isDateEdit: for edit date annotLister; isProInfoEdit: for edit proInfo annotLister
    private boolean isTextEdit = false, isDateEdit = false, isProInfoEdit = false;
    /**
     * Send parameters parsed from the JSON argument; null when none were given, in which case
     * sendFax and sendDraftFax build a set and keep it for later sends.
     */
    private JSONObject mFaxParams;
    /**
     * Where this screen was opened from; decides where to go back after an action.
     */
    private String mNavigationDirection = "";//navigation direction
    /**
     * Account picked in the reply, forward or draft dialog; sendDraftFax uses it as account_id
     * when it builds new params.
     */
    private String mSelectedAccountId = "";
    /**
     * Fax number used when no fax params were given.
     */
    private String mToFaxNumber = "";
    /**
     * UUID of the document shown or last uploaded. uploadFileCallback and the preview callbacks
     * replace it with the server's new file UUID, so later actions use the newest copy.
     */
    private String mUUID;
    /**
     * isNavigatingToPreview makes onViewCreated reopen the saved modified PDF instead of
     * downloading when the preview screen returns. isReloadPdf makes the next download reload the
     * open editor instead of building the views. isPdDelete makes the next save reload the file
     * instead of uploading it.
     */
    private boolean isNavigatingToPreview = false, isReloadPdf = false, isPdDelete = false;
    /**
     * Container that receives the editor's reader view in initViews; it is hidden while the
     * thumbnail dialog stands in for the PDF.
     */
    private LinearLayout mainPdfView;
    private final boolean isLinkFromBackSpace = false;
    /**
     * Replaced by a fresh copy in reloadFaxObject, sendFaxCallback and sendAndLinkFaxCallback;
     * isValidFax only checks it against null.
     */
    private FaxData mSelectedFax; //selected Fax
    /**
     * Set when a signature must follow a date or text annotation; the reader state listener and
     * the onAnnotAdded handlers place or open a signature only while it is true.
     */
    private boolean isAddSign = false;
    /**
     * Specify which directions thumbnail is show
     */
    private FaxUtil.ThumbnailDialogDirection mShowThumbnailDir;
    /**
     * Reason for the current save or upload. performActionForFile and several callbacks branch on
     * it, so it must be set before performClickAction, performUploadFile or the save callback
     * runs.
     */
    private FileUploadState mFileUploadState;
    /**
     * True while a date is placed together with a signature; passed to addTextAnnot and reset by
     * addElectronicSign after the provider stamp is added.
     */
    private boolean mIsDateWithSign;
    /**
     * Box of the last text or date annotation that was added or edited; the reader state listener
     * converts it in place to page-view coordinates when it places a signature next to it.
     */
    private RectF mRectText;
    /**
     * Comment text kept from the additional comment panel and sent by addAdditionalComments.
     */
    private String txtAdditionalComments = "";
    private EFaxService mEFaxService;
    /**
     * Font size for new typewriter text. Only 12, 14 and 20 map to a radio button, and initViews
     * falls back to 14 when the stored preference is 0.
     */
    private int mSelectedFontSize = 14;
    /**
     * Tags put on typewriter edit boxes. getOnAnnotEditListener chooses only between DATE_TAG and
     * TEXT_TAG, depending on whether the text parses as a date.
     */
    private final String TEXT_TAG = "tag_typewriter_text";
    private final String DATE_TAG = "tag_typewriter_date";
    private final String PRO_INFO_TAG = "tag_typewriter_pro_info";
    /**
     * Set by the signature listener's hideTopMenuBar; while true, toggleMenuView keeps the top
     * menu container gone even when asked to show it.
     */
    private boolean isHideTopBar = false;
    /**
     * Created in onCreate with the no-argument Handler constructor; the typewriter listeners check
     * it for null before posting to it.
     */
    private Handler mHandler;
    /**
     * True while the thumbnail dialog stands in for the PDF view; initViews then shows the dialog
     * as soon as the document opens.
     */
    private boolean isThumbnailView;
    /**
     * Kept while the multi-patient link dialog exists, so showLinkMultiplePatientsDialog can show
     * a hidden dialog again instead of creating one; cleared in onDialogDismissed.
     */
    private LinkMultiplePatientsDialogFragment linkPatientDialogFragment;
    /**
     * Touch event stored by onlyAddSignature; pasteOnlySignature reads its coordinates and needs
     * it set first.
     */
    private MotionEvent mMotionEventFSignature;
    /**
     * Non-null only after a Date & Sign long press; the reader state listener then confirms a tap
     * at the computed point instead of calling addSignature, and clears it.
     */
    private MotionEvent mMotionEventForSignWithDate;
    /**
     * Last touch point from a typewriter tap or long-press menu; the reader state listener
     * converts it in place to page-view coordinates.
     */
    private PointF mTouchPoint;
    /**
     * Y used to tap the typewriter again, scaled by the line count of the entered text.
     */
    private float touchPointY;
    /**
     * Thumbnail dialog on screen; each new thumbnail dialog dismisses the previous one first.
     */
    private ThumbnailSupport mThumbnailSupport;
    /**
     * Thumbnails checked in the dialog, copied from the button click; used for the preview index
     * list and passed to the link patient dialog.
     */
    private ArrayList<ThumbnailItem> mSelectedThumbnails;
    /**
     * Index of the page removed by deleteCurrentPageFromPdf; with mtotalPageCount, taken before
     * removal, it decides which page updatePageViewAfterDelete shows.
     */
    private int deletedPageIndex;
    /**
     * Option menu items looked up in onCreateOptionsMenu. They stay null, or keep items from an
     * earlier build, when that method returns early for a restore or unarchive menu.
     */
    private MenuItem mWithoutOrignalDocItem;
    private MenuItem mSendItem;
    private MenuItem mReplayItem;
    private MenuItem mForwardItem;
    private MenuItem mPrintItem;
    private MenuItem mRotateLeftItem;
    private MenuItem mRotateRightItem;
    private MenuItem mDocSignOffReply;
    private MenuItem mDocApprove;
    private MenuItem mDocSave;
    private MenuItem mArchiveMenuItem;
    private MenuItem mDelMenuItem;
    private MenuItem mSendNLinkItem;
    private MenuItem mDocUnlinkFromPat;
    private MenuItem mDeletePage;
    private MenuItem mRotatePages;
    private MenuItem mSignOffNAssign;
    private MenuItem mConsentSignDoneItem;
    private MenuItem mShareEmailFax;
    /**
     * Every icon and menu item from the last full menu build, nulls included, so
     * storeMenuItemVisibilityAndHide and showMenuVisibilityFromSavedState can save and restore
     * them together.
     */
    private ArrayList<Object> mAllOptionsMenuItems;
    /**
     * Keyed by the icon or menu item object itself; holds each one's visibility from before the
     * link dialog was hidden, so it can be put back when the dialog is shown again.
     * The map reference is final, but its entries can still be added, replaced or removed. Lookups
     * use the keys' equals and hashCode.
     */
    private final HashMap<Object, Boolean> mOptionMenuVisibilitySates = new HashMap<>();
    /**
     * Runs when an existing free-text annotation is opened for editing. Text that is exactly a 10
     * character MM/dd/yyyy date goes to the date path: the picker opens and its result rewrites
     * the annotation through addDateAnnotation. Anything else goes to the text path, which copies
     * size, box and text into the annotation panel so the paste button can rewrite that
     * annotation.
     */
    private final OnAnnotEditListener getOnAnnotEditListener = new OnAnnotEditListener() {
        @Override
        public void onEditAnnot(Annot annot, EditText edtAnnot) {
            // Any edit marks the document changed, so the task actions ask whether to save first.
            isDocumentUpdated = true;
            // Carriage returns are removed first, so a date with a trailing return still has
            // exactly 10 characters for isValidDateText.
            String annotTag = edtAnnot.getText().toString().replaceAll("\r", "");
            String tag;
            if (isValidDateText(annotTag)) {
                tag = DATE_TAG;
            } else {
                tag = TEXT_TAG;
            }
            // The same annotation becomes the pro-info target too, so addProInfoAnnotation can
            // rewrite it later.
            if (tag.equalsIgnoreCase(TEXT_TAG) || tag.equalsIgnoreCase(PRO_INFO_TAG)) {
                mFreeText = (FreeText) annot;
                mProInfoFreeText = mFreeText;
                try {
                    // The annotation's own size updates the radio group and later pastes; a size
                    // other than 12, 14 or 20 leaves no button checked.
                    float size = mFreeText.getDefaultAppearance().getText_size();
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
                // Both flags go up together: isTextEdit makes the paste button update mFreeText,
                // and isProInfoEdit makes the pro-info icon rewrite it.
                isTextEdit = true;
                isProInfoEdit = true;
                // The combine-lines option is hidden while an existing annotation is being edited.
                if (isValidChBox())
                    checkBoxCombineText.setVisibility(View.GONE);
                try {
                    String msg = mFTTypeWriterEt.getText().toString();
                    if (TextUtils.isValidValues(msg)) {
                        toggleAnnotView(true);
                        // Runs of spaces collapse to one and carriage returns are removed before
                        // the text is shown for editing.
                        msg = msg.replaceAll(" +", " ").replaceAll("\r", "").trim();
                        Logger.log("Edit Text Content: " + msg);
                        // The fragment field is named through ZalteRoPdfFragment.this because the
                        // method parameter has the same name.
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
                    // The current date text seeds the picker's field, so the picker opens on the
                    // date already written.
                    ZalteRoPdfFragment.this.editTextDocumentDate.setText(msg);
                    if (isValidAct()) {
                        // When a date is picked, the custom listener runs addDateAnnotation with
                        // isDateEdit, which is true here, so mDateFreeText is updated in place
                        // instead of a new annotation being made.
                        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), ZalteRoPdfFragment.this.editTextDocumentDate, false, false);
                        DateTimePickerUtil.getInstance().setOnDateSetCustomListener(
                                () -> addDateAnnotation(TextUtils.getEditTextString(editTextDocumentDate), isDateEdit));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Shows the typewriter popup menu in the top container when the editor asks; toggleMenuView
     * clears the container first, so only one popup menu is shown at a time.
     */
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
    /**
     * Signature top-menu callbacks from the editor. showMenu also keeps the signature click
     * listener, and the show and hide top bar calls change isHideTopBar, which toggleMenuView
     * honours.
     */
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
                // onOptionsItemSelected calls this listener's onAddSignature when the consent Done
                // item is pressed while the top menu is open.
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
    /**
     * Shows the pen popup menu; passed to loadInkModule together with mInkBottomMenuItemListener.
     */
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
    /**
     * Shows the ink bottom menu in the top container and keeps its click listener for
     * handleConsentDone.
     */
    private final BaseBottomMenuItemListener mInkBottomMenuItemListener = new BaseBottomMenuItemListener() {
        @Override
        public void showMenu(Object mListener) {
            if (isValidAct()) {
                toggleMenuView(true);
                if (isValidMainLayout()) {
                    mainTopMenuContainer.addView(EditorMenuUtil.getInstance().getInkBottomMenu(
                            getAct(), (BottomMenuItemsListener.InkBottomMenuClick) mListener));
                }
                mInkButtonMenuClickForConent = (BottomMenuItemsListener.InkBottomMenuClick) mListener;
            }
        }

        @Override
        public void hideMenu() {
            toggleMenuView(false);
        }
    };
    /**
     * Shows the signature bottom menu. Right after a long-press sign flow, shouldHideSignTopMenu
     * makes the next call hide the container and reset the flag instead.
     */
    private final BaseBottomMenuItemListener mSignatureBottomMenuItemListener = new BaseBottomMenuItemListener() {
        @Override
        public void showMenu(Object mListener) {
            if (shouldHideSignTopMenu) {
                shouldHideSignTopMenu = false;
                toggleMenuView(false);
                return;
            }
            toggleMenuView(true);
            if (isValidAct()) {
                // Stored before the layout check, because mSignatureMenuClick passes this listener
                // on to the signature popup menu.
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
    /**
     * Latest signature bottom-menu and top-menu listeners from the editor; both are null until the
     * sign module has shown its menus, and openSignModuleAgainOnDone clears the top-menu one.
     */
    private BottomMenuItemsListener.SignatureBottomMenuClick mSignatureBottomMenuClick;
    private AppMenuListener.SignatureMenuClick mSignatureMenuClickListener;
    private boolean isDocumentUpdated;
    /**
     * Registered in onStart and removed in onDestroyView; a signature_list_update broadcast makes
     * it reload the signature list through mUiHandler.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (AppParam.isIntentActExist(intent, "signature_list_update")) {
                mUiHandler.post(() -> loadSignatureList());
            }
        }
    };
    private int mtotalPageCount;
    /**
     * Set when an ATTACH_DATA upload finishes and the attachment dialog opens; when the view is
     * created again, onViewCreated sends the selected patient data once and clears it.
     */
    private boolean isDataAttached = false;
    private MenuItem mAttachEncounterItem, mAssignTaskOtherProvider, mAssignTaskOtherPatient, mLinkTask, mLinkPatient, mLinkedPatients, mLinkedAppoint,mLinkedTask;
    private MenuItem mLinkAndSchedule;
    private MenuItem mAttachDocuments;
    private MenuItem mAddAdditionalComment;
    private MenuItem mMarkTaskComplete;
    private MenuItem mMarkAsAbnormal;
    private MenuItem mRemindMeLater;
    /**
     * Reminder time picked in the reminder dialog. Save accepts it only if it parses as MM/dd/yyyy
     * h:mm a, and picking the Other option resets it to empty.
     */
    private String remindMeLaterTime = "";
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * True once speech input has been enabled on a panel; onDestroyView closes the speech helper
     * only then.
     */
    private boolean isDragonShow = false;
    /**
     * Guards reloadFaxObject against overlapping fetches; it is cleared only when the fetched fax
     * detail is valid.
     */
    private boolean mReloadCalling = false;
    private MenuItem mSaveDraft, mUpdateDraft;
    // Callback for when the Zaltero document is saved.
    private final UIExtensionsManager.OnDocSave onDocSaveListener = () -> {
        // After a page delete the saved file is reloaded into the editor instead of uploaded.
        // Every other save uploads the file at the modified PDF path, which starts the chain
        // ending in performActionForFile.
        if (isValidAct()) {
            final String filePath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
            if (this.isPdDelete) {
                ZalteroEditorUtil.getInstance().reloadPdfFromPath(filePath);
                //updating the page view after deleting the annotation
                this.mHandler.postDelayed(this::updatePageViewAfterDelete, 200);
                isPdDelete = false;
            } else {
                performUploadFile(filePath);
            }
        }
    };
    /**
     * Maps the checked button to 20, 14 or 12 points and stores it in preferences, so initViews
     * restores it next time; an unknown id keeps the current size but still stores it.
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
    /**
     * Asks for confirmation, then marks the fax private when the box is checked or shares it when
     * unchecked.
     */
    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = (compoundButton, isShare) -> {
        String msg = isShare ? "Do you want to mark this eFax as private?" : "Do you want to share this eFax?";
        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, msg, i -> {
                if (i == DialogUtil.CONFIRM_YES) {
                    shareOrMarkPrivate(isShare, true);
                }
            });
        }
    };
    /**
     * Set by the long-press sign flows and consumed by the next showMenu call of
     * mSignatureBottomMenuItemListener.
     */
    private boolean shouldHideSignTopMenu;
    // Once the reader reaches state 5, places the pending signature beside the date text.
    private final IStateChangeListener pdfReaderStateChangeListener = new IStateChangeListener() {
        @Override
        public void onStateChanged(int oldState, int newState) {
            // isAddSign keeps this from acting on every state change; it is cleared once the
            // signature has been placed.
            if (newState == 5 && isAddSign) {
                try {

                    if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null) {
                        if (mTouchPoint != null) {
                            Logger.log("before TouchPoint ==== X =" + mTouchPoint.x + " Y = " + mTouchPoint.y);

                            // Both conversions write back into the same objects, so mTouchPoint
                            // and mRectText hold page-view coordinates afterwards.
                            ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(mTouchPoint, mTouchPoint, getCurrentPage());
                            ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(mRectText, mRectText, getCurrentPage());

                            Logger.log("after TouchPoint ==== X =" + mTouchPoint.x + " Y = " + mTouchPoint.y);
                            // bottom holds the x and top the y of the signature point. x is 50
                            // right of the text box centre, and y is one box height plus 60 above
                            // the box top: for a box from top 300 to bottom 320, y = 300 - 20 - 60
                            // = 220. If y falls below 60, the point moves to 60 below the box
                            // bottom.
                            float bottom = mRectText.centerX() + 50;
                            float top = mRectText.top - (mRectText.height()) - 60;
                            if (top < 60) {
                                top = mRectText.bottom + 60;
                            }

                            Logger.log("After calculations :" + " X ==== " + bottom + " Y ==== " + top);
                            // For page rotation values 1 and 3 the point is recomputed: x is touch
                            // x plus the box left plus a third of it, so touch x 100 and box left
                            // 90 give 100 + 90 + 30 = 220; y is touch y, clamped at 0, plus the
                            // box top.
                            int quadrant = ZalteroEditorUtil.getInstance().getCurrentPageRotation();
                            if (quadrant == 1 || quadrant == 3) {
                                bottom = mTouchPoint.x + mRectText.left + (mRectText.left / 3);

                                if (mTouchPoint.y < 0) {
                                    mTouchPoint.y = 0;
                                }
                                top = mTouchPoint.y + mRectText.top;
                                Logger.log("text rect box: " + mRectText);
                                Logger.log("for rotation  TouchPoint ==== X =" + bottom + " Y = " + top);
                            }
                            PointF pointF = new PointF(bottom, top);

                            if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null) {
                                // A Date & Sign long press confirms a tap at the point, while a
                                // picked date adds the signature directly; either way the stored
                                // event is used up.
                                if (mMotionEventForSignWithDate != null) {
                                    ZalteroEditorUtil.getInstance().getSignatureToolHandler().onSingleTapConfirmed(getCurrentPage(), pointF, true);
                                    mMotionEventForSignWithDate = null;
                                } else {
                                    ZalteroEditorUtil.getInstance().getSignatureToolHandler().addSignature(getCurrentPage(), pointF, true);
                                }
                            }
                            ZalteroEditorUtil.getInstance().pdfViewCtrlInvalidate();
                            isAddSign = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Signature events from the sign module. A placed signature may get a provider stamp below it
     * through addElectronicSign. In custom consent signing, openSignModuleAgainOnDone either
     * repeats the Done action or reopens the sign module.
     */
    private final AppBaseEventListener mSignAppBaseEventListener = new AppBaseEventListener() {
        @Override
        public void signAddedSuccessfully() {
            Logger.log("signAddedSuccessfully  >>> +" + mFreeText);
        }

        @Override
        public void signDeleted() {
            ZalteroEditorUtil.getInstance().unLoadCurrentModule();
        }

        @Override
        public void openSignModuleAgainOnDone() {
            // Only the custom consent flow continues here; other flows ignore this event.
            if (!isFromCustomConsentSign()) return;
            mSignatureMenuClickListener = null;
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
    /**
     * Handles the long-press menu on a page. The date items open the date typewriter and set
     * today's date as its pending text, then place and tap an edit box at the press point. The
     * sign items hand the point to the editor's signature tools.
     */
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
            ZalteroEditorUtil.getInstance().onlyAddSigFromEditor(mSignAppBaseEventListener, mSignatureMenuClick,
                    mSignatureBottomMenuItemListener, touchPoint, motionEvent);
        }

        // Sets the pending annotation text to the current date. After 400 ms it creates an edit
        // box at the press point, and 200 ms later it taps that point; each step first checks that
        // the typewriter handler still exists.
        @Override
        public void onDateItemClick(PointF touchPoint, MotionEvent motionEvent) {
            Logger.log("LongTabMenuClickListener ====> onDateItemClick");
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

        // Same steps as onDateItemClick, but it first stores the touch point and event and turns
        // on isAddSign, shouldHideSignTopMenu and mIsDateWithSign, so the reader state listener
        // places a signature beside the date and the signature bottom menu stays hidden once.
        @Override
        public void onDateAndSignItemClick(PointF touchPoint, MotionEvent motionEvent) {
            Logger.log("LongTabMenuClickListener ====> onDateAndSignItemClick");
            mTouchPoint = touchPoint;
            isAddSign = true;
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

        // Adds a signature at the press point, then a current-date box of the same size just below
        // it, then the provider stamp, and finally starts a reply: directly when reply-to numbers
        // are known, otherwise through the reply dialog 1.5 s later.
        @Override
        public void onSignAndReplyItemClick(PointF touchPoint, MotionEvent motionEvent) {
            ZalteroEditorUtil.getInstance().addSingOnPage(touchPoint, new AppBaseEventListener() {
                @Override
                public void signAddOnPage(RectF signBox) {
                    // The date goes right below the signature box, with the same height.
                    float bottom = signBox.bottom;
                    // With top greater than bottom, as in PDF coordinates, top - bottom is the
                    // height. A sign box with top 200 and bottom 160 gives a date box from 160
                    // down to 120.
                    float dateBottom = bottom - (signBox.top - signBox.bottom);
                    RectF dateRect = new RectF(signBox.left, bottom, signBox.right, dateBottom);
                    ZalteroEditorUtil.getInstance().addTextAnnot(DateTimeUtil.getCurrentDate(true), dateRect,
                            mIsDateWithSign, new AppBaseEventListener() {
                                @Override
                                public void onAnnotAdded(RectF rectF) {
                                    RectF signRect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                                    addElectronicSign(signRect);
                                    String replyToNumbers = NONE;
                                    // Reply-to numbers are looked up only for task, multi-fax and
                                    // review flows; when they are not valid the reply dialog asks
                                    // for them.
                                    if (isFromTaskAndAlerts() || isMultipleFaxFlow() || isReviewDocument()) {
                                        replyToNumbers = TaskAndAlertUtil.getInstance().getReplyToFaxNums();
                                    }
                                    if (!isTextValid(replyToNumbers)) {
                                        // The dialog opens only if this fragment is still on top
                                        // 1.5 s later.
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
    /**
     * Kept from onViewCreated, so callbacks that download a new PDF later can pass it to
     * initViews.
     */
    private Bundle mSavedInstanceState;
    /**
     * Set before leaving for patient and encounter selection; when the view is created again,
     * onViewCreated sends the encounter attachment once and clears it.
     */
    private boolean mAttachEnc = false;


    static {
        // Loads the native library named rdk when the class is first initialized, before any
        // instance is created.
        System.loadLibrary("rdk");
    }

    /**
     * Empty public constructor that the framework uses to recreate the fragment; all state comes
     * from the arguments that newInstance sets.
     */
    public ZalteRoPdfFragment() {

    }

    /**
     * Puts every argument into the bundle that onCreate reads back. A null paramsObj is stored as
     * an empty string, and the fax object must be Serializable to be stored.
     */
    public static ZalteRoPdfFragment newInstance(String navDirection,
                                               FaxData selectedFax,
                                               String patientUUID,
                                               String selectedFaxUUID,
                                               JSONObject paramsObj,
                                               boolean isFromThumbnailView) {
        ZalteRoPdfFragment fragmentZalteRoComposeFragment = new ZalteRoPdfFragment();
        Bundle args = new Bundle();
        args.putString(ZalteRoUtils.BUNDLE_NAV_DIRECTION, navDirection);
        args.putSerializable(ZalteRoUtils.BUNDLE_FAX_KEY, selectedFax);
        args.putBoolean(ZalteRoUtils.BUNDLE_THUMBNAIL_VIEW, isFromThumbnailView);
        args.putString(ZalteRoUtils.BUNDLE_UUID_KEY, selectedFaxUUID);
        args.putString(ZalteRoUtils.BUNDLE_ENTITY_KEY, patientUUID);
        args.putString(ZalteRoUtils.BUNDLE_PARAM_KEY, paramsObj != null ? paramsObj.toString() : "");
        fragmentZalteRoComposeFragment.setArguments(args);
        return fragmentZalteRoComposeFragment;
    }

    /**
     * Static setter, so the listener outlives this instance and applies to every later instance
     * too.
     */
    public static void setContactAddListener(OnAddContact onAddContact) {
        mOnAddContact = onAddContact;
    }

    /**
     * Deleted or archived faxes opened from the fax lists or from tasks get only a restore or
     * unarchive menu, and the method returns early. Otherwise the full menu is inflated, each item
     * and icon is stored in a field, all of them are gathered in mAllOptionsMenuItems, and the
     * icon clicks and task-flow hiding are applied.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu, such as those from an earlier build, before
        // inflating.
        menu.clear();

        if (isFaxDeleted() && (isFromSendOrReceiveList() || isFromTaskAndAlerts())) {
            inflater.inflate(R.menu.efax_restore_menu, menu);
            return;
        }

        if (isFaxArchived() && (isFromSendOrReceiveList() || isFromTaskAndAlerts())) {
            inflater.inflate(R.menu.efax_un_archive_menu, menu);
            return;
        }

        inflater.inflate(R.menu.zaltero_pdf_menu, menu);
        // The editing icons are ImageViews inside one item's action view, not separate menu items,
        // so their clicks never reach onOptionsItemSelected.
        LinearLayout linearLayout = (LinearLayout) menu.findItem(R.id.icon_btn_layout).getActionView();
        signImgV = linearLayout.findViewById(R.id.ic_action_sign);
        penImgV = linearLayout.findViewById(R.id.ic_action_pen);
        textImgV = linearLayout.findViewById(R.id.ic_action_text);
        dateImgV = linearLayout.findViewById(R.id.ic_action_date);
        proInfoImgV = linearLayout.findViewById(R.id.ic_action_pro_info);

        mRotateLeftItem = menu.findItem(R.id.ic_action_rotateACW);
        mRotateRightItem = menu.findItem(R.id.ic_action_rotateCW);
        mReplayItem = menu.findItem(R.id.ic_action_reply);
        mPrintItem = menu.findItem(R.id.ic_action_print);
        mShareEmailFax = menu.findItem(R.id.ic_action_share_email_fax);
        mWithoutOrignalDocItem = menu.findItem(R.id.ic_action_without_O_doc);
        mForwardItem = menu.findItem(R.id.ic_action_forward);
        mMarkUnreadItem = menu.findItem(R.id.ic_action_mark_as_unread);
        mSendItem = menu.findItem(R.id.ic_action_save_send);
        mSendNLinkItem = menu.findItem(R.id.ic_action_save_and_link);

        mAddAdditionalComment = menu.findItem(R.id.ic_action_additional_comments);
        mAttachDocuments = menu.findItem(R.id.ic_action_attach_document);
        mLinkPatient = menu.findItem(R.id.ic_action_link_patient);

        mLinkAndSchedule = menu.findItem(R.id.ic_action_link_appoint);
        mLinkedAppoint = menu.findItem(R.id.ic_action_linked_appoint);
        mSaveDraft = menu.findItem(R.id.ic_action_save_as_draft);
        mDeletePage = menu.findItem(R.id.ic_action_delete_current);
        mLinkedPatients = menu.findItem(R.id.ic_action_linked_patients);
        mMarkAsAbnormal = menu.findItem(R.id.ic_action_mark_as_abnormal);
        mRemindMeLater = menu.findItem(R.id.ic_action_remind_later);
        mDeleteDraft = menu.findItem(R.id.ic_action_delete_draft);
        mUpdateDraft = menu.findItem(R.id.ic_action_update_draft);
        mLinkTask = menu.findItem(R.id.ic_action_link_task);
        mLinkedTask = menu.findItem(R.id.ic_action_linked_task);
        mDocApprove = menu.findItem(R.id.ic_action_approve);
        mDocSignOffReply = menu.findItem(R.id.ic_action_signoff_reply);
        mSignOffNAssign = menu.findItem(R.id.ic_action_signoff_assign);
        mDocUnlinkFromPat = menu.findItem(R.id.ic_action_unlink_from_pat);
        mDocSave = menu.findItem(R.id.ic_action_save);
        mMarkTaskComplete = menu.findItem(R.id.ic_action_task_complete);
        mAssignTaskOtherProvider = menu.findItem(R.id.ic_action_assign_doc_provider);
        mAssignTaskOtherPatient = menu.findItem(R.id.ic_action_assign_doc_patient);
        mDelMenuItem = menu.findItem(R.id.ic_action_delete);
        mArchiveMenuItem = menu.findItem(R.id.ic_action_archive);

        mRotatePages = menu.findItem(R.id.ic_action_rotate);
        mAttachEncounterItem = menu.findItem(R.id.ic_action_attach_enc);
        mConsentSignDoneItem = menu.findItem(R.id.ic_action_consent_done);


        // Double-brace initialisation makes an anonymous ArrayList subclass holding every icon and
        // item, nulls included.
        mAllOptionsMenuItems = new ArrayList<Object>() {{
            add(signImgV);
            add(penImgV);
            add(textImgV);
            add(dateImgV);
            add(proInfoImgV);

            add(mRotateLeftItem);
            add(mRotateRightItem);
            add(mReplayItem);
            add(mPrintItem);
            add(mShareEmailFax);
            add(mWithoutOrignalDocItem);
            add(mForwardItem);
            add(mMarkUnreadItem);
            add(mSendItem);
            add(mSendNLinkItem);
            add(mAddAdditionalComment);
            add(mAttachDocuments);
            add(mLinkPatient);
            add(mLinkAndSchedule);
            add(mLinkedAppoint);
            add(mSaveDraft);
            add(mDeletePage);
            add(mLinkedPatients);
            add(mMarkAsAbnormal);
            add(mRemindMeLater);
            add(mDeleteDraft);
            add(mUpdateDraft);
            add(mLinkTask);
            add(mLinkedTask);
            add(mDocApprove);
            add(mDocSignOffReply);
            add(mSignOffNAssign);
            add(mDocUnlinkFromPat);
            add(mDocSave);
            add(mMarkTaskComplete);
            add(mAssignTaskOtherProvider);
            add(mAssignTaskOtherPatient);
            add(mDelMenuItem);
            add(mArchiveMenuItem);
            add(mRotatePages);
            add(mAttachEncounterItem);
            add(mConsentSignDoneItem);
        }};


        // Runs after all lookups, because both steps read the fields set above.
        setActionBarImgVClickListeners();
        hideMenuForTaskAndAlerts();
    }

    private boolean isFromSendOrReceiveList() {
        return TextUtils.isTextValid(mNavigationDirection) && (isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT") || isEqualStr(mNavigationDirection, "FAX_LIST_RECEIVED"));
    }

    private boolean isFromCustomConsentSign() {
        return isEqualStr(mNavigationDirection, "DIRECTION_CONSENT_SIGN_CUSTOM");
    }

    /**
     * False when no fax is selected; otherwise the fax's isDeleted string as read by
     * TextUtils.getBoolFromStr.
     */
    private boolean isFaxDeleted() {
        return isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isDeleted);
    }

    private boolean isFaxArchived() {
        return isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isArchive);
    }

    /**
     * Changes only the stored direction; the menu and title are not rebuilt here.
     */
    public void updateDirection(String navDirection) {
        mNavigationDirection = navDirection;
    }

    /**
     * Wires the five editing icons. Sign and Pen load their editor modules. Text opens the
     * annotation panel with the combine option shown. Date offers Date or Date & Sign. Pro info
     * opens a single-line typewriter at the chosen size and fills it with provider info, or
     * rewrites an annotation being edited.
     */
    private void setActionBarImgVClickListeners() {

        /* Sign Button */
        setTopImgClick(signImgV, view -> {
            openSignModule();
        });

        /* Pen Button */
        setTopImgClick(penImgV, view -> {
            openPenModule();
        });

        /* Text Button */
        setTopImgClick(textImgV, view -> {
            ZalteroEditorUtil.getInstance().unLoadCurrentModule();
            if (isValidChBox())
                checkBoxCombineText.setVisibility(View.VISIBLE);
            toggleAnnotView(true);
        });

        /*Date Button: offers Date or Date & Sign*/
        setTopImgClick(dateImgV, view -> {
            PopupMenu popupMenu = new PopupMenu(getAct(), view);
            popupMenu.getMenu().add("Date");
            popupMenu.getMenu().add("Date & Sign");
            popupMenu.setOnMenuItemClickListener((menuItem) -> {
                String dateSignTxt = menuItem.getTitle().toString();
                // Only the Date & Sign title, compared ignoring case, turns signing on.
                boolean isDateWithSign = TextUtils.areTwoStrEqIgnore(dateSignTxt, "Date & Sign");
                /*Shows the date picker*/
                pasteDateOnDocument(isDateWithSign);
                return true;
            });
            popupMenu.show();
        });

        /* Pro Information Button */
        setTopImgClick(proInfoImgV, view -> {
            /*Open the Type Writer*/
            openTypeWriterForAddingProInfo();
            /*Set selected font size*/
            ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
            /*Disable the multi line box for text annotation*/
            ZalteroEditorUtil.getInstance().enableMultiBox(false);
            // With isProInfoEdit set, the edited annotation is rewritten; otherwise the provider
            // info becomes the pending text.
            addProInfoAnnotation(isProInfoEdit);
        });
    }

    /**
     * Clears the date field and shows the date picker. After a date is picked, it either adds a
     * plain date annotation, or loads the sign module and places the picked date just below the
     * signature the user adds, followed by the provider stamp. Nothing happens before initViews
     * has created the date field.
     */
    private void pasteDateOnDocument(boolean isAddSignWithDate) {
        if (editTextDocumentDate != null) {
            editTextDocumentDate.setText("");
            if (isValidAct()) {
                /*Show date calender to add date*/
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), editTextDocumentDate, false, false);
                /*Call the date picker custom listener*/
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {

                    // isAddSign is also read by onAnnotAdded in openTypeWriterForAddingDate, which
                    // opens the sign module when it is true.
                    isAddSign = isAddSignWithDate;
                    mIsDateWithSign = isAddSignWithDate;

                    if (!isAddSignWithDate) {
                        /*Add only date, No sign*/
                        addDateAfterSign();

                    } else {
                        /*Let the user add a sign, then put the date annotation below the sign*/
                        ZalteroEditorUtil.getInstance().loadSignatureModule(new AppBaseEventListener() {
                            @Override
                            public void signAddOnPage(RectF signWidgetRectF) {

                                /*Place the date annotation below the sign*/


                                float signTopY = signWidgetRectF.bottom; //top
                                // The date box starts 10 below the sign box's bottom and keeps the
                                // sign height. A sign box with top 400 and bottom 360 gives a
                                // height of 40, a date top of 350 and a date bottom of 350 - 40 =
                                // 310.
                                float signBottomY = signWidgetRectF.top;//bottom
                                float distanceBtTopNBottom = signBottomY - signTopY;//in minus

                                /*New Top*/
                                float factor = 10F;
                                signTopY = signTopY - factor;

                                float signBottomFinY = signTopY - distanceBtTopNBottom; //height

                                RectF textWidgetRectF = new RectF(
                                        signWidgetRectF.left,    //left
                                        signTopY,
                                        signWidgetRectF.right,    //right
                                        signBottomFinY
                                );

                                // The date text comes from the picker field; once that box is
                                // added, the provider stamp is placed relative to it.
                                ZalteroEditorUtil.getInstance().addTextAnnot(TextUtils.getEditTextString(editTextDocumentDate), textWidgetRectF, mIsDateWithSign, new AppBaseEventListener() {
                                    @Override
                                    public void onAnnotAdded(RectF instantTextWigetRectF) {
                                        // A copy is passed so addElectronicSign works on its own
                                        // rectangle.
                                        RectF mInstantSignWidgetRectF = new RectF(instantTextWigetRectF.left,
                                                (instantTextWigetRectF.top),
                                                instantTextWigetRectF.right,
                                                instantTextWigetRectF.bottom);

                                        addElectronicSign(mInstantSignWidgetRectF);
                                    }

                                    @Override
                                    public void onTypeWriterViewClick(EditText bomEditText, String text,
                                                                      PointF topLeft) {
                                    }
                                }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);

                            }
                        }, mSignatureMenuClick, mSignatureBottomMenuItemListener, false, new ArrayList<CareCinchSignAreaData>(0), NONE, NONE);
                    }

                });


            }
        }
    }

    /**
     * Opens the date typewriter, applies the chosen size, hides the text panel and sets the picked
     * date as pending text. If a date annotation is being edited, that annotation is rewritten
     * instead.
     */
    private void addDateAfterSign() {
        openTypeWriterForAddingDate();
        ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
        toggleAnnotView(false);
        addDateAnnotation(TextUtils.getEditTextString(editTextDocumentDate), isDateEdit);
    }

    /**
     * Null-safe, because the icons do not exist until a full menu has been built.
     */
    private void setTopImgClick(ImageView view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
    }


    /**
     * In custom consent signing, every required sign must be done first, and a pending signature
     * is added while the top menu is still open; the Done press is then repeated later by
     * openSignModuleAgainOnDone. After that the active editor tool is unloaded, the changed flag
     * is updated and the item is dispatched. Most branches set mFileUploadState and go through
     * performSaveDoc or performClickAction, so the latest edits are uploaded before the action
     * runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(isFromCustomConsentSign()){
            // Not all signs are done: a toast shows the rule that applies and the press goes to
            // the superclass without any action.
            if(!ZalteroEditorUtil.getInstance().areAllSignDone()){
                if(isValidCustomConsentDataItem() && AddPatEnrollmentDataModel.getInstance().consentItemDataForPdf.requireMultipleSigns())
                    showToast("All signs are required");
                else
                    showToast(getString(R.string.please_sign_the_document));
                return super.onOptionsItemSelected(item);
            }

            // Reset on each press, so only a press made with the top menu open triggers the
            // repeat.
            performSaveClickOnSign =false;
            if (isValidMainLayout()) {
                if (mainTopMenuContainer.getVisibility() == View.VISIBLE && mSignatureMenuClickListener != null) {
                    performSaveClickOnSign = true;
                    mSignatureMenuClickListener.onAddSignature();
                    return true;
                }
            }

        }


        // This runs before any item is handled, default ones included, so an active Zaltero editing
        // tool is always closed before its result is saved or discarded.
        ZalteroEditorUtil.getInstance().unLoadCurrentModule();
        // Marks the document changed for the item ids listed in updateIsDocumentUpdated.
        updateIsDocumentUpdated(item.getItemId());
        switch (item.getItemId()) {
            case R.id.ic_action_consent_done:
                handleConsentDone();
                break;

            case R.id.ic_action_attach_enc:
                // With a document UUID, patient selection opens at once; without one, the file
                // goes through the upload path first and ATTACH_ENC opens selection afterwards.
                if (TextUtils.isTextValid(mUUID)) {
                    mAttachEnc = true;
                    invokePatSelection();
                } else {
                    mFileUploadState = FileUploadState.ATTACH_ENC;
                    performClickAction();
                }
                return true;
            case R.id.ic_action_attach_document:
                mFileUploadState = FileUploadState.ATTACH_DATA;
                performClickAction();
                return true;
            // Print and share both save with SAVE_DRAFT. For letter orders the upload ends in
            // updateEntityDocumentCallBack, where forPrint chooses printing or the share screen;
            // in other directions SAVE_DRAFT saves a draft.
            case R.id.ic_action_print:
                forPrint = true;
                performSaveDoc(FileUploadState.SAVE_DRAFT);
                break;
            case R.id.ic_action_share_email_fax:
                forPrint = false;
                performSaveDoc(FileUploadState.SAVE_DRAFT);
                break;
            case R.id.ic_action_link_task:
                mFileUploadState = FileUploadState.FOR_ASSIGN_TASK;
                performClickAction();
                break;
            case R.id.ic_action_signoff_reply:
                signOffAndReplyDocument();
                break;
            case R.id.ic_action_signoff_assign:
                signOffAndAssign();
                break;
            case R.id.ic_action_save:
                saveDocument();
                break;
            case R.id.ic_action_without_O_doc:
                sendFaxWithOriginalDoc();
                return true;

            case R.id.ic_action_rotate:
                mFileUploadState = FileUploadState.ROTATE_PAGES;
                performClickAction();
                break;
            case R.id.ic_action_link_patient:
                ((AQuery) mAQuery.id(R.id.tv_back_to_link_patient))
                        .clicked(v -> showLinkMultiplePatientsDialog(mUUID));
                // The back link wired just above reopens a hidden link dialog; the upload state
                // then opens the dialog once any save has finished.
                mFileUploadState = FileUploadState.LINK_MULTIPLE_PATIENTS;
                performClickAction();
                return true;
            case R.id.ic_action_update_draft:
                updateDraft();
                break;

            case R.id.ic_action_save_as_draft:
                saveAsDraft();
                return true;

            case R.id.ic_action_save_send:
                // From the draft list, Send opens the draft dialog; the chat compose direction
                // sends directly; all other directions choose pages in the thumbnail dialog first.
                if(isDirectFromDefault())
                    showSendDraftDialog(true);
                else
                {
                    if (mNavigationDirection.equalsIgnoreCase("TWILIO_COMPOSE"))
                        sendNewFax();
                    else
                        showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_SEND_ONLY);
                }
                return true;

            case R.id.ic_action_forward:
                showSendDraftDialog(false);
                return true;
            case R.id.ic_action_reply:
                showReplayToDialog(false);
                return true;

            case R.id.ic_action_rotateACW:
                rotatePage(false);
                return true;

            case R.id.ic_action_task_complete:
                markTaskCompletedAction();
                break;

            case R.id.ic_action_rotateCW:
                rotatePage(true);
                return true;

            case R.id.ic_action_delete_draft:
                deleteDraft();
                break;

            case R.id.ic_action_unlink_from_pat:
                rejectDocument();
                break;

            case R.id.ic_action_approve:
                approveDocument();
                break;

            case R.id.ic_action_save_and_link:
                // The chat compose direction uploads and sends, then links through the chat
                // thread; other directions choose pages in the thumbnail dialog first.
                if(mNavigationDirection.equalsIgnoreCase("TWILIO_COMPOSE")) {
                    mFileUploadState = FileUploadState.TWILIO_CHAT_THREAD_SEND_LINK;
                    performClickAction();
                }
                else
                    showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_SEND_LINK);
                return true;
            case R.id.ic_action_link_appoint:

                // Saves to the modified path first, then hides the PDF view and shows thumbnails
                // for linking and scheduling.
                mLinkPatientDirection = ZalteRoUtils.DIRECT_LINK_AND_SCHEDULE;
                saveForThumbnail();
                return true;

            case R.id.ic_action_mark_as_unread:
                handleProgressBar(true);
                mEFaxService.markFaxUnread(mUUID, true, new CallBack(this, "markAsUnreadCallback"), false);
                break;

            case R.id.ic_action_mark_as_abnormal:
                markUnmarkAbnormal();
                break;

            // Archive and unarchive share one handler, which flips the current state.
            case R.id.ic_action_un_archive:
            case R.id.ic_action_archive:
                performArchiveService();
                break;

            case R.id.ic_action_delete_current:
                deleteCurrentPageFromPdf();
                return true;

            case R.id.ic_action_delete:
                performDelService(true);
                break;

            case R.id.ic_action_restore:
                performDelService(false);
                break;

            case R.id.ic_action_linked_task:
                // Resets the shared task search so the task list shows fax tasks of any priority
                // for this fax's id.
                TaskSearchModel.getInstance().onClearData();
                TaskAndAlertListModel.getInstance().onClearData();
                TaskSearchModel.getInstance().type = TaskHint.getFaxType();
                TaskSearchModel.getInstance().priority = TaskHint.getAllType();
                TaskSearchModel.getInstance().entityID = mSelectedFax.id;
                BaseActivity.replaceFragmentByTag(getAct(), TaskAndAlertListFragment.getInstance(TaskEnum.ListDirect.FROM_FAX.ordinal()));
                break;

            case R.id.ic_action_assign_doc_provider:
                showTaskEditDialogToSave(true);
                break;

            case R.id.ic_action_assign_doc_patient:
                showTaskEditDialogToSave(false);
                break;

            case R.id.ic_action_remind_later:
                showRemindMeLaterDialog();
                break;

            case R.id.ic_action_linked_appoint:
                if (isLinkedAppoint()) {
                    AppointmentUtil.invokePatAppointment((getAct()), PatAppointEnum.FROM_FAX, mSelectedFax.appointments);
                }
                return true;

            case R.id.ic_action_additional_comments:
                showAdditionalCommentsDialog();
                return true;

            case R.id.ic_action_linked_patients:
                if (isValidFax() && Util.isValidList(mSelectedFax.linkedPagesInfo))
                    showLinkedPatientsDialog();
                else showToast("No linked patients");
                break;

            default:
        }

        // Items that returned earlier skip this superclass call.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes any open ink through the stored ink menu listener, then saves with CONSENT_DONE;
     * performSaveDoc saves in the custom consent flow even without changes.
     */
    private void handleConsentDone() {
        if (!isValidAct())
            return;
        if (isValidMainLayout()) {
            if (mainTopMenuContainer.getVisibility() == View.VISIBLE && mInkButtonMenuClickForConent != null) {

                mInkButtonMenuClickForConent.inkDoneItemClick();
            }
        }

        performSaveDoc(FileUploadState.CONSENT_DONE);
    }

    /**
     * Called after an upload with the new file UUID. It stores that UUID in the fax, resets the
     * shared task model with this fax and opens the add-task screen. When that screen passes data
     * back, the fax reloads 300 ms later.
     */
    private void assignTask(String uuid) {
        handleProgressBar(false);
        mSelectedFax.uuid = uuid;
        AppData.getInstance().setTaskDataDocument(null);
        AddTaskDataModel.getInstance().onClearData();
        AddTaskDataModel.getInstance().faxId = mSelectedFax.id;
        AddTaskDataModel.getInstance().type = TaskHint.getFaxType();
        /* Pass the eFax data as well. */
        AddTaskDataModel.getInstance().faxData = mSelectedFax;
        AddTaskAndAlertFragment fragment = AddTaskAndAlertFragment.newInstance(null, TaskEnum.ListDirect.FROM_FAX.ordinal());
        BaseActivity.replaceFragmentByTag(getAct(), fragment);
        fragment.setDataPassListener(o -> mUiHandler.postDelayed(() -> reloadFaxForTask(true), 300));
    }

    /**
     * Confirms with wording that matches the current state, calls FaxUtil.performArchive and, on
     * success, copies the archive fields from the response into mSelectedFax and rebuilds the
     * menu.
     */
    private void performArchiveService() {
        if (isValidFax()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to " + (TextUtils.getBoolFromStr(mSelectedFax.isArchive) ? "unarchive" : "archive") + " this eFax?", index -> {
                if (DialogUtil.isAccept(index)) {
                    FaxUtil.getInstance().performArchive(getAct(), mSelectedFax, () -> {
                        showToast(ServiceUtil.getServiceMsg(UpdateFaxModel.getInstance().response.message));
                        if (ServiceUtil.isValidCode(UpdateFaxModel.getInstance().response.code) && UpdateFaxModel.getInstance().isValidData()) {
                            mSelectedFax.isArchive = UpdateFaxModel.getInstance().response.data.isArchive;
                            mSelectedFax.archivedByUser = UpdateFaxModel.getInstance().response.data.archivedByUser;
                            mSelectedFax.archivedOn = UpdateFaxModel.getInstance().response.data.archivedOn;
                            inValidateOptionMenu();
                        }
                    });

                }
            });
        }
    }

    /**
     * Rebuilds the menu, then 300 ms later reapplies item visibility, the title and the deleted or
     * archived footer.
     */
    private void inValidateOptionMenu() {
        getAct().invalidateOptionsMenu();
        mUiHandler.postDelayed(() -> {
            updateMenuItem();
            setActionBarTitle();
            updateBottomView();
        }, 300);

    }

    private void performDelService(final boolean isDelete) {
        if (isValidFax()) {
            // One dialog serves delete and restore; the verb is lowercased, so it reads "delete"
            // or "restore".
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to " + (isDelete ? "Delete" : "Restore").toLowerCase() + " this eFax?", index -> {
                if (DialogUtil.isAccept(index)) {
                    handleProgressBar(true);
                    mEFaxService.performDelete(isDelete, mSelectedFax.id, UpdateFaxModel.getInstance(), new CallBack(this, "deleteFaxCallBack"), false);
                }
            });
        }
    }

    /**
     * On success, copies the deletion fields from the response into mSelectedFax and rebuilds the
     * menu, which then shows only the restore item for list and task directions.
     */
    public void deleteFaxCallBack(Object callie, Object model) {
        UpdateFaxModel.getInstance().setList((UpdateFaxModel) model);
        handleProgressBar(false);
        showToast(ServiceUtil.getServiceMsg(UpdateFaxModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(UpdateFaxModel.getInstance().response.code) && UpdateFaxModel.getInstance().isValidData()) {
            mSelectedFax.isDeleted = UpdateFaxModel.getInstance().response.data.isDeleted;
            mSelectedFax.deletedByUser = UpdateFaxModel.getInstance().response.data.deletedByUser;
            mSelectedFax.deletedOn = UpdateFaxModel.getInstance().response.data.deletedOn;

            inValidateOptionMenu();


        }
    }

    /**
     * If the document changed, CONFIRM_YES saves before completing and DENY completes without
     * saving; any other result does nothing. An unchanged document completes at once.
     */
    private void markTaskCompletedAction() {
        if (isDocumentUpdated) {
            DialogUtil.showConformationDialogCancelable(getAct(), "", "Do you want to save the changes ?", index -> {
                if (index == DialogUtil.CONFIRM_YES) {
                    saveAndMarkTaskCompleted();
                } else if (index == DialogUtil.DENY)
                    callTaskCompleteApi();

            });
        } else callTaskCompleteApi();
    }

    private void saveAndMarkTaskCompleted() {
        performSaveDoc(FileUploadState.SAVE_AND_COMPLETE_TASK);
    }

    /**
     * Marks the document changed for the listed item ids, so the task actions later ask to save
     * first.
     */
    private void updateIsDocumentUpdated(int itemId) {
        if (itemId == R.id.ic_action_sign ||
                itemId == R.id.ic_action_pen ||
                itemId == R.id.ic_action_text ||
                itemId == R.id.ic_action_date ||
                itemId == R.id.ic_action_rotateACW ||
                itemId == R.id.ic_action_rotateCW ||
                itemId == R.id.ic_action_additional_comments ||
                itemId == R.id.ic_action_attach_document ||
                itemId == R.id.ic_action_delete_current ||
                itemId == R.id.ic_action_mark_as_unread ||
                itemId == R.id.ic_action_mark_as_abnormal ||
                itemId == R.id.ic_action_remind_later ||
                itemId == R.id.ic_action_update_draft ||
                itemId == R.id.ic_action_link_task)
            isDocumentUpdated = true;
    }

    /**
     * Yes saves with SAVE_AND_EDIT_TASK, which opens the task editor after the save action; DENY
     * opens the editor at once. forProvider changes only the dialog wording.
     */
    private void showTaskEditDialogToSave(final boolean forProvider) {
        if (isDocumentUpdated) {
            DialogUtil.showConformationDialogCancelable(getAct(), "", "Do you want to save document before assigning " + (forProvider ? "Provider" : "Patient"), index -> {
                if (index == DialogUtil.CONFIRM_YES) {
                    saveAndEditTaskDocument();
                } else if (index == DialogUtil.DENY) {
                    openTaskAndAlertEditFragment(true);
                }

            });
        } else openTaskAndAlertEditFragment(true);
    }

    private void signOffAndReplyDocument() {
        performSaveDoc(FileUploadState.SIGN_AND_REPLY);
    }

    private void signOffAndAssign() {
        performSaveDoc(FileUploadState.SIGN_AND_ASSIGN);
    }

    private void saveAndEditTaskDocument() {
        performSaveDoc(FileUploadState.SAVE_AND_EDIT_TASK);
    }

    /**
     * Requires task data for the document in AppData, otherwise shows the general error; the
     * editor opens with that task data in update-document mode.
     */
    private void openTaskAndAlertEditFragment(boolean isForDocUpdate) {

        if (!AppData.getInstance().isValidTaskDataForDoc()) {
            showToast(Constants.GENERAL_ERROR);
            return;
        }
        AddTaskDataModel.getInstance().onClearData();
        BaseActivity.replaceFragmentByTag(getAct(), AddTaskAndAlertFragment.newInstance(AppData.getInstance().getTaskDataForDocument(), TaskEnum.ListDirect.UPDATE_DOCUMENT_TASK.ordinal()));
    }

    /**
     * getTaskId is used only to check that a task exists; the request itself sends the task data
     * stored for the document.
     */
    private void callTaskCompleteApi() {
        if (isTextValid(getTaskId())) {
            new TaskAndAlertService(getAct()).updateTaskStatus(AppData.getInstance().getTaskDataForDocument(), new CallBack(this, "updateTaskCallback"), true);
        } else {
            showToast("No task is linked");
        }
    }

    /**
     * On success moves on as other finished actions do: to the next fax in the multi-fax flow,
     * otherwise back.
     */
    public void updateTaskCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
            handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);

        showToast(Constants.getGeneralMsg());
    }

    /**
     * Shows a reason dialog titled with the unlink item's current title. Done sends a reject
     * action with no file UUID and the typed reason, which callDocumentActionApi sends only when
     * the task-complete box is visible and checked.
     */
    private void rejectDocument() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogLayout = getAct().getLayoutInflater().inflate(R.layout.dialog_document_reject, null);
        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        AQuery query = new AQuery(getAct(), dialogLayout);
        EditText et_reason;

        ((AQuery) query.id(R.id.tvRefillTitle)).text(mDocUnlinkFromPat.getTitle());
        et_reason = Util.getFloatingLabelCommentInput(query, "Reason", R.id.et_reason, false);
        et_reason.setLines(5);

        Button btnCancel = query.id(R.id.btnCancel).getButton();
        Button btnDone = query.id(R.id.btnSave).getButton();
        btnDone.setText(getStr(com.zaltero.uiextensions.R.string.btn_done));

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnDone.setOnClickListener(v -> {
            callDocumentActionApi("reject", "", et_reason.getText().toString());
            dialog.dismiss();
        });

        DialogUtil.show(dialog, getAct());
    }

    private void approveDocument() {
        performSaveDoc(FileUploadState.APPROVE_DOCUMENT);
    }

    private void saveDocument() {
        performSaveDoc(FileUploadState.SAVE_DOCUMENT);
    }

    /**
     * Saves to the modified path and switches to the thumbnail view only after the save completes.
     */
    private void saveForThumbnail() {

        if (isValidAct()) {

            String fileName = ZalteRoUtils.getModifiedPdfFilePath(getAct());
            ZalteroEditorUtil.getInstance().savePdfDoc(fileName, () ->
                    changeToLinkPatientView());
        }
    }

    private void changeToLinkPatientView() {
        changViewsState(true);
        showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT);
    }

    /**
     * Method to show linked patients dialog
     */

    private void showLinkedPatientsDialog() {
        // Lists each linked patient with its pages; the caller checks first that linkedPagesInfo
        // holds entries.
        if (!isValidAct()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View dialogLayout = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.fax_linked_patient_dialog, null, false);
        AQuery query = new AQuery(getAct(), dialogLayout);
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(query);
        Button btn_ok = query.id(R.id.btn_ok).getButton();
        recyclerView.setAdapter(new LinkedPatientsRvAdapter((mSelectedFax.linkedPagesInfo)));
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), recyclerView);
        builder.setView(dialogLayout);
        Dialog dialog = builder.create();
        btn_ok.setOnClickListener(v -> {
            dialog.dismiss();
            dialog.cancel();
        });
        DialogUtil.show(dialog, getAct());
    }

    /**
     * On success moves on to the next fax or back, like other finished actions.
     */
    public void markAsUnreadCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
            handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
    }

    /* Method to make API call with patient data as an attachment. */
    public void attachPatientData() {
        // Builds a preview request that merges the current file with the selected patient record
        // fields, given as a comma list in content. The server returns a new file UUID, which
        // attachPatientDataCallback downloads and opens.
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("content", getCommaSepValue());
            JSONArray attachArray = new JSONArray();
            attachArray.put(mUUID);
            requestParams.put("file", attachArray.toString());
            requestParams.put("include_cover_page", "0");

            if (PatientRecordDataModel.getInstance().isValidPat()) {
                requestParams.put("pid", PatientRecordDataModel.getInstance().patient.pid);
                requestParams.put("pname", PatientRecordDataModel.getInstance().patient.getName());
            }
            requestParams.put("token", AppData.getUserToken());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        handleProgressBar(true);
        mEFaxService.previewFax(requestParams, new CallBack(this, "attachPatientDataCallback"), false);
    }

    /* Method to make API call with Encounter as an attachment. */
    public void attachEncData() {
        // Same merge request for an encounter: the pid and encounter keys are copied in by the
        // models, and the encounter model is cleared once they are copied.
        JSONObject requestParams = new JSONObject();
        JSONArray attachArray = new JSONArray();
        attachArray.put(mUUID);

        try {
            requestParams.put("file", attachArray.toString());
            requestParams.put("include_cover_page", "0");
            PatientRecordDataModel.putPid(requestParams);
            PatAttachEncModel.putEncParams(requestParams);
            requestParams.put("token", AppData.getUserToken());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        handleProgressBar(true);
        PatAttachEncModel.clearModel();
        mEFaxService.previewFax(requestParams, new CallBack(this, "attachPatientDataCallback"), false);
    }

    /**
     * Downloads the merged PDF from the read-document URL. A null status with a file rebuilds the
     * editor views around it, and a non-null status is shown as a toast.
     */
    public void attachPatientDataCallback(Object caller, Object model) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String uuId = FaxPreviewModel.getInstance().response.data.fileUUID;
            String fileUrl = BaseService.getTimeZoneOffSet(String.format(Urls.readFaxDocumentUrl(), uuId, AppData.getUserToken()));
            if (isValidAct()) {
                ServiceProgressDialog.showDialogNotCancelable(getAct());
                ZalteRoUtils.downloadPdfFile(getAct(), fileUrl, false, (status, file) -> {
                    if (status == null && file != null) {
                        initViews(mSavedInstanceState);
                    } else if (status != null) {
                        showLongToast("" + status);
                    }
                    ServiceProgressDialog.dismissDialog();
                });
            }
        }
    }

    /**
     * Joins the paramValue of each selected item with commas and drops the trailing comma:
     * selected values a and b give "a,b".
     */
    private String getCommaSepValue() {
        String strValues = "";
        if (PatientRecordDataModel.getInstance().isDataSelected()) {
            for (PatientRecordDataModel.ShareData data : PatientRecordDataModel.getInstance().dataList) {
                if (data.isSelected) {
                    strValues += data.paramValue + ",";
                }
            }
        }
        if (TextUtils.isAnyValidValues(strValues)) {
            strValues = strValues.substring(0, strValues.length() - 1);
        }
        return strValues;
    }

    /**
     * After confirmation, records the page index and count, removes the page, saves, and sets
     * isPdDelete, which onDocSaveListener checks to reload and move to a nearby page instead of
     * uploading.
     */
    private void deleteCurrentPageFromPdf() {
        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure, you want to delete page?", (status) -> {
                if (status == DialogUtil.CONFIRM_YES) {
                    deletedPageIndex = getCurrentPage();
                    mtotalPageCount = TextUtils.getIntegerValue(ZalteroEditorUtil.getInstance().getPageCount());

                    ZalteroEditorUtil.getInstance().removeCurrentPage();
                    String savedPath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
                    ZalteroEditorUtil.getInstance().savePdfDoc(savedPath, onDocSaveListener);

                    isPdDelete = true;
                    // The page count shown in the title is read from the editor after the removal.
                    mSelectedFax.pageCount = ZalteroEditorUtil.getInstance().getPageCount();
                    setActionBarTitle();
                }
            });
        }
    }

    /**
     * Saves the document as a draft through the SAVE_DRAFT path, trimming the first page as
     * described below when composing to one recipient.
     */
    private void saveAsDraft() {
        if (isTextValid(mNavigationDirection) && TextUtils.areTwoStrEqIgnore(mNavigationDirection, "COMPOSE")) {
            if (mFaxParams != null && mFaxParams.has("fax")) {
                String faxNo = "";
                try {
                    faxNo = mFaxParams.get("fax").toString();
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // a single recipient: drop the first page before saving
                if (isTextValid(faxNo) && !faxNo.contains(Constants.COMMA)) {
                    ZalteroEditorUtil.getInstance().removeFirstPage();
                }
            }
        }
        performSaveDoc(FileUploadState.SAVE_DRAFT);
    }

    /**
     * Central save step. It records the upload state, then saves to the modified PDF path when the
     * editor reports changes, and also in custom consent and letter-order flows; that save
     * triggers onDocSaveListener and the upload. Otherwise saving is skipped and the action runs
     * on the current mUUID.
     */
    private void performSaveDoc(FileUploadState fileUploadState) {
        if (isValidAct()) {
            mFileUploadState = fileUploadState;

            boolean isModified = ZalteroEditorUtil.getInstance().isDocModify();
            if (isModified || isFromCustomConsentSign() || isFromLetterOrders()) {
                String savedPath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
                ZalteroEditorUtil.getInstance().savePdfDoc(savedPath, onDocSaveListener);
            } else {
                performActionForFile(mUUID);
            }
        }
    }

    /**
     * The chat-thread state makes sendFaxCallback post the sent fax to the chat thread.
     */
    private void sendNewFax() {
        performSaveDoc(FileUploadState.TWILIO_CHAT_THREAD);
    }

    /**
     * Waits 300 ms, then uploads the file if the activity is still valid; uploadPdfFile ignores a
     * path where no file exists.
     */
    private void performUploadFile(final String path) {
        log("performUploadFile ::" + ZalteroEditorUtil.getInstance().isDocModify());
        long delay = 300;
        mUiHandler.postDelayed(() -> {
            if (isValidAct()) {
                File newFile = new File(path);
                uploadPdfFile(newFile);
            }
        }, delay);
    }


    /*********************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the editor singleton and reads the arguments; a params string that fails to parse
        // as JSON is rethrown as a RuntimeException.
        super.onCreate(savedInstanceState);
        ZalteroEditorUtil.getInstance().onCreate();
        if (getArguments() != null) {
            mNavigationDirection = getArgStr(ZalteRoUtils.BUNDLE_NAV_DIRECTION);
            mSelectedFax = (FaxData) getSerialize(ZalteRoUtils.BUNDLE_FAX_KEY);
            isThumbnailView = getArgBool(ZalteRoUtils.BUNDLE_THUMBNAIL_VIEW);
            mUUID = getArgStr(ZalteRoUtils.BUNDLE_UUID_KEY);
            mEntityID = getArgStr(ZalteRoUtils.BUNDLE_ENTITY_KEY);
            String mParamString = getArgStr(ZalteRoUtils.BUNDLE_PARAM_KEY);
            if (isTextValid(mParamString)) {
                try {
                    mFaxParams = new JSONObject(mParamString);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        mEFaxService = new EFaxService(getAct());
        mHandler = new Handler();

        // Stores the deleted state in preferences and loads the signature list if it has not been
        // loaded yet.
        DocToMeApplication.prefs.setFaxDeleted(isFaxDeleted());
        if (!CareCinchSignModel.getInstance().isDataLoaded() && isValidAct()) {
            FaxUtil.getInstance().loadSignatureList(getAct(), true, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zaltero_pdf_fragment, container, false);
    }

    /**
     * Chooses how to load the document: a pending encounter or patient-data attachment is merged
     * first, a return from preview reopens the saved file, pending document attachments are
     * merged, and otherwise the PDF is downloaded. It then sets up the share and task-complete
     * checkboxes, the annotation text watcher, task reloads, consent, provider info and the fax
     * detail reload.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // TCM directions leave mIsDestroyed as it was.
        if (!TCMUtil.isFromTCM(mNavigationDirection)) {
            mIsDestroyed = false;
        }
        mAQuery = new AQuery(getAct(), view);

        mToggleCheckBox = mAQuery.id(R.id.chk_share_fax).getCheckBox();
        mTaskCompleteCheckBox = mAQuery.id(R.id.chk_complete_task_fax).getCheckBox();
        TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), false, null);
        edtAnnot = mAQuery.id(R.id.et_annot).getEditText();

        // Lets the annotation box scroll its own text: the parent is told not to intercept touches
        // until the finger lifts.
        edtAnnot.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        mSavedInstanceState = savedInstanceState;

        if (PatAttachEncModel.getInstance().isValidData() && mAttachEnc) {
            mAttachEnc = false;
            attachEncData();
        } else if (PatientRecordDataModel.getInstance().isDataSelected() && isDataAttached) {
            isDataAttached = false;
            attachPatientData();
        } else if (isNavigatingToPreview) {
            initViews(mSavedInstanceState);
        } else if (PdfAttachmentDataModel.getInstance().isValidData()) {
            attachPatientDoc();
        } else {
            downLoadPdfFile(mSavedInstanceState);
        }

        mTvMultiFaxLeft = getTV(mAQuery, R.id.tv_multi_fax_left);
        mBtnSkipFax = getBtn(mAQuery, R.id.tv_skip_fax);
        mBtnSaveAndNext = getBtn(mAQuery, R.id.tv_save_and_next);

        mStepProgressBar = (StepProgressBar) getView(mAQuery, R.id.step_progress_fax);
        updateMultiFaxViewVisibility();

        if (isEqualStr(mNavigationDirection, "FAX_LIST_RECEIVED") || isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT")) {
            mToggleCheckBox.setVisibility(View.VISIBLE);
            // The click has already toggled the box, so isChecked is the state the user asked for.
            mToggleCheckBox.setOnClickListener(v -> {
                boolean isPrivate = mToggleCheckBox.isChecked();
                String message = isPrivate ? "Do you want to mark this eFax as private?" : "Do you want to share this eFax?";
                if (isValidAct()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, message, (status) -> {
                        if (status == DialogUtil.CONFIRM_YES) {
                            shareOrMarkPrivate(isPrivate, true);
                        } else if (status == -1) {
                            // A dialog result of -1 puts the box back to its previous state.
                            mToggleCheckBox.setChecked(!isPrivate);
                        }
                    });
                }
            });

            // A received or sent fax with no isRead value is shared once on opening; the callback
            // then sets isRead and rewires the checkbox.
            if (mSelectedFax != null && (!TextUtils.isValidValues(mSelectedFax.isRead))
                    && (isEqualStr(mNavigationDirection, "FAX_LIST_RECEIVED")
                    || isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT"))) {
                shareOrMarkPrivate(false, false);
            } else {
                updateCheckBox();
            }
        } else {
            mToggleCheckBox.setVisibility(View.GONE);
        }

        // The task-complete box is shown only in task, review and multi-fax flows, where review
        // actions need it checked.
        mTaskCompleteCheckBox.setVisibility((isFromTaskAndAlerts() || isReviewDocument() || isMultipleFaxFlow())?View.VISIBLE:View.GONE);

        edtAnnot.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The paste buttons are enabled only while the annotation box has text.
                if (s.length() > 0) {
                    mAQuery.id(R.id.btn_annot_paste).enabled(true);
                    mAQuery.id(R.id.btn_annot_paste_n_sign).enabled(true);
                } else {
                    mAQuery.id(R.id.btn_annot_paste).enabled(false);
                    mAQuery.id(R.id.btn_annot_paste_n_sign).enabled(false);
                }
                // showing text into another view;1 )set text 2) set selection end
                if (mEtNuanceShow != null && edtAnnot != null) {
                    String txt = NONE + edtAnnot.getText();
                    mEtNuanceShow.setText(txt);
                    mEtNuanceShow.setSelection(edtAnnot.getText().length());
                }
            }
        });

        // Reloads the fax only for task flows; see reloadFaxForTask.
        reloadFaxForTask(false);

        if (isFromTaskAndAlerts() || isReviewDocument()) {
            getEFaxConsent(false);
        }

        updateBottomView();

        getProviderInfo();

        // The fax detail reloads when the fax has no linked appointments or an eFax id is pending
        // in AppData, except in task flows; the pending id is cleared first.
        if (!isLinkedAppoint() || isTextValid(AppData.getInstance().getEFaxId())) {
            if (!isFromTaskAndAlerts()) {
                AppData.getInstance().setEFaxId("");
                reloadFaxObject();
            }
        }
    }

    /**
     * Hides the footer, then for deleted or archived faxes hides the share box and shows who did
     * it and when.
     */
    private void updateBottomView() {
        goneView(mAQuery, R.id.deletedInfoTv);
        if (isFaxDeleted() || isFaxArchived()) {
            mAQuery.id(mToggleCheckBox).gone();
            mAQuery.id(R.id.deletedInfoTv).text(TextUtils.fromHtml(getDeletedText())).visible();
        }
    }

    /**
     * HTML with bold labels; archive details win when both flags are set, and the text is empty
     * when no fax is selected.
     */
    private String getDeletedText() {
        String txt = "";
        if (isValidFax()) {
            if (isFaxArchived()) {
                txt += "<b>Archived By:</b> " + mSelectedFax.archivedByUser;
                txt += "<br><b>Archived On:</b> " + DateTimeUtil.getDisplayDateTime(mSelectedFax.archivedOn);
            } else {
                txt += "<b>Deleted By:</b> " + mSelectedFax.deletedByUser;
                txt += "<br><b>Deleted On:</b> " + DateTimeUtil.getDisplayDateTime(mSelectedFax.deletedOn);
            }
        }
        return txt;
    }

    private void reloadFaxForTask(boolean isForUpdateFaxObject) {
        // Skipped when the fax already has a linked task. Otherwise, in task flows or for an
        // explicit update, and outside review documents, it reloads when the shared task model
        // came from a fax and holds a fax id.
        if (isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isTaskLinked)) return;
        if ((isFromTaskAndAlerts() || isForUpdateFaxObject) && !isDirectionReviewDocument()) {
            if (TaskEnum.isFromFax(AddTaskDataModel.getInstance().direct) && isTextValid(AddTaskDataModel.getInstance().faxId)) {
                reloadFaxObject();
            }
        }
    }

    private boolean isDirectionReviewDocument() {
        return isReviewDocument();
    }

    /**
     * Fetches the fax detail for getFaxId and getUUId unless a fetch is already running or a
     * sign-and-reply is pending, then replaces mSelectedFax with a clone of the result and
     * refreshes the menu.
     */
    private void reloadFaxObject() {
        if (!mReloadCalling && !ZalteRoUtils.isRepliedFSign) {
            mReloadCalling = true;
            TaskAndAlertUtil.getInstance().showFaxDetail(getAct(), getFaxId(), getUUId(), false, () -> {
                if (FaxDetailModel.getInstance().isValidFaxDetailData()) {
                    mReloadCalling = false;
                    mSelectedFax = FaxDetailModel.getInstance().response.faxDetailData.clone();
                    updateMenuItem();
                }
            });

        }
    }

    /**
     * Order of preference: the task model's fax UUID, then mUUID, then the selected fax's UUID.
     */
    private String getUUId() {
        String uuid = AddTaskDataModel.getInstance().getFaxUuid();
        if (!isTextValid(uuid) && isTextValid(mUUID)) {
            uuid = mUUID;
        }
        if (!isTextValid(uuid)) {
            if (isValidFax() && isTextValid(mSelectedFax.uuid)) {
                uuid = mSelectedFax.uuid;
            }
        }
        return uuid;
    }

    /**
     * Prefers the selected fax's id, then the task model's fax id, else NONE.
     */
    private String getFaxId() {
        if (isValidFax()) return mSelectedFax.id;
        if (isTextValid(AddTaskDataModel.getInstance().faxId)) {
            return AddTaskDataModel.getInstance().faxId;
        }
        return NONE;
    }

    /**
     * When the preview returns a file UUID, clears the pending attachments, adopts the UUID and
     * downloads the merged PDF.
     */
    public void attachDocumentCallBack(Object caller, Object model) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);

        if (ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code) &&
                FaxPreviewModel.getInstance().isValidFileUUID()) {
            PdfAttachmentDataModel.clearModel();
            mUUID = FaxPreviewModel.getInstance().response.data.fileUUID;
            downLoadPdfFile(mSavedInstanceState);
        }
    }

    /**
     * Downloads the current document only while this fragment is on top. Afterwards, isReloadPdf
     * reloads the open editor from the PDF path; otherwise the editor views are built. A destroyed
     * view, or a status without a file, ends the callback early.
     */
    private void downLoadPdfFile(final Bundle savedInstanceState) {
        if (mIsDestroyed) return;

        // mUUID wins; without it the selected fax's UUID is used, else an empty string.
        String uuid = TextUtils.isValidValues(mUUID) ? mUUID : mSelectedFax != null ? mSelectedFax.uuid : "";

        String docUrl = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), uuid));
        if (isValidAct() && isFragOnTop(ZalteRoPdfFragment.class.getName())) {
            // Progress changes are posted to mUiHandler, so they run on the main thread.
            mUiHandler.post(()-> handleProgressBar(true));
            ZalteRoUtils.downloadPdfFile(getAct(), docUrl, false, (status, file) -> {
                mUiHandler.post(()-> handleProgressBar(false));
                if (mIsDestroyed) return;
                if (status != null && file == null) return;

                // isReloadPdf is consumed here, so only one download reloads instead of
                // rebuilding.
                if (isReloadPdf) {
                    String pdfPath = ZalteRoUtils.getPdfFilePath(getAct());
                    Logger.log("pdf path ::" + pdfPath);
                    ZalteroEditorUtil.getInstance().reloadPdfFromPath(pdfPath);
                    isReloadPdf = false;
                } else {
                    initViews(savedInstanceState);
                }
            });
        }
    }

    /**
     * Opens the downloaded PDF, or the modified PDF after a preview, in the editor and adds its
     * view. The open callback either shows thumbnails, or registers the long-press, typewriter,
     * ink and sign listeners and opens signing in consent mode. The method then binds the
     * annotation panel, date field, font size and top menu container.
     */
    private void initViews(Bundle savedInstanceState) {
        mainPdfView = (LinearLayout) mAQuery.id(R.id.pdf_view).getView();
        UIExtensionsManager.OnDocOpen open;
        // In thumbnail mode the dialog opens as soon as the document is open, using the direction
        // saved before the preview.
        if (isThumbnailView) {
            open = () -> {
                showThumbnailDialog(mShowThumbnailDir);
                ServiceProgressDialog.dismissDialog();
            };
        } else {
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
            // After a preview the edits come from the modified path saved by saveForReload.
            if(isNavigatingToPreview)
                pdfPath =  ZalteRoUtils.getModifiedPdfFilePath(getAct());
            else
                pdfPath = ZalteRoUtils.getPdfFilePath(getAct());
            ZalteroEditorUtil.getInstance().initZalteRoLibrary(getAct(), pdfPath, savedInstanceState, open);
            ZalteroEditorUtil.getInstance().setDirection(mNavigationDirection);
            view = ZalteroEditorUtil.getInstance().getPdfReaderView();
        }
        if (view != null) {
            mainPdfView.addView(view);
        }
        // The reader state listener is what places pending signatures after a date or text
        // annotation.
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

        // A stored size of 0 falls back to 14.
        mSelectedFontSize = DocToMeApplication.prefs.getEFaxFontSize();
        if (mSelectedFontSize == 0) {
            mSelectedFontSize = 14;
        }
        setFontRadioGroupCheck();
        // Checking the box turns the editor's multi-line box off, and unchecking turns it back on.
        checkBoxCombineText.setOnCheckedChangeListener((button, z) -> ZalteroEditorUtil.getInstance().enableMultiBox(!z));
        mainTopMenuContainer = getLinearLayout(R.id.ll_top_menu, mAQuery);
        resetAbnormalMenuText();
        updateMenuTextForRemindLater();

        initAdditionalCommentViews();
    }

    /**
     * Gives the comment box the same touch handling as the annotation box; Save is enabled only
     * while the comment has text.
     */
    private void initAdditionalCommentViews() {
        mEtAdditionalComment = mAQuery.id(R.id.et_additional_comments).getEditText();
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
                mBtnAddCommentSave.setEnabled(s.length() > 0);
            }
        });
    }

    /**
     * Clears and hides the top container, then shows it again only when asked and the signature
     * flow has not hidden the top bar; callers add their popup view afterwards.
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
     * Clears and checks the button for 12, 14 or 20 points, with the listener detached so nothing
     * is written to preferences.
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
     * Marking private sends only the fax id; sharing sends the fax id, the practice id and
     * forcefully=1. Nothing is sent while the fax service is null.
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
     * On success, a fax whose isRead is not set gets isRead emptied, the box unchecked and its
     * click handler rewired. A sent-list fax also refreshes the sent list from page 0.
     */
    public void shareOrMarkPrivateCallBack(Object object, Object result) {
        handleProgressBar(false);
        GeneralModel.getInstance().setList((GeneralModel) result);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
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

            if (isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT")) {
                updateSentFaxes(0, false);
            }
        }
    }

    /**
     * Loads page 0 of the sent list into the shared FaxModel.
     */
    private void updateSentFaxes(int page, boolean showProgress) {
        handleProgressBar(true);
        mEFaxService.getMyFaxList(String.valueOf(page), "sent", "", new CallBack(this, "updateEFaxListCallback"), showProgress, false);
    }

    public void updateEFaxListCallback(Object object, Object result) {
        FaxModel.getInstance().setList((FaxModel) result);
        handleProgressBar(false);
    }

    /**
     * Checked only when the fax has an isShared value and reports itself private.
     */
    private void updateCheckBox() {
        mToggleCheckBox.setChecked(isValidFax() && TextUtils.isValidValues(mSelectedFax.isShared) && mSelectedFax.isFaxPrivate());
    }

    /**
     * Switches between the PDF and the thumbnail mode: the PDF view and the editor's bottom
     * buttons hide and show together. Does nothing before initViews sets mainPdfView.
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

    /**
     * Sets the title from the fax, then overrides it for draft, review and consent directions;
     * starts the editor, registers the signature receiver and lets a tap on the title subtext copy
     * the eFax ID.
     */
    @Override
    public void onStart() {
        super.onStart();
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
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, "signature_list_update");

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
     * Builds To or From, page count and date lines for the toolbar; task directions with params
     * show the params' fax value. Returns the three lines joined with <br>, which the thumbnail
     * dialogs use as their title; without a fax all three are empty.
     */
    private String setActionBarTitle() {
        String to = "";
        String pageCount = "";
        String date = "";
        if (isValidFax()) {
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
            if (isFaxDeleted()) {
                to += " <b><font color='#8B0000'> (Deleted) </font></b>";
            } else if (isFaxArchived()) {
                to += " <b><font color='#8B0000'> (Archived) </font></b>";
            }

            pageCount = "Pages: " + mSelectedFax.pageCount;
            // A reply without the original document shows the updated time; other directions show
            // the received time.
            date = "Date: " + DateTimeUtil.getDisplayDateTime(isDirectWithOutDoc() ? mSelectedFax.updated : mSelectedFax.date_received);
            setToolbarForPdf(to, pageCount, date, false);
            setTitleBarBelowText("eFax ID: " + mSelectedFax.uuid);
        }
        return to + "<br>" + pageCount + "<br>" + date;
    }

    private void updateMenuItem() {
        // Shows the linked-appointment item only when appointments exist, then sets item
        // visibility by direction, where the first matching branch wins. Afterwards, the
        // linked-task item follows isTaskLinked, consent mode hides all editing icons, and without
        // fax account data, outside reviews, sending and editing items and icons are hidden.
        if (mLinkedAppoint != null) {
            mLinkedAppoint.setVisible(isLinkedAppoint());
        }

        if (isEqualStr(mNavigationDirection, "DIRECTION_DRAFT_LIST")) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mSaveDraft, mSendNLinkItem, mLinkTask, mDelMenuItem, mArchiveMenuItem);

            // Attach documents is hidden above and shown again here, so this later call wins.
            setMenuVisibilityDisable(true, mSendItem, mAttachDocuments);

        } else if (isEqualStr(mNavigationDirection, "DIRECTION_FAX_LIST_SENT")) {
            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mReplayItem, mWithoutOrignalDocItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mDeleteDraft, mUpdateDraft);
        } else if (isFromCompose() || TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection) ||
                ImmunizationUtil.isDirectionImmunization(mNavigationDirection) ||
                ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {

            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask, mDelMenuItem,
                    mArchiveMenuItem, mRotatePages);

        } else if (isEqualStr(mNavigationDirection, "DIRECTION_SHARED_FAXES")) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mMarkUnreadItem, mMarkAsAbnormal, mRemindMeLater,
                    mDelMenuItem, mArchiveMenuItem, mSendNLinkItem, mSendItem, mDeleteDraft, mUpdateDraft);
        } else if (isDirectWithOutDoc()) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mSaveDraft, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mDelMenuItem,
                    mArchiveMenuItem);
        } else if (isEqualStr(mNavigationDirection, "TWILIO_COMPOSE")) {
            setMenuVisibilityDisable(false, mReplayItem, mForwardItem, mLinkPatient,
                    mLinkAndSchedule, mWithoutOrignalDocItem, mLinkedPatients, mMarkUnreadItem, mLinkTask, mDelMenuItem, mArchiveMenuItem);

            setMenuVisibilityDisable(true, mSendNLinkItem);
        } else if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection) || VitalsUtil.isFromChart((mNavigationDirection))) {

            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask,
                    mDelMenuItem, mArchiveMenuItem);

        } else if (isReviewDocument()) {
            // true when every menu button is to be hidden
            boolean isAlreadyCompleted = false;
            // Each branch sets items for the task state; branches that set isAlreadyCompleted end
            // with every item and icon hidden by hideAllMenuBtns below.
            if (AppData.getInstance().isValidTaskDataForDoc()) {
                if (ProviderUtil.isUserProvider() && isSummit() && !TaskAndAlertUtil.isTaskTypeRejected() && !TaskAndAlertUtil.isAlreadyAccepted() && !TaskAndAlertUtil.isTaskTypePending()) {

                    isAlreadyCompleted = true;

                    mDocUnlinkFromPat.setTitle(getStr(R.string.reject));

                    setMenuVisibilityDisable(true, mSignOffNAssign, mDocUnlinkFromPat);
                } else if (TaskAndAlertUtil.isTaskCompleted(AppData.getInstance().getTaskDataForDocument())) {
                    isAlreadyCompleted = true;
                } else if (TaskAndAlertUtil.isTaskTypeRejected()) {
                    setMenuVisibilityDisable(true, mMarkTaskComplete, mAssignTaskOtherProvider, mAssignTaskOtherPatient, mDocSave);
                } else {
                    setMenuVisibilityDisable(true, mDocApprove, mDocUnlinkFromPat, mDocSave, mDocSignOffReply);
                    if (AppData.getInstance().getTaskDataForDocument().isValidEntityData() && AppData.getInstance().getTaskDataForDocument().entityData.dontLinkUntilReviewed()) {
                        mDocUnlinkFromPat.setTitle(getStr(R.string.reject));
                    } else {
                        mDocUnlinkFromPat.setTitle(R.string.reject_and_unlink_from_patient);
                    }

                }
            }
            if (isAlreadyCompleted) {
                hideAllMenuBtns();
            } else {

                setMenuVisibilityDisable(true, mRotateLeftItem, mRotateRightItem, mAddAdditionalComment, mAttachDocuments, mDeletePage);

                setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                        mSendItem, mSendNLinkItem, mLinkPatient, mLinkAndSchedule, mSaveDraft, mLinkedPatients,
                        mMarkAsAbnormal, mRemindMeLater, mDeleteDraft, mUpdateDraft, mLinkTask, mLinkedTask,
                        mDelMenuItem, mArchiveMenuItem);
            }
        } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask,
                    mDelMenuItem, mArchiveMenuItem);
        } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
            setMenuVisibilityDisable(false, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mMarkAsAbnormal, mRemindMeLater, mAddAdditionalComment, mAttachDocuments, mLinkPatient,
                    mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask,
                    mDelMenuItem, mArchiveMenuItem);

        } else if (ReferralUtil.isFromReferrals(mNavigationDirection) || TCMUtil.isFromTCM(mNavigationDirection)) {
            setMenuVisibilityDisable(false, mRotateLeftItem, mRotateRightItem, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mAddAdditionalComment, mMarkAsAbnormal, mRemindMeLater, mAttachDocuments, mLinkPatient, mLinkAndSchedule,
                    mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft, mLinkTask, mLinkedTask, mDocApprove,
                    mDocUnlinkFromPat, mDocSave, mDocSignOffReply, mDelMenuItem, mArchiveMenuItem, mMarkTaskComplete,
                    mAssignTaskOtherProvider, mAssignTaskOtherPatient
                    );
            hideActionBarImgIcon(false, signImgV, penImgV, textImgV, dateImgV, proInfoImgV);
        } else if (isFromCustomConsentSign()) {
            setMenuVisibilityDisable(false, mAttachEncounterItem, mSaveDraft, mSendItem, mSendNLinkItem, mRotatePages, mRotateLeftItem, mRotateRightItem, mReplayItem,
                    mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem, mAddAdditionalComment, mMarkAsAbnormal, mRemindMeLater,
                    mAttachDocuments, mLinkPatient, mLinkAndSchedule, mDeletePage, mLinkedPatients, mDeleteDraft, mUpdateDraft,
                    mLinkTask, mLinkedTask, mDocApprove, mDocUnlinkFromPat, mDocSave, mDocSignOffReply, mDelMenuItem, mArchiveMenuItem,
                    mMarkTaskComplete, mAssignTaskOtherProvider, mAssignTaskOtherPatient);

            setMenuVisibilityDisable(true, mConsentSignDoneItem);
        } else if (isFromLetterOrders()) {
            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft, mReplayItem, mForwardItem, mAssignTaskOtherPatient, mDocUnlinkFromPat, mMarkUnreadItem,
                    mArchiveMenuItem, mMarkTaskComplete, mMarkAsAbnormal, mDelMenuItem, mAttachDocuments, mDeletePage, mRemindMeLater,
                    mAddAdditionalComment, mRotateLeftItem, mRotateRightItem, mRotatePages, mAttachEncounterItem, mLinkedTask, mLinkedAppoint, mLinkedPatients, mLinkAndSchedule, mSaveDraft,
                    mLinkPatient, mLinkTask, mDocSignOffReply, mWithoutOrignalDocItem);

            setMenuVisibilityDisable(true, mPrintItem, mShareEmailFax);
            hideActionBarImgIcon(false, proInfoImgV);
        } else {

            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft);

        }


        // Linked task is hidden for every direction, then shown only when the fax reports a linked
        // task.
        setMenuVisibilityDisable(false, mLinkedTask);

        if (isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isTaskLinked)) {
            setMenuVisibilityDisable(true, mLinkedTask);
        }

        if (isFromCustomConsentSign()) {
            hideActionBarImgIcon(false, proInfoImgV, textImgV, dateImgV, penImgV, signImgV);
        } else if (!FaxAccountsModel.getInstance().isValidFaxData() && !isReviewDocument()) {
            // Without fax account data nothing can be sent, so sending, drafting and editing items
            // and icons are hidden.
            setMenuVisibilityDisable(false, mRotateLeftItem, mRotateRightItem, mReplayItem, mWithoutOrignalDocItem, mForwardItem, mMarkUnreadItem,
                    mAddAdditionalComment, mMarkAsAbnormal, mRemindMeLater, mAttachDocuments, mSaveDraft,
                    mDeletePage, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft, mDelMenuItem, mArchiveMenuItem);

            hideActionBarImgIcon(false, signImgV, penImgV, textImgV, dateImgV, proInfoImgV);
        }

    }

    private boolean isDirectWithOutDoc() {
        return isEqualStr(mNavigationDirection, "FORM_REPLY_WITH_OUT_DOC");
    }

    private boolean isFromCompose() {
        return isEqualStr(mNavigationDirection, "COMPOSE");
    }

    private boolean isSummitPractSelected() {
        return isEqualStr(AppData.getInstance().getPracticeId(), "204");
    }

    /**
     * Hides every icon and item, as for a completed review task or a hidden link dialog.
     */
    private void hideAllMenuBtns() {
        updateAllMenuButtonsVisibility(false);
    }

    /**
     * Applies one visibility to all five icons and every menu item; it needs a built menu, because
     * the icon views are used directly.
     */
    private void updateAllMenuButtonsVisibility(boolean visibility) {

        hideActionBarImgIcon(visibility, signImgV, penImgV, textImgV, dateImgV, proInfoImgV);

        setMenuVisibilityDisable(visibility, mRotateLeftItem, mRotateRightItem, mReplayItem, mWithoutOrignalDocItem, mForwardItem,
                mMarkUnreadItem, mSendItem, mSendNLinkItem, mAddAdditionalComment, mAttachDocuments,
                mLinkPatient, mLinkAndSchedule, mLinkedAppoint, mSaveDraft, mDeletePage,
                mLinkedPatients, mMarkAsAbnormal, mRemindMeLater, mDeleteDraft, mUpdateDraft, mLinkTask,
                mLinkedTask, mDocApprove, mDocSignOffReply, mDocUnlinkFromPat, mDocSave, mMarkTaskComplete, mAssignTaskOtherProvider, mAssignTaskOtherPatient,
                mDelMenuItem, mArchiveMenuItem, mRotatePages, mAttachEncounterItem, mConsentSignDoneItem);
    }

    /**
     * True only when the fax is flagged as appointment-linked and its appointment list has
     * entries.
     */
    private boolean isLinkedAppoint() {
        return isValidFax() && mSelectedFax.isAppointmentLinked && ListUtil.isValidList(mSelectedFax.appointments);
    }

    /**
     * Views are used without a null check, so callers pass icons from a built menu.
     */
    private void hideActionBarImgIcon(boolean visibility, ImageView ...imgViews) {

        if(imgViews != null && imgViews.length > 0) {

            for (ImageView imgView : imgViews) {

                imgView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }

        }

    }

    /**
     * Task flows cannot send or handle drafts, and the multi-fax flow also hides reply without the
     * original document; a review of a completed task hides everything.
     */
    private void hideMenuForTaskAndAlerts() {
        if (isFromTaskAndAlerts()) {

            setMenuVisibilityDisable(false, mSendItem, mSendNLinkItem, mDeleteDraft, mUpdateDraft);
            if(isMultipleFaxFlow())
                setMenuVisibilityDisable(false, mWithoutOrignalDocItem);
        }

        if(isReviewDocument() && AppData.getInstance().isValidTaskDataForDoc()) {

            if(TaskAndAlertUtil.isTaskCompleted(AppData.getInstance().getTaskDataForDocument())) {
                hideAllMenuBtns();
            }
        }
    }

    private boolean isFromTaskAndAlerts() {
        return TextUtils.isValidDir(mNavigationDirection, "direction_alerts_and_task");
    }


    private boolean isFromLetterOrders() {
        return TextUtils.isValidDir(mNavigationDirection, "LetterDirection");
    }

    private boolean isValidFax() {
        return mSelectedFax != null;
    }

    /**
     * Only changes visibility. Null items are skipped, and an exception ends the rest of the loop
     * without being reported.
     */
    private void setMenuVisibilityDisable(boolean visibilityFlag, final MenuItem... menuItems) {

        try {

            if (menuItems != null && menuItems.length > 0) {
                for (MenuItem menuItem : menuItems) {
                    if (menuItem != null) {
                        menuItem.setVisible(visibilityFlag);
                    }
                }
            }

        } catch (Exception ignored) {

        }

    }

    /**
     * Each lifecycle event is forwarded to the shared Zaltero editor only while the activity is
     * valid. Otherwise the forward is skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onPause(getAct());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onResume(getAct());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onStop(getAct());
    }

    @Override
    public void onDestroy() {
        // Frees the shared signature bitmaps before the editor is torn down.
        CareCinchSignModel.getInstance().recyclerBitmaps();
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onDestroy(getAct());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // mIsDestroyed makes pending download callbacks stop before touching views; the speech
        // helper is closed only if it was opened, and the receiver registered in onStart is
        // removed.
        mIsDestroyed = true;
        handleProgressBar(false);
        hideTitleBarBelowTv();
        if( isDragonShow ) {
            NuanceUtil.getInstance().close();
        }

        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isValidAct())
            ZalteroEditorUtil.getInstance().onConfigurationChanged(getAct(), newConfig);
    }

    private void pasteOnlySignature() {
        // Taps the signature tool 40 pixels above the stored touch point to place a signature;
        // needs mMotionEventFSignature, which onlyAddSignature sets.
        if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null && mTouchPoint != null) {
            PointF pdfPoint = new PointF(mMotionEventFSignature.getX(), mMotionEventFSignature.getY());
            PointF scrollPoint = new PointF(mTouchPoint.x, mTouchPoint.y - 40);
            ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertDisplayViewPtToPageViewPt(pdfPoint, pdfPoint, getCurrentPage());

            if (ZalteroEditorUtil.getInstance().getSignatureToolHandler() != null)
                ZalteroEditorUtil.getInstance().getSignatureToolHandler().onSingleTapConfirmed(getCurrentPage(), scrollPoint, true);
        }

    }

    private void showThumbnailDialog(FaxUtil.ThumbnailDialogDirection from) {
        // Replaces any open thumbnail dialog with a new one titled with the fax summary. The left
        // button uploads the extracted pages for the chosen action; Preview saves the whole
        // document, remembers the direction and uploads the extraction for preview.
        if (!isValidAct()) return;
        if (mThumbnailSupport != null)
            mThumbnailSupport.dismiss();
        isThumbnailView = true;
        // In compose, every step but linking starts as link-only; when params hold a fax value,
        // the flag is recomputed as true only for one number without commas.
        boolean isForLinkPatientOnly = false;
        if (isFromCompose() && from != FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT)
            isForLinkPatientOnly = true;
        if (mFaxParams != null && mFaxParams.has("fax")) {
            String faxNumber = "";
            try {
                faxNumber = mFaxParams.get("fax").toString();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Only a single valid fax number qualifies
            isForLinkPatientOnly = TextUtils.isValidValues(faxNumber) && !faxNumber.contains(Constants.COMMA);
        }
        mThumbnailSupport = ZalteroEditorUtil.getInstance().showThumbnailDialog(getAct(), setActionBarTitle(), isForLinkPatientOnly, null, new AppBaseEventListener() {
            @Override
            public void onButtonClick(Object mObject, View view) {
                String filePath = AppUtil.getExtractPdfPath(getAct());
                if (mObject instanceof ArrayList) {
                    mSelectedThumbnails = new ArrayList<>();
                    mSelectedThumbnails.addAll((Collection<? extends ThumbnailItem>) mObject);
                }
                // The link button maps the direction to an upload state; any other button except
                // Preview is ignored.
                if (view.getId() == R.id.btn_link_patient)
                    thumbnailLeftBtnClick(from);
                else if (view.getId() == R.id.btn_preview) {
                    saveForReload();
                    mFileUploadState = FileUploadState.FOR_PREVIEW;
                    mShowThumbnailDir = from;
                    performUploadFile(filePath);
                }
            }

            @Override
            public void onDialogBackPress() {
                // In thumbnail mode, back returns to the PDF view, and from the draft list it also
                // leaves the screen; otherwise back leaves through the default popup.
                if (isThumbnailView) {
                    if (isDirectFromDefault())
                        handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                    changViewsState(false);
                    isThumbnailView = false;
                } else {
                    handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                }
            }
        });
        setThumbnailDialogLeftBtnTitle(mThumbnailSupport, from);
    }

    /**
     * Saves the edits to the modified path with no callback, so initViews can reopen them from
     * there when the preview returns.
     */
    private void saveForReload() {
        String modifiedPdfFilePath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
        ZalteroEditorUtil.getInstance().savePdfDoc(modifiedPdfFilePath, null);
    }

    /**
     * Send, Reply, Forward or Link Patient by direction; a direction not listed keeps NONE.
     */
    private void setThumbnailDialogLeftBtnTitle(ThumbnailSupport mThumbnailSupport, FaxUtil.ThumbnailDialogDirection from) {
        if (mThumbnailSupport != null) {
            String mBtnTitle = NONE;
            switch (from) {
                case FOR_SEND_ONLY:
                case FOR_SEND_LINK:
                case FOR_DRAFT_SEND:
                case FOR_DRAFT_LINK:
                    mBtnTitle = "Send";
                    break;
                case FOR_REPLY_LINK:
                case FOR_REPLY_SEND:
                    mBtnTitle = "Reply";
                    break;
                case FOR_FORWARD_LINK:
                case FOR_FORWARD_SEND:
                    mBtnTitle = "Forward";
                    break;
                case FOR_LINK_PATIENT:
                    mBtnTitle = "Link Patient";
                    break;
            }
            mThumbnailSupport.setLeftButtonText(mBtnTitle);
        }
    }

    /**
     * Maps the dialog direction to an upload state, with reply-and-link sharing SEND_AND_LINK with
     * plain send-and-link, then uploads the extracted pages. A direction not listed keeps the
     * previous state.
     */
    private void thumbnailLeftBtnClick(FaxUtil.ThumbnailDialogDirection from) {
        switch (from) {
            case FOR_SEND_ONLY:
                mFileUploadState = FileUploadState.FOR_SEND_FAX;
                break;
            case FOR_SEND_LINK:
                mFileUploadState = FileUploadState.SEND_AND_LINK;
                break;
            case FOR_DRAFT_SEND:
                mFileUploadState = FileUploadState.DRAFT_SEND;
                break;
            case FOR_DRAFT_LINK:
                mFileUploadState = FileUploadState.DRAFT_SEND_LINK;
                break;
            case FOR_REPLY_LINK:
                mFileUploadState = FileUploadState.SEND_AND_LINK;
                break;
            case FOR_REPLY_SEND:
                mFileUploadState = FileUploadState.REPLY;
                break;
            case FOR_FORWARD_LINK:
                mFileUploadState = FileUploadState.FORWARD_SEND_LINK;
                break;
            case FOR_FORWARD_SEND:
                mFileUploadState = FileUploadState.FORWARD_SEND;
                break;
            case FOR_LINK_PATIENT:
                mFileUploadState = FileUploadState.FOR_LINK;
                break;
        }
        saveExtractedFile();
    }

    private void saveExtractedFile() {
        // Uploads the pages extracted by the thumbnail dialog rather than the whole document.
        if (isValidAct()) {
            String filePath = AppUtil.getExtractPdfPath(getAct());
            performUploadFile(filePath);
        }
    }

    /**
     * Hides the panel and keyboard, clears the text, closes the tool and drops any edit in
     * progress.
     */
    private void onAnnotCancelClick() {
        toggleAnnotView(false);
        if (isValidAct())
            Util.hideKeyboardOfEditText(edtAnnot, getAct());
        edtAnnot.setText("");
        ZalteroEditorUtil.getInstance().unLoadCurrentModule();
        isTextEdit = false;
    }

    /**
     * Rotates the page in the editor and on the server.
     */
    private void rotatePage(boolean isClockwise) {
        ZalteroEditorUtil.getInstance().rotatePage(isClockwise);
        callRotatePageApi(FaxUtil.getInstance().getRotation(isClockwise));
    }

    private void callRotatePageApi(String degree) {
        handleProgressBar(true);
        // getCurrentPage counts from 0, so page index 2 is sent as "3".
        String pageCount = "" + (getCurrentPage() + 1);
        mEFaxService.rotatePage((isValidFax() ? mSelectedFax.id : ""), degree, pageCount, new CallBack(this, "rotatePageCallback"), false);
    }

    public void rotatePageCallback(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
    }

    private void openPenModule() {
        ZalteroEditorUtil.getInstance().loadInkModule(mPenMenuClick, mInkBottomMenuItemListener);
    }

    /**
     * In custom consent signing, the signer names come from the enrollment profile, using the
     * relation's names when the relationship is not Self, and the consent's predefined sign areas
     * are passed. Otherwise the names are NONE and the list is empty.
     */
    private void openSignModule() {
        String mFirstName = NONE, mLastName = NONE;
        ArrayList<CareCinchSignAreaData> mSignAreaList = null;
        if (isValidCustomConsentDataItem()) {
            mFirstName = AddPatEnrollmentProfileModel.getInstance().fname;
            mLastName = AddPatEnrollmentProfileModel.getInstance().lname;
            if (AddPatEnrollmentProfileModel.getInstance().mSelectedRelationship != null && !TextUtils.areTwoStrEqIgnore(AddPatEnrollmentProfileModel.getInstance().mSelectedRelationship.title, "Self")) {
                mFirstName = AddPatEnrollmentProfileModel.getInstance().relationFName;
                mLastName = AddPatEnrollmentProfileModel.getInstance().relationLName;
            }
            if (ListUtil.isValidList(AddPatEnrollmentDataModel.getInstance().consentItemDataForPdf.signAreaData)) {
                mSignAreaList = AddPatEnrollmentDataModel.getInstance().consentItemDataForPdf.signAreaData;
            }
        }
        if (mSignAreaList == null)
            mSignAreaList = new ArrayList<>(0);

        ZalteroEditorUtil.getInstance().loadSignatureModule(mSignAppBaseEventListener, mSignatureMenuClick, mSignatureBottomMenuItemListener, isFromCustomConsentSign(), mSignAreaList, mFirstName, mLastName);
        // isAddSign is cleared once the module is loaded, so the state listener does not place a
        // second signature.
        isAddSign = false;
    }

    private boolean isValidCustomConsentDataItem() {
        return isFromCustomConsentSign() && AddPatEnrollmentDataModel.getInstance().isValidConsentItemForPdf();
    }

    /**
     * Adds an "Electronically signed by" stamp below a box for providers, except for isOakMed and
     * custom consent. The stamp starts 10 below the box bottom and keeps its height: a box from
     * top 200 to bottom 160 gives a stamp from 150 down to 110. With a pending date box, the stamp
     * goes under that box instead, and the box is cleared.
     */
    private void addElectronicSign(RectF mBox) {
        log("signCommonSignature: mBox:" + mBox);
        boolean canAdd = !isOakMed() && !isFromCustomConsentSign() && ProviderUtil.isUserProvider();
        if (canAdd) {
            float mTop = (mBox.bottom - 10f), mBottom = mTop - (mBox.top - mBox.bottom);
            if (mIsDateWithSign && mDateRect != null) {
                try {
                    RectF mDateBox = new RectF(mDateRect.left, mDateRect.top, mDateRect.right, mDateRect.bottom);
                    mTop = mDateBox.bottom - 10f;
                    mBottom = mTop - (mDateBox.top - mDateBox.bottom);
                    mDateRect = null;
                } catch (Exception ignored) {
                }

            }
            RectF mRect = new RectF(mBox.left, mTop, mBox.right, mBottom);
            ZalteroEditorUtil.getInstance().addTextAnnot(getProviderStamp(), mRect, mIsDateWithSign, new AppBaseEventListener() {
                @Override
                public void onAnnotAdded(RectF mBox) {
                }

                @Override
                public void onTypeWriterViewClick(EditText mFaxEdt, String text, PointF mPoint) {
                }
            }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
            mIsDateWithSign = false;
        }
    }

    /**
     * Uses the provider's full name from ProviderInfoModel, loaded by getProviderInfo.
     */
    private String getProviderStamp() {
        return "Electronically signed by " + ProviderInfoModel.getInstance().getFullName();
    }

    /**
     * Adds is_draft=1 for draft saves, apply_conversion=1 for sends, replies, forwards and
     * attachments, and nothing otherwise. A missing file sends nothing, so no callback follows.
     */
    private void uploadPdfFile(File mPdfFile) {
        if (mPdfFile.exists()) {
            // Extra query parameters depend on what the upload is for
            String params = "";
            if ((mFileUploadState == FileUploadState.SAVE_DRAFT
                    || mFileUploadState == FileUploadState.DRAFT_UPDATE))
                params = "&is_draft=1";
            else if (mFileUploadState == FileUploadState.REPLY
                    || mFileUploadState == FileUploadState.FORWARD_SEND
                    || mFileUploadState == FileUploadState.FORWARD_SEND_LINK
                    || mFileUploadState == FileUploadState.DRAFT_SEND
                    || mFileUploadState == FileUploadState.DRAFT_SEND_LINK
                    || mFileUploadState == FileUploadState.SEND_AND_LINK
                    || mFileUploadState == FileUploadState.ATTACH_ENC
                    || mFileUploadState == FileUploadState.ATTACH_DATA)
                params = "&apply_conversion=1";
            handleProgressBar(true);
            mEFaxService.uploadEFaxFile(mPdfFile, params, new CallBack(this, "uploadFileCallback"));
        }
    }

    /**
     * On success the attachment id becomes mUUID; letter orders then update the entity document
     * and other flows go to performActionForFile. A failure shows the server message.
     */
    public void uploadFileCallback(Object call, Object model) {
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code)) {
            String mAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            mUUID = mAttachmentId;
            if (!isFromLetterOrders())
                performActionForFile(mUUID);
            else {
                updateEntityDocument(mUUID, mEntityID);
            }
        } else
            showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
    }

    private void performActionForFile(String mUUID) {
        // Dispatches on mFileUploadState with the new file UUID; the state must be set, and states
        // not listed, such as SAVE_FOR_THUMBNAIL_VIEW, do nothing.
        switch (mFileUploadState) {
            case FOR_PREVIEW:
                // The preview screen reads the selected pages from the shared thumbnail index
                // list, so it is rebuilt here.
                ZalteRoUtils.clearThumbnailIndexList();
                ZalteRoUtils.loadSelectedThumbnailIndexList(mSelectedThumbnails);
                previewPdf(mUUID);
                break;
            case FOR_SEND_FAX:
                sendFax(mUUID, true);
                break;
            case FOR_LINK:
                showLinkPatientDialog(mUUID, mSelectedThumbnails);
                break;
            case SEND_AND_LINK:
                sendAndLinkFax(mUUID);
                break;
            case SAVE_DRAFT:
                savePdfToDraft(mUUID);
                break;
            case REPLY:
                sendFaxDirect(mUUID);
                break;
            case FORWARD_SEND:
            case FORWARD_SEND_LINK:
                sendFax(mUUID, false);
                break;
            case ADDITION_COMMENTS:
                addAdditionalComments(mUUID);
                break;
            case ATTACH_DATA:
                handleProgressBar(false);
                // The parameter hides the field of the same name, so this.mUUID stores it
                // explicitly.
                this.mUUID = mUUID;
                isDataAttached = true;
                if (isValidAct())
                    FaxUtil.showAttachmentDialog(getAct());
                break;
            case ATTACH_ENC:
                handleProgressBar(false);
                this.mUUID = mUUID;
                mAttachEnc = true;
                invokePatSelection();
                break;
            case DRAFT_SEND:
            case DRAFT_SEND_LINK:
                sendDraftFax(mUUID);
                break;
            case TWILIO_CHAT_THREAD:
            case TWILIO_CHAT_THREAD_SEND_LINK:
                sendFax(mUUID, true);
                break;
            case DRAFT_UPDATE:
                savePdfToDraft(mUUID);
                break;
            case APPROVE_DOCUMENT:
                callDocumentActionApi("accept", mUUID, "");
                break;
            case SAVE_DOCUMENT:
                callDocumentActionApi("save", mUUID, "");
                break;
            case SIGN_AND_REPLY:
                // When a reply was already arranged, the fax is sent first; accept_and_reply then
                // runs, and callDocumentActionApi opens the reply step instead if no reply was
                // arranged.
                this.mUUID = mUUID;
                if (ZalteRoUtils.isRepliedFSign)
                    sendFax(this.mUUID, true);
                callDocumentActionApi("accept_and_reply", mUUID, "");
                break;
            case SIGN_AND_ASSIGN:
                this.mUUID = mUUID;
                callDocumentActionApi("accept_and_send_back", mUUID, "");
                break;
            case FOR_ASSIGN_TASK:
                this.mUUID = mUUID;
                assignTask(mUUID);
                break;
            // Falls through: both task states send a save action, and approveDocumentCallback then
            // edits or completes the task by state.
            case SAVE_AND_EDIT_TASK:
                this.mUUID = mUUID;
            case SAVE_AND_COMPLETE_TASK:
                callDocumentActionApi("save", mUUID, "");
                break;
            case ROTATE_PAGES:
                showThumbnailDialogForRotation();
                break;
            case CONSENT_DONE:
                // Passes the UUID on through setTransferData, then returns to the enrollment
                // wizard and clears the consent item in consent mode.
                setTransferData(mUUID);
                if (isFromCustomConsentSign()) {
                    Util.popupUntilPassingFragment(getAct(),
                            PatientEnrollmentWizardPagerFragment.class.getName());
                    AddPatEnrollmentDataModel.getInstance().setConsentItemForCustomSign(null);
                } else
                    handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                break;
            // Keeps the UUID, then opens or reshows the multi-patient link dialog.
            case LINK_MULTIPLE_PATIENTS:
                this.mUUID = mUUID;
                showLinkMultiplePatientsDialog(mUUID);
                break;
        }
    }

    /**
     * Reply sent with FaxUtil's direct-reply params, built from the fax, mToFaxNumber and the
     * uploaded UUID.
     */
    private void sendFaxDirect(String uuid) {
        if (isValidFax()) {
            JSONObject mParams = FaxUtil.getParametersForDirectReply(mSelectedFax, mToFaxNumber, uuid);
            mEFaxService.sendFax(mParams, new CallBack(this, "replyFaxCallBack"), false);
        }
    }

    /**
     * Clears the encounter search state and opens patient selection with the argument 11;
     * onViewCreated sends the encounter attachment when this view is created again.
     */
    private void invokePatSelection() {
        EncountersListModel.getInstance().onClearData();
        EncounterListSearchModel.getInstance().onClearData();
        PatientSelectionNewFragment fragment = PatientSelectionNewFragment.newInstance(null, 11);
        BaseActivity.replaceFragmentByTag(getAct(), fragment);
    }

    private void callDocumentActionApi(String action, String uuid, String reason) {
        // Sign-and-reply without an arranged reply opens the reply step instead and sends no
        // action.
        if (mFileUploadState == FileUploadState.SIGN_AND_REPLY && !ZalteRoUtils.isRepliedFSign) {
            if (isMultipleFaxFlow())
                showReplayToDialog(true);
            else
                handlePopupForMultiFax(FaxPopupEnum.SIGN_AND_REPLY);
            return;
        }

        // The action is sent only when a task id exists and the task-complete box is visible and
        // checked; otherwise nothing is sent and no callback follows.
        String mTaskId = getTaskId();
        if (isTextValid(mTaskId) && mTaskCompleteCheckBox.getVisibility() == View.VISIBLE && mTaskCompleteCheckBox.isChecked()) {
            // The progress bar is shown only for review documents.
            handleProgressBar(isReviewDocument());
            new TaskAndAlertService(getAct()).reviewDocumentAction(mTaskId, uuid, action, reason, new CallBack(this, "approveDocumentCallback"), false);
        }
    }

    private String getTaskId() {
        // Review documents use the document task, task flows the viewed task, and anything else
        // gets NONE.
        if (isReviewDocument() && AppData.getInstance().isValidTaskDataForDoc())
            return AppData.getInstance().getTaskDataForDocument().id;
        else if (isFromTaskAndAlerts() && AppData.getInstance().isValidTaskDataForView())
            return AppData.getInstance().getTaskDataForView().id;
        return NONE;
    }

    /**
     * On code "0", updatedViewOnTaskComplete may navigate and skip the toast; otherwise the server
     * message is shown.
     */
    public void approveDocumentCallback(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (updatedViewOnTaskComplete(false))
                return;
        }
        showToast(Constants.getGeneralMsg());
    }

    private boolean updatedViewOnTaskComplete(boolean isReplyCall) {
        // Chooses the follow-up after a review action: edit the task, complete it, or finish a
        // sign-and-reply by leaving this screen, or in multi-fax by reopening the reply dialog.
        // Outside reply calls, the document task data is cleared and, except after send-and-link,
        // the screen moves on. Returns true when it has navigated and the caller should stop.
        if (mFileUploadState == FileUploadState.SAVE_AND_EDIT_TASK) {
            openTaskAndAlertEditFragment(true);
            return true;
        } else if (mFileUploadState == FileUploadState.SAVE_AND_COMPLETE_TASK) {
            callTaskCompleteApi();
            return true;
        } else if (ZalteRoUtils.isRepliedFSign) {
            ZalteRoUtils.isRepliedFSign = false;
            if (!isMultipleFaxFlow()) {
                Util.popupWithPassingFragment(getAct(),
                        ZalteRoPdfFragment.class.getName());
                return true;
            }
            showReplayToDialog(true);
        }
        if (!isReplyCall) {
            AppData.getInstance().setTaskDataDocument(null);
            if (mFileUploadState != FileUploadState.SEND_AND_LINK)
                handlePopupForMultiFax(FaxPopupEnum.TASK_AND_ALERT_REVIEW);
        }
        return false;
    }

    private void savePdfToDraft(String uuid) {
        // From the draft list, the stored draft id is sent with the request; elsewhere the id is
        // left empty.
        String pageCount = ZalteroEditorUtil.getInstance().getPageCount();
        String mDraftId = "";
        if (isDirectFromDefault())
            mDraftId = DocToMeApplication.prefs.getDraftIdToUpdate();
        new DraftService(getAct()).saveAsDraft(mDraftId, uuid, pageCount, false, new CallBack(this, "saveAsDraftCallback"), true);

    }

    private boolean isDirectFromDefault() {
        return isEqualStr(mNavigationDirection, "DIRECTION_DRAFT_LIST");
    }

    public void saveAsDraftCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        handleProgressBar(false);
        // On code "0", shows the message and returns to the screen the direction came from; TCM
        // returns with no further step, and a plain SAVE_DRAFT then also goes through
        // handlePopupForMultiFax.
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showLongToastMsg(getAct(), GeneralModel.getInstance().response.message);
            if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
                RadiologyUtil.popupBasedOnDirection(getAct(), mNavigationDirection);
            } else if (VitalsUtil.isFromChart(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getActivity(), GrowthChartFragment.class.getName());
            } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
                LabsUtil.popBasedOnDiraction(getAct(), mNavigationDirection);
            } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getActivity(), ProcedureOrdersPagerFragment.class.getName());
            } else if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
                popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
            } else if (ImmunizationUtil.isDirectionImmunization(mNavigationDirection)) {
                popupUntilPassFrag(PatientPagerFragment.class.getName());
            } else if (ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {
                popupUntilPassFrag(ImmunizationChartsDetailFragment.class.getName());
            } else if (ReferralUtil.isFromReferrals(mNavigationDirection)) {
                popupUntilPassFrag(ReferralListFragment.class.getName());
            } else if (TCMUtil.isFromTCM(mNavigationDirection)) {
                popBackToTCMContactFragment();
                return;
            }
            if (mFileUploadState.equals(FileUploadState.SAVE_DRAFT)) {
                handlePopupForMultiFax(FaxPopupEnum.SAVE_DRAFT);
            }
        }
    }

    public void sendFaxCallback(Object caller, Object model) {
        // On success, it also sends accept_and_reply for linked tasks, then follows the state.
        // Link states show thumbnails for linking the sent fax, chat-thread states post the fax to
        // the chat thread, plain sends return to their source screen, and draft sends go to the
        // fax parent. The server message is shown in every case.
        RequestFaxModel.getInstance().setList((RequestFaxModel) model);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(RequestFaxModel.getInstance().response.code)) {
            AppData.getInstance().fromSentMsg = true;
            // callDocumentActionApi sends only if a task exists and the completion box is checked.
            callDocumentActionApi("accept_and_reply", mUUID, NONE);
            // For link states the sent fax becomes mSelectedFax, so the link dialog works on the
            // new fax.
            if (mFileUploadState == FileUploadState.SEND_AND_LINK
                    || mFileUploadState == FileUploadState.DRAFT_SEND_LINK
                    || mFileUploadState == FileUploadState.FORWARD_SEND_LINK) {
                if (RequestFaxModel.getInstance().isValidFax()) {
                    mSelectedFax = RequestFaxModel.getInstance().response.data.clone();
                }
                ZalteRoUtils.getThumbnailIndexList().clear();
                mLinkPatientDirection = ZalteRoUtils.DIRECTION_SEND_AND_LINK;
                showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT);
                changViewsState(true);
            } else if (mFileUploadState == FileUploadState.TWILIO_CHAT_THREAD || mFileUploadState == FileUploadState.TWILIO_CHAT_THREAD_SEND_LINK) {
                // The UUID and number of the sent fax are posted to the chat thread id stored in
                // preferences, with the stored comments.
                String uuid = "";
                String numberDialed = "";

                if (RequestFaxModel.getInstance().isValidFax()) {
                    uuid = TextUtils.getValidText(RequestFaxModel.getInstance().response.data.uuid);
                    numberDialed = TextUtils.getValidText(RequestFaxModel.getInstance().response.data.number_dialed);
                }
                String chatThreadIdForFax = TextUtils.getValidText(DocToMeApplication.prefs.getChatThreadIdForFax());
                String pdfCommentsForChatThread = TextUtils.getValidText(DocToMeApplication.prefs.getPdfCommentsForChatThread());
                if (isValidAct()) {
                    String finalUuid = uuid;
                    String finalNumberDialed = numberDialed;
                    // A new Handler on the current looper runs the chat request after this
                    // callback returns.
                    new Handler().post(() -> {
                        ChatThreadMessagesApiService chatThreadMessagesApiService = new ChatThreadMessagesApiService(getAct());
                        chatThreadMessagesApiService.postPdfDetailsToChat("", finalUuid, finalNumberDialed,
                                chatThreadIdForFax, pdfCommentsForChatThread,
                                new CallBack(this, "postPdfUuidCallback"), true);
                    });
                }
            } else if (mFileUploadState == FileUploadState.REPLY
                    || mFileUploadState == FileUploadState.FORWARD_SEND
                    || mFileUploadState == FileUploadState.FOR_SEND_FAX) {
                // Returns to the screen that matches the direction; TCM also closes the thumbnail
                // dialog first.
                if (isValidAct()) {
                    if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
                        RadiologyUtil.popupBasedOnDirection(getAct(), mNavigationDirection);
                    } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
                        LabsUtil.popBasedOnDiraction(getAct(), mNavigationDirection);
                    } else if (VitalsUtil.isFromChart(mNavigationDirection)) {
                        Util.popupUntilPassingFragment(getActivity(), GrowthChartFragment.class.getName());
                    } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
                        popupUntilPassFrag(ProcedureOrdersPagerFragment.class.getName());
                    } else if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
                        popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
                    } else if (ImmunizationUtil.isDirectionImmunization(mNavigationDirection)) {
                        popupUntilPassFrag(PatientPagerFragment.class.getName());
                    } else if (ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {
                        popupUntilPassFrag(ImmunizationChartsDetailFragment.class.getName());
                    } else if (ReferralUtil.isFromReferrals(mNavigationDirection)) {
                        popupUntilPassFrag(ReferralListFragment.class.getName());
                    } else if (TCMUtil.isFromTCM(mNavigationDirection)) {
                        dismissThumbnailDialog();
                        popBackToTCMContactFragment();
                    } else if (ShareDocumentModel.getInstance().documentShared) {
                        ShareDocumentModel.getInstance().setDocumentDirect(getAct());
                    } else {
                        // Only go back to the fax list when this is not the multiple fax flow.
                        if (!isMultipleFaxFlow()) {
                            handlePopupForMultiFax(FaxPopupEnum.FAX_PARENT);
                        }
                    }
                }
            } else if (mFileUploadState == FileUploadState.DRAFT_SEND) {
                // A sent draft returns to the fax parent screen.
                popupUntilPassFrag(FaxParentFragment.class.getName());
            }

        }
        showToast(ServiceUtil.getServiceMsg(RequestFaxModel.getInstance().response.message));
    }


    public void sendAndLinkFaxCallback(Object caller, Object model) {
        // On code "0", TCM returns to its contact screen. Other flows adopt the sent fax, clear
        // the thumbnail selection, show thumbnails for linking after 300 ms, and send an accept
        // action. A null response or a failing code leads to no action and no toast.
        RequestFaxModel.getInstance().setList((RequestFaxModel) model);
        handleProgressBar(false);
        if (RequestFaxModel.getInstance().response != null) {
            String code = RequestFaxModel.getInstance().response.code;
            String message = RequestFaxModel.getInstance().response.message;
            if (code.equalsIgnoreCase("0")) {
                if(TCMUtil.isFromTCM(mNavigationDirection)){
                    popBackToTCMContactFragment();
                }else {
                    AppData.getInstance().fromSentMsg = true;
                    if (RequestFaxModel.getInstance().isValidFax()) {
                        mSelectedFax = RequestFaxModel.getInstance().response.data.clone();
                        ToastUtil.getInstance().showToastMsg(getAct(), message);
                    }
                    ZalteRoUtils.getThumbnailIndexList().clear();
                    mLinkPatientDirection = ZalteRoUtils.DIRECTION_SEND_AND_LINK;
                    mUiHandler.postDelayed(() -> showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_LINK_PATIENT), 300);
                    changViewsState(true);
                    callDocumentActionApi("accept", mUUID, "");
                }
            }
        }
    }

    private void showLinkPatientDialog(String mSelectedUuid, ArrayList<ThumbnailItem> checkedItems) {
        // Opens the single link dialog for the uploaded UUID and checked pages. Once linked, the
        // thumbnail dialog closes and navigation follows the source direction.
        handleProgressBar(false);
        if (isValidFax() && isValidAct()) {
            LinkPatientDialogFragment linkPatientDialogFragment = LinkPatientDialogFragment.getInstance(mLinkPatientDirection, mSelectedUuid
                    , "", mSelectedFax, checkedItems);
            linkPatientDialogFragment.show(getChildFragmentManager(), LinkPatientDialogFragment.class.getName());
            linkPatientDialogFragment.setOnFaxLinkListener(new LinkPatientDialogFragment.OnFaxLinkListener() {
                @Override
                public void onEFaxLinkedWithPatient() {
                    if (mThumbnailSupport != null) {
                        mThumbnailSupport.dismiss();
                        changViewsState(false);
                        isThumbnailView = false;
                        handleNavigationOnFaxLinked();
                    }
                }

                @Override
                public void onFaxLinkedAndNavigateToSentFax() {
                    handlePopupForMultiFax(FaxPopupEnum.FAX_PARENT);
                }
            });
        }
    }

    private void handleNavigationOnFaxLinked(){
        // Returns to the screen that matches the direction; other directions stay on this screen.
        if (RadiologyUtil.isFromRadiologyListing(mNavigationDirection)) {
            RadiologyUtil.popupBasedOnDirection(getAct(), mNavigationDirection);
        } else if (VitalsUtil.isFromChart(mNavigationDirection)) {
            Util.popupUntilPassingFragment(getAct(), GrowthChartFragment.class.getName());
        } else if (LabsUtil.isFromLabListing(mNavigationDirection)) {
            LabsUtil.popBasedOnDiraction(getAct(), mNavigationDirection);
        } else if (ProcedureOrderUtils.isFromProcedures(mNavigationDirection)) {
            Util.popupUntilPassingFragment(getActivity(), ProcedureOrdersPagerFragment.class.getName());
        } else if (TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)) {
            popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
        } else if (ImmunizationUtil.isDirectionImmunization(mNavigationDirection)) {
            popupUntilPassFrag(PatientPagerFragment.class.getName());
        } else if (ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)) {
            popupUntilPassFrag(ImmunizationChartsDetailFragment.class.getName());
        } else if(ReferralUtil.isFromReferrals(mNavigationDirection)){
            popupUntilPassFrag(ReferralListFragment.class.getName());
        } else if(TCMUtil.isFromTCM(mNavigationDirection)){
            popBackToTCMContactFragment();
        }
    }

    private void showLinkMultiplePatientsDialog(String mSelectedUuid) {
        // Shows the dialog again if it was only hidden, restoring the menu saved when it hid;
        // otherwise creates it. Hiding the dialog saves and hides the menu and shows a back link,
        // and dismissing it drops the reference.
        handleProgressBar(false);
        if (isValidFax() && isValidAct()) {
            if (linkPatientDialogFragment != null && linkPatientDialogFragment.getDialog() != null) {
                linkPatientDialogFragment.getDialog().show();
                goneView(mAQuery, R.id.tv_back_to_link_patient);
                showMenuVisibilityFromSavedState();
            } else {

                linkPatientDialogFragment = LinkMultiplePatientsDialogFragment.getInstance(mLinkPatientDirection, mSelectedUuid, mSelectedFax);
                linkPatientDialogFragment.show(getChildFragmentManager(), LinkMultiplePatientsDialogFragment.class.getName());
                linkPatientDialogFragment.setOnFaxLinkListener(new OnFaxLinkListener() {
                    @Override
                    public void onEFaxLinkedWithPatient() {
                        if (mThumbnailSupport != null) {
                            mThumbnailSupport.dismiss();
                            changViewsState(false);
                            isThumbnailView = false;
                            handleNavigationOnFaxLinked();
                        }
                    }

                    @Override
                    public void onFaxLinkedAndNavigateToSentFax() {
                        handlePopupForMultiFax(FaxPopupEnum.FAX_PARENT);
                    }

                    @Override
                    public void onDialogHidden() {
                        showView(mAQuery, R.id.tv_back_to_link_patient);
                        storeMenuItemVisibilityAndHide();
                    }

                    @Override
                    public void onDialogDismissed() {
                        linkPatientDialogFragment = null;
                    }
                });
            }
        }
    }

    private void showMenuVisibilityFromSavedState() {

        // Restores each saved visibility, then forgets all of them, so a second restore does
        // nothing.
        if (!ListUtil.isValidList(mAllOptionsMenuItems)) {
            return;
        }

        for (Object item : mAllOptionsMenuItems) {
            if (item == null) {
                continue;
            }
            if (mOptionMenuVisibilitySates.containsKey(item)) {
                boolean visible = mOptionMenuVisibilitySates.get(item);
                if (item instanceof ImageView) {
                    hideActionBarImgIcon(visible, (ImageView) item);
                } else if (item instanceof MenuItem) {
                    setMenuVisibilityDisable(visible, (MenuItem) item);
                }
            }
        }
        mOptionMenuVisibilitySates.clear();
    }

    private void storeMenuItemVisibilityAndHide() {

        if (!ListUtil.isValidList(mAllOptionsMenuItems)) {
            return;
        }
        // Takes a snapshot before hiding, so the restore puts back the exact earlier state.
        mOptionMenuVisibilitySates.clear();
        for (Object item : mAllOptionsMenuItems) {
            if (item == null) {
                continue;
            }
            if (item instanceof ImageView) {
                mOptionMenuVisibilitySates.put(item, ((ImageView) item).getVisibility() == View.VISIBLE);
            } else if (item instanceof MenuItem) {
                mOptionMenuVisibilitySates.put(item, ((MenuItem) item).isVisible());
            }
        }
        hideAllMenuBtns();
    }

    private void previewPdf(String mChatFaxUuid) {
        // Opens the preview for the uploaded UUID; isNavigatingToPreview makes this fragment
        // reopen the modified PDF when it comes back.
        handleProgressBar(false);
        if (mThumbnailSupport != null) {
            mThumbnailSupport.dismiss();
        }
        isNavigatingToPreview = true;
        BaseActivity.replaceFragmentByTag(getAct(), ZalteRoPdfPreviewFragment.newInstance("direction_preview_efax",
                mChatFaxUuid, "", ""));
    }

    private void sendFax(String uuid, boolean isReply) {

        // Builds or completes mFaxParams and sends the fax. Without params, a reply or forward set
        // is built from the selected fax and mToFaxNumber; given params keep their values. A cover
        // page is included when the fax value contains a comma, and the listed directions add
        // is_pre_generated_fax=1.
        JSONArray array = new JSONArray();
        try {
            if (mFaxParams == null) {
                // No params were given, so build them from the selected fax and the target number.
                mFaxParams = new JSONObject();
                mFaxParams.put("subject", "");
                mFaxParams.put("message", "");
                if (isValidFax()) {
                    mFaxParams.put("account_id", mSelectedFax.accountId + "");
                }
                mFaxParams.put("content", "");
                if (isReply) {
                    mFaxParams.put("message_type", "reply");
                    mFaxParams.put("is_pre_generated_fax", "1");
                } else {
                    mFaxParams.put("message_type", "forward");
                }
                mFaxParams.put("fax", mToFaxNumber);
                // More than one number, separated by commas, gets a cover page: "1", otherwise
                // "0".
                mFaxParams.put("include_cover_page", mToFaxNumber.contains(Constants.COMMA) ? "1" : "0");
                if (isValidFax() && TextUtils.isValidValues(mSelectedFax.id)) {
                    mFaxParams.put("id", mSelectedFax.id);
                }
                array.put(uuid);
            } else {
                array.put(uuid);
                // Only the cover flag and the file are refreshed in given params.
                if (mFaxParams.has("fax")) {
                    String toFax = mFaxParams.get("fax").toString();
                    if (isTextValid(toFax)) {
                        mFaxParams.put("include_cover_page", toFax.contains(Constants.COMMA) ? "1" : "0");
                    }
                }
            }

            mFaxParams.put("file", array.toString());
            if (
                    isFromCompose() ||
                            mNavigationDirection.equalsIgnoreCase("TWILIO_COMPOSE") ||
                            RadiologyUtil.isFromRadiologyListing(mNavigationDirection) ||
                            VitalsUtil.isFromChart(mNavigationDirection) ||
                            LabsUtil.isFromLabListing(mNavigationDirection)
                            || ProcedureOrderUtils.isFromProcedures(mNavigationDirection) ||
                            TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection) ||
                            ImmunizationUtil.isDirectionImmunization(mNavigationDirection)
                            || ReferralUtil.isFromReferrals(mNavigationDirection)
                            || ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)
            ) {
                mFaxParams.put("is_pre_generated_fax", "1");
            }
            // Patient and encounter keys are appended by the models last.
            PatientRecordDataModel.putPid(mFaxParams);
            PatAttachEncModel.putEncParams(mFaxParams);
            handleProgressBar(true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        mEFaxService.sendFax(mFaxParams, new CallBack(this, "sendFaxCallback"), false);

    }

    private void sendAndLinkFax(String uuid) {
        JSONArray array;
        // Compose with params and the listed source directions reuse mFaxParams itself, so the
        // keys added here also stay in it. Other directions build a reply set with the account,
        // the fax id and mToFaxNumber as fax when none is given.
        JSONObject params = new JSONObject();
        try {
            if ((isFromCompose() && mFaxParams != null) ||
                    RadiologyUtil.isFromRadiologyListing(mNavigationDirection)
                    || VitalsUtil.isFromChart(mNavigationDirection) ||
                    LabsUtil.isFromLabListing(mNavigationDirection)
                    || ProcedureOrderUtils.isFromProcedures(mNavigationDirection)
                    || ReferralUtil.isFromReferrals(mNavigationDirection)
                    || TCMUtil.isFromTCM(mNavigationDirection)
                    || TaskAndAlertUtil.isDirectionTaskAndAlert(mNavigationDirection)
                    || ImmunizationUtil.isDirectionImmunization(mNavigationDirection)
                    || ImmunizationUtil.isDirectionChartsImmunization(mNavigationDirection)
            ) {
                params = mFaxParams;
                params.put("is_pre_generated_fax", "1");
            } else {
                if (isValidFax()) {
                    params.put("account_id", mSelectedFax.accountId + "");
                }
                params.put("message_type", "reply");
                // mToFaxNumber fills fax only when params have no valid fax value.
                if (!params.has("fax") || (params.has("fax") && !isTextValid(params.get("fax").toString()))) {
                    params.put("fax", mToFaxNumber);
                }
                if (isValidFax() && TextUtils.isValidValues(mSelectedFax.id)) {
                    params.put("id", mSelectedFax.id);
                }
                PatientRecordDataModel.putPid(params);
            }
            PatAttachEncModel.putEncParams(params);
            array = new JSONArray();
            array.put(uuid);
            // The cover flag is set only when mFaxParams exists and holds a fax value.
            if (mFaxParams != null) {
                if (mFaxParams.has("fax")) {
                    String toFax = mFaxParams.get("fax").toString();
                    if (isTextValid(toFax) && toFax.contains(Constants.COMMA)) {
                        params.put("include_cover_page", "1");
                    } else {
                        params.put("include_cover_page", "0");
                    }
                }
            }
            params.put("file", array.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        handleProgressBar(true);
        mEFaxService.sendFax(params, new CallBack(this, "sendAndLinkFaxCallback"), false);
    }


    public void postPdfUuidCallback(Object caller, Object model) {
        // After the fax is attached to the chat thread, send-and-link opens the patient link
        // dialog for the returned record id and returns to the thread when it finishes; otherwise
        // it returns at once. Either way the stored chat thread id is reset to NONE.
        AttachFaxToTwilioMessageModel.getInstance().setList((AttachFaxToTwilioMessageModel) model);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(AttachFaxToTwilioMessageModel.getInstance().response.code)) {
            if (mFileUploadState == FileUploadState.TWILIO_CHAT_THREAD_SEND_LINK) {
                String patientId = "";
                if (AttachFaxToTwilioMessageModel.getInstance().isDataValid()) {
                    patientId = AttachFaxToTwilioMessageModel.getInstance().response.data.recordId;
                }
                LinkPatientToTwilioMessageDialogFragment dialogFragment = LinkPatientToTwilioMessageDialogFragment.getInstance(patientId);
                dialogFragment.show(getChildFragmentManager(), LinkPatientDialogFragment.class.getName());
                dialogFragment.setOnFaxLinkListener(() -> {
                    DocToMeApplication.prefs.setChatThreadIdForFax(NONE);
                    popupUntilPassFrag(ChatThreadMessagesFragment.class.getName());
                });
            } else {
                DocToMeApplication.prefs.setChatThreadIdForFax(NONE);
                popupUntilPassFrag(ChatThreadMessagesFragment.class.getName());
            }
        }
        showToast(ServiceUtil.getServiceMsg(AttachFaxToTwilioMessageModel.getInstance().response.message));
    }

    private void dismissThumbnailDialog() {
        if (mThumbnailSupport != null) {
            mThumbnailSupport.dismiss();
        }
    }

    @SuppressWarnings("unused")
    private void popBackToTCMContactFragment() {
        // Opens the TCM contact screen with the static contact listener and the source "Fax".
        TCMUtil.invokeAddTcmContact(getAct(), mOnAddContact, "Fax");
    }


    @SuppressWarnings("unused")
    private void performClickAction() {
        // Like performSaveDoc, but it does not set the state and saves only when the editor
        // reports changes; callers set mFileUploadState first.
        if (isValidAct()) {
            log("performClickAction :: " + ZalteroEditorUtil.getInstance().isDocModify());
            if (ZalteroEditorUtil.getInstance().isDocModify()) {
                String savePath = ZalteRoUtils.getModifiedPdfFilePath(getAct());
                ZalteroEditorUtil.getInstance().savePdfDoc(savePath, onDocSaveListener);
            } else {
                performActionForFile(mUUID);
            }
        }
    }

    private void sendFaxWithOriginalDoc() {
        if (isValidAct()) {
            // Clears shared send state, opens the send screen in reply-without-document mode and,
            // when that screen reports back, adopts its direction, UUID and params, refreshes the
            // menu and asks for the last saved PDF id.
            UploadFileModel.getInstance().onClearData();
            SendFaxFragment.mAttachmentList.clear();
            FaxToListModel.getInstance().onClear();
            SendFaxFragment sendFaxFragment = SendFaxFragment.newInstance("FORM_REPLY_WITH_OUT_DOC",
                    mSelectedFax, NONE, mNavigationDirection);
            BaseActivity.replaceFragmentByTag(getAct(), sendFaxFragment);
            sendFaxFragment.setOnReplyFaxListener((mNavigationDirection, mUUID, o) -> {
                this.mNavigationDirection = mNavigationDirection;
                this.mUUID = mUUID;
                mFaxParams = (JSONObject) o;
                updateMenuItem();
                handleProgressBar(true);
                mEFaxService.getLastSavedZalteRoUUId(new CallBack(this,
                        "getLastPdfIdCallBack"), false);
            });
        }
    }

    public void getLastPdfIdCallBack(Object caller, Object model) {
        LastSavedZalteRoUUID.getInstance().setList((LastSavedZalteRoUUID) model);
        if (ServiceUtil.isValidCode(LastSavedZalteRoUUID.getInstance().response.code)) {
            if (LastSavedZalteRoUUID.getInstance().isValidLastPdfId()) {
                String lastPdfId = LastSavedZalteRoUUID.getInstance().response.data.lastPdfId;
            }
        }
    }


    /*-----------------------------Send Fax To fax List Start---------------------------------*/
    private void showReplayToDialog(boolean isForSendAndReply) {
        // Opens the reply dialog prefilled with the fax's dialed number. Choosing a reply sets
        // isRepliedFSign unless it is send-and-link, then uploads and replies; closing it in
        // sign-and-reply mode without a reply moves on.
        String toFaxNo = NONE;
        if (isValidFax() && TextUtils.isValidValues(mSelectedFax.number_dialed)) {
            toFaxNo = mSelectedFax.number_dialed;
        }
        PatientRecordDataModel.clearModel();
        FaxEventsDialogFragment dialogFragment = FaxEventsDialogFragment.getInstance(mNavigationDirection,
                FaxEventsDialogFragment.DialogTypeEnum.REPLY,
                mSelectedFax, toFaxNo, new FaxEventsDialogFragment.FaxDialogEvents() {
                    @Override
                    public void onReplyEvent(FileUploadState fileUploadState, String accountId, String to) {
                        ZalteRoUtils.isRepliedFSign = fileUploadState != FileUploadState.SEND_AND_LINK;
                        performReplyAction(fileUploadState, accountId, to);
                    }

                    @Override
                    public void onDialogClosed() {
                        if (isForSendAndReply) {
                            if (!ZalteRoUtils.isRepliedFSign) {
                                handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
                            }
                        }
                    }
                });
        dialogFragment.show(getChildFragmentManager(), FaxEventsDialogFragment.class.getName());
    }

    private void performReplyAction(FileUploadState fileUploadState, String accountId, String to) {
        // Stores the account and number used when params are built, then saves or acts under the
        // given state.
        mFileUploadState = fileUploadState;
        mSelectedAccountId = accountId;
        mToFaxNumber = to;
        performClickAction();
    }


    /**
     * Offers Send or Send & Link and opens the thumbnail dialog in the matching reply direction.
     */
    @SuppressWarnings({"CodeBlock2Expr"})
    private void showSendAndLinkDialog() {
        ArrayList<String> sendWithAndLink = new ArrayList<>();
        sendWithAndLink.add("Send");
        sendWithAndLink.add("Send & Link");
        if (isValidAct() && !sendWithAndLink.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), "", ListUtil.getArrayFromList(sendWithAndLink),
                    which -> {
                        if (sendWithAndLink.get(which).equalsIgnoreCase("Send")) {
                            showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_REPLY_SEND);
                        } else if (sendWithAndLink.get(which).equalsIgnoreCase("Send & Link")) {
                            showThumbnailDialog(FaxUtil.ThumbnailDialogDirection.FOR_REPLY_LINK);
                        }
                    });
        }
    }

    public void replyFaxCallBack(Object caller, Object model) {
        // Task and review flows then send an accept or accept_and_reply action; other flows mark
        // the fax as sent and leave.
        RequestFaxModel.getInstance().setList((RequestFaxModel) model);
        handleProgressBar(false);
        showToast(ServiceUtil.getServiceMsg(RequestFaxModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(RequestFaxModel.getInstance().response.code)) {
            if (isFromTaskAndAlerts() || isReviewDocument()) {
                String presentStatus = isReviewDocument() ? "accept_and_reply" : "accept";
                callDocumentActionApi(presentStatus, mUUID, NONE);
            } else {
                AppData.getInstance().fromSentMsg = true;
                handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);
            }
        }
    }

    private void showAdditionalCommentsDialog() {
        toggleAdditionalCommentsView(true);
    }

    private void addAdditionalComments(String attachmentId) {
        // Asks the preview service to merge the comment with the uploaded file; previewFaxCallback
        // downloads the result.
        JSONObject attachmentParams = new JSONObject();
        try {
            attachmentParams.put("additional_comments", txtAdditionalComments);
            JSONArray jsonArray1 = new JSONArray();
            jsonArray1.put(attachmentId);
            attachmentParams.put("file", jsonArray1.toString());
            attachmentParams.put("include_cover_page", "0");
            attachmentParams.put("token", AppData.getUserToken());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        handleProgressBar(true);
        mEFaxService.previewFax(attachmentParams, new CallBack(this, "previewFaxCallback"), false);
    }

    public void previewFaxCallback(Object caller, Object model) {
        handleProgressBar(false);
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        if (ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            if (FaxPreviewModel.getInstance().isValidFileUUID()) {
                mUUID = FaxPreviewModel.getInstance().response.data.fileUUID;
                downLoadPdfFile(mSavedInstanceState);
                // Set right after the download call; the download callback reads it later, so the
                // open editor reloads instead of rebuilding.
                isReloadPdf = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the editor; for request code 0 it also uploads the picked file,
        // whose path is the picker path joined directly with the file name.
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onActivityResult(getAct(), requestCode, resultCode, data);
            if (requestCode == 0) {
                if (data != null) {
                    String path = ImageUtil.getPickerFilePath(data);
                    String name = ImageUtil.getPickerFileName(data);
                    if (!name.isEmpty() && !path.isEmpty()) {
                        try {
                            new PatientService(getAct()).uploadEFaxFile(new File(path + name),
                                    new CallBack(this, "eFaxAttachmentCallBack"));
                        } catch (Exception e) {
                            Logger.logException(e);
                            ToastUtil.getInstance().showToastMsg(getAct(), "Error: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }


    public void eFaxAttachmentCallBack(Object callie, Object model) {
        // On code "0", asks the preview service to merge the current document with the new
        // attachment.
        UploadFileModel.getInstance().setList((UploadFileModel) model);
        if (("" + UploadFileModel.getInstance().response.code).equalsIgnoreCase
                ("0")) {
            if (UploadFileModel.getInstance().response.data != null) {
                JSONObject attachmentParams = new JSONObject();
                JSONArray jsonArray1 = new JSONArray();
                jsonArray1.put(mUUID);
                jsonArray1.put(UploadFileModel.getInstance().response.data.attachmentId);
                try {
                    attachmentParams.put("file", jsonArray1.toString());
                    attachmentParams.put("include_cover_page", "0");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                handleProgressBar(true);
                mEFaxService.previewFax(attachmentParams, new CallBack(this, "attachDocumentCallback"), false);
            }
        }
    }

    public void attachDocumentCallback(Object caller, Object model) {
        // Downloads the merged file and reloads the editor from the PDF path; a failing code shows
        // the message.
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);
        if (isValidAct() && ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String uuid = FaxPreviewModel.getInstance().response.data.fileUUID;
            String url = String.format(Urls.readFaxDocumentUrl(), uuid, AppData.getUserToken());
            String filePathAndName = BaseService.getTimeZoneOffSet(url);
            ServiceProgressDialog.showDialogNotCancelable(getAct());
            ZalteRoUtils.downloadPdfFile(getAct(), filePathAndName, false, (viewName, fileFolder) -> {
                ServiceProgressDialog.dismissDialog();
                if (isValidAct()) {
                    String filePath = ZalteRoUtils.getPdfFilePath(getAct());
                    // After the download finishes, the editor reloads from the fixed PDF path that
                    // ZalteRoUtils returns.
                    ZalteroEditorUtil.getInstance().reloadPdfFromPath(filePath);
                }
            });
        }
        if (!ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String message = TextUtils.getFormatText(FaxPreviewModel.getInstance().response.message);
            showToast(message);
        }
    }

    private void attachPatientDoc() {
        // Merges the selected patient documents into the current file; patientDocAttachCallback
        // downloads the result.
        handleProgressBar(true);
        JSONObject faxParams = FaxUtil.getParametersForDocuments(mSelectedFax, mToFaxNumber, mUUID,
                PdfAttachmentDataModel.getInstance().mAttachmentList);
        mEFaxService.previewFax(faxParams, new CallBack(this, "patientDocAttachCallback"), false);
    }


    public void patientDocAttachCallback(Object caller, Object model) {
        // On success adopts the merged UUID and downloads it; a failing code shows the message.
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) model);
        handleProgressBar(false);
        if (isValidAct() && ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            mUUID = FaxPreviewModel.getInstance().response.data.fileUUID;
            downLoadPdfFile(mSavedInstanceState);
        }
        if (!ServiceUtil.isValidCode(FaxPreviewModel.getInstance().response.code)) {
            String message = TextUtils.getFormatText(FaxPreviewModel.getInstance().response.message);
            showToast(message);
        }
    }

    /*--------------------------------------------------------------------------------------------
                                TYPEWRITER MODULE(ADD TEXT, DATE & PROFESSIONAL INFO)
    --------------------------------------------------------------------------------------------*/

    /**
     * Used to provide type writer to edit in pdf document
     */
    private void openTypeWriterModule() {
        // Loads the typewriter for plain text. A tap schedules a second tap 450 ms later, with y
        // scaled by the text's line count. onAnnotAdded records the box and opens signing when
        // isAddSign is set.
        ZalteroEditorUtil.getInstance().loadTypeWriterModule(new AppBaseEventListener() {
            @Override
            public void onTypeWriterViewClick(EditText editText, String text, PointF touchPoint) {
                String mText = "" + text;
                mTouchPoint = touchPoint;
                Logger.log("text: " + text);
                editText.setTag("tag_typewriter_text");
                if (mHandler != null) {
                    mHandler.postDelayed(() -> {
                        Logger.log("Text Length == " + mText.length());
                        // Lines are length / 40 and y is multiplied by lines times 2.5: 85
                        // characters give 2 lines and y times 5, while fewer than 40 characters
                        // give y = 0.
                        int no_of_lines = mText.length() / 40;
                        touchPointY = mTouchPoint.y * (no_of_lines * 2.5f);
                        PointF touch_point = new PointF(mTouchPoint.x, touchPointY);
                        ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(touch_point, touch_point, getCurrentPage());
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touch_point);
                        }
                    }, 450);
                }
            }

            @Override
            public void onAnnotAdded(RectF rectF) {
                // The added box is kept in mRectText for the reader state listener that places the
                // signature.
                mRectText = rectF;
                if (isAddSign) {
                    openSignModule();
                }
            }
        }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
    }

    private void openTypeWriterForAddingDate() {
        // Same as the text typewriter but with a 200 ms delay; it also removes the picker's custom
        // listener after the tap, and keeps a copy of each added box in mDateRect for the provider
        // stamp.
        ZalteroEditorUtil.getInstance().loadTypeWriterModule(new AppBaseEventListener() {
            @Override
            public void onTypeWriterViewClick(EditText editText, String text, PointF touchPoint) {
                String mText = "" + text;
                mTouchPoint = touchPoint;
                editText.setTag("tag_typewriter_date");
                if (mHandler != null) {
                    mHandler.postDelayed(() -> {
                        int no_of_lines = mText.length() / 40;
                        touchPointY = mTouchPoint.y * (no_of_lines * 2.5f);
                        PointF touch_point = new PointF(mTouchPoint.x, touchPointY);
                        ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(touch_point, touch_point, getCurrentPage());
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touch_point);
                        }
                        DateTimePickerUtil.getInstance().setOnDateSetCustomListener(null);
                    }, 200);
                }
            }

            @Override
            public void onAnnotAdded(RectF rectF) {
                mRectText = rectF;
                mDateRect = new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom);
                if (isAddSign) {
                    openSignModule();
                }
            }
        }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
    }


    private void openTypeWriterForAddingProInfo() {
        // Same as the text typewriter for provider info; added boxes are not recorded.
        ZalteroEditorUtil.getInstance().loadTypeWriterModule(new AppBaseEventListener() {
            @Override
            public void onTypeWriterViewClick(EditText editText, String text, PointF touchPoint) {
                String mText = "" + text;
                mTouchPoint = touchPoint;
                editText.setTag("tag_typewriter_pro_info");
                if (mHandler != null) {
                    mHandler.postDelayed(() -> {
                        int no_of_lines = mText.length() / 40;
                        touchPointY = mTouchPoint.y * (no_of_lines * 2.5f);
                        PointF touch_point = new PointF(mTouchPoint.x, touchPointY);
                        ZalteroEditorUtil.getInstance().convertDisplayViewPtToPageViewPt(touch_point, touch_point, getCurrentPage());
                        if (isValidTypeWriter()) {
                            ZalteroEditorUtil.getInstance().getTypeWriterHandler().onSingleTapOrLongPress(getCurrentPage(), touch_point);
                        }
                    }, 450);
                }
            }

            @Override
            public void onAnnotAdded(RectF rectF) {
            }
        }, getOnAnnotEditListener, baseMenuTypeWriterEventListener);
    }

    private void toggleAnnotView(boolean value) {
        // Showing the panel also shows paste-and-sign, except while an existing text annotation is
        // edited; both directions toggle speech input too.
        if (value) {
            // This hides the bottom buttons that come from the Zaltero UI extensions resources while
            // the app's annotation bar is visible.
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();
            mAQuery.id(R.id.ll_annot).visible();
            mAQuery.id(R.id.btn_annot_paste_n_sign).visible();
            if (isTextEdit) {
                mAQuery.id(R.id.btn_annot_paste_n_sign).gone();
            }
        } else {
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visible();
            mAQuery.id(R.id.ll_annot).gone();
        }
        toggleNuance(value, false);
    }

    private void toggleNuance(boolean value, boolean isAdditionalComment) {
        // Showing enables speech input on the comment or annotation box after 200 ms; hiding
        // closes it at once.
        if (value) {
            mIsNuanceEnable = false;
            mUiHandler.postDelayed(() -> {
                if (isAdditionalComment) {
                    enableSpeechViewDelay(mEtAdditionalComment);
                } else {
                    enableSpeechViewDelay(edtAnnot);
                }
                isDragonShow = true;
            }, 200);

        } else {
            NuanceUtil.getInstance().close();
            isDragonShow = false;
        }
    }

    private void addTextAnnot(boolean isSecondLayout) {
        // While an annotation is being edited, writes the panel text into its edit box and redraws
        // its area if the page is visible; otherwise sets the text for the next typewriter
        // annotation. The panel is cleared either way.
        if (isSecondLayout) {
            try {
                mFTTypeWriterEt.setText(edtAnnot.getText().toString());
                int pageIndex = mFreeText.getPage().getIndex();
                com.zaltero.sdk.common.fxcrt.RectF pdfRFF = mFreeText.getRect();
                // The SDK rectangle is copied into an Android RectF, converted from PDF to page
                // view to display view, and that area is invalidated.
                RectF pageViewRectF = new RectF(pdfRFF.getLeft(), pdfRFF.getTop(), pdfRFF.getRight(), pdfRFF.getBottom());

                if (ZalteroEditorUtil.getInstance().getPDFViewCtrl().isPageVisible(pageIndex)) {
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPageViewRectToDisplayViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().invalidate(AppDmUtil.rectFToRect(pageViewRectF));
                }
                isTextEdit = false;
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else {
            ZalteroEditorUtil.getInstance().setAnnotText(edtAnnot.getText().toString());
        }
        edtAnnot.setText("");
    }

    private void addDateAnnotation(String date, boolean isSecondLayout) {
        // While a date annotation is being edited, applies the chosen size, writes the date into
        // it and redraws it; otherwise sets the date as pending text.
        if (isSecondLayout) {
            try {
                mDateFreeText.getDefaultAppearance().setText_size(mSelectedFontSize);
                mFTDateEt.setText(date);
                int pageIndex = mDateFreeText.getPage().getIndex();
                com.zaltero.sdk.common.fxcrt.RectF pdfRFF = mDateFreeText.getRect();
                RectF pageViewRectF = new RectF(pdfRFF.getLeft(), pdfRFF.getTop(), pdfRFF.getRight(), pdfRFF.getBottom());
                // The redraw also checks that the view control exists, and is skipped when the
                // page is off screen.
                if (ZalteroEditorUtil.getInstance().isValidPDFViewCtrl() && ZalteroEditorUtil.getInstance().getPDFViewCtrl().isPageVisible(pageIndex)) {
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPageViewRectToDisplayViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().invalidate(AppDmUtil.rectFToRect(pageViewRectF));
                }
                isDateEdit = false;
                editTextDocumentDate.setText("");
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else {
            ZalteroEditorUtil.getInstance().setAnnotText(date);
        }
    }

    private void addProInfoAnnotation(boolean isSecondLayout) {
        // Rewrites an edited annotation with the date field's text only when both the pro-info
        // annotation and the date edit box exist; otherwise uses the formatted provider info once
        // it has loaded.
        if (isSecondLayout && mProInfoFreeText != null && mFTDateEt != null) {
            try {
                mProInfoFreeText.getDefaultAppearance().setText_size(mSelectedFontSize);
                mFTDateEt.setText(editTextDocumentDate.getText().toString());
                int pageIndex = mProInfoFreeText.getPage().getIndex();
                com.zaltero.sdk.common.fxcrt.RectF pdfRFF = mProInfoFreeText.getRect();
                RectF pageViewRectF = new RectF(pdfRFF.getLeft(), pdfRFF.getTop(), pdfRFF.getRight(), pdfRFF.getBottom());
                if (ZalteroEditorUtil.getInstance().getPDFViewCtrl().isPageVisible(pageIndex)) {
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPdfRectToPageViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().convertPageViewRectToDisplayViewRect(pageViewRectF, pageViewRectF, pageIndex);
                    ZalteroEditorUtil.getInstance().getPDFViewCtrl().invalidate(AppDmUtil.rectFToRect(pageViewRectF));
                }
                isProInfoEdit = false;
                edtAnnot.setText("");
            } catch (PDFException e) {
                e.printStackTrace();
            }
        } else if (ProviderInfoModel.getInstance().isValidProInfo() && TextUtils.isValidValues(ProviderInfoModel.getInstance().response.providerInfo.formattedProviderInfo)) {
            ZalteroEditorUtil.getInstance().setAnnotText(ProviderInfoModel.getInstance().response.providerInfo.formattedProviderInfo);
        }
    }

    private void showSendDraftDialog(final boolean isDraft) {
        // Draft for the draft list, Forward otherwise; the choice stores the account and number,
        // then opens thumbnails in the returned direction.
        FaxEventsDialogFragment.DialogTypeEnum dialogTypeEnum = isDraft ? FaxEventsDialogFragment.DialogTypeEnum.DRAFT : FaxEventsDialogFragment.DialogTypeEnum.FORWARD;
        PatientRecordDataModel.clearModel();
        String patientNumber = isValidFax() && TextUtils.isValidValues(mSelectedFax.number_dialed) ? mSelectedFax.number_dialed : NONE ;
        FaxEventsDialogFragment.getInstance(mNavigationDirection, dialogTypeEnum, null,patientNumber, new FaxEventsDialogFragment.FaxDialogEvents() {

            @Override
            public void onDraftOrForwardEvent(FaxUtil.ThumbnailDialogDirection navigationDir, String acctId, String toFaxNumber) {
                mSelectedAccountId = acctId;
                mToFaxNumber = toFaxNumber;
                showThumbnailDialog(navigationDir);
            }
        }).show(getChildFragmentManager(), FaxEventsDialogFragment.class.getName());
    }

    private void sendDraftFax(String fileName) {
        // Without params, builds a new set with the file; existing params are sent with no file
        // added. Either way it marks the fax as not pre-generated and sends the stored draft id.
        try {
            JSONArray jsonArray = null;
            if (mFaxParams == null) {
                mFaxParams = new JSONObject();
                mFaxParams.put("subject", "");
                mFaxParams.put("message", "");
                mFaxParams.put("account_id", "" + mSelectedAccountId);
                mFaxParams.put("content", "");
                mFaxParams.put("fax", mToFaxNumber);
                PatientRecordDataModel.putPid(mFaxParams);
                if(mToFaxNumber.contains(Constants.COMMA))
                    mFaxParams.put("include_cover_page", "1");
                else
                    mFaxParams.put("include_cover_page", "0");
                jsonArray = new JSONArray();
                jsonArray.put(fileName);
            }

            if (jsonArray != null) {
                mFaxParams.put("file", jsonArray.toString());
            }
            mFaxParams.put("is_pre_generated_fax", "0");
            mFaxParams.put("draft_id", DocToMeApplication.prefs.getDraftIdToUpdate());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        handleProgressBar(true);
        mEFaxService.sendFax(mFaxParams, new CallBack(this, "sendFaxCallback"), false);
    }


    public boolean isValidChBox() {
        return checkBoxCombineText != null;
    }

    private boolean isValidDateText(String addedDate) {
        // Needs exactly 10 characters, so a date without zero padding, such as 3/7 in the month or
        // day, is not treated as a date.
        return addedDate.length() == 10 && DateTimeUtil.isDateValid(addedDate, "MM/dd/yyyy");
    }


    private void toggleAnnotViewForHide(boolean showKeyboard) {
        // Showing the panel hides the second text layout and opens the keyboard; hiding keeps the
        // panel's space, shows the second layout and closes the keyboard. The editor buttons stay
        // hidden either way.
        if (showKeyboard) {
            mAQuery.id(R.id.ll_second_text_layout).gone();
            mAQuery.id(R.id.ll_annot).visible();
            KeyBoardUtil.showKeyboard(edtAnnot);
        } else {
            mAQuery.id(R.id.ll_annot).invisible();
            mAQuery.id(R.id.ll_second_text_layout).visible();
            KeyBoardUtil.hideKeyboard(edtAnnot);
        }
        mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();
    }

    @Override
    public void onCustomBackPress() {
        // Back closes the annotation panel, then the comment panel, and only then leaves the
        // screen, dismissing the long-press menu and clearing multi-fax data.
        if (mAQuery.id(R.id.ll_annot).getView().getVisibility() == View.VISIBLE) {
            onAnnotCancelClick();
        } else if (mAQuery.id(R.id.ll_additional_comment).getView().getVisibility() == View.VISIBLE) {
            toggleAdditionalCommentsView(false);
        } else {
            ZalteroEditorUtil.getInstance().dismissLogTabMenu();
            MultiTaskDataModel.getInstance().onClearData();
            super.onCustomBackPress();
        }
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardVisible) {
        // The editor's bottom buttons stay hidden while the second text layout is visible, even
        // after the keyboard closes.
        if (isKeyboardVisible) {
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).gone();
        } else {
            if (mAQuery.id(R.id.ll_second_text_layout).getView().getVisibility() == View.VISIBLE) {
                return;
            }
            mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visible();
        }
    }


    private boolean isValidMainLayout() {
        return mainTopMenuContainer != null;
    }

    private void showRemindMeLaterDialog() {
        // Lets the user set a reminder from a spinner of minute values, or choose Other and pick a
        // date and time. Save checks the time and that it is not in the past, then sends it;
        // Delete removes an existing reminder after confirmation.
        if (!isValidAct())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = getAct().getLayoutInflater().inflate(R.layout.dialog_fax_remind_me_later, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        AQuery aq = new AQuery(getAct(), view);
        final EditText editText = Util.getDisableFloatingInput(aq, "Reminder Date and Time", R.id.et_remind_me_date, true, null, true);
        MaterialSpinner spinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, "Remind After", R.id.spinner_hour, true, null);
        Button btnCancel = aq.id(R.id.btn_cancel).getButton();
        Button btnSave = aq.id(R.id.btn_save).getButton();
        Button btnDelete = aq.id(R.id.btn_delete_reminder).getButton();

        SpinnerUtil.setSpinnerAdapter(getAct(), spinner, FaxUtil.getSpinnerDataForReminder(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem spinnerItem) {
                Integer selectedMinutes = (Integer) spinnerItem.dataItem;
                if (selectedMinutes == 0) {
                    remindMeLaterTime = "";   // 0 represent Other if selected
                    aq.id(R.id.et_remind_me_date).visible();
                } else {
                    aq.id(R.id.et_remind_me_date).invisible();
                    // The minutes are multiplied by 60 before being added: 30 becomes 1800.
                    remindMeLaterTime = DateTimeUtil.getDateTimeWithAddition(selectedMinutes * 60);
                }
            }
        });

        View.OnClickListener dateTimeClickListener = view1 -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), editText, "MM/dd/yyyy h:mm a");
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), editText, true, false);
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                // The picked text is reformatted by getFormattedDate and becomes the stored
                // reminder time.
                String remindDateForApi = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "MM/dd/yyyy h:mm a", "" + editText.getText());
                editText.setText(remindDateForApi);
                remindMeLaterTime = remindDateForApi;
            });

        };
        editText.setOnClickListener(dateTimeClickListener);
        aq.id(R.id.et_remind_me_date).clicked(dateTimeClickListener);


        View.OnClickListener onClickListener = view1 -> {
            switch (view1.getId()) {
                case R.id.btn_cancel:
                    dialog.dismiss();
                    break;

                case R.id.btn_save:
                    if (isValidAct()) {
                        // Save rejects an unset Other choice and any time that does not parse; the
                        // time is converted to yyyy-MM-dd HH:mm for the past check and the
                        // request.
                        if (spinner.getSelectedText().equalsIgnoreCase("Other") && !DateTimeUtil.isDateValid(remindMeLaterTime, "MM/dd/yyyy h:mm a")) {
                            ToastUtil.getInstance().showToastMsg(getAct(), "Select Date and Time");

                        } else if (!DateTimeUtil.isDateValid(remindMeLaterTime, "MM/dd/yyyy h:mm a")) {
                            ToastUtil.getInstance().showToastMsg(getAct(), "Please select reminder first");
                        } else {
                            String remindMeLaterDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", remindMeLaterTime);
                            if (DateTimeUtil.isPastDateAndTime("yyyy-MM-dd HH:mm", remindMeLaterDate)) {
                                ToastUtil.getInstance().showToastMsg(getAct(), "Reminder can't be in past");
                            } else {
                                if (isValidFax()) {
                                    String faxId = TextUtils.getValidText(mSelectedFax.id);
                                    handleProgressBar(true);
                                    mEFaxService.setReminder(faxId, remindMeLaterDate, new CallBack(this, "remindMeLaterCallback"), false);
                                }
                                dialog.dismiss();
                            }
                        }
                    }
                    break;

                case R.id.btn_delete_reminder:
                    if (isValidAct()) {
                        DialogUtil.showConformationDialog(getAct(), "Delete", "Do you want to delete this reminder", selectedIndex -> {
                            if (DialogUtil.CONFIRM_YES == selectedIndex) {
                                String reminderId = isValidFax() && mSelectedFax.scheduledReminder != null ? mSelectedFax.scheduledReminder.id : "";
                                dialog.dismiss();
                                handleProgressBar(true);
                                mEFaxService.deleteReminder(reminderId, new CallBack(this, "deleteReminderCallback"), false);
                            }
                        });
                    }
                    break;
            }
        };
        btnCancel.setOnClickListener(onClickListener);
        btnSave.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);

        dialog.setCanceledOnTouchOutside(false);
        aq.id(R.id.btn_delete_reminder).gone();
        aq.id(R.id.et_remind_me_date).invisible();
        aq.id(R.id.tv_reminder_title).text("Add Reminder");

        // An existing reminder prefills Other with its time and shows the delete button and the
        // update title.
        if (isValidFax() && mSelectedFax.scheduledReminder != null) {
            aq.id(R.id.et_remind_me_date).visible();
            String readableTimeForShow = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", mSelectedFax.scheduledReminder.readableTime);
            SpinnerUtil.setSpinnerDefaultData(spinner, "Other");
            editText.setText(readableTimeForShow);
            aq.id(R.id.btn_delete_reminder).visible();
            aq.id(R.id.et_remind_me_date).visible();
            aq.id(R.id.tv_reminder_title).text("Update Reminder");
        }

        if (isValidAct())
            DialogUtil.show(dialog, getAct());
    }

    public void remindMeLaterCallback(Object caller, Object response) {
        // On success stores the new reminder in the fax and renames the menu item.
        ReminderSetCallbackModel.getInstance().setList((ReminderSetCallbackModel) response);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(ReminderSetCallbackModel.getInstance().response.code) && ReminderSetCallbackModel.getInstance().isValidData()) {
            mSelectedFax.scheduledReminder = ReminderSetCallbackModel.getInstance().response.data.scheduledReminder;
            updateMenuTextForRemindLater();
        }
        showToast(ServiceUtil.getServiceMsg(ReminderSetCallbackModel.getInstance().response.message));
    }

    private void markUnmarkAbnormal() {
        // Sends the opposite of the fax's current abnormal flag.
        if (isValidFax()) {
            String faxId = mSelectedFax.id;
            handleProgressBar(true);
            mEFaxService.markFaxAbnormal(faxId, !TextUtils.getBoolFromStr(mSelectedFax.isAbnormal), new CallBack(this, "markAsAbnormalCallback"), false);
        }
    }

    public void markAsAbnormalCallback(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()) && isValidFax()) {
            // On success flips isAbnormal between "0" and "1" locally and renames the menu item.
            mSelectedFax.isAbnormal = TextUtils.getBoolFromStr(mSelectedFax.isAbnormal) ? "0" : "1";
            resetAbnormalMenuText();
        }
        showToast(Constants.getGeneralMsg());
    }

    public void deleteReminderCallback(Object caller, Object response) {
        // On success removes the reminder from the fax and renames the menu item.
        GeneralModel.getInstance().setList((GeneralModel) response);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()) && isValidFax()) {
            mSelectedFax.scheduledReminder = null;
            updateMenuTextForRemindLater();
        }
        showToast(Constants.getGeneralMsg());
    }

    private void resetAbnormalMenuText() {
        if (mMarkAsAbnormal != null) {
            mMarkAsAbnormal.setTitle(getStr(isValidFax() && TextUtils.getBoolFromStr(mSelectedFax.isAbnormal) ? R.string.fax_mark_normal : R.string.fax_mark_abnormal));
        }
    }

    private void updateMenuTextForRemindLater() {
        if (mRemindMeLater != null) {
            mRemindMeLater.setTitle(getStr(isValidFax() && mSelectedFax.scheduledReminder != null ? R.string.remind_me_later_update : R.string.remind_me_later));
        }
    }

    private void deleteDraft() {
        // Deletes the draft whose id is stored in preferences after confirmation.
        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), "Delete", "Are you sure you want to delete this draft?", selectedOption -> {
                if (selectedOption == DialogUtil.CONFIRM_YES) {
                    String draftId = DocToMeApplication.prefs.getDraftIdToUpdate();
                    DraftService draftData = new DraftService(getAct());
                    draftData.deleteDraft(draftId, new CallBack(this, "deleteDraftCallback"), true);
                }
            });
        }
    }

    public void deleteDraftCallback(Object caller, Object response) {
        // On success leaves the screen and clears the stored draft id.
        GeneralModel.getInstance().setList((GeneralModel) response);
        handleProgressBar(false);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            handlePopupForMultiFax(FaxPopupEnum.DEFAULT_POPUP);

            DocToMeApplication.prefs.setDraftIdToUpdate("");
        }
        showLongToast(Constants.getGeneralMsg());
    }

    private void updateDraft() {
        // DRAFT_UPDATE uploads with is_draft=1, then saves the draft with the stored id.
        performSaveDoc(FileUploadState.DRAFT_UPDATE);
    }


    private void toggleAdditionalCommentsView(boolean show) {
        // Opening the panel clears the comment box first; both directions toggle speech input.
        if (show) {
            if (isValidAddCommentEt()) {
                mEtAdditionalComment.setText(NONE);
            }
            mAQuery.id(R.id.ll_additional_comment).visible();
        } else {
            mAQuery.id(R.id.ll_additional_comment).gone();
        }
        toggleNuance(show, true);
    }

    private boolean isValidAddCommentEt() {
        return mEtAdditionalComment != null;
    }

    private void getEFaxConsent(boolean showCustomProgress) {
        // The consent result is only stored in EFaxConsentModel by getEFaxConsentCallBack.
        if (isValidAct()) {
            EFaxService eFaxService = new EFaxService(getAct());
            eFaxService.getEFaxConsent(new CallBack(this, "getEFaxConsentCallBack"), showCustomProgress);
        }
    }

    /**
     * Reasons for a save or upload; performActionForFile and the send callbacks branch on them.
     */
    public enum FileUploadState {
        FOR_LINK, FOR_SEND_FAX, FOR_PREVIEW, SEND_AND_LINK, REPLY, FORWARD_SEND, FORWARD_SEND_LINK, SAVE_DRAFT, ADDITION_COMMENTS,
        ATTACH_DATA, DRAFT_SEND, DRAFT_SEND_LINK, TWILIO_CHAT_THREAD, TWILIO_CHAT_THREAD_SEND_LINK, DRAFT_UPDATE, APPROVE_DOCUMENT,
        SAVE_DOCUMENT, SIGN_AND_REPLY, SIGN_AND_ASSIGN, SAVE_AND_EDIT_TASK, SAVE_AND_COMPLETE_TASK, SAVE_FOR_THUMBNAIL_VIEW, FOR_ASSIGN_TASK,
        ATTACH_ENC, ROTATE_PAGES, LINK_MULTIPLE_PATIENTS, CONSENT_DONE
    }

    public void getEFaxConsentCallBack(Object handler, Object object) {
        EFaxConsentModel.getInstance().setList((EFaxConsentModel) object);
    }

    @Override
    public void onClick(View v) {
        // Handles the annotation panel, the speech view toggles and the comment panel; each
        // annotation button also logs an analytics event.
        switch (v.getId()) {
            case R.id.btn_annot_paste:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.PASTE_TW_BTN_CLICK.getTitle());
                isAddSign = false;
                toggleAnnotView(false);
                // A new typewriter is loaded only for a new annotation; editing rewrites mFreeText
                // instead.
                if (!isTextEdit) {
                    openTypeWriterModule();
                }
                ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
                ZalteroEditorUtil.getInstance().enableMultiBox(!isCombineBoxChecked());
                addTextAnnot(isTextEdit);
                if (isValidAct()) Util.hideKeyboardOfEditText(edtAnnot, getAct());
                break;
            case R.id.btn_annot_cancel:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.CANCEL_BTN_CLICK.getTitle());
                onAnnotCancelClick();
                break;

            case R.id.btn_annot_paste_n_sign:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.PASTE_SIGN_TW_BTN_CLICK.getTitle());
                // Opens a new typewriter, applies combine and size, then asks for agreement before
                // adding the text.
                openTypeWriterModule();
                ZalteroEditorUtil.getInstance().enableMultiBox(!isCombineBoxChecked());
                ZalteroEditorUtil.getInstance().setFontSize(mSelectedFontSize);
                if (isValidAct()) {
                    FaxUtil.showAgreementAlert(getAct(), view -> {
                        // After agreement, the text is added with isAddSign set, so onAnnotAdded
                        // opens signing for it.
                        isAddSign = true;
                        toggleAnnotView(false);
                        addTextAnnot(false);
                    });
                    Util.hideKeyboardOfEditText(edtAnnot, getAct());
                }
                break;

            case R.id.img_nuance_dialog_arrow:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.TW_DIALOG_HIDE_BTN_CLICK.getTitle());
                toggleAnnotViewForHide(false);
                break;

            case R.id.et_nuance_second:
                MixPanelAPIUtil.getInstance().performEvent(this, ZalteroActionsEnum.TW_DIALOG_SHOW_BTN_CLICK.getTitle());
                toggleAnnotViewForHide(true);
                break;
            case R.id.btn_cancel_additional_comment:
                toggleAdditionalCommentsView(false);
                break;
            case R.id.btn_save_additional_comment:
                if (isValidAddCommentEt()) {
                    txtAdditionalComments = mEtAdditionalComment.getText().toString();
                }
                // The comment is sent through the ADDITION_COMMENTS upload, which saves any edits
                // first.
                mFileUploadState = FileUploadState.ADDITION_COMMENTS;
                performClickAction();
                toggleAdditionalCommentsView(false);
                break;
            default:
                break;
        }
    }

    private boolean isCombineBoxChecked() {
        return isValidChBox() && checkBoxCombineText.isChecked();
    }

    private void updatePageViewAfterDelete() {
        // Deleting page index 2 moves to index 1; deleting the first of 5 pages moves to index 5 -
        // 2 = 3; a single-page document does not move.
        if (deletedPageIndex > 0) {
            ZalteroEditorUtil.getInstance().getPDFViewCtrl().gotoPage(deletedPageIndex - 1);
        } else if (deletedPageIndex == 0 && mtotalPageCount > 1) {
            ZalteroEditorUtil.getInstance().getPDFViewCtrl().gotoPage(mtotalPageCount - 2);
        }
    }

    private void getProviderInfo() {
        // Fetches provider info once; later calls skip the request while valid info is stored.
        if (!ProviderInfoModel.getInstance().isValidProInfo()) {
            mEFaxService.getProInfo(new CallBack(this, "getProviderInfoCallback"), false);
        }
    }

    public void getProviderInfoCallback(Object handler, Object object) {
        ProviderInfoModel.getInstance().setList((ProviderInfoModel) object);
        if (ServiceUtil.isValidCode(ProviderInfoModel.getInstance().response.code)) {
            ProviderInfoModel.getInstance().isValidProInfo();
        }
    }

    private void handleProgressBar(boolean show) {
        // Does nothing when the activity is not valid.
        if (isValidAct()) {
            if (show) ServiceProgressDialog.showProgressBar(getAct(), "");
            else ServiceProgressDialog.dismissProgressBar();
        }
    }

    private void loadSignatureList() {
        // Clears the stored signatures, then loads them again.
        if (isValidAct()) {
            CareCinchSignModel.getInstance().clearData();
            FaxUtil.getInstance().loadSignatureList(getAct(), false, null);
        }
    }

    private void showThumbnailDialogForRotation() {
        // Shows the rotation thumbnail dialog; rotating the selected pages sends one request with
        // all their indexes, and back returns to the PDF view.
        if (!isValidAct()) return;
        if (mThumbnailSupport != null) mThumbnailSupport.dismiss();
        isThumbnailView = true;
        mThumbnailSupport = ZalteroEditorUtil.getInstance().showThumbnailDialogForRotation(getAct(), setActionBarTitle(), new AppBaseEventListener() {
            @Override
            public void onDialogBackPress() {
                if (isThumbnailView) {
                    changViewsState(false);
                    isThumbnailView = false;
                }
            }

            @Override
            public void onPagesRotation(Object object, boolean clockwise) {
                ArrayList<Integer> rotatedPageIndexes = (ArrayList<Integer>) object;
                if (ListUtil.isValidArrayList(rotatedPageIndexes)) {
                    // Selected page indexes are turned into one string by
                    // ZalteRoUtils.getAttachedPagesString.
                    rotatePages(isValidFax() ? mSelectedFax.id : NONE, FaxUtil.getInstance().getRotation(clockwise), ZalteRoUtils.getAttachedPagesString(rotatedPageIndexes));
                }
            }
        });
    }

    private void rotatePages(String faxId, String rotation, String selectedPages) {
        handleProgressBar(true);
        mEFaxService.rotatePage(faxId, rotation, selectedPages, new CallBack(this, "rotatePagesCallback"), false);
    }

    public void rotatePagesCallback(Object handler, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        showToast(Constants.getGeneralMsg());
        handleProgressBar(false);
    }

    private boolean isReviewDocument() {
        return TaskAndAlertUtil.isDirectionReviewDocument(mNavigationDirection);
    }

    private int getCurrentPage() {
        return ZalteroEditorUtil.getInstance().getCurrentPage();
    }

    private boolean isValidTypeWriter() {
        return ZalteroEditorUtil.getInstance().getTypeWriterHandler() != null;
    }

    private void onlyAddSignature(PointF touchPoint, MotionEvent motionEvent) {
        // Stores the touch point and event, turns off isAddSign, hides the next signature bottom
        // menu and opens the sign module; with saved signatures, one is pasted 300 ms later.
        Logger.log("LongTabMenuClickListener ====> onDateAndSignItemClick");
        mTouchPoint = touchPoint;
        mMotionEventFSignature = motionEvent;
        isAddSign = false;
        shouldHideSignTopMenu = true;
        openSignModule();
        if (CareCinchSignModel.getInstance().isValidSignList())
            mUiHandler.postDelayed(this::pasteOnlySignature, 300);
    }


    private void updateMultiFaxViewVisibility() {
        // Shows the bar only in the multi-fax flow with tasks left; Save and Next appears only for
        // review documents.
        if (isMultipleFaxFlow() && MultiTaskDataModel.getInstance().isValidTaskList()) {
            showView(mAQuery, R.id.rl_multi_fax_view);
            if (AppData.getInstance().isValidTaskDataForDoc() && AppData.getInstance().getTaskDataForDocument().isReviewDocument())
                showViews(mBtnSaveAndNext);
            else goneViews(mBtnSaveAndNext);

            mStepProgressBar.setMax(MultiTaskDataModel.getInstance().getCompleteSize());
            mStepProgressBar.setStep(MultiTaskDataModel.getInstance().getVisitedListSize());
            mTvMultiFaxLeft.setText(MultiTaskDataModel.getInstance().getListSize() + " Left");
            mBtnSkipFax.setOnClickListener(v -> moveToNextFaxForMultiFlow());
            mBtnSaveAndNext.setOnClickListener(v -> {
                // The current Zaltero module is unloaded before the save starts.
                ZalteroEditorUtil.getInstance().unLoadCurrentModule();
                saveDocument();
            });
        } else goneView(mAQuery, R.id.rl_multi_fax_view);
    }

    private void moveToNextFaxForMultiFlow() {
        // Moves the current task to visited and opens the next fax or review task, or clears the
        // flow and goes back when none is left or the next item is another type.
        MultiTaskDataModel.getInstance().moveTaskAt0ToVisited();
        if (MultiTaskDataModel.getInstance().isValidTaskList()) {
            TaskAndAlertModel model = (TaskAndAlertModel) MultiTaskDataModel.getInstance().getTaskList().get(0);
            ZalteRoUtils.clearThumbnailIndexList();
            if (TaskAndAlertUtil.isItemEFax(model) || TaskAndAlertUtil.isItemReviewDocument(model)) {
                AddTaskDataModel.getInstance().onClearData();
                // Review documents use the task's eFaxId, and other fax tasks use their entityId.
                String entityId = model.entityId, faxId = TaskAndAlertUtil.isItemReviewDocument(model) ? model.eFaxId : entityId;
                handleProgressBar(true);
                TaskAndAlertUtil.getInstance().showFaxDetail(getAct(), faxId, model.getUuid(), false, () -> {
                    AppData.getInstance().setTaskDataDocument(null);
                    String direction;
                    if (TaskAndAlertUtil.isItemReviewDocument(model)) {
                        AppData.getInstance().setTaskDataDocument(model);
                        FaxData data = FaxDetailModel.getInstance().response.faxDetailData;
                        FaxLocalSettingsModel.getInstance().clearOnlySendSettings();
                        // Reply details are copied into the send settings unless the fax says the
                        // reply-to must stay empty.
                        if (!data.replyToShouldBeEmpty) {
                            FaxLocalSettingsModel.getInstance().mSendFaxSetting.faxName = data.numberDialedName;
                            FaxLocalSettingsModel.getInstance().mSendFaxSetting.faxNumber = data.number_dialed;
                            FaxLocalSettingsModel.getInstance().taskDocTitle = model.title;
                        }
                        direction = "direction_review_document";
                    } else {
                        AppData.getInstance().setTaskDataFax(model);
                        direction = "direction_alerts_and_task";
                    }
                    handleProgressBar(true);
                    reInvokeZalteroPdfFragment(FaxDetailModel.getInstance().response.faxDetailData, direction);
                });
            } else {
                MultiTaskDataModel.getInstance().onClearData();
                popupBack();
            }
        } else {
            MultiTaskDataModel.getInstance().onClearData();
            popupBack();
        }
    }

    private void reInvokeZalteroPdfFragment(FaxData faxData, String direction) {
        // A null fax goes back instead; otherwise a new instance replaces this one in the same
        // container.
        if (faxData == null) {
            popupBack();
            return;
        }
        ZalteRoPdfFragment fragment = ZalteRoPdfFragment.newInstance(direction, faxData, mEntityID, faxData.uuid, null, false);
        getParentFragmentManager().beginTransaction().replace(R.id.container, fragment, ZalteRoPdfFragment.class.getName()).commit();
    }

    private void handlePopupForMultiFax(FaxPopupEnum popupType) {
        // The multi-fax flow moves on to the next fax, and task or review flows with the task list
        // in the back stack go there, except for sign-and-reply; every other case follows the
        // popup type.
        log("handlePopupForMultiFax :: " + popupType.name());
        if (isMultipleFaxFlow()) {
            moveToNextFaxForMultiFlow();
        } else if (popupType != FaxPopupEnum.SIGN_AND_REPLY && (isFromTaskAndAlerts() || isReviewDocument()) && Util.isCallFragInStack(getAct(), TaskAndAlertListFragment.class.getName())) {
            MultiTaskDataModel.getInstance().onClearData();
            popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
        } else {
            switch (popupType) {
                case SAVE_DRAFT:
                    // Composed from the draft list: back to it, whose list loads again.
                    if (Util.isCallFragInStack(getAct(), DraftListFragment.class.getName())) {
                        // If the draft list is already in the back stack it is shown again;
                        // otherwise this screen is left and the draft list is opened.
                        popupUntilPassFrag(DraftListFragment.class.getName());
                        break;
                    }
                    popupBack();
                    pushScreen(DraftListFragment.newInstance());
                    break;
                case SIGN_AND_REPLY:
                    // Opens the send screen; when it returns params, isRepliedFSign is set again
                    // and the document is uploaded to send the reply.
                    ZalteRoUtils.isRepliedFSign = false;
                    FaxToListModel.getInstance().onClear();
                    SendFaxFragment.mAttachmentList.clear();
                    FaxUtil.invokeSendFaxWListener(getAct(), "COMPOSE", mSelectedFax, mUUID, "direction_task_and_alert", param -> {
                        ZalteRoUtils.isRepliedFSign = true;
                        mFaxParams = (JSONObject) param;
                        performClickAction();
                    });
                    break;
                case TASK_AND_ALERT_REVIEW:
                    popupUntilPassFrag(TaskAndAlertListFragment.class.getName());
                    break;
                case FAX_PARENT:
                    Util.popupUntilPassingFragment(getAct(), FaxParentFragment.class.getName());
                    break;
                default:
                    onCustomBackPress();
                    break;
            }
        }
    }


    private boolean isMultipleFaxFlow() {
        return MultiTaskDataModel.getInstance().isMultiTaskFlow();
    }

    private void downLoadPdfFile(String selectedUUID) {
        // Downloads the document with the given UUID and prints it; a message or a missing file is
        // shown as a toast instead.
        String urlString = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), selectedUUID));
        ServiceProgressDialog.showDialogNotCancelable(getAct());
        downloadPdfFile(urlString, (msg, valueObject) -> {
            if (TextUtils.isValidValues(msg) || valueObject == null)
                ToastUtil.getInstance().showLongToastMsg(getAct(), msg);
            else
                printFile(valueObject);
            ServiceProgressDialog.dismissDialog();
        });
    }

    public void updateEntityDocument(String newUUID, String entityId) {
        // Points the document entity at the new UUID; its callback then prints or shares.
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("entity", "document");
        hashMap.put("entity_id", entityId);
        hashMap.put("new_doc_uuid", newUUID);
        mEFaxService.updateEntityDocumentUrl(hashMap, new CallBack(this, "updateEntityDocumentCallBack"), true);
    }

    public void updateEntityDocumentCallBack(Object handler, Object object) {

        GeneralModel.getInstance().setList((GeneralModel) object);

        String successStatus = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        if (successStatus.equalsIgnoreCase("0")) {
            // Only code "0" continues; forPrint chooses printing or the share screen.
            if (forPrint)
                downLoadPdfFile(mUUID);
            else
                pushScreen(ShareDataViaFaxFragment.getInstance("LetterDirection", mUUID, null));
        }
    }

    private void downloadPdfFile(String urlString, final FileDownloadListener listener) {
        // Writes to the fixed PDF path once its folder exists or can be made. The listener gets an
        // empty message with the file, or the exception's message with null.
        String dirPath = ZalteRoUtils.getDirectoryPath(getAct());
        File folder = new File(dirPath);
        // Stop only when the folder is missing and cannot be created
        boolean isFolderCreated = true;
        if (!folder.exists()) {
            isFolderCreated = folder.mkdirs();
        }
        if (!isFolderCreated) return;
        File pdfFile = new File(ZalteRoUtils.getPdfFilePath(getAct()));
        Logger.log("PDF loader url: " + urlString);
        Ion.with(this)
                .load(urlString)
                .write(pdfFile)
                .setCallback((e, result) -> {
                    if (e == null && result != null) {
                        Logger.log("Downloaded File path === " + result.getAbsolutePath());
                        if (listener != null) listener.onCompleteDownLoad("", result);
                    } else {
                        Logger.logException(e);
                        if (listener != null && e != null) listener.onCompleteDownLoad(e.getMessage(), null);
                    }
                });
    }

    private void printFile(File file) {
        // Prints through the system print service with PdfDocumentAdapter; errors are only logged.
        PrintManager printManager = (PrintManager) getAct().getSystemService(Context.PRINT_SERVICE);
        try {
            printManager.print("Document", new PdfDocumentAdapter(getAct(), file.getAbsolutePath()), new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private class LinkedPatientsRvAdapter extends RecyclerView.Adapter<LinkedPatientsRvAdapter.RowViewHolder> {
        /**
         * Rows for the linked patients dialog, one per patient with that patient's linked pages.
         */
        final private ArrayList<LinkedPagesInfo> dataList;

        LinkedPatientsRvAdapter(ArrayList<LinkedPagesInfo> dataList) {
            this.dataList = dataList;
        }

        @Override
        public LinkedPatientsRvAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.linked_patients_item, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ZalteRoPdfFragment.LinkedPatientsRvAdapter.RowViewHolder holder, int position) {
            LinkedPagesInfo linkedPagesInfo = dataList.get(position);
            holder.tvPatientName.setText("Patient: " + TextUtils.getFormatText(linkedPagesInfo.patientName));
            holder.tvLinkedPages.setText("Pages: " + TextUtils.getFormatText(linkedPagesInfo.pages));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class RowViewHolder extends RecyclerView.ViewHolder {
            TextView tvPatientName, tvLinkedPages;

            RowViewHolder(View itemView) {
                super(itemView);
                tvPatientName = itemView.findViewById(R.id.tv_patient_name);
                tvLinkedPages = itemView.findViewById(R.id.tv_linked_pages);
            }
        }
    }
}
