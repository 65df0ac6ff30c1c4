/*
 * Declares the static native entry points into the native UI layer. Native objects such as
 * devices, renderers, views and textures travel as long handles: the create calls return them, and
 * later calls take them back.
 */
package com.cysavia.platformui;

import android.content.res.AssetManager;

/**
 * Java bindings for the PlatformUI native API.
 */
class PlatformUIApi {

    static final int FRE = 0;

    static native void Native_BaseComponent_Release(long component);

    static native void Native_ClearAssetProvider();
    static native void Native_SetAssetProvider(AssetManager assetManager);

    static native void Native_RenderOffscreen(long renderer);
    static native void Native_RenderOnscreen(long renderer, boolean flipY);

    // renderer.device
    static native long Native_Device_Create(boolean offscreen);
    /**
     * Returns a long handle to a new texture on the given device, built from the byte array and
     * its width, height and mip level.
     */
    static native long Native_Device_CreateTexture(long device, String name, int width, int height, int miplevel, byte[] data);

    // renderer
    static native void Native_Renderer_Init(long renderer, long device);
    static native void Native_Renderer_Shutdown(long renderer);
    static native boolean Native_Update(long renderer);

    static native boolean Native_SetBackgroundTexture(long renderer, long textureHandle);

    static native void Native_Style_SetOverrides(long styleHandle, String overrides);

    // receiver
    static native long Native_View_Create(int initialMode);
    static native long Native_View_GetRenderer(long receiverHandle);
    static native void Native_View_Destroy(long receiverHandle);
    static native void Native_View_SetSize(long receiverHandle, int width, int height);
    static native boolean Native_View_TouchDown(long receiverHandle, int x, int y, long pointerId);
    static native boolean Native_View_TouchMove(long receiverHandle, int x, int y, long pointerId);
    static native boolean Native_View_TouchUp(long receiverHandle, int x, int y, long pointerId);
    /**
     * By its parameter name, this takes a NoesisKey code such as KeyboardKeyMap produces, not a
     * raw Android key code.
     */
    static native boolean Native_View_OnKeyDown(long handle, int noesisKeyCode);
    static native boolean Native_View_OnKeyUp(long handle, int noesisKeyCode);
    static native boolean Native_View_OnChar(long handle, int unicodeChar);

    static native long Native_WrapTexture(int Format, int Width, int Height, int numMipMaps, boolean isInverted, boolean hasAlpha);
}
