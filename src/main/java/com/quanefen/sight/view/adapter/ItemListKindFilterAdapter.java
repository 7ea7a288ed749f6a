/*
 * Shows item UI kinds as a row of icons that act as a single-choice filter. A tap or long tap
 * first selects the kind and then tells the listener. Both select and enable call
 * notifyDataSetChanged, which rebinds every row so each icon colour follows the current selected
 * kind and enabled flag.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.game.ItemUIKind;

import java.util.ArrayList;

public class ItemListKindFilterAdapter extends BaseRecyclerAdapter {
    private final Context context;
    private final OnItemKindClickListener listener;
    /**
     * Starts unset, so no kind is highlighted until select is called.
     */
    private ItemUIKind selectedItemKind;
    /**
     * When false, every icon takes the disabled colour and every row is disabled, whatever kind is
     * selected.
     */
    private boolean enabled = true;

    public ItemListKindFilterAdapter(Context context, OnItemKindClickListener listener) {
        super(new ArrayList<ItemUIKind>());

        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_list_kind_filter, parent, false);
        return new ItemListKindFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemListKindFilterViewHolder viewHolder = (ItemListKindFilterViewHolder) holder;

        final ItemUIKind itemUIKind = (ItemUIKind) items.get(position);
        viewHolder.filterIcon.setText(ResourceUtil.getResource("string", "ICON_" + itemUIKind.icon));
        // Colour precedence: disabled beats selected, which beats base. A selected kind shown
        // while the filter is disabled still gets the disabled colour.
        viewHolder.filterIcon.setTextColor(
                ResourceUtil.getColor(
                        context,
                                 !enabled                     ? "ItemCategoryIconDisableColor" :
                        itemUIKind.equals(selectedItemKind)   ? "ItemCategoryIconActiveColor" :
                                                                "ItemCategoryIconBaseColor"
                ).intValue()
        );

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select runs before the listener, so the highlight updates even if the listener
                // does nothing.
                select(itemUIKind);
                listener.onItemKindClick(itemUIKind);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Same as a tap, but returns true to consume the long press so the click listener
                // does not also run.
                select(itemUIKind);
                listener.onItemKindLongClick(itemUIKind);
                return true;
            }
        });
        // A disabled row does not run its click listeners, so enable(false) stops new selections
        // from taps.
        viewHolder.itemView.setEnabled(enabled);
    }

    /**
     * Can also be called from outside the adapter to move the highlight without calling the
     * listener.
     */
    public void select(ItemUIKind itemUIKind) {
        selectedItemKind = itemUIKind;
        notifyDataSetChanged();
    }

    public void enable(boolean enable) {
        enabled = enable;
        notifyDataSetChanged();
    }

    private class ItemListKindFilterViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon filterIcon;

        private ItemListKindFilterViewHolder(View itemView) {
            super(itemView);

            filterIcon = (QUANEFENAppIcon) itemView.findViewById(R.id.icon_filter);
        }
    }

    public interface OnItemKindClickListener {
        void onItemKindClick(ItemUIKind itemUIKind);
        void onItemKindLongClick(ItemUIKind itemUIKind);
    }
}
