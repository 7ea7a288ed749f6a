/*
 * Wraps one long that Gson maps to the JSON key "data", plus a static nested Info record of a
 * language and three long values. Info has no Gson annotations, so Gson maps it by its field
 * names.
 */
package com.quanefen.sight.dto.external;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LodestoneNews implements Serializable {
    @SerializedName("data")
    public long data;

    public LodestoneNews(long data) {
        this.data = data;
    }

    public static class Info implements Serializable {
        public long queriedAt;
        public long updatedAt;
        public long viewedAt;
        public String language;
        
        /**
         * Takes language first, unlike the field order, so callers must pass queriedAt, updatedAt
         * and viewedAt after it in that order.
         */
        public Info(String language, long queriedAt, long updatedAt, long viewedAt) {
            this.language = language;
            this.queriedAt = queriedAt;
            this.updatedAt = updatedAt;
            this.viewedAt = viewedAt;
        }
    }
}
