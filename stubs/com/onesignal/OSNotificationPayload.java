// Stand-in for OneSignal 3.x's push content, which no registry here serves.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
