/*
 * Receives each filter's visible assets and a flag for an empty search.
 */
package com.allenia.mobile.util.asset.list;

import com.allenia.mobile.model.VAsset;

import java.util.List;

public interface SearchChangedListener {

    void onAssetsFiltered(List<VAsset> visibleAssets);

    void onSearchEmptyChanged(boolean isSearchEmpty);
}
