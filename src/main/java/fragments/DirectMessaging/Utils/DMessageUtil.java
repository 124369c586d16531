/*
 * Drives the messaging folder picker and supplies helpers for message rows, compose navigation and
 * service calls. Folder rows are filled from DMessageCountModel counts. Clicking a row rewrites
 * the selected-folder header, collapses the list and notifies the listener stored by
 * setFolderSwapSettings. Each perform method stores its listener in a field and starts a
 * DMessageService request whose CallBack names a method of this singleton. That method copies the
 * result into a shared model and then calls the stored listener. Because listeners live in fields,
 * a second request started before the first returns replaces the first request's listener.
 */
package fragments.DirectMessaging.Utils;

import activities.BaseActivity;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.DirectMessaging.AddDMessageFragment;
import fragments.DirectMessaging.Listener.OnDonePassStrListener;
import fragments.DirectMessaging.Models.AddressBookModel;
import fragments.DirectMessaging.Models.ComposeDataModel;
import fragments.DirectMessaging.Models.DMessageCountModel;
import fragments.DirectMessaging.Models.DMessageDataModel;
import fragments.DirectMessaging.Models.SaveDocModel;
import fragments.DirectMessaging.Services.DMessageService;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.GeneralModel;
import models.Provider;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;

import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

@SuppressWarnings("unused")
public class DMessageUtil {
    /**
     * The methods below take a parameter of the same name and read that parameter, not this field.
     */
    public static boolean isFromInternal = false;

    /**
     * The folder titles are shown in the rows, compared against INBOX in updateSelectFold and
     * returned by getFolderText.
     */
    public static final String
            DATA_KEY = "data_key",
            DIRECT_MESSAGE = "Direct Message",
            NEW_MESSAGE = "New Message",
            SEARCH_MESSAGE = "Search Message",
            MESSAGES = "Messages",
            FILTER_D_MESSAGES = "Filter Messages",
            DIRECTION_I_MESSAGES = "direction_internal_messages",
            DIRECTION_D_MESSAGES = "direction_direct_messages",
            DIRECT_SEND_D_MESSAGES = "Send_direction_direct_messages",
            ALL_FOLDER = "All Folders",
            NO_MSG_FOUND = "No Message Found",
            SOC = "soc",
            SUMMARY_OF_CARE = "Summary of Care",
            INBOX = "Inbox",
            ARCHIVED = "Archived",
            SENT = "Sent",
            DRAFTS = "Drafts",
            TRASH = "Trash";


    /**
     * Only performAction sets this field, and messageActionCallBack reads it to refresh the badge.
     */
    private static FragmentActivity mActivity;
    private static DMessageUtil _instance = new DMessageUtil();
    /**
     * Link and unlink share mLinkListener, so whichever of those two started last receives the
     * result.
     */
    private static OnDonePassStrListener mLinkListener, mFolderSwapListener;
    /**
     * This is set again on each performAction call and is true only for read and unread actions.
     */
    private boolean mReloadRequired = false;
    /**
     * This is the container holding every folder row; row lookups and the collapsed check both go
     * through it.
     */
    private static int allFolderId = R.id.ll_folder_list;
    private OnDoneListener mSendMsgListener, mMsgActionListener;

    private DMessageUtil() {
    }

    private static FragmentActivity getActivity() {
        return mActivity;
    }

    /**
     * Holds twelve light/dark pairs. setProfileIcon uses an item's light color as the circle fill
     * and its dark color for the text and border.
     */
    public static ArrayList<AvatarColor> mItemColorList = new ArrayList<AvatarColor>() {
        {
            add(AvatarColor.getColor("#D9E3CD", "#417505"));
            add(AvatarColor.getColor("#E8DDD4", "#8B572A"));
            add(AvatarColor.getColor("#E9D0FF", "#9013FE"));
            add(AvatarColor.getColor("#F6CCD1", "#D0021B"));
            add(AvatarColor.getColor("#F3E7FC", "#C387EE"));
            add(AvatarColor.getColor("#FCE2ED", "#F16DA7"));
            add(AvatarColor.getColor("#FBEBDF", "#EA9B61"));
            add(AvatarColor.getColor("#D0F3E5", "#15C17F"));
            add(AvatarColor.getColor("#FFE1E5", "#FF687B"));
            add(AvatarColor.getColor("#DDEEF9", "#53A8E2"));
            add(AvatarColor.getColor("#D2F0F5", "#1FB5CE"));
            add(AvatarColor.getColor("#FDF0CC", "#F4B400"));
        }
    };

