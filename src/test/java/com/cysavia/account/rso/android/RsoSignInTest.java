/*
 * Drives this package's sign-in activities under Robolectric. Shadows replace their static
 * callbacks with entries appended to the shared calls list, so each test compares that list with
 * the expected order. Each activity is reached through its static entry point, and the intent it
 * queued is built into a real activity. The test then answers the sign-in pages, redirects, web
 * view client, JavaScript bridges and dialog buttons by hand. The calls list and the Facebook
 * flags are static, so reset clears them before every test.
 */
package com.cysavia.account.rso.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.cysavia.pp.sdk.R;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 14-17: social login, browser login, web view login and the link dialog, answered by the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RsoSignInTest.Social.class, RsoSignInTest.Browser.class, RsoSignInTest.Web.class, RsoSignInTest.Dialog.class})
public class RsoSignInTest {
    // Every shadow writes here. An entry is the callback's short name, its first long argument,
    // then the other arguments, joined by spaces; onError(7, "x", 3) records "error 7 x 3".
    static final List<String> calls = new ArrayList<>();
    // This is what decidePolicyForNavigationAction returns. navigationPolicy sets it before each
    // navigation it triggers.
    static WebViewActivity.WebViewNavigationDecision decision;
    final Application app = RuntimeEnvironment.getApplication();

    @Implements(SocialLoginActivity.class)
    public static class Social extends ShadowActivity {
        @Implementation protected static void onLaunch(long p, SocialLoginActivity a) { calls.add("launch " + p); }
        @Implementation protected static void onLogin(long p, String r) { calls.add("login " + p + " " + r); }
        @Implementation protected static void onCancel(long p) { calls.add("cancel " + p); }
        @Implementation protected static void onError(long p, String e, int c) { calls.add("error " + p + " " + e + " " + c); }
    }

    @Implements(BrowserActivity.class)
    public static class Browser extends ShadowActivity {
        @Implementation protected static void onRedirect(long p, String u) { calls.add("redirect " + p + " " + u); }
        @Implementation protected static void onCancel(long p) { calls.add("cancel " + p); }
    }

    @Implements(WebViewActivity.class)
    public static class Web extends ShadowActivity {
        @Implementation protected static void onLaunch(long p, WebViewActivity a) { calls.add("launch " + p); }
        @Implementation protected static void onClose(long p, boolean u) { calls.add("close " + p + " " + u); }
        @Implementation protected static void onError(long p, String m) { calls.add("error " + p + " " + m); }
        @Implementation protected static void onJavaScriptMessage(long p, String m) { calls.add("js " + p + " " + m); }
        @Implementation protected static void onDeprecatedJavaScriptMessage(long p, String m) { calls.add("djs " + p + " " + m); }
        /**
         * It records nothing and only returns the field, so a navigation's outcome depends
         * entirely on what the test set.
         */
        @Implementation protected static WebViewActivity.WebViewNavigationDecision decidePolicyForNavigationAction(long p, String u, String b) { return decision; }
    }

    @Implements(MobileUIDialog.class)
    public static class Dialog {
        /**
         * Accept answers true and decline answers false. dialogWithLinksAndButtons relies on these
         * values to tell a closing dialog from one kept open.
         */
        @Implementation protected static boolean onAccept(long p) { calls.add("accept " + p); return true; }
        @Implementation protected static boolean onDecline(long p) { calls.add("decline " + p); return false; }
        @Implementation protected static void onLinkClick(long p, int id) { calls.add("link " + p + " " + id); }
    }

