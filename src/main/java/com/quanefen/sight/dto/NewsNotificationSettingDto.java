/*
 * Carries a news notification setting: a language string and a list of integer category codes,
 * mapped to the JSON keys "language" and "categories".
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewsNotificationSettingDto implements Serializable {
    @SerializedName("language")
    public String language;

    @SerializedName("categories")
    public List<Integer> categories;

    public NewsNotificationSettingDto(String language, List<Integer> categories) {
        this.language = language;
        this.categories = categories;
    }
}
