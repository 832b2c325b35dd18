package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Messages come wrapped in a result list.
 */
public class TextMessageResponse {

    @SerializedName("result")
    public List<MessageType> result;

}
