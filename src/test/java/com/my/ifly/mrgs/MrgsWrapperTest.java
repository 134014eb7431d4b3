/*
 * Drives MrgsWrapper's static entry points against a Robolectric-hosted StartActivity and checks
 * what reaches the MRGS classes. It reads their log lines under fixed tags, the shadowed alarm and
 * notification managers, the shown dialogs and the started intents. Each test builds the activity
 * with start, which can also call InitMrgs, and then runs queued work with idle before asserting,
 * because much of the wrapper's work is posted to the main looper. The calls list gathers billing
 * and advertising callback events in the order they arrive. reset restores the MRGSBilling static
 * fields and the default locale that tests change, so one test's settings don't carry into the
 * next.
 */
package com.my.ifly.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.my.ifly.R;
import com.my.ifly.StartActivity;
import com.my.ifly.appservicesinterfaces.IMrgsProxy;
import com.my.ifly.appservicesinterfaces.NotificationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.mail.mrgservice.MRGSBilling;
import ru.mail.mrgservice.MRGSLocalPushService;
import ru.mail.mrgservice.MRGSMap;
import ru.mail.mrgservice.MRGSSendFeedbackActivity;
import ru.mail.mrgservice.MRGSUsers;

@RunWith(RobolectricTestRunner.class)
public class MrgsWrapperTest {
    /**
     * Log tag that the wrapper implementation writes its own status lines under, read back through
     * log().
     */
    private static final String IMPL = "MrgsWrapperImpl";
    /**
     * Ordered record of callback events; tests compare it with exact lists, so the text format of
     * each entry matters, e.g. "buy false gold".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Taken when the test instance is built, so reset can restore the default locale after a test
     * switches it.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    /**
     * Billing callbacks passed to every InitMrgs call; each result is appended to calls as "list
     * <success> <json>" or "buy <success> <sku>".
     */
    private final IMrgsProxy.BillingCallbacks billing = new IMrgsProxy.BillingCallbacks() {
        public void OnProductsLoaded(boolean success, String json) { calls.add("list " + success + " " + json); }
        public void OnProductBuyCompleted(boolean success, String sku) { calls.add("buy " + success + " " + sku); }
    };

    /**
     * Tags each event with name, so a test can tell which request opened or finished: ad("video")
     * records "video open" and then "video finished".
     */
    private IMrgsProxy.MrgsWrapperAdvertisingCallback ad(String name) {
        return new IMrgsProxy.MrgsWrapperAdvertisingCallback() {
            public void OnAdvertisingOpen() { calls.add(name + " open"); }
            public void OnAdvertisingFinished() { calls.add(name + " finished"); }
        };
    }

    /**
     * Play services must be present before each activity starts; without the package StartActivity
     * shows its missing-services dialog on start, which would add an extra entry to showing() in
     * the other tests.
     */
    @Before
    public void playServices() {
        install("com.google.android.gms", 1);
    }

    @After
    public void reset() {
        // MRGSBilling's static fields outlive a single test, so the billing-provider tests'
        // changes and any paid SKUs are reset to the defaults the other tests expect.
        MRGSBilling.billingName = "google";
        MRGSBilling.billingAvailable = true;
        MRGSBilling.paidSkus.clear();
        Locale.setDefault(locale);
    }

    /**
     * setup() runs create, start and resume before InitMrgs, so the activity is already started
     * when the wrapper initializes; the idle afterwards lets the posted initialization finish
     * before any assertion.
     */
    private void start(boolean initMrgs) {
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        if (initMrgs) {
            MrgsWrapper.InitMrgs("app", "secret", billing);
            idle();
        }
    }

