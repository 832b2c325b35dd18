/*
 * Camera activity that reads barcodes with a zbar ImageScanner. It passes each preview frame to
 * the scanner, and on the first frame that yields a symbol it returns the decoded text in
 * EXTRA_BARCODE with RESULT_OK and finishes. The camera is opened in onCreate, released on every
 * pause, and opened again on resume. A CameraHelper view hosts the preview and is wired to
 * previewCallback and autoFocusCallback. Autofocus runs as a loop: each finished focus posts
 * autoFocusTask one second later, and that task focuses again while scanning is true.
 */
package com.garrevo.common.activities.barcode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenia.opet.R;
import com.garrevo.common.activities.VActivity;
import com.garrevo.common.helpers.CameraHelper;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Bu sınıf barkodunun okunmasını sağlar.
 */
public class VBarcodeReaderActivity extends VActivity {

    /**
     * Key of the result extra that holds the decoded text; VBarcodeScanActivity reads the result
     * with this key.
     */
    public static String EXTRA_BARCODE ="BARCODE";

    protected Camera camera;
    protected ImageScanner scanner;
    protected Handler handler;
    protected TextView bottomText;
    protected boolean restartPreview = false;
    /**
     * Gates autoFocusTask. It is cleared on release and on a successful scan, so the focus loop
     * stops in both cases.
     */
    protected boolean scanning = true;

    static {
        // Runs once when the class loads, so the native iconv library is present before any
        // scanner is created.
        System.loadLibrary("iconv");
    }

    /**
     * Returns the camera from Camera.open. If opening throws, the error is printed and null is
     * returned, so callers can receive null.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    protected void releaseCamera() {
        if (camera != null) {
            // Cleared first so an autoFocusTask still waiting on the handler skips its focus call.
            scanning = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    protected Runnable autoFocusTask = new Runnable() {
        public void run() {
            if (scanning)
                camera.autoFocus(autoFocusCallback);
        }
    };

    public void onPause() {
        super.onPause();
        // The camera is released on every pause, so leaving the screen frees it for other apps;
        // onResume opens it again.
        releaseCamera();
    }

    public void onResume() {
        super.onResume();
        // After a pause the camera is opened again, with a new preview that feeds previewCallback.
        if (camera == null) {
            camera = openCamera();
            scanning = true;
            FrameLayout frameCameraPreview = findViewById(R.id.camera_preview);
            // Drops the old CameraHelper, which is bound to the released camera, before the new
            // one is added.
            frameCameraPreview.removeAllViews();
            frameCameraPreview.addView(new CameraHelper(this, camera, previewCallback, autoFocusCallback));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_reader);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bottomText = findViewById(R.id.bottom_text);

        handler = new Handler();
        camera = openCamera();
        scanner = new ImageScanner();
        // Sets the scanner's X and Y density configs to 3 before any frame is scanned.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        CameraHelper preview = new CameraHelper(this, camera, previewCallback, autoFocusCallback);
        FrameLayout frameCameraPreview = findViewById(R.id.camera_preview);
        frameCameraPreview.addView(preview);
        if (restartPreview) {
            restartPreview = false;
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            scanning = true;
            camera.autoFocus(autoFocusCallback);
        }


        // The optional BottomText extra is shown below the preview; without it the text view is
        // hidden.
        if (getIntent() != null && getIntent().getStringExtra("BottomText") != null) {
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(getIntent().getStringExtra("BottomText"));
        } else
            bottomText.setVisibility(View.GONE);


    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Reads the preview size from the camera parameters to wrap the raw frame bytes as a
            // zbar Image; scanImage returns non-zero when it finds symbols.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // On a hit, scanning stops and the preview callback is removed before any result
                // is set, so no more frames or focus cycles run.
                scanning = false;
                VBarcodeReaderActivity.this.camera.setPreviewCallback(null);
                VBarcodeReaderActivity.this.camera.stopPreview();
                SymbolSet syms = scanner.getResults();
                // Every symbol calls setResult and finish, so the result intent ends up holding
                // the data of the last symbol in the set.
                for (Symbol sym : syms) {
                    restartPreview = true;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(EXTRA_BARCODE, sym.getData());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Whether focus succeeded is ignored; the next attempt is always posted 1000 ms later
            // through the handler.
            handler.postDelayed(autoFocusTask, 1000);
        }
    };


}
