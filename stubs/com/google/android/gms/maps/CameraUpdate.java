// Stand-in for Google Maps' CameraUpdate (play-services-maps): a camera move the stand-in GoogleMap applies, so the app's map code runs without Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory; GoogleMap.moveCamera/animateCamera apply it to the
 * map's current camera.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
