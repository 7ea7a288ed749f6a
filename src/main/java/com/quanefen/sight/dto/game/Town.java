/*
 * Town with an Integer key, a name and an image string, any of which may be null.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class Town implements Serializable {
    public Integer key;
    public String name;
    public String image;

    public Town(final Integer key, final String name, final String image) {
        this.key = key;
        this.name = name;
        this.image = image;
    }
}
