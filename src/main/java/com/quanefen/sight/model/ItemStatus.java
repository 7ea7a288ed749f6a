/*
 * Serializable pair of a character id and a boxed display flag, which may be null as well as true
 * or false.
 */
package com.quanefen.sight.model;

import java.io.Serializable;

public class ItemStatus implements Serializable {
    public String characterId;
    public Boolean displayBuddy;

    public ItemStatus(String characterId, Boolean displayBuddy) {
        this.characterId = characterId;
        this.displayBuddy = displayBuddy;
    }
}
