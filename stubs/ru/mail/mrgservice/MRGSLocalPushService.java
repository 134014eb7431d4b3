/*
 * Stand-in for MRGS local pushes, doing the device-local work for real: addLocalPush sets an alarm
 * at the push's Unix time; this receiver (declared in the manifest) posts the notification when it
 * fires, and its tap reports clickOnNotification to the delegate set with setDelegateEx. A remote
 * push, delivered here as the push service's RECEIVE broadcast (string extras; "title" and
 * "message" are shown, all make the payload), is posted the same way and its tap goes to the
 * delegate given to MRGService.initPushEx.
 */
package ru.mail.mrgservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class MRGSLocalPushService extends BroadcastReceiver {
    static final String ACTION_FIRE = "ru.mail.mrgservice.LOCAL_PUSH";
    static final String ACTION_CLICK = "ru.mail.mrgservice.PUSH_CLICK";
    static final String ACTION_REMOTE = "com.google.android.c2dm.intent.RECEIVE";

    private static final Map<Integer, MRGSPushNotification> sScheduled = new LinkedHashMap<>();
    private static MRGSPushNotificationHandler.MRGSPushNotificationExDelegate sDelegate;

    public static void setDelegateEx(MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate) {
        sDelegate = delegate;
    }

    /** Pushes are not grouped here, so the group delegate is never called. */
    public static void setGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate) {
    }

    public static void addLocalPush(MRGSPushNotification push) {
        sScheduled.put(push.mId, push);
        alarms().set(AlarmManager.RTC_WAKEUP, push.mUnixTimeStamp * 1000,
                pending(MRGService.sAppContext, ACTION_FIRE, push.mId, null, push.mMessage, push.mPayload, true));
    }

    public static void removeLocalPush(int id) {
        sScheduled.remove(id);
        alarms().cancel(pending(MRGService.sAppContext, ACTION_FIRE, id, null, null, null, true));
    }

    public static MRGSList getAllLocalPushes() {
        MRGSList pushes = new MRGSList();
        pushes.addAll(sScheduled.values());
        return pushes;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        MRGSMap payload = (MRGSMap) intent.getSerializableExtra("payload");
        boolean local = intent.getBooleanExtra("local", true);
        if (ACTION_CLICK.equals(intent.getAction())) {
            (local ? sDelegate : MRGService.instance().mPushDelegate).clickOnNotification(id, title, message, payload, local);
            return;
        }
        if (ACTION_REMOTE.equals(intent.getAction())) {
            payload = new MRGSMap();
            for (String key : intent.getExtras().keySet()) {
                payload.addObject(key, intent.getExtras().get(key));
            }
            id = payload.hashCode();
            local = false;
        } else {
            sScheduled.remove(id);
        }
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("mrgs", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new Notification.Builder(context, "mrgs")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pending(context, ACTION_CLICK, id, title, message, payload, local))
                .build());
    }

    private static AlarmManager alarms() {
        return MRGService.sAppContext.getSystemService(AlarmManager.class);
    }

    private static PendingIntent pending(Context context, String action, int id, String title, String message, MRGSMap payload, boolean local) {
        Intent intent = new Intent(action, null, context, MRGSLocalPushService.class).putExtra("id", id)
                .putExtra("title", title).putExtra("message", message).putExtra("payload", payload).putExtra("local", local);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
