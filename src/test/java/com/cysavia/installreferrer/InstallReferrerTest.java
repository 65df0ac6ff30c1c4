/*
 * Checks InstallReferrer.connect, which returns install referrer details as a JSON string.
 * InstallReferrerClient.setStoreReferrer decides what the client reports, and the @After method
 * clears that setting so it cannot carry into another test. The connect helper calls connect on a
 * worker thread while the test thread keeps the main looper running.
 */
package com.cysavia.installreferrer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.installreferrer.api.InstallReferrerClient;
import java.util.concurrent.CompletableFuture;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @After
    public void noReferrer() {
        // A null referrer with zero timestamps, set after every test.
        InstallReferrerClient.setStoreReferrer(null, 0, 0);
    }

    /** connect() as the engine calls it: off the main thread, while the main looper runs. */
    private static JSONObject connect() throws Exception {
        InstallReferrer referrer = new InstallReferrer(RuntimeEnvironment.getApplication());
        // Robolectric's main looper runs only when it is idled. The loop therefore idles it every
        // 20 ms until the future completes, letting anything connect waits for on that looper run.
        CompletableFuture<String> result = CompletableFuture.supplyAsync(referrer::connect);
        while (!result.isDone()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new JSONObject(result.get());
    }

    @Test
    public void connectWithoutReferrerGivesEmptyObject() throws Exception {
        // With no referrer set, connect returns an object with no keys.
        assertEquals(0, connect().length());
    }

    @Test
    public void connectGivesStoreReferrer() throws Exception {
        InstallReferrerClient.setStoreReferrer("utm_source=test&utm_medium=qr", 1700000000L, 1700000100L);
        JSONObject json = connect();
        assertEquals("utm_source=test&utm_medium=qr", json.getString("referrer"));
        assertEquals(1700000000L, json.getLong("clickTimestampSeconds"));
        assertEquals(1700000100L, json.getLong("installBeginTimestampSeconds"));
        // Besides the stored values, the result names its source as "service" and includes a
        // positive current device time.
        assertEquals("service", json.getString("referrer_source"));
        assertTrue(json.getLong("current_device_time") > 0);
    }
}
