// Stand-in for OneSignal 3.x's subscription state, which no registry here serves.
package com.onesignal;

public class OSPermissionSubscriptionState {

    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(String userId) {
        subscriptionStatus = new OSSubscriptionState(userId);
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
