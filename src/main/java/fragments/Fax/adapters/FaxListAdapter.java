/*
 * Binds each FaxData row into a recycled fax list item: getView inflates the layout once, caches
 * its child views in an ItemViewHolder kept as the view tag, and then on every call resets and
 * refills each chip, badge and click handler from that row's data. Two flags steer the row:
 * isFromShared skips the abnormal, reminder, deleted, archive and appointment badges, and
 * mIsForSent turns the status chip from a shared "sent" marker into a coloured send state. Shared
 * singletons also take part: EFaxReceivedSearchModel's filter decides the From and To lines, and
 * MultiFaxDataModel's selection decides the row background. Tapping the reply or forward icon sets
 * mRespondedDialogTitle and starts an EFaxService request, whose reply comes back to
 * getRespondedFaxesCallback.
 */
package fragments.Fax.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import org.evsarix.carecinch.R;

import services.CallBack;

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

public class FaxListAdapter extends BaseAdapter {

    /**
     * Status strings compared case-insensitively with FaxData.faxStatus; SENT is also the value
     * that marks a shared fax as sent in the received list.
     */
    private final String SENT = "Sent";
    private final String IN_PROGRESS = "In-Progress";
    private final String FAILED = "Failed";
    /**
     * Prefix placed before the page list of each linked patient in the Linked Patients dialog.
     */
    private final String PAGE_COUNT = "Pages: ";
    private ArrayList<FaxData> data;
    private LayoutInflater mLayoutInflater;
    private FragmentActivity mContext;
    private boolean isFromShared;
    private boolean mIsForSent;
    /**
     * Title for the responded-faxes dialog, written just before each request and read when its
     * callback arrives; one field serves every row, so the latest tap decides it.
     */
    private String mRespondedDialogTitle = "";

    /**
     * Type values passed to getRespondedFaxes; REPLY also selects the "Replied" dialog title.
     */
    private static final String REPLY = "reply";
    private static final String FORWARD = "forward";

    /**
     * The list is kept as given, not copied, so getCount and getView read whatever that list holds
     * at call time.
     */
    public FaxListAdapter(FragmentActivity context, ArrayList<FaxData> data, boolean isFromShared, boolean isForSent) {
        mLayoutInflater = LayoutUtil.getLayoutInflater(context);
        this.data = data;
        this.mContext = context;
        this.isFromShared = isFromShared;
        mIsForSent = isForSent;
    }

