/*
 * Binds each ItemPossessionDto.ItemDetail in the inherited items list to one row: a storage icon
 * and name, a status indicator, and either per-quality stack counts or a message saying why counts
 * are missing. onBindViewHolder first hides all three status views and then shows at most one of
 * them, chosen by storageStatus. It then picks between the count block and the message block.
 * Statuses that have counts go through displayCountStyle once each for NQ, HQ and masterpiece.
 * When a listener is present, tapping the status button passes the row's characterId to
 * OnClickListener.storageSearchRefresh, but only for the unknown and refresh statuses.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.RoundedCornersLinearLayout;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.dto.ItemPossessionDto;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * アイテム所持数のAdapter
 * アイテム所持数のArrayのセット
 */
public class ItemPossessionAdapter extends BaseRecyclerAdapter {

    /**
     * Largest count shown as is. A larger stack displays this cap, makes the matching over marker
     * visible and pops up the exact number.
     */
    private static final Integer STACK_OVER = 999;

    private final Context context;
    /**
     * May be null. In that case onBindViewHolder assigns no click listener to the status button at
     * all.
     */
    private final OnClickListener listener;

    ///コンストラクタ
    public ItemPossessionAdapter(Context context, OnClickListener listener) {
        // The adapter begins with an empty list, so it shows no rows until items is filled.
        super(new ArrayList<>());
        this.context = context;
        this.listener = listener;
    }

    /**
     * Receives the characterId of the row whose status button was tapped while that row's status
     * was unknown or refresh.
     */
    public interface OnClickListener {
        void storageSearchRefresh(String charaId);
    }

