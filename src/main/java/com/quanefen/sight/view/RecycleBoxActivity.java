/*
 * Shows the items held in a recycle box and lets the user buy back or return one of them. onCreate
 * builds the views and creates a RecycleBoxPresenter, then calls prepare; the presenter reports
 * back through showItems and handleError. A tap selects an item and slides in a footer whose
 * button passes selectedItem to the presenter's recycleItem. When showItems gets a non-null
 * selected item, it records that item's id and shows a short announcement. finish hands all
 * recorded ids back to the calling activity.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.Announce;
import com.quanefen.sight.common.ui.app.Announce121;
import com.quanefen.sight.common.ui.app.Announce122;
import com.quanefen.sight.common.ui.app.CommandButton;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.ui.app.RoundedCornersRelativeLayout;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.RecycleBoxContract;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.presenter.RecycleBoxPresenter;
import com.quanefen.sight.view.adapter.RecycleBoxAdapter;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the presenter's view and the adapter's click listener, so row taps and presenter
 * callbacks meet in one place and share selection state.
 */
public class RecycleBoxActivity extends BaseActivity implements RecycleBoxContract.View, RecycleBoxAdapter.OnItemClickListener {
    private RecyclerView recycleBoxView;
    private RecycleBoxAdapter recycleBoxAdapter;
    private LinearLayout itemCommands;
    private CommandButton buybackButton;
    private SimpleItemDetails simpleItemDetails;

    private LinearLayout announceView;
    private Announce announce;
    private Announce121 announce121;
    private Announce122 announce122;

    /**
     * The currently tapped item, or null when nothing is selected. A second tap on the same item,
     * the close button and showAnnounce all reset it to null.
     */
    private ItemListDto.FullItem selectedItem;

    private RecycleBoxPresenter recycleBoxPresenter;
    /**
     * Built once in setupViews and then reused for every empty-list warning. "MessageSub" maps to
     * the buyback limit.
     */
    private Map<String, List<String>> warningVariables;
    /**
     * Grows by one id for each non-null selected item passed to showItems. It is never cleared or
     * de-duplicated, so an id reported twice appears twice.
     */
    private List<String> itemIds = new ArrayList<>();

    /**
     * Denominator of both "count/max" labels that showItems writes.
     */
    private int pcItemsMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already started finishing the activity, this returns before any
        // views or the presenter are set up.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_recycle_box);
        setupViews();
        setHeader();
        setActionBarTitle(R.string.i200_title);

