/*
 * Screen whose only work is to show the alerts layout in onCreate; it holds no state of its own.
 */
package com.allenia.mobile.modules.main.alerts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.allenia.opet.R;

public class AlertsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);
    }


}
