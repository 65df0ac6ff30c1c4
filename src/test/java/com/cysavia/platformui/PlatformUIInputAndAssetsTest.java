/*
 * Checks two pieces the native UI relies on. KeyboardKeyMap is a table indexed by Android key code
 * that yields NoesisKey values. PlatformUIAssets passes the app's AssetManager to the engine
 * through Native_SetAssetProvider, which the Engine shadow records. The asset handoff happens only
 * once a context has been registered, and then only once.
 */
package com.cysavia.platformui;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import com.cysavia.platformui.KeyboardKeyMap.NoesisKey;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Job 24: the key table the native view's key handlers read, and the asset provider handed to the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformUIInputAndAssetsTest.Engine.class)
public class PlatformUIInputAndAssetsTest {

  /**
   * Shadows PlatformUIApi by class name, so its static native setter records its argument instead
   * of running.
   */
  @Implements(className = "com.cysavia.platformui.PlatformUIApi")
  public static class Engine {
    static final List<AssetManager> providers = new ArrayList<>();
    @Implementation protected static void Native_SetAssetProvider(AssetManager m) { providers.add(m); }
  }

  @Test
  public void keysMapToNoesisKeys() {
    Integer[] map = KeyboardKeyMap.AndroidKeyToNoesisKeyMap;
    // The table has getMaxKeyCode() + 1 entries, so every key code from 0 up to the maximum is a
    // valid index.
    assertEquals(KeyEvent.getMaxKeyCode() + 1, map.length);
    assertEquals(NoesisKey.Key_A, (int) map[KeyEvent.KEYCODE_A]);
    assertEquals(NoesisKey.Key_D7, (int) map[KeyEvent.KEYCODE_7]);
    assertEquals(NoesisKey.Key_Return, (int) map[KeyEvent.KEYCODE_ENTER]);
    assertEquals(NoesisKey.Key_Back, (int) map[KeyEvent.KEYCODE_DEL]);
    assertEquals(NoesisKey.Key_Delete, (int) map[KeyEvent.KEYCODE_FORWARD_DEL]);
    assertEquals(NoesisKey.Key_Escape, (int) map[KeyEvent.KEYCODE_BACK]);
    assertEquals(NoesisKey.Key_Left, (int) map[KeyEvent.KEYCODE_DPAD_LEFT]);
    assertEquals(NoesisKey.Key_GamepadAccept, (int) map[KeyEvent.KEYCODE_BUTTON_A]);
    // unmapped keys are Key_None, never null
    assertEquals(NoesisKey.Key_None, (int) map[KeyEvent.KEYCODE_CAMERA]);
    assertEquals(NoesisKey.Key_None, (int) map[KeyEvent.KEYCODE_UNKNOWN]);
  }

  @Test
  public void assetProviderHandedToEngineOnce() {
    // Resets the static state so that a handoff made by an earlier test cannot hide or add to this
    // test's count.
    ReflectionHelpers.setStaticField(PlatformUIAssets.class, "ENABLED", false);
    ReflectionHelpers.setStaticField(PlatformUIAssets.class, "ASSET_MANAGER", null);
    Engine.providers.clear();
    Context context = RuntimeEnvironment.getApplication();

    PlatformUIAssets.ensureAssetHandler();
    assertTrue("nothing before a context is registered", Engine.providers.isEmpty());
    PlatformUIAssets.registerAssetHandlerContext(context);
    PlatformUIAssets.ensureAssetHandler();
    PlatformUIAssets.registerAssetHandlerContext(context);
    PlatformUIAssets.ensureAssetHandler();
    // Registering again and calling ensure again adds no second handoff: there is exactly one
    // entry, the application's AssetManager.
    assertEquals(List.of(context.getAssets()), Engine.providers);
  }
}
