package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.contract.MarketPurchaseCategorySelectContract;
import com.quanefen.sight.dto.CharacterDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.game.Item;
import com.quanefen.sight.dto.game.ItemSearchCategory;
import com.quanefen.sight.model.ItemSearchGroup;
import com.quanefen.sight.presenter.MarketPurchaseCategorySelectPresenter;
import com.quanefen.sight.view.adapter.MarketPurchaseCategoryItemAdapter;
import com.quanefen.sight.view.adapter.MarketPurchaseCategorySelectAdapter;
import com.quanefen.sight.view.adapter.MarketPurchaseSearchItemAdapter;
import com.quanefen.sight.view.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * マーケット購入：カテゴリー選択画面
 */
public class MarketPurchaseCategorySelectActivity extends BaseActivity implements MarketPurchaseCategorySelectContract.View,
        MarketPurchaseCategorySelectAdapter.OnClickListener, MarketPurchaseCategoryItemAdapter.OnItemClickListener,
        MarketPurchaseSearchItemAdapter.OnItemClickListener {

    /** アイテム名検索の最大件数 */
    private static final int SEARCH_ITEM_LIMIT = 100;

    private MarketPurchaseCategorySelectContract.UserActions categorySelectPresenter;

    private RecyclerView categoryListView;
    private RecyclerView categoryItemListView;
    private RecyclerView searchItemListView;
    private MarketPurchaseCategorySelectAdapter categoryListAdapter;
    private MarketPurchaseCategoryItemAdapter categoryItemListAdapter;
    private MarketPurchaseSearchItemAdapter searchItemListAdapter;

    private CharacterWorldDto characterWorld;
    private ItemSearchCategory selectedCategory;

    private boolean isBrowseMode = false;
    private boolean inTransition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) { return; }

        isBrowseMode = getIntent().getBooleanExtra("BROWSE_MODE", false);

        setContentView(R.layout.activity_market_purchase_category_select);
        setupViews();
        setActionBar();

        categorySelectPresenter = new MarketPurchaseCategorySelectPresenter(this);
        categorySelectPresenter.prepare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        inTransition = false;
        if (resultCode == RESULT_CANCELED && data != null
                && "ItemMarketListingActivity".equals(data.getStringExtra("ACTIVITY_NAME"))) {
            // 購入画面でゲームからログアウトした場合は閲覧モードを解除
            isBrowseMode = data.getBooleanExtra("BROWSE_MODE", isBrowseMode);
        }
    }

    private void setupViews() {
        categoryListView = (RecyclerView) findViewById(R.id.recycler_category);
        categoryListView.setLayoutManager(new LinearLayoutManager(this));
        categoryListAdapter = new MarketPurchaseCategorySelectAdapter(this, this);
        categoryListView.setAdapter(categoryListAdapter);

        categoryItemListView = (RecyclerView) findViewById(R.id.recycler_category_item);
        categoryItemListView.setLayoutManager(new LinearLayoutManager(this));
        categoryItemListAdapter = new MarketPurchaseCategoryItemAdapter(this, this);
        categoryItemListView.setAdapter(categoryItemListAdapter);

        searchItemListView = (RecyclerView) findViewById(R.id.recycler_search_item);
        searchItemListView.setLayoutManager(new LinearLayoutManager(this));
        searchItemListAdapter = new MarketPurchaseSearchItemAdapter(this, this);
        searchItemListView.setAdapter(searchItemListAdapter);
    }

    private void setActionBar() {
        setActionBarTitle(R.string.p001_title);

        final String guideLink = UrlProvider.getInstance().getAppGuideWebView(this);
        setActionBarTitleLongClick(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getCommonWebView().show(guideLink, "guide");
                return true;
            }
        });

        setSearch(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onSearchQueryUpdated(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onSearchQueryUpdated(newText);
                return false;
            }
        }, getString(R.string.item_search_form_guide));
    }

    private void onSearchQueryUpdated(String query) {
        this.query = query;
        if (query == null || query.isEmpty()) {
            showListView(selectedCategory != null ? categoryItemListView : categoryListView);
        } else {
            categorySelectPresenter.searchAllCategoryItems(query, SEARCH_ITEM_LIMIT);
        }
    }

    private void showListView(RecyclerView listView) {
        categoryListView.setVisibility(listView == categoryListView ? View.VISIBLE : View.GONE);
        categoryItemListView.setVisibility(listView == categoryItemListView ? View.VISIBLE : View.GONE);
        searchItemListView.setVisibility(listView == searchItemListView ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPrevBtnClick() {
        if (selectedCategory != null && categoryItemListView.getVisibility() == View.VISIBLE) {
            // カテゴリーのアイテム一覧からカテゴリー一覧へ戻る
            selectedCategory = null;
            setActionBarTitle(R.string.p001_title);
            showListView(categoryListView);
        } else {
            super.onPrevBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        onPrevBtnClick();
    }

    // ===========================================================
    // MarketPurchaseCategorySelectContract.View
    // ===========================================================

    @Override
    public void showCategories(List<ItemSearchGroup> categoryItems) {
        categoryListAdapter.setItemsAndRefresh(categoryItems);
        showListView(categoryListView);
    }

    @Override
    public void showSearchItems(List<Item> items) {
        searchItemListAdapter.setItemsAndRefresh(items != null ? items : new ArrayList<Item>());
        showListView(searchItemListView);
    }

    @Override
    public void showCategoryItems(List<MarketListingByCategoryDto.FullMarketListingByCategory> items) {
        categoryItemListAdapter.setItemsAndRefresh(items != null ? items
                : new ArrayList<MarketListingByCategoryDto.FullMarketListingByCategory>());
    }

    @Override
    public void setCharacter(CharacterDto.Character character) {
        ((TextView) findViewById(R.id.txt_character_name)).setText(character.name);
    }

    @Override
    public void setWorldStatus(CharacterWorldDto characterWorld) {
        this.characterWorld = characterWorld;
        if (characterWorld != null) {
            ((TextView) findViewById(R.id.txt_world_name)).setText(MessageUtil.getServerDisplayName(characterWorld.currentWorld));
        }
    }

    // ===========================================================
    // Adapter listeners
    // ===========================================================

    @Override
    public void onCategoryClick(ItemSearchCategory category) {
        selectedCategory = category;
        setActionBarTitle(category.name);
        categoryItemListAdapter.clear();
        showListView(categoryItemListView);
        categorySelectPresenter.loadCategoryItems(category.key, characterWorld != null ? characterWorld.currentWorld : null);
    }

    @Override
    public void onSearchItemClick(Item item) {
        startItemMarketListingActivity(categorySelectPresenter.loadCategoryItem(item));
    }

    @Override
    public void onItemClick(MarketListingByCategoryDto.FullMarketListingByCategory listing) {
        startItemMarketListingActivity(listing);
    }

    @Override
    public void onItemLongClick(ItemMenu menu, final MarketListingByCategoryDto.FullMarketListingByCategory listing) {
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_search:
                        // 所持アイテム検索
                        Intent intent = new Intent(MarketPurchaseCategorySelectActivity.this, ItemPossessionActivity.class);
                        intent.putExtra("FULL_ITEM", new ItemListDto.FullItem(new ItemListDto.CacheItem("", "", new ItemListDto.BaseItem("", 0, listing.item.key, "", false, 0, 0, 100, 0, null, listing.item.stain, 0, 0, listing.eorzeadbItemId, listing.icon, 0, null, String.valueOf(listing.item.sellPrice))), listing.item, null, null, listing.stain));
                        intent.putExtra("BROWSE_MODE", isBrowseMode);
                        startActivity(intent);
                        break;
                    case R.id.item_copy_name:
                        ItemMenu.nameCopy(MarketPurchaseCategorySelectActivity.this, listing.item.name);
                        break;
                    case R.id.item_copy_info:
                        ItemMenu.infoUrlCopy(MarketPurchaseCategorySelectActivity.this, listing.item.name, listing.eorzeadbItemId);
                        break;
                }
                return false;
            }
        });
        menu.show();
    }

    private void startItemMarketListingActivity(MarketListingByCategoryDto.FullMarketListingByCategory listing) {
        if (!inTransition) {
            inTransition = true;
            Intent intent = new Intent(this, ItemMarketListingActivity.class);
            intent.putExtra("CATEGORY_ITEM", listing);
            intent.putExtra("BROWSE_MODE", isBrowseMode);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }
    }
}
