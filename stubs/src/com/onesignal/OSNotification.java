/*
 * Stand-in for the push notification SDK (see OneSignal): one received notification.
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
