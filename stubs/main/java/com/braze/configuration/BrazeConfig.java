// Stand-in for the Braze Android SDK runtime configuration (com.braze.configuration.BrazeConfig):
// a plain value built by its Builder.
package com.braze.configuration;

/**
 * Keeps only four of the real SDK's many settings; a setting never given to the Builder reads back
 * as null.
 */
public class BrazeConfig {
    private final String apiKey;
    private final String customEndpoint;
    private final Boolean firebaseCloudMessagingRegistrationEnabled;
    private final String firebaseCloudMessagingSenderIdKey;

    private BrazeConfig(Builder builder) {
        apiKey = builder.apiKey;
        customEndpoint = builder.customEndpoint;
        firebaseCloudMessagingRegistrationEnabled = builder.firebaseCloudMessagingRegistrationEnabled;
        firebaseCloudMessagingSenderIdKey = builder.firebaseCloudMessagingSenderIdKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getCustomEndpoint() {
        return customEndpoint;
    }

    /** Null when not set. */
    public Boolean getIsFirebaseCloudMessagingRegistrationEnabled() {
        return firebaseCloudMessagingRegistrationEnabled;
    }

    public String getFirebaseCloudMessagingSenderIdKey() {
        return firebaseCloudMessagingSenderIdKey;
    }

    public static class Builder {
        private String apiKey;
        private String customEndpoint;
        private Boolean firebaseCloudMessagingRegistrationEnabled;
        private String firebaseCloudMessagingSenderIdKey;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String customEndpoint) {
            this.customEndpoint = customEndpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            this.firebaseCloudMessagingRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            this.firebaseCloudMessagingSenderIdKey = senderId;
            return this;
        }

        public BrazeConfig build() {
            return new BrazeConfig(this);
        }
    }
}
