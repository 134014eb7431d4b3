/*
 * Robolectric checks of the static FBEventsProxy. Calls made before Init leave no trace, later
 * events and purchases reach AppEventsLogger in order with their values and parameters, and an
 * unknown currency code throws.
 */
package com.my.ifly.fbevents;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FBEventsProxyTest {

    @Before
    public void forgetEventLogger() throws Exception {
        // Clears the private static proxy by reflection, so every test starts uninitialised.
        Field proxy = FBEventsProxy.class.getDeclaredField("mProxy");
        proxy.setAccessible(true);
        proxy.set(null, null);
    }

    private static List<String> loggedEvents() {
        // Collects the messages of all log entries tagged AppEventsLogger, in the order they were
        // written.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void eventsReachTheLoggerWithTheirValuesOnceInitialised() {
        // Neither call appears in the expected list, so calls made before Init are dropped without
        // throwing.
        FBEventsProxy.LogEvent("too_early", null);
        FBEventsProxy.LogPurchase(1, "USD");
        FBEventsProxy.Init(RuntimeEnvironment.getApplication());

        // The Bundle comes from the proxy itself and is reused for three calls below.
        Bundle params = FBEventsProxy.GetBundle();
        params.putString("level", "3");
        FBEventsProxy.LogEvent("plain", null);
        FBEventsProxy.LogEvent("with_params", params);
        FBEventsProxy.LogEventWithValue("valued", null, 2.5);
        FBEventsProxy.LogEventWithValue("valued_params", params, 4);
        FBEventsProxy.LogPurchase(0.99, "USD");
        FBEventsProxy.LogPurchaseWithParameters(5, "EUR", params);

        // Values print as doubles, so 4 shows as 4.0, and parameters follow as {key=value};
        // entries without a Bundle carry no braces.
        assertEquals(Arrays.asList("event plain", "event with_params {level=3}", "event valued value=2.5",
                "event valued_params value=4.0 {level=3}", "purchase 0.99 USD", "purchase 5.0 EUR {level=3}"), loggedEvents());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCurrencyCodeFails() {
        FBEventsProxy.Init(RuntimeEnvironment.getApplication());
        // ZZZ is not a currency code; with Init already done, the test expects an
        // IllegalArgumentException.
        FBEventsProxy.LogPurchase(1, "ZZZ");
    }
}
