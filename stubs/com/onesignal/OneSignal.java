// Stand-in for the OneSignal 3.x push SDK, which no registry here serves: init() gives this device
// a user id and keeps the handler that opened pushes are handed to; it reaches no push server.
package com.onesignal;

import android.content.Context;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** The handler of the last init(): whoever delivers an opened push calls it. */
    public static NotificationOpenedHandler notificationOpenedHandler;
    private static String userId;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(userId);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Dropped here; the real SDK uses it to decide how pushes show while the app is open.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /**
         * Ignored here too, unlike the real SDK.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            notificationOpenedHandler = handler;
            if (userId == null) userId = UUID.randomUUID().toString();
        }
    }
}
