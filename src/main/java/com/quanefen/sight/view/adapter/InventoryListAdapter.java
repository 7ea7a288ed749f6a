/*
 * Shows storage inventories as selectable rows for a two-step choice: in mode 1 the user picks a
 * source inventory, and in any other mode a destination. The selected source and destination are
 * kept as fields, and each setter stores its value and resubmits the inventory list so every row
 * is rebound against the new state. Rows are matched to a selection by characterId and storageType
 * together, not by object identity. Invalid buddy or retainer storage is drawn disabled in both
 * modes, and other rows show a fill count and a gauge coloured by how many slots remain.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class InventoryListAdapter extends BaseRecyclerAdapter {
    private final Context context;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private final OnInventoryClickListener listener;
    /**
     * List handed in by the constructor; the base adapter's items stay empty until one of the
     * setters submits it.
     */
    private List<ItemListDto.Inventory> inventories;

    /**
     * 1 selects source-picking mode; the default 0 and any other value bind rows in destination
     * mode.
     */
    private int selectedMode;
    /**
     * Source chosen in mode 1; destination mode also uses it to mark that row and disable it.
     */
    private ItemListDto.Inventory selectedInventory;
    /**
     * Destination chosen in the other mode, compared with each row in setDestinationModeView.
     */
    private ItemListDto.Inventory selectedDestination;

    public InventoryListAdapter(Context context, OnInventoryClickListener listener, List<ItemListDto.Inventory> inventories) {
        super(new ArrayList<>());

        this.context = context;
        this.listener = listener;
        this.inventories = inventories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.row_inventory_list, parent, false);

        return new InventoryListViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InventoryListViewHolder viewHolder = (InventoryListViewHolder) holder;

        ItemListDto.Inventory inventory = (ItemListDto.Inventory) items.get(position);

        // The invalid check runs before the mode check, so these rows look the same in both modes;
        // storageType must be non-null here.
        if(inventory.storageType.equals("invalid_buddy") || inventory.storageType.equals("invalid_retainer")) {
            setInvalidView(viewHolder, inventory);
        } else {
            if(selectedMode == 1) {
                setInventoryModeView(viewHolder, inventory);
            } else {
                setDestinationModeView(viewHolder, inventory);
            }
        }
    }

    /**
     * Gives invalid rows the disabled background, a block icon and disabled text colours, and
     * hides the count area.
     */
    private void setInvalidView(InventoryListViewHolder viewHolder, ItemListDto.Inventory inventory) {
        ImageUtil.setBackgroundTint(context, viewHolder.itemView, ResourceUtil.getAttribute(context,"ItemCharacterSelectBgDisableColor"));

        viewHolder.statusIcon.setText(R.string.ICON_app_block);
        viewHolder.statusIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectIconDisableColor"));
        viewHolder.statusIcon.setVisibility(View.VISIBLE);
        ImageUtil.setBackgroundTint(context, viewHolder.statusIcon, android.R.color.transparent);

        viewHolder.inventoryIcon.setText(inventory.icon);
        viewHolder.inventoryIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectIconDisableColor"));

        viewHolder.inventoryTextView.setText(inventory.name);
        viewHolder.inventoryTextView.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectTxtDisableColor"));

        viewHolder.countView.setVisibility(View.GONE);

        // Disabling the row keeps its click listener from firing; the other row builders enable it
        // again because holders are recycled between row kinds.
        viewHolder.itemView.setEnabled(false);
    }

    private void setInventoryModeView(InventoryListViewHolder viewHolder, ItemListDto.Inventory inventory) {
        // The row matching the current source gets the active background; the same test is
        // repeated below to choose the status icon.
        String bgColorName = (selectedInventory != null &&
                (inventory.characterId.equals(selectedInventory.characterId) && inventory.storageType.equals(selectedInventory.storageType)))
                ? "ItemCharacterSelectBgActiveColor" : "ItemCharacterSelectBgEnableColor";
        ImageUtil.setBackgroundTint(context, viewHolder.itemView, ResourceUtil.getAttribute(context, bgColorName));

        // Icon precedence is the selected check first, then the rename alert; otherwise the icon
        // is hidden with INVISIBLE, which keeps its space in the layout.
        if(selectedInventory != null && inventory.characterId.equals(selectedInventory.characterId) && inventory.storageType.equals(selectedInventory.storageType)) {
            viewHolder.statusIcon.setText(R.string.ICON_app_symbol_check);
            viewHolder.statusIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectIconSelectedColor"));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else if(inventory.isRename) {
            viewHolder.statusIcon.setText(R.string.ICON_app_symbol_alert_triangle);
            viewHolder.statusIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectIconAlertColor"));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusIcon.setVisibility(View.INVISIBLE);
        }
        ImageUtil.setBackgroundTint(context, viewHolder.statusIcon, android.R.color.transparent);

        viewHolder.inventoryIcon.setText(inventory.icon);
        viewHolder.inventoryIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectTxtEnableColor"));

        viewHolder.inventoryTextView.setText(inventory.name);
        viewHolder.inventoryTextView.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectTxtEnableColor"));

        // The lock icon appears only for storage type "chocoboBagPaid" while the app is not
        // premium.
        viewHolder.lockIcon.setVisibility((SightApplication.getInstance().isPremium() || !inventory.storageType.equals("chocoboBagPaid")) ? View.GONE : View.VISIBLE);

        // An inventory without a current count hides the whole count area; otherwise maxCount is
        // read as well.
        if(inventory.currentCount != null) {
            viewHolder.countTextView.setText(inventory.currentCount + "/" + inventory.maxCount);
            setCountBar(viewHolder, inventory);
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onInventoryClick(inventory);
                }
            }
        });
        // Only source mode hides the info icon here.
        viewHolder.infoIcon.setVisibility(View.GONE);

        viewHolder.itemView.setEnabled(true);
    }

    private void setDestinationModeView(InventoryListViewHolder viewHolder, ItemListDto.Inventory inventory) {
        String bgColorName = (selectedDestination != null &&
                (inventory.characterId.equals(selectedDestination.characterId) && inventory.storageType.equals(selectedDestination.storageType)))
                ? "ItemCharacterSelectBgActiveColor" : "ItemCharacterSelectBgEnableColor";
        ImageUtil.setBackgroundTint(context, viewHolder.itemView, ResourceUtil.getAttribute(context, bgColorName));

        // A destination match wins over a source match. If both selections point at the same
        // inventory, the row shows as the chosen destination and stays enabled.
        if(selectedDestination != null &&
                (selectedDestination.characterId.equals(inventory.characterId) && selectedDestination.storageType.equals(inventory.storageType))
        ) {
            ImageUtil.setBackgroundTint(context, viewHolder.statusIcon, android.R.color.transparent);
            viewHolder.statusIcon.setText(R.string.ICON_app_symbol_check);
            viewHolder.statusIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectIconSelectedColor"));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.itemView.setEnabled(true);
        } else if(selectedInventory != null &&
                (selectedInventory.characterId.equals(inventory.characterId) && selectedInventory.storageType.equals(inventory.storageType))
        ) {
            // The current source is shown with the target tint and a check in a fixed colour
            // literal, and is disabled so it cannot also be picked as the destination.
            ImageUtil.setBackgroundTint(context, viewHolder.statusIcon, ResourceUtil.getAttribute(context, "ItemCharacterSelectIconTargetColor"));
            viewHolder.statusIcon.setText(R.string.ICON_app_symbol_check);
            viewHolder.statusIcon.setTextColor(Color.parseColor("#4D000000"));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.itemView.setEnabled(false);
        } else if(inventory.isRename) {
            ImageUtil.setBackgroundTint(context, viewHolder.statusIcon, android.R.color.transparent);
            viewHolder.statusIcon.setText(R.string.ICON_app_symbol_alert_triangle);
            viewHolder.statusIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectIconAlertColor"));
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.itemView.setEnabled(true);
        } else {
            viewHolder.statusIcon.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setEnabled(true);
        }

        viewHolder.inventoryIcon.setText(inventory.icon);
        viewHolder.inventoryIcon.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectTxtEnableColor"));

        viewHolder.inventoryTextView.setText(inventory.name);
        viewHolder.inventoryTextView.setTextColor(ResourceUtil.getColor(context, "ItemCharacterSelectTxtEnableColor"));

        viewHolder.lockIcon.setVisibility((SightApplication.getInstance().isPremium() || !inventory.storageType.equals("chocoboBagPaid")) ? View.GONE : View.VISIBLE);

        if(inventory.currentCount != null) {
            viewHolder.countTextView.setText(inventory.currentCount + "/" + inventory.maxCount);
            setCountBar(viewHolder, inventory);
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }

        // Clicks in this mode report a destination rather than a source.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onDestinationClick(inventory);
                }
            }
        });
    }

    private void setCountBar(InventoryListViewHolder viewHolder, ItemListDto.Inventory inventory) {
        // Fills the gauge as a percentage: 45 of 50 gives (45 / 50) * 100 = 90. The division is in
        // double, so a maxCount of 0 gives NaN or infinity, which the int cast turns into 0 or
        // Integer.MAX_VALUE.
        viewHolder.countBar.setProgress((int) (((double) inventory.currentCount / (double)inventory.maxCount) * 100));
        int remain = inventory.maxCount - inventory.currentCount;
        int countTextColor, gaugeBackgroundColor;

        // Three bands by free slots: none left uses the full colours, at most 3 the remaining
        // colours, and more the base ones; with max 50 and current 48, remain is 2. A count above
        // the maximum makes remain negative, which also falls in the middle band.
        if(remain == 0) {
            // Each lookup takes a theme attribute and a fallback colour resource and yields a
            // colour resource id, which ContextCompat.getColor resolves below.
            countTextColor = ResourceUtil.getAttribute(context, R.attr.ItemCharacterStackTxtFullColor, R.color.Param00ItemCharacterStackTxtFullColor);
            gaugeBackgroundColor = ResourceUtil.getAttribute(context, R.attr.ItemCharacterGaugeBgFullColor, R.color.Param00ItemCharacterGaugeBgFullColor);
        } else if(remain <= 3) {
            countTextColor = ResourceUtil.getAttribute(context, R.attr.ItemCharacterStackTxtRemainColor, R.color.Param00ItemCharacterStackTxtRemainColor);
            gaugeBackgroundColor = ResourceUtil.getAttribute(context, R.attr.ItemCharacterGaugeBgRemainColor, R.color.Param00ItemCharacterGaugeBgRemainColor);
        } else {
            countTextColor = ResourceUtil.getAttribute(context, R.attr.ItemCharacterStackTxtBaseColor, R.color.Param00ItemCharacterStackTxtBaseColor);
            gaugeBackgroundColor = ResourceUtil.getAttribute(context, R.attr.ItemCharacterGaugeBgNormalColor, R.color.Param00ItemCharacterGaugeBgNormalColor);
        }
        // For a locked paid bag only the text takes the disabled colour; the gauge keeps its band
        // colour.
        countTextColor = (!SightApplication.getInstance().isPremium() && inventory.storageType.equals("chocoboBagPaid")) ?
                ResourceUtil.getAttribute(context, R.attr.ItemCharacterStackTxtDisableColor, R.color.Param00ItemCharacterStackTxtDisableColor): countTextColor;

        viewHolder.countTextView.setTextColor(ContextCompat.getColor(context, countTextColor));
        ((LayerDrawable) viewHolder.countBar.getProgressDrawable()).getDrawable(2).setColorFilter(ContextCompat.getColor(context, gaugeBackgroundColor), PorterDuff.Mode.SRC_IN);
        viewHolder.countView.setVisibility(View.VISIBLE);
    }

    /**
     * Each setter resubmits the same inventories list, so changing the mode or a selection rebinds
     * every row.
     */
    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
        setItemsAndRefresh(inventories);
    }

    /**
     * Passing null clears the source selection; every comparison tests for null before reading its
     * fields.
     */
    public void setSelectedInventory(ItemListDto.Inventory selectedInventory) {
        this.selectedInventory = selectedInventory;
        setItemsAndRefresh(inventories);
    }

    /**
     * Passing null clears the destination, so no row shows the destination check.
     */
    public void setSelectedDestination(ItemListDto.Inventory selectedDestination) {
        this.selectedDestination = selectedDestination;
        setItemsAndRefresh(inventories);
    }

    //****************************************************************************************************************//
    //*** View Holder                                                                                                ***//
    //****************************************************************************************************************//
    private class InventoryListViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon statusIcon;
        private QUANEFENAppIcon inventoryIcon;
        private TextView inventoryTextView;
        /**
         * Count area shared by the text and the gauge; it is hidden when an inventory has no
         * current count, and setCountBar shows it again.
         */
        private LinearLayout countView;
        private QUANEFENAppIcon lockIcon;
        private TextView countTextView;
        private ProgressBar countBar;
        private QUANEFENAppIcon infoIcon;

        private InventoryListViewHolder(View itemView) {
            super(itemView);

            statusIcon = itemView.findViewById(R.id.icon_status);

            inventoryIcon = itemView.findViewById(R.id.icon_inventory);
            inventoryTextView = itemView.findViewById(R.id.txt_inventory);
            countView = itemView.findViewById(R.id.view_count);
            
            lockIcon = itemView.findViewById(R.id.icon_lock);
            countTextView = itemView.findViewById(R.id.txt_count);
            countBar = itemView.findViewById(R.id.bar_count);
            infoIcon = itemView.findViewById(R.id.icon_info);
        }
    }

    /**
     * Receives row clicks: source choices in mode 1 and destination choices otherwise.
     */
    public interface OnInventoryClickListener {
        void onInventoryClick(ItemListDto.Inventory clickedInventory);
        void onDestinationClick(ItemListDto.Inventory clickedDestination);
    }
}
