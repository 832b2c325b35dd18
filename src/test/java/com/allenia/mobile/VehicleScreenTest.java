package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.modules.singleasset.StreetViewActivity;
import com.allenia.mobile.modules.singleasset.tab.detail.AssetDetailFragment;
import com.allenia.mobile.modules.singleasset.tab.reports.ReportActivity;
import com.allenia.opet.R;
import com.garrevo.common.api.responses.fm.GetVehiclesInAGroupResponse;
import com.garrevo.common.fragments.VMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** J11 vehicle screen against the stand-in fleet server. */
public class VehicleScreenTest extends FleetAppTest {

    /**
     * The JVM default zone at the start of the test, put back by restoreZone.
     */
    private TimeZone zone;

    /** A zone where it is now about noon, so the data's last hours fall on one day (daily km). */
    @Before
    public void noonZone() {
        zone = TimeZone.getDefault();
        int hour = Instant.now().atZone(ZoneOffset.UTC).getHour();
        // The offset that makes local time noon: at 15:00 UTC, (24 - 15) % 24 - 12 = -3 gives
        // 12:00, and at 00:00 UTC it is -12. Offsets stay within -12 to +11.
        TimeZone noon = TimeZone.getTimeZone(ZoneOffset.ofHours((24 - hour) % 24 - 12));
        TimeZone.setDefault(noon);
        // Joda's DateTime.now() uses Joda's own default zone, so it is moved as well.
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(noon));
    }

    @After
    public void restoreZone() {
        // Both defaults go back, so later tests run in the JVM's zone.
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
    }

    /**
     * Signs in, lets VUser load the vehicles and their info, sets the range to the last three hours,
     * selects the vehicle as the asset list does and opens its screen.
     */
    static SingleAssetRootActivity openVehicle(String plate) {
        signIn(startLogin(), "demo", "demo123");
        return showVehicle(plate);
    }

    /** The steps of openVehicle after the sign-in. */
    static SingleAssetRootActivity showVehicle(String plate) {
        return vehicleScreen(plate).get();
    }

    static ActivityController<SingleAssetRootActivity> vehicleScreen(String plate) {
        VUser.getInstance().loadData();
        // A non-null address shows the vehicle's info has loaded, not only its entry in the list.
        waitFor("the vehicles and their info", () -> VUser.getInstance().getAssetByName(plate) != null
                && VUser.getInstance().getAssetByName(plate).getAddress() != null);
        // With the zone at noon, this range runs from about 09:00 to 12:00 on one day.
        VUser.getInstance().getDashboardSummary().setStartDate(DateTime.now().minusHours(3));
        VUser.getInstance().getDashboardSummary().setEndDate(DateTime.now());
        // Set before setup() so the screen is built for this vehicle.
        VUser.getInstance().setSelectedAsset(VUser.getInstance().getAssetByName(plate));
        return Robolectric.buildActivity(SingleAssetRootActivity.class).setup();
    }

    /** Opens the vehicle's page through the bottom navigation and returns the page's fragment. */
    static <T extends Fragment> T page(SingleAssetRootActivity activity, int item, Class<T> type) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // The first fragment of the wanted type wins; if none is found the test fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    static GoogleMap map(Fragment page) {
        // googleMap stays null until the map is ready, so callers that need it wait for it first.
        return ((VMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_container)).googleMap;
    }

    /** The stored device states of 34ABC12, the data file's first vehicle. */
    private static JsonObject controls() {
        // The server's live data: changes here change its next answers.
        return server.data.getAsJsonArray("vehicles").get(0).getAsJsonObject().getAsJsonObject("control");
    }

    /** Lets a second of the app's time pass. */
    static void later() {
        // Moves the main looper's clock on so delayed work, such as a state read back, runs. The
        // waitFor loops call it until the state shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Clicks a button of the dialog shown last, so a dialog must be open.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    static String text(SingleAssetRootActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVehicleItsDailyKmAndMapAndSharesItsPlace() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        // The daily km arrive after the screen opens, so the asserts wait for them.
        waitFor("the daily km", () -> text(activity, R.id.lastKm).endsWith("km"));

        assertEquals("Tanker 1", text(activity, R.id.name));
        assertEquals("34ABC12", text(activity, R.id.assetIdentity));
        assertEquals("Fatih, İstanbul", text(activity, R.id.address));
        assertEquals("54 km/h", text(activity, R.id.speed));
        assertEquals("56 km", text(activity, R.id.lastKm));
        assertEquals(activity.getString(R.string.TEMPERATURE_1, 4.5), text(activity, R.id.tempature1));
        assertEquals(R.drawable.icon_key_green, shadowOf(((ImageView) activity.findViewById(R.id.keyIcon))
                .getDrawable()).getCreatedFromResId());
        GoogleMap map = map(page(activity, R.id.dashboard, AssetDetailFragment.class));
        assertEquals(41.0082, map.getCameraPosition().target.latitude, 1e-6);

        activity.findViewById(R.id.filterButton).performClick();
        // Sharing starts a chooser; the shared text is in the intent it wraps.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tanker 1\n34ABC12\nhttp://maps.google.com/maps?q=41.0082,28.9784", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.streetViewButton).performClick();
        Intent street = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), street.getComponent().getClassName());
        assertEquals("501", street.getStringExtra("assetIdentity"));
        activity.findViewById(R.id.reportButton).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        // The report intent must open a ReportActivity that shows its fragment.
        assertTrue(Robolectric.buildActivity(ReportActivity.class, report).setup().get().findViewById(R.id.report_fragment) != null);

        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Paging and the bottom navigation stay in step both ways: page 3 checks item 3, and the
        // map item moves to page 2.
        assertTrue(navigation.getMenu().getItem(3).isChecked());
        navigation.setSelectedItemId(R.id.map);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // On the map page the same button opens the date picker instead of sharing.
        activity.findViewById(R.id.filterButton).performClick();
        waitFor("the date picker", () -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
    }

    @Test
    public void confirmedCommandsChangeTheStateReadBackAndCancelledOnesReadItAgain() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        Switch engine = activity.findViewById(R.id.engineSwitch);
        Switch buzzer = activity.findViewById(R.id.buzzerSwitch);
        // Starting states: engine on, buzzer off.
        waitFor("the device states", () -> engine.isChecked() && buzzer.getText().equals(activity.getString(R.string.BUZZER_OFF)));

        buzzer.performClick();
        // Confirming sends the command. The stored BUZZER becomes 1, and the switch shows it only
        // once the state is read back.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor("the state read back", () -> {
            later();
            return buzzer.getText().equals(activity.getString(R.string.BUZZER_ON));
        });
        assertEquals(1, controls().get("BUZZER").getAsInt());

        engine.performClick();
        // Declining sends nothing: the stored ENGINE stays 1, and the switch goes back to checked
        // after a new read.
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the state read again", engine::isChecked);
        assertEquals(1, controls().get("ENGINE").getAsInt());
        // Dismissed with back: the same.
        engine.performClick();
        ShadowDialog.getLatestDialog().cancel();
        waitFor("the state read again after back", engine::isChecked);

        // A vehicle without the control: the server answers an empty messageRef.
        controls().remove("ENGINE");
        // Cleared so that the toast waited for is the new one.
        ShadowToast.reset();
        engine.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForToast(activity.getString(R.string.UNKNOWN_ERROR));
        // After the failed command the state read back is unknown, shown as ENGINE_OFF.
        waitFor("the unknown state read back", () -> {
            later();
            return engine.getText().equals(activity.getString(R.string.ENGINE_OFF));
        });
    }

    @Test
    public void pushesShowTheVehicleStoppingAndBackFromAGpsError() {
        SingleAssetRootActivity activity = openVehicle("06JKL78");
        ImageView key = activity.findViewById(R.id.keyIcon);
        waitFor("the vehicle", () -> text(activity, R.id.name).equals("Pickup 2"));
        // Before any push the key icon has a colour filter; a push of a moving vehicle clears it.
        assertTrue(key.getColorFilter() != null);
        // A push sent before the app subscribes would reach no one.
        waitFor("the subscription", () -> server.subscribers("06JKL78") == 1);
        server.push("06JKL78", 39.93, 32.84, 40, 0);
        waitFor("the moving vehicle", () -> text(activity, R.id.speed).equals("40 km/h"));
        assertNull(key.getColorFilter());
        server.push("06JKL78", 39.93, 32.84, 0, 0);
        waitFor("the stopped vehicle", () -> text(activity, R.id.speed).equals("0 km/h"));
    }

    /** A vehicle the app knows from its group but not yet from its info has no state or marker. */
    @Test
    public void aVehicleWithoutItsInfoIsShownWithoutMovingTheMap() {
        SingleAssetRootActivity activity = openVehicle("34ABC12");
        AssetDetailFragment detail = page(activity, R.id.dashboard, AssetDetailFragment.class);
        // Waits for the map so the camera check below has one to read.
        waitFor("the map", () -> map(detail) != null);
        GetVehiclesInAGroupResponse listed = new GetVehiclesInAGroupResponse();
        listed.vehicleId = 700;
        listed.plate = "35NEW35";
        // An asset known only from the group listing, with no info yet.
        detail.bindAsset(VAsset.getOrUpdate(listed));
        assertEquals("35NEW35", text(activity, R.id.assetIdentity));
        assertEquals(activity.getString(R.string.LOADING_DATA), text(activity, R.id.address));
        // The camera stays on the previous vehicle; binding this asset does not move it.
        assertEquals(41.0082, map(detail).getCameraPosition().target.latitude, 1e-6);
    }

    /** Recreated, as on a rotation: the vehicle stays selected and its pages show it. */
    @Test
    public void aRecreatedScreenKeepsTheVehicle() {
        signIn(startLogin(), "demo", "demo123");
        // recreate() destroys and rebuilds the activity as a rotation would. The selection held by
        // VUser outlives the activity.
        SingleAssetRootActivity activity = vehicleScreen("34ABC12").recreate().get();
        waitFor("the vehicle", () -> text(activity, R.id.name).equals("Tanker 1"));
        assertEquals("54 km/h", text(activity, R.id.speed));
        // Earlier started activities are dropped so the next one read is the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.filterButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareWithoutAVehicleDoesNothing() {
        VUser.getInstance().setSelectedAsset(null);
        // The screen must still build with no vehicle selected.
        SingleAssetRootActivity activity = Robolectric.buildActivity(SingleAssetRootActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.filterButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void durationsAboveAMinuteShowWholeMinutes() {
        SingleAssetRootActivity activity = Robolectric.buildActivity(SingleAssetRootActivity.class).setup().get();
        // Above a minute only whole minutes show, rounded down: 150 s is 2.5 min, shown as 2 min.
        // Exactly 60 s stays in seconds.
        assertEquals("2 min", activity.formatDuration(150L));
        assertEquals("60 sec", activity.formatDuration(60L));
    }
}
