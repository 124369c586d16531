/*
 * Shows one direct or internal message passed in as a serialized model: its subject and folder,
 * HTML body, sender or recipient, date, attached patient and attachments. getInstance packs the
 * message and string keys into the arguments, onCreate reads them back into fields, and
 * onViewCreated fills the layout from those fields. The action icons (trash, restore, archive,
 * reply, forward) send the matching action through DMessageUtil and leave the screen once the
 * server reports success. Opening an unread message marks it read right away.
 */
package fragments.DirectMessaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.DirectMessaging.Listener.OnAttachmentLinkListener;
import fragments.DirectMessaging.Models.DMessageDataModel;
import fragments.DirectMessaging.Models.SaveDocModel;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.MsgActionEnum;
import fragments.DirectMessaging.Utils.SendMsgEnum;
import fragments.Fax.fragments.dialogs.LinkPatientDialogFragment;
import fragments.TaskAndAlert.models.AttachmentDataModel;

import interfaces.OnDoneListener;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.volley.ServiceUtil;

public class DMessageFragment extends BaseFragment {

    private TextView mBodyTv;
    private boolean mIsInternalMsg;
    private LinearLayout mParentSearchLl;
    private DMessageDataModel mMessageData;
    private String mNavigationDirection;

    /**
     * Strings and the model go into the arguments bundle so they can be read back in onCreate; the
     * model must be Serializable for putSerializable.
     */
    public static DMessageFragment getInstance(String direction, String key, DMessageDataModel dMessageDataModel) {
        DMessageFragment fragment = new DMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", direction);
        bundle.putString("key", key);
        bundle.putSerializable("data_key", dMessageDataModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the arguments are missing, the fields keep their defaults (null message, false
        // internal flag), and isValidData later stops initViews from filling any view.
        if(isValidArgs()) {
            mMessageData = (DMessageDataModel) getSerialize("data_key");
            mIsInternalMsg = DMessageUtil.isInternalMsg(getArgStr("key"));
            mNavigationDirection = getArgStr("key");


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_d_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is bound to this fragment's view, so its id lookups only find views inside the
        // inflated layout.
        mAQuery = new AQuery(getAct(), view);

        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Internal messages pass mSelectedPatient into the title; direct messages show a fixed
        // title with no patient.
        if(!mIsInternalMsg)
            setActionBarTitle("Direct Messages", null, false);
        else
            setActionBarTitle("Messages", mSelectedPatient, false);
    }

    private void initViews(View parentView) {
        if(isValidData()) {
            // Opening the message counts as reading it, so an unread message is marked read at
            // once; the read callback in performAction does not leave the screen.
            if(mMessageData.isUnreadMsg()) {
                performAction(MsgActionEnum.read);
            }

            /*
            * Top View
            * */
            View topLl = parentView.findViewById(R.id.ll_top);
            if(topLl != null) {
                topLl.findViewById(R.id.tv_profile).setVisibility(View.GONE);
                topLl.findViewById(R.id.ll_right_top_labels).setVisibility(View.GONE);
                View imgV = topLl.findViewById(R.id.ll_bottom_imgs);
                ListItemUtil.showViews(imgV);

                // The left icon always trashes, whatever folder the message is in.
                setImgVAction(imgV, R.id.img_left, R.drawable.ic_delete_normal , () -> performAction(MsgActionEnum.trash));

                // A trashed message gets a restore icon in place of archive, so it cannot be
                // archived from the trash.
                if(mMessageData.isTrashed()) {
                    setImgVAction(imgV, R.id.img_right, R.drawable.ic_restore_d_message, () -> performAction(MsgActionEnum.restored_trashed));
                } else {
                    // The icon shows the opposite of the current state: unarchive when archived,
                    // archive otherwise.
                    setImgVAction(imgV, R.id.img_right, mMessageData.isMsgArchived() ? R.drawable.ic_unarchive : R.drawable.ic_archive_normal,
                                () -> {
                        // Only internal messages send unarchive; for other messages the archive
                        // action is sent, and getInverted passes the current archived state with
                        // it.
                        if(mIsInternalMsg && mMessageData.isMsgArchived())
                            performAction(MsgActionEnum.unarchive);
                        else
                            performAction(MsgActionEnum.archive);
                    });
                }

                TextUtils.setListItemText((TextView) topLl.findViewById(R.id.tv_title), mMessageData.subject);
                TextUtils.setListItemText((TextView) topLl.findViewById(R.id.tv_folder), DMessageUtil.getFolderText(mMessageData));
            }

            /*
            * Body View
            * */
            mAQuery.id(R.id.tv_message_body).text(TextUtils.fromHtml(TextUtils.getValidText(mMessageData.body)));

            /*
            * From/To View
            * */
            View belowTopLl = parentView.findViewById(R.id.ll_below_top);
            if(belowTopLl != null) {
                belowTopLl.findViewById(R.id.ll_right_top_labels).setVisibility(View.GONE);
                View imgV = belowTopLl.findViewById(R.id.ll_bottom_imgs);
                ListItemUtil.showViews(imgV);
                // The left icon is hidden first because setImgVAction shows it again, so reply
                // appears only for inbox messages.
                ListItemUtil.goneViews(getImgV(imgV, R.id.img_left));

                if(TextUtils.getBoolFromStr(mMessageData.inbox))
                    setImgVAction(imgV, R.id.img_left, R.drawable.ic_reply , () -> DMessageUtil.invokeSendMsg(getAct(), mMessageData,
                            SendMsgEnum.REPLY, mNavigationDirection));

                // Forward is offered unless the trash flag string reads as true.
                if(!TextUtils.getBoolFromStr(mMessageData.trash))
                    setImgVAction(imgV, R.id.img_right, R.drawable.ic_forward , () -> DMessageUtil.invokeSendMsg(getAct(), mMessageData,
                            SendMsgEnum.FORWARD, mNavigationDirection));

                TextView titleTv = (TextView) belowTopLl.findViewById(R.id.tv_title);
                String nameToOrFrom = DMessageUtil.getNameToOrFrom(mMessageData, mIsInternalMsg);
                TextUtils.setListItemText(titleTv, nameToOrFrom);

                TextView subTitleTv = (TextView) belowTopLl.findViewById(R.id.tv_sub_title);
                if (subTitleTv != null) {
                    subTitleTv.setVisibility(View.VISIBLE);
                    subTitleTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(TextUtils.getValidText(mMessageData.created)));
                }
                TextView profileTv = (TextView) belowTopLl.findViewById(R.id.tv_profile);
                if (profileTv != null) {
                    DMessageUtil.setProfileIcon(mMessageData, profileTv, nameToOrFrom);
                }
                // A comma in the name means more than one account is listed, so only then does
                // tapping the row open the accounts dialog.
                if(nameToOrFrom.contains(Constants.COMMA))
                belowTopLl.setOnClickListener(view -> DialogUtil.showDMAccountsDialog(getAct(), mMessageData));
            }

            // The patient rows stay in their layout state unless a patient is attached.
            if(mMessageData.patientAttached != null) {
                mAQuery.id(R.id.tv_pat_name).visible().text(mMessageData.patientAttached.getName());
                mAQuery.id(R.id.tv_pat_detail).visible().text(mMessageData.patientAttached.getPatDetailsInOneLine());
            }

            /*
            * Attachments View
            * */
            goneView(mAQuery, R.id.tv_attachment_title);
            if(mMessageData.isValidAttachment()) {
                LinearLayout linearLayout = getLinearLayout(R.id.ll_attachments_compose, mAQuery);

                showView(mAQuery, R.id.tv_attachment_title);

                // The link listener is passed only when isLinkAllowed holds; otherwise null goes
                // in its place.
                ImageUtil.updateAttachmentViewAllWithLink(getAct(), "direction_direct_messages", linearLayout, mMessageData.attachments, null,
                        isLinkAllowed() ? mLinkListener : null, (mimeType, fileName) -> {
                            if(!mimeType.contains(Constants.IMAGE)) {
                                // Title is the file name without its extension
                                int dotIndex = fileName.indexOf(".");
                                // Only the first dot counts, so "scan.v2.pdf" gives the title
                                // "scan", and a name with no dot is used whole.
                                setActionBarTitle(dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName, null, false);
                            }
                        });
            }
        }
    }

    /**
     * Linking a patient is allowed only for inbox messages that are not internal.
     */
    private boolean isLinkAllowed() {
        return TextUtils.getBoolFromStr(mMessageData.inbox)
                && !mIsInternalMsg;
    }

    /**
     * The dialog opens 300 ms after the tap on the UI handler. On success the icon turns to the
     * linked state and the attachment copies the link details from the latest SaveDocModel
     * response; on removal both are reset.
     */
    private OnAttachmentLinkListener mLinkListener = (attachmentDataModel, imgV) -> {
        // NONE is sent as the message id when no message data was loaded.
        mUiHandler.postDelayed(() -> LinkPatientDialogFragment.getInstanceFDMessage(attachmentDataModel, "direction_direct_messages", isValidData() ? mMessageData.id : NONE,
                message -> {
            showToast(message);
            imgV.setImageResource(R.drawable.ic_link_patient_hover);
            attachmentDataModel.lwpDetails = SaveDocModel.getInstance().response.data;
        }, message -> {
            showToast(message);
            imgV.setImageResource(R.drawable.ic_link);
            attachmentDataModel.lwpDetails = null;
        }).show(getChildFragmentManager(), LinkPatientDialogFragment.class.getName()), 300L);


    };

    /**
     * The callback runs after the request: a read leaves the screen as it is, while any other
     * action goes back if the general response code is valid and shows the general message if not.
     */
    private void performAction(MsgActionEnum status) {
        DMessageUtil.getInstance().performAction(getAct(), status.name(), mMessageData.id, getInverted(status), mIsInternalMsg, () -> {
            if(!status.equals(MsgActionEnum.read)) {
                if (ServiceUtil.isGeneralCodeValid())
                    popupBack();
                else
                    showToast(Constants.getGeneralMsg());
            }
        }, (MsgActionEnum.isTrash(status.name()) && mMessageData.isTrashed()));
    }

    /**
     * For archive-type actions the flag is the current archived state, so an archived message
     * reports true; every other action sends false.
     */
    private boolean getInverted(MsgActionEnum status) {
        if(MsgActionEnum.isArchived(status)) {
            return mMessageData.isMsgArchived();
        } else {
            return false;
        }
    }

    /**
     * The image is made visible before its drawable is set, so a view hidden earlier reappears; a
     * tap calls the given callback.
     */
    private void setImgVAction(View parent, int imgViewId, int drawableId, OnDoneListener onDoneListener) {
        ImageView imgView = getImgV(parent, imgViewId);
        ListItemUtil.showViews(imgView);
        imgView.setImageResource(drawableId);
        // setPadding takes pixels, so the 18 left and 2 right gaps do not scale with screen
        // density.
        imgView.setPadding(18,0,2,0);

        imgView.setOnClickListener(view -> onDoneListener.performDone());
    }

    private ImageView getImgV(View parent, int imgViewId) {
        return (ImageView) parent.findViewById(imgViewId);
    }

    /**
     * Every use of mMessageData in initViews and the link dialog depends on this check.
     */
    private boolean isValidData() {
        return mMessageData != null;
    }

    private View.OnClickListener mDownloadListener = (view) -> {

    };

}
