/*
 * Static facade that routes every game-side call to one IMrgsProxy implementation found at run
 * time through ServiceLoader. Init must run first: it picks the implementation with LoadProxy,
 * stores it in the shared mProxy field, fills a MrgsProxySettings from the activity's string
 * resources and hands both to the proxy's own Init. Every other public method is a one-line
 * pass-through to mProxy. These cover metrics, local pushes, billing, advertising, showcase,
 * analytics events, and the activity lifecycle hooks OnStart, OnResume, OnPause, OnStop, OnDestroy
 * and OnActivityResult, which the host activity forwards as they happen.
 */
package com.my.ifly.mrgs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.my.ifly.R;
import com.my.ifly.appservicesinterfaces.IMrgsProxy;
import com.my.ifly.appservicesinterfaces.MrgsProxySettings;
import com.my.ifly.appservicesinterfaces.NotificationInfo;

import java.util.ServiceLoader;

public class MrgsWrapper
{
	private static final String TAG = "Unity MSRG Wrapper";
	/**
	 * The single implementation that every forwarding method uses; it stays null until Init
	 * assigns it, so no other method may be called before Init.
	 */
	private static IMrgsProxy mProxy;

	public static void AddLocalPush(int notificationId, String message, long unixTimeStamp, String data) { mProxy.AddLocalPush(notificationId, message, unixTimeStamp, data); }
	public static void AddMetric0(int metricId) { mProxy.AddMetric0(metricId); }
	public static void AddMetric1(int metricId, int value) { mProxy.AddMetric1(metricId, value); }
	public static void AddMetric2(int metricId, int value, int level) { mProxy.AddMetric2(metricId, value, level); }
	public static void AddMetric3(int metricId, int value, int level, int objectId) { mProxy.AddMetric3(metricId, value, level, objectId); }
	public static boolean CanShowMrgsAdvertising() { return mProxy.CanShowMrgsAdvertising(); }
	public static boolean CanShowMrgsVideoAdvertising() { return mProxy.CanShowMrgsVideoAdvertising(); }
	public static IMrgsProxy.IBilling GetBilling() { return mProxy.GetBilling(); }
	public static NotificationInfo GetClickedNotification() { return mProxy.GetClickedNotification(); }
	public static String GetCountry() { return mProxy.GetCountry(); }
	public static String GetMrgsUserId() { return mProxy.GetMrgsUserId(); }
	public static void Init(final Activity activity) {
		// The proxy is loaded before the settings are built, because the last step of Init hands
		// those settings to it.
		mProxy = LoadProxy();
		MrgsProxySettings proxySettings = new MrgsProxySettings();
		// The five Google and Firebase values are read from the app's string resources, so they
		// come from the build's resource files and not from any caller.
		Resources res = activity.getResources();
		proxySettings.GoogleApiKey = res.getString(R.string.google_api_key);
		proxySettings.GoogleAppId = res.getString(R.string.google_app_id);
		proxySettings.FireBaseDatabaseUrl = res.getString(R.string.firebase_database_url);
		proxySettings.GcmDefaultSenderId = res.getString(R.string.gcm_defaultSenderId);
		proxySettings.GoogleStorageBucket = res.getString(R.string.google_storage_bucket);
		mProxy.Init(activity, proxySettings);
	}
	public static void InitMrgs(String appId, String appSecret, IMrgsProxy.BillingCallbacks callbacks) { mProxy.InitMrgs(appId, appSecret, callbacks); }
	public static boolean IsNewShowcaseLoaded() { return mProxy.IsNewShowcaseLoaded(); }
	public static boolean IsShowcaseLoaded() { return mProxy.IsShowcaseLoaded(); }
	/**
	 * Walks every IMrgsProxy registered for ServiceLoader in discovery order and keeps the latest
	 * one seen, stopping early at the first that reports IsPrefferedImplementation. For example,
	 * with A, B (preferred) and C registered, the loop stops at B; with none preferred, C, the
	 * last one found, is returned.
	 */
	private static IMrgsProxy LoadProxy() {
		IMrgsProxy ret = null;
		ServiceLoader<IMrgsProxy> proxyList = ServiceLoader.load(IMrgsProxy.class);
		for (IMrgsProxy p : proxyList) { ret = p; if(p.IsPrefferedImplementation()) break; }
		// With no registered implementation the loop body never runs, so null is returned after
		// the error is logged.
		if(ret == null) { Log.e(TAG, "Can't find IMrgsProxy implementation"); }
		return ret;
	}
	public static void MarkAsCheater(int siteUid, int typeApp, String siteSecretKey) { mProxy.MarkAsCheater(siteUid, typeApp, siteSecretKey); }
	public static void OnActivityResult(int requestCode, int resultCode, Intent data) { mProxy.OnActivityResult(requestCode, resultCode, data); }
	public static void OnDestroy() { mProxy.OnDestroy(); }
	public static void OnPause() { mProxy.OnPause(); }
	public static void OnResume() { mProxy.OnResume(); }
	public static void OnStart() { mProxy.OnStart(); }
	public static void OnStop() { mProxy.OnStop(); }
	public static void OpenFeedback() { mProxy.OpenFeedback(); }
	public static void OpenFullscreen() { mProxy.OpenFullscreen(); }
	public static void OpenMrgsAdvertising(IMrgsProxy.MrgsWrapperAdvertisingCallback callback) { mProxy.OpenMrgsAdvertising(callback); }
	public static void OpenMrgsVideoAdvertising(IMrgsProxy.MrgsWrapperAdvertisingCallback callback) { mProxy.OpenMrgsVideoAdvertising(callback); }
	public static void OpenNewShowcase() { mProxy.OpenNewShowcase(); }
	public static void OpenShowcase() { mProxy.OpenShowcase(); }
	public static void RemoveAllLocalPush() { mProxy.RemoveAllLocalPush(); }
	public static void RemoveLocalPush(int notificationId) { mProxy.RemoveLocalPush(notificationId); }
	public static void SendGAEvent(String category, String action, String label, long value) { mProxy.SendGAEvent(category, action, label, value); }
	public static void SendGAScreen(String screenName) { mProxy.SendGAScreen(screenName); }
	public static void SendGASocEvent(String network, String action, String target) { mProxy.SendGASocEvent(network, action, target); }
	public static void SendGATimings(String category, long interval, String name, String label) { mProxy.SendGATimings(category, interval, name, label); }
	public static void ShowSupportDialog(String secretKey, String errorTitle, String errorMessage, String errorButton, String category) { mProxy.ShowSupportDialog(secretKey, errorTitle, errorMessage, errorButton, category); }
	private static void log(String msg) { Log.d(TAG, msg); }
	public static boolean isMrgsAdvertisingLoaded() { return mProxy.isMrgsAdvertisingLoaded(); }
	public static boolean isMrgsVideoAdvertisingLoaded() { return mProxy.isMrgsVideoAdvertisingLoaded(); }
}
