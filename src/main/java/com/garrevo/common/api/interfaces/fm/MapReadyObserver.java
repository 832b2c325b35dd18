package com.garrevo.common.api.interfaces.fm;

/**
 * Told once the map of a VMapFragment is ready.
 */
public interface MapReadyObserver {
    /**
     * Work that needs the map should wait for this call, not for the fragment's creation.
     */
    void onMapReady();
}
