package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.allenia.mobile.modules.login.LoginActivity;
import com.allenia.mobile.util.gcm.OpetGcmListenerService;
import com.garrevo.common.api.icanea.VIcaneaClient;
import com.garrevo.common.api.icanea.VIcaneaRequestModel;
import com.garrevo.common.helpers.work.PurgeImageFolderWorker;
import com.garrevo.common.service.FusedLocationUpdateService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import fleetserver.FleetServer;
import timber.log.Timber;

public class BackgroundJobsTest extends FleetAppTest {

    /**
     * Posts one push through the listener service and returns the notification it shows. cancelAll
     * first keeps a notification from an earlier push in the same test from being counted. The
     * size check fails if the push shows none or several.
     */
    private static Notification push(Bundle message) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        manager.cancelAll();
        Robolectric.buildService(OpetGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(message));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void pushMessageBecomesNotificationOpeningLogin() {
        Bundle data = new Bundle();
        data.putString("message", "<b>34ABC12</b> left the zone");
        Notification notification = push(data);

        // The bold tags in the message are stripped from the shown text.
        assertEquals("34ABC12 left the zone", notification.extras.getString(Notification.EXTRA_TEXT));
        // The channel id is expected to be the application's package name.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), notification.getChannelId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("34ABC12 left the zone", opens.getStringExtra("notification"));
    }

    @Test
    public void aLaterPushOpensLoginWithItsOwnText() {
        Bundle data = new Bundle();
        // The same Bundle is reused for both pushes. The second round checks that the content
        // intent carries the second text and is not left with the first.
        for (String text : new String[]{"34ABC12 left the zone", "34DEF34 left the zone"}) {
            data.putString("message", text);
            assertEquals(text, shadowOf(push(data).contentIntent).getSavedIntent().getStringExtra("notification"));
        }
    }

