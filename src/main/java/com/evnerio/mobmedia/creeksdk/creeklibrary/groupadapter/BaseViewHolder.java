/*
 * A RecyclerView holder that caches findViewById results by id, so rebinding a recycled row skips
 * the view-tree search.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.groupadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that finds its views by id once.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = views.get(id);
        // A null result is stored too, but get treats it as a miss and searches again next time.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    /**
     * The view under id must be a TextView or the cast fails; returning this lets calls chain.
     */
    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = get(id);
        view.setText(text);
        return this;
    }
}
