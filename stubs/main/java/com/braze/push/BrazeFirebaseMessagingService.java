// Stand-in for the Braze Android SDK messaging service (com.braze.push.BrazeFirebaseMessagingService):
// a new messaging token is registered with the in-memory Braze instance.
package com.braze.push;

import com.braze.Braze;
import com.google.firebase.messaging.FirebaseMessagingService;

public class BrazeFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Braze.getInstance(this).setRegisteredPushToken(token);
    }
}
