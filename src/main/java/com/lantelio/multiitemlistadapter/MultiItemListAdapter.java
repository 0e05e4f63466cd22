/*
 * Asks each item for its view type through the type factory, then uses the same factory to pick
 * that type's layout and view holder, and binds the item with the activity.
 */
package com.lantelio.multiitemlistadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of items of several kinds, each shown by the view holder its type factory gives.
 */
public class MultiItemListAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final FragmentActivity activity;
    private final BaseTypeFactory typeFactory;
    /**
     * Kept as given, not copied, so the adapter shows whatever this list holds when RecyclerView
     * asks.
     */
    private final List<ListItem> items;

    public MultiItemListAdapter(FragmentActivity activity, BaseTypeFactory typeFactory, List<ListItem> items) {
        this.activity = activity;
        this.typeFactory = typeFactory;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type(typeFactory);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is not attached here because RecyclerView attaches it itself. A type that no
        // factory override handles throws IllegalArgumentException from BaseTypeFactory.
        View view = LayoutInflater.from(parent.getContext()).inflate(typeFactory.getLayout(viewType), parent, false);
        return typeFactory.createViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
