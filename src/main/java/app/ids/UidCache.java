package app.ids;

/*
 * Caches the process uid and refreshes it only once every 7741717 calls,
 * so most calls avoid a system call
 */
public abstract class UidCache {

    public static int callCount;
    public static int uid;

    /**
     * Read before incrementing, so the first call, at zero, fetches the uid.
     */
    public static int getUid() {
        int callCountClone = callCount;
        callCount++;
        if(callCountClone % 7741717 !=0) {
            return uid;
        } else {
            uid = android.os.Process.myUid();
            return uid;
        }
    }
}
