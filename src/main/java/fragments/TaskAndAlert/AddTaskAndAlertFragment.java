/*
 * Builds the add/edit task screen: it fills a shared task draft, binds it to the form's fields,
 * lets the user pick assignees, patients, fax reply numbers and one attachment, then validates and
 * submits the draft. AddTaskDataModel.getInstance() is the state every method shares: onCreate
 * seeds it from an existing task, listeners and pickers write selections straight into it, and
 * saveDataIntoModel copies the typed text in before validation or navigation. View setup is
 * ordered: initViews builds the views, and 300 ms later populateDefaultData binds adapters and
 * click handlers before populateOldData writes the draft's values into them. The direction
 * argument picks one of three flows: document update, fax, or the default form.
 */
package fragments.TaskAndAlert;

import activities.BaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.Fax.adapters.FaxToRvAdapter;
import fragments.Fax.addressBook.AddAddressBookFragment;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.utils.FaxUtil;
import fragments.Inbox.FileAttachmentModel;
import fragments.TaskAndAlert.groups.TaskGroupListFragment;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.TaskAndAlertListModel;
import fragments.TaskAndAlert.models.TaskAndAlertModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;
import fragments.TaskAndAlert.models.TaskHistoryListModel;
import fragments.TaskAndAlert.services.TaskAndAlertService;
import fragments.encounter.providerNote.models.NoteStatus;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;

import models.GeneralModel;
import models.Provider;
import models.UploadFileModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.ScrollViewUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.UploadFileUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Form for creating a task, or editing one when a TaskAndAlertModel is passed; it receives camera
 * captures through CaptureImageListener.
 */
public class AddTaskAndAlertFragment extends BaseFragment implements CaptureImageListener {

    private AQuery mAQuery;
    private AutoCompleteTextView mTypeAutoComp;
    private AutoCompleteTextView mPriorityAutoComp;
    private AutoCompleteTextView mLocationAutoComp;
    private MaterialSpinner mStatusSp;
    private MaterialSpinner mProviderSp;
    private AutoCompleteTextView mPatientAutoCompete;
    private CheckBox mAssignCheckBox;
    private RecyclerView mPatientsRV;
    private EditText mTitleET;
    private EditText mAssignToET;
    private EditText mNoteET;
    private EditText mStartDateET;
    private EditText mDueDateET;
    private EditText mRemarksET;
    private ImageView mAssignToCrossImgV;
    private TaskAndAlertService mTaskAndAlertService;
    /**
     * Task being edited; null means a new task, which switches the action bar title, the button
     * text, the history menu and the discard prompt.
     */
    private TaskAndAlertModel mTaskAndAlertModel;
    private LinearLayout mAttachmentsLayout;
    /**
     * Bitmap of the last camera capture, attached to the next uploaded attachment as its image and
     * set back to null when the attachment is deleted.
     */
    private Bitmap mImageBitmap;
    /**
     * Name given to the next uploaded attachment; set by both the camera path and the file-picker
     * path just before performUploadFile.
     */
    private String mUploadFileName = "";
    private View mTaskTopLayout;
    /**
     * Flow selector read through TaskEnum (document update, fax, patient, voice message); it
     * decides which assignee widget appears and how several steps behave.
     */
    private int mDirection;
    private AutoCompleteTextView mToAutoCompleteTv;
    private RecyclerView mToNumberRv;

