package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenia.opet.R;
import com.garrevo.common.activities.barcode.VBarcodeReaderActivity;
import com.garrevo.common.activities.barcode.VQRReaderActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class CodeReaderTest extends FleetAppTest {

    /** Creates the preview surface of the activity's camera view, as the system does once it is shown. */
    private static Camera showPreview(Activity activity) {
        SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(activity, "camera");
    }

    /** A 640x480 NV21 preview frame (the camera's default size), white, with the code drawn black. */
    private static byte[] frame(BarcodeFormat format, String text) throws Exception {
        // NV21 is a full luma plane plus half as many chroma bytes: 640*480*3/2 = 460800, of which
        // the first 307200 are luma.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // A luma value of 255 is white.
        Arrays.fill(frame, (byte) 255);
        // A null text gives a blank frame with no code in it.
        if (text != null) {
            BitMatrix code = new MultiFormatWriter().encode(text, format, 400, 300);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only the luma plane is drawn. Offsets 120 = (640-400)/2 and 90 =
                        // (480-300)/2 centre the 400x300 code.
                        frame[(y + 90) * 640 + x + 120] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void barcodeReaderReturnsTheCodeInAFrame() throws Exception {
        VBarcodeReaderActivity reader = Robolectric.buildActivity(VBarcodeReaderActivity.class).setup().get();
        shadowOf(showPreview(reader)).invokePreviewCallback(frame(BarcodeFormat.CODE_128, "34ABC12"));

        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("34ABC12", shadowOf(reader).getResultIntent().getStringExtra(VBarcodeReaderActivity.EXTRA_BARCODE));
    }

    @Test
    public void barcodeReaderScansAgainAfterAPause() throws Exception {
        ActivityController<VBarcodeReaderActivity> controller = Robolectric.buildActivity(VBarcodeReaderActivity.class).setup();
        // After a pause and resume, the new preview must still deliver frames to the reader.
        VBarcodeReaderActivity reader = controller.pause().resume().get();
        shadowOf(showPreview(reader)).invokePreviewCallback(frame(BarcodeFormat.CODE_128, "34ABC12"));

        assertEquals("34ABC12", shadowOf(reader).getResultIntent().getStringExtra(VBarcodeReaderActivity.EXTRA_BARCODE));
    }

    @Test
    public void qrReaderShowsTheCodeInAFrame() throws Exception {
        VQRReaderActivity reader = Robolectric.buildActivity(VQRReaderActivity.class).setup().get();
        shadowOf(showPreview(reader)).invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "VEHICLE:06GHI56"));

        assertEquals("VEHICLE:06GHI56", ((TextView) reader.findViewById(R.id.qr_result_text)).getText().toString());
    }

    @Test
    public void frameWithoutCodeGivesNoResult() throws Exception {
        VBarcodeReaderActivity barcodeReader = Robolectric.buildActivity(VBarcodeReaderActivity.class).setup().get();
        Camera camera = showPreview(barcodeReader);
        // A blank frame leaves the reader open and the preview running.
        shadowOf(camera).invokePreviewCallback(frame(null, null));
        assertFalse(barcodeReader.isFinishing());
        assertTrue("the preview goes on", shadowOf(camera).isPreviewing());

        VQRReaderActivity qrReader = Robolectric.buildActivity(VQRReaderActivity.class).setup().get();
        shadowOf(showPreview(qrReader)).invokePreviewCallback(frame(null, null));
        assertEquals("", ((TextView) qrReader.findViewById(R.id.qr_result_text)).getText().toString());
    }
}