    @Before
    public void reset() throws Exception {
        calls.clear();
        // FacebookLogin keeps a static initialized flag. Clearing it by reflection makes each test
        // run that initialization again, which facebookNotConfiguredLogoutAndNoPointer needs for
        // its missing app id error.
        Field initialized = FacebookLogin.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field sdkInitialized = FacebookSdk.class.getDeclaredField("initialized");
        sdkInitialized.setAccessible(true);
        sdkInitialized.set(null, false); // the activity's launch in other tests initializes the SDK
        FacebookSdk.setApplicationId(null); // read from the shipped manifest
        // A token left by the logout test would otherwise leak into later Facebook logins.
        AccessToken.setCurrentAccessToken(null);
        // The shadowed WebView gets a current package with a version name before any
        // WebViewActivity is built.
        PackageInfo webView = new PackageInfo();
        webView.versionName = "1.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted callbacks and UI changes finish
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the static launch/login method asked the system for. */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Takes the intent the static entry point queued on the application and checks it targets
        // type. It then builds the activity from that same intent through create, start and
        // resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    private SocialLoginActivity social(int platform) {
        // The tests answer platform 1 with Google's SignInHubActivity and platform 2 with
        // FacebookActivity. Argument 7 comes back as the first value in every recorded callback.
        SocialLoginActivity.login(7, new SocialLoginParameters(platform, "client-id", new String[] {"email"}), app);
        return started(SocialLoginActivity.class).get();
    }

    /** Answers the sign-in page the activity opened with the given result. */
    private static void answer(Activity activity, Class<?> page, int code, Intent data) {
        // The activity must already have started page for a result. Returning the result on that
        // same intent reaches its onActivityResult.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(page.getName(), opened.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(opened.intent, code, data);
        idle();
    }