    public static void setFolderSwapSettings(AQuery aQuery, boolean isFromInternal, String initialFolder,
                                             OnDonePassStrListener swapListener) {
        // The listener is stored before the null check, so a null AQuery still replaces the
        // previous swap listener.
        mFolderSwapListener = swapListener;
        if (aQuery == null) {
            return;
        }
        ImageView moreIv = aQuery.id(R.id.img_show_hide).getImageView();
        //---------- All Folder Click
        setFolderView(aQuery, R.id.ll_inbox, R.drawable.ic_menu_inbox_normal, DMessageUtil.INBOX,
                DMessageCountModel.getInstance().getInboxTotalCount(), false);
        setFolderView(aQuery, R.id.ll_archived, R.drawable.ic_archive_normal, DMessageUtil.ARCHIVED,
                DMessageCountModel.getInstance().getArchivedCount(), false);
        setFolderView(aQuery, R.id.ll_sent, R.drawable.ic_menu_sent_normal, DMessageUtil.SENT,
                DMessageCountModel.getInstance().getSentCount(), false);
        setFolderView(aQuery, R.id.ll_draft, R.drawable.ic_menu_draft_normal, DMessageUtil.DRAFTS,
                DMessageCountModel.getInstance().getDraftCount(), false);
        setFolderView(aQuery, R.id.ll_trash, R.drawable.ic_delete_normal, DMessageUtil.TRASH,
                DMessageCountModel.getInstance().getTrashCount(), false);
        // Only this Summary of Care row can be hidden, which happens when isFromInternal is true.
        setFolderView(aQuery, R.id.ll_soc, R.drawable.ic_soc_normal, DMessageUtil.SUMMARY_OF_CARE,
                DMessageCountModel.getInstance().getSocCount(), isFromInternal);
        /*---------- For Show/Hide Folder ----------*/
        moreIv.setOnClickListener(v -> new Handler().postDelayed(() -> {
            setFolderLstVisibility(aQuery);
            moreIv.setImageResource(isListCollapsed(aQuery) ? R.drawable.cyan_arrow_down : R.drawable.cyan_arrow_up);
        }, 50));
        /*---------- Update Selected Folder ----------*/
        updateSelectFold(aQuery, initialFolder, DMessageCountModel.getInstance()
                .getFolderCount(initialFolder));
    }

    private static void invokeSwapListener(String folderName) {
        if (mFolderSwapListener != null) {
            mFolderSwapListener.onCaseDone(folderName);
        }
    }

    /**
     * Matching is case-sensitive on "message". Both DIRECTION_D_MESSAGES and DIRECTION_I_MESSAGES
     * contain it, so both return true.
     */
    public static boolean isFromDM(String dirBundle) {
        return TextUtils.isTextValid(dirBundle) && dirBundle.contains("message");
    }

    /**
     * This returns a query-string fragment to append to a request, or "" when the direction is not
     * a messaging one.
     */
    public static String getDirectFilterParam(String dirBundleUtils) {
        return isFromDM(dirBundleUtils) ? "&is_direct=1" : "";
    }

    /**
     * When isAllowVisible is true, the row is hidden and the method returns before any icon, text
     * or click listener is set. Otherwise the title, icon, count and whole row all share one click
     * handler.
     */
    private static void setFolderView(AQuery aQuery, int ll_folder_id, int imgId, String title, String subtitle, boolean isAllowVisible) {
        // The row is searched for inside the folder container, not the whole screen.
        View folderLayout = aQuery.id(allFolderId).find(ll_folder_id).getView();
        if (isAllowVisible) {
            folderLayout.setVisibility(View.GONE);
            return;
        }
        ImageView imageView = folderLayout.findViewById(R.id.img_folder);
        imageView.setImageResource(imgId);

        // subtitle is captured now, so a click shows the count from setup time even if the count
        // model changes later.
        View.OnClickListener mListener = v -> {
            updateSelectFold(aQuery, title, subtitle);
            invokeSwapListener(title);
        };

        TextView tvTitle = folderLayout.findViewById(R.id.tv_folder_title);
        tvTitle.setText(title);
        TextView tvCount = folderLayout.findViewById(R.id.tv_count);
        // The count is cleared first so that a repeated setup with a count that is not positive
        // does not leave an old number showing.
        tvCount.setText("");
        if (TextUtils.isPositiveInt(subtitle)) {
            tvCount.setText(subtitle);
        }
        tvTitle.setOnClickListener(mListener);
        imageView.setOnClickListener(mListener);
        tvCount.setOnClickListener(mListener);
        folderLayout.setOnClickListener(mListener);
    }

