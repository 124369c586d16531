/*
 * Builds one inflated form row that links a given patient to a fax and collects what the link
 * needs: document title, attached pages, category, document date, whether review is needed (with
 * provider, priority, note, due date and a "don't link until reviewed" flag), and reply-to fax
 * numbers. The constructor does all the wiring, and only when the fragment, patient and fax are
 * all non-null; otherwise every view field stays null. Page choice is held both in mSelectedPages
 * and in the pages field: updateSelectedPagesText writes the list into the field, and
 * getSelectedPagesFromEt parses the field back into the list. Reply numbers gather in
 * mReplyToNumList through addNumberToList, and setToRvAdapter redraws them and may retitle the
 * document. getPostData reads the category, and when review is required the priority, without null
 * checks, so it relies on isValidData having passed first.
 */
package fragments.Fax.fragments.dialogs.linkMultiplePatients;

import android.text.Editable;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailItem;

import fragments.Fax.adapters.FaxToRvAdapter;
import fragments.Fax.addressBook.AddAddressBookFragment;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.AddressBook;
import fragments.Fax.models.FaxData;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.Fax.setting.models.DocumentCategoryModel.DocumentCategory;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Fax.utils.pdfZalteroUtil.listeners.AppBaseEventListener;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.encounter.providerNote.models.NoteStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import listener.inputField.InputTextWatcher;

import models.Patient;
import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * One instance per linked patient; the owning dialog places getView() in its layout and calls
 * isValidData, then getPostData, on each instance.
 */
public class LinkPatientToFaxViewHolder {
    private EditText mEtDocDate,mEtDueOn,mEtNotes;
    private Patient mPatient,mDefaultPatient;
    private FragmentActivity context;
    private DialogFragment fragmentContext;
    private IOnLinkPatientRemoved linkPatientRemovedListener;
    /**
     * Matched case-insensitively against category names in getDefaultCategory to choose the
     * preselected category.
     */
    private final String CATEGORY_FAX = "Fax";
    /**
     * Used both to find the default priority by title and as the text shown preselected in the
     * priority spinner.
     */
    private final String PRIORITY_MEDIUM = "Medium";
    private CheckBox mChkDontLinkPatient;
    private FaxData mSelectedFax;
    private Provider mDefaultProvider;
    private RadioGroup mRgNeedReview;
    private ProviderSearchModel mSelectedProvider;
    private static String UNLINK = "Unlink";
    private static String UNLINK_MSG = "Are you sure you want to unlink patient?";
    private static String CATEGORY = "Category",PRIORITY = "Priority"
            ,DOCUMENT_TITLE="Document Title", SEARCH_PROVIDER = "Search Provider", NOTE = "Note"
            ,ATTACHED_PAGES = "Attached Pages", DUE_ON = "Due on", LINK = "Link", CONFIRMATION = "Confirmation"
            ,EMPTY_CATEGORY_MSG = "Please select Category.",SEARCH_PATIENT = "Search Patient",
            EMPTY_TITLE_MSG = "Please enter Document title.",EMPTY_PRIORITY_MSG = "Please select priority",EMPTY_PROVIDER_MSG = "Please select provider";
    public static final String NEED_REVIEW = "Review Required";
    public static final String SELECT_PAGES = "Select Pages";
    public static final String DOCUMENT_NEEDS_REVIEW = "Please select if this document needs review";

    AQuery mAQuery;
    private LinearLayout parentLayout,mLlNeedReview;

    private MaterialSpinner mSpinnerCategories,mPrioritySp;
    private EditText edtDocTitle, mEdtSelectedPages;
    private String documentUuid;
    private DocumentCategoryModel.DocumentCategory mSelectedCategory;
    private ProviderSearchLayoutUtil.SearchLayout mSlProvider;
    private NoteStatus mSelectedPriority;
    /**
     * Starts as DEFAULT until a radio button is checked; isValidData rejects DEFAULT and null, and
     * getPostData maps YES, NO and anything else to "1", "0" and "" respectively.
     */
    private NeedReviewEnum mNeedReview;
    /**
     * One-based page numbers as strings; filled with every page of the fax at construction, then
     * replaced by the thumbnail dialog or by parsing the field.
     */
    private ArrayList<String> mSelectedPages = new ArrayList<>();
    private FaxToRvAdapter mToNumAdapter;
    /**
     * Reply-to entries; addNumberToList adds a number only when no entry already has the same fax
     * string.
     */
    private ArrayList<AddressBook> mReplyToNumList = new ArrayList<>();
    private AutoCompleteTextView mToAutoCompleteTv;
    private RecyclerView mToNumberRv;

