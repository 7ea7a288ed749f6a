/*
 * Lists items in a recycle box. Each row shows the item's icon, its name with a quality glyph, a
 * status icon, either a stack count or a masterpiece badge, either a discarded label or a sell
 * price, and a separator. The adapter keeps two independent highlight positions, selected and
 * activated, which setPosition toggles before redrawing both the old and the new row. Taps and
 * long presses go to the listener with the item and its bound position, and a long press also
 * passes an ItemMenu anchored on the row.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.QUANEFENTextView;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;

public class RecycleBoxAdapter extends BaseRecyclerAdapter {

    private final Context context;
    /**
     * -1 means no row is selected, and at most one row is selected at a time.
     */
    private int selectPosition = -1;
    /**
     * The activated row; it is drawn as activated only when it differs from selectPosition.
     */
    private int activePosition = -1;
    /**
     * Read once from the download definitions and passed to ItemUtil.setStatusIcon for every row.
     */
    private int itemCategoryStain;
    /**
     * Both click handlers call this listener without a null check, so it must be non-null.
     */
    private OnItemClickListener listener;

    public RecycleBoxAdapter(Context context, OnItemClickListener listener) {
        super(new ArrayList());
        this.context = context;
        this.listener = listener;

        this.itemCategoryStain = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");
    }

    private class RecycleBoxViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layoutView;
        private ImageView itemImageView;
        private RelativeLayout statusView;
        private QUANEFENAppIcon statusFrameIcon;
        private QUANEFENAppIcon statusContentIcon;
        private TextView stackTextView;
        private QUANEFENTextView masterpieceView;
        private TextView itemTextView;
        private TextView sellPriceTextView;
        private TextView discardedItemTextView;
        private View separatorView;

        private RecycleBoxViewHolder(View itemView) {
            super(itemView);
            this.layoutView = itemView.findViewById(R.id.view_layout);
            this.itemImageView = itemView.findViewById(R.id.img_item);
            this.statusView = itemView.findViewById(R.id.view_status);
            this.statusFrameIcon = itemView.findViewById(R.id.icon_status_frame);
            this.statusContentIcon = itemView.findViewById(R.id.icon_status_content);
            this.stackTextView = itemView.findViewById(R.id.txt_stack);
            this.masterpieceView = itemView.findViewById(R.id.txt_masterpiece);
            this.itemTextView = itemView.findViewById(R.id.txt_item);
            this.sellPriceTextView = itemView.findViewById(R.id.txt_sell_price);
            this.discardedItemTextView = itemView.findViewById(R.id.txt_discarded_item);
            this.separatorView = itemView.findViewById(R.id.view_separator);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_recycle_box, parent, false);
        return new RecycleBoxViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RecycleBoxViewHolder recycleBoxViewHolder = (RecycleBoxViewHolder) holder;

        final ItemListDto.FullItem item = (ItemListDto.FullItem) items.get(position);

        // hq is boxed, and only the value 1 asks for the high-quality icon; null or any other
        // value asks for the normal one.
        ImageUtil.loadImage(context, recycleBoxViewHolder.itemImageView, UrlProvider.getInstance().getItemIconSnQu(context, item.instanceInfo.catalogId, (item.instanceInfo.hq != null && item.instanceInfo.hq == 1) ), null, null);

        // Selection wins over activation, so a row is never drawn as both selected and activated.
        if (selectPosition != -1 && selectPosition == position) {
            recycleBoxViewHolder.layoutView.setSelected(true);
            recycleBoxViewHolder.layoutView.setActivated(false);
        } else if (activePosition != selectPosition && activePosition != -1 && activePosition == position) {
            recycleBoxViewHolder.layoutView.setActivated(true);
            recycleBoxViewHolder.layoutView.setSelected(false);
        } else {
            recycleBoxViewHolder.layoutView.setSelected(false);
            // Both states are cleared explicitly because a recycled holder may still carry the
            // state of another row.
            recycleBoxViewHolder.layoutView.setActivated(false);
        }

        String icon;
        // The HQ glyph wins over the masterpiece glyph. Example: hq = 1 and masterpiece = 1 give
        // only the HQ glyph.
        if (item.instanceInfo.hq != null && item.instanceInfo.hq == 1) {
            icon = context.getString(R.string.ICON_hq);
        } else {
            icon =  (item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) ? context.getString(R.string.ICON_masterpiece) : "";
        }
        // Name and glyph are joined by a space, so an item with no glyph gets a trailing space.
        recycleBoxViewHolder.itemTextView.setText(item.itemDetails.name + " " + icon);

        ItemUtil.setStatusIcon(context, itemCategoryStain, item, false, recycleBoxViewHolder.statusView, recycleBoxViewHolder.statusFrameIcon, recycleBoxViewHolder.statusContentIcon);

        boolean specialIconFlg = false;
        boolean stackFlg = false;

        // The masterpiece badge and the stack count exclude each other, and the count appears only
        // for stackable items (maxStack > 1), so a plain single item shows neither.
        if (item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) {
            specialIconFlg = true;
        } else if (item.itemDetails.maxStack > 1) {
            recycleBoxViewHolder.stackTextView.setText(String.valueOf(item.instanceInfo.stack));
            stackFlg = true;
        }
        recycleBoxViewHolder.stackTextView.setVisibility(stackFlg ? View.VISIBLE : View.GONE);
        recycleBoxViewHolder.masterpieceView.setVisibility(specialIconFlg ? View.VISIBLE : View.GONE);

        // Item type 0 marks a discarded item, 1 one that shows a sell price
        ImageUtil.setBackgroundTint(context, recycleBoxViewHolder.discardedItemTextView, ResourceUtil.getAttribute(context, "ItemListBgAlertColor"));
        // The alert tint is applied on every bind, even when the label ends up hidden.
        recycleBoxViewHolder.discardedItemTextView.setVisibility(item.instanceInfo.itemType == 0 ? View.VISIBLE : View.GONE);

        // sellPrice is a string parsed on every bind, even where the price is hidden, so it must
        // hold a decimal integer or parseInt throws NumberFormatException.
        recycleBoxViewHolder.sellPriceTextView.setText(ItemUtil.displayGil(context, Integer.parseInt(item.instanceInfo.sellPrice)));
        recycleBoxViewHolder.sellPriceTextView.setVisibility(item.instanceInfo.itemType == 1 ? View.VISIBLE : View.GONE);

        // Only the last row hides its separator.
        recycleBoxViewHolder.separatorView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        recycleBoxViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener gets the position captured at bind time, not a freshly queried
                // adapter position.
                listener.onItemClick(item, position);
            }

        });

        // A new ItemMenu anchored on the row view is built on each bind and captured for the long
        // press.
        final ItemMenu menu = new ItemMenu(context, recycleBoxViewHolder.itemView);
        recycleBoxViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(menu, item, position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }

        });
    }

    /**
     * _option true toggles selection and false toggles activation, and choosing the current
     * position again clears it. Example: with selectPosition 2, setPosition(2, true) sets it to
     * -1; setPosition(5, true) then sets 5 and redraws rows 5 and -1.
     */
    public void setPosition(int _position, boolean _option) {
        int tmpPosition;
        if (_option) {
            tmpPosition = selectPosition;
            selectPosition = tmpPosition != _position ? _position : -1;
        } else {
            tmpPosition = activePosition;
            activePosition = tmpPosition != _position ? _position : - 1;
        }
        // Both the new and the previous position are redrawn so the old highlight is removed.
        notifyItemChanged(_position);
        notifyItemChanged(tmpPosition);
    }

    public interface OnItemClickListener {

        void onItemLongClick(ItemMenu menu, ItemListDto.FullItem item, int position);

        void onItemClick(ItemListDto.FullItem item, int position);

    }

}