    /**
     * title must be non-null. The counter is hidden first and shown as "(n)" only for Inbox,
     * ignoring case, with a positive count. For example, ("inbox", "5") shows "(5)", while
     * ("Sent", "3") keeps it hidden. The list is then collapsed and the arrow reset to down.
     */
    public static void updateSelectFold(AQuery aQuery, String title, String subtitle) {
        ((AQuery) aQuery.id(R.id.tv_selected_folder)).text(title);
        ((AQuery) aQuery.id(R.id.tv_counter)).gone();
        if (title.equalsIgnoreCase(INBOX) && TextUtils.isPositiveInt(subtitle)) {
            ((AQuery) aQuery.id(R.id.tv_counter).text("(" + subtitle + ")")).visible();
        }
        ((AQuery) aQuery.id(allFolderId)).visibility(View.GONE);
        aQuery.id(R.id.img_show_hide).getImageView()
                .setImageResource(R.drawable.cyan_arrow_down);
    }


    private static void setFolderLstVisibility(AQuery aQuery) {
        ((LinearLayout) aQuery.id(allFolderId).getView()).setVisibility(isListCollapsed(aQuery) ? View.VISIBLE : View.GONE);
    }

    private static boolean isListCollapsed(AQuery aQuery) {
        return aQuery.id(allFolderId).getView().getVisibility() == View.GONE;
    }

    /*---------------------------------------------------------------------*/

    public static String getComaSepEmailsFList(ArrayList<AddressBookModel> lhToList) {
        // Addresses are joined with Constants.COMMA, with no separator before the first. For
        // example, a and b give "a" + COMMA + "b", and an invalid list gives "". An empty first
        // address leaves the result empty, so the next address gets no separator before it.
        String lhToStr = "";
        if (ListUtil.isValidList(lhToList)) {
            for (AddressBookModel model : lhToList) {
                lhToStr = lhToStr.isEmpty() ? model.getValidAddress() :
                        lhToStr + Constants.COMMA + model.getValidAddress();
            }
        }
        return lhToStr;
    }

    //=============== Singleton Instance
    public static DMessageUtil getInstance() {
        // The instance methods below keep per-request listeners in fields of this one shared
        // object.
        return _instance;
    }


    /**
     * The sender is wrapped in a one-element list so getNameString can treat it like the from and
     * to lists.
     */
    private static ArrayList<AddressBookModel> getSenderList(DMessageDataModel inboxItem) {
        ArrayList<AddressBookModel> fromList = new ArrayList<>();
        fromList.add(inboxItem.sender);
        return fromList;
    }

    /**
     * Flags are tested in order: inbox, then sent/draft/trash, then archived but only for internal
     * messages. Anything else yields "". Inbox prefers fromList over the sender, and the sent
     * group prefers toList over recipientList.
     */
    public static String getNameToOrFrom(DMessageDataModel dataModel, boolean isFromInternal) {
        String msgFrom = "";
        if (TextUtils.getBoolFromStr(dataModel.inbox)) {
            if (dataModel.isValidFromList()) { //Inbox List View
                msgFrom = getNameString(dataModel.fromList);
            } else {
                if (dataModel.sender != null) {
                    msgFrom = getNameString(getSenderList(dataModel));
                }
            }
        } else if (TextUtils.getBoolFromStr(dataModel.sent)
                || TextUtils.getBoolFromStr(dataModel.draft)
                || TextUtils.getBoolFromStr(dataModel.trash)) { //Send List View
            if (dataModel.isValidToList()) {
                msgFrom = getNameString(dataModel.toList);
            } else if (dataModel.isValidRecipList()) {
                msgFrom = getNameString(dataModel.recipientList);
            }

        } else if (isFromInternal && dataModel.isMsgArchived()) { //Archive List View support for internal
            // For an internal archived item the current user sent, this shows the recipients;
            // otherwise it shows the sender.
            if (TextUtils.areTwoStrEqIgnore(dataModel.userType, "sender")
                    && dataModel.isValidRecipList()) {
                msgFrom = getNameString(dataModel.recipientList);
            } else {
                msgFrom = getNameString(getSenderList(dataModel));
            }
        }
        // Only the first character is removed. For example, ",Ann" becomes "Ann".
        if (msgFrom.startsWith(Constants.COMMA)) {
            msgFrom = msgFrom.substring(1);
        }
        return msgFrom;
    }

