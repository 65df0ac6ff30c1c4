/*
 * Drives MobileFREWebViewActivity under Robolectric the way the native engine would. The Engine
 * shadow replaces the activity's static engine callbacks, so each callback appends a short line to
 * one shared list that the tests compare against. setUp resets that list, the navigation answer
 * and the optional-resource flag, and it fixes the WebView version the system reports. Most tests
 * call start() to turn the intent sent by the static startActivity into a live activity. They then
 * call open() to launch a page and drain the main looper, and read the ShadowWebView for loaded
 * URLs, evaluated script and the installed clients.
 */
package com.cysavia.platformui.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.webkit.WebViewClientCompat;
import com.cysavia.platformui.mobilefre.MobileFREWebViewActivity;
import com.cysavia.pp.sdk.R;
import com.cysavia.platformui.webview.WebViewActivity.WebViewNavigationDecision;
import com.cysavia.platformui.webview.WebViewActivity.WebViewPageCloseReason;
import com.cysavia.platformui.webview.WebViewActivity.WebViewPageState;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Job 23: MobileFREWebViewActivity as the engine drives it, with the engine's callbacks recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.Engine.class)
public class WebViewActivityTest {
  /**
   * Passed to startActivity and echoed back in the launch, destroy and recreate lines.
   */
  static final String UUID = "uuid-1";
  /**
   * A loopback address; the shadow WebView only records the URLs it is asked to load.
   */
  static final String PAGE = "https://127.0.0.1/page";

  @Implements(WebViewActivity.class)
  public static class Engine extends ShadowActivity {
    /**
     * Static and shared by every test, so setUp must clear it.
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * Returned for every navigation query, whatever the URL.
     */
    static WebViewNavigationDecision decision;
    /**
     * Returned for every optional-resource query; errorClassification sets it to true to show that
     * an optional resource's error is not reported.
     */
    static boolean optional;
    @Implementation protected static void onCancel(String u, String p) { calls.add("cancel " + p); }
    @Implementation protected static void onError(String u, String p, String e, WebViewPageCloseReason r) { calls.add("error " + p + " " + r); }
    @Implementation protected static void onJavaScriptMessage(String u, String p, String m) { calls.add("js " + p + " " + m); }
    @Implementation protected static void onLaunch(String u, WebViewActivity a, boolean ok) { calls.add("launch " + u + " " + ok); }
    /**
     * Page states are recorded as the enum name followed by the page id, for example
     * "LoadingStarted p1".
     */
    @Implementation protected static void onPageStateUpdate(String u, String p, WebViewPageState s) { calls.add(s + " " + p); }
    @Implementation protected static void onSystemDestroy(String u) { calls.add("destroy " + u); }
    @Implementation protected static void onSystemRecreate(String u, String p) { calls.add("recreate " + u + " " + p); }
    @Implementation protected static WebViewNavigationDecision decidePolicyForNavigationAction(String u, String p, String url) { return decision; }
    @Implementation protected static boolean decideResourceIsOptional(String u, String p, String url) { return optional; }
  }

  Application app;
  ActivityController<MobileFREWebViewActivity> controller;
  MobileFREWebViewActivity activity;

  /**
   * Resets all static Engine state, because it would otherwise carry over between tests.
   */
  @Before
  public void setUp() {
    Engine.calls.clear();
    Engine.decision = WebViewNavigationDecision.OpenInWebView;
    Engine.optional = false;
    app = RuntimeEnvironment.getApplication();
    // Version 72 is the case that gets the legacy client; errorClassification switches to 73 to
    // get the compat one.
    webViewVersion("72.0.3626.121");
  }

  /**
   * Must run before start(), since the client type is settled when the activity is set up.
   */
  static void webViewVersion(String version) {
    PackageInfo info = new PackageInfo();
    info.versionName = version;
    ShadowWebView.setCurrentWebViewPackage(info);
  }

