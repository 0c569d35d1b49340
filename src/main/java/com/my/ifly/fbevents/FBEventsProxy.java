/*
 * Static wrapper around the Facebook AppEventsLogger. Init creates one shared logger from an
 * application context. Every logging method returns silently while that logger is null, so calls
 * made before Init, or after a failed Init, are dropped without error. Methods that take a Bundle
 * use the plain overload when the bundle is null. GetBundle hands callers a fresh empty Bundle to
 * fill with parameters.
 */
package com.my.ifly.fbevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FBEventsProxy {

    /**
     * Shared by all static methods; it stays null until Init runs and stays null if newLogger
     * returned null.
     */
    private static AppEventsLogger mLogger;

    public static void Init(Context appContext)
    {
        mLogger = AppEventsLogger.newLogger(appContext);
        if (mLogger == null)
            Log.w("FBEventsProxy", "Can't init logger");
    }

    public static Bundle GetBundle()
    {
        return new Bundle();
    }

    public static void LogEvent(String eventName, Bundle bundle)
    {
        if (mLogger == null)
            return;

        if (bundle != null)
            mLogger.logEvent(eventName, bundle);
        else
            mLogger.logEvent(eventName);
    }

    public static void LogEventWithValue(String eventName, Bundle bundle, double valueToSum)
    {
        if (mLogger == null)
            return;

        if (bundle != null)
            mLogger.logEvent(eventName, valueToSum, bundle);
        else
            mLogger.logEvent(eventName, valueToSum);
    }

    public static void LogPurchase(double purchaseAmount, String currencyCode)
    {
        if (mLogger == null)
            return;


        // BigDecimal.valueOf goes through Double.toString, so 9.99 becomes exactly 9.99.
        // Currency.getInstance throws for a null code or one that is not ISO 4217, and that
        // exception reaches the caller.
        mLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode));
    }

    public static void LogPurchaseWithParameters(double purchaseAmount, String currencyCode, Bundle bundle)
    {
        if (mLogger == null)
            return;

        mLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode), bundle);
    }
}
