/*
 * Tests the push path: a data message given to the Firebase messaging service must post a
 * notification, report push_read to the server, and open the pushed page once the notification's
 * intent reaches the activity. receive runs the service on a built message and finds the posted
 * notification by tag and id.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlazo.app.fcm.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    /**
     * Takes alternating keys and values. The notification is found by the url as tag and the
     * numeric id, or by id 99 when the id is missing or not all digits, as with "seven" below.
     */
    private Notification receive(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));
        app.settle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(data.get("url"), data.containsKey("id") && data.get("id").matches("\\d+") ? Integer.parseInt(data.get("id")) : 99);
    }

    @Test
    public void pushNotifiesAndItsTapOpensThePage() {
        launch();
        String url = "lorlazo://www.congregation.example/news.php";
        // The text is 200 characters long, yet the title and ticker must be the app name.
        Notification notification = receive("text", "x".repeat(200), "url", url, "uuid", "u1", "id", "7");
        assertEquals("Sample Synagogue", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sample Synagogue", notification.tickerText.toString());
        Map<String, String> read = app.server.pushes().get(0);
        assertEquals("push_read", read.get("action"));
        assertEquals("u1", read.get("uuid"));
        // This read report carries no url.
        assertNull(read.get("url"));

        // With short text the ticker shows the text itself.
        assertEquals("short", receive("title", "News", "text", "short", "id", "seven").tickerText.toString());

        // Handing the saved intent to the running activity opens the page with the lorlazo scheme
        // replaced by http, and the test expects a second report that carries the pushed url.
        app.controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        app.settle();
        assertEquals("http://www.congregation.example/news.php", webUrl());
        assertEquals(url, app.server.pushes().get(1).get("url"));
        tap("back");
        assertTrue(current() instanceof MainFragment);

        // Each notification keeps its own uuid extra, so the second push must leave the first
        // notification's intent unchanged.
        Notification second = receive("url", url, "uuid", "u2", "id", "8");
        assertEquals("u2", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("uuid"));
        assertEquals("u1", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("uuid"));
    }
}