    /**
     * Passes the task (null for a new one) and the direction through the argument bundle, so both
     * survive fragment recreation and are read back in onCreate.
     */
    public static AddTaskAndAlertFragment newInstance(TaskAndAlertModel taskAndAlertModel, int direction) {
        AddTaskAndAlertFragment addTaskAndAlertFragment = new AddTaskAndAlertFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("taskAndAlertKey", taskAndAlertModel);
        bundle.putInt("direction_key", direction);
        addTaskAndAlertFragment.setArguments(bundle);
        return addTaskAndAlertFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskAndAlertService = new TaskAndAlertService(getAct());

        if (getArguments() != null) {
            mTaskAndAlertModel = (TaskAndAlertModel) getArguments().getSerializable("taskAndAlertKey");
            mDirection = getArguments().getInt("direction_key");
        }


        // The draft is seeded only when its id is still empty, so returning to this screen with an
        // unsaved draft (for example after the groups screen) keeps the user's changes instead of
        // reloading the original task.
        if (mTaskAndAlertModel != null && !isTextValid(AddTaskDataModel.getInstance().id)) {
            AddTaskDataModel.getInstance().id = mTaskAndAlertModel.id;
            if (isTextValid(mTaskAndAlertModel.title))
                AddTaskDataModel.getInstance().title = mTaskAndAlertModel.title;

            // Patients, assignees and groups are stored as clones, so editing the draft does not
            // change the lists held by the task model that was passed in.
            if (mTaskAndAlertModel.isValidPatients())
                AddTaskDataModel.getInstance().mPatientList = PatientUtil.getClonedPatients(mTaskAndAlertModel.patients);

            if (mTaskAndAlertModel.isValidAssignTo())
                AddTaskDataModel.getInstance().mAssignToList = ProviderUtil.getClonedProvider(mTaskAndAlertModel.assignToList);

            if (mTaskAndAlertModel.isValidGroups())
                AddTaskDataModel.getInstance().mAssignedGroupList = ProviderUtil.getClonedGroupsData(mTaskAndAlertModel.groups);


            if (isTextValid(mTaskAndAlertModel.startOn))
                AddTaskDataModel.getInstance().start = TaskAndAlertUtil.getInstance().getDate(mTaskAndAlertModel.startOn);

            if (isTextValid(mTaskAndAlertModel.dueTime))
                AddTaskDataModel.getInstance().dueOn = TaskAndAlertUtil.getInstance().getDate(mTaskAndAlertModel.dueTime);

            if (isTextValid(mTaskAndAlertModel.priority))
                AddTaskDataModel.getInstance().priority = NoteStatus.getNewObj(mTaskAndAlertModel.priority, mTaskAndAlertModel.priorityTitle);

            if (isTextValid(mTaskAndAlertModel.type))
                AddTaskDataModel.getInstance().type = NoteStatus.getNewObj(mTaskAndAlertModel.type, mTaskAndAlertModel.typeTitle);

            if (isTextValid(mTaskAndAlertModel.status))
                AddTaskDataModel.getInstance().status = NoteStatus.getNewObj(mTaskAndAlertModel.status, mTaskAndAlertModel.statusTitle);

            if (isTextValid(mTaskAndAlertModel.locationId)) {
                AddTaskDataModel.getInstance().location = PracticeLocationModel.getInstance().getPracticeLocDataById(mTaskAndAlertModel.locationId);
                if (AddTaskDataModel.getInstance().location != null)
                    AddTaskDataModel.getInstance().location = new LocationData(mTaskAndAlertModel.locationId, mTaskAndAlertModel.locationId);
            }

            if (isTextValid(mTaskAndAlertModel.autoCompleteAll))
                AddTaskDataModel.getInstance().mAssigneeChecked = mTaskAndAlertModel.autoCompleteAll.equals("1");

            if (isTextValid(mTaskAndAlertModel.description))
                AddTaskDataModel.getInstance().note = mTaskAndAlertModel.description;

            if (isTextValid(mTaskAndAlertModel.comments))
                AddTaskDataModel.getInstance().reviewRemarks = mTaskAndAlertModel.comments;

            if (isTextValid(mTaskAndAlertModel.entityId)) {
                // The entity id means a voice message when the type is "voice_mail", compared
                // without regard to case, and a fax id for every other type.
                if (TextUtils.areTwoStrEqIgnore(mTaskAndAlertModel.type, "voice_mail")) {
                    AddTaskDataModel.getInstance().voiceMessageId = mTaskAndAlertModel.entityId;
                    AddTaskDataModel.getInstance().voiceMessageAudioUuid = mTaskAndAlertModel.audioUuid;
                } else {
                    AddTaskDataModel.getInstance().faxId = mTaskAndAlertModel.entityId;
                }

            }

            if (mTaskAndAlertModel.attachmentData != null) {
                // The task's one attachment is appended with no bitmap, so it shows without a
                // local preview until the user replaces it.
                AddTaskDataModel.getInstance().mAttachmentList.add(UploadFileUtil.getAttachmentObj(mTaskAndAlertModel.attachmentData.title, mTaskAndAlertModel.attachmentData.uuid, mTaskAndAlertModel.attachmentData.mimeType, null));
            }

            if (isTextValid(mTaskAndAlertModel.groupId))
                AddTaskDataModel.getInstance().groupId = mTaskAndAlertModel.groupId;
        }
        // Unlike the seeding above, the reply-to fax numbers are passed to the utility whenever a
        // task is given, even when the draft already existed.
        if (mTaskAndAlertModel != null)
            TaskAndAlertUtil.getInstance().addReplyToFaxNumsFTaskList(mTaskAndAlertModel.replyToFax);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(mTaskAndAlertModel != null ? "Edit Task" : "Add Task", null, false);
        // Registered here and cleared in onDestroyView, so only a live view receives camera
        // captures.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
        // Dictation is turned off for the structured fields and left on only for the two free-text
        // fields, note and remarks.
        disableSpeechView(mTitleET, mAssignToET, mStartDateET, mDueDateET, mPatientAutoCompete, mTypeAutoComp, mPriorityAutoComp, mStatusSp, mToAutoCompleteTv);
        enableSpeechView(mNoteET, mRemarksET);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_task_and_alert, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getAct(), rootView);
        mTaskTopLayout = rootView;
        initViews(rootView);
        // Filling the form is delayed 300 ms on the UI handler. populateDefaultData must run first
        // because it creates mAssignToCrossImgV, which setAssignToText (called from
        // populateOldData) uses in the non-document flows.
        mUiHandler.postDelayed(() -> {
            populateDefaultData();
            populateOldData();
        }, 300);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared each time so entries from other screens do not remain; the history
        // action exists only when editing.
        menu.clear();
        if (mTaskAndAlertModel != null)
            inflater.inflate(R.menu.task_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item is inflated only in edit mode, so mTaskAndAlertModel is non-null here; old
        // history data is cleared before the history screen opens for this task id.
        if (item.getItemId() == R.id.action_show_history) {
            TaskHistoryListModel.getInstance().onClearData();
            BaseActivity.replaceFragmentByTag(getAct(), TaskHistoryFragment.getInstance(mTaskAndAlertModel.id));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the provider/group picker only when the settings already hold providers. The picker
     * starts from clones of the current selection, and its result replaces both the assignee list
     * and the group list.
     */
    private void shownProviderDialog() {
        if (TaskAndAlertSettingModel.getInstance().isValidProviders()) {
            mAQuery.id(R.id.llBottomButtons).visible();
            SearchUtil.getInstance().loadSearchDialog(this, getSearchDataForProvider(), getSearchDataForGroups(), false, true, (result, resultGroups) -> {
                AddTaskDataModel.getInstance().mAssignToList.clear();
                AddTaskDataModel.getInstance().mAssignToList.addAll(ProviderUtil.getClonedProviderObj(result));

                AddTaskDataModel.getInstance().mAssignedGroupList.clear();
                AddTaskDataModel.getInstance().mAssignedGroupList.addAll(ProviderUtil.getClonedGroupsObj(resultGroups));
                setKeyBoardListener();
                // The label is refreshed 450 ms after the picker returns, through the UI handler,
                // not at once.
                mUiHandler.postDelayed(this::setAssignToText, 450);
            });
        }
    }

    private SearchUtilDataItem getSearchDataForProvider() {
        return new SearchUtilDataItem("Providers", TaskAndAlertSettingModel.getInstance().response.data.providerList, getSelectedProviders());
    }

    /**
     * Returns null when no groups are configured, so the picker gets no group section.
     */
    private SearchUtilDataItem getSearchDataForGroups() {
        if (TaskAndAlertSettingModel.getInstance().isValidGroups())
            return new SearchUtilDataItem("Groups", TaskAndAlertSettingModel.getInstance().response.data.groupsList, getSelectedGroups());
        else
            return null;
    }

    /**
     * Writes the current assignees into whichever widget the flow uses. Document update shows only
     * the first provider's name (or NONE) in the spinner. Fax joins providers by nameConcatenated,
     * building it from first and last name when it is missing. Other flows join by name. Groups
     * are put before the providers: groups "Billing" and provider "Dr Lee" give "Billing" +
     * Constants.SEPARATOR + "Dr Lee".
     */
    private void setAssignToText() {
        String assignText;
        if (TaskEnum.isFromDocumentUpdate(mDirection)) {
            assignText = isValidAssignToList() ? AddTaskDataModel.getInstance().mAssignToList.get(0).name : NONE;
            SpinnerUtil.setSpinnerDefaultData(mProviderSp, assignText);
            showProSp(true);
        } else {
            if (TaskEnum.isFromFax(mDirection) && isValidAssignToList() && mAssignToET != null) {
                for (Provider provider : AddTaskDataModel.getInstance().mAssignToList) {
                    if (!isTextValid(provider.nameConcatenated))
                        provider.nameConcatenated = provider.firstName + " " + provider.lastName;
                }
                assignText = ListUtil.getListByKeySeparator(AddTaskDataModel.getInstance().mAssignToList, "nameConcatenated");
            } else
                assignText = ListUtil.getListByKeySeparator(AddTaskDataModel.getInstance().mAssignToList, "name");

            if (AddTaskDataModel.getInstance().isGroupsListValid()) {
                final String selectedGroups = ListUtil.getListByKeySeparator(AddTaskDataModel.getInstance().mAssignedGroupList, "title");
                if (TextUtils.isValidValues(selectedGroups)) {
                    if (TextUtils.isTextValid(assignText) )
                        assignText = selectedGroups + Constants.SEPARATOR + assignText;
                    else
                        assignText = selectedGroups;
                }
            }
            setAssignToText(assignText);
            showProSp(false);
        }
        // Because && binds tighter than ||, the checkbox shows when there are more than one
        // provider or at least one group: one provider and no groups hides it, two providers or a
        // single group shows it and forces it checked. Hiding it leaves mAssigneeChecked as it
        // was.
        if (isValidAssignToList() && AddTaskDataModel.getInstance().mAssignToList.size() > 1 || isValidAssignedGroupList()) {
            AddTaskDataModel.getInstance().mAssigneeChecked = true;
            showViews(mAssignCheckBox);
            mAssignCheckBox.setChecked(true);
        } else
            goneViews(mAssignCheckBox);
    }

    /**
     * The cross icon that clears the assignee is visible only while there is assignee text;
     * mAssignToCrossImgV must already be set, which populateDefaultData does.
     */
    private void setAssignToText(final String assignText) {
        if (mAssignToET != null)
            mAssignToET.setText(assignText);
        mAssignToCrossImgV.setVisibility((TextUtils.isTextValid(assignText)) ? View.VISIBLE : View.GONE);
    }

    private boolean isValidAssignToList() {
        return ListUtil.isValidList(AddTaskDataModel.getInstance().mAssignToList);
    }

    private boolean isValidAssignedGroupList() {
        return ListUtil.isValidList(AddTaskDataModel.getInstance().mAssignedGroupList);
    }

    /**
     * Makes the same check as isValidAssignedGroupList; validation in addTaskAndAlert uses this
     * one.
     */
    private boolean isValidGroupsToList() {
        return ListUtil.isValidList(AddTaskDataModel.getInstance().mAssignedGroupList);
    }

    /**
     * Clones are handed to the picker, so cancelling it leaves the draft's lists unchanged.
     */
    private ArrayList<?> getSelectedProviders() {
        return ProviderUtil.getClonedData(AddTaskDataModel.getInstance().mAssignToList);
    }

     private ArrayList<?> getSelectedGroups() {
        return ProviderUtil.getClonedGroupsData(AddTaskDataModel.getInstance().mAssignedGroupList);
    }

    /**
     * Creates every form view and its basic listeners; data is filled in later by
     * populateDefaultData and populateOldData. The attachment views are built from the draft's
     * current list, so an attachment carried over from onCreate or from an earlier visit appears
     * at once.
     */
    protected void initViews(View rootView) {
        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "Reply To Fax", false);
        mToNumberRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_to_numbers);
        FaxUtil.setToSearchLayout(getAct(), mAQuery, "Reply To Fax", false, setFaxNumberListener, util1 -> {
        });

        // The focus listener's boolean is hasFocus: gaining focus only clears the text, and losing
        // focus tries to add the typed number.
        mToAutoCompleteTv.setOnFocusChangeListener(this::addFreeTextNumber);

        // Pressing Done adds the typed number directly; other editor actions fall through to the
        // default handling.
        mToAutoCompleteTv.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addFreeTextNumber(v, false);
                return true;
            }
            return false;
        });

        mTitleET = Util.getCommentLayoutWithFixedLength(mAQuery, "Title", R.id.edit_task_title, 100, true);
        mStartDateET = Util.getDisableFloatingInput(mAQuery, "Start", R.id.edit_start_date, true, null, false);
        mDueDateET = Util.getDisableFloatingInput(mAQuery, "Due on", R.id.edit_due_Date, false, null, true);
        mTypeAutoComp = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(rootView, R.id.spinner_task_type, "Type", true);
        mPriorityAutoComp = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(rootView, R.id.spinner_task_priority, "Priority", false);
        mStatusSp = SpinnerUtil.getCustomSpinner(getAct(), "Status", R.id.spinner_task_status, false, () -> AddTaskDataModel.getInstance().status = null);
        mNoteET = Util.getCommentLayoutWithFixedLength(mAQuery, "Note", R.id.edit_note, Constants.COMMENTS_LENGTH, false);
        mPatientAutoCompete = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.edit_attach_patient, "Attach Patient", false);


        if (TaskEnum.isFromPat(mDirection))
            Util.setEnOrDisField(mPatientAutoCompete, true);

        mPatientsRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_patients);
        mAssignCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(rootView);
        mAssignCheckBox.setText(getString(R.string.assignee_task_text));
        mRemarksET = Util.getCommentLayoutWithFixedLength(mAQuery, "Remarks", R.id.edit_remarks, Constants.COMMENTS_LENGTH, false);
        // The button reads "update" in edit mode and "save" otherwise; both run the same
        // validation and submit path.
        mAQuery.id(R.id.btnSave).text(getString(mTaskAndAlertModel != null ? R.string.update : R.string.save)).clicked(v -> addTaskAndAlert());
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());

        // Status and remarks stay hidden while the draft has no id, which is the case for a new
        // task.
        if (!TextUtils.isTextValid(AddTaskDataModel.getInstance().id))
            goneView(mAQuery, R.id.spinner_task_status,
                    R.id.edit_remarks);

        ScrollViewUtil.setScrollPosition(mPatientsRV, (ScrollView) getView(mAQuery, R.id.add_task_scrollview));
        setProviderLayout();

        TextView hyperlink = mAQuery.id(R.id.tv_create_group).getTextView();
        hyperlink.setText(Util.getLinkStyleText("Create Group"));
        hyperlink.setOnClickListener(v -> openGroupsListing());

        mAttachmentsLayout = getLinearLayout(R.id.attachments_layout, mAQuery);
        // The attach button is made visible here and then hidden again by setAttachmentLayout if
        // an attachment already exists, so at most one attachment can be added through it.
        mAQuery.id(R.id.attach_button).visible().clicked(v -> ImageUtil.showAttachmentDialog(getAct(), true, false, true));
        ImageUtil.updateAttachmentViewAll(getAct(), "direction_task_and_alert", mAttachmentsLayout,
                AddTaskDataModel.getInstance().mAttachmentList, mDelListener);
        setAttachmentLayout();
        initLocationSpinner(rootView);
    }

    /**
     * Adds typed text as a reply-to fax number only if it has no "(", is digits only, the field is
     * visible, the call is not a focus gain, the length passes isFaxNumberLimitValid, and the
     * number is not already in the list. The field is cleared either way, so rejected input is
     * dropped: "5551234567" plus Done may be added with name NONE, while "555-1234" is just
     * erased.
     */
    private void addFreeTextNumber(final View v, boolean fromFocus) {
        final String input = mToAutoCompleteTv.getText().toString();
        if (!input.contains("(") && TextUtils.isDigitOnly(input) && v.getVisibility() == View.VISIBLE && !fromFocus && TextUtils.isFaxNumberLimitValid(input) && !AddTaskDataModel.getInstance().isAlreadyAdded(input)) {
            AddTaskDataModel.getInstance().addNumberToList(NONE, input);
            setToRvAdapter();
        }
        mToAutoCompleteTv.setText(NONE);
    }


    /**
     * Practice locations are fetched once if not yet cached, and the spinner is filled in the load
     * callback; otherwise it is filled at once.
     */
    private void initLocationSpinner(final View rootView) {
        mLocationAutoComp = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(rootView, R.id.task_loc_spinner, "Location", false);
        if (!PracticeLocationModel.getInstance().isValidData())
            ProviderUtil.getInstance().loadPracticeLocations(getAct(), false, this::setLocationSpinnerData);
        else
            setLocationSpinnerData();
    }

    /**
     * Does nothing until the location cache is valid. It is called from both initLocationSpinner
     * and populateOldData, so a preselected draft location is shown after whichever call finds the
     * data ready.
     */
    private void setLocationSpinnerData() {
        if (PracticeLocationModel.getInstance().isValidData()) {
            AutoCompleteUtil.setWithLocalData(getAct(), mLocationAutoComp, PracticeLocationModel.getInstance().response.data,
                    NONE, (item) -> {
                        LocationData result = (LocationData) item;
                        if (result != null) {
                            // Choosing a location stores it in the draft and shows a cross icon
                            // whose action sets the location back to null.
                            AddTaskDataModel.getInstance().location = result;
                            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.task_loc_spinner, true, () -> AddTaskDataModel.getInstance().location = null);
                        }
                    });

            if (AddTaskDataModel.getInstance().location != null) {
                if (TextUtils.areTwoStringEqual(AddTaskDataModel.getInstance().location.id, AddTaskDataModel.getInstance().location.id))
                    AddTaskDataModel.getInstance().location = PracticeLocationModel.getInstance().getPracticeLocDataById(AddTaskDataModel.getInstance().location.id);
                // Preselects the draft's location by its display string.
                AutoCompleteUtil.setDefaultData(mLocationAutoComp, AddTaskDataModel.getInstance().location.toString());
                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.task_loc_spinner, true, () -> AddTaskDataModel.getInstance().location = null);
            }
        }
    }

    /**
     * The attach button is hidden whenever an attachment exists, and shown again once the list is
     * empty.
     */
    private void setAttachmentLayout() {
        mAQuery.id(R.id.attach_button).visibility(ListUtil.isValidList(AddTaskDataModel.getInstance().mAttachmentList) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void captureImage(File referenceFile) {
        // The bitmap and file name are kept in fields because the upload callback needs them later
        // to build the attachment entry.
        mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(referenceFile);
        mUploadFileName = referenceFile.getName();
        performUploadFile(referenceFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is handled as a file-picker result; every other code goes to the
        // image-capture utility, which ends in captureImage.
        if (requestCode == 0) {
            if (data != null) {
                String pickerFilePath = ImageUtil.getPickerFilePath(data);
                String filename = ImageUtil.getPickerFileName(data);
                // An empty file name or path means nothing usable was picked, and the result is
                // ignored without a message.
                if (!filename.isEmpty() && !pickerFilePath.isEmpty()) {
                    mUploadFileName = filename;
                    // The full file path is path plus name; the size check uses the limit 51200,
                    // and files that fail it are not uploaded and get the 50 MB message.
                    if (ImageUtil.isValidSize(51200, ImageUtil.getFileSize(pickerFilePath + filename))) {
                        performUploadFile(new File(pickerFilePath + filename));
                    } else {
                        showToast("File size should not be more than 50 MB");
                    }
                }
            }
        } else
            ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(), resultCode, requestCode, data,
                    null, -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
    }

    /**
     * Uploads the file and, in the success callback, appends an attachment built from
     * UploadFileModel's response (attachment id and mime type) plus the saved name and bitmap,
     * rebuilds the attachment views, hides the attach button and deletes the captured image file.
     */
    private void performUploadFile(File selectedFile) {
        try {
            UploadFileUtil.getInstance().uploadFile(getActivity(), selectedFile, true, () -> {
                AddTaskDataModel.getInstance().mAttachmentList.add(UploadFileUtil.getAttachmentObj(mUploadFileName,
                        UploadFileModel.getInstance().response.data.attachmentId,
                        UploadFileModel.getInstance().response.data.mimeType, mImageBitmap));
                ImageUtil.updateAttachmentViewAll(getAct(), "direction_task_and_alert", mAttachmentsLayout,
                        AddTaskDataModel.getInstance().mAttachmentList, mDelListener);
                setAttachmentLayout();
                ImageCaptureUtil.getInstance().deleteImageFile(getActivity());
            });
        } catch (Exception e) {
            Logger.logException(e);
            showToast("Error: " + e.getMessage());
        }
    }

    private void openGroupsListing() {
        // The typed text is saved into the draft first, so it can be restored when the user
        // returns from the groups screen.
        saveDataIntoModel();
        BaseActivity.replaceFragmentByTag(getAct(), TaskGroupListFragment.newInstance("direction_task_and_alert"));
    }

    /**
     * Deletion asks for confirmation and, on choice 0, clears the whole attachment list (the
     * tapped view's tag is only checked for non-null), then rebuilds the views and shows the
     * attach button again.
     */
    private final View.OnClickListener mDelListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Are you sure you want to delete this attachment", val -> {
                if (val == 0
                        && ((FileAttachmentModel) v.getTag()) != null &&
                        ListUtil.isValidList(AddTaskDataModel.getInstance().mAttachmentList)) {
                    AddTaskDataModel.getInstance().mAttachmentList.clear();
                    ImageUtil.updateAttachmentViewAll(getAct(), "direction_task_and_alert",
                            mAttachmentsLayout, AddTaskDataModel.getInstance().mAttachmentList,
                            mDelListener);
                    mImageBitmap = null;
                    setAttachmentLayout();
                }
            });
        }
    };

    /**
     * Document update uses a single-choice provider spinner, whose clear action sets the assignee
     * list to null; every other flow uses the read-only "Assigned To" text field that opens the
     * picker.
     */
    private void setProviderLayout() {
        if (TaskEnum.isFromDocumentUpdate(mDirection)) {
            if (getActivity() != null)
                mProviderSp = SpinnerUtil.getCustomSpinner(getAct(), "Assigned To", R.id.sp_provider, true, () -> AddTaskDataModel.getInstance().mAssignToList = null);
            showProSp(true);
        } else {
            showProSp(false);

            mAssignToET = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Assigned To", R.id.task_edit_assign_to, true, false, null);
        }
    }

    /**
     * Binds adapters and click handlers once the views exist. Settings-backed widgets (type,
     * priority, status, provider spinner) are filled from TaskAndAlertSettingModel when it is
     * already loaded; otherwise type and priority are filled in the callback of
     * loadTaskAndAlertSettings.
     */
    private void populateDefaultData() {

        setToRvAdapter();
        setPatientSearchLayout(R.id.edit_attach_patient);
        // Each date picker is attached both to the container id and to the EditText itself, so a
        // tap on either opens it.
        View.OnClickListener mDueDateClickListener = view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDueDateET, false, false);
        mAQuery.id(R.id.edit_due_Date).clicked(mDueDateClickListener);
        mDueDateET.setOnClickListener(mDueDateClickListener);

        View.OnClickListener mStartDateClickListener = view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mStartDateET, false, false);
        mAQuery.id(R.id.edit_start_date).clicked(mStartDateClickListener);
        mStartDateET.setOnClickListener(mStartDateClickListener);

        if (TaskEnum.isFromDocumentUpdate(mDirection)) {
            if (TaskAndAlertSettingModel.getInstance().isValidProviders()) {
                // Picking a provider in the document flow replaces the assignee list with a new
                // list holding only that provider.
                SpinnerUtil.setSpinnerAdapter(getAct(), mProviderSp, SpinnerUtil.getSpinnerData(TaskAndAlertSettingModel.getInstance().response.data.providerList), item -> {
                    AddTaskDataModel.getInstance().mAssignToList = new ArrayList<>();
                    AddTaskDataModel.getInstance().mAssignToList.add((Provider) item.dataItem);
                });
                showProSp(true);
            }
        } else {
            // If providers are not loaded yet, settings are fetched first and the picker opens in
            // the callback; otherwise it opens at once.
            View.OnClickListener assignToClickListener = view -> {
                if (!TaskAndAlertSettingModel.getInstance().isValidProviders()){
                    TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), true, this::shownProviderDialog);
                }else {
                    shownProviderDialog();
                }
            };

            showProSp(false);
            mAQuery.id(R.id.task_edit_assign_to).clicked(assignToClickListener);
            mAssignToET.setOnClickListener(assignToClickListener);
            mAssignToCrossImgV = mAQuery.id(R.id.task_edit_assign_to).getView().findViewById(R.id.imgDateCross);
            // The cross clears only the provider list and blanks the field; the group list is left
            // as it is.
            mAssignToCrossImgV.setOnClickListener(v -> {
                AddTaskDataModel.getInstance().mAssignToList.clear();
                setAssignToText(NONE);
            });
        }
        // When priorities are missing, settings are loaded and both type and priority are bound in
        // the callback. The type block below can start a second load with the same callback, so
        // either adapter may be set twice.
        if (TaskAndAlertSettingModel.getInstance().isValidPriority()) {
            AutoCompleteUtil.setWithLocalData(getAct(), mPriorityAutoComp, TaskAndAlertSettingModel.getInstance().response.data.priority, NONE, (item) -> {
                NoteStatus obj = (NoteStatus) item;
                AddTaskDataModel.getInstance().priority = obj;
                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_priority, true, () -> AddTaskDataModel.getInstance().priority = null);
            });
        } else {
            TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), false, () -> {
                if (TaskAndAlertSettingModel.getInstance().isTypesValid())
                    AutoCompleteUtil.setWithLocalData(getAct(), mTypeAutoComp, TaskAndAlertSettingModel.getInstance().response.data.type, NONE, (item) -> {
                        NoteStatus obj = (NoteStatus) item;
                        AddTaskDataModel.getInstance().type = obj;
                        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_type, true, () -> AddTaskDataModel.getInstance().type = null);
                    });

                if (TaskAndAlertSettingModel.getInstance().isValidPriority())
                    AutoCompleteUtil.setWithLocalData(getAct(), mPriorityAutoComp, TaskAndAlertSettingModel.getInstance().response.data.priority, NONE, (item) -> {
                        NoteStatus obj = (NoteStatus) item;
                        AddTaskDataModel.getInstance().priority = obj;
                        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_priority, true, () -> AddTaskDataModel.getInstance().priority = null);
                    });
            });
        }

        if (TaskAndAlertSettingModel.getInstance().isTypesValid())
            AutoCompleteUtil.setWithLocalData(getAct(), mTypeAutoComp, TaskAndAlertSettingModel.getInstance().response.data.type, NONE,
                    (item) -> {
                        NoteStatus obj = (NoteStatus) item;
                        AddTaskDataModel.getInstance().type = obj;
                        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_type, true, () -> AddTaskDataModel.getInstance().type = null);
                    });
        else {
            TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), false, () -> {
                if (TaskAndAlertSettingModel.getInstance().isTypesValid())
                    AutoCompleteUtil.setWithLocalData(getAct(), mTypeAutoComp, TaskAndAlertSettingModel.getInstance().response.data.type, NONE,
                            (item) -> {
                                NoteStatus obj = (NoteStatus) item;
                                AddTaskDataModel.getInstance().type = obj;
                                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_type, true, () -> AddTaskDataModel.getInstance().type = null);
                            });
                if (TaskAndAlertSettingModel.getInstance().isValidPriority())
                    AutoCompleteUtil.setWithLocalData(getAct(), mPriorityAutoComp, TaskAndAlertSettingModel.getInstance().response.data.priority, NONE, (item) -> {
                        NoteStatus obj = (NoteStatus) item;
                        AddTaskDataModel.getInstance().priority = obj;
                        AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_priority, true, () -> AddTaskDataModel.getInstance().priority = null);
                    });
            });
        }

        // The status spinner is filled only if statuses are already cached; this method never
        // loads them.
        if (TaskAndAlertSettingModel.getInstance().isValidStatuses())
            SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSp, SpinnerUtil.getSpinnerData(TaskAndAlertSettingModel.getInstance().response.data.status),
                    item -> AddTaskDataModel.getInstance().status = (NoteStatus) item.dataItem);
    }

    /**
     * Shows one assignee widget and hides the other: the provider spinner for document updates,
     * the text-field row for all other flows.
     */
    private void showProSp(boolean forDoc) {
        showView(mAQuery, forDoc ? R.id.sp_provider : R.id.ll_assign_to);
        goneView(mAQuery, forDoc ? R.id.ll_assign_to : R.id.sp_provider);
    }

    /**
     * Writes the draft's values into the widgets that populateDefaultData has bound. Order
     * matters: setAssignToText can force mAssigneeChecked to true, and updateCheckBox then applies
     * it; the location comes last because it depends on the location cache.
     */
    private void populateOldData() {

        // A new draft with no priority gets the entry whose slug is "medium", if the settings
        // contain one.
        if (TaskAndAlertSettingModel.getInstance().isValidPriority() && AddTaskDataModel.getInstance().priority == null) {
            final NoteStatus obj = (NoteStatus) DataUtil.getObjByKV(TaskAndAlertSettingModel.getInstance().response.data.priority, "slug", "medium");
            if (obj != null)
                AddTaskDataModel.getInstance().priority = obj;
        }

        if (AddTaskDataModel.getInstance().priority != null) {
            AutoCompleteUtil.setDefaultData(mPriorityAutoComp, AddTaskDataModel.getInstance().priority.toString());
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_priority, true, () -> AddTaskDataModel.getInstance().priority = null);
        }

        if (AddTaskDataModel.getInstance().type != null) {
            // A new task outside the fax flow only shows the type. Editing a task or coming from a
            // fax also shows the reply-to fax section, and only when a type is set.
            if (mTaskAndAlertModel == null && !TaskEnum.isFromFax(mDirection)) {
                if (TaskEnum.isFromVoiceMessage(mDirection)) {
                    AutoCompleteUtil.setDefaultData(mTypeAutoComp, AddTaskDataModel.getInstance().type.toString());
                    AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_type, true, () -> AddTaskDataModel.getInstance().type = null);
                } else {
                    AutoCompleteUtil.setDefaultData(mTypeAutoComp, AddTaskDataModel.getInstance().type.toString());
                    AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_type, true, () -> AddTaskDataModel.getInstance().type = null);
                }
            } else {
                // fax flow: show the reply-to fax number entry
                showView(mAQuery, R.id.toAutoCompleteTv);
                mTaskTopLayout.findViewById(R.id.ll_fax_number).setVisibility(View.VISIBLE);
                // The add-contact icon opens the address book screen with the task-and-alert
                // direction.
                mTaskTopLayout.findViewById(R.id.img_add_contact).setOnClickListener(v -> pushScreen(AddAddressBookFragment.newInstance("direction_task_and_alert", null)));
                if (AddTaskDataModel.getInstance().faxData != null && TextUtils.isTextValid(AddTaskDataModel.getInstance().faxData.number_dialed))
                    updateTitleForFax(AddTaskDataModel.getInstance().faxData.number_dialed);

                AutoCompleteUtil.setDefaultData(mTypeAutoComp, AddTaskDataModel.getInstance().type.toString());
                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.spinner_task_type, true, () -> AddTaskDataModel.getInstance().type = null);
                // A provider read from the fax by OCR replaces all assignees and the label is
                // refreshed at once.
                if (AddTaskDataModel.getInstance().faxData != null && AddTaskDataModel.getInstance().faxData.providerOCR != null) {
                    AddTaskDataModel.getInstance().mAssignToList.clear();
                    AddTaskDataModel.getInstance().mAssignToList.add(AddTaskDataModel.getInstance().faxData.providerOCR);
                    setAssignToText();
                }
            }
        }

        if (AddTaskDataModel.getInstance().status != null) {
            SpinnerUtil.setSpinnerDefaultData(mStatusSp, AddTaskDataModel.getInstance().status.toString());
        }

        // The start date falls back to today's date when the draft has none; the due date is
        // written only when the draft has one.
        mStartDateET.setText(getSelectedDate(AddTaskDataModel.getInstance().start));

        if (TextUtils.isValidValues(AddTaskDataModel.getInstance().dueOn))
            mDueDateET.setText(AddTaskDataModel.getInstance().dueOn);

        if (TextUtils.isTextValid(AddTaskDataModel.getInstance().title))
            mTitleET.setText(TextUtils.getValidText(AddTaskDataModel.getInstance().title));

        mNoteET.setText(TextUtils.getValidText(AddTaskDataModel.getInstance().note));
        mRemarksET.setText(TextUtils.getValidText(AddTaskDataModel.getInstance().reviewRemarks));
        setAssignToText();
        updateCheckBox();
        // The status spinner is locked when the draft has a positive fax id and its type slug is
        // "document_review", compared without regard to case.
        if (!TextUtils.isNotPositiveInt(AddTaskDataModel.getInstance().faxId) && AddTaskDataModel.getInstance().type != null && TextUtils.isValidValues(AddTaskDataModel.getInstance().type.slug) && AddTaskDataModel.getInstance().type.slug.equalsIgnoreCase("document_review") && isValidAct()) {
            SpinnerUtil.disableSpinner(getAct(), mStatusSp);
        }
        setLocationSpinnerData();
    }

    /**
     * Receives a name and number chosen from fax search or the address book; duplicates are
     * skipped and the text field is cleared in both cases.
     */
    private final SetFaxNumberListener setFaxNumberListener = (name, number) -> {
        if (!AddTaskDataModel.getInstance().isAlreadyAdded(number)) {
            AddTaskDataModel.getInstance().addNumberToList(name, number);
            setToRvAdapter();
        }
        mToAutoCompleteTv.setText(NONE);
    };

    /**
     * Rewrites the title only when it is empty or already looks like a fax-number title, so a
     * title the user typed is kept; the new title is the masked number, " - ", and the current
     * date-time.
     */
    private void updateTitleForFax(final String number) {
        if (TextUtils.isEmptyET(mTitleET) || (FaxUtil.isTitleWFaxNumber(TextUtils.getFieldText(mTitleET)))) {
            mTitleET.setText(TextUtils.getValidText(PhoneNumberMaskUtil.getMaskedText(number)) +
                    " - " + DateTimeUtil.getDateTimeForLinkFax());
        }
    }

    private void updateCheckBox() {
        Logger.log("updateCheckBox ");
        mAssignCheckBox.setChecked(AddTaskDataModel.getInstance().mAssigneeChecked);
    }

    /**
     * Returns the given date when it has a usable value, and today's date otherwise.
     */
    private String getSelectedDate(String start) {
        String currentDate = DateTimeUtil.getCurrentDate(true);
        if (TextUtils.isValidValues(start))
            return start;
        else
            return currentDate;
    }

    /**
     * Binds patient search to the draft's patient list. In the fax flow a patient read from the
     * fax by OCR then replaces the whole list before the adapter is built.
     */
    private void setPatientSearchLayout(final int resId) {
        PatientSearchUtil.setPatientSearchAutoComplete(mAQuery, resId, mPatientAutoCompete, AddTaskDataModel.getInstance().mPatientList,
                list -> setPatientRVAdapter());
        if (TaskEnum.isFromFax(mDirection) && AddTaskDataModel.getInstance().faxData != null && AddTaskDataModel.getInstance().faxData.patientOCR != null) {
            AddTaskDataModel.getInstance().mPatientList.clear();
            AddTaskDataModel.getInstance().mPatientList.add(AddTaskDataModel.getInstance().faxData.patientOCR);
        }
        setPatientRVAdapter();
    }

    private final PatientCrossListener patientCrossListener = this::updatePatientAutoCompleteVisibility;

    /**
     * Only the document flow swaps the search field for the patient list once a patient is
     * attached, and swaps back when the list empties through the cross listener.
     */
    private void updatePatientAutoCompleteVisibility() {
        if (TaskEnum.isFromDocumentUpdate(mDirection)) {
            if (ListUtil.isValidList(AddTaskDataModel.getInstance().mPatientList)) {
                mAQuery.id(R.id.edit_attach_patient).gone();
                mAQuery.id(R.id.recycler_patients).visible();
            } else {
                mAQuery.id(R.id.edit_attach_patient).visible();
                mAQuery.id(R.id.recycler_patients).gone();
            }
        }
    }

    /**
     * The flag passed is false when opened from a patient and true otherwise; the view swap is
     * applied after every rebuild.
     */
    private void setPatientRVAdapter() {
        PatientSearchUtil.setPatientSearchAdapter(mAQuery, !TaskEnum.isFromPat(mDirection), mPatientsRV,
                AddTaskDataModel.getInstance().mPatientList, R.id.recycler_patients, getListenerForPatientRemoved());
        updatePatientAutoCompleteVisibility();
    }

    /**
     * Only the document flow gets a removal listener; the other flows pass null.
     */
    private PatientCrossListener getListenerForPatientRemoved() {
        if (TaskEnum.isFromDocumentUpdate(mDirection))
            return patientCrossListener;
        else
            return null;
    }

    /**
     * Saves the typed text, then checks in a fixed order, stopping at the first failure with a
     * toast: title, at least one provider or group, start date, type, due date after start. In the
     * fax flow a typed but unconfirmed number is added before the save prompt.
     */
    private void addTaskAndAlert() {
        saveDataIntoModel();
        if (!TextUtils.isValidValues(AddTaskDataModel.getInstance().title))
            showToast("Please enter Title");
        else if (!isValidAssignToList() && !isValidGroupsToList())
            showToast("Please select at least one assignee");
        else if (!TextUtils.isValidValues(AddTaskDataModel.getInstance().start))
            showToast("Please select Start Date");
        else if (AddTaskDataModel.getInstance().type == null)
            showToast("Please select Type");
        else if (DateTimeUtil.isStartDateGreater(mStartDateET, mDueDateET))
            showToast("Due date must be greater than start date");
        else {
            if (isFaxFlow() && mToAutoCompleteTv != null && !TextUtils.isEmptyAutoComp(mToAutoCompleteTv) && TextUtils.isFaxNumberLimitValid(mToAutoCompleteTv.getText().toString())) {
                addFreeTextNumber(mToAutoCompleteTv, false);
            }
            // Submission happens only on choice 0 of the prompt. The service call receives no task
            // data itself; the callback is named by a string, so the method's name must stay
            // "addTaskAndAlertCallback".
            DialogUtil.showConformationDialog(getAct(), "Save", mTaskAndAlertModel != null ? "Are you sure you want to update?" : Constants.SAVE_MSG, val -> {
                if (val == 0) {
                    TaskAndAlertListModel.forFaxUpdate = true;
                    mTaskAndAlertService.addTaskAndAlert(new CallBack(this, "addTaskAndAlertCallback"), true);
                }
            });
        }
    }


    /**
     * Result code "0" means success: the draft is cleared but keeps the direction and the fax id
     * for the screen that follows. Any other code leaves the form and draft as they are.
     */
    public void addTaskAndAlertCallback(final Object caller, final Object model) {
        GeneralModel.getInstance().setList(((GeneralModel) model));
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            final String faxId = AddTaskDataModel.getInstance().faxId;
            AddTaskDataModel.getInstance().onClearData();
            AddTaskDataModel.getInstance().direct = mDirection;
            AddTaskDataModel.getInstance().faxId = faxId;
            // Document updates pop back to the task list screen; every other flow pops one level
            // and sends null as transfer data.
            if (TaskEnum.isFromDocumentUpdate(mDirection)) {
                Util.popupUntilPassingFragment(getAct(), TaskAndAlertListFragment.class.getName());
            } else {
                popupBackDefault();
                setTransferData(null);
            }
        }
    }

    @Override
    public void onCustomBackPress() {
        // Edit mode leaves without asking; a new task asks before discarding only when
        // isDataChanged returns true.
        if (mTaskAndAlertModel != null || !isDataChanged()) {
            super.onCustomBackPress();
        } else {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, val -> {
                if (val == DialogUtil.CONFIRM_YES)
                    AddTaskAndAlertFragment.super.onCustomBackPress();
            });
        }
    }

    /**
     * Copies only the text fields and the checkbox into the draft; lists, dates chosen in pickers
     * and spinner choices are written into the draft when they are picked.
     */
    private void saveDataIntoModel() {
        AddTaskDataModel.getInstance().title = TextUtils.getFieldText(mTitleET);
        AddTaskDataModel.getInstance().dueOn = TextUtils.getFieldText(mDueDateET);
        AddTaskDataModel.getInstance().start = TextUtils.getFieldText(mStartDateET);
        AddTaskDataModel.getInstance().note = TextUtils.getFieldText(mNoteET);
        AddTaskDataModel.getInstance().mAssigneeChecked = mAssignCheckBox.isChecked();
        AddTaskDataModel.getInstance().reviewRemarks = TextUtils.getFieldText(mRemarksET);
    }

    @Override
    public void onDestroyView() {
        // The capture listener and dictation are released before the views are nulled.
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
        NuanceUtil.getInstance().close();
        // All cleanup shares one try block whose exceptions are ignored, so a failure stops the
        // rest of the nulling but super.onDestroyView still runs.
        try {
            mTypeAutoComp = clearAutoListener(mTypeAutoComp);
            mPriorityAutoComp = clearAutoListener(mPriorityAutoComp);
            mLocationAutoComp = clearAutoListener(mLocationAutoComp);
            mPatientAutoCompete = clearAutoListener(mPatientAutoCompete);
            mToAutoCompleteTv = clearAutoListener(mToAutoCompleteTv);
            mPatientsRV = RecyclerViewUtil.clearRv(mPatientsRV);
            mToNumberRv = RecyclerViewUtil.clearRv(mToNumberRv);
            mStatusSp = clearSpListener(mStatusSp);
            mProviderSp = clearSpListener(mProviderSp);
            mTitleET = null;
            mAssignToET = null;
            mNoteET = null;
            mStartDateET = null;
            mDueDateET = null;
            mRemarksET = null;
            mAssignToCrossImgV.setOnClickListener(null);
            mAssignToCrossImgV = null;
            mAssignCheckBox = null;
            mAttachmentsLayout = null;
            mTaskTopLayout = null;
            mImageBitmap.recycle();
            mImageBitmap = null;
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // The bottom button row is what the keyboard handling moves when the keyboard shows or
        // hides.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    //----------- Check if data changed ----------//
    private boolean isDataChanged() {
        // Returns true when any one of these helper checks holds for the text fields, the patient
        // search text, the status spinner, or the type and priority fields.
        return TextUtils.isEmptyET(mTitleET, mAssignToET, mNoteET, mStartDateET, mDueDateET, mRemarksET) ||
                !TextUtils.isTextValid(mPatientAutoCompete.getText().toString()) ||
                TextUtils.isEmptySp(mStatusSp) ||
                TextUtils.isEmptyAutoComp(mTypeAutoComp, mPriorityAutoComp);
    }

    /**
     * Callback fired when a patient is removed from the list; only the document flow uses it, to
     * show the search field again.
     */
    public interface PatientCrossListener {
        void onPatientRemoved();
    }

    /**
     * Runs only while the activity is valid and there is at least one reply-to number. The title
     * is refreshed from the last number in the list, and a new adapter is built over the whole
     * list each time.
     */
    private void setToRvAdapter() {
        if (isValidAct() && AddTaskDataModel.getInstance().isValidToNumber()) {
            updateTitleForFax(AddTaskDataModel.getInstance().replyToNumList.get(AddTaskDataModel.getInstance().replyToNumList.size() - 1).fax);
            mAQuery.id(R.id.rv_to_numbers).visible();
            mToNumberRv.setAdapter(null);
            FaxToRvAdapter faxRvAdapter = new FaxToRvAdapter(getAct(), AddTaskDataModel.getInstance().replyToNumList, R.layout.fax_to_list_item_gray);
            mToNumberRv.setAdapter(faxRvAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mToNumberRv);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
    }


    /**
     * Chooses where reply-to fax data comes from: the edited task first, then the document task
     * kept in AppData, then the viewed task.
     */
    private TaskAndAlertModel getTaskDataFFaxNum() {
        if (mTaskAndAlertModel != null)
            return mTaskAndAlertModel;
        else if (AppData.getInstance().getTaskDataForDocument() != null)
            return AppData.getInstance().getTaskDataForDocument();
        else
            return AppData.getInstance().getTaskDataForView();
    }


    /**
     * Shows either the chosen-number list with its hint or the entry field, never both.
     */
    private void updateNumView(final boolean isNum) {
        mTaskTopLayout.findViewById(R.id.rv_to_numbers).setVisibility(isNum ? View.VISIBLE : View.GONE);
        mTaskTopLayout.findViewById(R.id.toAutoCompleteTv).setVisibility(isNum ? View.GONE : View.VISIBLE);
        mTaskTopLayout.findViewById(R.id.tv_reply_to_fax_hint).setVisibility(isNum ? View.VISIBLE : View.GONE);

    }

    /**
     * True only when a type is set and the screen either edits a task or was opened from a fax.
     */
    private boolean isFaxFlow() {
        return AddTaskDataModel.getInstance().type != null && (mTaskAndAlertModel != null || TaskEnum.isFromFax(mDirection));
    }
}
