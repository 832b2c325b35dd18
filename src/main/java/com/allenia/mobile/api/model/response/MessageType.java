package com.allenia.mobile.api.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One text message record, with keys that are dollar-joined paths under AssetTextMessage.
 */
public class MessageType {
    @SerializedName("AssetTextMessage$state")
    public String state;

    @SerializedName("AssetTextMessage$content")
    public String content;

    /**
     * Identity of the related asset, read from a nested path.
     */
    @SerializedName("AssetTextMessage$relatedAsset$identity")
    public String relatedAssetIdentity;

    @SerializedName("AssetTextMessage$sendingDate")
    public long sendingDate;


}
