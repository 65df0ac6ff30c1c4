// Stand-in for the Braze Android SDK configuration reader (com.braze.configuration.BrazeConfigurationProvider):
// the API key comes from the configuration given to Braze.configure, else from the app's string
// resource com_braze_api_key, else there is none (null).
package com.braze.configuration;

import android.content.Context;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeApiKey;

public class BrazeConfigurationProvider {
    private final Context context;

    public BrazeConfigurationProvider(Context context) {
        this.context = context;
    }

    public BrazeApiKey getBrazeApiKey() {
        BrazeConfig runtime = Braze.getRuntimeConfig();
        if (runtime != null && runtime.getApiKey() != null) {
            return new BrazeApiKey(runtime.getApiKey());
        }
        int id = context.getResources().getIdentifier("com_braze_api_key", "string", context.getPackageName());
        return id != 0 ? new BrazeApiKey(context.getString(id)) : null;
    }
}
