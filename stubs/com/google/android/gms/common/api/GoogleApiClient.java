// Stand-in for Google Play services' GoogleApiClient (Play services are not served here): a client
// that connects on the main thread when Play services are available. The device's Google account
// starts signed in to the local player; signOut signs it out, after which an optional sign-in
// connect (mode 2) fails with SIGN_IN_REQUIRED and a sign-in resolution, and a plain connect()
// (sign-in required) signs the account in again, as if the user chose it at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_REQUIRED = 1;
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private static boolean sSignedIn = true;

    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mConnecting;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new HashMap<Api<?>, Object>(builder.mApis);
        mConnectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.mConnectionCallbacks);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
    }

    public void connect() {
        connect(SIGN_IN_MODE_REQUIRED);
    }

    public void connect(final int signInMode) {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // disconnect() while connecting cancels the connection
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                if (availability != ConnectionResult.SUCCESS) {
                    fail(new ConnectionResult(availability));
                } else if (!sSignedIn && signInMode == SIGN_IN_MODE_OPTIONAL) {
                    fail(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            Auth.GoogleSignInApi.getSignInIntent(GoogleApiClient.this)));
                } else {
                    sSignedIn = true;
                    mConnected = true;
                    for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
                        callbacks.onConnected(null);
                    }
                }
            }
        });
    }

    private void fail(ConnectionResult result) {
        for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(mFailedListeners)) {
            listener.onConnectionFailed(result);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return mConnected && mApis.containsKey(api);
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
    }

    /** Stand-in only: whether the device's account is signed in to the games (for tests). */
    public static boolean isSignedIn() {
        return sSignedIn;
    }

    /** Stand-in only: signs the account out of the games (Games.signOut). */
    public void signOut() {
        sSignedIn = false;
    }

    /** Stand-in only: the options the API was added with, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new HashMap<Api<?>, Object>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api<?> api) {
            mApis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // Null options are stored as given; Play services rejects them with an exception.
            mApis.put(api, options);
            return this;
        }

        /** The stand-in grants every scope. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            // Builds even with no API added; Play services' build throws IllegalArgumentException
            // then.
            return new GoogleApiClient(this);
        }
    }
}
