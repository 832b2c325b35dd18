package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One item per asset the message was sent to.
 */
public class TextMessageSendResponse {

    @SerializedName("result")
    public  List<TextMessageSendResponseItem> result;

}
