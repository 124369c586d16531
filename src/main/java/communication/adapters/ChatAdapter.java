/*
 * ListView adapter that renders MessageCache entries as chat rows. getView inflates a fresh row on
 * every call and never reuses the recycled view. It picks the layout by comparing the sender JID
 * with the current user's JID. It then either formats the row as a call event, when the sender JID
 * is valid, or restyles it as a plain text bubble through resetViewsToText. The backing list is
 * held by reference from the caller, and addNewMessage appends to it without notifying observers,
 * so the caller must trigger the refresh.
 */
package communication.adapters;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import communication.ComManager;
import communication.models.MessageCache;
import communication.util.ChatUtils;
import communication.util.IMUtil;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;

public class ChatAdapter extends BaseAdapter {

    private FragmentActivity mContext;
    private List<MessageCache> mData;
    private LayoutInflater mInflater;

    public ChatAdapter(FragmentActivity mContext, List<MessageCache> data) {
        this.mContext = mContext;
        this.mData = data;
        mInflater = LayoutUtil.getLayoutInflater(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MessageCache getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows never act as selectable list items; the resend button still receives its own
        // clicks.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MessageCache chatMessage = mData.get(i);
        boolean isLeft = false;
        // A message with no valid sender JID, or one sent from the current user, uses
        // qb_chat_in_item_layout; any other sender gets qb_chat_item_layout and isLeft.
        if (!TextUtils.isValidValues(chatMessage.getFromJid()) || TextUtils.areTwoStringEqual(chatMessage.getFromJid(), IMUtil.getUserJid())) {
            view = mInflater.inflate(R.layout.qb_chat_in_item_layout, viewGroup, false);
        } else {
            view = mInflater.inflate(R.layout.qb_chat_item_layout, viewGroup, false);
            isLeft = true;
        }

        TextView headerTv = ListItemUtil.getTV(view, R.id.chatTopTv);
        headerTv.setVisibility(View.GONE);
        if (chatMessage.isHeader) {
            headerTv.setText(chatMessage.displayTime);
            headerTv.setVisibility(View.VISIBLE);
        }
        TextView chatNameTv = ListItemUtil.getTV(view, R.id.textViewChatName);
        TextView chatMessageTv = ListItemUtil.getTV(view, R.id.textViewChatMessage);
        TextView chatDateTv = ListItemUtil.getTV(view, R.id.textViewChatDate);

        //Chat header
        if (TextUtils.isTextValid(chatMessage.senderName)) {
            chatNameTv.setText(chatMessage.senderName);
        }

        //chat message
        String msg = "";
        // Appending to "" turns a null body into the text "null", which the next line maps to an
        // empty string; a body whose text is null in any letter case is blanked too.
        msg += chatMessage.getBody();
        chatMessageTv.setText(msg.equalsIgnoreCase("null") ? "" : msg);

        String innerChatTime = IMUtil.getInnerChatTime(chatMessage);
        chatDateTv.setText(innerChatTime);

        String fromJid = chatMessage.getFromJid();
        // Every message with a valid sender JID takes this call-event styling. Messages without
        // one fall through to resetViewsToText.
        if (TextUtils.isValidValues(fromJid)) {
            chatMessageTv.setBackground(null);
            chatMessageTv.setTextColor(ContextCompat.getColor(mContext, R.color.ChatSelfColor));
            // Passing true places the icon on the right. For left rows, the next call replaces it
            // with msg_call_icon on the left, because each call resets all four drawables.
            setDrawable(chatMessageTv, R.drawable.msg_call_r_icon, true);
            if (isLeft) {
                setDrawable(chatMessageTv, R.drawable.msg_call_icon, false);
                //togglelayout visibility
                goneView(view, R.id.leftChatTopImageView);
                goneView(view, R.id.leftChatNameLayout);
            } else {
                //togglelayout visibility
                goneView(view, R.id.rightChatTopImageView);
                goneView(view, R.id.rightChatNameLayout);
            }

            // The current user's JID is concatenated with "" so that a null becomes "null" rather
            // than failing. A match means the current user placed the call, giving "Call to <bold
            // name> <time>"; otherwise the text reads "Call from".
            if (fromJid.equals("" + IMUtil.getUserJid())) {
                chatMessageTv.setText(getSpanText("Call to ", chatMessage.callToName) + " " + innerChatTime);
            } else {
                chatMessageTv.setText(getSpanText("Call from ", chatMessage.callFromName) + " " + innerChatTime);
            }

            String callMsg = "" + chatMessage.getCallDuration();
            // Any duration other than "00:00:00" overrides the text with a summary. That summary
            // names callToName when it is valid, otherwise callFromName, as in "Call ended with
            // <name> 10:05 \nDuration 00:03:12".
            if (TextUtils.isTextValid(callMsg) && !callMsg.equals("00:00:00")) {
                chatMessageTv.setText("Call ended with " + (TextUtils.isTextValid(chatMessage.callToName) ? chatMessage.callToName : chatMessage.callFromName) + " " + innerChatTime + " \n" + "Duration " + callMsg);
                // The end icon goes on the right for rows that are not isLeft, and on the left for
                // isLeft rows.
                setDrawable(chatMessageTv, R.drawable.msg_call_end_icon, !isLeft);
            }
        } else {
            resetViewsToText(chatMessage, chatMessageTv, view, isLeft);
        }
        return view;
    }

    /**
     * A true isToleft puts the icon on the right and false puts it on the left. The other sides
     * are cleared, so each call replaces every earlier compound drawable.
     */
    private void setDrawable(TextView statusMsg, int icon, boolean isToleft) {
        int left = 0, right = 0;
        if (isToleft) {
            right = icon;
        } else {
            left = icon;
        }
        statusMsg.setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
    }

    private void goneView(View view2, int viewId) {
        View view = view2.findViewById(viewId);
        // Both row layouts must contain viewId, since findViewById returns null otherwise and this
        // call would then fail.
        view.setVisibility(View.GONE);
    }

    /**
     * Restores the text-message look by showing the name and avatar views for the row's side and
     * choosing the receive or send bubble background. It then sets white text and removes the call
     * icons.
     */
    private void resetViewsToText(MessageCache chatMessage, TextView statusMsg, View view, boolean isLeft) {
        if (isLeft) {
            View tv = ListItemUtil.getView(view, R.id.leftChatNameLayout);
            tv.setVisibility(View.VISIBLE);
            tv = ListItemUtil.getView(view, R.id.leftChatTopImageView);
            tv.setVisibility(View.VISIBLE);

            statusMsg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.chat_receive_bg));
        } else {
            Button btn = getTextView(view, R.id.chat_msg_resend);
            // The resend button stays hidden unless ChatUtils reports that this message failed. A
            // tap then shows a progress dialog and hands the message to ComManager for resending.
            if (ChatUtils.isMegFailed(mContext, chatMessage)) {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(v -> {
                    ServiceProgressDialog.showDialog(mContext);
                    ComManager.getInstance(mContext).performResendMessage(chatMessage);
                });
            }
            View tv = ListItemUtil.getView(view, R.id.rightChatNameLayout);
            tv.setVisibility(View.VISIBLE);
            tv = ListItemUtil.getView(view, R.id.rightChatTopImageView);
            tv.setVisibility(View.VISIBLE);

            statusMsg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.chat_send_bg));
            tv = ListItemUtil.getTV(view, R.id.textViewChatName);

        }

        statusMsg.setTextColor(ContextCompat.getColor(mContext, com.zaltero.sdk.R.color.white));
        statusMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }

    /**
     * Returns the resend Button already hidden as INVISIBLE, which keeps its space, with its click
     * listener removed, so only a failed message turns it back on.
     */
    private Button getTextView(View view, int id) {
        Button btn = ListItemUtil.getBtn(view, id);
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(null);
        return btn;
    }

    private Spanned getSpanText(String normalStr, String boldStr) {
        // For example, ("Call to ", "X") becomes "Call to <b>X</b>", parsed as HTML so that the
        // name renders bold.
        return TextUtils.fromHtml(normalStr + "<b>" + boldStr + "</b>");
    }

    /**
     * Scans the list linearly and returns the first message whose ID matches ignoring case. It
     * returns null when nothing matches or when the list fails isValidList.
     */
    public MessageCache getMessageForId(String messageId) {
        if (ListUtil.isValidList(mData)) {
            for (MessageCache msg : mData) {
                if (msg.getId().equalsIgnoreCase(messageId)) {
                    return msg;
                }
            }
        }

        return null;
    }

    /**
     * Does nothing; only the MessageCache overload changes the list.
     */
    public void addNewMessage(String messageId) {
    }

    public void addNewMessage(MessageCache messageCache) {
        // A null message is ignored; any other message is appended to the caller's list.
        if (messageCache != null) {
            mData.add(messageCache);
        }
    }


}
