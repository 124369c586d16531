package fragments.Fax.draft.listeners;

import android.view.View;

/**
 * Tap and long press on a draft row; the row's draft is in the view's tag.
 */
public interface DraftAdapterEventListener {

    void onClick(View view);

    boolean onLongClick(View view);
}
