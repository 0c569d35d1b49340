// Stand-in for the Facebook SDK's AppEventsLogger (Facebook's services can't be had here): each
// event is written to the log with its parameters and kept in LOGGED_EVENTS, oldest first.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger
{
    private static final String TAG = "AppEventsLogger";

    /** Each event: its parameters plus "_eventName" and, when one was given, "_valueToSum". */
    public static final List<Bundle> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<Bundle>());

    private AppEventsLogger()
    {
    }

    public static AppEventsLogger newLogger(Context context)
    {
        // The context is ignored here; the SDK's logger reads the app ID from it.
        return new AppEventsLogger();
    }

    public void logEvent(String eventName)
    {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters)
    {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum)
    {
        log(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters)
    {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency)
    {
        logPurchase(purchaseAmount, currency, null);
    }

    /** A purchase is the event "fb_mobile_purchase" summing the amount, with "fb_currency" added. */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
    {
        Bundle withCurrency = parameters != null ? new Bundle(parameters) : new Bundle();
        withCurrency.putString("fb_currency", currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), withCurrency);
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters)
    {
        Bundle event = parameters != null ? new Bundle(parameters) : new Bundle();
        StringBuilder text = new StringBuilder("Event ").append(eventName);
        if (valueToSum != null)
            text.append(", valueToSum ").append(valueToSum);
        for (String key : event.keySet())
            text.append(", ").append(key).append('=').append(event.get(key));
        Log.i(TAG, text.toString());

        event.putString("_eventName", eventName);
        if (valueToSum != null)
            event.putDouble("_valueToSum", valueToSum);
        LOGGED_EVENTS.add(event);
    }
}
