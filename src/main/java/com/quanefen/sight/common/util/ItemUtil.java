/*
 * Helpers that turn item data into display state and prices. setStatusIcon chooses one of four
 * branches: pattern applied, dyeable item, dye-category item, or none. Each branch sets the glyph
 * and colour of a frame icon and a content icon, takes theme colours by attribute name through
 * ResourceUtil, and shows or hides their layout. The sell-price overloads pull the category, base
 * price, HQ flag and materia count from an inventory item or a market listing. Materia-category
 * items get a flat 10% mark-up; all others use the HQ-and-materia formula. displayGil formats an
 * amount and inserts it into a string template.
 */
package com.quanefen.sight.common.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.ItemMarketListingDto;

import java.math.BigDecimal;
import java.util.Collections;

/**
 * アイテム処理共通クラス
 */
public class ItemUtil {
    /**
     * ステータスアイコンを設定
     *
     * @param context        コンテクスト
     * @param categoryStain  カテゴリ(染料)
     * @param targetItem     アイテム
     * @param isCatalogColor カタログカラーか否か
     * @param statusLayout   ステータスレイアウト
     * @param frameIcon      フレームアイコン
     * @param contentIcon    コンテンツアイコン
     */
    public static void setStatusIcon(Context context,
                                     int categoryStain,
                                     ItemListDto.FullItem targetItem,
                                     boolean isCatalogColor,
                                     View statusLayout,
                                     QUANEFENAppIcon frameIcon,
                                     QUANEFENAppIcon contentIcon) {
        // 外装の場合
        if (!isCatalogColor && targetItem.instanceInfo.pattern != 0
                && targetItem.patternDetails != null) {
            // 染色が無効の場合
            if (!targetItem.patternDetails.canDye) {
                // This branch takes priority whenever a pattern id is set and its details are
                // loaded, unless isCatalogColor is true. A pattern that cannot be dyed shows the
                // no-stain glyph in the theme's disable colour.
                frameIcon.setText(R.string.ICON_item_glamor_base);
                frameIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconGlamoursIconBaseColor"));
                contentIcon.setText(R.string.ICON_item_glamor_no_stain);
                contentIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconGlamoursIconDisableColor"));
            } else {
                // 染色情報があり、染色色が取得出来る場合
                if (targetItem.instanceInfo.stain != 0 && targetItem.stainDetails != null) {
                    frameIcon.setText(R.string.ICON_item_glamor_base);
                    frameIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconGlamoursIconBaseColor"));
                    contentIcon.setText(R.string.ICON_item_glamor_color);
                    // The tint is parsed from the stain's numeric colour string by
                    // ResourceUtil.getColor(String), which yields null when the string is not an
                    // int.
                    contentIcon.setTextColor(ResourceUtil.getColor(targetItem.stainDetails.color));
                }
                // データが取得できない場合
                else {
                    // The pattern is dyeable but has no stain id or no loaded stain details. A
                    // separate frame glyph and the enable colour mark it, instead of a transparent
                    // tint.
                    frameIcon.setText(R.string.ICON_item_glamor_frame);
                    frameIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconGlamoursIconBaseColor"));
                    contentIcon.setText(R.string.ICON_item_glamor_no_stain);
                    contentIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconGlamoursIconEnableColor"));
                }
            }
            // Set only after both icons are filled, so the layout never appears half configured.
            statusLayout.setVisibility(View.VISIBLE);
        }
        // 染色の場合
        else if (targetItem.itemDetails.canDye) {
            // Reached when no pattern branch applies and the item itself is dyeable. Its frame and
            // content glyphs are the same ones the dye-category branch below uses.
            frameIcon.setText(R.string.ICON_item_stain_frame);
            frameIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconPaintIconBaseColor"));
            contentIcon.setText(R.string.ICON_item_stain_color);

            // タグは有効だが、染色カラーは透明
            if (isCatalogColor || targetItem.stainDetails == null || targetItem.stainDetails.color == null
                    || targetItem.stainDetails.color.equals("0")) {
                // Catalog colour, missing stain details, a null colour or the literal string "0"
                // all give a transparent tint. The frame glyph stays visible but the colour glyph
                // draws nothing.
                contentIcon.setTextColor(ContextCompat.getColor(context, android.R.color.transparent));
            } else {
                contentIcon.setTextColor(ResourceUtil.getColor(targetItem.stainDetails.color));
            }
            statusLayout.setVisibility(View.VISIBLE);
        }
        // 染料の場合
        else if (targetItem.itemDetails.category == categoryStain) {
            // Checked only after canDye is false. Unlike the dyeable branch, isCatalogColor does
            // not force a transparent tint here.
            frameIcon.setText(R.string.ICON_item_stain_frame);
            frameIcon.setTextColor(ResourceUtil.getColor(context, "ItemIconPaintIconBaseColor"));
            contentIcon.setText(R.string.ICON_item_stain_color);

            // 染料
            if (targetItem.stainDetails == null || targetItem.stainDetails.color == null
                    || targetItem.stainDetails.color.equals("0")) {
                // データなし
                contentIcon.setTextColor(ContextCompat.getColor(context, android.R.color.transparent));
            } else {
                // 染料カラー
                contentIcon.setTextColor(ResourceUtil.getColor(targetItem.stainDetails.color));
            }
            statusLayout.setVisibility(View.VISIBLE);
        }
        // その他の場合
        else {
            // GONE rather than INVISIBLE, so items matching no branch leave no empty space in the
            // row.
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 個別の売値を取得
     *
     * @param hq         高品質か
     * @param price      売値
     * @param materiaNum マテリア総数
     * @return 個別売値
     */
    public static int getSellPrice(Integer hq, Integer price, Integer materiaNum) {
        BigDecimal priceWithHQ;

        // hq is unboxed and compared with 1; every other value takes the normal-quality path.
        if (hq == 1) {
            // Example: price 105 with hq 1 gives 105 × 1.1 = 115.5, which the ceil below turns
            // into 116.
            priceWithHQ = new BigDecimal(price).multiply(new BigDecimal("1.1"));
        } else {
            // String.valueOf on the double keeps the BigDecimal at the price's exact decimal
            // value.
            priceWithHQ = new BigDecimal(String.valueOf((double) price));
        }

        // 共通部分で繰り上げ(小数点以下は+1.0)
        priceWithHQ = new BigDecimal((int) Math.ceil(priceWithHQ.doubleValue()));

        BigDecimal priceWithMateria;
        // Each materia adds 10% of the already rounded HQ price. Example: 116 with one materia
        // gives 116 × 1.1 = 127.6, returned as 128. With zero materia the rounded HQ price is
        // returned unchanged.
        if (materiaNum != 0) {
            priceWithMateria = priceWithHQ.multiply(new BigDecimal(String.valueOf((1 + materiaNum * 0.1))));
        } else {
            priceWithMateria = priceWithHQ;
        }

        // 個別部分で繰り上げ(小数点以下は+1.0)
        return (int) Math.ceil(priceWithMateria.doubleValue());
    }

    /**
     * マテリアの売値
     *
     * @param price 売値
     * @return マテリアの売値
     */
    public static int getMateriaSellPrice(Integer price) {
        //マテリアの金額を計算 +10%のみ
        float tax = (float) price * 1.1F;
        // Only a 10% mark-up applies, with no HQ or materia factor. Example: price 100 yields 110.
        BigDecimal priceWithTax = new BigDecimal(String.valueOf(tax)); //桁数不足で誤差が発生する為文字列指定
        // 繰り上げ(小数点以下は+1.0)
        return (int) Math.ceil(priceWithTax.doubleValue());
    }

    /**
     * 個別の売値を取得
     *
     * @param item アイテム情報
     * @return 個別売値
     */
    public static int getSellPrice(ItemListDto.FullItem item) {
        //マテリアの場合
        if (item.itemDetails.category == DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_MATERIA")) {
            //マテリアの金額を計算 +10%のみ
            return ItemUtil.getMateriaSellPrice(item.itemDetails.sellPrice);
        } else {
            //HQとマテリア数を考慮して計算
            return getSellPrice(item.instanceInfo.hq, item.itemDetails.sellPrice, item.instanceInfo.materia.size());
        }
    }

    /**
     * 個別の売値を取得
     *
     * @param market 出品情報
     * @return 個別売値
     */
    public static int getSellPrice(ItemMarketListingDto.FullMarketListing market) {
        //マテリアの場合
        if (market.item.category == DataStorage.getInstance().getDownloadDefineInteger("ITEM_CATEGORY_MATERIA")) {
            //マテリアの金額を計算 +10%のみ
            return ItemUtil.getMateriaSellPrice(market.item.sellPrice);
        } else {
            //HQとマテリア数を考慮して計算
            return getSellPrice(market.info.hq, market.item.sellPrice, market.materias.size());
        }
    }

    /**
     * Gilのテキストを表示
     *
     * @param context コンテキスト
     * @param gil     金額
     * @return Gilのテキスト
     */
    public static String displayGil(Context context, int gil) {
        // The name holds no brace or bracket, so it is looked up as a string resource. The
        // locale-grouped amount then fills that template's first positional placeholder.
        return ResourceUtil.getString(context, "format_price_gil", Collections.singletonList(NumberUtil.format(gil)));
    }
}
