/*
 * Runs the item list screen, where a player looks through a character's storages and the retainer
 * storages, picks up to ten items, and moves, sells, discards or stores them, or moves gil between
 * storages. The screen has three tabs, each a fragment: a bag list with crystals, an armory chest
 * list, and a currency page. Button handlers turn the current selection into calls on the
 * presenter. The presenter later calls back into the view methods here, which change the cached
 * item maps and the `inventories` entries in place and then refresh the fragments, the header and
 * the footer. Almost every callback reads `pcItemsMap`, `selectedInventory` and `myCharacter`, so
 * `setupPcItems` must run before the selection, move and update paths are used.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.Announce101;
import com.quanefen.sight.common.ui.app.Announce102;
import com.quanefen.sight.common.ui.app.Announce103;
import com.quanefen.sight.common.ui.app.Announce104;
import com.quanefen.sight.common.ui.app.CommandButton;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.ItemMenu;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ItemListContract;
import com.quanefen.sight.db.dao.app.ItemListDao;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.ProcessItemDto;
import com.quanefen.sight.dto.RetainerListDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.presenter.ItemListPresenter;
import com.quanefen.sight.view.adapter.CrystalListAdapter;
import com.quanefen.sight.view.adapter.InventoryListAdapter;
import com.quanefen.sight.view.adapter.ItemListAdapter;
import com.quanefen.sight.view.fragment.ArmoryChestFragment;
import com.quanefen.sight.view.fragment.CurrencyFragment;
import com.quanefen.sight.view.fragment.ItemListFragment;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ErrorUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 持ち物一覧画面
 */
