package com.garrevo.common.api.responses.fm;

import com.google.gson.annotations.SerializedName;

/**
 * Latest version of the app in the store. A non-null error means there is no answer to compare.
 */
public class VersionResponse {

    @SerializedName("error")
    public String error;

    /**
     * Check error first. Compare code as an integer, because as text "9" sorts after "42".
     */
    @SerializedName("version")
    public Version version;

    public static class Version {

        /**
         * The version code as text, e.g. "42"; compared with the installed versionCode.
         */
        @SerializedName("code")
        public String code;
    }
}
