package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.util.map.VFleetMapFragment;
import com.allenia.opet.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J9 fleet map: the vehicles on the map page of the main screen, against the stand-in fleet server. */
public class FleetMapTest extends FleetAppTest {

    /**
     * Signs in as demo and opens the main screen until the vehicles' positions are in; then leaves
     * and comes back to it, which (as the periodic refresh, only sooner) redraws the map pages.
     */
    static RootActivity openFleetMap() {
        // The intent is whatever the login started. Each call signs in again.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, signIn(startLogin(), "demo", "demo123")).setup();
        VFleetMapFragment map = controller.get().mapFragment;
        // Both the map and the asset info must be in before the pause and resume below, or the
        // redraw has no positions to draw.
        waitFor("the vehicle positions", () -> map.googleMap != null && VUser.getInstance().isAssetInfoReady());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Matches the exact title. It throws instead of returning null, so a missing marker fails with
     * its name.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void mapShowsTheVehiclesFitsTheCameraAndOpensTheTappedOne() {
        RootActivity root = openFleetMap();
        GoogleMap map = root.mapFragment.googleMap;
        // Four vehicles at separate spots give one marker each, clustered or not.
        assertEquals(4, map.getMarkers().size());

        // Moving vehicles get a drawn car icon; the others a pin of their state.
        assertNotNull(marker(map, "34ABC12 Tanker 1").getIcon().getBitmap());
        assertEquals(R.drawable.pin_yellow, marker(map, "34DEF34 Tanker 2").getIcon().getResourceId());
        assertEquals(R.drawable.pin_red, marker(map, "06GHI56 Pickup 1").getIcon().getResourceId());
        assertEquals(R.drawable.pin_gray, marker(map, "06JKL78 Pickup 2").getIcon().getResourceId());

        // The camera is fitted to the vehicles.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        // The expected center is that of the bounds of all markers, compared to 1e-6 degrees.
        for (Marker marker : map.getMarkers()) {
            bounds.include(marker.getPosition());
        }
        LatLng center = bounds.build().getCenter();
        assertEquals(center.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(center.longitude, map.getCameraPosition().target.longitude, 1e-6);

        // A tap shows the vehicle's info window; a tap on it opens the vehicle.
        Marker tapped = marker(map, "34DEF34 Tanker 2");
        // The marker click comes first. The info window it opens is what the second click taps.
        map.performMarkerClick(tapped);
        assertEquals("34DEF34 Tanker 2", ((TextView) map.getInfoWindowView().findViewById(R.id.info_title)).getText().toString());
        map.performInfoWindowClick(tapped);
        assertEquals(SingleAssetRootActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        // The info window tap also sets the selected asset.
        assertEquals("34DEF34", VUser.getInstance().getSelectedAsset().getPlate());
    }

    /** Sets a switch of the dot menu; rows: remember me, satellite, location, clustering, traffic. */
    private static void dotMenuSwitch(RootActivity root, int row, boolean on) {
        ListView switches = root.findViewById(R.id.lstSelectMenu);
        ((Switch) switches.getAdapter().getView(row, null, switches).findViewById(R.id.switch1)).setChecked(on);
        // Runs what the switch's change posted before the caller checks the map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clusteringFollowsTheDotMenuAndTheToggle() {
        // Four more vehicles at the spot of 34ABC12: five in one place are drawn as one cluster.
        JsonArray vehicles = server.data.getAsJsonArray("vehicles");
        // Copies of the first vehicle with ids 601 to 604 and plates 34CLU01 to 34CLU04. The deep
        // copy keeps its position, so five stand at one spot, eight vehicles in all.
        for (int i = 1; i <= 4; i++) {
            JsonObject copy = vehicles.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", 600 + i);
            copy.addProperty("plate", "34CLU0" + i);
            vehicles.add(copy);
        }
        try {
            RootActivity root = openFleetMap();
            VFleetMapFragment fragment = root.mapFragment;
            GoogleMap map = fragment.googleMap;
            // Clustering is on at start. Only "fewer than eight" is checked, not the cluster
            // count.
            assertTrue(map.getMarkers().size() < 8);

            // Reset so that waitForToast counts only a toast shown after clustering is switched
            // off.
            ShadowToast.reset();
            // With clustering off, all eight markers are there as soon as the looper has idled.
            dotMenuSwitch(root, 3, false);
            assertEquals(8, map.getMarkers().size());
            waitForToast(root.getString(R.string.MAY_SLOW_DOWN));

            // The toggle turns clustering back on. The cluster may be drawn later, so the test
            // waits.
            fragment.getView().findViewById(R.id.cluster_toggle).performClick();
            waitFor("the cluster marker", () -> map.getMarkers().size() < 8);
        } finally {
            // Trims back to the first four entries, even when an assert fails. This only holds
            // while the copies sit after the original four.
            while (vehicles.size() > 4) {
                vehicles.remove(4);
            }
        }
    }

    /** Live threads of java.util.Timer, as the fleet map's refresh makes them. */
    private static long timers() {
        // Counts every thread named with the Timer- prefix in the process, not only the map's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void refreshTimerIsReplacedOnReinitAndEndsWithTheMap() {
        RootActivity root = openFleetMap();
        // This count includes the current refresh timer.
        long before = timers();
        root.mapFragment.scheduleRefresh();
        // A new timer replaces the old one, so the count comes back to where it was, not one
        // higher.
        waitFor("the earlier refresh timer to end", () -> timers() == before);
        root.getSupportFragmentManager().beginTransaction().remove(root.mapFragment).commitNow();
        // commitNow removes the fragment at once. Its timer must then end, leaving one fewer.
        waitFor("the refresh timer to end", () -> timers() == before - 1);
    }

    @Test
    public void dotMenuMapSettingsAndMapTypeToggleApply() {
        // Granted before the map opens, so turning on my location is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RootActivity root = openFleetMap();
        GoogleMap map = root.mapFragment.googleMap;

        // Rows 1, 2 and 4: satellite, location and traffic.
        dotMenuSwitch(root, 1, true);
        dotMenuSwitch(root, 2, true);
        dotMenuSwitch(root, 4, true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isMyLocationEnabled());
        assertTrue(map.isTrafficEnabled());

        View mapType = root.mapFragment.getView().findViewById(R.id.map_type_button);
        // The button flips between normal and hybrid and leaves traffic on.
        mapType.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        mapType.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }
}
