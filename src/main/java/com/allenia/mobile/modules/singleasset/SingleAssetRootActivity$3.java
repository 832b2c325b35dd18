package com.allenia.mobile.modules.singleasset;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.util.socket.VFleetSocketAsset;

class SingleAssetRootActivity$3 extends VFleetSocketAsset.VFleetSocketCallback {

 SingleAssetRootActivity activity;

 @Override
 public void onAssetReceived(final VAsset asset) {
  // Fragments are refreshed with the pushed asset first, and then it is stored by id in the shared
  // user model.
  activity.updateFragments(asset);
  VUser.getInstance().putAssetById(asset);
 }
}