    /**
     * A single entry gives its valid name. Otherwise names are joined by ListUtil under the "name"
     * key, falling back to "email" when that gives no valid text.
     */
    private static String getNameString(ArrayList<AddressBookModel> fromList) {
        String msgFrom;
        if (ListUtil.isSizeOne(fromList)) {
            msgFrom = TextUtils.getValidText((fromList.get(0)).getValidName());
        } else {
            msgFrom = ListUtil.getListByKey(fromList, "name");
            if (!TextUtils.isTextValid(msgFrom)) {
                msgFrom = ListUtil.getListByKey(fromList, "email");
            }
        }
        return msgFrom;
    }

    /**
     * Order decides the result when several flags are set; for example, trash and sent together
     * report Trash. An item with none of these flags reports Inbox.
     */
    public static String getFolderText(DMessageDataModel msgListItem) {
        if (TextUtils.getBoolFromStr(msgListItem.trash)) {
            return TRASH;
        }
        if (TextUtils.getBoolFromStr(msgListItem.sent)) {
            return SENT;
        }
        if (TextUtils.getBoolFromStr(msgListItem.archived)) {
            return ARCHIVED;
        }
        if (TextUtils.getBoolFromStr(msgListItem.draft)) {
            return DRAFTS;
        }
        return INBOX;
    }

    /**
     * msgFrom must be non-null. The background is reset to the circle shape before the cast so
     * getBackground returns that drawable. Without itemColor, the shape keeps its own colors. The
     * border is 4 pixels wide in the dark color.
     */
    public static void setProfileIcon(DMessageDataModel mFrom, TextView profileLayout, String msgFrom) {
        if (msgFrom.length() > 0) {
            String initName = msgFrom.substring(0, 1).toUpperCase();
            profileLayout.setBackgroundResource(R.drawable.text_circle_shape);
            GradientDrawable backGround = (GradientDrawable) profileLayout.getBackground();
            if (mFrom.itemColor != null) {
                int color = ColorUtil.parseColor(mFrom.itemColor.darkColor);
                profileLayout.setTextColor(color);
                backGround.setColor(ColorUtil.parseColor(mFrom.itemColor.lightColor));
                backGround.setStroke(4, color);
            }
            TextUtils.setListItemText(profileLayout, initName);
        } else {
            ListItemUtil.showViews(profileLayout);
        }
    }

    /*---------------------------------------------------------------------
     * Send Compose Message
     * --------------------------------------------------------------------*/

    public static void invokeSendMsg(FragmentActivity activity, DMessageDataModel messageDataModel,
                                     SendMsgEnum direction, String dirBundle) {
        // Compose state is cleared first so the new screen starts empty. The fragment gets a clone
        // so edits do not touch the list item, and null passes through as is.
        ComposeDataModel.getInstance().onClearData();
        BaseActivity.replaceFragmentByTag(activity, AddDMessageFragment
                .newInstance(messageDataModel != null ? messageDataModel.clone() : messageDataModel, direction, dirBundle));
    }

    public static void invokeSendMsgFAppointment(FragmentActivity activity, OakMedAppointment appointment,
                                                 SendMsgEnum direction, String dirBundle) {
        ComposeDataModel.getInstance().onClearData();
        // This builds a blank message marked as from an appointment, with the appointment's
        // patient attached; appointment must be non-null.
        DMessageDataModel mDMessageDataModel = new DMessageDataModel();
        mDMessageDataModel.isFromAppointment = true;
        mDMessageDataModel.patientAttached = PatientUtil.getPatObj(appointment.patPid,
                appointment.patMRN, appointment.patName, appointment.patDob, appointment.age);
        invokeSendMsg(activity, mDMessageDataModel, direction, dirBundle);
    }

    /**
     * Every entry is marked internal, and usersList must be non-null for the loop.
     */
    public static ArrayList<AddressBookModel> getAddressBookListFUsers(ArrayList<Provider> usersList) {
        ArrayList<AddressBookModel> mAddressBook = new ArrayList<>();
        for (Provider user : usersList) {
            AddressBookModel model = new AddressBookModel(user.name, user.email);
            model.isInternal = true;
            mAddressBook.add(model);
        }
        return mAddressBook;
    }

    //=============== Perform Service Call =======================

