/*
 * Drives a native UI view from a GL render thread. On surface creation and on every frame it
 * lazily creates the native view, fetches its renderer, creates a device and initializes the
 * renderer with that device, retrying any step whose pointer is still zero. Each frame then pushes
 * the size from onSurfaceChanged, updates, renders offscreen, rebinds the default framebuffer and
 * renders onscreen. The native handles are held here and released in finalize, and link errors
 * from native calls are caught and logged once per instance.
 */
package com.cysavia.platformui;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES renderer for PlatformUIView.
 */
class PlatformUIRenderer implements GLTextureView.Renderer {

  private static final String TAG = "PlatformUIRenderer";

  /**
   * Static, so draws and initialization of every renderer instance in the process are serialized
   * against each other.
   */
  private static final Object lock = new Object();

  PlatformUIRenderer(PlatformUIViewHandlers handlers, int viewType, boolean doClear) {
    mHandlers = handlers;
    mViewType = viewType;
    mDoClear = doClear;
  }

  /**
   * If the asset handler cannot be set up because of a link error, this returns quietly with no
   * pointers created, so the next frame tries again.
   */
  private void ensureInitialized() {
    try {
      PlatformUIAssets.ensureAssetHandler();
    } catch (UnsatisfiedLinkError ignored) {
      return;
    }

    // The renderer is only initialized when the renderer or the device was newly created here.
    boolean created = false;

    // A zero pointer means either not created yet or a failed create, and each block retries on
    // the next call.
    if (mViewPtr == 0) {
      mViewPtr = PlatformUIApi.Native_View_Create(mViewType);

      if (mViewPtr != 0) {
        // The handler hears only about a successful create, and only once, because a nonzero
        // pointer skips this block until finalize.
        mHandlers.onViewCreated(mViewPtr);
      }
    }

    if (mViewPtr != 0 && mRendererPtr == 0) {
      mRendererPtr = PlatformUIApi.Native_View_GetRenderer(mViewPtr);

      if (mRendererPtr != 0) {
        created = true;
      }
    }

    if (mDevicePtr == 0) {
      mDevicePtr = PlatformUIApi.Native_Device_Create(false);

      if (mDevicePtr != 0) {
        created = true;
      }
    }

    if (created && mDevicePtr != 0 && mRendererPtr != 0) {
      Log.d(TAG, "Initializing renderer with renderer 0x" + Long.toHexString(mRendererPtr) +
            " and device 0x" + Long.toHexString(mDevicePtr));
      PlatformUIApi.Native_Renderer_Init(mRendererPtr, mDevicePtr);
    }
  }

  private void logUnsatisfiedLinkError(UnsatisfiedLinkError exception) {
    if (!mUnsatisfiedLinkErrorLogged) {
      mUnsatisfiedLinkErrorLogged = true;
      Log.e(TAG, "UnsatisfiedLinkError: " + exception.getMessage());
    }
  }

  /**
   * Binding framebuffer 0 sends drawing back to the surface. Scissor is disabled because glClear
   * honors it and would otherwise clear only part of the target. With clear false the mask is just
   * the stencil bit, so the existing color is kept.
   */
  private static void setDefaultRenderTarget(GL10 gl, int width, int height, boolean clear) {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    gl.glViewport(0, 0, width, height);
    gl.glDisable(GL10.GL_SCISSOR_TEST);

    gl.glClearStencil(0);

    int clearMask = GL10.GL_STENCIL_BUFFER_BIT;
    if (clear) {
      // glClear obeys the color mask, so writes are re-enabled for the transparent black clear to
      // take effect.
      gl.glColorMask(true, true, true, true);
      gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

      clearMask |= GL10.GL_COLOR_BUFFER_BIT;
    }

    gl.glClear(clearMask);
  }

  long GetDevicePtr() {
    return mDevicePtr;
  }

  long GetViewPtr() {
    return mViewPtr;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    // The background texture is released before the view is destroyed, the renderer is shut
    // down before its view, and the device it renders with is released last.
    try {
      if (mViewPtr != 0) {
        setBackgroundTexture(0);
      }

      if (mRendererPtr != 0) {
        PlatformUIApi.Native_Renderer_Shutdown(mRendererPtr);
        mRendererPtr = 0;
      }

      if (mViewPtr != 0) {
        PlatformUIApi.Native_View_Destroy(mViewPtr);
        mViewPtr = 0;
      }

      if (mDevicePtr != 0) {
        PlatformUIApi.Native_BaseComponent_Release(mDevicePtr);
        mDevicePtr = 0;
      }
    } catch (UnsatisfiedLinkError exception) {
      logUnsatisfiedLinkError(exception);
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    synchronized (lock) {
      try {
        ensureInitialized();
        // A renderer exists only for a created view; update and render take the renderer.
        if (mRendererPtr != 0) {
          // The size is set every frame from the latest onSurfaceChanged values, which stay 0 by 0
          // until the first surface change.
          PlatformUIApi.Native_View_SetSize(mViewPtr, mWidth, mHeight);
          PlatformUIApi.Native_Update(mRendererPtr);

          // Offscreen passes come first, and the default target is bound only afterwards so that
          // the onscreen pass draws to the surface.
          PlatformUIApi.Native_RenderOffscreen(mRendererPtr);

          setDefaultRenderTarget(gl, mWidth, mHeight, mDoClear);

          PlatformUIApi.Native_RenderOnscreen(mRendererPtr, false);
        }
      } catch (UnsatisfiedLinkError exception) {
        logUnsatisfiedLinkError(exception);
      }
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    Log.d(TAG, "onSurfaceChanged width: " + width + " height: " + height);
    mWidth = width;
    mHeight = height;
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    synchronized (lock) {
      try {
        ensureInitialized();
      } catch (UnsatisfiedLinkError exception) {
        logUnsatisfiedLinkError(exception);
      }
    }
  }

  /**
   * Takes ownership of texturePtr. The texture held before is released first, and the new one is
   * released on the next call or in finalize, so passing 0 just drops the current texture.
   */
  void setBackgroundTexture(long texturePtr) {
    if (mBackgroundTexturePtr != 0) {
      PlatformUIApi.Native_BaseComponent_Release(mBackgroundTexturePtr);
    }

    mBackgroundTexturePtr = texturePtr;
    // With no renderer yet, the pointer is stored but not given to the renderer.
    if (mRendererPtr != 0) {
      PlatformUIApi.Native_SetBackgroundTexture(mRendererPtr, texturePtr);
    }
  }

  private long mBackgroundTexturePtr = 0;
  private long mRendererPtr = 0;
  private long mViewPtr = 0;
  private long mDevicePtr = 0;

  final PlatformUIViewHandlers mHandlers;

  final int mViewType;
  final boolean mDoClear;

  int mWidth = 0;
  int mHeight = 0;

  /**
   * Kept per instance, so only the first link error of each renderer is logged.
   */
  boolean mUnsatisfiedLinkErrorLogged = false;
}
