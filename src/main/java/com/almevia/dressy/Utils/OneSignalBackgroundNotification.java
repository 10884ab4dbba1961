package com.almevia.dressy.Utils;

import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.onesignal.b0;
import com.onesignal.g1;

import java.math.BigInteger;

public class OneSignalBackgroundNotification extends b0 {
    @Override
    protected boolean a(g1 notification) {
        b0.a_2 options = new b0.a_2();
        options.a = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Integer.parseInt would throw on this value because it exceeds int range;
                // intValue keeps the low 32 bits, giving -7274373.
                builder.a(new BigInteger("FF91007B", 16).intValue());
                return builder;
            }
        };
        Log.d("OneSignalExample", "Notification displayed with id: " + a(options).a);
        return false;
    }
}
