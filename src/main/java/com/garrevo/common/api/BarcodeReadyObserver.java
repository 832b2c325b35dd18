package com.garrevo.common.api;

/**
 * Notified on the main thread with the value of each scanned barcode.
 */
public interface BarcodeReadyObserver {
    /**
     * Runs on the main thread, so it may touch views but must not block.
     */
    void onBarcodeReady(String barcode);
}
