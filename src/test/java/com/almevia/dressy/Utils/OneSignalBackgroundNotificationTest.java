/*
 * Checks that the app's push notification service posts a notification with the expected colour,
 * title and text. It resolves the service the way the push SDK would, by the extender action
 * within the app's package, so the test never names the service class. It then runs the service
 * once under Robolectric and reads what NotificationManager received.
 */
package com.almevia.dressy.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneSignalBackgroundNotificationTest {

    @Test
    public void incomingNotificationIsPostedInTheAppColour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the push SDK finds the app's service by its action
        Intent push = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName())
                .putExtra("title", "New dresses").putExtra("text", "Fresh arrivals at Lulus");
        // Returns null, and the next line fails, unless the manifest registers a service for this
        // action in the app's package.
        ResolveInfo found = context.getPackageManager().resolveService(push, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(found.serviceInfo.name);
        // create() followed by one start with no flags and start id 1 delivers the push intent to
        // the service.
        Robolectric.buildService(service, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(0xFF91007B, posted.color);
        assertEquals("New dresses", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh arrivals at Lulus", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
