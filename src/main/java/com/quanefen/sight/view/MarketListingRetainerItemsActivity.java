/*
 * Runs the market listing screen for one retainer: a tab strip over four pages shows the
 * retainer's current listings, the retainer's bag, the character's bag and the buddy bag, and
 * selecting an item opens a detail header and a command footer. The presenter loads data and calls
 * back into showRetainerItems and showPcItems, which fill the shared lists (listings, retainerBag,
 * retainerCrystal, pcItems) and push them to the fragments. Clicks toggle a single entry in
 * selectedItems; listing rows drive the edit footer (recover, change price), while bag items drive
 * the register footer, whose checks decide whether the settings screen may open. Results from that
 * screen come back through onActivityResult into updateListings, which patches the lists in place,
 * and cancellations come back through onCancelListing; both write the new listing count to the
 * database before updating the label, and finish hands the selection back to the caller.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.Announce203;
import com.quanefen.sight.common.ui.app.CommandButton;
import com.quanefen.sight.common.ui.app.CustomViewPager;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.SimpleItemDetails;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.MarketListingRetainerItemsContract;
import com.quanefen.sight.db.dao.app.ItemListDao;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.db.methods.RetainerMethods;
import com.quanefen.sight.dto.ItemListDto.FullItem;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.model.MarketListingRetainerSelection;
import com.quanefen.sight.presenter.MarketListingRetainerItemsPresenter;
import com.quanefen.sight.view.adapter.CrystalListAdapter;
import com.quanefen.sight.view.adapter.ItemListAdapter;
import com.quanefen.sight.view.adapter.MarketListingRetainerItemsAdapter;
import com.quanefen.sight.view.fragment.ArmoryChestFragment;
import com.quanefen.sight.view.fragment.ItemListFragment;
import com.quanefen.sight.view.fragment.MarketListingRetainerItemsFragment;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.ObjectUtils;

/**
 * <h1>リテイナー品一覧画面のコントローラークラス</h1>
 */
