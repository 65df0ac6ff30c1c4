/*
 * Hosts the native UI on a transparent GL texture view. Key and touch input arrive on the UI
 * thread, are reduced to plain values there, and are queued with queueEvent so that the native
 * calls run on the render thread, which also holds the renderer's native view and device.
 * Background textures and style overrides take the same queued path.
 */
package com.cysavia.platformui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

/**
 * Shows a Noesis UI view, forwarding key and touch events to it.
 */
public abstract class PlatformUIView extends GLTextureView implements PlatformUIViewHandlers {

  private static final String TAG = "PlatformUIView";

  public PlatformUIView(
      int viewType,
      boolean clear,
      Context context,
      AttributeSet attrs) {
    super(context, attrs);
    // Non-opaque so the transparent clear in the renderer shows whatever lies behind the view.
    setOpaque(false);
    // Registered before the renderer exists, since the renderer's first initialization sets up the
    // asset handler.
    PlatformUIAssets.registerAssetHandlerContext(context);
    setEGLContextClientVersion(3);
    mRenderer = new PlatformUIRenderer(this, viewType, clear);
    setRenderer(mRenderer);
    // The view needs focus to receive onKeyDown and onKeyUp.
    setFocusable(true);
  }

  @Override
  public long GetViewPtr() {
    return mRenderer.GetViewPtr();
  }

  @Override
  public abstract void onViewCreated(long viewPtr);

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.d(TAG, "onKeyDown key:" + keyCode);

    // Keys that map to Key_None are not consumed and go to the superclass instead.
    final int noesisKey = KeyboardKeyMap.AndroidKeyToNoesisKeyMap[keyCode];

    if (noesisKey != KeyboardKeyMap.NoesisKey.Key_None) {
      queueEvent(() -> {
        // The view pointer is read when the queued task runs, so a view created after the key
        // press is still reached, and the pointer is 0 if no view exists yet.
        PlatformUIApi.Native_View_OnKeyDown(PlatformUIView.this.mRenderer.GetViewPtr(), noesisKey);

        int unicodeChar = event.getUnicodeChar();
        // A character is sent only for keys that produce one, because getUnicodeChar returns 0
        // otherwise.
        if (unicodeChar != 0) {
          PlatformUIApi.Native_View_OnChar(PlatformUIView.this.mRenderer.GetViewPtr(), unicodeChar);
        }
      });
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    Log.d(TAG, "onKeyUp key:" + keyCode);

    final int noesisKey = KeyboardKeyMap.AndroidKeyToNoesisKeyMap[keyCode];

    if (noesisKey != KeyboardKeyMap.NoesisKey.Key_None) {
      queueEvent(() -> {
        PlatformUIApi.Native_View_OnKeyUp(PlatformUIView.this.mRenderer.GetViewPtr(), noesisKey);
      });
      return true;
    } else {
      return super.onKeyUp(keyCode, event);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final int actionMasked = event.getActionMasked();
    final int actionIndex = event.getActionIndex();
    final int id = event.getPointerId(actionIndex);

    switch (actionMasked) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Coordinates are rounded to whole pixels, so 10.5 becomes 11 and 10.4 becomes 10. They
        // are copied now because the framework may reuse the event after this returns.
        final int x = Math.round(event.getX(actionIndex));
        final int y = Math.round(event.getY(actionIndex));
        queueEvent(() -> {
          PlatformUIApi.Native_View_TouchDown(PlatformUIView.this.mRenderer.GetViewPtr(), x, y, id);
        });
        return true;

      case MotionEvent.ACTION_MOVE:
        // A move event carries every active pointer and has no single action index, so the
        // position of each pointer is sent.
        for (int i = 0; i < event.getPointerCount(); ++i) {
          final int moveId = event.getPointerId(i);
          final int moveX = Math.round(event.getX(i));
          final int moveY = Math.round(event.getY(i));
          queueEvent(() -> {
            PlatformUIApi.Native_View_TouchMove(PlatformUIView.this.mRenderer.GetViewPtr(), moveX, moveY, moveId);
          });
        }
        return true;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
      // A cancelled gesture releases its pointer too.
      case MotionEvent.ACTION_CANCEL:
        final int upX = Math.round(event.getX(actionIndex));
        final int upY = Math.round(event.getY(actionIndex));
        queueEvent(() -> {
          PlatformUIApi.Native_View_TouchUp(PlatformUIView.this.mRenderer.GetViewPtr(), upX, upY, id);
        });
        return true;

      default:
        return super.onTouchEvent(event);
    }
  }

  protected void setBackgroundTexture(Bitmap bitmap) {
    // Pixels are copied on the calling thread. Only the texture creation is queued, since it needs
    // the device held by the render thread.
    final ByteBuffer backgroundTexturePixels = ByteBuffer.allocateDirect(bitmap.getAllocationByteCount());
    bitmap.copyPixelsToBuffer(backgroundTexturePixels);

    final int width = bitmap.getWidth(), height = bitmap.getHeight();

    queueEvent(() -> {
      // The renderer takes ownership of the created texture and releases any texture it held
      // before.
      mRenderer.setBackgroundTexture(PlatformUIApi.Native_Device_CreateTexture(mRenderer.GetDevicePtr(),
          "BackgroundTexture", width, height, 1, backgroundTexturePixels.array()));
    });
  }

  protected void setStyleOverrides(String styleOverridesXaml) {
    // Queued so the overrides reach the view on the render thread, after any work queued earlier.
    queueEvent(() -> {
      PlatformUIApi.Native_Style_SetOverrides(mRenderer.GetViewPtr(), styleOverridesXaml);
    });
  }

  private final PlatformUIRenderer mRenderer;
}
