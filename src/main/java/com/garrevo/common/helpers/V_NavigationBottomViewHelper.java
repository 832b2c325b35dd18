package com.garrevo.common.helpers;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Applies the settings that every bottom navigation bar shares.
 */
public class V_NavigationBottomViewHelper {

    /**
     * Shows the label of every item, not only of the selected one.
     */
    public static void setup(BottomNavigationView bottomNavigationView) {
        // Without this, bars with more than three items show only the selected item's label.
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }
}
