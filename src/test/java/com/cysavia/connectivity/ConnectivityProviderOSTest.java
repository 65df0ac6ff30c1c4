/*
 * Checks that ConnectivityProviderOS reports only changes in overall connectivity to the engine,
 * and that each report carries the engine pointer the provider was built with. The Engine shadow
 * replaces the static native updateNetworkConnectivity and appends each call to the shared calls
 * list as "event@pointer"; reset empties that list before every test. The first test feeds
 * capability and loss callbacks for two networks straight into the provider and then unregisters
 * it. The second test builds providers while no network is active.
 */
package com.cysavia.connectivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectivityProviderOSTest.Engine.class)
public class ConnectivityProviderOSTest {
    /**
     * Static because the shadowed hook is static. It is cleared in reset, so each test sees only
     * its own calls.
     */
    static final List<String> calls = new ArrayList<>();

    @Implements(ConnectivityProviderOS.class)
    public static class Engine {
        /**
         * Records the call instead of reaching native code, so the assertions compare plain
         * "event@ptr" strings.
         */
        @Implementation protected static void updateNetworkConnectivity(int event, long ptr) { calls.add(event + "@" + ptr); }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));

    @Before public void reset() { calls.clear(); }

    /**
     * The capabilities carry NET_CAPABILITY_VALIDATED only when validated is true. The provider is
     * handed these directly rather than receiving them from a real network change.
     */
    private static NetworkCapabilities caps(boolean validated) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return caps;
    }

    @Test
    public void reportsOverallConnectivityChanges() {
        ConnectivityProviderOS provider = new ConnectivityProviderOS(app, 42);
        // Robolectric's connectivity shadow starts with an active network, so construction makes
        // no call.
        assertTrue(calls.isEmpty()); // an active network at start: nothing said yet
        assertTrue(cm.getNetworkCallbacks().contains(provider));
        Network wifi = ShadowNetwork.newInstance(1);
        Network cell = ShadowNetwork.newInstance(2);
        provider.onCapabilitiesChanged(wifi, caps(false));
        provider.onCapabilitiesChanged(wifi, caps(true));
        provider.onCapabilitiesChanged(cell, caps(true));
        provider.onCapabilitiesChanged(wifi, caps(true));
        assertEquals(List.of("101@42"), calls);
        // Losing wifi while cell is still validated is expected to add another 101. Cell then
        // losing validation and being lost each add a 102.
        provider.onLost(wifi);
        provider.onCapabilitiesChanged(cell, caps(false));
        provider.onLost(cell);
        assertEquals(List.of("101@42", "101@42", "102@42", "102@42"), calls);

        // After unregistering, callbacks invoked on the provider directly still add nothing; the
        // count stays at 4.
        provider.unregisterCallback();
        assertFalse(cm.getNetworkCallbacks().contains(provider));
        provider.onCapabilitiesChanged(wifi, caps(true));
        provider.onLost(wifi);
        assertEquals(4, calls.size());
    }

    @Test
    public void noActiveNetworkAtStartReportsDisconnected() {
        cm.setDefaultNetworkActive(false);
        cm.setActiveNetworkInfo(null);
        assertNull(app.getSystemService(ConnectivityManager.class).getActiveNetwork());
        new ConnectivityProviderOS(app, 7).unregisterCallback();
        // Only the provider built with pointer 7 reports 102; the one built with pointer 0 reports
        // nothing.
        new ConnectivityProviderOS(app, 0).unregisterCallback(); // no engine pointer: nothing sent
        assertEquals(List.of("102@7"), calls);
    }
}