  /**
   * The tests drain the looper after launchUrl, closePage and sendJavaScriptMessage before
   * checking their effects.
   */
  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /** The engine's startActivity, then the system creating the activity it asked for. */
  void start() {
    // The third argument is false here. The intent is recorded on the application and taken back
    // out so the activity is built from exactly what the engine asked for.
    MobileFREWebViewActivity.startActivity(app, UUID, false);
    Intent started = shadowOf(app).getNextStartedActivity();
    // setup() runs create, start and resume, which is when onLaunch fires.
    controller = Robolectric.buildActivity(MobileFREWebViewActivity.class, started).setup();
    activity = controller.get();
  }

  WebView webView() { return activity.findViewById(R.id.mobilefre_webviewNativeWebview); }

  /**
   * The last argument controls the cancel toolbar: VISIBLE when true, GONE when false.
   */
  void open(String pageId, String bundleId, String url, boolean cancel) {
    activity.launchUrl(pageId, bundleId, url, cancel);
    idle();
  }

  /**
   * Minimal request. mainFrame and redirect steer shouldOverrideUrlLoading; the other fields are
   * fixed at a gesture, GET and no headers.
   */
  static WebResourceRequest request(String url, boolean mainFrame, boolean redirect) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return mainFrame; }
      public boolean isRedirect() { return redirect; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }

  @Test
  public void startLaunchMessageCloseAndDestroy() {
    // Called on the base class, yet the recorded intent targets the concrete subclass.
    WebViewActivity.startActivity(app, UUID, false);
    assertEquals("the base class starts its concrete activity", MobileFREWebViewActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    start();
    // Exactly one launch line, reporting true, right after setup.
    assertEquals(List.of("launch " + UUID + " true"), Engine.calls);
    open("p1", null, PAGE, true);
    assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());
    assertEquals("LoadingStarted p1", Engine.calls.get(1));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.mobilefre_webviewCancelToolbar).getVisibility());
    // Called by hand because the shadow never finishes a load; finishing reports LoadingFinished
    // and makes the view visible.
    shadowOf(webView()).getWebViewClient().onPageFinished(webView(), PAGE);
    assertEquals("LoadingFinished p1", Engine.calls.get(2));
    assertEquals(View.VISIBLE, webView().getVisibility());

    // The bytes reach the page through evaluateJavascript; the check only asks that the evaluated
    // script contain the quoted string shown.
    activity.sendJavaScriptMessage("é!".getBytes(StandardCharsets.UTF_8));
    idle();
    assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("\"w6kh\""));
    // The result callback is answered by hand, since the shadow runs no script.
    shadowOf(webView()).getLastEvaluatedJavascriptCallback().onReceiveValue("false");

    // the page's JS bridge
    WebViewActivity.RiotSDKJSBridge bridge = (WebViewActivity.RiotSDKJSBridge) shadowOf(webView()).getJavascriptInterface("riotSDK");
    bridge.sendMessage("hello");
    assertEquals("js p1 hello", Engine.calls.get(3));

    // closing another page changes nothing; closing the open one blanks the view and mutes it
    activity.closePage("p0");
    idle();
    assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());
    activity.closePage("p1");
    idle();
    // Closing the open page loads about:blank and drops the pageId extra, so a later recreate has
    // no page to restore.
    assertEquals("about:blank", shadowOf(webView()).getLastLoadedUrl());
    assertFalse(activity.getIntent().hasExtra("pageId"));
    // After the close the bridge is muted: the count stays at four.
    bridge.sendMessage("late");
    assertEquals(4, Engine.calls.size());

    activity.closeActivity();
    idle();
    // The test advances the clock two seconds before checking that the activity is finishing.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    // A destroy that follows closeActivity produces no destroy line.
    assertEquals("closeActivity silences onSystemDestroy", 4, Engine.calls.size());
  }

  @Test
  public void noUuidClosesWithoutLaunch() {
    // No UUID extra: the activity finishes on its own and never reports a launch.
    Intent intent = new Intent(app, MobileFREWebViewActivity.class);
    activity = Robolectric.buildActivity(MobileFREWebViewActivity.class, intent).setup().get();
    idle();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    assertTrue(activity.isFinishing());
    assertTrue(Engine.calls.isEmpty());
  }

  @Test
  public void fileUrlsMapIntoBundleAssets() {
    start();
    open("p2", "bundleA", "file:///web/index.html?x=1#top", false);
    assertEquals("file:///android_asset/bundleA/web/index.html?x=1#top", shadowOf(webView()).getLastLoadedUrl());
    assertEquals(View.GONE, activity.findViewById(R.id.mobilefre_webviewCancelToolbar).getVisibility());
    Engine.calls.clear();
    // A file URL with no bundle is reported as ResourceNotFound, and nothing new is loaded.
    open("p3", null, "file:///web/other.html", false);
    assertEquals(List.of("error p3 ResourceNotFound"), Engine.calls);
    assertEquals("file:///android_asset/bundleA/web/index.html?x=1#top", shadowOf(webView()).getLastLoadedUrl());
  }

  @Test
  public void backKeyGoesBackThenPopstateThenCancels() {
    start();
    open("p1", null, PAGE, false);
    Engine.calls.clear();
    ShadowWebView web = shadowOf(webView());
    // First branch: when the view can go back, back calls goBack.
    web.setCanGoBack(true);
    activity.onBackPressed();
    assertEquals(1, web.getGoBackInvocations());

    // Second branch: with no back but two history entries, back dispatches a popstate event to the
    // page and reports nothing.
    web.setCanGoBack(false);
    web.pushEntryToHistory(PAGE);
    web.pushEntryToHistory(PAGE + "#2");
    activity.onBackPressed();
    idle();
    assertEquals("window.dispatchEvent(new PopStateEvent('popstate'));", web.getLastEvaluatedJavascript());
    assertTrue(Engine.calls.isEmpty());

    // Last branch: with empty history, back reports a cancel for the open page and leaves the
    // activity open.
    webView().clearHistory();
    activity.onBackPressed();
    assertEquals(List.of("cancel p1"), Engine.calls);
    assertFalse("back alone does not finish", activity.isFinishing());
  }

  @Test
  public void cancelToolbarCancelsOpenPageOnly() {
    start();
    View button = activity.findViewById(R.id.mobilefre_webviewCancelToolbarButton);
    open("p1", null, PAGE, true);
    // The first click cancels p1. The second click comes after p1 is closed and reports nothing.
    button.performClick();
    activity.closePage("p1");
    button.performClick();
    // Loading lines are filtered out so only the launch and cancel order is checked.
    Engine.calls.removeIf(c -> c.startsWith("Loading"));
    assertEquals(List.of("launch " + UUID + " true", "cancel p1"), Engine.calls);
    int layoutListeners = layoutListeners();
    open("p2", null, PAGE, false);
    // Opening a second page must not add another global layout listener.
    assertEquals("one resize listener at a time", layoutListeners, layoutListeners());
  }

  int layoutListeners() {
    // Reads the decor view's private listener list by reflection, since the ViewTreeObserver
    // offers no count.
    Object listeners = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
    return ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
  }

  @Test
  public void navigationDecisions() {
    // Robolectric now fails any start whose intent no installed activity resolves, which is how
    // "no browser" is simulated.
    shadowOf(app).checkActivities(true);
    start();
    open("p1", null, PAGE, false);
    WebView web = webView();
    WebViewClient client = shadowOf(web).getWebViewClient();
    String next = "https://127.0.0.1/next";

    // With OpenInWebView, a subframe is left to the WebView (false). A main frame is taken over
    // (true) and loaded by the activity after the looper drains.
    assertFalse("iframes load by themselves", client.shouldOverrideUrlLoading(web, request(next, false, false)));
    assertTrue(client.shouldOverrideUrlLoading(web, request(next, true, false)));
    idle();
    assertEquals(next, shadowOf(web).getLastLoadedUrl());

    // IgnoreNavigation claims even a subframe and loads nothing.
    Engine.decision = WebViewNavigationDecision.IgnoreNavigation;
    assertTrue(client.shouldOverrideUrlLoading(web, request(PAGE + "/x", false, false)));
    idle();
    assertEquals(next, shadowOf(web).getLastLoadedUrl());

    Engine.decision = WebViewNavigationDecision.OpenInBrowser;
    String moved = "https://127.0.0.1/moved";
    // Under OpenInBrowser, a main-frame redirect is still loaded in the view.
    assertTrue(client.shouldOverrideUrlLoading(web, request(moved, true, true)));
    idle();
    assertEquals("a server redirect stays in the view", moved, shadowOf(web).getLastLoadedUrl());
    Engine.calls.clear();
    assertTrue(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/out"));
    // The string overload goes to the browser; with no resolvable activity it reports
    // SystemFailure and starts nothing.
    assertEquals("no browser installed", List.of("error p1 SystemFailure"), Engine.calls);
    assertNull(shadowOf(activity).getNextStartedActivity());
    // A new window opened from an anchor is refused (false) and adds a second SystemFailure line.
    WebView.HitTestResult link = new WebView.HitTestResult();
    link.setType(WebView.HitTestResult.SRC_ANCHOR_TYPE);
    link.setExtra("https://127.0.0.1/window");
    shadowOf(web).setHitTestResult(link);
    assertFalse(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, null));
    assertEquals("a new window with no app to open it", 2, Engine.calls.size());

    // With checking off, the same URL leaves as an ACTION_VIEW intent carrying it.
    shadowOf(app).checkActivities(false);
    assertTrue(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/out"));
    Intent out = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals("https://127.0.0.1/out", out.getDataString());
  }

  @Test
  public void errorClassification() {
    start();
    open("p1", null, PAGE, false);
    WebView web = webView();
    WebViewClient client = shadowOf(web).getWebViewClient();
    // The installed client depends on the version set in setUp.
    assertFalse("WebView 72 gets the legacy client", client instanceof WebViewClientCompat);
    Engine.calls.clear();

    // Seven errors are fed through the legacy callback. The expected list holds only four reports,
    // two ResourceNotFound then two NavigationError; the other three report nothing.
    client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "", PAGE);
    client.onReceivedError(web, WebViewClient.ERROR_UNKNOWN, "net::ERR_FILE_NOT_FOUND", PAGE);
    client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
    client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", PAGE);
    client.onReceivedError(web, WebViewClient.ERROR_AUTHENTICATION, "auth", PAGE);
    // The optional and ignored cases change the Engine answers and restore the optional flag
    // before the next call.
    Engine.optional = true;
    client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "optional", PAGE);
    Engine.optional = false;
    Engine.decision = WebViewNavigationDecision.IgnoreNavigation;
    client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "ignored", PAGE);
    assertEquals(List.of("error p1 ResourceNotFound", "error p1 ResourceNotFound",
        "error p1 NavigationError", "error p1 NavigationError"), Engine.calls);

    webViewVersion("73.0.3683.90");
    // A second activity is built after the version change, and it gets the compat client.
    start();
    assertTrue(shadowOf(webView()).getWebViewClient() instanceof WebViewClientCompat);
  }

  @Test
  public void recreateRestoresPageAndTellsEngine() {
    start();
    open("p1", "bundleA", "file:///index.html", true);
    Engine.calls.clear();
    // The expected order is destroy, recreate with the page id, a fresh launch, then the restored
    // page loading again.
    controller.recreate();
    activity = controller.get();
    idle();
    assertEquals(List.of("destroy " + UUID, "recreate " + UUID + " p1", "launch " + UUID + " true", "LoadingStarted p1"), Engine.calls);
    // The restored page keeps its bundle mapping and its cancel toolbar.
    assertEquals("file:///android_asset/bundleA/index.html", shadowOf(webView()).getLastLoadedUrl());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.mobilefre_webviewCancelToolbar).getVisibility());
  }
}
