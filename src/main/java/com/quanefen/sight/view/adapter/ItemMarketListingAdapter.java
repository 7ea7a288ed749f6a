/*
 * Lists market listings as rows showing an hq marker, materia count, unit price, quantity, total
 * price and the image of the town where the listing was registered. Rows come from
 * BaseRecyclerAdapter's items list, and the town is looked up in DataStorage on each bind. Tapping
 * a row reports its listing to the listener, when one was given.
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
import com.quanefen.sight.common.ui.app.QUANEFENTextView;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.game.Town;

import java.util.ArrayList;
import java.util.Collections;

public class ItemMarketListingAdapter extends BaseRecyclerAdapter {
    private final Context context;
    /**
     * May be null; rows then get no click listener.
     */
    private final OnListingClickListener listener;

    public ItemMarketListingAdapter(Context context, OnListingClickListener listener) {
        super(new ArrayList<ItemMarketListingDto.BaseMarketListing>());

        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_market_listing, parent, false);
        return new ItemMarketListingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemMarketListingViewHolder viewHolder = (ItemMarketListingViewHolder) holder;

        final ItemMarketListingDto.BaseMarketListing listing = (ItemMarketListingDto.BaseMarketListing) items.get(position);
        // INVISIBLE keeps the marker's space, so the columns stay aligned.
        viewHolder.hqIcon.setVisibility(listing.hq == 1 ? View.VISIBLE : View.INVISIBLE);
        // A null text leaves the field empty when there are no materias, so a 0 is never printed.
        viewHolder.materiaTextView.setText(listing.materias > 0 ? String.valueOf(listing.materias) : null);
        viewHolder.unitPriceTextView.setText(
                ResourceUtil.getString(
                        context,
                        "format_price_gil",
                        Collections.singletonList(NumberUtil.format(listing.sellPrice))
                )
        );
        viewHolder.stackTextView.setText(String.valueOf(listing.stack));
        // The total is unit price times quantity, formatted the same way. A sellPrice of 1200 with
        // a stack of 5 shows 6000, formatted by NumberUtil inside format_price_gil.
        viewHolder.totalPriceTextView.setText(
                ResourceUtil.getString(
                        context,
                        "format_price_gil",
                        Collections.singletonList(NumberUtil.format(listing.sellPrice * listing.stack))
                )
        );

        // registerTown is looked up in DataStorage. The town's image value is resolved by
        // ResourceUtil.getAttribute to the resource id given to setImageResource. An unknown town
        // hides the image but keeps its space.
        Town town = DataStorage.getInstance().getTown(listing.registerTown);
        if (town != null) {
            viewHolder.townImageView.setImageResource(ResourceUtil.getAttribute(context, town.image));
            viewHolder.townImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.townImageView.setVisibility(View.INVISIBLE);
        }

        // The last row has no divider, so the list does not end with a line.
        viewHolder.divider.setVisibility(position == items.size()-1 ? View.GONE : View.VISIBLE);

        // The listener is final, so either every bind sets the click listener, replacing any one
        // left on a recycled row, or no bind ever does.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListingClick(listing);
                }
            });
        }
    }

    private class ItemMarketListingViewHolder extends RecyclerView.ViewHolder {
        private QUANEFENTextView hqIcon;
        private TextView materiaTextView;
        private TextView unitPriceTextView;
        private TextView stackTextView;
        private TextView totalPriceTextView;
        private ImageView townImageView;
        private View divider;

        private ItemMarketListingViewHolder(View itemView) {
            super(itemView);

            hqIcon = (QUANEFENTextView) itemView.findViewById(R.id.icon_hq);
            materiaTextView = (TextView) itemView.findViewById(R.id.txt_materia);
            unitPriceTextView = (TextView) itemView.findViewById(R.id.txt_unit_price);
            stackTextView = (TextView) itemView.findViewById(R.id.txt_stack);
            totalPriceTextView = (TextView) itemView.findViewById(R.id.txt_total_price);
            townImageView = (ImageView) itemView.findViewById(R.id.img_town);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public interface OnListingClickListener {
        void onListingClick(ItemMarketListingDto.BaseMarketListing listing);
    }
}
