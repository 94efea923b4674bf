// Stand-in for the OneSignal 3 push SDK (not served: needs Google Play services): called members only.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
