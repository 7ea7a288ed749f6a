/*
 * Binds currency history entries to rows that show the item's icon and name, a signed amount with
 * a currency image, and a formatted date. Each entry's typeName is matched by tag against the
 * bridge items read from DataStorage when the adapter is constructed, and entries without a match
 * are hidden. historyType, fixed for the adapter's lifetime, chooses the amount format, color and
 * currency image for every row.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.CurrencyHistoryDto;
import com.quanefen.sight.dto.game.SightBridgeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * 通貨履歴のアダプター
 */
public class CurrencyHistoryAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final int historyType;
    /**
     * Read once in the constructor and searched on every bind.
     */
    private final List<SightBridgeItem> bridgeItems;

    public CurrencyHistoryAdapter(Context context, int historyType) {
        // Starts empty. The entries live in BaseRecyclerAdapter's items list, which
        // onBindViewHolder reads by position.
        super(new ArrayList<>());
        this.context = context;
        this.historyType = historyType;
        this.bridgeItems = DataStorage.getInstance().getBridgeItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_currency_history, viewGroup, false);
        return new CurrencyHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CurrencyHistoryViewHolder holder = (CurrencyHistoryViewHolder) viewHolder;
        // Every entry is cast to CurrencyHistory, so the list may hold only that type.
        final CurrencyHistoryDto.CurrencyHistory history = (CurrencyHistoryDto.CurrencyHistory) items.get(position);

        // Finds the first bridge item whose tag equals the entry's typeName. The result is null
        // when none matches.
        SightBridgeItem bridgeItem = IterableUtils.find(bridgeItems, new Predicate<SightBridgeItem>() {
            @Override
            public boolean evaluate(SightBridgeItem object) {
                return object.tag.equals(history.typeName);
            }
        });

        if (bridgeItem != null) {
            // The icon text is the string resource named "ICON_" plus the bridge item's icon name.
            String icon = ResourceUtil.getString(context, "ICON_" + bridgeItem.icon, null);
            holder.categoryIcon.setText(icon);
            holder.itemNameTextView.setText(bridgeItem.name);
            // Reset to VISIBLE because the recycled holder may have been hidden by an earlier
            // bind.
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

        setAmount(holder, history);

        // The entry's createdAt is inserted as the single argument of the date-time format string.
        String dateText = ResourceUtil.getString(context, "pa021_history_date_time", null, Collections.singletonList(history.createdAt));
        holder.dateTextView.setText(dateText);
    }

    /**
     * Type 1 uses the minus format with the point color and point image. Type 2 uses the plus
     * format with the medal color and coin image. Type 3 uses the minus format with the medal
     * color and coin image. Any other value leaves these views as the recycled row had them.
     */
    private void setAmount(CurrencyHistoryViewHolder holder, CurrencyHistoryDto.CurrencyHistory history) {
        switch (historyType) {
            case 1:
                holder.amountTextView.setText(ResourceUtil.getString(context, "pa021_history_coin_minus", Collections.singletonList(String.valueOf(history.amount))));
                holder.amountTextView.setTextColor(ResourceUtil.getColor(context, "PaymentTxtPointColor"));
                holder.currencyImageView.setImageResource(ResourceUtil.getAttribute(context, "PaymentPointTabImage"));
                break;
            case 2:
                holder.amountTextView.setText("+" + history.amount);
                holder.amountTextView.setText(ResourceUtil.getString(context, "pa021_history_coin_plus", Collections.singletonList(String.valueOf(history.amount))));
                holder.amountTextView.setTextColor(ResourceUtil.getColor(context, "PaymentTxtMedalColor"));
                holder.currencyImageView.setImageResource(ResourceUtil.getAttribute(context, "PaymentCoinTabImage"));
                break;
            case 3:
                holder.amountTextView.setText(ResourceUtil.getString(context, "pa021_history_coin_minus", Collections.singletonList(String.valueOf(history.amount))));
                holder.amountTextView.setTextColor(ResourceUtil.getColor(context, "PaymentTxtMedalColor"));
                holder.currencyImageView.setImageResource(ResourceUtil.getAttribute(context, "PaymentCoinTabImage"));
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the row's five views once per inflated row, so later binds reuse them without
     * searching the layout again.
     */
    private class CurrencyHistoryViewHolder extends RecyclerView.ViewHolder {

        private QUANEFENAppIcon categoryIcon;
        private TextView itemNameTextView;
        private TextView dateTextView;
        private TextView amountTextView;
        private ImageView currencyImageView;

        private CurrencyHistoryViewHolder(View view) {
            super(view);
            categoryIcon = view.findViewById(R.id.icon_category);
            itemNameTextView = view.findViewById(R.id.txt_item);
            dateTextView = view.findViewById(R.id.txt_date);
            amountTextView = view.findViewById(R.id.txt_amount);
            currencyImageView = view.findViewById(R.id.img_currency);
        }
    }
}
