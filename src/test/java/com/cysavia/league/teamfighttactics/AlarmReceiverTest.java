/*
 * Checks that the alarm broadcast makes AlarmReceiver start OBBDownloaderService only when the
 * main expansion file is missing from the OBB directory. The alarm helper sends the broadcast
 * explicitly to the receiver, idles the main looper so it is delivered, and returns the service it
 * started, or null.
 */
package com.cysavia.league.teamfighttactics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adds an external storage directory named "sdcard" before every test.
     */
    @Before public void sdcard() { ShadowEnvironment.addExternalDir("sdcard"); }

    private Intent alarm() {
        app.sendBroadcast(new Intent("alarm").setClass(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void alarmStartsDownloaderWhenExpansionFileMissing() {
        Intent started = alarm();
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());
        // Builds, creates and starts the service from the started intent with start id 1, then
        // expects it to stop itself.
        OBBDownloaderService service = Robolectric.buildService(OBBDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle(); // the licence stand-in refuses
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void alarmStartsNothingWhenExpansionFilePresent() throws Exception {
        // A file named main.1.<package>.obb in the OBB directory is enough for the alarm to start
        // nothing.
        assertTrue(new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb").createNewFile());
        assertNull(alarm());
    }
}
