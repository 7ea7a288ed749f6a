/*
 * Builds a log row for item moves, sales, Gil transfers, buybacks, recoveries and market actions.
 * The row has an origin icon, a direction icon, an optional destination icon and name, and either
 * a plain Gil text or a transaction amount. The constructors inflate the layout and cache its
 * views, and a scenario method then fills them. Each scenario sets only the views it uses and
 * hides the others with GONE. No method here sets a view back to VISIBLE, so anything one call
 * hides stays hidden on a later call to the same instance.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.model.MarketListingRetainerSelection;

/**
 * HUE：ログコンポーネント011（アイテム移動・売却）の生成クラス
 */
public class Announce011 extends LinearLayout {

    // 「移動元」アイコン
    private QUANEFENAppIcon originIcon;
    // 「移動インジケート」アイコン
    private QUANEFENAppIcon directionIcon;
    // 「移動先」アイコン
    private QUANEFENAppIcon destinationIcon;
    // 「移動先」名
    private TextView destinationName;
    // 「Gil」
    private TextView gilText;
    // 「受け取る金額」と「支払う金額」
    private LinearLayout transactionView;
    /**
     * Text inside transactionView; scenarios with a signed or transferred amount write here, and
     * the rest hide the whole row instead.
     */
    private TextView transactionText;

    /**
     * コンストラクタ
     *
     * @param context アプリコンテキスト
     */
    public Announce011(Context context) {
        super(context);
        // Every constructor inflates and binds the views, so a scenario method can be called right
        // after construction.
        initialize();
    }

