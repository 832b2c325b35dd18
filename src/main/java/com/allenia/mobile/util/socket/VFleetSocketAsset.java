package com.allenia.mobile.util.socket;

import android.content.Context;

import com.google.gson.Gson;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.garrevo.common.socket.VSocketAsset;
import com.garrevo.common.socket.VSocketCallback;

import java.util.Map;

/**
 * This class updates the asset by incoming socket messages if asset exists in app layer
 */
public class VFleetSocketAsset extends VSocketAsset {

    /**
     * Abstract class for asset level callbacks
     */
    public abstract static class VFleetSocketCallback implements VSocketCallback {

        /**
         * Will be called after an incoming message updated an asset
         * @param asset is the updated asset
         */
        public abstract void onAssetReceived(VAsset asset);

        /**
         * Empty by default so subclasses need only implement onAssetReceived.
         */
        @Override
        public void onMessage(String message) {

        }

    }

    /**
     * Constructor take a context instance as a parameter
     * @param context context of the app
     */
    public VFleetSocketAsset(Context context) {
        super(context);
    }

    @Override
    public boolean handleMessage(String message) {

        // Gson parses into a LinkedTreeMap; nested objects arrive as maps too, so the "value"
        // lookup on line 51 works only when "Asset$identity" is a JSON object. A top-level JSON
        // array or primitive makes fromJson throw instead of returning null.
        Map<String, Map<String, Object>> map = new Gson().fromJson(message, Map.class);
        if (map != null) {
            if (map.get("Asset$identity") != null) {
                if (map.get("Asset$identity").get("value") != null) {
                    String identity = map.get("Asset$identity").get("value").toString();
                    VAsset asset = VUser.getInstance().getAssetByName(identity);
                    if (asset != null) {
                        // The asset is updated before any callback runs, so listeners always see
                        // the new state.
                        asset.updateFromJson(message);
                        if (socketCallback != null) {
                            socketCallback.onMessage(message);

                            // Plain VSocketCallback listeners get only the raw message; only
                            // VFleetSocketCallback also receives the updated asset.
                            if (socketCallback instanceof VFleetSocketCallback) {
                                VFleetSocketCallback callback = (VFleetSocketCallback) socketCallback;
                                callback.onAssetReceived(asset);
                            }
                        }
                        // True only when a known asset was updated, even if no callback is set.
                        return true;
                    }
                }
            }
        } else {
            return false;
        }

        return false;
    }

}
