/*
 * Provides a static front for Facebook app event logging. On the first Init it picks an
 * IFacebookEventsProxy implementation through ServiceLoader and then forwards every log call to
 * it. Before Init, or when no implementation is found, the log methods do nothing.
 */
package com.my.ifly.fbevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.my.ifly.appservicesinterfaces.IFacebookEventsProxy;

import java.util.ServiceLoader;

public class FBEventsProxy {

    private static IFacebookEventsProxy mProxy;

    public static void Init(Context context)
    {
        // Once a proxy is set, later calls are ignored and the context from the first call is
        // kept; if no implementation was found, a later call searches again.
        if(mProxy == null)
        {
            for(IFacebookEventsProxy p :ServiceLoader.load(IFacebookEventsProxy.class))
            {
                mProxy = p;
                if(p.IsPrefferedImplementation()) {
                    break;
                }
            }
            if(mProxy != null) {
                mProxy.Init(context);
            }
            else {
                Log.e("FBEventsProxy","Can't find IFacebookEventsProxy implementation");
            }
        }
    }

    public static void LogEvent(String event,Bundle param)
    {
        if(mProxy!=null)
            mProxy.LogEvent(event,param);
    }

    public static void LogEventWithValue(String event, Bundle param,double value)
    {
        if(mProxy!=null)
            mProxy.LogEventWithValue(event,param,value);
    }

    public static void LogPurchase(double cost , String currency)
    {
        if(mProxy!=null)
            mProxy.LogPurchase(cost,currency);
    }

    public static void LogPurchaseWithParameters(double cost , String currency,Bundle param)
    {
        if(mProxy!=null)
            mProxy.LogPurchaseWithParameters(cost,currency, param);
    }


    /**
     * Gives callers an empty Bundle to fill with event parameters before passing it to the log
     * methods.
     */
    public static Bundle GetBundle()
    {
        return new Bundle();
    }
}