    ///Holder作成
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false gives the row the parent's layout params while leaving
        // RecyclerView to attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_possession, parent, false);
        return new ItemPossessionViewHolder(view);
    }

    ///描画の変更
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder producing only ItemPossessionViewHolder. Likewise,
        // every element of items must be an ItemDetail, or the next cast throws
        // ClassCastException.
        ItemPossessionViewHolder itemPossessionHolder = (ItemPossessionViewHolder) holder;

        //キャラクター情報取得
        final ItemPossessionDto.ItemDetail storage = (ItemPossessionDto.ItemDetail) items.get(position);
        itemPossessionHolder.storageIcon.setText(storage.storageIcon);
        itemPossessionHolder.storageName.setText(storage.storageName);

        //状態アイコン設定
        itemPossessionHolder.storageStatusIconOk.setVisibility(View.GONE);
        // All three status views are hidden before one is chosen, because a recycled holder keeps
        // the visibility left by an earlier row. A status matching none of the branches below
        // leaves all three hidden.
        itemPossessionHolder.storageStatusIconNg.setVisibility(View.GONE);
        itemPossessionHolder.storageStatusButton.setVisibility(View.GONE);

        //状態別の表示・クリック時の処理設定
        if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_DATELATEST) {
            //最新の格納データ
            itemPossessionHolder.storageStatusIconOk.setVisibility(View.VISIBLE);

        } else if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_UNKNOWN) {
            //格納データ不明
            itemPossessionHolder.storageStatusButton.setText(R.string.ICON_item_storage_search_unknown);
            // The unknown and refresh statuses show the tappable button with different icons. The
            // click handling further down is wired only for these two.
            itemPossessionHolder.storageStatusButton.setVisibility(View.VISIBLE);

        } else if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_REFRESH) {
            //格納データ更新
            itemPossessionHolder.storageStatusButton.setText(R.string.ICON_item_storage_search_refresh);
            itemPossessionHolder.storageStatusButton.setVisibility(View.VISIBLE);

        } else if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_NON_CHOCOBO
                || storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_NON_RETAINER) {
            //バッグ未取得・リテイナー未雇用
            itemPossessionHolder.storageStatusIconNg.setText(R.string.ICON_storage_empty);
            // No-chocobo and no-retainer share the empty icon in the disabled color. The color is
            // looked up by resource name at runtime through ResourceUtil.
            itemPossessionHolder.storageStatusIconNg.setTextColor(ResourceUtil.getColor(context,
                    "ItemCharacterSelectIconDisableColor"));
            itemPossessionHolder.storageStatusIconNg.setVisibility(View.VISIBLE);

        } else if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_RETAINER_RENAME) {
            //リテイナー名が変更された
            itemPossessionHolder.storageStatusIconNg.setText(R.string.ICON_storage_invalid);
            // A renamed retainer uses the invalid icon in the alert color instead.
            itemPossessionHolder.storageStatusIconNg.setTextColor(ResourceUtil.getColor(context,
                    "ItemCharacterSelectIconAlertColor"));
            itemPossessionHolder.storageStatusIconNg.setVisibility(View.VISIBLE);
        }

        //保有品数dataの表示制御
        boolean storageUnknown = false;
        // Unknown, no-chocobo, no-retainer and rename each set a message and mark the counts
        // unknown. Every other status, including latest and refresh, falls through to the final
        // branch and shows counts.
        if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_UNKNOWN) {
            //格納数不明
            itemPossessionHolder.layout_storage_none.setText(R.string.i013_result_unknown);
            storageUnknown = true;

        } else if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_NON_CHOCOBO) {
            //チョコボ未取得
            itemPossessionHolder.layout_storage_none.setText(R.string.blank_message_chocobo_bag);
            storageUnknown = true;

        } else if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_NON_RETAINER) {
            //リテイナー未雇用
            itemPossessionHolder.layout_storage_none.setText(R.string.blank_message_retainer_list);
            storageUnknown = true;

        } else if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_RETAINER_RENAME) {
            //リテイナー名が変更された
            itemPossessionHolder.layout_storage_none.setText(R.string.i013_result_unknown);
            storageUnknown = true;

        } else {
            //正常に取得できた場合
            displayCountStyle(itemPossessionHolder.nqCount, itemPossessionHolder.nqOver,
                    storage.stackNq);
            // Each quality is styled independently. For example, NQ 5, HQ 0 and masterpiece 1200
            // show a base-colored 5, a none-colored 0, and a capped 999 with its over marker and a
            // popup.
            displayCountStyle(itemPossessionHolder.hqCount, itemPossessionHolder.hqOver,
                    storage.stackHq);
            displayCountStyle(itemPossessionHolder.masterpieceCount, itemPossessionHolder.masterpieceOver,
                    storage.stackMasterpiece);
        }

        //在庫数表示用Viewの表示制御
        if (storageUnknown) {
            itemPossessionHolder.layout_storage_exist.setVisibility(View.GONE);
            itemPossessionHolder.layout_storage_none_view.setVisibility(View.VISIBLE);
        } else {
            itemPossessionHolder.layout_storage_exist.setVisibility(View.VISIBLE);
            itemPossessionHolder.layout_storage_none_view.setVisibility(View.GONE);
        }

        //アイコンをタップした際の処理
        if (listener != null) {
          // Only unknown and refresh forward taps. Other statuses get an empty listener, so a
          // recycled button does not keep the previous row's callback.
          if (storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_UNKNOWN
                  || storage.storageStatus == ItemPossessionDto.STORAGE_STATUS_REFRESH) {
            itemPossessionHolder.storageStatusButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
                  //タップイベントの受け渡しを行う
                  listener.storageSearchRefresh(storage.characterId);
              }
            });
          } else {
            //タップしても何もしない
            itemPossessionHolder.storageStatusButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View view) {
              }
            });
          }
        }
        // The button is enabled on every bind regardless of status, even though it is only visible
        // for unknown and refresh.
        itemPossessionHolder.storageStatusButton.setEnabled(true);
  }

    ///保有品数 各数値のスタイル設定
    private void displayCountStyle(TextView countView, TextView overView, Integer stack) {
        String numStr, colorType;
        // INVISIBLE rather than GONE keeps the over marker's space in the layout when it is not
        // shown.
        int visible = View.INVISIBLE;

        ///所持本数の表示
        if (stack == 0) {
            //スタックが0件の場合
            numStr = String.valueOf(stack);
            colorType = "ItemSearchNumTxtNoneColor";

        } else if (stack > STACK_OVER) {
            //スタックが上限を突破した場合
            numStr = String.valueOf(String.valueOf(STACK_OVER));
            colorType = "ItemSearchNumTxtLimitColor";
            visible = View.VISIBLE;

            //Toastでのデータ表示
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            // Shows the full count in a popup anchored on countView, formatted with the default
            // locale's grouping (1234 becomes 1,234 in an English locale). The popup fires on
            // every bind of such a row, including rebinds while scrolling.
            ToastUtil.popup(context, countView, R.layout.popup_item_possession, R.id.pop_item_possession_cnt,
                    numberFormat.format(stack), 0,
                    2, 2000);

        } else {
            //通常の場合
            numStr = String.valueOf(stack);
            colorType = "ItemSearchNumTxtBaseColor";
        }
        // Worked through for stack 1500: numStr is "999", the color is the limit color, and
        // visible is VISIBLE. The capped text is inserted into the i013_result_count string
        // resource.
        countView.setText(ResourceUtil.getString(context, "i013_result_count",
                Collections.singletonList(String.valueOf(numStr))));
        countView.setTextColor(ResourceUtil.getColor(context, colorType));

        ///上限超過表示の設定
        overView.setText(R.string.i013_result_count_limit);
        overView.setTextColor(ResourceUtil.getColor(context, "ItemSearchNumTxtLimitColor"));
        overView.setVisibility(visible);

    }

    //ViewHolderクラス
    private class ItemPossessionViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENAppIcon storageIcon;
        private TextView storageName;
        private QUANEFENAppIcon storageStatusButton;
        private QUANEFENAppIcon storageStatusIconOk;
        private QUANEFENAppIcon storageStatusIconNg;

        private LinearLayout layout_storage_exist;
        private TextView layout_storage_none;
        private RoundedCornersLinearLayout layout_storage_none_view;

        private TextView nqCount;
        private TextView nqOver;
        private TextView hqCount;
        private TextView hqOver;
        private TextView masterpieceCount;
        private TextView masterpieceOver;

        /**
         * Looks up each child once when the row is inflated, and later binds reuse these
         * references. The casts assume row_item_possession declares these ids with these view
         * types.
         */
        private ItemPossessionViewHolder(View itemView) {
            super(itemView);
            storageIcon = (QUANEFENAppIcon)itemView.findViewById(R.id.storage_icon);
            storageName = (TextView)itemView.findViewById(R.id.storage_name);
            storageStatusButton = (QUANEFENAppIcon)itemView.findViewById(R.id.storage_status_button);
            storageStatusIconOk = (QUANEFENAppIcon)itemView.findViewById(R.id.storage_status_icon_ok);
            storageStatusIconNg = (QUANEFENAppIcon)itemView.findViewById(R.id.storage_status_icon_ng);

            layout_storage_exist = (LinearLayout)itemView.findViewById(R.id.storage_data);
            layout_storage_none = (TextView)itemView.findViewById(R.id.storage_data_none);
            layout_storage_none_view = (RoundedCornersLinearLayout)
                    itemView.findViewById(R.id.storage_data_none_view);

            nqCount = (TextView)itemView.findViewById(R.id.nq_cnt);
            nqOver = (TextView)itemView.findViewById(R.id.nq_cnt_over);
            hqCount = (TextView)itemView.findViewById(R.id.hq_cnt);
            hqOver = (TextView)itemView.findViewById(R.id.hq_cnt_over);
            masterpieceCount = (TextView)itemView.findViewById(R.id.masterpiece_cnt);
            masterpieceOver = (TextView)itemView.findViewById(R.id.masterpiece_cnt_over);

    }

    }

}
