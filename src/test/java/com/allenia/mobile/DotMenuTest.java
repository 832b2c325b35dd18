package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.login.LoginActivity;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.tab.dotmenu.DotMenuFragment;
import com.allenia.mobile.modules.tab.dotmenu.MessagingActivity;
import com.allenia.mobile.modules.tab.dotmenu.messaging.helpers.ChatAdapter;
import com.allenia.mobile.modules.tab.reports.ReportFragment;
import com.allenia.opet.R;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** J17 dot menu (profile photo, switches, messaging entry) and J18 messaging. */
public class DotMenuTest extends FleetAppTest {

    private RootActivity root;

    private static SharedPreferences preferences() {
        // Key "PP" holds the profile photo path and "remember_me" the switch.
        return SharedPreferenceManager.getPreferences(RuntimeEnvironment.getApplication(), "data_sc_pref");
    }

    /** The dot menu tab of a main screen started with this intent, with the vehicles loaded. */
    private View openDotMenu(Intent intent) {
        root = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        // The dot menu is read only after all four vehicles of the data set have loaded.
        waitFor("the vehicles", () -> VUser.getInstance().getAssetNames().size() == 4);
        // Tab 4 is the dot menu.
        root.setCurrentTab(4);
        return root.dotMenuFragment.getView();
    }

