/*
 * Shows the web view activity as a modal sheet that slides and fades in on create and out on
 * finish. The base class finds its views through the lookups here, which map to ids in the
 * mobilefre layout. preCreateSetup picks a theme and an orientation from intent extras before the
 * layout is set, and setLoadingIndicator swaps the loading indicator and the web view.
 */
package com.cysavia.platformui.mobilefre;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.cysavia.platformui.webview.WebViewActivity;
import com.cysavia.pp.sdk.R;

public class MobileFREWebViewActivity extends WebViewActivity {
  /**
   * The forcePortrait flag, read later in preCreateSetup, locks the orientation to portrait.
   */
  public static void startActivity(Context packageContext, String uuid, boolean forcePortrait) {
    final Intent intent = new Intent(packageContext, MobileFREWebViewActivity.class);
    setActivityIntentInfo(intent, uuid, forcePortrait);

    packageContext.startActivity(intent);
  }

  @Override
  protected View findWebViewCancelToolbar() {
    return findViewById(R.id.mobilefre_webviewCancelToolbar);
  }

  @Override
  protected View findWebViewCancelToolbarButton() {
    return findViewById(R.id.mobilefre_webviewCancelToolbarButton);
  }

  /**
   * findViewById returns null when the layout lacks the id, and the callers here check each result
   * for null.
   */
  protected View findWebViewLoadingIndicator() {
    return findViewById(R.id.mobilefre_webviewLoadingIndicator);
  }

  @Override
  protected View findWebViewModal() {
    return findViewById(R.id.mobilefre_webviewModal);
  }

  protected View findWebViewModalView() {
    return findViewById(R.id.mobilefre_webviewModalView);
  }

  @Override
  protected WebView findWebViewNativeWebView() {
    return findViewById(R.id.mobilefre_webviewNativeWebview);
  }

  @Override
  protected View findWebViewRoot() {
    return findViewById(R.id.mobilefre_webviewRoot);
  }

  @Override
  public void finish() {
    final View modalView = findWebViewModalView();
    final View modal = findWebViewModal();

    // Without a modal there is nothing to animate, so the activity finishes at once and the system
    // transition is suppressed.
    if (modal == null) {
      super.finish();
      overridePendingTransition(0, 0);
      return;
    }

    final Animation outAnim =
        AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_slide_out);
    final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_fade_out);

    // Only the end of the slide-out closes the activity. The fade-out has no listener, so it does
    // not delay finishing.
    outAnim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Calls the base finish directly, so this override and its animations are not entered
        // again.
        MobileFREWebViewActivity.super.finish();
        MobileFREWebViewActivity.this.overridePendingTransition(0, 0);
      }
    });

    if (modalView != null) {
      modalView.startAnimation(fadeOut);
    }

    modal.startAnimation(outAnim);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The base onCreate may already have called finish, which starts the exit animation on the
    // modal before isFinishing turns true. In that case the entry animations are skipped.
    if (isFinishing() || (findWebViewModal() != null && findWebViewModal().getAnimation() != null)) {
      return;
    }

    // The modal slides in while its content fades in, and each view is animated only if the layout
    // has it.
    final Animation inAnim =
        AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_slide_in);
    final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_fade_in);
    final View modalView = findWebViewModalView();
    final View modal = findWebViewModal();

    if (modal != null) {
      modal.startAnimation(inAnim);
    }

    if (modalView != null) {
      modalView.startAnimation(fadeIn);
    }
  }
  
  @Override
  protected void configureWebView(WebView webView) {
    super.configureWebView(webView);

    // Set after the base configuration, so white replaces any background the base applied.
    webView.setBackgroundColor(Color.WHITE);
  }

  @Override
  protected void preCreateSetup() {
    final Intent intent = getIntent();

    // Showing the cancel toolbar keeps the status bar visible, and without it the theme is full
    // screen.
    if (intent.getBooleanExtra(KEY_DISPLAY_CANCEL, false)) {
      setTheme(android.R.style.Theme_Material_NoActionBar);
    } else {
      setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
    }

    if (intent.getBooleanExtra(KEY_FORCE_PORTRAIT, false)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // The theme is set before setContentView because a theme applies only to views inflated after
    // it.
    setContentView(R.layout.activity_webview_mobilefre);
  }

  @Override
  protected void setLoadingIndicator(Boolean show) {
    final View indicator = findWebViewLoadingIndicator();
    final View nativeWebView = findWebViewNativeWebView();

    if (indicator != null) {
      // When both views exist they are always in opposite states: show true hides the web view,
      // and show false hides the indicator.
      indicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    if (nativeWebView != null) {
      nativeWebView.setVisibility(show ? View.GONE : View.VISIBLE);
    }
  }
}
