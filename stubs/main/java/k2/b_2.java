// Stand-in for the expansion-file (OBB) downloader's start helper (minified k2.b_2): when this app
// version's main expansion file (main.<versionCode>.<packageName>.obb) is missing from the app's
// OBB folder, it starts the given download service and answers DOWNLOAD_REQUIRED; else it starts
// nothing and answers NO_DOWNLOAD_REQUIRED.
package k2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public final class b_2 {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    /** Extra of the service intent carrying the intent the caller was woken with. */
    public static final String EXTRA_CALLER_INTENT = "k2.CALLER_INTENT";

    private b_2() {
    }

    public static int d(Context context, Intent intent, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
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
