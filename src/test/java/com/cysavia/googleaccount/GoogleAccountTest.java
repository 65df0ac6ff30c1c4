/*
 * Drives GoogleAccountActivity through sign-in. launch passes the scopes and the server client id,
 * the activity opens SignInHubActivity for a result, and answer checks that page and returns a
 * result to the activity. The Engine shadow records the four static native callbacks as strings in
 * calls. The tests cover a successful login, a result arriving after recreation, cancel and error
 * codes including one automatic retry, Destroy from the engine side, leaving with finish, and
 * logout.
 */
package com.cysavia.googleaccount;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Job 19: Google account login, answered by the Google Sign-In stand-in's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleAccountTest.Engine.class)
public class GoogleAccountTest {
    /**
     * Static because the shadowed callbacks are static; it is emptied before every test.
     */
    static final List<String> calls = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    @Implements(GoogleAccountActivity.class)
    public static class Engine extends ShadowActivity {
        @Implementation protected static void nativeOnLaunch(String u, GoogleAccountActivity a) { calls.add("launch " + u); }
        @Implementation protected static void nativeOnCancel(String u) { calls.add("cancel " + u); }
        @Implementation protected static void nativeOnError(String u, int code) { calls.add("error " + u + " " + code); }
        @Implementation protected static void nativeOnLogin(String u, String token) { calls.add("login " + u + " " + token); }
    }

    @Before
    public void reset() {
        calls.clear();
    }

    private ActivityController<GoogleAccountActivity> launch() {
        // Robolectric only records the started intent, so the test builds the activity from it
        // itself.
        GoogleAccountActivity.launch("u2", app, new String[] {"profile"}, "client-id");
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(GoogleAccountActivity.class, intent).setup();
    }

    /** Answers the sign-in page the activity opened. */
    private static void answer(Activity activity, int code, Intent data) {
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // The page must be SignInHubActivity and carry the client id given to launch.
        assertEquals(SignInHubActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("client-id", page.intent.getStringExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID));
        shadowOf(activity).receiveResult(page.intent, code, data);
        // Runs work the activity posted after receiving the result, so finishing and callbacks are
        // visible to the assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginGivesIdToken() {
        ActivityController<GoogleAccountActivity> login = launch();
        // A successful result reports the id token and finishes the activity.
        answer(login.get(), Activity.RESULT_OK, SignInHubActivity.success("id-token"));
        assertTrue(login.get().isFinishing());
        login.destroy();
        assertEquals(Arrays.asList("launch u2", "login u2 id-token"), calls);
    }

    @Test
    public void loginGoesOnAfterRecreation() {
        ActivityController<GoogleAccountActivity> login = launch();
        while (shadowOf(app).getNextStartedActivityForResult() != null) { } // the page it opened
        GoogleAccountActivity recreated = login.recreate().get();
        assertFalse(recreated.isFinishing());
        assertNull("no second sign-in page", shadowOf(recreated).getNextStartedActivityForResult());
        // The result goes straight to onActivityResult with request code 100, which the recreated
        // activity must accept.
        shadowOf(recreated).callOnActivityResult(100, Activity.RESULT_OK, SignInHubActivity.success("id-token"));
        assertTrue(recreated.isFinishing());
        assertEquals(Arrays.asList("launch u2", "launch u2", "login u2 id-token"), calls);
    }

    @Test
    public void cancelErrorsAndOneRetry() {
        // Every answer here uses RESULT_CANCELED, so the data alone decides the outcome. Code
        // 12501 reports a cancel, and code 7 reports error 7.
        answer(launch().get(), Activity.RESULT_CANCELED, SignInHubActivity.failure(12501));
        answer(launch().get(), Activity.RESULT_CANCELED, SignInHubActivity.failure(7));
        // An intent with no sign-in result is expected to report error 8.
        answer(launch().get(), Activity.RESULT_CANCELED, new Intent());
        GoogleAccountActivity retried = launch().get();
        // The first 12502 makes no call and leaves the activity open. It opens the page again,
        // which the next answer finds. The second 12502 reports the error and finishes the
        // activity.
        answer(retried, Activity.RESULT_CANCELED, SignInHubActivity.failure(12502));
        assertFalse(retried.isFinishing());
        answer(retried, Activity.RESULT_CANCELED, SignInHubActivity.failure(12502));
        assertTrue(retried.isFinishing());
        assertEquals(Arrays.asList("launch u2", "cancel u2", "launch u2", "error u2 7", "launch u2", "error u2 8",
                "launch u2", "error u2 12502"), calls);
    }

    @Test
    public void destroyBackAndLogout() {
        ActivityController<GoogleAccountActivity> destroyed = launch();
        destroyed.get().Destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(destroyed.get().isFinishing());
        destroyed.destroy();
        ActivityController<GoogleAccountActivity> left = launch();
        left.get().finish();
        left.destroy();
        // Logout is expected to add nothing to calls.
        GoogleAccountActivity.logout(app, "client-id", new String[] {"profile"});
        assertEquals(Arrays.asList("launch u2", "launch u2", "cancel u2"), calls);
    }
}
