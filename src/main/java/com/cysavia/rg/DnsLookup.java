/*
 * Runs Android DnsResolver lookups and lets a caller wait for the result. resolve starts an
 * asynchronous query on the default network and returns a DnsQuery at once. The resolver then
 * calls onAnswer or onError on this object's single-thread executor. Those callbacks store the
 * address strings or the exception under the query's lock and wake waiters. awaitResult blocks on
 * that lock until a result arrives or the timeout ends, and cancel signals the resolver to stop.
 */
package com.cysavia.rg;

import android.net.DnsResolver;
import android.os.Build;
import android.os.CancellationSignal;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class DnsLookup {
    /**
     * Callbacks for every query started by this instance run one at a time on this one thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * DnsResolver exists only from API 29 (Q), so construction fails on older releases.
     */
    public DnsLookup() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new UnsupportedOperationException();
        }
    }

    public DnsQuery resolve(String hostname) {
        CancellationSignal signal = new CancellationSignal();
        DnsQuery query = new DnsQuery(signal);
        // A null network means the default network.
        DnsResolver.getInstance().query(null, hostname, DnsResolver.FLAG_EMPTY, executor, signal, query);
        return query;
    }

    public final class DnsQuery implements DnsResolver.Callback<List<InetAddress>> {
        private final ReentrantLock lock = new ReentrantLock();
        private final Condition resultReady = lock.newCondition();
        private final CancellationSignal signal;
        private String[] addresses;
        private DnsResolver.DnsException error;

        DnsQuery(CancellationSignal signal) {
            this.signal = signal;
        }

        /**
         * A cancelled query reports no answer, so this does not wait for one; taking the lock only
         * lets a callback already under way finish before this returns.
         */
        public void cancel() {
            signal.cancel();
            lock.lock();
            lock.unlock();
        }

        /**
         * Returns the addresses, returns null on timeout, or rethrows the DnsException without a
         * checked declaration. awaitNanos returns the remaining time, so early wakeups keep
         * waiting: with 5e9 ns and a wakeup after 2e9, it waits about 3e9 more. A result that is
         * already stored is returned even when the timeout is 0.
         */
        public String[] awaitResult(long timeoutNanos) {
            lock.lock();
            try {
                for (;;) {
                    if (addresses != null || error != null) {
                        if (error != null) {
                            throw sneakyThrow(error);
                        }
                        return addresses;
                    }
                    if (timeoutNanos <= 0) {
                        return null;
                    }
                    timeoutNanos = resultReady.awaitNanos(timeoutNanos);
                }
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            } finally {
                lock.unlock();
            }
        }

        public void setAddresses(List<InetAddress> inetAddresses, int rcode) {
            lock.lock();
            // An empty answer gives an empty, non-null array, so awaitResult returns it instead of
            // waiting until the timeout.
            addresses = inetAddresses.stream().map(InetAddress::getHostAddress).toArray(String[]::new);
            resultReady.signalAll();
            lock.unlock();
        }

        @Override
        public void onAnswer(List<InetAddress> answer, int rcode) {
            setAddresses(answer, rcode);
        }

        @Override
        public void onError(DnsResolver.DnsException error) {
            lock.lock();
            this.error = error;
            resultReady.signalAll();
            lock.unlock();
        }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is erased at runtime, so checked exceptions pass through unchanged. Callers
            // write "throw sneakyThrow(...)" so the compiler treats the call as ending the path.
            throw (T) thrown;
        }
    }
}
