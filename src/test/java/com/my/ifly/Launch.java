/*
 * Prints rather than asserts. Every screen reached is dumped as the text of its visible TextViews,
 * walked depth first, so the console reads like the user's start path. The run fails only when a
 * step throws, for example when no dialog or no next activity exists.
 */
package com.my.ifly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app on Robolectric (its host here), as the README's start command: `mvn -B test -Dtest=Launch`.
 * It does only the device's part: it places the expansion file as the store would, starts the
 * manifest's launcher activity, accepts the consent dialog and prints what each screen shows.
 * Surefire's default includes leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Read from the package so the file name follows the built version; version 1 of
        // com.my.ifly gives main.1.com.my.ifly.obb, the name IFlyActivityTest writes.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Gives the shadow environment an external storage root before getObbDir is asked for.
        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(app.getObbDir(), "main." + versionCode + "." + app.getPackageName() + ".obb");
        try (FileOutputStream out = new FileOutputStream(obb)) {
            // Writes 1024 zero bytes; only the file's presence and size are set here.
            out.write(new byte[1024]);
        }

        // Taken from the manifest instead of a named class, so the run follows whatever launcher
        // activity is declared.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launcher);
        // Assumes the newest dialog is the consent one; with no dialog, the next line throws a
        // NullPointerException.
        Dialog consent = ShadowDialog.getLatestDialog();
        print("dialog", consent.findViewById(android.R.id.content));
        System.out.println("press: " + ((AlertDialog) consent).getButton(AlertDialog.BUTTON_POSITIVE).getText());
        ((AlertDialog) consent).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run, including the splash starting its successor.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(splash.getClass().getSimpleName() + " finishing: " + splash.isFinishing());
        // getNextStartedActivity returns null when the splash started nothing, and start would
        // then throw on the null intent.
        start(shadowOf(splash).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints only a dialog that is new, exists and is showing, so the accepted consent dialog
        // is not printed twice.
        if (dialog != consent && dialog != null && dialog.isShowing()) {
            print("dialog", dialog.findViewById(android.R.id.content));
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // Resolves the class from the intent's component; asSubclass throws ClassCastException
        // when it is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building with the intent lets the activity read its extras; setup drives it through
        // create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(String screen, View view) {
        // A hidden view cuts off its whole subtree, so text inside a GONE container never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so button labels print too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(screen + " shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(screen, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
