// Stand-in for the Adjust SDK configuration (com.adjust.sdk.AdjustConfig): a plain value holding
// the app token, environment, log level, first-session delay and Facebook app id.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;
    private boolean firstSessionDelayEnabled;
    private String fbAppId;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void enableFirstSessionDelay() {
        firstSessionDelayEnabled = true;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isFirstSessionDelayEnabled() {
        return firstSessionDelayEnabled;
    }

    public String getFbAppId() {
        return fbAppId;
    }
}
