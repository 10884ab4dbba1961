/*
 * Intercepts each incoming OneSignal push before it is shown, tints it with a fixed color through
 * a builder extender, displays it with those overrides and logs the resulting Android notification
 * id.
 */
package com.almevia.dressy.Utils;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

public class OneSignalBackgroundNotification extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        NotificationExtenderService.OverrideSettings options = new NotificationExtenderService.OverrideSettings();
        options.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // BigInteger parses the eight-digit ARGB hex, which is above Integer.MAX_VALUE;
                // intValue keeps the low 32 bits as the signed int setColor expects.
                builder.setColor(new BigInteger("FF91007B", 16).intValue());
                return builder;
            }
        };
        Log.d("OneSignalExample", "Notification displayed with id: " + displayNotification(options).androidNotificationId);
        // Returning false leaves the notification to OneSignal's default processing.
        return false;
    }
}
