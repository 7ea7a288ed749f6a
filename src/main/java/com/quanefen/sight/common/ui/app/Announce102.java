/*
 * Same shape as the single-item move panel, but for several items. Construction fixes the message
 * to the announce tagged "Item_Move_Plural_Ok". setup sends the storage and inventory pair to
 * Announce011's moveItem and the whole item list to an Announce013 strip, which shows the item
 * images and their count.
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

import java.util.List;

public class Announce102 extends LinearLayout {

    private Announce011 announce011;
    private Announce013 announce013;

    public Announce102(Context context) {
        super(context);
        initialize();
    }

    public Announce102(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce102(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce102, this);
        announce011 = findViewById(R.id.announce011);
        announce013 = findViewById(R.id.announce013);
        Announce announce = findViewById(R.id.announce);
        SightAnnounce sightAnnounce = DataStorage.getInstance().getAnnounceByTag("Item_Move_Plural_Ok");
        announce.setAnnounce(sightAnnounce);
    }

    public void setup(String fromStorage, ItemListDto.Inventory fromInventory, String toStorage, ItemListDto.Inventory toInventory, List<ItemListDto.FullItem> items) {
        announce011.moveItem(fromStorage, fromInventory, toStorage, toInventory);
        // The list must not be null, because the strip reads its size; an empty list shows a count
        // of 0.
        announce013.setup(items);
    }
}
