package com.quanefen.sight.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendChatDto implements Serializable {
    @SerializedName("seqNum")
    public int seqNum;

    public SendChatDto(int seqNum) {
        this.seqNum = seqNum;
    }
}