        // Read before the presenter is created, so the count labels that showItems fills in have
        // their limit ready.
        pcItemsMaxCount = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_CHARACTER");
        // taskManager is an inherited field. The same instance is shared with the presenter.
        taskManager = new TaskManager();
        recycleBoxPresenter = new RecycleBoxPresenter(this, taskManager);
        recycleBoxPresenter.prepare();
    }

    private void setupViews() {
        simpleItemDetails = findViewById(R.id.simple_item_details);
        itemCommands = findViewById(R.id.footer_recycle_box);
        buybackButton = findViewById(R.id.btn_buyback);
        buybackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer button does nothing while no item is selected.
                if (selectedItem != null) {
                    recycleBoxPresenter.recycleItem(selectedItem);
                }
            }
        });

        final TextView recycleBoxInfo = findViewById(R.id.txt_recycle_box_info);
        // The buyback limit is used twice. If the define were 20, the guide text would get "20"
        // and the blank-list warning's "MessageSub" would also be "20".
        final int buybackItemCount = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_BUYBACK");
        final String guideText = ResourceUtil.getString(this, "i200_guide_text", Collections.singletonList(String.valueOf(buybackItemCount)));
        recycleBoxInfo.setText(guideText);
        ImageUtil.setBackgroundTint(this, recycleBoxInfo, ResourceUtil.getAttribute(this, "ItemListTabBgNormalColor"));
        warningVariables = new HashMap<>();
        warningVariables.put("MessageSub", Collections.singletonList(String.valueOf(buybackItemCount)));

        recycleBoxView = findViewById(R.id.recycler_recycle_box);
        recycleBoxView.setLayoutManager(new LinearLayoutManager(this));
        recycleBoxAdapter = new RecycleBoxAdapter(this, this);
        recycleBoxView.setAdapter(recycleBoxAdapter);

        announceView = findViewById(R.id.view_announce);
        announce = findViewById(R.id.announce);
        announce121 = findViewById(R.id.announce121);
        announce122 = findViewById(R.id.announce122);

        RoundedCornersRelativeLayout gil = findViewById(R.id.view_gil);
        ImageUtil.setBackgroundTint(this, gil, ResourceUtil.getAttribute(this, "ItemStatusBgDisableColor"));
        RoundedCornersRelativeLayout count = findViewById(R.id.view_count);
        ImageUtil.setBackgroundTint(this, count, ResourceUtil.getAttribute(this, "ItemStatusBgDisableColor"));
    }

    private void setHeader() {
        ItemListDto.Inventory inventory = (ItemListDto.Inventory) getIntent().getSerializableExtra("INVENTORY");
        if (inventory != null) {
            RelativeLayout header = findViewById(R.id.header);
            QUANEFENAppIcon inventoryIcon = header.findViewById(R.id.icon_inventory);
            TextView inventoryName = header.findViewById(R.id.txt_inventory);
            TextView inventoryCount = header.findViewById(R.id.header_count);
            inventoryIcon.setText(inventory.icon.intValue());
            inventoryName.setText(inventory.name);
            // A null currentCount leaves the label empty; otherwise it reads, for example,
            // "12/50". showItems later overwrites this same view with count/pcItemsMaxCount.
            inventoryCount.setText((inventory.currentCount == null) ? "" : inventory.currentCount + "/" + inventory.maxCount);
        }
    }

    @Override
    public void showItems(final List<ItemListDto.FullItem> items, ItemListDto.FullItem selectedItem, int gil, int count) {
        // One-shot listener: it hides the progress bar once the list has laid out the new data,
        // then removes itself so later layouts do not run it again.
        recycleBoxView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                recycleBoxView.removeOnLayoutChangeListener(this);
            }
        });

        recycleBoxAdapter.setItemsAndRefresh(items);
        ((TextView) itemCommands.findViewById(R.id.txt_gil)).setText(NumberUtil.format(gil));
        ((TextView) itemCommands.findViewById(R.id.txt_count)).setText(count + "/" + pcItemsMaxCount);
        ((TextView) findViewById(R.id.header_count)).setText(count + "/" + pcItemsMaxCount);

        // This parameter shadows the field. A non-null value records its id for finish and shows
        // the announcement.
        if (selectedItem != null) {
            itemIds.add(selectedItem.instanceInfo.itemId);
            showAnnounce(selectedItem);
        } else {
            hideOverlay();
        }
        // An empty list shows the "Item_Buyback_Blank" warning filled in with the buyback limit.
        // Any other size clears the warning.
        if (items.size() == 0) {
            showWarning("Item_Buyback_Blank", warningVariables, null);
        } else {
            hideWarning();
        }
    }

    @Override
    public void onItemClick(ItemListDto.FullItem item, int position) {
        // Selection toggles by item id. Tapping item A selects A, tapping A again sets the
        // selection to null, and tapping B while A is selected switches to B.
        selectedItem = ((selectedItem != null) && selectedItem.instanceInfo.itemId.equals(item.instanceInfo.itemId)) ? null : item;
        recycleBoxAdapter.setPosition(position, true);

        if (selectedItem != null) {
            // itemType 1 gets the "buy back" label and every other type gets the "back" label.
            // Here item is the same object as selectedItem.
            buybackButton.setCommandText(((item.instanceInfo.itemType.intValue() == 1) ? R.string.i200_button_buy_back : R.string.i200_button_back));
            // Selecting shows the close button, footer, title and detail header together. The else
            // branch hides the same set so they stay in step.
            displayCloseButton(true);
            AnimationUtil.animateAppear(this, itemCommands, R.anim.footer_from_bottom, null);
            setActionBarTitle(R.string.i001_title_item_selected);
            simpleItemDetails.setItem(item, 0, false);
            AnimationUtil.animateAppear(this, simpleItemDetails, R.anim.header_from_top, null);
        } else {
            displayCloseButton(false);
            AnimationUtil.animateHide(this, itemCommands, R.anim.footer_to_bottom, null);
            setActionBarTitle(R.string.i200_title);
            AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);
        }
    }

    @Override
    public void onItemLongClick(ItemMenu itemMenu, final ItemListDto.FullItem item, int position) {
        // Marks the long-pressed row. The dismiss listener below resets the mark to -1 whichever
        // way the menu closes.
        recycleBoxAdapter.setPosition(position, false);

        itemMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                recycleBoxAdapter.setPosition(-1, false);
            }
        });
        itemMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_search:
                        Intent intent = new Intent(RecycleBoxActivity.this, ItemPossessionActivity.class);
                        intent.putExtra("FULL_ITEM", item);
                        intent.putExtra("BROWSE_MODE", false);
                        startActivity(intent);
                        break;
                    case R.id.item_copy_name:
                        ItemMenu.nameCopy(RecycleBoxActivity.this, item.itemDetails.name);
                        break;
                    case R.id.item_copy_info:
                        ItemMenu.infoUrlCopy(RecycleBoxActivity.this, item.itemDetails.name, item.instanceInfo.eorzeadbItemId);
                        break;
                }
                // Returns false for every menu choice, including ids not handled above.
                return false;
            }
        });
        itemMenu.show();
    }

    private void showAnnounce(ItemListDto.FullItem item) {
        // itemType 1 uses announce121 and every other type uses announce122. The generic announce
        // view, which handleError uses, is hidden so only one banner shows.
        if (item.instanceInfo.itemType.intValue() == 1) {
            announce121.setup(item);
            announce121.setVisibility(View.VISIBLE);
            announce122.setVisibility(View.GONE);
        } else {
            announce122.setup(item);
            announce121.setVisibility(View.GONE);
            announce122.setVisibility(View.VISIBLE);
        }

        announce.setVisibility(View.GONE);

        // Clears the selection, so the footer button cannot send the same item to the presenter
        // again.
        selectedItem = null;
        AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);
        displayCloseButton(false);
        setActionBarTitle(R.string.i200_title);
        // If the footer is showing, the overlay is hidden and the 3000 ms banner started only
        // after the footer's slide-out ends. Otherwise both happen at once.
        if (itemCommands.getVisibility() == View.VISIBLE) {
            AnimationUtil.animateHide(this, itemCommands, R.anim.slide_to_bottom, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    hideOverlay();
                    AnimationUtil.slideFromBottomAndFadeOut(RecycleBoxActivity.this, announceView, 3000);
                }
            });
        } else {
            hideOverlay();
            AnimationUtil.slideFromBottomAndFadeOut(this, announceView, 3000);
        }
    }

    @Override
    public void handleError(Throwable t, ErrorUtil.OnErrorListener errorListener) {
        // Only ApiExceptions with a non-null error whose name is one of three storage, gil or
        // duplicate codes are shown as a banner. The bag's storage name is filled into that
        // banner's text. Everything else, including other exception types, goes to the error
        // dialog.
        boolean handled = false;
        if (t instanceof ApiException) {
            final ApiException exception = (ApiException) t;
            if (exception.error != null) {
                switch (exception.error.name) {
                    case "SERVER_ERROR_ITEM_STORAGE_MAX":
                    case "SERVER_ERROR_ITEM_GIL_SHORT":
                    case "SERVER_ERROR_ITEM_RARE_DUPLICATE":
                        handled = true;
                        announce121.setVisibility(View.GONE);
                        announce122.setVisibility(View.GONE);
                        setAnnounceByError(exception.error.value, Collections.singletonList(getString(R.string.storage_name_bag)));
                        announce.setVisibility(View.VISIBLE);
                        AnimationUtil.slideFromBottomAndFadeOut(this, announceView, 3000);
                        break;
                }
            }
        }
        if (!handled) {
            showErrorDialog(t, errorListener);
        }
    }

    @Override
    protected void onCloseBtnClick() {
        // Close button: clears the selection and row highlight, then hides the detail header,
        // close button and footer, and restores the default title.
        selectedItem = null;
        recycleBoxAdapter.setPosition(-1, true);
        AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);
        displayCloseButton(false);
        setActionBarTitle(R.string.i200_title);
        AnimationUtil.animateHide(this, itemCommands, R.anim.footer_to_bottom, null);
    }

    @Override
    public void finish() {
        // Always reports RESULT_CANCELED. The caller reads this activity's name and the recorded
        // item ids from the extras; the id array is empty if showItems never got a selected item.
        Intent data = new Intent();
        data.putExtra("ACTIVITY_NAME", getClass().getSimpleName());
        data.putExtra("ITEM_IDS", itemIds.toArray(new String[]{}));
        setResult(RESULT_CANCELED, data);
        super.finish();
    }
}
