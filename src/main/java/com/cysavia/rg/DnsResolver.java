/*
 * Wraps the platform's asynchronous DNS resolver, present from Q, in a blocking interface:
 * resolve() starts a query on the default network and returns an Operation, and get() on it waits
 * up to a timeout. Answers arrive on one background thread and are handed to waiting threads
 * through a lock and condition. Addresses come back as text IP strings.
 */
package com.cysavia.rg;

import android.os.Build;
import android.os.CancellationSignal;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class DnsResolver {
    private final ExecutorService executor;

    public DnsResolver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            throw new UnsupportedOperationException();

        // One thread delivers every callback for this resolver, in order.
        executor = Executors.newSingleThreadExecutor();
    }

    public Operation resolve(String hostname) {
        var canceler = new CancellationSignal();
        var operation = new Operation(canceler);
        // Null network uses the default network. The callback runs on the single-thread executor.
        android.net.DnsResolver.getInstance().query(null, hostname, android.net.DnsResolver.FLAG_EMPTY, executor, canceler, operation);
        
        return operation;
    }

    public final class Operation implements android.net.DnsResolver.Callback<List<InetAddress>> {
        private final CancellationSignal canceler;
        private final ReentrantLock lock = new ReentrantLock();
        private final Condition condition = lock.newCondition();
        private String[] addresses;
        private android.net.DnsResolver.DnsException error;

        Operation(CancellationSignal canceler) {
            this.canceler = canceler;
        }

        /**
         * Returns the addresses, throws the query's error, or returns null once the timeout runs
         * out; get(0) checks once without waiting. awaitNanos returns the time left, so early
         * wakeups keep the total wait within the limit.
         */
        public String[] get(long timeoutInNanos) throws InterruptedException, android.net.DnsResolver.DnsException {
            lock.lock();

            try {
                while (true) {
                    if (addresses != null || error != null) {
                        if (error != null)
                            throw error;

                        return addresses;
                    }

                    if (timeoutInNanos <= 0)
                        break;
                    
                    timeoutInNanos = condition.awaitNanos(timeoutInNanos);
                }

                return null;
            }
            finally {
                lock.unlock();
            }
        }

        /**
         * A cancelled query reports no result, so this does not wait for one; taking the lock only
         * lets a callback already under way finish before this returns.
         */
        public void cancel() {
            canceler.cancel();
            lock.lock();
            lock.unlock();
        }

        @Override
        public void onAnswer(List<InetAddress> addresses, int rcode) {
            lock.lock();
            // An empty answer gives an empty array, which get() returns at once instead of
            // waiting; rcode is not used.
            this.addresses = addresses.stream().map(it -> it.getHostAddress()).toArray(String[]::new);
            condition.signalAll();
            lock.unlock();
        }

        @Override
        public void onError(android.net.DnsResolver.DnsException error) {
            lock.lock();
            this.error = error;
            condition.signalAll();
            lock.unlock();
        }
    }
}
