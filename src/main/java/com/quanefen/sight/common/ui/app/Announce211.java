/*
 * Inflates a panel that shows the stored announcement text under the "Market_Buy_Ok" tag and holds
 * two child views, announce011 and announce012. Every constructor runs initialize, so the children
 * are found and the text is set before setup can be called. setup then passes the bought amount to
 * announce011 and the listing details to announce012.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.dto.ItemMarketListingDto;
import com.quanefen.sight.dto.MarketListingByCategoryDto;
import com.quanefen.sight.dto.app.SightAnnounce;

public class Announce211 extends LinearLayout {
    private Announce011 announce011;
    private Announce012 announce012;

    public Announce211(Context context) {
        super(context);
        initialize();
    }

    public Announce211(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce211(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce211, this);

        announce011 = findViewById(R.id.announce011);
        announce012 = findViewById(R.id.announce012);

        Announce announce = findViewById(R.id.announce);
        // The text is read once, when the view is built, from the shared DataStorage instance. A
        // stored announcement that changes later is not shown in an existing view.
        SightAnnounce text = DataStorage.getInstance().getAnnounceByTag("Market_Buy_Ok");
        announce.setAnnounce(text);
    }

    /**
     * Sends each part of one purchase to one child. The amount goes to announce011; the category
     * listing, the base listing and the icon go to announce012.
     */
    public void setup(MarketListingByCategoryDto.FullMarketListingByCategory fullMarketListingByCategory, ItemMarketListingDto.BaseMarketListing baseMarketListing, int amount, String icon) {
        // Show the Announce #011
        announce011.purchaseItem(amount);

        // Show the Item Market Listing
        announce012.setup(fullMarketListingByCategory, baseMarketListing, icon);
    }
}