    private static void writeImage(File file, int width, int height) throws Exception {
        // A blank PNG; only its size matters, since the avatar width is checked.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Taps the name, picks a photo source and returns the request the app starts. */
    private Intent choosePhotoSource(View menu, int button) {
        // Drains activities started earlier, so the one returned comes from this tap.
        while (shadowOf(root).getNextStartedActivity() != null) { }
        menu.findViewById(R.id.nameTextView).performClick();
        // The positive button is the gallery, the negative the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(root).getNextStartedActivity();
    }

    private static int avatarWidth(View menu) {
        return ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.imgAvatar)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void photoFromGalleryAndFromCameraIsShownAndKept() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View menu = openDotMenu(signIn(startLogin(), "demo", "demo123"));

        File picked = new File(root.getCacheDir(), "picked.png");
        writeImage(picked, 40, 30);
        Intent gallery = choosePhotoSource(menu, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(root).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file is copied into the app's files folder, and the copy's path is stored
        // under "PP".
        waitFor("the copied photo", () -> preferences().getString("PP", null) != null);
        File copy = new File(preferences().getString("PP", null));
        assertTrue(copy.getPath().startsWith(root.getFilesDir().getPath()));
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath())));
        // The 40-pixel image is shown 20 wide, half its width; the 60-pixel camera shot shows as
        // 30.
        assertEquals(20, avatarWidth(menu));

        Intent camera = choosePhotoSource(menu, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path starts with "/files/". The rest is the file's path under
        // getFilesDir.
        File shot = new File(root.getFilesDir(), output.getPath().substring("/files/".length()));
        writeImage(shot, 60, 40);
        // No data is returned, so the photo comes from the output file the app asked for.
        shadowOf(root).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), preferences().getString("PP", null));
        assertEquals(30, avatarWidth(menu));

        // The image purge deletes files older than 12 hours from its folder, not the profile photo.
        shot.setLastModified(System.currentTimeMillis() - 13 * 3600 * 1000L);
        BackgroundJobsTest.purge();
        assertTrue(shot.exists());
        // A main screen opened without signing in again shows the stored photo.
        assertEquals(30, avatarWidth(openDotMenu(new Intent(root, RootActivity.class))));
    }

    @Test
    public void cameraPhotoIsKeptWhenThePageIsRecreatedWhileTheCameraIsOpen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View menu = openDotMenu(signIn(startLogin(), "demo", "demo123"));
        Intent camera = choosePhotoSource(menu, DialogInterface.BUTTON_NEGATIVE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(root.getFilesDir(), output.getPath().substring("/files/".length()));
        writeImage(shot, 60, 40);
        // The page as it is made again from its saved state when the camera returns.
        DotMenuFragment again = new DotMenuFragment();
        // The new instance knows the camera's output file only through the saved state.
        again.setInitialSavedState(root.getSupportFragmentManager().saveFragmentInstanceState(root.dotMenuFragment));
        root.getSupportFragmentManager().beginTransaction().add(again, "again").commitNow();
        again.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(shot.getPath(), preferences().getString("PP", null));
    }

    @Test
    public void visibleHintBeforeThePageViewExistsIsTaken() {
        // Passes if neither fragment throws when shown before it has a view.
        new DotMenuFragment().setUserVisibleHint(true);
        new ReportFragment().setUserVisibleHint(true);
    }

    @Test
    public void rememberMeSwitchIsStoredShownAgainAndDecidesTheNextSignIn() {
        LoginActivity login = startLogin();
        ((CheckBox) login.findViewById(R.id.rememberCheck)).setChecked(true);
        View menu = openDotMenu(signIn(login, "demo", "demo123"));
        ListView switches = menu.findViewById(R.id.lstSelectMenu);
        // Row 0 of the switch list is "remember me".
        Switch remember = switches.getAdapter().getView(0, null, switches).findViewById(R.id.switch1);
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        // The default of true means this passes only if false was actually written.
        assertFalse(preferences().getBoolean("remember_me", true));
        // A newly made row reads the stored value.
        assertFalse(((Switch) switches.getAdapter().getView(0, null, switches).findViewById(R.id.switch1)).isChecked());

        LoginActivity next = startLogin();
        assertFalse(((CheckBox) next.findViewById(R.id.rememberCheck)).isChecked());
        // With "remember me" off, the next login fills in no password.
        assertEquals("", ((EditText) next.findViewById(R.id.txtPassword)).getText().toString());
    }

    @Test
    public void messagingEntryOpensTheChosenVehiclesMessagesAndASentOneShows() {
        View menu = openDotMenu(signIn(startLogin(), "demo", "demo123"));
        // Item 0 opens the vehicle list for messaging.
        shadowOf((ListView) menu.findViewById(R.id.lstDotMenu)).performItemClick(0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.expandableLayout).getVisibility());
        ExpandableListView vehicles = menu.findViewById(R.id.reportExpandable);
        ExpandableListAdapter adapter = vehicles.getExpandableListAdapter();
        // Every group is expanded so child rows have flat list positions.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            vehicles.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, vehicles);
                if (((TextView) row.findViewById(R.id.plateTextView)).getText().toString().startsWith("34ABC12")) {
                    vehicles.performItemClick(row, vehicles.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                }
            }
        }
        Intent chat = shadowOf(root).getNextStartedActivity();
        // The asset identity the data set gives 34ABC12.
        assertEquals("501", chat.getStringExtra("assetIdentity"));

        MessagingActivity messaging = Robolectric.buildActivity(MessagingActivity.class, chat).setup().get();
        ListView messages = messaging.findViewById(R.id.messagesContainer);
        waitFor("the messages", () -> messages.getAdapter() != null);
        ChatAdapter shown = (ChatAdapter) messages.getAdapter();
        assertEquals(4, shown.getCount());
        assertEquals("34ABC12", ((TextView) messaging.findViewById(R.id.friendLabel)).getText().toString());
        assertEquals("Yarın sabah 08:00'de depoda ol.", shown.getItem(0).getMessage());
        // The first message is outgoing and the last is incoming.
        assertFalse(shown.getItem(0).isIncoming());
        assertTrue(shown.getItem(3).isIncoming());

        int before = server.requests().size();
        // A send with empty text must post nothing; only the second tap posts.
        messaging.findViewById(R.id.chatSendButton).performClick();
        ((EditText) messaging.findViewById(R.id.messageEdit)).setText("Depoya dön.");
        messaging.findViewById(R.id.chatSendButton).performClick();
        waitFor("the sent message", () -> messages.getAdapter().getCount() == 5);
        assertEquals("Depoya dön.", ((ChatAdapter) messages.getAdapter()).getItem(4).getMessage());
        assertEquals(1, server.requests().subList(before, server.requests().size()).stream()
                .filter("POST /rest/textMessage"::equals).count());
    }

    @Test
    public void leavingWhileTheMessagesLoadClosesTheLoadingDialog() {
        signIn(startLogin(), "demo", "demo123");
        // Only create runs, so the loading dialog is still up while the messages load.
        ActivityController<MessagingActivity> messaging = Robolectric.buildActivity(MessagingActivity.class,
                new Intent().putExtra("assetIdentity", "501")).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        messaging.destroy();
        assertFalse(loading.isShowing());
    }
}
