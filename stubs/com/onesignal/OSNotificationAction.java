// Stand-in for OneSignal 3.x's push action, which no registry here serves.
package com.onesignal;

public class OSNotificationAction {

    /**
     * Only Opened here; OneSignal 3.x also has ActionTaken, for a tapped action button.
     */
    public enum ActionType { Opened }

    public ActionType type;
}
