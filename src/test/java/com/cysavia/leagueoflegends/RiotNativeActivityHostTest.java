/*
 * Drives RiotNativeActivity the way the engine does: calls come from a separate thread, and the
 * test checks what the activity shows and which native hooks it calls back. The Recorder shadow
 * replaces those hooks and appends each call as a string to calls. Before every test, reset clears
 * that list and the static sAlreadyrunning flag. The tests cover the launch path with a deep link
 * and log pruning, the alert box, text regions and input, the web view in its popup, and a web
 * renderer crash.
 */
package com.cysavia.leagueoflegends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.cysavia.robolectric.ShadowNativeActivity;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The game host activity as the engine drives it: launch, alert box, text regions, web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RiotNativeActivityHostTest.Recorder.class)
public class RiotNativeActivityHostTest {
    /**
     * Static list shared by the Recorder's instance hooks; emptied before every test.
     */
    static final List<String> calls = new ArrayList<>();

    /** The engine's side of the activity's native hooks: each call is recorded. */
    @Implements(RiotNativeActivity.class)
    public static class Recorder extends ShadowNativeActivity {
        /**
         * Recorded as region id, then text, composing text and selection, with the three values
         * joined by slashes.
         */
        @Implementation protected void nativeSetText(int id, String t, String c, int sel) { calls.add("text " + id + " " + t + "/" + c + "/" + sel); }
        @Implementation protected void nativeReturnPressed(int id) { calls.add("return " + id); }
        @Implementation protected void nativeBackButtonPressed() { calls.add("back"); }
        @Implementation protected void nativePageFinished() { calls.add("finished"); }
        @Implementation protected void nativePageReceivedError(int code, String d, boolean main, String url) { calls.add("error " + code + " " + d + " " + main + " " + url); }
        @Implementation protected void nativeWebViewClosed(boolean b) { calls.add("closed " + b); }
        @Implementation protected void nativeURLSchemeCalled(String url, String data) { calls.add("scheme " + url + " " + data); }
        @Implementation protected void nativeOnReceivedWebViewMessage(String m) { calls.add("message " + m); }
    }

    @Before
    public void reset() {
        RiotNativeActivity.sAlreadyrunning.set(false);
        calls.clear();
    }

