/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * takes the text from the data payload's "message" entry as plain text, or else from the
 * notification payload's body, and passes it to showNotification. That method posts a notification
 * which, when tapped, opens LoginActivity with the text in the "notification" extra.
 */
package com.allenia.mobile.util.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.allenia.mobile.modules.login.LoginActivity;
import com.allenia.opet.R;

import java.util.Date;
import java.util.Map;

public class OpetGcmListenerService extends FirebaseMessagingService {


    private void showNotification(String message) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("notification", message);
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already on top instead of stacking a
        // new one, and clears any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Every notification uses request code 0 and the same target, so FLAG_UPDATE_CURRENT makes
        // each new one overwrite the extra held by earlier pending intents; FLAG_ONE_SHOT lets it
        // fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // All notifications from here share one channel named after the package.
        String channelId = this.getPackageName();
        // Channels exist only from Android O; older versions ignore the channel id given to the
        // builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        // Seconds since the epoch, taken modulo Integer.MAX_VALUE so the cast to int stays
        // non-negative; two notifications in the same second share an id, and the later replaces
        // the earlier.
        int id = (int)(new Date().getTime()/1000L%Integer.MAX_VALUE);

        if (mNotificationManager != null) {
            mNotificationManager.notify(id /* ID of notification */, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> extraData = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // A data payload takes precedence: its "message" is HTML, so markup is stripped to plain
        // text.
        if (remoteMessage.getData().size() > 0) {
            // The fromHtml form with a mode flag exists from API 24; older versions use the
            // one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String message = Html.fromHtml(extraData.get("message"), Html.FROM_HTML_MODE_LEGACY).toString();
                this.showNotification(message);
            } else {
                String message = Html.fromHtml(extraData.get("message")).toString();
                this.showNotification(message);
            }
        } else if (remoteMessage.getNotification() != null) {
            // A message with neither payload shows nothing.
            this.showNotification(notification.getBody());
        }
    }
}
