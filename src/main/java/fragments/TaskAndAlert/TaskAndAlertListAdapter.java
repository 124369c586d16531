/*
 * Renders task and alert cards in a RecyclerView and routes taps on them to dialogs, editors and
 * viewers. The direction value given at construction selects between a history layout (remarks,
 * updater and creation time, no card taps) and an active layout (patients, start and due dates,
 * tap to edit, long press for more options). When multi-select is switched on from outside, most
 * tap handlers first go through handleOnClickForMultiSelect, which toggles the item in the shared
 * MultiTaskDataModel singleton, tells the optional listener and redraws every row. The long-press
 * dialog reaches a patient summary, fax detail or document viewer, writing shared AppData or
 * DocumentsUtil state before it swaps the fragment.
 */
package fragments.TaskAndAlert;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.Documents.DocumentDetailsFragment;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.models.MultiTaskDataModel;
import fragments.Patients.models.PatientRightSearchCheckModel;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.AttachmentDataModel;
import fragments.TaskAndAlert.models.TaskAndAlertModel;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FieldUtil;
import util.utilities.ImageUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.ViewScaler;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class TaskAndAlertListAdapter extends RecyclerView.Adapter<TaskAndAlertListAdapter.ItemViewHolder> {

    /**
     * Held by reference as passed in, so getItemCount and getItem reflect the caller's list;
     * changes to it show only after a notify call.
     */
    private final ArrayList<TaskAndAlertModel> dataList;
    private final FragmentActivity mActivity;
    /**
     * Compound drawable padding in pixels; it is applied to four labels in every holder and again
     * to the patient label in history mode.
     */
    private int padding = 10;
    private ViewScaler mViewScaler;
    /**
     * Screen mode passed to TaskEnum.isFromHistory, isFromViewFax and isFromPat; it decides which
     * rows are filled and which click handlers are attached.
     */
    private int mDirection;
    /**
     * While true, taps toggle selection instead of running their normal action, and selected cards
     * get the selected background.
     */
    private boolean mIsMultiSelectActive;
    /**
     * Optional; handleOnClickForMultiSelect checks for null before calling it.
     */
    private IOnTaskSelectedListener mOnTaskSelectionListener;

    TaskAndAlertListAdapter(FragmentActivity activity, ArrayList<TaskAndAlertModel> dataList, ViewScaler scaler, int direction) {
        this.mActivity = activity;
        this.dataList = dataList;
        this.mViewScaler = scaler;
        this.mDirection = direction;
    }

    /**
     * Only stores the flag and does not redraw, so cards that are already bound keep their old
     * background until they are bound again.
     */
    public void setMultiSelectActive(boolean isMultiSelectActive) {
        this.mIsMultiSelectActive = isMultiSelectActive;
    }

    public void setOnTaskSelectionListener(IOnTaskSelectedListener onTaskSelectionListener) {
        this.mOnTaskSelectionListener = onTaskSelectionListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is ignored because there is a single row kind.
        View itemView = ListItemUtil.getInflatedLayout(mActivity, R.layout.task_and_alert_item_layout, parent);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        //get Current Item
        final TaskAndAlertModel item = getItem(position);

        // Unknown or missing types fall back to the fax icon, so a drawable is always set.
        int drawable = getTaskTypeIcon(item.type);
        holder.titleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0);
        String title = TextUtils.makeFirstLetterCapital(item.title);
        holder.titleTv.setText(title);

        // Recycled rows may still carry an old click listener, so the history branch resets the
        // icon and listener first and enables them only when comments exist.
        if (TaskEnum.isFromHistory(mDirection)) {
            holder.patientNameTv.setText(mActivity.getString(R.string.remarks));
            holder.patientNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_task_review_disable, 0, 0, 0);
            holder.patientNameTv.setOnClickListener(null);
            holder.patientNameTv.setCompoundDrawablePadding(padding);
            if (TextUtils.isValidValues(item.comments)) {
                holder.patientNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_task_review, 0, 0, 0);
                // The remarks popup is skipped while multi-select is active because the tap is
                // used for selection.
                holder.patientNameTv.setOnClickListener(view -> {
                    if (handleOnClickForMultiSelect(item)) {
                        return;
                    }
                    DialogUtil.showInformationDialog(mActivity, mActivity.getString(R.string.remarks), item.comments, null);
                });
            }
        } else {
            // Each patient becomes "name - info" followed by the separator, e.g. two patients give
            // "A - x" + SEP + "B - y" + SEP, and the trailing separator is then stripped.
            if (item.isValidPatients()) {
                String patientListString = "";
                for (Patient patient : item.patients) {
                    patientListString += getPatientName(patient) + " - " + PatientUtil.getInfoForTask(patient) + Constants.SEPARATOR;
                }
                patientListString = TextUtils.removeSeparatorFromEnd(patientListString);
                holder.patientNameTv.setText(patientListString);
            } else {
                holder.patientNameTv.setText("");
            }
        }

        // INVISIBLE rather than GONE keeps the row's space when there are no assignees.
        holder.toAssignedNameTv.setVisibility(View.INVISIBLE);
        String assignedNames = "";
        if (item.isValidAssignTo()) {
            assignedNames = ListUtil.getListByKeySeparator(item.assignToList, "name");
        }
        // Group titles are shown only when autoCompleteAll reads as true, and they come first:
        // groups "Nurses" and assignee "Ann" give "Nurses" + SEP + "Ann".
        if (item.isValidGroups() && TextUtils.getBoolFromStr(item.autoCompleteAll)) {
            String groupNames = ListUtil.getListByKeySeparator(item.groups, "title");
            if (TextUtils.isTextValid(groupNames)) {
                if (TextUtils.isTextValid(assignedNames)) {
                    assignedNames = groupNames + Constants.SEPARATOR + assignedNames;
                } else {
                    assignedNames = groupNames;
                }
            }
        }
        if (TextUtils.isTextValid(assignedNames)) {
            holder.toAssignedNameTv.setVisibility(View.VISIBLE);
            holder.toAssignedNameTv.setText(assignedNames);
            holder.toAssignedNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_provider, 0, 0, 0);
        }
        // Visibility is checked on the status key but the text comes from statusTitle; an
        // unrecognised key yields drawable 0, so the text shows with no dot.
        holder.statusTv.setVisibility(View.GONE);
        if (TextUtils.isTextValid(item.status)) {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.statusTv.setText(item.statusTitle);
            holder.statusTv.setCompoundDrawablesWithIntrinsicBounds(getStatusDrawable(item.status), 0, 0, 0);
        }
        // The completed date is taken from the updated timestamp, since no separate completion
        // field is read.
        if (TextUtils.areTwoStringEqual(item.status, "completed")) {
            holder.completedDateLayout.setVisibility(View.VISIBLE);
            String dateStr = "Completed On: " + TaskAndAlertUtil.getInstance().getDate(item.updated);
            holder.completedDateTv.setText(dateStr);
        } else {
            holder.completedDateLayout.setVisibility(View.GONE);
        }

        // The priority chip uses the priority key for its background and priorityTitle for its
        // text, and is hidden again for recycled rows with no priority.
        holder.priorityTv.setVisibility(View.GONE);
        if (TextUtils.isTextValid(item.priority)) {
            holder.priorityTv.setVisibility(View.VISIBLE);
            holder.priorityTv.setText(item.priorityTitle);
            holder.priorityTv.setTextColor(ColorUtil.getWColor(mActivity));
            holder.priorityTv.setBackgroundResource(ColorUtil.getPriorityBg(item.priority));
        }
        // In history mode the due-date label is reused for the updater's name plus the created
        // timestamp, shown only when both updated and updatedByName are valid.
        if (TaskEnum.isFromHistory(mDirection)) {
            holder.startDateTv.setVisibility(View.INVISIBLE);
            holder.dueDateTv.setVisibility(View.GONE);
            if (TextUtils.isValidValues(item.updated, item.updatedByName)) {
                holder.dueDateTv.setVisibility(View.VISIBLE);
                String name = item.updatedByName + Constants.SEPARATOR + DateTimeUtil.getDisplayDateTimeSSAMPM(item.created);
                holder.dueDateTv.setText(name);
            }
        } else {
            holder.dueDateTv.setVisibility(View.GONE);
            // The colour is reset to cyan on every bind so that a recycled row that was red for a
            // flagged task does not stay red.
            setTextColor(holder.dueDateTv);
            if (TextUtils.isValidValues(item.dueTime)) {
                holder.dueDateTv.setVisibility(View.VISIBLE);
                String dateStr = "Due Date: " + TaskAndAlertUtil.getInstance().getDate(item.dueTime);
                holder.dueDateTv.setText(dateStr);

                try {
                    // A redFlag of exactly 1 turns the due date red; any other value leaves it
                    // cyan.
                    if (item.redFlag == 1) {
                        setTextColorRed(holder.dueDateTv);
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
            if (TextUtils.isTextValid(item.startOn)) {
                holder.startDateTv.setVisibility(View.VISIBLE);
                String dateStr = "Start Date: " + TaskAndAlertUtil.getInstance().getDate(item.startOn);
                holder.startDateTv.setText(dateStr);
            }
        }
        // Notes start disabled with no listener and are enabled only when a description exists,
        // again so that recycled rows are cleared.
        ListItemUtil.setLDrawable(holder.notesTv, R.drawable.ic_disable_view_note);
        holder.notesTv.setOnClickListener(null);
        if (TextUtils.isValidValues(item.description)) {
            ListItemUtil.setLDrawable(holder.notesTv, R.drawable.ic_view_note);
            holder.notesTv.setOnClickListener(view -> {
                if (handleOnClickForMultiSelect(item)) {
                    return;
                }
                DialogUtil.showInformationDialog(mActivity, mActivity.getString(R.string.notes), item.description, null);
            });
        }
        // Both card listeners are cleared first, so history rows end up with no card actions at
        // all.
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnClickListener(null);
        if (!TaskEnum.isFromHistory(mDirection)) {
            // View-fax mode keeps the tap-to-edit action but gets no long-press options menu.
            if (!TaskEnum.isFromViewFax(mDirection)) {
                holder.itemView.setOnLongClickListener(view -> {
                    if (handleOnClickForMultiSelect(item)) {
                        return true;
                    }
                    showMoreOptionDialog(item);
                    return true;
                });
            }
            holder.itemView.setOnClickListener(view -> {
                if (handleOnClickForMultiSelect(item)) {
                    return;
                }
                // The shared task draft is cleared before the editor opens, so fields from a
                // previously opened task do not leak into this one.
                AddTaskDataModel.getInstance().onClearData();
                int listDirection = 0;
                // Only document_review tasks open the editor in UPDATE_DOCUMENT_TASK mode; all
                // other types pass direction 0.
                if (TextUtils.isValidValues(item.type) && item.type.equalsIgnoreCase("document_review")) {
                    listDirection = TaskEnum.ListDirect.UPDATE_DOCUMENT_TASK.ordinal();
                }
                BaseActivity.replaceFragmentByTag(mActivity, AddTaskAndAlertFragment.newInstance(item, listDirection));
            });
        }

        // The attachment area is hidden and its listener removed on each bind, then shown only
        // when the item has attachment data.
        ListItemUtil.goneViews(holder.attachmentLayout);
        holder.attachmentTv.setOnClickListener(null);
        if (item.attachmentData != null) {
            final AttachmentDataModel attachmentData = item.attachmentData;
            holder.attachmentImgV.setImageResource(ImageUtil.getImgResource(attachmentData.title));
            holder.attachmentTv.setText(attachmentData.title);
            ListItemUtil.showViews(holder.attachmentImgV, holder.attachmentTv, holder.attachmentLayout);
            holder.attachmentTv.setOnClickListener(view -> {
                if (handleOnClickForMultiSelect(item)) {
                    return;
                }
                String uuid = attachmentData.uuid;
                // The preview is resolved from the attachment's title, MIME type and uuid under
                // the task-and-alert direction key.
                DocumentsUtil.invokePreviewDocs(mActivity, "direction_task_and_alert", attachmentData.title, attachmentData.mimeType, uuid);
            });
        }
        // A rejected flag reveals the attachment area with the reject icon even when there is no
        // attachment; this tap bypasses multi-select handling.
        if (TextUtils.isTextValid(item.rejectedFlag)) {
            ListItemUtil.showViews(holder.attachmentLayout, holder.rejectImgv);
            holder.rejectImgv.setOnClickListener(view -> DialogUtil.showInformationDialog(mActivity, "Alert!", item.rejectedFlag, null));
        }

        // The selected background appears only while multi-select is on, even if the shared model
        // still holds the item.
        if (mIsMultiSelectActive && MultiTaskDataModel.getInstance().containsItem(item)) {
            holder.itemView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_card_rounded_selectable_selected));
        } else {
            holder.itemView.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.bg_card_rounded_selectable));
        }

    }

    /**
     * Returns true when the tap was used for selection, so callers return before their normal
     * action; it returns false only when multi-select is off.
     */
    private boolean handleOnClickForMultiSelect(TaskAndAlertModel dto) {
        if (mIsMultiSelectActive) {
            // In view-fax mode an item without a positive entityId cannot be selected; the tap is
            // still consumed so nothing else runs.
            if (TaskEnum.isFromViewFax(mDirection) && TextUtils.isNotPositiveInt(dto.entityId)) {
                ToastUtil.getInstance().showToastMsg(mActivity, "Error selecting task");
                return true;
            }
            if (MultiTaskDataModel.getInstance().containsItem(dto)) {
                MultiTaskDataModel.getInstance().removeTaskData(dto);
            } else {
                MultiTaskDataModel.getInstance().addTaskData(dto);
            }
            if (mOnTaskSelectionListener != null) {
                mOnTaskSelectionListener.onTaskSelectionUpdated();
            }
            // Every row is rebound so that backgrounds match the new selection state.
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive match that is false for invalid or empty types, so getTaskTypeIcon never
     * calls equalsIgnoreCase on null.
     */
    private boolean validateType(String type, String taskType) {
        return TextUtils.isValidValues(type) && type.equalsIgnoreCase(taskType);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public TaskAndAlertModel getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Protected, so a subclass can change how patient names appear in the joined patient line.
     */
    protected String getPatientName(Patient patient) {
        return patient.getPatientFullName();
    }

    //Transform textView Property
    private void setTextViewPadding(TextView... views) {
        for (TextView view : views) {
            view.setCompoundDrawablePadding(padding);
        }
    }

    //Transform textView Property
    private void setTextColor(TextView... views) {
        for (TextView view : views) {
            // The cyan comes from the bottom-sheet library's resources; it is the default colour
            // for dates and titles.
            view.setTextColor(ContextCompat.getColor(mActivity, com.cocosw.bottomsheet.R.color.cyan_light));
        }
    }

    private void setTextColorRed(TextView view) {
        // The red comes from the SDK library's resources and marks flagged due dates.
        view.setTextColor(ContextCompat.getColor(mActivity, com.zaltero.sdk.R.color.red));
    }

    /**
     * Each card row is a two-label layout, so the holder takes the left and right labels of four
     * rows; as an inner class it reaches mActivity and the styling helpers.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        TextView priorityTv;
        TextView toAssignedNameTv;
        TextView statusTv;
        TextView patientNameTv;
        TextView notesTv;
        TextView startDateTv;
        TextView dueDateTv;
        LinearLayout completedDateLayout;
        TextView completedDateTv;
        LinearLayout attachmentLayout;
        TextView attachmentTv;
        ImageView attachmentImgV;
        ImageView rejectImgv;


        ItemViewHolder(View itemView) {
            super(itemView);
            LinearLayout taskNameLayout = itemView.findViewById(R.id.taskTitleTV);
            titleTv = taskNameLayout.findViewById(R.id.leftLabelTV);
            priorityTv = taskNameLayout.findViewById(R.id.rightLabelTV);
            LinearLayout assignToName = itemView.findViewById(R.id.assignToNameTV);
            toAssignedNameTv = assignToName.findViewById(R.id.leftLabelTV);
            statusTv = assignToName.findViewById(R.id.rightLabelTV);
            LinearLayout patientName = itemView.findViewById(R.id.patientNameTV);
            patientNameTv = patientName.findViewById(R.id.leftLabelTV);
            notesTv = patientName.findViewById(R.id.rightLabelTV);
            LinearLayout apptDate = itemView.findViewById(R.id.dateTV);
            startDateTv = apptDate.findViewById(R.id.leftLabelTV);
            dueDateTv = apptDate.findViewById(R.id.rightLabelTV);
            // The notes label text is set once here; binding only swaps its icon and listener.
            notesTv.setText(mActivity.getString(R.string.view_notes));
            completedDateLayout = itemView.findViewById(R.id.complete_date_tv);
            completedDateTv = completedDateLayout.findViewById(R.id.leftLabelTV);
            // The completed-date row uses just its left label, so the right one is hidden
            // permanently.
            completedDateLayout.findViewById(R.id.rightLabelTV).setVisibility(View.GONE);
            attachmentLayout = itemView.findViewById(R.id.attachmentLayout);
            attachmentTv = attachmentLayout.findViewById(R.id.linkedTextView);
            attachmentImgV = attachmentLayout.findViewById(R.id.attachmentImageView);
            rejectImgv = attachmentLayout.findViewById(R.id.rejectedImgV);
            ListItemUtil.goneViews(attachmentLayout);
            setTextViewPadding(titleTv, toAssignedNameTv, statusTv, notesTv);
            // Start and completed dates keep this cyan; the due date is re-coloured on every bind
            // because it can turn red.
            setTextColor(titleTv, startDateTv, dueDateTv, completedDateTv);
        }
    }

    /**
     * Checks the known type keys in order; "efax", null and any unknown type all map to the fax
     * icon.
     */
    private int getTaskTypeIcon(String type) {
        if (validateType(type, "efax")) {
            return R.drawable.ic_task_fax;
        } else if (validateType(type, "email")) {
            return R.drawable.ic_task_email;
        } else if (validateType(type, "reminder")) {
            return R.drawable.ic_task_reminder;
        } else if (validateType(type, "lab_order")) {
            return R.drawable.ic_task_lab_order;
        } else if (validateType(type, "radiology_order")) {
            return R.drawable.ic_task_radiology;
        } else if (validateType(type, "document_review")) {
            return R.drawable.ic_task_doc_review;
        }
        return R.drawable.ic_task_fax;
    }

    /**
     * The caller only reaches this after status passed isTextValid; 0 means "no drawable" for
     * setCompoundDrawablesWithIntrinsicBounds.
     */
    private int getStatusDrawable(String status) {
        if (status.equalsIgnoreCase("partially_resolved")) {
            return R.drawable.in_progress_circle_shape;
        } else if (status.equalsIgnoreCase("on_hold")) {
            return R.drawable.on_hold_circle_shape;
        } else if (status.equalsIgnoreCase("overdue")) {
            return R.drawable.over_due_circle_shape;
        } else if (status.equalsIgnoreCase("completed")) {
            return R.drawable.complete_circle_shape;
        } else if (status.equalsIgnoreCase("pending")) {
            return R.drawable.pending_circle_shape;
        }
        return 0;
    }

    private void showMoreOptionDialog(TaskAndAlertModel taskAndAlertData) {
        final ArrayList<String> optionList = new ArrayList<>();
        // Up to three options are built; "go to patient" is left out on patient screens, where the
        // patient is already open.
        if (taskAndAlertData.isValidPatients() && !TaskEnum.isFromPat(mDirection)) {
            optionList.add(mActivity.getString(R.string.go_to_patient));
        }
        if (TaskAndAlertUtil.isItemEFax(taskAndAlertData)) {
            optionList.add(mActivity.getString(R.string.view_fax));
        }
        if (TaskAndAlertUtil.isItemReviewDocument(taskAndAlertData)) {
            optionList.add(mActivity.getString(R.string.review_document));
        }

        // With no applicable option the long press does nothing and no empty dialog is shown.
        if (optionList.size() == 0) {
            return;
        }

        DialogUtil.showOptionDialog(mActivity, mActivity.getString(R.string.more_options), ListUtil.getArrayFromList(optionList), position -> {
            // The chosen option is matched back by its label text, so the labels added above must
            // stay distinct.
            String optionSelected = optionList.get(position);
            if (optionSelected.equalsIgnoreCase(mActivity.getString(R.string.go_to_patient))) {
                // A single patient opens directly; otherwise a chooser is shown with patient full
                // names, and its index maps back into the same patients list.
                if (taskAndAlertData.isValidPatients() && taskAndAlertData.patients.size() == 1) {
                    loadPatientSummary(taskAndAlertData.patients.get(0));
                } else {
                    String[] patientNames = ListUtil.getNameByKey(taskAndAlertData.patients, FieldUtil.FULL_NAME);
                    DialogUtil.showOptionDialog(mActivity, "Select Patient", patientNames, position1 -> loadPatientSummary(taskAndAlertData.patients.get(position1)));
                }
            } else if (optionSelected.equalsIgnoreCase(mActivity.getString(R.string.view_fax))) {
                // Opening a fax needs a positive entityId; the draft is cleared and AppData holds
                // this task as the fax task, with the document task cleared, before the detail
                // screen opens.
                if (!TextUtils.isNotPositiveInt(taskAndAlertData.entityId)) {
                    AddTaskDataModel.getInstance().onClearData();
                    AppData.getInstance().setTaskDataDocument(null);
                    AppData.getInstance().setTaskDataFax(taskAndAlertData);
                    TaskAndAlertUtil.getInstance().showFaxDetail(mActivity, taskAndAlertData.entityId, taskAndAlertData.documentUuid, true, null);
                } else {
                    ToastUtil.getInstance().showToastMsg(mActivity, "Please attach fax first with task.");
                }

            } else if (optionSelected.equalsIgnoreCase(mActivity.getString(R.string.review_document))) {
                // document_review tasks open the review screen; view_document tasks open a PDF
                // preview or the document details screen, and any other type does nothing.
                if (taskAndAlertData.type.equalsIgnoreCase("document_review")) {
                    if (!TextUtils.isNotPositiveInt(taskAndAlertData.entityId)) {
                        AddTaskDataModel.getInstance().onClearData();
                        TaskAndAlertUtil.getInstance().showReviewFaxFragment(mActivity, taskAndAlertData);

                    } else {
                        ToastUtil.getInstance().showToastMsg(mActivity, "Error opening fax.");
                    }
                } else if (taskAndAlertData.type.equalsIgnoreCase("view_document")) {
                    if (!TextUtils.isNotPositiveInt(taskAndAlertData.entityId)) {
                        // Without entityData there is no uuid or URL to open, so nothing happens;
                        // URL and uuid default to "" when invalid.
                        if (taskAndAlertData.entityData != null) {
                            String uuid = "";
                            DocumentsUtil.getInstance().setSelectedDocId(taskAndAlertData.entityId);
                            String url = TextUtils.isValidValues(taskAndAlertData.entityData.url) ? taskAndAlertData.entityData.url : "";
                            DocumentsUtil.getInstance().setPIDFromTaskAndAlerts(taskAndAlertData.entityData.pid);
                            if (DocumentsUtil.isForPdf(taskAndAlertData.entityData.mimeType)) {
                                BaseActivity.replaceFragmentByTag(mActivity, ZalteRoPdfPreviewFragment.newInstance("direction_task_and_alert", taskAndAlertData.entityData.uuid, url, ""));

                            } else {
                                uuid = TextUtils.isValidValues(taskAndAlertData.entityData.uuid) ? taskAndAlertData.entityData.uuid : "";
                                BaseActivity.replaceFragmentByTag(mActivity, DocumentDetailsFragment.newInstance(uuid, url, "direction_task_and_alert"));
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadPatientSummary(Patient patient) {
        // A clone is stored as the selected patient, so later edits to it do not change the task's
        // own patient object.
        AppData.getInstance().setSelectedPatient(patient.clone());
        // The AWV summary is forced off before the patient view loads, which reads this flag.
        PatientRightSearchCheckModel.getInstance().setForceIgnoreAwvSummary(true);
        PatientUtil.loadPatientInfoView(mActivity, true);
    }

    /**
     * Callback fired after each selection toggle so the host can refresh counts or actions.
     */
    public interface IOnTaskSelectedListener {
        void onTaskSelectionUpdated();
    }
}
