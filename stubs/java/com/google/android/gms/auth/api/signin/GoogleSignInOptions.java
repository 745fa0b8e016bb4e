/*
 * Options are only logged: email comes back even without requestEmail, and no id token is issued.
 */
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's GoogleSignInOptions: what the app asks the sign-in for. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean email;
    final String idTokenClientId;

    private GoogleSignInOptions(boolean email, String idTokenClientId) {
        this.email = email;
        this.idTokenClientId = idTokenClientId;
    }

    public static final class Builder {
        private boolean email;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            this.email = options.email;
            this.idTokenClientId = options.idTokenClientId;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, idTokenClientId);
        }
    }
}
