package com.allenia.mobile;

import static com.allenia.mobile.VehicleScreenTest.later;
import static com.allenia.mobile.VehicleScreenTest.map;
import static com.allenia.mobile.VehicleScreenTest.openVehicle;
import static com.allenia.mobile.VehicleScreenTest.page;
import static com.allenia.mobile.VehicleScreenTest.showVehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.alerts.AlertsActivity;
import com.allenia.mobile.modules.main.alerts.AlertsFragment;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.modules.singleasset.tab.history.HistoryFragment;
import com.allenia.mobile.modules.singleasset.tab.trips.TripListFragment;
import com.allenia.opet.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** J12 trips, J13 history and J14 alerts of a vehicle, against the stand-in fleet server. */
public class TripsHistoryAlertsTest extends FleetAppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Markers whose icon was made from this drawable resource. Markers with no icon are skipped.
     */
    private static List<Marker> pins(GoogleMap map, int drawable) {
        return map.getMarkers().stream().filter(m -> m.getIcon() != null && m.getIcon().getResourceId() == drawable)
                .collect(Collectors.toList());
    }

    @Test
    public void tripsOfTheRangeAndAPickedTripsRouteAndPins() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        TripListFragment trips = page(activity, R.id.list, TripListFragment.class);
        ListView list = trips.getView().findViewById(R.id.listTrips);
        GoogleMap map = map(trips);
        // Two trips in the default range, each drawn as its own line.
        waitFor("the trips and their routes", () -> list.getCount() == 2 && map.getPolylines().size() == 2);

        // Row 0 is the newest trip.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Şişli, İstanbul", text(newest, R.id.txtAddress));
        assertEquals("Fatih, İstanbul", text(newest, R.id.txtFinishAddress));
        assertEquals("46 " + activity.getString(R.string.MIN), text(newest, R.id.duration));
        assertEquals("32 Km", text(newest, R.id.distance));

        list.performItemClick(newest, 0, 0);
        // Picking a trip adds a third line, its own route, over the two.
        assertEquals(3, map.getPolylines().size());
        // pin_a marks the picked trip's start and pin_b its end.
        assertEquals(new LatLng(41.0602, 28.9877), pins(map, R.drawable.pin_a).get(0).getPosition());
        assertEquals(new LatLng(41.0082, 28.9784), pins(map, R.drawable.pin_b).get(0).getPosition());
    }

    @Test
    public void theDayBeforeShowsAndFitsOnlyItsOwnTrips() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        TripListFragment trips = page(activity, R.id.list, TripListFragment.class);
        ListView list = trips.getView().findViewById(R.id.listTrips);
        GoogleMap map = map(trips);
        waitFor("the trips and their routes", () -> list.getCount() == 2 && map.getPolylines().size() == 2);

        trips.getView().findViewById(R.id.oneDayBefore).performClick();
        // The day before holds trip 50102 alone; the camera is centred on its route.
        waitFor("the day before", () -> list.getCount() == 1 && map.getPolylines().size() == 1);
        assertEquals(new LatLng(41.08755, 29.0101), map.getCameraPosition().target);
    }

    @Test
    public void aRangeWithoutTripsShowsAnEmptyList() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        // The range, ten to nine days ago, is set before the page opens so its first request asks
        // for it.
        VUser.getInstance().getDashboardSummary().setStartDate(DateTime.now().minusDays(10));
        VUser.getInstance().getDashboardSummary().setEndDate(DateTime.now().minusDays(9));
        TripListFragment trips = page(activity, R.id.list, TripListFragment.class);
        // The loading view is gone once the answer has arrived, even when it is empty.
        waitFor("the answer", () -> trips.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(0, ((ListView) trips.getView().findViewById(R.id.listTrips)).getCount());
        assertEquals(0, map(trips).getPolylines().size());
    }

    @Test
    public void historyOfTheRangePlaysAlongTheRouteAndPauses() {
        // The main screen stores the server's event type texts, which label the history points.
        MainScreenTest.openMainScreen();
        // Wait until the settings hold the event type texts before opening the vehicle.
        waitFor("the event type texts", () -> VUser.getInstance().getSettings().get("IGNITION_ON") != null);
        SingleAssetRootActivity activity = showVehicle("34ABC12");
        HistoryFragment history = page(activity, R.id.map, HistoryFragment.class);
        GoogleMap map = map(history);
        waitFor("the history", () -> pins(map, R.drawable.pin_b).size() == 1);
        assertEquals("Fatih, İstanbul", history.addressText.getText().toString());
        // The range's history has eight points.
        assertEquals(8, map.getPolylines().get(0).getPoints().size());

        history.getView().findViewById(R.id.playPauseButton).performClick();
        Set<String> labels = new HashSet<>();
        // Five playback ticks, keeping each label the history point showed.
        for (int i = 0; i < 5; i++) {
            later();
            labels.add(history.eventTypeText.getText().toString());
        }
        // An ordinary route point is labelled with the server's text for TimeIntervalPassed.
        assertTrue(labels.toString(), labels.contains("Time interval passed"));
        // Past the first trip's end, where the ignition went off: a stop dot.
        assertTrue(pins(map, R.drawable.red_dot).size() > 0);
        // The car is the flat marker.
        Marker car = map.getMarkers().stream().filter(Marker::isFlat).findFirst().get();
        // After five ticks the car has not yet reached the route's end.
        assertNotEquals(new LatLng(41.0082, 28.9784), car.getPosition());

        // Pause. The next two ticks let a frame already under way land before the position is
        // taken.
        history.getView().findViewById(R.id.playPauseButton).performClick();
        later();
        later();
        LatLng paused = car.getPosition();
        String address = history.addressText.getText().toString();
        for (int i = 0; i < 5; i++) {
            later();
        }
        assertEquals(paused, car.getPosition());
        assertEquals(address, history.addressText.getText().toString());
    }

    /** The range's history: two trips, eight points, the ignition off at the fourth and last. */
    @Test
    public void historyPlaysOnceToItsEndAndStepsBack() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        HistoryFragment history = page(activity, R.id.map, HistoryFragment.class);
        GoogleMap map = map(history);
        waitFor("the history", () -> pins(map, R.drawable.pin_b).size() == 1);
        View play = history.getView().findViewById(R.id.playPauseButton);
        // An array so the listener can count into it.
        int[] frames = {0};
        // Each change of the address text counts as one frame.
        history.addressText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                frames[0]++;
            }
        });
        play.performClick();
        later();
        // Frames in one tick of plain playback.
        int alone = frames[0];
        // Paused and played again between two frames: still as many frames a second.
        play.performClick();
        play.performClick();
        frames[0] = 0;
        later();
        assertTrue(frames[0] + " frames against " + alone, frames[0] <= alone + 2);
        // Eight more ticks reach the end of the eight points.
        for (int i = 0; i < 8; i++) {
            later();
        }
        // One stop dot and one progress line over the whole route.
        assertEquals(1, pins(map, R.drawable.red_dot).size());
        assertEquals(1, map.getPolylines().size());
        assertEquals(8, map.getPolylines().get(0).getPoints().size());

        // Paused at the end, one step back: two points back, as one step forward goes two ahead.
        play.performClick();
        history.getView().findViewById(R.id.rewindButton).performClick();
        later();
        later();
        // Eight points minus the two of one step back leaves six.
        assertEquals(6, map.getPolylines().get(0).getPoints().size());
    }

    @Test
    public void aShorterHistoryLoadedWhilePlayingPlaysFromItsStart() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        HistoryFragment history = page(activity, R.id.map, HistoryFragment.class);
        GoogleMap map = map(history);
        waitFor("the history", () -> pins(map, R.drawable.pin_b).size() == 1);
        View play = history.getView().findViewById(R.id.playPauseButton);
        play.performClick();
        for (int i = 0; i < 3; i++) {
            later();
        }
        // At the fourth point, the last 45 minutes are asked, as the date filter does: 3 points.
        VUser.getInstance().getDashboardSummary().setStartDate(DateTime.now().minusMinutes(45));
        // Reloaded while playing: the new three-point history plays from its first point.
        history.loadTripHistory();
        waitFor("the shorter history", () -> map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 3);
        later();
        play.performClick();
        for (int i = 0; i < 3; i++) {
            later();
        }
        // At its end: the last frame may pass the end point by a few metres.
        LatLng car = map.getMarkers().stream().filter(Marker::isFlat).findFirst().get().getPosition();
        // A tolerance of 1e-3 degrees, about 111 m of latitude.
        assertEquals(41.0082, car.latitude, 1e-3);
        assertEquals(28.9784, car.longitude, 1e-3);
    }

    @Test
    public void alertsOfTheVehicleAndOfAllVehiclesInTheRange() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        AlertsFragment alerts = page(activity, R.id.report, AlertsFragment.class);
        ListView list = alerts.getView().findViewById(R.id.listView);
        waitFor("the vehicle's alerts", () -> list.getAdapter() != null && list.getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.SPEED_LIMIT_EXCEEEDED), text(newest, R.id.alertTitle));
        assertEquals("34ABC12", text(newest, R.id.plateText));
        assertEquals(" 90 km/h", text(newest, R.id.speedLimit));
        assertEquals(" 104 km/h", text(newest, R.id.passedValue));

        // With no selected asset, the screen shows the alerts of all vehicles.
        VUser.getInstance().setSelectedAsset(null);
        AlertsActivity all = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        ListView allList = all.findViewById(R.id.listView);
        // Three alerts across all vehicles in the range.
        waitFor("the alerts of all vehicles", () -> allList.getAdapter() != null && allList.getCount() == 3);
    }

    @Test
    public void alertsReloadOncePerSummaryAndRowsKeepNoStaleSpeed() throws InterruptedException {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        AlertsFragment alerts = page(activity, R.id.report, AlertsFragment.class);
        waitFor("the vehicle's alerts", () -> ((ListView) alerts.getView().findViewById(R.id.listView)).getCount() == 2);
        // The page's view is made again, as when a pager lets it go and takes it back.
        alerts.getParentFragmentManager().beginTransaction().detach(alerts).commitNow();
        alerts.getParentFragmentManager().beginTransaction().attach(alerts).commitNow();
        // Look the list up again, since the old view was thrown away.
        ListView list = alerts.getView().findViewById(R.id.listView);
        // Let the answers from reattaching finish before requests are counted.
        drainAnswers();

        // Count alert list requests so far, so the reload can be counted alone.
        long before = server.requests().stream().filter(r -> r.endsWith("/rest/alert/assets/list")).count();
        VUser.getInstance().getDashboardSummary().setStartDate(DateTime.now().minusDays(2));
        VUser.getInstance().getDashboardSummary().notifyObservers();
        waitFor("the alerts of two days", () -> list.getAdapter() != null && list.getCount() == 3);
        drainAnswers();
        // One summary change makes exactly one request, though the page's view was made twice.
        assertEquals(before + 1, server.requests().stream().filter(r -> r.endsWith("/rest/alert/assets/list")).count());

        // A speed alert's row, used again for the harsh braking, shows no speed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.speedLayout).getVisibility());
        // The same row is passed back as the view to reuse for position 2.
        row = list.getAdapter().getView(2, row, list);
        assertEquals("HarshBraking", text(row, R.id.alertTitle));
        assertEquals(View.GONE, row.findViewById(R.id.speedLayout).getVisibility());
    }
}
