package com.garrevo.common.api.interfaces.fm;

/**
 * Told when the map's cluster toggle, or the clustering preference, turns clustering on or off.
 */
public interface ClusterObserver {
    /**
     * enabled is the new state, whether the toggle or the preference changed it.
     */
    void onClusteringChanged(boolean enabled);
}
