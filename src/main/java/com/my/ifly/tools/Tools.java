/*
 * Holds the activity given to OnCreate in a package-visible static field, which each later call
 * replaces.
 */
package com.my.ifly.tools;

import android.app.Activity;

/**
 * Keeps the game's host activity for the game's static helpers.
 */
public class Tools {
    static Activity mActivity;

    public static void OnCreate(Activity activity) {
        mActivity = activity;
    }

    public static void OnResume() {
    }
}
