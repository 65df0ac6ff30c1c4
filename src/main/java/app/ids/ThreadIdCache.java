package app.ids;

/*
 * Caches the thread id and refreshes it only once every 7999906 calls,
 * so most calls avoid a system call
 */
public abstract class ThreadIdCache {

    public static int callCount;
    public static int threadId;

    public static int getThreadId() {
        int callCountClone = callCount;
        callCount++;
        // Once the count overflows negative, the remainder is still zero only at multiples of
        // 7999906.
        if(callCountClone % 7999906 != 0) {
            return threadId;
        } else {
            threadId = android.os.Process.myTid();
            return threadId;
        }
    }

}
