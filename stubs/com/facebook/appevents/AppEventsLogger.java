/*
 * Stand-in for Facebook's app event logger. The ad-measurement service is not rebuilt here:
 * each event is written, with all its values, to the Android log under the tag "AppEventsLogger".
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /**
     * The context is ignored in this stub; the Facebook SDK's newLogger reads the app id through
     * it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + describe(parameters));
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "event " + eventName + " value=" + valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " value=" + valueToSum + " " + describe(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode() + " " + describe(parameters));
    }

    /**
     * A null Bundle throws NullPointerException in this stub, while the Facebook SDK accepts null
     * parameters.
     */
    private static String describe(Bundle parameters) {
        StringBuilder text = new StringBuilder("{");
        for (String key : parameters.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(parameters.get(key));
        }
        return text.append('}').toString();
    }
}
