// Stand-in for OneSignal 3.x's received push, which no registry here serves.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
