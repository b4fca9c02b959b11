/*
 * Feeds RemoteMessages built from bundles to FCMFirebaseMessagingService.onMessageReceived and
 * reads the notification manager's shadow. A data-only message posts nothing. A message with
 * gcm.notification keys posts under id 8000, and a blank title falls back to the app name.
 */
package io.lanrilix.instant.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import io.lanrilix.instant.R;
import io.lanrilix.instant.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A push message reaches the messaging service. */
@RunWith(RobolectricTestRunner.class)
public class FCMFirebaseMessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void notificationPartIsShownAndDataOnlyPostsNothing() {
        FCMFirebaseMessagingService service = Robolectric.buildService(FCMFirebaseMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        Bundle data = new Bundle();
        data.putString("from", "12345");
        data.putString("promo", "spring");
        // Only data keys and no notification part, so the manager stays empty.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications.size());

        // A copy of the data plus notification title and body keys, which RemoteMessage reads as
        // its notification part.
        Bundle message = new Bundle(data);
        message.putString("gcm.notification.title", "News");
        message.putString("gcm.notification.body", "Albums are here");
        service.onMessageReceived(new RemoteMessage(message));
        Notification shown = notifications.getNotification(8000);
        assertEquals("News", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Albums are here", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An empty title: the notice under id 8000 is replaced, so the count stays 1, and its
        // title becomes app_name_EN.
        message.putString("gcm.notification.title", "");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals(1, notifications.size());
        assertEquals(service.getString(R.string.app_name_EN),
                notifications.getNotification(8000).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
