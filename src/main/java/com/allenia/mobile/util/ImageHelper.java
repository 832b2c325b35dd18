package com.allenia.mobile.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for map markers.
 */
public class ImageHelper {

    /**
     * Draws the drawable at its intrinsic size into a new ARGB bitmap; a BitmapDrawable gives its
     * own bitmap. A drawable with no intrinsic size is drawn at 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own backing bitmap is returned, so callers must not recycle or change it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Colour and some vector drawables report -1. The floor of 1 keeps createBitmap from
        // throwing on a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
