/*
 * Listener with a single no-argument callback, onSelectionChanged.
 */
package com.allenia.mobile.model.util.observers;

public interface SelectionChangedObserver
{
  void onSelectionChanged();
}
