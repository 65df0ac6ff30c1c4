/*
 * Checks BrazeHelper against Braze under Robolectric. Initialization needs a non-empty API key,
 * and profile calls ignore a null context, key or value. The notification channel is set up from
 * resources, and lifecycle callbacks and push tokens take effect only once a key is set. setUp
 * resets Braze's static state and builds a fresh activity, so each test starts uninitialized.
 */
package com.cysavia.braze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.BrazeUser;
import com.braze.configuration.BrazeConfig;
import com.google.firebase.messaging.FirebaseMessagingService;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrazeHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Braze keeps static state, so without a reset an earlier test's key would make the no-key
        // checks pass.
        Braze.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeAndProfileCalls() {
        // An empty key is refused, so no config is stored and hasBrazeApiKey stays false.
        assertFalse(BrazeHelper.initialize(activity, "", "sdk.example.test", "123"));
        assertNull(Braze.getRuntimeConfig());
        assertFalse(BrazeHelper.hasBrazeApiKey(activity));
        assertTrue(BrazeHelper.initialize(activity, "key-1", "sdk.example.test", "123"));
        BrazeConfig config = Braze.getRuntimeConfig();
        // The endpoint and sender id go into the config as given, with Firebase Cloud Messaging
        // registration turned on.
        assertEquals("key-1 sdk.example.test 123 true", config.getApiKey() + " " + config.getCustomEndpoint() + " "
                + config.getFirebaseCloudMessagingSenderIdKey() + " " + config.getIsFirebaseCloudMessagingRegistrationEnabled());
        assertTrue(Braze.isDelayedInitializationDisabled());
        assertTrue(BrazeHelper.hasBrazeApiKey(activity));

        BrazeHelper.changeUser(activity, "player-7");
        // A null id or a null context is ignored, so the current user stays player-7.
        BrazeHelper.changeUser(activity, null);
        BrazeHelper.changeUser(null, "other");
        BrazeUser user = Braze.getInstance(activity).getCurrentUser();
        assertEquals("player-7", user.getUserId());
        BrazeHelper.setCustomUserAttribute(activity, "rank", "gold");
        BrazeHelper.setCustomUserAttribute(activity, "vip", true);
        // Every call with a null context, key or value is dropped, leaving only rank and vip.
        BrazeHelper.setCustomUserAttribute(activity, "nullValue", (String) null);
        BrazeHelper.setCustomUserAttribute(activity, null, "x");
        BrazeHelper.setCustomUserAttribute(activity, null, false);
        BrazeHelper.setCustomUserAttribute(null, "a", "b");
        BrazeHelper.setCustomUserAttribute(null, "c", true);
        assertEquals(Map.of("rank", "gold", "vip", true), user.getCustomAttributes());
        // An alias is added only when the context, alias and label are all present.
        BrazeHelper.addAlias(activity, "anon-1", "anon_id");
        BrazeHelper.addAlias(activity, null, "l");
        BrazeHelper.addAlias(activity, "a", null);
        BrazeHelper.addAlias(null, "a", "l");
        assertEquals(Map.of("anon-1", "anon_id"), user.getAliases());
        BrazeHelper.logCustomEvent(activity, "match_end");
        BrazeHelper.logCustomEvent(activity, null);
        BrazeHelper.logCustomEvent(null, "x");
        // Only the one complete call logs, and the event keeps the user who was current when it
        // was logged.
        List<Braze.Event> events = Braze.getInstance(activity).getCustomEvents();
        assertEquals(1, events.size());
        assertEquals("match_end/player-7", events.get(0).name + "/" + events.get(0).userId);
    }

    @Test
    public void notificationChannelFromResources() {
        BrazeHelper.createNotificationChannel(activity);
        // The channel's name and description are the app's strings, with low importance and no
        // badge.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("default");
        assertEquals("General", channel.getName().toString());
        assertEquals("Game news and updates", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertFalse(channel.canShowBadge());
    }

    @Test
    public void lifecycleCallbacksOnlyWithKey() {
        BrazeActivityLifecycleCallbackListener listener = new BrazeActivityLifecycleCallbackListener();
        // A null activity, a null listener or a missing key registers nothing, so a new activity
        // opens no session.
        BrazeHelper.registerActivityLifecycleCallbacks(null, listener);
        BrazeHelper.registerActivityLifecycleCallbacks(activity, null);
        BrazeHelper.registerActivityLifecycleCallbacks(activity, listener); // no key: skipped
        Robolectric.buildActivity(Activity.class).setup();
        assertFalse(Braze.getInstance(activity).isSessionOpen());

        BrazeHelper.initialize(activity, "key-1", "sdk.example.test", "123");
        // With a key, the listener opens a session when the next activity starts and closes it on
        // stop.
        BrazeHelper.registerActivityLifecycleCallbacks(activity, listener);
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Braze.getInstance(activity).isSessionOpen());
        next.pause().stop();
        assertFalse(Braze.getInstance(activity).isSessionOpen());
    }

    /** As the messaging library does: finds the app's one messaging service by its action, then hands it the token. */
    private void newToken(String token) {
        // Exactly one service in the app's manifest must answer the messaging action, and it must
        // be BrazePluginFirebaseMessagingService.
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(activity.getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals(BrazePluginFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        // Starting that service with the new-token action and the token extra delivers the token
        // as the messaging library would.
        Robolectric.buildService(BrazePluginFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void newTokenRegisteredOnlyWithKey() {
        // A token that arrives before initialization is not registered; the first token after the
        // key is set is.
        newToken("token-1");
        assertNull(Braze.getInstance(activity).getRegisteredPushToken());
        BrazeHelper.initialize(activity, "key-1", "sdk.example.test", "123");
        newToken("token-2");
        assertEquals("token-2", Braze.getInstance(activity).getRegisteredPushToken());
    }
}
