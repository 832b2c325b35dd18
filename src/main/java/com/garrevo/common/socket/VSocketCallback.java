package com.garrevo.common.socket;

/**
 * Receives the messages of a VSocketAsset, on the main thread.
 */
public interface VSocketCallback {

    /**
     * @param message one message of the socket, a JSON object as text
     */
    void onMessage(String message);
}
