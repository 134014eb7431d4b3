/*
 * Stand-in for the MCSocial library's lifecycle hook: remembers the activity it was last told
 * about (dialogs open on it) and passes activity results to the registered listeners.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MCSLifecycle {
    public interface ActivityResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    static Activity sActivity;
    private static final List<ActivityResultListener> sListeners = new ArrayList<>();

    public static void onCreate(Activity activity) {
        sActivity = activity;
        MCSLog.v("onCreate " + activity);
    }

    public static void onStart(Activity activity) {
        sActivity = activity;
        MCSLog.v("onStart " + activity);
    }

    public static void onStop(Activity activity) {
        MCSLog.v("onStop " + activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener l : new ArrayList<>(sListeners)) {
            l.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void registerResultListener(ActivityResultListener listener) {
        sListeners.add(listener);
    }
}
