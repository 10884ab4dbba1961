// Stand-in for the OneSignal push SDK (its served builds need the old support library and Firebase): only what the app calls.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public final int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
