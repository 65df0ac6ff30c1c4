// Stand-in for Login with Amazon's listener (com.amazon.identity.auth.device.api.Listener).
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
