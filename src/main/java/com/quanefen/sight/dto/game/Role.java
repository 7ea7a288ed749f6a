/*
 * Role keyed by an Integer, with background and text color strings; ClassJob points to one of
 * these.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class Role implements Serializable {
    public Integer key;
    public String bgColor;
    public String textColor;

    public Role(final Integer key, final String bgColor, final String textColor) {
        this.key = key;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }
}
