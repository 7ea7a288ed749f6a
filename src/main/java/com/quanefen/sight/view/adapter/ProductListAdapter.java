/*
 * Lists currency packs that can be bought, each row showing the total coin amount, the store
 * price, a paid and free breakdown, and a buy button. The user's role and the role value that
 * blocks purchases are read once when the adapter is created. A tap on buy either opens a suspend
 * dialog, when the role equals that value, or passes the row's product to the caller's
 * OnClickListener.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.ProductListModel;

import java.util.ArrayList;

public class ProductListAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final OnClickListener listener;

    /**
     * Boxed, and unboxed by the == comparisons below, so it must be non-null whenever a row is
     * bound or clicked.
     */
    private final Integer currentRole;
    private final int noSubscriptionRole;

    public ProductListAdapter(Context context, OnClickListener listener) {
        super(new ArrayList());
        this.context = context;
        this.listener = listener;

        this.currentRole = SightApplication.getInstance().getRole();
        // The role value at which buying is refused with a dialog.
        this.noSubscriptionRole = DataStorage.getInstance().getAppDefineInteger("LOGIN_ROLE_OK_LIMIT");
    }

    private class ProductListViewHolder extends RecyclerView.ViewHolder {
        private TextView amountTextView;
        private TextView priceTextView;
        private LinearLayout breakdownView;
        private TextView paidAmountTextView;
        private TextView freeAmountTextView;
        private Button buyButton;
        private View divider;

        private ProductListViewHolder(View itemView) {
            super(itemView);

            amountTextView = itemView.findViewById(R.id.txt_amount);
            priceTextView = itemView.findViewById(R.id.txt_price);
            breakdownView = itemView.findViewById(R.id.view_breakdown);
            paidAmountTextView = itemView.findViewById(R.id.txt_amount_paid);
            freeAmountTextView = itemView.findViewById(R.id.txt_amount_free);
            buyButton = itemView.findViewById(R.id.btn_buy);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_currency_shop, parent, false);
        return new ProductListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductListViewHolder productListViewHolder = (ProductListViewHolder) holder;

        ProductListModel.UIProduct product = (ProductListModel.UIProduct) items.get(position);

        // The total is paid plus free coins. Example: 100 paid and 20 free show as 120.
        productListViewHolder.amountTextView.setText(String.valueOf(product.productDetails.coinPaid + product.productDetails.coinFree));
        // The price string comes already formatted from the SKU details.
        productListViewHolder.priceTextView.setText(product.skuDetails.getPrice());

        productListViewHolder.paidAmountTextView.setText(String.valueOf(product.productDetails.coinPaid));
        productListViewHolder.freeAmountTextView.setText(String.valueOf(product.productDetails.coinFree));

        // The breakdown is hidden when there are no free coins, because the total then equals the
        // paid amount.
        productListViewHolder.breakdownView.setVisibility(product.productDetails.coinFree == 0 ? View.GONE : View.VISIBLE);

        // Each bind sets a new listener, replacing the one left by the row this holder showed
        // before, so a tap always refers to this row's product.
        productListViewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentRole == noSubscriptionRole) {
                    // The dialog content is looked up by tag from the stored definitions, and the
                    // listener is not called in this case.
                    SightDialog dialog = DataStorage.getInstance().getDialogByTag("Payment_Buy_Ng_Game_Suspend");
                    SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(context, dialog, null);
                    sightDialogBuilder.show();
                }
                else if (listener != null) {
                    listener.onProductClick(product);
                }
            }
        });
        // The button is dimmed for the blocked role but stays clickable, so a tap still opens the
        // explaining dialog.
        productListViewHolder.buyButton.setAlpha(currentRole == noSubscriptionRole ? 0.5f: 1.0f);

        // Only the last row hides its divider.
        productListViewHolder.divider.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Implemented by the caller that starts the purchase for the chosen product.
     */
    public interface OnClickListener {
        void onProductClick(ProductListModel.UIProduct product);
    }
}
