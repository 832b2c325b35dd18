/*
 * A GridView that ignores the height limit from its parent and measures against a very large
 * AT_MOST height, so it takes the full height its rows need; the constructors only pass through to
 * GridView.
 */
package com.allenia.mobile.modules.tab.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DashboardGridView extends GridView {

	public DashboardGridView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public DashboardGridView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public DashboardGridView(Context context) {
	    super(context);
	}
	
	/**
	 * Shifting Integer.MAX_VALUE right by two keeps the size within the low bits of a MeasureSpec,
	 * whose top two bits hold the mode.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // measure with an effectively unbounded height so every row is laid out
	    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
