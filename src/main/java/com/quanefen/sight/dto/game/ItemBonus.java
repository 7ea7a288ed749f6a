/*
 * Pairs a parameter name string with an Integer value, both stored as given.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class ItemBonus implements Serializable {

    public String param;
    public Integer value;

    public ItemBonus(final String param, final Integer value) {
        this.param = param;
        this.value = value;
    }
}
