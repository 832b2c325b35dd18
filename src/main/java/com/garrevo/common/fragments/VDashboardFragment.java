/*
 * Base fragment for dashboards: it keeps the widget list, a progress dialog that widgets read
 * through getProgressDialog when they are built, and a RestAdapter built at construction with
 * VApiHelper's public interceptor and endpoint.
 */
package com.garrevo.common.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.dashboard.widgets.base.VDashboardWidget;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;

public class VDashboardFragment extends Fragment {

    protected ProgressDialog progressDialog;

    protected List<VDashboardWidget> widgets = new ArrayList<>();

    protected RestAdapter restAdapter = new RestAdapter.Builder()
            .setRequestInterceptor(VApiHelper.getPublicInterceptor())
            .setEndpoint(VApiHelper.getInstance().getEndpoint())
            .build();

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The dialog is shown only if a subclass assigned it before this runs and it is not
        // already visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

}
