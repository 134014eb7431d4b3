/*
 * Stand-in for an outside banner library that the splash activity calls first. The banner
 * service is not rebuilt here: it shows nothing.
 */
package ru.lenovo;

import android.app.Activity;

public class banner_2 {
    public static void lenovo(Activity activity) {
    }
}
