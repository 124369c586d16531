// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not served here): only the two types that
// com.melnykov.fab's FloatingActionButton names in its attachToRecyclerView methods, so that the class links. The app
// never attaches the button to a list, and uses androidx's RecyclerView everywhere.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    public abstract static class OnScrollListener {
    }
}
