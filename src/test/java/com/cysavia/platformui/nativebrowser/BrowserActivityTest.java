/*
 * BrowserActivity is started through its static launch from the application context. Depending on
 * the launch type it opens a browser, preferring one with a custom tabs service, or reports at
 * once. It reports the outcome to the engine through the static onSuccess, onCancel, onError and
 * onRedirect, which the Engine shadow records as strings. Browser apps are simulated through
 * ShadowPackageManager, and ActivityController drives the lifecycle around the redirect, the
 * user's return and destroy.
 */
package com.cysavia.platformui.nativebrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowPackageManager;

/** Job 22: the engine's BrowserActivity.launch, the browser coming back, and the engine callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.Engine.class)
public class BrowserActivityTest {
  /**
   * isValidRedirect accepts a path with this id after platform-ui and rejects a short segment in
   * its place.
   */
  static final String UUID = "0123abcd-0000-1111-2222-333344445555";
  static final String URL = "https://127.0.0.1/login";

  @Implements(BrowserActivity.class)
  public static class Engine extends ShadowActivity {
    static final List<String> calls = new ArrayList<>();
    @Implementation protected static void onSuccess(String uuid) { calls.add("success " + uuid); }
    @Implementation protected static void onCancel(String uuid) { calls.add("cancel " + uuid); }
    @Implementation protected static void onError(String uuid) { calls.add("error " + uuid); }
    @Implementation protected static void onRedirect(String uuid, String url) { calls.add("redirect " + uuid + " " + url); }
  }

  Application app;

  @Before
  public void setUp() {
    Engine.calls.clear();
    app = RuntimeEnvironment.getApplication();
  }

  /** Registers a browser app; withTabs adds a custom tabs service to it. */
  void addBrowser(String pkg, boolean withTabs) {
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    ComponentName activity = new ComponentName(pkg, pkg + ".Main");
    pm.addActivityIfNotPresent(activity);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    filter.addDataScheme("https");
    // The activity filter makes the package resolve as an http/https browser. withTabs also adds a
    // service answering the custom tabs action.
    pm.addIntentFilterForActivity(activity, filter);
    if (withTabs) {
      ComponentName service = new ComponentName(pkg, pkg + ".Tabs");
      pm.addServiceIfNotPresent(service);
      pm.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
    }
  }

  /** Does what the engine does (launch from the app context) and what the system does next. */
  ActivityController<BrowserActivity> launch(String type) {
    BrowserActivity.launch(UUID, app, URL, type);
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
    // NEW_TASK is required because launch starts the activity from the application context, not
    // from an activity.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    return Robolectric.buildActivity(BrowserActivity.class, started).setup();
  }

  @Test
  public void launchOpensCustomTabOnceAndRedirectReachesEngine() throws Exception {
    addBrowser("org.example.browser", true);
    ActivityController<BrowserActivity> c = launch("Auto");
    BrowserActivity activity = c.get();
    Intent browser = shadowOf(activity).getNextStartedActivity();
    // With a tabs-capable browser present, the browser intent names that package and carries the
    // custom tabs session extra.
    assertEquals("org.example.browser", browser.getPackage());
    assertEquals(Uri.parse(URL), browser.getData());
    assertTrue(browser.hasExtra("android.support.customtabs.extra.SESSION"));
    c.pause().stop();

    // the browser opens the app's redirect page, which hands it to the waiting BrowserActivity
    String redirect = "com.cysavia.leagueoflegends:/platform-ui/" + UUID + "/done?code=7";
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE);
    // The redirect resolves to whichever activity in the app handles that scheme. That page
    // forwards an intent back and finishes.
    String page = activity.getPackageManager().resolveActivity(view, 0).activityInfo.name;
    Activity r = Robolectric.buildActivity(Class.forName(page).asSubclass(Activity.class), view).setup().get();
    Intent response = shadowOf(r).getNextStartedActivity();
    assertTrue(r.isFinishing());
    // The forwarded intent arrives through newIntent before resume, so the full redirect URL is
    // reported and the activity finishes without starting the browser again.
    c.newIntent(response).restart().start().resume();

    assertEquals(List.of("redirect " + UUID + " " + redirect), Engine.calls);
    assertTrue(activity.isFinishing());
    assertNull("browser started once", shadowOf(activity).getNextStartedActivity());
    c.pause().stop().destroy();
    assertEquals("no cancel after a redirect", 1, Engine.calls.size());
  }

  @Test
  public void browserChoiceAndRedirectValidity() {
    addBrowser("org.example.plain", false);
    Intent plain = BrowserActivity.createBrowserIntent(app, URL);
    assertEquals(Intent.ACTION_VIEW, plain.getAction());
    assertEquals(Uri.parse(URL), plain.getData());
    // With only a plain browser installed, the intent is a generic VIEW with no package and no
    // session extra. Once a browser with tabs exists, it is chosen by package.
    assertNull(plain.getPackage());
    assertFalse(plain.hasExtra("android.support.customtabs.extra.SESSION"));

    addBrowser("org.example.tabs", true);
    assertEquals("org.example.tabs", BrowserActivity.createBrowserIntent(app, URL).getPackage());

    assertTrue(BrowserActivity.isValidRedirect(Uri.parse("x://h/platform-ui/" + UUID)));
    assertFalse(BrowserActivity.isValidRedirect(Uri.parse("x://h/platform-ui/short")));
    assertFalse(BrowserActivity.isValidRedirect(Uri.parse("x://h/other/" + UUID)));
    assertFalse(BrowserActivity.isValidRedirect(null));
  }

  @Test
  public void externalReportsSuccessAtOnceAndNeverCancels() {
    addBrowser("org.example.plain", false);
    ActivityController<BrowserActivity> c = launch("External");
    // The External type starts the browser and reports success straight away. Resuming later only
    // finishes the activity, and destroy reports no cancel.
    assertNotNull(shadowOf(c.get()).getNextStartedActivity());
    assertEquals(List.of("success " + UUID), Engine.calls);
    c.pause().resume();
    assertTrue(c.get().isFinishing());
    c.pause().stop().destroy();
    assertEquals(List.of("success " + UUID), Engine.calls);
  }

  @Test
  public void returningWithoutDataOrDestroyAfterLaunchCancels() {
    addBrowser("org.example.plain", false);
    // an unknown type counts as Auto
    ActivityController<BrowserActivity> c = launch("NoSuchType");
    assertTrue(Engine.calls.isEmpty());
    // Coming back to the activity with no redirect data reports cancel and finishes it. The later
    // destroy adds nothing.
    c.pause().stop().restart().start().resume();
    assertEquals(List.of("cancel " + UUID), Engine.calls);
    assertTrue(c.get().isFinishing());
    c.pause().stop().destroy();
    assertEquals("cancelled once", 1, Engine.calls.size());

    Engine.calls.clear();
    c = launch("ASWebAuthenticationSession");
    // Finishing and destroying without ever returning from the browser also reports a single
    // cancel.
    c.get().finish();
    c.pause().stop().destroy();
    assertEquals(List.of("cancel " + UUID), Engine.calls);
  }

  @Test
  public void noBrowserGivesError() {
    // No browser is registered, and checkActivities(true) makes starting an unresolved intent
    // fail, so launching the browser fails and onError is reported exactly once.
    shadowOf(app).checkActivities(true);
    ActivityController<BrowserActivity> c = launch("Auto");
    assertEquals(List.of("error " + UUID), Engine.calls);
    c.pause().resume();
    assertTrue(c.get().isFinishing());
    c.pause().stop().destroy();
    assertEquals(1, Engine.calls.size());
  }
}