public class ItemListActivity extends ItemListBaseActivity implements ItemListContract.View, ItemListAdapter.OnItemClickListener,
        CrystalListAdapter.OnCrystalClickListener, InventoryListAdapter.OnInventoryClickListener, CurrencyFragment.OnClickListener {

    /**
     * Upper limit on `selectedItems` in `onItemClick`. It is also the denominator of the "n/10"
     * counter in the footer.
     */
    public static final int MAX_SELECT_COUNT = 10;

    /**
     * 倉庫選択モード（1: 倉庫選択、2: 入れ先選択）
     */
    private int selectedMode = 1;

    /**
     * ヘッダー領域
     */
    private RelativeLayout inventoryInfo;        // タブに表示している倉庫情報
    /**
     * Footer view that shows the chosen destination. Tapping it opens the selection overlay in
     * mode 2. Capacity errors bounce it to draw the eye.
     */
    private RelativeLayout destinationInfo;      // 入れ先表示

    /**
     * フッター領域
     */
    private TextView selectCountTextView;        // 選択したアイテムの数
    /**
     * Multi-purpose move button. `setDestinationInfo` picks its icon from the destination type,
     * and `updateItemCommands` decides whether it is enabled.
     */
    private CommandButton moveAllButton;         // 出し入れボタン

    /**
     * 選択中または選択されていたアイテムリスト
     */
    private List<ItemListDto.FullItem> selectedItems = new ArrayList<>();

    /**
     * 倉庫選択オーバーレイ
     */
    private InventorySelectionOverlay inventorySelectionOverlay;

    /**
     * Fragment
     */
    private ItemListFragment bagFragment;
    /**
     * Tab 1 of the pager. It always gets the character's equipment and chest items through
     * `getArmoryChestItemList`, or a retainer's equipment only.
     */
    private ArmoryChestFragment armoryChestFragment;
    /**
     * Tab 2 of the pager. It receives the base and target inventories for gil moves, and shows gil
     * announces and gil errors.
     */
    private CurrencyFragment currencyFragment;

    /**
     * Presenter
     */
    private ItemListContract.UserActions itemListPresenter;

    /**
     * 持ち物のタイプとリストを保持するMap
     */
    private Map<String, List<ItemListDto.FullItem>> pcItemsMap;
    /**
     * Item count for each storage key, such as "bag" or "chocoboBagFree". It is read when a
     * storage's items are not loaded yet, so its count can still be shown and increased.
     */
    private Map<String, Integer> pcItemsCountMap;

    /**
     * 倉庫一覧、選択中の倉庫、入れ先選択中の倉庫
     */
    private List<ItemListDto.Inventory> inventories = new ArrayList<>();
    /**
     * The storage whose contents fill the tabs. `setPcInventoryList` sets it to the character bag,
     * and `onInventoryClick` replaces it. Many methods dereference it without a null check.
     */
    private ItemListDto.Inventory selectedInventory;
    /**
     * Target storage for the move button. It stays null when no buddy bag is shown, until the user
     * picks one. While it is null the footer shows an empty icon and moving is disabled.
     */
    private ItemListDto.Inventory selectedDestination;

    /**
     * 倉庫から呼び出した持ち物
     */
    private Map<String, Map<String, List<ItemListDto.FullItem>>> retainerItemsMap = new HashMap<>();

    /**
     * アイテム選択/他選択中アナウンス
     */
    private FrameLayout announceView;
    /**
     * Result announces, one per outcome: 101 is a single-item move, 102 a multi-item move, 103 a
     * sale and 104 a discard. `updateItems` makes exactly one visible and hides the other three.
     */
    private Announce101 announce101;
    private Announce102 announce102;
    private Announce103 announce103;
    private Announce104 announce104;

    /**
     * マイキャラクター
     */
    private LoginCharacterDto.Character myCharacter;

    /**
     * 有料会員か否か
     */
    private boolean isPremium;

    /**
     * バグの最大所持数
     */
    private int maxCharacterItems;

    /**
     * 装備タブの最大装着数
     */
    private int maxArmorParts;
    /**
     * Opens the buy-back screen. It stays disabled until `setupPcItems` runs, and it is hidden
     * while items are selected.
     */
    private QUANEFENAppIcon recycleBoxButton;

    /**
     * チョコボバードフレンド入手有無道
     */
    private boolean displayBuddy;

    /**
     * WKT接続フラグ
     */
    private boolean isOnWkt;
    //移動ボタン押下後の処理を割り込ませるフラグ
    private boolean queueAction = false;
    /**
     * Moves the selection to the armory chest on tab 0, or back to the bag on tab 1. Its label and
     * state are set in `updateItemCommands`.
     */
    private CommandButton secondaryButton;
    /**
     * Sells or discards the single selected item. The choice follows the same sell-price and
     * masterpiece rule used in `updateItems`.
     */
    private CommandButton processButton;

    /**
     * Reads the intent flags and the premium state before `setupViews`, because the view setup and
     * later commands depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already started finishing the activity, all setup is skipped. This
        // avoids building views and a presenter for a screen that is going away.
        if (isFinishing()) {
            return;
        }

        // チョコボバードフレンド入手
        displayBuddy = getIntent().getBooleanExtra("DISPLAY_BUDDY", true);

        // WKT接続中か否か
        isOnWkt = getIntent().getBooleanExtra("WKT", false);

        // マイキャラクター
        myCharacter = ((SightApplication) getApplicationContext()).getMyCharacter();

        // 有料会員
        isPremium = ((SightApplication) getApplicationContext()).isPremium();

        // ダウンロード定数
        maxCharacterItems = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_CHARACTER");
        // Limit on chest items per block and slot. `getArmorParts` results are compared against it
        // before moving to the armory chest.
        maxArmorParts = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_ARMORY_PARTS");

        // レイアウト設定
        setContentView(R.layout.activity_item_list);

        // 各種View初期設定
        setupViews();

        // アクションバー設定
        setActionBar();

        // TaskManager生成
        taskManager = new TaskManager();

        // Presenter生成と準備
        itemListPresenter = new ItemListPresenter(this, taskManager);
        // Called last, so views, fragments, `taskManager` and the presenter field already exist
        // when any view callback reads them.
        itemListPresenter.prepare();
    }

    /**
     * Acts only on a result that comes back as RESULT_CANCELED and carries data. The extra
     * "ACTIVITY_NAME" tells which screen sent it.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Actionbarボタン押下からの遷移
        if (resultCode != RESULT_CANCELED || data == null) {
            return;
        }

        switch (data.getStringExtra("ACTIVITY_NAME")) {
            case "RecycleBoxActivity": {
                // When the buy-back screen returns restored item ids, it asks the presenter to
                // reload those ids for this character. An empty array causes no call.
                List<String> itemIds = Arrays.asList(data.getStringArrayExtra("ITEM_IDS"));
                if (!itemIds.isEmpty()) {
                    itemListPresenter.loadRestoredItems(((SightApplication) getApplicationContext()).getMyCharacterId(), itemIds);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 各種Viewの設定
     */
    private void setupViews() {
        // The overlay gets the `inventories` list before it has any entries. `setPcInventoryList`
        // and `setRetainers` add entries to this same list object later.
        inventorySelectionOverlay = new InventorySelectionOverlay(this, this, inventories);

        // 持ち物タブ（ヘッダー）
        inventoryInfo = findViewById(R.id.header);
        // The header opens the overlay in mode 1, which means choosing the storage to view.
        // `showRetainerItems` checks this mode to decide which area to refresh.
        inventoryInfo.setOnClickListener(v -> {
            selectedMode = 1;
            inventorySelectionOverlay.show(selectedMode);
        });

        // アイテム情報
        simpleItemDetails = findViewById(R.id.simple_item_details);

        // アイテムコマンド
        setItemCommands();

        // アナウンス（セレクト系以外）
        announceView = findViewById(R.id.view_announce);
        // The four result announces all sit inside `announceView`. That container is the view
        // animated in and out.
        announce101 = findViewById(R.id.announce101);
        announce102 = findViewById(R.id.announce102);
        announce103 = findViewById(R.id.announce103);
        announce104 = findViewById(R.id.announce104);

        // View Pager
        viewPager = findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With three pages and a limit of 2, the other two pages stay alive from any position.
        // Fragments keep their lists while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPagingEnabled(false);

        // 持ち物タブFragment
        bagFragment = ItemListFragment.newInstance(
                0,
                this,
                this,
                selectedItems);

        // 防具箱タブFragment
        armoryChestFragment = ArmoryChestFragment.newInstance(0, this, selectedItems);

        // 所持金タブFragment
        currencyFragment = CurrencyFragment.newInstance(this);

        // アダプター設定
        adapter.addFragment(bagFragment, String.valueOf(0));
        // Page tags 0, 1 and 2 match the `currentTab` values used in the switches below: bag,
        // armory chest and currency.
        adapter.addFragment(armoryChestFragment, String.valueOf(1));
        adapter.addFragment(currencyFragment, String.valueOf(2));
        viewPager.setAdapter(adapter);
        setupTabs(viewPager);
        // Tabs stay disabled until `setupPcItems` has data and calls `enableTabs(true)`.
        enableTabs(false); // データ取得前は無効
    }

    @Override
    protected void setActionBar() {
        // ベース設定
        super.setActionBar();

        // タイトルテキスト
        setActionBarTitle(R.string.i001_title);
        // 長押しリンク（アプリガイド）
        final String guideLink = UrlProvider.getInstance().getAppGuideWebView(this);
        // Long-pressing the title opens the app guide in the shared web view. Returning true
        // consumes the long click.
        setActionBarTitleLongClick(v -> {
            getCommonWebView().show(guideLink);
            return true;
        });
        // 検索フォーム無効化
        setSearchEnable(false);

        // 買い戻しボタン
        recycleBoxButton = (QUANEFENAppIcon) getLayoutInflater().inflate(R.layout.actionbar_menu_icon, actionBar, false);
        // Disabled here and turned on by `setupPcItems`, so buy-back cannot open before the
        // inventories exist.
        recycleBoxButton.setText(R.string.ICON_app_buyback);
        recycleBoxButton.setOnClickListener(view -> startRecycleBoxActivity());
        recycleBoxButton.setEnabled(false);
        // 設定
        setAction(recycleBoxButton);
    }

    /**
     * Passes the first inventory whose `characterId` is this character. That is the "bag" entry,
     * because `setPcInventoryList` adds it first. `IterableUtils.find` returns null if nothing
     * matches.
     */
    private void startRecycleBoxActivity() {
        // 買い戻し画面へ遷移
        Intent intent = new Intent(ItemListActivity.this, RecycleBoxActivity.class);
        intent.putExtra("INVENTORY",
                (Serializable) IterableUtils.find(inventories, new Predicate<ItemListDto.Inventory>() {
                    @Override
                    public boolean evaluate(ItemListDto.Inventory object) {
                        return myCharacter.cid.equals(object.characterId);
                    }
                }));

        // Request code 0. The buy-back screen's answer comes back through `onActivityResult`.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * First data callback. It caches the maps, builds the character entries in `inventories`,
     * fills the bag tab, and unlocks tabs, search and buy-back.
     */
    @Override
    public void setupPcItems(Map<String, List<ItemListDto.FullItem>> pcItemsMap,
                             Map<String, Integer> pcItemsCountMap) {
        // フィールドとして保持
        this.pcItemsMap = pcItemsMap;
        this.pcItemsCountMap = pcItemsCountMap;

        // キャラクター倉庫
        setPcInventoryList(pcItemsMap, pcItemsCountMap);

        // Fragment設定 - 持ち物
        bagFragment.setItems(pcItemsMap.get("bag"), pcItemsMap.get("crystal"));

        // Fragment設定 - 所持金
        currencyFragment.setBaseInventory(selectedInventory);
        // Base and target both start as the character's bag. `onInventoryClick` and
        // `showRetainerItems` later change the base.
        currencyFragment.setTargetInventory(selectedInventory);

        // タブを有効に
        enableTabs(true);

        // 検索enable
        setSearchEnable(true);

        // 買い戻しボタン
        recycleBoxButton.setEnabled(true);
    }

    /**
     * Applies storages loaded later. The keys may be "equipment"/"armoryChest" for the chest, or
     * one of the two buddy bags. Each key present runs its case once.
     */
    @Override
    public void showPcItems(Map<String, List<ItemListDto.FullItem>> pcItems) {
        for (final String key : pcItems.keySet()) {
            switch (key) {
                // When both "equipment" and "armoryChest" are present, this block runs twice. The
                // second pass writes the same lists again, and `queueAction` is already false.
                case "equipment":
                case "armoryChest": {
                    List<ItemListDto.FullItem> equipment = pcItems.get("equipment");
                    // A missing chest becomes an empty list, not null. `setSecondaryButton` checks
                    // `pcItemsMap.get("armoryChest") == null` to decide whether the chest still
                    // has to be loaded.
                    List<ItemListDto.FullItem> armoryChest = ObjectUtils.defaultIfNull(pcItems.get("armoryChest"), new ArrayList<>());

                    // フィールド上のStorageのデータ（そもそも呼び出していなければnull）更新
                    pcItemsMap.put("equipment", equipment);
                    pcItemsMap.put("armoryChest", armoryChest);

                    // 防具箱UIの更新（無ければ何もしない）
                    List<ItemListDto.FullItem> armoryChestItemList = getArmoryChestItemList(equipment, armoryChest);
                    // An empty combined list leaves the fragment unchanged, so a chest that was
                    // already shown is not wiped.
                    if (!armoryChestItemList.isEmpty()) {
                        armoryChestFragment.setArmoryChest(armoryChestItemList);
                    }

                    // `setSecondaryButton` sets `queueAction` when the chest was not loaded yet.
                    // Now that the chest has arrived, the pending move runs and the flag is
                    // cleared, so the move is not repeated.
                    if (queueAction) {
                        moveToArmoryChest();
                        queueAction = false;
                    }
                    break;
                }
                // Buddy bags load on demand when chosen in `onInventoryClick`. The list replaces
                // the bag tab contents without crystals.
                case "chocoboBagFree":
                case "chocoboBagPaid": {
                    // フィールド上での保持データ更新
                    pcItemsMap.put(key, pcItems.get(key));

                    // Fragment設定
                    bagFragment.setItems(pcItems.get(key));

                    // Passing true also hides the selection overlay after the header refresh.
                    setInventoryInfo(true);
                    break;
                }
            }
        }
    }

    /**
     * Adds this character's entries to `inventories` in a fixed order: the bag first, then either
     * the two buddy bags or one placeholder. `setRetainers` appends retainers after these. The
     * first entry of the "currency" list must exist, because its stack is the gil shown on every
     * character entry.
     */
    private void setPcInventoryList(Map<String, List<ItemListDto.FullItem>> pcItemsMap, Map<String, Integer> pcItemsCountMap) {
        // 所持金
        final List<ItemListDto.FullItem> currencyList = pcItemsMap.get("currency");
        // Throws if "currency" is missing or empty. The same gil value is copied into the bag
        // entry and both buddy entries.
        int gil = currencyList.get(0).instanceInfo.stack;

        // リスト追加
        // キャラクター
        int bagCount = ObjectUtils.defaultIfNull(pcItemsCountMap.get("bag"), 0);
        ItemListDto.Inventory inventory = new ItemListDto.Inventory(
                myCharacter.cid,
                "bag",
                myCharacter.name,
                false,
                R.string.ICON_storage_character,
                bagCount,
                maxCharacterItems,
                gil);
        // Index 0 of `inventories`. `startRecycleBoxActivity` and the lookups by `characterId`
        // find this entry first.
        inventories.add(inventory);

        // 選択中の初期値
        this.selectedInventory = inventory;
        // タブにバグとして表示
        bagFragment.setInventory(inventory.characterId, selectedInventory.storageType);
        // False keeps the overlay untouched during the first fill.
        setInventoryInfo(false);

        // チョコボ
        if (displayBuddy) {
            // Capacity of the free buddy bag from the downloaded constants. The paid bag below
            // uses its own constant.
            int stackFree = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_BUDDY1");
            int chocoboCountFree = ObjectUtils.defaultIfNull(pcItemsCountMap.get("chocoboBagFree"), 0);

            inventory = new ItemListDto.Inventory(myCharacter.cid,
                    "chocoboBagFree",
                    ResourceUtil.getString(this, "storage_name_chocobo_bag_1", null),
                    false,
                    R.string.ICON_storage_chocobo1,
                    chocoboCountFree,
                    stackFree,
                    gil);
            // The free buddy bag becomes the default destination, so the move button has a target
            // from the start.
            inventories.add(inventory);

            // 入れ先初期値
            this.selectedDestination = inventory;

            int stackPaid = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_BUDDY2");
            int chocoboCountPaid = ObjectUtils.defaultIfNull(pcItemsCountMap.get("chocoboBagPaid"), 0);

            inventory = new ItemListDto.Inventory(myCharacter.cid,
                    "chocoboBagPaid",
                    ResourceUtil.getString(this, "storage_name_chocobo_bag_2", null),
                    false,
                    R.string.ICON_storage_chocobo2,
                    chocoboCountPaid,
                    stackPaid,
                    gil);
            inventories.add(inventory);
        } else {
            // Placeholder with a null `characterId` and null counts. `updateCurrency` skips it
            // through its null check. `setInventoryInfo` and `setDestinationInfo` show an empty
            // count for it. `selectedDestination` stays null in this branch.
            inventory = new ItemListDto.Inventory(
                    null,
                    "invalid_buddy",
                    getString(R.string.blank_message_chocobo_bag),
                    false,
                    R.string.ICON_item_storage_chocobo,
                    null,
                    null,
                    null);
            inventories.add(inventory);
        }

        // 入れ先表示
        setDestinationInfo(false);

        // 倉庫一覧の選択設定
        inventorySelectionOverlay.setSelectedInventory(selectedInventory);
        // Tells the overlay which entries to mark as the current source and destination.
        inventorySelectionOverlay.setSelectedDestination(selectedDestination);
    }

    /**
     * Caches one retainer's storages and updates that retainer's entry in `inventories`. The entry
     * is found by `characterId` alone, which is enough because each retainer has a single "bag"
     * entry. In mode 1 it fills the tabs; in mode 2 it only refreshes the destination footer.
     */
    @Override
    public void showRetainerItems(final String characterId, final Map<String, List<ItemListDto.FullItem>> retainerItems) {
        // Map保持
        retainerItemsMap.put(characterId, retainerItems);

        // 倉庫取得
        ItemListDto.Inventory inventory = IterableUtils.find(inventories, new Predicate<ItemListDto.Inventory>() {
            @Override
            public boolean evaluate(ItemListDto.Inventory object) {
                return characterId.equals(object.characterId);
            }
        });

        // カウント更新
        final List<ItemListDto.FullItem> bag = retainerItems.get("bag");
        // A retainer without a "bag" list counts as 0 items.
        inventory.currentCount = bag != null ? bag.size() : 0;

        // 所持金
        int gil = retainerItems.get("currency").get(0).instanceInfo.stack;
        // The first "currency" entry must exist. Its stack becomes the gil shown for this
        // retainer.
        inventory.gil = gil;

        // 倉庫選択モードの場合はUIに反映
        if (selectedMode == 1) {
            // 持ち物
            final List<ItemListDto.FullItem> bagItems = retainerItems.get("bag");
            final List<ItemListDto.FullItem> crystalItems = retainerItems.get("crystal");
            bagFragment.setItems(bagItems, crystalItems);

            // 防具箱
            final List<ItemListDto.FullItem> armoryChestItemList = getArmoryChestItemList(
                    retainerItems.get("equipment"),
                    null);
            // Retainers have no chest here, so the armory tab shows only their "equipment" list.
            armoryChestFragment.setArmoryChest(armoryChestItemList);

            // 所持金
            currencyFragment.setBaseInventory(inventory);

            // 倉庫情報更新
            setInventoryInfo(true);
        } else {
            // Mode 2 means the retainer was loaded as a destination from `onDestinationClick`.
            // Only the footer count needs refreshing.
            setDestinationInfo(true);
        }

        // The overlay is closed in both modes after the data is shown.
        inventorySelectionOverlay.hide();
    }

    /**
     * アイテムを移動
     *
     * @param fromCid 移動元ID
     * @param itemIds アイテムのIDリスト
     */
    @Override
    public void updateItems(final String fromCid, final String fromStorage,
                            final String toCid, final String toStorage, final List<String> itemIds) {

        // 移動元のMap取得
        Map<String, List<ItemListDto.FullItem>> fromMap = fromCid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())
                ? pcItemsMap : retainerItemsMap.get(fromCid);

        // 移動元のリスト取得
        List<ItemListDto.FullItem> fromItems = fromMap.get(fromStorage);

        // アナウンス表示のため移動するアイテムを取得しておく
        final List<ItemListDto.FullItem> movedItems = new ArrayList<>();
        // Collects the moving items before they are removed, for the announce and for adding to
        // the target. Example: source ids [a,b,c] with `itemIds` [b,c] give `movedItems` [b,c].
        for (ItemListDto.FullItem fullItem : fromItems) {
            if (itemIds.contains(fullItem.instanceInfo.itemId)) {
                movedItems.add(fullItem);
            }
        }

        // 元リストからアイテム削除
        CollectionUtils.filter(fromItems, new Predicate<ItemListDto.FullItem>() {
            @Override
            public boolean evaluate(ItemListDto.FullItem object) {
                // `CollectionUtils.filter` keeps the items whose id is not in `itemIds` and
                // changes `fromItems` in place. Because `fromItems` is the list held in `fromMap`,
                // the cache shrinks without a new put.
                return !itemIds.contains(object.instanceInfo.itemId);
            }
        });

        // 移動元の倉庫更新
        ItemListDto.Inventory fromInventory = updateInventory(fromCid, fromStorage, fromItems, fromMap);
        // `updateInventory` only returns entries that exist in `inventories`. The count is set on
        // the source entry unless the source is the armory chest.
        if (fromInventory != null && !fromStorage.equals("armoryChest")) {
            fromInventory.currentCount = fromItems.size();
        }
        ItemListDto.Inventory toInventory = null;

        ItemListDto.FullItem movedItem = null;
        // A target is given for moves between storages. With no target the items left through a
        // sell or discard, and the else branch shows that announce.
        if (toCid != null && toStorage != null) {
            // 移動先のMap取得
            Map<String, List<ItemListDto.FullItem>> toMap = toCid.equals(myCharacter.cid)
                    ? pcItemsMap : retainerItemsMap.get(toCid);

            // 移動先のリスト取得
            List<ItemListDto.FullItem> toItems = toMap.get(toStorage);

            // カウント更新のための判定フラグ
            boolean needUpdateInventory = (fromCid.equals(myCharacter.cid) || !toStorage.equals("armoryChest"));

            // カウントを追加
            if (toItems != null) {
                // フィールド上の移動先のリスト更新
                toItems.addAll(movedItems); // 取得しておいたリストをセット
                // New items are appended and the whole target list is sorted again by
                // `ItemListDao`, so they appear in display order.
                ItemListDao.sortItemsDisplay(toItems); // ソート

                // `needUpdateInventory` is false only when another character's items go into the
                // armory chest. In that case the target entry and its count stay as they are.
                if (needUpdateInventory) {
                    // 移動先倉庫カウント更新
                    toInventory = updateInventory(toCid, toStorage, toItems, toMap);
                    if (toInventory != null) {
                        toInventory.currentCount = toItems.size();
                    }
                }
            } else if (toCid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())) {
                // 移動先の持ち物データを呼び出していない場合
                // キャラクター倉庫は未呼び出しでも倉庫カウントのデータだけは持っている
                int toCount = ObjectUtils.defaultIfNull(pcItemsCountMap.get(toStorage), 0);

                // フィールド上カウント更新
                pcItemsCountMap.put(toStorage, toCount + movedItems.size());

                // Reached when the target is this character's storage and its items were never
                // loaded. The count comes from `pcItemsCountMap` instead. Example: stored count 5,
                // moving 3 → count 8 in the map and on the entry.
                if (needUpdateInventory) {
                    // 移動先倉庫カウント更新
                    toInventory = updateInventory(toCid, toStorage, toItems, toMap);
                    if (toInventory != null) {
                        toInventory.currentCount = toCount + movedItems.size();
                    }
                }
            }

            // 複数アイテム移動アナウンス
            if (movedItems.size() > 1) {
                // The multi-item announce gets both storage keys and entries. `toInventory` may be
                // null when the target count was not updated.
                announce102.setup(fromStorage,
                        fromInventory,
                        toStorage,
                        toInventory,
                        movedItems);

                // Only the chosen announce stays visible, so a previous result does not show
                // through the shared container.
                announce102.setVisibility(View.VISIBLE);
                announce101.setVisibility(View.GONE);
                announce103.setVisibility(View.GONE);
                announce104.setVisibility(View.GONE);
            } else if (movedItems.size() == 1) {
                // 個別アイテム移動アナウンス
                announce101.setup(fromStorage,
                        fromInventory,
                        toStorage,
                        toInventory,
                        movedItems.get(0));

                announce101.setVisibility(View.VISIBLE);
                announce102.setVisibility(View.GONE);
                announce103.setVisibility(View.GONE);
                announce104.setVisibility(View.GONE);
            }
        } else {
            // On the sell/discard path only the first moved item is announced.
            if (!movedItems.isEmpty())
                movedItem = movedItems.get(0);

            // 処分されたアイテム
            if (movedItem != null) {
                // Same rule as `updateItemCommands` and `setProcessButton`: a nonzero sell price
                // and `masterpiece` other than 1 mean the item was sold; otherwise it was
                // discarded.
                if (movedItem.itemDetails.sellPrice != 0 && movedItem.instanceInfo.masterpiece != 1) {
                    // 売却
                    ItemListDto.Inventory from = IterableUtils.find(inventories, new Predicate<ItemListDto.Inventory>() {
                        @Override
                        public boolean evaluate(ItemListDto.Inventory object) {
                            return fromCid.equals(object.characterId);
                        }
                    });
                    // Tapping the sale announce opens the buy-back screen.
                    announce103.setup(from, movedItem, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startRecycleBoxActivity();
                        }
                    });
                    announce103.setVisibility(View.VISIBLE);
                    announce101.setVisibility(View.GONE);
                    announce102.setVisibility(View.GONE);
                    announce104.setVisibility(View.GONE);
                } else {
                    // 廃棄
                    announce104.setup(movedItem, new View.OnClickListener() {
                        // Tapping the discard announce also opens the buy-back screen.
                        @Override
                        public void onClick(View v) {
                            startRecycleBoxActivity();
                        }
                    });
                    announce104.setVisibility(View.VISIBLE);
                    announce101.setVisibility(View.GONE);
                    announce102.setVisibility(View.GONE);
                    announce103.setVisibility(View.GONE);
                }
            }
        }

        // アナウンス共通
        showItemAnnounce();
        // Header and footer are refreshed last, after every count above has changed. True also
        // closes the overlay.
        setInventoryInfo(true);
        setDestinationInfo(true);
    }

    /**
     * Finds the `inventories` entry matching both `cid` and `storageType`, and returns it, or null
     * if there is none, for the caller to update its count. No entry uses "equipment" or
     * "armoryChest", so those keys return null but still refresh the chest tab. When `items` is
     * null only the lookup happens.
     */
    private ItemListDto.Inventory updateInventory(final String cid, final String storageType, List<ItemListDto.FullItem> items, Map<String, List<ItemListDto.FullItem>> map) {
        ItemListDto.Inventory inventory = IterableUtils.find(inventories, new Predicate<ItemListDto.Inventory>() {
            @Override
            public boolean evaluate(ItemListDto.Inventory object) {
                return cid.equals(object.characterId) && storageType.equals(object.storageType);
            }
        });

        if (items != null) {
            switch (storageType) {
                // 防具箱
                case "equipment":
                // Expects `map` to already hold the updated "equipment" list. The chest tab is
                // rebuilt as equipment first, then `items`.
                case "armoryChest": {
                    // 取得してるMapが更新されている前提
                    final List<ItemListDto.FullItem> equipItems = map.get("equipment");
                    // ゲッターでリスト化
                    final List<ItemListDto.FullItem> armoryChestList = getArmoryChestItemList(equipItems, items);
                    // UI更新
                    armoryChestFragment.setArmoryChest(armoryChestList);
                    break;
                }
                case "bag":
                case "chocoboBagFree":
                case "chocoboBagPaid": {
                    // 選択中の倉庫の場合のみリストを更新
                    if (inventory != null && inventory == selectedInventory) {
                        // The character and retainer bags are shown with their crystals. Buddy
                        // bags have none.
                        if (storageType.equals("bag")) {
                            // Mapに更新したもの入れてあるので
                            bagFragment.setItems(items, map.get("crystal"));
                        } else {
                            bagFragment.setItems(items);
                        }
                    }
                    break;
                }
            }
        }

        return inventory;
    }

    /**
     * 持ち物にアイテムを移動
     *
     * @param cid
     * @param items    移動アイテム
     * @param currency 所持金
     */
    @Override
    public void updateBag(final String cid, List<ItemListDto.FullItem> items, List<ItemListDto.FullItem> currency) {
        // 取得しているMap取得
        Map<String, List<ItemListDto.FullItem>> map = cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())
                ? pcItemsMap : retainerItemsMap.get(cid);

        // Mapにアイテム追加
        List<ItemListDto.FullItem> bagItemList = map.get("bag");
        // Appends to the cached "bag" list, which must already exist. Sorting it again keeps the
        // display order.
        bagItemList.addAll(items);

        // ソート
        ItemListDao.sortItemsDisplay(bagItemList);

        // 所持金情報を更新
        map.put("currency", currency);

        // カウント更新
        ItemListDto.Inventory inventory = IterableUtils.find(inventories, new Predicate<ItemListDto.Inventory>() {
            @Override
            public boolean evaluate(ItemListDto.Inventory object) {
                return cid.equals(object.characterId) && object.storageType.equals("bag");
            }
        });
        // Only the matching "bag" entry gets the new size. Header and footer are then refreshed,
        // and both calls close the overlay.
        if (inventory != null) {
            inventory.currentCount = bagItemList.size();
            setInventoryInfo(true);
            setDestinationInfo(true);
        }

        // 選択中の持ち物リストを更新
        if (selectedInventory.characterId.equals(cid) && selectedInventory.storageType.equals("bag")) {
            // The bag tab is redrawn only when it shows this owner's bag.
            bagFragment.setItems(map.get("bag"), map.get("crystal"));
        }

        // 所持金更新
        updateCurrency(cid, currency);
    }

    /**
     * Replaces the owner's "currency" list and copies its first stack into every entry with that
     * `characterId`. Example: for this character, the bag and both buddy-bag entries all get the
     * new gil.
     */
    @Override
    public void updateCurrency(final String cid, List<ItemListDto.FullItem> currency) {
        Map<String, List<ItemListDto.FullItem>> map = cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())
                ? pcItemsMap : retainerItemsMap.get(cid);
        // 所持Mapの更新
        map.put("currency", currency);

        // カウントと所持金表示
        for (ItemListDto.Inventory inventory : inventories) {
            // Placeholder entries have a null `characterId` and are skipped.
            if (inventory.characterId != null
                    && inventory.characterId.equals(cid)) {
                inventory.gil = currency.get(0).instanceInfo.stack;
            }
        }

        // Fragment表示更新
        currencyFragment.showCurrency();
    }

    /**
     * Gil move result. Both owners' "currency" lists are replaced, from first and then to. The
     * currency tab gets the two new stacks, and the announce shows the amount moved.
     */
    @Override
    public void updateCurrency(Integer gil, String fromCid, List<ItemListDto.FullItem> fromCurrency, String toCid, List<ItemListDto.FullItem> toCurrency) {
        Map<String, List<ItemListDto.FullItem>> map = fromCid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())
                ? pcItemsMap : retainerItemsMap.get(fromCid);
        // 所持Mapの更新
        map.put("currency", fromCurrency);

        // If `fromCid` and `toCid` point to the same owner, this second put wins.
        map = toCid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())
                ? pcItemsMap : retainerItemsMap.get(toCid);
        // 所持Mapの更新
        map.put("currency", toCurrency);

        // カウントと所持金表示
        currencyFragment.updateCurrency(fromCurrency.get(0).instanceInfo.stack, toCurrency.get(0).instanceInfo.stack);

        // アナウンス
        currencyFragment.showAnnounce(gil);
    }

    /**
     * Appends retainer entries after the character's entries, or one placeholder when there are
     * none. Retainer counts start null, so they show blank until `showRetainerItems` fills them.
     */
    @Override
    public void setRetainers(List<RetainerListDto.Retainer> retainers) {
        if (retainers.isEmpty()) {
            // リテイナーなし
            ItemListDto.Inventory inventory = new ItemListDto.Inventory(
                    null,
                    "invalid_retainer",
                    getString(R.string.blank_message_retainer_list),
                    false,
                    R.string.ICON_item_storage_retainer,
                    null,
                    null,
                    null);
            inventories.add(inventory);
        } else {
            // Capacity shared by every retainer bag.
            int defaultStack = DataStorage.getInstance().getDownloadDefineInteger("STORAGE_MAX_RETAINER");

            for (int i = 0; i < retainers.size(); i++) {
                RetainerListDto.Retainer retainer = retainers.get(i);
                // The icon resource is chosen by position: index 0 → "ICON_storage_retainer1",
                // index 2 → "ICON_storage_retainer3".
                int iconId = ResourceUtil.getResource("string", "ICON_storage_retainer" + (i + 1));

                // The constructor argument order follows the other entries: id, storage key, name,
                // rename flag, icon, count, max count, gil.
                inventories.add(new ItemListDto.Inventory(
                        retainer.retainerId,
                        "bag",
                        retainer.retainerName,
                        retainer.isRenamed,
                        iconId,
                        null,
                        defaultStack,
                        null));
            }
        }

        // 倉庫選択のローディング表示を終了
        inventorySelectionOverlay.hideLoadingOverlay();
    }

    /**
     * アイテム表示時のアイテムアナウンス表示
     */
    private void showItemAnnounce() {
        // セレクトモードのアナウンスを非表示
        announce.setVisibility(View.GONE);

        // リストの全選択解除
        selectedItems.clear();
        // Clears the selection view of the tab in use, as `onCloseBtnClick` does. The currency tab
        // has no item list to reset.
        switch (currentTab) {
            case 0: {
                bagFragment.onSelectionsClear();
                bagFragment.refreshListAdapter();
                break;
            }
            case 1: {
                // 防具箱のリストだけ更新
                armoryChestFragment.refreshListAdapter();
                break;
            }
            case 2: {
                break;
            }
        }
        // The counter and the overlay's count drop to 0 because `selectedItems` was just cleared.
        selectCountTextView.setText("0/" + MAX_SELECT_COUNT);
        inventorySelectionOverlay.setSelectCount(0);

        // アクションバータイトル変更
        setActionBarTitle(R.string.i001_title);

        // 移動ボタンタイトル
        moveAllButton.setCommandText(R.string.i001_button_move);

        // 非表示処理
        AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);

        // コマンド表示中はコマンドを隠してからアナウンス表示
        if (itemCommands.getVisibility() == View.VISIBLE) {
            // When the command footer is showing, the announce waits until its hide animation
            // ends, so the two do not overlap.
            AnimationUtil.animateHide(this, itemCommands, R.anim.slide_to_bottom, new AnimationUtil.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideOverlay();

                    // `hideOverlay` runs before the announce slides in. The 3000 argument is the
                    // same value used by every announce in this class.
                    AnimationUtil.slideFromBottomAndFadeOut(ItemListActivity.this, announceView, 3000);
                }
            });
        } else {
            hideOverlay();

            AnimationUtil.slideFromBottomAndFadeOut(ItemListActivity.this, announceView, 3000);
        }

        // The screen leaves selection mode: the close button goes away and buy-back returns.
        displayCloseButton(false);
        recycleBoxButton.setVisibility(View.VISIBLE);
    }

    /**
     * 装備品の移動を試みた場合のアナウンス
     */
    private void showEquippedItemSelectedAnnounce() {
        // Running announce animations are cancelled before the generic announce is shown, so an
        // older one cannot reappear.
        hideAnnounces();
        announce.setVisibility(View.VISIBLE);

        String tag = "Item_Common_Equipped";
        setAnnounceByTag(tag);

        AnimationUtil.slideFromBottomAndFadeOut(this, announceView, 3000);
    }

    /**
     * Wktを経由したアナウンス共通メソッド
     *
     * @param tag ダウンロードマスタタグ
     */
    @Override
    public void showAnnounceOnWkt(String tag) {
        // Shows an announce chosen by the presenter through a master tag, in the same way as the
        // equipped-item announce.
        hideAnnounces();
        announce.setVisibility(View.VISIBLE);

        setAnnounceByTag(tag);

        AnimationUtil.slideFromBottomAndFadeOut(this, announceView, 3000);
    }

    @Override
    public void showMoveGilAnnounceOnWkt(String tag) {
        // Gil announces belong to the currency tab, so the tag is passed on to it.
        currencyFragment.showAnnounce(tag);
    }

    /**
     * API 100番台（アイテム関連のエラー）ハンドリング
     *
     * @param apiException
     * @param listener     アプリ共通エラーの場合のコールバック
     */
    @Override
    public void handleItemError(Throwable apiException, ErrorUtil.OnErrorListener listener, String cid, String storageType) {
        // Anything that is not an `ApiException` with an error body goes to the common error
        // dialog with the caller's listener.
        if (!(apiException instanceof ApiException) || ((ApiException) apiException).error == null) {
            showErrorDialog(apiException, listener);
            return;
        }

        ApiException exception = (ApiException) apiException;
        // Item errors with known names get an inline announce. Every other name falls to `default`
        // and the dialog.
        switch (exception.error.name) {
            // 以下は専用のアナウンスで表示したい
            case "SERVER_ERROR_ITEM_RARE_DUPLICATE":
            // There is no break here. Rare-duplicate and storage-full errors first bounce the
            // destination footer, then run the announce code of the cases below.
            case "SERVER_ERROR_ITEM_STORAGE_MAX":
                // 入れ先表示を強調した上でアナウンス表示
                AnimationUtil.bounce(destinationInfo, this, "ItemStatusBgEnableColor", "ItemStatusBgDisableColor", false);
            case "SERVER_ERROR_ITEM_GIL_MAX":
            case "SERVER_ERROR_ITEM_SELL_INVALID":
            case "SERVER_ERROR_ITEM_DISPOSE_INVALID": {
                hideAnnounces();
                announce.setVisibility(View.VISIBLE);

                // The error's numeric value picks the message. The destination's display name is
                // passed as its single parameter.
                int tag = exception.error.value;
                setAnnounceByError(tag, Collections.singletonList(getDestinationName(cid, storageType)));

                AnimationUtil.slideFromBottomAndFadeOut(this, announceView, 3000);
                break;
            }
            // Unlisted item errors use the shared dialog handling.
            default:
                // 共通ハンドリング
                showErrorDialog(apiException, listener);
                break;
        }
    }

    /**
     * 所持金に関するエラー発生時のアナウンスハンドリング
     *
     * @param apiException
     * @param listener
     */
    @Override
    public void handleCurrencyError(Throwable apiException, ErrorUtil.OnErrorListener listener) {
        // Same guard as `handleItemError`: errors without a parsed body go to the dialog.
        if (!(apiException instanceof ApiException) || ((ApiException) apiException).error == null) {
            showErrorDialog(apiException, listener);
            return;
        }

        ApiException exception = (ApiException) apiException;
        // Gil over the maximum or gil short are shown on the currency tab. Other errors go to the
        // dialog.
        switch (exception.error.name) {
            case "SERVER_ERROR_ITEM_GIL_MAX":
            case "SERVER_ERROR_ITEM_GIL_SHORT": {
                // The whole exception is passed on, so the fragment can build its own message.
                currencyFragment.showAnnounce(exception);
                break;
            }
            default: {
                // 共通ハンドリング
                showErrorDialog(apiException, listener);
            }
        }

    }

    /**
     * アナウンスの初期化
     */
    private void hideAnnounces() {
        // Every announce view's animation is cancelled before it is set to GONE, so a pending fade
        // cannot make it visible again.
        AnimationUtil.cancelAnimation(announce);
        announce.setVisibility(View.GONE);
        AnimationUtil.cancelAnimation(announce101);
        announce101.setVisibility(View.GONE);
        AnimationUtil.cancelAnimation(announce102);
        announce102.setVisibility(View.GONE);
        AnimationUtil.cancelAnimation(announce103);
        announce103.setVisibility(View.GONE);
        AnimationUtil.cancelAnimation(announce104);
        announce104.setVisibility(View.GONE);
    }

    /**
     * Tab切り替え時の処理
     * viewpagerのpageChangeListener
     */
    @Override
    protected void onTabChange() {
        // Any tab change drops the current selection and its commands first, then the base class
        // handles the switch.
        onCloseBtnClick();

        super.onTabChange();
    }

    /**
     * フッターのクローズボタン押下時の処理
     */
    @Override
    protected void onCloseBtnClick() {
        // リストの全選択解除
        selectedItems.clear();
        // `selectedItems` is already empty here. The active tab's list is only told to redraw
        // without highlights.
        switch (currentTab) {
            case 0: {
                bagFragment.onSelectionsClear();
                bagFragment.refreshListAdapter();
                break;
            }
            case 1: {
                // 防具箱のリストだけ更新
                armoryChestFragment.refreshListAdapter();
                break;
            }
            case 2:
                break;
        }
        // Resets the counter and the overlay's count to match the empty selection.
        selectCountTextView.setText("0/" + MAX_SELECT_COUNT);
        inventorySelectionOverlay.setSelectCount(0);

        // タイトル変更
        setActionBarTitle(R.string.i001_title);

        // 移動ボタン
        moveAllButton.setCommandText(R.string.i001_button_move);

        // 非表示
        AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);
        // The details header and the command footer slide out with their own animations.
        AnimationUtil.animateHide(this, itemCommands, R.anim.footer_to_bottom, null);

        displayCloseButton(false);
        recycleBoxButton.setVisibility(View.VISIBLE);
    }

    /**
     * 持ち物のアイテム選択時の処理
     *
     * @param fullItem
     */
    @Override
    public void onItemClick(ItemListDto.FullItem fullItem) {
        // Toggles the clicked item. Adding stops at `MAX_SELECT_COUNT`. Example: with 10 selected,
        // tapping an eleventh item changes nothing and the counter stays "10/10".
        if (selectedItems.contains(fullItem)) {
            // アイテム選択解除
            selectedItems.remove(fullItem);
        } else if (selectedItems.size() < MAX_SELECT_COUNT) {
            // アイテム選択
            selectedItems.add(fullItem);
        }

        // The footer counter and the overlay always show the size after the toggle.
        selectCountTextView.setText(selectedItems.size() + "/" + MAX_SELECT_COUNT);
        inventorySelectionOverlay.setSelectCount(selectedItems.size());
        // Lets the bag fragment redraw its selection marks.
        bagFragment.onItemClick();

        // While any item is selected, the screen is in selection mode: close button shown,
        // buy-back hidden, details and commands visible.
        if (!selectedItems.isEmpty()) {
            displayCloseButton(true);
            recycleBoxButton.setVisibility(View.GONE);

            // Button labels and enabled states are recomputed before the footer appears.
            updateItemCommands();

            // アイテム情報
            simpleItemDetails.setItem(fullItem, 0, false);

            // The details header shows the item just tapped.
            AnimationUtil.animateAppear(this, simpleItemDetails, R.anim.header_from_top, null);
            // アクションバータイトル変更
            setActionBarTitle(R.string.i001_title_item_selected);

            // コマンド表示
            AnimationUtil.animateAppear(this, itemCommands, R.anim.footer_from_bottom, null);
        } else {
            // The last item was deselected, so the screen goes back to normal mode.
            displayCloseButton(false);
            recycleBoxButton.setVisibility(View.VISIBLE);

            // 選択アイテムが0の場合、アイテム情報を非表示
            AnimationUtil.animateHide(this, simpleItemDetails, R.anim.header_to_top, null);

            // アクションバータイトル復帰
            setActionBarTitle(R.string.i001_title);

            // コマンド非表示
            AnimationUtil.animateHide(this, itemCommands, R.anim.footer_to_bottom, null);
        }
    }

    /**
     * アイテムのロングクリック時の処理
     *
     * @param itemMenu
     * @param fullItem
     */
    @Override
    public void onItemLongClick(ItemMenu itemMenu, ItemListDto.FullItem fullItem) {
        // Item and crystal long presses share one popup handler.
        setlongClickMenu(itemMenu, fullItem);
    }

    /**
     * アイテム長押し時のコンテキストメニュー
     *
     * @param itemMenu
     * @param fullItem
     */
    private void setlongClickMenu(ItemMenu itemMenu, final ItemListDto.FullItem fullItem) {
        // Each long press installs a new listener that captures this `fullItem`.
        itemMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Copy info uses the item name and its `eorzeadbItemId`. Copy name uses only the
                // name. Search opens the possession screen.
                switch (item.getItemId()) {
                    case R.id.item_copy_info: {
                        // アイテム情報コピー
                        ItemMenu.infoUrlCopy(ItemListActivity.this, fullItem.itemDetails.name, fullItem.instanceInfo.eorzeadbItemId);
                        break;
                    }
                    case R.id.item_copy_name: {
                        // アイテム名コピー
                        ItemMenu.nameCopy(ItemListActivity.this, fullItem.itemDetails.name);
                        break;
                    }
                    case R.id.item_search: {
                        // 所持者検索
                        Intent intent = new Intent(ItemListActivity.this, ItemPossessionActivity.class);
                        // `BROWSE_MODE` false is passed along with the item to the possession
                        // search screen.
                        intent.putExtra("FULL_ITEM", fullItem);
                        intent.putExtra("BROWSE_MODE", false);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                        break;
                    }
                }
                // Returning false leaves the menu item click unconsumed by this listener.
                return false;
            }
        });
        itemMenu.show();
    }

    /**
     * クリスタル選択時の処理
     *
     * @param fullItem
     */
    @Override
    public void onCrystalClick(ItemListDto.FullItem fullItem) {
        // Crystals are single-select. Tapping a new crystal replaces the whole selection,
        // including any normal items. Example: two items selected, tap a crystal → only the
        // crystal is selected.
        if (selectedItems.contains(fullItem)) {
            selectedItems.remove(fullItem);
        } else {
            selectedItems.clear();
            selectedItems.add(fullItem);
        }

        // 処分コマンド非表示
        AnimationUtil.animateHide(ItemListActivity.this, itemCommands, R.anim.footer_to_bottom, null);
        // トグル
        bagFragment.onCrystalClick();

        // モード変更
        if (!selectedItems.isEmpty()) {
            // アイテム選択中モードに
            displayCloseButton(true);
            // Selection mode is shown without the command footer, because the commands were hidden
            // just above.
            recycleBoxButton.setVisibility(View.GONE);

            // アイテム情報
            simpleItemDetails.setItem(selectedItems.get(0), 0, false);

            // The details header shows the first entry, which is the crystal just chosen.
            AnimationUtil.animateAppear(ItemListActivity.this, simpleItemDetails, R.anim.header_from_top, null);

            // アクションバータイトル変更
            setActionBarTitle(R.string.i001_title_item_selected);
        } else {
            // 通常モードへ
            displayCloseButton(false);
            recycleBoxButton.setVisibility(View.VISIBLE);

            AnimationUtil.animateHide(ItemListActivity.this, simpleItemDetails, R.anim.header_to_top, null);
            setActionBarTitle(R.string.i001_title);
        }
    }

    /**
     * クリスタルのロングクリック時の処理
     *
     * @param itemMenu
     * @param fullItem
     */
    @Override
    public void onCrystalLongClick(ItemMenu itemMenu, ItemListDto.FullItem fullItem) {
        // Crystal long presses use the same menu as items.
        setlongClickMenu(itemMenu, fullItem);
    }

    /**
     * 倉庫選択での倉庫選択処理
     *
     * @param inventory
     */
    @Override
    public void onInventoryClick(ItemListDto.Inventory inventory) {
        // Renamed retainers cannot be opened. A dialog from the downloaded master explains this.
        if (inventory.isRename) {
            SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Retainer_Ng_Rename");
            SightDialogBuilder builder = new SightDialogBuilder(this, sightDialog, null);
            builder.show();
            return;
        }

        // 入れ先と同じ倉庫を選択した場合、入れ先を現在の倉庫と入れ替える
        if (inventory.equals(selectedDestination)) {
            // Picking the current destination as the source swaps the two. Example: source bag,
            // destination free buddy bag; choose the free buddy bag → the destination becomes the
            // bag, then the source becomes the buddy bag.
            onDestinationClick(selectedInventory);
        }

        // 倉庫選択
        selectedInventory = inventory;
        inventorySelectionOverlay.setSelectedInventory(inventory);
        // Lets the base class adjust the tabs for the new storage, for example the armory chest
        // tab.
        onInventoryChange(inventory); // 防具箱のタブ表示対応

        // Fragmentに選択中のものを保持
        bagFragment.setInventory(selectedInventory.characterId, selectedInventory.storageType);

        // アイテムリスト表示処理
        switch (inventory.storageType) {
            // "bag" entries are either this character's bag or a retainer's bag. They are told
            // apart by `characterId`.
            case "bag": {
                // This character's storages are always cached, so the bag, crystals, chest and gil
                // are shown at once.
                if (inventory.characterId.equals(myCharacter.cid)) {
                    setInventoryInfo(true);

                    // PC
                    bagFragment.setItems(pcItemsMap.get("bag"),
                            pcItemsMap.get("crystal"));

                    // 装備品一覧を表示
                    List<ItemListDto.FullItem> equipList = pcItemsMap.get("equipment");
                    List<ItemListDto.FullItem> armoryChestList = pcItemsMap.get("armoryChest");

                    List<ItemListDto.FullItem> armoryChestItemList = getArmoryChestItemList(equipList, armoryChestList);
                    armoryChestFragment.setArmoryChest(armoryChestItemList);

                    // 所持金
                    currencyFragment.setBaseInventory(inventory);
                } else {
                    // リテイナー詳細は未取得なら取得
                    Map<String, List<ItemListDto.FullItem>> retainerItems = retainerItemsMap.get(inventory.characterId);
                    // A retainer seen for the first time shows an empty list while the presenter
                    // loads it. `showRetainerItems` fills the tabs later, because `selectedMode`
                    // is still 1.
                    if (retainerItems == null) {
                        bagFragment.resetListAdapter();
                        itemListPresenter.loadRetainerItems(inventory.characterId);
                    } else {
                        setInventoryInfo(true);

                        // 一覧表示処理
                        List<ItemListDto.FullItem> bagItems = retainerItems.get("bag");
                        List<ItemListDto.FullItem> crystalItems = retainerItems.get("crystal");
                        bagFragment.setItems(bagItems, crystalItems);

                        List<ItemListDto.FullItem> equipList = retainerItems.get("equipment");

                        // 防具箱
                        List<ItemListDto.FullItem> armoryChestItemList = getArmoryChestItemList(equipList, null);
                        // A cached retainer's chest tab shows only its equipment. `null` is passed
                        // for the chest list.
                        armoryChestFragment.setArmoryChest(armoryChestItemList);

                        // 所持金
                        currencyFragment.setBaseInventory(inventory);
                    }
                }
                break;
            }
            case "chocoboBagFree":
            case "chocoboBagPaid": {
                // 未取得なら取得
                List<ItemListDto.FullItem> items = pcItemsMap.get(inventory.storageType);
                // A buddy bag not loaded yet is requested, and the overlay closes at once.
                // `showPcItems` fills the list when the data arrives.
                if (items == null) {
                    bagFragment.resetListAdapter();
                    itemListPresenter.loadPcItems(inventory.storageType);
                    // The cached case closes the overlay through `setInventoryInfo(true)` instead.
                    inventorySelectionOverlay.hide();
                } else {
                    setInventoryInfo(true);

                    // Fragmentの表示処理
                    bagFragment.setItems(items);
                }
                break;
            }
        }
    }

    /**
     * 倉庫選択での入れ先選択処理
     *
     * @param inventory
     */
    @Override
    public void onDestinationClick(ItemListDto.Inventory inventory) {
        // The same rename block applies to choosing a destination.
        if (inventory.isRename) {
            SightDialog sightDialog = DataStorage.getInstance().getDialogByTag("Retainer_Ng_Rename");
            SightDialogBuilder builder = new SightDialogBuilder(this, sightDialog, null);
            builder.show();
            return;
        }

        // The destination changes right away. Only the footer refresh waits for data.
        selectedDestination = inventory;
        inventorySelectionOverlay.setSelectedDestination(inventory);
        switch (inventory.storageType) {
            case "bag": {
                if (inventory.characterId.equals(myCharacter.cid)) {
                    setDestinationInfo(true);
                } else {
                    // リテイナー詳細は未取得なら取得
                    Map<String, List<ItemListDto.FullItem>> retainerItems = retainerItemsMap.get(inventory.characterId);
                    // The retainer's count is unknown until it is loaded. `showRetainerItems` then
                    // refreshes the footer, since `selectedMode` is 2.
                    if (retainerItems == null) {
                        itemListPresenter.loadRetainerItems(inventory.characterId);
                    } else {
                        setDestinationInfo(true);
                    }
                }

                break;
            }
            // Buddy bag counts come from `pcItemsCountMap`, so no load is needed.
            case "chocoboBagFree":
            case "chocoboBagPaid": {
                setDestinationInfo(true);

                break;
            }
        }
    }

    /**
     * 検索欄でテキストが入力された際の処理
     * @param query
     */
    @Override
    protected void onSearchQueryUpdated(String query) {
        super.onSearchQueryUpdated(query);

        // Both item lists get the same name filter. The currency tab has no list to filter.
        bagFragment.onItemNameFilterUpdate(query);
        armoryChestFragment.onItemNameFilterUpdate(query);
    }

    /**
     * ギル付け替え実行処理
     * @param giveDto   贈与者
     * @param receiveDto    受領者
     * @param gil   ギル量
     */
    @Override
    public void onMoveGil(ItemListDto.Inventory giveDto, ItemListDto.Inventory receiveDto, int gil) {
        // Gil moves need a premium membership. Other users get the role dialog and no presenter
        // call.
        if (!isPremium) {
            // 会員ステージ不足
            SightDialog dialog = DataStorage.getInstance().getDialogByTag("Item_Move_Role_Invalid");
            new SightDialogBuilder(this, dialog, null).show();
        } else {
            itemListPresenter.moveGil(giveDto, receiveDto, gil);
        }
    }

    /**
     * OnTouch処理
     * @param motionEvent
     */
    @Override
    protected void onTouch(MotionEvent motionEvent) {
        // Touch events go to the currency tab, which handles its own touch input.
        currencyFragment.onTouch(motionEvent);
    }

    /**
     * 防具箱Viewに渡す防具リストを取得する
     * 防具箱取得していなければequipListのみが有効。
     *
     * @param equipList     装備品のリスト
     * @param armoryChest   防具箱のリスト
     * @return
     */
    private List<ItemListDto.FullItem> getArmoryChestItemList(List<ItemListDto.FullItem> equipList, List<ItemListDto.FullItem> armoryChest) {
        // Builds a new list: equipment first, then chest items. Null or empty inputs are skipped.
        // Example: 3 equipped and 5 in the chest → 8 items; null and 5 → 5; null and null → empty.
        List<ItemListDto.FullItem> result = new ArrayList<>();
        if (equipList != null && !equipList.isEmpty()) {
            result.addAll(equipList);
        }
        if (armoryChest != null && !armoryChest.isEmpty()) {
            result.addAll(armoryChest);
        }

        return result;
    }

    /**
     * ヘッダー部分の倉庫情報を設定する
     *
     * @param updateSelection
     */
    private void setInventoryInfo(boolean updateSelection) {
        // Nothing to show before `setPcInventoryList` picks the first storage.
        if (selectedInventory == null) return;

        // 選択中の倉庫
        final QUANEFENAppIcon icon = inventoryInfo.findViewById(R.id.icon_inventory);
        icon.setText(selectedInventory.icon);

        // 選択中の倉庫名
        TextView inventory = inventoryInfo.findViewById(R.id.txt_inventory);
        inventory.setText(selectedInventory.name);

        // 選択中の倉庫使用数
        TextView count = inventoryInfo.findViewById(R.id.txt_count);
        // Shows "count/max", for example "12/140". It is empty while the count is null, as for
        // placeholders and retainers not loaded yet.
        count.setText((selectedInventory.currentCount == null)
                ? ""
                : selectedInventory.currentCount + "/" + selectedInventory.maxCount);
        // True is used after user actions or loads, so the overlay closes once the header is
        // current.
        if (updateSelection) {
            inventorySelectionOverlay.hide();
        }
    }

    /**
     * フッター部分の入れ先表示情報を設定する
     *
     * @param updateSelection
     */
    private void setDestinationInfo(boolean updateSelection) {
        final QUANEFENAppIcon emptyIcon = destinationInfo.findViewById(R.id.icon_empty);
        final QUANEFENAppIcon icon = destinationInfo.findViewById(R.id.icon_destination);
        TextView destination = destinationInfo.findViewById(R.id.txt_destination);

        // Without a destination the footer shows the empty icon and a hint, and the move button is
        // disabled.
        if (selectedDestination == null) {
            emptyIcon.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            destination.setText(R.string.blank_message_item_receiver);

            moveAllButton.setCommandIcon(R.string.ICON_item_command_to_undefined);
            moveAllButton.enable(false);
        } else {
            emptyIcon.setVisibility(View.GONE);
            icon.setText(selectedDestination.icon);
            icon.setVisibility(View.VISIBLE);
            // Only the destination's count/max is shown here. Null counts show as empty text.
            destination.setText((selectedDestination.currentCount == null) ? "" : selectedDestination.currentCount + "/" + selectedDestination.maxCount);

            // 出し入れボタン設定
            switch (selectedDestination.storageType) {
                // A bag entry is this character's bag or a retainer's bag, and gets the matching
                // icon. Buddy bags share one icon.
                case "bag": {
                    if (selectedDestination.characterId.equals(myCharacter.cid)) {
                        moveAllButton.setCommandIcon(R.string.ICON_item_command_to_bag);
                    } else {
                        moveAllButton.setCommandIcon(R.string.ICON_item_command_to_retainer);
                    }
                    break;
                }
                case "chocoboBagFree":
                case "chocoboBagPaid": {
                    moveAllButton.setCommandIcon(R.string.ICON_item_command_to_chocobo);
                    break;
                }
            }
        }

        // Recomputes the commands for the new destination. This reads `selectedInventory`, so it
        // must already be set.
        updateItemCommands();
        // Keeps the overlay's destination mark in step with the footer.
        inventorySelectionOverlay.setDestination(selectedDestination);

        if (updateSelection) {
            inventorySelectionOverlay.hide();
        }
    }

    /**
     * Gives the label used as the parameter of storage announces. Unknown keys give an empty
     * string.
     */
    private String getDestinationName(String cid, String storageType) {
        String result;
        switch (storageType) {
            case "bag": {
                if (cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())) {
                    result = getString(R.string.storage_name_bag);
                } else {
                    result = getString(R.string.storage_name_retainer_bag);
                }
                break;
            }
            case "armoryChest": {
                result = getString(R.string.storage_name_armory);
                break;
            }
            case "chocoboBagFree":
            case "chocoboBagPaid": {
                result = getString(R.string.storage_name_chocobo_bag_all);
                break;
            }
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * 処分or売却ボタン
     */
    private void setProcessButton() {
        // The process button sells or discards. `updateItemCommands` only shows it when exactly
        // one item is selected.
        processButton = itemCommands.findViewById(R.id.btn_process);
        processButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 装備品が含まれている場合は処理しない
                if (containsEquipmentItem()) {
                    // Selections that include equipped items are refused with an announce.
                    showEquippedItemSelectedAnnounce();
                    return;
                }

                // An empty selection makes the click do nothing.
                if (!selectedItems.isEmpty()) {
                    final String ownerType = selectedInventory.characterId.equals(myCharacter.cid)
                            ? "character"
                            : "retainer";

                    // On tab 1 the selected items come from the armory chest, whatever the
                    // selected storage is.
                    final String storageType = (currentTab == 1)
                            ? "armoryChest"
                            : selectedInventory.storageType;

                    // ライト会員の場合はちょこぼや他キャラ倉庫からの操作を許可しない
                    if (!isPremium
                            && (!ownerType.equals("character") ||
                            !storageType.equals("bag") &&
                                    !storageType.equals("armoryChest"))) {
                        // 会員ステージ不足
                        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Item_Move_Role_Invalid");
                        // Non-premium users may only act on this character's bag or armory chest.
                        // Example: own bag → allowed; own buddy bag or a retainer's bag → role
                        // dialog.
                        new SightDialogBuilder(ItemListActivity.this, dialog, null).show();
                        return;
                    }

                    // Only the first item is processed, matching the one-item display rule.
                    final ItemListDto.FullItem item = selectedItems.get(0);
                    final Integer deleteType;
                    // A nonzero sell price and `masterpiece` other than 1 choose selling; anything
                    // else is a discard.
                    if (item.itemDetails.sellPrice != 0 && item.instanceInfo.masterpiece != 1) {
                        deleteType = ProcessItemDto.DELETE_TYPE_SELL;
                    } else {
                        deleteType = ProcessItemDto.DELETE_TYPE_DISCARD;
                    }

                    // The presenter gets the owner kind, id, storage, item, delete type and source
                    // entry. `updateItems` later receives the result without a target.
                    itemListPresenter.processItem(ownerType, selectedInventory.characterId, storageType, item, deleteType, selectedInventory);
                }
            }
        });
    }

    private void setSecondaryButton() {
        // The secondary button's meaning depends on the tab: tab 0 moves to the chest, tab 1 moves
        // back to the bag.
        secondaryButton = itemCommands.findViewById(R.id.btn_secondary);
        secondaryButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 装備品が含まれている場合は処理しない
                if (containsEquipmentItem()) {
                    // The same equipped-item block as the other command buttons.
                    showEquippedItemSelectedAnnounce();
                    return;
                }

                if (!selectedItems.isEmpty()) {
                    switch (currentTab) {
                        case 0: {
                            // Tab 0 needs exactly one equippable item whose block and slot still
                            // has room in the chest. Example: limit 35 and 35 matching chest items
                            // → storage-full announce.
                            if (selectedItems.size() != 1
                                    || selectedItems.get(0).itemDetails.equipSlotCategory == null
                                    || getArmorParts(selectedItems.get(0)) >= maxArmorParts) {
                                 // 装備が出来ないか、ブロック上限に達している場合
                                hideAnnounces();
                                announce.setVisibility(View.VISIBLE);

                                String tag = "Item_Common_Storage_Max";
                                setAnnounceByTag(tag, Collections.singletonList(getString(R.string.storage_name_armory)));

                                AnimationUtil.slideFromBottomAndFadeOut(ItemListActivity.this, announceView, 3000);
                                return;
                            }

                            // 防具箱取得してない場合
                            if (pcItemsMap.get("armoryChest") == null) {
                                // 防具箱データを取得
                                showOverlay(true);

                                // 処理の割り込み対応
                                queueAction = true;

                                // The chest is not loaded yet, so the move is postponed. When
                                // `showPcItems` next runs with equipment or chest data, it sees
                                // `queueAction` and calls `moveToArmoryChest`.
                                return;
                            }

                            // ライト会員の場合はちょこぼや他キャラ倉庫からの操作を許可しない
                            if (!isPremium
                                    && (!selectedInventory.characterId.equals(myCharacter.cid) ||
                                    !selectedInventory.storageType.equals("bag"))) {
                                // 会員ステージ不足
                                SightDialog dialog = DataStorage.getInstance().getDialogByTag("Item_Move_Role_Invalid");
                                new SightDialogBuilder(ItemListActivity.this, dialog, null).show();
                                return;
                            }

                            // The chest is loaded and the checks passed, so the move is sent now.
                            moveToArmoryChest();
                            break;
                        }
                        // Tab 1 moves the selection back to the character bag. Example: 138 in the
                        // bag, limit 140, 3 selected → 141 > 140, so the storage-full announce is
                        // shown.
                        case 1: {
                            // バグの残り所持数以内
                            if (pcItemsMap.get("bag").size() + selectedItems.size() > maxCharacterItems) {
                                // 倉庫満杯
                                hideAnnounces();
                                announce.setVisibility(View.VISIBLE);

                                String tag = "Item_Common_Storage_Max";
                                setAnnounceByTag(tag, Collections.singletonList(getString(R.string.storage_name_bag)));

                                AnimationUtil.slideFromBottomAndFadeOut(ItemListActivity.this, announceView, 3000);
                                return;
                            }

                            List<String> itemIds = new ArrayList<>();
                            for (ItemListDto.FullItem item : selectedItems) {
                                itemIds.add(item.instanceInfo.itemId);
                            }
                            // Chest to bag always stays within this character.
                            itemListPresenter.moveItems("character", myCharacter.cid, "armoryChest", "character", myCharacter.cid, "bag", itemIds);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * The source is the selected storage, which can be a retainer's. The target is always this
     * character's "armoryChest".
     */
    private void moveToArmoryChest() {
        final String fromType = selectedInventory.characterId.equals(myCharacter.cid)
                ? "character"
                : "retainer";

        List<String> itemIds = new ArrayList<>();
        for (ItemListDto.FullItem item : selectedItems) {
            itemIds.add(item.instanceInfo.itemId);
        }
        itemListPresenter.moveItems(fromType, selectedInventory.characterId,
                selectedInventory.storageType,
                "character",
                myCharacter.cid,
                "armoryChest",
                itemIds);
    }

    /**
     * 出し入れボタン
     */
    private void setMoveAllButton() {
        // The move button sends the selection from the selected storage, or from the chest on tab
        // 1, to `selectedDestination`.
        moveAllButton = itemCommands.findViewById(R.id.btn_move_all);
        moveAllButton.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 装備品が含まれている場合は処理しない
                if (containsEquipmentItem()) {
                    // The same equipped-item block as the other command buttons.
                    showEquippedItemSelectedAnnounce();
                    return;
                }

                if (!selectedItems.isEmpty()) {
                    // Moving between storages needs a premium membership.
                    if (!isPremium) {
                        // 会員ステージ不足
                        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Item_Move_Role_Invalid");
                        new SightDialogBuilder(ItemListActivity.this, dialog, null).show();
                    } else {
                        // Without a destination a dialog asks the user to pick one.
                        if (selectedDestination == null) {
                            // 入れ先未選択
                            SightDialog dialog = DataStorage.getInstance().getDialogByTag("Item_Move_Target_Empty");
                            new SightDialogBuilder(ItemListActivity.this, dialog, null).show();
                        } else if (selectedItems.size() + selectedDestination.currentCount > selectedDestination.maxCount) {
                            // 倉庫満杯
                            hideAnnounces();
                            // The capacity check fails. Example: destination 8/10 with 3 selected
                            // → 11 > 10, so the storage-full announce names the destination.
                            announce.setVisibility(View.VISIBLE);

                            String tag = "Item_Common_Storage_Max";
                            setAnnounceByTag(tag, Collections.singletonList(getDestinationName(selectedDestination.characterId, selectedDestination.storageType)));

                            AnimationUtil.slideFromBottomAndFadeOut(ItemListActivity.this, announceView, 3000);

                            // The destination footer flashes the error colour to point at the full
                            // storage.
                            AnimationUtil.bounce(destinationInfo, ItemListActivity.this, "ItemStatusBgEnableColor", "ItemStatusBgErrorColor", false);
                        } else {
                            final String fromType = selectedInventory.characterId.equals(myCharacter.cid)
                                    ? "character"
                                    : "retainer";

                            // On tab 1 the source storage is the armory chest, not the selected
                            // storage's own key.
                            final String fromStorage = (currentTab == 1)
                                    ? "armoryChest"
                                    : selectedInventory.storageType;

                            final String toType = selectedDestination.characterId.equals(myCharacter.cid)
                                    ? "character"
                                    : "retainer";

                            List<String> itemIds = new ArrayList<>();
                            for (ItemListDto.FullItem item : selectedItems) {
                                itemIds.add(item.instanceInfo.itemId);
                            }
                            // `updateItems` receives the result and updates the caches, counts and
                            // announces.
                            itemListPresenter.moveItems(fromType, selectedInventory.characterId,
                                    fromStorage,
                                    toType,
                                    selectedDestination.characterId,
                                    selectedDestination.storageType,
                                    itemIds);
                        }
                    }
                }
            }
        });
    }

    /**
     * アイテムコマンドのView設定
     */
    private void setItemCommands() {
        // The command footer holds the selection counter, the destination view and the three
        // command buttons.
        itemCommands = findViewById(R.id.footer_item_list);

        // 選択数表示
        selectCountTextView = itemCommands.findViewById(R.id.txt_select_count);

        // 入れ先選択ボタン
        destinationInfo = itemCommands.findViewById(R.id.view_destination);
        // The destination view opens the overlay in mode 2, so the next storage picked becomes the
        // destination.
        destinationInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedMode = 2;
                inventorySelectionOverlay.show(selectedMode);
            }
        });

        // 各ボタン設定
        setProcessButton();
        // These setup methods assign `processButton`, `secondaryButton` and `moveAllButton`. They
        // must run before `updateItemCommands` touches those fields.
        setSecondaryButton();
        setMoveAllButton();
    }

    /**
     * アイテムステータスによるコマンドの表示・活性切替
     */
    private void updateItemCommands() {
        // ライト会員の場合はちょこぼや他キャラ倉庫からの操作を許可しない
        boolean invalid = false;
        // `invalid` is true when a non-premium user has selected anything other than this
        // character's bag.
        if (!isPremium
                && (!selectedInventory.characterId.equals(myCharacter.cid) ||
                !selectedInventory.storageType.equals("bag"))) {
            invalid = true;
        }

        // 装備品を含むリスト
        boolean hasEquipmentItem = containsEquipmentItem();

        // WKT他キャラ経由フラグ
        boolean wktAnother = isOnWkt && !selectedInventory.characterId.equals(myCharacter.cid);

        // The process button appears only for a single item. More than one item gives the
        // multi-move label instead.
        if (selectedItems.size() == 1) {
            // 選択アイテム1つの場合
            final ItemListDto.FullItem item = selectedItems.get(0);

            // A sellable item gets the sell style. An item that cannot be sold but can be
            // discarded gets the dispose style. Otherwise the button is hidden.
            if (item.itemDetails.sellPrice != 0 && item.instanceInfo.masterpiece != 1) {
                // 売却ボタン
                processButton.setCommandIcon(R.string.ICON_item_command_to_sell);
                processButton.setCommandText(R.string.i001_button_sell);
                processButton.setBackgroundTint(ResourceUtil.getAttribute(this, "ItemCommandSellBgBaseColor"));
                processButton.display(true);
                // Both enabled states are false for non-premium restricted storages, for
                // selections with equipped items, and for another character's storage while the
                // `isOnWkt` flag is set.
                processButton.enable(!invalid && !hasEquipmentItem && !wktAnother);
            } else if (item.itemDetails.canDiscard) {
                // 処分ボタン
                processButton.setCommandIcon(R.string.ICON_item_command_to_dispose);
                processButton.setCommandText(R.string.i001_button_dispose);
                processButton.setBackgroundTint(ResourceUtil.getAttribute(this, "ItemCommandDisposeBgBaseColor"));
                processButton.display(true);
                processButton.enable(!invalid && !hasEquipmentItem && !wktAnother);
            } else {
                // どれでもない
                processButton.display(false);
            }

            // The singular move label goes with one item; the plural label is set below for
            // several.
            moveAllButton.setCommandText(R.string.i001_button_move);
        } else {
            // アイテムが複数の場合
            processButton.display(false);

            moveAllButton.setCommandText(R.string.i001_button_move_multi);
        }

        // The currency tab (2) leaves the secondary button as it was.
        switch (currentTab) {
            case 0: {
                secondaryButton.setCommandIcon(R.string.ICON_item_command_to_ac);
                secondaryButton.setCommandText(R.string.i001_button_move_to_armory);

                // 装備品1個選択時のみ表示
                if (selectedItems.size() == 1 && selectedItems.get(0).itemDetails.equipSlotCategory != null) {
                    // Enabled only if the chest block and slot is below `maxArmorParts`, the
                    // source is not another character's under `isOnWkt`, and the user is premium
                    // or not restricted.
                    secondaryButton.enable((getArmorParts(selectedItems.get(0)) < maxArmorParts) && !wktAnother && (isPremium || !invalid));
                    secondaryButton.display(true);
                } else {
                    // 装備品ではない
                    secondaryButton.display(false);
                }
                break;
            }
            case 1: {
                secondaryButton.setCommandIcon(R.string.ICON_item_command_to_bag);
                secondaryButton.setCommandText(R.string.i001_button_move_to_bag);
                // Move to bag is enabled when the bag still fits the selection, for example 138 +
                // 2 ≤ 140, and no equipped item is selected.
                secondaryButton.enable((pcItemsMap.get("bag").size() + selectedItems.size() <= maxCharacterItems) && !hasEquipmentItem);
                secondaryButton.display(true);
                break;
            }
        }

        // 移動ボタン
        // 「wktにいて、自分の倉庫→自分の倉庫」もしくは「wktにいて、他キャラの倉庫→他キャラの倉庫」の状態でないと移動できない
        if (isOnWkt) {
            // With `isOnWkt`, moves are allowed only from own storage to own storage, or between
            // two other characters' storages.
            String fromCid = selectedInventory.characterId;
            String toCid = selectedDestination != null ? selectedDestination.characterId : null;

            // Example: source is this character, destination is a retainer → disabled; both are
            // this character → the capacity rule below decides.
            if (toCid == null
                    || !((fromCid.equals(myCharacter.cid) && toCid.equals(myCharacter.cid))
                    || (!fromCid.equals(myCharacter.cid) && !toCid.equals(myCharacter.cid)))) {
                moveAllButton.enable(false);
            } else {
                // `currentCount` must be non-null. Example: 8/10 plus 2 selected → 10 ≤ 10, so
                // enabled; plus 3 → disabled.
                moveAllButton.enable(isPremium && selectedDestination.currentCount != null && selectedDestination.currentCount + selectedItems.size() <= selectedDestination.maxCount && !hasEquipmentItem);
            }
        } else {
            // Without `isOnWkt` the same premium, destination, capacity and equipment rules apply,
            // plus a null check on the destination.
            moveAllButton.enable(isPremium && selectedDestination != null && selectedDestination.currentCount != null && selectedDestination.currentCount + selectedItems.size() <= selectedDestination.maxCount && !hasEquipmentItem);
        }
    }

    /**
     * Counts chest items with the same block and slot as `item`. `item` must have an
     * `equipSlotCategory`, which callers check first. A chest that is not loaded counts as 0.
     */
    private int getArmorParts(final ItemListDto.FullItem item) {
        List<ItemListDto.FullItem> armoryChest = pcItemsMap.get("armoryChest");
        long count = (armoryChest != null) ?
                IterableUtils.countMatches(armoryChest, new Predicate<ItemListDto.FullItem>() {
                    @Override
                    public boolean evaluate(ItemListDto.FullItem object) {
                        return object.itemDetails != null &&
                                object.itemDetails.equipSlotCategory != null &&
                                object.itemDetails.equipSlotCategory.block.equals(item.itemDetails.equipSlotCategory.block) &&
                                object.itemDetails.equipSlotCategory.slot.equals(item.itemDetails.equipSlotCategory.slot);
                    }
                }) : 0;
        // `countMatches` returns a long; chest sizes fit in an int.
        return (int) count;
    }

    /**
     * 選択した持ち物リストに装備品が含まれているか否か
     *
     * @return
     */
    private boolean containsEquipmentItem() {
        // Any selected item whose `storageType` is "equipment" counts. These come from the
        // equipment part of the chest tab list.
        if (!selectedItems.isEmpty()) {
            for (ItemListDto.FullItem item : selectedItems) {
                if (item.instanceInfo.storageType.equals("equipment")) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The overlay may be null when `onCreate` returned early, so it is only dismissed when it
        // was created.
        if (inventorySelectionOverlay != null) {
            inventorySelectionOverlay.dismiss();
        }
    }
}
