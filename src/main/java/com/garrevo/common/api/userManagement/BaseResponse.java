package com.garrevo.common.api.userManagement;

/**
 * Plain answer of the user management service; "OK" in description means success.
 */
public class BaseResponse {

    /**
     * Compare with "OK" using equals. Null or any other text means failure.
     */
    public String description;
}
