/*
 * Checks three caches: UidCache, ThreadIdCache and UptimeCache. After its counter is zeroed, each
 * returns the current value on the first call and then keeps it while the real source changes. The
 * uid and uptime caches read afresh once their counter is set to a preset count.
 */
package app.ids;

import static org.junit.Assert.*;

import android.os.Process;
import android.os.SystemClock;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class IdCachesTest {
    @Test
    public void cachesRefreshFirstThenKeepValue() throws Exception {
        // Zeroing the counter before the first read makes the test independent of earlier calls.
        UidCache.callCount = 0;
        int uid = Process.myUid();
        assertEquals(uid, UidCache.getUid());
        ShadowProcess.setUid(uid + 1);
        assertEquals(uid, UidCache.getUid());
        UidCache.callCount = 7741717; // the next period: refreshed
        assertEquals(uid + 1, UidCache.getUid());

        ThreadIdCache.callCount = 0;
        int tid = ThreadIdCache.getThreadId();
        assertEquals(Process.myTid(), tid);
        ExecutorService other = Executors.newSingleThreadExecutor();
        // This shows the worker really has another tid, so the next line proves the cached id is
        // handed back across threads.
        assertNotEquals(tid, (int) other.submit(Process::myTid).get());
        assertEquals(tid, (int) other.submit(ThreadIdCache::getThreadId).get());
        other.shutdown();

        UptimeCache.callCount = 0;
        int uptime = UptimeCache.getUptimeMillis();
        assertEquals((int) SystemClock.uptimeMillis(), uptime);
        // The shadow clock moves 5 s ahead, but the cached uptime stays until the preset count,
        // and then it reads uptime + 5000.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(uptime, UptimeCache.getUptimeMillis());
        UptimeCache.callCount = 5730282;
        assertEquals(uptime + 5000, UptimeCache.getUptimeMillis());
    }
}
