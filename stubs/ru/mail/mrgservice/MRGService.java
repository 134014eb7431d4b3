/*
 * Stand-in for the MRGS service core (the maker's SDK is not fetched). service() starts it; before
 * that getMRGSAdvertising throws MRGServiceNotInitializedException. Analytics and anti-cheat
 * servers are not rebuilt: those calls write what they got to the Android log. State belongs to
 * the application context given to setAppContext.
 */
package ru.mail.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ru.mail.mrgservice.advertising.MRGSAdvert;

public class MRGService {
    private static final String TAG = "MRGService";

    public static class MRGServiceNotInitializedException extends Exception {
        MRGServiceNotInitializedException() {
            super("MRGService is not initialized: call MRGService.service() first");
        }
    }

    static Context sAppContext;
    private static MRGService sInstance = new MRGService();
    private Context mContext;
    private MRGSAdvert mAdvert;
    MRGSPushNotificationHandler.MRGSPushNotificationExDelegate mPushDelegate;

    public static void setAppContext(Context context) {
        if (context != sAppContext) {
            sAppContext = context;
            sInstance = new MRGService();
        }
    }

    public static void service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret) {
        sInstance.mContext = context;
        sInstance.mAdvert = new MRGSAdvert(context);
        Log.i(TAG, "service started: appId=" + appId);
    }

    public static MRGService instance() {
        return sInstance;
    }

    public MRGSAdvert getMRGSAdvertising() throws MRGServiceNotInitializedException {
        if (mAdvert == null) {
            throw new MRGServiceNotInitializedException();
        }
        return mAdvert;
    }

    public MRGSAdvert createMRGSAdvertising(boolean video) {
        return new MRGSAdvert(mContext);
    }

    public void initPushEx(MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate) {
        mPushDelegate = delegate;
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity.getLocalClassName());
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getLocalClassName());
    }

    public void sendGAScreen(String name) {
        Log.i(TAG, "sendGAScreen " + name);
    }

    public void sendGAEvent(String category, String action, String label, long value) {
        Log.i(TAG, "sendGAEvent " + category + ", " + action + ", " + label + ", " + value);
    }

    public void sendGASocEvent(String network, String action, String target) {
        Log.i(TAG, "sendGASocEvent " + network + ", " + action + ", " + target);
    }

    public void sendGATimings(String category, long interval, String name, String label) {
        Log.i(TAG, "sendGATimings " + category + ", " + interval + ", " + name + ", " + label);
    }

    public static void markUserAsCheater(int siteUid, int typeApp, String siteSecretKey) {
        Log.i(TAG, "markUserAsCheater " + siteUid + ", " + typeApp + ", " + siteSecretKey);
    }
}
