/*
 * Declares two Retrofit POSTs for text messages. One lists messages matching a TextMessageRequest,
 * the other sends a SendTextRequest to the base path, and both reply asynchronously.
 */
package com.allenia.mobile.network.interfaces;

import com.allenia.mobile.api.model.request.SendTextRequest;
import com.allenia.mobile.api.model.request.TextMessageRequest;
import com.allenia.mobile.api.model.response.TextMessageResponse;
import com.allenia.mobile.api.model.response.TextMessageSendResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface TextMessageInterface {

    @POST("/rest/textMessage/list")
    void getTextMessages(@Body TextMessageRequest request, Callback<TextMessageResponse> response);

    @POST("/rest/textMessage")
    void sendTextMessages(@Body SendTextRequest request, Callback<TextMessageSendResponse> response);

}
