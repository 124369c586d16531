/*
 * Links a fax or a direct-message attachment to a patient through a full-screen dialog, choosing
 * its mode from the navigation-direction argument. A factory puts the mode's data into the
 * arguments, onCreate reads them back, and onViewCreated builds one shared form, then shows or
 * hides fields and fills defaults to suit the mode. Clicks and auto-complete picks store the
 * chosen patient, provider, category, priority and review choice in fields. Save checks those
 * fields and posts a JSON body, through DMessageUtil in message mode or EFaxService in fax mode. A
 * successful fax link then updates the fax's linked-page list and, based on the direction, tells
 * the listener or opens appointment slot selection.
 */
package fragments.Fax.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailItem;

import fragments.Calendar.AppointmentUtil;
import fragments.DirectMessaging.Listener.OnDonePassStrListener;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.fragments.dialogs.linkMultiplePatients.NeedReviewEnum;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.LinkedPagesInfo;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Practices.PracticeUtil;
import fragments.Practices.models.PracticeData;
import fragments.Practices.models.PracticeListModel;
import fragments.TaskAndAlert.models.AttachmentDataModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.encounter.providerNote.models.NoteStatus;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;
import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.autoCompleteTextUtil.ProviderSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class LinkPatientDialogFragment extends DialogFragmentBase implements View.OnClickListener {
    private MaterialSpinner mSpinnerCategories, mPrioritySp;
    private RadioGroup mRgNeedReview;
    private EditText edtDocTitle, mEdtSelectedPages, mEtDueOn, mDescriptionEt, mEtDocDate, mEtNotes, mPracticeEt;
    private EditText mUrlEt;
    private LinearLayout mLlNeedReview;
    /**
     * mPatient is set by an auto-complete pick; mDefaultPatient comes from the fax's patientOCR.
     * Each path that sets one clears the other, so at most one is non-null, and removeSelectedPat
     * clears both.
     */
    private Patient mPatient, mDefaultPatient;
    /**
     * mSelectedProvider comes from the provider search callback; mDefaultProvider comes from the
     * fax's providerOCR. Only the cross click clears both, so picking a new provider leaves an OCR
     * default in place.
     */
    private ProviderSearchModel mSelectedProvider;
    private Button mLinkBtn;
    private AutoCompleteTextView autoTvPatient;
    private EFaxService mEFaxService;
    private ScrollView mScrollView;
    private PracticeData mSelectedPractice;
    private TextView tvTitle;
    private View mSelectedPatView;
    private DocumentCategoryModel.DocumentCategory mSelectedCategory;
    private ProviderSearchLayoutUtil.SearchLayout mSlProvider;
    private NoteStatus mSelectedPriority;
    /**
     * Both start as NONE until onCreate reads the arguments; in message mode populateDefaultData
     * later replaces mUUID with the attachment's uuid.
     */
    private String mUUID = NONE, mNavDirection = NONE;
    private FaxData mSelectedFax;
    private ArrayList<ThumbnailItem> mSelectedThumbnail;
    private OnFaxLinkListener mOnFaxLinkListener;
    private Provider mDefaultProvider;
    /**
     * Starts as DEFAULT in initDialogView; linkFaxWithPatient refuses to send until the radio
     * group sets YES or NO.
     */
    private NeedReviewEnum mNeedReview;
    private CheckBox mChkDontLinkPatient;
    private String mDMId = NONE;
    private AttachmentDataModel mAttachmentData;
    /**
     * These listeners are kept in static fields, not in the bundle, so each getInstanceFDMessage
     * call replaces them for every instance of this dialog.
     */
    private static OnDonePassStrListener mOnDonePassStrListener, mOnUnlinkListener;

    private RecyclerView mUserRV;
    private AutoCompleteTextView mUserAutoTv;
    /**
     * Users assigned in message mode; replaced by the attachment's selected users and sent as
     * assign_uid.
     */
    private ArrayList<Provider> mSelectedUserProv = new ArrayList<>();

    /**
     * Default category and priority names, compared case-insensitively in getDefaultCategory and
     * getDefaultPriority.
     */
    private final String CATEGORY_FAX = "Fax", PRIORITY_MEDIUM = "Medium";

    public static final String NEED_REVIEW = "Review Required";
    public static final String DOCUMENT_NEEDS_REVIEW = "Please select if this document needs review";

    private static final String BUNDLE_ATTACHMENT_DATA_KEY   = "BUNDLE_LATTACHMENT_DATA_KEY";

    private static String BUNDLE_UUID_KEY = "UUID_KEY",
            BUNDLE_TITLE_KEY = "TITLE_KEY",
            BUNDLE_NAV_DIRECTION = "BUNDLE_NAV_DIRECTION",
            BUNDLE_SELECTED_FAX_KEY = "BUNDLE_SELECTED_FAX_KEY",
            BUNDLE_SELECTED_THUMBNAIL_KEY = "BUNDLE_SELECTED_THUMBNAIL_KEY",
            BUNDLE_DM_KEY   = "DM_KEY",
            ATTACHED_PAGES = "Attached Pages", CATEGORY = "Category", EMPTY_CATEGORY_MSG = "Please select Category.",
            EMPTY_PROVIDER_MSG = "Please select provider", EMPTY_PATIENT_MSG = "Please select Patient.",
            EMPTY_TITLE_MSG = "Please enter Document title.", EMPTY_PRIORITY_MSG = "Please select priority",
            SEARCH_PATIENT = "Search Patient", PRIORITY = "Priority", DUE_ON = "Due on", NOTE = "Note",
            SEARCH_PROVIDER = "Search Provider", CONFIRMATION    = "Confirmation", UNLINK_MSG = "Are you sure you want to unlink patient?",
            DOCUMENT_TITLE = "Document Title", UNLINK = "Unlink", LINK = "Link";

    /**
     * The listener is used only from linkFaxCallBack, after the server reports success.
     */
    public void setOnFaxLinkListener(OnFaxLinkListener onFaxLinkListener) {
        mOnFaxLinkListener = onFaxLinkListener;
    }

    /**
     * Factory for fax mode; the fax and the page thumbnails travel as Serializable bundle values
     * and are read back in onCreate.
     */
    public static LinkPatientDialogFragment getInstance(String navDirection, String uuid, String title, FaxData selectedFax, ArrayList<ThumbnailItem> selectedThumbnail) {
        LinkPatientDialogFragment fragment = new LinkPatientDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAV_DIRECTION, navDirection);
        bundle.putString(BUNDLE_UUID_KEY, uuid);
        bundle.putString(BUNDLE_TITLE_KEY, title);
        bundle.putSerializable(BUNDLE_SELECTED_FAX_KEY, selectedFax);
        bundle.putSerializable(BUNDLE_SELECTED_THUMBNAIL_KEY, selectedThumbnail);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Factory for message mode; the attachment and message id go in the bundle, while the two
     * listeners go into the static fields.
     */
    public static LinkPatientDialogFragment getInstanceFDMessage(AttachmentDataModel attachmentData, String navDirection, String dpMsgId,
                                                                 OnDonePassStrListener onDonePassStrListener, OnDonePassStrListener onUnlinkListener) {
        LinkPatientDialogFragment fragment = new LinkPatientDialogFragment();
        Bundle bundle   = new Bundle();
        bundle.putString(BUNDLE_NAV_DIRECTION, navDirection);
        bundle.putString(BUNDLE_DM_KEY, dpMsgId);
        bundle.putSerializable(BUNDLE_ATTACHMENT_DATA_KEY, attachmentData);
        fragment.setArguments(bundle);
        mOnDonePassStrListener = onDonePassStrListener;
        mOnUnlinkListener = onUnlinkListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created whatever the arguments hold, because only fax mode uses it, on
        // Save.
        mEFaxService = new EFaxService(getAct());
        // Both factories share this read, so keys that the other factory never set are read too.
        if (isValidArgs()) {
            mUUID = getArgStr(BUNDLE_UUID_KEY);
            mSelectedFax = (FaxData) getSerialize(BUNDLE_SELECTED_FAX_KEY);
            mAttachmentData	= (AttachmentDataModel)getSerialize(BUNDLE_ATTACHMENT_DATA_KEY);
            mSelectedThumbnail = (ArrayList<ThumbnailItem>) getSerialize(BUNDLE_SELECTED_THUMBNAIL_KEY);
            mNavDirection = getArgStr(BUNDLE_NAV_DIRECTION);
            mDMId = getArgStr(BUNDLE_DM_KEY);
        }
        // Preloads practices so that showPracDialog, which does nothing without cached practice
        // data, has a list to offer.
        if(isFromDMessages()) {
            PracticeUtil.getInstance().loadPracticeList(getAct(), true, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.link_patient_dialog_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is scoped to this dialog's root view; initDialogView and every later id lookup
        // depend on it, so it must be set first.
        mAQuery = new AQuery(getAct(), view);
        initDialogView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to match its parent in both directions once it exists;
        // either the dialog or its window may be null here.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
            }
        }
    }

    /**
     * A patient counts as selected when the panel is visible; this covers an attachment that
     * already has a pid and name while mPatient is still null.
     */
    private boolean isPatSelected() {
        return mSelectedPatView != null && mSelectedPatView.getVisibility() == View.VISIBLE;
    }

    /**
     * The flag passed in is whether the user list holds entries, so the list view shows only when
     * it does.
     */
    private void setSelectedUserV(boolean selectedUserEmpty) {
        ((AQuery)mAQuery.id(R.id.recycler_users)).visibility(selectedUserEmpty ?
                View.VISIBLE : View.GONE);
    }

    /**
     * Builds the patient search first, then the mode-specific fields, then the title, review and
     * date fields; populateDefaultData runs last because it writes into fields created here.
     */
    private void initDialogView(View view) {
        mSelectedPatView    = mAQuery.id(R.id.selectedPatientPanel).getView();
        mScrollView = (ScrollView) mAQuery.id(R.id.sv_main_layout).getView();
        tvTitle = view.findViewById(R.id.tv_dialog_title);
        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, SEARCH_PATIENT, true);
        // patient auto complete
        setPatientSearchLayout(NONE);

        if(isFromDMessages()) {
            ((AQuery)mAQuery.id(R.id.img_cross).visible()).clicked(this);
            mPracticeEt	= Util.getDisableFloatingInputNoFocus(mAQuery, "Practice", R.id.et_location, true, null, false);
            if (mPracticeEt != null) {
                // The practice comes from the attachment, and the field is disabled for an already
                // linked attachment (isValidLWPData), so an existing link keeps its practice.
                mSelectedPractice = mAttachmentData.getSelectedPrac();
                if(isSelectedPracValid())
                    mPracticeEt.setText(mSelectedPractice.name);
                mPracticeEt.setEnabled(!isValidLWPData());
                mPracticeEt.setOnClickListener((e) -> showPracDialog());
            }
            // description
            mDescriptionEt = Util.getCommentLayoutWithFixedLengthNoFocus(mAQuery, "Description", R.id.et_description, 1000, false);
            mUrlEt = Util.getFloatingLabelInputNoFocus(mAQuery, "URL", R.id.et_url, 0, false);
            // Message mode keeps the review layout visible because it holds the date and the
            // assign-to search, but it hides the review question, pages, priority, notes and the
            // fax provider search.
            showView(R.id.ll_need_review, R.id.et_description, R.id.ll_bottom_btns, R.id.ll_users);
            goneView(R.id.tv_need_review_title, R.id.edt_doc_pages, R.id.rg_need_review, R.id.sp_priority, R.id.et_notes, R.id.psl_provider);
            ((AQuery)mAQuery.id(R.id.btnSave).text(isValidLWPData() ? "Save" : LINK)).clicked(this);
            ((AQuery)mAQuery.id(R.id.btnCancel).text(UNLINK).visibility(isValidLWPData() ? View.VISIBLE : View.GONE)).clicked(this);

            mUserRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_users);
            mUserAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_users, SEARCH_PROVIDER, false);
            mSelectedUserProv = mAttachmentData.getSelectedUsers();
            setSelectedUserV(ListUtil.isValidArrayList(mSelectedUserProv));
            ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_users, mUserRV, mSelectedUserProv, null);
            // Each pick rebuilds the recycler adapter over the same mSelectedUserProv list, so new
            // users show up in it.
            ProviderSearchUtil.setProviderSearchAutoComplete(mAQuery, R.id.auto_users, mUserAutoTv, mSelectedUserProv, users -> ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_users, mUserRV, mSelectedUserProv, null));
        } else {
            // Fax mode has no practice, URL, description or unlink controls.
            goneView(R.id.et_location, R.id.et_url, R.id.et_description, R.id.btnCancel);
        }
        // document title
        edtDocTitle = Util.getFloatingLabelInputNoFocus(mAQuery, DOCUMENT_TITLE, R.id.edt_doc_title, 0, true);
        mEdtSelectedPages = Util.getDisableFloatingInputNoFocus(mAQuery, ATTACHED_PAGES, R.id.edt_doc_pages, false, null, true);
        // category
        mSpinnerCategories = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, CATEGORY, R.id.spinner_categories,
                true, () -> mSelectedCategory = null);
        // Categories live in a shared singleton; when they are not cached yet they are fetched
        // first, and the adapter is filled only if the returned code, turned into a string, is
        // valid.
        if (DocumentCategoryModel.getInstance().isValidData()) {
            setCategoriesSpinnerAdapter();
        } else {
            // Load categories data from server to add.
            FaxUtil.getInstance().loadDocumentCategories(getAct(), true, code -> {
                if (ServiceUtil.isValidCode(code + NONE))
                    setCategoriesSpinnerAdapter();
            });
        }

        // In message mode btnSave is already wired above, so only fax mode sets the Link label
        // here, or the link-and-schedule label for that direction.
        if(!isFromDMessages()) {
            mLinkBtn = view.findViewById(R.id.btnSave);
            mLinkBtn.setText(R.string.link);
            if (FaxUtil.isFromLinkAndSchedule(mNavDirection)) {
                mLinkBtn.setText(getString(R.string.link_schedule_appoint));
            }
            mLinkBtn.setOnClickListener(this);
        }
        // The pages text comes from the shared pages helper, with the N/A formatting for an empty
        // result.
        mEdtSelectedPages.setText(TextUtils.getFormatTextNA(ZalteRoUtils.getAttachedPagesString(mSelectedThumbnail)));
        String strTitle = NONE;
        if(isFromDMessages() && isValidAttachmentData()) {
            // A linked attachment keeps its stored title; otherwise the file name is cut at its
            // first dot, e.g. "report.pdf" becomes "report".
            strTitle    = mAttachmentData.isValidLWPDetail() ? mAttachmentData.getTitle() : mAttachmentData.title.substring(0, mAttachmentData.title.indexOf("."));
            ((AQuery)mAQuery.id(R.id.tv_doc_title).visibility(View.VISIBLE)).text(mAttachmentData.title);
        }
        else {
            // A fax title is the masked dialed number, then " - ", then the link timestamp; with
            // no dialed number it is just the timestamp.
            if (isValidFax() && TextUtils.isValidValues(mSelectedFax.number_dialed)) {
                strTitle = PhoneNumberMaskUtil.getMaskedText(mSelectedFax.number_dialed);
            }
            strTitle    = strTitle.isEmpty() ? DateTimeUtil.getDateTimeForLinkFax() : strTitle + " - " + DateTimeUtil.getDateTimeForLinkFax();
        }
        edtDocTitle.setText(strTitle);
        mNeedReview = NeedReviewEnum.DEFAULT;
        ((AQuery)mAQuery.id(R.id.tv_need_review_title)).text(TextUtils.getTextWithRedStar(NEED_REVIEW));
        mLlNeedReview = (LinearLayout)mAQuery.id(R.id.ll_need_review).getView();
        mRgNeedReview = (RadioGroup)mAQuery.id(R.id.rg_need_review).getView();
        // YES shows the review section and scrolls to the bottom in a posted runnable, so the
        // scroll runs after the newly visible layout is measured; NO hides the section again.
        mRgNeedReview.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.rb_need_review_yes:
                    mNeedReview = NeedReviewEnum.YES;
                    mLlNeedReview.setVisibility(View.VISIBLE);
                    mLlNeedReview.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    break;
                case R.id.rb_need_review_no:
                    mNeedReview = NeedReviewEnum.NO;
                    mLlNeedReview.setVisibility(View.GONE);
                    break;
            }
        });
        // doc date
        mEtDocDate = Util.getDisableFloatingInputNoFocus(mAQuery, "Document Date", R.id.et_doc_date, false, null, true);
        // The document date is read-only and opens a date picker on click; it starts at the
        // current date.
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_doc_date, (v) -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDocDate, true, false));
        mEtDocDate.setText(DateTimeUtil.getCurrentDate(true));
        // init need review layout
        initNeedReviewLayout(view);
        // Message mode fills the form from the attachment and hides the document date, because it
        // sends the due-on field as its date instead.
        if(isFromDMessages()) {
            populateDefaultData();
            goneView(R.id.et_doc_date);
        }
    }

    /**
     * Sets up the review section: provider search, notes, due date, priority and the "don't link"
     * checkbox.
     */
    private void initNeedReviewLayout(View view) {
        // provider
        String title = isFromDMessages() ? "Assign To" : "Provider";
        // The search title becomes "Assign To" in message mode and "Provider" in fax mode; the
        // callbacks keep mSelectedProvider and mDefaultProvider in step with the search field.
        mSlProvider = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData(title, mAQuery, !isFromDMessages(), new ProviderSearchEventCallback() {
            @Override
            public void onProviderSearchCallback(ProviderSearchModel provider) {
                mSelectedProvider = provider;
            }

            @Override
            public void onCrossClick() {
                mSelectedProvider = null;
                mDefaultProvider = null;
            }
        });
        // An OCR-detected provider on the fax is shown as already chosen and becomes the default
        // provider sent when review is required.
        if (isValidFax() && mSelectedFax.providerOCR != null) {
            mSlProvider.setSearchLayout().setSelectedProvider(mSelectedFax.providerOCR);
            mDefaultProvider = mSelectedFax.providerOCR;
        } else {
            mSlProvider.setSearchLayout();
            mDefaultProvider = null;
        }
        // Focusing the provider search waits 400 ms before scrolling to the bottom of the review
        // layout, so the field stays in view.
        mSlProvider.getAutoComplete().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.postDelayed(() -> mScrollView.smoothScrollTo(0, mLlNeedReview.getBottom()), 400L);
            }
        });
        mEtNotes = Util.getCommentLayoutWithFixedLengthNoFocus(mAQuery, NOTE, R.id.et_notes, Constants.COMMENTS_LENGTH, false);
        // The same field is labelled "Date" in message mode and "Due on" in fax mode.
        mEtDueOn = Util.getDisableFloatingInputNoFocus(mAQuery, isFromDMessages() ? "Date" : DUE_ON, R.id.et_due_on, false, null, false);
        // One listener opens the date picker and is attached both by view id and by the field
        // itself.
        View.OnClickListener mOnClickListener = view1 -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDueOn, true, false);
        };

        ((AQuery) mAQuery.id(R.id.et_due_on)).clicked(mOnClickListener);

        ((AQuery) mAQuery.id(mEtDueOn)).clicked(mOnClickListener);
        // The priority spinner is filled only when task settings are cached. Without them
        // mSelectedPriority stays null, so a fax link with review YES stops at the priority check.
        mPrioritySp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, PRIORITY, R.id.sp_priority, true,
                () -> mSelectedPriority = null);
        if (TaskAndAlertSettingModel.getInstance().isValidPriority()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mPrioritySp,
                    SpinnerUtil.getSpinnerData(TaskAndAlertSettingModel.getInstance().response.data.priority), item -> mSelectedPriority = (NoteStatus) item.dataItem);
            mSelectedPriority = getDefaultPriority();
            SpinnerUtil.setSpinnerDefaultData(mPrioritySp, PRIORITY_MEDIUM);
        }
        mChkDontLinkPatient = (CheckBox) mAQuery.id(R.id.chk_dont_link_patient).getCheckBox();
    }

    /**
     * Called with NONE at start and with a practice id after a practice pick. removeSelectedPat
     * runs first, so a change of practice drops the chosen patient, and only the fax's OCR patient
     * is filled in again.
     */
    private void setPatientSearchLayout(String practiceId) {
        removeSelectedPat();
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The search URL is formatted with the user token; the practice id is passed to the
        // adapter as a separate parameter.
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParamsWithPracticeId(getAct(), mAQuery, url, practiceId, R.id.mtvPatient,
                (requestType, setRequiredData) -> {
                    setRequiredData.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(requestType));
                }
        );
        autoTvPatient.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        if (isValidFax() && mSelectedFax.patientOCR != null) {
            populateSelectedPatient(mSelectedFax.patientOCR, NONE, NONE);
            mDefaultPatient = mSelectedFax.patientOCR;
        }
        // A pick clears mDefaultPatient so the picked patient goes into the payload, empties the
        // search text and shows the selected-patient panel.
        AutoCompleteUtil.setItemListener(autoTvPatient, item -> {
            mPatient = (Patient) item.itemData;
            autoTvPatient.setText(NONE);
            mDefaultPatient = null;
            populateSelectedPatient(mPatient, NONE, NONE);
            KeyBoardUtil.hideKeyboard(autoTvPatient);
        });
    }

    /**
     * Message mode only: a linked attachment fills the patient, date, description and URL from its
     * document; an unlinked one gets today's date.
     */
    private void populateDefaultData() {
        if(isValidAttachmentData()) {
            mUUID	= mAttachmentData.uuid;
            if(mAttachmentData.isValidDocList()) {
                populateSelectedPatient(null, mAttachmentData.getPid(), mAttachmentData.getPatName());

                if(mEtDueOn != null)
                    mEtDueOn.setText(DateTimeUtil.getDisplayDate(mAttachmentData.getDate()));
                if(mDescriptionEt != null)
                    mDescriptionEt.setText(mAttachmentData.getDescription());
                if(mUrlEt != null)
                    mUrlEt.setText(mAttachmentData.getUrl());
            } else {
                if(mEtDueOn != null)
                    mEtDueOn.setText(DateTimeUtil.getCurrentDate(true));
            }
        }
    }

    /**
     * Has three cases: a full Patient fills the name, image and details; a bare pid and name fill
     * only the name and image; with neither, the panel is hidden and search is shown again.
     */
    private void populateSelectedPatient(Patient p, String pid, String pname) {
        if (p != null) {
            handlePatView(p.getPatientFullName(), p.pid);
            // The detail line joins gender, the DOB changed from yyyy-MM-dd to MM/dd/yyyy, and the
            // age in parentheses; each part is optional, and an age alone becomes the whole line.
            String detail = NONE;
            if (p.gender != null && !p.gender.isEmpty()) {
                detail = p.gender;
            }
            if (TextUtils.isValidValues(p.getPatientDoB())) {
                if (detail.isEmpty()) {
                    detail = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", p.getPatientDoB());
                } else {
                    detail += ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", p.getPatientDoB());
                }
            }
            if (p.age != null && !p.age.isEmpty()) {
                if (detail.isEmpty())
                    detail = p.age;
                else
                    detail += " (" + p.age + ")";
            }
            ((AQuery)mAQuery.id(R.id.tvSearchedPatientDetails)).text(detail);
        } else if(TextUtils.isTextValid(pid)) {
            handlePatView(pname, pid);
        } else {
            setPatPanelVisibility(false);
            ((AQuery)mAQuery.id(R.id.mtvPatient)).visible();
        }
    }

    /**
     * The panel view may be absent, so a null view is skipped.
     */
    private void setPatPanelVisibility(boolean visible) {
        if(mSelectedPatView != null)
            mSelectedPatView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the search box in favour of the panel. The remove icon is hidden for linked
     * attachments so their patient cannot be cleared, and the photo is loaded by pid with a
     * placeholder.
     */
    private void handlePatView(String pname, String pid) {
        setPatPanelVisibility(true);
        ((AQuery)mAQuery.id(R.id.mtvPatient)).gone();
        ((AQuery)mAQuery.id(R.id.tvSearchedPatientName)).text(pname);
        ((AQuery)mAQuery.id(R.id.imgRemovePatient)).visibility(isValidLWPData() ? View.GONE : View.VISIBLE);
        ((AQuery)mAQuery.id(R.id.imgRemovePatient)).clicked(view1 -> removeSelectedPat());
        BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(pid),
                mAQuery.id(R.id.imgSearchedPatient).getImageView(),
                R.drawable.male_contact_picture_circle);
    }

    /**
     * Checks the cache again because this also runs from the asynchronous load callback; it then
     * chooses and shows the default category.
     */
    private void setCategoriesSpinnerAdapter() {
        if (DocumentCategoryModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpinnerCategories,
                    SpinnerUtil.getSpinnerData(DocumentCategoryModel.getInstance().response.data),
                    new SpinnerItemClickListener() {
                        @Override
                        public void onItemClicked(SpinnerItem item) {
                            mSelectedCategory = (DocumentCategoryModel.DocumentCategory) item.dataItem;
                        }
                    });
            mSelectedCategory = getDefaultCategory();
            SpinnerUtil.setSpinnerDefaultData(mSpinnerCategories, isValidSelectedCat() ? mSelectedCategory.name : NONE);
        }
    }

    /**
     * Walks all categories. A linked attachment's category id wins right away through break. The
     * CCD rule (message mode, attachment flagged CCD) and the fax rule (id "36" or name "Fax", fax
     * mode) do not break, so the last match wins. It returns null when nothing matches.
     */
    private DocumentCategoryModel.DocumentCategory getDefaultCategory() {
        DocumentCategoryModel.DocumentCategory defaultCat = null;
        // default select From Category
        for (DocumentCategoryModel.DocumentCategory c :
                DocumentCategoryModel.getInstance().response.data) {
            if (isValidLWPData() && c.id.equalsIgnoreCase(mAttachmentData.getCatId())) {
                defaultCat = c;
                break;
            }
            if (isValidAttachmentData() && isFromDMessages() && TextUtils.getBoolFromStr(mAttachmentData.isCCD) && TextUtils.areTwoStringEqual(c.name, "CCD"))
                defaultCat = c;
            if (!isFromDMessages() && (c.id.equalsIgnoreCase("36") || c.name.equalsIgnoreCase(CATEGORY_FAX)))
                defaultCat = c;
        }
        return defaultCat;
    }

    /**
     * Returns the last priority titled "Medium", ignoring case, or null if there is none.
     */
    private NoteStatus getDefaultPriority() {
        NoteStatus defaultPriority = null;
        for (NoteStatus n :
                TaskAndAlertSettingModel.getInstance().response.data.priority) {
            if (n.title.equalsIgnoreCase(PRIORITY_MEDIUM)) {
                defaultPriority = n;
            }
        }
        return defaultPriority;
    }

    @Override
    public void onClick(View view) {

        // Cancel is the Unlink button: a confirmed choice unlinks, which also dismisses, and a
        // declined one closes the dialog as well. Save sends the request for the current mode, and
        // the cross closes.
        switch (view.getId()) {
            case R.id.btnCancel:
                DialogUtil.showConformationDialog(getAct(), CONFIRMATION, UNLINK_MSG, i -> {
                    if(DialogUtil.isAccept(i))
                        unlinkPatWithDoc();
                    else
                        dismiss();
                });
                break;
            case R.id.btnSave:
            {
                if(isFromDMessages())
                    linkPatWithDoc();
                else
                    linkFaxWithPatient();
                break;
            }
            case R.id.img_cross: {
                dismiss();
                break;
            }
        }
    }

    /**
     * Closes the dialog only while it is showing.
     */
    @Override
    public void dismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    /**
     * Checks the patient, then the title, then the category, and shows a toast on the first one
     * missing. It then sends the request and closes without waiting for the result, which goes to
     * the static done listener.
     */
    private void linkPatWithDoc() {
        if (mPatient == null && !isPatSelected()) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_PATIENT_MSG);
            return;
        }
        if (!TextUtils.isValidEditTextString(edtDocTitle)) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_TITLE_MSG);
            return;
        }
        if (!isValidSelectedCat()) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_CATEGORY_MSG);
            return;
        }
        // An exception while building the body is only logged, and the request still goes out with
        // the fields added up to that point.
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", mUUID);
            json.put("title", TextUtils.getFieldText(edtDocTitle));
            json.put("date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDueOn)));
            if (isValidSelectedCat())
                json.put("category_id", mSelectedCategory.id);
            json.put("dm_id", mDMId);
            json.put("description", TextUtils.getFieldText(mDescriptionEt));
            json.put("url", TextUtils.getFieldText(mUrlEt));
            json.put("pid", getSelectedPatId());
            if(isSelectedPracValid()) {
                json.put("practice_name", TextUtils.getValidText(mSelectedPractice.name));
                json.put("practice_id", TextUtils.getValidText(mSelectedPractice.id));
            }
            // Assigned users are sent as the ids that ListUtil gathers under the "id" key, or NONE
            // when the list is empty.
            json.put("assign_uid", ListUtil.isValidList(mSelectedUserProv) ? ListUtil.getListByKey(mSelectedUserProv, "id") : NONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
        DMessageUtil.getInstance().performLinkPat(getAct(), json, mOnDonePassStrListener);
        dismiss();
    }

    /**
     * A picked patient comes first, then the pid of the attachment's linked document, and NONE
     * otherwise.
     */
    private String getSelectedPatId() {
        if(mPatient != null)
            return mPatient.pid;
        else if(isValidAttachmentData() && mAttachmentData.isValidDocList())
            return mAttachmentData.getLinkedDoc().pid;
        return NONE;
    }

    private void unlinkPatWithDoc() {

        // Unlinking needs an existing linked document; the dialog closes in either case.
        if(isValidAttachmentData() && mAttachmentData.isValidDocList())
            DMessageUtil.getInstance().performUnlinkPat(getAct(), mAttachmentData.getDocId(), mOnUnlinkListener);
        dismiss();
    }

    private boolean isFromDMessages() {
        // Message mode is chosen only by this direction string.
        return TextUtils.isValidDir(mNavDirection, "direction_direct_messages");
    }

    /**
     * make request to link e-fax with patient.
     */
    private void linkFaxWithPatient() {
        // Checks run in this order: patient, category, title, review choice, then provider and
        // priority for YES. Each failure shows a toast and returns before the button is disabled
        // or a request is sent.
        if (mPatient == null && mDefaultPatient == null) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_PATIENT_MSG);
            return;
        }
        if (!isValidSelectedCat()) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_CATEGORY_MSG);
            return;
        }
        // Joining with NONE turns the field's Editable text into a String.
        String title = NONE + edtDocTitle.getText();
        if (!TextUtils.isValidValues(title)) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_TITLE_MSG);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            String review = NONE;
            if (mNeedReview == null || mNeedReview == NeedReviewEnum.DEFAULT) {
                ToastUtil.getInstance().showToastMsg(getAct(), DOCUMENT_NEEDS_REVIEW);
                return;
            }
            if (mNeedReview == NeedReviewEnum.YES) {
                review = "1";
                if (mSelectedProvider == null && mDefaultProvider == null) {
                    ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_PROVIDER_MSG);
                    return;
                }
                if (mSelectedPriority == null) {
                    ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_PRIORITY_MSG);
                    return;
                }
                // With review required, the body also carries the priority slug, the assignee, the
                // notes as description, the due date and the "don't link until reviewed" flag as
                // "1" or "0".
                json.put("priority", mSelectedPriority.slug);

                // The OCR default provider, while still set, takes precedence over one picked in
                // the search.
                if (mDefaultProvider != null)
                    json.put("user_id", mDefaultProvider.id + NONE);
                else if(mSelectedProvider != null)
                    json.put("user_id", mSelectedProvider.getProviderId());

                json.put("description", TextUtils.getFieldText(mEtNotes));
                json.put("due_time", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDueOn)));
                json.put("dont_link_until_reviewed", mChkDontLinkPatient.isChecked() ? "1" : "0");
            } else if (mNeedReview == NeedReviewEnum.NO) {
                review = "0";
            }

            // review_required is "1" for YES and "0" for NO.
            json.put("review_required", review);
            if (isValidSelectedCat())
                json.put("category_id", mSelectedCategory.id);
            if (TextUtils.isValidEtString(mEtDocDate))
                json.put("date", DateTimeUtil.getServerDate(mEtDocDate.getText().toString()));
            json.put("title", title);
            json.put("object", "efax");
            if (isValidFax()) {
                json.put("object_id", getFaxId());
            }
            // Only one of the two patients can be non-null here, so exactly one pid is sent; the
            // default patient's name comes from getPatientFullName, while a picked patient's name
            // is sent only when it is non-null.
            if (mDefaultPatient != null) {
                json.put("pid", mDefaultPatient.pid);
                json.put("pname", mDefaultPatient.getPatientFullName());
            } else if (mPatient != null) {
                json.put("pid", mPatient.pid);
                if(mPatient.getName() != null)
                    json.put("pname", mPatient.getName());
            }
            json.put("document_uuid", mUUID);
            // Pages are sent only when thumbnails were selected; they use the same string shown in
            // the pages field.
            if (Util.isValidList(mSelectedThumbnail))
                json.put("pages", ZalteRoUtils.getAttachedPagesString(mSelectedThumbnail));
            json.put("sent_and_link", TextUtils.isValidDir(mNavDirection, ZalteRoUtils.DIRECTION_SEND_AND_LINK) ? "1" : "0");
            // The button stays disabled until linkFaxCallBack runs, which blocks a second submit.
            mLinkBtn.setEnabled(false);
        } catch (Exception e) {
            Logger.logException(e);
        }
        ServiceProgressDialog.showProgressBar(getAct(), NONE);
        // The callback method is named by a string, so renaming linkFaxCallBack would need this
        // string changed too.
        mEFaxService.linkFaxWithPatient(json, new CallBack(this, "linkFaxCallBack"), false);
    }

    private boolean isValidFax() {
        return mSelectedFax != null;
    }

    private boolean isValidAttachmentData() {
        return mAttachmentData != null;
    }

    /**
     * Marks an attachment that is already linked; it drives the Save text, the Unlink button, the
     * locked practice field and the hidden remove icon.
     */
    private boolean isValidLWPData() {
        return isValidAttachmentData() && mAttachmentData.isValidDocList();
    }

    /**
     * Clears both patient fields and shows search again, so validation fails until another patient
     * is chosen.
     */
    private void removeSelectedPat() {
        setPatPanelVisibility(false);
        ((AQuery)mAQuery.id(R.id.mtvPatient)).visible();
        mPatient = null;
        mDefaultPatient = null;
    }

    /**
     * Stores the response in the GeneralModel singleton and treats code "0" as success. On failure
     * the dialog stays open and only the button is re-enabled.
     */
    public void linkFaxCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        String message = NONE + GeneralModel.getInstance().response.message;
        String code = NONE + GeneralModel.getInstance().response.code;
        ServiceProgressDialog.dismissProgressBar();
        if (code.equalsIgnoreCase("0")) {
            // Unless review was required, the new pages and patient are appended to the fax's
            // linkedPagesInfo, so the caller sees the link without reloading.
            if ((mNeedReview == null || mNeedReview != NeedReviewEnum.YES) && isValidFax()) {
                if (mSelectedFax.linkedPagesInfo == null)
                    mSelectedFax.linkedPagesInfo = new ArrayList<>();
                LinkedPagesInfo linkedPagesInfo = new LinkedPagesInfo();
                linkedPagesInfo.pages = ZalteRoUtils.getAttachedPagesString(mSelectedThumbnail);
                if (mDefaultPatient != null) {
                    linkedPagesInfo.patientName = mDefaultPatient.getPatientFullName();
                    linkedPagesInfo.pid = TextUtils.getValidText(mDefaultPatient.pid);
                } else if (mPatient != null) {
                    linkedPagesInfo.patientName = TextUtils.getValidText(mPatient.getName());
                    linkedPagesInfo.pid = TextUtils.getValidText(mPatient.pid);
                }
                mSelectedFax.linkedPagesInfo.add(linkedPagesInfo);
            }
            ToastUtil.getInstance().showToastMsg(getAct(), message);
            if (TextUtils.isValidDir(mNavDirection, ZalteRoUtils.DIRECTION_SEND_AND_LINK)) {
                // notify callback to refresh linked fax list.
                if (mOnFaxLinkListener != null)
                    mOnFaxLinkListener.onEFaxLinkedWithPatient();
                // a shared document goes on to direct messages, otherwise the listener handles navigation
                if(ShareDocumentModel.getInstance().documentShared)
                    ShareDocumentModel.getInstance().setDocumentDirect(getAct());
                else if (mOnFaxLinkListener != null)
                    mOnFaxLinkListener.onFaxLinkedAndNavigateToSentFax();
            }
            else if (TextUtils.isValidDir(mNavDirection, ZalteRoUtils.DIRECT_LINK_DIRECTION)) {
                // notify callback to refresh linked fax list.
                if (mOnFaxLinkListener != null)
                    mOnFaxLinkListener.onEFaxLinkedWithPatient();
            } else if (FaxUtil.isFromLinkAndSchedule(mNavDirection)) {
                // Link-and-schedule refreshes the list, stores a clone of the chosen patient and
                // the fax id in AppData, then opens slot selection with getProvider's result.
                if (mOnFaxLinkListener != null)
                    mOnFaxLinkListener.onEFaxLinkedWithPatient();
                // set patient to locally saved patient.
                if (mDefaultPatient == null) {
                    // Validation ensured a patient exists, so mPatient is set whenever there is no
                    // default patient.
                    AppData.getInstance().setSelectedPatient(mPatient.clone());
                } else {
                    AppData.getInstance().setSelectedPatient(mDefaultPatient.clone());
                }
                AppData.getInstance().setEFaxId(getFaxId());
                AppointmentUtil.invokeSlotSelection(getAct(), null, getProvider(), mNavDirection);
            }
            dismiss();
        }
        mLinkBtn.setEnabled(true);
    }

    /**
     * Returns the fax id as text, or NONE in message mode.
     */
    private String getFaxId() {
        return isValidFax() ? TextUtils.getValidText(mSelectedFax.id) : NONE;
    }

    /**
     * A provider exists only when review is YES; the default comes first, otherwise the search
     * model is converted. In any other case it returns null and slot selection gets no provider.
     */
    private Provider getProvider() {
        if (mNeedReview == NeedReviewEnum.YES) {
            if (mDefaultProvider != null) {
                return mDefaultProvider;
            } else if (mSelectedProvider != null) {
                return ProviderSearchModel.getProvider(mSelectedProvider);
            }
        }
        return null;
    }

    /**
     * Builds 1-based page numbers joined by COMMA; for example thumbnails at index 0 and 2 give
     * "1" + COMMA + "3".
     */
    private String getAttachedPagesString() {
        String attachedPages = NONE;
        if (Util.isValidList(mSelectedThumbnail)) {
            for (ThumbnailItem thumbnailItem : mSelectedThumbnail) {
                int page = thumbnailItem.getIndex() + 1;
                if (!TextUtils.isValidValues(attachedPages)) {
                    attachedPages = page + NONE;
                } else {
                    attachedPages += COMMA + page;
                }
            }
        }
        return attachedPages;
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Message mode moves the bottom button bar with the keyboard, while fax mode hides the
        // Save button whenever the keyboard is up.
        if(isFromDMessages())
            handleKeyboard(show, R.id.ll_bottom_btns);
        else
            ((AQuery) mAQuery.id(R.id.btnSave)).visibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs only when practices are cached and preselects the current practice. An open keyboard is
     * hidden first, and the bottom buttons are restored after 300 ms.
     */
    private void showPracDialog() {
        if(PracticeListModel.getInstance().isValidData()) {
            ArrayList<PracticeData> defData = new ArrayList<>();
            if(isSelectedPracValid())
                defData.add(mSelectedPractice);
            if (mIsKeyboardShown){
                KeyBoardUtil.hideKeyboard(mPracticeEt);
                mUiHandler.postDelayed(() -> handleKeyboard(false, R.id.ll_bottom_btns), 300);
            }
            LocationUtil.loadLocationSearchDialog(this, PracticeListModel.getInstance().response.data.practices, defData,
                    true, true, pracData -> {
                        try {
                            if(ListUtil.isValidList(pracData)) {
                            // The first returned practice is used, and the patient search is
                            // rebuilt with its id, which clears any patient chosen before.
                            mSelectedPractice = (PracticeData) pracData.get(0);
                            mPracticeEt.setText(isSelectedPracValid() ? mSelectedPractice.name : "Practice");
                            setPatientSearchLayout(mSelectedPractice.id);
                            KeyBoardUtil.hideKeyboard(mPracticeEt);
                        }} catch (Exception e) {
                            Logger.logException(e);
                        }
            });
        }
    }

    private boolean isSelectedPracValid() {
        return mSelectedPractice != null;
    }

    private boolean isValidSelectedCat() {
        return mSelectedCategory != null;
    }

    /**
     * onEFaxLinkedWithPatient fires after each successful link in the three handled directions;
     * onFaxLinkedAndNavigateToSentFax fires only for send-and-link when the document was not
     * shared.
     */
    public interface OnFaxLinkListener {
        void onEFaxLinkedWithPatient();

        void onFaxLinkedAndNavigateToSentFax();
    }
}
