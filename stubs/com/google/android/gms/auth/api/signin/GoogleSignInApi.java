// Stand-in for Google Play services' GoogleSignInApi (Play services are not served here). The
// sign-in intent stands for Google's sign-in screen with the user's account already chosen: it
// carries the client ID and the new ID token or server auth code that the client's sign-in options
// ask for, and the screen answers RESULT_OK with that same intent as its data, which
// getSignInResultFromIntent reads back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    private static final String EXTRA_SIGNED_IN = "signedIn";
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_SIGNED_IN, true);
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.mServerClientId);
        if (options.mIdTokenRequested) {
            // Not a signed JWT, unlike Google's ID tokens.
            intent.putExtra(EXTRA_ID_TOKEN, options.mServerClientId + "." + UUID.randomUUID());
        }
        if (options.mServerAuthCodeRequested) {
            intent.putExtra(EXTRA_SERVER_AUTH_CODE, "4/" + UUID.randomUUID());
        }
        return intent;
    }

    /** A cancelled sign-in screen (no data) gives an unsuccessful result. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_SIGNED_IN, false)) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE)), new Status(0));
    }
}
