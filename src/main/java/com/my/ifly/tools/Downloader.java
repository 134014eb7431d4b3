/*
 * Stores the activity from OnCreate in a package-visible static field; each call replaces the
 * previous one and nothing here clears it.
 */
package com.my.ifly.tools;

import android.app.Activity;

/**
 * Keeps the game's host activity for the game's download helpers.
 */
public class Downloader {
    static Activity mActivity;

    public static void OnCreate(Activity activity) {
        mActivity = activity;
    }
}
