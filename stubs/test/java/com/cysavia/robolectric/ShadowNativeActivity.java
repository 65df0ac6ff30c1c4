// Stand-in for the game engine's host: android.app.NativeActivity under Robolectric.
// NativeActivity.onCreate loads the engine's .so through a BaseDexClassLoader, which Robolectric
// has not; this shadow runs only Activity.onCreate, so the project's activity starts without it.
package com.cysavia.robolectric;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
  @RealObject NativeActivity realNativeActivity;

  @ForType(Activity.class)
  interface ActivityReflector {
    @Direct void onCreate(Bundle savedInstanceState);
  }

  @Implementation
  protected void onCreate(Bundle savedInstanceState) {
    reflector(ActivityReflector.class, realNativeActivity).onCreate(savedInstanceState);
  }
}
