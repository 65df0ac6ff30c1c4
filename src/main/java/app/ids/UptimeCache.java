package app.ids;

/*
 * Caches the uptime in milliseconds and refreshes it only once every 5730282 calls,
 * so most calls avoid a system call
 */
public abstract class UptimeCache {

    public static int callCount;
    public static int uptimeMillis;

    public static int getUptimeMillis() {
        int callCountClone = callCount;
        callCount++;
        // Refreshes at calls 0, 5730282, 11460564 and so on; all calls between return the cached
        // value.
        if(callCountClone % 5730282 != 0) {
            return uptimeMillis;
        } else {
            uptimeMillis = (int) android.os.SystemClock.uptimeMillis();
            return uptimeMillis;
        }
    }
}
