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

/**
 * Implements View.OnClickListener, so any view that registers this fragment as its click listener
 * is routed through this single handler.
 */
public class ZalteRoPdfFragment extends BaseFragment implements View.OnClickListener {
    public static final String FILE = "file";
    private static final String DRAFT_PREVIEW_TITLE = "Draft Preview";
    private static final String MARK_PRIVATE_MSG = "Do you want to mark this eFax as private?";
    /**
     * Static, so it is shared by every instance of this fragment. A value set through one instance
     * stays visible to later instances until it is overwritten.
     */
    private static OnAddContact mOnAddContact;
    public static final String ALL_SIGNS_ARE_REQUIRED = "All signs are required";
    public static final String DATE_SIGN = "Date & Sign";
    private static final String SHARE_FAX_CONFIRM_MSG = "Do you want to share this eFax?";
    private MenuItem mDeleteDraft;
    private MenuItem mMarkUnreadItem;
    private CheckBox mToggleCheckBox, mTaskCompleteCheckBox, checkBoxCombineText;
    private LinearLayout mainTopMenuContainer;
    private EditText edtAnnot, mEtNuanceShow, mEtAdditionalComment, editTextDocumentDate;
    private ImageView dateImgV, proInfoImgV, signImgV, penImgV, textImgV;
    private EditText mFTTypeWriterEt, mFTDateEt;
    private FreeText mProInfoFreeText, mDateFreeText, mFreeText;
    private RadioGroup mFontRadioGroup;
    private Button mBtnSkipFax, mBtnAddCommentSave, mBtnSaveAndNext;
    private BottomMenuItemsListener.InkBottomMenuClick mInkButtonMenuClickForConent;
    private boolean performSaveClickOnSign = false;
    private StepProgressBar mStepProgressBar;
    private RectF mDateRect;
    private TextView mTvMultiFaxLeft;
    /**
     * mEntityID starts as NONE rather than null, and the link direction starts as an empty string,
     * so neither needs a null check before its first assignment.
     */
    private String mEntityID = NONE, mLinkPatientDirection = "";
    /**
     * Boxed Boolean starting at true; unboxing it would only throw if null were assigned later.
     */
    private Boolean forPrint = true;
    private boolean isTextEdit = false, isDateEdit = false, isProInfoEdit = false;
    private JSONObject mFaxParams;
    private String mNavigationDirection = "";
    private String mSelectedAccountId = "";
    private String mToFaxNumber = "";
    private String mUUID;
    private boolean isNavigatingToPreview = false, isReloadPdf = false, isPdDelete = false;
    private LinearLayout mainPdfView;
    /**
     * Final with no initializer, so every constructor must assign it exactly once. It cannot
     * change for the life of the instance.
     */
    private final boolean isLinkFromBackSpace;
    private FaxData mSelectedFax;
    private boolean isAddSign;
    /**
     * Specify which directions thumbnail is show
     */
    private FaxUtil.ThumbnailDialogDirection mShowThumbnailDir;
    private FileUploadState mFileUploadState;
    private boolean mIsDateWithSign;
    private RectF mRectText;
    private String txtAdditionalComments;
    private EFaxService mEFaxService;
    private int mSelectedFontSize;
    /**
     * These three tag strings are final instance fields rather than static constants, so each is
     * fixed per instance once the constructor has run.
     */
    private final String TEXT_TAG;
    private final String DATE_TAG;
    private final String PRO_INFO_TAG;
    private boolean isHideTopBar;
    private Handler mHandler;
    private boolean isThumbnailView;
    private LinkMultiplePatientsDialogFragment linkPatientDialogFragment;
    private MotionEvent mMotionEventFSignature;
    private MotionEvent mMotionEventForSignWithDate;
    private PointF mTouchPoint;
    private float touchPointY;
    private ThumbnailSupport mThumbnailSupport;
    private ArrayList<ThumbnailItem> mSelectedThumbnails;
    private int deletedPageIndex;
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
    private ArrayList<Object> mAllOptionsMenuItems;
    /**
     * The map reference is final, but its entries can still be added, replaced or removed. Lookups
     * use the keys' equals and hashCode.
     */
    private final HashMap<Object, Boolean> mOptionMenuVisibilitySates;
    /**
     * These listeners are final, so each instance keeps the same listener objects for its whole
     * lifetime. Any registration and later removal must therefore pass that same object.
     */
    private final OnAnnotEditListener getOnAnnotEditListener;
    private final BaseMenuEventListener baseMenuTypeWriterEventListener;
    private final BaseMenuEventListener mSignatureMenuClick;
    private final BaseMenuEventListener mPenMenuClick;
    private final BaseBottomMenuItemListener mInkBottomMenuItemListener;
    private final BaseBottomMenuItemListener mSignatureBottomMenuItemListener;
    private BottomMenuItemsListener.SignatureBottomMenuClick mSignatureBottomMenuClick;
    private AppMenuListener.SignatureMenuClick mSignatureMenuClickListener;
    private boolean isDocumentUpdated;
    private final BroadcastReceiver mUpdateReceiver;
    private int mtotalPageCount;
    private boolean isDataAttached;
    private MenuItem mAttachEncounterItem, mAssignTaskOtherProvider, mAssignTaskOtherPatient, mLinkTask, mLinkPatient, mLinkedPatients, mLinkedAppoint,mLinkedTask;
    private MenuItem mLinkAndSchedule;
    private MenuItem mAttachDocuments;
    private MenuItem mAddAdditionalComment;
    private MenuItem mMarkTaskComplete;
    private MenuItem mMarkAsAbnormal;
    private MenuItem mRemindMeLater;
    private String remindMeLaterTime;
    /**
     * Protected and final, so subclasses share this single handler but cannot replace it.
     */
    protected final Handler mUiHandler;
    private boolean isDragonShow;
    private boolean mReloadCalling;
    private MenuItem mSaveDraft, mUpdateDraft;
    private final UIExtensionsManager.OnDocSave onDocSaveListener;
    private final RadioGroup.OnCheckedChangeListener fontChangeListener;
    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
    private boolean shouldHideSignTopMenu;
    private final IStateChangeListener pdfReaderStateChangeListener;
    private final AppBaseEventListener mSignAppBaseEventListener;
    private final LongTabMenuClickListener mLongTabMenuClickListener;
    private Bundle mSavedInstanceState;
    private boolean mAttachEnc;


    static {
        // Runs once, when the class is first initialized, before any instance exists. If the
        // native library cannot be loaded, an UnsatisfiedLinkError is thrown there and the
        // fragment cannot be created at all.
        System.loadLibrary("rdk");
    }

}
