/*
 * Shows owned items as recycled cells, each with its icon, a stack or masterpiece badge, a status
 * icon and a check mark for selection. The caller supplies the selection list and a listener. The
 * adapter only reads selectedItems and never adds to it or removes from it; it forwards every tap
 * and long tap to the listener. setItemsAndRefresh replaces the contents, and getView then
 * rebuilds each cell's state from its item and the current selection.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.QUANEFENTextView;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ItemListAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. setItemsAndRefresh copies into it, so later changes to the caller's
     * list do not show until the next call.
     */
    private List<ItemListDto.FullItem> items;
    private int displayType;

    private Context context;
    private boolean isPremium;
    private OnItemClickListener listener;
    /**
     * Held by reference, not copied, so the check marks and the ten-item limit in getView follow
     * whatever the caller puts in this list.
     */
    private List<ItemListDto.FullItem> selectedItems;
    private int stainCategory;

    public ItemListAdapter(Context context, int displayType, OnItemClickListener listener, List<ItemListDto.FullItem> selectedItems) {
        this.context = context;
        this.displayType = displayType;
        this.listener = listener;
        this.selectedItems = selectedItems;
        items = new ArrayList<>();
        // Both values are read once here. A premium change after construction does not alter the
        // dimming in getView, and stainCategory is only handed on to ItemUtil.setStatusIcon.
        isPremium = SightApplication.getInstance().isPremium();
        stainCategory = DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_STAIN");
    }

    /**
     * Clears, then adds, rather than keeping the argument, so the caller's list stays separate. A
     * null argument makes addAll throw.
     */
    public void setItemsAndRefresh(List<ItemListDto.FullItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not follow its item across
        // setItemsAndRefresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListDto.FullItem item = (ItemListDto.FullItem) getItem(position);
        // Inflates only when there is no recycled view. Because views are reused, every branch
        // below sets each visibility and alpha again so no state leaks from the previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.column_item, parent, false);
        }
        convertView.setTag(item);

        ImageView itemImage = (ImageView) convertView.findViewById(R.id.img_item);
        // The icon flag is true only when hq is non-null and equals 1, so a null hq loads the same
        // icon as 0.
        ImageUtil.loadImage(
                context,
                itemImage,
                UrlProvider.getInstance().getItemIconSnQu(
                        context,
                        item.instanceInfo.catalogId,
                        item.instanceInfo.hq != null && item.instanceInfo.hq == 1
                ),
                null,
                null
        );

        ImageView equipmentImage = (ImageView) convertView.findViewById(R.id.img_equipment);
        // Items whose storageType is "equipment" get an icon faded to 0.2 with the equipment
        // overlay shown on top.
        if (item.instanceInfo.storageType.equals("equipment")) {
            itemImage.setAlpha(.2f);
            equipmentImage.setVisibility(View.VISIBLE);
        } else {
            itemImage.setAlpha(1f);
            equipmentImage.setVisibility(View.GONE);
        }

        TextView stackText = (TextView) convertView.findViewById(R.id.txt_stack);
        QUANEFENTextView masterpieceText = (QUANEFENTextView) convertView.findViewById(R.id.txt_masterpiece);
        boolean stackVisible = false, masterpieceVisible = false;
        // The masterpiece badge takes precedence, so a masterpiece never shows its stack count.
        // Otherwise the count shows only when maxStack is above 1: maxStack 99 with stack 12 shows
        // "12", while maxStack 1 shows nothing.
        if (item.instanceInfo.masterpiece == 1) {
            masterpieceVisible = true;
        } else if (item.itemDetails.maxStack > 1) {
            stackText.setText(String.valueOf(item.instanceInfo.stack));
            stackVisible = true;
        }
        stackText.setVisibility(stackVisible ? View.VISIBLE : View.GONE);
        masterpieceText.setVisibility(masterpieceVisible ? View.VISIBLE : View.GONE);

        RelativeLayout statusViewLayout = (RelativeLayout) convertView.findViewById(R.id.view_status);
        QUANEFENAppIcon statusIconFrame = (QUANEFENAppIcon) convertView.findViewById(R.id.icon_status_frame);
        QUANEFENAppIcon statusIconContent = (QUANEFENAppIcon) convertView.findViewById(R.id.icon_status_content);
        ItemUtil.setStatusIcon(
                context,
                stainCategory,
                item,
                false,
                statusViewLayout,
                statusIconFrame,
                statusIconContent
        );

        final ImageView checkImageView = (ImageView) convertView.findViewById(R.id.img_check);
        // Matching is by itemId, not by object identity, so the check also shows for an equal item
        // that comes from a fresh list.
        checkImageView.setVisibility(
                IterableUtils.indexOf(selectedItems, new Predicate<ItemListDto.FullItem>() {
                    @Override
                    public boolean evaluate(ItemListDto.FullItem selectedItem) {
                        return selectedItem.instanceInfo.itemId.equals(item.instanceInfo.itemId);
                    }
                }) == -1 ? View.GONE : View.VISIBLE);

        // Only display type 1 dims cells. Any one of the listed conditions gives 0.2, for example
        // a durability of 29999 or a paid chocobo bag item for a non-premium user; all other items
        // get full opacity.
        if (displayType == 1) {
            float alpha;
            if (item.itemDetails.searchCategory == 0) {  // 마켓 거래 불가
                alpha = .2f;
            } else if (item.itemDetails.isEx) {
                alpha = .2f;
            } else if (item.instanceInfo.refine > 0) {  // 정제
                alpha = .2f;
            } else if (item.instanceInfo.durability < 30000) {
                alpha = .2f;
            } else if (item.instanceInfo.pattern != 0) {  // 패턴 감정
                alpha = .2f;
            } else if (item.instanceInfo.storageType.equals("chocoboBagPaid") && !isPremium) {
                alpha = .2f;
            } else {
                alpha = 1f;
            }
            convertView.setAlpha(alpha);
        }

        final View finalConvertView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection limit: a tap toggles the check only if the item is already in
                // selectedItems (by equals) or fewer than 10 are selected. With 10 selected,
                // tapping an eleventh item leaves its check hidden, but the listener is still
                // called.
                boolean clickable = selectedItems.contains(item) || selectedItems.size() < 10;
                if (clickable) {
                    checkImageView.setVisibility(checkImageView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
                // The second argument is true only when this tap has just hidden the check.
                AnimationUtil.bounce(finalConvertView, clickable && checkImageView.getVisibility() == View.GONE);
                listener.onItemClick(item);
            }
        });

        // A new menu is built on each bind and handed to the listener on a long tap. Returning
        // true consumes the press, so the click listener does not also run.
        final ItemMenu menu = new ItemMenu(context, convertView);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(menu, item);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Both callbacks fire on every tap or long tap, whether or not the selection limit let the
     * check toggle.
     */
    public interface OnItemClickListener {
        void onItemClick(ItemListDto.FullItem item);
        void onItemLongClick(ItemMenu menu, ItemListDto.FullItem item);
    }
}
