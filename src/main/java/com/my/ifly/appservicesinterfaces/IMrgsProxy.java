/*
 * Declares what an MRGS backend must offer the app. Setup takes two calls: Init with the activity
 * and the Google/Firebase settings, and InitMrgs with app credentials and billing callbacks. After
 * that come lifecycle forwarding, player queries, local notifications, metrics and analytics,
 * showcases and advertising, and support. Calls that finish later answer through the nested
 * one-method callback interfaces instead of return values.
 */
package com.my.ifly.appservicesinterfaces;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * MRGS services as the game and the splash activity see them; found through ServiceLoader.
 */
public interface IMrgsProxy {

    /**
     * ShowGdpr reports its outcome through this callback as a single boolean rather than by
     * returning it.
     */
    interface GdprCallback {
        void OnGdprResult(boolean isGDPRAccepted);
    }

    /**
     * Purchase entry points. They come from GetBilling rather than being methods of the proxy
     * itself, and none of them returns a result.
     */
    interface IBilling {
        void BuyProductWrapper(String aId, String developerPayload);
        void LoadListWrapper(ArrayList<String> aList);
        void RestoreTransactionsWrapper();
    }

    /**
     * Handed over in InitMrgs, separately from the IBilling object; each report is a success flag
     * plus one string.
     */
    interface BillingCallbacks {
        void OnProductsLoaded(boolean success, String productsJson);
        void OnProductBuyCompleted(boolean success, String sku);
    }

    interface MrgsWrapperAdvertisingCallback {
        void OnAdvertisingOpen();
        void OnAdvertisingFinished();
    }

    boolean IsPrefferedImplementation();
    void Init(Activity activity, MrgsProxySettings settings);
    void InitMrgs(String appId, String appSecret, BillingCallbacks callbacks);
    void ShowGdpr(Activity activity, String storeLink, GdprCallback callback);

    /**
     * Mirror the host activity's own callbacks, so an implementation can follow that activity's
     * lifecycle without being an activity.
     */
    void OnActivityResult(int requestCode, int resultCode, Intent data);
    void OnStart();
    void OnResume();
    void OnPause();
    void OnStop();
    void OnDestroy();

    String GetMrgsUserId();
    String GetCountry();
    IBilling GetBilling();

    void AddLocalPush(int id, String message, long delaySeconds, String infoJsonData);
    void RemoveLocalPush(int id);
    void RemoveAllLocalPush();
    NotificationInfo GetClickedNotification();

    /**
     * The digit in each name counts the extra int arguments after the metric id, from none up to
     * value, level and object id.
     */
    void AddMetric0(int aMetricId);
    void AddMetric1(int aMetricId, int aValue);
    void AddMetric2(int aMetricId, int aValue, int aLevel);
    void AddMetric3(int aMetricId, int aValue, int aLevel, int aObjectId);
    void MarkAsCheater(int aSiteUid, int aTypeApp, String aSiteSecretKey);
    void SendGAScreen(String name);
    void SendGAEvent(String category, String action, String label, long value);
    void SendGASocEvent(String network, String action, String target);
    void SendGATimings(String category, long interval, String name, String label);

    void OpenShowcase();
    boolean IsShowcaseLoaded();
    void OpenNewShowcase();
    boolean IsNewShowcaseLoaded();
    void OpenFullscreen();
    /**
     * Each advertising kind has an open call that takes the callback, plus two boolean checks.
     */
    void OpenMrgsAdvertising(MrgsWrapperAdvertisingCallback callback);
    boolean CanShowMrgsAdvertising();
    boolean isMrgsAdvertisingLoaded();
    void OpenMrgsVideoAdvertising(MrgsWrapperAdvertisingCallback callback);
    boolean CanShowMrgsVideoAdvertising();
    boolean isMrgsVideoAdvertisingLoaded();

    void ShowSupportDialog(String secretKey, String errorTitle, String errorMessage, String errorButton, String category);
    void OpenFeedback();
}
