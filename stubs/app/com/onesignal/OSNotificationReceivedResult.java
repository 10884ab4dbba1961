// Stand-in for the OneSignal push SDK (its served builds need the old support library and Firebase): only what the app calls.
package com.onesignal;

/** An incoming notification as the push SDK hands it to NotificationExtenderService. */
public class OSNotificationReceivedResult {

    /**
     * Only a title and text, unlike OneSignal's payload-based result.
     */
    final String title;
    final String text;

    OSNotificationReceivedResult(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
