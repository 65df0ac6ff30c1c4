// Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// the server client id for the ID token, the email flag and the extra scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    final String serverClientId;
    final boolean email;
    final ArrayList<String> scopes;

    GoogleSignInOptions(String serverClientId, boolean email, ArrayList<String> scopes) {
        this.serverClientId = serverClientId;
        this.email = email;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean email;
        private final Set<String> scopes = new LinkedHashSet<>();

        /**
         * Keeps any value, even null; the library rejects an empty id.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /**
         * Only a flag here; the library also adds the email scope.
         */
        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope.getScopeUri());
            for (Scope s : more) {
                scopes.add(s.getScopeUri());
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, email, new ArrayList<>(scopes));
        }
    }
}
