package com.quanefen.sight.dto.app;

import java.io.Serializable;

public class SightMessengerIcon implements Serializable {
    public Integer key;
    public String tag;
    public SightMessengerIconCategory category;
    public Integer displayOrder;
    public String image;

    public SightMessengerIcon(
            final Integer key,
            final String tag,
            final SightMessengerIconCategory category,
            final Integer displayOrder,
            final String image
    ) {
        this.key = key;
        this.tag = tag;
        this.category = category;
        this.displayOrder = displayOrder;
        this.image = image;
    }
}
