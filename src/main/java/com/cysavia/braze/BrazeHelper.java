package com.cysavia.braze;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.BrazeUser;
import com.braze.configuration.BrazeConfig;
import com.braze.configuration.BrazeConfigurationProvider;
import com.braze.models.outgoing.BrazeApiKey;

/**
 * Helper class for Braze SDK functionality.
 */
public class BrazeHelper {
    private static final String TAG = "BrazePlugin";

    /**
     * Check if the Braze API key is configured in native config.
     * Uses the SDK's own config provider to resolve the key.
     *
     * @param context Android context
     * @return true if Braze API key is configured, false otherwise
     */
    public static boolean hasBrazeApiKey(Context context) {
        try {
            // Any runtime failure while reading the configuration is treated as no key, so callers
            // can skip Braze work instead of crashing.
            BrazeConfigurationProvider provider = new BrazeConfigurationProvider(context);
            BrazeApiKey apiKey = provider.getBrazeApiKey();
            // Both a null key and an empty key string count as not configured.
            return apiKey != null && apiKey.toString().length() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Set a custom user attribute for Braze segmentation.
     * @param activity The current activity (for getting Braze instance)
     * @param key The attribute key
     * @param value The attribute value
     */
    public static void setCustomUserAttribute(Activity activity, String key, String value) {
        if (activity == null) {
            Log.e(TAG, "setCustomUserAttribute: Activity is null, cannot set custom user attribute.");
            return;
        }
        if (key == null) {
            Log.e(TAG, "setCustomUserAttribute: Key is null, cannot set custom user attribute.");
            return;
        }
        if (value == null) {
            Log.e(TAG, "setCustomUserAttribute: Value is null for key " + key + ", cannot set custom user attribute.");
            return;
        }
        // The string overload refuses a null value, while the boolean overload has no such check
        // because a primitive cannot be null.
        BrazeUser user = Braze.getInstance(activity).getCurrentUser();
        if (user == null) {
            Log.e(TAG, "setCustomUserAttribute: Current user is null, cannot set custom user attribute.");
            return;
        }
        user.setCustomUserAttribute(key, value);
    }

    /**
     * Set a custom user attribute for Braze segmentation (boolean version).
     * @param activity The current activity (for getting Braze instance)
     * @param key The attribute key
     * @param value The attribute value
     */
    public static void setCustomUserAttribute(Activity activity, String key, boolean value) {
        if (activity == null) {
            Log.e(TAG, "setCustomUserAttribute: Activity is null, cannot set custom user attribute.");
            return;
        }
        if (key == null) {
            Log.e(TAG, "setCustomUserAttribute: Key is null, cannot set custom user attribute.");
            return;
        }
        BrazeUser user = Braze.getInstance(activity).getCurrentUser();
        if (user == null) {
            Log.e(TAG, "setCustomUserAttribute: Current user is null, cannot set custom user attribute.");
            return;
        }
        user.setCustomUserAttribute(key, value);
    }

    /**
     * Add a Braze user alias.
     * @param activity The current activity (for getting Braze instance)
     * @param anonId The alias value
     * @param userId The label of the alias
     */
    public static void addAlias(Activity activity, String anonId, String userId) {
        if (activity == null) {
            Log.e(TAG, "addAlias: Activity is null, cannot add Braze alias.");
            return;
        }
        if (anonId == null) {
            Log.e(TAG, "addAlias: Alias is null, cannot add Braze alias.");
            return;
        }
        if (userId == null) {
            Log.e(TAG, "addAlias: Label is null, cannot add Braze alias.");
            return;
        }
        BrazeUser user = Braze.getInstance(activity).getCurrentUser();
        if (user == null) {
            Log.e(TAG, "addAlias: Current user is null, cannot add Braze alias.");
            return;
        }
        user.addAlias(anonId, userId);
    }

    /**
     * Change the user in Braze.
     * @param activity The current activity (for getting Braze instance)
     * @param newUserId The new user ID
     */
    public static void changeUser(Activity activity, String newUserId) {
        if (activity == null) {
            Log.e(TAG, "changeUser: Activity is null, cannot change Braze user.");
            return;
        }
        if (newUserId == null) {
            Log.e(TAG, "changeUser: UserId is null, cannot change Braze user.");
            return;
        }
        // A null user ID is rejected before calling the SDK; the current user is not needed for
        // this call.
        Braze.getInstance(activity).changeUser(newUserId);
    }

    /**
     * Initialize the Braze SDK with the provided configuration.
     * @param activity The current activity
     * @param apiKey The Braze API key
     * @param endpoint The Braze custom endpoint
     * @param senderId The Firebase Cloud Messaging sender ID
     */
    public static boolean initialize(Activity activity, String apiKey, String endpoint, String senderId) {
        // A null apiKey throws here before the try, so only an empty string gets the false return.
        if (apiKey.isEmpty()) {
            Log.w(TAG, "Braze API key is empty");
            return false;
        }

        try {
            BrazeConfig brazeConfig = new BrazeConfig.Builder()
                    .setApiKey(apiKey)
                    .setCustomEndpoint(endpoint)
                    .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                    .setFirebaseCloudMessagingSenderIdKey(senderId)
                    .build();

            // Configure must come before disabling delayed initialization so the SDK starts with
            // this key, endpoint and messaging sender ID.
            Braze.configure(activity, brazeConfig);
            Braze.disableDelayedInitialization(activity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize Braze", e);
            return false;
        }
    }

    /**
     * Log a custom event to Braze.
     * @param activity The current activity (for getting Braze instance)
     * @param eventName The name of the event to log
     */
    public static void logCustomEvent(Activity activity, String eventName) {
        if (activity == null) {
            Log.e(TAG, "logCustomEvent: Activity is null, cannot log custom event.");
            return;
        }
        if (eventName == null) {
            Log.e(TAG, "logCustomEvent: EventName is null, cannot log custom event.");
            return;
        }
        Braze.getInstance(activity).logCustomEvent(eventName);
    }

    /**
     * Create the Braze notification channel.
     */
    public static void createNotificationChannel(Activity activity) {

        // Get the default notification channel ID
        int defaultChannelIdId = activity.getResources()
                .getIdentifier("default_notification_channel_id", "string", activity.getPackageName());
        // A resource ID of 0 means the app defines no such string, so a built-in default is used
        // instead.
        String channelId = defaultChannelIdId != 0 ? activity.getString(defaultChannelIdId) : "tft_default_notification_channel";

        // Get the default notification channel name
        int defaultChannelNameId = activity.getResources()
                .getIdentifier("com_braze_default_notification_channel_name", "string", activity.getPackageName());
        String channelName = defaultChannelNameId != 0 ? activity.getString(defaultChannelNameId) : "General";

        // Get the default notification channel description
        int defaultChannelDescriptionId = activity.getResources()
                .getIdentifier("com_braze_default_notification_channel_description", "string", activity.getPackageName());
        String channelDescription = defaultChannelDescriptionId != 0 ? activity.getString(defaultChannelDescriptionId) : "TFT notifications";

        // NotificationChannel requires API level 26 or higher; creating a channel whose ID already
        // exists does not add a duplicate.
        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription(channelDescription);
        channel.setShowBadge(false);

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Register Braze activity lifecycle callbacks, if a Braze API key is configured.
     * @param activity The current activity
     * @param callbackListener The Braze callback listener
     */
    public static void registerActivityLifecycleCallbacks(Activity activity, BrazeActivityLifecycleCallbackListener callbackListener) {
        if (activity == null || callbackListener == null) {
            Log.w(TAG, "Cannot register activity lifecycle callbacks - activity or listener is null");
            return;
        }

        // Registering before a key exists would start Braze tracking on every activity with no
        // key; callers can call this again once the key is set.
        if (!hasBrazeApiKey(activity.getApplicationContext())) {
            Log.i(TAG, "Skipping lifecycle callback registration: API key not yet configured.");
            return;
        }

        Application application = activity.getApplication();
        // Registering on the application makes the listener see every activity, not just this one.
        application.registerActivityLifecycleCallbacks(callbackListener);
        Log.i(TAG, "Registered Braze activity lifecycle callbacks");
    }
}
