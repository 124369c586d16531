/*
 * Keeps the title TextView, looked up once by tv_component_title, for a social history component
 * row in a RecyclerView.
 */
package fragments.AWV.Histories.SocialHistory.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

public class SocialComponentViewHolder extends RecyclerView.ViewHolder {
    public TextView tvTitle;

    public SocialComponentViewHolder(View view) {
        super(view);
        tvTitle = (TextView) view.findViewById(R.id.tv_component_title);
    }
}
