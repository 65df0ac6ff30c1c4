/*
 * Starts TFTFirebaseMessagingService under Robolectric with a messaging-event intent that carries
 * a title extra. The test checks that handling it stops the service by itself and posts no
 * notification.
 */
package com.cysavia.leagueoflegends.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import com.google.firebase.messaging.FirebaseMessagingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TFTFirebaseMessagingServiceTest {
    @Test
    public void messageIsReceivedAndIgnored() {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "hello");
        TFTFirebaseMessagingService service = Robolectric.buildService(TFTFirebaseMessagingService.class, message)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // An empty notification list shows the title extra did not become a posted notification.
        assertEquals(0, shadowOf(service.getSystemService(NotificationManager.class)).size());
    }
}
