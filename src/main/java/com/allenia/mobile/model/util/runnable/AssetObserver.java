/*
 * Callback for asset operations, telling whether it failed and with which message.
 */
package com.allenia.mobile.model.util.runnable;

public abstract interface AssetObserver
{
  public abstract void onUpdateResult(boolean hasError, String errorMessage);
}
