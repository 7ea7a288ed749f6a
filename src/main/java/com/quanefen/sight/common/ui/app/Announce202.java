/*
 * Market panel whose message is the announce tagged "Market_SellList_Start_Ok", set once during
 * construction. setup passes the retainer selection to an Announce021 row, which shows the
 * numbered retainer icon, the retainer name, the town image and the listing count. It matches the
 * stop panel apart from this tag and its layout.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.dto.app.SightAnnounce;
import com.quanefen.sight.model.MarketListingRetainerSelection;

public class Announce202 extends LinearLayout {

    private Announce021 announce021;
    private Announce announce;

    public Announce202(Context context) {
        super(context);
        initialize();
    }

    public Announce202(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce202(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce202, this);
        announce = findViewById(R.id.announce);
        announce021 = findViewById(R.id.announce021);
        SightAnnounce sightAnnounce = DataStorage.getInstance().getAnnounceByTag("Market_SellList_Start_Ok");
        announce.setAnnounce(sightAnnounce);
    }

    /**
     * The row skips a null town or count, so a selection without them leaves those parts showing
     * earlier values.
     */
    public void setup(MarketListingRetainerSelection selection) {
        announce021.setup(selection);
    }

}
