/*
 * Builds a log row for one item: its icon image, its name with an HQ or masterpiece mark, and a
 * stack count shown only for stackable items. The constructors inflate the layout and bind the
 * views, and one of two setup overloads then fills them. One overload reads an owned inventory
 * item; the other reads a market listing together with its category entry. Both pass ImageUtil the
 * URL from UrlProvider.getItemIconSnQu, which is null when no icon ID is known.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.view.util.ImageUtil;

/**
 * HUE：ログコンポーネント012（アイテム設定）の生成クラス
 */
public class Announce012 extends LinearLayout {

    // アイテムイメージ
    private ImageView itemImage;
    // 「アイテム名」
    private TextView itemName;
    // 「スタック表示キャパシティ」テーブル
    private LinearLayout stackView;
    // 「スタック表示キャパシティ」ナンバー
    private TextView stackText;

    /**
     * コンストラクタ
     *
     * @param context アプリコンテキスト
     */
    public Announce012(Context context) {
        super(context);
        initialize();
    }

    /**
     * コンストラクタ
     *
     * @param context アプリコンテキスト
     * @param attrs   属性
     */
    public Announce012(Context context, AttributeSet attrs) {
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
    public Announce012(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * 初期化処理
     */
    private void initialize() {
        // Inflating into this layout attaches the children here so the lookups below succeed.
        LayoutInflater.from(getContext()).inflate(R.layout.announce012, this);

        itemImage = (ImageView) findViewById(R.id.img_item);
        itemName = (TextView) findViewById(R.id.txt_item);
        stackView = (LinearLayout) findViewById(R.id.view_stack);
        stackText = (TextView) findViewById(R.id.txt_stack);
    }

    /**
     * アイテムデータのバインド
     *
     * @param item 「アイテムDTO」
     */
    public void setup(ItemListDto.FullItem item){

        // アイテムイメージ
        ImageUtil.loadImage(this.getContext(), itemImage,
                UrlProvider.getInstance().getItemIconSnQu(getContext(), item.instanceInfo.catalogId,
                        item.instanceInfo.hq != null && item.instanceInfo.hq == 1), null, null);

        // hq is a nullable Integer and only exactly 1 counts, so null or 0 both mean not HQ; the
        // icon call above uses the same test, so the icon path and the name mark agree.
        boolean isHq = (item.instanceInfo.hq != null && item.instanceInfo.hq == 1);
        // The stack row shows only when maxStack exceeds 1 and the item is not a masterpiece:
        // maxStack 99 shows it, while maxStack 1 or a masterpiece hides it.
        boolean isMasterPiece = (item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1);
        // HQ takes precedence over masterpiece; with neither flag set, the name still ends in a
        // trailing space, because the space is always added.
        String addHqMasterFlg = isHq ? getContext().getString(R.string.ICON_hq) :
                isMasterPiece ? getContext().getString(R.string.ICON_masterpiece) : "";

        // 「アイテム」：アイテム名
        itemName.setText(item.itemDetails.name + " " + addHqMasterFlg);

        // 「スタック表示キャパシティ」ナンバー
        stackText.setText(String.valueOf(item.instanceInfo.stack));

        // 「スタック表示キャパシティ」テーブル
        stackView.setVisibility(!(item.itemDetails.maxStack > 1 && !isMasterPiece) ? GONE : VISIBLE);
    }

    /**
     * 露店出品データのバインド
     *
     * @param categoryItem カテゴリ別出品アイテム
     * @param listing      出品情報
     * @param retainer     アイコン（未使用）
     */
    public void setup(MarketListingByCategoryDto.FullMarketListingByCategory categoryItem, ItemMarketListingDto.BaseMarketListing listing, String retainer){

        // アイテムイメージ
        ImageUtil.loadImage(this.getContext(), itemImage,
                UrlProvider.getInstance().getItemIconSnQu(getContext(), listing.catalogId,
                listing.hq != null && listing.hq == 1), null, null);

        // The icon, HQ mark and stack count come from the listing, while the name and maxStack
        // come from the category entry.
        boolean isHq = (listing.hq != null && listing.hq == 1);
        // Fixed to false, so the mark is HQ or nothing and the stack row depends on maxStack
        // alone, shown only when it exceeds 1.
        boolean isMasterPiece = false;
        String addHqMasterFlg = isHq ? getContext().getString(R.string.ICON_hq) :
                isMasterPiece ? getContext().getString(R.string.ICON_masterpiece) : "";

        // 「アイテム」：アイテム名
        itemName.setText(categoryItem.item.name + " " + addHqMasterFlg);

        // 「スタック表示キャパシティ」ナンバー
        stackText.setText(String.valueOf(listing.stack));

        // 「スタック表示キャパシティ」テーブル
        stackView.setVisibility(!(categoryItem.item.maxStack > 1 && !isMasterPiece) ? GONE : VISIBLE);

    }
}
