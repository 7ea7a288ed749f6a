/*
 * Shows the retainer selections that the presenter loads and lets the user pick one, passing that
 * choice back to the presenter. onCreate builds the presenter from the application's item and
 * market services and asks it to load selections, and the presenter answers through the contract's
 * View methods. Taps are serialised by the inTransition flag: a tap sets it, and either the rename
 * dialog's button or onSelectionProcessed clears it. The items screen is opened for a result, and
 * a returned SELECTION is handed back to the presenter, whose resumeListing callback shows the
 * announce202 banner.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ItemService;
import com.quanefen.sight.api.MarketService;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.Announce202;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.contract.MarketListingRetainerSelectContract;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.MarketListingRetainerSelection;
import com.quanefen.sight.presenter.MarketListingRetainerSelectPresenter;
import com.quanefen.sight.view.adapter.MarketListingRetainerSelectAdapter;
import com.quanefen.sight.view.util.AnimationUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketListingRetainerSelectActivity extends BaseActivity implements MarketListingRetainerSelectContract.View,
        MarketListingRetainerSelectAdapter.OnClickListener {
    private RecyclerView listView;
    private MarketListingRetainerSelectAdapter listAdapter;
    private MarketListingRetainerSelectContract.UserActions marketListRetainerSelectPresenter;
    private Announce202 announce202;
    /**
     * Blocks repeated taps while one selection is being handled; a renamed-retainer dialog or a
     * stopListing request leaves it true until that path finishes.
     */
    private boolean inTransition = false;
    /**
     * Both flags come from the launching intent and are only forwarded unchanged to the items
     * activity.
     */
    private boolean displayBuddy;
    private boolean isOnWkt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the layout or presenter is set up if the activity is already finishing
        // after the base class's onCreate.
        if (isFinishing()) { return; }

        // When the extras are absent, DISPLAY_BUDDY defaults to true and WKT to false.
        displayBuddy = getIntent().getBooleanExtra("DISPLAY_BUDDY", true);
        isOnWkt = getIntent().getBooleanExtra("WKT", false);
        setContentView(R.layout.activity_market_listing_retainer_select);
        setupViews();
        setActionBarTitle(R.string.e001_title);

        // The guide URL is resolved once here and opened in the common web view when the action
        // bar title is long-pressed.
        final String guideLink = UrlProvider.getInstance().getAppGuideWebView(this);
        setActionBarTitleLongClick(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getCommonWebView().show(guideLink, "guide");
                return true;
            }
        });

        ItemService itemService = ((SightApplication) getApplicationContext()).getItemService();
        MarketService marketListingService = ((SightApplication) getApplicationContext()).getMarketService();
        // setupViews must run before this call, because showSelections uses listView and
        // listAdapter.
        marketListRetainerSelectPresenter = new MarketListingRetainerSelectPresenter(this, itemService, marketListingService);
        marketListRetainerSelectPresenter.loadSelections();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only cancelled results that carry an intent are handled; if that intent has no SELECTION
        // extra, null is passed on to the presenter.
        if (resultCode == RESULT_CANCELED && data != null) {
            MarketListingRetainerSelection sel = (MarketListingRetainerSelection) data.getSerializableExtra("SELECTION");
            marketListRetainerSelectPresenter.resumeListing(sel);
        }
    }

    private void setupViews() {
        listView = (RecyclerView) findViewById(R.id.recycler_retainer_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);
        listAdapter = new MarketListingRetainerSelectAdapter(this, this);
        listView.setAdapter(listAdapter);

        announce202 = findViewById(R.id.announce202);
    }

    @Override
    public void showSelections(List<MarketListingRetainerSelection> items) {
        // With no selections, the progress bar is hidden at once and the blank-list warning is
        // shown, with the lodestone label as its ButtonAction parameter.
        if (items.isEmpty()) {
            hideProgressBar();
            Map<String,List<String>> params = new HashMap<>();
            params.put("ButtonAction", Collections.singletonList(getString(R.string.LANG_lodestone)));
            showWarning("Retainer_List_Blank", params, null);
        } else {
            // The progress bar stays visible until the RecyclerView lays out the new items; the
            // listener removes itself, so it runs once per call.
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    hideProgressBar();
                    listView.removeOnLayoutChangeListener(this);
                }
            });
            listAdapter.setItemsAndRefresh(items);
            hideWarning();
        }
    }

    @Override
    public void onSelectionClick(MarketListingRetainerSelection selection) {
        if (!inTransition) {
            inTransition = true;
            // A renamed retainer cannot go on: the dialog's main button only clears inTransition,
            // and no presenter call is made.
            if (selection.retainer.isRenamed) {
                SightDialog dialogData = DataStorage.getInstance().getDialogByTag("Retainer_Ng_Rename");
                SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialogData, null);
                dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inTransition = false;
                    }
                });
                dialogBuilder.show();
            } else {
                // inTransition stays true here until the presenter reports back through
                // onSelectionProcessed.
                marketListRetainerSelectPresenter.stopListing(selection);
            }
        }
    }

    @Override
    public void onSelectionProcessed() {
        inTransition = false;
    }

    @Override
    public void resumeListing(MarketListingRetainerSelection selection) {
        announce202.setup(selection);
        // The banner is filled from the returned selection, then animated in and faded with 3000
        // passed as the duration argument.
        AnimationUtil.slideFromBottomAndFadeOut(this, announce202, 3000);
    }

    @Override
    public void startMarketListingActivity(MarketListingRetainerSelection selection) {
        Intent intent = new Intent(this, MarketListingRetainerItemsActivity.class);
        intent.putExtra("SELECTION", selection);
        intent.putExtra("DISPLAY_BUDDY", displayBuddy);
        intent.putExtra("WKT", isOnWkt);
        startActivityForResult(intent, RESULT_CANCELED);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }
}
