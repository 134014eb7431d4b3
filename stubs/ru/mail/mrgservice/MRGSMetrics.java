/* Stand-in for MRGS metrics: the analytics server is not rebuilt, a metric goes to the Android log. */
package ru.mail.mrgservice;

import android.util.Log;

import java.util.Arrays;

public class MRGSMetrics {
    public static void addMetric(int... idAndValues) {
        Log.i("MRGSMetrics", "addMetric " + Arrays.toString(idAndValues));
    }
}
