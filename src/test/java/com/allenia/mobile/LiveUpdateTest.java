package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.modules.singleasset.StreetViewActivity;
import com.allenia.mobile.modules.singleasset.tab.detail.AssetDetailFragment;
import com.allenia.mobile.util.map.VFleetMapFragment;
import com.allenia.mobile.util.socket.VFleetSocketAsset;
import com.allenia.opet.R;
import com.garrevo.common.api.responses.fm.GetVehiclesInAGroupResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J10 live updates and J15 street view, against the stand-in fleet server and its live socket. */
public class LiveUpdateTest extends FleetAppTest {

    /** Opens the vehicle screen as a tap on the marker's info window on the fleet map does. */
    private static SingleAssetRootActivity openVehicle(String title) {
        // Signs in again and opens a new main screen on each call.
        RootActivity root = FleetMapTest.openFleetMap();
        GoogleMap map = root.mapFragment.googleMap;
        Marker marker = FleetMapTest.marker(map, title);
        map.performMarkerClick(marker);
        map.performInfoWindowClick(marker);
        // Robolectric only records the started intent, so the activity is built from it here.
        return Robolectric.buildActivity(SingleAssetRootActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
    }

    /**
     * Throws when no detail page is attached, instead of returning null.
     */
    private static AssetDetailFragment detail(SingleAssetRootActivity vehicle) {
        for (Fragment fragment : vehicle.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AssetDetailFragment) {
                return (AssetDetailFragment) fragment;
            }
        }
        throw new AssertionError("no detail page");
    }

