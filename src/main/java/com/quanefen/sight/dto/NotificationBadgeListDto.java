/*
 * Flat record of a badge id list plus chat and schedule counts. Its JSON keys match
 * NotificationBadgeDto.BadgeList, which builds the same shape by inheritance.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotificationBadgeListDto implements Serializable {
    @SerializedName("idList")
    public List<String> idList;

    @SerializedName("chat")
    public Integer chat;

    @SerializedName("schedule")
    public Integer schedule;

    public NotificationBadgeListDto(List<String> idList, Integer chat, Integer schedule) {
        this.idList = idList;
        this.chat = chat;
        this.schedule = schedule;
    }

}
