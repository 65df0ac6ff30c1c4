// Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager): the hosting
// activity forwards its activity results here, which hands them to the callback registered for the
// request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
