/*
 * Lists retainers along with an updatedAt time. Each Retainer holds a creation time, a status
 * integer, an id, a name and a renamed flag. The outer class declares no constructor, so it gets
 * the default no-argument one.
 */
package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RetainerListDto implements Serializable {

    /**
     * Named status values 0 to 2. Nothing in this class ties them to Retainer.status, which is a
     * nullable Integer.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_SUBSCRIPTION_EXPIRED = 1;
    public static final int STATUS_FORCED_SUSPENSION = 2;


    @SerializedName("updatedAt")
    public Long updatedAt;

    @SerializedName("retainer")
    public List<Retainer> retainer;


    public static class Retainer implements Serializable {
        @SerializedName("createUnixTime")
        public Long createUnixTime;

        @SerializedName("status")
        public Integer status;

        @SerializedName("retainerId")
        public String retainerId;

        @SerializedName("retainerName")
        public String retainerName;

        @SerializedName("isRenamed")
        public Boolean isRenamed;

        public Retainer(Long createUnixTime, Integer status, String retainerId, String retainerName, Boolean isRenamed) {
            this.createUnixTime = createUnixTime;
            this.status = status;
            this.retainerId = retainerId;
            this.retainerName = retainerName;
            this.isRenamed = isRenamed;
        }
    }

}
