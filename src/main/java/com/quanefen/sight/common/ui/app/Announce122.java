/*
 * Panel whose message is the announce tagged "Item_Buyback_Get_Ok", read from DataStorage once at
 * construction. setup gives the same item first to Announce011 through recoverItem and then to
 * Announce012 for display. It differs from the buyback purchase panel only in this tag, its layout
 * and the Announce011 method it calls.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.app.SightAnnounce;

public class Announce122 extends LinearLayout {

    private Announce011 announce011;
    private Announce012 announce012;

    public Announce122(Context context) {
        super(context);
        initialize();
    }

    public Announce122(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce122(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce122, this);
        announce011 = findViewById(R.id.announce011);
        announce012 = findViewById(R.id.announce012);
        Announce announce = findViewById(R.id.announce);
        SightAnnounce sightAnnounce = DataStorage.getInstance().getAnnounceByTag("Item_Buyback_Get_Ok");
        announce.setAnnounce(sightAnnounce);
    }

    /**
     * The item reaches both children unchanged, and nothing here checks it for null first.
     */
    public void setup(ItemListDto.FullItem item) {
        announce011.recoverItem(item);
        announce012.setup(item);
    }

}
