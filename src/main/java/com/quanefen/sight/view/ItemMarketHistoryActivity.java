/*
 * Shows recent market transactions for one item, with a compact item summary above the list. The
 * item comes from one of two intent extras, an owned item under ITEM or a category listing under
 * CATEGORY_ITEM, and that choice decides both the catalog ID sent to the presenter and which of
 * the character's world fields is used. The presenter answers through setUrls, which fills the
 * summary, and showItemMarketHistory, which fills the list or shows an error or empty warning.
 * Closing finishes with a slide-down transition.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.contract.ItemMarketHistoryContract;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.presenter.ItemMarketHistoryPresenter;
import com.quanefen.sight.view.adapter.ItemMarketHistoryAdapter;

import java.util.List;

public class ItemMarketHistoryActivity extends BaseActivity implements ItemMarketHistoryContract.View {

    private ItemListDto.FullItem selectedItem;
    private MarketListingByCategoryDto.FullMarketListingByCategory selectedCategoryItem;
    private String icon;
    private String iconHq;
    private String eorzeadbItemId;
    private String worldName;

    private SimpleItemDetails simpleItemDetails;
    private RecyclerView itemMarketHistoryView;

    private ItemMarketHistoryAdapter itemMarketHistoryAdapter;

    private ItemMarketHistoryContract.UserActions itemMarketHistoryPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        // If both extras are present, ITEM wins in every branch below; if neither is, no history
        // is requested.
        selectedItem = (ItemListDto.FullItem) getIntent().getSerializableExtra("ITEM");
        selectedCategoryItem = (MarketListingByCategoryDto.FullMarketListingByCategory) getIntent().getSerializableExtra("CATEGORY_ITEM");
        setContentView(R.layout.activity_item_market_history);
        setActionBarTitle(R.string.e022_title);
        setupViews();
        // Created after setupViews so any callback into this view finds the adapter and summary
        // view already set up.
        itemMarketHistoryPresenter = new ItemMarketHistoryPresenter(this);
        CharacterWorldDto characterWorldDto = CharacterWorldMethods.readCharacterWorld();
        if(selectedItem != null) {
            // An owned item uses the character's world field while a category listing below uses
            // currentWorld; worldName is kept so the retry asks for the same world.
            worldName = characterWorldDto.world;
            itemMarketHistoryPresenter.loadItemMarketHistory(selectedItem.instanceInfo.catalogId, worldName);
        } else if(selectedCategoryItem != null) {
            worldName = characterWorldDto.currentWorld;
            itemMarketHistoryPresenter.loadItemMarketHistory(selectedCategoryItem.catalogId, worldName);
        }
        displayCloseButton(true);
    }

    private void setupViews() {
        simpleItemDetails = (SimpleItemDetails) findViewById(R.id.simple_item_details);
        itemMarketHistoryView = (RecyclerView) findViewById(R.id.recycler_item_market_history);
        itemMarketHistoryView.setLayoutManager(new LinearLayoutManager(this));
        itemMarketHistoryAdapter = new ItemMarketHistoryAdapter(this);
        itemMarketHistoryView.setAdapter(itemMarketHistoryAdapter);
    }

    @Override
    public void setUrls(String icon, String iconHq, String eorzeadbItemId) {
        this.icon = icon;
        this.iconHq = iconHq;
        this.eorzeadbItemId = eorzeadbItemId;
        if (selectedItem != null) {
            simpleItemDetails.setItem(selectedItem, 1, true, icon);
        } else if(selectedCategoryItem != null) {
            simpleItemDetails.setItem(selectedCategoryItem, eorzeadbItemId, icon);
        }
        simpleItemDetails.setVisibility(View.VISIBLE);
    }

    @Override
    public void showItemMarketHistory(List<TransactionHistoryDto.BaseTransactionHistory> transactionHistoryList) {
        // null means the load failed; the warning's retry repeats the original request for the
        // same item and world and brings the progress bar back.
        if (transactionHistoryList == null) {
            hideProgressBar();
            showWarning("Market_MarketHistory_Ng", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedItem != null) {
                        itemMarketHistoryPresenter.loadItemMarketHistory(selectedItem.instanceInfo.catalogId, worldName);
                    } else if(selectedCategoryItem != null) {
                        itemMarketHistoryPresenter.loadItemMarketHistory(selectedCategoryItem.catalogId, worldName);
                    }
                    showProgressBar();
                    hideWarning();
                }
            });
        } else if (transactionHistoryList.isEmpty()) {
            hideProgressBar();
            showWarning("Market_MarketHistory_Blank", null);
        } else {
            // Added before the data is set so the layout pass caused by the new rows hides the
            // progress bar; the listener removes itself so it runs only once.
            itemMarketHistoryView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    hideProgressBar();
                    itemMarketHistoryView.removeOnLayoutChangeListener(this);
                }
            });
            itemMarketHistoryAdapter.setItemsAndRefresh(transactionHistoryList);
            hideWarning();
        }
    }

    @Override
    protected void onCloseBtnClick() {
        finish();
        // Slides this screen down while the one underneath holds still.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_bottom);
    }
}
