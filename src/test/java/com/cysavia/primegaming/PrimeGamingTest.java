/*
 * Runs LoginActivity and Logout under Robolectric, with two shadows replacing their static result
 * callbacks so each result appends one formatted line to a shared list. AuthorizationManager is
 * told beforehand which answer to give: a token, a cancel, an error or a sign-out error. reset()
 * puts it back to cancel before each test. A login opens the WorkflowActivity sign-in page, and
 * the user's return is simulated by pausing and resuming the activity, after which it reports one
 * result and finishes.
 */
package com.cysavia.primegaming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;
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

/** Job 20: Prime Gaming login and logout through the Login with Amazon stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrimeGamingTest.LoginEngine.class, PrimeGamingTest.LogoutEngine.class})
public class PrimeGamingTest {
    // Static, shared by both shadows and every test, so reset() clears it.
    static final List<String> calls = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    @Implements(LoginActivity.class)
    public static class LoginEngine extends ShadowActivity {
        /**
         * Every line starts with the number passed at launch, which shows the result is routed to
         * the caller that asked for it.
         */
        @Implementation protected static void onLoginSuccess(long p, String token) { calls.add("login " + p + " " + token); }
        /**
         * Error lines carry the error code, category and type as plain ints.
         */
        @Implementation protected static void onLoginError(long p, int e, int cat, int type) { calls.add("error " + p + " " + e + " " + cat + " " + type); }
    }

    @Implements(Logout.class)
    public static class LogoutEngine {
        @Implementation protected static void onLogoutSuccess(long p) { calls.add("logout " + p); }
        @Implementation protected static void onLogoutError(long p, int e, int cat, int type) { calls.add("logout error " + p + " " + e + " " + cat + " " + type); }
    }

    @Before
    public void reset() {
        calls.clear();
        // Cancel is the default answer, so a test that sets nothing sees a cancel.
        AuthorizationManager.answerCancel();
    }

    /** Launches the login and returns it once the sign-in page is open. */
    private ActivityController<LoginActivity> launch() {
        LoginActivity.launch(11, app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WorkflowActivity.class.getName(), page.getComponent().getClassName());
        return controller;
    }

    /** The user comes back from the sign-in page. */
    private static void comeBack(ActivityController<LoginActivity> login) {
        // The pause and resume stand for the sign-in page closing. The posted work is drained, and
        // the activity must then be finishing.
        login.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void loginGivesToken() {
        ActivityController<LoginActivity> login = launch();
        // The answer is set after launch and before the return, so the result is fetched on
        // resume.
        AuthorizationManager.answerToken("lwa-token");
        comeBack(login);
        assertEquals(Arrays.asList("login 11 lwa-token"), calls);
    }

    @Test
    public void noTokenCancelAndError() {
        ActivityController<LoginActivity> noToken = launch();
        // A null token, a cancel and an I/O error each produce one error line with number 11. They
        // differ only in the triple of codes the expected list fixes.
        AuthorizationManager.answerToken(null);
        comeBack(noToken);
        ActivityController<LoginActivity> cancelled = launch();
        AuthorizationManager.answerCancel();
        comeBack(cancelled);
        ActivityController<LoginActivity> failed = launch();
        AuthorizationManager.answerError(new AuthError("io", AuthError.ERROR_TYPE.ERROR_IO));
        comeBack(failed);
        assertEquals(Arrays.asList("error 11 3 0 0", "error 11 2 0 0", "error 11 1 2 3"), calls);
    }

    @Test
    public void logoutSuccessAndError() {
        Logout.logout(12, app);
        // The first logout succeeds even though the default answer is cancel, so sign-out answers
        // are set separately. One looper drain delivers both results in call order.
        AuthorizationManager.answerSignOutError(new AuthError("denied", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED));
        Logout.logout(13, app);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("logout 12", "logout error 13 1 0 1"), calls);
    }
}
