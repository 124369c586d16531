/*
 * A TextWatcher on the field updates mMentions, kept sorted by offset, before each edit, and after
 * it asks getQuery for the "@" word at the cursor to drive the two listeners. insertMention writes
 * the picked name and a rounded span and adjusts offsets itself, with mInserting muting the
 * watcher meanwhile. Instances come only from Builder, whose constructor already attaches the
 * watcher.
 */
package communication.util.mentions;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * "@" mentions in a text field: while the word at the cursor starts with "@" the suggestions are
 * shown and the text after "@" is passed on as the query; a picked user replaces that word with
 * the user's name. Mentions keep their place as the text around them changes; editing inside one
 * drops it.
 */
public class Mentions {
    private final Context mContext;
    private final EditText mEditText;
    private SuggestionsListener mSuggestionsListener;
    private QueryListener mQueryListener;
    private final List<Mentionable> mMentions = new ArrayList<>();
    /**
     * True during insertMention's edit, so the watcher neither shifts nor drops mentions nor
     * reports a query.
     */
    private boolean mInserting;

    private Mentions(Context context, EditText editText) {
        mContext = context;
        mEditText = editText;
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mInserting) return;
                // An edit replaces count chars at start with after chars. Mentions wholly after it
                // shift by delta, those it touches are dropped and earlier ones stay. E.g. a
                // mention at 10 with length 5: inserting 3 chars at 2 moves it to 13, typing at 12
                // drops it, typing at 15, its end, keeps it.
                int delta = after - count;
                // Iterates a copy because the loop removes from mMentions.
                for (Mentionable mention : new ArrayList<>(mMentions)) {
                    int mentionStart = mention.getMentionOffset();
                    int mentionEnd = mentionStart + mention.getMentionLength();
                    if (start + count <= mentionStart) {
                        mention.setMentionOffset(mentionStart + delta);
                    } else if (start < mentionEnd) {
                        mMentions.remove(mention);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mInserting) return;
                String query = getQuery();
                // Runs after every edit and hides suggestions when there is no query; the query
                // itself, possibly empty right after "@", is passed on only when present.
                if (mSuggestionsListener != null) mSuggestionsListener.displaySuggestions(query != null);
                if (query != null && mQueryListener != null) mQueryListener.onQueryReceived(query);
            }
        });
    }

    /**
     * The text between "@" and the cursor when the word at the cursor starts with "@", else null.
     */
    private String getQuery() {
        int cursor = mEditText.getSelectionStart();
        String text = String.valueOf(mEditText.getText());
        // Selection start is -1 when the field has no cursor.
        if (cursor < 0 || cursor > text.length()) return null;
        // With the cursor at 0 the search starts at -1 and finds nothing.
        int at = text.lastIndexOf('@', cursor - 1);
        // The "@" must open the text or follow whitespace, so "a@b" gives no query.
        if (at < 0 || (at > 0 && !Character.isWhitespace(text.charAt(at - 1)))) return null;
        String query = text.substring(at + 1, cursor);
        for (Mentionable mention : mMentions) {
            // An "@" inside an inserted mention's name does not start a new query.
            if (at >= mention.getMentionOffset() && at < mention.getMentionOffset() + mention.getMentionLength()) return null;
        }
        // E.g. "hi @jo" with the cursor at 6: "@" at 3, query "jo"; "hi @jo x" with the cursor at
        // the end holds a space, so null.
        return query.contains(" ") || query.contains("\n") ? null : query;
    }

    /**
     * Replaces the "@query" word at the cursor with the mention's name.
     */
    public void insertMention(Mentionable mention) {
        Editable text = mEditText.getText();
        if (text == null || mention == null) return;
        int cursor = Math.max(mEditText.getSelectionStart(), 0);
        // Unlike getQuery, this takes the nearest "@" before the cursor with no whitespace check;
        // with none, the name is inserted at the cursor.
        int at = text.toString().lastIndexOf('@', cursor - 1);
        int start = at >= 0 ? at : cursor;
        String name = mention.getMentionName() != null ? mention.getMentionName() : "";
        mInserting = true;
        text.replace(start, cursor, name + " ");
        RoundedBackgroundSpanNew span = new RoundedBackgroundSpanNew(mContext, false);
        // The span covers the name but not the trailing space; exclusive ends keep text typed at
        // either edge out of it.
        text.setSpan(span, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Replacing "@jo" (3 to 6) with "John " adds 2 chars, so mentions at or after 6 move by 2.
        int delta = name.length() + 1 - (cursor - start);
        for (Mentionable other : mMentions) {
            if (other.getMentionOffset() >= cursor) other.setMentionOffset(other.getMentionOffset() + delta);
        }
        mInserting = false;
        // The new mention's place comes from start here, not from the muted watcher.
        mention.setMentionOffset(start);
        mention.setMentionLength(name.length());
        mMentions.add(mention);
        // Sorting keeps getInsertedMentions in text order.
        mMentions.sort(Comparator.comparingInt(Mentionable::getMentionOffset));
        mEditText.setSelection(Math.min(start + name.length() + 1, text.length()));
        if (mSuggestionsListener != null) mSuggestionsListener.displaySuggestions(false);
    }

    /**
     * The mentions still in the text, in text order.
     */
    public List<Mentionable> getInsertedMentions() {
        // A new list each call; changing it does not change tracking, though the Mentionable
        // objects are shared.
        return new ArrayList<>(mMentions);
    }

    public static class Builder {
        private final Mentions mMentions;

        public Builder(Context context, EditText editText) {
            mMentions = new Mentions(context, editText);
        }

        public Builder suggestionsListener(SuggestionsListener listener) {
            mMentions.mSuggestionsListener = listener;
            return this;
        }

        public Builder queryListener(QueryListener listener) {
            mMentions.mQueryListener = listener;
            return this;
        }

        /**
         * Returns the instance made in the constructor, so a second build returns the same object.
         */
        public Mentions build() {
            return mMentions;
        }
    }
}
