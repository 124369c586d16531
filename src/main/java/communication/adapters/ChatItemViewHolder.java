/*
 * RecyclerView holder that looks up every view of a chat message row once, at construction, and
 * exposes the results as public fields for the binding code. The fields fall into these groups:
 * the message bubble with its header, date, name and resend button; a quoted-reply block; an
 * attachment block; and a patient-data block with appointment confirmation and delivery status.
 * Apart from forcing the attachment size label visible, the constructor changes no state, so each
 * view starts with the visibility its layout defines.
 */
package communication.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import communication.util.ImFlexboxLayout;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * Holds all the view objects of a chat message item.
 */
public class ChatItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Assigned by casting a generic view lookup, so a row layout whose msg_layout is not an
     * ImFlexboxLayout fails with a cast error when the holder is created.
     */
    public ImFlexboxLayout llMsgLayout;

    public TextView chatNameTv, chatMessageTv;
    /**
     * Bound to rightChatTopImageView only; no left-side avatar is looked up.
     */
    public ImageView chatTopImg;
    public Button resendBtn;
    public TextView headerTv;
    public TextView chatDateTv;
    public ImageView imgMessageStatus;

    /**
     * Views for the quoted-reply block: background, container, sender, body, accent line, the
     * provider_message_full_view container and the forwarded label.
     */
    public LinearLayout llReplyBg;
    public LinearLayout llReplyLayout;
    public TextView tvReplyMessageSender;
    public TextView tvReplyMessageBody;
    public View replyVerticalLine;
    public LinearLayout llProviderAnswer;
    public TextView tvForwardedText;

    /**
     * Views for the attachment block: containers, accent line, title, the patient_view_tv text,
     * icon, overflow menu image, size label and img_link image.
     */
    public LinearLayout llAttachmentLayout;
    public LinearLayout llAttachmentDetailLayout;
    public LinearLayout llRightTextField;
    public LinearLayout llAttachmentBg;
    public View attachmentVerticalLine;
    public TextView attachmentTitleTv;
    public TextView attachmentView;
    public ImageView attachmentImageIcon, dotMenuOptionPatientChat;
    public TextView attachmentSizeTv;
    public ImageView patientChatImage;

    /**
     * Views for the patient-data block: profile and urgent images, name, info, data type,
     * encounter info and the appointment confirmation views.
     */
    public LinearLayout llPatientDataLayout;
    public LinearLayout llPatientBg;
    public View patientDataVerticalLine;
    public ImageView imgPatProfile;
    public ImageView imgUrgent;
    public TextView tvPatName;
    public TextView tvPatInfo;
    public TextView tvPatDataType;
    public TextView tvPatEncInfo;
    public TextView confirmAppointmentTv;
    /**
     * Looked up from ll_message_status, alongside imgMessageStatus from img_message_status.
     */
    public LinearLayout llMessageDeliveryStatus;
    public LinearLayout confirmAppointmentLinearLayout;
    public LinearLayout patientChatHeaderLinearLayout;
    public LinearLayout patientMessageLinearLayout;

    /**
     * The lookups rely on every item layout that uses this holder providing these IDs with
     * matching view types.
     */
    public ChatItemViewHolder(View itemView) {
        super(itemView);
        headerTv = ListItemUtil.getTV(itemView, R.id.chatTopTv);
        chatDateTv = ListItemUtil.getTV(itemView, R.id.textViewChatDate);
        chatNameTv = ListItemUtil.getTV(itemView, R.id.textViewChatName);
        chatMessageTv = ListItemUtil.getTV(itemView, R.id.textViewChatMessage);
        rightChatNameLL = ListItemUtil.getLinearLayout(itemView, R.id.rightChatNameLayout);
        llMsgLayout = (ImFlexboxLayout) ListItemUtil.getView(itemView, R.id.msg_layout);
        resendBtn = ListItemUtil.getBtn(itemView, R.id.chat_msg_resend);
        chatTopImg = ListItemUtil.getImgV(itemView, R.id.rightChatTopImageView);

        tvReplyMessageBody = ListItemUtil.getTV(itemView, R.id.tv_reply_message_body);
        tvReplyMessageSender = ListItemUtil.getTV(itemView, R.id.tv_user_title);
        replyVerticalLine = ListItemUtil.getView(itemView, R.id.vertical_line_reply);
        llReplyLayout = ListItemUtil.getLinearLayout(itemView, R.id.ll_reply_layout);
        llProviderAnswer = ListItemUtil.getLinearLayout(itemView, R.id.provider_message_full_view);
        llReplyBg = ListItemUtil.getLinearLayout(itemView, R.id.ll_reply_bg);
        tvForwardedText = ListItemUtil.getTV(itemView, R.id.tv_forwarded_message);

        imgMessageStatus = ListItemUtil.getImgV(itemView, R.id.img_message_status);

        patientChatImage = ListItemUtil.getImgV(itemView, R.id.img_link);
        llAttachmentLayout = ListItemUtil.getLinearLayout(itemView, R.id.ll_attachment_layout);
        llAttachmentDetailLayout = ListItemUtil.getLinearLayout(itemView, R.id.ll_attach_title_parent);
        llRightTextField = ListItemUtil.getLinearLayout(itemView, R.id.layout_right_text_field);
        llAttachmentBg = ListItemUtil.getLinearLayout(itemView, R.id.ll_attachment_bg);
        attachmentVerticalLine = ListItemUtil.getView(itemView, R.id.vertical_line_attachment);
        attachmentImageIcon = ListItemUtil.getImgV(itemView, R.id.attachmentImageView);
        dotMenuOptionPatientChat = ListItemUtil.getImgV(itemView, R.id.dot_menu_adding_patient_chat);
        attachmentTitleTv = ListItemUtil.getTV(itemView, R.id.attachmentTitle);
        attachmentView = ListItemUtil.getTV(itemView, R.id.patient_view_tv);
        attachmentSizeTv = ListItemUtil.getTV(itemView, R.id.attachment_size);
        // The only visibility set here; binding code that hides the size label must show it again
        // on rebind, because this runs just once per holder.
        attachmentSizeTv.setVisibility(View.VISIBLE);

        llPatientDataLayout = ListItemUtil.getLinearLayout(itemView, R.id.ll_patient_data_layout);
        llPatientBg = ListItemUtil.getLinearLayout(itemView, R.id.ll_patient_data_bg);
        patientDataVerticalLine = ListItemUtil.getView(itemView, R.id.vertical_line_patient_data);
        imgPatProfile = ListItemUtil.getImgV(itemView, R.id.img_patient);
        imgUrgent = ListItemUtil.getImgV(itemView, R.id.img_urgent);
        tvPatName = ListItemUtil.getTV(itemView, R.id.tv_pat_name);
        tvPatInfo = ListItemUtil.getTV(itemView, R.id.tv_pat_info);
        tvPatDataType = ListItemUtil.getTV(itemView, R.id.tv_pat_data_type);
        tvPatEncInfo = ListItemUtil.getTV(itemView, R.id.tv_pat_enc_info);
        // Looked up as a TextView from the ID confirm_appointment_layout, separate from
        // confirmAppointmentLinearLayout.
        confirmAppointmentTv = ListItemUtil.getTV(itemView, R.id.confirm_appointment_layout);

        llMessageDeliveryStatus = ListItemUtil.getLinearLayout(itemView, R.id.ll_message_status);
        confirmAppointmentLinearLayout = ListItemUtil.getLinearLayout(itemView, R.id.confirm_appointment_linear_layout);
        patientChatHeaderLinearLayout = ListItemUtil.getLinearLayout(itemView, R.id.patient_chat_header_linear_layout);
        patientMessageLinearLayout = ListItemUtil.getLinearLayout(itemView, R.id.chat_message_layout_linear);


    }

    /**
     * Declared after the constructor, but still assigned inside it from rightChatNameLayout.
     */
    public LinearLayout rightChatNameLL;

}
