/*
 * Declares the expansion-file step of the splash activity: Init receives the activity, the
 * pack-file switch, the screen's widgets and a callback whose startMainActivity hands control
 * onward, plus lifecycle and permission-result forwarding.
 */
package com.my.ifly.appservicesinterfaces;

import android.app.Activity;

/**
 * The expansion-file step of the splash activity; found through ServiceLoader.
 */
public interface IObbDownloader {

    interface Callbacks {
        void startMainActivity();
    }

    boolean IsPrefferedImplementation();
    void Init(Activity activity, boolean enableObbPackFile, Callbacks callbacks, OddDownloaderSettings uiSettings);
    void OnStart();
    void OnStop();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