    public LinkPatientToFaxViewHolder(DialogFragment fragmentContext, Patient patient, FaxData faxData,
                                      String documentUuid, IOnLinkPatientRemoved linkPatientRemoved) {
        // Without all three inputs nothing is inflated, so getView returns null and the other
        // methods have no views to work on.
        if (fragmentContext != null && patient != null && faxData != null) {
            mReplyToNumList.clear();
            this.linkPatientRemovedListener = linkPatientRemoved;
            this.context = fragmentContext.getActivity();
            this.fragmentContext = fragmentContext;
            this.mPatient = patient;
            this.documentUuid = documentUuid;
            // Inflated with no parent; the caller attaches the returned view itself.
            parentLayout = (LinearLayout) LayoutUtil.getLayoutInflater(getAct())
                    .inflate(R.layout.link_patient_to_fax_item, null);
            mAQuery = new AQuery(parentLayout);

            mSelectedFax = faxData;

            edtDocTitle = Util.getFloatingLabelInput(mAQuery, DOCUMENT_TITLE,
                    R.id.edt_doc_title, 0, true);

            mEdtSelectedPages = Util.getFloatingLabelInput(mAQuery, ATTACHED_PAGES,
                    R.id.edt_doc_pages, 0, true);
            // Limits typing to digits and the Constants.COMMA separator, so the watcher below only
            // has to police commas and page ranges.
            mEdtSelectedPages.setKeyListener(DigitsKeyListener.getInstance("0123456789"
                    + Constants.COMMA));
            // Leaving the field normalises it through getSelectedPagesFromEt, which drops empty,
            // zero and out-of-range entries and rewrites the text.
            mEdtSelectedPages.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    getSelectedPagesFromEt();
                }
            });
            // Drops a leading or doubled comma and an out-of-range page number once a comma is typed
            mEdtSelectedPages.addTextChangedListener(new InputTextWatcher() {
                boolean isEditing = false;

                @Override
                public void afterTextChanged(Editable s) {
                    if (isEditing) {
                        return;
                    }
                    // Checks look only at the newest character, so they act while the user types
                    // rather than validating the whole string.
                    if (s.length() > 0) {
                        if (s.length() == 1 && s.charAt(0) == ',') {
                            s.clear();
                        } else if (s.length() > 1) {
                            char lastChar = s.charAt(s.length() - 1);
                            // Two commas in a row: the second is removed, so "3,," becomes "3,".
                            if (lastChar == s.charAt(s.length() - 2) && lastChar == ',') {
                                s.delete(s.length() - 1, s.length());
                            } else if (lastChar == ',') {
                                // Everything before the comma just typed; its last segment is the
                                // page number that was just completed.
                                String beforeComma = s.subSequence(0, s.length() - 1).toString();
                                // Start of that last segment. With a five-page fax and text
                                // "2,7,", beforeComma is "2,7", delIndex is 2 and the segment is
                                // "7".
                                int delIndex = beforeComma.contains(",") ? beforeComma.lastIndexOf(',') + 1 : 0;
                                int pageNumber = TextUtils.getIntegerValue(beforeComma.substring(delIndex));
                                // Zero or a page past the fax's page count is rejected.
                                if (pageNumber == 0 || pageNumber > getTotalPageCount()) {
                                    // Cuts from the segment start to the end, so "2,7," becomes
                                    // "2," and "0," becomes empty, and the user is told why.
                                    s.delete(delIndex == 0 ? delIndex : delIndex, s.length());
                                    ToastUtil.getInstance().showToast(context, "Page number is out of range", true);
                                }
                            }
                        }
                    }
                    isEditing = false;
                }
            });
            mAQuery.id(R.id.img_select_pages).clicked(v -> handleSelectPagesClick());

            // Preselects every page: a page count of "3" yields "1", "2", "3". A missing or
            // invalid count leaves the list and field empty.
            if (TextUtils.isTextValid(faxData.pageCount)) {
                for (int i = 1; i <= TextUtils.getIntegerValue(faxData.pageCount); i++) {
                    mSelectedPages.add(String.valueOf(i));
                }
            }

            updateSelectedPagesText();

            // The clear callback drops the chosen category, so isValidData reports it as missing.
            mSpinnerCategories = SpinnerUtil.getCustomSpinnerForDialog(getAct(), parentLayout, CATEGORY,
                    R.id.spinner_categories, true, () -> mSelectedCategory = null);

            // Categories come from a shared cache; when it is not loaded, they are fetched and the
            // spinner is filled only on a valid status code, otherwise it stays empty and
            // validation blocks submission.
            if (DocumentCategoryModel.getInstance().isValidData()) {
                setCategoriesSpinnerAdapter();
            } else {
                FaxUtil.getInstance().loadDocumentCategories(getAct(), true, statusCode -> {
                    if (ServiceUtil.isValidCode(statusCode + "")) {
                        setCategoriesSpinnerAdapter();
                    }
                });
            }
            // Seeds the title with the dialed number; setToRvAdapter calls updateDocTitle again
            // with the last reply number.
            updateDocTitle(mSelectedFax.number_dialed);
            mNeedReview = NeedReviewEnum.DEFAULT;
            mAQuery.id(R.id.tv_need_review_title).text(TextUtils.getTextWithRedStar(NEED_REVIEW));
            mLlNeedReview = (LinearLayout) mAQuery.id(R.id.ll_need_review).getView();
            mRgNeedReview = (RadioGroup) mAQuery.id(R.id.rg_need_review).getView();
            // Checking "Yes" reveals the review section and "No" hides it; what is in the hidden
            // section is left as it was, but getPostData ignores it unless the answer is YES.
            mRgNeedReview.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rb_need_review_no:
                        mNeedReview = NeedReviewEnum.NO;
                        mLlNeedReview.setVisibility(View.GONE);
                        break;
                    case R.id.rb_need_review_yes:
                        mNeedReview = NeedReviewEnum.YES;
                        mLlNeedReview.setVisibility(View.VISIBLE);
                        break;
                }
            });

            mEtDocDate = Util.getDisableFloatingInput(mAQuery, "Document Date",
                    R.id.et_doc_date, false, null, true);
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_doc_date, v ->
                    DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDocDate, true, false));
            // Defaults the document date to today; getPostData sends it only while the field holds
            // text.
            mEtDocDate.setText(DateTimeUtil.getCurrentDate(true));
            // Sets up the provider search, note, due date, priority and checkbox views that
            // getPostData and isValidData read later.
            initNeedReviewLayout();
            populateSelectedPatient(mPatient, "", "");
            // Hands this instance to the listener so the owner can remove this specific row.
            mAQuery.id(R.id.imgRemovePatient).clicked(v -> {
                if (linkPatientRemovedListener != null) {
                    linkPatientRemovedListener.onLinkPatientRemoved(this);
                }
            });
            // Opens the add-contact dialog; a saved contact with a valid number goes to the reply
            // list, where addNumberToList ignores a duplicate fax.
            mAQuery.id(R.id.img_add_contact).clicked(v -> {
                AddAddressBookFragment contactFragment = AddAddressBookFragment.newInstance(
                        ZalteRoUtils.DIRECT_LINK_DIRECTION, null);
                contactFragment.setSaveContactListener((name, number) -> {
                    if (TextUtils.isTextValid(number)) {
                        addNumberToList(name, number);
                        setToRvAdapter();
                    }
                });
                contactFragment.show(getAct().getSupportFragmentManager(),
                        AddAddressBookFragment.class.getName());
            });
            mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv,
                    "Reply To Fax", false);
            mToNumberRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_to_numbers);
            // Picks from the reply-to search are added unless already present; the typed text is
            // cleared either way.
            SetFaxNumberListener setFaxNumberListener = (name, num) -> {
                if (!isAlreadyAdded(num)) {
                    addNumberToList(name, num);
                    setToRvAdapter();
                }
                mToAutoCompleteTv.setText("");
            };
            FaxUtil.setToSearchLayout(getAct(), mAQuery, "Reply To Fax",
                    false, setFaxNumberListener, map -> {
                    });
            // A typed free-text number counts only if it is all digits with no "(", the view is
            // visible, focus is being lost and the fax number passes the length check; the text is
            // cleared on every focus change, including gaining focus.
            mToAutoCompleteTv.setOnFocusChangeListener((v, hasFocus) -> {
                String textStr = mToAutoCompleteTv.getText().toString();
                boolean showErrorFields = !textStr.contains("(") && TextUtils.isDigitOnly(textStr);
                if (showErrorFields) {
                    boolean validData = v.getVisibility()==View.VISIBLE
                            && !hasFocus && TextUtils.isFaxNumberLimitValid(textStr);
                    if (validData) {
                        if (!isAlreadyAdded(textStr)) {
                            addNumberToList("", textStr);
                            setToRvAdapter();
                        }
                    }
                }
                mToAutoCompleteTv.setText("");
            });
            // Pressing Done commits the typed number the same way as losing focus and consumes the
            // action; other IME actions pass through.
            mToAutoCompleteTv.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addFreeTextNumber(v, false);
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Same rules as the focus listener; called with hasFocus false so the focus condition passes,
     * leaving visibility, digits and length as the checks.
     */
    private void addFreeTextNumber(View v, boolean hasFocus) {
        String numberStr = mToAutoCompleteTv.getText().toString();
        boolean showErrorFields = !numberStr.contains("(") && TextUtils.isDigitOnly(numberStr);
        if (showErrorFields) {
            boolean validData = v.getVisibility()==View.VISIBLE
                    && !hasFocus && TextUtils.isFaxNumberLimitValid(numberStr);
            if (validData) {
                if (!isAlreadyAdded(numberStr)) {
                    addNumberToList("", numberStr);
                    setToRvAdapter();
                }
            }
        }
        mToAutoCompleteTv.setText("");
    }

    /**
     * Rewrites the title only when it is empty or still matches FaxUtil.isTitleWFaxNumber, so a
     * title the user typed by hand is kept.
     */
    private void updateDocTitle(String number) {
        if (TextUtils.isEmptyET(edtDocTitle) ||
                FaxUtil.isTitleWFaxNumber(TextUtils.getFieldText(edtDocTitle))) {
            // A number becomes "masked number - date time"; without a fax or a valid number the
            // title is just the date time.
            String faxNumber = isValidFax() && TextUtils.isValidValues(number) ?
                    PhoneNumberMaskUtil.getMaskedText(number) : "";
            String title = faxNumber.isEmpty() ? DateTimeUtil.getDateTimeForLinkFax() :
                    faxNumber + " - " + DateTimeUtil.getDateTimeForLinkFax();
            edtDocTitle.setText(title);
        }
    }

    private int getTotalPageCount() {
        return TextUtils.getIntegerValue(mSelectedFax.pageCount);
    }

    /**
     * Opens the thumbnail picker preselected with the entries currently in the field; closing it
     * through the back action changes nothing.
     */
    private void handleSelectPagesClick() {
        String selectedPagesStr = TextUtils.getEditTextString(mEdtSelectedPages);
        List<String> selectedList = Arrays.asList(selectedPagesStr.split(Constants.COMMA));
        ZalteroEditorUtil.getInstance().showThumbnailDialog(getAct(), SELECT_PAGES, false,
                selectedList, new AppBaseEventListener() {
                    @Override
                    public void onDialogBackPress() {

                    }

                    @Override
                    public void onButtonClick(Object data, View v) {
                        // Only a list result is used; any other payload leaves the selection
                        // alone.
                        if (data instanceof ArrayList) {
                            ArrayList<ThumbnailItem> dataList =
                                    new ArrayList<>((Collection<? extends ThumbnailItem>) data);
                            mSelectedPages.clear();
                            for (ThumbnailItem item : dataList) {
                                if (item.isSelected()) {
                                    // Thumbnail indexes are zero-based, so index 0 is stored as
                                    // page "1".
                                    mSelectedPages.add(item.getIndex() + 1 + "");
                                }
                            }
                            updateSelectedPagesText();
                        }
                    }
                });
    }

    /**
     * Builds the field text by appending each page through Util.appendStr, then moves the cursor
     * to the end so further typing continues the list.
     */
    private void updateSelectedPagesText() {
        String selectedPages = "";
        for (String str : mSelectedPages) {
            selectedPages = Util.appendStr(selectedPages) + str;
        }
        mEdtSelectedPages.setText(selectedPages);
        mEdtSelectedPages.setSelection(mEdtSelectedPages.length());
    }

    /**
     * getSelectedPagesFromEt also rewrites the field and mSelectedPages, so building this data
     * normalises the current input.
     */
    private SearchUtilDataItem getSearchData() {
        return new SearchUtilDataItem(SELECT_PAGES, getPagesList(), getSelectedPagesFromEt());
    }

    private ArrayList<String> getPagesList() {
        // Lists every page from "1" to the fax's page count, which is what the selection is chosen
        // from.
        ArrayList<String> pagesList = new ArrayList<>(TextUtils.getIntegerValue(mSelectedFax.pageCount));
        for (int i = 1; i <= TextUtils.getIntegerValue(mSelectedFax.pageCount); i++) {
            pagesList.add(Integer.toString(i));
        }
        return pagesList;
    }

    public View getView() {
        return parentLayout;
    }

    /**
     * Prepares the review section; must run after mAQuery is set, because every view here is found
     * through it.
     */
    private void initNeedReviewLayout() {
        mSlProvider = ProviderSearchLayoutUtil.getInstance().
                setSearchLayoutData("Provider", mAQuery, true, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel model) {
                        // A search pick is stored apart from mDefaultProvider; while the default
                        // is set it still wins in getProvider and getPostData.
                        mSelectedProvider = model;
                    }

                    @Override
                    public void onCrossClick() {
                        // The cross clears both providers, which is the only way to drop the
                        // provider read from the fax.
                        mSelectedProvider = null;
                        mDefaultProvider = null;
                    }
                });
        // When the fax carries a provider read from its content, it is preselected and kept as the
        // default provider.
        if (isValidFax() && mSelectedFax.providerOCR != null) {
            mSlProvider.setSearchLayout().setSelectedProvider(mSelectedFax.providerOCR);
            mDefaultProvider = mSelectedFax.providerOCR;
        } else {
            mSlProvider.setSearchLayout();
            mDefaultProvider = null;
        }

        mEtNotes = Util.getCommentLayoutWithFixedLength(mAQuery, NOTE, R.id.et_notes,
                Constants.COMMENTS_LENGTH, false);
        mEtDueOn = Util.getDisableFloatingInput(mAQuery, DUE_ON,
                R.id.et_due_on, false, null, false);
        View.OnClickListener dueOnClickListener = v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtDueOn, true, false);
        // The same click listener is attached through the id and through the view, so a tap on the
        // disabled due-date field opens the picker.
        mAQuery.id(R.id.et_due_on).clicked(dueOnClickListener);
        mAQuery.id(mEtDueOn).clicked(dueOnClickListener);

        mPrioritySp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), parentLayout, PRIORITY,
                R.id.sp_priority, true, () -> mSelectedPriority = null);
        // Priorities appear only when the task settings are already loaded; otherwise the spinner
        // stays empty and a YES review fails validation for lack of a priority.
        if (TaskAndAlertSettingModel.getInstance().isValidPriority()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mPrioritySp,
                    SpinnerUtil.getSpinnerData(TaskAndAlertSettingModel.getInstance().response.data.priority), item ->
                            mSelectedPriority = (NoteStatus) item.dataItem);
            // Preselects the "Medium" priority in both the stored value and the spinner text so
            // they agree from the start.
            mSelectedPriority = getDefaultPriority();
            SpinnerUtil.setSpinnerDefaultData(mPrioritySp, PRIORITY_MEDIUM);
        }

        mChkDontLinkPatient = mAQuery.id(R.id.chk_dont_link_patient).getCheckBox();
    }

    /**
     * Shows the patient's name, image, subtitle and, when an inactive reason is present, that
     * reason in red with any deceased date added.
     */
    private void populateSelectedPatient(Patient patient, String successMSG, String pid) {
        if (patient != null) {
            handlePatView(AppData.getInstance().getPatientTitle(patient), patient);
            mAQuery.id(R.id.tvSearchedPatientDetails).textColor(
                    ColorUtil.getColor(getAct(), com.zaltero.sdk.R.color.black)).text(
                    AppData.getInstance().getPatientSubTitle(patient));

            if (patient.isValidInActiveReason()) {
                String reason = TextUtils.getValidText(patient.getInactiveReasonNew());
                mAQuery.id(R.id.autocomplete_pat_status).visible().
                        textColor(ColorUtil.getColor(getAct(), com.zaltero.sdk.R.color.red)).
                        text(reason + PatientUtil.getDeceasedDate(reason, patient.deceasedDate));
            }
        }
    }

    /**
     * Any gender other than "female" after formatting, including an empty one, gets the male
     * picture.
     */
    private void handlePatView(String patName, Patient patient) {
        mAQuery.id(R.id.tvSearchedPatientName).text(patName);
        String gender = TextUtils.getFormatText(patient.gender);
        ImageView imgPatient = mAQuery.id(R.id.imgSearchedPatient).getImageView();
        if (TextUtils.areTwoStringEqual(gender, "female")) {
            imgPatient.setImageResource(R.drawable.female_contact_picture_circle);
        } else {
            imgPatient.setImageResource(R.drawable.male_contact_picture_circle);
        }
    }

    /**
     * Rechecks the cache because this also runs from the async load callback; then preselects the
     * default category, or shows nothing when none matches.
     */
    private void setCategoriesSpinnerAdapter() {
        if (DocumentCategoryModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpinnerCategories,
                    SpinnerUtil.getSpinnerData(DocumentCategoryModel.getInstance().response.data),
                    new SpinnerItemClickListener() {
                        @Override
                        public void onItemClicked(SpinnerItem item) {
                            mSelectedCategory = (DocumentCategory) item.dataItem;
                        }
                    });
            mSelectedCategory = getDefaultCategory();
            SpinnerUtil.setSpinnerDefaultData(mSpinnerCategories,
                    isValidSelectedCat() ? mSelectedCategory.name : "");
        }
    }

    /**
     * Scans every category and keeps the last one whose id equals the fixed id "36" or whose name
     * is "Fax"; returns null when none match.
     */
    private DocumentCategory getDefaultCategory() {
        DocumentCategory docCategory = null;
        for (DocumentCategory item : DocumentCategoryModel.getInstance().response.data) {
            if (item.id.equalsIgnoreCase("36") || item.name.equalsIgnoreCase(CATEGORY_FAX)) {
                docCategory = item;
            }
        }
        return docCategory;
    }

    /**
     * Keeps the last priority titled "Medium", ignoring case; null when none is found.
     */
    private NoteStatus getDefaultPriority() {
        NoteStatus priority = null;
        for (NoteStatus item : TaskAndAlertSettingModel.getInstance().response.data.priority) {
            if (item.title.equalsIgnoreCase(PRIORITY_MEDIUM)) {
                priority = item;
            }
        }
        return priority;
    }

    private String getSelectedPatId() {
        return mPatient != null ? mPatient.pid : "";
    }

    /**
     * A provider is returned only for a YES review; the one read from the fax takes precedence
     * over a searched one.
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

    private String getAttachedPagesString() {
        return TextUtils.getEditTextString(mEdtSelectedPages);
    }

    private boolean isValidSelectedCat() {
        return mSelectedCategory != null;
    }

    private FragmentActivity getAct() {
        return context;
    }

    private boolean isValidFax() {
        return mSelectedFax != null;
    }

    /**
     * Drops references to the activity, layout and query helper; afterwards getAct() is null, so
     * setToRvAdapter does nothing.
     */
    public void destroy() {
        context = null;
        parentLayout = null;
        mAQuery = null;
    }

    /**
     * Builds the link request body from the form; any exception while building is logged and the
     * object filled so far is returned.
     */
    public JSONObject getPostData() {
        JSONObject object = new JSONObject();
        try {
            object.put("pid", mPatient.pid);
            object.put("pname", mPatient.getPatientFullName());
            object.put("category_id", mSelectedCategory.id);
            object.put("title", TextUtils.getEditTextString(edtDocTitle));
            object.put("object", "efax");
            object.put("object_id", mSelectedFax.id);
            if (TextUtils.isValidEtString(mEtDocDate)) {
                // The displayed date is converted to the server format; an empty date field omits
                // the key.
                object.put("date", DateTimeUtil.getServerDate(mEtDocDate.getText().toString()));
            }
            String reviewRequired;
            if (mNeedReview == NeedReviewEnum.YES) {
                reviewRequired = "1";
                // A valid number still in the reply box is added before the list is sent, so it is
                // not lost when the user never left the field.
                if (!TextUtils.isEmptyAutoComp(mToAutoCompleteTv) &&
                        TextUtils.isFaxNumberLimitValid(mToAutoCompleteTv.getText().toString())) {
                    addNumberToList("", mToAutoCompleteTv.getText().toString());
                }
                object.put("priority", mSelectedPriority.slug);
                // Sends the provider read from the fax when set, otherwise the searched one,
                // matching getProvider.
                if (mDefaultProvider != null) {
                    object.put("user_id", "" + mDefaultProvider.id);
                } else if (mSelectedProvider != null) {
                    object.put("user_id", mSelectedProvider.getProviderId());
                }
                object.put("description", TextUtils.getFieldText(mEtNotes));
                object.put("due_time", DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtDueOn)));
                object.put("dont_link_until_reviewed", mChkDontLinkPatient.isChecked() ? "1" : "0");
                if (ListUtil.isValidList(mReplyToNumList)) {
                    object.put("reply_to_fax", ListUtil.getListByKey(mReplyToNumList, "fax"));
                }
            } else if (mNeedReview == NeedReviewEnum.NO) {
                reviewRequired = "0";
            } else {
                reviewRequired = "";
            }
            object.put("review_required", reviewRequired);
            // Pages are sent as the field's raw text, not as the parsed list.
            object.put("pages", getSelectedPagesStrForApi());
            object.put("all_pages_document_uuid", documentUuid);
            object.put("patientRec", GsonUtil.getJSONObj(mPatient));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return object;
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses the
     * offending view.
     */
    public boolean isValidData() {
        if (!TextUtils.isValidEtString(edtDocTitle)) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_TITLE_MSG);
            edtDocTitle.requestFocus();
            return false;
        }

        if (!TextUtils.isValidEtString(mEdtSelectedPages)) {
            ToastUtil.getInstance().showToastMsg(getAct(), "No pages selected");
            mEdtSelectedPages.requestFocus();
            return false;
        }

        // Splitting text made only of separators gives no elements, because String.split drops
        // trailing empty strings; that case is caught below.
        String[] pages = TextUtils.getEditTextString(mEdtSelectedPages).split(Constants.COMMA);
        if (pages.length == 0) {
            ToastUtil.getInstance().showToastMsg(getAct(), "Invalid page number");
            mEdtSelectedPages.requestFocus();
            return false;
        }
        for (String pageStr : pages) {
            // Only the upper bound is tested here: with a three-page fax, "1,4" fails because 4 is
            // greater than 3.
            if (TextUtils.getIntegerValue(pageStr) > TextUtils.getIntegerValue(mSelectedFax.pageCount)) {
                ToastUtil.getInstance().showToastMsg(getAct(), "Invalid page number");
                mEdtSelectedPages.requestFocus();
                return false;
            }
        }

        if (!isValidSelectedCat()) {
            ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_CATEGORY_MSG);
            mSpinnerCategories.requestFocus();
            return false;
        }

        // Review must be answered; a YES answer also needs a provider, from the fax or the search,
        // and then a priority.
        if (mNeedReview == null || mNeedReview == NeedReviewEnum.DEFAULT) {
            ToastUtil.getInstance().showToastMsg(getAct(), DOCUMENT_NEEDS_REVIEW);
            mRgNeedReview.requestFocus();
            return false;
        } else if (mNeedReview == NeedReviewEnum.YES) {
            if (mSelectedProvider == null && mDefaultProvider == null) {
                ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_PROVIDER_MSG);
                mSlProvider.requestFocus();
                return false;
            } else if (mSelectedPriority == null) {
                ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_PRIORITY_MSG);
                mPrioritySp.requestFocus();
                return false;
            }
        }
        return true;
    }

    public boolean needsReview() {
        return mNeedReview == NeedReviewEnum.YES;
    }

    /**
     * Returns the field text as it stands, without the filtering getSelectedPagesFromEt applies.
     */
    public String getSelectedPagesStrForApi() {
        return TextUtils.getEditTextString(mEdtSelectedPages);
    }

    public Patient getPatient() {
        return mPatient;
    }

    /**
     * Keeps only non-empty entries between 1 and the page count: with a four-page fax, "2,0,9,3"
     * becomes "2" and "3". The field is rewritten and mSelectedPages replaced by the result.
     */
    public ArrayList<String> getSelectedPagesFromEt() {
        String selectedPagesStr = TextUtils.getEditTextString(mEdtSelectedPages);
        String[] selectedPagesArr = selectedPagesStr.split(Constants.COMMA);
        ArrayList<String> tempSelectedPages = new ArrayList<>(0);
        String selectedPages = "";
        // String.split never returns null, so on empty text the field is simply cleared and an
        // empty list returned.
        if (selectedPagesArr.length > 0) {
            tempSelectedPages = new ArrayList<>(selectedPagesArr.length);
            for (String str : selectedPagesArr) {
                if (TextUtils.isTextValid(str)
                        && TextUtils.getIntegerValue(str) != 0
                        && TextUtils.getIntegerValue(str) <= TextUtils.getIntegerValue(mSelectedFax.pageCount)) {
                    selectedPages = Util.appendStr(selectedPages) + str;
                    tempSelectedPages.add(str);
                }
            }
        }
        mEdtSelectedPages.setText(selectedPages);
        mEdtSelectedPages.setSelection(mEdtSelectedPages.length());
        mSelectedPages = tempSelectedPages;
        return tempSelectedPages;
    }

    /**
     * Does nothing after destroy() or with an empty list; otherwise builds a new adapter over the
     * whole list each time.
     */
    private void setToRvAdapter() {
        if (getAct() != null && ListUtil.isValidList(mReplyToNumList)) {
            // The most recently added reply number can become the document title through
            // updateDocTitle.
            updateDocTitle(mReplyToNumList.get(mReplyToNumList.size() - 1).fax);
            mAQuery.id(R.id.rv_to_numbers).visible();
            mToNumberRv.setAdapter(null);
            mToNumAdapter = new FaxToRvAdapter(getAct(), mReplyToNumList, R.layout.fax_to_list_item_gray);
            mToNumberRv.setAdapter(mToNumAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mToNumberRv);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    /**
     * Exact string comparison against each stored fax; a number that fails isValidValues is never
     * reported as present.
     */
    public boolean isAlreadyAdded(String number) {
        if (TextUtils.isValidValues(number)) {
            for (AddressBook address : mReplyToNumList) {
                if (TextUtils.areTwoStringEqual(address.fax, number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Name and fax are set only when valid; the entry is added unless its number is already
     * listed.
     */
    public void addNumberToList(String name, String number) {
        AddressBook addressBook = new AddressBook();
        if (TextUtils.isValidValues(name)) {
            addressBook.name = name;
        }
        if (TextUtils.isValidValues(number)) {
            addressBook.fax = number;
        }
        if (!isAlreadyAdded(number)) {
            mReplyToNumList.add(addressBook);
        }
    }

}