    /**
     * コンストラクタ
     *
     * @param context アプリコンテキスト
     * @param attrs   属性
     */
    public Announce011(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * コンストラクタ
     *
     * @param context  App Context
     * @param attrs    AttributeSet
     * @param defStyle Default style
     */
    public Announce011(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * 初期化処理
     */
    private void initialize() {
        // Inflating into this layout attaches the children here, so the lookups below succeed.
        LayoutInflater.from(getContext()).inflate(R.layout.announce011, this);

        originIcon = (QUANEFENAppIcon) findViewById(R.id.icon_origin);
        directionIcon = (QUANEFENAppIcon) findViewById(R.id.icon_direction);
        destinationIcon = (QUANEFENAppIcon) findViewById(R.id.icon_destination);
        destinationName = (TextView) findViewById(R.id.txt_destination);
        gilText = (TextView) findViewById(R.id.txt_gil);
        transactionView = (LinearLayout) findViewById(R.id.view_transaction);
        transactionText = (TextView) findViewById(R.id.txt_transaction);
    }

    /**
     * アイテムを移動させた際の設定
     */
    public void moveItem(String bagKeyName, ItemListDto.Inventory bagMeta, String movedBagKeyName, ItemListDto.Inventory movedBagMeta) {

        // 「移動元」アイコン
        originIcon.setText(bagKeyName.equals("armoryChest") ? R.string.ICON_item_storage_ac : bagMeta.icon);

        // 「移動インジケート」アイコン
        directionIcon.setText(R.string.ICON_app_action_right);

        // 「移動先」アイコン
        if (movedBagKeyName.equals("armoryChest")) {
            // For the armory chest, the destination gets a fixed string resource and no icon, and
            // movedBagMeta is not read on this branch; the origin line above likewise skips
            // bagMeta for that key.
            destinationIcon.setVisibility(GONE);
            destinationName.setText(R.string.storage_name_armory);
        } else {
            destinationIcon.setText(movedBagMeta.icon);
            // 「移動先」名
            destinationName.setText(movedBagMeta.name);
        }
        // A move involves no Gil, so both money views are hidden.
        gilText.setVisibility(GONE);
        transactionView.setVisibility(GONE);
    }

    /**
     * アイテムを売却した際の設定
     */
    public void sellItem(ItemListDto.Inventory bagMeta, ItemListDto.FullItem currentItem) {

        // 「移動元」アイコン
        originIcon.setText(bagMeta.icon);

        // 「移動インジケート」アイコン
        directionIcon.setText(R.string.ICON_app_action_left);

        // 「Gil」値段
        int sellPrice = ItemUtil.getSellPrice(currentItem) * currentItem.instanceInfo.stack;
        // The total is ItemUtil's per-unit sell price times the stack size: 12 Gil per unit with a
        // stack of 99 gives 1188.
        gilText.setText(ItemUtil.displayGil(getContext(), sellPrice));

        // A sale has no destination here, so its icon and name are hidden along with the
        // transaction row.
        destinationName.setVisibility(GONE);
        destinationIcon.setVisibility(GONE);
        transactionView.setVisibility(GONE);
    }

    /**
     * Gilを受け取った際の設定
     */
    public void receiveGil(Integer receiveGil, ItemListDto.Inventory inventory, ItemListDto.Inventory targetInventory) {
        originIcon.setText(inventory.icon);
        // Uses the left-action icon where giveGil uses the right-action one; apart from that, the
        // two methods fill the same views the same way.
        directionIcon.setText(R.string.ICON_app_action_left);
        destinationIcon.setText(targetInventory.icon);
        destinationName.setText(targetInventory.name);

        // 「Gil」受け取り金額
        transactionText.setText(NumberUtil.format(receiveGil));

        // The amount goes in the transaction row, so the plain Gil text is hidden.
        gilText.setVisibility(GONE);
    }

    /**
     * Gilを渡した際の設定
     */
    public void giveGil(Integer giveGil, ItemListDto.Inventory inventory, ItemListDto.Inventory targetInventory) {
        // Mirrors receiveGil, with the right-action icon and the amount paid out in the
        // transaction row.
        originIcon.setText(inventory.icon);
        directionIcon.setText(R.string.ICON_app_action_right);
        destinationIcon.setText(targetInventory.icon);
        destinationName.setText(targetInventory.name);

        // 「Gil」支払い金額
        transactionText.setText(NumberUtil.format(giveGil));

        gilText.setVisibility(GONE);
    }

    /**
     * アイテムを買い戻した場合の設定
     */
    public void buybackItem(ItemListDto.FullItem currentItem) {
        // 「買い戻し」アイコン
        originIcon.setText(R.string.ICON_item_storage_buyback);

        // 「移動インジケート」アイコン
        directionIcon.setText(R.string.ICON_app_action_right);

        // 「移動先」：カバン
        destinationName.setText(R.string.storage_name_bag);

        // 「Gil」買い戻し代金
        transactionText.setText("-" + NumberUtil.format(Integer.parseInt(currentItem.instanceInfo.sellPrice)));

        // The cost shown is a minus sign before the formatted sellPrice, which is parsed from a
        // String and throws NumberFormatException if it is not an integer; the bag is named
        // without an icon.
        destinationIcon.setVisibility(GONE);
        gilText.setVisibility(GONE);
    }

    /**
     * アイテムを取り戻した際の設定
     */
    public void recoverItem(ItemListDto.FullItem currentItem) {

        // 「買い戻し」アイコン
        originIcon.setText(R.string.ICON_item_storage_buyback);

        // 「移動インジケート」アイコン
        directionIcon.setText(R.string.ICON_app_action_right);

        // 「移動先」：カバン
        destinationName.setText(R.string.storage_name_bag);

        // Same views as buybackItem but with no charge, so the transaction row is hidden too.
        destinationIcon.setVisibility(GONE);
        gilText.setVisibility(GONE);
        transactionView.setVisibility(GONE);
    }

    /**
     * 【露店】アイテムの出品を取り下げた際の設定
     */
    public void cancelListing(MarketListingRetainerSelection retainer) {
        // 「露店」アイコン
        originIcon.setText(R.string.ICON_app_market_exhibit);

        // 「移動インジケート」アイコン
        directionIcon.setText(R.string.ICON_app_action_right);

        // 「移動先」：リテイナー
        String iconKey = "ICON_storage_retainer" + retainer.displayOrder;
        // The resource key comes from the retainer's display order, so order 2 gives
        // ICON_storage_retainer2; it is resolved through ResourceUtil with no values.
        destinationIcon.setText(ResourceUtil.getString(getContext(), iconKey, null));
        destinationName.setText(retainer.retainer.retainerName);

        // Withdrawing a listing moves no Gil, so both money views are hidden.
        gilText.setVisibility(GONE);
        transactionView.setVisibility(GONE);
    }

    /**
     * 【露店】アイテムを購入した際の設定
     */
    public void purchaseItem(int itemPrice) {

        // 「露店」アイコン
        originIcon.setText(R.string.ICON_app_market_exhibit);

        // 「移動インジケート」アイコン
        directionIcon.setText(R.string.ICON_app_action_right);

        // 「移動先」：カバン
        destinationName.setText(R.string.storage_name_bag);

        // 「Gil」購入代金
        transactionText.setText("-" + NumberUtil.format(itemPrice));

        // The price shows as a minus sign before NumberUtil's formatting of itemPrice; the bag is
        // named without an icon, so the destination icon is hidden.
        destinationIcon.setVisibility(GONE);
        gilText.setVisibility(GONE);

    }
}
