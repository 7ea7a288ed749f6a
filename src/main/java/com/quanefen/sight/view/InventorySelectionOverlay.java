/*
 * Wraps a full-screen dialog that lists inventories so the user can pick either a source inventory
 * or a destination, with a footer showing a selection count and the chosen destination. The
 * constructor builds the dialog and runs setup, which looks up every view and binds the list
 * adapter to the given listener and inventory list; the public methods only update those views, so
 * setup must have run first. show switches the adapter and title by mode and shows the footer only
 * in destination mode. Row clicks go straight to the supplied listener, and the caller reflects
 * its choices back through the setter methods.
 */
package com.quanefen.sight.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersRelativeLayout;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.adapter.InventoryListAdapter;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.List;

public class InventorySelectionOverlay {

    /**
     * Values passed to show and on to the adapter; any value other than MODE_INVENTORY gets the
     * receiver title, and only MODE_DESTINATION shows the footer.
     */
    public static final int MODE_INVENTORY = 1;
    public static final int MODE_DESTINATION = 2;

    private final Context context;
    private final Dialog dialog;
    private final InventoryListAdapter.OnInventoryClickListener listener;
    /**
     * Given to the adapter at construction and handed to it again by hideLoadingOverlay.
     */
    private final List<ItemListDto.Inventory> inventories;

    private RecyclerView inventoryListView;
    private InventoryListAdapter inventoryListAdapter;
    private TextView titleTextView;
    private QUANEFENAppIcon emptyIcon;
    private QUANEFENAppIcon destinationIcon;
    private TextView destinationTextView;
    private TextView selectCountTextView;
    private LinearLayout footer;
    private RelativeLayout loadingOverlay;

    public InventorySelectionOverlay(Context context, InventoryListAdapter.OnInventoryClickListener listener,
                                     List<ItemListDto.Inventory> inventories) {
        this.context = context;
        this.listener = listener;
        this.inventories = inventories;
        // An activity theme rather than a dialog theme, so the window is not sized as a small
        // floating dialog.
        this.dialog = new Dialog(context, android.R.style.Theme_Material_NoActionBar);
        if (dialog.getWindow() != null) {
            // requestFeature has to be called before setContentView below, or Android throws; the
            // slide-from-bottom animation is set on the same window attributes.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.windowAnimations = R.style.App_Animation_SlideFromBottom;
        }
        dialog.setContentView(R.layout.overlay_inventory_selection);
        setup();
    }

    private void setup() {
        QUANEFENAppIcon closeIcon = (QUANEFENAppIcon) dialog.findViewById(R.id.btn_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the dialog and its views, so a later show can display it again
                // without rebuilding.
                dialog.hide();
            }
        });

        inventoryListView = (RecyclerView) dialog.findViewById(R.id.recycler_inventory_list);
        inventoryListView.setLayoutManager(new LinearLayoutManager(context));
        inventoryListAdapter = new InventoryListAdapter(context, listener, inventories);
        inventoryListView.setAdapter(inventoryListAdapter);
        titleTextView = (TextView) dialog.findViewById(R.id.txt_title);
        loadingOverlay = (RelativeLayout) dialog.findViewById(R.id.loading_overlay);

        // Footer
        footer = (LinearLayout) dialog.findViewById(R.id.footer);

        RoundedCornersRelativeLayout selectCountLayout = (RoundedCornersRelativeLayout) dialog.findViewById(R.id.view_select_count);
        // Both footer boxes get the same disabled-status tint, read from a theme attribute.
        ImageUtil.setBackgroundTint(context, selectCountLayout, ResourceUtil.getAttribute(context, "ItemStatusBgDisableColor"));
        selectCountTextView = (TextView) selectCountLayout.findViewById(R.id.txt_select_count);
        // Starts at zero out of a fixed ten; setSelectCount rewrites it with the same fixed
        // denominator.
        selectCountTextView.setText("0/10");

        RoundedCornersRelativeLayout destinationLayout = (RoundedCornersRelativeLayout) dialog.findViewById(R.id.view_destination);
        ImageUtil.setBackgroundTint(context, destinationLayout, ResourceUtil.getAttribute(context, "ItemStatusBgDisableColor"));
        emptyIcon = (QUANEFENAppIcon) destinationLayout.findViewById(R.id.icon_empty);
        destinationIcon = (QUANEFENAppIcon) destinationLayout.findViewById(R.id.icon_destination);
        destinationTextView = (TextView) destinationLayout.findViewById(R.id.txt_destination);
    }

    /**
     * Only the numerator comes from the caller; for example count 3 shows 3/10, and no check keeps
     * it between 0 and 10.
     */
    public void setSelectCount(int count) {
        selectCountTextView.setText(count + "/10");
    }

    /**
     * A null destination restores the placeholder icon and prompt text; otherwise the inventory's
     * icon glyph is shown and the text is its fill level, e.g. currentCount 25 and maxCount 140
     * give 25/140, or an empty string when currentCount is null.
     */
    public void setDestination(ItemListDto.Inventory destination) {
        if (destination == null) {
            emptyIcon.setVisibility(View.VISIBLE);
            destinationIcon.setVisibility(View.GONE);
            destinationTextView.setText(R.string.blank_message_item_receiver);
        } else {
            emptyIcon.setVisibility(View.GONE);
            destinationIcon.setText(destination.icon.intValue());
            destinationIcon.setVisibility(View.VISIBLE);
            destinationTextView.setText(destination.currentCount == null ? "" : destination.currentCount + "/" + destination.maxCount);
        }
    }

    public void setSelectedInventory(ItemListDto.Inventory selectedInventory) {
        inventoryListAdapter.setSelectedInventory(selectedInventory);
    }

    public void setSelectedDestination(ItemListDto.Inventory selectedDestination) {
        inventoryListAdapter.setSelectedDestination(selectedDestination);
    }

    /**
     * Hides the loading cover and passes the inventory list to the adapter again so the rows
     * redraw from what the list now holds.
     */
    public void hideLoadingOverlay() {
        loadingOverlay.setVisibility(View.GONE);
        inventoryListAdapter.setItemsAndRefresh(inventories);
    }

    /**
     * The adapter gets the mode before the dialog appears, so rows render for the right kind of
     * selection; title and footer follow the same mode.
     */
    public void show(int selectMode) {
        inventoryListAdapter.setSelectedMode(selectMode);
        titleTextView.setText(selectMode==MODE_INVENTORY ? R.string.i100_title_select_item_owner : R.string.i100_title_select_item_reciever);
        footer.setVisibility(selectMode==MODE_DESTINATION ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    /**
     * Unlike hide, this removes the dialog window, so it is the call to make before the host
     * context goes away.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
