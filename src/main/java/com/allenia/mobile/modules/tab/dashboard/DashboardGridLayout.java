/*
 * A RelativeLayout whose onMeasure passes the width spec in place of the height spec, so its
 * height is measured under the same constraint as its width; all three constructors only pass
 * through to RelativeLayout.
 */
package com.allenia.mobile.modules.tab.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DashboardGridLayout extends RelativeLayout {

	public DashboardGridLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public DashboardGridLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public DashboardGridLayout(Context context) {
	    super(context);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// square cell: the height follows the width
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
