/*
 * Checks VoiceChatHelper's static microphone-permission helpers under Robolectric. A shadow
 * replaces the native callback and records each result as "success@pointer". CheckAudioPermission
 * is driven through its three outcomes by editing the app's requested permissions and the
 * rationale flag. RequestAudioPermission is followed by building the helper activity from the
 * intent it starts and passing it permission results by hand.
 */
package com.cysavia.voicechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceChatHelperTest.Engine.class)
public class VoiceChatHelperTest {
    /**
     * Static and shared, so reset() clears it before each test.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(VoiceChatHelper.class)
    public static class Engine extends ShadowActivity {
        @Implementation protected static void nativeAudioPermissionCallback(boolean success, long ptr) { calls.add(success + "@" + ptr); }
    }

    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before public void reset() { calls.clear(); }

    @Test
    public void checkAudioPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric grants every permission the manifest asks for: drop it, then put it back
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Kept so the manifest's permissions can be put back for the granted case.
        String[] requested = info.requestedPermissions;
        info.requestedPermissions = new String[0];
        // With no permission and no rationale the result is denied; once a rationale is wanted it
        // becomes prompt.
        assertEquals(VoiceChatHelper.kPermissionDenied, VoiceChatHelper.CheckAudioPermission(activity));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        assertEquals(VoiceChatHelper.kPromptForPermission, VoiceChatHelper.CheckAudioPermission(activity));
        // The Application is not an activity, so it gets denied even with the rationale flag set.
        assertEquals(VoiceChatHelper.kPermissionDenied, VoiceChatHelper.CheckAudioPermission(app)); // not an activity
        info.requestedPermissions = requested;
        assertEquals(VoiceChatHelper.kPermissionGranted, VoiceChatHelper.CheckAudioPermission(activity));
    }

    /**
     * Builds a fresh helper from the intent, checks it asked only for the microphone, and feeds
     * the results with the request code shifted by requestOffset. The helper must finish whatever
     * the answer.
     */
    private void answer(Intent intent, int requestOffset, int... results) {
        VoiceChatHelper helper = Robolectric.buildActivity(VoiceChatHelper.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(helper).getLastRequestedPermission();
        assertArrayEquals(new String[] {MIC}, request.requestedPermissions);
        helper.onRequestPermissionsResult(request.requestCode + requestOffset, request.requestedPermissions, results);
        assertTrue(helper.isFinishing());
    }

    @Test
    public void requestAudioPermissionCallsBackWithPointer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceChatHelper.RequestAudioPermission(activity, 1234L);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceChatHelper.class.getName(), started.getComponent().getClassName());
        // The helper is started with NO_HISTORY.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // Granted reports true. Denied, an empty result array or a request code off by one all
        // report false, each with the pointer 1234 from the intent.
        answer(started, 0, PackageManager.PERMISSION_GRANTED);
        answer(started, 0, PackageManager.PERMISSION_DENIED);
        answer(started, 0);
        answer(started, 1, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("true@1234", "false@1234", "false@1234", "false@1234"), calls);

        // An intent without the pointer extra still runs the request but reports nothing.
        answer(new Intent(app, VoiceChatHelper.class), 0, PackageManager.PERMISSION_GRANTED); // no pointer
        assertEquals(4, calls.size());
    }
}
