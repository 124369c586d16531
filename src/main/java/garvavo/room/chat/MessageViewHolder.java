/*
 * Holds the four text views of one chat row, filled by MessageAdapter.getView and stored as the
 * row's tag.
 */
package garvavo.room.chat;

import android.widget.TextView;

class MessageViewHolder {

    TextView messageBody;
    public TextView name;
    public TextView time;
    public TextView delTv;
}
