// Stand-in for the OneSignal push SDK (its served builds need the old support library and Firebase): only what the app calls.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * The service the push SDK starts, found by the action com.onesignal.NotificationExtender, with an
 * incoming notification's title and text as the extras "title" and "text".
 */
public abstract class NotificationExtenderService extends Service {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    private static final String CHANNEL_ID = "push_notifications";
    private static int lastNotificationId = 0;

    private OSNotificationReceivedResult currentNotification;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        currentNotification = new OSNotificationReceivedResult(
                intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TEXT));
        // The result is ignored and nothing is shown unless the subclass calls
        // displayNotification, whereas OneSignal shows the notification itself when this returns
        // false.
        onNotificationProcessing(currentNotification);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Builds the current notification, lets the settings' extender change it and posts it. */
    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(currentNotification.title)
                .setContentText(currentNotification.text)
                .setAutoCancel(true);
        if (overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult(++lastNotificationId);
        manager.notify(result.androidNotificationId, builder.build());
        return result;
    }
}
