/*
 * Plain holder for one news notification. Unlike its sibling DTOs, it has no SerializedName
 * annotations and is not Serializable.
 */
package com.quanefen.sight.dto;

public class NewsNotificationDto {
    public String category;
    public String url;
    public String title;
    public long   createdAt;
    public long   dialogDisplayTime;

    public NewsNotificationDto(String category, String url, String title, long createdAt, long dialogDisplayTime) {
        this.category = category;
        this.url = url;
        this.title = title;
        this.createdAt = createdAt;
        this.dialogDisplayTime = dialogDisplayTime;
    }
}
