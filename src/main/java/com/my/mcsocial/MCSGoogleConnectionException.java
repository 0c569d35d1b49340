package com.my.mcsocial;

import com.google.android.gms.common.ConnectionResult;

/**
 * A failed connection to Google Play services; the code is the ConnectionResult's error code.
 */
public class MCSGoogleConnectionException extends MCSocialException {

    private final ConnectionResult mConnectionResult;

    public MCSGoogleConnectionException(ConnectionResult connectionResult) {
        // The message carries the ConnectionResult's own text after the code.
        super(connectionResult.getErrorCode(), "Fail to connect to Google Play services: " + connectionResult);
        mConnectionResult = connectionResult;
    }

    /**
     * Package-private: only this package gets the ConnectionResult itself.
     */
    ConnectionResult getConnectionResult() {
        return mConnectionResult;
    }

    /**
     * True when Google Play services themselves are missing, out of date, disabled or invalid, so
     * the user has to fix them (see MCSGooglePlus.tryResolveServiceProblem).
     */
    public boolean isServiceProblem() {
        // Every other code returns false, for example network errors or SIGN_IN_REQUIRED.
        switch (mConnectionResult.getErrorCode()) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }
}