    private static RiotNativeActivity launch(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the monitor service's bind answer before every launch.
        Launcher.bindMonitorService();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("args", "-mode 1");
        if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        return Robolectric.buildActivity(RiotNativeActivity.class, intent).setup().get();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * getDeclaredField looks only at the object's own class, so the named field must be declared
     * on RiotNativeActivity itself.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * setLength gives r3d.log its size without writing data. The folder's time is set last because
     * creating a file inside a folder updates the folder's modification time.
     */
    private static File gameLog(File dir, String name, long size, long time) throws Exception {
        File game = new File(dir, name);
        game.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(game, "r3d.log"), "rw")) { f.setLength(size); }
        game.setLastModified(time);
        return game;
    }

    @Test
    public void launchKeepsLinkArgsChannelServiceAndPrunesOldestLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File games = new File(app.getNoBackupFilesDir(), "Logs/GameLogs");
        // Four entries of 40 MB each are made, 160 MB in total, with the plain file oldest and g2
        // newest.
        long mb = 1024 * 1024, now = System.currentTimeMillis();
        games.mkdirs();
        File plain = new File(games, "crash.log");
        try (RandomAccessFile f = new RandomAccessFile(plain, "rw")) { f.setLength(40 * mb); }
        plain.setLastModified(now - 40000);
        File oldest = gameLog(games, "g0", 40 * mb, now - 30000);
        File older = gameLog(games, "g1", 40 * mb, now - 20000);
        File newest = gameLog(games, "g2", 40 * mb, now - 10000);

        // The URL-encoded patch query parameter becomes the decoded override patch URL.
        RiotNativeActivity a = launch("game://start?patch=http%3A%2F%2F127.0.0.1%2Fpatch");
        assertFalse(a.isFinishing());
        assertEquals("http://127.0.0.1/patch", a.getOverridePatchUrl());
        assertEquals("-mode 1", a.getCommandLineArgs());
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("default");
        assertEquals("General", channel.getName().toString());
        assertEquals("Game news and updates", channel.getDescription());
        // Lets the service connection callback run, after which the activity holds the monitor
        // service.
        idle();
        assertNotNull("monitor service kept", field(a, "mRiotSystemMonitorService"));

        ((ExecutorService) field(a, "mExecutorService")).submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Trace: 160 MB is 60 MB over, which puts the limit at 100 MB. Removing the oldest entries
        // first, the plain log and g0 free 80 MB, which covers the 60 MB, so g1 and g2 are kept.
        assertFalse("oldest game logs pruned", plain.exists() || oldest.exists());
        assertTrue("60 MB over: the plain log and one folder are enough", older.exists() && newest.exists());

        // A link without a patch parameter leaves no override; a second launch finishes at once.
        RiotNativeActivity.sAlreadyrunning.set(false);
        RiotNativeActivity b = launch("game://start?x=1");
        assertTrue(b.getOverridePatchUrl() == null || b.getOverridePatchUrl().isEmpty());
        // The previous launch set sAlreadyrunning again, so this third launch finishes at once.
        assertTrue(launch(null).isFinishing());
    }

    /**
     * Runs r on its own thread, as the engine would, waits for it, then idles the main looper so
     * anything r posted to the main thread has run.
     */
    private static void fromEngine(Runnable r) throws Exception {
        Thread t = new Thread(r);
        t.start();
        t.join();
        idle();
    }

    /**
     * Options and values are "|"-separated lists paired by position. While the dialog is showing,
     * checkAlertBoxResult returns -1.
     */
    private static AlertDialog showAlert(RiotNativeActivity a, String options, String values) throws Exception {
        fromEngine(() -> a.showAlertBox("Title", "Message", options, values, 1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(-1, a.checkAlertBoxResult());
        return dialog;
    }

    @Test
    public void alertBoxGivesTheClickedOptionValue() throws Exception {
        RiotNativeActivity a = launch(null);
        // With no alert box shown, checkAlertBoxResult returns -2.
        assertEquals(-2, a.checkAlertBoxResult());

        AlertDialog one = showAlert(a, "OK", "7");
        // With one option, only the positive button is visible.
        assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7, a.checkAlertBoxResult());
        // Reading a result once resets it to -2.
        assertEquals(-2, a.checkAlertBoxResult());

        AlertDialog two = showAlert(a, "Yes|No", "1|2");
        // With two options, the second sits on the negative button, the neutral button is hidden,
        // and its value 2 is returned.
        assertEquals(View.GONE, two.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, a.checkAlertBoxResult());

        AlertDialog three = showAlert(a, "A|B|C", "10|20|30");
        // With three options, the third sits on the neutral button and returns 30. The click also
        // dismisses the dialog.
        three.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(three.isShowing());
        assertEquals(30, a.checkAlertBoxResult());
    }

    @Test
    public void typingInAFocusedRegionReachesTheEngine() throws Exception {
        RiotNativeActivity a = launch(null);
        fromEngine(() -> {
            a.registerTextRegion(1, 0, 0, 100, 40);
            a.registerTextRegion(2, 0, 50, 100, 40);
            a.focusTextRegion(2);
        });
        // mIdToEdit maps a region id to its InputCatcherView.
        RiotNativeActivity.InputCatcherView first = a.mIdToEdit.get(1), view = a.mIdToEdit.get(2);
        assertTrue(view.hasFocus());
        InputMethodManager imm = a.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Trace: commit "hi" gives hi, no composing text, selection 2. Composing "x" gives
        // hix/x/3. Both Enter and the Done action report return. Hardware A replaces the composing
        // x, giving hia//3. Enter reports return. Del removes the last character, giving hi//2.
        InputConnection ic = view.onCreateInputConnection(new EditorInfo());
        ic.commitText("hi", 1);
        ic.setComposingText("x", 1);
        ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ic.performEditorAction(EditorInfo.IME_ACTION_DONE);
        // Hardware keys: a letter replaces the composing text, Enter returns, Del deletes.
        view.onKey(view, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        view.onKey(view, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.onKey(view, KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(List.of("text 2 hi//2", "text 2 hix/x/3", "return 2", "return 2",
                "text 2 hia//3", "return 2", "text 2 hi//2"), calls);

        fromEngine(() -> {
            a.updateTextRegion(2, 10, 20, 30, 40);
            a.hideSoftInput(2);
            a.deleteTextRegion(1);
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // After the update, the margins hold the position and the params hold the size.
        assertEquals(List.of(10, 20, 30, 40), List.of(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // Deleting region 1 removes its mapping and detaches its view, while region 2 stays in
        // mLayout.
        assertFalse(a.mIdToEdit.containsKey(1));
        assertNull(first.getParent());
        assertSame(a.mLayout, view.getParent());
    }

    /**
     * A Proxy answers getUrl, isForMainFrame (true) and getMethod ("GET"); every other call
     * returns null.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, args) -> switch (m.getName()) {
                    case "getUrl" -> Uri.parse(url);
                    case "isForMainFrame" -> true;
                    case "getMethod" -> "GET";
                    default -> null;
                });
    }

    private static WebView shownWebView() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The web view is the content of the latest popup window, which must be showing.
        return (WebView) popup.getContentView();
    }

    @Test
    public void webViewLoadsShowsBridgesAndCloses() throws Exception {
        RiotNativeActivity a = launch(null);
        fromEngine(() -> a.loadURLInWebView("http://127.0.0.1/a", true));
        WebView wv = shownWebView();
        ShadowWebView sw = shadowOf(wv);
        assertEquals("http://127.0.0.1/a", sw.getLastLoadedUrl());
        // The Referer header is built from the package name.
        assertEquals("https://com.cysavia.leagueoflegends", sw.getLastAdditionalHttpHeaders().get("Referer"));
        // After a load the view is fully transparent. displayWebViewInPopup raises alpha to 1 and
        // makes the popup touchable.
        assertEquals(0f, wv.getAlpha(), 0f);
        fromEngine(a::displayWebViewInPopup);
        assertEquals(1f, wv.getAlpha(), 0f);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isTouchable());

        WebViewClient client = sw.getWebViewClient();
        // Page finished reports "finished" and makes the view visible.
        client.onPageFinished(wv, "http://127.0.0.1/a");
        assertEquals(View.VISIBLE, wv.getVisibility());
        // ERROR_CONNECT is recorded as -6, along with the description, main-frame true and the
        // URL.
        client.onReceivedError(wv, request("http://127.0.0.1/x"), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "refused"; }
        });
        // A riotwebview link is taken over and reported with its host and query. An http link
        // loads normally with no call.
        assertTrue(client.shouldOverrideUrlLoading(wv, request("riotwebview://store?item=5")));
        assertFalse(client.shouldOverrideUrlLoading(wv, request("http://127.0.0.1/b")));
        Object bridge = sw.getJavascriptInterface("RiotNativeAndroid");
        Method send = bridge.getClass().getMethod("sendMessage", String.class);
        send.setAccessible(true);
        // The sendMessage call imitates the page's script calling the bridge, and the message
        // reaches the engine unchanged.
        send.invoke(bridge, "{\"k\":1}");
        fromEngine(() -> a.executeJavaScriptInWebView("go()"));
        // executeJavaScriptInWebView runs the script through evaluateJavascript.
        assertEquals("go()", sw.getLastEvaluatedJavascript());

        // A page loaded and shown again; without the bridge this time. Back walks the page history first.
        fromEngine(() -> a.loadAndDisplayURLInWebView("http://127.0.0.1/c", false, 300, 200, 5, 5));
        // The second load reuses the same WebView and popup.
        assertSame(wv, shownWebView());
        assertEquals("http://127.0.0.1/c", sw.getLastLoadedUrl());
        assertNull(sw.getJavascriptInterface("RiotNativeAndroid"));
        // Two history entries let the first back press go back within the page. The second back
        // press is expected to reach the engine as "back".
        sw.pushEntryToHistory("http://127.0.0.1/a");
        sw.pushEntryToHistory("http://127.0.0.1/c");
        a.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        a.onBackPressed();

        // hideWebView dismisses the popup, destroys the view and reports "closed false".
        fromEngine(a::hideWebView);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(sw.wasDestroyCalled());
        // The expected order follows the steps above, ending with the close.
        assertEquals(List.of("finished", "error -6 refused true http://127.0.0.1/x", "scheme store item=5",
                "message {\"k\":1}", "back", "closed false"), calls);
    }

    @Test
    public void renderProcessGoneClosesTheCurrentWebView() throws Exception {
        RiotNativeActivity a = launch(null);
        fromEngine(() -> a.loadURLInWebView("http://127.0.0.1/a", false));
        WebView wv = shownWebView();
        // A renderer crash report whose didCrash returns true.
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        };
        // A separate RiotWebViewClient for the activity. onRenderProcessGone returns true for both
        // views, but only the view currently shown makes the activity close it and report "closed
        // true".
        com.cysavia.leagueoflegends.RiotWebViewClient old = new com.cysavia.leagueoflegends.RiotWebViewClient(a);
        assertTrue(old.onRenderProcessGone(new WebView(a), crash));
        idle();
        assertTrue("another view's crash is ignored", calls.isEmpty());
        assertTrue(old.onRenderProcessGone(wv, crash));
        idle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(List.of("closed true"), calls);
        // After the crash, a load shows a freshly built web view.
        fromEngine(() -> a.loadURLInWebView("http://127.0.0.1/b", false));
        assertEquals("a new view after the crash", "http://127.0.0.1/b", shadowOf(shownWebView()).getLastLoadedUrl());
    }
}
