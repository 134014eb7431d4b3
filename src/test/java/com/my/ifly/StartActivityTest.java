/*
 * Robolectric checks of StartActivity, the game's host. After setup it must run full screen, turn
 * immersive on focus, hand itself to Tools and Downloader, start MRGS, report the locale's country
 * and forward activity results to MCSLifecycle listeners. The second test drives the static
 * RequestPermission through the platform's permission-result path to see which callback receives
 * each answer.
 */
package com.my.ifly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.my.ifly.mrgs.MrgsWrapper;
import com.my.ifly.tools.Downloader;
import com.my.ifly.tools.Tools;
import com.my.mcsocial.MCSLifecycle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Reads a private static mActivity field by reflection; getDeclaredField throws
     * NoSuchFieldException when the class has no such field.
     */
    private static Object keptActivity(Class<?> holder) throws Exception {
        Field field = holder.getDeclaredField("mActivity");
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void hostRunsFullScreenAndForwardsToTheWrappers() throws Exception {
        // setup drives the activity through create, start, resume and visible before any check
        // runs.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Focus is delivered by hand here, and the immersive flag is expected only after that
        // call.
        activity.onWindowFocusChanged(true);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        // Both helpers must hold this exact instance, not merely some activity.
        assertSame(activity, keptActivity(Tools.class));
        assertSame(activity, keptActivity(Downloader.class));
        // MRGS got the start: without Play services on the device it shows their error dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Expected to match the default locale's country.
        assertEquals(Locale.getDefault().getCountry(), MrgsWrapper.GetCountry());

        final List<Integer> results = new ArrayList<>();
        // Collects the request code of every result forwarded to MCSLifecycle listeners.
        MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
            @Override
            public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                results.add(requestCode);
            }
        });
        Intent request = new Intent("com.my.ifly.TEST");
        activity.startActivityForResult(request, 77);
        // Delivers a result for the intent started just before, as if the started activity had
        // returned it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // Exactly one 77 is expected, so the result is forwarded once and with its request code
        // unchanged.
        assertEquals(Arrays.asList(77), results);

        // Tears the activity down with no assertion afterwards; this part fails only if a
        // forwarding call throws.
        controller.pause().stop().destroy();
    }

    /** Answers the activity's pending permission request the way the platform delivers it. */
    static void answerPermissionRequest(Activity activity, int result) {
        // Answers the latest request only; its request code ties the answer to it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Uses the platform's extra keys for requested names and results; a single result is
        // given, so only the first requested permission is answered.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The "@android:requestPermissions:" who value routes the answer into the activity's
        // permission-result handling rather than onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void requestPermissionAnswersThroughTheLatestCallback() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        // CAMERA is already held, so its request must answer true at once without asking the
        // platform.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        StartActivity.RequestPermission(Manifest.permission.CAMERA, granted -> answers.add("held " + granted));
        StartActivity.RequestPermission(Manifest.permission.RECORD_AUDIO, granted -> answers.add("first " + granted));
        // The platform cancels a request made while another is pending.
        StartActivity.RequestPermission(Manifest.permission.RECORD_AUDIO, granted -> answers.add("second " + granted));
        // Runs the posted work, so the cancellation of the overlapping request arrives before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Only RECORD_AUDIO is the last request; the held CAMERA never produced one.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);

        StartActivity.RequestPermission(Manifest.permission.RECORD_AUDIO, granted -> answers.add("granted " + granted));
        answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
        StartActivity.RequestPermission(Manifest.permission.RECORD_AUDIO, granted -> answers.add("denied " + granted));
        answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);

        // The first callback is never called, the second gets false once, and the granted answer
        // at step three adds no entry; later single requests each receive their own answer.
        assertEquals(Arrays.asList("held true", "second false", "granted true", "denied false"), answers);
    }
}
