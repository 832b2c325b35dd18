/*
 * Displays the activity_report layout when created and adds no behaviour of its own beyond what
 * that layout declares.
 */
package com.allenia.mobile.modules.singleasset.tab.reports;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.allenia.opet.R;

public class ReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
    }

}
