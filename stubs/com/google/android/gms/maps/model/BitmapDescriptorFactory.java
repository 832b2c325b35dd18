// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps), so the app's map code runs without Play services.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes BitmapDescriptors for marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }
}
