/*
 * Handles incoming Firebase Cloud Messaging messages. It logs the sender and, if there is one, the
 * data payload. A notification payload becomes a local notification through the shared
 * NotificationHelper. The two checks are independent, so one message with both payloads takes both
 * paths.
 */
package io.lanrilix.instant.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.lanrilix.instant.util.DebugLog;

public class FCMFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.logDebug("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            DebugLog.logDebug("Message data payload: " + remoteMessage.getData());
            // Only writes a debug log line; no work runs for a data payload.
            logShortLivedTask();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            DebugLog.logDebug("Message Notification Body: " + body);
            // A null or empty title falls back to the app name inside showGeneralNotification.
            NotificationHelper.getInstance(this).showGeneralNotification(title, body);
        }


    }

    private void logShortLivedTask() {
        DebugLog.logDebug("Short lived task is done.");
    }
}
