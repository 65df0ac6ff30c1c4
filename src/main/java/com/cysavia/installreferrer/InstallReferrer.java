package com.cysavia.installreferrer;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InstallReferrer {
    /**
     * Upper bound for waiting on the referrer service; on timeout the object is returned as it
     * stands, empty or filled.
     */
    private static final Long TIMEOUT_MILLISECONDS = 5000L;
    private InstallReferrerClient referrerClient;
    private JSONObject referrerUrlResponseData = new JSONObject();
    // Set under the lock on referrerUrlResponseData once the service has answered or disconnected.
    private boolean answered = false;

    /**
     * Creates an install referrer client for the given context.
     */
    InstallReferrer(Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
    }

    /**
     * Attempts to connect to the Install Referrer Service (if available)
     * and collects the referrer details from the service.
     *
     * @return JSON string of install referrer parameters
     */
    public String connect() {
        // A new executor is created on every call and shut down once the call returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws InterruptedException {
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // Wakes the waiting thread early so a lost connection does not hold it for
                        // the full timeout.
                        synchronized (referrerUrlResponseData) {
                            answered = true;
                            referrerUrlResponseData.notifyAll();
                        }
                    }

                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    ReferrerDetails details = referrerClient.getInstallReferrer();
                                    // Filled only on OK; any other response code leaves the object
                                    // empty, giving "{}". Filled under the lock, so a waiter that
                                    // timed out does not read it half written.
                                    synchronized (referrerUrlResponseData) {
                                        referrerUrlResponseData.put("referrer", details.getInstallReferrer());
                                        referrerUrlResponseData.put("clickTimestampSeconds", details.getReferrerClickTimestampSeconds());
                                        referrerUrlResponseData.put("installBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
                                        referrerUrlResponseData.put("referrer_source", "service");
                                        referrerUrlResponseData.put("current_device_time", Calendar.getInstance().getTimeInMillis());
                                    }
                                } catch (Exception e) {
                                    Log.e("Riot SDK", "Singular: Failed to call getInstallReferrer");
                                }
                                break;
                            default:
                                Log.i("Riot SDK", "Singular: InstallReferrerSetupFinished with code " + responseCode);
                                break;
                        }

                        // Notifying after the fields are written lets the waiter return the
                        // complete data.
                        synchronized (referrerUrlResponseData) {
                            answered = true;
                            referrerUrlResponseData.notifyAll();
                        }

                        referrerClient.endConnection();
                    }
                });

                // Wait for client to connect and get response.
                synchronized (referrerUrlResponseData) {
                    // A service that answered before this wait starts is not waited for; one that
                    // has not answered in time is disconnected.
                    if (!answered) {
                        referrerUrlResponseData.wait(TIMEOUT_MILLISECONDS);
                    }
                    if (!answered) {
                        referrerClient.endConnection();
                    }
                    return String.valueOf(referrerUrlResponseData);
                }
            }
        };

        try {
            // Blocks the caller until the callable returns, roughly up to the timeout; any failure
            // yields "{}".
            return executor.submit(callable).get();
        } catch (Exception e) {
            Log.e("Riot SDK", "Singular: Failed to get the Install Referrer");
            return String.valueOf(new JSONObject());
        } finally {
            executor.shutdown();
        }
    }
}
