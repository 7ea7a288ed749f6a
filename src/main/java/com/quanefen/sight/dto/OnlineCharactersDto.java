/*
 * Wraps the list of online character strings found under the JSON key "characters".
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OnlineCharactersDto implements Serializable {
    @SerializedName("characters")
    public List<String> characters;

    public OnlineCharactersDto(List<String> characters) {
        this.characters = characters;
    }

}
