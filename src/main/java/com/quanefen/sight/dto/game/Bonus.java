/*
 * Pairs a type code with a value; both are boxed Integers that may be null. Item.Data keeps lists
 * of these.
 */
package com.quanefen.sight.dto.game;

import java.io.Serializable;

public class Bonus implements Serializable {

    public Integer type;
    public Integer value;

    public Bonus(
            final Integer type,
            final Integer value) {
        this.type = type;
        this.value = value;
    }
}
