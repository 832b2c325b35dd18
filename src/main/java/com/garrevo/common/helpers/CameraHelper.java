package com.garrevo.common.helpers;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import timber.log.Timber;

/**
 * Camera preview surface: once its surface exists it shows the camera's portrait preview, hands
 * every preview frame to the preview callback and starts an auto-focus pass.
 */
public class CameraHelper extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The activity opens and releases this camera. This view never does.
     */
    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraHelper(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                        Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // With no surface there is nothing to restart the preview on.
        if (holder.getSurface() == null) {
            return;
        }
        // The preview is restarted so it follows the new surface size.
        try {
            // stopPreview may throw when no preview is running. That is only logged, and the
            // restart goes on.
            camera.stopPreview();
        } catch (Exception e) {
            Timber.d("stopPreview on a stopped preview: %s", e.getMessage());
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity owns the camera and releases it.
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // 90 degrees turns the landscape sensor image upright on a portrait screen. It turns
            // only the display, not the frames handed to the callback.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // autoFocus is valid only while a preview runs, so it comes last.
            camera.autoFocus(autoFocusCallback);
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Camera preview could not be started");
        }
    }
}
