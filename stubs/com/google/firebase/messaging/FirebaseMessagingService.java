// Stand-in for the Firebase messaging service: the served Firebase versions need AndroidX, which
// this support-library app does not use. It is a plain Service whose message hook does nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
