/*
 * Holds a key, an image string and a list of integer crystal keys.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;
import java.util.List;

public class Element implements Serializable {

    public Integer key;
    public String image;
    public List<Integer> crystalKeys;

    public Element(
            final Integer key,
            final String image,
            final List<Integer> crystalKeys
    ) {
        this.key = key;
        this.image = image;
        // Keeps the caller's list itself, so later edits to that list change this Element too.
        this.crystalKeys = crystalKeys;
    }
}
