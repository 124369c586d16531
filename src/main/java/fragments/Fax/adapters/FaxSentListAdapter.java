/*
 * Binds sent-fax records to an expandable list. Each group is a SentListFaxModel.Data whose
 * groupData fills the header row, and each entry of its childList fills a child row with the same
 * layout and the same binding routine, setItemViewData. Rows reuse a view holder cached in the
 * view's tag, so binding hides conditional views before it shows them again. Tapping the replied
 * or forwarded icon starts an EFaxService request, and its callback shows a dialog titled from the
 * request type kept in a field. Task and review badges summarize how many linked tasks are
 * completed.
 */
package fragments.Fax.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import fragments.Calendar.AppointmentUtil;
import fragments.Fax.models.EFaxReceivedSearchModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.LinkedPagesInfo;
import fragments.Fax.models.MultiFaxDataModel;
import fragments.Fax.models.RespondedFaxesModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Patients.appointments.PatAppointEnum;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.models.TaskAndAlertModel;

import java.util.ArrayList;

import models.SentListFaxModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.bootstrap_progress.BootstrapProgressBarCustom;
import util.bootstrap_progress.DefaultBootstrapBrand;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceUtil;

public class FaxSentListAdapter extends BaseExpandableListAdapter {

    /**
     * Request types passed to EFaxService.getRespondedFaxes; setRespondedDialogTitle compares
     * against REPLY to pick the dialog title.
     */
    private static final String FORWARD = "forward";
    private static final String REPLY = "reply";

    /**
     * Group rows, assigned directly from the constructor argument; getGroupCount tolerates null,
     * but the other accessors index into it without a check.
     */
    private final ArrayList<SentListFaxModel.Data> dataList;
    private final FragmentActivity mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Fax status values, matched case-insensitively against FaxData.faxStatus to choose the status
     * badge background and progress bar.
     */
    private final String SENT = "Sent";
    private final String IN_PROGRESS = "In-Progress";
    private final String FAILED = "Failed";
    /**
     * Prefix for the page range shown under each patient in the linked-patients dialog.
     */
    private final String PAGE_COUNT = "Pages: ";

    /**
     * Title for the next responded-faxes dialog; written just before each request and read when
     * the callback arrives, so it always reflects the most recent request.
     */
    private String mRespondedDialogTitle;

    public FaxSentListAdapter(FragmentActivity context, ArrayList<SentListFaxModel.Data> list) {
        mRespondedDialogTitle = "";
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        dataList = list;
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list renders empty instead of throwing.
        if (dataList != null)
            return dataList.size();
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a childList reports zero children; dataList itself must be non-null
        // here.
        return dataList.get(groupPosition).childList != null ? dataList.get(groupPosition).childList.size() : 0;
    }

