/*
 * Counts the visible assets by state and shows active, idle and inactive totals, with the
 * dashboard summary's date label. Each refresh walks every entry of VUser's visible-asset map and
 * writes the three counts into views of the status layout.
 */
package com.allenia.mobile.modules.tab.dashboard.widgets;

import android.widget.TextView;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.opet.R;
import com.garrevo.common.fragments.VDashboardFragment;

import java.util.Map;

public class StatusWidget extends DataWidget {

    public StatusWidget(VDashboardFragment fragment) {
        super(fragment, R.layout.layout_dashboard_cell_status, false);
        titleText.setText(context.getResources().getString(R.string.VECSTATUS));
    }

    @Override
    public void refresh() {
        int activeCount = 0;
        int idleCount = 0;
        int inactiveCount = 0;

        Map<String, VAsset> assets = VUser.getInstance().getVisibleAssets();

        for (Map.Entry<String, VAsset> entry : assets.entrySet()) {
            VAsset asset = entry.getValue();

            // ACTIVE counts as active, IDLE as idle, and OFF, GPS_ERROR or a null state as
            // inactive; any other state is counted nowhere, so the three totals can add up to less
            // than the number of assets. States ACTIVE, null and GPS_ERROR give 1, 0 and 2.
            VAsset.AssetState state = asset.getState();
            if (state != null) {
                switch (state) {
                    case ACTIVE:
                        activeCount++;
                        break;
                    case IDLE:
                        idleCount++;
                        break;
                    case OFF:
                    case GPS_ERROR:
                        inactiveCount++;
                        break;
                    default:
                        break;
                }
            } else {
                inactiveCount++;
            }
        }

        // Looked up on each refresh because they belong to layout_dashboard_cell_status and are
        // not among the fields DataWidget holds; txtDate is the same id DataWidget keeps as
        // dateText.
        TextView activeAssetValue = (TextView) view.findViewById(R.id.activeAssetValue);
        TextView idleAssetValue = (TextView) view.findViewById(R.id.idleAssetValue);
        TextView inactiveAssetValue = (TextView) view.findViewById(R.id.inactiveAssetValue);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

        activeAssetValue.setText(activeCount + "");
        idleAssetValue.setText(idleCount + "");
        inactiveAssetValue.setText(inactiveCount + "");

        txtDate.setText(VUser.getInstance().getDashboardSummary().getDateRangeLabel());
    }
}
