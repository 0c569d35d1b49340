package com.my.mcsocial;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google sign-in in common for the Google socials: whether it is configured, the asynchronous
 * callbacks and the fixing of Google Play services problems.
 */
public class MCSGooglePlus {

    /**
     * Request code of the resolution and error dialog. It differs from the Games screens' 12356
     * and 12357.
     */
    private static final int SERVICE_PROBLEM_REQUEST = 12355;

    /** True once the GoogleGames settings have been read by MCSocial.init. */
    static boolean isEnabled() {
        // A new ExternalSDK is made only to get its name.
        return MCSConfig.isRead(new MCSGoogleGames.ExternalSDK().getSdkName());
    }

    /**
     * Starts the resolution of the problem when it has one, otherwise shows the Google Play
     * services error dialog, over the current activity.
     */
    public static void tryResolveServiceProblem(MCSGoogleConnectionException ex) {
        Activity activity = MCSLifecycle.currentActivity();
        ConnectionResult result = ex.getConnectionResult();
        // A resolvable problem starts its own flow. Anything else can at most show the error
        // dialog.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, SERVICE_PROBLEM_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // A failure to start the resolution is only logged; the caller is not told.
                MCSLog.error("Fail to resolve Google Play services problem", e);
            }
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, SERVICE_PROBLEM_REQUEST);
            // getErrorDialog gives null for codes it has no dialog for, and then nothing is shown.
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Reports whether a user is logged in.
     */
    public interface IsLoggedInCallback {
        void onResult(boolean loggedIn);
    }

    /** Gets null when the auth info can not be had. */
    public interface GetAuthInfoCallback {
        void onResult(MCSAuthInfo authInfo);
    }
}
