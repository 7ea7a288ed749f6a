/*
 * Serializable address book group identified by a fixed index, with a name that may be set later.
 */
package com.quanefen.sight.model;

import java.io.Serializable;

public class CharacterAddressBookGroupModel implements Serializable {
    public final int index;
    public String name;

    /**
     * The name stays null with this constructor.
     */
    public CharacterAddressBookGroupModel(int index) {
        this.index = index;
    }

    public CharacterAddressBookGroupModel(int index, String name) {
        this.index = index;
        this.name = name;
    }

}