    public void performSendMessage(FragmentActivity activity, boolean isDraftMessage, boolean isFromInternal,
                                   boolean sendFromDraft, OnDoneListener listener) {
        // This returns with no request when activity or listener is null. The listener is kept for
        // sendMessageCallBack.
        if (activity == null || listener == null) {
            return;
        }
        mSendMsgListener = listener;
        // The string passed to CallBack must match the callback method name below.
        new DMessageService(activity)
                .sendMessage(isDraftMessage, isFromInternal, sendFromDraft, new CallBack(this, "sendMessageCallBack"));
    }

    public void performLinkPat(FragmentActivity activity, JSONObject dataObj, OnDonePassStrListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        // This field is shared with performUnlinkPat.
        mLinkListener = listener;
        new DMessageService(activity)
                .linkPatWithDocument(dataObj, false, new CallBack(this, "linkPatientCallback"));
    }

    public void performUnlinkPat(FragmentActivity activity, String documentId, OnDonePassStrListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        mLinkListener = listener;
        new DMessageService(activity)
                .unlinkPatWithDocument(documentId, new CallBack(this, "unlinkPatientCallback"));
    }

    /* --------------------- Call Backs ---------------------*/

    @SuppressWarnings("unused")
    public void sendMessageCallBack(Object sender, Object result) {
        // The result is copied into the shared GeneralModel before notifying, so the listener
        // reads the reply there. The listener runs without any code check.
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (mSendMsgListener != null) {
            mSendMsgListener.performDone();
        }
    }

    @SuppressWarnings("unused")
    public void linkPatientCallback(Object sender, Object result) {
        SaveDocModel model = SaveDocModel.getInstance();
        model.setList((SaveDocModel) result);
        if (mLinkListener != null) {
            // The service message from the reply is passed on without checking a result code.
            mLinkListener.onCaseDone(ServiceUtil.getServiceMsg(model.response.message));
        }
    }

    @SuppressWarnings("unused")
    public void unlinkPatientCallback(Object sender, Object result) {
        GeneralModel model = GeneralModel.getInstance();
        model.setList((GeneralModel) result);
        // Here the listener runs only when ServiceUtil.isGeneralCodeValid passes after the result
        // is stored, so on failure it is never called.
        if (mLinkListener != null && ServiceUtil.isGeneralCodeValid()) {
            mLinkListener.onCaseDone(ServiceUtil.getServiceMsg(model.response.message));
        }
    }

    /* ------------------------------- Message Actions -------------------------------*/

    public void performAction(FragmentActivity activity, String msgAction, String msgId,
                              boolean isInverseStatus, boolean fromInternal,
                              OnDoneListener listener, boolean isTrashReload) {
        // Only activity is required; a null listener is skipped in the callback. The activity is
        // kept statically for the badge refresh.
        if (activity == null) {
            return;
        }
        mActivity = activity;
        this.mMsgActionListener = listener;
        // msgAction must be non-null. Only read and unread change unread counts, so only they
        // trigger a badge refresh.
        mReloadRequired = MsgActionEnum.isRead(msgAction) || MsgActionEnum.isUnread(msgAction);
        // The status sent is "2" for a trash reload. Otherwise it is TextUtils.getStrForBool of
        // the inverse of isInverseStatus; for example, false sends the string for true.
        new DMessageService(activity)
                .performMsgAction(msgAction, msgId, isTrashReload ? "2" : TextUtils.getStrForBool(!isInverseStatus),
                        fromInternal, new CallBack(this, "messageActionCallBack"));
    }

    @SuppressWarnings("unused")
    public void messageActionCallBack(Object sender, Object result) {
        GeneralModel model = GeneralModel.getInstance();
        model.setList((GeneralModel) result);
        // The badge refreshes only on a valid code for read or unread, while the listener below is
        // called either way.
        if (ServiceUtil.isGeneralCodeValid() && mReloadRequired) {
            PusherUtil.performBadgeService(mActivity);
        }
        if (mMsgActionListener != null) {
            mMsgActionListener.performDone();
        }
    }

    public static boolean isFromDMessage(String dirBundle) {
        // This is true when TextUtils.isValidDir accepts either direct-message direction.
        return TextUtils.isValidDir(dirBundle, DIRECT_SEND_D_MESSAGES) ||
                TextUtils.isValidDir(dirBundle, DIRECTION_D_MESSAGES);
    }

    public static boolean isInternalMsg(String dirBundle) {
        // This is an exact match with the internal direction, ignoring case.
        return TextUtils.areTwoStringEqualIgnoreCase(dirBundle, DIRECTION_I_MESSAGES);
    }
}