    @Override
    public int getCount() {
        // A null list counts as empty so the list shows no rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public FaxData getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions rather than faxes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemViewHolder viewHolder;
        // Only a new row inflates and looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fax_list_item, parent, false);

            viewHolder = new ItemViewHolder();

            viewHolder.parentView = ListItemUtil.getLinearLayout(convertView, R.id.ll_fax_item_parent);

            viewHolder.patView = ListItemUtil.getLinearLayout(convertView, R.id.tv_patient);
            // The rounded backgrounds are set once at inflation because they never change per row.
            viewHolder.patView.setBackgroundResource(R.drawable.fax_bg_rounded);

            viewHolder.userView = ListItemUtil.getLinearLayout(convertView, R.id.tv_user);
            viewHolder.userView.setBackgroundResource(R.drawable.fax_bg_rounded);

            viewHolder.locView = ListItemUtil.getLinearLayout(convertView, R.id.tv_ocr_loc);
            viewHolder.locView.setBackgroundResource(R.drawable.fax_bg_rounded);

            viewHolder.tvFrom = convertView.findViewById(R.id.tvFrom);
            viewHolder.tvTo = convertView.findViewById(R.id.tv_to_number);

            viewHolder.tvLabel = convertView.findViewById(R.id.tv_label);
            viewHolder.tvLabel.setBackgroundResource(R.drawable.fax_bg_rounded);

            // The patient, user and location chips reuse one inner layout, so each looks up its
            // own tv_left title and tv_right value inside its own container.
            viewHolder.tvPatName = viewHolder.patView.findViewById(R.id.tv_right);
            viewHolder.tvPatTitle = viewHolder.patView.findViewById(R.id.tv_left);

            viewHolder.tvUserName = viewHolder.userView.findViewById(R.id.tv_right);
            viewHolder.tvUserTitle = viewHolder.userView.findViewById(R.id.tv_left);

            viewHolder.tvLoc = viewHolder.locView.findViewById(R.id.tv_right);
            viewHolder.tvLocTitle = viewHolder.locView.findViewById(R.id.tv_left);

            viewHolder.tvDate = convertView.findViewById(R.id.tvReceivedDate);
            viewHolder.tvPageCount = convertView.findViewById(R.id.tvPageCount);
            viewHolder.tvSharedFaxStatus = convertView.findViewById(R.id.tv_shared_fax_status);
            viewHolder.isReviewRequiredTv = convertView.findViewById(R.id.reviewRequiredTv);
            viewHolder.isTaskLinkedTv = convertView.findViewById(R.id.taskLinkedTv);
            viewHolder.imgResponded = convertView.findViewById(R.id.img_responded);
            viewHolder.imgForward = convertView.findViewById(R.id.img_forward);
            viewHolder.linkedTv = convertView.findViewById(R.id.img_linked);
            viewHolder.abnormalTv = convertView.findViewById(R.id.img_abnormal);
            viewHolder.imgReminder = convertView.findViewById(R.id.img_reminder);
            viewHolder.imgDel = convertView.findViewById(R.id.img_fax_deleted);
            viewHolder.imgArchive = convertView.findViewById(R.id.img_fax_archive);
            viewHolder.impLinkAppoint = convertView.findViewById(R.id.link_appoint_img);
            viewHolder.imgTaskReject = convertView.findViewById(R.id.img_rejected_task);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        FaxData dto = data.get(position);
        if (dto != null) {

            // A recycled row may still show chips from another fax, so every optional chip is
            // hidden first and shown again only when this fax has a value for it.
            ListItemUtil.goneViews(viewHolder.tvFrom, viewHolder.tvTo, viewHolder.tvLabel, viewHolder.userView, viewHolder.patView, viewHolder.locView);

            // From and To lines appear only when the shared search model has a filter applied:
            // DEFAULT shows From, plus To when To already holds text; COUNT shows From only. The
            // To check reads the text already in the view, from an earlier bind of this recycled
            // row or from the layout, since the new To text is set further down.
            if (getReceivedModel().isFilterApplied() && getReceivedModel().mFaxState != null) {
                switch (getReceivedModel().mFaxState) {

                    case DEFAULT:
                        ListItemUtil.showViews(viewHolder.tvFrom);
                        viewHolder.tvTo.setVisibility(TextUtils.isTextValid(viewHolder.tvTo.getText().toString()) ? View.VISIBLE : View.GONE);
                        break;

                    case COUNT:
                        ListItemUtil.showViews(viewHolder.tvFrom);
                        break;
                }
            }

            if (TextUtils.isTextValid(dto.ocrLabel)) {
                ListItemUtil.showViews(viewHolder.tvLabel);
                viewHolder.tvLabel.setText(dto.ocrLabel);
            }

            if (TextUtils.isAnyValidValues(dto.ocrUserFormatted)) {
                ListItemUtil.showViews(viewHolder.userView);
                viewHolder.tvUserTitle.setText("To");
                viewHolder.tvUserName.setText(dto.ocrUserFormatted);
            }

            if (TextUtils.isTextValid(dto.ocrPatientFormatted)) {
                ListItemUtil.showViews(viewHolder.patView);
                viewHolder.tvPatTitle.setText("PT");
                viewHolder.tvPatName.setText(dto.ocrPatientFormatted);
            }

            if (TextUtils.isTextValid(dto.ocrLocFormatted)) {
                ListItemUtil.showViews(viewHolder.locView);
                viewHolder.tvLocTitle.setText("LN");
                viewHolder.tvLoc.setText(dto.ocrLocFormatted);
            }


            // Hidden first so that a recycled row shows the status chip only when this fax's
            // status calls for it.
            ListItemUtil.goneViews(viewHolder.tvSharedFaxStatus);
            // Builds the From text: the dialed number is masked when it passes the phone-length
            // check, and the dialed name, when present, goes in front with a space.
            String strFrom = TextUtils.getValidText(dto.number_dialed);
            if (TextUtils.isValidValues(strFrom) && TextUtils.isPhoneNumberLimitValid(strFrom))
                strFrom = PhoneNumberMaskUtil.getMaskedText(strFrom);
            if (TextUtils.isValidValues(dto.numberDialedName))
                strFrom = dto.numberDialedName + " " + strFrom;

            // In the received list the chip is shown only for shared faxes whose status equals
            // "Sent", keeping its existing text. In the sent list the chip shows the status with
            // hyphens turned to spaces ("In-Progress" becomes "In Progress") and gets a medium,
            // red or green background; other status values keep the background the view already
            // had.
            if (!mIsForSent) {
                if (isFromShared && TextUtils.isAnyValidValues(dto.faxStatus) && dto.faxStatus.equalsIgnoreCase(SENT)) {
                    ListItemUtil.showViews(viewHolder.tvSharedFaxStatus);
                }
            } else {
                if (TextUtils.isAnyValidValues(dto.faxStatus)) {
                    viewHolder.tvSharedFaxStatus.setText(dto.faxStatus.replace("-", " "));
                    if (dto.faxStatus.equalsIgnoreCase(IN_PROGRESS)) {
                        viewHolder.tvSharedFaxStatus.setBackgroundResource(R.drawable.medium_bg);
                    } else if (dto.faxStatus.equalsIgnoreCase(FAILED)) {
                        viewHolder.tvSharedFaxStatus.setBackgroundResource(R.drawable.red_bg);
                    } else if (dto.faxStatus.equalsIgnoreCase(SENT)) {
                        viewHolder.tvSharedFaxStatus.setBackgroundResource(R.drawable.green_bg);
                    }
                    ListItemUtil.showViews(viewHolder.tvSharedFaxStatus);
                }
            }

            viewHolder.tvFrom.setText("From: " + TextUtils.getFormatTextNA(strFrom));

            // "To: " is always written, followed by the masked account id or by nothing when the
            // id is not valid.
            String strTo = "To: " + (TextUtils.isValidValues(dto.accountId) ? PhoneNumberMaskUtil.getMaskedText(dto.accountId) : "");
            viewHolder.tvTo.setText(strTo);

            // Reformats the received timestamp from the "yyyy-MM-dd HH:mm:ss" input pattern into
            // the weekday and full-month display pattern.
            viewHolder.tvDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "EEE" + Constants.COMMA + " MMMM dd, yyyy HH:mm A", dto.date_received));
            ListItemUtil.goneViews(viewHolder.tvPageCount);
            if (TextUtils.isValidValues(dto.pageCount)) {
                ListItemUtil.showViews(viewHolder.tvPageCount);
                // A page count of "3" shows as " (3)".
                viewHolder.tvPageCount.setText(" (" + dto.pageCount + ")");
            }

