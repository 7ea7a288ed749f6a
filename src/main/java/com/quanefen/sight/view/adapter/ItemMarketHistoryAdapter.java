/*
 * Lists past market sales as rows showing price, quantity, sale date and an hq marker. Tapping a
 * row expands or collapses a buyer section. Rows come from BaseRecyclerAdapter's items list. The
 * adapter's own visibleBuyViews records which positions are expanded; each bind rereads it, so the
 * open state survives view recycling.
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
import com.quanefen.sight.common.ui.app.QUANEFENTextView;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.TransactionHistoryDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemMarketHistoryAdapter extends BaseRecyclerAdapter {
    private final Context context;
    /**
     * Positions whose buyer section is open. Each position appears at most once, because onClick
     * adds a position only when it is absent.
     */
    private List<Integer> visibleBuyViews;

    public ItemMarketHistoryAdapter(Context context) {
        super(new ArrayList<TransactionHistoryDto.BaseTransactionHistory>());

        this.context = context;
        this.visibleBuyViews = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_market_history, parent, false);
        return new ItemMarketHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemMarketHistoryViewHolder viewHolder = (ItemMarketHistoryViewHolder) holder;

        TransactionHistoryDto.BaseTransactionHistory history = (TransactionHistoryDto.BaseTransactionHistory) items.get(position);
        // INVISIBLE rather than GONE keeps the marker's space, so the columns line up whether or
        // not hq is 1.
        viewHolder.hqIcon.setVisibility(history.hq == 1 ? View.VISIBLE : View.INVISIBLE);
        // The price is NumberUtil.format of sellPrice placed into the format_price_gil string
        // resource.
        viewHolder.priceTextView.setText(
                ResourceUtil.getString(
                        context,
                        "format_price_gil",
                        Collections.singletonList(NumberUtil.format(history.sellPrice))
                )
        );
        viewHolder.stackTextView.setText(String.valueOf(history.stack));
        viewHolder.dateTextView.setText(
                ResourceUtil.getString(
                        context,
                        "format_market_date",
                        null,
                        Collections.singletonList(history.buyRealDate)
                )
        );

        viewHolder.buyCharacterTextView.setText(
                ResourceUtil.getString(
                        context,
                        "p004_history_buyer",
                        Collections.singletonList(history.buyCharacterName)
                )
        );
        // Reapplied on every bind, because a recycled holder may still show the open state of
        // another position.
        viewHolder.buyView.setVisibility(visibleBuyViews.contains(position) ? View.VISIBLE : View.GONE);
        // Toggles both the stored state and the current view directly, with no notify call, so
        // only this row changes. For example, tapping position 3 adds 3 and shows the section;
        // tapping it again removes 3 and hides the section.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (visibleBuyViews.contains(position)) {
                    // Integer.valueOf makes this a remove by value; remove(int) would instead drop
                    // the element at that index.
                    visibleBuyViews.remove(Integer.valueOf(position));
                    viewHolder.buyView.setVisibility(View.GONE);
                } else {
                    visibleBuyViews.add(position);
                    viewHolder.buyView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The last row has no divider.
        viewHolder.divider.setVisibility(position == items.size()-1 ? View.GONE : View.VISIBLE);
    }

    private class ItemMarketHistoryViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENTextView hqIcon;
        private TextView priceTextView;
        private TextView stackTextView;
        private TextView dateTextView;
        private LinearLayout buyView;
        private TextView buyCharacterTextView;
        private View divider;

        private ItemMarketHistoryViewHolder(View itemView) {
            super(itemView);

            hqIcon = (QUANEFENTextView) itemView.findViewById(R.id.icon_hq);
            priceTextView = (TextView) itemView.findViewById(R.id.txt_price);
            stackTextView = (TextView) itemView.findViewById(R.id.txt_stack);
            dateTextView = (TextView) itemView.findViewById(R.id.txt_date);
            buyView = (LinearLayout) itemView.findViewById(R.id.view_buy);
            buyCharacterTextView = (TextView) itemView.findViewById(R.id.txt_buy_character);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