    @Override
    public SentListFaxModel.Data getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    @Override
    public FaxData getChild(int groupPosition, int childPosition) {
        // Reads childList without a null check; the list view only asks for positions below
        // getChildrenCount, which is zero when childList is null.
        return dataList.get(groupPosition).childList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; child ids use childPosition alone, so children at the same
        // index in different groups share an id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpand, View convertView, final ViewGroup parent) {
        ItemViewHolder viewHolder;
        // Inflate and look up views once, then reuse the holder stored in the tag on recycled
        // views.
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.sent_fax_list_item, parent, false);
            initViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ItemViewHolder) convertView.getTag();

        SentListFaxModel.Data dto = getGroup(groupPosition);
        // The expand icon is hidden by default, keeping its space, and shown only when
        // groupParentRecord parses as true; resetting first clears state left by a recycled row.
        ListItemUtil.invisibleViews(viewHolder.imgGroupIcon);
        if (TextUtils.getBoolFromStr(dto.groupData.groupParentRecord))
            ListItemUtil.showViews(viewHolder.imgGroupIcon);

        // The icon mirrors the current expanded state: collapse icon when open, expand icon when
        // closed.
        if (isExpand)
            viewHolder.imgGroupIcon.setImageResource(R.drawable.list_collapse_icon);
        else viewHolder.imgGroupIcon.setImageResource(R.drawable.list_expand_icon);

        setItemViewData(viewHolder, dto.groupData, convertView);
        // Toggles using the isExpand value captured when this row was bound, casting the parent to
        // ExpandableListView.
        viewHolder.imgGroupIcon.setOnClickListener(v -> {
            if (isExpand) {
                ((ExpandableListView) parent).collapseGroup(groupPosition);
            } else ((ExpandableListView) parent).expandGroup(groupPosition, true);
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.sent_fax_list_item, parent, false);
            initViews(viewHolder, convertView);
            // Child rows hide the icon only at inflation; getChildView never touches it on reuse,
            // so a reused child row keeps it hidden.
            ListItemUtil.invisibleViews(viewHolder.imgGroupIcon);
            viewHolder.imgGroupIcon.setImageResource(R.drawable.list_collapse_icon);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ItemViewHolder) convertView.getTag();

        setItemViewData(viewHolder, getChild(groupPosition, childPosition), convertView);
        return convertView;
    }

    private EFaxReceivedSearchModel getReceivedModel() {
        return EFaxReceivedSearchModel.getInstance();
    }

    /**
     * The title must be set before the request, because the callback reads it. The callback method
     * is passed by its name as a string, so that string must keep matching
     * getRespondedFaxesCallback.
     */
    private void getRespondedFaxes(String id, String type) {
        setRespondedDialogTitle(type);
        EFaxService eFaxService = new EFaxService(mContext);
        eFaxService.getRespondedFaxes(id, type, new CallBack(this, "getRespondedFaxesCallback"), true);
    }

    /**
     * Stores the response in the RespondedFaxesModel singleton and then reads it back. The dialog
     * appears only when the response code is valid and the data list is valid; otherwise nothing
     * is shown.
     */
    public void getRespondedFaxesCallback(Object caller, Object object) {
        RespondedFaxesModel.getInstance().setList((RespondedFaxesModel) object);
        if (ServiceUtil.isValidCode(RespondedFaxesModel.getInstance().response.code)) {
            if (RespondedFaxesModel.getInstance().isValidDataList())
                FaxUtil.showRespondedFaxDialog(mContext, mRespondedDialogTitle, RespondedFaxesModel.getInstance().response.faxDataList);
        }
    }

    /**
     * Any type other than REPLY, FORWARD included, yields the "Forwarded" title.
     */
    private void setRespondedDialogTitle(String type) {
        mRespondedDialogTitle = "Forwarded";
        if (TextUtils.areTwoStringEqual(type, REPLY))
            mRespondedDialogTitle = "Replied";
    }

    /**
     * Caches every row view in the holder. The patient and user chips reuse the same inner ids
     * tv_left and tv_right, so those labels are looked up inside their own container rather than
     * the whole row.
     */
    private void initViews(ItemViewHolder viewHolder, View view) {
        viewHolder.itemView = (LinearLayout) view.findViewById(R.id.sent_fax_item_layout);
        viewHolder.patView = (LinearLayout) view.findViewById(R.id.tv_patient);
        viewHolder.patView.setBackgroundResource(R.drawable.fax_bg_rounded);
        viewHolder.userView = (LinearLayout) view.findViewById(R.id.tv_user);
        viewHolder.userView.setBackgroundResource(R.drawable.fax_bg_rounded);
        viewHolder.tvFrom = (TextView) view.findViewById(R.id.tvFrom);
        viewHolder.tvTo = (TextView) view.findViewById(R.id.tv_to_number);
        viewHolder.tvLabel = (TextView) view.findViewById(R.id.tv_label);
        viewHolder.tvLabel.setBackgroundResource(R.drawable.fax_bg_rounded);
        viewHolder.tvPatName = (TextView) viewHolder.patView.findViewById(R.id.tv_right);
        viewHolder.tvPatTitle = (TextView) viewHolder.patView.findViewById(R.id.tv_left);
        viewHolder.tvUserName = (TextView) viewHolder.userView.findViewById(R.id.tv_right);
        viewHolder.tvUserTitle = (TextView) viewHolder.userView.findViewById(R.id.tv_left);
        viewHolder.tvDate = (TextView) view.findViewById(R.id.tvReceivedDate);
        viewHolder.tvPageCount = (TextView) view.findViewById(R.id.tvPageCount);
        viewHolder.tvSharedFaxStatus = (TextView) view.findViewById(R.id.tv_shared_fax_status);
        viewHolder.isReviewRequiredTv = (TextView) view.findViewById(R.id.reviewRequiredTv);
        viewHolder.isTaskLinkedTv = (TextView) view.findViewById(R.id.taskLinkedTv);
        viewHolder.imgResponded = (ImageView) view.findViewById(R.id.img_responded);
        viewHolder.imgForward = (ImageView) view.findViewById(R.id.img_forward);
        viewHolder.linkedTv = (TextView) view.findViewById(R.id.img_linked);
        viewHolder.abnormalTv = (TextView) view.findViewById(R.id.img_abnormal);
        viewHolder.imgReminder = (ImageView) view.findViewById(R.id.img_reminder);
        viewHolder.imgDel = (ImageView) view.findViewById(R.id.img_fax_deleted);
        viewHolder.imgArchive = (ImageView) view.findViewById(R.id.img_fax_archive);
        viewHolder.impLinkAppoint = (ImageView) view.findViewById(R.id.link_appoint_img);
        viewHolder.imgGroupIcon = (ImageView) view.findViewById(R.id.img_group_icon);

        viewHolder.progressBar = (BootstrapProgressBarCustom) view.findViewById(R.id.progress_fax);
        viewHolder.tvSentPagesInfo = (TextView) view.findViewById(R.id.tv_pages_info);
        viewHolder.layoutProgress = (LinearLayout) view.findViewById(R.id.layout_fax_progress);
    }

    /**
     * Fills one row from a FaxData. A null dto leaves the row exactly as it was last bound. Each
     * optional view is reset to hidden or cleared of listeners first, because recycled rows carry
     * the previous fax's state.
     */
    private void setItemViewData(ItemViewHolder viewHolder, FaxData dto, View convertView) {
        if (dto != null) {
            ListItemUtil.goneViews(viewHolder.tvFrom, viewHolder.tvTo
                    , viewHolder.tvLabel, viewHolder.userView, viewHolder.patView);
            // Label, user and patient chips appear only when their OCR text is valid, for example
            // a patient chip titled "PT" with ocrPatientFormatted as its name.
            if (TextUtils.isTextValid(dto.ocrLabel)) {
                ListItemUtil.showViews(viewHolder.tvLabel);
                viewHolder.tvLabel.setText(dto.ocrLabel);
            }
            if (TextUtils.isAnyValidValues(dto.ocrUserFormatted)) {
                ListItemUtil.showViews(viewHolder.userView);
                viewHolder.tvUserTitle.setText("To: ".replace(Constants.COLON_SPACE, ""));
                viewHolder.tvUserName.setText(dto.ocrUserFormatted);
            }
            if (TextUtils.isTextValid(dto.ocrPatientFormatted)) {
                ListItemUtil.showViews(viewHolder.patView);
                viewHolder.tvPatTitle.setText("PT");
                viewHolder.tvPatName.setText(dto.ocrPatientFormatted);
            }

            ListItemUtil.goneViews(viewHolder.tvSharedFaxStatus);
            // The dialed number is masked only when it is valid and within the phone-length limit.
            // A valid numberDialedName is prefixed with a space, and getFormatTextNA formats the
            // combined text for display.
            String cleanNumber = TextUtils.getValidText(dto.number_dialed);
            if (TextUtils.isValidValues(cleanNumber) && TextUtils.isPhoneNumberLimitValid(cleanNumber))
                cleanNumber = PhoneNumberMaskUtil.getMaskedText(cleanNumber);
            if (TextUtils.isValidValues(dto.numberDialedName))
                cleanNumber = dto.numberDialedName + " " + cleanNumber;
            viewHolder.tvTo.setText("To: " + TextUtils.getFormatTextNA(cleanNumber));

            // The progress bar and sent-pages text stay hidden unless the status is In-Progress,
            // or Failed with pages sent.
            viewHolder.layoutProgress.setVisibility(View.GONE);
            viewHolder.tvSentPagesInfo.setVisibility(View.GONE);
            if (TextUtils.isAnyValidValues(dto.faxStatus)) {
                // Hyphens become spaces for display, so "In-Progress" shows as "In Progress".
                viewHolder.tvSharedFaxStatus.setText(dto.faxStatus.replace("-", " "));
                if (dto.faxStatus.equalsIgnoreCase(IN_PROGRESS)) {
                    viewHolder.tvSharedFaxStatus.setBackgroundResource(R.drawable.medium_bg);
                    // With sent-page info and at least one page sent, the bar shows the real sent
                    // percentage. Otherwise a full 100 percent connecting bar is shown; both cases
                    // animate.
                    if (dto.isValidFaxInfoData() && dto.faxInfo.getSendPages() > 0) {
                        viewHolder.progressBar.setBootstrapBrand(DefaultBootstrapBrand.IN_PROGRESS);
                        viewHolder.progressBar.setProgress(dto.faxInfo.getSentProgressPercent());
                        viewHolder.tvSentPagesInfo.setText(dto.faxInfo.getSentPagesInfo());
                        viewHolder.tvSentPagesInfo.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.setBootstrapBrand(DefaultBootstrapBrand.CONNECTING);
                        viewHolder.progressBar.setProgress(100);
                    }
                    viewHolder.progressBar.setAnimated(true);
                    viewHolder.layoutProgress.setVisibility(View.VISIBLE);

                } else if (dto.faxStatus.equalsIgnoreCase(FAILED)) {
                    viewHolder.tvSharedFaxStatus.setBackgroundResource(R.drawable.red_bg);
                    // A failed fax shows a static failed bar only when some pages went out; with
                    // zero pages sent, only the red badge appears.
                    if (dto.isValidFaxInfoData() && dto.faxInfo.getSendPages() > 0) {
                        viewHolder.progressBar.setBootstrapBrand(DefaultBootstrapBrand.FAILED);
                        viewHolder.progressBar.setAnimated(false);
                        viewHolder.progressBar.setProgress(dto.faxInfo.getSentProgressPercent());
                        viewHolder.layoutProgress.setVisibility(View.VISIBLE);
                        viewHolder.tvSentPagesInfo.setText(dto.faxInfo.getSentPagesInfo());
                        viewHolder.tvSentPagesInfo.setVisibility(View.VISIBLE);
                    }
                } else if (dto.faxStatus.equalsIgnoreCase(SENT))
                    viewHolder.tvSharedFaxStatus.setBackgroundResource(R.drawable.green_bg);
                // The status badge is shown for any non-empty status, after its background has
                // been chosen above.
                ListItemUtil.showViews(viewHolder.tvSharedFaxStatus);
            }
            ListItemUtil.showViews(viewHolder.tvFrom);
            // Without a valid accountId the sender line reads just "From: ".
            String accountId = "";
            if (TextUtils.isValidValues(dto.accountId))
                accountId = PhoneNumberMaskUtil.getMaskedText(dto.accountId);
            viewHolder.tvFrom.setText("From: " + accountId);
            ListItemUtil.showViews(viewHolder.tvTo);
            // Converts the server's "yyyy-MM-dd HH:mm:ss" timestamp to a display pattern that
            // starts with the weekday name.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "EEE" + Constants.COMMA + " MMMM dd, yyyy HH:mm A", dto.date_received);
            viewHolder.tvDate.setText(date);
            ListItemUtil.goneViews(viewHolder.tvPageCount);
            // Page count is shown in parentheses, for example a pageCount of "3" displays " (3)".
            if (TextUtils.isValidValues(dto.pageCount)) {
                ListItemUtil.showViews(viewHolder.tvPageCount);
                viewHolder.tvPageCount.setText(" (" + dto.pageCount + ")");
            }

            // Any valid isRead value clears the row background; unread rows get the
            // image_icon_border color. Multi-select highlighting is applied separately to itemView
            // below.
            if (TextUtils.isValidValues(dto.isRead))
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, com.potyvideo.library.R.color.transparent));
            else
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.image_icon_border));

            setViewVisibility(viewHolder.abnormalTv, dto.isAbnormal);
            // The reminder flag is turned into the string "true" or "false" so it can go through
            // setViewVisibility like the other string flags.
            setViewVisibility(viewHolder.imgReminder, "" + (dto.scheduledReminder != null));
            setViewVisibility(viewHolder.imgResponded, dto.repliedToThisFax);
            setViewVisibility(viewHolder.imgForward, dto.forwardedThisFax);

            ListItemUtil.goneViews(viewHolder.linkedTv);
            // The listener is cleared first so a recycled row cannot open the previous fax's
            // linked patients.
            viewHolder.linkedTv.setOnClickListener(null);
            if (dto.linkedPagesInfo != null && dto.linkedPagesInfo.size() > 0) {
                ListItemUtil.showViews(viewHolder.linkedTv);
                // The patient list is built at tap time. Each entry is the patient name, followed
                // by a new line and "Pages: " plus the range when pages is valid; an entry with
                // pages "1-2" gets a second line "Pages: 1-2".
                viewHolder.linkedTv.setOnClickListener(v -> {
                    ArrayList<String> patientNames = new ArrayList<>();
                    for (LinkedPagesInfo pagesInfo : dto.linkedPagesInfo) {
                        String name = pagesInfo.patientName;
                        if (TextUtils.isValidValues(pagesInfo.pages)) {
                            name += Constants.NEW_LINE + PAGE_COUNT + pagesInfo.pages;
                        }
                        patientNames.add(name);
                    }
                    if (ListUtil.isValidList(patientNames))
                        DialogUtil.showOptionDialogWithCancel(mContext, "Linked Patients", patientNames.toArray(new String[0]), null);
                });
            }

            // Visibility follows the isTaskLinked flag alone. Background, count text and click
            // only apply when linkedTasks is non-empty, and true marks these as tasks rather than
            // reviews.
            setViewVisibility(viewHolder.isTaskLinkedTv, dto.isTaskLinked);
            viewHolder.isTaskLinkedTv.setOnClickListener(null);
            if (ListUtil.isValidList(dto.linkedTasks)) {
                setTaskStatus(viewHolder.isTaskLinkedTv, dto.linkedTasks, R.drawable.yellow_bg);
                viewHolder.isTaskLinkedTv.setText(getTaskStatusText(dto.linkedTasks, true));
                viewHolder.isTaskLinkedTv.setOnClickListener(v -> TaskAndAlertUtil.invokeTaskAndAlert(mContext, dto, true, dto.linkedTasks));
            }

            // The archive icon is hidden first and shown only when isArchive parses as true.
            ListItemUtil.goneViews(viewHolder.imgArchive);
            setViewVisibility(viewHolder.imgDel, dto.isDeleted);
            setViewVisibility(viewHolder.impLinkAppoint, "" + dto.isAppointmentLinked);

            if (TextUtils.getBoolFromStr(dto.isArchive))
                ListItemUtil.showViews(viewHolder.imgArchive);
            // The appointment icon's visibility follows the flag, but it opens appointments only
            // when the flag is set and the list is non-empty.
            viewHolder.impLinkAppoint.setOnClickListener(null);
            if (dto.isAppointmentLinked && ListUtil.isValidList(dto.appointments))
                viewHolder.impLinkAppoint.setOnClickListener(v -> AppointmentUtil.invokePatAppointment(mContext, PatAppointEnum.FROM_FAX, dto.appointments));

            setViewVisibility(viewHolder.isReviewRequiredTv, dto.isReviewRequired);
            viewHolder.isReviewRequiredTv.setOnClickListener(null);
            if (ListUtil.isValidList(dto.reviewTasks)) {
                setTaskStatus(viewHolder.isReviewRequiredTv, dto.reviewTasks, R.drawable.low_bg);
                viewHolder.isReviewRequiredTv.setText(getTaskStatusText(dto.reviewTasks, false));
                viewHolder.isReviewRequiredTv.setOnClickListener(v -> TaskAndAlertUtil.invokeTaskAndAlert(mContext, dto, false, dto.reviewTasks));
            }

            // These listeners are set on every bind, while the icons themselves are visible only
            // when repliedToThisFax or forwardedThisFax parses as true.
            viewHolder.imgResponded.setOnClickListener(v -> getRespondedFaxes(dto.id, REPLY));
            viewHolder.imgForward.setOnClickListener(v -> getRespondedFaxes(dto.id, FORWARD));

            // Items in the MultiFaxDataModel selection get the selected color on the inner
            // itemView; all others are reset to transparent.
            if (MultiFaxDataModel.getInstance().containsItem(dto))
                viewHolder.itemView.setBackgroundColor(ColorUtil.getColor(mContext, R.color.selected_chat_item));
            else viewHolder.itemView.setBackgroundColor(ColorUtil.getColor(mContext, android.R.color.transparent));
        }
    }

    /**
     * COMPLETED always gives green, while IN_PROGRESS uses the caller's background: yellow for
     * tasks and low_bg for reviews.
     */
    private void setTaskStatus(TextView taskTv, ArrayList<TaskAndAlertModel> linkedTasks, int bgResId) {
        TaskStatus status = getTaskStatus(linkedTasks);
        switch (status) {
            case COMPLETED:
                taskTv.setBackgroundResource(R.drawable.green_bg);
                break;
            case IN_PROGRESS:
                taskTv.setBackgroundResource(bgResId);
                break;
        }
    }

    private enum TaskStatus {
        COMPLETED,
        IN_PROGRESS
    }

    /**
     * A single task decides the status directly. With several tasks, any one in progress makes the
     * whole set IN_PROGRESS, and only an all-completed set counts as COMPLETED. An empty list
     * would report COMPLETED, but callers only pass non-empty lists.
     */
    private TaskStatus getTaskStatus(ArrayList<TaskAndAlertModel> linkedTasks) {
        if (ListUtil.isSizeOne(linkedTasks))
            return checkTaskStatus(linkedTasks.get(0));

        boolean inProgress = false;
        for (TaskAndAlertModel taskAndAlert : linkedTasks)
            if (checkTaskStatus(taskAndAlert) == TaskStatus.IN_PROGRESS) {
                inProgress = true;
                break;
            }
        return inProgress ? TaskStatus.IN_PROGRESS : TaskStatus.COMPLETED;
    }

    /**
     * One task shows just the label. Several show the completed count over the total, so three
     * tasks with two completed give the label followed by " (2/3)".
     */
    private String getTaskStatusText(ArrayList<TaskAndAlertModel> linkedTasks, boolean isTask) {
        if (ListUtil.isSizeOne(linkedTasks))
            return getTaskString(isTask);

        int completedCount = 0;
        for (TaskAndAlertModel taskAndAlert : linkedTasks) {
            if (checkTaskStatus(taskAndAlert) == TaskStatus.COMPLETED) {
                completedCount++;
            }
        }
        return getTaskString(isTask) + " (" + completedCount + "/" + linkedTasks.size() + ")";
    }

    private String getTaskString(boolean isTask) {
        // The task and review labels come from string resources, so the displayed letters are
        // whatever those resources hold.
        return isTask ? mContext.getString(R.string.task_T) : mContext.getString(R.string.review_R);
    }

    /**
     * Only a status equal to "completed", ignoring case, counts as completed; null, empty or any
     * other value is treated as in progress.
     */
    private TaskStatus checkTaskStatus(TaskAndAlertModel task) {
        if (TextUtils.isValidValues(task.status) && task.status.equalsIgnoreCase("completed"))
            return TaskStatus.COMPLETED;
        else return TaskStatus.IN_PROGRESS;
    }

    /**
     * Turns a string flag into VISIBLE or GONE, using getBoolFromStr to parse it.
     */
    private void setViewVisibility(View v, String str) {
        v.setVisibility(TextUtils.getBoolFromStr(str) ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the row views found once in initViews; it is stored in the row's tag so recycled rows
     * skip the findViewById lookups.
     */
    private class ItemViewHolder {
        LinearLayout itemView, patView, userView;
        TextView tvFrom, tvTo;
        TextView tvDate, tvPageCount;
        TextView tvSharedFaxStatus, isReviewRequiredTv, isTaskLinkedTv;
        TextView tvLabel, linkedTv, abnormalTv;
        ImageView imgForward, imgReminder, imgResponded, imgDel, imgArchive, impLinkAppoint, imgGroupIcon;
        TextView tvPatName, tvPatTitle, tvUserName, tvUserTitle;
        BootstrapProgressBarCustom progressBar;
        TextView tvSentPagesInfo;
        LinearLayout layoutProgress;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows accept selection, so the list view can deliver child click events for them.
        return true;
    }
}
