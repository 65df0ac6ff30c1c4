/*
 * Drives FacebookAccountActivity through its login flow. FacebookAccountActivity.launch starts the
 * activity from the application, the activity opens FacebookActivity for a result with the
 * requested permissions, and answer delivers the result that page would give. The Engine shadow
 * replaces the four static native callbacks and appends each one to calls as a readable string.
 * Before each test, reset restores the SDK's static state so that one test's initialisation or
 * token does not carry into the next.
 */
package com.cysavia.facebookaccount;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

/** Job 18: Facebook account login, answered by the Facebook stand-in's login page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookAccountTest.Engine.class)
public class FacebookAccountTest {
    /**
     * Static because the shadowed callbacks are static; it is emptied in reset.
     */
    static final List<String> calls = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    @Implements(FacebookAccountActivity.class)
    public static class Engine extends ShadowActivity {
        /**
         * The activity instance is passed as well, but only the uuid is recorded.
         */
        @Implementation protected static void nativeOnLaunchSuccess(String u, FacebookAccountActivity a) { calls.add("launch " + u); }
        @Implementation protected static void nativeOnLoginCancel(String u) { calls.add("cancel " + u); }
        @Implementation protected static void nativeOnLoginError(String u) { calls.add("error " + u); }
        @Implementation protected static void nativeOnLoginSuccess(String u, String name, String token) { calls.add("login " + u + " " + name + " " + token); }
    }

    @Before
    public void reset() throws Exception {
        calls.clear();
        // The SDK's private initialized flag is reset by reflection, so the SDK counts as
        // uninitialised again at the start of every test.
        Field initialized = FacebookSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        FacebookSdk.setApplicationId(null); // read from the shipped manifest
        // Clears the current token so one test's token cannot be seen in the next.
        AccessToken.setCurrentAccessToken(null);
    }

    private ActivityController<FacebookAccountActivity> launch() {
        // Robolectric records the started intent rather than starting the activity. The test
        // therefore takes that intent and builds the activity from it.
        FacebookAccountActivity.launch("u1", app, new String[] {"public_profile"});
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<FacebookAccountActivity> controller = Robolectric.buildActivity(FacebookAccountActivity.class, intent).setup();
        // Runs the work posted to the main looper during setup, so the login page has been opened
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void answer(Activity activity, int code, Intent data) {
        // Takes the page the activity started for a result and checks it is FacebookActivity with
        // the same permissions. It then hands the result code and data back through receiveResult.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(Arrays.asList("public_profile"), page.intent.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS));
        shadowOf(activity).receiveResult(page.intent, code, data);
    }

    @Test
    public void loginGivesToken() {
        AccessToken.setCurrentAccessToken(new AccessToken("old", new Date(Long.MAX_VALUE)));
        ActivityController<FacebookAccountActivity> login = launch();
        assertNull(AccessToken.getCurrentAccessToken());
        answer(login.get(), Activity.RESULT_OK, FacebookActivity.success("fb-token"));
        assertTrue(login.get().isFinishing());
        login.destroy();
        // The login entry holds the uuid, then 1234567890 as the name argument the activity passes
        // for this result, then the token.
        assertEquals(Arrays.asList("launch u1", "login u1 1234567890 fb-token"), calls);
    }

    @Test
    public void loginGoesOnAfterRecreation() {
        ActivityController<FacebookAccountActivity> login = launch();
        while (shadowOf(app).getNextStartedActivityForResult() != null) { } // the page it opened
        // Recreation runs the activity's launch path again, which is why "launch u1" appears twice
        // in the expected list.
        FacebookAccountActivity recreated = login.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recreated.isFinishing());
        assertNull("no second login page", shadowOf(recreated).getNextStartedActivityForResult());
        // The result goes straight to onActivityResult with request code 0xface. The recreated
        // activity must accept that code to report the login.
        shadowOf(recreated).callOnActivityResult(0xface, Activity.RESULT_OK, FacebookActivity.success("fb-token"));
        assertTrue(recreated.isFinishing());
        assertEquals(Arrays.asList("launch u1", "launch u1", "login u1 1234567890 fb-token"), calls);
    }

    @Test
    public void cancelErrorDestroyAndNoUuid() {
        answer(launch().get(), Activity.RESULT_CANCELED, FacebookActivity.cancel());
        ActivityController<FacebookAccountActivity> failed = launch();
        answer(failed.get(), Activity.RESULT_OK, FacebookActivity.error("denied"));
        failed.destroy();
        ActivityController<FacebookAccountActivity> destroyed = launch();
        destroyed.get().Destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(destroyed.get().isFinishing());
        destroyed.destroy();
        ActivityController<FacebookAccountActivity> left = launch();
        left.get().finish();
        left.destroy();
        assertEquals(Arrays.asList("launch u1", "cancel u1", "launch u1", "error u1", "launch u1", "launch u1", "cancel u1"), calls);

        shadowOf(app).clearNextStartedActivities();
        // With a null uuid, launch starts no activity.
        FacebookAccountActivity.launch(null, app, new String[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