public class MarketListingRetainerItemsActivity extends BaseActivity implements
        MarketListingRetainerItemsFragment.FragmentEventListener,
        MarketListingRetainerItemsContract.View,
        MarketListingRetainerItemsAdapter.OnClickListener,
        ItemListAdapter.OnItemClickListener,
        CrystalListAdapter.OnCrystalClickListener {
    /**
     * Each tab constant is both a ViewPager page index and a TabLayout position, because
     * setupViews adds the fragments in this order and setupTabs binds the tabs to the pager;
     * currentTab, isCurrentTabItem and the rare-item checks all compare against these values.
     */
    public static final int TAB_TYPE_LISTING = 0;
    public static final int TAB_TYPE_RETAINER_BAG = 1;
    public static final int TAB_TYPE_PC_BAG = 2;
    public static final int TAB_TYPE_BUDDY = 3;
    public static final int TAB_TYPE_ARMORY_CHEST = 4;
    /* 戻り先返却用 */
    private MarketListingRetainerSelection retainerSelection;
    /* レイアウト変数 */
    private RelativeLayout header;
    private SimpleItemDetails simpleItemDetails;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    /**
     * registerItemCommands is the footer shown for an item picked from a bag tab (listing,
     * transaction history, register), editItemCommands the footer shown for a row picked on the
     * listing tab (recover, change price); only one of them is expected to be visible at a time.
     */
    private RelativeLayout registerItemCommands;
    private LinearLayout editItemCommands;
    private Announce203 announce203;
    private LinearLayout announceView;
    /* フラグメント */
    private MarketListingRetainerItemsFragment listingsFragment;
    /**
     * All three ItemListFragments are created with the same selectedItems list object, so a
     * selection made here is the selection those fragments are handed.
     */
    private ItemListFragment retainerBagFragment;
    private ItemListFragment pcBagFragment;
    private ItemListFragment buddyFragment;
    private ArmoryChestFragment armoryChestFragment;
    /*　ボタン */
    private CommandButton listingButton;
    private CommandButton transactionButton;
    private CommandButton registerButton;
    private CommandButton changePriceButton;
    /* アイテムアイコン */
    private QUANEFENAppIcon actionIcon;
    /* データ */
    private MarketListingRetainerItemsPresenter listingPresenter;
    /**
     * currentTab is written only by setTabsStatus, which runs once during setupTabs and again on
     * every tab selection, so it always follows the visible page.
     */
    private int currentTab = TAB_TYPE_LISTING;
    /**
     * Read from the intent with a default of true; when false, setTabsStatus greys out and
     * disables the buddy tab, and showPcItems stores the paid buddy list without defaulting it.
     */
    private boolean displayBuddy;
    /**
     * Holds zero or one item: every selection path clears the list before adding, and the button
     * handlers only ever read index 0.
     */
    private List<FullItem> selectedItems = new ArrayList<>();
    /**
     * These lists are replaced wholesale by showRetainerItems and afterwards mutated in place by
     * updateListings and onCancelListing, so their size is the live listing count used for the
     * limit check.
     */
    private List<FullItem> listings = new ArrayList<>(); // マーケット出品中
    private List<FullItem> retainerBag = new ArrayList<>(); // リテイナー担当
    private List<FullItem> retainerCrystal = new ArrayList<>();
    /**
     * Keyed by storage name ("bag", "crystal", "chocoboBagFree", "chocoboBagPaid"), filled per tab
     * by showPcItems and read back by isCurrentTabItem and updateListings.
     */
    private Map<String, List<FullItem>> pcItems = new HashMap<>(); // キャラクター所有
    /**
     * Loaded from the downloaded define MARKET_EXHIBIT_MAX; used as the denominator of the count
     * label and as the limit in both register checks.
     */
    private int maxMarketListings; // 出品上限数
    /**
     * An item whose durability is below this value cannot be registered; both
     * updateRegisterItemCommands and onRegisterButtonClick compare against it.
     */
    private int maxItemDurability;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 終了リクエストがある場合終了 */
        if (isFinishing()) {
            return;
        }
        /* 渡された値を保持 */
        retainerSelection = (MarketListingRetainerSelection) getIntent().getSerializableExtra("SELECTION");
        displayBuddy = getIntent().getBooleanExtra("DISPLAY_BUDDY", true);
        // Both limits are read before setupViews, because setupViews already writes the
        // "listingCount/max" label.
        maxMarketListings = DataStorage.getInstance().getDownloadDefineInteger("MARKET_EXHIBIT_MAX");
        maxItemDurability = DataStorage.getInstance().getDownloadDefineInteger("ITEM_DURABILITY_MAX");
        // レイアウトを表示
        setContentView(R.layout.activity_market_listing_retainer_items);
        setupViews();
        // アクティビティタイトルを設定
        setActionBarTitle(R.string.e001_title);
        // 検索ボックスを設定
        setSearch(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onItemNameFilterUpdated(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                onItemNameFilterUpdated(newText);
                return false;
            }
        }, getString(R.string.item_search_form_guide), false);
        // プレゼンターを設定
        taskManager = new TaskManager();
        listingPresenter = new MarketListingRetainerItemsPresenter(this, taskManager);
        // Starts loading for this retainer; the data returns asynchronously through
        // showRetainerItems and showPcItems, and cancellations through onCancelListing or
        // onCancelListingFailed.
        listingPresenter.prepare(retainerSelection.retainer.retainerId);
    }

    /**
     * Returning screens report through RESULT_CANCELED plus extras, the same convention this
     * screen's own finish uses, so only the presence of data decides whether anything is
     * processed; ACTIVITY_NAME identifies which screen answered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 結果コードがRESULT_CANCELEDの場合、処理
        if (resultCode == RESULT_CANCELED && data != null) {
            // どの遷移からもどってきたかチェック
            String activity = data.getStringExtra("ACTIVITY_NAME");
            switch (activity) {
                case "MarketListingSettingsActivity":
                    // MarketListingSettingsActivityから戻った場合
                    String listedItemId = data.getStringExtra("LISTED_ITEM_ID");
                    String baseItemId = data.getStringExtra("BASE_ITEM_ID");
                    // Both IDs must be non-null and non-empty; otherwise the lists and the label
                    // stay unchanged.
                    if (listedItemId != null && !listedItemId.isEmpty() &&
                            baseItemId != null && !baseItemId.isEmpty()) {
                        updateListings(listedItemId, baseItemId);
                    }
                    break;
            }
        }
    }

    /**
     * ビューを設定する
     */
    private void setupViews() {
        // ヘッダー情報を設定
        header = findViewById(R.id.header);
        QUANEFENAppIcon retainerIcon = header.findViewById(R.id.icon_retainer);
        // The icon text is looked up by a resource name built from a prefix plus displayOrder, for
        // example displayOrder 2 gives "ICON_storage_retainer2".
        retainerIcon.setText(ResourceUtil.getString(this, "ICON_storage_retainer" + retainerSelection.displayOrder, null));
        TextView txtRetainer = header.findViewById(R.id.txt_retainer);
        txtRetainer.setText(retainerSelection.retainer.retainerName);
        // アイテム詳細を設定
        simpleItemDetails = findViewById(R.id.simple_item_details);
        // コマンドボタンを設定
        setEditItemCommands();
        setRegisterItemCommands();
        announceView = findViewById(R.id.view_announce);
        announce203 = findViewById(R.id.announce203);
        // アクションバーアイテムアイコンを設定
        actionIcon = (QUANEFENAppIcon) getLayoutInflater().inflate(R.layout.actionbar_menu_icon, actionBar, false);
        actionIcon.setText(R.string.ICON_app_market_history);
        actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* 出品履歴画面 */
                Intent intent = new Intent(MarketListingRetainerItemsActivity.this, MarketSalesHistoryActivity.class);
                intent.putExtra("SELECTION", retainerSelection);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });
        setAction(actionIcon);
        // タブを設定
        viewPager = findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With four pages, an offscreen limit of 4 keeps every page retained, and disabled paging
        // means pages change only through the tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPagingEnabled(false);
        TextView txtCount = findViewById(R.id.txt_count);
        // For example, listingCount 3 and a limit of 20 give "3/20"; the label is rewritten only
        // after a successful database update of the count.
        txtCount.setText(retainerSelection.listingCount + "/" + maxMarketListings);
        listingsFragment = MarketListingRetainerItemsFragment.newInstance(retainerSelection, this, this);
        // The first argument is passed as given; setInventory pairs an owner ID with a storage
        // key: the retainer's "bag", the character's "bag" and the character's "chocoboBagFree".
        retainerBagFragment = ItemListFragment.newInstance(1, this, this, selectedItems);
        retainerBagFragment.setInventory(retainerSelection.retainer.retainerId, "bag");
        pcBagFragment = ItemListFragment.newInstance(1, this, this, selectedItems);
        pcBagFragment.setInventory(((SightApplication) getApplicationContext()).getMyCharacterId(), "bag");
        buddyFragment = ItemListFragment.newInstance(1, this, this, selectedItems);
        buddyFragment.setInventory(((SightApplication) getApplicationContext()).getMyCharacterId(), "chocoboBagFree");
        // The add order fixes each page index and must match the TAB_TYPE constants; setupTabs
        // runs after setAdapter because setupWithViewPager builds the tabs from the adapter's
        // pages, and setTabView fetches them by position.
        adapter.addFragment(listingsFragment, String.valueOf(TAB_TYPE_LISTING));
        adapter.addFragment(retainerBagFragment, String.valueOf(TAB_TYPE_RETAINER_BAG));
        adapter.addFragment(pcBagFragment, String.valueOf(TAB_TYPE_PC_BAG));
        adapter.addFragment(buddyFragment, String.valueOf(TAB_TYPE_BUDDY));
        viewPager.setAdapter(adapter);
        setupTabs();
    }

    /**
     * リテイナーアイテム情報を表示する
     *
     * @param items : 一覧アイテム情報
     */
    @Override
    public void showRetainerItems(Map<String, List<FullItem>> items) {
        // マーケット出品中・リテイナー所有アイテム情報を保持
        listings = ObjectUtils.defaultIfNull(items.get("listing"), new ArrayList<>());
        retainerBag = ObjectUtils.defaultIfNull(items.get("bag"), new ArrayList<>());
        retainerCrystal = ObjectUtils.defaultIfNull(items.get("crystal"), new ArrayList<>());
        // 表示フラグメントに、アイテム情報を表示
        listingsFragment.setListings(listings);
        retainerBagFragment.setItems(retainerBag, retainerCrystal);
    }

    /**
     * 選択したキャラクター所有アイテム一覧を表示する
     *
     * @param index : 選択したタブ
     * @param items : アイテム情報
     */
    @Override
    public void showPcItems(int index, Map<String, List<FullItem>> items) {
        // The index tells which tab's data arrived; any other value is ignored and leaves pcItems
        // as it was.
        switch (index) {
            case TAB_TYPE_PC_BAG:// 所持品
                List<FullItem> bagItems = ObjectUtils.defaultIfNull(items.get("bag"), new ArrayList<>());
                pcItems.put("bag", bagItems);
                List<FullItem> crystals = ObjectUtils.defaultIfNull(items.get("crystal"), new ArrayList<>());
                pcItems.put("crystal", crystals);
                pcBagFragment.setItems(bagItems, crystals);
                break;
            case TAB_TYPE_BUDDY:
                List<FullItem> freeItems = ObjectUtils.defaultIfNull(items.get("chocoboBagFree"), new ArrayList<>());
                pcItems.put("chocoboBagFree", freeItems);
                List<FullItem> paidItems;
                // The paid list is defaulted to an empty list only when the user is premium and
                // displayBuddy is set; otherwise the raw map entry, which may be null, is stored
                // and passed on, and isCurrentTabItem treats null like empty through
                // CollectionUtils.isEmpty.
                if (SightApplication.getInstance().isPremium() && displayBuddy) {
                    paidItems = ObjectUtils.defaultIfNull(items.get("chocoboBagPaid"), new ArrayList<>());
                } else {
                    paidItems = items.get("chocoboBagPaid");
                }
                pcItems.put("chocoboBagPaid", paidItems);
                buddyFragment.setItems(freeItems, paidItems, null);
                break;
        }
    }

    /**
     * マーケット出品中品の行クリックイベント
     * 　→アイテム情報を表示する
     *
     * @param item : 対象アイテム情報
     */
    @Override
    public void onListingClick(FullItem item, int position) {
        // Tabs stay locked while the header and footer animate and are re-enabled inside the
        // animation callbacks; the early return re-enables them at once.
        enableTabs(false);
        // A click on an item that is not part of the current tab's data is ignored.
        if (!isCurrentTabItem(item, false)) {
            enableTabs(true);
            return;
        }
        // Toggle rule: clicking the selected item clears the selection, clicking another replaces
        // it; contains relies on FullItem equality.
        if (selectedItems.contains(item)) {
            // 選択済みの場合
            selectedItems.clear();
        } else {
            // 未選択の場合
            if (!selectedItems.isEmpty()) {
                enableTabs(true);
            }
            selectedItems.clear();
            selectedItems.add(item);
        }
        listingsFragment.upadtePosition(position, true);
        if (!selectedItems.isEmpty()) {
            // アイテム選択状態:トップメニュー
            changePriceButton.enable(item.instanceInfo.merchantState == null
                    || item.instanceInfo.merchantState != 2);
            displayCloseButton(true);
            setActionVisible(false);
            // The listing fragment's register-more button is disabled for the duration of the
            // footer's slide-in and enabled again when it ends.
            AnimationUtil.animateAppear(this, editItemCommands, R.anim.footer_from_bottom, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // アイテム選択状態:追加登録ボタン制御
                    listingsFragment.enableRegisterMoreButton(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // アイテム選択状態:追加登録ボタン制御
                    listingsFragment.enableRegisterMoreButton(true);
                }
            });
            setActionBarTitle(R.string.i001_title_item_selected);
            simpleItemDetails.setItem(item, 1, false);
            AnimationUtil.animateAppear(this, simpleItemDetails, R.anim.header_from_top, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // タブ変更制御解除
                    enableTabs(true);
                }
            });
        } else {
            displayCloseButton(false);
            // The action icon comes back only if the listing tab is still current.
            setActionVisible(currentTab == TAB_TYPE_LISTING);
            AnimationUtil.animateHide(this, editItemCommands, R.anim.footer_to_bottom, null);
            setActionBarTitle(R.string.e001_title);
            // On deselection tabs are unlocked when the header starts hiding, not when it
            // finishes.
            AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // タブ変更制御解除
                    enableTabs(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }
    }

    /**
     * リテイナー所有・キャラクター所有品の一般品クリックイベント
     * →アイテム情報を表示する
     *
     * @param item : 対象アイテム情報
     */
    @Override
    public void onItemClick(FullItem item) {
        onItemSelect(item, false);
    }

    /**
     * リテイナー所有・キャラクター所有品の一般品ロングクリックイベント
     */
    @Override
    public void onItemLongClick(ItemMenu itemMenu, FullItem item) {
        // A position of -1 marks a click that did not come from a listing row, so setlongClickMenu
        // skips the row highlight.
        setlongClickMenu(itemMenu, item, -1);
    }

    /**
     * リテイナー所有・キャラクター所有品の一般品ロングクリックイベント
     */
    @Override
    public void onItemLongClick(ItemMenu itemMenu, FullItem item, int position) {
        setlongClickMenu(itemMenu, item, position);
    }

    /**
     * On the listing tab with a real row position, that row is highlighted for as long as the
     * popup is open and cleared with -1 when it is dismissed. The three menu actions copy an info
     * link, copy the name or open the possession search; the listener returns false for every
     * choice.
     */
    private void setlongClickMenu(ItemMenu itemMenu, final FullItem item, final int position) {
        // ロングクリック時選択ON
        if (currentTab == TAB_TYPE_LISTING && position != -1) {
            listingsFragment.upadtePosition(position, false);
            itemMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    // 選択OFF
                    listingsFragment.upadtePosition(-1, false);
                }
            });
        }
        itemMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuitem) {
                Intent intent;
                switch (menuitem.getItemId()) {
                    case R.id.item_copy_info:
                        // 情報URLをコピー
                        ItemMenu.infoUrlCopy(getApplicationContext(), item.itemDetails.name, item.instanceInfo.eorzeadbItemId);
                        break;
                    case R.id.item_copy_name:
                        // アイテム名をコピー
                        ItemMenu.nameCopy(getApplicationContext(), item.itemDetails.name);
                        break;
                    case R.id.item_search:
                        // 所持アイテム検索
                        intent = new Intent(MarketListingRetainerItemsActivity.this, ItemPossessionActivity.class);
                        intent.putExtra("FULL_ITEM", item);
                        intent.putExtra("BROWSE_MODE", false);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        itemMenu.show();
    }

    /**
     * リテイナー所有・キャラクター所有品のクリスタルクリックイベント
     * →アイテムを表示する
     *
     * @param crystal : クリスタル情報
     */
    @Override
    public void onCrystalClick(FullItem crystal) {
        onItemSelect(crystal, true);
    }

    /**
     * リテイナー所有・キャラクター所有品のクリスタルロングクリックイベント
     *
     * @param itemMenu : アイテムメニュー
     * @param crystal  : クリスタル情報
     */
    @Override
    public void onCrystalLongClick(ItemMenu itemMenu, FullItem crystal) {
        setlongClickMenu(itemMenu, crystal, -1);
    }

    /**
     * 一般品選択処理
     *
     * @param item      : アイテム情報
     * @param isCrystal : クリスタルフラグ
     */
    private void onItemSelect(FullItem item, boolean isCrystal) {
        enableTabs(false);
        if (!isCurrentTabItem(item, isCrystal)) {
            enableTabs(true);
            return;
        }
        if (selectedItems.contains(item)) {
            // 選択済みの場合
            selectedItems.clear();
        } else {
            // 未選択の場合
            if (!selectedItems.isEmpty()) {
                enableTabs(true);
            }
            selectedItems.clear();
            selectedItems.add(item);
        }
        // 選択アイテム操作
        switch (currentTab) {
            case TAB_TYPE_RETAINER_BAG:
                pcBagFragment.onSelectionsClear();
                // General items refresh the list adapter with true and crystals with false, and
                // the fragment is then told which kind was clicked; the buddy tab uses the
                // no-argument refresh.
                retainerBagFragment.refreshListAdapter(isCrystal ? false : true);
                if (isCrystal) {
                    retainerBagFragment.onCrystalClick();
                } else {
                    retainerBagFragment.onItemClick();
                }
                break;
            case TAB_TYPE_PC_BAG:
                pcBagFragment.onSelectionsClear();
                pcBagFragment.refreshListAdapter(isCrystal ? false : true);
                if (isCrystal) {
                    pcBagFragment.onCrystalClick();
                } else {
                    pcBagFragment.onItemClick();
                }
                break;
            case TAB_TYPE_BUDDY:
                pcBagFragment.onSelectionsClear();
                buddyFragment.refreshListAdapter();
                break;
        }
        // The footer buttons' enabled state is computed from the chosen item before the footer
        // slides in.
        if (!selectedItems.isEmpty()) {
            // アイテムを選択されている場合、登録ボタンの有効無効を設定
            displayCloseButton(true);
            updateRegisterItemCommands(item);
            AnimationUtil.animateAppear(this, registerItemCommands, R.anim.footer_from_bottom, null);
            setActionBarTitle(R.string.i001_title_item_selected);
            simpleItemDetails.setItem(item, 1, false);
            AnimationUtil.animateAppear(this, simpleItemDetails, R.anim.header_from_top, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    enableTabs(true);
                }
            });
        } else {
            displayCloseButton(false);
            AnimationUtil.animateHide(this, registerItemCommands, R.anim.footer_to_bottom, null);
            setActionBarTitle(R.string.e001_title);
            AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    enableTabs(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
        }
    }

    /**
     * クローズボタンクリックイベント
     */
    @Override
    protected void onCloseBtnClick() {
        // 選択IDをクリア
        selectedItems.clear();
        // 選択アイテム操作
        switch (currentTab) {
            case TAB_TYPE_LISTING:
                listingsFragment.upadtePosition(-1, true);
                break;
            case TAB_TYPE_RETAINER_BAG:
                retainerBagFragment.onSelectionsClear();
                retainerBagFragment.refreshListAdapter();
                break;
            case TAB_TYPE_PC_BAG:
                pcBagFragment.onSelectionsClear();
                pcBagFragment.refreshListAdapter();
                break;
            case TAB_TYPE_BUDDY:
                buddyFragment.onSelectionsClear();
                buddyFragment.refreshListAdapter();
                break;
        }
        displayCloseButton(false);
        setActionVisible(currentTab == TAB_TYPE_LISTING);
        AnimationUtil.animateHide(this, editItemCommands, R.anim.footer_to_bottom, null);
        AnimationUtil.animateHide(this, registerItemCommands, R.anim.footer_to_bottom, null);
        setActionBarTitle(R.string.e001_title);
        AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);
    }

    /**
     * 検索ボックスの絞込み入力変更イベント
     */
    private void onItemNameFilterUpdated(String query) {
        // Stored in the inherited query field and pushed to the three bag fragments only; the
        // listing tab is not filtered, and the search box is hidden while it is current.
        this.query = query;
        retainerBagFragment.onItemNameFilterUpdate(query);
        pcBagFragment.onItemNameFilterUpdate(query);
        buddyFragment.onItemNameFilterUpdate(query);
    }

    /**
     * 所持品選択時に表示するコマンドボタンを設定する
     */
    private void setRegisterItemCommands() {
        // 出品一覧ボタンを設定
        registerItemCommands = findViewById(R.id.footer_register);
        listingButton = findViewById(R.id.btn_listing);
        listingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedItems.isEmpty()) {
                    FullItem item = selectedItems.get(0);
                    // The listing and history screens are started without asking for a result, so
                    // returning from them does not refresh the lists here.
                    Intent intent = new Intent(MarketListingRetainerItemsActivity.this, ItemMarketListingActivity.class);
                    intent.putExtra("ITEM", item);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
                }
            }
        });
        // 取引履歴ボタンを設定
        transactionButton = findViewById(R.id.btn_transaction);
        transactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedItems.isEmpty()) {
                    FullItem item = selectedItems.get(0);
                    Intent intent = new Intent(MarketListingRetainerItemsActivity.this, ItemMarketHistoryActivity.class);
                    intent.putExtra("ITEM", item);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
                }
            }
        });
        // 登録ボタンを設定
        registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedItems.isEmpty()) {
                    FullItem item = selectedItems.get(0);
                    onRegisterButtonClick(item);
                }
            }
        });
    }

    /**
     * 所持品選択時に表示するコマンドボタンの有効無効を設定する
     *
     * @param item : アイテム情報
     */
    private void updateRegisterItemCommands(final FullItem item) {
        // Category 0, an EX item or masterpiece value 1 shows the prohibited text and hides the
        // whole register view, then returns early. Otherwise the checks run in order: listing
        // limit, crystal stack, item condition, rare duplicates.
        TextView txtListingRegisterProhibited = findViewById(R.id.txt_listing_prohibited);
        LinearLayout viewRegister = findViewById(R.id.view_register);
        if (item.itemDetails.searchCategory == 0 || item.itemDetails.isEx ||
                item.instanceInfo.masterpiece == 1) {
            // カテゴリーが0の場合 or EX品の場合 or マスターピースバインドの場合
            txtListingRegisterProhibited.setVisibility(View.VISIBLE);
            viewRegister.setVisibility(View.GONE);
            return;
        }
        txtListingRegisterProhibited.setVisibility(View.GONE);
        viewRegister.setVisibility(View.VISIBLE);
        // 登録ボタン
        if (listings.size() == maxMarketListings) {
            // 出品上限数に達している場合
            registerButton.enable(false);
        } else if (item.instanceInfo.storageType.equals("crystal")) {
            // クリスタルは個数で判断
            registerButton.enable(item.instanceInfo.stack > 0);
        } else if (item.instanceInfo.refine > 0 || item.instanceInfo.durability < maxItemDurability ||
                item.instanceInfo.pattern != 0) {
            // 精錬度が0より大きい、耐久度が減っている、もしくはパターンが0でない場合
            registerButton.enable(false);
        } else if (item.itemDetails.isRare) { // レア品（希少品）
            // 同一アイテムがすでに出品中の場合、出品ボタン非活性
            final boolean listingExists = IterableUtils.indexOf(listings, new Predicate<FullItem>() {
                @Override
                public boolean evaluate(FullItem object) {
                    return item.instanceInfo.catalogId.equals(object.instanceInfo.catalogId);
                }
            }) != -1;
            // レア品リテイナー所持品の操作
            final boolean rareExists = IterableUtils.indexOf(retainerBag, new Predicate<FullItem>() {
                @Override
                public boolean evaluate(FullItem object) {
                    return item.instanceInfo.catalogId.equals(object.instanceInfo.catalogId);
                }
            }) != -1 && (currentTab == TAB_TYPE_PC_BAG || currentTab == TAB_TYPE_ARMORY_CHEST ||
                    currentTab == TAB_TYPE_BUDDY);
            registerButton.enable(!listingExists && !rareExists);
        } else {
            registerButton.enable(true);
        }
    }

    /**
     * 登録ボタンのクリックイベント
     *
     * @param item : 選択されたアイテム
     */
    private void onRegisterButtonClick(final FullItem item) {
        // Repeats the enable checks of updateRegisterItemCommands in the same order, turning each
        // failure into an announce tag; the same tag serves an empty crystal stack and a worn,
        // refined or patterned item.
        if (listings.size() == maxMarketListings) {
            showErrorAnnounceByTag("Market_Add_Ng_Over");
        } else if (item.instanceInfo.storageType.equals("crystal")) {
            if (item.instanceInfo.stack == 0) {
                showErrorAnnounceByTag("Market_Add_Ng_Bind");
            } else {
                startMarketListingActivity(item);
            }
        } else if (item.instanceInfo.refine > 0 || item.instanceInfo.durability < maxItemDurability ||
                item.instanceInfo.pattern != 0) {
            // 精錬度が0より大きい、耐久度が減っている、もしくはパターンが0でない場合
            showErrorAnnounceByTag("Market_Add_Ng_Bind");
        } else if (item.itemDetails.isRare) {
            // 同一アイテムがすでに出品中の場合、エラーNG
            final boolean listingExists = IterableUtils.indexOf(listings, new Predicate<FullItem>() {
                @Override
                public boolean evaluate(FullItem object) {
                    return item.instanceInfo.catalogId.equals(object.instanceInfo.catalogId);
                }
            }) != -1;
            // レア品リテイナー所持品の操作
            final boolean rareExists = IterableUtils.indexOf(retainerBag, new Predicate<FullItem>() {
                @Override
                public boolean evaluate(FullItem object) {
                    return item.instanceInfo.catalogId.equals(object.instanceInfo.catalogId);
                }
            }) != -1 && (currentTab == TAB_TYPE_PC_BAG || currentTab == TAB_TYPE_ARMORY_CHEST ||
                    currentTab == TAB_TYPE_BUDDY);
            // The listing check wins: an item that is both listed and in the retainer bag reports
            // Market_Add_Ng_Rare.
            if (listingExists) {
                showErrorAnnounceByTag("Market_Add_Ng_Rare");
            } else if (rareExists) {
                showErrorAnnounceByTag("Market_Add_Ng_Rare_InBag");
            } else {
                startMarketListingActivity(item);
            }
        } else {
            startMarketListingActivity(item);
        }
    }

    /**
     * 登録済み品を編集状態で表示するコマンドボタンを設定する
     */
    private void setEditItemCommands() {
        // 回収ボタンを設定
        editItemCommands = findViewById(R.id.footer_edit);
        CommandButton recoveryButton = editItemCommands.findViewById(R.id.btn_recover);
        recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedItems.isEmpty()) {
                    // The item is captured when the button is pressed, so the dialog's main button
                    // acts on that item even if the selection changes while the dialog is open.
                    final FullItem selectedItem = selectedItems.get(0);
                    // 確認ダイアログを表示
                    SightDialog dialogInfo = DataStorage.getInstance().getDialogByTag("Market_Cancel_Confirm");
                    SightDialogBuilder builder = new SightDialogBuilder(MarketListingRetainerItemsActivity.this, dialogInfo, null);
                    builder.setMainButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedItem != null) {
                                listingPresenter.cancelListing(retainerSelection.retainer.retainerId,selectedItem);
                            }
                        }
                    });
                    builder.show();
                }
            }
        });
        // 変更ボタンを設定
        changePriceButton = editItemCommands.findViewById(R.id.btn_change);
        changePriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedItems.isEmpty()) {
                    return;
                }
                FullItem item = selectedItems.get(0);
                // A merchantState of 2 shows the fragment's not-for-sale announce instead of
                // opening the settings screen, the same rule that set the button's enabled state.
                if (item.instanceInfo.merchantState != null && item.instanceInfo.merchantState == 2) {
                    listingsFragment.showNotForSaleAnnounce();
                } else {
                    startMarketListingActivity(selectedItems.get(0));
                }
            }
        });
    }

    /**
     * タグ名をもとにエラーを表示する
     *
     * @param tag : タグ名
     */
    private void showErrorAnnounceByTag(String tag) {
        // アナウンスを表示
        setAnnounceByTag(tag);
        // The error path hides announce203, the item part of the announce, and then slides the
        // announce view in with 3000 as its display duration.
        announce203.setVisibility(View.GONE);
        AnimationUtil.slideFromBottomAndFadeOut(this, announceView, 3000);
    }

    /**
     * マーケット出品向け登録画面を表示する
     */
    private void startMarketListingActivity(FullItem item) {
        Intent intent = new Intent(this, MarketListingSettingsActivity.class);
        intent.putExtra("ITEM", item);
        intent.putExtra("SELECTION", retainerSelection);
        // Started for a result, so the return lands in onActivityResult and from there in
        // updateListings; request code 0 is not checked there.
        startActivityForResult(intent,0);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * 出品情報を更新する
     *
     * @param listedItemId : 出品したアイテムID
     * @param baseItemId   : 出品元アイテムID
     */
    private void updateListings(final String listedItemId, final String baseItemId) {
        // Both items are re-read from the database by ID. isNew is true when no current listing
        // carries listedItemId: a new listing; otherwise the return was a price change of an
        // existing listing.
        FullItem listing = ItemMethods.readItem(listedItemId);
        FullItem base = ItemMethods.readItem(baseItemId);
        // 新規出品の場合、TRUE
        final boolean isNew = IterableUtils.indexOf(listings, new Predicate<FullItem>() {
            @Override
            public boolean evaluate(FullItem object) {
                return listedItemId.equals(object.instanceInfo.itemId);
            }
        }) == -1;
        // The selection and the detail header are cleared in both cases.
        selectedItems.clear();
        displayCloseButton(false);
        setActionVisible(currentTab == TAB_TYPE_LISTING);
        setActionBarTitle(R.string.e001_title);
        AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);
        if (isNew) {
            // 出品一覧の先頭に追加
            listings.add(0, listing);
            listingsFragment.setListings(listings);
            if (RetainerMethods.updateMarketListingRetainerSelection(retainerSelection.retainer.retainerId, listings.size())) {
                // DB反映完了後、表示反映
                retainerSelection.listingCount = listings.size();
                TextView txtCount = findViewById(R.id.txt_count);
                txtCount.setText(retainerSelection.listingCount + "/" + maxMarketListings);
            }
            // アナウンス表示
            setAnnounceByTag("Market_Add_Ok");
            announce203.setup(listing);
            announce203.setVisibility(View.VISIBLE);
            // The success announce shows the listed item and slides in only once the register
            // footer has finished hiding.
            AnimationUtil.animateHide(this, registerItemCommands, R.anim.footer_to_bottom, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimationUtil.slideFromBottomAndFadeOut(MarketListingRetainerItemsActivity.this, announceView, 3000);
                }
            });
            // 所持品リストを更新
            switch (currentTab) {
                case TAB_TYPE_RETAINER_BAG:
                    if (DataStorage.getInstance().isCrystal(listing.instanceInfo.catalogId)) {
                        retainerCrystal = ItemMethods.readItems(retainerSelection.retainer.retainerId, "crystal");
                        retainerBagFragment.onUpdateCrystals(retainerCrystal);
                    } else {
                        updateItems(retainerBag, listing, base);
                        retainerBagFragment.onUpdateListings(retainerBag, null);
                    }
                    break;
                case TAB_TYPE_PC_BAG:
                    if (DataStorage.getInstance().isCrystal(listing.instanceInfo.catalogId)) {
                        List<FullItem> crystals = ItemMethods.readItems(((SightApplication) getApplicationContext()).getMyCharacterId(), "crystal");
                        pcItems.put("crystal", crystals);
                        pcBagFragment.onUpdateCrystals(crystals);
                    } else {
                        List<FullItem> bagItems = pcItems.get("bag");
                        updateItems(bagItems, listing, base);
                        pcBagFragment.onUpdateListings(bagItems, null);
                    }
                    break;
                case TAB_TYPE_BUDDY:
                    List<FullItem> freeItems = pcItems.get("chocoboBagFree");
                    updateItems(freeItems, listing, base);
                    List<FullItem> paidItems = pcItems.get("chocoboBagPaid");
                    updateItems(paidItems, listing, base);
                    buddyFragment.onUpdateListings(freeItems, paidItems);
                    break;
            }
        } else {
            // 価格変更の場合
            int index = IterableUtils.indexOf(listings, new Predicate<FullItem>() {
                @Override
                public boolean evaluate(FullItem object) {
                    return listing.instanceInfo.itemId.equals(object.instanceInfo.itemId);
                }
            });
            if (index != -1) {
                listings.set(index, listing);
            }
            listingsFragment.onChangePrice(listings);
            AnimationUtil.animateHide(this, editItemCommands, R.anim.footer_to_bottom, null);
        }
    }

    /**
     * アイテムリストを更新する
     */
    private void updateItems(List<FullItem> item, FullItem listing, final FullItem base) {
        if (listing.instanceInfo.itemId.equals(base.instanceInfo.itemId)) {
            // アイテムをリストから削除
            CollectionUtils.filter(item, new Predicate<FullItem>() {
                @Override
                public boolean evaluate(FullItem object) {
                    return !object.instanceInfo.itemId.equals(base.instanceInfo.itemId);
                }
            });
        } else {
            // アイテムを更新
            int baseIndex = IterableUtils.indexOf(item, new Predicate<FullItem>() {
                @Override
                public boolean evaluate(FullItem object) {
                    return object.instanceInfo.itemId.equals(base.instanceInfo.itemId);
                }
            });
            if (baseIndex != -1) {
                item.set(baseIndex, base);
            }
        }
    }

    /**
     * 追加登録ボタンクリックイベント
     * →リテイナー所持品一覧に切替
     */
    @Override
    public void onRegisterMore() {
        // Moving the pager fires the tab listener bound by setupWithViewPager, which updates
        // currentTab, clears the selections and hides the panels before the caution announce
        // appears.
        viewPager.setCurrentItem(TAB_TYPE_RETAINER_BAG, true);
        setAnnounceByTag("Market_Add_Caution_Select");
        announce203.setVisibility(View.GONE);
        AnimationUtil.slideFromBottomAndFadeOut(this, announceView, 3000);
    }

    /**
     * 出品取消し完了イベント
     */
    @Override
    public void onCancelListing(FullItem selectedItem) {
        // 表示用リストを更新
        if (DataStorage.getInstance().isCrystal(selectedItem.instanceInfo.catalogId)) {
            retainerCrystal = ItemMethods.readItems(retainerSelection.retainer.retainerId, "crystal");
            retainerBagFragment.onUpdateCrystals(retainerCrystal);
        } else {
            FullItem baseItem = ItemMethods.readItem(selectedItem.instanceInfo.itemId);
            retainerBag.add(baseItem);
            ItemListDao.sortItemsDisplay(retainerBag);
            retainerBagFragment.onUpdateListings(retainerBag, null);
        }
        // 出品反映
        listings.remove(selectedItem);
        listingsFragment.setListings(listings);
        // The count label is updated only after the database accepts the new listing count.
        if (RetainerMethods.updateMarketListingRetainerSelection(retainerSelection.retainer.retainerId, listings.size())) {
            // DB反映完了後、表示反映
            retainerSelection.listingCount = listings.size();
            TextView txtCount = findViewById(R.id.txt_count);
            txtCount.setText(retainerSelection.listingCount + "/" + maxMarketListings);
        }
        selectedItems.clear();
        displayCloseButton(false);
        setActionVisible(currentTab == TAB_TYPE_LISTING);
        setActionBarTitle(R.string.e001_title);
        AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);
        AnimationUtil.animateHide(this, editItemCommands, R.anim.footer_to_bottom, null);
        listingsFragment.onCancelListing(selectedItem);
    }

    /**
     * 出品取消し失敗イベント
     */
    @Override
    public void onCancelListingFailed(Throwable e, ErrorUtil.OnErrorListener listener) {
        // Only the storage-full and crystal-full server errors are handed to the listing fragment;
        // every other failure, including non-API exceptions and an ApiException without an error
        // body, gets the generic error dialog.
        if (e instanceof ApiException) {
            ApiException ne = (ApiException) e;
            if (ne.error != null) {
                switch (ne.error.name) {
                    case "SERVER_ERROR_ITEM_STORAGE_MAX":
                    case "SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX":
                        listingsFragment.onCancelListingFailed(ne);
                        break;
                    default:
                        showErrorDialog(e, listener);
                        break;
                }
            } else {
                showErrorDialog(e, listener);
            }
        } else {
            showErrorDialog(e, listener);
        }
    }

    /**
     * タブをセットアップする
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(ResourceUtil.getColor(this, "ItemListTabBgBaseColor"));
        // With the indicator height at 0, the selected tab is shown only by the tint and text
        // colours that setTabsStatus applies.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // タブを設定
        setTabView(0, R.string.ICON_app_market_exhibit);
        setTabView(1, R.string.ICON_item_command_to_retainer);
        setTabView(2, R.string.ICON_item_command_to_bag);
        setTabView(3, R.string.ICON_item_command_to_chocobo);
        setTabsStatus(currentTab);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // setTabsStatus runs first so currentTab is updated; the action icon shows only on
                // the listing tab and the search box only on the other tabs.
                setTabsStatus(tab.getPosition());
                setActionVisible(tab.getPosition() == TAB_TYPE_LISTING);
                setSearchVisible(tab.getPosition() != TAB_TYPE_LISTING);
                clearSelections(tab.getPosition());
                hideTopAndFooterView();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * タブ切替時、選択状態をクリアする
     */
    private void clearSelections(int position) {
        // 選択IDをクリア
        selectedItems.clear();
        retainerBagFragment.onSelectionsClear();
        pcBagFragment.onSelectionsClear();
        buddyFragment.onSelectionsClear();
        // 選択アイテム操作
        switch (position) {
            case TAB_TYPE_LISTING:
                listingsFragment.upadtePosition(-1, true);
                break;
            case TAB_TYPE_RETAINER_BAG:
                retainerBagFragment.refreshListAdapter();
                break;
            case TAB_TYPE_PC_BAG:
                pcBagFragment.refreshListAdapter();
                break;
            case TAB_TYPE_BUDDY:
                buddyFragment.refreshListAdapter();
                break;
        }
    }

    /**
     * タブ切替時、アイテム詳細・コマンドボタンエリア非表示
     */
    private void hideTopAndFooterView() {
        // The panels are hidden immediately, without the slide animations used by the close
        // button.
        simpleItemDetails.setVisibility(View.GONE);
        editItemCommands.setVisibility(View.GONE);
        registerItemCommands.setVisibility(View.GONE);
    }

    /**
     * タブにアイテムアイコンビューを追加する
     *
     * @param position : 選択アイテム
     * @param iconId   : アイコンID
     */
    private void setTabView(int position, int iconId) {
        // Inflated with no parent and attached as the tab's custom view, which setTabsStatus later
        // finds by R.id.view_item and R.id.icon_item.
        RelativeLayout itemIconView = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_item_itemicon, null);
        QUANEFENAppIcon iconItem = itemIconView.findViewById(R.id.icon_item);
        iconItem.setText(iconId);
        tabLayout.getTabAt(position).setCustomView(itemIconView);
    }

    /**
     * タブの表示ステータスを設定する
     */
    private void setTabsStatus(int selectedPosition) {
        // Walks the tab views inside the TabLayout's first child. When displayBuddy is false, the
        // buddy tab loses its icon text, gets the disabled tint and is disabled; because this runs
        // on every selection, the state is reapplied each time.
        currentTab = selectedPosition;
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            ViewGroup tab = (ViewGroup) slidingTabStrip.getChildAt(index);
            if (tab != null) {
                RelativeLayout iconView = (RelativeLayout) tab.findViewById(R.id.view_item);
                QUANEFENAppIcon iconItem = (QUANEFENAppIcon) tab.findViewById(R.id.icon_item);
                if (!displayBuddy && index == TAB_TYPE_BUDDY) {
                    // グレー表示されるタブをセット
                    iconItem.setText(null);
                    ImageUtil.setBackgroundTint(this, iconView, ResourceUtil.getAttribute(this,"ItemListTabBgDisableColor"));
                    tab.setEnabled(false);
                } else {
                    // 利用できるタブをセット
                    iconItem.setTextColor(ResourceUtil.getColor(this,
                            index == currentTab ? "ItemListTabTxtEnableColor" : "ItemListTabTxtDisableColor"));
                    ImageUtil.setBackgroundTint(this, iconView, ResourceUtil.getAttribute(this,
                            index == currentTab ? "ItemListTabBgSelectedColor" : "ItemListTabBgNormalColor"));
                }
            }
        }
    }

    /**
     * タブの有効/無効を設定する
     *
     * @param isEnabled : タブの有効/無効
     */
    private void enableTabs(boolean isEnabled) {
        // Sets every tab view's enabled state; it is called to stop tab switching while the
        // selection panels animate.
        ViewGroup slidingTabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            ((ViewGroup) slidingTabStrip.getChildAt(index)).setEnabled(isEnabled);
        }
    }

    /**
     * 選択アイテムが表示状態のタブに所属しているかチェックする
     *
     * @param item      : アイテム情報
     * @param isCrystal : クリスタルフラグ
     * @return TRUE:存在する FALSE:存在しない
     */
    private boolean isCurrentTabItem(FullItem item, boolean isCrystal) {
        // Listing and retainer-bag membership is checked strictly. On the character bag tab a
        // missing or empty list counts as a match, and on the buddy tab the free list is checked
        // first, then the paid list, with true when both are empty. Any other tab value returns
        // true.
        boolean isCurrentTabItem;
        switch (currentTab) {
            case TAB_TYPE_LISTING:
                isCurrentTabItem = listings.contains(item);
                break;
            case TAB_TYPE_RETAINER_BAG:
                if (isCrystal) {
                    // クリスタル品の場合
                    isCurrentTabItem = retainerCrystal.contains(item);
                } else {
                    isCurrentTabItem = retainerBag.contains(item);
                }
                break;
            case TAB_TYPE_PC_BAG:
                List<FullItem> currentList;
                if (isCrystal) {
                    currentList = pcItems.get("crystal");
                } else {
                    currentList = pcItems.get("bag");
                }
                // リストが空の場合はチェックしない
                isCurrentTabItem = CollectionUtils.isEmpty(currentList) || currentList.contains(item);
                break;
            case TAB_TYPE_BUDDY:
                isCurrentTabItem = true;
                List<FullItem> freeItems = pcItems.get("chocoboBagFree");
                if (!CollectionUtils.isEmpty(freeItems)) {
                    isCurrentTabItem = freeItems.contains(item);
                }
                List<FullItem> paidItems = pcItems.get("chocoboBagPaid");
                if (!CollectionUtils.isEmpty(paidItems) && !isCurrentTabItem) {
                    isCurrentTabItem = paidItems.contains(item);
                }
                break;
            default:
                isCurrentTabItem = true;
                break;
        }
        return isCurrentTabItem;
    }

    /**
     * ActivityがFinishされる場合、戻り先に情報を渡す
     */
    @Override
    public void finish() {
        // 戻り先に返却するインテントを作成
        Intent intent = new Intent();
        // The selection, whose listingCount may have changed here, is always returned with
        // RESULT_CANCELED; setResult has to run before super.finish for the caller to receive it.
        intent.putExtra("SELECTION", retainerSelection);
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }
}
