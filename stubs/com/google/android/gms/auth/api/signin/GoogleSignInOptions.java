// Stand-in for Google Play services' GoogleSignInOptions (Play services are not served here): what
// a sign-in asks for, an ID token or a server auth code for a server client ID.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null, false, false);

    final String mServerClientId;
    final boolean mIdTokenRequested;
    final boolean mServerAuthCodeRequested;

    private GoogleSignInOptions(String serverClientId, boolean idTokenRequested, boolean serverAuthCodeRequested) {
        mServerClientId = serverClientId;
        mIdTokenRequested = idTokenRequested;
        mServerAuthCodeRequested = serverAuthCodeRequested;
    }

    public static final class Builder {
        private String mServerClientId;
        private boolean mIdTokenRequested;
        private boolean mServerAuthCodeRequested;

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
            mIdTokenRequested = options.mIdTokenRequested;
            mServerAuthCodeRequested = options.mServerAuthCodeRequested;
        }

        /**
         * A second server client ID here replaces the first. Play services' builder rejects an
         * empty ID or two different IDs.
         */
        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            mIdTokenRequested = true;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            mServerClientId = serverClientId;
            mServerAuthCodeRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId, mIdTokenRequested, mServerAuthCodeRequested);
        }
    }
}
