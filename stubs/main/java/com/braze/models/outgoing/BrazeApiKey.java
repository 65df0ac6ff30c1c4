// Stand-in for the Braze Android SDK API key value (com.braze.models.outgoing.BrazeApiKey):
// wraps the key string; toString() gives it back.
package com.braze.models.outgoing;

public class BrazeApiKey {
    private final String apiKey;

    public BrazeApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public String toString() {
        return apiKey;
    }
}
