/*
 * Callbacks for a tap on a single map item, which is passed in, or on a whole cluster, which is
 * not.
 */
package com.garrevo.common.map.interfaces;

import com.garrevo.common.map.VClusterItem;

public interface VClusterItemClickListener {
    void onClusterItemClick(VClusterItem item);
    void onClusterClick();
}
