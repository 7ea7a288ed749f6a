/*
 * Holds the recycle result of processing an item: the id of the deleted item and an update time.
 * The two static codes name the delete types 0 and 1, but no field in this class stores either
 * code.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProcessItemDto implements Serializable {
    public static int DELETE_TYPE_DISCARD = 0;   // 捨てる
    public static int DELETE_TYPE_SELL = 1;      // 売却

    @SerializedName("recycle")
    public RecycleInfo recycle;

    public ProcessItemDto(RecycleInfo recycle) {
        this.recycle = recycle;
    }


    public static class RecycleInfo implements Serializable {
        @SerializedName("deletedItemId")
        public String deletedItemId;

        @SerializedName("updatedTime")
        public Long updatedTime;

        public RecycleInfo(String deletedItemId, Long updatedTime) {
            this.deletedItemId = deletedItemId;
            this.updatedTime = updatedTime;
        }

    }

}
