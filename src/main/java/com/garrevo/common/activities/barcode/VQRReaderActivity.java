/*
 * Camera activity that scans preview frames with zbar. It shows the found text in resultText,
 * passes it to onCodeScanned (an empty hook for subclasses), and stops the preview. The camera,
 * scanner and handler are created on every resume and released on pause and on destroy. Autofocus
 * runs as a loop: each finished focus schedules autoFocusRetry one second later, which focuses
 * again while previewActive and autoFocusSupported are both true. A flash menu item, inflated only
 * when showFlashMenu is true, toggles torch mode and records its state in the default shared
 * preferences.
 */
package com.garrevo.common.activities.barcode;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.allenia.opet.R;
import com.garrevo.common.activities.VActivity;
import com.garrevo.common.helpers.CameraHelper;

import java.util.Collection;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import timber.log.Timber;

/**
 * Bu sınıf QR-Kod bilgilerinin okunmasını sağlayan sınıftır.
 */
public class VQRReaderActivity extends VActivity {

    protected boolean codeFound = false;
    /**
     * Cleared by stopPreview and releaseCamera so that a waiting autoFocusRetry does not focus
     * again.
     */
    protected boolean previewActive = true;
    /**
     * Starts false; startAutoFocus and both cancelAutoFocus calls act only once a subclass sets it
     * to true.
     */
    protected boolean autoFocusSupported = false;

    protected TextView resultText;
    protected ImageView imageView;
    protected TextView statusText;
    protected Camera camera;
    protected ImageScanner scanner;
    protected Handler handler;

    /**
     * Kept from onCreateOptionsMenu so that toggleFlash can swap the icon of item 0.
     */
    private Menu menu;
    /**
     * Must be true before the options menu is created, or the flash item never appears.
     */
    protected boolean showFlashMenu = false;
    protected boolean flashOn = false;

    static {
        // Loads the native iconv library once, when the class loads, before any scanner exists.
        System.loadLibrary("iconv");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_reader);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();

        // Hides both the up arrow and the home icon in the toolbar.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        imageView = findViewById(R.id.qr_image);
        resultText = findViewById(R.id.qr_result_text);
        statusText = findViewById(R.id.qr_status_text);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is released on every pause, so the camera, its scanner and the preview
        // that feeds previewCallback are set up again on every resume.
        camera = VBarcodeReaderActivity.openCamera();
        scanner = new ImageScanner();
        handler = new Handler();
        previewActive = true;
        FrameLayout frameCameraPreview = findViewById(R.id.camera_preview);
        // Removes the CameraHelper left from an earlier resume, which is bound to the released
        // camera.
        frameCameraPreview.removeAllViews();
        frameCameraPreview.addView(new CameraHelper(this, camera, previewCallback, autoFocusCallback));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        if (showFlashMenu) {
            getMenuInflater().inflate(R.menu.flash_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When on, prefers torch mode and falls back to flash-on. When off, it needs FLASH_MODE_OFF.
     * If no mode matches or the list is null, the parameters are left unchanged.
     */
    private void applyFlashMode(Camera.Parameters parameters, boolean flashOn, boolean isAutoFocusRepeat) {
        String flashMode;
        if (flashOn) {
            flashMode = findSupportedValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
        } else {
            flashMode = findSupportedValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
        }
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
    }

    /**
     * Returns the first desired value, in argument order, that availableValues contains, or null
     * when the list is null or nothing matches; with supported [off, on] and desired (torch, on),
     * the result is on.
     */
    private static String findSupportedValue(Collection<String> availableValues, String... desiredValues) {
        Timber.d("Supported values: " + availableValues);
        String result = null;
        if (availableValues != null) {
            for (String desiredValue : desiredValues) {
                if (availableValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }
        Timber.d("Settable address: " + result);
        return result;
    }

    private void toggleFlash() {
        // The flag is flipped before the icon change. If the icon change fails, including when
        // menu is null, the failure is logged and the torch is still updated.
        flashOn = !flashOn;
        try {
            if (flashOn) {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.flash_on));
            } else {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.flash_off));
            }
        } catch (Exception ex) {
            Timber.e("Flash icon not changed");
        }
        updateTorch(flashOn);
    }

    /**
     * Unlike releaseCamera, this keeps the camera open. Clearing all handler posts stops pending
     * focus retries.
     */
    protected void stopPreview() {
        if (camera != null) {
            previewActive = false;
            camera.stopPreview();
            camera.setPreviewCallback(null);
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels focus only when supported and swallows errors from it. It sets handler to null, so
     * scheduleAutoFocus does nothing until onResume makes a new handler.
     */
    protected void releaseCamera() {
        if (camera != null) {
            previewActive = false;
            try {
                if (autoFocusSupported)
                    camera.cancelAutoFocus();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    /**
     * Called once per symbol, after the preview has stopped and resultText has been set.
     */
    public void onCodeScanned(String code) {
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview size from the camera parameters gives the frame dimensions for the zbar
            // Image; scanImage returns non-zero when it finds symbols.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            if (result != 0) {

                // Stops the preview before the results are read, so no further frames arrive.
                stopPreview();
                SymbolSet syms = scanner.getResults();
                // Every symbol sets codeFound, overwrites resultText and calls onCodeScanned, so
                // the text of the last symbol stays on screen.
                for (Symbol sym : syms) {
                    codeFound = true;
                    resultText.setText(sym.getData());
                    onCodeScanned(sym.getData());
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // A retry is scheduled whether or not focus succeeded.
            scheduleAutoFocus();
        }
    };

    protected Runnable autoFocusRetry = new Runnable() {
        public void run() {
            if (previewActive && autoFocusSupported) {
                startAutoFocus();
            }
        }
    };

    protected void startAutoFocus() {
        if (autoFocusSupported) {
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException re) {
                scheduleAutoFocus();
            }
        } else {
            Timber.w("This device can't support auto focus");
        }
    }

    protected void scheduleAutoFocus() {
        // The handler is null after releaseCamera, so scheduling then does nothing.
        if (handler != null) {
            handler.postDelayed(autoFocusRetry, 1000);
        }
    }

    /**
     * Writes the chosen flash mode back to the camera, then stores it under
     * preferences_front_light, writing only when the stored value differs.
     */
    void saveFrontLight(Camera camera, boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        applyFlashMode(parameters, on, false);
        camera.setParameters(parameters);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isChecked = prefs.getBoolean("preferences_front_light", false);
        if (isChecked != on) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preferences_front_light", on);
            editor.apply();
        }
    }

    /**
     * Synchronized on the activity. Focus is cancelled before the flash parameters change and
     * restarted afterwards.
     */
    synchronized void updateTorch(boolean on) {
        if (camera != null) {
            try {
                if (autoFocusSupported)
                    camera.cancelAutoFocus();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            saveFrontLight(camera, on);
            startAutoFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Exceptions from toggling are printed and the item still counts as handled by returning
        // true.
        if (item.getItemId() == R.id.action_flash) {
            try {
                toggleFlash();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);  // Always call the superclass implementation!
    }

    @Override
    protected void onDestroy() {
        // Releasing twice is harmless: after onPause the camera and handler are null, so both
        // checks skip.
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The camera is freed before the superclass pause runs.
        releaseCamera();
        super.onPause();
    }

}
