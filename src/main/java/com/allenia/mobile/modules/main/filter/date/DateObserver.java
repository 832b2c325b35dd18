/*
 * Callback that the date filter dialog calls once its range is confirmed, passing an error flag
 * and an error message.
 */
package com.allenia.mobile.modules.main.filter.date;

public interface DateObserver {
	void onDateChanged(boolean hasError, String errorMessage);
}
