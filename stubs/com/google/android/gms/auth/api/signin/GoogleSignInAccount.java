// Stand-in for Google Play services' GoogleSignInAccount (Play services are not served here): the
// signed-in account's ID token and server auth code, each null unless requested.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String mIdToken;
    private final String mServerAuthCode;

    GoogleSignInAccount(String idToken, String serverAuthCode) {
        mIdToken = idToken;
        mServerAuthCode = serverAuthCode;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