            // Only non-shared rows update these badges; the reminder badge is shown when a
            // scheduled reminder exists, passed as "true" or "false" text so setViewVisibility can
            // parse it.
            if (!isFromShared) {
                setViewVisibility(viewHolder.abnormalTv, dto.isAbnormal);
                setViewVisibility(viewHolder.imgReminder, (dto.scheduledReminder != null) + "");
            }
            // The string flags decide whether the replied and forwarded icons show.
            setViewVisibility(viewHolder.imgResponded, dto.repliedToThisFax);
            setViewVisibility(viewHolder.imgForward, dto.forwardedThisFax);


            // The old listener is cleared so a recycled row cannot open another fax's
            // linked-patient dialog.
            ListItemUtil.goneViews(viewHolder.linkedTv);
            viewHolder.linkedTv.setOnClickListener(null);
            if (dto.linkedPagesInfo != null && dto.linkedPagesInfo.size() > 0) {
                ListItemUtil.showViews(viewHolder.linkedTv);
                viewHolder.linkedTv.setOnClickListener(view -> {
                    final ArrayList<String> c_name = new ArrayList<>();
                    for (LinkedPagesInfo item : dto.linkedPagesInfo) {
                        // Each entry is the patient name, followed by a new line, "Pages: " and
                        // the pages when pages are present.
                        String s = item.patientName + (TextUtils.isValidValues(item.pages) ? Constants.NEW_LINE + PAGE_COUNT + item.pages : "");
                        c_name.add(s);
                    }

                    if (ListUtil.isValidList(c_name)) {
                        DialogUtil.showOptionDialogWithCancel(mContext, "Linked Patients", c_name.toArray(new String[c_name.size()]), null);
                    }
                });
            }

            // Visibility follows the isTaskLinked flag; only when linkedTasks has entries are the
            // badge colour, count text and tap handler set.
            setViewVisibility(viewHolder.isTaskLinkedTv, dto.isTaskLinked);
            viewHolder.isTaskLinkedTv.setOnClickListener(null);
            if (ListUtil.isValidList(dto.linkedTasks)) {

                // Yellow while any linked task is open, green once all are completed.
                setTaskStatus(viewHolder.isTaskLinkedTv, dto.linkedTasks, R.drawable.yellow_bg);
                viewHolder.isTaskLinkedTv.setText(getTaskStatusText(dto.linkedTasks, true));
                viewHolder.isTaskLinkedTv.setOnClickListener(view -> TaskAndAlertUtil.invokeTaskAndAlert(mContext, dto, true, dto.linkedTasks));
            }

