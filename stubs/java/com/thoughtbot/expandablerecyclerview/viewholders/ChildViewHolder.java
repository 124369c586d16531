// Stand-in for com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder (on androidx): the holder of a child
// row; a plain RecyclerView.ViewHolder.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
