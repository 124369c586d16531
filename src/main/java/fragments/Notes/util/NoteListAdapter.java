/*
 * Feeds a draggable list of note sections, each keyed by a Long id, into DragItemAdapter. Binding
 * shows the section title and then its placeholder, its note or a prompt; in drag mode the drag
 * icon replaces the note text. Each ViewHolder remembers the position it was last bound to and
 * reports taps and long presses with that position to listeners set from outside. getSortList
 * rebuilds the sections in their sortOrder.
 */
package fragments.Notes.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import models.NoteSection;

import org.evsarix.carecinch.R;

public class NoteListAdapter extends DragItemAdapter<Pair<Long, NoteSection>, NoteListAdapter.ViewHolder> {

    int mLayoutId;
    int mGrabHandleId;
    private boolean isDrag;
    private NoteItemClickListener mNoteItemClickListener;
    private NoteItemLongClickListener mNoteItemLongClickListener;
    private ArrayList<Pair<Long, NoteSection>> mItemList;

    /**
     * The same list reference goes to the base class and to mItemList, which onBindViewHolder and
     * getUniqueItemId read. Stable ids come from each pair's first value.
     */
    public NoteListAdapter(ArrayList<Pair<Long, NoteSection>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, boolean is_drag) {
        super();
        setHasStableIds(true);
        setItemList(list);
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        isDrag = is_drag;
        mItemList = list;
    }

    @Override
    public NoteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new NoteListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NoteListAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        NoteSection noteSection = mItemList.get(position).second;
        holder.noteHeadingText.setText(noteSection.section_title);

        String note = noteSection.note;
        // A non-empty placeholder wins over the note. With no placeholder, a null or empty note
        // shows the prompt. So placeholder "Vitals" with note "bp ok" displays "Vitals".
        if (noteSection.placeholder != null && !noteSection.placeholder.isEmpty()) {
            note = noteSection.placeholder;
        } else if (note == null || note.equalsIgnoreCase("")) {
            note = "Tap here to add note.";
        }

        holder.noteText.setText(note);
        // The position stored here is what the click listeners receive, and it only changes when
        // the row is bound again.
        holder.setPosition(position);

        int visibility = isDrag ? View.VISIBLE : View.GONE;
        holder.dragIcon.setVisibility(visibility);

        holder.noteText.setVisibility(isDrag ? View.GONE : View.VISIBLE);

    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    public void setNoteItemClickListener(NoteItemClickListener noteItemClickListener) {
        mNoteItemClickListener = noteItemClickListener;
    }

    public void setNoteItemLongClickListener(NoteItemLongClickListener noteItemLongClickListener) {
        mNoteItemLongClickListener = noteItemLongClickListener;
    }

    public class ViewHolder extends DragItemAdapter.ViewHolder {

        private int mPosition;
        TextView noteHeadingText;
        TextView noteText;
        ImageView dragIcon;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, false);
            noteHeadingText = (TextView) itemView.findViewById(R.id.note_heading_textView);
            noteText = (TextView) itemView.findViewById(R.id.note_textView);
            dragIcon = (ImageView) itemView.findViewById(R.id.dragIconView);
        }

        @Override
        public void onItemClicked(View view) {
            if (mNoteItemClickListener != null)
                mNoteItemClickListener.performClick(mPosition);
        }

        @Override
        public boolean onItemLongClicked(View view) {
            if (mNoteItemLongClickListener != null)
                mNoteItemLongClickListener.performLongClick(mPosition);
            // Returns true whether or not a listener is set, so the long press is always consumed.
            return true;
        }

        public void setPosition(int position) {
            this.mPosition = position;
        }

    }

    public interface NoteItemClickListener {
        void performClick(int position);
    }

    public interface NoteItemLongClickListener {
        void performLongClick(int position);
    }

    /**
     * Each section is inserted at the index parsed from its sortOrder, so every value must be a
     * whole number no larger than the count added so far. For example, sortOrder values 0, 1, 0 in
     * list order give [third, first, second].
     */
    public ArrayList<NoteSection> getSortList() {
        ArrayList<NoteSection> sortedList = new ArrayList<>();
        for (Pair<Long, NoteSection> note : mItemList) {
            NoteSection section = note.second;
            int sortNo = Integer.valueOf(section.sortOrder);
            sortedList.add(sortNo, section);
        }
        return sortedList;
    }

}
