/*
 * Backs a chat ListView with an in-memory list of ChatMessage objects that is deduplicated by
 * message id. Messages enter through add, which flags the user's own messages and refreshes the
 * list. getView inflates a new row on every call, picks the self or opponent layout from that
 * flag, and binds name, time and body through a MessageViewHolder. getDataAsObject serialises the
 * whole list to a JSON array string, and clearChat empties the list.
 */
package garvavo.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import talleVia.models.ChatMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class MessageAdapter extends BaseAdapter {

    /**
     * Kept in insertion order, so a row's position is also its item id (see getItemId).
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private final Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void add(ChatMessage message) {
        // Marks the message as the current user's when its senderId matches the logged-in user id;
        // a non-matching id leaves the flag as it arrived.
        if (TextUtils.areTwoStringEqual(message.senderId, AppData.getUserId())) {
            message.isCurrentUser = true;
        }
        // Linear scan by message id, so adding a message whose id is already present (for example
        // the same id "a" arriving twice) keeps one row and skips the refresh.
        boolean isNew = true;
        for (ChatMessage chatMessage : messages) {
            if (TextUtils.areTwoStringEqual(message.getMessageId(), chatMessage.getMessageId())) {
                isNew = false;
                break;
            }
        }
        if (isNew) {
            messages.add(message);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and row are built on every call and the passed convertView is overwritten,
        // so rows are never recycled; inflating with a null parent drops the layout root's
        // LayoutParams.
        MessageViewHolder holder = new MessageViewHolder();
        LayoutInflater messageInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ChatMessage message = messages.get(position);

        if (message.isCurrentUser()) {
            convertView = messageInflater.inflate(R.layout.self_msg_layout, null);
            holder.name = convertView.findViewById(R.id.name);
            holder.time = convertView.findViewById(com.zaltero.sdk.R.id.time);
            holder.messageBody = convertView.findViewById(R.id.message_body);
            holder.delTv = convertView.findViewById(R.id.tv_deleted);
            convertView.setTag(holder);
        } else {
            convertView = messageInflater.inflate(R.layout.opponent_msg_layout, null);
            holder.name = convertView.findViewById(R.id.name);
            holder.time = convertView.findViewById(com.zaltero.sdk.R.id.time);
            holder.messageBody = convertView.findViewById(R.id.message_body);
            holder.delTv = convertView.findViewById(R.id.tv_deleted);
            convertView.setTag(holder);
        }
        // Body styling and text are applied only when isValidTime holds; otherwise the freshly
        // inflated body keeps its layout defaults.
        if (message.isValidTime()) {
            holder.messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.messageBody.setCompoundDrawablePadding(0);
            holder.messageBody.setBackgroundResource(message.isCurrentUser() ? R.drawable.self_msg_bg : R.drawable.opponent_msg_bg);
            holder.messageBody.setTextAppearance(android.R.style.TextAppearance_Medium);
            holder.messageBody.setTextColor(Color.BLACK);
            holder.messageBody.setText(message.getText());
        }
        // Own rows are labelled "You"; other rows show getMemberData.
        holder.name.setText(message.isCurrentUser() ? "You" : message.getMemberData());
        holder.time.setText(message.getRelativeTime());
        return convertView;
    }

    /**
     * Returns the list as a JSON array string, or "" when ListUtil rejects the list; if one
     * conversion throws, the loop stops and the array built so far is still returned.
     */
    String getDataAsObject() {
        if (ListUtil.isValidList(messages)) {
            JSONArray jsonArray = new JSONArray();
            try {
                for (ChatMessage message : messages) {
                    JSONObject chatJsonObj = GsonUtil.getJSONObj(message);
                    jsonArray.put(chatJsonObj);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return jsonArray.toString();
        }
        return "";
    }

    /**
     * Only triggers a redraw; unlike clearChat it leaves the message list as is.
     */
    public void clearChatData() {
        notifyDataSetChanged();
    }

    public void clearChat() {
        messages.clear();
        notifyDataSetChanged();
    }
}
