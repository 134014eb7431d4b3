/*
 * Robolectric checks of the splash activity. With an expansion file already in place, accepting
 * the consent dialog must initialise event logging and start StartActivity while the splash
 * finishes. A splash that is already finishing when created must finish once more and show no
 * dialog. The static event-logger proxy is cleared before each test, so an earlier Init cannot
 * make logging look as if consent started it.
 */
package com.my.ifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.my.ifly.fbevents.FBEventsProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IFlyActivityTest {

    /** The splash activity, counting its own finish calls. */
    public static class CountingSplash extends IFlyActivity {
        /**
         * Counts every finish call, including the one the test makes itself, before passing it on.
         */
        int finishes;

        @Override
        public void finish() {
            finishes++;
            super.finish();
        }
    }

    @Before
    public void forgetEventLogger() throws Exception {
        // mProxy is private and static, so reflection is the only way to null it; a proxy left by
        // another test would make the AppEventsLogger check pass regardless of consent.
        Field proxy = FBEventsProxy.class.getDeclaredField("mProxy");
        proxy.setAccessible(true);
        proxy.set(null, null);
    }

    @Test
    public void acceptedConsentStartsEventLoggingAndTheGame() throws Exception {
        // Registers a uniquely named external storage root before the obb directory is resolved.
        ShadowEnvironment.addExternalDir("sd" + System.nanoTime());
        // Named main.<version>.<package>.obb with version 1; one written byte makes the file exist
        // and be non-empty, and the test then expects every downloader widget to be GONE.
        File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.my.ifly.obb");
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(1);
        }
        IFlyActivity activity = Robolectric.buildActivity(IFlyActivity.class).setup().get();

        for (int id : new int[]{R.id.obbDownloaderProgress, R.id.obbDownloaderCellInfo, R.id.obbDownloaderStatus, R.id.obbDownloaderPauseButton}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // The consent dialog must already be showing right after setup, before any user action.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // A recreated splash may get a permission answer before consent has made the downloader.
        activity.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, including the start of the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        // The proxy was null before this test, so exactly one AppEventsLogger entry shows that
        // Init ran when consent was given.
        FBEventsProxy.LogEvent("after_consent", null);
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
        // The splash must hand over to StartActivity and finish itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementThatCannotBeShownFinishesTheSplash() {
        // finish is called before create, so onCreate runs on an activity that is already
        // finishing.
        ActivityController<CountingSplash> controller = Robolectric.buildActivity(CountingSplash.class);
        controller.get().finish();
        controller.create();

        // Two finishes are expected, the test's own plus one made during create, and no dialog may
        // have been built.
        assertEquals(2, controller.get().finishes);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