    /**
     * Runs every task queued on the paused main looper; without it, loaded flags, callbacks and
     * dialogs produced by posted work are not yet visible.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Registers a package with the given long version code on the shadow package manager, so code
     * that looks the package up or checks its version finds it.
     */
    private static void install(String name, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.setLongVersionCode(version);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static List<String> log(String tag) {
        // Only the message texts are kept, in the order they were logged, so tests can compare
        // whole sequences.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Walks the view tree depth-first and joins the text of every TextView, each followed by "|".
     * A message view holding "No server" and a button labelled "Retry" give "No server|Retry|",
     * and views without text add nothing.
     */
    private static String text(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(text(((ViewGroup) view).getChildAt(i)));
            return s.toString();
        }
        return view instanceof TextView ? ((TextView) view).getText() + "|" : "";
    }

    private static List<Dialog> showing() {
        // getShownDialogs also returns dialogs that were later dismissed, so filtering by
        // isShowing leaves only the ones open now.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).collect(Collectors.toList());
    }

    /**
     * Pops the next recorded activity start; it returns null once none are left, so each call
     * consumes one intent.
     */
    private static Intent nextStarted() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    /**
     * With a Canadian French default locale, GetCountry must give the region "CA". A second
     * InitMrgs with other credentials must neither restart the service nor change the user.
     */
    @Test
    public void initMrgsSetsUpFirebaseServiceAndUserOnce() {
        Locale.setDefault(Locale.CANADA_FRENCH);
        start(true);
        // The wrapper registers a FirebaseApp under this name, built from the app's string
        // resources; each option is compared with its resource in the same order.
        FirebaseOptions options = FirebaseApp.getInstance("FirebaseSkystrike").getOptions();
        assertEquals(Arrays.asList(activity.getString(R.string.google_api_key), activity.getString(R.string.google_app_id),
                activity.getString(R.string.firebase_database_url), activity.getString(R.string.gcm_defaultSenderId),
                activity.getString(R.string.google_storage_bucket)), Arrays.asList(options.getApiKey(), options.getApplicationId(),
                options.getDatabaseUrl(), options.getGcmSenderId(), options.getStorageBucket()));
        String id = MrgsWrapper.GetMrgsUserId();
        // The returned id is the userId of the first stored MRGS user, and the implementation logs
        // a successful authorization for it.
        assertEquals(((MRGSMap) MRGSUsers.instance().getAllUsers().get(0)).objectForKey("userId"), id);
        assertTrue(log(IMPL).contains("MRGSUsers.instance().authorizationUserWithId() SUCCESS"));
        assertEquals("CA", MrgsWrapper.GetCountry());

        MrgsWrapper.InitMrgs("other", "secret2", billing);
        idle();
        assertEquals(id, MrgsWrapper.GetMrgsUserId());
        // Exactly these two lines prove the service started once, with the first appId, and that
        // the activity's onStart was forwarded once; the second InitMrgs added nothing.
        assertEquals(Arrays.asList("service started: appId=app", "onStart StartActivity"), log("MRGService"));
    }

    /**
     * An activity start that came before InitMrgs is replayed only if the activity has not stopped
     * since. Here it stopped, so init logs only the service start, and the next real onStart is
     * forwarded as the second line.
     */
    @Test
    public void startBeforeInitMrgsIsReplayedOnlyWhenNotStoppedSince() {
        start(false);
        assertTrue(log("MRGService").isEmpty());
        controller.pause().stop();
        MrgsWrapper.InitMrgs("app", "secret", billing);
        idle();
        assertEquals(Arrays.asList("service started: appId=app"), log("MRGService"));
        controller.restart();
        assertEquals("onStart StartActivity", log("MRGService").get(1));
    }

    @Test
    public void missingPlayServicesShowTheirDialogOnStart() {
        start(false);
        assertTrue(showing().isEmpty());
        // Removing the Play services package makes the next onStart show exactly one dialog, and
        // the activity is not finished.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        controller.pause().stop().restart();
        assertEquals(1, showing().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void localPushFiresAndItsTapIsTheClickedNotification() throws Exception {
        start(true);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        MrgsWrapper.AddLocalPush(7, "Fly!", 60, "{\"bonus\":1}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is in seconds: 60 gives a trigger 60000 ms after now, with 2000 ms of slack
        // for time spent between the two clock reads.
        assertEquals(now + 60000, alarm.triggerAtTime, 2000);
        alarms.fireAlarm(alarm);
        idle();
        // The notification is posted under the push id, 7 here; sending its content intent stands
        // in for a tap, and the wrapper then records it as the clicked notification.
        shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7).contentIntent.send();
        idle();
        NotificationInfo info = MrgsWrapper.GetClickedNotification();
        assertEquals(Arrays.asList(7, "Fly!", "{\"bonus\":1}", true), Arrays.asList(info.Id, info.Message, info.Payload, info.IsLocal));

        MrgsWrapper.AddLocalPush(8, "a", 10, "");
        MrgsWrapper.AddLocalPush(9, "b", 20, "");
        MrgsWrapper.AddLocalPush(10, "c", 30, "");
        MrgsWrapper.RemoveLocalPush(9);
        // Removing id 9 cancels only its alarm. The remaining delays of 10 s and 30 s, divided by
        // 10000 ms and rounded, give 1 and 3.
        assertEquals(Arrays.asList(1L, 3L), alarms.getScheduledAlarms().stream()
                .map(a -> Math.round((a.triggerAtTime - now) / 10000.0)).sorted().collect(Collectors.toList()));
        MrgsWrapper.RemoveAllLocalPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Broadcasts an intent shaped like a remote push, with extras given as alternating key and
     * value; an odd count throws. It taps the first notification and then cancels them all, so the
     * next call's get(0) is that call's own notification.
     */
    private String remotePushPayload(String... extras) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(activity, MRGSLocalPushService.class);
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        activity.sendBroadcast(push);
        idle();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        notifications.cancelAll();
        idle();
        // Remote pushes always report IsLocal false, unlike AddLocalPush notifications.
        assertFalse(MrgsWrapper.GetClickedNotification().IsLocal);
        return MrgsWrapper.GetClickedNotification().Payload;
    }

    @Test
    public void remotePushPayloadIsInfoElseMailIdElseEmpty() throws Exception {
        start(true);
        assertEquals("{\"MailId\":42}", remotePushPayload("message", "Mail", "MailId", "42"));
        assertEquals("{\"a\":1}", remotePushPayload("MailId", "42", "info", "{\"a\":1}"));
        assertEquals("", remotePushPayload("message", "Hi"));
    }

    @Test
    public void analyticsReachMrgsWithTheirValues() {
        start(true);
        MrgsWrapper.AddMetric0(1);
        MrgsWrapper.AddMetric1(2, 3);
        MrgsWrapper.AddMetric2(4, 5, 6);
        MrgsWrapper.AddMetric3(7, 8, 9, 10);
        MrgsWrapper.SendGAScreen("menu");
        MrgsWrapper.SendGAEvent("shop", "buy", "gold", 5);
        MrgsWrapper.SendGASocEvent("fb", "like", "page");
        MrgsWrapper.SendGATimings("load", 120, "level", "l1");
        MrgsWrapper.MarkAsCheater(11, 2, "key");
        // Each metric overload logs its arguments as one list, whatever their number.
        assertEquals(Arrays.asList("addMetric [1]", "addMetric [2, 3]", "addMetric [4, 5, 6]", "addMetric [7, 8, 9, 10]"), log("MRGSMetrics"));
        assertEquals(Arrays.asList("sendGAScreen menu", "sendGAEvent shop, buy, gold, 5", "sendGASocEvent fb, like, page",
                "sendGATimings load, 120, level, l1", "markUserAsCheater 11, 2, key"), log("MRGService").subList(2, 7));
    }

    /**
     * Requests made before loading ends are kept and carried out once loading finishes, instead of
     * being dropped.
     */
    @Test
    public void adsOpenedWhileLoadingOpenOnceLoaded() {
        start(false);
        MrgsWrapper.InitMrgs("app", "secret", billing);
        // InitMrgs has posted its loading but idle has not run yet, so every loaded and can-show
        // flag below is still false and nothing is on screen.
        MrgsWrapper.OpenShowcase();
        MrgsWrapper.OpenNewShowcase();
        MrgsWrapper.OpenMrgsAdvertising(ad("ad"));
        MrgsWrapper.OpenMrgsVideoAdvertising(ad("video"));
        assertEquals(Arrays.asList(false, false, false, false, false, false), Arrays.asList(MrgsWrapper.IsShowcaseLoaded(),
                MrgsWrapper.IsNewShowcaseLoaded(), MrgsWrapper.isMrgsAdvertisingLoaded(), MrgsWrapper.isMrgsVideoAdvertisingLoaded(),
                MrgsWrapper.CanShowMrgsAdvertising(), MrgsWrapper.CanShowMrgsVideoAdvertising()));
        assertTrue(showing().isEmpty());
        // Draining the looper finishes loading and shows all four queued requests, with the ad
        // open callbacks in request order.
        idle();
        assertEquals(Arrays.asList(true, true, true, true, true, true), Arrays.asList(MrgsWrapper.IsShowcaseLoaded(),
                MrgsWrapper.IsNewShowcaseLoaded(), MrgsWrapper.isMrgsAdvertisingLoaded(), MrgsWrapper.isMrgsVideoAdvertisingLoaded(),
                MrgsWrapper.CanShowMrgsAdvertising(), MrgsWrapper.CanShowMrgsVideoAdvertising()));
        assertEquals(Arrays.asList("ad open", "video open"), calls);
        List<Dialog> dialogs = showing();
        assertEquals(4, dialogs.size());
        assertTrue(dialogs.stream().anyMatch(d -> "More games".equals(shadowOf(d).getTitle().toString())));
        // Dismissing the dialogs fires the finished callbacks, ad before video, after the queued
        // dismiss work runs.
        dialogs.forEach(Dialog::dismiss);
        idle();
        assertEquals(Arrays.asList("ad open", "video open", "ad finished", "video finished"), calls);

        // Once loaded, requests show at once without an idle: two dialogs, and "again open"
        // becomes the fifth call.
        MrgsWrapper.OpenShowcase();
        MrgsWrapper.OpenMrgsAdvertising(ad("again"));
        assertEquals(2, showing().size());
        assertEquals("again open", calls.get(4));
    }

    /**
     * After init, the showcase opens at once, while fullscreen waits for its load. Stopping the
     * activity closes both, and the implementation logs the fullscreen closing.
     */
    @Test
    public void fullscreenOpensOnceLoadedAndStopClosesShowcaseAndFullscreen() {
        start(true);
        MrgsWrapper.OpenShowcase();
        MrgsWrapper.OpenFullscreen();
        assertEquals(1, showing().size());
        idle();
        List<Dialog> dialogs = showing();
        assertEquals(2, dialogs.size());
        controller.pause().stop();
        idle();
        assertTrue(showing().isEmpty());
        assertTrue(log(IMPL).contains("OpenFullscreen(): closed"));
    }

    @Test
    public void advertisingIsDroppedBeforeInitAndAfterALoadError() {
        // OpenMrgsAdvertising before InitMrgs is dropped with "Not initialized" and is not
        // replayed after init.
        start(false);
        assertFalse(MrgsWrapper.CanShowMrgsAdvertising());
        MrgsWrapper.OpenMrgsAdvertising(ad("early"));
        // With no active network, the loads started by InitMrgs fail. The queued video request and
        // the later ad request are then dropped with "Load error", and no callback fires.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MrgsWrapper.InitMrgs("app", "secret", billing);
        MrgsWrapper.OpenShowcase();
        MrgsWrapper.OpenMrgsVideoAdvertising(ad("waiting"));
        idle();
        MrgsWrapper.OpenMrgsAdvertising(ad("late"));
        idle();
        assertTrue(calls.isEmpty());
        assertTrue(showing().isEmpty());
        assertEquals(Arrays.asList(false, false, false, false), Arrays.asList(MrgsWrapper.IsShowcaseLoaded(),
                MrgsWrapper.isMrgsAdvertisingLoaded(), MrgsWrapper.CanShowMrgsAdvertising(), MrgsWrapper.CanShowMrgsVideoAdvertising()));
        assertTrue(log(IMPL).containsAll(Arrays.asList("Can't show MRGS advertising: Not initialized", "Can't show MRGS advertising: Load error")));
    }

    /**
     * A buy succeeds only for a SKU that LoadListWrapper listed and that is in paidSkus. Buying
     * before the list arrives, buying an unlisted SKU, or buying a listed but unpaid one reports
     * false. The list callback gives each SKU with type "cons".
     */
    @Test
    public void billingListsSkusAndBuysOnlyPaidListedOnes() {
        start(true);
        IMrgsProxy.IBilling store = MrgsWrapper.GetBilling();
        store.BuyProductWrapper("gold", "p");
        store.LoadListWrapper(new ArrayList<>(Arrays.asList("gold", "gems")));
        idle();
        store.BuyProductWrapper("silver", "p");
        store.BuyProductWrapper("gold", "p");
        MRGSBilling.paidSkus.add("gems");
        store.BuyProductWrapper("gems", "p");
        idle();
        assertEquals(Arrays.asList("buy false gold", "list true [{\"sku\":\"gold\",\"type\":\"cons\"},{\"sku\":\"gems\",\"type\":\"cons\"}]",
                "buy false silver", "buy false gold", "buy true gems"), calls);
    }

    @Test
    public void restoreNeedsTheListAndDestroyDropsBilling() {
        start(true);
        MrgsWrapper.GetBilling().RestoreTransactionsWrapper();
        assertTrue(log("MRGSBilling").isEmpty());
        MrgsWrapper.GetBilling().LoadListWrapper(new ArrayList<>(Arrays.asList("gold")));
        idle();
        MrgsWrapper.GetBilling().RestoreTransactionsWrapper();
        assertEquals(1, log("MRGSBilling").size());
        controller.pause().stop().destroy();
        assertNull(MrgsWrapper.GetBilling());
    }

    /**
     * Checks that the latest dialog shows the expected message, presses its positive button, and
     * expects a VIEW intent for the store page of the billing package.
     */
    private void acceptStorePrompt(int message) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(message), shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " samsungapps://ProductDetail/com.sec.android.iap", store.getAction() + " " + store.getData());
    }

    /**
     * With this billing provider unavailable, a missing billing package leads to the install
     * prompt. Once version 1 of the package is installed, a second activity gets the upgrade
     * prompt. Exactly two dialogs are shown over the whole test.
     */
    @Test
    public void samsungBillingPromptsInstallThenUpgrade() {
        MRGSBilling.billingName = "samsung";
        MRGSBilling.billingAvailable = false;
        start(true);
        acceptStorePrompt(R.string.mrgs_iap_dialog_error_setup_samsung);
        install("com.sec.android.iap", 1);
        start(true);
        acceptStorePrompt(R.string.mrgs_iap_dialog_error_update_samsung);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void supportDialogShowsTextsFullscreenWithActivityUiFlags() {
        start(true);
        controller.windowFocusChanged(true);
        MrgsWrapper.ShowSupportDialog("Hello", "Oops", "No server", "Retry", "billing");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message joins the first text, a "Category: <category>" line and the third text with
        // newlines, followed by the button label; the second argument becomes the title.
        assertEquals("Hello\nCategory: billing\nNo server|Retry|", text(dialog.findViewById(android.R.id.content)));
        assertEquals("Oops", shadowOf(dialog).getTitle().toString());
        int flags = dialog.getWindow().getAttributes().flags;
        // Of the two flags masked here, only FLAG_FULLSCREEN may be set. The dialog window must
        // not be non-focusable, so it takes input.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue(ui != 0);
        assertEquals(ui, dialog.getWindow().getDecorView().getSystemUiVisibility());
        dialog.dismiss();
        idle();
        assertTrue(log(IMPL).contains("Support dialog closed"));

        // An empty category leaves out the Category line entirely: "Hi" is followed directly by
        // "M".
        MrgsWrapper.ShowSupportDialog("Hi", "T", "M", "B", "");
        assertEquals("Hi\nM|B|", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)));
        MrgsWrapper.OpenFeedback();
        // OpenFeedback starts MRGSSendFeedbackActivity.
        assertEquals(MRGSSendFeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
