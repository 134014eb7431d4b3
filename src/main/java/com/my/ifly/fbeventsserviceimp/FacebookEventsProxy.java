/*
 * Implements the events interface on top of the Facebook SDK AppEventsLogger, which is created in
 * Init from the given context. Each log call is skipped while the logger is absent, and a null
 * parameter bundle selects the logEvent overload that takes no parameters.
 */
package com.my.ifly.fbeventsserviceimp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.my.ifly.appservicesinterfaces.IFacebookEventsProxy;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookEventsProxy implements IFacebookEventsProxy {

    private static String TAG = "FacebookEventsProxy";
    private AppEventsLogger mLogger;

    public FacebookEventsProxy()
    {
        Log.d(TAG,"FacebookEventsProxy created");
    }


    @Override
    public void Init(Context context) {
        mLogger = AppEventsLogger.newLogger(context);
        if(mLogger == null)
            Log.w(TAG ,"Can't init logger");
    }

    @Override
    public boolean IsPrefferedImplementation() {
        // Always true, so the ServiceLoader loop in FBEventsProxy stops at this class as soon as
        // it is listed.
        return true;
    }

    @Override
    public void LogEvent(String event, Bundle param) {
        if(mLogger!=null)
        {
            if(param!=null) {
                mLogger.logEvent(event, param);
            }
            else {
                mLogger.logEvent(event);
            }

        }
    }

    @Override
    public void LogEventWithValue(String event, Bundle param, double value) {
        if(mLogger!=null)
        {

            if(param!=null) {
                mLogger.logEvent(event, value, param);
            }
            else {
                mLogger.logEvent(event, value);
            }
        }
    }

    @Override
    public void LogPurchase(double cost, String currency) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.99 stays exactly
        // 0.99; Currency.getInstance throws IllegalArgumentException for a code that is not ISO
        // 4217, such as lower-case usd.
        if(mLogger!=null)
            mLogger.logPurchase(BigDecimal.valueOf(cost), Currency.getInstance(currency));
    }

    @Override
    public void LogPurchaseWithParameters(double cost, String currency, Bundle param) {
        if(mLogger!=null)
            mLogger.logPurchase(BigDecimal.valueOf(cost), Currency.getInstance(currency),param);
    }
}
