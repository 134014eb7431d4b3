/*
 * Declares what an event-logging backend must offer: one-time setup with a Context, plain and
 * valued events with optional Bundle parameters, and purchases given as an amount plus a currency
 * code.
 */
package com.my.ifly.appservicesinterfaces;

import android.content.Context;
import android.os.Bundle;

/**
 * Event logging behind FBEventsProxy; found through ServiceLoader.
 */
public interface IFacebookEventsProxy {
    boolean IsPrefferedImplementation();
    void Init(Context context);
    void LogEvent(String event, Bundle param);
    void LogEventWithValue(String event, Bundle param, double value);
    void LogPurchase(double cost, String currency);
    void LogPurchaseWithParameters(double cost, String currency, Bundle param);
}
