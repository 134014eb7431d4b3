/*
 * Stand-in for the MCSocial library's logger (the library is the maker's own and is not rebuilt):
 * writes to the Android log under the tag "MCSocial".
 */
package com.my.mcsocial;

import android.util.Log;

public class MCSLog {
    private static final String TAG = "MCSocial";

    public static void v(String msg) { Log.v(TAG, msg); }
    public static void error(String msg) { Log.e(TAG, msg); }
    public static void error(String msg, Throwable t) { Log.e(TAG, msg, t); }
}
