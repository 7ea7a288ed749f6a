/*
 * Panel whose message is the announce tagged "Item_Delete_Ok", looked up in DataStorage once at
 * construction. Unlike the move and sell panels it has no Announce011 child. setup only shows the
 * item through Announce012 and hands the listener to the Announce014 tap panel, which ignores taps
 * while the listener is null.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.app.SightAnnounce;

public class Announce104 extends LinearLayout {

    private Announce012 announce012;
    private Announce014 announce014;

    public Announce104(Context context) {
        super(context);
        initialize();
    }

    public Announce104(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce104(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce104, this);
        announce012 = findViewById(R.id.announce012);
        announce014 = findViewById(R.id.announce014);
        Announce announce = findViewById(R.id.announce);
        SightAnnounce sightAnnounce = DataStorage.getInstance().getAnnounceByTag("Item_Delete_Ok");
        announce.setAnnounce(sightAnnounce);
    }

    /**
     * Calling setup again replaces the tap target held by the Announce014 child.
     */
    public void setup(ItemListDto.FullItem item, View.OnClickListener listener) {
        announce012.setup(item);
        announce014.setup(listener);
    }
}
