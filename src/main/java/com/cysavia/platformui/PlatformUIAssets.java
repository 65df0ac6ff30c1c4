/*
 * Keeps the AssetManager from the last registered Context and passes it to native code once, on
 * the first ensureAssetHandler call after a Context is registered.
 */
package com.cysavia.platformui;

import android.content.Context;
import android.content.res.AssetManager;

public class PlatformUIAssets {
    static private boolean ENABLED = false;
    static private AssetManager ASSET_MANAGER = null;

    public static void ensureAssetHandler() {
        if (!ENABLED && ASSET_MANAGER != null) {
            PlatformUIApi.Native_SetAssetProvider(ASSET_MANAGER);
            ENABLED = true;
        }
    }
    public static void registerAssetHandlerContext(Context context) {
        ASSET_MANAGER = context.getAssets();
    }
}