    @Test
    public void googleLoginGivesIdToken() {
        SocialLoginActivity activity = social(1);
        answer(activity, SignInHubActivity.class, Activity.RESULT_OK, SignInHubActivity.success("id-token"));
        // One launch and one login carrying the token, and a successful result finishes the
        // activity.
        assertEquals(Arrays.asList("launch 7", "login 7 id-token"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInGoesOnAfterRecreation() {
        SocialLoginActivity.login(7, new SocialLoginParameters(1, "client-id", new String[] {"email"}), app);
        ActivityController<SocialLoginActivity> controller = started(SocialLoginActivity.class);
        // Empties the application's queue of result intents, so the later null check only sees
        // pages the recreated activity opens.
        while (shadowOf(app).getNextStartedActivityForResult() != null) { } // the page it opened
        // Recreation calls onLaunch again, hence "launch 7" twice, but opens no second page. The
        // result then goes straight to the new instance with request code 100.
        SocialLoginActivity recreated = controller.recreate().get();
        assertFalse(recreated.isFinishing());
        assertNull("no second sign-in page", shadowOf(recreated).getNextStartedActivityForResult());
        shadowOf(recreated).callOnActivityResult(100, Activity.RESULT_OK, SignInHubActivity.success("id-token"));
        idle();
        assertEquals(Arrays.asList("launch 7", "launch 7", "login 7 id-token"), calls);
        assertTrue(recreated.isFinishing());
    }

    @Test
    public void googleCancelAndOneRetry() {
        // A result with code 16 or 12501 only reports cancel, with a fresh activity each time.
        for (int code : new int[] {16, 12501}) {
            answer(social(1), SignInHubActivity.class, Activity.RESULT_CANCELED, SignInHubActivity.failure(code));
        }
        SocialLoginActivity activity = social(1);
        // The first 12502 keeps the activity open and expects the page again; the second one ends
        // it with an error.
        answer(activity, SignInHubActivity.class, Activity.RESULT_CANCELED, SignInHubActivity.failure(12502));
        assertFalse(activity.isFinishing());
        answer(activity, SignInHubActivity.class, Activity.RESULT_CANCELED, SignInHubActivity.failure(12502));
        assertEquals(Arrays.asList("launch 7", "cancel 7", "launch 7", "cancel 7", "launch 7"), calls.subList(0, 5));
        // The error message's middle is not fixed, so only the pointer prefix and the trailing
        // code are checked.
        assertEquals(6, calls.size());
        assertTrue(calls.get(5), calls.get(5).startsWith("error 7 ") && calls.get(5).endsWith(" 12502"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookLoginSuccessCancelError() {
        answer(social(2), FacebookActivity.class, Activity.RESULT_OK, FacebookActivity.success("fb-token"));
        answer(social(2), FacebookActivity.class, Activity.RESULT_CANCELED, FacebookActivity.cancel());
        // The error arrives with RESULT_OK yet is reported through onError, with code 0.
        answer(social(2), FacebookActivity.class, Activity.RESULT_OK, FacebookActivity.error("denied"));
        assertEquals(Arrays.asList("launch 7", "login 7 fb-token", "launch 7", "cancel 7", "launch 7", "error 7 denied 0"), calls);
        // The app id FacebookLogin reports equals the app's facebook_app_id string.
        assertEquals(app.getString(R.string.facebook_app_id), FacebookLogin.getAppId());
    }

    @Test
    public void facebookNotConfiguredLogoutAndNoPointer() {
        // Removing the app id from the package's manifest meta-data makes the Facebook launch fail
        // with that message and code 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove(FacebookSdk.APPLICATION_ID_PROPERTY);
        SocialLoginActivity activity = social(2);
        assertEquals(Arrays.asList("launch 7", "error 7 Facebook SDK not configured correctly, did not find Facebook app id 0"), calls);
        assertTrue(activity.isFinishing());

        AccessToken.setCurrentAccessToken(new AccessToken("t", new Date(Long.MAX_VALUE)));
        // Logout with platform 1 leaves the Facebook token in place; only platform 2 clears it,
        // even with a null client id.
        SocialLoginActivity.logout(new SocialLoginParameters(1, "client-id", new String[0]), app);
        assertNotNull(AccessToken.getCurrentAccessToken());
        SocialLoginActivity.logout(new SocialLoginParameters(2, null, new String[0]), app);
        assertNull(AccessToken.getCurrentAccessToken());

        calls.clear();
        // Built with no launch intent, the activity finishes at once. It records nothing, not even
        // on destroy, since it has no first argument to pass.
        ActivityController<SocialLoginActivity> bare = Robolectric.buildActivity(SocialLoginActivity.class).setup();
        assertTrue(bare.get().isFinishing());
        bare.destroy();
        assertTrue(calls.isEmpty());
    }

    private ActivityController<BrowserActivity> browser() {
        // BrowserActivity opens the login URL itself, and that view intent is the next one it
        // started.
        BrowserActivity.launch(9, app, "https://127.0.0.1/login");
        ActivityController<BrowserActivity> controller = started(BrowserActivity.class);
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse("https://127.0.0.1/login"), page.getData());
        return controller;
    }

    /** What the browser's redirect, resolved as the system resolves it, starts. */
    private Intent redirect(String url) {
        // This goes through the manifest's resolution. The browsable view of the redirect must
        // land on BrowserActivityRedirect, which finishes and forwards an intent that is returned
        // here.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(BrowserActivityRedirect.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        BrowserActivityRedirect redirect = Robolectric.buildActivity(BrowserActivityRedirect.class, intent).setup().get();
        assertTrue(redirect.isFinishing());
        return shadowOf(redirect).getNextStartedActivity();
    }

    @Test
    public void browserLoginRedirectsOrCancels() {
        ActivityController<BrowserActivity> login = browser();
        // Pause, new intent, resume mimics coming back from the browser with the redirect, and the
        // full URL goes to onRedirect.
        login.pause().newIntent(redirect("com.cysavia.leagueoflegends:/callback/rso?code=1")).resume();
        assertEquals(Arrays.asList("redirect 9 com.cysavia.leagueoflegends:/callback/rso?code=1"), calls);
        assertTrue(login.get().isFinishing());

        ActivityController<BrowserActivity> back = browser();
        // A resume with no redirect reports cancel, opens no page and finishes.
        back.pause().resume();
        assertNull(shadowOf(back.get()).getNextStartedActivity());
        assertEquals("cancel 9", calls.get(1));
        assertTrue(back.get().isFinishing());
    }

    @Test
    public void platformUiRedirectGoesToPlatformUi() {
        String uuid = "123e4567-e89b-12d3-a456-426614174000";
        // A platform-ui path is forwarded to platformui's BrowserActivity with its last segment as
        // the uuid extra, and no sign-in callback runs.
        Intent routed = redirect("com.cysavia.leagueoflegends:/platform-ui/" + uuid);
        assertEquals(com.cysavia.platformui.nativebrowser.BrowserActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(uuid, routed.getStringExtra("uuid"));
        assertTrue(calls.isEmpty());
    }

    private static final String LOGIN_URL = "https://127.0.0.1/login";

    private ActivityController<WebViewActivity> webView() {
        // The activity reads the first argument back as its ptr extra, so every callback in the
        // web view tests carries 5.
        WebViewActivity.launch(5, app, LOGIN_URL, "en_US", true, false, false);
        return started(WebViewActivity.class);
    }

    private static ShadowWebView webOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.loginWebview));
    }

    /** Finishing plays the slide-out animation before the activity really finishes. */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void webViewLaunchLoadsUri() {
        WebViewActivity activity = webView().get();
        assertEquals(Arrays.asList("launch 5"), calls);
        assertEquals(LOGIN_URL, webOf(activity).getLastLoadedUrl());
    }

    @Test
    public void webViewLaunchChecks() {
        // Each row drops one of ptr, uri or locale. A missing ptr records nothing, and the others
        // record an error followed by close false.
        String[][] extras = {{null, LOGIN_URL, "en"}, {"5", null, "en"}, {"5", LOGIN_URL, null}};
        for (String[] e : extras) {
            // uri and locale are put even when null, so the activity sees the key with no value;
            // only ptr is ever left out.
            Intent intent = new Intent(app, WebViewActivity.class).putExtra("uri", e[1]).putExtra("locale", e[2]);
            if (e[0] != null) intent.putExtra("ptr", 5L);
            ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
            animate();
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        }
        assertEquals(Arrays.asList("error 5 No URI defined for webview", "close 5 false",
                "error 5 No locale defined for webview", "close 5 false"), calls);
    }

    @Test
    public void navigationPolicy() {
        WebViewActivity activity = webView().get();
        WebView view = activity.findViewById(R.id.loginWebview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        decision = WebViewActivity.WebViewNavigationDecision.Allow;
        // Allow returns false, so the web view loads the URL itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/allowed"));
        assertEquals("https://127.0.0.1/allowed", shadowOf(view).getLastLoadedUrl());
        decision = WebViewActivity.WebViewNavigationDecision.Deny;
        // Deny returns true, hides the web view and shows the cyclic progress bar in its place.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/denied"));
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginProgressBar_cyclic).getVisibility());
        decision = WebViewActivity.WebViewNavigationDecision.OpenInBrowser;
        // OpenInBrowser returns true and starts an outside view intent. The web view keeps its
        // last loaded URL, the allowed one.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/outside"));
        assertEquals(Uri.parse("https://127.0.0.1/outside"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals("https://127.0.0.1/allowed", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void errorPageAndFileUrls() throws Exception {
        WebViewActivity activity = webView().get();
        WebView view = activity.findViewById(R.id.loginWebview);
        // ERROR_CONNECT is -6 and shows up as code=-6 in the error callback that follows "launch
        // 5".
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", LOGIN_URL);
        idle();
        assertEquals("error 5 Error: code=-6, description=refused, url=" + LOGIN_URL, calls.get(1));
        String errorPage = shadowOf(view).getLastLoadedUrl();
        // The error page comes from the mobile-ui assets with an error parameter and the launch
        // locale.
        assertEquals("file:///android_asset/mobile-ui/error.html?error=2&locale=en_US", errorPage);
        // The /android_asset/ prefix is stripped to open the same file from the app's assets,
        // proving the page is bundled.
        try (InputStream page = app.getAssets().open(Uri.parse(errorPage).getPath().substring("/android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("network could not be reached"));
        }
        // The error page's own failure must not trigger another report or reload; only the count
        // of two is checked.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", errorPage);
        idle();
        assertEquals("the error page's own failure loads nothing", 2, calls.size());
        // A file URL is rewritten under the mobile-ui asset folder, keeping its query and fragment
        // as they are.
        activity.loadUrl("file:///pages/index.html?a=1#top");
        idle();
        assertEquals("file:///android_asset/mobile-ui/pages/index.html?a=1#top", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void javaScriptBridgesAndFoundationResponses() {
        WebViewActivity activity = webView().get();
        ShadowWebView view = webOf(activity);
        ((WebViewActivity.RiotSDKJSBridge) view.getJavascriptInterface("riotSDK")).sendMessage("hello");
        WebViewActivity.FoundationJavascriptInterface foundation = (WebViewActivity.FoundationJavascriptInterface) view.getJavascriptInterface("foundation");
        assertFalse(foundation.execute("old"));
        assertEquals(Arrays.asList("launch 5", "js 5 hello", "djs 5 old"), calls);

        // Text that is not JSON evaluates no script and reports an error quoting the text. Valid
        // JSON is passed verbatim to window.onFoundationMessage.
        activity.addFoundationResponse("not json".getBytes());
        idle();
        assertNull(view.getLastEvaluatedJavascript());
        assertEquals("error 5 Invalid JSON message for addFoundationResponse: not json", calls.get(3));
        activity.addFoundationResponse("{\"a\":1}".getBytes());
        idle();
        assertEquals("window.onFoundationMessage({\"a\":1})", view.getLastEvaluatedJavascript());
        // The bytes reach the page Base64-encoded, so "hi" becomes "aGk=", and atob turns them
        // back in the page.
        activity.sendJavaScriptMessage("hi".getBytes());
        idle();
        assertEquals("(function(){window.onRiotSDKMessage(atob(\"aGk=\"));})();", view.getLastEvaluatedJavascript());
    }

    @Test
    public void finishCloseAndDestroy() {
        ActivityController<WebViewActivity> byJs = webView();
        ((WebViewActivity.FoundationJavascriptInterface) webOf(byJs.get()).getJavascriptInterface("foundation")).closeWebView(true);
        ActivityController<WebViewActivity> byEngine = webView();
        byEngine.get().Finish(false);
        ActivityController<WebViewActivity> byButton = webView();
        byButton.get().findViewById(R.id.close).performClick();
        ActivityController<WebViewActivity> destroyed = webView();
        WebViewActivity.RiotSDKJSBridge bridge = (WebViewActivity.RiotSDKJSBridge) webOf(destroyed.get()).getJavascriptInterface("riotSDK");
        // Destroy reports no close, and the bridge records nothing for messages that arrive after
        // it.
        destroyed.get().Destroy();
        bridge.sendMessage("after Destroy");
        // One call idles for the slide-out animation of all four activities before any isFinishing
        // check.
        animate();
        for (ActivityController<WebViewActivity> c : Arrays.asList(byJs, byEngine, byButton, destroyed)) {
            assertTrue(c.get().isFinishing());
            c.destroy();
        }
        assertEquals(Arrays.asList("launch 5", "launch 5", "launch 5", "launch 5", "close 5 true", "close 5 false", "close 5 true"), calls);
    }

    @Test
    public void dialogWithLinksAndButtons() {
        // {tos} occurs in the message and is replaced by its link text. {absent} does not occur,
        // so {gone} stays literal and only one link exists.
        MobileUIDialog.launch(3, app, "Terms", "Read {tos} and {gone}.", "Accept", "Decline",
                new String[] {"Terms of Service", "Missing"}, new String[] {"{tos}", "{absent}"});
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms", shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        assertEquals("Read Terms of Service and {gone}.", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The link starts at 5, right after "Read ".
        assertEquals(5, text.getSpanStart(links[0]));
        // Clicking the link reports its index 0 in the link arrays.
        links[0].onClick(message);
        // Decline returns false and so keeps the dialog showing; accept returns true and closes
        // it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue("decline answered false: kept open", dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("link 3 0", "decline 3", "accept 3"), calls);

        // An empty decline label hides the negative button.
        MobileUIDialog.launch(3, app, "T", "M", "OK", "", new String[0], new String[0]);
        idle();
        AlertDialog noDecline = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, noDecline);
        assertEquals(View.GONE, noDecline.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // One link text with no keys shows no new dialog, so the latest dialog is still the
        // previous one.
        MobileUIDialog.launch(3, app, "T", "M", "OK", "No", new String[] {"a"}, new String[0]);
        idle();
        assertSame(noDecline, ShadowAlertDialog.getLatestAlertDialog());
    }
}
