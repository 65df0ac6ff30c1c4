/*
 * Exercises DnsResolver and DnsLookup from com.cysavia.rg. Each resolves a host on a private
 * executor and returns a query the caller waits on, with a timeout in nanoseconds. Here only
 * localhost and address literals resolve, and an unknown name fails with the platform's
 * DnsException. The slow-path tests reach the private executor field by reflection and park a task
 * on it. That delays any resolve queued behind it until a latch opens, which allows a timeout or a
 * cancel to be checked before the answer exists.
 */
package com.cysavia.rg;

import static org.junit.Assert.*;

import android.net.DnsResolver.DnsException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** rg.DnsResolver and rg.DnsLookup over the DNS stand-in (hosts file and literals only). */
@RunWith(RobolectricTestRunner.class)
public class DnsTest {
    /**
     * Both get and awaitResult take nanoseconds, so five seconds is converted once.
     */
    private static final long WAIT = TimeUnit.SECONDS.toNanos(5);

    @Test
    public void dnsResolverResolves() throws Exception {
        DnsResolver resolver = new DnsResolver();
        assertArrayEquals(new String[] {"127.0.0.1"}, resolver.resolve("localhost").get(WAIT));
        DnsResolver.Operation literal = resolver.resolve("127.0.0.1");
        assertArrayEquals(new String[] {"127.0.0.1"}, literal.get(WAIT));
        literal.cancel(); // answered already: returns at once
        assertThrows(DnsException.class, () -> resolver.resolve("no-such-host.invalid").get(WAIT));
    }

    @Test
    public void dnsLookupResolves() {
        DnsLookup lookup = new DnsLookup();
        assertArrayEquals(new String[] {"127.0.0.1"}, lookup.resolve("localhost").awaitResult(WAIT));
        DnsLookup.DnsQuery literal = lookup.resolve("127.0.0.1");
        assertArrayEquals(new String[] {"127.0.0.1"}, literal.awaitResult(WAIT));
        DnsLookup.DnsQuery unknown = lookup.resolve("no-such-host.invalid");
        assertThrows(DnsException.class, () -> unknown.awaitResult(WAIT));
        // The failure is remembered: a zero wait on an already-failed query throws again instead
        // of returning null.
        assertThrows(DnsException.class, () -> unknown.awaitResult(0));
    }

    /** Holds the object's one resolver thread until the latch opens, so its answers come late. */
    private static CountDownLatch block(Object owner) throws Exception {
        // Both classes must keep a field named executor, or this lookup throws.
        Field field = owner.getClass().getDeclaredField("executor");
        field.setAccessible(true);
        CountDownLatch latch = new CountDownLatch(1);
        ((ExecutorService) field.get(owner)).execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the executor thread sees it.
                Thread.currentThread().interrupt();
            }
        });
        return latch;
    }

    /**
     * Zero and 50 ms waits before the answer return null rather than throwing, and the same query
     * still answers once the executor is freed.
     */
    @Test
    public void zeroTimeoutBeforeAnswerGivesNull() throws Exception {
        DnsResolver resolver = new DnsResolver();
        CountDownLatch late = block(resolver);
        DnsResolver.Operation operation = resolver.resolve("localhost");
        assertNull(operation.get(0));
        assertNull(operation.get(TimeUnit.MILLISECONDS.toNanos(50)));
        late.countDown();
        assertArrayEquals(new String[] {"127.0.0.1"}, operation.get(WAIT));

        DnsLookup lookup = new DnsLookup();
        late = block(lookup);
        DnsLookup.DnsQuery query = lookup.resolve("localhost");
        assertNull(query.awaitResult(0));
        assertNull(query.awaitResult(TimeUnit.MILLISECONDS.toNanos(50)));
        late.countDown();
        assertArrayEquals(new String[] {"127.0.0.1"}, query.awaitResult(WAIT));
    }

    /** Cancels a query still waiting for its answer from another thread, as the engine would. */
    private static void cancelPending(Object owner, Runnable resolveAndCancel) throws Exception {
        // The executor is blocked first, so the resolve started on the canceller thread is still
        // unanswered when cancel runs.
        CountDownLatch late = block(owner);
        Thread canceller = new Thread(resolveAndCancel);
        canceller.start();
        // Join is bounded to five seconds; the latch opens only afterwards, so a cancel that
        // waited for the answer would leave the thread alive.
        canceller.join(TimeUnit.SECONDS.toMillis(5));
        late.countDown();
        assertFalse("cancel returns although a cancelled query never answers", canceller.isAlive());
    }

    @Test
    public void cancelBeforeAnswerReturns() throws Exception {
        DnsResolver resolver = new DnsResolver();
        DnsResolver.Operation[] operation = new DnsResolver.Operation[1];
        cancelPending(resolver, () -> (operation[0] = resolver.resolve("localhost")).cancel());
        // Even after the executor is freed, a cancelled query gives null within 200 ms.
        assertNull(operation[0].get(TimeUnit.MILLISECONDS.toNanos(200)));

        DnsLookup lookup = new DnsLookup();
        DnsLookup.DnsQuery[] query = new DnsLookup.DnsQuery[1];
        cancelPending(lookup, () -> (query[0] = lookup.resolve("localhost")).cancel());
        assertNull(query[0].awaitResult(TimeUnit.MILLISECONDS.toNanos(200)));
    }
}
