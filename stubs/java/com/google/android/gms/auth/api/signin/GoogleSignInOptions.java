// Stand-in for Google Sign-In's GoogleSignInOptions: what the sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, true, false, null);

    final boolean id;
    final boolean profile;
    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean id, boolean profile, boolean email, String serverClientId) {
        this.id = id;
        this.profile = profile;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean id;
        private boolean profile;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            id = options.id;
            profile = options.profile;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
            // A second, different id just overwrites this one; Google Sign-In throws
            // IllegalArgumentException when two different server client ids are given.
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, profile, email, serverClientId);
        }
    }
}
