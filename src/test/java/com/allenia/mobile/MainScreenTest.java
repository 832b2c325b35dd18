package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.login.LoginActivity;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.tab.assets.AssetListFragment;
import com.allenia.opet.R;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** J3 main screen and J4 logout, against the stand-in fleet server. */
public class MainScreenTest extends FleetAppTest {

    static SharedPreferences preferences() {
        // The same preferences in which the app keeps the session, remember_me and password read
        // below.
        return SharedPreferenceManager.getPreferences(RuntimeEnvironment.getApplication(), "data_sc_pref");
    }

    /** Signs in as demo and opens the main screen the way the login does, once its loads have ended. */
    static RootActivity openMainScreen() {
        // The intent is null when the sign-in started no activity.
        Intent intent = signIn(startLogin(), "demo", "demo123");
        return open(intent);
    }

    static RootActivity open(Intent intent) {
        return open(Robolectric.buildActivity(RootActivity.class, intent).setup());
    }

    static RootActivity open(ActivityController<RootActivity> controller) {
        RootActivity root = controller.get();
        // isShowing is false both before a dialog is shown and after it closes. So this only waits
        // for loads whose dialogs setup() already showed.
        waitFor("the fleet", () -> !root.loadingDialog.isShowing() && !root.locationDialog.isShowing()
                && !root.summaryDialog.isShowing());
        return root;
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The list keeps dialogs shown earlier, so only showing ones count. The update dialog
            // is known by its title view.
            if (dialog.isShowing() && dialog.findViewById(R.id.link_dialog_title) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static JsonObject pushToken() {
        // Null until the app has sent a token for demo.
        return server.pushToken("demo");
    }

    @Test
    public void mainScreenLoadsTheFleetAndRegistersTheDevice() {
        RootActivity root = openMainScreen();
        ViewPager pager = root.findViewById(R.id.viewpager);
        // Five pages for the default user type. The other type gets three.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(4, VUser.getInstance().getAssetsByName().size());
        waitFor("the asset info", () -> VUser.getInstance().getAssetByName("34ABC12").getAddress() != null);

        BottomNavigationView navigation = root.findViewById(R.id.bottom_navigation);
        View filter = root.findViewById(R.id.filterButton);
        assertEquals(View.VISIBLE, filter.getVisibility());
        // The list is page 1. The filter button is hidden off the first page.
        navigation.setSelectedItemId(R.id.list);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, filter.getVisibility());
        navigation.setSelectedItemId(R.id.dot);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.VISIBLE, root.findViewById(R.id.logout_icon).getVisibility());
        // Back on the main screen does not finish it.
        root.onBackPressed();
        assertFalse(root.isFinishing());

        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // pushToken() is called twice per check. Each call reads the server anew.
        waitFor("the push token", () -> pushToken() != null && token.equals(pushToken().get("token").getAsString()));
        // English texts under the default locale.
        waitFor("the event type texts", () -> "Ignition on".equals(VUser.getInstance().getSettings().get("IGNITION_ON")));
        // The server's version code is the installed one.
        assertNull(updateDialog());
    }

    @Test
    public void logoutEndsTheSessionAndForgetsThePassword() {
        LoginActivity login = startLogin();
        ((CheckBox) login.findViewById(R.id.rememberCheck)).setChecked(true);
        // Remember me is checked before signing in, so a password is stored for the logout to
        // forget.
        RootActivity root = open(signIn(login, "demo", "demo123"));
        // Read before the logout, which ends this session.
        String session = preferences().getString("session", null);

        root.findViewById(R.id.logout_icon).performClick();

        waitFor("the server logout", () -> server.sessionUser(session) == null);
        assertFalse(preferences().getBoolean("remember_me", true));
        // The password is set to an empty string, not removed.
        assertEquals("", preferences().getString("password", null));
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only these two flags are checked. Others may also be set.
        assertEquals(flags, next.getFlags() & flags);
    }

    @Test
    public void otherUserTypeGetsListReportAndMenuPagesOnly() {
        Intent intent = signIn(startLogin(), "demo", "demo123");
        // Written after the sign-in, so it overrides what the login stored, and before
        // RootActivity starts, which reads it.
        preferences().edit().putBoolean("user_type", false).commit();
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, intent).setup();
        RootActivity root = open(controller);

