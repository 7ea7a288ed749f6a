/*
 * Shows the sales history of one market retainer picked on an earlier screen. onCreate reads the
 * serialized selection from the intent, builds the retainer header and an empty list, then asks
 * the presenter to load history by that retainer's id. The presenter answers through
 * showMarketSalesHistory, which either shows a blank-list warning or fills the adapter and hides
 * the progress bar once the list has been laid out. The selection has to be read before setupViews
 * and the load call, since both of them read it.
 */
package com.quanefen.sight.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.MarketSalesHistoryContract;
import com.quanefen.sight.dto.TransactionHistoryDto;
import com.quanefen.sight.model.MarketListingRetainerSelection;
import com.quanefen.sight.presenter.MarketSalesHistoryPresenter;
import com.quanefen.sight.view.adapter.MarketSalesHistoryAdapter;

import java.util.List;

/**
 * マーケット販売履歴画面
 */
public class MarketSalesHistoryActivity extends BaseActivity implements MarketSalesHistoryContract.View {

    private MarketListingRetainerSelection selectedRetainer;
    private MarketSalesHistoryAdapter marketSalesHistoryAdapter;
    private MarketSalesHistoryContract.UserActions marketSalesHistoryPresenter;
    private RecyclerView marketSalesHistoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If super.onCreate has already called finish, stop here so no layout, views or presenter
        // are created.
        if (isFinishing()) {
            return;
        }
        // Everything after this line reads the selection, so it must be taken from the intent
        // first.
        this.selectedRetainer = (MarketListingRetainerSelection) getIntent().getSerializableExtra("SELECTION");
        setContentView(R.layout.activity_market_sales_history);
        setActionBarTitle(R.string.e030_title);
        setupViews();
        // taskManager is an inherited field, and the presenter is given this same instance.
        this.taskManager = new TaskManager();
        this.marketSalesHistoryPresenter = new MarketSalesHistoryPresenter(this, taskManager);
        this.marketSalesHistoryPresenter.loadMarketSalesHistory(this.selectedRetainer.retainer.retainerId);
    }

    private void setupViews() {
        QUANEFENAppIcon iconRetainer = findViewById(R.id.icon_retainer);
        // The icon glyph comes from a string resource named by display order: displayOrder 3 gives
        // "ICON_storage_retainer3".
        String retainerIconText = "ICON_storage_retainer" + this.selectedRetainer.displayOrder;
        iconRetainer.setText(ResourceUtil.getResource("string", retainerIconText));
        TextView txtRetainerName = findViewById(R.id.txt_retainer);
        txtRetainerName.setText(this.selectedRetainer.retainer.retainerName);
        this.marketSalesHistoryView = findViewById(R.id.recycler_market_sales_history);
        this.marketSalesHistoryView.setLayoutManager(new LinearLayoutManager(this));
        this.marketSalesHistoryAdapter = new MarketSalesHistoryAdapter(this);
        this.marketSalesHistoryView.setAdapter(this.marketSalesHistoryAdapter);
    }

    // ===================== MarketSalesHistoryContract.View ====================================

    @Override
    public void showMarketSalesHistory(List<TransactionHistoryDto.FullTransactionHistory> history) {
        // An empty list draws no rows, so the progress bar is hidden here directly instead of
        // waiting for a layout pass.
        if (history.isEmpty()) {
            hideProgressBar();
            showWarning("Market_SalesHistory_Blank", null);
        } else {
            // The listener is added before the refresh so that the layout pass the refresh
            // triggers hides the progress bar once rows are drawn. It then removes itself, so
            // later layouts don't call hideProgressBar again.
            this.marketSalesHistoryView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    hideProgressBar();
                    marketSalesHistoryView.removeOnLayoutChangeListener(this);
                }
            });
            this.marketSalesHistoryAdapter.setItemsAndRefresh(history);
            // Clears a blank-history warning that an earlier empty result may have left on screen.
            hideWarning();
        }
    }
}
