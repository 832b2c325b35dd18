/*
 * A data cell showing total kilometres, summed over every item of the filtered dashboard summary,
 * with the summary's date range label beneath.
 */
package com.allenia.mobile.modules.tab.dashboard.widgets;

import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponseItem;
import com.allenia.mobile.model.VUser;
import com.allenia.opet.R;
import com.garrevo.common.fragments.VDashboardFragment;

public class OdometerWidget extends DataWidget {

    public OdometerWidget(VDashboardFragment fragment) {
        super(fragment, R.layout.layout_dashboard_cell_data, false);
        titleText.setText(context.getResources().getString(R.string.KILOMETERS));
    }

    @Override
    public void refresh() {
        DashboardSummaryResponse summary = VUser.getInstance().getDashboardSummary().getFilteredResponse();
        // A null summary leaves the total at zero, so the cell shows "0" rather than a dash. Items
        // with 120 and 85 give "205".
        long totalKilometers = 0;
        if (summary != null) {
            for (DashboardSummaryResponseItem item : summary.items) {
                totalKilometers += item.totalKm;
            }
        }

        valueText.setText(totalKilometers + "");
        unitText.setText(context.getResources().getString(R.string.KILOMETERS_SHORT_HAND));
        dateText.setText(VUser.getInstance().getDashboardSummary().getDateRangeLabel());
    }
}
