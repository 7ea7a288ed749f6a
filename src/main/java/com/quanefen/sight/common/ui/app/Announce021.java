/*
 * Shows one retainer's market summary: a numbered retainer icon, the retainer's name, the image of
 * its registered town and a listing count. initialize looks up the five child views once, and
 * setup fills them from a MarketListingRetainerSelection. The town image and count are written
 * only when present, so on a reused view they keep what an earlier setup call set.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.model.MarketListingRetainerSelection;

public class Announce021 extends RelativeLayout {

    private QUANEFENAppIcon retainerIcon;
    private TextView retainerTextView;
    private ImageView townImage;
    private QUANEFENAppIcon listingIcon;
    private QUANEFENTextView countTextView;

    public Announce021(Context context) {
        super(context);
        initialize();
    }

    public Announce021(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public Announce021(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.announce021, this);
        retainerIcon = findViewById(R.id.icon_retainer);
        retainerTextView = findViewById(R.id.txt_retainer);
        townImage = findViewById(R.id.img_town);
        listingIcon = findViewById(R.id.icon_listing);
        countTextView = findViewById(R.id.txt_count);
    }

    public void setup(MarketListingRetainerSelection selection) {
        // The icon text is a string resource whose name is a fixed prefix plus displayOrder; for
        // example, displayOrder 2 looks up "ICON_storage_retainer2".
        retainerIcon.setText(ResourceUtil.getString(getContext(),
            "ICON_storage_retainer" + selection.displayOrder, null));
        retainerTextView.setText(selection.retainer.retainerName);
        // The town's image field is resolved through ResourceUtil.getAttribute, and the result is
        // used as a drawable resource id.
        if (selection.registeredTown != null) {
            townImage.setImageResource(
                ResourceUtil.getAttribute(getContext(), selection.registeredTown.image));
        }
        if (selection.listingCount != null) {
            countTextView.setText(String.valueOf(selection.listingCount));
        }
    }

}