    @Test
    public void dataPartWinsOverNotificationPart() {
        Bundle both = new Bundle();
        both.putString("message", "from data");
        both.putString("gcm.n.body", "from notification");
        assertEquals("from data", push(both).extras.getString(Notification.EXTRA_TEXT));

        // With the data "message" removed, the notification body key is the fallback.
        both.remove("message");
        assertEquals("from notification", push(both).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Runs the image purge through WorkManager, as its periodic schedule does. */
    static void purge() {
        Application app = RuntimeEnvironment.getApplication();
        OneTimeWorkRequest purge = OneTimeWorkRequest.from(PurgeImageFolderWorker.class);
        WorkManager.getInstance(app).enqueue(purge);
        // An observer keeps the LiveData active. An inactive one may never get a value, and the
        // wait would never end.
        LiveData<WorkInfo> work = WorkManager.getInstance(app).getWorkInfoByIdLiveData(purge.getId());
        work.observeForever(info -> { });
        waitFor("the purge", () -> work.getValue() != null && work.getValue().getState().isFinished());
        assertEquals(WorkInfo.State.SUCCEEDED, work.getValue().getState());
    }

    @Test
    public void purgeDeletesOldImagesAndKeepsNewOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File images = new File(app.getFilesDir(), "images");
        File old = new File(images, "old.png");
        File recent = new File(images, "recent.png");
        // mkdirs returns false if the folder already exists, so each run must start without it.
        assertTrue(images.mkdirs() && old.createNewFile() && recent.createNewFile());
        // 13 and 11 hours sit on either side of the 12-hour age limit that the purge is expected
        // to apply.
        long hour = 3600 * 1000L;
        old.setLastModified(System.currentTimeMillis() - 13 * hour);
        recent.setLastModified(System.currentTimeMillis() - 11 * hour);

        purge();
        assertFalse(old.exists());
        assertTrue("an image newer than 12 hours is kept", recent.exists());
    }

    @Test
    public void logsGoToTheDaysFileAndInfoAndAboveToCrashlytics() throws Exception {
        // External storage is marked mounted so the day's log file can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IllegalStateException boom = new IllegalStateException("boom");

        Timber.i("fleet %s", "up");
        Timber.d("quiet detail");
        Timber.e(boom, "sync failed");

        // The file name is the current date as day-month-year in the default locale, under the
        // app's Log folder.
        File day = new File(Environment.getExternalStorageDirectory(), "com.allenia.opet/Log/"
                + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + ".txt");
        String file = Files.readString(day.toPath());
        assertTrue(file, file.contains("fleet up") && file.contains("quiet detail") && file.contains("sync failed"));

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        assertTrue(crashlytics.getLogs().contains("fleet up"));
        // The error line is matched by prefix because more text may follow the message.
        assertTrue(crashlytics.getLogs().stream().anyMatch(line -> line.startsWith("sync failed")));
        assertTrue(crashlytics.getRecordedExceptions().contains(boom));
        // DEBUG lines reach the file but are kept out of Crashlytics.
        assertFalse("DEBUG is not sent", crashlytics.getLogs().contains("quiet detail"));
    }

    @Test
    public void boundLocationServiceBroadcastsLastAndNewLocations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getServiceInfo throws NameNotFoundException when the service is not declared, so this
        // line checks the declaration.
        app.getPackageManager().getServiceInfo(new ComponentName(app, FusedLocationUpdateService.class), 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.0082);
        fix.setLongitude(28.9784);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is expected to broadcast this last known fix first after it is bound.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        List<Location> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getParcelableExtra("com.garrevo.common.service.location"));
            }
        }, new IntentFilter("com.garrevo.common.service.broadcast"));

        Robolectric.buildService(FusedLocationUpdateService.class).create().bind();
        waitFor("the location broadcast", () -> !received.isEmpty());
        assertEquals(41.0082, received.get(0).getLatitude(), 1e-9);
        assertEquals(28.9784, received.get(0).getLongitude(), 1e-9);

        // Each new fix is broadcast too.
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLatitude(41.0151);
        next.setLongitude(28.9795);
        // One minute (60000 ms) later than the first fix.
        next.setTime(System.currentTimeMillis() + 60000);
        shadowOf(locationManager).simulateLocation(next);
        waitFor("the new location's broadcast", () -> received.size() > 1);
        assertEquals(41.0151, received.get(received.size() - 1).getLatitude(), 1e-9);
    }

    /** A client whose endpoint setting points at the given address, with the messages queued. */
    private static VIcaneaClient icanea(String endpoint, String... messages) {
        // Set before the client is made and builds its rest adapter in the next lines.
        System.setProperty("opet.icanea.endpoint", endpoint);
        VIcaneaClient client = new VIcaneaClient();
        client.getRestAdapter();
        server.pointAppHere();
        for (String text : messages) {
            VIcaneaRequestModel message = new VIcaneaRequestModel();
            message.message = text;
            client.getMessageQueue().add(message);
        }
        return client;
    }

    @Test
    public void icaneaClientSendsQueueAndEmptiesIt() {
        VIcaneaClient client = icanea(server.url(), "engine on", "door open");
        client.flush();
        waitFor("the Icanea answer", () -> client.getMessageQueue().isEmpty());
        assertTrue(server.icaneaMessages().containsAll(List.of("engine on", "door open")));
    }

    @Test
    public void icaneaFlushSendsEachMessageOnceAndKeepsThoseQueuedMeanwhile() throws Exception {
        VIcaneaClient client = icanea(server.url(), "fuel low");
        // A second flush while the first is still in flight must not send "fuel low" again.
        client.flush();
        client.flush();
        VIcaneaRequestModel late = new VIcaneaRequestModel();
        late.message = "queued meanwhile";
        // A message added after the flush has to stay queued, because only sent messages are
        // removed.
        client.getMessageQueue().add(late);
        // A queue size below 2 means the sent message has been taken out.
        waitFor("the Icanea answer", () -> server.icaneaMessages().contains("fuel low") && client.getMessageQueue().size() < 2);
        // Any duplicate send has arrived before the count is taken.
        drainAnswers();
        assertEquals(1, Collections.frequency(server.icaneaMessages(), "fuel low"));
        assertEquals(List.of(late), client.getMessageQueue());
    }

    @Test
    public void failedIcaneaSendKeepsQueueUnlessConversionFailed() {
        // Snapshot of the lines already logged, so only a new ICANEA_PERIODIC_ERROR line ends the
        // wait.
        List<String> logs = FirebaseCrashlytics.getInstance().getLogs();
        VIcaneaClient notFound = icanea(server.url() + "/missing", "kept");
        notFound.flush();
        waitFor("the Icanea error", () -> FirebaseCrashlytics.getInstance().getLogs().stream()
                .anyMatch(line -> line.startsWith("ICANEA_PERIODIC_ERROR") && !logs.contains(line)));
        // A not-found answer keeps the message for a later flush.
        assertEquals(1, notFound.getMessageQueue().size());

        // This route answers a JSON object where text is expected. The reply can't be converted,
        // the queue is emptied, and the server never records the message.
        server.route("POST", "/not-text/icanea/messages", false, request -> FleetServer.Response.json(new JsonObject()));
        VIcaneaClient unreadable = icanea(server.url() + "/not-text", "dropped");
        unreadable.flush();
        waitFor("the queue to be dropped", () -> unreadable.getMessageQueue().isEmpty());
        assertFalse(server.icaneaMessages().contains("dropped"));
    }
}
