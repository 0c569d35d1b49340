/*
 * Tests FBEventsProxy's forwarding of events and purchases to AppEventsLogger, whose static
 * LOGGED_EVENTS list records each logged Bundle. reset runs before and after every test. It clears
 * the proxy's static mLogger and the recorded events, so no test sees another's Init or events.
 * loggedEvents flattens each Bundle into a sorted line, which lets each test compare everything
 * logged in one list assertion.
 */
package com.my.ifly.fbevents;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FBEventsProxyTest
{
    @Before
    @After
    public void reset() throws Exception
    {
        // mLogger is private and static, so reflection is the only way to reset it between tests.
        Field logger = FBEventsProxy.class.getDeclaredField("mLogger");
        logger.setAccessible(true);
        // The first argument is null because the field is static.
        logger.set(null, null);
        AppEventsLogger.LOGGED_EVENTS.clear();
    }

    /** The logged events as "key=value ..." lines, keys sorted. */
    private static List<String> loggedEvents()
    {
        List<String> lines = new ArrayList<>();
        for (Bundle event : AppEventsLogger.LOGGED_EVENTS)
        {
            StringBuilder line = new StringBuilder();
            // A TreeSet sorts the keys, so each line does not depend on the Bundle's internal key
            // order.
            for (String key : new TreeSet<>(event.keySet()))
                line.append(line.length() > 0 ? " " : "").append(key).append('=').append(event.get(key));
            lines.add(line.toString());
        }
        return lines;
    }

    @Test
    public void eventsAndPurchasesReachTheLoggerAfterInit()
    {
        Bundle params = FBEventsProxy.GetBundle();
        params.putString("level", "3");

        // Params were filled before Init; the same Bundle is then reused for three calls.
        FBEventsProxy.Init(RuntimeEnvironment.getApplication());
        FBEventsProxy.LogEvent("level_done", params);
        FBEventsProxy.LogEventWithValue("coins", params, 2.5);
        // Purchases are logged as fb_mobile_purchase with the amount as _valueToSum and the
        // currency under fb_currency.
        FBEventsProxy.LogPurchase(1.99, "USD");
        FBEventsProxy.LogPurchaseWithParameters(0.5, "EUR", params);

        assertEquals(List.of(
                "_eventName=level_done level=3",
                "_eventName=coins _valueToSum=2.5 level=3",
                "_eventName=fb_mobile_purchase _valueToSum=1.99 fb_currency=USD",
                "_eventName=fb_mobile_purchase _valueToSum=0.5 fb_currency=EUR level=3"), loggedEvents());
    }

    @Test
    public void nullBundleLogsWithoutParametersKeepingTheValue()
    {
        FBEventsProxy.Init(RuntimeEnvironment.getApplication());
        FBEventsProxy.LogEvent("start", null);
        FBEventsProxy.LogEventWithValue("score", null, 7);

        // The int 7 reaches the logger as a double, so it prints as 7.0.
        assertEquals(List.of("_eventName=start", "_eventName=score _valueToSum=7.0"), loggedEvents());
    }

    @Test
    public void nothingIsLoggedBeforeInit()
    {
        FBEventsProxy.LogEvent("start", null);
        FBEventsProxy.LogEventWithValue("score", null, 7);
        FBEventsProxy.LogPurchase(1, "USD");
        FBEventsProxy.LogPurchaseWithParameters(1, "USD", new Bundle());

        // Before Init the logger is null, and all four calls must log nothing.
        assertTrue(AppEventsLogger.LOGGED_EVENTS.isEmpty());
    }
}