            handleRejectTaskV(viewHolder, dto);

            ListItemUtil.goneViews(viewHolder.imgArchive);
            if (!isFromShared) {

                setViewVisibility(viewHolder.imgDel, dto.isDeleted);
                // The boolean is turned into text so the same string parser drives visibility.
                setViewVisibility(viewHolder.impLinkAppoint, dto.isAppointmentLinked + "");

                if (TextUtils.getBoolFromStr(dto.isArchive))
                    ListItemUtil.showViews(viewHolder.imgArchive);

                viewHolder.impLinkAppoint.setOnClickListener(null);
                // The tap handler is set only when the fax is linked and there are appointments to
                // show.
                if (dto.isAppointmentLinked && ListUtil.isValidList(dto.appointments))
                    viewHolder.impLinkAppoint.setOnClickListener(view -> AppointmentUtil.invokePatAppointment(mContext, PatAppointEnum.FROM_FAX, dto.appointments));
            }

            // Same pattern as the task badge, with the low colour for open review tasks and the
            // review label.
            setViewVisibility(viewHolder.isReviewRequiredTv, dto.isReviewRequired);
            viewHolder.isReviewRequiredTv.setOnClickListener(null);
            if (ListUtil.isValidList(dto.reviewTasks)) {
                setTaskStatus(viewHolder.isReviewRequiredTv, dto.reviewTasks, R.drawable.low_bg);
                viewHolder.isReviewRequiredTv.setText(getTaskStatusText(dto.reviewTasks, false));
                viewHolder.isReviewRequiredTv.setOnClickListener(view -> TaskAndAlertUtil.invokeTaskAndAlert(mContext, dto, false, dto.reviewTasks));
            }

            // A tap starts a network request; the dialog appears only if the callback receives a
            // valid list.
            viewHolder.imgResponded.setOnClickListener(view -> getRespondedFaxes(dto.id, REPLY));
            viewHolder.imgForward.setOnClickListener(view -> getRespondedFaxes(dto.id, FORWARD));

