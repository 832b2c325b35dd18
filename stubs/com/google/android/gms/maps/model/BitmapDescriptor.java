// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), so the app's map code runs without Play services.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker: a drawable resource or a bitmap. Made only by
 * BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    // Stand-in only (the real descriptor is opaque): what the marker shows, for tests to read.
    public int getResourceId() {
        return resourceId;
    }

    // Stand-in only: the bitmap given to fromBitmap, or null.
    public Bitmap getBitmap() {
        return bitmap;
    }
}
