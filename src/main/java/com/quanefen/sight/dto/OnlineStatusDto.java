/*
 * Holds one integer visibleOnlineStatus value. The field is final, so an instance fixes it at
 * construction.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineStatusDto implements Serializable {
    @SerializedName("visibleOnlineStatus")
    public final int visibleOnlineStatus;

    public OnlineStatusDto(int visibleOnlineStatus) {
        this.visibleOnlineStatus = visibleOnlineStatus;
    }

}
