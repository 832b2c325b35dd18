/*
 * Base for dashboard cells with a title, value, unit, date and icon. After the base constructor
 * has set view from the given layout id, it looks these five views up by id, sends a tap anywhere
 * on the cell to onCellClick, and then calls initCell. The shown subclasses set their texts in
 * their constructors and in refresh.
 */
package com.allenia.mobile.modules.tab.dashboard.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.opet.R;
import com.garrevo.common.dashboard.widgets.base.VDashboardWidget;
import com.garrevo.common.fragments.VDashboardFragment;

public abstract class DataWidget extends VDashboardWidget {

    protected TextView titleText;
    protected TextView valueText;
    protected TextView unitText;
    protected TextView dateText;
    protected ImageView iconImage;

    public DataWidget(VDashboardFragment fragment, int layoutId, boolean medium) {
        super(fragment, layoutId, medium);
        titleText = (TextView) view.findViewById(R.id.txtTitle);
        valueText = (TextView) view.findViewById(R.id.txtValue);
        unitText = (TextView) view.findViewById(R.id.txtUnit);
        dateText = (TextView) view.findViewById(R.id.txtDate);
        iconImage = (ImageView) view.findViewById(R.id.imgIcon);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataWidget.this.onCellClick();
            }
        });

        // Called from this constructor, so an override runs before the subclass constructor body
        // and sees the subclass's own fields still unset.
        initCell();
    }

    /**
     * Hook with an empty default, run once at the end of construction.
     */
    public void initCell() {
    }

    /**
     * Hook with an empty default, run on every tap of the cell.
     */
    public void onCellClick() {
    }
}
