/*
 * Shows a read-only list of past sales, one transaction history entry per row. Each row shows the
 * item icon, a stack count for stackable items, the name with an HQ glyph, the buyer, the date and
 * the price. The divider is hidden on the last row. Rows have no click handling.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MarketSalesHistoryAdapter extends BaseRecyclerAdapter {
    private final Context context;

    public MarketSalesHistoryAdapter(Context context) {
        super(new ArrayList<TransactionHistoryDto.FullTransactionHistory>());
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketSalesHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.row_market_sales_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketSalesHistoryViewHolder itemHolder = (MarketSalesHistoryViewHolder) holder;
        // Relies on the base list holding only FullTransactionHistory entries, as seeded by the
        // constructor.
        TransactionHistoryDto.FullTransactionHistory history = (TransactionHistoryDto.FullTransactionHistory) items.get(position);

        ImageUtil.loadImage(context, itemHolder.itemImageView, UrlProvider.getInstance()
                .getItemIconSnQu(context, history.catalogId, history.hq == 1), null, null);

        // The stack is shown only when the item can stack, so maxStack 99 with stack 5 shows "5"
        // and maxStack 1 shows nothing. Setting null also clears a number left from a recycled
        // row.
        itemHolder.stackTextView.setText(history.itemDetails.maxStack > 1 ? String.valueOf(history.stack) : null);

        String hqSuffix = history.hq == 1 ? context.getString(R.string.ICON_hq) : "";
        // Non-HQ items get an empty suffix, so the text ends with a trailing space after the name.
        itemHolder.itemTextView.setText(history.itemDetails.name + " " + hqSuffix);

        itemHolder.characterTextView.setText(history.buyCharacterName);
        // The buyer's date is the only argument passed to the history date format resource.
        itemHolder.dateTextView.setText(ResourceUtil.getString(context, "format_retainer_history_date", null, Collections.singletonList(history.buyRealDate)));
        // The sale price is converted with intValue and grouped by NumberUtil before it is placed
        // in the price format.
        itemHolder.priceTextView.setText(ResourceUtil.getString(context, "format_price_gil", Collections.singletonList(NumberUtil.format(history.sellPrice.intValue()))));

        // The divider is hidden only at the last position; with 3 items, position 2 hides it and
        // positions 0 and 1 show it.
        itemHolder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    private class MarketSalesHistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImageView;
        private TextView stackTextView;
        private TextView itemTextView;
        private TextView dateTextView;
        private TextView characterTextView;
        private TextView priceTextView;
        private View divider;

        private MarketSalesHistoryViewHolder(View itemView) {
            super(itemView);
            itemImageView      = (ImageView) itemView.findViewById(R.id.img_item);
            stackTextView      = (TextView) itemView.findViewById(R.id.txt_stack);
            itemTextView       = (TextView) itemView.findViewById(R.id.txt_item);
            dateTextView       = (TextView) itemView.findViewById(R.id.txt_date);
            characterTextView  = (TextView) itemView.findViewById(R.id.txt_character);
            priceTextView      = (TextView) itemView.findViewById(R.id.txt_price);
            divider            = itemView.findViewById(R.id.divider);
        }
    }
}
