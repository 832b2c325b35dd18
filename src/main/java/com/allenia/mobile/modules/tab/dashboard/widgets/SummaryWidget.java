/*
 * Shows total moving time and total idling time across the filtered dashboard summary, each
 * formatted by CalendarHelper as a multiline duration, under fixed section titles. Without a
 * summary both values show a dash. The views come from the summary layout and are looked up on
 * every refresh.
 */
package com.allenia.mobile.modules.tab.dashboard.widgets;

import android.widget.TextView;

import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.api.model.response.DashboardSummaryResponseItem;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.util.CalendarHelper;
import com.allenia.opet.R;
import com.garrevo.common.fragments.VDashboardFragment;

public class SummaryWidget extends DataWidget {

    public SummaryWidget(VDashboardFragment fragment) {
        super(fragment, R.layout.layout_dashboard_cell_summary, false);
        titleText.setText(context.getResources().getString(R.string.VECSUMMARY));
    }

    @Override
    public void refresh() {
        DashboardSummaryResponse summary = VUser.getInstance().getDashboardSummary().getFilteredResponse();

        TextView idleTimeTitle = (TextView) view.findViewById(R.id.idleTimeTitle);
        TextView activeTimeTitle = (TextView) view.findViewById(R.id.activeTimeTitle);
        TextView idleTimeValue = (TextView) view.findViewById(R.id.idleTimeValue);
        TextView activeTimeValue = (TextView) view.findViewById(R.id.activeTimeValue);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

        // Titles are set on every refresh, not once in the constructor.
        idleTimeTitle.setText(context.getResources().getString(R.string.IDLE_TIME_TITLE));
        activeTimeTitle.setText(context.getResources().getString(R.string.ACTIVE_TIME_TITLE));

        // With no summary the date text is left as it was; the date label is only updated when a
        // summary exists.
        if (summary == null) {
            idleTimeValue.setText("-");
            activeTimeValue.setText("-");
        } else {
            // Sums per item: items with moving and idling times of 60 and 15, and 30 and 5, give
            // 90 active and 20 idle before formatting.
            long activeTime = 0;
            long idleTime = 0;

            for (DashboardSummaryResponseItem item : summary.items) {
                activeTime += item.movingTime;
                idleTime += item.idlingTime;
            }

            String formattedActiveTime = CalendarHelper.formatDurationMultiline(activeTime, context.getResources());
            String formattedIdleTime = CalendarHelper.formatDurationMultiline(idleTime, context.getResources());
            activeTimeValue.setText(formattedActiveTime);
            idleTimeValue.setText(formattedIdleTime);
            txtDate.setText(VUser.getInstance().getDashboardSummary().getDateRangeLabel());
        }
    }
}
