/*
 * Base activity that launches VBarcodeReaderActivity for a result and delivers the scanned
 * barcode. On a click it asks for the CAMERA permission first when needed. When the reader
 * returns, the text goes into barcodeField if one is set, is stored in scannedValue, and is passed
 * to each registered BarcodeReadyObserver on the main thread. Subclasses attach scanClickListener
 * to a view and add observers to the set created in onCreate.
 */
package com.garrevo.common.activities.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garrevo.common.activities.VActivity;
import com.garrevo.common.api.BarcodeReadyObserver;

import java.util.HashSet;

public abstract class VBarcodeScanActivity extends VActivity {

    protected String scannedValue;
    protected HashSet<BarcodeReadyObserver> observers;
    protected EditText barcodeField;

    protected View.OnClickListener scanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When the permission is missing, a click only requests it with request code 0;
            // onRequestPermissionsResult then launches the reader.
            if (ContextCompat.checkSelfPermission(VBarcodeScanActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(VBarcodeScanActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
            else {
                Intent intent = new Intent(VBarcodeScanActivity.this, VBarcodeReaderActivity.class);
                startActivityForResult(intent, 2300);
            }
        }
    };

    public void notifyObservers() {
        // Posting to the main looper runs the observers on the UI thread. They read scannedValue
        // when the post runs, not when it was queued.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (VBarcodeScanActivity.this.observers != null)
                    for (BarcodeReadyObserver observer : VBarcodeScanActivity.this.observers)
                        observer.onBarcodeReady(VBarcodeScanActivity.this.scannedValue);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK with extras is taken as a scan, whatever the request code; a missing
        // EXTRA_BARCODE yields an empty string.
        if (resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String result = extras.getString(VBarcodeReaderActivity.EXTRA_BARCODE, "");
                if (barcodeField != null)
                    barcodeField.setText(result);
                scannedValue = result;
                notifyObservers();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A HashSet, so an observer added twice is still notified only once per scan.
        observers = new HashSet<>();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
        @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state rather than grantResults; on a denial nothing
        // happens.
        if (requestCode == 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, VBarcodeReaderActivity.class);
            startActivityForResult(intent, 2300);
        }

    }
}