    private static boolean hasMarkerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            // Exact LatLng equality, with no tolerance. Pushed coordinates must arrive unchanged.
            if (marker.getPosition().equals(position)) {
                return true;
            }
        }
        return false;
    }

    // Each test follows its own vehicle: screens and their sockets stay open until the class ends.

    @Test
    public void pushedPositionMovesTheVehicleOnItsScreen() {
        SingleAssetRootActivity vehicle = openVehicle("34ABC12 Tanker 1");
        // Exactly one subscriber. Screens of earlier tests in this class follow other plates.
        waitFor("the subscription", () -> server.subscribers("34ABC12") == 1);
        VAsset asset = VUser.getInstance().getAssetByName("34ABC12");
        AssetDetailFragment detail = detail(vehicle);
        // The detail page's own map, not the main screen's.
        GoogleMap map = ((VFleetMapFragment) detail.getChildFragmentManager().findFragmentById(R.id.map_container)).googleMap;

        // The fourth value, 77, is the speed the text field must show below.
        server.push("34ABC12", 41.05, 29.1, 77, 45);
        LatLng pushed = new LatLng(41.05, 29.1);
        // Both the model and this page's marker must have moved.
        waitFor("the pushed position", () -> pushed.equals(asset.getPosition()) && hasMarkerAt(map, pushed));
        assertEquals("77 " + vehicle.getString(R.string.KILOMETERS_PER_HOUR),
                ((TextView) detail.getView().findViewById(R.id.speed)).getText().toString());
    }

    @Test
    public void pushForAPlateTheAppDoesNotKnowChangesNothing() {
        FleetMapTest.openFleetMap();
        JsonArray vehicles = server.data.getAsJsonArray("vehicles");
        // Id 700 and plate 35NEW35 are added after the fleet is loaded, so the app's list does not
        // have them.
        JsonObject stranger = vehicles.get(0).getAsJsonObject().deepCopy();
        stranger.addProperty("id", 700);
        stranger.addProperty("plate", "35NEW35");
        vehicles.add(stranger);
        List<String> messages = new ArrayList<>();
        List<VAsset> received = new ArrayList<>();
        // A socket of its own, apart from the screens' sockets.
        VFleetSocketAsset socket = new VFleetSocketAsset(RuntimeEnvironment.getApplication());
        socket.setCallback(new VFleetSocketAsset.VFleetSocketCallback() {
            @Override
            public void onAssetReceived(VAsset asset) {
                received.add(asset);
            }

            @Override
            public void onMessage(String message) {
                messages.add(message);
            }
        });
        try {
            socket.connect();
            socket.subscribe(new String[]{"35NEW35"});
            waitFor("the subscription", () -> server.subscribers("35NEW35") == 1);
            server.push("35NEW35", 41.0, 29.0, 10, 0);
            // The message shows the push came through. Only after it does an empty received list
            // mean anything.
            waitFor("the message", () -> !messages.isEmpty());
            assertTrue(received.isEmpty());
            assertNull(VUser.getInstance().getAssetByName("35NEW35"));
            // The fleet is still the four vehicles loaded before.
            assertEquals(4, VUser.getInstance().getVisibleAssets().size());
        } finally {
            // Runs even when an assert fails, so later tests see four vehicles and no extra
            // socket.
            socket.disconnect();
            vehicles.remove(stranger);
        }
    }

    @Test
    public void vehicleScreenPollsTheVehicleAndItsDay() {
        SingleAssetRootActivity vehicle = openVehicle("34DEF34 Tanker 2");
        TextView idle = detail(vehicle).getView().findViewById(R.id.idleTime);
        // The first poll follows 20 s after the screen opens; its one-day summary of 34DEF34 has
        // one trip (50202) with 11 idle minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor("the polled summary", () -> VUser.getInstance().getAssetByName("34DEF34").getIdlingTime() == 11);
        // Uses the screen's own formatDuration, so the check does not depend on the text format.
        assertEquals(vehicle.formatDuration(11L), idle.getText().toString());
        // The polls run on the main thread, which keeps its priority.
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    @Test
    public void numericOdometerAndFuelLevelStillUpdateStateAndMarker() {
        // Built in the test alone. Id 900 and plate 34NUM90 are not in the server's data.
        GetVehiclesInAGroupResponse vehicle = new GetVehiclesInAGroupResponse();
        vehicle.vehicleId = 900;
        vehicle.plate = "34NUM90";
        VAsset asset = VAsset.getOrUpdate(vehicle);
        // The odometer and fuel level come as JSON numbers. LAST_CONNECTION_DATE is the current
        // time in epoch milliseconds.
        asset.updateFromJson("{\"LATITUDE\": {\"value\": 41.0}, \"LONGITUDE\": {\"value\": 29.0}, \"VEHICLE_IGNITION\": {\"value\": 1},"
                + " \"TEMP_SPEED\": {\"value\": 50}, \"CANBUS_ODOMETER\": {\"value\": 12345}, \"FUEL_LEVEL\": {\"value\": 40},"
                + " \"LAST_CONNECTION_DATE\": {\"value\": " + System.currentTimeMillis() + "}}");
        assertEquals(VAsset.AssetState.ACTIVE, asset.getState());
        assertEquals(40, asset.getFuelLevel());
        // The odometer is read as a double, compared exactly.
        assertEquals(12345.0, asset.getOdometer(), 0);
        assertEquals(new LatLng(41.0, 29.0), asset.getClusterItem().getPosition());
    }

    @Test
    public void streetViewStandsAtTheVehicleAndFollowsPushes() {
        SingleAssetRootActivity vehicle = openVehicle("06GHI56 Pickup 1");
        vehicle.findViewById(R.id.streetViewButton).performClick();
        // The street view button starts an activity. Robolectric only records it, so it is built
        // from the intent.
        Intent intent = shadowOf(vehicle).getNextStartedActivity();
        StreetViewActivity street = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
        // One-element array so the callback lambda can set it.
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) street.getSupportFragmentManager().findFragmentById(R.id.streetViewPanorama))
                .getStreetViewPanoramaAsync(ready -> panorama[0] = ready);
        // The location stays null until the panorama has a position.
        waitFor("the panorama", () -> panorama[0] != null && panorama[0].getLocation() != null);
        assertEquals(VUser.getInstance().getAssetByName("06GHI56").getPosition(), panorama[0].getLocation().position);

        // Two subscribers to 06GHI56: the vehicle screen and street view.
        waitFor("the subscriptions", () -> server.subscribers("06GHI56") == 2);
        server.push("06GHI56", 39.94, 32.87, 30, 90);
        // Exact LatLng equality with the pushed coordinates.
        waitFor("the panorama to move", () -> new LatLng(39.94, 32.87).equals(panorama[0].getLocation().position));
    }
}