            // Background priority: selected in the shared multi-select model first, then
            // transparent for read faxes, then the highlight colour for unread ones.
            if (MultiFaxDataModel.getInstance().containsItem(dto)) {
                viewHolder.parentView.setBackgroundColor(ColorUtil.getColor(mContext, R.color.selected_chat_item));
            } else {
                if (TextUtils.isValidValues(dto.isRead)) {
                    viewHolder.parentView.setBackgroundColor(ContextCompat.getColor(mContext, com.potyvideo.library.R.color.transparent));
                } else {
                    viewHolder.parentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.image_icon_border));
                }
            }
        }

        return convertView;
    }

    /*
     *  shows the rejected-task icon when a reject reason exists;
     *  tapping it shows that reason in a dialog
     * */

    private void handleRejectTaskV(ItemViewHolder viewHolder, FaxData dto) {

        // Hidden first because a recycled row may have shown another fax's reject icon.
        viewHolder.imgTaskReject.setVisibility(View.GONE);
        String toastMsg = TextUtils.getValidText(dto.rejectedFlag);
        if (TextUtils.isTextValid(toastMsg)) {
            viewHolder.imgTaskReject.setVisibility(View.VISIBLE);
            viewHolder.imgTaskReject.setOnClickListener(view -> DialogUtil.showInformationDialog(mContext, "Alert!", toastMsg, null));
        }

    }

    /**
     * Only the background changes: the colour passed in by the caller while any task is open,
     * green when all are completed.
     */
    private void setTaskStatus(TextView textView, ArrayList<TaskAndAlertModel> linkedTasks, int bgColor) {

        TaskStatus status = getTaskStatus(linkedTasks);
        switch (status) {

            case IN_PROGRESS:
                textView.setBackgroundResource(bgColor);
                break;

            case COMPLETED:
                textView.setBackgroundResource(R.drawable.green_bg);
                break;

        }
    }

    @SuppressWarnings("unused")
    private String getRejectTaskMsg(ArrayList<TaskAndAlertModel> tasks) {
        String toastMsg = "";
        for (TaskAndAlertModel item : tasks) {

            if (TextUtils.isTextValid(item.rejectedFlag)) {
                toastMsg = item.rejectedFlag;
                break;
            }
        }


        return toastMsg;
    }

    /**
     * A single task gives its own status. For more tasks the result is IN_PROGRESS if any one is
     * open, else COMPLETED; for example [completed, open] gives IN_PROGRESS. An empty list would
     * also give COMPLETED, but callers only pass non-empty lists.
     */
    private TaskStatus getTaskStatus(ArrayList<TaskAndAlertModel> linkedTasks) {

        if (ListUtil.isSizeOne(linkedTasks))
            return checkTaskStatus(linkedTasks.get(0));

        //check whether any task is in progress
        boolean bTaskInProgress = false;
        for (TaskAndAlertModel item : linkedTasks) {
            if (checkTaskStatus(item) == TaskStatus.IN_PROGRESS) {
                bTaskInProgress = true;
                break;
            }
        }
        return bTaskInProgress ? TaskStatus.IN_PROGRESS : TaskStatus.COMPLETED;
    }

    /**
     * A single task shows just the label; several show completed over total, e.g. three tasks with
     * two completed give the label followed by " (2/3)".
     */
    private String getTaskStatusText(ArrayList<TaskAndAlertModel> linkedTasks, boolean isTask) {

        if (ListUtil.isSizeOne(linkedTasks))
            return getTaskString(isTask);

        //calculate the count of completed tasks
        int nCompleted = 0;
        for (TaskAndAlertModel item : linkedTasks) {
            if (checkTaskStatus(item) == TaskStatus.COMPLETED)
                nCompleted++;
        }

        return getTaskString(isTask) + " (" + nCompleted + "/" + linkedTasks.size() + ")";
    }

    private String getTaskString(boolean isTask) {
        // Picks the task or review label from string resources.
        return isTask ? mContext.getString(R.string.task_T) : mContext.getString(R.string.review_R);
    }

    /**
     * Only a status equal to "completed", ignoring case, counts as done; a null, empty or any
     * other status counts as in progress.
     */
    private TaskStatus checkTaskStatus(TaskAndAlertModel taskAndAlertModel) {

        if (TextUtils.isValidValues(taskAndAlertModel.status) && taskAndAlertModel.status.equalsIgnoreCase("completed"))
            return TaskStatus.COMPLETED;

        return TaskStatus.IN_PROGRESS;

    }

    private void setViewVisibility(View view, String str) {
        // The text is parsed as a boolean; anything that is not true hides the view with GONE,
        // freeing its space.
        view.setVisibility(TextUtils.getBoolFromStr(str) ? View.VISIBLE : View.GONE);
    }

    private enum TaskStatus {COMPLETED, IN_PROGRESS,}

    /**
     * Caches child view lookups for one row so recycled rows skip repeated findViewById calls.
     */
    private class ItemViewHolder {

        TextView tvFrom, tvTo;

        LinearLayout userView, patView, locView;
        LinearLayout parentView;

        TextView tvLabel, tvPatName, tvPatTitle, tvUserName, tvUserTitle, tvLoc, tvLocTitle;
        TextView tvDate, tvPageCount;
        TextView tvSharedFaxStatus, linkedTv, abnormalTv, isReviewRequiredTv, isTaskLinkedTv;

        ImageView imgResponded, imgForward, imgReminder, imgDel, imgArchive, impLinkAppoint, imgTaskReject;
    }

    /**
     * Filter state comes from a shared singleton rather than from this adapter.
     */
    private EFaxReceivedSearchModel getReceivedModel() {
        return EFaxReceivedSearchModel.getInstance();
    }

    private void getRespondedFaxes(String faxId, String type) {
        // The title is stored first so the callback can use it when the reply arrives.
        setRespondedDialogTitle(type);
        EFaxService faxService = new EFaxService(mContext);
        // The handler is named as a string that must match getRespondedFaxesCallback below.
        faxService.getRespondedFaxes(faxId, type, new CallBack(this, "getRespondedFaxesCallback"), true);
    }

    @SuppressWarnings("unused")
    public void getRespondedFaxesCallback(Object caller, Object object) {
        // The response is stored in the shared singleton first, then checked; when the code or the
        // list is not valid, no dialog is shown.
        RespondedFaxesModel.getInstance().setList((RespondedFaxesModel) object);
        if (ServiceUtil.isValidCode(RespondedFaxesModel.getInstance().response.code) && RespondedFaxesModel.getInstance().isValidDataList()) {
            FaxUtil.showRespondedFaxDialog(mContext, mRespondedDialogTitle, RespondedFaxesModel.getInstance().response.faxDataList);
        }
    }

    private void setRespondedDialogTitle(String type) {
        // Any type other than REPLY, including FORWARD, gives "Forwarded".
        mRespondedDialogTitle = "Forwarded";
        if (TextUtils.areTwoStringEqual(type, REPLY))
            mRespondedDialogTitle = "Replied";
    }
}
