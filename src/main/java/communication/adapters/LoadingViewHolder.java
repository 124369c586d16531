/*
 * Holds the view of a list's loading row and finds its progress bar once, at construction.
 */
package communication.adapters;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

/**
 * The "loading more" row of a list.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null if the row has no view with id progressBar.
     */
    public ProgressBar progressBar;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
    }
}
