// Stand-in for OneSignal 3.x's subscription status, which no registry here serves: the device's
// user id, null before OneSignal is initialised.
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
