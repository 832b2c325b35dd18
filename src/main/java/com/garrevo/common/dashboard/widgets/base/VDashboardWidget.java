/*
 * Base for dashboard widgets: the constructor takes the context and the shared progress dialog
 * from the hosting VDashboardFragment and inflates the widget's layout once, which getView
 * returns; subclasses supply refresh to update that view.
 */
package com.garrevo.common.dashboard.widgets.base;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garrevo.common.fragments.VDashboardFragment;

abstract public class VDashboardWidget {

    protected final int layoutId;
    protected final boolean enabled;
    protected Context context;
    protected ProgressDialog progressDialog;
    protected View view;

    @SuppressLint("NewApi")
    public VDashboardWidget(VDashboardFragment vDashboardFragment, int layoutId, boolean enabled) {

        // The fragment must be attached here, because the context supplies the inflater below.
        context = vDashboardFragment.getContext();

        progressDialog = vDashboardFragment.getProgressDialog();

        this.layoutId = layoutId;
        this.enabled = enabled;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the layout root's parameters apply only once a caller adds
        // the view to a container.
        this.view = inflater.inflate(this.layoutId, null);

    }

    public View getView() {
        return view;
    }

    abstract public void refresh();

}
