/*
 * Counterpart of the receiving panel, built on the announce112 layout. setup forwards the price
 * and both inventories to Announce011's giveGil instead of receiveGil. No announce message is
 * looked up in this class.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.ItemListDto;

public class Announce112 extends LinearLayout {

    private Announce011 announce011;

    public Announce112(Context context) {
        super(context);
        initialize();
    }

    public Announce112(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce112(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce112, this);
        announce011 = findViewById(R.id.announce011);
    }

    /**
     * The base and target inventories are passed in the same order they arrive, so callers must
     * match the order giveGil expects.
     */
    public void setup(Integer price, ItemListDto.Inventory baseInventory, ItemListDto.Inventory targetInventory) {
        announce011.giveGil(price, baseInventory, targetInventory);
    }

}
