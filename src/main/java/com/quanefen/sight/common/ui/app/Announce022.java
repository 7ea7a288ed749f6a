/*
 * Fills a rounded card for one item on sale: its icon, its name with a quality marker, the unit
 * price, the stack size and the total price. initialize binds the child views once, and setup
 * writes them from a FullItem. The same hq check picks both the icon variant and the HQ marker, so
 * the two always agree.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.util.ItemUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.view.util.ImageUtil;

public class Announce022 extends RoundedCornersRelativeLayout {

    private ImageView itemImageView;
    private TextView itemTextView;
    private LinearLayout settingsView;
    private TextView unitPriceTextView;
    private TextView countTextView;
    private TextView totalPriceTextView;

    public Announce022(Context context) {
        super(context);
        initialize();
    }

    public Announce022(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce022(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce022, this);
        itemImageView = findViewById(R.id.img_item);
        itemTextView = findViewById(R.id.txt_item);
        settingsView = findViewById(R.id.view_settings);
        unitPriceTextView = findViewById(R.id.txt_unit_price);
        countTextView = findViewById(R.id.txt_count);
        totalPriceTextView = findViewById(R.id.txt_total_price);
    }

    /**
     * Expects instanceInfo and itemDetails to be set and sellPrice to hold a decimal integer
     * string. A non-numeric sellPrice makes Integer.parseInt throw NumberFormatException after the
     * icon and name are set but before any price field is written.
     */
    public void setup(ItemListDto.FullItem item) {
        ImageUtil.loadImage(
            getContext(),
            itemImageView,
            UrlProvider.getInstance()
                .getItemIconSnQu(
                    getContext(),
                    item.instanceInfo.catalogId,
                    item.instanceInfo.hq != null && item.instanceInfo.hq == 1
                ),
            null,
            null
        );
        // hq wins over masterpiece. If neither equals 1, the name is followed by a single trailing
        // space.
        String icon = "";
        if (item.instanceInfo.hq != null && item.instanceInfo.hq == 1) {
            icon = getContext().getString(R.string.ICON_hq);
        } else if (item.instanceInfo.masterpiece != null && item.instanceInfo.masterpiece == 1) {
            icon = getContext().getString(R.string.ICON_masterpiece);
        }
        itemTextView.setText(item.itemDetails.name + " " + icon);
        int unitPrice = Integer.parseInt(item.instanceInfo.sellPrice);
        unitPriceTextView.setText(ItemUtil.displayGil(getContext(), unitPrice));
        countTextView.setText(String.valueOf(item.instanceInfo.stack));
        // Computed in int arithmetic: a price of 1200 and a stack of 5 give 6000, and a product
        // above Integer.MAX_VALUE wraps around.
        int total = unitPrice * item.instanceInfo.stack;
        totalPriceTextView.setText(ItemUtil.displayGil(getContext(), total));
    }

}
