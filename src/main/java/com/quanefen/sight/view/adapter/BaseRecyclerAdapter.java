/*
 * Base class for this package's RecyclerView adapters: it keeps the item list that subclasses read
 * by position in onBindViewHolder, and provides methods that change the list and send the matching
 * change notification. add, remove and clear make their change inside a synchronized block.
 */
package com.quanefen.sight.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 1000;

    public static final int TYPE_PROG = 9999;

    protected List<Object> items;

    private final Object lock = new Object();

    @SuppressWarnings("unchecked")
    public BaseRecyclerAdapter(List<?> items) {
        // No copy is made: the list passed in, cast to List<Object>, becomes the backing list,
        // which subclasses reach as items.
        this.items = (List<Object>) items;
    }

    public void setItemsAndRefresh(List<?> items) {
        // Clears the backing list and copies the new items into it, so the list object itself
        // stays the same.
        this.items.clear();
        for (Object item : items) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    public void add(Object item) {
        // The size is taken before adding, so it equals the new item's position: with 3 items, the
        // new one goes in at index 3.
        int insertIndex = items.size();
        synchronized (lock) {
            items.add(item);
        }
        notifyItemInserted(insertIndex);
    }

    public void remove(Object item) {
        // The index is looked up before removal, since afterwards the item can no longer be found;
        // both calls act on the first equal element.
        int deleteIndex = items.indexOf(item);
        synchronized (lock) {
            items.remove(item);
        }
        notifyItemRemoved(deleteIndex);
    }

    public void clear() {
        synchronized (lock) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds a progress-indicator row whose root is a FrameLayout.
     */
    public class ProgressBarLayoutHolder extends RecyclerView.ViewHolder {
        public final FrameLayout progressBarLayout;

        public ProgressBarLayoutHolder(FrameLayout progressBarLayout) {
            super(progressBarLayout);
            this.progressBarLayout = progressBarLayout;
        }
    }
}
