package com.garrevo.common.api.icanea;

/**
 * One message queued by VIcaneaClient; Gson writes the fields as they are named.
 */
public class VIcaneaRequestModel {

    /**
     * Gson writes this as "message", so renaming the field changes the JSON key sent.
     */
    public String message;
}
