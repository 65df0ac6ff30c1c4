/*
 * Hooks into Firebase Cloud Messaging to receive push messages for the app, then takes no action
 * on them.
 */
package com.cysavia.leagueoflegends.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class TFTFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Firebase calls this for each delivered message; the empty body leaves its payload unread.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
