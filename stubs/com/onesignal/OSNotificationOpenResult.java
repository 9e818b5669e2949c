// Stand-in for OneSignal 3.x's opened-push result, which no registry here serves.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