        ViewPager pager = root.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof AssetListFragment);
        // No dashboard is made for this user type.
        assertNull(root.dashboardFragment);
        assertEquals(View.GONE, root.findViewById(R.id.filterButton).getVisibility());

        // The bottom navigation offers these three pages and follows the pager.
        BottomNavigationView navigation = root.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.report);
        assertEquals(1, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.dot);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, root.findViewById(R.id.logout_icon).getVisibility());
        // Going the other way: the pager moves and the navigation follows.
        pager.setCurrentItem(0);
        assertTrue(navigation.getMenu().findItem(R.id.list).isChecked());
        // Exactly the list, report and dot items.
        assertEquals(3, navigation.getMenu().size());

        // Coming back to the screen refreshes the list only.
        controller.pause().resume();
        assertFalse(root.isFinishing());
    }

    @Test
    public void rootedDeviceKeepsTheExitDialogWhenComingBack() {
        // A test-keys tag marks the device as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        // A fresh start, as when Android brings the screen back in a new process.
        VUser.reinitialize();
        // No intent, so the activity starts without the login's extras.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        controller.pause().resume();
        String title = controller.get().getString(R.string.exit_dialog_title);
        // The exit dialog must still be showing after the pause and resume.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && dialog.isShowing() && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())));
    }

    @Test
    public void closedMainScreenIsLeftOutOfLaterLoads() {
        // Not open(): the widget grid is taken while the screen is still alive, then the screen is
        // closed.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, signIn(startLogin(), "demo", "demo123")).setup();
        waitFor("the asset info", () -> VUser.getInstance().isAssetInfoReady());
        GridView widgets = controller.get().dashboardFragment.getView().findViewById(R.id.gridWidgets);
        // The adapter is read after stop and before destroy.
        controller.pause().stop();
        ListAdapter shown = widgets.getAdapter();
        controller.destroy();

        // Heard at once, then again when the next load's asset info is in.
        int[] heard = {0};
        // One call comes at once and one after the next load, so the count must reach exactly 2.
        VUser.getInstance().addAssetInfoObserver((error, message) -> heard[0]++);
        VUser.getInstance().loadData();
        waitFor("the next asset info", () -> heard[0] == 2);
        // The same adapter shows the destroyed screen's grid got nothing from the later load.
        assertSame(shown, widgets.getAdapter());
    }

    @Test
    public void higherServerVersionAsksForTheUpdate() {
        JsonObject version = server.data.getAsJsonObject("versions").getAsJsonObject("ANDROID");
        // Above the installed code, which the other tests match with 1. The finally block sets it
        // back to 1.
        version.addProperty("code", "2");
        try {
            openMainScreen();
            waitFor("the update dialog", () -> updateDialog() != null);
            assertEquals("Güncelleme", ((TextView) updateDialog().findViewById(R.id.link_dialog_title)).getText().toString());
        } finally {
            version.addProperty("code", "1");
        }
    }

    @Test
    public void failedPushTokenIsSentEmpty() {
        // Cleared in finally, so later tests get a token again.
        FirebaseInstanceId.setFailure(new IllegalStateException("no Play services"));
        try {
            openMainScreen();
            // The token goes out as an empty string, not left out.
            waitFor("the empty push token", () -> pushToken() != null && pushToken().get("token").getAsString().isEmpty());
            assertEquals("ANDROID", pushToken().get("platform").getAsString());
        } finally {
            FirebaseInstanceId.setFailure(null);
        }
    }

    @Test
    public void eventTypeTextsAreTurkishUnderTheTurkishLocale() {
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            openMainScreen();
            waitFor("the Turkish texts", () -> "Kontak açıldı".equals(VUser.getInstance().getSettings().get("IGNITION_ON")));
            assertEquals("Hız limiti aşıldı", VUser.getInstance().getSettings().get("SPEED_LIMIT_EXCEEDED"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void failedOrUnmatchedVehicleLoadIsReportedAsAnError() {
        signIn(startLogin(), "demo", "demo123");
        List<Boolean> errors = new ArrayList<>();
        JsonArray groups = server.data.getAsJsonArray("groups");
        JsonArray vehicles = server.data.getAsJsonArray("vehicles");
        // A string instead of the vehicle array makes the load fail. The array is put back before
        // the asserts.
        server.data.add("vehicles", new JsonPrimitive("unavailable"));
        try {
            VUser.getInstance().loadAssets((error, message) -> errors.add(error));
            waitFor("the failed vehicle load", () -> !errors.isEmpty());
        } finally {
            server.data.add("vehicles", vehicles);
        }
        // Exactly one callback, and it reports an error.
        assertEquals(Arrays.asList(true), errors);
        assertFalse(VUser.assetOperation.isReady());

        // A vehicle names its group by a groupId that no group of the user has as its id.
        JsonObject group = groups.get(0).getAsJsonObject().deepCopy();
        group.addProperty("id", 30);
        group.addProperty("groupId", 31);
        JsonObject vehicle = vehicles.get(0).getAsJsonObject().deepCopy();
        vehicle.addProperty("id", 531);
        vehicle.addProperty("plate", "34GRP31");
        vehicle.addProperty("groupId", 31);
        groups.add(group);
        vehicles.add(vehicle);
        try {
            errors.clear();
            // The whole load this time, not loadAssets alone.
            VUser.getInstance().loadData();
            waitFor("the unmatched vehicle load", () -> !errors.isEmpty());
        } finally {
            groups.remove(group);
            vehicles.remove(vehicle);
        }
        assertEquals(Arrays.asList(true), errors);
        // After the error the operation is no longer in progress.
        assertFalse(VUser.assetOperation.isInProgress());
    }
}
