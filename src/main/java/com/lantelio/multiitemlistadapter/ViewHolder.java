/*
 * A RecyclerView holder that MultiItemListAdapter fills by calling bind with the item at its
 * position and the activity.
 */
package com.lantelio.multiitemlistadapter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one kind of ListItem.
 */
public abstract class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ListItem item, FragmentActivity activity);
}
