package com.allenia.mobile.modules.tab.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrevo.common.dashboard.widgets.base.VDashboardWidget;

import java.util.List;

/**
 * Grid adapter over the dashboard widgets; the item id is the list position.
 */
public class DashboardGridAdapter extends BaseAdapter {

    private Context context;
    private List<VDashboardWidget> widgets;

    public DashboardGridAdapter(Context context, List<VDashboardWidget> widgets) {
        this.context = context;
        this.widgets = widgets;
    }

    @Override
    public int getCount() {
        return widgets.size();
    }

    @Override
    public Object getItem(int position) {
        return widgets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VDashboardWidget widget = (VDashboardWidget) getItem(position);
        // A recycled view is returned as is only when it is this widget's own view; otherwise the
        // widget is refreshed and its own view handed out.
        if (convertView != widget.getView()) {
            widget.refresh();
            convertView = widget.getView();
        }
        return convertView;
    }
}
