/*
 * Holds a key, tag, name and icon, stored as given. It keeps identity equality, unlike the
 * key-based ItemSearchKind with similar fields.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class SightBridgeItem implements Serializable {
    public Integer key;
    public String tag;
    public String name;
    public String icon;

    public SightBridgeItem(final Integer key, final String tag, final String name, final String icon) {
        this.key = key;
        this.tag = tag;
        this.name = name;
        this.icon = icon;
    }
}
