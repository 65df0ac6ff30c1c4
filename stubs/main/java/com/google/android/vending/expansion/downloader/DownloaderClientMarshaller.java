// Stand-in for the expansion-file (OBB) downloader's start helper
// (com.google.android.vending.expansion.downloader.DownloaderClientMarshaller): when this app
// version's main expansion file (main.<versionCode>.<packageName>.obb) is missing from the app's
// OBB folder, it starts the given download service and answers DOWNLOAD_REQUIRED; else it starts
// nothing and answers NO_DOWNLOAD_REQUIRED.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public final class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    /** Extra of the service intent carrying the intent the caller was woken with. */
    public static final String EXTRA_CALLER_INTENT = "com.google.android.vending.expansion.downloader.CALLER_INTENT";

    private DownloaderClientMarshaller() {
    }

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String name = "main." + info.versionCode + "." + context.getPackageName() + ".obb";
        File obbDir = context.getObbDir();
        if (obbDir != null && new File(obbDir, name).isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Log.i("ExpansionDownloader", name + " missing, starting " + serviceClass.getSimpleName());
        context.startService(new Intent(context, serviceClass).putExtra(EXTRA_CALLER_INTENT, intent));
        return DOWNLOAD_REQUIRED;
    }
}
