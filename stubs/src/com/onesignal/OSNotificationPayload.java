/*
 * Stand-in for the push notification SDK (see OneSignal): a notification's title and body.
 */
package com.onesignal;

public class OSNotificationPayload {
    public String title;
    public String body;
}
