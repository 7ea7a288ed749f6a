/*
 * Wraps a single Announce022 card from the announce203 layout and sets no announce message. setup
 * forwards the item, so the card's rules apply: sellPrice must parse as an integer, and the total
 * shown is unit price times stack size; for example, 300 per unit for 4 units shows 1200.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanefen.sight.R;
import com.quanefen.sight.dto.ItemListDto;

public class Announce203 extends LinearLayout {

    private Announce022 announce022;

    public Announce203(Context context) {
        super(context);
        initialize();
    }

    public Announce203(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce203(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce203, this);
        announce022 = findViewById(R.id.announce022);
    }

    public void setup(ItemListDto.FullItem item) {
        announce022.setup(item);
    }

}
