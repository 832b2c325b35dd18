/*
 * A data cell showing total fuel consumption in litres, summed over every item of the filtered
 * dashboard summary, with the summary's date range label beneath.
 */
package com.allenia.mobile.modules.tab.dashboard.widgets;

import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponseItem;
import com.allenia.mobile.model.VUser;
import com.allenia.opet.R;
import com.garrevo.common.fragments.VDashboardFragment;

public class FuelWidget extends DataWidget {

    public FuelWidget(VDashboardFragment fragment) {
        super(fragment, R.layout.layout_dashboard_cell_data, false);
        titleText.setText(context.getResources().getString(R.string.FUEL));
    }

    @Override
    public void refresh() {
        DashboardSummaryResponse summary = VUser.getInstance().getDashboardSummary().getFilteredResponse();
        // Starts at zero, so a null summary shows "0". Items with 12 and 30 give "42".
        long totalFuel = 0;
        if (summary != null) {
            for (DashboardSummaryResponseItem item : summary.items) {
                totalFuel += item.totalFuelConsumption;
            }
        }

        valueText.setText(totalFuel + "");
        unitText.setText(context.getResources().getString(R.string.LITRE_SHORTHAND));
        dateText.setText(VUser.getInstance().getDashboardSummary().getDateRangeLabel());
    }
}
