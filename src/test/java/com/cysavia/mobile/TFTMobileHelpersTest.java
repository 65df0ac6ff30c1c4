/*
 * Checks two helpers that report to the engine through static native methods, which the PushEngine
 * and CostEngine shadows replace so that each report is appended to the shared calls list. The
 * permission test covers three cases: a null context, a prompt whose answer arrives later and is
 * filtered, and a permission that is already granted. The network test covers registering the
 * callback once, the cost values it reports, stopping, and starting again.
 */
package com.cysavia.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TFTMobileHelpersTest.PushEngine.class, TFTMobileHelpersTest.CostEngine.class})
public class TFTMobileHelpersTest {
    // Holds the arguments from both shadows in arrival order: booleans from permission answers and
    // ints from cost changes. It is static because the shadowed methods are static, so reset()
    // must clear it before each test.
    static final List<Object> calls = new ArrayList<>();

    @Implements(TFTNotificationPlatformHelper.class)
    public static class PushEngine {
        @Implementation protected static void nativeOnPushPermissionResult(boolean allowed) { calls.add(allowed); }
    }

    @Implements(TFTNetworkCostMonitor.class)
    public static class CostEngine {
        @Implementation protected static void nativeOnNetworkCostChanged(int cost) { calls.add(cost); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        calls.clear();
        // Removes any callback left registered by an earlier test, because the network test counts
        // callbacks relative to the starting number.
        TFTNetworkCostMonitor.stopMonitoring();
    }

    @Test
    public void notificationPermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String post = Manifest.permission.POST_NOTIFICATIONS;
        // With a null context the permission reads as not granted, and a request with a null
        // activity answers false at once, without waiting for a prompt.
        assertFalse(TFTNotificationPlatformHelper.isNotificationsPermissionGranted(null));
        TFTNotificationPlatformHelper.requestNotificationsPermission(null);
        assertEquals(List.of(false), calls);

        // not granted: the system prompt is asked for, the answer comes later
        calls.clear();
        TFTNotificationPlatformHelper.requestNotificationsPermission(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {post}, request.requestedPermissions);
        assertTrue(calls.isEmpty());
        // These three results produce two reports, false and then true. The code-7 result carries
        // 0, which equals PERMISSION_GRANTED, so the expected list shows it is not reported as a
        // grant. Only the matching request code with a real grant gives the final true.
        TFTNotificationPlatformHelper.onRequestPermissionsResult(7, request.requestedPermissions, new int[] {0});
        TFTNotificationPlatformHelper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        TFTNotificationPlatformHelper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(false, true), calls);

        // already granted: answered at once, no prompt
        calls.clear();
        shadowOf(app).grantPermissions(post);
        assertTrue(TFTNotificationPlatformHelper.isNotificationsPermissionGranted(app));
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        TFTNotificationPlatformHelper.requestNotificationsPermission(second);
        assertEquals(List.of(true), calls);
        // Because the permission is already granted, true is reported directly and no
        // PermissionsRequest is recorded on the second activity.
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void networkCostMonitor() {
        ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
        int before = cm.getNetworkCallbacks().size();
        // One start from an activity and a second start from the application add only one
        // callback, so a start while monitoring is already running registers nothing more.
        TFTNetworkCostMonitor.startMonitoring(Robolectric.buildActivity(Activity.class).get());
        TFTNetworkCostMonitor.startMonitoring(app);
        assertEquals(before + 1, cm.getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = null;
        // TFTNetworkCostMonitor is itself a NetworkCallback, so the registered instance is found
        // by its type among all registered callbacks.
        for (ConnectivityManager.NetworkCallback c : cm.getNetworkCallbacks()) {
            if (c instanceof TFTNetworkCostMonitor) callback = c;
        }
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Capabilities without NET_CAPABILITY_NOT_METERED report cost 2. After that capability is
        // added, the same callback reports 1, which gives the list [2, 1].
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        callback.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps);
        assertEquals(List.of(2, 1), calls);

        TFTNetworkCostMonitor.stopMonitoring();
        assertFalse(cm.getNetworkCallbacks().contains(callback));
        TFTNetworkCostMonitor.stopMonitoring(); // not started: logged only
        // startMonitoring(null) adds no callback: after it and a fresh start, the count is again
        // before + 1.
        TFTNetworkCostMonitor.startMonitoring(null);
        TFTNetworkCostMonitor.startMonitoring(app); // can start again after a stop
        assertEquals(before + 1, cm.getNetworkCallbacks().size());
    }
}
