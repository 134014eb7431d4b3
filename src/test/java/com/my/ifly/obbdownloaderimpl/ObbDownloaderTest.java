/*
 * Tests the expansion-file start flow of IFlyActivity under Robolectric. A readable OBB file
 * starts StartActivity, an empty one leads to the storage-permission path, and a missing one shows
 * the download screen joined to ObbDownloaderService. Each launch grants or denies
 * WRITE_EXTERNAL_STORAGE, builds the activity and accepts the consent dialog. bindTo decides what
 * the screen connects to: the real service, whose licence check refuses, or a marshalled stub that
 * records requests and gives the test the screen's client proxy. Tests then send states or click
 * buttons, and drain the main looper with idle before reading the status text, pause label and
 * progress bar.
 */
package com.my.ifly.obbdownloaderimpl;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.my.ifly.IFlyActivity;
import com.my.ifly.R;
import com.my.ifly.StartActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderTest {

    private Application app;
    private File obb;
    private IFlyActivity activity;

    @Before
    public void setUp() {
        // Robolectric has no OBB folder without an external volume; its volumes outlive a test.
        ShadowEnvironment.addExternalDir("sd" + System.nanoTime());
        app = RuntimeEnvironment.getApplication();
        // The expansion file the flow checks. Tests give it content with writeObb, make it
        // unwritable with blockObbFolder, or leave it missing.
        obb = new File(app.getObbDir(), "main.1.com.my.ifly.obb");
    }

    private void writeObb(int bytes) throws Exception {
        // Replaces the file with the given number of zero bytes; 0 leaves an empty file, which the
        // flow treats differently from a non-empty one.
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(new byte[bytes]);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file where the OBB folder should be, so the expansion file can't be written. */
    private void blockObbFolder() throws Exception {
        // The folder is freshly created for each test and still empty, so delete succeeds and
        // createNewFile leaves a plain file in its place.
        obb.getParentFile().delete();
        obb.getParentFile().createNewFile();
    }

    /** The splash activity with consent accepted, so the proxy has joined it. */
    private void launch(boolean permissionHeld) {
        if (permissionHeld) {
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        }
        // setup() takes the activity through create, start and resume, so the consent dialog is
        // already the latest alert dialog; accepting it begins the file check.
        activity = Robolectric.buildActivity(IFlyActivity.class).setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Binding ObbDownloaderService gets this binder. */
    private void bindTo(IBinder binder) {
        // Later bindService calls for this component get the given binder, so the screen talks to
        // it without the service really being started.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ObbDownloaderService.class), binder);
    }

    /**
     * The type is inferred from the assignment, so a wrong target type throws ClassCastException
     * there, not inside this method.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String status() {
        return ((TextView) view(R.id.obbDownloaderStatus)).getText().toString();
    }

    private String pauseLabel() {
        return ((Button) view(R.id.obbDownloaderPauseButton)).getText().toString();
    }

    private void assertStarted(Class<?> activityClass) {
        // Pops the next started activity; if none was started, getNextStartedActivity returns null
        // and this throws NullPointerException.
        assertEquals(activityClass.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The permission screen's answer, as the system returns it (which also ends the pending request). */
    private void answerPermission(boolean granted) {
        // The permission request shows up as an activity started for result, carrying the
        // permission names. The reply uses 0 for granted and -1 for denied.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(WRITE_EXTERNAL_STORAGE, names[0]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted ? 0 : -1}));
        idle();
    }

    /**
     * A 10-byte file starts the game even without the permission. An empty file, with the
     * permission denied, keeps the activity open behind a dialog until the permission is granted.
     */
    @Test
    public void readableFileStartsTheGameAndEmptyFileAsksForStorage() throws Exception {
        writeObb(10);
        launch(false);
        assertStarted(StartActivity.class);
        assertTrue(activity.isFinishing());

        writeObb(0);
        launch(false);
        assertFalse(activity.isFinishing());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        answerPermission(true);
        assertStarted(StartActivity.class);
    }

    /**
     * Holding the permission already means an empty file starts the game with no request at all.
     */
    @Test
    public void emptyFileWithPermissionHeldStartsTheGameWithoutAsking() throws Exception {
        writeObb(0);
        launch(true);
        assertStarted(StartActivity.class);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * The real service is built and bound, so the screen reaches its licence check; running
     * onStartCommand makes that check refuse.
     */
    @Test
    public void missingFileShowsTheDownloadScreenAndTheLicenceRefusal() {
        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().get();
        bindTo(service.onBind(null));
        launch(true);

        // A missing file shows the progress bar, the status and the pause button, and starts
        // ObbDownloaderService.
        for (int id : new int[]{R.id.obbDownloaderProgress, R.id.obbDownloaderStatus, R.id.obbDownloaderPauseButton}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals("Pause", pauseLabel());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());

        service.onStartCommand(started, 0, 1);
        idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), status());
        assertEquals("Resume", pauseLabel());

        // Resume asks the service to continue, and the licence refuses again.
        view(R.id.obbDownloaderPauseButton).performClick();
        // The label flips as soon as it is clicked, before the service answers; the refusal
        // processed at idle sets it back to "Resume".
        assertEquals("Pause", pauseLabel());
        idle();
        assertEquals("Resume", pauseLabel());
        assertEquals(app.getString(R.string.state_failed_unlicensed), status());

        // The failed download left no empty file behind, so the next launch downloads again.
        launch(true);
        assertEquals(View.VISIBLE, view(R.id.obbDownloaderProgress).getVisibility());
        // No game start: the screen is shown again rather than StartActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pauseBeforeTheServiceConnectsKeepsTheScreen() {
        // Binding is refused, so the screen never connects; a pause click then leaves the label at
        // "Pause" and the activity open.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ObbDownloaderService.class));
        launch(true);
        view(R.id.obbDownloaderPauseButton).performClick();
        assertEquals("Pause", pauseLabel());
        assertFalse(activity.isFinishing());
    }

    /**
     * Blocking the folder forces the permission path. Each explanation cannot be cancelled, and
     * accepting it sends a request. The first denial brings the explanation back, the second
     * finishes the activity, and no download service starts.
     */
    @Test
    public void explanationAsksOnceMoreAfterADenialAndASecondDenialFinishes() throws Exception {
        blockObbFolder();
        launch(false);
        for (int i = 0; i < 2; i++) {
            AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.write_permission_explain_message), shadowOf(explain).getMessage());
            assertFalse(shadowOf(explain).isCancelable());
            click(explain, AlertDialog.BUTTON_POSITIVE);
            assertFalse(activity.isFinishing());
            answerPermission(false);
        }
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelFinishesAndAGrantJoinsTheDownloadScreenToTheService() throws Exception {
        blockObbFolder();
        launch(false);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());

        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().get();
        bindTo(service.onBind(null));
        launch(false);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // The grant is also set on the application, so checks of the permission after the answer
        // see it held.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answerPermission(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, view(R.id.obbDownloaderProgress).getVisibility());

        // Without a stop and start, the service's state reaches the screen and its buttons reach the service.
        service.onStartCommand(started, 0, 1);
        idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), status());
        view(R.id.obbDownloaderPauseButton).performClick();
        // Clicks on the pause and cellular buttons reach the service, which refuses again on the
        // licence and leaves the status and "Resume" label unchanged.
        view(R.id.obbDownloaderBtnCell).performClick();
        idle();
        assertEquals(app.getString(R.string.state_failed_unlicensed), status());
        assertEquals("Resume", pauseLabel());
    }

    // Behind the licence, the test stands for a service whose licence was granted.
    private final StringBuilder requests = new StringBuilder();
    /**
     * Proxy to the screen's messenger, set when the screen registers through onClientUpdated; it
     * stays null until downloadBehindTheLicence has connected the screen.
     */
    private IDownloaderClient client;

    /**
     * Binds a stub whose messenger binder the screen connects to, then launches and drains the
     * looper so the screen registers its messenger and client is set.
     */
    private void downloadBehindTheLicence() {
        bindTo(DownloaderServiceMarshaller.CreateStub(new IDownloaderService() {
            public void setDownloadFlags(int flags) { requests.append("flags").append(flags).append(' '); }
            public void requestContinueDownload() { requests.append("continue "); }
            public void requestPauseDownload() { requests.append("pause "); }
            public void onClientUpdated(Messenger m) { client = DownloaderClientMarshaller.CreateProxy(m); }
        }).getMessenger().getBinder());
        launch(true);
        idle();
    }

    /**
     * Pushes a state to the screen through the client proxy, then runs the resulting message so
     * its effect is visible.
     */
    private void send(int state) {
        client.onDownloadStateChanged(state);
        idle();
    }

    @Test
    public void progressShowsPercentAndMovesTheBar() {
        downloadBehindTheLicence();
        send(IDownloaderClient.STATE_DOWNLOADING);
        client.onDownloadProgress(new DownloadProgressInfo(3000, 750));
        idle();
        assertTrue(status().endsWith("25%"));
        ProgressBar bar = view(R.id.obbDownloaderProgress);
        assertFalse(bar.isIndeterminate());
        assertEquals(3000 >> 8, bar.getMax());
        assertEquals(750 >> 8, bar.getProgress());
    }

    @Test
    public void cellularPromptUsesCellularOrOpensWifiSettings() {
        downloadBehindTheLicence();
        send(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        assertEquals(View.VISIBLE, view(R.id.obbDownloaderCellInfo).getVisibility());
        assertEquals(app.getString(R.string.state_paused_wifi_unavailable), status());

        view(R.id.obbDownloaderBtnWifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        view(R.id.obbDownloaderBtnCell).performClick();
        idle();
        assertEquals("flags" + IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR + " continue ", requests.toString());
        assertEquals(View.GONE, view(R.id.obbDownloaderCellInfo).getVisibility());
    }

    @Test
    public void pauseButtonFlipsBetweenPauseAndContinue() {
        downloadBehindTheLicence();
        send(IDownloaderClient.STATE_DOWNLOADING);
        view(R.id.obbDownloaderPauseButton).performClick();
        assertEquals("Resume", pauseLabel());
        view(R.id.obbDownloaderPauseButton).performClick();
        assertEquals("Pause", pauseLabel());
        idle();
        assertEquals("pause continue ", requests.toString());
    }

    @Test
    public void unknownStateKeepsTheTextAndShowsPausedIndeterminate() {
        downloadBehindTheLicence();
        send(IDownloaderClient.STATE_CONNECTING);
        send(999);
        assertEquals(app.getString(R.string.state_connecting), status());
        assertEquals("Resume", pauseLabel());
        assertTrue(((ProgressBar) view(R.id.obbDownloaderProgress)).isIndeterminate());
    }

    @Test
    public void completedWithReadableFileStartsTheGame() throws Exception {
        downloadBehindTheLicence();
        writeObb(10);
        send(IDownloaderClient.STATE_COMPLETED);
        assertStarted(StartActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmRestartsTheDownloadOnlyWhileTheFileIsMissing() throws Exception {
        String receiver = Robolectric.buildService(ObbDownloaderService.class).get().getAlarmReceiverClassName();
        app.sendBroadcast(new Intent().setClassName(app, receiver));
        idle();
        assertEquals(ObbDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        writeObb(10);
        app.sendBroadcast(new Intent().setClassName(app, receiver));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
